/*
 * Runs the phone-number entry step for either registration or password reset, chosen by the
 * isRegister extra. Next strips spaces, validates the number and asks CLib to start the matching
 * flow. CallbackHandler opens PhoneInputCaptchaActivity on success and passes along the phone, the
 * mode and is_v3_login. The save button has two separate controls: enabled reflects whether the
 * field is empty, and clickable blocks repeat taps while a request is pending.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.ixnezo.clib.CLib;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TextInputWatcher;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.EditViewPhoneTextWatcher;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;
import java.util.List;

public class PhoneInputNumActivity extends BaseActivity {
	private EditText edit_phone; // 账号
	private TextView txt_dir;// 服务协议
	private Button btn_save; // 下一步
	private TextView tv_problem;

	private Bundle Extras;
	private String str_phone;
	/**
	 * Stays false when there are no extras. When extras exist but lack the key, it defaults to
	 * true, meaning registration.
	 */
	private boolean isRegister; // 是否注册页传入;true注册;false重置密码
	private boolean is_v3_login = false;

	@Override
	protected void initSubView() {
		edit_phone = (EditText) findViewById(R.id.edit_phone_inputnum);
		txt_dir = (TextView) findViewById(R.id.txt_phone_inputnum_clause);
		btn_save = (Button) findViewById(R.id.btn_user_inputnum_save);
		tv_problem = (TextView) findViewById(R.id.txt_had_user);
		setSubViewOnClickListener(btn_save);
		setSubViewOnClickListener(txt_dir);
		setSubViewOnClickListener(tv_problem);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if (v == null) {
			return;
		}
		int id = v.getId();
		if (id == R.id.btn_user_inputnum_save) {
			NextClick(v);
		} else if (id == R.id.txt_phone_inputnum_clause) {
			ProblemTxtClick(v);
		} else if (id == R.id.txt_had_user) {
			HasUser(v);
		}
	}

	public void NextClick(View v) {

		int res;

		// Blocks more taps until a failure path or onStart calls enableSaveBtn again.
		disableSaveBtn();
		// Spaces are removed, so the number that is validated, sent and passed to the next screen
		// has no separators.
		str_phone = edit_phone.getText().toString().replace(" ", "");

		if (MyUtils.isPhoneNumber(str_phone)) {

			if (isRegister) { // 注册
				res = CLib.ClUserRegister(str_phone, 1);
			} else { // 重置密码
				res = CLib.ClUserResetPasswd(str_phone, 1);
			}

			// A return of 0 only means the request was accepted; the result comes later as a
			// CallbackHandler event.
			if (res == 0) {
				AlertToast.showAlert(this, getString(R.string.login_phone_rqvcode) + str_phone);
			} else {
				CLib.showRSErro(this, res);
				enableSaveBtn();
			}
		} else {
			AlertToast.showAlert(this, getString(R.string.info_phone_rightnum));
			enableSaveBtn();
		}
	}

	public void ProblemTxtClick(View v) {
		Intent intent = new Intent(this, UseClauseActivity.class);
		startActivity(intent);
	}

	public void HasUser(View v) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("is_v3_login", is_v3_login);
		intent.setClass(this, PhoneLoginActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_phone_inputnum);
		// This page shows the privacy agreement (its clause), so the service may start from onStart on.
		SPUtils.getInstance().put("isShowPA", 1);
		AppStyleManager.setEditTextStyle(this, edit_phone);
		AppStyleManager.setBtnClickSelectorStyle(this, btn_save);

		Extras = getIntent().getExtras();

		if (Extras != null) {
			isRegister = Extras.getBoolean("isRegister", true);
			is_v3_login = Extras.getBoolean("is_v3_login", false);
		}

		if (isRegister)
			setTitle(getString(R.string.login_phone_register_title));
		else {
			setTitle(getString(R.string.login_phone_findpwd));
			// The "already have an account" link only applies to registration, so it is hidden in
			// reset mode.
			tv_problem.setVisibility(View.GONE);
		}

		edit_phone.addTextChangedListener(new EditViewPhoneTextWatcher());
		setButtonEnableListener();
	}

	/**
	 * Starts disabled and follows only whether the field is empty. Clickability is handled
	 * separately by disableSaveBtn and enableSaveBtn.
	 */
	private void setButtonEnableListener() {
		btn_save.setEnabled(false);
		TextInputWatcher.TextListener listener = new TextInputWatcher.TextListener() {
			@Override
			public void txtChangeListener(boolean isEmpty) {
				btn_save.setEnabled(!isEmpty);
			}
		};
		edit_phone.addTextChangedListener(new TextInputWatcher(edit_phone).setTextInputListener(listener));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Makes the button usable again when returning to this screen, for example after the
		// captcha page, which was opened without re-enabling it.
		enableSaveBtn();
	}

	/**
	 * The menu offers only the language not currently in use. Choosing it switches the language
	 * and restarts from SplashActivity, keeping is_v3_login.
	 */
	public void addMoreButton() {
		List<MoreMenuData> lists = new ArrayList<MoreMenuData>();
		if (this.language.equals("en"))
			lists.add(new MoreMenuData(R.drawable.sys_add_open, getString(R.string.in_ch_cn)));
		else
			lists.add(new MoreMenuData(R.drawable.sys_add_open, getString(R.string.in_english)));

		this.setMoreMenu(true, lists, new CustomDialogInterface.OnClickListener() {

			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {
				if (text.equals(getString(R.string.in_english))) {
					ConfigUtils.switchLanguage("en", getBaseContext());
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putBoolean("is_v3_login", is_v3_login);
					intent.setClass(PhoneInputNumActivity.this, SplashActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (text.equals(getString(R.string.in_ch_cn))) {
					ConfigUtils.switchLanguage("zh", getBaseContext());
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putBoolean("is_v3_login", is_v3_login);
					intent.setClass(PhoneInputNumActivity.this, SplashActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});

	}

	private void disableSaveBtn() {
		btn_save.setClickable(false);
	}

	private void enableSaveBtn() {
		btn_save.setClickable(true);
	}

	@Override
	public void CallbackHandler(int event, int obj_handle, int callback_handle) {
		super.CallbackHandler(event, obj_handle, callback_handle);

		switch (event) {
		// Both OK events open the captcha screen with the same extras. The button stays
		// unclickable until onStart runs on return.
		case CLib.UE_PHONE_USER_REGISTER_OK:
			Intent intent = new Intent(this, PhoneInputCaptchaActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("str_phone", str_phone);
			bundle.putBoolean("isRegister", isRegister);
			bundle.putBoolean("is_v3_login", is_v3_login);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case CLib.UE_PHONE_USER_REGISTER_FAILED:
			AlertToast.showAlert(this, getString(R.string.login_phone_vcodefail));
			enableSaveBtn();
			break;
		case CLib.UE_PHONE_USER_RESET_OK:
			intent = new Intent(this, PhoneInputCaptchaActivity.class);
			bundle = new Bundle();
			bundle.putString("str_phone", str_phone);
			bundle.putBoolean("isRegister", isRegister);
			bundle.putBoolean("is_v3_login", is_v3_login);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case CLib.UE_PHONE_USER_RESET_FAILED:
			AlertToast.showAlert(this, getString(R.string.login_phone_vcodefail));
			enableSaveBtn();
			break;
		// An existing number is reported, and the button is released so another number can be
		// tried.
		case CLib.UE_PHONE_USER_REGISTER_EXISTED: // 手机号已注册
			AlertToast.showAlert(this, getString(R.string.info_phone_registered));
			enableSaveBtn();
			break;
		default:
			break;
		}

	}
}
