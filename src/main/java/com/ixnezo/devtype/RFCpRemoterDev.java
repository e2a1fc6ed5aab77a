/*
 * Describes a scene-panel remote slave of an RF gateway: icons, group, list text and navigation to
 * ChengpuTab. Its status text depends on the superclass and on is_online. getDevInfo finds the
 * slave by handle through UserManager, using Config's phone-user flag. It returns the CpScenePanel
 * private data when present. Open/close only reports whether the device is online, and power and
 * group control return false.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.CpScenePanel;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.chengpu.ChengpuTab;

import java.util.ArrayList;

public class RFCpRemoterDev extends RFSlaveDev {
    public RFCpRemoterDev(int[] real_dev_types, ArrayList<String> join_menu_array) {
        super(real_dev_types, join_menu_array);
    }

    public RFCpRemoterDev(int[] real_dev_types, int[][] subdev_real_types, ArrayList<String> join_menu_array) {
        super(real_dev_types, subdev_real_types, join_menu_array);
    }

    @Override
    public int getCategoryColor(Context context) {
        return context.getResources().getColor(R.color.main_color);
    }

    @Override//在这里获取设备图标
    public int getDevIconRid() {
        return R.drawable.img_rf_chengpu_scenectrl;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.rf_smart_scene_panel;
    }

    /**
     * Only the handle and isShowHistory=false are passed on; other extras in the bundle are
     * dropped.
     */
    @Override
    public void gotoControlPage(BaseActivity activity, Bundle bundle) {
        Intent intent = new Intent(activity, ChengpuTab.class);
        intent.putExtra("isShowHistory", false);
        intent.putExtra("handle", bundle.getInt("handle"));
        activity.startActivity(intent);
    }

    @Override
    public int getDevInRFPageIconRid() {
        return R.drawable.img_new_rfgwd_chengpu_scenectrl;
    }

    /**
     * Superclass text wins when it is non-null. Otherwise the result is the online or offline
     * string, chosen only by mDevInfo.is_online.
     */
    @Override
    public String getDevDescText(Context context, DevInfo mDevInfo) {
        String rsp_str = super.getDevDescText(context, mDevInfo);
        if(rsp_str == null) {
            CpScenePanel dev_priv_data = getDevInfo(mDevInfo);
            if(mDevInfo.is_online)
                return context.getString(R.string.sys_dev_state_online);
            else
                return context.getString(R.string.sys_dev_state_offline);
        }
        return rsp_str;
    }

    @Override
    public int getDevDescColor(Context context, DevInfo mDevInfo) {

        return super.getDevDescColor(context, mDevInfo);
    }

    /**
     * The looked-up object is cast to Slave. Unlike the CO sensor lookup, the private data is
     * matched by instanceof CpScenePanel rather than by dev_type. Returns null when nothing is
     * found, rfdev is null, or the data has another type.
     */
    private CpScenePanel getDevInfo(DevInfo mDevInfo) {
        Object objsttaus = null;
        boolean is_local = true;
        is_local = Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser();
        objsttaus = UserManager.getObjByHandle(mDevInfo.handle, is_local);
        Slave slave = null;
        if(objsttaus != null) {
            slave = (Slave) objsttaus;
            if (slave.rfdev == null)
                return null;
            if(slave.rfdev.dev_priv_data instanceof CpScenePanel)
                return (CpScenePanel)slave.rfdev.dev_priv_data;
        }
        return null;
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_REMOTE_PL;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_remote_pl;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.rf_smart_scene_panel;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_remote_pl;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_remote_pl1;
    }

    /**
     * Reports only online status.
     */
    @Override
    public boolean isDevOpen(DevInfo dev) {
        return dev != null && dev.isDevOnline();
    }

    /**
     * The requested value is ignored and no command is sent; the result is just whether the device
     * is online.
     */
    @Override
    public boolean setDevOpen(DevInfo dev, boolean on) {
        return dev != null && dev.isDevOnline();
    }

    @Override
    public int getAppliType() {
        return 4;
    }

    @Override
    public int getDevAttribute() {
        return 0;
    }

    @Override
    public int getLnkgType() {
        return 0;
    }

    /**
     * Always returns 0. Group control and setPower below return false without acting.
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
    public boolean isSupportGroup() {
        return true;
    }
}
