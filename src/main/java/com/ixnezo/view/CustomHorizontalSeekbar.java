/*
 * Draws a horizontal slider from two GradientDrawables, a track and a round thumb, in a coordinate
 * system centred on the view. onMeasure sizes the view, and initRect then fixes the half sizes and
 * both rectangles. onTouchEvent shifts touch points into the same centred frame. It moves the
 * thumb and turns its centre x into a progress value through coor2Process, then calls the change
 * or finish listener. setProcess goes the other way through process2Coor. Until the first touch,
 * onDraw re-places the thumb from currentProcess on every frame.
 */
package com.ixnezo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

@SuppressLint("ClickableViewAccessibility")
public class CustomHorizontalSeekbar extends View {

    private boolean isEnable = true;
    /**
     * Set by the first touch, even while disabled, and never cleared. After that, onDraw stops
     * re-placing the thumb and leaves it where the last move put it.
     */
    private boolean isClicked = false;
    /**
     * Fraction of the half width the track covers. With width 1000 and 0.85, the thumb can travel
     * between x = -425 and +425.
     */
    private float offset = 0.85f;
    private int maxProcess = 100;
    private int currentProcess = 0;
    private int themeColor = 0xFF28AAE6;
    private int fbdColor = 0xFFA0A0A0;
    private int thumbRadius = 45;
    private int thumbStroke = 5;
    private int processSpace = 20;
    private int processCorner = 36;

    private Rect tRc;
    private Rect proRc;
    /**
     * All bounds are stored relative to the view centre, matching the canvas translation in
     * onDraw.
     */
    private GradientDrawable thumbDrawable;
    private GradientDrawable processDrawable;

    private CustomSeekBarProcessListener changeListener = null;
    private CustomSeekBarProcessListener changeFinishListener = null;

    private int halfW, halfH;
    private boolean isPrepearToMove = false;
    /**
     * Smallest progress change that updates currentProcess and notifies the change listener. At 1,
     * any change of a whole step counts.
     */
    private static final int MOVE_PROCESS_SPACE = 1;

    public CustomHorizontalSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomHorizontalSeekbar(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setStroke(thumbStroke, themeColor);
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setSize(thumbRadius, thumbRadius);
        drawable.setColor(Color.WHITE);
        thumbDrawable = drawable;

        GradientDrawable process = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xFF9A9A9A,0xFFF2F2F2} );
        process.setShape(GradientDrawable.RECTANGLE);
        process.setCornerRadius(processCorner);
        processDrawable = process;

        tRc = new Rect();
        proRc = new Rect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Moves the origin to the centre, so the centred tRc and proRc bounds land in the middle
        // of the view.
        canvas.translate(getWidth() / 2, getHeight() / 2);
        processDrawable.draw(canvas);
        if (!isClicked) {
            initPoint();
        }
        thumbDrawable.draw(canvas);
    }

    public boolean onTouchEvent(MotionEvent event) {
        isClicked = true;
        if (!isEnable) {
            return true;
        }
        // Converts the touch point into the same centred frame as tRc, so clickOnThumb and
        // moveToPoint can compare coordinates directly.
        float x = event.getX() - halfW;
        float y = event.getY() - halfH;
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                if (clickOnThumb((int) x, (int) y)) {
                    // click on thumb
                    isPrepearToMove = true;
                } else {
                    // A press off the thumb jumps the thumb there but starts no drag. The new
                    // value is reported only on ACTION_UP.
                    moveToPoint(x, y);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (isPrepearToMove) {
                    moveToPoint(x, y);
                    callListener(tRc.centerX(), false);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                callListener(tRc.centerX(), true);
                isPrepearToMove = false;
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                isPrepearToMove = false;
                break;
            }
        }
        return true;
    }

    private void callListener(int coor, boolean isFinish) {
        // coor2Process counts from the right end, so subtracting from maxProcess counts from the
        // left. With halfW 500, offset 0.85 and max 100, x = 212 gives round(100*213/850) = 25, so
        // the progress is 75.
        int new_process = maxProcess - coor2Process(coor);
        if (Math.abs(currentProcess - new_process) >= MOVE_PROCESS_SPACE) {
            currentProcess = new_process;
            if (!isFinish && changeListener != null) {
                changeListener.seekBarProcessListener(currentProcess);
            }
        }
        // The finish listener fires on every release, even when the value did not change.
        if (isFinish && changeFinishListener != null) {
            changeFinishListener.seekBarProcessListener(currentProcess);
        }
    }

    public void setSeekBarEnable(boolean isEnable) {
        if (this.isEnable == isEnable) {
            return;
        }
        this.isEnable = isEnable;
        int color = isEnable ? themeColor : fbdColor;
        thumbDrawable.setStroke(thumbStroke, color);
        invalidate();
    }

    public void setProcessCorner(int processCorner) {
        this.processCorner = processCorner;
        processDrawable.setCornerRadius(processCorner);
    }

    public void setThumbRadius(int thumbRadius) {
        // The new radius is applied on the next measure or thumb move.
        this.thumbRadius = thumbRadius;
    }

    public void setThumbStroke(int thumbStroke) {
        this.thumbStroke = thumbStroke;
        thumbDrawable.setStroke(thumbStroke, themeColor);
    }

    public void setProcessSpace(int processSpace) {
        this.processSpace = processSpace;
    }

    public void setBarColor(int color) {
        // Alpha is forced to opaque. The thumb stroke shows the new color only when
        // setSeekBarEnable next switches state.
        themeColor = (color | 0xff000000);
    }

    public void setBarFbdColor(int color) {
        fbdColor = color;
    }

    public void setProcessChangeFinishListener(CustomSeekBarProcessListener listener) {
        changeFinishListener = listener;
    }

    public void setProcessChangeListener(CustomSeekBarProcessListener listener) {
        changeListener = listener;
    }

    public void setMaxProcess(int max_process) {
        if (max_process > 0) {
            maxProcess = max_process;
        }
    }

    public void setProcess(int process) {
        // Ignored while the user drags the thumb, so program updates cannot pull it away from the
        // finger. Out-of-range values are dropped.
        if (isPrepearToMove || process < 0 || process > maxProcess) {
            return;
        }
        currentProcess = process;
        // Reverses the left-origin value for process2Coor. For 75 of 100 this gives 425 -
        // 850*25/100 = 212.5 with the sample sizes above.
        moveToPoint(process2Coor(maxProcess - process), 0);
    }

    public void setOffset(float offset) {
        // Only the clamping and the value mapping pick up the new offset at once. The track bounds
        // follow on the next initRect.
        if (offset >= 0.5f && offset <= 1) {
            this.offset = offset;
        }
    }

    public int getProcess() {
        return currentProcess;
    }

    protected int coor2Process(float coor) {
        // Maps x = +halfW*offset to 0 and x = -halfW*offset to maxProcess, which is linear in
        // between.
        return Math.round(maxProcess * (halfW * offset - coor) / (2 * halfW * offset));
    }

    protected float process2Coor(int process) {
        return halfW * offset - halfW * offset * 2.0f * process / maxProcess;
    }

    private boolean clickOnThumb(int x, int y) {
        return tRc.contains(x, y);
    }

    private void initPoint() {
        float x = process2Coor(maxProcess - currentProcess);
        // Same clamp as moveToPoint, so rounding in process2Coor cannot push the thumb past the
        // track ends.
        int limit = (int) (halfW * offset);
        if (x > limit) {
            x = limit;
        } else if (x < -limit) {
            x = -limit;
        }
        tRc.left = (int) x - thumbRadius;
        tRc.right = (int) (x + thumbRadius);
        thumbDrawable.setBounds(tRc);
    }

    private void moveToPoint(float x, float y) {
        int limit = (int) (halfW * offset);
        if (x > limit) {
            x = limit;
        } else if (x < -limit) {
            x = -limit;
        }
        tRc.left = (int) x - thumbRadius;
        tRc.right = (int) (x + thumbRadius);
        thumbDrawable.setBounds(tRc);
        invalidate();
    }

    private int measureSize(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // Mode 0 is UNSPECIFIED. AT_MOST yields 0, which falls back to the default measure.
        if (specMode == 0 || specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        return result;
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // 宽、高精确取值

        int width = measureSize(widthMeasureSpec);
        int height = measureSize(heightMeasureSpec);

        // If either dimension is not given exactly or as UNSPECIFIED, the default View measurement
        // is used, and its result still feeds initRect.
        if (width == 0 || height == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            initRect(getMeasuredWidth(), getMeasuredHeight());
            return;
        }

        initRect(width, height);
        setMeasuredDimension(width, height);

    }

    private void initRect(int width, int height) {
        // Zero or negative sizes leave the previous geometry untouched, so halfW keeps its last
        // value.
        if (width <= 0 || height <= 0) {
            return;
        }

        halfH = (int) (height * 0.5);
        halfW = (int) (width * 0.5);

        // The thumb is reset to the centre here. Before any touch, onDraw then moves it to
        // currentProcess through initPoint.
        tRc.top = -thumbRadius;
        tRc.left = -thumbRadius;
        tRc.right = thumbRadius;
        tRc.bottom = thumbRadius;

        proRc.top = -processSpace;
        proRc.left = -(int) (halfW * offset);
        proRc.right = -proRc.left;
        proRc.bottom = processSpace;

        thumbDrawable.setBounds(tRc);
        processDrawable.setBounds(proRc);
        // Overrides any value from setProcessCorner on each measure.
        processDrawable.setCornerRadius(height / 2);
    }

    /**
     * Receives progress from 0 to maxProcess, counted from the left end of the track.
     */
    public interface CustomSeekBarProcessListener {
        void seekBarProcessListener(int process);
    }
}
