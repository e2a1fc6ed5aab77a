/*
 * Builds the curtain motor's smart-settings list and handles taps on it. onProvideItems assembles
 * cached items: the timer, the bind entry, an expandable open-type group with up-down and
 * left-right children, and a reboot item for non-RF devices. One shared listener dispatches each
 * tap. refreshData reloads the object, device and motor info from mHandle. refreshUI then copies
 * the motor type into mCurtainType and into the selection state of the items that onProvideItems
 * built. A change of open type writes the toggled type to this motor and, when a bound partner
 * device is found, to that partner's motor too.
 */
package com.galmevo.airplug.smartsettings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.ZhMotorInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainBindDevActivity;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainDevUtils;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainTabActivity;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainTimerListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 窗帘--智能设置
 */
public class CurtainSmartSettingsActivity extends BaseSmartSettingsActivity {
    private Obj obj;
    private DevInfo mDev;
    private ZhMotorInfo mMotor;
    private SmartSettingsItem mRebootItem;
    private List<SmartSettingsItem> mTempList;
    private SmartSettingsItem mTimerItem, mBindItem, mUpDownItem, mLeftRightItem, mOpenTypeItem;
    /**
     * Mirrors the motor type as set in refreshUI: 1 is up-down and 0 is left-right. The listener
     * uses it to ignore a tap on the option that is already selected.
     */
    private byte mCurtainType;


    /**
     * Shared by the timer, bind and open-type items. The timer and bind entries are matched on
     * title, while the two open-type choices are matched on desc.
     */
    private SmartSettingsItem.OnSelectedListener mItemListener = new SmartSettingsItem.OnSelectedListener<String>() {

        @Override
        public void onSelected(View view, String title, String desc) {
            if (getString(R.string.common_timer).equals(title)) {
                // 跳转到定时器界面
                Intent intent = new Intent(CurtainSmartSettingsActivity.this, ZhCurtainTimerListActivity.class);
                intent.putExtras(mBundle);
                startActivity(intent);
                
            } else if (getString(R.string.pop_menu_bind_curtain).equals(title)
                    // 判断防止快速点击
                    && !MyUtils.isFastDoubleClick()) {
                // 处理窗帘绑定逻辑
                handleBind();
                
            } else if (getString(R.string.curtain_type_updown).equals(desc)) {
                // changeOpenType toggles the type rather than applying the tapped value.
                // Re-tapping up-down while the type is 1 must therefore do nothing, or it would
                // switch the motor to left-right.
                if (mCurtainType == 1) {
                    return;
                }
                // 改变窗帘开合方式
                changeOpenType();
                // Rebuilds the list so that the item's new state is shown.
                cmdHandler.doRefreshNow();
                
            } else if (getString(R.string.curtain_type_leftright).equals(desc)) {
                if (mCurtainType == 0) {
                    return;
                }
                // 改变窗帘开合方式
                changeOpenType();
                cmdHandler.doRefreshNow();
            }
        }

    };


    /**
     * Opens the bind page only when at least one candidate device exists; otherwise it shows a
     * centred tip for 3000 ms.
     */
    private void handleBind() {
        if (hasBindableDev()) {
            UIHelper.showPage(this, ZhCurtainBindDevActivity.class, mBundle);
        } else {
            AlertToast.showCenterTips(this, getString(R.string.curtain_no_bindable_dev_tip), 3*1000);
        }
    }


    private boolean hasBindableDev() {
        ZhMotorInfo motor = ZhCurtainDevUtils.getMotorInfo(mHandle);
        if (motor == null) {
            return false;
        }
        // Candidates are searched by this motor's type, so a motor with no info counts as having
        // nothing to bind.
        List<DevInfo> list = ZhCurtainDevUtils.findAllBindableDev(mHandle, motor.type);
        return list != null && !list.isEmpty();
    }
    
    
    private void changeOpenType() {
        if (mMotor == null) {
            return;
        }
        
        // This static flag chooses between the two native calls, both here and for the partner
        // device below.
        boolean isDingHuang = ZhCurtainTabActivity.isRFDev;
        int ret;
        // Flips the cached type: 0 becomes 1, and any other value, such as 1, becomes 0.
        int type = (mMotor.type==0 ? 1:0);
        
        // 设置开合方式
        if (isDingHuang) {
            ret = CLib.ClZhMotorTypeSet(mHandle, (byte)type, mMotor.index);
        } else {
            ret = CLib.ClZhclSetType(mHandle, (byte)type, mMotor.index);
        }
        
        // 获得绑定设备的电机信息
        DevInfo binddev = ZhCurtainDevUtils.findBindDev(mHandle, mMotor.magic, mMotor.type);
        if (binddev == null) {
            // 未绑定其他设备
            if (ret == 0) {
                AlertToast.showAlert(this, getString(R.string.curtain_change_type_success));
            } else {
                AlertToast.showAlert(this, getString(R.string.common_fail));
            }
            
        } else if (binddev != null){
            // 绑定了其他设备
            ZhMotorInfo binddevmotor = ZhCurtainDevUtils.getMotorInfo(binddev.handle);
            // If the partner's motor info is missing, the method returns without any toast, even
            // though this motor's set call has already been sent.
            if (binddevmotor == null)
                return;
            
            // 设置绑定目标的开合方式
            int bindRet;
            if (isDingHuang) {
                bindRet = CLib.ClZhMotorTypeSet(binddev.handle, (byte)type, binddevmotor.index);
            } else {
                bindRet = CLib.ClZhclSetType(binddev.handle, (byte)type, binddevmotor.index);
            }
            
            // Success is reported only when both this motor and its partner return 0.
            if (ret == 0 && bindRet == 0) {
                AlertToast.showAlert(this, getString(R.string.curtain_change_type_success));
            } else {
                AlertToast.showAlert(this, getString(R.string.common_fail));
            }
        }
        
    }
    

    /**
     * Items are kept in fields, so each rebuild reuses the same objects and the selection state
     * written by refreshUI carries over. mTempList is cleared and refilled rather than replaced,
     * because mOpenTypeItem was built once with that same list as its children.
     */
    @Override
    protected ArrayList<SmartSettingsItem> onProvideItems() {
        ArrayList<SmartSettingsItem> list = new ArrayList<SmartSettingsItem>();

/**********************  窗帘控制组  **********************/
        if (mTimerItem == null) {
            // 定时器
            mTimerItem = obtainTimerItem(mItemListener);
            mTimerItem.setTitleMsg(getString(R.string.device_control), null, true, false, null);
        }
        list.add(mTimerItem);

        if (mBindItem == null) {
            mBindItem = SmartSettingsItem.buildRightMoreItem(getString(R.string.pop_menu_bind_curtain), null, "", mItemListener);
        }
        list.add(mBindItem);

        if (mTempList == null) {
            mTempList = new ArrayList<>();
        } else {
            mTempList.clear();
        }
        
        if (mUpDownItem == null) {
            mUpDownItem = SmartSettingsItem.buildExtensibleChild(getString(R.string.curtain_type_updown), null, false);
        }
        
        if (mLeftRightItem == null) {
            mLeftRightItem = SmartSettingsItem.buildExtensibleChild(getString(R.string.curtain_type_leftright), null, false);
        }
        
        mTempList.add(mUpDownItem);
        mTempList.add(mLeftRightItem);
        
        if (mOpenTypeItem == null) {
            mOpenTypeItem = SmartSettingsItem.buildExtensibleItem(getString(R.string.curtain_type_open), null, "", false, mTempList, mItemListener);
            mOpenTypeItem.setLastItem(true);
        }
        list.add(mOpenTypeItem);

        // The reboot item, which heads the parameter-adjust group, is added only for non-RF
        // devices.
        if (!ZhCurtainTabActivity.isRFDev) {
            // 参数调整
            if (mRebootItem == null) {
                mRebootItem = obtainRebootItem();
                mRebootItem.setTitleMsg(getString(R.string.parameter_adjust), null, true, true, null);
            }
            list.add(mRebootItem);
        }

        return list;
    }

    /**
     * 是否需要添加通用项，通用项有设备共享，自动上报，删除设备，重命名设备等
     */
    @Override
    protected boolean isAddCommItems() {
        return true;
    }

    /**
     * The extras are ignored; all data is read back through mHandle.
     */
    @Override
    protected void obtainExtrasData(Bundle extras) {
        // 在此通过句柄获取数据，确保数据与UI分离
        refreshData();
    }

    @Override
    protected boolean obtainDevFlag() {
        // Returns true for non-RF devices and false for RF devices.
        return !ZhCurtainTabActivity.isRFDev;
    }

    @Override
    protected UIType obtainUIType() {
        return UIType.SMART_CURTAIN;
    }

    @Override
    protected void initUIParams() {
        setTitleVisibility(false);
    }

    /**
     * Reloading on each resume picks up changes made on the timer or bind pages before the list is
     * redrawn.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshData();
        refreshUI();

        cmdHandler.doRefreshNow();
    }

    private void refreshUI() {
        if (mMotor != null) {
            // 根据电机类型设置开合方式
            if (mMotor.type == 1) {
                // 上下开合
                mCurtainType = 1;
                mOpenTypeItem.mSelectDesc = getString(R.string.curtain_type_updown);
                mUpDownItem.mSelectStat = true;
                mLeftRightItem.mSelectStat = false;
                
            } else if (mMotor.type == 0) {
                // 左右开合
                mCurtainType = 0;
                mOpenTypeItem.mSelectDesc = getString(R.string.curtain_type_leftright);
                mUpDownItem.mSelectStat = false;
                mLeftRightItem.mSelectStat = true;
            }
        }

    }

    private void refreshData() {
        // When an object is found for the handle, it is cast to Slave and wrapped as a virtual
        // device. Otherwise the device is looked up by handle directly.
        obj = UserManager.getObjByHandle(mHandle, isPhoneUser);
        if (obj != null) {
            mDev = DevInfo.buildRFSlaveVirtualDevInfo(obj.handle, ((Slave) obj).dev_info);
        } else {
            mDev = MyUtils.getDevByHandle(mHandle, isPhoneUser);
        }
        mMotor = ZhCurtainDevUtils.getMotorInfo(mHandle);
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);

        // Login, logout and info-change events all reload the data and selection state and then
        // redraw the list.
        switch (event) {
            case CLib.UE_LOGOUT:
            case CLib.UE_LOGIN_OFFLINE:
            case CLib.UE_LOGIN_ONLINE:
            case CLib.UE_INFO_MODIFY:
            case CLib.UE_LOGIN_ERROR:
                refreshData();
                refreshUI();
                cmdHandler.doRefreshNow();
                break;
        }
    }
}
