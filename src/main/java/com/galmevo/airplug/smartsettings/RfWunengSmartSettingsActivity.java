/*
 * Gives an RF slave a settings list with a single timer entry, which opens
 * SmartSocketTimerListActivity with the current extras, the handle and an rfSlave flag.
 */
package com.galmevo.airplug.smartsettings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketTimerListActivity;

import java.util.ArrayList;

public class RfWunengSmartSettingsActivity extends BaseSmartSettingsActivity {

	@Override
	protected ArrayList<SmartSettingsItem> onProvideItems() {
		ArrayList<SmartSettingsItem> items = new ArrayList<SmartSettingsItem>();
		// An empty list is returned when the slave lookup fails.
		if (!initDefaultSlaveInfo()) {
			return items;
		}

		// 定时器
		SmartSettingsItem<String> item = obtainTimerItem(new SmartSettingsItem.OnSelectedListener<String>() {
			@Override
			public void onSelected(View view, String oldValue, String newValue) {
				Intent intent = new Intent(mActivity, SmartSocketTimerListActivity.class);
				intent.putExtras(mBundle);
				intent.putExtra("handle", mHandle);
				intent.putExtra("ShowTitle", true);
				intent.putExtra("rfSlave", true);
				mActivity.startActivity(intent);
			}
		});
		item.setTitleMsg(getString(R.string.device_control), null, true, true, null);
		items.add(item);

		return items;
	}

	@Override
	protected UIType obtainUIType() {
		return UIType.SMART_EPLUG;
	}

	/**
	 * Left empty, so this screen takes nothing from the extras.
	 */
	@Override
	protected void obtainExtrasData(Bundle bundle) {
	}

	@Override
	protected boolean obtainDevFlag() {
		return false;
	}

	@Override
	protected void initUIParams() {
		setTitleVisibility(false);
	}

	@Override
	protected boolean isAddCommItems() {
		return true;
	}
}
