/*
 * Adapts a list of top-level menu items, plus one list of children per item, to an
 * ExpandableListView, inflating a row for each and sizing it through ViewSizeUtils. The group and
 * child lists are held by reference, and position i of the group list pairs with position i of the
 * child list. Group rows are styled by MenuItem type: the arrow, title colour and divider lines
 * change, and SMART_HOME_LIST groups swap the arrow image as they expand or collapse. Child rows
 * are built only under SMART_HOME_LIST groups, where a selected child is drawn as white text on
 * the main colour.
 */
package com.galmevo.linkage.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.utils.AppStyleManager;
import com.galmevo.airplug.R;

import java.util.List;

public class ExpMenuListAdapter extends BaseExpandableListAdapter {
    /**
     * Used for inflating rows and reading colours and drawables.
     */
    private Context mContext;
    private List<MenuItem> mGroupData;                        // 分组
    /**
     * Indexed by group position; getChildrenCount and getChild read the inner list for a group
     * without a bounds check, so it needs an entry for every group.
     */
    private List<List<MenuItemChild>> mChildData;             // 子节点
    /**
     * Caches the title view of a child row; it is stored as the row's tag so a recycled row skips
     * findViewById.
     */
    private class ChildHolder {
        TextView mTvTitle;
    }
    /**
     * Caches the views of a group row, stored as the row's tag so rebinding a recycled row needs
     * no lookups.
     */
    private class GroupHolder {
        ImageView mIvIcon;
        TextView mTvTitle;
        ImageView mIvMore;
        View mTopLine;
        View mBottomLine;
    }

    /**
     * Creates an instance of ExpMenuListAdapter
     * @param context 上下文对象
     * @param groupData 分组元素列表
     * @param childData 子元素列表
     */
    public ExpMenuListAdapter(Context context, List<MenuItem> groupData, List<List<MenuItemChild>> childData) {
        // The lists are kept by reference, not copied, so changes to them appear once the list
        // view is told to refresh.
        this.mContext = context;
        this.mGroupData = groupData;
        this.mChildData = childData;
    }

    /**
     * Reuses convertView when given; otherwise it inflates the row and applies sizes and selector
     * style once, then binds the group's data on every call.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder = null;
        // Sizes, margins and the selector style are set only on a fresh row, because a recycled
        // row already carries them.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_linkage_menu_item, parent, false);
            holder = new GroupHolder();
            holder.mTopLine = convertView.findViewById(R.id.view_linkage_menu_item_top_line);
            holder.mBottomLine = convertView.findViewById(R.id.view_linkage_menu_item_bottom_line);
            holder.mIvIcon = (ImageView) convertView.findViewById(R.id.iv_linkage_menu_item_icon);
            holder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_linkage_menu_item_title);
            holder.mIvMore = (ImageView) convertView.findViewById(R.id.iv_linkage_menu_item_more);

            AppStyleManager.setMenuItemClickSelectorStyle(mContext, convertView);

            ViewSizeUtils viewSize = ViewSizeUtils.getInstance();
            // The cast works because inflating with the parent gives the root layout params of the
            // list view.
            AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
            layoutParams.height = viewSize.getDesiredHeight(224);
            layoutParams.width = viewSize.getDesiredWidth(900);
            convertView.setLayoutParams(layoutParams);

            // The RelativeLayout casts rely on the icon, title and arrow sitting directly inside a
            // RelativeLayout in the row layout.
            RelativeLayout.LayoutParams iconLp = (RelativeLayout.LayoutParams) holder.mIvIcon.getLayoutParams();
            iconLp.leftMargin = ViewSizeUtils.getInstance().getDesiredWidth(120);
            iconLp.height = viewSize.getDesiredHeight(120);
            iconLp.width = viewSize.getDesiredWidth(120);
            holder.mIvIcon.setLayoutParams(iconLp);

            RelativeLayout.LayoutParams titleLp = (RelativeLayout.LayoutParams) holder.mTvTitle.getLayoutParams();
            titleLp.leftMargin = ViewSizeUtils.getInstance().getDesiredWidth(68);
            holder.mTvTitle.setLayoutParams(titleLp);

            RelativeLayout.LayoutParams moreLp = (RelativeLayout.LayoutParams) holder.mIvMore.getLayoutParams();
            moreLp.height = viewSize.getDesiredHeight(64);
            moreLp.width = viewSize.getDesiredWidth(64);
            holder.mIvMore.setLayoutParams(moreLp);

            convertView.setTag(holder);
        }else{
            holder = (GroupHolder) convertView.getTag();
        }

        // Every visible property is set again here, because a recycled row still shows the
        // previous group's icon, text, colours and lines.
        MenuItem data = mGroupData.get(groupPosition);
        holder.mIvIcon.setImageResource(data.iconResId);
        holder.mIvIcon.setColorFilter(mContext.getResources().getColor(R.color.main_color));
        holder.mTvTitle.setText(data.title);
        holder.mIvMore.setColorFilter(mContext.getResources().getColor(R.color.main_color));
        // showArrow sets the base visibility; for SMART_HOME_LIST it is forced visible just below.
        if (data.showArrow) {
            holder.mIvMore.setVisibility(View.VISIBLE);
        }else{
            holder.mIvMore.setVisibility(View.GONE);
        }

        // An expanded SMART_HOME_LIST group shows the unfold arrow and a main-colour title;
        // collapsed, it shows the fold arrow and the selector colour list.
        if (data.type == MenuItem.Type.SMART_HOME_LIST) {
            holder.mIvMore.setVisibility(View.VISIBLE);
            if (isExpanded) {
                holder.mIvMore.setImageResource(R.drawable.linkage_more_menu_more_unfold);
                holder.mTvTitle.setTextColor(mContext.getResources().getColor(R.color.main_color));
            } else {
                holder.mIvMore.setImageResource(R.drawable.linkage_more_menu_more_fold);
                holder.mTvTitle.setTextColor(mContext.getResources().getColorStateList(R.color.selector_linkage_menu_text));
            }
        } else {
            // Resets the colour list for every other type so a recycled smart-home row does not
            // keep its main-colour title.
            holder.mTvTitle.setTextColor(mContext.getResources().getColorStateList(R.color.selector_linkage_menu_text));
        }

        // Divider lines by type; the default case hides only the top line and leaves the bottom
        // line as it was on the reused row.
        switch (data.type) {
            case SMART_HOME_LIST:
            case LINKAGE_USER:
            case LINKAGE_SWITCH_USER:
            case SETTING:
                holder.mBottomLine.setVisibility(View.GONE);
                holder.mTopLine.setVisibility(View.VISIBLE);
                break;
            case EXIT:
                holder.mBottomLine.setVisibility(View.VISIBLE);
                holder.mTopLine.setVisibility(View.GONE);
                break;
            case MODIFY_PWD:
            case HOME_MANAGE:
                holder.mBottomLine.setVisibility(View.GONE);
                holder.mTopLine.setVisibility(View.GONE);
                break;
            default:
                holder.mTopLine.setVisibility(View.GONE);
                break;
        }
        return convertView;
    }

    /**
     * Returns null for any group whose type is not SMART_HOME_LIST; for those groups it reuses or
     * inflates the child row, sizes it once, and binds the child's title and selection colours.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        MenuItem menuItem = mGroupData.get(groupPosition);

        if (menuItem.type != MenuItem.Type.SMART_HOME_LIST) {
            return null;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_linkage_menu_item_child, parent, false);
            holder = new ChildHolder();
            holder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_menu_item_child_title);
            // Caps the title width at 16 ems.
            holder.mTvTitle.setMaxEms(16);
            View topDiv = convertView.findViewById(R.id.view_menu_item_child_top_div);

            ViewSizeUtils viewSize = ViewSizeUtils.getInstance();

            AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
            layoutParams.height = viewSize.getDesiredHeight(192);
            layoutParams.width = viewSize.getDesiredWidth(900);
            convertView.setLayoutParams(layoutParams);

            // The top divider and the title get the same left margin so they line up.
            LinearLayout.LayoutParams topDivLp = (LinearLayout.LayoutParams) topDiv.getLayoutParams();
            topDivLp.leftMargin = viewSize.getDesiredWidth(308);
            topDiv.setLayoutParams(topDivLp);

            LinearLayout.LayoutParams titleLp = (LinearLayout.LayoutParams) holder.mTvTitle.getLayoutParams();
            titleLp.leftMargin = viewSize.getDesiredWidth(308);
            holder.mTvTitle.setLayoutParams(titleLp);

            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        // Unlike group rows, the selector style is applied again on every bind, including recycled
        // rows.
        AppStyleManager.setMenuItemClickSelectorStyle(mContext, convertView);

        // A null title is shown as an empty string.
        MenuItemChild data = mChildData.get(groupPosition).get(childPosition);
        String title = data.title == null ? "" : data.title;
        // Always true here, given the early return above.
        if (menuItem.type == MenuItem.Type.SMART_HOME_LIST) {
            holder.mTvTitle.setText(title);
            // A selected child is highlighted unless it is the group's last child; for example, a
            // selected third child of three takes the else branch and gets the ordinary colour
            // list.
            if (data.isSelected && !isLastChild) {
                holder.mTvTitle.setTextColor(mContext.getResources().getColor(R.color.white));
                convertView.setBackgroundColor(mContext.getResources().getColor(R.color.main_color));
            } else {
                holder.mTvTitle.setTextColor(mContext.getResources().getColorStateList(R.color.selector_linkage_menu_child_text));
            }
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;        // 默认所有子条目都可以点击
    }

    @Override
    public int getGroupCount() {
        // A null group list gives zero groups.
        return (mGroupData == null) ? 0 : mGroupData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Zero children when either list is null; otherwise the size of that group's inner list.
        if (mGroupData == null || mChildData == null) {
            return 0;
        }
        return mChildData.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns null when there is no group list.
        return (mGroupData == null) ? null : mGroupData.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (mGroupData == null || mChildData == null) {
            return null;
        }
        return mChildData.get(groupPosition).get(childPosition);
    }

    /**
     * Every group and child reports id 0, and hasStableIds returns false.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

}
