/*
 * Describes how a lamp remote controller is listed and opened: tapping a logged-in, online entry
 * launches the light remote screen with the device handle and remote id. Its status text and
 * colour follow the generic communication status, since it has no private state data.
 * getFirstSlave is a static helper that picks a controlled slave from a key's list of slave
 * handles.
 */
package com.ixnezo.devtype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFRmtCtrlKeyInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.WujiaListActivity;
import com.galmevo.rf.dianwei.LightRemoteControl;

import java.util.ArrayList;
import java.util.BitSet;

/**
 * 手/电控器
 */
public class RFLampRmtCtrlDev extends WuDev {
	public RFLampRmtCtrlDev(int[] dataL, ArrayList<String> list) {
		super(dataL, list);
	}

	public RFLampRmtCtrlDev(int[] dataL, int[][] groupdata, ArrayList<String> groupdataName) {
		super(dataL, groupdata, groupdataName);
	}

	@Override
	public void gotoControlPage(BaseActivity ctx, Bundle mBundle) {

	}

	@Override
	public void gotoSmartconfigNextPage(BaseActivity ctx, Bundle mBundle) {

	}

	@Override
	public boolean itemClickAction(Activity ctx, DevInfo info) {
		// Both the login and online flags must be set; otherwise the tap is not handled and false
		// is returned.
		if (!info.is_login || !info.is_online) {
			return false;
		}

		Bundle mBundle = new Bundle();
		// The row height is passed only when the caller is the list activity; LightRemoteControl
		// then receives the handle and rmt_id as "remote_control_id".
		if(ctx instanceof WujiaListActivity){
			mBundle.putInt("list_item_height", (int)((WujiaListActivity)ctx).getItemHeight());
		}

		mBundle.putInt("handle", info.handle);
		mBundle.putInt("remote_control_id",info.rmt_id);
		Intent intent = new Intent(ctx, LightRemoteControl.class);
		intent.putExtras(mBundle);
		ctx.startActivity(intent);

		return true;
	}

	@Override
	public BitSet getSlideActions(DevInfo info) {
		// A new BitSet is built here rather than the parent's, so this device offers only the
		// single action below in its swipe menu.
		BitSet slide_actions = new BitSet();
		// remote-control action
		slide_actions.set(10);
		return slide_actions;
	}
	
	@Override
	public String getDevDescText(Context ctx, DevInfo info) {
		return super.getDevDescText(ctx, info);
	}

	@Override
	public SpannableStringBuilder getDevDescTextAndColor(Context ctx, DevInfo info)
	{
		// The parent's styled text wins when it is not null; otherwise the plain text from
		// getDevDescText is coloured from its first character to its last with getDevDescColor.
		SpannableStringBuilder desct = super.getDevDescTextAndColor(ctx, info);
		if (desct == null)
		{
			StringBuffer text = new StringBuffer();
			text.append(getDevDescText(ctx, info));
			desct = new SpannableStringBuilder(text);
			desct.setSpan(new ForegroundColorSpan(getDevDescColor(ctx, info)), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return desct;
	}
	
	@Override
	public int getDevDescColor(Context ctx, DevInfo info)
	{
		// Maps the shared communication-status colour resource to an actual colour for the current
		// context.
		return ctx.getResources().getColor(getDevCommStatusColor(info));
	}
	
	@Override
	public int getCategoryColor(Context ctx){
		return ctx.getResources().getColor(R.color.main_blue);
	}
	
	public int getDevIconRid() {
		return R.drawable.lede_rmt_ctrl_ic;
	}
	
	@Override
	public int getGroupTitleRid() {
		return R.string.remote_control;
	}

	@Override
	public int getUpgradeTipRid(){
		return R.string.remote_control;
	}

	@Override
	public int getDevListTabColorRid()
	{
		return R.color.main_color;
	}
	
	@Override
	public boolean isSupportGroup() {
		return true;
	}

	@Override
	public WuGroup getDevGroup()
	{
		return WuGroup.GROUP_REMOTE;
	}
	
	public int getGroupIconRid()
	{
		return R.drawable.group_icon_remote;
	}
	
	public int getGroupNameRid()
	{
		return R.string.remote_control;
	}
	
	public int getDevIconNewRid()
	{
		return R.drawable.dev_icon_remote;
	}
	
	public int getDevBigIconNewRid()
	{
		return R.drawable.dev_icon_remote1;
	}
	
	/**
	 * "Open" only mirrors the online state; setDevOpen returns the same online state without
	 * sending anything.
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
	
	@Override
	public boolean isSupportSetPower() {
		return false;
	}

	@Override
	public boolean setPower(DevInfo dev, boolean powered) {
		return false;
	}

	@Override
	public int getPowerStat(DevInfo info) {
		return 0;
	}

	@Override
	public boolean gotoGroupControlPage(BaseActivity context, DevInfo dev,
			Bundle mBundle) {
		return false;
	}
	
	@Override
	public int getAppliType() {
		return 4;
	}
	
    public boolean checkData(DevInfo data)
    {
        // Any non-null DevInfo counts as valid; no fields are checked.
        if (data != null)
            return true;
        return false;
    }
 
    // first slave found, preferring one that is online
    public static Slave getFirstSlave(RFRmtCtrlKeyInfo rfkey){
    	// For handles [a, b, c], where a resolves to an offline slave, b resolves to null and c is
    	// online, c is returned; if c were also offline, a would be returned. A null key, a null
    	// handle array or no resolvable handle gives null.
    	Slave spdi = null;
    	Slave luxi = null;
    	if(rfkey ==null||rfkey.slave_handle == null)
    		return null;
        int handles[] = rfkey.slave_handle;
        for(int handle:handles){
            spdi = MyUtils.getSlaveBySlaveHandle(handle,false);
            if(spdi != null){
                if(luxi == null){
                	luxi = spdi;
                }
                if(!spdi.isOffline()){
                    return spdi;
                }
            }  
        }
        
        return luxi;
    }
	@Override
	public int getDevAttribute()
	{
		return 0;
	}

	@Override
	public int getLnkgType() {
		return 0;
	}
}
