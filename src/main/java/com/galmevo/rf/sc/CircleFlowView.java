package com.galmevo.rf.sc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round sensor panel: the sensor's icon in a disc. In alarm the disc turns red, and while the
 * flow is on rings spread out from it.
 */
public class CircleFlowView extends View {
	/** Disc colours of the flow types: CO, smoke, gas, SOS. */
	private static final int[] TYPE_COLORS = {0xFF3FB7A8, 0xFF8E9AAF, 0xFF2FA9E0, 0xFFF09A37};
	private static final int COLOR_ALARM = 0xFFE5483F;
	private static final int FRAME_MS = 40;

	private final Paint mDiscPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private Bitmap mBitmap;
	private int mFlowType;
	private boolean mAlarm;
	private boolean mFlow;
	private float mPhase;

	public CircleFlowView(Context context) {
		this(context, null);
	}

	public CircleFlowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	/** flowType: 0 CO, 1 smoke, 2 gas, 3 SOS. */
	public void initFlowView(Bitmap icon, int flowType) {
		mBitmap = icon;
		mFlowType = Math.max(0, Math.min(TYPE_COLORS.length - 1, flowType));
		invalidate();
	}

	public boolean getStatus() {
		return mAlarm;
	}

	/** true: alarm */
	public void setStatus(boolean alarm) {
		mAlarm = alarm;
		invalidate();
	}

	public void setFlowStatus(boolean flow) {
		mFlow = flow;
		invalidate();
	}

	/** Stops the flow and lets the icon go. */
	public void recly() {
		mFlow = false;
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
		mBitmap = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = Math.min(getWidth(), getHeight()) / 2f;
		if (r <= 0) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		int color = mAlarm ? COLOR_ALARM : TYPE_COLORS[mFlowType];
		float disc = r * 0.6f;
		if (mFlow) {
			mRingPaint.setColor(color);
			for (int i = 0; i < 2; i++) {
				float p = (mPhase + i * 0.5f) % 1f;
				mRingPaint.setAlpha((int) (255 * (1 - p)));
				canvas.drawCircle(cx, cy, disc + (r - disc) * p, mRingPaint);
			}
			mPhase = (mPhase + 0.02f) % 1f;
			postInvalidateDelayed(FRAME_MS);
		}
		mDiscPaint.setColor(color);
		canvas.drawCircle(cx, cy, disc, mDiscPaint);
		if (mBitmap != null && !mBitmap.isRecycled()) {
			float half = disc * 0.6f;
			canvas.drawBitmap(mBitmap, null, new RectF(cx - half, cy - half, cx + half, cy + half), mBitmapPaint);
		}
	}
}
