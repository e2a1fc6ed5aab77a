/*
 * Draws a pill-shaped two-position switch with an icon at each end and an optional centered label,
 * and animates a thumb icon between the two ends. Touch input in onTouchEvent sets the status
 * field and a signed travel, mCurMoveLength. onDraw then calls drawArea, whose calculateThumb
 * turns these into the thumb rectangle and advances any automatic slide by a fixed step.
 * cmpsAnimation keeps requesting redraws until the status is idle again, so animation is driven by
 * repeated onDraw calls rather than a timer. Geometry derived from width, height, padding and icon
 * size is recomputed by initOrRefreshRect whenever one of them changes.
 */
package com.galmevo.rf.magnetic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;

public class AnimSwitchView extends View {
    /**
     * Idle states mean the thumb rests on a side. MOVE states are set while a finger is down.
     * AUTO_MOVE states slide the thumb one mAnimSpace step per frame until it reaches a side.
     */
    private final static int STATUS_IDLE_LEFT = 0;
    private final static int STATUS_IDLE_RIGHT = 1;
    private final static int STATUS_MOVE_LEFT = 2;
    private final static int STATUS_MOVE_RIGHT = 3;
    private final static int STATUS_AUTO_MOVE_RIGHT = 4;
    private final static int STATUS_AUTO_MOVE_LEFT = 5;

    private final static float ANIM_FAC = 0.4f;
    private Paint mPaint;
    /**
     * These sizes start as dp values and are multiplied by the display density once in init;
     * values later passed to the setters are used as pixels.
     */
    private int mWidth = 200;
    private int mHeight = 50;
    private int mPaddingSize = 2;
    private int mImgSize = 46;
    private int mTouchSlop = 6;
    /**
     * mAnimSpace is the per-frame step of an automatic slide. mTriggAnimSpace is the drag distance
     * at or below which a released drag springs back. Both are derived from the width in
     * initOrRefreshRect.
     */
    private int mAnimSpace;
    private int mTriggAnimSpace;
    private RectF mRectF;
    private Rect mRectLeft;
    private Rect mRectRight;
    private Rect mTempRect;

    private Drawable mLeftIc;
    private Drawable mRightIc;

    private String mCenterLeftDesc;
    private String mCenterRightDesc;

    /**
     * mPathLength is the thumb's full travel. mCurMoveLength is its signed offset: positive values
     * are measured from the left icon rectangle and negative ones from the right. It is reset to 0
     * whenever the thumb settles.
     */
    private float mPathLength;
    private float mCurMoveLength;

    /**
     * isUsedAction records that the press began inside the switch. isTouchOnLeft and
     * isTouchOnRight record whether it began on an icon, which is required before a drag moves the
     * thumb.
     */
    private boolean isTouched, isTouchOnLeft, isTouchOnRight, isUsedAction;
    private boolean mIsMoveAction;

    private float mTouchDownX;
    private float mLastRecordX;
    /**
     * Alpha for the dimmed icons and the label; 76 of 255 is about 30 percent opacity.
     */
    private int mAlpha = 76;

    private int mTxtWidth, mTxtHeight;

    private SwitchScrollChange switchScrollChangeListener;
    private SwitchStatusChange switchStatusChangeListener;
    private int mBackgroudColor = 0x0d000000;

    private int status = STATUS_IDLE_LEFT;
    private boolean isEnable = true;
    /**
     * Set when a released short drag springs back, so drawArea keeps the dragged icon on the
     * returning thumb and calculateThumb skips the status listener.
     */
    private boolean mNeedSwitchDrawable;

    public AnimSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AnimSwitchView(Context context) {
        this(context, null);
    }

    public void setSwitchEnable(boolean able) {
        this.isEnable = able;
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // A disabled switch returns false, so it does not consume the gesture.
        if (!isEnable) {
            return false;
        }

        float x = event.getX();
        float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                isTouched = true;

                mTouchDownX = x;
                mLastRecordX = mTouchDownX;
                mIsMoveAction = false;
                isUsedAction = mRectF.contains(x, y);
                isTouchOnLeft = mRectLeft.contains((int)x, (int)y);
                isTouchOnRight = mRectRight.contains((int)x, (int)y);

                // The press picks the drag direction from the current side, so MOVE_RIGHT only
                // starts from the left and MOVE_LEFT only from the right.
                if (isUsedAction) {
                    if (status == STATUS_IDLE_LEFT) {
                        status = STATUS_MOVE_RIGHT;
                    } else if (status == STATUS_IDLE_RIGHT) {
                        status = STATUS_MOVE_LEFT;
                    }
                }

                break;
            case MotionEvent.ACTION_MOVE:
                // Distance is measured from mLastRecordX, which only advances once a step is used,
                // so small motions keep adding up until they cross the 2 px or slop limit.
                float curLengh = x - mLastRecordX;
                // 已判断为移动
                if (mIsMoveAction) {
                    // Only drags that started on one of the icon rectangles move the thumb.
                    if ((isTouchOnLeft || isTouchOnRight) && Math.abs(curLengh) >= 2) {
                        mCurMoveLength += curLengh;
                        // The sign clamp keeps the thumb from moving past its starting side:
                        // travel stays at or above 0 when moving right, and at or below 0 when
                        // moving left.
                        if (status == STATUS_MOVE_RIGHT) {
                            if (mCurMoveLength < 0) {
                                mCurMoveLength = 0;
                            }
                        } else if (status == STATUS_MOVE_LEFT) {
                            if (mCurMoveLength > 0) {
                                mCurMoveLength = 0;
                            }
                        }
                        // Travel is capped at the path length with its sign kept; for example,
                        // with a 300 px path a total of -320 becomes -300.
                        if (Math.abs(mCurMoveLength) >= mPathLength) {
                            mCurMoveLength = getSign(mCurMoveLength) * mPathLength;
                        } else {
                            mLastRecordX = x;
                            break;
                        }
                    }
                } else {
                    // 判断是否为移动
                    if (Math.abs(curLengh) >= mTouchSlop) {
                        // Once movement passes the density-scaled slop, later MOVE events move the
                        // thumb; this event only sets the new reference point.
                        mIsMoveAction = true;
                        mLastRecordX = x;
                    }
                    break;
                }
                break;
            // Cancel leaves the status in its MOVE state, and with isTouched false the next
            // calculateThumb resolves it like a released drag.
            case MotionEvent.ACTION_CANCEL:
                isTouched = false;
                mIsMoveAction = false;
                isUsedAction = false;
                break;
            case MotionEvent.ACTION_UP:
                // isTouched must be cleared before animSwitch, which ignores calls while a touch
                // is active.
                isTouched = false;

                // 判断是否不是移动，又是有效操作
                if (!mIsMoveAction && isUsedAction) {
                    // A tap first restores the idle status that the press replaced, then
                    // animSwitch starts a slide to the opposite side.
                    if (status == STATUS_IDLE_RIGHT || status == STATUS_MOVE_LEFT) {
                        status = STATUS_IDLE_RIGHT;
                        animSwitch(false);
                    } else if (status == STATUS_IDLE_LEFT || status == STATUS_MOVE_RIGHT) {
                        status = STATUS_IDLE_LEFT;
                        animSwitch(true);
                    }
                }
                mIsMoveAction = false;
                isUsedAction = false;
                break;
        }
        // Every event that reaches here triggers a redraw and is consumed.
        invalidate();
        return true;
    }

    public Drawable getmLeftIc() {
        return mLeftIc;
    }

    public void setmLeftIc(Drawable mLeftIc) {
        this.mLeftIc = mLeftIc;
    }

    public Drawable getmRightIc() {
        return mRightIc;
    }

    public void setmRightIc(Drawable mRightIc) {
        this.mRightIc = mRightIc;
    }

    /**
     * Text metrics are recomputed only once both labels are non-empty.
     */
    public void setmCenterDesc(String leftDesc, String rightDesc) {
        this.mCenterLeftDesc = leftDesc;
        this.mCenterRightDesc = rightDesc;
        initOrRefreshTxt();
    }

    public int getmWidth() {
        return mWidth;
    }

    /**
     * The width is taken as pixels, and the rectangles, travel, step size and text position all
     * depend on it, hence the refresh and relayout.
     */
    public void setmWidth(int mWidth) {
        this.mWidth = mWidth;
        initOrRefreshRect();
        initOrRefreshTxt();
        requestLayout();
    }

    public int getmHeight() {
        return mHeight;
    }

    public void setmHeight(int mHeight) {
        this.mHeight = mHeight;
        initOrRefreshRect();
        initOrRefreshTxt();
        requestLayout();
    }

    public int getmPaddingSize() {
        return mPaddingSize;
    }

    public void setmPaddingSize(int mPaddingSize) {
        this.mPaddingSize = mPaddingSize;
        initOrRefreshRect();
    }

    public int getmImgSize() {
        return mImgSize;
    }

    public void setmImgSize(int mImgSize) {
        this.mImgSize = mImgSize;
        initOrRefreshRect();
    }

    public int getmAlpha() {
        return mAlpha;
    }

    public void setmAlpha(int mAlpha) {
        this.mAlpha = mAlpha;
    }

    public SwitchScrollChange getSwitchScrollChangeListener() {
        return switchScrollChangeListener;
    }

    public void setSwitchScrollChangeListener(SwitchScrollChange switchScrollChangeListener) {
        this.switchScrollChangeListener = switchScrollChangeListener;
    }

    public SwitchStatusChange getSwitchStatusChangeListener() {
        return switchStatusChangeListener;
    }

    public void setSwitchStatusChangeListener(SwitchStatusChange switchStatusChangeListener) {
        this.switchStatusChangeListener = switchStatusChangeListener;
    }

    // 以动画方式切换开关，isOpen 为 true 时滑向右侧
    public void animSwitch(boolean isOpen) {
        // Requests are ignored while a finger is down or a slide is in progress. Only a switch
        // resting on the other side starts moving, beginning from a travel of 0.
        if (isTouched) {
            return;
        }
        if (status != STATUS_IDLE_RIGHT && status != STATUS_IDLE_LEFT) {
            return;
        }
        if (isOpen) {
            if (status == STATUS_IDLE_LEFT) {
                status = STATUS_AUTO_MOVE_RIGHT;
                invalidate();
            }
        } else {
            if (status == STATUS_IDLE_RIGHT) {
                status = STATUS_AUTO_MOVE_LEFT;
                invalidate();
            }
        }
    }

    /**
     * Jumps straight to a side with no animation and no status listener call, unless a touch is
     * active.
     */
    public void immeSwitch(boolean isOpen) {
        if (isTouched) {
            return;
        }
        status = isOpen ? STATUS_IDLE_RIGHT : STATUS_IDLE_LEFT;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPaint.setAlpha(mAlpha);
        mPaint.setColor(mBackgroudColor);
        // A corner radius of half the height gives the pill shape.
        canvas.drawRoundRect(mRectF, mHeight / 2, mHeight / 2, mPaint);

        // The right label is shown in every state except idle on the left, including during drags
        // and slides.
        String desc = status == STATUS_IDLE_LEFT ? mCenterLeftDesc : mCenterRightDesc;
        mPaint.setTextSize(MyUtils.dip2px(CLibApplication.getAppContext(), 13.0f));
        if (!TextUtils.isEmpty(desc)) {
            mPaint.setColor(Color.WHITE);
            mPaint.setAlpha(mAlpha);
            // With center alignment, x is the middle of the width and mTxtHeight is the baseline
            // computed in initOrRefreshTxt.
            canvas.drawText(desc, mTxtWidth / 2, mTxtHeight, mPaint);
        }
        drawArea(canvas);
        // Called after drawing, so each frame of a slide or of a released drag schedules the next
        // one.
        cmpsAnimation();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mWidth, mHeight);
    }

    private void drawArea(Canvas canvas) {
        // Nothing below runs without both icons, including calculateThumb, which also advances the
        // slide.
        if (mRightIc == null || mLeftIc == null) {
            return;
        }

        Drawable noAnim = null;
        int posAlpha = mAlpha;
        int negAlpha = mAlpha;

        // 不同状态下，不同的layer动画
        switch (status) {
            // The icon on the resting side is drawn opaque and the other is dimmed. During drags
            // and slides both ends stay dimmed, and the moving icon is drawn opaque on top.
            case STATUS_IDLE_LEFT:
            case STATUS_IDLE_RIGHT:
                if (status == STATUS_IDLE_RIGHT) {
                    negAlpha = 255;
                    noAnim = null;
                } else {
                    posAlpha = 255;
                    noAnim = null;
                }
                break;
            case STATUS_AUTO_MOVE_RIGHT:
                // When a drag from the right springs back, the right icon stays on the returning
                // thumb; otherwise the left icon travels right.
                if (mNeedSwitchDrawable) {
                    noAnim = mRightIc;
                } else {
                    noAnim = mLeftIc;
                }
                break;
            case STATUS_MOVE_LEFT:
                noAnim = mRightIc;
                break;
            case STATUS_AUTO_MOVE_LEFT:
                // This mirrors the case above: a sprung-back drag from the left keeps the left
                // icon, and a normal slide left shows the right icon.
                if (!mNeedSwitchDrawable) {
                    noAnim = mRightIc;
                } else {
                    noAnim = mLeftIc;
                }
                break;
            case STATUS_MOVE_RIGHT:
                noAnim = mLeftIc;
                break;
            default:
                break;
        }

        drawDrawable(canvas, mLeftIc, mRectLeft, posAlpha);
        drawDrawable(canvas, mRightIc, mRectRight, negAlpha);

        // 计算动画的区域
        calculateThumb(mTempRect);
        // noAnim is chosen before calculateThumb can change the status, so the frame in which a
        // drag is resolved still shows the dragged icon.
        if (noAnim != null) {
            drawDrawable(canvas, noAnim, mTempRect, 255);
        }
    }

    /**
     * Returns +1 or -1 for the sign of rate, treating 0 as positive.
     */
    private int getSign(float rate) {
        if (rate == 0) {
            return 1;
        }

        return (int)(rate / Math.abs(rate));
    }
    /**
     * 根据当前状态推进动画，并计算滑块所在的区域
     * @param thumbRect 矩形
     */
    private void calculateThumb(Rect thumbRect) {
        // 触摸状态不修改状态，只对移动的距离进行计算处理
        if (!isTouched) {
            // A released or cancelled drag is resolved here: travel at or below mTriggAnimSpace
            // springs back, and anything longer finishes the slide.
            if (status != STATUS_AUTO_MOVE_LEFT && status != STATUS_AUTO_MOVE_RIGHT) {
                if (status == STATUS_MOVE_LEFT) {
                    if (Math.abs(mCurMoveLength) <= mTriggAnimSpace) {
                        // The travel is re-expressed from the other end so the thumb stays put.
                        // For example, with a 300 path, -120 becomes 180 from the left rectangle,
                        // the same spot a 120 drag from the right reached.
                        mCurMoveLength = mPathLength - Math.abs(mCurMoveLength);
                        status = STATUS_AUTO_MOVE_RIGHT;
                        mNeedSwitchDrawable = true;
                    } else {
                        mNeedSwitchDrawable = false;
                        status = STATUS_AUTO_MOVE_LEFT;
                    }
                } else if (status == STATUS_MOVE_RIGHT) {
                    if (Math.abs(mCurMoveLength) <= mTriggAnimSpace) {
                        mCurMoveLength = Math.abs(mCurMoveLength) - mPathLength;
                        status = STATUS_AUTO_MOVE_LEFT;
                        mNeedSwitchDrawable = true;
                    } else {
                        mNeedSwitchDrawable = false;
                        status = STATUS_AUTO_MOVE_RIGHT;
                    }
                } else {
                    // In idle states only the spring-back flag is cleared.
                    mNeedSwitchDrawable = false;
                }
            } else {
                if (status == STATUS_AUTO_MOVE_LEFT) {
                    // With a 400 px width, 4 px padding and 92 px icon, the path is 300 and the
                    // step 17, so a full slide takes 18 frames.
                    mCurMoveLength -= mAnimSpace;
                    if (mCurMoveLength <= -mPathLength) {
                        mCurMoveLength = 0;
                        status = STATUS_IDLE_LEFT;
                        // The listener fires only when the thumb lands on a new side, not after a
                        // spring-back.
                        if (!mNeedSwitchDrawable && null != switchStatusChangeListener) {
                            switchStatusChangeListener.onSwitchStatusChangeListener(this, false);
                        }
                        invalidate();
                    }
                } else if (status == STATUS_AUTO_MOVE_RIGHT) {
                    mCurMoveLength += mAnimSpace;
                    if (mCurMoveLength >= mPathLength) {
                        mCurMoveLength = 0;
                        status = STATUS_IDLE_RIGHT;

                        if (!mNeedSwitchDrawable && null != switchStatusChangeListener) {
                            switchStatusChangeListener.onSwitchStatusChangeListener(this, true);
                        }
                        invalidate();
                    }
                }
            }
        }


        if (switchScrollChangeListener != null) {
            // The fraction is the absolute travel divided by the path, from 0 at a side to 1 at
            // full travel.
            switchScrollChangeListener.onScrollChange(this, Math.abs(mCurMoveLength*1.0f)/mPathLength);
        }

        // 分成四种状态
        if (status == STATUS_MOVE_LEFT || mCurMoveLength < 0) {
            thumbRect.set(mRectRight);
            thumbRect.offset((int)mCurMoveLength, 0);
        } else if (status == STATUS_MOVE_RIGHT || mCurMoveLength > 0) {
            // 用原来的区块
            thumbRect.set(mRectLeft);
            thumbRect.offset((int)mCurMoveLength, 0);
        } else if (status == STATUS_MOVE_LEFT) {
            thumbRect.set(mRectRight);
        } else if (status == STATUS_MOVE_RIGHT) {
            thumbRect.set(mRectLeft);
        }
    }

    private void cmpsAnimation() {
        // Keeps redrawing while no finger is down and the status is not idle, which is what
        // advances slides and resolves released drags.
        if (isTouched) {
            return;
        }
        if (status == STATUS_IDLE_LEFT || status == STATUS_IDLE_RIGHT) {
            return;
        }

        invalidate();
    }

    private void drawDrawable(Canvas canvas, Drawable d, Rect rect, int alpha) {
        // The drawable's bounds and alpha are overwritten on every call.
        d.setBounds(rect);
        d.setAlpha(alpha);
        d.draw(canvas);
    }
    private void init(Context context, AttributeSet attrs) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.CENTER);

        mRectF = new RectF();
        mRectLeft = new Rect();
        mRectRight = new Rect();
        mTempRect = new Rect();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float scale = dm.density;
        // Converts the default dp sizes and the touch slop into pixels; at density 2 the 200 by 50
        // default becomes 400 by 100.
        mTouchSlop = Math.round(mTouchSlop * scale);
        mWidth = Math.round(mWidth * scale);
        mHeight = Math.round(mHeight * scale);
        mPaddingSize = Math.round(mPaddingSize * scale);
        mImgSize = Math.round(mImgSize * scale);

        initOrRefreshRect();
    }

    private void initOrRefreshRect() {
        // 统一管理区域的大小
        mRectLeft.set(mPaddingSize, mPaddingSize, mPaddingSize + mImgSize, mPaddingSize + mImgSize);
        mRectRight.set(mWidth - mPaddingSize - mImgSize, mPaddingSize, mWidth - mPaddingSize, mPaddingSize + mImgSize);
        mRectF.set(0, 0, mWidth, mHeight);
        // Travel is the gap between the two icon rectangles' left edges.
        mPathLength = mWidth - mPaddingSize * 2 - mImgSize;
        // For a 400 px width, the step is 17 and the spring-back limit 133.
        mAnimSpace = Math.round(mWidth/24f);
        mTriggAnimSpace = mWidth/3;
    }

    private void initOrRefreshTxt() {
        if (TextUtils.isEmpty(mCenterLeftDesc) || TextUtils.isEmpty(mCenterRightDesc)) {
            return;
        }

        // 文字
        mTxtHeight = Math.round(mHeight/3f);
        // A provisional size of a third of the height is set only to read font metrics; onDraw
        // sets its own text size before drawing.
        mPaint.setTextSize(mTxtHeight);
        Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
        // This baseline centers the font's line box vertically. With height 150, top -40 and
        // bottom 10, it gives (150 - 10 - 40) / 2 + 40 = 90, so the line spans 50 to 100.
        mTxtHeight = (mHeight - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        mTxtWidth = mWidth;
    }

    /**
     * Receives the travel fraction on every calculateThumb pass, that is on each frame drawn with
     * both icons set.
     */
    public interface SwitchScrollChange {
        void onScrollChange(AnimSwitchView view, float fraction);
    }

    /**
     * Called with true after a slide ends on the right, and with false after one ends on the left.
     */
    public interface SwitchStatusChange {
        void onSwitchStatusChangeListener(AnimSwitchView view, boolean isOn);
    }
}
