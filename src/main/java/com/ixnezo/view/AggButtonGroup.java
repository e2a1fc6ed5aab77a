/*
 * A horizontal segmented control that lays its children side by side in equal widths across the
 * full height, styles each one as a TextView with state-dependent text colors and backgrounds, and
 * keeps at most one child selected. All styling and positioning happen in onLayout when the bounds
 * change and there are at least two children. On the first layout each child is also tagged with
 * its index and given one shared click handler, which selects that index through setSelectedBtn
 * and then reports the view id and position to the registered OnAggButtonClickListener. The color
 * setters only show up at the next layout whose bounds change.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnezo.utils.ViewUtils;

public class AggButtonGroup extends ViewGroup{

	public interface OnAggButtonClickListener {
		public void onItemClickListner(int viewId,int pos);
	}

	private int stokeColor = 0xffb7b7b7;
	private int selectedSolidColor = 0xff38b4e8;
	private int normalSolidColor = 0xffffffff;
	private int normalTxtColor = 0xff828282;
	
	public int getStokeColor() {
		return stokeColor;
	}

	public void setStokeColor(int stokeColor) {
		this.stokeColor = stokeColor;
	}

	public int getSelectedSolidColor() {
		return selectedSolidColor;
	}

	public void setSelectedSolidColor(int selectedSolidColor) {
		this.selectedSolidColor = selectedSolidColor;
	}

	public int getNormalSolidColor() {
		return normalSolidColor;
	}

	public void setNormalSolidColor(int normalSolidColor) {
		this.normalSolidColor = normalSolidColor;
	}

	public int getNormalTxtColor() {
		return normalTxtColor;
	}

	public void setNormalTxtColor(int normalTxtColor) {
		this.normalTxtColor = normalTxtColor;
	}
	private OnAggButtonClickListener listener;

	public AggButtonGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context, attrs);
	}

	public AggButtonGroup(Context context) {
		this(context, null);
	}
	private void initData(Context context,AttributeSet attrs){
	}
	public void clearSelected(){
		setSelectedBtn(-1);
	}
	/**
	 * Selects the child at index id and deselects every other child, so an id outside 0..count-1,
	 * such as the -1 from clearSelected, leaves nothing selected.
	 */
	public void setSelectedBtn(int id){
		int num = getChildCount();
		for (int i = 0; i < num; i++) {
			View v =getChildAt(i);
			if(id != i){
				v.setSelected(false);
			}else{
				if(!v.isSelected()){
					v.setSelected(true);
				}
			}
		}
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		if(changed){
			int numChild = getChildCount();
			if(numChild < 2)return;
			int height = b-t;
			// Integer division, so any remainder is left unfilled at the right edge: 301 px across
			// 3 children gives 100 px each.
			int widthChild = (r-l)/numChild;

			// corner radius of the outer ends
			int se = height/2;

			for (int i = 0,left = 0; i < numChild; i++) {
				// The cast requires every child to be a TextView.
				TextView child = (TextView) getChildAt(i);
				child.setTextColor(ViewUtils.buildColorStateListDrawable(0xff888888, 0xffffffff, 0xffcccccc, normalTxtColor));
				// The text size follows the group height: a 90 px tall group gets 30 px text.
				child.setTextSize(TypedValue.COMPLEX_UNIT_PX, height/3);
				GradientDrawable gdChecked = new GradientDrawable();
				GradientDrawable gdUnChecked = new GradientDrawable();
				// GradientDrawable reads these eight values as x/y radius pairs for the top-left,
				// top-right, bottom-right and bottom-left corners. The first child rounds only its
				// left corners and the last only its right ones, while middle children keep all
				// zeros and get square corners.
				float[] rd = new float[8];
				if(i == 0){
					rd[0] = se;
					rd[1] = se;
					rd[2] = 0.0f;
					rd[3] = 0.0f;
					rd[4] = 0.0f;
					rd[5] = 0.0f;
					rd[6] = se;
					rd[7] = se;
				}else if(i == numChild-1){
					rd[0] = 0.0f;
					rd[1] = 0.0f;
					rd[2] = se;
					rd[3] = se;
					rd[4] = se;
					rd[5] = se;
					rd[6] = 0.0f;
					rd[7] = 0.0f;
				}
				gdChecked.setCornerRadii(rd);
				gdUnChecked.setCornerRadii(rd);

				// Both backgrounds share the corner radii and the 1 px stroke and differ only in
				// fill color.
				gdChecked.setColor(selectedSolidColor);
				gdChecked.setStroke(1, stokeColor);

				gdUnChecked.setColor(normalSolidColor);
				gdUnChecked.setStroke(1, stokeColor);

				child.setBackgroundDrawable(ViewUtils.buildStateListDrawable(gdUnChecked, gdChecked, null, gdUnChecked));
				child.measure(MeasureSpec.makeMeasureSpec(widthChild, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

				child.layout(left, 0, left+widthChild,height);
				left +=widthChild;
			}
		}

		// The field is null only until the first layout, so tagging and attaching the handler
		// happen once.
		if (onClickListener == null) {
			onClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag is the child's index, set in the loop below.
					int pos = (Integer) v.getTag();
					setSelectedBtn(pos);
					if(listener != null)
						listener.onItemClickListner(v.getId(),pos);
				}
			};
			int index = getChildCount();
			for (int i=0; i < index; ++i) {
				View child = getChildAt(i);
				child.setTag(i);
				child.setOnClickListener(onClickListener);
			}
		}
		
	}

	private OnClickListener onClickListener;
	public void setOnItemClickListener(OnAggButtonClickListener l){
		listener = l;
	}
	/**
	 * Passes the enabled state down to each child.
	 */
	@Override
	public void setEnabled(boolean enabled) {
	    super.setEnabled(enabled);
	    int num = getChildCount();
	    for (int i = 0; i < num; i++) {
	    	getChildAt(i).setEnabled(enabled);
		}
	}

}
