/*
 * Base activity that the app's screens extend. onCreate gets shared singletons and registers a
 * MyHandler with CLib, so native events and network-state messages reach CallbackHandler,
 * CallbackNetChange and checkStatus. setContentView puts the subclass layout inside a common page
 * that has a title bar, a DrawerLayout holding the more-menu list, and an offline/error banner;
 * title-button, menu and banner methods depend on the views found there, so they must be called
 * after it. Banner images flow initEnvInfo → initBannerImg → GetBannerbg → GetBannerbgHandler →
 * DownloadLogoHandler, with isDownloading and a 60-second reset preventing overlapping requests.
 * Lifecycle callbacks track page visibility, a shared running count, foreground/background state
 * and linkage-account problems.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LinkageNotify;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.http.HttpPacket;
import com.ixnezo.upperclass.BannerImgDown;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.ColorUtils;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.DownloadFile;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SQLiteHelper;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.BaseButton;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.family.FamilyDialogHelper;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Drawer sides and menu gravity are set with Gravity.LEFT and Gravity.RIGHT throughout, which is
 * what this lint suppression covers.
 */
@SuppressLint("RtlHardcoded")
public class BaseActivity extends FragmentActivity {
	/**
	 * Name of the private SharedPreferences file opened as ihomePref in onCreate; the banner text
	 * colour, path and fetch timestamps live there.
	 */
	public static final String PREF_IHOME = "i+Home";
	/**
	 * Key for the banner text colour, stored as an int parsed from the server's hex string;
	 * readers fall back to Color.BLACK when it is absent.
	 */
	private static final String BANNER_TXT_COLIR = "banner_txt_color";
	/**
	 * In this class the key is only removed, by cleanCache.
	 */
	private static final String BANNER_LANGUAGE = "banner_language";
	/**
	 * Suffix appended to a language code, so "en" becomes "en_banner_img.png"; used both as the
	 * download file name and inside getBannerPath, which keeps the two in agreement.
	 */
	private static final String BANNER_IMG_NAME = "_banner_img.png";
	/**
	 * Its value equals the literal "banner_path" that cleanCache removes, so writing and clearing
	 * act on the same key.
	 */
	private static final String BANNER_IMG_PATH = "banner_path";
	public static Map<String, String> map = new HashMap<String, String>();
	/**
	 * Title-bar slot counter: it starts at 1 for the more button, so the first addTitleButton call
	 * fills slot 2 and the second fills slot 3; cleranTitleButton resets it to 1.
	 */
	private int btn_count = 1;
	protected CLibApplication application;
	public Config ConfigUtils;
	protected SQLiteHelper SQLiteUtils;
	protected BitmapUtils bitmapUtils;
	protected ColorUtils colorUtils;

	protected Bundle _mExtras;
	/**
	 * When false, every checkStatus overload returns without touching the error banner.
	 */
	protected boolean isNetworkEffect = true;
	/**
	 * Guards GetBannerbg against overlapping requests; set by setDownloadStart and cleared by
	 * setDownloadStop or by the 60-second downloadCancel task.
	 */
	protected boolean isDownloading = false;
	/**
	 * True between onResume and onPause.
	 */
	protected boolean isPageVisible = false;
	public boolean isPhoneUser = true;
	/**
	 * Updated only by checkStatus(int) from the network state, not by the device-status overloads.
	 */
	public boolean is_net_ok = true;
	/**
	 * Set by showErrTopMessage while a custom message is showing; while true, checkStatus does not
	 * overwrite that message.
	 */
	private boolean isShownErrMsg = false;
	/**
	 * Read in initViews, so it must be set before setContentView to have any effect on padding.
	 */
	private boolean tabImmerseAdjust = false;
	/**
	 * Also read in initViews (offline-banner layout) and setStatusErrFullScreenEnabled, so it
	 * likewise must be set before setContentView.
	 */
	private boolean tabImmerseStyle = false;
	/**
	 * Set by setMoreMenuWidth; it selects the drawer side to close and the row-height formula in
	 * the adapter.
	 */
	private boolean moreMenuLeft = false;
	protected boolean autoAdjustTitleSize = true;
	/**
	 * Becomes true once the user confirms the kicked dialog; handleLoginFailed redirects to login
	 * only when it is set.
	 */
	private boolean isKickedAndLogin = false;
	/**
	 * Once set, checkAppVersionLow will not show the version dialog again for this activity
	 * instance.
	 */
	private boolean isShowAppVersionLowDiglog = false;
	public static boolean isEZUserName;
	/**
	 * Filled from the intent extras "handles" and "showedTitle" by initGroupData; a non-empty
	 * array marks a group-operation page (toast in onStart, group online check in checkStatus).
	 */
	protected int[] mGroupHandles = null;
	protected String mGroupTitle = null;
	public static boolean showBindTip = true;
	public int main_color;
	public int main_light_color;
	protected String language;
	protected SharedPreferences ihomePref;
	protected Runnable downloadCancel;
	public static String fourSn;
	public static boolean isEquesBindLock;
	public static boolean isDialogEquesBindLock;
	public static String isEquesClickUnbindBid;
	public static boolean isEquesClickUnbindLock;
	public static String accessToken;
	public static String childAccessToken;
	public static String EquesLockSn;
	public static String EquesIsShow;
	public static boolean isShowEquesResult;
	public static boolean isEquesLockResult;
	public static ArrayList<String> bids;
	public static int queryBidCount;
	public static String childtAccountId = "";
	public static final int MORE_MENU_RIGHT = 0x00;
	public static final int MORE_MENU_LEFT = 0x01;
	/**
	 * Padding in dp, converted with MyUtils.dip2px for the menu list's left padding and, in the
	 * left menu, the settings row padding.
	 */
	public static final int LIST_MORE_PADDING = 10;

	/**
	 * Binds the outer moreMenuData field directly, so assigning a new list to that field and
	 * calling notifyDataSetChanged refreshes the menu. getView reads height, hRate and
	 * moreMenuLeft, so getActivitySize and setMoreMenuWidth must run before the list is shown.
	 */
	public class MoreMenuListAdapter extends BaseAdapter{
		private Context mContext;
		private LayoutInflater mInflater;
		public MoreMenuListAdapter(Context context) {
			mContext = context;
			mInflater=LayoutInflater.from(mContext);
		}
		@Override
		public int getCount() {
			// A null list, as passed to setMoreMenu, simply yields an empty menu.
			if (moreMenuData != null)
				return moreMenuData.size();
			return 0;
		}

		@Override
		public MoreMenuData getItem(int i) {
			if (moreMenuData != null && i < moreMenuData.size())
				return moreMenuData.get(i);
			return null;
		}

		@Override
		public long getItemId(int i) {
			// Rows are not identified by id; the click listener works from the position instead.
			return 0;
		}

		/**
		 * Row size comes from the usable screen height. Right menu with height 1800: row 1800/10 =
		 * 180 px, icon 180/2.5 = 72, arrow (int)(72*0.6) = 43. Left menu: 1800*(1-0.27) = 1314,
		 * row 1314/7 ≈ 187, icon 75, arrow 45 with a 75 px right margin.
		 */
		@Override
		public View getView(final int position, View view, ViewGroup viewgroup) {
			final MoreMenuViewHolder holder;
			// A holder is built only when a row is freshly inflated and is kept in the view tag;
			// the selector style is applied once at that point, and recycled rows reuse it.
			if(view==null){
				holder = new MoreMenuViewHolder();
				view = mInflater.inflate(R.layout.list_more_menu, viewgroup,false);
				holder.initSubView(view);
				AppStyleManager.setMenuItemClickSelectorStyle(mContext, holder.bar);
				view.setTag(holder);
			}
			else{
				holder=(MoreMenuViewHolder) view.getTag();
			}
			MoreMenuData data = moreMenuData.get(position);

			// Only the left-drawer menu shows a divider above each row.
			if (moreMenuLeft) {
				holder.divider.setVisibility(View.VISIBLE);
				holder.divider.setBackgroundColor(getResources().getColor(R.color.white));
			} else {
				holder.divider.setVisibility(View.GONE);
			}

			float h = height;
			if(moreMenuLeft) {
				h = (h * (1-hRate));
			}

			// Inflating with the list as parent but without attaching gives the row
			// AbsListView.LayoutParams, which this cast relies on.
			AbsListView.LayoutParams params =(AbsListView.LayoutParams)view.getLayoutParams();
			if (moreMenuLeft) {
				h = h/7;
				int h_px = (int)(h);
				params.height  = h_px;

			} else {
				h = h/10;
				int h_px = (int)(h);
				params.height  = h_px;

			}

			view.setLayoutParams(params);
			RelativeLayout.LayoutParams layout_params = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
			float image_size_px = h/(float)2.5;
			int 	image_size = (int)image_size_px;
			layout_params.height = image_size;
			layout_params.width = image_size;
			layout_params.rightMargin = ScreenUtil.dp2px(BaseActivity.this, 8);
			holder.image.setColorFilter(getResources().getColor(R.color.white));
			holder.image.setImageResource(data.ResID);
			holder.title.setText(data.Title);
			holder.title.setTextColor(getResources().getColor(R.color.white));
			// The upgrade entry gets a trailing badge drawable; every other row clears its
			// compound drawables because a recycled view may still carry the badge.
			if (data.Title.equals( getString(R.string.more_menu_upgrade)) ) {
				int padding = ScreenUtil.sp2px(BaseActivity.this, 4);
				holder.title.setCompoundDrawablePadding(padding);
				holder.title.setCompoundDrawablesWithIntrinsicBounds(null,
						null, getResources().getDrawable(R.drawable.update_tab), null);
			} else {
				holder.title.setCompoundDrawables(null, null, null, null);
			}

			// The exit entry shows no arrow; every other row sizes its arrow from the icon size.
			if (data.Title.equals(getString(R.string.phone_more_exit))) {
				holder.rightImg.setVisibility(View.GONE);
			} else {
				holder.rightImg.setVisibility(View.VISIBLE);
				image_size = (int)(image_size_px*0.6f);
				RelativeLayout.LayoutParams imglp = (RelativeLayout.LayoutParams) holder.rightImg.getLayoutParams();
				imglp.height = image_size;
				imglp.width = image_size;
				imglp.rightMargin = (int)image_size_px;
				holder.rightImg.setLayoutParams(imglp);
				holder.rightImg.setImageResource(R.drawable.more_menu_arrow);
				holder.rightImg.setColorFilter(getResources().getColor(R.color.white));
			}

			// The white-background menu style must run after the white tints above, because it
			// overrides them.
			if (ConfigUtils.is_support_white_bg_menu) {
				Resources resources = getResources();
				holder.divider.setBackgroundColor(resources.getColor(R.color.linkage_black_transparent_10));
				holder.image.setColorFilter(resources.getColor(R.color.main_color));
				holder.title.setTextColor(resources.getColorStateList(R.color.selector_linkage_menu_text));
				holder.rightImg.setColorFilter(resources.getColor(R.color.main_color));
				holder.bar.setBackgroundDrawable(resources.getDrawable(R.drawable.selector_menu_list_item_press_light_blue));
			}

			// The listener is attached again on every bind so that the captured position matches
			// the row currently shown.
			addClickListener(holder,position);
			return view;
		}
		/**
		 * At click time it reads the current moreMenuData entry, passes a null dialog and the
		 * entry title to MoreMenuListener, and then closes the drawer on the side the menu is on.
		 */
		private void addClickListener(MoreMenuViewHolder holder, final int position){

			holder.bar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MoreMenuData data = moreMenuData.get(position);
					if(MoreMenuListener!=null)
						MoreMenuListener.onClick(null, position, data.Title);
					if (moreMenuLeft) {
						Layout_more_menu.closeDrawer(Gravity.LEFT);
					} else {
						Layout_more_menu.closeDrawer(Gravity.RIGHT);
					}

				}
			});
		}
	}
	/**
	 * Caches a row's subviews so getView avoids repeated findViewById on recycled rows.
	 */
	private class MoreMenuViewHolder{
		public View bar;
		public ImageView image;
		public TextView title;
		public ImageView rightImg;
		public View divider;
		public void initSubView(final View view) {
			image = (ImageView) view.findViewById(R.id.img_list_defualt);
			title = (TextView) view.findViewById(R.id.txt_list_defualt_desp1);
			rightImg = (ImageView)view.findViewById(R.id.img_item_choose);
			divider = view.findViewById(R.id.top_divider);
			bar = view.findViewById(R.id.rel_list_defualt);
		}
	}

	/**
	 * Unchecked generic cast; a mismatch between the requested type and the actual view only
	 * fails, with ClassCastException, where the result is used.
	 */
	protected <T extends View> T subFindViewById(int id) {
		return (T) this.findViewById(id);
	}

	protected <T extends View> T subFindViewById(int id, View v) {
		return (T) v.findViewById(id);
	}

	protected void setActivityStyle() {
		AppStyleManager.setActivityStyle(this);
	}

	protected void setNetworkEffect(boolean bNetwork){
		isNetworkEffect = bNetwork;
	}

	/**
	 * Uses the configured language if LanguageManager supports it, otherwise the device default.
	 * The value returned by switchLanguage becomes `language`, which GetBannerbg and getBannerPath
	 * depend on.
	 */
	protected void setSuperLanguage(){
		LanguageManager languageManager = LanguageManager.getInstance();
		String confLanguage = ConfigUtils.getLanguage();
		if (languageManager.isSupportLanguage(confLanguage)) {
			language = confLanguage;
		} else {
			language = Locale.getDefault().getLanguage();
		}
		language = ConfigUtils.switchLanguage(language, this.getBaseContext());
	}

	/**
	 * Re-applies the app-chosen language after any configuration change.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setSuperLanguage();
	}

	/**
	 * Singletons, myHandler and the style colours are set before super.onCreate, so anything the
	 * framework runs during it already sees them. myHandler must exist before setHandler registers
	 * it, and ConfigUtils must exist before setSuperLanguage.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		application = (CLibApplication) getApplication();
		Context context = application.getApplicationContext();
		bitmapUtils = BitmapUtils.getInstance(context);
		colorUtils = ColorUtils.getInstance(context);
		SQLiteUtils = SQLiteHelper.getInstance();
		ConfigUtils = Config.getInstance(context);
		myHandler = new MyHandler();

		main_color = AppStyleManager.getStyleRGBColor(this);
		main_light_color = AppStyleManager.getStyleRGBLightColor(this);
		// Registered here with its launch extras and removed again in onDestroy.
		ActivityManagement.getInstance().addActivity(this, getIntent().getExtras());
		ihomePref = getSharedPreferences(PREF_IHOME, Context.MODE_PRIVATE);
		isPhoneUser=ConfigUtils.getAirPlugIsPhoneUser();
		initGroupData();
		setSuperLanguage();
		setActivityStyle();
		setHandler();
		super.onCreate(savedInstanceState);
		Log.AirPlug.d(getClass().getName() + " onCreate called");
	}

	private void initGroupData() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mGroupHandles = extras.getIntArray("handles");
			mGroupTitle = extras.getString("showedTitle");
		}
	}

	/**
	 * Receives the download result from DownloadFile. On success it displays the file at
	 * banner_img_path, applies the stored text colour and records the fetch time; on failure it
	 * wipes the banner cache and reverts to black text. Other messages return false so they are
	 * not consumed.
	 */
	private Handler DownloadLogoHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// banner image download result
			if (msg.what == 0x123456) {
				// Cancels the 60-second reset and frees GetBannerbg for later calls, whatever the
				// result.
				setDownloadStop();
				boolean isSuccess = bitmapUtils.display(banner_bg, banner_img_path);
				if (isSuccess) {
					int txtColor = ihomePref.getInt(BANNER_TXT_COLIR, Color.BLACK);
					setWeatherTxtColor(txtColor);
					Time time = new Time();
					time.setToNow();
					// Minutes counted from the month's day numbering: day 15, 10:30 gives
					// (15*24+10)*60+30 = 22230. Year and month are stored separately, with month
					// shifted to 1–12 because Time.month is zero-based.
					int curMonthHours = time.monthDay * 24 + time.hour;
					int curTotalminutes = (curMonthHours) * 60 + time.minute;
					ihomePref.edit().putString(BANNER_IMG_PATH, banner_img_path)
							.putInt("last_banner_time_year", time.year)
							.putInt("last_banner_month", time.month + 1)
							.putInt("last_banner_time", curTotalminutes)
							.commit();
				} else {
					cleanCache(banner_img_path);
					setWeatherTxtColor(Color.BLACK);
				}
				return true;
			}
			return false;
		}
	});

	/**
	 * Handles the banner HTTP response and uses only the first BannerImgDown entry. The text
	 * colour is parsed as hex after removing "0x", e.g. "0xFF8800" → 16746496; unparseable or
	 * empty strings leave the stored colour unchanged. It also hosts the downloadCancel timeout
	 * posted by setDownloadStart.
	 */
	@SuppressLint("HandlerLeak")
	private Handler GetBannerbgHandler = new MyHandler(){
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(final Message msg) {
			Bundle data = msg.getData();
			final DownloadFile downloadFile = new DownloadFile(BaseActivity.this);
			@SuppressWarnings("unchecked")
			ArrayList<BannerImgDown> temp = (ArrayList<BannerImgDown>) data.getSerializable("BannerImgDownList");
			String bannerLang = data.getString("language");
			String template_language;
			// "english" maps to "en"; anything else, including a missing value, maps to "zh". This
			// mirrors the language parameter sent by GetBannerbg.
			if (bannerLang != null && bannerLang.equals("english")) {
				template_language = "en";
			} else {
				template_language = "zh";
			}

			if(temp!=null&&temp.size()>0) {
				String down_url = temp.get(0).down_url;
				String img_name = temp.get(0).str_img_name;
				String txtColor = temp.get(0).str_txt_color;
				if (txtColor != null) {
					Integer iColor = null;
					try {
						if (!txtColor.isEmpty()) {
							iColor = Integer.valueOf(txtColor.toLowerCase(Locale.getDefault()).replaceAll("0x", ""), 16);
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}

					if (iColor != null) {
						ihomePref.edit().putInt(BANNER_TXT_COLIR, iColor).commit();
					}
				}
				// The path is set before the download starts so that DownloadLogoHandler displays
				// or cleans the same file the download writes.
				banner_img_path = getBannerPath(template_language);

				downloadFile.startDownloadFile(down_url, template_language+BANNER_IMG_NAME,
						"banner_imgs", 2, DownloadLogoHandler);
			}
		}
	};

	/**
	 * Returns at once while a request is in flight; if HttpPacket.clone returns null, nothing is
	 * sent and isDownloading stays as it was.
	 */
	private void GetBannerbg(String devsn, String vendorid, String version) {
		if (isDownloading)
			return ;

		HttpPacket p = HttpPacket.clone(this, "GetBannerImg", GetBannerbgHandler);
		if (p != null) {
			Bundle param = new Bundle();
			param.putString("devsn", devsn);
			param.putString("vendorid", vendorid);
			param.putString("version", version);
			param.putString("apptype", Config.getInstance(this).airplug_apptype);
			// The request language follows the activity language: "en" is sent as "english",
			// anything else as "chinese".
			if (language.equals("en")) {
				param.putString("language", "english");
			} else {
				param.putString("language", "chinese");
			}
			p.makeSendBuffer(param);
			p.SendRequest("GET");
			// Starts the timeout only after the request is sent; the response path or the timeout
			// clears it.
			setDownloadStart();
		}
	}

	/**
	 * Removes every banner preference, the bitmap cache entry and the file itself. It runs before
	 * each fresh fetch and after a failed display, so a broken or outdated image is not shown
	 * again.
	 */
	private void cleanCache(String path) {
		Log.Activity.d("cleanCache  "+path);
		ihomePref.edit().remove(BANNER_TXT_COLIR).remove(BANNER_LANGUAGE).remove("banner_path")
				.remove("last_banner_time_year")
				.remove("last_banner_month")
				.remove("last_banner_time")
				.commit();
		bitmapUtils.clearCache(path);
		new FileUtils(getBaseContext()).deleteSDFile(path);
	}

	/**
	 * A null language falls back to the activity language; "en" yields "<app
	 * dir>/banner_imgs/en_banner_img.png".
	 */
	private String getBannerPath(String template_language) {
		FileUtils fileUtils = new FileUtils(getBaseContext());
		if (template_language == null) template_language = language;
		return new StringBuffer().append(fileUtils.dirForApp()).append("/banner_imgs/").
				append(template_language).append(BANNER_IMG_NAME).toString();
	}

	/**
	 * Refetches when the file is missing, the year or month advanced, or more than 1440 minutes
	 * passed within the same month. Example: saved 22230, now 23700 → difference 1470, refetch;
	 * now 23000 → show cached file. Without external storage it returns after remembering
	 * banner_bg.
	 */
	protected void initBannerImg(RelativeLayout banner_bg, String devsn, String vendor_id) {
		Time time = new Time();
		time.setToNow();

		this.banner_bg = banner_bg;
		FileUtils fileUtils = new FileUtils(this);
		if (!fileUtils.hasSD()) return;

		String last_banner_path = getBannerPath(language);
		int last_banner_time_year = ihomePref.getInt("last_banner_time_year", 0);
		int last_banner_month = ihomePref.getInt("last_banner_month", 0);
		int last_banner_time = ihomePref.getInt("last_banner_time", 0);

		int curMonthHours = time.monthDay * 24 + time.hour;
		int curTotalminutes = (curMonthHours) * 60 + time.minute;

		if (!fileUtils.FileExists(last_banner_path) ||
				last_banner_time_year < time.year ||
				((last_banner_time_year == time.year) && last_banner_month < time.month+1) ||
				((last_banner_time_year == time.year) && last_banner_month == time.month+1 && (curTotalminutes-last_banner_time)>(24*60))
				) {

			// The version sent is local version, a dot, then version code, e.g. "2.1" and 35 give
			// "2.1.35".
			String version = ConfigUtils.getLocalVersion() + "." + ConfigUtils.getVersionCode();
			cleanCache(last_banner_path);
			// A null vendor id is sent as an empty string.
			if (vendor_id == null)
				vendor_id = "";
			GetBannerbg(devsn, vendor_id, version);
		} else {
			if (last_banner_path != null && !last_banner_path.isEmpty()) {
				boolean isSuccess = bitmapUtils.display(banner_bg, last_banner_path);
				if (!isSuccess) {
					cleanCache(last_banner_path);
				}
			}
		}
	}

	/**
	 * Returns false when the layout is null, the type is 0 or ivWeatherIc was never assigned, and
	 * true otherwise.
	 */
	protected boolean initWeatherInfo(LinearLayout weatherLayout, int weatherType) {
		if(weatherLayout == null) return false;
		if (weatherType == 0) {
			return false;
		}
		if (ivWeatherIc == null) {
			return false;
		}
		return true;
	}

	private int getWeatherIconRes(String weatherInfo) {

		return 0;
	}

	/**
	 * Forces full alpha, because stored colours parsed from strings like "FF8800" carry none:
	 * 0xFF8800 becomes 0xFFFF8800. Nothing happens unless both weather text views exist.
	 */
	private void setWeatherTxtColor(int color) {
		if (tvWeatherAir != null && tvWeatherTemp != null) {
			color |= 0xFF000000;
			tvWeatherAir.setTextColor(color);
			tvWeatherTemp.setTextColor(color);
		}
	}

	/**
	 * An empty or null vendor id is replaced by the configured one before the banner request uses
	 * it.
	 */
	public void initEnvInfo(RelativeLayout banner_bg, LinearLayout weatherLayout,
							int type, String devsn, String vendor_id) {
		this.banner_bg = banner_bg;
		if (vendor_id == null || vendor_id.equals("")) vendor_id = ConfigUtils.airplug_vendorid;

		initBannerImg(banner_bg, devsn, vendor_id);
		initWeatherInfo(weatherLayout, type);
	}

	/**
	 * Base dispatch for native events delivered through MyHandler; it does nothing unless linkage
	 * is supported. Subclasses that override it must call super to keep kicked-user and
	 * push-message handling.
	 */
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		if (!ConfigUtils.is_support_linkage)
			return;
		switch (event) {
			case CLib.LA_KICKED_BY_OTHER_USER:
				showKickedTipDialog();
				break;
			case CLib.LA_SERVER_PUSH_MSG:
				showServerPushMsg();
				break;
		}
	}

	/**
	 * Hook called for every network-state message before checkStatus; empty by default.
	 */
	protected void CallbackNetChange(int netState) {
	}

	/**
	 * Registered with CLib as the service handler. Messages with the network-state code carry
	 * "net_state"; all others are read as event, object handle and error number.
	 * GetBannerbgHandler subclasses it but replaces handleMessage entirely.
	 */
	public class MyHandler extends Handler {
		public MyHandler(){
			super();
		}
		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// network state change notification
			if (msg.what == 65537) {
				Bundle bundle = msg.getData();
				if(bundle != null) {
					int netState = bundle.getInt("net_state");
					CallbackNetChange(netState);
					checkStatus(netState);
				}
				// Returning here keeps network messages from also being treated as native events.
				return;
			}
			// Missing keys read as 0 from getInt.
			Bundle bundle = msg.getData();
			int event = bundle.getInt("event");
			int obj_handle = bundle.getInt("obj_handle");
			int err_no = bundle.getInt("err_no");
			CallbackHandler(event, obj_handle, err_no);
		}
	}

	protected MyHandler myHandler;
	/**
	 * Called in onCreate and on every onResume, so the activity that last resumed is the one CLib
	 * delivers to.
	 */
	protected void setHandler() {
		CLib.setServiceHandler(myHandler);
	}

	/**
	 * These views are assigned in initViews and stay null until setContentView has run.
	 */
	protected View TitleView;
	protected LinearLayout Layout_title,Layout_content,llLeftContainer, llRightContainer;
	protected ImageView img_title_bg;
	protected View ViewBack;
	protected TextView text_title;
	protected ImageView imgvMore;
	protected ImageView imgvBtn2;
	protected ImageView imgvBtn3;
	protected TextView 	textBtn2;
	protected TextView textBtn3;
	protected DrawerLayout Layout_more_menu;
	protected LinearLayout containerMoreMenu;
	protected ListView List_more_menu;
	protected MoreMenuListAdapter MoreMenuAdapter;
	protected List<MoreMenuData> moreMenuData;
	protected CustomDialogInterface.OnClickListener MoreMenuListener;
	protected View view_dev_offline;
	protected TextView tv_dev_offline;

	protected TextView    tvWeatherAir;
	protected TextView    tvWeatherTemp;
	protected ImageView   ivWeatherIc;
	protected RelativeLayout banner_bg;


	/**
	 * Written by GetBannerbgHandler before a download and read by DownloadLogoHandler when it
	 * finishes.
	 */
	protected String banner_img_path;

	protected ImageView moreMenuBottomImg;
	protected TextView moreMenuBottomText;

	/**
	 * Usable screen size from getActivitySize (height excludes the status bar); zero until that is
	 * called, and the menu sizing reads both.
	 */
	public int width;
	public int height;

	/**
	 * Puts back the default more icon after setMoreMenuDrawable changed it.
	 */
	public void restoreMoreMenu()
	{
		imgvMore.setImageResource(R.drawable.com_title_btn_more);
	}
	public void setImmerseAdjustEnable(boolean enable){
		tabImmerseAdjust = enable;
	}
	public void setTabImmerseStyle(boolean enable){
		tabImmerseStyle = enable;
	}
	/**
	 * Replaces the content layout params with match-parent RelativeLayout params; requires
	 * initViews to have run.
	 */
	protected void setImmerseStyle(boolean enable)
	{
		if (enable)
			Layout_content.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	protected void setTitleBackgrouDrawable(Drawable background) {
		TitleView.setBackgroundDrawable(background);
	}
	protected void setTitleBackgroudColor(int color) {
		TitleView.setBackgroundColor(color);
	}

	/**
	 * Created lazily, one per activity, and shared by every view wired through the setSubView
	 * helpers; each forwards to an overridable callback.
	 */
	protected OnTouchListener baseOnTouchListener;

	protected OnClickListener baseOnClickListener;

	protected OnLongClickListener baseOnLongClickListener;

	protected void baseOnTouchListenerCallBack(View v, MotionEvent event){}
	protected void baseViewOnClickListerCallBack(View v){}
	protected void baseViewOnLongClickListenCallBack(View v){}

	protected void setSubViewOnClickListener(View subView) {
		if (subView != null)
			subView.setOnClickListener(getBaseOnClickListener());
	}

	protected void setSubViewOnLongClickListener(View subView) {
		if (subView != null) {
			subView.setOnLongClickListener(getBaseOnLongClickListener());
		}
	}

	protected void setSubViewOnTouchListener(View subView) {
		if(subView != null){
			subView.setOnTouchListener(getBaseOnTouchListener());
		}
	}

	/**
	 * Consumes every touch and passes each event to the callback. ACTION_UP is turned into
	 * performClick, so a view wired for both touch and click receives both.
	 */
	protected OnTouchListener getBaseOnTouchListener() {
		if(baseOnTouchListener == null){
			baseOnTouchListener = new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					baseOnTouchListenerCallBack(v, event);
					if(event.getAction() == MotionEvent.ACTION_UP){
						return v.performClick();
					}
					return true;
				}
			};
		}
		return baseOnTouchListener;
	}

	protected OnClickListener getBaseOnClickListener() {
		if(baseOnClickListener == null) {
			baseOnClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					baseViewOnClickListerCallBack(v);
				}
			};
		}
		return baseOnClickListener;
	}

	/**
	 * Returning true consumes the long press, so no click follows it.
	 */
	protected OnLongClickListener getBaseOnLongClickListener() {
		if (baseOnLongClickListener == null) {
			baseOnLongClickListener = new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					baseViewOnLongClickListenCallBack(v);
					return true;
				}
			};
		}
		return baseOnLongClickListener;
	}

	/**
	 * Inflating with a null parent drops the layout's root params; initViews supplies match-parent
	 * params when adding it.
	 */
	protected View getLayout(int resID){
		return LayoutInflater.from(this).inflate(resID, null);
	}

	protected void initViews(int resID) {
		initViews(getLayout(resID));
	}

	protected void initSubView() {
	}

	/**
	 * super.setContentView has already installed main_page, so these lookups find its frame. The
	 * subclass view goes into Layout_content; with tabImmerseAdjust its padding grows by the title
	 * and tab heights, e.g. top padding 0 + 144 px title = 144.
	 */
	protected void initViews(View view) {
		TitleView = LayoutInflater.from(this).inflate(R.layout.custom_title, null);
		Layout_title = (LinearLayout) findViewById(R.id.LinearLayout_main_page_title);
		Layout_content = (LinearLayout) findViewById(R.id.LinearLayout_main_page_content);
		Layout_more_menu = (DrawerLayout) findViewById(R.id.DrawerLayout_main_page_title);
		containerMoreMenu = (LinearLayout) findViewById(R.id.more_menu_container);
		moreMenuBottomImg = (ImageView)findViewById(R.id.more_menu_bottom_img);
		moreMenuBottomText = (TextView)findViewById(R.id.more_menu_bottom_text);
		List_more_menu = (ListView)findViewById(R.id.ListView_main_page_more_menu);
		view_dev_offline = findViewById(R.id.rl_control_dev_offline);
		tv_dev_offline = (TextView) findViewById(R.id.tv_dev_offline_txt);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		Layout_title.addView(TitleView, layoutParams);
		if(tabImmerseAdjust){
			int title_padding_top = getResources().getDimensionPixelSize(R.dimen.custom_title_size) + view.getPaddingTop();
			int title_padding_bottom = getResources().getDimensionPixelSize(R.dimen.custom_tab_size)  + view.getPaddingBottom();
			view.setPadding(view.getPaddingLeft(), title_padding_top, view.getPaddingRight(), title_padding_bottom);
		}
		Layout_content.addView(view, layoutParams);
		ViewBack = TitleView.findViewById(R.id.Button_custom_title_back);
		img_title_bg = (ImageView)TitleView.findViewById(R.id.img_title_bg);
		// Looked up from the activity rather than TitleView; this works because TitleView was
		// added to Layout_title above.
		llLeftContainer = (LinearLayout) findViewById(R.id.LinearLayout_custom_title_back);
		llRightContainer = (LinearLayout) findViewById(R.id.LinearLayout_custom_title_right);
		imgvMore = (ImageView) TitleView.findViewById(R.id.img_custom_title_btn1);
		imgvBtn2 = (ImageView) TitleView.findViewById(R.id.img_custom_title_btn2);
		imgvBtn3 = (ImageView) TitleView.findViewById(R.id.img_custom_title_btn3);
		text_title = (TextView) TitleView.findViewById(R.id.TextView_custom_title_title);
		// The onclickMoreListener hook runs first, so a subclass can update the menu before the
		// drawer opens; closing first resets a drawer that is already open.
		imgvMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onclickMoreListener();
				Layout_more_menu.closeDrawer(Gravity.RIGHT);
				Layout_more_menu.openDrawer(Gravity.RIGHT);
			}
		});
		ViewBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackBtnClick();
			}
		});
		// A fresh empty list and adapter; the list view gets the adapter only when setMoreMenu or
		// setLeftMoreMenu runs.
		moreMenuData = new ArrayList<MoreMenuData>();
		MoreMenuAdapter = new MoreMenuListAdapter(BaseActivity.this);
		if (ConfigUtils.is_support_white_bg_menu) {
			List_more_menu.setDivider(getResources().getDrawable(R.color.linkage_black_transparent_10));
			List_more_menu.setDividerHeight(2);
		}
		else {
			List_more_menu.setDivider(getResources().getDrawable(R.color.white));
			List_more_menu.setDividerHeight(1);
		}

		// Drawers start locked closed, so swiping cannot reveal them; the title button still opens
		// them through openDrawer.
		setMenuSlideMode(BaseTabActivity.SlideMode.ALL_CLOSE);
		// In the immersive tab style the offline banner fills the page with a transparent
		// background and is pushed below the title by its height.
		if(tabImmerseStyle){
			ViewGroup.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			view_dev_offline.setLayoutParams(layoutParams2);
			view_dev_offline.setBackgroundColor(getResources().getColor(R.color.transparent));
			int title_padding = getResources().getDimensionPixelSize(R.dimen.custom_title_size);
			view_dev_offline.setPadding(0, title_padding, 0, 0);
		}
	}

	/**
	 * Every subclass layout ends up inside main_page, followed by the initSubView hook; subclasses
	 * find their own views there after this call.
	 */
	@Override
	public void setContentView(int resID) {
		super.setContentView(R.layout.main_page);
		initViews(resID);
		initSubView();
	}

	@Override
	public void setContentView(View view){
		super.setContentView(R.layout.main_page);
		initViews(view);
		initSubView();
	}

	/**
	 * Before initViews there is no drawer, so the window's decor view stands in.
	 */
	public View getBaseView() {
		if (Layout_more_menu == null)
			return this.getWindow().getDecorView();
		return Layout_more_menu;
	}

	/**
	 * Compares the class names of the base and top activity of the most recent task. When they
	 * match and the activity is neither the tab page nor the login page, it opens the list page
	 * through UIHelper.
	 */
	private void restorMainPage() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		if (am == null) return;
		List<ActivityManager.RunningTaskInfo> taskinfo = am.getRunningTasks(1);
		String bActivityName = taskinfo.get(0).baseActivity.getClassName();
		String tActivityName = taskinfo.get(0).topActivity.getClassName();
		if (bActivityName.equals(tActivityName) && !bActivityName.equals(LinkageTabActivity.class.getName())
				&& !bActivityName.equals(PhoneLoginActivity.class.getName())) {
			UIHelper.showWujiaListPage(this, 0, false);
		}
	}

	/**
	 * Subclasses override this to change what the title back button does; the default finishes
	 * first and then runs the lone-screen check.
	 */
	protected void onBackBtnClick(){
		finish();
		restorMainPage();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		restorMainPage();
	}

	/**
	 * Writes into the custom title view, so it needs setContentView to have run first.
	 */
	@Override
	public void setTitle(@NonNull CharSequence title) {
		text_title.setText(title);
	}
	public String getTitleString()
	{
		return text_title.getText().toString();
	}
	@Override
	public void setTitle(int titleId) {
		text_title.setText(getString(titleId));
	}
	protected void setTitleVisibility(boolean isShow) {
		if (isShow) {
			Layout_title.setVisibility(View.VISIBLE);
		} else {
			Layout_title.setVisibility(View.GONE);
		}
	}

	/**
	 * INVISIBLE keeps the button's space in the title layout, unlike GONE.
	 */
	protected void setBackButtonVisibility(boolean isShow) {
		if (isShow) {
			ViewBack.setVisibility(View.VISIBLE);
		} else {
			ViewBack.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Hides both image slots, removes any text buttons and resets the counter, then re-centres the
	 * title.
	 */
	protected void cleranTitleButton() {
		btn_count = 1;
		imgvBtn2.setVisibility(View.GONE);
		imgvBtn2.setOnClickListener(null);

		imgvBtn3.setVisibility(View.GONE);
		imgvBtn3.setOnClickListener(null);
		if (textBtn2 != null) {
			llRightContainer.removeView(textBtn2);
			textBtn2 = null;
		}
		if (textBtn3 != null) {
			llRightContainer.removeView(textBtn3);
			textBtn3 = null;
		}
		postAdjustTitleSize();
	}

	/**
	 * The counter advances before the checks, so a call rejected for ResId <= 0 still uses up a
	 * slot. Example: first call → 2 → imgvBtn2, second → 3 → imgvBtn3, third → 4 → false.
	 */
	protected boolean addTitleButton(int ResId, OnClickListener listener) {
		boolean bRet = true;
		btn_count++;
		if (btn_count > 3 || ResId <= 0) {
			bRet = false;
		} else {
			switch (btn_count) {
				case 2:
					imgvBtn2.setImageResource(ResId);
					imgvBtn2.setOnClickListener(listener);
					imgvBtn2.setVisibility(View.VISIBLE);
					break;
				case 3:
					imgvBtn3.setImageResource(ResId);
					imgvBtn3.setOnClickListener(listener);
					imgvBtn3.setVisibility(View.VISIBLE);
					break;
				default:
					bRet = false;
			}
		}
		if (bRet)
			postAdjustTitleSize();
		return bRet;
	}

	/**
	 * Shares the counter with the image version, so text and image buttons together fill at most
	 * two slots. The second text button is inserted at index 1, ahead of the first, which went in
	 * at index 2.
	 */
	protected boolean addTitleButton(String str, OnClickListener listener) {
		boolean bRet = true;
		btn_count++;
		if (btn_count > 3) {
			bRet = false;
		} else {
			switch (btn_count) {
				case 2:
					textBtn2 = buildTitleTextView(str, 14);
					textBtn2.setOnClickListener(listener);
					llRightContainer.addView(textBtn2, 2);
					break;
				case 3:
					textBtn3 = buildTitleTextView(str, 14);
					textBtn3.setOnClickListener(listener);
					llRightContainer.addView(textBtn3, 1);
					break;
				default:
					bRet = false;
			}
		}
		if (bRet)
			postAdjustTitleSize();
		return bRet;
	}

	protected void setRightContainerPadding(int left, int top, int right, int bottom) {
		llRightContainer.setPadding(left, top, right, bottom);
	}

	/**
	 * Minimum width equals the title height dimension, so short labels still get a square touch
	 * target; white text on the title selector background.
	 */
	private TextView buildTitleTextView(String str, int textSizeSp) {
		ViewGroup.LayoutParams linearParam = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		TextView textView = new TextView(this);
		textView.setMinWidth(getResources().getDimensionPixelSize(R.dimen.custom_title_size));
		textView.setGravity(Gravity.CENTER);
		textView.setText(str);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
		textView.setLayoutParams(linearParam);
		textView.setTextColor(Color.WHITE);
		textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_custom_title_item));
		return textView;
	}

	/**
	 * getActivitySize runs first because the drawer width, header and bottom row are all sized
	 * from width and height. The back button becomes the drawer opener; without it the drawer is
	 * locked closed. Bottom row: height 1800 gives 1800*0.73/20 ≈ 65 px, text margin ≈ 9 px.
	 */
	public void setLeftMoreMenu(boolean isBackButton, List<MoreMenuData> list, int handle, CustomDialogInterface.OnClickListener listener) {
		getActivitySize();

		imgvMore.setVisibility(View.GONE);
		setMoreMenuWidth(true);
		setMoreMenuBg(true);

		if(isBackButton) {
			OnClickListener onClickListener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					Layout_more_menu.closeDrawer(Gravity.LEFT);
					Layout_more_menu.openDrawer(Gravity.LEFT);
				}
			};
			ViewBack.setOnClickListener(onClickListener);
			ViewBack.setVisibility(View.VISIBLE);
		}else {
			ViewBack.setVisibility(View.GONE);
			Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}

		addLeftHeaderView(handle);

		moreMenuBottomImg.setColorFilter(getResources().getColor(R.color.white));
		float more_bottom_height = height * (1-hRate)/20;
		RelativeLayout.LayoutParams image_params = (RelativeLayout.LayoutParams) moreMenuBottomImg.getLayoutParams();
		image_params.height = (int)more_bottom_height;
		image_params.width = (int)more_bottom_height;
		moreMenuBottomImg.setLayoutParams(image_params);
		RelativeLayout.LayoutParams text_params = (RelativeLayout.LayoutParams) moreMenuBottomText.getLayoutParams();
		text_params.height = (int)more_bottom_height;
		float left_margin = more_bottom_height*(float)0.15;
		text_params.leftMargin = (int)left_margin;
		moreMenuBottomText.setLayoutParams(text_params);

		// Listener and list are assigned before the adapter is attached below, so the first layout
		// already uses them.
		MoreMenuListener = listener;
		moreMenuData = list;

		int leftPadding = MyUtils.dip2px(this, LIST_MORE_PADDING);
		List_more_menu.setPadding(leftPadding, 0, 0, 0);
		// Overrides the divider height set in initViews; the left menu uses the per-row divider
		// view instead.
		List_more_menu.setDividerHeight(0);

		// The settings row appears only when settings are supported and opens the system settings
		// page after closing the drawer.
		if (ConfigUtils.is_support_setting) {
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.more_menu_bottom_container);
			rl.setVisibility(View.VISIBLE);
			rl.setPadding(leftPadding, 0, 0, 3 * leftPadding);
			rl.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (moreMenuLeft) {
						Layout_more_menu.closeDrawer(Gravity.LEFT);
					} else {
						Layout_more_menu.closeDrawer(Gravity.RIGHT);
					}

					UIHelper.showSystemSettingPage(BaseActivity.this, 0, 1);
				}
			});
			if (ConfigUtils.is_support_white_bg_menu) {
				ImageView settimgImg = (ImageView) rl.findViewById(R.id.more_menu_bottom_img);
				TextView settingText = (TextView) rl.findViewById(R.id.more_menu_bottom_text);
				Resources resources = getResources();
				settimgImg.setColorFilter(resources.getColor(R.color.main_color));
				settingText.setTextColor(resources.getColor(R.color.linkage_black_transparent_85));
			}
		}

		// The header is added before setAdapter, which older ListView versions require.
		List_more_menu.setAdapter(MoreMenuAdapter);
		MoreMenuAdapter.notifyDataSetChanged();
	}
	/**
	 * All three open modes unlock both drawers alike; only ALL_CLOSE locks them. It does nothing
	 * before initViews.
	 */
	protected void setMenuSlideMode(BaseTabActivity.SlideMode mode) {
		if (Layout_more_menu == null)
			return;
		switch(mode) {
			case ALL_OPEN:
				Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				break;
			case RIGHT_OPEN:
				Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				break;
			case LEFT_OPEN:
				Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				break;
			case ALL_CLOSE:
				Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				break;
		}
	}
	/**
	 * Fraction of usable height taken by the left menu header; the rows share the remaining 0.73.
	 */
	float hRate = (float) 0.27;
	/**
	 * Drawer width as a fraction of screen width, e.g. 1080 px → 648 px.
	 */
	public float moreMenuWidRate = (float) 0.6;
	protected void getActivitySize() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;

		int statusBarHeight = ScreenUtil.getStatusBarHeight(this);
		height -= statusBarHeight;
	}
	private void setMoreMenuWidth(boolean isLeft) {

		DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) containerMoreMenu
				.getLayoutParams();
		if (isLeft) {
			params.gravity = Gravity.LEFT;
		} else {
			params.gravity = Gravity.RIGHT;
		}
		moreMenuLeft  = isLeft;
		int width_px = (int) (width * moreMenuWidRate);
		params.width = width_px;
		containerMoreMenu.setLayoutParams(params);
	}
	/**
	 * The right menu gets a dark background, while the left keeps its layout background; the
	 * white-menu option overrides both.
	 */
	private void setMoreMenuBg(boolean isLeft) {
		if(!isLeft){
			containerMoreMenu.setBackgroundColor(getResources().getColor(R.color.air_plug_list_black));
		}

		if(ConfigUtils.is_support_white_bg_menu){
			containerMoreMenu.setBackgroundColor(getResources().getColor(R.color.white));
		}
	}
	/**
	 * Returns early when Config installs its own header. Height 1800 and width 1080 give: header
	 * 486 px, logo 160 px, logo left margin (648-160)*0.45 ≈ 219, top margin ≈ 111. The name is
	 * placed with the same 0.45 rule using its measured text width.
	 */
	private void addLeftHeaderView(int handle){
		if(ConfigUtils.setListMoreMenuHeaderViewCustom(List_more_menu)){
			return;
		}
		getActivitySize();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View headerView = inflater.inflate(R.layout.more_menu_header, List_more_menu, false);
		RelativeLayout userInfo = (RelativeLayout) headerView
				.findViewById(R.id.more_menu_header_container);
		BaseButton logo = (BaseButton) headerView.findViewById(R.id.more_menu_header_img);
		TextView userName = (TextView) headerView.findViewById(R.id.more_menu_header_title);
		float h = height * hRate;
		AbsListView.LayoutParams params = (AbsListView.LayoutParams) userInfo.getLayoutParams();
		params.height = (int) h;
		params.width = LayoutParams.MATCH_PARENT;
		userInfo.setLayoutParams(params);
		h *= 0.33f;
		RelativeLayout.LayoutParams imglp = (RelativeLayout.LayoutParams) logo.getLayoutParams();
		imglp.height = (int)h;
		imglp.width = (int)h;
		float ml = (width * moreMenuWidRate - imglp.width) * 0.45f;
		imglp.leftMargin = (int) ml;
		imglp.topMargin = (int) (height * hRate * 0.23f);
		logo.setLayoutParams(imglp);
		logo.setColors(getResources().getColor(R.color.menu_logo_color),
				getResources().getColor(R.color.menu_logo_color_light));
		logo.setStrok(getResources().getColor(R.color.white), 2);
		logo.setShape(3);
		logo.setStyle(2);
		logo.setClickable(true);
		logo.setImageRid(R.drawable.more_menu_logo);
		String name = getString(R.string.v3_left_more_menu_title);
		// Phone users see the username from CLib.UserLookup when the handle resolves; otherwise
		// the default menu title stays.
		if (isPhoneUser) {
			UserInfo user = CLib.UserLookup(handle);
			if (user != null){
				name = user.username;
			}
		}
		float userName_width = ScreenUtil.getTextWidth(name, getResources().getDimensionPixelSize(R.dimen.text_size_big));
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) userName.getLayoutParams();
		int name_ml = (int)((width*moreMenuWidRate - userName_width)*0.45f);
		p.leftMargin = name_ml;
		userName.setLayoutParams(p);

		userName.setText(name);
		userName.setTextColor(getResources().getColor(R.color.white));
		// Passing false makes the header non-selectable, so it does not react as a menu item.
		List_more_menu.addHeaderView(headerView, null, false);

		if(ConfigUtils.is_support_white_bg_menu){
			userName.setTextColor(getResources().getColor(R.color.linkage_black_transparent_85));
		}
	}

	/**
	 * Hook run before the right drawer opens; empty by default.
	 */
	protected void onclickMoreListener(){}

	protected void setMoreMenuDrawable(int id){
		imgvMore.setImageResource(id);
	}

	/**
	 * Always sets up a right-side drawer and adds no header. Hiding also locks the drawers;
	 * showing does not unlock them, so the menu opens only through the title button.
	 */
	public void setMoreMenu(boolean isShow, List<MoreMenuData> list, CustomDialogInterface.OnClickListener listener) {
		if(isShow) {
			imgvMore.setVisibility(View.VISIBLE);
		}else {
			imgvMore.setVisibility(View.GONE);
			setMenuSlideMode(BaseTabActivity.SlideMode.ALL_CLOSE);
		}

		getActivitySize();
		setMoreMenuWidth(false);
		setMoreMenuBg(false);
		int leftPadding = MyUtils.dip2px(this, LIST_MORE_PADDING);
		List_more_menu.setPadding(leftPadding, 0, 0, 0);

		MoreMenuListener = listener;
		moreMenuData = list;

		List_more_menu.setAdapter(MoreMenuAdapter);
		MoreMenuAdapter.notifyDataSetChanged();
	}
	/**
	 * One Runnable is reused; the 10 ms delay lets layout assign the container widths that
	 * adjustTitleSize reads, since getWidth is 0 before layout.
	 */
	protected Runnable adjustSizeTask;
	protected void postAdjustTitleSize() {
		if (adjustSizeTask == null) {
			adjustSizeTask = new Runnable() {
				@Override
				public void run() {
					adjustTitleSize();
				}
			};
		}

		if (text_title != null)
			text_title.postDelayed(adjustSizeTask, 10);
	}

	/**
	 * Reserves the wider side container twice so the title stays centred. Example: screen 1080,
	 * left 144, right 288 → 1080 - 2*288 = 504. With both widths 0 or a non-positive result,
	 * nothing changes.
	 */
	protected void adjustTitleSize() {
		if(Layout_title.getVisibility() == View.GONE ||
				text_title.getVisibility() == View.GONE ) return;

		int widthLeft = llLeftContainer.getWidth();
		int widthRight = llRightContainer.getWidth();
		if (widthLeft > 0 || widthRight > 0) {
			int widthTotal = SystemInfo.getInstance().widthPx;
			final int widthCenter = widthTotal - Math.max(widthLeft, widthRight)*2;
			if( widthCenter > 0){
				ViewGroup.LayoutParams params = text_title.getLayoutParams();
				if (params.width != widthCenter) {
					params.width = widthCenter;

					Log.Activity.d("adjustWidth = " + widthCenter);
					text_title.setLayoutParams(params);
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.AirPlug.d(getClass().getName() + " onStart called");
		// Shared running count, incremented here and decremented in onStop.
		BaseTabActivity.isrun += 1;
		if (autoAdjustTitleSize) {
			postAdjustTitleSize();
		}
		// The service is started only when it is not running and the "isShowPA" preference is 1.
		if (!CLibService.isServiceRunning(getBaseContext(), CLibService.class.getName())) {
			if( application == null)
				application = (CLibApplication) this.getApplication();
			if(SPUtils.getInstance().getInt("isShowPA", 0) == 1){
				application.startService();
			}
		}
		boolean hasKicked = false;
		Intent intent = getIntent();
		if (intent != null) {
			// Intents from handleLoginFailed and handlePasswdErr carry this extra, which
			// suppresses the kicked dialog on that screen.
			hasKicked = intent.getBooleanExtra("IsKickedReloginFail", false);
		}
		if (ConfigUtils.is_support_linkage) {
			if (LinkageManager.getInstance().isUserKicked() && !hasKicked) {
				showKickedTipDialog();
			}
		}

		if (!MyUtils.isArrayEmpty(mGroupHandles)) {
			AlertToast.showShortAlertCenter(this, getString(R.string.group_operate_page));
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.AirPlug.d(getClass().getName() + " onRestart called");
	}
	/**
	 * On return from the background it tells CLib the phone is in the foreground, then
	 * re-registers the handler, refreshes the network banner from the last known state and checks
	 * for account problems.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.AirPlug.d(getClass().getName() + " onResume called");
		isPageVisible = true;
		if (!application.getisAppActive()){
			CLib.ClSetPhoneBackground(false);
			application.setisAppActive(true);
			Log.Activity.d("The app enters from the backstage.");
		}
		setHandler();
		checkStatus(SystemInfo.getInstance().netState);
		checkAbnormal();
	}

	/**
	 * Short-circuits, so at most one problem is handled per resume, in this order: version too
	 * low, password error, login failed.
	 */
	private boolean checkAbnormal(){
		return checkAppVersionLow() || checkLnkgUserLoginPwdErr() || checkLnkgUserLoginFailed();
	}

	protected boolean checkAppVersionLow(){
		if(ConfigUtils.is_support_linkage) {
			if (LinkageManager.getInstance().isAppVersionLow() && !isShowAppVersionLowDiglog) {
				showAppVersionTooLowTip();
				return true;
			}
		}
		return false;
	}

	protected boolean checkLnkgUserLoginFailed(){
		if(ConfigUtils.is_support_linkage) {
			if (LinkageManager.getInstance().isUserLoginFailed()) {
				handleLoginFailed();
				return true;
			}
		}
		return false;
	}

	protected boolean checkLnkgUserLoginPwdErr(){
		if(ConfigUtils.is_support_linkage) {
			if (LinkageManager.getInstance().isUserPwdErr()) {
				handlePasswdErr();
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isPageVisible = false;
		Log.AirPlug.d(getClass().getName() + " onPause called");
	}
	@Override
	protected void onStop() {
		super.onStop();
		Log.AirPlug.d(getClass().getName() + " onStop called");
		BaseTabActivity.isrun -= 1;
		doCommOnStop();
	}

	/**
	 * Marks the app as backgrounded only when none of its activities is in the foreground;
	 * onResume reverses this.
	 */
	protected void doCommOnStop() {
		if(!ActivityManagement.isAppOnForeground(BaseActivity.this)){
			CLib.ClSetPhoneBackground(true);
			application.setisAppActive(false);
			Log.Activity.d("The app runs in the background.");
		}
	}
	/**
	 * Unregisters only if CLib still holds this activity's handler, so a handler registered by a
	 * newer activity's onResume stays in place.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (CLib.isSameHandler(myHandler)) {
			CLib.setServiceHandler(null);
		}
		ActivityManagement.getInstance().removeActivity(this);
		Log.AirPlug.d(getClass().getName() + " onDestroy called");
	}

	/**
	 * Network-only banner; it is skipped before setContentView (no banner view), when network
	 * effects are off, or while a custom message is shown.
	 */
	protected void checkStatus(int netStat) {
		if (!isNetworkEffect || isShownErrMsg || view_dev_offline == null) return;
		Log.Activity.d("检查网络状态");
		// -1: network disconnected
		if (netStat == -1) {
			tv_dev_offline.setText(R.string.sys_net_err);
			view_dev_offline.setVisibility(View.VISIBLE);
			is_net_ok = false;
		} else {
			view_dev_offline.setVisibility(View.GONE);
			is_net_ok = true;
		}
	}

	/**
	 * Returns true as soon as any handle is an online device or a slave with status 2. Handles
	 * that do not resolve to a device are looked up as slaves. The caller ensures the array is
	 * non-empty.
	 */
	private boolean handleGroupCheckStatus() {
		for (int handle: mGroupHandles) {
			DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
			if (devInfo != null) {
				if (devInfo.is_online) {
					return true;
				}
			} else {
				Slave slave = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
				if (slave != null && slave.status == 2) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Ignores other objects and leaves an active network outage to the network banner. A group
	 * with any member online leaves the banner unchanged. Cases: netStat 1 while online → device
	 * network error; offline with last_err 3 → password error, 0 → logging in, else offline;
	 * online non-slave or obj_status 0–2 → hidden; other online slaves → offline text.
	 */
	protected void checkStatus(int netStat, int objHandle, DevInfo devInfo) {

		if (!isNetworkEffect || isShownErrMsg || devInfo == null || objHandle != devInfo.handle) return;

		if (SystemInfo.getInstance().netState == -1) {
			return;
		}

		int err_resId = R.string.sys_dev_offline;

		if (ConfigUtils.is_support_linkage && !MyUtils.isArrayEmpty(mGroupHandles)) {
			boolean isOnline = handleGroupCheckStatus();
			if (isOnline) return;
		}

		int visibility = View.VISIBLE;
		if (netStat == 1 && devInfo.is_online) {
			err_resId = R.string.sys_dev_net_err;
		} else if (!devInfo.is_online) {
			if (devInfo.last_err == 3) {
				err_resId = R.string.sys_dev_err_pwd;
			} else if (devInfo.last_err == 0) {
				err_resId = R.string.sys_dev_state_logining;
			}
		} else if (!devInfo.is_slave || devInfo.obj_status == 0
				|| devInfo.obj_status == 1 || devInfo.obj_status == 2) {
			visibility = View.GONE;
		}

		tv_dev_offline.setText(err_resId);
		view_dev_offline.setVisibility(visibility);
	}

	/**
	 * Status 2 means no message. A message that is already on screen is kept. Otherwise
	 * showErrTopMessage sets or clears isShownErrMsg, so the DevInfo check that follows only
	 * refines the banner when no message was set.
	 */
	protected void checkStatus(int netStat, int objHandle, Obj obj) {
		String errmsg = (obj != null && obj.status == 2) ? null : getString(R.string.sys_dev_offline);

		if (errmsg != null && isShownErrTopMessage()) return;
		showErrTopMessage(errmsg);
		if (obj != null && obj.dev_info != null) {
			checkStatus(netStat, obj.dev_info.handle, obj.dev_info);
		}
	}

	/**
	 * A null or empty message hides the banner and clears the flag, letting checkStatus manage it
	 * again.
	 */
	protected void showErrTopMessage(String msg) {
		if (tv_dev_offline == null) return;

		int visibility = View.GONE;
		if (!TextUtils.isEmpty(msg)) {
			tv_dev_offline.setText(msg);
			visibility = View.VISIBLE;
			isShownErrMsg = true;
		} else {
			isShownErrMsg = false;
		}
		view_dev_offline.setVisibility(visibility);
	}

	/**
	 * Checks visibility rather than the flag, so a visible network banner also counts.
	 */
	protected boolean isShownErrTopMessage() {
		return view_dev_offline.getVisibility() == View.VISIBLE;
	}

	/**
	 * Width is always set to match-parent; height changes only when full is true, so passing false
	 * leaves the earlier height.
	 */
	protected void setStatusErrFullScreenEnabled(boolean full) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view_dev_offline.getLayoutParams();
		layoutParams.width = LayoutParams.MATCH_PARENT;
		if (full) {
			layoutParams.height = LayoutParams.MATCH_PARENT;
		}
		view_dev_offline.setLayoutParams(layoutParams);
		if(tabImmerseStyle) {
			view_dev_offline.setBackgroundColor(getResources().getColor(R.color.trans_black));
		}
	}

	/**
	 * A null listener is ignored, so this cannot remove an existing listener.
	 */
	protected void setErrStausClickListener(OnClickListener listener) {
		if (listener != null) {
			view_dev_offline.setOnClickListener(listener);
		}
	}

	/**
	 * Posts a 60-second reset on GetBannerbgHandler, so a response that never arrives does not
	 * block later banner requests; setDownloadStop cancels it.
	 */
	protected void setDownloadStart() {
		if (downloadCancel == null) {
			downloadCancel = new Runnable() {
				@Override
				public void run() {
					isDownloading = false;
				}
			};
		}
		isDownloading = true;
		GetBannerbgHandler.postDelayed(downloadCancel, 60000);
	}

	protected void setDownloadStop() {
		GetBannerbgHandler.removeCallbacks(downloadCancel);
		isDownloading = false;
	}

	/**
	 * Relaunches this class with the current intent and its extras; FLAG_ACTIVITY_CLEAR_TOP
	 * removes activities above an existing instance in the task.
	 */
	public void startSelfActivity() {
		Intent currentIntent = getIntent();
		currentIntent.setClass(this, this.getClass());
		currentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(currentIntent);
	}

	/**
	 * Has an effect only when the back control is an ImageView.
	 */
	protected void setBackBtnImg(int resId) {
		if (ViewBack instanceof ImageView) {
			((ImageView) ViewBack).setImageResource(resId);
		}
	}
	protected void setBackBtnColorFilter(int color) {
		if(ViewBack instanceof ImageView) {
			((ImageView)ViewBack).setColorFilter(color);
		}
	}
	protected void setTitleTxtColor(int color) {
		text_title.setTextColor(color);
	}
	protected void setMoreMenuBtnColorFilter(int color) {
		imgvMore.setColorFilter(color);
	}

	/**
	 * Null entries are skipped by setSubViewOnClickListener.
	 */
	protected void setOnClickListner(View... list) {
		for (View tmp : list) {
			setSubViewOnClickListener(tmp);
		}
	}
	protected void setOnLongClickListner(View... list) {
		for (View tmp : list) {
			setSubViewOnLongClickListener(tmp);
		}
	}

	/**
	 * The hardware menu key is consumed and does nothing.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Broadcasts the limit flag, then asks the user to log in again with the last username and its
	 * stored password. On success the same intent is sent again with the flag cleared and
	 * showProgress runs; on failure a toast appears. isKickedAndLogin is set either way, so a
	 * later login failure leads to the login page.
	 */
	private void showKickedTipDialog() {
		final Intent kicked = new Intent("com.hutlon.notification.limit_notification");
		kicked.putExtra("com.hutlon.notification.is_limit", true);
		sendBroadcast(kicked);

		FamilyDialogHelper.showKickedDialog(this, new FamilyDialogHelper.OnPositiveClickListener() {
			@Override
			public void onPositiveClick() {
				isKickedAndLogin = true;
				String userName = LinkageManager.getInstance().getLastUserName();
				String passwd = ConfigUtils.getLinkageUserPwd(userName);
				Log.Activity.d("userLogin name:" + userName);
				int ret = LinkageManager.getInstance().userLogin(userName, passwd);
				if (ret != 0) {
					AlertToast.showAlert(BaseActivity.this, BaseActivity.this.getString(R.string.sys_login_err));
				}else {
					kicked.putExtra("com.hutlon.notification.is_limit", false);
					sendBroadcast(kicked);
					showProgress();
				}
				Log.Activity.d("userLogin ret:" + ret);
			}

		});
	}

	/**
	 * Acts only after a relogin attempt from the kicked dialog, and not when the login page is
	 * already the last activity; the extra stops the kicked dialog from reappearing there.
	 */
	private void handleLoginFailed() {
		if (isKickedAndLogin) {
			String activityName = ActivityManagement.getInstance().getLastActivityName();
			if (PhoneLoginActivity.class.getName().equals(activityName)) {
				return;
			}

			Intent goLogin = new Intent();
			goLogin.putExtra("IsKickedReloginFail", true);
			goLogin.setClass(BaseActivity.this, PhoneLoginActivity.class);
			BaseActivity.this.startActivity(goLogin);
			AlertToast.showAlert(this, getString(R.string.sys_login_err));
		}
	}

	/**
	 * Unlike handleLoginFailed, this does not depend on a relogin attempt, and it also finishes
	 * the current activity.
	 */
	private void handlePasswdErr() {
		String activityName = ActivityManagement.getInstance().getLastActivityName();
		if (PhoneLoginActivity.class.getName().equals(activityName)) {
			return;
		}

		Intent goLogin = new Intent();
		goLogin.putExtra("IsKickedReloginFail", true);
		goLogin.setClass(this, PhoneLoginActivity.class);
		this.startActivity(goLogin);
		AlertToast.showAlert(this, getString(R.string.sys_dev_err_pwd));
		finish();
	}

	/**
	 * Shows the Chinese text when the app language is Chinese and that text exists; otherwise the
	 * English text if present; with neither, nothing is shown.
	 */
	private void showServerPushMsg() {
		LinkageNotify pushMsg = LinkageManager.getInstance().getNotify();
		if (pushMsg != null) {
			if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH) &&
					!TextUtils.isEmpty(pushMsg.cn_msg)) {
				FamilyDialogHelper.showServerPushMsg(this, pushMsg.cn_msg);
			} else {
				if (!TextUtils.isEmpty(pushMsg.en_msg)) {
					FamilyDialogHelper.showServerPushMsg(this, pushMsg.en_msg);
				}
			}
		}
	}

	/**
	 * With background support it sends a home intent and the app keeps running. Otherwise two
	 * presses within 2000 ms exit the app, and a single press only shows a hint. Non-phone users'
	 * info is saved first.
	 */
	protected void gotoBackground() {
		if (ConfigUtils.is_support_background) {
			if(!isPhoneUser) UserManager.sharedUserManager().saveAllUserInfo(this);
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		} else {
			if (AppTimerManager.clickInTime(2000)) {
				exitApp();
			} else {
				AlertToast.showAlert(this, getString(R.string.common_click_exit));
			}
		}
	}
	protected void exitApp() {
		if(!isPhoneUser) UserManager.sharedUserManager().saveAllUserInfo(this);
		ActivityManagement.getInstance().AppExit(this, false);
	}

	/**
	 * Hook run after a successful relogin; empty by default.
	 */
	protected void showProgress() {

	}

	/**
	 * The flag is set before the dialog, so later resumes of this activity skip it; "[@]" in the
	 * tip is replaced with the app name.
	 */
	private void showAppVersionTooLowTip() {

		isShowAppVersionLowDiglog = true;
		FamilyDialogHelper.showAppVersionLowDialog(this,
				getString(R.string.linage_app_version_low_tip).replace("[@]", getString(R.string.app_name)));
	}

	public String getLanguage() {
		return language;
	}

	/**
	 * Runs before onCreate, so every resource lookup uses the context LanguageManager builds for
	 * the configured language.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LanguageManager.getInstance()
				.attachBaseContext(newBase, Config.getInstance(this).getLanguage()));
	}
}
