// Stand-in for the door-bell camera SDK's EquesHelper (com.eques): the app's door-bell tables in SQLiteHelper, bound to a Context.
package com.eques.common;

import android.content.Context;

import com.eques.entity.EquesAlarmInfo;
import com.eques.entity.EquesCapture;
import com.eques.entity.EquesGuestLogEntity;
import com.ixnezo.utils.SQLiteHelper;

import java.util.ArrayList;
import java.util.List;

public class EquesHelper {
	private final Context context;
	private final SQLiteHelper db = SQLiteHelper.getInstance();

	private EquesHelper(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static EquesHelper getHelper(Context context) {
		return new EquesHelper(context);
	}

	public ArrayList<EquesCapture> getEquesCapture(String date, String bid) {
		return db.getEquesCapture(context, date, bid);
	}

	public ArrayList<EquesCapture> getGroupByEquesCapture(String bid) {
		return db.getGroupByEquesCapture(context, bid);
	}

	public void deleteEquesCaptureByName(String name, String bid) {
		db.deleteEquesCaptureByName(context, name, bid);
	}

	public void deleteEquesCaptureByDate(String date, String bid) {
		db.deleteEquesCaptureByDate(context, date, bid);
	}

	public boolean saveEquesGuest(EquesGuestLogEntity entity) {
		return db.saveEquesGuest(context, entity);
	}

	public int isExistEquesGuestByLogmillisec(String logmillisec, String bid) {
		return db.isExistEquesGuestByLogmillisec(context, logmillisec, bid);
	}

	public String getMaxLogmillisec(String bid) {
		return db.getMaxLogmillisec(context, bid);
	}

	public boolean saveGuestPicByLogmillisec(String logmillisec, String path, String picName, String bid) {
		return db.saveGuestPicByLogmillisec(context, logmillisec, path, picName, bid);
	}

	public ArrayList<EquesGuestLogEntity> getEquesGuest(String bid) {
		return db.getEquesGuest(context, bid);
	}

	public void deleteEquesGuestByLogmillisec(String logmillisec, String bid) {
		db.deleteEquesGuestByLogmillisec(context, logmillisec, bid);
	}

	public void deleteAllEquesGuest(String bid) {
		db.deleteAllEquesGuest(context, bid);
	}

	public boolean saveEquesAlarmInfo(EquesAlarmInfo info) {
		return db.saveEquesAlarmInfo(context, info);
	}

	public void saveEquesAlarmInfos(List<EquesAlarmInfo> infos) {
		db.saveEquesAlarmInfos(context, infos);
	}

	public void updateAllEquesAlarmIsScan(String bid, String isScan) {
		db.updateAllEquesAlarmIsScan(context, bid, isScan);
	}

	public String getMinAlarmInfoTime(String bid) {
		return db.getMinAlarmInfoTime(context, bid);
	}

	public String getMaxAlarmInfoTimeAndIScan(String bid, String isScan) {
		return db.getMaxAlarmInfoTimeAndIScan(context, bid, isScan);
	}

	public void deleteEquesAlarmInfoByMinTime(String time, String bid) {
		db.deleteEquesAlarmInfoByMinTime(context, time, bid);
	}

	public int queryEquesAlarmInfoUnreadHisNum(String bid) {
		return db.getUnreadHisNum(context, bid);
	}

	public void updateEquesAlarmIsScan(String bid, String time, String isScan) {
		db.updateEquesAlarmIsScan(context, bid, time, isScan);
	}

	public String getMaxAlarmInfoTime(String bid) {
		return db.getMaxAlarmInfoTime(context, bid);
	}

	public int isExistEquesAlarmInfoByTime(String time, String bid) {
		return db.isExistEquesAlarmInfoByTime(context, time, bid);
	}

	public boolean saveUrlByTime(String time, String url, String bid) {
		return db.saveUrlByTime(context, time, url, bid);
	}

	public boolean savePathByTime(String time, String path, String bid) {
		return db.savePathByTime(context, time, path, bid);
	}

	public boolean saveNameByTime(String time, String name, String bid) {
		return db.saveNameByTime(context, time, name, bid);
	}

	public void deleteEquesAlarmInfoByTime(String time, String bid) {
		db.deleteEquesAlarmInfoByTime(context, time, bid);
	}

	public void deleteEquesAlarmInfoByTimes(List<String> times, String bid) {
		db.deleteEquesAlarmInfoByTimes(context, times, bid);
	}

	public void deleteAllEquesAlarmInfoByTime(String bid) {
		db.deleteAllEquesAlarmInfoByTime(context, bid);
	}

	public ArrayList<EquesAlarmInfo> getEquesAlarmInfo(String bid) {
		return db.getEquesAlarmInfo(context, bid);
	}

	public ArrayList<EquesAlarmInfo> queryEquesAlarmInfoByDate(String bid, String startTime, String endTime) {
		return db.queryEquesAlarmInfoByDate(context, bid, startTime, endTime);
	}
}
