/*
 * Provides the settings list for a LEDE lamp device. The list holds a timer entry, Wi-Fi
 * reconfiguration, reboot and factory restore. When the device reports a valid power-on state it
 * also holds a power-on indicator toggle. The lamp's LedeLedOnStat is read from the device's UDP
 * info into mLedOnStat while the list is built. Toggling queues CMD_OFFLINE_RESTORE through
 * cmdHandler. That command reaches doSendCmd, which edits the state and pushes it with
 * CLib.ClLEDEOnStateConfig. Factory restore goes through a confirm dialog and closes the screen on
 * success.
 */
package com.galmevo.airplug.smartsettings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.LedeLampInfo;
import com.ixnezo.clib.LedeLedOnStat;
import com.ixnezo.common.UIHelper;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.R;
import com.galmevo.common.TimerListActivity;

import java.util.ArrayList;

public class LedeLightSettingsActivity extends BaseSmartSettingsActivity {
    /**
     * Command id routed from the toggle through cmdHandler into doSendCmd.
     */
    private static final int CMD_OFFLINE_RESTORE = 2;
    /**
     * Same object as the device info's on_stat when available, so doOfflineRestore edits it in
     * place.
     */
    private LedeLedOnStat mLedOnStat = null;

    @Override
    protected ArrayList<SmartSettingsItem> onProvideItems() {
        ArrayList<SmartSettingsItem> items = new ArrayList<SmartSettingsItem>();
        if (!initDefaultDevInfo()) {
            return items;
        }

        // 定时器
        SmartSettingsItem item = obtainTimerItem(new SmartSettingsItem.OnSelectedListener<String>() {
            @Override
            public void onSelected(View view, String oldValue, String newValue) {
                // Opens the timer list with the current extras plus the handle, with a title shown
                // and immersive mode off.
                Intent intent = new Intent(mActivity, TimerListActivity.class);
                intent.putExtras(mBundle);
                intent.putExtra("handle", mHandle);
                intent.putExtra("ShowTitle", true);
                intent.putExtra("immerse", false);
                mActivity.startActivity(intent);
            }
        });
        item.setTitleMsg(getString(R.string.device_control), null, true, true, null);
        items.add(item);

        // 重新配网
        item = SmartSettingsItem.buildRightNoneItem(getString(R.string.dev_reset_wifi), null, null, new SmartSettingsItem.OnSelectedListener<String>() {
            @Override
            public void onSelected(View view, String oldValue, String newValue) {
                UIHelper.showResetDevWifiPage(mActivity, mHandle);
            }
        });
        item.setTitleMsg(getString(R.string.parameter_adjust), null, true, false, null);
        items.add(item);

        // 重启
        items.add(obtainRebootItem());
        // 恢复默认
        item = SmartSettingsItem.buildRightNoneItem(getString(R.string.restore_factory), null, null, new SmartSettingsItem.OnSelectedListener<String>() {
            @Override
            public void onSelected(View view, String oldValue, String newValue) {
                showRestoreDialog();
            }
        });
        // The device_info object is cast straight to LedeLampInfo.
        if (null != devInfo.com_udp_info && devInfo.com_udp_info.device_info != null) {
            LedeLampInfo semiWifiTaDevArg = (LedeLampInfo) devInfo.com_udp_info.device_info;
            if (null != semiWifiTaDevArg) {
                mLedOnStat = semiWifiTaDevArg.on_stat;
            }
        }
        // If no valid on-state is reported, the restore item stays in item and is added below as
        // the last entry. Otherwise the restore item is added here and the toggle becomes the last
        // entry instead.
        if (null != mLedOnStat) {
            if (mLedOnStat.valid) {
                items.add(item); // 添加恢复默认按钮
                // 上电指示灯
                item = SmartSettingsItem.buildSingleChoiceItem(
                        getString(R.string.led_regain_setting),
                        getString(R.string.led_regain_setting_desc),
                        mLedOnStat.enable, new SmartSettingsItem.OnSelectedListener<Boolean>() {
                            @Override
                            public void onSelected(View view, Boolean oldValue, Boolean newValue) {
                                cmdHandler.onHappened(CMD_OFFLINE_RESTORE, newValue);
                            }
                        });
            }
        }
        // Whichever item reaches this point closes the list, so exactly one of restore or the
        // toggle is marked last.
        item.setLastItem(true);
        items.add(item);
        return items;
    }
    
    /**
     * 恢复默认对话框
     */
    private void showRestoreDialog() {
        final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(this);
        dialog.setMsg(getString(R.string.slave_restore_sure));
        dialog.setTitle(getString(R.string.warn));
        dialog.setPositiveButton(getString(R.string.common_ok), new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A return of 0 means success. The screen then closes and a toast confirms. Any
                // other code is shown through CLib.showRSErro.
                int rs = CLib.ClSetDevRestoreFactory(mHandle);
                if (rs == 0) {
                    finish();
                    AlertToast.showAlert(mActivity, getString(R.string.sys_dev_restore_ok));
                } else {
                    CLib.showRSErro(mActivity, rs);
                }
                // The dialog is dismissed on both success and failure.
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(getString(R.string.slave_reboot_cancel), new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    protected void doSendCmd(int cmdId, Object value, boolean isShowProgress) {
        // The base class handles its own commands first. This override only adds
        // CMD_OFFLINE_RESTORE.
        super.doSendCmd(cmdId, value, isShowProgress);
        switch (cmdId) {
            case CMD_OFFLINE_RESTORE:
                doOfflineRestore(value);
                break;
            default:
                break;
        }
    }

    private void doOfflineRestore(Object newValue) {
        // A non-Boolean value is treated as false.
        boolean enable = false;
        if (newValue instanceof Boolean) {
            enable = (Boolean) newValue;
        }
        LedeLedOnStat ledOnStatTmp = mLedOnStat;
        // With no reported state, a fresh LedeLedOnStat is sent instead, carrying only the enable
        // flag and type set here.
        if (null == ledOnStatTmp) {
            ledOnStatTmp = new LedeLedOnStat();
        }
        ledOnStatTmp.enable = enable;
        // The type constant is derived from the enable flag before the whole state is sent.
        if (ledOnStatTmp.enable) {
            ledOnStatTmp.type = LedeLedOnStat.TYPE_ON_STAT_OFF;
        } else {
            ledOnStatTmp.type = LedeLedOnStat.TYPE_ON_STAT_ON;
        }

        CLib.ClLEDEOnStateConfig(mHandle, ledOnStatTmp);
    }

    @Override
    protected void initUIParams() {
        setTitleVisibility(false);
    }

    @Override
    protected void obtainExtrasData(Bundle bundle) {
        // The "immerse" extra, false by default, drives both the immersive adjustment and the tab
        // style.
        setImmerseAdjustEnable(bundle.getBoolean("immerse", false));
        setTabImmerseStyle(bundle.getBoolean("immerse", false));
    }

    @Override
    protected UIType obtainUIType() {
        return UIType.SMART_LEDELIGHT;
    }

    @Override
    protected boolean isAddCommItems() {
        return true;
    }
}
