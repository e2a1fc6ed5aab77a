/*
 * Keeps advert settings and downloaded advert images for each language, using a private
 * SharedPreferences file and folders on external storage. updateData remembers the system language
 * and, half a second later on a Handler, has AdvImgDownload send a GetAdvImg request. The response
 * comes back to AdvHandler as a bundle. getImgFile stores the server's settings and compares its
 * extra data with the value saved for that language; if they differ, it downloads the listed
 * images into a temporary folder. setImgFile then checks that every file is a picture, copies the
 * files into the language's folder, and saves the enable flag and extra data. isShow reports
 * whether adverts are enabled for a language.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.ixnezo.http.HttpPacket;
import com.ixnezo.upperclass.AdvImgDown;

import java.util.ArrayList;

public class BaseAdvertUtils {

	private static final String TAG = "BaseAdvertUtils";
	private static final boolean DEBUG = true;

	private static final String ADV_INFO_PREF = "adv_info_pref";
	private static final String ADV_TEMP_DIR = "advert";
	private static final String ADV_LAST_REFRESH = "adv_refresh_time";
	private static final String LANGUAGE_EN = "en";
	private static final String LANGUAGE_ZH = "zh";

	/** SharedPreferences 存储广告基本信息 ---向server请求图片URL-- */
	public static final String ADV_INFO_CHECK_TIME = "adv_checktime";
	public static final String ADV_RESPONSE = "adv_http_response";
	public static final String ADV_INFO_EXTRA_DATA = "adv_extra_data";
	public static final String ADV_INFO_VERSION = "adv_version";

	public static final String ADV_FILE_PATH = "adv_imgs";
	public static final String ADV_ADV_ENABLE = "adv_enable";
	public static final String ADV_ADV_COUNT = "adv_count";
	public static final String ADV_ADV_LANGUAGE = "adv_language";
	public static final String ADV_ADV_SHOWTIME = "adv_ShowTime";
	public static final String ADV_ADV_ANIMTYPE = "adv_AnimType";

	private Context context;

	private BitmapUtils bitmapUtils;
	private FileUtils fileUtils;

	private int advVersion;
	/**
	 * Refresh interval taken from the "checktime" entry of the server response.
	 */
	private int advRefreshSpace;
	private int animType;

	private String[] AdvImgPath;
	private String[] AdvWebUrl;
	private String curLanguage;
	/**
	 * Set by updateData; it names both the key for the saved extra data and the folder that the
	 * images are copied into.
	 */
	private String curSysLanguage;

	private AdvImgDownload advImgDownload;

	private SharedPreferences AdvPref;

	public BaseAdvertUtils(Context context) {
		this.context = context;
		advImgDownload = new AdvImgDownload();

		AdvPref = context.getSharedPreferences(ADV_INFO_PREF,
				Context.MODE_PRIVATE);

		bitmapUtils = BitmapUtils.getInstance(context);
		fileUtils = new FileUtils(context);
	}

	/**
	 * Returns true when the server's extra data differs from the value saved for curSysLanguage;
	 * if nothing is saved yet, the default empty string makes any non-empty server value count as
	 * new.
	 */
	private boolean isNeddToRefresh(String extraData) {
		boolean ret = false;

		String value = restoreExtraParams(curSysLanguage);
		if (!value.equals(extraData)) {
			ret = true;
		}
		return ret;
	}

	private void storeRefreshSpace(int rf_time) {
		// A zero or negative interval is not stored, so the previous interval stays in place;
		// bundle.getInt gives 0 when the key is missing.
		if (rf_time > 0)
			AdvPref.edit().putInt(ADV_INFO_CHECK_TIME, rf_time).commit();
	}

	private boolean restoreAdvEnable() {
		return AdvPref.getBoolean(ADV_ADV_ENABLE, false);
	}

	private void storeAdvEnable(int ble) {
		// Only 1 enables adverts; any other value stores false.
		AdvPref.edit().putBoolean(ADV_ADV_ENABLE, ble == 1 ? true : false)
				.commit();
	}

	private void storeAdvCount(int count) {
		AdvPref.edit().putInt(ADV_ADV_COUNT, count).commit();
	}

	private void storeAdvLanguage(String language) {
		AdvPref.edit().putString(ADV_ADV_LANGUAGE, language).commit();
	}

	private String restoreAdvLanguage() {
		return AdvPref.getString(ADV_ADV_LANGUAGE, "");
	}

	private void storeAdvShowTime(int showTime) {
		AdvPref.edit().putInt(ADV_ADV_SHOWTIME, showTime).commit();
	}

	private void storeAdvAnimType(int type) {
		AdvPref.edit().putInt(ADV_ADV_ANIMTYPE, type).commit();
	}

	private void storeAdvVersion(int adv_version) {
		// Negative versions are ignored and leave the stored version unchanged.
		if (adv_version >= 0) {
			AdvPref.edit().putInt(ADV_INFO_VERSION, adv_version).commit();
		}
	}

	/** 存储服务器返回信息 */
	private void storeAdvLastHttpResponse(String response) {
		// apply writes in the background, unlike the commit calls that the other setters use.
		AdvPref.edit().putString(ADV_RESPONSE, response).apply();
	}

	/** 返回服务器返回信息 */
	private String restoreAdvLastHttpResponse() {
		return AdvPref.getString(ADV_RESPONSE, "");
	}

	public boolean isShow(String language) {

		// Adverts are shown only if they are enabled and the language equals the one stored at the
		// last request; language must be non-null because equals is called on it.
		if (restoreAdvEnable() && language.equals(restoreAdvLanguage())) {
			return true;
		}

		return false;
	}

	private void storeExtraParams(String extraData, String language) {
		SharedPreferences.Editor sharedata = AdvPref.edit();
		// The key is the prefix followed by the language, so "en" gives "adv_extra_dataen".
		sharedata.putString(ADV_INFO_EXTRA_DATA + language, extraData);
		sharedata.commit();
	}

	private String restoreExtraParams(String language) {
		return AdvPref.getString(ADV_INFO_EXTRA_DATA + language, "");
	}

	public void updateData(final String language, final String sn,
			final Context context, final int height) {

		curSysLanguage = language;

		// A Handler made with no Looper argument binds to the calling thread's Looper, so
		// updateData must be called on a thread that has one.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				advImgDownload.startDownLoadAdvImg(sn, language, false,
						context, height);
			}
		}, 500);
	}

	/**
	 * Holds the state of one request and download; isDownloading blocks overlapping requests until
	 * a response, a stop call or the one-minute timeout clears it.
	 */
	class AdvImgDownload {
		/*
		 * 请求服务器下载图片文件URL地址响应消息
		 */
		private static final int MESSAGE_WHAT_GETIMG_URL_DOWN = 0x0;
		/*
		 * 广告图片文件下载结束
		 */
		private static final int MESSAGE_WHAT_GETIMG_FILE_DOWN = 0xFF;
		/*
		 * 本地定时下载超时时间为1分钟
		 */
		private static final int LOCAL_DOWNLOAD_TIMEOUT = 1 * 60 * 1000;

		private String[] downLoadUrls;
		private String[] webUrls;
		private String[] fileNames;
		private int count;
		private String tempPaths;
		private String httpResponse;
		private String[] tempFilePaths;
		private String urlExtraData;
		private boolean refreshTime = false;
		private boolean isDownloading = false;
		private boolean isForcedDownload = false;
		private runTread runT;

		private int version;
		private int ad_is_enable = 0; // 是否显示广告
		private int showtime;// 广告显示时间

		/**
		 * AdvHandler is passed to both HttpPacket and DownloadFile; what 0 leads to getImgFile,
		 * 0xFF leads to setImgFile, and other values are ignored.
		 */
		private Handler AdvHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				/**
				 * 获取图片下载链接处理
				 */
				case MESSAGE_WHAT_GETIMG_URL_DOWN:
					getImgFile(msg.getData());
					break;
				/**
				 * //处理下载的图片
				 */
				case MESSAGE_WHAT_GETIMG_FILE_DOWN:
					setImgFile(msg.getData());
					break;
				default:

					break;
				}
				return true;
			}
		});

		/*
		 * msg.what==MESSAGE_WHAT_GETIMG_URL_DOWN
		 */
		private void getImgFile(Bundle bundle) {

			httpResponse = bundle
					.getString(BaseAdvertUtils.ADV_RESPONSE);
			urlExtraData = bundle.getString(ADV_INFO_EXTRA_DATA);
			advRefreshSpace = bundle.getInt("checktime");// 定时器

			version = bundle.getInt("version");
			count = bundle.getInt("count");
			ad_is_enable = bundle.getInt("ad_is_enable"); // 0不显示 1显示
			showtime = bundle.getInt("ad_showtime"); // 展示时间
			animType = bundle.getInt("animation"); // 动画类型
			curLanguage = bundle.getString("language"); // 语言
			// Missing or empty extra data is treated as a failed response, so adverts are disabled
			// and the download state ends.
			if (TextUtils.isEmpty(urlExtraData)) {
				Log.e(TAG, "check server adver info error!");
				ad_is_enable = 0;
				storeAdvEnable(ad_is_enable);// 如解析失败 则设状态为不显示
				setDownloadStop();
				return;
			}
			boolean needRefresh = isNeddToRefresh(urlExtraData);
			storeRefreshSpace(advRefreshSpace);
			storeAdvVersion(version);
			storeAdvCount(count);
			storeAdvShowTime(showtime);
			storeAdvAnimType(animType);
			storeAdvLastHttpResponse(httpResponse);
			// If the extra data is unchanged, the existing images are kept and only the enable
			// flag is updated.
			if (!needRefresh) {
				// 广告未过期
				storeAdvEnable(ad_is_enable);
				setDownloadStop();
				Log.d(TAG, "Adver no need download!");

			} else {
				Log.d(TAG, "start download adver img!");
				ArrayList<AdvImgDown> list = (ArrayList<AdvImgDown>) bundle
						.getSerializable("AdvImgDownList");		
				// When the list is null or empty nothing is downloaded, and isDownloading stays
				// set until the one-minute timeout clears it.
				if (list != null) {
					int size = list.size();
					if (size > 0) {
						downLoadUrls = new String[size];
						webUrls = new String[size];
						fileNames = new String[size];
						tempPaths = getAdvFiltTempPath();
						// The three arrays run in parallel, so index i describes the same advert
						// in each.
						for (int i = 0; i < size; i++) {
							AdvImgDown advImgDown = list.get(i);
							webUrls[i] = advImgDown.ad_page_url; // web地址
							fileNames[i] = advImgDown.ad_imgpath;// 图片名称
							downLoadUrls[i] = advImgDown.ad_linkurl;// 图片URL
							Log.d(TAG, "downLoadUrls[" + i + "]="
									+ downLoadUrls[i]);
						}
						// The DownloadFile is created on first use and reused for later downloads.
						if (downF == null)
							downF = new DownloadFile(context);
						downF.startDownloadFiles(downLoadUrls, fileNames,
								tempPaths, AdvHandler);
					}
				}

			}
		}
		
		private boolean deleteAdvSDPath() {
			String filtPath = fileUtils.dirForApp() + "/"
					+ getAdvFilePath(curSysLanguage);
			return fileUtils.deleteSDdir(filtPath);
		}

		private void setImgFile(Bundle bundle) {
			// The timer is stopped first so that isDownloading is cleared whatever the outcome,
			// failures included.
			setDownloadStop();
			if (bundle != null) {
				if (!bundle
						.getBoolean("DownloadFile.download_successfully")) {
					Log.d(TAG, "download Adver img failed!");
					return;
				}
				tempFilePaths = bundle
						.getStringArray("DownloadFile.imgs");	
				// A single file that is not a picture causes the whole temporary folder to be
				// discarded, and nothing is saved.
				for (String path : tempFilePaths) {
					if(!bitmapUtils.isPicture(path)){
						//不是图片 删除
						deleteTempSDPath();
						return;
					}
				}
				// The enable flag and extra data are saved only once every file is a picture, so a
				// broken download is fetched again at the next check.
				storeAdvEnable(ad_is_enable);
				storeExtraParams(urlExtraData, curSysLanguage);
				// The language's old images are deleted before the new ones are copied in.
				deleteAdvSDPath();
				String filtPath = fileUtils.getSDPATH() + "/"
						+ fileUtils.dirForApp() + "/"
						+ getAdvFilePath(curSysLanguage);
				FileUtils.createDir(filtPath);
				AdvImgPath = new String[tempFilePaths.length];
				for (int i = 0; i < tempFilePaths.length; i++) {
					// replace swaps "advert" for the language in every place it occurs; for
					// example "adv_imgs/advert/1.jpg" with "en" becomes "adv_imgs/en/1.jpg".
					AdvImgPath[i] = tempFilePaths[i].replace(ADV_TEMP_DIR,
							curSysLanguage);
					FileUtils.fileCopy(fileUtils.getAbsPath(tempFilePaths[i]),
							fileUtils.getAbsPath(AdvImgPath[i]));
				}

				deleteTempSDPath();
				AdvWebUrl = webUrls;
				advVersion = version;
				Log.d(TAG, "refresh adv version is " + version);
				Log.d(TAG, "download adv img success!");
				if (refreshTime) {
					// Stores the time in whole seconds since the epoch, narrowed to int.
					int rst_time = (int) (System.currentTimeMillis() / 1000);
					AdvPref.edit().putInt(ADV_LAST_REFRESH, rst_time).commit();
				}
			}
		}
		
		protected void setDownloadStart() {
			if (runT == null)
				runT = new runTread();
			isDownloading = true;
			// If no stop arrives within 60000 ms, runT clears isDownloading so that later requests
			// are no longer blocked.
			AdvHandler.postDelayed(runT, LOCAL_DOWNLOAD_TIMEOUT);

		}

		protected void setDownloadStop() {
			if (runT != null)
				AdvHandler.removeCallbacks(runT);
			isDownloading = false;
		}

		/*
		 * 下载超时后清除下载中状态
		 */
		private class runTread implements Runnable {

			@Override
			public void run() {
				isDownloading = false;
			}

		}

		protected void stopDownload() {
			setDownloadStop();
			if (downF != null)
				downF.stopTask();
		}

		private DownloadFile downF;

		/**
		 * 开始请求对应语言新的广告图片和跳转链接URL
		 */
		public void startDownLoadAdvImg(String devSn, String language,
				boolean forcedDownload, Context context, int height) {
			// Requests made while one is still in progress are dropped.
			if (isDownloading) {
				return;
			}
			isForcedDownload = forcedDownload;
			HttpPacket hp = HttpPacket.clone(context, "GetAdvImg", AdvHandler);
			if (hp != null) {
				Bundle querybuffer = new Bundle();
				querybuffer.putString("apptype", Config.getInstance().airplug_apptype);
				querybuffer.putString("appver", SystemInfo.getInstance().getVersionName());
				querybuffer.putString("width",String.valueOf(MyUtils.getGuideScreenWidth()));
				querybuffer.putString("height", String.valueOf(height));
				querybuffer.putString("platform", "android");
				
				if (devSn != null)
					querybuffer.putString("sn", devSn);

				// Only "en" maps to english; every other code, "zh" included, is sent as chinese.
				if(language.equals(LANGUAGE_EN)){
					querybuffer.putString("language", "english");
				}else {
					querybuffer.putString("language", "chinese");
				}
				// The language is saved when the request is made so that isShow can match it. The
				// enable flag is rewritten from the previous response's value, which is 0 before
				// any response arrives.
				storeAdvLanguage(language);
				storeAdvEnable(ad_is_enable);
				
				hp.makeSendBuffer(querybuffer);
				hp.SendRequest("GET");
				Log.d(TAG, "start check Adver download-url!");
				// The timeout is armed only after the request has been sent.
				setDownloadStart();
			} else {
				setDownloadStop();
			}
		}
	}

	/**
	 * 返回对应语言的图片存放路径
	 */
	private String getAdvFilePath(String language) {
		StringBuffer buffer = new StringBuffer();
		// For example, "en" gives "adv_imgs/en".
		buffer.append(ADV_FILE_PATH).append("/").append(language);
		return buffer.toString();
	}

	/**
	 * 返回临时图片存放路径
	 */
	private String getAdvFiltTempPath() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(ADV_FILE_PATH).append("/").append(ADV_TEMP_DIR);
		return buffer.toString();
	}

	/**
	 * 删除临时图片存放路径所有图片
	 */
	private boolean deleteTempSDPath() {
		boolean isDelete = false;
		// The temporary folder "adv_imgs/advert" is resolved relative to dirForApp.
		String filtPath = fileUtils.dirForApp() + "/" + getAdvFiltTempPath();
		isDelete = fileUtils.deleteSDdir(filtPath);
		return isDelete;
	}

}
