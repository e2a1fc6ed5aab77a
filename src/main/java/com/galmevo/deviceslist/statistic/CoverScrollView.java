/*
 * A ScrollView that, on every scroll change, reports whether the viewport has reached the bottom
 * of its content, then forwards the raw scroll offsets to a second listener. Each of the two
 * listeners is optional and is set separately.
 */
package com.galmevo.deviceslist.statistic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CoverScrollView extends ScrollView {

    /**
     * 滚动到底部监听
     */
    public interface OnScrollToBottomListener {

        /**
         * 滚动到底部
         */
        void onScrollToBottom();

        /**
         * 未完全滚动到底部
         */
        void onNotScrollToBottom();
    }

    private OnScrollToBottomListener mOnScrollToBottomListener;

    public CoverScrollView(Context context) {
        this(context, null);
    }

    public CoverScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoverScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The bottom test adds the visible height to the scroll offset t and compares the sum with
        // the first child's measured height, so a child must be present. With a height of 800 and
        // content of 2000, any t of 1200 or more fires onScrollToBottom; every smaller t fires
        // onNotScrollToBottom, on each change.
        super.onScrollChanged(l, t, oldl, oldt);
        //判断ScrollView滑动的距离t	+ ScrollView高度height	== ScrollView内容的高度getChildAt(0)
        if (getHeight() + t	>= getChildAt(0).getMeasuredHeight()) {
            if (mOnScrollToBottomListener != null) {
                mOnScrollToBottomListener.onScrollToBottom();
            }
        } else {
            if (mOnScrollToBottomListener != null) {
                mOnScrollToBottomListener.onNotScrollToBottom();
            }
        }
        // Forwarded after the bottom callbacks, with this view passed as the source.
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    private ScrollViewListener scrollViewListener = null;

    public interface ScrollViewListener {
        void onScrollChanged(CoverScrollView scrollView,
                                int x, int y, int oldx, int oldy);
    }

    public void setOnScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    public void setScrollToBottomListener(OnScrollToBottomListener listener) {
        this.mOnScrollToBottomListener = listener;
    }

}
