/*
 * Hosts two tabs, a device list and a group list, each an embedded activity given the same launch
 * extras, plus a left more-menu whose items depend on phone-user status, language and config
 * flags. The tab tags are the localized tab titles, so currentPage, the tab listener and the add
 * button all compare against deviceStr and groupStr. The add button opens the add-device dialog on
 * the device tab and the group edit page otherwise. On create it also registers itself, with its
 * extras, as the main activity in ActivityManagement.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.view.MoreMenu;

public class WujiaListTabActivity extends BaseTabActivity{

	private Bundle Extras;
	private int handle;
	private TabwidgetHolder tvTab1 ,tvTab2 ;
	private String currentPage;
	private String deviceStr,groupStr;
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initPage and initMoreMenu, which read Extras, handle, deviceStr and
		// groupStr.
		getExtraData();
		setContentView(R.layout.viewpager);
		setTitleVisibility(true);
		setTitle(getString(R.string.v3_list_back_title));
		setBackBtnImg(R.drawable.list_more_menu_btn);
		initPage();
		initMoreMenu();
		addTitleAddBtn();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Hides the more menu each time the page comes back to the front.
		setMoreMenuVisible(false);
	}
	
	private void addTitleAddBtn(){
		addTitleButton(R.drawable.list_add_btn, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addDevStripDialog();
			}
		});
	}
	/**
	 * 添加设备和分组
	 */
	public void addDevStripDialog() {
		// currentPage is first set in initPage; any tab other than devices counts as the group
		// tab.
		if (currentPage.equals(deviceStr)) {
			UIHelper.showAddDevDialog(this, handle);
		} else {
			UIHelper.showEditGroupPage(this, handle);
		}
	}
	
	private void getExtraData() {
		Extras = this.getIntent().getExtras();
		// An empty Bundle is used instead of null so putExtras and getInt need no checks; handle
		// then defaults to 0.
		if (Extras == null) {
			Extras = new Bundle();
		}
		handle = Extras.getInt("handle", 0);
		// These titles double as tab tags, so they must differ for onTabChanged to tell the tabs
		// apart.
		deviceStr=getString(R.string.device);
		groupStr=getString(R.string.list_tab_group);
		ActivityManagement.ActivityData data = new ActivityManagement.ActivityData(this,Extras);
		ActivityManagement.getInstance().setMainActivity(data);
	}

	private void initMoreMenu() {
		MoreMenu moreMenu = new MoreMenu();
		moreMenu.setActivity(this, handle);
		// Phone users get the password item and later the switch item instead of quit; others get
		// the phone item only when phone is supported and the language is "zh".
		if (isPhoneUser) {
			moreMenu.add(MoreMenu.ItemId.PHONE_PWD);
		} else if (ConfigUtils.is_support_phone && "zh".equals(language)) {
			moreMenu.add(MoreMenu.ItemId.PHONE);
		}
		if (ConfigUtils.isWujia() ||ConfigUtils.supportFAQ) {
			moreMenu.add(MoreMenu.ItemId.FAQ);
		}
		// Config code receives the menu after the FAQ item and before ABOUT is added.
		ConfigUtils.setListMoreMenu(moreMenu);
		moreMenu.add(MoreMenu.ItemId.ABOUT);
		if (isPhoneUser) {
			moreMenu.add(MoreMenu.ItemId.PHONE_SWITCH);
		} else {
			moreMenu.add(MoreMenu.ItemId.QUIT);
		}

		moreMenu.addToActivity(true);
		setLeftMoreMenuDismissTouchOutSize();
	}

	private void initPage() {
		// Starts on the device tab, matching setCurrentTab(0) below.
		currentPage = deviceStr;
		Intent intent1 = new Intent(this, WujiaListActivity.class);
		intent1.putExtras(Extras);
		Intent intent2 = new Intent(this, WujiaListGroupActivity.class);
		intent2.putExtras(Extras);
		tabHost.setup();
		View tabwidget1 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab1 = new TabwidgetHolder();
		tvTab1.initHolderView(tabwidget1);
		tvTab1.tabwidget_title.setText(deviceStr);
		tvTab1.img_line.setImageResource(R.drawable.tab_dev);
		View tabwidget2 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab2 = new TabwidgetHolder();
		tvTab2.initHolderView(tabwidget2);
		tvTab2.tabwidget_title.setText(groupStr);
		tvTab2.img_line.setImageResource(R.drawable.img_tab_list_group);
		
		
		// Everything is grayed, then the device title gets main_color, giving the first tab its
		// selected look before any change event.
		clearTabImgFilter();
		tvTab1.tabwidget_title.setTextColor(main_color);
		tabHost.addTab(tabHost.newTabSpec(deviceStr).setIndicator(tabwidget1).setContent(intent1));
		tabHost.addTab(tabHost.newTabSpec(groupStr).setIndicator(tabwidget2).setContent(intent2));
		tabHost.setOnTabChangedListener(MyTabChangedListener);
		tabHost.setCurrentTab(0);
		// Called directly so the device icon is tinted even if no change event fires for the first
		// tab.
		setCurrentTabImg(0);
	}
	private void clearTabImgFilter() {
		tvTab1.img_line.setColorFilter(main_gray_color);
		tvTab2.img_line.setColorFilter(main_gray_color);
		tvTab1.tabwidget_title.setTextColor(main_gray_color);
		tvTab2.tabwidget_title.setTextColor(main_gray_color);
	}
	
	public class TabwidgetHolder {
		TextView tabwidget_title;
		ImageView img_line;
		public void initHolderView(View v){
			tabwidget_title=(TextView) v.findViewById(R.id.TextView_tabwidget_title);
			img_line=(ImageView) v.findViewById(R.id.ImageView_tabwidget_line);
		}
	}
	
	private void setCurrentTabImg(int index) {
		// Both cases set the same drawables; the index only decides whether the device icon is
		// tinted main or gray.
		int device = R.drawable.tab_dev, group = R.drawable.img_tab_list_group;
		
		switch (index) {
		case 0:
			device = R.drawable.tab_dev;
			group = R.drawable.img_tab_list_group;
			tvTab1.img_line.setColorFilter(main_color);
			break;
		case 1:
			group = R.drawable.img_tab_list_group;
			device = R.drawable.tab_dev;
			tvTab1.img_line.setColorFilter(main_gray_color);
			break;
		}
		tvTab1.img_line.setImageResource(device);
		tvTab2.img_line.setImageResource(group);
	}
	
	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String tabId) {
			// The tag is the tab title, e.g. groupStr when the group tab is picked, which
			// addDevStripDialog then reads.
			currentPage = tabId;
			// Both tabs go gray first so only the chosen one ends in main_color.
			clearTabImgFilter();
			if (deviceStr.equals(tabId)) {
				setCurrentTabImg(0);
				tvTab1.img_line.setColorFilter(main_color);
				tvTab1.tabwidget_title.setTextColor(main_color);
			} else if (groupStr.equals(tabId)) {
				setCurrentTabImg(1);
				tvTab2.img_line.setColorFilter(main_color);
				tvTab2.tabwidget_title.setTextColor(main_color);
			} 
		}
	};

}
