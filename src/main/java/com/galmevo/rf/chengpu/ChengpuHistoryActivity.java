/*
 * Shows a scene panel's operation history as a timeline grouped by day, with every group kept
 * expanded. onCreate reads the device handle, resolves the panel through refreashDevInfo and
 * closes the page when no valid panel data exists. onResume and the SDK callbacks copy histories
 * from ChengpuTab.sharedHistoryQueryHelper, and refreshHistory splits them into the index-parallel
 * groupData and childData lists that the adapter renders. A fixed header shows the date of the
 * group at the list's first visible position and is updated when scrolling stops.
 */
package com.galmevo.rf.chengpu;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CpScenePanel;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.Timer;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 成蒲情景面板--操作历史界面
 */
public class ChengpuHistoryActivity extends BaseActivity {
    /** 设备句柄 */
    private int handle;

    /** 设备信息 */
    protected DevInfo dev;
    /** 成蒲情景面板数据 */
    private CpScenePanel mCpScenePanel;

    /**
     * Formatters used by the adapter: child_sdf gives each record's HH:mm:ss time, group_sdf_d
     * gives a group's day, and group_sdf_ym uses a pattern taken from a string resource.
     */
    private SimpleDateFormat child_sdf;
    private SimpleDateFormat group_sdf_ym;
    private SimpleDateFormat group_sdf_d;

    /** 历史记录数据 */
    private List<RfCommHistoryItem> mHistoryList;
    /** 用来记录父项的显示时间 */
    private List<Integer> groupData;
    /** 每个父项（日期）下的历史记录 */
    private List<List<RfCommHistoryItem>> childData;

    /** listview对象 */
    private ExpandableListView listview;
    /** listview数据适配器 */
    private ListItemAdapter listAdapter;

    /** 历史中日期的显示 */
    private TextView tvHeadDay, tvHeadMouth, tvHeadWeek, tvHeadYear;
    /** 回到顶部按钮 */
    private ImageView ivToTop;

    /** 最后显示的列表项 */
    private int lastVisibleItemPosition = 0;


    /**
     * Resolves the device before building any UI; without valid panel data the page shows an
     * offline toast and finishes. initRes then creates the lists that refreshHistory and the
     * adapter read. setDefaultHead fills the header with today's date until history arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getExtraData();
        if (!refreashDevInfo()) {
            AlertToast.showAlert(ChengpuHistoryActivity.this, getString(R.string.sys_dev_offline));
            finish();
            return;
        }

        initRes();
        setContentView(R.layout.page_gatelock_hisrec);
        setDefaultHead();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clears the helper's leave-history-page flag and rebuilds the list from the histories the
        // helper already holds. Both calls are skipped when no helper is shared.
        if (ChengpuTab.sharedHistoryQueryHelper != null) {
            ChengpuTab.sharedHistoryQueryHelper.setLeaveHistoryPage(false);
            refreshHistory();
        }
        // The result is ignored here; checkStatus receives event 0 together with whatever dev is
        // now set.
        refreashDevInfo();
        checkStatus(0, handle, dev);
    }

    @Override
    protected void initSubView() {
        super.initSubView();

        setTitleVisibility(false);
        tvHeadDay = (TextView) subFindViewById(R.id.hr_headtv_day);
        tvHeadMouth = (TextView) subFindViewById(R.id.hr_headtv_mouth);
        tvHeadWeek = (TextView) subFindViewById(R.id.hr_headtv_week);
        tvHeadYear = (TextView) subFindViewById(R.id.hr_headtv_year);
        ivToTop = (ImageView) subFindViewById(R.id.iv_to_top);

        listview = (ExpandableListView) subFindViewById(R.id.hr_list);
        listAdapter = new ListItemAdapter();
        listview.setAdapter(listAdapter);
        // The group arrow is removed because groups cannot be collapsed: setListTouchClick
        // consumes group clicks and refreshHistory expands every group.
        listview.setGroupIndicator(null);
        listview.setDivider(null);

        setBtnOnClick();
        setListTouchClick();
    }

    private void setDefaultHead() {
        // Timer.getTime is given seconds since the epoch, truncated to int. The year pattern has a
        // resource string appended, so that text becomes part of the format pattern after the year
        // digits.
        int timeStamp = (int) (System.currentTimeMillis() / 1000);
        String day = Timer.getTime(timeStamp, "dd");
        String mouth = Timer.getTime(timeStamp, "MM");
        String year = Timer.getTime(timeStamp, "yyyy" + (getString(R.string.rf_ds_year_none)));
        String week = Timer.getTime(timeStamp, "E");

        tvHeadDay.setText(day);
        tvHeadMouth.setText(mouth);
        tvHeadYear.setText(year);
        tvHeadWeek.setText(week);
    }

    private void setBtnOnClick() {
        ivToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Jumps to flat position 0, points the header at the first group to match, and
                // hides the button until the next scroll.
                listview.setSelection(0);
                changeHeadView(0);
                ivToTop.setVisibility(View.INVISIBLE);
            }
        });
    }

    /** 从Intent获取参数 */
    private void getExtraData() {
        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            // handle stays 0 when the Intent has no extras, and refreashDevInfo then looks up
            // slave handle 0.
            handle = b.getInt("handle");
        }
    }

    /** 刷新设备信息 */
    private boolean refreashDevInfo() {
        // dev is replaced only when a slave with device info is found. mCpScenePanel is replaced
        // only when the private data is a CpScenePanel, otherwise it keeps its earlier value. The
        // method returns true only for a non-null panel whose isDataValid() is true.
        Obj obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        if (obj != null && obj.dev_info != null) {
            dev = obj.dev_info;
            Slave slave = (Slave )obj;
            if (slave.rfdev.dev_priv_data instanceof CpScenePanel) {
                mCpScenePanel = (CpScenePanel )slave.rfdev.dev_priv_data;
            }
        } else {
            mCpScenePanel = null;
        }
        if (null != mCpScenePanel && mCpScenePanel.isDataValid()) {
            return true;
        } else {
            return false;
        }
    }

    /** 初始化所需资源 */
    private void initRes() {
        child_sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        group_sdf_d = new SimpleDateFormat("dd", Locale.getDefault());
        group_sdf_ym = new SimpleDateFormat(this.getString(R.string.rf_ds_year_month), Locale.getDefault());
        mHistoryList = new ArrayList<RfCommHistoryItem>();
        groupData = new ArrayList<Integer>();
        childData = new ArrayList<List<RfCommHistoryItem>>();

    }

    /**
     * Rebuilds all three lists from scratch on every call, so repeated callbacks never duplicate
     * entries. After the adapter is notified, each group is expanded again. The header is then
     * recomputed for the last recorded first-visible position.
     */
    private void refreshHistory() {

        mHistoryList.clear();
        groupData.clear();
        childData.clear();

        if (ChengpuTab.sharedHistoryQueryHelper != null) {
            mHistoryList.addAll(ChengpuTab.sharedHistoryQueryHelper.getAllHistories());
        }

        addHistoryGroupInfo();

        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();

            if (!groupData.isEmpty()) {
                for (int i = 0; i < groupData.size(); i++) {
                    listview.expandGroup(i);
                }
            }
        }
        changeHeadView(lastVisibleItemPosition);
    }

    /** 按日期将历史记录分组 */
    private void addHistoryGroupInfo() {
        List<RfCommHistoryItem> temp = new ArrayList<RfCommHistoryItem>();
        String groupType = "";

        for (RfCommHistoryItem info : mHistoryList) {
            // Items with timestamp 0 are skipped entirely and appear in no group.
            if (info.timestamp == 0) {
                continue;
            }

            String str = getDateType(info.timestamp);

            // An empty key marks the first usable item. It opens the first group here, and the
            // next check then appends it to temp because the keys now match.
            if (groupType.equals("")) {
                groupData.add(info.timestamp);
                groupType = str;
            }

            if (groupType.equals(str)) {
                temp.add(info);
            } else {
                groupData.add(info.timestamp);
                childData.add(temp);
                temp = new ArrayList<RfCommHistoryItem>();
                temp.add(info);
                groupType = str;
            }
        }
        // Flushes the group still being collected, which the loop only stores when a later day
        // appears.
        childData.add(temp);
    }

    /**
     * Negative timestamps all share the key "00", so neighbouring ones fall into one group. Others
     * use yyyyMMdd, for example 20240105, so items group by calendar day.
     */
    private String getDateType(int timeStamp) {
        String type = "";
        if (timeStamp < 0) {
            type = "00";
        } else {
            type = Timer.getTime(timeStamp, "yyyyMMdd");
        }
        return type;
    }

    /** 设置列表点击事件 */
    private void setListTouchClick() {
        listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so an expanded group is never collapsed by a
                // tap.
                return true;
            }
        });
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Acts only when scrolling stops. The button is shown once anything past flat
                // position 0 is visible. The later check wins when the list's top is in view, so
                // GONE overrides VISIBLE.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (listview.getLastVisiblePosition() > 0) {
                        ivToTop.setVisibility(View.VISIBLE);
                    }
                    if (listview.getFirstVisiblePosition() == 0) {
                        ivToTop.setVisibility(View.GONE);
                    }
                    changeHeadView(lastVisibleItemPosition);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Stores the first visible flat position, header and child rows counted together.
                // changeHeadView uses it to decide which group's date to show.
                lastVisibleItemPosition = firstVisibleItem;
            }
        });
    }

    /** 改变头 */
    private void changeHeadView(int position) {

        // Maps a flat position to a group index. count starts as the number of children in group
        // 0, which is also the flat position of that group's last child, because the group's
        // header sits at position 0. Each later group adds its children plus one for its own
        // header. Example with groups of 3 and 2 children: count is 3. Position 3 picks group 0.
        // Position 4 exceeds 3, so count becomes 6 and group 1 is chosen. Past the end, the last
        // group is used.
        if (groupData.size() == 0) {
            return;
        }

        int count = childData.get(0).size();
        int index = 0;

        for (int i = 0; i < groupData.size(); i++) {
            if (position <= count || i + 1 >= childData.size()) {
                index = i;
                break;
            } else {
                count += childData.get(i + 1).size() + 1;
            }
        }

        String day = Timer.getTime(groupData.get(index), "dd");
        String mouth = Timer.getTime(groupData.get(index), "MM");
        String year = Timer.getTime(groupData.get(index), "yyyy" + (getString(R.string.rf_ds_year_none)));
        String week = Timer.getTime(groupData.get(index), "E");

        tvHeadDay.setText(day);
        tvHeadMouth.setText(mouth);
        tvHeadYear.setText(year);
        tvHeadWeek.setText(week);
    }

    /**
     * Login and info events re-resolve the device and re-check its status. A history summary asks
     * the helper to start querying. Each history item makes the helper pull from the SDK, and then
     * the list is rebuilt.
     */
    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);

        switch (event) {
            case CLib.UE_LOGOUT:
            case CLib.UE_LOGIN_OFFLINE:
            case CLib.UE_LOGIN_ONLINE:
            case CLib.UE_INFO_MODIFY:
            case CLib.UE_LOGIN_ERROR:
                refreashDevInfo();
                checkStatus(event, obj_handle, dev);
                break;
            case CLib.SAE_COMMON_CTRL_FAILED:
                AlertToast.showAlert(ChengpuHistoryActivity.this, getString(R.string.common_fail));
                break;
            case CLib.SAE_RF_DEV_COMM_HISTORY_SUMMARY:
                if (ChengpuTab.sharedHistoryQueryHelper != null) {
                    ChengpuTab.sharedHistoryQueryHelper.startQueryHistory();
                }
                break;
            case CLib.SAE_RF_DEV_COMM_HISTORY_ITEM:
                if (ChengpuTab.sharedHistoryQueryHelper != null) {
                    ChengpuTab.sharedHistoryQueryHelper.obtainHisFromSDK();
                    refreshHistory();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Holds the outline colour, title and description that getItemUiData derives for one record.
     */
    class HistoryUiData {
        String desc;
        String title;
        int drawColor;
    }

    /** 内容适配器 */
    public class ListItemAdapter extends BaseExpandableListAdapter {

        /**
         * Shows the lil_no_history view when there are no groups and hides it otherwise. This runs
         * after each data change, so the empty state tracks refreshHistory.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            View view = findViewById(R.id.lil_no_history);
            if (view == null) {
                Log.Activity.e("page_gatelock_hisrec.xml can not find view id=lil_no_history");
            }
            if (getGroupCount() == 0) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }

        @Override
        public int getGroupCount() {
            return groupData.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return childData.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupData.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Rows are not fetched through this method; getChildView reads childData directly.
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            OperGroupItemHodler ho = null;

            if (convertView != null) {
                ho = (OperGroupItemHodler) convertView.getTag();
            } else {
                ho = new OperGroupItemHodler(parent);
                convertView = ho.view;
                convertView.setTag(ho);
            }

            // The first group's date row is hidden, and its date appears in the fixed header while
            // the list's top is in view. Later groups show their day and year-month.
            if (groupPosition == 0) {
                ho.liview.setVisibility(View.GONE);
            } else {
                ho.liview.setVisibility(View.VISIBLE);
                // Seconds are multiplied as a long so that large timestamps do not overflow int
                // arithmetic before becoming milliseconds.
                Date date = new Date(Long.valueOf(groupData.get(groupPosition) * (long) 1000).longValue());
                String day = group_sdf_d.format(date);
                String ym = group_sdf_ym.format(date);
                ho.tvdItemDay.setText(day);
                ho.tvdItemYm.setText(ym);
            }

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            OperChildItemHodler ho = null;

            if (convertView != null) {
                ho = (OperChildItemHodler) convertView.getTag();
            } else {
                ho = new OperChildItemHodler(parent);
                convertView = ho.view;
                convertView.setTag(ho);
            }

            // Picks which timeline connector segments to draw. A single record gets none, the very
            // first record has no upper segment, and the very last record of the last group has no
            // lower segment. Every branch sets both visibilities, so a recycled row never keeps a
            // previous row's state.
            if (1 == groupData.size() && !childData.isEmpty() && childData.get(0).size() == 1) {// 只有一条记录，只显示一个小圆点
                ho.iconTop.setVisibility(View.INVISIBLE);
                ho.iconBottom.setVisibility(View.INVISIBLE);
            } else if (groupPosition == 0 && childPosition == 0) {// 第一条记录，只显示下面部分，上边的时间直线不显示
                ho.iconTop.setVisibility(View.INVISIBLE);
                ho.iconBottom.setVisibility(View.VISIBLE);
            } else if (groupPosition == groupData.size() - 1 && !childData.isEmpty() && childPosition == (childData.get(groupPosition).size() - 1)) {// 只显示最后的上边部分
                ho.iconTop.setVisibility(View.VISIBLE);
                ho.iconBottom.setVisibility(View.INVISIBLE);
            } else {// 其他的都显示
                ho.iconTop.setVisibility(View.VISIBLE);
                ho.iconBottom.setVisibility(View.VISIBLE);
            }

            // Each row's index pair comes from the same childData list that getChildrenCount
            // sizes, so the lookup stays in range for the adapter's own calls.
            RfCommHistoryItem lock = childData.get(groupPosition).get(childPosition);
            HistoryUiData uiData = getItemUiData(lock);

            // getItemUiData always returns a new object, so this branch is always taken.
            if (uiData != null) {
                Drawable drawableBg = buildRectangleDrawable(uiData.drawColor);
                ho.rlbg.setBackgroundDrawable(drawableBg);
                ho.tvItemTitle.setText(uiData.title);
                ho.tvItemDes.setText(uiData.desc);
                ho.tvItemTime.setText(getItemTime(lock.timestamp));
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }

    /**
     * 历史项的显示背景色创建
     */
    private Drawable buildRectangleDrawable(int color) {
        // Builds a rounded outline: 15dp corners, a 1dp stroke in the record's colour, and a
        // transparent fill. The list background shows through the fill.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);// 矩形
        drawable.setCornerRadius(MyUtils.dip2px(getApplicationContext(), 15));// 边角
        drawable.setStroke(MyUtils.dip2px(getApplicationContext(), 1), color); // 边框粗细及颜色
        drawable.setColor(Color.parseColor("#00000000")); // 透明背景
        return drawable;
    }

    /** 根据历史记录类型生成显示的颜色、标题和描述 */
    protected HistoryUiData getItemUiData(RfCommHistoryItem item) {
        // Chooses colour, title and description by item.type. Types 0, 4 and 5 append the name of
        // key item.value - 1, so value 1 means the first key. A space is inserted before the name
        // unless the current language is Chinese. Type 3 shows normal power when value is 0 and
        // low power for any other value. Every other type uses the default branch.
        HistoryUiData uiData = new HistoryUiData();
        StringBuffer sb = new StringBuffer();
        switch (item.type) {
            case 0:
                uiData.drawColor = Color.parseColor("#4243ff");
                uiData.title = getString(R.string.rf_hm_his_exe_title);
                sb.append(getString(R.string.rf_hm_his_exe_desp));
                if (!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
                    sb.append(" ");
                }
                sb.append(getKeyName(item.value - 1));
                uiData.desc = sb.toString();
                break;
            case 5:
                uiData.drawColor = Color.parseColor("#fe6ee4");
                uiData.title = getString(R.string.rf_hm_his_rename_title);
                sb.append(getString(R.string.rf_hm_his_rename_desp));
                if (!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
                    sb.append(" ");
                }
                sb.append(getKeyName(item.value - 1));
                uiData.desc = sb.toString();
                break;
            case 4:
                uiData.drawColor = Color.parseColor("#51ff5c");
                uiData.title = getString(R.string.rf_hm_his_edit_title);
                sb.append(getString(R.string.rf_hm_his_edit_desp));
                if (!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
                    sb.append(" ");
                }
                sb.append(getKeyName(item.value - 1));
                uiData.desc = sb.toString();
                break;
            case 3:
                if (item.value == 0) {
                    uiData.drawColor = Color.parseColor("#FFFF00");
                    uiData.title = getString(R.string.guard_title_normal_power);
                    uiData.desc = getString(R.string.guard_desp_normal_power);
                } else {
                    uiData.drawColor = Color.parseColor("#FB8996");
                    uiData.title = getString(R.string.guard_title_low_power);
                    uiData.desc = getString(R.string.guard_desp_low_power);
                }
                break;
            default:
                uiData.drawColor = Color.parseColor("#FFFF00");
                uiData.title = getString(R.string.guard_title_nonnormal_vibrate);
                uiData.desc = getString(R.string.guard_desp_error);
                break;
        }
        return uiData;
    }

    /**
     * Expects a zero-based key index. The configured key name is used when the panel, its key_conf
     * entry and a non-empty name all exist. Otherwise the generic key label is used, followed by
     * the one-based number only when it does not exceed key_num. Example: with value 3 and an
     * empty name, index 2 becomes 3; if key_num is 4, the result is the label followed by 3.
     */
    private String getKeyName(int index) {
        String desc = null;
        if (mCpScenePanel != null && mCpScenePanel.key_conf != null && index >= 0 && mCpScenePanel.key_conf.length > index && mCpScenePanel.key_conf[index] != null
                    && !TextUtils.isEmpty(mCpScenePanel.key_conf[index].name)) {
            desc = mCpScenePanel.key_conf[index].name;
        } else {
            index += 1;
            StringBuffer sb = new StringBuffer();
            sb.append(getString(R.string.rf_hm_his_key));
            if (mCpScenePanel != null && index <= mCpScenePanel.key_num){
                sb.append(index);
            }
            desc = sb.toString();
        }
        return desc;
    }

    /**
     * Converts seconds to milliseconds as a long and formats with child_sdf, giving HH:mm:ss in
     * the default locale.
     */
    protected String getItemTime(int time) {
        Date date = new Date(Long.valueOf(time * (long) 1000).longValue());
        return child_sdf.format(date);
    }

    /** 列表项的view 控件引用，子成员 */
    private class OperChildItemHodler {
        private View view;
        private View rlbg;
        private View iconTop;
        private View iconBottom;
        private TextView tvItemTitle;
        private TextView tvItemTime;
        private TextView tvItemDes;

        /**
         * Inflates the child row without attaching it to parent, which the list needs to add the
         * row itself. Its parts are then looked up inside the new row only.
         */
        public OperChildItemHodler(ViewGroup parent) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_gatelock_record_item_child, parent, false);
            iconTop = subFindViewById(R.id.hr_item_topline, view);
            iconBottom = subFindViewById(R.id.hr_item_bottomline, view);
            rlbg = subFindViewById(R.id.hr_title_rl, view);
            tvItemTitle = (TextView) subFindViewById(R.id.hr_item_title, view);
            tvItemDes = (TextView) subFindViewById(R.id.hr_item_dsp, view);
            tvItemTime = (TextView) subFindViewById(R.id.hr_item_time, view);
        }
    }

    /** 列表项的view 控件引用，组成员 */
    private class OperGroupItemHodler {
        private View view;
        private View liview;
        private TextView tvdItemDay;
        private TextView tvdItemYm;

        /**
         * Inflates the group row the same way, binding the date row that getGroupView hides for
         * the first group and its day and year-month texts.
         */
        public OperGroupItemHodler(ViewGroup parent) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_gatelock_record_item_group, parent, false);
            liview = subFindViewById(R.id.hr_ditem_li, view);
            tvdItemDay = (TextView) subFindViewById(R.id.hr_ditem_day, view);
            tvdItemYm = (TextView) subFindViewById(R.id.hr_ditem_ym, view);
        }
    }
}
