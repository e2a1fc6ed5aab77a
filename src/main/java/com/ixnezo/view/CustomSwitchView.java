/*
 * Draws a two-state toggle as a rounded track with a circle that slides along it, either
 * horizontally or vertically. A touch-down or setSwitchStatu starts a move through
 * changeSwitchStatu. Each onDraw then draws one step and calls invalidate until curSteps passes
 * CONS_ANIM_STEPS, and moveActionFinished flips curStatu. onMeasure sizes the view and, while
 * idle, lays out the track rectangle and the circle's start and end centres through setIdleStatu.
 * The fields curMoveAction, curSteps, curStatu and isSwitchToOff are shared by the touch, draw and
 * setter paths.
 */
package com.ixnezo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import com.galmevo.airplug.R;

/**
 * 自定义开关View，支持上下样式与水平样式<br>
 * 自定义属性:<br>
 * {@code<attr name="customSwitchStyle" format="enum">}<br>
 * {@code	<enum name="HORIZONTAL" value="1" />}<br>
 * {@code	<enum name="VERTICAL" value="2" />}<br>
 * {@code</attr>}<br>
 * 
 */
public class CustomSwitchView extends View
{

	/** 日志开关 **/
	private static final boolean DEBUG					= false;
	/** 日志TAG **/
	private static final String TAG						= "CustomSwitchView";

	/**
	 * These match the enum values of the customSwitchStyle attribute read in init; any value other
	 * than 2 gives the horizontal layout.
	 */
	private static final int HORIZONTAL_SWITCH_STYLE	= 1;
	private static final int VERTICAL_SWITCH_STYLE		= 2;

	/**
	 * isMoving treats AUTO, HANDLE and SET as a running move and IDLE as none; only SET moves skip
	 * the listener callback.
	 */
	private static final int MOVE_ACTION_IDLE			= 1;
	private static final int MOVE_ACTION_AUTO			= 2;
	private static final int MOVE_ACTION_HANDLE			= 3;
	private static final int MOVE_ACTION_SET			= 4;

	private static final int DEF_OFF_BG_COLOR			= 0xFF808080;
	private static final int DEF_BG_COLOR				= 0xFF00FF88;

	private static final int DEF_CIRCLE_COLOR			= 0xFFFFFFFF;
	/**
	 * Gap in dp between the circle and the track edge; init multiplies it by density.
	 */
	private static final float DEF_CIRCLE_OFFSET		= 2;

	/**
	 * 默认宽
	 */
	private static final int DEF_WIDTH					= 56;
	/**
	 * 默认高
	 */
	private static final int DEF_HEIGHT					= 101;

	/**
	 * Long side of the track divided by its short side, used by setIdleStatu to fit the track
	 * inside the view.
	 */
	private static final float DEF_SCALE				= 1.5f;

	/**
	 * Inset in dp; init converts it to pixels, and setPadding stores pixels directly.
	 */
	private static final int DEF_PADDING				= 4;

	/**
	 * 绘制移动圆动画时,运动分成的步数
	 */
	private static final float CONS_ANIM_STEPS			= 10;

	/** 缩放(高,径距) **/
	private float scale									= DEF_SCALE;
	/** 向内缩进的尺寸 **/
	private int	 padding;
	/** 是否是竖向摆放 **/
	private boolean isVertical;
	/** 关闭状态背景颜色 **/
	private int offBgColor								= DEF_OFF_BG_COLOR;
	/** 打开状态背景颜色 **/
	private int bgColor								= DEF_BG_COLOR;
	/** 圆形颜色 **/
	private int circleColor								= DEF_CIRCLE_COLOR;

	/**
	 * Measured size in pixels from onMeasure, used by setIdleStatu and transToCenter for layout.
	 */
	private int width;
	private int height;
	private float density;
	private Paint	bgPaint;
	private Paint	circlePaint;
	private RectF	rectFRound;

	/**
	 * Holds the circle's radius and its start and end centres, recomputed by setCircleToIdle from
	 * curStatu.
	 */
	private SwitchCircle circle;
	/** 当前的开关状态 **/
	private boolean curStatu							= false;
	/** 当前操作步骤章节 **/
	private int curMoveAction							= MOVE_ACTION_IDLE;
	/** 是否正在将开关设置为关闭状态 **/
	private boolean isSwitchToOff						= false;
	/**
	 * 当前移动圆边框到边框的条状距离
	 */
	private float circleOffset;
	/**
	 * 当前移动动画的步数<br>
	 * 所有动画都是从0开始, 到{@link #CONS_ANIM_STEPS}步
	 */
	private float curSteps								= 0;
	/**
	 * 开关状态改变监听器
	 */
	private SwitchStatuChangeListener switchListener;
	/**
	 * 动画运动效果插值器
	 */
	private Interpolator mInterpolator;
	/**
	 * 当前要执行的任务
	 */
	private Runnable curTaskRunnable;

	public CustomSwitchView(Context context)
	{
		super(context);
		init(context, null);
	}

	public CustomSwitchView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}

	@SuppressLint("NewApi")
	private void init(Context context, AttributeSet attrs)
	{
		// A software layer lets the shadow layers set on bgPaint and circlePaint be drawn on
		// shapes.
		if (Build.VERSION.SDK_INT >= 11)
		{
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		if (attrs != null)
		{
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomSwitchView);
			// A missing attribute gives the horizontal style.
			int style = a.getInt(R.styleable.CustomSwitchView_customSwitchStyle, HORIZONTAL_SWITCH_STYLE);
			if (style == VERTICAL_SWITCH_STYLE)
			{
				isVertical = true;
			}
			a.recycle();
		}
		// Converts dp constants to pixels; at density 2, padding becomes 8 px and circleOffset 4
		// px.
		density = context.getResources().getDisplayMetrics().density;
		padding = (int) (DEF_PADDING * density);
		circleOffset = DEF_CIRCLE_OFFSET * density;

		bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bgPaint.setStyle(Paint.Style.FILL);

		circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setStyle(Paint.Style.FILL);
		circlePaint.setColor(DEF_CIRCLE_COLOR);

		rectFRound = new RectF();

		circle = new SwitchCircle();

		mInterpolator = new AccelerateInterpolator();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// getAction is not masked, so pointer-down and pointer-up events of a second finger fall
		// to the default case and reach super.
		int action = event.getAction();
		switch (action)
		{
		case MotionEvent.ACTION_DOWN:
			// The toggle starts on touch-down, with no drag tracking. Returning false for MOVE, UP
			// and CANCEL keeps those events away from super's click handling.
			changeSwitchStatu(MOVE_ACTION_AUTO);
			return true;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			return false;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Keeps the step in range before it is scaled by the interpolator.
		if (curSteps > CONS_ANIM_STEPS)
			curSteps = CONS_ANIM_STEPS;
		float steps = curSteps;
		if (mInterpolator != null)
		{
			// Maps linear progress to eased progress. With the default AccelerateInterpolator,
			// curSteps 5 gives 0.5, then 0.25, then 2.5, which rounds to 3.
			steps = mInterpolator.getInterpolation(steps / CONS_ANIM_STEPS) * CONS_ANIM_STEPS;
		}
		canvas.save();
		// Both draws get the same rounded step, so the colour fade and the circle position stay in
		// step.
		drawBackground(canvas, Math.round(steps));
		drawMoveCircle(canvas, Math.round(steps));
		canvas.restore();
		// A move draws steps 0 through 10, taking 11 frames. After step 10, curSteps becomes 11
		// and the move ends. When idle, curSteps is reset and no further frame is requested.
		curSteps++;
		if (curSteps > CONS_ANIM_STEPS || !isMoving())
		{
			if (isMoving())
				moveActionFinished();
			curSteps = 0;
		} else
		{
			invalidate();
		}
	}

	/**
	 * A request made during a running move is dropped, so a second tap mid-animation does nothing.
	 * isSwitchToOff records the direction for the background fade.
	 */
	private void changeSwitchStatu(int action)
	{
		if (curMoveAction == MOVE_ACTION_IDLE && action != MOVE_ACTION_IDLE)
		{
			setCircleToIdle();
			curMoveAction = action;
			curSteps = 0;
			isSwitchToOff = curStatu;
			invalidate();
		}
	}

	/**
	 * Cross-fades the two colours: the off colour is drawn at 255 minus alpha, then the on colour
	 * at alpha over it. Turning on at step 4 gives alpha 102 and off alpha 153.
	 */
	private void drawBackground(Canvas canvas, int step)
	{
		float roundRectRadius = getRoundRectRadius();
		int statuColorAlpha = getRoundRectStatuColorAlpha(step);
		bgPaint.setColor(offBgColor);
		bgPaint.setAlpha(0xFF - statuColorAlpha);
		canvas.drawRoundRect(rectFRound, roundRectRadius, roundRectRadius, bgPaint);
		bgPaint.setColor(bgColor);
		bgPaint.setAlpha(statuColorAlpha);
		canvas.drawRoundRect(rectFRound, roundRectRadius, roundRectRadius, bgPaint);
	}

	private void drawMoveCircle(Canvas canvas, int step)
	{
		circlePaint.setColor(circleColor);
		Point point = circle.moveToNextStep(step);
		canvas.drawCircle(point.x, point.y, circle.radius, circlePaint);
	}

	/**
	 * Half the short side makes the ends fully round.
	 */
	private float getRoundRectRadius()
	{
		float length = isVertical ? rectFRound.width() : rectFRound.height();
		return length / 2;
	}

	/**
	 * When idle, the track is fully on or fully off. When turning off, the step runs backwards:
	 * step 3 becomes 7, giving alpha 178.
	 */
	private int getRoundRectStatuColorAlpha(int step)
	{
		if (curMoveAction == MOVE_ACTION_IDLE)
		{
			return curStatu ? 0xFF : 0x0;
		}
		if (isSwitchToOff)
		{
			step = (int) (CONS_ANIM_STEPS - step);
		}
		return (int) (0xFF * step / CONS_ANIM_STEPS);
	}

	private void moveActionFinished()
	{
		// The state is flipped before setCircleToIdle, so the new start point is where the circle
		// just stopped. curMoveAction is reset only after the listener returns, so isMoving() is
		// still true during the callback.
		curStatu = !curStatu;
		curSteps = 0;
		setCircleToIdle();
		if (switchListener != null && curMoveAction != MOVE_ACTION_SET)
		{
			switchListener.switchListener(this, curStatu);
		}
		curMoveAction = MOVE_ACTION_IDLE;
	}

	private boolean isMoving()
	{
		return curMoveAction == MOVE_ACTION_AUTO || curMoveAction == MOVE_ACTION_HANDLE
				|| curMoveAction == MOVE_ACTION_SET;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// measureSize returns 0 for AT_MOST, so wrap_content on either axis makes both sides fall
		// back to 56 by 101 dp (vertical) or 101 by 56 dp (horizontal).
		int wUseSize = measureSize(widthMeasureSpec);
		int hUseSize = measureSize(heightMeasureSpec);
		if (wUseSize > 0 && hUseSize > 0)
		{
			width = wUseSize;
			height = hUseSize;
		} else
		{
			if (isVertical)
			{
				width = (int) (DEF_WIDTH * density);
				height = (int) (DEF_HEIGHT * density);
			} else
			{
				width = (int) (DEF_HEIGHT * density);
				height = (int) (DEF_WIDTH * density);
			}
		}
		setMeasuredDimension(width, height);
		// Layout is recomputed only when idle; a measure pass during a move leaves the track and
		// the circle path unchanged.
		if (curMoveAction == MOVE_ACTION_IDLE)
		{
			setIdleStatu();
		}
	}

	/**
	 * Fits a 1.5:1 track into the view. A horizontal view 300 by 100 with padding 4 gives right
	 * 150 and bottom 100, so the rect is (4,4)-(146,96) before centring. At width 120, right is
	 * 120 and bottom is 80.
	 */
	private void setIdleStatu()
	{
		rectFRound.left = padding;
		rectFRound.top = padding;
		float right;
		float bottom;
		if (isVertical)
		{
			right = width;
			bottom = right * scale;
			if (bottom > height)
			{
				bottom = height;
				right = bottom / scale;
			}
		} else
		{
			bottom = height;
			right = bottom * scale;
			if (right > width)
			{
				right = width;
				bottom = right / scale;
			}
		}
		rectFRound.right = right - padding;
		rectFRound.bottom = bottom - padding;
		transToCenter();
		setCircleToIdle();
	}

	/**
	 * Shifts the rect so its centre matches the view centre, splitting the spare space evenly.
	 */
	private void transToCenter()
	{
		float cWidth = width / 2f;
		float cHeight = height / 2f;

		float rWidth = rectFRound.centerX();
		float rHeight = rectFRound.centerY();

		float deWidth = cWidth - rWidth;
		float deHeight = cHeight - rHeight;

		rectFRound.offset(deWidth, deHeight);
	}

	/**
	 * The radius is half the short side minus circleOffset, and each end centre sits circleOffset
	 * plus the radius inside the track ends. With left 79, right 221, height 92 and offset 2, the
	 * radius is 44 and the off-to-on path runs from x 125 to x 175. The int casts truncate.
	 */
	private void setCircleToIdle()
	{
		if (isVertical)
		{
			circle.setRadius(rectFRound.width() / 2 - circleOffset);
			int startY;
			int endY;
			if (curStatu)
			{
				startY = (int) (rectFRound.bottom - circleOffset - circle.radius);
				endY = (int) (rectFRound.top + circleOffset + circle.radius);
			} else
			{
				startY = (int) (rectFRound.top + circleOffset + circle.radius);
				endY = (int) (rectFRound.bottom - circleOffset - circle.radius);
			}
			circle.setStartPoint((int) rectFRound.centerX(), startY);
			circle.setEndPoint((int) rectFRound.centerX(), endY);
		} else
		{
			circle.setRadius(rectFRound.height() / 2 - circleOffset);
			int startX;
			int endX;
			if (curStatu)
			{
				startX = (int) (rectFRound.right - circleOffset - circle.radius);
				endX = (int) (rectFRound.left + circleOffset + circle.radius);
			} else
			{
				startX = (int) (rectFRound.left + circleOffset + circle.radius);
				endX = (int) (rectFRound.right - circleOffset - circle.radius);
			}

			circle.setStartPoint(startX, (int) rectFRound.centerY());
			circle.setEndPoint(endX, (int) rectFRound.centerY());
		}
	}

	/**
	 * Only EXACTLY and UNSPECIFIED sizes are used; an UNSPECIFIED size of 0 also leads to the
	 * defaults in onMeasure.
	 */
	private int measureSize(int measureSpec)
	{
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		switch (mode)
		{
		case MeasureSpec.EXACTLY:
		case MeasureSpec.UNSPECIFIED:
			return size;
		case MeasureSpec.AT_MOST:
		default:
			return 0;
		}
	}

	@Override
	protected Parcelable onSaveInstanceState()
	{
		// Only the base View state is saved; curStatu is not stored here.
		return super.onSaveInstanceState();
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state)
	{
		super.onRestoreInstanceState(state);
	}

	public boolean getSwtichStatu()
	{
		// Returns the settled state; during a move it keeps the old value until
		// moveActionFinished.
		return this.curStatu;
	}

	public void setOnSwitchChangeListener(SwitchStatuChangeListener listener)
	{
		this.switchListener = listener;
	}

	public SwitchStatuChangeListener getSwitchChangeListener()
	{
		return this.switchListener;
	}

	/**
	 * 设置开关状态
	 * 
	 * @param on
	 */
	public void setSwitchStatu(boolean on)
	{
		// A change requested while idle starts a SET move, which animates but does not call the
		// listener; a differing request during a running move is ignored.
		if (on != curStatu)
		{
			if (!isMoving())
			{
				changeSwitchStatu(MOVE_ACTION_SET);
			}
		} else
		{
			// If the requested state already matches but a move away from it is running, a move
			// back is posted after 100ms and retried until the move ends. At most one such task is
			// pending at a time.
			if (isMoving() && curTaskRunnable == null)
			{
				curTaskRunnable = new Runnable()
				{

					@Override
					public void run()
					{
						if (isMoving())
						{
							postDelayed(this, 100);
							return;
						}
						// Runs only once no move is running; clearing the field lets a later call
						// queue another task.
						changeSwitchStatu(MOVE_ACTION_SET);
						curTaskRunnable = null;
					}
				};
				postDelayed(curTaskRunnable, 100);
			}
		}
	}

	public Interpolator getmInterpolator()
	{
		return mInterpolator;
	}

	public void setmInterpolator(Interpolator mInterpolator)
	{
		this.mInterpolator = mInterpolator;
	}

	public int getPadding()
	{
		return padding;
	}

	/**
	 * Takes pixels and is not scaled by density; it applies at the next idle measure. setVertical
	 * and the colour setters likewise take effect only on a later measure or draw, since they call
	 * neither requestLayout nor invalidate.
	 */
	public void setPadding(int padding)
	{
		this.padding = padding;
	}

	public boolean isVertical()
	{
		return isVertical;
	}

	public void setVertical(boolean isVertical)
	{
		this.isVertical = isVertical;
	}

	public int getOffBgColor()
	{
		return offBgColor;
	}

	public void setOffBgColor(int offBgColor)
	{
		this.offBgColor = offBgColor;
	}

	public int getBgColor()
	{
		return bgColor;
	}

	public void setBgColor(int bgColor)
	{
		this.bgColor = bgColor;
	}

	public int getCircleColor()
	{
		return circleColor;
	}

	public void setCircleColor(int circleColor)
	{
		this.circleColor = circleColor;
	}

	/**
	 * 设置是否有阴影
	 * 
	 * @param visible
	 */
	public void setShadowLayerVisible(boolean visible)
	{
		if (visible)
		{
			// A 2 px blur of half-transparent black, centred under the circle.
			float radius = 2;
			circlePaint.setShadowLayer(radius, 0, 0, 0x80000000);
		} else
		{
			circlePaint.clearShadowLayer();
		}
	}

	public void setCircleShadow(float radius, float dx, float dy, int shadowColor)
	{
		circlePaint.setShadowLayer(radius, dx, dy, shadowColor);
	}

	public void setBackgroundShadow(float radius, float dx, float dy, int shadowColor)
	{
		bgPaint.setShadowLayer(radius, dx, dy, shadowColor);
	}

	public interface SwitchStatuChangeListener
	{
		/**
		 * Called after a touch-started move finishes, with the new state.
		 */
		public void switchListener(CustomSwitchView view, boolean on);
	}

	/**
	 * Moves the circle centre in a straight line from start to end in CONS_ANIM_STEPS equal parts.
	 */
	private class SwitchCircle
	{
		private Point		startCentraPoint;
		private Point		movePoint;
		private Point		endCentraPoint;
		private int			pathX;
		private int			pathY;

		private float		spaceX;
		private float		spaceY;

		private float		radius;

		public SwitchCircle()
		{
			startCentraPoint = new Point();
			movePoint = new Point();
			endCentraPoint = new Point();
		}

		public void setRadius(float radius)
		{
			this.radius = radius;
		}

		public void setStartPoint(int x, int y)
		{
			startCentraPoint.set(x, y);
		}

		public void setEndPoint(int x, int y)
		{
			endCentraPoint.set(x, y);
			calculateStepSpace();
		}

		private void calculateStepSpace()
		{
			pathX = endCentraPoint.x - startCentraPoint.x;
			pathY = endCentraPoint.y - startCentraPoint.y;
			// Per-step distance; a 50 px path gives 5 px per step, and step 4 places the centre 20
			// px from the start.
			spaceX = (float) pathX / (int) CONS_ANIM_STEPS;
			spaceY = (float) pathY / (int) CONS_ANIM_STEPS;
		}

		public Point moveToNextStep(int step)
		{
			// Steps past the last one keep the previous position.
			if (step <= CONS_ANIM_STEPS)
			{
				int mpX = Math.round(spaceX * step);
				int mpY = Math.round(spaceY * step);
				movePoint.set((startCentraPoint.x + mpX), (startCentraPoint.y + mpY));
			}
			return movePoint;
		}
	}
}
