/*
 * Lamp control screen that reuses the RF light control page and changes three things: how the lamp
 * state is loaded, the title-bar "more" menu, and where the title is shown. initDevInfo must
 * succeed before the rest of the page is used, because it sets devInfo and lampInfo. When the page
 * runs without its own title bar, the title is sent to the open YinsuLightTabActivity instead.
 */
package com.galmevo.yinsulight;

import android.view.View;

import com.ixnezo.clib.YinsuLampState;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.popmenu.PopMenu;
import com.ixnezo.view.popmenu.PopMenuItem;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.galmevo.airplug.R;
import com.galmevo.rf.light.RFLightControlActivity;

public class YinsuLightControlActivity extends RFLightControlActivity{
	private PopMenu mMenu;

	@Override
	protected boolean initDevInfo() {
		devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		// lampInfo is only assigned when the device, its UDP info and its state are all present. A
		// state object of another class fails at the cast.
		if (devInfo != null
				&& devInfo.com_udp_info != null
				&& devInfo.com_udp_info.device_info != null) {
			lampInfo = (YinsuLampState)devInfo.com_udp_info.device_info;
		}
		// When no lamp state is found, the user sees an offline alert and the screen closes. The
		// false return tells the caller to stop setting up.
		if (lampInfo == null) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			Log.Activity.e("RF light status info is null!!");
			finish();
		}
		return lampInfo != null;
	}
	@Override
	protected void initMoreMenu() {
		// No menu button is added when the title bar is hidden, because the tab host owns the
		// title then.
		if(!showTitle){
			return;
		}
		addTitleButton(R.drawable.com_title_btn_more,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The menu is built on the first tap and reused afterwards. Its single
						// item is recognised by comparing its label text, and it opens the device
						// info page only if devInfo is set.
						if (mMenu == null) {
							mMenu = new PopMenu(YinsuLightControlActivity.this);
							mMenu.addItem(new PopMenuItem(R.drawable.more_menu_dev_info,
									getString(R.string.dev_info_title)));
							mMenu.setOnItemClickListener(new PopMenuItemClickListener() {

								@Override
								public void onItemClick(String title) {
									if (getString(R.string.dev_info_title)
											.equals(title) && devInfo != null) {
										UIHelper.showEPlugDevInfoPage(YinsuLightControlActivity.this, devInfo);
									}
								}
							});
						}
						mMenu.show(v);
					}
				});
	}
	@Override
	protected void refreshTitle() {
		String title = WuDev.getWuDevName(devInfo);
		if (showTitle) {
			setTitle(title);
		} else {
			// If no tab activity is open, the title is silently dropped.
			YinsuLightTabActivity.setLigthTabTitle(title);
		}
	}
	
}
