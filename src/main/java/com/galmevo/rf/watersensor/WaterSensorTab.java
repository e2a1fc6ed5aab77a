/*
 * Hosts a three-tab screen for one water sensor, with a control panel, a history view and
 * settings, each shown as its own activity. onCreate reads the device handle from the intent and
 * looks up the device object. It adds the handle, device type and serial to the same extras
 * bundle, then initPage passes that bundle to all three tab intents. A tab-change listener
 * recolours the tab indicators and switches the back button. When the device reports new-history
 * support, onStart builds a static history query helper, and onStop saves its histories and drops
 * it.
 */
package com.galmevo.rf.watersensor;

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
import com.galmevo.airplug.smartsettings.AlarmSlaveSmartSettingsActivity;
import com.galmevo.common.CommHistoryQueryHelper;
import com.galmevo.common.HistoryTransferHelper;

import java.util.ArrayList;
import java.util.List;

public class WaterSensorTab extends BaseTabActivity {
    private Obj obj;
    private int handle;
    private String currentPage;
    
    /**
     * The intent's extras bundle. onCreate adds handle, devType and sn to it before initPage hands
     * it to every tab intent.
     */
    private Bundle Extras;
    private TabwidgetHolder tvTab1;
    private TabwidgetHolder tvTab2;
    private TabwidgetHolder tvTab3;
    /**
     * Read from "is_show_history", default false; when true, onCreate switches to tab index 1
     * (history) once the tabs exist.
     */
    private boolean isShowHistory;
    private int devType;
    
    /**
     * Static, so it is not tied to one instance; it is non-null only between a successful onStart
     * on a device with new-history support and the next onStop.
     */
    public static CommHistoryQueryHelper sharedHistoryQueryHelper;
    private int panelTabBgColor;
    private int fontColor;
    private int fontFocusColor;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /*set tab normal font color*/
        this.fontFocusColor = Color.WHITE;
        this.fontColor = getResources().getColor(R.color.trans_font_light) ;
        // Converts 2 dp to pixels, replacing the field initializer's 2; TabwidgetHolder applies it
        // as icon padding, so it must be set before initPage.
        this.imgPadding = ScreenUtil.dp2px(this, 2);
        this.panelTabBgColor = this.getResources().getColor(R.color.rf_tab_bg);
        super.onCreate(savedInstanceState);
        getExtraData();
        setContentView(R.layout.viewpager);
        setTitleVisibility(true);
        // Needs handle from getExtraData, which runs first; otherwise the lookup would use 0.
        this.initData();
        Extras.putInt("handle", handle);
        // devType and sn are added only when the object has an rf device; otherwise the tabs
        // receive just the handle.
        if(this.obj!=null&&((Slave)obj).rfdev!=null){
        	devType  = ((Slave) obj).rfdev.dev_type;
        	Extras.putInt("devType", this.devType);
        	Extras.putLong("sn", obj.sn);
        }
        initPage();
        // isSupportNewHistory refetches obj and returns true only for a non-null object, so obj.sn
        // is reachable here.
        if(isSupportNewHistory()){
            HistoryTransferHelper.getInstance(this).transformHisToNew(this.obj.sn);
        }
        if(this.isShowHistory){
        	// Runs after initPage has attached the listener, so switching to the history tab also
        	// applies its highlight colours.
        	tabHost.setCurrentTab(1);
        }
    }
    
    private void getExtraData(){
        Bundle bundle = getIntent().getExtras();
        Extras = bundle;
        if (bundle != null) {
            handle = bundle.getInt("handle");
            isShowHistory = bundle.getBoolean("is_show_history", false);
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        if(null != currentPage){
            if(getString(R.string.gatelock_control).equals(currentPage)){                
            }
        }
        
        //设备支持查询历史
        if(isSupportNewHistory()){
            try {
                // A new helper is built on every start and dropped in onStop. If it fails to
                // build it stays null, and no query starts.
                sharedHistoryQueryHelper = new CommHistoryQueryHelper(CLibApplication.getAppContext(), handle, isPhoneUser);
            }catch(Exception e){
                e.printStackTrace();
                sharedHistoryQueryHelper = null;
            }
            // Only starts a query when construction succeeded; a failure leaves the helper null
            // and the screen works without history polling.
            if(null != sharedHistoryQueryHelper){
                sharedHistoryQueryHelper.startQueryHistory();  
            }
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        
        if(null != sharedHistoryQueryHelper){
            // Remaining counts are cleared before the forced save; nulling the helper afterwards
            // makes the next onStart build a fresh one.
            sharedHistoryQueryHelper.clearRemainCount();
            //为了确保历史记录保存后，下次打开是最新的，这里强制一次保存。 
            sharedHistoryQueryHelper.saveAllHistories();
            sharedHistoryQueryHelper = null;
        }
    }
    
    /**
     * Called on every tab change as well, so the title is refreshed from the current device object
     * each time.
     */
    public void initData(){
        this.obj = UserManager.getObjByHandle(this.handle,isPhoneUser);
        setTitle(WuDev.getWuDevName((Slave) obj));
    }


    private int imgPadding = 2;
    
    public class TabwidgetHolder {
        View content;
        TextView tabwidget_title;
        ImageView img_line;
        /**
         * Must run before the holder's fields are used. The tab underline view always gets the
         * focus colour, and the icon gets imgPadding on all sides.
         */
        public void initHolderView(View v) {
            content = v;
            tabwidget_title = (TextView) v.findViewById(R.id.TextView_tabwidget_title);
            img_line = (ImageView) v.findViewById(R.id.ImageView_tabwidget_line);
            View view = v.findViewById(R.id.View_tab_line);
            view.setBackgroundColor(fontFocusColor);
            
            img_line.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
        }
    }

    /**
     * Tab IDs are the localized strings used as tab tags in initPage, so matching uses the same
     * getString values. Every change first resets all tabs to plain icons and fontColor, then
     * highlights the selected one. For example, choosing settings gives tab 3 main_color, shows
     * the focused icons of tabs 1 and 2 tinted main_gray_color, and turns the background white.
     * isTransedTab is true only for the control tab, so the back button shows only there.
     */
    private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener(){
        public void onTabChanged(String tabId) {
            currentPage = tabId;
            initData();
            boolean isTransedTab = false;
            clearTabImgFilter();
            cleranTitleButton();
            if(getString(R.string.gatelock_control).equals(tabId)){            
                tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
                tvTab1.tabwidget_title.setTextColor(fontFocusColor);
                setTabItemBackgroudColor(panelTabBgColor);
                isTransedTab = true;
            }else if(getString(R.string.gatelock_record).equals(tabId)){
                tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his_foc);
                tvTab2.tabwidget_title.setTextColor(fontFocusColor);
                setTabItemBackgroudColor(panelTabBgColor);
            }else if(getString(R.string.tab_settings).equals(tabId)){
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
            setMoreMenuGone(true);
            setBackButtonVisibility(isTransedTab);
        }
    };

    @Deprecated
    private void initMoreMenu() {
    	
        List<MoreMenuData> moreMenuList = new ArrayList<MoreMenuData>();
        // A single entry; its click handler compares the operation name with the same string to
        // recognise it.
        moreMenuList.add(new MoreMenuData(R.drawable.img_rf_water_sensor, getString(R.string.dev_info_title)));
        setMoreMenu(true, moreMenuList, new CustomDialogInterface.OnClickListener(){

            @Override
            public void onClick(CustomDialogInterface dialog, int which, CharSequence operationName) {
                if(operationName.equals(getString(R.string.dev_info_title))){
                    // Guards the info page against a failed handle lookup.
                    if(obj!=null){
                        UIHelper.showSlaveInfoPage(WaterSensorTab.this, obj);
                    }
                }
            }
        });
    }



    @Override
	public void onClickImageMore() {
		DevInfo dev = MyUtils.getDevByHandle(handle,isPhoneUser);
		// Acts only when the device exists and isUpgradeRead is true. Once the sn is recorded in
		// DevUpgradeRunCheck, later clicks for it skip restoreMoreMenu.
		if(dev!=null&& dev.isUpgradeRead()){
			if(!DevUpgradeRunCheck.getInstance().findCheckedDev(dev.sn)){
				DevUpgradeRunCheck.getInstance().addCheckedDev(dev.sn);
				restoreMoreMenu();
			}
		}
	}

	/**
	 * Reassigns obj as a side effect. Returns false when the object is null, has no dev_info, is
	 * not a Slave, lacks rfdev or private data, or has a null stat. The private data is cast to
	 * CommDetector without a type check.
	 */
	private boolean isSupportNewHistory(){
        obj = UserManager.getObjByHandle(handle,isPhoneUser);
        if(null != obj && null != obj.dev_info && obj instanceof Slave){
            Slave slave = (Slave)obj;
            if(null != slave && null != slave.rfdev && null != slave.rfdev.dev_priv_data){
                CommDetector detector = (CommDetector)slave.rfdev.dev_priv_data;
                CommDetectorStat stat = detector.stat;
                if(null != stat){
                    return stat.is_support_new_history;
                }
            }
        }
        return false;
    }
    
    private void initPage(){
        // Starts on the control tab, matching the manual highlight below.
        currentPage = getString(R.string.gatelock_control);
        //控制界面
        Intent panel = new Intent(this, WaterSensorPanelActivity.class);
        panel.putExtras(Extras);           
        //历史界面
        Intent history = new Intent(this, WaterSensorHistoryActivity.class);
        history.putExtras(Extras);                   
        //设置界面
        Intent settings = new Intent(this, AlarmSlaveSmartSettingsActivity.class);
        settings.putExtras(Extras);
        
        /*
         * 初始化Tab标签
         * */
        tabHost.setup();
        
        // Each tab uses the same tabwidget layout, inflated with no parent and then attached as a
        // tab indicator.
        View View_one = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab1 = new TabwidgetHolder();
        tvTab1.initHolderView(View_one);
        tvTab1.tabwidget_title.setText(getString(R.string.gatelock_control));
        tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
        
        View View_two = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab2 = new TabwidgetHolder();
        tvTab2.initHolderView(View_two);
        tvTab2.tabwidget_title.setText(getString(R.string.gatelock_record));
        tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his);
        
        View View_three = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab3 = new TabwidgetHolder();
        tvTab3.initHolderView(View_three);
        tvTab3.tabwidget_title.setText(getString(R.string.tab_settings));
        tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set);
        
        // The first addTab makes tab 0 current before the listener is attached, and
        // setCurrentTab(0) on the already current tab does not notify it. So the control tab's
        // focus colour and icon are set by hand here.
        clearTabImgFilter();
        tvTab1.tabwidget_title.setTextColor(fontFocusColor);
        tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
      
        //添加Tab
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_control)).setIndicator(
                View_one).setContent(panel));
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_record)).setIndicator(
                View_two).setContent(history));
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_settings)).setIndicator(
                View_three).setContent(settings));
   
        // Attached after the tabs are added, so adding them triggers no listener work.
        tabHost.setOnTabChangedListener(MyTabChangedListener);
        tabHost.setCurrentTab(0);
        setTabItemBackgroudColor(panelTabBgColor);
    }
    
    /**
     * Restores every tab's plain icon, removes tints left by the settings highlight, and sets
     * fontColor; callers then highlight one tab.
     */
    private void clearTabImgFilter(){ 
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
     * Paints all three indicator roots alike: the panel colour for control and history, white for
     * settings.
     */
    private void setTabItemBackgroudColor(int color){
        tvTab1.content.setBackgroundColor(color);
        tvTab2.content.setBackgroundColor(color);
        tvTab3.content.setBackgroundColor(color);
    }
}
