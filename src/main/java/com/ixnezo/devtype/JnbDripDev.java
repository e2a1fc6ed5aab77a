/*
 * Plug-type device built on WunengDev with its own icons. It reports real device type 6 and
 * exposes its eplug object, plus energy data when the device supports it.
 */
package com.ixnezo.devtype;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.typeapis.ElecApi;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class JnbDripDev extends WunengDev {
    public JnbDripDev(int[] type_base, int[][] type_mask_bases, ArrayList<String> type_mask_descs) {
        super(type_base, type_mask_bases, type_mask_descs);
    }
    @Override
    public int getDevIconRid() {
        return R.drawable.dev_jnb_drip;
    }

    @Override
    public Object getSubDevInfo(DevInfo dev) {
        // dev must be non-null; the eplug is returned as is and may be null.
        return dev.eplug;
    }

    @Override
    public ElecApi getElecApi(DevInfo dev) {
        // Returns the eplug's elec_info only when an eplug exists and its is_support_elec_info
        // flag is set. Otherwise it returns null, so callers get null when there are no energy
        // figures.
        ElecApi elec_api = null;
        if (dev.eplug != null && dev.eplug.elec_info.is_support_elec_info) {
            elec_api = dev.eplug.elec_info;
        }
        return elec_api;
    }

    @Override
    public int getRealDeviceType() {
        return 6;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_wuneng;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_wunen_jnb1;
    }

    @Override
    public boolean isSupportGroup() {
        return true;
    }
}
