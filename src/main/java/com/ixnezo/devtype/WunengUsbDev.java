/*
 * Describes the USB variant of the WunengDev plug. It changes the list and large icons and the
 * device type code, and keeps all other plug behaviour from the parent.
 */
package com.ixnezo.devtype;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.typeapis.ElecApi;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class WunengUsbDev extends WunengDev {
    public WunengUsbDev(int[] dtys, int[][] types, ArrayList<String> domains) {
        super(dtys, types, domains);
    }

	@Override
	public int getDevIconRid() {
		return R.drawable.dev_wuneng_usb;
	}

	/**
	 * Uses the same checks as the parent: power data is exposed only when elec_info exists and
	 * reports support.
	 */
	@Override
	public ElecApi getElecApi(DevInfo dev) {
		if(dev.eplug!=null && dev.eplug.elec_info!=null && dev.eplug.elec_info.is_support_elec_info){
			return dev.eplug.elec_info;
		}else{
			return null;
		}
	}

	@Override
	public int getDevBigIconNewRid() {
		return R.drawable.dev_icon_wuneng_usb1;
	}

	@Override
	public int getRealDeviceType() {
		return 6;
	}

	@Override
	public boolean isSupportGroup() {
		return true;
	}

}
