/*
 * Lists the devices whose serial numbers arrive in the "devSns" bundle extra, with the title shown
 * and no top tip, description or preselected devices. If the list is empty, no lookup is made.
 */
package com.galmevo.linkage.label;

import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.galmevo.airplug.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommDevListActivity extends BaseDevListActivity {
    private List<Long> mDevSns = null;

    @Override
    protected void initTitleView(int type) {
        setTitleVisibility(true);
    }

    @Override
    protected void takeBundleParams(Bundle bundle) {
        Serializable serializable = bundle.getSerializable("devSns");
        // Only an ArrayList is accepted; any other or missing value leaves mDevSns null and it is
        // replaced by an empty list.
        if (serializable instanceof ArrayList) {
            mDevSns = (ArrayList<Long>) serializable;
        }
        if (mDevSns == null) {
            mDevSns = new ArrayList<Long>();
        }
    }

    @Override
    protected String obtainTopTips() {
        return null;
    }

    @Override
    protected String obtainEmptyViewTips() {
        return getString(R.string.label_no_device);
    }

    @Override
    protected int obtainEmptyViewIconRid() {
        return R.drawable.ic_no_history;
    }

    @Override
    protected String obtainEmptyViewDesc() {
        return null;
    }

    @Override
    protected List<Long> obtainSeletedSn() {
        return null;
    }

    @Override
    protected List<DevInfo> obtainShowDevs() {
        // An empty serial list returns null without calling LabelHelper.
        if (mDevSns.isEmpty()) {
            return null;
        }
        return LabelHelper.getInstance().getAllDevInfoBySns(mDevSns);
    }

}
