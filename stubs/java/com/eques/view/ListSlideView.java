// Stand-in for the door-bell camera SDK's ListSlideView (com.eques): a ListView whose rows slide left to show their delete button.
package com.eques.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galmevo.rf.hutlon.ui.SlewedDeleteEventListener;

public class ListSlideView extends ListView {
	private final int touchSlop;
	private SlewedDeleteEventListener listener;
	private View slidRow;
	private View touchRow;
	private float downX;
	private float downY;
	private boolean sliding;

	public ListSlideView(Context context) {
		this(context, null);
	}

	public ListSlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void onSlewedDeleteOnLintener(SlewedDeleteEventListener listener) {
		this.listener = listener;
	}

	/** Slides the open row back. */
	public void slideBack() {
		if (slidRow != null) {
			slidRow.scrollTo(0, 0);
			slidRow = null;
			if (listener != null) {
				listener.onSlewedDeletePtr();
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			sliding = false;
			int pos = pointToPosition((int) downX, (int) downY);
			touchRow = pos == INVALID_POSITION ? null : getChildAt(pos - getFirstVisiblePosition());
			if (slidRow != null && slidRow != touchRow) {
				slideBack();
				return true;
			}
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && touchRow != null) {
			float dx = ev.getX() - downX;
			if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				sliding = true;
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (sliding && touchRow != null) {
			if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
				sliding = false;
				if (ev.getX() < downX) {
					touchRow.scrollTo(deleteWidth(touchRow), 0);
					slidRow = touchRow;
					if (listener != null) {
						listener.onSlewedDeleteStopPtr();
					}
				} else {
					touchRow.scrollTo(0, 0);
					slidRow = null;
					if (listener != null) {
						listener.onSlewedDeletePtr();
					}
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** The row's last child is its delete button, laid out past the row's right edge. */
	private static int deleteWidth(View row) {
		if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1) {
			ViewGroup group = (ViewGroup) row;
			return group.getChildAt(group.getChildCount() - 1).getWidth();
		}
		return 0;
	}
}
