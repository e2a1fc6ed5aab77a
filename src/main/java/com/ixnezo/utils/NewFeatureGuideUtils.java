/*
 * Covers an activity's window with an overlay that dims everything except a horizontal band, with
 * an optional picture and hint under the band. setHightLightArea must come before display, because
 * the overlay reads the picture and hint height when it is built. It reads the band and the hint
 * on every draw. The shown flag tracks whether an overlay is up, and a tap removes the overlay and
 * then runs the callback.
 */
package com.ixnezo.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A one-time guide over a page: everything dimmed but a highlighted band, with a picture and a
 * hint below it. A tap closes it and runs the display callback.
 */
public class NewFeatureGuideUtils {
	private static final int DIM_COLOR = 0xB0000000;
	private final Activity activity;
	private GuideView guideView;
	private boolean shown;
	private int yTop;
	private int yBottom;
	private int width;
	private int hintHeight;
	private int imgRes;
	private String hint;

	public NewFeatureGuideUtils(Activity activity) {
		this.activity = activity;
	}

	public boolean isShown() {
		return shown;
	}

	public void setShown(boolean shown) {
		this.shown = shown;
	}

	/** The band from yTop to yBottom (screen coordinates) stays bright; the hint goes below it. */
	public void setHightLightArea(int yTop, int yBottom, int width, int hintHeight, int imgRes, String hint) {
		this.yTop = yTop;
		this.yBottom = yBottom;
		this.width = width;
		this.hintHeight = hintHeight;
		this.imgRes = imgRes;
		this.hint = hint;
	}

	public void display(final Runnable onFinish) {
		// Removes an overlay left from an earlier call first, so repeated calls never stack two.
		dissmiss();
		shown = true;
		guideView = new GuideView(activity);
		guideView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removed before the callback runs, so the callback may call display again for the
				// next guide.
				dissmiss();
				if (onFinish != null) {
					onFinish.run();
				}
			}
		});
		((ViewGroup) activity.getWindow().getDecorView()).addView(guideView,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void dissmiss() {
		shown = false;
		if (guideView != null) {
			ViewGroup parent = (ViewGroup) guideView.getParent();
			if (parent != null) {
				parent.removeView(guideView);
			}
			guideView = null;
		}
	}

	private class GuideView extends View {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Bitmap img;

		GuideView(Context context) {
			super(context);
			img = imgRes != 0 ? BitmapFactory.decodeResource(context.getResources(), imgRes) : null;
			paint.setColor(Color.WHITE);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(hintHeight > 0 ? hintHeight / 4f : 40f);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int[] loc = new int[2];
			getLocationOnScreen(loc);
			// Turns screen coordinates into the view's own; e.g. yTop 300 with the view at screen
			// y 75 puts the band's top at 225.
			int top = yTop - loc[1];
			int bottom = yBottom - loc[1];
			int w = width > 0 ? width : getWidth();
			Paint dim = new Paint();
			dim.setColor(DIM_COLOR);
			canvas.drawRect(0, 0, getWidth(), top, dim);
			canvas.drawRect(0, bottom, getWidth(), getHeight(), dim);
			// These three rectangles dim above the band, below it, and the part of the band right
			// of w, so only the band's left w pixels stay bright.
			canvas.drawRect(w, top, getWidth(), bottom, dim);
			float y = bottom;
			if (img != null) {
				canvas.drawBitmap(img, (w - img.getWidth()) / 2f, y, null);
				y += img.getHeight();
			}
			if (hint != null) {
				// The hint's baseline sits one and a half text sizes below the picture, or below
				// the band when there is no picture.
				canvas.drawText(hint, w / 2f, y + paint.getTextSize() * 1.5f, paint);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				performClick();
			}
			// Consumes every touch so nothing reaches the page beneath; only the finger's lift
			// counts as a click.
			return true;
		}
	}
}
