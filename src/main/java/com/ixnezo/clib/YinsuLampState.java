/*
 * Sends this lamp state to one or more handles through CLib.
 */
package com.ixnezo.clib;

import com.ixnezo.utils.MyUtils;

public class YinsuLampState extends RFLightState {
    public YinsuLampState(int userHandle) {
        super(userHandle);
    }

    @Override
    public int setLightState(int... handles) {
        // A single handle goes to ClYinsuLampCtrl and its result is returned; with several, slave
        // handles use ClRFLightState, results are dropped and 0 is returned.
        if (handles != null && handles.length == 1) {
            return CLib.ClYinsuLampCtrl(handles[0], this);
        }

        for (int handle : handles) {
            if (MyUtils.isSlaveHandle(handle)) {
                CLib.ClRFLightState(handle, this);
            } else {
                CLib.ClYinsuLampCtrl(handle, this);
            }
        }
        return 0;
    }
}
