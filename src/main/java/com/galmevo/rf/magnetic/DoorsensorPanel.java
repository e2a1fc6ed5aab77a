package com.galmevo.rf.magnetic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round panel of the door sensor: the outer ring is the door (whole when closed, broken when
 * open), the inner disc the guard (coloured when on); the action text sits in the middle and the
 * status text below it. An alert draws the ring red and shows the alert text instead of the
 * status. The set... methods change the state, refreshView draws it.
 */
public class DoorsensorPanel extends View {
	private static final int COLOR_ON = 0xFF2FA9E0;
	private static final int COLOR_OFF = 0x66FFFFFF;
	private static final int COLOR_ALERT = 0xFFE5483F;

	private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mDiscPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mOuterClosed = true;
	private boolean mInnerClosed;
	private boolean mShowStatus = true;
	private boolean mDoorOpen;
	private boolean mAlert;
	private String mAlertStr = "";
	private String mActionStr = "";
	private String mStatusStr = "";

	public DoorsensorPanel(Context context) {
		this(context, null);
	}

	public DoorsensorPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(6 * density);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(16 * density);
	}

	public boolean isOuterClosed() {
		return mOuterClosed;
	}

	public void setOuterClosed(boolean closed) {
		mOuterClosed = closed;
	}

	public boolean isInnerClosed() {
		return mInnerClosed;
	}

	public void setInnerClosed(boolean closed) {
		mInnerClosed = closed;
	}

	/**
	 * showStatus: the status line is shown; doorOpen: the door is drawn open.
	 */
	public void setPanelShowStatus(boolean showStatus, boolean doorOpen) {
		mShowStatus = showStatus;
		mDoorOpen = doorOpen;
	}

	public void setActionStr(String action) {
		mActionStr = action == null ? "" : action;
	}

	public void setStatusStr(String status) {
		mStatusStr = status == null ? "" : status;
		mAlert = false;
	}

	public void setAlertStroke(boolean alert, String text) {
		mAlert = alert;
		mAlertStr = text == null ? "" : text;
	}

	public void refreshView() {
		invalidate();
	}

	public void postRefreshView() {
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = mRingPaint.getStrokeWidth();
		float r = Math.min(getWidth(), getHeight()) / 2f - stroke;
		if (r <= 0) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
		mRingPaint.setColor(mAlert ? COLOR_ALERT : (mOuterClosed ? COLOR_ON : COLOR_OFF));
		if (mDoorOpen) {
			canvas.drawArc(oval, -60, 300, false, mRingPaint);
		} else {
			canvas.drawArc(oval, 0, 360, false, mRingPaint);
		}
		mDiscPaint.setColor(mInnerClosed ? COLOR_ON : COLOR_OFF);
		canvas.drawCircle(cx, cy, r * 0.75f, mDiscPaint);
		canvas.drawText(mActionStr, cx, cy, mTextPaint);
		String second = mAlert ? mAlertStr : (mShowStatus ? mStatusStr : "");
		canvas.drawText(second, cx, cy + mTextPaint.getTextSize() * 1.5f, mTextPaint);
	}
}
