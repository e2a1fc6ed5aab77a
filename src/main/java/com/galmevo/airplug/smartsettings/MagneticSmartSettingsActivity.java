/*
 * Builds the settings list for a door-magnet slave. It has two auto-guard toggles and the
 * inherited arming row. initDevInfo looks the slave up by handle and keeps references to its
 * auto_on and auto_off guard info. Each toggle sets enable on its object and queues a command
 * through cmdHandler. doSendCmd then sends that object with CLib.ClRFCtrlAutoGuard. A control
 * failure reported in CallbackHandler shows a toast and triggers a refresh. The devType extra,
 * read in obtainExtrasData, decides whether the toggles appear at all.
 */
package com.galmevo.airplug.smartsettings;

import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RFAutoGuardInfo;
import com.ixnezo.clib.RFDoorMagnetInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.rf.magnetic.MagneticTabActivity;

import java.util.ArrayList;

public class MagneticSmartSettingsActivity extends AlarmSlaveSmartSettingsActivity {
	/**
	 * Sends offGuardInfo, the unguard setting.
	 */
	private static final int CMD_TYPE_WIFI_ON = 1;
	/**
	 * Sends onGuardInfo, the guard setting.
	 */
	private static final int CMD_TYPE_WIFI_OFF = 2;

	/**
	 * Set from the "devType" extra, which defaults to 0.
	 */
	private int devType = 0;

	private RFAutoGuardInfo onGuardInfo = null;
	private RFAutoGuardInfo offGuardInfo = null;

	@Override
	protected void onResume() {
		super.onResume();
		// The shared helper is static on MagneticTabActivity and may not exist yet, so it is
		// checked first.
		if (null != MagneticTabActivity.sharedHistoryQueryHelper) {
			MagneticTabActivity.sharedHistoryQueryHelper.setLeaveHistoryPage(true);
		}
	}

	@Override
	protected void initUIParams() {
		super.initUIParams();
		setTitleVisibility(false);
	}

	private boolean initDevInfo() {
		slaveInfo = MyUtils.getSlaveBySlaveHandle(mHandle, isPhoneUser);
		// The guard fields are only set when both auto_on and auto_off exist, so the list needs a
		// door-magnet payload carrying both.
		if (slaveInfo != null && slaveInfo.rfdev != null && slaveInfo.rfdev.dev_priv_data != null) {
			devInfo = slaveInfo.dev_info;

			if (slaveInfo.rfdev.dev_priv_data instanceof RFDoorMagnetInfo) {
				RFDoorMagnetInfo info = (RFDoorMagnetInfo) slaveInfo.rfdev.dev_priv_data;
				if (info.auto_off != null && info.auto_on != null) {
					onGuardInfo = info.auto_on;
					offGuardInfo = info.auto_off;
				}
			}
		}

		return onGuardInfo != null && offGuardInfo != null;
	}

	@Override
	protected void doSendCmd(int cmdId, Object value, boolean isShowProgress) {
		// The toggle listener has already changed the enable flag on the field before queuing, so
		// the object sent here carries the new value.
		super.doSendCmd(cmdId, value, isShowProgress);
		switch (cmdId) {
		case CMD_TYPE_WIFI_ON:
			CLib.ClRFCtrlAutoGuard(mHandle, offGuardInfo);
			Log.Activity.d(" autoUnLock = " + offGuardInfo.enable);
			break;
		case CMD_TYPE_WIFI_OFF:
			CLib.ClRFCtrlAutoGuard(mHandle, onGuardInfo);
			Log.Activity.d(" autoGuard = " + onGuardInfo.enable);
			break;
		}
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		switch (event) {
		// On a failed control, the toast tells the user and doCmdRefresh re-reads state so the
		// toggles can show what the device actually holds.
		case CLib.SAE_COMMON_CTRL_FAILED:
			AlertToast.showAlert(this, getString(R.string.common_fail));
			cmdHandler.doCmdRefresh();
			break;
		}
	}

	@Override
	protected ArrayList<SmartSettingsItem> onProvideItems() {
		ArrayList<SmartSettingsItem> items = new ArrayList<SmartSettingsItem>();
		if (!initDevInfo()) {
			return items;
		}

		// Type 39 gets only the arming row. Every other type also gets the unguard and guard
		// toggles.
		if (devType != 39) {
			SmartSettingsItem<Boolean> item = SmartSettingsItem.buildSingleChoiceItem(getString(R.string.magnet_unguard),
					getString(R.string.magnet_unguard_des), offGuardInfo.enable,
					new SmartSettingsItem.OnSelectedListener<Boolean>() {
						@Override
						public void onSelected(View view, Boolean oldValue, Boolean newValue) {
							offGuardInfo.enable = newValue;
							cmdHandler.onHappened(CMD_TYPE_WIFI_ON, offGuardInfo);
						}
					});
			item.setTitleMsg(getString(R.string.smart_control), null, true, false, null);
			item.setLargeItem(true);
			items.add(item);

			item = SmartSettingsItem.buildSingleChoiceItem(getString(R.string.magnet_guard),
					getString(R.string.magnet_guard_des), onGuardInfo.enable,
					new SmartSettingsItem.OnSelectedListener<Boolean>() {
						@Override
						public void onSelected(View view, Boolean oldValue, Boolean newValue) {
							onGuardInfo.enable = newValue;
							cmdHandler.onHappened(CMD_TYPE_WIFI_OFF, onGuardInfo);
						}
					});
			item.setLastItem(true);
			item.setLargeItem(true);
			items.add(item);
		}

		// 布防设置
		SmartSettingsItem item = obtainAlarmSetItem();
		item.setTitleMsg(getString(R.string.device_control), null, true, false, null);
		items.add(item);

		return items;
	}

	@Override
	protected void obtainExtrasData(Bundle bundle) {
		super.obtainExtrasData(bundle);
		devType = bundle.getInt("devType");
	}

	@Override
	protected String obtainListHead() {
		return getString(R.string.magnet_auto_guard_des);
	}

	@Override
	protected UIType obtainUIType() {
		return UIType.SMART_MAGNETIC;
	}
}
