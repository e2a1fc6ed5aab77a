/*
 * Shows the stored history of one scene-panel device as an expandable list grouped by calendar
 * day, with a date header that follows the scroll position. onCreate reads the device handle from
 * the intent, resolves the device info and its ScenePanel data, and builds the date formats and
 * empty lists. onResume and the history-item callback copy records from
 * SceneTab.sharedHistoryQueryHelper into mHistoryList. addHistoryGroupInfo splits those records
 * into the parallel lists groupData and childData, which the adapter renders with every group
 * expanded. A scroll listener stores the first visible flat position, and changeHeadView maps it
 * back to a group to refresh the header date.
 */
package com.galmevo.rf.scenecontrol;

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

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.ScenePanel;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.Timer;
import com.ixnezo.common.UserManager;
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

public class SceneHistoryActivity extends BaseActivity {

	// 日期显示
	private TextView tvHeadDay, tvHeadMouth, tvHeadWeek, tvHeadYear;

	private ListItemAdapter listAdapter;
	private ExpandableListView listview;
	private ImageView ivToTop;
	/**
	 * Flat list position of the first visible row. Group headers and child rows both count. It is
	 * written by onScroll and read by changeHeadView.
	 */
	private int lastVisibleItemPosition = 0;
	/**
	 * Device handle from the intent extras; stays 0 when no extras bundle arrived.
	 */
	private int handle;
	protected DevInfo devInfo;

	// 日期显示相关
	private SimpleDateFormat child_sdf;
	private SimpleDateFormat group_sdf_d;
	private SimpleDateFormat group_sdf_ym;

	/**
	 * Left null unless initData finds a Slave whose type checks pass; getKeyName then falls back
	 * to default key names.
	 */
	private ScenePanel mScenePanel; // 面板私有数据

	// 历史数据
	private List<RfCommHistoryItem> mHistoryList;
	// 日期头部
	private List<Integer> groupData; // 设备时间戳，可转换成日期和月
	// 按日期分组的历史条目内容详情
	private List<List<RfCommHistoryItem>> childData;

	/**
	 * getExtraData must run before initData, because the object lookup needs the handle.
	 * initResources creates the lists that the adapter and changeHeadView read. setDefaultHead
	 * needs the header TextViews to have been found already.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getExtraData();
		initData();
		initResources();
		setContentView(R.layout.page_gatelock_hisrec);
		setDefaultHead();
	};

	/**
	 * 从缓存中刷新历史记录显示
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// When the shared helper is null nothing is refreshed, and the list keeps its current
		// contents.
		if(SceneTab.sharedHistoryQueryHelper != null) {
			SceneTab.sharedHistoryQueryHelper.setLeaveHistoryPage(false);
			refreshHistoryListItemData();
		}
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

		// Removes the expand arrow; group clicks are also consumed in setListTouchClick, so groups
		// can never be collapsed.
		listview.setGroupIndicator(null);
		listview.setDivider(null);
		setBtnOnClick();
		setListTouchClick();

	}

	private void setDefaultHead() {
		// Wall clock in whole seconds as an int, the same unit as record timestamps, so the header
		// starts on today's date until records arrive.
		int utcTime = (int) (System.currentTimeMillis() / 1000);
		String time1 = Timer.getTime(utcTime, "dd");
		String time2 = Timer.getTime(utcTime, "MM");
		// The year pattern ends with a localized suffix taken from resources.
		String time3 = Timer.getTime(utcTime, "yyyy" + getString(R.string.rf_ds_year_none));
		String time4 = Timer.getTime(utcTime, "E");
		tvHeadDay.setText(time1);
		tvHeadMouth.setText(time2);
		tvHeadYear.setText(time3);
		tvHeadWeek.setText(time4);
	}

	private void setBtnOnClick() {
		// 滑动到顶部
		ivToTop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Jumps to flat position 0, so changeHeadView(0) selects group 0.
				listview.setSelection(0);
				changeHeadView(0);
				ivToTop.setVisibility(View.INVISIBLE);
			}
		});
	}

	/* 接收数据 */
	private void getExtraData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			handle = bundle.getInt("handle");
		}
	}

	protected boolean initData() {
		// A failed lookup leaves devInfo and mScenePanel at whatever values they held before.
		Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if (obj != null && obj.dev_info != null) {
			devInfo = obj.dev_info;
			if (obj instanceof Slave) {
				Slave slave = (Slave) obj;
				if (slave != null && slave.rfdev != null
						&& slave.rfdev.dev_priv_data != null
						&& slave.dev_type == 0x1E
						&& slave.ext_type == 0x40) {
					mScenePanel = (ScenePanel) slave.rfdev.dev_priv_data;
				}
			}
		}
		// Returns true only when the panel data was resolved on this call or kept from an earlier
		// one.
		return mScenePanel != null;
	}

	private void initResources() {
		// Child rows show only the time of day; group rows show the day number and a year-month
		// pattern taken from resources.
		child_sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		group_sdf_d = new SimpleDateFormat("dd", Locale.getDefault());
		group_sdf_ym = new SimpleDateFormat(getString(R.string.rf_ds_year_month), Locale.getDefault());
		mHistoryList = new ArrayList<RfCommHistoryItem>();
		groupData = new ArrayList<Integer>();
		childData = new ArrayList<List<RfCommHistoryItem>>();
	}

	/**
	 * 更新历史记录
	 */
	private void refreshHistoryListItemData() {
		// All three lists are rebuilt together so that groupData and childData stay index-aligned.
		mHistoryList.clear();
		groupData.clear();
		childData.clear();
		if(SceneTab.sharedHistoryQueryHelper != null) {
			mHistoryList.addAll(SceneTab.sharedHistoryQueryHelper.getAllHistories());
		}
		// Grouping starts a new day only when the date changes from one record to the next.
		// Records must arrive with each day's entries adjacent, or the same day yields several
		// groups.
		addHistoryGroupInfo();

		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
			// Every group is expanded after each refresh, because groups cannot be expanded or
			// collapsed by clicks.
			for (int i = 0; !groupData.isEmpty() && i < groupData.size(); i++) {
				listview.expandGroup(i);
			}
		}
		// Re-applies the header for the last scroll position, which may now point into a different
		// group.
		changeHeadView(lastVisibleItemPosition);
	}

	/**
	 * 添加历史记录分组信息
	 */
	private void addHistoryGroupInfo() {

		// Example: valid records on days A, A, B produce groupData [first A timestamp, B
		// timestamp] and childData [[A1, A2], [B1]].
		List<RfCommHistoryItem> list = new ArrayList<RfCommHistoryItem>();
		String currentDate = "", date = "";
		for (RfCommHistoryItem item : mHistoryList) {
			// Records with timestamp 0 are dropped, so they never appear in any group.
			if (item.timestamp == 0) {
				continue; // 过滤无效的历史记录数据
			}
			date = getDateType(item.timestamp);
			// An empty currentDate marks that no group is open yet, so the first valid record
			// opens group 0.
			if (currentDate.equals("")) {
				groupData.add(item.timestamp);
				currentDate = date;
			}
			if (currentDate.equals(date)) {
				list.add(item);
			} else {
				// Each group is keyed by the timestamp of its first record; only its date parts
				// are displayed.
				groupData.add(item.timestamp);
				childData.add(list);
				list = new ArrayList<RfCommHistoryItem>();
				list.add(item);
				currentDate = date;
			}
		}
		// Closes the last open group. With no valid records this adds one empty list while
		// groupData stays empty, and the adapter counts groups from groupData.
		childData.add(list);

	}

	/**
	 * Returns a yyyyMMdd key for grouping; every negative timestamp maps to the same "00" key.
	 */
	private String getDateType(int timestamp) {
		if (timestamp < 0)
			return "00";
		return Timer.getTime(timestamp, "yyyyMMdd");
	}

	/**
	 * Title, description and border colour for one child row, filled in by getItemUiData.
	 */
	class HistoryUiData {
		String title;
		String desc;
		int drawColor;
	}

	private void setListTouchClick() {
		listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes the click, so the default collapse does not happen.
				return true;
			}
		});

		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Shows the to-top button once the list extends past row 0. The next check
					// hides it again whenever row 0 is still visible.
					if (listview.getLastVisiblePosition() > 0) {
						ivToTop.setVisibility(View.VISIBLE);
					}
					if (listview.getFirstVisiblePosition() == 0) {
						ivToTop.setVisibility(View.GONE);
					}

					// The header is updated only when scrolling stops, not on every onScroll call.
					changeHeadView(lastVisibleItemPosition);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 记录第一个可见项位置
				lastVisibleItemPosition = firstVisibleItem;
			}
		});
	}

	/**
	 * Maps a flat list position to a group index. Group 0's header sits at position 0, and each
	 * later group adds its header plus its children. Example with child sizes [3, 2]: group 0
	 * covers positions 0–3, and count is 3. At first=5, 5 > 3, so count becomes 3 + 2 + 1 = 6; at
	 * i=1, 5 ≤ 6, so group 1 is chosen. A position past the end stops at the last group.
	 */
	private void changeHeadView(int first) {
		// With no groups the header keeps its previous text, such as today's date from
		// setDefaultHead.
		if (groupData.size() == 0) {
			return;
		}

		// 根据第一个可见项位置找出所在的日期分组
		int count = childData.get(0).size();
		int i = 0;
		for (i = 0; i < groupData.size(); i++) {
			if (first <= count || (i + 1) >= childData.size()) {
				break;
			}
			count += (childData.get(i + 1).size() + 1);
		}
		if (i >= groupData.size()) {
			i = 0;
		}
		String time1 = Timer.getTime(groupData.get(i), "dd");
		String time2 = Timer.getTime(groupData.get(i), "MM");
		String time3 = Timer.getTime(groupData.get(i), "yyyy" + getString(R.string.rf_ds_year_none));
		String time4 = Timer.getTime(groupData.get(i), "E");
		tvHeadDay.setText(time1);
		tvHeadMouth.setText(time2);
		tvHeadYear.setText(time3);
		tvHeadWeek.setText(time4);
	}

	private class OperGroupItemHodler {
		private View view;
		private View liview;
		private TextView tvdItemDay;
		private TextView tvdItemYm;

		public OperGroupItemHodler(ViewGroup group) {
			view = LayoutInflater
					.from(group.getContext())
					.inflate(
							R.layout.liststyle_gatelock_record_item_group,
							group, false);
			// Looks up the IDs inside the freshly inflated row, not in the activity layout.
			liview = subFindViewById(R.id.hr_ditem_li, view);
			tvdItemDay = (TextView) subFindViewById(R.id.hr_ditem_day, view);
			tvdItemYm = (TextView) subFindViewById(R.id.hr_ditem_ym, view);
		}

	}

	/**
	 * Holds the views of one record row; iconTop and iconBottom are the line segments above and
	 * below the record.
	 */
	private class OperChildItemHodler {
		private View view;

		private View iconTop, iconBottom;
		private View rlbg;
		private TextView tvItemTitle, tvItemDes, tvItemTime;

		public OperChildItemHodler(ViewGroup group) {
			view = LayoutInflater
					.from(group.getContext())
					.inflate(
							R.layout.liststyle_gatelock_record_item_child,
							group, false);
			iconTop = subFindViewById(R.id.hr_item_topline, view);
			iconBottom = subFindViewById(R.id.hr_item_bottomline, view);
			rlbg = subFindViewById(R.id.hr_title_rl, view);
			tvItemTitle = (TextView) subFindViewById(R.id.hr_item_title, view);
			tvItemDes = (TextView) subFindViewById(R.id.hr_item_dsp, view);
			tvItemTime = (TextView) subFindViewById(R.id.hr_item_time, view);
		}

	}

	public class ListItemAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Returns null; getChildView reads childData directly instead.
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			OperChildItemHodler hodler = null;
			if (convertView != null) {
				hodler = (OperChildItemHodler) convertView.getTag();
			} else {
				hodler = new OperChildItemHodler(parent);
				convertView = hodler.view;
				convertView.setTag(hodler);
			}

			// Line visibility rules: if there is a single record in total, both segments are
			// hidden. The very first record hides its top segment. The last record of the last
			// group hides its bottom segment. Every other record shows both.
			if (1 == groupData.size() && !childData.isEmpty()
					&& childData.get(0).size() == 1){ // 一条记录
				hodler.iconTop.setVisibility(View.INVISIBLE);
				hodler.iconBottom.setVisibility(View.INVISIBLE);
			}else if ((groupPosition == 0 && childPosition == 0)) {// 第0条
				hodler.iconTop.setVisibility(View.INVISIBLE);
				hodler.iconBottom.setVisibility(View.VISIBLE);
			} else if (groupPosition == groupData.size() - 1 && !childData.isEmpty()
					&& childPosition == childData.get(groupPosition).size() - 1)// 倒数第1条
			{
				hodler.iconTop.setVisibility(View.VISIBLE);
				hodler.iconBottom.setVisibility(View.INVISIBLE);
			} else {
				hodler.iconTop.setVisibility(View.VISIBLE);
				hodler.iconBottom.setVisibility(View.VISIBLE);
			}

			// 显示历史记录item
			RfCommHistoryItem item = childData.get(groupPosition).get(
					childPosition);
			HistoryUiData data = getItemUiData(item);
			if (data != null) {
				// The border colour comes from the record type chosen in getItemUiData.
				hodler.rlbg.setBackgroundDrawable(buildRectangleDrawable(data.drawColor));
				hodler.tvItemTitle.setText(data.title);
				hodler.tvItemDes.setText(data.desc);

				// Shows only hours, minutes and seconds; the date comes from the group row.
				hodler.tvItemTime.setText(getItemTime(item.timestamp));
			}


			return convertView;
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

			// Group 0 hides its liview block and leaves its date texts unset. Later groups show
			// the day and year-month of their key timestamp, which is in seconds and multiplied by
			// 1000 for Date.
			if (groupPosition == 0) {
				hodler.liview.setVisibility(View.GONE);
			} else {
				hodler.liview.setVisibility(View.VISIBLE);
				Date date = new Date(Long.valueOf(groupData
						.get(groupPosition)) * 1000);
				String d = group_sdf_d.format(date);
				String ym = group_sdf_ym.format(date);
				hodler.tvdItemDay.setText(d);
				hodler.tvdItemYm.setText(ym);
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// IDs are plain positions, which change whenever the lists are rebuilt.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			View view = findViewById(R.id.lil_no_history);
			if (view == null) {
				Log.Activity.e("page_gatelock_hisrec.xml can not find view id=lil_no_history");
			}
			if (this.getGroupCount() == 0) {
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.GONE);
			}
		}

	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		switch (event) {
			case CLib.UE_LOGOUT:
			case CLib.UE_LOGIN_OFFLINE:
			case CLib.UE_LOGIN_ONLINE:
			case CLib.UE_INFO_MODIFY:
			case CLib.UE_LOGIN_ERROR:
				// The object behind the handle can change after these events, so the device data
				// is resolved again.
				initData();
				checkStatus(event, obj_handle, devInfo);
				break;

			case CLib.SAE_RF_DEV_COMM_HISTORY_ITEM:
				// 历史获取完成，从SDK取出并刷新显示
				if(SceneTab.sharedHistoryQueryHelper != null) {
					SceneTab.sharedHistoryQueryHelper.obtainHisFromSDK();
					refreshHistoryListItemData();
				}
				break;

			case CLib.SAE_COMMON_CTRL_FAILED:
				AlertToast.showAlert(this, getString(R.string.common_fail));
				break;

			case CLib.SAE_RF_DEV_COMM_HISTORY_SUMMARY:
				// 开始查询历史
				if(SceneTab.sharedHistoryQueryHelper != null) {
					SceneTab.sharedHistoryQueryHelper.startQueryHistory();
				}
				break;
		}
	}


	/**
	 * Types 0, 4 and 5 build a description from a localized prefix plus a key name. Type 3 picks
	 * normal or low power from value. Any other type gets a default title and description. A new
	 * object is returned every time and is never null.
	 */
	protected HistoryUiData getItemUiData(RfCommHistoryItem item) {
		HistoryUiData uiData = new HistoryUiData();
		StringBuffer buff = new StringBuffer();
		// 获取不同类型的标题和描述
		switch (item.type) {
			case 0:
				uiData.drawColor = Color.parseColor("#4243ff"); //蓝色
				uiData.title = getString(R.string.rf_hm_his_exe_title);
				buff.append(getString(R.string.rf_hm_his_exe_desp));
				// A space separates the prefix from the key name in every language except Chinese.
				if(!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
					buff.append(" ");
				}
				// value is treated as a 1-based key number: value 1 gives key index 0, and value 0
				// gives -1, which uses the default-name path.
				buff.append(getKeyName(item.value - 1));
				uiData.desc = buff.toString();
				break;

			case 4:
				uiData.drawColor = Color.parseColor("#51ff5c"); //绿色
				uiData.title = getString(R.string.rf_hm_his_edit_title);
				buff.append(getString(R.string.rf_hm_his_edit_desp));
				if(!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
					buff.append(" ");
				}
				buff.append(getKeyName(item.value - 1));
				uiData.desc = buff.toString();
				break;

			case 5:
				uiData.drawColor = Color.parseColor("#fe6ee4"); // 紫色
				uiData.title = getString(R.string.rf_hm_his_rename_title);
				buff.append(getString(R.string.rf_hm_his_rename_desp));
				if(!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
					buff.append(" ");
				}
				buff.append(getKeyName(item.value-1));
				uiData.desc = buff.toString();
				break;

			case 3: //电量状态变化
				if(item.value == 0) { //正常
					uiData.drawColor = Color.parseColor("#FFFF00"); // 黄色
					uiData.title = getString(R.string.guard_title_normal_power);
					uiData.desc = getString(R.string.guard_desp_normal_power);
				} else { //低电量
					uiData.drawColor = Color.parseColor("#FB8996"); // 红色
					uiData.title = getString(R.string.guard_title_low_power);
					uiData.desc = getString(R.string.guard_desp_low_power);
				}
				break;

			default:
				uiData.drawColor = Color.parseColor("#FFFF00"); // 黄色
				uiData.title = getString(R.string.guard_title_nonnormal_vibrate);
				uiData.desc = getString(R.string.guard_desp_error);
				break;
		}
		return uiData;
	}

	/**
	 * 获取按键名字
	 * @param index 按键索引号
	 * @return 名字
	 */
	private String getKeyName(int index) {
		// A user-set name is used only for index 0–3, when the panel data exists and that key
		// entry is non-null, valid and has a non-empty name. Every other case, including an
		// out-of-range index, asks ScenePanel for the default name.
		if((index >= 0 && 4 > index) &&
				mScenePanel != null && mScenePanel.keys[index] != null &&
				mScenePanel.keys[index].valid &&
				!mScenePanel.keys[index].name.equals("")) { //有效数据 判断是否用户定义过键名
			return mScenePanel.keys[index].name;
		} else { //无效数据
			return ScenePanel.getKeyDefaultName(getApplicationContext(), index);
		}
	}

	protected String getItemTime(int timestamp) {
		// Casting to long before multiplying keeps seconds × 1000 from overflowing int.
		Date date = new Date(Long.valueOf((long) timestamp * 1000));
		return child_sdf.format(date);
	}

	/**
	 * 生成圆角矩形背景
	 */
	private Drawable buildRectangleDrawable(int solidColor) {
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setShape(GradientDrawable.RECTANGLE);
		// The corner radius is 15dp and the stroke is 1dp in the record's colour. The fill is
		// fully transparent, so only the border carries the colour.
		gradientDrawable.setCornerRadius(MyUtils.dip2px(getApplicationContext(), 15)); //圆角
		gradientDrawable.setStroke(dip2px(getApplicationContext(), 1), solidColor); //边框
		gradientDrawable.setColor(Color.parseColor("#00000000")); //透明背景
		return gradientDrawable;
	}

	private int dip2px(Context context, float dpValue) {
		final float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel; for example, 1dp at density
		// 2.75 gives 3.25, which becomes 3.
		return (int) (dpValue * density + 0.5f);
	}
}
