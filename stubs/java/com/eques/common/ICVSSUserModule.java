// Stand-in for the door-bell camera SDK's ICVSSUserModule (com.eques): holds the session and turns its answers into the app's com.hutlon.eques broadcasts.
package com.eques.common;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.eques.entity.EquesDeviceAlarmInfo;
import com.eques.entity.EquesDeviceDetailInfo;
import com.eques.icvss.api.ICVSSListener;
import com.eques.icvss.api.ICVSSUserInstance;

import org.json.JSONObject;

public class ICVSSUserModule implements ICVSSListener {
	private static final String PREFIX = "com.hutlon.eques.";
	private static ICVSSUserModule sInstance;

	private final ICVSSListener listener;
	private ICVSSUserInstance icvss;

	private ICVSSUserModule(ICVSSListener listener) {
		this.listener = listener;
	}

	public static synchronized ICVSSUserModule getInstance(ICVSSListener listener) {
		if (sInstance == null) {
			sInstance = new ICVSSUserModule(listener);
		}
		return sInstance;
	}

	public synchronized ICVSSUserInstance getIcvss() {
		if (icvss == null) {
			icvss = new ICVSSUserInstance(this);
		}
		return icvss;
	}

	/** Logs out and drops the session; the next getInstance starts a new one. */
	public void closemUserICVSSModule() {
		synchronized (ICVSSUserModule.class) {
			if (icvss != null) {
				icvss.equesUserLogOut(true);
				icvss = null;
			}
			if (sInstance == this) {
				sInstance = null;
			}
		}
	}

	@Override
	public void onDisconnect(int statusCode) {
		if (listener != null) {
			listener.onDisconnect(statusCode);
		}
	}

	@Override
	public void onPingPong(int status) {
		if (listener != null) {
			listener.onPingPong(status);
		}
	}

	@Override
	public void onMessageResponse(JSONObject msg) {
		if (listener != null) {
			listener.onMessageResponse(msg);
		}
		String method = msg.optString("method");
		String json = msg.toString();
		Intent intent;
		switch (method) {
		case "bdylist":
			intent = new Intent(PREFIX + "LIST_INFO_ACTION").putExtra("listinfo", json);
			break;
		case "devst":
			intent = new Intent(PREFIX + "DEVST_ACTION_RESULT").putExtra("bid", msg.optString("bid"))
					.putExtra("status", msg.optString("status"));
			break;
		case "devinfo":
			intent = new Intent(PREFIX + "DEVICE_EQUIPMENT_DETAIL_INFO_ACTION").putExtra("alarmDetailInfo",
					JSON.parseObject(json, EquesDeviceDetailInfo.class));
			break;
		case "pirinfo":
			intent = new Intent(PREFIX + "DEVICE_ALARM_INFO_ACTION").putExtra("alarmInfo",
					JSON.parseObject(json, EquesDeviceAlarmInfo.class));
			break;
		case "setpir":
			intent = new Intent(PREFIX + "DEVICE_ALARM_SET_RESULT_ACTION").putExtra("alarmSetResult",
					JSON.parseObject(json, EquesDeviceAlarmInfo.class));
			break;
		case "alarmenable":
			intent = result(PREFIX + "SET_ALARM_ENABLE_RESULT_ACTION", msg);
			break;
		case "dblight":
			intent = result(PREFIX + "SET_ALARM_DB_LIGHT_ENABLE_RESULT_ACTION", msg);
			break;
		case "ringtone":
			intent = result(PREFIX + "SET_DOORBELL_RING_RESULT_ACTION", msg);
			break;
		case "restart":
			intent = result(PREFIX + "RESTART_DEVICE_RESULT_ACTION", msg);
			break;
		case "nick":
			intent = new Intent(PREFIX + "SET_NICKNAME_ACTION").putExtra("code", msg.optInt("code"));
			break;
		case "upgrade":
			intent = new Intent(PREFIX + "UPGRADE_ACTION_RESULT").putExtra("result", msg.optString("result"));
			break;
		case "alarmlist":
			intent = new Intent(PREFIX + "ALARM_INFO_ACTION").putExtra("activity_alarminfo_extra", json);
			break;
		case "alarmdel":
			intent = new Intent(PREFIX + "DELETE_ALARMINFO_ACTION").putExtra("code", msg.optInt("code"));
			break;
		case "ringlist":
			intent = new Intent(PREFIX + "RING_RECORD").putExtra("activity_ringrecord_extra", json);
			break;
		case "ringdel":
			intent = new Intent(PREFIX + "DELETE_GUEST_ACTION").putExtra("code", msg.optInt("code"));
			break;
		case "addreq":
			intent = new Intent(PREFIX + "ADD_ACTION").putExtra("reqId", msg.optString("reqId"))
					.putExtra("bid", msg.optString("bid"));
			break;
		case "addresult":
			intent = new Intent(PREFIX + "ADD_ACTION_RESULT").putExtra("result", msg.optString("result"))
					.putExtra("jsonMsg", json);
			break;
		case "bdyremoved":
			intent = new Intent(PREFIX + "ON_BDY_REMOVED_ACTION_RESULT").putExtra("jsonMsg", json);
			break;
		default:
			return;
		}
		app().sendBroadcast(intent);
	}

	private static Intent result(String action, JSONObject msg) {
		return new Intent(action).putExtra("result", msg.optInt("result")).putExtra("from", msg.optString("from"));
	}

	private static Context app() {
		try {
			return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			throw new IllegalStateException("no application", e);
		}
	}
}
