/*
 * Shows a device's four-tab control screen: colour panel, picture colour pick, scenes and
 * settings, each run as a child activity. onCreate reads the device handle from the intent, builds
 * the shared Extras bundle and then calls initPage, which attaches Extras to every tab intent, so
 * Extras must be filled first. initData looks the device up again by handle on each start and each
 * tab change, and the timer helpers read the stored result. MyTabChangedListener restyles the tab
 * indicators and title bar and decides which title buttons appear. onClick routes the title add
 * button by currentPage.
 */
package com.galmevo.ledelight;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevTimer;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.LedeLightSettingsActivity;

import java.util.ArrayList;
import java.util.List;

public class LedeTabActivity extends BaseTabActivity implements View.OnClickListener{
	
	/**
	 * One holder per tab indicator, in the order the tabs are added.
	 */
	private TabwidgetHolder tvTab1;
	private TabwidgetHolder tvTab2;
	private TabwidgetHolder tvTab3;
	private TabwidgetHolder tvTab4;
	
	/**
	 * Colour of the unselected tab titles; fontFocusColor (opaque white) marks the selected one.
	 */
	private int fontColor;
	private int fontFocusColor;
	/**
	 * Id of the selected tab, which is the localized tab title, so onClick compares it against the
	 * same getString values used in initPage.
	 */
	private String currentPage;
	
	/**
	 * Starts as 2 dp and is overwritten in onCreate with the pixel value that initHolderView
	 * applies as icon padding.
	 */
	private int imgPadding = 2;

	private DevInfo dev;
	/**
	 * Device handle from the launching intent, 0 when the extra is absent.
	 */
	private int handle;
	
	//定时器
	private TimerApi timerObj;
    /**
     * Keeps its previous value when getTimers returns null, because getTimerInfo only updates it
     * for a non-null array.
     */
    private int timerCount = 0;
    private DevTimer[] timers;
	
    /*保存Intent*/
	private Bundle Extras;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		fontFocusColor = 0xFFFFFFFF;
		fontColor = getResources().getColor(R.color.trans_font_light);
		
		// Converted before initPage, because the holders read imgPadding while the indicators are
		// inflated.
		imgPadding = ScreenUtil.dp2px(this, imgPadding);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager);
		
		Bundle bundle = this.getIntent().getExtras();  
        // Missing extras fall back to an empty bundle, so the handle becomes 0 instead of
        // throwing.
        if(null == bundle){  
            Log.Activity.e("getExtras return null");  
            bundle = new Bundle();
        }  
		
        Extras = new Bundle();
        handle = bundle.getInt("handle", 0);
        Extras.putBoolean("ShowTitle",false);
        Extras.putInt("handle", handle);
        Extras.putBoolean("is_from_list", !isPhoneUser);
        Extras.putBoolean("immerse", true);
        // Placeholder title; initData replaces it with the device name in onStart.
        setTitle(getString(R.string.lede_panel_title));
		initPage();
		
        setTitleBackgroudColor(getResources().getColor(R.color.transparent));
        setImmerseStyle(true, true);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Runs on every start, so the title and dev follow the current device list.
		initData();
	}

	/**
	 * Looks the device up by handle, stores it in dev and shows its name as the title; the menu
	 * handler checks the returned device for null.
	 */
	public DevInfo initData(){
		dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		
		setTitle(WuDev.getWuDevName(dev));
		
		return dev;
	}
	
	@Override
	public void onClickImageMore() {
		DevInfo info = MyUtils.getDevByHandle(handle, isPhoneUser);
		if(info != null &&  info.isUpgradeRead() && !DevUpgradeRunCheck.getInstance().findCheckedDev(info.sn)){
			DevUpgradeRunCheck.getInstance().addCheckedDev(info.sn);
			restoreMoreMenu();
		}
	}
	
	@Deprecated
	private void initTitle() {
		final List<MoreMenuData> titles =new ArrayList<MoreMenuData>();
		titles.add(new MoreMenuData(R.drawable.air_plug_menu_settin,getString(R.string.system_settings)));
		titles.add(new MoreMenuData(R.drawable.more_menu_reboot,getString(R.string.sys_dev_reroot)));
		
		if(dev != null && dev.com_udp_info != null){
			if (dev.com_udp_info.is_support_dev_restory_factory){
				titles.add(new MoreMenuData(R.drawable.air_plug_menu_restore,  getString(R.string.dev_restore)));
			}
			if (dev.com_udp_info.is_support_dev_set_wifi_param){
				titles.add(new MoreMenuData(R.drawable.air_plug_menu_resetwifi, getString(R.string.dev_reset_wifi)));
			}
		}

		DevInfo info = MyUtils.getDevByHandle(handle, isPhoneUser);
		if(info != null &&  info.isUpgradeRead()){
			titles.add(new MoreMenuData(R.drawable.more_menu_upgrade, getString(R.string.more_menu_upgrade)));
			if(!DevUpgradeRunCheck.getInstance().findCheckedDev(info.sn))
				setMoreMenuDrawable(R.drawable.title_more_menu_upgrade);
		}
		
		setMoreMenu(true,titles,new  CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
				// Fetches the device again at click time; a missing or offline device only gets a
				// toast, and each other item is matched by its localized text.
				DevInfo dev = initData();
				if (dev == null || !dev.is_online){
					AlertToast.showAlert(LedeTabActivity.this, getString((R.string.sys_dev_offline)));
					return;
				}else if(item.equals(getString(R.string.dev_settings_info))) {
					UIHelper.showEPlugDevInfoPage(LedeTabActivity.this, dev);
				}else if(item.equals(getString(R.string.system_settings))) {
					UIHelper.showSystemSettingPage(LedeTabActivity.this,  handle, 7);
				}
				else if (item.equals(getString(R.string.sys_dev_reroot))){
					showRebootDialog(dev);
				}
				else if (item.equals(getString(R.string.dev_restore))){
					showRestoreDialog(dev.handle);
				}
				else if (item.equals(getString(R.string.dev_reset_wifi))){
					UIHelper.showResetDevWifiPage(LedeTabActivity.this, handle);
				}
				else if(item.equals(getString( R.string.more_menu_upgrade))){
					// Starts the upgrade download and closes this screen.
					if(dev.isUpgradeRead()){
						dev.upInfo.download();
						finish();
					}
				}
			}
		});
	}
	
	private boolean getTimerInfo(){
		// Resolves the device's type class and gets its timer API from it; if the type lookup
		// returns null, a timerObj from an earlier call stays in use.
		WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
		if(wudev != null){
			timerObj = wudev.getTimerApi(dev);
		}
		
		if(timerObj == null){
			return false;
		}
		
		timers = timerObj.getTimers();
		if(null != timers){
			timerCount = timers.length;
		}
		return true;
	}
	
	/**
	 * Clears the title buttons in both branches, so repeated calls never stack more than one add
	 * button, which reports to this activity's onClick.
	 */
	private void setAddBtnVisible(boolean isVisible){
		if(isVisible){
			cleranTitleButton();
			addTitleButton(R.drawable.com_title_add, this);
		}else{
			cleranTitleButton();
		}
	}
	
	private void showStyeChooseDialog(){
		final StripDialog dialog = new StripDialog(LedeTabActivity.this);
		// Each supported style is an index into style_names (0 on/off, 1 period), so every value
		// must be 0 or 1; for example, styles {1} gives a single "period" item.
		int[] styles = timerObj.getSupportTimerSytle();
		String[] items = new String[styles.length];
		
		String[] style_names = new String[]{getString(R.string.timer_style_onoff),getString(R.string.timer_style_period)};
		for (int j = 0; j < items.length; j++) {
			items[j] = style_names[styles[j]];
		}
		dialog.setItems(items);
		dialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
			@Override
			public void onItemClick(StripDialog dialog, String item, int position) {
				// Maps the chosen name back to its style number, passed as the last argument of
				// gotoTimerEditPage.
				if(item.equals(getString(R.string.timer_style_onoff))) {
					dialog.dismiss();
					timerObj.gotoTimerEditPage(LedeTabActivity.this, handle, 0, 0);
				} else if(item.equals(getString(R.string.timer_style_period))) {
					dialog.dismiss();
					timerObj.gotoTimerEditPage(LedeTabActivity.this, handle, 0, 1);
				}
			}
		});
		dialog.show();
	}
	
    private void timerListAddBtnClick() {
		// Refreshes dev first, because getTimerInfo resolves the timer API from it.
		initData();
    	if (getTimerInfo() == false){
    		return;
    	}
    	
    	// With 20 timers already present the limit toast is shown; 19 still opens the style
    	// chooser.
    	if (timerCount >= 20) {// 最多支持20条定时器
    		AlertToast.showAlert(this, String.format(getString(R.string.v3_board_max_timer), 20));
    	} else {
    		showStyeChooseDialog();
    	}
    }
    private void pictureAddBtnClick(){
    	// Forwards to the picture tab only when it is the child activity currently shown.
    	Activity activity = getCurrentActivity();
		if (activity instanceof LedePictureColorPickActivity){
			LedePictureColorPickActivity a = (LedePictureColorPickActivity)activity;
			a.showPickPictureDialog();
		}
    }
	
	private void showRebootDialog(final DevInfo dev){
		CustomSlidDialog dialog = CustomSlidDialog.msgDevRebootDialog(this, dev.handle, MyUtils.formatSnShow(dev.sn));
		dialog.show();
	}
	
	private void showRestoreDialog(final int handle){
		final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(this);
		dialog.setMsg(getString(R.string.slave_restore_sure));
		dialog.setTitle(getString(R.string.warn));
		dialog.setPositiveButton(getString(R.string.common_ok), new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A return of 0 means the factory reset was accepted: the screen closes and a
				// toast confirms it; any other code is shown as an error.
				int ret = CLib.ClSetDevRestoreFactory(handle);
				if(ret == 0){
					finish();
					AlertToast.showAlert(LedeTabActivity.this, getString(R.string.sys_dev_restore_ok));
				}else{
					CLib.showRSErro(LedeTabActivity.this, ret);
				}
				// Dismissed on both outcomes.
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(getString(R.string.slave_reboot_cancel), new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	private void initPage()
	{
		
		// Tab ids are the localized tab titles, and the listener and onClick compare against the
		// same strings.
		currentPage = getString(R.string.lede_tab_colorpanel);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		
		Intent intent1 = new Intent(this, LedePanelActivity.class);
		intent1.putExtras(Extras);
		
		Intent intent2 = new Intent(this, LedePictureColorPickActivity.class);
		intent2.putExtras(Extras);

		Intent intent4 = new Intent(this, LedeScenceActivity.class);
		intent4.putExtras(Extras);

		Intent intent5 = new Intent(this, LedeLightSettingsActivity.class);
		intent5.putExtras(Extras);
		
		// Prepares the host before any addTab call.
		tabHost.setup();
		//========================================
		View v = inflater.inflate(R.layout.tabwidget, null);
		tvTab1 = new TabwidgetHolder();
		tvTab1.initHolderView(v);
		tvTab1.tabwidget_title.setText(getString(R.string.lede_tab_colorpanel));
		tvTab1.img_line.setImageResource(R.drawable.lede_tab_panel_focus);
		//========================================
		View v1 = inflater.inflate(R.layout.tabwidget, null);
		tvTab2 = new TabwidgetHolder();
		tvTab2.initHolderView(v1);
		tvTab2.tabwidget_title.setText(getString(R.string.lede_tab_picture));
		tvTab2.img_line.setImageResource(R.drawable.lede_tab_picture);
		//========================================
		View v2 = inflater.inflate(R.layout.tabwidget, null);
		tvTab3 = new TabwidgetHolder();
		tvTab3.initHolderView(v2);
		tvTab3.tabwidget_title.setText(getString(R.string.tab_scene));
		tvTab3.img_line.setImageResource(R.drawable.lede_tab_scene);
		//========================================
		View v3 = inflater.inflate(R.layout.tabwidget, null);
		tvTab4 = new TabwidgetHolder();
		tvTab4.initHolderView(v3);
		tvTab4.tabwidget_title.setText(getString(R.string.tab_settings));
		tvTab4.img_line.setImageResource(R.drawable.lede_tab_setting_focus);
		
		// The first tab's highlight is set by hand, because the change listener is attached only
		// after the tabs are added.
		clearTabImgFilter();
		tvTab1.img_line.setImageResource(R.drawable.lede_tab_panel_focus);
		tvTab1.tabwidget_title.setTextColor(fontFocusColor);
				
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.lede_tab_colorpanel)).setIndicator(v).setContent(intent1));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.lede_tab_picture)).setIndicator(v1).setContent(intent2));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_scene)).setIndicator(v2).setContent(intent4));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_settings)).setIndicator(v3).setContent(intent5));
		
		tabHost.setOnTabChangedListener(MyTabChangedListener);
		tabHost.setCurrentTab(0);
		// Same tab row colour the listener uses for the colour panel tab.
		setTabItemBackgroudColor(getResources().getColor(R.color.foreground_light));
	}
	
	private TabHost.OnTabChangeListener MyTabChangedListener =new TabHost.OnTabChangeListener(){
		// Resets every indicator, highlights the selected one and sets the title background. The
		// back button shows only on the colour panel tab, the add button only on the picture tab,
		// and the more menu is always hidden.
		@Override
		public void onTabChanged(String tabId) {

			clearTabImgFilter();
			currentPage = tabId;

			boolean isMoreButton = false;
			boolean isAddBtn = false;
			
			// Refreshes dev on every switch, before the title buttons are rebuilt.
			initData();
			
			if(getString(R.string.lede_tab_colorpanel).equals(tabId))
			{
				tvTab1.img_line.setImageResource(R.drawable.lede_tab_panel_focus);
				tvTab1.tabwidget_title.setTextColor(fontFocusColor);
				
				isMoreButton = true;
				isAddBtn = false;

				setTitleBackgroudColor(0);
			}
			else if(getString(R.string.lede_tab_picture).equals(tabId))
			{
				tvTab2.img_line.setImageResource(R.drawable.lede_tab_picture_focus);
				tvTab2.tabwidget_title.setTextColor(fontFocusColor);
				
				isMoreButton = false;
				isAddBtn = true;
				
				setTitleBackgrouDrawable(getResources().getDrawable(R.drawable.lede_picture_page_title_bg));
			}
			else if(getString(R.string.tab_scene).equals(tabId))
			{
				tvTab3.img_line.setImageResource(R.drawable.lede_tab_scene_focus);
				tvTab3.tabwidget_title.setTextColor(fontFocusColor);
				
				isMoreButton = false;
				isAddBtn = false;
				
				setTitleBackgroudColor(0);
			}
			else if(getString(R.string.tab_settings).equals(tabId))
			{
				tvTab4.img_line.setImageResource(R.drawable.lede_tab_setting_focus);
				tvTab4.tabwidget_title.setTextColor(fontFocusColor);
				
				isMoreButton = false;
				isAddBtn = false;
				setTitleBackgroudColor(getResources().getColor(R.color.dark));
			}
			
			// Tab row colour follows the selected id: foreground_light for the colour panel, dark
			// for the timer id and background for the rest.
			if(getString(R.string.lede_tab_colorpanel).equals(tabId)){
				setTabItemBackgroudColor(getResources().getColor(R.color.foreground_light));
			} else if(getString(R.string.lede_panel_timer).equals(tabId)){
				setTabItemBackgroudColor(getResources().getColor(R.color.dark));
			} else{
				setTabItemBackgroudColor(getResources().getColor(R.color.background));
			}
			
			setBackButtonVisibility(isMoreButton);
			setMoreMenuVisible(false);
			setAddBtnVisible(isAddBtn);
		}
	};
	
	/**
	 * Colours the indicator views of all four tabs.
	 */
	private void setTabItemBackgroudColor(int backgroudColor){
		tvTab1.content.setBackgroundColor(backgroudColor);
		tvTab2.content.setBackgroundColor(backgroudColor);
		tvTab3.content.setBackgroundColor(backgroudColor);
		tvTab4.content.setBackgroundColor(backgroudColor);
	}
	
	/**
	 * Puts every tab back to its unselected icon and fontColor, before the caller highlights one.
	 */
	private void clearTabImgFilter()
	{
		tvTab1.img_line.setImageResource(R.drawable.lede_tab_panel);
		tvTab2.img_line.setImageResource(R.drawable.lede_tab_picture);
		tvTab3.img_line.setImageResource(R.drawable.lede_tab_scene);
		tvTab4.img_line.setImageResource(R.drawable.lede_tab_setting);
		
		tvTab1.tabwidget_title.setTextColor(fontColor);
		tvTab2.tabwidget_title.setTextColor(fontColor);
		tvTab3.tabwidget_title.setTextColor(fontColor);
		tvTab4.tabwidget_title.setTextColor(fontColor);
	}
	
	public class TabwidgetHolder
	{
		ImageView img_line;
		TextView tabwidget_title;
		View content;
		public void initHolderView(View v)
		{
			this.content = v;
			this.tabwidget_title = (TextView)v.findViewById(R.id.TextView_tabwidget_title);
			this.img_line = (ImageView)v.findViewById(R.id.ImageView_tabwidget_line);
			v.findViewById(R.id.View_tab_line).setVisibility(View.GONE);
			
			this.img_line.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
		}
	}
	
	@Override
	public void onClick(View v){
		//判断当前页面
		if(getString(R.string.lede_tab_picture).equals(currentPage)){//图片调色
			pictureAddBtnClick();
		} else if(getString(R.string.tab_settings).equals(currentPage)){//设置
			timerListAddBtnClick();
		}
		
	}
}
