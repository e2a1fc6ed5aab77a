/*
 * Adapts an RF gateway group entry for display and control. getGroup finds the gateway group whose
 * group_id equals obj.group_id, and getGroupAllSlave matches that group's positive member serials
 * against the Slave objects in obj.objs. The list text, icon, category colour, slide actions and
 * click handling all start from that lookup. Light groups also build a page-style mask by OR-ing
 * the style bits of each member's lamp type. setPower and getPowerStat read the first online
 * member's RFLightState and send group commands to the gateway handle through CLib.
 */
package com.ixnezo.devtype;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFGroupCtrlParam;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public class RFGWGroupDev extends WuDev {

	public RFGWGroupDev(int[] producer_id, ArrayList<String> pid ) {
		super(producer_id, pid);
	}

	public RFGWGroupDev(int[] pids, int[][] subtype_map, ArrayList<String> pid) {
		super(pids, subtype_map, pid);
	}

	@Override
	public int getCategoryColor(Context context, DevInfo obj) {
		// Colour follows group_type: types 2 and 3 share main_color, and an unknown type or a
		// missing group falls back to light_grey.
		RFDevGroupInfo gp = getGroup(obj);
		int color = -1;
		if (gp != null) {
			switch (gp.group_type) {
			case 1:// 灯
				color = context.getResources().getColor(R.color.orange_warm);
				break;
			case 2:
				color = context.getResources().getColor(R.color.main_color);
				break;
			case 3:
				color = context.getResources().getColor(R.color.main_color);
				break;
			case 4:// 开关
				color = context.getResources().getColor(R.color.purple);
				break;
			default:
				color = context.getResources().getColor(R.color.light_grey);
				break;
			}
		} else {
			color = context.getResources().getColor(R.color.light_grey);
		}
		return color;
	}

	@Override
	public BitSet getSlideActions(DevInfo obj) {
		BitSet bitSet = new BitSet();
		// Bit 10 is set for every group entry; bit 16 is added only when the group reports at
		// least one member.
		bitSet.set(10);
		RFDevGroupInfo gp = getGroup(obj);
		if(gp != null && gp.dev_cnt != 0) {
			bitSet.set(16);
		}
		return bitSet;
	}

	@Override
	public String getDevDescText(Context context, DevInfo obj) {
		SystemInfo sys = SystemInfo.getInstance();
		// A network state of -1 returns the error text before any group lookup is done.
		if(sys.netState == -1)
			return context.getString(R.string.sys_net_err);

		RFDevGroupInfo gp = getGroup(obj);
		if(gp != null)
			gp = gp.buildDisplayGroupInfo(obj);
		byte slave_cnt = gp != null ? gp.dev_cnt : 0;
		StringBuffer str = new StringBuffer();
		// There are three outcomes: zero members gives the empty-group text; a non-zero first
		// serial gives the count with a singular or plural unit and the gateway's short name; a
		// zero first serial, or a null serial array with members, gives the logging-in text.
		if(slave_cnt == 0) {
			str.append(context.getString(R.string.rf_group_empty));
		}else if(gp.dev_sn != null && gp.dev_sn[0] != 0) {
			str.append(context.getString(R.string.group_list_device_type));
			str.append(slave_cnt);
			if(slave_cnt > 1) {
				str.append(context.getString(R.string.group_list_device_unit_plu));
			}else {
				str.append(context.getString(R.string.group_list_device_unit));
			}
			str.append(context.getString(R.string.group_list_belong_gw));
			str.append(obj.getGroupDevShowShortName());
		}else {
			str.append(context.getString(R.string.sys_dev_state_logining));
		}

		return str.toString();
	}

	@Override
	public SpannableStringBuilder getDevDescTextAndColor(Context context, DevInfo obj) {
		// A description is built here only when the base class returns null; the whole text is
		// then coloured with getDevDescColor.
		SpannableStringBuilder span = super.getDevDescTextAndColor(context, obj);
		if(span == null) {
			StringBuffer desc = new StringBuffer();
			desc.append(getDevDescText(context, obj));
			int len = desc.length();
			span = new SpannableStringBuilder(desc);
			span.setSpan(new ForegroundColorSpan(getDevDescColor(context, obj)), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}

	@Override
	public int getDevDescColor(Context context, DevInfo obj) {
		// Both colours are resolved up front; the warning colour is used only while netState is
		// -1.
		int color = context.getResources().getColor(R.color.read_gray);
		int warn = context.getResources().getColor(R.color.air_plug_list_statu_warn);
		SystemInfo sys = SystemInfo.getInstance();
		if(sys.netState == -1)
			return warn;
		return color;
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.app_name;
	}

	@Override
	public int getDevIconRid(DevInfo obj) {
		RFDevGroupInfo gp = getGroup(obj);
		if(gp != null) {
			if(gp.group_type == 1) {//灯
				// With bCapacity true, lamp types 1, 3 and 8 contribute 1, so an odd mask selects
				// an RGB icon. For example, a type-1 lamp plus a type-2 lamp gives 1|2=3, which is
				// odd but not 1, so the rgb_wc icon is used. A lone type-6 lamp gives 32, which is
				// even and picks the plain light-group icon.
				int type = getGroupLightType(obj, gp, true); 
				if((type & 1) == 1) {
					return type == 1 ? R.drawable.img_rf_light_group_rgb : R.drawable.img_rf_light_group_rgb_wc;
				}else {
					return R.drawable.img_rf_light_group;
				}
			}else if(gp.group_type == 2) {
				return R.drawable.img_door_group;
			}else if(gp.group_type == 3){
				return R.drawable.img_magnet_group;
			}else if(gp.group_type == 4){//开关
				return R.drawable.img_sf_switch_group;
			}
		}
		return R.drawable.device_unknown;
	}
	
	@Override
	public TimerApi getTimerApi(DevInfo obj) {
		return super.getTimerApi(obj);
	}

	@Override
	public int getGroupIconRid() {
		return 0;
	}

	@Override
	public int getUpgradeTipRid() {
		return R.string.v3_dev_upgrate_desc;
	}

	@Override
	public WuGroup getDevGroup() {
		return null;
	}

	@Override
	public boolean checkData(DevInfo obj) {
		return obj != null;
	}

	@Override
	public int getGroupNameRid() {
		return 0;
	}

	@Override
	public int getDevListTabColorRid() {
		return R.color.main_color;
	}

	@Override
	public int getDevIconRid() {
		return 0;
	}

	@Override
	public int getDevIconNewRid() {
		return 0;
	}

	@Override
	public int getDevBigIconNewRid() {
		return 0;
	}

	@Override
	public boolean isDevOpen(DevInfo obj) {
		return false;
	}
	
	@Override
	public boolean itemClickAction(Activity act, DevInfo obj) {
		
		RFDevGroupInfo gp = getGroup(obj);
		// An empty group only shows a toast. A first serial of 0 means the members are not known
		// yet, so a group query is sent to the gateway and the login-status toast is shown.
		if(gp == null || gp.dev_cnt == 0 || gp.dev_sn == null ) {
			AlertToast.showAlert(act, act.getString(R.string.rf_group_empty));
			return true;
		}else if(gp.dev_sn[0] == 0 ){//还未登录
			CLib.ClRFGroupQuery(obj.handle, gp.group_id);
			AlertToast.showAlert(act,act.getString( R.string.rf_group_login_status));
			return true;
		}
		
		//取组内第一个在线的设备
		Slave slave = getGroupFirstSlave(obj, gp);
		// getGroupFirstSlave can fall back to a member that is not online, so status 2 and rfdev
		// are checked again here. Anything else shows the offline toast.
		if(slave != null && slave.rfdev != null && slave.status == 2) {
			if(slave.rfdev.dev_priv_data != null) {//已经登录
				int handle = slave.handle;
				if(gp.group_type == 1) {
					// With bCapacity false, lamp types 1 and 3 map to 3 instead of 1. Only light
					// groups with a non-zero mask open the light page, and other group types do
					// nothing here.
					int light_type = getGroupLightType(obj, gp, false);
					if(light_type != 0)
						UIHelper.showRFLightGroupPage(act, slave.dev_info.handle, gp.group_id, light_type);
				}
			}else {//未登录
				AlertToast.showAlert(act, act.getString(R.string.rf_group_login_status));
			}
		}else {
			AlertToast.showAlert(act, act.getString(R.string.sys_dev_state_offline));
		}
		
		// Every path returns true, so the click counts as handled even when only a toast was
		// shown.
		return true;
	}

	@Override
	public boolean gotoGroupControlPage(BaseActivity act, DevInfo obj, Bundle bundle) {
		return false;
	}

	/**
	 * An empty list, never null, is returned for any missing input. Non-positive serials are
	 * skipped, so zero slots match nothing. Results follow the order of obj.objs, and a serial
	 * listed twice in dev_sn adds the same slave twice.
	 */
	static public List<Slave> getGroupAllSlave(DevInfo obj, RFDevGroupInfo gp) {
		List<Slave> slaves = new ArrayList<Slave>();
		if(gp == null || gp.dev_sn == null || gp.dev_sn.length <= 0 || obj == null || obj.objs == null || obj.objs.length <= 0)
			return slaves;
		for(Obj tmp : obj.objs) {
			if(! (tmp instanceof Slave) )
				continue;
			for(int j = 0 ; j < gp.dev_sn.length ; j++) {
				if( gp.dev_sn[j] > 0 && gp.dev_sn[j] == tmp.sn) {
					slaves.add((Slave)tmp);
				}
			}
		}
		
		return slaves;
	}
	
	static public Slave getGroupFirstSlave(DevInfo obj, RFDevGroupInfo gp) {
		// The first member with status 2 and rfdev is preferred. Otherwise the first matched
		// member is returned whatever its status, or null when none matched.
		List<Slave> slaves = getGroupAllSlave(obj, gp);
		for(Slave s : slaves) {
			if(s.status == 2 && s.rfdev != null) {
				return s;
			}
		}
		return slaves.size() > 0 ?  slaves.get(0) : null;
	}
	
	/**
	 * The style bits of every Slave whose serial is a positive group serial are OR-ed together.
	 * For example, type-4 and type-5 members give 12|16=28. The result is 0 when there is no
	 * group, no serials or no child objects.
	 */
	private int getGroupLightType(DevInfo obj, RFDevGroupInfo gp, boolean bCapacity) {
		int type = 0;
		if(gp == null || gp.dev_sn == null || gp.dev_sn.length <= 0)
			return type;
		for(int i = 0; i < gp.dev_sn.length ; i++) {
			long sn = gp.dev_sn[i];
			if( sn <= 0)
				continue;
			if(obj.objs == null || obj.objs.length <= 0)
				return type;
			for(Obj tmp : obj.objs) {
				if(tmp.sn == sn && (tmp instanceof Slave) ) {
					type |= buildPageUIStyle((Slave)tmp, bCapacity);
				}
			}
		}
		
		return type;
	}

	/**
	 * The gateway's group list is scanned for the first entry whose group_id equals obj.group_id;
	 * a missing or empty list gives null.
	 */
	static public RFDevGroupInfo getGroup(DevInfo obj) {
		RFDevGroupInfo[] groups = RFDevGwInfo.getRFGroupInfos(obj);
		if(groups == null || groups.length <= 0)
			return null;
		for(RFDevGroupInfo t : groups) {
			if(obj.group_id == t.group_id)
				return t;
		}
		
		return null;
	}
	
	/**
	 * 是否支持开关
	 */
	@Override
	public boolean isSupportSetPower() {
		return false;
	}
	
	/**
	 * 设置开关
	 */
	@Override
	public boolean setPower(DevInfo obj, boolean isOpen) {
		// This works only for a light group whose chosen member holds an RFLightState. The
		// member's cached state object gets the new power flag in place and is sent whole as the
		// group command; in every other case nothing is sent and false is returned.
		RFDevGroupInfo gp = getGroup(obj);
		Slave slave = getGroupFirstSlave(obj, gp);
		if(slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null) {
			Object data = slave.rfdev.dev_priv_data;
			if(slave != null && data instanceof RFLightState && gp.group_type == 1) {
				RFLightState state = (RFLightState)data;
				state.power = isOpen;
				RFGroupCtrlParam p = new RFGroupCtrlParam(obj.handle, gp.group_id, state);
				CLib.ClRFGroupCtrl(p);
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 获取开关状态
	 */
	@Override
	public int getPowerStat(DevInfo obj) {
		// Returns 0 when the member's light state is on, 1 when it is off, and 2 when no light
		// state is available or the group is not a light group.
		RFDevGroupInfo gp = getGroup(obj);
		Slave slave = getGroupFirstSlave(obj, gp);
		if(slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null) {
			Object data = slave.rfdev.dev_priv_data;
			if(data instanceof RFLightState && gp.group_type == 1) {
				RFLightState state = (RFLightState)data;
				return state.power ? 0 : 1;
			}
		}
		
		return 2;
	}
	
	private RFLightState getRFligthState(DevInfo obj, Slave slave) {
		// Returns null when any link in the chain is missing or the private data is not an
		// RFLightState.
		if(slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null) {
			Object data = slave.rfdev.dev_priv_data;
			if(data instanceof RFLightState) {
				return (RFLightState)data;
			}
		}
		
		return null;
	}
	
	/**
	 * 获取灯的类型
	 * @param slave
	 * @return
	 */
	private int getLigthTypeBySlave(@NonNull Slave slave) {
		int type = 0;
		// Type 0 is returned when the slave has no RFLightState.
		if(slave.rfdev != null && slave.rfdev.dev_priv_data != null && (slave.rfdev.dev_priv_data instanceof RFLightState) )
			type = ((RFLightState)slave.rfdev.dev_priv_data).lamp_type;
		return type;
	}

	// maps the lamp type to the light page UI style bits
	private int buildPageUIStyle(@NonNull Slave slave, boolean bCapacity) {
		int ui_style = 0;
		switch (getLigthTypeBySlave(slave)) {
		case 1:
		case 3:
			// bCapacity changes only lamp types 1 and 3. Unknown types, including 0 from a missing
			// state, give 0 and so leave an OR-ed mask unchanged.
			if (bCapacity) {
				ui_style = 1;
			}else {
				ui_style = 3;
			}
			break;
		case 2:
			ui_style = 2;
			break;
		case 4:
			ui_style = 12;
			break;
		case 5:
			ui_style = 16;
			break;
		case 6:
			ui_style = 32;
			break;
		case 7:
			ui_style = 33;
			break;
		case 8:
			ui_style = 1;
			break;
		case 9:
			ui_style = 64;
			break;
		default:
			ui_style = 0;
			break;
		}
		return ui_style;
	}

	@Override
	public int getAppliType() {
		return 0;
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
	public void gotoControlPage(BaseActivity act, Bundle bundle) {
	}

	@Override
	public void gotoSmartconfigNextPage(BaseActivity act, Bundle bundle) {
	}

	@Override
	public boolean isSupportGroup() {
		return false;
	}

	@Override
	public boolean setDevOpen(DevInfo obj, boolean isOpen) {
		return false;
	}
	
}
