/*
 * Describes an RF remote control for the device list and groups: a blue category colour, remote
 * icons, strings and group, and fixed online text when the superclass gives none. It reads no
 * private data. A device counts as valid once its Slave exists with dev_info. A click shows the
 * description in a toast, unless the status string is the unbound-device text. getAppliType
 * returns 4 and getLnkgType returns 0.
 */
package com.ixnezo.devtype;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class RFYSRmtDev extends RFSlaveDev
{

    public RFYSRmtDev(int[] stype, ArrayList<String> sdesc)
    {
        super(stype, sdesc);
    }

    public RFYSRmtDev(int[] stype, int[][] subtype, ArrayList<String> sdesc)
    {
        super(stype, subtype, sdesc);
    }

    @Override
    public int getCategoryColor( Context context )
    {
        return context.getResources().getColor(R.color.main_blue );
    }

    @Override
    public int getGroupTitleRid()
    {
        return R.string.remote_control;
    }

    @Override
    public int getDevIconRid()
    {
        return R.drawable.lede_rmt_ctrl_ic;
    }

    @Override
    public int getDevInRFPageIconRid()
    {
        return R.drawable.rf_rmt_ctrl_upgrade_ic;
    }

    @Override
    public void gotoControlPage(BaseActivity dc, Bundle dev)
    {
    }

    @Override
    public String getDevDescText(Context context, DevInfo devInfo)
    {
        // Any non-null superclass text is returned unchanged; otherwise the online string is
        // returned without reading any device state.
        String retStr = super.getDevDescText(context, devInfo);
        if (retStr == null)
        {
            retStr = context.getString(R.string.sys_dev_state_online);
        }
        return retStr;
    }

    @Override
    protected boolean slaveDataIsValid(int handle)
    {
        // Counts the data as valid once the Slave for the handle, found under the phone-user flag,
        // exists with dev_info. It checks neither rfdev nor the device type.
        Config cfg = Config.getInstance(CLibApplication.getAppContext());
        boolean isPhoneUser = cfg.getAirPlugIsPhoneUser();
        Slave slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
        if(slave != null && slave.dev_info != null)
            return true;
        return false;
    }

    /**
     * 添加点击逻辑,未绑定的设备不给点击
     */
    @Override
    public boolean itemClickAction(Activity dc, DevInfo dev) {
        // The status is compared as text with the localized rf_unbind_dev string, so the check
        // relies on getSlaveStatusString returning exactly that resource text. A match returns
        // false and shows nothing; otherwise the description goes to a toast and the method
        // returns true.
        String statu = getSlaveStatuString(dc, dev);
        if (statu != null && statu.equals(dc.getString(R.string.rf_unbind_dev))) {
            return false;
        }
        AlertToast.showAlert(dc, getDevDescText(dc, dev));
        return true;
    }

    @Override
    public boolean isSupportGroup()
    {
        return true;
    }

    @Override
    public WuGroup getDevGroup()
    {
        return WuGroup.GROUP_REMOTE;
    }

    @Override
    public int getGroupIconRid()
    {
        return R.drawable.group_icon_remote;
    }

    @Override
    public int getGroupNameRid()
    {
        return R.string.remote_control;
    }

    @Override
    public int getDevIconNewRid()
    {
        return R.drawable.dev_icon_remote;
    }

    @Override
    public int getDevBigIconNewRid()
    {
        return R.drawable.dev_icon_remote1;
    }

    @Override
    public boolean isDevOpen( DevInfo dev )
    {
        // Open state is the same as online state; setDevOpen ignores isOpen and returns that same
        // check.
        if(null != dev && dev.isDevOnline())
            return true;
        return false;
    }

    @Override
    public boolean setDevOpen(DevInfo dev, boolean isOpen)
    {
        if(null != dev && dev.isDevOnline())
            return true;
        return false;
    }

    @Override
    public int getAppliType()
    {
        return 4;
    }

    @Override
    public int getDevAttribute()
    {
        return 0;
    }

    @Override
    public int getLnkgType()
    {
        return 0;
    }

    @Override
    public int getPowerStat( DevInfo dev )
    {
        return 0;
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity ac, DevInfo dev, Bundle bd)
    {
        return false;
    }

    @Override
    public boolean setPower(DevInfo dev, boolean isPowerOn)
    {
        return false;
    }
}
