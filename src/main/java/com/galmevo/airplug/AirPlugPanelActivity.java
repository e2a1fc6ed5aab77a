/*
 * Shows a control panel for one device, chosen by the "handle" extra. Each panel key, found
 * through its view tag, either sends its stored code or opens a learning screen. refreshData
 * resolves dev, airplug and elecObj from the library. refreshControler then either enables the
 * keys and tints each icon by its learned state, or asks for key info, shows a wait dialog and
 * disables everything. Library callbacks on info changes run that refresh again. While resumed, a
 * timer asks elecObj to refresh readings every five seconds, and touch callbacks tint icons on
 * press and release.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.AirPlugNoScreenKeyInfo;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.MoreMenu;
import com.ixnezo.view.dialog.CustomProgressBarDialog;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

public class AirPlugPanelActivity extends BaseActivity
{
	/**
	 * Taken from the "handle" extra, 0 when absent. It drives the device lookup and is passed on
	 * to the learning page, the key-info request and the power refresh.
	 */
	private int handle = 0;
	private DevInfo dev;
	/**
	 * Key info looked up on ACTION_DOWN and reused on ACTION_UP, so the release tint uses the same
	 * key as the press; null until the first press.
	 */
	private AirPlugNoScreenKeyInfo lastPressDownKeyInfo;
	/**
	 * Mirrors dev.airPlug after each refreshData, and is null when no device is found. Click
	 * handling does nothing while it is null.
	 */
	private AirPlug airplug;
	private SoundUtls soundUtls;
	
	/**
	 * Used as both the first delay and the period in milliseconds, so the first refresh happens
	 * five seconds after resume.
	 */
	private static final int POWER_REFRESH_SPACE = 5000;                // 功率刷新时间间隔
	private ElecApi elecObj;
	private Timer elecTimer;
	private static final int VIEW_COLOR_SET_ACTION_KEYDOWN = 1;
	private static final int VIEW_COLOR_SET_ACTION_KEYUP = 2;
	private int colorLearned;
	private int colorFbd;
	private int colorPressed;
	private int colorLearning;
	/**
	 * Has the same value as the key-up action, so refresh tinting takes the key-up branch in
	 * setBindViewFilterColor and gives the learned or learning color.
	 */
	private static final int VIEW_COLOR_SET_ACTION_REFRESH = 2;
	/**
	 * The nine icons whose color filter shows key state. refreshControler and
	 * setAllViewColorFilter loop over it, so it must be set before either runs.
	 */
	private ImageView[] imageViews;
	private CustomProgressBarDialog cpbDialog;

	private TextView txtvCurPower;
	private TextView txtvCurOnOff;
	
	
	/**
	 * Containers that receive clicks and touches and carry key-id tags; their icons are tinted
	 * separately through filterSwap.
	 */
	private View tempAdd,tempCut;
	private View windAdd,windCut;
	private TextView txtvCurTemp;
	private TextView txtvTempUnit;
	
	private ImageView imgTempAdd,imgTempCut;
	private ImageView imgWindAdd,imgWindCut;
	private ImageView imgModeCold,imgModeHot,imgModeSweep,imgModeSave;
	private ImageView imgPower;
	
	private LinearLayout ncLayout;
	private LinearLayout scLinearLayout;
	private ImageView imgLearnPowerOn;
	private TextView tvLearnPowerOn;
	private ImageView imgLearnPowerOff;
	private TextView tvLearnPowerOff;
	
	private LinearLayout llLcdTemp;  //液晶温控条显示配置
	private TextView tvLcdTempNum;
	private TextView tvLcdTempUnit;
	
	private LinearLayout llNcTemp;  //无屏温控条显示配置
	private RelativeLayout rlNcDetail;
	
	/**
	 * Picks the LCD layout or the no-screen layout. Only refreshType changes it, so it stays false
	 * unless the device reports pan type 2.
	 */
	private boolean isLcd = false;
	/**
	 * Square size for the two LCD power buttons, set by calcLcdBtSize.
	 */
	private int btLcdWidth = 0;
	private int btLcdHeight = 0;
	private LinearLayout llDisplayBoard;
	private Button btnLearningMode;                   //进入学习模式按钮
	/**
	 * Starts from the "isNewDev" extra and flips each time the learning button is clicked.
	 */
	private boolean isLearningMode = false;           //是否进入了学习模式
	
	private ImageView imgTempThermometer, imgFanIcon;
	/**
	 * Replaced with main_color in initSubView, then used to tint the thermometer and fan icons.
	 */
	private int colorNormalbg = 0xff59B7DE;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
    	if(null != bundle)
    	{
			// A missing "handle" extra leaves 0; a missing "isNewDev" extra leaves learning mode
			// off.
			handle = bundle.getInt("handle",0);
			isLearningMode = bundle.getBoolean("isNewDev", false);
    	}
    	
		setContentView(R.layout.air_plug_page_control_board_new);
		
		setTitleVisibility(false);
		
		// Runs before initTitle and refreshControler because both read dev and airplug.
		refreshData();
		
		soundUtls = new SoundUtls();
		soundUtls.initAirPlugSoundPool(getBaseContext());
		// The sound and vibration switches are read again in onRestart, so changes made while
		// stopped take effect.
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());

		setStatusErrFullScreenEnabled(true);

		initTitle();
		initThemeRes();
		// Runs after refreshData so the enabled state and tints follow the freshly resolved key
		// list.
		refreshControler();
		setLearningModeViewText();                 //设置学习模式按钮状态
		// The power text is rewritten only here and in CallbackHandler; the timer only asks for
		// new readings.
		setCurPower();
	}

	private void initTitle() {
		MoreMenu menu = new MoreMenu();
		menu.setActivity(this, handle);
		menu.add(MoreMenu.ItemId.SETTINGS);
		menu.add(MoreMenu.ItemId.REBOOT);
		// The upgrade item appears only when the device has upgrade info and isUpgradeRead returns
		// true.
		if(dev != null && dev.upInfo != null && dev.isUpgradeRead()) {
			menu.add(MoreMenu.ItemId.UPGRADE);
		}
		menu.add(MoreMenu.ItemId.ABOUT);
		menu.addToActivity(false);
	}
	
	/**
	 * Both branches hide rlNcDetail; only the panel container and the temperature strip switch
	 * with isLcd.
	 */
	private void setViewVisibility()
	{
		if(isLcd) 
		{
			scLinearLayout.setVisibility(View.VISIBLE);
			ncLayout.setVisibility(View.GONE);
			llLcdTemp.setVisibility(View.VISIBLE);
			llNcTemp.setVisibility(View.GONE);
			rlNcDetail.setVisibility(View.GONE);
		}
		else
		{
			scLinearLayout.setVisibility(View.GONE);
			ncLayout.setVisibility(View.VISIBLE);
			llLcdTemp.setVisibility(View.GONE);
			llNcTemp.setVisibility(View.VISIBLE);
			rlNcDetail.setVisibility(View.GONE);
		}
	}
	
	private void calcLcdBtSize() {
		this.getActivitySize();
		// Fills a third of the screen width, truncated. For example, a width of 1080 gives 356.4,
		// which becomes 356, and the height is set to match.
		this.btLcdWidth = (int)(width * 0.33f);         
		this.btLcdHeight = btLcdWidth;
	}
	
	/**
	 * Gives both LCD power buttons their size and the learned look. refreshLcdLearnColor greys out
	 * either one later if its key is not learned.
	 */
	private void setLcdBts() 
	{
        int onColor = getResources().getColor(R.color.wk_lcd_learn_power_on);
        int offColor = getResources().getColor(R.color.wk_lcd_learn_power_off);
		RelativeLayout.LayoutParams ip = (RelativeLayout.LayoutParams) this.imgLearnPowerOn.getLayoutParams();
		ip.width = btLcdWidth;
		ip.height = btLcdHeight;
		imgLearnPowerOn.setLayoutParams(ip);
		imgLearnPowerOn.setImageResource(R.drawable.selector_lcd_learn_power_on);  //前景色
		tvLearnPowerOn.setTextColor(onColor);
		tvLearnPowerOn.setText(getString(R.string.smart_match_set_power_on));
		
		RelativeLayout.LayoutParams ip1 = (RelativeLayout.LayoutParams) this.imgLearnPowerOff.getLayoutParams();
		ip1.width = btLcdWidth;
		ip1.height = btLcdHeight;
		imgLearnPowerOff.setLayoutParams(ip1);
		imgLearnPowerOff.setImageResource(R.drawable.selector_lcd_learn_power_off);
		tvLearnPowerOff.setTextColor(offColor);
		tvLearnPowerOff.setText(getString(R.string.smart_match_set_power_off));
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		btnLearningMode = (Button) findViewById(R.id.btn_learning_mode);     //学习模式按钮
		llDisplayBoard = (LinearLayout) findViewById(R.id.rl_control_container1);  //获取显示板
		
		txtvCurPower = (TextView) findViewById(R.id.txt_cur_power);
		txtvCurOnOff = (TextView) findViewById(R.id.txt_cur_onoff);
		txtvCurTemp = (TextView) findViewById(R.id.tv_disply_temp_num);
		txtvTempUnit = (TextView) findViewById(R.id.tv_disply_temp_sign);
		
		imgTempAdd = (ImageView) findViewById(R.id.ib_temp_add);
		imgTempCut = (ImageView) findViewById(R.id.ib_temp_cut);
		
		imgWindAdd = (ImageView) findViewById(R.id.ib_fan_add);
		imgWindCut = (ImageView) findViewById(R.id.ib_fan_cut);

		imgTempThermometer = (ImageView) findViewById(R.id.iv_temp_thermometer);
		imgFanIcon = (ImageView) findViewById(R.id.iv_fan_thermometer);
		
		tempAdd = findViewById(R.id.ib_temp_add_);
		tempCut = findViewById(R.id.ib_temp_cut_);
		windAdd = findViewById(R.id.ib_fan_add_);
		windCut = findViewById(R.id.ib_fan_cut_);
		
		imgPower = (ImageView) findViewById(R.id.ib_air_plug_switch);
		imgModeCold = (ImageView) findViewById(R.id.img_mode_set_cold);
		imgModeHot = (ImageView) findViewById(R.id.img_mode_set_hot);
		imgModeSweep = (ImageView) findViewById(R.id.img_mode_set_sweep);
		imgModeSave = (ImageView) findViewById(R.id.img_mode_save);
		
		ncLayout = (LinearLayout) findViewById(R.id.ll_nc_container);
		scLinearLayout = (LinearLayout) findViewById(R.id.ll_lcd_container);
		imgLearnPowerOn = (ImageView) findViewById(R.id.bt_on);
		tvLearnPowerOn = (TextView) findViewById(R.id.txt_on);
		imgLearnPowerOff = (ImageView) findViewById(R.id.bt_off);
		tvLearnPowerOff = (TextView) findViewById(R.id.txt_off);
		llLcdTemp = (LinearLayout) findViewById(R.id.rl_lcd_temp);
		tvLcdTempNum = (TextView) findViewById(R.id.lcd_temp_num);
		tvLcdTempUnit = (TextView) findViewById(R.id.lcd_temp_unit);
		
		llNcTemp = (LinearLayout) findViewById(R.id.ll_nc_temp);
		rlNcDetail = (RelativeLayout) findViewById(R.id.rl_nc_detail);
		
		// Must come before setLcdBts, which reads btLcdWidth and btLcdHeight.
		calcLcdBtSize();
		this.setLcdBts();

		// Tags must be set before the listeners fire, because the click and touch callbacks unbox
		// each view's tag as a Byte key id.
		bindKeyId();
		colorNormalbg = main_color;
		llDisplayBoard.setBackgroundColor(main_color);

		// The learning button has no tag. The click callback checks its id first, so its tag is
		// never read.
		setOnClickListner(tempAdd, tempCut, windAdd, windCut, imgPower, imgModeCold, imgModeHot, imgModeSave, imgModeSweep,btnLearningMode, imgLearnPowerOn, imgLearnPowerOff);
		
		// Only the no-screen controls get touch tinting; the LCD power images only get click
		// handling.
		setViewsTouchListenner(tempAdd, tempCut, windAdd, windCut, imgPower, imgModeCold, imgModeHot, imgModeSave, imgModeSweep);
		
		addAllImageViews2Array(imgTempAdd, imgTempCut, imgWindAdd, imgWindCut, imgPower, imgModeCold, imgModeHot, imgModeSave, imgModeSweep);
		
		imgTempThermometer.setColorFilter(colorNormalbg);
		imgFanIcon.setColorFilter(colorNormalbg);
		
		// Tapping the error status bar closes this panel.
		this.setErrStausClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) 
			{
				finish();
			}
		});
	}

	private void addAllImageViews2Array(ImageView... imageViews) {
		// Keeps the varargs array itself, in the order given.
		this.imageViews = imageViews;
	}
	
	private void setViewsTouchListenner(View... views) 
	{
		for (View view : views) 
		{
			setSubViewOnTouchListener(view);
		}
	}
	
	private void setAllViewColorFilter(int color)
	{
		for (ImageView view : this.imageViews) {
			view.setColorFilter(color);
		}
	}
	
	private void setAllViewEnable(boolean enable)
	{
		// llDisplayBoard is also switched by setCurOnOff according to the device's on/off state.
		this.btnLearningMode.setEnabled(enable);
		this.tempAdd.setEnabled(enable);
		this.tempCut.setEnabled(enable);
		this.windAdd.setEnabled(enable);
		this.windCut.setEnabled(enable);	
		this.imgModeCold.setEnabled(enable);
		this.imgModeHot.setEnabled(enable);
		this.imgModeSave.setEnabled(enable);
		this.imgModeSweep.setEnabled(enable);
		this.imgPower.setEnabled(enable);
		this.llDisplayBoard.setEnabled(enable);
	}
	
	/**
	 * Each tag is a byte key id matched against key_id in airplug.keys. A container and its icon
	 * share an id, so both resolve to the same key. The LCD power-on image shares id 2 with
	 * temperature-up, and power-off shares id 1 with the power icon.
	 */
	private void bindKeyId() 
	{
		tempAdd.setTag((byte) 2);
		tempCut.setTag((byte) 3);
		windAdd.setTag((byte) 4);
		windCut.setTag((byte) 5);
		imgTempAdd.setTag((byte) 2);
		imgTempCut.setTag((byte) 3);
		imgWindAdd.setTag((byte) 4);
		imgWindCut.setTag((byte) 5);
		imgModeCold.setTag((byte) 6);
		imgModeHot.setTag((byte) 7);
		imgModeSweep.setTag((byte) 8);
		imgModeSave.setTag((byte) 9);
		imgPower.setTag((byte) 1);
		imgLearnPowerOn.setTag((byte) 2);
		imgLearnPowerOff.setTag((byte) 1);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
		refreshData();
		refreshControler();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Event 0 is passed here, unlike the library events forwarded in CallbackHandler.
		this.checkStatus(0, handle, this.dev);
		// The timer runs only between onResume and onPause.
		startRefreshElecTimer();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		stopRefreshTimer();
	}
		
	private void initThemeRes() 
	{
		Resources res = getResources();
		
		// Copies whatever colorNormalbg holds when this runs; later changes to colorNormalbg do
		// not reach colorLearned.
		this.colorLearned = colorNormalbg;
		this.colorFbd = res.getColor(R.color.main_offline);
		this.colorPressed = res.getColor(R.color.statu_pressed_deep);
		this.colorLearning = res.getColor(R.color.read_gray);
	}
	
	
	private void onCLickLcdPowerOff(View v)
	{
	}
	
	private void onCLickLcdPowerOn(View v)
	{
		if(isLearningMode)
		{
			
		}
		else
		{
			
		}
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		// Plays sound 1 on every click while airplug is set. Missing keys, or a tag with no
		// matching key, end the click silently.
		super.baseViewOnClickListerCallBack(v);
		if(airplug != null) 
		{
			this.soundUtls.playSound(1);
			if(v.getId() == R.id.btn_learning_mode)
			{
				isLearningMode = !isLearningMode;
				setLearningModeViewText();
			}
			else if(airplug.keys != null)
			{
				AirPlugNoScreenKeyInfo keyInfo = getKeyInfoByKeyId((Byte) v.getTag());
				if(keyInfo != null)
				{
					handleClickEvent(keyInfo);
				}
			}
		}
	}
	
	private void handleClickEvent(AirPlugNoScreenKeyInfo keyInfo)
	{
		// In learning mode every key goes to the learning page. Otherwise learned keys send their
		// code and unlearned keys go to learning.
		if(isLearningMode)
		{
			toLearnKeyPage(keyInfo);
		}
		else
		{
			if(keyInfo.is_learn_code)  //已学习
			{
				sendCmd(keyInfo);   //直接发送控制命令
			}
			else     //未学习
			{
				toLearnKeyPage(keyInfo);
			}
		}
		Log.Activity.d(keyInfo.toString());
	}
	
	//进入学习页面
	private void toLearnKeyPage(AirPlugNoScreenKeyInfo keyInfo)
	{
		// Keys that do not support learning open nothing, so an unlearned, unlearnable key does
		// nothing outside learning mode.
		if(keyInfo.is_support_learn)
		{
			Bundle bundle = new Bundle();
			bundle.putInt("handle", handle);
			bundle.putByte("key_id", keyInfo.key_id);
			
			Intent intent = new Intent(AirPlugPanelActivity.this, WuKongLearnWaitActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	
	//发送命令
	private void sendCmd(AirPlugNoScreenKeyInfo keyInfo) {
		// A non-zero result from AcCtrKey is shown as an error through CLib.showRSErro.
		int rs = airplug.AcCtrKey(keyInfo.key_id);
		Log.Activity.d("click sendCmd key_id="+keyInfo.key_id);
		if (rs != 0) {
			CLib.showRSErro(AirPlugPanelActivity.this, rs);
		}
	}
	
	private void setLearningModeViewText()
	{
		btnLearningMode.setSelected(isLearningMode);
		if(isLearningMode)
		{
			btnLearningMode.setTextColor(Color.GREEN);
		}
		else
		{
			btnLearningMode.setTextColor(Color.WHITE);
		}
	}

	private void showWaitDialog() {
		// Created once and reused. show is skipped when the dialog is already up, so repeated
		// invalid refreshes do not stack dialogs.
		if (cpbDialog == null) {
			cpbDialog = new CustomProgressBarDialog(this);
			cpbDialog.setCancelable(true);
			cpbDialog.setMsg("");
		}

		if (!cpbDialog.isShowing()) {
			cpbDialog.show();
		}
	}

	private void dismissWaitDialog() {
		if (this.cpbDialog != null && this.cpbDialog.isShowing()) {
			this.cpbDialog.dismiss();
		}
	}

	@Override
	protected void baseOnTouchListenerCallBack(View v, MotionEvent event) {
		super.baseOnTouchListenerCallBack(v,event);		
		// Only down and up are handled; other touch actions leave the current tint.
		switch (event.getAction()) 
		{
			case MotionEvent.ACTION_UP:
			{
				// Falls back to a fresh lookup when no press was recorded before this release.
				if(lastPressDownKeyInfo == null)
				{
					lastPressDownKeyInfo = getKeyInfoByKeyId((Byte)v.getTag());
				}
				setBindViewFilterColor(v, lastPressDownKeyInfo, VIEW_COLOR_SET_ACTION_KEYUP);
				break;
			}
	
			case MotionEvent.ACTION_DOWN: 
			{
				lastPressDownKeyInfo = getKeyInfoByKeyId((Byte)v.getTag());
				setBindViewFilterColor(v, lastPressDownKeyInfo, VIEW_COLOR_SET_ACTION_KEYDOWN);
				break;
			}
		}

	}
	
	private void setBindViewFilterColor(View bindView,AirPlugNoScreenKeyInfo keyinfo,int touchType)
	{
		// Checks in order: unknown key gives colorFbd, a press gives colorPressed, an unlearned
		// key gives colorLearning, and otherwise colorLearned. For example, releasing a key with
		// is_learn_code false gives colorLearning.
		int viewColor = colorLearned;
		int viewId = bindView.getId();
		if(keyinfo == null)
		{
			viewColor = colorFbd;
		}
		else if(touchType == VIEW_COLOR_SET_ACTION_KEYDOWN)
		{
			viewColor = this.colorPressed;
		}
		else if(keyinfo.is_learn_code == false)
		{
			viewColor = this.colorLearning;
		}
			
		// These four containers are not the tinted images, so their icons are tinted through
		// filterSwap. Any other bound view is cast to ImageView and must be one.
		if(viewId == R.id.ib_temp_add_ || viewId == R.id.ib_temp_cut_ || viewId == R.id.ib_fan_add_ || viewId == R.id.ib_fan_cut_)
		{
			filterSwap(viewId,viewColor);
		}
		else
		{
			((ImageView)bindView).setColorFilter(viewColor);
		}
	}
	
	private void filterSwap(int viewSubId,int color)
	{
		if(viewSubId == R.id.ib_temp_add_)
			imgTempAdd.setColorFilter(color);
		else if(viewSubId == R.id.ib_temp_cut_)
			imgTempCut.setColorFilter(color);
		else if(viewSubId == R.id.ib_fan_add_)
			imgWindAdd.setColorFilter(color);
		else if(viewSubId == R.id.ib_fan_cut_)
			imgWindCut.setColorFilter(color);
	}
	
	/**
	 * Linear search returning the first key with a matching id, or null. It reads airplug.keys, so
	 * airplug and its keys must be non-null.
	 */
	private AirPlugNoScreenKeyInfo getKeyInfoByKeyId(byte keyId)
	{
		AirPlugNoScreenKeyInfo kinfo = null;
		for(AirPlugNoScreenKeyInfo k:airplug.keys)
		{
			if(k.key_id == keyId)
			{
				kinfo = k;
				break;
			}
		}
		return kinfo;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start so the layout follows the current pan type.
		refreshType();
	}

	private void refreshType() {
		if(dev != null && dev.airPlug != null)
		{
			// Pan type 1 selects the no-screen layout and 2 selects LCD. Any other value, or no
			// pan switching support, keeps the previous isLcd.
			if (dev.airPlug.is_support_switch_pan && dev.airPlug.current_pan_type == 1) {
				isLcd = false;
			} else if (dev.airPlug.is_support_switch_pan && dev.airPlug.current_pan_type == 2) {
				isLcd = true;
			}
		}
		
		setViewVisibility();
		refreshControler();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The field is nulled after release so the sound pool is not released twice.
		if(this.soundUtls != null) 
		{
			soundUtls.release();
			soundUtls = null;
		}
		stopRefreshTimer();
	}

	private void startRefreshElecTimer() {
		// Returns early so repeated resumes never start a second timer.
		if (elecTimer != null) {
			return;
		}
		elecTimer = new Timer();
		elecTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Runs on the timer thread. It asks for new readings only while the device is
				// online and an ElecApi exists.
				if (elecObj != null && dev != null && dev.is_online) {
					elecObj.refreshElecInfo(handle);
				}
			}
		}, POWER_REFRESH_SPACE, POWER_REFRESH_SPACE);
	}

	private void stopRefreshTimer() {
		if (elecTimer != null) {
			elecTimer.cancel();
			// Nulled so the next startRefreshElecTimer creates a new Timer.
			elecTimer = null;
		}
	}

	private void refreshData() {
		// A phone user looks the device up directly. Otherwise the device is the master device of
		// the user found by handle, with the user's local nickname as a title fallback.
		if (isPhoneUser) {
			dev = CLib.DevLookup(handle);
			if(dev!=null)
			{
				setTitle(dev.getShowNickorName());
			}
		} else {
			UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
			if (user != null) {
				dev = user.getMasterDeviceInfo();
			} else {
				dev = null;
			}
			if (dev != null) {
				setTitle(dev.getShowNickorName());
			} else if(user != null && user.local_nickname != null && user.local_nickname.length() > 0) {
				setTitle(user.local_nickname);
			}
		}
		
		if(dev!=null)
		{
			airplug = dev.airPlug;
		}
		else
		{
			airplug = null;
		}

		// elecObj is replaced only when a device type is found, so an earlier value stays
		// otherwise; getElecApi may still set it to null.
		WuDev devType = ShareData.getDevTypeCallback().getDevTypeClass(dev);
		if (devType != null) {
			elecObj = devType.getElecApi(dev);
		}
		if (elecObj == null) {
			Log.Activity.e("elecObj is null!");
		}
	}
	
	private void refreshLcdLearnColor()
	{
		if(isLcd)
		{
			if(airplug!= null && airplug.keys != null)
			{
				// Key 2 drives the LCD power-on button and key 1 drives power-off. A learned key
				// shows its selector and colored text; otherwise the button is greyed by drawable,
				// filter and text color.
				AirPlugNoScreenKeyInfo keyInfo2 = getKeyInfoByKeyId((byte)2);
				if(keyInfo2!= null && keyInfo2.is_learn_code)
				{
					//airplug lcd屏幕是前景色
					imgLearnPowerOn.clearColorFilter();
					imgLearnPowerOn.setImageResource(R.drawable.selector_lcd_learn_power_on);
					tvLearnPowerOn.setTextColor(getResources().getColor(R.color.wk_lcd_learn_power_on));
				}
				else
				{
					imgLearnPowerOn.setImageResource(R.drawable.airplug_lcd_lear_power_on);
					imgLearnPowerOn.setColorFilter(getResources().getColor(R.color.gray));
					tvLearnPowerOn.setTextColor(getResources().getColor(R.color.gray));
				}
				
				AirPlugNoScreenKeyInfo keyInfo1 = getKeyInfoByKeyId((byte)1);
				if(keyInfo1!= null && keyInfo1.is_learn_code)
				{
					//airplug lcd屏幕是前景色
					imgLearnPowerOff.clearColorFilter();
					imgLearnPowerOff.setImageResource(R.drawable.selector_lcd_learn_power_off);
					tvLearnPowerOff.setTextColor(getResources().getColor(R.color.wk_lcd_learn_power_off));
				}
				else
				{
					imgLearnPowerOff.setImageResource(R.drawable.airplug_lcd_lear_power_off);
					imgLearnPowerOff.setColorFilter(getResources().getColor(R.color.gray));
					tvLearnPowerOff.setTextColor(getResources().getColor(R.color.gray));
				}
			}
		}
	}

	private void refreshControler() 
	{
		// On valid data, each icon is enabled and tinted by its key, and the wait dialog closes.
		// Otherwise key info is requested, the dialog shows, and every icon is tinted colorFbd and
		// disabled until a callback refreshes the panel.
		boolean isValid = isPageDataValid();
		if (isValid) 
		{
			setAllViewEnable(true);
			for (ImageView view : this.imageViews) 
			{
				setBindViewFilterColor(view, getKeyInfoByKeyId((Byte) view.getTag()), VIEW_COLOR_SET_ACTION_REFRESH);
			}
			this.dismissWaitDialog();
		} 
		else 
		{
			CLib.ClAcRefreshKeyInfo(handle);
			this.showWaitDialog();
			setAllViewColorFilter(colorFbd);
			setAllViewEnable(false);
		}
		
		// These run on both paths; each one checks airplug or isLcd itself.
		this.setCurRoomtemp();
		this.setCurOnOff();
		this.refreshLcdLearnColor();
	}
	
	private void setCurPower()
	{
		String powerformat = getString(R.string.airplug_learn_key_cur_power);
		if(elecObj != null)
		{
			// The reading is divided by 1000 and rounded half up to one decimal. For example, 1234
			// gives 1.234, which becomes 1.2, and 1250 gives 1.25, which becomes 1.3. The result
			// replaces the first "XX" in the format string; with no ElecApi, "0" is used.
			BigDecimal bigDecimal = new BigDecimal(elecObj.getCurPower() / 1000.0f);
			bigDecimal = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP); 
			String str = powerformat.replaceFirst("XX", String.valueOf(bigDecimal.floatValue()));
			txtvCurPower.setText(str);
		}
		else
		{
			String str = powerformat.replaceFirst("XX", "0");
			txtvCurPower.setText(str);
		}
	}
	
	private void setCurRoomtemp()
	{
		if(airplug != null)
		{
			// The same converted value and unit go to both the no-screen and LCD fields, so either
			// layout is ready when isLcd changes.
			txtvCurTemp.setText(String.valueOf(MyUtils.getDisplayTemp(this,airplug.room_temp)));
			tvLcdTempNum.setText(String.valueOf(MyUtils.getDisplayTemp(this,airplug.room_temp)));
			txtvTempUnit.setText(MyUtils.getTempUintString(this));
			tvLcdTempUnit.setText(MyUtils.getTempUintString(this));
		}
	}
	
	private void setCurOnOff()
	{
		if(airplug != null)
		{
			if(airplug.onoff)
			{
				txtvCurOnOff.setText(getString(R.string.plug_power_on));
			}
			else
			{
				txtvCurOnOff.setText(getString(R.string.v3_board_power_down));
			}
			
			// The display board is enabled only while the device reports on.
			this.llDisplayBoard.setEnabled(airplug.onoff);
		}
	}

	private boolean isPageDataValid() {
		boolean ret = false;
		// A device that reports no pan switching is treated as invalid even when it has keys,
		// which keeps the panel in its waiting state.
		if (airplug != null && airplug.is_support_switch_pan && airplug.keys != null && airplug.keys.length > 0) {
			ret = true;
		}
		return ret;
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);

		Log.Activity.d("---panel-handle：" + handle + "--event-obj_handle："
				+ obj_handle + "-->controller event: " + event);
		// Login state events only update the status display. Info changes and successful control
		// calls redo the whole refresh, including the pan type.
		if (event == CLib.UE_LOGOUT || event == CLib.UE_LOGIN_OFFLINE || event == CLib.UE_LOGIN_ONLINE) {
			this.checkStatus(event, obj_handle, this.dev);
		} else if (event == CLib.UE_INFO_MODIFY || event == CLib.SAE_COMMON_CTRL_OK) {
			refreshData();
			refreshControler();
			setCurPower();
			this.checkStatus(event, obj_handle, this.dev);
			sendTypeTabBroadcast();
		} else if (event == CLib.UE_LOGIN_ERROR) {
			this.checkStatus(event, obj_handle, this.dev);
		} 
		else if (event == CLib.SAE_AIR_CTRL_FAILED) {
			AlertToast.showAlertCenter(this.getBaseContext(), getString(R.string.v3_board_control_unsuccessfully));
		} 
		else if (event == CLib.SAE_CTRL_LED_FAILED) {
			AlertToast.showAlertCenter(this.getBaseContext(), getString(R.string.v3_board_control_unsuccessfully));
		} 
		
	}

	private void sendTypeTabBroadcast() 
	{
		if(dev!=null && dev.airPlug != null)
		{
			// With pan switching and a non-zero type, the layout is updated here. Otherwise the
			// current type is broadcast under "panType" for other receivers.
			if (dev.airPlug.is_support_switch_pan 
					&& dev.airPlug.current_pan_type != 0) 
			{
				refreshType();
			} else {
				Intent intent = new Intent(
						"broadcast_whether_update_pan_type");
				intent.putExtra("panType", airplug.current_pan_type);
				sendBroadcast(intent);
			}
		}
	}
}
