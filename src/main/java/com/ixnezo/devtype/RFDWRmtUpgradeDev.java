/*
 * Describes a remote control slave that has no controllable state. Its status text and colour
 * depend on the login, online and obj_status fields. A tap only shows that text as a toast. The
 * open and set-open calls just reflect whether the device is online, and both control-page entry
 * points do nothing.
 */
package com.ixnezo.devtype;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class RFDWRmtUpgradeDev extends RFSlaveDev {

	public RFDWRmtUpgradeDev(int[] args, ArrayList<String> name) {
		super(args, name);
	}
	public RFDWRmtUpgradeDev(int[] args, int[][] ext_devids, ArrayList<String> name) {
		super(args, ext_devids, name);
	}
	@Override
	public int getGroupTitleRid() {
		return R.string.remote_control;
	}
	@Override
	public int getCategoryColor(Context ctx) {
		return ctx.getResources().getColor(R.color.main_blue);
	}
	@Override
	public int getAppliType() {
		return 4;
	}
	@Override
	public int getDevAttribute() {
		return 0;
	}
	@Override
	public int getLnkgType() {
		return 0;
	}
	@Override
	public int getPowerStat(DevInfo dev) {
		return 0;
	}
	@Override
	public boolean setPower(DevInfo dev, boolean on) {
		return false;
	}
	@Override
	public String getDevDescText(Context ctx, DevInfo dev) {
		String str="";
		// Online text needs all three conditions at once, logged in, online and obj_status 2; any
		// one failing gives the offline text.
		if(dev.is_login && dev.is_online && dev.obj_status==2){
			str += ctx.getString(R.string.sys_dev_state_online);
		}
		else{
			str += ctx.getString(R.string.sys_dev_state_offline);
		}		
		return str;
	}
	@Override
	public int getDevDescColor(Context ctx, DevInfo dev) {
		// no network at all
		if(SystemInfo.getInstance().netState == -1)
			return ctx.getResources().getColor(R.color.air_plug_list_statu_warn);
		// This uses the same three-part test as getDevDescText, so the green colour and the online
		// text always appear together, unless the network check above has already returned.
		if(dev.is_login && dev.is_online && dev.obj_status==2){
			return ctx.getResources().getColor(R.color.green);
		}
		else{
			return ctx.getResources().getColor(R.color.air_plug_list_statu_warn);
		}
	}
	@Override
	public boolean itemClickAction(Activity ctx, DevInfo dev) {
		// The tap is consumed by returning true, and the only effect is a toast repeating the
		// status text.
		AlertToast.showAlert(ctx, getDevDescText(ctx,dev));
		return true;
	}
	@Override
	public int getDevInRFPageIconRid() {
		return R.drawable.rf_rmt_ctrl_upgrade_ic;
	}
	@Override
	public int getDevIconRid() {
		return R.drawable.lede_rmt_ctrl_ic;
	}
	
	@Override
	public WuGroup getDevGroup() {
		return WuGroup.GROUP_REMOTE;
	}
	
	@Override
	public int getGroupIconRid() {
		return R.drawable.group_icon_remote;
	}

	@Override
	public int getGroupNameRid() {
		return R.string.remote_control;
	}

	@Override
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_remote;
	}

	@Override
	public int getDevBigIconNewRid() {
		return R.drawable.dev_icon_remote1;
	}
	
	@Override
	public boolean isDevOpen(DevInfo dev) {
		boolean ret = false;
		if(dev != null && dev.isDevOnline())
			ret = true;
		
		return ret;
	}

	@Override
	public boolean setDevOpen(DevInfo dev, boolean open) {
		boolean ret = false;
		// No command is sent and the open flag is ignored; the result is true only when the device
		// is online.
		if(dev != null && dev.isDevOnline())
			ret = true;

		return ret;
	}

	@Override
	public boolean isSupportGroup() {
		return true;
	}
	
	@Override
	public boolean gotoGroupControlPage(BaseActivity ctx, DevInfo dev,
			Bundle bundle) {
		// Returning false signals that no group control page is opened for this device.
		return false;
	}
	
	@Override
	public void gotoControlPage(BaseActivity ctx, Bundle bundle) {
	}
}
