/*
 * Draws a centered 16 sp text label that, when effecting is on, sits over three concentric circles
 * in mainColor: two translucent rings and a solid core, each inset by strokeSize. The default
 * strokeSize is converted from dp to pixels once in initData.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class CircleBgTextView extends TextView {

	public CircleBgTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	public CircleBgTextView(Context context) {
		super(context);
		initData(context);
	}

	private Paint circlePaint;
	private Paint ringPaint;
	private float scale;
	private boolean effecting = false;
	private int strokeSize = 15;
	private int mainColor = Color.RED;

	public int getStrokeSize() {
		return strokeSize;
	}

	/**
	 * Takes pixels, unlike the default value, which is density-scaled; no redraw happens until the
	 * view is invalidated.
	 */
	public void setStrokeSize(int strokeSize) {
		this.strokeSize = strokeSize;
	}

	public int getMainColor() {
		return mainColor;
	}

	public void setMainColor(int mainColor) {
		this.mainColor = mainColor;
	}

	private void initData(Context context) {
		circlePaint = new Paint();
		circlePaint.setAntiAlias(true);// 抗锯齿
		circlePaint.setStyle(Paint.Style.FILL);
		ringPaint = new Paint();
		ringPaint.setAntiAlias(true);// 抗锯齿
		ringPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		// Density scales the default 15 dp, for example to 45 px at density 3.
		scale = context.getResources().getDisplayMetrics().density;
		strokeSize = (int) (strokeSize * scale);
		setGravity(Gravity.CENTER);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	}

	/**
	 * When effecting is off, only the text is drawn.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if(!effecting) {
			super.onDraw(canvas);
			return;
		}
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		int ovalX = width / 2;
		int ovalY = height / 2;
		// Radii shrink by strokeSize per layer, starting from half the smaller side: a 300×200
		// view with strokeSize 30 draws radii 70, 40 and 10. The outer layers reuse mainColor's
		// RGB with alpha 0x55 and 0x99.
		int mOvalSize = Math.min(ovalX, ovalY);
		canvas.save();
		canvas.translate(ovalX, ovalY);

		ringPaint.setColor((0x55 << 24) | (mainColor & 0x00FFFFFF));
		canvas.drawCircle(0, 0, mOvalSize - strokeSize, ringPaint);

		ringPaint.setColor((0x99 << 24) | (mainColor & 0x00FFFFFF));
		canvas.drawCircle(0, 0, mOvalSize - 2 * strokeSize, ringPaint);

		circlePaint.setColor(mainColor);
		canvas.drawCircle(0, 0, mOvalSize - 3 * strokeSize, circlePaint);
		canvas.restore();

		// Runs last so the text is drawn on top of the circles.
		super.onDraw(canvas);
	}

	public boolean isEffecting() {
		return effecting;
	}

	public void setEffecting(boolean effecting) {
		this.effecting = effecting;
	}

}
