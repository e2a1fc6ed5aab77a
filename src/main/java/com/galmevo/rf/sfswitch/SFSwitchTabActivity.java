/*
 * Hosts a device's two tabs, a control panel (MlSwitchCtrlPanelActivity) and a smart settings
 * page, and passes both the extras this activity received. onCreate reads the extras, resolves the
 * object and the title through initData, adds "devType" when the object is a Slave with an rfdev,
 * and then builds the tabs, so the added key reaches both child intents. Tab changes reload the
 * title, recolor the tab indicators and toggle the back button.
 */
package com.galmevo.rf.sfswitch;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.SFSwitchSmarSettingActivity;

@SuppressLint("NewApi")
public class SFSwitchTabActivity extends BaseTabActivity {
    
	private TabwidgetHolder tvTab1,tvTab2;
	private boolean isPhoneUser = false;
	private Obj obj = null;
	private Slave slave;
	/**
	 * Shared bundle given to both tabs. The launching intent must carry extras, because
	 * getExtraData reads from it without a null check.
	 */
	private Bundle Extras;
	private DevInfo devInfo=null;	
	private int handle;
	
	//页面编码
	private String currentPage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getExtraData();
		setContentView(R.layout.viewpager);
		setTitleVisibility(false);	
        setTitle(getString(R.string.rf_dhx_page_title));
        isPhoneUser = ConfigUtils.getAirPlugIsPhoneUser();
        initData();
        // Must come before initPage, because putExtras copies the bundle's contents into each
        // child intent when it is called.
        if(obj instanceof Slave) {
        	if(((Slave)obj).rfdev != null) {
        		Extras.putInt("devType", ((Slave)obj).rfdev.dev_type);
        	}

        }
		initPage();
	}
	
	
	private void getExtraData() {
		Intent intent = getIntent();
		Extras=intent.getExtras();
		handle = Extras.getInt("handle", 0);
	}
	
	/**
	 * Title precedence: the group name when is_group_ctrl is set and that group has a non-empty
	 * name, otherwise the WuDev name for a Slave, otherwise getObjName. If the object is not
	 * found, the title is left empty.
	 */
	public void initData() {
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		String title = "";
		if(obj != null) {

			if(Extras.getBoolean("is_group_ctrl", false)){
				byte group_id = Extras.getByte("group_id", (byte)0);
				RFDevGroupInfo groupInfo = RFDevGwInfo.getRFGroupInfoByDev(obj.dev_info, group_id);
				if(groupInfo != null && !TextUtils.isEmpty(groupInfo.name)) {
					title = groupInfo.name;
				}
			}
			else {
				if(obj instanceof Slave) {
					title = WuDev.getWuDevName((Slave) obj);
				}
			}


			if(TextUtils.isEmpty(title))
				title = obj.getObjName();
		}

		setTitle(title);
	}

	
	


	private void initPage() {
		// Tab tags are these resource strings, and MyTabChangedListener compares against the same
		// strings, so any tag change must be made in both places.
		currentPage = getString(R.string.gatelock_control);
		
		Intent panelIntent = new Intent(this, MlSwitchCtrlPanelActivity.class);
		panelIntent.putExtras(Extras);                  
		Intent settingsIntent = new Intent(this, SFSwitchSmarSettingActivity.class);
		settingsIntent.putExtras(Extras);
		        
		// 初始化Tabhost，分别设置两个标签页标题、内容
		tabHost.setup();
		
		View tabView1 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab1=new TabwidgetHolder();
		tvTab1.initHolderView(tabView1);
		tvTab1.tabwidget_title.setText(getString(R.string.curtain_tab_control));
		tvTab1.img_line.setImageResource(R.drawable.img_ap_tab_panel);

		
		View tabView2 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab2=new TabwidgetHolder();
		tvTab2.initHolderView(tabView2);
		tvTab2.tabwidget_title.setText(getString(R.string.tab_settings));
		tvTab2.img_line.setImageResource(R.drawable.lede_tab_setting);
		
					
		// Greys both tabs and then highlights the control tab directly, giving the starting look
		// before any tab change fires.
		clearTabImgFilter();

		tvTab1.tabwidget_title.setTextColor(main_color);
		tvTab1.img_line.setColorFilter(main_color);	

		
		tabHost.addTab(tabHost
				.newTabSpec(getString(R.string.gatelock_control))
				.setIndicator(tabView1)
				.setContent(panelIntent));

		tabHost.addTab(tabHost
				.newTabSpec(getString(R.string.tab_settings))
				.setIndicator(tabView2)
				.setContent(settingsIntent));
		
		
		
		tabHost.setOnTabChangedListener(MyTabChangedListener);// 设置监听事件
		
		
		tabHost.setCurrentTab(0); // 初始化值	
	}

	private TabHost.OnTabChangeListener  MyTabChangedListener = new TabHost.OnTabChangeListener () {

		@Override
		public void onTabChanged(String arg0) {
			currentPage = arg0;
			initData();
			clearTabImgFilter();
			cleranTitleButton();
			// The back button shows only on the control tab; any unmatched tag also hides it.
			boolean first = false;
			if(getString(R.string.gatelock_control).equals(arg0)){
				tvTab1.img_line.setColorFilter(main_color);
				tvTab1.tabwidget_title.setTextColor(main_color);
				first = true;
			}else if(getString(R.string.tab_settings).equals(arg0)){
				tvTab2.img_line.setColorFilter(main_color);
				tvTab2.tabwidget_title.setTextColor(main_color);
				first = false;
			}
			
			setBackButtonVisibility(first);
		}
	};
	
	@SuppressLint("NewApi")
	private void clearTabImgFilter() {
		 tvTab1.img_line.setColorFilter(main_gray_color);
		 tvTab2.img_line.setColorFilter(main_gray_color);
	
		 tvTab1.tabwidget_title.setTextColor(main_gray_color);
		 tvTab2.tabwidget_title.setTextColor(main_gray_color);
	}
	

	
	/**
	 * Caches the title and icon views of one inflated tab indicator, so they can be recolored
	 * without searching the view again.
	 */
	public class TabwidgetHolder{
		
		TextView tabwidget_title;
		ImageView img_line;
		
		public void initHolderView(View view){
			tabwidget_title=(TextView)view.findViewById(R.id.TextView_tabwidget_title);
			img_line=(ImageView)view.findViewById(R.id.ImageView_tabwidget_line);
			
		}
		
	}


	@Override
	public void CallbackHandler(int event, int obj_handle, int callback_handle) {

		// Logs obj_handle as eight-digit hex.
		Log.CLib.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, callback_handle));
		super.CallbackHandler(event, obj_handle, callback_handle);
		Log.Annotation.e("---Recv a Handle  mesage, event = "+event);
		// These events re-fetch the slave by this activity's own handle, not the callback's obj_handle
		// argument.
		if (event == CLib.UE_LOGOUT ||
				event == CLib.UE_LOGIN_OFFLINE ||
				event == CLib.UE_LOGIN_ONLINE ||
				event == CLib.UE_INFO_MODIFY ||
				event == CLib.UE_LOGIN_ERROR) {
			slave = (Slave) UserManager.getObjByHandle(this.handle, isPhoneUser);
		}
	}
}
