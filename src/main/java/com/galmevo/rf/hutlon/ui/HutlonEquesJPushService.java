/*
 * Service that, when bound with extras while the static icvss is already set, logs the shared user
 * session out and back in to the video server with the bundle's name and a stored app key. It then
 * opens HutlonEquesIsVideoCallActivity with the bundle's uid and fid if
 * CLibApplication.isOpenEques is set.
 */
package com.galmevo.rf.hutlon.ui;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.eques.common.ICVSSUserModule;
import com.eques.common.UserInfoPreference;
import com.eques.icvss.api.ICVSSUserInstance;
import com.galmevo.airplug.CLibApplication;

public class HutlonEquesJPushService extends Service {

    private static final String TAG = "HutlonEquesJPushService";

    /**
     * Static and shared across the process; it must already be non-null for the login branch to
     * run, and is then replaced by the module's current instance.
     */
    public static ICVSSUserInstance icvss;
    private static final String CHANNEL_NAME = "HutlonEquesJPushServiceChannel";
    private static final String CHANNEL_ID = TAG;
    @Override
    public IBinder onBind(Intent intent) {
        if (intent !=null) {
            Bundle bundle = intent.getExtras();
            Log.e("MyReceiver","HutlonEquesJPushService服务被开启了"+icvss);
            if (bundle!=null&&icvss != null) {
                Log.e("MyReceiver","HutlonEquesJPushService服务被开启了");
                icvss = ICVSSUserModule.getInstance(null).getIcvss();
                icvss.equesUserLogOut(true);
                final UserInfoPreference preference = new UserInfoPreference(this);
                // 调用登录接口
                icvss
                        .equesLogin(this, "thirdparty.ecamzone.cc:8443", bundle.getString("name"), null,
                                preference.getString("perferfs_appkey"));

                String uid = bundle.getString("uid");
                String fid = bundle.getString("fid");
                // isOpenEques acts as a one-shot switch: it is cleared after launching, so later
                // binds log in again but do not reopen the call screen.
                if (CLibApplication.isOpenEques) {
                    intent = new Intent();
                    intent.putExtra("uid",uid);
                    intent.putExtra("fid",fid);
                    intent.setClass(getApplicationContext(),HutlonEquesIsVideoCallActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    CLibApplication.isOpenEques = false;
                }
            }
        }

        throw new UnsupportedOperationException("Not yet implemented");
    }

}
