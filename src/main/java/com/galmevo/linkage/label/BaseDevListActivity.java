/*
 * An abstract activity that shows devices grouped in a swipeable expandable list and behaves in
 * one of several modes taken from the launching intent. The two parallel lists hold the data: the
 * children of mGroupList.get(i) sit in mChildList.get(i). refreshUI runs on every onStart; it
 * fills those lists through LabelHelper or through the subclass hooks, then creates or refreshes
 * the adapter. In the selection modes, clicks toggle check state and subclasses read the result
 * through the getAllSelected methods. In the list modes, clicks open control pages, and swipe
 * actions and the shortcut bar send open, close and defence commands to devices.
 */
package com.galmevo.linkage.label;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.SwipeListView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgLabelExport;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class BaseDevListActivity extends BaseActivity
        implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener, LabelDevListAdapter.OnItemCheckListener {

    /**
     * Handed to gotoControlPage in onChildClick instead of this.
     */
    private WeakReference<BaseDevListActivity> activityWeakReference;
    /**
     * Called at the end of onCreate with the mode read from the intent extras.
     */
    protected abstract void initTitleView(int itemModel);

    private SwipeListView mSwipeListView = null;
    private LabelDevListAdapter mLabelDevAdapter = null;

    private RelativeLayout mRlEmptyView = null;
    private TextView mTxtEmptyTips = null;
    private TextView mTxtEmptyDesc = null;
    private ImageView mImgVEmptyIcon = null;

    // Shortcut Op
    private LinearLayout mLlShortcut = null;
    private LinearLayout mLlOpen = null;
    private LinearLayout mLlClose = null;
    private LinearLayout mLlDefence = null;
    private LinearLayout mLlOffence = null;

    /**
     * Group rows, kept index-aligned with mChildList; the adapter receives both lists by
     * reference, so changes show after notifyDataChanged.
     */
    private List<DevLabelItem> mGroupList = new ArrayList<DevLabelItem>();
    private List<List<DevLabelItem>> mChildList = new ArrayList<List<DevLabelItem>>();

    /** 界面样式模式 */
    protected int mItemModel = 0;

    /** 标签ID */
    protected short mLabelId = 0;

    /**
     * Optional "title" extra; when it is null or empty, onCreate uses R.string.label_edit instead.
     */
    private String mCurTitle = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityWeakReference = new WeakReference<BaseDevListActivity>(this);
        // Extras are read before anything else so that mCurTitle and mItemModel are set when the
        // title and title view are configured below.
        getExtraData();
        setContentView(R.layout.activity_label_list);
        setTitleVisibility(true);
        if (!TextUtils.isEmpty(mCurTitle)) {
            setTitle(mCurTitle);
        } else {
            setTitle(getString(R.string.label_edit));
        }
        initTitleView(mItemModel);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rebuilds the list on every start, so returning from a control page shows current device
        // state.
        refreshUI();
    }

    /** 提供获取所有选中的设备功能 */
    protected List<DevInfo> getAllSelectedDev() {
        // Collects checked children across all groups; a checked child whose devInfo is null is
        // left out.
        List<DevInfo> selectedList = new ArrayList<DevInfo>();
        for(int groupIndex = 0; groupIndex < mChildList.size(); groupIndex++) {
            List<DevLabelItem> childList = mChildList.get(groupIndex);
            for (DevLabelItem item : childList) {
                if(item.selected && item.devInfo != null) {
                    selectedList.add(item.devInfo);
                }
            }
        }
        return selectedList;
    }

    /** 提供获取所有选中子设备SN功能 */
    protected ArrayList<Long> getAllSelectedSN() {
        // Unlike getAllSelectedDev, this includes a checked child's sn even when its devInfo is
        // null.
        ArrayList<Long> selectedList = new ArrayList<>();
        for(int groupIndex = 0; groupIndex < mChildList.size(); groupIndex++) {
            List<DevLabelItem> childList = mChildList.get(groupIndex);
            for (DevLabelItem item : childList) {
                if (item.selected) {
                    selectedList.add(item.sn);
                }
            }
        }
        return selectedList;
    }

    @NonNull
    protected List<List<DevLabelItem>> getAllSelectItems() {
        // Keeps the grouping but drops groups with no qualifying child, so an index in the result
        // need not match a group index. For example, with checked items only in groups 0 and 2,
        // the result has two lists at indexes 0 and 1.
        List<List<DevLabelItem>> selectList = new ArrayList<>();
        for (List<DevLabelItem> childList : mChildList) {
            List<DevLabelItem> groupItem = null;
            for (DevLabelItem item : childList) {
                if (item.selected && item.devInfo != null && item.wuDev != null) {
                    if (groupItem == null)
                        groupItem = new LinkedList<>();
                    groupItem.add(item);
                }
            }
            if (groupItem != null)
                selectList.add(groupItem);
        }
        return selectList;
    }

    /**
     * Before the first notifyDataChanged there is no adapter, and the list counts as empty.
     */
    protected boolean devListIsEmpty() {
        if (mLabelDevAdapter == null) {
            return true;
        }
        return mLabelDevAdapter.isEmpty();
    }

    private void getExtraData() {
        Bundle bData = getIntent().getExtras();
        if (bData != null) {
            // Reads the model, label id and title, then lets the subclass take its own keys from
            // the same bundle; nothing is read when there are no extras.
            mItemModel = bData.getInt("model");
            mLabelId = bData.getShort("label_id");
            mCurTitle = bData.getString("title");
            takeBundleParams(bData);
        }
    }

    protected abstract void takeBundleParams(Bundle bData);

    /** 通知数据变化 */
    private void notifyDataChanged() {
        // The first call builds the adapter, attaches it and registers the swipe and check
        // listeners. Later calls only update and notify it, because the adapter already references
        // mGroupList and mChildList.
        if (mLabelDevAdapter == null) {
            mLabelDevAdapter = new LabelDevListAdapter(this, mGroupList, mChildList);
            mLabelDevAdapter.setSwipeListView(mSwipeListView);
            // Recomputed from the current item count on each call because the count changes after
            // every refresh.
            mLabelDevAdapter.setUnScrollPos(mLabelDevAdapter.getAllItemCount());
            mSwipeListView.setAdapter(mLabelDevAdapter);
            mLabelDevAdapter.setItemModel(mItemModel);
            mLabelDevAdapter.setOnGroupSwipeItemClickListener(groupSlideListener);
            mLabelDevAdapter.setOnChildSwipeItemClickListener(childSildeListener);
            mLabelDevAdapter.setOnItemCheckListener(this);
        } else {
            mLabelDevAdapter.setUnScrollPos(mLabelDevAdapter.getAllItemCount());
            mLabelDevAdapter.notifyDataSetChanged();
        }
    }

    /** 为列表填充数据 */
    private boolean initData() {
        // 获取当前标签下的设备成员
        LnkgLabelExport labelExport = LabelHelper.getInstance().getCurCommunityLabelById(mLabelId);
        // Falls back to an empty label with an empty member list, so the filters below never
        // receive a null devMembers.
        if (labelExport == null) {
            labelExport = new LnkgLabelExport();
            labelExport.devMembers = new ArrayList<>();
        }

        //初始化加载设备
        if (mItemModel == LabelDevListAdapter.MODEL_LABEL_DEV_SELECT) {
            // 过滤出当前社区下的设备
            LabelHelper.getInstance().filterCurCommunityDevToGroup(this, mGroupList, mChildList, labelExport.devMembers);
            LabelHelper.getInstance().sortGroupAndChildList(mGroupList, mChildList, 1);
        } else if (mItemModel == LabelDevListAdapter.MODEL_LABEL_DEV_LIST) {
            // 过滤出当前标签下的所有对象设备
            LabelHelper.getInstance().filterCurLabelDevToGroup(this, mGroupList, mChildList, labelExport.devMembers);
            LabelHelper.getInstance().sortGroupAndChildList(mGroupList, mChildList, 1);
            handleShortcut();
        } else if (mItemModel == LabelDevListAdapter.MODEL_APPLI_DEV_SELECT || mItemModel == LabelDevListAdapter.MODEL_COMM_DEV_LIST) {
            // 由业务逻辑层直接提供需特定显示的设备
            List<DevInfo> devList = obtainShowDevs();
            List<Long> snList = obtainSeletedSn();
            // When the subclass supplies no devices, the lists are left as they are and the page
            // relies on the empty view.
            if (devList != null && !devList.isEmpty()) {
                LabelHelper.getInstance().filterSpecialDevToGroup(this, mGroupList, mChildList, devList, snList);
            }
            if (mItemModel == LabelDevListAdapter.MODEL_COMM_DEV_LIST) {
                handleShortcut();
            }
        }

        // This always returns true, so refreshUI always goes on to notifyDataChanged.
        return true;
    }

    /**
     * Shows the open/close pair if any group has devAttr 1 or 4, and the defence pair if any group
     * has devAttr 2, 3 or 4. The flags stop repeated setVisibility calls once a pair is visible;
     * nothing here hides the pairs again.
     */
    private void handleShortcut() {
        boolean beyond = false;
        boolean offence = false;
        for (DevLabelItem devItem : mGroupList) {
            if (!beyond && (devItem.devAttr == 1 || devItem.devAttr == 4)) {
                mLlShortcut.setVisibility(View.VISIBLE);
                mLlOpen.setVisibility(View.VISIBLE);
                mLlClose.setVisibility(View.VISIBLE);
                beyond = true;
            }
            if (!offence && (devItem.devAttr == 2
                    || devItem.devAttr == 3
                    || devItem.devAttr == 4)) {
                mLlShortcut.setVisibility(View.VISIBLE);
                mLlDefence.setVisibility(View.VISIBLE);
                mLlOffence.setVisibility(View.VISIBLE);
                offence = true;
            }
        }
    }

    protected void refreshUI() {
        if (initData()) {
            notifyDataChanged();
        }
    }

    private View createHeaderView(String tips) {
        // Builds a list header: a 12sp tip text padded 16/20/16/15 dp, followed by a 2px divider
        // line.
        LinearLayout headView = new LinearLayout(this);
        headView.setOrientation(LinearLayout.VERTICAL);
        headView.setBackgroundColor(getResources().getColor(R.color.white_95));

        TextView headTipView = new TextView(this);
        headTipView.setText(tips);
        headTipView.setTextColor(getResources().getColor(R.color.black_60));
        headTipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        headTipView.setPadding(ScreenUtil.dp2px(this, 16), ScreenUtil.dp2px(this, 20),
                ScreenUtil.dp2px(this, 16), ScreenUtil.dp2px(this, 15));
        LinearLayout.LayoutParams miTipsLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        headView.addView(headTipView, miTipsLp);
        View lineView = new View(this);
        lineView.setBackgroundColor(getResources().getColor(R.color.black_10));
        LinearLayout.LayoutParams miLineLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 2);
        headView.addView(lineView, miLineLp);
        return headView;
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        mSwipeListView = (SwipeListView) subFindViewById(R.id.SwipeListView_label_list);

        // The divider is turned off because the header view draws its own separator line.
        mSwipeListView.setDividerHeight(0);
        String headTips = obtainTopTips();
        // A header is added only when the subclass returns a non-empty tip.
        if (!TextUtils.isEmpty(headTips)) {
            View headView = createHeaderView(headTips);
            mSwipeListView.addHeaderView(headView);
        }

        mRlEmptyView = (RelativeLayout) subFindViewById(R.id.rl_label_empty_view);
        mTxtEmptyTips = (TextView) subFindViewById(R.id.txt_label_empty_tip);
        mTxtEmptyDesc = (TextView) subFindViewById(R.id.txt_label_empty_desc);
        mImgVEmptyIcon = (ImageView) subFindViewById(R.id.imgv_label_empty_icon);

        // The shortcut buttons and the empty-view click handler are wired only in the two list
        // modes; in the other modes the shortcut fields stay null.
        if (mItemModel == LabelDevListAdapter.MODEL_LABEL_DEV_LIST || mItemModel == LabelDevListAdapter.MODEL_COMM_DEV_LIST) {
            mLlShortcut = (LinearLayout) subFindViewById(R.id.ll_label_shortcut);

            mLlOpen = (LinearLayout) subFindViewById(R.id.ll_label_shortcut_open);
            ((ImageView) subFindViewById(R.id.imgv_label_shortcut_open)).setColorFilter(getResources().getColor(R.color.white));
            setSubViewOnClickListener(mLlOpen);

            mLlClose = (LinearLayout) subFindViewById(R.id.ll_label_shortcut_close);
            ((ImageView) subFindViewById(R.id.imgv_label_shortcut_close)).setColorFilter(getResources().getColor(R.color.white));
            setSubViewOnClickListener(mLlClose);

            mLlDefence = (LinearLayout) subFindViewById(R.id.ll_label_shortcut_defence);
            ((ImageView) subFindViewById(R.id.imgv_label_shortcut_defence)).setColorFilter(getResources().getColor(R.color.white));
            setSubViewOnClickListener(mLlDefence);

            mLlOffence = (LinearLayout) subFindViewById(R.id.ll_label_shortcut_offence);
            ((ImageView) subFindViewById(R.id.imgv_label_shortcut_offence)).setColorFilter(getResources().getColor(R.color.white));
            setSubViewOnClickListener(mLlOffence);

            mRlEmptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleEmptyViewClick(v);
                }
            });
        }

        String tips = obtainEmptyViewTips();
        // Each empty-view element falls back to a default when the subclass returns nothing
        // usable: default text, an empty description, and the default icon for any id of 0 or
        // less.
        if (TextUtils.isEmpty(tips)) {
            tips = getString(R.string.label_no_device);
        }
        mTxtEmptyTips.setText(tips);

        String desc = obtainEmptyViewDesc();
        if (TextUtils.isEmpty(desc)) {
            desc = "";
        }
        mTxtEmptyDesc.setText(desc);

        int iconID = obtainEmptyViewIconRid();
        if (iconID <= 0) {
            iconID = R.drawable.ic_no_history;
        }
        mImgVEmptyIcon.setImageResource(iconID);
        mImgVEmptyIcon.setColorFilter(getResources().getColor(R.color.label_search_icon));

        // The list shows the empty view on its own whenever the adapter has no items.
        mSwipeListView.setEmptyView(mRlEmptyView);
        mSwipeListView.setOnGroupClickListener(this);
        mSwipeListView.setOnChildClickListener(this);
    }

    /**
     * Hook for subclasses; by default a click on the empty view does nothing.
     */
    protected boolean handleEmptyViewClick(View v) { return true; }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // The base callback runs first; the four shortcut ids map to (defSetting, open) pairs:
        // open (false, true), close (false, false), defence (true, true), offence (true, false).
        int viewId = v.getId();
        if (viewId == R.id.ll_label_shortcut_open) {
            onClickShortCut(false, true);
        } else if (viewId == R.id.ll_label_shortcut_close) {
            onClickShortCut(false, false);
        } else if (viewId == R.id.ll_label_shortcut_defence) {
            onClickShortCut(true, true);
        } else if (viewId == R.id.ll_label_shortcut_offence) {
            onClickShortCut(true, false);
        }
    }

    private void onClickShortCut(boolean defSetting, boolean open) {
        // A shortcut applies to every group, in order, through the same per-group path that the
        // group swipe actions use.
        for (int i = 0; i < mChildList.size(); i++) {
            handleGroupSlideClick(i, defSetting, open);
        }
    }

    private BaseSwipeAdapter.OnSwipeItemClickListener<DevLabelItem> groupSlideListener = new BaseSwipeAdapter.OnSwipeItemClickListener<DevLabelItem>() {
        @Override
        public void onItemClick(DevLabelItem dev, int vPos, String actoinTag) {
            // The group is found with indexOf, which relies on the item's equals. An unknown item
            // sends no command, but the swipe is still cancelled.
            int index = mGroupList.indexOf(dev);
            if ( index >= 0) {
                // Swipe tags are compared with localized strings, so the adapter must pass exactly
                // these resource texts as tags.
                if (getString(R.string.label_open).equals(actoinTag)) {
                    handleGroupSlideClick(index, false, true);
                } else if (getString(R.string.label_defence).equals(actoinTag) || getString(R.string.label_slide_defence).equals(actoinTag)) {
                    handleGroupSlideClick(index, true, true);
                } else if (getString(R.string.label_close).equals(actoinTag)) {
                    handleGroupSlideClick(index, false, false);
                } else if (getString(R.string.label_offence).equals(actoinTag) || getString(R.string.label_slide_offence).equals(actoinTag)) {
                    handleGroupSlideClick(index, true, false);
                }
            }
            mSwipeListView.cancelSwipe();
        }
    };

    private BaseSwipeAdapter.OnSwipeItemClickListener<DevLabelItem> childSildeListener = new BaseSwipeAdapter.OnSwipeItemClickListener<DevLabelItem>() {
        @Override
        public void onItemClick(DevLabelItem dev, int vPos, String actoinTag) {
            // At child level both the open and the defence tags call setDevOpen(true), and both
            // close and offence call setDevOpen(false); only the bind tag takes another path.
            if (dev.wuDev != null && dev.devInfo != null) {
                if (getString(R.string.label_open).equals(actoinTag) || getString(R.string.label_defence).equals(actoinTag)
                        || getString(R.string.label_slide_defence).equals(actoinTag)) {
                    dev.wuDev.setDevOpen(dev.devInfo, true);
                } else if (getString(R.string.label_close).equals(actoinTag) || getString(R.string.label_offence).equals(actoinTag)
                        || getString(R.string.label_slide_offence).equals(actoinTag)) {
                    dev.wuDev.setDevOpen(dev.devInfo, false);
                } else if (getString(R.string.label_slide_bind).equals(actoinTag)) {
                    handlChildSlideBindClick(dev);
                }
            }
            mSwipeListView.cancelSwipe();
        }
    };

    /**
     * Sends one command to each child that has both wuDev and devInfo. devAttr 0 is skipped; a
     * defence command goes only to devAttr 2, 3 or 4, and an open/close command only to devAttr 1
     * or 4. The group index must be valid, since mChildList.get is not range-checked.
     */
    private void handleGroupSlideClick(int groupIndex, boolean defSetting, boolean open) {
        List<DevLabelItem> childItems = mChildList.get(groupIndex);
        for (DevLabelItem devItem : childItems) {
            if (devItem.wuDev != null && devItem.devInfo != null) {
                if (devItem.devAttr == 0) {
                    continue;
                }
                if (defSetting) {
                    if (devItem.devAttr == 3 || devItem.devAttr == 2
                            || devItem.devAttr == 4) {
                        devItem.wuDev.setDevDefence(devItem.devInfo, open);
                    }
                } else {
                    if (devItem.devAttr == 1 || devItem.devAttr == 4) {
                        devItem.wuDev.setDevOpen(devItem.devInfo, open);
                    }
                }
            }
        }
    }

    private void handlChildSlideBindClick(DevLabelItem dev) {
        // Calls the join action for each sub-object whose status is 0, and only when the parent
        // has a positive main_handle.
        if (dev.devInfo != null && dev.devInfo.num_objs > 0 && dev.devInfo.objs != null) {
            for (Obj devObj : dev.devInfo.objs) {
                if (devObj.status == 0 && dev.devInfo.main_handle > 0) {
                    CLib.ClRFGWJionAction(dev.devInfo.main_handle, devObj.sn);
                }
            }
        }
    }

    /**
     * 从当前组中获取所有的设备句柄, 将可连接的设备放置在数组的首个位置
     */
    private int[] getAllHandlesFromGroup(int groupIndex) {
        // Returns null for an out-of-range index and an empty array for an empty group. Otherwise
        // the first online child's handle is swapped to slot 0. For example, handles [10 offline,
        // 20 online, 30 offline] give: 10 goes to slot 0; 20 is online, so 10 moves to slot 1 and
        // 20 to slot 0; 30 goes to slot 2. The result is [20, 10, 30].
        int[] handles = null;
        if (groupIndex >= 0 && groupIndex < mChildList.size()) {
            List<DevLabelItem> childItems = mChildList.get(groupIndex);
            handles = new int[childItems.size()];
            int connectableHandle = 0;
            int handleIndex = 0;
            for (DevLabelItem item : childItems) {
                if (connectableHandle == 0 && item.isDevOnline()) {
                    // 把可连接的设备句柄放在数组的首位
                    connectableHandle = item.handle;
                    handles[handleIndex] = handles[0];
                    handles[0] = connectableHandle;
                    handleIndex++;
                } else {
                    handles[handleIndex] = item.handle;
                    handleIndex++;
                }
            }
        }
        return handles;
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int callback_handle) {
        // Every event is logged before the base class handles it.
        Log.Activity.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, callback_handle));
        super.CallbackHandler(event, obj_handle, callback_handle);
        // An info-modify event rebuilds the list, but only in the list modes; the selection modes
        // keep their check state untouched.
        if (event == CLib.UE_INFO_MODIFY) {
            if (mItemModel == LabelDevListAdapter.MODEL_LABEL_DEV_LIST || mItemModel == LabelDevListAdapter.MODEL_COMM_DEV_LIST) {
                refreshUI();
            }
        }
    }

    private void reverseGroupExpand(int groupIndex) {
        if (mSwipeListView.isGroupExpanded(groupIndex)) {
            mSwipeListView.collapseGroup(groupIndex);
        } else {
            mSwipeListView.expandGroup(groupIndex);
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning true consumes the click; returning false, for example for a list-mode group
        // without wuDev or devInfo, leaves the list's default expand handling in place.
        DevLabelItem groupDev = mGroupList.get(groupPosition);
        if (mItemModel == LabelDevListAdapter.MODEL_LABEL_DEV_LIST || mItemModel == LabelDevListAdapter.MODEL_COMM_DEV_LIST) {
            // A tap while a row is swiped open only closes the swipe.
            if (mSwipeListView.isPreSwiped()) {
                mSwipeListView.cancelSwipe();
                return true;
            } else {
                if (groupDev.wuDev != null && groupDev.devInfo != null) {
                    Bundle gotoBundle = new Bundle();
                    int[] handles = getAllHandlesFromGroup(groupPosition);
                    // When the group has no handles, or the group control page is not opened, the
                    // group expands or collapses instead.
                    if (handles == null || handles.length <= 0) {
                        reverseGroupExpand(groupPosition);
                    } else {
                        // handles[0] is the group's first online device when there is one, so the
                        // control page starts with a device it can reach.
                        gotoBundle.putInt("handle", handles[0]);
                        gotoBundle.putIntArray("handles", handles);
                        gotoBundle.putString("showedTitle", groupDev.devName);
                        if (!groupDev.wuDev.gotoGroupControlPage(this, groupDev.devInfo, gotoBundle)) {
                            reverseGroupExpand(groupPosition);
                        }
                    }
                    return true;
                }
            }
        } else if (mItemModel == LabelDevListAdapter.MODEL_LABEL_DEV_SELECT || mItemModel == LabelDevListAdapter.MODEL_APPLI_DEV_SELECT) {
            reverseGroupExpand(groupPosition);
            return true;
        }
        return false;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Read before the mode check, so positions must be valid in every mode.
        DevLabelItem item = mChildList.get(groupPosition).get(childPosition);
        if (mItemModel == LabelDevListAdapter.MODEL_LABEL_DEV_LIST || mItemModel == LabelDevListAdapter.MODEL_COMM_DEV_LIST) {
            if (mSwipeListView.isPreSwiped()) {
                mSwipeListView.cancelSwipe();
                return true;
            }
            if (item.wuDev != null && item.devInfo != null) {
                // Online devices open their control page; offline devices show a description toast
                // instead, after optionally reporting the click.
                if (item.isDevOnline()) {
                    Bundle bData = new Bundle();
                    bData.putInt("handle", item.handle);
                    bData.putLong("sn", item.sn);
                    item.wuDev.gotoControlPage(activityWeakReference.get(), bData);
                } else {
                    if (ConfigUtils.is_support_dev_display_stat) {
                        // The click is reported for any device that is not a slave, and for a
                        // slave only when its obj_status is non-zero.
                        if (!item.devInfo.is_slave || item.devInfo.obj_status != 0) {
                            CLib.ClUserSetClick(item.devInfo.handle, item.devInfo, item.devInfo.is_slave);
                        }
                    }
                    AlertToast.showAlert(this, item.wuDev.getDevDescText(this, item.devInfo));
                }
                return true;
            }
        } else if (mItemModel == LabelDevListAdapter.MODEL_LABEL_DEV_SELECT || mItemModel == LabelDevListAdapter.MODEL_APPLI_DEV_SELECT) {
            // In the selection modes, a tap on a row toggles its check through the same path as
            // the checkbox.
            onCheck(groupPosition, childPosition, !item.selected, false);
            return true;
        }
        return false;
    }

    @Override
    public void onCheck(int groupPosition, int childPosition, boolean checked, boolean isGroup) {
        // A group check sets every child to the same state. A child check recomputes the group
        // flag, so the group stays checked only while all its children are.
        if (isGroup) {
            // 全部子元素跟随组的选中状态
            List<DevLabelItem> childItems = mChildList.get(groupPosition);
            for (DevLabelItem item : childItems) {
                item.selected = checked;
            }
            mGroupList.get(groupPosition).selected = checked;
        } else {
            mChildList.get(groupPosition).get(childPosition).selected = checked;
            // 判断组是否需要选中状态
            mGroupList.get(groupPosition).selected = isAllSelected(groupPosition);
        }
        // Each check rebinds the whole list so that group and child checkboxes stay consistent.
        notifyDataChanged();
    }

    private boolean isAllSelected(int groupPosition) {
        // A group with no children counts as all selected.
        List<DevLabelItem> childItems = mChildList.get(groupPosition);
        for (DevLabelItem item : childItems) {
            if (!item.selected) {
                return false;
            }
        }
        return true;
    }

    /**
     * Devices to display in the two modes fed by the subclass; null or empty leaves the lists as
     * they are.
     */
    protected abstract List<DevInfo> obtainShowDevs();
    /**
     * Serial numbers passed with obtainShowDevs to LabelHelper when the lists are built.
     */
    protected abstract List<Long> obtainSeletedSn();

    // 从业务层获取列表顶部提示
    protected abstract String obtainTopTips();

    /**
     * Return 0 or less to use the default empty icon.
     */
    protected abstract int obtainEmptyViewIconRid();
    /**
     * Null or empty gives a blank description line.
     */
    protected abstract String obtainEmptyViewDesc();
    /**
     * Null or empty gives the default no-device text.
     */
    protected abstract String obtainEmptyViewTips();
}
