/*
 * Drives a thermostat control panel: it reads the device's thermostat state, shows room and set
 * temperature, mode colours and three status icons, and offers a six-cell button grid plus a 5–35
 * temperature wheel. Each click first changes the local thermostatInfo copy, then sends a
 * CLib.ClKxmTherCtrl command to the single device or to every group handle, then redraws the
 * affected parts of the panel. Device update events re-read the state through initOrRefreshDevData
 * and call refreshUI. The refresh methods share thermostInfo, udpInfo and the mDispPanelModes
 * array filled by getModeChild.
 */
package com.galmevo.thermost;

import android.text.TextUtils;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.KxmThermost;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.HorizontalWheelView;
import com.galmevo.airplug.R;
import com.galmevo.airplug.WuKongActivity;
import com.galmevo.common.tcm.TempCtrlPanelActivity;

public class VRVCtrlActivity extends WuKongActivity {
    private DevInfo dev = null;
    private KxmThermost thermostInfo = null;
    private CommUdpInfo udpInfo;
	/**
	 * Icon level used for the wind speed slot when the fan speed is not one of 1 to 4.
	 */
	protected final int LEVEL_SPEED_NO_WIND = 4;
	/**
	 * Colour pairs handed to setPanelAnimColors; the row is picked by the COLOR_IDX_* constants
	 * through getModeColorsIdx.
	 */
	private int[][] mColors = new int[][] {
    		{-5832812, -13057537},
    		{-13483054, -11289103},
    		{-278864, -504487},//制热辅热
    		{-20897, -27197},//制热热水
    		{-41949, -11823},//制热
    };
    private final int  COLOR_IDX_OFF = 0;
    private final int COLOR_IDX_COLD = 1;
    private final int COLOR_IDX_HOT_F = 2;
    private final int COLOR_IDX_HOT_W = 3;
    private final int COLOR_IDX_HOT_WF = 4;
    
    /**
     * Positions in mDispPanelModes, matching the order in which getModeChild fills the array.
     */
    private final int  IDX_CHILD_LOCK = 0;
    private final int IDX_SAVE_POWER = 1;
    private final int IDX_WIND_SPEED = 2;

	@Override
	protected boolean initOrRefreshDevData() {
		// dev is replaced only when the lookup succeeds, and thermostInfo only when the device is
		// logged in, online and has device_info, so a failed refresh keeps the last known state
		// and still returns true.
		DevInfo newdev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if(newdev != null) {
			dev = newdev;
			if(dev != null && dev.is_login && dev.is_online && dev.com_udp_info != null && dev.com_udp_info.device_info != null){
				udpInfo = dev.com_udp_info;
				thermostInfo = (KxmThermost) dev.com_udp_info.device_info;
			}
		}
		
		return thermostInfo != null;
	}

	@Override
	protected void onViewCreated() {
		setGridViewScrollEnable(true);
		// Without a group title the title follows showTitle; with one it is always shown.
		if(TextUtils.isEmpty(mGroupTitle)) {
	        setTitleVisibility(showTitle);
		} else {
			setTitleVisibility(true);
	        setTitle(mGroupTitle);
		}
		setStatusErrFullScreenEnabled(true);
		setPanelAnimColors(mColors);
		// Tapping the error status closes the screen.
		setErrStausClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Sound pool for click feedback in gridItemClick; released in onDestroy.
		soundUtls = new SoundUtls();
		soundUtls.initAirPlugSoundPool(getBaseContext());
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), 
				ConfigUtils.getViabrateEnable());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (soundUtls != null){
			soundUtls.release();
		}
	}

	@Override
	protected TempCtrlPanelActivity.DispPanelMode[] getModeChild() {

		// Three slots: child lock, power saving, wind speed, in IDX_* order.
		mDispPanelModes = new TempCtrlPanelActivity.DispPanelMode[3];
		
		TempCtrlPanelActivity.ImageViewMode panelModeChild = buildImageViewMode();
		// The child lock slot only gets an image when the feature is supported.
		if(ConfigUtils.is_support_child_lock) {
			panelModeChild.setImageResource(R.drawable.level_list_wukong_mode_childclock);
			panelModeChild.setImageLevel(0);
		}
		mDispPanelModes[0] = panelModeChild;

		TempCtrlPanelActivity.ImageViewMode panelModeSavePower = buildImageViewMode();
		panelModeSavePower.setImageResource(R.drawable.tcm_mode_power_saving);
		mDispPanelModes[1] = panelModeSavePower;
		
		TempCtrlPanelActivity.ImageViewMode panelModeWindSpeed = buildImageViewMode();
		panelModeWindSpeed.setImageResource(R.drawable.level_list_wukong_mode_speed);
		// Starts at the no-wind level until refreshExtraMode sets the real speed.
		panelModeWindSpeed.setImageLevel(LEVEL_SPEED_NO_WIND);
		mDispPanelModes[2] = panelModeWindSpeed;
		
		return mDispPanelModes;
	}

	@Override
	protected boolean isNeedShowWheel() {
		return true;
	}

	@Override
	protected void initWheelParam(HorizontalWheelView wheelView) {
		// 31 entries cover 5 to 35 inclusive: index i shows temperature i+5, so index 0 is 5 and
		// index 30 is 35.
		String[] displayedValues = new String[31];
		String tempText = MyUtils.getTempUintString(this);
		for (int i = 0; i < displayedValues.length; i++) {
			displayedValues[i] = MyUtils.getDisplayTemp(this, i+5) + tempText;
		}
		wheelView.setMaxValue(displayedValues.length - 1);
		wheelView.setValue(getTmcTemp() - 5);
		wheelView.setWrapSelectorWheel(false);
		wheelView.setDisplayedValues(displayedValues);
		wheelView.setUnableTextColor(mWheelUnabledColor);
		wheelView.setNormalTextColor(mDispPanelBackgroudColor);
		// Both listeners add 5 back to the wheel index; the boolean tells a finished scroll (true)
		// from an in-progress change (false).
		wheelView.setOnValueChangeFinishListener(new HorizontalWheelView.OnValueChangeFinishListener() {
			@Override
			public void onValueChange(HorizontalWheelView wheelView, int value) {
				onTempValueChanged(value + 5, true);
			}
		});
		wheelView.setOnValueChangedListener(new HorizontalWheelView.OnValueChangeListener() {
			@Override
			public void onValueChange(HorizontalWheelView wheelView, int oldValue, int newValue) {
				onTempValueChanged(newValue + 5, false);
			}
		});
	}

	@Override
	protected int getTmcTemp() {
		// Values outside 5..35 fall back to 5, keeping the wheel index within 0..30; a setting of
		// 40 shows as 5.
		return (thermostInfo.setting_temp >= 5 && thermostInfo.setting_temp <= 35) ? thermostInfo.setting_temp:5;
	}

	@Override
	protected TempCtrlPanelActivity.GridItemData buildGridData(int idx) {
		return new MyGridViewData(idx);
	}
	
	private class MyGridViewData implements TempCtrlPanelActivity.GridItemData {

		int idx;

		public MyGridViewData(int idx) {
			super();
			this.idx = idx;
		}

		/**
		 * Cells 0–2 form the first row, 3–5 the second; cell 0 shows the timer-off icon while the
		 * device is on, and any other index yields the string "Unkown".
		 */
		@Override
		public Object getContent() {
			switch(idx){
			//第一排
			case 0:
				if(thermostInfo.onoff)
					return R.drawable.tcm_ctrl_timer_off;
				else
					return R.drawable.tcm_ctrl_timer_on;
			case 1:
				return R.drawable.tcm_ctrl_power;
			case 2:
				return R.drawable.tcm_ctrl_power_saving;
			//第二排
			case 3:
				return R.drawable.tcm_ctrl_timer;
			case 4:
				return R.drawable.tcm_ctrl_mode;
			case 5:
				return R.drawable.tcm_ctrl_speed;
			default:
				break;
			}
			return "Unkown";
		}

		@Override
		public boolean isEnabled() {
			// Cell 0 depends on shortcut support, cells 1 and 3 are always clickable, and every
			// other cell only while the device is on.
			if(idx == 0) {
				return udpInfo.is_support_public_shortcuts_onoff;
			}
			
			if(idx == 3) {//定时始终让点击
				return true;
			}
			
			if(idx == 1) {//电源按钮始终允许点击
				return true;
			}
			
			return thermostInfo.onoff;
		}

		@Override
		public int getColor() {
			return isEnabled() ? mDispPanelBackgroudColor :  mGridItemUnabledColor;
		}
	}
	
	protected void onClickPower() {
		// The local state is flipped before sending so the redraw shows the new state at once;
		// command code 1 carries 1 for on and 0 for off.
		thermostInfo.onoff = !thermostInfo.onoff;
		byte v = (byte) (thermostInfo.onoff ? 1 : 0);
		if(MyUtils.isArrayEmpty(mGroupHandles)) {
			CLib.ClKxmTherCtrl(dev.handle, (byte)1, v);
		} else {
			for(int handle : mGroupHandles) {
				CLib.ClKxmTherCtrl(handle, (byte)1, v);
			}
		}
		// A running shortcut countdown is cleared when power is toggled by hand.
		if(udpInfo.is_support_public_shortcuts_onoff)
			clearCutDownTime(udpInfo.shortcuts_onoff);
		refreshUI();
		userClickSendCmdEvent();
	}
	
	protected void onClickTimerOnOff() {
		// Needs both the support flag and shortcut data; the target state passed is the opposite
		// of the current one.
		if(udpInfo.is_support_public_shortcuts_onoff && udpInfo.shortcuts_onoff != null) {
			clickTime(!thermostInfo.onoff, udpInfo.shortcuts_onoff);
		} else {
        	 AlertToast.showAlertCenter(VRVCtrlActivity.this, getString(R.string.common_dev_not_support));
		}
	}
	protected void onClickTimer() {
		// The timer page only works for a single device.
		if(!MyUtils.isArrayEmpty(mGroupHandles)) {
			AlertToast.showAlert(VRVCtrlActivity.this, getString(R.string.group_operate_not_support));
			return;
		}
		UIHelper.showTimerPage(VRVCtrlActivity.this, handle);
	}
	protected void onClickPowerSave() {
		// Turning saving on forces the set temperature to 28 in mode 1 and 16 otherwise; turning
		// it off leaves the temperature unchanged. Command code 5 carries the flag.
		thermostInfo.energy_cons = !thermostInfo.energy_cons;
		if(thermostInfo.energy_cons) {
			if(thermostInfo.mode == 0x01) {
				thermostInfo.setting_temp = 28;
			} else {
				thermostInfo.setting_temp = 16;
			}
		}
		byte v = (byte) (thermostInfo.energy_cons ? 1 : 0);
		if(MyUtils.isArrayEmpty(mGroupHandles)) {
			CLib.ClKxmTherCtrl(dev.handle, (byte)5, v);			
		} else {
			for(int handle : mGroupHandles) {
				CLib.ClKxmTherCtrl(handle, (byte)5, v);
			}
		}
		refreshCurTemp();
		refreshExtraMode();
		userClickSendCmdEvent();
	}
	protected void onClickMode() {
		// Modes cycle 4 → 1 → 3 → 2 → 4; any other value is incremented, so 0 becomes 1 and joins
		// the cycle. Command code 2 carries the mode.
		if(thermostInfo.mode == 0x04){
			thermostInfo.mode = 0x01;
		}else if(thermostInfo.mode == 0x01){
			thermostInfo.mode = 0x03;
		}else if(thermostInfo.mode == 0x03){
			thermostInfo.mode = 0x02;
		}else if(thermostInfo.mode == 0x02){
			thermostInfo.mode = 0x04;	
		}else{
			thermostInfo.mode ++;
		}
		if(MyUtils.isArrayEmpty(mGroupHandles)) {
			CLib.ClKxmTherCtrl(dev.handle, (byte)2, thermostInfo.mode);
		} else {
			for(int handle : mGroupHandles) {
				CLib.ClKxmTherCtrl(handle, (byte)2, thermostInfo.mode);
			}
		}
		refreshCurTemp();
		refreshCurMode();
		userClickSendCmdEvent();
	}
	
	protected void onClickSpeed() {
		// Fan speed cycles 1 → 2 → 3 → 4 → 1; any other value is incremented. Command code 4
		// carries the speed.
		if(thermostInfo.fan_speed == 0x04){
			thermostInfo.fan_speed= 0x01;
		}else{
			thermostInfo.fan_speed++;
		}
		if(MyUtils.isArrayEmpty(mGroupHandles)) {
			CLib.ClKxmTherCtrl(handle, (byte)4, thermostInfo.fan_speed);
		} else {
			for(int handle : mGroupHandles) {
				CLib.ClKxmTherCtrl(handle, (byte)4, thermostInfo.fan_speed);
			}
		}
		refreshExtraMode();
		userClickSendCmdEvent();
	}

	@Override
	protected boolean sendWheelChangeValue(int value) {
		// No command is sent when the value equals the current clamped temperature, and false is
		// returned.
		if(getTmcTemp() == value) {
			return false;
		}
		int lastTmp = value;
		thermostInfo.setting_temp = (byte) lastTmp;
		// Choosing a temperature by hand clears energy saving locally; command code 3 carries the
		// temperature.
		thermostInfo.energy_cons = false;
		if(MyUtils.isArrayEmpty(mGroupHandles)) {
			CLib.ClKxmTherCtrl(handle, (byte)3, thermostInfo.setting_temp);			
		} else {
			for(int handle : mGroupHandles) {
				CLib.ClKxmTherCtrl(handle, (byte)3, thermostInfo.setting_temp);
			}
		}
		userClickSendCmdEvent();

		// The number is only redrawn while on, because the off state shows the power-down text in
		// that slot.
		if(thermostInfo.onoff) {
			setDispContentTxt("" + MyUtils.getDisplayTemp(this, getTmcTemp()), 5);
			refreshExtraMode();
		}
		return true;
		
	}

	@Override
	protected void gridItemClick(int idx) {
		// Clicks within 300 ms of the previous one are ignored.
		if(AppTimerManager.clickInTime(300L)) {
			return;
		}
		// Offline devices get a toast; missing thermostat state shows the device's last error.
		if(null == dev || !dev.is_online) {
        	AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_dev_offline));
			return;
		}
		if(thermostInfo == null) {
			CLib.showRSErro(getBaseContext(), dev.last_err);
			return;
		}
		// The sound is chosen before onClickPower flips onoff: sound 3 when switching on, 2 when
		// switching off, 1 for every other cell.
		if(idx == 1) {
			if(!thermostInfo.onoff) {
				//关状态打开音效
				soundUtls.playSound(3);
			}else{
				//开状态关闭音效
				soundUtls.playSound(2);
			}
		}else{
			soundUtls.playSound(1);
		}
		
		switch(idx){
		//第一排
			case 0:
				onClickTimerOnOff();
				break;
			case 1:
				onClickPower();
				break;
			case 2:
				onClickPowerSave();
				break;
		//第二排
			case 3:
				onClickTimer();
				break;
			case 4:
				onClickMode();
				break;
			case 5:
				onClickSpeed();
				break;
		}
	}

	@Override
	protected void refreshUI() {
		// Full redraw; notifyDataSetChanged makes the grid re-read each item's icon, enabled state
		// and colour.
		refreshAttr();
		refreshCurTemp();
		refreshCurMode();
		refreshTimer();
		refreshExtraMode();
		mMyGridViewAdapter.notifyDataSetChanged();
	}

	private void refreshAttr() {
		setDispOnlyOneTopLayout(true);
		// Content slot 2 shows the room temperature with its unit.
		setDispContentTxt(MyUtils.getDisplayTemp(this, thermostInfo.room_temp)+MyUtils.getTempUintString(this), 2);	
	}

	private void refreshCurTemp() {
		// With energy saving on, 28 (mode 1) or 16 is shown, the same rule as onClickPowerSave,
		// whatever setting_temp holds.
		int lastTemp = getTmcTemp();
		if(thermostInfo.energy_cons){
			if(thermostInfo.mode == 0x01){
				lastTemp = 28;
			}else{
				lastTemp = 16;
			}
		}
		if(thermostInfo.onoff) {
			setDispContentTxt(MyUtils.getDisplayTemp(this, lastTemp)+"", 5);
		} else {
			setDispContentTxt(getString(R.string.v3_board_power_down), 5);
		}
		setDispContentTxt(MyUtils.getTempUintString(this), 6);	
		
		setDispCenterTxtOnly(thermostInfo.onoff);
		// Wheel index is temperature minus 5, and the wheel is locked while the device is off.
		mWheelView.scrollChangeValue(lastTemp - 5);
		mWheelView.setEnabled(thermostInfo.onoff);
	}

	private void refreshTimer() {
		refreshShortCutTimer(thermostInfo.onoff, udpInfo.shortcuts_onoff);
	}

	private void refreshCurMode() {
		// When off, the mode text is left as is and colour row 0 is used.
		if(thermostInfo.onoff) {
			setDispContentTxt(getModeString(thermostInfo.mode), 7);
			startPanelTransAnim(getModeColorsIdx(thermostInfo.mode));
		} else {
			startPanelTransAnim(COLOR_IDX_OFF);
		}
		startPanelRotateAnim(thermostInfo.onoff);
		setAnimShown(thermostInfo.onoff);
	}

	private void refreshExtraMode() {
		// Child lock values 0 and 1 show level 0 and all others level 1; the icon is active for
		// any nonzero value.
		mDispPanelModes[IDX_WIND_SPEED].setImageLevel(getModeSpeedLevel(thermostInfo.fan_speed));
		mDispPanelModes[IDX_CHILD_LOCK].setImageLevel((udpInfo.child_lock_value == 0 || udpInfo.child_lock_value == 1)?0:1);
		mDispPanelModes[IDX_CHILD_LOCK].setPanelModeEnable(udpInfo.child_lock_value != 0);
		mDispPanelModes[IDX_SAVE_POWER].setPanelModeEnable(thermostInfo.energy_cons);
		mDispPanelModes[IDX_WIND_SPEED].setPanelModeEnable(thermostInfo.onoff);
	}
	
	@Override
	protected int getModeColorsIdx(int mode) {
		// Modes 1–4 map to colour rows 1–4; any other mode uses the cold row.
		switch(mode) {
			case 1:
				return COLOR_IDX_COLD;
			case 2:
				return COLOR_IDX_HOT_F;
			case 3:
				return COLOR_IDX_HOT_W;
			case 4:
				return COLOR_IDX_HOT_WF;
		}
		return COLOR_IDX_COLD;//缺省为制冷模式
	}
	
	@Override
	protected int getModeSpeedLevel(int windSpeed) {
		// Speeds 1–3 keep their number as icon level, speed 4 uses level 0, anything else the
		// no-wind level.
		switch (windSpeed) {
		case 1:
			return 1;
		case 2:
			return 2;
		case 3:
			return 3;
		case 4:
			return 0;
		}
		return LEVEL_SPEED_NO_WIND;
	}

	@Override
	protected String getModeString(int mode) {
		// 0：未定义 1:制冷 2:制热辅热 3:制热水热 4:制热主热
		String str = getString(R.string.thermost_panel_cold);
		// Unknown modes, including 0, keep the cold string.
		switch (mode) {
		case 1:
			str = getString(R.string.thermost_panel_cold);
			break;
		case 2:
			str = getString(R.string.thermost_panel_fan_hot);
			break;
		case 3:
			str = getString(R.string.thermost_panel_water_hot);
			break;
		case 4:
			str = getString(R.string.thermost_panel_hot);
			break;
		}
		return str;
	}

	@Override
	protected void CallbackHandler(int event, final int obj_handle, int err_no) {
		switch(event){
		// The UI is redrawn only when refresh is enabled and state is available, but the status
		// check runs either way; control failures only raise a toast.
		case CLib.UE_INFO_MODIFY:
			if(isRefreshEnable() && initOrRefreshDevData()) {
				refreshUI();
			}
            checkStatus(event, obj_handle, dev);
			break;
		case CLib.SAE_AIR_CTRL_FAILED:
		case CLib.SAE_CTRL_LED_FAILED:
			AlertToast.showAlertCenter(getBaseContext(), getString(R.string.v3_board_control_unsuccessfully));
			break;
		}
	}

}
