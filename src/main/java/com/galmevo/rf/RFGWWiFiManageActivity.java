/*
 * Lets the user enter an SSID and password, sends them to a remote RF gateway through
 * CLib.ClResetDevWifi, and shows the gateway's Wi-Fi connection progress. onCreate reads the
 * device handle, loads the device's reported Wi-Fi state into mConfigStat, inflates the layout,
 * then pre-fills the fields and renders that state. A button click runs checkInput and then
 * doConfig; doConfig can also be reached from the empty-password dialog. UE_INFO_MODIFY callbacks
 * for this handle reload the state and pass it to setConfigStat. setConfigStat owns the single
 * countdown timer: it cancels it on every call and restarts it only for the connecting state.
 */
package com.galmevo.rf;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.WifiConnect;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.family.ClearableLinedEditText;

/**
 *	@desc 远距离RFGW 配网页面 
 */
public class RFGWWiFiManageActivity extends BaseActivity
{
	/**
	 * Length of the connecting countdown in seconds; the timer runs for this times 1000 ms.
	 */
	private final static int DEF_CONFIG_TIME = 60;
	
	/* 0:未配置 1:连接成功 2:正尝试连接 3:正尝试获取IP  4:无上下行 5:连接失败 */
	private final static byte WIFI_STAT_NO_CONFIG = 0;
	private final static byte WIFI_STAT_CONNECTED = 1;
	private final static byte WIFI_STAT_CONNECTING = 2;
	private final static byte WIFI_STAT_GETTING_IP = 3;
	private final static byte WIFI_STAT_UPLINK_ERR = 4;
	private final static byte WIFI_STAT_CONNECT_FAIL = 5;
	
	private ClearableLinedEditText mEtSSID;
	private ClearableLinedEditText	mEtPwd;
	private Button 					mBtnConfig;
	private TextView 				mTvStat;
	
	private String 					mSSID;
	private String 					mPasswd;
	
	private DevInfo 				mDev;
	
	/**
	 * Loaded on the first tick and reused; it is formatted with the remaining seconds as its only
	 * argument.
	 */
	private String					mCntDownFormat;
	/**
	 * Seconds left to display; reset to 60 when a countdown starts and when it finishes.
	 */
	private int						mCntDownTime = DEF_CONFIG_TIME;
	
	/**
	 * Last known gateway Wi-Fi state, one of the WIFI_STAT_ values; the countdown's timeout sets
	 * it to connect-failed.
	 */
	private int						mConfigStat = WIFI_STAT_NO_CONFIG;
	
	private CountDownTimer			mCntDownTimer = null;
	
	/* 开始倒计时器 */
	private void startCountDownTimer()
	{
		// Cancels any running timer first, so two timers never decrement mCntDownTime at the same
		// time.
		stopCountDownTimer();
		mCntDownTime = DEF_CONFIG_TIME;
		// Ticks every 1000 ms for 60000 ms; because onTick pre-decrements, the first tick shows
		// 59.
		mCntDownTimer = new CountDownTimer(
				(DEF_CONFIG_TIME * 1000), 1000)
		{

			@Override
			public void onTick(long millisUntilFinished)
			{
				if(TextUtils.isEmpty(mCntDownFormat))
				{
					mCntDownFormat = getString(
							R.string.rf_gw_s3_wifi_config_stat_connecting);
				}
				mTvStat.setText(String.format(mCntDownFormat, --mCntDownTime));
			}
			
			@Override
			public void onFinish()
			{
				// If no other state arrives within the countdown, the attempt counts as failed and
				// the button offers reconfiguration.
				mConfigStat = WIFI_STAT_CONNECT_FAIL;
				setConfigStat(mConfigStat);
				mCntDownTime = DEF_CONFIG_TIME;
				mBtnConfig.setEnabled(true);
				mBtnConfig.setText(R.string.rf_gw_s3_wifi_management_reconfig);
			}
		};
		
		mCntDownTimer.start();
	}
	
	/* 停止倒计时器 */
	private void stopCountDownTimer()
	{
		if(null != mCntDownTimer)
		{
			mCntDownTimer.cancel();
			mCntDownTimer = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getIntentData();
		refreshData();
		setContentView(R.layout.activity_rfgw_s3_wifi_manage);
		initData();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cancels the timer so its callbacks stop writing to this page's views after it is
		// destroyed.
		stopCountDownTimer();
	}

	/** 
	 *	@Title: 获取页面启动参数
	 */
	private int mHandle;
	private void getIntentData()
	{
		Bundle bd = getIntent().getExtras();
		if (bd != null)
		{
			// Stays 0 when the extra is missing, and every CLib lookup then uses 0.
			mHandle = bd.getInt("handle", 0);
		}
	}
	
	@Override
	protected void initSubView()
	{
		setTitle(getString(R.string.rf_gw_s3_wifi_management));
		mEtSSID = (ClearableLinedEditText)findViewById(
				R.id.clearable_text_wifi_manage_ssid);
		mEtPwd = (ClearableLinedEditText)findViewById(
				R.id.clearable_text_wifi_manage_passwd);
		mTvStat = (TextView)findViewById(
				R.id.tv_wifi_manage_config_stat);
		
		mBtnConfig = (Button)findViewById(R.id.btn_rfgw_wifi_manage_config);
		setSubViewOnClickListener(mBtnConfig);
		
		mEtSSID.setTextLenVisible(false);
		mEtPwd.setTextLenVisible(false);

		mEtSSID.setLengthLimitEnable(false);
		mEtPwd.setLengthLimitEnable(false);
		
		EditText editSSID = mEtSSID.getEditText();
		EditText editPwd = mEtPwd.getEditText();
		editSSID.setGravity(Gravity.LEFT);
		editPwd.setGravity(Gravity.LEFT);
		editSSID.setHintTextColor(getResources().getColor(R.color.white_40));
		editPwd.setHintTextColor(getResources().getColor(R.color.white_40));
		editSSID.setTextColor(getResources().getColor(R.color.white_60));
		editPwd.setTextColor(getResources().getColor(R.color.white_60));
		mEtSSID.getUnderLineView().setBackgroundColor( 
				getResources().getColor(R.color.white_60));
		mEtPwd.getUnderLineView().setBackgroundColor( 
				getResources().getColor(R.color.white_60));
		
		mEtSSID.setHint(getString(R.string.quik_ssid));
		mEtPwd.setHint(getString(R.string.quik_pwd));
		
		// The field text starts at white_60 and switches to full white once the field reports it
		// is selected.
		mEtSSID.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener()
		{
			
			@Override
			public void onTextChange(String s, boolean isSelected)
			{
				if(isSelected)
				{
					mEtSSID.getEditText().setTextColor(
							getResources().getColor(R.color.white));
				}
			}
		});
		
		mEtPwd.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener()
		{
			
			@Override
			public void onTextChange(String s, boolean isSelected)
			{
				if(isSelected)
				{
					mEtPwd.getEditText().setTextColor(
							getResources().getColor(R.color.white));
				}
			}
		});
	}
	
	/** 
	 *	@Title: 根据手机wifi 设置ssid 
	 */
	private void setWiFiInfo()
	{
		// Prefers the SSID stored on the gateway; only when there is none does it fall back to the
		// phone's current SSID, skipping both null and the literal "NULL".
		SlaveStatInfo slaveInfo = CLib.clLookupSlaveStatInfo(mHandle);
		if(null == slaveInfo
				|| TextUtils.isEmpty(slaveInfo.ssidString))
		{
			WifiConnect wifiConnect = 
					new WifiConnect(this.getApplicationContext());
			String ssidString = wifiConnect.getSSID();
			if(null != ssidString 
					&& !ssidString.equals("NULL"))
			{
				mEtSSID.setText(ssidString);
			}
		}else 
		{
			mEtSSID.setText(slaveInfo.ssidString);
			if(!TextUtils.isEmpty(slaveInfo.ssidString))
			{
				// The stored password is pre-filled together with the stored SSID.
				mEtPwd.setText(slaveInfo.wifiPasswdString);
			}
		}
	}
	
	private void initData()
	{
		setWiFiInfo();
		setConfigStat(mConfigStat);
		showSoftwareInput();
	}

	
	private void showSoftwareInput()
	{
		final EditText et;
		// Focuses the SSID field when it is empty, otherwise the password field; focus and the
		// keyboard request run 500 ms later, posted through the field's queue.
		if(TextUtils.isEmpty(mEtSSID.getEditText().getText().toString()))
		{
			et = mEtSSID.getEditText();
		}else 
		{
			et = mEtPwd.getEditText();
		}
		et.postDelayed(new Runnable()
		{
			
			@Override
			public void run()
			{
				et.requestFocus();
				InputMethodManager imm = (InputMethodManager) 
						getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
			}
		},500);
	}
	
	private void hideSoftwareInput()
	{
		InputMethodManager imm = 
				(InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
		// Both fields share this activity's window, so the password field's token hides the
		// keyboard whichever field has focus.
		imm.hideSoftInputFromWindow(
					mEtPwd.getEditText().getWindowToken(), 
					InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	

	private void refreshData()
	{
		// The state is adopted only when the device reports support for it; otherwise mConfigStat
		// keeps its previous value, initially WIFI_STAT_NO_CONFIG.
		mDev = MyUtils.getDevByHandle(mHandle, isPhoneUser);
		
		if(null != mDev
				&& null != mDev.com_udp_info 
				&& mDev.com_udp_info.is_support_dev_wifi_state)
		{
			mConfigStat = mDev.com_udp_info.dev_wifi_state;
		}
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_rfgw_wifi_manage_config:
			// A false result means a toast or the empty-password dialog was shown; that dialog's
			// confirm button calls doConfig itself.
			if(checkInput())
			{
				doConfig();
			}
			break;
		default:
			break;
		}
	}
	
	/** 
	 *	@return: true 配置即可
	 *	@Title: 检查用户输入
	 *	@Desc: 只检查 SSID 不为空, 密码为空弹框确认
	 */
	private boolean checkInput()
	{
		// Stores the input in mSSID and mPasswd, which doConfig sends, so doConfig must run after
		// this.
		mSSID = mEtSSID.getEditText().getText().toString();
		mPasswd = mEtPwd.getEditText().getText().toString();
		if(TextUtils.isEmpty(mSSID))
		{
			AlertToast.showAlertCenter(this,
					getString(R.string.quik_config_null_ssid));
			return false;
		}
		SlaveStatInfo slaveInfo = CLib.clLookupSlaveStatInfo(mHandle);
		// Entering exactly the SSID and password the gateway already holds sends nothing and shows
		// the connected message.
		if(null != slaveInfo
				&& mSSID.equals(slaveInfo.ssidString)
				&& mPasswd.equals(slaveInfo.wifiPasswdString))
		{
			AlertToast.showAlertCenter(this, 
					getString(R.string.rf_gw_s3_wifi_config_stat_connected));
			return false;
		}
		// An empty password is allowed, but only after the user confirms it in a dialog.
		if(TextUtils.isEmpty(mPasswd))
		{
			showNullWifiPwdConfirDialog();
			return false;
		}
		return true;
	}
	
	/** 
	 *	@Title: 密码为空时的提示弹框  
	 */
	private void showNullWifiPwdConfirDialog()
	{
		View customLayout = getLayout(R.layout.pop_tips_nopwd);
		TextView tv = (TextView) customLayout.findViewById(R.id.txt_nopwd_tip1);
		tv.setText(mSSID);
		
		final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(this);
		// Dialog height is four rows of 56 dp each.
		cDialog.setDialogRealHeight(4 * ScreenUtil.dp2px(this, 56));
		cDialog.setCancelable(true);
		cDialog.setTitle(getString(R.string.smart_config_mode_change));
		cDialog.setCanceledOnTouchOutside(true);
		cDialog.setContentView(customLayout);
		
		cDialog.setPositiveButton(getString(R.string.
				rf_gw_s3_wifi_management_config),
				new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				cDialog.dismiss();
				// mSSID and mPasswd still hold the values that checkInput captured.
				doConfig();
			}
		});
		
		cDialog.setNegativeButton(getString(R.string.
				smart_config_null_pwd_negtivie),
				new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				cDialog.dismiss();
				// Declining moves focus back to an input field and reopens the keyboard.
				showSoftwareInput();
			}
		});
		cDialog.show();
	}
	
	/** 
	 *	@Title: clib 配网操作
	 *	@Desc: 下发成功后禁用配置按钮, 失败时提示
	 */
	private void doConfig()
	{
		// A non-zero return is a failure: a toast is shown and the button stays enabled. On zero,
		// the button stays disabled until setConfigStat receives no-config, connected,
		// uplink-error or connect-failed, or the countdown times out; connecting and getting-IP
		// leave it disabled.
		int ret = CLib.ClResetDevWifi(mHandle, mSSID, mPasswd);
		if(ret != 0)
		{
			Log.Activity.d("ret="+ret);
			AlertToast.showAlertCenter(this,
					getString(R.string.common_fail));
		}else 
		{
			mBtnConfig.setEnabled(false);
		}
		hideSoftwareInput();
	}
	
	/* 
	 * 	@see com.galmevo.airplug.BaseActivity#CallbackHandler(
	 * 		int, int, int) 
	 */
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no)
	{
		super.CallbackHandler(event, obj_handle, err_no);
		// Events for other devices are ignored.
		if(obj_handle != mHandle) return ;
		Log.Activity.d("wifi manage event:"+event+", obj_handle:"+obj_handle
				+", err_no:"+err_no);
		
		switch(event)
		{
		case CLib.UE_INFO_MODIFY://udp包解析后事件回调，用于上层获取特定udp包的解析结果；
			refreshData();
			setConfigStat(mConfigStat);
			break ;
		default:
			break ;
		}
	}
	
	/** 
	 *	@param stat
	 *	@Title: 设置配置状态
	 */
	private void setConfigStat(int stat)
	{
		// An empty string leaves the label unchanged; in the connecting state the label is written
		// by the timer's ticks instead.
		String newWifiStat = "";
		// Every call cancels the countdown, and WIFI_STAT_CONNECTING starts a new one from 60, so
		// each repeated connecting report resets the display to a full 60 seconds.
		stopCountDownTimer();
		Log.Activity.d("mConfigStat:"+mConfigStat);
		switch (stat)
		{
		case WIFI_STAT_NO_CONFIG:
			mBtnConfig.setEnabled(true);
			newWifiStat = getString(
					R.string.rf_gw_s3_wifi_config_stat_no_config);
			break;
		case WIFI_STAT_CONNECTED:
			mBtnConfig.setEnabled(true);
			mBtnConfig.setText(R.string.rf_gw_s3_wifi_management_config);
			newWifiStat = getString(
					R.string.rf_gw_s3_wifi_config_stat_connected);
			break;
		case WIFI_STAT_CONNECTING:
			startCountDownTimer();
			break;
		case WIFI_STAT_GETTING_IP:
			newWifiStat = getString(
					R.string.rf_gw_s3_wifi_config_stat_getting_ip);
			break;
		case WIFI_STAT_UPLINK_ERR:
			newWifiStat = getString(
					R.string.rf_gw_s3_wifi_config_stat_uplink_err);
			mBtnConfig.setEnabled(true);
			mBtnConfig.setText(R.string.rf_gw_s3_wifi_management_reconfig);
			break;
		case WIFI_STAT_CONNECT_FAIL:
			newWifiStat = getString(
					R.string.rf_gw_s3_wifi_config_stat_connect_err);
			mBtnConfig.setEnabled(true);
			mBtnConfig.setText(R.string.rf_gw_s3_wifi_management_reconfig);
			break;
		// Unknown state values leave both the button and the label unchanged.
		default:
			break;
		}
		
		if(!TextUtils.isEmpty(newWifiStat))
		{
			mTvStat.setText(newWifiStat);
		}
	}
	
}
