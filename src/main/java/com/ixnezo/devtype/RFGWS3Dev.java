/*
 * Gateway type for the S3 model that keeps the RFGWDev behaviour, adds the S3 list icons and
 * enables group support.
 */
package com.ixnezo.devtype;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class RFGWS3Dev extends RFGWDev{

	public RFGWS3Dev(int[] producer_id, ArrayList<String> pid ) {
		super(producer_id, pid);
	}
	
	public RFGWS3Dev(int[] pids, int[][] subtype_map, ArrayList<String> pid){
		super(pids, subtype_map, pid);
	}
	
	@Override
	public int getDevIconRid() {
		return R.drawable.img_rf_gw_s3;
	}
	
	public static boolean isRFGWS3Dev(DevInfo obj) {
		// Matches only when sub_type is IJ_RFGW and ext_type is ETYPE_IJ_RFGW_3; null gives false.
		return obj != null && obj.sub_type == Slave.IJ_RFGW && obj.ext_type == Slave.ETYPE_IJ_RFGW_3;
	}
	@Override
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_s3;
	}
	@Override
	public int getDevBigIconNewRid() {
		return R.drawable.dev_icon_gws31;
	}

	@Override
	public boolean isSupportGroup() {
		return true;
	}
}
