package com.galmevo.yinsulight;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.YinsuLampState;
import com.ixnezo.utils.MyUtils;
import com.galmevo.rf.light.RFLightPictureColorPickActivity;

/**
 * The picture tab of a Yinsu lamp: the RF light picture colour page, with the state read from the
 * lamp itself, a master device.
 */
public class YinsuLightPictureActivity extends RFLightPictureColorPickActivity {

	@Override
	protected boolean initDevInfo() {
		DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (devInfo != null && devInfo.com_udp_info != null
				&& devInfo.com_udp_info.device_info instanceof YinsuLampState) {
			lampInfo = (YinsuLampState) devInfo.com_udp_info.device_info;
		}
		return lampInfo != null;
	}
}
