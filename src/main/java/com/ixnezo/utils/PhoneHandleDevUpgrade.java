/*
 * Tracks the firmware upgrade of one device, identified by handle and serial, for either its WiFi
 * module (canUpdate) or its microcontroller (stmCanUpdate). Native events arrive through
 * filterEvent: coming online or an info change schedules a delayed ClDevUpgradeCheck, and the
 * readiness reply sets status to UPGRADE_CANUPGRADE. download() reads DevStateInfo and calls
 * startUpdate, which either hands a cached package to the native library or starts a DownloadTask
 * thread that calls update() when the download reaches 100. Progress and result events then move
 * status through the numeric constants. A static counter and a static wake lock, shared by all
 * instances, keep the screen bright while any instance is uploading.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;

import com.blankj.utilcode.util.LogUtils;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevStateInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.httpdownload.DownloadProgressListener;
import com.ixnezo.httpdownload.FileDownloader;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.BadgeView;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.io.File;
import java.util.List;

public class PhoneHandleDevUpgrade {
	/**
	 * These three statics are shared by every instance. The wake lock is held while
	 * hasUpgradingDevice, the number of instances counted as uploading, stays above zero.
	 */
	private static boolean hasSetKeepScreenOnFlag = false;
	private static PowerManager.WakeLock mWakeLock = null;
	private static int hasUpgradingDevice = 0;
	/**
	 * The constants are compared numerically in isUpgrading and startUpdate, so their order
	 * matters.
	 */
	public static final int NOT_APPLICABLE = -1;
	public static final int UPGRADE_CANUPGRADE = 0;
	public static final int DOWNLOADING = 1;
	public static final int DOWNLOAD_READY = 2;
	public static final int UPLOADING = 3;
	public static final int UPLOAD_READY = 4;
	public static final int UPGRADING = 5;
	public static final int UPGRADE_COMPLETE = 6;
	private Handler downLoadHandler;
	/**
	 * Native upgrade progress in percent, taken from progress and result events; download_process
	 * holds the package download percent.
	 */
	private int process;
	private int download_process;

	private UpgradeComplete upgradeListener;
	private long devSn;
	private String strSn;
	private int devHandle;
	private Context contextApplication;
	private FileUtils fileUtils;
	private DevStateInfo devStateInfo;
	private DownloadTask task;
	/**
	 * Used only while status is UPGRADING: upgradingEvent moves it to devOffline and then
	 * devOnline to detect that the device has come back.
	 */
	private UpgradingState upState = UpgradingState.na;
	private int status = NOT_APPLICABLE;
	private boolean canUpdate = false; // WiFi模组是否可以升级
	private boolean stmCanUpdate = false; // 单片机是否可以升级
	public boolean hasCheckedUpdate = false;
	
	private File saveDir = null;
	/**
	 * When this is true, the native call receives an empty path and no downloaded file is needed.
	 */
	private boolean support_self_upgrade = false;
	
	private BadgeView devUpIconBadge;

	public interface UpgradeComplete {
		void upgradeCompleteListener(int handle);
	}

	public PhoneHandleDevUpgrade(Context context, DevInfo info) {
		super();
		devSn = info.sn;
		strSn = MyUtils.FormatSn(devSn);
		devHandle = info.handle;
		contextApplication = context.getApplicationContext();
		fileUtils = new FileUtils(contextApplication);
		if(info.com_udp_info != null) {
			support_self_upgrade = info.com_udp_info.is_support_upgrade_self;
		}
	}

	public int getCurrentStatus() {
		return status;
	}

	public boolean isUpgrading() {
		// Counts DOWNLOADING (1) through UPGRADING (5). NOT_APPLICABLE (-1), UPGRADE_CANUPGRADE
		// (0) and UPGRADE_COMPLETE (6) are not counted as upgrading.
		return ((status > UPGRADE_CANUPGRADE) && (status < UPGRADE_COMPLETE));
	}

	public int getProcess() {
		// Progress is reported only in the two transfer states; every other status reads as 0,
		// even after process has been set to 100.
		if ((status == DOWNLOADING) || (status == UPLOADING)) {
			return process;
		} else {
			return 0;
		}
	}
	
	public int getDownProcess() {
		if ((status == DOWNLOADING) || (status == UPLOADING)) {
			return download_process;
		} else {
			return 0;
		}
	}

	public boolean getCanUpdate() {
		return canUpdate || stmCanUpdate;
	}

	public PhoneHandleDevUpgrade refreshUpInfo(DevInfo dev) {
		if (dev == null) {
			return this;
		}
		// A DevInfo for a different serial or handle is ignored, so this tracker stays bound to
		// its own device.
		if (devSn != dev.sn || devHandle != dev.handle) {
			return this;
		}
		
		if(dev.com_udp_info != null) {
			support_self_upgrade = dev.com_udp_info.is_support_upgrade_self;
		}
		
		dev.upInfo = this;

		return this;
	}

	public void download() {
		// getUpfirmeware runs only when no slave device under the same master is upgrading.
		if (checkUpdateAndRemind() == true) {
			getUpfirmeware();
		}
	}
	
	/**
	 * 判断主设备下是否有从设备正在升级
	 */
	public boolean isBusy() {
		// The owning user is found by this handle, and that user's master device decides whether
		// the gateway is busy.
		UserInfo u = UserManager.sharedUserManager().findUserInfoByObjectHandle(devHandle);
		if(u != null) {
			DevInfo mdev = u.getMasterDeviceInfo();
			if(mdev != null) {
				return mdev.isSlaveUpgrading();
			}
		}
		return false;
	}
	
	/**
	 * 仅仅判断其它设备是否升级中，升级中则提示
	 */
	private boolean checkUpdateAndRemind() {
		boolean ret = false;
		if (isBusy()) {
			Context context = CLibApplication.getAppContext();
			AlertToast.showAlert(context,
					context.getString(R.string.rf_gw_remind_upgrading));
			ret = false;
		} else {
			ret = true;
		}
		return ret;
	}
	
	private boolean upgrade(String filePath) {
		// A null path becomes "", which is also the path passed to the native call when the device
		// upgrades itself.
		if(TextUtils.isEmpty(filePath)) {
			filePath = "";
		}
		
		if(support_self_upgrade || FileUtils.checkFilePathExists(filePath)) {
			int ret = -1;
			// The WiFi module takes priority, so if both flags are set, only the WiFi module is
			// upgraded. If neither flag is set, ret stays -1 and the failure branch runs.
			if(canUpdate) {
				Log.File.d("PhoneHandleDevUpgrade--- wifi模组升级");
				ret = CLib.ClDevUpdateCli(devHandle, filePath);
			} else if(stmCanUpdate) {
				Log.File.d("PhoneHandleDevUpgrade--- 单片机升级");
				ret = CLib.ClDevStmUpdateCli(devHandle, filePath);
			}
			
			// On success the instance counts as uploading and the wake lock is taken. On failure,
			// status returns to UPGRADE_CANUPGRADE and a UE_INFO_MODIFY event is sent for this
			// handle.
			if (ret == 0) {
				status = UPLOADING;
				hasUpgradingDevice++;// 升级设备数量+1
				keepAllScreenOn();
				return true;
			} else {
				AlertToast.showAlert(contextApplication, contextApplication
						.getString(R.string.htchp_firmware_update_fail));
				status = UPGRADE_CANUPGRADE;
				LogUtils.d("NEW", "11");
				CLib.sendEvent(0, CLib.UE_INFO_MODIFY,
						devHandle, 0);
				Log.File.d("handle = " + devHandle + "  filepath = "
						+ filePath);
			}
		}
				
		return false;
	}

	public boolean update() {
		boolean ret = false;
		if (checkUpdateAndRemind() == false) {
			return false;
		}

		// saveDir must already be set by the download branch of startUpdate; for a self-upgrading
		// device, the directory listing is fetched but not used.
		List<File> files = FileUtils.listPathFiles(saveDir.getAbsolutePath());
		if (!support_self_upgrade && (files == null || files.isEmpty())) {
			return false;
		}

		String filePath = "";
		if(support_self_upgrade) {
			filePath = "";
		} else {
			// The first file listed in the save directory is taken as the package.
			filePath = files.get(0).getAbsolutePath();
		}

		if (support_self_upgrade || FileUtils.checkFilePathExists(filePath)) { // 支持自身升级或者下载文件存在
			int iret = -1;
			if (canUpdate) {
				Log.File.d("PhoneHandleDevUpgrade--- wifi模组升级");
				iret = CLib.ClDevUpdateCli(devHandle, filePath);
			} else if (stmCanUpdate) {
				Log.File.d("PhoneHandleDevUpgrade--- 单片机升级");
				iret = CLib.ClDevStmUpdateCli(devHandle, filePath);
			}
			
			if (iret != 0) { // 升级失败
				AlertToast.showAlert(contextApplication, contextApplication
						.getString(R.string.htchp_firmware_update_fail));
				status = UPGRADE_CANUPGRADE;
				LogUtils.d("NEW", "22");
				CLib.sendEvent(0, CLib.UE_INFO_MODIFY,
						devHandle, 0);
				Log.File.d("handle = " + devHandle + "  filepath = " + filePath);
			} else {
				status = UPLOADING; // 升级中
				hasUpgradingDevice++;// 升级设备数量+1
				keepAllScreenOn();
				ret = true;

			}
		}
		return ret;
	}

	private enum UpgradingState {
		na, devOffline, devOnline,
	}

	public void filterEvent(int event, int objHandle, int errNo, String vendorId) {
		Log.File.d("filterEvent  event=" + event 
				+ " obj_handle="+ objHandle + " err_no=" + errNo + " vendor_id=" + vendorId);
		switch (event) {
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_LOGIN_ERROR:
			// Losing the login during an upload counts as a failure: the counter drops, and the
			// wake lock is released if no other instance is uploading.
			if (status == UPLOADING) {
				status = NOT_APPLICABLE;
				hasUpgradingDevice--;
				resetScreenLock();
				AlertToast.showAlert(contextApplication, contextApplication
						.getString(R.string.v3_upgrate_failed));
			}
			break;
		case CLib.UE_LOGIN_ONLINE:
			// Coming online clears the state and hasCheckedUpdate, so that checkUpInfo actually
			// schedules a new check.
			process = 0;
			resetStatus();
			stmCanUpdate = false;
			hasCheckedUpdate = false;
			checkUpInfo(vendorId);
			break;
		case CLib.UE_INFO_MODIFY:
			checkUpInfo(vendorId);
			break;
		case CLib.UE_PHONE_USER_ADD_DEV_FINISH: {
			checkUpInfo(vendorId);
			break;
		}
		case CLib.UE_DEV_UPGRADE_READY: {
			// This is the check result from the native library. Either part being updatable makes
			// the device ready and triggers an info-modify event.
			devStateInfo = CLib.ClGetDevStateInfo(devHandle);
			if(devStateInfo == null){
				break;
			}
			if(devStateInfo.can_update || devStateInfo.stm_can_update) {
				status = UPGRADE_CANUPGRADE;
				pushUpgradeEvent();
			}
			break;
		}
		case CLib.UE_DEV_UPGRADE_NOW_OK : {
			// With errNo 1, status moves to UPGRADING. The counter drops only if status was still
			// UPLOADING, because upLoadingCallBack may already have dropped it and moved to
			// UPGRADE_COMPLETE. With errNo 0, the flow ends in NOT_APPLICABLE with canUpdate
			// cleared.
			if (errNo == 1) {
				process = 100;
				if (status == UPLOADING) {
					hasUpgradingDevice--; // 升级设备数量－1
				}
				status = UPGRADING;
				resetScreenLock();
				pushUpgradeEvent();
			} else if(errNo == 0) {
				status = NOT_APPLICABLE;
				process = 100;
				canUpdate = false;
				pushUpgradeEvent();
				AlertToast.showAlert(contextApplication, contextApplication
						.getString(R.string.v3_upgrate_ok));
			}
			break;
		}
		case CLib.UE_DEV_UPGRADE_NOW_FAIL : {
			// After a failure, hasCheckedUpdate is cleared so the following checkUpInfo can query
			// the device again.
			handleSelfUpgradeFail(errNo, objHandle);
			hasCheckedUpdate = false;
			checkUpInfo(vendorId);
			break;
		}
		case CLib.UE_DEV_UPGRADE_PROGRESS:
			// errNo carries the progress value, which upLoadingCallBack reads as arg2.
			upLoadingCallBack(event, objHandle, errNo);
			break;
		default:
			break;
		}
	}
	
	private void handleSelfUpgradeFail(int err_code, int objHandle) {
		// Only failures for this device's own handle are handled. Code 2 is treated as an upgrade
		// already under way (UPGRADING, process 100); every other code resets status to
		// NOT_APPLICABLE and clears canUpdate.
		if(objHandle == devHandle) {
			switch(err_code) {
			case 1:
				AlertToast.showAlert(contextApplication, contextApplication
						.getString(R.string.dev_not_connect_server));
				break;
			case 2:
				status = UPGRADING;
				process = 100;
				pushUpgradeEvent();
				AlertToast.showAlert(contextApplication, contextApplication
						.getString(R.string.v3_is_upgrating));
				break;
			case 3:
				AlertToast.showAlert(contextApplication, contextApplication
						.getString(R.string.dev_err_unknow)+err_code);
				break;
			default :
				AlertToast.showAlert(contextApplication, contextApplication
						.getString(R.string.dev_err_unknow)+err_code);
				break;
			}
			
			if(err_code != 2) {
				status = NOT_APPLICABLE;
				process = 100;
				canUpdate = false;
				pushUpgradeEvent();
			}
		}
	}

	private void pushUpgradeEvent() {
		// Sends UE_INFO_MODIFY for this handle with 0 as the last argument, the same event used by
		// the failure paths above.
		CLib.sendEvent(0, CLib.UE_INFO_MODIFY, devHandle,
				0);
	}

	public void upgradingEvent(int what, int arg1, int arg2) {
		// Completion is declared only for this handle, and only when a what==2 event seen during
		// UPGRADING is followed by a what==3 event. Then status becomes UPGRADE_COMPLETE and the
		// listener, if one is set, receives the handle.
		if (arg1 != devHandle)
			return;
		switch (what) {
		case 2:
			if (status == UPGRADING) {
				upState = UpgradingState.devOffline;
			}
			break;
		case 3:
			if (status == UPGRADING && upState == UpgradingState.devOffline) {
				upState = UpgradingState.devOnline;
				status = UPGRADE_COMPLETE;
				if (upgradeListener != null) {
					upgradeListener.upgradeCompleteListener(devHandle);
				}
			}
			break;
		default:
			break;
		}
	}

	public void setDownLoadCallbackHandler(Handler downLoadHandler) {
		this.downLoadHandler = downLoadHandler;
	}

	public void upLoadingCallBack(int what, int arg1, int arg2) {
		// arg2 is the progress. For example, if arg2 is 104 while UPLOADING, process is clamped to
		// 100, the counter drops and status becomes UPGRADE_COMPLETE; a later NOW_OK event does
		// not drop the counter again.
		process = arg2;
		Log.File.d("PhoneHandleDevUpgrade---升级进度" + process);
		if (status == UPLOADING && process >= 100) {
			process = 100;
			hasUpgradingDevice--; // 升级设备数量－1
			resetScreenLock();
			status = UPGRADE_COMPLETE;
		}
	}

	public void resetStatus() {
		// stmCanUpdate, hasCheckedUpdate and the static counter are left untouched here; the
		// online event clears the first two itself.
		upState = UpgradingState.na;
		status = NOT_APPLICABLE;
		canUpdate = false;
		downLoadHandler = null;
		upgradeListener = null;
	}

	/**
	 * Reads "size" and "sn" from the message bundle. A DOWNLOADING message copies size into
	 * download_process only when the serial belongs to a known user.
	 */
	private final class UIHanderCallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			int process = 0;
			long sn = 0;
			UserInfo u = null;
			if (msg.getData() != null) {
				process = msg.getData().getInt("size");
				sn = msg.getData().getLong("sn");
			}
			u = UserManager.sharedUserManager().findUserBySn(sn);
			switch (msg.what) {
			case DOWNLOADING: {
				if (u == null)
					break;
				download_process = process;
				break;
			}
			default:
				break;
			}
			return true;
		}
	}

	public void checkUpInfo(String vendorid) {
		// The check runs at most once until hasCheckedUpdate is cleared. An empty vendor id
		// returns before the flag is set, so a later call can still schedule the check.
		if (hasCheckedUpdate == true)
			return;
		if (vendorid == null || vendorid.length() <= 0) {
			return;
		}
		hasCheckedUpdate = true;
		// new Handler() binds to the calling thread's Looper, so this must be called from a thread
		// that has one. The native check runs 3000 ms later on that thread.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Log.File.d("开始检查 " + devSn + " 升级状态...");
				int ret = CLib.ClDevUpgradeCheck(devHandle, 1);
				Log.File.d("ClDevUpgradeCheck ret=" + ret);
			}
		}, 3000);
	}

	public void getUpfirmeware() {
		devStateInfo = CLib.ClGetDevStateInfo(devHandle);
		if (devStateInfo == null) {
			return;
		}
		
		boolean identity = nativeIdentity();
		
		Log.File.d("PhoneHandleDevUpgrade--- is_support_upgrade_self = " + support_self_upgrade);
		Log.File.d("PhoneHandleDevUpgrade--- can_update = " + devStateInfo.can_update);
		Log.File.d("PhoneHandleDevUpgrade--- stm_can_update = " + devStateInfo.stm_can_update);
		Log.File.d("PhoneHandleDevUpgrade--- release_url = " + devStateInfo.release_url);
		Log.File.d("PhoneHandleDevUpgrade--- stm_release_url = " + devStateInfo.stm_release_url);
		
		// Both flags are copied so that upgrade, update, the path helpers and findUpgradeFile all
		// agree on which part is being updated.
		if ((devStateInfo.can_update || devStateInfo.stm_can_update)&& identity) { // 支持升级
			canUpdate = devStateInfo.can_update;
			stmCanUpdate = devStateInfo.stm_can_update;
			
			String rootDir = fileUtils.dirForApp()
					+ File.separator + "upgrade";
			startUpdate(devStateInfo, rootDir, strSn);
		}
	}

	public void keepAllScreenOn() {
		// Since callers increment the counter before calling this, the release inside
		// resetScreenLock normally does nothing. The static flag makes sure only one lock is
		// created across all instances.
		resetScreenLock();
		if (hasSetKeepScreenOnFlag == false) {
			PowerManager pm = (PowerManager) contextApplication
					.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Debug");
			mWakeLock.acquire();
			hasSetKeepScreenOnFlag = true;
		}
	}

	public void resetScreenLock() {
		// The lock is released only when no instance is still counted as uploading.
		if (mWakeLock != null && hasUpgradingDevice <= 0) {
			mWakeLock.release();
			mWakeLock = null;
			hasSetKeepScreenOnFlag = false;
		}
	}


	public boolean getCanShowUpgrade(DevInfo dev) {
		if (dev == null)
			return false;
		// All three must hold: the device is online, its upgrade-ready flag is set and the user's
		// update-alert setting is on.
		if (dev.is_online && dev.isUpgradeRead()
				&& Config.getInstance().getUpdateAlert() ) {
			return true;
		} else {
			return false;
		}
		
	}

	/**
	 * Runs on its own thread, so status, download_process and the counter are written from there
	 * as well as from the event callbacks.
	 */
	private final class DownloadTask implements Runnable {
		private File saveDir;
		private String path;
		private long sn;
		private FileDownloader loader;

		public DownloadTask(String path, File saveDir, long sn) {
			this.path = path;
			this.saveDir = saveDir;
			this.sn = sn;
		}

		@Override
		public void run() {
			try {
				loader = new FileDownloader(contextApplication, path, saveDir,
						1);
				loader.download(new DownloadProgressListener() {
					@Override
					public void onDownloadSize(int size) {
						// Integer percentage. For example, 512000 of 1024000 bytes gives 50.
						int currentDownloadProcess = (size * 100)
								/ loader.getFileSize();
						download_process = currentDownloadProcess;
						Log.File.d("PhoneHandleDevUpgrade---下载进度:"
								+ currentDownloadProcess);
						// Reaching 100 marks the package ready and starts the native upgrade at
						// once, from this download thread.
						if (currentDownloadProcess >= 100) {
							download_process = 100;
							status = DOWNLOAD_READY;
							update();
							downLoadHandler = null;
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				// A failed download returns status to UPGRADE_CANUPGRADE, so the startUpdate guard
				// lets a retry through. If a handler is set, it receives a message with what -1.
				if (status == UPLOADING) {
					hasUpgradingDevice--;
				}
				status = UPGRADE_CANUPGRADE;
				download_process = 0;
				resetScreenLock();
				Log.File.d("PhoneHandleDevUpgrade---下载错误");
				if (downLoadHandler != null) {
					downLoadHandler.sendMessage(downLoadHandler
							.obtainMessage(-1));
					downLoadHandler = null;
				}
			}
		}
	}

	private String getUpgrateDevPath(long devsn) {
		String sn = MyUtils.FormatSn(devsn);
		String rootPath = fileUtils.dirForApp() + File.separator
				+ "upgrade";
		if(canUpdate) {
			rootPath += File.separator + "dev" + File.separator + sn;
		} else if(stmCanUpdate) {
			rootPath += File.separator + "stm" + File.separator + sn;
		}
		
		String savePath = "";
		// 优先SD卡，没有SD卡再用内部存储
		if (fileUtils.hasSD()) {
	       savePath = fileUtils.getSDPATH() + File.separator + rootPath;
		} else {
	       savePath = fileUtils.getFILESPATH() + File.separator + rootPath;
		}
		return savePath;

	}
	
	private String getUpgrateDevPath(String mcuAlias) {
		// The layout is <SD card or files root>/<app dir>/upgrade/dev or stm/<alias>. For example,
		// alias "12-5" for a WiFi upgrade ends in upgrade/dev/12-5.
		String rootPath = fileUtils.dirForApp() + File.separator	+ "upgrade";
		if(canUpdate) {
			rootPath += File.separator + "dev" + File.separator + mcuAlias;
		} else if(stmCanUpdate) {
			rootPath += File.separator + "stm" + File.separator + mcuAlias;
		}
		
		String savePath = "";
		// 优先SD卡，没有SD卡再用内部存储
		if (fileUtils.hasSD()) {
	       savePath = fileUtils.getSDPATH() + File.separator + rootPath;
		} else {
	       savePath = fileUtils.getFILESPATH() + File.separator + rootPath;
		}
		return savePath;
	}

	/**
	 * 查找目录下升级文件
	 * 
	 * @param dev
	 * @param dirPath
	 * @return 升级文件路径，找不到返回null
	 */
	private String findUpgradeFile(DevStateInfo dev, String dirPath) {
		// A file counts as the package when its name appears inside the release URL of the part
		// being updated. For example, "fw.bin" matches a URL ending in "/fw.bin".
		if (dev == null || TextUtils.isEmpty(dirPath))
			return null;

		File f = new File(dirPath);
		if (!f.exists() || !f.isDirectory()) {
			return null;
		}

		String path = f.getAbsolutePath();
		List<File> files = FileUtils.listPathFiles(path);
		if (files == null || files.isEmpty())
			return null;

		for (File file : files) {
			if(canUpdate) {
				if (dev.release_url.contains(file.getName())) {
					return file.getPath();
				}
			} else if(stmCanUpdate) {
				if (dev.stm_release_url.contains(file.getName())) {
					return file.getPath();
				}
			}
			
		}

		return null;
	}

	private String getDevTypeDir() {
		DevInfo dev= MyUtils.getDevByHandle(devHandle, false);
		if(dev != null) {
			// For example, sub_type 12 and ext_type 5 give "12-5", so devices of the same type
			// share one cached package directory.
			return dev.sub_type + "-" + dev.ext_type;
		}
		return null;
	}
	
	private void startUpdate(DevStateInfo dev, String rootPath, String alias) {
		// 防止重复升级/下载
		if (getCurrentStatus() >= DOWNLOADING)
			return;
		// Without a known DevInfo there is no directory, and nothing changes, status included.
		String dirname = getDevTypeDir();
		if(TextUtils.isEmpty(dirname))
			return;
		// 如果存在升级文件则不重复下载
		String dirPath = getUpgrateDevPath(dirname);
		String updateFilePath = findUpgradeFile(dev, dirPath);

		if (!TextUtils.isEmpty(updateFilePath)) { // 存在升级文件
			// When a package is already cached, no download happens and it goes straight to the
			// native call through upgrade().
			status = DOWNLOAD_READY;
			Log.File.d("PhoneHandleDevUpgrade---找到升级文件，直接升级，路径：" + updateFilePath);
			upgrade(updateFilePath);
		} else { // 不存在则下载升级包
			Log.File.d("PhoneHandleDevUpgrade---没有升级文件，开始下载");
			// Status is set before the thread starts, so a second call is stopped by the guard
			// while the download runs.
			status = DOWNLOADING;
			saveDir = new File(dirPath);
			Log.File.d("PhoneHandleDevUpgrade---创建存储目录："
					+ FileUtils.createDir(dirPath));
			FileUtils.deleteDirectory(saveDir.getAbsolutePath());
			if(canUpdate) {
				Log.File.d("PhoneHandleDevUpgrade--- wifi模组下载");
				download(dev.release_url, saveDir, devSn);
			} else if(stmCanUpdate) {
				Log.File.d("PhoneHandleDevUpgrade--- 单片机下载");
				download(dev.stm_release_url, saveDir, devSn);
			}
		}
	}
	
	private boolean nativeIdentity () {
		return true;
	}
	
	private void download(String path, File saveDir, long sn) {
		// Each call starts a new thread; the task field keeps only the latest one.
		task = new DownloadTask(path, saveDir, sn);
		Log.File.d("PhoneHandleDevUpgrade---开始下载");
		new Thread(task).start();
	}
	
	public void showDevUpViewIconNew(View anchor) {
		// The badge is created on the first call with that call's anchor; anchors passed in later
		// calls are not used.
		if (devUpIconBadge == null) {
			devUpIconBadge = new BadgeView(contextApplication, anchor);
			devUpIconBadge.setText("");
		}

		if (!devUpIconBadge.isShown()) {
			devUpIconBadge.show();
		}
	}

	public void dismissDevUpViewIconNew() {
		if (devUpIconBadge != null) {
			if (devUpIconBadge.isShown()) {
				devUpIconBadge.toggle();
			}
		}
	}
	
	public int getUpgradeLevel(int process) {
		// Each step covers 20 percent. For example, 55 maps to upgrade40, anything below 20
		// (negatives included) maps to upgrade0, and 100 or more maps to upgrade100.
		if(process < 20) {
			return R.drawable.upgrade0;
		} else if(process < 40) {
			return R.drawable.upgrade20;
		} else if(process < 60) {
			return R.drawable.upgrade40;
		} else if(process < 80) {
			return R.drawable.upgrade60;
		} else if(process < 100) {
			return R.drawable.upgrade80;
		} else {
			return R.drawable.upgrade100;
		}
	}
}
