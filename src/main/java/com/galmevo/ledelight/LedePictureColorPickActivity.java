package com.galmevo.ledelight;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LedeLampInfo;
import com.ixnezo.utils.MyUtils;
import com.galmevo.rf.light.RFLightPictureColorPickActivity;

/**
 * The lamp's picture tab: the RF light picture colour page, with the state read from the lamp
 * itself, a master device; the lamp takes the colour under the finger.
 */
public class LedePictureColorPickActivity extends RFLightPictureColorPickActivity {

	private LedeLampInfo ledeInfo;

	@Override
	protected boolean initDevInfo() {
		DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (devInfo != null && devInfo.com_udp_info != null
				&& devInfo.com_udp_info.device_info instanceof LedeLampInfo) {
			ledeInfo = (LedeLampInfo) devInfo.com_udp_info.device_info;
		}
		return ledeInfo != null;
	}

	@Override
	protected void sendColor(int color) {
		if (ledeInfo == null && !initDevInfo()) {
			return;
		}
		ledeInfo.setValues(color, ledeInfo.l, 0, LedeLampInfo.LAMP_ACTION_RGB);
		int ret = ledeInfo.LEDECtrState(handle);
		if (ret != 0) {
			CLib.showRSErro(this, ret);
		}
	}
}
