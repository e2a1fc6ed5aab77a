/*
 * Runs a login screen that signs in either a phone-number account through CLib or, when
 * ConfigUtils.is_support_linkage is set, a linkage user through LinkageManager. A tap on the login
 * button checks both fields, starts the login, shows a full-screen loading popup and arms
 * TimeOutHandler for 65 seconds. The result then arrives later in CallbackHandler, which cancels
 * the timeout and either opens the next page or shows an error. If the timeout fires first, the
 * attempt is logged out and reported as failed. The login button is enabled only while both fields
 * hold text and the privacy checkbox is ticked, and that state is tracked in two view tags. A
 * dropdown of saved accounts fills in the fields from local storage and can delete entries.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.LogUtils;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TextInputWatcher;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.EditViewPhoneTextWatcher;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.family.LinkageCommunityUtils;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机用户登录
 *
 */
public class PhoneLoginActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	/** 登录超时时间ms */
	private final static int LOGIN_TIMEOUT_DELAY = 65 * 1000;

    /**
     * Message code checked by clearEditPwdHandler. A message with this what value clears the
     * password field. The handler is passed to the phone field's EditViewPhoneTextWatcher in
     * initViews.
     */
    private final int MSGWHAT_CLEARPWD = 0X1234;

	private PopupWindow mAccountPop;
	private PopupWindow mPopLogin;

	private EditText edit_phone;
	private EditText edit_pwd;
	private Button btn_login;
	private Button btn_other;
	private TextView txt_problem;
	private CheckBox privacyCB;
	private TextView txt_register;

	private View view_bg;

	// Popwindow
	private ListView userList;
	/**
	 * Pixel offset of the first visible row. It is recorded by the scroll listener and restored,
	 * together with scrollPos, through setSelectionFromTop when the dropdown reopens, so the list
	 * keeps its place.
	 */
	private int scrollTop;
	private int scrollPos;

	// Userdata
	private List<UserInfo> Accounts;

    private String username;
	private String str_phone;
	private String str_pwd;

	/**
	 * One-shot guard for UE_LOGIN_ONLINE. The first online event clears it, so later online events
	 * do not open the list page again. UE_LOGIN_ERROR sets it back to true.
	 */
	private boolean allow_to_mainpage = true;
	/**
	 * Handle returned by ClUserLogin in phone mode. Outside linkage mode, CallbackHandler ignores
	 * events for any other handle, and the timeout logs out this handle. It stays 0 until a phone
	 * login starts.
	 */
	private int phone_handle = 0;
    /**
     * Read from the intent extras in non-linkage mode. It is forwarded to PhoneInputNumActivity,
     * and on a successful phone login it triggers addAPlugV3 and sets the related preference
     * flags.
     */
    private boolean is_v3_login = false;
    private PopupAccountAdapter userListAdapter;

    // 是否支持保存密码
    private boolean is_support_save_pwd = true;

	// 踢下线并重登录失败
	private boolean isKickedReloginFail = false;

	/** 上次登录的账户 */
	private String lastLkUser;
	// 是否已经进入到首页
	private boolean alreadyGoLinkageTab = false;
	// 登录错误标志
	private boolean loginErr = false;


	@Override
	protected void initSubView() {
		view_bg = findViewById(R.id.rel_phone_login);

		edit_phone = (EditText) findViewById(R.id.edit_loginphone_phone);
		edit_pwd = (EditText) findViewById(R.id.edit_loginphone_pwd);
		btn_login = (Button) findViewById(R.id.btn_loginphone_login);
		txt_problem = (TextView) findViewById(R.id.txt_loginphone_problem);
		btn_other = (Button) findViewById(R.id.btn_loginphone_save);
		txt_register = (TextView) findViewById(R.id.txt_loginphone_register_linkage_user);
		privacyCB = (CheckBox) findViewById(R.id.check_login_clause);
		ImageButton more = (ImageButton) findViewById(R.id.btn_loginphone_more);
		setSubViewOnClickListener(more);
		setSubViewOnClickListener(btn_login);
		setSubViewOnClickListener(txt_problem);
		setSubViewOnClickListener(btn_other);
		setSubViewOnClickListener(view_bg);
		setSubViewOnClickListener(txt_register);
		privacyCB.setOnCheckedChangeListener(this);

		// Linkage mode hides the problem link and the saved-account button. It also switches the
		// name field from phone input to plain text and shows the linkage register link.
		if (ConfigUtils.is_support_linkage) {
			txt_problem.setVisibility(View.GONE);
			more.setVisibility(View.GONE);
			edit_phone.setInputType(InputType.TYPE_CLASS_TEXT);
			edit_phone.setHint(R.string.linkage_user_register_hint);
			txt_register.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onBackBtnClick() {
		// 若被踢下线了，则直接退出应用
		if (ConfigUtils.is_support_linkage && LinkageManager.getInstance().isUserKicked()) {
			ActivityManagement.getInstance().AppExit(PhoneLoginActivity.this, isPhoneUser);
		}
		else {
			super.onBackBtnClick();
		}
	}

	@Override
	public void onBackPressed() {
		// 若被踢下线了，则直接退出应用
		if (ConfigUtils.is_support_linkage && LinkageManager.getInstance().isUserKicked()) {
			ActivityManagement.getInstance().AppExit(PhoneLoginActivity.this, isPhoneUser);
		}
		else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onclickMoreListener() {
		super.onclickMoreListener();
		dismissAccountPop();
	}

	/**
	 * Dispatches clicks by view id for the views registered in initSubView. A null view is
	 * ignored.
	 */
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if (v == null)
			return;
		switch (v.getId()) {
		case R.id.btn_loginphone_more:
			MoreAccountClick(v);
			break;
		case R.id.btn_loginphone_login:
			LoginBtnClick(v);
			break;
		case R.id.txt_loginphone_problem:
			ProblemTxtClick(v);
			break;
		case R.id.btn_loginphone_save:
			onClickOtherLogin(v);
			break;
		case R.id.rel_phone_login:
			OnClickBg(v);
			break;
		case R.id.txt_loginphone_register_linkage_user:
			OnClickRegisterLkUser();
			break;
		default:
			break;
		}
	}
	/**
	 * Reloads the saved phone users from SQLiteUtils on every tap, so the list reflects the
	 * current store. The popup is built lazily on first use because its width comes from
	 * edit_phone.getWidth(), which is 0 before layout. Repeated taps toggle the popup open and
	 * closed.
	 */
	public void MoreAccountClick(View v) {
		Accounts = SQLiteUtils.get_phone_user(this);
		userListAdapter.notifyDataSetChanged();
		if (mAccountPop == null)
			initPopwindow();
		if (mAccountPop.isShowing())
			mAccountPop.dismiss();
		else {
			userListAdapter.notifyDataSetChanged();
			// Restores the scroll position saved by the scroll listener before the list drops down
			// under the phone field.
			userList.setSelectionFromTop(scrollPos, scrollTop);
			mAccountPop.showAsDropDown(edit_phone, 0, -3);
		}
	}

	/**
	 * Also called with null from onAttachedToWindow. It returns silently while the privacy box is
	 * unticked. Spaces are stripped from the name field, so "12 34" becomes "1234" before it is
	 * checked and sent.
	 */
	public void LoginBtnClick(View v) {
		if (!privacyCB.isChecked()) {
			return;
		}
		dismissAccountPop();

		dissmissSoftKeyborad();
		str_phone = edit_phone.getText().toString().replace(" ", "");
		str_pwd = edit_pwd.getText().toString();
		LogUtils.d("NEW", str_phone);
		if (str_phone.length() <= 0) {
			AlertToast.showAlert(this, getString(R.string.info_phone_rightnum));
			return;
		}
		if (str_pwd.length() <= 0) {
			AlertToast.showAlert(this, getString(R.string.info_login_pwd));
			return;
		}
		System.out.println("---MyUtils.isPhoneNumber(str_phone): " + str_phone + ":" + MyUtils.isPhoneNumber(str_phone));
		UserInfo info = new UserInfo();

		// In linkage mode, a new login starts unless the typed name equals LinkageManager's
		// current user and none of the failure flags or loginErr is set. Example: current user
		// "alice", typed "alice", no flags set, so the code shows only the repeat-login notice and
		// sends no request.
		if (ConfigUtils.is_support_linkage) {
			lastLkUser = LinkageManager.getInstance().getUserName();
			LogUtils.d("NEW", "lastLkUser = " + lastLkUser);
			if (lastLkUser == null || str_phone.equals(lastLkUser) == false ||
					LinkageManager.getInstance().isUserLoginFailed() ||
					LinkageManager.getInstance().isUserPwdErr() ||
					LinkageManager.getInstance().isUserKicked() ||
					loginErr) {
				// The password is stored before userLogin returns, so it is saved even when the
				// request is rejected.
				if (is_support_save_pwd) {
					ConfigUtils.setLinkageUserPwd(str_phone, str_pwd);
				}
				Log.Activity.d("userLogin name:" + str_phone);
				int ret = LinkageManager.getInstance().userLogin(str_phone, str_pwd);
				Log.Activity.d("userLogin ret:" + ret);
				// A non-zero ret rejects the attempt at once. With ret 0, the outcome is handled
				// later in CallbackHandler through the LA_PHONE_LOGIN_* events.
				if (ret != 0) {
					AlertToast.showAlert(this, getString(R.string.sys_login_err));
				}
				else {
					LinkageManager.getInstance().setLastUserName(str_phone);

					// Clears the failure from an earlier attempt, which would otherwise make
					// gotoLinkageTab refuse to navigate.
					loginErr = false;
					showLoginPop();
					// The timeout must be removed by CallbackHandler, onKeyDown or onDestroy.
					// Otherwise it fires after 65000 ms and logs this attempt out.
					TimeOutHandler.sendEmptyMessageDelayed(0, LOGIN_TIMEOUT_DELAY);
				}
			}
			else {
				AlertToast.showShortAlert(this, getString(R.string.linkage_user_login_repeat));
			}
		}
		else if (MyUtils.isPhoneNumber(str_phone)) {// 如果登录的是手机号
			// Phone mode: a non-zero return with UserHandle 0 ends with an error. A non-zero
			// return that does carry a handle re-logs that handle in and then continues like a
			// fresh login.
			if (CLib.ClUserLogin(info, str_phone, str_pwd, 1) != 0) {
				if (info.UserHandle == 0) {
					AlertToast.showAlert(this, getString(R.string.sys_login_err));
					return;
				}
				CLib.ClUserRelogin(info.UserHandle);

			}
			showLoginPop();
			// Stored so that CallbackHandler can match incoming events and the timeout can log out
			// the right user.
			phone_handle = info.UserHandle;
			CLib.AddUser(info);
			TimeOutHandler.sendEmptyMessageDelayed(0, LOGIN_TIMEOUT_DELAY);
		}
		else {
			AlertToast.showAlert(this, getString(R.string.info_phone_rightnum));
		}
	}

	/**
	 * Opens PhoneInputCaptchaActivity in register mode and closes this page. The kicked flag is
	 * put straight on the intent, the other flags go through the bundle, and all of them arrive as
	 * extras.
	 */
	private void OnClickRegisterLkUser() {

		Intent i = new Intent();
		Bundle bd = new Bundle();
		bd.putBoolean("isRegister", true);
		bd.putBoolean("is_v3_login", true);

		i.putExtra("IsKickedReloginFail", isKickedReloginFail);

		i.setClass(this, PhoneInputCaptchaActivity.class);
		i.putExtras(bd);
		startActivity(i);
		finish();

	}

	/**
	 * Uses the login button's window token to hide the keyboard before validation and the loading
	 * popup.
	 */
	private void dissmissSoftKeyborad() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(btn_login.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Opens the phone-number page in non-register mode and forwards is_v3_login. This page stays
	 * on the back stack.
	 */
	public void ProblemTxtClick(View v) {
		dismissAccountPop();
		Intent i = new Intent();
		Bundle bd = new Bundle();
		bd.putBoolean("is_v3_login", is_v3_login);
		bd.putBoolean("isRegister", false);
		i.setClass(this, PhoneInputNumActivity.class);
		i.putExtras(bd);
		startActivity(i);
	}

	/**
	 * This button is hidden in initViews. Both this handler and the background tap only close the
	 * account dropdown.
	 */
	public void onClickOtherLogin(View v) {
		dismissAccountPop();
	}

	public void OnClickBg(View v) {
		dismissAccountPop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Everything below touches edit_phone, edit_pwd and btn_login, so those views must already
		// be bound by initSubView at this point.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.page_phone_login);
		// This page shows the privacy agreement (its clause), so the service may start from onStart on.
		SPUtils.getInstance().put("isShowPA", 1);
		AppStyleManager.setEditTextStyle(PhoneLoginActivity.this, edit_phone, edit_pwd);
		AppStyleManager.setBtnClickSelectorStyle(PhoneLoginActivity.this, btn_login);

		if (ConfigUtils.is_support_linkage) {
			// After a kick followed by a failed relogin, every other activity is finished, leaving
			// this page as the only screen. The back key then exits the app.
			isKickedReloginFail = getIntent().getBooleanExtra("IsKickedReloginFail", false);
			if (isKickedReloginFail) {
				ActivityManagement.getInstance().finishOtherActivity(this);
			}
		}
		else {
			Bundle bd = getIntent().getExtras();// 通过intent将用户名密码传过来
			if (bd != null) {
				username = bd.getString("username");

				String pass = bd.getString("password");

				// Prefills each field only when the extra is non-empty and moves the cursor to the
				// end of the text.
				if (username != null && username.length() > 0) {
					edit_phone.setText(username);
					edit_phone.setSelection(edit_phone.getText().toString().length());
				}

				if (pass != null && pass.length() > 0) {
					edit_pwd.setText(pass);
					edit_pwd.setSelection(edit_pwd.getText().toString().length());
				}
				is_v3_login = bd.getBoolean("is_v3_login", false);
			}
		}

		dismissLoginPop();// 销毁登录弹窗
		initViews();
		initLanMenu();

		// Runs after initViews, so these watchers are added after the formatting and length
		// watchers.
		setButtonEnableListener();
	}

	/**
	 *  设置按钮的可用性
	 */
	private void setButtonEnableListener() {

		// 当用户名和密码都输入框都输入内容且勾选了条款时，按钮就启用，
		// 否则按钮被禁用
		btn_login.setTag(R.string.tag_id1, false);
		// tag_id1 records that the phone field is non-empty and tag_id2 that the password field
		// is. Both start false with the button disabled. Each listener reads the other field's tag
		// before writing its own. Example: typing in the phone field while the password is empty
		// leaves the button off. Typing a password next finds tag_id1 true and, if the box is
		// ticked, enables it.
		btn_login.setTag(R.string.tag_id2, false);
		btn_login.setEnabled(false);

		TextInputWatcher.TextListener txtListener1 = new TextInputWatcher.TextListener() {
			@Override
			public void txtChangeListener(boolean isEmpty) {
				if (!isEmpty && (Boolean)btn_login.getTag(R.string.tag_id2) && privacyCB.isChecked()) {
					btn_login.setEnabled(true);
				}else {
					btn_login.setEnabled(false);
				}

				btn_login.setTag(R.string.tag_id1, !isEmpty);
			}
		};
		TextInputWatcher.TextListener txtListener2 = new TextInputWatcher.TextListener() {
			@Override
			public void txtChangeListener(boolean isEmpty) {
				if (!isEmpty && (Boolean)btn_login.getTag(R.string.tag_id1) && privacyCB.isChecked()) {
					btn_login.setEnabled(true);
				}else {
					btn_login.setEnabled(false);
				}

				btn_login.setTag(R.string.tag_id2, !isEmpty);
			}
		};
		edit_phone.addTextChangedListener(new TextInputWatcher(edit_phone)
				.setTextInputListener(txtListener1));
		edit_pwd.addTextChangedListener(new TextInputWatcher(edit_pwd)
				.setTextInputListener(txtListener2));
	}

	/** 初始化语言菜单 */
	private void initLanMenu() {
		// 联动版本不需要设置语言
		if (ConfigUtils.is_support_linkage) {
			// Returns before setMoreMenu, so no language menu is set in this mode.
			return;
		}

		// 初始化语言
		ArrayList<MoreMenuData> moreList = new ArrayList<>();
		// The menu offers only the other language: an "en" UI shows the Chinese entry, and any
		// other value shows English.
		if (language.equals("en")) {
			moreList.add(new MoreMenuData(R.drawable.more_menu_lang,
					getString(R.string.in_ch_cn)));
		} else {
			moreList.add(new MoreMenuData(R.drawable.more_menu_lang,
					getString(R.string.in_english)));
		}

		setMoreMenu(true, moreList, new CustomDialogInterface.OnClickListener() {

			@Override
			public void onClick(CustomDialogInterface cdi, int position,
								CharSequence itemName) {

				// Switching language restarts the app from SplashActivity and finishes this page,
				// so the screens are rebuilt in the new language.
				if (itemName.equals(getString(R.string.in_english))) {
					PhoneLoginActivity.this.ConfigUtils
							.setLanguage(PhoneLoginActivity.this.ConfigUtils
									.switchLanguage("en",
											PhoneLoginActivity.this
													.getBaseContext()));
					Intent loginintent = new Intent();
					loginintent.setClass(PhoneLoginActivity.this,
							SplashActivity.class);
					startActivity(loginintent);
					PhoneLoginActivity.this.finish();

				} else if (itemName.equals(getString(R.string.in_ch_cn))) {
					PhoneLoginActivity.this.ConfigUtils
							.setLanguage(PhoneLoginActivity.this.ConfigUtils
									.switchLanguage("zh",
											PhoneLoginActivity.this
													.getBaseContext()));
					Intent loginintent = new Intent();
					loginintent.setClass(PhoneLoginActivity.this,
							SplashActivity.class);
					startActivity(loginintent);
					PhoneLoginActivity.this.finish();
				}
			}
		});
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Auto-login when both fields were prefilled. If CLib already holds a logged-in user with
		// that name, a phone user is saved and the list page opens. A non-phone user gets an error
		// instead. With no such user, LoginBtnClick runs, which still requires the privacy box.
		if (edit_phone.getText().toString().length() > 0
				&& edit_pwd.getText().toString().length() > 0) {

			UserInfo info = CLib.UserLookupbyUsername(edit_phone.getText()
					.toString().replaceAll(" ", ""));

			if (info != null && info.is_login) {
				if (info.is_phone_user) {
					SQLiteUtils.update_or_insert_user(this, info, true, 0);
					UIHelper.showWujiaListPage(this, info.UserHandle, true);
				} else {
					dismissLoginPop();
					AlertToast.showAlert(this, getString(R.string.info_phone_rightnum));
				}
			} else {
				LoginBtnClick(null);
			}

		}
	}

	private void initViews() {
        // Adds a watcher that formats the phone field and receives the clear-password handler. A
        // password length limit is added only when CLib info and its limit block are present.
        edit_phone.addTextChangedListener(new EditViewPhoneTextWatcher(clearEditPwdHandler));
		if (ConfigUtils.getCLibInfo() != null
				&& ConfigUtils.getCLibInfo().limit != null) {
			edit_pwd.addTextChangedListener(new EditTextWatcher(
					ConfigUtils.getCLibInfo().limit.max_user_passwd_len));
		}
		if (ConfigUtils.is_support_linkage) {
			setTitle(getString(R.string.linkage_user_login));
		}
		else {
			setTitle(getString(R.string.login_phone_title));
		}

		btn_other.setVisibility(View.GONE);

		View pop = getLayout(R.layout.pop_loading);
		// Full-screen loading popup created non-focusable with a transparent background.
		// showLoginPop centres it over the page while a login is pending.
		mPopLogin = new PopupWindow(pop, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, false);
		mPopLogin.setBackgroundDrawable(new ColorDrawable(0));

		// Starts empty so that the adapter's getCount works before the first MoreAccountClick
		// loads the saved accounts.
		Accounts = new ArrayList<UserInfo>();
		userList = new ListView(this);
		userListAdapter = new PopupAccountAdapter(this);
		userList.setAdapter(userListAdapter);
		userList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// scrollPos is updated only when scrolling stops. scrollTop is the first child's
				// top, which is negative when that row is partly scrolled off. Example: a top of
				// -20 is restored as setSelectionFromTop(pos, -20).
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					scrollPos = userList.getFirstVisiblePosition();
				}

				if (Accounts != null) {
					View v = userList.getChildAt(0);
					// 获取、并记录当前第一个列表元素的位置(已经滚出屏幕的部分)
					scrollTop = (v == null) ? 0 : v.getTop();
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		userList.setDivider(null);
		colorUtils.SetBackgroundColor(userList, R.color.foreground);

	}

	@Override
	protected void onDestroy() {
		// Drops any pending timeout so it cannot log out or show a toast after the page is gone.
		TimeOutHandler.removeMessages(0);
		super.onDestroy();
	}

	private void initPopwindow() {
		// The dropdown matches the phone field's width and accepts touches outside its area.
		mAccountPop = new PopupWindow(userList, edit_phone.getWidth(),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mAccountPop.setOutsideTouchable(true);
	}

	private void dismissAccountPop() {
		if (mAccountPop != null && mAccountPop.isShowing()) {
			mAccountPop.dismiss();
		}
	}

	private void showLoginPop() {
		// The isShowing checks keep repeated calls from showing or dismissing the popup twice.
		if (mPopLogin != null && !mPopLogin.isShowing()) {
			mPopLogin.showAtLocation(view_bg, Gravity.CENTER, 0, 0);
		}
	}

	private void dismissLoginPop() {
		if (mPopLogin != null && mPopLogin.isShowing()) {
			mPopLogin.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the first back event (repeat count 0), the account dropdown is closed. In linkage
		// mode with the loading popup showing, back instead cancels the login: it dismisses the
		// popup, removes the timeout, logs the user out and consumes the key so the page stays
		// open. In all other cases the default back handling runs.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getRepeatCount() == 0) {
				dismissAccountPop();
				if (ConfigUtils.is_support_linkage) {
					// 停止登录
					if (mPopLogin != null && mPopLogin.isShowing()) {
						mPopLogin.dismiss();
						TimeOutHandler.removeMessages(0);
						LinkageManager.getInstance().userLogout(str_phone);
						return true;
					}
				}

			}
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows the same loading popup and arms the same 65 s timeout as a login started from the
	 * button.
	 */
	@Override
	protected void showProgress() {
		showLoginPop();
		TimeOutHandler.sendEmptyMessageDelayed(0, LOGIN_TIMEOUT_DELAY);
	}

	/**
	 * Every use of this handler posts or removes what = 0. Because the field is created with the
	 * activity, it runs on the main thread. When it fires, it logs out the pending attempt for the
	 * active mode, closes the popup and reports a login error.
	 */
	private Handler TimeOutHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (ConfigUtils.is_support_linkage) {
				LinkageManager.getInstance().userLogout(str_phone);
			}
			else {
				CLib.ClUserLogout(phone_handle);
			}

			// 关闭弹窗
			dismissLoginPop();
			AlertToast.showAlert(PhoneLoginActivity.this, getString(R.string.sys_login_err));
			return true;
		}
	});

	@Override
	public void CallbackHandler(int event, int obj_handle, int err_no) {

		super.CallbackHandler(event, obj_handle, err_no);
		// 判断callback_handle和该类获取的handle一致
		if (ConfigUtils.is_support_linkage || phone_handle == obj_handle) {
			LogUtils.d("NEW", "event = " + event);
			switch (event) {
			case CLib.UE_LOGIN_OFFLINE:
				// Offline only cancels the timeout. The loading popup stays up.
				TimeOutHandler.removeMessages(0);
				break;
			case CLib.UE_LOGIN_ERROR:// 登出结果
				// Phone mode: logs the handle out, turns its last_err into a message and re-arms
				// allow_to_mainpage so the next attempt can navigate.
				if (!ConfigUtils.is_support_linkage) {
					TimeOutHandler.removeMessages(0);
					CLib.ClUserLogout(obj_handle);
					UserInfo u2 = new UserInfo();
					u2 = CLib.UserLookup(obj_handle);
					if (u2 != null)
						showErrAlert(u2.last_err);
					else
						AlertToast.showAlert(this, getString(R.string.info_login_err));
					allow_to_mainpage = true;
					dismissLoginPop();
				}
				break;
			case CLib.UE_LOGIN_ONLINE:// 登录结果，我们只在这里面跳转页面
				TimeOutHandler.removeMessages(0);// 先移除登录超时消息
				if (allow_to_mainpage) {
					allow_to_mainpage = false;
					UserInfo user = CLib.UserLookup(obj_handle);
					LogUtils.d("NEW", "user = " + (user == null ? null : user.username));
					if (user != null) {
						// 跳转
						System.out.println("--user.is_phone_user: " + user.is_phone_user);
						if (user.is_phone_user) {

							// v3 logins also add the plug for this user and set the v3 and
							// phone-user preference flags before the user is saved.
							if (is_v3_login) {
								user.addAPlugV3(user, getBaseContext());
								ihomePref.edit().putBoolean("v3_phone_user", true).apply();
								if (!ConfigUtils.getAirPlugIsPhoneUser()) {
									ConfigUtils.setAirPlugIsPhoneUser();
								}
							}

							SQLiteUtils.update_or_insert_user(this, user, true, user.getUserType());

							dismissLoginPop();
							UIHelper.showWujiaListPage(this, obj_handle, true);

							ihomePref.edit().putBoolean("not_first_login", true).apply();
						} else {
							// A non-phone user only closes the popup. No page opens, and
							// allow_to_mainpage stays false.
							dismissLoginPop();
						}
					}
				}
				break;
			case CLib.LA_KICKED_BY_OTHER_USER:
				dismissLoginPop();
				TimeOutHandler.removeMessages(0);
				break;
			/* 联动事件 */
			case CLib.LA_USER_CHANGED:
			case CLib.LA_HOME_CHANGED:
			case CLib.LA_PHONE_LOGIN_SUCCESS:
				gotoLinkageTab();
				LogUtils.json("UserInfo", CLib.ClUserGetInfo(obj_handle));
				break;
			case CLib.LA_PHONE_LOGIN_FAILED:// 联动用户登录失败
				// Setting loginErr blocks gotoLinkageTab and lets LoginBtnClick retry with the
				// same name. If showLinkageErrMsg returns an empty message, the generic error is
				// shown instead.
				loginErr = true;// 控制是否跳转
				Log.Activity.e("联动用户登录失败! err_no/callback_handle:" + err_no);
				dismissLoginPop();
				TimeOutHandler.removeMessages(0);
				String errMsg = LinkageCommunityUtils.showLinkageErrMsg(this, err_no);
				if (TextUtils.isEmpty(errMsg)) {
					AlertToast.showAlert(this, getString(R.string.info_login_err));
				}
				break;
			default:
				break;
			}
		}
	}

	private void gotoLinkageTab() {
		// 获取是否登录成功
		LogUtils.d("NEW", "isUserInfoReady = " + LinkageManager.getInstance().isUserInfoReady(str_phone));
		// Navigates only once, only when the user data for str_phone is ready, only when no login
		// error was flagged, and only when LinkageManager's current user equals the typed name.
		if (!alreadyGoLinkageTab && LinkageManager.getInstance().isUserInfoReady(str_phone)) {
			// 若登录过程中发生错误，则不进入
			if (loginErr) {
				return;
			}

			String name = LinkageManager.getInstance().getUserName();
			if (name != null && name.equals(str_phone)) {
				final Intent intent = new Intent("com.hutlon.notification.limit_notification");
				intent.putExtra("com.hutlon.notification.is_limit", false);

				Log.Activity.d("联动用户登录成功!");
				alreadyGoLinkageTab = true;
				TimeOutHandler.removeMessages(0);
				dismissLoginPop();
				// 关闭之前的联动首页
				ActivityManagement.getInstance().finishActivity(LinkageTabActivity.class);
				UIHelper.showPage(this, LinkageTabActivity.class, new Bundle());
				finish();
			}
		}
	}

	private void showErrAlert(int last_err) {
		// Maps last_err codes to messages. Example: 3 shows info_login_wrongnickpwd. Codes 7, 0
		// and any unlisted value fall through to the generic login error.
		switch (last_err) {
		case 1:
			AlertToast.showAlert(this, getString(R.string.info_login_wrongsn));
			break;
		case 2:
			AlertToast.showAlert(this, getString(R.string.info_login_wrongnickname));
			break;
		case 3:
			AlertToast.showAlert(this, getString(R.string.info_login_wrongnickpwd));
			break;
		case 4:
			AlertToast.showAlert(this, getString(R.string.info_login_noregister));
			break;
		case 5:
			AlertToast.showAlert(this, getString(R.string.bind_tip));
			break;
		case 6:
			AlertToast.showAlert(this, getString(R.string.bind_full));
			break;
		case 8:
			AlertToast.showAlert(this, getString(R.string.sys_dev_net_err));
			break;
		case 9:
			AlertToast.showAlert(this, getString(R.string.sys_dev_server_busy));
			break;
		default:
			AlertToast.showAlert(this, getString(R.string.info_login_err));
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Recomputes the button state from both field tags. Boolean.TRUE.equals treats a missing
		// tag as false.
		btn_login.setEnabled(isChecked
				&& Boolean.TRUE.equals(btn_login.getTag(R.string.tag_id1))
				&& Boolean.TRUE.equals(btn_login.getTag(R.string.tag_id2)));
	}

    private Handler clearEditPwdHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSGWHAT_CLEARPWD) {
                edit_pwd.setText("");
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    /**
     * Reads the activity's Accounts list directly. getItem returns null, so all code here uses
     * Accounts.get(position) instead.
     */
    class PopupAccountAdapter extends BaseAdapter {

        private Context mContext;

        public PopupAccountAdapter(Context c) {
            mContext = c;
        }

        @Override
        public int getCount() {
            return Accounts.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            AccountHolder h;
            // Reuses row views through the AccountHolder stored in the view's tag. Listeners are
            // attached again on every bind, so the captured position always matches the row being
            // shown.
            if (convertView == null) {
                convertView = getLayout(R.layout.liststyle_main);
                h = new AccountHolder();
                h.initAccountHolder(convertView);
                AppStyleManager.setListItemClickSelectorStyle(PhoneLoginActivity.this, h.bar);
                convertView.setTag(h);
            } else {
                h = (AccountHolder) convertView
                        .getTag();
            }

            UserInfo user = Accounts.get(position);
            h.image.setVisibility(View.VISIBLE);

            h.username.setText(user.username);
            bitmapUtils.display(h.image, R.drawable.bind_phone_incon);
            bitmapUtils.display(h.delete, R.drawable.com_navigation_del);
            h.delete.setVisibility(View.VISIBLE);
            h.delete.setClickable(true);
            addClickListener(h, position);
            return convertView;

        }

    }

    private void addClickListener(final AccountHolder h, final int position) {
        h.bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfo user = Accounts
                        .get(position);

                edit_phone.setText(user.username);
                edit_phone.setSelection(user.username.length());

                // In linkage mode with password saving on, the stored password is filled in only
                // when it is non-empty; otherwise the field is left unchanged. In phone mode the
                // saved account's own password is used.
                if (ConfigUtils.is_support_linkage && is_support_save_pwd) {
                    String pwd = ConfigUtils.getLinkageUserPwd(user.username);
					if (pwd != null && !pwd.isEmpty()) {
						edit_pwd.setText(pwd);
						edit_pwd.setSelection(pwd.length());
					}
                }
                else {
                    edit_pwd.setText(user.password);
                    edit_pwd.setSelection(user.password.length());
                }

                if (mAccountPop.isShowing())
					mAccountPop.dismiss();
            }
        });

        h.delete
                .setOnClickListener(new View.OnClickListener() {
                    // Removes the account from the database and from the in-memory list. An empty
                    // list closes the popup, and otherwise the list redraws.
                    @Override
                    public void onClick(View v) {// 删除已保存的账户
                        UserInfo info = Accounts.get(position);
                        SQLiteUtils.remove_user(getApplicationContext(), info);
                        Accounts.remove(position);
                        if (Accounts.size() == 0) {
							if (mAccountPop.isShowing())
								mAccountPop.dismiss();
                        } else
							userListAdapter.notifyDataSetChanged();
                    }
                });
    }

    private class AccountHolder {
        public ImageView image;
        public TextView username;
        public ImageView delete;
        public View bar;

        /**
         * Binds the row's icon, name, delete icon and clickable bar from the inflated layout. A
         * null view leaves all four null.
         */
        public void initAccountHolder(View v) {
            if (v == null)
                return;
            image = (ImageView) v.findViewById(R.id.img_list_defualt);
            username = (TextView) v
                    .findViewById(R.id.txt_list_defualt_desp1);
            delete = (ImageView) v.findViewById(R.id.img_item_choose);
            bar = v.findViewById(R.id.rel_list_defualt);
        }
    }
}
