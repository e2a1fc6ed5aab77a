/*
 * Hosts the native CLib device SDK inside an Android Service and turns the SDK's events into model
 * updates and alarm notifications. onCreate registers receivers, builds the event stages and
 * starts the data thread. onStartCommand then initializes the library once per process and logs
 * users in. Each library event enters CLibHandler and is re-posted through four stages in order:
 * merge, slave-to-master mapping, the JNI data thread and the final data update. CallbackHandler
 * refreshes users and devices, raises notifications and re-emits the event with CLib.sendEvent. A
 * static list of per-serial notification groups is shared by the notification builders, the
 * broadcast receiver and the two static delete handlers.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.blankj.utilcode.util.LogUtils;
import com.coolerfall.daemon.Daemon;
import com.coolerfall.daemon.DaemonHelper;
import com.coolerfall.daemon.DaemonReceiver;
import com.coolerfall.daemon.DaemonService;
import com.coolerfall.daemon.FastIntentHandler;
import com.coolerfall.daemon.ForegroundService;
import com.coolerfall.daemon.IDaemonInterface;
import com.galmevo.airplug.push.CommPushManager;
import com.ixnezo.clib.AppStatInfo;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CLibLinkageCommunity;
import com.ixnezo.clib.CLibLinkageInfo;
import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.CommDetectorAlarm;
import com.ixnezo.clib.DevErrItem;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HmBodyInfo;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.NotificationDevGroup;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.RFDoorAlarmInfo;
import com.ixnezo.clib.RFDoorMagnetInfo;
import com.ixnezo.clib.RfCommAlarmInfo;
import com.ixnezo.clib.SdkInitParam;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.Timer;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFSlaveDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WukongDev;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.CellIdInfoService;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Constant;
import com.ixnezo.utils.DevLocalInfoUtil;
import com.ixnezo.utils.DevUtils;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.ObjLocalInfoUtil;
import com.ixnezo.utils.PhoneHandleDevUpgrade;
import com.ixnezo.utils.RFSlaveUpgrade;
import com.ixnezo.utils.SQLiteHelper;
import com.ixnezo.utils.SystemInfo;
import com.galmevo.common.CommRingHelper;
import com.galmevo.common.JniDataThread;
import com.galmevo.common.RingItem;
import com.galmevo.common.SdkEvent;
import com.galmevo.common.SdkEventMerge;
import com.galmevo.common.SdkSlaveEventMapper;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.family.FamilyDialogHelper;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

public class CLibService extends Service {

    /**
     * Used as the foreground notification id in doOnDaemonStart and also handed to
     * ForegroundService as its "notify_id" extra, so both refer to the same notification slot.
     */
    private static final int GRAY_NOTIFY_ID = 16;
    /**
     * Extra key for the Bundle carried by the notification click broadcast; mBroadcastReceiver
     * reads it back and passes it to the page it opens.
     */
    public static final String NOTIFICATION_BUNDLE = "com.galmevo.ClibService.Notify.bundle";
    /**
     * Extra key for the device serial number; receivers read it with a default of 0, and 0 counts
     * as no device.
     */
    public static final String NOTIFICATION_SN = "com.galmevo.ClibService.Notify.sn";
    /**
     * Written by notifyClickEvent next to the serial number.
     */
    public static final String NOTIFICATION_TYPE = "com.galmevo.ClibService.Notify.type";
    private static final String DATA_THREAD = "data_update_thread";
    /**
     * Both static handlers act only on this what value; any other message is ignored but still
     * reported as handled.
     */
    public static final int DEL_HANDLER_WHAT_DEL_DEV = 123;
	
    /**
     * Static so the static handlers can cancel notifications without a service reference; onCreate
     * sets it and onDestroy nulls it, which is why every user checks for null first.
     */
    private static NotificationManager mNotificationManager;
    /**
     * One entry per device serial, holding the unread alarm count and the notification id reused
     * for that device. The shown code only appends entries and resets counts; it never removes an
     * entry.
     */
    private static ArrayList<NotificationDevGroup> notificationDevGroups = new ArrayList<NotificationDevGroup>();
    private static final String TAG = "CLibService ";

    /**
     * Needs both a nonzero handle and a nonzero serial in the message data. It resets the device's
     * group count to 0 and cancels its notification, so the next alarm for that device shows a
     * count of 1 again.
     */
    public static Handler DelDevHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == DEL_HANDLER_WHAT_DEL_DEV) {
                System.out.println("----------删除设备----------");
                Bundle data = msg.getData();
                if (data != null) {
                    int handle = data.getInt("handle");
                    long sn = data.getLong("sn");
                    if (sn != 0 && handle != 0 && mNotificationManager != null) {
                        NotificationDevGroup devGroup = getNotiDevBySn(sn);
                        if (devGroup != null) {
                            devGroup.count = 0;
                            mNotificationManager.cancel(devGroup.notifyId);
                        }
                    }
                }
            }
            return true;
        }
    });

    /**
     * Works like DelDevHandler but needs only the serial number, not a handle.
     */
    public static Handler UnBindDevHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == DEL_HANDLER_WHAT_DEL_DEV) {
                System.out.println("----------解绑定RF从设备----------");
                Bundle data = msg.getData();
                if (data != null) {
                    long sn = data.getLong("sn");
                    System.out.println("---dev_sn: " + sn);
                    if (sn != 0 && mNotificationManager != null) {
                        NotificationDevGroup devGroup = getNotiDevBySn(sn);
                        System.out.println("---devGroup: " + devGroup);
                        if (devGroup != null) {
                            devGroup.count = 0;
                            mNotificationManager.cancel(devGroup.notifyId);
                        }
                    }
                }
            }
            return true;
        }
    });

    /**
     * Handles the four registered actions. "remote" builds a bundle from the Slave found by
     * serial. "click" takes the bundle stored in the notification. "delete" only clears the group.
     * The limit action toggles isCancelNot. The remote, click and limit actions then share the
     * navigation code at the end; any other action returns at once.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
            LogUtils.d("NEW", "触发广播！");
		    if(null != intent && null != context) {
		        String action = intent.getAction();
		        Bundle bundle = null;
		        long sn = intent.getLongExtra(NOTIFICATION_SN, 0);
		        // Sent by notifyClickEvent; with a serial of 0 the bundle stays null, so the
		        // fallback branch below runs.
		        if("com.galmevo.ClibService.Notify.remote".equals(action)) {
		            if(0 != sn) {
		                Obj obj = UserManager.getObjBySn(sn, false);
		                // Objects that only exist in a linkage community are not in UserManager,
		                // so the lookup falls back to LinkageManager when linkage is supported.
		                if(null == obj && ConfigUtils.is_support_linkage) {
		                    obj = LinkageManager.getInstance().findObjBySn(sn);
		                }
		                // Only a Slave gives a bundle with handle, dev_type and ext_type; any
		                // other object type leaves the bundle null.
		                if(null != obj && obj instanceof Slave) {
		                    Slave slave = (Slave) obj;
		                    bundle = new Bundle();
		                    bundle.putInt("handle", slave.handle);
		                    bundle.putInt("dev_type", slave.dev_type);
		                    bundle.putInt("ext_type", slave.ext_type);
		                } else {
                            Log.CLibService.e("mBroadcastReceiver can not find obj, sn = "
		                            +sn);
		                }
                    }
                } else if(NOTIFICATION_CLICK_ACTION.equals(action)) {
                    bundle = intent.getBundleExtra(NOTIFICATION_BUNDLE);
                    NotificationDevGroup notiDevBySn = getNotiDevBySn(sn);
                    if(notiDevBySn != null){
                        notiDevBySn.count = 0;
                    }
				} else if(NOTIFICATION_DELETED_ACTION.equals(action)) {
                    bundle = intent.getBundleExtra(NOTIFICATION_BUNDLE);
                    NotificationDevGroup notiDevBySn = getNotiDevBySn(sn);
                    if(notiDevBySn != null && mNotificationManager != null) {
                        notiDevBySn.count = 0;
                        mNotificationManager.cancel(notiDevBySn.notifyId);
                    }
                    return;
				} else if("com.hutlon.notification.limit_notification".equals(action) ) {
				    Log.CLibService.e("notification");
				    // Defaults to true when the extra is missing. While it is true,
				    // showNotification builds notifications but never posts them. The bundle stays
				    // null here, so this action also reaches the final else branch.
				    isCancelNot = intent.getBooleanExtra("com.hutlon.notification.is_limit", true);
				} else {
				    return;
				}
                // Navigation needs both a bundle and a nonzero serial. Switching to the device's
                // community first makes the opened page show that device's data.
                if(null != bundle && 0 != sn) {
                    if(ConfigUtils.is_support_linkage) {
                        LinkageManager.getInstance().switchToDevCommunity(sn);
                    }
        		    Intent intent2  = new Intent();
        		    int dev_type = bundle.getInt("dev_type", 0);
        		    int ext_type = bundle.getInt("ext_type", 0);
        		    // Opens LinkageTabActivity in a new task with CLEAR_TOP, carrying the bundle
        		    // extras.
        		    gotoHistoryPage(context, intent2, bundle, LinkageTabActivity.class);
                } else {
                    // With no usable target the device list is opened, but only when the app is
                    // not already in the foreground.
                    Log.CLibService.e("mBroadcastReceiver error action = "+action);
                    if(!ActivityManagement.isAppOnForeground(context)) {
                        UIHelper.showWujiaListPage(getApplicationContext(), 0, false);
                    }
                }
            }
        }
	};
    /**
     * False until a limit broadcast arrives; see showNotification for where it suppresses posting.
     */
    private boolean isCancelNot ;
    /**
     * Held from keepCpuOn until releaseCpuLock, which onDestroy also calls.
     */
    private PowerManager.WakeLock mWakeLock = null;
    private CommRingHelper mRingHelper = null;
	/**
	 * These action strings are used in the receiver's filter and in the PendingIntents, so the two
	 * must match exactly or clicks and deletes are never delivered.
	 */
	String  NOTIFICATION_CLICK_ACTION = "com.galmevo.ClibService.Notify.click";
	String  NOTIFICATION_DELETED_ACTION = "com.galmevo.ClibService.Notify.delete";
    /**
     * Stage codes for CLibHandler. Each stage forwards an event to the next one by posting a
     * message with the next code; the library itself posts with what 0, which CLibHandler handles
     * like the merge stage.
     */
    public  static final int CLIB_HANDLER_WHAT_MERGE = 1;
    public  static final int CLIB_HANDLER_WHAT_MAP = 2;
    public  static final int CLIB_HANDLER_WHAT_JNI_THREAD = 3;
    public  static final int CLIB_HANDLER_WHAT_DATA_UPDATE = 4;
    private SystemInfoBroadcast infoBroadcast;
    private SdkEventMerge eventMerge;
    private SdkSlaveEventMapper slaveEventMapper;
    /**
     * Maps a source event to the set of events that CallbackHandler emits in its place when that
     * source finally reaches the data update stage.
     */
    private HashMap<SdkEvent, HashSet<SdkEvent>> mapedEvents;
    /**
     * Set by the constructor, so it holds the instance the framework created once the service
     * exists.
     */
    private static CLibService _instance = null;

    /**
     * Incremented before each new group takes it, so the first group gets id 2 and the next one 3.
     * The value 1 is left for showNotification's fallback when no group exists.
     */
    private int showNotificationId = 1;

    public CLibService() {
        _instance = this;
    }

    /**
     * Returns the instance stored by the constructor; it creates a new object only when none has
     * been constructed yet.
     */
    public static CLibService getInstance() {
        if(_instance == null) {
            synchronized (CLibService.class) {
                if(_instance == null) {
                    _instance = new CLibService();
                }
            }
        }
        return _instance;
    }

    /**
     * Channel for the low-importance foreground notification that onCreate posts on Android O and
     * later.
     */
    private  static final String  CHANNEL_ID = "CLibService";
    private  static final String  CHANNEL_NAME = "CLibServiceChannel";

    /**
     * Set in onCreate and read by almost every method, so those methods depend on onCreate having
     * run.
     */
    private Config ConfigUtils;
    private Notification mNotification;
    private Notification.Builder NewBuilder;
    private DevLocalInfoUtil devLocalInfoUtil;
    /**
     * Becomes true after the first successful push, so pushAppInfoToServer sends app info at most
     * once per service instance.
     */
    private boolean isPushAppInfo = false;
    /**
     * Holds a LA_HOME_SHARE_REGISTER_SUCCESSED event that CallbackHandler keeps back until
     * LA_USER_CHANGED arrives.
     */
    private ClibEvent communityShareEvent;
    private ObjLocalInfoUtil objLocalInfoUtil;

    /**
     * Daemon state used only below Android O: the connection to DaemonService, the binder returned
     * from onBind, the restart handler, and the remote daemon interface received when the binding
     * connects.
     */
    private DaemonServiceConnection mServiceConn = null;
    private DaemonBinder mDaemonBinder = null;
    private FastIntentHandler mIntentHandler = null;
    private IDaemonInterface mDaemonProcess = null;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.CLibService.d("CLibService onCreate...");

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // The daemon is allowed only for builds that are not debuggable, and is started only
            // below Android O.
            DaemonHelper.setAllowDaemon(!MyUtils.isApkDebugable(this));
            doOnDaemonStart();
        } else {
            NotificationManager channelManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel has to exist before startForeground posts a notification that uses
            // CHANNEL_ID.
            channelManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW));
            startForeground(9999, new Notification.Builder(this, CHANNEL_ID).setSmallIcon(R.drawable.ic_launcher).build());
        }

        ConfigUtils = Config.getInstance(this);
        devLocalInfoUtil = DevLocalInfoUtil.getInstance(this);
        objLocalInfoUtil = ObjLocalInfoUtil.getInstance();
        mRingHelper = CommRingHelper.getHelper(this);
        // Assigned here for the static handlers and the receiver; they stay inert until this runs.
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        System.out.println("启动网络状态监听功能...");
		netWorkListenHandler(true);
		
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("com.galmevo.ClibService.Notify.remote");
        mIntentFilter.addAction(NOTIFICATION_CLICK_ACTION);
        mIntentFilter.addAction(NOTIFICATION_DELETED_ACTION);
        mIntentFilter.addAction("com.hutlon.notification.limit_notification");
		// On Android 13 and later the receiver is registered as not exported; older versions guard
		// it with Constant.BROADCAST_PERMISSION instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mBroadcastReceiver, mIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mBroadcastReceiver, mIntentFilter, Constant.BROADCAST_PERMISSION, null);
		}
		CommPushManager.getInstance(this).initPush(this);
		CommPushManager.getInstance(this).registerReceiver(this);
		// start the cell track service when go-home is supported
		if(ConfigUtils.isWujia()
				&& ConfigUtils.is_support_gohome ) {
            CellIdInfoService.startCellIfNecessary(this, ConfigUtils.getAirPlugIsPhoneUser());
		}
		
		// The merge and map stages, mapedEvents and the running data thread must all exist before
		// CLibHandler gets its first message, and onStartCommand attaches the handler only after
		// onCreate.
		initMergeEvent();
		initSlaveEventMapper();
		mapedEvents = new HashMap<SdkEvent, HashSet<SdkEvent>>();
		jniDataThread.start();
		
	}
	
    /**
     * Only the listed event codes are merged, and only when the base SdkEventMerge also accepts
     * them. Merged results go through dispatchEvent into the map stage; CLibHandler sends every
     * other event straight to the map stage.
     */
    private void initMergeEvent(){
        eventMerge = new SdkEventMerge() {

            int[] careEvents = {4, 2101, 2102, 2105, 2115, 1201};
			
			@Override
			public boolean isCareEvent(int event, int handle, int errNo) {
				if(!super.isCareEvent(event, handle, errNo)){
					return false;
				}
				for(int ev : careEvents){
					if(event == ev){
						return true;
					}
				}
				return false;
			}

			@Override
			public void dispatchEvent(SdkEvent event) {
				passEventToMap(event.event, event.handle, event.error);
			}
		};
	}

    /**
     * Takes only event 4 on slave handles. When the mapper reports fewer than two mapped events,
     * each is forwarded on its own. Otherwise the source event is forwarded once and the set is
     * stored under it. For example, with three mapped events CallbackHandler later emits those
     * three in place of the source.
     */
    private void initSlaveEventMapper(){
		slaveEventMapper = new SdkSlaveEventMapper() {
			private final int MAP_SLAVE_MIN_NUM = 2;
			@Override
			public boolean isCareEvent(int event, int handle, int errNo) {
				if(!MyUtils.isSlaveHandle(handle)){
					return false;
				}
				if(event == 4){
                    return true;
				}
				return false;
			}

			@Override
			public void dispatchEvent(int sourceEevnt, int sourceHandle, int sourceErrno,
					HashSet<SdkEvent> mapedEvents) {
				if(mapedEvents.size() < MAP_SLAVE_MIN_NUM){
					for(SdkEvent ev : mapedEvents){
						passEventToJniThread(ev.event, ev.handle, ev.error);
					}
				}else{
					passEventToJniThread(sourceEevnt, sourceHandle, sourceErrno);
					SdkEvent event = new SdkEvent(sourceEevnt, sourceHandle, sourceErrno);
					putMapedEvent(event, mapedEvents);
				}
			}
		};
	}
    /**
     * Takes only device-info and linkage-info refresh events and hands the rest straight to the
     * data update stage. It also holds the user, slave and linkage snapshots that the getters
     * below read.
     */
    private JniDataThread jniDataThread = new JniDataThread("data_update_thread") {

		@Override
		public boolean isCareEvent(int event, int handle, int errNo) {
			return MyUtils.isDevInfoRefreshEvent(event) || MyUtils.isLaInfoRefreshEvent(event);
		}

		@Override
		public void dispatchEvent(int event, int handle, int errNo) {
			passEventToDataUpdate(event, handle, errNo);
		}
	};

	/**
	 * Does nothing until the daemon binding has connected; a RemoteException is only printed.
	 */
	public  void setAllowDaemon(boolean isAllow) {
	    try {
            if (mDaemonProcess != null) {
                mDaemonProcess.setAllow(isAllow);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Runs 10 seconds after the library starts. If LinkageManager suggests a nonzero community
	 * other than the current one and the main activity is available, it asks the user to switch;
	 * confirming switches and broadcasts two refresh actions for the device list and the family.
	 */
	private void checkLikelyCommunity(){
		if(ConfigUtils.isWujia()
				&& ConfigUtils.is_support_linkage){
			Runnable checkRunable = new Runnable() {
				
				@Override
				public void run() {
					int curId = LinkageManager.getInstance().getCurrentCommunityId();
					final int likelyId = LinkageManager.getInstance().likelyCommunityId();
					Log.CLibService.d("likelycheck curId="+curId);
					Log.CLibService.d("likelycheck likelyId="+likelyId);
					if(likelyId != 0 && likelyId != curId){
						ActivityManagement.ActivityData activityData = ActivityManagement.getInstance().getMainActivity();
						if(activityData != null && activityData.activity != null){
							FamilyDialogHelper.OnPositiveClickListener clickListener = new FamilyDialogHelper.OnPositiveClickListener() {
								
								@Override
								public void onPositiveClick() {
									LinkageManager.getInstance().setCurrentCommunity(likelyId);
									Intent intent1 = new Intent("broadcast_intent_action_update_dev_list");
                                    sendBroadcast(intent1);
                                    Intent intent2 = new Intent("broadcast_intent_action_update_family");
                                    sendBroadcast(intent2);
								}
							};
							FamilyDialogHelper.showSwitchLikelyComDialog(activityData.activity, likelyId, clickListener);
						}
					}
				}
			};
			CLibHandler.postDelayed(checkRunable, 10*1000);
		}
	}
	
	/**
	 * Turns the first two dot-separated parts of versionName into bytes. For example "3.12.0"
	 * gives {3, 12}. It returns null when the package manager or the package cannot be found.
	 */
	private byte[] getAppVersion(){
		PackageManager manager = this.getBaseContext().getPackageManager();
		if(manager == null){
			return null;
		}
		try {
			PackageInfo info = manager.getPackageInfo(this.getBaseContext().getPackageName(), 0);
            byte[] vs = new byte[2];
            String[] tmp = info.versionName.split("\\.");
            vs[0] = Byte.valueOf(tmp[0]);
            vs[1] = Byte.valueOf(tmp[1]);
            return vs;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Builds SdkInitParam from app directories, the device UUID, the time zone and the app
	 * version, then starts the library. It also marks the config as initialized, starts LAN
	 * probing and, for two app names, starts the app-server step.
	 */
	private void initCLib(){
		try {
			System.out.println("Clib 服务初始化...");
            FileUtils clib_utils = new FileUtils(getBaseContext());
            String clib_dir = clib_utils.initClibDir();
            String uuid = DevInfo.getUUID(getApplicationContext());
            clib_utils.createNoMediaFile();
            SdkInitParam initParam = new SdkInitParam();
            initParam.app_type = Config.getInstance(this).clib_app_type;
            initParam.dir = clib_dir;
            initParam.priv_dir = clib_utils.getFILESPATH() + File.separator + clib_utils.dirForApp();
            FileUtils.createDir(initParam.priv_dir);
            String phoneDesc = DevUtils.getPhoneDesc();
            // Descriptions longer than 64 characters are cut to their first 63. For example, 70
            // characters become 63, while exactly 64 are kept.
            initParam.phone_desc = phoneDesc.length() > 64 ? phoneDesc.substring(0, 63) : phoneDesc;
            initParam.server_ip = "";
            initParam.timezone = Timer.getZone();
            // If UTF-8 encoding throws, the rest of the try block is skipped, so isClibInit is not
            // set, but probing still starts below.
            initParam.uuid = uuid.getBytes("utf-8");
			initParam.app_ver = getAppVersion();
            initParam.vvid = 0;
            initParam.app_id = 1;

			CLib.ClInitV2(initParam);
			CLib.ClSetSupportDevType(Config.getInstance().is_copy_no_support_dev,
					ShareData.getDevTypeCallback().getSubTypes(),
					ShareData.getDevTypeCallback().getExtTypes());
			if(ConfigUtils.getDetectEnable()){
                Log.Activity.d("DEBUG ClDevndDebugSet status = true");
				// If the library rejects debug detection, the setting is switched off in the
				// config so later starts do not retry it.
				int ret = CLib.ClDevndDebugSet(true, 2097152);
				if(ret != 0){
					ConfigUtils.setDetectEnable(false);
				}
			}
			ConfigUtils.isClibInit = true;
			
			System.out.println("初始化clib库...");
			System.out.println("时区 = " + Timer.getZone() + ";UUID = " + uuid + ";服务器=公网");
			System.out.println("Config.SERVER_IP： ");
			System.out.println("Config.CLINIT_APP_TYPE： " + initParam.app_type);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// After ClInitV2, ClGetInfo returns non-null; onStartCommand relies on that to skip
		// initialization on later starts.
		ConfigUtils.setCLibInfo(CLib.ClGetInfo());
		
		System.out.println("启动局域网扫描功能...");
		CLib.ClStartProbeDevices();
		
        String appName=getString(R.string.app_name);
        if("悟家".equals(appName) || "iWUHome".equals(appName)){
            // If server info is already present, app info is pushed now. Otherwise a connection is
            // started, and CallbackHandler pushes on UASC_CONNECT_OK.
            if(!CLib.ClGetAppServerInfo()){
                int ret=CLib.ClStartConnectAppServer();
                Log.CLibService.d("push appInfo startConnectServer ret="+ret);
            }else{
                pushAppInfoToServer();
            }
        }

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        Log.CLibService.d("CLibService onStartCommand...");
		if(CLib.ClGetInfo() == null){
            System.out.println("start initclib");
            initCLib();
			CLib.setHandler(CLibHandler);
			checkLikelyCommunity();
			// In phone-user mode the saved user is logged in only when the library does not know
			// it yet and a password is stored. The user list is cleared first, so it ends up
			// holding just that user.
			if(ConfigUtils.getAirPlugIsPhoneUser()){
				UserInfo cur_user = SQLiteHelper.getInstance().get_current_user(this);
				LogUtils.d("NEW", "获取用户");
				if(cur_user != null && CLib.UserLookupbyUsername(cur_user.username) == null
						&& !TextUtils.isEmpty(cur_user.password)){
					synchronized (CLib.UserList) {
						CLib.UserList.clear();
					}
					CLib.AddUser(cur_user);
					CLib.ClUserLogin(cur_user, cur_user.username, cur_user.password, 0);
					Activity activity = ActivityManagement.getInstance().getActivityByClassName(WujiaListActivity.class);
					if(activity != null) {
					    ((WujiaListActivity)activity).setPhoneUserHandle(cur_user.UserHandle);
                    }
				}
				
			}else{
                // In the other mode every locally saved user is restored and forced to log in
                // again.
                UserManager userManager=UserManager.sharedUserManager();
                userManager.initFormLocalSaveInfo(this);
                userManager.allUserForceRelogin();
			}
		}else{
		    ConfigUtils.isClibInit = true;
        }
        super.onStartCommand(intent, flags, startId);

		return Service.START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
        Log.CLibService.d("CLibService onUnbind...");
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		if(mNotificationManager != null) {
            mNotificationManager.cancelAll();
            mNotificationManager = null;
        }
        mRingHelper.releaseAll();
        releaseCpuLock();
        CLib.ClStopProbeDevices();

        CellIdInfoService.stopCellTrackService();

		netWorkListenHandler(false);
        stopForeground(true);
        unregisterReceiver(mBroadcastReceiver);
        CommPushManager.getInstance(this).releaseAll(this);
        Log.CLibService.d("CLibService onDestroy...");
        CLib.setHandler(null);
        super.onDestroy();
        unbindDaemonService();
        Log.Comm.i("onDestroy stop clibservice....");
        DaemonHelper.startService(this, CLibService.class);
        System.exit(0);
	}
	
	/**
	 * Registers the connectivity and screen receiver only once, while infoBroadcast is null.
	 * Passing false resets its callback before unregistering.
	 */
	private void netWorkListenHandler(boolean isOpen) {
        if (isOpen) {
            if (infoBroadcast == null) {
                infoBroadcast = new SystemInfoBroadcast();
                infoBroadcast.setCallback(NetStatusHandler);
                IntentFilter mFilter = new IntentFilter();
                mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                mFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
                mFilter.addAction("android.net.wifi.STATE_CHANGE");
                mFilter.addAction("android.intent.action.SCREEN_ON");
                mFilter.addAction("android.intent.action.SCREEN_OFF");
                mFilter.addAction("android.intent.action.USER_PRESENT");
                mFilter.setPriority(1000);
                registerReceiver(infoBroadcast, mFilter);
            }
        } else if (infoBroadcast != null) {
            infoBroadcast.resetCallback();
            this.unregisterReceiver(infoBroadcast);
        }
    }

	/**
	 * True only when a running process with this package's name has foreground importance; a null
	 * process list counts as not foreground.
	 */
	public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps the reported network state to the library's net type, passes the current SSID, and then
     * forwards the same data to CLib.sendMsg. A new Message is built because the looper recycles
     * the incoming one after handleMessage returns.
     */
    private Handler NetStatusHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 65537) {
                Bundle data = msg.getData();
                if (data != null) {
                    int state = data.getInt("net_state");
                    int clibwork_type = networkStateMapToClib(state);
                    int ret = CLib.ClSetNettype(clibwork_type, SystemInfo.getInstance().wifiSSID);
                    Log.CLibService.d("clibnetwork state="+clibwork_type+"  ret=" + ret);

                    Message hmsg = Message.obtain();
                    hmsg.what = msg.what;
                    hmsg.setData(data);
                    CLib.sendMsg(hmsg);
                }
            }

            return true;
        }
    });

    /**
     * Every message carries event, obj_handle and err_no in its data bundle. getData never returns
     * null, so missing keys read as 0. Each case either handles the event or posts it to the next
     * stage, so one event passes through several loop turns on the handler's thread.
     */
    private Handler CLibHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			int what = msg.what;
			Bundle data = msg.getData();
			int event = data.getInt("event");
			int objHandle = data.getInt("obj_handle");
			int errNo = data.getInt("err_no");
			Log.CLib.i(String.format("Recv message, what = %d, event=%d, obj_handle=0x%08x, err_no=%d",
					what, event, objHandle, errNo));
			switch (what) {
				// CLib.pumpEvent posts with what 0: a pumped event enters like the library's own
				case 0:
				// Merge stage: merged events come out later through eventMerge.dispatchEvent, and
				// all others move directly to the map stage.
				case CLIB_HANDLER_WHAT_MERGE:
					if(eventMerge.isCareEvent(event, objHandle, errNo)){
						eventMerge.mergeEvent(event, objHandle, errNo);
					}else{
						passEventToMap(event, objHandle, errNo);
					}
					break;

				// Map stage: slave events whose master handle is known go to the mapper. If
				// getMasterHandle returns 0, or the mapper does not take the event, it moves on to
				// the JNI thread stage.
				case CLIB_HANDLER_WHAT_MAP:
					if(slaveEventMapper.isCareEvent(event, objHandle, errNo)){
						int masterhandle = getMasterHandle(objHandle);
						if(masterhandle != 0){
							slaveEventMapper.mapMasterEvent(event, objHandle, errNo, masterhandle);
						}else{
							passEventToJniThread(event, objHandle, errNo);
						}
					}else{
						passEventToJniThread(event, objHandle, errNo);
					}
					break;

				// JNI thread stage: refresh events are passed to the data thread, which later
				// dispatches them to the data update stage; other events skip ahead.
				case CLIB_HANDLER_WHAT_JNI_THREAD:
					if(jniDataThread.isCareEvent(event, objHandle, errNo)){
						jniDataThread.update(event, objHandle, errNo);
					}else{
						passEventToDataUpdate(event, objHandle, errNo);
					}
					break;

				case CLIB_HANDLER_WHAT_DATA_UPDATE:
                    LogUtils.d("NEW", "更新数据！");
                    CallbackHandler(event, objHandle, errNo);
					break;

				default:
					break;
			}
			return true;
		}
	});

    /**
     * Final stage. It saves LAN device types, lets linkage consume the event, refreshes user or
     * slave models, raises alarm notifications, keeps back community share events, and then emits
     * either the event or its mapped replacements to listeners through CLib.sendEvent.
     */
    protected void CallbackHandler(int event, int obj_handle, int err_no) {

		salveLanDevTypeToLocal(event);
		
		boolean needDispath = true;
		// When linkage handles the event, its return value decides whether listeners still receive
		// it.
		if(ConfigUtils.is_support_linkage){
			if(LinkageManager.getInstance().isCareEvent(event)){
				needDispath = LinkageManager.getInstance().clibEventCallback(event, obj_handle, err_no);
			}
		}
		// try update indepent info
		if(isNeedUpdateInfo(event)){
			// For a slave handle, only the slave snapshot is swapped into its master device. Any
			// other handle refreshes the whole user through tryUpdateUserInfo.
			if(MyUtils.isSlaveHandle(obj_handle)) {
				Slave slave = getSlaveInfo(obj_handle);
				if(slave != null) {
                    UserInfo user = UserManager.sharedUserManager()
                            .findUserInfoByObjectHandle(slave.masterDevHandle);
                    if(user != null) {
                        DevInfo dev = user.findDevInfoByObjHandle(slave.masterDevHandle);
                        if(dev != null) {
                            dev.ReplaceSlave(slave);
                        }
                    }
				}
			}else{
                tryUpdateUserInfo(event, obj_handle, err_no, null);
			}
		}
		
		// Device error pushes notify only when push is enabled for that device's formatted serial.
		// The two RF alarm kinds always notify, subject to the checks inside each builder.
		if(CLib.isAlarmEvent(event) && needLocalPush(obj_handle)){ // message alarm push
			if(event == CLib.COMMON_UE_DEV_ERR_PUSH_MSG){
                DevInfo dev = MyUtils.getDevByHandle(obj_handle, false);
                if(dev != null && ConfigUtils.getPushEnable(MyUtils.FormatSn(dev.sn))) {
                    dev_err_msg_notification(dev);
                }
			}else if(event == CLib.SAE_RF_DEV_ALARM_INFO){
                Log.CLibService.i("---收到rf alarm : handle = " + obj_handle);
                RFDevAlarmNotification(obj_handle);
            } else if(event == CLib.SAE_RF_DEV_COMM_ALARM_INFO){
                Log.CLibService.i("---收到通用报警消息:handle = " + obj_handle);
				RFDevCommAlarmNotification(obj_handle);
            }
		}else if (event == CLib.SAE_SMART_HOME_ON) {
            smart_home_notification(obj_handle);
        } else if(event == CLib.UASC_CONNECT_OK){

            pushAppInfoToServer();
        }
		
		// The first share-registered event is stored and returns without being dispatched. The
		// second arrives as the replay from LA_USER_CHANGED, which clears the stored event and
		// lets it dispatch.
		if(event == CLib.LA_HOME_SHARE_REGISTER_SUCCESSED){
			if(this.communityShareEvent == null){
				this.communityShareEvent = new ClibEvent(event, obj_handle, err_no);
				return;
			}else{
				this.communityShareEvent = null;
			}
		}else if(event == CLib.LA_USER_CHANGED){
			// The stored event is replayed through the merge stage and not cleared here. It comes
			// back to this method while still stored, which takes the clearing branch above.
			if(this.communityShareEvent != null){
				this.doPassEvent(CLIB_HANDLER_WHAT_MERGE, this.communityShareEvent.event, 
						this.communityShareEvent.handle, this.communityShareEvent.error);
			}
		}
		if(needDispath){
			// If the mapper stored a set under this event, the set is removed and each member is
			// emitted instead. For example, one source with three mapped events produces three
			// sendEvent calls and no call for the source.
			SdkEvent sourceEvent = new SdkEvent(event, obj_handle, err_no);
			HashSet<SdkEvent> mapEvents = getMapedEvent(sourceEvent);
			if(mapEvents != null){
				removeMapedEvent(sourceEvent);
				for(SdkEvent ev : mapEvents){
					CLib.sendEvent(0, ev.event, ev.handle, ev.error);
				}
			}else{
				CLib.sendEvent(0, event, obj_handle, err_no);
			}
		}
	}
	
	/**
	 * Finds the RF ext-type group that holds this slave's ext_type, starting at index 1. It reads
	 * the common alarm info, builds the message from a template in which "XX" is replaced by the
	 * device name, and shows the notification. Every failed check logs and returns without
	 * notifying.
	 */
	private void RFDevCommAlarmNotification(int handle) {
		boolean isPhoneShare = ConfigUtils.getAirPlugIsPhoneUser();
        List<WuDev> rfSlaveDevs = ShareData.getDevTypeCallback().getRFDevTypeFromWudevs();
        List<List<Integer>> rfSlaveExtTypes = ShareData.getDevTypeCallback().getRFDevExtTypeIds(rfSlaveDevs);
        Obj slave = UserManager.getObjByHandle(handle, isPhoneShare);
        if(null == slave && ConfigUtils.is_support_linkage) {
            slave = LinkageManager.getInstance().findObjByHandle(handle);
        }
        if(null != slave && slave instanceof Slave) {
            for(int i = 1; i < rfSlaveExtTypes.size(); i++) {
                List<Integer> typeArray = rfSlaveExtTypes.get(i);
                Slave rf = (Slave) slave;
                if(-1 != typeArray.indexOf(rf.ext_type)) {
                    RFDevStatu rfStatu = rf.rfdev;
                    if(null == rfStatu.cai) {
                        Log.CLibService.e("RF alarm error RFDevStatu.dev_priv_data is null, slave_handle="+handle);
                        return;
                    }
                    RfCommAlarmInfo info = null;
                    // Every listed dev_type takes the same cai field; any other dev_type leaves
                    // info null and returns below.
                    if(rfStatu.dev_type == 35
                    		|| rfStatu.dev_type == 38) {
                        info = rfStatu.cai;
                    } else if(RFDevStatu.isHutlonDtType(rfStatu.dev_type)) {
                        info = rfStatu.cai;
                    } else if(rfStatu.dev_type == 43) {
                        info = rfStatu.cai;
                	} else if(rfStatu.dev_type == 57
                			|| rfStatu.dev_type == 50
        					|| rfStatu.dev_type == 51
        					|| rfStatu.dev_type == 54
        					|| rfStatu.dev_type == 56
        					|| rfStatu.dev_type == 40
        					|| rfStatu.dev_type == 55) {
                        info = rfStatu.cai;
                	} else if(rfStatu.dev_type == 39) {
                        info = rfStatu.cai;
                	}
                    if (null == info) {
                        Log.CLibService.e("RF alarm error alarmInfo is null");
                        return;
                    }
                    // A record_time of 0 means no alarm has been recorded, so nothing is shown.
                    if (0 == info.record_time) {
                        Log.CLibService.e("RF alarm error alarmInfo.record_time is zero " +
                                ",type = " + (int) info.type + " , value = " + info.value);
	         			return;
	         		}
                    Log.CLibService.d("receive alarm info_type = "	+ (int) info.type
                            + ",value = " + info.value
                            + ",timestamp = " + info.record_time);
                    String alarmTypeMsg = "";
                    if(RFDevStatu.isHutlonDtType(rfStatu.dev_type)) {
                        alarmTypeMsg = RFSlaveDev.getHutlonAlarmMsg(getBaseContext(), info, rf);
                    } else {
	                    alarmTypeMsg = RFSlaveDev.getRFDevCommAlarmMsg(getBaseContext(), info);
                    }
                    if (TextUtils.isEmpty(alarmTypeMsg)) {
                        Log.CLibService.e("RF alarm error "	+ info.toString());
	         			return;
	         		}

	         		String name = RFSlaveDev.getCommAlarmName(getBaseContext(), rf);

	         		// A space is added after the name for every language except Chinese, so the
	         		// name and the message stay separate when the template is filled.
	         		if (!TextUtils.isEmpty(name) && !ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
	         			name += " ";
	         		}
                    
	         		if(TextUtils.isEmpty(name)) {
                        Log.CLibService.e("RF alarm error name is null, dev_type=" + rf.dev_type + ",ext_type=" + rf.ext_type);
	         			return ;
	         		} 
                    Log.CLibService.d("alarm message :" + alarmTypeMsg
                            + ",alarm name : " + name);

	         		int icon_id = R.drawable.ic_launcher;
					String notice_title = getString(R.string.rf_alarm);
					// quoteReplacement makes any '$' or '\' in the device name literal; only the
					// first "XX" in the template is replaced.
					String notice = alarmTypeMsg.replaceFirst("XX", Matcher.quoteReplacement(name));
					WhetherAddToNotiList(rf.sn);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("handle", handle);
					bundle.putBoolean("is_show_history", true);
					bundle.putBoolean("isShowTitle", true);
					intent.putExtras(bundle);
            		Class<?> hisClass = ShareData.getDevTypeCallback().getHistoryActivity(rf.dev_type, rf.ext_type);
                    if(hisClass == null) {
                        Log.CLibService.e("hisClass is null!");
                        return;
                    }
					Log.CLibService.d("---hisClass: " + hisClass);
            		intent.setClass(this, hisClass);
            		intent.setAction(NOTIFICATION_CLICK_ACTION);
                    // The slave handle is used as the request code, so each device gets its own
                    // PendingIntent.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(this, handle, intent, 0);
                    LogUtils.d("NEW", "收到通知了！！！");
					showNotification(handle, icon_id, notice_title, notice, pendingIntent);
                }
            }
        }else{
            Log.CLibService.e("RF alarm can't find obj, handle="+handle);
        }
	}
	
	/**
	 * Like RFDevCommAlarmNotification, but the alarm info comes from dev_priv_data. Types 36 and
	 * 39 read a door-magnet structure, 40 a body structure, and 50, 51, 54 and 56 a detector
	 * structure. Any other type leaves info null and returns. It returns after the first matching
	 * group.
	 */
	private void RFDevAlarmNotification(int handle) {
		boolean isPhoneShare = ConfigUtils.getAirPlugIsPhoneUser();
		List<WuDev> rfSlaveDevs = ShareData.getDevTypeCallback().getRFDevTypeFromWudevs();
		List<List<Integer>> rfSlaveExtTypes = ShareData.getDevTypeCallback().getRFDevExtTypeIds(rfSlaveDevs);
		Obj slave = UserManager.getObjByHandle(handle, isPhoneShare);
        if(null == slave && ConfigUtils.is_support_linkage) {
            slave = LinkageManager.getInstance().findObjByHandle(handle);
        }
		if(null != slave && slave instanceof Slave) {
			for(int i = 1; i < rfSlaveExtTypes.size(); i++) {
				List<Integer> typeArray = rfSlaveExtTypes.get(i);
				Slave rf = (Slave) slave;
				if(-1 != typeArray.indexOf(rf.ext_type)) {
					RFDevStatu rfStatu = rf.rfdev;
					if(null == rfStatu.dev_priv_data) {
                        Log.CLibService.e("RF alarm error RFDevStatu.dev_priv_data is null, slave_handle="+handle);
	         			return;
					}
					RFDoorAlarmInfo info = null;
                    String alarmTypeMsg;
					if(rfStatu.dev_type != 50 && rfStatu.dev_type != 51
                    		&& rfStatu.dev_type != 54 && rfStatu.dev_type != 56) {
                        if(rfStatu.dev_type == 36 || rfStatu.dev_type == 39) {
                            info = ((RFDoorMagnetInfo)rfStatu.dev_priv_data).alarm_info;
                        } else if(rfStatu.dev_type == 40) {
                            HmBodyInfo binfo = (HmBodyInfo)rfStatu.dev_priv_data; 
                            info = binfo.alarm_info;
                        }
                        if (null == info) {
                            Log.CLibService.e("RF alarm error alarmInfo is null");
                            return;
                        }
                    	if(info.time_stamp == 0) {
                            Log.CLibService.e("alarm info timestamp is zero ,type = " + info.info_type
                    				+ ",value = " + info.value);
                    		return;
                    	}
                    	alarmTypeMsg = RFSlaveDev.getDevAlarmMsg(getBaseContext(), info, false);
					} else {
                        // detector devices carry their own alarm structure
                        CommDetectorAlarm detectorAlarmInfo = ((CommDetector)rfStatu.dev_priv_data).alarm_info;
                        System.out.println("--detectorAlarmInfo.info_type： " + (int) detectorAlarmInfo.info_type + ", detectorAlarmInfo.value：" + detectorAlarmInfo.value);
						alarmTypeMsg = RFSlaveDev.getDevAlarmMsg(getBaseContext(), detectorAlarmInfo);
					}
					if (null == alarmTypeMsg) {
                        Log.CLibService.e("RF alarm error "	+ info);
	         			return;
	         		}
                    Log.CLibService.w( "alarmMsg  : " + alarmTypeMsg);
					String name;
					name = RFSlaveDev.getCommAlarmName(getBaseContext(), rf);
                    if(null == name) {
                        Log.CLibService.e("RF alarm error name is null, dev_type=" + rf.dev_type + ",ext_type=" + rf.ext_type);
	         			return ;
	         		} 
	         		// Here only English gets the separating space after the name, unlike the
	         		// common alarm path.
	         		if (ConfigUtils.languageManager
	         				.isLanguage(LanguageManager.LanguageId.LANG_EN)) {
	         			name += " ";
	         		}
	         		
	         		int icon_id = R.drawable.ic_launcher;
					String notice_title = getString(R.string.rf_alarm);
					String notice = alarmTypeMsg.replaceFirst("XX", Matcher.quoteReplacement(name));
					WhetherAddToNotiList(rf.sn);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("handle", handle);
					bundle.putBoolean("is_show_history", true);
					bundle.putBoolean("isShowTitle", true);
            		Class<?> hisClass = ShareData.getDevTypeCallback().getHistoryActivity(rf.dev_type, rf.ext_type);
		            if(hisClass == null) {
		                return;
		            }
		            System.out.println("---hisClass: " + hisClass);
            		intent.setClass(this, hisClass);
            		intent.setAction(NOTIFICATION_CLICK_ACTION);
                    PendingIntent pendingIntent = PendingIntent
                            .getBroadcast(this, handle, intent, 0);
					showNotification(handle, icon_id, notice_title,
							notice, pendingIntent);
					return;
				}
			}
		}else{
            Log.CLibService.e("RF alarm can't find obj, handle="+handle);
		}
	}
	
	/**
	 * Counts one more alarm for an existing serial, or adds a group with count 1 and the next id.
	 * For example, two alarms for serial A followed by one for B leave A with count 2 and id 2,
	 * and B with count 1 and id 3.
	 */
	private void WhetherAddToNotiList(long dev_sn){
		boolean isFind = false;
		for(int i=0; i<notificationDevGroups.size(); i++){
		  NotificationDevGroup devGroup = notificationDevGroups.get(i);
          if(devGroup.dev_sn == dev_sn)
          {
			isFind = true;
            devGroup.count++;
            break;
          }
		}
		if(!isFind){
			showNotificationId++;
			NotificationDevGroup  new_dev = new NotificationDevGroup();
			new_dev.dev_sn = dev_sn;
			new_dev.count = 1;
			new_dev.notifyId = showNotificationId;
			notificationDevGroups.add(new_dev);
		}
		
	}
	
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void dev_err_msg_notification(@NonNull DevInfo dev) {
        DevErrItem push_err_item = null;
        WuDev devType = ShareData.getDevTypeCallback().getDevTypeClass(dev);
		if(devType != null && devType.getErrApi(dev) != null){
			DevErrItem[] items = devType.getErrApi(dev).push_err_items;
			if(items != null && items.length > 0){
				push_err_item = items[0];
			}
		}
        if (push_err_item == null) {
            return;
        }
        if (devType instanceof WukongDev && dev.is_online) {
            DevCommAlarmNotification(dev.handle, push_err_item);
        }
    }
    
    /**
     * Finds the master device the same way as showNotification. Unlike the RF paths, the text here
     * is the device name followed directly by the message, with no template.
     */
    private void DevCommAlarmNotification(int handle, DevErrItem push_err_item) {
    	boolean isPhoneShare = ConfigUtils.getAirPlugIsPhoneUser();
        LogUtils.d("NEW", "通知来了");
    	DevInfo devinfo;
        if(ConfigUtils.getAirPlugIsPhoneUser()){
            devinfo = CLib.DevLookup(handle);
        }else{
            UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
            devinfo = user != null?user.getMasterDeviceInfo():null;
        }
        if(devinfo == null || push_err_item == null){
            return;
        }
        String devComAlarmMsg = ShareData.getDevTypeCallback().getDevTypeClass(devinfo).getDevCommAlarmMsg(getBaseContext(), push_err_item);
        if (TextUtils.isEmpty(devComAlarmMsg)) {
            Log.CLibService.e("RF alarm error "	+ push_err_item.toString());
     			return;
     		}
     		String name = WuDev.getWuDevName(devinfo);
     		if (!TextUtils.isEmpty(name) && !ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
     			name += " ";
     		}
    		if(TextUtils.isEmpty(name)) {
                Log.CLibService.e("RF alarm error name is null, dev_type=" + devinfo.sub_type + ",ext_type=" + devinfo.ext_type);
     			return ;
     		} 
            Log.CLibService.d("alarm message :" + devComAlarmMsg
                    + ",alarm name : " + name);
     		int icon_id = R.drawable.ic_launcher;
			String notice_title = getString(R.string.rf_alarm);
			String notice = name + devComAlarmMsg;
			WhetherAddToNotiList(devinfo.sn);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("handle", handle);
			bundle.putBoolean("is_show_history", true);
			bundle.putBoolean("isShowTitle", true);
    		Class<?> hisClass = ShareData.getDevTypeCallback().getHistoryActivity(devinfo.sub_type, devinfo.ext_type);
            if(hisClass == null) {
                Log.CLibService.e("hisClass is null!");
                return;
            }
			Log.CLibService.d("---hisClass: " + hisClass);
    		intent.setClass(this, hisClass);
    		intent.setAction(NOTIFICATION_CLICK_ACTION);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, handle, intent, 0);

            showNotification(handle, icon_id, notice_title, notice, pendingIntent);
        }

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void smart_home_notification(int handle) {
        DevInfo dev;
        if (ConfigUtils.getAirPlugIsPhoneUser()) {
            dev = CLib.DevLookup(handle);
        } else {
            UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
            dev = user != null ? user.getMasterDeviceInfo() : null;
        }
        if (dev == null) return;
        if (dev.is_online && dev.airPlug != null  && dev.airPlug.onoff) {
            long master_sn = dev.sn;
            String notice_title = getResources().getString(R.string.smart_home_tips);
            String msg = getResources().getString(R.string.smart_home_tips_click) + "(" + master_sn +	")";
            int icon_id = R.drawable.ic_launcher;

            Bundle bundle = new Bundle();
            Intent t_intent = new Intent();
            bundle.putBoolean("is_from_list", ConfigUtils.getAirPlugIsPhoneUser());
            bundle.putInt("handle", handle);
            t_intent.setClass(this, AirPlugTabActivity.class);
            t_intent.putExtras(bundle);
            t_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,  
                    t_intent, PendingIntent.FLAG_UPDATE_CURRENT);  
            
            // On API 15 and lower the notification is built with the old constructor; on later
            // versions a builder adds text, auto-cancel and the content intent.
            if (android.os.Build.VERSION.SDK_INT<=15) {  
            	long when = System.currentTimeMillis();
            	mNotification = new Notification(icon_id, notice_title, when);
            } else {
            	NewBuilder = new Notification.Builder(this);
                NewBuilder.setSmallIcon(icon_id)  
                                .setTicker(notice_title)  
                                .setContentTitle(notice_title)  
                                .setContentText(msg)  
                                .setWhen(System.currentTimeMillis())  
                                .setAutoCancel(true)  
                                .setContentIntent(contentIntent);  
                mNotification = NewBuilder.build(); 
            }
            mNotification.defaults |= Notification.DEFAULT_SOUND;  
            mNotification.defaults |= Notification.DEFAULT_VIBRATE;  
            mNotification.flags |= Notification.FLAG_AUTO_CANCEL;  
            //start up notification
            mNotificationManager.notify(123, mNotification);
        }
	}

	/**
	 * Linear search by serial; returns null when no alarm has been counted for that device yet.
	 */
	private static NotificationDevGroup getNotiDevBySn(long sn){
		for(int i=0; i<notificationDevGroups.size(); i++){
			NotificationDevGroup devGroup = notificationDevGroups.get(i);
			if(devGroup.dev_sn == sn) {
                return devGroup;
			}
		}
		return null;
	}

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showNotification(int handle, int icon_id, String notice_title,
			String notice, PendingIntent pendingIntent) {
		int showNum = 1;
		int notificationId = 1;
		boolean isPhoneShare = ConfigUtils.getAirPlugIsPhoneUser();
		DevInfo dev;
        if(ConfigUtils.getAirPlugIsPhoneUser()){
            dev = CLib.DevLookup(handle);
        }else{
            UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
            dev = user != null?user.getMasterDeviceInfo():null;
        }
        if(dev == null){
            Slave slave = (Slave) UserManager.getObjByHandle(handle, isPhoneShare);
            if(slave != null && slave.dev_info != null){
                dev = slave.dev_info.buildRFSlaveVirtualLkDev(slave);
            }
        }
        if(dev == null){
            return;
        }
		NotificationDevGroup notiDevBySn = getNotiDevBySn(dev.sn);
		if(notiDevBySn != null){
			showNum = notiDevBySn.count;
			notificationId = notiDevBySn.notifyId;
		}
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            long when = System.currentTimeMillis();
            mNotification = new Notification(icon_id, notice_title, when);
        } else {
	        RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_item);
	        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
	        String time = format.format(new Date());
	        // The count shown is capped: 42 is shown as "42", but 150 is shown as "99".
	        if(showNum < 100){
                views.setTextViewText(R.id.text_list_defualt_num,
                        String.valueOf(showNum));
	        }else{
                views.setTextViewText(R.id.text_list_defualt_num, "99");
	        }
            views.setTextViewText(R.id.txt_list_defualt_desp1,
                    notice_title);
            views.setTextViewText(R.id.txt_list_defualt_desp2,
                    notice);
            views.setTextViewText(R.id.txt_list_defualt_state,
                    time);

	        Bundle bundle = new Bundle();
	        bundle.putInt("handle", handle);
	        bundle.putInt("dev_type", dev.sub_type);
	        bundle.putInt("ext_type", dev.ext_type);
			bundle.putBoolean("is_show_history", true);
			if(dev.ext_type == 49) {
				bundle.putBoolean("isShowTitle", true);
			}
			boolean isFlyme = MyUtils.isFlyme();
			NewBuilder = new Notification.Builder(this);
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
			NewBuilder = new Notification.Builder(this);
			// On Android O and later the "static" high-importance channel is created on every
			// call; creating a channel that already exists leaves its importance unchanged.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel("static", "Primary Channel", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(mChannel);
                NewBuilder = new Notification.Builder(getApplicationContext(),"static");
            } else {
                NewBuilder = new Notification.Builder(getApplicationContext());
            }
            NewBuilder.setSmallIcon(icon_id)
                    .setTicker(notice_title)
                    .setContentTitle(notice_title)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentText(notice)
                    .setWhen(System.currentTimeMillis())
                    .setDeleteIntent(PendingIntent.getBroadcast(this, handle, new Intent(NOTIFICATION_DELETED_ACTION).putExtra(CLibService.NOTIFICATION_SN, dev.sn), PendingIntent.FLAG_UPDATE_CURRENT));
            // The handle is the request code and FLAG_UPDATE_CURRENT is set, so each device keeps
            // one click and one delete intent whose extras follow its latest alarm.
            PendingIntent pIntent = PendingIntent.getBroadcast(this, handle, new Intent(NOTIFICATION_CLICK_ACTION).putExtra(CLibService.NOTIFICATION_SN, dev.sn).putExtra(CLibService.NOTIFICATION_BUNDLE, bundle), PendingIntent.FLAG_UPDATE_CURRENT);
            NewBuilder.setContentIntent(pIntent);
            // When isFlyme is true the layout becomes the normal content view; otherwise it is set
            // as the expanded view after build.
            if (isFlyme) {
                // 魅族系统手机
                NewBuilder.setContent(views);
            }
            mNotification = NewBuilder.build();
            if(!isFlyme) {
                // 除了魅族系统手机
                mNotification.bigContentView = views;
            }
		}
		// Replaces the builder's DEFAULT_ALL with vibration only, so the sound comes from the
		// device's own ringtone or the helper's default.
		mNotification.defaults = Notification.DEFAULT_VIBRATE;
		RingItem ring = mRingHelper.getRingItemBySn(dev.sn);
        if(TextUtils.isEmpty(ring.uri)){
            mNotification.sound = mRingHelper.getDefaultUri();
        }else{
            mNotification.sound = Uri.parse(ring.uri);
        }
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Posting with the group id makes later alarms of the same device replace the earlier
        // notification instead of stacking.
        if(!isCancelNot){
            mNotificationManager.notify(notificationId, mNotification);

        }
	}

	/**
	 * Does nothing for a null class; otherwise it starts the page in a new task with CLEAR_TOP and
	 * the bundle as extras.
	 */
	private static void gotoHistoryPage(Context context, Intent intent2,
			Bundle bundle, Class<?> hisClass) {
		if(hisClass == null) {
            return;
        }
		intent2.setClass(context, hisClass);
		intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent2.putExtras(bundle);
		context.startActivity(intent2);
	}

	/**
	 * Without a passed user, it fetches the current snapshot from the data thread by the stored
	 * user's handle. It attaches upgrade helpers to the old master device, swaps the user into
	 * UserManager, and then updates types, slave filtering and upgrade state on the new master
	 * device. It returns null if either user is missing.
	 */
	private UserInfo tryUpdateUserInfo(int event, int objHandle, int errno, UserInfo user) {
		UserInfo oldUser = UserManager.sharedUserManager().findUserInfoByObjectHandle(objHandle);
		if(oldUser == null) {
            Log.CLib.e(String.format("not found localuser handle = 0x%08x",	objHandle));
			return null;
		}
		if(user == null){
            user = getUserInfo(oldUser.UserHandle);
		}
        if(user == null){
			Log.CLib.e(String.format("ClUserGetInfo Failed user handle = 0x%08x", objHandle));
			return null;
        }
		DevInfo oldDev = oldUser.getMasterDeviceInfo();
		if(oldDev == null){
			oldDev = user.getMasterDeviceInfo();
		}

		if(oldDev != null) {
			if(oldDev.upInfo == null){
                oldDev.upInfo = new PhoneHandleDevUpgrade(getApplicationContext(), oldDev);
			}
			if(oldDev.rfSlaveUpgrade == null) {
                oldDev.rfSlaveUpgrade = RFSlaveUpgrade.buildInstance(oldDev);
			}
		}
        user.resetAllSubObjectInfo();
        UserManager.sharedUserManager().replaceUserInfoByNewUser(event, user);
		DevInfo dev = user.getMasterDeviceInfo();
		objLocalInfoUtil.setDevAllObjType(dev);
        DevLocalInfoUtil.getInstance().setDevType(dev);
        filterSlave(dev);
        // The new snapshot's device is checked again, since its upgrade helpers may be null.
        if(dev != null) {
            if(dev.upInfo != null)
                dev.upInfo.filterEvent(event, objHandle, errno, dev.vendor_id);
            if(dev.rfSlaveUpgrade != null) {
                dev.rfSlaveUpgrade.filterSlaveUpgradeEvent(event, dev);
            }
        }
        return user;
    }

	private void salveLanDevTypeToLocal(int event){
		// On a LAN probe change, the device and ext type of each probed serial are saved so they
		// are known before login.
		if(event == CLib.LDPE_DEVICE_CHANGED){
			LanDevInfo[] list = CLib.ClGetProbeList();
			if(list == null || list.length <= 0)
				return ;
			for(LanDevInfo dev : list){
                devLocalInfoUtil.setDevType(dev.dev_sn, dev.dev_type, dev.ext_type);
			}
		}
	}


	private void filterSlave(DevInfo dev){
		if(dev != null){
			dev.filterSlave();
		}
	}
	
	private boolean isLinkageEvent(int event){
		return true;
	}
	
	private boolean isNeedUpdateInfo(int event) {
		// Control-success events and every event from LA_BEGIN to LA_END inclusive do not refresh
		// the user models.
		return (event != CLib.SAE_COMMON_CTRL_OK
				&& !(event >= CLib.LA_BEGIN &&
				event <= CLib.LA_END));
	}
	
	private boolean needLocalPush(int objHandle) {
		return true;
	}
	
	// maps the network state to the clib type: 0 none, 1 wifi, 2 mobile
	private int networkStateMapToClib(int state) {
		// Example: state 3 falls into the shared case and gives 2; an unlisted state such as 0 or
		// 5 stays 0.
		int clibState = 0;
		switch (state) {
		case 1:
			clibState = 1;
			break;
		case 2:
		case 3:
		case 4:
			clibState = 2;
			break;
		default:
			break;
		}
		return clibState;
	}
	
	/**
	 * Always posts and never calls a stage directly, so stages run on later turns of CLibHandler's
	 * looper in the order they were posted.
	 */
	private void doPassEvent(int what, int event, int handle, int error){
		Message msg = CLibHandler.obtainMessage();
		msg.what = what;
		Bundle bundle = new Bundle();
		bundle.putInt("event", event);
		bundle.putInt("obj_handle", handle);
		bundle.putInt("err_no", error);
		msg.setData(bundle);
		CLibHandler.sendMessage(msg);
	}
	
	public void passEventToMap(int event, int handle, int error){
		doPassEvent(CLIB_HANDLER_WHAT_MAP, event, handle, error);
	}
	
	public void passEventToJniThread(int event, int handle, int error){
		doPassEvent(CLIB_HANDLER_WHAT_JNI_THREAD, event, handle, error);
	}
	
	public void passEventToDataUpdate(int event, int handle, int error){
		doPassEvent(CLIB_HANDLER_WHAT_DATA_UPDATE, event, handle, error);
	}

	/**
	 * Adds any set already stored for the same source into the new set before replacing it, so
	 * events that are still pending are kept. The passed set is changed in place.
	 */
	private void putMapedEvent(SdkEvent sourceEvent, HashSet<SdkEvent> mapEvents){
		HashSet<SdkEvent> existEvens = mapedEvents.get(sourceEvent);
		if(existEvens != null && existEvens.size() > 0){
			mapEvents.addAll(existEvens);
		}
		mapedEvents.put(sourceEvent, mapEvents);
	}
	
	private HashSet<SdkEvent> getMapedEvent(SdkEvent sourceEvent){
		return mapedEvents.get(sourceEvent);
	}
	
	private void removeMapedEvent(SdkEvent sourceEvent){
		mapedEvents.remove(sourceEvent);
	}
	
	/**
	 * Plain holder for the event kept back in communityShareEvent until its replay.
	 */
	class ClibEvent{
		
		ClibEvent(int event, int handle, int error){
			this.event =event;
			this.handle = handle;
			this.error = error;
		}
		
		int event;
		int handle;
		int error;
	}
	
    /**
     * Asks LinkageManager when linkage is supported, otherwise UserManager; CLibHandler treats 0
     * as no known master.
     */
    private int getMasterHandle(int slaveHandle){
        if(ConfigUtils.is_support_linkage){
            return LinkageManager.getInstance().getMasterHandle(slaveHandle);
        }else{
            return UserManager.sharedUserManager().getMasterHandle(slaveHandle);
        }
    }

    /**
     * These getters return the snapshots kept by jniDataThread, so they show data as of its last
     * refresh.
     */
    public CLibLinkageInfo getClibLinkageInfo() {
        return jniDataThread.getLinkageInfo();
    }
    
    public CLibLinkageCommunity getClibLinkageCommunity(int communityId) {
        return jniDataThread.getLinkageCommunity(communityId);
    }
    
    public UserInfo getUserInfo(int userHandle) {
        return jniDataThread.getUserInfo(userHandle);
    }
    
    public Slave getSlaveInfo(int slaveHandle) {
        return jniDataThread.getSlaveInfo(slaveHandle);
    }
    
    /**
     * Sends app statistics only when the configured vendor id ends with the expected suffix and
     * nothing has been pushed yet; a nonzero return leaves the flag false so a later call retries.
     */
    private void pushAppInfoToServer(){
        if(ConfigUtils.airplug_vendorid.endsWith("ixnezo") && !isPushAppInfo){
            Log.CLibService.d("push appinfo start");
            AppStatInfo info = new AppStatInfo();
            int ret=CLib.ClPushAppStatInfo(info);
            if(ret!=0){
                Log.CLibService.e("push appinfo 失败!");
            }else{
                isPushAppInfo=true;
            }
        }
    }

    @SuppressLint("InvalidWakeLockTag")
	public void keepCpuOn() {
        releaseCpuLock();
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CLibService");
        mWakeLock.acquire();
	}

    public void releaseCpuLock() {
        if(mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
	}
	
	/**
	 * Checks at most 50 running services and compares the full class name; an empty list returns
	 * false.
	 */
	public static boolean isServiceRunning(Context context, String className) {  
        boolean isRunning = false;  
        ActivityManager activityManager = (ActivityManager)  
	  context.getSystemService(Context.ACTIVITY_SERVICE);  
        List<ActivityManager.RunningServiceInfo> serviceList   
                 = activityManager.getRunningServices(50);  
        if (!(serviceList.size()>0)) {  
            return false;  
        }  
        for (int i=0; i<serviceList.size(); i++) {  
            if (serviceList.get(i).service.getClassName().equals(className) == true) {  
                isRunning = true;  
                break;  
            }  
        }  
        return isRunning;  
    }
	
	/**
	 * Only the calling process counts: it must have this pid and a process name equal to the given
	 * package name. Null arguments or a null process list give false.
	 */
	public static boolean isAppRunning(Context context, String packagename) {
        if(context == null || packagename == null) {
            Log.CLibService.e( "isAppRunning error params");
            return false;
        }
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        final int myPid = android.os.Process.myPid();
        boolean ret = false;
        if (procInfos != null) {
            for (final ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
                if (processInfo.pid == myPid && packagename.equals(processInfo.processName)) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }
	
	/**
	 * Returns the name of the calling process, or null if it is not in the list.
	 */
	public static String getRunningProcessName(Context context) {
        final int pid = android.os.Process.myPid();
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();

        if (procInfos != null) {
            for (final ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
                if (processInfo.pid == pid)
                    return processInfo.processName;
            }
        }
        return null;
    }
	
    /**
     * For type 1 the parameter is parsed as the serial; a bad format leaves it 0. The broadcast is
     * limited to this app's package so mBroadcastReceiver gets it. When the process is not
     * running, the splash page is opened instead.
     */
    public static void notifyClickEvent(Context context, int type, String param) {
        Log.CLibService.d("notifyClickEvent msgType = "+type);
        if(isAppRunning(context, "com.galmevo.airplug")) {
            long sn = 0;
            if(type == 1) {
                try {
                    sn = Long.parseLong(param);
                    Log.CLibService.d("notifyClickEvent sn = "+param);
                } catch (NumberFormatException e) {
                    Log.CLibService.e( "notifyClickEvent error param format, extra = "+param);
                }
            }
            Intent intent = new Intent();
            intent.setAction("com.galmevo.ClibService.Notify.remote");
            intent.setPackage("com.galmevo.airplug");
            intent.putExtra(NOTIFICATION_SN, sn);
            intent.putExtra(NOTIFICATION_TYPE, type);
            context.sendBroadcast(intent);
        } else {
            UIHelper.showSplashPage(context);
        }
    }
    
    /**
     * Clears the connection after unbinding, so a second call does nothing.
     */
    public void unbindDaemonService() {
        if(null != mServiceConn) {
            unbindService(mServiceConn);
            mServiceConn = null;
        }
    }

    @SuppressLint("InlinedApi")
    private void doOnDaemonStart() {
        Log.Comm.i("ClibService:onCreate 启动服务");
        if (Build.VERSION.SDK_INT < 18) {
            startForeground(GRAY_NOTIFY_ID, new Notification());
        } else {
            Intent intent = new Intent(this, ForegroundService.class);
            intent.putExtra("notify_id", GRAY_NOTIFY_ID);
            if (Build.VERSION.SDK_INT >= 26) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
            startForeground(GRAY_NOTIFY_ID, new Notification());
        }
        Daemon.run(this, CLibService.class, 20);
        
        if(Build.VERSION.SDK_INT > 22) {
            mIntentHandler = new FastIntentHandler(this, DaemonReceiver.class);
        } else {
            mIntentHandler = new FastIntentHandler(this, DaemonService.class);
        }
        if(null == mDaemonBinder) {
            mDaemonBinder = new DaemonBinder();
        }
        if(null == mServiceConn) {
            mServiceConn = new DaemonServiceConnection();
            // 启动守护进程服务
            DaemonHelper.startService(CLibService.this, DaemonService.class);
        }
        
        bindService(new Intent(this, DaemonService.class), 
                                      mServiceConn, 
                                      Context.BIND_IMPORTANT);
        Log.Comm.i("ClibService:onCreate 启动完成服务");
    }
    
    /**
     * Keeps the remote interface on connect so setAllowDaemon can reach it, and restarts through
     * the fast intent handler when the daemon disconnects.
     */
    class DaemonServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                mDaemonProcess = IDaemonInterface.Stub.asInterface(service);
                Log.Comm.i("DaemonServiceConnection连接" + mDaemonProcess.getName() + "服务成功");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            DaemonHelper.startFastService(mIntentHandler);
            Log.Comm.i("DaemonServiceConnection检查到守护进程挂掉了,守护进程服务被杀死");
        }
    }
    
    /**
     * Lets the daemon side read this service's class name and switch the daemon setting.
     */
    class DaemonBinder extends IDaemonInterface.Stub {
        @Override
        public String getName() throws RemoteException {
            return CLibService.class.getName();
        }

        @Override
        public void setAllow(boolean isAllow) throws RemoteException {
            DaemonHelper.setAllowDaemon(isAllow);
        }
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        Log.Comm.i("ClibService:onBind 绑定服务");
        // mDaemonBinder is created only in doOnDaemonStart, so on Android O and later binding
        // returns null.
        return mDaemonBinder;
    }
}
