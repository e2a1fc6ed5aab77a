/*
 * Lets the user edit an RF gateway's Wi-Fi hotspot (SSID, password, channel and transmit power)
 * for the device whose integer handle comes from the launching intent. On each start the activity
 * looks the device up, keeps its ap_config object in mApConfig and copies it into the views.
 * Channel and power edits are held in selectedMode and PowerMode until the title-bar save button
 * writes every field back into mApConfig and passes it to CLib.ClSetApConfig. The power choices
 * sit in a collapsible panel, and a shared animation listener sets the panel's final visibility
 * from the isOpened flag.
 */
package com.galmevo.rf;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommApConfig;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.dialog.NoticeDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

/**
 * rf工作室 wifi 热点设置页面
 */
public class RFGWHotPotsSettingActivity extends BaseActivity{

	/**
	 * Handle from the intent extra "handle"; it stays 0 when there are no extras or no such key,
	 * and it is used both to look up the device and to filter callbacks.
	 */
	private int mHandle;
	
	private EditText mSsid;
	private EditText mPwd;
	private RelativeLayout mChannal;//wifi信道
	private TextView mChannalText;
	private RelativeLayout mMode;
	private ImageView mModeIcon;
	private TextView mModeText;
	private View mModeLine;
	private LinearLayout mModeSelector;
	private RelativeLayout mModeEnvir;
	private TextView mEnvirSelet;
	private RelativeLayout mModeNormal;
	private TextView mNormalSelet;
	private RelativeLayout mModeThrouthWall;
	private TextView mThrouthSelet;
	
	/**
	 * True while the power selector panel should stay visible; toggled by taps on mMode and read
	 * by the animation listener when an animation ends.
	 */
	private boolean isOpened = false;
	
	private TranslateAnimation mOpenAnim;
	private TranslateAnimation mCloseAnim;
	
	/**
	 * Power level chosen in the UI (1 environmental, 2 normal, 3 through-wall); it reaches
	 * mApConfig.pow only on save.
	 */
	private int PowerMode;//wifi模块发送功率
	/**
	 * Also serves as the wheel index: 0 means automatic and 1 to 13 are channel numbers.
	 */
	private int selectedMode;//wifi信道
	
	private CommApConfig mApConfig;
	private NoticeDialog mDialog;
	/**
	 * SSID text as it was before the current edit, restored when that edit makes it too long.
	 */
	private String lastInput;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentData();
		setContentView(R.layout.activity_rfgw_ap_config_setting);
		addTitleButton(getString(R.string.common_save), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSaveClick();
			}
		});
	}
	
	private void getIntentData() {
		Bundle bundle = this.getIntent().getExtras();
		if(bundle == null) return;
		mHandle = bundle.getInt("handle", 0);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Order matters: refreshUI returns early unless refreshData has found an ap_config, and a
		// missing device or missing UDP info leaves any earlier mApConfig in place.
		refreshData();
		refreshUI();
	}
	
	private void refreshData() {
		DevInfo devInfo = MyUtils.getDevByHandle(mHandle, isPhoneUser);
		if(devInfo == null || devInfo.com_udp_info == null || devInfo.com_udp_info.ap_config == null) {
			return;
		}else {
			mApConfig = devInfo.com_udp_info.ap_config;
		}
	}
	
	private void refreshUI() {
		if(mApConfig == null) return;
		mSsid.setText(mApConfig.ssid);
		mPwd.setText(mApConfig.pwd);
		//wifi信道
		if(mApConfig.channle_mode == 0){//自动
			selectedMode = 0;
			mChannalText.setText(getString(R.string.appli_air_mode_auto));
		}else{
			selectedMode = mApConfig.channel;
			mChannalText.setText(String.format(getString(R.string.rf_gw_s4_ap_config_channal), String.valueOf(mApConfig.channel)));
		}
		
		//wifi功率
		PowerMode = mApConfig.pow;
		setPowerLayout(mApConfig.pow);
		// Reapplies the panel visibility from isOpened, because onStart can run again after the
		// user has toggled the panel.
		if(isOpened){
			mModeSelector.setVisibility(View.VISIBLE);
		}else{
			mModeSelector.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Hides all three check marks, then shows one; pow 1 and 2 select environmental and normal,
	 * and any other value, including 0, falls to through-wall.
	 */
	private void setPowerLayout(int pow) {
		mEnvirSelet.setVisibility(View.GONE);
		mNormalSelet.setVisibility(View.GONE);
		mThrouthSelet.setVisibility(View.GONE);
		if(pow == 1){
			mModeText.setText(R.string.rf_gw_s4_ap_config_enronmental_pro);
			mEnvirSelet.setVisibility(View.VISIBLE);
		}else if(pow == 2){
			mModeText.setText(R.string.rf_gw_s4_ap_config_normal);
			mNormalSelet.setVisibility(View.VISIBLE);
		}else{
			mModeText.setText(R.string.rf_gw_s4_ap_config_throug);
			mThrouthSelet.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void initSubView() {
		setTitle(getString(R.string.rf_gw_s4_ap_config));
		
		mSsid = (EditText)findViewById(R.id.rfgw_ap_config_ssid);
		mPwd = (EditText)findViewById(R.id.rfgw_ap_config_password);
		mChannal = (RelativeLayout)findViewById(R.id.rfgw_ap_advanced_channal);
		mChannalText = (TextView)findViewById(R.id.rfgw_ap_advanced_channal_text);
		mMode = (RelativeLayout)findViewById(R.id.rfgw_ap_advanced_mode_layout);
		mModeText = (TextView)findViewById(R.id.rfgw_ap_advanced_mode);
		mModeIcon = (ImageView)findViewById(R.id.rfgw_ap_advanced_mode_right_icon);
		mModeLine = findViewById(R.id.rfgw_ap_advanced_mode_line);
		mModeSelector = (LinearLayout)findViewById(R.id.rfgw_ap_advanced_mode_selecter);
		mModeEnvir = (RelativeLayout)findViewById(R.id.rfgw_ap_advanced_mode_envirment_layout);
		mEnvirSelet = (TextView)findViewById(R.id.rfgw_ap_advanced_envirment_selected);
		mModeNormal = (RelativeLayout)findViewById(R.id.rfgw_ap_advanced_mode_normal_layout);
		mNormalSelet = (TextView)findViewById(R.id.rfgw_ap_advanced_normal_selected);
		mModeThrouthWall = (RelativeLayout)findViewById(R.id.rfgw_ap_advanced_mode_throuth_layout);
		mThrouthSelet = (TextView)findViewById(R.id.rfgw_ap_advanced_throuth_selected);
		
		mModeIcon.setColorFilter(getResources().getColor(R.color.gray));
		
		setSubViewOnClickListener(mChannal);
		setSubViewOnClickListener(mMode);
		setSubViewOnClickListener(mModeNormal);
		setSubViewOnClickListener(mModeEnvir);
		setSubViewOnClickListener(mModeThrouthWall);
		
		//初始化动画
		mOpenAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 1.0f);
		mOpenAnim.setDuration(300);
		mCloseAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 1.0f);
		mCloseAnim.setDuration(300);
		mOpenAnim.setAnimationListener(mAnimListener);
		mCloseAnim.setAnimationListener(mAnimListener);
		
		//输入长度限制
		mSsid.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				lastInput = s.toString();
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				int length = s.toString().getBytes().length;
				if(length > 32) {
					mSsid.setText(lastInput);
					mSsid.setSelection(mSsid.getText().length());
				}
			}
		});
		
	}
	
	
	protected void onSaveClick() {
		// Nothing is saved until onStart has found the device's ap_config.
		if(mApConfig == null) return;
		String mSsid_str = mSsid.getText().toString();
		String mPwd_str = mPwd.getText().toString();
		String error_msg = "";
		if(TextUtils.isEmpty(mSsid_str)){
			error_msg = getString(R.string.health_enter_name);
		}
		// An empty password turns encryption off (is_enc 0); any non-empty password sets is_enc 1.
		if(TextUtils.isEmpty(mPwd_str)){
			mApConfig.is_enc = 0;
		}else{
			mApConfig.is_enc = 1;
		}
		// These fields are written into mApConfig before the SSID check below, so an empty SSID
		// still leaves the edited values in mApConfig even though nothing is sent.
		mApConfig.ssid = mSsid_str;
		mApConfig.pwd = mPwd_str;
		mApConfig.pow = (byte) PowerMode;
		// Saving always sets the hotspot to enabled.
		mApConfig.enable = 1;//wifi热点开启
		//wifi信道模式  0-自动，1-指定信道
		if(selectedMode == 0){
			mApConfig.channle_mode = (byte) selectedMode;
		}else{//选中信道
			mApConfig.channle_mode = (byte) 1;
			mApConfig.channel = (byte) selectedMode;
		}
		if(TextUtils.isEmpty(error_msg)){
			// A return of 0 counts as success and closes the page; any other value shows an
			// invalid-parameter toast and keeps the edits on screen.
			int ret = CLib.ClSetApConfig(mHandle, mApConfig);
			if(ret == 0){
				finish();
			}else{
				AlertToast.showShortAlert(RFGWHotPotsSettingActivity.this,
						getString(R.string.common_err_invlid_param));
			}
		}else{
			mDialog = new NoticeDialog(RFGWHotPotsSettingActivity.this,null,error_msg);
			WindowManager.LayoutParams layoutParams = mDialog.getWindow().getAttributes();
			// The notice dialog is sized to half the screen width before it is shown.
			layoutParams.width = (int)(ScreenUtil.getScreenWidth()*0.5);
			mDialog.getWindow().setAttributes(layoutParams);
			mDialog.show();
			
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if(v == mChannal){//wifi信道模式
			showTempeDialog();
		}else if(v == mMode){//wifi功率模式
			// If the panel is open, the tap clears isOpened and plays mOpenAnim, after which the
			// listener hides the panel. If it is closed, the tap sets isOpened, shows the panel
			// and plays mCloseAnim, after which the panel stays visible. The arrow is tinted gray
			// when closed and in the main color when open.
			if(isOpened){
				mModeSelector.setVisibility(View.VISIBLE);
				isOpened = false;
				mModeIcon.setColorFilter(getResources().getColor(R.color.gray));
				mModeSelector.startAnimation(mOpenAnim);
			}else{
				isOpened = true;
				mModeIcon.setColorFilter(getResources().getColor(R.color.main_color));
				mModeSelector.setVisibility(View.VISIBLE);
				mModeSelector.startAnimation(mCloseAnim);
			}
		}else if(v == mModeEnvir){
			PowerMode = 1;
			setPowerLayout(PowerMode);
		}else if(v == mModeNormal){
			PowerMode = 2;
			setPowerLayout(PowerMode);
		}else if(v == mModeThrouthWall){
			PowerMode = 3;
			setPowerLayout(PowerMode);
		}
	}
	
	
	
	/**
	 * 选择wifi工作频道
	 */
	private void showTempeDialog() {
		// A single non-cyclic wheel of 14 entries, with three visible, preselected at
		// selectedMode.
		final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
		wheelDialogAttach.initWheelVisibleItems(3);
		wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
		wheelDialogAttach.wheel1.setCyclic(false);
		ArrayList<String> items = getItems();
		StringWheelAdapter noScrollTextAdapter = new StringWheelAdapter(items,31);
		wheelDialogAttach.wheel1.setAdapter(noScrollTextAdapter);
		wheelDialogAttach.wheel1.setCurrentItem(selectedMode);
		wheelDialogAttach.wheel1.post(new Runnable(){
			@Override
			  public void run() {
               wheelDialogAttach.wheel1.scroll(0, 500);
			}
		 });
		UIHelper.showDefualtDialog(this, wheelDialogAttach,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only the confirm callback changes selectedMode; the chosen index is
						// taken as the channel, with 0 meaning automatic.
						selectedMode = wheelDialogAttach.wheel1.getCurrentItems();
						if(selectedMode == 0){
							mChannalText.setText(getString(R.string.appli_air_mode_auto));
						}else{
							mChannalText.setText(String.format(getString(R.string.rf_gw_s4_ap_config_channal), String.valueOf(selectedMode)));
						}
					}
				}, getString(R.string.rf_gw_s4_ap_config_wifi_channal));
	}
	
	/**
	 * Puts "auto" at index 0 and channel i at index i for 1 to 13, which is what lets selectedMode
	 * serve as both wheel index and channel.
	 */
	private ArrayList<String> getItems() {
		ArrayList<String> list = new ArrayList<String>();
		list.add(getString(R.string.appli_air_mode_auto));
		for(int i = 1; i <= 13; i++){
			list.add(String.valueOf(i));
		}
		return list;
	}
	
	Animation.AnimationListener mAnimListener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			// Runs for both animations; isOpened, already updated by the click handler, decides
			// whether the panel ends visible or gone, and clearAnimation drops the finished
			// animation.
			if(isOpened) {
				mModeSelector.setVisibility(View.VISIBLE);
			}else {
				mModeSelector.setVisibility(View.GONE);
			}
			
			mModeSelector.clearAnimation();
		}
	};
	
	@Override
	protected void CallbackHandler(final int event, final int obj_handle, final int err_no) {
		super.CallbackHandler(event,obj_handle,err_no);
		// Events for other devices are ignored; this page does nothing further for its own handle.
		if(!(obj_handle == mHandle)) 
			return;
	}
}
