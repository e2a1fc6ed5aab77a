/*
 * Shows a door-magnet sensor's open/closed and guard state, its battery and its event history, and
 * sends guard on/off commands. onCreate and initDevInfo look up the device by its intent handle
 * through UserManager and cache its RFDoorMagnetState; refreshUI then pushes that state into the
 * panel, switch, battery view and history curve. A switch change goes to cmdHandler, which later
 * calls doSendCmd and sendMagnetCmd to issue CLib.ClRFDevComCtrl. isSupportNewHistory picks the
 * history source: either the shared helper on MagneticTabActivity, or records held by the device
 * merged with a locally saved list that onPause writes back. CLib callbacks trigger refreshes,
 * history updates and vibration alerts.
 */
package com.galmevo.rf.magnetic;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDoorAlarmInfo;
import com.ixnezo.clib.RFDoorHistoryInfo;
import com.ixnezo.clib.RFDoorMagnetInfo;
import com.ixnezo.clib.RFDoorMagnetState;
import com.ixnezo.clib.RfCommAlarmInfo;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.BatteryView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.rf.lock.DoorHistoryLocalUtil;
import com.galmevo.rf.magnetic.AnimSwitchView.SwitchStatusChange;
import com.galmevo.rf.magnetic.CurveScroll.CurveScrollData;
import com.galmevo.rf.magnetic.CurveScroll.CurveScrollDataAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

public class DoorsensorActivity extends BaseActivity
{

	private TextView	    tvPower;
	
	private BatteryView		imgvPower;
	private CurveScroll		dCurveScroll;
	private DoorsensorPanel dPanel;
	private AnimSwitchView 	dSwitchView;
	
	private SimpleDateFormat simpleDateFormat, simpleDateFormatYear, simpleDateFormatDay;
	
	/**
	 * Both come from the intent extras; handle is the key for UserManager and CLib calls, and
	 * devType 39 selects setHmBattery over setGatePower.
	 */
	private int handle, devType;
	private Bundle Extras;
	/**
	 * One day in milliseconds (86,400,000), the step by which refreshHistory moves its day window
	 * back.
	 */
	private long oneDayM = 24*60*60*1000;
	/**
	 * Upper bound on one-day steps refreshHistory may take for a single record; reaching it stops
	 * building the list.
	 */
	private int maxDecNum = 356;
	/**
	 * End of the current day (23:59:59), kept by initCalendar and used as the first window's upper
	 * edge.
	 */
	private Calendar loCalendar;
	private Obj obj;
	private DevInfo devInfo = null;
	/**
	 * Null until initDevInfo finds the device's stat; refreshUI, doSendCmd and setGateState
	 * dereference it without checking, so they rely on initDevInfo having returned true.
	 */
	private RFDoorMagnetState doorState = null;/*当前状态*/
	private DoorHistoryLocalUtil doorHistory; /*读取 保存的历史数据 */
	/**
	 * Records read from local storage in onResume, merged with the device's records in
	 * refreshHistory.
	 */
	private List<RFDoorHistoryInfo> localHis = new ArrayList<RFDoorHistoryInfo>();
	/**
	 * The merged list, newest first, that the old history path draws and onPause saves.
	 */
	private List<RFDoorHistoryInfo> totalHis = new ArrayList<RFDoorHistoryInfo>(); /*直接操作 全局数据*/

	/**
	 * The guard state last requested by the switch or read from the device; refreshUI overwrites
	 * it with doorState.is_guard.
	 */
	private boolean protectState = true;
	private boolean isSupportNewHistory = false;                            /*标识是否为新的历史记录查询接口*/
	/**
	 * Snapshot of the shared helper's histories, cleared and refilled on every refreshNewHistory.
	 */
	private List<RfCommHistoryItem> mHistoryList = new ArrayList<RfCommHistoryItem>();
	/**
	 * Seconds timestamp of the newest record; sent to ClRFDevQueryHistory as the query start and
	 * saved in onPause.
	 */
	private int lastTime = 0;


	/**
	 * doFirst and doLast both send the current protectState, so whichever one the handler fires
	 * carries the latest switch position; doRefresh redraws only when device state is available.
	 */
	private CommCmdHandler cmdHandler = new CommCmdHandler() {

		@Override
		public void doLast(int cmd, Object arg) {
			doSendCmd();
		}

		@Override
		public void doFirst(int cmd, Object arg) {
			doSendCmd();
		}

		@Override
		public void doRefresh() {
			if (initDevInfo()) {
				refreshUI();
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Must run before initDevInfo, which looks the device up by handle.
		getExtraData();
		
		this.simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
		this.simpleDateFormatYear = new SimpleDateFormat("yyyy", Locale.getDefault());
		this.simpleDateFormatDay = new SimpleDateFormat("MM"+getString(R.string.rf_ds_month)+"dd", Locale.getDefault());
		
		// finish() does not end this method, so the layout and handler setup below still run for
		// an offline device.
		if (!initDevInfo()) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
		}
		
		setContentView(R.layout.activity_magnetic_control);
		if (TextUtils.isEmpty(mGroupTitle)) {
			setTitleVisibility(false);
		} else {
			setTitleVisibility(true);
			setTitle(mGroupTitle);
		}
		// isSupportNewHistory was just set by initDevInfo; only the old history path needs local
		// storage.
		if (!isSupportNewHistory) {
			doorHistory = new DoorHistoryLocalUtil(this);
		}
		// Periodic refresh every 10 s; commands are held 600 ms before being sent.
		cmdHandler.setRefreshDelayMs(10*1000);
		cmdHandler.setCmdDelayMs(600);
	}
	
	private void getExtraData()
	{
		Extras = getIntent().getExtras();
		if(Extras != null)
		{
			handle 		= 	Extras.getInt("handle");
			devType = 	Extras.getInt("devType");
		}
	}

	/**
	 * Returns the his array from the Slave's RFDoorMagnetInfo private data, or null when the
	 * object is not a Slave or lacks that data.
	 */
	private RFDoorHistoryInfo[] getHistories() {
		if (obj != null && obj.dev_info != null && obj instanceof Slave) {
			RFDoorMagnetInfo info;
			Slave dev = (Slave) obj;
			if (dev != null && dev.rfdev != null && dev.rfdev.dev_priv_data != null) {
				if ((info=(RFDoorMagnetInfo) dev.rfdev.dev_priv_data)!=null) {
					return info.his;
				}
			}
		}
		return null;
	}

	
	@Override
	protected void initSubView()
	{
		super.initSubView();

		
		imgvPower	= (BatteryView)findViewById(R.id.imgv_door_power);
		tvPower		= (TextView)findViewById(R.id.tv_door_power);
		dCurveScroll= (CurveScroll)findViewById(R.id.gatelock_his);
		dPanel		= (DoorsensorPanel)findViewById(R.id.gatelock_panel);
		
		dSwitchView	= (AnimSwitchView) findViewById(R.id.gatelock_switch);
		
		dSwitchView.setmLeftIc(getResources().getDrawable(R.drawable.rf_ds_unprotected));
		dSwitchView.setmRightIc(getResources().getDrawable(R.drawable.rf_ds_protected));
		dSwitchView.setmCenterDesc(getString(R.string.rf_ds_switch_proteced), getString(R.string.rf_ds_switch_unproteced));
		
		// Every switch flip goes through setDSProtect, so no command is sent straight from the
		// view.
		this.dSwitchView.setSwitchStatusChangeListener(new SwitchStatusChange()
		{
			@Override
			public void onSwitchStatusChangeListener(AnimSwitchView view, boolean isOn)
			{
				setDSProtect(isOn);
			}
		});
		
		// The curve reads its rows from curvList through this adapter.
		dCurveScroll.setCurveScrollAdapter(adapter);
	}

	/**
	 * Only records the wanted state and reports event 100 to cmdHandler; the device command is
	 * sent later by doSendCmd.
	 */
	private void setDSProtect(boolean isProtect){
		protectState = isProtect;
		cmdHandler.onHappened(100, isProtect);
	}

	/**
	 * Setting is_guard before refreshUI matters because refreshUI copies is_guard back into
	 * protectState; the view then shows the requested state until the device reports otherwise.
	 */
	private void doSendCmd(){
		sendMagnetCmd(protectState);
		doorState.is_guard = protectState;
		refreshUI();
	}
	
	/**
	 * Does nothing without doorState; arming while the door is open first shows a reminder toast,
	 * then local state and the panel are updated before the command goes out.
	 */
	private void sendMagnetCmd(boolean is_gurad) {
		if (doorState == null)
			return;

		if (is_gurad && doorState.is_door_open) {
			showRemind();
		}
		doorState.is_guard = is_gurad;
		protectState = is_gurad;
		setProtectSate();

		byte door_guard = (byte)2;
		// With no group handles the command goes to this device's handle; otherwise each group
		// member receives the same command.
		if (MyUtils.isArrayEmpty(mGroupHandles)) {
			CLib.ClRFDevComCtrl(handle, (byte)0, (byte)0, door_guard, (byte)(is_gurad?1:0));
		} else {
			for(int subHandle : mGroupHandles) {
				CLib.ClRFDevComCtrl(subHandle, (byte)0, (byte)0, door_guard, (byte)(is_gurad?1:0));
			}
		}

		// Tells the shared history helper a control command was issued.
		if (MagneticTabActivity.sharedHistoryQueryHelper != null) {
			MagneticTabActivity.sharedHistoryQueryHelper.doControlCmd();
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// New-history devices redraw from the shared helper; old ones reload the saved list and
		// lastTime, then ask the device only for records newer than lastTime.
		if (initDevInfo()) {
			if (isSupportNewHistory && MagneticTabActivity.sharedHistoryQueryHelper != null) {
				MagneticTabActivity.sharedHistoryQueryHelper.setLeaveHistoryPage(false);
				refreshNewHistory();
			} else if(obj != null && doorHistory != null){
				/* 每次都读取之前保存的历史 */
				lastTime = doorHistory.getDoorLastTime(obj.sn);
				localHis = doorHistory.getHistoryJsonData(obj.sn);
				Log.Activity.d("read history data size = "+ localHis.size() + " ,lastTime = "+lastTime);
				CLib.ClRFDevQueryHistory(handle, lastTime);
			}
			// Forces an immediate state refresh and a status check each time the screen returns.
			cmdHandler.doRefreshNow();
			checkStatus(0, handle, devInfo);
		}
	}


	/**
	 * Re-fetches obj on each call, but doorState and isSupportNewHistory are only assigned on
	 * success, so a failed lookup keeps earlier values and still returns true if doorState was set
	 * before.
	 */
	private boolean initDevInfo() {
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if (obj != null && obj.dev_info != null) {
			devInfo = obj.dev_info;
			if (obj instanceof Slave) {
				RFDoorMagnetInfo info;
				Slave dev = (Slave) obj;
				if (dev != null && dev.rfdev != null && dev.rfdev.dev_priv_data != null) {
					if ((info=(RFDoorMagnetInfo) dev.rfdev.dev_priv_data)!=null && info.stat != null) {
						doorState = info.stat;
						isSupportNewHistory = doorState.is_support_new_history;
					}
				}
			}
		}

		return doorState != null;
	}


	/**
	 * Rebuilds curvList from the helper's list, adding a date title whenever the day (yyyy-MM-dd)
	 * differs from the previous item's; items on one day, one day and the next give title, item,
	 * item, title, item.
	 */
	private void refreshNewHistory() {
		mHistoryList.clear();
		if (MagneticTabActivity.sharedHistoryQueryHelper != null) {
			mHistoryList.addAll(MagneticTabActivity.sharedHistoryQueryHelper.getAllHistories());
		}
		curvList.clear();
		// "#" never matches a formatted date, so the first item always gets a title.
		String last = "#";
		for (RfCommHistoryItem info : mHistoryList) {
			// Item timestamps are seconds; Date needs milliseconds.
			long timeMills = info.timestamp * 1000L;
			String crtDate = getFormatTime("yyyy-MM-dd", timeMills);
			if (!last.equals(crtDate)) {
				last = crtDate;
				curvList.add(buildTimeTitle(timeMills));
			}

			CurveScrollData data = new CurveScrollData();
			data.mAction = getHistoryAction(info);
			data.mTime = getFormatTime("HH:mm", timeMills);
			data.mPointColor = getHistoryColor(info);
			curvList.add(data);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * One static formatter whose pattern is reset on every call; a negative time returns an empty
	 * string instead of formatting.
	 */
	private static SimpleDateFormat sDateFormat = new SimpleDateFormat("", Locale.getDefault());
	private String getFormatTime(String format, long time) {
		if (time < 0) {
			return "";
		}
		sDateFormat.applyPattern(format);
		return sDateFormat.format(new Date(time));
	}

	/**
	 * A negative time produces the "time not synchronised" title instead of a date.
	 */
	private CurveScrollData buildTimeTitle(long timeMills) {
		CurveScrollData result = new CurveScrollData();
		if (timeMills < 0) {
			result.mAction = getString(R.string.lock_time);
			result.mTime = getString(R.string.lock_unsynchronous);
		} else {
			result.mAction = getFormatTime("yyyy", timeMills);
			result.mTime = getFormatTime("MM"+getString(R.string.rf_ds_month)+"dd", timeMills);
		}
		result.mPointColor = Color.WHITE;
		return result;
	}

	/**
	 * For types 0 and 4, value 1 picks the "on" string and any other value the "off" string; type
	 * 2 and unknown types get the error string.
	 */
	private String getHistoryAction(RfCommHistoryItem info) {
		switch (info.type) {
			case 0:/*开关.*/
				return info.value == 1 ? getString(R.string.his_type_door_on) : getString(R.string.his_type_door_off);
			case 1:
				return getString(R.string.his_type_unexpected_vibrate);
			case 3:
				return getString(R.string.his_type_low_power);
			case 4:
				return info.value == 1 ? getString(R.string.his_type_lock_on) : getString(R.string.his_type_lock_off);
			default:
				return getString(R.string.guard_desp_error);
		}
	}

	/**
	 * Same type and value rules as getHistoryAction, giving the point colour for each row.
	 */
	private int getHistoryColor(RfCommHistoryItem info) {
		switch (info.type) {
			case 0:/*开关.*/
				return info.value == 1 ? Color.parseColor("#FF70C7") : Color.parseColor("#28EDFF");
			case 1:
				return Color.parseColor("#FFFF00");
			case 3:
				return Color.parseColor("#FB8797");
			case 4:
				return info.value == 1 ? Color.parseColor("#FE0770") : Color.parseColor("#FFFF00");
			default:
				return Color.parseColor("#FFFF00");
		}
	}


	/**
	 * Takes valid device records, reverses them so the newest is first, merges in localHis, then
	 * walks totalHis placing each record into a one-day window (lastDate, crtDate] that only moves
	 * backward; each time the window moves, a date title precedes the record.
	 */
	private void refreshHistory() {
		/** 界面显示 */
		RFDoorHistoryInfo[] histories = getHistories();
		final List<RFDoorHistoryInfo> datalist = new ArrayList<RFDoorHistoryInfo>();
		if (histories != null) {
			for (RFDoorHistoryInfo info : histories) {
				if(info.is_valid){
					datalist.add(info);
				}
			}
		}

		if (datalist.size() > 0) {
			Collections.reverse(datalist);
			// Reversing makes index 0 the newest record, so its timestamp becomes the next query
			// start.
			lastTime = datalist.get(0).time_stamp; /* 数据是按时间降序排序，这里只取最新的一条时间 */
			Log.Activity.d("lastTime = "+ lastTime);
		}

		/* 合并数据 */
		totalHis.clear();
		// combineHistoryList receives both lists; totalHis is filled from datalist afterward.
		DoorHistoryLocalUtil.combineHistoryList(localHis, datalist);
		totalHis.addAll(datalist);

		initCalendar();

		// Example: with crtDate the end of today E, a record at E minus 30 h is not in (E-24h, E]
		// so the window steps to (E-48h, E-24h], where it fits and gets a title; a next record at
		// E minus 26 h fits without a step, so no title.
		Date crtDate = loCalendar.getTime();// 这里要设置为本地设备今天的时间
		Date lastDate = new Date(crtDate.getTime() - oneDayM);
		Date backDate = new Date();
		curvList.clear();

		for (int i = 0; i < totalHis.size(); i++) {
			RFDoorHistoryInfo info = totalHis.get(i);
			backDate.setTime(info.time_stamp * 1000L);
			boolean isSameTime= false;
			// The first record always gets a title even when no step is needed.
			if (i == 0) {
				isSameTime = true;
			}
			boolean isMdf = false;
			int decMax = 0;

			while (decMax < maxDecNum) {
				// Out of window means after crtDate or at or before lastDate; the window edges are
				// exclusive below and inclusive above.
				if ((backDate.compareTo(crtDate)) >= 1 || (backDate.compareTo(lastDate)) <= 0) {
					if ((i == 0) && (backDate.compareTo(crtDate) > 0)) {
						totalHis.remove(i);/*时间不同步，时间大于当前时间移除历史数据*/
						isMdf = true;
						// Stepping back one index makes the loop visit the element that moved into
						// this slot; the removed record is also gone from totalHis, so onPause
						// does not save it.
						i--;
						break;
					} else {
						crtDate.setTime(crtDate.getTime() - oneDayM);
						lastDate.setTime(lastDate.getTime() - oneDayM);
						decMax++;
						isSameTime = true;
					}
				} else {
					if (isSameTime) {
						curvList.add(buildTimeTitle(backDate));
					}
					break;
				}
			}

			// Hitting the step cap ends the whole walk, so this and all older records are left out
			// of curvList.
			if (decMax == maxDecNum) {
				break;
			}

			if (!isMdf) {
				CurveScrollData data	= new CurveScrollData();		
				data.mAction			= getHistoryAction(info);
				data.mTime				= simpleDateFormat.format(backDate);
				data.mPointColor		= getHistoryColor(info);
				curvList.add(data);
			}
		}

		adapter.notifyDataSetChanged();
	}
	
	private void initCalendar()
	{
		if(loCalendar == null || loCalendar.getTimeInMillis() < System.currentTimeMillis())
		{
			// Built again once the day it ends has passed, and set to 23:59:59 today, so every
			// record from today falls inside the first window.
			loCalendar = Calendar.getInstance();	
			loCalendar.set(Calendar.HOUR_OF_DAY, 23);
			loCalendar.set(Calendar.MINUTE, 59);
			loCalendar.set(Calendar.SECOND, 59);
		}
	}
	
	/**
	 * Title row for the old path, using the year and month-day formats built in onCreate.
	 */
	private CurveScrollData buildTimeTitle(Date date)
	{
		CurveScrollData data = new CurveScrollData();
		data.mAction	= simpleDateFormatYear.format(date);
		data.mTime		= simpleDateFormatDay.format(date);
		data.mPointColor= Color.WHITE;
		
		return data;
	}
	
	private int getHistoryColor(RFDoorHistoryInfo info) {

		switch (info.info_type) {
		case 0:/*开关.*/
			return info.value ? Color.parseColor("#FF70C7") : Color.parseColor("#28EDFF");
		case 1:
			return Color.parseColor("#FFFF00");
		case 3:
			return Color.parseColor("#FB8797");
		case 4:
			return info.value ? Color.parseColor("#FE0770") : Color.parseColor("#FFFF00");
		default:
			return Color.parseColor("#FFFF00");
		}
	}
	
	private String getHistoryAction(RFDoorHistoryInfo info) {

		switch (info.info_type) {
		case 0:/*开关.*/
			return info.value ? getString(R.string.his_type_door_on) : getString(R.string.his_type_door_off);
		case 1:
			return getString(R.string.his_type_unexpected_vibrate);
		case 3:
			return getString(R.string.his_type_low_power);
		case 4:
			return info.value ? getString(R.string.his_type_lock_on) : getString(R.string.his_type_lock_off);
		default:
			return getString(R.string.guard_desp_error);
		}
	}
	
	/**
	 * Both history paths clear and refill this list, then call notifyDataSetChanged so the curve
	 * redraws.
	 */
	private ArrayList<CurveScrollData> curvList  = new ArrayList<CurveScrollData>();
	private CurveScrollDataAdapter adapter = new CurveScrollDataAdapter() {
		
		@Override
		public CurveScrollData getItemData(int position) {
			
			return curvList.get(position);
		}
		
		@Override
		public int getCount() {
			return curvList.size();
		}
	};
	
	/**
	 * Requires doorState; setGateState runs before setProtectSate because setProtectSate reads the
	 * outer-closed flag that setGateState sets.
	 */
	private void refreshUI(){
		protectState = doorState.is_guard;
		dSwitchView.setSwitchEnable(true);
		dSwitchView.immeSwitch(protectState);

		setGateState();
		setProtectSate();
		
		if (devType == 39) {
			setHmBattery(doorState.battary);
		} else {
			setGatePower(doorState.battary);
		}

		if (isSupportNewHistory) {
			refreshNewHistory();
		} else {
			refreshHistory();
		}
	}

	@Override
	protected void onPause() {

		super.onPause();
		// Saves only on the old path; because totalHis is newest first, trimming to
		// DOORLOCAL_INFO_NUM keeps the newest records.
		if(!isSupportNewHistory && doorHistory!= null && !totalHis.isEmpty() && obj != null){
			if(totalHis.size() >= DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM){
				doorHistory.saveNewHistoryToJSON(obj.sn, totalHis.subList(0, DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM));
			}else {
				doorHistory.saveNewHistoryToJSON(obj.sn, totalHis);
			}
			doorHistory.saveLastTimeToJSON(obj.sn, lastTime); /* 保存最新的时间 */
			Log.Activity.e("save datalist.size = "+ totalHis.size()+" ,lastTime = "+lastTime);
		}
	}
	
	/**
	 * Only 103 and 102 are shown, as an empty and a full battery; every other value hides the
	 * icon.
	 */
	private void setHmBattery(int battery) {
		if (battery == 103) {
			imgvPower.setPower(0);
			imgvPower.setVisibility(View.VISIBLE);
		} else if (battery == 102) {
			imgvPower.setPower(100);
			imgvPower.setVisibility(View.VISIBLE);
		} else {
			imgvPower.setVisibility(View.INVISIBLE);
		}
	}
	
	private void setProtectSate() {
		StringBuilder desc = new StringBuilder();
		if (protectState) {
			desc.append(getString(R.string.is_guard_open));
		} else {
			desc.append(getString(R.string.is_guard_close));
		}

		// The panel's first flag is true when unguarded or when the door is open.
		dPanel.setPanelShowStatus(!protectState || doorState.is_door_open, !dPanel.isOuterClosed());
		dPanel.setActionStr(desc.toString());
		dPanel.setInnerClosed(protectState);
		dPanel.refreshView();
	}
	
	private void showRemind(){
		if (obj == null) {
			return;
		}
		
		String devName = obj.getObjName();
		
		String magnetDevName = "";
		// Uses the device's own name unless it is empty or equals its formatted serial number, in
		// which case a generic magnet name is used.
		if(!TextUtils.isEmpty(devName) && !devName.equals(MyUtils.FormatSn(obj.sn))){
			magnetDevName = devName;
		}else{
			magnetDevName = getString(R.string.rf_magnet_dev);
		}
		
		// quoteReplacement keeps characters like $ or \ in the name from being read as group
		// references when replacing "XX".
		AlertToast.showAlertCenter(this, getString(R.string.rf_ds_protect_remind).replaceAll("XX", Matcher.quoteReplacement(magnetDevName)));
	}

	/**
	 * Shows an opening or closing message, clears the status text and disables the switch until
	 * refreshUI enables it again.
	 */
	private void setTempState(boolean isOpening) {
		if(isOpening) {
			dPanel.setActionStr(getString(R.string.lock_state_opening));
		}else{
			dPanel.setActionStr(getString(R.string.lock_state_closing));
		}
		dSwitchView.setSwitchEnable(false);
		dPanel.setStatusStr("");
		dPanel.refreshView();
	}
	
	private void setGateState() {
		StringBuilder desc = new StringBuilder();
		desc.append(getString(R.string.rf_magnet_dev));
		if (doorState.is_door_open) {
			desc.append(getString(R.string.rf_ds_status_open));
		} else {
			desc.append(getString(R.string.rf_ds_status_close));
		}
		
		dPanel.setOuterClosed(!doorState.is_door_open);
		// Passes the inner-closed flag that setProtectSate last set, so the two setters together
		// decide what the panel shows.
		dPanel.setPanelShowStatus(dPanel.isInnerClosed(), doorState.is_door_open);
		dPanel.setStatusStr(desc.toString());
		dPanel.refreshView();
	}
	
	/**
	 * Values above 100 hide the icon and the text; otherwise, for example, 57 sets the icon to 57
	 * and shows "57%".
	 */
	private void setGatePower(int power) {
		if (power > 100) {
			imgvPower.setVisibility(View.INVISIBLE);
			tvPower.setVisibility(View.INVISIBLE);
		} else {
			imgvPower.setPower(power);
			tvPower.setVisibility(View.VISIBLE);
			tvPower.setText(String.valueOf(power)+"%");
		}
	}


	/**
	 * event:         事件 ID
	 * objHandle:     发生事件的设备句柄
	 * callbackHandle:回调句柄
	 */
	@Override
	public void CallbackHandler(int event, int obj_handle, int callback_handle)
	{
		Log.Activity.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", 
												event, obj_handle, callback_handle));
        super.CallbackHandler(event, obj_handle, callback_handle);
		// Login-state events re-read the device and check status; a modify event or a failed
		// control asks cmdHandler to refresh, after a failure toast in the latter case.
		switch(event)
		{
			case CLib.UE_LOGOUT:
			case CLib.UE_LOGIN_OFFLINE:
			case CLib.UE_LOGIN_ONLINE:
			case CLib.UE_LOGIN_ERROR:
				initDevInfo();
				checkStatus(event, obj_handle, devInfo);
				break;
			case CLib.UE_INFO_MODIFY:
				cmdHandler.doCmdRefresh();
				break;
			case CLib.SAE_COMMON_CTRL_FAILED:
				AlertToast.showAlert(this, getString(R.string.common_fail));
				cmdHandler.doCmdRefresh();
				break;
			// A summary starts the shared helper's query; each item event pulls the items into the
			// helper and redraws the curve.
			case CLib.SAE_RF_DEV_COMM_HISTORY_SUMMARY:
				if (isSupportNewHistory && MagneticTabActivity.sharedHistoryQueryHelper != null) {
					MagneticTabActivity.sharedHistoryQueryHelper.startQueryHistory();
				}
				break;
			case CLib.SAE_RF_DEV_COMM_HISTORY_ITEM:
				if (isSupportNewHistory && MagneticTabActivity.sharedHistoryQueryHelper != null) {
					MagneticTabActivity.sharedHistoryQueryHelper.obtainHisFromSDK();
					refreshNewHistory();
				}
				break;
			case CLib.SAE_RF_DEV_COMM_ALARM_INFO:
				comAlarmInfo(obj_handle);
				break;
			case CLib.SAE_RF_DEV_ALARM_INFO:
				alarmInfo(obj_handle);
				break;
		}
	}

	/**
	 * Acts only on events for this screen's handle, re-fetching obj first; alarm type 8 sets the
	 * panel's vibration alert with an empty string filling the message placeholder.
	 */
	private void comAlarmInfo(int objHandle) {
		if (objHandle == handle) {
			obj = UserManager.getObjByHandle(objHandle, isPhoneUser);
		}
		if (objHandle != handle || obj == null) {
			Log.Activity.d("RfCommAlarmInfo slave_handle is not right  ");
			return;
		}

		Slave dev;
		RfCommAlarmInfo tmpInfo;
		if (obj instanceof Slave) {
			dev = (Slave) obj;
			if (dev != null && dev.rfdev != null) {
				tmpInfo = dev.rfdev.cai;
				Log.Activity.d("RfCommAlarmInfo  info.type = " + tmpInfo.type + ",alarm info.time = "+tmpInfo.record_time);
				if (tmpInfo.type == 8) {
					String str = String.format(this.getString(R.string.lock_state_unexcp_vibrance), "");
					dPanel.setAlertStroke(true, str);
					dPanel.postRefreshView();
					Log.Activity.d("RfCommAlarmInfo info tips = " + str);
				}
			}
		}
	}

	/**
	 * Same handle filter as comAlarmInfo, but reads the door magnet's alarm_info and raises the
	 * vibration alert when its info_type is 1.
	 */
	private void alarmInfo(int objHandle) {
		if (objHandle == handle) {
			obj = UserManager.getObjByHandle(objHandle, isPhoneUser);
		}
		if (objHandle != handle || obj == null) {
			Log.Activity.d("RFDoorAlarmInfo slave_handle is not right  ");
			return;
		}

		Slave dev;
		RFDoorMagnetInfo info;
		RFDoorAlarmInfo tmpInfo;
		if (obj instanceof Slave) {
			dev = (Slave) obj;
			if (dev != null && dev.rfdev != null && dev.rfdev.dev_priv_data != null) {
				if ((info=(RFDoorMagnetInfo) dev.rfdev.dev_priv_data)!=null) {
					tmpInfo = info.alarm_info;
					if (tmpInfo != null) {
						Log.Activity.d("RFDoorAlarmInfo  info.type = " + tmpInfo.info_type + ",alarm info.time = "+tmpInfo.time_stamp);
					}
					if (tmpInfo != null && tmpInfo.info_type == 1) {
						String str = String.format(this.getString(R.string.lock_state_unexcp_vibrance), "");
						Log.Activity.d("RFDoorAlarmInfo device tips = " + str);
						dPanel.setAlertStroke(true, str);
						dPanel.postRefreshView();
					}
				}
			}
		}
	}
}
