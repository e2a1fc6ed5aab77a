/*
 * Stores two kinds of per-device data in one JSON file: a last-time value per device serial, kept
 * as objects in an array under the comm_history_type_info key, and a list of history records per
 * device, kept under the serial's decimal string. Every public method re-reads and re-parses the
 * whole file first, and each save rewrites the whole file from that parsed object, so keys written
 * by the other kind of save are carried over. CommHistory is the record passed between callers and
 * the history arrays.
 */
package com.ixnezo.utils;

import android.content.Context;

import com.ixnezo.clib.CommDetectorHistory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommHistoryUtils {

    // 类型
    private final static String COMMHISTORY_TYPE_JSON = "comm_history_type_info";
    private final static String COMMHISTORY_JSON_DATA_FILE_NAME = "local_comm_history_json";
    private static final String COMMLOCAL_SN = "dev_sn";
    private static final String COMMLOCAL_LAST_TIME = "last_time";
    /**
     * Cap on how many records saveHistoryToJSON lets the merged list reach; it is public and not
     * final, so a change applies to all instances.
     */
    public static int COMMLOCAL_INFO_NUM = 100;
    private static final String COMMLOCAL_VALUE = "value";
    private static final String COMMLOCAL_INFO_TYPE = "info_type";

    /**
     * Parallel lists filled in array order by getAllJsonData, so index i in devSnList, times and
     * getArr names the same entry; saveLastTimeToJSON relies on this to overwrite in place.
     */
    private List<Long> devSnList = new ArrayList<Long>();
    private List<Integer> times = new ArrayList<Integer>();
    /**
     * Returned by getHistoryJsonData itself, so a list obtained earlier is cleared and refilled by
     * the next call on this instance.
     */
    private List<CommHistory> historyList = new ArrayList<CommHistory>();

    private JSONObject getData;
    private JSONArray getArr;
    private File jsonFile;

    private JSONObject getHistoryData;
    private JSONArray getHistoryArr;

    public CommHistoryUtils(Context context) {


        FileUtils fileUtils = new FileUtils(context);
        jsonFile = new File(fileUtils.getFILESPATH() + "/" + COMMHISTORY_JSON_DATA_FILE_NAME);
    }

    /**
     * Loads the last-time array into getData, getArr and the parallel lists. A missing file gives
     * fresh empty objects; on a JSONException parsing stops and fields not yet reached keep their
     * earlier values, which are null on the first call.
     */
    private void getAllJsonData() {
        if (null != jsonFile && jsonFile.exists()) {
            String fileContent = null;

            StringBuffer sb = new StringBuffer();
            InputStream fis = null;
            try {
                fis = new FileInputStream(this.jsonFile);
                byte[] buff = new byte[1024];
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int len;
                while ((len = fis.read(buff)) > 0) {
                    bos.write(buff, 0, len);
                }
                sb.append(bos.toString("UTF-8"));
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            fileContent = sb.toString();

            try {
                getData = new JSONObject(fileContent);
                getArr = getData.getJSONArray(COMMHISTORY_TYPE_JSON);
                int size = getArr.length();
                devSnList.clear();
                times.clear();
                for (int i = 0; i < size; i++) {
                    JSONObject obj = (JSONObject) getArr.get(i);
                    devSnList.add(obj.getLong(COMMLOCAL_SN));
                    times.add(obj.getInt(COMMLOCAL_LAST_TIME));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            getData = new JSONObject();
            getArr = new JSONArray();
        }
    }

    /**
     * Returns the stored last time for devSn, or 0 when the file holds no entry for it.
     */
    public int getHistoryLastTime(long devSn) {
        getAllJsonData();
        int mHistoryLastTime;
        mHistoryLastTime = 0;
        if (devSnList.contains(devSn)) {
            mHistoryLastTime = times.get(devSnList.indexOf(devSn));
            return mHistoryLastTime;
        }
        return mHistoryLastTime;
    }

    /**
     * Inserts or replaces one dev_sn/last_time entry and rewrites the file. Example: with
     * devSnList [111, 222], serial 222 replaces getArr index 1 and serial 333 is appended at index
     * 2. Returns false when updating getData or opening the file fails.
     */
    public boolean saveLastTimeToJSON(long mDevSn, int mHistoryLastTime) {
        getAllJsonData();
        JSONObject obj = new JSONObject();
        try {
            obj.put(COMMLOCAL_SN, mDevSn);
            obj.put(COMMLOCAL_LAST_TIME, mHistoryLastTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null here means the first load could not parse the file, so a new document is started
        // and the old content is overwritten.
        if (getArr == null) {
            getArr = new JSONArray();
        }
        if (devSnList.contains(mDevSn)) {
            try {
                getArr.put(devSnList.indexOf(mDevSn), obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            getArr.put(obj);
        }
        try {
            if (getData == null) {
                getData = new JSONObject();
            }
            // Only this key is replaced; the per-device history arrays in the parsed document are
            // written back unchanged.
            getData.remove(COMMHISTORY_TYPE_JSON);
            getData.put(COMMHISTORY_TYPE_JSON, getArr);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        PrintStream ps = null;
        try {
            ps = new PrintStream(new FileOutputStream(jsonFile));
            ps.print(getData.toString());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (ps != null) {
                ps.close();
            }
        }
        return true;
    }

    /**
     * Reads the array under the serial's decimal string, e.g. 12345 becomes key "12345", into
     * records in file order. A missing file, unparsable content or missing key gives an empty
     * list; a bad element stops parsing but keeps records read before it. is_valid is not stored,
     * so loaded records have it false.
     */
    public List<CommHistory> getHistoryJsonData(long mDevSn) {
        historyList.clear();
        if (null != jsonFile && jsonFile.exists()) {
            String fileContent = null;

            StringBuffer sb = new StringBuffer();
            InputStream fis = null;
            try {
                fis = new FileInputStream(this.jsonFile);
                byte[] buff = new byte[1024];
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int len;
                while ((len = fis.read(buff)) > 0) {
                    bos.write(buff, 0, len);
                }
                sb.append(bos.toString("UTF-8"));
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            fileContent = sb.toString();

            try {
                getHistoryData = new JSONObject(fileContent);
                getHistoryArr = getHistoryData.getJSONArray(Long.toString(mDevSn));
                int size = getHistoryArr.length();
                historyList.clear();
                for (int i = 0; i < size; i++) {
                    CommHistory history_obj = new CommHistory();
                    JSONObject obj = (JSONObject) getHistoryArr.get(i);
                    // getInt then the cast keeps only the low 8 bits, so 200 would come back as
                    // -56.
                    history_obj.value = (byte) obj.getInt(COMMLOCAL_VALUE);
                    try {
                        history_obj.info_type = (byte) obj.getInt(COMMLOCAL_INFO_TYPE);
                    } catch (JSONException e) {
                        // info_type may be stored as a boolean instead of a number; true maps to 1
                        // and false to 0.
                        if (obj.getBoolean(COMMLOCAL_INFO_TYPE)) {
                            history_obj.info_type = 1;
                        } else
                            history_obj.info_type = 0;
                    }
                    history_obj.time_stamp = obj.getInt(COMMLOCAL_LAST_TIME);
                    historyList.add(history_obj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            getHistoryData = new JSONObject();
            getHistoryArr = new JSONArray();
        }
        return historyList;
    }

    /**
     * Merges stored records into listHistory in place and writes the result as this device's
     * array. Stored records whose time_stamp is not already present are appended after the
     * caller's, until the list holds COMMLOCAL_INFO_NUM entries. Example: 98 new records plus 5
     * unmatched stored ones gives 100, with 3 dropped. A list already at 100 or more is written
     * without trimming.
     */
    public boolean saveHistoryToJSON(long mDevSn, List<CommHistory> listHistory) {
        getHistoryJsonData(mDevSn);
        getHistoryArr = new JSONArray();
        boolean isHistory = true;
        for (CommHistory history : historyList) {
            if (listHistory.size() >= COMMLOCAL_INFO_NUM)
                break;
            for (int i = 0; i < listHistory.size(); i++) {
                // Duplicates are judged by time_stamp alone, so a stored record with the same time
                // but a different value gives way to the caller's.
                if (history.time_stamp == listHistory.get(i).time_stamp) {
                    isHistory = false;
                    break;
                }
            }
            if (isHistory)
                listHistory.add(history);
            isHistory = true;
        }
        for (CommHistory add_history : listHistory) {
            JSONObject obj = new JSONObject();
            try {
                obj.put(COMMLOCAL_VALUE, add_history.value);
                obj.put(COMMLOCAL_INFO_TYPE, add_history.info_type);
                obj.put(COMMLOCAL_LAST_TIME, add_history.time_stamp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getHistoryArr.put(obj);
        }
        try {
            if (getHistoryData == null) {
                getHistoryData = new JSONObject();
            }
            getHistoryData.remove(Long.toString(mDevSn));
            getHistoryData.put(Long.toString(mDevSn), getHistoryArr);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        PrintStream ps = null;
        try {
            ps = new PrintStream(new FileOutputStream(jsonFile));
            ps.print(getHistoryData.toString());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (ps != null) {
                ps.close();
            }
        }
        return true;
    }

    /**
     * compareTo sorts by time_stamp descending, newest first. equals and hashCode use value,
     * info_type and time_stamp but not is_valid, so records with equal times but different values
     * compare as 0 yet are not equal.
     */
    public static class CommHistory implements Comparable<CommHistory> {
        public byte value;
        public byte info_type;
        public boolean is_valid;
        public int time_stamp;

        public CommHistory() {
        }

        public CommHistory(CommDetectorHistory comm) {
            this.value = comm.value;
            this.info_type = comm.info_type;
            this.is_valid = comm.is_valid;
            this.time_stamp = comm.time_stamp;
        }

        @Override
        public int compareTo(CommHistory other) {
            if (time_stamp > other.time_stamp) {
                return -1;
            } else if (time_stamp == other.time_stamp) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + info_type;
            result = prime * result + time_stamp;
            result = prime * result + value;
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            CommHistory other = (CommHistory) obj;
            if (info_type != other.info_type)
                return false;
            if (time_stamp != other.time_stamp)
                return false;
            if (value != other.value)
                return false;
            return true;
        }
    }
}
