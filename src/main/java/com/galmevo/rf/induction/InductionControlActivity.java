/*
 * Drives the control screen for one RF device whose integer handle arrives in the intent. The
 * screen shows a count, an arm/disarm switch, a battery icon and a horizontal timeline of event
 * times. refreshDevInfo pulls the device object from UserManager, sets bodyInfo, and picks one of
 * two history paths. The new path uses CommHistoryQueryHelper, fed by SDK callbacks. The old path
 * queries from lastTime, reads bodyInfo.his, and merges it with a JSON cache kept by
 * DoorHistoryLocalUtil. refreshUI redraws only while isEventRefresh is true; a switch command
 * clears it until a callback or a 10-second timer sets it again. Both paths end in
 * setDataToMapList, which fills mData for HorizontalAdapter.
 */
package com.galmevo.rf.induction;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HmBodyInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDoorHistoryInfo;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.HorizontalListView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.common.CommHistoryQueryHelper;
import com.galmevo.common.HistoryTransferHelper;
import com.galmevo.rf.lock.DoorHistoryLocalUtil;
import com.galmevo.rf.magnetic.AnimSwitchView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class InductionControlActivity extends BaseActivity {

	private Bundle Extras;
	/**
	 * Taken from the "handle" extra and left at 0 when there are no extras; CallbackHandler drops
	 * every event whose handle differs.
	 */
	private int handle;
	private Obj obj;						// 设备信息
	SimpleDateFormat simpleTimeFormat = null;
	SimpleDateFormat simpleDateFormat = null;
	/**
	 * One Date reused by setDataToMapList for each timestamp, so rows are built one at a time.
	 */
	Date tDate = new Date();

	private TextView txt_title, txt_unit, txt_count, tv_battery;
	private ImageView img_battery;
	private AnimSwitchView induction_switch;
	private LinearLayout lin_mid;
	private HorizontalListView horList;

	private DoorHistoryLocalUtil doorHistory;	// 本地保存历史记录工具类

	private SoundUtls soundUtls;
	private int screenWidth;

	/**
	 * Rows for the timeline; each map has a "time" string, and day header rows also carry "date" =
	 * true.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	private DevInfo devInfo = null;
	private boolean protectState = true; // 默认是布防
	public CommHistoryQueryHelper sharedHistoryQueryHelper = null ;
	private HorizontalAdapter horAdapter;
	private List<RFDoorHistoryInfo> locallist = new ArrayList<RFDoorHistoryInfo>();
	/**
	 * Old-path history: valid records from the device, sorted, then extended from the cache;
	 * onPause saves it.
	 */
	private List<RFDoorHistoryInfo> datalist = new ArrayList<RFDoorHistoryInfo>();
	private HmBodyInfo bodyInfo;
	/**
	 * Timestamp read from local storage and passed to ClRFDevQueryHistory as the query start.
	 */
	private int lastTime = 0;
	/**
	 * Copied from bodyInfo.is_support_new_history on each refreshDevInfo; it decides which history
	 * path every later step takes.
	 */
	private boolean mIsSupportNewHistory = false;//是否支持新接口
	private List<RfCommHistoryItem> mHistoryList = new ArrayList<RfCommHistoryItem>();
	private List<List<RfCommHistoryItem>> newHischildData = new ArrayList<List<RfCommHistoryItem>>();
	private boolean isFrist = true ;
	/**
	 * Gate for refreshUI; false while a switch command waits, so stale device state does not undo
	 * the switch the user just moved.
	 */
	private boolean isEventRefresh = true ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		doorHistory = new DoorHistoryLocalUtil(this);
		simpleTimeFormat = new SimpleDateFormat("HH:mm",Locale.getDefault());
		simpleDateFormat = new SimpleDateFormat("MM" + getString(R.string.rf_ds_month)
				 + "dd",Locale.getDefault());
		setContentView(R.layout.page_rf_induction);
		// handle must be read before refreshDevInfo looks up the device.
		getExtraData();
		initSound();
		// A true result guarantees bodyInfo is set, which refreshUI dereferences without a check.
		if (refreshDevInfo() == false) {
			AlertToast.showAlert(InductionControlActivity.this, getString(R.string.sys_dev_offline));
			finish();
		} else {
			refreshUI();
		}
		// mGroupTitle is inherited; with no group title the title bar is hidden.
		if (TextUtils.isEmpty(mGroupTitle)) {
			setTitleVisibility(false);
		} else {
			setTitleVisibility(true);
			setTitle(mGroupTitle);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On each return to the screen the history is reloaded by whichever path the device
		// supports, then a redraw is forced.
		if (refreshDevInfo()) {
			if (mIsSupportNewHistory && (sharedHistoryQueryHelper != null)) {
				refreshNewHistoryListItemData();
			} else {
				sendHistoryCmd();
			}
			isEventRefresh = true ;
			refreshUI();
			checkStatus(0, handle, devInfo);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only the old path keeps its own cache here; the list is cut to DOORLOCAL_INFO_NUM
		// records before saving, and lastTime is saved next to it.
		if (!mIsSupportNewHistory && (doorHistory != null) &&
				!datalist.isEmpty() && (obj != null)) {
			if (datalist.size() >= DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM) {
				doorHistory.saveNewHistoryToJSON(obj.sn, datalist.subList(0,
						DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM));
			} else {
				doorHistory.saveNewHistoryToJSON(obj.sn, datalist);
			}
			doorHistory.saveLastTimeToJSON(obj.sn, lastTime);
			Log.Activity.e("save datalist.size = " + datalist.size() + " ,last_time = " + lastTime);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pending counts are cleared and histories saved before the reference is dropped. The
		// helper is only built again in refreshDevInfo while isFrist is true, so it is reset here
		// and a later onResume rebuilds it.
		if (sharedHistoryQueryHelper != null) {
			sharedHistoryQueryHelper.clearRemainCount();
			sharedHistoryQueryHelper.saveAllHistories();
			sharedHistoryQueryHelper = null;
			isFrist = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a pending delayed redraw from running after the activity is gone.
		postHandler.removeCallbacks(refreshRunnable);
		soundUtls.release();
	}

	/** 刷新历史记录 */
	private void refreshNewHistoryListItemData() {
		// Replaces the list with the helper's full history each time rather than appending, so
		// repeated callbacks do not duplicate rows.
		mHistoryList.clear();
		if (sharedHistoryQueryHelper != null) {
			mHistoryList.addAll(sharedHistoryQueryHelper.getAllHistories());
		}
		setNewTimes();
		horList.scrollTo(horList.getNextX());
		horAdapter.notifyDataSetChanged();
	}
	
	/** 发送获取历史记录cmd */
	private void sendHistoryCmd(){
		// Starts from a fresh datalist; the reply is not read here, since setOldTimes later reads
		// the records from bodyInfo.his.
		doorHistory = new DoorHistoryLocalUtil(this);
		datalist = new ArrayList<RFDoorHistoryInfo>();
		if (doorHistory != null && obj != null) {
			lastTime = doorHistory.getDoorLastTime(obj.sn);
		}
		Log.Activity.e("--DoorHistoryLocalUtil obj = " + lastTime);
		int result = CLib.ClRFDevQueryHistory(handle, lastTime);
		System.out.println("---cmd ClRFDevQueryHistory: " + result + ", lastTime: " + lastTime);
	}

	/** 获取外来参数 */
	private void getExtraData() {
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle");
		}
	}

	/** 设置声音和震动 */
	private void initSound() {
		soundUtls = new SoundUtls();
		soundUtls.initNormalSoundPool(this);
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),
				ConfigUtils.getViabrateEnable());
	}

	/** 绑定View */
	@Override
	protected void initSubView() {
		super.initSubView();
		lin_mid = (LinearLayout) findViewById(R.id.lin_mid);
		txt_title = (TextView) findViewById(R.id.txt_center_title);
		txt_unit = (TextView) findViewById(R.id.txt_count_unit);
		txt_count = (TextView) findViewById(R.id.txt_count);
		tv_battery = (TextView) findViewById(R.id.tv_battery);
		img_battery = (ImageView) findViewById(R.id.img_battery);
		induction_switch = (AnimSwitchView) findViewById(R.id.induction_switch);

		// Left side is the unprotected icon, right side the protected one.
		induction_switch.setmLeftIc(getResources().getDrawable(R.drawable.rf_ds_unprotected));
		induction_switch.setmRightIc(getResources().getDrawable(R.drawable.rf_ds_protected));
		induction_switch.setmCenterDesc(getString(R.string.rf_ds_switch_proteced),
				getString(R.string.rf_ds_switch_unproteced));

		induction_switch.setSwitchStatusChangeListener(new AnimSwitchView.SwitchStatusChange() {
			@Override
			public void onSwitchStatusChangeListener(AnimSwitchView animSwitch,
					boolean curSwitchState) {
				// Sound plays before the command is sent; curSwitchState is the switch's new
				// position.
				soundUtls.playSound(1);
				sendSwitchCmd(curSwitchState);
			}
		});

		horList = (HorizontalListView) findViewById(R.id.horList);
		horAdapter = new HorizontalAdapter(this);
		horList.setAdapter(horAdapter);
		setViewsByScreen();
	}

	/** 发送布防/撤防命令 */
	private void sendSwitchCmd(boolean curstate) {
		// true sends action 1, false sends 0; in a group every member handle gets the same command
		// instead of this device's handle.
		int action = curstate ? 1 : 0;
		System.out.println("---cmd action: " + action);
		if (MyUtils.isArrayEmpty(mGroupHandles)) {
			CLib.ClRFDevComCtrl(handle, (byte) 0, (byte) 0, (byte) 1,
					(byte) action);
		} else {
			for (int h : mGroupHandles) {
				CLib.ClRFDevComCtrl(h, (byte) 0, (byte) 0, (byte) 1, (byte) action);
			}
		}
		// 等一段时间没回调表示设备端拒绝布防或撤防
		postHandler.removeCallbacks(refreshRunnable);
        postHandler.postDelayed(refreshRunnable, 10 * 1000);
        isEventRefresh = false ;
	}

	/** 设置控件大小 */
	private void setViewsByScreen() {
		screenWidth = MyUtils.getGuideScreenWidth();
		// Example with a 1080-pixel width: the middle block is 648 square, count text 216 px (154
		// for English), title 54 px, unit 49 px, each converted to dip.
		int width = (int) (0.6f * screenWidth);
		setLayoutParams(width, width, lin_mid);
		int int_text_size = screenWidth / 5;
		if (language.equals("en"))
			int_text_size = screenWidth / 7;
		txt_count.setTextSize(MyUtils.px2dip(this, int_text_size));
		int_text_size = screenWidth / 20;
		txt_title.setTextSize(MyUtils.px2dip(this, int_text_size));
		int_text_size = screenWidth / 22;
		txt_unit.setTextSize(MyUtils.px2dip(this, int_text_size));

	}

	/** 设置控件大小 */
	private void setLayoutParams(int w, int h, View... views) {
		for (View v : views) {
			// Each view must already have layout params, since they are changed in place.
			android.view.ViewGroup.LayoutParams params = v.getLayoutParams();
			params.height = h;
			params.width = w;
			v.setLayoutParams(params);
		}
	}

	/** 刷新设备信息 */
	private boolean refreshDevInfo() {
		// Returns true only when bodyInfo is set; bodyInfo keeps its last value, so if an earlier
		// call set it, a later call where dev_info is null still returns true.
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		// Any device refresh re-enables redraws, so a callback ends the wait started by
		// sendSwitchCmd.
		isEventRefresh = true ;
		if (obj == null) {
			return false;
		}
		// 填充常规信息
		if (obj.getObjName() != null) {
			setTitle(obj.getObjName());
		}

		if (obj.dev_info != null) {
			devInfo = obj.dev_info;
			// 填充私有信息
			if (obj instanceof Slave) {
				Slave slave = (Slave) obj;
				if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null) {
					// Only this type code is read as HmBodyInfo; other slaves leave bodyInfo
					// unset.
					if (slave.rfdev.dev_type == 40) {
						bodyInfo = (HmBodyInfo) slave.rfdev.dev_priv_data;
						if (bodyInfo != null) {
							mIsSupportNewHistory = bodyInfo.is_support_new_history;
							System.out.println("--hhh-mIsSupportNewHistory: " + mIsSupportNewHistory);
							// isFrist limits the history transfer and the helper construction to
							// the first new-history pass after creation or after onStop.
							if (isFrist && mIsSupportNewHistory) {
								isFrist = false;
								// Old history is converted for this serial number before the query
								// helper is built.
								HistoryTransferHelper.getInstance(this).transformHisToNew(obj.sn);
								// If construction throws, the helper stays null and onResume falls
								// back to sendHistoryCmd even though the new path was reported.
								try {
									sharedHistoryQueryHelper = new CommHistoryQueryHelper(
											CLibApplication.getAppContext(), handle, isPhoneUser);
								} catch (Exception e) {
									e.printStackTrace();
									sharedHistoryQueryHelper = null;
								}
								if (sharedHistoryQueryHelper != null) {
									sharedHistoryQueryHelper.startQueryHistory();
								}
							}
						}
					}
				}
			}
		}
		checkStatus(0, handle, devInfo);
		return bodyInfo == null ? false : true;
	}

	/** 解析历史记录 */
	private void getHistoryData(RFDoorHistoryInfo[] hisArray){
		// Without device data nothing is merged and mData is left as it was.
		if (bodyInfo == null || obj == null ){
			return;
		}
		if (datalist != null) {
			datalist.clear();
		} else {
			datalist = new ArrayList<RFDoorHistoryInfo>();
		}
		mData.clear();

		if (hisArray != null) {
			for (RFDoorHistoryInfo temp: hisArray) {
				// Records flagged invalid are dropped before sorting.
				if (temp.is_valid) {
					datalist.add(temp);
				}
			}
		}

		if (datalist.size() > 0) {
			Collections.sort(datalist);
			// 请求完成后保存历史记录
			if (datalist.size() >= DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM) {
				doorHistory.saveHistoryToJSON(obj.sn,datalist.subList(0,
						DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM));
			} else {
				doorHistory.saveHistoryToJSON(obj.sn, datalist);
			}
			Log.Activity.e("DoorLockRecordActivity datalist.size = " + datalist.size());
			
			if (doorHistory != null) {
				// 取最新的历史记录时间存起来
				doorHistory.saveLastTimeToJSON(obj.sn, datalist.get(0).time_stamp);
			}
		}
		// 取缓存的历史记录
		locallist = doorHistory.getHistoryJsonData(obj.sn);
		// Cached records are appended in cache order until one shares a time_stamp with the
		// fetched list, then the merge stops. Example: fetched 300,200 and cache 150,200,100 gives
		// 300,200,150; 100 is not added. With nothing fetched, every cached record is appended.
		boolean isBreak = false;
		boolean isAdd = false;
		for (RFDoorHistoryInfo temp : locallist) {
			isAdd = true;
			isBreak = false;
			for (int i = 0; i < datalist.size(); i++) {
				if (temp.time_stamp == datalist.get(i).time_stamp) {
					isBreak = true;
					isAdd = false;
					break;
				} else {
					isAdd = true;
				}
			}
			if (isBreak) {
				break;
			}
			if (isAdd) {
				datalist.add(temp);
			}
		}
	}

	/**
	 * Returns early while a switch command is pending.
	 */
	private void refreshUI() {
		if (!isEventRefresh) {
			return;
		}
		// bodyInfo must be non-null here.
		setCount(bodyInfo.detectd_num);
		induction_switch.immeSwitch(bodyInfo.is_guard);
		setBattery(bodyInfo.battary);
		setHistorys();
	}

	/** 显示历史记录 */
	private void setHistorys() {
		if (mIsSupportNewHistory) {
			setNewTimes();
		} else {
			setOldTimes();
		}
		horList.scrollTo(horList.getNextX());
		horAdapter.notifyDataSetChanged();
	}

	/** 显示检测到人的次数 */
	private void setCount(int count) {
		// Values of 1000 or more show as "999"; 42 shows as "42".
		if (count >= 1000) {
			txt_count.setText("999");
		} else {
			txt_count.setText("" + count);
		}
	}

	/**
	 * Shared by setDataToMapList across one pass; day_bak holds the last day that got a header,
	 * and both passes reset it first.
	 */
	String day = "";
	String day_bak = "";
	String time = "";

	/** 当天日期显示一次，当天时间显示多次，其他显示当天日期和时间 */
	private void setNewTimes() {
		if (mHistoryList == null) {
			return;
		}
		day = "";
		day_bak = "";
		time = "";
		mData.clear();
		for (RfCommHistoryItem temp : mHistoryList) {
			// Entries with timestamp 0 produce no row.
			if (temp.timestamp != 0) {
				if (temp != null) {
					setDataToMapList(temp.timestamp);
				}
			}

		}
		// The list is widened by 80 dp per row, so 5 rows give 400 dp, converted to pixels.
		setLayoutParams(MyUtils.dip2px(this, 80) * mData.size(), -1, horList);
	}

	private void setOldTimes() {
		// Rebuilds datalist on every call; mData is cleared inside getHistoryData rather than
		// here.
		getHistoryData(bodyInfo.his);
		if (datalist == null ) {
			return;
		}
		day = "";
		day_bak = "";
		time = "";
		for (int i = 0; i < datalist.size(); i++) {
			RFDoorHistoryInfo item = datalist.get(i);
			if (item != null && item.time_stamp != 0) {
				setDataToMapList(item.time_stamp);
			}
		}
		setLayoutParams(MyUtils.dip2px(this, 80) * mData.size(), -1, horList);
	}

	private void setDataToMapList(int time_stamp) {
		// Timestamps are in seconds; the long multiply avoids int overflow when converting to
		// milliseconds.
		tDate.setTime(time_stamp * 1000L);
		day = simpleDateFormat.format(tDate);
		time = simpleTimeFormat.format(tDate);
		System.out.println("--hhhh-day； " + day + "，time： " + time);
		// A day header row is added for the first item and whenever the day changes, then a time
		// row. Example: 08:00 and 09:30 on one day, then 07:15 on the next, give header, 08:00,
		// 09:30, header, 07:15.
		if (day_bak.equals("")) {
			day_bak = day;
			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("time", day);
			map1.put("date", true);
			mData.add(map1);

			Map<String, Object> map2 = new HashMap<String, Object>();
			map2.put("time", time);
			mData.add(map2);
		} else {
			if (day_bak.equals(day)) {
				Map<String, Object> map1 = new HashMap<String, Object>();
				map1.put("time", time);
				mData.add(map1);
			} else {
				Map<String, Object> map1 = new HashMap<String, Object>();
				map1.put("time", day);
				map1.put("date", true);
				mData.add(map1);

				Map<String, Object> map2 = new HashMap<String, Object>();
				map2.put("time", time);
				mData.add(map2);
				day_bak = day;
			}
		}

	}

	// 布防撤防状态
	private void setSwitch(boolean state) {
		induction_switch.animSwitch(state);
	}

	private void setBattery(int power) {
		// Code 103 shows the ds_power_0 image and 102 shows ds_power_4; any other value hides the
		// image but keeps its space.
		if (power == 103){
			img_battery.setImageResource(R.drawable.ds_power_0);
			img_battery.setVisibility(View.VISIBLE);
		} else if (power == 102) {
			img_battery.setImageResource(R.drawable.ds_power_4);
			img_battery.setVisibility(View.VISIBLE);
		} else {
			img_battery.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Reads mData from the activity directly, so callers must call notifyDataSetChanged after
	 * rebuilding it; every item id is 0.
	 */
	public class HorizontalAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater mInflater;

		public HorizontalAdapter(Context context) {
			this.context = context;
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Map<String, Object> getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.liststyle_rf_induction, null);
				holder.img_hline = (ImageView) convertView.findViewById(R.id.img_line_top);
				holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
				holder.img_vline = (ImageView) convertView.findViewById(R.id.img_vline);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A row without a "time" value keeps the text of the recycled view.
			if (mData.get(position).get("time") != null) {
				holder.txt_time.setText((String) mData.get(position).get("time"));
			}
			// The vertical connector is hidden on the last row only.
			if (position == mData.size() - 1) {
				holder.img_vline.setVisibility(View.INVISIBLE);
			} else {
				holder.img_vline.setVisibility(View.VISIBLE);
			}
			// Day header rows use the white horizontal line; time rows use the plain one.
			if (mData.get(position).get("date") != null) {
				holder.img_hline.setImageResource(R.drawable.induction_time_horline_white);
			} else {
				holder.img_hline.setImageResource(R.drawable.induction_time_horline);
			}
			return convertView;
		}

	}

	public final class ViewHolder {
		ImageView img_hline;
		TextView txt_time;
		ImageView img_vline;
	}

	@Override
	public void CallbackHandler(final int event, int obj_handle, final int callback_handle) {
		Log.CLib.i(String.format("--hhhh--Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, callback_handle));
		// The base class handles every event first; this screen then reacts only to its own
		// handle.
		super.CallbackHandler(event, obj_handle, callback_handle);
		Log.Annotation.e("---Recv a Handle  mesage, event = " + event);
		//如果不是本页面该消息，返回
		if (obj_handle != handle) {
			return ;
		}
		switch (event) {
		case CLib.UE_LOGOUT:
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_LOGIN_ONLINE:
		case CLib.UE_INFO_MODIFY:
		case CLib.UE_LOGIN_ERROR:
			// 刷新设备详细信息
			checkStatus(event, obj_handle, devInfo);
			// Status events schedule a redraw in 10 seconds instead of redrawing now; when the
			// device lookup fails, nothing is scheduled.
			if (refreshDevInfo() == false) {
			} else {
				postHandler.removeCallbacks(refreshRunnable);
				postHandler.postDelayed(refreshRunnable, 10 * 1000);
			}
			break;
		case CLib.SAE_COMMON_CTRL_FAILED:
			AlertToast.showAlert(this, getString(R.string.common_fail));
			// After a failed command the UI is redrawn from device state, which resets the switch,
			// and the middle block flashes once.
			if (refreshDevInfo() == false) {
			} else {
				refreshUI();
			}
			if (obj_handle == handle) {
				changeMidbgOnce();
			}
			break;
		case CLib.SAE_RF_DEV_COMM_ALARM_INFO:
			if (obj_handle == handle) {
				changeMidbgOnce();
			}
			break;
		case CLib.SAE_RF_DEV_COMM_HISTORY_ITEM:
			// Each history item callback pulls the new records from the SDK into the helper, then
			// rebuilds the timeline.
			if (mIsSupportNewHistory && (sharedHistoryQueryHelper != null)) {
				sharedHistoryQueryHelper.obtainHisFromSDK();
				refreshNewHistoryListItemData();
			}
			break ;
		case CLib.SAE_RF_DEV_COMM_HISTORY_SUMMARY:
			if (mIsSupportNewHistory && (sharedHistoryQueryHelper != null)) {
				// A summary callback restarts the history query on the new path.
				sharedHistoryQueryHelper.startQueryHistory();
			}
			break ;

		}
	}
	
    /**
     * 刷新布防撤防操作
     */
    private Handler postHandler = new Handler();
	/**
	 * Ends the wait after a switch command and redraws from the stored device state.
	 */
	private Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
        	isEventRefresh = true ;
			refreshUI();
		}
    };

    /**
     * 设备布撤防失败，闪烁一次布防按钮
     */
    private void changeMidbgOnce() {
        // Shows the alternate background for one second, then restores it, refreshes the device
        // data and redraws.
        lin_mid.setBackgroundResource(R.drawable.induction_mid_bg2);
        new Handler().postDelayed(new Runnable() {

            public void run() {
                lin_mid.setBackgroundResource(R.drawable.induction_mid_bg);
                refreshDevInfo();
                refreshUI();
            }
        }, 1000);
    }
}
