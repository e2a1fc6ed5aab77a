/*
 * Builds the smart-settings list for a plug device, or an empty list when the default device info
 * cannot be loaded or holds no eplug data. The list holds a timer entry, an LED switch for
 * JnbInternationalDev devices, a power-management entry that is offered only in Simplified Chinese
 * when the plug reports support, and a reboot item. The LED switch sends its command directly, and
 * the other entries open their own activities.
 */
package com.galmevo.airplug.smartsettings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.EPlug;
import com.ixnezo.devtype.JnbInternationalDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.LanguageManager;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketTimerListActivity;
import com.galmevo.eplug.PowerManageActivity;

import java.util.ArrayList;

public class EPlugSmartSettingsActivity extends BaseSmartSettingsActivity {

	private boolean mLedExtensible = false;

	/**
	 * Once set to true it stays true in this code. It decides whether the reboot item or the power
	 * entry carries the parameter-adjust group title.
	 */
	private boolean mIsSupportElecSet = false;

	@Override
	protected ArrayList<SmartSettingsItem> onProvideItems() {
		ArrayList<SmartSettingsItem> list = new ArrayList<SmartSettingsItem>();

		if (!initDefaultDevInfo() || null == devInfo.eplug)
			return list;

		EPlug plug = devInfo.eplug;

		SmartSettingsItem<String> timerItem = obtainTimerItem(new SmartSettingsItem.OnSelectedListener<String>() {
			@Override
			public void onSelected(View view, String oldValue, String title) {
				Intent it = new Intent(mActivity, SmartSocketTimerListActivity.class);
				it.putExtras(mBundle);
				// The handle is also passed explicitly, alongside the bundle, together with the
				// slave flag that the timer page reads.
				it.putExtra("handle", mHandle);
				it.putExtra("ShowTitle", true);
				it.putExtra("rfSlave", devInfo.is_slave);
				mActivity.startActivity(it);
			}
		});

		timerItem.setTitleMsg(getString(R.string.device_control), null, true, false, null);

		// The timer item closes its group unless an LED item follows it, in which case the flag is
		// cleared below.
		timerItem.setLastItem(true);
		list.add(timerItem);

		WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);  // 获取设备类型
		if (wuDev != null && wuDev instanceof JnbInternationalDev) {
			timerItem.setLastItem(false);
			// The switch starts checked when led_onoff is 1.
			SmartSettingsItem<Boolean> item = SmartSettingsItem.buildSingleChoiceItem(
					getString(R.string.v3_led_mode_ctl), null, plug.led_onoff == 1,
					new SmartSettingsItem.OnSelectedListener<Boolean>() {

                        @Override
                        public void onSelected(View group, Boolean oldState, Boolean newState) {
                            boolean turnOnLed = newState.booleanValue();
							// Sends 1 to turn the LED on and 0 to turn it off; a non-zero return
							// is shown as an error.
							int ret = CLib.ClEbCtrlLedPower(mHandle, turnOnLed ? (byte) 1 : (byte) 0);
							if (ret != 0)
								CLib.showRSErro(getBaseContext(), ret);
                        }
                    }
					);
			item.setLastItem(true);
			list.add(item);
		}
		
		//用电量设置,语言为简体中文可见,其他语言版本不显示
		if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH) && plug.elec_info != null && plug.elec_info.is_support_elec_info) {
			// This entry opens the group title that the reboot item would otherwise take.
			SmartSettingsItem<String> rightItem = SmartSettingsItem.buildRightMoreItem(getString(R.string.elec_manage), null, null,
					new SmartSettingsItem.OnSelectedListener<String>() {
						@Override
						public void onSelected(View group, String oldState, String newState) {
							Intent intent = new Intent(mActivity, PowerManageActivity.class);
							intent.putExtra("handle", mHandle);
							intent.putExtra("title", getString(R.string.elec_manage));
							mActivity.startActivity(intent);
						}
					});
			rightItem.setTitleMsg(getString(R.string.parameter_adjust), null, true, false, null);
			list.add(rightItem);
			//标志位表示支持用电量设置
			mIsSupportElecSet = true;
		}

		// The reboot item takes the parameter-adjust title only when no power entry has already
		// started that group.
		SmartSettingsItem<String> item = obtainRebootItem();
		//若不支持用电量设置则打上参数设置，否则不打
		if(!mIsSupportElecSet)
			item.setTitleMsg(getString(R.string.parameter_adjust), null, true, false, null);
		item.setLastItem(true);
		list.add(item);
		
		return list;
	}

	/**
	 * Nothing is read here; onProvideItems loads devInfo itself.
	 */
	@Override
	protected void obtainExtrasData(Bundle extras) {
	}

	@Override
	protected UIType obtainUIType() {
		return UIType.SMART_EPLUG;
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
