/*
 * Presents a gas detector slave. On every call getState looks the slave up by handle through
 * UserManager and keeps its private data as a CommDetector only when the RF device type is
 * D_T_GAS. The alarm level, description text and colour are derived from that state, and both the
 * control page and the history page are SensorTab. The power-control methods report no support.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;

import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.sc.SensorTab;

import java.util.ArrayList;

/**
 * 可燃气检测器
 */
public class RFGasDev extends RFSlaveDev {
	
	public  RFGasDev( int[] producer_id, ArrayList<String> pid ) {
		super(producer_id, pid);
	}

	public  RFGasDev( int[] pids, int[][] subtype_map, ArrayList<String> pid){
		super(pids, subtype_map, pid);
	}
	
	@Override
	public int getGroupTitleRid() {
		return R.string.slave_rf_gas;
	}

	@Override
	public int getDevIconRid() {
		return R.drawable.rf_gas;
	}
	
	@Override
	public int getDevInRFPageIconRid() {
		return R.drawable.rf_hm_gas_gate;
	}
	
	@Override
	public int getCategoryColor(Context context) {
		return context.getResources().getColor(R.color.category_pink);
	}
	
	@Override
	public void gotoControlPage(BaseActivity act, Bundle value) {
		UIHelper.showPage(act, SensorTab.class, value);
	}
	
	@Override
	public int hasAlarm(DevInfo slave) {
		// An alarm is counted only with detector state and obj_status 2. An active alarm that is
		// not paused gives 3 and outranks the battery check. Otherwise a battery value of 103, or
		// 1 to 14, gives 1: for example 10 gives 1, while 0 and 15 give 0.
		int ret_val = 0;
		CommDetector status = getState(slave);
		if(status != null && status.stat != null && slave.obj_status == 2) {
			if(status.stat.is_alarm && !status.stat.is_pause_alarm) {
				ret_val = 3;
			}else if(status.stat.abc_battery == 103 || (status.stat.abc_battery > 0 && status.stat.abc_battery < 15) ) {
				ret_val = 1;
			}
	      }
		return ret_val;
    }

	@Override
	public String getDevDescText(Context context, DevInfo obj) {
		String str = super.getDevDescText(context, obj);
		// Text is built here only when the base class returns null: paused alarms show the pause
		// text, any other state shows online, and no state shows offline.
		if(str == null) {
			CommDetector status = getState(obj);
			if(status != null && status.stat != null) {
				StringBuffer text =new StringBuffer();
				if(status.stat.is_pause_alarm) {
					text.append(context.getString(R.string.guard_desp_pause));
				} else {
					text.append(context.getString(R.string.sys_dev_state_online));
				}
    			return text.toString();
			}
			return context.getString(R.string.sys_dev_state_offline); 
		}
		return str;
	}

	@Override
	public int getDevDescColor(Context context, DevInfo obj) {
		// The warning colour is used whenever no gas state can be read; otherwise the base colour
		// applies.
		if(getState(obj) == null)
			return context.getResources().getColor(R.color.air_plug_list_statu_warn);
		return super.getDevDescColor(context, obj);
	}

	private CommDetector getState(DevInfo slave) {
		// The phone-user flag from Config is passed to UserManager along with the handle. The
		// result is null unless the object, its rfdev and its private data all exist and dev_type
		// is D_T_GAS.
		boolean is_phone_user = Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser();
		Slave obj = (Slave) UserManager.getObjByHandle(slave.handle, is_phone_user);
		return obj != null && obj.rfdev != null && obj.rfdev.dev_priv_data != null && obj.rfdev.dev_type == RFDevStatu.D_T_GAS ? (CommDetector) obj.rfdev.dev_priv_data : null;
	}

	@Override
	public Class<?> getHistoryActivity() {
		return SensorTab.class;
	}

	@Override
	public WuGroup getDevGroup() {
		return WuGroup.GROUP_GAS;
	}

	@Override
	public int getGroupIconRid() {
		return R.drawable.group_icon_gas;
	}

	@Override
	public int getGroupNameRid() {
		return R.string.slave_rf_gas;
	}
	
	@Override
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_gas;
	}
	
	@Override
	public int getDevBigIconNewRid() {
		return R.drawable.dev_icon_gas1;
	}
	
	@Override
	public boolean isDevOpen(DevInfo obj) {
		if(obj != null) {
			boolean isOnline = obj.isDevOnline();
		}
		return true;
	}
	
	@Override
	public boolean gotoGroupControlPage(BaseActivity act, DevInfo obj, Bundle bundle) {
		return false;
	}

	@Override
	public boolean setDevOpen(DevInfo dev, boolean isOpen) {
		// isOpen is ignored: the result is the device's online state, and false for null.
		if(dev != null) {
			return dev.isDevOnline();
		}
		return false;
	}
	
	@Override
	public int getAppliType() {
		return 1;
	}
	
	@Override
	public int getDevAttribute() {
		return 0;
	}
	
	/**
	 * 是否支持关联
	 */
	@Override
	public boolean isSupportGroup() {
		return true;
	}
	
	/**
	 * 关联类型
	 */
	@Override
	public int getLnkgType() {
		return 1;
	}
	
	
	/**
	 * 是否支持开关
	 */
	@Override
	public boolean isSupportSetPower() {
		return false;
	}
	
	/**
	 * 设置开关
	 */
	@Override
	public boolean setPower(DevInfo obj, boolean isOpen) {
		return false;
	}
	
	/**
	 * 获取开关状态
	 */
	@Override
	public int getPowerStat(DevInfo obj) {
		return 0;
	}
	
	@Override
	public boolean hasPushAlarm() {
		return true;
	}
}
