/*
 * Describes a plug device type whose live state is held in dev.eplug. The list text and colour,
 * power state, electricity and timer APIs and JSON snapshot all come from that one EPlug object.
 * Power changes go through CLib.ClEbCtrlWork with the device handle. Navigation opens the tab
 * control activity, the module info activity after smart config, or the plug control activity for
 * groups.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.EPlug;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.typeapis.TimerApi;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EPlugContralActivity;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.eplug.JnbInterTabActivity;

import java.util.ArrayList;

public class WunengDev extends WuDev {

	public WunengDev(int[] dtys, ArrayList<String> domains) {
		super(dtys, domains);
	}
	
	public WunengDev(int[] dtys, int[][] dids, ArrayList<String> domains) {
		super(dtys, dids, domains);
	}
	
	@Override
	public int getRealDeviceType()
	{
		return 3;
	}
	
	@Override
	public boolean isSupportGroup() {
		return true;
	}
	
	@Override
	public int getDevAttribute()
	{
		return 1;
	}
	
	@Override
	public int getAppliType()
	{
		return 4;
	}
	
	@Override
	public int getGroupTitleRid() {
	    return R.string.slave_101;
    }

	@Override
	public int getCategory() {
		return 2;
	}
	
	@Override
	public int getDevIconRid() {
		return R.drawable.dev_eplug;
	}
	
	@Override
	public int getUpgradeTipRid() {
		return R.string.v3_dev_upgrate_desc;
	}

	@Override
	public int getLnkgType() {
		return 2;
	}
	
	@Override
	public int getCategoryColor(Context context)
    {
        return context.getResources().getColor(R.color.dev_category_wuneng);
    }
	
	@Override
	public void gotoControlPage(BaseActivity activity, Bundle bundle) {
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(activity, JnbInterTabActivity.class);
		activity.startActivity(intent);
	}

	@Override
    public void gotoSmartconfigNextPage(BaseActivity activity, Bundle bundle)
    {
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(activity, EplugModInfoActivity.class);
        activity.startActivity(intent);
    }
	
	@Override
	public boolean checkData(DevInfo dev) {
		// Data counts as ready only once the eplug object exists; dev itself must not be null.
		if (dev.eplug != null)
			return true;
		else
			return false;
	}
	
	@Override
	public SpannableStringBuilder getDevDescTextAndColor(Context context, DevInfo dev) {
		// A non-null result from the parent is used as is; only when it returns null is the text
		// built here.
		SpannableStringBuilder ss = super.getDevDescTextAndColor(context, dev);
		if (ss != null)
			return ss;
		
		StringBuffer sb = new StringBuffer();
		sb.append(getDevDescText(context, dev));
		int textColorId = getDevDescColor(context, dev);
		int len = sb.length();
		ss = new SpannableStringBuilder(sb);
		// getDevDescColor returns a resolved colour value, not a resource id, which is what
		// ForegroundColorSpan expects. The span covers the whole text.
		ForegroundColorSpan span = new ForegroundColorSpan(textColorId);
		ss.setSpan(span, 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		return ss;
	}
	
	@Override
	public int getDevDescColor(Context context, DevInfo dev)
	{
		// Zero means no colour chosen yet. It stays zero unless the device is both logged in and
		// online, and then the common status colour is used.
		int colorId = 0;
		if (dev.is_login && dev.is_online)
		{	
			if (dev.eplug != null) 
			{
				// Red is chosen only when the on/off state is valid and led_color_mode is 1. Every
				// other case with an eplug is green.
				if (!dev.eplug.on_off_valid || dev.eplug.led_color_mode != 1)
					colorId = R.color.green;
				else
					colorId = R.color.red;
			} else
				colorId = R.color.read_gray;
		}
		
		if (colorId == 0)
			colorId = getDevCommStatusColor(dev);
		
		return context.getResources().getColor(colorId);
	}
	
	@Override
	public String getDevDescText(Context context, DevInfo dev)
	{
		// Offline devices and devices without eplug data use the parent's text, so the plug states
		// below can read ebplug without a null check.
		if (!dev.is_online || dev.eplug == null)
			return super.getDevDescText(context, dev);
		
		EPlug ebplug = dev.eplug;
		String dspStr = null;
		if (ebplug.on_off_valid == false)
			dspStr = context.getString(R.string.sys_dev_state_online);
		else if (ebplug.on_off)	{
			dspStr = context.getString(R.string.eplug_power_on);
			// When power readings exist, the current power is appended, for example "<on text> |
			// 12W".
			if (ebplug.elec_info!=null)
				dspStr=dspStr+" | "+ebplug.elec_info.current_power+"W";

		}	
		else
			dspStr = context.getString(R.string.eplug_power_off);
		
		return dspStr;
	}
	
	public int getSwitchImage(boolean isOn)
	{
		return isOn?R.drawable.eplug_btn_power_on:R.drawable.eplug_btn_power_off;
	}

    @Override
    public boolean isSubDevInfoValid(DevInfo di) {
        return di != null && di.eplug != null;
    }
    
    @Override
    public Object getSubDevInfo(DevInfo di) {
        return di.eplug;
    }

	@Override
	public ElecApi getElecApi(DevInfo dev) {
		if(dev.eplug!=null && dev.eplug.elec_info!=null && dev.eplug.elec_info.is_support_elec_info){
			return dev.eplug.elec_info;
		}else{
			return null;
		}
	}

	@Override
	public TimerApi getTimerApi(DevInfo dev){
		return dev.eplug;
	}

	@Override
	public int getDevListTabColorRid() {
		return R.color.tab_color_wuneng;
	}
	
	@Override
    public boolean setPower(final DevInfo dev, boolean isOn){
		// A return of 0 from the native call counts as success; any other value gives false.
		return CLib.ClEbCtrlWork(dev.handle, isOn)==0? true:false;
	}

	@Override
	public int getPowerStat(final DevInfo dev) {
        // 0 means on, 1 off, and 2 unknown because no eplug data exists. on_off is read even when
        // on_off_valid is false.
        if (dev.eplug != null)
        	return dev.eplug.on_off?0:1;
        else
        	return 2;
	}

	@Override
	public JSONObject toJsonObject(@NonNull DevInfo dev) {

		// getSubDevInfo returns dev.eplug, so a device without plug data falls back to the
		// parent's JSON.
		EPlug subDev = (EPlug)getSubDevInfo(dev);
		if(subDev == null){
			return super.toJsonObject(dev);
		}

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("snapshot", 1);
		jsonObject.put("device", "wuneng");
		// then_result holds one "onoff" config built from the current state, and then_sn holds the
		// device serial number.
		jsonObject.put("then_result", buildJsonArray(buildConfig("onoff", mapOnoffToJson(subDev.on_off))));
		jsonObject.put("then_sn", buildJsonArray(dev.sn));
		return jsonObject;
	}

	private int mapOnoffToJson(boolean onOff){
		// The mapping is inverted: on becomes 0 and off becomes 1, the same coding getPowerStat
		// uses for these two states.
		return !onOff ? 1: 0;
	}

	@Override
	public WuGroup getDevGroup() {
		return WuGroup.GROUP_WUNENG;
	}
	
	@Override
	public int getGroupIconRid () {
	    return R.drawable.group_icon_wuneng;
	}
	
	@Override
    public int getGroupNameRid() {
        return R.string.slave_101;
    }
	
	@Override
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_wuneng;
	}

	@Override
	public int getDevBigIconNewRid() {
		return R.drawable.dev_icon_wuneng1;
	}

	@Override
	public boolean isDevOpen(DevInfo devInfo) {
        // Unlike getPowerStat, this also requires on_off_valid, so an unconfirmed on state reads
        // as closed.
        return devInfo != null && devInfo.isDevOnline()
                && devInfo.eplug != null
                && devInfo.eplug.on_off_valid
                && devInfo.eplug.on_off;
    }

	@Override
	public boolean setDevOpen(DevInfo devInfo, boolean isOpen) {
        // The command is sent only when the device is online. No eplug field is changed here, so
        // the cached on_off keeps its old value.
        return devInfo != null && devInfo.isDevOnline()
                && CLib.ClEbCtrlWork(devInfo.handle, isOpen) == 0;
    }

	@Override
	public boolean gotoGroupControlPage(BaseActivity context, DevInfo dev, Bundle bd) {
		gotoSpecificPage(context, bd, EPlugContralActivity.class);
		return true;
	}
	
	@Override
    public boolean compareTo(Object dst, Object source) {
        EPlug srcEpDI, srcDeviceInfo;
        if (source != null && dst != null) {
            srcEpDI = ((DevInfo) dst).eplug;
            srcDeviceInfo = ((DevInfo) source).eplug;
            if (srcEpDI != null) {
                return srcEpDI.equals(srcDeviceInfo);
            }
        }
        return false;
    }
}
