/*
 * Describes one kind of doorbell device for the WuDev hierarchy. Most answers are fixed: attribute
 * and type codes, the GROUP_EQUES group, titles, icons, and power control reported as unsupported.
 * The few answers that change are taken from the DevInfo passed in. Online state decides the slide
 * actions, the open state and the description text. The per-device icon is chosen from equesRole
 * and a bind flag stored in the "user" SharedPreferences under the device's equesBid. Opening the
 * device shows HutlonEquesActivity with the caller's Bundle.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableStringBuilder;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.HistorySetActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.ui.HutlonEquesActivity;

import java.util.ArrayList;
import java.util.BitSet;

public class EquesDev extends WuDev{
	
	/**
	 * Role codes are compared with dev.equesRole in getDevIconNewRid(DevInfo). Only EQUES_SMALL is
	 * tested there, so every other role, EQUES_BIG included, gets the big icons.
	 */
	private int EQUES_BIG=10001;//大主机
	private int EQUES_SMALL=10005;//小主机

	public EquesDev(int[] cmd_data, ArrayList<String> ex_ui_tab_lst) {
		super(cmd_data, ex_ui_tab_lst);
	}

	public EquesDev(int[] cmd_data, int[][] config, ArrayList<String> ex_ui_tab_lst) {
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
	 * Online sets bits 3, 10 and 15, and offline sets only 15, so bit 15 is present in both
	 * states. devInfo must not be null because it is dereferenced directly.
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
		return R.string.htl_eques_dooebell;
	}
	@Override
	public int getGroupIconRid() {
		return R.drawable.eques_big_unbind;
	}
	@Override
	public int getGroupNameRid() {
		return R.string.htl_eques_dooebell;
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
	 * Role picks the small or big icon set, and the stored flag picks bound or unbound. For
	 * example, role 10005 with the value "1" stored under equesBid gives eques_small_bind, while
	 * role 10001 with no stored entry gives eques_big_unbind.
	 */
	@Override
	public int getDevIconNewRid(DevInfo dev) {
		SharedPreferences shared = CLibApplication.getAppContext().getSharedPreferences("user", Context.MODE_PRIVATE);
		if(dev.equesRole==EQUES_SMALL){
			if (shared!=null) {
				// The default "-1" means a device with no stored entry counts as unbound. Only the
				// exact string "1" counts as bound.
				String bindstr=shared.getString(dev.equesBid, "-1");//获得绑定信息
				if ("1".equals(bindstr)) {
					Log.Activity.d("eques_bigicon_bind");
					return R.drawable.eques_small_bind;
				}
				return R.drawable.eques_small_unbind;
			}
			
		}else {
			if (shared!=null) {
				String bindstr=shared.getString(dev.equesBid, "-1");//获得绑定信息
				if ("1".equals(bindstr)) {
					return R.drawable.eques_big_bind;
				}
				return R.drawable.eques_big_unbind;
			}
		}
		// Reached only when getSharedPreferences returns null, and then the role is not consulted.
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
	 * Open means online here, and a null dev gives false.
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
	 * isOpen is ignored and no command is issued. The result only reports whether the device is
	 * online.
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

	/**
	 * Does nothing, so no page follows smart configuration for this type.
	 */
	@Override
	public void gotoSmartconfigNextPage(BaseActivity parent, Bundle bundle) {
	}
	@Override
	public int getDevDescColor(Context ctx, DevInfo dev){
		return 0;
	}
	
	/**
	 * Builds plain online or offline text with no span attached. dev must not be null.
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
	 * When the parent gives null, the online string is returned whatever dev.is_online holds.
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
	 * The caller's bundle is handed to the page unchanged.
	 */
	@Override
	public void gotoControlPage(BaseActivity parent, Bundle bundle) {
		UIHelper.showPage(parent, HutlonEquesActivity.class, bundle);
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
