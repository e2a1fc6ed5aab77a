package com.ixnezo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.galmevo.airplug.CLibApplication;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;

/** Keeps on the phone the type of each slave a device reports, by serial number. */
public class ObjLocalInfoUtil {
	private static final String PREFS = "obj_local_type";
	private static ObjLocalInfoUtil instance;
	private final SharedPreferences sp;

	private ObjLocalInfoUtil() {
		sp = CLibApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static synchronized ObjLocalInfoUtil getInstance() {
		if (instance == null) {
			instance = new ObjLocalInfoUtil();
		}
		return instance;
	}

	/** Stores "dev_type,ext_type" of every object of the device. */
	public void setDevAllObjType(DevInfo dev) {
		if (dev == null || dev.objs == null) {
			return;
		}
		SharedPreferences.Editor editor = sp.edit();
		for (Obj obj : dev.objs) {
			if (obj instanceof Slave) {
				Slave slave = (Slave) obj;
				editor.putString(String.valueOf(slave.sn), slave.dev_type + "," + slave.ext_type);
			}
		}
		editor.apply();
	}
}
