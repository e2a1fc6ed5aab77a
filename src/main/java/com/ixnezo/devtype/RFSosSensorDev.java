/*
 * Describes an RF SOS sensor for the device list and groups, on top of RFSlaveDev: its colours,
 * icons and strings, its alarm level, battery state and status text. The alarm, battery, colour
 * and description methods all read one CommDetector through getState. getState maps the device
 * handle to a Slave through UserManager and yields data only when the RF device type is D_T_HMQJ.
 * Description text comes from the superclass, and local state is used only when that returns null.
 * The control page and the history page both use SensorTab.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.sc.SensorTab;

import java.util.ArrayList;

public class RFSosSensorDev extends RFSlaveDev
{

    public RFSosSensorDev(int[] stype, ArrayList<String> sdesc)
    {
        super(stype, sdesc);
    }

    public RFSosSensorDev(int[] stype, int[][] subtype, ArrayList<String> sdesc)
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
        return R.string.rf_smart_sos_sensor;
    }

    @Override
    public int getDevIconRid()
    {
        return R.drawable.img_rf_sos_sensor;
    }

    @Override
    public void gotoControlPage(BaseActivity dc, Bundle dev)
    {
        // Opens SensorTab with isShowHistory set to false and passes on only the handle from the
        // bundle; Bundle.getInt yields 0 when the key is absent.
        Intent intent=new Intent(dc, SensorTab.class);
        intent.putExtra("isShowHistory", false);
        intent.putExtra("handle", dev.getInt("handle"));
        dc.startActivity(intent);
    }
    @Override
    public int getDevInRFPageIconRid()
    {
        return R.drawable.img_new_rfgwd_sossensor;
    }

    @Override
    public int hasAlarm(DevInfo devInfo)
    {
        // Checks run in priority order: an active alarm that is not paused returns 3 before the
        // battery is looked at, so a paused alarm falls through to the battery test. The battery
        // test gives 1 for 103 or for 1 to 14; for example 10 returns 1, while 0 and 15 return 0.
        // No detector data returns 0.
        CommDetector rmt = getState(devInfo);
        if (rmt != null && rmt.stat != null )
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
        // Any non-null superclass text is returned unchanged. Otherwise the offline text is shown
        // when the detector or its stat is missing, or when obj_status is not 2; else the
        // paused-guard text or the online text.
        String retStr = super.getDevDescText(context, devInfo);
        if (retStr == null)
        {
            CommDetector rmt = getState(devInfo);
            if (rmt == null || rmt.stat == null || devInfo.obj_status != 2)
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
        // Only a missing detector forces the warning colour; any detector that is found, even with
        // a null stat, defers to the superclass colour.
        CommDetector rmt = getState(dev);
        if(rmt == null)
            return context.getResources().getColor(R.color.air_plug_list_statu_warn);
        return super.getDevDescColor(context, dev);
    }

    private CommDetector getState( DevInfo dev )
    {
        // Looks the handle up under the phone-user flag from Config and returns the private data
        // only when its type is D_T_HMQJ. A handle of another RF type therefore yields null, which
        // every caller here treats as no data.
        int handle = dev.handle;
        Config cfg = Config.getInstance(CLibApplication.getAppContext());
        boolean isPhoneUser = cfg.getAirPlugIsPhoneUser();
        Slave slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
        if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null && slave.rfdev.dev_type == RFDevStatu.D_T_HMQJ)
        {
            return (CommDetector) slave.rfdev.dev_priv_data;
        }
        return null;
    }

    @Override
    public Class<?> getHistoryActivity()
    {
        return SensorTab.class;
    }

    @Override
    public boolean isSupportGroup()
    {
        return true;
    }

    @Override
    public boolean isPowerFull(DevInfo devInfo)
    {
        // Readings above 100 count as full except 103, and readings of 100 or below count as full
        // from 15 upward. For example 101 gives true, 103 false, 14 false and 50 true; no data
        // gives true.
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
        return WuGroup.GROUP_SOS;
    }

    @Override
    public int getGroupIconRid()
    {
        return R.drawable.group_icon_sos;
    }

    @Override
    public int getGroupNameRid()
    {
        return R.string.rf_smart_sos_sensor;
    }

    @Override
    public int getDevIconNewRid()
    {
        return R.drawable.dev_icon_sos;
    }

    @Override
    public int getDevBigIconNewRid()
    {
        return R.drawable.dev_icon_sos1;
    }

    @Override
    public boolean isDevOpen( DevInfo dev )
    {
        // Open state is the same as online state. setDevOpen ignores isOpen and returns that same
        // online check without changing anything.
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
