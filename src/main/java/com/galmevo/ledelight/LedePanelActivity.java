/*
 * Screen for controlling one lamp device, or a group of them, looked up by the "handle" extra.
 * User actions on the panel view change fields on the shared LedeLampInfo object, and sendCmd
 * pushes that object to the device or group. Each accepted command raises controlCounter and sets
 * isLocalRefreshEvent. While that flag is set, refreshUI does not overwrite the panel with device
 * state. CallbackHandler lowers the counter on each control reply, and once none are pending,
 * refreshRunable clears the flag after refreshDelaySpace milliseconds so device updates show
 * again.
 */
package com.galmevo.ledelight;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LedeLampInfo;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomProgressBarDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class LedePanelActivity extends BaseActivity {
	/**
	 * Values used as sendSpace, the window passed to AppTimerManager.appearInTime when throttling
	 * non-forced light and colour sends; LAN-connected devices get the shorter one.
	 */
	public final static int SEND_CTRL_SIGN_SPACE_LANDEV= 100;
	public final static int SEND_CTRL_SIGN_SPACE_WLANDEV= 1000;
	private final static int CLICK_CTRL_SPACE = 300;
	/**
	 * Once this many commands are awaiting a control reply, controlClick shows the progress
	 * dialog.
	 */
	private final static int MAX_HANDLING_MSG = 50;

	private int handle;
	private int sendSpace = SEND_CTRL_SIGN_SPACE_WLANDEV;
	private int refreshDelaySpace = 2000;
	private LightPanelView lightPanelView;
	private DevInfo devInfo  = null;
	private LedeLampInfo lampInfo = null;
	/**
	 * Static, so it outlives the activity; reset to 255 in onCreate, onDestroy and refreshRunable,
	 * and set from the panel's light callback.
	 */
	public static int globleLightValues = 255;//保存光强值
	/**
	 * Holds the last applied lampInfo.onoff value; onClickSwitch sends its negation.
	 */
	private boolean isOffline = false;//是否开关打开表示标志

	private SoundUtls soundUtls;
	private boolean isSwitchCliked = false;
	/**
	 * Set by controlClick and cleared only by refreshRunable; while true, refreshUI skips mode,
	 * colour and light updates.
	 */
	private boolean isLocalRefreshEvent = false; //提供本地界面刷新标记
	/**
	 * Successful sends minus control replies; onclickEvent clamps it at 0 and cleanClickControl
	 * resets it.
	 */
	private int controlCounter = 0;

	private CustomProgressBarDialog cpBarDialog;
	private Handler delayRefreshHandler;
	private Runnable refreshRunable;
	private Runnable dismissRunnable;

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		globleLightValues = 255;
		lightPanelView = new LightPanelView(this);

		setTabImmerseStyle(true);
		setContentView(lightPanelView);
		setStatusErrFullScreenEnabled(true);
		soundUtls = new SoundUtls();
		soundUtls.initLedeSoundPool(this);
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), false);

		Bundle bundle = this.getIntent().getExtras();
		handle = bundle.getInt("handle", 0);
		// A non-empty group title forces the title bar visible; otherwise the "ShowTitle" extra
		// decides, defaulting to shown.
		if (TextUtils.isEmpty(mGroupTitle)) {
			setTitleVisibility(bundle.getBoolean("ShowTitle", true));
		} else {
			setTitleVisibility(true);
			setTitle(mGroupTitle);
		}

		delayRefreshHandler = new Handler();
		initViewClickListener();

		// Posted once no commands are pending, or after a login event for this handle, to let
		// refreshUI apply device state again.
		refreshRunable = new Runnable(){
			@Override
			public void run() {
				isLocalRefreshEvent = false;
				globleLightValues = 255;
			}
		};

		// Posted 2000 ms after the progress dialog appears, so the dialog never stays up waiting
		// for replies.
		dismissRunnable = new Runnable() {
			@Override
			public void run() {
				dismissProcessBarDialog();
			}
		};

		// lampInfo must exist before any panel setup; without it the screen shows a toast and
		// closes.
		if(initDevInfo()){
			isOffline = lampInfo.onoff;
			initPanelViewType();

			setErrStausClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

		}else{
			// 设备掉线或者 lampInfo 未第一时间获取到数据,提示并退出
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			Log.Activity.e("lampInfo is null, handle="+handle);
			finish();	
		}
	}

	private void  initPanelViewType(){
		Drawable leftModeDraw = getResources().getDrawable(R.drawable.rf_light_value);
		lightPanelView.setLeftModeDrawable(leftModeDraw);
		lightPanelView.isLeftNotAlwaysEnable = true;
		lightPanelView.supportExtraMode = 3;

		lightPanelView.setQuickCtrlDesc("20%", "50%", "100%");
		if(lampInfo != null){
			lightPanelView.setPowerStatus(isOffline);
			lightPanelView.setLightValue(lampInfo.l);
			lightPanelView.setRgbValue(lampInfo.rgb());
			// Action 1 selects panel mode 3, the same mapping refreshUI uses.
			if(lampInfo.action == 1){
				lightPanelView.setModeStatus(3);
			}
		}

		lightPanelView.postRefreshView();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		if (soundUtls != null) {
			soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(initDevInfo()){
			// change=true clears pending-command bookkeeping and reapplies the mode, unless local
			// commands are still blocking refresh.
			refreshUI(true);
			checkStatus(0, handle, devInfo);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		globleLightValues = 255;
		if(soundUtls != null){
			soundUtls.release();
		}
		if(delayRefreshHandler != null){
			delayRefreshHandler.removeCallbacksAndMessages(null);
		}
		dismissProcessBarDialog();
	}

	/**
	 * Sets onoff optimistically before sending and restores it if the send returns non-zero. The
	 * sound plays even when lampInfo is null. This path does not call controlClick, so it does not
	 * raise controlCounter.
	 */
	private void onClickSwitch(){

		if(lampInfo != null && (lampInfo != null)){
			lampInfo.onoff = !isOffline;

			// Blocks light and RGB changes until switchLineState clears it on a later refresh.
			isSwitchCliked = true;
			int ret;
			if (MyUtils.isArrayEmpty(mGroupHandles)) {
				ret = lampInfo.LEDECtrState(handle);
			} else {
				ret = lampInfo.LEDECtrState(mGroupHandles);
			}
			if (ret != 0) {
				lampInfo.onoff = isOffline;
				isSwitchCliked = false;
				CLib.showRSErro(getBaseContext(), ret);
			}
		}
		soundUtls.playSound(1);
	}

	private void initViewClickListener(){

		lightPanelView.setPanelClickListener(new LightPanelView.LightPanelClickListener() {
			@Override
			public void onChangeCtrlColdValue(LightPanelView v, int progress, boolean fromUser) {
				if(lampInfo != null)
					soundUtls.playSound(1);
			}

			@Override
			public void onLightValueChange(LightPanelView v, int progress, boolean fromUser) {
				if( isSwitchCliked){
					return;
				}
				globleLightValues = progress;
				setLightValues(progress, fromUser);
				soundUtls.playSound(2);
			}

			@Override
			public void onClickPower(LightPanelView v, int curState){
				// The toggle runs only when clickInTime(CLICK_CTRL_SPACE) returns false, so rapid
				// repeated taps are dropped.
				if(!AppTimerManager.clickInTime(CLICK_CTRL_SPACE)){
					onClickSwitch();
				}
			}

			@Override
			public void onClickLightMode(LightPanelView v, int modeSelected) {
				v.setColourTempValueSelected(modeSelected);
				int curValue = v.getLightValueScale(modeSelected);
				// A scale of 0 sends nothing and leaves the slider unchanged.
				if(curValue != 0){
					setLightValues(curValue, true);
					v.setLightValue(curValue);
				}
			}

			@Override
			public void onCtrlRGBColor(LightPanelView v, int color, boolean fromUser) {

				if( isSwitchCliked){
					return;
				}
				// User-initiated colour changes always send. Other changes send only when
				// appearInTime(sendSpace) is false. Sending resets cold and action to 0.
				if(lampInfo != null && (fromUser || !AppTimerManager.appearInTime(sendSpace))){
					setLedeValues(Color.red(color), Color.green(color),
							Color.blue(color), lampInfo.l, 0, 0);
					sendCmd();
				}
			}

			@Override
			public void onClickSwitchPanel(LightPanelView v, int modeSelected) {
				// Mode switching requires a known lamp that is on, and no power toggle awaiting
				// confirmation.
				if(lampInfo != null && lampInfo.onoff && !isSwitchCliked){
					switchPanelStyle(modeSelected);
					if(modeSelected == 1){
						// Both mode calls pass the panel colour and current light value and differ
						// only in the last argument: 0 for mode 1, 1 for mode 3.
						lampInfo.setValues(v.getRgbValue(), lampInfo.l, 0, 0, 0);
						sendCmd();

					}
					else if(modeSelected == 3){
						v.setInnerProgressVisible(true);

						lampInfo.setValues(v.getRgbValue(), lampInfo.l, 0, 0, 1);
						sendCmd();
					}
				}

			}

			@Override
			public void onClickPowerLeft(LightPanelView v) {
				v.setInnerProgressOpposed();
			}
		});

	}

	private void switchPanelStyle(int targetMode){
		lightPanelView.setModeStatus(targetMode);
		lightPanelView.refreshView();
	}

	/**
	 * force bypasses the throttle. An unchanged value is never sent: with lampInfo.l at 128, a
	 * request for 128 does nothing.
	 */
	private void setLightValues(int lightValue, boolean force) {
		if (force || !AppTimerManager.appearInTime(sendSpace)) { // Change的在收到事件中判断
			if(lampInfo != null && lampInfo.l != lightValue) {
				setLedeValues(lampInfo.r, lampInfo.g,
						lampInfo.b, lightValue, lampInfo.cold, lampInfo.action);
				sendCmd();
			}
		}
	}

	/**
	 * Writes straight into lampInfo, so callers must check it is non-null first. modeId is always
	 * reset to 0.
	 */
	private void setLedeValues(int r, int g, int b, int l, int cold, int action)
	{
		lampInfo.r = r;
		lampInfo.g = g;
		lampInfo.b = b;
		lampInfo.l = l;
		lampInfo.cold = cold;
		lampInfo.action = action;
		lampInfo.modeId = 0;
	}

	private void sendCmd()
	{
		int ret = 0;
		// A non-empty group handle array takes precedence over the single handle. Only a zero
		// return counts as a pending command.
		if (MyUtils.isArrayEmpty(mGroupHandles)) {
			ret = lampInfo.LEDECtrState(handle);
		} else {
			ret = lampInfo.LEDECtrState(mGroupHandles);
		}

		if (ret != 0) {
			CLib.showRSErro(getBaseContext(), ret);
		}else{
			controlClick();
		}
	}

	/**
	 * lampInfo is only ever assigned here, never cleared, so a lookup that finds no device keeps
	 * the earlier object and still returns true.
	 */
	private boolean initDevInfo()
	{
		boolean isSucess = true;
		devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		if(devInfo != null && devInfo.com_udp_info != null){
			if(devInfo.com_udp_info.device_info != null && 
					devInfo.com_udp_info.device_info instanceof LedeLampInfo)
				lampInfo = (LedeLampInfo) devInfo.com_udp_info.device_info;

			// sendSpace changes only toward the LAN value, never back.
			if (devInfo.com_udp_info.is_lan_connect == 1) {
				sendSpace = SEND_CTRL_SIGN_SPACE_LANDEV;
			}
		}

		if(lampInfo == null){
			isSucess = false;
		}

		return isSucess;
	}

	private void refreshUI(boolean change)
	{
		if (lampInfo != null && !isLocalRefreshEvent){
			// With change=false, the mode is reapplied only when no commands are pending; the
			// light level and power state are applied either way.
			if(change || controlCounter < 1){
				cleanClickControl();
				if(lampInfo.action == 0){
					switchPanelStyle(1);
					lightPanelView.setRgbValue(lampInfo.rgb());
				}else{
					switchPanelStyle(3);
				}
			}
			lightPanelView.setLightValue(lampInfo.l);
			isOffline = lampInfo.onoff;
			switchLineState(lampInfo.onoff);
		}else if(lampInfo != null){
			// During local refresh blocking, only the power state is taken from the device, and
			// only after every reply has arrived for a pending toggle.
			if(controlCounter < 1 && isSwitchCliked){
				isOffline = lampInfo.onoff;
				switchLineState(lampInfo.onoff);
			}
		}
	}

	private void switchLineState(boolean offLine){
		isSwitchCliked = false;
		lightPanelView.setPowerStatus(offLine);
	}

	private void showProcessBarDialog(){
		if(cpBarDialog == null){
			cpBarDialog = new CustomProgressBarDialog(this);
			cpBarDialog.setCancelable(true);
			cpBarDialog.setCanceledOnTouchOutside(false);
		}
		if(!cpBarDialog.isShowing()){
			cpBarDialog.show();

			// Removing before posting keeps exactly one dismiss scheduled, even if the dialog is
			// reshown.
			delayRefreshHandler.removeCallbacks(dismissRunnable);
			delayRefreshHandler.postDelayed(dismissRunnable, 2000);
		}
	}

	private void dismissProcessBarDialog(){
		if(cpBarDialog != null && cpBarDialog.isShowing()){
			cpBarDialog.dismiss();
		}
	}

	private void cleanClickControl(){
		controlCounter = 0;
		dismissProcessBarDialog();
	}

	/**
	 * Example: three sends give controlCounter 3. The third reply brings it to 0 and schedules
	 * refreshRunable 2000 ms later. Replies that arrive after cleanClickControl drive it negative
	 * and are clamped back to 0.
	 */
	private void onclickEvent(){
		controlCounter--;

		if(controlCounter == 0){
			delayRefreshHandler.removeCallbacks(refreshRunable);
			delayRefreshHandler.postDelayed(refreshRunable, refreshDelaySpace);
		}

		if(controlCounter <= 0){
			dismissProcessBarDialog();
			controlCounter = 0;
		}

	}

	private void controlClick() {
		controlCounter++;
		isLocalRefreshEvent = true;

		// Example: the 50th unacknowledged send shows the dialog.
		if(controlCounter >= MAX_HANDLING_MSG){
			showProcessBarDialog();
		}
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) 
	{   
		super.CallbackHandler(event, obj_handle, err_no);
		switch(event){
			case CLib.UE_LOGOUT:
			case CLib.UE_LOGIN_OFFLINE:
			case CLib.UE_LOGIN_ONLINE:
			case CLib.UE_LOGIN_ERROR:{
				// The return value is ignored here, since checkStatus handles the status display.
				// Only events for this handle reset the counter and schedule a refresh.
				initDevInfo();
				checkStatus(event, obj_handle, devInfo);
				if(handle == obj_handle){
					cleanClickControl();
					delayRefreshHandler.removeCallbacks(refreshRunable);
					delayRefreshHandler.postDelayed(refreshRunable, refreshDelaySpace);
				}
				break;
			}
			case CLib.UE_INFO_MODIFY:{
				if(initDevInfo()){
					refreshUI(false);
					checkStatus(event, obj_handle, devInfo);
				}
				break;
			}
			// Success and failure replies both count as one answered command.
			case CLib.SAE_COMMON_CTRL_OK:
				onclickEvent();
				break;
			case CLib.SAE_COMMON_CTRL_FAILED:
				onclickEvent();
				break;
			default:
				break;
		}
	}
}
