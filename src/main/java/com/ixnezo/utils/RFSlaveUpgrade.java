/*
 * Manages firmware upgrades for RF slave devices behind an RF gateway, one instance per gateway
 * device. SDK events flow through filterSlaveEvent into filterSlaveUpgradeEvent, which refreshes
 * the cached gateway info and may trigger automatic binding or updating of certain slaves. The
 * update methods either reuse a cached image or download one on a background thread before passing
 * it to CLib.ClRFSlaveUpdateCli. Progress is then polled with ClRFGWUpQuery every ten seconds.
 * mStatus moves from NA through START_DOWNLOAD and DOWNLOAD_READY to UPGRADING, and any failure
 * returns it to NA.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.httpdownload.DownloadProgressListener;
import com.ixnezo.httpdownload.FileDownloader;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 射频从机升级工具类
 */
 public class RFSlaveUpgrade {
	/**
	 * Directory segment placed under the upgrade directory by getUpgrateDevPath.
	 */
	private static String PATH_LABLE = "rf_slave";
	private static String TAG = "RFSlaveUpgrade";
	
	/**
	 * The order of these values matters because doUpgrade treats any status of START_DOWNLOAD or
	 * higher as a job already in progress.
	 */
	public static final int NA = 0;
	public static final int START_DOWNLOAD = 1;
	public static final int DOWNLOAD_READY = 2;
	public static final int UPGRADING = 3;
	/**
	 * Minimum number of seconds between automatic updates for one gateway, compared in
	 * autoUpdateRmt against the difference of epoch seconds.
	 */
	public static final int SF_REMOTOR_UPGRADE_SPACE = 60;
	public static final int MSG_UPDATE_FAILED = 4099;
	public static final int MSG_UPDATE_FINISH = 4100;

	private int mStatus = NA;
	private Handler callBackHandler;

	private long devSn;
	private int devHandle;
	private boolean isOnline;
	private RFDevGwInfo gwInfo;
	private Context mContext;
	private FileUtils fileUtils;
	private DownloadTask task;
	private static final int MSG_DOWNLOAD_FINISH = 0x1001;

	private int curSubType;
	private int curExtType;
	
	/**
	 * Zero means no polling is active, and startQuery only schedules polling when this is zero.
	 */
	private int queryCount = 0;
	/**
	 * 单个类型升级查询最大次数
	 */
	private static final int MAX_REFRESH_QUERY = 180; //30min
	/**
	 * 正常情况查询次数
	 */
	private static final int NORMAL_REFRESH_COUNT = 24;//4min
	/**
	 * Normally 24 polls at ten-second intervals, about four minutes; raised to MAX_REFRESH_QUERY
	 * while the gateway reports is_upgrade.
	 */
	private int maxCount = NORMAL_REFRESH_COUNT;
	/**
	 * 从机升级查询轮训间隔时间
	 */
	private static final int POST_REFRESH_QUERY_INFO = 10000;
	/**
	 * Reschedules itself until queryCount passes maxCount. Starting from 1 with maxCount 24, it
	 * queries at counts 1 through 24, then resets to 0 and stops.
	 */
	private Runnable refreshUpInfo = new Runnable() {
		
		@Override
		public void run() {
			if(queryCount > maxCount){
				queryCount = 0;
				return;
			}
			queryCount++;
			CLib.ClRFGWUpQuery(devHandle);
			mainThreadTaskHandler.postDelayed(this, POST_REFRESH_QUERY_INFO);
		}
	};
	
	/**
	 * Handles only MSG_DOWNLOAD_FINISH, so startUpdate runs on this handler's looper thread rather
	 * than on the download thread.
	 */
	private Handler mainThreadTaskHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what == MSG_DOWNLOAD_FINISH){
				startUpdate();
			}
			return true;
		}
	});
	
	/**
	 * Returns null unless the device is an RF gateway whose device_info is an RFDevGwInfo, so
	 * callers must check for null.
	 */
	public static RFSlaveUpgrade buildInstance(@NonNull DevInfo devInfo){
		if(!devInfo.isRFGwDev()){
			return null;
		}
		if((devInfo.com_udp_info != null) 
				&& (devInfo.com_udp_info.device_info != null) 
				&& (devInfo.com_udp_info.device_info instanceof RFDevGwInfo)){
			return new RFSlaveUpgrade(devInfo);
		}else{
			Log.e(TAG, "error dev, sn=" + devInfo.sn);
			return null;
		}
	}
	
	/**
	 * gwInfo stays null until the first matching event arrives, so canUpgrade returns false until
	 * then.
	 */
	private RFSlaveUpgrade(@NonNull DevInfo devInfo) {
		mContext = CLibApplication.getAppContext();
		fileUtils = new FileUtils(mContext);
		devSn = devInfo.sn;
		devHandle = devInfo.handle;
		isOnline = devInfo.is_login && devInfo.is_online;
	}
	
	/**
	 * Attaches this instance to devInfo only when both sn and handle match; on a mismatch it only
	 * logs. In either case it returns this.
	 */
	public RFSlaveUpgrade refreshUpInfo(DevInfo devInfo){
		if(devInfo != null){
			if(devSn != devInfo.sn || devHandle != devInfo.handle){
				Log.i(TAG, "missmatching, sn=" + devSn);
			}else{
				devInfo.rfSlaveUpgrade = this;
				isOnline = devInfo.is_login && devInfo.is_online;
			}
		}
		return this;
	}
	
	
	/**
	 * Forwards the event to every device of the user that has an upgrader attached; each upgrader
	 * filters the devices again by sn and handle.
	 */
	public static void filterSlaveEvent(int event, @NonNull UserInfo userInfo){
		if(userInfo.dev != null && userInfo.dev.length > 0){
			for (DevInfo dev : userInfo.dev) {
				if(dev.rfSlaveUpgrade != null){
					dev.rfSlaveUpgrade.filterSlaveUpgradeEvent(event, dev);
				}
			}
		}
	}

	public void filterSlaveUpgradeEvent(int event, @NonNull DevInfo eventDev) {
		if(devSn != eventDev.sn || devHandle != eventDev.handle){
			return;
		}
		// Runs on every event for this device, before the event type is checked.
		autoBindOrUpdateRmt(eventDev);
		switch (event) {
		case CLib.UE_RFGW_DEV_UPGRDE_ERR:
			mStatus = NA;
			break;
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_LOGIN_ONLINE:
		case CLib.UE_INFO_MODIFY:
		case CLib.UE_DEV_UPGRADE_READY:
		case CLib.UE_DWYK_NEED_UPGRADE:
			if(RFDevGwInfo.isRFGwDevinfo(eventDev)){
				RFDevGwInfo tempInfo = RFDevGwInfo.getRFGwInfo(eventDev);
				// The end of a gateway upgrade is detected from the previous snapshot reporting
				// is_upgrade and the new one not.
				if(gwInfo != null && gwInfo.is_upgrade && !tempInfo.is_upgrade){
					//网关升级结束
					if(callBackHandler != null){
						callBackHandler.sendEmptyMessage(MSG_UPDATE_FINISH);
					}
					stopQuery();
				}
				isOnline = eventDev.is_login && eventDev.is_online;
				gwInfo = tempInfo;
				// While the gateway reports its own upgrade, the local status is cleared and the
				// polling limit is extended to MAX_REFRESH_QUERY.
				if(gwInfo.is_upgrade){
					maxCount = MAX_REFRESH_QUERY;	
					mStatus = NA;
				}
			}				
			break;
		default:
			break;
		}

	}
	
	public int getCurrentStatus(){
		return mStatus;
	}
	
	/**
	 * Index 0 of upgrade_status is skipped. An entry of 1 is the same test that update and
	 * isUpgradeExttype use to accept a slave type.
	 */
	public boolean canUpgrade() {	
		if(isOnline && gwInfo != null 
				&& gwInfo.upgrade_status != null
				&& !isUpgrading()){
			for (int i = 1; i < gwInfo.upgrade_status.length; i++) {
				if(gwInfo.upgrade_status[i] == 1){
					return true;
				}
			}
		}				
		return false;
	}
	
	public boolean isUpgrading(){
		return (gwInfo != null && gwInfo.is_upgrade) || mStatus != NA;
	}
	
	public void setCallbackHandler(Handler callBackHandler) {
		this.callBackHandler = callBackHandler;
	}

	public void removeCallbackHandler(){
		this.callBackHandler = null;
	}
	
	/**
	 * Maps the first entry equal to 2 back to an ext type. Otherwise it returns curExtType while
	 * an upgrade is in progress, and 255 when no upgrade is found.
	 */
	public int getUpgradingExttype(){
		if(gwInfo != null && gwInfo.upgrade_status != null){
			for (int i = 1; i < gwInfo.upgrade_status.length; i++) {
				if(gwInfo.upgrade_status[i] == 2){
					return RFDevStatu.D_T_To_Exttype(i);
				}
			}
			if(mStatus != NA || (gwInfo.is_upgrade)){
				return curExtType;
			}else{
				return 255;
			}			
		}else{
			return 255;
		}		
	}
	
	public ArrayList<Integer> getUpgradeExttype(){
		ArrayList<Integer> tempALI = new ArrayList<Integer>();
		if(gwInfo != null && gwInfo.upgrade_status != null){
			for (int i = 1; i < gwInfo.upgrade_status.length; i++) {
				if(gwInfo.upgrade_status[i] == 1){
					tempALI.add(RFDevStatu.D_T_To_Exttype(i));
				}
			}
		}
		return tempALI;
	}
	
	public boolean isUpgradeExttype(int extType){
		boolean can = false;
		if(gwInfo != null && gwInfo.upgrade_status != null){
			// A result of 0 is treated as having no slot in upgrade_status.
			int dt = RFDevStatu.exttype_To_D_T(extType);
			if(dt != 0){
				can = gwInfo.upgrade_status[dt] == 1;
			}
		}
		return can;
	}
	
	/**
	 * 主设备正在进行 WiFi 升级时为忙状态
	 */
	public boolean isBusy(){
		boolean isBusy = false;
		// Returns false when the owning user or its master device cannot be found.
		UserInfo userInfo = UserManager.sharedUserManager().findUserInfoByObjectHandle(devHandle);
		if(userInfo != null){
			DevInfo gwDev = userInfo.getMasterDeviceInfo();
			if(gwDev != null){
				isBusy = gwDev.isWifiUpgrading();
			}
		}
		
		return isBusy;
	}
	
	/**
	 * @param exttype 从机扩展类型
	 * @return 假如当前有其他升级任务在执行，操作会被忽略
	 */
	public boolean update(int exttype){		
		if(isBusy()){
			return false;
		}else{
			// Delegates with sub type 30. The two-arg overload rejects this unless it equals
			// Slave.IJ_RFGW.
			return update(30,exttype);
		}
	}
	
	/**
	 * Checks run in this order: idle status, gateway not busy (which shows a toast), sub type, and
	 * then a non-empty URL for the ext type's slot. A true result means the job has started, not
	 * that it has finished.
	 */
	public boolean update(int subType,int extType){
		if(mStatus != NA){
			Log.e(TAG, "current step:update, error status=" + mStatus);
			return false;
		}
		if(isBusy()){
			AlertToast.showAlert(CLibApplication.getAppContext(), CLibApplication.getAppContext().getString(R.string.v3_is_upgrating));
			return false;
		}
		if(subType != Slave.IJ_RFGW){
			Log.e(TAG, "error subType=" + subType);
			return false;
		}
		String url = null;
		if(gwInfo != null && gwInfo.upgrade_url != null){
			int dt = RFDevStatu.exttype_To_D_T(extType);
			if(dt != 0 && gwInfo.upgrade_status[dt] == 1 
					&& gwInfo.upgrade_url.length > dt){
				url = gwInfo.upgrade_url[dt];
			}else{
				Log.e(TAG, "error extType=" + extType);
				return false;
			}
		}else{
			Log.e(TAG, "error! slave upgrade null value!");
			return false;
		}
		if(TextUtils.isEmpty(url)){
			return false;
		}
		curSubType = subType;
		curExtType = extType;
		doUpgrade(url);
		return true;
	}

	/**
	 * startDownload cleared this directory first, so the first listed file is the image that was
	 * just downloaded. Any failure along the way returns the status to NA.
	 */
	private void startUpdate() {
		if(mStatus != DOWNLOAD_READY){
			Log.e(TAG, "current step:startUpdate, error status=" + mStatus);
			return;
		}

		List<File> files = FileUtils.listPathFiles(getUpgrateDevPath(curSubType, curExtType));
		if(files != null && files.size() > 0){
			String curPath = files.get(0).getAbsolutePath();
			if(FileUtils.checkFilePathExists(curPath)){
				int ret = CLib.ClRFSlaveUpdateCli(devHandle, curExtType, curPath);
				if(ret == 0){
					mStatus = UPGRADING;
					startQuery();
				}
				Log.d(TAG, "call startUpdate ret=" + ret);
			}
		}
		if(mStatus != UPGRADING){
			mStatus = NA;
		}
	}

	/**
	 * Same flow as startUpdate, but uses a cached image path that findUpgradeFile has already
	 * located.
	 */
	private void startUpgrade(String path) {
		if(mStatus != DOWNLOAD_READY){
			Log.e(TAG, "current step:startUpdate, error status=" + mStatus);
			return;
		}

		if(FileUtils.checkFilePathExists(path)){
			int ret = CLib.ClRFSlaveUpdateCli(devHandle, curExtType, path);
			if(ret == 0){
				mStatus = UPGRADING;
				startQuery();
			}
			Log.d(TAG, "call startUpdate ret=" + ret);
		}
		if(mStatus != UPGRADING){
			mStatus = NA;
		}
	}
	
	private void startDownload(String url,String curPath){
		// Clears stale images so that startUpdate's first-file pick sees only the new download.
		FileUtils.deleteDirectory(curPath);
		Log.d(TAG, "start download rfslave update bin, st=" + curSubType + ", et=" + curExtType);
		File savedir = new File(curPath);
		download(url,savedir);
	}

	/***
	 * 在本地目录中查找文件名包含在 url 中的升级文件
	 * @param url
	 * @param curPath
	 * @return 找到的文件路径，没有则为 null
	 */
	private String findUpgradeFile(String url,String curPath) {
		if(TextUtils.isEmpty(url) || TextUtils.isEmpty(curPath)){
			return null;
		}
		File pathFile = new File(curPath);
		String regPath = null;
		if(pathFile.exists() && pathFile.isDirectory()){
			List<File> localFiles = FileUtils.listPathFiles(pathFile.getAbsolutePath());
			if(localFiles == null || localFiles.isEmpty()){
				return null;
			}
			for (File sourceFile: localFiles) {
				if(url.contains(sourceFile.getName())){
					regPath = sourceFile.getPath();
					break;
				}
			}
		}
		return regPath;
	}

	private void doUpgrade(String url){
		if(mStatus >= START_DOWNLOAD){
			Log.d(TAG, "已经在升级，请等待");
			return;
		}
		Log.d(TAG, "url:" + url);
		String curPath = getUpgrateDevPath(curSubType, curExtType);
		String regPath = findUpgradeFile(url,curPath);
		if(!TextUtils.isEmpty(regPath)){
			Log.d(TAG,"找到镜像，开始升级。" + "路径:" + regPath);
			// The status must be DOWNLOAD_READY before startUpgrade is called, or startUpgrade
			// would reject the call.
			mStatus = DOWNLOAD_READY;
			startUpgrade(regPath);
		}else{
			Log.d(TAG,"没有镜像，开始下载");
			startDownload(url,curPath);
		}

	}
	
	/**
	 * Builds root/dirForApp/upgrade/rf_slave/formatted-sn/subType-extType, where root is the SD
	 * path when one is present and the files path otherwise. For example, sub type 30 and ext type
	 * 5 end in 30-5.
	 */
	private String getUpgrateDevPath(int subType,int extType){
		String mLable = String.valueOf(subType) + "-" + String.valueOf(extType);
        StringBuffer sb = new StringBuffer();
        sb.append(fileUtils.dirForApp());
        sb.append(File.separator);
        sb.append("upgrade");
        sb.append(File.separator);
        sb.append(RFSlaveUpgrade.PATH_LABLE);
        sb.append(File.separator);
        sb.append(MyUtils.FormatSn(devSn));
        sb.append(File.separator);
        sb.append(mLable);
        if(fileUtils.hasSD()){
        	return fileUtils.getSDPATH() + File.separator+ sb.toString();
        }

		return fileUtils.getFILESPATH() + File.separator+ sb.toString();		
		
	}
	
	private void download(String url,File savedir){
		task = new DownloadTask(url, savedir);
		// Set before the thread starts, so a repeated doUpgrade call is rejected immediately.
		mStatus = START_DOWNLOAD;
		new Thread(task).start();
	}

	/**
	 * Does nothing when polling is already active. Otherwise the first query runs ten seconds
	 * later with the normal limit.
	 */
	private void startQuery(){
		if(queryCount == 0){
			stopQuery();
			mainThreadTaskHandler.postDelayed(refreshUpInfo, POST_REFRESH_QUERY_INFO);
			queryCount = 1;
			maxCount = NORMAL_REFRESH_COUNT;
		}
	}
	
	private void stopQuery(){
		queryCount = 0;
		mainThreadTaskHandler.removeCallbacks(refreshUpInfo);
	}

	@SuppressWarnings("unused")
	@Deprecated
	private void unBindRmtDev(){
		//先解绑
		DevInfo gwDev = MyUtils.getDevByHandle(devHandle, Config.getInstance(mContext).getAirPlugIsPhoneUser());
		if(gwDev != null && gwDev.sub_type == Slave.IJ_RFGW ){
			if(gwDev.num_objs != 0){				
				int[] delHandle = new int[1];
				for(Obj obj: gwDev.objs){
					Slave allSlave = (Slave) obj;
					if((allSlave.ext_type == 52 || allSlave.ext_type == 72) 
							&& allSlave.status != 0){
						delHandle[0] = allSlave.handle;
						RFDevGwInfo.RFGWDevDel(devHandle, delHandle, allSlave.sn);
					}
				}
			}
		}
	}
	
	private void autoBindOrUpdateRmt(@NonNull DevInfo devInfo){
		// Scans the slave range idx_slave to num_slave. Slaves of the listed ext types with status
		// 0 get a join action, and the first one with status 2 gets an automatic update, which
		// ends the scan.
		for(int idx = devInfo.idx_slave; idx < devInfo.num_slave; ++idx){
			Slave slave = (Slave) devInfo.objs[idx];
			if(slave.ext_type == 52 || slave.ext_type == 72){
				if(slave.status == 0){
					CLib.ClRFGWJionAction(devInfo.handle, slave.sn);
				}else if(slave.status == 2){
					autoUpdateRmt(devInfo.sn, slave.ext_type);
					break;
				}
			}			
		}
	}

	/**
	 * Throttles per gateway sn using a stored epoch-second value. For example, a stored 1000 and a
	 * current 1050 give 50, which is not above 60, so the update is skipped. The time is stored
	 * only when update accepts the job.
	 */
	private void autoUpdateRmt(long devSn,int extType){
		int time = (int) (System.currentTimeMillis()/1000);
		int lastAutoUpdateTime = Config.getInstance(CLibApplication.getAppContext()).restoreIntValue("com.rfgw.dw.rmt.upspace_" + devSn);
		if(isUpgradeExttype(extType) && (time - lastAutoUpdateTime) > SF_REMOTOR_UPGRADE_SPACE){
			if(update(extType)){
				Config.getInstance(CLibApplication.getAppContext()).storeIntValue(time, "com.rfgw.dw.rmt.upspace_" + devSn);
			}
		}
		
	}
	
	/**
	 * Runs FileDownloader off the UI thread and reports completion or failure back through the
	 * handlers.
	 */
	private final class DownloadTask implements Runnable{
		private String url;
		private File saveDir;
		private FileDownloader loader;
		
		public DownloadTask(String url,File saveDir){
			this.url = url;			
			this.saveDir = saveDir;
		
		}

		@Override
		public void run() {
			try{
				loader = new FileDownloader(mContext, url, saveDir, 1);
				loader.download(new DownloadProgressListener() {
					
					@Override
					public void onDownloadSize(int size) {
						// Integer arithmetic: 512 bytes of 1024 gives 50. Reaching 100 marks the
						// image ready and posts MSG_DOWNLOAD_FINISH.
						int percent = size*100/loader.getFileSize();
						Log.d(TAG, "download progress:" + percent);
						if(percent >= 100){
							mStatus = DOWNLOAD_READY;
							mainThreadTaskHandler.sendEmptyMessage(MSG_DOWNLOAD_FINISH);					
						}
						
					}
				});
			}catch(Exception e){
				e.printStackTrace();
				// On any exception the callback gets MSG_UPDATE_FAILED, the status returns to NA
				// and CLib is sent an event for this device handle.
				if(callBackHandler!=null)
				{
					synchronized (callBackHandler) 
					{
						callBackHandler.sendEmptyMessage(MSG_UPDATE_FAILED);
					}
				}
				mStatus = 0;
				CLib.sendEvent(0, 4, devHandle, 0);
				Log.e(TAG, "download error, url=" + url);
			}
		}
	}
	
	@Override
	public String toString() {
		// Calls canUpgrade, so the printed value depends on the current online state and gateway
		// info.
		return "status=" + mStatus + ", " + "gwInfo.is_upgrade=" + (gwInfo != null ? gwInfo.is_upgrade : "null") + ", canUpgrade=" + canUpgrade() + ", exttype=" + curExtType;
	}
}
