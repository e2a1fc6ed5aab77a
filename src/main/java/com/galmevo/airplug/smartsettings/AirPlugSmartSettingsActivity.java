/*
 * Builds the settings list for a smart plug and sends the user's changes to the device.
 * onProvideItems reads devInfo.airPlug and its tempCtrl block, then turns them into grouped
 * SmartSettingsItem rows: smart control, device control, child lock and LED, parameters, and
 * device info. Toggle and choice listeners pass a CMD_SMART_* id and value to
 * cmdHandler.onHappened, and those arrive back in doSendCmd, which calls the AirPlug or CLib
 * setter and shows an error for any non-zero return code. The color arrays loaded in initUIParams
 * must exist before the LED color check runs, because isSupportLedColor and getColorArrayPosition
 * read colorArray.length. A color picked in AirconSetLedColorActivity is held in
 * selectLedColorIndex until the next list build.
 */
package com.galmevo.airplug.smartsettings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ixnezo.clib.AcTempCtrl;
import com.ixnezo.clib.AcTempCurve;
import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.CellIdInfoService;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.AirconSetLedColorActivity;
import com.galmevo.airplug.DevInfoActivity;
import com.galmevo.airplug.EleAdjustActivity;
import com.galmevo.airplug.ParaAdjustActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketEditInfoActivity;
import com.galmevo.airplug.SmartSocketTimerListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能插座设置页
 */
public class AirPlugSmartSettingsActivity extends BaseSmartSettingsActivity {

    /**
     * Device state taken from devInfo in onProvideItems; doSendCmd calls its setters and, for some
     * commands, also writes the new value back into its fields so later rebuilds show it.
     */
    private AirPlug airPlug = null;
    /**
     * Thermostat settings of the plug; when null, no thermostat row is built and the smart control
     * section header moves to the sleep row.
     */
    private AcTempCtrl acTempCtrl = null;

    /**
     * Remembers whether the child lock choice list is expanded so a rebuilt list keeps the same
     * state; the row listener sets it and closes it again after a choice.
     */
    private boolean mChildExsensible = false;
    /**
     * Same expanded-state flag for the LED mode choice list.
     */
    private boolean mLedExsensible = false;
    /**
     * Color names, indexed in parallel with colorArray, so one index gives both a color value and
     * its display label.
     */
    private String[] colorStringArray;
    private int[] colorArray = null;
    /**
     * Color index returned by the color picker; -1 means no pending choice, so the device's own
     * color indices are used instead.
     */
    private int selectLedColorIndex = -1;

    /**
     * Request code that onActivityResult matches to read the picked LED color.
     */
    private static final int REQUEST_CODE_LED_COLOR = 0x0FFFF;

    /**
     * Command ids handed to cmdHandler.onHappened by the row listeners and switched on in
     * doSendCmd.
     */
    private static final int CMD_SMART_OPEN                 = 0x01;
    private static final int CMD_SMART_WARM                 = 0x02;
    private static final int CMD_SMART_SLEEP                = 0x03;
    private static final int CMD_SMART_CHILD_LOCK           = 0x04;
    private static final int CMD_SMART_LED                  = 0x05;
    private static final int CMD_SMART_PUSH                 = 0x06;
    private static final int CMD_SMART_CURVE                = 0x07;

    @Override
    protected ArrayList<SmartSettingsItem> onProvideItems() {
        ArrayList<SmartSettingsItem> items = new ArrayList<SmartSettingsItem>();

        // Returns an empty list when device info can't be loaded or the device has no plug data,
        // so every later step may dereference airPlug.
        if (!initDefaultDevInfo() || devInfo.airPlug == null) {
            // 初始化失败
            return items;
        }
        airPlug = devInfo.airPlug;
        acTempCtrl = airPlug.tempCtrl;

        // The thermostat row is built only when the plug reports a temperature control block.
        if (acTempCtrl != null) {
            String tempMode = null;

            // 已使能时显示温度范围与模式
            if (acTempCtrl.enable) {
                // Mode 1 is labelled heating; any other mode value is labelled cooling.
                if (acTempCtrl.mode == 1) {
                    tempMode = getString(R.string.appli_air_mode_hot);
                } else {
                    tempMode = getString(R.string.appli_air_mode_cold);
                }

                int lowTempe = MyUtils.getDisplayTemp(getApplicationContext(), acTempCtrl.temp_min);
                int highTempe = MyUtils.getDisplayTemp(getApplicationContext(), acTempCtrl.temp_max);

                // The subtitle shows the range only when both display temperatures are positive
                // and the language is not "en"; otherwise it is null. Example: min 24, max 26
                // gives "24-26" plus the unit plus the mode; min 25, max 25 gives "25" plus the
                // unit plus the mode.
                if (lowTempe > 0 && highTempe > 0 && !"en".equals(language)) {
                    if (lowTempe == highTempe) {
                        tempMode = highTempe + MyUtils.getTempUintString(getApplicationContext()) + " " + tempMode;
                    } else {
                        tempMode = lowTempe + "-" + highTempe + MyUtils.getTempUintString(getApplicationContext()) + " " + tempMode;
                    }
                } else {
                    tempMode = null;
                }
            } else {
                tempMode = null;
            }

            // 智能温控
            SmartSettingsItem<Boolean> tempCtrlItem = SmartSettingsItem
                    .buildProSingleChoiceItem(getString(R.string.smart_tempe), null,
                                              acTempCtrl.enable, tempMode,
                                              new SmartSettingsItem.OnSelectedListener<String>() {
                                                  @Override
                                                  public void onSelected(View view, String titleL, String subTitleL) {
                                                      // Tapping the row body opens the thermostat screen,
                                                      // while the checkbox listener below sends
                                                      // CMD_SMART_WARM with the new checked state.
                                                      UIHelper.showSmartThermostat(mActivity, mHandle);
                                                  }
                                              }, new SmartSettingsItem.OnSelectedListener<Boolean>() {
                                                  @Override
                                                  public void onSelected(View view, Boolean oldValue, Boolean newValue) {
                                                      cmdHandler.onHappened(CMD_SMART_WARM, newValue);
                                                  }
                                              });
            // Puts the smart control section header, with a link to the FAQ page, on the
            // thermostat row because it is the first row of that section.
            tempCtrlItem.setTitleMsg(getString(R.string.smart_control), getString(R.string.click_to_detail),
                                     true, false, new SmartSettingsItem.OnSelectedListener<Void>() {
                        @Override
                        public void onSelected(View view, Void oldValue, Void newValue) {
                            UIHelper.showWebViewPage(mActivity, getString(R.string.more_menu_faq_url),
                                                     getString(R.string.sys_settings_faq));
                        }
                    });
            items.add(tempCtrlItem);
        }

        // 智能待机
        SmartSettingsItem<Boolean> sleepItem = SmartSettingsItem.buildSingleChoiceItem(
                getString(R.string.v3_smart_sleep), null, airPlug.smart_sleep_enable,
                new SmartSettingsItem.OnSelectedListener<Boolean>() {
                    @Override
                    public void onSelected(View view, Boolean oldValue, Boolean newValue) {
                        cmdHandler.onHappened(CMD_SMART_SLEEP, newValue);
                    }
                });
        // With no thermostat row, the sleep row is first in the section, so it gets the same
        // header and FAQ link.
        if (acTempCtrl == null) {
            sleepItem.setTitleMsg(getString(R.string.smart_control), getString(R.string.click_to_detail),
                                  true, false, new SmartSettingsItem.OnSelectedListener<Void>() {
                        @Override
                        public void onSelected(View view, Void oldValue, Void newValue) {
                            UIHelper.showWebViewPage(mActivity, getString(R.string.more_menu_faq_url),
                                                     getString(R.string.sys_settings_faq));
                        }
                    });
        }
        items.add(sleepItem);

        if (isSupportTemperCurve()) {
            // The checkbox reflects only the first curve entry; a missing or empty curve array
            // shows it as off.
            boolean enable = airPlug.tempCurve != null && airPlug.tempCurve.length > 0 && airPlug.tempCurve[0].enable;

            // Reuses the sleepItem variable so that the later setLastItem call marks whichever row
            // ends the section: the curve row when curves are supported, otherwise the sleep row.
            sleepItem = SmartSettingsItem.buildProSingleChoiceItem(
                    getString(R.string.tempe_curve), null, enable, null,
                    new SmartSettingsItem.OnSelectedListener<String>() {
                        @Override
                        public void onSelected(View view, String titleL, String subTitleL) {
                            // 选中事件
                            // 跳转到温度曲线设置界面
                            UIHelper.showTemperCurve(mActivity, mHandle);
                        }
                    }, new SmartSettingsItem.OnSelectedListener<Boolean>() {
                        @Override
                        public void onSelected(View view, Boolean oldValue, Boolean newValue) {
                            // 勾选事件
                            // 配置过曲线点, 使能/失能曲线
                            // 未配置过曲线点, 同选中事件
                            if (airPlug != null) {
                                // With curve points present, the checkbox enables or disables the
                                // curve; with none, a check opens the curve editor instead,
                                // because there is nothing to enable.
                                if (airPlug.tempCurve != null && airPlug.tempCurve.length > 0) {
                                    cmdHandler.onHappened(CMD_SMART_CURVE, newValue);
                                } else {
                                    // 跳转到温度曲线设置界面
                                    UIHelper.showTemperCurve(mActivity, mHandle);
                                }
                            }
                        }
                    });
            items.add(sleepItem);
        }

        // 修改最后一条子项
        sleepItem.setLastItem(true);

        // 设备模式
        SmartSettingsItem<String> timerItem = obtainTimerItem(new SmartSettingsItem.OnSelectedListener<String>() {
            @Override
            public void onSelected(View view, String titleL, String subTitleL) {
                // The device control row opens the timer list for this device handle.
                Intent intent = new Intent(mActivity, SmartSocketTimerListActivity.class);
                intent.putExtra("handle", mHandle);
                startActivity(intent);
            }
        });
        // Header for the device control section, with no detail text and no click listener.
        timerItem.setTitleMsg(getString(R.string.device_control), null,
                              true, false, null);
        items.add(timerItem);

        // 消息推送
        if (airPlug.is_support_msg_config && airPlug.msg_config != null) {
            // Push notification row, added only when the plug supports message config and has a
            // config object.
            items.add(SmartSettingsItem.buildSingleChoiceItem(
                    getString(R.string.v3_smart_notice), null, airPlug.msg_config.onoff,
                    new SmartSettingsItem.OnSelectedListener<Boolean>() {
                        @Override
                        public void onSelected(View view, Boolean oldValue, Boolean newValue) {
                            // 推送设置
                            cmdHandler.onHappened(CMD_SMART_PUSH, newValue);
                        }
                    }));
        }

        // 儿童锁
        List<SmartSettingsItem> extensibles = new ArrayList<SmartSettingsItem>();
        // Three child lock choices in value order 0, 1, 2; each child is built as checked when its
        // value equals the device's child_lock_value.
        extensibles.add(SmartSettingsItem.buildExtensibleChild(getString(R.string.childlock_desp_short_off),
                                                               getString(R.string.childlock_desp_off),
                                                               airPlug.child_lock_value == 0));
        extensibles.add(SmartSettingsItem.buildExtensibleChild(getString(R.string.childlock_desp_short_all),
                                                               getString(R.string.childlock_desp_all),
                                                               airPlug.child_lock_value == 1));
        extensibles.add(SmartSettingsItem.buildExtensibleChild(getString(R.string.childlock_desp_short_power),
                                                               getString(R.string.childlock_desp_power),
                                                               airPlug.child_lock_value == 2));
        // The collapsed row label defaults to the "off" text, so any lock value other than 1 or 2
        // is shown as off.
        String status = getString(R.string.childlock_desp_short_off);
        if (airPlug.child_lock_value == 1) {
            status = getString(R.string.childlock_desp_short_all);
        } else if (airPlug.child_lock_value == 2) {
            status = getString(R.string.childlock_desp_short_power);
        }
        items.add(SmartSettingsItem.buildExtensibleItem(getString(R.string.childlock_title), null,
                                                        status, mChildExsensible, extensibles,
                                                        new SmartSettingsItem.OnSelectedListener<String>() {
                                                            @Override
                                                            public void onSelected(View view, String titleL, String subTitleL) {
                                                                // 点击事件
                                                                // 收缩与扩展子选择项
                                                                if (TextUtils.isEmpty(titleL) && ("true".equalsIgnoreCase(subTitleL) ||
                                                                        "false".equalsIgnoreCase(subTitleL))) {
                                                                    // An empty title with a "true" or "false" subtitle
                                                                    // is treated as an expand or collapse event and only
                                                                    // updates the stored expanded flag.
                                                                    mChildExsensible = Boolean.valueOf(subTitleL);
                                                                } else {
                                                                    // Any other event carries the chosen child's short
                                                                    // label, which doSendCmd maps back to 0, 1 or 2; the
                                                                    // list then collapses.
                                                                    cmdHandler.onHappened(CMD_SMART_CHILD_LOCK, subTitleL);
                                                                    mChildExsensible = false;
                                                                }
                                                            }
                                                        }));

        // 指示灯模式
        List<SmartSettingsItem> ledExsensibles = new ArrayList<SmartSettingsItem>();
        // LED mode choices follow air_led_smart_on_off values 0 (off), 1 (on) and 2 (smart).
        ledExsensibles.add(SmartSettingsItem.buildExtensibleChild(getString(R.string.v3_led_mode_off),
                                                                  getString(R.string.v3_led_mode_off_desc),
                                                                  airPlug.air_led_smart_on_off == 0));
        ledExsensibles.add(SmartSettingsItem.buildExtensibleChild(getString(R.string.v3_led_mode_on),
                                                                  getString(R.string.v3_led_mode_on_desc),
                                                                  airPlug.air_led_smart_on_off == 1));
        ledExsensibles.add(SmartSettingsItem.buildExtensibleChild(getString(R.string.v3_led_mode_smart),
                                                                  getString(R.string.v3_led_mode_smart_desc),
                                                                  airPlug.air_led_smart_on_off == 2));
        String ledMode = getString(R.string.v3_led_mode_off);
        if (airPlug.air_led_smart_on_off == 1) {
            ledMode = getString(R.string.v3_led_mode_on);
        } else if (airPlug.air_led_smart_on_off == 2) {
            ledMode = getString(R.string.v3_led_mode_smart);
        }
        // Held in ledItem so the LED color row, when shown, can replace it as the last row of this
        // section.
        SmartSettingsItem<String> ledItem = SmartSettingsItem.buildExtensibleItem(getString(R.string.v3_led_mode_ctl), null,
                                                        ledMode, mLedExsensible, ledExsensibles,
                                                        new SmartSettingsItem.OnSelectedListener<String>() {
                                                            @Override
                                                            public void onSelected(View view, String titleL, String subTitleL) {
                                                                // 点击事件
                                                                // 收缩与扩展子选择项
                                                                if (TextUtils.isEmpty(titleL) && ("true".equalsIgnoreCase(subTitleL) ||
                                                                        "false".equalsIgnoreCase(subTitleL))) {
                                                                    mLedExsensible = Boolean.valueOf(subTitleL);
                                                                } else {
                                                                    // Sends the chosen LED mode label; doSendCmd turns
                                                                    // it into the numeric mode.
                                                                    cmdHandler.onHappened(CMD_SMART_LED, subTitleL);
                                                                    mLedExsensible = false;
                                                                }
                                                            }
                                                        });
        items.add(ledItem);

        // 灯环颜色设置
        if (isSupportLedColor()) {
            // The subtitle is the color name at getColorArrayPosition, which is a pending pick or
            // the device's color index, or 0 by default.
            ledItem = SmartSettingsItem.buildRightMoreItem(getString(R.string.v3_style_color_set), null,
                                                           colorStringArray[getColorArrayPosition()],
                                                           new SmartSettingsItem.OnSelectedListener<String>() {
                                                               @Override
                                                               public void onSelected(View view, String titleL, String subTitleL) {
                                                                   // 跳转到颜色设置界面
                                                                   Intent intent = new Intent(mActivity, AirconSetLedColorActivity.class);
                                                                   intent.putExtra("handle", mHandle);
                                                                   // Started for a result, so the picked index comes
                                                                   // back through onActivityResult under
                                                                   // REQUEST_CODE_LED_COLOR.
                                                                   startActivityForResult(intent, REQUEST_CODE_LED_COLOR);
                                                               }
                                                           });
            // Clears the pending pick once it has been shown, so later rebuilds fall back to the
            // device's reported colors.
            selectLedColorIndex = -1;
            items.add(ledItem);
        }

        // 修改最后一条子项
        ledItem.setLastItem(true);

        // 电量管理
        boolean addParmsTitle = false;
        // The parameter section header goes on the first row present among electricity,
        // calibration and long-press config; addParmsTitle records whether it has been placed.
        if (isSupportElecManager()) {
            SmartSettingsItem<String> electricityItem = SmartSettingsItem.buildRightMoreItem(getString(R.string.elec_manage),
                                                                                             null, null,
                                                                                             new SmartSettingsItem.OnSelectedListener<String>() {
                                                                                                 @Override
                                                                                                 public void onSelected(View view, String titleL, String subTitleL) {
                                                                                                     Intent intent = new Intent(mActivity, EleAdjustActivity.class);
                                                                                                     intent.putExtra("handle", mHandle);
                                                                                                     intent.putExtra("title", getString(R.string.elec_manage));
                                                                                                     // Passes the handle and a page title to the
                                                                                                     // electricity management screen.
                                                                                                     mActivity.startActivity(intent);
                                                                                                 }
                                                                                             });

            // Electricity is the first possible row of the parameter section, so when present it
            // always carries the header.
            electricityItem.setTitleMsg(getString(R.string.parameter_adjust), null, true, false, null);
            items.add(electricityItem);
            addParmsTitle = true;
        }

        // 参数校准
        if (isSupportParaAdjust()) {
            SmartSettingsItem<String> paraAdjustItem = SmartSettingsItem.buildRightMoreItem(getString(R.string.parameter_adjust),
                    null, null, new SmartSettingsItem.OnSelectedListener<String>() {
                        @Override
                        public void onSelected(View view, String titleL, String subTitleL) {
                            Intent intent = new Intent(mActivity, ParaAdjustActivity.class);
                            intent.putExtra("handle", mHandle);
                            startActivity(intent);
                        }
                    });

            // Calibration gets the header only if the electricity row did not take it.
            if (!addParmsTitle) {
                paraAdjustItem.setTitleMsg(getString(R.string.parameter_adjust), null, true, false, null);
                addParmsTitle = true;
            }

            items.add(paraAdjustItem);
        }

        // 配置长按
        SmartSettingsItem<String> configLongItem = SmartSettingsItem.buildRightMoreItem(getString(R.string.v3_list_long_changmatch),
                null, null, new SmartSettingsItem.OnSelectedListener<String>() {
                    @Override
                    public void onSelected(View view, String titleL, String subTitleL) {
                        // The long-press pairing screen opens only for an online device; otherwise
                        // an offline alert is shown.
                        if (devInfo != null && devInfo.is_online) {
                            Intent intent = new Intent(mActivity, SmartSocketEditInfoActivity.class);
                            intent.putExtra("dev_handle", mHandle);
                            intent.putExtra("isLongChangematch", true);
                            startActivity(intent);
                        } else {
                            AlertToast.showAlert(mActivity, getString(R.string.sys_dev_offline));
                        }
                    }
                });

        // The long-press row takes the header when neither of the two rows before it was added.
        if (!addParmsTitle) {
            configLongItem.setTitleMsg(getString(R.string.parameter_adjust), null, true, false, null);
        }
        items.add(configLongItem);

        // 重启设备
        SmartSettingsItem<String> rebootItem = obtainRebootItem();
        // Reboot ends the parameter section.
        rebootItem.setLastItem(true);
        items.add(rebootItem);

        // 设备信息
        SmartSettingsItem<String> devInfoItem = SmartSettingsItem.buildRightMoreItem(getString(R.string.dev_settings_info),
                                                                                     null, null, new SmartSettingsItem.OnSelectedListener<String>() {
                    @Override
                    public void onSelected(View view, String titleL, String subTitleL) {
                        // Looks up the device again by handle at click time so the info screen
                        // gets current data; a failed lookup is shown as offline.
                        devInfo = MyUtils.getDevByHandle(mHandle, isPhoneUser);
                        if (devInfo != null) {
                            Intent intent = new Intent(mActivity, DevInfoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("slave_name", devInfo.getShowNickorName());
                            bundle.putInt("slave_handle", devInfo.handle);
                            bundle.putLong("slave_sn", devInfo.sn);
                            bundle.putInt("slave_type", devInfo.sub_type);
                            //增加 智能插座状态显示 标记
                            bundle.putBoolean("isAirPlug", true);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            AlertToast.showAlert(mActivity, getString(R.string.sys_dev_offline));
                        }
                    }
                });
        // Device info starts the last section, which the upgrade row closes.
        devInfoItem.setTitleMsg(getString(R.string.dev_settings_info), null, true, false, null);
        items.add(devInfoItem);

        // 设备升级
        SmartSettingsItem updateItem = obtainUpgradeItem();
        // Marks the upgrade row as the end of the device info section.
        updateItem.setLastItem(true);
        items.add(updateItem);

        return items;
    }

    @Override
    protected void doSendCmd(int cmd, Object object, boolean newSend) {
        // The base class handles the command first, then this switch performs the plug-specific
        // call.
        super.doSendCmd(cmd, object, newSend);
        // Mapped value for the child lock and LED cases; a label that matches no known choice
        // leaves it 0, which means off.
        int value = 0;

        switch (cmd) {
        case CMD_SMART_OPEN: {
            if (airPlug == null) {
                break;
            }

            // Requests the inverse of the current smart power-on flag; the local flag is flipped
            // only when the call returns 0.
            int ret = airPlug.SaAirSetSmartPowerON(!airPlug.smart_on_enable);
            if (ret != 0) {
                CLib.showRSErro(getBaseContext(), ret);
            } else {
                airPlug.smart_on_enable = !airPlug.smart_on_enable;
                // Enabling starts the cell tracking service; disabling stops it only when the user
                // has no other smart device that still needs it.
                if (airPlug.smart_on_enable) {
                    CellIdInfoService.startCellTrackService(getBaseContext());
                } else {
                    if (!UserManager.sharedUserManager().hasSmartDev(isPhoneUser)) {
                        CellIdInfoService.stopCellTrackService();
                    }
                }
            }
            break;
        }
        case CMD_SMART_WARM: {
            if (acTempCtrl == null) {
                break;
            }

            // A minimum temperature of 0 is treated as not yet configured, so the thermostat
            // screen is opened instead of sending an enable with no range.
            if (acTempCtrl.temp_min == 0) {
             // 还未配置时默认配置
                UIHelper.showSmartThermostat(mActivity, mHandle);
                break;
            }

            // The checked state is written into acTempCtrl before the whole block is sent with the
            // device handle.
            acTempCtrl.enable = Boolean.valueOf(object.toString());

            int ret = airPlug.setTempCtrl(mHandle, acTempCtrl);
            if (ret != 0) {
                CLib.showRSErro(getBaseContext(), ret);
            }
            break;
        }
        case CMD_SMART_SLEEP: {
            // 智能待机
            if (airPlug != null) {
                // Sleep state is parsed from the boolean passed by the checkbox, and the local
                // flag is updated only when the call returns 0.
                boolean enable = Boolean.valueOf(object.toString());
                int ret = airPlug.SaAirSetSmartSleep(enable);
                if (ret != 0) {
                    CLib.showRSErro(getBaseContext(), ret);
                } else {
                    airPlug.smart_sleep_enable = enable;
                }
            }
            break;
        }
        case CMD_SMART_CHILD_LOCK: {
            // 儿童锁
            if (getString(R.string.childlock_desp_short_all).equalsIgnoreCase(object.toString())) {
                value = 1;
            } else if (getString(R.string.childlock_desp_short_power).equalsIgnoreCase(object.toString())) {
                value = 2;
            }

            // The local lock value is set before the device call, so the next rebuild shows the
            // choice whatever the call returns.
            airPlug.child_lock_value = (byte) value;

            int ret = airPlug.SetChildLockStat((byte) value);
            if (ret != 0) {
                CLib.showRSErro(getBaseContext(), ret);
            }
            break;
        }
        case CMD_SMART_LED: {
            // 指示灯模式
            if (getString(R.string.v3_led_mode_on).equalsIgnoreCase(object.toString())) {
                value = 1;
            } else if (getString(R.string.v3_led_mode_smart).equalsIgnoreCase(object.toString())) {
                value = 2;
            }

            if (airPlug != null) {
                int ret = airPlug.SaAirCtrlLedPower(value);
                if (ret != 0) {
                    CLib.showRSErro(getBaseContext(), ret);
                }
            }
            break;
        }
        case CMD_SMART_PUSH: {
            // 推送设置
            airPlug.msg_config.onoff = Boolean.valueOf(object.toString());
            airPlug.msg_config.setMsgConfig();
            CLib.ClSaSetAirMsgConfig(mHandle, airPlug.msg_config);
            break;
        }

        case CMD_SMART_CURVE: {
            // Without any curve entry or curve points there is nothing to toggle, so the curve
            // editor is opened instead.
            if (airPlug == null || airPlug.tempCurve == null
                    || airPlug.tempCurve.length <= 0 || airPlug.tempCurve[0].curves == null
                    || airPlug.tempCurve[0].curves.length <= 0) {
                UIHelper.showTemperCurve(mActivity, mHandle);
                break;
            }
            AcTempCurve curve = airPlug.tempCurve[0];
            // Flips the first curve's enable flag rather than reading the passed value, and then
            // sends that curve through the static AcCtrTempCurve call.
            curve.enable = !curve.enable;
            int ret = AirPlug.AcCtrTempCurve(mHandle, curve);
            if (ret != 0) {
                CLib.showRSErro(getBaseContext(), ret);
            }
            break;
        }

        default:
            break;
        }
    }

    /**
     * True only when the plug advertises LED color support and at least one of its on or off color
     * indices lies inside colorArray. Example: with 8 colors, on=3 and off=-1 gives true, and on=9
     * and off=-1 gives false.
     */
    private boolean isSupportLedColor() {
        int isSupport = 0;
        boolean isCustomSupport = false;
        boolean isColorExist = false;
        boolean isOffColorExist = false;

        // The counter becomes non-zero only when plug data exists, and the final result requires
        // that.
        if (airPlug != null) ++isSupport;

        isCustomSupport = airPlug.is_support_led_color;

        if ((airPlug.led_color_on >= 0) && (airPlug.led_color_on < colorArray.length)) {
            isColorExist = true;
        }

        if ((airPlug.led_color_off >= 0) && (airPlug.led_color_off < colorArray.length)) {
            isOffColorExist = true;
        }

        return ((isSupport != 0) && isCustomSupport && (isColorExist || isOffColorExist));
    }

    private int getColorArrayPosition() {
        // A color just returned by the picker takes priority while it is a valid index.
        if (selectLedColorIndex >= 0 && selectLedColorIndex < colorArray.length) {
            return selectLedColorIndex;
        }

        // The device color is used only when the on and off colors are equal and lie in
        // 1..length-1; otherwise index 0 is shown. Example: on=2 and off=2 gives 2, while on=2 and
        // off=3 gives 0.
        if (airPlug.led_color_on == airPlug.led_color_off) {
            if (airPlug.led_color_on > 0 && airPlug.led_color_on < colorArray.length) {
                return airPlug.led_color_on;
            } else if (airPlug.led_color_off > 0 && airPlug.led_color_off < colorArray.length) {
            	return airPlug.led_color_off;
            }
        }

        return 0;
    }

    /**
     * 是否支持参数校准
     * @return
     */
    private boolean isSupportParaAdjust() {
        // Calibration is offered when the plug supports either parameter adjustment or room
        // temperature adjustment.
        return (airPlug != null) && (airPlug.is_support_param_ajust || airPlug.is_support_room_temp_ajust);
    }

    /**
     * 是否支持电量管理
     * @return
     */
    private boolean isSupportElecManager() {
        if (airPlug != null) {
            // Electricity management follows the plug's elec_stat support flag and is off when
            // there is no plug data.
            return airPlug.is_support_elec_stat;
        } else {
            return false;
        }
    }

    /**
     * 是否支持温度曲线
     * @return
     */
    private boolean isSupportTemperCurve() {
        // Also controls whether the curve row is added in onProvideItems.
        return (airPlug != null) && airPlug.is_support_temp_curve;
    }

    @Override
    protected UIType obtainUIType() {
        // Tells the base activity which layout variant to use for a smart plug.
        return UIType.SMART_AIRPLUG;
    }

    @Override
    protected void initUIParams() {
        // 屏蔽标题栏
        setTitleVisibility(false);
        // Loads the color values and names that the LED color checks and the color row subtitle
        // index into.
        colorArray = getResources().getIntArray(R.array.arr_led_color);
        colorStringArray = getResources().getStringArray(R.array.led_color_items);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes on every start, so values changed on sub-screens such as the thermostat or
        // color picker appear when the user returns.
        cmdHandler.doRefreshNow();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so a pending color pick is set only on
        // RESULT_OK.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
        case REQUEST_CODE_LED_COLOR:
            //选择颜色设置的返回值
            if (data != null) {
                // Stores the picked index, or -1 when the extra is absent; it is shown when the
                // item list is next built.
                selectLedColorIndex = data.getIntExtra("select_color_index", -1);
            }
        }
    }

    @Override
    protected boolean isAddCommItems() {
        // Only the rows built in onProvideItems are shown; the base class adds no common items.
        return false;
    }

    /**
     * No intent extras are read by this screen.
     */
    @Override
    protected void obtainExtrasData(Bundle extras) {
    }
}
