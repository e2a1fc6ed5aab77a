/*
 * Shows a lock device's pages as four tabs. Each tab is a separate activity, started from an
 * Intent that carries the same Extras bundle. onCreate reads the handle and flags from the
 * launching intent and looks up the device object to set the title. It then adds the device type
 * and serial number to Extras, builds the tabs and the overflow menu, and can open the history tab
 * straight away. All tab changes go through one listener, which refreshes the title, resets every
 * tab indicator to its plain icon and colour, and highlights the selected tab.
 */
package com.galmevo.rf.hutlon.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.eques.icvss.api.ICVSSUserInstance;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.AppAboutActivity;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.util.ArrayList;
import java.util.List;

public class HutlonTabActivity extends BaseTabActivity{
	/**
	 * Padding in pixels around each tab icon. onCreate replaces the starting value with 2dp
	 * converted for the screen density, before any holder reads it.
	 */
	private int imgPadding = 2;
	/**
	 * Text colour of tabs that are not selected. The selected tab uses fontFocusColor.
	 */
	private int fontColor;
	private int fontFocusColor;
	private int panelTabBgColor;
	/**
	 * One holder per tab indicator. Their order matches the order in which initPage adds the tabs
	 * (0 smart control, 1 user management, 2 history, 3 setting).
	 */
	private TabwidgetHolder tvTab0;
	private TabwidgetHolder tvTab1;
	private TabwidgetHolder tvTab2;
	private TabwidgetHolder tvTab3;
	private TabwidgetHolder tvTab4;
	
	// 窗口中携带的数据对象
	private Bundle Extras;
	
	// 标签切换监听器
	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {
		// The name argument is the tab tag, which initPage sets to the localized tab title, so it
		// is matched against the same string resources.
		public void onTabChanged(String name) {
			// Runs on every switch so the title reflects the current state of the device object.
			initData();
			// Every tab is reset before one is highlighted, so only the selected tab keeps the
			// pressed icon and the focus colour.
			clearTabImgFilter();
			cleranTitleButton();
			boolean showBackBt = false;
			if (getString(R.string.hutlon_smart_control).equals(name)) {
				tvTab0.img_line.setImageResource(R.drawable.hutlon_smart_control_p);
				tvTab0.tabwidget_title.setTextColor(fontFocusColor);
				// The back button is shown only on the smart-control tab and hidden on every other
				// tab.
				showBackBt = true;
			} else if (getString(R.string.hutlon_usermanage).equals(name)) {
				tvTab1.img_line.setImageResource(R.drawable.hutlon_user_manage_p);
				tvTab1.tabwidget_title.setTextColor(fontFocusColor);
			}else if (getString(R.string.hutlon_history).equals(name)) {
				tvTab2.img_line.setImageResource(R.drawable.hutlon_history_p);
				tvTab2.tabwidget_title.setTextColor(fontFocusColor);
			}else if (getString(R.string.hutlon_setting).equals(name)) {
				tvTab3.img_line.setImageResource(R.drawable.hutlon_setting_p);
				tvTab3.tabwidget_title.setTextColor(fontFocusColor);
			}else if ("\u732b\u773c".equals(name)) {
				tvTab4.img_line.setImageResource(R.drawable.eye_press);
				tvTab4.tabwidget_title.setTextColor(fontFocusColor);
			} 
			setBackButtonVisibility(showBackBt);
		}
	};
	
	/**
	 * 用于显示Tabwidget的布局
	 */
	public class TabwidgetHolder {
		View content;
		ImageView img_line;
		TextView tabwidget_title;
		
		/**
		 * Reads panelTabBgColor, fontFocusColor and imgPadding from the outer activity, so
		 * onCreate must set them before initPage creates holders.
		 */
		public void initHolderView(View wcontept){
			this.content = wcontept;
			tabwidget_title = (TextView)wcontept.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView)wcontept.findViewById(R.id.ImageView_tabwidget_line);
			wcontept.setBackgroundColor(panelTabBgColor);
			wcontept.findViewById(R.id.View_tab_line).setBackgroundColor(fontFocusColor);
			img_line.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
		}
	}
	
	// 数据对象
	private int handle;//主机句柄
	/**
	 * Set from the launching intent's "is_show_history" extra. When true, onCreate switches to the
	 * history tab (index 2).
	 */
	private boolean isShowHistory;
	private Obj obj;
	private DevInfo devInfo = null;
	private int devType;
	private ICVSSUserInstance icvss;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The colours and padding are set before any tab view is built, because TabwidgetHolder
		// applies them when it is initialised.
		fontFocusColor = Color.WHITE;
		fontColor = getResources().getColor(R.color.tab_text);
		imgPadding = ScreenUtil.dp2px(this, 2.0f);
		panelTabBgColor = getResources().getColor(R.color.transparent);
		super.onCreate(savedInstanceState);
		getExtraData();
		setContentView(R.layout.viewpager);
		setTitleVisibility(true);
		setTitle(getString(R.string.slave_hutlon_lock));
		// initData loads obj, which the device type and serial number below depend on.
		initData();
		// These values must be in Extras before initPage runs. putExtras copies the bundle's
		// entries into each tab intent at that moment, so later additions would not reach the tab
		// activities.
		Extras.putInt("handle", handle);
		if(obj!=null && ((Slave)obj).rfdev!=null){
			devType = ((Slave)obj).rfdev.dev_type;
			Extras.putInt("devType", devType);
			Extras.putLong("sn", obj.sn);
		}
		initPage();
		setMoreMenuGone(true);
		initMoreMenu();
		if(isShowHistory){
			// Index 2 is the history tab, given the order in which initPage adds the tabs.
			// Switching to it fires the listener, which moves the highlight.
			tabHost.setCurrentTab(2);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		HtlHelper.clearBitmaps();
	}

	/**
	 * 获取上下文传递的值
	 */
	private void getExtraData() {
		Extras = this.getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle");
			isShowHistory = Extras.getBoolean("is_show_history", false);
		} else {
			// Without extras an empty bundle is used, so later reads and putInt calls still work
			// and handle stays 0.
			Extras = new Bundle();
		}
	}
	
	/**
	 * Title rule: for group control with a group that has a non-empty name, the group name;
	 * otherwise, for a Slave, its WuDev name; if that is empty, the object's own name. If no
	 * object is found for the handle, the default lock title stays.
	 */
	private void initData() {
		obj = UserManager.getObjByHandle(handle,isPhoneUser);
		String name = getString(R.string.slave_hutlon_lock);
		if (obj != null) {
			if (Extras.getBoolean("is_group_ctrl", false)) {
				// The group id defaults to 0 when the extra is missing.
				byte group_id = Extras.getByte("group_id", (byte) 0);
				RFDevGroupInfo group_info = RFDevGwInfo.getRFGroupInfoByDev(obj.dev_info, group_id);
				if (group_info != null && !TextUtils.isEmpty(group_info.name))
					name = group_info.name;
			} else if (obj instanceof Slave) {
					name = WuDev.getWuDevName((Slave) obj);
			}
			if (TextUtils.isEmpty(name)) {
				name = obj.getObjName();
			}
		}
		this.setTitle(name);
	}
	
	@Override
	public void onClickImageMore() {
		// Acts only the first time the menu is opened for a device whose isUpgradeRead is true.
		// After that the serial number is recorded in DevUpgradeRunCheck, so later taps skip
		// restoreMoreMenu.
		DevInfo dev_info = MyUtils.getDevByHandle(handle,isPhoneUser);
		if (dev_info != null && dev_info.isUpgradeRead() && !DevUpgradeRunCheck.getInstance().findCheckedDev(dev_info.sn)) {
			DevUpgradeRunCheck.getInstance().addCheckedDev(dev_info.sn);
			restoreMoreMenu();
		}
	}
	
	/**
	 * 初始化更多下拉菜单
	 */
	private void initMoreMenu() {
		List<MoreMenuData> menu = new ArrayList<MoreMenuData>();
		menu.add(new MoreMenuData(R.drawable.hutlon_dev_icon, getString(R.string.dev_info_title)));
		
		// The listener chooses its action by the tapped item's label text, so each branch works
		// only if its label matches the string resource exactly.
		setMoreMenu(true, menu, new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface cdi, int which, CharSequence tag) {
				if (tag.equals(getString(R.string.sys_settings_about))) {
					Intent intent = new Intent();
					intent.putExtra("handle", handle);
					intent.putExtra("is_v3_list", true);
					intent.setClass(HutlonTabActivity.this, AppAboutActivity.class);
					startActivity(intent);
				} else if (tag.equals(getString(R.string.dev_info_title))) {
					// The slave is looked up again at tap time instead of reusing the earlier obj.
					obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
					if(obj != null){
						DevInfo info = new DevInfo();
						info.is_slave = true;
						info.sn = obj.sn;
						info.handle = obj.handle;
						// If the slave has no name, its serial number is shown as text (for
						// example, sn 12345 gives the nickname "12345").
						info.nickname = TextUtils.isEmpty(obj.name) ? String.valueOf(obj.sn) : obj.name;
						info.sub_type = obj.dev_info.sub_type;
						UIHelper.showEPlugDevInfoPage(HutlonTabActivity.this, info);
					}
				} else if (tag.equals(getString(R.string.sys_dev_reroot))) {
					// Reboot is offered only when devInfo is non-null and online. Otherwise an
					// offline toast is shown.
					if (devInfo != null && devInfo.is_online == true) {
						showRebootDialog(devInfo);
					} else {
						AlertToast.showAlert(HutlonTabActivity.this, getString(R.string.sys_dev_offline));
					}
				} 
			}
		});
	}
	
	private void showRebootDialog(DevInfo devInfo) {
		final CustomSlidDialog dialog = CustomSlidDialog.msgDevRebootDialog(this, devInfo.handle, MyUtils.formatSnShow(devInfo.sn));
        dialog.show();
	}
	
	@SuppressLint("InflateParams")
	private void initPage() {
		Intent intent = null;

		intent = new Intent(this, HutlonSmartControlActivity.class);
		intent.putExtras(Extras);		
		Intent intent1 = new Intent(this, HutlonUserManageActivity.class);
		intent1.putExtras(Extras);	
		Intent intent2 = new Intent(this, HutlonHistoryActivity.class);
		intent2.putExtras(Extras);	
		Intent intent3 = new Intent(this, HutlonSettingActivity.class);
		intent3.putExtras(Extras);
		Intent intent4 = new Intent(this, HutlonEquesActivity.class);
		intent4.putExtras(Extras);
		
		// TabHost needs setup before tabs can be added.
		tabHost.setup();
		View view = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab0 = new TabwidgetHolder();
		tvTab0.initHolderView(view);
		tvTab0.tabwidget_title.setText(getString(R.string.hutlon_smart_control));
		tvTab0.img_line.setImageResource(R.drawable.hutlon_smart_control);
		View view1 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab1 = new TabwidgetHolder();
		tvTab1.initHolderView(view1);
		tvTab1.tabwidget_title.setText(getString(R.string.hutlon_usermanage));
		tvTab1.img_line.setImageResource(R.drawable.hutlon_user_manage);
		View view2 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab2 = new TabwidgetHolder();
		tvTab2.initHolderView(view2);
		tvTab2.tabwidget_title.setText(getString(R.string.hutlon_history));
		tvTab2.img_line.setImageResource(R.drawable.hutlon_history);
		View view3 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab3 = new TabwidgetHolder();
		tvTab3.initHolderView(view3);
		tvTab3.tabwidget_title.setText(getString(R.string.hutlon_setting));
		tvTab3.img_line.setImageResource(R.drawable.hutlon_setting);
		View view4 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		// 背景图片滤镜,清数据
		clearTabImgFilter();
		// The first tab is highlighted by hand. The listener is attached only after the tabs are
		// added, and TabHost selects tab 0 on the first addTab without calling it, so it never
		// runs for the initial selection.
		tvTab0.tabwidget_title.setTextColor(fontFocusColor);
		tvTab0.img_line.setImageResource(R.drawable.hutlon_smart_control_p);
		
		// content page
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.hutlon_smart_control))
				.setIndicator(view).setContent(intent));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.hutlon_usermanage))
				.setIndicator(view1).setContent(intent1));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.hutlon_history))
				.setIndicator(view2).setContent(intent2));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.hutlon_setting))
				.setIndicator(view3).setContent(intent3));
		
		// 重要-设置切换Tab事件
		tabHost.setOnTabChangedListener(MyTabChangedListener);
		
		// 初始化标签1的数据
		tabHost.setCurrentTab(0);
		tabHost.setBackgroundResource(R.drawable.hutlon_tab_bg);
	}
	
	/**
	 * Restores the plain icon and the normal text colour on all four tabs. It relies on initPage
	 * having created every holder first.
	 */
	private void clearTabImgFilter() {
		tvTab0.img_line.setImageResource(R.drawable.hutlon_smart_control);
		tvTab1.img_line.setImageResource(R.drawable.hutlon_user_manage);
		tvTab2.img_line.setImageResource(R.drawable.hutlon_history);
		tvTab3.img_line.setImageResource(R.drawable.hutlon_setting);

		tvTab0.tabwidget_title.setTextColor(fontColor);
		tvTab1.tabwidget_title.setTextColor(fontColor);
		tvTab2.tabwidget_title.setTextColor(fontColor);
		tvTab3.tabwidget_title.setTextColor(fontColor);
	}
}
