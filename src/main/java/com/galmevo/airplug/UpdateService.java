/*
 * Downloads an update package for a bound client and offers it for installation. The client binds,
 * sets the version and URL on DownloadBinder, then calls start, which posts a progress
 * notification and runs startDownload on a new thread. That thread streams the response into a
 * file on external storage and reports progress, completion or cancellation as message codes to
 * handler. handler runs on the looper of the thread that created the service. Errors go to
 * handMessage, which shows a toast and then asks handler to clear the progress notification. The
 * volatile cancelled flag is shared by the binder, the worker thread and onDestroy.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.ixnezo.utils.FileUtils;
import com.ixnezo.view.AlertToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class UpdateService extends Service {
	private NotificationManager mNotificationManager;
	private Notification  mNotification; 
	private static final String TAG = "ForegroundService";  
    private static final String CHANNEL_ID = "11111";
    private static final String CHANNEL_NAME = "ForegroundServiceChannel";
	private Context mContext = this;
	 /**
	  * Checked before every read, so setting it from any thread stops the download after the
	  * current chunk; true means idle or stop requested.
	  */
	 private volatile boolean cancelled ;
	 private DownloadBinder binder = new DownloadBinder();
	private int readSize;
	private  Intent updateIntent = null;
	/**
	 * The progress notification is posted, updated and cancelled under NOTIFY_DOW_ID, and the
	 * finished one under NOTIFY_OK_ID.
	 */
	private  final static  int NOTIFY_DOW_ID = 0;
	private  final static  int NOTIFY_OK_ID = 1;
	String dowUrl = null;

	private String versionInfo;//获取版本号
	private int downSize, fileSize, progress;
	private File downFile;
	@TargetApi(Build.VERSION_CODES.O)
	@Override
	public void onCreate() {
	super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		cancelled = true;
		updateIntent = new Intent(this, PhoneLoginActivity.class);

	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * setVersion and setDownLoadUrl must be called before start, because startDownload reads
	 * dowUrl to connect and versionInfo to name the file.
	 */
	public class DownloadBinder extends Binder {
		public void setVersion(String versionName){
			versionInfo = versionName;
		}
		public void setDownLoadUrl(String Url){
			dowUrl = Url;
		}
		public void start(){
			cancelled = false;

			new Thread(){
				public void run(){
					// Below API 15 the notification uses a RemoteViews layout; otherwise it uses
					// the builder kept in NewBuilder. handler's progress case makes the same
					// split, so it edits whichever form was built here.
					int sdk = Build.VERSION.SDK_INT;
					if(sdk < 15){
						createNotification(NOTIFY_DOW_ID);
					}else{
						createNewNotification(NOTIFY_DOW_ID);
					}
					startDownload();
					
					// Reached after every outcome of startDownload, so isCancelled turns true once
					// the thread ends, not only after cancel.
					cancelled = true;
				}
			}.start();
		}

		public int getProgress(){
			return progress;
		}
		/**
		 * Removes the progress notification at once. The worker thread sees the flag after its
		 * current read, posts code 2 and deletes the partial file.
		 */
		public void cancel(){
			cancelled = true;
			CancleNotification();
		}
		public boolean isCancelled(){
			return cancelled;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelled = true;
	}

	/**
	 * For NOTIFY_DOW_ID this installs the update_notification layout that handler later fills in.
	 * For NOTIFY_OK_ID it points the tap action at the installer for downFile, stops the service
	 * and shows a toast.
	 */
	private void createNotification(int type){  
		if(type == NOTIFY_DOW_ID){
			int icon = R.drawable.ic_launcher; 

			String title = getString(R.string.start_download); 

			CharSequence tickerText = title; 
			long when = System.currentTimeMillis(); 
			 
			mNotification = new Notification(icon, tickerText, when); 
			// 下载过程中通知常驻
			mNotification.flags =  Notification.FLAG_ONGOING_EVENT; 
			// 通过RemoteViews来要显示的View 
			RemoteViews remoteView = new RemoteViews(mContext.getPackageName(), R.layout.update_notification);
			// 设置Notification的现实内容 
			remoteView.setTextViewText(R.id.fileName, getString(R.string.downloading_update));  
			mNotification.contentView = remoteView; 
			// define the Intent 
			PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,updateIntent, 0); 
			// 指定该通知的Intent 
			mNotification.contentIntent = contentIntent; 
		}else if(type == NOTIFY_OK_ID){
			int icon = R.drawable.ic_launcher; 

			String title  = getString(R.string.download_complete); 

			CharSequence tickerText = title; 
			 
			long when = System.currentTimeMillis(); 
			 
			mNotification = new Notification(icon, tickerText, when); 
			 
			// 通过设置FLAGS为FLAG_AUTO_CANCEL来指定该通知点击后会自动取消 
			mNotification.flags = Notification.FLAG_AUTO_CANCEL; 

			Intent intent = new Intent(); 
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType( 
				Uri.fromFile(downFile),"application/vnd.android.package-archive"); 
			 
			// define the Intent 
			PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,intent, 0); 
			mNotification.contentIntent = contentIntent; 
			stopSelf();
			AlertToast.showAlert(mContext, getString(R.string.download_complete));
			cancelled = true;
		}
		 
		mNotificationManager.notify(type, mNotification); 

	} 
	
	Notification.Builder  NewBuilder ;
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void createNewNotification(int type){  
		if(type == NOTIFY_DOW_ID){
			// Kept in a field because handler's progress case keeps updating this same builder and
			// rebuilds the notification from it.
			NewBuilder = new Notification.Builder(mContext);
			NewBuilder.setSmallIcon(R.drawable.ic_launcher)
			.setTicker(getString(R.string.start_download))
			.setWhen(System.currentTimeMillis())
			.setContentTitle(getString(R.string.start_download))
			.setProgress(10, 0, false)
			.setAutoCancel(true);
			mNotification = NewBuilder.getNotification();
			// Assigning flags replaces what the builder set, including auto-cancel, so the
			// progress entry stays ongoing while downloading.
			mNotification.flags =  Notification.FLAG_ONGOING_EVENT;
		}else if(type == NOTIFY_OK_ID){
			CancleNotification();
			NewBuilder = new Notification.Builder(mContext);
			NewBuilder.setSmallIcon(R.drawable.ic_launcher)
			.setTicker(getString(R.string.download_complete))
			.setContentTitle(getString(R.string.download_complete))
			.setContentText(getString(R.string.file_download_complete))
			.setWhen(System.currentTimeMillis())
			.setAutoCancel(true);
			Intent intent = new Intent(); 
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType( 
				Uri.fromFile(downFile),"application/vnd.android.package-archive"); 
			PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,intent, 0); 
			NewBuilder.setContentIntent(contentIntent) ; 
			mNotification = NewBuilder.getNotification();
			mNotification.flags =  Notification.FLAG_AUTO_CANCEL;
			
			stopSelf();
			AlertToast.showAlert(mContext, getString(R.string.download_complete));
			cancelled = true;
		}
		 
		mNotificationManager.notify(type, mNotification); 

	} 

	private void startDownload(){
		fileSize = 0;
		readSize = 0;
		downSize = 0;
		progress = 0;
		System.out.println("--dowUrl: " + dowUrl + ", versionInfo: " + versionInfo);
		FileOutputStream fos = null;
		InputStream is = null;
		try{
			URL url = new URL(dowUrl);			
			URLConnection conn = url.openConnection();
			conn.connect();
			// getContentLength gives -1 when the length is unknown; sendMessage then posts no
			// progress, though the file is still written.
			fileSize = conn.getContentLength();
			is = conn.getInputStream();
			if(is == null){
				Log.d("tag", "error");
				throw new RuntimeException("stream is null");
			}
			FileUtils fileUtils = new FileUtils(UpdateService.this);
			fileUtils.createSDDir("ihome/update/");
			// The file name embeds the version: version 2.1 gives ihome/update/i+Home.2.1.apk.
			String filePath = "ihome/update/i+Home." +versionInfo +".apk";
			downFile = fileUtils.createSDFile(filePath);
			System.out.println("---downFile: " + downFile);
			fos = new FileOutputStream(downFile);
			
			byte[] buf = new byte[1024*1024];
			// Stops when cancelled is set or read returns 0 or -1. readSize keeps the size of the
			// last read, which handler shows as the rate, and it may be -1 after the final read.
			while(!cancelled&&(readSize = is.read(buf))> 0){
				fos.write(buf, 0, readSize);
				downSize += readSize;
				/*** 将下载的比例传给主线程 ***/
				sendMessage(0);
			}
			/*** 通知主线程下载结束 ***/			
			if(cancelled){
				handler.sendEmptyMessage(2);
				fileUtils.deleteSDFile(filePath);
			}else{
				//打开安装程序
				handler.sendEmptyMessage(1);
			}

		}
		catch(MalformedURLException e1)
		{
			// A bad URL or an unexpected exception maps to code 0, the connection-failure toast;
			// an IOException maps to code 1.
			handMessage.sendEmptyMessage(0);
		}
		catch(IOException e)
		{
			handMessage.sendEmptyMessage(1);
		}catch(Exception e2){
			handMessage.sendEmptyMessage(0);
		}
		finally{
			// Closes whichever streams were opened; an IOException while closing is only printed.
			try {
				if(fos != null){
					fos.close();
				}
				if(is != null){
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
	/** 将下载的比例传给主线程 **/
	public void sendMessage(int what){
		if(fileSize <= 0){
			return;
		}
		// Truncated percentage: 350,000 of 1,000,000 bytes gives 35.
		int rate = (int) ((double)downSize/fileSize*100);

		// Posts only when the rate is at least two points above the last posted value, which
		// limits notification updates. With progress at 35, a rate of 36 is skipped and 37 is
		// posted. Nothing is posted when the length is zero or unknown.
		if(rate > progress+1){
			progress = rate;
			Message msg = handler.obtainMessage();
			msg.what = what;
			msg.arg1 = progress;
			handler.sendMessage(msg);
		}
	}

	/** 安装APK **/
	private void openFile(File file)
	{
		Intent intent = new Intent(); 		 
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType( Uri.fromFile(file),"application/vnd.android.package-archive"); 
		startActivity(intent);
	}

	/*** 接收传过来的下载比例 ***/
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(new Handler.Callback() {
		
		@SuppressWarnings("deprecation")
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				int sdk = Build.VERSION.SDK_INT;
				if(sdk < 15){
					RemoteViews remoteView = mNotification.contentView;
					float kbps = 0;
					if(readSize >= 0){
						// Shows the last chunk size in KiB, truncated to one decimal. For readSize
						// 5000: 5000 / 1024 = 4.88, times 10 is 48.8, cast to 48, divided by 10
						// shows 4.8.
						kbps = (int)(readSize/1024.0f *10)/10.0f;
					}else{
						kbps = 0;
					}
					remoteView.setTextViewText(R.id.rate, kbps+"kb/s   " + msg.arg1 + "%");
					remoteView.setProgressBar(R.id.progress, 100, msg.arg1, false);
				}else{
					NewBuilder.setProgress(100, msg.arg1, false);
					NewBuilder.setContentTitle(getString(R.string.downloading_update));
					float kbps = 0;
					if(readSize >= 0){
						kbps = (int)(readSize/1024.0f *10)/10.0f;
					}else{
						kbps = 0;
					}
					NewBuilder.setContentText(kbps+"kb/s   " + msg.arg1 + "%");
					mNotification = NewBuilder.getNotification();
					
				}
				mNotificationManager.notify(NOTIFY_DOW_ID, mNotification); 
				break;
			case 1:
				// 将下载的apk 显示安装即可
				// 取消通知 
				mNotificationManager.cancel(NOTIFY_DOW_ID); 
				 
				if(Build.VERSION.SDK_INT < 16){
					createNotification(NOTIFY_OK_ID);
				}else{
					createNewNotification(NOTIFY_OK_ID);
				}
				  
				// Besides the completion notification, the installer is opened directly for the
				// downloaded file.
				openFile(downFile);
				break;
			case 2:
				mNotificationManager.cancel(NOTIFY_DOW_ID);
				break;
			}
			return false;
		}
	});
	
	private void CancleNotification(){
		mNotificationManager.cancel(NOTIFY_DOW_ID);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handMessage = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what)
			{
			case 0:
				AlertToast.showAlert(mContext, getString(R.string.err_connection_fail));
				break;
			case 1:
				AlertToast.showAlert(mContext, getString(R.string.err_file_does_not_exist));
				break;
			}
			handler.sendEmptyMessage(2);
			return false;
		}
		
	});
}
