/*
 * Shows the app's About screen in one of two modes: a local layout with name and version, or a
 * remote About page in a WebView. onCreate picks the mode from the Config vendor id, the use-local
 * flag and the current device, then sets the layout. In remote mode, getDevData fills the
 * ABOUT_URL placeholders before getAboutData loads the page. WebView callbacks either post message
 * 0 to the handler to hide the local container or show the local fallback views. The logout text
 * opens a confirm dialog that exits the app.
 */
package com.galmevo.airplug;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CLibInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.JustifyTextView;
import com.galmevo.linkage.family.LinkageCommunityUtils;

import java.io.File;

public class AppAboutActivity extends BaseActivity
{
	private static String[] PERMISSIONS_STORAGE = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
	private ImageView img_logo;
	private TextView txt_local_version, txt_name_version;
	private TextView logout;
	private Bundle Extras;
	private TextView tvIntroTitle;
	private WebView webview_about_main;
	/**
	 * Template whose two-letter placeholders are replaced in place by the set* methods. The
	 * substitution happens once per instance, because after getDevData no placeholder text is
	 * left.
	 */
	public String ABOUT_URL = "http://www.vendor.example/about/index.html?devsn=XX&vendorid=YY&apptype=ZZ&version=VV&clientype=android&language=AA&devtype=MM&devextendtype=NN";

	private static final String CACHE_PATH = "/webcache";
	private static final int WEB_ERROR = 1;
	/**
	 * Sent as devtype and devextendtype when no device is available.
	 */
	private static final int IJUNKONWN = 255;

	/**
	 * Read from the "handle" extra, defaulting to 0, and used by getDev to look up the user.
	 */
	private int handle = 0;
	/**
	 * Set by onReceivedError and never cleared, so every later onPageFinished shows the default
	 * views.
	 */
	private boolean is_error_page = false;
	/**
	 * Chooses the layout and whether a WebView exists; when true, webview_about_main stays null.
	 */
	private boolean is_local_about;
	private boolean is_galaxy_public = true;
	private View vLocalContainer;
	
	private int clickCounter = 0;
	private static final int DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER = 5;
	private static final int DEVICE_DEBUG_INFO_DISPLAY_CLICK_DELAY_TIME = 7 * 1000;
	private boolean isDisplayHideInfo = false;
	
	
	/**
	 * Only what == 0 (page loaded without error) hides the local container; other codes such as
	 * WEB_ERROR are left unhandled and return false.
	 */
	protected Handler handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			if(msg.what == 0)
			{
				dismissDefualtViews();
			}
			return false;
		}});

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Extras = getIntent().getExtras();
		LogUtils.d("NEW", "进入关于页面");
		if(Extras != null)
		{
			// Must be read before getDev, which looks the user up by this handle.
			handle = Extras.getInt("handle", 0);
		}
		DevInfo info = getDev();
		// Vendor "nologo", "htllock" or any other value except "ixnezo" always gets the local
		// layout. Only "ixnezo" consults use_local_about and the device's vendor, and the remote
		// page is used only when the device reports a vendor other than "ixnezo".
		if(Config.getInstance(this).airplug_vendorid.equals("nologo"))
		{
			is_local_about = true;
			is_galaxy_public = true;
			setContentView(R.layout.page_about_us_local_info);
		}
		else if(Config.getInstance(this).airplug_vendorid.equals("htllock"))
		{
			is_galaxy_public = false;
			is_local_about = true;
			setContentView(R.layout.page_about_us_local_info);
			if(ConfigUtils.is_huton_expo)
			{	
				((TextView)findViewById(R.id.tv_app_test)).setText(getString(R.string.htl_about_test_tip));
			}
		}
		else if(Config.getInstance(this).airplug_vendorid != null && !Config.getInstance(this).airplug_vendorid.equals("ixnezo") && !Config.getInstance(this).airplug_vendorid.equals("nologo"))
		{
			is_galaxy_public = true;
			is_local_about = true;
			setContentView(R.layout.page_about_us_local_info);
		} 
		else 
		{
			is_local_about = Config.getInstance(this).use_local_about;
			if (is_local_about)
			{
				is_galaxy_public = false;
				is_local_about = true;
				setContentView(R.layout.page_about_us_local_info);
			}
			else 
			{
				if(info != null && info.vendor_id != null && !info.vendor_id.equals("ixnezo"))
				{
					is_local_about = false;
					is_galaxy_public = false;
					setContentView(R.layout.page_aboutus);
				}
				else
				{	
					is_local_about = true;
					is_galaxy_public = true;
					setContentView(R.layout.page_about_us_local_info);
				}
			}
		}
		// Overrides every branch above, forcing the local layout with the intro texts visible.
		if (Config.getInstance(this).is_support_show_about_detail) 
		{
			is_galaxy_public = false;
			is_local_about = true;
			setContentView(R.layout.page_about_us_local_info);
		}
		StringBuffer versionHint = new StringBuffer();
		// For a local version "3.2" this shows "V3.2"; txt_local_version must already be bound by
		// initSubView at this point.
		versionHint.append("V").append(ConfigUtils.getLocalVersion());
		txt_local_version.setText(versionHint);
		
		setTitle(getString(R.string.sys_settings_about));
		if(!is_local_about)
		{ 
			// ABOUT_URL must be fully substituted before getAboutData loads it.
			getDevData(info);
			getAboutData();
		}
		else 
		{
			if(txt_name_version != null)
			{
				StringBuffer versionContent = new StringBuffer();
				versionContent.append(ConfigUtils.getLocalVersionName());
				CLibInfo info_svn = CLib.ClGetInfo();
				// The build number is appended only for isWujia configs, e.g. name "3.2" with svn
				// 1234 gives "V3.2(1234)" under the app name.
				if(info_svn != null && Config.getInstance(this).isWujia())
				{	
					versionContent.append("(");
					versionContent.append(String.valueOf(info_svn.svn));
					versionContent.append(")");
				}
				versionHint = new StringBuffer();
				versionHint.append(getString(R.string.app_name));
				versionHint.append("\n");
				versionHint.append("V");
				versionHint.append(versionContent.toString());
				txt_name_version.setText(versionHint);
				txt_name_version.setTextColor(main_color);
				txt_local_version.setVisibility(View.GONE);
			}
		}

		
		
	}
	/**
	 * Resets the click counter and the hidden-info flag after delayMills on the calling thread's
	 * looper.
	 */
	private void clearClickCounterDelayed(long delayMills) {
	    Handler handler = new Handler();
	    handler.postDelayed(new Runnable() {
	    		public void run() {
	    			clickCounter = 0;
	    			isDisplayHideInfo = false;
	    		}
	    }, delayMills);
	}
	protected void initSubView()
	{
		super.initSubView();
		img_logo = (ImageView) findViewById(R.id.img_about_logo);
		txt_local_version = (TextView) findViewById(R.id.txt_local_version);
		logout = (TextView) findViewById(R.id.logout);
		logout.setTextColor(main_color);
		// The WebView is looked up only in remote mode; local layouts leave it null.
		if(!is_local_about)
		{
			webview_about_main = (WebView) findViewById(R.id.web_about);
		}
		else 
		{
			txt_name_version = (TextView) findViewById(R.id.tv_app_name);
			JustifyTextView tvIntroMsg = (JustifyTextView)findViewById(R.id.tv_intro_msg);
			TextView tvConnectWay = (TextView) findViewById(R.id.tv_connect_way);
			TextView tvLocalCopyright = (TextView) findViewById(R.id.txt_local_copyright);
			// INVISIBLE rather than GONE keeps the layout space of the hidden texts.
			if(is_galaxy_public)
			{
				tvIntroMsg.setVisibility(View.INVISIBLE);
				tvConnectWay.setVisibility(View.INVISIBLE);
				tvLocalCopyright.setVisibility(View.INVISIBLE);
			}
		}
		vLocalContainer = findViewById(R.id.rel_local_container_);
		tvIntroTitle = (TextView)findViewById(R.id.tv_intro_title);
		
		img_logo.setClickable(true);
		logout.setClickable(true);
		logout.setOnClickListener(new TextView.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				delUser();
			}
		});
	}
	
	private void delUser()
	{
		// With no members in the current community, a toast is shown and nothing else happens.
		if(LinkageCommunityUtils.getCurrentCommunity().members.size() ==0)
		{
			ToastUtils.showLong(getResources().getString(R.string.operate_tip));
			return;
		}
		new AlertDialog.Builder(AppAboutActivity.this)
		.setCancelable(false)
		.setTitle(getString(R.string.kind_remind))
		.setMessage(getString(R.string.login_out))
		.setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				// OK exits through ActivityManagement with false; cancel only closes the
				// non-cancelable dialog.
				ActivityManagement.getInstance().AppExit(AppAboutActivity.this, false);
			}
		}).setNegativeButton(getString(R.string.common_cancle), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		}).show();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	private DevInfo getDev()
	{
		DevInfo dev = null;
		// Phone users take the first device of the CLib user; other users take UserManager's
		// master device. Either path returns null when the user or device is missing.
		if (isPhoneUser)
		{
			UserInfo myphone = CLib.UserLookup(handle);
			if ((myphone != null) && (myphone.dev != null) && myphone.dev.length > 0)
			{
				dev = myphone.dev[0];
			}
		}
		else
		{
			UserInfo myphone = UserManager.sharedUserManager().findUserByHandle(handle);
			if (myphone != null)
			{
				dev = myphone.getMasterDeviceInfo();
			}
		}
		return dev;
	}

	private void getDevData(DevInfo dev)
	{
		setDevSn(dev);
		setDevVendorid(dev);
		setAppType();
		setVersion();
		setAboutPageLanguage();
		setDevType(dev);
		setDevExpType(dev);
	}

	private void setAppType()
	{
		// replaceAll treats its first argument as a regex and its second as a replacement pattern,
		// so "$" or "\\" in a config value would be interpreted, not copied.
		ABOUT_URL = ABOUT_URL.replaceAll("ZZ", Config.getInstance(this).airplug_apptype);
	}

	private void setDevVendorid(DevInfo dev)
	{
		if (dev != null)
		{
			// An empty or null device vendor id falls back to the configured vendor id.
			if(dev.vendor_id != null && !dev.vendor_id.equals(""))
			{	
				ABOUT_URL = ABOUT_URL.replaceAll("YY", dev.vendor_id);
			}
			else 
			{
				ABOUT_URL = ABOUT_URL.replaceAll("YY", Config.getInstance(this).airplug_vendorid);
			}
		}
		else
		{
			ABOUT_URL = ABOUT_URL.replaceAll("YY", Config.getInstance(this).airplug_vendorid);
		}

	}

	/**
	 * 
	 * setDevSn(设置设备的SN号). <BR>
	 * 
	 * @param dev
	 */
	private void setDevSn(DevInfo dev)
	{
		if (dev != null)
		{
			// With no device the devsn parameter becomes empty, e.g. "devsn=&vendorid=...".
			ABOUT_URL = ABOUT_URL.replaceAll("XX", MyUtils.FormatSn(dev.sn));
		}
		else
		{
			ABOUT_URL = ABOUT_URL.replaceAll("XX", "");
		}
	}

	/**
	 * 
	 * setDevType(get device type 获取设备子类型). <BR>
	 * 
	 * @param dev
	 */
	private void setDevType(DevInfo dev)
	{
		if (dev != null)
		{
			// Replacements run in getDevData order on the result of earlier ones, so a device
			// value containing "MM" would be rewritten again here.
			ABOUT_URL = ABOUT_URL.replaceAll("MM", "" + dev.sub_type);
		}
		else
		{
			ABOUT_URL = ABOUT_URL.replaceAll("MM", "" + IJUNKONWN);
		}
	}

	/**
	 * 
	 * setDevExpType(get device expand type 获取设备扩展子类型). <BR>
	 * 
	 * @param dev
	 */
	private void setDevExpType(DevInfo dev)
	{
		if (dev != null)
		{
			ABOUT_URL = ABOUT_URL.replaceAll("NN", "" + dev.ext_type);
		}
		else
		{
			ABOUT_URL = ABOUT_URL.replaceAll("NN", "" + IJUNKONWN);
		}
	}

	/**
	 * 
	 * setAboutPageLanguage(set about page language for cs or en 根据语言设置要显示的关于页面的语言). <BR>
	 * 
	 * @return void
	 */
	protected void setAboutPageLanguage()
	{
		// Also stores the value in the inherited language field. Only "en" selects "english"; null
		// or any other code selects "chinese".
		language = ConfigUtils.getLanguage();
		if (language != null && language.equals("en"))
		{
			ABOUT_URL = ABOUT_URL.replaceAll("AA", "english");
		}
		else
		{
			ABOUT_URL = ABOUT_URL.replaceAll("AA", "chinese");
		}
	}

	/**
	 * 
	 * setVersion(set app version 设置app的版本号). <BR>
	 * 
	 * @return void
	 */
	private void setVersion()
	{
		// Joins version name and code, e.g. "3.2" and 35 give "3.2.35".
		String version = ConfigUtils.getLocalVersion() + "." + ConfigUtils.getVersionCode();
		if (version != null && version.length() > 0)
		{
			ABOUT_URL = ABOUT_URL.replaceAll("VV", ConfigUtils.getLocalVersion() + "." + ConfigUtils.getVersionCode());
		}
		else
		{
			String str_version = null;
			double i_versionCode = 0, i_version;
			try {
				str_version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				i_versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
				i_version = Double.parseDouble(str_version.split(" ")[0].trim());
				ABOUT_URL = ABOUT_URL.replaceAll("VV", i_versionCode + "." + i_version);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

		}
	}

	private void dismissDefualtViews()
	{	
		vLocalContainer.setVisibility(View.GONE);
		// The WebView is shown only in remote mode, where both flags are false.
		if(!is_local_about && !is_galaxy_public)
		{	
			webview_about_main.setVisibility(View.VISIBLE);
		}
	}
	
	private void showDefualtViews()
	{
		// Precedence makes this (!is_local_about) || (is_local_about && is_galaxy_public).
		if(!is_local_about || is_local_about && is_galaxy_public)
		{	
			webview_about_main.setVisibility(View.GONE);
		}
		vLocalContainer.setVisibility(View.VISIBLE);
		// The fallback shows the "name.code" form, e.g. "3.2.35", without the "V" prefix used in
		// onCreate.
		StringBuffer versionHint = new StringBuffer();
		versionHint.append(ConfigUtils.getLocalVersion());
		versionHint.append(".");
		versionHint.append(ConfigUtils.getVersionCode());
		txt_local_version.setText(versionHint);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void getAboutData()
	{
		final WebSettings web_settings = webview_about_main.getSettings();
		web_settings.setJavaScriptEnabled(true);
		// The page cache lives under the app files directory in CACHE_PATH, the same folder
		// shouldOverrideUrlLoading prunes.
		web_settings.setAppCacheEnabled(true);
		String appCachePath = getFilesDir().getAbsolutePath() + CACHE_PATH;
		web_settings.setAppCachePath(appCachePath);
		web_settings.setCacheMode(WebSettings.LOAD_DEFAULT);

		webview_about_main.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				File file = new File(getFilesDir().getAbsolutePath() + CACHE_PATH);
				// Entries last modified more than one day ago are deleted.
				clearCacheFolder(file, 1L);
				// Returning true after loading the URL in this view keeps link navigation inside
				// the WebView.
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				super.onReceivedError(view, errorCode, description, failingUrl);
				// The error flag is set before the message is posted, so the onPageFinished that
				// follows takes the fallback branch.
				view.stopLoading(); // 停止加载
				view.clearView(); // 清空View
				is_error_page = true;
				Message msg = handler.obtainMessage(); // 获取Message对象
				msg.what = WEB_ERROR; // 将Message对象的what字段标记为WEB_ERROR
				handler.sendMessage(msg); // 发送Message对象msg
			}

			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				if(!is_error_page)
				{
					Message msg = handler.obtainMessage();
					msg.what = 0;
					handler.sendMessage(msg);
				}
				else 
				{

					showDefualtViews();
					
				}

			}
		});
		webview_about_main.loadUrl(ABOUT_URL);
	}

	/* 点击返回键webview返回上一页 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back first walks the WebView history; in local mode the WebView is null and the key goes
		// to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview_about_main != null && webview_about_main.canGoBack())
		{
			webview_about_main.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 
	 * clearCacheFolder(清除webVIew缓存). <BR>
	 * 
	 * @param dir
	 *            目录 numDays files last modified more than numDays days ago are deleted
	 * @return int 清除掉的文件个数
	 */
	private int clearCacheFolder(File dir, long numDays)
	{
		int deletedFiles = 0;
		if (dir != null && dir.isDirectory())
		{
			try
			{
				// listFiles can return null on an I/O error; the resulting exception is caught and
				// the count so far is returned.
				for (File child : dir.listFiles())
				{
					// 递归删除目录中的子目录下
					if (child.isDirectory())
					{
						// Subdirectories are emptied first so they can then be deleted below; a
						// directory still holding newer files fails to delete and is not counted.
						deletedFiles += clearCacheFolder(child, numDays);
					}
					// 清除webview目录下的内容
					if (child.lastModified() < System.currentTimeMillis() - numDays * DateUtils.DAY_IN_MILLIS)
					{
						if (child.delete())
						{
							deletedFiles++;
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return deletedFiles;
	}

	@Override
	public void CallbackHandler(int event, int obj_handle, int callback_handle)
	{
		// Native callbacks are only logged here.
		LogUtils.d("NEW", "event = " + event + ",obj_handle = " + obj_handle + ",callback_handle = " + callback_handle);
	}
}
