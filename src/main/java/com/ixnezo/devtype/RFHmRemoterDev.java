/*
 * Describes how a scene-control remote that reports through an RF slave is shown and handled in
 * the device list: its icons, group, status text, alarm flag and swipe actions. Most
 * state-dependent methods go through getDevInfo, which resolves the DevInfo handle to a Slave and
 * reads its private data as a ScenePanel, falling back to a default when that data is absent. Loss
 * reporting is a pair: getLossFlag reads the panel's is_loss flag, and setLossFlag writes it back
 * through ScenePanel.setLoss.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.ScenePanel;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.scenecontrol.SceneTab;

import java.util.ArrayList;
import java.util.BitSet;

/**
 *  hm rf 遥控器
 *
 */
public class RFHmRemoterDev extends RFSlaveDev {

	public RFHmRemoterDev(int ids[], ArrayList<String> list)
	{
		super(ids, list);
	}
	
	public RFHmRemoterDev(int ids[], int rgb[][], ArrayList<String> gpmems)
	{
		super(ids, rgb, gpmems);
	}
	
	public boolean isSupportGroup()
	{
		return true;
	}
	
	public int getGroupTitleRid()
	{
		return R.string.rf_smart_scene_control;
	}

	public int getDevIconRid()
	{
		return R.drawable.img_rf_scene_ctrl;
	}

	@Override
	public int getCategoryColor(Context ctx)
	{
		return ctx.getResources().getColor(R.color.main_color);
	}

	/**
	 * Opens the scene tab with history hidden, passing on the handle from the bundle; a bundle
	 * without "handle" sends 0, since Bundle.getInt defaults to 0.
	 */
	@Override
	public void gotoControlPage(BaseActivity ctx, Bundle mBundle)
	{
		Intent intent = new Intent(ctx, SceneTab.class);
		intent.putExtra("isShowHistory", false);
		intent.putExtra("handle", mBundle.getInt("handle"));
		ctx.startActivity(intent);
	}

	public int getDevInRFPageIconRid()
	{
		return R.drawable.img_new_rfgwd_scenectrl;
	}
	
	
	/**
	 * Text from the parent class takes priority when it is not null. Otherwise a lost panel shows
	 * the loss text whatever its online state, and only then does online or offline decide the
	 * text.
	 */
	public String getDevDescText(Context ctx, DevInfo info)
	{
		String desc = super.getDevDescText(ctx, info);
		if(desc!=null)
			return desc;
				
		ScenePanel pb = getDevInfo(info);
		if(pb!=null&&pb.is_loss)
		{
			desc = ctx.getString(R.string.common_report_loss);
		}
		else
		{
			if(info.is_online)
				desc = ctx.getString(R.string.sys_dev_state_online);
			else
				desc = ctx.getString(R.string.sys_dev_state_offline);
		}
		return desc;
	}
	
	public int hasAlarm(DevInfo info)
	{
		ScenePanel pb = getDevInfo(info);
		// Returns 1 for a low-battery flag or for an abc_battery of 103, the same value that makes
		// isPowerFull return false.
		if(pb!=null&&(pb.is_low_battery ||(pb.abc_battery>0&&pb.abc_battery<1)|| pb.abc_battery==103))
			return 1;
		return 0;
	}

	@Override
	public int getDevDescColor(Context ctx, DevInfo info)
	{
		ScenePanel pb = getDevInfo(info);
		// Only a lost panel changes the colour to warning; every other case uses the parent
		// colour, so it stays in step with getDevDescText.
		if(pb!=null&&pb.is_loss)
			return ctx.getResources().getColor(R.color.air_plug_list_statu_warn);
		return super.getDevDescColor(ctx, info);
	}
	
	public BitSet getSlideActions(DevInfo info)
	{
		BitSet slide_actions = super.getSlideActions(info);
		// The extra action is added only when the device is online, obj_status is 2 and panel data
		// exists; otherwise the parent's set is returned unchanged.
		if(!info.is_online || info.obj_status!=2)
			return slide_actions;
		// report-loss action
		if(getDevInfo(info)!=null)
			slide_actions.set(11);
		return slide_actions;
	}


	/**
	 * Returns null when the slave, its rfdev or its private data is missing, and relies on this
	 * device type always storing a ScenePanel there.
	 */
	private ScenePanel getDevInfo(DevInfo devInfo)
	{
		ScenePanel scp = null;
        Slave sub_dev = (Slave) UserManager.getObjByHandle(devInfo.handle,
                Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());   //获取单品
		if(sub_dev!=null&&sub_dev.rfdev!=null&&sub_dev.rfdev.dev_priv_data!=null) {
			scp = (ScenePanel) sub_dev.rfdev.dev_priv_data;
		}  
		return scp;
	}

	@Override
	public Class<?> getHistoryActivity()
	{
		return SceneTab.class;
	}

	@Override
	public int getLossFlag(DevInfo info)
	{
		// 0 means lost, 1 means not lost, and 2 means no panel data could be read.
		ScenePanel pb = getDevInfo(info);
		if(pb!=null)
		{
			return pb.is_loss?0:1;
		}
		return 2;
	}

	@Override
	public boolean setLossFlag(DevInfo dev, boolean isUnloss)
	{
		int ret;
		// isUnloss is the inverse of the value sent: false sends 1 to report the loss, and true
		// sends 0 to clear it; success is a return code of 0.
		if( !isUnloss)
		{
			ret = ScenePanel.setLoss(dev.handle, 1);
			Log.Activity.d("挂失   ret = " + ret);
		}
		else
		{
			ret = ScenePanel.setLoss(dev.handle, 0);
			Log.Activity.d("解挂失   ret = " + ret);
		}
		return ret==0;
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
	public boolean isPowerFull(DevInfo devInfo)
	{
		ScenePanel scp = getDevInfo(devInfo);
		// Only an abc_battery of 103 counts as not full; missing panel data is treated as full.
		if(scp!=null&&scp.abc_battery==103) {
			return false;
		}  
		return true;
	}

	public int getDevBigIconNewRid()
	{
		return R.drawable.dev_icon_remote_sc1;
	}
	
	public WuGroup getDevGroup()
	{
		return WuGroup.GROUP_REMOTE_SC;
	}
	
	public int getGroupIconRid()
	{
		return R.drawable.group_icon_remote_sc;
	}
	
	public int getGroupNameRid()
	{
        return R.string.rf_smart_scene_control;
	}
	
	public int getDevIconNewRid()
	{
		return R.drawable.dev_icon_remote_sc;
	}
	
	/**
	 * For this remote, "open" just mirrors the online state, and setDevOpen returns the same
	 * online state without sending any command.
	 */
	public boolean isDevOpen(DevInfo dev)
	{
		if(dev==null)
			return false;
		return dev.isDevOnline();
	}
	
	public boolean setDevOpen(DevInfo dev, boolean isOn)
	{
		if(dev==null)
			return false;
		return dev.isDevOnline();
	}
	
	public boolean gotoGroupControlPage(BaseActivity context, DevInfo dev, Bundle mBundle)
	{
		return false;
	}


	@Override
	public boolean isSupportReportLoss()
	{
		return true;
	}

	@Override
	public boolean hasPushAlarm() {
		return true;
	}

	@Override
	public boolean setPower(DevInfo dev, boolean powered) {
		return false;
	}

	@Override
	public int getLnkgType() {
		return 0;
	}

	@Override
	public int getPowerStat(DevInfo info) {
		return 0;
	}
}
