/*
 * Builds a settings screen for scene devices that holds one rename entry under a device-control
 * heading. The entry is created once and cached, and only after the inherited initDefaultSlaveInfo
 * succeeds. Tapping it opens SceneRenameActivity or ChengpuEditActivity, chosen by the slave's
 * dev_type and ext_type, and passes the device handle. On resume it flags the static history
 * helper of ChengpuTab or SceneTab that the history page has been left.
 */
package com.galmevo.airplug.smartsettings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galmevo.airplug.R;
import com.galmevo.rf.chengpu.ChengpuEditActivity;
import com.galmevo.rf.chengpu.ChengpuTab;
import com.galmevo.rf.scenecontrol.SceneRenameActivity;
import com.galmevo.rf.scenecontrol.SceneTab;

import java.util.ArrayList;

public class SceneSmartSettingsActivity extends BaseSmartSettingsActivity {

    /**
     * Cached so that repeated onProvideItems calls reuse one item instead of building a new one
     * with a new listener each time.
     */
    private SmartSettingsItem settingsItem;

    @Override
    protected boolean isAddCommItems() {
        return true;
    }

    @Override
    protected boolean obtainDevFlag() {
        return false;
    }

    @Override
    protected UIType obtainUIType() {
        return null;
    }

    @Override
    protected void initUIParams() {
        // 隐藏标题栏
        setTitleVisibility(false);
    }

    @Override
    protected void obtainExtrasData(Bundle ex) {

    }

    @Override
    protected ArrayList<SmartSettingsItem> onProvideItems() {
        ArrayList<SmartSettingsItem> items = new ArrayList<>();
        // When the slave lookup fails, an empty list is returned, so no item exists whose handler
        // would read slaveInfo.
        if(!initDefaultSlaveInfo()) {
            return items;
        }

        if(settingsItem == null) {
            settingsItem = SmartSettingsItem.buildRightMoreItem(getString(R.string.rf_group_rename), null, null,
                    new SmartSettingsItem.OnSelectedListener<String>() {
                        @Override
                        public void onSelected(View item, String ftag, String btag) {
                            //重命名
                            if(slaveInfo.dev_type == 30 && 64 == slaveInfo.ext_type){
                                // Reached for dev_type 30 with ext_type 64; the "handle" extra
                                // lets the rename screen work on the same device.
                                Intent renameIntent = new Intent(mActivity, SceneRenameActivity.class);
                                renameIntent.putExtra("handle", mHandle);
                                startActivity(renameIntent);
                            }else if((slaveInfo.dev_type == 30 && 99 == slaveInfo.ext_type) || slaveInfo.ext_type == 50) {
                                // Reached for dev_type 30 with ext_type 99, or for ext_type 50
                                // with any dev_type; any other combination makes the tap do
                                // nothing.
                                Intent editIntent = new Intent(mActivity, ChengpuEditActivity.class);
                                editIntent.putExtra("handle", mHandle);
                                startActivity(editIntent);
                            }

                        }
                    });
            settingsItem.setTitleMsg(this.getString(R.string.device_control), null, true, true, null);
        }

        items.add(settingsItem);

        return items;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume can run before slaveInfo has been filled in, so the type checks below are
        // skipped in that case.
        if(slaveInfo == null) {
            return;
        }
        // Only dev_type 30 with ext_type 99 uses ChengpuTab's helper; every other device,
        // including ext_type 50, flags SceneTab's helper.
        if(slaveInfo.dev_type == 30 && slaveInfo.ext_type == 99) {
            // The shared helpers are static and may not have been created yet, so each is checked
            // for null.
            if(ChengpuTab.sharedHistoryQueryHelper != null) {
                ChengpuTab.sharedHistoryQueryHelper.setLeaveHistoryPage(true);
            }
        } else {
            if(SceneTab.sharedHistoryQueryHelper != null) {
                SceneTab.sharedHistoryQueryHelper.setLeaveHistoryPage(true);
            }
        }
    }
}
