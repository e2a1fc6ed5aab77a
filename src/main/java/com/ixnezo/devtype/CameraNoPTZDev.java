/*
 * Camera variant without pan-tilt that reuses CameraDev's behaviour and changes only its list icon
 * and large icon. Its title, upgrade tip and group-support overrides return CameraDev's own
 * values.
 */
package com.ixnezo.devtype;

import com.galmevo.airplug.R;

import java.util.ArrayList;

public class CameraNoPTZDev extends CameraDev {
    public CameraNoPTZDev(int[] subType, ArrayList<String> modelids) {
        super(subType, modelids);
    }

    public CameraNoPTZDev(int[] subType, int[][] extType, ArrayList<String> modelids) {
        super(subType, extType, modelids);
    }
    
    /**
     * Only these two icon methods differ from CameraDev.
     */
    @Override
    public int getDevIconRid() {
        return R.drawable.slave_camera_noptz;
    }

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
        return R.drawable.dev_icon_camera_water1;
    }
}
