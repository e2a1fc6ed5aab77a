/*
 * Hosts a two-tab screen for one device, identified by an integer handle from the launching
 * intent. The first tab shows the control activity and the second shows the smart-settings
 * activity, and both are started with the same prepared copy of the intent extras. Each tab change
 * records the selected tab id, re-reads the device, recolors the tab indicators and shows the
 * more-menu only on the control tab. onStart rebuilds that menu while the control tab is current,
 * and each menu choice re-fetches the device before acting on it.
 */
package com.galmevo.thermost;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.AirPlugListActivty;
import com.galmevo.airplug.AppAboutActivity;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.ThermostSmartSettingsActivity;

import java.util.ArrayList;
import java.util.List;

public class ThermostTabActivity extends BaseTabActivity {

	/**
	 * Copy of the incoming extras with ShowTitle false and is_from_list set to the inverse of
	 * isPhoneUser, handed to both tab activities.
	 */
	private Bundle Extras;
	/**
	 * Device handle read from the intent, or 0 when absent; used for every device lookup and to
	 * filter callbacks.
	 */
	private int handle;
	private DevInfo dev;

	/**
	 * Id of the selected tab, which is one of the two tab-spec strings; initPage sets it to the
	 * control tab id.
	 */
	private String currentPage;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before initPage, which copies Extras into both tab intents.
		getExtraData();
		setContentView(R.layout.viewpager);
		setTitleVisibility(true);
		setTitle(this.getString(R.string.v3_tab));

		initPage();

	}

	private void getExtraData()
	{
		Bundle bundle=this.getIntent().getExtras();
		handle=bundle.getInt("handle",0);
		// Copying keeps the added flags out of the launching intent's own extras.
		Extras=new Bundle(bundle);
		Extras.putBoolean("ShowTitle", false);
		Extras.putBoolean("is_from_list",!isPhoneUser);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		initData();
		// The menu is rebuilt only while the control tab shows, so returning to the screen
		// refreshes the upgrade entry.
		if(currentPage!=null)
		{
			if(this.getString(R.string.v3_tab_control).equals(currentPage))
			{
				initMenu();
			}
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}
	/**
	 * Re-reads the device by handle and shows its name as the title; the title is left unchanged
	 * when the lookup returns null.
	 */
	public DevInfo initData() {
		dev=MyUtils.getDevByHandle(handle, isPhoneUser);
		if(dev!=null){
			setTitle(WuDev.getWuDevName(dev));
		}
		return dev;
	}
	@Override
	public void onClickImageMore() {
		// On the first tap for a device with an upgrade ready, its serial is recorded in the
		// shared DevUpgradeRunCheck instance and the normal menu icon is restored; later taps find
		// the serial and do nothing.
		DevInfo dev=MyUtils.getDevByHandle(handle, isPhoneUser);
		if (dev!=null && dev.isUpgradeRead()) {
			if (!DevUpgradeRunCheck.getInstance().findCheckedDev(dev.sn)) {
				DevUpgradeRunCheck.getInstance().addCheckedDev(dev.sn);
				restoreMoreMenu();
			}
		}
	}
	private void initMenu() {
			// Entries are added in this order: settings, reboot, upgrade (only when the device
			// reports an upgrade ready), about. The highlighted menu icon is set only until
			// onClickImageMore records the serial.
			List<MoreMenuData> datas = new ArrayList<MoreMenuData>();
			datas.add(new MoreMenuData(R.drawable.air_plug_menu_settin, getString(R.string.system_settings)));
			datas.add(new MoreMenuData(R.drawable.more_menu_reboot,  getString(R.string.sys_dev_reroot)));
			DevInfo dev=MyUtils.getDevByHandle(handle, isPhoneUser);
			if (dev!=null && dev.isUpgradeRead()) {
				datas.add(new MoreMenuData(R.drawable.more_menu_upgrade, getString(R.string.more_menu_upgrade)));
				if (!DevUpgradeRunCheck.getInstance().findCheckedDev(dev.sn)) {
					setMoreMenuDrawable(R.drawable.title_more_menu_upgrade);
				}
			}
			datas.add(new MoreMenuData(R.drawable.air_plug_menu_about,  getString(R.string.sys_settings_about)));
			CLib.UserLookup(handle);
		// The choice is matched by text against the same string resources used to build the
		// entries, so the labels must stay identical.
		setMoreMenu(true, datas, new CustomDialogInterface.OnClickListener() {
		
		@Override
		public void onClick(CustomDialogInterface dialog, int which,
				CharSequence chars) {
			// The device is fetched again at click time because its state may have changed since
			// the menu was built.
			DevInfo dev=initData();
			if (chars.equals(getString(R.string.sys_settings_about))) {
				//关于
				Intent intent = new Intent();
				intent.putExtra("handle", handle);
				intent.putExtra("is_v3_list",true);
				intent.setClass(ThermostTabActivity.this, AppAboutActivity.class);
				startActivity(intent);
				return;
			}
			if (chars.equals(getString(R.string.system_settings))) {
				//系统设置
				UIHelper.showSystemSettingPage(ThermostTabActivity.this, handle, 2);
				return;
			}
			if (chars.equals(getString(R.string.sys_dev_reroot))) {
				//重启
				if(dev!=null && dev.is_online){
					// Reboot is offered only for online devices; otherwise an offline toast is
					// shown.
					showRebootDialog(dev);
				}else {
					AlertToast.showAlert(ThermostTabActivity.this, getString(R.string.sys_dev_offline));
				}
				return;
			}
			if (chars.equals(getString(R.string.more_menu_upgrade))) {
				//升级
				if (dev!=null && dev.isUpgradeRead()) {
					// Starts the download with the list screen's handler as its callback, then
					// closes this screen.
					dev.upInfo.setDownLoadCallbackHandler(AirPlugListActivty.showUpgradeHandler);
					dev.upInfo.download();
					finish();
				}
			}
		}
	});
}

	private void showRebootDialog(DevInfo dev) {
		String defName = MyUtils.formatSnShow(dev.sn);
		CustomSlidDialog.msgDevRebootDialog(this, dev.handle, defName).show();
	}

	/**
	 * Indicator holders are created in initPage and must exist before clearTabImgFilter or the tab
	 * listener run.
	 */
	private TabwidgetHolder tvTab1, tvTab2;

	private void initPage()
	{

		// 初始化TabActivity
		currentPage=getString(R.string.v3_tab_control);

		Intent controlInent=new Intent(this, VRVCtrlActivity.class);
		controlInent.putExtras(Extras);
		Intent settingIntent=new Intent(this, ThermostSmartSettingsActivity.class);
		settingIntent.putExtras(Extras);

		tabHost.setup();
		View v_control = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab1 = new TabwidgetHolder();
		tvTab1.initHolderView(v_control);
		tvTab1.tabwidget_title.setText(getString(R.string.gatelock_control));
		tvTab1.img_line.setImageResource(R.drawable.img_ap_tab_panel);

		View v_settings = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab2 = new TabwidgetHolder();
		tvTab2.initHolderView(v_settings);
		tvTab2.tabwidget_title.setText(getString(R.string.tab_settings));
		tvTab2.img_line.setImageResource(R.drawable.img_ap_tab_setting);
		// Both indicators are grayed, then the first one is highlighted to match tab 0 being
		// selected.
		clearTabImgFilter();
		tvTab1.tabwidget_title.setTextColor(main_color);
		tvTab1.img_line.setColorFilter(main_color);
		// Tab ids are the string resources that onTabChanged compares against.
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.v3_tab_control)).setIndicator(v_control)
				.setContent(controlInent));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_settings)).setIndicator(v_settings)
				.setContent(settingIntent));
		tabHost.setOnTabChangedListener(MyTabChangedListener);
		tabHost.setCurrentTab(0);
		setCurrentTabImg(0);
	}

	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener()
	{

		@Override
		public void onTabChanged(String tabId)
		{
			currentPage=tabId;
			initData();
			clearTabImgFilter();
			cleranTitleButton();

			// On the control tab the back button and the more-menu are shown. On the settings tab
			// both are hidden. Any other id also hides both and highlights no tab.
			boolean isMoreVisiable = false;
			boolean isBackVisiable = true;
			if(getString(R.string.v3_tab_control).equals(tabId))
			{
				setCurrentTabImg(0);
				tvTab1.img_line.setColorFilter(main_color);
				tvTab1.tabwidget_title.setTextColor(main_color);
				isMoreVisiable = true;
			}
			else
			{
				if(getString(R.string.tab_settings).equals(tabId))
				{
					setCurrentTabImg(1);
					tvTab2.img_line.setColorFilter(main_color);
					tvTab2.tabwidget_title.setTextColor(main_color);
				}
				isBackVisiable = false;
			}
			setBackButtonVisibility(isBackVisiable);
			setMoreMenuVisible(isMoreVisiable);
		}
	};
	private void setCurrentTabImg(int index)
	{
	}

	private void clearTabImgFilter()
	{
		// Resets both indicators to gray; callers then recolor only the selected one.
		tvTab1.img_line.setColorFilter(main_gray_color);
		tvTab2.img_line.setColorFilter(main_gray_color);
		tvTab1.tabwidget_title.setTextColor(main_gray_color);
		tvTab2.tabwidget_title.setTextColor(main_gray_color);
	}
	@Override
	public void CallbackHandler(int event, int obj_handle, int err_no){
		super.CallbackHandler(event, obj_handle, err_no);
		// Events go to the base handler first; those for other devices return here.
		if (obj_handle!=handle) {
			return;
		}
	}

	/**
	 * Caches the title and line views of one inflated tabwidget layout; initHolderView must be
	 * called before either field is used.
	 */
	public class TabwidgetHolder{
		TextView tabwidget_title;
		ImageView img_line;
		public void initHolderView(View tabView){
			tabwidget_title=(TextView) tabView.findViewById(R.id.TextView_tabwidget_title);
			img_line=(ImageView) tabView.findViewById(R.id.ImageView_tabwidget_line);
		}
	}

}
