/*
 * Extends ViewPager with percentage side padding, so that neighbouring pages show beside the
 * current one. Left and right padding are read as strings such as "20%" and turned into fractions
 * of the measured width during onMeasure. A tap, meaning a touch that moves less than about 5dp,
 * on a visible child jumps to that child's page. The pager reports a page change through its own
 * OnPageChangeListener, either right away for a tap or once a user drag has settled on a different
 * page. Each page must implement ITransformNormalAddr, because the page transformer casts every
 * page to it. Once the layout gives a nonzero offset for the centred page, that offset is passed
 * to the pages.
 */
package com.ixnezo.viewpager;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixnezo.utils.Log;
import com.ixnezo.viewpager.impl.ITransformNormalAddr;
import com.galmevo.airplug.R;

public class OverViewPagerLib extends ViewPager {
	private static final int UNKOWN_POSITION = -1;
	private static final int SF_CLICK_SCOP = 5;

	private float mLeftPadding;
	private float mRightPadding;

	private boolean isTouchDown;
	private int mClickScop;
	private int mDownX;
	private int mDownY;
	
	/**
	 * Page that was current when a user drag or settle began, or UNKOWN_POSITION when no drag is
	 * being tracked.
	 */
	private int mLashPosition = UNKOWN_POSITION;
	private View mIndicatorView;
	/**
	 * Offset of the centred page's left edge as a fraction of the client width; 0 means it has not
	 * been computed yet.
	 */
	private float mNormalPosition;
	private OnPageChangeListener mPageChangeListenter;
	
	public OverViewPagerLib(Context context) {
		this(context, null);
	}

	public OverViewPagerLib(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray type= context.obtainStyledAttributes(attrs, R.styleable.OverViewPagerLib);
			String left = type.getString(R.styleable.OverViewPagerLib_leftPaddingPercentWidthLib);
			String right = type.getString(R.styleable.OverViewPagerLib_rightPaddingPercentWidthLib);
			if (left != null) {        
			    mLeftPadding = formatPercentPadding(left) / 100.0f;			
			}
			if(right != null) {
				mRightPadding = formatPercentPadding(right) / 100.0f;
			}
			type.recycle();
		}

		float density = getResources().getDisplayMetrics().density;
		// Converts 5dp to pixels and rounds, so on a screen with density 3 this gives (int)(15 +
		// 0.5) = 15.
		mClickScop = (int)(SF_CLICK_SCOP * density + 0.5f);
		setPageTransformer(true, new Transformer());
		addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
			}

			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				// isTouchDown limits tracking to scrolls started by a finger. The starting page is
				// recorded only once per gesture, then compared when the pager goes idle.
				if ((state == ViewPager.SCROLL_STATE_DRAGGING 
						|| state == ViewPager.SCROLL_STATE_SETTLING) && isTouchDown && mLashPosition == UNKOWN_POSITION) {
					mLashPosition = getCurrentItem();
				}
				else if (state == ViewPager.SCROLL_STATE_IDLE && mLashPosition != UNKOWN_POSITION) {
					int curPosition = getCurrentItem();
					if (mPageChangeListenter != null && curPosition != mLashPosition) {
						mPageChangeListenter.pageChanged(getCurrentItem());
					}
					
					mLashPosition = UNKOWN_POSITION;
				}
			}
		});
	}
	
	/**
	 * Accepts only a trailing-percent string: "20%" returns 20, which the caller divides by 100 to
	 * get 0.2. A missing "%" or a number that cannot be parsed is logged and gives 0.
	 */
	private float formatPercentPadding(String str) {
		if (str.endsWith("%")) {
			String tmp = str.replaceFirst("%", "");
			try {
				return Float.valueOf(tmp);
			}
			catch(NumberFormatException nfe) {
				Log.Comm.e("error format: " + str);
			}
		}
		else {
			Log.Comm.e("error format: " + str);
		}
		return 0f;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!isEnabled()) {
			return super.dispatchTouchEvent(ev);
		}

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = (int) ev.getX();
			mDownY = (int) ev.getY();
		}

		if (ev.getAction() == MotionEvent.ACTION_UP) {
			int upX = (int) ev.getX();
			int upY = (int) ev.getY();

			// Counts as a tap only if the finger moved less than mClickScop pixels on both axes
			// between down and up. A tapped child's position tag takes priority over its index
			// among the children.
			if (Math.abs(upX - mDownX) < mClickScop && Math.abs(upY - mDownY) < mClickScop) {
				View view = viewOfClickOnScreen(ev);
				if (view != null) {
					Object obj = view.getTag(R.id.over_view_child_position_id);
					if (obj != null) {
						userSetCurrentItem((Integer) obj);
					} else {
						userSetCurrentItem(indexOfChild(view));
					}
				}			
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled()) {
			return false;
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isTouchDown = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isTouchDown = false;
			break;
		}

		return super.onTouchEvent(ev);
	}

	/**
	 * The x check uses raw screen coordinates and each child's scaled on-screen width, while the y
	 * check uses coordinates local to the pager against its height. Edges are excluded, and the
	 * first matching child wins.
	 */
	private View viewOfClickOnScreen(MotionEvent ev) {
		int childCount = getChildCount();
		int[] location = new int[2];
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			child.getLocationOnScreen(location);
			int left = location[0];
			int right = (int) (location[0] + child.getWidth() * child.getScaleX());
			int top = 0;
			int bottom = getBottom() - getTop();

			float x = ev.getRawX();
			float y = ev.getY();

			if (x > left && x < right && y > top && y < bottom) {
				return child;
			}
		}

		return null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int maxWidth = getMeasuredWidth();
		if (maxWidth != 0) {
			// The padding is a fraction of the measured width: a width of 1000 with a left
			// fraction of 0.1 gives 100px.
			int paddingLeft = Math.round(mLeftPadding * maxWidth);
			int paddingRight = Math.round(mRightPadding * maxWidth);
			setPadding(paddingLeft , 0,  paddingRight , 0);
			if (mNormalPosition == 0.0f) {
				reLayoutChildren();
			}
		}
	}

	@Override
	public void setCurrentItem(int currPos, boolean smoothScroll) {
		// Before the first layout there is nothing to animate, so the jump is made without smooth
		// scrolling.
		if (getWidth() == 0) {
			smoothScroll = false;
		}
		super.setCurrentItem(currPos, smoothScroll);
	}

	private void userSetCurrentItem(int currPos) {
		// The listener is told before the scroll starts, and only when the target differs from the
		// current page.
		if (currPos != getCurrentItem()) {
			if (mPageChangeListenter != null) {
				mPageChangeListenter.pageChanged(currPos);
			}
			setCurrentItem(currPos, true);
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Keeps requesting layout while the centred page's offset is still 0, so it is worked out
		// once the children and sizes exist.
		if (mNormalPosition == 0.0f) {
			reLayoutChildren();
			if (mNormalPosition == 0.0f) {
				requestLayout();
			}
		}
	}
	
	private void reLayoutChildren() {
		int childCount = getChildCount();
		float normalPosition = 0.0f;
		// getViewLeft returns an int while getClientWidth returns a float, so the division is done
		// in floats. With a width of 1000 and 100px of padding on each side, the client width is
		// 800 and the offset is 100/800 = 0.125.
		if (childCount > 0 && getClientWidth() > 0) {
			int left = getViewLeft(getCurrentItem());
			normalPosition = left / getClientWidth();
			mNormalPosition = normalPosition;
		}
		
		if (normalPosition != 0.0f) {
			for (int i = 0; i < childCount; i++) {
				View child = getChildAt(i);
				if (child instanceof ITransformNormalAddr) {
					ITransformNormalAddr transformChild = (ITransformNormalAddr)child;
					transformChild.setNormalPosition(normalPosition);
					// Each child's position is measured relative to the current page. With the
					// numbers above, the next child sits at (100 + 800) / 800 = 1.125.
					int left = getViewLeft(i);
					float position = left / getClientWidth();
					transformChild.onPageTransform(position);
				}
			}
		}
	}

	private int getViewLeft(int currPos) {
		int viewWidth = (int) getClientWidth();
		if (viewWidth == 0) {
			return 0;
		}
        // Half of the total side padding plus whole client widths per page away from the current
        // one. With left and right paddings of 150 and 150 on a width of 1000, the current page
        // gets 150.
        int pageDis = (getMeasuredWidth() - viewWidth)/2 + (currPos - getCurrentItem()) * viewWidth;
        return pageDis;
    }
	
	private float getClientWidth() {
		return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
	}

	public void setIndicatorView(View indicatorView) {
		mIndicatorView = indicatorView;
	}
	
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mPageChangeListenter = listener;
	}

	private class Transformer implements ViewPager.PageTransformer {
		
		@Override
		public void transformPage(View page, float position) {
			// Throws ClassCastException for any page that does not implement ITransformNormalAddr.
			ITransformNormalAddr transform = (ITransformNormalAddr) page;
			transform.onPageTransform(position);
		}			
	}
	
	/**
	 * Separate from ViewPager.OnPageChangeListener. It receives only the index of the new page.
	 */
	public interface OnPageChangeListener {
		public void pageChanged(int currPos);
	}
}
