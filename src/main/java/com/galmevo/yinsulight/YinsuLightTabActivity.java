/*
 * Tab host for the lamp that loads its RF light state, chooses the classes for the control,
 * picture and scene tabs, and fills the bundle for the settings page. Child pages that run without
 * a title bar push their title here through setLigthTabTitle. That method finds the running
 * instance through ActivityManagement.
 */
package com.galmevo.yinsulight;

import android.os.Bundle;

import com.ixnezo.clib.RFLightState;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.rf.light.RFLightTabActivity;

public class YinsuLightTabActivity extends RFLightTabActivity {

	@Override
	public void initTitle() {
		// With no device loaded, the title is set to an empty string.
		setTitle(null != devInfo ? devInfo.getShowName() : (""));
	}


	@Override
	protected boolean initDevInfo() {
		devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (devInfo != null
				&& devInfo.com_udp_info != null
				&& devInfo.com_udp_info.device_info != null) {
			lampInfo = (RFLightState)devInfo.com_udp_info.device_info;
		}
		// A missing state shows the offline alert and closes the host. The false return stops
		// further setup.
		if (lampInfo == null) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			Log.Activity.e("RF light status info is null!!");
			finish();
		}
		return lampInfo != null;
	}
	@Override
	protected void packageSettingPageBundle(Bundle bundle) {
		// With no device, the bundle is left untouched. Otherwise it carries the device identity
		// and name, and flags marking it as neither an air plug nor an RF slave, with no title.
		if (null != devInfo) {
			bundle.putInt("slave_handle", devInfo.handle);
			bundle.putLong("slave_sn", devInfo.sn);
			bundle.putString("slave_name", WuDev.getWuDevName(devInfo));
			bundle.putInt("slave_type", devInfo.sub_type);
			bundle.putBoolean("isAirPlug", false);
			bundle.putBoolean("is_rf_slave", false);
			bundle.putBoolean("ShowTitle", false);
		}
	}	
	
	@Override
	protected Class<?> getControlPage() {
		// page type of the single colour mode light
		if (pageType == 33) {
			return YinsuLightSingleCModeActivity.class;
		} else {
			// Every pageType other than 33 gets the full control page.
			return YinsuLightControlActivity.class;
		}
	}

	@Override
	protected Class<?> getPicturePage() {
		return YinsuLightPictureActivity.class;
	}

	@Override
	protected Class<?> getScencePage() {
		return YinsuLightScenceActivity.class;
	}
	
	public static void setLigthTabTitle(String title){
		// Looks up the live instance by class and does nothing if none is registered, so child
		// pages may call this at any time.
		YinsuLightTabActivity act = (YinsuLightTabActivity) ActivityManagement.getInstance().getActivityByClassName(YinsuLightTabActivity.class);
		if(act != null){
			act.setTitle(title);
		}
	}
}
