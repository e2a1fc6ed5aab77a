/*
 * Keeps per-lock data in one JSON file in the app's files directory. A shared array under a fixed
 * key maps each device serial number to a last-action timestamp, and one array per serial number,
 * keyed by its decimal string, holds that device's lock action records. Each public reader or
 * writer first rereads the whole file into a cached JSONObject, changes only its own key, then
 * rewrites the entire object, so the timestamp array and each device's history survive one
 * another's writes. A static helper merges an incremental history list into a local one by finding
 * where they overlap.
 */
package com.galmevo.rf.lock;

import android.content.Context;

import com.ixnezo.clib.RFDoorHistoryInfo;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoorHistoryLocalUtil {
	private static final String DOORHISTORY_JSON_DATA_FILE_NAME = "local_door_history_json";
	private static final String DOORHISTORY_TYPE_JSON = "door_history_type_info";
	private static final String DOORLOCAL_SN = "dev_sn";// 设备SN
	private static final String DOORLOCAL_LAST_TIME = "last_time";// 门锁动作的时间戳
	private static final String DOORLOCAL_VALUE = "value";// true开门 false关门
	private static final String DOORLOCAL_INFO_TYPE = "info_type";// 门锁动作的信息类型
	private static final String DOORLOCAL_EXTRA_TYPE = "extra_type";// 额外数据类型
	private static final String DOORLOCAL_EXTRA_VALUE = "extra_value";// 额外数据

	/**
	 * Cap used by saveHistoryToJSON: stored records are appended to the caller's list only while
	 * it holds fewer than this many; it is public and non-final, so changing it changes the cap
	 * for every instance.
	 */
	public static int DOORLOCAL_INFO_NUM = 200;//门锁锁控保存自定义记录的条数

	/**
	 * Parallel to times and to getArr: index i in each refers to the same device, which lets the
	 * save and delete methods find a JSON entry by the serial number's list position.
	 */
	private List<Long> devSnList = new ArrayList<>();
	private List<Integer> times = new ArrayList<>();
	/**
	 * One instance reused across calls: getHistoryJsonData clears, refills and returns this same
	 * list.
	 */
	private List<RFDoorHistoryInfo> historyList = new ArrayList<>();

	// 保存设备信息ID以及时间
	private File jsonFile;

	/**
	 * Whole-file object from the last getAllDoorJsonData; writes serialize all of it, so history
	 * keys read with it are kept.
	 */
	private JSONObject getData;
	private JSONArray getArr;
	/**
	 * The same file read again for history; it holds every device's array plus the timestamp
	 * array.
	 */
	private JSONObject getHistoryData;
	private JSONArray getHistoryArr;

	public DoorHistoryLocalUtil(Context context) {
		FileUtils fileUtils = new FileUtils(context);
		// The timestamp data and every history array share this single file.
		jsonFile = new File(fileUtils.getFILESPATH()
				+ "/" + DOORHISTORY_JSON_DATA_FILE_NAME);// 门锁返回的历史记录
	}

	private void getAllDoorJsonData() {
		if (null != jsonFile && jsonFile.exists()) {
			FileInputStream inputStream = null;

			StringBuffer buffer = new StringBuffer();
			try {
				inputStream = new FileInputStream(jsonFile);
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] b = new byte[1024];
				int n;
				// Reads 1 KB chunks until read returns -1 at end of file.
				while ((n = inputStream.read(b)) > 0) {
					bytes.write(b, 0, n);
				}
				buffer.append(bytes.toString("UTF-8"));
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (inputStream != null)
						inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				// An empty buffer from a failed read makes this constructor throw JSONException,
				// which the catch below handles.
				getData = new JSONObject(buffer.toString());
				getArr = getData.getJSONArray(DOORHISTORY_TYPE_JSON);
				int length = getArr.length();
				// Cleared only after the array is found, then refilled in file order so indices
				// line up with getArr.
				devSnList.clear();
				times.clear();
				for (int i = 0; i < length; i++) {
					JSONObject obj = (JSONObject) getArr.get(i);
					devSnList.add(obj.getLong(DOORLOCAL_SN));
					times.add(obj.getInt(DOORLOCAL_LAST_TIME));
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			// No file yet: empty containers let the first save create it.
			getData = new JSONObject();
			getArr = new JSONArray();
		}
	}

	/**
	 * Rereads the file on each call; returns 0 when the serial number has no entry.
	 */
	public int getDoorLastTime(long sn) {
		getAllDoorJsonData();
		if (devSnList.contains(sn)) {
			return times.get(devSnList.indexOf(sn));
		}
		return 0;
	}

	/**
	 * Upserts {dev_sn, last_time}: if devSnList is [11, 22] and sn is 22, put(1, obj) overwrites
	 * the second entry; sn 33 would be appended as a third.
	 */
	public boolean saveLastTimeToJSON(long sn, int time) {
		getAllDoorJsonData();
		JSONObject obj = new JSONObject();
		try {
			obj.put(DOORLOCAL_SN, sn);
			obj.put(DOORLOCAL_LAST_TIME, time);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (null == getArr) {
			getArr = new JSONArray();
		}
		if (devSnList.contains(sn)) {
			try {
				getArr.put(devSnList.indexOf(sn), obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			getArr.put(obj);
		}
		PrintStream outputStream = null;
		try {
			if (getData == null) {
				getData = new JSONObject();
			}
			getData.remove(DOORHISTORY_TYPE_JSON);
			getData.put(DOORHISTORY_TYPE_JSON, getArr);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		try {
			// FileOutputStream truncates the file; PrintStream keeps later write errors internally
			// instead of throwing, so only failing to open the file returns false.
			outputStream = new PrintStream(new FileOutputStream(jsonFile));
			outputStream.print(getData.toString());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (outputStream != null) {
				outputStream.close();
			}
		}
		return true;
	}

	/**
	 * Rebuilds the array without sn's entries by checking each index against devSnList, which
	 * shares getArr's order; entries past devSnList's end are copied unchanged.
	 */
	public boolean delLastTimeToJSON(long sn) {
		getAllDoorJsonData();
		if (null == getArr) {
			return false;
		}
		JSONArray arr = new JSONArray();
		for (int i = 0; i < getArr.length(); i++) {
			// 跳过要删除的设备SN对应的条目
			if (i >= devSnList.size() || devSnList.get(i) != sn) {
				try {
					arr.put(getArr.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
					return false;
				}
			}
		}

		PrintStream outputStream = null;
		try {
			if (getData == null) {
				getData = new JSONObject();
			}
			getData.remove(DOORHISTORY_TYPE_JSON);
			getData.put(DOORHISTORY_TYPE_JSON, arr);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		try {
			outputStream = new PrintStream(new FileOutputStream(jsonFile));
			outputStream.print(getData.toString());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (outputStream != null) {
				outputStream.close();
			}
		}
		return true;
	}

	/**
	 * Converts the array stored under sn's decimal string into records; if that key is absent,
	 * getJSONArray throws and the already cleared list comes back empty while getHistoryData still
	 * holds the parsed file.
	 */
	public List<RFDoorHistoryInfo> getHistoryJsonData(long sn) {
		if (null != jsonFile && jsonFile.exists()) {
			FileInputStream inputStream = null;

			StringBuffer buffer = new StringBuffer();
			try {
				inputStream = new FileInputStream(jsonFile);
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] b = new byte[1024];
				int n;
				while ((n = inputStream.read(b)) > 0) {
					bytes.write(b, 0, n);
				}
				buffer.append(bytes.toString("UTF-8"));
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (inputStream != null)
						inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				historyList.clear();
				getHistoryData = new JSONObject(buffer.toString());
				getHistoryArr = getHistoryData.getJSONArray(Long.toString(sn));
				int length = getHistoryArr.length();
				for (int i = 0; i < length; i++) {
					RFDoorHistoryInfo historyInfo = new RFDoorHistoryInfo();
					JSONObject obj = (JSONObject) getHistoryArr.get(i);
					historyInfo.value = obj.getBoolean(DOORLOCAL_VALUE);
					try {
						// Numbers are narrowed to a byte; a stored boolean makes getInt throw and
						// is mapped below, true to 0x01 and false to 0x00.
						historyInfo.info_type = (byte) obj.getInt(DOORLOCAL_INFO_TYPE);
					} catch (JSONException e) {
						// 信息类型以前是boolean 类型 ，可能有本地记录还是老的，需要转换
						if (obj.getBoolean(DOORLOCAL_INFO_TYPE)) {
							historyInfo.info_type = 0x01;
						} else {
							historyInfo.info_type = 0x00;
						}
					}
					historyInfo.time_stamp = obj.getInt(DOORLOCAL_LAST_TIME);
					// The save methods store these as numbers; the cast keeps only the low 8 bits.
					historyInfo.ex_type = (byte) obj.getInt(DOORLOCAL_EXTRA_TYPE);
					historyInfo.ex_value = (byte) obj.getInt(DOORLOCAL_EXTRA_VALUE);
					historyList.add(historyInfo);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			getHistoryData = new JSONObject();
			getHistoryArr = new JSONArray();
		}
		return historyList;
	}

	/**
	 * Merges stored records for sn into the caller's list, which is changed in place, then makes
	 * that list the whole stored array for sn; incoming entries stay first and stored ones follow
	 * in stored order, skipping any equal to an entry already in the list.
	 */
	public boolean saveHistoryToJSON(long sn, List<RFDoorHistoryInfo> list) {
		getHistoryJsonData(sn);

		getHistoryArr = new JSONArray();// 防止重复的时候会出现一样的条目
		//控制json文件中门锁记录条数
		for (RFDoorHistoryInfo info1 : historyList) {
			// With 150 incoming records and 100 stored, 20 of them duplicates, the first 50 unique
			// stored records are added and the loop stops at 200; a list already at the cap gets
			// none.
			if (list.size() < DOORLOCAL_INFO_NUM) {
				boolean res = true;
				for (int a = 0; a < list.size(); a++) {
					if (info1.equals(list.get(a))) {
						res = false;
						break;
					}
				}
				if (res) {
					list.add(info1);
				}
			} else {
				break;
			}
		}

		// Every entry is written, including any beyond the cap that the caller passed in.
		for (RFDoorHistoryInfo info : list) {
			JSONObject obj = new JSONObject();
			try {
				obj.put(DOORLOCAL_VALUE, info.value);
				obj.put(DOORLOCAL_INFO_TYPE,info.info_type);
				obj.put(DOORLOCAL_LAST_TIME, info.time_stamp);
				obj.put(DOORLOCAL_EXTRA_TYPE, info.ex_type);
				obj.put(DOORLOCAL_EXTRA_VALUE, info.ex_value);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			getHistoryArr.put(obj);
		}

		PrintStream outputStream = null;
		try {
			if (getHistoryData == null) {
				getHistoryData = new JSONObject();
			}
			getHistoryData.remove(Long.toString(sn));
			getHistoryData.put(Long.toString(sn), getHistoryArr);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		try {
			File tmpFile = jsonFile;
			outputStream = new PrintStream(new FileOutputStream(tmpFile));
			outputStream.print(getHistoryData.toString());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (outputStream != null) {
				outputStream.close();
			}
		}
		return true;
	}

	/**
	 * 保存传入list中新的锁控记录
	 * @param newList  新记录
	 */
	public boolean saveNewHistoryToJSON(long sn, List<RFDoorHistoryInfo> newList) {
		// Null or empty input returns true without touching the file; otherwise sn's array is
		// replaced by newList alone, and getHistoryJsonData runs only to load the other keys so
		// the rewrite keeps them.
		if (newList==null||newList.size()==0){
			return true;
		}
		getHistoryJsonData(sn);

		getHistoryArr = new JSONArray();// 防止重复的时候会出现一样的条目

		for (RFDoorHistoryInfo info : newList) {
			JSONObject obj = new JSONObject();
			try {
				obj.put(DOORLOCAL_VALUE, info.value);
				obj.put(DOORLOCAL_INFO_TYPE,info.info_type);
				obj.put(DOORLOCAL_LAST_TIME, info.time_stamp);
				obj.put(DOORLOCAL_EXTRA_TYPE, info.ex_type);
				obj.put(DOORLOCAL_EXTRA_VALUE, info.ex_value);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			getHistoryArr.put(obj);
		}

		PrintStream outputStream = null;
		try {
			if (getHistoryData == null) {
				getHistoryData = new JSONObject();
			}
			getHistoryData.remove(Long.toString(sn));
			getHistoryData.put(Long.toString(sn), getHistoryArr);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		try {
			File tmpFile = jsonFile;
			outputStream = new PrintStream(new FileOutputStream(tmpFile));
			outputStream.print(getHistoryData.toString());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (outputStream != null) {
				outputStream.close();
			}
		}
		return true;
	}

	/**
	 * 删除这个device SN记录
	 */
	public boolean delHistoryToJSON(long sn) {
		// Loading the whole file first means removing sn's key and rewriting keeps the timestamp
		// array and other devices' histories; an absent key still causes a rewrite.
		getHistoryJsonData(sn);
		if (null == getHistoryData) {
			getHistoryData = new JSONObject();
		}
		getHistoryData.remove(Long.toString(sn));

		PrintStream outputStream = null;

		try {
			File tmpFile = jsonFile;
			outputStream = new PrintStream(new FileOutputStream(tmpFile));
			outputStream.print(getHistoryData.toString());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (outputStream != null) {
				outputStream.close();
			}
		}
		return true;
	}

	/**
	 * 合并两组历史记录
	 * @param listA 增量历史数据
	 * @param listB 本地锁控历史数据
	 */
	public static void combineHistoryList(List<RFDoorHistoryInfo> listA, List<RFDoorHistoryInfo> listB){
		// Appends listA to listB in place; an empty or null listA leaves listB untouched and an
		// empty listB receives all of listA.
		if (listA == null || listA.isEmpty()) {
			return;
		}
		if (listB == null) {
			listB = new ArrayList<>();
		}
		if (listB.isEmpty()) {
			listB.addAll(listA);
			return;
		}

		// When listA's first timestamp is earlier than listB's last, no overlap is sought and all
		// of listA is appended.
		if (listA.get(0).time_stamp < listB.get(listB.size() - 1).time_stamp) {
			listB.addAll(listA);
			return;
		}

		int bSize = listB.size();
		int aSize = listA.size();

		RFDoorHistoryInfo aInfo0 = listA.get(0);
		// k counts how many leading listA entries matched at the latest candidate position and is
		// reported in the log if no overlap is found.
		int k = 1;

		for (int i = 0; i < bSize; i++) {
			RFDoorHistoryInfo bInfo = listB.get(i);
			if (aInfo0.equals(bInfo)) {
				// 检查listB后续条目是否能 跟listA的全部条目重合
				for (k = 1; i + k < bSize && k < aSize; k++) {
					if (listA.get(k).equals(listB.get(i + k))) {
					} else {
						break;
					}
				}

				// A match reaching listB's end or covering all of listA is accepted, and only
				// listA's unmatched tail is appended: for listB [p, x, y] and listA [x, y, z], at
				// i=1 k rises to 2, i+k reaches bSize, and [z] is appended.
				if (i + k >= bSize || k >= aSize) {
					// 合并
					listB.addAll(listA.subList(k, aSize));
					return;
				}
			}
		}
		
		// With no overlap found, the lists are logged and all of listA is appended, which may
		// repeat entries already in listB.
		Log.Activity.e("合并数据可能有误 k = " + k + " ,srcList = " + listA + " ,dstList = " + listB);
		listB.addAll(listA);
	}

}
