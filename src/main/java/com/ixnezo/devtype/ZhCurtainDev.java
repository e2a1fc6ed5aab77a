/*
 * Presents a curtain motor to the app's device framework: fixed type codes, icons, colours and
 * strings, plus a status line and an open or closed state, all read from
 * ZhCurtainDevUtils.getMotorInfo by device handle. When the device is null or offline, or has no
 * motor info yet, the state queries answer unknown, closed or false, and the status line falls
 * back to the base class text. Page choice goes through controlPage, which returns null without
 * motor info. Normal and group navigation then do nothing, while the flow after smart config falls
 * back to the tab page.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.ZhMotorInfo;
import com.ixnezo.common.UIHelper;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainControlActivity;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainDevUtils;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainTabActivity;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainTypeSelectActivity;

import java.util.ArrayList;

/**
 * Wi-Fi curtain motor. Its state is the motor's percent, looked up by device handle; motor types
 * 0 and 1 are known, any other one asks for the type first.
 */
public class ZhCurtainDev extends WuDev {
	public ZhCurtainDev(int[] dtys, int[][] types, ArrayList<String> domains) {
		super(dtys, types, domains);
	}

	/**
	 * Returns null while the library has no motor info for the handle, so each caller can skip
	 * navigation. Motor types other than 0 or 1 get the type selection page instead of
	 * knownTypePage.
	 */
	private static Class<?> controlPage(int handle, Class<?> knownTypePage) {
		ZhMotorInfo motor = ZhCurtainDevUtils.getMotorInfo(handle);
		if (motor == null) {
			return null;
		}
		return (0 == motor.type || 1 == motor.type) ? knownTypePage : ZhCurtainTypeSelectActivity.class;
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
	public WuGroup getDevGroup() {
		return WuGroup.GROUP_ZHCURTAIN;
	}

	@Override
	public boolean isSupportGroup() {
		return true;
	}

	@Override
	public int getDevIconRid() {
		return R.drawable.img_rf_curtain;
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
	public int getGroupIconRid() {
		return R.drawable.group_icon_curtain;
	}

	@Override
	public int getGroupNameRid() {
		return R.string.curtain_dev_list_title;
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.curtain_dev_list_title;
	}

	@Override
	public int getDevListTabColorRid() {
		return R.color.main_color;
	}

	@Override
	public int getCategoryColor(Context ctx) {
		return ctx.getResources().getColor(R.color.main_color);
	}

	@Override
	public int getDevDescColor(Context context, DevInfo dev) {
		return context.getResources().getColor(getDevCommStatusColor(dev));
	}

	@Override
	public String getDevDescText(Context ctx, DevInfo dev) {
		// Only an online device is looked up. Example: percent 0 gives the closed text, 100 the
		// fully open text, and 45 the open text followed by 45%.
		ZhMotorInfo motor = dev != null && dev.is_online ? ZhCurtainDevUtils.getMotorInfo(dev.handle) : null;
		if (motor == null) {
			return super.getDevDescText(ctx, dev);
		}
		if (0 == motor.percent) {
			return ctx.getString(R.string.curtain_dev_desc_close);
		} else if (100 == motor.percent) {
			return ctx.getString(R.string.curtain_dev_desc_full_open);
		}
		return ctx.getString(R.string.curtain_dev_desc_open) + (int) motor.percent + "%";
	}

	@Override
	public int getUpgradeTipRid() {
		return R.string.v3_dev_upgrate_desc;
	}

	@Override
	public boolean checkData(DevInfo dev) {
		// The data counts as ready once the library reports motor info for the handle. Unlike the
		// other queries, dev must not be null here.
		return ZhCurtainDevUtils.getMotorInfo(dev.handle) != null;
	}

	/** 0 open, 1 closed, 2 unknown. */
	@Override
	public int getPowerStat(DevInfo dev) {
		// The answer is unknown when the state can't be read. Otherwise isDevOpen repeats the
		// lookup, and any percent above 0, even 1, reports open.
		if (dev == null || !dev.is_online || ZhCurtainDevUtils.getMotorInfo(dev.handle) == null) {
			return 2;
		}
		return isDevOpen(dev) ? 0 : 1;
	}

	@Override
	public boolean setPower(DevInfo dev, boolean on) {
		// Power on means open, so on maps straight to setDevOpen.
		return setDevOpen(dev, on);
	}

	@Override
	public boolean isDevOpen(DevInfo dev) {
		if (dev == null || !dev.is_online) {
			return false;
		}
		ZhMotorInfo motor = ZhCurtainDevUtils.getMotorInfo(dev.handle);
		// A partly open curtain counts as open; only percent 0 is closed.
		return motor != null && motor.percent > 0;
	}

	/** State 0 opens, 1 closes. */
	@Override
	public boolean setDevOpen(DevInfo dev, boolean open) {
		// Returns true only when the device is online and the library call returns 0. A false
		// result can also mean that the device was offline and no call was made.
		return dev != null && dev.is_online && CLib.ClZhclSetStatus(dev.handle, (byte) (open ? 0 : 1)) == 0;
	}

	@Override
	public void gotoControlPage(BaseActivity ctx, Bundle bundle) {
		// The handle comes from the bundle. Without motor info no page opens and the user is told
		// nothing.
		Class<?> page = controlPage(bundle.getInt("handle"), ZhCurtainTabActivity.class);
		if (page != null) {
			UIHelper.showPage(ctx, page, bundle);
		}
	}

	@Override
	public boolean gotoGroupControlPage(BaseActivity ctx, DevInfo dev, Bundle bundle) {
		// The group entry uses the plain control page rather than the tab page. It returns true
		// whether or not a page opened.
		Class<?> page = controlPage(dev.handle, ZhCurtainControlActivity.class);
		if (page != null) {
			gotoSpecificPage(ctx, bundle, page);
		}
		return true;
	}

	/** After the device joined: its name page, then its control page. */
	@Override
	public void gotoSmartconfigNextPage(BaseActivity ctx, Bundle bundle) {
		// The name page receives the next page's class name in class_name. Without motor info the
		// tab page is named, so setup goes on before the motor info arrives.
		Class<?> page = controlPage(bundle.getInt("handle"), ZhCurtainTabActivity.class);
		bundle.putString("class_name", (page != null ? page : ZhCurtainTabActivity.class).getName());
		UIHelper.showPage(ctx, EplugModInfoActivity.class, bundle);
	}
}
