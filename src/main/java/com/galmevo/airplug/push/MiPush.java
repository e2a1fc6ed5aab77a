/*
 * Connects the Xiaomi MiPush SDK to the app: it registers and unregisters with the service, clears
 * SDK notifications, and turns a clicked push into an in-app broadcast with the action ending in
 * "Push.remote". For push type 1, extra is read as a device serial. If the app is in the
 * foreground, the device is looked up and its details are broadcast; otherwise the splash page
 * opens. Push type 2 forwards extra unchanged, and other types are only logged.
 */
package com.galmevo.airplug.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.xiaomi.mipush.sdk.MiPushClient;

public class MiPush extends Push {
	public static final String XMPUSH_ID = "YOUR_XMPUSH_APP_ID";
	public static final String XMPUSH_APP_KEY = "YOUR_XMPUSH_APP_KEY";
	public static final String XMPUSH_APP_SECRET = "YOUR_XMPUSH_APP_SECRET";
	
	/**
	 * Registers with the MiPush service using the app id and key constants declared above.
	 */
	@Override
	public void register(Context context) {
		MiPushClient.checkManifest(context);
		
		MiPushClient.registerPush(context, XMPUSH_ID, XMPUSH_APP_KEY);
	}

	@Override
	public void unregister(Context context) {
		MiPushClient.unregisterPush(context);
		
	}

	@Override
	public void clearNotification(Context context) {
		MiPushClient.clearNotification(context);
	}

	@Override
	public void clearNotification(Context context, int msgId) {
		MiPushClient.clearNotification(context, msgId);
	}

	@Override
	public void onPushMessage(String title) {
		super.onPushMessage(title);
	}
	
	/**
	 * A malformed serial in extra is logged and the click is dropped without any broadcast.
	 */
	@Override
	public void onPushClicked(Context context, int pushType ,String extra){
		if(pushType == 1){
			if (ActivityManagement.isAppOnForeground(context)) {
				long ulongSn = 0 ;
				try{
					ulongSn = Long.parseLong(extra);
				}catch(NumberFormatException e){
					Log.Activity.e("onPushClicked error param format, extra = " + extra);
					return;
				}
				sendDevinfoBroadcast(context, ulongSn);
			}else{
				UIHelper.showSplashPage(context);
			}
		}else if(pushType == 2){
			sendBroadcast(context, 2, extra, 0, null);
		}else{
			Log.Activity.e("msgType = " + pushType + ", extra = " + extra);
		}
	}
	
    /**
     * The device is looked up the same way LocalPush does it: through CLib for phone users and
     * through the user manager otherwise.
     */
    private void sendDevinfoBroadcast(Context context , long ulongSn){
    	DevInfo temp = null;
		if(Config.getInstance().getAirPlugIsPhoneUser()){
			temp = CLib.DevLookup(ulongSn);
		}else{
			temp = UserManager.sharedUserManager().findDevBySn(ulongSn);
		}
		
		if(null == temp){
			Log.Activity.e("find dev is null !");
			return ;
		}
		
		// An RF gateway is broadcast with serial 0 and no bundle; every other device gets its
		// serial and a bundle with history enabled.
		if(Slave.IJ_RFGW == temp.sub_type)
			sendBroadcast(context, 1 ,null , 0, null );
		else
			sendBroadcast(context, 1 , null , ulongSn,buildBundle(temp.handle, temp.sub_type, temp.ext_type));
    }
    
	 private Bundle buildBundle(int handle, int dev_type, int ext_typ ){
			Bundle bundle = new Bundle();
			bundle.putBoolean("is_show_history", true);
			bundle.putInt("handle", handle);
			bundle.putInt("dev_type", dev_type);
			bundle.putInt("ext_type", ext_typ);
			return bundle;
	 }
	
	/**
	 * Every extra is always put on the intent, even when it is null or zero.
	 */
	private void sendBroadcast(Context context ,int pushType 
			,String extra ,long sn,Bundle bundle ){
		Intent intent;
		intent = new Intent();
		intent.setAction("com.galmevo.airplug.push.Push.remote");
		intent.putExtra("com.galmevo.airplug.push.Push.type", pushType);
		intent.putExtra("com.galmevo.airplug.push.Push.extra", extra);
		intent.putExtra("com.galmevo.airplug.push.Push.sn", sn);
		intent.putExtra("com.galmevo.airplug.push.Push.bundle", bundle);
		context.sendBroadcast(intent);
	}

}
