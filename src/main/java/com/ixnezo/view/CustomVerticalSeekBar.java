/*
 * Draws a vertical slider made of a track, a filled progress bar and a round thumb, all laid out
 * around the view's center, and maps touches to an integer progress between minProgress and
 * maxProgress. onMeasure passes the view size to initRect, which sizes the three rectangles and
 * places the thumb through setProgress and moveToPoint. Touch handling moves the thumb with
 * moveToPoint and converts its y position back to progress in callListener, which notifies the
 * change and finish listeners. Most size setters only store a value, so they take effect the next
 * time initRect runs during measurement.
 */
package com.ixnezo.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * 描述:自定义seekbar
 * 实现竖向seekbar，视觉优化
 */
public class CustomVerticalSeekBar extends View {
    /**
     * Smallest progress difference that counts as a change. With 1, every integer step updates
     * currentProgress and reaches the change listener.
     */
    private static final int MOVE_PROCESS_SPACE = 1;
    private static final int DEFAULT_PROGRESS_COLOR = 0xFF3E9CDE;
    private static final int DEFAULT_BGCOLOR = 0xFF808080;
    private static final int DEFAULT_THUMB_COLOR = 0xFFFFFFFF;
    private static final int DEFAULT_FBD_COLOR = 0xFF333333;
    private static final float DEFAULT_PROGRESS_OFFSET = 0.8f;
    private static final float DEFAULT_THUMB_OFFSET = 15.0f;
    private static final int DEFAULT_SHADOW_X = 0;
    private static final int DEFAULT_SHADOW_Y = 0;
    private static final int DEFAULT_SHADOW_RADIU = 5;
    private static final int DEFAULT_SHADOW_COLOR = 0x88000000;
    private static final int DEFAULT_MAX_PROGRESS = 100;
    private static final int DEFAULT_PROGRESS_SIZE = 3;
    /**
     * Sentinel meaning the thumb radius was not set, so initRect derives it from the view width.
     */
    private static final int DEFAULT_THUMB_SIZE = -1;
    /**
     * Shrinks the thumb's hit rectangle and drawn circle. Horizontally they reach thumbRadius
     * minus this value on each side of center.
     */
    private int touchOffset = 10;
    private boolean isEnable = true;
    private boolean strokeEnable = false;
    private int strokeColor = DEFAULT_PROGRESS_COLOR;
    private float progressOffset = DEFAULT_PROGRESS_OFFSET;
    private float thumbOffset = DEFAULT_THUMB_OFFSET;
    private int maxProgress = DEFAULT_MAX_PROGRESS;
    private int minProgress = 0;
    private int themeColor = DEFAULT_PROGRESS_COLOR;
    private int fbdColor = DEFAULT_FBD_COLOR;
    private int bgProgressColor = DEFAULT_BGCOLOR;
    private int thumbColor = DEFAULT_THUMB_COLOR;
    private int shadowRadiu = DEFAULT_SHADOW_RADIU;
    private int shadowX = DEFAULT_SHADOW_X;
    private int shadowY = DEFAULT_SHADOW_Y;
    private int shadowColor = DEFAULT_SHADOW_COLOR;
    /**
     * Set once a gradient background is installed. After that, onDraw keeps the gradient colors
     * and no longer draws the progress drawable.
     */
    private boolean needDrawBackgroud = false;
    private int thumbRadius = DEFAULT_THUMB_SIZE;
    private int bgProgressWidth = DEFAULT_PROGRESS_SIZE;
    private int progressWidth = DEFAULT_PROGRESS_SIZE;
    private int bgCorner = DEFAULT_PROGRESS_SIZE;
    private int progressCorner = DEFAULT_PROGRESS_SIZE;
    private boolean forceFinishCallBackEnable = false;
    private CustomSeekBarProgressListener changeListener = null;
    private CustomSeekBarProgressListener changeFinishListener = null;
    private int currentProgress;
    private boolean isPrepearToMove = false;
    private float lastX;
    private float lastY;
    private boolean isClickOnThumb = false;
    /**
     * Half the measured width and height. Touch coordinates are shifted by these so they match the
     * centered drawing coordinates.
     */
    private int halfW;
    private int halfH;
    private GradientDrawable backgroundDrawable;
    private GradientDrawable progressDrawable;
    /**
     * Track, thumb and progress rectangles are all in coordinates whose origin is the view center,
     * with y growing downward.
     */
    private Rect bgRc;
    private Rect tRc;
    private Rect proRc;
    private Paint paint;

    public CustomVerticalSeekBar(Context context) {
        super(context);
        initView(context);
    }

    public CustomVerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initView(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Shadow layers on shapes are only rendered by the software pipeline on many platform
            // versions, so the view renders in software to show the thumb shadow.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setShape(GradientDrawable.RECTANGLE);
        backgroundDrawable = bgDrawable;

        GradientDrawable pDrawable = new GradientDrawable();
        pDrawable.setShape(GradientDrawable.RECTANGLE);
        pDrawable.setColor(themeColor);
        progressDrawable = pDrawable;

        tRc = new Rect();
        bgRc = new Rect();
        proRc = new Rect();
        // One shared paint draws both the thumb fill and its optional stroke, so onDraw resets the
        // style and color before each circle.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(thumbColor);
        paint.setShadowLayer(shadowRadiu, shadowX, shadowY, shadowColor);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Moves the origin to the view center, matching the centered rectangles built in initRect.
        canvas.translate(canvas.getWidth() / 2, canvas.getHeight() / 2);
        // Once a gradient is installed, setting a color here would replace the gradient with a
        // solid color.
        if (!needDrawBackgroud) {
            backgroundDrawable.setColor(bgProgressColor);
        }
        backgroundDrawable.setCornerRadius(bgCorner);
        backgroundDrawable.draw(canvas);
        if (!needDrawBackgroud) {
            progressDrawable.setCornerRadius(progressCorner);
            progressDrawable.draw(canvas);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(thumbColor);
        // The radius comes from the thumb rectangle's width, so it is thumbRadius minus
        // touchOffset, not thumbRadius.
        canvas.drawCircle(tRc.centerX(), tRc.centerY(), (tRc.right - tRc.left) / 2, paint);

        if (strokeEnable) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(strokeColor);
            // Draws the same circle again with the stroke style, using the width set by
            // setThumbStroke.
            canvas.drawCircle(tRc.centerX(), tRc.centerY(), (tRc.right - tRc.left) / 2, paint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar still consumes the gesture, so nothing beneath it reacts, but the thumb
        // does not move.
        if (!isEnable) {
            return true;
        }
        ViewParent parent = getParent();

        // Converts to centered coordinates so they can be compared with tRc and clamped by
        // moveToPoint.
        final float x = event.getX() - halfW;
        final float y = event.getY() - halfH;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (clickOnThumb((int) x, (int) y)) {
                    isClickOnThumb = true;
                    if (parent != null) {
                        // Keeps a scrolling parent from taking over the drag. This is released on
                        // ACTION_UP or ACTION_CANCEL.
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                } else {
                    // A press off the thumb is remembered so ACTION_UP can tell a tap from a
                    // swipe.
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isClickOnThumb) {
                    moveToPoint(x, y);
                    // proRc.top now holds the clamped thumb y that moveToPoint just stored.
                    callListener(proRc.top, false);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!isClickOnThumb && Math.abs(lastX - x) < 10 && Math.abs(lastY - y) < 10) {
                    //非点击在thumb上的滑动，且只是通用手势滑动浮动范围在10以内的，认为是正常点击
                    moveToPoint(x, y);
                    callListener(proRc.top, true);
                } else {
                    // A release that is not a tap, including the end of a thumb drag, reports a
                    // final value only when forceFinishCallBackEnable is set. Otherwise the last
                    // drag update stands.
                    if (forceFinishCallBackEnable) {
                        moveToPoint(x, y);
                        callListener(proRc.top, true);
                    }
                }
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                // Clearing the flag ends the drag, so later moves without a new press on the thumb
                // are ignored.
                isClickOnThumb = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                isClickOnThumb = false;
                break;
            default:
                break;
        }
        // Always true, so the view keeps receiving the rest of the gesture after ACTION_DOWN.
        return true;
    }

    /**
     * Converts a thumb y to progress. The change listener fires only during a drag, and only when
     * the value moved by at least MOVE_PROCESS_SPACE. The finish listener fires on every finishing
     * call, even when the value is unchanged, and the thumb then snaps to that progress's exact
     * position through setProgress.
     */
    private void callListener(int coordinate, boolean isFinished) {
        int pro = coor2Progress(coordinate);
        if (Math.abs(currentProgress - pro) >= MOVE_PROCESS_SPACE) {
            currentProgress = pro;
            if (!isFinished && changeListener != null) {
                changeListener.seekBarProgressListener(pro);
            }

        }
        if (isFinished && changeFinishListener != null) {
            changeFinishListener.seekBarProgressListener(pro);
            setProgress(pro);
        }
    }

    public void setSeekBarEnable(boolean enable) {
        if (isEnable == enable) {
            return;
        }
        isEnable = enable;
        // Disabling paints the progress fill with fbdColor, and enabling restores themeColor.
        progressDrawable.setColor(isEnable ? themeColor : fbdColor);
        invalidate();
    }

    public void setThumbColor(int color) {
        paint.setColor(color);
        // onDraw sets the paint color from thumbColor each frame, so this field decides the drawn
        // color.
        thumbColor = color;
    }

    public int getShadowRadiu() {
        return shadowRadiu;
    }

    public void setShadowRadiu(int shadowRadiu) {
        this.shadowRadiu = shadowRadiu;
        // Each shadow setter rebuilds the whole layer from the four stored fields. Calling one
        // after setThumbShadowEnable(false) turns the shadow back on.
        paint.setShadowLayer(shadowRadiu, shadowX, shadowY, shadowColor);
    }

    public int getShadowX() {
        return shadowX;
    }

    public void setShadowX(int shadowX) {
        this.shadowX = shadowX;
        paint.setShadowLayer(shadowRadiu, shadowX, shadowY, shadowColor);
    }

    public int getShadowY() {
        return shadowY;
    }

    public void setShadowY(int shadowY) {
        this.shadowY = shadowY;
        paint.setShadowLayer(shadowRadiu, shadowX, shadowY, shadowColor);
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        paint.setShadowLayer(shadowRadiu, shadowX, shadowY, shadowColor);
    }

    public void setThumbShadowEnable(boolean enable) {
        if (enable) {
            paint.setShadowLayer(shadowRadiu, shadowX, shadowY, shadowColor);
        } else {
            paint.clearShadowLayer();
        }
    }

    public void setThumbStroke(int size, int color) {
        // Turns the stroke on for good. The width goes on the shared paint, where it only affects
        // the STROKE pass in onDraw.
        strokeEnable = true;
        paint.setStrokeWidth(size);
        strokeColor = color;
    }



    public void setBgCorner(int corner) {
        bgCorner = corner;
        // Also stored in bgCorner because onDraw reapplies the stored radius every frame.
        backgroundDrawable.setCornerRadius(corner);
    }

    public void setProgressCorner(int corner) {
        progressCorner = corner;
        progressDrawable.setCornerRadius(corner);
    }

    public void setThumbRadius(int radius) {
        // Takes effect at the next initRect. Passing -1 restores the automatic radius derived from
        // the width.
        this.thumbRadius = radius;
    }

    /**
     * 设置背景width
     */
    public void setBgProgressHalfWidth(int halfW) {
        // The value is a half-width: the track spans from minus to plus this value around the
        // center, so the drawn track is twice as wide. It takes effect at the next initRect.
        bgProgressWidth = halfW;
    }

    public void setProgressWidth(int width) {
        progressWidth = width;
    }

    public void setBarColor(int colorValue) {
        // Forces full opacity, so 0x3E9CDE becomes 0xFF3E9CDE.
        themeColor = colorValue | 0xFF000000;
        progressDrawable.setColor(themeColor);
    }

    public void setBarFbdColor(int colorValue) {
        fbdColor = colorValue;
    }

    public void setBackgroudShape(int colorStart, int colorEnd) {
        // The new drawable has no bounds until initRect next runs in onMeasure. From then on,
        // onDraw skips the progress fill.
        needDrawBackgroud = true;
        int[] colors = new int[2];
        colors[0] = colorStart;
        colors[1] = colorEnd;
        backgroundDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
    }

    public void setProgressChangeFinishListener(CustomSeekBarProgressListener listener) {
        changeFinishListener = listener;
    }

    public void setProgressChangeListener(CustomSeekBarProgressListener listener) {
        changeListener = listener;
    }

    public void setMaxProgress(int max) {
        // Zero or negative maxima are ignored. No check keeps the maximum above minProgress.
        if (max > 0) {
            maxProgress = max;
        }
    }

    public void setMinProgress(int min) {
        minProgress = min;
    }

    /**
     * Clamps to the range, stores the value and places the thumb at the matching y. Before
     * measurement halfH is 0, so the thumb lands at the center. initRect calls this again with the
     * stored value once sizes are known.
     */
    public void setProgress(int progress) {
        if (progress > maxProgress) {
            progress = maxProgress;
        } else if (progress < minProgress) {
            progress = minProgress;
        }

        if (!isPrepearToMove) {
            currentProgress = progress;
            moveToPoint(0, progress2Coor(progress));
        }
    }

    public void setForceFinishCallBackEnable(boolean enable) {
        forceFinishCallBackEnable = enable;
    }

    public void setProgressOffset(float offset) {
        // The offset is the fraction of the half-height the thumb can travel. Values outside 0.5
        // to 1.0 are ignored.
        if (offset >= 0.5f && offset <= 1.0f) {
            progressOffset = offset;
        }
    }

    public void setThumbOffset(float offset) {
        thumbOffset = offset;
    }

    public int getProgress() {
        return currentProgress;
    }

    protected int coor2Progress(float coor) {
        // Inverse of progress2Coor: the top limit maps to maxProgress and the bottom limit to
        // minProgress. With halfH 100, offset 0.8 and a range of 0 to 100, y -80 gives 100, y 0
        // gives 50 and y 80 gives 0, rounded to the nearest integer.
        int progress = minProgress + Math.round((maxProgress - minProgress) * (halfH * progressOffset - coor) / (halfH * 2 * progressOffset));
        return progress;
    }

    protected float progress2Coor(int progress) {
        // Linear map with minProgress at the bottom limit. With halfH 100, offset 0.8 and a range
        // of 0 to 100, progress 25 gives 80 - 160*25/100 = 40.
        float coor = halfH * progressOffset - halfH * progressOffset * 2 * (progress - minProgress) / (maxProgress - minProgress);
        return coor;
    }

    private boolean clickOnThumb(int x, int y) {
        if (tRc.contains(x, y)) {
            return true;
        } else {
            return false;
        }
    }

    private void moveToPoint(float x, float y) {
        // Clamps y to the travel range, then moves only the thumb's vertical edges and the top of
        // the progress fill. The fill's bottom stays fixed, so the fill runs from the thumb down
        // to the bottom of the track.
        int maxCoor = (int) (halfH * progressOffset);
        int minCoor = -maxCoor;
        if (y > maxCoor) {
            y = maxCoor;
        } else if (y < minCoor) {
            y = minCoor;
        }
        tRc.top = (int) y - thumbRadius;
        tRc.bottom = (int) (y + thumbRadius);
        proRc.top = (int) y;
        progressDrawable.setBounds(proRc);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width, height;
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            // Without an exact size, the current size is reused. That size is 0 before the first
            // layout, and initRect then does nothing.
            width = getWidth();
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = getHeight();
        }
        initRect(width, height);
        setMeasuredDimension(width, height);
    }

    private void initRect(int width, int height) {
        if (width > 0 && height > 0) {
            halfH = (int) (height * 0.5);
            halfW = (int) (width * 0.5);
            // Unset sizes are derived from halfW. A 100 px wide view gives halfW 50, a thumb
            // radius of 32 and half-widths of round(3.0) = 3. Widths still equal to
            // DEFAULT_PROGRESS_SIZE count as unset, so an explicit 3 is also recomputed.
            if (thumbRadius == DEFAULT_THUMB_SIZE) {
                thumbRadius = (int) (halfW * 0.65f);
            }
            if (bgProgressWidth == DEFAULT_PROGRESS_SIZE) {
                bgProgressWidth = Math.round(halfW * 0.06f);
            }
            if (progressWidth == DEFAULT_PROGRESS_SIZE) {
                progressWidth = Math.round(halfW * 0.06f);
            }
            // The track extends past the thumb's travel by thumbOffset at each end. An unchanged
            // default of 15 becomes half the thumb radius.
            if (thumbOffset == DEFAULT_THUMB_OFFSET) {
                thumbOffset = thumbRadius * 0.5f;
            }
            // The hit area and drawn circle start centered on the origin, and setProgress below
            // moves them to the current value.
            tRc.top = -(thumbRadius - touchOffset);
            tRc.left = -(thumbRadius - touchOffset);
            tRc.right = (thumbRadius - touchOffset);
            tRc.bottom = (thumbRadius - touchOffset);

            // The track is symmetric about the center. For example, halfH 100, offset 0.8 and
            // thumbOffset 16 give -96 to 96.
            bgRc.top = -(int) (halfH * progressOffset + thumbOffset);
            bgRc.left = -bgProgressWidth;
            bgRc.right = -bgRc.left;
            bgRc.bottom = -bgRc.top;

            proRc.top = 0;
            proRc.left = -progressWidth;
            proRc.right = progressWidth;
            proRc.bottom = (int) (halfH * progressOffset + thumbOffset);

            backgroundDrawable.setBounds(bgRc);
            progressDrawable.setBounds(proRc);
            setProgress(currentProgress);
        }
    }

    /**
     * Receives a progress value, both for drag updates and for finishing reports.
     */
    public interface CustomSeekBarProgressListener {
        void seekBarProgressListener(int progress);
    }
}
