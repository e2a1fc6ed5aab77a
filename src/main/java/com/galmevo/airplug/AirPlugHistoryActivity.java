/*
 * Shows a device's history records as a date-grouped, always-expanded list, with a header showing
 * the date of the group at the top of the screen. onCreate reads the device handle and builds
 * formatters and lists, and the Activity closes if the device or its user cannot be found.
 * onResume creates the query helper and starts a query. The callback events
 * SAE_DEV_COMM_HISTORY_ITEM and SAE_DEV_COMM_HISTORY_SUMMARY pull or requery data. Each refresh
 * rebuilds mHistoryList, groupData and childData together, and the adapter and header code read
 * groupData and childData at matching indexes.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.AirPlugHistoryItem;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Timer;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.common.DevCommHistoryQueryHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AirPlugHistoryActivity extends BaseActivity
{
    private TextView tvHeadDay;
    private TextView tvHeadMouth;
    private TextView tvHeadWeek;
    private TextView tvHeadYear;
    private ImageView ivToTop;

    private ExpandableListView listview;
    private List<AirPlugHistoryItem> mHistoryList;
    private ListItemAdapter listAdapter;
    protected DevInfo devInfo;

    // 记录listview滚动时第一个可见项的位置
    private int lastVisibleItemPosition = 0;

    /**
     * Timestamp, in seconds, of the first item of each date group, in the order the groups were
     * built.
     */
    private List<Integer> groupData;

    /**
     * Items of each group, at the same index as groupData; changeHeadView and the adapter assume
     * the two lists stay aligned.
     */
    private List<List<AirPlugHistoryItem>> childData;

    private SimpleDateFormat child_sdf;
    private SimpleDateFormat group_sdf_d;
    private SimpleDateFormat group_sdf_ym;
    /**
     * Device handle from the launching Intent; it is 0 when there are no extras, because
     * getExtraData then never assigns it.
     */
    private int handle;

    public DevCommHistoryQueryHelper devCommHistoryQueryHelper = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // getExtraData must run before anything that uses handle, and initResources must run
        // before any refresh touches the lists.
        super.onCreate(savedInstanceState);
        getExtraData();
        initResources();
        setContentView(R.layout.page_gatelock_hisrec);
        // setDefaultHead dereferences the header TextViews assigned in initSubView, so those must
        // be set by this point.
        setDefaultHead();
        // With no device or user for the handle the page cannot show anything, so it closes after
        // the toast.
        if (!refreshDevInfo())
        {
            AlertToast.showAlert(this, this.getString(R.string.sys_dev_offline));
            finish();
        }
    }

    
	@Override
	protected void onResume() {
		super.onResume();
		if(null == devCommHistoryQueryHelper)
		{
			// The helper is created once, with the handle and user kind from this Activity, and is
			// reused on later resumes.
			devCommHistoryQueryHelper = new DevCommHistoryQueryHelper(AirPlugHistoryActivity.this,handle ,isPhoneUser,AirPlugHistoryItem.class);
		}
		if (refreshDevInfo())
		{
		    if (null != devCommHistoryQueryHelper)
			{
				if (null != devCommHistoryQueryHelper)
				{
					// Starts an asynchronous query; the list below is first filled from whatever
					// the helper already holds, and it is filled again when
					// SAE_DEV_COMM_HISTORY_ITEM arrives.
					devCommHistoryQueryHelper.startQueryHistory();
				}
				// UI数据更新
				refreshHistoryListItemData();
			}
		}
	}
    
    @Override
    protected void initSubView()
    {
        super.initSubView();
        this.setTitleVisibility(false);
        this.tvHeadDay = (TextView) this.subFindViewById(R.id.hr_headtv_day);
        this.tvHeadMouth = (TextView) this.subFindViewById(R.id.hr_headtv_mouth);
        this.tvHeadWeek = (TextView) this.subFindViewById(R.id.hr_headtv_week);
        this.tvHeadYear = (TextView) this.subFindViewById(R.id.hr_headtv_year);
        this.ivToTop = (ImageView) this.subFindViewById(R.id.iv_to_top);
        this.listview = (ExpandableListView) this.subFindViewById(R.id.hr_list);
        this.listAdapter = new ListItemAdapter();
        this.listview.setAdapter(listAdapter);
        // Removing the group indicator and dividers leaves the layouts to draw the timeline look.
        listview.setGroupIndicator(null);
        listview.setDivider(null);
        // 设置回到顶部按钮
        this.setBtnOnClick();
        // 设置listview 监听
        this.setListTouchClick();
    }

    private void setDefaultHead()
    {
        /** 根据时间更新界面 */
        int curTime = (int) (System.currentTimeMillis() / 1000);
        String day = Timer.getTime(curTime, "dd");
        String mouth = Timer.getTime(curTime, "MM");
        // The year text is the "yyyy" pattern with a string resource appended, so that resource
        // acts as part of the pattern.
        String year = Timer.getTime(curTime, "yyyy" + this.getString(R.string.rf_ds_year_none));
        String week = Timer.getTime(curTime, "E");

        this.tvHeadDay.setText(day);
        this.tvHeadMouth.setText(mouth);
        this.tvHeadYear.setText(year);
        this.tvHeadWeek.setText(week);
    }

    
	private boolean refreshDevInfo()
	{
		UserInfo centerUser=null;
		// Phone users look the user and device up directly by handle; other users find the user
		// first and take its master device.
		if (isPhoneUser)
		{
			centerUser = CLib.UserLookup(handle);
			devInfo = CLib.DevLookup(handle);
		}
		else
		{
			centerUser = UserManager.sharedUserManager().findUserByHandle(handle);
			if (centerUser != null)
			{
				devInfo = centerUser.getMasterDeviceInfo();
			}
		}
		return null != devInfo && null != centerUser;
	}

    private void setBtnOnClick()
    {
        this.ivToTop.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Jumps to flat position 0, so the header is reset to group 0 and the button is
                // hidden without waiting for a scroll event.
                listview.setSelection(0);
                changeHeadView(0);
                ivToTop.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void getExtraData()
    {
        Bundle data = getIntent().getExtras();
        if (null != data)
        {
            // Bundle.getInt returns 0 when the key is absent.
            this.handle = data.getInt("handle");
        }
    }

    private void initResources()
    {
        this.child_sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        this.group_sdf_d = new SimpleDateFormat("dd", Locale.getDefault());
        // The year-month pattern comes from a string resource; all three formatters use the
        // device's default locale.
        this.group_sdf_ym = new SimpleDateFormat(getString(R.string.rf_ds_year_month), Locale.getDefault());
        this.mHistoryList = new ArrayList<AirPlugHistoryItem>();
        this.groupData = new ArrayList<Integer>();
        this.childData = new ArrayList<List<AirPlugHistoryItem>>();

    }


    private void refreshHistoryListItemData()
    {
        // The three lists are cleared together so that groupData and childData are never left
        // mismatched.
        mHistoryList.clear();
        groupData.clear();
        childData.clear();
        List<AirPlugHistoryItem> result = devCommHistoryQueryHelper.getAllHistories();
        if (null != devCommHistoryQueryHelper && null != result)
        {
            mHistoryList.addAll(result);
        }
        // Regroups the whole list on every refresh, rather than appending new items.
        addHistoryGroupInfo();
        if (null != listAdapter)
        {
            listAdapter.notifyDataSetChanged();
            // Each group is expanded after the data changes; because onGroupClick consumes clicks,
            // they stay expanded.
            for (int i = 0; !groupData.isEmpty() && i < groupData.size(); i++)
            {
                listview.expandGroup(i);
            }
        }
        // Reapplies the header for the last recorded scroll position, which may now fall in
        // another group.
        changeHeadView(lastVisibleItemPosition);

    }

    /**
     * Groups consecutive items whose calendar date strings match, so the result depends on the
     * order the helper returns. A later item with a day already seen starts a new group rather
     * than joining the earlier one. groupData holds the first timestamp of each group, and
     * childData the items at the same index.
     */
    private void addHistoryGroupInfo()
    {
        List<AirPlugHistoryItem> tmplist = new ArrayList<AirPlugHistoryItem>();
        String flag = "";
        for (AirPlugHistoryItem i : mHistoryList)
        {
            // Skipped items are left out of groupData and childData, so no group is created for
            // them.
            if (i.timestamp == 0)
                continue;// 如果是未同步上来的历史记录，则不用显示
            String type = getDateType(i.timestamp);
            // The first item kept starts group 0; it then matches flag and is added to tmplist
            // below.
            if (flag.equals(""))
            {
                groupData.add(i.timestamp);
                flag = type;
            }
            if (flag.equals(type))
            {
                tmplist.add(i);
            }
            else
            {
                // Example: items on day A, A, then B give groupData [first A, B] and childData
                // [[A, A], [B]].
                groupData.add(i.timestamp);
                flag = type;
                childData.add(tmplist);
                tmplist = new ArrayList<AirPlugHistoryItem>();
                tmplist.add(i);
            }
        }
        // Runs even when no item is kept, leaving childData with one empty list while groupData
        // stays empty.
        childData.add(tmplist);
    }

    // 得到用于按天分组的日期，负的时间特殊处理
    private String getDateType(int date)
    {
        // Every negative timestamp maps to "00", so consecutive negative items fall into one
        // group.
        return date < 0 ? "00" : Timer.getTime(date, "yyyyMMdd");
    }

    private void setListTouchClick()
    {
        this.listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
        {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
            {
                // Returning true consumes the click, which stops the list from collapsing or
                // expanding the group.
                return true;
            }
        });
        this.listview.setOnScrollListener(new AbsListView.OnScrollListener()
        {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                {
                    // When both checks hold, the second one wins, so the button is hidden whenever
                    // position 0 is visible.
                    if (listview.getLastVisiblePosition() > 0)
                    {
                        ivToTop.setVisibility(View.VISIBLE);
                    }
                    if (listview.getFirstVisiblePosition() == 0)
                    {
                        ivToTop.setVisibility(View.GONE);
                    }
                    // Uses the position saved by onScroll, so the header changes only when
                    // scrolling stops.
                    changeHeadView(lastVisibleItemPosition);
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // Only records the position; the header is updated in onScrollStateChanged.
                lastVisibleItemPosition = firstVisibleItem;
            }
        });

    }

    /**
     * Maps a flat list position, where each group counts as its header row plus its children, to a
     * group index, then shows that group's first timestamp in the header. count is the last flat
     * position of the current group. Example with group sizes [3, 2]: rows 0–3 are group 0 and
     * rows 4–6 are group 1; for position 4, 4 > 3, so count becomes 3 + (2 + 1) = 6, and at i = 1,
     * 4 <= 6 selects group 1. Positions past the end select the last group.
     */
    private void changeHeadView(int firstVisibleItem)
    {
        // With no groups there is no timestamp to show, and the header keeps its current text.
        if (groupData.size() == 0) return;
        int count = childData.get(0).size();
        int groupindex = 0;
        for (int i = 0; i < groupData.size(); i++)
        {
            if (firstVisibleItem > count)
            {
                if (i + 1 < childData.size())
                {
                    count = count + (childData.get(i + 1).size() + 1);
                }
                else
                {
                    groupindex = i;
                    break;
                }
            }
            else
            {
                groupindex = i;
                break;
            }
        }
        String day = Timer.getTime(groupData.get(groupindex), "dd");
        String mouth = Timer.getTime(groupData.get(groupindex), "MM");
        String year = Timer.getTime(groupData.get(groupindex), "yyyy" + this.getString(R.string.rf_ds_year_none));
        String week = Timer.getTime(groupData.get(groupindex), "E");
        this.tvHeadDay.setText(day);
        this.tvHeadMouth.setText(mouth);
        this.tvHeadYear.setText(year);
        this.tvHeadWeek.setText(week);
    }

    public class ListItemAdapter extends BaseExpandableListAdapter
    {

        @Override
        public Object getChild(int groupPosition, int childPosition)
        {
            // The adapter's views read childData directly instead of calling getChild.
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition)
        {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
        {
            OperChildItemHodler holder = null;
            if (convertView != null)
            {
                holder = (OperChildItemHodler) convertView.getTag();
            }
            else
            {
                holder = new OperChildItemHodler(parent);
                convertView = holder.view;
                convertView.setTag(holder);
            }
            //如果历史数据只有一条
            if (1 == groupData.size() && !childData.isEmpty() && 1 == childData.get(0).size())
            {
                holder.iconTop.setVisibility(View.INVISIBLE);
                holder.iconBottom.setVisibility(View.INVISIBLE);
            }
            else
            {
                // The first child of the first group has nothing above it, and the last child of
                // the last group has nothing below it; all other children show both lines.
                if (groupPosition == 0 && childPosition == 0)
                {
                    holder.iconTop.setVisibility(View.INVISIBLE);
                    holder.iconBottom.setVisibility(View.VISIBLE);
                }
                else if (groupPosition == groupData.size() - 1 && !childData.isEmpty() && childPosition == childData.get(groupPosition).size() - 1)
                {
                    holder.iconTop.setVisibility(View.VISIBLE);
                    holder.iconBottom.setVisibility(View.INVISIBLE);
                }
                else
                {
                    holder.iconTop.setVisibility(View.VISIBLE);
                    holder.iconBottom.setVisibility(View.VISIBLE);
                }
            }
            AirPlugHistoryItem item = null;
            item = childData.get(groupPosition).get(childPosition);
            if (item != null)
            {
                // The outline colour comes from the item's type through getItemUiData.
                holder.rlbg.setBackgroundDrawable(buildRectangleDrawable(getItemUiData(item)));
                
                if (item.onoff)
                    holder.tvItemTitle.setText(AirPlugHistoryActivity.this.getString(R.string.guard_title_on));
                else
                    holder.tvItemTitle.setText(AirPlugHistoryActivity.this.getString(R.string.guard_title_off));
                holder.tvItemDes.setText(item.buildAlarmStatusDesc(AirPlugHistoryActivity.this));
                // The time shown is the time of day only; the date comes from the group row or the
                // header.
                holder.tvItemTime.setText(getItemTime(item.timestamp) + " " + item.getDevCommTypeMsg(AirPlugHistoryActivity.this));
            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition)
        {
            return childData.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition)
        {
            return groupData.get(groupPosition);
        }

        @Override
        public int getGroupCount()
        {
            return groupData.size();
        }

        @Override
        public long getGroupId(int groupPosition)
        {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
        {
            OperGroupItemHodler holder = null;
            if (convertView != null)
            {
                holder = (OperGroupItemHodler) convertView.getTag();
            }
            else
            {
                holder = new OperGroupItemHodler(parent);
                convertView = holder.view;
                convertView.setTag(holder);
            }

            if (groupPosition == 0)
            {
                // The top group's date row is hidden, while other groups show the day and
                // year-month of their first item.
                holder.liview.setVisibility(View.GONE);
            }
            else
            {
                holder.liview.setVisibility(View.VISIBLE);
                // groupData holds seconds; multiplying by 1000L does the arithmetic in long and
                // gives the milliseconds that Date expects.
                Date date = new Date(Long.valueOf(groupData.get(groupPosition) * 1000L));
                String d = group_sdf_d.format(date);
                String ym = group_sdf_ym.format(date);
                holder.tvdItemDay.setText(d);
                holder.tvdItemYm.setText(ym);
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds()
        {
            // Ids are positions, which change whenever the lists are regrouped.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition)
        {
            return false;
        }

        @Override
        public void notifyDataSetChanged()
        {
            super.notifyDataSetChanged();
            View viewhide = AirPlugHistoryActivity.this.findViewById(R.id.lil_no_history);
            if (null == viewhide)
            {
                Log.Activity.e("page_gatelock_hisrec.xml can not find view id=lil_no_history");
            }
            if (this.getGroupCount() == 0)
            {
                viewhide.setVisibility(View.VISIBLE);
            }
            else
            {
                viewhide.setVisibility(View.GONE);
            }
        }

    }

    private class OperChildItemHodler
    {
        private View view;
        private View iconTop;
        private View iconBottom;
        private View rlbg;
        private TextView tvItemTitle;
        private TextView tvItemTime;
        private TextView tvItemDes;

        public OperChildItemHodler(ViewGroup parent)
        {
            // Inflates with the parent for layout parameters but does not attach the view, because
            // the list adds it itself.
            this.view = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_gatelock_record_item_child, parent, false);
            this.iconTop = AirPlugHistoryActivity.this.subFindViewById(R.id.hr_item_topline, view);
            this.iconBottom = AirPlugHistoryActivity.this.subFindViewById(R.id.hr_item_bottomline, view);
            this.rlbg = AirPlugHistoryActivity.this.subFindViewById(R.id.hr_title_rl, view);
            this.tvItemTitle = (TextView) AirPlugHistoryActivity.this.subFindViewById(R.id.hr_item_title, view);
            this.tvItemDes = (TextView) AirPlugHistoryActivity.this.subFindViewById(R.id.hr_item_dsp, view);
            this.tvItemTime = (TextView) AirPlugHistoryActivity.this.subFindViewById(R.id.hr_item_time, view);
        }

    }

    private class OperGroupItemHodler
    {
        private View view;
        private View liview;
        private TextView tvdItemDay;
        private TextView tvdItemYm;

        public OperGroupItemHodler(ViewGroup parent)
        {
            // Inflates without attaching to parent, as in OperChildItemHodler; the views found
            // below are looked up inside the inflated view.
            this.view = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_gatelock_record_item_group, parent, false);
            this.liview = AirPlugHistoryActivity.this.subFindViewById(R.id.hr_ditem_li, view);
            this.tvdItemDay = (TextView) AirPlugHistoryActivity.this.subFindViewById(R.id.hr_ditem_day, view);
            this.tvdItemYm = (TextView) AirPlugHistoryActivity.this.subFindViewById(R.id.hr_ditem_ym, view);
        }

    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no)
    {
        super.CallbackHandler(event, obj_handle, err_no);
		Log.Activity.e("---xxxddd event = " + event + " ,handel = " + obj_handle + " ,error no = " + err_no);
		// Login and user events go to checkStatus with the current device; history events reload
		// data; a failed control shows a toast.
		switch (event) {
        case CLib.UE_LOGOUT:
        case CLib.UE_LOGIN_OFFLINE:
        case CLib.UE_LOGIN_ONLINE:
        case CLib.UE_INFO_MODIFY:
        case CLib.UE_LOGIN_ERROR:
        {
        	checkStatus(event, obj_handle, devInfo);
        }
			break;
        case CLib.SAE_DEV_COMM_HISTORY_ITEM:
		{
			// 收到历史记录数据后刷新列表
			if (null != devCommHistoryQueryHelper) 
			{
				// The helper first takes the new records from the SDK, so that the refresh reads
				// them through getAllHistories.
				devCommHistoryQueryHelper.obtainHisFromSDK();
				refreshHistoryListItemData();
			}
		}
			break;
		case CLib.SAE_COMMON_CTRL_FAILED:
		{
			AlertToast.showAlert(this, getString(R.string.common_fail));
		}
			break;
		case CLib.SAE_DEV_COMM_HISTORY_SUMMARY:
		{
			if (null!=devCommHistoryQueryHelper) {
				// A summary event starts a new query, which later leads to
				// SAE_DEV_COMM_HISTORY_ITEM events.
				devCommHistoryQueryHelper.startQueryHistory();
			}
		}
			break;
            
        default:
            break;
        }
    }
    
    /**
     * Maps the item type to an ARGB colour used as the record's outline stroke. Types 11 to 19
     * each have their own colour and all other types share the default. Every value has 0xFF in
     * the alpha byte, so the stroke is fully opaque.
     */
    protected int getItemUiData(AirPlugHistoryItem item)
    {
        int ret;
        int type = item.type;
        switch (type)
        {
            case 11:
                ret = 0xFFFFFF00;
                break;
            case 12:
                ret = 0xFF684FE9;
                break;
            case 13:
                ret = 0xFF51FF5C;
                break;
            case 14:
                ret = 0xFF4243FF;
                break;
            case 15:
                ret = 0xFFFFF1C2;
                break;
            case 16:
                ret = 0xFFFFFFFF;
                break;
            case 17:
                ret = 0xFFFE6EE4;
                break;
            case 18:
                ret = 0xFF28EDFF;
                break;
            case 19:
                ret = 0xFF0141D4;
                break;
            default:
                ret = 0xFF7EE488;
                break;
        }
        return ret;
    }
    
    protected String getItemTime(int nTime)
    {
        // nTime * 1000l is computed in long; an int product would overflow for values of about
        // 2,147,484 seconds or more.
        Date date = new Date(Long.valueOf(nTime * 1000l));
        return this.child_sdf.format(date);
    }
    
    /**
     * Builds a rounded rectangle with a 15dp corner radius, a 1dp outline in the given colour and
     * a fully transparent fill, so only the outline is drawn.
     */
    private Drawable buildRectangleDrawable(int color)
    {
        GradientDrawable grad = new GradientDrawable();
        grad.setShape(GradientDrawable.RECTANGLE);
        grad.setCornerRadius(MyUtils.dip2px(getApplicationContext(), 15));
        grad.setStroke(dip2px(getApplicationContext(), 1), color);
        grad.setColor(Color.parseColor("#00000000"));
        return grad;
    }

    private int dip2px(Context context, float dpValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel; for example, density 2.75 and
        // 1dp give 2.75 + 0.5 = 3.25, which becomes 3.
        return (int) (dpValue * scale + 0.5f);
    }
}
