/*
 * Downloads one or several files by HTTP GET on a background thread and reports the result to a
 * caller's Handler as a Message with what 255 and a Bundle keyed by the constants below.
 * startDownloadFile and startDownloadFiles build a directory from fileUtils.dirForApp() plus
 * filePath, create it, then call startDownloadTask per file, which writes the response body under
 * fileUtils.getSDPATH(). mHandler, mThread and stop are shared fields that each start call
 * overwrites, so stopTask acts only on the most recently started thread.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 下载类
 * 
 */
public class DownloadFile {

	/**
	 * Bundle keys of the result message: single or multi task, the single file path, the array of
	 * file paths, and the success flag.
	 */
	public static final String DOWNLOAD_IS_SINGLE_TASK = "DownloadFile.is_single_task";
	public static final String DOWNLOAD_IMG = "DownloadFile.img";
	public static final String DOWNLOAD_IMGS = "DownloadFile.imgs";
	public static final String DOWNLOAD_MSG = "DownloadFile.download_successfully";
	public static final int MSG_WHAT = 255;

	/**
	 * Read by the multi-file loop only between files, so setting it never cuts a file short.
	 */
	private boolean stop;																// 跳出循环标志
	private Handler mHandler; 															// 更新界面的Handler
	private Context context; 															// 维持的程序的Context
	/**
	 * Created lazily by getInstance; the public constructor can still make separate instances with
	 * their own state.
	 */
	private static DownloadFile _instance; 												// 单例
	private Thread mThread; 															// 下载的主线程
	public final int DOWNLOAD_TYPE_ALERT = 1; 										// 下载类型,有报警
	public final int DOWNLOAD_TYPE_NO_ALERT = 2; 										// 下载类型,无报警
	private FileUtils fileUtils;


	/**
	 * 获取单例
	 * @param context
	 * @return
	 */
	public static DownloadFile getInstance(Context context) {
		// Only the first call's context is used; later calls return the same instance and ignore
		// their argument.
		if (null == _instance) {
			_instance = new DownloadFile(context.getApplicationContext());
		}
		return _instance;
	}

	/**
	 * 构造函数,获取Application级别的Context
	 * @param c
	 */
	public DownloadFile(Context c) {
		context = c.getApplicationContext();
		fileUtils = new FileUtils(context);
	}

	/**
	 * 停止下载任务
	 */
	public void stopTask(){
		// Sets stop, waits up to 1000 ms for the thread, and interrupts it only if it is still
		// running after that wait.
		if (null != mThread && mThread.isAlive()) {
			stop = true;
			try {
				mThread.join(1000);
				if (mThread.isAlive()) {
					mThread.interrupt();
				}
				// Cleared so a second stopTask does nothing until a new task starts; if join is
				// interrupted this line is skipped and mThread stays set.
				mThread = null;
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * 通过Get方式下载文件并写到SD卡上
	 * @param url 请求的URL
	 * @param name 下载的文件名
	 * @param filePath 保存的目录
	 * @return 是否下载成功
	 */
	private boolean startDownloadTask(String url, String name, String filePath) {
		// Becomes true only after the whole stream is written and flushed; any exception,
		// including the null-stream one below, leaves it false.
		boolean flags = false; 							// 用于标记是否下载成功
		InputStream is = null; 							// 定义输入流
		FileOutputStream fos = null; 					// 定义文件输出流
		try {
			//HttpGet请求
			HttpClient client = new DefaultHttpClient();
			HttpGet httppost = new HttpGet();
			httppost.setURI(new URI(url));
			HttpResponse httpResponse = client.execute(httppost);
			is = httpResponse.getEntity().getContent();
			if (is == null) {
				Log.Http.d("Download error");
				// Thrown so the catch block turns a missing body into a false result.
				throw new RuntimeException("stream is null");
			}
			//把下载的文件写到Sdcard上面
			StringBuffer sb = new StringBuffer(fileUtils.getSDPATH());
			// The path is the SD path, then filePath, then name, for example "/sd" + "/" +
			// "app/imgs" + "/" + "a.jpg" gives "/sd/app/imgs/a.jpg".
			sb.append("/").append(filePath).append("/").append(name);
			File file = new File(sb.toString());
			if (file.exists()) {
				file.delete();
			}
			fos = new FileOutputStream(file);
			// 1 MB buffer; read returns how many bytes it filled, and only those j bytes are
			// written, so the last short chunk is not padded.
			byte[] b = new byte[1024 * 1024];
			int j = 0;
			while ((j = is.read(b)) != -1) {
				fos.write(b, 0, j);
			}
			fos.flush();
			flags = true;
		} catch (Exception e) {
			Log.Http.d("Download error ");
			e.printStackTrace();
		} finally {
			// Runs on success and failure alike; a close error is only printed and does not change
			// the returned flag.
			try {
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return flags;
	}

	/**
	 * 在data.data目录下创建文件夹
	 * @param name
	 */
	private void CreateDir(String name) {
		// Folder under the app's internal files directory; mkdirs also creates missing parents.
		File folder = new File(context.getFilesDir() + "/" + name);
		if (!folder.exists()) {
			folder.mkdirs();
		}
	}

	/**
	 * 在data.data创建文件
	 * @param name
	 * @return File
	 * @throws IOException
	 */
	public File createFile(String name) throws IOException {
		// An existing file is returned as is; the parent directory has to exist already, which
		// CreateDir can ensure.
		File file = new File(context.getFilesDir() + "/" + name);
		if (!file.exists()) {
			file.createNewFile();
		}
		return file;
	}

	/**
	 * 开始单图片下载任务
	 * @param url 下载地址
	 * @param filename 下载后的文件名
	 * @param imgType 图片类型
	 */
	public void startDownloadFile(final String url, final String filename, final String filePath, final int imgType, Handler mhandler) {
		// Stored in the shared field that the thread reads only when it finishes.
		mHandler = mhandler;
		mThread = new Thread() {
			@Override
			public void run() {
				StringBuffer filePathBuf = new StringBuffer();
				filePathBuf.append(fileUtils.dirForApp());
				filePathBuf.append("/");
				filePathBuf.append(filePath);
				fileUtils.createSDDir(filePathBuf.toString());
				//开始联网下载,并组装结果,传回界面
				boolean flag = startDownloadTask(url, filename, filePathBuf.toString());
				Bundle data = new Bundle();
				// On failure the partial file is deleted and the Bundle carries only DOWNLOAD_MSG
				// set to false.
				if (!flag) {
					fileUtils.deleteSDFile(filePathBuf.append("/").append(filename).toString());
				} else {
					data.putBoolean(DOWNLOAD_IS_SINGLE_TASK, true);
					// The reported path is the directory plus file name, without the SD path
					// prefix that startDownloadTask adds.
					data.putString(DOWNLOAD_IMG, filePathBuf.append("/").append(filename).toString());
				}
				data.putBoolean(DOWNLOAD_MSG, flag);
				if (mHandler != null) {
					// Locking on the handler makes result sends from task threads that share it
					// one at a time.
					synchronized (mHandler) {
						sendHandlerMsg(mHandler, data);
					}
				}
			}
		};
		mThread.start();
	}

	/**
	 * 开始多图片下载任务
	 * @param urls 下载地址数组
	 * @param filenames 下载后的文件名数组
	 * @param filePath 保存的目录
	 */
	public void startDownloadFiles(final String[] urls, final String[] filenames, final String filePath, Handler mhandler) {
		mHandler = mhandler;
		// Reset here so an earlier stopTask does not end this new run at once.
		stop = false;
		mThread = new Thread() {
			@Override
			public void run() {
				StringBuffer filePathBuf = new StringBuffer();
				filePathBuf.append(fileUtils.dirForApp());
				filePathBuf.append("/");
				filePathBuf.append(filePath);
				fileUtils.createSDDir(filePathBuf.toString());
				boolean flag = false;
				// Files are fetched one after another in array order; filenames needs at least as
				// many entries as urls.
				for (int i = 0; i < urls.length; i++) {
					flag = startDownloadTask(urls[i], filenames[i], filePathBuf.toString());
					if (!flag) {
						// The first failure ends the loop, so later URLs are not tried.
						break;
					}
					//任务已停止时直接退出
					if (stop) {
						// A stopped run sends no message and removes nothing, so the file just
						// written stays on disk.
						return;
					}
					// The caller's array is changed in place: "a.jpg" becomes the directory plus
					// "/a.jpg".
					filenames[i] = filePathBuf.toString() + "/" + filenames[i];
				}
				Bundle data = new Bundle();
				if (!flag) {
					// Removes the whole directory, including files finished earlier in this run;
					// an empty urls array also ends here, since flag stays false.
					fileUtils.deleteSDdir(filePathBuf.toString());
				} else {
					data.putBoolean(DOWNLOAD_IS_SINGLE_TASK, false);
					data.putStringArray(DOWNLOAD_IMGS, filenames);
				}
				data.putBoolean(DOWNLOAD_MSG, flag);
				if (mHandler != null) {
					synchronized (mHandler) {
						sendHandlerMsg(mHandler, data);
					}
				}
			}
		};
		mThread.start();
	}

	/**
	 * 发送Handler Msg至界面
	 * @param handler Handler
	 * @param data Bundle
	 */
	private void sendHandlerMsg(Handler handler, Bundle data) {
		// Message.obtain takes a message from the platform's pool.
		Message msg = Message.obtain();
		msg.what = MSG_WHAT;
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

}
