/*
 * Runs the screen where a phone user either finishes registration by entering an SMS captcha and a
 * new password, or, when ConfigUtils.is_support_linkage is set, creates a linkage account from a
 * user name and password. onCreate reads the extras and starts a TimeOutThread countdown, which
 * posts ticks to myMessageHandler so the resend button is updated on the UI thread. Text watchers
 * and the agreement checkbox decide when the save button is enabled. The save click goes through
 * register and then OkBtnClick, which validates the input and sends the request. Results arrive as
 * events in CallbackHandler, and TimeOutHandler fires if no answer comes within 65 seconds.
 */
package com.galmevo.airplug;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TextInputWatcher;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.family.LinkageCommunityUtils;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;

/**
 * 输入验证码的界面
 */
public class PhoneInputCaptchaActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{

	//加载动画的popwindow
	private PopupWindow mPopLogin;
	/**
	 * Overlay shown while a linkage account is being created; it is created only in linkage mode
	 * and stays null otherwise, which is why the show and dismiss helpers check for null.
	 */
	private PopupWindow mPopRegister;
	/**
	 * Anchor view that both loading overlays are centred on.
	 */
	private View view_bg;
	
	private EditText edit_captcha ;//验证码
	private EditText edit_phone;//手机号
	private EditText edit_setpwd ;//登陆密码
	private EditText edit_setpwd_again;//再次确认密码
	private Button btn_resend;//重新申请验证码
	private Button btn_save ;//保存密码
	private TextView txt_sent_phone  ;//显示验证码的手机号
	private TextView txt_sent_tip;//发送验证码的提示
	
	private CheckBox box ;//勾选已详细阅读并清楚知晓
	private LinearLayout layout_declare;//用户注册合同
	private TextView txt_had_user;//已有用户，去登录该账号
	
	/**
	 * 用户
	 */
	private String str_phone;
	/**
	 * 密码
	 */
	private String str_pwd;
	/**
	 * 区分是否是获取验证码v3登陆
	 */
	private boolean is_v3_login=false;
	/**
	 * Chooses between ClUserRegister and ClUserResetPasswd when a new captcha is requested;
	 * defaults to true when the extras don't set it.
	 */
	private boolean isRegister =true;//是否是注册，区别于登陆功能的发起登陆短信
	
	/**
	 * 是否已经进入列表页
	 */
	private boolean alreadyGoLinkageTab=false;
	
	/**
	 * 进入本页面前已有的联动用户名，为空时注册成功后直接关闭页面
	 */
	private String oldLinkageUserName =null;
	
	
	/**
	 * TimeOutHandler message code for the registration timeout; the login timeout uses code 0, and
	 * both wait LOGIN_TIMEOUT_DELAY, 65000 ms or 65 seconds.
	 */
	private static final int MSGWHAT_REG_TIMEOUT = 1;
	private static final int LOGIN_TIMEOUT_DELAY = 65000;
	
	private TimeOutThread timeout;//验证码倒计时线程
	/**
	 * Message codes for myMessageHandler: a countdown tick carrying the seconds left in arg1, and
	 * the end of the countdown.
	 */
	private static final int MSGWHAT_DEADTIME = 256;
	private static final int MSGWHAT_TIMEOUT = 257;
	
	/**
	 * Countdown start value in seconds; the thread ticks once per second, so the resend button
	 * stays disabled for about five minutes.
	 */
	private static final int CAPTCHA_OUTTIME = 300; //验证码过期时间
	private static final int CAPTCHA_LEN = 6;	//验证码长度
	/**
	 * Limit in UTF-8 bytes, not characters: 15 ASCII characters pass, but six 3-byte Chinese
	 * characters make 18 bytes and are rejected.
	 */
	private static final int MAX_LINKAGE_USER_NAME_LEN = 15;
	
	/**
	 * Mirrors the agreement checkbox and is read only by setBtnEnableForLinkage.
	 */
	private boolean isAgree =false;
	
	/**
	 * Cancels both pending timeouts. It is called whenever a create or login result arrives or the
	 * page is left, so a late timeout can't log the user out or show an error afterwards.
	 */
	private void removeMessage() {
		if (TimeOutHandler != null) {
			TimeOutHandler.removeMessages(0);
			TimeOutHandler.removeMessages(MSGWHAT_REG_TIMEOUT);
		}
	}
	
	/**
	 * Bound to the thread that builds the activity. Code 1 only hides the registering overlay. Any
	 * other code, which is 0 as posted after a successful create, logs the linkage user out, hides
	 * the login overlay and shows a login error.
	 */
	private Handler TimeOutHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == MSGWHAT_REG_TIMEOUT) {
				if (ConfigUtils.is_support_linkage) {
					dismissRegPop();
				}
			} else {
				if (ConfigUtils.is_support_linkage) {
					LinkageManager.getInstance().userLogout(str_phone);
				}
				dismissLoginPop();
				AlertToast.showAlert(PhoneInputCaptchaActivity.this, getString(R.string.sys_login_err));
			}
			return true;
		}
	});
	
    @Override
	protected void initSubView() {
		view_bg = findViewById(R.id.RelativeLayout_user_register_identifying);
		txt_sent_phone = (TextView) findViewById(R.id.TextViewt_user_register_identifying_phone);
		edit_captcha = (EditText)findViewById(R.id.editText_user_register_identifying);
		btn_resend =(Button)findViewById(R.id.Button_user_register_identifying_resend) ;
		edit_setpwd = (EditText)findViewById(R.id.EditText_user_register_set_pwd);
		edit_setpwd_again = (EditText)findViewById(R.id.EditText_user_register_set_pwd_again);
		btn_save = (Button) findViewById(R.id.btn_user_register_save);
		edit_phone = (EditText)findViewById(R.id.EditText_user_register_user_name);
		txt_sent_tip = (TextView) findViewById(R.id.TextViewt_user_register_identifying_phone_title);
		layout_declare = (LinearLayout) findViewById(R.id.rl_register_declare);
		txt_had_user=(TextView) findViewById(R.id.txt_linkage_had_user);
		
		box = (CheckBox)findViewById(R.id.check_register_clause) ;
		box.setOnCheckedChangeListener(this);

		setSubViewOnClickListener(btn_resend);
		setSubViewOnClickListener(btn_save);
		setSubViewOnClickListener(txt_had_user);
		setButtonEnableListener();
		
		// Linkage mode hides the captcha, the sent-to phone number and the resend controls, and
		// shows the user name field, the agreement block and the link for existing users. The two
		// loading overlays exist only in this mode.
		if(ConfigUtils.is_support_linkage){
			txt_sent_tip.setVisibility(View.INVISIBLE);
			txt_sent_phone.setVisibility(View.GONE);
			edit_captcha.setVisibility(View.GONE);
			btn_resend.setVisibility(View.GONE);
			edit_phone.setVisibility(View.VISIBLE);
			layout_declare.setVisibility(View.VISIBLE);
			txt_had_user.setVisibility(View.VISIBLE);
			
			View view = getLayout(R.layout.pop_loading);
			edit_setpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			edit_setpwd_again.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			// MATCH_PARENT for width and height makes the loading overlay cover the screen;
			// passing true makes it focusable, which keeps input away from the form while it
			// shows.
			mPopLogin = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			// Transparent background, so only the loading layout itself is drawn over the form.
			mPopLogin.setBackgroundDrawable(new ColorDrawable(0x00000000));
			
			// A second copy of the loading layout is inflated because one view can have only one
			// parent; its text is switched to the signing-up message.
			View viewReg = getLayout(R.layout.pop_loading);
			TextView textTv = (TextView) viewReg.findViewById(R.id.TextView_pop_loading_text);
			textTv.setText(R.string.sys_dev_signingup);
			mPopRegister = new PopupWindow(viewReg, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			mPopRegister.setBackgroundDrawable(new ColorDrawable(0x00000000));
		}
	}

    @Override
	protected void baseViewOnClickListerCallBack(View view) {
        if(view == null) {
			return;
		}

		switch (view.getId()) {
			// Save goes through register, which performs a linkage login first and then calls
			// OkBtnClick.
			case R.id.btn_user_register_save:
				register(view);
				break;
			case R.id.Button_user_register_identifying_resend:
				ResetBtnClick(view);
				break;
			case R.id.txt_linkage_had_user:
				hadUserClick();
				break;
			default:
				break;
		}
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_phone_inputcaptcha);
		AppStyleManager.setEditTextStyle(this, edit_phone, edit_captcha, edit_setpwd, edit_setpwd_again);
		AppStyleManager.setBtnClickSelectorStyle(this, btn_resend, btn_save);
		LogUtils.d("NEW","进入账号联动页面");
		// The extras give the phone number and the two mode flags. Without extras, str_phone stays
		// null, and OkBtnClick then takes the number from the edit field.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			str_phone = bundle.getString("str_phone");
			isRegister = bundle.getBoolean("isRegister", true);
			is_v3_login=bundle.getBoolean("is_v3_login",false);
		}
		
		/**设置标题**/
		if (ConfigUtils.is_support_linkage) {
			setTitle(getString(R.string.login_register));
		}else{
			setTitle(getString(R.string.login_phone_captcha_title));
		}
		txt_sent_phone.setText(str_phone);
		if (ConfigUtils.is_support_linkage) {
			// Captured before any account is created; LA_PHONE_CREATE_SUCCESS uses it to choose
			// between closing the page and logging in.
			oldLinkageUserName = LinkageManager.getInstance().getUserName();
		}
		
		// The countdown starts on entry in both modes, even though the resend button is hidden in
		// linkage mode.
		setReSendTimer();
	}
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Setting the flag while the thread sleeps lets it wake, decrement and leave the loop
		// without posting another tick, at most about one second later.
		if (timeout != null && !timeout.getStop()) {
			timeout.setStop(true);
		}
		removeMessage();
		dismissLoginPop();
		dismissRegPop();
	}
	
    /**
     * Receives the worker thread's messages on the UI thread. A tick writes the formatted
     * remaining time plus a suffix on the resend button; the end message re-enables and restyles
     * it.
     */
    Handler myMessageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSGWHAT_DEADTIME:
				btn_resend.setText(TimeUtils.durationFormatSecond(PhoneInputCaptchaActivity.this, msg.arg1) + getString(R.string.login_captcha_remaintime));
				break;
			case MSGWHAT_TIMEOUT:
				btn_resend.setEnabled(true);
				AppStyleManager.setBtnClickSelectorStyle(PhoneInputCaptchaActivity.this, btn_resend);
				btn_resend.setText(getString(R.string.login_captcha_timeout));
				break;
			}
			return false;
		}
	});
    
	/**
	 * 验证码重发倒计时线程
	 *
	 */
    public class TimeOutThread extends Thread {
    	/**
    	 * 是否停止线程
    	 */
    	private boolean stop = false;
    	
    	public void setStop(boolean stop) {
    		this.stop = stop;
    	}
    	
    	public boolean getStop() {
    		return this.stop;
    	}
    	
    	private int time;//倒计时时间
    	
    	public void setTime(int time) {
    		this.time = time;
    	}
    	
    	public int getTime() {
    		return this.time;
    	}
    	
    	/**
    	 * With a time of 0, run posts the end message at once and stops.
    	 */
    	public TimeOutThread() {
    		this.time = 0;
    	}
    	
    	public TimeOutThread(int time) {
    		this.time = time;
    	}
    	
    	/**
    	 * Each pass with time above 0 posts the current value, sleeps one second and decrements.
    	 * At 0 it posts MSGWHAT_TIMEOUT once and stops. Starting from 300, it posts 300, 299, ...
    	 * 1 and then the end message.
    	 */
    	@Override
    	public void run() {
    		while (!this.stop) {
    			if (this.time > 0) {
    				//开始倒计时
    				try {
    					//发送剩余时间
    					Message msg = new Message();
    					msg.what = MSGWHAT_DEADTIME;
    					msg.arg1 = this.time;
    					myMessageHandler.sendMessage(msg);
    					Thread.sleep(1000);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
    				this.time--;
    			} else {
    				//发送倒计时结束
    				Message msg = new Message();
    				msg.what=MSGWHAT_TIMEOUT;
    				myMessageHandler.sendMessage(msg);
    				this.stop = true;
    			}
    		}
    	}
	}
    
    /**设置保存按钮的可使用状态*/
    private void setButtonEnableListener () {
    	// Tags tag_id1, tag_id2 and tag_id3 record whether the captcha, password and confirmation
    	// fields are non-empty. Each listener combines its own state with the other two tags and
    	// then stores its own tag.
    	btn_save.setTag(R.string.tag_id1, false);
    	btn_save.setTag(R.string.tag_id2, false);
    	btn_save.setTag(R.string.tag_id3, false);
    	btn_save.setEnabled(false);
    	//验证码监听
    	TextInputWatcher.TextListener captchaListener = new TextInputWatcher.TextListener() {
			@Override
			public void txtChangeListener(boolean isNull) {
				// The save button is enabled only when this field and the other two tagged fields
				// are all non-empty.
				if (isNull || !(Boolean)btn_save.getTag(R.string.tag_id2) || !(Boolean)btn_save.getTag(R.string.tag_id3)) {
					//不可用
					btn_save.setEnabled(false);
				} else {
					//可用
					btn_save.setEnabled(true);
				}
				btn_save.setTag(R.string.tag_id1, !isNull);
			}
		};
		
		//密码监听
		TextInputWatcher.TextListener pwdListener = new TextInputWatcher.TextListener() {
			@Override
			public void txtChangeListener(boolean isNull) {
				if (isNull || !(Boolean)btn_save.getTag(R.string.tag_id1) || !(Boolean)btn_save.getTag(R.string.tag_id3)) {
					//不可用
					btn_save.setEnabled(false);
				} else {
					//可用
					btn_save.setEnabled(true);
				}
				btn_save.setTag(R.string.tag_id2, !isNull);
				
				// In linkage mode the captcha field is hidden and tag_id1 stays false, so the
				// linkage rule overrides the tag-based result.
				if (ConfigUtils.is_support_linkage) {
					setBtnEnableForLinkage();
				}
			}
		};
		
		//再次密码监听
		TextInputWatcher.TextListener pwdAgainListener = new TextInputWatcher.TextListener() {
			@Override
			public void txtChangeListener(boolean isNull) {
				if (isNull || !(Boolean)btn_save.getTag(R.string.tag_id1) || !(Boolean)btn_save.getTag(R.string.tag_id2) ) {
					//不可用
					btn_save.setEnabled(false);
				} else {
					//可用
					btn_save.setEnabled(true);
				}
				btn_save.setTag(R.string.tag_id3, !isNull);
				
				if (ConfigUtils.is_support_linkage) {
					setBtnEnableForLinkage();
				}
			}
		};
		
		// The user name field uses only the linkage rule, since it is shown only in that mode.
		TextInputWatcher.TextListener phoneListener = new TextInputWatcher.TextListener() {
			@Override
			public void txtChangeListener(boolean isNull) {
				setBtnEnableForLinkage();
			}
		};
		
		edit_captcha.addTextChangedListener(new TextInputWatcher(edit_captcha).setTextInputListener(captchaListener));
		edit_setpwd.addTextChangedListener(new TextInputWatcher(edit_setpwd).setTextInputListener(pwdListener));
		edit_setpwd_again.addTextChangedListener(new TextInputWatcher(edit_setpwd_again).setTextInputListener(pwdAgainListener));
		edit_phone.addTextChangedListener(new TextInputWatcher(edit_phone).setTextInputListener(phoneListener));
    }
    
    /**
     * Enables save only when the user name, password and confirmation are non-empty and the
     * agreement box is checked; the captcha is not considered.
     */
    private void setBtnEnableForLinkage () {
    	String phone = edit_phone.getText().toString();
    	String pwd = edit_setpwd.getText().toString();
    	String pwdAgain = edit_setpwd_again.getText().toString();
    	if (phone.isEmpty() || pwd.isEmpty() || pwdAgain.isEmpty() || !isAgree) {
			//不可用
			btn_save.setEnabled(false);
		} else {
			//可用
			btn_save.setEnabled(true);
		}
    }
    
	/**
	 * Disables resend and starts a fresh countdown. The button is re-enabled only by the end
	 * message, so the previous thread has normally finished before a new one starts.
	 */
	private void setReSendTimer(){
		btn_resend.setBackgroundResource(R.drawable.controls_btn_backgroudlight_selector);
		btn_resend.setEnabled(false);
		timeout=new TimeOutThread(CAPTCHA_OUTTIME);
		timeout.start();
	}
	
	/**
	 * Restarts the countdown before asking for a new code; a non-zero result from the request is
	 * shown through showRSErro.
	 */
	public void ResetBtnClick(View v){
		int res = 0;
		setReSendTimer();
		if (isRegister) {
			res=CLib.ClUserRegister(str_phone, 1);
		} else {
			res=CLib.ClUserResetPasswd(str_phone, 1);
		}
		if(res!=0){
			CLib.showRSErro(PhoneInputCaptchaActivity.this, res);
		}
	}

	public void OkBtnClick(View v){
		String str_captcha;
		// Spaces are removed before the length check, so a code typed as "123 456" counts as six
		// digits.
		str_captcha = edit_captcha.getText().toString().replace(" ", "");
		str_pwd = edit_setpwd.getText().toString();
		String str_repwd = edit_setpwd_again.getText().toString();
		// In linkage mode, or when no number came with the extras, the number is taken from the
		// edit field and trimmed.
		if (ConfigUtils.is_support_linkage || TextUtils.isEmpty(str_phone)) {
			str_phone = edit_phone.getText().toString().trim();
		}
		int res =0;
		
		if (!ConfigUtils.is_support_linkage) {
			// Only codes shorter than CAPTCHA_LEN are rejected here; longer ones are sent on.
			if(str_captcha.length() < CAPTCHA_LEN){
				AlertToast.showAlert(PhoneInputCaptchaActivity.this, getString(R.string.info_phone_input_rightvcode));
				return;
			}
			
			if (!MyUtils.isPhoneNumber(str_phone)) {
				AlertToast.showAlert(PhoneInputCaptchaActivity.this, getString(R.string.info_phone_rightnum));
				return;
			}
		}

		// Password checks run in both modes: both fields must be non-empty and equal before any
		// request is made.
		if(str_pwd.length() <= 0){
			AlertToast.showAlert(PhoneInputCaptchaActivity.this, getString(R.string.info_phone_input_pwd));
			return;
		}
		if(str_repwd.length() <= 0){
			AlertToast.showAlert(PhoneInputCaptchaActivity.this, getString(R.string.info_phone_input_pwd_again));
			return;
		}
		if(!str_pwd.equals(str_repwd)){
			AlertToast.showAlert(PhoneInputCaptchaActivity.this, getString(R.string.info_phone_input_not_same));
			return;
		}
		
		if(ConfigUtils.is_support_linkage){
			// The pair is saved through ConfigUtils before the byte-length check below.
			ConfigUtils.setLinkageUserPwd(str_phone, str_pwd);
			byte[] nameByte = null;
			try {
				nameByte = str_phone.getBytes("UTF-8");
				if (nameByte.length > MAX_LINKAGE_USER_NAME_LEN) {
					AlertToast.showAlert(this, getString(R.string.common_name_too_long));
					return;
				}
			} catch (final Exception e) {
				Log.Activity.e("str_phone utf8 tranvers failed , name = " + str_phone + " errmsg = " + e.getMessage());
				return;
			}
			// A result of 0 means the create request was accepted. The outcome arrives later as
			// LA_PHONE_CREATE_SUCCESS or LA_PHONE_CREATE_FAILED, so the overlay and the 65-second
			// timeout are armed here.
			res = LinkageManager.getInstance().userCreate(str_phone, str_pwd);
			LogUtils.d("NEW","ret= "+res);
			if(res ==0){
				showRegPop();
				TimeOutHandler.sendEmptyMessageDelayed(MSGWHAT_REG_TIMEOUT, LOGIN_TIMEOUT_DELAY);
			}
		}else{
			res=CLib.ClUserSendVcode(str_phone, str_pwd, str_captcha, 1);
		}
		// After a request is accepted, save stays non-clickable until a failure event makes it
		// clickable again.
		if (res != 0) {
			CLib.showRSErro(this, res);
		}else{
			btn_save.setClickable(false);
		}
	}
	
	@Override
	public void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		LogUtils.d("NEW", "event="+event);
		// userNode is the output record for ClUserLogin in the UE_PHONE_USER_GOOD_VCODE case;
		// since is_phone_user is set here, the check in UE_LOGIN_ERROR always passes.
		final UserInfo userNode = new UserInfo();
		userNode.is_phone_user = true;
		switch (event) {
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_LOGIN_ONLINE:
			//登录成功
			UserInfo user = CLib.UserLookup(obj_handle);
			if (user != null && user.is_phone_user) {
				// The user is added in V3 mode, or when the inherited isPhoneUser flag is false,
				// and both phone-user preferences are set.
				if (is_v3_login || !isPhoneUser) {//v3模式必须加入用户
					user.addAPlugV3(user, getBaseContext());
					ihomePref.edit().putBoolean("v3_phone_user",true).commit();
					if(!ConfigUtils.getAirPlugIsPhoneUser())
						ConfigUtils.setAirPlugIsPhoneUser();
				}
				//更新或添加到数据库
				SQLiteUtils.update_or_insert_user(this, user, true, 0);
				UIHelper.showWujiaListPage(PhoneInputCaptchaActivity.this, obj_handle,true);
				ihomePref.edit().putBoolean("not_first_login",true).commit();
			} 
			break;
		case CLib.UE_LOGIN_ERROR:
			//登录失败
			if (!ConfigUtils.is_support_linkage) {
				// Outside linkage mode the handle is logged out, then the user's last_err is
				// looked up and turned into a message by showErrAlert.
				CLib.ClUserLogout(obj_handle);
				if (userNode.is_phone_user) {
					UserInfo node = new UserInfo();
					node = CLib.UserLookup(obj_handle);
					if (node != null) {
						showErrAlert(node.last_err);
					} else {
						AlertToast.showAlert(PhoneInputCaptchaActivity.this, getString(R.string.info_login_err));
					}
				}
				btn_save.setClickable(true);
			}
			break;
		case CLib.UE_PHONE_USER_REGISTER_FAILED:
			AlertToast.showAlert(PhoneInputCaptchaActivity.this, getString(R.string.info_login_err_register));
			btn_save.setClickable(true);
			break;
		case CLib.UE_PHONE_USER_RESET_OK:
			break;
		case CLib.UE_PHONE_USER_GOOD_VCODE:
			//设置密码成功后登录
			int res = CLib.ClUserLogin(userNode, str_phone, str_pwd, 1);
			if(res == 0){
				UserInfo user1 = CLib.UserLookup(userNode.UserHandle);
				if(user1 == null){
					userNode.username = str_phone;
					userNode.password = str_pwd;
					CLib.AddUser(userNode);
				}

			}else{
				CLib.showRSErro(PhoneInputCaptchaActivity.this,res);
				btn_save.setClickable(true);
			}
			break;
		case CLib.UE_PHONE_USER_BAD_VCODE:
			//验证码错误
			AlertToast.showAlert(PhoneInputCaptchaActivity.this, getString(R.string.info_phone_input_rightvcode));
			btn_save.setClickable(true);
			break;
		// Any of these events tries to open the list page; gotoLinkageTab proceeds only once the
		// user info is ready, so repeated events are harmless.
		case CLib.LA_USER_CHANGED:
		case CLib.LA_HOME_CHANGED:
		case CLib.LA_PHONE_LOGIN_SUCCESS:
			Log.Activity.d("event:"+event);
			gotoLinkageTab();
			break;
		case CLib.LA_PHONE_CREATE_FAILED:
			LogUtils.d("NEW","创建账号失败！隐藏弹出框");
			dismissRegPop();
			removeMessage();
			Log.Activity.e("联动用户创建失败");
			// showLinkageErrMsg shows its own message when it knows err_no; an empty return falls
			// back to the generic registration error.
			if (TextUtils.isEmpty(LinkageCommunityUtils.showLinkageErrMsg(PhoneInputCaptchaActivity.this, err_no))) {
				AlertToast.showAlert(PhoneInputCaptchaActivity.this, getString(R.string.linkage_user_register_err));
			}
			btn_save.setClickable(true);
			Log.Activity.d("err_no/callback_handle:"+err_no);
			break;
		case CLib.LA_PHONE_CREATE_SUCCESS:
			LogUtils.d("NEW","创建账号成功,oldLinkageUserName= "+oldLinkageUserName);
			dismissRegPop();
			removeMessage();
			// With no linkage user before this page, login is started and the page closes without
			// waiting for the result. Otherwise the login overlay is shown and timeout code 0 is
			// armed.
			if (oldLinkageUserName == null) {
				AlertToast.showAlert(PhoneInputCaptchaActivity.this, getString(R.string.linkage_user_register_success));
				LinkageManager.getInstance().userLogin(str_phone, str_pwd);
				finish();
			} else {
				showLoginPop();
				int ret = LinkageManager.getInstance().userLogin(str_phone, str_pwd);//超时交给TimeOutHandler控制
				if (ret != 0) {
					dismissLoginPop();
					AlertToast.showAlert(PhoneInputCaptchaActivity.this, getString(R.string.sys_login_err));
				}else {
					TimeOutHandler.sendEmptyMessageDelayed(0, LOGIN_TIMEOUT_DELAY);
				}
			}
			break;
		case CLib.LA_PHONE_LOGIN_FAILED:
			Log.Activity.e("联动用户登录失败! err_no/callback_handle:"+err_no);
			dismissLoginPop();
			removeMessage();
			AlertToast.showAlert(PhoneInputCaptchaActivity.this, getString(R.string.info_login_err));
			break;
		default:
			break;
		}
	}

	/**
	 * alreadyGoLinkageTab makes sure only the first ready event navigates. Any open
	 * LinkageTabActivity is finished before a new one is started, so only one instance remains.
	 */
	private void gotoLinkageTab () {
		if (!alreadyGoLinkageTab && LinkageManager.getInstance().isUserInfoReady(str_phone)) {
			Log.Activity.d("联动用户登录成功!");
			alreadyGoLinkageTab = true;
			removeMessage();
			dismissLoginPop();
			ActivityManagement.getInstance().finishActivity(LinkageTabActivity.class);
			//进入列表
			UIHelper.showPage(PhoneInputCaptchaActivity.this, LinkageTabActivity.class, new Bundle());
			finish();
		}
		
	}
	public void onClickBk(View v){
		showExitIdenDiag();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press acts. In linkage mode showExitIdenDiag has already finished
		// the page and the key still reaches super; otherwise the key is consumed so that only the
		// dialog decides.
		if(KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0){
			showExitIdenDiag();
			if (!ConfigUtils.is_support_linkage)
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Linkage mode leaves at once after cancelling the timeouts; otherwise the user must confirm
	 * in a dialog.
	 */
	private void showExitIdenDiag(){
		if (ConfigUtils.is_support_linkage) {
			removeMessage();
			finish();
			return;
		}
		new AlertDialog.Builder(PhoneInputCaptchaActivity.this)
		.setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert))
		.setTitle(getString(R.string.info_phone_exit_setpwd))
		.setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				removeMessage();
				finish();
				dialog.dismiss();
			}
		})
		.setNegativeButton(getString(R.string.common_cancle), null)
		.show();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The button state is recomputed at once, because the checkbox alone can enable or disable
		// save.
		isAgree = isChecked;
		setBtnEnableForLinkage();
	}
	
	/**
	 * Passes is_v3_login on to the login page, cancels pending timeouts and closes this page.
	 */
	private void hadUserClick(){
		Intent intent =new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("is_v3_login", is_v3_login);
		intent.setClass(this, PhoneLoginActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
		removeMessage();
		finish();
	}
	
	/**
	 * Checks for null, because the overlay exists only in linkage mode, and skips showing it when
	 * it is already visible.
	 */
	private void showLoginPop() {
		if (mPopLogin != null && !mPopLogin.isShowing()) {
			mPopLogin.showAtLocation(view_bg, Gravity.CENTER, 0, 0);
		}
	}
	
	private void dismissLoginPop() {
		if (mPopLogin != null && mPopLogin.isShowing()) {
			mPopLogin.dismiss();
		}
	}
	
	private void showRegPop() {
		if (mPopRegister != null && !mPopRegister.isShowing()) {
			mPopRegister.showAtLocation(view_bg, Gravity.CENTER, 0, 0);
		}
	}
	
	private void dismissRegPop() {
		if (mPopRegister != null && mPopRegister.isShowing()) {
			mPopRegister.dismiss();
		}
	}
	
	/**
	 * Logs the linkage client in with Config's stored credentials and records the user name when
	 * the result is 0. It then blocks the calling thread for 500 ms before running the normal save
	 * path.
	 */
	private void register (View v) {
		ConfigUtils.setLinkageUserPwd(Config.userName, Config.password);
		int ret = CLib.ClLkUserLogin(Config.userName, Config.password);
		if(ret == 0){
			LinkageManager.getInstance().setLastUserName(Config.userName);
		}
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		OkBtnClick(v);
	}
	
	/**
	 * Maps last_err codes 1 to 4 to messages; any other code shows nothing.
	 */
	private void showErrAlert(int errtype) {
		switch (errtype) {
		case 1://序列号或密码错误
			AlertToast.showAlert(PhoneInputCaptchaActivity.this, getString(R.string.info_login_wrongsn));
			break;
		case 2://账号错误
			AlertToast.showAlert(PhoneInputCaptchaActivity.this, getString(R.string.info_login_wrongnickname));
			break;
		case 3://密码错误
			AlertToast.showAlert(PhoneInputCaptchaActivity.this, getString(R.string.info_login_wrongnickpwd));
			break;
		case 4://此帐号未注册
			AlertToast.showAlert(PhoneInputCaptchaActivity.this, getString(R.string.info_login_noregister));
			break;
		}
	}
}
