package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * The row of dots under a pager, one per page, the current page's dot in the selected colour; the
 * other dots are filled with the normal colour and ringed with the stroke colour. The row is
 * centred at positionY (a share of the view's height). Sizes are in pixels (dp until set).
 */
public class PagerPoint extends View {

	private float positionY = 0.9f;
	private int selectedColor = 0xFF0080FF;
	private int normalStrokeColor = 0xFF808080;
	private int normalColor = 0xFFFFFFFF;
	private int strokeSize;
	private int pointSize;
	private int spaceSize;
	private int pointNum = 0;
	private int curSelected = 0;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PagerPoint(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		strokeSize = Math.round(1 * density);
		pointSize = Math.round(4 * density);
		spaceSize = Math.round(6 * density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (pointNum <= 1 || curSelected >= pointNum || getWidth() == 0)
			return;
		int r = pointSize;
		int rowWidth = pointNum * 2 * r + (pointNum - 1) * spaceSize;
		float x = (getWidth() - rowWidth) / 2f + r;
		float y = getHeight() * positionY;
		for (int i = 0; i < pointNum; i++) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(i == curSelected ? selectedColor : normalColor);
			canvas.drawCircle(x, y, r, mPaint);
			if (i != curSelected && strokeSize > 0) {
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setStrokeWidth(strokeSize);
				mPaint.setColor(normalStrokeColor);
				canvas.drawCircle(x, y, r - strokeSize / 2f, mPaint);
			}
			x += 2 * r + spaceSize;
		}
	}

	public float getPositionY() {
		return positionY;
	}

	public void setPositionY(float positionY) {
		this.positionY = positionY;
		invalidate();
	}

	public void setSelectedColor(int selectedColor) {
		this.selectedColor = selectedColor;
	}

	public void setNormalStrokeColor(int normalStrokeColor) {
		this.normalStrokeColor = normalStrokeColor;
	}

	public void setNormalColor(int normalColor) {
		this.normalColor = normalColor;
	}

	public void setStrokeSize(int strokeSize) {
		this.strokeSize = strokeSize;
	}

	public void setPointSize(int pointSize) {
		this.pointSize = pointSize;
	}

	public void setSpaceSize(int spaceSize) {
		this.spaceSize = spaceSize;
	}

	public void setTotalPointNum(int totalNum) {
		if (totalNum >= 0)
			pointNum = totalNum;
		if (curSelected >= pointNum)
			curSelected = 0;
		invalidate();
	}

	public void setSelectedPoint(int selectedPosition) {
		if (selectedPosition < 0 || selectedPosition >= pointNum)
			return;
		curSelected = selectedPosition;
		invalidate();
	}
}
