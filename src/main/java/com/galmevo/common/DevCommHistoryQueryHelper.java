/*
 * Fetches a device's public history from the SDK in index ranges and stores it in a local
 * database. On construction it builds a stack of index sections that the device still holds but
 * the local store lacks. startQueryHistory adds the range above the newest stored index, pops the
 * top section and sends one query for it. Each reply goes through obtainHisFromSDK, which saves
 * the batch and sends the next section. A static timer, shared by every instance, re-runs
 * startQueryHistory when no reply arrives, and doControlCmd holds back all sending for a while so
 * that queries do not collide with control commands.
 */
package com.galmevo.common;

import android.content.Context;
import android.os.Handler;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDevHisItem;
import com.ixnezo.clib.CommDevHistoryInfo;
import com.ixnezo.clib.CommDevHistoryItem;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class DevCommHistoryQueryHelper {

    public static final int MIN_TIME_STAMP = 946656000;

    private DevCommDBHisHelper mLocHisHelper = null;
    private long mSn = 0;
    private int mHandle = 0;
    private Class<?> clazz;
    private DevInfo dev = null;
    private boolean mIsPhoneUser = false;

    /**
     * Created when the class loads, so it posts to the looper of the thread that first loads the
     * class. The runnables and flags below are static too, so a newly built helper cancels the
     * pending delay query of any earlier one.
     */
    private static Handler mDelayHandler = new Handler();
    private static Runnable mDelayEvent = null;
    private static boolean mIsDelayQuery = false;
    private static boolean mIsControllerDelay = false;
    private static Runnable mControllerDelayEvent = null;
    /**
     * Pause in milliseconds after a control command before querying resumes; mDelayTimeMs is how
     * long to wait for a reply before the query is retried.
     */
    private long mDelayControlMs = 5000;
    private long mDelayTimeMs = 10000;

    public DevCommHistoryQueryHelper(Context mContext, int handle, boolean isPhoneUser,
                                     Class<?> clazz){
        mHandle = handle;
        mIsPhoneUser = isPhoneUser;
        this.clazz = clazz;
        // Drops any retry armed by an earlier helper before this one starts.
        handleDelayQueryEvent(false);// 取消事件
        mIsControllerDelay = false; // 初始化
        dev = MyUtils.getDevByHandle(mHandle, mIsPhoneUser);
        if(dev != null)
            mSn = dev.sn;
        mLocHisHelper = new DevCommDBHisHelper(mContext);
        QueryHisQuerySection();
    }

    /**
     * Largest number of indexes asked for in one query; the top section of the stack is the one
     * sent next.
     */
    private int maxNum = 10;
    private Stack<HisQuerySection> stackQuerySections = new Stack<HisQuerySection>();
    /**
     * Builds the first sections. Stored entries are treated as newest first, so the last one holds
     * the lowest stored index. Example: index_current 100, max_count 50 and no stored entries give
     * 51-60 up to 91-100, with 91-100 on top; if the lowest stored index were 81, the range would
     * stop at 80.
     */
    private void QueryHisQuerySection(){
        List<CommDevHisItem> Histroys = getAllHistories();
        CommDevHistoryInfo commHisInfo = obtainCommHisInfoFromSDK();
        if(commHisInfo != null){
            int indexEnd = commHisInfo.index_current;
            if(Histroys != null && Histroys.size() > 0){
                indexEnd = Histroys.get(Histroys.size() - 1).index - 1 ;
            }
            for(int i = commHisInfo.index_current - commHisInfo.max_count + 1; i <= indexEnd; i += maxNum){
                HisQuerySection section = new HisQuerySection();
                section.startIndex = i;
                // When indexEnd equals i + maxNum, the last index gets a section of its own.
                // Example: i 71 and indexEnd 81 give 71-80 and 81-81.
                if(indexEnd >= i + maxNum){
                    section.endIndex = i + maxNum - 1;
                } else {
                    section.endIndex = indexEnd;
                }
                stackQuerySections.push(section);
            }
        }

        // Each break between neighbouring stored indexes adds one section on top of the stack,
        // without splitting it by maxNum. Example: 40 followed by 37 adds a section 38-39.
        if(Histroys != null && Histroys.size() > 1){
            for (int j = Histroys.size() - 1; j > 0 ; j--) {
                if(Histroys.get(j).index + 1 != Histroys.get(j - 1).index){
                    HisQuerySection section = new HisQuerySection();
                    section.startIndex = Histroys.get(j).index + 1;
                    section.endIndex = Histroys.get(j - 1).index - 1;
                    stackQuerySections.add(section);
                }
            }
        }

    }

    /** 延时查询调用事件*/
    private void handleDelayQueryEvent(boolean isStartDelay){
        // Any earlier pending retry is removed first, so at most one retry waits at a time.
        if(mDelayEvent != null){
            mDelayHandler.removeCallbacks(mDelayEvent);
            mDelayEvent = null;
            Log.Activity.i("remove delay query event");
        }
        if(isStartDelay){
            // When it fires, startQueryHistory recomputes the range above the newest stored index
            // and sends the top section, so a lost reply does not stall the transfer.
            mDelayEvent = new Runnable() {
                @Override
                public void run() {
                    Log.Activity.w("start handle delay query");
                    mIsDelayQuery = true;
                    startQueryHistory();
                }
            };
            mDelayHandler.postDelayed(mDelayEvent, mDelayTimeMs);
        }
    }

    public void setDelayQueryMs(long delayMs) {
        // Zero or negative values are ignored; the new value applies from the next time the timer
        // is armed.
        if(delayMs > 0) {
            mDelayTimeMs = delayMs;
        }
    }
    public void setControlDelayMs(long delayMs) {
        if(delayMs > 0) {
            mDelayControlMs = delayMs;
        }
    }

    /**
     * While the pause lasts, isContinueQueryHistory returns false, so neither startQueryHistory
     * nor obtainHisFromSDK sends a query.
     */
    public void doControlCmd() {
        // 停止查询历史, 延时后继续
        handleControlDelayEvent(true);
    }

    /** 控制事件 延时查询事件 */
    private void handleControlDelayEvent(boolean isStartDelay){
        if(mControllerDelayEvent != null){
            mDelayHandler.removeCallbacks(mControllerDelayEvent);
            mControllerDelayEvent = null;
            Log.Activity.i("remove control delay event.");
        }
        if(isStartDelay){
            mControllerDelayEvent = new Runnable() {
                @Override
                public void run() {
                    Log.Activity.w("start handle control delay query");
                    // The flag is cleared before startQueryHistory runs so that it may send again.
                    mIsControllerDelay = false;
                    mIsDelayQuery = false;
                    startQueryHistory();
                }
            };
            handleDelayQueryEvent(false);      // 取消延时查询事件, 避免延迟查询与控制查询冲突
            mIsControllerDelay = true;
            mDelayHandler.postDelayed(mControllerDelayEvent, mDelayControlMs); // 新增控制延迟查询事件
        }
    }

    public DevCommDBHisHelper getLocHisHelper() {
        return mLocHisHelper;
    }

    /**
     * Returns the stored entries unchecked as List<T>, or null when there is no database helper or
     * item class.
     */
    public <T> List<T> getAllHistories(){
        if(mLocHisHelper != null && clazz != null){
            Log.Activity.i("wwww -----getAllHistories   start");
            List list = mLocHisHelper.take(clazz, mSn);
            Log.Activity.i("wwww -----getAllHistories   end");

            return list;
        }

        return null;
    }

    /** 将待查询的历史区间按 maxNum 分段压入栈中 */
    private void RefreshHisQuerySection(int startIndex, int indexEnd){
        HisQuerySection section = null;
        if(stackQuerySections != null && stackQuerySections.size() > 0){
            section = stackQuerySections.peek();
        }
        // If the new range starts at or below the end of the top section, that section is popped
        // and the range starts from its start, so the overlap is not queried twice. Example: top
        // 91-100 with a range 95-105 becomes 91-100 and 101-105, with 101-105 on top.
        if(section != null && startIndex <= section.endIndex){
            startIndex = section.startIndex;
            stackQuerySections.pop();
        }
        for(int i = startIndex; i <= indexEnd; i += maxNum){
            HisQuerySection sectionNew = new HisQuerySection();
            sectionNew.startIndex = i;
            if(indexEnd >= i + maxNum){
                sectionNew.endIndex = i + maxNum - 1;
            } else {
                sectionNew.endIndex = indexEnd;
            }
            stackQuerySections.push(sectionNew);
        }
    }

    /**
     * Returns false only when the device is unreachable, reports no capacity or there is no
     * database helper; otherwise it returns true, even if nothing was sent.
     */
    public synchronized boolean startQueryHistory() {
        CommDevHistoryInfo commHisInfo = obtainCommHisInfoFromSDK();
        if (null == commHisInfo || commHisInfo.max_count == 0 || mLocHisHelper == null) {
            return false;
        }

        int clientIndex = mLocHisHelper.getLastIndex(clazz, mSn);
        Log.Activity.w("newest-summary --> maxCount = " + commHisInfo.max_count + " ," + "cur_index = "
                + commHisInfo.index_current + ",client_index = " + clientIndex);

        // A stored index outside the device's window is reset to just below the window. Example:
        // index_current 100, max_count 50 and a stored index 30 give 50, so the range queried is
        // 51-100.
        if (clientIndex > commHisInfo.index_current
                || clientIndex < (commHisInfo.index_current - commHisInfo.max_count)) {
            clientIndex = commHisInfo.index_current - commHisInfo.max_count;
            Log.Activity.e("reset client index to min_value:" + clientIndex);
        }

        // 加入存入栈中,等待查询
        int startIndex = clientIndex + 1;
        RefreshHisQuerySection(startIndex, commHisInfo.index_current);

        if(isContinueQueryHistory()) {
            mIsDelayQuery = false; // 后面还有需要查询的项, 总是延时的
            sendQueryCmd();
            Log.Activity.e("send query cmd : " + startIndex);
            // A retry is armed after each send so that a missing reply restarts the query.
            handleDelayQueryEvent(true);
        }

        return true;
    }

    /**
     * Pops the top section and asks for endIndex - startIndex + 1 entries from its start, for
     * example 10 for 91-100. A section whose end is below its start is dropped without a request.
     */
    private void sendQueryCmd(){
        HisQuerySection section = null;
        if(stackQuerySections != null && stackQuerySections.size() > 0){
            section = stackQuerySections.pop();
        }
        if(section != null && section.endIndex >= section.startIndex) {
            CLib.ClSaPublicHistoryQuery(mHandle, section.startIndex, (section.endIndex - section.startIndex + 1));
        }
    }

    public void deleteHistory(){
        if(null != mLocHisHelper && null != clazz) {
            mLocHisHelper.deleteDevHis(clazz, mSn);
        }
    }

    /**
     * 从sdk查询下来,做历史数据的转化保存到本地
     * @return false , 如果不需要进行在次请求
     */
    public synchronized boolean obtainHisFromSDK() {
        CommDevHistoryInfo commHistoryInfo = obtainCommHisInfoFromSDK();
        if (null == commHistoryInfo || commHistoryInfo.items == null) {
            return false;
        }

        ArrayList<CommDevHisItem> list = new ArrayList<CommDevHisItem>();

        // Each item's payload is cast to CommDevHisItem; any other type there throws
        // ClassCastException.
        for (CommDevHistoryItem item : commHistoryInfo.items) {
            list.add((CommDevHisItem) item.u);
        }
        // The batch is saved only when it has items and the index it reports is not stored yet, so
        // a repeated reply is not saved twice.
        if(isObtainHistory(commHistoryInfo)) {
            mLocHisHelper.save(clazz, list, mSn);
        }

        Log.Activity.w("commHis.items.length = " + commHistoryInfo.items.length);

        // The retry is armed in both branches. During a control pause, isContinueQueryHistory is
        // false, so the reply ends the chain until a timer fires.
        if(isContinueQueryHistory()) {
            sendQueryCmd();
            handleDelayQueryEvent(true);
            return true;
        } else {
            handleDelayQueryEvent(true);
        }
        return false;
    }

    /** 判断是否需要保存历史 */
    private boolean isObtainHistory(CommDevHistoryInfo commHistoryInfo) {
        // 过滤掉错误数据与无数据的情况
        if (null == commHistoryInfo || commHistoryInfo.items == null || commHistoryInfo.items.length == 0
                || (null == mLocHisHelper)) {
            return false;
        }


        // 判断当前数据是否已经存在
        return !mLocHisHelper.isHaveIndex(clazz, mSn, commHistoryInfo.index);
    }

    /** 从sdk查询历史 */
    private CommDevHistoryInfo obtainCommHisInfoFromSDK() {
        CommDevHistoryInfo commHistoryInfo = null;
        // The device is looked up again on each call, so dev follows the latest SDK state. History
        // is returned only while the device is logged in and online.
        dev = MyUtils.getDevByHandle(mHandle, mIsPhoneUser);
        if (null != dev && null != dev.com_udp_info && null != dev.com_udp_info.dev_history
                && dev.is_login && dev.is_online) {
            commHistoryInfo = dev.com_udp_info.dev_history;
        }

        return commHistoryInfo;
    }

    private boolean isContinueQueryHistory(){
        // A pending control pause blocks sending even when sections remain.
        if(mIsControllerDelay) {
            return false;
        } else {
            return stackQuerySections != null && stackQuerySections.size() != 0;
        }
    }

    /**
     * Affects only later splits; sections already on the stack keep their size.
     */
    private void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }
}
