/*
 * Describes a multi-way RF wall switch slave. It supplies status text listing which of its first
 * three channels are on, along with icons, group data, page routing and an all-channel on/off
 * command. State comes from an RFSwitchStat held in the slave's rfdev private data. getSwitchStat
 * extracts it only when the type matches, and the text, open test, JSON and comparison all go
 * through it. The slave is found by handle using the phone-user flag from Config.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFSwitchStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.sfswitch.MlSwitchCtrlPanelActivity;
import com.galmevo.rf.sfswitch.SFSwitchTabActivity;

import java.util.ArrayList;

public class RFDHXSwitchDev extends RFSlaveDev {

	public RFDHXSwitchDev(int[] args,ArrayList<String> name) {
		super(args, name);
	}
	public RFDHXSwitchDev(int[] args, int[][] ext_devids,ArrayList<String> name) {
		super(args, ext_devids, name);
	}
	@Override
	public int getAppliType() {
		return 4;
	}

	@Override
	public int getDevAttribute() {
		return 1;
	}

	@Override
	public int getLnkgType() {
		return 2;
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
		StringBuilder sb = new StringBuilder();
		if (isDevOpen(dev)) {
			// The slave is looked up again here even though isDevOpen just did so. If the state
			// object has vanished in between, nothing is appended and an empty string is returned.
			Slave slave = MyUtils.getSlaveBySlaveHandle(dev.handle,Config.getInstance().getAirPlugIsPhoneUser());
			RFSwitchStat sfsw = getSwitchStat(slave);
			if (null != sfsw) {
				sb.append(ctx.getString(R.string.plug_on)+ctx.getString(R.string.rf_dhx_switch_whitch_span));
				// Channels 0, 1 and 2 are reported as 1, 2 and 3. For example, with channels 0 and
				// 2 on, the text ends with the separator, "1" and the switch word, then the
				// separator, "3" and the switch word.
				if(sfsw.getSwitchStat(0)){
					sb.append("|"+ctx.getString(R.string.rf_dhx_switch_whitch_span));
					sb.append("1"+ctx.getString(R.string.rf_dhx_switch_whitch));
				}
				if(sfsw.getSwitchStat(1)){
					sb.append("|"+ctx.getString(R.string.rf_dhx_switch_whitch_span));
					sb.append("2"+ctx.getString(R.string.rf_dhx_switch_whitch));
				}
				if(sfsw.getSwitchStat(2)){
					sb.append("|"+ctx.getString(R.string.rf_dhx_switch_whitch_span));
					sb.append("3"+ctx.getString(R.string.rf_dhx_switch_whitch));
				}
			}
		} else {
			sb.append(super.getDevDescText(ctx, dev));
		}
		// Appending a null String to a StringBuilder writes the literal "null", so a null parent
		// description is replaced here by the off text.
		if(sb.toString().equals("null")){
			return ctx.getString(R.string.plug_off);
		}else{
			return sb.toString();
		}		
	}

	@Override
	public SpannableStringBuilder getDevDescTextAndColor(Context ctx, DevInfo dev) {
		return super.getDevDescTextAndColor(ctx, dev);
	}

	@Override
	public int getDevInRFPageIconRid() {
		return R.drawable.img_new_rfgwd_sf_switch;
	}
	
	@Override
	public int getDevIconRid() {
		return R.drawable.rf_sf_switch_ic;
	}
	
	@Override
	public int getGroupTitleRid() {
		return R.string.rf_dhx_page_title;
	}
	
	@Override
	public void gotoControlPage(BaseActivity ctx, Bundle bundle) {
		int slave_handle = bundle.getInt("handle");
		// The default, freshly built state is used when the slave or its private data is missing
		// or of another type. The tab page is chosen only when that state has support_time set.
		RFSwitchStat mstate = new RFSwitchStat();
		Slave slave = (Slave)UserManager.getObjByHandle(slave_handle, Config.getInstance(ctx).getAirPlugIsPhoneUser());
		if(null!=slave&&null!=slave.rfdev&&slave.rfdev.dev_priv_data instanceof RFSwitchStat){
			mstate = (RFSwitchStat)slave.rfdev.dev_priv_data;
		}
		if(null!=mstate&&mstate.support_time){			
			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(ctx, SFSwitchTabActivity.class);
			ctx.startActivity(intent);
		}else{			
			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(ctx, MlSwitchCtrlPanelActivity.class);
			ctx.startActivity(intent);
		}	
	}

	@Override
	public int getCategoryColor(Context ctx) {
		return ctx.getResources().getColor(R.color.purple);
	}
	private RFSwitchStat getSwitchStat(Slave slave){
		RFSwitchStat result = null;	
		// Returns null unless the slave, its rfdev and the private data all exist and the data is
		// an RFSwitchStat, so callers can test a single value.
		if(null != slave && null != slave.rfdev
				&& null != slave.rfdev.dev_priv_data 
				&& slave.rfdev.dev_priv_data instanceof RFSwitchStat){
			result = (RFSwitchStat)slave.rfdev.dev_priv_data;
		}
		return result;
	}
	
	@Override
	public JSONObject toJsonObject(Slave slave){
		RFSwitchStat state = getSwitchStat(slave);
		if(null == state || null == slave.dev_info){
			return super.toJsonObject(slave);
		}
		JSONObject result = new JSONObject();
		result.put("snapshot", Integer.valueOf(1));
		result.put("device", "single_line_fire");
		result.put("then_result", buildJsonArray(
				buildConfig("onoff", state.on_off_stat)));
		result.put("then_sn", buildSlaveSnJson(slave.dev_info.sn, slave.sn));
		
		return result;
	}
	
	@Override
	public boolean isSupportGroup() {
		return true;
	}

	@Override
	public WuGroup getDevGroup() {
		return WuGroup.GROUP_DHX;
	}
	
	@Override
	public int getGroupIconRid() {
		return R.drawable.group_icon_dhx;
	}

	@Override
	public int getGroupNameRid() {
		return R.string.rf_dhx_page_title;
	}

	@Override
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_dhx;
	}

	@Override
	public int getDevBigIconNewRid() {
		return R.drawable.dev_icon_dhx1;
	}
	
	@Override
	public boolean isDevOpen(DevInfo dev) {
		boolean ret = false;
		if(dev != null && dev.isDevOnline()) {

			Slave slave = MyUtils.getSlaveBySlaveHandle(dev.handle,Config.getInstance().getAirPlugIsPhoneUser());

			RFSwitchStat sfsw = getSwitchStat(slave);

			// Any on_off_stat above 0 counts as open, so a single channel being on is enough.
			if(sfsw != null && sfsw.on_off_stat > 0)
				ret = true;
		}
		return ret;
	}
	
	@Override
	public boolean setDevOpen(DevInfo dev, boolean open) {
		boolean ret = false;
		if(dev != null && dev.isDevOnline()) {

			// Open sends 0xff cast to a byte, which has all eight bits set; close sends 0. The
			// three leading zero bytes are passed unchanged. Success means a return code of 0.
			byte setData = (byte) (open ? 0xff : 0);
			int handle = dev.handle;
			int rc = CLib.ClRFDevComCtrl(handle,  (byte)0, (byte)0, (byte)0, setData);
			if (rc == 0){
				ret = true;
			}
		}
		
		return ret;
		
	}

	@Override
	public int getGroupType() {
		return 4;
	}
	
	@Override
	public boolean gotoGroupControlPage(BaseActivity ctx, DevInfo dev,
			Bundle bundle) {
		// Group control always opens the panel page, regardless of support_time, and reports true.
		gotoSpecificPage(ctx, bundle, MlSwitchCtrlPanelActivity.class);
		return true;
	}

	@Override
	public boolean compareTo(Object obj1, Object obj2) {
		// A missing state on the first slave always gives false; otherwise equality is decided by
		// RFSwitchStat.equals against the second slave's state, which may be null.
		if(obj1 == null || obj2 == null)
			return false;
		
		RFSwitchStat info1 = getSwitchStat((Slave)obj1);
		RFSwitchStat info2 = getSwitchStat((Slave)obj2);

		if(info1 != null)
		return info1.equals(info2);

		return false;
	}	
}
