/*
 * Displays an RF sensor's event history as an expandable list with one group per day, and a page
 * header that shows the date of the group at the current scroll position. Which of two data paths
 * is used depends on isSupportNewHistory, which initData reads from the device stat. The new path
 * copies items from SensorTab's shared query helper. The old path reads entries from the device's
 * CommDetectorHistory array, merges them with a locally cached JSON list, and writes the merged
 * list back in onStop. Both paths fill groupData with the first timestamp of each day and fill a
 * child list at the same index, which the adapter reads. SDK events arriving in CallbackHandler
 * trigger the refreshes.
 */
package com.galmevo.rf.sc;

import android.content.Intent;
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

public class SensorHistoryActivity extends BaseActivity {
	private ExpandableListView listview;
	private TextView tvHeadDay, tvHeadMouth, tvHeadWeek, tvHeadYear;
	private ImageView ivToTop;
	private View headLine;
	private ListItemAdapter listAdapter;
	/**
	 * One timestamp in seconds per day group, taken from the group's first entry; index i lines up
	 * with childData or newHischildData at index i.
	 */
	private List<Integer> groupData;
	/**
	 * Child rows for the old path, filled by addGroupInfo.
	 */
	private List<List<CommHistoryUtils.CommHistory>> childData;
	/**
	 * Child rows for the new path, filled by addNewHistoryGroupInfo.
	 */
	private List<List<RfCommHistoryItem>> newHischildData;
	private SimpleDateFormat child_sdf, group_sdf_d, group_sdf_ym;
	protected Obj obj;
	protected CommDetectorHistory[] historyList;
	protected DevInfo devInfo;
	private CommHistoryUtils commHistory;
	/**
	 * locallist holds history loaded from local JSON in onResume; datalist holds device entries
	 * with locallist merged after them, and it is what onStop saves.
	 */
	private List<CommHistoryUtils.CommHistory> locallist = new ArrayList<>(), datalist;
	/**
	 * Read from the intent extras; used to look up the device object in UserManager and passed to
	 * the CLib history query.
	 */
	private int handle;
	/**
	 * lastVisibleItemPosition is the first visible flat list position recorded by onScroll;
	 * lastTime is restored from storage, replaced by datalist's first timestamp after sorting, and
	 * saved in onStop.
	 */
	private int lastVisibleItemPosition = 0, lastTime = 0;
	private boolean isShowTitle;
	private Drawable violetDrawable, redDrawable, blueDrawable, lightRedDrawable, yellowDrawable, brownDrawable, greenDrawable, blackDrawable, pinkDrawable;
	/**
	 * Set in initData from the device stat; decides which child list the adapter reads and which
	 * refresh runs.
	 */
	private boolean isSupportNewHistory = false;
	/**
	 * Snapshot of the shared helper's histories, cleared and copied again on each new-path
	 * refresh.
	 */
	private List<RfCommHistoryItem> mHistoryList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initData, because initData looks up the object by handle; it also sets
		// isShowTitle, which is read below.
		getExtraData();
		initData();
		// These formatters are used by the adapter; the year-month pattern comes from a string
		// resource.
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
		// Fills the header with today's date until a refresh calls changeHeadView with a group's
		// date.
		setDefaultHead();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without a device object nothing is loaded, and the page keeps its empty state.
		if (obj == null) {
			AlertToast.showAlert(SensorHistoryActivity.this, getString(R.string.sys_dev_offline));
			return;
		}

		if (isSupportNewHistory) {
			if (SensorTab.sharedHistoryQueryHelper != null) {
				// Clears the helper's leave-page flag before its stored histories are read.
				SensorTab.sharedHistoryQueryHelper.setLeaveHistoryPage(false);
			}
			refreshNewHistoryListItemData();
		} else {
			// The old path reloads the cache on every resume, so entries saved in onStop are
			// merged again on the next refresh.
			locallist.clear();
			if (null != commHistory) {
				lastTime = commHistory.getHistoryLastTime(obj.sn);
				locallist = commHistory.getHistoryJsonData(obj.sn);
			}
            Log.Activity.e("read localList.size = " + locallist.size() + " ,lastTime = " + lastTime);
			// Sends the stored lastTime with the handle to the device query; the call below
			// renders what is available right away, and later UE_INFO_MODIFY events rebuild the
			// list again.
			CLib.ClRFDevQueryHistory(handle, lastTime);
			refreshListItemData();
		}
	}

	@Override
	protected void initSubView() {

		super.initSubView();

		// Nine hollow-circle backgrounds that getItemUiData hands out for child rows according to
		// event type and value.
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
		// The lists are created before the adapter is attached, because its count methods read
		// them.
		groupData = new ArrayList<Integer>();
		childData = new ArrayList<List<CommHistoryUtils.CommHistory>>();
		newHischildData = new ArrayList<List<RfCommHistoryItem>>();
		listview = (ExpandableListView) subFindViewById(R.id.hr_list);
		listAdapter = new ListItemAdapter();
		listview.setAdapter(listAdapter);
		listview.setGroupIndicator(null);
		listview.setDivider(null);
		setBtnOnClick();
		setListTouchClick();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (commHistory != null && !datalist.isEmpty() && obj != null) {
			// Caps the saved list at DOORLOCAL_INFO_NUM entries by keeping the ones at the front
			// of the sorted, merged list.
			if (datalist.size() >= DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM) {
				commHistory.saveHistoryToJSON(obj.sn, datalist.subList(0, DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM));
			} else {
				commHistory.saveHistoryToJSON(obj.sn, datalist);
			}
			// lastTime is saved with the list so the next onResume restores both together.
			commHistory.saveLastTimeToJSON(obj.sn, lastTime);
            Log.Activity.e("save datalist.size = " + datalist.size() + " ,last_time = " + lastTime);
		}
	}

	private void setDefaultHead() {
		// Seconds since the epoch, cast to int, which is the unit Timer.getTime and groupData use.
		int timestamp = (int) (System.currentTimeMillis() / 1000);
		String day = Timer.getTime(timestamp, "dd");
		String mouth = Timer.getTime(timestamp, "MM");
		String year = Timer.getTime(timestamp, "yyyy" + getString(R.string.rf_ds_year_none));
		String week = Timer.getTime(timestamp, "E");
		tvHeadDay.setText(day);
		tvHeadMouth.setText(mouth);
		tvHeadYear.setText(year);
		tvHeadWeek.setText(week);

	}

	private void setBtnOnClick() {
		ivToTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Scrolls to the first row, points the header at group 0 and hides the button
				// again.
				listview.setSelection(0);
				changeHeadView(0);
				ivToTop.setVisibility(View.INVISIBLE);
			}
		});
	}

	private void getExtraData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// When there are no extras, handle stays 0 and isShowTitle stays false.
			handle = bundle.getInt("handle");
			isShowTitle = bundle.getBoolean("isShowTitle");
		}
	}

	/**
	 * Resolves obj from the handle and, only for a Slave whose rfdev private data matches the
	 * listed device and ext types, sets historyList and isSupportNewHistory; returns whether
	 * historyList is set, and fields keep their earlier values when the checks fail.
	 */
	protected boolean initData() {
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if (null != obj && obj.dev_info != null) {
			devInfo = obj.dev_info;
			if (obj instanceof Slave) {
				Slave slaver = (Slave) obj;
				if (slaver != null && slaver.rfdev != null && slaver.rfdev.dev_priv_data != null &&
						((slaver.dev_type == Slave.IJ_RFGW && slaver.ext_type == Slave.RF_EXT_TYPE_QSJC) || slaver.ext_type == 50 ||
								slaver.ext_type == 54 || slaver.ext_type == 56 || slaver.ext_type == 57)) {
					// For these types the private data is cast to CommDetector; both the history
					// array and the stat come from it.
					historyList = ((CommDetector) slaver.rfdev.dev_priv_data).his;
					CommDetectorStat stat = ((CommDetector) slaver.rfdev.dev_priv_data).stat;
					if (null != stat) {
						isSupportNewHistory = stat.is_support_new_history;
					}
				}
			}
		}
		return historyList != null;
	}

	private void refreshNewHistoryListItemData() {
		// All three lists are cleared first so that repeated refreshes do not stack duplicate
		// groups.
		mHistoryList.clear();
		groupData.clear();
		newHischildData.clear();
		if(SensorTab.sharedHistoryQueryHelper != null) {
			mHistoryList.addAll(SensorTab.sharedHistoryQueryHelper.getAllHistories());
		}
		addNewHistoryGroupInfo();
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
			// Every group is expanded; group clicks are consumed in setListTouchClick, so groups
			// stay open.
			for (int i = 0; !groupData.isEmpty() && i < groupData.size(); i++) {
				listview.expandGroup(i);
			}
		}
		// Keeps the header in line with the last recorded scroll position after the data changed.
		changeHeadView(lastVisibleItemPosition);
	}

	/**
	 * Splits mHistoryList into runs of the same getDateType value, skipping zero timestamps; for
	 * example, days A, A, B, A give groups A, B, A with 2, 1 and 1 children, because only
	 * neighbours are compared.
	 */
	private void addNewHistoryGroupInfo() {
		boolean create = false;
		String lastday = "";
		List<RfCommHistoryItem> lastlist = new ArrayList<RfCommHistoryItem>();
		for (RfCommHistoryItem item : mHistoryList) {
			if(item.timestamp == 0) {
				continue;
			}
			String day = getDateType(item.timestamp);
			// lastday starts empty, so the first kept item opens the first group.
			if (lastday.equals(""))
				create = true;
			if (create) {
				groupData.add(item.timestamp);
				lastday = day;
				create = false;
			}
			if (lastday.equals(day)) {
				lastlist.add(item);
			} else {
				// A day change records the new run's first timestamp and closes the previous run
				// into newHischildData.
				groupData.add(item.timestamp);
				newHischildData.add(lastlist);
				lastlist = new ArrayList<RfCommHistoryItem>();
				lastlist.add(item);
				lastday = day;
			}
		}
		// The last open run is added after the loop; with no kept items, this adds one empty list
		// while groupData stays empty, so the adapter shows no groups.
		newHischildData.add(lastlist);
	}

	/**
	 * Negative timestamps get "00", which no real date string equals, so they never share
	 * a group with dated entries.
	 */
	private String getDateType(int timestamp) {
		return (timestamp < 0 ? "00" : Timer.getTime(timestamp, "yyyyMMdd"));
	}

	private void refreshListItemData() {
		// initData is called again so that historyList reflects the device's current private data.
		if (!initData() || obj == null) {
			return;
		}
		datalist.clear();
		groupData.clear();
		childData.clear();
		if (historyList != null) {
			for (CommDetectorHistory history : historyList) {
				// Only entries flagged is_valid are copied.
				if (history.is_valid) {
					datalist.add(new CommHistoryUtils.CommHistory(history));
				}
			}
		}
		if (datalist.size() > 0) {
			// Collections.sort is stable, so reversing first keeps entries that compare equal in
			// the reverse of their array order.
			Collections.reverse(datalist);
			Collections.sort(datalist);
			// lastTime becomes the timestamp at the front of the sorted list, the value onStop
			// saves and onResume sends with the query.
			lastTime = datalist.get(0).time_stamp;
		}
		// Debug dumps of both lists' timestamps, one line per index.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < datalist.size(); i++) {
			sb.append(i + " " + datalist.get(i).time_stamp + "\n");
		}
        Log.Activity.d("\n############datalist##############\n" + sb + "##########################");
		StringBuffer sb2 = new StringBuffer();
		for (int i = 0; i < locallist.size(); i++) {
			sb2.append(i + " " + locallist.get(i).time_stamp + "\n");
		}
        Log.Activity.d("\n############locallist##############\n" + sb2 + "##########################");
		// The local cache is merged into datalist, so the day grouping and the saved list both
		// cover the merged entries.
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
	 * Appends the local history to the target list, skipping the leading local entries
	 * that already match the tail of the target list.
	 */
	public static void combineHistoryList(List<CommHistoryUtils.CommHistory> localList, List<CommHistoryUtils.CommHistory> targetList) {
		// With a null or empty local list, the target is left unchanged.
		if (localList != null && !localList.isEmpty()) {
			if (targetList == null) {
				targetList = new ArrayList<>();
			}
			if (targetList.isEmpty()) {
				targetList.addAll(localList);
				return;
			}
			// If the first local timestamp is below the target's last, the lists do not overlap
			// and all local entries are appended; for example, target ending at 500 and local
			// starting at 400.
			if (localList.get(0).time_stamp < targetList.get(targetList.size() - 1).time_stamp) {
				targetList.addAll(localList);
				return;
			}
			boolean isAvailable;
			int size = targetList.size();
			int localSize = localList.size();
			CommHistoryUtils.CommHistory firstLocal = localList.get(0);
			// Looks for a target index i equal to the first local entry and then compares the
			// pairs that follow; with timestamps target 9,8,7 and local 8,7,6, a match at i=1
			// passes 7=7, then j=2 reaches the target's end, so only local 6 is appended.
			for (int i = 0; i < size; i++) {
				isAvailable = false;
				int j = 1;
				if (firstLocal.equals(targetList.get(i))) {
					while (true) {
						if (j + i >= size || j >= localSize) {
							isAvailable = true;
							break;
						}
						// On a mismatch isAvailable stays false and the search moves to the next
						// i.
						if (!localList.get(j).equals(targetList.get(j + i))) {
							break;
						}
						j++;
					}
				} else {
					continue;
				}
				if (isAvailable) {
					targetList.addAll(localList.subList(j, localSize));
					return;
				}
			}
			// When no overlapping run is found, the whole local list is appended.
			targetList.addAll(localList);
		}
	}

	/**
	 * Splits the ordered datalist into runs of entries with the same date string.
	 * groupData gets the first timestamp of each run and childData the matching list at the same
	 * index. Groups are only split when the day changes between neighbours.
	 */
	private void addGroupInfo() {
		boolean create = false;
		String lastday = "";
		List<CommHistoryUtils.CommHistory> lastlist = new ArrayList<>();
		for (CommHistoryUtils.CommHistory item : datalist) {
			// Unlike the new path, no timestamps are skipped here.
			String day = Timer.getTime(item.time_stamp, "yyyyMMdd");
			if (lastday.equals(""))
				create = true;
			if (create) {
				groupData.add(item.time_stamp);
				lastday = day;
				create = false;
			}
			if (lastday.equals(day)) {
				lastlist.add(item);
			} else {
				groupData.add(item.time_stamp);
				childData.add(lastlist);
				lastlist = new ArrayList<>();
				lastlist.add(item);
				lastday = day;

			}
		}
		// Closes the last run so childData has as many lists as groupData when datalist is not
		// empty.
		childData.add(lastlist);
	}

	/**
	 * Group row views, kept in the row's tag so recycled rows skip the inflate and lookups.
	 */
	private class OperGroupItemHodler {
		private View view;
		private TextView tvdItemDay, tvdItemYm;
		private View liview;
		private LinearLayout llBackgroud;

		public OperGroupItemHodler(ViewGroup vg) {
			view = LayoutInflater.from(vg.getContext()).inflate(R.layout.liststyle_gatelock_record_item_group,
					vg, false);
			liview = subFindViewById(R.id.hr_ditem_li, view);
			tvdItemDay = (TextView) subFindViewById(R.id.hr_ditem_day, view);
			tvdItemYm = (TextView) subFindViewById(R.id.hr_ditem_ym, view);
			llBackgroud = (LinearLayout) subFindViewById(R.id.ll_history_item_bg, view);
		}

	}

	/**
	 * Child row views, including the timeline line segments above and below the dot.
	 */
	private class OperChildItemHodler {
		private View view;
		private View iconTop;
		private View iconBottom;
		private View rlbg;
		private TextView tvItemTitle, tvItemDes, tvItemTime;
		public OperChildItemHodler(ViewGroup vg) {
			view = LayoutInflater.from(vg.getContext()).inflate(R.layout.liststyle_gatelock_record_item_child, vg, false);
			iconTop = subFindViewById(R.id.hr_item_topline, view);
			iconBottom = subFindViewById(R.id.hr_item_bottomline, view);
			rlbg = subFindViewById(R.id.hr_title_rl, view);
			tvItemTitle = (TextView) subFindViewById(R.id.hr_item_title, view);
			tvItemDes = (TextView) subFindViewById(R.id.hr_item_dsp, view);
			tvItemTime = (TextView) subFindViewById(R.id.hr_item_time, view);
		}
	}

	/**
	 * Group count comes from groupData; child counts come from the list chosen by
	 * isSupportNewHistory.
	 */
	public class ListItemAdapter extends BaseExpandableListAdapter {

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// The no-history placeholder is shown only when there are no groups.
			View v = findViewById(R.id.lil_no_history);
			if (v == null) {
                Log.Activity.e("page_gatelock_hisrec.xml can not find view id=lil_no_history");
			}
			if (getGroupCount() == 0) {
				v.setVisibility(View.VISIBLE);
			} else {
				v.setVisibility(View.GONE);
			}
		}

		@Override
		public int getGroupCount() {
			return groupData.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			if (isSupportNewHistory) {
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
			OperGroupItemHodler holder = null;
			if (convertView != null) {
				holder = (OperGroupItemHodler) convertView.getTag();
			} else {
				holder = new OperGroupItemHodler(parent);
				convertView = holder.view;
				convertView.setTag(holder);
			}
			// For group 0 only liview is hidden and the date texts are left unchanged.
			if (groupPosition == 0) {
				holder.liview.setVisibility(View.GONE);
			} else {
				holder.liview.setVisibility(View.VISIBLE);
				// Widened to long before multiplying, because a timestamp such as 1,700,000,000
				// times 1000 exceeds the int range.
				long milliSecond = (long) groupData.get(groupPosition) * 1000;
				String day;
				String ym;
				// A negative timestamp marks the unsynchronized group: blue background and one
				// line of text, with the year-month line hidden.
				if (milliSecond < 0) {
					holder.llBackgroud.setBackgroundResource(R.drawable.shape_rect_bule);
					ym = getString(R.string.lock_time_unsynchronous);
					holder.tvdItemYm.setVisibility(View.GONE);
					holder.tvdItemDay.setTextColor(getResources().getColor(R.color.background_grayer));
					day = ym;
				} else {
					holder.llBackgroud.setBackgroundResource(R.drawable.shape_rect_white);
					holder.tvdItemYm.setVisibility(View.VISIBLE);
					holder.tvdItemDay.setTextColor(getResources().getColor(R.color.main_color));
					day = group_sdf_d.format(new Date(milliSecond));
					ym = group_sdf_ym.format(new Date(milliSecond));
					holder.tvdItemYm.setText(ym);
				}
				holder.tvdItemDay.setText(day);
			}

			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
								 View convertView, ViewGroup parent) {
			OperChildItemHodler holder = null;
			if (convertView != null) {
				holder = (OperChildItemHodler) convertView.getTag();
			} else {
				holder = new OperChildItemHodler(parent);
				convertView = holder.view;
				convertView.setTag(holder);
			}
			// With exactly one group holding one child in either list, both line segments are
			// hidden.
			boolean isOnlyOneItem = (1 == groupData.size() &&
					(!childData.isEmpty() && childData.get(0).size() == 1
							|| !newHischildData.isEmpty() && newHischildData.get(0).size() == 1));
			if (isOnlyOneItem) {
				holder.iconTop.setVisibility(View.INVISIBLE);
				holder.iconBottom.setVisibility(View.INVISIBLE);
			} else if (groupPosition == 0 && childPosition == 0) {
				holder.iconTop.setVisibility(View.INVISIBLE);
				holder.iconBottom.setVisibility(View.VISIBLE);
			} else if (groupPosition == groupData.size() - 1 &&
					(!newHischildData.isEmpty() && childPosition == newHischildData.get(groupPosition).size() - 1
							|| !childData.isEmpty() && childPosition == childData.get(groupPosition).size() - 1)) {
				holder.iconTop.setVisibility(View.VISIBLE);
				holder.iconBottom.setVisibility(View.INVISIBLE);
			} else {
				holder.iconTop.setVisibility(View.VISIBLE);
				holder.iconBottom.setVisibility(View.VISIBLE);
			}

			if (isSupportNewHistory) {
				RfCommHistoryItem item = newHischildData.get(groupPosition).get(childPosition);
				HistoryUiData uiData = getItemUiData(item);
				int timestamp = item.timestamp;
				holder.tvItemTitle.setText(uiData.title);
				holder.tvItemDes.setText(uiData.desc);
				holder.rlbg.setBackgroundDrawable(uiData.draw);
				// Items with negative timestamps have no time shown and their background disabled.
				if (timestamp < 0) {
					holder.tvItemTime.setVisibility(View.GONE);
					holder.rlbg.setEnabled(false);
				} else {
					holder.tvItemTime.setVisibility(View.VISIBLE);
					holder.tvItemTime.setText(getItemTime(timestamp));
					holder.rlbg.setEnabled(true);
				}
			} else {
				CommHistoryUtils.CommHistory info = childData.get(groupPosition).get(childPosition);
				HistoryUiData uiData = getItemUiData(info);
				int timestamp = info.time_stamp;
				holder.rlbg.setBackgroundDrawable(uiData.draw);
				holder.tvItemTitle.setText(uiData.title);
				holder.tvItemDes.setText(uiData.desc);
				holder.tvItemTime.setText(getItemTime(timestamp));
			}

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

	}

	private void setListTouchClick() {
		listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});

		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					// When scrolling stops, the to-top button is shown if rows past the first are
					// visible and hidden when the top row is visible; the second check wins when
					// both hold.
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						if (listview.getLastVisiblePosition() > 0) {
							ivToTop.setVisibility(View.VISIBLE);
						}
						if (listview.getFirstVisiblePosition() == 0) {
							ivToTop.setVisibility(View.GONE);
						}
						changeHeadView(lastVisibleItemPosition);
						break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The stored position is read by changeHeadView when scrolling stops.
				lastVisibleItemPosition = firstVisibleItem;
			}
		});
	}

	// Shows the date of the group that contains the given flat list position in the header.
	private void changeHeadView(int position) {
		if (groupData.size() == 0) {
			return;
		}
		int group = 0;
		// num starts as group 0's child count, and each later group adds its children plus one for
		// its header row; with groups of 3 and 2 children, position 3 stays in group 0, while
		// position 4 moves to group 1 with num 6.
		int num = isSupportNewHistory ? newHischildData.get(group).size() : childData.get(group).size();
		for (int i = 0; i < groupData.size(); i++) {
			if (isSupportNewHistory) {
				if (position > num && group + 1 < newHischildData.size()) {
					group++;
					num = num + newHischildData.get(group).size() + 1;
				} else {
					break;
				}
			} else {
				if (position > num && group + 1 < childData.size()) {
					group++;
					num = num + childData.get(group).size() + 1;
				} else {
					break;
				}
			}
		}
		// An unsynchronized group switches the header to device text and unsync text, hiding day
		// and year and swapping the text sizes.
		if (groupData.get(group) < 0) {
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
			// The sizes are set back because the same TextViews were resized by the branch above.
			tvHeadMouth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			tvHeadWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			String day = Timer.getTime(groupData.get(group), "dd");
			String mouth = Timer.getTime(groupData.get(group), "MM");
			String year = Timer.getTime(groupData.get(group), "yyyy"+ getString(R.string.rf_ds_year_none));
			String week = Timer.getTime(groupData.get(group), "E");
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
		// The base handler runs first, then the page reacts per event: login events reload the
		// object and check status, and history events refresh the matching path.
		super.CallbackHandler(event, obj_handle, callback_handle);
		switch (event) {
			case CLib.UE_LOGOUT:
			case CLib.UE_LOGIN_OFFLINE:
			case CLib.UE_LOGIN_ONLINE:
			case CLib.UE_LOGIN_ERROR:
				initData();
				checkStatus(event, obj_handle, devInfo);
				break;
			case CLib.SAE_COMMON_CTRL_FAILED:
				AlertToast.showAlert(this, getString(R.string.common_fail));
				break;
			case CLib.UE_INFO_MODIFY:
				if (!isSupportNewHistory) {
					refreshListItemData();
				}
				break;
			case CLib.SAE_RF_DEV_COMM_HISTORY_ITEM:
				if (isSupportNewHistory) {
					if (SensorTab.sharedHistoryQueryHelper != null) {
						// The helper pulls items from the SDK first, so the refresh copies the
						// updated set.
						SensorTab.sharedHistoryQueryHelper.obtainHisFromSDK();
						refreshNewHistoryListItemData();
					}
				}
				break;
			case CLib.SAE_RF_DEV_COMM_HISTORY_SUMMARY:
				if (isSupportNewHistory && SensorTab.sharedHistoryQueryHelper != null) {
					SensorTab.sharedHistoryQueryHelper.startQueryHistory();
				}
				break;
		}
	}

	/**
	 * Maps an old-path entry by info_type 0, 1 or 2 and value 0 or 1 to a background and texts;
	 * any other pair leaves all three fields null.
	 */
	protected HistoryUiData getItemUiData(CommHistoryUtils.CommHistory history) {
		HistoryUiData uiData = new HistoryUiData();
		Drawable draw;
		String title;
		String desp;
		switch (history.info_type) {
			case 0:
				if (history.value == 0) {
					draw = pinkDrawable;
					title = getString(R.string.guard_title_safe);
					desp = getString(R.string.guard_desp_safe);
				} else if (history.value == 1) {
					draw = redDrawable;
					title = getString(R.string.guard_title_alarm);
					desp = getString(R.string.guard_desp_alarm);
				} else {
					draw = null;
					title = null;
					desp = null;
				}
				break;
			case 1:
				if (history.value == 0) {
					draw = yellowDrawable;
					title = getString(R.string.guard_title_normal_power);
					desp = getString(R.string.guard_desp_normal_power);
				} else if (history.value == 1) {
					draw = greenDrawable;
					title = getString(R.string.guard_title_low_power);
					desp = getString(R.string.guard_desp_low_power);
				} else {
					draw = null;
					title = null;
					desp = null;
				}
				break;
			case 2:
				if (history.value == 1) {
					draw = violetDrawable;
					title = getString(R.string.guard_title_pause);
					desp = getString(R.string.guard_desp_pause);
				} else if (history.value == 0) {
					draw = blueDrawable;
					title = getString(R.string.guard_title_pause_canel);
					desp = getString(R.string.guard_desp_pause_canel);
				} else {
					draw = null;
					title = null;
					desp = null;
				}
				break;
			default:
				draw = null;
				title = null;
				desp = null;
				break;
		}
		uiData.draw = draw;
		uiData.title = title;
		uiData.desc = desp;
		return uiData;
	}

	/**
	 * Maps a new-path item; here type 3 is power and type 1 is pause, values other than the one
	 * checked fall to the else branch, and unknown types show as an alarm.
	 */
	protected HistoryUiData getItemUiData(RfCommHistoryItem item) {
		HistoryUiData uiData = new HistoryUiData();
		Drawable draw;
		String title;
		String desp;
		switch (item.type) {
			case 0:
				if (item.value == 0) {
					draw = pinkDrawable;
					title = getString(R.string.guard_title_safe);
					desp = getString(R.string.guard_desp_safe);
				} else {
					draw = redDrawable;
					title = getString(R.string.guard_title_alarm);
					desp = getString(R.string.guard_desp_alarm);
				}
				break;
			case 3:
				if (item.value == 1) {
					draw = greenDrawable;
					title = getString(R.string.guard_title_low_power);
					desp = getString(R.string.guard_desp_low_power);
				} else {
					draw = yellowDrawable;
					title = getString(R.string.guard_title_normal_power);
					desp = getString(R.string.guard_desp_normal_power);
				}
				break;
			case 1:
				if (item.value == 1) {
					draw = violetDrawable;
					title = getString(R.string.guard_title_pause);
					desp = getString(R.string.guard_desp_pause);
				} else {
					draw = blueDrawable;
					title = getString(R.string.guard_title_pause_canel);
					desp = getString(R.string.guard_desp_pause_canel);
				}
				break;
			default:
				draw = redDrawable;
				title = getString(R.string.guard_title_alarm);
				desp = getString(R.string.guard_desp_alarm);
				break;
		}
		uiData.draw = draw;
		uiData.title = title;
		uiData.desc = desp;
		return uiData;
	}

	/**
	 * Background and texts that getChildView applies to one row.
	 */
	public static class HistoryUiData {
		Drawable draw;
		String title;
		String desc;
	}

	protected String getItemTime(int timestamp) {
		// Widened before the multiply to avoid int overflow, then formatted as HH:mm:ss in the
		// default time zone.
		long milliSecond = Long.valueOf(timestamp) * 1000;
		Date date = new Date(milliSecond);
		return child_sdf.format(date);
	}
}
