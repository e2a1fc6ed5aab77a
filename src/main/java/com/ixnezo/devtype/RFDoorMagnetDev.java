/*
 * Describes the RF door-magnet slave as a device type: fixed resource ids and type codes, plus
 * behaviour read from the magnet's live state. Every state-based method goes through
 * getDoorMagnetState. It resolves a DevInfo handle to a Slave through UserManager, then returns
 * that slave's RFDoorMagnetInfo.stat, or null when any link is missing. Alarm, battery,
 * description, open status, JSON export and comparison all treat a null state as "unknown" and
 * fall back to a default. setDevOpen is the only method that sends a command, through CLib.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDoorMagnetInfo;
import com.ixnezo.clib.RFDoorMagnetState;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.magnetic.DoorsensorActivity;
import com.galmevo.rf.magnetic.MagneticTabActivity;

import java.util.ArrayList;

public class RFDoorMagnetDev extends RFSlaveDev {
    public RFDoorMagnetDev(int[] subtypes, ArrayList<String> extid_list) {
        super(subtypes, extid_list);
    }


    public RFDoorMagnetDev(int[] dev_types, int[][] extend_dev_types, ArrayList<String> extid_list) {
        super(dev_types, extend_dev_types, extid_list);
    }


    @Override
    public int getGroupTitleRid() {
        return R.string.slave_magnet;
    }


    @Override
    public int getDevIconRid() {
        return R.drawable.img_rf_door_magnet;
    }


    @Override
    public int getDevInRFPageIconRid() {
        return R.drawable.img_new_rfgwd_magnet;
    }


    @Override
    public int getLnkgType() {
        return 3;
    }


    @Override
    public int getDevAttribute() {
        return 2;
    }


    @Override
    public int getAppliType() {
        return 1;
    }


    @Override
    public int getGroupType() {
        return 3;
    }


    @Override
    public void gotoControlPage(BaseActivity act, Bundle bd) {
        UIHelper.showMagneticControlPage(act, bd);
    }

    @Override
    public Class<?> getHistoryActivity() {
        return MagneticTabActivity.class;
    }


    @Override
    public int getCategoryColor(Context ctx) {
        return ctx.getResources().getColor(R.color.main_color);
    }


    /**
     * Returns 1 only when a state exists, obj_status is 2 and the battery matches one of the
     * listed values. For example, battery 10 gives 1, while battery 0 or 15 gives 0, as does any
     * battery when the status differs.
     */
    @Override
    public int hasAlarm(DevInfo info) {
        RFDoorMagnetState mstate = getDoorMagnetState(info);
        if (mstate == null) {
            return 0;
        }
        // alarm state with low or faulty battery
        if (info.obj_status == 2) {
            if ((mstate.battary > 0 && mstate.battary < 15) || mstate.battary == 103) {
                return 1;
            }
        }

        return 0;
    }

    /**
     * A non-null description from the parent class wins. Otherwise the text is "logging in" while
     * no state is available, else the guard on/off string.
     */
    @Override
    public String getDevDescText(Context ctx, DevInfo dev) {
        String text = super.getDevDescText(ctx, dev);
        if (text != null) {
            return text;
        }
        RFDoorMagnetState state = getDoorMagnetState(dev);
        if (state == null) {
            return ctx.getString(R.string.sys_dev_state_logining);
        }
        StringBuffer strBuffer = new StringBuffer();
        if(state.is_guard){
            strBuffer.append(ctx.getString(R.string.guard_open));
        }else{
            strBuffer.append(ctx.getString(R.string.guard_close));
        }
        return strBuffer.toString();
    }

    @Override
    public int getPowerStat(DevInfo info) {
        return 0;
    }

    /**
     * The phone-user flag from Config decides how UserManager resolves the handle. The cast needs
     * the returned object to be a Slave or null.
     */
    private RFDoorMagnetState getDoorMagnetState(DevInfo info) {
        Config cfg = Config.getInstance(CLibApplication.getAppContext());
        boolean is_phone_user = cfg.getAirPlugIsPhoneUser();
        Slave parent_dev = (Slave) UserManager.getObjByHandle(info.handle, is_phone_user);
        return getDoorMagnetState(parent_dev);
    }


    /**
     * Only the three listed magnet dev_types yield a state, so other RF slaves, or a slave without
     * private data, give null and callers take their fallback path.
     */
    private RFDoorMagnetState getDoorMagnetState(Slave parent_dev) {
        if (parent_dev != null && parent_dev.rfdev!= null && parent_dev.rfdev.dev_priv_data != null
                && (parent_dev.rfdev.dev_type == RFDevStatu.D_T_DOOR_MAGNET || parent_dev.rfdev.dev_type == RFDevStatu.D_T_HM_MAGNET || parent_dev.rfdev.dev_type == RFDevStatu.D_T_DOOR_MAGNETV2)) {
            RFDoorMagnetInfo minfo = (RFDoorMagnetInfo) parent_dev.rfdev.dev_priv_data;
            if (minfo != null && minfo.stat != null) {
                return minfo.stat;
            }
        }
        return null;
    }

    /**
     * Falls back to the parent's JSON when the state or dev_info is missing. Otherwise it builds a
     * snapshot with a single "garrison" config (guard 1/0) and a serial pair taken from
     * dev_info.sn and the slave's own sn.
     */
    @Override
    public JSONObject toJsonObject(Slave dev) {
        RFDoorMagnetState dstate = getDoorMagnetState(dev);
        if(dstate == null||dev.dev_info==null){
            return super.toJsonObject(dev);
        }

        JSONObject result = new JSONObject();
        result.put("snapshot", 1);
        result.put("device","magnetometer");
        JSONObject JSObj = buildConfig("garrison",mapGuardStateToJson(dstate.is_guard));
        result.put("then_result",buildJsonArray(new JSONObject[]{JSObj}));
        JSONArray jSnInfo = buildSlaveSnJson(dev.dev_info.sn, dev.sn);
        result.put("then_sn", jSnInfo);
        return result;
    }


    private int mapGuardStateToJson(boolean is_guard) {
        return is_guard ? 1 : 0;
    }


    /**
     * Unknown state counts as full. Otherwise the battery must be at least 15, so 14 gives false
     * and 15 gives true.
     */
    @Override
    public boolean isPowerFull(DevInfo info) {
        RFDoorMagnetState mstate = getDoorMagnetState(info);
        if (mstate == null || mstate.battary >= 15) {
            return true;
        }

        return false;
    }

    @Override
    public boolean hasPushAlarm() {
        return true;
    }


    @Override
    public boolean isSupportSetPower() {
        return false;
    }


    @Override
    public boolean setPower(DevInfo info, boolean isOn) {
        return false;
    }


    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_MEGNETIC;
    }


    @Override
    public boolean isSupportGroup() {
        return true;
    }


    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_magnetic;
    }


    @Override
    public int getGroupNameRid() {
        return R.string.slave_magnet;
    }


    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_magnetic;
    }


    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_magnetic1;
    }

    /**
     * Reports the guard flag as "open"; a null device or an unavailable state reads as closed.
     */
    @Override
    public boolean isDevOpen(DevInfo dev) {
        if(dev != null){
            RFDoorMagnetState doorMagnetState = getDoorMagnetState(dev);
            if(doorMagnetState != null){
                return doorMagnetState.is_guard;
            }
        }
        return false;
    }

    /**
     * Sends the command only to an online device, with the guard value as the last byte (1 to
     * enable, 0 to disable). A native return code of 0 means success.
     */
    @Override
    public boolean setDevOpen(DevInfo dev, boolean isOpen) {
        if(dev != null && dev.isDevOnline()){
            return CLib.ClRFDevComCtrl(dev.handle, (byte)0, (byte)0, (byte)2,(byte)(isOpen ? 1 : 0)) == 0;
        }

        return false;
    }


    @Override
    public boolean gotoGroupControlPage(BaseActivity act, DevInfo dev, Bundle bd) {
        gotoSpecificPage(act, bd, DoorsensorActivity.class);
        return true;
    }


    /**
     * True only when both objects are non-null, the first has a state and that state's equals
     * accepts the second state. Both objects must be Slave instances for the casts to succeed.
     */
    @Override
    public boolean compareTo(Object oslave1, Object oslave2) {
        if(oslave1 == null||oslave2==null){
            return  false;
        }
        RFDoorMagnetState state1 = getDoorMagnetState((Slave) oslave1);
        RFDoorMagnetState state2 = getDoorMagnetState((Slave) oslave2);
        if(state1 != null){
            return state1.equals(state2);
        }

        return false;
    }
}
