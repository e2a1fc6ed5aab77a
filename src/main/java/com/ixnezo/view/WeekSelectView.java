/*
 * Shows a row of seven square day items that toggle on and off, and keeps their selection as a bit
 * mask in which bit i stands for item i. onMeasure derives the item size and gaps from the given
 * width and height and builds the items on its first call. onLayout places them left to right, and
 * a click on an item flips its bit and reports the new mask to the listener. Backgrounds and text
 * colours are state lists built in code from the colour fields when each item is created. The
 * colour setters therefore only change items built afterwards, through initOrResetItems.
 */
package com.ixnezo.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

public class WeekSelectView extends ViewGroup {
	private final static float ITEM_CONTENT_PERCENT = 0.8f;
	private final static int ITEM_NUM = 7;
	
	private String [] itemTexts;
	
	/**
	 * Side of each square item in pixels, from the latest onMeasure; 0 before the first measure.
	 */
	private int itemExactlySize;
	/**
	 * Top margin, and the equal horizontal gap before each item, both set by onMeasure.
	 */
	private int itemOffsetHeigth;
	private int itemOffsetWith;
	
	private int strokeSize;// 2dp to pixel
	private int normalStrokeColor=0xffb3b3b3; 
	private int strokeColor=0xff38b4e8;
	private int normalBgColor=0xfffefefe;
	private int unableColor=0xff909090;
	private int normalTxtColor=0xff808080;
	
	private int textSize;
	
	/**
	 * Selection mask: bit i set means item i is selected. It is kept even while no items exist.
	 */
	private int week=0;
	private WeekSetChangeListener listener;
	
	public WeekSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public WeekSelectView(Context context) {
		this(context, null);
	}
	
	private void init(Context context, AttributeSet attrs) {
		float density = getResources().getDisplayMetrics().density;
		// 2dp converted to pixels and rounded: density 3 gives 6.5, which truncates to 6.
		strokeSize = (int)(2*density+0.5f);
		strokeColor = CLibApplication.getAppContext()
				.getResources().getColor(R.color.main_color);
		
		try {
			// Falls back to built-in labels if the array resource cannot be read.
			itemTexts = getResources().getStringArray(R.array.array_week);
		} catch (Exception e) {
			itemTexts = new String[]{"Sun", "Mon", "Tues", "Wed", "Thur","Fri","Sat"};
		}
	}
	
	public int getStrokeColor() {
		return strokeColor;
	}

	public void setStrokeColor(int selStrokeColor) {
		this.strokeColor = selStrokeColor;
	}

	public int getNormalBgColor() {
		return normalBgColor;
	}

	/**
	 * @param normalStrokeColor the normalStrokeColor to set
	 */
	public void setNormalStrokeColor(int normalStrokeColor) {
		this.normalStrokeColor = normalStrokeColor;
	}
	/**
	 * @param normalBgColor the normalBgColor to set
	 */
	public void setNormalBgColor(int normalBgColor) {
		this.normalBgColor = normalBgColor;
	}

	public int getUnableColor() {
		return unableColor;
	}

	public void setUnableColor(int unableColor) {
		this.unableColor = unableColor;
	}

	public int getNormalTxtColor() {
		return normalTxtColor;
	}

	public void setNormalTxtColor(int normalTxtColor) {
		this.normalTxtColor = normalTxtColor;
	}

	/**
	 * init all the 7 items or reset all the items
	 */
	public void initOrResetItems(){
		removeAllViews();
		// Items are built only when there are exactly seven labels; otherwise the view stays
		// empty.
		if(itemTexts == null || itemTexts.length != 7) return;
		// Text takes a third of the item side, so 80-pixel items get 26-pixel text.
		textSize = itemExactlySize/3;
		for(int i=0;i<ITEM_NUM;++i){
			TextView tv = buildTextView(i);
			addView(tv, i, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		}
		// Reapplies the stored mask to the new items.
		setWeek(week);
	}
	
	public void setItemText(String[] itemTexts) {
		this.itemTexts = itemTexts;
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		int count = getChildCount();
		for(int i = 0; i< count; ++i){
			getChildAt(i).setEnabled(enabled);
		}
	}

	public void setWeek(int week) {
		this.week = week;
		// Before the items exist the mask is only stored, and initOrResetItems applies it later.
		// Bits above 6 are ignored; 0b101 selects items 0 and 2.
		if (getChildCount()<ITEM_NUM) return;
		for(int i = 0;i<ITEM_NUM;i++){
			View tv = getChildAt(i);
			if ((week & (1<<i))==0)
				tv.setSelected(false);
			else 
				tv.setSelected(true);
		}
	}

	public int getWeek(){
		return week;
	}
	
	public void setWeekChangeListener(WeekSetChangeListener listener)
	{
		this.listener = listener;
	}
	
	private TextView buildTextView( int index){
		TextView tv = new TextView(getContext());
		tv.setText(itemTexts[index]);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		tv.setGravity(Gravity.CENTER);
		tv.setBackgroundDrawable(buildBgSeletorDrawable());
		tv.setTextColor(buildTextSelectorColorStateList());
		// The id equals the index, and the click handler uses it to find the item's bit.
		tv.setId(index);
		tv.setSingleLine();
		tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				int vid = view.getId();
				int vw = 1<<vid;
				// Flips this item's bit. With week 0b101, clicking item 1 gives 0b111 and clicking
				// item 0 gives 0b100.
				if ((week & vw)==0)
				{
					view.setSelected(true);
					week |= vw;
				}
				else{
					view.setSelected(false);
					week &= ~vw;
				}
				if (listener != null)
					listener.weekChangeLister(WeekSelectView.this, week);
			}
		});
		return tv;
	}
	
	private Drawable buildBgSeletorDrawable(){
		// A state list uses the first entry whose states match, so the disabled entry comes first
		// and the empty catch-all last.
		StateListDrawable stateListDrawable = new StateListDrawable();
		GradientDrawable unablebgDrawable = buildBackgroundDrawable(normalBgColor, unableColor);
		stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, unablebgDrawable);
		GradientDrawable selectedbgDrawable = buildBackgroundDrawable(strokeColor, strokeColor);
		stateListDrawable.addState(new int[]{android.R.attr.state_selected ,-android.R.attr.state_pressed}, selectedbgDrawable);
		// Masking with 0x80ffffff clears the top alpha bit, so a fully opaque accent colour
		// becomes about half transparent for the pressed fill.
		GradientDrawable pressedbgDrawable = buildBackgroundDrawable(strokeColor & 0x80ffffff, strokeColor);
		stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedbgDrawable);
		GradientDrawable normalbgDrawable = buildBackgroundDrawable(normalBgColor, normalStrokeColor);
		stateListDrawable.addState(new int[0], normalbgDrawable);
		return stateListDrawable;
	}
	
	private GradientDrawable buildBackgroundDrawable(int frontColor,int borderColor){
		GradientDrawable drawable = new GradientDrawable();
		drawable.setStroke(strokeSize, borderColor);
		drawable.setColor(frontColor);
		return drawable;
	}

	private ColorStateList buildTextSelectorColorStateList(){
		
		// Selected and pressed items draw their text in the background colour against the accent
		// fill. The state order follows the background list.
		int[] colors = new int[]{
				unableColor,normalBgColor, normalBgColor,normalTxtColor
		};
		
		int[][] states = new int[][]{
			new int[]{-android.R.attr.state_enabled},
			new int[]{-android.R.attr.state_pressed, android.R.attr.state_selected},
			new int[]{android.R.attr.state_pressed},
			new int[]{}
		};
		
		return new ColorStateList(states, colors);
	}
	
	/* (non-Javadoc)
	 * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Layout is redone only when the bounds changed.
		if (changed){
			int startX = itemOffsetWith;
			int startY = itemOffsetHeigth;
			for(int i=0,count = getChildCount();i<count;++i){
				View child = getChildAt(i);
				child.measure(MeasureSpec.makeMeasureSpec(itemExactlySize, MeasureSpec.EXACTLY), 
						MeasureSpec.makeMeasureSpec(itemExactlySize, MeasureSpec.EXACTLY));	
				// Item k starts k item widths plus k+1 gaps from the left edge.
				child.layout(startX, startY, startX+itemExactlySize, startY+itemExactlySize);
				startX = (i+1)*itemExactlySize+(i+2)*itemOffsetWith;
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// With no room the view takes the given size and builds no items.
		if(widthSize==0 || heightSize==0){
			setMeasuredDimension(widthSize, heightSize);
			return;
		}
		
		int widthSpan = widthSize/ITEM_NUM;
		int heightSpan = heightSize;
		// 65535 marks a height that is not given exactly
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			heightSpan = 65535;
		}
		// Example: width 700 with an exact height of 120 gives a span of 100, items of 80, a top
		// margin of 20 and gaps of 17. With an inexact height, the height becomes 100 and the top
		// margin 10.
		int itemSpan = Math.min(widthSpan, heightSpan);
		if(heightSpan==65535){
			heightSpan = itemSpan;
			}
		itemExactlySize = (int) (itemSpan*ITEM_CONTENT_PERCENT);
		itemOffsetHeigth = (int) ((heightSpan-itemSpan)/2+itemSpan*0.1f);
		itemOffsetWith = (int) ((widthSize-itemSpan*ITEM_NUM*ITEM_CONTENT_PERCENT)/(ITEM_NUM+1));
		
		// Items are first built here, once the item size is known.
		if (getChildCount()==0) initOrResetItems();
		
		setMeasuredDimension(widthSize, heightSpan);
		
	}

	public interface WeekSetChangeListener{
		void weekChangeLister(WeekSelectView weekSelectView, int week);
	}
	
}
