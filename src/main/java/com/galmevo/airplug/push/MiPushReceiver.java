/*
 * Receives callbacks from the push SDK's PushMessageReceiver and relays them to the Push that
 * CommPushManager currently holds for the given context. A successful registration result hands
 * the reg id to that Push as its token, which Push checks before enabling push for any device.
 * Notification clicks are parsed into a message type and an extra string for Push.onPushClicked.
 * Command results mostly record the latest alias, account, topic and accept-time window in
 * instance fields and log them. These fields belong to this receiver object, so one callback sees
 * another's values only when both run on the same instance.
 */
package com.galmevo.airplug.push;

import android.content.Context;
import android.text.TextUtils;

import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.CLibApplication;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 小米服务器的消息推送
 */
public class MiPushReceiver extends PushMessageReceiver {
    /**
     * Reg id from the last successful register result, set by either result callback; set-alias
     * persists it only if it is non-empty by then.
     */
    private String mRegId;
    private String mAlias;
    private String mAccount;
    private String mTopic;
    /**
     * Accept-time window, copied from the first and second arguments of a successful accept-time
     * command; both stay null until one arrives.
     */
    private String mStartTime;
    private String mEndTime;

    /**
     * 接收服务器透传的消息
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        Log.Activity.d("onReceivePassThroughMessage is called. " +
                miPushMessage.toString());
        // Only the arrival itself reaches the Push: onPushMessage gets an empty string, and the
        // payload appears only in the log above.
        Push push = CommPushManager.getInstance(context).getPush();
        if (push != null) {
            push.onPushMessage("");
        }
    }

    /**
     * 通知栏消息被点击，解析其中的 msg_type 与 extra
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        Log.Activity.d("message = " + miPushMessage.toString());
        String data = miPushMessage.getContent();
        // Defaults used when the content is null or lacks a key: an ad-type click with an empty
        // extra. Content {"msg_type":1,"extra":"x"} yields type 1 (device info) and extra "x".
        int pushType = Push.PUSH_MSG_TYPE_AD;
        String extraInfo = "";
        if(null!=data){
            try{
                JSONObject object = new JSONObject(data);
                if(object.has("msg_type")){
                    pushType = object.getInt("msg_type");
                }
                if(object.has("extra")){
                    extraInfo = object.getString("extra");
                }
            }catch (JSONException jsonEx){
                Log.Activity.e("receiveed msg error format! msg="+data);
                // Malformed JSON, or a msg_type that cannot be read as an int, drops the click;
                // the Push is never called.
                return;
            }
        }

        Push push = CommPushManager.getInstance(context).getPush();
        if (push != null) {
            // The application context is passed on, not the context this callback received.
            push.onPushClicked(CLibApplication.getAppContext(), pushType, extraInfo);
        }
    }


    /**
     * 通知消息到达
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        Log.Activity.d("message = " + miPushMessage.toString());
        // Topic wins: the alias is recorded only when the message has no topic, and nothing is
        // recorded when both are empty.
        if (!TextUtils.isEmpty(miPushMessage.getTopic())) {
            mTopic = miPushMessage.getTopic();
        } else if (!TextUtils.isEmpty(miPushMessage.getAlias())) {
            mAlias = miPushMessage.getAlias();
        }
    }

    /**
     * 接收向服务器发送命令后的响应结果
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        Log.Activity.d("onCommandResult is called. " + miPushCommandMessage.toString());
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        // First and second command arguments, or null when the list is missing or too short, so a
        // successful command with no arguments stores null in its field.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            // A result code of 0 counts as success for every command in this chain.
            if (miPushCommandMessage.getResultCode() == 0L) {
                // This branch only records the reg id; unlike onReceiveRegisterResult, it does not
                // pass it to the Push as its token.
                mRegId = cmdArg1;
                Log.Activity.d("register_success mRegId = " + mRegId);
            } else {
                Log.Activity.d("register_fail");
            }
        } else if ("set-alias".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                mAlias = cmdArg1;
                Log.Activity.d("set_alias_success mAlias = " + mAlias);
                // Only set-alias persists anything: the reg id, through Config's XM push reg ID setter.
                if (!TextUtils.isEmpty(mRegId))
                    Config.getInstance(context).setXMPushRegID(mRegId);
            } else {
                Log.Activity.d("set_alias_fail");
            }
        } else if ("unset-alias".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                mAlias = cmdArg1;
                Log.Activity.d("unset_alias_success mAlias = " + mAlias);
            } else {
                Log.Activity.d("unset_alias_fail");
            }
        } else if ("set-account".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                mAccount = cmdArg1;
                Log.Activity.d("set_account_success mAccount = " + mAccount);
            } else {
                Log.Activity.d("set_account_fail");
            }
        } else if ("unset-account".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                mAccount = cmdArg1;
                Log.Activity.d("unset_account_success mAccount = " + mAccount);
            } else {
                Log.Activity.d("unset_account_fail");
            }
        } else if ("subscribe-topic".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                mTopic = cmdArg1;
                Log.Activity.d("subscribe_topic_success mTopic = " + mTopic);
            } else {
                Log.Activity.d("subscribe_topic_fail");
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                // mTopic is left unchanged here, so the log shows the last subscribed or arrived
                // topic.
                Log.Activity.d("unsubscribe_topic_success mTopic = " + mTopic);
            } else {
                Log.Activity.d("unsubscribe_topic_fail");
            }
        } else if ("accept-time".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
                Log.Activity.d("set_accept_time_success mStartTime = " + mStartTime + ", mEndTime" + mEndTime);
            } else {
                Log.Activity.d("set_accept_time_fail");
            }
        } else {
            // An unrecognised command, whether it succeeded or failed, only has its reason logged.
            Log.Activity.d("reason: " + miPushCommandMessage.getReason());
        }
    }

    /**
     * 向服务器注册，返回 regId
     */
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        Log.Activity.d("onReceiveRegisterResult is called. " + miPushCommandMessage.toString());
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                mRegId = cmdArg1;
                // Only a successful register reaches the Push as its token; until then
                // Push.filterApnsEvent keeps calling register instead of updating device state.
                CommPushManager manager = CommPushManager.getInstance(context);
                Push push = manager.getPush();
                if (push != null) {
                    push.setToken(mRegId);
                }
                Log.Activity.d("register_success mRegId = " + cmdArg1);
            } else {
                Log.Activity.d("register_fail");
            }
        } else {
            Log.Activity.d("reason: " + miPushCommandMessage.getReason());
        }
    }

}
