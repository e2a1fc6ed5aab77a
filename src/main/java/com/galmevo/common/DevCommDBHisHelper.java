package com.galmevo.common;

import android.content.Context;

import com.ixnezo.clib.CommDevHisItem;
import com.ixnezo.xutils.DbUtils;
import com.ixnezo.xutils.exception.DbException;
import com.ixnezo.xutils.sqlite.Selector;
import com.ixnezo.xutils.sqlite.WhereBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: Device Common Parameters History Daily Management Helper Class
 *****************************************************/
public class DevCommDBHisHelper {

    private static final String DB_NAME = "app_database.db";
    private static final int    DB_VERSION = 1;
    private static final int    DEF_SAVE_COUNT = 200;

    private Context mContext = null;
    private DbUtils mDbUtils = null;
    private int mMaxSaveCount = DEF_SAVE_COUNT;

    public DevCommDBHisHelper(Context context) {
        mContext = context.getApplicationContext();
        mDbUtils = DbUtils.create(mContext, DB_NAME, DB_VERSION, mDbUpgradeListener);
    }

    /**
     * Set the maximum number of records kept per device; older records beyond this number are deleted
     * @param maxCount > 0 available
     */
    public void setMaxCount(int maxCount) {
        if (maxCount > 0) mMaxSaveCount = maxCount;
    }

    /**
     * Read the historical data that has been saved on the specified device
     * @param dbDevType Cannot be empty
     * @param sn
     * @param <T> 设备历史数据类型
     * @return To get the list fails returned null
     */
    @SuppressWarnings(value = {"unchecked", "uncheck"})
    public <T> List<T> take(Class<?> dbDevType, long sn) {
        if (dbDevType == null) return null;

        try {
            // Returns only that device's rows, newest first, since orderBy with true sorts c_index
            // descending.
            return (List<T>) mDbUtils.findAll(Selector.from(dbDevType).expr("sn", "=", sn)
                    .orderBy("c_index", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Save historical data on the specified device
     * @param dbDevType Cannot be empty
     * @param hisItems Records
     * @param target_sn
     * @return true operation successful
     */
    public boolean save(Class<?> dbDevType, ArrayList<CommDevHisItem> hisItems, long target_sn) {
        if (dbDevType == null) return false;

        try {
            // A null or empty list returns false without touching the table.
            if (hisItems != null && hisItems.size() > 0) {
                // Filter out the history you have saved
                ArrayList<CommDevHisItem> resultHisItems = new ArrayList<>();
                for (CommDevHisItem item : hisItems) {
                    // Invalid items and indexes already stored are skipped, at the cost of one
                    // lookup query per item.
                    if (item.valid && !isHaveIndex(dbDevType, target_sn, item.index)) {
                        resultHisItems.add(item);
                    }
                }

                // Only the filtered list is written, and true is returned even when it ends up
                // empty.
                mDbUtils.saveOrUpdateAll(resultHisItems);

                // Delete the oldest data if it exceeds the maximum capacity
                @SuppressWarnings(value = {"unchecked", "uncheck"})
                CommDevHisItem oldestItem = mDbUtils.findFirst(Selector.from(dbDevType)
                        .expr("sn", "=", target_sn).offset(mMaxSaveCount).orderBy("c_index", true));
                // Skipping the newest mMaxSaveCount rows finds the row ranked just after them.
                // That row and every older row are deleted. With the default 200 and 250 stored
                // rows, the 201st newest row is found, and it and the 49 below it are removed,
                // leaving 200. This runs after the insert, so new rows count toward the limit.
                // A found row with index 0 or below triggers no delete.
                if (oldestItem != null && oldestItem.index > 0) {
                    mDbUtils.delete(dbDevType, WhereBuilder.
                                    b("sn", "=", target_sn).
                                    and("c_index", "<=", oldestItem.index));
                }
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Delete the specified historical data
     * @param dbDevType Cannot be empty
     * @param target_sn Corresponding device sn
     * @return true operation succeeded
     */
    public boolean deleteDevHis(Class<?> dbDevType, long target_sn) {
        if (dbDevType == null) return false;
        try {
            WhereBuilder whereBuilder = null;
            // Matches every stored row of that device.
            whereBuilder = WhereBuilder.b("sn", "=", target_sn);

            mDbUtils.delete(dbDevType, whereBuilder);
            return true;

        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Get the highest record index saved for the specified device
     * @param dbDevType Cannot be empty
     * @param target_sn Corresponding device sn
     * @return 0 if there is no record or the operation failed
     */
    public int getLastIndex(Class<?> dbDevType, long target_sn) {
        if (dbDevType == null) {
            return 0;
        }
        try {
            // A descending c_index with limit(1) yields the highest stored index.
            @SuppressWarnings(value = {"unchecked", "uncheck"})
            CommDevHisItem item = mDbUtils.findFirst(Selector.from(dbDevType).expr("sn", "=", target_sn)
                    .limit(1).orderBy("c_index", true));

            if (item == null) {
                return 0;
            }

            return item.index;

        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Query whether the record with the specified index is saved for the specified device
     * @param dbDevType Cannot be empty
     * @param target_sn Corresponding device sn
     * @param searchIndex
     * @return true if the record exists
     */
    public boolean isHaveIndex(Class<?> dbDevType, long target_sn, int searchIndex) {
        if (dbDevType == null) return false;

        try {
            // Matches on both sn and c_index, so the same index may exist for different devices.
            @SuppressWarnings(value = {"unchecked", "uncheck"})
            CommDevHisItem item = mDbUtils.findFirst(Selector.from(dbDevType).expr("sn", "=", target_sn)
                    .and("c_index", "=", searchIndex));
            if (item != null) return true;

        } catch (DbException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Database version change listener; no upgrade steps are needed yet.
     */
    private DbUtils.DbUpgradeListener mDbUpgradeListener = new DbUtils.DbUpgradeListener() {

        @Override
        public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
        }
    };
}
