/*
 * Changes a password kept locally through ConfigUtils after the user types the old password, a new
 * one and a confirmation. Each field's watcher stores whether that field is non-empty in one of
 * three boolean tags on the OK button, and the button is enabled only when all three are set. A
 * click checks the trimmed input in a fixed order and stops with an alert at the first failure. On
 * success it saves the new password, shows a toast and finishes.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.TextInputWatcher;
import com.ixnezo.view.AlertToast;

public class FaceChangePwdActivity extends BaseActivity {
	private Bundle Extras;
	private int handle=0;
	private Button BtnOk;
	private EditText edit_old;
	private EditText edit_new;
	private EditText confirm;
	private boolean dev_pwd=false;
	/**
	 * While true, ChangePwdClick returns at once; clearHandleEvent sets it back to false.
	 */
	private boolean isHandling=false;
	private Runnable clearHandleEvent;
	private static final int DELAY_CLEAR_RUNNABLE = 5000;
	
	private String  str_old;
	private String  str_new;
	private String  str_confirm;
	private boolean isMustMod; 			 //是否为强制修改密码的情况
	
	@Override
	protected void initSubView() {
		edit_old=(EditText) findViewById(R.id.edit_changepwd_input1);
		edit_new=(EditText) findViewById(R.id.edit_changepwd_input2);
		confirm=(EditText) findViewById(R.id.edit_changepwd_input3);
		BtnOk=(Button) findViewById(R.id.btn_changepwd_ok);
		clearHandleEvent = new Runnable() {
			public void run() {isHandling = false;}
		};

		setSubViewOnClickListener(BtnOk);
	}
	
	@Override
    protected void baseViewOnClickListerCallBack(View v)
    {
    	if(v == null)
    	{
    		return;
    	}
    	int id = v.getId();
    	if (id == R.id.btn_changepwd_ok) {
			ChangePwdClick(v);
		}
    }
	
	public void ChangePwdClick(View v)
	{
		if(isHandling)
		{
			return;
		}
		
		str_old=edit_old.getText().toString().trim();
		str_new=edit_new.getText().toString().trim();
		str_confirm=confirm.getText().toString().trim();
		
		// Checks run in this order: old and new non-empty, confirmation equal to new, new at most
		// 6 characters, new not "123456", new different from old, and old equal to the stored
		// password. For example, old "111111" with new "1234567" is rejected as too long before
		// the stored password is compared.
		if(str_old==null || str_old.length()<1)
		{
			AlertToast.showAlert(this, getString(R.string.layout_change_oldpwd));
			return;
		}
		
		if(str_new==null || str_new.length()<1)
		{
			AlertToast.showAlert(this, getString(R.string.layout_change_newpwd));
			return;
		}
		
		if(!str_confirm.equals(str_new))
		{
			AlertToast.showAlert(this, getString(R.string.info_changepwd_notsame));
			return;
		}
		
		if(str_new.length()>6)
		{
			AlertToast.showAlert(this, getString(R.string.info_changepwd_toolong));
			return;
		}
		
		if(str_new.equals("123456")){
			AlertToast.showAlert(this, getString(R.string.info_changepwd_too_simple));
			return;
		} 
		
		if(str_old.equals(str_new))
		{
			AlertToast.showAlert(this, getString(R.string.info_changepwd_same));
			return;
		}
		
		if(!ConfigUtils.getuserPass().equals(str_old))
		{//用户输入的老密码与实际不符
			AlertToast.showAlert(this, getString(R.string.info_changepwd_errold));
			return;
		}
		
		//修改了本地缓存。
		ConfigUtils.setUserPass(str_confirm);
		Toast.makeText(this, "密码修改成功", Toast.LENGTH_SHORT).show();
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_change_pwd);
		// BtnOk and the three fields are styled here, so initSubView must have assigned them by
		// this point.
		AppStyleManager.setBtnClickSelectorStyle(this, BtnOk);
		AppStyleManager.setEditTextStyle(this, edit_new, edit_old, confirm);
		Extras = this.getIntent().getExtras();
		if (Extras != null) {
			// handle falls back to 0 when the extra is absent.
			handle = Extras.getInt("handle",0);
		}
		setTitle(getString(R.string.face_change_password_title));
		
		setButtonEnableListener();
	}
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// While a forced change is required, every key, Back included, is consumed so the screen
    	// cannot be left.
    	if(isMustMod) {
    		return true ;
    	}
    	return super.onKeyDown(keyCode, event);
    }	
	private void setButtonEnableListener() {
		// Tag 1 tracks the new field, tag 2 the old field and tag 3 the confirmation. They start
		// false so the Boolean casts in the listeners never meet null, and the button starts
		// disabled.
		BtnOk.setTag(R.string.tag_id1, false);
		BtnOk.setTag(R.string.tag_id2, false);
		BtnOk.setTag(R.string.tag_id3, false);
    	BtnOk.setEnabled(false);
    	
		TextInputWatcher.TextListener listener_new = new TextInputWatcher.TextListener() {	
			@Override
			public void txtChangeListener(boolean isEmty) {
				// Each listener enables the button only if its own field is non-empty and the
				// other two tags are true, then records its own field's state.
				if(!isEmty && (Boolean)BtnOk.getTag(R.string.tag_id2) && (Boolean)BtnOk.getTag(R.string.tag_id3))
				{
					BtnOk.setEnabled(true);
				}else{
					BtnOk.setEnabled(false);
				}
				
				BtnOk.setTag(R.string.tag_id1, !isEmty);
			}
		};
		
		TextInputWatcher.TextListener listener_old = new TextInputWatcher.TextListener() {
			@Override
			public void txtChangeListener(boolean isEmty) {
				if(!isEmty && (Boolean)BtnOk.getTag(R.string.tag_id1) && (Boolean)BtnOk.getTag(R.string.tag_id3))
				{
					BtnOk.setEnabled(true);
				}else{
					BtnOk.setEnabled(false);
				}
				
				BtnOk.setTag(R.string.tag_id2, !isEmty);
			}
		};
		
		TextInputWatcher.TextListener listener_confirm = new TextInputWatcher.TextListener() {
			@Override
			public void txtChangeListener(boolean isEmty) {
				if(!isEmty && (Boolean)BtnOk.getTag(R.string.tag_id1) && (Boolean)BtnOk.getTag(R.string.tag_id2))
				{
					BtnOk.setEnabled(true);
				}else{
					BtnOk.setEnabled(false);
				}
				
				BtnOk.setTag(R.string.tag_id3, !isEmty);
			}
		};
		
		edit_new.addTextChangedListener(new TextInputWatcher(edit_new).setTextInputListener(listener_new));
		edit_old.addTextChangedListener(new TextInputWatcher(edit_old).setTextInputListener(listener_old));
		confirm.addTextChangedListener(new TextInputWatcher(confirm).setTextInputListener(listener_confirm));
	}
}
