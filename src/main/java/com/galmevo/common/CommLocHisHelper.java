/*
 * Keeps one device's history records, plus three integers (lastIndex, lastReadIndex and version),
 * in memory and persists them all as one JSON document in a per-serial file under the app's files
 * directory. The constructor reads and parses that file. When the file is missing, empty or
 * unparsable, it starts from an empty model instead. Setters change only memory; each save method
 * writes the whole model. Every write first runs filterHistories, which drops records the listener
 * rejects, keeps only the newest mMaxSaveCount entries and then calls the version check.
 */
package com.galmevo.common;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 历史数据辅助类
 *
 * 该类用于保存设备的历史数据和当前index
 */
public class CommLocHisHelper<T extends Serializable>
{
    /**
     * Both callbacks run inside filterHistories during every save. isHisValid runs once per record
     * before trimming. checkVersion runs once afterwards with the whole model, and its boolean
     * result is not used.
     */
    public static interface OnCheckHisValidListener<T>
    {
        /**
         * 是否应该保留该条历史记录
         * @param t 历史记录
         * @return true 保留  false 删除
         */
        boolean isHisValid(T t);

        /**
         * 检查历史数据的版本
         */
        boolean checkVersion(HistoryItem<T> item);
    }

    /**
     * Default cap on the number of records written per save; setMaxCount can replace it with any
     * positive value.
     */
    private final static int DEF_SAVE_COUNT=200;
    private final static String DEF_HIS_SAVE_DIR_NAME = "history_set";
    /**
     * Keys read from the saved JSON by parseJsonToModel. A missing numeric key reads as 0, and a
     * missing history key reads as null, which is then replaced by an empty list.
     */
    private final static String KEY_DEV_SN= "sn";
    private final static String KEY_LAST_INDEX = "lastIndex";
    private final static String KEY_HIS_DEV = "historys";
    private final static String KEY_LAST_READ_INDEX = "lastReadIndex";
    private final static String KEY_VERSION = "version";

    /**
     * Never null once the constructor returns, because a failed or skipped parse is followed by
     * building an empty model.
     */
    private HistoryItem<T> mHistoryItem = null;
    /**
     * One file per device serial; for example, serial 42 maps to history_set/his_42.
     */
    private File mHisFile = null;
    private Class<T> mClass = null;
    private OnCheckHisValidListener<T> mCheckHisValidListener = null;
    private int mMaxSaveCount = DEF_SAVE_COUNT;
    public CommLocHisHelper(Context context, long sn, Class<T> clazz)
    {
        // If the directory cannot be created, the later FileOutputStream throws, and
        // saveHistoryItemToFile catches it and returns false.
        File saveDir = new File(context.getFilesDir().getAbsoluteFile(),  DEF_HIS_SAVE_DIR_NAME);
        if(!saveDir.exists())
        {
            saveDir.mkdirs();
        }

        mClass = clazz;
        mHisFile = new File(saveDir, "his_" + String.valueOf(sn));

        String jsonStr = null;
        if(mHisFile.exists())
        {
            jsonStr = readHistoryItemStrFromFile();
        }

        // A null string (no file), an empty string, or any parse exception starts a fresh model
        // for this serial. The existing file stays untouched until the next save overwrites it.
        if(!parseJsonToModel(jsonStr))
        {
            mHistoryItem = new HistoryItem<T>();
            mHistoryItem.sn = sn;
            mHistoryItem.lastIndex = 0;
            mHistoryItem.histories = new ArrayList<T>();
        }

        // The default listener keeps every record and accepts any version, so saves trim only by
        // count until setOnCheckHisValidListener installs another listener.
        mCheckHisValidListener = new OnCheckHisValidListener<T>()
        {
            @Override
            public boolean isHisValid(T t)
            {
                return true;
            }

            @Override
            public boolean checkVersion(HistoryItem<T> item)
            {
                return true;
            }
        };
    }

    /**
     * 设置过滤历史记录的回调函数
     */
    public void setOnCheckHisValidListener(OnCheckHisValidListener<T> listener)
    {
        // A null argument is ignored, so mCheckHisValidListener is never null, which
        // filterHistories relies on.
        if(listener != null)
        {
            mCheckHisValidListener = listener;
        }
    }

    /**
     * 设置历史数据保存的最大值
     */
    public void setMaxCount(int maxCount)
    {
        // Zero or negative values are ignored. A new cap takes effect at the next save, when
        // filterHistories trims the list.
        if(maxCount > 0)
        {
            mMaxSaveCount = maxCount;
        }
    }

    /**
     * 获取当前的设备列表内部索引
     */
    public int getLastIndex()
    {
        return mHistoryItem != null ? mHistoryItem.lastIndex: 0;
    }

    /**
     * 设置当前的设备列表内部索引
     */
    public void setLastIndex(int lastIndex)
    {
        if(mHistoryItem != null)
        {
            mHistoryItem.lastIndex = lastIndex;
        }
    }

    /**
     * 保存当前的最新索引
     */
    public boolean saveLastIndex(int lastIndex)
    {
        setLastIndex(lastIndex);
        // Writes the whole model, so any unsaved history changes are filtered and persisted along
        // with the index.
        return saveHistoryItemToFile();
    }

    /**
     * 获取当前的历史数据读取索引
     */
    public int getLastReadIndex()
    {
        return mHistoryItem != null ? mHistoryItem.lastReadIndex : 0;
    }

    /**
     * 设置当前的历史数据读取索引
     */
    public void setLastReadIndex(int index)
    {
        if(mHistoryItem != null)
        {
            mHistoryItem.lastReadIndex = index;
        }
    }

    /**
     * 保存当前的最新读取历史数据索引
     */
    public boolean saveLastReadIndex(int lastReadIndex)
    {
        setLastReadIndex(lastReadIndex);
        // As with saveLastIndex, this filters and writes the complete model, not just the read
        // index.
        return saveHistoryItemToFile();
    }

    public int getVersion()
    {
        return mHistoryItem != null ? mHistoryItem.version : 0;
    }

    public void setVersion(int ver)
    {
        if(mHistoryItem != null)
        {
            mHistoryItem.version = ver;
        }
    }

    public boolean saveVersion(int version)
    {
        setVersion(version);
        return saveHistoryItemToFile();
    }

    /**
     * 合并并排序历史记录项
     */
    public boolean addOrderHistory(List<T> histories, Comparator<T> comparator)
    {
        // Duplicates between old and new records collapse through a HashSet, judged by the element
        // type's equals and hashCode. The set's iteration order is arbitrary, which is why the
        // list is sorted afterwards. For example, stored [a,b] plus [b,c] becomes [a,b,c] in
        // comparator order. Only memory changes; call a save method to persist. Returns false for
        // a null or empty argument.
        if(histories != null && !histories.isEmpty())
        {
            Set<T> set = new HashSet<T>(mHistoryItem.histories);
            set.addAll(histories);
            mHistoryItem.histories.clear();
            mHistoryItem.histories.addAll(set);
            Collections.sort(mHistoryItem.histories, comparator);
            return true;
        }

        return false;
    }

    /**
     * 得到排序好的Items最终项
     */
    public T getLastItem(Comparator<T> comparator)
    {
        // Sorts a copy, so the stored order is unchanged. Returns the greatest element under the
        // comparator, or null when there are no records.
        List<T> list = getHistories();
        if(!list.isEmpty())
        {
            CopyOnWriteArrayList<T> sortList = new CopyOnWriteArrayList<T>(list);
            Collections.sort(sortList, comparator);
            return sortList.get(sortList.size()-1);
        }

        return null;
    }



    /**
     * 得到之前保存的历史记录项
     */
    public List<T> getHistories()
    {
        // Returns the stored list itself, so edits by the caller change the model directly. The
        // fallback list is detached, so edits to it are lost.
        return mHistoryItem != null && mHistoryItem.histories != null ? mHistoryItem.histories : new ArrayList<T>();
    }

    /**
     * 设置新的历史记录
     */
    public void setHistory(List<T> histories)
    {
        if(mHistoryItem.histories == null)
        {
            mHistoryItem.histories = new ArrayList<T>();
        }

        // The elements are copied into the existing list; the caller's list object is not kept.
        mHistoryItem.histories.clear();
        mHistoryItem.histories.addAll(histories);
    }

    /**
     * 增加新的历史记录项
     */
    @SafeVarargs
    public final void addHistory(T ... histories)
    {
        // Appends without any duplicate check or sorting. A null varargs array is ignored.
        if(mHistoryItem.histories == null)
        {
            mHistoryItem.histories = new ArrayList<T>();
        }
        if(histories != null)
        {
            mHistoryItem.histories.addAll(Arrays.asList(histories));
        }
    }

    /**
     * 保存历史数据和当前下标
     */
    public boolean saveHistory(List<T> histories)
    {
        setHistory(histories);
        return saveHistoryItemToFile();
    }

    /**
     * 删除所有历史数据
     */
    public void deleteHistory()
    {
        // Removes only the file. The in-memory model keeps its records and indexes, and the next
        // save recreates the file from them.
        if(mHisFile != null && mHisFile.exists())
        {
            mHisFile.delete();
        }
    }

    /**
     * Filters the in-memory list in place before serializing, so after a save the model in memory
     * holds only the kept records too. The file is overwritten whole, encoded with the platform
     * default charset. Any exception, including one thrown by the listener, makes this return
     * false.
     */
    private boolean saveHistoryItemToFile()
    {
        FileOutputStream fos = null;
        try
        {
            Log.Activity.w("save Local history to file, old size = " + mHistoryItem.histories.size());
            filterHistories(mHistoryItem.histories);
            Log.Activity.w("save Local history to file, filter size = " + mHistoryItem.histories.size());
            String jsonString = JSON.toJSONString(mHistoryItem);
            fos = new FileOutputStream(mHisFile);
            fos.write(jsonString.getBytes());
            fos.flush();
            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
        finally
        {
            if(fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Reads the whole file into memory. On an I/O error it returns whatever was read so far,
     * possibly an empty string, which parseJsonToModel then rejects or fails to parse.
     */
    private String readHistoryItemStrFromFile()
    {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        FileInputStream fis = null;

        try
        {
            fis = new FileInputStream(mHisFile);

            byte[] buf = new byte[1024 * 4];
            int nread = 0;
            while ((nread = fis.read(buf)) != -1)
            {
                result.write(buf, 0, nread);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            if(fis != null)
            {
                try
                {
                    fis.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return result.toString();
    }

    /**
     * Returns true only when a non-empty string parses without an exception. mHistoryItem is
     * replaced before its fields are read, so an exception partway leaves a half-filled model,
     * which the constructor then replaces.
     */
    private boolean parseJsonToModel(String jsonStr)
    {
        boolean result = false;
        try
        {
            if(TextUtils.isEmpty(jsonStr))
            {
                result = false;
            }
            else
            {
                JSONObject jObj = JSON.parseObject(jsonStr);
                mHistoryItem = new HistoryItem<T>();
                mHistoryItem.sn = jObj.getLongValue(KEY_DEV_SN);
                mHistoryItem.lastIndex = jObj.getIntValue(KEY_LAST_INDEX);
                mHistoryItem.lastReadIndex = jObj.getIntValue(KEY_LAST_READ_INDEX);
                mHistoryItem.version = jObj.getIntValue(KEY_VERSION);
                String historysJsonStr = jObj.getString(KEY_HIS_DEV);
                // Elements are deserialized as mClass, the class passed to the constructor.
                mHistoryItem.histories = JSON.parseArray(historysJsonStr, mClass);

                // 如果在数组转换的时候失败，那么就要新建一个列表，避免空指针操作
                if(mHistoryItem.histories == null)
                {
                    mHistoryItem.histories = new ArrayList<T>();
                }

                result = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    private void filterHistories(List<T> histories)
    {
        Log.Comm.d("save history ,before size = " + histories.size());

        // Stepping i back after a removal keeps the element that slid into index i from being
        // skipped.
        for(int i = 0; i < histories.size(); ++i)
        {
            if(!mCheckHisValidListener.isHisValid(histories.get(i)))
            {
                histories.remove(histories.get(i));
                --i;
            }
        }

        Log.Comm.d("remove invalid history , size = " + histories.size());

        int realCount = histories.size(), startCount = 0;
        List<T> list = new ArrayList<T>();
        // Keeps the last mMaxSaveCount records, so the list's order decides which survive. For
        // example, 250 records with a cap of 200 keep indexes 50 to 249, and 120 records are all
        // kept from index 0.
        list.addAll(histories.subList(realCount >= mMaxSaveCount ? realCount - mMaxSaveCount : startCount,realCount));

        Log.Comm.d("delete over length history , size = " + list.size());

        histories.clear();
        histories.addAll(list);
        // Runs after trimming, so the listener sees the final list that is about to be written.
        mCheckHisValidListener.checkVersion(mHistoryItem);

        Log.Comm.d("save history , filter after size = " + histories.size());
    }
}
