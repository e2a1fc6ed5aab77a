/*
 * Shows and drives a thermostat panel for one device, found by the "handle" extra, whose state is
 * a KxmThermost object that refreshData pulls from the device's DevInfo. Button taps go through
 * baseViewOnClickListerCallBack to the onClick handlers. Each handler edits the local thermostInfo
 * fields, sends one CLib.ClKxmTherCtrl command, redraws with refreshController and then pauses
 * refreshUI for five seconds. Library callbacks and onResume call refreshUI, which reloads the
 * device state and either draws it or greys out the panel. currentModeView and isCanRefreshUI are
 * the shared state that keep the mode highlight and the refresh pause consistent across these
 * paths.
 */
package com.galmevo.thermost;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.KxmThermost;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.AirPlugListActivty;
import com.galmevo.airplug.AppAboutActivity;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

/**温控器控制页面*/
public class ThermostControlActivity extends BaseActivity {
	/**
	 * Every animation built by setViewAnim starts with this 1500 ms period, and the wind durations
	 * below replace it for the wind icon only. Each period is one full turn, so a shorter duration
	 * spins faster: speed 3 at 300 ms turns four times as fast as speed 1 at 1200 ms.
	 */
	private static final int ANIM_DUR_NORMAL = 1500;
	private static final int ANIM_DUR_WIND_AUTO = 450;
	private static final int ANIM_DUR_WIND_HIGHT = 300;
	private static final int ANIM_DUR_WIND_MID = 600;
	private static final int ANIM_DUR_WIND_LOW = 1200;
	/**
	 * Keys passed to setViewAnim to choose between a full-turn rotation and a pulsing scale; any
	 * other string makes it do nothing.
	 */
	private static final String ANIM_ROTATE = "anim.rotate";
	private static final String ANIM_SCALE = "anim.scale";
	/**
	 * Device handle read from the launching intent, 0 when the extra is missing; refreshData and
	 * the menu use it to look the device up again each time.
	 */
	private int handle = 0;
	private DevInfo dev;
	private Bundle Extras;

	private ImageButton imgbFan;
	private ImageButton imgbPower;
	private ImageButton imgbTempAdd;
	private ImageButton imgbTempCut;
	private ImageButton imgbWind;
	private Button btnMode;

	private ImageView imgvModeCold;
	private ImageView imgvModeWaterHot;
	private ImageView imgvModeFanHot;
	private ImageView imgvModeHot;
	private ImageView imgvDisWind;

	/**
	 * The mode icon that is highlighted now. It stays null until the first setCurrentMode call,
	 * and refreshUI relies on that to draw the mode once even while the device is off.
	 */
	private View currentModeView;

	private TextView txtvCurTemp;
	private TextView txtvCurTempUnit;
	private TextView txtvCurRoomTemp;
	private TextView txtvCurRoomTempUnit;

	/**
	 * Replaced on each refreshData. The click handlers edit its fields directly before sending a
	 * command, so the panel can redraw from them at once.
	 */
	private KxmThermost thermostInfo;

	private SoundUtls soundUtls;

	private boolean isShowTitle;
	/**
	 * Panel colours loaded in initResData; they must be loaded before any button background is
	 * built from them.
	 */
	private int bgDrawableStrokeColor;
	private int bgDrawableColor;
	private int mainPageColor;
	private int mainLightColor;
	/**
	 * Stroke width in dp until initResData scales it to pixels, e.g. 2 at density 3.0 becomes 6; a
	 * second initResData call would scale it again.
	 */
	private int bgDrawableStrokeSize = 2;

	/**
	 * White circle outline shown behind the wind icon only at fan speed 4.
	 */
	private Drawable windAutoModeDrawable;

	/**
	 * Fixed tints: btnFbdColor greys a single disabled button, btnOffColor tints the whole panel
	 * while it is off, btnNormalColor (white) tints it while it is on, and btnSelectedColor marks
	 * active energy saving.
	 */
	private int strokeFbdColor = 0xffededed;
	private int btnFbdColor = 0xff808080;
	private int btnOffColor = 0xff666666;
	private int btnSelectedColor = 0xff666666;
	private int btnPressedColor = 0xff777777;
	private int btnNormalColor = 0xffffffff;

	/**
	 * Reads the extras first because refreshData needs the handle, then loads colours and sound
	 * before inflating the layout. The title shows the device's name only when the "ShowTitle"
	 * extra (true by default) is set and the device was found.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getExtraData();
		refreshData();
		initResData();

		soundUtls = new SoundUtls();
		soundUtls.initAirPlugSoundPool(getBaseContext());
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
		setContentView(R.layout.activity_thermost_panel);
		setStatusErrFullScreenEnabled(true);
		if (isShowTitle) {
			this.setTitleVisibility(true);
			if (dev != null)
				this.setTitle(dev.getShowNickorName());
		} else {
			this.setTitleVisibility(false);
		}
	}

	/**
	 * Both extras have defaults: handle 0 and ShowTitle true.
	 */
	private void getExtraData() {
		Extras = getIntent().getExtras();
		handle = Extras.getInt("handle", 0);
		isShowTitle = Extras.getBoolean("ShowTitle", true);
	}

	private void initResData() {
		bgDrawableStrokeColor = getResources().getColor(R.color.airplug_panel_bt_strok);
		bgDrawableColor = getResources().getColor(R.color.airplug_panel_bt);
		mainPageColor = getResources().getColor(R.color.airplug_panel_main_page);
		mainLightColor = getResources().getColor(R.color.airplug_panel_main_light);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Converts the 2 dp stroke to whole pixels; with Math.round, density 1.5 gives 3 px.
		bgDrawableStrokeSize = Math.round(bgDrawableStrokeSize * metrics.density);
		// 自动风速图标
		windAutoModeDrawable = ViewUtils.buildShapeStrokeCircleDrawable(0xffffffff, 0, 2.0f);
	}

	/**
	 * Looks up the panel views, gives the image buttons and the mode button their oval state
	 * backgrounds, and adds the touch tint to the image buttons. It attaches idle animations to
	 * the mode and wind icons and routes all their clicks to baseViewOnClickListerCallBack.
	 * Tapping the error status bar closes the page.
	 */
	@Override
	protected void initSubView() {
		super.initSubView();

		imgbFan = (ImageButton) findViewById(R.id.imgb_ap_fan);
		imgbPower = (ImageButton) findViewById(R.id.imgb_ap_power);
		imgbTempAdd = (ImageButton) findViewById(R.id.imgb_ap_temp_add);
		imgbTempCut = (ImageButton) findViewById(R.id.imgb_ap_temp_cut);
		imgbWind = (ImageButton) findViewById(R.id.imgb_ap_wind);

		btnMode = (Button) findViewById(R.id.btn_ap_mode);

		setImgBtnRes(imgbFan, imgbPower, imgbTempAdd, imgbWind, imgbTempCut);
		btnMode.setTextColor(buildTextSelectorDrawable());
		btnMode.setBackgroundDrawable(buildBgSeletorDrawable());

		imgvModeCold = (ImageView) findViewById(R.id.simgv_mode_2);
		imgvModeWaterHot = (ImageView) findViewById(R.id.simgv_mode_3);
		imgvModeFanHot = (ImageView) findViewById(R.id.simgv_mode_4);
		imgvModeHot = (ImageView) findViewById(R.id.simgv_mode_5);

		imgvDisWind = (ImageView) findViewById(R.id.imgv_screen_wind);

		txtvCurTemp = (TextView) findViewById(R.id.txtv_disp_temp);
		txtvCurTempUnit = (TextView) findViewById(R.id.txtv_disp_temp_unit);
		txtvCurRoomTemp = (TextView) findViewById(R.id.txtv_room_temp);
		txtvCurRoomTempUnit = (TextView) findViewById(R.id.txtv_room_temp_unit);
		// The water-hot icon pulses by scaling while the others rotate; each animation is attached
		// stopped and runs only once setCurrentMode or setDisPlayWind starts it.
		setViewAnim(imgvModeCold, ANIM_ROTATE);
		setViewAnim(imgvModeWaterHot, ANIM_SCALE);
		setViewAnim(imgvModeFanHot, ANIM_ROTATE);
		setViewAnim(imgvModeHot, ANIM_ROTATE);
		setViewAnim(imgvDisWind, ANIM_ROTATE);

		// 设置监听事件
		setSubViewOnClickListener(imgvModeCold);
		setSubViewOnClickListener(imgvModeWaterHot);
		setSubViewOnClickListener(imgvModeFanHot);
		setSubViewOnClickListener(imgvModeHot);
		setSubViewOnClickListener(imgbFan);
		setSubViewOnClickListener(imgbPower);
		setSubViewOnClickListener(imgbTempAdd);
		setSubViewOnClickListener(imgbTempCut);
		setSubViewOnClickListener(imgbWind);
		setSubViewOnClickListener(btnMode);
		setErrStausClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Builds a fresh selector for each button and hooks the press-tint listener onto each.
	 */
	private void setImgBtnRes(ImageButton... btns) {

		for (int i = 0; i < btns.length; i++) {
			btns[i].setBackgroundDrawable(buildBgSeletorDrawable());
			btns[i].setOnTouchListener(pageViewTouchListener);
		}
	}

	/**
	 * A StateListDrawable uses the first state set that matches, so the order matters: disabled
	 * wins over everything, then selected-but-not-pressed, then pressed, and the empty set catches
	 * the rest. The power button is set selected while off, so it then shows a white disc with a
	 * grey ring instead of the panel colour.
	 */
	private Drawable buildBgSeletorDrawable() {
		StateListDrawable drawableSeletor = new StateListDrawable();
		Drawable disableDrawable = buildButtonBackground(0xffffffff, strokeFbdColor);
		drawableSeletor.addState(new int[] { -android.R.attr.state_enabled }, disableDrawable);

		Drawable selectedDrawable = buildButtonBackground(0xffffffff, btnSelectedColor);
		drawableSeletor.addState(new int[] { android.R.attr.state_selected, -android.R.attr.state_pressed },
				selectedDrawable);

		Drawable pressDrawable = buildButtonBackground(mainLightColor, bgDrawableStrokeColor);
		drawableSeletor.addState(new int[] { android.R.attr.state_pressed }, pressDrawable);

		Drawable normalDrawable = buildButtonBackground(bgDrawableColor, bgDrawableStrokeColor);
		drawableSeletor.addState(new int[] {}, normalDrawable);
		return drawableSeletor;
	}

	/**
	 * Same state order as the background selector: grey text when disabled, dark grey when
	 * selected and not pressed, lighter grey when pressed, white otherwise.
	 */
	private ColorStateList buildTextSelectorDrawable() {
		int[] textColor = new int[] { btnFbdColor, btnSelectedColor, btnPressedColor, btnNormalColor };
		int[][] states = new int[][] { new int[] { -android.R.attr.state_enabled },
				new int[] { -android.R.attr.state_pressed, android.R.attr.state_selected },
				new int[] { android.R.attr.state_pressed }, new int[] {} };

		return new ColorStateList(states, textColor);
	}

	/**
	 * Oval fill with a ring of the scaled stroke width; the oval fills the view's bounds.
	 */
	private Drawable buildButtonBackground(int bgColor, int strokeColor) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.OVAL);
		drawable.setStroke(bgDrawableStrokeSize, strokeColor);
		drawable.setColor(bgColor);
		return drawable;
	}

	/**
	 * Darkens an image button while a finger is down and clears the tint on lift. It returns false
	 * so the normal click still fires. Returning early for the power button leaves the colour
	 * filter that setControlBtnEnable gives it untouched.
	 */
	private View.OnTouchListener pageViewTouchListener = new View.OnTouchListener() {

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (v.getId() == R.id.imgb_ap_power)
				return false;

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				if (v instanceof ImageView)
					((ImageView) v).setColorFilter(btnPressedColor);
			}
				break;
			case MotionEvent.ACTION_UP: {
				if (v instanceof ImageView)
					((ImageView) v).clearColorFilter();
			}
				break;
			}
			return false;
		}
	};

	/**
	 * Leaves the page if there is no thermostat state. The power button plays a different sound
	 * for switching on than for switching off. Every other button is ignored while the device is
	 * off and plays the plain button sound; the view id then picks the handler.
	 */
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);

		int btnId = v.getId();
		if (thermostInfo == null) {
			finish();
			return;
		}

		if (btnId == R.id.imgb_ap_power) {
			if (!thermostInfo.onoff)
				soundUtls.playSound(3); // 打开
			else
				soundUtls.playSound(2); // 关闭
		} else {
			// 关机时除电源外的按钮不响应
			if (thermostInfo == null || !thermostInfo.onoff)
				return;
			soundUtls.playSound(1); // 按钮
		}

		if (btnId == R.id.simgv_mode_2)
			onClickLEDCold();
		else if (btnId == R.id.simgv_mode_3)
			onClickLEDWaterHot();
		else if (btnId == R.id.simgv_mode_4)
			onClickLEDFanHot();
		else if (btnId == R.id.simgv_mode_5)
			onClickLEDHot();
		else if (btnId == R.id.imgb_ap_fan)
			onClickSavePower();
		else if (btnId == R.id.imgb_ap_power)
			onClickPower();
		else if (btnId == R.id.imgb_ap_temp_add)
			onClickTemper(1);
		else if (btnId == R.id.imgb_ap_temp_cut)
			onClickTemper(-1);
		else if (btnId == R.id.imgb_ap_wind)
			onClickWind();
		else if (btnId == R.id.btn_ap_mode)
			onClickMode();

	}

	/**
	 * The unit labels and the menu are rebuilt each time the page becomes visible, so a changed
	 * unit setting or upgrade state shows up after returning from another page.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		setTempUnit();
		initMenu();
	}

	/**
	 * Sound and vibration preferences are read again so that changes made while the page was
	 * stopped take effect.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
	}

	/**
	 * Draws the current device state, then passes event 0 to the base class status check.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		refreshUI();
		checkStatus(0, handle, dev);
	}

	/**
	 * Removes the pending five-second refresh so refreshRunnable cannot touch views after the page
	 * is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		postHandler.removeCallbacks(refreshRunnable);

		// 释放声音资源
		if (soundUtls != null) {
			soundUtls.release();
			soundUtls = null;
		}
	}

	private void setTempUnit() {
		String tempUnit = MyUtils.getTempUintString(this);
		txtvCurRoomTempUnit.setText(tempUnit);
		txtvCurTempUnit.setText(tempUnit);
	}

	// 执行命令后5秒内不刷新UI，直接返回
	private boolean isCanRefreshUI = true;

	/**
	 * Removing the old callback first means rapid taps keep pushing the resume point back, e.g.
	 * taps at 0 s and 3 s resume refreshing at 8 s, not 5 s.
	 */
	private void setPostHandlerRun() {
		postHandler.removeCallbacks(refreshRunnable);
		postHandler.postDelayed(refreshRunnable, 5 * 1000); // 写定5秒
		isCanRefreshUI = false;
	}

	// 5秒后恢复刷新UI
	private Handler postHandler = new Handler();
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			isCanRefreshUI = true;
			refreshUI();
		}
	};

	/**
	 * Does nothing while paused; otherwise it reloads the device state. The panel is greyed out
	 * when the device is missing, offline or not logged in, or has no thermostat data. The mode is
	 * set here while nothing is highlighted yet, so an off device still shows its mode.
	 */
	private void refreshUI() {
		if (!isCanRefreshUI)
			return;

		if (!refreshData()) {
			setPanelEnable(false);
			return;
		}

		if (dev != null && dev.is_online && thermostInfo != null) {
			if (currentModeView == null)
				setCurrentMode(thermostInfo.mode);
			refreshController();
		} else {
			setPanelEnable(false);
		}
	}

	/**
	 * Order matters: setPanelEnable(true) re-enables the wind button, then setCurrentMode can
	 * disable it again for mode 3. setCurrentMode also attaches the wind animation that
	 * setDisPlayWind then speeds up or stops. The room temperature is shown whether the device is
	 * on or off.
	 */
	private void refreshController() {
		setAttribute();
		if (thermostInfo.onoff) {
			setPanelEnable(true);
			setCurrentMode(thermostInfo.mode);
			setDisPlayWind(thermostInfo.fan_speed);
			setRefreshTemp();
		} else {
			setPanelEnable(false);
		}
	}

	private void setAttribute() {
		if (thermostInfo != null) {
			txtvCurRoomTemp.setText(String.valueOf(MyUtils.getDisplayTemp(this, thermostInfo.room_temp)));
		}
	}

	/**
	 * Converts the stored setting through MyUtils.getDisplayTemp and shows the unit again, which
	 * setDispOffLineTemp hides.
	 */
	private void setRefreshTemp() {
		txtvCurTemp.setText(String.valueOf(MyUtils.getDisplayTemp(this, thermostInfo.setting_temp)));
		txtvCurTempUnit.setVisibility(View.VISIBLE);
	}

	/**
	 * Maps mode 1 to the cold icon, 2 to fan-hot, 3 to water-hot, 4 to hot, and any other value to
	 * the cold icon. Only mode 3 disables the wind button and hides and stops the wind icon. The
	 * wind animation is rebuilt in a stopped state on every call, even when the mode has not
	 * changed.
	 */
	private void setCurrentMode(byte info_mode) {
		ImageView currentView;

		switch (info_mode) {
		case 1: {
			currentView = imgvModeCold;
			setControlBtnEnable(imgbWind, true);
			setViewAnim(imgvDisWind, ANIM_ROTATE);
			imgvDisWind.setVisibility(View.VISIBLE);
		}
			break;
		case 2: {
			currentView = imgvModeFanHot;
			setControlBtnEnable(imgbWind, true);
			setViewAnim(imgvDisWind, ANIM_ROTATE);
			imgvDisWind.setVisibility(View.VISIBLE);
		}
			break;
		case 3: {
			currentView = imgvModeWaterHot;
			setControlBtnEnable(imgbWind, false);
			imgvDisWind.clearAnimation();
			imgvDisWind.setVisibility(View.INVISIBLE);
		}
			break;
		case 4: {
			currentView = imgvModeHot;
			setControlBtnEnable(imgbWind, true);
			setViewAnim(imgvDisWind, ANIM_ROTATE);
			imgvDisWind.setVisibility(View.VISIBLE);
		}
			break;
		default: {
			currentView = imgvModeCold;
			setControlBtnEnable(imgbWind, true);
			setViewAnim(imgvDisWind, ANIM_ROTATE);
			imgvDisWind.setVisibility(View.VISIBLE);
		}
			break;
		}

		// Returning here when the mode is unchanged keeps its animation running. Otherwise the old
		// icon loses its tint, opacity, ring and animation before the new one gets them.
		if (currentModeView != null) {
			if (currentView == currentModeView)
				return;
			((ImageView) currentModeView).clearColorFilter();
			((ImageView) currentModeView).setAlpha(255);
			currentModeView.setBackgroundDrawable(null);
			if (currentModeView.getAnimation() != null)
				currentModeView.getAnimation().cancel();
		}

		currentModeView = currentView;
		// setViewAnim attaches mode icon animations stopped, so reset and start are needed to run
		// them from the first frame.
		Animation currentAnim = currentView.getAnimation();
		if (currentAnim != null) {
			currentAnim.reset();
			currentAnim.start();
		}
		currentView.setColorFilter(mainPageColor);
		currentView.setBackgroundResource(R.drawable.shape_airplug_panel_circle);
	}

	/**
	 * Does nothing when the wind icon has no animation, as after mode 3 cleared it. Speeds 1 to 3
	 * set periods of 1200, 600 and 300 ms with no ring, and speed 4 uses 450 ms plus the white
	 * ring. Any other value, including the 0 passed by setPanelEnable, removes the ring and stops
	 * the spin.
	 */
	private void setDisPlayWind(byte wind_speed) {
		Animation rotAnim = imgvDisWind.getAnimation();
		if (rotAnim == null)
			return;
		long noamlDur = rotAnim.getDuration();
		rotAnim.start();
		switch (wind_speed) {
		case 1: { // 低
			imgvDisWind.setBackgroundDrawable(null);
			noamlDur = ANIM_DUR_WIND_LOW;
		}
			break;
		case 2: {
			imgvDisWind.setBackgroundDrawable(null);
			noamlDur = ANIM_DUR_WIND_MID;
		}
			break;
		case 3: {
			imgvDisWind.setBackgroundDrawable(null);
			noamlDur = ANIM_DUR_WIND_HIGHT;
		}
			break;
		case 4: {
			imgvDisWind.setBackgroundDrawable(windAutoModeDrawable);
			noamlDur = ANIM_DUR_WIND_AUTO;
		}
			break;
		default: {
			imgvDisWind.setBackgroundDrawable(null);
			rotAnim.cancel();
			rotAnim.reset();
			return;
		}
		}

		rotAnim.setDuration(noamlDur);
	}

	/**
	 * When enabling, restarts the highlighted mode's animation from the beginning; when disabling,
	 * cancels it. Disabling also stops the wind icon and replaces the set temperature with the
	 * power-down text.
	 */
	private void setPanelEnable(boolean isEnable) {
		if (currentModeView != null && currentModeView.getAnimation() != null) {
			if (isEnable) {
				currentModeView.getAnimation().reset();
				currentModeView.getAnimation().start();
			} else {
				currentModeView.getAnimation().cancel();
			}
		}

		if (!isEnable) {
			setDisPlayWind((byte) 0);
			setDispOffLineTemp();
		}
		setControlBtnEnable(isEnable);
	}

	/**
	 * GONE also removes the unit's space, so the power-down text is not followed by a blank gap.
	 */
	private void setDispOffLineTemp() {
		txtvCurTemp.setText(getString(R.string.v3_board_power_down));
		txtvCurTempUnit.setVisibility(View.GONE);
	}

	/**
	 * Sets one button at a time, here the wind button in setCurrentMode. An ImageButton also gets
	 * a white or grey tint, while a plain Button relies on its colour selector.
	 */
	private void setControlBtnEnable(View v, boolean enabled) {
		if (v instanceof ImageButton) {
			ImageButton imgb = (ImageButton) v;
			imgb.setEnabled(enabled);
			if (enabled)
				imgb.setColorFilter(btnNormalColor);
			else
				imgb.setColorFilter(btnFbdColor);
		} else if (v instanceof Button) {
			v.setEnabled(enabled);
		}
	}

	/**
	 * Enables or disables the whole panel, but never disables the power button, so it can still
	 * switch the device back on; setting it selected while off picks the white selector
	 * background. When on, the fan button shows btnSelectedColor if energy saving is active and no
	 * tint otherwise. It reads thermostInfo when isOnOff is true, so it is only called that way
	 * with non-null thermostat state.
	 */
	private void setControlBtnEnable(boolean isOnOff) {
		int disableColor = btnOffColor;
		if (isOnOff)
			disableColor = btnNormalColor;

		if (isOnOff) {
			if (thermostInfo.energy_cons)
				imgbFan.setColorFilter(btnSelectedColor);
			else
				imgbFan.clearColorFilter();
		} else {
			imgbFan.setColorFilter(disableColor);
		}

		imgbFan.setEnabled(isOnOff);
		imgbTempAdd.setEnabled(isOnOff);
		imgbTempCut.setEnabled(isOnOff);
		imgbWind.setEnabled(isOnOff);
		btnMode.setEnabled(isOnOff);

		imgbPower.setColorFilter(disableColor);
		imgbPower.setSelected(!isOnOff);
		imgbTempAdd.setColorFilter(disableColor);
		imgbTempCut.setColorFilter(disableColor);
		imgbWind.setColorFilter(disableColor);
	}

	/**
	 * Builds a rotation or scale animation that repeats forever over 1500 ms at constant speed;
	 * the scale one reverses each cycle, so it shrinks and grows back. It is attached and
	 * cancelled at once, so it stays still until started. Null arguments or an unknown type leave
	 * the view untouched.
	 */
	private void setViewAnim(View view, String animType) {
		if (view == null || animType == null)
			return;

		Animation animation;
		if (animType.equals(ANIM_ROTATE))
			animation = buildRotateAnim();
		else if (animType.equals(ANIM_SCALE)) {
			animation = buildScaleAnim();
			animation.setRepeatMode(Animation.REVERSE);
		} else
			return;

		animation.setFillEnabled(false);
		animation.setDuration(ANIM_DUR_NORMAL);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(Animation.INFINITE);
		view.setAnimation(animation);
		animation.cancel();
	}

	// 创建旋转动画
	private Animation buildRotateAnim() {
		// Turns once around the view's centre.
		return new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	}

	// 创建缩放动画
	private Animation buildScaleAnim() {
		// Shrinks to 80% in both directions around the view's centre.
		return new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
	}

	// 创建透明动画
	private Animation buildAlphaAnim() {
		return new AlphaAnimation(1.0f, 0.2f);
	}

	/**
	 * Switches to mode 1 and sends nothing if the mode is already 1. With energy saving on, the
	 * local setting becomes 28, where the other three mode handlers use 16. The new mode goes out
	 * with command code 2. On failure only the error is shown; on success the panel redraws and
	 * refreshes pause for five seconds.
	 */
	public void onClickLEDCold() {
		if (dev == null || !dev.is_online) {
			AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_dev_offline));
			return;
		}

		if (thermostInfo != null) {
			if (thermostInfo.mode == 1)
				return;
			int ret = 0;
			thermostInfo.mode = 1;
			if (thermostInfo.energy_cons)
				thermostInfo.setting_temp = 28;
			ret = CLib.ClKxmTherCtrl(dev.handle, (byte) 2, thermostInfo.mode);
			if (ret != 0)
				CLib.showRSErro(getBaseContext(), ret);
			else {
				refreshController();
				setPostHandlerRun();
			}
		} else
			CLib.showRSErro(getBaseContext(), dev.last_err);
	}

	/**
	 * Same flow as onClickLEDCold for mode 2, with 16 as the energy-saving setting.
	 */
	public void onClickLEDFanHot() {
		if (dev == null || !dev.is_online) {
			AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_dev_offline));
			return;
		}

		if (thermostInfo != null) {
			if (thermostInfo.mode == 2)
				return;
			int ret = 0;
			thermostInfo.mode = 2;
			if (thermostInfo.energy_cons)
				thermostInfo.setting_temp = 16;
			ret = CLib.ClKxmTherCtrl(dev.handle, (byte) 2, thermostInfo.mode);
			if (ret != 0)
				CLib.showRSErro(getBaseContext(), ret);
			else {
				refreshController();
				setPostHandlerRun();
			}
		} else
			CLib.showRSErro(getBaseContext(), dev.last_err);
	}

	/**
	 * Same flow for mode 3; the redraw then disables the wind button and hides the wind icon.
	 */
	public void onClickLEDWaterHot() {
		if (dev == null || !dev.is_online) {
			AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_dev_offline));
			return;
		}

		if (thermostInfo != null) {
			if (thermostInfo.mode == 3)
				return;
			int ret = 0;
			thermostInfo.mode = 3;
			if (thermostInfo.energy_cons)
				thermostInfo.setting_temp = 16;
			ret = CLib.ClKxmTherCtrl(dev.handle, (byte) 2, thermostInfo.mode);
			if (ret != 0)
				CLib.showRSErro(getBaseContext(), ret);
			else {
				refreshController();
				setPostHandlerRun();
			}
		} else
			CLib.showRSErro(getBaseContext(), dev.last_err);
	}

	/**
	 * Same flow for mode 4, with 16 as the energy-saving setting.
	 */
	public void onClickLEDHot() {
		if (dev == null || !dev.is_online) {
			AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_dev_offline));
			return;
		}

		if (thermostInfo != null) {
			if (thermostInfo.mode == 4)
				return;
			int ret = 0;
			thermostInfo.mode = 4;
			if (thermostInfo.energy_cons)
				thermostInfo.setting_temp = 16;
			ret = CLib.ClKxmTherCtrl(dev.handle, (byte) 2, thermostInfo.mode);
			if (ret != 0)
				CLib.showRSErro(getBaseContext(), ret);
			else {
				refreshController();
				setPostHandlerRun();
			}
		} else
			CLib.showRSErro(getBaseContext(), dev.last_err);
	}

	/**
	 * Flips energy saving locally and sends command code 5 with 1 or 0. Turning it on also moves
	 * the local setting to 28 in mode 1 or 16 in any other mode, e.g. mode 3 at 22 becomes 16.
	 * Turning it off leaves the setting as it is.
	 */
	public void onClickSavePower() {
		if (dev == null || !dev.is_online) {
			AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_dev_offline));
			return;
		}

		if (thermostInfo != null) {
			thermostInfo.energy_cons = !thermostInfo.energy_cons;
			int ret = 0;
			if (thermostInfo.energy_cons) {
				if (thermostInfo.mode == 1 && thermostInfo.setting_temp != 28)
					thermostInfo.setting_temp = 28;
				else if (thermostInfo.mode != 1 && thermostInfo.setting_temp != 16)
					thermostInfo.setting_temp = 16;
				ret = CLib.ClKxmTherCtrl(dev.handle, (byte) 5, (byte) 1);
			} else
				ret = CLib.ClKxmTherCtrl(dev.handle, (byte) 5, (byte) 0);

			if (ret != 0)
				CLib.showRSErro(getBaseContext(), ret);
			else {
				refreshController();
				setPostHandlerRun();
			}
		} else
			CLib.showRSErro(getBaseContext(), dev.last_err);
	}

	/**
	 * Flips the local on/off flag and sends command code 1 with 1 for on or 0 for off; on success
	 * refreshController greys out or restores the panel to match.
	 */
	public void onClickPower() {
		if (dev == null || !dev.is_online) {
			AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_dev_offline));
			return;
		}

		if (thermostInfo != null) {
			thermostInfo.onoff = !thermostInfo.onoff;
			int ret = 0;
			if (thermostInfo.onoff) {
				ret = CLib.ClKxmTherCtrl(dev.handle, (byte) 1, (byte) 1);
			} else
				ret = CLib.ClKxmTherCtrl(dev.handle, (byte) 1, (byte) 0);

			if (ret != 0)
				CLib.showRSErro(getBaseContext(), ret);
			else {
				refreshController();
				setPostHandlerRun();
			}
		} else
			CLib.showRSErro(getBaseContext(), dev.last_err);
	}

	/**
	 * Takes +1 or -1 from the two temperature buttons and keeps the result within 5 to 35. For
	 * example, 35 plus 1 gives 36, which shows the highest-temperature message, puts the local
	 * value back to 35 and sends nothing. A valid change clears the local energy-saving flag, so
	 * the fan button loses its highlight on redraw, then sends command code 3 with the new
	 * setting.
	 */
	public void onClickTemper(int temp) {
		if (dev == null || !dev.is_online) {
			AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_dev_offline));
			return;
		}

		if (thermostInfo != null) {
			thermostInfo.setting_temp += temp;
			if (thermostInfo.setting_temp > 35)
			{
				AlertToast.showAlertCenter(this, getString(R.string.v3_board_temp_highest));
				thermostInfo.setting_temp = 35;
				return;
			} else if (thermostInfo.setting_temp < 5)
			{
				AlertToast.showAlertCenter(this, getString(R.string.v3_board_temp_lowest));
				thermostInfo.setting_temp = 5;
				return;
			}

			if (thermostInfo.energy_cons)
				thermostInfo.energy_cons = !thermostInfo.energy_cons;
			int ret = CLib.ClKxmTherCtrl(dev.handle, (byte) 3, thermostInfo.setting_temp);
			if (ret != 0)
				CLib.showRSErro(getBaseContext(), ret);
			else {
				refreshController();
				setPostHandlerRun();
			}
		} else
			CLib.showRSErro(getBaseContext(), dev.last_err);
	}

	/**
	 * Cycles the fan speed 1, 2, 3, 4 and back to 1; any other value is incremented, e.g. 0
	 * becomes 1. The new speed goes out with command code 4, and the redraw changes the wind
	 * icon's spin rate.
	 */
	public void onClickWind() {
		if (dev == null || !dev.is_online) {
			AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_dev_offline));
			return;
		}
		if (thermostInfo != null) {
			if (thermostInfo.fan_speed == 4)
				thermostInfo.fan_speed = 1;
			else
				thermostInfo.fan_speed++;

			int ret = CLib.ClKxmTherCtrl(dev.handle, (byte) 4, thermostInfo.fan_speed);
			if (ret != 0)
				CLib.showRSErro(getBaseContext(), ret);
			else {
				refreshController();
				setPostHandlerRun();
			}
		} else
			CLib.showRSErro(getBaseContext(), dev.last_err);
	}

	/**
	 * Values outside 1 to 4 are incremented instead of following the cycle, e.g. 0 becomes 1. With
	 * energy saving on, the local setting follows the new mode: 28 for mode 1, 16 otherwise. The
	 * mode is sent with command code 2, like the single-mode handlers.
	 */
	public void onClickMode() {
		if (dev == null || !dev.is_online) {
			AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_dev_offline));
			return;
		}

		if (thermostInfo != null) {
			// 模式切换顺序: 4 -> 1 -> 3 -> 2 -> 4
			if (thermostInfo.mode == 4)
				thermostInfo.mode = 1;
			else if (thermostInfo.mode == 1)
				thermostInfo.mode = 3;
			else if (thermostInfo.mode == 3)
				thermostInfo.mode = 2;
			else if (thermostInfo.mode == 2)
				thermostInfo.mode = 4;
			else
				thermostInfo.mode++;

			if (thermostInfo.energy_cons && thermostInfo.mode == 1)
				thermostInfo.setting_temp = 28;
			else if (thermostInfo.energy_cons && thermostInfo.mode != 1)
				thermostInfo.setting_temp = 16;

			int ret = CLib.ClKxmTherCtrl(dev.handle, (byte) 2, thermostInfo.mode);
			if (ret != 0)
				CLib.showRSErro(getBaseContext(), ret);
			else {
				refreshController();
				setPostHandlerRun();
			}
		} else
			CLib.showRSErro(getBaseContext(), dev.last_err);
	}

	/**
	 * Clears thermostInfo first so a failed lookup can never leave stale data behind. It is filled
	 * only when the device exists, is logged in and online, and carries device_info, which is cast
	 * to KxmThermost. The return value tells whether there is thermostat state to draw.
	 */
	private boolean refreshData() {
		thermostInfo = null;
		dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (dev != null && dev.is_login && dev.is_online) {
			if (dev.com_udp_info != null && dev.com_udp_info.device_info != null)
				thermostInfo = (KxmThermost) dev.com_udp_info.device_info;
		}
		return thermostInfo != null;
	}

	/**
	 * Builds the more-menu on each onStart: settings, reboot, an upgrade entry only when
	 * devInfo.isUpgradeRead() is true, and about. The title icon switches to the upgrade badge
	 * when this device's serial number is not found by DevUpgradeRunCheck.findCheckedDev.
	 */
	private void initMenu() {
		List<MoreMenuData> list = new ArrayList<MoreMenuData>();
		list.add(new MoreMenuData(R.drawable.air_plug_menu_settin, getString(R.string.system_settings)));
		list.add(new MoreMenuData(R.drawable.more_menu_reboot, getString(R.string.sys_dev_reroot)));
		DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (devInfo != null && devInfo.isUpgradeRead()) {
			list.add(new MoreMenuData(R.drawable.more_menu_upgrade, getString(R.string.more_menu_upgrade)));
			if (DevUpgradeRunCheck.getInstance().findCheckedDev(devInfo.sn) == false)
				setMoreMenuDrawable(R.drawable.title_more_menu_upgrade);
		}
		list.add(new MoreMenuData(R.drawable.air_plug_menu_about, getString(R.string.sys_settings_about)));
		CLib.UserLookup(handle);
		// Menu choices are matched by their label text, so each branch must compare against the
		// same string resource used to build the list. refreshData runs first so dev is current
		// before the reboot or upgrade branch checks it.
		setMoreMenu(true, list, new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence content) {
				refreshData();
				if (content.equals(getString(R.string.sys_settings_about))) {
					Intent intent = new Intent();
					intent.putExtra("handle", handle);
					intent.putExtra("is_v3_list", true);
					intent.setClass(ThermostControlActivity.this, AppAboutActivity.class);
					startActivity(intent);
				} else if (content.equals(getString(R.string.system_settings))) {
					UIHelper.showSystemSettingPage(ThermostControlActivity.this, handle, 2);
				} else if (content.equals(getString(R.string.sys_dev_reroot))) {
					if (dev != null && dev.is_online) {
						showRebootDialog(dev);
					} else
						AlertToast.showAlert(ThermostControlActivity.this, getString(R.string.sys_dev_offline));
				} else if (content.equals(getString(R.string.more_menu_upgrade))) {
					// Starting the download hands its callbacks to
					// AirPlugListActivty.showUpgradeHandler and closes this page.
					if (dev != null && dev.isUpgradeRead()) {
						dev.upInfo.setDownLoadCallbackHandler(AirPlugListActivty.showUpgradeHandler);
						dev.upInfo.download();
						finish();
					}
				}
			}
		});

	}

	/**
	 * Opens the reboot dialog for the device, with its serial number formatted for display.
	 */
	private void showRebootDialog(DevInfo devInfo) {
		CustomSlidDialog.msgDevRebootDialog(this, devInfo.handle, MyUtils.formatSnShow(devInfo.sn)).show();
	}

	/**
	 * Login, logout and info-change events redraw the panel and pass the event to the base class
	 * status check. A failed control command shows a failure message and lifts the five-second
	 * pause at once, so the panel redraws from the state refreshData loads.
	 */
	@Override
	protected void CallbackHandler(int event, int obj_handle, int callback_handle) {
		Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, callback_handle));
		super.CallbackHandler(event, obj_handle, callback_handle);
		Log.Activity.e("kxm Recv Handle message, event=" + event + ", obj_handle=" + obj_handle + ", callback_handle=" + callback_handle);

		switch (event) {
		case CLib.UE_LOGOUT:
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_LOGIN_ONLINE:
		case CLib.UE_INFO_MODIFY:
		case CLib.UE_LOGIN_ERROR: {
			refreshUI();
			checkStatus(event, obj_handle, dev);
		}
			break;
		case CLib.SAE_COMMON_CTRL_FAILED: {
			// 设置失败
			AlertToast.showAlert(this, getString(R.string.common_fail));
			isCanRefreshUI = true;
			refreshUI();
		}
			break;
		}
	}
}
