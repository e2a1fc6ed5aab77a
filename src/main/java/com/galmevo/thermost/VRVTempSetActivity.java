/*
 * Configures a shared temperature curve screen for this device: mode names paired with mode bytes,
 * default and range values of 5 to 35, and sending the curve through CLib.ClCommSetTempCurv.
 */
package com.galmevo.thermost;

import android.os.Bundle;

import com.ixnezo.clib.AcTempCurve;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.galmevo.airplug.R;
import com.galmevo.common.CommTemperSetActivity;

import java.util.ArrayList;

public class VRVTempSetActivity extends CommTemperSetActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Names and mode bytes pair by position: cold 1, water hot 3, fan hot 2, hot 4.
        ArrayList<String> names = new ArrayList<String>();
        names.add(getString(R.string.thermost_panel_cold));
        names.add(getString(R.string.thermost_btn_water_hot));
        names.add(getString(R.string.thermost_btn_fan_hot));
        names.add(getString(R.string.thermost_btn_hot));
        ArrayList<Byte> modes = new ArrayList<Byte>();
        modes.add((byte) 1);
        modes.add((byte) 3);
        modes.add((byte) 2);
        modes.add((byte) 4);
        setModeStringList(names, modes, false);

        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected byte getDefaultMode(DevInfo dev) {
        // Mode 3 is the default for any device.
        return (byte) 3;
    }

    @Override
    protected int sendCmd(AcTempCurve tcc) {
        return CLib.ClCommSetTempCurv(handle, tcc);
    }

    @Override
    protected int getDefaultTempValue() {
        return 28;
    }

    @Override
    protected int getTempMaxValue() {
        return 35;
    }

    @Override
    protected int getTempMinValue() {
        return 5;
    }

    @Override
    protected byte getDefTempByteMode(byte key) {
        // Returns 26 for every key.
        return 26;
    }
    
}
