/*
 * Hosts the RF gateway's two tabs, device control and smart settings, under a title taken from the
 * device name.
 */
package com.galmevo.rf;

import android.content.res.ColorStateList;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseSimpleTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.GatewaySmartSettingsActivity;

/**
 * rf工作室tab页
 *
 */
public class RFGWTabActivity extends BaseSimpleTabActivity {

	private DevInfo devInfo;
	
	@Override
	protected ColorStateList getColorStateList() {
		ColorStateList csl = getResources().getColorStateList(
				R.color.color_state_white_or_alpha);
		return csl;
	}
	
	@Override
	protected Class[] getChildPages() {
		// This array, the icon array and the description array are matched by index, so a new tab
		// needs an entry at the same position in all three.
		Class[] mChildPages;
		mChildPages = new Class[]{ RFGWDNewControlActivity.class, GatewaySmartSettingsActivity.class };
		return mChildPages;
	}
	
	@Override
	protected int[] getChildPageIcons() {
		int[] iconArray;
		iconArray = new int[]{
			R.drawable.tab_dev_clickeed, //首页图标
			R.drawable.rf_gw_tab_set //设置图标
			};
		return iconArray;
	}
	
	@Override
	protected int[] getChildPageDesc() {
		int[] descArray;
		descArray = new int[]{R.string.list_tab_dev, R.string.tab_settings};
		return descArray;
	}
	
	@Override
	protected boolean initOrRefreshData() {
		fontFocusColor = getResources().getColor(R.color.main_color); //选中时tab 字体颜色
		fontColor = getResources().getColor(R.color.gray); //没选中时tab 字体颜色
		devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		return (devInfo != null);
	}
	
	@Override
	protected void refreshTitle() {
		if(devInfo != null) {
			setTitle(WuDev.getWuDevName(devInfo));
	    }	
	}
	
	@Override
	protected void initOrRefreshUi() {
		super.initOrRefreshUi();
		// Tab items get a white background after the base class builds or refreshes the UI.
		setTabItemBackgroundColor(getResources().getColor(R.color.white));
	}
	
}
