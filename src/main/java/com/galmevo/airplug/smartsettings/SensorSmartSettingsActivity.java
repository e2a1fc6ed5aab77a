/*
 * Settings screen for alarm-capable sensor slaves. onProvideItems reloads the CommDetector stat
 * and alarm_time from the slave's RF private data. For devType 57 it adds an expandable choice
 * between pushing the alarm once or repeatedly and, in repeat mode, a period row. The inherited
 * alarm-set item is appended in every case. Choices change the local state first, then go to
 * cmdHandler and trigger a refresh. doSendCmd turns the two command codes into ClRFDevComCtrl
 * calls, and a common-control failure event shows a toast and reloads the command state.
 */
package com.galmevo.airplug.smartsettings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.CommDetectorAlarmTime;
import com.ixnezo.clib.CommDetectorStat;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.rf.sc.SensorTab;

import java.util.ArrayList;
import java.util.List;

public class SensorSmartSettingsActivity extends AlarmSlaveSmartSettingsActivity{

    /**
     * The selection handler writes is_alarm_once on this object directly, so the rebuilt list
     * shows the new mode.
     */
    private CommDetectorStat commStat;
    /**
     * Only time[2] is used; it holds the repeat push period in seconds.
     */
    private CommDetectorAlarmTime alarm_time;


    /**
     * These codes serve both as cmdHandler command ids and as the control byte passed to
     * ClRFDevComCtrl.
     */
    private final byte ACT_COM_DETECTOR_CTRL_REPORT_FREQ = 2;
    private final byte ACT_COM_DETECTOR_CTRL_ALARM_TYPE = 3;
    /**
     * Byte values sent for the alarm type: 1 for a single push, 0 for repeated pushes.
     */
    private final byte ALARM_TYPE_ALWAYS = 0;
    private final byte ALARM_TYPE_ONCE = 1;

    // 当前子项是否是展开状态
    private boolean mChildExsensible = false;


    @Override
    protected void onResume() {
        super.onResume();
        // Static helper that may not exist yet, hence the null check.
        if (SensorTab.sharedHistoryQueryHelper != null)
            SensorTab.sharedHistoryQueryHelper.setLeaveHistoryPage(true);
        cmdHandler.doRefreshNow();
    }

    @Override
    protected void initUIParams() {
        super.initUIParams();
        setTitleVisibility(false);
    }



    /**
     * Returns true on every path, so when the lookup fails or the private data is not a
     * CommDetector, commStat and alarm_time keep their earlier values, which may be null.
     */
    private boolean initDevInfo(){
        //根据设备slave句柄，获得RF设备信息
        slaveInfo = MyUtils.getSlaveBySlaveHandle(mHandle, isPhoneUser);
        if (slaveInfo != null && slaveInfo.rfdev != null && slaveInfo.rfdev.dev_priv_data != null) {
            devInfo = slaveInfo.dev_info;

            if (slaveInfo.rfdev.dev_priv_data instanceof CommDetector) {
                commStat = ((CommDetector) slaveInfo.rfdev.dev_priv_data).stat;
                alarm_time = ((CommDetector) slaveInfo.rfdev.dev_priv_data).alarm_time;
            }
        }

        return true;

    }



    @Override
    protected void doSendCmd(int cmd, Object value, boolean fore) {
        // The base class handles the command first; this switch acts only on the two detector
        // codes and ignores the rest.
        super.doSendCmd(cmd, value, fore);
        switch (cmd) {
            case ACT_COM_DETECTOR_CTRL_REPORT_FREQ://报警周期，按5秒为单位下发
                // The value is in seconds and is sent in 5-second units with integer division: 30
                // becomes 6, and 12 becomes 2.
                byte dutySec = (byte) ((Integer) value / 5);
                CLib.ClRFDevComCtrl(mHandle, (byte) 0, (byte) 0, ACT_COM_DETECTOR_CTRL_REPORT_FREQ, dutySec);
                break;
            case ACT_COM_DETECTOR_CTRL_ALARM_TYPE://报警类型
                // The value must be a Boolean; true maps to ALARM_TYPE_ONCE, and false maps to
                // ALARM_TYPE_ALWAYS.
                boolean isAlarmOnce = (Boolean) value;
                byte alarmType;
                if (isAlarmOnce) {
                    alarmType = ALARM_TYPE_ONCE;
                } else {
                    alarmType = ALARM_TYPE_ALWAYS;
                }
                CLib.ClRFDevComCtrl(mHandle, (byte) 0, (byte) 0, ACT_COM_DETECTOR_CTRL_ALARM_TYPE, alarmType);
                break;

            default:
                break;
        }
    }

    @Override
    protected ArrayList<SmartSettingsItem> onProvideItems() {

        ArrayList<SmartSettingsItem> items = new ArrayList<SmartSettingsItem>();

        if(!initDevInfo()){
            return items;
        }

        // Push options appear only for devType 57 once commStat is loaded; other sensors get only
        // the alarm-set item.
        if (devType == 57 && commStat != null) {
            List<SmartSettingsItem> mAlertPushItems = new ArrayList<>();
            // Exactly one of the two children is checked, according to is_alarm_once.
            mAlertPushItems.add(SmartSettingsItem.buildExtensibleChild(getString(R.string.sos_alarm_push_once), getString(R.string.sos_alarm_push_once_desp), commStat.is_alarm_once));
            mAlertPushItems.add(SmartSettingsItem.buildExtensibleChild(getString(R.string.sos_alarm_push_always), getString(R.string.sos_alarm_push_always_desp), !commStat.is_alarm_once));
            String curTag = (commStat.is_alarm_once) ? getString(R.string.sos_alarm_push_once)
                    : getString(R.string.sos_alarm_push_always);
            SmartSettingsItem<String> alertPushItem = SmartSettingsItem.buildExtensibleItem(getString(R.string.sos_alarm_push), getString(R.string.sos_alarm_push_desp),
                    curTag, mChildExsensible, mAlertPushItems, new SmartSettingsItem.OnSelectedListener<String>() {
                        @Override
                        public void onSelected(View item, String ftag, String btag) {
                            // An empty ftag with a btag of "true" or "false" is an expand or
                            // collapse toggle; anything else is a child pick, where btag holds the
                            // chosen label.
                            if (TextUtils.isEmpty(ftag) && ("true".equalsIgnoreCase(btag) || "false".equalsIgnoreCase(btag))) {
                                mChildExsensible = Boolean.valueOf(btag);
                            } else {
                                // Any label other than the one-time label counts as the repeat
                                // mode.
                                if (getString(R.string.sos_alarm_push_once).equalsIgnoreCase(btag)) {
                                    commStat.is_alarm_once = true;
                                } else {
                                    commStat.is_alarm_once = false;
                                }
                                cmdHandler.onHappened(ACT_COM_DETECTOR_CTRL_ALARM_TYPE, commStat.is_alarm_once);
                                cmdHandler.doRefreshNow();
                                // Collapses the list after a pick, so the rebuilt list shows the
                                // new choice folded.
                                mChildExsensible = false;
                            }
                        }
                    });
            alertPushItem.setTitleMsg(getString(R.string.sos_alarm_push), null, true, commStat.is_alarm_once, null);
            items.add(alertPushItem);
            // The period row appears only in repeat mode, because a single push has no period.
            if (!commStat.is_alarm_once) {
                SmartSettingsItem alertPushPeriodItem = SmartSettingsItem.buildRightMoreItem(getString(R.string.sos_alarm_push_period), null, getPeriodTime() + getString(R.string.ele_units_second), new SmartSettingsItem.OnSelectedListener<String>() {
                    @Override
                    public void onSelected(View item, String ftag, String btag) {
                        UIHelper.showSosAlertTimerSelectDialog(mActivity, getPeriodTime(), new UIHelper.OnTimeSelectedListener() {
                            @Override
                            public void onTimeSelected(int time) {
                                // Stores the picked time locally before sending, so the refreshed
                                // label shows it at once.
                                setPeriodTime(time);
                                cmdHandler.onHappened(ACT_COM_DETECTOR_CTRL_REPORT_FREQ, time);
                                cmdHandler.doRefreshNow();
                            }
                        });
                    }
                });
                alertPushPeriodItem.setLastItem(true);
                items.add(alertPushPeriodItem);
            }
        }



        // Added for every sensor, including when the devType 57 block is skipped.
        SmartSettingsItem settingsItem = obtainAlarmSetItem();
        settingsItem.setTitleMsg(this.getString(R.string.device_control), null, true, false, null);
        items.add(settingsItem);
        return items;
    }

    @Override
    protected void obtainExtrasData(Bundle ex) {
        super.obtainExtrasData(ex);
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);
        switch (event) {
            case CLib.SAE_COMMON_CTRL_FAILED:
                AlertToast.showAlert(this, this.getString(R.string.common_fail));
                // After the failure toast, the command state is reloaded so the controls return to
                // the device's real values.
                cmdHandler.doCmdRefresh();
                break;
            default:
                break;
        }
    }

    /**
     * Defaults to 10 seconds; a stored time[2] outside 10..60 also gives 10. For example, 5 gives
     * 10, 30 gives 30, and 90 gives 10.
     */
    private int getPeriodTime() {
        int timeSec = 10;
        if (alarm_time != null && alarm_time.time != null && alarm_time.time.length >= 3){
            if (alarm_time.time[2] < 10 || alarm_time.time[2] > 60) {
                timeSec = 10;
            } else {
                timeSec = alarm_time.time[2];
            }
        }
        return timeSec;
    }

    /**
     * Uses the same 10..60 clamp. It writes only when alarm_time has at least three entries, and
     * the caller still sends the command when nothing was stored.
     */
    private void setPeriodTime(int timeSec) {
        if (alarm_time != null && alarm_time.time != null && alarm_time.time.length >= 3) {
            if (timeSec < 10 || timeSec > 60) {
                timeSec = 10;
            }
            alarm_time.time[2] = timeSec;
        }
    }

    @Override
    protected UIType obtainUIType() {
        return null;
    }

}
