/*
 * Base record for a device object held by a DevInfo, keyed by serial number, with an object type
 * and a binding status. Its predicates classify the object by that type, by the Slave dev_type, or
 * by the status.
 */
package com.ixnezo.clib;

import android.text.TextUtils;

import com.ixnezo.utils.MyUtils;

public class Obj {
	public static final int OT_UNKNOW = 0;
	public static final int OT_SLAVE = 1;
	public static final int OT_USB_VIDEO = 2;
	public static final int OT_APPLIANCES = 3;

	public static final int BMS_UNBIND = 0;
	public static final int BMS_BINDING = 1;
	public static final int BMS_BIND_ONLINE = 2;
	public static final int BMS_BIND_OFFLINE = 3;
	public static final int BMS_BIND_ERROR = 4;
	public static final int BMS_REBIND = 5;
	public static final int BMS_LOGINING = 6;
	public static final int BMS_MAX = 7;

	public long sn;
	public int type;
	public int handle;
	public String name;
	public boolean is_type_last = false;
	public DevInfo dev_info;
	public int status;
	Object priv;


	public boolean isBindingOnline() {
		if (this.status == BMS_BIND_ONLINE) {
			return true;
		}
		return false;
	}

	/**
	 * An OT_SLAVE object is cast to Slave, so every object with that type must be a Slave instance
	 * or a ClassCastException follows.
	 */
	public boolean has_video() {
		if (this.type == OT_USB_VIDEO) {
			return true;
		}
		if (this.type == OT_SLAVE) {
			Slave slave = (Slave) this;
			if (slave.dev_type == Slave.IJ_003 || slave.dev_type == Slave.IJ_803) return true;
		}
		return false;
	}

	public boolean has_plug() {
		if ((this.type == OT_SLAVE)) {
			Slave slave = (Slave) this;
			if (slave.dev_type == Slave.IJ_008) {
				return true;
			}
		}
		return false;
	}


	public boolean has_appliances() {
		if (this.type == OT_APPLIANCES) {
			return true;
		}
		return false;
	}

	public boolean is_main() {
		// Identity test against the first entry of dev_info.objs, which needs dev_info set and
		// objs non-empty.
		return this == dev_info.objs[0];
	}

	public String getObjName(){
		if(TextUtils.isEmpty(name)){
			// A null or empty name falls back to the formatted serial number.
			return MyUtils.FormatSn(sn);
		}else{
			return name;
		}
	}


	/**
	 * 判断绑定子设备是否属于模块下
	 * @return true，则确定属于模块；
	 *          false，则表示不确定
	 */
	public boolean slaveBelongsGateway(){
		// Online, offline and logining count as belonging. Unbind, binding, error, rebind and any
		// other status return false.
		boolean belongs = false;
		if (this.status == Obj.BMS_BIND_ONLINE
				|| this.status == Obj.BMS_BIND_OFFLINE
				|| this.status == Obj.BMS_LOGINING){
			belongs = true;
		}
		return belongs;
	}

}
