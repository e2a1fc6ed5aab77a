/*
 * Shows a three-tab screen for one RF slave device, with control, history and settings tabs, each
 * hosted by a child activity that receives a copy of this activity's intent extras. onCreate reads
 * the device handle from the extras, looks up the device object, writes the handle, device type
 * and serial into the same bundle, and only then builds the tab intents. onStart creates a static
 * shared history query helper when the device's private data reports new-history support, and
 * onStop saves the histories and clears the helper. Switching tabs refreshes the title through
 * initData and repaints all three tab indicators.
 */
package com.galmevo.rf.magnetic;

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
import com.ixnezo.clib.RFDoorMagnetInfo;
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
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.airplug.WujiaListActivity;
import com.galmevo.airplug.smartsettings.MagneticSmartSettingsActivity;
import com.galmevo.common.CommHistoryQueryHelper;
import com.galmevo.common.HistoryTransferHelper;

import java.util.ArrayList;
import java.util.List;

public class MagneticTabActivity extends BaseTabActivity
{
    /**
     * Non-null only from a successful onStart until the next onStop; it stays null if construction
     * throws or the device lacks new-history support. Being public static, code outside this
     * activity can reach it.
     */
    public static CommHistoryQueryHelper sharedHistoryQueryHelper;

    /**
     * Comes from the "handle" extra; Bundle.getInt yields 0 when the key is absent.
     */
    private int handle;
    /**
     * The launching intent's bundle, reused and added to before being copied into each tab intent.
     * onCreate and initData use it without a null check, so the launching intent is expected to
     * carry extras.
     */
    private Bundle Extras;

    /**
     * Holds the current tab id, which is the localized tab title string.
     */
    private String currentPage;

    private TabwidgetHolder tvTab1;
	private TabwidgetHolder tvTab2;
	private TabwidgetHolder tvTab3;

    private int fontFocusColor;
    private int fontColor;
    private int imgPadding = 2;
    private int panelTabBgColor;

    /**
     * Filled only when the object is a Slave with rfdev; the value 35 picks a different menu icon
     * in initMoreMenu.
     */
    private int devType;

    /**
     * Assigned as a side effect of isSupportNewHistory, and read by the menu's reboot and upgrade
     * branches.
     */
    private DevInfo devInfo = null;
    private Obj obj;

    /**
     * Read from the "is_show_history" extra, default false; when true, onCreate ends by switching
     * to tab index 1, the history tab.
     */
    private boolean isShowHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        fontFocusColor = Color.WHITE;
        fontColor = getResources().getColor(R.color.trans_font_light);
        // Replaces the field's default of 2 with a pixel value that ScreenUtil derives from 2 dp;
        // TabwidgetHolder reads it when each indicator is built.
        imgPadding = ScreenUtil.dp2px(this, 2);

        panelTabBgColor = getResources().getColor(R.color.rf_tab_bg);

        super.onCreate(savedInstanceState);
        // Must run before initData and the Extras writes below, since both read handle and Extras.
        getExtraData();
        setContentView(R.layout.viewpager);
        setTitleVisibility(true);
        
        setTitle(getString(R.string.slave_magnet));
        // initData overwrites the generic title just set with the device or group name.
        initData();
        
        // These keys have to be in Extras before initPage, because Intent.putExtras copies the
        // bundle's entries at call time; keys added later would not reach the tab activities.
        Extras.putInt("handle", handle);
        if (obj instanceof Slave && ((Slave)obj).rfdev != null)
        {
            devType = ((Slave)obj).rfdev.dev_type;
            Extras.putInt("devType", devType);
            Extras.putLong("sn", obj.sn);
        }
        initPage();

        // Also refreshes obj and devInfo; a true result implies obj is non-null, so obj.sn is
        // reachable.
        if (isSupportNewHistory())
        {
            HistoryTransferHelper.getInstance(this).transformHisToNew(obj.sn);
        }
        
        // initPage has already selected tab 0, so this index change fires the tab listener, which
        // repaints the indicators for the history tab.
        if (isShowHistory) {
        	tabHost.setCurrentTab(1);
        }
    }
    
    /**
     * Looks up the object by handle again, stores its DevInfo in devInfo, and returns the
     * is_support_new_history flag only for a Slave whose rfdev private data and stat are present;
     * every other path returns false.
     */
    private boolean isSupportNewHistory()
    {
        obj = UserManager.getObjByHandle(handle, isPhoneUser);
        if (obj != null && obj.dev_info != null)
        {
            devInfo = obj.dev_info;
            if (obj instanceof Slave)
            {
                Slave slave = (Slave) obj;
                if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null)
                {
                    RFDoorMagnetInfo dev_priv_data = (RFDoorMagnetInfo) slave.rfdev.dev_priv_data;
                    if (dev_priv_data != null && dev_priv_data.stat != null)
                    {
                        return dev_priv_data.stat.is_support_new_history;
                    }
                }
            }
        }
        return false;
    }
    private void getExtraData() 
    {
        Extras = getIntent().getExtras();
        if (Extras != null)
        {
            // Without the key, handle stays 0 and isShowHistory stays false.
            handle = Extras.getInt("handle");
            isShowHistory = Extras.getBoolean("is_show_history", false);
        }

    }

    @Override
    protected void onStart()
    {
        super.onStart();
        if (currentPage != null && getString(R.string.gatelock_control).equals(currentPage))
        {

        }

        // The shared helper exists only between onStart and onStop.
        if (isSupportNewHistory())
        {
            try
            {
                // The application context is passed, so the static field does not keep a reference
                // to this activity.
                sharedHistoryQueryHelper = new CommHistoryQueryHelper(CLibApplication.getAppContext(), handle,
                        isPhoneUser);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Leaving the field null skips startQueryHistory here and makes onStop do nothing.
                sharedHistoryQueryHelper = null;
            }
            if (sharedHistoryQueryHelper != null)
            {
                sharedHistoryQueryHelper.startQueryHistory();
            }

        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // After saving, the field is nulled so readers see no helper while stopped and the next
        // onStart builds a new one.
        if (sharedHistoryQueryHelper != null)
        {
            sharedHistoryQueryHelper.clearRemainCount();
            sharedHistoryQueryHelper.saveAllHistories();
            sharedHistoryQueryHelper = null;
        }

    }

    /**
     * Picks the title in order: the default string, then the group name for group control (only if
     * non-empty), otherwise the WuDev name for a Slave, falling back to getObjName if the result
     * is empty. For example, group control with an unnamed group keeps the default string, which
     * is non-empty, so getObjName is not used. If the lookup returns null, the default stays.
     */
    private void initData()
    {
        String mName = getString(R.string.slave_hutlon_lock);
        obj = UserManager.getObjByHandle(handle, isPhoneUser);
        if (obj != null)
        {
            if (Extras.getBoolean("is_group_ctrl", false))
            {
                // Defaults to group 0 when the extra is missing.
                byte gid = Extras.getByte("group_id", (byte) 0);
                DevInfo devGwInfo = obj.dev_info;
                RFDevGroupInfo groupInfo = null;
                groupInfo = RFDevGwInfo.getRFGroupInfoByDev(devGwInfo, gid);
                if (groupInfo != null && !TextUtils.isEmpty(groupInfo.name))
                {
                    mName = groupInfo.name;
                }

            }
            else  if (obj instanceof Slave){
                mName = WuDev.getWuDevName((Slave)obj);
            }
            if (TextUtils.isEmpty(mName))
            {
                mName = obj.getObjName();
            }
        }
        setTitle(mName);
    }

    /**
     * Acts only when the device reports an upgrade ready and its serial is not yet recorded;
     * recording the serial first means later taps skip this branch.
     */
    @Override
    public void onClickImageMore()
    {
        DevInfo devByHandle = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (devByHandle != null
            && devByHandle.isUpgradeRead() && !DevUpgradeRunCheck.getInstance().findCheckedDev(devByHandle.sn))
        {
            DevUpgradeRunCheck.getInstance().addCheckedDev(devByHandle.sn);
            restoreMoreMenu();
        }
    }
    
    @Deprecated
    private void initMoreMenu()
    {
        List<MoreMenuData> more_list = new ArrayList<MoreMenuData>();
        int cur_res = R.drawable.img_rf_door_magnet;
        // The value 35 swaps the door-magnet icon for the gate-lock icon.
        if(devType == 35){
            cur_res = R.drawable.img_gate_lock;
        }
        more_list.add(new MoreMenuData(cur_res, getString(R.string.dev_info_title)));
        this.setMoreMenu(true, more_list, new CustomDialogInterface.OnClickListener()
        {
            @Override
            public void onClick(CustomDialogInterface dialog, int which, CharSequence text)
            {
                // Items are told apart by their displayed text, so each branch compares against
                // the same localized string used when the item was created.
                if (text.equals(getString(R.string.sys_settings_about)))
                {

                    Intent cur_intent = new Intent();
                    cur_intent.putExtra("handle", handle);
                    cur_intent.putExtra("is_v3_list", true);
                    cur_intent.setClass(MagneticTabActivity.this, AppAboutActivity.class);
                    startActivity(cur_intent);
                }
                else if (text.equals(getString(R.string.dev_info_title)))
                {
                    if (obj != null)
                    {
                        UIHelper.showSlaveInfoPage(MagneticTabActivity.this, obj);
                    }
                }
                else if (text.equals(getString(R.string.sys_dev_reroot)))
                {
                    // Rebooting needs an online device; otherwise a toast reports it offline.
                    if (devInfo != null && devInfo.is_online)
                    {
                        showRebootDialog(devInfo);
                    }
                    else
                    {
                        AlertToast.showAlert(MagneticTabActivity.this, getString(R.string.sys_dev_offline));
                    }
                }
                else if (text.equals(getString(R.string.more_menu_upgrade)))
                {
                    if (devInfo != null && devInfo.isUpgradeRead())
                    {
                        // ConfigUtils.is_support_group chooses which list screen's handler gets
                        // the download callbacks.
                        if (ConfigUtils.is_support_group)
                        {
                            devInfo.upInfo.setDownLoadCallbackHandler(WujiaListActivity.showUpgradeHandler);
                        }
                        else
                        {
                            devInfo.upInfo.setDownLoadCallbackHandler(AirPlugListActivty.showUpgradeHandler);
                        }
                        devInfo.upInfo.download();
                        finish();
                    }
                }

            }
            
        });
    }
    
    private void showRebootDialog(DevInfo info)
    {
        // The dialog gets the device handle plus its serial, formatted for display.
        CustomSlidDialog mWarmDialog = CustomSlidDialog.msgDevRebootDialog(MagneticTabActivity.this, info.handle,
                MyUtils.formatSnShow(info.sn));
        mWarmDialog.show();
    }
    
    /**
     * Each tab's id is its localized title, and the change listener matches on those same strings,
     * so they must stay in step.
     */
    private void initPage()
    {
        currentPage = this.getString(R.string.gatelock_control);
        // 构造子页面Intent
        // 控制页面
        Intent intentXgs = new Intent(this, DoorsensorActivity.class);
        // Each tab activity gets its own copy of the shared extras, including handle, devType and
        // sn when set.
        intentXgs.putExtras(Extras);

        // 历史
        Intent intentHis = new Intent(this, MagneticHistoryActivity.class);
        intentHis.putExtras(Extras);

        // 设置
        Intent intentSet = new Intent(this, MagneticSmartSettingsActivity.class);
        intentSet.putExtras(Extras);
        
        tabHost.setup();
        // P1
        View tvTabView1 = LayoutInflater.from(MagneticTabActivity.this).inflate(R.layout.tabwidget, null);
        tvTab1 = new TabwidgetHolder();
        tvTab1.initHolderView(tvTabView1);
        tvTab1.tabwidget_title.setText(getString(R.string.gatelock_control));
        tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel );
        // p2
        View tvTabView2 = LayoutInflater.from(MagneticTabActivity.this).inflate(R.layout.tabwidget, null);
        tvTab2 = new TabwidgetHolder();
        tvTab2.initHolderView(tvTabView2);
        tvTab2.tabwidget_title.setText(getString(R.string.gatelock_record));
        tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his );
        // p3
        View tvTabView3 = LayoutInflater.from(MagneticTabActivity.this).inflate(R.layout.tabwidget, null);
        tvTab3 = new TabwidgetHolder();
        tvTab3.initHolderView(tvTabView3);
        tvTab3.tabwidget_title.setText(getString(R.string.tab_settings));
        tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set );

        // The listener is attached only after the tabs are added, so the first tab's focused look
        // is painted here by hand.
        clearTabImgFilter();
        tvTab1.tabwidget_title.setTextColor(fontFocusColor);
        tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc );
        
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_control)).setIndicator(tvTabView1).setContent(intentXgs));
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_record)).setIndicator(tvTabView2).setContent(intentHis));
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_settings)).setIndicator(tvTabView3).setContent(intentSet));
        tabHost.setOnTabChangedListener(MyTabChangedListener);
        // The first tab is already current after addTab, so TabHost does not report a change and
        // the listener does not run here.
        tabHost.setCurrentTab(0);
        setTabItemBackgroudColor(panelTabBgColor);
    }
    /**
     * 选项卡切换监听
     */
    private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener()
    {
        @Override
        public void onTabChanged(String tabId)
        {
            // Re-running initData on every switch picks up a renamed device or group.
            currentPage = tabId;
            initData(); // 切换页面重新获取

            // Every indicator is reset to its unfocused drawable and color first, then only the
            // selected tab is highlighted.
            clearTabImgFilter();
            cleranTitleButton();
            boolean isBackVisible = false;
            if (getString(R.string.gatelock_control).equals(tabId))
            {
                tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc );
                tvTab1.img_line.setColorFilter(Color.WHITE);
                tvTab1.tabwidget_title.setTextColor(fontFocusColor);
                setTabItemBackgroudColor(panelTabBgColor);
                // The back button is shown only on the control tab; the other two tabs leave it
                // hidden.
                isBackVisible = true;
            }
            else if (getString(R.string.gatelock_record).equals(tabId))
            {
                tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his_foc );
                tvTab2.img_line.setColorFilter(Color.WHITE);
                tvTab2.tabwidget_title.setTextColor(fontFocusColor);
                setTabItemBackgroudColor(panelTabBgColor);
            }
            else if (getString(R.string.tab_settings).equals(tabId))
            {
                tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set_foc );
                // The settings tab inverts the scheme: white tab background with main_color for
                // the selected tab, instead of a white tint on the panel background.
                tvTab3.tabwidget_title.setTextColor(main_color);
                tvTab3.img_line.setColorFilter(main_color);
                setTabItemBackgroudColor(Color.WHITE);
                
                //下面两行改变了底部导航的图片。
                tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc );
                tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his_foc );
                
                //恢复底部导航的tab字体和图标颜色
                tvTab1.img_line.setColorFilter(main_gray_color);
                tvTab1.tabwidget_title.setTextColor(main_gray_color);
                tvTab2.img_line.setColorFilter(main_gray_color);
                tvTab2.tabwidget_title.setTextColor(main_gray_color);
            }
            // The more menu is hidden on every tab change, whichever tab is selected.
            setMoreMenuGone(true);
            setBackButtonVisibility(isBackVisible);
        }
    };

    /**
     * Puts all three indicators back to their unfocused drawables, untinted, with fontColor text;
     * the listener and initPage call this before highlighting one tab.
     */
    private void clearTabImgFilter()
    {
        tvTab1.img_line.clearColorFilter();
        tvTab2.img_line.clearColorFilter();
        tvTab3.img_line.clearColorFilter();
        
        tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel );
        tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his );
        tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set );
        
        tvTab1.tabwidget_title.setTextColor(fontColor);
        tvTab2.tabwidget_title.setTextColor(fontColor);
        tvTab3.tabwidget_title.setTextColor(fontColor);
    }
    /**
     * Applies one background color to all three tab views, panel color for control and history,
     * white for settings.
     */
    private void setTabItemBackgroudColor(int color)
    {
        tvTab1.content.setBackgroundColor(color);
        tvTab2.content.setBackgroundColor(color);
        tvTab3.content.setBackgroundColor(color);
    }

    /**
     * An inner, non-static class: it reads fontFocusColor and imgPadding from the activity, which
     * onCreate sets before initPage builds any holder.
     */
    public class TabwidgetHolder {
        View content;
        TextView tabwidget_title;
        ImageView img_line;

        /**
         * 初始化
         * 
         * @param con
         */
        public void initHolderView(View con) {
            content = con;
            tabwidget_title = (TextView) content
                    .findViewById(R.id.TextView_tabwidget_title);
            img_line = (ImageView) content
                    .findViewById(R.id.ImageView_tabwidget_line);

            // The tab's line view is colored with fontFocusColor, which is white.
            content.findViewById(R.id.View_tab_line).setBackgroundColor(fontFocusColor);
            img_line.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
        }
    }

}
