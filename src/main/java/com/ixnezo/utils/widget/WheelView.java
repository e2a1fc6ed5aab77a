/*
 * Adds a frame drawable painted on top of everything the base wheel draws, and an adapter setter
 * that derives text size and item height from the adapter before handing it on. The background
 * uses the view's ordinary background resource.
 */
package com.ixnezo.utils.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.ixnezo.utils.adapters.NumericWheelAdapter;

/** The wheel with a background and a foreground (frame) drawable, fed by a view adapter. */
public class WheelView extends com.ixnezo.utils.wheel.WheelView {
	private Drawable foreground;

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setWheelBackground(int resId) {
		setBackgroundResource(resId);
	}

	public void setWheelForeground(int resId) {
		foreground = getResources().getDrawable(resId);
		invalidate();
	}

	public void setViewAdapter(NumericWheelAdapter adapter) {
		if (adapter.getTextSize() > 0) {
			setTextSize(adapter.getTextSize());
			// Items are one and a half text sizes tall; integer division rounds down, so text size
			// 15 gives 22.
			setItemHeight(adapter.getTextSize() * 3 / 2);
		}
		setAdapter(adapter);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (foreground != null) {
			// Bounds are reset on each draw so the frame follows the view's current size.
			foreground.setBounds(0, 0, getWidth(), getHeight());
			foreground.draw(canvas);
		}
	}
}
