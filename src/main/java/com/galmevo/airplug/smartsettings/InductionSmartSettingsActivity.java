/*
 * Builds the settings list for a body-sensing alarm slave. It has a detection-time row and the
 * inherited arming row. The current time is read from the slave's HmBodyInfo.alarm_time, where
 * index 2 of its time array holds the seconds value. Tapping the row opens a single-wheel picker
 * over ten fixed durations. Confirming sends the choice divided by 5 through CLib.ClRFDevComCtrl,
 * writes the seconds back into alarm_time, and asks cmdHandler to refresh. The row's text is
 * rebuilt in the same "00"-padded format the picker uses, so the current value can be found in the
 * wheel by string match.
 */
package com.galmevo.airplug.smartsettings;

import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDetectorAlarmTime;
import com.ixnezo.clib.HmBodyInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class InductionSmartSettingsActivity extends AlarmSlaveSmartSettingsActivity {
	/**
	 * Set by initDevInfo from the slave's private data and shared with the dialog callback, which
	 * writes the chosen seconds back into it.
	 */
	private CommDetectorAlarmTime alarm_time = null;
	/**
	 * Pads to two digits, so 5 becomes "05". This makes descriptions match the literal labels in
	 * the picker list.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("00");

	/**
	 * Only succeeds when the base slave lookup works and the slave's private data is present. That
	 * private data is cast to HmBodyInfo without a type check.
	 */
	private boolean initDevInfo() {
		if (initDefaultSlaveInfo()) {
			if (slaveInfo.rfdev != null && slaveInfo.rfdev.dev_priv_data != null) {
				HmBodyInfo info = (HmBodyInfo) slaveInfo.rfdev.dev_priv_data;
				alarm_time = info.alarm_time;
			}
		}

		return alarm_time != null;
	}

	@Override
	protected ArrayList<SmartSettingsItem> onProvideItems() {
		ArrayList<SmartSettingsItem> items = new ArrayList<SmartSettingsItem>();
		if (!initDevInfo()) {
			return items;
		}

		// The row's value text comes from getHMBodyDetectTimeDesp. The same string comes back as
		// newValue, which the dialog uses to preselect the wheel.
		SmartSettingsItem<String> item = SmartSettingsItem.buildRightMoreItem(
				getString(R.string.rf_induction_settime), null, getHMBodyDetectTimeDesp(), new SmartSettingsItem.OnSelectedListener<String>() {
					@Override
					public void onSelected(View view, String oldValue, String newValue) {
						showHMBodyDetectTimeDialog(newValue);
					}
				});
		item.setTitleMsg(getString(R.string.device_control), null, true, false, null);
		items.add(item);

		// 布防设置
		items.add(obtainAlarmSetItem());
		return items;
	}

	/**
	 * The wheel positions 0 to 9 must stay in step with the switch in the OK handler, which maps
	 * each position to seconds.
	 */
	private void showHMBodyDetectTimeDialog(String defaultItem) {
		ArrayList<String> detectTimes = new ArrayList<String>();
		detectTimes.add("05" + getString(R.string.timeformat_seconds_full));
		detectTimes.add("10" + getString(R.string.timeformat_seconds_full));
		detectTimes.add("30" + getString(R.string.timeformat_seconds_full));
		detectTimes.add("45" + getString(R.string.timeformat_seconds_full));
		detectTimes.add("01" + getString(R.string.timeformat_mins_full));
		detectTimes.add("02" + getString(R.string.timeformat_mins_full));
		detectTimes.add("03" + getString(R.string.timeformat_mins_full));
		detectTimes.add("05" + getString(R.string.timeformat_mins_full));
		detectTimes.add("10" + getString(R.string.timeformat_mins_full));
		detectTimes.add("15" + getString(R.string.timeformat_mins_full));

		final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
		wheelDialogAttach.centerView.setVisibility(View.GONE);

		wheelDialogAttach.initWheelVisibleItems(5);
		// 设置单选
		wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
		wheelDialogAttach.wheel1.setCyclic(false);
		wheelDialogAttach.wheel1.setLabel("");
		wheelDialogAttach.wheel1.setAdapter(new StringWheelAdapter(detectTimes, 1));
		wheelDialogAttach.wheel2.setVisibility(View.GONE);

		// Finds defaultItem by exact string match. For example, 120 s is described as "02" plus
		// the minutes suffix, which is position 5.
		int index = detectTimes.indexOf(defaultItem);
		wheelDialogAttach.wheel1.setCurrentItem(index);

		UIHelper.showDefualtDialog(this, wheelDialogAttach, new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Maps the wheel position to seconds. For example, position 4 gives 60 and
				// position 9 gives 900.
				int choosedTime = 5;
				switch (wheelDialogAttach.wheel1.getCurrentItems()) {
				case 0:
					choosedTime = 5;
					break;
				case 1:
					choosedTime = 10;
					break;
				case 2:
					choosedTime = 30;
					break;
				case 3:
					choosedTime = 45;
					break;
				case 4:
					choosedTime = 60;
					break;
				case 5:
					choosedTime = 120;
					break;
				case 6:
					choosedTime = 180;
					break;
				case 7:
					choosedTime = 300;
					break;
				case 8:
					choosedTime = 600;
					break;
				case 9:
					choosedTime = 900;
					break;
				}

				// The device is sent the time in 5-second units, so 30 s sends 6. 900 s sends 180,
				// which keeps its bit pattern through the byte cast although Java reads it as
				// negative.
				final byte setTime = (byte) (choosedTime / 5);
				int ret = CLib.ClRFDevComCtrl(mHandle, (byte) 0, (byte) 0, (byte) 2, setTime);
				Log.Activity.i("----set (byte) (time / 5): " + setTime + ", ret: " + ret);

				// Makes sure index 2 exists before storing the new seconds locally.
				if (alarm_time.time == null || alarm_time.time.length < 3)
					alarm_time.time = new int[3];
				alarm_time.time[2] = choosedTime;
				cmdHandler.doRefreshNow();
			}
		}, getString(R.string.rf_induction_settime_set));
	}

	/**
	 * A missing array, a short array or a stored 0 all fall back to showing 10 seconds.
	 */
	private String getHMBodyDetectTimeDesp() {
		String defvalue = ("10" + getString(R.string.timeformat_seconds_full));
		if (alarm_time == null || alarm_time.time == null || alarm_time.time.length < 3)
			return defvalue;

		if (alarm_time.time[2] == 0) {
			return defvalue;
		} else {
			return getHmBodyShowTime(alarm_time.time[2]);
		}
	}

	/**
	 * Splits seconds into minutes and remainder and shows only the non-zero parts. For example, 90
	 * gives "01" plus minutes then "30" plus seconds, 60 gives "01" plus minutes, and 0 gives an
	 * empty string.
	 */
	private String getHmBodyShowTime(int time) {
		int mins = time / 60;
		int seconds = time % 60;

		String strMin = getString(R.string.timeformat_mins_full);
		String strSecond = getString(R.string.timeformat_seconds_full);

		return ((mins == 0 && seconds == 0) ? ("")
				: ((mins == 0 && seconds != 0) ? (decimalFormat.format(seconds) + strSecond)
						: ((mins != 0 && seconds == 0) ? (decimalFormat.format(mins) + strMin)
								: (decimalFormat.format(mins) + strMin + decimalFormat.format(seconds) + strSecond))));
	}
}
