/*
 * Drives the account-switch login screen. Setup fills the account field from the stored linkage
 * user or from intent extras, and on the native route it logs out any session CLib already holds
 * for that account. onClickLogin starts a linkage login through LinkageManager or a native CLib
 * login, then shows a full-screen loading popup and queues a delayed timeout message.
 * CallbackHandler receives the result later, drops events for other user handles, cancels the
 * timeout and opens the next page or reports the error. Both the timeout and every result event
 * act on the same pending login, so they share login_user_handle and isRecvLoginEvent.
 */
package com.galmevo.airplug;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SoftNewestVersionInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.TextInputWatcher;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;

import java.util.ArrayList;
import java.util.List;

public class SwitchAccountActivity extends BaseActivity
{

	private ImageView img_logo;
	private TextView text_account;
	private EditText edt_password;
	private Button btn_login;
	/**
	 * Gates saving and prefilling the stored linkage password in onCreate, fillPasswd and
	 * onClickLogin; while it stays false, all of those branches are skipped.
	 */
	private boolean is_support_save_pwd = false;
	private String username;
	/**
	 * Handle read from the "handle" extra, defaulting to 0; it is used for the first user lookup
	 * and is passed on as "dev_handle" by the quick-configuration menu entry.
	 */
	private int handle;
	
	/**
	 * Reset to false before each native login, and set by the first online event so that repeated
	 * online callbacks for the same login navigate only once.
	 */
	private boolean isRecvLoginEvent;
	private String newVer;//最新的版本号
	
	/**
	 * Assigned only in UpdateConn.onServiceConnected; the update-now button in showUpdate calls
	 * start() on it.
	 */
	private UpdateService.DownloadBinder binder;//下载服务
	/**
	 * 65000 ms, so a login with no result event after 65 seconds is treated as failed.
	 */
	private static final int LOGIN_TIMEOUT_DELAY = 65000;
	private PopupWindow mPopLogin;

	/**
	 * Handle of the native login in progress; CallbackHandler ignores events whose obj_handle
	 * differs, and the timeout logs this handle out.
	 */
	private int login_user_handle;
	/**
	 * Runs only if no result event removed message 0 first. It ends the pending login by the same
	 * route that started it, hides the popup and shows a login error.
	 */
	private Handler TimeOutHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			if(ConfigUtils.is_support_linkage) {
				// Spaces are stripped the same way as in onClickLogin, so the logout names the
				// account that was actually submitted.
				String user = text_account.getText().toString().replaceAll(" ", "");
				LinkageManager.getInstance().userLogout(user);
			}else {
				CLib.ClUserLogout(login_user_handle);
			}
			dismissLoginPop();
			AlertToast.showAlert(SwitchAccountActivity.this, getString(R.string.sys_login_err));
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_switch_account);
		AppStyleManager.setEditTextStyle(this, edt_password);
		AppStyleManager.setBtnClickSelectorStyle(this, btn_login);
		initTitle();

		Resources resource = getResources();
		// The cast requires the resource to be a shape drawable; it is tinted with the app style
		// colour and used as the logo background.
		Drawable drawLogo = resource.getDrawable(R.drawable.shape_ic_corner_space);
		((GradientDrawable)drawLogo).setColor(AppStyleManager.getStyleRGBColor(this));

		int paddingSmall = resource.getDimensionPixelSize(R.dimen.padding_main);
		int paddingLarge = resource.getDimensionPixelSize(R.dimen.control_large);
		// The logo becomes a square control_large wide, centred horizontally, with padding_main on
		// every side.
		RelativeLayout.LayoutParams logoParams = (RelativeLayout.LayoutParams) img_logo.getLayoutParams();
		logoParams.width = paddingLarge;
		logoParams.height = paddingLarge;
		logoParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		img_logo.setImageResource(R.drawable.ic_iwuhome_logo);
		img_logo.setBackgroundDrawable(drawLogo);
		img_logo.setLayoutParams(logoParams);
		img_logo.setPadding(paddingSmall, paddingSmall, paddingSmall, paddingSmall);

		// Linkage route: the account comes from the stored linkage user, and the stored password
		// is filled in only when saving is supported.
		if(ConfigUtils.is_support_linkage){ //设置登录账号
			username = ConfigUtils.getLinakgeUser();
			String pwd = ConfigUtils.getLinkageUserPwd(username);
			if(!TextUtils.isEmpty(username))  text_account.setText(username);
			if(!TextUtils.isEmpty(pwd) && is_support_save_pwd) edt_password.setText(pwd);

		}else {
			// Native route: with no extras, handle stays 0 and username stays null, so both
			// lookups below find nothing.
			Bundle bundle = this.getIntent().getExtras();
			if (bundle == null)
				bundle = new Bundle();
			else
			{
				handle = bundle.getInt("handle", 0);
				username = bundle.getString("username");
				String pwd = bundle.getString("password");
				if (username != null && username.length() > 0)
					text_account.setText(username);

				if (pwd != null && pwd.length() > 0)
					edt_password.setText(pwd);
			}
			// The handle lookup comes first and the name lookup is the fallback; a found user's
			// name replaces the name from the extras.
			UserInfo user = CLib.UserLookup(handle);
			if (user == null && username != null)
				user = CLib.UserLookupbyUsername(username);

			if (user != null)
				text_account.setText(user.username);
			else if (username != null)
				text_account.setText(username);

			// Ends the found user's session before this screen is used, so the next login starts
			// clean; when no user is found, nothing is logged out.
			Logout(user);
		}
		// Must run after the fields above are filled, because it disables the button until the
		// next password edit.
		setButtonEnableListener();

	}

	/**
	 * Does nothing unless password saving is supported and a name is given.
	 */
	private void fillPasswd(String user)
	{
		if (is_support_save_pwd && user != null)
			edt_password.setText(ConfigUtils.getLinkageUserPwd(user));
	}

	@Override
	protected void onDestroy()
	{
		// The popup is dismissed first so that it does not outlive this activity's window.
		dismissLoginPop();
		super.onDestroy();
	}

	@Override
	protected void initSubView()
	{
		super.initSubView();

		img_logo = (ImageView) findViewById(R.id.ImageView_page_switch_account_logo);
		text_account = (TextView) findViewById(R.id.TextView_page_switch_account_username);
		edt_password = (EditText) findViewById(R.id.EditText_page_switch_account_pwd);
		btn_login = (Button) findViewById(R.id.Button_page_switch_account_login);
		
		View btn_resgiter = findViewById(R.id.btn_resgiter);
		View btn_findpwd = findViewById(R.id.btn_findpwd);
		setSubViewOnClickListener(btn_resgiter);
		setSubViewOnClickListener(btn_findpwd);
		setSubViewOnClickListener(btn_login);
		
		// Linkage builds hide the find-password entry.
		if(ConfigUtils.is_support_linkage){ //联动版主动屏蔽掉找回密码功能
			btn_findpwd.setVisibility(View.GONE); 
		}
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		super.baseViewOnClickListerCallBack(v);
		switch(v.getId())
		{
		case R.id.btn_resgiter:	onClickRegister(); break;
		case R.id.btn_findpwd: onClickFindPwd(); break;
		case R.id.Button_page_switch_account_login: onClickLogin(); break;
		}
	}

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Auto-login runs when both fields were prefilled. If CLib already reports that account as
		// logged in, it jumps straight to its page; otherwise it starts a normal login.
		if (text_account.getText().toString().length() > 0 && edt_password.getText().toString().length() > 0)
		{
			UserInfo user = CLib.UserLookupbyUsername(text_account.getText().toString().replaceAll(" ", ""));
			if (user != null && user.is_login)
				gotoPage(user, user.UserHandle);
			else
				onClickLogin();
		}
	}

	private void initTitle()
	{
		// The title button opens the phone login screen.
		addTitleButton(getString(R.string.switch_account), new OnClickListener() {
			@Override
			public void onClick(View arg0)
			{
				onClickSwitchAccount();
			}
		});

		List<MoreMenuData> menu = new ArrayList<MoreMenuData>();
		// The menu offers only the other language: an "en" UI offers Chinese, and any other UI
		// offers English.
		if (language.equals("en")) {
			menu.add(new MoreMenuData(R.drawable.more_menu_lang, getString(R.string.in_ch_cn)));
		} else {
			menu.add(new MoreMenuData(R.drawable.more_menu_lang, getString(R.string.in_english)));
		}
		setMoreMenu(true, menu, new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface arg0, int arg1, CharSequence choose)
			{
				if (choose.equals(getString(R.string.quik_configer)))
				{
					Intent intent = new Intent(SwitchAccountActivity.this, QuikConfigerOne.class);
					Bundle bundle = new Bundle();
					bundle.putInt("dev_handle", handle);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				else if(choose.equals(getString(R.string.in_english))){
					// A language choice saves the setting, restarts from SplashActivity and
					// finishes this screen so the new locale is loaded.
					ConfigUtils.setLanguage(ConfigUtils.switchLanguage("en",getBaseContext()));  
	        		 Intent ii = new Intent();
	                 ii.setClass(SwitchAccountActivity.this, SplashActivity.class);
	                 startActivity(ii);	   
	                 finish();
				}else if(choose.equals(getString(R.string.in_ch_cn))){
					ConfigUtils.setLanguage(ConfigUtils.switchLanguage("zh",getBaseContext()));  
	        		 Intent ii = new Intent();
	                 ii.setClass(SwitchAccountActivity.this, SplashActivity.class);
	                 startActivity(ii);	   
	                 finish();
				}

			}
		});
		setTitle("");
		setBackButtonVisibility(true);

		// Built once here; passing true makes it focusable, so it takes input while a login is
		// pending.
		View view = getLayout(R.layout.pop_loading);
		mPopLogin = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
	}

	private void onClickSwitchAccount()
	{
		startActivity(new Intent(this, PhoneLoginActivity.class));
	}

	/**
	 * Saves the user record first. Phone users then go to the home list, and other users go to
	 * their first device's page; a user with no devices only gets the not_first_login flag.
	 */
	private void gotoPage(UserInfo user, int handle)
	{
		SQLiteUtils.update_or_insert_user(this, user, true, user.getUserType());
		if (user.is_phone_user)
			UIHelper.showWujiaListPage(this, handle, isPhoneUser);
		else{
			if (user.dev != null && user.dev.length > 0)
			{
				gotoPageByType(user.dev[0]);
			}
		}
		ihomePref.edit().putBoolean("not_first_login", true).commit();
	}

	private void showLoginPop()
	{
		// The isShowing checks make showing and dismissing safe to call repeatedly from the click,
		// timeout and callback paths.
		if (mPopLogin != null && !mPopLogin.isShowing())
			mPopLogin.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	private void dismissLoginPop()
	{
		if (mPopLogin != null && mPopLogin.isShowing())
			mPopLogin.dismiss();
	}

	private void dissmissSoftKeyborad()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(btn_login.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Both register routes get isRegister=true; linkage builds go to the captcha screen, others to
	 * phone-number entry.
	 */
	public void onClickRegister()
	{
		Intent it = new Intent();
		Bundle bd = new Bundle();
		bd.putBoolean("isRegister", true);
		if(ConfigUtils.is_support_linkage) {
			it.setClass(this, PhoneInputCaptchaActivity.class);	
		}else  it.setClass(this, PhoneInputNumActivity.class);
		it.putExtras(bd);
		startActivity(it);
	
	}

	/** 找回密码 */
	public void onClickFindPwd()
	{
		startActivity(new Intent(this, PhoneInputNumActivity.class));
	}
	/** 登录 */
	public void onClickLogin()
	{
		dissmissSoftKeyborad();
		// Spaces anywhere in the account are removed, so "ab c" is submitted as "abc"; the
		// username is validated before the password.
		String username = text_account.getText().toString().replaceAll(" ", "");
		String pwd = edt_password.getText().toString();

		if (username.length() <= 0)
			AlertToast.showAlert(this, getString(R.string.info_login_username));
		else if (pwd.length() <= 0)
			AlertToast.showAlert(this, getString(R.string.info_login_pwd));
		else
		{
			if(ConfigUtils.is_support_linkage){//联动版 
				// On linkage builds, logging in again as the current linkage user is refused
				// before any password is saved.
				if(ConfigUtils.getLinakgeUser().equals(username)){ //已经登录用户
					AlertToast.showShortAlert(this, getString(R.string.linkage_user_login_repeat));
					return;
				}
				if(is_support_save_pwd)
					ConfigUtils.setLinkageUserPwd(username, pwd);
				int ret = LinkageManager.getInstance().userLogin(username, pwd);
				// A non-zero return shows an error at once, but the popup and timeout below still
				// start.
				if(0 != ret)
					AlertToast.showAlert(this, getString(R.string.sys_login_err));
				Log.Activity.d("userLogin ret:" + ret);
			}else {
				UserInfo user = new UserInfo();
				isRecvLoginEvent = false;
				// When the login call fails, it aborts only if no handle was assigned; otherwise
				// it retries that handle with a relogin.
				if(CLib.ClUserLogin(user, username, pwd, 1) != 0) {
					if(user.UserHandle == 0) {
						AlertToast.showAlert(this, getString(R.string.sys_login_err));
						return;
					}else {
						CLib.ClUserRelogin(user.UserHandle);
					}
				}
				// Recording the handle before AddUser lets CallbackHandler match this login's
				// events and look the user up.
				login_user_handle=user.UserHandle;
				CLib.AddUser(user);
			}
			showLoginPop();
			// Every result branch in CallbackHandler removes message 0 again.
			TimeOutHandler.sendEmptyMessageDelayed(0, LOGIN_TIMEOUT_DELAY);
		}
	}

	/**
	 * Logs out, drops the user from CLib's list and stores it with an empty password, so the
	 * account is not logged in automatically again.
	 */
	private void Logout(UserInfo user)
	{
		if (user != null)
		{
			CLib.ClUserLogout(user.UserHandle);
			CLib.removeUserByUserHandle(user.UserHandle);
			user.password = "";
			SQLiteUtils.update_or_insert_user(SwitchAccountActivity.this, user, true, user.getUserType());
		}
	}

	private void showErrorDialog(int err_code,int handle)
	{
		final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(this);
		cDialog.setCancelable(true);
		cDialog.setTitle(getString(R.string.info_login_err));
		cDialog.setCanceledOnTouchOutside(true);
		String Msg = null;
		// Known last_err codes choose a specific message, and any other code falls back to the
		// generic login error.
		switch (err_code)
		{
		case 5:
			Msg = getString(R.string.bind_tip);
			break;
		case 6:
			Msg = getString(R.string.bind_full);
			break;
		case 1:
			Msg = getString(R.string.sys_dev_err_sn);
			break;
		case 2:
			Msg = getString(R.string.sys_dev_err_nikname);
			break;
		case 3:
			Msg = getString(R.string.sys_dev_err_pwd);
			break;
		case 4:
			Msg = getString(R.string.sys_dev_err_phone);
			break;
		case 8:
			Msg = getString(R.string.sys_dev_net_err);
			break;
		case 9:
			Msg = getString(R.string.sys_dev_server_busy);
			break;
		default:
			Msg = getString(R.string.sys_login_err);
			break;
		}
		cDialog.setMsg(Msg);
		cDialog.setPositiveButton(getString(R.string.common_ok), new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				cDialog.dismiss();
			}
		});
		cDialog.show();
	}

	/**
	 * Either button continues to gotoPage; when the checkbox is ticked, the user's newest Android
	 * version is stored under "no_remind" first.
	 */
	private void showUpdate(String version, int errNo, final UserInfo user, final int obj_handle)
	{
		View view = getLayout(R.layout.update_dialog);
		TextView update_spec = (TextView) view.findViewById(R.id.update_dialog_title);
		final CheckBox checkbox = (CheckBox) view.findViewById(R.id.update_dialog_checkBox);
		update_spec.setTextSize(18);
		update_spec.setText(version);
		checkbox.setVisibility(View.VISIBLE);
		final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(this);
		// The dialog height is four times the pixel size of 56 dp.
		int height = ScreenUtil.dp2px(this, 56)*4;
		cDialog.setDialogRealHeight(height);
		cDialog.setCancelable(true);
		cDialog.setTitle(getString(R.string.update));
		cDialog.setCanceledOnTouchOutside(true);
		cDialog.setContentView(view);
		cDialog.setPositiveButton(getString(R.string.update_now), new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (checkbox.isChecked())
				{
					ihomePref.edit().putString("no_remind", user.NewestVersionInfo.android_newest_version + "")
					.commit();
				}
				binder.start();
				cDialog.dismiss();
				AlertToast.showAlert(SwitchAccountActivity.this, getString(R.string.downloading_update));
				gotoPage(user, obj_handle);
			}
		});
		cDialog.setNegativeButton(getString(R.string.remind_later), new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (checkbox.isChecked())
				{
					ihomePref.edit().putString("no_remind", user.NewestVersionInfo.android_newest_version + "")
					.commit();
				}
				cDialog.dismiss();
				gotoPage(user, obj_handle);
			}
		});
		cDialog.show();
	}
	
	
	public void CallbackHandler(int event, int obj_handle, int err_no)
	{
		super.CallbackHandler(event, obj_handle, err_no);

		// Linkage events pass this check only if their obj_handle equals the current value, which
		// is 0 until a native login has run.
		if(login_user_handle != obj_handle){
			return;
		}
		
		SoftNewestVersionInfo softwareInfo = null;
		
		// The lookup may return null, so each branch checks user before using it.
		UserInfo user = CLib.UserLookup(obj_handle);
		switch (event)
		{
		case CLib.UE_LOGIN_OFFLINE:			// 用户登陆
			TimeOutHandler.removeMessages(0);
			dismissLoginPop();
			// When the first device's sub_type is IJ_003, it offers quick configuration with that
			// device's serial number, logs out and returns; any other case falls through into the
			// online handling.
			if (( user != null) && user.dev != null && user.dev.length > 0 && user.dev[0].sub_type == Slave.IJ_003)
			{
				final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(this);
				cDialog.setCancelable(true);
				cDialog.setTitle(getString(R.string.quik_add_suc));
				cDialog.setMsg(getString(R.string.quik_add_config_tip));
				cDialog.setCanceledOnTouchOutside(true);
				cDialog.setPositiveButton(getString(R.string.common_ok), new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(SwitchAccountActivity.this, QuikConfigerOne.class);
						Bundle bundle = new Bundle();
						bundle.putLong("dev_sn", user.dev[0].sn);
						intent.putExtras(bundle);
						startActivity(intent);
						cDialog.dismiss();
					}
				});
				cDialog.setNegativeButton(getString(R.string.common_cancle), new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						cDialog.dismiss();
					}
				});
				cDialog.show();
				CLib.ClUserLogout(obj_handle);
				return;
			}
		case CLib.UE_LOGIN_ONLINE:		// 用户重登录
			TimeOutHandler.removeMessages(0);
			// Only the first online event after a login does anything.
			if(!isRecvLoginEvent){
				isRecvLoginEvent=true;
				if (user != null)
				{
					SQLiteUtils.update_or_insert_user(this, user, true, user.getUserType());
					if (user.is_phone_user)
					{
						// The popup is hidden before opening the list. On the device path it stays
						// up until gotoPageByType finishes this activity and onDestroy dismisses
						// it.
						dismissLoginPop();//会先挑 wuJia列表页面，所以需要dismisspop
						UIHelper.showWujiaListPage(SwitchAccountActivity.this, obj_handle, isPhoneUser);
					}
					else if (user.dev != null && user.dev.length > 0)
					{
						softwareInfo = user.NewestVersionInfo;
						gotoPageByType(user.dev[0]);
					}
				}	
			}
			break;
		case CLib.UE_LOGIN_ERROR:		// 登录出错
			TimeOutHandler.removeMessages(0);
			dismissLoginPop();
			if (user != null)
			{
				showErrorDialog(user.last_err, obj_handle);
				// Error code 5 keeps the session; every other error logs it out.
				if (user.last_err != 5)
					CLib.ClUserLogout(obj_handle);
			}
			else
			{
				AlertToast.showAlert(this, getString(R.string.sys_login_err));
				CLib.ClUserLogout(obj_handle);
			}
			break;
		case CLib.LA_PHONE_LOGIN_FAILED:		// 联动用户登录失败
			Log.Activity.d("联动用户登录失败! err_no/callback_handle:" + err_no);
			dismissLoginPop();
			TimeOutHandler.removeMessages(0);
			AlertToast.showAlert(this, getString(R.string.sys_login_err));
			break;
		case CLib.LA_PHONE_LOGIN_SUCCESS:		// 联动用户登录成功
			Log.Activity.d("联动用户登录成功!");
			dismissLoginPop();
			TimeOutHandler.removeMessages(0);
			// A successful linkage login opens the linkage tabs and closes this screen.
			UIHelper.showPage(this, LinkageTabActivity.class, new Bundle());
			finish();
			break;
		}
	}

	/** 打开设备主界面 */
	public void gotoPageByType(DevInfo dev)
	{
		// Only IJ_808 devices put a handle and target class into the bundle; any other sub_type
		// sends BridgeActivity an empty bundle. Both cases finish this screen.
		if (dev == null)
			return;

		int obj_handle = dev.handle;
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		String deviceName = "";
		switch (dev.sub_type)
		{
		case Slave.IJ_808:
			bundle.putInt("handle", obj_handle);
			deviceName = AirPlugTabActivity.class.getName();
			bundle.putString("class", deviceName);
			break;
		}
		intent.putExtras(bundle);
		intent.setClass( this, BridgeActivity.class );
		startActivity(intent);
		finish();
	}
	
	/**
	 * Passes newVer to the download binder on connect; a disconnect leaves binder unchanged.
	 */
	private ServiceConnection UpdateConn = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = (UpdateService.DownloadBinder) service;
			binder.setVersion(newVer);
		}
	};
	
	private void setButtonEnableListener() {
		// The button is enabled only while the password field is non-empty; an empty username is
		// caught later by onClickLogin.
		btn_login.setEnabled(false);
		TextInputWatcher.TextListener l = new TextInputWatcher.TextListener(){

			@Override
			public void txtChangeListener(boolean isEmpty) {
				btn_login.setEnabled(!isEmpty);
				
			}
			
		};
		edt_password.addTextChangedListener((new TextInputWatcher(edt_password)).setTextInputListener(l));
	}
}
