/*
 * Draws a ring-shaped seek bar: a gray 240-degree arc starting at 150 degrees, a red arc over it
 * whose length is the current angle, and an optional single child inside the ring. onMeasure makes
 * the view square and calls setUnitSize, which derives the radius, stroke width, arc bounds, child
 * area and paints from that size, so measuring has to happen before layout or drawing. Touches
 * near the ring go through moved, which turns the touch point into an angle and calls setAngle.
 * setAngle and setProgress convert between angle, percent and progress out of maxProgress, and
 * share the CALLED_FROM_ANGLE flag so each change is converted once and reported once to
 * mListener.
 */
package com.ixnezo.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.galmevo.airplug.R;

public class CirclePorgressViewForChiffo extends ViewGroup {

	private Context context;

	private int width, height;
	// 实际绘制宽高
	private int drawWidth, drawHeight;
	private float spaceLeft = 0;
	private float spaceRight = 0;
	private float spaceTop = 10;
	private float spaceBottom = 10;

	private int colorOffSweep = Color.LTGRAY;
	
	private Paint paintEndCircle;
	// 画笔；
	private Paint paintSweepRadian;
	private Paint paintOffSweepRadian;
	private Paint paintSlideCircle;

	private RectF rect = new RectF();
	private int progress = 30;
	private int progressPercent;

	private float slideBias = 100;

	private float smallCirleStrokeWidth = 3f;

	private float ciewCenterX;
	private float ciewCenterY;
	private float innerCircleR;
	private float slideCircleR; // 滑动小圆半径
	private float ringStrokeWidth;
	// 判断滑动小圆是否点击
	private boolean isPressed = false;
	// 圆心对应的横纵坐标
	private float dx;
	private float dy;
	// 小圆点对应的横坐标
	private float markPointX;
	// 小圆点对应的纵坐标
	private float markPointY;
	private float endCIrcleR;
	/**
	 * Arc angles are canvas degrees, clockwise from three o'clock, so the ring runs from 150 to
	 * 390 degrees and leaves a 120-degree gap centered at the bottom; angle is the red arc's
	 * length, from 0 to sweepAngle.
	 */
	private int angle = 0;
	private int startAngle = 150;
	private int sweepAngle = 240;
	private OnSeekChangeListener mListener;
	private boolean CALLED_FROM_ANGLE = false;
	private float scaleItemAngle;

	private int colorMain = R.color.main_color;

	public CirclePorgressViewForChiffo(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(context, attrs);
	}

	public CirclePorgressViewForChiffo(Context context) {
		super(context);
		this.context = context;
		init(context, null);
	}

	private Rect centerChildViewArea;

	/**
	 * Only the first child is handled: it is measured exactly to centerChildViewArea, the square
	 * computed by setUnitSize during measure, and placed there; further children are neither
	 * measured nor laid out.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (this.getChildCount() > 0) {
			this.getChildAt(0)
					.measure(
							MeasureSpec
									.makeMeasureSpec(
											centerChildViewArea.width(),
											MeasureSpec.EXACTLY),
							MeasureSpec.makeMeasureSpec(
									centerChildViewArea.height(),
									MeasureSpec.EXACTLY));
			this.getChildAt(0).layout(centerChildViewArea.left,
					centerChildViewArea.top, centerChildViewArea.right,
					centerChildViewArea.bottom);
		}
	}

	/**
	 * The result is always square, using the smaller offered size. measureWidth and measureHeight
	 * return 0 for an UNSPECIFIED spec, so the view then measures 0 by 0. EXACTLY 600 wide and
	 * AT_MOST 800 high gives 600 by 600.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expectWidth = measureWidth(widthMeasureSpec);
		int expectHeight = measureHeight(heightMeasureSpec);

		int pixPerDp = 1;

		int expectWidthF = expectWidth * pixPerDp;
		int expectHeightF = expectHeight * pixPerDp;
		int size = Math.min(expectWidthF, expectHeightF);

		setUnitSize(size);

		setMeasuredDimension(size, size);
	}

	// 设置实际布局需要的宽和高
	private void setUnitSize(int size) {
		width = size;
		height = size;

		WindowManager wm = (WindowManager) this.getContext().getSystemService(
				Context.WINDOW_SERVICE);
		int screenWidth = wm.getDefaultDisplay().getWidth();

		// Besides the padding, one eighth of the size is subtracted. With size 400 this gives
		// drawWidth 350, innerCircleR 175 (integer halving), ringStrokeWidth 11.67 and endCIrcleR
		// 35.
		drawWidth = (int) (width - spaceLeft - spaceRight - width / 8);
		drawHeight = (int) (height - spaceTop - spaceBottom - height / 8);

		ciewCenterX = size / 2;
		ciewCenterY = size / 2;

		// 设置大圆半径
		innerCircleR = Math.min(drawWidth, drawWidth) / 2;

		// 设置圆环宽度
		ringStrokeWidth = innerCircleR / 15;

		slideCircleR = ringStrokeWidth * 4;

		endCIrcleR = ringStrokeWidth * 3;

		// The child area and the arc bounds are the same square with side 2 * innerCircleR, which
		// is 25,25 to 375,375 for size 400; drawArc centers the stroke on this oval's edge.
		centerChildViewArea.set((int) (ciewCenterX - innerCircleR), (int) (ciewCenterY - innerCircleR),
				(int) (ciewCenterX + innerCircleR), (int) (ciewCenterY + innerCircleR));

		rect.set(ciewCenterX - innerCircleR, ciewCenterY - innerCircleR,
				ciewCenterX + innerCircleR, ciewCenterY + innerCircleR);

		initPaints();
		calPrcoess();
	}

	private void calPrcoess() {
		scaleItemAngle = sweepAngle / maxProgress;
	}

	private int measureWidth(int measureSpec) {
		int predefinedWidth = 0;
		int specModel = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		switch (specModel) {
		case MeasureSpec.AT_MOST:
		case MeasureSpec.EXACTLY:
			predefinedWidth = specSize;
		}
		return predefinedWidth;
	}

	private int measureHeight(int measureSpec) {
		int predefinedHeight = 0;
		int specModel = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		switch (specModel) {
		case MeasureSpec.AT_MOST:
		case MeasureSpec.EXACTLY:
			predefinedHeight = specSize;
		}

		return predefinedHeight;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void init(Context context, AttributeSet attrs) {
		// This is a no-op listener, so setProgress can call onProgressChange without a null check;
		// the field is assigned only here.
		mListener = new OnSeekChangeListener() {

			@Override
			public void onProgressChange(CirclePorgressViewForChiffo view,
					int newProgress) {
			}
		};

		centerChildViewArea = new Rect();
		if (Build.VERSION.SDK_INT >= 11) {
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
	}

	private void initPaints() {
		paintSlideCircle = new Paint();
		paintSlideCircle.setColor(colorMain);
		paintSlideCircle.setStrokeWidth(smallCirleStrokeWidth);
		paintSlideCircle.setAntiAlias(true);
		paintSlideCircle.setStyle(Style.STROKE);
		paintEndCircle = paintSlideCircle;

		paintSweepRadian = new Paint();
		paintSweepRadian.setColor(Color.RED);
		paintSweepRadian.setStrokeWidth(ringStrokeWidth);
		paintSweepRadian.setAntiAlias(true);
		paintSweepRadian.setStyle(Style.STROKE);

		paintOffSweepRadian = new Paint();
		paintOffSweepRadian.setColor(colorOffSweep);
		paintOffSweepRadian.setStrokeWidth(ringStrokeWidth);
		paintOffSweepRadian.setAntiAlias(true);
		paintOffSweepRadian.setStyle(Style.STROKE);

	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.save();
		canvas.translate(canvas.getWidth() / 2, canvas.getHeight() / 2);

		canvas.restore();
		
		drawBackground(canvas);
		drawPoress(canvas);
		super.dispatchDraw(canvas);
	}

	private void drawBackground(Canvas canvas) {
		// The red arc is drawn over the gray one from the same start; angle 120 makes it run from
		// 150 to 270 degrees, which is twelve o'clock.
		canvas.drawArc(rect, startAngle, sweepAngle, false, paintOffSweepRadian);
		canvas.drawArc(rect, startAngle, angle,
				false, paintSweepRadian);
	}

	private void drawPoress(Canvas canvas) {

	}

	/**
	 * Down, move and up all go through moved, and every event is consumed so the view keeps
	 * receiving the gesture; other actions such as cancel are ignored.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			moved(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			moved(x, y);
			break;
		case MotionEvent.ACTION_UP:
			moved(x, y);
			break;
		}
		return true;
	}

	/**
	 * A touch counts when its distance from the center lies between innerCircleR + ringStrokeWidth
	 * - slideBias and innerCircleR + slideBias, which is 86.7 to 275 px for radius 175. Outside
	 * that band only isPressed is cleared and the angle is kept.
	 */
	private void moved(float x, float y) {
		float distance = (float) Math.sqrt(Math.pow(
				x - ciewCenterX, 2)
				+ Math.pow(y - ciewCenterY, 2));
		if (distance < (innerCircleR + slideBias)
				&& distance > (innerCircleR + ringStrokeWidth - slideBias)) {

			isPressed = true;

			// 计划棕标点对应的坐标
			markPointX = (float) (ciewCenterX + (innerCircleR + ringStrokeWidth / 2)
					* Math.cos(Math.atan2(x - ciewCenterX, ciewCenterY - y)
							- Math.PI / 2));
			markPointY = (float) (ciewCenterY + (innerCircleR + ringStrokeWidth / 2)
					* Math.sin(Math.atan2(x - ciewCenterX, ciewCenterY - y)
							- Math.PI / 2));

			// atan2(dx, -dy) measures clockwise from twelve o'clock and lies in [-180, 180].
			// Adding 480 (three o'clock reference, less startAngle) gives [300, 660], so after % 360, degrees falls in [0, 360).
			float degrees = (float) ((float) (Math.toDegrees(Math.atan2(x
					- ciewCenterX, ciewCenterY - y)) + 360.0 + 270.0 - startAngle) % 360.0);
			System.out.println("---degrees: " + degrees);

			// 系统的反正切值范围是－180度到180度，所以为负值。
			int angleInt = Math.round(degrees < 0 ? (float) (degrees + Math.PI * 2) : degrees);
			// A touch at nine o'clock gives -90 + 360 + 270 - 150 = 390, so degrees is 30. Values
			// past sweepAngle lie in the bottom gap and snap to the nearer end: above 300, which
			// is (240 + 360) / 2, they become 0, and the rest become 240; 310 gives 0 and 260
			// gives 240.
			if (angleInt > sweepAngle) {
				angleInt = angleInt > (sweepAngle + 360) / 2 ? 0 : sweepAngle;
			}
			

			setAngle(angleInt);

			invalidate();
		} else {
			isPressed = false;
		}
	}

	// 计算角度
	public void setAngle(int angle) {
		this.angle = angle;
		// The conversion goes through a float percent: angle 120 gives 50 percent and progress 25
		// of maxProgress 50, and both are rounded to the nearest integer.
		float perPercent = this.angle / (float) sweepAngle * 100f;
		float progress = perPercent / 100 * maxProgress;
		setProgressPercent(Math.round(perPercent));
		// The flag stops setProgress from converting back into an angle. It is cleared again here
		// because setProgress clears it only when the value actually changed.
		CALLED_FROM_ANGLE = true;
		setProgress(Math.round(progress));
		CALLED_FROM_ANGLE = false;
	}

	public void setProgressPercent(int progressPercent) {
		this.progressPercent = progressPercent;
	}

	private int maxProgress = 50;

	/**
	 * Does nothing when the value is unchanged. An outside call converts progress to an angle with
	 * integer math: 7 gives 7 * 100 / 50 = 14 percent, then 14 * 240 / 100 = 33 degrees. The
	 * nested setProgress from setAngle returns early because progress is already stored, so the
	 * listener fires once and the flag is cleared below.
	 */
	public void setProgress(int progress) {
		if (this.progress != progress) {
			this.progress = progress;
			if (!CALLED_FROM_ANGLE) {
				int perPercent = this.progress * 100 / maxProgress;
				setAngle(perPercent * sweepAngle / 100);
				setProgressPercent(perPercent);
				invalidate();
			}
			mListener.onProgressChange(this, getProgress());
			CALLED_FROM_ANGLE = false;
		}
	}

	public int getProgress() {
		return this.progress;
	}

	public static interface OnSeekChangeListener {
		public void onProgressChange(CirclePorgressViewForChiffo view,
				int newProgress);
	}
}
