/*
 * Adapts groups, each with a list of children, to an expandable list shown in a SwipeListView, and
 * turns group and child indexes into the flat row positions the view uses for per-row swipe
 * widths. A null group list selects single-group mode: one group is reported, its view is a blank
 * View that keeps group 0 expanded, and child lookups read child list 0. setSwipeListView must be
 * called before group views are built or slide widths are applied. mIndexOffset shifts every flat
 * position and the total count by the same amount.
 */
package com.galmevo.linkage.label;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.ixnezo.view.SwipeListView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSwipeAdapter<G, C> extends BaseExpandableListAdapter {
    /**
     * Generic over the row item, so one interface serves both group rows (G) and child rows (C),
     * as the two listener fields show.
     */
    public interface OnSwipeItemClickListener<T> {
        int SLIDE_INDEX_0 = 0;
        int SLIDE_INDEX_1 = 1;
        int SLIDE_INDEX_2 = 2;
        int SLIDE_INDEX_3 = 3;
        /**
         *
         * @param item item
         * @param idx 位置
         * @param tag btn
         */
        void onItemClick(T item, int idx, String tag);
    }

    protected Context mContext = null;
    protected SwipeListView mSwipeListView = null;
    /**
     * Null means single-group mode; the methods below branch on this field instead of a separate
     * flag.
     */
    protected List<G> mGroupList = null;
    /**
     * Indexed by group position; in single-group mode only index 0 is read.
     */
    protected List<List<C>> mChildList = null;
    protected int mIndexOffset = 0;
    protected OnSwipeItemClickListener<G> mGroupSwipeItemClickListener = null;
    protected OnSwipeItemClickListener<C> mChildSwipeItemClickListener = null;

    /**
     * 构造函数
     *
     * @param context
     */
    protected BaseSwipeAdapter(@NonNull Context context) {
        // Only the application context is stored, and the blank group views are built with it.
        mContext = context.getApplicationContext();
    }

    protected BaseSwipeAdapter(@NonNull Context context, List<C> childList) {
        this(context);
        // The flat list becomes the only child list and mGroupList stays null, which selects
        // single-group mode.
        List<List<C>> list = new ArrayList<>();
        list.add(childList);
        setChildList(list);
    }

    protected BaseSwipeAdapter(@NonNull Context context, List<G> groupList, @NonNull List<List<C>> childList) {
        this(context);
        mGroupList = groupList;
        mChildList = childList;
    }

    /**
     * Init SwipeListView
     *
     * @param swipeListView swipeListView
     */
    public void setSwipeListView(@NonNull SwipeListView swipeListView) {
        if (swipeListView != null) {
            mSwipeListView = swipeListView;
        }
    }

    /**
     * Set GroupSwipeItemClickListener
     *
     * @param groupListener groupListener
     */
    public void setOnGroupSwipeItemClickListener(OnSwipeItemClickListener<G> groupListener) {
        mGroupSwipeItemClickListener = groupListener;
    }

    /**
     * Set ChildSwipeItemClickListener
     *
     * @param childListener childListener
     */
    public void setOnChildSwipeItemClickListener(OnSwipeItemClickListener<C> childListener) {
        mChildSwipeItemClickListener = childListener;
    }

    /**
     * @return get the size of all list items
     */
    public int getAllItemCount() {
        // Counts one row per group, or 1 for the hidden group, then each child list's size, with
        // an empty list counted as one row. Example: 2 groups with child sizes 3 and 0 give 2 + 3
        // + 1 = 6, plus mIndexOffset.
        int total = mGroupList == null ? 1 : mGroupList.size();
        for (int i = 0; i < mChildList.size(); i++) {
            int size = mChildList.get(i).size();
            total += size == 0 ? size + 1 : size;
        }

        return total + mIndexOffset;
    }

    public void setChildList(@NonNull List<List<C>> data) {
        if (data != null) {
            mChildList = data;
        }
    }

    @Override
    public boolean isEmpty() {
        // In single-group mode child list 0 decides; otherwise only the group list counts, even
        // when every group has no children.
        if (mGroupList == null) {
            return mChildList.get(0).isEmpty();
        } else {
            return mGroupList.isEmpty();
        }
    }

    public void setUnScrollPos(int unScrollPos) {
        if (mSwipeListView != null) {
            mSwipeListView.setUnScrollPos(unScrollPos);
        }
    }

    /**
     * 获取物理位置
     *
     * @param group
     * @param child
     * @return 物理位置
     */
    private int getListPos(int group, int child) {
        // The hidden group takes flat position 0, so child n sits at n + 1.
        if (mGroupList == null) {
            return child + 1;
        }

        int pos = 0;
        // Each earlier group adds one row for itself, plus its children only when the view reports
        // it expanded. Example: groups 0 and 1 expanded with 3 and 2 children; group 2, child 1
        // gives (3+1) + (2+1) + 2 = 9.
        for (int iter = 0; iter < group; iter++) {
            if (mSwipeListView.isGroupExpanded(iter)) {
                pos += mChildList.get(iter).size();
            }
            // 组本身占用一个位置
            pos++;
        }
        // child index从0算起
        return pos + (child + 1);
    }

    /**
     * 更改列表的左划距离
     *
     * @param group group
     * @param child child
     * @param width width
     * @return true 表示成功，否则表示失败
     */
    protected boolean setSlideWidth(int group, int child, int width) {
        // getListPos reads expansion state from the view, so nothing is done until
        // setSwipeListView has been called.
        if (mSwipeListView == null) {
            return false;
        }

        mSwipeListView.setSlideWidth(getListPos(group, child) + mIndexOffset, width);
        return true;
    }

    @Override
    public int getGroupCount() {
        if (mGroupList == null) {
            return 1;
        } else {
            return mGroupList.size();
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (mGroupList == null) {
            // Any group index maps to 0 when there are no groups.
            groupPosition = 0;
        }

        // A missing or empty child list reports 0 children.
        if (mChildList == null || mChildList.size() == 0) {
            return 0;
        } else {
            return mChildList.get(groupPosition).size();
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (mGroupList == null) {
            return null;
        } else {
            return mGroupList.get(groupPosition);
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (mGroupList == null) {
            groupPosition = 0;
        }

        return mChildList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as ids, so ids follow position; hasStableIds below is false.
        if (mGroupList == null) {
            return 0;
        } else {
            return groupPosition;
        }
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        if (mChildList == null) {
            return 0;
        } else {
            return childPosition;
        }
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        // 无分组时使用一个空的组视图，并保持唯一的组展开
        if (mGroupList == null) {
            // expandGroup is called directly on mSwipeListView, so it must already be set when the
            // list first asks for this view.
            View view = new View(mContext);
            mSwipeListView.expandGroup(0);
            return view;
        }

        return null;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
