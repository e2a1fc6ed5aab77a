/*
 * Describes an RF water sensor for the device list and groups: its icons and strings, its alarm
 * level, battery state and status text. The alarm, battery, colour and description methods all
 * read one CommDetector through getState. getState maps the handle to a Slave and yields data only
 * when the RF device type is D_T_QSJC. The control page opens through UIHelper, the history page
 * is WaterSensorTab, and description text comes from the superclass unless that returns null.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;

import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.watersensor.WaterSensorTab;

import java.util.ArrayList;

public class RFWaterSensorDev extends RFSlaveDev
{

    public RFWaterSensorDev(int[] stype, ArrayList<String> sdesc)
    {
        super(stype, sdesc);
    }

    public RFWaterSensorDev(int[] stype, int[][] subtype, ArrayList<String> sdesc)
    {
        super(stype, subtype, sdesc);
    }

    @Override
    public int getCategoryColor( Context context )
    {
        return context.getResources().getColor(R.color.main_color);
    }

    @Override
    public int getGroupTitleRid()
    {
        return R.string.rf_smart_water_sensor;
    }

    @Override
    public int getDevIconRid()
    {
        return R.drawable.img_rf_water_sensor;
    }

    @Override
    public void gotoControlPage(BaseActivity dc, Bundle dev)
    {
        // Reads the handle from the bundle, which is 0 when absent, and opens the water sensor
        // page through UIHelper with false as the last argument.
        int handle = dev.getInt("handle");
        UIHelper.showRFWaterSensorPage(dc,handle,false);
    }
    @Override
    public int getDevInRFPageIconRid()
    {
        return R.drawable.img_new_rfgwd_watersensor;
    }

    @Override
    public int hasAlarm(DevInfo devInfo)
    {
        // Gives alarm levels only when obj_status is 2. An active alarm that is not paused returns
        // 3 first, and a paused one falls through to the battery test. The battery test gives 1
        // for 103 or 1 to 14, so 12 gives 1 while 0 and 15 give 0.
        CommDetector rmt = getState(devInfo);
        if (rmt != null && rmt.stat != null && devInfo.obj_status == 2)
        {
            if(rmt.stat.is_pause_alarm == false)
            {
                if(rmt.stat.is_alarm == true)
                    return 3;
            }
            
            // 103 marks a missing battery reading
            if( rmt.stat.abc_battery == 103
                || (rmt.stat.abc_battery > 0&&rmt.stat.abc_battery < 15))
                return 1;
        }
        return 0;
    }

    @Override
    public String getDevDescText(Context context, DevInfo devInfo)
    {
        // Any non-null superclass text is returned unchanged. Otherwise a missing detector or stat
        // shows offline, without checking obj_status, and a present one shows the paused-guard
        // text or the online text.
        String retStr = super.getDevDescText(context, devInfo);
        if (retStr == null)
        {
            CommDetector rmt = getState(devInfo);
            if (rmt == null || rmt.stat == null )
            {
                return context.getString(R.string.sys_dev_state_offline);
            }
            StringBuffer temp = new StringBuffer();
            if ( rmt.stat.is_pause_alarm == true )
            {
                temp.append(context.getString(R.string.guard_desp_pause));
            }
            else
            {
                temp.append(context.getString(R.string.sys_dev_state_online));
            }
            retStr = temp.toString();
        }
        return retStr;
    }

    @Override
    public int getDevDescColor(Context context,DevInfo dev)
    {
        CommDetector rmt = getState(dev);
        // Only a missing detector forces the warning colour; a detector that is found defers to
        // the superclass colour even when its stat is null.
        if(rmt == null)
            return context.getResources().getColor(R.color.air_plug_list_statu_warn);
        return super.getDevDescColor(context, dev);
    }

    private CommDetector getState( DevInfo dev )
    {
        // Looks the handle up under the phone-user flag from Config and returns private data only
        // for D_T_QSJC devices, so other RF types give null and count as no data.
        int handle = dev.handle;
        Config cfg = Config.getInstance(CLibApplication.getAppContext());
        boolean isPhoneUser = cfg.getAirPlugIsPhoneUser();
        Slave slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
        if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null && slave.rfdev.dev_type == RFDevStatu.D_T_QSJC)
        {
            return (CommDetector) slave.rfdev.dev_priv_data;
        }
        return null;
    }

    @Override
    public Class<?> getHistoryActivity()
    {
        return WaterSensorTab.class;
    }

    @Override
    public boolean isSupportGroup()
    {
        return true;
    }

    @Override
    public boolean isPowerFull(DevInfo devInfo)
    {
        // Above 100, only 103 counts as not full; at 100 or below, anything under 15 does. So 101
        // gives true, 103 false, 14 false and 60 true, and no data gives true.
        CommDetector rmt = getState(devInfo);
        if (rmt != null && rmt.stat != null)
        {
            if(rmt.stat.abc_battery>100)
            {
                if(rmt.stat.abc_battery == 103)
                    return false;
            }
            else if(rmt.stat.abc_battery<15)
               return false;
        }
        return true;
    }

    @Override
    public WuGroup getDevGroup()
    {
        return WuGroup.GROUP_WATER;
    }

    @Override
    public int getGroupIconRid()
    {
        return R.drawable.group_icon_water;
    }

    @Override
    public int getGroupNameRid()
    {
        return R.string.rf_smart_water_sensor;
    }

    @Override
    public int getDevIconNewRid()
    {
        return R.drawable.dev_icon_water;
    }

    @Override
    public int getDevBigIconNewRid()
    {
        return R.drawable.dev_icon_water1;
    }

    @Override
    public boolean isDevOpen( DevInfo dev )
    {
        // Open state is the same as online state; setDevOpen ignores isOpen and returns that same
        // online check.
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
    public boolean hasPushAlarm()
    {
        return true;
    }

    @Override
    public int getAppliType()
    {
        return 1;
    }

    @Override
    public int getDevAttribute()
    {
        return 0;
    }

    @Override
    public int getLnkgType()
    {
        return 1;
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
