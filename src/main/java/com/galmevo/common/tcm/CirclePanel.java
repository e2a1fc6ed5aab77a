package com.galmevo.common.tcm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The round panel at the top of a temperature control page: a coloured circle
 * (CirclePanelCourlorView) with the page's values in numbered places — 1 humidity and 2 room
 * temperature at the top, 5 the set temperature with 6 its unit in the middle, 7 the mode under
 * it, 3 the timer (icon and time) at the bottom. A separate centre text can be swapped in for the
 * middle with a fade, and a ring turns round the circle while the device runs.
 */
public class CirclePanel extends FrameLayout {

	private static final long FADE_MS = 300;

	private CirclePanelCourlorView mColorView;
	private RingView mRingView;
	private LinearLayout mTopLayout;
	private LinearLayout mCenterLayout;
	private TextView mAnimText;
	private final SparseArray<TextView> mContents = new SparseArray<TextView>();
	private int[][] mColors;

	public CirclePanel(Context context) {
		super(context);
		mColorView = new CirclePanelCourlorView(context);
		addView(mColorView, new LayoutParams(0, 0, Gravity.CENTER));
		mRingView = new RingView(context);
		mRingView.setVisibility(View.GONE);
		addView(mRingView, new LayoutParams(0, 0, Gravity.CENTER));

		mCenterLayout = new LinearLayout(context);
		mCenterLayout.setOrientation(LinearLayout.VERTICAL);
		mCenterLayout.setGravity(Gravity.CENTER);
		mTopLayout = new LinearLayout(context);
		mTopLayout.setGravity(Gravity.CENTER);
		mTopLayout.addView(newContent(1, 14));
		mTopLayout.addView(newContent(2, 14));
		mCenterLayout.addView(mTopLayout);
		LinearLayout middle = new LinearLayout(context);
		middle.setGravity(Gravity.CENTER);
		middle.addView(newContent(5, 44));
		middle.addView(newContent(6, 16));
		mCenterLayout.addView(middle);
		mCenterLayout.addView(newContent(7, 16));
		mCenterLayout.addView(newContent(3, 14));
		addView(mCenterLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		mAnimText = new TextView(context);
		mAnimText.setTextColor(Color.WHITE);
		mAnimText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
		mAnimText.setGravity(Gravity.CENTER);
		mAnimText.setVisibility(View.GONE);
		addView(mAnimText, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	private TextView newContent(int pos, int sp) {
		TextView tv = new TextView(getContext());
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		tv.setGravity(Gravity.CENTER);
		int pad = (int) (getResources().getDisplayMetrics().density * 6);
		tv.setPadding(pad, 0, pad, 0);
		tv.setCompoundDrawablePadding(pad / 2);
		mContents.put(pos, tv);
		return tv;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
		mColorView.getLayoutParams().width = mColorView.getLayoutParams().height = size;
		mRingView.getLayoutParams().width = mRingView.getLayoutParams().height = size;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setContentText(String txt, int pos) {
		TextView tv = mContents.get(pos);
		if (tv != null)
			tv.setText(txt);
	}

	public void setContentIconRes(int resId, int pos) {
		TextView tv = mContents.get(pos);
		if (tv != null)
			tv.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
	}

	public void setContentVisibility(boolean vis, int pos) {
		TextView tv = mContents.get(pos);
		if (tv != null)
			tv.setVisibility(vis ? View.VISIBLE : View.GONE);
	}

	/** A place that is not enabled is shown faded. */
	public void setContentStatusEnable(boolean enable, int pos) {
		TextView tv = mContents.get(pos);
		if (tv != null) {
			tv.setEnabled(enable);
			tv.setAlpha(enable ? 1f : 0.4f);
		}
	}

	/**
	 * @param full true: the middle shows the value with its unit and the mode; false: the middle
	 *            text alone (e.g. the word for a switched-off device)
	 */
	public void setShowCenterTxtOnly(boolean full) {
		mContents.get(6).setVisibility(full ? View.VISIBLE : View.GONE);
		mContents.get(7).setVisibility(full ? View.VISIBLE : View.GONE);
	}

	/** The top shows the room temperature alone, without the humidity. */
	public void setOnlyOneTopLayout() {
		mContents.get(1).setVisibility(View.GONE);
	}

	public void setRestoreTopLayout() {
		mContents.get(1).setVisibility(View.VISIBLE);
	}

	public void setShowAnim(boolean vis) {
		mRingView.setVisibility(vis ? View.VISIBLE : View.GONE);
	}

	public void setAnimColor(int color) {
		mRingView.mPaint.setColor(color);
		mRingView.invalidate();
	}

	public void setCourlorColors(int[][] colors) {
		mColors = colors;
		mColorView.setColors(colors);
	}

	/** Changes the circle's colours to those of the given row of the colour table. */
	public void startTransAnim(int type) {
		mColorView.startTrans(type);
	}

	/** As startTransAnim(type), starting from the colours of row startPos. */
	public void startTransAnim(int type, int startPos) {
		if (mColors != null && startPos >= 0 && startPos < mColors.length)
			mColorView.setTransColor(mColors[startPos][0], mColors[startPos][1]);
		mColorView.startTrans(type);
	}

	public void startRotateAnim() {
		if (mRingView.getAnimation() != null)
			return;
		RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(3000);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());
		mRingView.startAnimation(rotate);
	}

	public void stopRotateAnim() {
		mRingView.clearAnimation();
	}

	/** Sets the centre text that switchTextUseAnim shows, without showing it. */
	public void setAnimViewText(String text) {
		mAnimText.setText(text);
	}

	/** Fades the given text in over the middle of the panel. */
	public void switchTextUseAnim(String text) {
		mAnimText.setText(text);
		mAnimText.setVisibility(View.VISIBLE);
		mAnimText.setAlpha(0f);
		mAnimText.animate().alpha(1f).setDuration(FADE_MS).start();
	}

	/** Hides the panel's values, so that only the centre text shows. */
	public void dismissPanel() {
		mCenterLayout.animate().alpha(0f).setDuration(FADE_MS).start();
	}

	/** Fades the centre text out and the panel's values back in. */
	public void restorePanelStateUseAnim() {
		mAnimText.animate().alpha(0f).setDuration(FADE_MS).withEndAction(new Runnable() {
			@Override
			public void run() {
				mAnimText.setVisibility(View.GONE);
			}
		}).start();
		mCenterLayout.animate().alpha(1f).setDuration(FADE_MS).start();
	}

	/** An arc of a quarter circle on the circle's edge; it turns when the rotation runs. */
	private static class RingView extends View {
		final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final RectF mOval = new RectF();

		RingView(Context context) {
			super(context);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(Color.WHITE);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float stroke = Math.max(2, getWidth() / 60f);
			mPaint.setStrokeWidth(stroke);
			mOval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
			canvas.drawArc(mOval, -90, 90, false, mPaint);
		}
	}
}
