/*
 * Treats an image as three overlapping circles and, when a touch is lifted, reports which circles
 * contain the point as a sum code to an optional callback. Red adds 1, green 10 and blue 100, so
 * overlaps give 11, 101, 110 or 111, and a point in none gives CLICKABLE_AREA_UNKOWN.
 */
package com.ixnezo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ColorPicker extends ImageView {
	
	private ColorSelectorCallback callback;
	public static final int CLICKABLE_AREA_GREEN = 10;
	public static final int CLICKABLE_AREA_GB = 0x0000006E;
	public static final int CLICKABLE_AREA_BLUE = 100;
	public static final int CLICKABLE_AREA_RG = 11;
	public static final int CLICKABLE_AREA_RB = 101;
	public static final int CLICKABLE_AREA_RGB = 0x0000006F;
	public static final int CLICKABLE_AREA_RED = 1;
	public static final int CLICKABLE_AREA_UNKOWN = 0x000000FF;
	
	private int circleRedX;
	private int circleRedY;
	private int circleBlueX;
	private int circleBlueY;
	private int circleGreenX;
	private int circleGreenY;
	private int radius;

	public ColorSelectorCallback getCallback() {
		return callback;
	}

	public void setCallback(ColorSelectorCallback callback) {
		this.callback = callback;
	}

	public ColorPicker(Context context) {
		super(context);
		initView(context, null);
	}
	
	public ColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}
	
	/**
	 * Every event is consumed so the view receives ACTION_UP; only that action reports, using the
	 * position where the finger lifts.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		initCircle();
		
		int x = (int) event.getX();
		int y = (int) event.getY();
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP:
			if (callback != null) {
				callback.colorSelectedListener(this, clickWhere(x, y));
			}
			break;
		default:
			break;
		}
		return true;
	}
	
	/**
	 * Computed on the first touch, once the view has a size, and a nonzero circleRedX marks it as
	 * done. For 300 by 300 the circles are red (200, 200), green (100, 200) and blue (150, 100),
	 * each with radius 100. A width under 2 leaves circleRedX at 0, so the circles are recomputed
	 * on every touch.
	 */
	private void initCircle(){
		if(circleRedX != 0){
			return;
		}
		int picWidth = this.getWidth();
		int picHeight = this.getHeight();

		circleRedX = picWidth * 2 /3 ;
		circleRedY = 2 * picHeight /3;
		
		circleGreenX = picWidth /3 ;
		circleGreenY = 2 * picHeight /3;
		
		circleBlueX = picWidth /2 ;
		circleBlueY = picHeight /3;
		
		radius = circleGreenX;
		
	}

	private int clickWhere(int x,int y){
		int clickID = 0;
		if(isInRedCircle(x, y)){
			clickID = 1;
		}
		if(isInBlueCircle(x, y)){
			clickID += 100;	
		}
		if(isInGreenCircle(x, y)){
			clickID += 10;	
		}
		if(clickID == 0){
			clickID = CLICKABLE_AREA_UNKOWN;
		}
		return clickID;
	}
	private boolean isInRedCircle(int x,int y){
		return lengthOfTowPoint(x, y, circleRedX, circleRedY) <= radius;
	}

	private boolean isInGreenCircle(int x,int y){
		return lengthOfTowPoint(x, y, circleGreenX, circleGreenY) <= radius;
	}

	private boolean isInBlueCircle(int x,int y){
		return lengthOfTowPoint(x, y, circleBlueX, circleBlueY) <= radius;
	}

	/**
	 * The square root is truncated, so a distance of 100.9 counts as inside a radius of 100.
	 */
	private int lengthOfTowPoint(int beginX,int beginY,int endX,int endY){
		int dl = 0;
		dl = (beginX - endX) * (beginX - endX) + 
			 (beginY - endY) * (beginY - endY);
		dl = (int) Math.sqrt(dl);
		return dl;
	}
	
	public interface ColorSelectorCallback {
		public void colorSelectedListener(View v, int clickID);
	}

	private void initView(Context context, AttributeSet attrs) {

	}

}
