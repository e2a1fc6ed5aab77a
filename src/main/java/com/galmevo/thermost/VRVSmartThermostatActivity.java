/*
 * Supplies the device-specific settings for a shared smart thermostat screen: mode names with
 * their mode bytes, defaults, the 5–35 temperature range, and sending the schedule through
 * CLib.ClCommSetTempCtrl. refreshTempCtrl re-reads the device and caches thermostInfo, which
 * getModeIdByRoomtemp reads.
 */
package com.galmevo.thermost;

import android.os.Bundle;

import com.ixnezo.clib.AcTempCtrl;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.KxmThermost;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;
import com.galmevo.common.CommSmartThermostatActivity;

import java.util.ArrayList;

public class VRVSmartThermostatActivity extends CommSmartThermostatActivity {
	private KxmThermost thermostInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    // The names and bytes pair by position, so the list order differs from the byte order:
	    // cold 1, water hot 3, fan hot 2, hot 4; both are registered before super.onCreate.
	    ArrayList<String> modes = new ArrayList<String>();
        modes.add(getString(R.string.thermost_panel_cold));
        modes.add(getString(R.string.thermost_btn_water_hot));
        modes.add(getString(R.string.thermost_btn_fan_hot));
        modes.add(getString(R.string.thermost_btn_hot));
        ArrayList<Byte> values = new ArrayList<Byte>();
        values.add((byte)1);
        values.add((byte)3);
        values.add((byte)2);
        values.add((byte)4);
        setModeStringList(modes, values, false);
        super.onCreate(savedInstanceState);
	}

	@Override
	protected byte getModeIdByRoomtemp() {
	    // No state gives 4; a room temperature of 20 or more gives 1, so 19 gives 4.
	    return (byte) (thermostInfo==null?4:thermostInfo.room_temp >= 20? 1 : 4);
	}

	@Override
	protected int sendCmd(AcTempCtrl tac) {
	    return CLib.ClCommSetTempCtrl(handle, tac);
	}

	@Override
	protected boolean isFirstMode(byte mode) {
	    // Every mode except 1 counts as a first mode.
	    return mode != 1;
	}

	@Override
	protected byte getDefaultMode() {
	    return 4;
	}

	@Override
	protected int getTimeDefaultStart() {
	    return 9;
	}

	@Override
	protected int getTempDefaultEnd() {
	    return 18;
	}

	@Override
	protected int getWeekDefault() {
	    return 62;
	}

	@Override
	protected int getTempDefaultMin() {
	    return 23;
	}

	@Override
	protected int getTempDefaultMax() {
	    return 26;
	}

	@Override
	protected byte getModeByIsFirstMode(boolean isNeedCold) {
	    // true gives mode 4, false gives mode 1.
	    return isNeedCold? (byte)4 : (byte)1;
	}
	
	@Override
	protected int getTempRangValue(boolean isMaxValue) {
	    return isMaxValue ? 35 : 5;
	}
	
	@Override
	protected AcTempCtrl refreshTempCtrl() {
	    DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
	    // thermostInfo is updated whenever UDP info exists, even when no schedule data is present
	    // and null is returned.
	    if(devInfo != null && devInfo.com_udp_info != null) {
	        thermostInfo = (KxmThermost) devInfo.com_udp_info.device_info;
	        if(devInfo.com_udp_info.has_utc_temp_ctrl_data) {
	            return devInfo.com_udp_info.tac;
	        }
	    }
	    return null;
	}
	
}
