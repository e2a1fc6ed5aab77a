/*
 * Builds a row of vertical seek bars, one per curve point, from a config item's setValue list. In
 * that list, index 1 is a start time in seconds, index 3 is the gap between points and index 4 is
 * the point count, with point values from index 5 on. Each bar is bounded and clamped to the
 * item's range. Its top label shows the value as a temperature, and its bottom label shows the
 * point's time. Moving a bar writes the new value straight back into the same list.
 */
package com.galmevo.linkage.modules;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.CustomVerticalSeekBar;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgConfigItemExport;

import java.util.ArrayList;

public class ViewHolderTempecurve extends CommViewHolder
{
	private LayoutInflater 		mInflater;
	/**
	 * Holds the same list object as configItem.setValue, so the listeners change the config item
	 * in place; each setViewHolder call that gets past the second size check points it at the
	 * newest item.
	 */
	private ArrayList<Integer> 	valueArray;
	
	public LinearLayout 		linVseekbars;
	
	public ViewHolderTempecurve(LayoutInflater inflater)
	{
		mInflater = inflater;
		itemRoot = mInflater.inflate(R.layout.list_item_tempe_curve, null);
		
		txvTitle = (TextView) itemRoot.findViewById(R.id.txv_title);
		linVseekbars = (LinearLayout) itemRoot.findViewById(R.id.lin_vseekbars);
		imvDown= (ImageView) itemRoot.findViewById(R.id.imv_down_direction);
		viewBottom = itemRoot.findViewById(R.id.view_bottom);
	}

	@Override
	public void setViewHolder(Object data, Context ctx,
			int groupPosition, int margin_left,
			int groupHeight) 
	{
		final LnkgConfigItemExport configItem = (LnkgConfigItemExport) data;
		setCommHolderTitle(configItem.title);
		setImvIsShow(margin_left);
		// Index 4 holds the point count, so the list needs at least five entries before it can be
		// read.
		if (configItem.range == null || configItem.setValue == null || configItem.setValue.size() <= 4)
		{
			return;
		}
		linVseekbars.removeAllViews();
		
		final int num = configItem.setValue.get(4);
		// The num points sit at indices 5 through num+4, so num = 3 needs a size of at least 8; a
		// shorter list leaves the bar row empty, since the views were already removed.
		if (configItem.setValue.size() <= num+4)
		{
			return;
		}
		valueArray = configItem.setValue;

		for (int i = 0; i < num; i++) 
		{
			final View view = mInflater.inflate(R.layout.modules_item_verseekbar, null);
			linVseekbars.addView(view);
			final TextView txt_top = (TextView) view.findViewById(R.id.txt_top);
			final TextView txtBottom = (TextView) view.findViewById(R.id.txt_bottom);
			
			txt_top.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			txtBottom.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			
			int transAlph = 153;
			txt_top.setTextColor(0x99000000);
			txtBottom.setTextColor(transAlph << 24);
			
			final CustomVerticalSeekBar vseekbar = (CustomVerticalSeekBar) view.findViewById(R.id.ver_seekbar);
			if (configItem.range != null && configItem.setValue != null) 
			{
				vseekbar.setMaxProgress(configItem.range.end);
				vseekbar.setMinProgress(configItem.range.start);
				// Out-of-range values are written back into setValue, so the stored value matches
				// what the bar can show.
				if (configItem.setValue.get(i+5) < configItem.range.start) 
				{
					configItem.setValue.set(i+5, configItem.range.start);
				} else if (configItem.setValue.get(i+5) > configItem.range.end) 
				{
					configItem.setValue.set(i+5, configItem.range.end);
				}
			}
			vseekbar.setBarColor(AppStyleManager.getStyleRGBColor(ctx));
			vseekbar.setProgressOffset(0.68f);
			final int progress = configItem.setValue.get(i+5);
			// The progress and the top label are set only after a 100 ms delay, so until then the
			// top label keeps its inflated text.
			vseekbar.postDelayed(new Runnable() {
				@Override
				public void run() {
					vseekbar.setProgress(progress);
					txt_top.setText(getDisplayTemp(ctx, vseekbar.getProgress()) + MyUtils.getTempUintString(ctx));
				}
			}, 100);
			// The time of point i is setValue[1] + i * setValue[3]; for example, 600 + 2 * 300 =
			// 1200 shows as "20:00".
			txtBottom.setText(getTimeDesc(configItem.setValue.get(1) + (i * configItem.setValue.get(3))));
			
			setSeekbarListener(ctx, i, vseekbar, txt_top);
		}
	}
	
	/**
	 * Splits seconds into minutes and seconds, each zero-padded to two digits: 125 gives "02:05".
	 * Minutes do not wrap at 60, so 3600 gives "60:00".
	 */
	public String getTimeDesc(int time) {
		int min = time/60;
		int sec = time%60;
		return String.format("%02d", min) + ":" + String.format("%02d", sec);
	}
	
	/**
	 * Both the finished-change and the live-change listener refresh the label and store the value
	 * at index+5, so the list stays current during a drag as well as after it.
	 */
	private void setSeekbarListener(final Context ctx, final int index, final CustomVerticalSeekBar vseekbar, final TextView txt_top)
	{
		vseekbar.setProgressChangeFinishListener(new CustomVerticalSeekBar.CustomSeekBarProgressListener(){
			@Override
			public void seekBarProgressListener(int progress) {
				
				txt_top.setText(getDisplayTemp(ctx, progress) + MyUtils.getTempUintString(ctx));
				valueArray.set(index+5, progress);

			}
		});
		vseekbar.setProgressChangeListener(new CustomVerticalSeekBar.CustomSeekBarProgressListener(){

			@Override
			public void seekBarProgressListener(int progress) {
				txt_top.setText(getDisplayTemp(ctx, progress) + MyUtils.getTempUintString(ctx));
				valueArray.set(index+5, progress);
			}
		});
	}
	
	/**
	 * When the temperature unit setting is 2, the value goes through MyUtils.fah2centi and is
	 * rounded by adding 0.5 before truncation. For example, 21.6 becomes 22. Otherwise it is
	 * returned unchanged.
	 */
	public int getDisplayTemp(Context context, int origin)
	{
		int display = origin;
		if (Config.getInstance(context).getTempUnit() == 2)
		{
			display = (int) (MyUtils.fah2centi(origin) + 0.5);
		}
		return display;
	}
}
