/*
 * Camera variant that keeps all of CameraDev's behaviour but shows its own list icon and large
 * icon. Its other overrides return the same values CameraDev already returns.
 */
package com.ixnezo.devtype;

import com.galmevo.airplug.R;

import java.util.ArrayList;

public class CameraNewDev extends CameraDev{



    public CameraNewDev(int[] subType, ArrayList<String> modelids) {
        super(subType, modelids);
    }

    public CameraNewDev(int[] subType, int[][] extType, ArrayList<String> modelids) {
        super(subType, extType, modelids);
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.slave_camera_803;
    }

    /**
     * Same title, upgrade tip and group support as CameraDev.
     */
    @Override
    public int getGroupTitleRid() {
        return R.string.slave_003;
    }

    @Override
    public int getUpgradeTipRid() {
        return R.string.v3_dev_upgrate_desc;
    }

    @Override
    public boolean isSupportGroup() {
        return true;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_camera1;
    }
}
