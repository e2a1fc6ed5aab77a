/*
 * Shows a detector device's event history as a date-grouped timeline that is always expanded, with
 * a header that shows a date. The mode is chosen in initData from the device stat. In legacy mode
 * the history array on the device object is merged with a per-serial local cache through
 * combineHistoryList, and onStop saves the merged list back to that cache. In new mode the items
 * are copied from WaterSensorTab.sharedHistoryQueryHelper. Either mode clears and refills
 * groupData and its matching child list, then redraws the adapter, expands every group and lets
 * changeHeadView pick the header date from the first visible list position. SDK events reaching
 * CallbackHandler trigger these rebuilds as data arrives.
 */
package com.galmevo.rf.watersensor;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.CommDetectorHistory;
import com.ixnezo.clib.CommDetectorStat;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.Timer;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.CommHistoryUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.lock.DoorHistoryLocalUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WaterSensorHistoryActivity extends BaseActivity {

    /**
     * Raw history records taken from the device object in initData; only entries with is_valid set
     * are used when rebuilding.
     */
    protected CommDetectorHistory[] historyList;
    private ExpandableListView listview;
    /**
     * Timestamp of the first entry in each group, shared by both modes. It feeds the group rows
     * and the header; a negative value marks a group whose device time was not synchronized.
     */
    private List<Integer> groupData;
    /**
     * Legacy-mode children, index-aligned with groupData. When there is no data it holds one empty
     * list while groupData stays empty.
     */
    private List<List<CommHistoryUtils.CommHistory>> childData;
    /**
     * Device records for the current legacy refresh, with cached records appended by
     * combineHistoryList. onStop persists this list.
     */
    private List<CommHistoryUtils.CommHistory> datalist;
    /**
     * Device handle from the intent extras. initData resolves it to obj, so it must be set before
     * initData runs.
     */
    private int handle;
    /**
     * Records read from the local cache for this device's serial in onResume; they are merged
     * after the device records.
     */
    private List<CommHistoryUtils.CommHistory> locallist = new ArrayList<CommHistoryUtils.CommHistory>();
    private CommHistoryUtils commHistory;
    protected Obj obj;
    private TextView tvHeadDay;
    private TextView tvHeadMouth;
    private TextView tvHeadWeek;
    private TextView tvHeadYear;
    private ListItemAdapter listAdapter;
    /**
     * Holds the first visible flat list position reported by onScroll, despite its name;
     * changeHeadView maps it to a group.
     */
    private int lastVisibleItemPosition = 0;
    private ImageView ivToTop;
    private View headLine;
    private SimpleDateFormat child_sdf;
    private SimpleDateFormat group_sdf_d;
    private SimpleDateFormat group_sdf_ym;
    /**
     * Timestamp passed to ClRFDevQueryHistory. It is read from the cache, replaced by the first
     * sorted device record, and saved in onStop.
     */
    private int lastTime = 0;
    private boolean isShowTitle;
    /**
     * Selects which pipeline (legacy or new) and which child list the adapter, header and
     * callbacks use. Set from the device stat in initData.
     */
    private boolean isSupportNewHistory = false;
    private List<RfCommHistoryItem> mHistoryList = new ArrayList<>();
    /**
     * New-mode children, index-aligned with groupData in the same way as childData.
     */
    private List<List<RfCommHistoryItem>> newHischildData;


    private Drawable violetDrawable; // 暂停布防
    private Drawable redDrawable; // 触发报警
    private Drawable blueDrawable; // 取消暂停
    private Drawable lightRedDrawable;
    private Drawable yellowDrawable; // 电池正常
    private Drawable brownDrawable;
    private Drawable greenDrawable; // 电池低电压
    private Drawable blackDrawable;
    private Drawable pinkDrawable; // 解除报警

    protected DevInfo devInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtraData must come first, because initData looks up obj by the handle it reads.
        getExtraData();
        initData();
        // The three formatters serve child row times, group row day, and group row year-month
        // (pattern from resources).
        child_sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        group_sdf_d = new SimpleDateFormat("dd", Locale.getDefault());
        group_sdf_ym = new SimpleDateFormat(getString(R.string.rf_ds_year_month), Locale.getDefault());
        commHistory = new CommHistoryUtils(this);
        datalist = new ArrayList<>();
        setContentView(R.layout.page_gatelock_hisrec);
        if (isShowTitle) {
            setTitle(getString(R.string.title_hisrec));
            setTitleVisibility(true);
        } else {
            setTitleVisibility(false);
        }
        // Needs the header TextViews to be assigned already; they are only looked up in
        // initSubView.
        setDefaultHead();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a device object nothing is loaded, and the list keeps whatever it showed before.
        if (obj == null) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            return;
        }
        if (isSupportNewHistory) {
            // Clears the helper's leave-history-page flag before reading the helper's histories.
            if (WaterSensorTab.sharedHistoryQueryHelper != null) {
                WaterSensorTab.sharedHistoryQueryHelper.setLeaveHistoryPage(false);
            }
            refreshNewHistoryListItemData();
        } else {
            // The cache is read before the device query so that refreshListItemData can append it
            // behind the device records.
            locallist.clear();
            if (commHistory != null) {
                lastTime = commHistory.getHistoryLastTime(obj.sn);
                locallist = commHistory.getHistoryJsonData(obj.sn);
            }
            Log.Activity.e("read localList.size = " + locallist.size() + " ,lastTime = " + lastTime);
            // Asks the device for history from lastTime on. The rebuild right after uses what the
            // device object already holds; a later UE_INFO_MODIFY callback rebuilds again.
            CLib.ClRFDevQueryHistory(handle, lastTime);
            refreshListItemData();
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();

        violetDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_violet_color);
        redDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_red_color);
        blueDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_blue_color);
        lightRedDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_lightred_color);
        yellowDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_yellow_color);
        brownDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_brown_color);
        greenDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_green_color);
        blackDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_black_color);
        pinkDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_pink_color);


        tvHeadDay = (TextView) subFindViewById(R.id.hr_headtv_day);
        tvHeadMouth = (TextView) subFindViewById(R.id.hr_headtv_mouth);
        tvHeadWeek = (TextView) subFindViewById(R.id.hr_headtv_week);
        tvHeadYear = (TextView) subFindViewById(R.id.hr_headtv_year);
        ivToTop = (ImageView) subFindViewById(R.id.iv_to_top);
        headLine = subFindViewById(R.id.hr_headview);
        groupData = new ArrayList<>();
        childData = new ArrayList<>();
        newHischildData = new ArrayList<>();
        listview = (ExpandableListView) subFindViewById(R.id.hr_list);
        listAdapter = new ListItemAdapter();
        listview.setAdapter(listAdapter);
        // No arrow indicator and no dividers; every group is kept expanded and group clicks are
        // swallowed in setListTouchClick.
        listview.setGroupIndicator(null);
        listview.setDivider(null);
        setBtnOnClick();
        setListTouchClick();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Skipped when the list is empty, so an empty refresh never overwrites the cache.
        if (commHistory != null && !datalist.isEmpty() && obj != null) {
            // Only the first DOORLOCAL_INFO_NUM entries of the merged list are kept, which bounds
            // the cache size.
            if (datalist.size() >= DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM) {
                commHistory.saveHistoryToJSON(obj.sn, datalist.subList(0, DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM));
            } else {
                commHistory.saveHistoryToJSON(obj.sn, datalist);
            }
            commHistory.saveLastTimeToJSON(obj.sn, lastTime);
            Log.Activity.e("save datalist.size = " + datalist.size() + " ,last_time = " + lastTime);
        }
    }

    private void setDefaultHead() {
        // Fills the header with the current date so it is not blank before any history loads;
        // changeHeadView replaces it once groups exist.
        int time = (int) (System.currentTimeMillis() / 1000);
        String day = Timer.getTime(time, "dd");
        String mouth = Timer.getTime(time, "MM");
        String year = Timer.getTime(time, "yyyy" + this.getString(R.string.rf_ds_year_none));
        String week = Timer.getTime(time, "E");
        tvHeadDay.setText(day);
        tvHeadMouth.setText(mouth);
        tvHeadYear.setText(year);
        tvHeadWeek.setText(week);
    }

    private void setBtnOnClick() {
        ivToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps to the first flat position and shows that group's date at once, instead of
                // waiting for a scroll-idle event.
                listview.setSelection(0);
                changeHeadView(0);
                ivToTop.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void getExtraData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            handle = bundle.getInt("handle");
            isShowTitle = bundle.getBoolean("isShowTitle");
        }
    }

    /**
     * Re-resolves obj from handle and, for a Slave whose dev_type/ext_type pair matches the listed
     * values, takes the history array and the new-history support flag from its private data.
     * Returns whether historyList is set; refreshListItemData stops when it is not.
     */
    protected boolean initData() {
        obj = UserManager.getObjByHandle(handle, isPhoneUser);
        if (obj != null && obj.dev_info != null) {
            devInfo = obj.dev_info;
            if (obj instanceof Slave) {
                Slave childSlave = (Slave) obj;
                if (childSlave != null && childSlave.rfdev != null
                        && childSlave.rfdev.dev_priv_data != null
                        && ((childSlave.dev_type == 30 && childSlave.ext_type == 51) || childSlave.ext_type == 50)) {
                    historyList = ((CommDetector) childSlave.rfdev.dev_priv_data).his;
                    CommDetectorStat stat = ((CommDetector) childSlave.rfdev.dev_priv_data).stat;
                    // Without a stat object, isSupportNewHistory keeps its previous value.
                    if (stat != null) {
                        isSupportNewHistory = stat.is_support_new_history;
                    }
                }
            }
        }
        return historyList != null;
    }

    /**
     * New-mode rebuild: copies every history item from the shared helper, regroups them, redraws
     * the list, expands every group and resyncs the header. When the helper is null the list ends
     * up empty.
     */
    private void refreshNewHistoryListItemData() {
        mHistoryList.clear();
        groupData.clear();
        newHischildData.clear();

        if (WaterSensorTab.sharedHistoryQueryHelper != null) {
            mHistoryList.addAll(WaterSensorTab.sharedHistoryQueryHelper.getAllHistories());
        }
        addNewHistoryGroupInfo();
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
            for (int i = 0; !groupData.isEmpty() && i < groupData.size(); i++) {
                listview.expandGroup(i);
            }
        }
        changeHeadView(lastVisibleItemPosition);
    }

    /**
     * Groups consecutive items by getDateType, in the helper's order. Entries with timestamp 0 are
     * dropped. A trailing child list is always appended, so with no items the child list holds one
     * empty list while groupData is empty.
     */
    private void addNewHistoryGroupInfo() {
        List<RfCommHistoryItem> groupItems = new ArrayList<>();

        // 按分组类型添加
        String groupType = "";
        for (RfCommHistoryItem historyItem : mHistoryList) {
            if (historyItem.timestamp == 0) {
                continue;
            }
            String newDateType = getDateType(historyItem.timestamp);
            if (groupType.equals("")) {
                // Runs only for the first kept item. That item then falls into the equal-type
                // branch below, so it starts the first group.
                groupData.add(historyItem.timestamp);
                groupType = newDateType;
            }
            if (groupType.equals(newDateType)) {
                groupItems.add(historyItem);
            } else {
                // A new date starts a new group: its first timestamp goes into groupData, and the
                // finished group's items are pushed in the same step, keeping both lists aligned.
                groupData.add(historyItem.timestamp);
                newHischildData.add(groupItems);

                groupItems = new ArrayList<>();
                groupItems.add(historyItem);
                groupType = newDateType;
            }
        }
        newHischildData.add(groupItems);
    }

    /**
     * A negative timestamp means the device time was not synchronized. "00" never equals a real
     * date (yyyyMMdd), so such entries never join a dated group.
     */
    private String getDateType(int timestamp) {
        if (timestamp < 0) {
            return "00";
        }
        return Timer.getTime(timestamp, "yyyyMMdd");
    }

    /**
     * Legacy rebuild: collects the valid device records, sorts them, appends cached records that
     * are not already present, groups by day and redraws. It returns early with no change if
     * initData finds no history array.
     */
    private void refreshListItemData() {
        boolean init = initData();
        if (!init) {
            return;
        }
        if (obj == null) {
            return;
        }
        datalist.clear();
        groupData.clear();
        childData.clear();

        if (historyList != null) {
            for (CommDetectorHistory pHistory : historyList) {
                if (pHistory.is_valid) {
                    CommHistoryUtils.CommHistory history = new CommHistoryUtils.CommHistory(pHistory);
                    datalist.add(history);
                }
            }
        }
        if (datalist.size() > 0) {
            // Collections.sort is stable, so reversing first flips the relative order of records
            // that compare equal.
            Collections.reverse(datalist);
            Collections.sort(datalist);
            // lastTime becomes the time of the first record in sorted order, and is used for the
            // next device query and saved in onStop.
            lastTime = datalist.get(0).time_stamp;
        }

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < datalist.size(); i++) {
            sb.append(i + " " + datalist.get(i).time_stamp + "\n");
        }

        StringBuffer sb2 = new StringBuffer();
        for (int i = 0; i < locallist.size(); i++) {
            sb2.append(i + " " + locallist.get(i).time_stamp + "\n");
        }

        // Mutates datalist in place. The grouped view and the list saved in onStop therefore both
        // include the merged cache entries.
        combineHistoryList(locallist, datalist);
        addGroupInfo();
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
            for (int i = 0; i < groupData.size(); i++) {
                listview.expandGroup(i);
            }
        }
        changeHeadView(lastVisibleItemPosition);
    }

    /**
     * 将本地缓存的记录 localList 合并到 allList 尾部。
     * 若 localList 的开头与 allList 从某一位置起的剩余部分完全重合，则只追加 localList 中未重合的部分，
     * 否则追加整个 localList。
     *
     * @param localList     本地
     * @param allList       所有
     * */
    public static  void combineHistoryList( List<CommHistoryUtils.CommHistory> localList,
                                                   List<CommHistoryUtils.CommHistory> allList) {
        // Example: allList [A,B,C] and localList [B,C,D,E]. Head B matches index 1; C equals C;
        // the scan stops at the end of allList with loci 2, so [D,E] is appended, giving
        // [A,B,C,D,E]. When a partial match fails, the search moves on to the next occurrence of
        // the head.
        if (localList == null || localList.isEmpty()) {
            return;
        }
        // A list created here is local to this call and is not visible to the caller.
        if (allList == null) {
            allList = new ArrayList<CommHistoryUtils.CommHistory>();
        }

        if (allList.isEmpty()) {
            allList.addAll(localList);
            return;
        }

        // 如果直接是顺序则说明没有交集了，直接相加
        if (localList.get(0).time_stamp < allList.get(allList.size() - 1).time_stamp) {
            allList.addAll(localList);
            return;
        }

        int allListSize = allList.size();
        int localListSize = localList.size();
        CommHistoryUtils.CommHistory head = localList.get(0);
        for (int index = 0; index < allListSize; index++) {
            // Matching uses CommHistory.equals, not time_stamp, so two records with equal times
            // can still differ.
            if (head.equals(allList.get(index))) {
                int loci = 1; // localList的起点
                boolean matched = true;
                // 从该位置开始逐项比较 localList 和 allList
                for (int alli = loci + index; alli < allListSize && loci < localListSize; loci++, alli++) {
                    if (!localList.get(loci).equals(allList.get(alli))) {
                        matched = false;
                        break;
                    }
                }

                // 一直匹配到其中一个列表结尾，只追加本地剩余的数据
                if (matched) {
                    allList.addAll(localList.subList(loci, localListSize));
                    return;
                }
            }
        }

        // 如果没有重合的数据，则直接相加
        allList.addAll(localList);
    }

    /**
     * Only consecutive entries are grouped, by date ("yyyyMMdd"). Example: entries on the 5th,
     * 5th and 4th of one month give groupData [t0, t2] and children [[t0, t1], [t2]].
     */
    private void addGroupInfo() {
        // Like addNewHistoryGroupInfo, but with no filter for zero or negative timestamps. The
        // trailing add always runs, so childData gets one empty list when datalist is empty.
        List<CommHistoryUtils.CommHistory> childDatalist = new ArrayList<CommHistoryUtils.CommHistory>();
        String groupType = "";
        for (CommHistoryUtils.CommHistory history : datalist) {
            String newDateType = Timer.getTime(history.time_stamp, "yyyyMMdd");
            if (groupType.equals("")) {
                groupData.add(history.time_stamp);
                groupType = newDateType;
            }
            if (groupType.equals(newDateType)) {
                childDatalist.add(history);
            } else {
                groupData.add(history.time_stamp);
                childData.add(childDatalist);

                childDatalist = new ArrayList<CommHistoryUtils.CommHistory>();
                childDatalist.add(history);
                groupType = newDateType;
            }
        }
        childData.add(childDatalist);
    }

    private void setListTouchClick() {
        listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so groups cannot be collapsed by tapping.
                return true;
            }
        });
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Both checks run. When the list is back at the top, the second check wins and
                    // hides the button.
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
                // Records the position on every scroll callback; it is used only when scrolling
                // goes idle, or when a refresh resyncs the header.
                lastVisibleItemPosition = firstVisibleItem;
            }
        });
    }

    /**
     * Maps a flat list position to its group. mCount is the flat index of the last child of group
     * i. Example: group sizes [3,2] give flat layout header 0, children 1–3, header 4, children
     * 5–6. Position 4 fails 4<=3, mCount becomes 3+2+1=6, so group 1. Positions past the end land
     * on the last group.
     */
    private void changeHeadView(int mPosition) {
        int mCount = 0;
        int groupPos = 0;
        // Early return with no groups also guards the get(0) calls below against an empty child
        // list.
        if (groupData.size() == 0) {
            return;
        }
        if (isSupportNewHistory) {
            mCount = newHischildData.get(0).size();
        } else {
            mCount = childData.get(0).size();
        }
        for (int i = 0; i < groupData.size(); i++) {
            if (isSupportNewHistory) {
                if (mPosition <= mCount) {
                    groupPos = i;
                    break;
                }
                if (i + 1 < newHischildData.size()) {
                    mCount += newHischildData.get(i + 1).size() + 1;
                } else {
                    groupPos = i;
                    break;
                }
            } else {
                if (mPosition <= mCount) {
                    groupPos = i;
                    break;
                } else if (i + 1 < childData.size()) {
                    mCount += (childData.get(i + 1).size() + 1);
                } else {
                    groupPos = i;
                    break;
                }
            }
        }
        // 时间不同步
        if (groupData.get(groupPos) < 0) {
            headLine.setVisibility(View.GONE);
            tvHeadDay.setVisibility(View.GONE);
            tvHeadYear.setVisibility(View.GONE);
            tvHeadMouth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tvHeadWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            tvHeadMouth.setText(getString(R.string.lock_device));
            tvHeadWeek.setText(getString(R.string.lock_time_unsynchronous));
        } else {
            headLine.setVisibility(View.VISIBLE);
            tvHeadDay.setVisibility(View.VISIBLE);
            tvHeadYear.setVisibility(View.VISIBLE);
            tvHeadMouth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            tvHeadWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            String day = Timer.getTime(groupData.get(groupPos), "dd");
            String mouth = Timer.getTime(groupData.get(groupPos), "MM");
            String year = Timer.getTime(groupData.get(groupPos), "yyyy" + this.getString(R.string.rf_ds_year_none));
            String week = Timer.getTime(groupData.get(groupPos), "E");
            tvHeadDay.setText(day);
            tvHeadMouth.setText(mouth);
            tvHeadYear.setText(year);
            tvHeadWeek.setText(week);
        }
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int callback_handle) {
        Log.CLib.i(String.format("--history--Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
                event, obj_handle, callback_handle));
        // The base handler runs first; the events below only add page-specific refreshes.
        super.CallbackHandler(event, obj_handle, callback_handle);
        switch (event) {
            case CLib.UE_INFO_MODIFY:
                if (!isSupportNewHistory) {
                    // In new mode this event is ignored; the list is rebuilt from helper item
                    // events instead.
                    refreshListItemData();
                }
                break;
            case CLib.SAE_RF_DEV_COMM_HISTORY_SUMMARY:
                if (isSupportNewHistory) {
                    // The summary event starts the helper's query; item events for that query then
                    // arrive as SAE_RF_DEV_COMM_HISTORY_ITEM.
                    if (WaterSensorTab.sharedHistoryQueryHelper != null) {
                        WaterSensorTab.sharedHistoryQueryHelper.startQueryHistory();
                    }
                }
                break;
            case CLib.SAE_RF_DEV_COMM_HISTORY_ITEM:
                if (isSupportNewHistory && WaterSensorTab.sharedHistoryQueryHelper != null) {
                    // The helper pulls the items from the SDK first, so the rebuild that follows
                    // sees them.
                    WaterSensorTab.sharedHistoryQueryHelper.obtainHisFromSDK();
                    refreshNewHistoryListItemData();
                }
                break;
            case CLib.SAE_COMMON_CTRL_FAILED:
                AlertToast.showAlert(this, getString(R.string.common_fail));
                break;
            case CLib.UE_LOGOUT:
            case CLib.UE_LOGIN_OFFLINE:
            case CLib.UE_LOGIN_ONLINE:
            case CLib.UE_LOGIN_ERROR:
                // Login-state changes re-resolve obj and devInfo before passing them to
                // checkStatus.
                initData();
                checkStatus(event, obj_handle, devInfo);
                break;
            default:
                break;
        }
    }


    /**
     * Legacy codes: info_type 0 is alarm, 1 is battery, 2 is pause. A value other than 0 or 1, or
     * an unknown type, leaves title, desc and draw null.
     */
    protected HistoryUiData getItemUiData(CommHistoryUtils.CommHistory data) {
        HistoryUiData hisUi = new HistoryUiData();
        switch (data.info_type) {
            case 0: { // 变化报警和解除
                if (data.value == 1) {
                    hisUi.draw = redDrawable;
                    hisUi.title = getString(R.string.guard_title_alarm);
                    hisUi.desc = getString(R.string.guard_desp_alarm);
                } else if (data.value == 0) {
                    hisUi.draw = pinkDrawable;
                    hisUi.title = getString(R.string.guard_title_safe);
                    hisUi.desc = getString(R.string.guard_desp_safe);
                }
                break;
            }
            case 1: { // 电量低电压和恢复
                if (data.value == 1) {
                    hisUi.draw = greenDrawable;
                    hisUi.title = getString(R.string.guard_title_low_power);
                    hisUi.desc = getString(R.string.guard_desp_low_power);
                } else if (data.value == 0) {
                    hisUi.draw = yellowDrawable;
                    hisUi.title = getString(R.string.guard_title_normal_power);
                    hisUi.desc = getString(R.string.guard_desp_normal_power);
                }
                break;
            }
            case 2: { // 布防暂停和恢复
                if (data.value == 1) {
                    hisUi.draw = violetDrawable;
                    hisUi.title = getString(R.string.guard_title_pause);
                    hisUi.desc = getString(R.string.guard_desp_pause);
                } else if (data.value == 0) {
                    hisUi.draw = blueDrawable;
                    hisUi.title = getString(R.string.guard_title_pause_canel);
                    hisUi.desc = getString(R.string.guard_desp_pause_canel);
                }
                break;
            }
        }
        return hisUi;
    }

    /**
     * New-item codes differ from the legacy ones: type 1 is pause and 3 is battery. Unknown types
     * fall back to the alarm style.
     */
    protected HistoryUiData getItemUiData(RfCommHistoryItem newData) {
        HistoryUiData hisUi = new HistoryUiData();
        switch (newData.type) {
            case 0: { // 变化报警和解除
                if (newData.value == 1) {
                    hisUi.draw = redDrawable;
                    hisUi.title = getString(R.string.guard_title_alarm);
                    hisUi.desc = getString(R.string.guard_desp_alarm);
                } else if (newData.value == 0) {
                    hisUi.draw = pinkDrawable;
                    hisUi.title = getString(R.string.guard_title_safe);
                    hisUi.desc = getString(R.string.guard_desp_safe);
                }
                break;
            }
            case 1: { // 布防暂停和恢复
                if (newData.value == 1) {
                    hisUi.draw = violetDrawable;
                    hisUi.title = getString(R.string.guard_title_pause);
                    hisUi.desc = getString(R.string.guard_desp_pause);
                } else if (newData.value == 0) {
                    hisUi.draw = blueDrawable;
                    hisUi.title = getString(R.string.guard_title_pause_canel);
                    hisUi.desc = getString(R.string.guard_desp_pause_canel);
                }
                break;
            }
            case 3: { // 电量低电压和恢复
                if (newData.value == 1) {
                    hisUi.draw = greenDrawable;
                    hisUi.title = getString(R.string.guard_title_low_power);
                    hisUi.desc = getString(R.string.guard_desp_low_power);
                } else if (newData.value == 0) {
                    hisUi.draw = yellowDrawable;
                    hisUi.title = getString(R.string.guard_title_normal_power);
                    hisUi.desc = getString(R.string.guard_desp_normal_power);
                }
                break;
            }
            default: { //给个默认值，添加新的历史条目时，需添加相应判断
                hisUi.draw = redDrawable;
                hisUi.title = getString(R.string.guard_title_alarm);
                hisUi.desc = getString(R.string.guard_desp_alarm);
            }
        }
        return hisUi;
    }


    protected String getItemTime(int time) {
        // The multiply is done in long, because seconds times 1000 overflows int; for example
        // 1,700,000,000 * 1000 exceeds Integer.MAX_VALUE.
        Date date = new Date(Long.valueOf(time * 1000L).longValue());
        return child_sdf.format(date);
    }

    /**
     * Row content for one history entry; each field is null when getItemUiData matched no case.
     */
    public static class HistoryUiData {
        String title;
        String desc;
        Drawable draw;
    }

    public class ListItemAdapter extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Child data is read directly from the list fields in getChildView, so this is never
            // used for binding.
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            // Holder is created once per inflated row and kept in the view tag, so recycled rows
            // skip the lookups.
            OperChildItemHodler hodler;
            if (convertView != null) {
                hodler = (OperChildItemHodler) convertView.getTag();
            } else {
                hodler = new OperChildItemHodler(parent);
                convertView = hodler.view;
                convertView.setTag(hodler);
            }
            // Hides the top and bottom timeline connectors at the ends. A single entry hides both,
            // the first child of the first group has no top line, and the last child of the last
            // group has no bottom line.
            if(1 == groupData.size() && (!childData.isEmpty() && childData.get(0).size() == 1 || !newHischildData.isEmpty() && newHischildData.get(0).size() == 1)){ //只有一个子条目，top，bottom都不可视
                hodler.iconTop.setVisibility(View.INVISIBLE);
                hodler.iconBottom.setVisibility(View.INVISIBLE);
            }else {
                if (groupPosition == 0 && childPosition == 0) {
                    hodler.iconTop.setVisibility(View.INVISIBLE);
                    hodler.iconBottom.setVisibility(View.VISIBLE);
                } else if (groupPosition == groupData.size() - 1 && (!newHischildData.isEmpty() && childPosition == newHischildData.get(groupPosition).size() - 1 || !childData.isEmpty() && childPosition == childData.get(groupPosition).size() - 1)) {
                    hodler.iconTop.setVisibility(View.VISIBLE);
                    hodler.iconBottom.setVisibility(View.INVISIBLE);
                } else {
                    hodler.iconTop.setVisibility(View.VISIBLE);
                    hodler.iconBottom.setVisibility(View.VISIBLE);
                }
            }

            if (isSupportNewHistory) {
                RfCommHistoryItem item = newHischildData.get(groupPosition).get(childPosition);
                HistoryUiData historyUiData=getItemUiData(item);
                int time = item.timestamp;

                hodler.tvItemTitle.setText(historyUiData.title);
                hodler.tvItemDes.setText(historyUiData.desc);
                hodler.rlbg.setBackgroundDrawable(historyUiData.draw);
                // A negative time marks unsynchronized device time: the time is hidden and the row
                // background is disabled.
                if (time < 0) {
                    hodler.tvItemTime.setVisibility(View.GONE);
                    hodler.rlbg.setEnabled(false);
                } else {
                    hodler.tvItemTime.setVisibility(View.VISIBLE);
                    hodler.tvItemTime.setText(getItemTime(time));
                    hodler.rlbg.setEnabled(true);
                }
            } else {
                CommHistoryUtils.CommHistory history = childData.get(groupPosition).get(childPosition);
                HistoryUiData historyUiData=getItemUiData(history);
                int time = history.time_stamp;

                hodler.rlbg.setBackgroundDrawable(historyUiData.draw);
                hodler.tvItemTitle.setText(historyUiData.title);
                hodler.tvItemDes.setText(historyUiData.desc);
                hodler.tvItemTime.setText(getItemTime(time));
            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            if (isSupportNewHistory) {
                // Relies on the child list matching groupData in size, which the grouping methods
                // keep.
                return newHischildData.get(groupPosition).size();
            } else {
                return childData.get(groupPosition).size();
            }
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupData.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groupData.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            OperGroupItemHodler hodler;
            if (convertView != null) {
                hodler = (OperGroupItemHodler) convertView.getTag();
            } else {
                hodler = new OperGroupItemHodler(parent);
                convertView = hodler.view;
                convertView.setTag(hodler);
            }
            // The first group's date row is hidden.
            if (groupPosition == 0) {
                hodler.liview.setVisibility(View.GONE);
            } else {
                hodler.liview.setVisibility(View.VISIBLE);
                long time = groupData.get(groupPosition);
                String day = "";
                // Seconds to milliseconds in long before formatting; a negative value keeps its
                // sign and selects the unsynchronized style.
                time = time * 1000;
                //小于0认为时间不同步
                if (time < 0) {
                    hodler.llBackgroud.setBackgroundResource(R.drawable.shape_rect_bule);
                    day = getString(R.string.lock_time_unsynchronous);
                    hodler.tvdItemYm.setVisibility(View.GONE);
                    hodler.tvdItemDay.setTextColor(getResources().getColor(R.color.background_grayer));
                } else {
                    hodler.llBackgroud.setBackgroundResource(R.drawable.shape_rect_white);
                    hodler.tvdItemYm.setVisibility(View.VISIBLE);
                    hodler.tvdItemDay.setTextColor(getResources().getColor(R.color.main_color));
                    day = group_sdf_d.format(new Date(time));
                    String mouth = group_sdf_ym.format(new Date(time));
                    hodler.tvdItemYm.setText(mouth);
                }
                hodler.tvdItemDay.setText(day);
            }
            return convertView;
        }

        private class OperGroupItemHodler {
            private View view;
            private View liview;
            private TextView tvdItemDay;
            private TextView tvdItemYm;
            private LinearLayout llBackgroud;

            public OperGroupItemHodler(ViewGroup parent) {
                // Inflated without attaching, since the adapter returns the view to the list.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_gatelock_record_item_group, parent, false);
                liview = subFindViewById(R.id.hr_ditem_li, view);
                tvdItemDay = (TextView) subFindViewById(R.id.hr_ditem_day, view);
                tvdItemYm = (TextView) subFindViewById(R.id.hr_ditem_ym, view);
                llBackgroud = (LinearLayout) subFindViewById(R.id.ll_history_item_bg, view);
            }
        }

        private class OperChildItemHodler {
            private View view;
            private View iconTop;
            private View iconBottom;
            private View rlbg;
            private TextView tvItemTitle;
            private TextView tvItemDes;
            private TextView tvItemTime;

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

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Rows are display-only; taps on children do nothing.
            return false;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Toggles the empty-state view on every data change, so both refresh paths update it.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            View llnohistory = findViewById(R.id.lil_no_history);
            if (llnohistory == null) {
                Log.Activity.e("page_gatelock_hisrec.xml can not find view id=lil_no_history");
            }
            if (getGroupCount() == 0) {
                llnohistory.setVisibility(View.VISIBLE);
            } else {
                llnohistory.setVisibility(View.GONE);
            }
        }

    }
}
