/*
 * Lets the user pick one of three panel types for an air plug device, send it to the device, and
 * wait for the device to confirm it. getExtraData reads the device handle and starting type from
 * the intent and loads the device into dev. initSubView and initDataAndView fill the read-only
 * name and serial fields and hide or show the password fields. Clicking a type row only changes
 * curPanType and the highlight; the two action buttons send the type and start a 15-second
 * timeout. CallbackHandler then reloads dev on each info event and, while a request is pending,
 * isResult either returns the type to the caller or opens SmartSocketMatchActivity. Match-code
 * results and a 10-second loading popup for LAN linkage info are also handled here.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnezo.clib.AirPlugMatchCodeInfo;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CodeMatchState;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.CountDownTimer;
import com.ixnezo.utils.DevUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.dialog.CustomProgressBarDialog;

public class SwitchSocketTypeActivity extends BaseActivity
{

	/**
	 * Milliseconds the delay runnable waits for the device to confirm a panel type before showing
	 * the timeout toast.
	 */
	private static final int OUTTIME = 15000;
	private View view_bg;
	private LinearLayout lilMatchCodesContainer ;
	private Button btnOtherWayMatch ;
	/**
	 * Latest device snapshot. refreshDevInfo replaces it before each click is handled, on every
	 * info event and when the loading timeout fires, so most readers check it for null first.
	 */
	private DevInfo dev ;
	/**
	 * Tint for the type rows that are not selected; the selected row uses main_color.
	 */
	private int colorNoFoucus ;
	private Button btnCloudMatch;
	private TextView txtvHasScreen ;
	private TextView txtvNoScreen ;
	private TextView txtScreenLearn ;
	private ImageView imgScreenLearn ;
	private ImageView imgScreenLearnConfirm ;
	private ImageView imgvTypeHasScreenIcon ;
	private ImageView imgvTypeHasScreenConfirm ;
	private ImageView imgvTypeNoScreenIcon ;
	private ImageView imgvTypeNoScreenConfirm ;
	private EditText etDevSn ;
	private EditText etDevName ;
	private EditText etDevPwd ;
	private EditText etDevPwdConfirm ;
	private Button btnDonotMatch;
	private Button mBtnOk ;
	private CustomProgressBarDialog cBarDialog ;
	private Handler mhandler ;
	/**
	 * Selected panel type, matching the click handler's rows: 0 for the has-screen row, 1 for the
	 * no-screen row, 2 for the learning row. It starts with the intent's panType, which defaults
	 * to 0.
	 */
	private byte curPanType ;
	/**
	 * Records which button sent the request. isResult reads it to choose between returning the
	 * type and going on to the match page.
	 */
	private boolean isGotoMatch = true ;
	/**
	 * True while a panel-type request waits for confirmation. setAirPlugCurType sets it and
	 * isResult clears it. It gates both the info-event handling and the timeout toast.
	 */
	private boolean isClicked = false ;
	private CodeListAdapter listAdapter ;
	/**
	 * Set by SAE_CODE_MATCH_OK and cleared on a match failure, or once the code list has been
	 * refreshed with the new current code id.
	 */
	private boolean isCodeMatchSuccess = false ;
	private int dev_handle ;
	private long dev_sn = 0;
	private String nickName ;
	private String password ;
	private boolean isNewDev ; //是否新配置进来的设备
	private PopupWindow mPopLoading = null;
	private static final int DEF_LOADING_TIME = 10000;
	/**
	 * Makes the loading popup appear at most once per activity instance, because onResume runs
	 * again each time the user comes back to this screen.
	 */
	private boolean shownLoading = false;
	/**
	 * Message 0 arrives DEF_LOADING_TIME after the popup is shown. It reloads the device, rechecks
	 * whether the password fields should show, and closes the popup. onPause removes a pending
	 * message.
	 */
	private Handler TimeOutHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			refreshDevInfo();
			checkSupportPwd();
			dismissLoadingPop();
			return true;
		}
	});
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Runs before the content view is set, so dev_handle, curPanType and dev are known when
		// the views are configured.
		getExtraData();
		colorNoFoucus = getResources().getColor(R.color.statu_pressed_deep);
		setContentView(R.layout.smart_socket_edit_info_entry_new);
		AppStyleManager.setBtnClickSelectorStyle(this, btnCloudMatch , btnDonotMatch , btnOtherWayMatch , mBtnOk) ;
		AppStyleManager.setEditTextStyle(this, etDevName , etDevSn , etDevPwd , etDevPwdConfirm) ;
		initDataAndView();
		setTitle(R.string.v3_list_long_changtype);
		// The timeout handler is only used from button clicks, which come after onCreate returns.
		mhandler = new Handler();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(!shownLoading){
			// The popup is only considered when the device's LAN linkage info exists and is not
			// yet valid.
			if(dev!=null&&dev.la_info!=null&&!dev.la_info.is_valid){
				// Waits one second before checking linkage support and showing the popup, which is
				// anchored to view_bg.
				view_bg.postDelayed(new Runnable() {

					@Override
					public void run() {
						if(ConfigUtils.is_support_linkage){
							showLoadingPop();
							shownLoading = true;
							TimeOutHandler.sendEmptyMessageDelayed(0, DEF_LOADING_TIME);
						}
					}
				}, 1*1000);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The popup and its pending timeout are dropped on pause. shownLoading stays true, so a
		// later resume does not show it again.
		dismissLoadingPop();
		TimeOutHandler.removeMessages(0);
	}


	/**
	 * Reads a code id typed into edit_test, parses it as a decimal integer and asks the user to
	 * confirm switching to that code. Empty input only shows a toast.
	 */
	public void testId(View view)
	{
		String edString = ((EditText) findViewById(R.id.edit_test))
				.getEditableText().toString();
		if (edString == null || edString.length() == 0)
		{
			AlertToast
					.showAlert(getApplicationContext(), "id没有输入");
			return;
		}

		showSwitchMatchCodeDialog(Integer.valueOf(edString));
	}

	@Override
	protected void initSubView()
	{
		super.initSubView();
		// The popup is shown over this view.
		view_bg = findViewById(R.id.rl_smart_socket_info_entry); 
		lilMatchCodesContainer = (LinearLayout) findViewById(R.id.lil_code_match_container);
		etDevSn = (EditText) findViewById(R.id.edit_socket_sn);
		etDevName = (EditText) findViewById(R.id.edit_socket_name);
		etDevPwd = (EditText) findViewById(R.id.edit_socket_pwd);
		etDevPwdConfirm = (EditText) findViewById(R.id.edit_socket_pwd_confirm);
		btnCloudMatch = (Button) findViewById(R.id.btn_begin_match);
		btnOtherWayMatch = (Button) findViewById(R.id.btn_otherway_match);
		btnDonotMatch = (Button) findViewById(R.id.btn_pass_and_next_match);
		mBtnOk = (Button)findViewById(R.id.btn_linkage_ok);
		txtScreenLearn = (TextView)findViewById(R.id.txtv_no_screen_learning_type);
		imgScreenLearn = (ImageView)findViewById(R.id.img_type3_icon);
		imgScreenLearnConfirm = (ImageView)findViewById(R.id.img_type3_confirm);
		//设置按钮点击监听
		setSubViewOnClickListener(btnCloudMatch);
		setSubViewOnClickListener(btnOtherWayMatch);
		setSubViewOnClickListener(btnDonotMatch);
		setSubViewOnClickListener(mBtnOk);
		// 设置面板类型（有屏/无屏）
		if (isSupportSwitchType())
		{
			// These views are only looked up when the device supports switching panel types, so
			// the fields stay null otherwise.
			txtvHasScreen = (TextView) findViewById(R.id.txtv_has_screen_type);
			txtvNoScreen = (TextView) findViewById(R.id.txtv_no_screen_type);
			imgvTypeHasScreenIcon = (ImageView) findViewById(R.id.img_type1_icon);
			imgvTypeHasScreenConfirm = (ImageView) findViewById(R.id.img_type1_confirm);
			imgvTypeNoScreenIcon = (ImageView) findViewById(R.id.img_type2_icon);
			imgvTypeNoScreenConfirm = (ImageView) findViewById(R.id.img_type2_confirm);
			// 设置按钮监听
			setSubViewOnClickListener(findViewById(R.id.rel_type_has_screen_type));
			setSubViewOnClickListener(findViewById(R.id.rel_type_no_screen_type));
			setSubViewOnClickListener(findViewById(R.id.rel_type_no_screen_learning_type));
			// Highlights the type that came in with the intent.
			setSwitchTypeView(curPanType);
			// Both confirm marks get a main_color tint and a white oval background with a
			// main_color outline.
			imgvTypeHasScreenConfirm.setColorFilter(main_color);
			imgvTypeNoScreenConfirm.setColorFilter(main_color);
			imgvTypeHasScreenConfirm.setBackgroundDrawable(getGradientDrawable(main_color));
			imgvTypeNoScreenConfirm.setBackgroundDrawable(getGradientDrawable(main_color));
		}
		
		// 设置进入云匹配的按钮文字
		setCloudMatchBtnTxt();
		
		// When the device cannot change its password, or supports type switching, the password
		// field gets the default value and both password fields are hidden. Later reads of the
		// field then still see the default.
		if(dev != null && (!dev.isSupportChangePwd() || isSupportSwitchType())){
			etDevPwd.setText("123456");
			etDevPwd.setVisibility(View.GONE);
			etDevPwdConfirm.setVisibility(View.GONE);
		}
		setNicknameAndPwdInputType(true);
	}
	
	/**
	 * Shows the password and confirmation fields only when the refreshed device can change its
	 * password and does not support type switching; otherwise it hides them. A null dev leaves
	 * them as they are.
	 */
	private void checkSupportPwd(){
		if(dev!=null){
			if(dev.isSupportChangePwd()&&!isSupportSwitchType()){
				etDevPwd.setVisibility(View.VISIBLE);
				etDevPwdConfirm.setVisibility(View.VISIBLE);
			}else{
				etDevPwd.setVisibility(View.GONE);
				etDevPwdConfirm.setVisibility(View.GONE);
			}
		}
	}
	
	

	/**
	 * Builds a white oval with a one-dp outline. The stroke width is density times one, so density
	 * 3.0 gives a 3-pixel stroke.
	 */
	private GradientDrawable getGradientDrawable(int color)
	{
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setShape(GradientDrawable.OVAL);
		gradientDrawable.setStroke((int) (1f * SystemInfo.getInstance().density), color);
		gradientDrawable.setColor(Color.WHITE);
		return gradientDrawable;
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		super.baseViewOnClickListerCallBack(v);
		// Reloads the device first, so the support checks and the type that is sent reflect its
		// current state.
		refreshDevInfo();
		switch (v.getId())
		{
		case R.id.btn_begin_match:
			// Sends the type, then goes on to matching once the device confirms (see isResult).
			setAirPlugCurType(true);
			break;
		case R.id.btn_pass_and_next_match:
			// Sends the type without matching; on confirmation the type is returned to the caller.
			setAirPlugCurType(false);
			break;
		case R.id.rel_type_has_screen_type:
			// Clicking the row that is already selected does nothing; any other row updates the
			// highlight and the cloud-match button text.
			if (curPanType != 0)
			{
				setSwitchTypeView((byte) 0);
				setCloudMatchBtnTxt();
			}
			break;
		case R.id.rel_type_no_screen_type:
			if (curPanType != 1)
			{
				setSwitchTypeView((byte) 1);
				setCloudMatchBtnTxt();
			}
			break;
		case R.id.rel_type_no_screen_learning_type:
			if (curPanType != 2)
			{
				setSwitchTypeView((byte) 2);
				setCloudMatchBtnTxt();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends curPanType to the device and returns without waiting. The answer comes later as a
	 * UE_INFO_MODIFY event, and the progress dialog stays up until isResult or the timeout closes
	 * it.
	 */
	private void setAirPlugCurType(boolean isGotoMatch)
	{
		showProgressBar();
		this.isGotoMatch = isGotoMatch;
		isClicked = true;
		if (dev != null && dev.airPlug != null)
		{
			int ret = dev.airPlug.AcSetPanelType(curPanType);
			Log.Activity.d("设置面板类型 ret=" + ret +"curPanType"+curPanType);
		}
		// The old timeout is removed before a new one is posted, so repeated clicks restart the 15
		// seconds instead of stacking toasts.
		mhandler.removeCallbacks(delay);
		mhandler.postDelayed(delay, OUTTIME);
	}

	public void clickBeginMatch()
	{
		startPageToMatch(true);
	}

	public void clickNextMatch()
	{
		// Broadcasts panType 0 and closes the screen.
		Intent broadcast = new Intent("broadcast_whether_update_pan_type");
		broadcast.putExtra("panType", (byte) 0);
		sendBroadcast(broadcast);
		finish();
	}

	/**
	 * A new device that still has the default password and can change it gets a confirmation
	 * dialog first. Otherwise it goes straight on to the match page.
	 */
	private void startPageToMatch(boolean isObjecCloudMatch) 
	{
		this.isObjecCloudMatch = isObjecCloudMatch;
		hideSoftware();
		password = etDevPwd.getText().toString();
		// 是否要修改密码
		if (isNewDev && "123456".equals(password)
				&& dev.isSupportChangePwd()) {
			showDefaultPwdConfirDialog();
		} else {
			prepareToMatchPage();
		}
	}
	
	
	private void prepareToMatchPage()
	{
		// For a newly configured device, the password is sent to the library when the device
		// supports changing it, and the user info is saved, before the match page opens.
		if (isNewDev) {
			if(dev!=null&&dev.isSupportChangePwd())
				CLib.ClUserModifyPassword(dev_handle, password);
			UserManager.sharedUserManager().saveAllUserInfo(this);
		}
		gotoMatchPage();
	}
	
	/**
	 * Set by startPageToMatch and passed to the match page as isCloudMatch.
	 */
	private boolean isObjecCloudMatch ;
	
	private void gotoMatchPage() {
		// The match page receives the cloud-match flag, the device handle and the new-device flag.
		Intent intent = new Intent(this, SmartSocketMatchActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("isCloudMatch", isObjecCloudMatch);
		bundle.putInt("dev_handle", dev_handle);
		bundle.putBoolean("is_new_config_dev", isNewDev);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	protected void onBackBtnClick()
	{
		super.onBackBtnClick();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (mhandler != null)
		{
			// Removing the timeout keeps its toast from appearing after the screen is gone.
			mhandler.removeCallbacks(delay);
		}
		if (cdTimer != null)
		{
			cdTimer.cancel();
		}
	}

	private CountDownTimer cdTimer;

	/**
	 * First paints all three rows in the unselected colour and hides every confirm mark, then
	 * highlights just the row for curPanType; any value other than 0, 1 or 2 leaves all three
	 * unselected. The has-screen and no-screen views are only looked up when type switching is
	 * supported, and that is the only case in which this runs.
	 */
	private void setSwitchTypeView(byte curPanType)
	{
		this.curPanType = curPanType;
		int deepColor = main_color;
		int whiteColor = colorNoFoucus;
		txtScreenLearn.setTextColor(whiteColor);
		imgScreenLearn.setColorFilter(whiteColor);
		imgScreenLearnConfirm.setColorFilter(whiteColor);
		txtvHasScreen.setTextColor(whiteColor);
		imgvTypeHasScreenConfirm.setColorFilter(whiteColor);
		imgvTypeHasScreenIcon.setColorFilter(whiteColor);
		txtvNoScreen.setTextColor(whiteColor);
		imgvTypeNoScreenConfirm.setColorFilter(whiteColor);
		imgvTypeNoScreenIcon.setColorFilter(whiteColor);

		imgvTypeHasScreenConfirm.setVisibility(View.GONE);
		imgvTypeNoScreenConfirm.setVisibility(View.GONE);
		imgScreenLearnConfirm.setVisibility(View.GONE);
		if (curPanType == 0)
		{
			txtvHasScreen.setTextColor(deepColor);
			imgvTypeHasScreenConfirm.setColorFilter(deepColor);
			imgvTypeHasScreenIcon.setColorFilter(deepColor);
			imgvTypeHasScreenConfirm.setVisibility(View.VISIBLE);
		} else if(curPanType == 1)
		{
			txtvNoScreen.setTextColor(deepColor);
			imgvTypeNoScreenConfirm.setColorFilter(deepColor);
			imgvTypeNoScreenIcon.setColorFilter(deepColor);
			imgvTypeNoScreenConfirm.setVisibility(View.VISIBLE);
		}else if(curPanType == 2){
			txtScreenLearn.setTextColor(deepColor);
			imgScreenLearn.setColorFilter(deepColor);
			imgScreenLearnConfirm.setColorFilter(deepColor);
			imgScreenLearnConfirm.setVisibility(View.VISIBLE);
		}
	}

	private void getExtraData()
	{
		Intent intent = getIntent();
		// A missing handle, type, serial or new-device flag defaults to 0, 0, 0 and false.
		dev_handle = intent.getIntExtra("dev_handle", 0);
		curPanType = intent.getByteExtra("panType",
				(byte) 0);
		isNewDev = intent.getBooleanExtra("is_new_config_dev", false);
		dev_sn = intent.getLongExtra("dev_sn", 0);
		refreshDevInfo();
	}

	private void initDataAndView()
	{
		setTitleVisibility(true);
		setTitle(getString(R.string.socket_edit));
		// The skip button is hidden for types 1 and 2 when switching is supported.
		if (isNoScreenType())
		{
			btnDonotMatch.setVisibility(View.GONE);
		} else
		{
			btnDonotMatch.setVisibility(View.VISIBLE);
		}

		etDevPwd.setVisibility(View.GONE);
		etDevPwdConfirm.setVisibility(View.GONE);
		// Both password fields start hidden. A device that cannot change its password also gets
		// the default value.
		if(dev != null && !dev.isSupportChangePwd()){
			etDevPwd.setText("123456");
			etDevPwd.setVisibility(View.GONE);
			etDevPwdConfirm.setVisibility(View.GONE);
		}

		if (dev != null && dev.airPlug != null)
		{
			// An offline device, or one without air plug data, shows a toast and closes the screen
			// before any further setup.
			if(!dev.is_online){
				AlertToast.showAlertCenter(SwitchSocketTypeActivity.this, getString(R.string.sys_dev_offline));
				finish();
				return;
			}
			// The device's own serial replaces the one read from the intent.
			dev_sn = dev.sn;
			lilMatchCodesContainer.setVisibility(View.GONE);
			setDevNicknameText(dev);
			setDevSnText(dev_sn);
			etDevPwd.setText("123456");
			// 名字最大长度限制
			if (ConfigUtils.getCLibInfo() != null
					&& ConfigUtils.getCLibInfo().limit != null)
			{
				// Limits the name length to the library's maximum user name length when that limit
				// is available.
				etDevName.addTextChangedListener(new EditTextWatcher(
						ConfigUtils.getCLibInfo().limit.max_user_name_len)); 
			}
			// 用户名输入框不可点击，防止弹出系统输入法
			etDevSn.setInputType(InputType.TYPE_NULL);
			// The serial and name are shown read-only, so tapping them does not open the keyboard.
			etDevSn.setEnabled(false);
			etDevName.setInputType(InputType.TYPE_NULL);
			etDevName.setEnabled(false);
			initEditInputType();
		} else
		{
			AlertToast.showAlertCenter(SwitchSocketTypeActivity.this, getString(R.string.error_param));
			Log.CLib.e("SmartSocketEditInfoActivity---> devInfo==null");
			finish();
			return;
		}
	}

	/**
	 * Runs OUTTIME after a type request. It only acts if the request is still pending, and it does
	 * not clear isClicked, so a later info event can still complete the request.
	 */
	Runnable delay = new Runnable()
	{

		@Override
		public void run()
		{
			if (isClicked)
			{
				dissmissProgressBar();
				AlertToast.showAlert(SwitchSocketTypeActivity.this,
						getString(R.string.dev_err_waiting_dev_timeout));
			}
		}
	};

	@Override
	public void finish()
	{
		super.finish();
	}


	/**
	 * Any info event that arrives while a request is pending ends it and closes the progress
	 * dialog. Only a reported current_pan_type equal to curPanType completes it. Example:
	 * requesting type 1 with either button gives isNoScreenType true, so RESULT_OK carries panType
	 * 1 and the screen closes. Requesting type 0 with the begin-match button calls
	 * clickBeginMatch. A different reported type just ends the wait silently.
	 */
	private void isResult()
	{
		isClicked = false;
		dissmissProgressBar();
		if (dev != null && dev.airPlug != null && dev.airPlug.is_support_switch_pan && curPanType == dev.airPlug.current_pan_type)
		{
			if (isNoScreenType() || !isGotoMatch)
			{
				Intent intent = new Intent();
				intent.putExtra("panType", curPanType);
				setResult(RESULT_OK, intent);
				finish();
			}else{
				clickBeginMatch();
			}
		}
	}

	// 获取最新的设备信息
	private void refreshDevInfo()
	{
		// Phone users look the device up by handle directly. Other users get the master device of
		// the user with that handle, plus LAN linkage info looked up by serial. If no user is
		// found, dev keeps its previous value.
		if (isPhoneUser)
			dev = CLib.DevLookup(dev_handle);
		else
		{
			UserInfo users_info = UserManager.sharedUserManager().findUserByHandle(dev_handle);
			if (users_info != null)
			{
				dev = users_info.getMasterDeviceInfo();
				if(dev!=null){
					dev.la_info = DevUtils.getLanDevInfo(dev.sn);
					Log.Activity.d("dev.sn:"+dev.sn);
					if(dev.la_info!=null){
						Log.Activity.d("dev.la_info.is_valid:"+dev.la_info.is_valid);
						Log.Activity.d("dev.la_info.is_la_new:"+dev.la_info.is_la_new);
					}else{
						Log.Activity.w("dev.la_info null");
					}
					if(dev.com_udp_info!=null){
						Log.Activity.d("dev.com_udp_info.has_recv_flag_pkt:"+dev.com_udp_info.has_recv_flag_pkt);
						Log.Activity.d("dev.com_udp_info.is_support_la:"+dev.com_udp_info.is_support_la);
					}else{
						Log.Activity.w("dev.com_udp_info null");
					}
				}
			}
		}
	}

	/**
	 * True only when the device has air plug data that reports support for switching panel types.
	 */
	private boolean isSupportSwitchType()
	{
		return dev != null && dev.airPlug != null && dev.airPlug.is_support_switch_pan;
	}

	private boolean isNoScreenType()
	{
		// True for types 1 and 2, and only on devices that support switching.
		return (dev != null && dev.airPlug != null
				&& dev.airPlug.is_support_switch_pan && curPanType != 0);
	}

	private void showProgressBar()
	{
		// Created once on first use and reused. Touching outside it does not close it.
		if (cBarDialog == null)
		{
			cBarDialog = new CustomProgressBarDialog(this);
			cBarDialog.setCanceledOnTouchOutside(false);
		}
		cBarDialog.show();
	}

	private void dissmissProgressBar()
	{
		if (cBarDialog != null)
		{
			cBarDialog.dismiss();
		}
	}

	private void setCloudMatchBtnTxt()
	{
		// Types 1 and 2 relabel the main button to go to the key-learning page and hide the skip
		// button; type 0 restores the cloud-analysis text and shows the skip button.
		if (isNoScreenType())
		{
			btnCloudMatch.setText(getString(R.string.airplug_learn_key_to_control_page));
			btnDonotMatch.setVisibility(View.GONE);
		}else{
			btnDonotMatch.setVisibility(View.VISIBLE);
			btnCloudMatch.setText(R.string.cloud_analysis);
		}
	}
	
	

	private void setNicknameAndPwdInputType(boolean isInput)
	{
		 // True makes the name and password fields plain text input; false blocks keyboard input.
		 etDevName.setInputType(isInput ? InputType.TYPE_CLASS_TEXT
				: InputType.TYPE_NULL);
		 etDevPwd.setInputType(isInput ? InputType.TYPE_CLASS_TEXT
					: InputType.TYPE_NULL);
	}

	private boolean isConnectServer()
	{
		// Counts as connected only when slave stats exist and report a nonzero online time.
		SlaveStatInfo slaveStatInfo = CLib.clLookupSlaveStatInfo(dev_handle);
		if (slaveStatInfo != null && slaveStatInfo.onlinetime != 0)
		{
			return true;
		}
		return false;
	}
	

	private void showDefaultPwdConfirDialog() {
		final CustomSlidDialog cDialog = CustomSlidDialog
				.msgDefualtDialog(SwitchSocketTypeActivity.this);
		cDialog.setCancelable(true);
		cDialog.setTitle(getString(R.string.smart_config_mode_change));
		cDialog.setMsg(getString(R.string.smart_socket_defaut_pwd_msg));
		cDialog.setCanceledOnTouchOutside(true);
		// The positive button, labelled with the no string, only closes the dialog.
		cDialog.setPositiveButton(getString(R.string.eplug_modinfo_dialog_no),
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						cDialog.dismiss();
					}
				});
		cDialog.setNegativeButton(getString(R.string.eplug_modinfo_dialog_yes),
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The negative button, labelled with the yes string, clears both password
						// fields so a new password can be typed, or refills the default if the
						// device cannot change it, then focuses the field.
						cDialog.dismiss();
						if(!dev.isSupportChangePwd()){
							etDevPwd.setText("123456");
						}else{
							etDevPwd.setText("");
							etDevPwdConfirm.setText("");
						}
						etDevPwd.setFocusableInTouchMode(true);
						etDevPwd.requestFocus();

					}
				});

		cDialog.show();
	}

	/**
	 * Asks for confirmation before switching the device to the given code id; cancel just closes
	 * the dialog.
	 */
	public void showSwitchMatchCodeDialog(final int code_id)
	{
		final CustomSlidDialog msgDialog = CustomSlidDialog
				.msgDialog(SwitchSocketTypeActivity.this);
		msgDialog.setTitle(null);
		msgDialog.setMsg(getString(R.string.confirm_change_code));

		msgDialog.setPositiveButton(getString(R.string.common_ok),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						msgDialog.dismiss();
						matchCodeChange(code_id);
					}
				});
		msgDialog.setNegativeButton(getString(R.string.common_cancle),
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						msgDialog.dismiss();
					}
				});

		msgDialog.show();
	}

	/**
	 * Adapts the device's code list. It remembers the current code id, marks that row, and lets a
	 * tap on any other row ask to switch. setData must run before the list is drawn, since
	 * getCount reads the array's length.
	 */
	private class CodeListAdapter extends BaseAdapter 
	{
		private AirPlugMatchCodeInfo[] infos ;
		private LayoutInflater inflater ;
		private int curId ;
		public CodeListAdapter()
		{
			inflater = getLayoutInflater();
		}
		public void setData(AirPlugMatchCodeInfo[] infos , int curId)
		{
			this.infos = infos ;
			this.curId = curId ;
		}
		public int getCurrentCodeId()
		{
			return curId ;
		}
		@Override
		public int getCount()
		{
			return infos.length;
		}

		@Override
		public Object getItem(int position)
		{
			return infos[position];
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Rows are reused through the holder stored as the view tag.
			CodeListHolder holder;
			if (convertView == null)
			{
				holder = new CodeListHolder(inflater);
			} else
				holder = (CodeListHolder) convertView.getTag();
			if (infos[position].c_id == curId)
				holder.imgvSelected.setVisibility(View.VISIBLE);
			else
				holder.imgvSelected.setVisibility(View.INVISIBLE);
			holder.setView(infos[position]);
			addListItemListener(holder, position);
			return holder.bar;
		}

		private void addListItemListener(CodeListHolder holder, final int positon)
		{
			holder.bar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the row that is already current does nothing.
					int cid =infos[positon].c_id;
					if(curId != cid)
						showSwitchMatchCodeDialog(cid);
				}
			});
		}
	}

	/**
	 * Inflates one row, tints its description and check mark with main_color, and stores itself as
	 * the tag so getView can reuse it.
	 */
	private class CodeListHolder 
	{
		public View bar ;
		public TextView txtvTitle ;
		public TextView txtvModeDesc ;
		public ImageView imgvSelected ;
		
		public CodeListHolder(LayoutInflater inflater) 
		{
			bar = inflater.inflate(R.layout.liststyle_match_codes, null);
			txtvTitle = (TextView) bar.findViewById(R.id.txtv_title);
			txtvModeDesc = (TextView) bar.findViewById(R.id.txtv_desc);
			imgvSelected = (ImageView) bar.findViewById(R.id.imgv_selected);
			txtvModeDesc.setTextColor(main_color);
			imgvSelected.setColorFilter(main_color);
			bar.setTag(this);
		}
		
		public void setView(AirPlugMatchCodeInfo info)
		{
			if (info == null)
				return ;
			// The title is the code-info label followed by the id; id 12 shows the label then 12.
			StringBuffer buffer = new StringBuffer(getString(R.string.code_info_id));
			buffer.append(info.c_id);
			txtvTitle.setText(buffer);
			txtvModeDesc.setText(info.getCodeInfoString(getBaseContext()));
		}
	}

	private void setDevNicknameText(DevInfo dev) {
		nickName = getString(R.string.smart_socket_default_name);
		// A null or empty nickname falls back to the default name string.
		if (dev != null && dev.nickname != null && !dev.nickname.equals("")) {
			nickName = dev.nickname;
		}
		etDevName.setText(nickName);
	}

	private void setDevSnText(long dev_sn) {
		String text = MyUtils.formatSnShow(dev_sn);
		// A null or empty formatted serial shows a placeholder instead.
		if (text == null || text.equals(""))
			text = "unknown device";
		etDevSn.setText(text);
	}
	
	/**
	 * Strips newline characters from the name and hides the keyboard when any were removed, so
	 * pressing enter ends editing.
	 */
	private void initEditInputType() 
	{

		etDevName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				boolean isWrapLine = false;
				// 进行过滤
				for (int i = s.length(); i > 0; i--)
				{
					if (s.subSequence(i - 1, i).toString().equals("\n"))
					{
						s.replace(i - 1, i, "");
						isWrapLine = true;
					}
				}
				if (isWrapLine)
				{
					hideSoftware();
				}
			}
		});
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Touching the screen outside a view closes the keyboard.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			hideSoftware();
		}
		return super.onTouchEvent(event);
	}

	// 隐藏软键盘
	private void hideSoftware()
	{

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Does nothing when no view has focus or the focused view has no window.
		if (getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null && imm != null)
		{
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	private void matchCodeChange(int code_id) 
	{
		// A nonzero return is shown as an error. Zero shows the progress dialog, which the match
		// OK or failure events close.
		int ret = dev.airPlug.SaAirResetMatchCode(code_id);
		if (ret != 0)
		{
			CLib.showRSErro(getBaseContext(), ret);
		}else {
			showProgressBar();
		}
	}
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		switch (event) {
		// 设备状态变化
		case CLib.UE_INFO_MODIFY:
			// Reloads the device on every info change, then completes a pending type request.
			refreshDevInfo();
			if (isClicked)
			{
				isResult();
			}
			if(isCodeMatchSuccess)
			{
				if (dev != null && dev.airPlug != null && dev.airPlug.code_infos != null && listAdapter != null)
				{
					// After a successful match, the list is refreshed once the device reports a
					// current code id that differs from the one the adapter shows.
					if (dev.airPlug.current_code_id != listAdapter.getCurrentCodeId())
					{
						listAdapter.setData(dev.airPlug.code_infos, dev.airPlug.current_code_id);
						listAdapter.notifyDataSetChanged();
						isCodeMatchSuccess = false ;
					}
				}
			}	
			break;
		// 匹配失败
		case CLib.SAE_CODE_MATCH_START_FAILED:
		case CLib.SAE_CODE_MATCH_STOP_FAILED:
		case CLib.SAE_CODE_MATCH_FAILED:
			// Every match failure clears the success flag, closes progress and shows the error for
			// the library's current match state.
			isCodeMatchSuccess = false ;
			CodeMatchState state = CLib.ClGetCodeMatchState(dev_handle);
			dissmissProgressBar();
			SmartSocketMatchActivity.showMatchErrorMsg(getBaseContext() , state);
			break;
		// 匹配成功
		case CLib.SAE_CODE_MATCH_OK:
			// The list itself is updated by a later info event that carries the new code id.
			isCodeMatchSuccess = true ;
			refreshDevInfo();
			dissmissProgressBar();
			AlertToast.showAlertCenter(getBaseContext(), getString(R.string.match_success_title));
			break ;
		default:
			break;
		}
	}
	
	//===================================================	Loading Pop
		private void showLoadingPop(){
			// Built once as a full-screen, non-focusable popup with the loading text, then shown
			// centered over view_bg unless it is already showing.
			if(mPopLoading==null){
				View contentView = getLayout(R.layout.pop_loading);
				TextView text = (TextView)contentView.findViewById(R.id.TextView_pop_loading_text);
				text.setText(R.string.linage_loading_dev_info);
				mPopLoading = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
			}
			if (mPopLoading != null && !mPopLoading.isShowing()) {
				mPopLoading.showAtLocation(view_bg, Gravity.CENTER, 0, 0);
			}
		}
		
		private void dismissLoadingPop(){
			// The popup is discarded after dismissing, so the next show builds a new one. An
			// exception from dismiss is printed and the field is left set.
			if(mPopLoading != null && mPopLoading.isShowing()){
				try {
					mPopLoading.dismiss();
					mPopLoading = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
}
