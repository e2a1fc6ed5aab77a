/*
 * Bundles a gateway handle and group id with group-control data. Only an RFLightState payload is
 * kept and marks flag as GDT_LAMP_COLOR_CTRL; any other object leaves flag 0 and data null.
 */
package com.ixnezo.clib;

public class RFGroupCtrlParam {
	public static int GDT_NONE_SPCAIL = 0;
	public static int GDT_LAMP_COLOR_CTRL = 1;
	
	public int gw_handle;
	public int group_id;
	public int flag;
	public Object data;
	
	public RFGroupCtrlParam(int handle,int group,Object obj) {
		gw_handle = handle;
		group_id = group;
		if(obj instanceof RFLightState) {
			flag = GDT_LAMP_COLOR_CTRL;
			data = obj;
		}
	}
	
}
