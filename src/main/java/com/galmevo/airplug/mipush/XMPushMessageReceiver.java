/*
 * Receives MiPush SDK callbacks. A clicked notification's content is parsed as JSON for msg_type
 * and extra and passed to CLibService.notifyClickEvent, with SF_MSG_TYPE_AD and an empty extra as
 * defaults. Command results hand the current reg id to the XMPushManager singleton, then record
 * the first one or two arguments of each successful command in the matching field. The reg id is
 * written to Config on a successful register result and again on a successful set-alias. Other
 * callbacks only log or keep the topic or alias.
 */
package com.galmevo.airplug.mipush;

import android.content.Context;
import android.text.TextUtils;

import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.CLibService;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class XMPushMessageReceiver extends PushMessageReceiver {
	/**
	 * Filled from MiPushClient on the first onCommandResult while null, then replaced by a
	 * successful register argument.
	 */
	private String mRegId;
    private String mAlias;
    private String mAccount;
    private String mTopic;
    private String mStartTime;
    private String mEndTime;
    
    /**
     * 云端消息类型
     */
    public static final int SF_MSG_TYPE_DEVINFO = 1;
    public static final int SF_MSG_TYPE_AD = 2;

    /**
     * 透传消息
     * */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        // Pass-through content is only logged, not acted on.
        Log.Activity.d("onReceivePassThroughMessage is called. " + message.toString());
    }

    /**
	 * 通知栏消息被点击
	 * */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Log.Activity.d("onNotificationMessageClicked is called. " + message.toString());
        
        String msg = message.getContent();
        String extra = "";
        // These defaults are kept when the content is null, is not JSON, or lacks a key.
        int msg_type = SF_MSG_TYPE_AD;
        if(msg != null){
            try {
                /**
                 * {
                 *   msg_type : xxx, // 消息类型
                 *   extra : xxx // 额外信息
                 * }
                 */
				JSONObject jobj = new JSONObject(msg);
                if(jobj.has("msg_type")){
					// Fields are read in order. For {"msg_type":"abc","extra":"x"}, getInt throws,
					// msg_type stays SF_MSG_TYPE_AD and extra stays empty because it is never
					// reached; {"msg_type":1,"extra":"x"} yields 1 and "x".
					msg_type = jobj.getInt("msg_type");
				}
				
				if(jobj.has("extra")){
					extra = jobj.getString("extra");
				}
            } catch (JSONException e) {
                Log.CLibService.e("xiaomi push receive msg error format! msg=" + msg);
            }
        }

        // Reached for every click, including null or malformed content.
        CLibService.notifyClickEvent(context, msg_type, extra);
    }

    /**
     * 接收通知栏响应
     * */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Log.Activity.d("onNotificationMessageArrived is called. " + message.toString());
        // A topic wins; the alias is kept only when the topic is empty.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
    }
    
    /**
     * 接口反馈结果
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) { 
    	Log.Activity.d("onCommandResult is called. " + message.toString());
    	if(mRegId == null)
            mRegId = MiPushClient.getRegId(context);
        // The manager gets mRegId as it stands before this message is read; a register argument
        // stored below reaches the manager on a later callback.
        XMPushManager.getInstance().setRegId(mRegId);

        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Missing arguments become null, so a success with no arguments stores null in the field.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            if (message.getResultCode() == 0) {
                // On success the first argument is the reg id.
                mRegId = cmdArg1;
                Log.Activity.d("register_success mRegId = " + mRegId);
            } else {
                Log.Activity.d("register_fail");
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0) {
                mAlias = cmdArg1;
                Log.Activity.d("set_alias_success mAlias = " + mAlias);
                // The reg id is stored again with the same setter that onReceiveRegisterResult
                // uses, so whichever arrives last is kept.
                if (!TextUtils.isEmpty(mRegId))
                    Config.getInstance(context).setXMPushRegID(mRegId);
            } else {
                Log.Activity.d("set_alias_fail");
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0) {
                // Unset also stores its argument, so mAlias holds the alias just removed.
                mAlias = cmdArg1;
                Log.Activity.d("unset_alias_success mAlias = " + mAlias);
            } else {
                Log.Activity.d("unset_alias_fail");
            }
        } else if ("set-account".equals(command)) {
            if (message.getResultCode() == 0) {
                mAccount = cmdArg1;
                Log.Activity.d("set_account_success mAccount = " + mAccount);
            } else {
                Log.Activity.d("set_account_fail");
            }
        } else if ("unset-account".equals(command)) {
            if (message.getResultCode() == 0) {
                mAccount = cmdArg1;
                Log.Activity.d("unset_account_success mAccount = " + mAccount);
            } else {
                Log.Activity.d("unset_account_fail");
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0) {
                mTopic = cmdArg1;
                Log.Activity.d("subscribe_topic_success mTopic = " + mTopic);
            } else {
                Log.Activity.d("subscribe_topic_fail");
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0) {
                // Only logs; mTopic keeps the last subscribed topic.
                Log.Activity.d("unsubscribe_topic_success mTopic = " + mTopic);
            } else {
                Log.Activity.d("unsubscribe_topic_fail");
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0) {
                // The first argument is the start of the window and the second its end, both kept
                // as strings.
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
                Log.Activity.d("set_accept_time_success mStartTime = " + mStartTime + ", mEndTime" + mEndTime);
            } else {
                Log.Activity.d("set_accept_time_fail");
            }
        }
    }
    
    /**
     * 注册反馈
     */
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    	Log.Activity.d("onReceiveRegisterResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Only the first argument, the reg id, is used.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            // A non-zero result code only logs, leaving the stored reg id as it was.
            if (message.getResultCode() == 0) {
                Log.Activity.d("register_success mRegId = " + cmdArg1);
                Config.getInstance(context).setXMPushRegID(cmdArg1);
            } else {
                Log.Activity.d("register_fail");
            }
        }
    }
}
