/*
 * Builds a settings screen that works in one of two modes, chosen by the "handle" extra: with 0 it
 * shows app-wide options (sound, vibration, language, temperature unit, network detection,
 * upgrade), and with a non-zero handle it shows options for the device or user behind that handle.
 * onCreate reads the handle, then getDevInfo resolves dev, wuDev, elecObj and ledOnStat from it,
 * and initView with setViewVisibility decides which rows are shown from those objects and the
 * ConfigUtils build flags. Every click registered in initSubView comes back through
 * baseViewOnClickListerCallBack to one handler, which either writes a ConfigUtils preference or
 * calls into CLib. Results of library calls arrive later as events in CallbackHandler, and the
 * face-login flow moves results from worker threads back to the UI through the handler field.
 * onCreate reads the checkboxes right after setContentView, so it depends on the views bound by
 * initSubView already being present at that point.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.awei.android.lib.fingerprintidentify.FingerprintIdentify;
import com.blankj.utilcode.util.LogUtils;
import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LedeLampInfo;
import com.ixnezo.clib.LedeLedOnStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.JnbInternationalDev;
import com.ixnezo.devtype.LedeLightDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.http.AppUpgradeHelper;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.ElecSetUtils;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.EditTextWatcher;
import com.galmevo.airplug.detect.DetectActivity;
import com.galmevo.airplug.detect.DetectHelper;
import com.galmevo.rf.hutlon.baidufacelogin.APIService;
import com.galmevo.rf.hutlon.baidufacelogin.utils.Md5;
import com.galmevo.rf.hutlon.ui.FacePwdSignInActivity;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class SystemSettingsActivity extends BaseActivity {
	
	/**
	 * Public key and values that describe a settings variant; within this class the mode is taken
	 * only from the "handle" extra, never from these values.
	 */
	public static final String SET_TYPE = "set_type";
	public static final int SET_TYPE_APPSET = 1;
	public static final int SET_TYPE_AIRPLUGSET = 2;
	public static final int SET_TYPE_EPLUGSET = 3;
	public static final int SET_TYPE_TMC_JNB = 4;
	public static final int SET_TYPE_TMC_YILIN = 5;
	public static final int SET_TYPE_PDC_JCX = 6;
	public static final int SET_TYPE_LEDE = 7;
	public static final int SET_TYPE_HTCHP = 8;
    public static final int SET_TYPE_CHIFFO = 9;
	
	/**
	 * Device-type wrapper resolved by getDevInfo; it decides the LEDE and international-JNB
	 * layouts and the device icon, and stays null until some device lookup succeeds.
	 */
	private WuDev wuDev;
	/**
	 * Electricity API taken from wuDev; when it is non-null, getDevInfo fills the peak and valley
	 * time texts and setViewVisibility may show the electricity rows.
	 */
	private ElecApi elecObj;
	
	/**
	 * Resolved again on each getDevInfo call, which first resets it to null so a failed lookup
	 * never leaves an old device behind.
	 */
	private DevInfo dev = null;
	private Bundle Extras = null;
	/**
	 * 0 selects app-settings mode; any other value is the user or device handle that CLib calls
	 * and the device lookups use.
	 */
	private int handle = 0;
	/**
	 * Handle that is passed to SplashActivity when the language or style changes; initView sets
	 * it, and 0 makes those restarts fall back to handle.
	 */
	private int phoneUserHandle;

	private CheckBox cbLedSet;
	private CheckBox cbSound, cbViabate, cbPush, cbFingerprint, cbFacedetector, cbDetectPower;
	private ImageView viewCn, viewEn, viewFr;
	private View viewNickname, viewPwd, viewAppSet, viewAccountSet, viewStyle, viewStyleDesp, view_lede_cb;
	private ImageView img_nickname, img_pwd, img_info, img_sound, img_viabate, img_push, img_upgrade;
	private ImageView ivColodTheme, ivWarmTheme, ivDetect, ivDetectFile, ivDetectPut;

	/**
	 * Static so that the static appUpgradeHandler can reach it without holding an activity
	 * instance.
	 */
	private static TextView txt_version;
	
	private static ImageView img_upgrade_new;
	private View view_led_list;
	private TextView ledmodeSelectVal;
	private ImageView ledModeImgOn, ledModeImgOff, ledModeImgSmart;
	private RelativeLayout tempSetLayout, tempCentiLayout, tempFahLayout, ledRegainSetting;
	private ImageView tempCentiImg, tempFahImg, tempCentiSelector, tempFahSelector;

	private View view_ledmode;
	private RelativeLayout rel_upgrade, rel_upgrade_detail, relDetect, relDetectPower, relDetectPut;
	private RelativeLayout relDetectNetwork, relfacedetector, relfacepwd,relFingerprint;
	private CheckBox cbLedRegain;
	private ImageView img_peak_icon, img_valley_icon, img_adjust_icon;
	private RelativeLayout rel_elec_peak_setting, rel_elec_valley_setting;
	private RelativeLayout rel_elec_adjust_setting;
	private View view_elec_top_bar, view_para_top_bar, view_bottom_full, view_bottom_detect_power;
	private TextView elec_peak_setting_bar, elec_valley_setting_bar;
	private RelativeLayout rel_feedback_title;
	private RelativeLayout rel_account_title;
	private RelativeLayout rel_sound;
	private RelativeLayout rel_viabate;
	private RelativeLayout rel_lang_cn, rel_lang_en, rel_lang_fr, rel_lang;
	
	private SoundUtls soundUtls;
    private AppUpgradeHelper appUpgradeHelper;
    
    private DetectHelper detectHelper;
    
    private View rel_push;
    /**
     * Face checkbox state captured by onClickfacedetector and written back by FaceDeleteDig once
     * the deletion succeeds.
     */
    private  boolean status;
    
	/**
	 * Static handler; message 4321 carries the "newVersion" string in its data bundle and updates
	 * the upgrade badge and version text.
	 */
	public static Handler appUpgradeHandler = new Handler (new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Writes straight into the static txt_version and img_upgrade_new, which initSubView
			// sets and onDestroy clears; a result that comes after the page closed shows nowhere.
			if (msg.what == 4321 && txt_version != null) {
				Bundle bundle = msg.getData();
				if (bundle != null) {
					String new_version = bundle.getString("newVersion");
					System.out.println("---new_version: "+new_version);
					// A null or empty version hides the badge and shows the "no new version" text
					// instead.
					if (new_version != null && !new_version.equals("")) {
						img_upgrade_new.setVisibility(View.VISIBLE);
						txt_version.setText("V" + new_version);
					} else {
						img_upgrade_new.setVisibility(View.INVISIBLE);
						txt_version.setText(CLibApplication.getAppContext().getString(R.string.app_upgrade_no_new));
					}
				}
			}
			return true;
		}
	});


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras are read before the layout is set, so handle is already known when the device
		// lookup and the visibility logic run.
		Extras = this.getIntent().getExtras();
		if (null != Extras) {
			handle = Extras.getInt("handle", 0);
		}

		setContentView(R.layout.sys_settings);
		setTitleVisibility(true);
		setTitle(getString(R.string.sys_settings_title));
		LogUtils.d("NEW","进入设置页面");
		// Resolves dev here because the push checkbox below is keyed by the device serial.
		getDevInfo();

		 // The return value is not used; the call is made only to hide the face rows and clear the
		 // face flag on old SDK levels.
		 ispermissionsAllGranted();
		// Must be created before initView, because setViewVisibility calls
		// appUpgradeHelper.hasNewVersion.
		appUpgradeHelper = new AppUpgradeHelper(this, true);
		cbSound.setChecked(ConfigUtils.getSoundEnable());
		cbViabate.setChecked(ConfigUtils.getViabrateEnable());
		// The push preference is stored per formatted device serial, so it is read only when a
		// device was found.
		if (dev != null) {
			cbPush.setChecked(ConfigUtils.getPushEnable(MyUtils.FormatSn(dev.sn)));
		}
		// The Celsius row writes 1 and the Fahrenheit row writes 2; any value other than 1 shows
		// the Fahrenheit tick.
		if (Config.getInstance(this).getTempUnit() == 1) {
			tempCentiSelector.setVisibility(View.VISIBLE);
			tempFahSelector.setVisibility(View.GONE);
		} else {
			tempCentiSelector.setVisibility(View.GONE);
			tempFahSelector.setVisibility(View.VISIBLE);
		}

		// Created before initView, which initialises its sound pool with the checkbox states read
		// above.
		soundUtls = new SoundUtls();
        detectHelper = new DetectHelper(this);
		initView();
		
	}

	/**
	 * Tints the right-hand arrows of the peak, valley, adjust and style rows with the theme
	 * colour.
	 */
	private void setRightArrowColor() {
		((ImageView) findViewById(R.id.img_peak_right)).setColorFilter(main_color);
		((ImageView) findViewById(R.id.img_valley_right)).setColorFilter(main_color);
		((ImageView) findViewById(R.id.img_adjust_right)).setColorFilter(main_color);
		((ImageView) findViewById(R.id.img_style_right)).setColorFilter(main_color);
		
	}

	/**
	 * Binds every row and checkbox, tints the icons with main_color, and registers the clickable
	 * ones so that their clicks reach baseViewOnClickListerCallBack.
	 */
	@Override
	protected void initSubView() {
		super.initSubView();

		rel_push=findViewById(R.id.rel_push);
		
		img_nickname = (ImageView) findViewById(R.id.img_nickname);
		img_nickname.setColorFilter(main_color);
		img_pwd = (ImageView) findViewById(R.id.img_pwd);
		img_pwd.setColorFilter(main_color);
		img_info = (ImageView) findViewById(R.id.img_info);
		img_info.setColorFilter(main_color);
		img_sound = (ImageView) findViewById(R.id.img_sound);
		img_sound.setColorFilter(main_color);
		img_viabate = (ImageView) findViewById(R.id.img_viabate);
		img_viabate.setColorFilter(main_color);
		img_push = (ImageView) findViewById(R.id.img_push);
		img_push.setColorFilter(main_color);
		cbLedSet = (CheckBox) findViewById(R.id.cb_eb_led);
		cbSound = (CheckBox) findViewById(R.id.cb_sound);
		cbViabate = (CheckBox) findViewById(R.id.cb_viabate);
		cbFingerprint = (CheckBox) findViewById(R.id.cb_fingerprint);
		cbFacedetector = (CheckBox) findViewById(R.id.cb_facedetector);
		cbPush = (CheckBox) findViewById(R.id.cb_push);
		viewCn = (ImageView) findViewById(R.id.img_lan_cn);
		viewEn = (ImageView) findViewById(R.id.img_lan_en);
		viewFr = (ImageView) findViewById(R.id.img_lan_fr);
		viewNickname = findViewById(R.id.rel_nickname);
		viewPwd = findViewById(R.id.rel_pwd);
		viewAppSet = findViewById(R.id.ll_app_set);
		viewAccountSet = findViewById(R.id.ll_accout_set);
		viewStyle = findViewById(R.id.ll_style_control);
		ivColodTheme = (ImageView) findViewById(R.id.iv_theme_cold);
		ivWarmTheme = (ImageView) findViewById(R.id.iv_theme_warm);
		viewStyleDesp = findViewById(R.id.tl_theme_container);
		view_elec_top_bar = findViewById(R.id.view_elec_top_bar);
		relfacedetector = (RelativeLayout)findViewById(R.id.rel_facedetector);
		relfacepwd = (RelativeLayout)findViewById(R.id.rel_facepwd);
		tempSetLayout = (RelativeLayout)findViewById(R.id.rel_temp_unit_set);
		tempCentiLayout = (RelativeLayout)findViewById(R.id.rel_temp_centi);
		tempCentiImg = (ImageView)findViewById(R.id.img_temp_centi_logo);
		tempCentiSelector = (ImageView)findViewById(R.id.img_temp_centi_set);
		tempFahLayout = (RelativeLayout)findViewById(R.id.rel_temp_fah);
		tempFahImg = (ImageView)findViewById(R.id.img_temp_fah_logo);
		tempFahSelector = (ImageView)findViewById(R.id.img_temp_fah_set);
		
		elec_peak_setting_bar = (TextView)findViewById(R.id.txtv_peak_time);
		elec_valley_setting_bar = (TextView)findViewById(R.id.txtv_valley_time);
		rel_feedback_title = (RelativeLayout)findViewById(R.id.ll_style_control_);
		rel_sound = (RelativeLayout)findViewById(R.id.rel_sound);
		rel_viabate = (RelativeLayout)findViewById(R.id.rel_viabate);
		rel_account_title = (RelativeLayout)findViewById(R.id.rel_account_title);
		tempCentiImg.setColorFilter(main_color);
		tempFahImg.setColorFilter(main_color);
		tempCentiSelector.setColorFilter(main_color);
		tempFahSelector.setColorFilter(main_color);
		rel_elec_peak_setting = (RelativeLayout) findViewById(R.id.rel_elec_peak_setting);
		rel_elec_valley_setting = (RelativeLayout) findViewById(R.id.rel_elec_valley_setting);
		img_peak_icon = (ImageView)findViewById(R.id.img_peak_icon);
		img_valley_icon = (ImageView)findViewById(R.id.img_valley_icon);
		View view_info = findViewById(R.id.rel_info);
		
		rel_lang = (RelativeLayout)findViewById(R.id.rel_lang);
		rel_lang_cn = (RelativeLayout)findViewById(R.id.rel_lang_cn);
		rel_lang_en= (RelativeLayout)findViewById(R.id.rel_lang_en);
		rel_lang_fr= (RelativeLayout)findViewById(R.id.rel_lang_fr);
		View view_theme_blue = findViewById(R.id.rl_theme_blue);
		View view_theme_red = findViewById(R.id.rl_theme_red);
		view_lede_cb = findViewById(R.id.rel_eb_led);
		
		view_ledmode = findViewById(R.id.linearlayout_ledmode_title);
		view_led_list = findViewById(R.id.linearlayout_ledmode_list);
		View view_ledmode_item1 = findViewById(R.id.linearlayout_ledmode_item1);
		View view_ledmode_item2 = findViewById(R.id.linearlayout_ledmode_item2);
		View view_ledmode_item3 = findViewById(R.id.linearlayout_ledmode_item3);
		ledmodeSelectVal = (TextView)findViewById(R.id.view_air_led_mode_val);
		ledModeImgOn = (ImageView)findViewById(R.id.img_air_led_mode_on);
		ledModeImgOff = (ImageView)findViewById(R.id.img_air_led_mode_off);
		ledModeImgSmart = (ImageView)findViewById(R.id.img_air_led_mode_smart);
		
		rel_upgrade = (RelativeLayout)findViewById(R.id.rel_upgrade);
		rel_upgrade_detail = (RelativeLayout)findViewById(R.id.rel_upgrade_detail);
		// Assigned to the static field, so the upgrade handler writes into this page's view until
		// onDestroy clears it.
		txt_version = (TextView)findViewById(R.id.txt_version);
		img_upgrade = (ImageView)findViewById(R.id.img_upgrade);
		img_upgrade_new = (ImageView)findViewById(R.id.img_upgrade_new);
		relDetect = (RelativeLayout)findViewById(R.id.rel_detect);
		relDetectPower = (RelativeLayout)findViewById(R.id.rel_detect_power);
		relDetectPut = (RelativeLayout)findViewById(R.id.rel_detect_put);
		relDetectNetwork = (RelativeLayout)findViewById(R.id.rel_detect_network);
		relFingerprint = (RelativeLayout)findViewById(R.id.rel_fingerprint);
		
		cbDetectPower = (CheckBox)findViewById(R.id.cb_detect);
		view_bottom_full = findViewById(R.id.view_bottom_full);
		view_bottom_detect_power = findViewById(R.id.view_bottom_detect_power);
		
		ivDetect = (ImageView)findViewById(R.id.img_detect);
		ivDetect.setColorFilter(main_color);
		ivDetectFile = (ImageView)findViewById(R.id.img_detect_file);
		ivDetectFile.setColorFilter(main_color);
		ivDetectPut = (ImageView)findViewById(R.id.img_detect_put);
		ivDetectPut.setColorFilter(main_color);
		
		AppStyleManager.setClickWhiteSelectorStyle(SystemSettingsActivity.this, view_ledmode);
		AppStyleManager.setClickWhiteSelectorStyle(SystemSettingsActivity.this, view_ledmode_item1);
		AppStyleManager.setClickWhiteSelectorStyle(SystemSettingsActivity.this, view_ledmode_item2);
		AppStyleManager.setClickWhiteSelectorStyle(SystemSettingsActivity.this, view_ledmode_item3);

		viewCn.setColorFilter(main_color);
		viewEn.setColorFilter(main_color);
		viewFr.setColorFilter(main_color);
		
		img_peak_icon.setColorFilter(main_color);
		img_valley_icon.setColorFilter(main_color);
		img_upgrade.setColorFilter(main_color);
		ledModeImgOn.setColorFilter(main_color);
		ledModeImgOff.setColorFilter(main_color);
		ledModeImgSmart.setColorFilter(main_color);
		view_para_top_bar = findViewById(R.id.view_para_top_bar);
		rel_elec_adjust_setting = (RelativeLayout) findViewById(R.id.parameter_adjust_setting);
		img_adjust_icon = (ImageView) findViewById(R.id.img_adjust_icon);
		img_adjust_icon.setColorFilter(main_color);
				ledRegainSetting = (RelativeLayout) findViewById(R.id.led_regain_setting);
				cbLedRegain = (CheckBox) findViewById(R.id.cb_led_regain);
		setRightArrowColor();
		AppStyleManager.setClickWhiteSelectorStyle(this, viewNickname);
		AppStyleManager.setClickWhiteSelectorStyle(this, viewPwd);
		AppStyleManager.setClickWhiteSelectorStyle(this, viewAccountSet);
		AppStyleManager.setClickWhiteSelectorStyle(this, viewStyle);
		AppStyleManager.setClickWhiteSelectorStyle(this, view_info);
		AppStyleManager.setClickWhiteSelectorStyle(this, rel_lang_fr);
		AppStyleManager.setClickWhiteSelectorStyle(this, rel_elec_peak_setting);
		AppStyleManager.setClickWhiteSelectorStyle(this, rel_elec_valley_setting);
		AppStyleManager.setClickWhiteSelectorStyle(this, rel_elec_adjust_setting);
		
		setSubViewOnClickListener(viewNickname);
		setSubViewOnClickListener(viewPwd);
		setSubViewOnClickListener(view_info);
		setSubViewOnClickListener(cbSound);
		setSubViewOnClickListener(cbViabate);
		setSubViewOnClickListener(cbFingerprint);
		setSubViewOnClickListener(cbFacedetector);
		setSubViewOnClickListener(cbPush);
		setSubViewOnClickListener(rel_lang_cn);
		setSubViewOnClickListener(rel_lang_en);
		setSubViewOnClickListener(rel_lang_fr);
		setSubViewOnClickListener(view_theme_blue);
		setSubViewOnClickListener(view_theme_red);
		setSubViewOnClickListener(tempCentiLayout);
		setSubViewOnClickListener(tempFahLayout);
		setSubViewOnClickListener(rel_elec_peak_setting);
		setSubViewOnClickListener(rel_elec_valley_setting);
		setSubViewOnClickListener(rel_elec_adjust_setting);
		// Same view as cbLedSet; it is registered here through a second id lookup.
		setSubViewOnClickListener(findViewById(R.id.cb_eb_led));
		setSubViewOnClickListener(rel_upgrade_detail);
		setSubViewOnClickListener(relfacepwd);
		setSubViewOnClickListener(cbDetectPower);
		setSubViewOnClickListener(ivDetectPut);
		setSubViewOnClickListener(cbLedRegain);
        setSubViewOnClickListener(relDetectNetwork);
        setSubViewOnClickListener(findViewById(R.id.user_agreement));
        setSubViewOnClickListener(findViewById(R.id.privacy_policy));
	}
	
	/**
	 * Re-reads the fingerprint and face flags on each return to this page, so changes made on the
	 * face sign-in or password screens show up.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		cbFingerprint.setChecked(ConfigUtils.getFingerprintEnable());
		cbFacedetector.setChecked(ConfigUtils.getFacedetectorEnable());
	}
	
	/**
	 * Dispatches on the clicked view's id; ids not listed only get the base class handling.
	 */
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		switch (v.getId()) {
		case R.id.rel_nickname:
			ChangeNickName();
			break;
		case R.id.rel_pwd:
			ChangePwd();
			break;
		case R.id.rel_info:
			onClickInfo();
			break;
		case R.id.cb_sound:
			onClickSound();
			break;
		case R.id.cb_viabate:
			onClickViabate();
			break;
		case R.id.cb_push:
			onClickPush();
			break;

		case R.id.rel_lang_cn:
			onClickLangCn();
			break;
		case R.id.rel_lang_en:
			onClickLangEn();
			break;
		case R.id.rel_lang_fr:
			onClickLangFr();
			break;

		case R.id.rl_theme_blue:
			onClickStyleCold();
			break;
		case R.id.rl_theme_red:
			onClickStyleOrg();
			break;

		case R.id.rel_temp_centi:
			onClickTempCenti();
			break;
		case R.id.rel_temp_fah:
			onClickTempFah();
			break;
		case R.id.rel_elec_peak_setting:
			onClickPeakSet();
			break;
		case R.id.rel_elec_valley_setting:
			onClickValleySet();
			break;
		case R.id.parameter_adjust_setting:
			onClickParaAdjustSet();
			break;
		case R.id.cb_eb_led:
			onClickLedCheckBox(v);
			break;
		case R.id.rel_upgrade_detail:
			onClickAppUpgrade();
			break;
		case R.id.cb_detect:
			onClickDetect();
			break;
		case R.id.img_detect_put:
			onClickDetectPut();
			break;
		case R.id.cb_led_regain:
			onClickLedRegain();
			break;
		case R.id.rel_detect_network:
			onClickDetectNetwork();
			break;
        case R.id.cb_fingerprint:
            onClickFingerprint();
            break;
        case R.id.cb_facedetector:
            onClickfacedetector();
            break;
        case R.id.rel_facepwd:
            onClickfacepasswordchange();
            break;
        case R.id.user_agreement:
            startActivity(new Intent(this, UseClauseActivity.class));
			break;
        case R.id.privacy_policy:
            startActivity(new Intent(this, PrivacyActivity.class));
            break;

			default:
				break;
		}
	}
	/**
	 * Changing the face password is offered only while face login is enabled; otherwise the user
	 * is asked to register a face first.
	 */
	private void onClickfacepasswordchange(){

		if (ConfigUtils.getFacedetectorEnable()){
			startActivity(new Intent(this, FaceChangePwdActivity.class));
		}else {
			Toast.makeText(this,getString(R.string.face_prompt_register) , Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Asks for the stored account password before face login is re-enabled; the dialog cannot be
	 * dismissed by touching outside or pressing back, so one of the two buttons must be pressed.
	 */
	public void PassWordDailog() {

		final CustomSlidDialog loginDialog = CustomSlidDialog.editDialog(this);
		loginDialog.setButtonTextColor(getResources().getColor(R.color.strip_text));
		View loginView = View.inflate(this, R.layout.dialog_alter_name, null);

		((TextView) loginView.findViewById(R.id.custom_edittext_title)).setText(getString(R.string.hutlon_face_pwd));
		loginDialog.setCanceledOnTouchOutside(false);
		loginDialog.setCancelable(false);
		final EditText pwdEt = (EditText) loginView.findViewById(R.id.user_detail_alter_name);
		pwdEt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		// Input is limited to 8 characters.
		pwdEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });

		loginDialog.setContentView(loginView);
		pwdEt.setSelection(pwdEt.getText().toString().length());

		// Cancelling leaves face login switched off, both on the checkbox and in the stored flag.
		loginDialog.setNegativeButton(getString(R.string.common_cancle), new OnClickListener() {

			@Override
			public void onClick(View v) {
				cbFacedetector.setChecked(false);
				ConfigUtils.setFacedetectorEnable(false);
				loginDialog.cancel();
			}
		});

		loginDialog.setPositiveButton(getString(R.string.common_ok), new OnClickListener() {

			@Override
			public void onClick(View v) {
				String pwd = pwdEt.getText().toString().trim();

				// Both sides are trimmed before comparing; on a match the old face record is
				// deleted, and on a mismatch face login is turned off with an error message.
				if (ConfigUtils.getuserPass().trim().equals(pwd)){

					FaceDelete();
				}
				else
				{
					cbFacedetector.setChecked(false);
					ConfigUtils.setFacedetectorEnable(false);
					Toast.makeText(SystemSettingsActivity.this,getString(R.string.face_prompt_login_pwderror) , Toast.LENGTH_SHORT).show();

				}
				loginDialog.cancel();

			}
		});
		loginDialog.show();
	}

	/**
	 * Deletes the face record registered under this install's ID; the uid is the MD5 of
	 * Config.getUniqueID, and the request runs on a new thread so that the network call stays off
	 * the UI thread.
	 */
	private void FaceDelete(){
		final String uid = Md5.MD5(Config.getUniqueID(SystemSettingsActivity.this),"utf-8");
		final String groupId = com.galmevo.rf.hutlon.baidufacelogin.Config.groupID;
		Log.i("erweryyy", "run:uid:" + uid + " ,group:" + groupId);
		// The request is skipped when either the uid or the group id is empty.
		if(!"".equals(uid) && !"".equals(groupId)){

			Log.i("erwer", "run:uid:" + uid + " ,group:" + groupId);

			new Thread(new Runnable() {
				@Override
				public void run() {
					String json = APIService.deleteUser(uid.trim(),groupId);
					Log.i("json", "onClickfacedetecter:" + json);
					try {
						// the result is only parsed, no action depends on it
						JSONObject jsonObject = new JSONObject(json);
						String msg = jsonObject.getString("error_msg");
						msg.toUpperCase().equals("SUCCESS");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}

	}
	//登录人脸  操作
	public void onClickfacedetector(){
			// Captured before branching because FaceDeleteDig later stores this value. Java's &&
			// binds tighter than ||, so the first branch means turning face on while fingerprint
			// is unchecked or its row is hidden. Trace: face turned on with fingerprint checked
			// and visible goes to the second branch and is reverted; face turned off with
			// fingerprint unchecked reaches the delete-confirm dialog.
			status = cbFacedetector.isChecked();
		if(status && !cbFingerprint.isChecked() || status && relFingerprint.getVisibility() == View.GONE){
			// With no stored password, any old face record is deleted and the sign-in screen opens
			// for enrolment; with one, the password dialog is shown first.
			if (ConfigUtils.getuserPass().equals("")){
				FaceDelete();
				Intent faceintent = new Intent(this, FacePwdSignInActivity.class);
				startActivity(faceintent);
			}else{
				PassWordDailog();
			}
		}else if (cbFingerprint.isChecked()){
			cbFacedetector.setChecked(false);
			ConfigUtils.setFacedetectorEnable(false);
			Toast.makeText(this,getString(R.string.face_set_select) , Toast.LENGTH_SHORT).show();
		}else {
				setFaceDelelDailog();
			}
	}

	//人脸关闭删除确认弹窗
	public void setFaceDelelDailog(){
		final CustomSlidDialog fpDialog = CustomSlidDialog.msgDialog(this);
		fpDialog.setButtonTextColor(getResources().getColor(R.color.strip_text));
		fpDialog.setCanceledOnTouchOutside(false);
		fpDialog.setCancelable(false);
		fpDialog.setMsg(getString(R.string.face_delete_set));
		fpDialog.setNegativeButton(getString(R.string.common_cancle), new OnClickListener() {
			@Override
			public void onClick(View v) {
				cbFacedetector.setChecked(true);
				ConfigUtils.setFacedetectorEnable(true);
				fpDialog.cancel();
			}
		});
		fpDialog.setPositiveButton(getString(R.string.common_ok), new OnClickListener() {

			@Override
			public void onClick(View v) {
               FaceDeleteDig();
				fpDialog.cancel();
			}
		});
		fpDialog.show();

	}
	private void FaceDeleteDig(){
		// The uid and group are read from the "Face_prefrences" store rather than recomputed,
		// unlike FaceDelete.
		final SharedPreferences sharedPreferences = getSharedPreferences("Face_prefrences", Context.MODE_PRIVATE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String uid = sharedPreferences.getString("uid","");
				String group = sharedPreferences.getString("group","");
				Log.i("erwer", "run:uid:" + uid + " ,group:" + group);
				String json = APIService.deleteUser(uid.trim(),group);
				Log.i("json", "onClickfacedetecter:" + json);
				try {

					JSONObject jsonObject = new JSONObject(json);
					String msg = jsonObject.getString("error_msg");
					msg = msg.toUpperCase();
					// Success is detected by upper-casing error_msg and comparing it to "SUCCESS";
					// status is false on this path because the confirm dialog is reached only when
					// face was unchecked, and message 2 clears the checkbox on the UI thread.
					if(msg.equals("SUCCESS")){
						SystemSettingsActivity.this.ConfigUtils.setFacedetectorEnable(status);
						handler.sendEmptyMessage(2);
						Looper.prepare();
						Toast.makeText(SystemSettingsActivity.this, getString(R.string.face_deletion_user), Toast.LENGTH_SHORT).show();
						Looper.loop();
					}else {
						// Any other error_msg sends message 1, which puts face login back on,
						// since the deletion did not happen.
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A parse or request exception is treated like a failed deletion and restores
					// face login.
					handler.sendEmptyMessage(1);
					Looper.prepare();
					Toast.makeText(SystemSettingsActivity.this, getString(R.string.face_prompt_deletion_failed), Toast.LENGTH_SHORT).show();
					Looper.loop();
				}
			}
		}).start();
	};

	/**
	 * Created on the thread that builds the activity, so worker threads can change the checkbox
	 * through it: 1 turns face login back on and 2 turns it off, both in the view and in the
	 * stored flag.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					cbFacedetector.setChecked(true);
					ConfigUtils.setFacedetectorEnable(true);
					break;
				case 2:
					cbFacedetector.setChecked(false);
					ConfigUtils.setFacedetectorEnable(false);
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Sends the detection debug switch to CLib with the checkbox state; a non-zero ret shows the
	 * library error and stores false, and 0 stores the checked state.
	 */
	private void onClickDetect() {
		boolean isDetect = cbDetectPower.isChecked();
		int ret = CLib.ClDevndDebugSet(isDetect, 0x00200000);
		
		if (ret != 0) {
			CLib.showRSErro(SystemSettingsActivity.this, ret);
			ConfigUtils.setDetectEnable(false);
		} else {
			ConfigUtils.setDetectEnable(isDetect);
		}
		// The extra detect rows follow the checkbox, and the bottom divider switches between the
		// full-width and the detect variant to match.
		if (isDetect) {
			relDetectPut.setVisibility(View.VISIBLE);
			relDetectNetwork.setVisibility(View.VISIBLE);
			
			view_bottom_full.setVisibility(View.GONE);
			view_bottom_detect_power.setVisibility(View.VISIBLE);
		} else {
			relDetectPut.setVisibility(View.GONE);
			relDetectNetwork.setVisibility(View.GONE);
			
			view_bottom_full.setVisibility(View.VISIBLE);
			view_bottom_detect_power.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Returns without posting when SystemInfo reports netState -1; otherwise it posts, passing
	 * whether a Wi-Fi SSID is known.
	 */
	private void onClickDetectPut() {
		SystemInfo sysinfo = SystemInfo.getInstance();
		 if(-1 == sysinfo.netState) {
	        	return;
	        }

		 detectHelper.post(sysinfo.wifiSSID != null);
	}
	
	private void onClickDetectNetwork() {
		Intent intent = new Intent(this, DetectActivity.class);
		startActivity(intent);
	}

	/**
	 * Taken from the lamp info in getDevInfo when the device is a LEDE lamp, or created on the
	 * first click if none was found.
	 */
	private LedeLedOnStat ledOnStat;
    private void onClickLedRegain() {
		if(null == ledOnStat ){
			ledOnStat = new LedeLedOnStat();
		}
		// A checked box sends TYPE_ON_STAT_OFF and an unchecked box sends TYPE_ON_STAT_ON,
		// together with the enable flag, to the device behind handle.
		ledOnStat.enable = cbLedRegain.isChecked();
		if(ledOnStat.enable ){
			ledOnStat.type = LedeLedOnStat.TYPE_ON_STAT_OFF;
		}
		else{
			ledOnStat.type = LedeLedOnStat.TYPE_ON_STAT_ON;
		}
		CLib.ClLEDEOnStateConfig(handle, ledOnStat);
    }


	/**
	 * Returns false in every case; on SDK 16 and below it hides both face rows and forces the face
	 * flag off.
	 */
	protected boolean ispermissionsAllGranted() {


		if(Build.VERSION.SDK_INT <=16){

			relfacedetector.setVisibility(View.GONE);
			relfacepwd.setVisibility(View.GONE);
			ConfigUtils.setFacedetectorEnable(false);
		}
		return false;
	}


	/** 按照不同的类型显示界面 */
	private void setViewVisibility() {
		viewStyle.setVisibility(View.GONE);
		viewStyleDesp.setVisibility(View.GONE);
		rel_account_title.setVisibility(View.GONE);
		viewNickname.setVisibility(View.GONE);
		viewPwd.setVisibility(View.GONE);
		boolean saveFingerprint = HtlHelper.isSupportFingerPrint(this, new FingerprintIdentify(this));
		if ( saveFingerprint && ConfigUtils.is_support_hutlon_custom){
			relFingerprint.setVisibility(View.VISIBLE);
			cbFingerprint.setChecked(ConfigUtils.getFingerprintEnable());
		}else {
			relFingerprint.setVisibility(View.GONE);
			ConfigUtils.setFingerprintEnable(false);
		}
		if (handle == 0) {//表示是APP设置
			viewAccountSet.setVisibility(View.GONE);
			viewAppSet.setVisibility(View.VISIBLE);
			rel_feedback_title.setVisibility(View.VISIBLE);
			rel_sound.setVisibility(View.VISIBLE);
			rel_viabate.setVisibility(View.VISIBLE);
			rel_push.setVisibility(View.GONE);
			tempSetLayout.setVisibility(View.VISIBLE);
			tempCentiLayout.setVisibility(View.VISIBLE);
			tempFahLayout.setVisibility(View.VISIBLE);
			view_elec_top_bar.setVisibility(View.GONE);
			rel_elec_peak_setting.setVisibility(View.GONE);
			rel_elec_valley_setting.setVisibility(View.GONE);
			view_para_top_bar.setVisibility(View.GONE);
			rel_elec_adjust_setting.setVisibility(View.GONE);
			rel_lang.setVisibility(View.VISIBLE);
			rel_lang_cn.setVisibility(View.VISIBLE);
			rel_lang_en.setVisibility(View.VISIBLE);
			relDetect.setVisibility(View.VISIBLE);
			relDetectPower.setVisibility(View.VISIBLE);
			relDetectPut.setVisibility(View.VISIBLE);
			relDetectNetwork.setVisibility(View.VISIBLE);
		}else {
			// LEDE lamp branch: the last two rows are shown only when ledOnStat is valid, and that
			// check overrides what isShowParaAdjust chose for view_para_top_bar.
			if (wuDev != null && wuDev instanceof LedeLightDev){
				viewAppSet.setVisibility(View.GONE);
				isShowParaAdjust();
				view_para_top_bar.setVisibility(View.VISIBLE);
				ledRegainSetting.setVisibility(View.VISIBLE);

				if(null != ledOnStat && true == ledOnStat.valid ){
					view_para_top_bar.setVisibility(View.VISIBLE);
					ledRegainSetting.setVisibility(View.VISIBLE);
					cbLedRegain.setChecked(ledOnStat.enable);
				}
				else{
					view_para_top_bar.setVisibility(View.GONE);
					ledRegainSetting.setVisibility(View.GONE);
				}
				
			}else if (elecObj != null && LanguageManager.getInstance()
					.isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
				viewAppSet.setVisibility(View.VISIBLE);
				rel_feedback_title.setVisibility(View.GONE);
				rel_sound.setVisibility(View.GONE);
				rel_viabate.setVisibility(View.GONE);
				rel_push.setVisibility(View.GONE);
				tempSetLayout.setVisibility(View.GONE);
				tempCentiLayout.setVisibility(View.GONE);
				tempFahLayout.setVisibility(View.GONE);

				// For example, an AirPlug with is_support_elec_stat false hides the electricity
				// bar, both time rows and the whole app-settings group.
				int isVisable = View.VISIBLE;
				if (!isSupportElec(elecObj)) {
                    isVisable = View.GONE;
                }
				view_elec_top_bar.setVisibility(isVisable);
				rel_elec_peak_setting.setVisibility(isVisable);
				rel_elec_valley_setting.setVisibility(isVisable);
				viewAppSet.setVisibility(isVisable);

				isShowParaAdjust();
				rel_lang.setVisibility(View.GONE);
				rel_lang_cn.setVisibility(View.GONE);
				rel_lang_en.setVisibility(View.GONE);
				rel_lang_fr.setVisibility(View.GONE);
			}else {
				viewAppSet.setVisibility(View.GONE);
				isShowParaAdjust();
			}
		}
		// With at most one supported language the whole language section is hidden.
		if(ConfigUtils.languageManager.getSupportLanguages().size() <= 1 ){
			rel_lang.setVisibility(View.GONE);
			rel_lang_cn.setVisibility(View.GONE);
			rel_lang_en.setVisibility(View.GONE);
			rel_lang_fr.setVisibility(View.GONE);
			
		}
		// Runs after the single-language rule, so a supported French row is shown even when that
		// rule hid the section.
		if(LanguageManager.getInstance().isSupportLanguage("fr")){
			rel_lang_fr.setVisibility(View.VISIBLE);
		}
		if (!ConfigUtils.is_support_chinese) {
			//不支持中文，不显示中文设置
			rel_lang_cn.setVisibility(View.GONE);
		}
		if (!ConfigUtils.is_support_temp_set) {
			tempSetLayout.setVisibility(View.GONE);
			tempCentiLayout.setVisibility(View.GONE);
			tempFahLayout.setVisibility(View.GONE);
		}

		// Can only show the LED row; it never hides it.
		showEplugLed();

		// The cached version from ConfigUtils is shown only when it is non-empty and
		// appUpgradeHelper judges it newer; otherwise the badge is hidden and the text cleared.
		if (ConfigUtils.is_support_app_upgrade) {
			rel_upgrade.setVisibility(View.VISIBLE);
			rel_upgrade_detail.setVisibility(View.VISIBLE);
			if (ConfigUtils.getAppNewVersion() != null && !ConfigUtils.getAppNewVersion().equals("")&&
					appUpgradeHelper.hasNewVersion(ConfigUtils.getAppNewVersion())) {
				img_upgrade_new.setVisibility(View.VISIBLE);
				txt_version.setText("V" +ConfigUtils.getAppNewVersion());
			} else {
				img_upgrade_new.setVisibility(View.INVISIBLE);
				txt_version.setText("");
			}
		}

		// The "youtai" vendor id hides the feedback title, whichever mode branch ran above.
		if ("youtai".equals(ConfigUtils.airplug_vendorid)){
			rel_feedback_title.setVisibility(View.GONE);

		}
	}

	/**
	 * AirPlug and CommUdpInfo report support through their own flags; any other ElecApi counts as
	 * supported.
	 */
	private boolean isSupportElec(@NonNull ElecApi elecObj) {
        if (elecObj instanceof AirPlug) {
            return ((AirPlug) elecObj).is_support_elec_stat;
        }
        if (elecObj instanceof CommUdpInfo) {
            return ((CommUdpInfo) elecObj).is_suppport_elec_stat;
        }
        return true;
    }

	private void onClickAppUpgrade() {
		appUpgradeHelper.CheckNewVersion();
	}

	/**
	 * Shows the adjust row and its top bar when isSupportParaAdjust holds, and hides both
	 * otherwise.
	 */
	private void isShowParaAdjust() {
		if(isSupportParaAdjust()){
			view_para_top_bar.setVisibility(View.VISIBLE);
			rel_elec_adjust_setting.setVisibility(View.VISIBLE);
		}else {
			view_para_top_bar.setVisibility(View.GONE);
			rel_elec_adjust_setting.setVisibility(View.GONE);
		}
	}
	/**
	 * Needs dev.eplug with is_support_ctrl_led; the checkbox is checked only when led_onoff equals
	 * 1.
	 */
	private void showEplugLed() {
        if (dev != null && dev.eplug != null && dev.eplug.is_support_ctrl_led) {
            view_lede_cb.setVisibility(View.VISIBLE);
			findViewById(R.id.view_led_topbar).setVisibility(View.VISIBLE);
            cbLedSet.setChecked((dev.eplug.led_onoff == 1));
        }
    }

	/**
	 * The three LED mode entries send byte 0 for off, 1 for on and 2 for smart.
	 */
	public void ChangeLedModeItemOff(View view)
	{
		changeLedModeItem((byte)0);
	}
	public void ChangeLedModeItemOn(View view)
	{
		changeLedModeItem((byte)1);
	}
	public void ChangeLedModeItemSmart(View view)
	{
		changeLedModeItem((byte)2);
	}
	/**
	 * Expands or collapses the LED mode list on each tap of its title.
	 */
	public void ledModeTitleClick(View view)
	{
		if( view_led_list.getVisibility() == View.VISIBLE )
			view_led_list.setVisibility(View.GONE);
		else
			view_led_list.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The selection is redrawn from the requested mode whatever ret is; a non-zero ret only adds
	 * the library error message.
	 */
	private void changeLedModeItem(byte mode) {
		int ret = CLib.ClEbCtrlLedPower(handle, mode);
		if (ret != 0) {
			CLib.showRSErro(getBaseContext(), ret);
		}
		refreshLedSetView(mode);
	}
	
	/**
	 * 0 and 1 select off and on; any other byte selects smart, with the matching tick and label.
	 */
	private void refreshLedSetView(byte mode) {
		int searchId;
		if (mode == 0) {
			searchId = R.string.v3_led_mode_off;
			ledModeImgOn.setVisibility(View.INVISIBLE);
			ledModeImgOff.setVisibility(View.VISIBLE);
			ledModeImgSmart.setVisibility(View.INVISIBLE);
		} else if (mode == 1) {
			searchId = R.string.v3_led_mode_on;
			ledModeImgOn.setVisibility(View.VISIBLE);
			ledModeImgOff.setVisibility(View.INVISIBLE);
			ledModeImgSmart.setVisibility(View.INVISIBLE);
		} else {
			searchId = R.string.v3_led_mode_smart;
			ledModeImgOn.setVisibility(View.INVISIBLE);
			ledModeImgOff.setVisibility(View.INVISIBLE);
			ledModeImgSmart.setVisibility(View.VISIBLE);
		}
		ledmodeSelectVal.setText(getString(searchId));
	}
	
	/**
	 * True when the device's airPlug supports either parameter adjustment or room temperature
	 * adjustment.
	 */
	private boolean isSupportParaAdjust() {
        if (dev != null && dev.airPlug != null && (dev.airPlug.is_support_param_ajust || dev.airPlug.is_support_room_temp_ajust)) {
            return true;
        } else {
            return false;
        }
    }

	/** 初始化界面 */
	private void initView() {
		// Runs first, so the language ticks and theme pictures below are set on rows whose
		// visibility is already decided.
		setViewVisibility();

		/** 根据支持的语言显示按钮 */
		if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
			/** 中文 */
			viewCn.setVisibility(View.VISIBLE);
			ivWarmTheme.setImageResource(R.drawable.aircon_theme_warm_cn);
			ivColodTheme.setImageResource(R.drawable.aircon_theme_cold_cn);
		} else if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_EN)) {
			/** 英文 */
			viewEn.setVisibility(View.VISIBLE);
			ivWarmTheme.setImageResource(R.drawable.aircon_theme_warm_en);
			ivColodTheme.setImageResource(R.drawable.aircon_theme_cold_en);
		}else if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_FR)) {
			/** 法语 */
			viewFr.setVisibility(View.VISIBLE);
			// French reuses the Chinese theme pictures.
			ivWarmTheme.setImageResource(R.drawable.aircon_theme_warm_cn);
			ivColodTheme.setImageResource(R.drawable.aircon_theme_cold_cn);
		}

		// Phone users opened with a device handle store the owning user's handle, left unchanged
		// if that lookup fails; every other case stores handle itself, e.g. app mode stores 0, so
		// the language restart passes handle.
		if (handle != 0 && isPhoneUser) {
			/** 查找绑定的宿主句柄 */
			if (isPhoneUser) {
				UserInfo userinfo = CLib.UserLookupbyDeviceHandle(handle);
				if (null != userinfo) {
					phoneUserHandle = userinfo.UserHandle;
				}
			}
		} else {
			phoneUserHandle = handle;
		}
		soundUtls.initDefaultSoundPool(getBaseContext());
		// Plays with the sound and vibration states already loaded from ConfigUtils in onCreate.
		soundUtls.setSoundAndViabrate(cbSound.isChecked(), cbViabate.isChecked());
		if (null != wuDev) {
			img_info.setImageResource(wuDev.getDevIconRid());
		}
		cbDetectPower.setChecked(ConfigUtils.getDetectEnable());
		// The detect rows open only in app mode with detection enabled; device mode always
		// collapses them.
		if (handle == 0 && cbDetectPower.isChecked()) {
			relDetectPut.setVisibility(View.VISIBLE);
			relDetectNetwork.setVisibility(View.VISIBLE);
			
			view_bottom_full.setVisibility(View.GONE);
			view_bottom_detect_power.setVisibility(View.VISIBLE);
		} else {
			relDetectPut.setVisibility(View.GONE);
			relDetectNetwork.setVisibility(View.GONE);
			
			view_bottom_full.setVisibility(View.VISIBLE);
			view_bottom_detect_power.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Refreshes the device before the flags are read, but does not rerun initView, so
		// visibility stays as last built.
		getDevInfo();
		cbFingerprint.setChecked(ConfigUtils.getFingerprintEnable());
		cbFacedetector.setChecked(ConfigUtils.getFacedetectorEnable());
	}

	/** 修改昵称 */
	protected void ChangeNickName() {
		// Stops when DevInfo.checkLoginType rejects this handle; the device is then looked up
		// again so that the online check uses current state.
		if (!DevInfo.checkLoginType(handle, this, getBaseContext())) {
			return;
		}
		getDevInfo();
		if (null == dev || !dev.is_online) {
			showOfflineAlert();
		} else if (dev != null) {
			modName(dev);
		}
	}

	/** 修改昵称弹窗 */
	protected void modName(final DevInfo dev_air_plug) {
		if (dev_air_plug == null) {
			return;
		}
		final CustomSlidDialog cust = CustomSlidDialog.editDialog(SystemSettingsActivity.this);
		if (dev_air_plug.nickname != null && dev_air_plug.nickname.length() > 0) {
			cust.setEditText(dev_air_plug.nickname);
		}
		cust.setEditHintText(getString(R.string.hint_nickname));
		if (ConfigUtils.getCLibInfo() != null && ConfigUtils.getCLibInfo().limit != null) {
			cust.addEditTextWatcher(new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_user_name_len));
		}
		int color = getResources().getColor(R.color.foreground);
		cust.setTitleTextColor(AppStyleManager.getStyleRGBColor(SystemSettingsActivity.this));
		cust.setButtonTextColor(color);
		cust.setEditTextColor(color);
		cust.setCancelable(true);
		cust.setTitle(getString(R.string.slave_input_name));
		cust.setLineColor(AppStyleManager.getStyleRGBColor(SystemSettingsActivity.this));
		cust.setDialogBackgound(getResources().getDrawable(R.color.air_plug_dialog_dark_bg_li));
		cust.setPositiveButton(getString(R.string.common_ok), new OnClickListener() {

			@Override
			public void onClick(View v) {
				String input = cust.getTypeString();
				if (input != null && input.length() > 0) {
					CLib.ClUserModifyNickname(dev_air_plug.handle, input);
					cust.dismiss();
				} else {
					AlertToast.showAlert(SystemSettingsActivity.this, getString(R.string.slave_input_name));
				}
			}
		});
		cust.setNegativeButton(getString(R.string.common_cancle), new OnClickListener() {

			@Override
			public void onClick(View v) {
				cust.dismiss();
			}
		});
		cust.show();
	}

	private void showOfflineAlert() {
		AlertToast.showAlert(getBaseContext(), getString(R.string.sys_dev_offline));
	}

	/** 修改密码 */
	protected void ChangePwd() {
		// Needs an online device; PhoneChangePwdActivity gets the device handle and dev_pwd true,
		// and the outcome comes back as an event in CallbackHandler.
		if (!DevInfo.checkLoginType(handle, this, getBaseContext())) {
			return;
		}
		getDevInfo();
		if (null == dev || !dev.is_online) {
			showOfflineAlert();
		} else {
			Intent setpwd_intent = new Intent(SystemSettingsActivity.this, PhoneChangePwdActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("handle", dev.handle);
			bundle.putBoolean("dev_pwd", true);
			setpwd_intent.putExtras(bundle);
			startActivity(setpwd_intent);
		}
	}
	/**
	 * A checked box sends 1 and an unchecked box sends 0 as the LED power byte; a non-zero ret
	 * shows the library error.
	 */
	public void onClickLedCheckBox(View view) {
		int onoff = 0;
		if (((CheckBox) view).isChecked()) {
			onoff = 1;
		}
		int ret = CLib.ClEbCtrlLedPower(handle, (byte) onoff);
		if (ret != 0) {
			CLib.showRSErro(getBaseContext(), ret);
		}
	}

	public void onClickInfo() {
		getDevInfo();
		if (null == dev || !dev.is_online) {
			AlertToast.showAlertCenter(SystemSettingsActivity.this, getString(R.string.sys_dev_offline));
		} else {
			// IJ_808 devices open DevInfoActivity with slave extras, international JNB electricity
			// devices open the generic device info page, and all others open the EPlug info page.
			if (dev.sub_type == Slave.IJ_808) {
				Intent intent = new Intent(this, DevInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("slave_name", dev.getShowNickorName());
				bundle.putInt("slave_handle", dev.handle);
				bundle.putLong("slave_sn", dev.sn);
				bundle.putInt("slave_type", dev.sub_type);
				bundle.putBoolean("isAirPlug", true);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (isEbJnbGlobalElec(dev.sub_type, dev.ext_type)) {
				UIHelper.showDeviceInfoActivity(this, dev, true);
			} else {
				UIHelper.showEPlugDevInfoPage(this, dev);
			}
		}
	}
	
	/**
	 * True only when wuDev is a JnbInternationalDev and an electricity API was resolved.
	 */
	private boolean isEbJnbGlobalElec(int sub_type, int ext_type) {
		return wuDev != null && elecObj != null && wuDev instanceof JnbInternationalDev;
	}

	public void onClickSound() {
		boolean enable = cbSound.isChecked();
		// When sound is turned on, vibration is switched off for the preview, so the sample plays
		// as sound only; both real states are then restored and the choice saved.
		if (enable) {
			soundUtls.setSoundAndViabrate(cbSound.isChecked(), false);
			soundUtls.playSound(1);
		}
		soundUtls.setSoundAndViabrate(cbSound.isChecked(), cbViabate.isChecked());
		ConfigUtils.setSoundEnable(enable);
	}

	public void onClickViabate() {
		boolean enable = cbViabate.isChecked();
		// Mirrors onClickSound: the preview runs with sound off, so only the vibration is felt.
		if (enable) {
			soundUtls.setSoundAndViabrate(false, cbViabate.isChecked());
			soundUtls.playSound(1);
		}
		soundUtls.setSoundAndViabrate(cbSound.isChecked(), cbViabate.isChecked());
		ConfigUtils.setViabrateEnable(enable);
	}
	//指纹设置
	public void onClickFingerprint(){
		// The choice is saved first and then undone if face login is on, because the two login
		// methods exclude each other.
		boolean enable = cbFingerprint.isChecked();
		ConfigUtils.setFingerprintEnable(enable);
		if(cbFacedetector.isChecked()){
			cbFingerprint.setChecked(false);
			ConfigUtils.setFingerprintEnable(false);
			Toast.makeText(this,getString(R.string.face_set_select) , Toast.LENGTH_SHORT).show();
		}
	}

	public void onClickPush() {
		boolean status = cbPush.isChecked();
		// Stored per formatted device serial, the same key onCreate reads.
		ConfigUtils.setPushEnable(MyUtils.FormatSn(dev.sn), status);
	}

	/** 设置语言 */
	public void onClickLangCn() {
		// Does nothing if the language is already active; otherwise it saves and applies it,
		// restarts through SplashActivity with the phone-user handle, and closes this page.
		if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
			return;
		}
		ConfigUtils.setLanguage("zh");
		ConfigUtils.switchLanguage("zh", getBaseContext());
		Intent intent = new Intent();

		intent.putExtra("phoneuser_is_online", true);
		if (phoneUserHandle == 0) {
			intent.putExtra("phoneuser_handle", handle);
		} else {
			intent.putExtra("phoneuser_handle", phoneUserHandle);
		}
		intent.setClass(this, SplashActivity.class);
		startActivity(intent);
		finish();
	}
	/** 设置语言 */
	public void onClickLangFr() {
		if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_FR)) {
			return;
		}
		ConfigUtils.setLanguage("fr");
		ConfigUtils.switchLanguage("fr", getBaseContext());
		Intent intent = new Intent();

		intent.putExtra("phoneuser_is_online", true);
		if (phoneUserHandle == 0) {
			intent.putExtra("phoneuser_handle", handle);
		} else {
			intent.putExtra("phoneuser_handle", phoneUserHandle);
		}
		intent.setClass(this, SplashActivity.class);
		startActivity(intent);
		finish();
	}

	public void onClickLangEn() {
		if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_EN)) {
			return;
		}
		ConfigUtils.setLanguage("en");
		ConfigUtils.switchLanguage("en", getBaseContext());
		Intent intent = new Intent();
		intent.putExtra("phoneuser_is_online", true);
		if (phoneUserHandle == 0) {
			intent.putExtra("phoneuser_handle", handle);
		} else {
			intent.putExtra("phoneuser_handle", phoneUserHandle);
		}
		intent.setClass(this, SplashActivity.class);
		startActivity(intent);
		finish();
	}

	/** 更换样式 */
	public void onClickStyleCold() {
		if (AppStyleManager.appStyle == 0) {
			return;
		}
		setAppStyle(0);
	}

	/** 更换样式 */
	public void onClickStyleOrg() {
		if (AppStyleManager.appStyle == 1) {
			return;
		}
		setAppStyle(1);
	}

	/**
	 * Stores 1 for Celsius and plays the click sound; the Fahrenheit row stores 2.
	 */
	private void onClickTempCenti() {
		tempCentiSelector.setVisibility(View.VISIBLE);
		tempFahSelector.setVisibility(View.GONE);
		Config.getInstance(this).setTempUnit(1);
		soundUtls.playSound(1);
	}

	private void onClickTempFah() {
		tempCentiSelector.setVisibility(View.GONE);
		tempFahSelector.setVisibility(View.VISIBLE);
		Config.getInstance(this).setTempUnit(2);
		soundUtls.playSound(1);
	}

	/**
	 * Opens the time editor in mode 1 for peak hours; the valley row opens it in mode 2. Both
	 * require an online device.
	 */
	private void onClickPeakSet() {
		if (null == dev || !dev.is_online) {
			AlertToast.showAlert(SystemSettingsActivity.this, getString(R.string.sys_dev_offline));
		} else {
			ElecSetUtils elecSetUtils = new ElecSetUtils(SystemSettingsActivity.this, handle, dev.sub_type, 1);
			elecSetUtils.show();
		}
	}
	private void onClickValleySet() {
		if (null == dev || !dev.is_online) {
			AlertToast.showAlert(SystemSettingsActivity.this, getString(R.string.sys_dev_offline));
		} else {
			ElecSetUtils elecSetUtils = new ElecSetUtils(SystemSettingsActivity.this, handle, dev.sub_type, 2);
			elecSetUtils.show();
		}
	}
	
	private void onClickParaAdjustSet() {
		Intent intent = new Intent();
		intent.putExtra("handle", handle);
		intent.setClass(this, ParaAdjustActivity.class);
		startActivity(intent);
	}

	/** 设置App风格 */
	private void setAppStyle(int style) {
		ConfigUtils.setAppStyle(style);
		ActivityManagement.getInstance().finishAllActivity();
		Intent intent = new Intent();
		if (phoneUserHandle == 0) {
			intent.putExtra("phoneuser_handle", handle);
		} else {
			intent.putExtra("phoneuser_handle", phoneUserHandle);
		}
		intent.putExtra("phoneuser_handle", handle);
		intent.setClass(this, SplashActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (soundUtls != null) {
			soundUtls.release();
			soundUtls = null;
		}
		txt_version = null;
		img_upgrade_new = null;
	}

	private void getDevInfo() {
		dev = null;
		// Lookup order: the master device of the user for non-phone users, CLib.DevLookup for
		// phone users, then a virtual device built from an RF slave's info.
		if (!isPhoneUser) {
			UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
			if (null != user) {
				dev = user.getMasterDeviceInfo();
			}
		} else {
			dev = CLib.DevLookup(handle);
		}
		if (null == dev) {
			Slave slave = (Slave)UserManager.getObjByHandle(handle, isPhoneUser);
			if (null != slave) {
				dev = DevInfo.buildRFSlaveVirtualDevInfo(handle, slave.dev_info);
			}
		}
		// With no device the method returns here, leaving wuDev, elecObj and ledOnStat as they
		// were.
		if (null == dev) {
			return;
		}

		wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
		elecObj = wuDev.getElecApi(dev);
		if (null != elecObj) {
			// Fills the peak text first, then the valley text.
			getAirplugTime(true);
			getAirplugTime(false);
		}
		
		if (dev != null && dev.com_udp_info != null && dev.com_udp_info.device_info != null
				&& dev.com_udp_info.device_info instanceof LedeLampInfo) {
			LedeLampInfo lampInfo = (LedeLampInfo)dev.com_udp_info.device_info;
			if (null != lampInfo) {
				ledOnStat = lampInfo.on_stat;
			}
		}
	}
	
	/**
	 * begin_minute is the start in minutes since midnight, and the end is begin plus last_minute,
	 * with one 24-hour wrap. Trace: begin 1320 with last_minute 180 gives startHour 22, a total of
	 * 1500, endHour 25 wrapped to 1 and minute 0, so the text reads "22:00 - 01:00".
	 */
	private void getAirplugTime(boolean isStart) {
		if (null == elecObj.getElecStatInfo()) {
			return;
		}
		int startMinu = 0;
		int endMinu = 0;
		if (isStart) {
			startMinu = elecObj.getElecStatInfo().peak_time.begin_minute;
			endMinu =elecObj.getElecStatInfo().peak_time.last_minute;
		} else {
			startMinu = elecObj.getElecStatInfo().valley_time.begin_minute;
			endMinu =elecObj.getElecStatInfo().valley_time.last_minute;
		}
		int startHour = startMinu/60;
		int endHour = (startMinu + endMinu)/60;
		endMinu = (startMinu + endMinu)%60;
		startMinu = startMinu%60;
		
		if (startHour >= 24) {
			startHour = startHour - 24;
		}
		
		if (endHour >= 24) {
			endHour = endHour -24;
		}
		StringBuffer time = new StringBuffer();
		time.append(setStartTime(startHour, startMinu));
		time.append(" - ");
		time.append(setEndTime(endHour, endMinu));
		if (isStart) {
			elec_peak_setting_bar.setText(time);
		} else {
			elec_valley_setting_bar.setText(time);
		}
	}

	/**
	 * Pads hour and minute to two digits, e.g. (7, 5) gives "07:05"; setEndTime builds the same
	 * format.
	 */
	private StringBuffer setStartTime(int hour, int minu) {
		StringBuffer time = new StringBuffer();
		if (hour < 10) {
			time.append("0");
			time.append(hour);
		} else {
			time.append(hour);
		}
		time.append(":");
		if (minu < 10) {
			time.append("0");
			time.append(minu);
		} else {
			time.append(minu);
		}
		return time;
		
	}

	private StringBuffer setEndTime(int hour, int minu) {
		StringBuffer time = new StringBuffer();
		if (hour < 10) {
			time.append("0");
			time.append(hour);
		} else {
			time.append(hour);
		}
		time.append(":");
		if (minu < 10) {
			time.append("0");
			time.append(minu);
		} else {
			time.append(minu);
		}
		return time;
	}
	
	@Override
	public void CallbackHandler(int event, int obj_handle, int err_no) {
		// Logs each event with obj_handle printed as eight hex digits before the base class
		// handles it.
		com.ixnezo.utils.Log.CLib.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, err_no));

		super.CallbackHandler(event, obj_handle, err_no);
		// Event 4 re-reads the device and rebuilds the visibility. Events 5 and 6 report the
		// password result, and 7 and 8 the nickname result (8 passes err_no as the error detail).
		// Event 1201 only refreshes device info. The 12xx toasts report LED mode and name results.
		switch (event) {
		case CLib.UE_INFO_MODIFY:
			getDevInfo();
			initView();
			break;
		case CLib.UE_MODIFY_PASSWD_OK:
			getDevInfo();
			AlertToast.showAlertCenter(SystemSettingsActivity.this, getString(R.string.sys_settings_pwd_ok));
			break;
		case CLib.UE_MODIFY_PASSWD_FAIL:
			AlertToast.showAlertCenter(SystemSettingsActivity.this, getString(R.string.sys_settings_pwd_fail));
			break;
		case CLib.UE_MODIFY_NICKNAME_OK:
			getDevInfo();
			AlertToast.showAlertCenter(SystemSettingsActivity.this, getString(R.string.sys_settings_name_ok));
			break;
		case CLib.UE_MODIFY_NICKNAME_FAIL:
			CLib.showModifyNameDetailError(err_no);
			break;
		case CLib.SAE_INFO_MODIFY:
			getDevInfo();
			break;
		case CLib.SAE_CTRL_LED_OK:
			AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_settings_led_mode_ok));
			break;
		case CLib.SAE_SET_NICK_NAME_OK:
			AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_settings_name_ok));
			break;
		case CLib.SAE_CTRL_LED_FAILED:
			AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_settings_led_mode_fail));
			break;
		case CLib.SAE_SET_NICK_NAME_FAILED:
			AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_settings_name_fail));
			break;

		default:
			break;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
