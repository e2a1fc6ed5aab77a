/*
 * Builds the settings rows for a thermostat device: optional smart-temperature and
 * temperature-curve switches, a timer entry, an optional child-lock chooser and a reboot row.
 * onProvideItems first loads device info, then reads the capability flags from the UDP info block
 * to decide which rows exist. Each row's listener either opens a setup screen or sends the new
 * value to the device through CLib with mHandle, showing an error when the call returns nonzero.
 * The fields hold state that the listeners share with the list builder, and mChildExsensible keeps
 * the child-lock row's expanded state between rebuilds.
 */
package com.galmevo.airplug.smartsettings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ixnezo.clib.AcTempCtrl;
import com.ixnezo.clib.AcTempCurve;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketTimerListActivity;
import com.galmevo.thermost.VRVSmartThermostatActivity;
import com.galmevo.thermost.VRVTempSetActivity;

import java.util.ArrayList;
import java.util.List;

public class ThermostSmartSettingsActivity extends BaseSmartSettingsActivity {

	/**
	 * Whether the child-lock row is drawn expanded. It is set from the row's expand/collapse
	 * callback, reset to false once a lock value is chosen, and read on the next rebuild.
	 */
	private boolean mChildExsensible = false;
	/**
	 * Cached in onProvideItems so the switch listener can change and resend the same control
	 * object.
	 */
	private AcTempCtrl acTempCtrl;
	private CommUdpInfo udpInfo;
	@Override
	protected UIType obtainUIType() {
		return null;
	}

	@Override
	protected void obtainExtrasData(Bundle bundle) {
	}

	@Override
	protected void initUIParams() {
		setTitleVisibility(false);
	}

	@Override
	protected boolean isAddCommItems() {
		return true;
	}

	@Override
	protected ArrayList<SmartSettingsItem> onProvideItems() {
		ArrayList<SmartSettingsItem> items = new ArrayList<SmartSettingsItem>();
        // Without device info nothing can be shown, so even the timer and reboot rows are left
        // out.
        if (!initDefaultDevInfo()) {
            return items;
        }
        udpInfo = devInfo.com_udp_info;
		// Shared by both optional switches, so after them it refers to the last one added, which
		// is then marked as the end of its group.
		SmartSettingsItem<Boolean> item = null;
        if (udpInfo != null && udpInfo.is_support_public_utc_temp_ac_ctrl) {
            acTempCtrl = udpInfo.tac;
            // The first listener handles a tap on the row and opens the thermostat screen; the
            // second handles the switch.
            item = SmartSettingsItem.buildProSingleChoiceItem(getString(R.string.smart_tempe), null, acTempCtrl.enable, null, new SmartSettingsItem.OnSelectedListener<String>() {

                @Override
                public void onSelected(View view, String tag, String value) {
                    UIHelper.showSmartThermostat(mActivity, VRVSmartThermostatActivity.class, mHandle);
                }
            }, new SmartSettingsItem.OnSelectedListener<Boolean>(){

                @Override
                public void onSelected(View view, Boolean tag, Boolean value) {
                    // Checked again when the switch is toggled; when the flag is false, only an
                    // alert is shown.
                    if (!udpInfo.is_support_public_utc_temp_ac_ctrl) {
                        AlertToast.showAlert(mActivity, getString(R.string.common_product));
                        return;
                    }
                    if (acTempCtrl != null) {
                        // 第一次使用,跳转至设置界面
                        if (acTempCtrl.temp_min == 0) {
                            UIHelper.showSmartThermostat(mActivity, VRVSmartThermostatActivity.class, mHandle);
                        } else {
                            // The whole control object is sent with only enable changed, so its
                            // other settings stay as last loaded.
                            acTempCtrl.enable = value;
                            int reval = CLib.ClCommSetTempCtrl(mHandle, acTempCtrl);
                            if (reval != 0) {
                                CLib.showRSErro(getBaseContext(), reval);
                            }
                        }
                    }
                }
            });
            // The group heading goes on the first row of the group.
            item.setTitleMsg(getString(R.string.smart_control), "", true, false, null);
            items.add(item);
        }
		
		if (udpInfo != null && udpInfo.is_support_utc_temp_curve) {
			AcTempCurve[] temp_curve = udpInfo.temp_curve;
			if (temp_curve != null && temp_curve.length > 0) {
				item = SmartSettingsItem.buildSingleChoiceItem(getString(R.string.tempe_curve), null, temp_curve[0].enable, new SmartSettingsItem.OnSelectedListener<Boolean>() {

					@Override
					public void onSelected(View view, Boolean tag, Boolean value) {
						//检查是否支持
						if (!udpInfo.is_support_utc_temp_curve) {
							AlertToast.showAlert(mActivity, getString(R.string.common_product));
							return;
						}
						//如果曲线有值,数据已经设置，直接开启或关闭得了
						if(udpInfo.temp_curve != null && udpInfo.temp_curve.length > 0 && udpInfo.temp_curve[0].curves != null && udpInfo.temp_curve[0].curves.length > 0) {
							AcTempCurve curve = udpInfo.temp_curve[0];
							curve.enable = !curve.enable;
							int reval = CLib.ClCommSetTempCurv(mHandle, curve);
							if (reval != 0) {
								CLib.showRSErro(getBaseContext(), reval);
							}
						} else {//没有值,去时间段设置界面
							// With no time segments yet, enabling would have nothing to run, so
							// the segment setup screen opens.
							UIHelper.showTemperCurve(mActivity, mHandle, VRVTempSetActivity.class );
						}
					}
				});
				// An empty list here means the smart-temperature row was not added, so this row
				// must carry the group heading instead.
				if(items.size() == 0){
					item.setTitleMsg(getString(R.string.smart_control), "", true, false, null);
				}
				items.add(item);
			}
		}
		
		// Null when neither optional switch was added.
		if (item != null) {
			item.setLastItem(true);
		}
		
		SmartSettingsItem<String> timerItem = obtainTimerItem(new SmartSettingsItem.OnSelectedListener<String>() {

			@Override
			public void onSelected(View view, String tag, String value) {
				Intent intent = new Intent(mActivity, SmartSocketTimerListActivity.class);
		        Bundle bundle = new Bundle();
		        // The timer list reads the device handle and the common-timer flag from these
		        // extras.
		        bundle.putInt("handle", mHandle);
		        bundle.putBoolean("com.timer.list.comm", true);
		        intent.putExtras(bundle);
		        startActivity(intent);
			}
		});
		timerItem.setTitleMsg(getString(R.string.device_control), null, true, false, null);
        items.add(timerItem);
        if (udpInfo != null && udpInfo.is_support_public_child_lock ) {
			// 添加子锁控制选项
            List<SmartSettingsItem> lockItems = new ArrayList<SmartSettingsItem>();
            // Lock values 0, 1 and 2 map to off, all keys and power key. At most one child is
            // marked selected; a value outside 0–2 marks none, while the summary text still falls
            // back to off.
            lockItems.add(SmartSettingsItem.buildExtensibleChild(getString(R.string.childlock_desp_short_off), getString(R.string.childlock_desp_off), udpInfo.child_lock_value == 0));
            lockItems.add(SmartSettingsItem.buildExtensibleChild(getString(R.string.childlock_desp_short_all), getString(R.string.childlock_desp_all), udpInfo.child_lock_value == 1));
            lockItems.add(SmartSettingsItem.buildExtensibleChild(getString(R.string.childlock_desp_short_power), getString(R.string.childlock_desp_power), udpInfo.child_lock_value == 2));
            String ctrlMode = getString(R.string.childlock_desp_short_off);
            if (udpInfo.child_lock_value == 1) {
                ctrlMode = getString(R.string.childlock_desp_short_all);
            } else if (udpInfo.child_lock_value == 2) {
                ctrlMode = getString(R.string.childlock_desp_short_power);
            }
			items.add(SmartSettingsItem.buildExtensibleItem(getString(R.string.childlock_title), null, 
					ctrlMode, mChildExsensible, 
					lockItems, new SmartSettingsItem.OnSelectedListener<String>() {
						@Override
						public void onSelected(View view, String tag, String value) {
							// An empty tag with a "true" or "false" value is the row being
							// expanded or collapsed. Anything else is a child's short label,
							// mapped back by text to 1 or 2, with any other label giving 0.
							if (TextUtils.isEmpty(tag) && ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value))) {
								mChildExsensible = Boolean.valueOf(value);
							} else {
                                int lockValue = 0;
                                if (getString(R.string.childlock_desp_short_all).equalsIgnoreCase(value)) {
                                    lockValue = 1;
                                } else if (getString(R.string.childlock_desp_short_power).equalsIgnoreCase(value)) {
                                    lockValue = 2;
                                }
                                // The local copy is updated first, so a rebuild shows the choice
                                // even before the device reports back.
                                udpInfo.child_lock_value = (byte) lockValue;
								int reval = CLib.ClCommUdpSetChildLock(mHandle, (byte)lockValue);
								if (reval != 0) {
									CLib.showRSErro(getBaseContext(), reval);
								}
								mChildExsensible = false;
							}
						}
					}));
		}
		// The reboot row is always added and always ends the list.
		SmartSettingsItem<String> rebootItem = obtainRebootItem();
		rebootItem.setLastItem(true);
		items.add(rebootItem);
		return items;
	}
}
