/*
 * Shows read-only system information for a security device. A formatted serial-number row always
 * comes first and carries the section heading. If the native library returns stat info with a
 * non-empty softVersion, two version rows follow. The boolean extra is_rf_slave switches their
 * labels from software/upgrade version to hardware/software version.
 */
package com.galmevo.airplug.smartsettings;

import android.os.Bundle;
import android.text.TextUtils;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class SecuritySmartSettingsActivity extends BaseSmartSettingsActivity {

    // 是否是RF设备的信息界面
    private boolean mIsRFSlave = false;

    @Override
    protected boolean isAddCommItems() {
        return false;
    }

    @Override
    protected void obtainExtrasData(Bundle ex) {
        // getBoolean returns false when the extra is absent, so the non-RF labels are the default.
        mIsRFSlave = ex.getBoolean("is_rf_slave");
    }

    @Override
    protected ArrayList<SmartSettingsItem> onProvideItems() {
        ArrayList<SmartSettingsItem> items = new ArrayList<SmartSettingsItem>();
        SmartSettingsItem settingsItem = SmartSettingsItem.buildRightNoneItem(
                this.getString(R.string.intelcenter_sys_sn), null, MyUtils.formatSnShow(mSn), null);
        settingsItem.setTitleMsg(this.getString(R.string.intelcenter_sys_info), null, true, true, null);
        items.add(settingsItem);

        // Looked up by handle; when the lookup returns null, only the serial row is returned, and
        // it is not marked as the last item.
        SlaveStatInfo device = CLib.clLookupSlaveStatInfo(mHandle);
        if (device == null) {
            return items;
        }
        String itemv;
        // Both version rows depend only on softVersion; upgradeVersion is shown as it is, even if
        // it is empty.
        if (!TextUtils.isEmpty(device.softVersion)) {
            itemv = device.softVersion;
            settingsItem = SmartSettingsItem.buildRightNoneItem(this.getString(mIsRFSlave ? R.string.hardware_version : R.string.intelcenter_sofe_version), null, itemv, null);
            items.add(settingsItem);
            itemv = device.upgradeVersion;
            settingsItem = SmartSettingsItem.buildRightNoneItem(this.getString(mIsRFSlave ? R.string.software_version : R.string.intelcenter_upgrade_version), null, itemv, null);
            items.add(settingsItem);
        }
        // Marks whichever row was added last: the upgrade row, or the serial row when the version
        // rows were skipped.
        settingsItem.setLastItem(true);
        return items;
    }

    @Override
    protected UIType obtainUIType() {
        return UIType.SMART_SECURITY;
    }

    @Override
    protected void initUIParams() {
        // 显示标题栏
        setTitleVisibility(true);
        // 设置对应的标题
        setTitle("设置");
        // 显示返回按钮
        setBackButtonVisibility(true);
    }
}
