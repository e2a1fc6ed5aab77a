/*
 * Describes a second doorbell-type device that answers almost exactly like EquesDev: the same
 * GROUP_EQUES group, the same slide action bits, and the same online-driven open state and
 * description. It differs in using the htl_ez_dooebell strings and opening EZCameraListActivity as
 * its control page. Every icon getter returns eques_big_unbind, so the icon never changes with
 * role or bind state.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;

import com.ez.ui.cameralist.EZCameraListActivity;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UIHelper;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.HistorySetActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.BitSet;

public class EzDev extends WuDev{

	public EzDev(int[] cmd_data, ArrayList<String> ex_ui_tab_lst) {
		super(cmd_data, ex_ui_tab_lst);
	}

	public EzDev(int[] cmd_data, int[][] config, ArrayList<String> ex_ui_tab_lst) {
		super(cmd_data, config, ex_ui_tab_lst);
	}
	
	@Override
	public int getDevAttribute() {
		return 5;
	}
	@Override
	public boolean checkData(DevInfo dev) {
		return false;
	}

	@Override
	public int getLnkgType() {
		return 1;
	}

	@Override
	public int getAppliType() {
		return 1;
	}
	@Override
	public WuGroup getDevGroup() {
		return WuGroup.GROUP_EQUES;
	}
	/**
	 * Online gives bits 3, 10 and 15, and offline keeps only bit 15. A null devInfo fails on the
	 * field read.
	 */
	@Override
	public BitSet getSlideActions(DevInfo devInfo) {
		BitSet actions = new BitSet();
		if(devInfo.is_online){
			actions.set(3);
			actions.set(10);
			actions.set(15);
			
		}else{
			actions.set(15);
		}
		return actions;
	}

	@Override
	public boolean isSupportSetPower() {
		return false;
	}
	
	@Override
	public int getPowerStat(DevInfo dev){
		return 2;
	}
	
	@Override
	public boolean isSupportGroup(){
		return true;
		
	}
	@Override
	public int getGroupTitleRid() {
		return R.string.htl_ez_dooebell;
	}
	@Override
	public int getGroupIconRid() {
		return R.drawable.eques_big_unbind;
	}
	@Override
	public int getGroupNameRid() {
		return R.string.htl_ez_dooebell;
	}
	
	@Override
	public int getDevIconRid() {
		return R.drawable.eques_big_unbind;
	}
	
	@Override
	public int getDevIconNewRid() {
		return R.drawable.eques_big_unbind;
	}
	
	/**
	 * The icon is eques_big_unbind for every dev, whatever the "user" preferences hold.
	 */
	@Override
	public int getDevIconNewRid(DevInfo dev) {
		CLibApplication.getAppContext().getSharedPreferences("user", Context.MODE_PRIVATE);
		return R.drawable.eques_big_unbind;
		
	}
	
	@Override
	public int getDevBigIconNewRid() {
		return R.drawable.eques_big_unbind;
	}
	@Override
	public int getDevInRFPageIconRid() {
		return R.drawable.eques_big_unbind;
	}
	@Override
	public int getDevListTabColorRid() {
		return 0;
	}

	/**
	 * Open simply mirrors dev.isDevOnline(), with null treated as closed.
	 */
	@Override
	public boolean isDevOpen(DevInfo dev) {
		if(dev==null)
			return false;
		if(dev.isDevOnline()){
			return true;
		}
		return false;
	}

	/**
	 * The requested isOpen state is not applied. The return value is the device's online state.
	 */
	@Override
	public boolean setDevOpen(DevInfo dev, boolean isOpen) {
		if(dev==null)
			return false;
		if(dev.isDevOnline()){
			return true;
		}
		return false;
	}
	@Override
	public boolean setPower(DevInfo info, boolean isOn){
		return false;
	}
	
	@Override
	public Class<?> getHistoryActivity() {
		return HistorySetActivity.class;
	}
	
	@Override
	public boolean hasPushAlarm() {
		return true;
	}

	@Override
	public void gotoSmartconfigNextPage(BaseActivity parent, Bundle bundle) {
	}
	@Override
	public int getDevDescColor(Context ctx, DevInfo dev){
		return 0;
	}
	
	/**
	 * Text is chosen only from is_online and carries no color span.
	 */
	@Override
	public SpannableStringBuilder getDevDescTextAndColor(Context ctx, DevInfo dev){
		SpannableStringBuilder state = new SpannableStringBuilder();
		if(dev.is_online){
			state.append(ctx.getString(R.string.sys_dev_state_online));
		}else{
			state.append(ctx.getString(R.string.sys_dev_state_offline));
		}
		return state;
	}
	
	/**
	 * A null from the parent is replaced by the online string, even for an offline device.
	 */
	@Override
	public String getDevDescText(Context ctx, DevInfo dev){
		String desc = super.getDevDescText(ctx, dev);
		if(desc==null){
			return ctx.getString(R.string.sys_dev_state_online);
		}
		return desc;
	}
	@Override
	public int getCategoryColor(Context ctx){
		return ctx.getResources().getColor(R.color.main_color);
	}
	
	/**
	 * Forwards the caller's bundle unchanged to the camera list page.
	 */
	@Override
	public void gotoControlPage(BaseActivity parent, Bundle bundle) {
		UIHelper.showPage(parent, EZCameraListActivity.class, bundle);
	}
	
	@Override
	public boolean gotoGroupControlPage(BaseActivity parent, DevInfo dev, Bundle bundle) {
		return false;
	}
	
	@Override
	public int getUpgradeTipRid() {
		return R.string.v3_dev_upgrate_desc;
	}
	
}
