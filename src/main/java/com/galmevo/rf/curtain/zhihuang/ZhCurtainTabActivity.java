/*
 * Hosts a curtain device's tabbed screen and passes the launching intent's extras, including the
 * handle, on to the control and settings child activities. onCreate reads whether the user is a
 * phone user, copies the extras, resolves the device and then builds the tabs. refreshData must
 * run before the title is set, because the title and later lookups read mDev and obj. refreshData
 * also sets the static isRFDev flag, which chooses RF or Wi-Fi calls when the motor type is
 * changed. A broadcast receiver and the tab-change listener rebuild title-bar buttons, and timer
 * edits started here are rebroadcast on return.
 */
package com.galmevo.rf.curtain.zhihuang;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.ZhMotorInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Constant;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.CurtainSmartSettingsActivity;

import java.util.List;

public class ZhCurtainTabActivity extends BaseTabActivity {
    /**
     * Broadcast action that makes the receiver re-run initMoreMenu(true); registerReceiver adds it
     * to the intent filter.
     */
    public static final String ACTOIN_CHANGE_CURTAIN_TYPE = "ACTOIN_CHANGE_CURTAIN_TYPE";
    
	private int   handle;
	private Bundle Extras;
	private Obj obj;  //此数据用来判断是否为rf的
	private DevInfo	mDev;
	private String currentPage;
	private TabwidgetHolder tvTab1, tvTab2, tvTab3;
	private boolean isPhoneUser = false;
	/**
	 * Static, so it holds the value from the most recent refreshData call of any instance of this
	 * activity.
	 */
	public static boolean isRFDev = false;
	
	/**
	 * Only the curtain-type action is acted on; other actions in the filter are ignored here.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(ACTOIN_CHANGE_CURTAIN_TYPE.equals(action)){
				initMoreMenu(true);
			}
		}
	};
	
	/**
	 * Holds the title and indicator image views of one inflated tabwidget layout; initHolderView
	 * must run before either field is used.
	 */
	public class TabwidgetHolder {
		TextView tabwidget_title;
		ImageView img_line;
		public void initHolderView(View view) {
			tabwidget_title = (TextView) view.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView)view.findViewById(R.id.ImageView_tabwidget_line);			
		}
	}     
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// isPhoneUser must be set before getExtraData and refreshData, because both read it.
		isPhoneUser =  ConfigUtils.getAirPlugIsPhoneUser();
		getExtraData();
		refreshData();
		setContentView(R.layout.viewpager);
		// getShowNameByType accepts a null mDev and falls back to the generic curtain title.
		setTitle(ZhCurtainDevUtils.getShowNameByType(mDev).toString());
		initPage();
		registerReceiver();
	}
	


	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call made in onCreate.
        unregisterReceiver(broadcastReceiver);
    }



    private void registerReceiver() {
		IntentFilter mFilter = new IntentFilter("broadcast_whether_has_rule");
		mFilter.addAction(ACTOIN_CHANGE_CURTAIN_TYPE);
		// On API 33 and above the receiver is registered as not exported; earlier versions instead
		// require senders to hold Constant.BROADCAST_PERMISSION.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(broadcastReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(broadcastReceiver, mFilter, Constant.BROADCAST_PERMISSION, null);
		}
	}
	
	
	/**
	 * The launching intent must carry extras, because b is dereferenced; a missing handle defaults
	 * to 0. The copy sets ShowTitle to false and sets is_from_list to the inverse of isPhoneUser
	 * for the child tabs.
	 */
	private void getExtraData() {
		Bundle b = this.getIntent().getExtras();
		handle = b.getInt("handle", 0);
		
		Extras = new Bundle(b);
		Extras.putBoolean("ShowTitle", false);
		Extras.putBoolean("is_from_list", isPhoneUser ? false : true);
	}
	
	/**
	 * A handle found as an object is an RF slave and gets a virtual DevInfo built from its
	 * dev_info; otherwise the handle is looked up as a device, and that lookup may return null.
	 */
	private DevInfo refreshData(){
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if (obj != null){
			isRFDev = true;
			mDev = DevInfo.buildRFSlaveVirtualDevInfo(obj.handle, ((Slave)obj).dev_info);
		}else{
			isRFDev = false;
			mDev = MyUtils.getDevByHandle(handle, isPhoneUser);
		}
		
		return mDev;
	}

	@Override
	protected void onStart() {
		super.onStart();
		refreshData();
		// initPage sets currentPage to the control tab, so the control title bar is rebuilt on
		// every start unless another tab is showing.
		if (currentPage == null || getString(R.string.curtain_tab_control).equals(currentPage))
			initControlTitle();
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	
	
	@Override
	public void onClickImageMore() {
		// The sn is recorded in DevUpgradeRunCheck before restoreMoreMenu runs, so the menu is
		// restored at most once per serial while that record holds.
		DevInfo  dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if( dev!=null && dev.isUpgradeRead() && !DevUpgradeRunCheck.getInstance().findCheckedDev(dev.sn)){
        	DevUpgradeRunCheck.getInstance().addCheckedDev(dev.sn);
			restoreMoreMenu();
		}
	}
	
	
	private void initControlTitle() {
		refreshData();
		cleranTitleButton();
		initMoreMenu(true);
	}


	private void initMoreMenu(boolean visible) {
	}

	
	/**
	 * motorInfo.type is read without a null check, so this method requires motor data to exist for
	 * handle.
	 */
	private boolean hasBindableDev() {
		ZhMotorInfo motorInfo = ZhCurtainDevUtils.getMotorInfo(handle);
		List<DevInfo> list = ZhCurtainDevUtils.findAllBindableDev(handle, motorInfo.type);
		if (list == null || list.isEmpty()) {
			return false;
		}
		return true;
	}
	
	private void changeOpenType() {
		ZhMotorInfo motorInfo = ZhCurtainDevUtils.getMotorInfo(handle);
		if(motorInfo != null){
			// Type 0 becomes 1, and every other value becomes 0.
			int type = (motorInfo.type==0 ? 1 : 0);
			int result = -1, bindDevResult = -1;
			// isRFDev, set by refreshData, picks the RF motor call or the Wi-Fi call; both take
			// the motor index.
			if (isRFDev){
				result = CLib.ClZhMotorTypeSet(handle, (byte)type, motorInfo.index);
			}else{
				result = CLib.ClZhclSetType(handle, (byte)type, motorInfo.index);
			}
			
			// The partner is searched with the type from the motorInfo read at the start of this
			// method, and it then gets the same new type, so both bound motors end up with one
			// type.
			DevInfo bindDev = ZhCurtainDevUtils.findBindDev(handle, motorInfo.magic, motorInfo.type);
			if (bindDev != null){
				ZhMotorInfo bindMotorInfo = ZhCurtainDevUtils.getMotorInfo(bindDev.handle);
				if (bindMotorInfo != null){
					if (isRFDev){
						bindDevResult = CLib.ClZhMotorTypeSet(bindDev.handle, (byte)type, bindMotorInfo.index);
					}else{
						bindDevResult = CLib.ClZhclSetType(bindDev.handle, (byte)type, bindMotorInfo.index);
					}
					
					if (result == 0 && bindDevResult == 0)
						AlertToast.showAlert(this, getString(R.string.curtain_change_type_success));
					else
						AlertToast.showAlert(this, getString(R.string.curtain_change_type_success));
				}
			}else{
				if (0 == result)
					AlertToast.showAlert(this, getString(R.string.curtain_change_type_success));
				else
					AlertToast.showAlert(this, getString(R.string.curtain_change_type_success));
			}
		}
	}
	
	
	private void initTimerTitle() {
		cleranTitleButton();
		initMoreMenu(false);
		addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The limit of 5 shown in the tip matches the count that isReachMaxSize uses.
				if(isReachMaxSize()){
					String tips = String.format(getString(R.string.v3_board_max_timer), 5);
					AlertToast.showCenterTips(ZhCurtainTabActivity.this, tips,
							3000);
				}else{
					Intent it = new Intent(ZhCurtainTabActivity.this, ZhCurtainTimerEditActivity.class);
					it.putExtras(Extras);
					// onActivityResult checks for request code 15003 to rebroadcast the edited
					// timer.
					startActivityForResult(it, 15003);
				}
			}
		});
	}
	
	/**
	 * Reports full when at least 5 timers have an id above 0, read from the slave's comm_timer for
	 * RF or from mDev.com_udp_info otherwise. E.g. 6 entries with two ids of 0 count 4 and do not
	 * fill it. It also reports full when the static timer list of ZhCurtainTimerListActivity holds
	 * 5 or more entries, whatever their ids.
	 */
	private boolean isReachMaxSize() {
		CommTimerInfo timerInfo = null;
		Slave slaveDev = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
		if (slaveDev != null) {
			timerInfo = slaveDev.comm_timer;
		} else {
			if (MyUtils.getDevByHandle(handle, isPhoneUser) != null && null != mDev.com_udp_info) {
				timerInfo = mDev.com_udp_info.comm_timer;
			}
		}

		// Lists shorter than 5 skip the count, since they cannot hold 5 ids above 0.
		if (null != timerInfo && timerInfo.timers != null && timerInfo.timers.size() >= 5) {
			int count = 0;
			for (CommTimer timer : timerInfo.timers) {
				if (timer.id > 0) {
					count++;
				}
			}

			if (count >= 5) {
				return true;
			}
		}
		if (ZhCurtainTimerListActivity.mTimers != null){
			if (ZhCurtainTimerListActivity.mTimers.size() >= 5)
				return true;
		}

		return false;
	}

	/**
	 * Tab ids are the localized tab titles given in initPage, so each branch compares against the
	 * same string resource. All indicators are grayed first, then the chosen one is colored and
	 * focused; the back button is shown only for the control tab.
	 */
	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String tabId) {
			currentPage = tabId;
			refreshData();
			boolean showmore = false;
			clearTabImgFilter();// 恢复Tabwidget系列的，清除添加的底色和图片效果
			if (getString(R.string.curtain_tab_control).equals(tabId)) {
				tvTab1.img_line.setColorFilter(main_color);
				tvTab1.tabwidget_title.setTextColor(main_color);
				showmore = true;
				initControlTitle();
				setCurrentTabImg(0);
				setTitle(ZhCurtainDevUtils.getShowNameByType(mDev).toString());
			} else if (getString(R.string.curtain_tab_timer).equals(tabId)) {
				tvTab2.img_line.setColorFilter(main_color);
				tvTab2.tabwidget_title.setTextColor(main_color);
				setCurrentTabImg(1);
				setTitle(getString(R.string.curtain_page_timer_list));
			} else if (getString(R.string.tab_settings).equals(tabId)) {
				tvTab3.img_line.setColorFilter(main_color);
				tvTab3.tabwidget_title.setTextColor(main_color);
				setCurrentTabImg(2);
				setTitle(getString(R.string.tab_settings));
			}

			setBackButtonVisibility(showmore);
		}
	};
	
	/**
	 * currentPage starts at the control tab, so onStart rebuilds its title bar. Each child intent
	 * gets the shared Extras copy. tabHost receives the control and settings tabs, and the timer
	 * holder is still built because clearTabImgFilter and setCurrentTabImg touch all three
	 * holders.
	 */
	private void initPage() {
		currentPage = getString(R.string.curtain_tab_control);
		Intent p1 = new Intent(this, ZhCurtainControlActivity.class);
		p1.putExtras(Extras);
		Intent p2 = new Intent(this, ZhCurtainTimerListActivity.class);
		p2.putExtras(Extras);
		Intent p3 = new Intent(this, CurtainSmartSettingsActivity.class);
		p3.putExtras(Extras);
		
		tabHost.setup();
		View tabview1 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab1 = new TabwidgetHolder();
		tvTab1.initHolderView(tabview1);
		tvTab1.tabwidget_title.setText(getString(R.string.curtain_tab_control));
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
		tvTab1.img_line.setColorFilter(main_color);
		View tabview2 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab2 = new TabwidgetHolder();
		tvTab2.initHolderView(tabview2);
		tvTab2.tabwidget_title.setText(getString(R.string.curtain_tab_timer));
		tvTab2.img_line.setImageResource(R.drawable.lede_tab_timer);
		View tabview3 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab3 = new TabwidgetHolder();
		tvTab3.initHolderView(tabview3);
		tvTab3.tabwidget_title.setText(getString(R.string.tab_settings));
		tvTab3.img_line.setImageResource(R.drawable.lede_tab_setting);
		
		// Gray every indicator first, then color the control tab, which is selected below.
		clearTabImgFilter();
		tvTab1.tabwidget_title.setTextColor(main_color);
		tvTab1.img_line.setColorFilter(main_color);
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.curtain_tab_control)).setIndicator(tabview1).setContent(p1));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_settings)).setIndicator(tabview3).setContent(p3));
		tabHost.setOnTabChangedListener(MyTabChangedListener);
		tabHost.setCurrentTab(0);
		setCurrentTabImg(0);
	}
	
	private void clearTabImgFilter() {
		tvTab1.img_line.setColorFilter(main_gray_color);
		tvTab2.img_line.setColorFilter(main_gray_color);
		tvTab3.img_line.setColorFilter(main_gray_color);
		tvTab1.tabwidget_title.setTextColor(main_gray_color);
		tvTab2.tabwidget_title.setTextColor(main_gray_color);
		tvTab3.tabwidget_title.setTextColor(main_gray_color);
	}

	/**
	 * Shows the focused drawable for pos 0, 1 or 2 and the plain drawable for the other two; any
	 * other pos leaves the images unchanged.
	 */
	private void setCurrentTabImg(int pos) {
		switch (pos) {
		case 0:
			tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
			tvTab2.img_line.setImageResource(R.drawable.lede_tab_timer);
			tvTab3.img_line.setImageResource(R.drawable.lede_tab_setting);
			break;
		case 1:
			tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
			tvTab2.img_line.setImageResource(R.drawable.lede_tab_timer_focus);
			tvTab3.img_line.setImageResource(R.drawable.lede_tab_setting);
			break;
		case 2:
			tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
			tvTab2.img_line.setImageResource(R.drawable.lede_tab_timer);
			tvTab3.img_line.setImageResource(R.drawable.lede_tab_setting_focus);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// -1 is Activity.RESULT_OK; the returned intent is resent as a broadcast with action
		// ACTION_CURTAIN_EDIT_TIMER.
		if (-1 == resultCode && 15003 == requestCode){
			if( intent!=null ){
				intent.setAction("ACTION_CURTAIN_EDIT_TIMER");
				sendBroadcast(intent);
			}
		}
	}
}
