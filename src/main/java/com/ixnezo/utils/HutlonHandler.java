/*
 * Reads the int "event" from each message's Bundle and relays a lock's admin login outcome to
 * another Handler held through a weak reference: what 0 for SAE_HTLLOCK_ADMIN_LOGIN_OK and what 1
 * for SAE_HTLLOCK_ADMIN_LOGIN_FAILED. Other events are only logged, and once the target has been
 * collected, nothing is relayed.
 */
package com.ixnezo.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixnezo.clib.CLib;

import java.lang.ref.WeakReference;

public class HutlonHandler extends Handler {

    /**
     * get() returns null after the target is garbage collected, which the relay checks before
     * sending.
     */
    private final WeakReference<Handler> HandReference;

    public HutlonHandler(Handler handler) {
        HandReference = new WeakReference<Handler>(handler);
    }

    /**
     * With a looper given, handleMessage runs on that looper's thread.
     */
    public HutlonHandler(Handler handler, Looper looper) {
        super(looper);
        HandReference = new WeakReference<Handler>(handler);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Bundle bundle = msg.getData();
        // A message without an "event" key yields 0 and is only logged unless 0 equals one of the
        // two login events.
        int event = bundle.getInt("event");
        android.util.Log.i("msg", "event:" + event);
        if (event == CLib.SAE_HTLLOCK_ADMIN_LOGIN_OK) {
            if (null != HandReference) {
                Handler handler = HandReference.get();
                if (handler != null) {
                    // Only the what code is relayed; the original message data is not passed on.
                    handler.sendEmptyMessage(0);
                }
            }
        } else if (event == CLib.SAE_HTLLOCK_ADMIN_LOGIN_FAILED) {
            if (null != HandReference) {
                Handler handler = HandReference.get();
                if (handler != null) {
                    handler.sendEmptyMessage(1);
                }
            }
        }
    }
}
