/*
 * Collects simple timing and event counts and writes them to the log through a lazily created
 * singleton. setInit starts a window of timePeriod ms and names the events to count. Each
 * receiveEvent call adds to the total and to any matching named event, until the first call after
 * the window ends, which logs the results once. A separate pair of calls, statisticsMethodStart
 * and then getMethodDoTime, logs the milliseconds between them.
 */
package com.galmevo.common;

import com.ixnezo.utils.Log;

import java.util.ArrayList;

/**
 * 统计模块initsdk 服务的耗时、和事件回调的次数
 */
public class StatisticsSDK {
    /** 单例 **/
    private static StatisticsSDK _instance = null;

    /** 总的事件个数 **/
    private int mEventAllCnt = 0;
    /** 调用了指定事件的次数 **/
    private int mCallGivenMethodCnt = 0;
    /** 统计时间段，该时间段内一共统计了多少次事件，指定事件回调次数是多少 **/
    private int mStatisticsTime = 1000;
    /** 指定的事件数组 **/
    private ArrayList<Integer> mGivenEvents = null;

    // 均是毫秒单位
    private long mBeginTime = 0;
    private long mMethodBeginTime = 0;

    /**
     * Each count sits at the same index as its matching entry in mGivenEvents; the list grows as
     * receiveEvent walks that list.
     */
    private ArrayList<Integer> mGivenEventsCnt = new ArrayList<Integer>();

    /**
     * Cleared after the first report and never set again, so the report prints only once per
     * instance.
     */
    private boolean mIsFirst = true;
    public static StatisticsSDK getInstance(){
        if(_instance == null){
            _instance = new StatisticsSDK();
        }
        return _instance;
    }

    /**
     * (1)统计一段时间内,get Service跑了多少事件， 指定事件的个数是多少
     * @param timePeriod  时间段（毫秒为单位）
     * @param events      指定统计哪些事件
     */
    public void setInit(int timePeriod,ArrayList<Integer> events){
        //步骤一：初始化参数变量
        mCallGivenMethodCnt = 0;// 调用指定事件的次数 重置为0
        // The total counter and the per-event counts are not reset here.
        mStatisticsTime = timePeriod; // 多少时间段
        mGivenEvents = events;
        mBeginTime = System.currentTimeMillis();
    }

    /**
     * 统计一段时间内的事件回调个数和每个指定的事件个数   收到一次事件，则回调
     * @param event  回调的事件
     */
    public void receiveEvent(int event){
        //步骤二：
        long endTime = System.currentTimeMillis();
        // The call that triggers the report returns before counting, so its event is not included.
        // Calls after the report keep counting without printing.
        if(((endTime - mBeginTime) >= mStatisticsTime) && mIsFirst ){
            //打印统计的数据
            printStatisticsLogs();
            mIsFirst = false;
            return;
        }
        // 统计总的回调个数
        mEventAllCnt++;

        if(mGivenEvents == null){
            return;
        }
        // Pads the count list to cover every index visited. With events [3, 7], a first call for 7
        // makes the list [0, 1], and a later call for 3 makes it [1, 1].
        for (int i = 0; i < mGivenEvents.size(); i++) {
            if(mGivenEvents.get(i) == event) {
                if (i < mGivenEventsCnt.size()) {
                    mGivenEventsCnt.set(i, mGivenEventsCnt.get(i) + 1);
                } else {
                    mGivenEventsCnt.add(1);
                }
            }else if (i >= mGivenEventsCnt.size()) {
                mGivenEventsCnt.add(0);
            }
        }
    }

    // 打印统计的数据
    private void printStatisticsLogs(){
        Log.CLib.e("-------xxhh " + mStatisticsTime + "毫秒内，打印统计数据开始--------------" );
        Log.CLib.d("----xxhh 所有事件统计次数" + mEventAllCnt);
        if(mGivenEvents != null){
            for(int event : mGivenEvents)
            {
                int index = mGivenEvents.indexOf(event);
                // An index the count list never reached is printed as 0.
                Log.CLib.d("----xxhh 指定事件：" + event + ",统计次数：" + (index < mGivenEventsCnt.size() ? mGivenEventsCnt.get(index) : 0));
            }
        }else
        {
            Log.CLib.e("----xxhh 指定事件数组长度不统一");
        }
        Log.CLib.e("--------------xxhh 打印统计数据完成--------------"  );
    }

    /** 2、统计收到的事件和从service收到事件到处理完成的耗时 **/
    //统计方法开始初始化  在方法中调用
    public void statisticsMethodStart(){
        //步骤一：初始化参数变量
        mMethodBeginTime = System.currentTimeMillis();
    }

    //统计方法处理的结束时间 在方法中调用
    public void getMethodDoTime(){
        //步骤二：打印耗时时间
        Log.CLib.e("--------------xxhh Service收到事件后到分发耗时：--------------" + (System.currentTimeMillis() - mMethodBeginTime));
    }
}
