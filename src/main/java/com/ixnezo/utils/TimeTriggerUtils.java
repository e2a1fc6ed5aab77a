/*
 * Counts fixed-interval ticks on a java.util.Timer thread and sends MSG_TIME_TRIGGER to the
 * Handler after each one. startSecondTimer restarts ticking but keeps the count, pause stops
 * ticking and keeps the count, stop also zeroes it, and reset zeroes it without stopping.
 */
package com.ixnezo.utils;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class TimeTriggerUtils {

    public static final int MSG_TIME_TRIGGER = 0x10001;

    private Timer mTimer;
    private TimerTask mTask;

    private int countUnit = 1000;
    /**
     * Atomic because the timer thread increments it while getSecondTime may read it from another
     * thread.
     */
    private AtomicInteger atomicInteger;

    private Handler handler;

    public TimeTriggerUtils(Handler handler){
        this.handler = handler;
        atomicInteger = new AtomicInteger();
        atomicInteger.set(0);
    }

    public TimeTriggerUtils(Handler handler, int countUnit){
        this(handler);
        this.countUnit = countUnit;
    }

    public void startSecondTimer(){
        if(mTimer != null){
            mTimer.cancel();
            mTimer = null;
            mTask = null;
        }
        mTimer = new Timer();
        mTask = new TimerTask() {
            @Override
            public void run() {
                atomicInteger.incrementAndGet();
                handler.sendEmptyMessage(MSG_TIME_TRIGGER);
            }
        };
        // The first tick waits one full countUnit, so with the default 1000 the count reaches 1
        // about a second after starting.
        mTimer.schedule(mTask, countUnit, countUnit);
    }

    public void stop(){
        pause();
        atomicInteger.set(0);
    }

    public void pause(){
        if(mTimer != null){
            mTimer.cancel();
            mTimer = null;
            mTask= null;
        }
    }

    public void reset(){
        atomicInteger.set(0);
    }

    public int getSecondTime(){
        return atomicInteger.get();
    }

    public boolean isRunning(){
        return mTimer != null;
    }

}
