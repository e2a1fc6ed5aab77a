/*
 * Moves door history from an older JSON file in the app's files folder into the per-device store
 * kept by CommLocHisHelper. A single shared instance reads and parses the file once, when it is
 * built. transformHisToNew then converts one device's entries and marks that device as done in
 * ConfigUtils. It also removes the device's data from the in-memory JSON and rewrites the file, or
 * deletes it once nothing is left.
 */
package com.galmevo.common;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HistoryTransferHelper {

    private static final String HIS_OLD_FILE_NAME = "local_door_history_json";

    /**
     * Parsed file contents: per-device arrays keyed by the serial as a string, plus an index
     * array. They stay in memory and are written back after each device is moved.
     */
    private JSONObject mHisOldJson = null;

    private Context mContext = null;
    private File mHisOldFile = null;
    /**
     * Set only when the instance is built, so a file that appears later is not seen.
     */
    private boolean mIsExistHisFile = false;

    private CommLocHisHelper<RfCommHistoryItem> mNewHisHelper = null;

    private static HistoryTransferHelper INSTANCE = null;

    public static HistoryTransferHelper getInstance(Context mContext) {
        if (INSTANCE == null) {
            synchronized (HistoryTransferHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new HistoryTransferHelper(mContext);
                }
            }
        }
        // The context is replaced on every call, but the file path stays the one worked out from
        // the first context.
        INSTANCE.mContext = mContext;
        return INSTANCE;
    }

    private HistoryTransferHelper(Context mContext) {
        this.mContext = mContext;
        FileUtils fileUtils = new FileUtils(mContext);
        mHisOldFile = new File(fileUtils.getFILESPATH() + "/" + HIS_OLD_FILE_NAME);
        if (null != mHisOldFile && mHisOldFile.exists()) {
            mIsExistHisFile = true;
            readJsonFormLocalFile();
        }
    }

    /** 历史转化执行 */
    public void transformHisToNew(long mDevSn) {
        try {
            // 记录当前设备是否完成转换的配置不存在则,进行转换
            if (mIsExistHisFile && mHisOldJson != null
                    && !ConfigUtils.take(String.valueOf(mDevSn), false)) {
                mNewHisHelper = new CommLocHisHelper<RfCommHistoryItem>(
                        mContext, mDevSn, RfCommHistoryItem.class);
                JSONArray disk_index_jsonArr = mHisOldJson
                        .getJSONArray("door_history_type_info");
                // The first entry for this device is removed from the in-memory index array, and
                // the new store's last index is set to -1.
                for (int i = 0; disk_index_jsonArr != null && i < disk_index_jsonArr.size(); i++) {
                    if (disk_index_jsonArr.getJSONObject(i).getLong("dev_sn") == mDevSn) {
                        mNewHisHelper.setLastIndex(-1);
                        disk_index_jsonArr.remove(i);
                        break;
                    }
                }

                JSONArray doorHis = mHisOldJson.getJSONArray(String
                        .valueOf(mDevSn));
                List<RfCommHistoryItem> list = new ArrayList<RfCommHistoryItem>();
                if (doorHis != null && !doorHis.isEmpty()) {
                    // 所有条目
                    for (int i = doorHis.size() - 1; i >= 0; i--) {
                        JSONObject jsonObject = doorHis.getJSONObject(i);
                        RfCommHistoryItem item = new RfCommHistoryItem();
                        // Numbers are cast to byte, which keeps only the low 8 bits, so 300
                        // becomes 44.
                        item.timestamp = jsonObject.getIntValue("last_time");
                        item.type = (byte) jsonObject.getIntValue("info_type");
                        item.value = jsonObject.getBoolean("value") ? (byte) 1
                                : (byte) 0;
                        item.ex_type = (byte) jsonObject
                                .getIntValue("extra_type");
                        item.ex_value = (byte) jsonObject
                                .getIntValue("extra_value");
                        list.add(item);
                    }
                }

                // Once this flag is saved, the device is skipped on later calls, whatever happens
                // in the file rewrite below.
                mNewHisHelper.saveHistory(list);
                ConfigUtils.save(String.valueOf(mDevSn), true);

                // 删除某个设备的历史的历史项
                deleteJsonToSaveFile(mDevSn);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void deleteJsonToSaveFile(long mDevSn) {
        // If the object is empty once the device key is gone, the file is deleted; otherwise the
        // remaining JSON replaces the file contents.
        mHisOldJson.remove(String.valueOf(mDevSn));
        if (mHisOldJson.isEmpty()) {
            mHisOldFile.delete();
        } else {
            FileOutputStream fops = null;
            try {
                // Opening the stream truncates the file, so the remaining JSON replaces it whole;
                // write errors are only printed.
                fops = new FileOutputStream(mHisOldFile);
                fops.write(mHisOldJson.toJSONString().getBytes());
                fops.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fops != null) {
                    try {
                        fops.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /** 读取本地旧历史文件 */
    private void readJsonFormLocalFile() {
        FileInputStream fis = null;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            fis = new FileInputStream(mHisOldFile);
            // Reads the file in 1024-byte chunks and decodes each chunk with the platform default
            // charset before parsing the whole text.
            byte[] buffer = new byte[1024];
            int byttemp = -1;
            while ((byttemp = fis.read(buffer)) != -1) {
                stringBuilder.append(new String(buffer, 0, byttemp));
            }
            mHisOldJson = JSON.parseObject(stringBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();
            // If reading or parsing throws, an empty object is used, so no device finds data to
            // move.
            mHisOldJson = new JSONObject();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
