/*
 * Draws a circular countdown ring over a standard button and advances it once per second from a
 * CountDownTimer. setTime sets the maximum to the total seconds plus one and the progress to 1.
 * startTimer then raises currentProgress on each tick and on finish, calling invalidate so onDraw
 * redraws. onDraw lazily builds a cached ProgressBarDrawable sized from the view height, then
 * recomputes its start and sweep angles from currentProgress, maxProgress and progressStyle before
 * drawing it. Setters that change size, stroke, padding or colour drop the cached drawable, so the
 * next draw rebuilds it.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

public class CustomProgressButton extends Button {

    /**
     * Serves both as the tick interval and as the milliseconds per second when the total time
     * becomes the timer's length.
     */
    private static final int TIME_STROKE = 1 * 1000;

    /**
     * Canvas arc angles start at 3 o'clock and grow clockwise, so -90 puts the start of the arc at
     * the top.
     */
    private static final int DEFAULT_START_ANGLE = -90;

    /**
     * Cached ring, built on the first draw and set back to null whenever its size, stroke or
     * colours change, because it keeps those values from its construction.
     */
    private ProgressBarDrawable pbDrawable;

    /**
     * Optional callbacks; each is checked for null before the timer calls it.
     */
    private TimeOutListener timeOutListener = null;
    private TimeOverMinuteListener timeOverMinuteListener = null;
    private TimeOverHourListener timeOverHourListener = null;

    public static interface TimeOutListener {
        public void timeOutListener(CustomProgressButton cpb);
    }

    public static interface TimeOverMinuteListener {
        public void timeOverMinuteListener(CustomProgressButton cpb, int leftSec);
    }

    public static interface TimeOverHourListener {
        public void timeOverHourListener(CustomProgressButton cpb, int hour);
    }

    private int strokeFaceColor = 0xFFE62420;  //stroke 的颜色
    private int strokeBackgroundColor = 0xFFE0E0E0;

    /**
     * Inset in pixels around the ring; it shrinks the ring's diameter by twice this amount.
     */
    private int mPaddingProgress = 0;

    private int strokeSize = 10;   //stroke 的大小

    // progress
    private int maxProgress = 1 * 1000;
    /**
     * The sweep is currentProgress out of maxProgress, times 360 degrees.
     */
    private int currentProgress = 0;

    /**
     * Total seconds plus one, set by setTime and read by the timer for its length and for
     * elapsed-time checks.
     */
    private int totalTimeM;

    private int startAngle = DEFAULT_START_ANGLE;
    private ProgressStyle progressStyle = ProgressStyle.normal;
    /**
     * Kept so startTimer and onDetachedFromWindow can cancel a running countdown.
     */
    private CountDownTimer countDownTimer;

    /**
     * normal starts the arc at startAngle and grows it clockwise; the other four centre the arc on
     * one side of the circle.
     */
    public static enum ProgressStyle {
        normal, topStart, rightStart, leftStart, bottomStart
    }

    public CustomProgressButton(Context context) {
        super(context);
        init(context, null);
    }

    public CustomProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomProgressButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Empty, so no attribute is read and every setting comes from the setters.
     */
    public void init(Context context, AttributeSet attrs) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after the button itself, so the ring lies over the button's background and text.
        drawProgress(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The ring's diameter comes from the height, so a new size forces a rebuild on the next
        // draw.
        this.pbDrawable = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the countdown so its ticks no longer change progress or call the listeners after
        // the view leaves the window.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDetachedFromWindow();
    }

    private void initDrawable() {
        // Centres a square with sides of height minus twice the padding: width 300, height 100 and
        // padding 10 give left 110 and diameter 80, so the ring spans 110 to 190 around the centre
        // at 150.
        int leftStart = (getWidth() - getHeight()) / 2 + mPaddingProgress;
        ProgressBarDrawable progressDrawable = new ProgressBarDrawable(getHeight() - 2 * mPaddingProgress, strokeSize, strokeFaceColor);
        progressDrawable.setSpaceColor(strokeBackgroundColor);
        // The bounds have zero size; draw reads only their left and top, as the ring's offset.
        progressDrawable.setBounds(leftStart, mPaddingProgress, leftStart, mPaddingProgress);
        this.pbDrawable = progressDrawable;
    }

    private void drawProgress(Canvas canvas) {
        // Built here because the width and height are only known once the view has been laid out.
        if (pbDrawable == null)
            initDrawable();
        // Angles are recomputed on every draw, so progress changes show without rebuilding the
        // drawable.
        setPbDrawableAngle();        // 设置带绘制 progress的样式
        pbDrawable.draw(canvas);
    }

    private void setPbDrawableAngle() {
        // Each unit of progress is 360/maxProgress degrees: maxProgress 60 and currentProgress 15
        // give a sweep of 90.
        float sweepAngle = currentProgress * (360f / maxProgress);
        // A local copy, so the named styles below override the start for this frame only and leave
        // the field unchanged.
        int startAngle = this.startAngle;
        switch (progressStyle) {
            case leftStart:
                // Each named style centers the arc on its own side (left 180, top 270, right 0,
                // bottom 90), so it grows evenly both ways. For leftStart a sweep of 90 gives a
                // start of 135, covering 135 to 225. Only normal uses startAngle.
                startAngle = (int) (180f - sweepAngle / 2);
                break;
            case topStart:
                startAngle = (int) (270f - sweepAngle / 2);
                break;
            case rightStart:
                startAngle = (int) (0f - sweepAngle / 2);
                break;
            case bottomStart:
                startAngle = (int) (90f - sweepAngle / 2);
                break;
            default:
                break;
        }
        pbDrawable.setSweepAngle(sweepAngle);
        pbDrawable.setStartAngle(startAngle);
    }

    /**
     * 设置时间,必须调用!
     *
     * @param minute 分钟
     * @param second 秒
     */
    public void setTime(int minute, int second) {
        if (minute < 0 || second < 0) {
            throw new IllegalArgumentException("need non-negative param");
        }
        // One extra second is added: setTime(1, 30) gives 91, and the ring starts one unit in, at
        // 1/91 of a turn.
        totalTimeM = minute * 60 + second + 1;
        maxProgress = totalTimeM;
        currentProgress = 1;
    }

    /**
     * 在调用 setTime()函数后执行,在结束时也会调用timeOutListener回调.
     */
    public void startTimer() {
        // Cancelling first keeps two countdowns from both raising currentProgress. Only setTime
        // resets currentProgress, so a restart without setTime continues from the current value.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Runs for totalTimeM seconds and ticks each second: setTime(0, 59) gives a 60,000 ms
        // countdown.
        countDownTimer = new CountDownTimer((long) (totalTimeM * TIME_STROKE), TIME_STROKE) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, truncated: 59,400 ms gives 59.
                int sLeft = (int) (millisUntilFinished / 1000);
                if (timeOverMinuteListener != null) {
                    timeOverMinuteListener.timeOverMinuteListener(CustomProgressButton.this, sLeft);
                }
                if (timeOverHourListener != null) {
                    // Elapsed seconds are counted from the padded total. With setTime(2, 0),
                    // totalTimeM is 121, and a tick with 61 seconds left gives 60 elapsed, so the
                    // listener receives 61 / 60 + 1 = 2.
                    int sgone = totalTimeM - sLeft;
                    if (sgone % 60 == 0) {
                        timeOverHourListener.timeOverHourListener(CustomProgressButton.this, (sLeft / 60) + 1);
                    }
                }
                // One unit per tick; invalidate schedules onDraw, which reads the new value.
                currentProgress += 1;
                invalidate();
            }

            @Override
            public void onFinish() {
                // The last unit is added and a redraw requested before the timeout listener runs.
                currentProgress += 1;
                invalidate();
                if (timeOutListener != null) {
                    timeOutListener.timeOutListener(CustomProgressButton.this);
                }
            }
        };
        countDownTimer.start();
    }

    public int getStrokeFaceColor() {
        return strokeFaceColor;
    }

    public void setStrokeFaceColor(int strokeFaceColor) {
        this.strokeFaceColor = strokeFaceColor;
        // Paint colours are fixed when the drawable first draws, so a colour change needs a new
        // drawable.
        this.pbDrawable = null;
        invalidate();
    }

    /**
     * Exchanges the two colours; the next draw rebuilds the ring with them swapped.
     */
    public void swapBackgroundAndFaceColor() {
        int tmp = this.strokeBackgroundColor;
        this.strokeBackgroundColor = this.strokeFaceColor;
        this.strokeFaceColor = tmp;
        this.pbDrawable = null;
        invalidate();
    }

    public int getStrokeBackgroundColor() {
        return strokeBackgroundColor;
    }

    public void setStrokeBackgroundColor(int strokeBackgroundColor) {
        this.strokeBackgroundColor = strokeBackgroundColor;
        this.pbDrawable = null;
        invalidate();
    }

    public int getStrokeSize() {
        return strokeSize;
    }

    public int getmPaddingProgress() {
        return mPaddingProgress;
    }

    public void setmPaddingProgress(int mPaddingProgress) {
        this.mPaddingProgress = mPaddingProgress;
        this.pbDrawable = null;
        invalidate();
    }

    public void setStrokeSize(int strokeSize) {
        this.strokeSize = strokeSize;
        this.pbDrawable = null;
        invalidate();
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        // currentProgress is not clamped to the new maximum; a redraw is requested only while
        // currentProgress still fits.
        if (currentProgress <= this.maxProgress) {
            invalidate();
        }
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    public void setStartAngle(int startAngle) {
        // Values outside -180 to 180 are ignored and the old angle stays.
        if (startAngle <= 180 && startAngle >= -180) {
            this.startAngle = startAngle;
        }
    }

    public void setProgressStyle(ProgressStyle style) {
        // null leaves the current style in place.
        if (style != null) {
            this.progressStyle = style;
        }
    }

    public void setCurrentProgress(int currentProgress) {
        // The check is made on the new value before assignment. Values above the maximum are
        // ignored.
        if (currentProgress <= this.maxProgress) {
            this.currentProgress = currentProgress;
            invalidate();
        }
    }

    public void setTimeOutLitener(TimeOutListener listener) {
        this.timeOutListener = listener;
    }

    public void setTimeOverHourListener(TimeOverHourListener l) {
        this.timeOverHourListener = l;
    }

    public void setTimeOverMinuteListener(TimeOverMinuteListener l) {
        this.timeOverMinuteListener = l;
    }

    /**
     * Strokes a full ring and then an arc, given by start and sweep angles, inside a square of
     * mSize pixels placed at the left and top of its bounds. As an inner class, it is created only
     * through a button instance.
     */
    public class ProgressBarDrawable extends Drawable {

        private int mSize;
        private int mStrokeColor;
        private int mStrokeWidth;
        /**
         * Degrees in the Canvas arc convention; the button sets this before each draw.
         */
        private float mStartAngle;
        private float mSweepAngle;

        private RectF mRectF;
        private Paint mPaint;
        private Path mPath;
        private Paint spacePaint;
        private Path spacePath;
        private int spaceColor;

        /**
         * The colour given here paints the full ring, while the arc uses the colour set later with
         * setSpaceColor.
         */
        public ProgressBarDrawable(int size, int strokeWidth, int strokeColor) {
            mSize = size;
            mStrokeWidth = strokeWidth;
            mStrokeColor = strokeColor;

            mStartAngle = -90;
            mSweepAngle = 0;
        }

        public void setSweepAngle(float sweepAngle) {
            mSweepAngle = sweepAngle;
        }

        public void setStartAngle(float startAngle) {
            mStartAngle = startAngle;
        }

        public int getSize() {
            return mSize;
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            // The paths are reused across draws and reset each time, so only the current angles
            // are drawn.
            if (spacePath == null) {
                spacePath = new Path();
            }
            spacePath.reset();
            // The full 360 degree ring is drawn first, so the arc drawn after it lies on top.
            spacePath.addArc(getRect(), 0, 360);
            // The rectangle is in local coordinates starting at zero, so the path is shifted to
            // the bounds' top-left corner.
            spacePath.offset(bounds.left, bounds.top);
            canvas.drawPath(spacePath, createSpacePaint());

            if (mPath == null)
                mPath = new Path();
            mPath.reset();
            mPath.addArc(getRect(), mStartAngle, mSweepAngle);
            mPath.offset(bounds.left, bounds.top);
            canvas.drawPath(mPath, createPaint());
        }

        public void setSpaceColor(int color) {
            this.spaceColor = color;
        }

        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(ColorFilter cf) {

        }

        @Override
        public int getOpacity() {
            return 1;
        }

        private RectF getRect() {
            if (mRectF == null) {
                // Inset by half the stroke so the stroke, centred on the path, stays inside the
                // square: size 80 and stroke 10 give a rectangle from 5 to 75.
                int halfStrokeWidth = mStrokeWidth / 2;
                mRectF = new RectF(halfStrokeWidth, halfStrokeWidth, getSize() - halfStrokeWidth, getSize() - halfStrokeWidth);
            }
            return mRectF;
        }

        private Paint createPaint() {
            // Created once, so it keeps whatever spaceColor held on the first draw; initDrawable
            // sets that colour beforehand.
            if (mPaint == null) {
                mPaint = new Paint();
                mPaint.setAntiAlias(true);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(mStrokeWidth);
                mPaint.setColor(spaceColor);
            }
            return mPaint;
        }

        private Paint createSpacePaint() {
            // Takes the constructor colour and, like the arc's paint, is created only once.
            if (spacePaint == null) {
                spacePaint = new Paint();
                spacePaint.setAntiAlias(true);
                spacePaint.setStyle(Paint.Style.STROKE);
                spacePaint.setStrokeWidth(mStrokeWidth);
                spacePaint.setColor(mStrokeColor);
            }
            return spacePaint;
        }
    }
}
