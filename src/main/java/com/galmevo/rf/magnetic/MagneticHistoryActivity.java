/*
 * Shows a door magnet's event history as an ExpandableListView grouped by calendar day, with a
 * date header above it that follows scrolling. If the device reports new-history support and
 * MagneticTabActivity's shared query helper exists, records come from that helper as
 * RfCommHistoryItem. Otherwise the device's RFDoorHistoryInfo array is filtered and reversed, then
 * passed with a locally stored list through DoorHistoryLocalUtil, and onPause writes a capped
 * slice back along with lastTime. Each refresh path clears groupData and its matching child list,
 * regroups the records by day, notifies the adapter and expands every group. Index i of groupData
 * is the key of the i-th child list, and the adapter, the header and the scroll listener all read
 * both lists by that index.
 */
package com.galmevo.rf.magnetic;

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
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDoorHistoryInfo;
import com.ixnezo.clib.RFDoorMagnetInfo;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.Timer;
import com.ixnezo.common.UserManager;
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

/**
 * 门磁状态历史界面
 */
public class MagneticHistoryActivity extends BaseActivity {
	private Drawable violetDrawable;
	private Drawable redDrawable;
	private Drawable lightRedDrawable;
	private Drawable yellowDrawable;
	private Drawable brownDrawable;
	private Drawable blueDrawable;
	private Drawable greenDrawable;
	private Drawable blackDrawable;
	private Drawable orangeDrawable;
	private ListItemAdapter listAdapter;
	/**
	 * Old-protocol records shown in the list: valid entries with a positive time stamp, in reverse
	 * of the device order. onPause persists the front of this list.
	 */
	private List<RFDoorHistoryInfo> datalist = new ArrayList<RFDoorHistoryInfo>();
	/**
	 * Records read from DoorHistoryLocalUtil for this serial in onResume, then handed to
	 * combineHistoryList on each old-protocol refresh.
	 */
	private List<RFDoorHistoryInfo> locallist = new ArrayList<RFDoorHistoryInfo>();
	/**
	 * One entry per day group, holding the time stamp in seconds of the group's first record. A
	 * negative value marks the unsynchronised-time group and switches both the header and the
	 * group row to another layout.
	 */
	private List<Integer> groupData;
	/**
	 * Children of each old-protocol group, at the same index as groupData.
	 */
	private List<List<RFDoorHistoryInfo>> childData;
	/**
	 * Children of each new-protocol group, at the same index as groupData. The adapter reads this
	 * list instead of childData while mIsSupportNewHistory is set.
	 */
	private List<List<RfCommHistoryItem>> newHischildData;
	private ExpandableListView listview;
	/**
	 * Object handle taken from the intent extras, used to look up the device and to query its
	 * history.
	 */
	private int handle;
	private DevInfo devInfo;
	private Obj obj;
	private TextView tvHeadDay;
	private TextView tvHeadMouth;
	private TextView tvHeadWeek;
	private TextView tvHeadYear;
	private View headLine;
	private ImageView ivToTop;
	private SimpleDateFormat child_sdf;
	private SimpleDateFormat group_sdf_d;
	private SimpleDateFormat group_sdf_ym;
	private RFDoorHistoryInfo[] historyList;
	private DoorHistoryLocalUtil doorHistory;
	/**
	 * First visible flat position of the list, updated on every scroll callback and used to pick
	 * the group whose date the header shows.
	 */
	private int lastVisibleItemPosition = 0;
	/**
	 * Time stamp passed to ClRFDevQueryHistory. It is loaded from the local store in onResume, set
	 * to the first record after reversing, and saved with the history in onPause.
	 */
	private int lastTime = 0;
	/**
	 * Set by initData only when the device status reports new-history support and the shared
	 * helper exists, so the new path never runs without the helper.
	 */
	private boolean mIsSupportNewHistory = false;
	// 新协议的历史
	private List<RfCommHistoryItem> mHistoryList = new ArrayList<>();
	private boolean isShowTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();

		// Child rows show only the time of day, while group rows use the day plus a localised
		// year-month pattern from resources.
		child_sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		group_sdf_d = new SimpleDateFormat("dd", Locale.getDefault());
		group_sdf_ym = new SimpleDateFormat(
				getString(R.string.rf_ds_year_month), Locale.getDefault());
		doorHistory = new DoorHistoryLocalUtil(this);

		setContentView(R.layout.page_gatelock_hisrec);
		if (isShowTitle) {
			setTitle(getString(R.string.title_hisrec));
			setTitleVisibility(true);
		} else {
			//否则需要隐藏标题栏
			setTitleVisibility(false);
		}
		// setDefaultHead writes to the header views bound in initSubView, so it has to run after
		// the layout is set.
		setDefaultHead();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// initData fails when no history array has been found for the handle. The page then
		// reports the device offline and closes, and the return skips the rest of onResume.
		if (!initData()) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
			return;
		}

		if (mIsSupportNewHistory && MagneticTabActivity.sharedHistoryQueryHelper != null) {
			// The shared helper is told the page is showing again before the list is rebuilt from
			// its histories.
			MagneticTabActivity.sharedHistoryQueryHelper.setLeaveHistoryPage(false);
			refreshNewHistoryListItemData();
		} else {
			locallist.clear();
			if (doorHistory != null) {
				// Cached records and the last query time are read per device serial before the
				// query, so the query below starts from the stored lastTime.
				locallist = doorHistory.getHistoryJsonData(obj.sn);
				lastTime = doorHistory.getDoorLastTime(obj.sn);
			}
			Log.Activity.e("read localList.size = " + locallist.size() + " ,lastTime = " + lastTime);

			// Passes the stored lastTime to the library history query for this handle.
			CLib.ClRFDevQueryHistory(handle, lastTime);

			// Builds the list at once from whatever the device object holds now; UE_INFO_MODIFY
			// rebuilds it later.
			refreshListItemData();
		}

		checkStatus(0, handle, devInfo);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Only the old protocol persists history here. The new path reads from the shared helper
		// and saves nothing on pause.
		if (!mIsSupportNewHistory && doorHistory != null && !datalist.isEmpty() && obj != null) {
			// At most DOORLOCAL_INFO_NUM records are stored, taken from the front of datalist. If
			// the limit were 50 and datalist held 80 records, indices 0 to 49 would be saved.
			if (datalist.size() >= DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM) {
				doorHistory.saveNewHistoryToJSON(obj.sn, datalist.subList(0, DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM));
			} else {
				doorHistory.saveNewHistoryToJSON(obj.sn, datalist);
			}
			doorHistory.saveLastTimeToJSON(obj.sn, lastTime);
			Log.Activity.e("save datalist.size = " + datalist.size() + " ,last_time = " + lastTime);
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		// The hollow circle drawables are loaded once here and reused in getChildView as row
		// backgrounds for each event type.
		violetDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_violet_color);
		redDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_red_color);
		blueDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_blue_color);
		lightRedDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_lightred_color);
		yellowDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_yellow_color);
		brownDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_brown_color);
		greenDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_green_color);
		blackDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_black_color);
		orangeDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_orange_color);

		tvHeadDay = (TextView) subFindViewById(R.id.hr_headtv_day);
		tvHeadMouth = (TextView) subFindViewById(R.id.hr_headtv_mouth);
		tvHeadWeek = (TextView) subFindViewById(R.id.hr_headtv_week);
		tvHeadYear = (TextView) subFindViewById(R.id.hr_headtv_year);
		ivToTop = (ImageView) subFindViewById(R.id.iv_to_top);
		headLine = subFindViewById(R.id.hr_headview);

		// The data lists are created before the adapter is attached, so getGroupCount has a list
		// to read on the first layout.
		groupData = new ArrayList<Integer>();
		childData = new ArrayList<List<RFDoorHistoryInfo>>();
		newHischildData = new ArrayList<List<RfCommHistoryItem>>();
		listview = (ExpandableListView) subFindViewById(R.id.hr_list);
		listAdapter = new ListItemAdapter();
		listview.setAdapter(listAdapter);
		// No group indicator and no dividers, because the adapter's own row layouts draw the group
		// rows and the timeline.
		listview.setGroupIndicator(null);
		listview.setDivider(null);

		setBtnOnClick();
		setListTouchClick();
	}

	/** 用当前时间设置顶部日期 */
	private void setDefaultHead() {
		// Seconds since the epoch, the unit Timer.getTime is called with everywhere in this class.
		int nowtime = (int)(System.currentTimeMillis()/1000);
		String dday = Timer.getTime(nowtime, "dd");
		String dmouth = Timer.getTime(nowtime, "MM");
		String dyear = Timer.getTime(nowtime, "yyyy"+getString(R.string.rf_ds_year_none));
		String dweek = Timer.getTime(nowtime, "E");

		tvHeadDay.setText(dday);
		tvHeadMouth.setText(dmouth);
		tvHeadYear.setText(dyear);
		tvHeadWeek.setText(dweek);
	}

	/** 为按返回顶部按钮添加点击事件 */
	private void setBtnOnClick() {
		ivToTop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The header is reset to the first group directly here instead of waiting for the
				// scroll listener.
				listview.setSelection(0);
				changeHeadView(0);
				ivToTop.setVisibility(View.INVISIBLE);
			}
		});
	}

	/** 获取附加数据 */
	private void getExtraData() {
		// Without extras, handle stays 0 and isShowTitle stays false, so the title bar is hidden.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			handle = bundle.getInt("handle");
			isShowTitle = bundle.getBoolean("isShowTitle");
		}
	}

	/** 获取设备数据，没有历史数据时返回false */
	private boolean initData(){
		// Looks up the device object for the handle. History and the new-history flag are read
		// only when it is a Slave carrying RFDoorMagnetInfo as private data.
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if (obj != null && obj.dev_info != null) {
			devInfo = obj.dev_info;
			if (obj instanceof Slave) {
				Slave slave = (Slave) obj;
				if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null) {
					RFDoorMagnetInfo info = (RFDoorMagnetInfo)slave.rfdev.dev_priv_data;
					if (info != null && info.his != null) {
						historyList = info.his;
					}

					if (info != null && info.stat != null) {
						// Device support alone is not enough; the shared helper must also exist.
						mIsSupportNewHistory = info.stat.is_support_new_history
								&& MagneticTabActivity.sharedHistoryQueryHelper != null;
					}
				}
			}
		}

		// historyList is only ever assigned. Once an earlier call has set it, this keeps returning
		// true even if the current lookup finds nothing.
		if(historyList != null){
			return true;
		}else{
			return false;
		}
	}

	/** 刷新新协议下的历史记录 */
	private void refreshNewHistoryListItemData() {
		// All three lists are cleared together so that groupData and newHischildData stay
		// index-aligned after regrouping.
		mHistoryList.clear();
		groupData.clear();
		newHischildData.clear();

		if (MagneticTabActivity.sharedHistoryQueryHelper != null) {
			mHistoryList.addAll(MagneticTabActivity.sharedHistoryQueryHelper.getAllHistories());
		}
		addNewHistoryGroupInfo();

		if(listAdapter != null){
			listAdapter.notifyDataSetChanged();
			int i = 0;
			// Every group is expanded after each refresh. Because setListTouchClick consumes group
			// clicks, the groups stay open.
			while(!groupData.isEmpty() && i < groupData.size()){
				listview.expandGroup(i);
				i++;
			}
		}
		changeHeadView(lastVisibleItemPosition);
	}

	/** 整理数据，并刷新列表 */
	private void refreshListItemData(){
		// Reloads historyList so that the device's latest array is used.
		initData();
		datalist.clear();
		groupData.clear();
		childData.clear();
		if(historyList != null){
			for(RFDoorHistoryInfo list : historyList){
				// Invalid entries and entries without a positive time stamp are dropped before
				// grouping.
				if(list.is_valid && list.time_stamp > 0){
					datalist.add(list);
				}
			}
		}

		if(datalist.size() > 0){
			// Reversing puts the device's last entry first, and lastTime takes that entry's stamp.
			// For example, device order [t1, t2, t3] becomes [t3, t2, t1] and lastTime = t3.
			Collections.reverse(datalist);
			if(doorHistory != null){
				lastTime = datalist.get(0).time_stamp;
			}
			Log.Activity.d("lastTime = " + lastTime);
		}
		// The grouping below reads datalist after this call, with locallist passed alongside it.
		DoorHistoryLocalUtil.combineHistoryList(locallist, datalist);

		addGroupInfo();
		if(listAdapter != null){
			listAdapter.notifyDataSetChanged();
			int i = 0;
			while(!groupData.isEmpty() && i < groupData.size()){
				listview.expandGroup(i);
				i++;
			}
		}
		changeHeadView(lastVisibleItemPosition);
	}

	/** 添加显示门分组信息,新协议 */
	private void addNewHistoryGroupInfo() {
		// Walks mHistoryList in order and starts a new group whenever the day key from getDateType
		// changes, so only adjacent records with the same day share a group. Zero stamps are
		// skipped, while negative ones are kept and share the "00" key.
		List<RfCommHistoryItem> childList = new ArrayList<>();
		String preTime = "";
		for (RfCommHistoryItem historyItem : mHistoryList) {
			if (historyItem.timestamp == 0) {
				continue;
			}

			// 根据历史事件日期进行分组
			String dateType = getDateType(historyItem.timestamp);
			// The first kept record opens the first group, keyed by its own time stamp.
			if(preTime.equals("")){
				groupData.add(historyItem.timestamp);
				preTime = dateType;
			}
			if(preTime.equals(dateType)){
				childList.add(historyItem);
			} else {
				groupData.add(historyItem.timestamp);
				newHischildData.add(childList);
				childList = new ArrayList<>();
				childList.add(historyItem);
				preTime = dateType;
			}
		}
		// The last child list is always appended, so with no kept records groupData is empty while
		// newHischildData holds one empty list.
		newHischildData.add(childList);
	}

	/**
	 * 获取日期的组标记
	 * @param timestamp
	 * @return 正常时间返回日期天，非正常时间返回00
	 */
	private String getDateType(int timestamp) {
		// Negative stamps mark records whose time was not synchronised, and they all fall into a
		// single group.
		if (timestamp < 0) {
			return "00";
		} else {
			// 正常时间返回日期天
			return Timer.getTime(timestamp, "yyyyMMdd");
		}
	}

	/** 添加显示门分组信息 */
	private void addGroupInfo(){
		// Records are grouped by comparing each record's date with the previous one, so a new
		// group starts wherever "yyyyMMdd" changes. Each group is keyed by the time stamp of its
		// first record.
		List<RFDoorHistoryInfo> childList = new ArrayList<RFDoorHistoryInfo>();
		String preTime = "";
		for(RFDoorHistoryInfo list : datalist){
			if(list.time_stamp <= 0){
				continue;
			}
			String dday = Timer.getTime(list.time_stamp, "yyyyMMdd");
			if(preTime.equals("")){
				groupData.add(list.time_stamp);
				preTime = dday;
			}
			// For example, stamps on days A, A, B give groupData [first A stamp, B stamp] and
			// childData [[A, A], [B]].
			if(preTime.equals(dday)){
				childList.add(list);
			}else{
				groupData.add(list.time_stamp);
				childData.add(childList);
				childList = new ArrayList<RFDoorHistoryInfo>();
				childList.add(list);
				preTime = dday;
			}
		}
		// Appended even when empty, so childData has one element when datalist holds no usable
		// records. changeHeadView returns early in that case because groupData is empty.
		childData.add(childList);
	}

	/** 侦听listview的滚动事件，设置head顶部的日期背景和文字 */
	private void setListTouchClick(){
		listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes the click, so tapping a group cannot collapse it.
				return true;
			}
		});

		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The back-to-top button is checked only when scrolling stops. When the list is at
				// its top, the second check wins and hides it.
				if(scrollState == SCROLL_STATE_IDLE){
					if(listview.getLastVisiblePosition()>0){
						ivToTop.setVisibility(View.VISIBLE);
					}
					if(listview.getFirstVisiblePosition()==0){
						ivToTop.setVisibility(View.GONE);
					}
					changeHeadView(lastVisibleItemPosition);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lastVisibleItemPosition = firstVisibleItem;
			}
		});
	}

	/** 根据列表首个可见位置找到所在分组，更新顶部日期 */
	private void changeHeadView(int headPosition) {
		// Without groups there is nothing to map, so the header is left unchanged.
		if (groupData.size() == 0) {
			return;
		}
		int nowheadPosition=0;
		int groupPos=0;
		// Maps the flat position to a group. nowheadPosition starts at group 0's last child
		// position (its header sits at 0), and each further group adds its children plus one
		// header row. With child sizes [3, 2], positions 0 to 3 map to group 0; headPosition 4
		// exceeds 3, nowheadPosition becomes 3+2+1 = 6, and the loop stops at group 1.
		if (mIsSupportNewHistory) {
			nowheadPosition+=newHischildData.get(0).size();
			for(int i =0;i<groupData.size();i++,groupPos++){
				if(headPosition>nowheadPosition&&(groupPos+1)<newHischildData.size()){
					nowheadPosition+=newHischildData.get(groupPos+1).size()+1;
				}else{
					break;
				}
			}
		} else {
			nowheadPosition+=childData.get(0).size();
			for(int i =0;i<groupData.size();i++,groupPos++){
				if(headPosition>nowheadPosition&&(groupPos+1)<childData.size()){
					nowheadPosition+=childData.get(groupPos+1).size()+1;
				}else{
					break;
				}
			}
		}
		// 超出分组范围时回到第一组
		if (groupPos >= groupData.size()) {
			groupPos = 0;
		}

		// A negative key is the unsynchronised group. Day and year are hidden, and the month and
		// week fields show fixed device and unsynchronised texts with swapped sizes.
		if(groupData.get(groupPos)<0){
			headLine.setVisibility(View.GONE);
			tvHeadDay.setVisibility(View.GONE);
			tvHeadYear.setVisibility(View.GONE);
			tvHeadMouth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tvHeadWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			tvHeadMouth.setText(getString(R.string.lock_device));
			tvHeadWeek.setText(getString(R.string.lock_time_unsynchronous));
		}else{
			// The normal layout restores visibility and text sizes, because an earlier negative
			// group may have switched these same views.
			headLine.setVisibility(View.VISIBLE);
			tvHeadDay.setVisibility(View.VISIBLE);
			tvHeadYear.setVisibility(View.VISIBLE);
			tvHeadMouth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			tvHeadWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			String dday = Timer.getTime(groupData.get(groupPos), "dd");
			String dmouth = Timer.getTime(groupData.get(groupPos), "MM");
			String dyear = Timer.getTime(groupData.get(groupPos), "yyyy"+getString(R.string.rf_ds_year_none));
			String dweek = Timer.getTime(groupData.get(groupPos), "E");

			tvHeadDay.setText(dday);
			tvHeadMouth.setText(dmouth);
			tvHeadYear.setText(dyear);
			tvHeadWeek.setText(dweek);
		}
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int callback_handle) {
		Log.Activity.i(String.format("--Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
				event, obj_handle, callback_handle));
		// The base handler runs first, then this page reacts to the events it handles.
		super.CallbackHandler(event, obj_handle, callback_handle);
		switch(event){
			case CLib.SAE_COMMON_CTRL_FAILED:
				AlertToast.showAlert(this, getString(R.string.common_fail));
				break;
			case CLib.UE_LOGOUT:
			case CLib.UE_LOGIN_OFFLINE:
			case CLib.UE_LOGIN_ONLINE:
			case CLib.UE_LOGIN_ERROR:
				// Login state changes reload the device object before checkStatus reads devInfo.
				initData();
				checkStatus(event, obj_handle, devInfo);
				break;
			case CLib.UE_INFO_MODIFY:
				if(!mIsSupportNewHistory) {
					refreshListItemData();
				}
				break;
			// On the new protocol, a summary event starts the helper's item query. Each item event
			// pulls the SDK's records into the helper and rebuilds the list.
			case CLib.SAE_RF_DEV_COMM_HISTORY_SUMMARY:
				if (mIsSupportNewHistory && MagneticTabActivity.sharedHistoryQueryHelper != null) {
					MagneticTabActivity.sharedHistoryQueryHelper.startQueryHistory();
				}
				break;
			case CLib.SAE_RF_DEV_COMM_HISTORY_ITEM:
				if (mIsSupportNewHistory && MagneticTabActivity.sharedHistoryQueryHelper != null) {
					MagneticTabActivity.sharedHistoryQueryHelper.obtainHisFromSDK();
					refreshNewHistoryListItemData();
				}
				break;
		}
	}

	/**
	 * Adapter over groupData with either childData or newHischildData, chosen by
	 * mIsSupportNewHistory on every call. Child rows are built from the record fields, not from
	 * getChild.
	 */
	public class ListItemAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return groupData.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			if (mIsSupportNewHistory) {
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
		public Object getChild(int groupPosition, int childPosition) {
			// Children are not returned through the adapter; getChildView reads the lists
			// directly.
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
			OperGroupItemHodler groupItemhodler;
			if(convertView != null){
				groupItemhodler = (OperGroupItemHodler)convertView.getTag();
			}else{
				groupItemhodler = new OperGroupItemHodler(parent);
				convertView = groupItemhodler.view;
				convertView.setTag(groupItemhodler);
			}

			// Group 0's date row is hidden, leaving its date to the header above the list.
			if(groupPosition == 0){
				groupItemhodler.liview.setVisibility(View.GONE);
			}else{
				groupItemhodler.liview.setVisibility(View.VISIBLE);

				// Seconds times 1000L as a long, because an int product would overflow for any
				// stamp above 2,147,483 seconds.
				long times = groupData.get(groupPosition) * 1000L;
				String dday = null;
				String dym = "";
				// A negative key (the unsynchronised group) gets the blue background, no
				// year-month text and grey day text.
				if(times < 0){
					groupItemhodler.llBackgroud.setBackgroundResource(R.drawable.shape_rect_bule);
					dday = getString(R.string.lock_time_unsynchronous);
					groupItemhodler.tvdItemYm.setVisibility(View.GONE);
					groupItemhodler.tvdItemDay.setTextColor(getResources().getColor(R.color.background_grayer));
				}else{
					groupItemhodler.llBackgroud.setBackgroundResource(R.drawable.shape_rect_white);
					groupItemhodler.tvdItemYm.setVisibility(View.VISIBLE);
					groupItemhodler.tvdItemDay.setTextColor(getResources().getColor(R.color.main_color));
					dday = group_sdf_d.format(new Date(times));
					dym = group_sdf_ym.format(new Date(times));
					groupItemhodler.tvdItemYm.setText(dym);
				}
				groupItemhodler.tvdItemDay.setText(dday);
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			OperChildItemHodler childItemhodler;
			if(convertView != null){
				childItemhodler = (OperChildItemHodler)convertView.getTag();
			}else{
				childItemhodler = new OperChildItemHodler(parent);
				convertView = childItemhodler.view;
				convertView.setTag(childItemhodler);
			}
			// Timeline connectors: a lone record hides both lines, the very first row hides the
			// top line, and the last row of the last group hides the bottom line. The
			// single-record test checks both child lists.
			if (1 == groupData.size() && ((!childData.isEmpty() && childData.get(0).size() == 1)
					|| (!newHischildData.isEmpty() && newHischildData.get(0).size() == 1))) {
				childItemhodler.iconTop.setVisibility(View.INVISIBLE);
				childItemhodler.iconBottom.setVisibility(View.INVISIBLE);
			} else if (groupPosition == 0 && childPosition == 0) {
				childItemhodler.iconTop.setVisibility(View.INVISIBLE);
				childItemhodler.iconBottom.setVisibility(View.VISIBLE);
			} else if (groupPosition == (groupData.size() - 1) &&
					((!newHischildData.isEmpty() && (childPosition == newHischildData.get(groupPosition).size() - 1)) ||
							(!childData.isEmpty() && childPosition == childData.get(groupPosition).size() - 1))) {
				childItemhodler.iconTop.setVisibility(View.VISIBLE);
				childItemhodler.iconBottom.setVisibility(View.INVISIBLE);
			} else {
				childItemhodler.iconTop.setVisibility(View.VISIBLE);
				childItemhodler.iconBottom.setVisibility(View.VISIBLE);
			}

			if (mIsSupportNewHistory) {
				// 新协议历史记录显示
				RfCommHistoryItem info = newHischildData.get(groupPosition).get(childPosition);
				StringBuilder text = new StringBuilder();
				// New-protocol type codes. Type 4 first adds the source from ex_type (app, remote
				// with ex_value as an integer, physical, wifi or system) and then the open or
				// close text. Unknown types fall through to the error text.
				switch (info.type) {
					case 0:
						// For type 0, values other than 1 and 0 set neither background nor title,
						// so a recycled row keeps its previous ones.
						if (info.value == 1) {
							childItemhodler.rlbg.setBackgroundDrawable(lightRedDrawable);
							childItemhodler.tvItemTitle.setText(getString(R.string.guard_title_on));
							text.append(getString(R.string.guard_desp_on));
						} else if (info.value == 0) {
							childItemhodler.rlbg.setBackgroundDrawable(blueDrawable);
							childItemhodler.tvItemTitle.setText(getString(R.string.guard_title_off));
							text.append(getString(R.string.guard_desp_off));
						}
						break;
					case 3:
						childItemhodler.rlbg.setBackgroundDrawable(brownDrawable);
						childItemhodler.tvItemTitle.setText(getString(
								R.string.guard_title_low_title_battery));
						text.append(getString(R.string.guard_comm_desp_low_battery));
						break;
					case 1:
						childItemhodler.rlbg.setBackgroundDrawable(yellowDrawable);
						childItemhodler.tvItemTitle.setText(getString(R.string.guard_title_nonnormal_vibrate));
						text.append(getString(R.string.guard_desp_nonnormal_vibrate2));
						break;
					case 4:
						if (info.ex_type == 1) {
							// app
							text.append(getString(R.string.guard_desp_app));
						} else if (info.ex_type == 2) {
							// 远程控制
							text.append(getString(R.string.guard_desp_remote)+ (int)(info.ex_value) + " ");
						} else if (info.ex_type == 3) {
							// 物理
							text.append(getString(R.string.guard_desp_physical));
						} else if (info.ex_type == 5) {
							// 系统
							text.append(getString( R.string.guard_desp_system));
						} else if (info.ex_type == 4) {
							// wifi
							text.append(getString(R.string.guard_desp_wifi));
						}
						if (info.value == 1) {
							childItemhodler.rlbg.setBackgroundDrawable(redDrawable);
							childItemhodler.tvItemTitle.setText(getString(R.string.guard_title_on));
							text.append(getString(R.string.guard_desp_lock_open));
						} else {
							childItemhodler.rlbg.setBackgroundDrawable(violetDrawable);
							childItemhodler.tvItemTitle.setText(getString(R.string.guard_title_off));
							text.append(getString(R.string.guard_desp_lock_close));
						}
						break;
					default:
						childItemhodler.rlbg.setBackgroundDrawable(yellowDrawable);
						childItemhodler.tvItemTitle.setText(getString(R.string.guard_title_nonnormal_vibrate));
						text.append(getString(R.string.guard_desp_error));
						break;
				}
				childItemhodler.tvItemDes.setText(text.toString());

				// A negative stamp has no time to show, so the time is hidden and the background
				// disabled. The else branch re-enables both because rows are recycled.
				if (info.timestamp < 0) {
					childItemhodler.tvItemTime.setVisibility(View.GONE);
					childItemhodler.rlbg.setEnabled(false);
				} else {
					childItemhodler.tvItemTime.setVisibility(View.VISIBLE);
					Date date = new Date(Long.valueOf((info.timestamp  * 1000L)));
					String dtime = child_sdf.format(date);
					childItemhodler.tvItemTime.setText(dtime);
					childItemhodler.rlbg.setEnabled(true);
				}
			} else {
				// 门磁的历史记录显示
				RFDoorHistoryInfo info = childData.get(groupPosition).get(childPosition);

				// The old-protocol branch applies the same connector rules, using childData alone.
				if (1 == groupData.size() && childData.get(0).size() == 1) {
					childItemhodler.iconTop.setVisibility(View.INVISIBLE);
					childItemhodler.iconBottom.setVisibility(View.INVISIBLE);
				} else if (groupPosition == 0 && childPosition == 0) {
					childItemhodler.iconTop.setVisibility(View.INVISIBLE);
					childItemhodler.iconBottom.setVisibility(View.VISIBLE);
				} else if (groupPosition == (groupData.size() - 1) && childPosition == (childData.get(groupPosition).size() - 1)) {
					childItemhodler.iconTop.setVisibility(View.VISIBLE);
					childItemhodler.iconBottom.setVisibility(View.INVISIBLE);
				} else {
					childItemhodler.iconTop.setVisibility(View.VISIBLE);
					childItemhodler.iconBottom.setVisibility(View.VISIBLE);
				}
				StringBuilder text = new StringBuilder();
				// Old-protocol records use info_type with a boolean value. The codes map to the
				// same texts and colours as the new protocol, except that ex_value is appended as
				// stored.
				switch (info.info_type) {
					case 4:
						if (info.ex_type == 1) {
							//app
							text.append(getString(R.string.guard_desp_app));
						} else if (info.ex_type == 2) {
							//远程控制
							text.append(getString(R.string.guard_desp_remote));
							text.append(info.ex_value);
							text.append(" ");
						} else if (info.ex_type == 3) {
							//物理
							text.append(getString(R.string.guard_desp_physical));
						} else if (info.ex_type == 5) {
							//系统
							text.append(getString(R.string.guard_desp_system));
						} else if (info.ex_type == 4) {
							//wifi
							text.append(getString(R.string.guard_desp_wifi));
						}
						if (info.value) {
							childItemhodler.rlbg.setBackgroundDrawable(redDrawable);
							childItemhodler.tvItemTitle.setText(getString(R.string.guard_title_on));
							text.append(getString(R.string.guard_desp_lock_open));
						} else {
							childItemhodler.rlbg.setBackgroundDrawable(violetDrawable);
							childItemhodler.tvItemTitle.setText(getString(R.string.guard_title_off));
							text.append(getString(R.string.guard_desp_lock_close));
						}
						break;
					case 3:
						childItemhodler.rlbg.setBackgroundDrawable(brownDrawable);
						childItemhodler.tvItemTitle.setText(getString(R.string.guard_title_low_title_battery));
						text.append(getString(R.string.guard_comm_desp_low_battery));
						break;
					case 0:
						if (info.value) {
							childItemhodler.rlbg.setBackgroundDrawable(lightRedDrawable);
							childItemhodler.tvItemTitle.setText(getString(R.string.guard_title_on));
							text.append(getString(R.string.guard_desp_on));
						} else {
							childItemhodler.rlbg.setBackgroundDrawable(blueDrawable);
							childItemhodler.tvItemTitle.setText(getString(R.string.guard_title_off));
							text.append(getString(R.string.guard_desp_off));
						}
						break;
					case 1:
						childItemhodler.rlbg.setBackgroundDrawable(yellowDrawable);
						childItemhodler.tvItemTitle.setText(getString(R.string.guard_title_nonnormal_vibrate));
						text.append(getString(R.string.guard_desp_nonnormal_vibrate2));
						break;
					default:
						childItemhodler.rlbg.setBackgroundDrawable(yellowDrawable);
						childItemhodler.tvItemTitle.setText(getString(R.string.guard_title_nonnormal_vibrate));
						text.append(getString(R.string.guard_desp_error));
						break;
				}
				childItemhodler.tvItemDes.setText(text.toString());

				// Old-protocol stamps are always positive after the filtering in
				// refreshListItemData, so the time is always shown.
				Date date = new Date(Long.valueOf((info.time_stamp * 1000L)));
				String dtime = child_sdf.format(date);
				childItemhodler.tvItemTime.setText(dtime);
			}

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children cannot be selected, so tapping a record does nothing.
			return false;
		}

		/**
		 * Holder for a group row, kept in the view's tag so that recycled rows skip the view
		 * lookups.
		 */
		private class OperGroupItemHodler{
			private View view;
			private LinearLayout llBackgroud;
			private View liview;
			private TextView tvdItemDay;
			private TextView tvdItemYm;

			public OperGroupItemHodler(ViewGroup parent){
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_gatelock_record_item_group, parent,false);
				liview = subFindViewById(R.id.hr_ditem_li, view);
				tvdItemDay = (TextView) subFindViewById(R.id.hr_ditem_day, view);
				tvdItemYm = (TextView) subFindViewById(R.id.hr_ditem_ym, view);
				llBackgroud = (LinearLayout) subFindViewById(R.id.ll_history_item_bg, view);
			}
		}

		/**
		 * Holder for a child row: the two connector lines, the coloured circle, and the title,
		 * description and time texts.
		 */
		private class OperChildItemHodler{
			private View view;
			private View iconTop;
			private View iconBottom;
			private View rlbg;
			private TextView tvItemTitle;
			private TextView tvItemDes;
			private TextView tvItemTime;

			public OperChildItemHodler(ViewGroup parent){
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
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// Each notify also toggles the empty-state view: it is shown when there are no groups
			// and hidden otherwise.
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
	}
}
