/*
 * Shows a single numeric wheel in a dialog pinned to the bottom of the screen, as wide as the
 * screen and a third of its height. setWheelRange fills the wheel with the numbers from min to
 * max. When the dialog leaves the window, the selected number (current index plus min) is passed
 * to the callback as a string.
 */
package com.ixnezo.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.galmevo.airplug.R;

public class WheelSlideDialog extends Dialog {
	private WheelView wheelSelector;
	private int height = 0, width = 0;
	private final int MAX_SCALE_OF_HEIGHT = 3;
	private DialogActivityCallback caller;
	private View viewParent;
	private Window win;
	private int wheelMin=0;
	private int wheelMax=0;

	public WheelSlideDialog(Activity parentActivity, DialogActivityCallback callback) {
		this(parentActivity, R.style.CustomDialogStyle);
		// Assigned after initDialog has already run in the chained constructor.
		caller = callback;
	}

	public WheelSlideDialog(Activity activity) {
		this(activity, R.style.CustomDialogStyle);
	}

	public WheelSlideDialog(Activity activity,int theme) {
		super(activity, theme);
		initDialog(activity);
	}

	public void setCurItem(int nCur)
	{
		wheelSelector.setCurrentItem(nCur);
	}
	
	private void initDialog(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindow().getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// Integer division: a screen 1920 pixels high gives a dialog 640 pixels high.
		height = dm.heightPixels/MAX_SCALE_OF_HEIGHT;
		width = dm.widthPixels;
		win = getWindow();
		win.setGravity(Gravity.BOTTOM);
		 
		LayoutInflater inflater = activity.getLayoutInflater();
		viewParent = inflater.inflate(R.layout.single_wheel_selector, null);
		wheelSelector = (WheelView)viewParent.findViewById(R.id.wheel_selector);
		wheelSelector.SetTimerWheel(-1);
		win.setContentView(viewParent);
		
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = width;
		lp.height = height;
		win.setAttributes(lp);

	}

    @SuppressLint("NewApi")
    public void setBackgroud(Drawable d)
	{
		// setBackground exists only from API level 16, so older devices use the deprecated setter.
		if (Build.VERSION.SDK_INT < 16)
		{
			viewParent.setBackgroundDrawable(d);
		}else {
			viewParent.setBackground(d);
		}
			
	}
	
	public void setWheelRange(int min, int max)
	{
		wheelMin = min;
		wheelMax = max;
		// The wheel wraps around only with five or more values, as with 1 to 7.
		if(wheelMax-wheelMin >= 4){
			wheelSelector.setCyclic(true);
		}else{
			wheelSelector.setCyclic(false);
		}
		wheelSelector.setAdapter(new NumericWheelAdapter(wheelMin, wheelMax, "%d"));
	}
	@Override
	public void onDetachedFromWindow ()
	{
		super.onDetachedFromWindow();
		// Range 1 to 7 at index 2 reports "3".
		String week = String.valueOf(wheelSelector.getCurrentItems()+wheelMin);
		if (caller != null)
			caller.setDialogRet(week);
	}
	
}
