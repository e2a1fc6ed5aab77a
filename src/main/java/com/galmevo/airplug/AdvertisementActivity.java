/*
 * Shows a full-screen, timed advertisement before the app's list page. It uses settings and a JSON
 * list of jump URLs saved earlier in SharedPreferences, plus image files kept in a per-language
 * folder. initData loads those values into fields. initSubView then builds either one animated
 * ImageView or an auto-scrolling pager, depending on the saved ad count, and starts a one-second
 * Timer countdown. The Timer thread decrements showTime and passes each tick to a main-thread
 * Handler, which opens the list page and finishes once the count reaches zero. The shared
 * isClicked flag lets only the first tap act: a tap on an ad opens its URL in WebPageActivity, a
 * tap on the skip label opens the list page at once, and either one blocks the countdown's own
 * jump.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.BitmapUtils.DecodeBitmapSize;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.viewpager.AutoScrollViewPager;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen splash page that decides between no ad, a single image and a pager from the ad count
 * stored in preferences.
 */
public class AdvertisementActivity extends BaseActivity{

	/**
	 * handleMessage only acts on EFFECT_MESSAGE, so this final message, sent once the count drops
	 * below zero, only marks the stop.
	 */
	private final static int INVITED_MESSAGE = 0;
	private final static int EFFECT_MESSAGE = 1;
	private final static String LANGUAGE_ZH = "zh";
	private static final String TAG = "AdvertisementActivity";
	/**
	 * Name of the private preferences file that every restore method reads; the public keys below
	 * are the entries it holds.
	 */
	private static final String ADV_INFO_PREF = "adv_info_pref";
	public static final String ADV_INFO_VERSION = "adv_version";
	public static final String ADV_INFO_CHECK_TIME = "adv_checktime";
	public static final String ADV_ADV_SHOWTIME = "adv_ShowTime";
	public static final String ADV_ADV_ANIMTYPE = "adv_AnimType";
	public static final String ADV_ADV_COUNT = "adv_count";
	public static final String ADV_FILE_PATH = "adv_imgs";
	/**
	 * This key is stored with the current language appended, so each language keeps its own JSON
	 * list.
	 */
	public static final String ADV_INFO_EXTRA_DATA = "adv_extra_data";
	private static final int ANIMDURING = 1000;//单位：ms 每一个动画的时间	
	
	
	private BitmapUtils bitmapUtils;
		
	/**
	 * Filled from the JSON entry of the same index as AdvImgName, so a URL's index matches its
	 * image's sorted position.
	 */
	private String[] AdvWebUrl;
	private String[] AdvImgName;
	private String[] advTitles;
	private String[] AdvContents;
	private DecodeBitmapSize decodeBitmapSize;
	private SharedPreferences AdvPref;
	/**
	 * Full image paths, sorted into the JSON's order; null when the folder is missing or empty.
	 */
	private String[] AdvImgPath;
	/**
	 * The saved count chooses the layout: below 1 means no ad, 1 means a single ImageView, more
	 * than 1 means the pager.
	 */
	private int AdvCount = 0;	
	private int advVersion = 0;
	/**
	 * Seconds left to show the ad. The Timer thread decrements it while the main-thread Handler
	 * reads it, and initData caps it at 99.
	 */
	private int showTime= 0;
	private int advRefreshSpace = 0;
	Timer timer;
	Handler postHandle;
	Runnable postRunnable;
    private RelativeLayout mRootView;
    /**
     * Created only when AdvCount is exactly 1.
     */
    private ImageView mAdverImg;
	private TextView mJump;
	private LinearLayout mLogoLayout;
	private ImageView mLogoImg;
	private FileUtils fileUtils;
	/**
	 * Created only when AdvCount is above 1; onResume and onPause check it for null before use.
	 */
	private AutoScrollViewPager viewPager;
	private ViewPagerAdapter viewPagerAdapter;
	private ViewPagerChangePoint viewPagerPointListener;
	private PagerPoint pagerPointView;
	/**
	 * 1 slides the image down from above, 2 fades it in, and any other value gives no animation.
	 */
	private int animType;
	private Bitmap bitmap_bg;//广告的图片
	//是否已经点击（默认是false：表示没有点击，true保证只有一次操作，避免多次点击，多次跳转）
	private boolean isClicked = false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// initData must fill AdvCount, AdvImgPath and showTime before initSubView reads them to
		// build the views.
		initData();
		setContentView(R.layout.advertisement_page);
		/*出现广告页的时候，是不需要TitleView，返回以及上方一栏也要隐藏*/
		setTitleVisibility(false);
		hideBottomBtn();
	}
	
	
	private void initData() {
		/*关掉我们打开的所有界面*/
		ActivityManagement.getInstance().finishOtherActivity(this);
		
		// Must be opened first, because every restore method below reads from AdvPref.
		AdvPref = getSharedPreferences(ADV_INFO_PREF, Context.MODE_PRIVATE);
		fileUtils=new FileUtils(this);
		
		bitmapUtils=BitmapUtils.getInstance(this);
		/*广告倒计时定时器*/
		timer=new Timer();
		
		/*设置相关数据，这些数据就是通过 JSON解析之后存到SP中的*/
		restoreExtraParams();
		advRefreshSpace=restoreRefreshSpace();//拉取广告的时间间隔
		showTime=restoreAdvShowTime();
		advVersion=restoreAdvVersion();
		animType=restoreAdvAnimType();
		AdvCount=restoreAdvCount();
		// Runs after restoreExtraParams because the sort inside it orders files by AdvImgName; if
		// the names are still null, the files keep File.list() order.
		AdvImgPath=restoreAdvImgPath();
		/*显示时间最长为99s*/
		if(showTime>99){
			showTime=99;
		}
		
		
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	

	/**
	 * 获得动画
	 * @return
	 */
	private Animation getAnimtion(){
		// Each call builds a new Animation object, so a returned one is never shared.
		switch (animType) {
		case 1:
			/*创建一个图片从上方开始往下进入广告页的效果*/
			Animation animation1=new 
					TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, 
							Animation.RELATIVE_TO_PARENT, 0,
							Animation.RELATIVE_TO_PARENT, -1,
							Animation.RELATIVE_TO_PARENT, 0);
			// The TranslateAnimation moves the image from one parent height above (fromY -1) down
			// to its place (toY 0).
			animation1.setDuration(ANIMDURING);
			return animation1;
		case 2:
			/*显示慢慢的从透明色变成不透明的效果  通过ALpha动画来实现*/
			Animation animation2=new AlphaAnimation(0, 1);
			animation2.setDuration(ANIMDURING);
			return animation2;
		}
		// Type 0, the default when nothing is saved, lands here, so no animation runs.
		return null;
	}
	
	/**
	 * 倒计时
	 */
	private void CountDown()
	{
		// Shows the starting value, for example "… 5" for showTime 5, before the first tick.
		mJump.setText(getResources().getString(R.string.remind_later)+" "+showTime);
		
		// A Handler created with no Looper argument binds to the calling main thread, so the Timer
		// thread's messages run where mJump may be changed.
		final Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==EFFECT_MESSAGE){
					/*倒计时结束且没有点击过*/
					if(showTime<=0 && !isClicked){
						/*跳转到下一个界面*/
						gotoDiffPage();
						/*这时候页面要关闭*/
						finish();
					}
					
					// Clamps the count so the label never shows a negative number.
					showTime=showTime<0?0:showTime;
					mJump.setText(getResources().getString(R.string.remind_later)+" "+showTime);
				}
				super.handleMessage(msg);
			}
		};

		// The first tick comes 1 s after scheduling, then one every second.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Trace for showTime 3: the ticks give 2, 1, then 0. The 0 arrives as
				// EFFECT_MESSAGE, which opens the list page and finishes unless isClicked is set.
				// If showTime starts at 0, the first tick already gives -1, so only
				// INVITED_MESSAGE is sent.
				showTime--;
				Message msg =new Message();
				if(showTime<0){
					msg.what=INVITED_MESSAGE;
					// Cancelling here stops any further ticks once the count has gone below zero.
					timer.cancel();
				}else{
					msg.what=EFFECT_MESSAGE;
				}
				handler.sendMessage(msg);
			}
		}, 1000, 1000);
	}
	
	/**
	 * 现实广告
	 */
	private void showAdver() {
		/*这是一个利用getScreenWidth()屏幕的宽度， 获得图片的大小*/
		decodeBitmapSize =new DecodeBitmapSize();
		// Decoding at screen size keeps the bitmap no larger than what FIT_XY will stretch it to.
		decodeBitmapSize.width=ScreenUtil.getScreenWidth();
		decodeBitmapSize.height=ScreenUtil.getScreenHeight();
		/*获得网络路径（跳转的路径）*/
		if(AdvWebUrl!=null&&AdvWebUrl.length>0){
			mAdverImg.setTag(AdvWebUrl[0]);
		}
		/*获得图片的路径*/
		if(AdvImgPath!=null&&AdvImgPath.length>0){
			// Uses the last sorted path; with one ad file, that is the only entry.
			bitmapUtils.display(mAdverImg, AdvImgPath[AdvImgPath.length-1], decodeBitmapSize);
		}else {
			/*当初始化没发现广告时，直接跳转到主界面*/
			gotoDiffPage();
		}
		/* 通过getAnimtion()初始化动画类型， 之后显示出来  */
		if(getAnimtion() !=null && showTime>1){
			// The animation runs only when more than one second of display is left, and only for
			// types 1 or 2.
			mAdverImg.startAnimation(getAnimtion());
		}
		
	}
	
	/**
	 * 打开广告对应的网页
	 */
	private void showWebView(Object obj) {
		// A null tag means no position, so nothing opens.
		if(obj == null){
			return;
		}
		// The object must be an Integer position: pager pages carry their index as their tag, and
		// mlistener passes 0.
		int position = (Integer) obj;
		String url = null;
		// If the position is out of range, or the URL is null or empty, no page is opened.
		if(AdvWebUrl != null && AdvWebUrl.length>position){
			url = AdvWebUrl[position];
		}
		if(TextUtils.isEmpty(url)){
			return;
		}
		// WebPageActivity gets the URL, SN 0 and the ad flag as extras; this activity is not
		// finished here.
		Intent i=new Intent(this, WebPageActivity.class);
		i.putExtra("com.galmevo.activity.WebPageActivity.url", url);//设置获得WebView的Key-Value 
		i.putExtra("com.galmevo.activity.WebPage.activity.sn", 0);//设置SN号为0
		i.putExtra("com.galmevo.activity.WebPageActivity.isadv", true);//设置是否为广告页存放的标识
		startActivity(i);
	}
	
	/**
	 * 判断是否存在NavigationBar
	 * @param activity
	 * @return 是否存在NavigationBar
	 */
	public static boolean checkDeviceHasNavigationBar(Context activity) {
		boolean hasNavigationBar = false;
		Resources rs = activity.getResources();
		// id 0 means the framework has no such resource, so the answer stays false unless the
		// property below overrides it.
		int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
		if (id > 0) {
			hasNavigationBar = rs.getBoolean(id);
		}
		try {
			// Reads the hidden system property qemu.hw.mainkeys by reflection: "1" forces no
			// navigation bar and "0" forces one. Any failure keeps the resource-based answer.
			Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
			Method m = systemPropertiesClass.getMethod("get", String.class);
			String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
			if ("1".equals(navBarOverride)) {
				hasNavigationBar = false;
			} else if ("0".equals(navBarOverride)) {
				hasNavigationBar = true;
			}
		} catch (Exception e) {

		}
		return hasNavigationBar;

	}
	
	/*隐藏虚拟按键*/
	private void hideBottomBtn(){
		/*高于4.0的时候开始隐藏相关的 虚拟按键*/
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// The flag is applied only when a navigation bar is reported, since there is nothing
			// to hide otherwise.
			if (checkDeviceHasNavigationBar(this)) {
				System.out.println("----系统版本:" + android.os.Build.VERSION.RELEASE);
				View decorView = getWindow().getDecorView();
				// SYSTEM_UI_FLAG_HIDE_NAVIGATION is cleared by the system on the next user touch,
				// so the bar can come back.
				int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
				decorView.setSystemUiVisibility(uiOptions);
			}
		} 
	}
	
	
	/**
	 * 跳转到物家列表界面
	 */
	public void gotoDiffPage(){
		/*跳转到一开始进入WUJia的界面*/
		gotoWujiaListPage(0);
		
		
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so no tick runs after the page has gone.
		if(timer != null){
			timer.cancel();
		}
		/* 走到这里，其实图片已经显示完毕，广告页的图片占用的内存也已经不需要 */
		if(bitmap_bg != null){
			// Recycles only once; the isRecycled check guards against a second call on the same
			// bitmap.
			if(!bitmap_bg.isRecycled()){
				bitmap_bg.recycle();
				bitmap_bg = null;
			}
		}
		System.gc();
	}
	
	
	
	@Override
	protected void initSubView() {
		// The ad views are built in code and added to this root RelativeLayout in draw order.
		mRootView = (RelativeLayout)findViewById(R.id.advertisement_layout);
		mRootView.setFocusable(false);
		
		mJump=new TextView(this);
		mLogoLayout=new LinearLayout(this);
		// With no saved ad count, the list page opens here; setLayoutParams then finishes this
		// page.
		if(AdvCount < 1){
			/* 当广告页没设置数据的时候,
			 *  没下载广告页数据的时候, 直接跳到主页*/
			gotoDiffPage();
		}else {
			if(AdvCount == 1){
				mAdverImg=new ImageView(this);
				/* 设置监听器 */
				mAdverImg.setOnClickListener(mlistener);
			}else if(AdvCount > 1){
				viewPager = new AutoScrollViewPager(this);
			}
		}
		
		mLogoImg=new ImageView(this);
		
		/*设置相关位置，这里面会含有显示出来的代码showAdver()*/
		setLayoutParams();
		// 确认加载完广告页之后，才设置相关的监听器
		setOnClickListner(mJump);
		// The logo and its bar also use mlistener, so tapping them opens the first ad's URL.
		mLogoImg.setOnClickListener(mlistener);
		mLogoLayout.setOnClickListener(mlistener);
		
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if(v == null){
			return;
		}
        /*如果点击之后，isClicked就变成true*/
		isClicked = true;  
		// isClicked was already set for any view passed here, so even a tap on another view stops
		// the countdown's own jump; only mJump also opens the list page.
		if(v == mJump){
			/*跳过广告，直接跳到主页且关闭广告页*/
			gotoDiffPage();
			finish();
		}
	}
	
	/**
	 * 设置相关位置
	 */
	private void setLayoutParams() {
		LayoutParams layout1=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		// finish() does not return from this method, so the logo bar, skip label and countdown
		// below are still built.
		if(AdvCount < 1){
			/* No ads: initSubView has opened the home page already, so this page only closes */
			finish();
		}else {
			if(AdvCount==1){
				/*设置广告页的图片*/
				mAdverImg.setScaleType(ScaleType.FIT_XY);
				/*设置根RelativeLayout中的图片*/
				mAdverImg.setLayoutParams(layout1);
				mRootView.addView(mAdverImg);
				// showAdver runs after the image is added to the root, so any animation starts on
				// an attached view.
				showAdver();
			}else if(AdvCount > 1){
				viewPager.setLayoutParams(layout1);
				mRootView.addView(viewPager);
				/*新建ContentAdapter,作为ViewPager的内容 提供器*/
				viewPagerAdapter = new ViewPagerAdapter();
				// The interval set next is showTime*1000/AdvCount ms, with integer division: 6 s
				// over 3 ads gives 2000 ms per page, and 5 s over 3 gives 1666 ms.
				viewPager.setAdapter(viewPagerAdapter);
				/*设计间隔时间 ,间隔=广告展示总时间/广告应展示图片的个数*/
				viewPager.setInterval(showTime * 1000 / AdvCount);
				//开启广告切换功能
				viewPager.startAutoScroll();
				/* 解决三张图轮播时, 循环第三次会出现不显示的bug */
				viewPagerAdapter.avoidThirdLoopBug();
			}
		}
		/*设置广告LOGO的相关显示，这里包括广告图片LOGO，半透明的LOGO 背景*/
		RelativeLayout.LayoutParams layout2=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		// The bar's height is a fixed fraction of the screen height, pinned to the bottom.
		layout2.height=(int) (ScreenUtil.getScreenHeight() * 0.20089787f);
		layout2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mLogoLayout.setLayoutParams(layout2);
		mLogoLayout.setGravity(Gravity.CENTER);
		mLogoLayout.setBackgroundResource(R.color.black_10);
		mRootView.addView(mLogoLayout);
		/*设置跳过的文字位置信息*/
		RelativeLayout.LayoutParams layout3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		// Margins, width and height are all fractions of the screen height, so the skip label
		// scales with the screen height, not its width.
		layout3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layout3.rightMargin =(int) (ScreenUtil.getScreenHeight() * 0.02734375f);
		layout3.topMargin = (int) (ScreenUtil.getScreenHeight() * 0.02734375f);
		layout3.width = (int)(ScreenUtil.getScreenHeight() * 0.09609375f);
		layout3.height = (int)(ScreenUtil.getScreenHeight() * 0.04140625f);
		mJump.setLayoutParams(layout3);
		mJump.setTextColor(getResources().getColor(R.color.white));
		/*通过文件来配置按下时按钮的显示内容*/
		mJump.setBackgroundResource(R.drawable.controls_advertisement_jump_selector);
		// The pixel size is converted to sp because setTextSize takes sp by default.
		mJump.setTextSize(ScreenUtil.px2sp(this, ScreenUtil.getScreenHeight() * 0.01953125f));
		mJump.setClickable(true);
		mJump.setGravity(Gravity.CENTER);
		mJump.setPadding((int)getResources().getDimension(R.dimen.padding_5),
				(int)getResources().getDimension(R.dimen.padding_5), 
				(int)getResources().getDimension(R.dimen.padding_5), 
				(int)getResources().getDimension(R.dimen.padding_5));
		/*控制TextView显示的行数*/
		mJump.setLines(1);
		// It is added after the image or pager and the logo bar, so it is drawn above them.
		mRootView.addView(mJump);
		/*给半透明的背景布局显示相关图片*/
		LinearLayout.LayoutParams lp =new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        // Width and height use the same fraction, so the logo stays square.
        lp.height = (int) ((ScreenUtil.getScreenHeight())  * 0.09876543f);
        lp.width = (int) (ScreenUtil.getScreenHeight() * 0.09876543f);
		lp.gravity=Gravity.CENTER;
		mLogoImg.setLayoutParams(lp);
		/*设置默认的图片 ，如果后期没更新图片，就不会出现Logo的问题*/
		mLogoImg.setImageResource(R.drawable.wujia_advertisement_logo);
		// CountDown starts after this, and it must follow the mJump setup because its first step
		// writes to that label.
		mLogoLayout.addView(mLogoImg);
		/*广告页面开始计时*/
		CountDown();
	}
	
	
	/**
	 * 监听器
	 */
	View.OnClickListener mlistener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the first tap acts; later taps, and the countdown's jump, are ignored once
			// isClicked is true.
			if(isClicked == false){//首先判断是否已经有点击的行为
				/*如果点击之后，isClicked就变成true*/
				isClicked = true;
				// Always uses index 0, which suits the single image and the logo; pager pages pass
				// their own index instead.
				showWebView(0);
			}
		}
	};

	
	/**
	 * 页面跳转事件
	 * @param sn
	 */
	private void gotoWujiaListPage(int sn) {
		UIHelper.showWujiaListPage(AdvertisementActivity.this, sn, isPhoneUser);
	}
	
	/**
	 * 获取拉取数据的时间间隔
	 * @return
	 */
	private int restoreRefreshSpace(){
		// Every restore method returns 0 when its key was never saved.
		return AdvPref.getInt(ADV_INFO_CHECK_TIME, 0);
	}
	
	/**
	 * 恢复相关参数 
	 */
	private int restoreAdvShowTime(){
		return AdvPref.getInt(ADV_ADV_SHOWTIME, 0);
	}
	
	/**
	 * 获取广告切换的方式   返回：1表示从上往下滑 ，2表示alpha渐变
	 * @return
	 */
	private int restoreAdvAnimType(){
		return AdvPref.getInt(ADV_ADV_ANIMTYPE, 0);
	}
	
	/**
	 * 获取广告页面个数
	 * @return
	 */
	private int restoreAdvCount(){
		// A missing count gives 0, which sends the user straight to the list page.
		return AdvPref.getInt(ADV_ADV_COUNT, 0);
	}
	
	/**
	 * 获取广告页信息的版本号
	 * @return
	 */
	private int restoreAdvVersion(){
		return AdvPref.getInt(ADV_INFO_VERSION, 0);
	}
	
	/**
	 * 获取广告页在SD卡下下载的图片路径
	 * @return
	 */
	private String getAdvSDPath(){
		// Builds the relative folder dirForAppFile()/adv_imgs/<language>; restoreAdvImgPath turns
		// it into an absolute path.
		StringBuffer sb=new StringBuffer();
		/*以下面的方式存放广告页文件  应用目录/adv_imgs/语言*/
		sb.append(FileUtils.dirForAppFile());
		sb.append("/");
		sb.append(ADV_FILE_PATH);
		sb.append("/");
		sb.append(language);
		
		return sb.toString();
	}
	
	/**
	 * 获取所有广告页面的路径
	 * @return
	 */
	private String[] restoreAdvImgPath() {
		/*获取广告页信息的SD卡的地址   ，这里面的地址是下面方式呈现的：应用目录/adv_imgs/语言*/
		String path = getAdvSDPath();
		File file=new File(fileUtils.getAbsPath(path));
		// A missing folder, or a plain file at that path, gives null, which showAdver treats as no
		// ad.
		if(file.exists()&&file.isDirectory()){
			// File.list() can return null on an I/O error, which is checked together with the
			// empty case.
			String[] files=file.list();
			if(files!=null&&files.length>0){
				String[] ImgPath=new String[files.length];
				// File.list() keeps no order, so the files are put in the JSON's order, by which
				// the URLs are matched.
				if(AdvImgName!=null){
					// Sorts by each name's index in AdvImgName, and names not found get -1 so they
					// come first. For example, names [b,a] and files [a,b,x] sort to [x,b,a].
					// Arrays.sort on objects is stable, so unknown files keep their relative
					// order.
					final List<String> names=Arrays.asList(AdvImgName);
					Arrays.sort(files, new Comparator<String>() {
						@Override
						public int compare(String a, String b) {
							return names.indexOf(a)-names.indexOf(b);
						}
					});
				}
				for(int i=0;i<files.length;i++){
					/*返回的路径，就是广告页文件下的相关图片*/
					ImgPath[i]=buildImgFileSdPath(files[i]);
				}
				return ImgPath;
			}
		}
		return null;
	}
	
	/**
	 * 解析"adv_extra_data"的数据
	 */
	private void restoreExtraParams() {
		// Reads the JSON stored under "adv_extra_data" plus the current language, with "" as the
		// default when it is missing.
		String json = AdvPref.getString(ADV_INFO_EXTRA_DATA + language, "");
		// 解析并设置跳转的Url
		if(json.length()>0){
			try {
				JSONArray jsonArray = new JSONArray(json);
				int size = jsonArray.length();
				// With an empty array, the arrays stay null and the loop below does not run.
				if(size > 0){
					advTitles = new String[size];
					AdvContents = new String[size];
					AdvWebUrl = new String[size];
					AdvImgName = new String[size];
				}
				for(int i=0; i<size; i++){
					JSONObject object=jsonArray.getJSONObject(i);
					try {
						// A missing "ad_page_url" makes getString throw, so "" is stored and
						// showWebView later skips that entry.
						AdvWebUrl[i] = object.getString("ad_page_url");
					} catch (Exception e) {
						AdvWebUrl[i]="";
					}
					// Only the jump URL and the picture's file name are read for now
					AdvImgName[i] = object.optString("ad_imgpath");
				}
			} catch (JSONException e) {
				// Malformed JSON is only logged; entries parsed before the error keep their
				// values, and the rest stay null.
				e.printStackTrace();
			}
		}
	}
	/**
	 * 获取相对于应用程序的相对路径
	 * @param fileName 文件名
	 * @return 相对路径
	 */
	private String buildImgFileSdPath(String fileName){
		// Builds dirForApp()/adv_imgs/<language>/<fileName> for BitmapUtils to load.
		StringBuffer sb=new StringBuffer(fileUtils.dirForApp());
		sb.append("/");
		sb.append(ADV_FILE_PATH);
		sb.append("/");
		sb.append(language); 
		sb.append("/");
		sb.append(fileName);
		
		return sb.toString();
	}
	
	/**
	 * Forwards each newly selected page index to pagerPointView, if one is set.
	 */
	class ViewPagerChangePoint implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			if(pagerPointView != null){
				pagerPointView.setSelectedPoint(position);
			}
		}
		
	}
	
	/**
	 * Draws a centred row of dots, one per page, with the selected one in selectedColor.
	 */
	class PagerPoint extends View{
		/**
		 * Vertical position of the dot row as a fraction of the view's height.
		 */
		private float positionY = 0.9f;
		private Paint mPaint, mStrokePaint;
		private int selectedColor = 0xff0080ff;
		private int normalStrokeColor = 0xff808080;
		/**
		 * 正常的颜色为白色
		 */
		private int normalColor = 0xffffffff;
		/**
		 * These sizes are in dp; init converts them to pixels once.
		 */
		private int strokeSize = 2;
		private int pointSize = 4;
		private int spaceSize = 6;
		private int pointNum = 0;
		private int curSelected = 0;

		public PagerPoint(Context context) {
			super(context);
			init(context);

		}

		private void init(Context context){
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			// Converts dp to pixels, for example 4 dp at density 2.0 gives 8 px. The setters below
			// store raw values without this scaling.
			strokeSize = Math.round(strokeSize * dm.density);
			pointSize = Math.round(pointSize * dm.density);
			spaceSize = Math.round(spaceSize * dm.density);
			
			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaint.setStyle(Style.FILL_AND_STROKE);
			mPaint.setColor(selectedColor);
			
			mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mStrokePaint.setStyle(Style.STROKE);
			mStrokePaint.setStrokeWidth(strokeSize);
			mStrokePaint.setColor(normalColor);
			
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			int total_w = getWidth();
			int total_h = getHeight();
			// One dot or none draws nothing, as does a zero-sized view. The row is drawn at 90%
			// of the height.
			if(total_w == 0 || total_h == 0 || pointNum <= 1){
				return;
			}
			// A stale selection past the dot count draws nothing until it is reset.
			if(curSelected >= pointNum){
				return;
			}
			
			canvas.save();
			canvas.translate(0, total_h * positionY);
			drawPoints(canvas, total_w);
			
			
			canvas.restore();
		}
		
		private void drawPoints(Canvas canvas, int total_w){
			int i_total = pointNum;
			int size = pointSize;
			int space = spaceSize;
			// pointSize is used as the radius. With 3 dots, size 8 and space 12: step 28, needs_w
			// 72, and a width of 1080 gives x 504, so the centres fall at 512, 540 and 568.
			int step = size + space + size;
			int needs_w = i_total * 2 * size + (i_total - 1) * space;
			int x = (total_w - needs_w) / 2;
			canvas.save();
			canvas.translate(x + size, 0);
			for(int i = 0; i < pointNum; i++){
				if(i != curSelected){
					// Unselected dots switch the stroke paint to FILL, so they are drawn solid in
					// normalColor.
					mStrokePaint.setStyle(Style.FILL);
					mStrokePaint.setColor(normalColor);
					canvas.drawCircle(0, 0, size, mStrokePaint);
				}else{
					mPaint.setColor(selectedColor);
					canvas.drawCircle(0, 0, size, mPaint);
				}
				canvas.translate(step, 0);
			}
			canvas.restore();
		}

		
		/**
		 * These setters do not call invalidate; their values show on the next draw, because
		 * drawPoints reapplies the colours and sizes each time.
		 */
		public void setSelectedColor(int selectedColor) {
			this.selectedColor = selectedColor;
		}

		public void setNormalStrokeColor(int normalStrokeColor) {
			this.normalStrokeColor = normalStrokeColor;
		}

		public void setNormalColor(int normalColor) {
			this.normalColor = normalColor;
		}

		public void setStrokeSize(int strokeSize) {
			this.strokeSize = strokeSize;
		}

		public void setPointSize(int pointSize) {
			this.pointSize = pointSize;
		}

		public void setSpaceSize(int spaceSize) {
			this.spaceSize = spaceSize;
		}


		/**
		 * A negative count is ignored; if the selection no longer fits, it resets to 0, for
		 * example selection 4 with a new count of 3 becomes 0.
		 */
		public void setTotalPointNum(int totalPointNum) {
			if(totalPointNum >= 0){
				this.pointNum = totalPointNum;
			}
			if(curSelected >= pointNum){
				curSelected = 0; 
			}
			invalidate();
		}

		/**
		 * An out-of-range index is ignored and no redraw happens.
		 */
		public void setSelectedPoint(int selectedPoint) {
			if(selectedPoint < 0 || selectedPoint >= pointNum){
				return;
			}
			this.curSelected = selectedPoint;
			invalidate();
		}
		
		

	}
	
	class ViewPagerAdapter extends PagerAdapter{

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Matches by identity, because instantiateItem returns the page view itself as the
			// key.
			return view == object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View) object;
			container.removeView(view);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			String imgPath = null;
			String curUrl = null;
			// Positions past either array give null, so the page gets no image or no URL.
			if(AdvImgPath != null && AdvImgPath.length > position){
				imgPath = AdvImgPath[position];
			}
			if(AdvWebUrl != null && AdvWebUrl.length > position){
				curUrl = AdvWebUrl[position];
			}
			
			View view = buildPagerChild(imgPath, curUrl, position, true);
			// Adds the page to the container before returning it, as PagerAdapter requires.
			container.addView(view, 0);
			return view;
		}




		@Override
		public int getCount() {
			// The page count comes from the files found on disk, not from the saved AdvCount.
			if(AdvImgPath != null){
				return AdvImgPath.length;
			}
			return 0;
		}
		
		/**
		 * 解决三张图轮播时, 循环第三次会出现不显示的bug
		 */
		public void avoidThirdLoopBug(){
			/* 解决三张轮播图的BUG, 即第三次轮播图出现ViewPager中不添加项目的BUG */
			int pagerCount = getCount();
			// Acts only with exactly three pages and five pager children, reloading each
			// ImageView's image from the position stored in its tag_id1 tag.
			if(pagerCount == 3 && viewPager.getChildCount() == 5){
				int childCount = viewPager.getChildCount();
				for(int i = 0; i < childCount; i++){
					View view = viewPager.getChildAt(i);
					Object obj = view.getTag(R.string.tag_id1);
					if(obj == null){
						continue;
					}
					int cur_pos = (Integer) obj;
					if(view instanceof ImageView){
						String curImgPath = null;
						// The length check keeps cur_pos, which is 0 to 2, inside the array.
						if(AdvImgPath != null && AdvImgPath.length == 3){
							curImgPath = AdvImgPath[cur_pos];
						}
						if(curImgPath != null){
							bitmapUtils.display((ImageView)view, curImgPath, decodeBitmapSize);
						}
					}
				}
			}
		}
		
		
	}
	
	
	
	@Override
	public void onResume() {
		/*当界面回到前台的时候，广告页重新开始进行切换*/
		if(viewPager != null && AdvCount != 1){
			if(!viewPager.isAutoScroll()){
				/* 多于一张图片时才自动轮播 */
				if(viewPagerAdapter.getCount() > 1){
					viewPager.startAutoScroll();
				}
			}
		}
		super.onResume();
	}

	@Override
	protected boolean checkAppVersionLow() {
		return false;
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
	}

	@Override
	public void onPause() {
		// Stops the carousel while the page is hidden; onResume starts it again.
		if(viewPager != null && AdvCount != 1){
			if(viewPager.isAutoScroll()){
				viewPager.stopAutoScroll();
			}
		}	
		super.onPause();
	}
	
	private View buildPagerChild(String imgPath, String curWebUrl, int pos, boolean scaleBtn){
		ImageView advImg = new ImageView(this);
		
		advImg.setScaleType(ScaleType.FIT_XY);
		// ViewPager.LayoutParams sized to the full screen, to fill each page.
		LayoutParams layout1=new ViewPager.LayoutParams();
		layout1.width = ScreenUtil.getScreenWidth();
		layout1.height = ScreenUtil.getScreenHeight();
		/*设置广告页的图片*/
		advImg.setLayoutParams(layout1);
		// Loads through the shared BitmapUtils instance without a decode size.
		BitmapUtils.getInstance(this).display(advImg, imgPath);
		// Two tags hold the position: the plain tag is read by the click listener, and tag_id1 is
		// read by avoidThirdLoopBug.
		advImg.setTag(Integer.valueOf(pos));
		advImg.setTag(R.string.tag_id1, Integer.valueOf(pos));
		advImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isClicked == false){//首先判断是否已经有点击的行为
					/*如果点击之后，isClicked就变成true*/
					isClicked = true;
					showWebView(v.getTag());
				}
			}
		});
		return advImg;
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
			/*屏蔽广告页的返回键，*/
			case KeyEvent.KEYCODE_BACK: {
				// Back returns false without calling super, so the default back handling does not
				// start and the ad stays up.
				return false;
			}
			default :{
			}
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	protected boolean checkLnkgUserLoginFailed() {
		return false;
	}


	@Override
	protected boolean checkLnkgUserLoginPwdErr() {
		return false;
	}

}
