/*
 * Drives an air-conditioner control screen for one device handle. It looks the device up, mirrors
 * its power, mode, set temperature, fan speed, swing and timer onto the panel, and sends each
 * button press to the AirPlug object. Every accepted control call goes through controlClick, which
 * counts pending commands and holds back refreshes until CallbackHandler reports each reply
 * through onclickEvent. Temperature presses are batched: each press restarts a countdown on a
 * TempChangeThread, and the last value is sent when it ends, while a second TempChangeThread
 * delays refreshes that come too soon after a click. refreshAirPlug, refreshController and
 * setPanelEnable then repaint the views from aplug.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.dialog.CustomProgressBarDialog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class AirPlugControlPanelActivity extends BaseActivity{
	
	
	private Bundle Extras;
	/**
	 * Device record looked up by handle in refreshData.
	 */
	private DevInfo dev;
	/**
	 * Air-conditioner state from dev.airPlug; handlers write mode, temp, wind and wind_direct here
	 * right after a control call returns 0, so the panel shows the new value before the next
	 * refresh.
	 */
	private AirPlug aplug;
	
	
	
	private ImageButton imgbFan;
	private ImageButton imgbPower;
	private ImageButton imgbTempAdd;
	private ImageButton imgbTempCut;
	private ImageButton imgbWind;
	private Button btnMode;
	
	private ImageView imgvTimer;
	private TextView txtvTimer;
	
	
	private ImageView imgvModeAuto;
	private TextView txtvModeAuto;
	private ImageView imgvModeCold;
	private ImageView imgvModeWet;
	private ImageView imgvModeHot;
	private ImageView imgvModeWind;
	private ImageView imgvModeWindBg;
	private ImageView imgvDisWind;
	
	private TextView txtvCurTemp;
	private TextView txtvCurTempUnit;
	private TextView txtvCurRoomTemp;
	private TextView txtvCurRoomTempUnit;
	
	private TextView txtvExtHum;
	private TextView txtvExtRoomTemp;
	
	private ViewGroup relRoomTempOnly;
	private ViewGroup relRoomTempAndHum;
	
	private ArrayList<View> pageViews;
	
	/**
	 * -1 is 0xffffffff, opaque white; setCurrentMode resets the auto-mode label to it.
	 */
	private int lightColor = -1;
	private int disable_color;
	private int bgDrawableStrokeColor;
	private int bgDrawableColor;
	private int mainPageColor;
	private int mainLightColor;
	
	private View viewPanel;
	private View currentModeView;
	private int displayPanelColor = 0xff8acfeb;
	
	/**
	 * In dp until initResData scales it to pixels.
	 */
	private int bgDrawableStrokeSize = 2;
	
	private int strokeFbdColor = 0xffededed;
	private int btnFbdColor = 0xff808080;
	
	/**
	 * These colors are applied as ImageView color filters or selector colors, not as backgrounds.
	 */
	private int btnOffColor = 0xff666666;
	private int btnSelectedColor = 0xff666666;
	private int btnPressedColor = 0xff777777;
	private int btnNormalColor = 0xffffffff;
	
	private Drawable windAutoModeDrawable;
	private int stripDialogItemColor;
	
	/**
	 * Device handle from the launching intent; 0 when the extra is missing.
	 */
	private int handle = 0;
	/**
	 * Pending target temperature; 0xff (255) is the sentinel for "no pending change", so the next
	 * press starts from aplug.temp.
	 */
	private int changeTemp = 0xff;
	/**
	 * Presses in the current temperature batch; presses 1 and 2 are sent at once, later ones only
	 * when the countdown ends.
	 */
	private int clickTempCounter = 0;
	/**
	 * True while a temperature batch is open; refreshAirPlug returns early so the shown pending
	 * value is not overwritten.
	 */
	private boolean isAdjusting = false;
	
	/**
	 * Cleared by controlClick and set again by onclickEvent or cleanClickControl; refreshAirPlug
	 * does nothing while it is false.
	 */
	private boolean refreshOptEnabled = true;
	/**
	 * Set after a power command is accepted; until the reply arrives, clicks only show the
	 * progress dialog.
	 */
	private boolean switchBtnDown = false;
	/**
	 * Set when the last reply arrives while a power command was pending; the next deferred refresh
	 * then waits 0 instead of 1500.
	 */
	private boolean switchCLickRefresh = false;
	
	private SoundUtls soundUtls;
	
	
	private CustomProgressBarDialog cpBarDialog;
	

	private Timer mTimer;
	
	/**
	 * Presses beyond this count in one batch are sent only when the countdown ends.
	 */
	private static final int CLICK_EFFECT_TIME = 2;
	/**
	 * Milliseconds after the last control call before clickOptEnabled is cleared.
	 */
	private static final int CLICK_TIME_SPACE = 10 * 1000;
	/**
	 * When controlCounter reaches this count, controlClick shows the blocking progress dialog.
	 */
	private static final int MAX_HANDLING_MSG =  8;// 过滤消息 防止重入
	private static final int REFRESH_UI_SPACE = 2 * 1000;
	private static final int REFRESH_UI_CUSTOMTIME_SPACE = 1500;
	
	
	/**
	 * Message codes: 1024 >> 2 = 256, 1024 >> 1 = 512, (1024 * 3) >> 2 = 768.
	 */
	private static final int MSGWHAT_DEADTIME = 1024 >> 2;
	private static final int MSGWHAT_CDT = 1024 >> 1;
	private static final int MSGWHAT_REFRESH_TIMEOUT = (1024 * 3) >> 2;

	private final static String ANIM_ROTATE = "anim.rotate";
	private final static String ANIM_SCALE = "anim.scale";
	private final static String ANIM_ALPHA = "anim.alpha";
	
	/**
	 * Rotation periods in ms for the screen fan icon; a shorter period spins faster, so high (300)
	 * turns four times as fast as low (1200).
	 */
	private final static int ANIM_DUR_NORMAL = 1500;
	private final static int ANIM_DUR_WIND_AUTO = 450;
	private final static int ANIM_DUR_WIND_LOW = 1200;
	private final static int ANIM_DUR_WIND_MID = 600;
	private final static int ANIM_DUR_WIND_HIGHT = 300;
	
	private Runnable tempChangeRunable;
	private Runnable clickTimeOutRunnable;
	private Runnable refreshRunnable;
	private Handler postHandler;
	private TempChangeThread tctread ;
	private TempChangeThread postRefreshThread ;
	 
	private int controlCounter = 0;
	//空调按钮的按下效果
	private View.OnTouchListener pageViewTouchListener = new View.OnTouchListener() {
		
		@SuppressLint("ClickableViewAccessibility") @Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false here and below lets the normal click and long-click handling still
			// run; the power button gets no pressed tint.
			if(v.getId() == R.id.imgb_ap_power){
				return false;
			}
			int actionMask = event.getAction();
			switch(actionMask){
				case MotionEvent.ACTION_DOWN:
					if(v instanceof ImageView){
						((ImageView) v).setColorFilter(btnPressedColor);
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if(v instanceof ImageView){
						((ImageView) v).clearColorFilter();
					}
					break;
			}
			return false;
		}
	};
	
	
	
	/**
	 * Built during activity construction on the UI thread, so posted work runs on the UI thread.
	 */
	private Handler myMessageHandler =  new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case MSGWHAT_CDT:
					startChangeTemp();
					break;
				case MSGWHAT_REFRESH_TIMEOUT:
					// false skips the click-time check, so a deferred refresh is not postponed
					// again.
					refreshAirPlug(false);
					break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// handle must be read before refreshData looks the device up by it.
		getExtraData();
		
		//获取主机信息
		refreshData();
		
		// Loads the colors and scaled stroke size that the selector and mode-highlight builders
		// read.
		initResData();
		soundUtls = new SoundUtls();
		soundUtls.initAirPlugSoundPool(this.getBaseContext());
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
		
		setContentView(R.layout.activity_airplug_panel);
		setTitleVisibility(false);
		setStatusErrFullScreenEnabled(true);
		
		// Creates the handler, runnables and both TempChangeThreads used by the click handlers and
		// by onDestroy.
		initControlOpt();
		
	}
	
	
	/**
	 * 功能 获取携带的附加数据
	 */
	private void getExtraData(){
		Extras = getIntent().getExtras();
		// Defaults to 0 when the launching intent has no "handle" extra.
		handle = Extras.getInt("handle", 0);
	}
	
	
	
	private void initResData(){		
		bgDrawableStrokeColor = this.getResources().getColor(R.color.airplug_panel_bt_strok);
		bgDrawableColor = this.getResources().getColor(R.color.airplug_panel_bt);
		mainPageColor = this.getResources().getColor(R.color.airplug_panel_main_page);
		mainLightColor = this.getResources().getColor(R.color.airplug_panel_main_light);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// dp to pixels, e.g. 2 * 3.0 = 6 px on a density-3 screen.
		bgDrawableStrokeSize = Math.round(bgDrawableStrokeSize * dm.density);
		
		disable_color = this.getResources().getColor(R.color.main_offline);
		// Ring shown behind the screen fan icon in auto wind mode.
		windAutoModeDrawable = ViewUtils.buildShapeStrokeCircleDrawable(-1, 0, 2f);
		stripDialogItemColor = this.getResources().getColor(R.color.strip_text);
		
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		//主页按钮
		imgbFan = (ImageButton)findViewById(R.id.imgb_ap_fan);
		imgbPower =  (ImageButton)findViewById(R.id.imgb_ap_power);
		imgbTempAdd = (ImageButton)findViewById(R.id.imgb_ap_temp_add);
		imgbTempCut = (ImageButton)findViewById(R.id.imgb_ap_temp_cut);
		imgbWind = (ImageButton)findViewById(R.id.imgb_ap_wind);
		btnMode = (Button)findViewById(R.id.btn_ap_mode);
		
		// Each button gets its own freshly built selector plus the pressed-tint touch listener.
		setImgBtnRes(imgbFan,imgbPower,imgbTempAdd,imgbWind,imgbTempCut);
		
		btnMode.setTextColor(buildTextSelectorDrawable());
		btnMode.setBackgroundDrawable(buildBgSeletorDrawable());
		
		
		//timer
		imgvTimer = (ImageView)findViewById(R.id.imgv_ap_timer);
		txtvTimer = (TextView)findViewById(R.id.txtv_ap_timer);
		
		//功能图标
		imgvModeAuto = (ImageView)findViewById(R.id.simgv_mode_1);
		txtvModeAuto = (TextView)findViewById(R.id.textv_mode_1);
		imgvModeCold = (ImageView)findViewById(R.id.simgv_mode_2);
		imgvModeWet = (ImageView)findViewById(R.id.simgv_mode_3);
		imgvModeHot = (ImageView)findViewById(R.id.simgv_mode_4);
		imgvModeWind = (ImageView)findViewById(R.id.simgv_mode_5);
		imgvModeWindBg = (ImageView)findViewById(R.id.simgv_mode_5_bg);
		imgvDisWind = (ImageView)findViewById(R.id.imgv_screen_wind);

		//温度显示
		txtvCurTemp = (TextView)findViewById(R.id.txtv_disp_temp);
		txtvCurTempUnit = (TextView)findViewById(R.id.txtv_disp_temp_unit);
		txtvCurRoomTemp = (TextView)findViewById(R.id.txtv_room_temp);
		txtvCurRoomTempUnit = (TextView)findViewById(R.id.txtv_room_temp_unit);
		
		relRoomTempAndHum = (ViewGroup) findViewById(R.id.rel_room_temp_and_hum);
		relRoomTempOnly = (ViewGroup) findViewById(R.id.rel_room_temp_only);
		txtvExtHum = (TextView) findViewById(R.id.txtv_ext_hum);
		txtvExtRoomTemp = (TextView) findViewById(R.id.txtv_ext_room_temp);
		
		viewPanel = findViewById(R.id.ll_display_panel);
		
		//增加显示动画
		setViewAnim(imgvModeAuto,ANIM_ROTATE);
		setViewAnim(imgvModeCold,ANIM_ROTATE);
		setViewAnim(imgvModeWet, ANIM_SCALE);
		setViewAnim(imgvModeHot, ANIM_ROTATE);
		setViewAnim(imgvModeWind, ANIM_ALPHA);
		setViewAnim(imgvDisWind, ANIM_ROTATE);
		
		setSubViewOnClickListener(relRoomTempOnly);
		setSubViewOnClickListener(imgvModeAuto);
		setSubViewOnClickListener(imgvModeCold);
		setSubViewOnClickListener(imgvModeWet);
		setSubViewOnClickListener(imgvModeHot);
		setSubViewOnClickListener(imgvModeWind);
		setSubViewOnClickListener(imgbFan);
		setSubViewOnClickListener(imgbPower);
		setSubViewOnClickListener(imgbTempAdd);
		setSubViewOnClickListener(imgbTempCut);
		setSubViewOnClickListener(imgbWind);
		setSubViewOnClickListener(btnMode);
		setSubViewOnClickListener(relRoomTempAndHum);
		
		setSubViewOnLongClickListener(imgbPower);
		setSubViewOnLongClickListener(imgbFan);
		setSubViewOnLongClickListener(imgbWind);
		
		
		
		
		setErrStausClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AirPlugControlPanelActivity.this.finish();
			}
		});
		
		// A positive humidity reading switches to the layout showing both room temperature and
		// humidity.
		if(aplug != null && aplug.temp_humidity > 0){
			relRoomTempAndHum.setVisibility(View.VISIBLE);
			relRoomTempOnly.setVisibility(View.GONE);
		}
		
		
		
	}
	
	
	@Override
	protected void baseViewOnLongClickListenCallBack(View v) {
		super.baseViewOnLongClickListenCallBack(v);
		// Long-press adjustments apply only when the device reports parameter-adjust support.
		if(aplug == null || !aplug.is_support_param_ajust){
			return;
		}
		
		switch (v.getId()) {
			case R.id.imgb_ap_power:
				onLongClickPower(v);
				break;
			case R.id.imgb_ap_fan:
				onLongClickFan(v);
				break;
			case R.id.imgb_ap_wind:
				onLongClickWind(v);
				break;
		}
		
	}


	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		

		//开关命令未处理完时不响应点击
		if(switchBtnDown){
			// Re-shows the progress dialog so the pending power command stays visible.
			showProcessBarDialog();
			return;
		}
		int id = v.getId();
		
		// First switch gives feedback and filters: room-temp areas open the curve whatever the
		// power state, power plays one of two sounds by current state, and every other control is
		// ignored while the unit is off.
		switch (id) {
			case R.id.rel_room_temp_only:
			case R.id.rel_room_temp_and_hum:
				onClickRoomTempIc(v);
				break;
			case R.id.imgb_ap_power:
				if(aplug == null || !aplug.onoff){
					soundUtls.playSound(3);
				}else{
					soundUtls.playSound(2);
				}
				break;
			default:
				if(aplug != null && aplug.onoff){
					soundUtls.playSound(1);
					
				}else{
					return;
				}
				
				break;
		}
		
		
		// Second switch dispatches to the handler; the room-temp ids match none of its cases.
		switch (id) {
			case R.id.simgv_mode_1:
				onClickLEDStateAuto(v);
				break;
			case R.id.simgv_mode_2:
				onClickLEDStateCold(v);
				break;
			case R.id.simgv_mode_3:
				onClickLEDStateWeet(v);
				break;
			case R.id.simgv_mode_4:
				onClickLEDStateHeat(v);
				break;
			case R.id.simgv_mode_5:
				onClickLEDStateWind(v);
				break;
			case R.id.imgb_ap_fan:
				onClickWindTo(v);
				break;
			case R.id.imgb_ap_power:
				onClickPower(v);
				break;
			case R.id.imgb_ap_temp_add:
				onClickTemperUp(v);
				break;
			case R.id.imgb_ap_temp_cut:
				onClickTemperDown(v);
				break;
			case R.id.imgb_ap_wind:
				onClickWind(v);
				break;
			case R.id.btn_ap_mode:
				onClickMode(v);
				break;
		}
		
		
	}


	@Override
	protected void onStart() {
		super.onStart();
		//set unit
		setTempUnit();
		// Shows or clears the unsupported-type banner each time the screen becomes visible.
		checkAirplugType(dev);
		
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Sound and vibration settings are read again on return.
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// true applies the click-time check, so a resume right after a control call defers the
		// refresh instead of repainting at once.
		refreshAirPlug(true);
		// Starts the 20 s timer poll once; later resumes keep the same Timer.
		refreshTimer();
		checkStatus(0, handle, dev);
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Drops pending-command state so the screen is not left blocked on return.
		cleanClickControl();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
		if(soundUtls != null){
			soundUtls.release();
			soundUtls = null;
		}
		
		if(pageViews != null){
			pageViews.clear();
			pageViews = null;
		}
		
		dismissProcessBarDialog();
		cpBarDialog = null;
		postHandler = null;
		// cancelThread clears the task and zeroes the countdown so the worker ends without running
		// it, then waits for the worker.
		postRefreshThread.cancelThread();
		tctread.cancelThread();
		
    }
    
    
    private void setImgBtnRes(ImageButton ...imgbs){
    	for (int i = 0; i < imgbs.length; i++) {
    		imgbs[i].setBackgroundDrawable(buildBgSeletorDrawable());
    		imgbs[i].setOnTouchListener(pageViewTouchListener);
		}
    }
  
    /**
     * Turns the panel on or off: restarts or stops the active mode icon's animation, blanks the
     * wind display and set temperature when off, then sets every control button.
     */
    private void setPanelEnable(boolean enable){
		if(currentModeView != null){
			if(enable){
				currentModeView.getAnimation().reset();
				currentModeView.getAnimation().start();
			}else{
				currentModeView.getAnimation().cancel();
				// The wind icon's cancelled animation is replaced by a newly built alpha
				// animation, as setCurrentMode also does when leaving wind mode.
				if(currentModeView == imgvModeWind){
					currentModeView.setAnimation(null);
					setViewAnim(currentModeView, ANIM_ALPHA);
				}
			}
		}
    	
    	if(!enable){
    		// -1 hits the default case, which removes the ring and stops the rotation.
    		setDisPlayWind(-1);
    		setDispOffLineTemp();
    	}
    	setControlBtnEnable(enable);
    }
    
    /**
     * When enabled, the fan button's tint follows the swing state; when disabled every button gets
     * the dark off tint. The power button is never disabled here and is marked selected while off,
     * so its selector draws the selected ring.
     */
    private void setControlBtnEnable(boolean enable){
    	int filterColor = btnOffColor;
		if(enable){
			// Needs aplug non-null when enable is true.
			int fanDir = aplug.wind_direct;
			filterColor = btnNormalColor;
			setFanBtnStatu(fanDir);
		}else{
			imgbFan.setColorFilter(filterColor);
		}
		
		imgbFan.setEnabled(enable);
		imgbTempAdd.setEnabled(enable);
		imgbTempCut.setEnabled(enable);
		imgbWind.setEnabled(enable);
		btnMode.setEnabled(enable);
		
		imgbPower.setColorFilter(filterColor);
		imgbPower.setSelected(!enable);
		
		imgbTempAdd.setColorFilter(filterColor);
		imgbTempCut.setColorFilter(filterColor);
		imgbWind.setColorFilter(filterColor);
		
    }
    
    /**
     * Maps fan speed to the screen fan's rotation period: 0 auto (450 ms plus the ring), 1 high
     * 300 ms, 2 mid 600 ms, 3 low 1200 ms; any other value stops it. The current duration is
     * compared first, so an unchanged speed keeps its period. Needs the animation attached by
     * setViewAnim.
     */
    private void setDisPlayWind(int wind){

    	Animation anim = imgvDisWind.getAnimation();
		int dur = (int) anim.getDuration();
		
		anim.start();
		switch (wind) {	
			case 0:
				if(dur == ANIM_DUR_WIND_AUTO){
					imgvDisWind.setBackgroundDrawable(windAutoModeDrawable);
				}else{
					imgvDisWind.setBackgroundDrawable(windAutoModeDrawable);
					anim.setDuration(ANIM_DUR_WIND_AUTO);
				}
				break;
			case 1:
				if(dur == ANIM_DUR_WIND_HIGHT){
				}else{
					imgvDisWind.setBackgroundDrawable(null);
					anim.setDuration(ANIM_DUR_WIND_HIGHT);
				}
				break;
			case 2:
				if(dur == ANIM_DUR_WIND_MID){
				}else{
					imgvDisWind.setBackgroundDrawable(null);
					anim.setDuration(ANIM_DUR_WIND_MID);
				}
				break;
			case 3:
				if(dur == ANIM_DUR_WIND_LOW){
				}else{
					imgvDisWind.setBackgroundDrawable(null);
					anim.setDuration(ANIM_DUR_WIND_LOW);
				}
				break;
			default:
				imgvDisWind.setBackgroundDrawable(null);
				anim.cancel();
				anim.reset();
				break;
		
		}
    			
    		
    	
    }
    
    
    /**
     * Swing direction 0 gets the dark selected tint, 1 the plain icon; other values leave the tint
     * unchanged.
     */
    private void setFanBtnStatu(int wind_direct){
    	switch (wind_direct) {
			case 0:
				imgbFan.setColorFilter(btnSelectedColor);
				break;
			case 1:
				imgbFan.clearColorFilter();
				break;
    	}
    }
    
	/**
	 * Highlights the icon for a protocol mode value (0 auto, 1 cold, 2 dry, 3 fan, 4 heat;
	 * anything else falls back to auto) and starts only its animation.
	 */
	private void setCurrentMode(int mode){
		ImageView imgv = null;
    	imgvModeWindBg.setVisibility(View.GONE);
    	// The auto label is reset first and recolored only when auto is chosen.
    	txtvModeAuto.setTextColor(lightColor);
    	switch (mode) {
			case 0:
				imgv = imgvModeAuto;
				txtvModeAuto.setTextColor(mainPageColor);
				break;
			case 1:
				imgv = imgvModeCold;
				break;
			case 2:
				imgv = imgvModeWet; 
				break;
			case 3:	
				imgv = imgvModeWind;
				imgvModeWindBg.setVisibility(View.VISIBLE);
				break;
			case 4:
				imgv = imgvModeHot; 
				break;
			default:
				imgv = imgvModeAuto;
				break;
    	}
    	
		if(currentModeView != null){
			// Same mode as before: the icon and its running animation are left alone, though the
			// label and wind background above are still updated.
			if(imgv == currentModeView){
				return;
			}
			((ImageView)currentModeView).clearColorFilter();
			((ImageView)currentModeView).setAlpha(255);
			currentModeView.setBackgroundDrawable(null);
			currentModeView.getAnimation().cancel();
		}
		
		// When leaving the wind icon it gets a freshly built alpha animation.
		if(currentModeView == imgvModeWind){
			imgvModeWind.setAnimation(null);
			setViewAnim(imgvModeWind, ANIM_ALPHA);
		}

		currentModeView = imgv;
		Animation anim = currentModeView.getAnimation();
		anim.reset();
		anim.start();
    	imgv.setColorFilter(mainPageColor);
    	imgv.setBackgroundResource(R.drawable.shape_airplug_panel_circle);
}
    
    /**
     * StateListDrawable uses the first matching state, so the order is disabled, selected but not
     * pressed, pressed, then the empty catch-all, which must stay last.
     */
    private Drawable buildBgSeletorDrawable(){
    	StateListDrawable sd = new StateListDrawable();
    	Drawable drawable = null;
    	//不可用的时候
    	drawable = buildButtonBackground(Color.WHITE, strokeFbdColor);
    	sd.addState(new int[]{-android.R.attr.state_enabled}, drawable);
    	
    	//选中且未按下的时候
    	drawable = buildButtonBackground(Color.WHITE, btnSelectedColor);
    	sd.addState(new int[]{android.R.attr.state_selected,-android.R.attr.state_pressed}, drawable);
    	
    	drawable = buildButtonBackground(mainLightColor, bgDrawableStrokeColor);
    	sd.addState(new int[]{android.R.attr.state_pressed}, drawable);
    	drawable = buildButtonBackground(bgDrawableColor, bgDrawableStrokeColor);
    	
    	sd.addState(new int[]{}, drawable);
    	return sd;
    }
    
    /**
     * Text colors in the same state order as the background: disabled grey, selected, pressed,
     * normal white; ColorStateList also picks the first match, so the empty set stays last.
     */
    private ColorStateList buildTextSelectorDrawable(){
    	
    	int[] colors = new int[]{
    			btnFbdColor,btnSelectedColor,btnPressedColor,btnNormalColor};
        	
    	int[][] states = new int[4][];
    	states[0] = new int[]{-android.R.attr.state_enabled};
    	states[1] = new int[]{-android.R.attr.state_pressed,android.R.attr.state_selected};
    	states[2] =  new int[]{android.R.attr.state_pressed};
    	states[3] = new int[]{};
    	return new ColorStateList(states, colors);
    }
    
    /**
     * Oval with color1 as fill and a color2 stroke of bgDrawableStrokeSize pixels.
     */
    private Drawable buildButtonBackground(int color1, int color2){
		 GradientDrawable gradientDrawable=new GradientDrawable();
		 gradientDrawable.setShape(GradientDrawable.OVAL);
		 gradientDrawable.setStroke(bgDrawableStrokeSize, color2);
		 gradientDrawable.setColor(color1);
		return gradientDrawable;
    	
    }
    
    /**
     * 动态设置view 动画 
     * @param view
     * @param anim
     */
    private void setViewAnim(View view,String anim){
    	if(view == null || anim == null){
    		return;
    	}
    	Animation animation = null;
    	
		if(anim.equals(ANIM_ROTATE)){
			animation = buildRotateAnim();
		}else if(anim.equals(ANIM_SCALE)){
			animation = buildScaleAnim();
			animation.setRepeatMode(Animation.REVERSE);
		}else if(anim.equals(ANIM_ALPHA)){
			animation = buildAlphaAnim();
			animation.setRepeatMode(Animation.REVERSE);
		}else{
			return;
		}
		// Every animation loops forever at 1500 ms with linear timing; scale and alpha play back
		// and forth, rotation restarts from 0.
		animation.setFillEnabled(false);
		animation.setDuration(1500);
		animation.setInterpolator(new LinearInterpolator()); 
		animation.setRepeatCount(-1);//无限循环播放
		view.setAnimation(animation);
		
		// Attached but cancelled at once, so it plays only after a caller resets and starts it.
		animation.cancel();
	}
    
    private Animation buildRotateAnim(){
    	return new RotateAnimation(0,360,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
    }
    
    private Animation buildScaleAnim(){
    	// Shrinks to 80% around the view centre.
    	return new ScaleAnimation(1.0f,0.8f,1.0f,0.8f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
    }
    
    private Animation buildAlphaAnim(){
    	// Fades down to 20% opacity.
    	return new AlphaAnimation(1.0f, 0.2f);
    }
    
    /**
     * Description：CallBack<br>
     * @param event
     * @param eventHandle
     * @param err_no
     */
    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no){
    	super.CallbackHandler(event,obj_handle,err_no);
    	Log.Activity.d("--handle：" + handle + "--event-obj_handle：" + obj_handle + "-->controller event: " + event);
    	
    	// Login-state events re-resolve the device and status banner; for this device's handle
    	// they also clear pending-command state.
    	switch (event) {
			case CLib.UE_LOGOUT:
			case CLib.UE_LOGIN_OFFLINE:
			case CLib.UE_LOGIN_ONLINE:
			case CLib.UE_LOGIN_ERROR:
				refreshData();
				checkStatus(event, obj_handle, dev);
				if(handle == obj_handle){
					cleanClickControl();
				}
				break;
			case CLib.UE_INFO_MODIFY:
				refreshAirPlug(true);
				checkStatus(event, obj_handle, dev);
				break;
			// Each control reply, success or failure, counts down one pending command.
			case CLib.SAE_AIR_CTRL_OK:
				onclickEvent();
				break;
			case CLib.UE_ENV_MON_MODIFY:
				setAttribute();
				break;
			case CLib.SAE_AIR_CTRL_FAILED:
				onclickEvent();
				AlertToast.showAlertCenter(this.getBaseContext(), getString(R.string.v3_board_control_unsuccessfully));
				break;
			// Opens the edit screen for the device whose code did not match, passing its handle.
			case CLib.SAE_AIR_CTRL_NOT_MATCH:
				Intent intent = new Intent(this, SmartSocketEditInfoActivity.class);
				intent.putExtra("dev_handle", obj_handle);
				intent.putExtra("isFromControlerBar", true);
				this.startActivity(intent);
				AlertToast.showAlertCenter(this.getBaseContext(), getString(R.string.v3_board_unmatch));
				break;
			case CLib.SAE_CTRL_LED_FAILED:
				AlertToast.showAlertCenter(this.getBaseContext(), getString(R.string.v3_board_control_unsuccessfully));
				break;
		}
    	
	}
    
    
    
    /**
     * Posts a MSGWHAT_DEADTIME message every 300 ms, with arg1 cycling through 0 to 5, until
     * setStop(true).
     */
    public class TimeOutThread extends Thread{
    	
    	private boolean stop = false;
    	
    	private int time = 0;
    	
    	public void setStop(boolean stop) {
			this.stop = stop;
			// Stopping also resets the counter to 0.
			this.time = 0;
		}

		public boolean getStop() {
			return stop;
		}
    	
    	public void setTime(int time) {
			this.time = time;
		}

		public int getTime() {
			return time;
		}
    	
    	public TimeOutThread(){
    		time = 0;
    	}
    	
		public TimeOutThread(int time) {
			super();
			this.time = time;
		}

		@Override
		public void run() {
			
			while (!stop) {  
	            try {    	
	            	Message msg = myMessageHandler.obtainMessage();
	            	msg.what = MSGWHAT_DEADTIME;
					msg.arg1 = time;
					myMessageHandler.sendMessage(msg);
					Thread.sleep(300);
	            } catch (InterruptedException e) {
	                Thread.currentThread().interrupt();
	            }
	            // Advances through 0 to 5, e.g. 5 becomes 6 % 6 = 0.
	            time = ++time%6;
	        }  
			
		}
    	
    }
    
	/**
	 * Restartable countdown that runs a task once after a quiet period. setRemain loads the
	 * counter and starts a worker if none runs; the worker takes one count per roughly 1 ms sleep
	 * and runs the task when the count reaches 0. Calling setRemain again while running only
	 * refills the counter, so repeated presses postpone the task instead of queuing more runs.
	 */
	public class TempChangeThread {	
		private Thread taskThread ;
		private Runnable taskRunnable ;
		private boolean running = false ;
		private AtomicInteger atomicInteger = new AtomicInteger() ;
		private Runnable rootRunnable = new Runnable() {
			public void run() {
				int time = 0;
				while(true){
					// 600 counts give roughly 600 ms plus scheduling delay; a count of 0 breaks
					// after one pass.
					time = atomicInteger.decrementAndGet();
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(time <= 0){
						break;
					}
				}
				// Takes the same lock as startDecThread, so running is cleared only after the task
				// finishes and no second worker starts in between.
				synchronized (TempChangeThread.this) {
					if(taskRunnable != null){  
						taskRunnable.run();
					}
					running = false ;
				}
			}
		};
		public void setTask(Runnable runnable){
			this.taskRunnable = runnable ;
		}
		
		public void cancelThread(){
			if(isRunning()){
				setTask(null);
				atomicInteger.set(0);
				try {
					taskThread.join();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}

		/**
		 * synchronized so two callers cannot both start a worker.
		 */
		public synchronized void startDecThread() {
			if(!running){
				running = true ;
				taskThread = new Thread(rootRunnable);
				taskThread.start();
			}
		}

		public boolean isRunning() {
			return running;
		}

		public int getRemain() {
			return atomicInteger.get();
		}

		public void setRemain(int remain) {
			this.atomicInteger.set(remain);
			startDecThread();
		}
	}
	
	
	/**
	 * Offered only when the device uses one code for on and off; the picked item is passed as true
	 * (on) or false (off).
	 */
	public void onLongClickPower(View view) {
		
		if(aplug.ajust_info.is_same_onoff_code){
			String[] items = new String[]{getString(R.string.smart_match_set_power_on),getString(R.string.smart_match_set_power_off)};
			int[] colors = new int[2];
			colors[0] = colors[1] = stripDialogItemColor;
			showAdjustDialog(items,colors,new StripDialog.ItemOnClickListener() {

				@Override
				public void onItemClick(StripDialog dialog, String string, int position) {
					// Items are matched by their text, so the labels must be the same resource
					// strings used to build the list.
					if(string.equals(getString(R.string.smart_match_set_power_on))) {
						aplug.ModifyMatchOnoffStatus(true);
					}else if(string.equals(getString(R.string.smart_match_set_power_off))) {
						aplug.ModifyMatchOnoffStatus(false);
					}
				}

			},getString(R.string.smart_match_same_power_title));
		}
		
	}
	
	/**
	 * Offered only when is_same_fan is set; the pick is passed to SetFanStat.
	 */
	public void onLongClickFan(View view) {
		if(aplug.ajust_info.is_same_fan){
			String[] items = new String[]{getString(R.string.plug_on),getString(R.string.plug_off)};
			int[] colors = new int[2];
			colors[0] = colors[1] = stripDialogItemColor;
			showAdjustDialog(items,colors,new StripDialog.ItemOnClickListener() {

				@Override
				public void onItemClick(StripDialog dialog, String string, int position) {
					dialog.dismiss();
					if(string.equals(getString(R.string.plug_on))) {
						aplug.SetFanStat(true);
					}else if(string.equals(getString(R.string.plug_off))) {
						aplug.SetFanStat(false);
					}
				}

			},getString(R.string.windmode_adjust));
		}
	}
	
	public void onLongClickWind(View view) {
		boolean isFanSpeedOpposite = aplug.ajust_info.is_fan_speed_opposite;
	}
	
	/**
	 * A null title leaves the dialog's default title.
	 */
	public void showAdjustDialog(String[] items,int[] itemColors,StripDialog.ItemOnClickListener listener,String title){
		StripDialog sd =new StripDialog(this);
		sd.setItems(items,itemColors);
		if(title != null){
			sd.setStripTitle(title);
		}
		sd.setOnClickListener(listener);
		sd.show();
	}
	
	
	
	/**
	 * Mode handlers send the protocol value and, only on a 0 return, store it in aplug.mode and
	 * repaint; a non-zero code is shown as an error.
	 */
	public void onClickLEDStateAuto(View view) {
		if (aplug != null ) {
			if(aplug.onoff){
				int ret = aplug.SaAirCtrlMode(getBaseContext(), (byte)0);
				if(ret != 0){
					CLib.showRSErro(getBaseContext(), ret);					
				}
				else{
					aplug.mode = 0;
					controlClick();
					refreshController();
				}
			}
		}
	}
	
	public void onClickLEDStateCold(View view) {
		if (aplug != null ) {
			if(aplug.onoff){
				int ret = aplug.SaAirCtrlMode(getBaseContext(), (byte)1);
				if(ret != 0){
					CLib.showRSErro(getBaseContext(), ret);					
				}
				else{
					aplug.mode = 1;
					controlClick();
					refreshController();
				}
				
			}
		}
	}
	
	public void onClickLEDStateWeet(View view) {
		if (aplug != null) {
			if(aplug.onoff){
				int ret = aplug.SaAirCtrlMode(getBaseContext(), (byte)2);
				if(ret != 0){
					CLib.showRSErro(getBaseContext(), ret);					
				}
				else{
					aplug.mode = 2;
					controlClick();
					refreshController();
				}
			}
		}
	}
	
	
	public void onClickLEDStateHeat(View view) {
		if (aplug != null ) {
			if(aplug.onoff){
				// Heat is protocol value 4, not 3.
				int ret = aplug.SaAirCtrlMode(getBaseContext(), (byte)4);
				if(ret != 0){
					CLib.showRSErro(getBaseContext(), ret);					
				}
				else{
					aplug.mode = 4;
					controlClick();
					refreshController();
				}
			}
		}
	}
	
	public void onClickLEDStateWind(View view) {
		if (aplug != null) {
			if(aplug.onoff){
				// Fan mode is protocol value 3.
				int ret = aplug.SaAirCtrlMode(getBaseContext(), (byte)3);
				if(ret != 0){
					CLib.showRSErro(getBaseContext(), ret);					
				}
				else{
					aplug.mode = 3;
					controlClick();
					refreshController();
				}
			}
		}
	}	
	
	/**
	 * First press builds the target from aplug.temp, later presses step it by 1. E.g. set 24,
	 * three quick presses: 25 and 26 are sent at once (counter 1 and 2) and each resets
	 * changeTemp, 27 is only shown, and when the countdown ends tempChangeRunable sends 27 because
	 * counter 3 exceeds CLICK_EFFECT_TIME.
	 */
	public void onClickTemperUp(View view) {

		if (aplug != null) {
			if(aplug.onoff){
				if(changeTemp == 0xff){
					changeTemp = aplug.temp +1;
				}
				else{
					changeTemp +=1;
				}
				// Above 30 it warns; with a batch open the value is held at 30 so the countdown
				// can still send it, otherwise the sentinel is restored and nothing is sent.
				if(changeTemp > 30){
					AlertToast.showAlertCenter(this, getString(R.string.v3_board_temp_highest));
					if(tctread.isRunning()){
						changeTemp = 30;
					}else{
						changeTemp = 0xff;
					}
					return;
				}	
				++clickTempCounter;
				isAdjusting = true;
				setDisplayTemp();
			    // Every press restarts the roughly 600 ms countdown.
			    tctread.setRemain(600);
				if(clickTempCounter <= 2){
					startChangeTemp();
				}
			}
				
		}
	}

	public void onClickTemperDown(View view) {
		if (aplug != null) {
			if(aplug.onoff ){
				if(changeTemp == 0xff){
					changeTemp = aplug.temp - 1;
				}
				else{
					changeTemp -= 1;
				}
				
				// Lower limit 16, handled like the upper limit 30.
				if(changeTemp < 16){
					AlertToast.showAlertCenter(this, getString(R.string.v3_board_temp_lowest));
					if(tctread.isRunning()){
						changeTemp = 16;
					}else{
						changeTemp = 0xff;
					}
					return;
				}
				++clickTempCounter;
				isAdjusting = true;
				setDisplayTemp();
				tctread.setRemain(600);
				if(clickTempCounter <= 2){
					startChangeTemp();
				}
			}
		}
	}
	
	/**
	 * Needs the device online; toggles power and marks a power command pending so later clicks
	 * only show the progress dialog until a reply arrives.
	 */
	public void onClickPower(View view) {
		if (dev != null && dev.is_online) {
			if (aplug != null) {
				int ret  = aplug.SaAirCtrlPower(this.getBaseContext(), !aplug.onoff);
				if(ret != 0 ){
					CLib.showRSErro(getBaseContext(), ret);
				}else{
					controlClick();
					switchBtnDown = true;
				}
			}else{
				// No AirPlug record, so the device's last error code is shown.
				CLib.showRSErro(getBaseContext(), dev.last_err);
			}
		}else{
			AlertToast.showAlertCenter(this.getBaseContext(), getString(R.string.sys_dev_offline));
		} 
		
	}
	

	public void onClickMode(View view){
		if(aplug != null && aplug.onoff){
			showChooseModeDialog();
		}
	}
	
	
	
	/**
	 * Opens the 24-hour curve only when the device supports it.
	 */
	public void onClickRoomTempIc(View v){
		if(aplug != null && aplug.isSupportLine24Hour()){
			UIHelper.showAirplugCurve(AirPlugControlPanelActivity.this, handle);
		}
	}
	
	/**
	 * Steps the speed down with wrap: 0 gives -1, which becomes 3, then 2, 1, 0; on screen that is
	 * auto, low, mid, high, auto. Values above 4 also become 3.
	 */
	public void onClickWind(View view) {
		if (aplug != null && aplug.onoff) {
			int wind = aplug.wind-1;
			if(wind < 0|| wind > 3){
				wind = 3;
				
			}
			if(aplug != null){
				int ret = aplug.SaAirCtrlWind(getBaseContext(), (byte)wind);
				if(ret != 0){
					CLib.showRSErro(getBaseContext(), ret);					
				}
				else{
					aplug.wind = (byte)wind;
					controlClick();
				}
			}
			// Repaints from aplug.wind even if the call failed, so the display keeps the old
			// speed.
			setDisPlayWind(aplug.wind);
		}
	}
	
	public void onClickWindTo(View view) {
		if (aplug != null && aplug.onoff) {
			setDisPlayWindTo();
		}
	}
	
	private void setDisPlayWindTo(){
		if(aplug != null && aplug.onoff){
			// Toggles swing: 0 becomes 1, any other value becomes 0.
			int windDir = aplug.wind_direct==0?1:0;
			
			int ret = aplug.SaAirCtrlWindDirect(getBaseContext(), (byte)windDir);
			if(ret != 0){
				CLib.showRSErro(getBaseContext(), ret);
			}else{
				aplug.wind_direct = (byte)windDir;
				controlClick();
				setFanBtnStatu(windDir);
			}
		}
    	
    }
    
    /**
     * Repaints what does not depend on power: room temperature, the next timer action (both timer
     * views hidden when empty) and the temperature and humidity line.
     */
    private void setAttribute() 
	{
        if(aplug != null){
        	txtvCurRoomTemp.setText(String.valueOf(MyUtils.getDisplayTemp(this, aplug.room_temp)));
        	
        	String nextStr = aplug.getTimerNextAction(this, dev);
        	if(TextUtils.isEmpty(nextStr)){
        		imgvTimer.setVisibility(View.INVISIBLE);
        		txtvTimer.setVisibility(View.INVISIBLE);
        	}else{
        		imgvTimer.setVisibility(View.VISIBLE);
        		txtvTimer.setVisibility(View.VISIBLE);
        		txtvTimer.setText(nextStr);
        	}
        	txtvExtRoomTemp.setText(new StringBuffer(getString(R.string.v3_list_indoor_temp_no_int)).append(" ")
        			.append(MyUtils.getDisplayTemp(this, aplug.room_temp)).append(MyUtils.getTempUintString(this)));
        	txtvExtHum.setText(new StringBuffer(getString(R.string.appli_aircleaner_weet_desp)).append(" ")
        			.append(aplug.temp_humidity).append("%"));
        	
        }
		
	}
    
  
    /**
     * Replaces the set temperature with the power-off text and hides the unit.
     */
    private void setDispOffLineTemp(){
    	txtvCurTemp.setText(getString(R.string.v3_board_power_down));
		txtvCurTempUnit.setVisibility(View.GONE);
    }
    
    private void setRefreshTemp(){
    	txtvCurTemp.setText(String.valueOf(MyUtils.getDisplayTemp(this, aplug.temp)));
    	txtvCurTempUnit.setVisibility(View.VISIBLE);
    }
    
    
    /**
     * Clamps to 16 to 30 for display only; changeTemp itself is unchanged.
     */
    private void setDisplayTemp(){
    	if(changeTemp < 16){
    		txtvCurTemp.setText(String.valueOf(MyUtils.getDisplayTemp(this, 16)));
    	}else if(changeTemp > 30){
    		txtvCurTemp.setText(String.valueOf(MyUtils.getDisplayTemp(this, 30)));
    	}else{
    		txtvCurTemp.setText(String.valueOf(MyUtils.getDisplayTemp(this, changeTemp)));
    	}
    	txtvCurTempUnit.setVisibility(View.VISIBLE);
    }
    
    /**
     * In fan mode the set temperature is replaced by the fan label and the temperature buttons are
     * disabled; case 3 falls into default, which also covers unknown mode values.
     * refreshController calls setPanelEnable(true) first, which re-enables those buttons, so
     * leaving fan mode restores them.
     */
    private void setViewAccordingToMode(){
		
    	if(aplug != null && aplug.onoff){
	    	switch(aplug.mode){
	    		case 0: //自动
	    		case 1: //制冷
	    		case 2: //除湿
	    		case 4: //制暖
	    			break;
	    		case 3: //送风
	    			txtvCurTemp.setText(getString(R.string.eq_air_btn_wind));
	    		default:
	    			txtvCurTempUnit.setVisibility(View.GONE);
	    			setControlBtnEnable(imgbTempAdd,false);
	    			setControlBtnEnable(imgbTempCut,false);
	    			break;
	    	}
    	}
    }
    
    
    
    //按 自动→制冷→除湿→制暖→送风 的顺序循环切换模式
    private void showChooseModeDialog() {
    	// mode + 1 gives 1 (cold) and 2 (dry) directly; 3, 4 and 5 are remapped below.
    	int mode = aplug.mode;
    	mode++;
    	switch (mode) {
			case 3:
				//除湿之后是制暖，协议值为4
				mode = 4;
				break;
			case 4:
				//送风之后回到自动
				mode = 0;
				break;
			case 5:
				//制暖之后是送风，协议值为3
				mode = 3;
				break;
		}
    	
    	int ret = aplug.SaAirCtrlMode(this.getBaseContext(), (byte)mode);
    	if(ret != 0){
    		CLib.showRSErro(getBaseContext(), ret);
    	}else{
    		aplug.mode = mode;
    		controlClick();
    		refreshController();
    	}
    }
    
    
    /**
     * ImageButtons also get the normal or grey forbidden tint; a plain Button is only enabled or
     * disabled.
     */
    private void setControlBtnEnable(View v ,boolean bEnable) {
    	if (v instanceof ImageButton) {
    		ImageButton ib = (ImageButton)v;
    		ib.setEnabled(bEnable);
       	 	if (bEnable) {
       	 		ib.setColorFilter(btnNormalColor);
       	 	} else {
       	 		ib.setColorFilter(btnFbdColor);
       	 	}
       } else if (v instanceof Button) {
    	   v.setEnabled(bEnable);
       }
	}
    
    /**
     * Unit follows the current temperature setting, reapplied on each onStart.
     */
    private void  setTempUnit(){
    	String unit = MyUtils.getTempUintString(this);
		txtvCurRoomTempUnit.setText(unit);
		txtvCurTempUnit.setText(unit);
    }
    
    
    /**
     * Clamps to 16 to 30, sends, and ends the pending value; aplug.temp takes the requested value
     * even when the send fails, so the next press steps from it.
     */
    private void startChangeTemp(){
    	if(changeTemp < 16){
			changeTemp = 16;
		}else if(changeTemp > 30){
			changeTemp = 30;
		}
		int ret = aplug.SaAirCtrlTemp(this.getBaseContext(), (byte)changeTemp);
		if(ret != 0){
			CLib.showRSErro(getBaseContext(), ret);
		}else{
			controlClick();
		}
		aplug.temp = changeTemp;
		// Back to the sentinel so the next press starts from aplug.temp.
		changeTemp = 0xff;
    }
    
    
    private void initControlOpt(){
    	postHandler = new Handler();
    	clickTimeOutRunnable = new Runnable() {		
			@Override
			public void run() {
				// Runs 10 s after the last control call and closes the click window that
				// refreshAirPlug checks.
				clickOptEnabled = false;	
			}
		};	
    	
    	tempChangeRunable = new Runnable(){
			@Override
			public void run() {
				// Runs on the countdown worker thread, so the view work is posted to the UI
				// thread.
				myMessageHandler.post(new Runnable() {
					@Override
					public void run() {
						if(clickTempCounter > CLICK_EFFECT_TIME){
							startChangeTemp();
						}
						isAdjusting = false;
						clickTempCounter = 0;
					}
				});
			}	
		};
		
		refreshRunnable = new Runnable(){
			@Override
			public void run() {
				// From the worker thread; the message makes the UI thread call
				// refreshAirPlug(false).
				myMessageHandler.sendEmptyMessage(MSGWHAT_REFRESH_TIMEOUT);
			}
		};
		
		postRefreshThread = new TempChangeThread();
		postRefreshThread.setTask(refreshRunnable);
		tctread = new TempChangeThread();
		tctread.setTask(tempChangeRunable);
		
		clickOptEnabled = false;
    }
    
    private boolean clickOptEnabled;
    /**
     * 点击防抖
     */
    private void controlClick(){
    	// Removes the earlier timeout so only the latest click's 10 s timer closes the window.
    	if(clickOptEnabled){
    		postHandler.removeCallbacks(clickTimeOutRunnable);	
    	}
    	
    	postHandler.postDelayed(clickTimeOutRunnable, CLICK_TIME_SPACE);
    	
    	clickOptEnabled = true;
    	
    	// Refreshes stay blocked until onclickEvent has seen a reply for every pending command.
    	refreshOptEnabled = false;
    	controlCounter++;
    	if(controlCounter >= MAX_HANDLING_MSG){
    		showProcessBarDialog();
    	}
    	AppTimerManager.refreshInTimeSpace();
    	
    }
    
    private void showProcessBarDialog(){
    	// Created once and reused; Back cancels it, touching outside does not.
    	if(cpBarDialog == null){
    		cpBarDialog =  new CustomProgressBarDialog(this);
    		cpBarDialog.setCancelable(true);
    		cpBarDialog.setCanceledOnTouchOutside(false);
    	}
    	if(!cpBarDialog.isShowing()){
    		cpBarDialog.show();
    	}
    }
    
    private void dismissProcessBarDialog(){
    	if(cpBarDialog != null){
    		if(cpBarDialog.isShowing()){
    			cpBarDialog.dismiss();
    		}
    	}
    }
	
	private void enterDevOfflineStat(){
		setPanelEnable(false);
	}
	
	/**
	 * Polls the device timer every 20 s after a 20 s delay, on the Timer's own thread; only one
	 * Timer is made and onDestroy cancels it.
	 */
	private void refreshTimer(){
		if(mTimer != null){
			return;
		}
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if(dev ==null || !dev.is_online || aplug == null){
					return;
				}
				aplug.RefreshAirPlugTimer();
			}
		}, 20 * 1000, 20 * 1000);
	}
	/**
	 * 
	 * FunctionDescription：更新硬件信息 <br>
	 */
	private void refreshData(){
		// Phone-user accounts look the device up by handle; other accounts take the master device
		// of the user found by handle. aplug is replaced only when a device is found.
		if(isPhoneUser){
			dev = CLib.DevLookup(handle);
		}else{
			//非手机用户直接获取主机信息
			UserInfo uInfo = UserManager.sharedUserManager().findUserByHandle(handle);
			if(uInfo != null){
				dev = uInfo.getMasterDeviceInfo();
			}
		}
		if(dev != null){
			aplug = dev.airPlug;
		}
	}
	
	/**
	 * 判断设备是否匹配
	 * @param dev
	 */
	private void checkAirplugType(DevInfo dev) {
		if(dev == null){
			return;
		}
		// Any sub type other than IJ_808, or ext_type 2 or 50, shows the unsupported banner; an
		// empty message clears it.
		if((dev.sub_type != Slave.IJ_808) || 
				(dev.ext_type == 2 || dev.ext_type == 50)){
			showErrTopMessage(getString(R.string.common_not_support_dev_type));
			return;
		}
		showErrTopMessage("");
	}
	
	
	/**
	 * Skips while a temperature batch is open or commands are pending. With checkSpaceTime and an
	 * open click window, a call within 2 s of the last click is deferred about 1500 ms through
	 * postRefreshThread, or run on the worker's next pass (0) after a power reply; its task later
	 * calls this with false.
	 */
	private void refreshAirPlug(boolean checkSpaceTime){
		if(isAdjusting || !refreshOptEnabled){
			return;
		}
		
    	
    	if(checkSpaceTime){
    		if(clickOptEnabled){
    			if(AppTimerManager.inTimeSpace(REFRESH_UI_SPACE)){
		    			long switchTime = switchCLickRefresh?0:REFRESH_UI_CUSTOMTIME_SPACE;
						postRefreshThread.setRemain((int) switchTime);
	    			return;
    			}
    		}
    	}
    	
    	// The zero-delay request is used only once.
    	switchCLickRefresh = false;
		refreshData();
		if(dev == null || !dev.is_online || aplug == null){
			enterDevOfflineStat();
			return;
		}
		
		// The first successful refresh picks a mode icon even if the unit is off.
		if(currentModeView == null){
			setCurrentMode(aplug.mode);
		}
		
		refreshController();	
	}
	
	
	/**
	 * Reads aplug fields, so aplug must be non-null.
	 */
	private void refreshController(){
		setAttribute();
		if(aplug.onoff){
			setPanelEnable(true);
			setCurrentMode(aplug.mode);
			setRefreshTemp();
			setDisPlayWind(aplug.wind);
			setViewAccordingToMode();
			
		}else{
			enterDevOfflineStat();
		}
	}
	
	
	/**
	 * When every pending command has a reply (counter at or below 0), unblocks refreshes and
	 * clicks and hides the progress dialog; a pending power command makes the next deferred
	 * refresh immediate.
	 */
	private void onclickEvent(){
		controlCounter--;
		if(controlCounter <= 0){
			if(switchBtnDown){
				switchCLickRefresh = true;
			}
			switchBtnDown = false;
			refreshOptEnabled = true;
			dismissProcessBarDialog();
			// Reset to 0 so extra replies cannot leave it negative.
			controlCounter = 0;
		}
	}
	/**
	 * Resets all pending-command state at once, on pause or on a login event for this device.
	 */
	private void cleanClickControl(){
		refreshOptEnabled = true;
		controlCounter = 0;
		switchBtnDown = false;
		dismissProcessBarDialog();
		postHandler.removeCallbacks(clickTimeOutRunnable);
		clickOptEnabled = false;
	}
}
