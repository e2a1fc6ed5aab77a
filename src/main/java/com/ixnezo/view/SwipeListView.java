/*
 * Turns each row of an expandable list into a row that slides left to uncover a right-hand area,
 * as wide as the width stored for its position by setSlideWidth. onInterceptTouchEvent records
 * where a gesture starts and which row is under it. onTouchEvent then settles once whether the
 * drag is horizontal, and either drags the row or hands the event to the list; on release the row
 * is opened or closed. Each open or close animation runs through a new MoveHandler that scrolls
 * the row view in steps on the calling thread's looper. mCurrentItemView, mPreItemView and
 * mIsShown are shared by the touch path and the public show and hide methods.
 */
package com.ixnezo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

public class SwipeListView extends ExpandableListView {
	private float mFirstX;
	private float mFirstY;
	private View mPreItemView;
	private View mCurrentItemView;
	/**
	 * Width of the area uncovered by sliding. The constructor sets it to 200, and each touch-down
	 * replaces it with the width stored for the touched position, which is 0 when none was stored.
	 */
	private int mRightViewWidth;
	/**
	 * Default animation: each tick moves one fifth of the distance (mDurationStep over mDuration),
	 * and a tick runs every mDurationStep milliseconds.
	 */
	private final int mDuration = 50;
	private final int mDurationStep = 10;
	private boolean mPreIsShown = true;
	/**
	 * Null until judgeScrollDirection settles the direction of the current drag; reset on each
	 * touch-down.
	 */
	private Boolean mIsHorizontal;
	private boolean mScrollEnable = true;
	private boolean mIsShown;
	/**
	 * Slide width per flat list position, filled by setSlideWidth; positions never set read as 0.
	 */
	private List<Integer> mSlideWidth = new ArrayList<Integer>(100);
	private SwipeListner swipeListner;
	private boolean autoScrollEnable;
	private int autoScrollSteps=1;
	private int autoScrollDuration;
	/**
	 * Rows at or above this position cannot slide. With the default of 0 every touched row is
	 * blocked until setUnScrollPos raises it.
	 */
	private int mScrollDisablePos;

	public void setUnScrollPos(int pos){
		mScrollDisablePos = pos;
	}


	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwipeListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mRightViewWidth = 200;
	}
	
	

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float lastX = ev.getX();
		float lastY = ev.getY();
		int action = ev.getAction() ;
		switch (action)
		{
		case MotionEvent.ACTION_DOWN:
			mIsHorizontal = null;
			mFirstX = lastX;
			mFirstY = lastY;
			int motionPosition = pointToPosition((int) mFirstX, (int) mFirstY);
			if (motionPosition != ExpandableListView.INVALID_POSITION) {
				mRightViewWidth = getSlideWidth(motionPosition);
				if(motionPosition >= mScrollDisablePos)
					mScrollEnable = false;
				else mScrollEnable = true;
                // pointToPosition gives an adapter position while getChildAt takes an index among
                // the visible children, so the first visible position is subtracted.
                int pos = motionPosition-getFirstVisiblePosition();
                View view = getChildAt(pos);
                // The row touched before becomes the previous row, which the release handling
                // compares against to close a row left open.
                mPreItemView = mCurrentItemView;
                mCurrentItemView = view;
             }
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = lastX - mFirstX;
			float dy = lastY - mFirstY;
			// A move of at least 5 pixels on both axes is taken from the children, so onTouchEvent
			// receives the rest of the gesture.
			if (Math.abs(dx) >= 5 && Math.abs(dy) >= 5) return true;
			 break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// When a row is open, a release on another row, or left of the uncovered area of the
			// same row, closes it and consumes the event.
			if (mIsShown)
			{
				if (mPreItemView != mCurrentItemView || isHitCurItemLeft(lastX))
					{
						hiddenRight(mPreItemView);
						return true;
					}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	private boolean isHitCurItemLeft(float x) {
		// Example: width 1080 and slide width 200 give true for x below 880.
		return x  < (getWidth() - mRightViewWidth);
	}

	/**
	 * Settles the direction once one axis passes 30 pixels and is more than twice the other. dx
	 * 40, dy 15 is horizontal, while dx 40, dy 25 stays undecided and returns false.
	 */
	private boolean judgeScrollDirection(float dx,float dy)
	{
		boolean ret = true;
		if (Math.abs(dx) > 30 &&  Math.abs(dx) > 2 * Math.abs(dy))
			mIsHorizontal = true;
		else if (Math.abs(dy) > 30 &&  Math.abs(dy) > 2 * Math.abs(dx))
			mIsHorizontal = false;
		else
			ret = false;
		return ret;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float lastX = ev.getX();
		float lastY = ev.getY();
		int action = ev.getAction() ;
		switch (action)
		{
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = lastX - mFirstX;
			float dy = lastY - mFirstY;
			// Blocked rows, and drags whose direction is still undecided, fall through to normal
			// list scrolling.
			if (!mScrollEnable || ((mIsHorizontal== null) && !judgeScrollDirection(dx,dy))){
				return super.onTouchEvent(ev);
			}
			
			 if (mIsHorizontal)
			 {
				 if (mIsShown && mPreItemView != mCurrentItemView && mPreItemView!= null)
					 hiddenRight(mPreItemView);

				 // When this row is already open, the offset starts from the open position. Width
				 // 200 and a finger 50 pixels to the right give dx -150 and a scroll of 150.
				 if (mIsShown && mPreItemView == mCurrentItemView)
					 dx -= mRightViewWidth;
				 // The row follows the finger only strictly between closed and fully open; moves
				 // outside that range leave its scroll unchanged.
				 if (dx < 0 && dx > -mRightViewWidth)
					 if(mCurrentItemView != null){
 						mCurrentItemView.scrollTo((int)-dx, 0);
	                 	if(swipeListner != null) swipeListner.onSwipeListner(mCurrentItemView, (int)-dx, 0);
					 }
				 // Keeps ancestors from taking the rest of a horizontal drag.
				 requestDisallowInterceptTouchEvent(true);
			 }
			 else
			 {
				 if(mIsShown && mPreItemView!= null)
					 hiddenRight(mPreItemView);
				 return super.onTouchEvent(ev);
			 }
			 return true;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Saves the open state before this release changes it, for isPreSwiped.
			mPreIsShown = mIsShown;
			clearPressedState();
			if (mIsShown && mPreItemView != null)
				hiddenRight(mPreItemView);
			if (mIsHorizontal != null && mIsHorizontal)
				{
					// Opens when the finger ends more than half the slide width left of where it
					// started; width 200 needs over 100 pixels. Otherwise the row is closed.
					if (mFirstX - lastX > mRightViewWidth / 2 )
					{
						this.showRight(mCurrentItemView);
					}
					else if (mCurrentItemView != null)
					{
						this.hiddenRight(mCurrentItemView);
					}
					requestDisallowInterceptTouchEvent(true);
					return true;
				}
			 else
				return super.onTouchEvent(ev);
		
		}
		return super.onTouchEvent(ev);
	}
	private void clearPressedState() {  
        if(mCurrentItemView != null) {  
               mCurrentItemView.setPressed(false);  
        }  
         
        setPressed(false);  
        refreshDrawableState();      
	} 

	public void showRight()
	{
		if (mCurrentItemView != null )
			showRight(mCurrentItemView);
	}
	
	public void showRight(int groupPos, int childPos, int origPos)
	{
		// Closes any open row at once, without animation, before switching rows.
		if(mIsShown) hiddenRightImm(mCurrentItemView);
			// Rows are found by the id from getChildViewId, so the adapter's row views must carry
			// that id.
			mCurrentItemView = findViewById(getChildViewId(groupPos, childPos));
			if (mCurrentItemView != null)
			{
				// A stored width of 0 keeps the current width.
				if (getSlideWidth(origPos)!=0)
					mRightViewWidth =  getSlideWidth(origPos);
				showRight(mCurrentItemView);
				// sendToTarget has only queued the message, and the handler reads this flag when
				// that first message runs. Because the flag is set afterwards, this opening uses
				// the auto-scroll steps and duration.
				autoScrollEnable = true;
			}
	}
	
	public void hideRight()
	{
		if (mIsShown == true && mCurrentItemView!= null )
		{
            mIsShown = false;
            @SuppressLint("HandlerLeak") Handler handle = new MoveHandler();
            Message msg = handle.obtainMessage();
            msg.obj = mCurrentItemView;
            msg.arg1 = mCurrentItemView.getScrollX();
            msg.arg2 = 0;
            msg.sendToTarget();
		}
	}
	public void setAutoScrollEnable(boolean enabled,int inDuration, int steps)
	{
		autoScrollEnable = enabled;
		autoScrollSteps = steps;
		autoScrollDuration = inDuration;
	}
	private void showRight(View view)
	{
		autoScrollEnable = false;
		// Nothing moves when the last touched row was blocked by mScrollDisablePos.
		if (view != null && mScrollEnable)
		{
            // arg1 is the starting scroll and arg2 the target; the handler reads them only from
            // the first message.
            @SuppressLint("HandlerLeak") Handler handle = new MoveHandler();
            Message msg = handle.obtainMessage();
            msg.obj = view;
            msg.arg1 = view.getScrollX();
            msg.arg2 = mRightViewWidth;
            msg.sendToTarget();
            mIsShown = true;
		}
	}
	

	private void hiddenRightImm(View view)
	{
		if (view != null )
		{
			view.scrollTo(0, 0);
			mIsShown = false;
		}
	}
	
	private void hiddenRight(View view)
	{
		autoScrollEnable = false;
		if (view == null)
			return ;
        @SuppressLint("HandlerLeak") Handler handle = new MoveHandler();
        Message msg = handle.obtainMessage();
        msg.obj = view;
        msg.arg1 = view.getScrollX();
        msg.arg2 = 0;
        msg.sendToTarget();
		mIsShown = false;
	}

	@SuppressLint("HandlerLeak")
	class MoveHandler extends Handler
	{
		/**
		 * stepX is 0 only between animations, so it tells whether a message starts a new animation
		 * or continues one.
		 */
		int stepX = 0;
		int duration = mDurationStep;
		private boolean mIsInAnimation = false;
		private void animatioOver(){mIsInAnimation = false; stepX = 0;}
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			boolean overengied = false;  
			if (stepX == 0)
			{
				duration = mDurationStep;
				if(mIsInAnimation){
					return;
				}
				mIsInAnimation = true;
				View v = (View)msg.obj;
				view = v;
				fromX = msg.arg1;
				toX = msg.arg2;
				// Auto-scroll splits distance and duration into equal steps: 200 pixels in 4 steps
				// over 200 ms moves 50 pixels every 50 ms.
				if( autoScrollEnable && autoScrollSteps>0){
					duration =  autoScrollDuration / autoScrollSteps;
					stepX = (toX - fromX)/ autoScrollSteps;
				}else {
					// The default step is one fifth of the distance: going from 0 to 200 moves 40
					// pixels per 10 ms tick.
					stepX = (int) ((float) (toX - fromX) *  mDurationStep / (float) mDuration);
				}
				// Integer division can round a short distance to a step of 0; a step of one pixel
				// toward the target keeps the loop moving.
				if(stepX == 0 && toX < fromX) stepX = -1;
				else if(stepX == 0 && toX > fromX) stepX = 1;
				// Distances under 10 pixels jump straight to the target.
				if(Math.abs(toX - fromX)< 10)
				{
					v.scrollTo(toX, 0);
					animatioOver();
					return;
				}
			
			}
           fromX += stepX;
            // The last step may pass the target, so it is clamped there and the animation ends.
            if ((stepX > 0 && fromX > toX) || (stepX < 0 && fromX < toX))
            {
               fromX = toX;
               overengied = true; 
            }
            view.scrollTo( fromX, 0);
            SwipeListView.this.invalidate();
			if (!overengied)
			{
				// Later ticks are empty messages; the setup block is skipped because stepX is no
				// longer 0.
				sendEmptyMessageDelayed(0, duration);
			}
			else
			{
				animatioOver();
			}
		}
		int fromX ;
		int toX;
		View view;
	}
	

	
	public void setSlideWidth(int pos, int width)
	{
		if (pos < mSlideWidth.size())
			mSlideWidth.set(pos, width);
		else
		{
			// Pads missing positions with 0. With size 2 and pos 5, zeros are added at 2, 3 and 4,
			// then the width at 5.
			for (int i = mSlideWidth.size() ; i < pos ; i ++)
			{
				mSlideWidth.add(0);	
			}
			mSlideWidth.add(width);	
		}
	}
	public int getSlideWidth(int pos)
	{
		if (pos < mSlideWidth.size())
			return mSlideWidth.get(pos);
		return 0;
	}
	public int getRightViewWidth()
	{
		return mRightViewWidth;
	}
	public  boolean isSwiped()
	{
		return mIsShown;
	}
    public  boolean isPreSwiped()
	{
		return mPreIsShown;
	}

    public void  cancelSwipe()
    {
    	mIsShown = false;
    	// Closes the row that was current before the latest touch-down, which is not always the
    	// row just opened.
    	hiddenRight(mPreItemView);
    }
	
	public void setOnSwipeListner(SwipeListner l)
	{
 		swipeListner  = l;
	}

    public interface SwipeListner {
        public void onSwipeListner(View v, int scrollX, int scrollY);
    }

	public int getChildViewId(int groupPos, int childPos)
	{
		// Group 3, child 7 gives 307; ids stay distinct only while childPos is from 0 to 99.
		return groupPos * 100 + childPos;
	}

	
}
