/*
 * Receives connectivity and screen broadcasts and records their state in the shared SystemInfo
 * singleton. On a connectivity change it classifies the active network as Wi-Fi, a mobile class
 * (2, 3 or 4) or -1, stores it, and, if a Handler is set, reports it when the type changed or the
 * Wi-Fi SSID differs from the last one reported. Screen on, off and user-present broadcasts set
 * screen_state to 1, 2 and 3.
 */
package com.galmevo.airplug;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.ixnezo.utils.SystemInfo;

public class SystemInfoBroadcast extends BroadcastReceiver 
{
	public static final String NETWORK_STATE_KEY = "net_state";	
	public static final int NETWORK_STATE_HANDLE_MSG = 0x10001;	
	
	private static String TAG = "SystemInfoBroadcast";
	private Handler callbackHandler;

	public void  setCallback(Handler callback){
		callbackHandler = callback;
	}
	
	/**
	 * After this call, connectivity changes still update SystemInfo but send no messages.
	 */
	public void  resetCallback( ) {
		callbackHandler=null;
	}
	
	/**
	 * Callers check callbackHandler for null first, because this method dereferences it.
	 */
	private void sendStateMsgToHandler(int state)
	{
		Bundle bundle = new Bundle();
		bundle.putInt( NETWORK_STATE_KEY, state);
		Message msg = callbackHandler.obtainMessage();
		msg.what = NETWORK_STATE_HANDLE_MSG;
		msg.setData(bundle);
		callbackHandler.sendMessage(msg);		
	}
	

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String action=intent.getAction();
		SystemInfo sysinfo= SystemInfo.getInstance();
		
		if ( ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) //网络状态改变
		{
			boolean new_state_flag = false;
			// The previous type is read before it is overwritten, so only a real type change sets
			// the flag.
			int old_net_state = sysinfo.netState;
			int net_state =getCurrentNetType(context);
			if ( old_net_state != net_state)new_state_flag = true;
			
			sysinfo.netState = net_state;
			if( callbackHandler != null) {
				/* 下面两种情况都认为进行了新的连接
				 * 1 : 以前没有连接，现在连接上了
				 * 2 : 尽管net_state没有改变(wifi到wifi)，但ssid改变了
				 */
				if (  !new_state_flag && (net_state==ConnectivityManager.TYPE_WIFI) 
						&& ( sysinfo.wifiSSID == null  || old_ssid == null|| !sysinfo.wifiSSID.equals(old_ssid) ) ){
					// Same Wi-Fi type but an unknown or changed SSID. -1 is sent first, then the
					// Wi-Fi type, so the handler sees a drop followed by a reconnect. old_ssid is
					// updated only in this callback branch, so nothing changes while no callback is set.
					new_state_flag = true;
					sendStateMsgToHandler( -1 );
					old_ssid = sysinfo.wifiSSID;
				}					
				if ( new_state_flag ) {
					sendStateMsgToHandler( net_state );
					old_ssid = sysinfo.wifiSSID;
				}
			}

		}
		
		if ( Intent.ACTION_SCREEN_ON.equals(action) )//屏幕打开广播
		{
			sysinfo.screen_state = 1;
		}
		else if ( Intent.ACTION_SCREEN_OFF.equals(action) )	//屏幕变为锁屏状态广播
		{
			sysinfo.screen_state = 2;
		}
		else if ( Intent.ACTION_USER_PRESENT.equals(action)	)//解屏广播，当屏幕从锁屏状态恢复到正常状态时发出广播
		{
			sysinfo.screen_state = 3;
		}
		
	}

	/**
	 * Last SSID sent to the handler; it is cleared whenever a mobile network is active, so
	 * returning to any Wi-Fi counts as a change.
	 */
	private String old_ssid = null;
	/**
	 * Returns TYPE_WIFI or -1, or for mobile networks 2, 3 or 4 by subtype. For example, HSPA
	 * gives 3, LTE gives 4, and an unlisted subtype gives 2.
	 */
	public int getCurrentNetType(Context context) 
	{  
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network it returns before clearing wifiSSID, so the last SSID stays in
		// SystemInfo.
		if (info == null) return -1;
		SystemInfo sysinfo= SystemInfo.getInstance();
		sysinfo.wifiSSID = null;
		if( info.getType() == ConnectivityManager.TYPE_WIFI) {
			sysinfo.wifiSSID = info.getExtraInfo();
			return ConnectivityManager.TYPE_WIFI;
		} else if( info.getType() == ConnectivityManager.TYPE_MOBILE ){
			old_ssid = null;
			int subType = info.getSubtype();
		    if ( subType==TelephonyManager.NETWORK_TYPE_CDMA
		    	|| subType==TelephonyManager.NETWORK_TYPE_GPRS
		    	|| subType==TelephonyManager.NETWORK_TYPE_1xRTT
		    	|| subType==TelephonyManager.NETWORK_TYPE_IDEN
		    	|| subType==TelephonyManager.NETWORK_TYPE_EDGE
		    	|| subType==TelephonyManager.NETWORK_TYPE_UNKNOWN
		    	|| subType==TelephonyManager.NETWORK_TYPE_GSM)
		    { return 2; }
		    else if (subType==TelephonyManager.NETWORK_TYPE_UMTS
		    		|| subType==TelephonyManager.NETWORK_TYPE_HSDPA
		    		|| subType==TelephonyManager.NETWORK_TYPE_EVDO_A
		    		|| subType==TelephonyManager.NETWORK_TYPE_EVDO_0
		    		|| subType==TelephonyManager.NETWORK_TYPE_EVDO_B
		    		|| subType==TelephonyManager.NETWORK_TYPE_HSPAP
		    		|| subType==TelephonyManager.NETWORK_TYPE_HSUPA
		    		|| subType==TelephonyManager.NETWORK_TYPE_HSPA ){
		    	return 3;
		    }
		    else if (subType==TelephonyManager.NETWORK_TYPE_LTE
		    		|| subType==TelephonyManager.NETWORK_TYPE_EHRPD){
		    	return 4;
		    }
		    return 2;
		}
	    // Any other active network type, such as Ethernet, is reported as -1, the same as having
	    // no network.
	    return -1;
	}

}
