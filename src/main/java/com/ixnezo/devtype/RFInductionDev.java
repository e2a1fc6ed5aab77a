/*
 * Describes how a body-infrared sensor on an RF slave is shown and controlled: its icons,
 * guard-state text, battery alarm, JSON snapshot and group control page. Every state read goes
 * through getBodyInfo, which returns HmBodyInfo only for slaves whose rfdev type is
 * D_T_HM_BODY_DETECT, so other slave types take the "no data" branches. Arming or disarming uses
 * CLib.ClRFDevComCtrl, and isDevOpen reads the result back from the guard flag.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HmBodyInfo;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.induction.InductionControlActivity;
import com.galmevo.rf.induction.InductionTabActivity;

import java.util.ArrayList;

/**
 *  hm rf 人体感应
 *
 */
public class RFInductionDev extends RFSlaveDev {

	public RFInductionDev(int ids[], ArrayList<String> list)
	{
		super(ids, list);
	}
	
	public RFInductionDev(int ids[], int rgb[][], ArrayList<String> gpmems)
	{
		super(ids, rgb, gpmems);
	}
	
	public boolean isSupportGroup()
	{
		return true;
	}
	
	public int getGroupTitleRid()
	{
		return R.string.slave_rf_induction;
	}

	public int getDevIconRid()
	{
		return R.drawable.img_rf_induction;
	}

	@Override
	public int getCategoryColor(Context ctx)
	{
		return ctx.getResources().getColor(R.color.main_color);
	}

	@Override
	public void gotoControlPage(BaseActivity ctx, Bundle mBundle)
	{
		UIHelper.showInductionControlPage(ctx, mBundle);
	}

	public int getDevInRFPageIconRid()
	{
		return R.drawable.img_rf_induction_gate;
	}
	
	
	/**
	 * Alarm needs obj_status 2 and a battery strictly between 0 and 15; for example, 14 raises it,
	 * while 0 and 15 do not.
	 */
	public int hasAlarm(DevInfo info)
	{
		HmBodyInfo bodyInfo = getDoorMagnetState(info);
		if(bodyInfo!=null&& info.obj_status == 2
				&&bodyInfo.battary>0&&bodyInfo.battary<15)
			return 1;
		return 0;
	}
	
	
	/**
	 * Falls back to the parent's text first. With body data present, the text is the guard open or
	 * closed string; without it, the offline text is shown even if the slave is online but is not
	 * a body detector.
	 */
	public String getDevDescText(Context ctx, DevInfo info)
	{
		String desc = super.getDevDescText(ctx, info);
		if(desc!=null)
			return desc;
		
		HmBodyInfo bodyInfo = getDoorMagnetState(info);
		if(bodyInfo!=null)
		{
			StringBuffer desct = new StringBuffer();
			if(bodyInfo.is_guard)
				desct.append(ctx.getString(R.string.guard_open));
			else
				desct.append(ctx.getString(R.string.guard_close));
			desc = desct.toString();
		}
		else
		{
			desc = ctx.getString(R.string.sys_dev_state_offline);
		}
		
		return desc;
	}
	
	@Override
	public int getDevDescColor(Context ctx, DevInfo info)
	{
		// Warning colour is used exactly when getDevDescText shows the offline fallback, which
		// keeps the text and its colour consistent.
		HmBodyInfo bodyInfo = getDoorMagnetState(info);
		if(bodyInfo!=null)
			return super.getDevDescColor(ctx, info);
		
		return ctx.getResources().getColor(R.color.air_plug_list_statu_warn);
	}

	private HmBodyInfo getDoorMagnetState(DevInfo devInfo)
	{
        Slave sub_dev = (Slave) UserManager.getObjByHandle(devInfo.handle,
                Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());   //获取单品
		return getBodyInfo(sub_dev);
	}
        /**
         * The dev_type check must come before the cast, because other RF slave types keep a
         * different object in dev_priv_data.
         */
        private HmBodyInfo getBodyInfo(Slave sub_dev){
        if (sub_dev == null || sub_dev.rfdev == null || sub_dev.rfdev.dev_priv_data == null) {
            return null;
        }
        // only body infrared sensors carry HmBodyInfo
        if(sub_dev.rfdev.dev_type != RFDevStatu.D_T_HM_BODY_DETECT)
            return null;
        return (HmBodyInfo) sub_dev.rfdev.dev_priv_data;
        }

        @Override
	public Class<?> getHistoryActivity()
	{
		return InductionTabActivity.class;
	}

	@Override
	public JSONObject toJsonObject(Slave sub) {
		HmBodyInfo bodyInfo = getBodyInfo(sub);
        if(bodyInfo!= null && sub.dev_info != null){
            JSONObject jobj = new JSONObject();
            jobj.put("snapshot", 1);
            jobj.put("device", "body sensor");
            jobj.put("then_result", buildJsonArray(new JSONObject[]{
                    buildConfig("garrison", mapGuardStateToJson(bodyInfo.is_guard))
            }));
            jobj.put("then_sn", buildSlaveSnJson(sub.dev_info.sn, sub.sn));
            return jobj;
        }else{
            return super.toJsonObject(sub);
        }
	}

	@Override
	public int getAppliType()
	{
		return 1;
	}

	@Override
	public int getDevAttribute()
	{
		return 2;
	}

	@Override
	public boolean isPowerFull(DevInfo devInfo)
	{
		HmBodyInfo dmi = getDoorMagnetState(devInfo);
		// Unlike hasAlarm, this needs no obj_status check and also counts 0 as low: a battary of 0
		// gives false here but no alarm.
		if(dmi!=null&&dmi.battary<15)
			return false;
		return true;
	}

	public WuGroup getDevGroup()
	{
		return WuGroup.GROUP_INDUCATION;
	}
	
	public int getGroupIconRid()
	{
		return R.drawable.group_icon_inducation;
	}
	
	public int getGroupNameRid()
	{
		return R.string.slave_rf_induction;
	}
	
	public int getDevIconNewRid()
	{
		return R.drawable.dev_icon_inducation;
	}

	public int getDevBigIconNewRid()
	{
		return R.drawable.dev_icon_inducation1;
	}
	
	/**
	 * The guard flag stands for "open", so a null device or a non-body slave reads as closed.
	 */
	public boolean isDevOpen(DevInfo dev)
	{
		boolean ret = false;
		if(dev!=null)
		{
			HmBodyInfo bodyInfo = getDoorMagnetState(dev);
			if(bodyInfo!=null)
			{
				ret = bodyInfo.is_guard;
			}
		}
		return ret;
	}
	
	public boolean setDevOpen(DevInfo dev, boolean isOn)
	{
		// Offline or null devices are refused before sending. Success is a return of 0 from
		// ClRFDevComCtrl, and the new guard state shows up through isDevOpen only once the slave's
		// data is refreshed.
		if(dev==null||!dev.isDevOnline())
			return false;
		int ret = CLib.ClRFDevComCtrl(dev.handle, (byte) 0, (byte)0, (byte)1, (byte)(isOn?1:0));
		return ret == 0;
	}
	
	public boolean gotoGroupControlPage(BaseActivity context, DevInfo dev, Bundle mBundle)
	{
		gotoSpecificPage(context, mBundle, InductionControlActivity.class);
		return true;
	}

	/**
	 * Returns false when either side is null or the first slave has no body data; otherwise it
	 * uses HmBodyInfo.equals against the second, which may itself be null.
	 */
	@Override
	public boolean compareTo(Object f, Object s)
	{
		if (f == null || s == null)
			return false;
		HmBodyInfo bodyInfo = getBodyInfo((Slave) f);
		HmBodyInfo other = getBodyInfo((Slave) s);
		if(bodyInfo!=null)
			return bodyInfo.equals(other);
		return false;
	}

	/**
	 * Turns the guard flag into the 1/0 value that the "garrison" entry uses in toJsonObject.
	 */
	private int mapGuardStateToJson(boolean is_guard){
		return is_guard ? 1 : 0;
	}

	@Override
	public int getLnkgType() {
		return 3;
	}

	@Override
	public int getPowerStat(DevInfo info) {
		return 0;
	}

	@Override
	public boolean setPower(DevInfo dev, boolean powered) {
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
}
