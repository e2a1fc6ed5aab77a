/*
 * Shows a control panel for an RF light and sends its commands. The target is either one lamp, a
 * gateway group or a remote-control key, chosen by the intent extras. onCreate reads the extras
 * and resolves the shared lampInfo state through initDevInfo, then builds the RFLightPanelView.
 * Panel listeners change lampInfo and send it through sendCmd. Each successful send opens a 5 s
 * window in which device info events don't redraw the panel. While the activity is started,
 * queryRunnable asks the device for its state every 5 s.
 */
package com.galmevo.rf.light;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFGroupCtrlParam;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.popmenu.PopMenu;
import com.ixnezo.view.popmenu.PopMenuItem;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class RFLightSingleCModeActivity extends BaseActivity {
	private static final boolean DEBUG = true;
	private Slave slave;
	protected RFLightState lampInfo;
	/**
	 * Sends whose isFinish flag is false are skipped while AppTimerManager.appearInTime(sendSpace)
	 * returns true; finished sends always go out.
	 */
	private int sendSpace = 300;
	
	/**
	 * rmtId and groupId pick the target: both 0 means a single lamp, a non-zero groupId means a
	 * group, otherwise the remote key rmtId/keyId.
	 */
	protected int rmtId;
	protected byte keyId;
	protected String title;
	protected int handle;
	protected int groupId;
	protected DevInfo devInfo;
	
	protected boolean showTitle;
	
	private PopMenu mMenu;
 
	protected int pageType;

	// 用于查询及响应回调的 handle
	private int mQueryHandle;

	// 彩灯延迟更新
	private Handler delayRefreshHandler = new Handler();
	/**
	 * Posted 5000 ms after each successful send; clears the local-event flag and only then redraws
	 * from lampInfo.
	 */
	private Runnable refreshRunable = new Runnable() {
		@Override
		public void run() {
			isLocalRefreshEvent = false;
			if (isPageVisible) {
				refreshUI();
			}
		}
	};
	/**
	 * True during the 5 s after a send, so UE_INFO_MODIFY events don't reset sliders to values the
	 * device has not applied yet.
	 */
	private boolean isLocalRefreshEvent;

	private Drawable nightModeDrawable;
	private Drawable rgbPageDrawable;
	private Drawable wcPageDrawable;

	private RFLightPanelView lightPanelView;
	private Drawable lightDrawable;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExtraData must run first because isSingleLight, used by initDevInfo, reads rmtId and
		// groupId; if no state is found, initDevInfo has already called finish and view setup is
		// skipped.
		getExtraData() ;
		if(initDevInfo() == false){
			return;
		}
		lightPanelView = new RFLightPanelView(this);
		setContentView(lightPanelView);
		setStatusErrFullScreenEnabled(true);
		
		if (showTitle) {
			lightPanelView.setFullScreenEnable(showTitle);
			setImmerseStyle(showTitle);
			setTitleBackgroudColor(0);
			initMoreMenu();
		}
		
		soundUtls = new SoundUtls();
		soundUtls.initLedeSoundPool(this);
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), false);
		
		setTitleVisibility(showTitle);
		refreshTitle();
		initViewClickListener();
	}

	private SoundUtls soundUtls;
	
	/**
 	* 设置灯面板的监听器
 	*/
	private void initViewClickListener() {
		// 设置灯的亮度变化监听器
		lightPanelView.setOnLightValueChangeListener(new RFLightPanelView.OnLightValueChangeListener() {
			@Override
			public void onRGBLightValueChange(RFLightPanelView view, int value, boolean isFinish) {
				sendRgbValue(view.getRgbValue(), value, isFinish);
				soundUtls.playSound(2);
			}

			@Override
			public void onColdLightValueChange(RFLightPanelView view, int value, boolean isFinish) {
				soundUtls.playSound(2);
				sendCLightValue(value, isFinish);
				refreshExtraUI();
			}
		});

		// 灯面板点击事件
		lightPanelView.setPanelClickListener(new RFLightPanelView.LightPanelClickListener() {
			@Override
			public void onClickPowerLeft(RFLightPanelView panelView) {
			}
			
			@Override
			public void onClickSwitchPanel(RFLightPanelView view, int panelStyle) {
				soundUtls.playSound(1);
				// The drawable identity tells the button's role: unless pageType is 33 it is
				// always nightModeDrawable, so the button sends night mode; otherwise it toggles
				// between RGB page 1 and white page 2.
				Drawable rightDrawable = getRightModeDrawable();
				if (rightDrawable == nightModeDrawable) {	// 夜灯模式
					sendNightValue();
				} else if (rightDrawable == rgbPageDrawable || rightDrawable == wcPageDrawable) {
					lightPanelView.setModeStatus(panelStyle);

					if (panelStyle == 2) {
						sendCLightValue(view.getColdLightValue(), true);
						lightPanelView.setLeftCenterDrawable(getLeftCenterDrawable());
					} else if (panelStyle == 1) {
						sendRgbValue(view.getRgbValue(), view.getRGBLightValue(), true);
						lightPanelView.setLeftCenterDrawable(null);
					} else {
						Log.Activity.e("error panel style, panelStyle=" + panelStyle);
					}

					// Recomputed after setModeStatus so the icon shows the other page: mode 1
					// gives the white icon, mode 2 the RGB icon.
					lightPanelView.setRightModeDrawable(getRightModeDrawable());
					lightPanelView.refreshView();
				}

				refreshUI();
			}

			@Override
			public void onClickPower(RFLightPanelView panelView, int mode) {
				// The panel's power state changes only when the command went out without error.
				if (onClickSwitch()) {
					panelView.setPowerStatus(mode);
					panelView.setInnerProgressVisible(lampInfo.power);
				}
			}

			@Override
			public void onClickLightMode(RFLightPanelView panelView, int value) {

				soundUtls.playSound(1);
				sendCLightValue(modeToClightValue(value), true);
				panelView.setColdLightValue(lampInfo.getColdLight());
				refreshExtraUI();
			}

			@Override
			public void onClickLeftCenter(RFLightPanelView panelView) {
				soundUtls.playSound(1);
				
				sendNightValue();
			}

			@Override
			public void onCtrlRGBColor(RFLightPanelView view, int value, boolean isFinish) {
				sendRgbValue(value, view.getRGBLightValue(), isFinish);
			}

			@Override
			public void onChangeCtrlColdValue(RFLightPanelView view, int value, boolean isFinish) {
			}

			@Override
			public void onClickRightCenter(RFLightPanelView panelView) {}

			@Override
			public void onLightValueChange(RFLightPanelView view, int value, boolean isFinish) {}
		});
	}
	
	/**
 	* 灯光切换 开关灯操作
 	*/
	private boolean onClickSwitch() {
		// Toggles from the state the panel shows rather than lampInfo.power, then sends with
		// ctrl_mode 13.
		lampInfo.power = !lightPanelView.getOnoffStatus();
		
		soundUtls.playSound(1);
		return sendCmd(13);
	}
	
	private void sendNightValue() {
		lampInfo.power = true;
		lampInfo.action = 1;
		lampInfo.modeId = 10;
		
		sendCmd();
	}
	
	/**
	 * value is written to action as the white brightness, e.g. 75 from the quick button, with
	 * modeId 10.
	 */
	private void sendCLightValue(int value, boolean bSt) {
		if (bSt || !AppTimerManager.appearInTime(sendSpace)) {
			lampInfo.action = value;
			lampInfo.modeId = 10;
			
			sendCmd();
		}
	}
	
	private void sendRgbValue(int v, int l, boolean bSt) {
		if (bSt || !AppTimerManager.appearInTime(sendSpace)) {
			// Type 3 lamps also carry colour temperature and white brightness in an RGB send;
			// sendCmd keeps that cold value only for this case.
			if (lampInfo.lamp_type == 3) {
				lampInfo.cold = lightPanelView.getColourTempValue();
				lampInfo.action = lightPanelView.getColdLightValue();
			}
			lampInfo.setRGB(v);
			lampInfo.l = l;
			lampInfo.modeId = 7;

			sendCmd(11);
		}
	}
	
	private boolean sendCmd() {
		return sendCmd(14);
	}
	/**
	 * Routes lampInfo to one of three library calls by target. A non-zero result shows an error;
	 * zero starts the refresh window. Returns true only on success.
	 */
	private boolean sendCmd(int ctrl_mode) {
		int r = 0;
		lampInfo.ctrl_mode = ctrl_mode; 
		// Every send carries cold = 50, except an RGB send to a type 3 lamp, which keeps the
		// colour temperature set by sendRgbValue.
		if (!(ctrl_mode == 11 && lampInfo.lamp_type == 3)) {
			lampInfo.cold = 50;
		}
		
		if (isSingleLight()) {
			r = lampInfo.setLightState(handle);

		} else if (groupId != 0) {
			RFGroupCtrlParam p = new RFGroupCtrlParam(handle,groupId, lampInfo);
			r = CLib.ClRFGroupCtrl(p);

		} else {
			r = CLib.ClRFLampRmtCtrl(handle, rmtId, keyId, lampInfo);
		}

		if (r != 0) {
			CLib.showRSErro(getBaseContext(), r);
		} else {
			controlClick();
		}
		if (DEBUG) Log.Activity.d("sendCmd  r=" + lampInfo.r + "  g=" + lampInfo.g + "  b=" + lampInfo.b + "  l=" + lampInfo.l + "  c=" + lampInfo.cold);

		return r == 0;
	}
 
	private void controlClick() {
		isLocalRefreshEvent = true;
		// Removing the pending runnable restarts the window, so during a drag the redraw comes 5 s
		// after the last send.
		delayRefreshHandler.removeCallbacks(refreshRunable);
		delayRefreshHandler.postDelayed(refreshRunable, 5000);
	}

	private boolean isSingleLight() {
		return rmtId == 0 && groupId == 0;
	}
 
	/**
	 * Remote-key pages always set the title from the extras; group and single pages use the group
	 * or slave name, shown in this title bar or passed to RFLightTabActivity when showTitle is
	 * false.
	 */
	protected void refreshTitle(){
		String tmp = null;
		if(rmtId != 0){
			tmp = title;
			setTitle(tmp);
		}else{
			if(groupId != 0){
				tmp = RFLightTabActivity.getRFGWGroupName(this, (byte)groupId,devInfo);
			}else{
				tmp = WuDev.getWuDevName(slave);
			}
			if(showTitle){
				setTitle(tmp);
			}else{
				RFLightTabActivity.setLigthTabTitle(tmp);
			}
		}
	}
	
	protected void initMoreMenu() {
		// The device info menu is only offered for a single lamp, since slave is only assigned in
		// that branch of initDevInfo.
		if (!isSingleLight()) {
			return;
		}
		this.addTitleButton(R.drawable.com_title_btn_more, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Built on the first tap and reused afterwards.
				if (mMenu == null) {
					mMenu = new PopMenu(RFLightSingleCModeActivity.this);
					PopMenuItem item = new PopMenuItem(R.drawable.more_menu_dev_info, getString(R.string.dev_info_title));
					mMenu.addItem(item);
					mMenu.setOnItemClickListener(new PopMenuItemClickListener() {
					
						@Override
						public void onItemClick(String item) {
							if (getString(R.string.dev_info_title).equals(item)) {
								if(slave != null){
									UIHelper.showSlaveInfoPage(RFLightSingleCModeActivity.this, slave);
								}
							}
						}
					});
				}
				mMenu.show(v);
			}
		});
	}
	
	private void getExtraData(){
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			handle = bundle.getInt("handle",0);
			rmtId = bundle.getInt("remote_control_id");
			keyId = bundle.getByte("key_id");
			groupId = bundle.getInt("group_id",0);
			title = bundle.getString("title");
			// Defaults to true when the extra is missing; false switches the page to the tab
			// immersive style.
			showTitle = bundle.getBoolean("ShowTitle", true);
			pageType = bundle.getInt("light_page_stytle", 0);
			if (!showTitle) {
				setTabImmerseStyle(true);
			}
		}else{
			Log.Activity.e("error extras data!");
		}
	}

	protected boolean initDevInfo(){
		// For groups and remote keys, the state of the first matching slave stands for all;
		// mQueryHandle holds that slave's handle for polling and event filtering. If it has no
		// state, lampInfo keeps any earlier value.
		if(!isSingleLight()){
			devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
			Slave s = null;
			if(groupId != 0){
				s = RFDevGwInfo.getFirstGroupSlave(handle, groupId);
			}else{
				s = RFDevGwInfo.getFirstRmtSlave(handle, rmtId, keyId);
			}
			RFLightState state = RFLightDev.getLightState(s);
			if (state != null) {
				lampInfo = state;
				mQueryHandle = s.handle;
			} else {
				mQueryHandle = 0;
			}
		}else{
			// In single mode handle names the slave itself, and its state is taken from
			// rfdev.dev_priv_data.
			Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
			if (obj != null) {
				devInfo = obj.dev_info;
				if (obj instanceof Slave) {
					slave = (Slave) obj;
					if(slave.rfdev != null){
						lampInfo = (RFLightState) slave.rfdev.dev_priv_data;
					}
				}
			}
		}
		// Without state the page shows an offline toast and closes itself; callers see false and
		// skip refreshing.
		if(lampInfo == null){
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			Log.Activity.e("RF light status info is null!!");
			finish();
		}
		return lampInfo != null;
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		Resources res = this.getResources();
		nightModeDrawable = res.getDrawable(R.drawable.lede_night_mode);
		lightDrawable = res.getDrawable(R.drawable.rf_light_value);
		rgbPageDrawable = res.getDrawable(R.drawable.rf_light_rgb_mode);
		wcPageDrawable = res.getDrawable(R.drawable.rf_light_wc_mode);

		lightPanelView.setInnerProgressAutoDismissEnable(false);
		// Starts on white page 2, which matches the night button set as the left-center drawable
		// below.
		lightPanelView.setModeStatus(2);
		lightPanelView.setMinLightValueOffset(1);
		lightPanelView.setLeftModeDrawable(lightDrawable);
		lightPanelView.setRightModeDrawable(getRightModeDrawable());
		lightPanelView.setLeftCenterDrawable(getLeftCenterDrawable());
		lightPanelView.setSingleCMode(true);
		lightPanelView.isModeRightHighLight = true;
		lightPanelView.supportExtraMode = 2;
		// These labels match modeToClightValue: bits 1, 2 and 4 give 25, 50 and 75, and any other
		// mode gives 100.
		lightPanelView.setQuickCtrlDesc("25%", "50%", "75%", "100%");
		
		if (isSingleLight()) {
			if (!lampInfo.power) {
				lightPanelView.setInnerProgressVisible(false);
			}
		}
		setTitleTxtColor(res.getColor(R.color.black));
		setBackBtnColorFilter(res.getColor(R.color.black));
		setMoreMenuBtnColorFilter(res.getColor(R.color.black));
	}
	
	/**
 	* 获得界面右边的那个模式view的背景色图
 	* */
	private Drawable getRightModeDrawable() {
		if (pageType == 33) {
			if (lightPanelView.getModeStatus() == 1) {
				return wcPageDrawable;
			}
			return rgbPageDrawable;
		}
		return nightModeDrawable;
	}
	
	private Drawable getLeftCenterDrawable() {
		if (pageType == 33) {
			return nightModeDrawable;
		}
		return null;
	}
 
	@Override
	protected void onStart() {
		super.onStart();
		// Polling starts at once and queryRunnable reschedules itself; onStop removes it so it
		// runs only while started.
		if (queryRunnable != null) {
			delayRefreshHandler.post(queryRunnable);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (queryRunnable != null) {
			delayRefreshHandler.removeCallbacks(queryRunnable);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// State is resolved again so changes made while the page was hidden show up.
		if(initDevInfo()){
		refreshUI();
		refreshTitle();
		}
	}
	
	@Override
	protected void onDestroy() {
		if (soundUtls != null) {
			soundUtls.release();
		}
		super.onDestroy();
	}
  
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		// Events with a zero handle are ignored; group and remote pages also drop events not about
		// the gateway or the queried slave.
		if ((handle == 0) || (obj_handle == 0)) {
			return ;
		}
		if (!isSingleLight() && obj_handle != handle && obj_handle != mQueryHandle) {
			return;
		}
		
		switch (event) {
		case CLib.UE_LOGOUT:
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_LOGIN_ONLINE:
		case CLib.UE_LOGIN_ERROR:
			initDevInfo();
			checkStatus(event, obj_handle, devInfo);
			break;
		case CLib.UE_INFO_MODIFY:
			// Skipped during the local window; checkStatus still runs.
			if (!isLocalRefreshEvent && initDevInfo()) {
				refreshUI();
				refreshTitle();
			}
			checkStatus(event, obj_handle, devInfo);
			break;
		}
	}

	/**
	 * Mode 1 gives 25, otherwise bit 1 gives 50 and then bit 2 gives 75. Example: mode 3 has bit 1
	 * set and gives 50; mode 512 sets neither bit and gives 100.
	 */
	private int modeToClightValue(int mode) {
		int value = 100;
		if (mode == 1) {
			value = 25;
		}
		else if ((((mode) >> 1) & 0x01) == 1) {
			value = 50;
		}
		else if ((((mode) >> 2) & 0x01) == 1) {		
			value = 75;
		}
		return value;
	}
	
	/**
 	* 定时查询灯灯状态值计时器及其任务
 	*/
	private Runnable queryRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Group and remote pages poll the representative slave instead of the handle from the
			// extras.
			int queryHandle = handle;
			if (!isSingleLight()) {
				queryHandle = mQueryHandle;
			}
			if (devInfo != null) {
				CLib.ClRFGWDevWorkQuery(devInfo.handle, new int[] { queryHandle });
			}
			// Reschedules even when devInfo is null, so polling continues until onStop.
			delayRefreshHandler.postDelayed(this, 5000);
		}
	};
	
	private void refreshUI() {
		if (lampInfo == null) {
			return;
		}

		lightPanelView.setPowerStatus(lampInfo.power);
		lightPanelView.setInnerProgressVisible(lampInfo.power);
		refreshViewData();
		refreshExtraUI();
		lightPanelView.refreshView();
	}
	
	private void refreshViewData() {
		lightPanelView.setColdLightValue(lampInfo.getColdLight());
		lightPanelView.setRgbValue(lampInfo.getRGB());
		lightPanelView.setRGBLightValue(lampInfo.getRGBLight());
	}
	
	private void refreshExtraUI() {
		int selectColdValue = 0;
		// Does the reverse of modeToClightValue for highlighting. RGB mode 7 clears the selection,
		// and brightness values outside 25/50/75/100, e.g. 60, select nothing.
		if (lampInfo.modeId != 7) {
			if (lampInfo.getColdLight() == 25) {
				selectColdValue = 1;
			} else if (lampInfo.getColdLight() == 50) {
				selectColdValue = 2;
			} else if (lampInfo.getColdLight() == 75) {
				selectColdValue = 4;
			} else if (lampInfo.getColdLight() == 100) {
				selectColdValue = 512;
			}
		}
		lightPanelView.setColourTempValueSelected(selectColdValue);
	}
}
