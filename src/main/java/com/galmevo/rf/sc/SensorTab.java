/*
 * Hosts a three-tab screen (control, record, settings) for one sensor device picked by the
 * "handle" intent extra, starting a child activity per tab with the same argument bundle. onCreate
 * reads the extras, adds handle, devType and sn to the bundle, builds the tabs, and may move old
 * history into the new format. onStart creates the static history query helper shared with the
 * tabs and starts a query, and onStop saves the histories and drops it. A tab-change listener
 * restyles all three indicators so only the chosen tab looks focused.
 */
package com.galmevo.rf.sc;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.CommDetectorStat;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.SensorSmartSettingsActivity;
import com.galmevo.common.CommHistoryQueryHelper;
import com.galmevo.common.HistoryTransferHelper;

import java.util.ArrayList;
import java.util.List;

public class SensorTab extends BaseTabActivity {

	/**
	 * Bundle from the launching intent; it is extended in onCreate and copied into every tab
	 * intent, so each tab gets the same keys.
	 */
	private Bundle Extras;
	private int handle;
	private Obj obj;
	private TabwidgetHolder tvTab1;
	private TabwidgetHolder tvTab2;
	private TabwidgetHolder tvTab3;
	private int panelTabBgColor;
	private String currentPage;
	private boolean isShowHistory;
	private int devType;
	private int fontColor;
	private int fontFocusColor;
	
	/**
	 * Default used until onCreate turns 2dp into pixels for the current screen.
	 */
	private int imgPadding = 2;

	/** * 共享的历史记录查询工具类  */
	public static CommHistoryQueryHelper sharedHistoryQueryHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Colors and padding are resolved first because initPage and
		// TabwidgetHolder.initHolderView read these fields while building the tabs.
		fontFocusColor = Color.WHITE;
		fontColor = getResources().getColor(R.color.trans_font_light);
		imgPadding = ScreenUtil.dp2px(this, 2.0F);
		panelTabBgColor=getResources().getColor(R.color.rf_tab_bg);
		super.onCreate(savedInstanceState);
		getExtraData();
		setContentView(R.layout.viewpager);
		setTitleVisibility(true);
		initData();
		// The bundle must be complete before initPage, which copies it into the three tab intents;
		// keys added later would not reach the tabs.
		Extras.putInt("handle", handle);
		if(obj != null && ((Slave)obj).rfdev != null){
			devType = ((Slave)obj).rfdev.dev_type;
			Extras.putInt("devType", devType);
			Extras.putLong("sn", obj.sn);
		}
		initPage();
		if (isSupportNewHistory()) {
			HistoryTransferHelper.getInstance(SensorTab.this).transformHisToNew(obj.sn);
		}
		// Runs after initPage has added the tabs, so index 1 (the record tab) exists and the
		// tab-change listener restyles the indicators.
		if (isShowHistory) {
			tabHost.setCurrentTab(1);
		}
	}

	/**
	 * 是否支持使用新历史记录
	 * @return true 支持使用新历史记录
	 */
	private boolean isSupportNewHistory() {
		// Reloads obj by handle as a side effect, then reads the flag from the Slave's
		// CommDetector stat; any missing link in that chain gives false.
		boolean isSupport = false;
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if (obj != null && obj.dev_info != null && obj instanceof Slave) {
			Slave slave = (Slave) obj;
			if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null) {
				CommDetector det = (CommDetector) slave.rfdev.dev_priv_data;
				CommDetectorStat stat = det.stat;
				if (stat != null) {
					isSupport = stat.is_support_new_history;
				}
			}
		}
		return isSupport;
	}

	/** 获取意图参数  */
	private void getExtraData() {
		// With no extras, handle keeps its default of 0 and the history tab is not preselected.
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle");
			isShowHistory = Extras.getBoolean("is_show_history",false);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (currentPage != null) {
			if (getString(R.string.gatelock_control).equals(currentPage)) {
			}
		}
		// A new helper is built on every start; if its constructor throws, the field stays null
		// and no query starts.
		if (isSupportNewHistory()) {
			try {
				sharedHistoryQueryHelper = new CommHistoryQueryHelper(CLibApplication.getAppContext(), handle, isPhoneUser);
			} catch (Exception e) {
				e.printStackTrace();
				sharedHistoryQueryHelper = null;
			}
			if (sharedHistoryQueryHelper != null) {
				sharedHistoryQueryHelper.startQueryHistory();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Remaining-count clearing and saving happen before the reference is dropped, so histories
		// gathered while visible are kept.
		if (sharedHistoryQueryHelper != null) {
			sharedHistoryQueryHelper.clearRemainCount();
			sharedHistoryQueryHelper.saveAllHistories();
			sharedHistoryQueryHelper = null;
		}
	}

	/** 初始化当前页面的数据内容  */
	public void initData() {
		// Called again on every tab change, so the title and obj follow the current data for this
		// handle.
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		setTitle(WuDev.getWuDevName(handle, isPhoneUser));
	}

	@Override
	public void onClickImageMore() {
		
		// The menu is restored only once per serial number: the first click on a device whose
		// upgrade was read records its sn, so later clicks do nothing.
		DevInfo dev = MyUtils.getDevByHandle(handle,isPhoneUser);
		if(dev != null && dev.isUpgradeRead() && !DevUpgradeRunCheck.getInstance().findCheckedDev(dev.sn)){
			DevUpgradeRunCheck.getInstance().addCheckedDev(dev.sn);
			restoreMoreMenu();
		}
	}
	
	@Deprecated
	private void initMoreMenu(){
		// Icon defaults to yt_dev_info and changes only for the four listed devType values.
		List<MoreMenuData> more_menu_data = new ArrayList<MoreMenuData>();
		int img = R.drawable.yt_dev_info;
		if(54 == devType){
			img = R.drawable.img_rf_co_sensor;
		}else if(56 == devType){
			img = R.drawable.img_rf_smoke_sensor;
		}else if(50 == devType){
			img = R.drawable.rf_gas;
		}else if(57 == devType){
			img = R.drawable.img_rf_sos_sensor;
		}

		MoreMenuData old_data = new MoreMenuData(img,getString(R.string.dev_info_title));
		more_menu_data.add(old_data);
		setMoreMenu(true, more_menu_data, new CustomDialogInterface.OnClickListener() {

			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence name) {
				// The dialog reports the clicked item by its text, so it is matched against the
				// same localized title used to build the entry.
				if (name.equals(getString(R.string.dev_info_title))) {
					if(obj != null){
						UIHelper.showSlaveInfoPage(SensorTab.this, obj);
					}
				}
			}
		});
	}
	
	/** 初始化标签页栏 */
	private void initPage() {
		// Tab ids are the localized tab titles; onTabChanged compares tabId against these same
		// strings to know which tab was chosen.
		currentPage = getString(R.string.gatelock_control);
		Intent intent = new Intent(this, SensorControlActivity.class);
		intent.putExtras(Extras);
		Intent his = new Intent(this, SensorHistoryActivity.class);
		his.putExtras(Extras);
		Intent settings = new Intent(this, SensorSmartSettingsActivity.class);
		settings.putExtras(Extras);
		tabHost.setup();

		View tabItem1 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab1 = new TabwidgetHolder();
		tvTab1.initHolderView(tabItem1);
		tvTab1.tabwidget_title.setText(getString(R.string.gatelock_control));
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);

		View tabItem2 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab2 = new TabwidgetHolder();
		tvTab2.initHolderView(tabItem2);
		tvTab2.tabwidget_title.setText(getString(R.string.gatelock_record));
		tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his);

		View tabItem3 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab3 = new TabwidgetHolder();
		tvTab3.initHolderView(tabItem3);
		tvTab3.tabwidget_title.setText(getString(R.string.tab_settings));
		tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set);

		// The listener is attached only after the tabs are added, so the first tab's focused look
		// is set here by hand.
		clearTabImgFilter();
		tvTab1.tabwidget_title.setTextColor(fontFocusColor);
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);

		tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_control)).setIndicator(tabItem1)
				.setContent(intent));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_record)).setIndicator(tabItem2).setContent(his));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_settings)).setIndicator(tabItem3)
				.setContent(settings));
		// From here on, every tab switch goes through MyTabChangedListener.
		tabHost.setOnTabChangedListener(MyTabChangedListener);
		tabHost.setCurrentTab(0);
		setTabItemBackgroudColor(panelTabBgColor);

	}

	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {

		@Override
		public void onTabChanged(String tabId) {

			// Each switch first resets all three indicators to their plain look, then gives only
			// the chosen tab the focused style.
			currentPage = tabId;

			initData();
			
			clearTabImgFilter();

			cleranTitleButton();

			// Only the control tab shows the back button; the other two leave this false.
			boolean isVisibleBackBtn = false;
			if (getString(R.string.gatelock_control).equals(tabId)) {
				
				tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
				tvTab1.tabwidget_title.setTextColor(fontFocusColor);
				setTabItemBackgroudColor(panelTabBgColor);
				isVisibleBackBtn = true;

			} else if (getString(R.string.gatelock_record).equals(tabId)) {
				tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his_foc);
				tvTab2.tabwidget_title.setTextColor(fontFocusColor);
				setTabItemBackgroudColor(panelTabBgColor);
				
			} else if (getString(R.string.tab_settings).equals(tabId)) {
				
				// The settings tab uses main_color text and a white strip, and shows the other two
				// tabs' focused icons tinted main_gray_color, unlike the plain look set for them
				// by clearTabImgFilter.
				tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set_foc);
				tvTab3.tabwidget_title.setTextColor(main_color);
				
				tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
				tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his_foc);
				tvTab1.img_line.setColorFilter(main_gray_color);
				tvTab1.tabwidget_title.setTextColor(main_gray_color);
				tvTab2.img_line.setColorFilter(main_gray_color);
				tvTab2.tabwidget_title.setTextColor(main_gray_color);
				setTabItemBackgroudColor(Color.WHITE);

			} 
			
			// The more menu is hidden on every tab.
			setMoreMenuGone(true);
			setBackButtonVisibility(isVisibleBackBtn);
		}
	};
	
	/**
	 * 清除图片的滤镜
	 */
	private void clearTabImgFilter() {
		// Clearing the color filters is needed because the settings branch tints tabs 1 and 2 and
		// a filter stays on an ImageView until cleared.
		tvTab1.img_line.clearColorFilter();
		tvTab2.img_line.clearColorFilter();
		tvTab3.img_line.clearColorFilter();

		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
		tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his);
		tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set);
		
		tvTab1.tabwidget_title.setTextColor(fontColor);
		tvTab2.tabwidget_title.setTextColor(fontColor);
		tvTab3.tabwidget_title.setTextColor(fontColor);
	}
	
	/**
	 * 设置标签页背景颜色
	 * @param color 颜色
	 */
	private void setTabItemBackgroudColor(int color) {
		// Sets the background of the whole inflated tab view held in content, for all three tabs
		// together.
		tvTab1.content.setBackgroundColor(color);
		tvTab2.content.setBackgroundColor(color);
		tvTab3.content.setBackgroundColor(color);
	}

	/** * 标签页栏控件容器  */
	public class TabwidgetHolder {
		TextView tabwidget_title;
		ImageView img_line;
		View content;

		public void initHolderView(View tabView) {
			content = tabView;
			tabwidget_title = (TextView) tabView.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView) tabView.findViewById(R.id.ImageView_tabwidget_line);
			
			View split = tabView.findViewById(R.id.View_tab_line);
			// The divider takes the focus color, which onCreate sets before the tabs are built.
			split.setBackgroundColor(fontFocusColor);
			img_line.setPadding(imgPadding,imgPadding,imgPadding,imgPadding);
		}


	}
}
