/*
 * Draws a colour wheel and turns touches into colours. onDraw builds a sweep and radial gradient
 * shader once per radius, then places a marker at the hue angle and saturation distance held in
 * mHsv. onTouchEvent writes the touched hue and saturation into that same array and reports the
 * colour as 24-bit RGB with fromUser true. setRgbValue also writes mHsv but only redraws.
 * Brightness is forced to full, so the marker always lies on the wheel's surface.
 */
package com.galmevo.rf.light;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour wheel: the angle is the hue and the distance from the centre the saturation (white in
 * the middle). The user touches a colour; setRgbValue moves the marker without reporting.
 */
public class RFCircleColorPickerView extends View {
	public interface OnColorChangedListener {
		void onColorChanged(int newColor, boolean fromUser);
	}

	private final Paint mWheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Hue in degrees, saturation 0 to 1, and value, which is kept at 1 because the wheel shows
	 * only full-brightness colours.
	 */
	private final float[] mHsv = {0f, 0f, 1f};
	private OnColorChangedListener mListener;
	/**
	 * Radius the current shader was built for; 0 forces a rebuild at the next draw.
	 */
	private float mShaderRadius;

	public RFCircleColorPickerView(Context context) {
		this(context, null);
	}

	public RFCircleColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMarkerPaint.setStyle(Paint.Style.STROKE);
		mMarkerPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
		mMarkerPaint.setColor(Color.DKGRAY);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		mListener = listener;
	}

	public void setRgbValue(int rgb) {
		// The alpha bits are set so the input converts as opaque whatever its alpha; 0x00FF0000
		// gives hue 0, saturation 1.
		Color.colorToHSV(rgb | 0xFF000000, mHsv);
		// A dark colour is placed at the same point as its bright version, since the wheel has no
		// brightness axis.
		mHsv[2] = 1f;
		invalidate();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		setAlpha(enabled ? 1f : 0.4f);
	}

	private float radius() {
		return Math.min(getWidth(), getHeight()) / 2f;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The gradients are centred on the old size, so clearing the cached radius makes the next
		// draw rebuild them even if the radius is unchanged.
		mShaderRadius = 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = radius();
		if (r <= 0) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		if (mShaderRadius != r) {
			// 13 stops at 0, 30, ... 360 degrees; the last wraps to 0, so the sweep ends on the
			// same red it starts with and shows no seam.
			int[] hues = new int[13];
			for (int i = 0; i < hues.length; i++) {
				hues[i] = Color.HSVToColor(new float[]{(i * 30) % 360, 1f, 1f});
			}
			Shader sweep = new SweepGradient(cx, cy, hues, null);
			// White at the centre fading to transparent at the rim, drawn over the sweep, so
			// saturation runs from 0 in the middle to 1 at the edge.
			Shader white = new RadialGradient(cx, cy, r, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP);
			mWheelPaint.setShader(new ComposeShader(sweep, white, PorterDuff.Mode.SRC_OVER));
			mShaderRadius = r;
		}
		canvas.drawCircle(cx, cy, r, mWheelPaint);
		double angle = Math.toRadians(mHsv[0]);
		// With r 100 and mHsv {90, 0.5, 1} the marker sits 50 px straight below the centre,
		// because screen y grows downward, matching both the sweep and atan2.
		float dist = mHsv[1] * r;
		canvas.drawCircle(cx + (float) (Math.cos(angle) * dist), cy + (float) (Math.sin(angle) * dist),
				r / 12, mMarkerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || radius() <= 0) {
			return false;
		}
		int action = event.getActionMasked();
		// Other actions such as CANCEL are still consumed by the return below but change nothing.
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
			float dx = event.getX() - getWidth() / 2f;
			float dy = event.getY() - getHeight() / 2f;
			float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
			// atan2 gives -180 to 180 degrees; negative angles are moved into 0 to 360.
			mHsv[0] = hue < 0 ? hue + 360 : hue;
			// Touches beyond the rim are clamped to saturation 1, so dragging outside keeps the
			// edge colour.
			mHsv[1] = Math.min(1f, (float) Math.hypot(dx, dy) / radius());
			mHsv[2] = 1f;
			invalidate();
			if (mListener != null) {
				// The alpha byte is masked off: opaque red 0xFFFF0000 is reported as 0xFF0000.
				mListener.onColorChanged(Color.HSVToColor(mHsv) & 0xFFFFFF, true);
			}
		}
		return true;
	}
}
