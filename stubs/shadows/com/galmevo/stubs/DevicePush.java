// Part of the clib_jni stand-in: the alarm a device pushes when its state changes (COMMON_UE_DEV_ERR_PUSH_MSG).
package com.galmevo.stubs;

import com.ixnezo.clib.DevErrInfo;
import com.ixnezo.clib.DevErrItem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class DevicePush {
	/** The last alarm each device pushed, by serial. */
	private static final Map<Long, DevErrItem> last = new HashMap<Long, DevErrItem>();
	/** The devices whose last alarm is not pushed yet. */
	private static final Set<Long> unsent = new HashSet<Long>();

	private DevicePush() {
	}

	static synchronized void reset() {
		last.clear();
		unsent.clear();
	}

	/** The device switched for this cause; its state then is the alarm's data, as AirPlugAlarmInfo reads it. */
	static synchronized void raise(long sn, int cause, boolean onoff, byte mode, byte temp) {
		DevErrItem item = new DevErrItem();
		item.err_type = cause;
		item.err_data = (onoff ? 1 : 0) | (mode & 0xFF) << 8 | (temp & 0xFF) << 16;
		last.put(sn, item);
		unsent.add(sn);
	}

	/** Whether the device has an alarm to push; it counts as pushed from then on. */
	static synchronized boolean unsent(long sn) {
		return unsent.remove(sn);
	}

	static synchronized DevErrInfo info(long sn) {
		DevErrInfo info = new DevErrInfo();
		DevErrItem item = last.get(sn);
		info.push_err_items = item == null ? new DevErrItem[0] : new DevErrItem[] { item };
		return info;
	}
}
