package com.galmevo.yinsulight;

import com.ixnezo.clib.YinsuLampState;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.rf.dianwei.LightSmartSwitchActivity;

/**
 * The power switch page of a Yinsu lamp (page type 16): the RF light switch panel, with the state
 * read from the lamp itself, a master device.
 */
public class YinsuSmartSwitchActivity extends LightSmartSwitchActivity {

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
		setTitle(WuDev.getWuDevName(devInfo));
	}
}
