/*
 * Shows a one-button on/off panel for an RF light, reached either directly by slave handle or
 * through a gateway by group id, or by remote id plus key id; when both ids are 0 the page is in
 * single-light mode. initDevInfo resolves the light state for the current mode and finishes the
 * activity if none is found. A power tap flips a local flag, sends the state by group, remote or
 * direct control, and on success blocks UE_INFO_MODIFY redraws for five seconds. While the
 * activity is started, a self-rescheduling runnable queries the gateway for the light's status
 * every five seconds.
 */
package com.galmevo.rf.dianwei;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFGroupCtrlParam;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFLightDev;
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
import com.galmevo.rf.light.RFLightTabActivity;

public class LightSmartSwitchActivity extends BaseActivity{

	protected DevInfo devInfo=null;
	/**
	 * The state object that sendCmd edits and sends; initDevInfo reassigns it on each device-info
	 * event.
	 */
	protected RFLightState lampInfo=null;
	protected int handle;
	protected Obj obj;
	
	private int groupId;// 所属组
	private int rmtId;// 该从设备所用过的无线遥控器ID
	private byte keyId;// 无线遥控器对应按键ID/// if(0==rmt_id&&0==groupId)为单设备状态
	private String titleStr;
	
	private PopMenu mMenu;
	
	private ImageButton imgbPower;
	private ImageView imgvStatus;

	private int lampType;
	
	private SoundUtls soundUtls;
	
	/**
	 * Handle of the first slave matching the group or remote key; it is queried in place of handle
	 * when not in single-light mode, and is 0 if no such slave has state.
	 */
	private int mQueryHandle;
	/**
	 * The power state as shown, toggled on a tap and re-read from lampInfo.power by every
	 * refreshUI.
	 */
	private boolean mLocalStatus;
	private static final int	SF_CLICK_SPACE = 300;
	/**
	 * 5000 ms serves both as the query period and as the window in which callback redraws are
	 * blocked after a command.
	 */
	private static final int	SF_REFRESH_SPACE = 5 * 1000;
	private boolean				mEnableRefresh = true;	//系统回调给刷新产品状态时，判断是否允许刷新
	private Handler				mPostHandle = new Handler();
	private Runnable			queryRunnable;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		// initDevInfo has already called finish; returning here skips layout, menu, sound and
		// queryRunnable, which is why onStart, onStop and onDestroy check for null.
		if(!initDevInfo()) {
			return;
		}
		mLocalStatus = lampInfo.power;
		setContentView(R.layout.activity_rf_light_switch_panel);		
		refreshUI();
		initMoreMenu();
		soundUtls = new SoundUtls();
		soundUtls.initEplugSoundPool(this);
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
		queryRunnable = new Runnable() {
			
			@Override
			public void run() {
				int lampHandle = handle;
				// In group or remote mode the gateway is asked about the first matching slave,
				// which may be handle 0.
				if(!isSingleLight()) {
					lampHandle = mQueryHandle;					
				}
				
				if (null != devInfo) {
					int[] tmpLamps = new int[1];
					tmpLamps[0] = lampHandle;
					CLib.ClRFGWDevWorkQuery(devInfo.handle, tmpLamps);
				}
				// Reschedules itself until onStop removes it, whether or not a query was sent.
				mPostHandle.postDelayed(this, SF_REFRESH_SPACE);
				
			}
		};
	}
	@Override
	protected void initSubView() {
		super.initSubView();
		
		imgvStatus=(ImageView) findViewById(R.id.img_rf_light_sw_status);
		imgbPower=(ImageButton) findViewById(R.id.img_rf_light_sw_power);
		setSubViewOnClickListener(imgbPower);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		if (null != soundUtls) {
			soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
		}
		if (null != queryRunnable) {
			// Posting without a delay queries as soon as the page becomes visible.
			mPostHandle.post(queryRunnable);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		if (null != queryRunnable) {
			mPostHandle.removeCallbacks(queryRunnable);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Drops a pending refresh-unblock so it does not run after destroy.
		mPostHandle.removeCallbacks(mPostRunable);
		if (null != soundUtls) {
			soundUtls.release();
		}
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		
		if (v.getId() == R.id.img_rf_light_sw_power) {
			//防误点
			if(AppTimerManager.clickInTime(SF_CLICK_SPACE)) {
				return;
			}
			// Toggling from mLocalStatus rather than lampInfo.power means that two quick taps
			// alternate on, off even before a status report arrives; refreshUI then shows the
			// value just written.
			lampInfo.power = !mLocalStatus;
			mLocalStatus = !mLocalStatus;
			sendCmd();
			refreshUI();
		}
	}

	@Override
	protected void CallbackHandler(int event,int obj_handle,int err_no) {
		super.CallbackHandler(event,obj_handle,err_no);
		// Events with a zero handle are ignored, and in group or remote mode so are events for
		// other objects; single-light mode accepts any nonzero handle.
		if(0==this.handle||0==obj_handle)
			return;
		if(!(isSingleLight())&&(obj_handle!=this.handle)&&obj_handle!=mQueryHandle) {
			return;
		}
		if(event==CLib.UE_INFO_MODIFY)
		{
			// initDevInfo may finish the activity; while a command's block is active, the UI is
			// not redrawn.
			if(initDevInfo()) {
				if (mEnableRefresh) {
					refreshUI();
				}
			}
		}
	}

	private boolean isSingleLight() {
		return  0==rmtId&&0==groupId;
	}
	private void sendCmd() {
		int ret=0;
		lampInfo.ctrl_mode =13;
		if(!isSingleLight())//遥控器方式
		{
			// A group id takes precedence over a remote id when both are set.
			if(0!=groupId) {
				RFGroupCtrlParam groupParam = new RFGroupCtrlParam(handle, groupId, lampInfo);
				ret = CLib.ClRFGroupCtrl(groupParam);
				
			}else {
				ret = CLib.ClRFLampRmtCtrl(handle, rmtId, keyId, lampInfo);
			}
		}else {
			ret = lampInfo.setLightState(handle);
		}
			
		// Removing before posting restarts the window rather than stacking it: taps at 0 s and 3 s
		// let refreshes resume at 8 s.
		if (0 != ret){
			CLib.showRSErro(getBaseContext(), ret);
		}else {
			soundUtls.playSound(1);
			mEnableRefresh = false;
			mPostHandle.removeCallbacks(mPostRunable);
			mPostHandle.postDelayed(mPostRunable, SF_REFRESH_SPACE);
		}
	}
	
	private Runnable			mPostRunable = new Runnable() {
		
		@Override
		public void run() {
			// Re-enables callback redraws and shows the latest lampInfo at once.
			mEnableRefresh = true;
			if (null != lampInfo) {
				refreshUI();
			}
			
		}
	};

	private void getExtraData(){
		Bundle bundle = getIntent().getExtras();
		if(null != bundle){
			// Missing ids default to 0, which selects single-light mode; the lamp_type default of
			// 2 is replaced by initDevInfo.
			handle = bundle.getInt("handle", 0);
			rmtId = bundle.getInt("remote_control_id");
			lampType=bundle.getInt("lamp_type", 2);
			keyId=bundle.getByte("key_id");
			titleStr=bundle.getString("title");
			groupId=bundle.getInt("group_id", 0);
		}else {
			Log.Activity.e("error extras data!");
		}
	}
	
	private void refreshUI() {
		refreshTitle();
		// ///update power status
		mLocalStatus = lampInfo.power;
		int iImg = R.drawable.rf_light_sw_status_of;
		if (mLocalStatus) {
			iImg = R.drawable.rf_light_sw_status_on;
		}
		imgvStatus.setImageResource(iImg);
	}

	
	protected boolean initDevInfo() {
		if (!isSingleLight()) {// 由某遥控器控制的从设备///开关、遥控器分组产品设备
			// In this mode handle is resolved as a device, and the first slave in the group or on
			// the remote key supplies the state; if it has none, lampInfo keeps its earlier value
			// and mQueryHandle becomes 0.
			devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);

			Slave myslave = null;
			if(0!=groupId)
			{
				myslave=RFDevGwInfo.getFirstGroupSlave(handle, groupId);
			}else {
				myslave = RFDevGwInfo.getFirstRmtSlave(handle, rmtId, keyId);
			}
			RFLightState tmp = RFLightDev.getLightState(myslave);
			if (tmp != null) {
				lampInfo = tmp;
				mQueryHandle = myslave.handle;
			} else {
				mQueryHandle = 0;
			}
			
			// This name only reaches the title when rmtId is nonzero, because refreshTitle asks
			// for the gateway group name itself when rmtId is 0.
			if (groupId != 0 && devInfo != null) {// 分组的情况下，可能得到分组名称
				RFDevGroupInfo tmpGroup = RFDevGwInfo.getRFGroupInfoByDev(devInfo,
						(byte) groupId);
				if (tmpGroup != null) {
					titleStr = tmpGroup.name;
				}
			}
		}else
		{///单设备方式
			// Light state comes from the slave's rfdev private data, and an object that is not a
			// Slave leaves lampInfo unchanged.
			obj = UserManager.getObjByHandle(handle, isPhoneUser);
			if(null!=obj)///已知slave
			{
				devInfo=obj.dev_info;
				if(obj instanceof Slave)
				{
					Slave slave=(Slave) obj;
					if(slave.rfdev!=null) {
						lampInfo = (RFLightState) (slave.rfdev.dev_priv_data);
					}
				}
			}
		}

		// With no state there is nothing to show or send, so callers stop as soon as this returns
		// false.
		if (lampInfo == null) {
			AlertToast.showAlert(this,
					getString(R.string.sys_dev_offline));
			Log.Activity.e("RF light status info is null!!");
			finish();
		}else {
			lampType = lampInfo.lamp_type;
		}

		return lampInfo != null;
	}

	protected void initMoreMenu() {
		// The menu exists only in single-light mode, the only mode that sets obj; it is built on
		// the first click and reused after that.
		if (0 == rmtId&&0==groupId) {
			addTitleButton(R.drawable.com_title_btn_more, new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					if (mMenu == null) {
						mMenu = new PopMenu(LightSmartSwitchActivity.this);
						mMenu.addItem(new PopMenuItem(R.drawable.more_menu_dev_info, getString(R.string.dev_info_title)));
						mMenu.setOnItemClickListener(new PopMenuItemClickListener() {
	
							@Override
							public void onItemClick(final String name) {
								if (getString(R.string.dev_info_title).equals(name) && obj != null ) {
									UIHelper.showSlaveInfoPage(LightSmartSwitchActivity.this, obj);
								}
							}
						});
					}
					mMenu.show(v);
				}
	
			});
		}
	}
	
	protected void refreshTitle()
	{
		// rmtId 0 with a group gives the group name, rmtId 0 without one gives the slave's name,
		// and a nonzero rmtId uses titleStr or the default string.
		if(0==rmtId)
		{
			if(0!=groupId)
			{
				setTitle(RFLightTabActivity.getRFGWGroupName(this, (byte) groupId, devInfo));
			}else {
				setTitle(RFLightTabActivity.getRFLightName(this, (Slave) obj));
			}	
		}else {
			if (!TextUtils.isEmpty(titleStr)) {
				this.setTitle(titleStr);
			} else {
				this.setTitle(getString(R.string.rf_light_sw_dev));
			}	
			 
		}
	}
}
