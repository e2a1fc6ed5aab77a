/*
 * Hosts a scene-panel device in a three-tab screen: control, history and settings. Each tab runs a
 * child activity that receives the same intent extras. The tab listener resets every tab's icon
 * and text color, then highlights the chosen tab. It also swaps the title bar between the device
 * name with an edit-rules button (control tab) and plain titles without title buttons (the other
 * tabs). While the screen is started, a static history helper loads records in the background.
 * onStop saves those records and drops the helper.
 */
package com.galmevo.rf.chengpu;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.SceneSmartSettingsActivity;
import com.galmevo.common.CommHistoryQueryHelper;
import com.galmevo.linkage.datas.LinkageManager;

import java.util.List;

public class ChengpuTab extends BaseTabActivity
{
	/**
	 * Static so the history tab activity can reach the helper this screen creates; it is null
	 * whenever this screen is stopped or construction failed.
	 */
	public static CommHistoryQueryHelper sharedHistoryQueryHelper;
	private int fontFocusColor;
	private int fontColor;
	/**
	 * Starts as a dp amount and is overwritten with its pixel value in onCreate; TabwidgetHolder
	 * pads each tab icon by it.
	 */
	private int imgPadding = 2;
	
	private TabwidgetHolder tvTab1;
	private TabwidgetHolder tvTab2;
	private TabwidgetHolder tvTab3;
	private DevInfo dev;
	private Obj obj;
	private int handle;
	private Bundle Extras;
	
	private int panelTabBgColor;
	private boolean isShowHistory;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Colors and padding are set before the tabs are built because TabwidgetHolder reads
		// fontFocusColor and imgPadding when each tab view is bound.
		fontFocusColor = Color.WHITE;
		fontColor = getResources().getColor(R.color.trans_font_light);
		imgPadding = ScreenUtil.dp2px(this, imgPadding);
		panelTabBgColor = getResources().getColor(R.color.rf_tab_bg);
		super.onCreate(savedInstanceState);
		getExtraData();
		setContentView(R.layout.viewpager);
		setTitleVisibility(true);
		initData();
		initPage();
		initMoreMenu();
		
		// initPage already selected tab 0; switching to tab 1 fires the tab listener, which
		// highlights the history tab and clears the title buttons.
		if (isShowHistory)
		{
			tabHost.setCurrentTab(1);
		}
	}
	
	private void getExtraData()
    {
        Extras = getIntent().getExtras();
        if(null != Extras)
        {
            handle = Extras.getInt("handle");
            isShowHistory = Extras.getBoolean("is_show_history", false);
            Extras.putInt("handle", handle);
        }
    }
	
	@Override
	protected void onStart()
	{
		super.onStart();
		  try
		  {//启动后台线程获取历史记录
			  // Created on every onStart and dropped in onStop. The static field holds at most
			  // one helper at a time.
			  sharedHistoryQueryHelper = new CommHistoryQueryHelper(CLibApplication.getAppContext(),handle,isPhoneUser);
		  } 
		  catch (Exception e) 
		  {
			  e.printStackTrace();
			  sharedHistoryQueryHelper = null;
		  }
		   
		  if (sharedHistoryQueryHelper != null) 
		  {
			  sharedHistoryQueryHelper.startQueryHistory();
		  }
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// Unsent history counts are cleared and loaded records saved before the reference is
		// dropped, so the next onStart builds a fresh helper.
		if(sharedHistoryQueryHelper!=null)
		{
			sharedHistoryQueryHelper.clearRemainCount();
			sharedHistoryQueryHelper.saveAllHistories();
			sharedHistoryQueryHelper = null;
		}
	}
	
	public void initData()
    {
		// Title falls back to the WuDev name lookup even when no device object is found.
		obj = UserManager.getObjByHandle(handle,isPhoneUser);
		if(null != obj && null != obj.dev_info )
			dev = obj.dev_info;
		
		setTitle(WuDev.getWuDevName(handle,isPhoneUser));
    }
	
	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener()
	{
		@Override
		public void onTabChanged(String tabId)
		{
			// initData resets the title to the device name on every switch, so the settings branch
			// below must set its own title afterwards.
			initData();
			boolean show = false;
			clearTabImgFilter();
			if (getString(R.string.gatelock_control).equals(tabId)){
				tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
				tvTab1.tabwidget_title.setTextColor(fontFocusColor);
				show = true;
				initMoreMenu();
			}else if (getString(R.string.gatelock_record).equals(tabId)){
				tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his_foc);
				tvTab2.tabwidget_title.setTextColor(fontFocusColor);
				cleranTitleButton();
			}
			else if (getString(R.string.tab_settings).equals(tabId)){
				setTitle(getString(R.string.tab_settings));
				tvTab3.img_line.setImageResource(R.drawable.lede_tab_setting_focus);
				tvTab3.tabwidget_title.setTextColor(fontFocusColor);
				cleranTitleButton();
			}
			// The back button is shown only while the control tab is active.
			setBackButtonVisibility(show);
		}
	};
	
	/**
     * 点击更多按钮回调
     */
    @Override
    public void onClickImageMore()
    {
    	//检查用户是否查看过版本更新
		DevInfo devInfo = MyUtils.getDevByHandle(handle,isPhoneUser);
		// Records the device serial as checked only once the user has read the upgrade notice, and
		// adds it only if it is not already recorded.
		if (devInfo != null && devInfo.isUpgradeRead())
		{
			if (!DevUpgradeRunCheck.getInstance().findCheckedDev(devInfo.sn))
			{
				DevUpgradeRunCheck.getInstance().addCheckedDev(devInfo.sn);
			}
		}
    }
	
	/**
     * 初始化更多按键
     */
	private void initMoreMenu()
	{
		addTitleBtn();
	}
	
	private void addTitleBtn()
	{
		addTitleButton(R.drawable.air_edit, new View.OnClickListener()
		{		
			@Override
			public void onClick(View v)
			{
				// With no linkage rules defined there is nothing to edit, so a notice dialog
				// replaces opening the editor.
				List rules = LinkageManager.getInstance().getRules();
				if (rules == null || rules.size() == 0)
				{
					showRemindDialog();
				}
				else
				{
			        Intent myIntent = new Intent();
			        myIntent.setClass(getApplicationContext(), ChengpuEditRulesActivity.class);//将要跳转的页面class
			        // Passes this screen's extras, including "handle", on to the rule editor.
			        myIntent.putExtras(Extras);
			        startActivity(myIntent);
				}
			}
		});
	}

	private void showRemindDialog()
	{
	   	float fontBig = this.getResources().getDimensionPixelSize(com.galmevo.airplug.R.dimen.text_size_big);
        final CustomSlidDialog cDialog = CustomSlidDialog.msgDialog(this);
        cDialog.setCancelable(true);
        cDialog.setTitle(getString(R.string.rf_hm_scenectrl_edit_remind));
        cDialog.setTitleSize(ScreenUtil.px2sp(this, fontBig), 2);
        cDialog.setMsgSize(ScreenUtil.px2sp(this, getResources().getDimensionPixelSize(R.dimen.text_size_default)));
        cDialog.setMsg(getString(R.string.rf_hm_scenectrl_edit_msg));
        cDialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() 
        {
                @Override
                public void onClick(View v)
                {
                    cDialog.dismiss();
                }
        });
        cDialog.show();
	}
	
	
	private void initPage()
	{
		// Tab order is control, history, settings; intent1 and intent2 are numbered in the
		// opposite order to their tabs.
		Intent intent2 = new Intent(this,ChengpuControlActivity.class);
		intent2.putExtras(Extras);
		
		Intent intent1 = new Intent(this,ChengpuHistoryActivity.class);
		intent1.putExtras(Extras);
		
		Intent intent3 = new Intent(this, SceneSmartSettingsActivity.class);
		intent3.putExtras(Extras);
		
		tabHost.setup();
		View view1 = LayoutInflater.from(this).inflate(
				R.layout.tabwidget, null);
		
		tvTab1 = new TabwidgetHolder();
		tvTab1.initHolderView(view1);
		tvTab1.tabwidget_title.setText(getString(R.string.gatelock_control));
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
		
		View view2 = LayoutInflater.from(this).inflate(
				R.layout.tabwidget, null);
		tvTab2 = new TabwidgetHolder();
		tvTab2.initHolderView(view2);
		tvTab2.tabwidget_title.setText(getString(R.string.gatelock_record));
		tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his);
		
		View view3 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab3 = new TabwidgetHolder();
		tvTab3.initHolderView(view3);
		tvTab3.tabwidget_title.setText(getString(R.string.tab_settings));
		tvTab3.img_line.setImageResource(R.drawable.lede_tab_setting);
		
		// Resets all three tabs to unfocused and then marks the control tab, matching the
		// setCurrentTab(0) that follows.
		clearTabImgFilter();
		tvTab1.tabwidget_title.setTextColor(fontFocusColor);
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
		
		// Tab tags are the localized label strings, and the change listener identifies tabs by
		// comparing against those same strings.
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_control)).setIndicator(view1).setContent(intent2));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_record)).setIndicator(view2).setContent(intent1));
	    tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_settings)).setIndicator(view3).setContent(intent3));

		tabHost.setOnTabChangedListener(MyTabChangedListener);
		tabHost.setCurrentTab(0);
		// Receives a color value, not a resource id, and paints every tab's whole indicator view
		// with it.
		setTabItemBackgroudColor(panelTabBgColor);
	}

	private void clearTabImgFilter()
	{
		tvTab1.img_line.clearColorFilter();
		tvTab2.img_line.clearColorFilter();
		tvTab3.img_line.clearColorFilter();

		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
		tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his);
		tvTab3.img_line.setImageResource(R.drawable.lede_tab_setting);

		tvTab1.tabwidget_title.setTextColor(fontColor);
		tvTab2.tabwidget_title.setTextColor(fontColor);
		tvTab3.tabwidget_title.setTextColor(fontColor);
	}

    private void setTabItemBackgroudColor(int imgResId)
    {
    	tvTab1.content.setBackgroundColor(imgResId);
    	tvTab2.content.setBackgroundColor(imgResId);
    	tvTab3.content.setBackgroundColor(imgResId);
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no)
    {
    	super.CallbackHandler(event, obj_handle, err_no);
    	switch(event)
    	{
    		case CLib.UE_INFO_MODIFY:
    			// Device info changes re-add the edit button to the title bar; this also happens
    			// while the history or settings tab is showing.
    			initMoreMenu();
    			break;
    	}
    }
	
	/** 
     * 构造底部Tab
     */
    public class TabwidgetHolder
    {
        /**
         * Holds the views of one tab indicator inflated from R.layout.tabwidget; content is the
         * indicator root that gets the tab background color.
         */
        TextView tabwidget_title;
        ImageView img_line;
        View content;

        public void initHolderView(View convertView)
        {
        	content = convertView;
            tabwidget_title = (TextView) convertView.findViewById(R.id.TextView_tabwidget_title);
            img_line = (ImageView) convertView.findViewById(R.id.ImageView_tabwidget_line);
            // Every tab's underline view uses the focus color regardless of selection; only the
            // icon and title change with focus.
            convertView.findViewById(R.id.View_tab_line).setBackgroundColor(fontFocusColor);
            img_line.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
        }
    }
    
}
