/*
 * A ListView that lets a row slide left to reveal a hidden area on its right. Each row's reveal
 * width is looked up in a table filled by setSlideWidth. onInterceptTouchEvent records the
 * touch-down point, picks the row under it and its width, and moves the previous row into
 * mPreItemView. onTouchEvent fixes the gesture direction once, scrolls the row's content with the
 * finger, and on release either opens or closes the row. Opening and closing are stepped by a
 * fresh MoveHandler each time. mIsShown, mIsHorizontal and the two row references are shared by
 * the touch path and the public show and hide methods.
 */
package com.ixnezo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.Arrays;

/**
 * 支持item滑动，主要用户类似android qq中的滑动显示/删除的功能,滑动区域宽度默认设为200
 */
public class SwipeList extends ListView {
    /**
     * By default each step waits 10 ms and is sized so the move spans about 50 ms. Example: 0 to
     * 200 px gives a step of 200 × 10 / 50 = 40, so five steps.
     */
    private final int mDuration = 50; // 滑动动画总时长
    private final int mDurationStep = 10; // 滑动动画每步的间隔

    /**
     * 手指压下的坐标位置
     */
    private float mFirstX;
    /**
     * 手指压下的坐标位置
     */
    private float mFirstY;

    /**
     * 是否显示删除项
     */
    private boolean mIsShown;
    /**
     * 是否允许滑动
     */
    private boolean mScrollEnable = true;
    /**
     * 改变后的停止索引
     */
    private int mScrollDisablePos = 0xffff;

    /**
     *  每个项的滑动宽度
     */
    private int[] mSlideWidth = new int[200];

    /**
     * Null until the current gesture's direction is decided. It is reset on each touch-down.
     */
    private Boolean mIsHorizontal;
    /**
     * Row that was current before the latest touch-down. Comparing it with mCurrentItemView tells
     * whether the user touched another row.
     */
    private View mPreItemView;
    private View mCurrentItemView;

    // 自动滚动的标志和步长
    private boolean autoScrollEnable;
    /**
     * Total milliseconds of a stepped animation when autoScrollEnable is set. It is divided by
     * autoScrollSteps.
     */
    private int autoScrollDuration;
    private int autoScrollSteps = 1;

    /**
     * Gets each drag offset while a row follows the finger. It may be null.
     */
    private SwipeListner swipeListner;

    // 滑动的宽度
    private int mRightViewWidth = 200;

    public SwipeList(Context context) {
        this(context, null);
    }

    public SwipeList(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Rows at or after this adapter position cannot slide. The 0xffff default leaves all rows
     * free.
     */
    public void setUnScrollPos(int pos){
        mScrollDisablePos = pos;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsHorizontal = null;
                mFirstX = x;
                mFirstY = y;
                // Adapter position of the row under the finger, or INVALID_POSITION over empty
                // space. In that case the earlier row and width are kept.
                int motionPosition = pointToPosition((int) mFirstX, (int) mFirstY);
                if (motionPosition != AdapterView.INVALID_POSITION) {
                    // The width is looked up by adapter position; positions past the table give 0.
                    // An unset entry gives 0, and that row cannot open, since dx < 0 && dx >
                    // 0 never holds.
                    mRightViewWidth = motionPosition < mSlideWidth.length ? mSlideWidth[motionPosition] : 0;
                    // Recomputed on every touch-down, so the last touched row decides whether
                    // showRight may open.
                    if (motionPosition >= mScrollDisablePos) {
                        mScrollEnable = false;
                    } else {
                        mScrollEnable = true;
                    }
                    // Turns the adapter position into a child index, since only visible rows exist
                    // as children.
                    View currentItemView = getChildAt(motionPosition - getFirstVisiblePosition());

                    // Keeps the previously current row so the code can later tell a new row apart
                    // from the one that may be open.
                    mPreItemView = mCurrentItemView;
                    mCurrentItemView = currentItemView;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - mFirstX;
                float dy = y - mFirstY;
                // Takes the gesture away from the row's children only after a move of at least 5
                // px on both axes. Smaller moves are left to ListView's own interception.
                if (Math.abs(dx) >= 5 && Math.abs(dy) >= 5) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                //如果已显示右侧部分，且点击了其他项或当前项左侧，则隐藏
                if (mIsShown) {
                    // While a row is open, a release on another row, or left of the revealed area,
                    // closes it and consumes the event so the tap does not reach a row.
                    if (mPreItemView != mCurrentItemView
                            || isHitCurItemLeft(x)) {
                        hiddenRight(mPreItemView);
                        return true;
                    }
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean isHitCurItemLeft(float x) {
        // Example: list width 1080 and reveal width 200 means any x below 880 counts as left.
        if (x < getWidth() - mRightViewWidth) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断滑动方向
     */
    private boolean judgeScrollDirection(float dx, float dy) {
        boolean result = false;
        // A direction needs more than 30 px of travel and more than twice the other axis. Example:
        // dx 40 with dy 15 is horizontal; dx 40 with dy 25 stays undecided, and the method returns
        // false.
        if (Math.abs(dx) > 30 && Math.abs(dx) > (2 * Math.abs(dy))) {
            // 水平滑动
            mIsHorizontal = true;
            result = true;
        } else if (Math.abs(dy) > 30 && Math.abs(dy) > (2 * Math.abs(dx))) {
            // 垂直滑动
            mIsHorizontal = false;
            result = true;
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - mFirstX;
                float dy = y - mFirstY;
                // Once a direction is stored, it is not rechecked for the rest of the gesture.
                // Rows blocked by setUnScrollPos fall through to ListView.
                if (mScrollEnable && (mIsHorizontal != null || judgeScrollDirection(dx, dy))) {
                    if (mIsHorizontal) {
                        if (mIsShown) {
                            // 如果已经显示了其他item的右侧部分，先隐藏
                            if(mPreItemView != mCurrentItemView && mPreItemView != null){
                                hiddenRight(mPreItemView);
                            }
                        }
                        // Dragging the row that is already open continues from its open position.
                        // Example: width 200 and a 50 px drag right gives dx −150, so the row
                        // scrolls to 150.
                        if (mIsShown && mPreItemView == mCurrentItemView) {
                            dx = dx - mRightViewWidth;
                        }
                        // 显示右侧部分,滚动条向左移动
                        if (dx < 0 && dx > -mRightViewWidth && mCurrentItemView != null) {
                            mCurrentItemView.scrollTo((int)(-dx), 0);
                            if(swipeListner != null){
                                swipeListner.onSwipeListner(mCurrentItemView, (int)(-dx), 0);
                            }
                        }
                    } else {
                        if (mIsShown && mPreItemView != null) {
                            hiddenRight(mPreItemView);
                        }
                        return super.onTouchEvent(ev);
                    }
                } else {
                    return super.onTouchEvent(ev);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                clearPressedState();
                // The open row is closed first. The current row can still be reopened just below,
                // each by its own MoveHandler.
                if (mIsShown && mPreItemView != null) {
                    hiddenRight(mPreItemView);
                }

                if (mIsHorizontal != null && mIsHorizontal) {
                    // The row opens if the finger ended more than half the width left of the
                    // touch-down point. Example: width 200, so a 120 px drag opens it and an 80 px
                    // drag closes it.
                    if (mFirstX - x > mRightViewWidth / 2) {
                        showRight(mCurrentItemView);
                    } else {
                        if(mCurrentItemView != null) hiddenRight(mCurrentItemView);
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void clearPressedState() {
        if (mCurrentItemView != null) {
            mCurrentItemView.setPressed(false);
        }
        setPressed(false);
        refreshDrawableState();
    }

    // 自动显示右侧部分
    public void showRight() {
        // Opens the row touched last, using the width looked up at that touch.
        if(mCurrentItemView == null) return;
        showRight(mCurrentItemView);
    }

    // 自动显示右侧部分：自动切换
    public void showRight(int parent, int child, int type){
        // The open row snaps shut with no animation before the other row opens.
        if(mIsShown) hiddenRightImm(mCurrentItemView);

        // Finds the row by the parent × 100 + child id rule. If no view has that id, nothing
        // opens.
        int id = getChildViewId(parent, child);
        mCurrentItemView= this.findViewById(id);
        if (mCurrentItemView == null) {
            return;
        }

        // Uses the width stored for type when it is set. Otherwise the last width is kept.
        if (type < mSlideWidth.length && mSlideWidth[type] != 0) {
            mRightViewWidth = mSlideWidth[type];
        }
        showRight(mCurrentItemView);
        // Setting the flag after the message is posted still applies to that animation.
        // MoveHandler reads it only when the message is handled later, so the configured duration
        // and steps are used.
        autoScrollEnable = true;
    }

    // 自动隐藏右侧部分
    public void hideRight() {
        if (!mIsShown) {
            return;
        }
        if(mCurrentItemView == null)return;
        // mIsShown becomes false at once, before the closing animation ends.
        Message msg = new MoveHandler().obtainMessage();
        msg.obj = mCurrentItemView;
        msg.arg1 = mCurrentItemView.getScrollX();
        msg.arg2 = 0;
        msg.sendToTarget();
        mIsShown = false;
    }

    // 动画滚动的设定
    public void setAutoScrollEnable(boolean enable, int duration, int steps
                                    ) {
        // showRight(View) and hiddenRight clear the flag at once, so these settings apply only
        // while it is set. Example: 300 ms over 6 steps from 0 to 200 gives 50 ms steps of 33 px;
        // the seventh step reaches 231 and is clamped to 200.
        autoScrollEnable = enable;
        autoScrollSteps = steps;
        autoScrollDuration = duration;
    }

    // 使用动画的方式显示
    private void showRight(View currentItemView) {
        autoScrollEnable = false;
        // A row in the blocked range never opens.
        if (currentItemView == null || !mScrollEnable) return;
        Message msg = new MoveHandler().obtainMessage();
        msg.obj = currentItemView;
        msg.arg1 = currentItemView.getScrollX();
        msg.arg2 = mRightViewWidth;
        msg.sendToTarget();
        mIsShown = true;
    }

    /**
     * Resets the scroll at once, with no animation.
     */
    private void hiddenRightImm(View view) {
        if(view != null){
            view.scrollTo(0,0);
            mIsShown = false;
        }
    }

    private void hiddenRight(View currentItemView) {
        autoScrollEnable = false;
        if (currentItemView == null) return;
        Message msg = new MoveHandler().obtainMessage();
        msg.obj = currentItemView;
        msg.arg1 = currentItemView.getScrollX();
        msg.arg2 = 0;
        msg.sendToTarget();
        mIsShown = false;
    }

    @SuppressLint("HandlerLeak")
    class MoveHandler extends Handler {
        int stepX = 0;
        int fromX;
        int toX;
        int duration;

        private boolean mIsInAnimation = false;

        View view;

        private void animatioOver() {
            //标记消息结束
            mIsInAnimation = false;
            //步长置为0，以后重新计算
            stepX = 0;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A stepX of 0 marks the first message of an animation.
            if (stepX == 0) {
                duration = mDurationStep;
                if (mIsInAnimation) {
                    return;
                }
                //标记消息正在执行
                mIsInAnimation = true;
                view = (View) msg.obj;
                fromX = msg.arg1;
                toX = msg.arg2;

                // 判断有没有动画，以及有没有step
                if(autoScrollEnable && autoScrollSteps > 0){
                    // Integer division, so any remainder is made up by the clamp on the final
                    // step.
                    duration = autoScrollDuration / autoScrollSteps;
                    stepX = (toX - fromX) / autoScrollSteps;
                }else{
                    stepX = (int) (((toX - fromX) * duration * 1.0) / mDuration);
                }
                // Makes sure each step moves by at least 1 px in the right direction.
                if (stepX == 0 && toX < fromX) {
                    stepX = -1;
                } else if (stepX == 0 && toX > fromX) {
                    stepX = 1;
                }
                // A move shorter than 10 px jumps straight to the target.
                if (Math.abs(toX - fromX) < mDurationStep) {
                    view.scrollTo(toX, 0);
                    animatioOver();
                    return;
                }
            }
            fromX += stepX;
            // A step that passes the target is the last one and lands exactly on it.
            boolean isLastStep = (stepX > 0 && fromX > toX) || (stepX < 0 && fromX < toX);

            //当执行最后一次的时候，要保证移动到最终位置
            if (isLastStep) {
                fromX = toX;
            }

            view.scrollTo(fromX, 0);
            SwipeList.this.invalidate();

            if (!isLastStep) {
                // Each further step is posted back to this same handler after the step delay.
                this.sendEmptyMessageDelayed(0, duration);
            } else {
                animatioOver();
            }
        }
    }

    // 滑动option的宽度
    public void setSlideWidth(int type, int width){
        // The table grows to hold type, so a list of any length keeps each row's width.
        if (type >= mSlideWidth.length) mSlideWidth = Arrays.copyOf(mSlideWidth, type + 1);
        // A negative type throws ArrayIndexOutOfBoundsException.
        this.mSlideWidth[type] = width;
    }

    public int getRightViewWidth(){
        return mRightViewWidth;
    }

    public boolean isSwiped(){
        return mIsShown;
    }


    // 取消滑动:重置所有的状态
    public void cancelSwipe(){
        // Both rows are closed with animation. The second call is skipped when both references
        // point to the same row.
        mIsShown = false;
        // Both the previous row and the current row are animated closed.
        hiddenRight(mPreItemView);
        if (mCurrentItemView != mPreItemView) hiddenRight(mCurrentItemView);
    }

    public interface SwipeListner{
        public void onSwipeListner(View current, int x, int y);
    }

    public void setOnSwipeListner(SwipeListner listner){
        this.swipeListner = listner;
    }

    // 这个方法的使用有前提：GridView的id必须都是按照id*100 + index的方式
    public int getChildViewId(int parent, int child){
        // Example: parent 3 and child 7 give id 307.
        return parent * 100 + child;
    }
}
