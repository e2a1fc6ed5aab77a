/*
 * Hosts a two-tab screen for one device: a control tab running InductionControlActivity and a
 * settings tab running InductionSmartSettingsActivity. onCreate reads the intent extras and adds
 * the handle to them. For a Slave with rfdev it also adds dev_type and sn, and initPage passes
 * that same bundle to both tab intents. Each tab is tagged with its localized title, and
 * MyTabChangedListener matches those titles to restyle the indicators, the background and the back
 * button. initData recomputes the window title on creation and on every tab switch.
 */
package com.galmevo.rf.induction;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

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
import com.galmevo.airplug.AirPlugListActivty;
import com.galmevo.airplug.AppAboutActivity;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.WujiaListActivity;
import com.galmevo.airplug.smartsettings.InductionSmartSettingsActivity;

import java.util.ArrayList;
import java.util.List;

public class InductionTabActivity extends BaseTabActivity
{
	private int handle;
	private Obj obj;

	private String currentPage;

	private int devType;

	private TabwidgetHolder tvTab1;
	private TabwidgetHolder tvTab3;
	private int fontColor;
	private int fontFocusColor;
	/**
	 * Padding in pixels around each tab icon; onCreate replaces it with 2 dp converted for the
	 * screen.
	 */
	private int imgPadding = 2;

	/**
	 * Comes from the is_show_history extra; when true, onCreate selects the first tab once the
	 * tabs exist.
	 */
	private boolean isShowHistory;

	private DevInfo devInfo = null;

	private int panelTabBgColor;
	
	private Bundle Extras;

	@Override
	protected void onCreate ( Bundle savedInstanceState )
	{
		// These colors and the padding are set before initPage because
		// TabwidgetHolder.initHolderView reads fontFocusColor and imgPadding while the tabs are
		// built.
		fontFocusColor = Color.WHITE;
		fontColor = getResources().getColor(R.color.trans_font_light);
		imgPadding = ScreenUtil.dp2px(this, 2.0F);

		panelTabBgColor = getResources().getColor(R.color.rf_tab_bg);

		super.onCreate(savedInstanceState);

		getExtraData();
		setContentView(R.layout.viewpager);
		
		setTitleVisibility(true);
		
		setTitle(this.getString(R.string.slave_magnet));
	
		initData();
		
		// Extras must be non-null here, so the activity expects to be started with extras; both
		// tab intents receive this bundle.
		Extras.putInt("handle", handle);

		if ( obj != null )
		{
			// The handle is expected to resolve to a Slave here; devType and sn are added only
			// when its rfdev is present.
			if ( ((Slave)obj).rfdev != null )
			{
				devType = ((Slave)obj).rfdev.dev_type;
				Extras.putInt("devType", devType);
				Extras.putLong("sn",obj.sn);
			}
		}

		initPage();

		if ( isShowHistory )
			tabHost.setCurrentTab(0);
	}

	private void getExtraData ()
	{
		Extras = getIntent().getExtras();
		if ( Extras != null )
		{
			handle = Extras.getInt("handle");
			isShowHistory = Extras.getBoolean("is_show_history", false);
		}
	}

	
	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener()
	{
		@Override
		public void onTabChanged ( String tabId )
		{
			// tabId is the localized tab title set in initPage, which the branches below compare
			// against.
			currentPage = tabId;			

			initData();

			// Both indicators are first reset to the unfocused look, so each branch only has to
			// style the selected tab.
			clearTabImgFilter();

			cleranTitleButton();

			boolean is_back_visibility = false;

			if ( getString(R.string.gatelock_control).equals(tabId) )
			{
				tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
				tvTab1.tabwidget_title.setTextColor(fontFocusColor);

				setTabItemBackgroudColor(panelTabBgColor);

				is_back_visibility = true;
			}
			else if ( getString(R.string.tab_settings).equals(tabId) )
			{
				// On the settings tab the icon and text of the selected tab take main_color, and
				// the control tab is tinted main_gray_color instead of the plain font color.
				tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set_foc);
				tvTab3.tabwidget_title.setTextColor(main_color);
				tvTab3.img_line.setColorFilter(main_color);

				tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
				tvTab1.img_line.setColorFilter(main_gray_color);
				tvTab1.tabwidget_title.setTextColor(main_gray_color);

				setTabItemBackgroudColor(Color.WHITE);
			}

			setMoreMenuGone(true);

			// The back button shows only on the control tab; is_back_visibility stays false for
			// settings and for any other tag.
			setBackButtonVisibility(is_back_visibility);

		}

	};


	public void initData ()
	{
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		String title = "";
		if(obj!=null)
		{
			// Title order: the group name under group control when it is non-empty (group_id
			// defaults to 0), otherwise the WuDev name of a Slave, and finally the object's own
			// name. A null object leaves the title empty.
			if ( Extras.getBoolean("is_group_ctrl", false) )
			{
				byte group_id =  Extras.getByte("group_id", (byte)0);
				RFDevGroupInfo rfGroup = RFDevGwInfo.getRFGroupInfoByDev(obj.dev_info, group_id);
				
				if (rfGroup != null && !TextUtils.isEmpty(rfGroup.name))
				{
					title = rfGroup.name;
				}
			}
			else
			{
				if(obj instanceof Slave)
					title = WuDev.getWuDevName((Slave)obj);
			}
			
		
			if(TextUtils.isEmpty(title))
				title = obj.getObjName();
			
		}
		
		setTitle(title);
	}

	@Override
	public void onClickImageMore ()
	{

		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);

		// Each device sn is recorded once in DevUpgradeRunCheck, so the menu is restored only on
		// the first press while an upgrade is ready for that device.
		if ( dev != null && dev.isUpgradeRead() && !DevUpgradeRunCheck.getInstance().findCheckedDev(dev.sn) )
		{
			DevUpgradeRunCheck.getInstance().addCheckedDev(dev.sn);
			restoreMoreMenu();
		}
	}

	
	
	@Deprecated
	private void initMoreMenu ()
	{
		// A single device info entry is added, and its icon depends on devType.
		List<MoreMenuData> fillList = new ArrayList<MoreMenuData>();
		
		int resId = R.drawable.img_rf_induction;
		
		if ( devType == 35 )
		{
			resId = R.drawable.img_gate_lock;
		}

		fillList.add(new MoreMenuData(resId, getString(R.string.dev_info_title)));
		

		setMoreMenu(true, fillList, new CustomDialogInterface.OnClickListener()
		{			
			@Override
			public void onClick ( CustomDialogInterface dialog, int which, CharSequence context )
			{				
				// The listener acts on the label text of the chosen entry.
				if ( context.equals(getString(R.string.sys_settings_about)) )
				{
					Intent intent = new Intent();
					intent.putExtra("handle", handle);
					intent.putExtra("is_v3_list", true);
					intent.setClass(InductionTabActivity.this, AppAboutActivity.class);
					startActivity(intent);

				}
				else if ( context.equals(getString(R.string.dev_info_title)) )
				{					
					if ( obj != null )
						UIHelper.showSlaveInfoPage(InductionTabActivity.this, obj);
				}
				else if ( context.equals(getString(R.string.sys_dev_reroot)) )
				{
					if ( devInfo != null && devInfo.is_online )
					{
						showRebootDialog(devInfo);
					}
					else
					{
						AlertToast.showAlert(InductionTabActivity.this, getString(R.string.sys_dev_offline));
					}
				}
				else if ( context.equals(getString(R.string.more_menu_upgrade)) )
				{
					// The download callback goes to the group list or the plain list screen
					// depending on ConfigUtils.is_support_group, and this screen then closes.
					if ( devInfo != null && devInfo.isUpgradeRead() )
					{
						if ( ConfigUtils.is_support_group )
							devInfo.upInfo.setDownLoadCallbackHandler(WujiaListActivity.showUpgradeHandler);
						else
							devInfo.upInfo.setDownLoadCallbackHandler(AirPlugListActivty.showUpgradeHandler);

						devInfo.upInfo.download();
						finish();
					}
				}
			}
		});
	}

	// 显示重启dialog
	private void showRebootDialog ( final DevInfo dev )
	{
		CustomSlidDialog.msgDevRebootDialog(this, dev.handle, MyUtils.formatSnShow(dev.sn)).show();
	}

	private void initPage ()
	{
		// The control tab is the starting page, matching the focused styling applied below and
		// setCurrentTab(0).
		currentPage = getString(R.string.gatelock_control);

		Intent it_ctrl = new Intent(this, InductionControlActivity.class);
		it_ctrl.putExtras(Extras);

		Intent it_set = new Intent(this, InductionSmartSettingsActivity.class);
		it_set.putExtras(Extras);

		tabHost.setup();

		View view_control = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab1 = new TabwidgetHolder();
		tvTab1.initHolderView(view_control);
		tvTab1.tabwidget_title.setText(getString(R.string.gatelock_control));
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);

		View view_set = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab3 = new TabwidgetHolder();
		tvTab3.initHolderView(view_set);
		tvTab3.tabwidget_title.setText(getString(R.string.tab_settings));
		tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set);

		// Focus styling for the control tab is applied here because the change listener is
		// attached only after the tabs are added.
		clearTabImgFilter();
		tvTab1.tabwidget_title.setTextColor(fontFocusColor);
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);

		// Each tab's tag is its localized title; MyTabChangedListener and currentPage rely on
		// these exact strings.
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_control)).setIndicator(view_control).setContent(it_ctrl));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_settings)).setIndicator(view_set).setContent(it_set));

		tabHost.setOnTabChangedListener(MyTabChangedListener);
		tabHost.setCurrentTab(0);

		setTabItemBackgroudColor(panelTabBgColor);

	}

	private void clearTabImgFilter ()
	{
		tvTab1.img_line.clearColorFilter();
		tvTab3.img_line.clearColorFilter();

		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
		tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set);

		tvTab1.tabwidget_title.setTextColor(fontColor);
		tvTab3.tabwidget_title.setTextColor(fontColor);
	}

	/**
	 * Holds one tab indicator's views; content is the whole indicator, which
	 * setTabItemBackgroudColor colors.
	 */
	public class TabwidgetHolder
	{
		View content;
		TextView tabwidget_title;
		ImageView img_line;

		public void initHolderView ( View view )
		{

			this.content = view;
			tabwidget_title = (TextView)view.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView)view.findViewById(R.id.ImageView_tabwidget_line);
			// The divider line takes fontFocusColor, which onCreate sets to white.
			view.findViewById(R.id.View_tab_line).setBackgroundColor(fontFocusColor);

			img_line.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
		}
	}

	private void setTabItemBackgroudColor ( int color )
	{
		tvTab1.content.setBackgroundColor(color);
		tvTab3.content.setBackgroundColor(color);

	}

}
