/*
 * Describes a curtain motor slave device to the app. It supplies its status text, icons, group
 * data, control page routing, open/close commands and a JSON snapshot. Live state is read as a
 * ZhMotorInfo in two ways: by device handle through ZhCurtainDevUtils.getMotorInfo, or from a
 * Slave's rfdev private data through getRFMotorInfo. The open percentage in that record drives the
 * status text, the open test, and the value written to JSON. Each method re-reads the motor record
 * rather than caching it, so results follow whatever state the utility holds at call time.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.ZhMotorInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainControlActivity;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainDevUtils;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainTabActivity;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainTypeSelectActivity;

import java.util.ArrayList;

public class RFCurtainDev extends RFSlaveDev{

	public RFCurtainDev(int[] args, ArrayList<String> strs) {
		super(args, strs);
	}

	public RFCurtainDev(int[] args, int[][] ext_devids, ArrayList<String> strs) {
		super(args, ext_devids, strs);

	}

	@Override
	public boolean checkData(DevInfo dev) {
		// Always reports the data as not matching, whatever the device holds.
		return false;
	}

	@Override
	public String getDevDescText(Context ctx, DevInfo dev) {
		StringBuffer buff = new StringBuffer();
		// Only status 2 consults the motor percentage. Statuses 3 and any other value produce the
		// same text: the slave status string, or the offline text when that string is null.
		if (dev.obj_status == 2) {			
			ZhMotorInfo motor = ZhCurtainDevUtils.getMotorInfo(dev.handle);
			if (null != motor) {
				if (0 == motor.percent) {
					buff.append(ctx.getString(R.string.curtain_dev_desc_close));
				} else if (100 == motor.percent) {
					buff.append(ctx.getString(R.string.curtain_dev_desc_full_open));
				} else {		
					
					// Percentages strictly between 0 and 100 are shown after the open label, cast
					// to int; for example, 40 gives the open text followed by "40%".
					buff.append( ctx.getString(R.string.curtain_dev_desc_open)+(int)motor.percent+"%");
				}	
			} else {
				// Without a motor record, the generic slave description is used instead of a
				// percentage.
				buff.append(super.getDevDescText(ctx, dev));
			}					
		} else if (dev.obj_status == 3) {
			String target = getSlaveStatuString(ctx, dev);
			if (target != null) {
				buff.append(target);
			} else {
				buff.append(ctx.getString(R.string.sys_dev_state_offline));
			}
		} else {
			String target = getSlaveStatuString(ctx, dev);
			if (target == null) {
				buff.append(ctx.getString(R.string.sys_dev_state_offline));
			} else {
				buff.append(target);
			}
		}

		return buff.toString();
	}
	
	@Override
	public SpannableStringBuilder getDevDescTextAndColor(Context ctx, DevInfo dev) {
		SpannableStringBuilder buff = new SpannableStringBuilder();
		if (dev.obj_status == 2) {	
			ZhMotorInfo motor = ZhCurtainDevUtils.getMotorInfo(dev.handle);
			if (null != motor) {
				Log.Activity.d("sn:"+dev.sn);
				Log.Activity.d("motor.index:"+motor.index);
				Log.Activity.d("motor.type:"+motor.type);
				Log.Activity.d("motor.status"+motor.status);
				Log.Activity.d("motor.magic:"+motor.magic);
				Log.Activity.d("motor.percent:"+motor.percent);
				
				if (0 == motor.percent) {
					buff.append(ctx.getString(R.string.curtain_dev_desc_close));
				} else if (100 == motor.percent) {
					buff.append(ctx.getString(R.string.curtain_dev_desc_full_open));
				} else {	
					buff.append( ctx.getString(R.string.curtain_dev_desc_open)+(int)motor.percent+"%");
				}	
			} else {
				// The parent's builder replaces the empty one, so the span applied just below
				// recolours the parent's text with this class's description colour.
				buff = super.getDevDescTextAndColor(ctx, dev);
			}		
			// The span covers the whole text from 0 to its length, with exclusive bounds, so text
			// appended later would not inherit the colour.
			buff.setSpan(new ForegroundColorSpan(getDevDescColor(ctx, dev)), 0, buff.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else if (dev.obj_status == 3) {
			String target = getSlaveStatuString(ctx, dev);
			if (target != null) {
				buff.append(target);
			} else {
				buff.append(ctx.getString(R.string.sys_dev_state_offline));
			}
			buff.setSpan(new ForegroundColorSpan(getDevDescColor(ctx, dev)), 0, buff.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		} else {
			String target = getSlaveStatuString(ctx, dev);
			if (target == null) {
				buff.append(ctx.getString(R.string.sys_dev_state_offline));
				// Only in this last branch does a null status string get the fixed warning colour;
				// status 3 with a null string keeps getDevDescColor.
				buff.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.air_plug_list_statu_warn)), 0, buff.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				buff.append(target);
				buff.setSpan(new ForegroundColorSpan(getDevDescColor(ctx, dev)), 0, buff.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		return buff;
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
	public int getGroupTitleRid() {
		return R.string.curtain_dev_list_title;
	}

	@Override
	public boolean isSupportGroup() {
		return true;
	}

	@Override
	public int getDevInRFPageIconRid() {
		return R.drawable.img_rfgw_curtain;
	}

	@Override
	public int getDevIconRid() {
		return R.drawable.img_rf_curtain;
	}

	@Override
	public int getUpgradeTipRid() {
		return R.string.v3_dev_upgrate_desc;
	}

	@Override
	public void gotoControlPage(BaseActivity ctx, Bundle bundle) {
		ZhMotorInfo motor = ZhCurtainDevUtils.getMotorInfo(bundle.getInt("handle"));
		// If no motor record is found for the handle, no page is opened at all.
		if (null != motor) {
			// motor types 0 and 1 are known; anything else needs a type selection first
			if (0 == motor.type ||
				1 == motor.type	) {
				UIHelper.showPage(ctx, ZhCurtainTabActivity.class, bundle);
			} else {
				UIHelper.showPage(ctx, ZhCurtainTypeSelectActivity.class, bundle);
			}
		}
	}

	@Override
	public int getCategoryColor(Context ctx) {
		return ctx.getResources().getColor(R.color.main_color);
	}
	
	/**
	 * Returns the slave's private data as a ZhMotorInfo only when the slave and its rfdev exist
	 * and the slave has dev_type 30 and ext_type 0x42. In every other case it returns null, which
	 * callers treat as "not this curtain".
	 */
	private static ZhMotorInfo getRFMotorInfo(Slave slave) {
		ZhMotorInfo result = null;
		if (null != slave && 
			30 == slave.dev_type &&
			0x42 == slave.ext_type && null != slave.rfdev) {
			result = (ZhMotorInfo) slave.rfdev.dev_priv_data;
		}
		return result;
	}
	
	@Override
	public JSONObject toJsonObject(Slave slave){
		ZhMotorInfo curtain = getRFMotorInfo(slave);
		// Falls back to the parent's JSON when the motor record or the owning device info is
		// missing, since both the percent and the serials are needed.
		if (null == curtain || null == slave.dev_info) {
			return super.toJsonObject(slave);
		}
		JSONObject result = new JSONObject();
		result.put("snapshot", Integer.valueOf(1));
		result.put("device", "ZH curtain");
		// The stored percent is inverted before writing, so a motor at 30 is exported as 70.
		result.put("then_result", buildJsonArray(
				buildConfig("percent", getRealPercent(curtain.percent)) ));
		// The serial pair combines the owning device's sn with the slave's own sn.
		result.put("then_sn", buildSlaveSnJson(slave.dev_info.sn, slave.sn));
		
		return result;
	}
	
	@Override
	public WuGroup getDevGroup() {
		return WuGroup.GROUP_ZHCURTAIN;
	}
	
	@Override
	public int getGroupIconRid() {
		return R.drawable.group_icon_curtain;
	}

	@Override
	public int getGroupNameRid() {
		return R.string.curtain_dev_list_title;
	}

	@Override
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_curtain;
	}

	@Override
	public int getDevBigIconNewRid() {
		return R.drawable.dev_icon_curtain1;
	}

	@Override
	public boolean isDevOpen(DevInfo dev) {
		boolean ret = false;
		if(dev != null && dev.isDevOnline()) {
			ZhMotorInfo motor = ZhCurtainDevUtils.getMotorInfo(dev.handle);
			// Any percentage above 0 counts as open, including partly open. An offline device or a
			// missing record reports closed.
			if(motor != null && motor.percent > 0)
				ret = true;
		}
		
		return ret;
	}
	
	@Override
	public boolean isDevRunning(DevInfo dev) {
		boolean ret = false;
		// Running means only being online; the motor state is not checked.
		if(dev != null && dev.isDevOnline()) {
			ret = true;
		}
		
		return ret;
	}

	@Override
	public boolean setDevOpen(DevInfo dev, boolean open) {
		boolean ret = false;
		if(dev != null && dev.isDevOnline()) {
			// The command byte is 0 for open and 1 for close. Success is reported only when the
			// library returns 0, and an offline device gets no command.
			byte magic = (byte) (open ? 0 : 1);
			int handle = dev.handle;
			int rc = CLib.ClZhMotorSetState(handle, magic);
			if (rc == 0){
				ret = true;
			}
		}
		
		return ret;
	}
	
	@Override
	public boolean gotoGroupControlPage(BaseActivity ctx, DevInfo dev,
			Bundle bundle) {
		ZhMotorInfo motor = ZhCurtainDevUtils.getMotorInfo(dev.handle);
		// The result is true even when no motor record exists and no page is opened.
		if (null != motor) {
			if (0 == motor.type ||
				1 == motor.type	) {
				gotoSpecificPage(ctx, bundle, ZhCurtainControlActivity.class);
			} else {
				gotoSpecificPage(ctx, bundle, ZhCurtainTypeSelectActivity.class);
			}
		}
		
		return true;
	}
	
	@Override
	public boolean compareTo(Object obj1, Object obj2) {
		// Two slaves are equal only when the first has a motor record and that record equals the
		// second's. A first slave without one never matches.
		if(obj1 == null || obj2 == null)
			return false;
		ZhMotorInfo info1 = getRFMotorInfo((Slave)obj1);
		ZhMotorInfo info2 = getRFMotorInfo((Slave)obj2);

		if(info1 != null)
			return info1.equals(info2);

		return false;
	}

	private int getRealPercent (int percent) {
		return 100 - percent;
	}
	
	private int mapOnoffToJson(byte on_off_stat) {
		if (0 == on_off_stat) {
			return 0;
		}
		return 1;
	}
	
	/**
	 * Percentages above 50 map to 0, and 50 or below maps to 1; for example, 51 gives 0 and 50
	 * gives 1.
	 */
	private int mapPercentToJsonOnoff(byte percent) {
		if (percent > 50) {
			return 0;
		} 
		return 1;
	}
}
