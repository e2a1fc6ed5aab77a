/*
 * Crop view: a bitmap is drawn through mMatrix under a dimmed mask with a clear square hole, the
 * frame, centred and 80% of the view's shorter side. Touch input changes only mMatrix: one finger
 * drags, two fingers pinch-zoom about their focus. The matrix is set up lazily on the first draw
 * or clip after setImageBitmap, because the frame depends on the view size. onClip draws the
 * bitmap through the same matrix shifted by the frame's corner, so the result holds what the frame
 * showed.
 */
package com.galmevo.rf.hutlon.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Photo cropper: the photo is moved with one finger and zoomed with two under a fixed square
 * frame; onClip returns the part inside the frame.
 */
public class ImageCut extends View {
	/**
	 * Share of the shorter view side used by the frame: a 1000x600 view gets a 480-pixel frame.
	 */
	private static final float FRAME_RATE = 0.8f;

	private Bitmap mBitmap;
	private final Matrix mMatrix = new Matrix();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Paint mMaskPaint = new Paint();
	private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final ScaleGestureDetector mScaleDetector;
	private float mLastX, mLastY;
	/**
	 * False after a new bitmap until the first draw or clip; once set, later draws keep the user's
	 * drags and zooms.
	 */
	private boolean mMatrixReady;

	public ImageCut(Context context) {
		this(context, null);
	}

	public ImageCut(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMaskPaint.setColor(0x99000000);
		mFramePaint.setColor(Color.WHITE);
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setStrokeWidth(3);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Scaling about the focus point keeps the content under the fingers in place; no
				// zoom limits are applied.
				mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
						detector.getFocusX(), detector.getFocusY());
				invalidate();
				return true;
			}
		});
	}

	public void setImageBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		mMatrixReady = false;
		invalidate();
	}

	private RectF frame() {
		// For a 1080x1920 view: size 864, left 108, top 528.
		float size = Math.min(getWidth(), getHeight()) * FRAME_RATE;
		float left = (getWidth() - size) / 2;
		float top = (getHeight() - size) / 2;
		return new RectF(left, top, left + size, top + size);
	}

	/**
	 * The photo starts scaled to cover the frame and centred on it.
	 */
	private void initMatrix() {
		RectF f = frame();
		// The larger ratio makes the photo cover the frame: for an 864 frame and a 2000x1000
		// bitmap, scale is max(0.432, 0.864) = 0.864, giving 1728x864.
		float scale = Math.max(f.width() / mBitmap.getWidth(), f.height() / mBitmap.getHeight());
		mMatrix.reset();
		mMatrix.postScale(scale, scale);
		// Centres the scaled photo on the frame: with the example above, x = 540 - 864 = -324 and
		// y = 960 - 432 = 528.
		mMatrix.postTranslate(f.centerX() - mBitmap.getWidth() * scale / 2,
				f.centerY() - mBitmap.getHeight() * scale / 2);
		mMatrixReady = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap == null || getWidth() == 0) {
			return;
		}
		if (!mMatrixReady) {
			initMatrix();
		}
		canvas.drawBitmap(mBitmap, mMatrix, mPaint);
		RectF f = frame();
		Path mask = new Path();
		// With even-odd filling the frame rectangle cancels the outer one, so only the area
		// outside the frame is dimmed.
		mask.setFillType(Path.FillType.EVEN_ODD);
		mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
		mask.addRect(f, Path.Direction.CW);
		canvas.drawPath(mask, mMaskPaint);
		canvas.drawRect(f, mFramePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The scale detector sees every event first so it can track both pointers.
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastX = event.getX();
				mLastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Dragging is skipped while two fingers are down or a pinch runs, so a pinch
				// doesn't also move the photo.
				if (event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
					mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
					invalidate();
				}
				mLastX = event.getX();
				mLastY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// After one finger lifts, the last position is taken from the other one, so the
				// next one-finger move doesn't jump.
				int remaining = event.getActionIndex() == 0 ? 1 : 0;
				mLastX = event.getX(remaining);
				mLastY = event.getY(remaining);
				break;
			default:
				break;
		}
		// Returning true keeps the rest of the gesture coming after ACTION_DOWN.
		return true;
	}

	/**
	 * The part of the photo inside the frame, as a square bitmap of the frame's size; null
	 * without a photo or before layout.
	 */
	public Bitmap onClip() {
		if (mBitmap == null || getWidth() == 0) {
			return null;
		}
		if (!mMatrixReady) {
			initMatrix();
		}
		RectF f = frame();
		// The frame size is truncated: an 864.6 frame gives an 864x864 bitmap.
		Bitmap out = Bitmap.createBitmap((int) f.width(), (int) f.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		// The shift puts the frame's top-left at the output's origin.
		canvas.translate(-f.left, -f.top);
		canvas.drawBitmap(mBitmap, mMatrix, mPaint);
		return out;
	}
}
