/*
 * Receives push broadcasts and routes them by intent action. A received notification, when no
 * process of this package is in the foreground, starts HutlonEquesJPushService, clears shown
 * notifications and sets a default notification builder. An opened notification is sorted by its
 * alert text into an EventBus doorbell event or a launch of LinkageTabActivity. A device-list
 * broadcast is parsed, stored in ListDataHelper, and each online device's bid is set as a push
 * alias.
 */
package com.galmevo.rf.hutlon.ui;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.eques.entity.EquesDevList;
import com.galmevo.deviceslist.data.ListDataHelper;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;

import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class HutlonEquesJPushReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            // True means no foreground process of this package was found, so this branch only acts
            // while the app is not visible.
            boolean applicationBroughtToBackground = isApplicationBroughtToBackground(context);
            if (applicationBroughtToBackground) {
                Intent eques = new Intent(context, HutlonEquesJPushService.class);
                context.startService(eques);
                JPushInterface.clearAllNotifications(context);
                // The builder is registered as the JPush default rather than applied to one
                // notification.
                BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(context);
                 builder.notificationFlags = Notification.FLAG_AUTO_CANCEL; //设置为自动消失
                builder.notificationDefaults = Notification.DEFAULT_LIGHTS; //设置为呼吸灯闪烁
                JPushInterface.setDefaultPushNotificationBuilder(builder);
            }
        }
        else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            String Alert = bundle.getString(JPushInterface.EXTRA_ALERT);
            // The doorbell keyword is tested first, so an alert containing both keywords takes the
            // doorbell route; text with neither keyword is ignored.
            if (Alert.contains("门铃")) {
                Log.e("LinkageTabActivity", "收到门铃");
                EventBus.getDefault().post(new HutLonEquesAlarmEvent().new EventDoobell(extras));
            }else if (Alert.contains("报警")){
                Log.e("LinkageTabActivity", "收到报警");
                // A receiver context has no activity task, so the new-task flag is required for
                // startActivity; both boolean extras are set to true for the tab activity to read.
                Intent i  = new Intent(context, LinkageTabActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  //如果App此时已经运行，将后台activity调度到前台
                i.putExtra("is_show_history",true);
                i.putExtra("is_show_more",true);
                context.startActivity(i);
            }
        }
        else if ("com.hutlon.eques.ON_BDY_REMOVED_ACTION_RESULT".equals(intent.getAction())) {
            String message = bundle.getString("jsonMsg");
        }
        else if ("com.hutlon.eques.LIST_INFO_ACTION".equals(intent.getAction())) {
            String message = bundle.getString("listinfo");
            EquesDevList devList = JSON.parseObject(message, EquesDevList.class);
            if (devList == null) {
                return;
            }
            // The list is stored before the online check, so it is kept even when no device is
            // online.
            ListDataHelper.getInstance().setEquesDev(devList);
            List<EquesDevList.OnlinesBean> onlines = devList.getOnlines();
            if (onlines.size() <=0) {
                return;
            }
            // Each online device's bid is set as the alias in turn; the callback only logs the
            // result code and that bid.
            for(final EquesDevList.OnlinesBean online:onlines){
                JPushInterface.setAlias(context, online.getBid(), new TagAliasCallback() {
                    @Override
                    public void gotResult(int i, String s, Set<String> set) {
                        Log.e("EquesLog", "HutlonEquesJPushReceiver" + i +"online.getBid()=="+online.getBid());
                    }
                });
            }
        }
    }

    //判断app进程是否存活
    public static boolean isApplicationBroughtToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // A null process list is treated as background, the same answer as finding no foreground
        // match.
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo processInfo:processes) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && context.getPackageName().equals(processInfo.processName)) {
                Log.e("MyReceiver","正在运行");
                return false;
            }
        }
        return true;
    }
    //发送通知展示
    private void receivingNotification(Context context){
        // Posts a notification with no content under the fixed id 1, so each call replaces the
        // previous one with that id.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Notification notification = builder.build();
        manager.notify(1, notification);
    }
}
