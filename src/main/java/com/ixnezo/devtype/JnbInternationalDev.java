/*
 * Plug-type device built on WunengDev that opens JnbInterTabActivity as its control page. It
 * reports real device type 6 and exposes its eplug object and energy data.
 */
package com.ixnezo.devtype;

import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.typeapis.ElecApi;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.eplug.JnbInterTabActivity;

import java.util.ArrayList;

public class JnbInternationalDev extends WunengDev {

    public JnbInternationalDev(int[] type_base, int[][] type_mask_bases, ArrayList<String> type_mask_descs) {
        super(type_base, type_mask_bases, type_mask_descs);
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.jnb_international_list_icon;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_wunen_jnb1;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_wuneng;
    }

    @Override
    public void gotoControlPage(final BaseActivity curActivity, final Bundle bundle) {
        // Copies every bundle extra into the intent, so the tab activity receives the caller's
        // keys. It starts the activity with no login step.
        Intent intent = new Intent();
        intent.putExtras(bundle);
         intent.setClass(curActivity, JnbInterTabActivity.class);
        curActivity.startActivity(intent);
    }

    @Override
    public boolean isSupportGroup() {
        return true;
    }

    @Override
    public ElecApi getElecApi(DevInfo dev) {
        // Each link is checked in turn: a missing eplug, a missing elec_info or a cleared support
        // flag all give null. For example, an eplug whose elec_info is null yields null rather
        // than an exception.
        ElecApi elec_api = null;
        if (dev.eplug != null && dev.eplug.elec_info != null &&
                dev.eplug.elec_info.is_support_elec_info) {
            elec_api = dev.eplug.elec_info;
        }
        return elec_api;
    }

    @Override
    public Object getSubDevInfo(DevInfo dev) {
        // dev must be non-null; the eplug is returned as is and may be null.
        return dev.eplug;
    }

    @Override
    public int getRealDeviceType() {
        return 6;
    }
}
