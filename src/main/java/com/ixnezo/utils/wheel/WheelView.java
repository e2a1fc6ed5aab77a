/*
 * Draws the adapter's strings around the centre of the view, shifted by a pixel offset that drags,
 * flings and scroll() all feed through doScroll. doScroll turns each whole row of offset into a
 * step of currentItem, so the offset stays within about one row of rest, and changeItem reports
 * each step. Flings and scroll() run the Scroller frame by frame in scrollRunner. justify settles
 * the offset and ends the scroll once a touch or an animation stops.
 */
package com.ixnezo.utils.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel picker: the adapter's items in a column, the current one in the middle (with
 * the label after it), scrolled by dragging, flinging or scroll(). It tells its listeners, and a
 * registered Handler (what, arg1 = current item), when the current item changes.
 */
public class WheelView extends View {
	private static final int DEF_VISIBLE_ITEMS = 5;
	private static final int SCROLL_DURATION = 400;

	private WheelAdapter adapter;
	private int currentItem;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private int itemHeight;
	private int textSize;
	private String label;
	private String measureChar = "0";
	private boolean cyclic;
	private boolean needAdjust = true;
	private int timerWheel = -1;
	/** Pixels the items are moved from their rest position (positive: towards the next item). */
	private int scrollingOffset;
	private boolean scrolling;
	private int lastScrollY;

	private int wheelBgColor = Color.TRANSPARENT;
	private int centerRectBgColor = Color.TRANSPARENT;
	private int labelColor = Color.BLACK;
	private final Paint bgPaint = new Paint();
	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final GestureDetector gestureDetector;
	private Scroller scroller;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private Handler listenerHandler;
	private int listenerWhat;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The default text is 18sp converted to pixels, and each row is twice that high.
		textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
		itemHeight = textSize * 2;
		itemPaint.setColor(Color.GRAY);
		valuePaint.setColor(Color.BLACK);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch during a fling stops it on the spot, so the finger catches the wheel.
				if (scrolling) {
					scroller.forceFinished(true);
					removeCallbacks(scrollRunner);
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				startScrolling();
				doScroll((int) dy);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				lastScrollY = 0;
				// The scroller starts from 0, so lastScrollY is reset to 0. Negating the velocity
				// makes an upward fling, which has a negative vy, scroll towards later items, and
				// the bounds leave the fling unlimited.
				scroller.fling(0, 0, 0, (int) -vy, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
				startScrolling();
				postOnAnimation(scrollRunner);
				return true;
			}
		});
	}

	private final Runnable scrollRunner = new Runnable() {
		@Override
		public void run() {
			// Each frame passes doScroll only the change since the last frame, because doScroll
			// keeps its own offset. When the scroller ends, justify settles the wheel.
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
			if (more && !scroller.isFinished()) {
				postOnAnimation(this);
			} else {
				justify();
			}
		}
	};

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = getItemsCount();
		// Keeps the current item inside the new list: with 5 items a current item of 7 becomes 4,
		// and an empty list gives 0. Listeners are not told.
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		scrollingOffset = 0;
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setTextSize(int size) {
		textSize = size;
		invalidate();
	}

	public void setItemHeight(int height) {
		itemHeight = height;
		requestLayout();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	/** The character whose width measures one place of an item. */
	public void setMeasureChar(String c) {
		measureChar = c;
		requestLayout();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setWheelBgColor(int color) {
		wheelBgColor = color;
		invalidate();
	}

	/** Background of the band holding the current item. */
	public void setCenterRectBgColor(int color) {
		centerRectBgColor = color;
		invalidate();
	}

	public void setItemsColor(int color) {
		itemPaint.setColor(color);
		invalidate();
	}

	public void setValueColor(int color) {
		valuePaint.setColor(color);
		invalidate();
	}

	public void setLabelColr(int color) {
		labelColor = color;
		invalidate();
	}

	public void setInterpolator(Interpolator interpolator) {
		scroller.forceFinished(true);
		scroller = new Scroller(getContext(), interpolator);
	}

	/** -1 for a plain wheel, 0 for an hour wheel, 1 for a minute wheel. */
	public void SetTimerWheel(int type) {
		timerWheel = type;
	}

	/** Whether the wheel settles on a whole item when scrolling ends. */
	public void isNeedAdjust(boolean adjust) {
		needAdjust = adjust;
	}

	/**
	 * Each change is sent to the handler as a message with this what, the new item in arg1 and the
	 * old one in arg2.
	 */
	public void regsterListener(Handler handler, int what) {
		listenerHandler = handler;
		listenerWhat = what;
	}

	public void unRegsterListener() {
		listenerHandler = null;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItems() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// Out-of-range indexes are ignored unless the wheel is cyclic; then they wrap, so -1 with
		// 10 items becomes 9.
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			index = ((index % count) + count) % count;
		}
		if (index == currentItem) {
			return;
		}
		if (animated) {
			int distance = index - currentItem;
			// On a cyclic wheel the shorter way round is taken: going from 1 to 9 with 10 items, 8
			// forward becomes 2 back.
			if (cyclic && Math.abs(distance) > count / 2) {
				distance += distance > 0 ? -count : count;
			}
			scroll(distance, SCROLL_DURATION);
		} else {
			scrollingOffset = 0;
			changeItem(index);
			invalidate();
		}
	}

	/** Scrolls by the number of items within the time (ms). */
	public void scroll(int items, int time) {
		scroller.forceFinished(true);
		// Starting from the current offset, with lastScrollY set to match, continues a
		// part-scrolled wheel without a jump; the end point is the given number of whole rows from
		// rest.
		lastScrollY = scrollingOffset;
		scroller.startScroll(0, scrollingOffset, 0, items * itemHeight - scrollingOffset, time);
		startScrolling();
		postOnAnimation(scrollRunner);
	}

	private void changeItem(int index) {
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener l : changingListeners) {
			l.onChanged(this, old, index);
		}
		if (listenerHandler != null) {
			Message msg = listenerHandler.obtainMessage(listenerWhat, index, old);
			listenerHandler.sendMessage(msg);
		}
	}

	private void startScrolling() {
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (scrolling) {
			scrolling = false;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingFinished(this);
			}
		}
	}

	/** Moves the items by delta pixels, stepping the current item each whole item height. */
	private void doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0 || itemHeight <= 0) {
			return;
		}
		// Integer division truncates towards zero, so an offset of less than one row either way
		// keeps the current item. With 60 px rows, a delta of 130 from rest gives 2 steps and a
		// leftover offset of 10.
		scrollingOffset += delta;
		int steps = scrollingOffset / itemHeight;
		int pos = currentItem + steps;
		if (cyclic) {
			pos = ((pos % count) + count) % count;
		} else if (pos < 0) {
			// At either end the wheel can be pulled no more than half a row past the item: from
			// item 0, a delta of -100 with 60 px rows leaves the offset at -30.
			steps = -currentItem;
			pos = 0;
			scrollingOffset = Math.max(scrollingOffset, steps * itemHeight - itemHeight / 2);
		} else if (pos >= count) {
			steps = count - 1 - currentItem;
			pos = count - 1;
			scrollingOffset = Math.min(scrollingOffset, steps * itemHeight + itemHeight / 2);
		}
		scrollingOffset -= steps * itemHeight;
		if (pos != currentItem) {
			changeItem(pos);
		}
		invalidate();
	}

	/** Settles on the nearest item. */
	private void justify() {
		// The settle happens at once, without animation. More than half a row moves on to the next
		// row in that direction and less moves back, so with 60 px rows an offset of 40 moves one
		// item on and an offset of 20 returns to rest.
		if (needAdjust && Math.abs(scrollingOffset) > 0) {
			int target = Math.abs(scrollingOffset) > itemHeight / 2
					? (scrollingOffset > 0 ? itemHeight : -itemHeight) : 0;
			doScroll(target - scrollingOffset);
		}
		// The offset is cleared even when adjustment is off, so the items always come to rest on a
		// row.
		scrollingOffset = 0;
		invalidate();
		finishScrolling();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled wheel, or one without an adapter, swallows touches without moving.
		if (!isEnabled() || adapter == null) {
			return true;
		}
		boolean handled = gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		// When the finger lifts with no fling running, the wheel settles now; after a fling,
		// scrollRunner settles it when the fling ends.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			justify();
		}
		return handled || super.onTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width holds one more place than the longest item, measured in measureChar, plus the
		// label: a longest item of 2 gives three character widths. With no adapter, two places are
		// assumed.
		int places = adapter == null ? 2 : Math.max(adapter.getMaximumLength(), 1);
		valuePaint.setTextSize(textSize);
		int width = (int) (valuePaint.measureText(measureChar) * (places + 1)
				+ (label == null ? 0 : valuePaint.measureText(label))) + getPaddingLeft() + getPaddingRight();
		int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cy = getHeight() / 2f;
		bgPaint.setColor(wheelBgColor);
		canvas.drawRect(0, 0, getWidth(), getHeight(), bgPaint);
		bgPaint.setColor(centerRectBgColor);
		canvas.drawRect(0, cy - itemHeight / 2f, getWidth(), cy + itemHeight / 2f, bgPaint);
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		itemPaint.setTextSize(textSize);
		valuePaint.setTextSize(textSize);
		float cx = getWidth() / 2f;
		Paint.FontMetrics fm = valuePaint.getFontMetrics();
		float baseline = -(fm.ascent + fm.descent) / 2;
		// One row more than half the visible count is drawn on each side so that rows sliding in
		// at the edges show; 5 visible items draw 7 rows.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			// Rows move against the offset, so a positive offset shifts them up towards the next
			// item.
			float y = cy + i * itemHeight - scrollingOffset + baseline;
			canvas.drawText(text, cx, y, i == 0 ? valuePaint : itemPaint);
		}
		if (label != null) {
			String current = adapter.getItem(currentItem);
			// The label starts where the centred current text ends.
			float x = cx + (current == null ? 0 : valuePaint.measureText(current) / 2);
			int valueColor = valuePaint.getColor();
			valuePaint.setColor(labelColor);
			valuePaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(label, x, cy + baseline, valuePaint);
			// The value paint's alignment and colour are restored for the next draw.
			valuePaint.setTextAlign(Paint.Align.CENTER);
			valuePaint.setColor(valueColor);
		}
	}
}
