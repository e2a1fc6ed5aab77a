/*
 * Base for controllers that pass numbered requests to a subclass's handleMessage, either on the
 * caller's thread or on a new background thread, with an optional listener for model changes.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Context;

/**
 *  异步任务控制器相关的基类，需要执行某项功能时，可以根据控制器类型创对应的参数，执行sendAsyncMessage(type,params)即可
 *  如果需要通知Acitviy，则需要注册对应的listener
 */
public abstract class BaseController {

    //用户通知Activity需要更新界面
    protected IModelChangeListener mListener;

    public void setModelChangeListener(IModelChangeListener listener){
        this.mListener = listener;
    }

    protected Context mContext;


    public BaseController(Context context){
        this.mContext = context;
    }

    public void sendAsyncMessage(final int type,final Object... params){
        // Each call starts its own thread, so handleMessage may run off the UI thread and at the
        // same time as other requests.
        new Thread(){
            @Override
            public void run() {
                handleMessage(type,params);
            }
        }.start();
    }

    public void sendMessage(int type,Object... params){
        handleMessage(type,params);
    }

    protected  abstract void handleMessage(int type,Object... params);
}
