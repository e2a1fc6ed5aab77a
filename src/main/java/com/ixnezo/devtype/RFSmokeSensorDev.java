/*
 * Defines the smoke-sensor RF sub-device: its icons, strings and group, a control page that opens
 * SensorTab, and status read from CommDetector private data. getState is the one lookup used by
 * hasAlarm, getDevDescText, getDevDescColor and isPowerFull. It returns null unless the slave's
 * rfdev type is D_T_HMYW, and each caller treats null as its own default: no alarm, offline text,
 * warn color, or full battery.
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

public class RFSmokeSensorDev extends RFSlaveDev{
	
	public RFSmokeSensorDev(int[] subdev_ids, ArrayList<String> bindmod_ids) {
		super(subdev_ids, bindmod_ids);
	}

	public RFSmokeSensorDev(int[] subdev_ids, int[][] extdev_ids, ArrayList<String> bindmod_ids) {
		super(subdev_ids, extdev_ids, bindmod_ids);
	}

	@Override
	public int getAppliType() {
		return 1;
	}

	@Override
	public int getCategoryColor(Context context) {
		return context.getResources().getColor(R.color.main_color);
	}

	@Override
	public int getDevIconRid() {
		return R.drawable.img_rf_smoke_sensor;
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.rf_smart_smoke_sensor;
	}
	
	@Override
    public void gotoControlPage(BaseActivity act, Bundle data) {
		// History is hidden here. The handle comes from the bundle, and Bundle.getInt yields 0
		// when the key is absent.
		Intent intent = new Intent(act, SensorTab.class);
		intent.putExtra("isShowHistory", false);
		intent.putExtra("handle", data.getInt("handle"));
        act.startActivity(intent);
    }

	@Override
	public int getDevInRFPageIconRid() {
		return R.drawable.img_new_rfgwd_smokesensor;
	}

	@Override
	public int hasAlarm(DevInfo dev) {
		CommDetector state = getState(dev);
		if (state != null && state.stat != null && dev.obj_status == 2) {
			if (state.stat.is_alarm && !state.stat.is_pause_alarm) {//报警布防的情况下
				return 3;
			}
			if (state.stat.abc_battery == 103//低电告警
					|| (state.stat.abc_battery > 0
					&& state.stat.abc_battery < 15)) {
				return 1;
			}
		}
		return 0;
	}
	
	@Override
	public String getDevDescText(Context context, DevInfo dev) {
		String s = super.getDevDescText(context, dev);
		if (s == null) {
			CommDetector state = getState(dev);
			if (state == null || state.stat == null) {
				return context.getString(R.string.sys_dev_state_offline);
			}

			StringBuffer sb = new StringBuffer();
			if (state.stat.is_pause_alarm) {
				sb.append(context.getString(R.string.guard_desp_pause));
			} else {
				sb.append(context.getString(R.string.sys_dev_state_online));
			}
			return sb.toString();
		} else {
			return s;
		}
	}
	
	@Override
	public int getDevDescColor(Context context, DevInfo dev) {
		// A missing state gives the warn color before any base status check, even when the base
		// tip would choose green.
		CommDetector state = getState(dev);
		if (state == null) {
			return context.getResources().getColor(R.color.air_plug_list_statu_warn);
		}
		
		return super.getDevDescColor(context, dev);
	}

	private CommDetector getState(DevInfo dev) {
		Slave slave = (Slave) UserManager.getObjByHandle(dev.handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
		if (slave == null || slave.rfdev == null || slave.rfdev.dev_priv_data == null
				|| slave.rfdev.dev_type != RFDevStatu.D_T_HMYW) {
			return null;
		}
		return (CommDetector) slave.rfdev.dev_priv_data;
	}
	
	@Override
	public Class<?> getHistoryActivity(){
		return SensorTab.class;
	}

	@Override
	public boolean isPowerFull(DevInfo dev) {
		CommDetector state = getState(dev);
		if (state != null && state.stat != null) {
			int battery = state.stat.abc_battery;
			if (battery > 100) {
				if(battery == 103){
					return false;
				}
			} else if (battery < 15) {
				return false;
			}
		}
		return true;
	}

	@Override
	public WuGroup getDevGroup() {
		return WuGroup.GROUP_SMOKE;
	}

	@Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_smoke;
    }
	
	@Override
    public int getGroupNameRid() {
        return R.string.rf_smart_smoke_sensor;
    }

    @Override
    public boolean hasPushAlarm() {
        return true;
    }

	@Override
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_smoke;
	}

	@Override
	public int getDevBigIconNewRid() {
		return R.drawable.dev_icon_smoke1;
	}

	@Override
	public boolean isSupportGroup() {
		return true;
	}

	@Override
	public boolean gotoGroupControlPage(BaseActivity act, DevInfo dev, Bundle data) {
		return false;
	}

	@Override
	public boolean isDevOpen(DevInfo dev) {
		if (dev != null && dev.isDevOnline()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean setDevOpen(DevInfo dev, boolean isOpen) {
		if (dev != null && dev.isDevOnline()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean setPower(DevInfo dev, boolean isPowerFull){
		return false;
	}
	
	@Override
	public int getPowerStat(DevInfo dev) {
		return 0;
	}

	@Override
	public int getLnkgType() {
		return 1;
	}

	@Override
	public int getDevAttribute() {
		return 0;
	}
}
