/*
 * Lets the user view and edit one of three network pages for a device addressed by a CLib handle:
 * the outside link, the Wi-Fi link, or the inside DHCP address pool. The page is chosen by an
 * intent extra. onCreate reads the handle and page type. onStart pulls the device's cached
 * CommUdpInfo and fills the views. The title-bar save button runs isLegal and then sends the
 * values through CLib. On the outside and Wi-Fi pages, three radio buttons choose DHCP, static or
 * PPPoE. mOutConnType holds that choice and is shared by display, validation and saving, while
 * mPhyConfig supplies the device's current values for each type.
 */
package com.galmevo.rf;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDhcpConfig;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.CommWanConfig;
import com.ixnezo.clib.CommWanConfigItem;
import com.ixnezo.clib.CommWanPhyConfig;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevStateInfo;
import com.ixnezo.clib.WanRequestConfig;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.dialog.NoticeDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/**
 * Views are bound in initSubView, and refreshUI in onStart writes to them, so the binding must
 * happen before onStart for the page to fill.
 */
public class RFGWNetworkSettingsActivity extends BaseActivity {
	/**
	 * Comes from the "handle" extra and is 0 when no extras are present. Every CLib call and the
	 * CallbackHandler filter use this value.
	 */
	private int mHandle;
	/**
	 * Comes from the SHOWTYPE extra and is compared against the NETWORK_TYPE constants. When it is
	 * 0, setViewType changes no layout and initSubView falls through to the Wi-Fi title.
	 */
	private int mShowType;
	private CommUdpInfo mCommInfo;
	/**
	 * This is the wan_config entry whose wan_phy_type equals mShowType. setOutsideConnectType
	 * reads its config items to fill the text fields.
	 */
	private CommWanPhyConfig mPhyConfig;
	/**
	 * Copied into WanRequestConfig.index on save. It stays 0 on the inside page, or when
	 * ShowOutSideUI returns before assigning it.
	 */
	private byte mOutSideIndex;
	/**
	 * Holds the selected connection type. getIntentData seeds it, ShowOutSideUI and the radio
	 * listener change it, and isLegal and onSaveClick branch on it.
	 */
	private int mOutConnType;
	NoticeDialog dialog;
	/**
	 * The tapped row is matched by its text against the same strings that initSubView puts in
	 * items, so the two lists must stay in step. Any other text, including the "all" entry, gives
	 * 0.
	 */
	StripDialog.ItemOnClickListener itemListener = new StripDialog.ItemOnClickListener() {
		@Override
		public void onItemClick(StripDialog dialog, String text, int index) {
			dialog.dismiss();
			if (text.equals(getString(R.string.rf_gw_s4_config_inside_lease_6))) {
				lease = 6;
			} else if (text.equals(getString(R.string.rf_gw_s4_config_inside_lease_12))) {
				lease = 12;
			} else if(text.equals(getString(R.string.rf_gw_s4_config_inside_lease_18))){
				lease = 18;
			} else if(text.equals(getString(R.string.rf_gw_s4_config_inside_lease_24))){
				lease = 24;
			} else {
				lease = 0;
			}
			setIpLeaseString(lease);
		}
	};
	/**
	 * Lease in display units. It is multiplied by INSIDE_MINUTE when saved and divided by it when
	 * loaded, so 12 is sent as 720.
	 */
	private int lease;
	public static final int INSIDE_MINUTE = 60;//插座设备返回租约是以秒为单位
	/**
	 * The three OUTSID_TYPE values share the numbers 1 to 3 with the NETWORK_TYPE values. A config
	 * item's network_type is compared against both sets: 1 means static, 2 means DHCP and 3 means
	 * PPPoE.
	 */
	public static final int OUTSID_TYPE_STATIC = 1;
	public static final int OUTSID_TYPE_DHCP = 2;
	public static final int OUTSID_TYPE_PPPOE = 3;
	public static final int OUTSID_TYPE_IP_POOL = 4;
	public static final int NETWORK_TYPE_OUTSIDE = 1;
	public static final int NETWORK_TYPE_WIFI = 2;
	public static final int NETWORK_TYPE_INSIDE = 3;
	public final static String SHOWTYPE 		= "ActivityShowType";
	private CheckBox mRelay;
	private String mWifi_ssid;
	private String mWifi_psswd;
	private RadioButton mLeft;
	private RadioButton mMid;
	private RadioButton mRight;
	private TextView mIpLease;
	private LinearLayout mWifiLayout;
	private LinearLayout mInsideLayout;
	private LinearLayout mOutSideLayout;
	private LinearLayout mIpLayout;
	private LinearLayout mMaskLayout;
	private LinearLayout mGetawayLyout;
	private LinearLayout mAccountLayout;
	private LinearLayout mPsdLayout;
	private LinearLayout mPeerLayou;
	private LinearLayout mPoolLayout;
	private LinearLayout mRelayLayout;
	private EditText mWifissid;
	private EditText mWifiPsd ;
	private EditText mBroadAccount;
	private EditText mBroadPsd;
	private TextView mPeerIP;
	private EditText mInsidegetway;
	private EditText mInsideMask;
	private EditText mInsideStartIp;
	private EditText mInsideEndIp;
	private EditText mOutsideIp ;
	private EditText mOutsideMask ;
	private EditText mOutsideGetaway;
	private EditText mFirstDNS ;
	private EditText mSecondDNS ;
	private View mIpLine;
	private View mMaskLine;
	private View mGetawayLine;
	private View mAccountLine;
	private View mPsdLine;
	private View mPeerLine;
	private View mRelayLine;
	/**
	 * Parallel arrays of five entries each, handed to StripDialog for the lease picker.
	 */
	private String[] items;
	private int[] itemColors;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs first so that mShowType and mOutConnType are set before any view code reads them.
		getIntentData();
		setContentView(R.layout.activity_rfgw_s4_network_setting);
		addTitleButton(getString(R.string.common_save), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSaveClick();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs every time the activity becomes visible. Returning to the page therefore reloads
		// from the cached device data and can replace text typed before the activity was stopped.
		refreshData();
		refreshUI();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		
	}
	
	private void getIntentData(){
		Bundle mBundle =getIntent().getExtras();
		if (null != mBundle) {
			mHandle=mBundle.getInt("handle", 0);
			mShowType = mBundle.getInt(SHOWTYPE, 0);
		}
		// The inside page uses IP_POOL so that isLegal runs the address-pool checks. Other pages
		// start at DHCP until ShowOutSideUI reads the device's choice.
		if (mShowType == NETWORK_TYPE_INSIDE) {
			mOutConnType = OUTSID_TYPE_IP_POOL;
		}else{
			mOutConnType = OUTSID_TYPE_DHCP;
		}
	}
	protected void onSaveClick() {
		// isLegal shows its own dialog on failure, so nothing more is done here when it returns
		// false.
		if(isLegal()){
			String outsideIp = mOutsideIp.getText().toString();
			String outsideGetaway = mOutsideGetaway.getText().toString();
			String outsideMask = mOutsideMask.getText().toString();
			String firstDNS = mFirstDNS.getText().toString();
			String secondDNS = mSecondDNS.getText().toString();
			String error_msg="";
			int ret = -1;
			// Filled from the outside fields on every page, but only the outside and Wi-Fi
			// branches send it.
			WanRequestConfig broadInfo = new WanRequestConfig();
			broadInfo.ip = outsideIp;
			broadInfo.getway_ip = outsideGetaway;
			broadInfo.mask = outsideMask;
			broadInfo.main_dns = firstDNS;
			broadInfo.sub_dns = secondDNS;
			broadInfo.index = mOutSideIndex;
			if (mShowType == NETWORK_TYPE_OUTSIDE) {
				if (mOutConnType == OUTSID_TYPE_DHCP) {
					broadInfo.wan_type = OUTSID_TYPE_DHCP;
				} else if(mOutConnType == OUTSID_TYPE_STATIC){
					broadInfo.wan_type = OUTSID_TYPE_STATIC;
				} else if(mOutConnType == OUTSID_TYPE_PPPOE){
					broadInfo.name = mBroadAccount.getText().toString();
					broadInfo.pwd = mBroadPsd.getText().toString();
					broadInfo.peer_ip = mPeerIP.getText().toString();
					broadInfo.wan_type = OUTSID_TYPE_PPPOE;
				}
				ret = CLib.ClSetWanConfig(mHandle, broadInfo);
			}else if (mShowType == NETWORK_TYPE_WIFI) {
				if (mOutConnType == OUTSID_TYPE_DHCP) {
					broadInfo.wan_type = OUTSID_TYPE_DHCP;
				} else if(mOutConnType == OUTSID_TYPE_STATIC){
					broadInfo.wan_type = OUTSID_TYPE_STATIC;
				} else if(mOutConnType == OUTSID_TYPE_PPPOE){
					broadInfo.name = mBroadAccount.getText().toString();
					broadInfo.pwd = mBroadPsd.getText().toString();
					broadInfo.wan_type = OUTSID_TYPE_PPPOE;
				}
				String wifiSSID = mWifissid.getText().toString();
				String wifiPsd = mWifiPsd.getText().toString();
				// An empty SSID is the only case that sets error_msg. It shows a dialog and
				// returns before either CLib call.
				if(TextUtils.isEmpty(wifiSSID)){
					error_msg=getString(R.string.rf_gw_s4_config_error_no_wifissid);
				}
				if(!TextUtils.isEmpty(error_msg)){
					showNoticeDialog(error_msg);
					return;
				}
				int ret_wifi = CLib.ClSetSSIDAndPSD(mHandle, wifiSSID, wifiPsd);
				// A failed SSID call only shows a toast. The WAN config below is still sent, and
				// ret alone decides whether the page closes.
				if (0 != ret_wifi) {
					AlertToast.showShortAlert(this, getString(R.string.common_err_invlid_param));
				}
				ret = CLib.ClSetWanConfig(mHandle, broadInfo);
			} else if (mShowType == NETWORK_TYPE_INSIDE) {
				CommDhcpConfig dhcpConfig = new CommDhcpConfig();
				dhcpConfig.getway_ip = mInsidegetway.getText().toString();
				dhcpConfig.start_ip = mInsideStartIp.getText().toString();
				dhcpConfig.end_ip = mInsideEndIp.getText().toString();
				dhcpConfig.mask = mInsideMask.getText().toString();
				// Converts the chosen lease back to the device's unit, for example 6 becomes 360.
				dhcpConfig.time = lease  * INSIDE_MINUTE ;//需要以秒的形式返回
				ret = CLib.ClSetDhcpServerConfig(mHandle, dhcpConfig);
			}
			// error_msg is always empty by this point, because its only setter returns at once.
			// Success rests on ret, which stays -1 when mShowType matches none of the three pages.
			if(ret == 0 && TextUtils.isEmpty(error_msg)){
				finish();
			}else{
				Toast.makeText(getBaseContext(), "保存失败", Toast.LENGTH_SHORT).show();
			}
			
			
			
		}
		
	}

	private void refreshData() {
		// If no device matches the handle, mCommInfo keeps its previous value, which is null on
		// first entry. In that case refreshUI draws nothing.
		DevInfo mDevInfo = MyUtils.getDevByHandle(mHandle, isPhoneUser);
		if (null != mDevInfo) {
			mCommInfo = mDevInfo.com_udp_info;
		}
	}

	private void refreshUI() {
		// Without cached device info, the views keep the defaults set in initSubView.
		if(null == mCommInfo) return;
		if (mShowType == NETWORK_TYPE_INSIDE) {
			ShowInSideUI();
		}else{
			ShowOutSideUI();
		}
	}

	private void ShowOutSideUI() {
		CommWanConfig WanConfig = mCommInfo.wan_config;
		/*获取当前showType的信息*/
		mPhyConfig = new CommWanPhyConfig();
		// The last entry whose wan_phy_type matches wins. With no match, mPhyConfig stays the
		// freshly built object.
		for(int i=0; i<WanConfig.config.length;i++){
			if(WanConfig.config[i].wan_phy_type == mShowType){
				mPhyConfig = WanConfig.config[i];
			}
		}
		// Stops before any view is touched when the chosen entry has no config array. The code
		// below indexes slots 0 to 2 of that array.
		if (null == mPhyConfig.config) {
			return;
		}
		if (mShowType==NETWORK_TYPE_WIFI) {
			// wifi ssid and psswd
			DevStateInfo stateInfo = CLib.ClGetDevStateInfo(mHandle);
			if(null != stateInfo) {
				mWifi_ssid = stateInfo.ap_ssid;
				mWifi_psswd = stateInfo.ap_passwd;
				if (!TextUtils.isEmpty(mWifi_ssid)) {
					mWifissid.setText(mWifi_ssid);
					mWifissid.setSelection(mWifi_ssid.length());
				}
				mWifiPsd.setText(mWifi_psswd);
				// Posting to the view delays focus and the keyboard request until the view is
				// attached. Flag value 2 is InputMethodManager.SHOW_FORCED.
				mWifissid.post(new Runnable() {
					@Override
					public void run() {
						mWifissid.requestFocus();
						InputMethodManager inputManager = (InputMethodManager) RFGWNetworkSettingsActivity.this
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(mWifissid, 2);
						Log.Activity.e("open the inputMethod .....");
					}
				});
			}
			//relay 
			if (mCommInfo.is_support_repeat) {
				// mChangeListener is already attached, so this setChecked also sends the relay
				// state to the device whenever it differs from the box's current state.
				mRelay.setChecked(mCommInfo.repeat_onoff);
			} else {
				mRelayLayout.setVisibility(View.GONE);
				mRelayLine.setVisibility(View.GONE);
			}
		}
		mOutSideIndex = mPhyConfig.index;
		// All three buttons are hidden first, and each branch below re-shows only the ones it
		// needs.
		mLeft.setVisibility(View.GONE);
		mMid.setVisibility(View.GONE);
		mRight.setVisibility(View.GONE);
		//1. 原始的接入方式只有一个 显示整个Item
		if (null == mPhyConfig.config[2] && null == mPhyConfig.config[1]) {
			RadioButton item = setItemVisiable(mPhyConfig.config[0]);
			if (item != null) {//因为设备能接入多种方式 里面防空
				//全路由的背景
				item.setBackgroundResource(R.drawable.selector_rfgw_network_mode_whole);
			}
			
			if (mPhyConfig.config[0].network_type == NETWORK_TYPE_OUTSIDE) {
				mOutConnType = OUTSID_TYPE_STATIC;
			} else if (mPhyConfig.config[0].network_type == NETWORK_TYPE_WIFI) {
				mOutConnType = OUTSID_TYPE_DHCP;
			} else if (mPhyConfig.config[0].network_type == NETWORK_TYPE_INSIDE) { 
				mOutConnType = OUTSID_TYPE_PPPOE;
			}
		}
		//2. 原始的接入方式只有两个   显示左右Item
		else if (null != mPhyConfig.config[0] && null != mPhyConfig.config[1] && null == mPhyConfig.config[2]  ) {
			RadioButton item = setItemVisiable(mPhyConfig.config[0]);
			if (item != null) {//因为设备能接入多种方式 里面防空
				item.setBackgroundResource(R.drawable.selector_rfgw_network_mode_right);
			}
			item = setItemVisiable(mPhyConfig.config[1]);
			if (item != null) {//因为设备能接入多种方式 里面防空
				item.setBackgroundResource(R.drawable.selector_rfgw_network_mode_left);
			}
			mOutConnType = mPhyConfig.select_network_type;
		}else{
			// Any other slot pattern shows all three buttons and takes the device's selected type.
			mLeft.setVisibility(View.VISIBLE);
			mMid.setVisibility(View.VISIBLE);
			mRight.setVisibility(View.VISIBLE);
			mOutConnType = mPhyConfig.select_network_type;
		}
		
		// The selected state follows the button order left = DHCP, middle = static, right = PPPoE.
		// Any other value falls back to the left button.
		switch(mOutConnType){
			case OUTSID_TYPE_STATIC:
				mLeft.setSelected(false);
				mMid.setSelected(true);
				mRight.setSelected(false);
				break;
			case OUTSID_TYPE_DHCP:
				mLeft.setSelected(true);
				mMid.setSelected(false);
				mRight.setSelected(false);
				break;
			case OUTSID_TYPE_PPPOE:
				mLeft.setSelected(false);
				mMid.setSelected(false);
				mRight.setSelected(true);
				break;
			default:
				mLeft.setSelected(true);
				mMid.setSelected(false);
				mRight.setSelected(false);
				break;
		}
		// Called last, so row visibility and field text match the type just chosen.
		setOutsideConnectType(mOutConnType);
	}
	private void ShowInSideUI(){
		//里面防空
		if (null != mCommInfo && null != mCommInfo.dhcp_Config ) {
			// Fills the pool fields from the device. The lease is stored in the device's unit and
			// converted below.
			CommDhcpConfig dhcpConfig = mCommInfo.dhcp_Config;
			mInsidegetway.setText(dhcpConfig.getway_ip);
			mInsideStartIp.setText(dhcpConfig.start_ip);
			mInsideEndIp.setText(dhcpConfig.end_ip);
			mInsideMask.setText(dhcpConfig.mask);
			// Integer division, so 720 gives 12 and 750 also gives 12.
			int ip_lease = dhcpConfig.time/INSIDE_MINUTE;
			setIpLeaseString(ip_lease);
			lease = ip_lease;
		}
		// The inside page shows only the left button, relabelled as the address pool, so the radio
		// listener has no other choice to react to.
		mLeft.setBackgroundResource(R.drawable.selector_rfgw_network_mode_whole);
		mLeft.setText(getString(R.string.rf_gw_s4_config_dhcp_address_pool));
		mMid.setVisibility(View.GONE);
		mRight.setVisibility(View.GONE);
		mLeft.setSelected(true);
		
	}
	/**
	 * A lease of 0 shows the "all" string. Any other value is inserted into the format string, so
	 * 12 becomes that text with "12".
	 */
	private void setIpLeaseString(int lease){
		String ip_lease_txt;
		if(lease == 0){
			ip_lease_txt = getString(R.string.rf_gw_s4_config_inside_lease_all);
		} else {
			ip_lease_txt = String.format(getString(R.string.rf_gw_s4_config_inside_lease_any), String.valueOf(lease));
		} 
		mIpLease.setText(ip_lease_txt);
	}
	/**
	 * Maps a config item to its button: network_type 1 goes to the middle, 2 to the left, 3 to the
	 * right, and any other value to the left. The chosen button is made visible and returned, or
	 * null is returned for a null item.
	 */
	private RadioButton setItemVisiable(CommWanConfigItem config){
		RadioButton item;
		if (null != config) {
			switch (config.network_type) {
			case NETWORK_TYPE_OUTSIDE:
				mMid.setVisibility(View.VISIBLE);
				item = mMid;
				break;
			case NETWORK_TYPE_WIFI:
				mLeft.setVisibility(View.VISIBLE);
				item = mLeft;
				break;
			case NETWORK_TYPE_INSIDE:
				mRight.setVisibility(View.VISIBLE);
				item = mRight;
				break;
			default:
				mLeft.setVisibility(View.VISIBLE);
				item = mLeft;
				break;
			}
		}else{
			item = null;
		}
		
		return item;
	}


	@Override
	protected void initSubView() {
		// The title follows mShowType, and any value other than outside or inside gets the Wi-Fi
		// title.
		if (mShowType == NETWORK_TYPE_OUTSIDE) {
			setTitle(getString(R.string.rf_gw_s4_outside_setting));
		} else if (mShowType == NETWORK_TYPE_INSIDE) {
			setTitle(getString(R.string.rf_gw_s4_inside_setting));
		}else{
			setTitle(getString(R.string.rf_gw_s4_wifi_setting));
		}
			mWifiLayout = (LinearLayout)findViewById(R.id.rfgw_s4_network_wifi_setting_layout);
			mInsideLayout = (LinearLayout)findViewById(R.id.rfgw_s4_network_inside_setting_layout);
			mPoolLayout = (LinearLayout)findViewById(R.id.rfgw_s4_network_inside_IPpool_layout);
			mOutSideLayout = (LinearLayout)findViewById(R.id.rfgw_s4_network_outside_setting_layout);
			
			mIpLayout = (LinearLayout)findViewById(R.id.rfgw_s4_outside_ip_address_layout);
			mMaskLayout = (LinearLayout)findViewById(R.id.rfgw_s4_outside_mask_layout);
			mGetawayLyout = (LinearLayout)findViewById(R.id.rfgw_s4_outside_getaway_layout);
			mAccountLayout = (LinearLayout)findViewById(R.id.rfgw_s4_outside_account_layout);
			mPsdLayout = (LinearLayout)findViewById(R.id.rfgw_s4_outside_password_layout);
			mPeerLayou = (LinearLayout)findViewById(R.id.rfgw_s4_outside_peer_address_layout);
			mRelayLayout = ((LinearLayout)findViewById(R.id.rfgw_s4_wifi_relay_isenable_layout));
			
			mIpLine = findViewById(R.id.rfgw_s4_outside_ip_address_line);
			mMaskLine = findViewById(R.id.rfgw_s4_outside_mask_line);
			mGetawayLine = findViewById(R.id.rfgw_s4_outside_getaway_line);
			mAccountLine = findViewById(R.id.rfgw_s4_outside_account_line);
			mPsdLine = findViewById(R.id.rfgw_s4_outside_password_line);
			mPeerLine = findViewById(R.id.rfgw_s4_outside_peer_address_line);
			mRelayLine = (findViewById(R.id.rfgw_s4_wifi_relay_isenable_line));
			//wifi config
			mWifissid = (EditText)findViewById(R.id.rfgw_s4_wifi_ssid);
			mWifiPsd = (EditText)findViewById(R.id.rfgw_s4_wifi_password);
			mRelay =(CheckBox)findViewById(R.id.rfgw_s4_wifi_relay_isenable);
			
			mInsidegetway = (EditText)findViewById(R.id.rfgw_s4_inside_ip);
			mInsideMask = (EditText)findViewById(R.id.rfgw_s4_inside_ip_mask);
			mInsideStartIp = (EditText)findViewById(R.id.rfgw_s4_inside_ip_start);
			mInsideEndIp = (EditText)findViewById(R.id.rfgw_s4_insdie_ip_end);
			mIpLease = ((TextView)findViewById(R.id.rfgw_s4_insdie_ip_lease));
			
			//outSide eidtText实例
			mOutsideIp = ((EditText)findViewById(R.id.rfgw_s4_outside_ip_address));
			mOutsideMask = ((EditText)findViewById(R.id.rfgw_s4_outside_mask));
			mOutsideGetaway = ((EditText)findViewById(R.id.rfgw_s4_outside_getaway));
			mBroadAccount = ((EditText)findViewById(R.id.rfgw_s4_outside_account));
			mBroadPsd = ((EditText)findViewById(R.id.rfgw_s4_outside_password));
			mPeerIP = ((TextView)findViewById(R.id.rfgw_s4_outside_peer_address));
			mFirstDNS = ((EditText)findViewById(R.id.rfgw_s4_outside_setting_first_dns));
			mSecondDNS = ((EditText)findViewById(R.id.rfgw_s4_outside_setting_second_dns));
			// Both DNS fields are drawn in gray whether or not they can be edited.
			mFirstDNS.setTextColor(getResources().getColor(R.color.gray));
			mSecondDNS.setTextColor(getResources().getColor(R.color.gray));
			
			
			mLeft = ((RadioButton)findViewById(R.id.rfgw_s4_btn_switch_left));
			mMid = ((RadioButton)findViewById(R.id.rfgw_s4_btn_switch_mide));
			mRight = ((RadioButton)findViewById(R.id.rfgw_s4_btn_switch_right));
			
			// A single listener serves the relay box and the three type buttons and tells them
			// apart by view id.
			mRelay.setOnCheckedChangeListener(mChangeListener);
			mLeft.setOnCheckedChangeListener(mChangeListener);
			mMid.setOnCheckedChangeListener(mChangeListener);
			mRight.setOnCheckedChangeListener(mChangeListener);
			// Routes taps on the lease text to baseViewOnClickListerCallBack.
			setOnClickListner(mIpLease);
			// Marks the DHCP button before any device data arrives. ShowOutSideUI or ShowInSideUI
			// later overwrites this.
			mLeft.setSelected(true);
			setViewType();
			// The order and text must match the comparisons in itemListener. The fifth entry maps
			// to lease 0.
			items = new String[]{
					getString(R.string.rf_gw_s4_config_inside_lease_6),
					getString(R.string.rf_gw_s4_config_inside_lease_12),
					getString(R.string.rf_gw_s4_config_inside_lease_18),
					getString(R.string.rf_gw_s4_config_inside_lease_24),
					getString(R.string.rf_gw_s4_config_inside_lease_all)
					};
			itemColors = new int[] {getResources().getColor(R.color.black_70),
					getResources().getColor(R.color.black_70),
					getResources().getColor(R.color.black_70),
					getResources().getColor(R.color.black_70),
					getResources().getColor(R.color.black_70),
					};
	}
	
	
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		// Only the lease text opens the picker. A new StripDialog is built on each tap.
		if (v==mIpLease) {
			StripDialog mDialog = new StripDialog(this, false);
			mDialog.setItems(items, itemColors);
			mDialog.setOnClickListener(itemListener);
			mDialog.show();
		}
	}

	private void setViewType() {
		// The Wi-Fi page shows the Wi-Fi block together with the outside block, because it also
		// carries WAN settings. The pool block appears only on the inside page.
		if (mShowType == NETWORK_TYPE_INSIDE) {
			mInsideLayout.setVisibility(View.VISIBLE);
			mPoolLayout.setVisibility(View.VISIBLE);
			mWifiLayout.setVisibility(View.GONE);
			mOutSideLayout.setVisibility(View.GONE);
		} else if (mShowType == NETWORK_TYPE_OUTSIDE) {
			mWifiLayout.setVisibility(View.GONE);
			mInsideLayout.setVisibility(View.GONE);
			mOutSideLayout.setVisibility(View.VISIBLE);
			mPoolLayout.setVisibility(View.GONE);
		}else if (mShowType == NETWORK_TYPE_WIFI) {
			mWifiLayout.setVisibility(View.VISIBLE);
			mInsideLayout.setVisibility(View.GONE);
			mOutSideLayout.setVisibility(View.VISIBLE);
			mPoolLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Works in two stages: it first sets which rows are visible for the type, then copies values
	 * from the mPhyConfig item whose network_type equals the type.
	 */
	private void setOutsideConnectType(int type) {
		switch (type) {
		// Static shows ip, mask and gateway, and hides the PPPoE rows.
		case OUTSID_TYPE_STATIC:
			mAccountLayout.setVisibility(View.GONE);
			mAccountLine.setVisibility(View.GONE);
			mPsdLayout.setVisibility(View.GONE);
			mPsdLine.setVisibility(View.GONE);
			mPeerLayou.setVisibility(View.GONE);
			mPeerLine.setVisibility(View.GONE);
			
			mIpLayout.setVisibility(View.VISIBLE);
			mIpLine.setVisibility(View.VISIBLE);
			mMaskLayout.setVisibility(View.VISIBLE);
			mMaskLine.setVisibility(View.VISIBLE);
			mGetawayLyout.setVisibility(View.VISIBLE);
			mGetawayLine.setVisibility(View.VISIBLE);
			break;
		// PPPoE shows account, password, peer and ip, and hides mask and gateway.
		case OUTSID_TYPE_PPPOE:
			mAccountLayout.setVisibility(View.VISIBLE);
			mAccountLine.setVisibility(View.VISIBLE);
			mPsdLayout.setVisibility(View.VISIBLE);
			mPsdLine.setVisibility(View.VISIBLE);
			mPeerLayou.setVisibility(View.VISIBLE);
			mPeerLine.setVisibility(View.VISIBLE);
			mIpLayout.setVisibility(View.VISIBLE);
			mIpLine.setVisibility(View.VISIBLE);
			mMaskLayout.setVisibility(View.GONE);
			mMaskLine.setVisibility(View.GONE);
			mGetawayLyout.setVisibility(View.GONE);
			mGetawayLine.setVisibility(View.GONE);
			break;
		case OUTSID_TYPE_DHCP:
		// DHCP and unknown types hide every address row. The fill stage below can bring rows back
		// when the device reports values.
		default:
			mAccountLayout.setVisibility(View.GONE);
			mAccountLine.setVisibility(View.GONE);
			mPsdLayout.setVisibility(View.GONE);
			mPsdLine.setVisibility(View.GONE);
			mPeerLayou.setVisibility(View.GONE);
			mPeerLine.setVisibility(View.GONE);
			mIpLayout.setVisibility(View.GONE);
			mIpLine.setVisibility(View.GONE);
			mGetawayLyout.setVisibility(View.GONE);
			mGetawayLine.setVisibility(View.GONE);
			mMaskLayout.setVisibility(View.GONE);
			mMaskLine.setVisibility(View.GONE);
			break;
		}
		
		// The loop skips null slots and matches an item through the numeric alignment of
		// network_type with the OUTSID_TYPE values.
		if (mPhyConfig!=null && mPhyConfig.config!=null) {
			for(int i=0; i<mPhyConfig.config.length; i++){
				if (mPhyConfig.config[i] != null) {
					if (mPhyConfig.config[i].network_type == type) {
						if (type == OUTSID_TYPE_PPPOE) {
							mBroadAccount.setText(mPhyConfig.config[i].name);
							mBroadPsd.setText(mPhyConfig.config[i].pwd);
							mPeerIP.setText(mPhyConfig.config[i].peer_ip);
							// For PPPoE the ip field is filled further down, but it cannot be
							// edited.
							mOutsideIp.setEnabled(false);
						}else if(type ==OUTSID_TYPE_DHCP){
							// Under DHCP, each of ip, gateway and mask is shown only when the
							// device reported a value, and is then read-only.
							if(!TextUtils.isEmpty(mPhyConfig.config[i].ip)){
								mIpLayout.setVisibility(View.VISIBLE);
								mIpLine.setVisibility(View.VISIBLE);
								mOutsideIp.setEnabled(false);
							}
							if(!TextUtils.isEmpty(mPhyConfig.config[i].getway_ip)){
								mGetawayLyout.setVisibility(View.VISIBLE);
								mGetawayLine.setVisibility(View.VISIBLE);
								mOutsideGetaway.setText(mPhyConfig.config[i].getway_ip);
								mOutsideGetaway.setEnabled(false);
							}
							if(!TextUtils.isEmpty(mPhyConfig.config[i].mask)){
								mMaskLayout.setVisibility(View.VISIBLE);
								mMaskLine.setVisibility(View.VISIBLE);
								mOutsideMask.setText(mPhyConfig.config[i].mask);
								mOutsideMask.setEnabled(false);
							}
						}else if(type ==OUTSID_TYPE_STATIC){
							// For static, all three fields become editable again, undoing any
							// disabling left over from an earlier DHCP or PPPoE display.
							mOutsideIp.setEnabled(true);
							mOutsideGetaway.setEnabled(true);
							mOutsideMask.setEnabled(true);
							mOutsideGetaway.setText(mPhyConfig.config[i].getway_ip);
							mOutsideMask.setText(mPhyConfig.config[i].mask);
						}
							// These three lines run for any matching item, so ip and both DNS
							// fields always reflect the device's entry for the type.
							mOutsideIp.setText(mPhyConfig.config[i].ip);
							mFirstDNS.setText(mPhyConfig.config[i].main_dns);
							mSecondDNS.setText(mPhyConfig.config[i].sub_dns);
					}
				}
			}
		}
		
	}
	/**
	 * Validates only the fields for mOutConnType. Each check writes error_msg only while it is
	 * still empty, so the first failure is the message shown.
	 */
	private boolean isLegal(){
		int type = mOutConnType;
		//检测数据是否合法
		String error_msg = null;
		if (type == OUTSID_TYPE_PPPOE) {
			//如果输入的是空的
			if(TextUtils.isEmpty(mBroadAccount.getText().toString())){
				error_msg = TextUtils.isEmpty(error_msg) ? getString(R.string.rf_gw_s4_config_error_no_account) : error_msg;
			}else{
				//加入账号不为空，那么密码也不能为空
				if (TextUtils.isEmpty(mBroadPsd.getText().toString())) {//密码为空
					error_msg = TextUtils.isEmpty(error_msg) ? getString(R.string.rf_gw_s4_config_error_no_password) : error_msg;
				}
			}
		}else if(type == OUTSID_TYPE_IP_POOL){
			// The order is gateway, start, end, mask, and the else-if chain reports only the first
			// bad field.
			if (!isIPAddress(mInsidegetway.getText().toString())) {
				error_msg = TextUtils.isEmpty(error_msg) ? getString(R.string.rf_gw_s4_config_error_getway) : error_msg;
			}else if(!isIPAddress(mInsideStartIp.getText().toString())){
				error_msg = TextUtils.isEmpty(error_msg) ? getString(R.string.rf_gw_s4_config_error_start_ip) : error_msg;
			}else if(!isIPAddress(mInsideEndIp.getText().toString())){
				error_msg = TextUtils.isEmpty(error_msg) ? getString(R.string.rf_gw_s4_config_error_end_ip) : error_msg;
			}else if(!isIPAddress(mInsideMask.getText().toString())){
				error_msg = TextUtils.isEmpty(error_msg) ? getString(R.string.rf_gw_s4_config_error_mask) : error_msg;
			}
			// convertAddress returns 0 for input it cannot parse. The checks below still run, but
			// they cannot overwrite an earlier message.
			int ipMask = convertAddress(mInsideMask.getText().toString());
			//因为检测到 就算错误的子网络掩码，也能通过判断，所以手动添加判断
			String str = Long.toBinaryString((ipMask & 0xFFFFFFFFL) | 0x100000000L).substring(1);//01在二进制中是个分界线
			if (str.contains("01") && TextUtils.isEmpty(error_msg)) {
				error_msg = getString(R.string.rf_gw_s4_config_error_mask);
			}
			
			if ((ipMask & convertAddress(mInsideStartIp.getText().toString())) != (ipMask & convertAddress(mInsidegetway.getText().toString())) 
					&& TextUtils.isEmpty(error_msg)) {
				error_msg = getString(R.string.rf_gw_s4_config_error_not_match);
			}
			if ((ipMask & convertAddress(mInsideEndIp.getText().toString())) != (ipMask & convertAddress(mInsidegetway.getText().toString())) 
					&& TextUtils.isEmpty(error_msg)) {
				error_msg = getString(R.string.rf_gw_s4_config_error_not_match);
			}
		}
		else if (type == OUTSID_TYPE_DHCP) {
			// A DHCP page accepts an empty first DNS but rejects a malformed one. The second DNS
			// is never checked.
			if (!TextUtils.isEmpty(mFirstDNS.getText().toString())) {//dns可以为空
				if (!isIPAddress(mFirstDNS.getText().toString())) {
					error_msg = TextUtils.isEmpty(error_msg) ? getString(R.string.rf_gw_s4_config_error_DNS) : error_msg;
				}
			}
			
		}
		else if (type == OUTSID_TYPE_STATIC) {
			String ip = mOutsideIp.getText().toString();
			String mask = mOutsideMask.getText().toString();
			String getaway = mOutsideGetaway.getText().toString();
			// Checks ip, then mask, then gateway, and reports only the first failure.
			if (!isIPAddress(ip)) {//检测IP
				error_msg = TextUtils.isEmpty(error_msg) ? getString(R.string.rf_gw_s4_config_error_ip) : error_msg;
			}else if(!isIPAddress(mask)){//检测子网络掩码
				error_msg = TextUtils.isEmpty(error_msg) ? getString(R.string.rf_gw_s4_config_error_mask) : error_msg;
			}else if(!isIPAddress(getaway)){//检测网关
				error_msg = TextUtils.isEmpty(error_msg) ? getString(R.string.rf_gw_s4_config_error_getway) : error_msg;
			}
			
			int ipMask = convertAddress(mask);
			//因为检测到 就算错误的子网络掩码，也能通过判断，所以手动添加判断
			String str = Long.toBinaryString((ipMask & 0xFFFFFFFFL) | 0x100000000L).substring(1);//01在二进制中是个分界线
			if (str.contains("01") && TextUtils.isEmpty(error_msg)) {
				error_msg = getString(R.string.rf_gw_s4_config_error_mask);
			}
			
			// The ip and gateway must fall in the same network under the mask, checked the same
			// way as the pool range.
			if ((ipMask & convertAddress(ip)) != (ipMask & convertAddress(getaway)) && TextUtils.isEmpty(error_msg)) {
				error_msg = getString(R.string.rf_gw_s4_config_error_not_match);
			}
			
			//静态IP时dns不能为空
			if (TextUtils.isEmpty(mFirstDNS.getText().toString()) || !isIPAddress(mFirstDNS.getText().toString())) {
				error_msg = TextUtils.isEmpty(error_msg) ? getString(R.string.rf_gw_s4_config_error_DNS) : error_msg;
			}
		}
		if (!TextUtils.isEmpty(error_msg) )  {
			showNoticeDialog(error_msg);
			return false;
		}
		return true;
	}
	
	private void showNoticeDialog(String msg){
		// Each call builds a new dialog and keeps only the latest in the dialog field.
		dialog = new NoticeDialog(this, null, msg);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// The dialog is sized to half of the screen width.
		params.width = (int)(ScreenUtil.getScreenWidth()*0.5);
		dialog.getWindow().setAttributes(params);
		dialog.show();
	}
	
	
	//使用正则表达式
	public boolean isIPAddress(String IP){
	    boolean b = false;
	    if(IP.matches("\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\b")){
	       b = true;
	    }
	       return b;
	}
	//IP转换为int数字，解析失败返回0
	private int convertAddress(String ip){
		String[] ipa = ip.split("\\.");
		// Any count other than four parts, including an empty string, gives 0.
		if(ipa.length != 4){
			return 0;
		}
		int result = 0;
		int sum = 0;
		try {
			for(int i = 0; i < ipa.length; i++){
				sum += Integer.parseInt(ipa[i]) << (3 - i) * 8;
			}
			// sum is copied only after every part parses, so a failure partway through still
			// returns 0.
			result = sum;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	CompoundButton.OnCheckedChangeListener mChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
									 boolean isChecked) {
			// Views with no id are ignored.
			if (null != buttonView && buttonView.getId() != 0) {
				// Only a button becoming checked changes the type, and unchecking does nothing.
				// The inside page ignores the buttons so that mOutConnType stays IP_POOL.
				if (isChecked && mShowType != NETWORK_TYPE_INSIDE) {
					if (buttonView.getId() == R.id.rfgw_s4_btn_switch_left) { 
						mOutConnType = OUTSID_TYPE_DHCP;
						mLeft.setSelected(true);
						mMid.setSelected(false);
						mRight.setSelected(false);
						// Re-running setOutsideConnectType swaps the visible rows and reloads that
						// type's saved values from mPhyConfig.
						setOutsideConnectType(mOutConnType);
					} else if (buttonView.getId() == R.id.rfgw_s4_btn_switch_mide){ 
						mOutConnType = OUTSID_TYPE_STATIC;
						mMid.setSelected(true);
						mLeft.setSelected(false);
						mRight.setSelected(false);
						setOutsideConnectType(mOutConnType);
					}else	if (buttonView.getId() == R.id.rfgw_s4_btn_switch_right) { 
						mOutConnType = OUTSID_TYPE_PPPOE;
						mRight.setSelected(true);
						mLeft.setSelected(false);
						mMid.setSelected(false);
						setOutsideConnectType(mOutConnType);
					}
				} 
			}
			// The relay box takes effect on the device right away instead of waiting for Save.
			// This branch runs for both checked and unchecked.
			if (null != buttonView  && buttonView.getId() == R.id.rfgw_s4_wifi_relay_isenable) {
				CLib.ClSetRelayOnoff(mHandle, isChecked);
			}
		}
	};
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		if (obj_handle != mHandle) {
			return;
		}
		Log.Activity.d("wifi manage event:" + event + ", obj_handle:" + obj_handle + ", err_no:" + err_no);
		// A device-info change refreshes only mCommInfo. The views are refilled at the next
		// onStart.
		if (event == CLib.UE_INFO_MODIFY) {
			refreshData();
		}
	}
	

}
