package com.galmevo.rf.scenecontrol;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of the round four-button control: icon, icon alpha, text and state (one of
 * CircleFlowerBtn's STAT_ values).
 */
public class CircleFlowerBtnItem {
	public int stat = CircleFlowerBtn.STAT_ENABLE;
	public Drawable drawable;
	public int drawableAlpha = 255;
	public String desp;
	/** 0 keeps the text view's own colour */
	public int despColor;

	public CircleFlowerBtnItem(Context context, int drawableRes) {
		this(context, null, drawableRes);
	}

	public CircleFlowerBtnItem(Context context, String desp, int drawableRes) {
		this.desp = desp;
		this.drawable = context.getResources().getDrawable(drawableRes);
	}
}
