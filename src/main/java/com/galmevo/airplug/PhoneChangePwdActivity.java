/*
 * Runs the change-password screen: it checks the old, new and confirm fields, then sends the
 * change through one of two back ends and waits for a callback event to report the outcome. If
 * linkage is supported and this is not a device password, the change goes through LinkageManager;
 * otherwise it goes through CLib using the handle from the intent. The OK button is enabled only
 * when all three fields are non-empty, and the three text listeners track this through tags on the
 * button. isHandling blocks repeat submits until a result event arrives or the five-second reset
 * timer fires.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.TextInputWatcher;
import com.ixnezo.view.AlertToast;
import com.galmevo.linkage.datas.LinkageManager;

public class PhoneChangePwdActivity extends BaseActivity
{
	private EditText edit_new, edit_old, confirm;
	private Button BtnOk;
	private Bundle Extras;
	/**
	 * Object handle from the intent extras; it stays 0 when no extras are passed.
	 */
	private int handle = 0;
	/**
	 * True when the screen edits a device password, which forces the CLib path and skips the local
	 * phone-user save.
	 */
	private boolean dev_pwd = false;
	private Runnable clearHandleEvent;
	private boolean isHandling = false;
	/**
	 * 5 * 1000 = 5000 ms, so a lost callback locks the button for at most five seconds.
	 */
	private final static int DELAY_CLEAR_RUNNABLE = 5 * 1000;

	@Override
	protected void initSubView()
	{
		edit_old = (EditText) findViewById(R.id.edit_changepwd_input1);
		edit_new = (EditText) findViewById(R.id.edit_changepwd_input2);
		confirm = (EditText) findViewById(R.id.edit_changepwd_input3);
		BtnOk = (Button) findViewById(R.id.btn_changepwd_ok);
		// Clears the in-flight flag when the delayed post fires, so the button works again even if
		// no result event ever arrives.
		clearHandleEvent = new Runnable() {

			@Override
			public void run() 
			{
				isHandling =false;
			}
		};
		
		setSubViewOnClickListener(BtnOk);
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if(v == null){
			return;
		}
		int id = v.getId();
		if (id == R.id.btn_changepwd_ok) {
			ChangePwdClick(v);
		}
	}

	public void ChangePwdClick(View v)
	{
		// Drops taps while a previous request is still pending.
		if(isHandling)
			return;
		String old = edit_old.getText().toString();
		String new_pwd = edit_new.getText().toString();
		String conf_pwd = confirm.getText().toString();
		// Maximum new-password length, read from the CLib limits on each tap.
		int max_pwd_len = ConfigUtils.getCLibInfo().limit.max_user_passwd_len;
		if (old == null || old.length() < 1)
		{
			AlertToast.showAlert(this, getString(R.string.layout_change_oldpwd));
			return;
		}
		if (new_pwd == null || new_pwd.length() < 1)
		{
			AlertToast.showAlert(this, getString(R.string.layout_change_newpwd));
			return;
		}
		// Checks run in a fixed order and stop at the first failure. For example, old "abc" and
		// new "abc" shows the same-password message before the length or confirm checks run.
		if (old.equals(new_pwd))
		{
			AlertToast.showAlert(this, getString(R.string.info_changepwd_same));
			return;
		}

		if (new_pwd.length() > max_pwd_len)
		{
			AlertToast.showAlert(this, "密码过长!");
			return;
		}

		// By this point conf_pwd equals new_pwd, so the linkage call below can send either value.
		if (!conf_pwd.equals(new_pwd))
		{
			AlertToast.showAlert(this, getString(R.string.info_changepwd_notsame));
			return;
		}

		if(ConfigUtils.is_support_linkage && !dev_pwd){
			LinkageManager mgr = LinkageManager.getInstance();
			// The old password is checked locally before any modify request is sent.
			if(!mgr.isSameUserPassword(old)){
				AlertToast.showAlert(this, getString(R.string.info_changepwd_errold));
				return;
			}
			int ret = mgr.userModify(LinkageManager.getInstance().getUserName(), conf_pwd);
			if(ret == 0){
				isHandling = true;
				// Removing any pending reset before posting keeps a single timer, restarted from
				// this tap.
				BtnOk.removeCallbacks(clearHandleEvent);
				BtnOk.postDelayed(clearHandleEvent, DELAY_CLEAR_RUNNABLE);
			}else{
				CLib.showRSErro(this, ret);
			}
		}else{
			// A wrong old password stops here, before ClUserModifyPassword is called.
			if (CLib.ClUserSamePassword(handle, old) == false)
			{
				AlertToast.showAlert(this, getString(R.string.info_changepwd_errold));
				return;
			}

			int ret = CLib.ClUserModifyPassword(handle, new_pwd);
			if (ret == 0)
			{
				isHandling = true;
				BtnOk.removeCallbacks(clearHandleEvent);
				BtnOk.postDelayed(clearHandleEvent, DELAY_CLEAR_RUNNABLE);
				// Phone accounts also store the new password in the local user table, so saved
				// login data matches the account.
				if (isPhoneUser && !dev_pwd)
				{
					UserInfo user = CLib.UserLookup(handle);
					if (user != null)
					{
						user.password = new_pwd;
						SQLiteUtils.update_or_insert_user(this, user, true, user.getUserType());
					}
				}
			}
			else
				AlertToast.showAlert(this, getString(R.string.sys_settings_pwd_fail));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_change_pwd);
		// BtnOk and the edit fields are used right after setContentView, so initSubView must
		// already have assigned them by this point.
		AppStyleManager.setBtnClickSelectorStyle(this, BtnOk);
		AppStyleManager.setEditTextStyle(this, edit_new, edit_old,confirm);
		Extras = getIntent().getExtras();
		if (Extras != null)
		{
			handle = Extras.getInt("handle", 0);
			dev_pwd = Extras.getBoolean("dev_pwd", false);
		}

		if (dev_pwd)
			setTitle(getString(R.string.mode_dev_pwd));
		else
			setTitle(getString(R.string.page_change_password_title));

		setButtonEnableListener();
	}

	/**
	 * The three tags record whether each field is non-empty: tag_id1 for new, tag_id2 for old,
	 * tag_id3 for confirm. They all start false, so the button stays disabled until every field
	 * has text.
	 */
	private void setButtonEnableListener() 
	{ 
		BtnOk.setTag(R.string.tag_id1, false);
		BtnOk.setTag(R.string.tag_id2, false);
		BtnOk.setTag(R.string.tag_id3, false);
		BtnOk.setEnabled(false);
		TextInputWatcher.TextListener newListener = new TextInputWatcher.TextListener() 
		{
			public void txtChangeListener(boolean isEmpty) 
			{
				// The button is enabled only if this field is non-empty and the other two tags are
				// true. This listener then stores its own state for the other listeners to read.
				if(isEmpty || !(Boolean)BtnOk.getTag(R.string.tag_id2) || !(Boolean)BtnOk.getTag(R.string.tag_id3)){
					BtnOk.setEnabled(false);
				}else{
					BtnOk.setEnabled(true);
				}
				BtnOk.setTag(R.string.tag_id1, !isEmpty);
			}
		};
		
		TextInputWatcher.TextListener oldListener = new TextInputWatcher.TextListener() 
		{
			public void txtChangeListener(boolean isEmpty) 
			{
				if(isEmpty || !(Boolean)BtnOk.getTag(R.string.tag_id1) || !(Boolean)BtnOk.getTag(R.string.tag_id3)){
					BtnOk.setEnabled(false);
				}else{
					BtnOk.setEnabled(true);
				}
				BtnOk.setTag(R.string.tag_id2, !isEmpty);
			}
		};
		
		TextInputWatcher.TextListener confirmListener = new TextInputWatcher.TextListener() 
		{
			public void txtChangeListener(boolean isEmpty) 
			{
				if(isEmpty || !(Boolean)BtnOk.getTag(R.string.tag_id1) || !(Boolean)BtnOk.getTag(R.string.tag_id2)){
					BtnOk.setEnabled(false);
				}else{
					BtnOk.setEnabled(true);
				}
				BtnOk.setTag(R.string.tag_id3, !isEmpty);
			}
		};
		edit_new.addTextChangedListener(new TextInputWatcher(edit_new).setTextInputListener(newListener));
		edit_old.addTextChangedListener(new TextInputWatcher(edit_old).setTextInputListener(oldListener));
		confirm.addTextChangedListener(new TextInputWatcher(confirm).setTextInputListener(confirmListener));
	}
	

	@Override
	public void CallbackHandler(final int event, final int obj_handle, final int callback_handle)
	{
		Log.CLib.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, callback_handle));
		super.CallbackHandler(event, obj_handle, callback_handle);

		Log.Annotation.e("---Recv a Handle  mesage, event = " + event);
		// The linkage success event saves the confirmed password for the linkage user name before
		// closing the screen.
		if(event == CLib.LA_PHONE_PASSWD_MODIFY_SUCCESS){
			isHandling = false;
			ConfigUtils.setLinkageUserPwd(LinkageManager.getInstance().getUserName(), confirm.getText().toString());
			AlertToast.showAlert(this, getString(R.string.sys_settings_pwd_ok));
			finish();
		}else if (event == CLib.UE_MODIFY_NICKNAME_FAIL)
		{
			CLib.showModifyNameDetailError(callback_handle);
		}
		else
			switch (event)
			{
			case CLib.UE_MODIFY_PASSWD_OK:
				AlertToast.showAlert(this, getString(R.string.sys_settings_pwd_ok));
				// Device users, not phone users, have all user info saved again through
				// UserManager.
				if (!isPhoneUser) // 非手机用户，设备用户
				{
					UserManager.sharedUserManager().saveAllUserInfo(this);
				}
				finish();
				break;
			case CLib.UE_MODIFY_PASSWD_FAIL:
				// A failure clears the lock at once rather than waiting for the timer.
				isHandling =false;
				AlertToast.showAlert(this, getString(R.string.sys_settings_pwd_fail));
				break;
			case CLib.LA_PHONE_PASSWD_MODIFY_FAILED:
				isHandling =false;
				AlertToast.showAlert(this, getString(R.string.sys_settings_pwd_fail));
				break;
			case CLib.UE_MODIFY_NICKNAME_OK:
				AlertToast.showAlert(this, getString(R.string.sys_settings_nickname_ok));
				if (!isPhoneUser) // 非手机用户，设备用户
				{
					UserManager.sharedUserManager().saveAllUserInfo(this);
				}
				finish();
				break;
			default:
				break;
			}
	}
}
