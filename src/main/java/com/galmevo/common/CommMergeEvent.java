/*
 * Singleton that runs a registered callback whenever an event arrives with a non-zero flush flag,
 * clearing its merge counter each time. setCallback must be called before the first flush, because
 * doCallBackCnt0 calls the callback without a null check. mDelayRunable, when run, takes the same
 * callback path. mHandler is built with the no-argument constructor, which binds it to the calling
 * thread's Looper, so the first getInstance call must happen on a thread that has one.
 */
package com.galmevo.common;

import android.os.Handler;

import com.ixnezo.clib.CLib;

import java.util.Timer;
import java.util.TimerTask;

public class CommMergeEvent
{
    private static final int TIME_DELAY = 1000;
    private static final int TIME_TIMER = 3000;
    private static final int TIME_TIMER_MIN = 500;
    private static final int TIME_TIMER_MAX = 5000;
    private static CommMergeEvent _instance;
    
    public static CommMergeEvent getInstance()
    {
        if (_instance == null)
            _instance = new CommMergeEvent();
        return _instance;
    }

    private int mMergeEventCnt = 0;

    private int AddCnt()
    {
        return mMergeEventCnt++;
    }

    /**
     * Only flush decides the outcome here: any non-zero value fires the callback immediately,
     * whatever event and dev_id are.
     */
    public void onHappened(int event, int dev_id, int flush)
    {
        if(flush != 0)
        {
            doCallBackCnt0();
        }
    }

    /**
     * Throws NullPointerException if no callback has been set. The counter is cleared only after
     * the callback returns.
     */
    private void doCallBackCnt0()
    {
        callbackListener.onDoCallBack();
        mMergeEventCnt = 0;
    }

    private Handler mHandler = new Handler();
    private Runnable mDelayRunable = new Runnable()
    {
        @Override
        public void run()
        {
            System.out.println("------xxhh-do runnale--");
            doCallBackCnt0();
        }
    };

    private Timer mTimer;
    private TimerTask mTimerTask = new TimerTask()
    {
        @Override
        public void run()
        {
            if (mHandler != null)
                mHandler.sendEmptyMessage(0);
        }
    };

    private DoCallBack callbackListener;

    public void setCallback(DoCallBack listener)
    {
        callbackListener = listener;
    }

    public interface DoCallBack
    {
        public void onDoCallBack();
    }

    /**
     * Only dev_id 0 can qualify, and then only when the event equals one of the listed CLib
     * constants.
     */
    private boolean eventIsNeedMerge(int event, int dev_id)
    {
        if (dev_id != 0)
            return false;

        if (event == CLib.UE_LOGOUT
                || event == CLib.UE_LOGIN_OFFLINE
                || event == CLib.UE_LOGIN_ONLINE
                || event == CLib.UE_INFO_MODIFY
                || event == CLib.UE_LOGIN_ERROR
                || event == CLib.LDPE_DEVICE_CHANGED
                || event == CLib.LA_HOME_ADDDEV_CHANGED
                || event == CLib.LA_USER_CHANGED
                || event == CLib.LA_HOME_CHANGED)
        {
            return true;
        }
        return false;
    }
}
