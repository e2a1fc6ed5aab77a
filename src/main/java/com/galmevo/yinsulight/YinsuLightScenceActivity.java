package com.galmevo.yinsulight;

import com.ixnezo.clib.YinsuLampState;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.rf.light.RFLightScenceActivity;

/**
 * The scene tab of a Yinsu lamp: the RF light scene page, with the state read from the lamp
 * itself, a master device.
 */
public class YinsuLightScenceActivity extends RFLightScenceActivity {

	@Override
	protected boolean initDevInfo() {
		devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (devInfo != null
				&& devInfo.com_udp_info != null
				&& devInfo.com_udp_info.device_info != null) {
			lampInfo = (YinsuLampState)devInfo.com_udp_info.device_info;
		}
		if (lampInfo == null) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			Log.Activity.e("RF light status info is null!!");
			finish();
		}
		return lampInfo != null;
	}

	@Override
	protected void refreshTitle() {
		String title = WuDev.getWuDevName(devInfo);
		if (showTitle) {
			setTitle(title);
		} else {
			YinsuLightTabActivity.setLigthTabTitle(title);
		}
	}
}
