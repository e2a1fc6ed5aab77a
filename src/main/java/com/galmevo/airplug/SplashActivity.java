/*
 * Shows the launch screen and sends the user to the first real page. init closes other activities,
 * sets the theme, prepares menu icons and titles, optionally starts the ring helper, and logs
 * build settings. gotoNextPage then picks one of three paths: the guide after 10 ms, an
 * advertisement, or gotoDiffPage after postTime. gotoDiffPage routes phone-account users by their
 * login state to the home list, account switch, login or registration page. initSubView picks the
 * background by app type. onDestroy cancels the pending default jump and recycles the decoded
 * background.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.BaseAdvertUtils;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.MoreMenu;
import com.galmevo.common.CommRingHelper;
import com.galmevo.guidenew.NewGuideMainActivity;

public class SplashActivity extends BaseActivity {
	/**
	 * Short delay used when the library is already initialized and the last exit was not marked
	 * safe.
	 */
	private static final int SF_ALIVE_POST_TIME = 200;
	private static final int SF_DEF_POST_TIME = 2000;
	/**
	 * Starts at 2000 ms. Only the default branch of gotoNextPage may shorten it, so the
	 * advertisement branch always waits 2000 ms.
	 */
	private long postTime = SF_DEF_POST_TIME;
	
    private ImageView img_center;
    private View splash_bg;
    /**
     * Kept only for the default branch so onDestroy can remove the jump if the page closes first.
     */
    Handler postHandle;
    Runnable postRunnable;

    /**
     * Set only when the background is decoded from resources, so onDestroy can recycle it.
     */
    private Bitmap bitmap_bg;

    @Override
    protected void setActivityStyle() {
        AppStyleManager.setStartPageStyle(this, language);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.gc();
		AlertToast.initToast(this);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		hideBottomBtn();// 新增隐藏底下三个按钮、达到沉浸式事效果
	    this.setContentView(R.layout.page_splash);
	    this.setTitleVisibility(false);
	    init();
	}

	
	void init()
	{
        // Closing every other activity makes the splash the only page before routing begins.
        ActivityManagement.getInstance().finishOtherActivity(this);
		this.setNetworkEffect(false); 

        AppStyleManager.setBaseThemeType(ConfigUtils.getAppStyle());

        // 初始化首页MoreMenu的icons和titles
        MoreMenu.initIcons();
        MoreMenu.initTitles();

        // The ring helper is created only when the stored "isShowPA" value is 1; the default is 0.
        int isShowPA = SPUtils.getInstance().getInt("isShowPA", 0);
        if (isShowPA == 1){
            CommRingHelper.initInstance(getApplicationContext());
        }

        Log.Activity.e("------------版本信息------------------");
        Log.Activity.e("--------------------------------------");
        Log.Activity.e("--------------------------------------");
        Log.Activity.e("SERVER_IP: , DEFAULT_VENDER_ID: nologo, Appptype: public");
        Log.Activity.e(",IS_AIRPLUG_ONLY:  true, IS_AIRPLUG_DEVICELOGIN: false, SUPPORT_IA_CHIFFOA9: true, SUPPORT_IA_YCYTOil: true, SUPPORT_IA_YCYTOil_ONLY: false");
        Log.Activity.e("v3_phone_user： " + ihomePref.getBoolean("v3_phone_user", false));
        Log.Activity.e("--------------------------------");

        gotoNextPage();
	}

	private void gotoNextPage()
	{
        BaseAdvertUtils adver = new BaseAdvertUtils(getBaseContext());
         int height = MyUtils.getRealScreenHeight(this);
        String vendorid = Config.getInstance(getApplicationContext()).airplug_vendorid;
        // A non-null vendor id other than "ixnezo" turns the guide off before the check below; a
        // null id leaves the stored setting as is.
        if (vendorid != null && !vendorid.equals("ixnezo")) {//委托生产的设备 禁止显示引导页;
            ConfigUtils.setShowGuide(false);
        }
        // The guide wins over the advertisement. Each path runs its jump later through a Handler,
        // so onCreate returns first.
        if (ConfigUtils.getShowGuide() && ConfigUtils.is_support_guide) {
            LogUtils.d("NEW",1);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    intent.setClass(SplashActivity.this, NewGuideMainActivity.class);
                    // 没有数据要传递
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // Advertisement data is refreshed after the next page is started, on every one
                    // of the three paths.
                    adver.updateData(language, null, getApplicationContext(),height);
                    finish();
                }
            }, 10);
        } else if (adver.isShow(language) && ConfigUtils.is_support_ad) {
            LogUtils.d("NEW",2);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    intent.setClass(SplashActivity.this, AdvertisementActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                    adver.updateData(language, null, getApplicationContext(), height);
                }
            }, postTime);
        } else {
            LogUtils.d("NEW",3);
            // A safe-exit mark is used once and cleared, and the default delay applies; otherwise
            // an initialized library gives 2000 -> 200 ms.
            if (ConfigUtils.isExitSafely()) {
                ConfigUtils.setExitSafely(false);
            } else if (ConfigUtils.isClibInit) {
                postTime = SF_ALIVE_POST_TIME;
            }

            postHandle = new Handler();
            postRunnable = new Runnable() {
                @Override
                public void run() {
                    gotoDiffPage();
                    adver.updateData(language, null, getApplicationContext(), height);
                }
            };
            postHandle.postDelayed(postRunnable, postTime);
        }
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Back on the splash exits the whole app instead of returning to a previous page.
			ActivityManagement.getInstance().AppExit(this, false);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	

	@SuppressLint("NewApi")
	private void hideBottomBtn(){//隐藏底下三个按钮、达到沉浸式事效果
		// The background thread only posts back to the UI thread, so the hide-navigation flag is
		// applied after the current UI work.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			System.out.println("----系统版本:" + Build.VERSION.RELEASE);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						getWindow().getDecorView().setSystemUiVisibility(
								View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
					}
				});
				
			}
		}).start();
		}

	}
	
	/**
	 * 第一次跳转的界面根据是否是手机账号登录判断
	 */
	public void gotoDiffPage() {
		// A caller can pass "phoneuser_is_online" with a non-zero "phoneuser_handle" to go
		// straight to the list. Otherwise the stored current user is checked against the library's
		// login state.
		if (isPhoneUser) {
			boolean phoneuser_is_online = getIntent().getBooleanExtra("phoneuser_is_online", false);
			if (phoneuser_is_online) {
				int handle = getIntent().getIntExtra("phoneuser_handle", 0);
				if (handle != 0) {
					gotoWujiaListPage(handle);
					return;
				}
			}

			UserInfo info = SQLiteUtils.get_current_user(getApplicationContext());
			if (info != null) {
				UserInfo loginInfo = CLib.UserLookupbyUsername(info.username);
				if (loginInfo != null && loginInfo.is_login) {
					int handle = loginInfo.UserHandle;
					// The database row is refreshed and "not_first_login" is set before routing,
					// so later launches show account switch or login instead of registration.
					SQLiteUtils.update_or_insert_user(getApplicationContext(), loginInfo, true, loginInfo.getUserType());
					//登陆成功,设置不再是首次登陆
					ihomePref.edit().putBoolean("not_first_login", true).commit();
					if(loginInfo.is_phone_user){
						gotoWujiaListPage(handle);
						return;
					}
				}
			}
			// Reached when there is no stored user, it is not logged in, or it is not a phone
			// user. In that last case info is non-null, so the switch-account page may be chosen.
			gotoPhoneUserLoginPage(info);
		} else {
            LogUtils.d("NEW",4);
			// Non-phone accounts always open the list with handle 0.
			gotoWujiaListPage(0);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes only the default-branch jump. The guide and advertisement runnables are not kept
		// in fields.
		if (postHandle != null && postRunnable != null) {
			postHandle.removeCallbacks(postRunnable);
		}
        if (bitmap_bg != null && !bitmap_bg.isRecycled()) {
            bitmap_bg.recycle();
            bitmap_bg = null;
        }
		System.gc();
	}

    @Override
    protected void initSubView() {
        super.initSubView();
        // 加载背景和中间默认图片
        splash_bg = findViewById(R.id.RelativeLayout_inteligent_center_page);

        BitmapUtils.DecodeBitmapSize options = new BitmapUtils.DecodeBitmapSize();
        // Decode size is taken from the guide screen dimensions; the 1.0F factor leaves them
        // unchanged.
        options.width = (int) (MyUtils.getGuideScreenWidth() * 1.0F);
        options.height = (int) (MyUtils.getGuideScreenHeight() * 1.0F);

        img_center = (ImageView) findViewById(R.id.img_splash_center);

        // Two app types use resource backgrounds set directly. All others decode splash_bg at
        // screen size into bitmap_bg and use it as the background.
        if (ConfigUtils.airplug_apptype.equals("acpartner")){
            splash_bg.setBackgroundResource(R.drawable.splash_iwuhome_bg);
            img_center.setImageResource(R.drawable.ic_splash_iwuhome_logo);
            img_center.setVisibility(View.VISIBLE);
        }else if(ConfigUtils.airplug_apptype.equals("htllock")){
            splash_bg.setBackgroundResource(R.drawable.splash_bg);
            img_center.setVisibility(View.INVISIBLE);
            Log.Activity.i("vendor set background .......");
        }else{
            bitmap_bg = BitmapUtils.getInstance(getApplicationContext()).decodeOptionBitmap(R.drawable.splash_bg, options);
            splash_bg.setBackgroundDrawable(new BitmapDrawable(bitmap_bg));
            img_center.setVisibility(View.INVISIBLE);
        }

    }

	//跳转到智能家居列表界面
	private void gotoWujiaListPage(int handle) {
        LogUtils.d("NEW",5);
		UIHelper.showWujiaListPage(this, handle, isPhoneUser);
	}

	//跳转到账号登陆页面
	private void gotoPhoneUserLoginPage(UserInfo info) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// With "not_first_login" true, a stored user goes to account switch with its username and
		// password, and no user goes to phone login. Otherwise registration opens with
		// "isRegister" true.
		if(ihomePref.contains("not_first_login") && ihomePref.getBoolean("not_first_login", false)){
			if(info != null){
				bundle.putString("username", info.username);
				bundle.putString("password", info.password);
				intent.setClass(SplashActivity.this, SwitchAccountActivity.class);
			}else{
				intent.setClass(SplashActivity.this, PhoneLoginActivity.class);
			}
		}else{
			bundle.putBoolean("isRegister", true);
			intent.setClass(SplashActivity.this, PhoneInputNumActivity.class);
		}
		intent.putExtras(bundle);
		startActivity(intent);
        finish();
	}
	
	@Override
	protected boolean checkAppVersionLow() {
		return false;
	}
	
	@Override
	protected boolean checkLnkgUserLoginFailed() {
		return false;
	}

	@Override
	protected boolean checkLnkgUserLoginPwdErr() {
		return false;
	}
	
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
	}

}
