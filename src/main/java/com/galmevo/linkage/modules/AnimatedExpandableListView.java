/*
 * An ExpandableListView with the three standard constructors and a nested adapter base. The
 * adapter's four child methods are final and forward to the getReal* methods, so subclasses
 * implement those instead. By default every child shares one view type.
 */
package com.galmevo.linkage.modules;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * Expandable list whose adapters give their child rows through the getReal* methods. Expanding
 * and collapsing work as in ExpandableListView.
 */
public class AnimatedExpandableListView extends ExpandableListView {

	public AnimatedExpandableListView(Context context) {
		super(context);
	}

	public AnimatedExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

		public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent);

		public abstract int getRealChildrenCount(int groupPosition);

		/**
		 * Every child is type 0 by default, matching the single type from getRealChildTypeCount; a
		 * subclass overriding one must keep types from 0 to count minus 1, as the list's view
		 * recycling needs.
		 */
		public int getRealChildType(int groupPosition, int childPosition) {
			return 0;
		}

		public int getRealChildTypeCount() {
			return 1;
		}

		/**
		 * final so a subclass cannot skip the getReal* path.
		 */
		@Override
		public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
		}

		@Override
		public final int getChildrenCount(int groupPosition) {
			return getRealChildrenCount(groupPosition);
		}

		@Override
		public final int getChildType(int groupPosition, int childPosition) {
			return getRealChildType(groupPosition, childPosition);
		}

		@Override
		public final int getChildTypeCount() {
			return getRealChildTypeCount();
		}
	}
}
