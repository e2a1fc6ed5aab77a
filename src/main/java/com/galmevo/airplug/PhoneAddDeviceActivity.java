/*
 * Adds a device to the current account from a serial number and password, typed in or read from a
 * barcode through CaptureActivity, and then opens the device's control page. OnClickLogin checks
 * the input, then takes one of two routes. For phone users it calls CLib.ClUserAddDev, which
 * returns an OperResult whose int_out is later used for lookup, removal and logout. For other
 * users it registers a local user through UserManager.addUser. The outcome arrives later through
 * CallbackHandler, which routes it to eventCome, to the error handling or to addDeviceFinish. The
 * fields isHandling, opretAirplug and current_dev_sn hold the state of the pending add, and
 * finish() reads them to undo an add that has not completed.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.OperResult;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.DevUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SnTextWatcherUtils;
import com.ixnezo.utils.TextInputWatcher;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomProgressBarDialog;
import com.galmevo.linkage.datas.LinkageManager;

import java.util.regex.Pattern;

public class PhoneAddDeviceActivity extends BaseActivity{
	private Button btnLogin;
	private EditText edt_username,edt_password;
	private ImageView topImg;
	private ScrollView scroll;
	/**
	 * User handle taken from the "handle" intent extra (default 0) and passed to
	 * CLib.ClUserAddDev.
	 */
	private int handle = 0;
	/**
	 * True while an add is pending. It makes OnClickLogin refuse a second attempt and makes
	 * finish() undo the pending add, so every success path clears it before calling finish().
	 */
	private boolean isHandling = false;
	private Bundle Extras;
	/**
	 * Serial of the device being added, parsed from the input. Zero means no add is pending;
	 * finish() and showErrorDialog read it, and CallbackHandler uses it to filter events.
	 */
	private long current_dev_sn = 0;
	private boolean linkageLogSuccuess = false;  //联动登录成功，表示手机上也登录成功 并且在联动已经添加完成（能刷新出数据）
	/**
	 * Set when a scanned LAN linkage device is added. CallbackHandler then ignores info and
	 * add-finish events and uses the linkage failure messages instead.
	 */
	private boolean isAddLaLanDev=false;
	private String mScanSn="";    //扫码的sn
	/**
	 * Lets addDeviceFinish schedule the delayed finish only once. It is never reset, so one
	 * activity instance completes at most one add.
	 */
	private boolean isAddDevFinish = false;

	private CustomProgressBarDialog pDialog;
	private Handler addDevTimeOutHandler;
	private static final int WAIT_DEV_VER_DELAY = 1000;
	/**
	 * The DevInfo last passed to addDeviceFinish; a later call overwrites it before the delayed
	 * runnable reads it.
	 */
	private DevInfo mAddedDev;
	/**
	 * Password filled in automatically by addLaLanDev for LAN linkage devices.
	 */
	private final static String LA_LAN_DEV_DEF_PWD = "123456" ;
	@Override
	protected void initSubView() {
		edt_username = (EditText) findViewById(R.id.edit_adddevice_name);
		edt_password = (EditText) findViewById(R.id.edit_adddevice_pwd);
		btnLogin = (Button)findViewById(R.id.btn_adddevice_login);
		topImg = (ImageView) findViewById(R.id.top_img);
		scroll = (ScrollView) findViewById(R.id.scroll);
		scroll.setVerticalScrollBarEnabled(false);//将滚动条设置为不可见
		setSubViewOnClickListener(findViewById(R.id.btn_adddevice_barcode));
		setSubViewOnClickListener(btnLogin);

		// The IME "go" key on the password field hides the keyboard and submits. Returning true
		// consumes the action; other actions fall through.
		edt_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_GO) {
					ViewUtils.tryHideSoftInput(PhoneAddDeviceActivity.this, btnLogin);
					OnClickLogin();
					return true;
				}
				return false;
			}
		});
		if (ConfigUtils.airplug_vendorid == "youtai") {
			topImg.setVisibility(View.GONE);
		}
	}
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if(v==null)
			return;
		switch (v.getId()) {
		case R.id.btn_adddevice_barcode:
			onClickBarCode(v);
			break;
		case R.id.btn_adddevice_login:
			OnClickLogin();
			break;
		default:
			break;
		}

	}
	/**
	 * Request code 0 is the one onActivityResult checks for.
	 */
	public void onClickBarCode(View v)
	{
		Intent intent=new Intent();
		intent.setClass(this, CaptureActivity.class);
		startActivityForResult(intent, 0);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_phone_adddevice);
		// 获取页面的尺寸
		getActivitySize();
		AppStyleManager.setBtnClickSelectorStyleV2(this, btnLogin);
		addDevTimeOutHandler = new Handler();
		// With no extras, no watchers are attached in this block, but the hints and the button
		// enable listener below are still set.
		Extras = getIntent().getExtras();
		if (null != Extras) {
			handle = Extras.getInt("handle", 0);
			String scansn = Extras.getString("scansn");
			// For non-phone users, typing in either field clears isHandling (see
			// setTextChangeListener).
			if (!isPhoneUser) {
				setTextChangeListener(edt_username);
				setTextChangeListener(edt_password);
			}
			edt_username.addTextChangedListener(new SnTextWatcherUtils(edt_username));
			this.setTitle(this.getString(R.string.phone_adddevice_title));
			// A scanned serial locks the username field and moves focus to the password field,
			// whose keyboard opens after 500 ms.
			if(scansn != null && !scansn.equals("")) {
				edt_username.setText(scansn);
				edt_username.setEnabled(false);
				mScanSn = scansn;
				// A LAN linkage device returns here, before the hints and the button watchers below
				// are set up; addLaLanDev starts the add at once.
				if(isAddLaLanDev()){
					Log.Activity.e("53000");
					isAddLaLanDev = true;
					addLaLanDev();
					return;
				}
				ViewUtils.tryShowSoftInput(edt_password, 500);
				View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (v.equals(edt_password) && hasFocus) {
							// 上移页面，使输入框保持可见
							scroll.scrollBy(0, (int) (height*0.5f));
						}
					}
				};
				edt_password.setOnFocusChangeListener(listener);
			} else {
				edt_username.setEnabled(true);
				edt_username.clearFocus();
				edt_username.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					public void onFocusChange(View v, boolean hasFocus) {
						if (v.equals(edt_username)) {
							if (hasFocus) {
								//edt_username上获取到焦点
								new Handler().postDelayed(new Runnable() {
									public void run() {
										// 延迟后上移页面，使输入框保持可见
										scroll.scrollBy(0, (int) (height*0.5f));
									}
								}, 500);
							}
						}
					}
				});
			}
		}
		edt_username.setHint(getString(R.string.smart_socket_sn));
		edt_password.setHint(getString(R.string.login_phone_adddeice_pwd));

		setButtonEnableListener();
	}
	/**
	 * Tags tag_id1 and tag_id2 record whether the username and the password are non-empty. Each
	 * listener enables the button only when its own field is non-empty and the other field's tag
	 * is true. Example: username "1234" with an empty password gives tag1 true and tag2 false, so
	 * the button stays disabled; typing one password character makes it enabled.
	 */
	private void setButtonEnableListener() {
		btnLogin.setTag(R.string.tag_id1, false);
		btnLogin.setTag(R.string.tag_id2, false);
		btnLogin.setEnabled(false);
		TextInputWatcher.TextListener textUser = new TextInputWatcher.TextListener() {
			@Override
			public void txtChangeListener(boolean isEmpty) {
				if (!isEmpty && (Boolean)btnLogin.getTag(R.string.tag_id2)) {
					btnLogin.setEnabled(true);
				} else {
					btnLogin.setEnabled(false);
				}
				btnLogin.setTag(R.string.tag_id1, !isEmpty);
			}
		};
		TextInputWatcher.TextListener textPassword = new TextInputWatcher.TextListener() {
			@Override
			public void txtChangeListener(boolean isEmpty) {
				if (!isEmpty && (Boolean)btnLogin.getTag(R.string.tag_id1)) {
					btnLogin.setEnabled(true);
				} else {
					btnLogin.setEnabled(false);
				}
				btnLogin.setTag(R.string.tag_id2, !isEmpty);
			}
		};
		TextInputWatcher watcherUser = new TextInputWatcher(edt_username);
		TextInputWatcher watcherPassword = new TextInputWatcher(edt_password);
		edt_username.addTextChangedListener(watcherUser.setTextInputListener(textUser));
		edt_password.addTextChangedListener(watcherPassword.setTextInputListener(textPassword));
	}
	/**
	 * The button is re-enabled even when no dialog is showing, so the timeout and teardown paths
	 * always leave it clickable.
	 */
	private void dismissProgressBar() {
		if (null != pDialog && pDialog.isShowing()) {
			pDialog.dismiss();
			pDialog = null;
		}
		btnLogin.setEnabled(true);
	}
	/**
	 * Cancelling with the back key only removes the timeout. isHandling and opretAirplug keep
	 * their values, so a new click still shows the "handling" toast.
	 */
	private void initPdialog() {
		pDialog = new CustomProgressBarDialog(PhoneAddDeviceActivity.this);
		pDialog.setMsg(PhoneAddDeviceActivity.this.getString(R.string.handling));
		pDialog.setCancelable(true);
		pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// 返回键取消进度框
				addDevTimeOutHandler.removeCallbacks(runnable);
			}
		});
		pDialog.show();
	}

	//超时
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			dismissProgressBar();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(addDevTimeOutHandler != null) {
			addDevTimeOutHandler.removeCallbacks(runnable);
		}
		dismissProgressBar();
	}

	/**
	 * Non-null while a phone-user add is pending or being removed. It is cleared on a synchronous
	 * error, on an unsupported device, on UE_PHONE_USER_DEL_DEV_FINISH and on success.
	 */
	private OperResult opretAirplug = null;
	/**
	 * Checks run in this order: busy, empty serial, serial format, empty password. Spaces are
	 * removed first, so "1234 5678" is checked as "12345678". Long.valueOf is reached only after
	 * MyUtils.isSn has accepted the text.
	 */
	public void OnClickLogin() {
		if (isHandling || opretAirplug != null) {
			AlertToast.showAlert(PhoneAddDeviceActivity.this, getString(R.string.handling));
			return;
		}
		String username = edt_username.getText().toString().replaceAll(" ", "");
		String password = edt_password.getText().toString();
		if(username.length() <= 0) {
			AlertToast.showAlert(PhoneAddDeviceActivity.this, getString(R.string.v3_input_dev_sn));
			return;
		}
		if (!MyUtils.isSn(username)) {
			AlertToast.showAlert(PhoneAddDeviceActivity.this, getString(R.string.v3_input_right_dev_sn));
			return;
		}
		if(password.length() <= 0) {
			AlertToast.showAlert(PhoneAddDeviceActivity.this, getString(R.string.info_login_pwd));
			return;
		}
		current_dev_sn = Long.valueOf(username);
		// A nonzero synchronous ret ends the attempt here and clears the state. For ret 1, the
		// serial is looked up so that an unsupported device type gets its own message. On success
		// a progress dialog and a fresh 30 s timeout are started, and the result arrives in
		// CallbackHandler.
		if (isPhoneUser) {
			opretAirplug = CLib.ClUserAddDev(handle, username, password);
			if (opretAirplug == null) {
				isHandling = false;
				showErrorDialog(255);
				return;
			}
			if(opretAirplug.ret != 0) {
				DevInfo devInfo = null;
				if (opretAirplug.ret == 1) {
					if (MyUtils.isSn(username)) {
						devInfo = CLib.DevLookup(Long.parseLong(username));
					}
					if (devInfo != null) {
						if (Config.getInstance(this).isAppSupportDevice(devInfo.sub_type, devInfo.ext_type)) {
							CLib.showRSErro(this, opretAirplug.ret);
						} else {
							Log.Activity.d("-ss---xxxddd not dev supoort, sn = " + devInfo.sn + "subtype = " + devInfo.sub_type + "exttype = " + devInfo.ext_type);
							AlertToast.showAlert(this, getString(R.string.upgrade_unknown_dev));
						}
					} else {
						showErrorDialog(255);
					}
				} else {
					CLib.showRSErro(this, opretAirplug.ret);
				}
				isHandling = false;
				opretAirplug = null;
				return;
			}
			initPdialog();
			addDevTimeOutHandler.removeCallbacks(runnable);
			addDevTimeOutHandler.postDelayed(runnable, 30 * 1000);

			hideSoftware();

			btnLogin.setEnabled(false);
			isHandling = true;
		} else {
			loginLocalDev(username,password);
			hideSoftware();
		}
	}

	/**
	 * Refuses a serial already held by a user with a master device, or already present in the
	 * linkage account. If addUser returns 0 the result arrives later through CallbackHandler.
	 * Otherwise the activity finishes while isHandling is true, so finish() deletes the user named
	 * by the serial.
	 */
	private void loginLocalDev(String sn, String pwd) {
		UserInfo user = UserManager.sharedUserManager().findUserBySn(current_dev_sn);
		if (user != null && user.getMasterDeviceInfo() != null) {
			AlertToast.showAlert(PhoneAddDeviceActivity.this, PhoneAddDeviceActivity.this.getString(R.string.phone_adddevice_samesn));
			isHandling = false;
			return;
		}
		if (ConfigUtils.is_support_linkage) {
			// 已在联动账号下
			if (LinkageManager.getInstance().findDevBySn(current_dev_sn) != null) {
				AlertToast.showAlert(PhoneAddDeviceActivity.this, PhoneAddDeviceActivity.this.getString(R.string.linage_home_adddev_fail));
				return;
			}
		}
		Log.Activity.e("53000" + sn);
		isHandling = true;
		if (0 == UserManager.sharedUserManager().addUser(sn, pwd, true)) {
			AlertToast.showAlert(PhoneAddDeviceActivity.this, PhoneAddDeviceActivity.this.getString(R.string.handling));
		} else {
			AlertToast.showAlert(PhoneAddDeviceActivity.this, PhoneAddDeviceActivity.this.getString(R.string.phone_adddevice_fail));
			finish();
		}
	}

	@Override
	public void finish() {
		if(isHandling)
		{
			if(isPhoneUser)
			{
				if(opretAirplug!=null)
					CLib.ClUserLogout(opretAirplug.int_out);
				addDevTimeOutHandler.removeCallbacks(runnable);
				dismissProgressBar();
			}
			else
			{
				if(current_dev_sn!=0)
				{
					UserManager.sharedUserManager().deleteUserByName(""+current_dev_sn, (byte) 1);
				}
			}
		}
		super.finish();
	}
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		Log.Activity.d("---xxxddd add event="+event+" phoneHandle="+handle+" obj_handle="+obj_handle+" err_no="+err_no);
		if(!isPhoneUser)
		{
			UserInfo user=UserManager.sharedUserManager().findUserByHandle(obj_handle);
			if(user!=null)
			{
				if(user.nameIsSn())
				{
					if(Long.valueOf(user.username)!=current_dev_sn)
						return;
				}
				else
				{
					DevInfo devinfo=user.getMasterDeviceInfo();
					if(devinfo!=null&&devinfo.sn!=current_dev_sn)
						return;
				}
			}
		}
		switch (event) {
			case CLib.UE_INFO_MODIFY:
			// Both events are checked in eventCome. LAN linkage adds skip them and complete
			// through the LA_HOME events instead.
			case CLib.UE_PHONE_USER_ADD_DEV_FINISH:
				if (isAddLaLanDev) {
					return;
				}
				eventCome(obj_handle);
				break;
			case CLib.UE_LOGIN_ERROR: {
				if (isAddLaLanDev) {
					AlertToast.showAlert(this, getString(R.string.linkage_add_lan_dev_fail));
					return;
				}
				// The user is found by serial first, then by the event handle; if neither is found
				// the local user is removed and the page reset.
				UserInfo addUser = UserManager.sharedUserManager().findUserBySn(current_dev_sn);
				if (addUser == null) {
					addUser = CLib.ClUserGetInfo(obj_handle);
				}
				if (addUser == null) {
					UserManager.sharedUserManager().deleteUserByName(""+current_dev_sn, (byte) 1);
					current_dev_sn = 0;
					setPageEnable();
					return;
				}
				DevInfo master = addUser.getMasterDeviceInfo();
				// Slave devices cannot be added; the user is removed and the page closed.
				if (master != null && master.isSlave()) {
					AlertToast.showAlert(PhoneAddDeviceActivity.this, getString(R.string.info_add_device_no_slave));
					UserManager.sharedUserManager().deleteUserByName(""+current_dev_sn, (byte) 1);
					finish();
					return;
				}
				if (isPhoneUser) {
					// Only a pending phone-user add is rolled back here; in every case the serial
					// is then cleared and the page made usable again.
					if (opretAirplug != null) {
						phoneUserAddDeviceError(obj_handle, err_no);
					}
					current_dev_sn = 0;
					setPageEnable();
					return;
				}
				if (current_dev_sn != 0) {
					// 设备离线但已支持时仍视为添加成功
					if (err_no == 13 && !ConfigUtils.is_support_linkage && master != null
							&& Config.getInstance(this).isAppSupportDevice(master.sub_type, master.ext_type)) {
						UserManager.sharedUserManager().saveAllUserInfo(PhoneAddDeviceActivity.this);
						AlertToast.showAlert(PhoneAddDeviceActivity.this, getString(R.string.phone_adddevice_ok));
						isHandling = false;
						current_dev_sn = 0;
						finish();
						return;
					}
					UserManager.sharedUserManager().deleteUserByName(""+current_dev_sn, (byte) 1);
					showErrorDialog(addUser.last_err);
					current_dev_sn = 0;
					setPageEnable();
				}
				break;
			}
			// Fires after ClUserDelDev completes. Clearing opretAirplug is what lets OnClickLogin
			// accept a new attempt.
			case CLib.UE_PHONE_USER_DEL_DEV_FINISH:
				opretAirplug = null;
				setPageEnable();
				break;
			// The local user for the serial is removed and the list saved before the message is
			// shown. err_no 1 gets the linkage-specific message.
			case CLib.LA_HOME_ADDDEV_FAILED:
				UserManager.sharedUserManager().deleteUserByName(current_dev_sn + "", (byte) 1);
				UserManager.sharedUserManager().saveAllUserInfo(PhoneAddDeviceActivity.this);
				if (isAddLaLanDev) {
					AlertToast.showAlert(this, getString(R.string.linkage_add_lan_dev_fail));
					finish();

				} else {
					if (err_no == 1) {
						AlertToast.showAlert(PhoneAddDeviceActivity.this, PhoneAddDeviceActivity.this.getString(R.string.linage_home_adddev_fail));
					} else {
						AlertToast.showAlert(PhoneAddDeviceActivity.this, PhoneAddDeviceActivity.this.getString(R.string.phone_adddevice_fail));
					}
					linkageLogSuccuess = false;
					setPageEnable();
				}
				break;
			case CLib.LA_HOME_CHANGED:
			case CLib.LA_HOME_ADDDEV_CHANGED:
				// Success on these events means the device is now found in the linkage data under
				// the pending serial. Repeated events are absorbed by addDeviceFinish.
				DevInfo deviInfo = LinkageManager.getInstance().findDevBySn(current_dev_sn);
				if (deviInfo != null) {
					addDeviceFinish(deviInfo);
				}
				break;
			default:
				break;
		}

	}
	/**
	 * Returns the page to an idle, clickable state; opretAirplug and current_dev_sn are left to
	 * the caller.
	 */
	private void setPageEnable(){
		isHandling=false;
		btnLogin.setEnabled(true);
		addDevTimeOutHandler.removeCallbacks(runnable);
		dismissProgressBar();
	}

	/**
	 * showErrorDialog runs before current_dev_sn is cleared, so it removes the right serial.
	 * opretAirplug stays set until UE_PHONE_USER_DEL_DEV_FINISH.
	 */
	private void phoneUserAddDeviceError(int obj_handle, int err_no) {
		showErrorDialog(err_no);
		UserManager.sharedUserManager().deleteUserByName(""+current_dev_sn, (byte) 1);
		CLib.ClUserDelDev(opretAirplug.int_out);
		isHandling = false;
		current_dev_sn  =0;
	}


	/**
	 * count > 0 means characters were inserted, so a deletion alone does not clear isHandling.
	 */
	private void setTextChangeListener(EditText edt) {
		edt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (isHandling && count > 0) {
					isHandling = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private Runnable mDelayRunnable = new Runnable() {
		@Override
		public void run() {
			addDevFinishDelayed();
		}
	};

	//监听到设备上线表示手机上也登录成功 并且在联动已经添加完成
	private void addDeviceFinish(DevInfo addedDev){
		mAddedDev = addedDev;
		if(isAddDevFinish){
			return;
		}
		isAddDevFinish = true;
		btnLogin.postDelayed(mDelayRunnable, WAIT_DEV_VER_DELAY);
	}

	/**
	 * The state is cleared before finish() so that finish() does not undo the add. A control page
	 * opens only if the device is online, not flagged as low version, and accepted by
	 * checkDevData. For devices where isWunengDev is true, on_off_valid in eplug also decides
	 * between the control page and the list page with a "no data" toast.
	 */
	private void addDevFinishDelayed(){
		DevInfo addedDev = mAddedDev;
		AlertToast.showAlert(PhoneAddDeviceActivity.this, getString(R.string.phone_adddevice_ok));
		opretAirplug = null;
		isHandling = false;
		current_dev_sn = 0;
		finish();
		if (addedDev.is_online
				&& !addedDev.isDevVersionLow()
				&& ShareData.getDevTypeCallback().checkDevData(addedDev)) {
			WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(addedDev);
			Bundle bd = new Bundle();
			bd.putInt("handle", addedDev.handle);
			if (dev != null && dev.isWunengDev()) {
				if (addedDev.eplug != null &&
						addedDev.eplug.on_off_valid) {
					Log.Activity.d("xxxddd subtype = " + addedDev.sub_type + " exttype = " + addedDev.ext_type);
					ShareData.getDevTypeCallback().gotoControlPage(addedDev.sub_type, addedDev.ext_type,
							PhoneAddDeviceActivity.this, bd);
					System.out.println("xxxdd goto control page");
				} else {
					AlertToast.showAlert(PhoneAddDeviceActivity.this, getString(R.string.info_adddevice_no_data));
					UIHelper.showWujiaListPage(PhoneAddDeviceActivity.this, addedDev.handle, isPhoneUser);
				}
			} else {
				Log.Activity.d("xxxddd subtype = " + addedDev.sub_type + " exttype = " + addedDev.ext_type);
				ShareData.getDevTypeCallback().gotoControlPage(addedDev.sub_type, addedDev.ext_type,
						PhoneAddDeviceActivity.this, bd);
				System.out.println("xxxdd goto control page");
			}
		}
	}

	/**
	 * The device comes from int_out for phone users and from the user's master device otherwise. A
	 * logged-in, supported device completes the add. With linkage support, a non-phone user only
	 * saves and sets the flag, and completion waits for the LA_HOME events. An unsupported device
	 * is removed and the state cleared.
	 */
	private void eventCome(int obj_handle)
	{
		DevInfo devInfo = null;
		if (isPhoneUser) {
			if (opretAirplug != null) {
				devInfo = CLib.DevLookup(opretAirplug.int_out);
			}
		} else {
			UserInfo user = UserManager.sharedUserManager().findUserByHandle(obj_handle);
			if(user != null) {
				devInfo= user.getMasterDeviceInfo();
			}
		}
		if (devInfo != null && devInfo.isSlave()) {
			AlertToast.showAlert(PhoneAddDeviceActivity.this, getString(R.string.info_add_device_no_slave));
			UserManager.sharedUserManager().deleteUserByName(current_dev_sn+"", (byte) 1);
			dismissProgressBar();
			finish();
			return;
		}
		if(devInfo!=null && devInfo.is_login)
		{
			System.out.println("---devInfo.sub_type: "+Integer.toHexString(devInfo.sub_type)+", devInfo.ext_type: "+devInfo.ext_type);
			if(Config.getInstance(this).isAppSupportDevice(devInfo.sub_type,devInfo.ext_type))
			{
				System.out.println("---zhichi---");
				if(isPhoneUser)
				{
					addDeviceFinish(devInfo);
				}
				else
				{
					UserManager.sharedUserManager().saveAllUserInfo(PhoneAddDeviceActivity.this);

					if (ConfigUtils.is_support_linkage) {
						linkageLogSuccuess = true;
						return;
					}
					else {
						addDeviceFinish(devInfo);
					}
				}
			}
			else {
				Log.Activity.d("--xxxddd not supoort, sn = " + devInfo.sn + "subtype = " + Integer.toHexString(devInfo.sub_type) + "exttype = " + devInfo.ext_type);
				if(isPhoneUser)
				{
					CLib.ClUserDelDev(opretAirplug.int_out);
				}
				else
				{
					UserManager.sharedUserManager().deleteUserByHandle(obj_handle, (byte) 1);
				}
				AlertToast.showAlert(PhoneAddDeviceActivity.this, getString(R.string.upgrade_unknown_dev));
				dismissProgressBar();
				isHandling = false;
				opretAirplug = null;
				current_dev_sn = 0;
			}
		}
		else {
			// A device that is not logged in still counts as added when last_err is 0 or 13.
			if (devInfo != null && (devInfo.last_err == 13 || devInfo.last_err == 0)) {
				addDeviceFinish(devInfo);
			}
		}
	}
	//弹出自定义提示
	private void showErrorDialog(int last_err) {
		String text = getString(R.string.phone_adddevice_fail);
		switch (last_err) {
			case 1:
				text = getString(R.string.sys_dev_err_sn);
				break;
			case 3:
				text = getString(R.string.sys_dev_err_pwd);
				break;
			case 4:
				text = getString(R.string.sys_dev_err_phone);
				break;
			case 5:
				text = getString(R.string.bind_tip);
				break;
			case 6:
				text = getString(R.string.bind_full);
				break;
			case 8:
				text = getString(R.string.sys_dev_net_err);
				break;
			case 9:
				text = getString(R.string.sys_dev_server_busy);
				break;
			case 13:
				text = getString(R.string.sys_dev_offline);
				break;
			case 14:
				text = getString(R.string.sys_clone_dev);
				break;
			case 15:
				text = getString(R.string.sys_err_qrcode);
				break;
			case -2:
				text = getString(R.string.sys_dev_err_nikname);
				break;
			default:
				break;
		}
		AlertToast.showAlert(PhoneAddDeviceActivity.this, text);
		long[] sn_list = {current_dev_sn};
		LinkageManager.getInstance().communityDelDev(sn_list, (byte) 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==0)
		{
			if(resultCode==RESULT_OK)
			{
				String result=data.getStringExtra("RESULT");
				Pattern pattern = Pattern.compile("[0-9]*");
				String newString = "";
				for(int i = 0; i < result.length(); i++){
					if(pattern.matcher(result.charAt(i)+"").matches()){
						newString +=result.charAt(i);
					}
				}
				if(newString.length()==12)
				{
					this.edt_username.setText(newString);
					this.edt_username.setSelection(edt_username.getText().toString().length());
					edt_password.setText("");

				}
				else
				{
					AlertToast.showAlert(PhoneAddDeviceActivity.this, getString(R.string.scan_our_bar_code));
				}
			}
		}

	}
	//关闭软键盘
	private void hideSoftware() {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null && imm != null) {
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}
	/**
	 * True only for a device found on the LAN for the scanned serial that isLinkageLanDev reports
	 * as a linkage LAN device and whose la_info.home_id is 0.
	 */
	private boolean isAddLaLanDev(){
		DevInfo lanDev = DevUtils.getLanDev(mScanSn);
		if(lanDev!=null && lanDev.isLinkageLanDev() && lanDev.la_info.home_id==0){
			return true;
		}
		return false;
	}

	/**
	 * Fills the fixed password and hides the password field and button, then submits at once;
	 * OnClickLogin's checks still apply.
	 */
	private void addLaLanDev(){
		edt_password.setText(LA_LAN_DEV_DEF_PWD);
		edt_password.setVisibility(View.INVISIBLE);
		btnLogin.setVisibility(View.INVISIBLE);
		OnClickLogin();

	}
}
