/*
 * Keeps one shared manager that pulls a device's history from a server in index ranges and merges
 * it into a local history store. startHandle admits a serial number and a LocalHisSummary, then
 * asks the server on a two-thread pool for the index range it holds since 90 days ago. That range
 * is split into chunks and added to the summary's empty ranges, which checkAndFindEmpty then
 * requests one by one. mRequestMaps counts the outstanding replies per serial number, and when the
 * count reaches zero the last index or the version is saved through mLocHisHelper. A non-null
 * mLocHisHelper marks a run in progress, and saveCurLocHistory can cut a run short.
 */
package com.galmevo.rf.hutlon.view.tools;

import android.content.Context;
import android.graphics.Point;
import android.os.SystemClock;

import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.utils.Log;
import com.galmevo.common.CommLocHisHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 浩特龙http请求历史记录管理类
 * 主要功能：历史记录排序、结果持久化
 */
public class HutlonHttpHistoryManager {
    // 90 天
    private static final int THRESHOLD_MAX_TIMESTAMP = 60 * 60 * 24 * 90;

    /**
     * Created once, on the first getInstance call.
     */
    private static HutlonHttpHistoryManager _instance;
    private HutlonHttpHistoryManager(){
        mHandleFinish = true;
    }
    /**
     * Double-checked lazy creation. The context is replaced on every call, so startHandle builds
     * its helper with the context of the most recent caller.
     */
    public static HutlonHttpHistoryManager getInstance(Context context) {
        if (_instance == null) {
            synchronized (HutlonHttpHistoryManager.class) {
                if (_instance == null) {
                    _instance = new HutlonHttpHistoryManager();
                }
            }
        }
        _instance.setCurrentContext(context);
        return _instance;
    }

    /**
     * False from the moment startHandle admits a run until checkAndFindEmpty sets it back after
     * saving or after finding nothing to fetch.
     */
    public boolean isHandleFinish() {
        return mHandleFinish;
    }

    /**
     * Acts only while a run holds a helper. shutdownNow interrupts the queued and running tasks,
     * and removing sn lets a later startHandle retry it. A new pool replaces the old one because a
     * shut-down executor rejects further tasks.
     */
    public void saveCurLocHistory(long sn) {
        if (mLocHisHelper != null) {
            mThreadPool.shutdownNow();

            mHasHandleSn.remove(sn);
            mLocHisHelper.saveVersion(mLocHisHelper.getVersion());
            mLocHisHelper = null;
            mThreadPool = Executors.newFixedThreadPool(2);

            Log.Activity.i("request server history but not finish. save current data.");
        }
    }

    private void setCurrentContext(Context context) {
        mContext = context;
    }

    public boolean checkHandleEnable(long sn) {
        return !mHasHandleSn.contains(sn);
    }

    /**
     * The summary passes when its timestamp, in seconds, is less than 90 days old. Otherwise
     * ranges whose start is above their end are removed from the summary's own list, and it passes
     * only if some range remains.
     */
    private boolean checkSummaryValid(LocalHisSummary summary) {
        if (System.currentTimeMillis() / 1000 - THRESHOLD_MAX_TIMESTAMP < summary.timestamp) {
            return true;
        } else {
            if (summary.mEmptyPoints != null && !summary.mEmptyPoints.isEmpty()) {
                for (int i = 0; i < summary.mEmptyPoints.size(); i++) {
                    Point point = summary.mEmptyPoints.get(i);
                    if (point.x > point.y) {
                        // Stepping i back keeps the loop on the element that shifted into the
                        // removed slot.
                        summary.mEmptyPoints.remove(i);
                        i--;
                    }
                }

                if (!summary.mEmptyPoints.isEmpty()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * A serial number with no entry counts as zero requests.
     */
    private int getReqCount(long sn) {
        Integer integer = mRequestMaps.get(sn);
        if (integer == null) {
            integer = 0;
        }

        Log.Activity.i("get current request map : " + mRequestMaps);
        return integer;
    }

    private void setReqCount(long sn, int count) {
        mRequestMaps.put(sn, count);

        Log.Activity.i("put current request map : " + mRequestMaps);
    }

    /**
     * A missing entry becomes -1, since getReqCount supplies zero before the decrement.
     */
    private void subReqCount(long sn) {
        Integer integer = getReqCount(sn);
        mRequestMaps.put(sn, --integer);

        Log.Activity.i("sub current request map : " + mRequestMaps);
    }

    // 将索引区间按请求上限拆分为多段
    private List<Point> handlePoint(int minIndex, int maxIndex) {
        int minStart = minIndex;
        int maxStart = minIndex;
        List<Point> pointList = new ArrayList<>();
        // A reversed range yields an empty list.
        if (minIndex > maxIndex) {
            return pointList;
        }

        // The first chunk spans 101 indexes and later ones 100. For example, handlePoint(0, 250)
        // gives (0,100), (101,200), (201,250), and handlePoint(5, 5) gives the single range (5,5).
        do {
            maxStart += MAX_REQUEST_HISTORY_COUNT;
            maxStart = Math.min(maxIndex, maxStart);
            pointList.add(new Point(minStart, maxStart));
            minStart = maxStart + 1;
        } while (maxStart < maxIndex);

        Log.Activity.i("request hutlon history,point size = " + pointList.size());
        return pointList;
    }

    public void setHisRequestServerAddr(long sn, String addr) {
        HutlonHttpHelper.getInstance(sn).setHistoryServerAddr(addr);
    }

    /**
     * Input to startHandle. timestamp is the upper time bound, in seconds, for the summary
     * request. Server indexes from index upward are left out of the fetched ranges, and
     * mEmptyPoints holds inclusive x..y index ranges to request.
     */
    public static class LocalHisSummary {
        public long timestamp;
        public int index;
        public List<Point> mEmptyPoints;
        public LocalHisSummary() {
            timestamp = 0;
            index = 0;
            mEmptyPoints = null;
        }

        /**
         * The list is created on the first add.
         */
        public void addPoint(Point point) {
            if (mEmptyPoints == null) {
                mEmptyPoints = new ArrayList<>();
            }

            mEmptyPoints.add(point);
        }

        @Override
        public String toString() {
            return "LocalHisSummary [timestamp=" + timestamp
                    + ", index=" + index
                    + ", mEmptyPoints=" + mEmptyPoints
                    + "]";
        }
    }

    /**
     * Returns false without work when a run is active, the serial number was already handled, or
     * the summary fails checkSummaryValid. Otherwise it marks sn as handled, creates a helper with
     * no item limit, and returns true once the summary request is queued.
     */
    public synchronized boolean startHandle(final long sn, final LocalHisSummary summary) {
        if (mLocHisHelper != null || !checkHandleEnable(sn) || !checkSummaryValid(summary)) {
            Log.Activity.d("hutlon history no need to request.");
            return false;
        }
        mHasHandleSn.add(sn);
        mHandleFinish = false;
        mLocHisHelper = new CommLocHisHelper<>(mContext, sn, RfCommHistoryItem.class);
        mLocHisHelper.setMaxCount(Integer.MAX_VALUE);
        // start handle
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Start of the 90-day window in epoch seconds, cast to int for the request.
                long beginTime = System.currentTimeMillis() / 1000 - THRESHOLD_MAX_TIMESTAMP;
                int ret = HutlonHttpHelper.getInstance(sn).requestHisSummary((int)beginTime, (int)summary.timestamp,
                        new HutlonHttpHelper.Callback<HistorySummResponse>() {
                            @Override
                            public void onStart() {}

                            @Override
                            public void onError(int errCode, String errDesc) {
                                Log.Activity.e("requestHisSummary Error :" + errCode + ",desc = " + errDesc);

                                checkAndFindEmpty(sn, summary);
                            }

                            @Override
                            public void onSuccess(HistorySummResponse des) {
                                try {
                                    Log.Activity.i("hutlon his summary = " + des);
                                    // The reply is used only with result 0, a non-reversed range
                                    // and a matching sn. For example, server range 0..500 with
                                    // summary.index 300 is clipped to 0..299 and adds (0,100),
                                    // (101,200), (201,299).
                                    if (des.result == 0 && des.minIndex <= des.maxIndex && des.sn == sn) {
                                        int maxIndex = Math.min(des.maxIndex, summary.index - 1);
                                        if (maxIndex >= des.minIndex) {
                                            if (summary.mEmptyPoints == null) {
                                                summary.mEmptyPoints = new ArrayList<>();
                                            }
                                            summary.mEmptyPoints.addAll(handlePoint(des.minIndex, maxIndex));
                                        }
                                    }

                                    // Called whether or not the reply was usable, so ranges
                                    // already in the summary are still fetched.
                                    checkAndFindEmpty(sn, summary);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                });

                // A non-zero return also moves on to fetching the known ranges.
                if (ret != 0) {
                    checkAndFindEmpty(sn, summary);
                }
            }
        };

        mThreadPool.execute(task);
        return true;
    }

    /**
     * Runs the fetch of all empty ranges on the pool, or ends the run at once when there are none.
     */
    private void checkAndFindEmpty(final long sn, final LocalHisSummary summary) {
        if (summary.mEmptyPoints != null && !summary.mEmptyPoints.isEmpty()) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    // The count is set to the number of ranges before any request is issued. Each
                    // range then decrements it once, from its error callback, its success callback
                    // or a non-zero issue result.
                    setReqCount(sn, summary.mEmptyPoints.size());
                    for (final Point point : summary.mEmptyPoints) {
                        int ret = HutlonHttpHelper.getInstance(sn).requestHisItem(point.x, point.y,
                                new HutlonHttpHelper.Callback<HistoryItemResponse>() {
                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onError(int errCode, String errDesc) {
                                        subReqCount(sn);

                                        Log.Activity.e("requestHisItem Error :" + errCode + ",desc = " + errDesc);
                                    }

                                    @Override
                                    public void onSuccess(HistoryItemResponse des) {
                                        // Read once into a local, since saveCurLocHistory may set
                                        // the field to null meanwhile.
                                        final CommLocHisHelper<RfCommHistoryItem> helper = mLocHisHelper;
                                        if (helper != null && des.result == 0 && des.sn == sn
                                                && des.items != null && !des.items.isEmpty()) {
                                            // The items are converted and inserted in ascending
                                            // index order through the shared comparator.
                                            helper.addOrderHistory(HtlHelper.transferFormAlarms(des.items), comparator);
                                            Log.Activity.i("hutlon his item size = " + des.items.size()
                                                    + ", reqCount = " + getReqCount(sn));
                                        }

                                        subReqCount(sn);
                                    }
                                });

                        if (ret != 0) {
                            subReqCount(sn);
                            Log.Activity.i("hutlon no request , reqCount = " + getReqCount(sn));
                        }
                    }

                    // Polls every 100 ms until every range has been counted down.
                    while (getReqCount(sn) > 0) {
                        SystemClock.sleep(100);
                    }
                    Log.Activity.i("hutlon request finish. prepare to save file.");

                    // Saves the highest stored index when any item was merged, and otherwise the
                    // helper's current version.
                    if (mLocHisHelper != null) {
                        RfCommHistoryItem lastItem = mLocHisHelper.getLastItem(comparator);
                        if (lastItem != null) {
                            mLocHisHelper.saveLastIndex(lastItem.index);
                        } else {
                            mLocHisHelper.saveVersion(mLocHisHelper.getVersion());
                        }
                    }

                    mLocHisHelper = null;
                    mHandleFinish = true;
                }
            };

            mThreadPool.execute(task);
        } else {
            mLocHisHelper = null;
            mHandleFinish = true;
        }
    }

    /**
     * Chunk step used by handlePoint.
     */
    private static final int MAX_REQUEST_HISTORY_COUNT = 100;

    private Context mContext = null;

    /**
     * Outstanding history-item replies per serial number.
     */
    private Map<Long, Integer> mRequestMaps = new HashMap<>();
    /**
     * Serial numbers already admitted by startHandle. Only saveCurLocHistory removes an entry.
     */
    private Set<Long> mHasHandleSn = new HashSet<>();

    private boolean mHandleFinish;

    /**
     * Local store for the run in progress. A non-null value makes startHandle reject new runs.
     */
    private CommLocHisHelper<RfCommHistoryItem> mLocHisHelper = null;

    /**
     * Runs the summary task and the item-fetch task. It is replaced by saveCurLocHistory.
     */
    private ExecutorService mThreadPool = Executors.newFixedThreadPool(2);

    /**
     * Orders items by ascending index by subtracting the two indexes.
     */
    private Comparator<RfCommHistoryItem> comparator = new Comparator<RfCommHistoryItem>() {
        @Override
        public int compare(RfCommHistoryItem lhs, RfCommHistoryItem rhs) {
            return lhs.index - rhs.index;
        }
    };
}
