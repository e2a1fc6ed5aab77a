/*
 * Turns events from the native library into local Android notifications, with one notification per
 * device serial. fitlerPushEvent sends each event id to a builder. The builder finds the device or
 * RF slave from the handle, builds a title, a body and a Bundle of handle and types, then calls
 * dealNotiDevGroup before showNotification. notificationDevGroups is the shared state: each entry
 * holds a serial, a running count and a notification id, so repeated alarms from one device
 * replace a single notification whose badge shows the count. clearNotification, clearNotiCount and
 * checkAllDev cancel or reset entries, and releaseAll cancels every notification.
 */
package com.galmevo.airplug.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.CommDetectorAlarm;
import com.ixnezo.clib.DevErrItem;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Get6621ErrDesp;
import com.ixnezo.clib.HmBodyInfo;
import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.HtlUserManageStat;
import com.ixnezo.clib.NotificationDevGroup;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.RFDoorAlarmInfo;
import com.ixnezo.clib.RFDoorMagnetInfo;
import com.ixnezo.clib.RfCommAlarmInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFSlaveDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.common.CommRingHelper;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

public class LocalPush extends Push {
	/**
	 * Upper bound on the count drawn in a notification; a group that has seen 120 events still
	 * displays 99.
	 */
	private static final int PUSH_SHOW_MAX = 99 ; 

	private NotificationManager 	mNotificationManager ;
	private Notification mNotification ;   
	private android.app.Notification.Builder mNewBuilder;
	/**
	 * Last notification id handed out; dealNotiDevGroup increments it before use, so the first
	 * device group gets id 2 and ids are not reused while this object lives.
	 */
	private int showNotificationId = 0x1 ;
	private CommRingHelper mRingHelper = null ;

	/**
	 * Holds one entry per serial, found by a linear scan in getNotiDevBySn; dealNotiDevGroup adds
	 * entries and clearNotification removes them.
	 */
	private ArrayList<NotificationDevGroup> notificationDevGroups = new ArrayList<NotificationDevGroup>();
	
	public LocalPush(Context context){
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE) ;
		mRingHelper = CommRingHelper.getHelper(context);
	}
	
	/**
	 * Only the four listed event ids lead to a notification; any other id is logged and ignored.
	 */
	public void fitlerPushEvent(int eventId ,int objhandle){
		Log.Activity.d("event = " + eventId + ", obj_handle = " + objhandle );
		switch ( eventId ) {
		 case CLib.COMMON_UE_DEV_ERR_PUSH_MSG:
			 devErrMsgNotification(objhandle);
			 break;
		case CLib.SAE_SMART_HOME_ON:
				smartHomeOnNotification(objhandle); 
				break;
		 case CLib.SAE_RF_DEV_ALARM_INFO:
			 RFDevAlarmNotification(objhandle);
			 break;
		 case CLib.SAE_RF_DEV_COMM_ALARM_INFO:
			 RFDevCommAlarmNotification(objhandle);
			 break;
		default:
			break;
		}
	}

	
	/**
	 * Serial 0 is ignored, and nothing happens once releaseAll has nulled the manager. Because the
	 * group is removed, the next event for this serial starts again at count 1 under a fresh id.
	 */
	public void clearNotification(long onoffSn) {
		if(0 == onoffSn || null == mNotificationManager)
			return ;
		
		NotificationDevGroup temGrouup = getNotiDevBySn(onoffSn) ;

		if(null != temGrouup){
		    mNotificationManager.cancel(temGrouup.notifyId);

		    notificationDevGroups.remove(temGrouup) ;
		}
	}
	
	/**
	 * Resets the badge count without cancelling the notification; the next event for this serial
	 * raises it to 1. Unknown serials are ignored.
	 */
	public void clearNotiCount(long onoffSn ){
		NotificationDevGroup temGrouup = getNotiDevBySn(onoffSn) ;

		if(null != temGrouup)
			temGrouup.count = 0 ;
	}
	
	
	/**
	 * Phone users resolve the handle as a device; other users resolve it as a user and take that
	 * user's master device. A notification is shown only when that device is online and its
	 * airPlug part exists and is switched on.
	 */
	private void smartHomeOnNotification(int handle){
		DevInfo temp = null ;
		if(Config.getInstance().getAirPlugIsPhoneUser()){
			temp = CLib.DevLookup(handle);
		}else{
			UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
			if(null != user){
				temp = user.getMasterDeviceInfo() ;
			}
		}
		if(null != temp && temp.is_online && (null != temp.airPlug && temp.airPlug.onoff) ){
			long sn = temp.sn ;
			String title = CLibApplication.getAppContext().getResources().getString(R.string.smart_home_tips);
			String body = CLibApplication.getAppContext().getResources().getString(R.string.smart_home_tips_click) + "(" + sn + ")";
			Bundle bundle = new Bundle();
			// is_from_list records which of the two lookups above produced the handle.
			bundle.putBoolean("is_from_list", Config.getInstance().getAirPlugIsPhoneUser());
			bundle.putInt("handle", handle);
			bundle.putInt("dev_type", temp.sub_type);
			bundle.putInt("ext_type", temp.ext_type);
			
			// Must run before showNotification, which reads this group's count and id; the first
			// event for a serial creates the group with count 1.
			dealNotiDevGroup(temp.sn);
			
			showNotification(R.drawable.ic_launcher, title, body,  
					buildDeleteIntent(temp.sn), buildContentIntent(bundle , temp.sn), null , temp.sn);
		}
	}
	
	/**
	 * The device is resolved in order: the lookup for the current user mode, then CLib.DevLookup,
	 * then the linkage manager when linkage is supported. A device whose formatted serial has
	 * pushes disabled is skipped.
	 */
	private void devErrMsgNotification(int handle){
		DevInfo temp = null ;
		if(Config.getInstance().getAirPlugIsPhoneUser()){
			temp = CLib.DevLookup(handle);
		}else{
			UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
			if(null != user){
				temp = user.getMasterDeviceInfo() ;
			}
		}
		 if(null == temp){
			temp = CLib.DevLookup(handle);
		}
		if(null == temp && Config.getInstance().is_support_linkage){
			temp = LinkageManager.getInstance().findDevByHandle(handle);
		}
		
		if(null == temp || !Config.getInstance().getPushEnable(MyUtils.FormatSn(temp.sn)))	return ;
		WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(temp);
		DevErrItem errMsg = null ;
		// Only the first pushed error item is reported; when there are no items, no notification
		// is shown.
		if(dev!=null && dev.getErrApi(temp)!=null
				&& dev.getErrApi(temp).push_err_items != null 
				&& dev.getErrApi(temp).push_err_items.length > 0){
			errMsg = dev.getErrApi(temp).push_err_items[0] ;
		}
		if(null != temp && temp.is_online && null != errMsg ){
			String title = temp.getShowNickorName() + " " + Get6621ErrDesp.getErrTypeDesp(CLibApplication.getAppContext(), errMsg);
			String expType = null;
			// Outside Chinese, a space separates the device name and error type from the appended
			// suffix string.
			if (!Config.getInstance().getLanguage().equals("zh")) {
				expType = title + " "+CLibApplication.getAppContext().getString(R.string.pdc_jcx_err);
			} else {
				expType = title +CLibApplication.getAppContext().getString(R.string.pdc_jcx_err);
			}
			title = expType;
			String body =  Get6621ErrDesp.getErrDesp(CLibApplication.getAppContext(), errMsg);
			Bundle bundle = new Bundle();
			bundle.putInt("handle", handle);
			bundle.putInt("dev_type", temp.sub_type);
			bundle.putInt("ext_type", temp.ext_type);
			
			// only these device types get an error notification
			switch (temp.sub_type) {
			case Slave.IJ_PDC_JCX:
				break;
			case Slave.IJ_101_OEM:
				bundle.putBoolean("show_title", true);
				break;
			default:
				return;
			}
			// Runs after the type filter, so rejected device types never create a group or raise
			// its count.
			dealNotiDevGroup(temp.sn);
			showNotification(R.drawable.dev_err, title, body, buildDeleteIntent(temp.sn), buildContentIntent(bundle,temp.sn), null , temp.sn);
		}
	}
	/**
	 * Finds the slave, picks its alarm record by dev_type, turns it into text with the slave's
	 * name in place of the first "XX", and plays the ringtone chosen for that serial.
	 */
	private void RFDevAlarmNotification(int handle){
		Slave slave = findSlaveByHandle(handle);
		if(null == slave){
			Log.Activity.e("RF alarm can't find slave, handle=" +handle);
			return;
		}
		RFDevStatu rfdevStat = slave.rfdev;
		RFDoorAlarmInfo alarmInfo = null;
		String alarmDesp = null;

		if(rfdevStat.dev_priv_data == null){
			Log.Activity.e("RF alarm error RFDevStatu.dev_priv_data is null, slave_handle=" + handle);
			return;
		}
		// dev_type 50, 51, 54 and 56 carry a CommDetector; 36 and 39 carry a door-magnet record;
		// 40 carries a body record. Any other type leaves alarmInfo null and returns below.
		if(rfdevStat.dev_type == 50
				|| rfdevStat.dev_type == 51
				|| rfdevStat.dev_type == 54
				|| rfdevStat.dev_type == 56){
			CommDetectorAlarm commAlarmInfo = ((CommDetector)rfdevStat.dev_priv_data).alarm_info;
			alarmDesp = RFSlaveDev.getDevAlarmMsg(CLibApplication.getAppContext(), commAlarmInfo);
		}else{
			if(rfdevStat.dev_type == 36
					|| rfdevStat.dev_type == 39){
				RFDoorMagnetInfo doorInfo = (RFDoorMagnetInfo)rfdevStat.dev_priv_data;
				alarmInfo = doorInfo.alarm_info;
			}else if(rfdevStat.dev_type == 40){
				HmBodyInfo hmInfo = (HmBodyInfo)rfdevStat.dev_priv_data;
				alarmInfo = hmInfo.alarm_info;
			}

			if(null == alarmInfo){
				Log.Activity.e("RF alarm error alarmInfo is null");
				return;
			}
			// An alarm record whose time stamp is 0 is dropped with a log line and no
			// notification.
			if(alarmInfo.time_stamp == 0){
				Log.Activity.e("alarm info timestamp is zero ," +
						"type = " + alarmInfo.info_type + "," +
						"value = " + alarmInfo.value);
				return;
			}

			alarmDesp = RFSlaveDev.getDevAlarmMsg(CLibApplication.getAppContext(), alarmInfo , false);
		}

		if(null == alarmDesp){
			Log.Activity.e("RF alarm error " + alarmInfo);
			return;
		}

		String name = RFSlaveDev.getCommAlarmName(CLibApplication.getAppContext(), slave);
		if(name == null){
			Log.Activity.e("RF alarm error name is null, dev_type = " + slave.dev_type + ",ext_type = " + slave.ext_type);
			return;
		}
		// Outside Chinese, a trailing space keeps the name from running into the text that follows
		// the "XX" placeholder.
		if (!Config.getInstance().languageManager.
				isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
			name += " ";
		}
		
		String title = CLibApplication.getAppContext().getString(R.string.rf_alarm);
		// quoteReplacement makes a "$" or "\" in the device name literal instead of a group
		// reference.
		String body = alarmDesp.replaceFirst("XX", Matcher.quoteReplacement(name));
		dealNotiDevGroup(slave.sn);

		Bundle bundle = new Bundle();
		bundle.putInt("handle", slave.handle);
		bundle.putInt("dev_type", slave.dev_type);
		bundle.putInt("ext_type", slave.ext_type);
		bundle.putBoolean("is_show_history", true);
		// Ringtone chosen for this serial; an empty uri makes showNotification fall back to the
		// default sound.
		String ringName = mRingHelper.getRingItemBySn(slave.sn).uri ;
		showNotification(R.drawable.ic_launcher, title, body, 
				buildDeleteIntent(slave.sn), buildContentIntent(bundle,slave.sn), ringName , slave.sn);
	}
	
	/**
	 * Works like RFDevAlarmNotification, but reads the slave's common alarm record cai. For Hutlon
	 * lock types it can also name the lock user who caused the alarm.
	 */
	private void RFDevCommAlarmNotification(int handle){
		Slave slave = findSlaveByHandle(handle);
		if(null == slave){
			Log.Activity.e("RF alarm can't find slave, handle = " + handle);
			return;
		}
		RFDevStatu rfDevStat = slave.rfdev;
		RfCommAlarmInfo alarmInfo = null;
		
		String alarmDesp = null;
		HtlUserManageStat[] manageStats = null;

		if(rfDevStat.cai == null){
			Log.Activity.e("RF alarm error RFDevStatu.dev_priv_data is null, slave_handle=" + handle);
			return;
		}

		// Hutlon lock types also supply user-management records, which are used below to turn an
		// alarm value into a user name.
		if (RFDevStatu.isHutlonDtType(rfDevStat.dev_type)) {
			alarmInfo = rfDevStat.cai;
			if (null != rfDevStat.dev_priv_data) {
				HtlLockInfo htlInfo = (HtlLockInfo)rfDevStat.dev_priv_data;
				manageStats = htlInfo.user_manage;
			}
		}  else if(rfDevStat.dev_type == 57
				|| rfDevStat.dev_type == 50
				|| rfDevStat.dev_type == 51
				|| rfDevStat.dev_type == 54
				|| rfDevStat.dev_type == 56
				|| rfDevStat.dev_type == 40
				|| rfDevStat.dev_type == 39
				|| rfDevStat.dev_type == 43
				|| rfDevStat.dev_type == 35) {
			alarmInfo = rfDevStat.cai;
		}

		if(null == alarmInfo){
			Log.Activity.e("RF alarm error alarmInfo is null dev_type = " + rfDevStat.dev_type);
			return;
		}
		// A record_time of zero or less marks a record that is dropped.
		if(alarmInfo.record_time <= 0){
			Log.Activity.e("RF alarm error alarmInfo.record_time is zero ," +
					"type = " + (int) alarmInfo.type + " , " +
					"value = " + alarmInfo.value);
			return;
		}
		alarmDesp = RFSlaveDev.getRFDevCommAlarmMsg(CLibApplication.getAppContext(), alarmInfo);
		if(TextUtils.isEmpty(alarmDesp)){
			Log.Activity.e("RF alarm error " + alarmInfo.toString());
			return;
		}
		
		String name = null;
		// For Hutlon alarm types 20 and 21, the name comes from user management, keyed by the low
		// 16 bits of value; a value of 0x00030005 gives create id 5. Every "YY" becomes the lock's
		// own name, or the generic lock string when that name is empty.
		if( RFDevStatu.isHutlonDtType(rfDevStat.dev_type)
				&&(alarmInfo.type == 20
				|| alarmInfo.type == 21)){
			int type = slave!= null && slave.rfdev!= null ? slave.rfdev.dev_type : -1;
			name = HtlHelper.getNameByCreateId(CLibApplication.getAppContext(),manageStats, (short)(alarmInfo.value & 0xFFFF), type);
			if(TextUtils.isEmpty(name)){
				Log.Activity.e("RF alarm error hutlon name is null");
				return;
			}
			String slaveName =  RFSlaveDev.getCommAlarmName(CLibApplication.getAppContext(), slave);
			if(TextUtils.isEmpty(slaveName)){
				slaveName = CLibApplication.getAppContext().getString(R.string.slave_hutlon_lock);
			}
			alarmDesp = alarmDesp.replaceAll("YY", Matcher.quoteReplacement(slaveName));
		}else{
			name = RFSlaveDev.getCommAlarmName(CLibApplication.getAppContext(), slave);
		}
		
		if(TextUtils.isEmpty(name)){
			Log.Activity.e("RF alarm error name is null, dev_type=" + slave.dev_type + ",ext_type=" + slave.ext_type);
			return;
		}
		if (!Config.getInstance().languageManager.
				isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
			name += " ";
		}

		
		String title = CLibApplication.getAppContext().getString(R.string.rf_alarm);
		// The first "XX" becomes the user or slave name chosen above, with any trailing space
		// already added.
		String body = alarmDesp.replaceFirst("XX", Matcher.quoteReplacement(name));
		dealNotiDevGroup(slave.sn);
		
		Bundle bundle = new Bundle();
		bundle.putInt("handle", slave.handle);
		bundle.putInt("dev_type", slave.dev_type);
		bundle.putInt("ext_type", slave.ext_type);
		bundle.putBoolean("is_show_history", true);
		String ringName = mRingHelper.getRingItemBySn(slave.sn).uri ;

		showNotification(R.drawable.ic_launcher, title, body, 
				buildDeleteIntent(slave.sn),buildContentIntent(bundle,slave.sn ), ringName , slave.sn);
	}
	
	
	
	/**
	 * Reads the count and id from the group that dealNotiDevGroup has just updated; with no group
	 * it falls back to count 1 and id 1.
	 */
	private void showNotification(int iconId, String tickerText, String contentText,
			PendingIntent deletePending ,PendingIntent contentintent, String ringtone , long onoffSn) { 
		NotificationDevGroup temGrouup = getNotiDevBySn(onoffSn) ;
		int count = 1  ;
		int notifyId = 1 ;
		if(null != temGrouup){
			count = temGrouup.count  ;
			if(count > PUSH_SHOW_MAX)
				count = PUSH_SHOW_MAX ;
			notifyId = temGrouup.notifyId ;
		}
        showNotification(iconId, tickerText, contentText, deletePending, contentintent, count, notifyId , ringtone);
	}
	
	/**
	 * Posting under the group's id replaces that device's earlier notification instead of adding a
	 * second one.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void showNotification(int iconId, String tickerText, 
			String contentText, PendingIntent deletePending, PendingIntent contentIntent, int count, int notifyId , String ringName) { 

		// API 15 and below use the plain constructor and show no count.
		if (android.os.Build.VERSION.SDK_INT <= 15){
			long when = System.currentTimeMillis();

			mNotification = new Notification(iconId, tickerText, when);
			RemoteViews oldView = new RemoteViews(CLibApplication.getAppContext().getPackageName()
					, R.layout.notification_item);
			oldView.setViewVisibility(R.id.text_list_defualt_num, View.GONE);
			oldView.setTextViewText(R.id.txt_list_defualt_desp1, tickerText);
			oldView.setTextViewText(R.id.txt_list_defualt_desp2, contentText);
			oldView.setTextViewText(R.id.txt_list_defualt_state,
					new SimpleDateFormat("HH:mm",Locale.getDefault()).format(new Date(when)));
			mNotification.contentView = oldView;
			mNotification.contentIntent = contentIntent;
			mNotification.deleteIntent = deletePending;
		}else{
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm",Locale.getDefault());
			String lastDate = sdf.format(new Date());
			
			RemoteViews contentView = new RemoteViews(CLibApplication.getAppContext().getPackageName()
					, R.layout.notification_item);
			
			// A count below 1 hides the number view; otherwise the capped count is drawn.
			if(1 > count){
				contentView.setViewVisibility(R.id.text_list_defualt_num, View.GONE);
			}else{
				contentView.setTextViewText(R.id.text_list_defualt_num, String.valueOf(count));
			}
			
			contentView.setTextViewText(R.id.txt_list_defualt_desp1, tickerText);
			contentView.setTextViewText(R.id.txt_list_defualt_desp2, contentText);
			contentView.setTextViewText(R.id.txt_list_defualt_state, lastDate);
			
			mNewBuilder = new android.app.Notification.Builder(CLibApplication.getAppContext()) ;
			mNewBuilder.setSmallIcon(iconId).setTicker(tickerText)
			.setContentTitle(tickerText)
			.setDefaults(android.app.Notification.DEFAULT_ALL)
			.setContentText(contentText).setWhen(System.currentTimeMillis())
			.setContent(contentView)
			.setDeleteIntent(deletePending)
			.setContentIntent(contentIntent);

			mNotification = mNewBuilder.build();
		}
		// Replaces the builder's DEFAULT_ALL with vibration only, so the sound comes only from the
		// sound field set next.
		mNotification.defaults = Notification.DEFAULT_VIBRATE;  
		
	    if(TextUtils.isEmpty(ringName))
			mNotification.sound = mRingHelper.getDefaultUri();
		else{
			mNotification.sound = Uri.parse(ringName);
		}
		// Auto-cancel removes the notification once the user taps it.
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		mNotificationManager.notify(notifyId, mNotification);
	}
	
	/**
	 * Resolves the handle through the user manager, then through the linkage manager when linkage
	 * is supported. The object must be a Slave whose ext_type belongs to a known RF type.
	 */
	private Slave findSlaveByHandle(int slaveHandle){
		boolean isPhoneUser = Config.getInstance().getAirPlugIsPhoneUser();
		List<WuDev> wudevs = ShareData.getDevTypeCallback().getRFDevTypeFromWudevs();
		List<List<Integer>> exttypes = ShareData.getDevTypeCallback().getRFDevExtTypeIds(wudevs);
		Obj obj = UserManager.getObjByHandle(slaveHandle, isPhoneUser);
		
		if(null == obj && Config.getInstance().is_support_linkage){
			obj = LinkageManager.getInstance().findObjByHandle(slaveHandle);
		}
		
		if(obj == null || !(obj instanceof Slave)){
			Log.Activity.e("RF alarm can't find obj, handle = " +slaveHandle);
			return null;
		}
		
		Slave slave = (Slave)obj;
		// Searches the ext-type lists from index 1 onward; with no match the method returns null
		// and the caller drops the alarm.
		for( int i = 1; i < exttypes.size(); i++){
			if(-1 != exttypes.get(i).indexOf(Integer.valueOf(slave.ext_type))){
				return slave;
			}
		}
		return null;
	}
	
	/**
	 * The request code is derived from the serial, so each device keeps its own PendingIntent and
	 * FLAG_UPDATE_CURRENT only overwrites that device's extras with the latest sn and bundle.
	 */
	private PendingIntent buildContentIntent(Bundle bundle , long devSn){
		// The request code folds the 64-bit serial to an int: for sn 0x100000002 it is 2 ^ 1 = 3.
		// The content and delete intents share that code but use different actions, so they remain
		// separate PendingIntents.
		Intent intent = new Intent("com.galmevo.airplug.push.Push.local");
		intent.putExtra("com.galmevo.airplug.push.Push.sn", devSn);
		intent.putExtra("com.galmevo.airplug.push.Push.bundle", bundle);
		return PendingIntent.getBroadcast(CLibApplication.getAppContext(), (int) (devSn ^ (devSn >>> 32)), intent,  PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	/**
	 * Sent with the serial when the user swipes the notification away.
	 */
	private PendingIntent buildDeleteIntent(long devSn){
		Intent intent = new Intent("com.galmevo.airplug.push.Push.delete");
		intent.putExtra("com.galmevo.airplug.push.Push.sn", devSn);
		return PendingIntent.getBroadcast(CLibApplication.getAppContext(), (int) (devSn ^ (devSn >>> 32)), intent,  PendingIntent.FLAG_UPDATE_CURRENT);
	}

	
	/**
	 * Each event either raises the existing group's count or creates a group with count 1 under
	 * the next notification id.
	 */
	private void dealNotiDevGroup(long onoffSn ){
		NotificationDevGroup temGrouup = getNotiDevBySn(onoffSn) ;
		if(null != temGrouup)
			temGrouup.count ++ ;
		else{
			showNotificationId ++ ;
			temGrouup = new NotificationDevGroup(onoffSn, 1 , showNotificationId);
			notificationDevGroups.add(temGrouup) ;
			
		}
	}
	
	/**
	 * Returns the first group whose serial matches, or null if there is none.
	 */
	private NotificationDevGroup getNotiDevBySn(long sn){
		int i ;
		NotificationDevGroup temGrouup = null ;
		for(i = 0 ; i < notificationDevGroups.size() ; i++){
			temGrouup = notificationDevGroups.get(i) ;
			if(temGrouup.dev_sn == sn)
				return temGrouup ;
		}
		return null ;
	}

	/**
	 * After this call mNotificationManager is null, so clearNotification returns without doing
	 * anything.
	 */
	@Override
	public void releaseAll(Context context) {
		if(null != mNotificationManager){
			mNotificationManager.cancelAll() ;
			mNotificationManager = null ;
		}
		
		if(null != mRingHelper)
			mRingHelper.releaseAll();
	}


	/**
	 * Compares each group against the devices of the current community in the linkage manager and
	 * clears any group whose serial is not among them.
	 */
	@Override
	public void checkAllDev(Context context) {
		DevInfo[] devs = LinkageManager.getInstance().getCurInnerCommunityDevs() ;
		
		// iterate over a copy, clearNotification removes groups from the list
		for(NotificationDevGroup group : new ArrayList<NotificationDevGroup>(notificationDevGroups)){
			boolean isfind = false ;
			for(DevInfo dev : devs){
				if(group.dev_sn == dev.sn){
					isfind = true ;
					break ;
				}
			}
			
			if(!isfind)
				clearNotification(group.dev_sn);
		}
	}

	/**
	 * Local notifications need no registration, so this and unregister do nothing.
	 */
	@Override
	public void register(Context context) {
		
	}

	@Override
	public void unregister(Context context) {
		
		
	}
}
