/*
 * Supplies the air-conditioner specific pieces of the timer editor that the base activity leaves
 * open. It registers five mode labels with their device mode keys, and it passes mode and
 * temperature reads and writes straight to the shared commTimer field. New timers are obtained
 * from the device-type class that matches a slave or device, and existing timers are looked up on
 * the slave found by handle before the base lookup is tried.
 */
package com.galmevo.common;

import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class CommTimerEditActivity extends BaseCommTimerEditActivity {

	@Override
	protected void initModeValues(ArrayList<String> modeTableVal, ArrayList<Byte> modeTableKey) {
		modeTableVal.add(getString(R.string.eq_air_btn_auto));
		modeTableVal.add(getString(R.string.eq_air_btn_cold));
		modeTableVal.add(getString(R.string.eq_air_btn_hot));
		modeTableVal.add(getString(R.string.eq_air_btn_wind));
		modeTableVal.add(getString(R.string.eq_air_btn_hum));
		modeTableKey.add((byte) 0);
		modeTableKey.add((byte) 1);
		modeTableKey.add((byte) 4);
		modeTableKey.add((byte) 3);
		modeTableKey.add((byte) 2);
	}

	@Override
	protected void setTimerMode(byte val) {
		commTimer.setTimerMode(val);
	}

	@Override
	protected byte getTimerMode() {
		return commTimer.getTimerMode();
	}

	@Override
	protected int getMinTempVal() {
		return commTimer.getMinTempVal();
	}

	@Override
	protected int getMaxTempVal() {
		return commTimer.getMaxTempVal();
	}

	@Override
	protected int getCurTempVal() {
		return commTimer.getCurTempVal();
	}

	@Override
	protected void setCurTempVal(int val) {
		commTimer.setCurTempVal(val);
	}

	@Override
	protected CommTimer buildNewTimer(int handle, int timer_handle, byte type) {
		return null;
	}

	@Override
	protected CommTimer buildNewTimer(Slave slave, byte type) {
		CommTimer t = null;
		WuDev wd = ShareData.getDevTypeCallback().getDevTypeClass(
				slave.dev_type, slave.ext_type);
		if (wd != null) {
			t = wd.getCommTimer(slave, type);
		}
		return t;
	}

	@Override
	protected CommTimer buildNewTimer(DevInfo devInfo, byte type) {
		CommTimer t = null;
		WuDev wd = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
		if (wd != null) {
			t = wd.getCommTimer(devInfo, type);
		}
		return t;
	}

	@Override
	protected CommTimer findCommTimer(int handle, int timer_handle) {
		Obj obj = UserManager.sharedUserManager()
				.findObjectByHandle(handle);
		if (obj != null && obj instanceof Slave) {
			Slave slave = (Slave) obj;
			if (null != slave.comm_timer && null != slave.comm_timer.timers) {
				for (CommTimer time : slave.comm_timer.timers) {
					if (timer_handle == time.id) {
						return time.clone();
					}
				}
			}
		}

		return super.findCommTimer(handle, timer_handle);
	}

	@Override
	protected void setTimerExtra(Object extra) {
	}

	@Override
	protected Object buildTimerExtra(DevInfo devInfo) {
		return null;
	}

}
