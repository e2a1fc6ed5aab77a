/*
 * Shows settings for an RF switch slave. The list has one timer entry, which opens
 * SFSwitchTimerListActivity. The entry appears only when the switch's RFSwitchStat reports
 * support_time. The slave and its stat are looked up from the "handle" extra before the base
 * onCreate runs. The title comes from the slave's WuDev name, then its object name, then a generic
 * settings label. The timer item is created once and reused on later rebuilds.
 */
package com.galmevo.airplug.smartsettings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ixnezo.clib.RFSwitchStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.galmevo.airplug.R;
import com.galmevo.rf.sfswitch.SFSwitchTimerListActivity;

import java.util.ArrayList;

public class SFSwitchSmarSettingActivity extends BaseSmartSettingsActivity {
    private int handle;
    private Slave mSlave;
    private RFSwitchStat rfSwitchStat;
    private SmartSettingsItem mTimerItem; //定时器菜单项
    /**
     * Matches on the key argument against the timer title, so it only reacts to the timer row.
     */
    private SmartSettingsItem.OnSelectedListener mItemListener = new SmartSettingsItem.OnSelectedListener<String>() {
        @Override
        public void onSelected(View rootView, String key, String newValue) {

            if (getString(R.string.common_timer).equals(key)) {
                Intent intent = new Intent(SFSwitchSmarSettingActivity.this, SFSwitchTimerListActivity.class);
                intent.putExtras(mBundle);
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so rfSwitchStat and mSlave are already set when the base
        // class starts its setup.
        refreshData();
        super.onCreate(savedInstanceState);
    }

    private boolean refreshData() {
        Intent it = getIntent();
        // A missing extra gives handle 0, and the lookup then decides whether a slave is found.
        handle = it.getIntExtra("handle", 0);
        mSlave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
        if (mSlave != null && mSlave.rfdev != null) {
            // rfSwitchStat is only set when the private data really is an RFSwitchStat. Otherwise
            // it keeps its previous value.
            if (mSlave.rfdev.dev_priv_data instanceof RFSwitchStat) {
                rfSwitchStat = (RFSwitchStat) mSlave.rfdev.dev_priv_data;
            }
        }
        return rfSwitchStat != null;
    }

    @Override
    protected ArrayList<SmartSettingsItem> onProvideItems() {
        ArrayList<SmartSettingsItem> items = new ArrayList<SmartSettingsItem>();
        // Builds the timer item once and reuses it on later rebuilds.
        if (null == mTimerItem) {
            // 定时器
            mTimerItem = obtainTimerItem(mItemListener);
            mTimerItem.setTitleMsg(getString(R.string.device_control), null, true, true, null);
        }

        // The timer row is left out when stat data is missing or timing is unsupported, and the
        // list is then empty.
        if (rfSwitchStat != null && rfSwitchStat.support_time) {
            items.add(mTimerItem);
        }
        return items;
    }

    @Override
    protected void obtainExtrasData(Bundle bundle) {
        // Looks the slave up again, this time by the base class's mHandle.
        mSlave = (Slave) UserManager.getObjByHandle(mHandle, isPhoneUser);
    }

    @Override
    protected void initUIParams() {
        setTitleVisibility(true);
        if (null != mSlave) {
            String name = WuDev.getWuDevName(mSlave);
            // An empty WuDev name falls back to the slave's own object name.
            if (TextUtils.isEmpty(name)) {
                name = mSlave.getObjName();
            }
            setTitle(name);
        } else {
            setTitle(getString(R.string.tab_settings));
        }
    }

    @Override
    protected boolean obtainDevFlag() {
        return false;
    }

    @Override
    protected UIType obtainUIType() {
        // Returns null, unlike the other screens, which name a UIType.
        return null;
    }
    
    @Override
    protected boolean isAddCommItems() {
        return true;
    }
}
