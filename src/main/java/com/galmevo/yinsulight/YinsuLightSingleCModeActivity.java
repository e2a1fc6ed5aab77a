/*
 * Single-colour lamp screen built on the RF light single-colour page. Like the full control page,
 * it loads the lamp state by device handle and closes itself with an offline alert when that state
 * is missing. It adds a "more" menu only when it shows its own title. Otherwise it passes the
 * device name to the open YinsuLightTabActivity.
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
import com.galmevo.rf.light.RFLightSingleCModeActivity;

public class YinsuLightSingleCModeActivity extends RFLightSingleCModeActivity{

	private PopMenu mMenu;
	
	@Override
	protected boolean initDevInfo() {
		devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		// The state is taken only when every link in the chain is non-null, and it is cast to
		// YinsuLampState. Any other state class fails here.
		if (devInfo != null
				&& devInfo.com_udp_info != null
				&& devInfo.com_udp_info.device_info != null) {
			lampInfo = (YinsuLampState)devInfo.com_udp_info.device_info;
		}
		// The false return tells the caller to stop initialising once finish has been requested.
		if (lampInfo == null) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			Log.Activity.e("RF light status info is null!!");
			finish();
		}
		return lampInfo != null;
	}
	@Override
	protected void initMoreMenu() {
		// Pages embedded without a title bar get no menu button.
		if(!showTitle){
			return;
		}
		addTitleButton(R.drawable.com_title_btn_more,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The PopMenu is created once on the first click and kept in mMenu. Later
						// clicks only show it again.
						if (mMenu == null) {
							mMenu = new PopMenu(YinsuLightSingleCModeActivity.this);
							mMenu.addItem(new PopMenuItem(R.drawable.more_menu_dev_info,
									getString(R.string.dev_info_title)));
							mMenu.setOnItemClickListener(new PopMenuItemClickListener() {

								@Override
								public void onItemClick(String title) {
									// The clicked item is matched by its label string, so the
									// label and the item text must stay the same resource.
									if (getString(R.string.dev_info_title)
											.equals(title) && devInfo != null) {
										UIHelper.showEPlugDevInfoPage(YinsuLightSingleCModeActivity.this,
												devInfo);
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
		// When hosted inside the tab screen, the title goes to that screen through its static
		// setter.
		if (showTitle) {
			setTitle(title);
		} else {
			YinsuLightTabActivity.setLigthTabTitle(title);
		}
	}
}
