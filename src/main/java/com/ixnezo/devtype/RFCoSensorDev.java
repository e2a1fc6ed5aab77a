/*
 * Describes a CO sensor slave of an RF gateway: list text, alarm level, battery check, icons and
 * navigation to SensorTab. Sensor state comes from getState. It looks the handle up through
 * UserManager, using Config's phone-user flag, casts the result to Slave, and returns the
 * CommDetector private data only when the RF device type is D_T_HMCO. hasAlarm, isPowerFull,
 * getDevDescText and getDevDescColor all read that detector. Power control and group control
 * return false, and open/close only reports whether the device is online.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.sc.SensorTab;

import java.util.ArrayList;

public class RFCoSensorDev extends RFSlaveDev {
    public RFCoSensorDev(int[] real_dev_types, ArrayList<String> join_menu_array) {
        super(real_dev_types, join_menu_array);
    }

    public RFCoSensorDev(int[] real_dev_types, int[][] subdev_real_types, ArrayList<String> join_menu_array) {
        super(real_dev_types, subdev_real_types, join_menu_array);
    }

    @Override
    public int getCategoryColor(Context context) {
        return context.getResources().getColor(R.color.main_color);
    }

    @Override//在这里获取设备图标
    public int getDevIconRid() {
        return R.drawable.img_rf_co_sensor;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.rf_smart_co_sensor;
    }

    /**
     * Only the handle and isShowHistory=false are passed on; other extras in the bundle are
     * dropped.
     */
    @Override
    public void gotoControlPage(BaseActivity activity, Bundle bundle) {
        Intent intent = new Intent(activity, SensorTab.class);
        intent.putExtra("isShowHistory", false);
        intent.putExtra("handle", bundle.getInt("handle"));
        activity.startActivity(intent);
    }

    @Override
    public int getDevInRFPageIconRid() {
        return R.drawable.img_new_rfgwd_cosensor;
    }

    /**
     * Superclass text wins when it is non-null. Otherwise a paused alarm shows the pause string,
     * any other detector state shows online, and no detector state or stat shows offline.
     */
    @Override
    public String getDevDescText(Context context, DevInfo mDevInfo) {
        String rsp_str;
        rsp_str = super.getDevDescText(context, mDevInfo);
        if(rsp_str == null) {
            StringBuffer buf = new StringBuffer();
            CommDetector comm_status = getState(mDevInfo);
            if (comm_status != null && comm_status.stat != null) {
                if(comm_status.stat.is_pause_alarm){
                    buf.append(context.getString(R.string.guard_desp_pause));
                }else{
                    buf.append(context.getString(R.string.sys_dev_state_online));
                }
            } else
                return context.getString(R.string.sys_dev_state_offline);
            return buf.toString();
        }
        return rsp_str;
    }
    /**
     * Applies only when detector state exists and obj_status is 2. An active, unpaused alarm
     * returns 3 and takes precedence over the battery check. Battery 103 or 1 to 14 returns 1.
     * Everything else returns 0. Example: no alarm and battery 10 gives 1; battery 0 gives 0.
     */
    @Override
    public int hasAlarm(DevInfo mDevInfo) {
        CommDetector comm_status = getState(mDevInfo);
        if(comm_status != null && comm_status.stat != null && mDevInfo.obj_status == 2) {
            if(comm_status.stat.is_alarm && !comm_status.stat.is_pause_alarm) {
                return 3;
            } else if (comm_status.stat.abc_battery == 103 || (comm_status.stat.abc_battery > 0 && comm_status.stat.abc_battery < 15))
                return 1;
        }
        return 0;
    }

    /**
     * The warning colour is used whenever no detector state can be found; otherwise the superclass
     * chooses the colour.
     */
    @Override
    public int getDevDescColor(Context context, DevInfo mDevInfo) {

        CommDetector comm_status = getState(mDevInfo);
        if(comm_status == null)
        {
            return context.getResources().getColor(R.color.air_plug_list_statu_warn);
        }

        return super.getDevDescColor(context, mDevInfo);
    }
    /**
     * The looked-up object is cast to Slave. Returns null when nothing is found, when rfdev is
     * null, when there is no private data, or when the type is not D_T_HMCO.
     */
    private CommDetector getState(DevInfo mDevInfo) {
        Object objsttaus = null;
        boolean is_local = true;
        is_local = Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser();
        objsttaus = UserManager.getObjByHandle(mDevInfo.handle, is_local);
        Slave slave = null;
        if(objsttaus != null) {
            slave = (Slave) objsttaus;
            if (slave.rfdev == null)
                return null;

            if(slave.rfdev.dev_priv_data != null && slave.rfdev.dev_type == RFDevStatu.D_T_HMCO)
                return (CommDetector)slave.rfdev.dev_priv_data ;
        }
        return null;
    }

    @Override
    public Class<?> getHistoryActivity() {
        return SensorTab.class;
    }

    /**
     * Values above 100 count as codes, and only 103 means not full. Values up to 100 are low below
     * 15, including 0, which hasAlarm does not flag. Examples: 101 gives true, 14 gives false, 0
     * gives false. With no state the result is true.
     */
    @Override
    public boolean isPowerFull(DevInfo dev)
    {
        CommDetector comm_status = getState(dev);
        if(comm_status != null && comm_status.stat != null)
        {
            if(comm_status.stat.abc_battery > 100)
            {
                if(comm_status.stat.abc_battery == 103)
                    return false;
            }
            else {
                if (comm_status.stat.abc_battery < 15)
                    return false;
            }
        }
        return true;
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_CO;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_co;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.rf_smart_co_sensor;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_co;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_co1;
    }

    /**
     * Reports only online status; no open or closed state is read.
     */
    @Override
    public boolean isDevOpen(DevInfo dev) {

        return dev != null && dev.isDevOnline();
    }

    /**
     * The requested value is ignored and nothing is sent; the result is just whether the device is
     * online.
     */
    @Override
    public boolean setDevOpen(DevInfo dev, boolean on) {
        return dev != null && dev.isDevOnline();
    }

    @Override
    public int getAppliType() {
        return 1;
    }

    @Override
    public int getDevAttribute() {
        return 0;
    }

    @Override
    public int getLnkgType() {
        return 1;
    }

    /**
     * Always returns 0. setPower and gotoGroupControlPage below do nothing and return false.
     */
    @Override
    public int getPowerStat(DevInfo dev) {
        return 0;
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity baseActivity, DevInfo dev, Bundle bundle) {
        return false;
    }

    @Override
    public boolean setPower(DevInfo dev, boolean is_on) {
        return false;
    }

    @Override
    public boolean hasPushAlarm() {
        return true;
    }

    @Override
    public boolean isSupportGroup() {
        return true;
    }

}
