/*
 * Lays each shown child out one layout height below the last and moves between them with the
 * view's own scroll position. Drags move the scroll directly. On release, the velocity or the
 * nearest page picks a target, and snapToScreen animates to it through the Scroller, which
 * computeScroll advances each frame. curScreen holds the last page snapped to, and onLayout
 * restores it.
 */
package com.ixnezo.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/** Pages stacked vertically, one child per page filling the layout, flipped by swiping up or down. */
public class VerticalScrollLayout extends ViewGroup {
	private static final int SNAP_VELOCITY = 600;
	private final Scroller scroller;
	private final int touchSlop;
	private VelocityTracker velocityTracker;
	private float lastY;
	private float downY;
	private boolean dragging;
	private int curScreen;
	private int pageCount = 1;
	private PageListener pageListener;

	public interface PageListener {
		void page(int page);
	}

	public VerticalScrollLayout(Context context) {
		this(context, null);
	}

	public VerticalScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setPageListener(PageListener listener) {
		pageListener = listener;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int count) {
		pageCount = count;
	}

	/**
	 * The reachable pages are the smaller of pageCount and the child count, with a minimum of one;
	 * with the default pageCount of 1, drags stay on the first page.
	 */
	private int pages() {
		return Math.max(1, Math.min(pageCount, getChildCount()));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Each child gets the layout's own measure specs, so a page can fill it.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int top = 0;
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				// Gone children take no slot, so page numbers count only the shown children.
				child.layout(0, top, r - l, top + height);
				top += height;
			}
		}
		// After a relayout, such as a height change, the current page is put back in view.
		scrollTo(0, curScreen * height);
	}

	/** Scrolls to the page and tells the listener. */
	public void snapToScreen(int page) {
		page = Math.max(0, Math.min(page, pages() - 1));
		int dy = page * getHeight() - getScrollY();
		// The duration is two ms per pixel, capped at 600 ms, so a 200 px move takes 400 ms.
		scroller.startScroll(0, getScrollY(), 0, dy, Math.min(Math.abs(dy) * 2, 600));
		curScreen = page;
		invalidate();
		if (pageListener != null) {
			pageListener.page(page);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = ev.getY();
			// A touch during an animation is taken at once, so it can stop the page.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Vertical travel beyond the touch slop from the down point takes the gesture from the
			// children.
			if (Math.abs(ev.getY() - downY) > touchSlop) {
				dragging = true;
			}
			break;
		default:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			int dy = (int) (lastY - y);
			lastY = y;
			int max = (pages() - 1) * getHeight();
			// The scroll stays between the top of the first page and the top of the last.
			scrollTo(0, Math.max(0, Math.min(getScrollY() + dy, max)));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float vy = velocityTracker.getYVelocity();
			// A downward fling faster than 600 px/s goes back a page, and an upward one goes
			// forward. Otherwise the nearest page wins: with 800 px pages, a scroll of 500 gives
			// (500 + 400) / 800 = page 1.
			if (vy > SNAP_VELOCITY && curScreen > 0) {
				snapToScreen(curScreen - 1);
			} else if (vy < -SNAP_VELOCITY && curScreen < pages() - 1) {
				snapToScreen(curScreen + 1);
			} else {
				snapToScreen((getScrollY() + getHeight() / 2) / Math.max(1, getHeight()));
			}
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		default:
			break;
		}
		return true;
	}
}
