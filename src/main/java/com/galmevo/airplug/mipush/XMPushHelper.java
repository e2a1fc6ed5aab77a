/*
 * Exposes the MiPushClient calls the app uses as static methods that take an Android Context,
 * passing null as the trailing argument wherever the call takes one. It adds three device helpers:
 * sending an ApnsConfig for a handle through CLib, reading one back, and resolving a sub-device
 * handle to its gateway handle.
 */
package com.galmevo.airplug.mipush;

import android.content.Context;

import com.ixnezo.clib.ApnsConfig;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class XMPushHelper
{
    /**
     * 向小米服务器注册自己的 appid，appKey
     */
    public static void registerPush(Context ctx, String appId, String appKey) {
        // The manifest check runs first, so registration is only attempted after it. The outcome
        // is not returned here but delivered later to the PushMessageReceiver subclass.
        MiPushClient.checkManifest(ctx);
        MiPushClient.registerPush(ctx, appId, appKey);
    }
    
    public static void unregisterPush(Context ctx){
    	MiPushClient.unregisterPush(ctx);
    }

    public static void setAlias(Context ctx, String alias){
        MiPushClient.setAlias(ctx, alias, null);
    }

    public static void unsetAlias(Context ctx, String alias){
        MiPushClient.unsetAlias(ctx, alias, null);
    }

    public static void setUserAccount(Context ctx, String account){
        MiPushClient.setUserAccount(ctx, account, null);
    }

    public static void unsetUserAccount(Context ctx, String account){
        MiPushClient.unsetUserAccount(ctx, account, null);
    }

    public static void subscribe(Context ctx, String topic){
        MiPushClient.subscribe(ctx, topic, null);
    }
    
    public static void unsubscribe(Context ctx, String topic){
    	MiPushClient.unsubscribe(ctx, topic, null);
    }
    
    /**
     * 接受推送消息的时间段
     */
    public static void setAcceptTime(Context ctx, int startHour, int startMin, int endHour, int endMin){
    	MiPushClient.setAcceptTime(ctx, startHour, startMin, endHour, endMin, null);
    }
    
    public static void pausePush(Context ctx){
    	MiPushClient.pausePush(ctx, null);
    }
    
    public static void resumePush(Context ctx){
    	MiPushClient.resumePush(ctx, null);
    }
    
    public static List<String> getAllAlias(Context ctx){
    	return MiPushClient.getAllAlias(ctx);
    }
    
    public static List<String> getAllTopic(Context ctx){
    	return MiPushClient.getAllTopic(ctx);
    }
    
    public static void reportMessageClicked(Context ctx, String messageId){
    	MiPushClient.reportMessageClicked(ctx, messageId);
    }
    
    public static void clearNotification(Context ctx, int notifyId){
    	MiPushClient.clearNotification(ctx, notifyId);
    }
    
    public static void clearNotification(Context ctx){
    	MiPushClient.clearNotification(ctx);
    }
    
    public static void setLocalNotificationType(Context ctx, int type){
    	MiPushClient.setLocalNotificationType(ctx, type);
    }
    
    public static void clearLocalNotificationType(Context ctx){
    	MiPushClient.clearLocalNotificationType(ctx);
    }
    
    /**
     * 返回小米服务器给的唯一标识
     */
    public static String getRegId(Context ctx) {
        // Callers treat both null and an empty string as not yet registered, as
        // XMPushManager.isXMServerRegisted shows.
        return MiPushClient.getRegId(ctx);
    }
    
    /**
     * 下发推送配置信息，失败时提示错误
     */
    public static void sendConfigMsg(Context ctx, int handle, ApnsConfig instance){
    	// instance is read by toString before the native call, so a null config fails here rather
    	// than reaching CLib.
    	Log.Activity.d("sendConfigMsg is called. handle = " + handle + "\n" + instance.toString());
    	int res = CLib.ClUserApnsConfig(handle, instance);
    	// A non-zero result is shown to the user through CLib.showRSErro; zero is success, and the
    	// caller gets no result either way.
    	if(res != 0) {
            CLib.showRSErro(ctx, res);
    	}
    }
    
    public static ApnsConfig getConfigMsg(int handle){
    	return CLib.ClGetUserApnsConfig(handle);
    }
    
    
    /**
	 * 由设备handle获取网关的handle
	 * 
	 * @param handle 设备handle
	 * @return 网关handle，找不到时为 0
	 */
	public static int getRFWGhandle(int handle, boolean is_phone_user)
	{
		Obj obj = MyUtils.getSlaveBySlaveHandle(handle, is_phone_user);
		if( null != obj && null != obj.dev_info)
		{
			// The cast assumes the lookup yields a Slave whenever dev_info is set; the returned
			// value is the handle stored in that dev_info.
			return ((Slave)obj).dev_info.handle;
		}
		
		// Reached when no object matches the handle or the object has no dev_info.
		return 0;
	}
}
