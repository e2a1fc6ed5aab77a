/*
 * Lets the user set a device's nickname and password, but onCreate builds the page and then
 * forwards the intent extras to EplugModInfoNewActivity and finishes at once. Submitting runs
 * onClickMod, which validates with checkInput and then calls doModify. doModify marks each request
 * it sends as START and calls CLib. CallbackHandler records each result and calls doEvent, which
 * acts only when no request is still START: it shows any failures or opens the next page. The
 * shared dev field is reloaded from devHandle by refreshDev; a loading popup shown in onResume is
 * closed by the version check or by TimeOutHandler.
 */
package com.galmevo.eplug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.CameraDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.DevUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.io.UnsupportedEncodingException;

/**
 * Edits the nickname and password of a smart socket; on creation it forwards to
 * {@link EplugModInfoNewActivity}.
 */
public class EplugModInfoActivity extends BaseActivity{

	/**
	 * Limit in UTF-8 bytes, not characters, so eleven three-byte characters (33 bytes) are
	 * rejected. onCreate replaces it with the library's max_user_name_len when a limit is
	 * configured.
	 */
	private int MAX_NICKNAME_LEN = 32;

	/**
	 * Intent extra naming the page to open after a successful change; when it is absent, doEvent
	 * opens the device's control page.
	 */
	public static final String CLASS_NAME = "class_name";
	public static final String SLAVE_DEV_NAME_STRING = "slave_dev_name";
	/**
	 * Milliseconds before TimeOutHandler closes the loading popup if no valid device version has
	 * arrived.
	 */
	private static final int DEF_LOADING_TIME = 10000;

	private RelativeLayout rl_info_page;

	private EditText etDevSn;
	private EditText etDevBarCode;
	private EditText etDevName;
	private EditText etDevPwd;

	/**
	 * Read from the "handle" extra, 0 when absent; refreshDev uses it to look up dev, and it is
	 * passed on to the next page.
	 */
	private int devHandle = 0;
	private String slaveDevName = "";
	private String NextPageClassName = null;
	private View view_bg;
	private PopupWindow mPopLoading;

	private LinearLayout llBarCode;
	private Button btnDonotMatch;
	private Button btnOtherWayMatch;
	private Button mBtnOk;

	private Button btnCloudMatch;

	/**
	 * NONE means idle, START means a CLib request is in flight, and SUCESS or FAIL is set by
	 * CallbackHandler when the result event arrives.
	 */
	private enum MOD_STATE
	{
		NONE,
		START,
		SUCESS,
		FAIL
	};
	private MOD_STATE modNickname = MOD_STATE.NONE;
	private MOD_STATE modPasswd = MOD_STATE.NONE;
	/**
	 * Set by the common-control events, but checkMod and onClickMod do not read it.
	 */
	private MOD_STATE modBarCOde = MOD_STATE.NONE;

	/**
	 * checkInput refuses this password when the device supports changing it; refreshViews puts it
	 * into the hidden field when the device does not.
	 */
	private static String defPasswd = "123456";
	private DevInfo dev = null;
	/**
	 * Keeps the loading popup from being shown more than once per instance, even across pause and
	 * resume.
	 */
	private boolean shownLoading = false;

	@Override
	protected void initSubView() {
		super.initSubView();
		view_bg = findViewById(R.id.rl_smart_socket_info_entry);
		etDevSn =(EditText)findViewById(R.id.edit_socket_sn);
		etDevName = (EditText) findViewById(R.id.edit_socket_name);
		etDevPwd = (EditText) findViewById(R.id.edit_socket_pwd);
		etDevBarCode = (EditText) findViewById(R.id.edit_stripe_code);
		rl_info_page = (RelativeLayout) findViewById(R.id.rl_smart_socket_info_entry);
		btnCloudMatch = (Button) findViewById(R.id.btn_begin_match);
		btnOtherWayMatch = (Button) findViewById(R.id.btn_otherway_match);
		btnDonotMatch = (Button)findViewById(R.id.btn_pass_and_next_match);
		llBarCode = (LinearLayout)findViewById(R.id.layout_bar_code);
		mBtnOk = (Button)findViewById(R.id.btn_linkage_ok);
		etDevSn.setInputType(InputType.TYPE_NULL);
		etDevSn.setEnabled(false);

		etDevName.setText("");
		etDevName.setHint(R.string.hint_nickname);
		etDevPwd.setHint(R.string.hint_passwd);
		etDevBarCode.setHint(R.string.hint_stripe_code);

		btnDonotMatch.setVisibility(View.GONE);
		btnOtherWayMatch.setVisibility(View.GONE);
		btnCloudMatch.setText(R.string.common_ok);

		setSubViewOnClickListener(btnCloudMatch);
		setSubViewOnClickListener(mBtnOk);

		View loadingView = getLayout(R.layout.pop_loading);
		TextView tv_loadText = (TextView)loadingView.findViewById(R.id.TextView_pop_loading_text);
		tv_loadText.setText(R.string.linage_loading_dev_info);
		// Full-screen and not focusable; the flag passed is false.
		mPopLoading = new PopupWindow(loadingView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
	}

	/**
	 * Returns the first problem as a message string, or null when input is acceptable. Checks run
	 * in order: empty nickname (skipped for cameras), nickname byte length, then empty or default
	 * password, both only when the device supports password change. Reads dev, so it expects
	 * refreshDev to have found the device.
	 */
	private String checkInput()
	{
		String nickName = etDevName.getText().toString();
		String pwd = etDevPwd.getText().toString();
		etDevBarCode.getText().toString();

		if(!CameraDev.isCameraDev(dev)) {
			if(nickName.length() == 0)
			{
				return getString(R.string.eplug_modinfo_nickname_empty);
			}
		}
		try {
			int len = nickName.getBytes("utf-8").length;
			if (len > MAX_NICKNAME_LEN) {
				return getString(R.string.eplug_modinfo_nickname_toolong);
			}
		}  catch (UnsupportedEncodingException e1) {
			return getString(R.string.eplug_modinfo_nickname_invalid);
		}

		if(pwd.length() == 0 && dev.isSupportChangePwd())
		{
			return getString(R.string.eplug_modinfo_passwd_empty);
		}
		else if(pwd.equals(defPasswd) && dev.isSupportChangePwd()){
			return getString(R.string.eplug_modinfo_passwd_is_def);
		}
		return null;
	}

	/**
	 * Choosing "yes" clears the password and refocuses it for a new entry; choosing "no" calls
	 * doModify directly, skipping the default-password check.
	 */
	private void showDefPasswordNotice() {
		final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(this);
		cDialog.setCancelable(true);
		cDialog.setTitle(getString(R.string.smart_config_mode_change));
		String title = getString(R.string.eplug_modinfo_passwd_is_def);

		cDialog.setMsg(title);
		cDialog.setCanceledOnTouchOutside(true);
		cDialog.setNegativeButton(getString(R.string.eplug_modinfo_dialog_yes), new OnClickListener() {

			@Override
			public void onClick(View v) {
				etDevPwd.setText("");
				etDevPwd.setFocusableInTouchMode(true);
				etDevPwd.requestFocus();
				cDialog.dismiss();
			}
		});

		cDialog.setPositiveButton(getString(R.string.eplug_modinfo_dialog_no), new OnClickListener() {

			@Override
			public void onClick(View v) {
				doModify();
				cDialog.dismiss();
			}
		});

		cDialog.show();
	}

	private void doModify()
	{
		// Retries the lookup, since dev may still be null from onCreate. If it still fails, the
		// page closes.
		if(dev == null) {
			refreshDev();
		}
		if(dev == null) {
			AlertToast.showAlertCenter(this, getString(R.string.eplug_modinfo_dev_not_find));
			finish();
			return;
		}

		String nickName = etDevName.getText().toString();
		String pwd = etDevPwd.getText().toString();

		if(!CameraDev.isCameraDev(dev)) {
			if(nickName.length() > 0)
			{
				// Setting START before the call makes onClickMod refuse a second submit and makes
				// doEvent wait for this result. If nothing is sent, both states stay NONE and no
				// result event comes.
				modNickname = MOD_STATE.START;
				CLib.ClUserModifyNickname(dev.handle, nickName);
			}
		}

		{
			if(dev.isSupportChangePwd() && pwd.length() > 0)
			{
				modPasswd = MOD_STATE.START;
				CLib.ClUserModifyPassword(dev.handle, pwd);
			}
		}

		hideSoftware();

		// Low-version devices close the page without waiting for the results.
		if(dev.isDevVersionLow()){
			finish();
		}
	}

	public void onClickMod(View v)
	{
		// Either request still has a state other than NONE, so a second submission is refused.
		if(modNickname != MOD_STATE.NONE || modPasswd != MOD_STATE.NONE)
		{
			//正在处理中，防止二次提交
			AlertToast.showAlertCenter(this, getString(R.string.ishandling));
			return;
		}
		String Msg = checkInput();
		if(Msg != null)
		{
			// Identifies the default-password case by comparing message text, then offers the
			// dialog instead of a plain toast.
			if(Msg.equals(getString(R.string.eplug_modinfo_passwd_is_def)) && dev.isSupportChangePwd()) {
				showDefPasswordNotice();
			} else {
				AlertToast.showAlertCenter(this, Msg);
			}
			return;
		}

		doModify();
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if (v == null) {
			return;
		}

		int id = v.getId();
		// Both buttons submit through the same path.
		if (id == R.id.btn_begin_match) {
			onClickMod(v);
		} else if (id == R.id.btn_linkage_ok) {
			onClickMod(v);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_socket_edit_info_entry);
		initData();
		refreshViews();
		AppStyleManager.setBtnClickSelectorStyle(EplugModInfoActivity.this, btnCloudMatch, mBtnOk);
		AppStyleManager.setEditTextStyle(EplugModInfoActivity.this,etDevName,etDevSn,etDevPwd);
		if (null != dev) {
			// Prefills the nickname with the text for the device's type group.
			etDevName.setText(ShareData.getDevTypeCallback().getGroupTextRid(dev.sub_type, dev.ext_type));
		}
		if(CameraDev.isCameraDev(dev)) {
			etDevName.setVisibility(View.GONE);
		}

		if (ConfigUtils.getCLibInfo().limit != null) {
			MAX_NICKNAME_LEN = ConfigUtils.getCLibInfo().limit.max_user_name_len;
		}



		Bundle b = getIntent().getExtras();
		if(b == null)
		{
			b = new Bundle();
		}

		// putExtras runs after putExtra, so a "handle" key in the original extras replaces the
		// value set here.
		Intent intent = new Intent(EplugModInfoActivity.this, EplugModInfoNewActivity.class);
		intent.putExtra("handle", devHandle);
		intent.putExtras(b);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Shown only when LAN info exists but is not yet valid. It runs after a one-second delay,
		// and only if linkage is supported.
		if(!shownLoading && dev != null && dev.la_info != null && !dev.la_info.is_valid) {
			view_bg.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(ConfigUtils.is_support_linkage) {
						showLoadingPop();
						shownLoading = true;
						// Message 0 is removed by onPause and by checkDevVersionValid, so the
						// timeout fires only if neither runs first.
						TimeOutHandler.sendEmptyMessageDelayed(0, DEF_LOADING_TIME);
					}
				}
			}, 1000);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// shownLoading stays true, so a later onResume does not reopen the popup.
		dismissLoadingPop();
		TimeOutHandler.removeMessages(0);
	}

	/**
	 * Uses the slave_101 string when no next page was given, otherwise the slave name from the
	 * intent.
	 */
	private void initDefNickname() {
		if(NextPageClassName == null) {
			etDevName.setText(R.string.slave_101);
		} else {
			etDevName.setText(slaveDevName);
		}
	}

	private void initData() {
		setTitleVisibility(true);
		setTitle( getString(R.string.e_plug_info_title));

		Intent intent = getIntent();
		devHandle = intent.getIntExtra("handle", 0);
		NextPageClassName = intent.getStringExtra(CLASS_NAME);
		slaveDevName = intent.getStringExtra(SLAVE_DEV_NAME_STRING);
		if(null == slaveDevName){
			slaveDevName = "";
		}
		refreshDev();
		setPageHideSoftWare();
	}

	private void refreshViews() {
		refreshDev();
		if(dev != null) {
			etDevSn.setText(Long.toString(dev.sn));
			if (!dev.isSupportChangePwd()) {
				etDevPwd.setText(defPasswd);
				etDevPwd.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Phone users look the device up directly by handle. Otherwise the device is the master device
	 * of the user found by handle, with LAN info attached by serial number. If no user is found,
	 * dev keeps its previous value.
	 */
	private void refreshDev() {
		if(isPhoneUser) {
			dev = CLib.DevLookup(devHandle);
		} else {
			UserInfo u = UserManager.sharedUserManager().findUserByHandle(devHandle);
			if (u != null)
			{
				dev = u.getMasterDeviceInfo();
				if (dev != null)
				{
					dev.la_info = DevUtils.getLanDevInfo(dev.sn);
					Log.Activity.d("dev.sn:"+dev.sn);
					if (dev.la_info != null)
					{
						Log.Activity.d("dev.la_info.is_valid:"+dev.la_info.is_valid);
						Log.Activity.d("dev.la_info.is_la_new:"+dev.la_info.is_la_new);
					}
					else
					{
						Log.Activity.w("dev.la_info null");
					}
					if (dev.com_udp_info != null) {
						Log.Activity.d("dev.com_udp_info.has_recv_flag_pkt:" + dev.com_udp_info.has_recv_flag_pkt);
						Log.Activity.d("dev.com_udp_info.is_support_la:" + dev.com_udp_info.is_support_la);
					}
					else
					{
						Log.Activity.w("dev.com_udp_info null");
					}
				}
			}
		}
	}

	private void setPageHideSoftWare()
	{
		// A touch-down hides the keyboard and consumes the event; other actions go to performClick
		// and are not consumed.
		rl_info_page.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						hideSoftware();
						return true;
					default:
						break;
				}
				view.performClick();
				return false;
			}
		});
	}

	private void hideSoftware()
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if(getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null && imm != null)
		{
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * True once neither nickname nor password is in flight; the bar code state is ignored.
	 */
	private boolean checkMod()
	{
		if(modPasswd != MOD_STATE.START && modNickname != MOD_STATE.START)
		{
			return true;
		}
		return false;
	}

	private void doEvent() {
		if(checkMod()) {
			if(dev.isDevVersionLow()) {
				finish();
				return;
			}
			// Failure texts are joined with a space. If both fail, the toast shows the password
			// failure and then the nickname failure, and all states reset to NONE so the user can
			// submit again.
			String Msg = "";
			if(modPasswd == MOD_STATE.FAIL) {
				Msg += getString(R.string.sys_settings_pwd_fail);
			}
			if(modNickname == MOD_STATE.FAIL) {
				if(Msg.length() > 0) {
					Msg += " ";
				}
				Msg += getString(R.string.sys_settings_nickname_fail);
			}
			if(Msg.length() > 0) {
				AlertToast.showAlertCenter(this, Msg);
				modPasswd = MOD_STATE.NONE;
				modNickname = MOD_STATE.NONE;
				modBarCOde = MOD_STATE.NONE;
			}
			else
			{
				// On success, a page named in the intent wins; otherwise the device-type callback
				// opens the control page. Both receive the handle, and isFinishing stops a second
				// navigation.
				if(NextPageClassName != null && isFinishing() == false)	//custom next page, use custom
				{
					Bundle b = new Bundle();
					b.putInt("handle", devHandle);
					UIHelper.showPage(EplugModInfoActivity.this, NextPageClassName, b);
					finish();
				}
				else if (dev != null && isFinishing() == false) {
					Bundle b = new Bundle();
					b.putInt("handle", devHandle);
					ShareData.getDevTypeCallback().gotoControlPage(dev.sub_type, dev.ext_type, this, b);
					finish();
				}
			}
		}
	}

	/**
	 * Handles CLib events for device info updates and the results of the
	 * nickname, password and bar code changes.
	 */
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		Log.Activity.d("mod, event = " + event + " err = " + err_no);
		switch(event)
		{
			case CLib.UE_INFO_MODIFY:
				// Device info changed: reload dev, then update the password field's visibility and
				// the version-dependent buttons.
				refreshDev();
				checkSupportPwd();
				checkDevVersionValid();
				break;
			case CLib.UE_MODIFY_PASSWD_OK:
				UserManager.sharedUserManager().saveAllUserInfo(this);
				modPasswd = MOD_STATE.SUCESS;
				doEvent();	
				break;
			case CLib.UE_MODIFY_PASSWD_FAIL:
				modPasswd = MOD_STATE.FAIL;
				doEvent();
				break;
			case CLib.UE_MODIFY_NICKNAME_OK:
			// Nickname results come from two event families and are handled the same way.
			case CLib.SAE_SET_NICK_NAME_OK:
				UserManager.sharedUserManager().saveAllUserInfo(this);
				modNickname = MOD_STATE.SUCESS;
				doEvent();
				break;
			case CLib.UE_MODIFY_NICKNAME_FAIL:
			case CLib.SAE_SET_NICK_NAME_FAILED:
				modNickname = MOD_STATE.FAIL;
				doEvent();	
				break;
			case CLib.SAE_COMMON_CTRL_OK:
				modBarCOde = MOD_STATE.SUCESS;
				doEvent();
				break;
			case CLib.SAE_COMMON_CTRL_FAILED:
				modBarCOde = MOD_STATE.FAIL;
				doEvent();
				break;
			default:
				break;
		}
	}

	/**
	 * The isShowing check stops a second showAtLocation on an already open popup.
	 */
	private void showLoadingPop() {
		if(mPopLoading != null && !mPopLoading.isShowing()) {
			mPopLoading.showAtLocation(view_bg, Gravity.CENTER, 0, 0);
		}
	}

	private void dismissLoadingPop() {
		if(mPopLoading != null && mPopLoading.isShowing()) {
			mPopLoading.dismiss();
		}
	}

	private void checkSupportPwd() {
		if(dev != null) {
			if(dev.isSupportChangePwd()) {
				etDevPwd.setVisibility(View.VISIBLE);
			} else {
				etDevPwd.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns true once the device reports a valid version, which also cancels the timeout and
	 * closes the popup. A version that is too low shows only the OK button and hides the bar code
	 * and match controls.
	 */
	private boolean checkDevVersionValid() {
		if(dev != null && dev.dev_ver_is_valid) {
			TimeOutHandler.removeMessages(0);
			dismissLoadingPop();
			if(dev.dev_ver_is_too_low) {
				mBtnOk.setVisibility(View.VISIBLE);

				etDevBarCode.setVisibility(View.GONE);
				llBarCode.setVisibility(View.GONE);
				btnCloudMatch.setVisibility(View.GONE);
				btnOtherWayMatch.setVisibility(View.GONE);
				btnDonotMatch.setVisibility(View.GONE);
			}

			return true;
		}
		return false;
	}

	/**
	 * The timeout reloads dev, updates the password field and closes the popup. It does not check
	 * the message code and always reports the message as handled.
	 */
	private Handler TimeOutHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			refreshDev();
			checkSupportPwd();
			dismissLoadingPop();

			return true;
		}
	});
}
