/*
 * Hutlon lock variant that reuses HutlonDev but opens the control tabs with no admin login step.
 */
package com.ixnezo.devtype;

import android.content.Intent;
import android.os.Bundle;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.ui.HutlonTabActivity;

import java.util.ArrayList;

public class HutlonNew1Dev extends HutlonDev {
    public HutlonNew1Dev(int[] type_base, int[][] type_mask_bases, ArrayList<String> type_mask_descs) {
        super(type_base, type_mask_bases, type_mask_descs);
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.slave_hutlon_lock;
    }

    /**
     * Replaces the face, fingerprint and password flow. The bundle is copied into the intent and
     * HutlonTabActivity opens at once, so no password is sent or remembered.
     */
    @Override
    public void gotoControlPage(final BaseActivity curActivity, final Bundle bundle) {
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(curActivity, HutlonTabActivity.class);
        curActivity.startActivity(intent);
    }
}
