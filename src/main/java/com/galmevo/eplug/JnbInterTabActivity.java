/*
 * Builds a tabbed device screen for a plug device or an RF slave: a control tab, an electricity
 * tab only when the device reports electricity support, and a settings tab. onCreate reads the
 * handle and rfSlave flag and packs them into a shared Bundle. initPages then hosts one activity
 * Intent per tab, each tagged with its tab title. The tab-change listener maps the selected tag
 * back to an index, refreshes the title through initData and recolours every indicator. tabIcons,
 * tabIconsFocused, tabTitles, tabIntents and tabHolders are all indexed by the same tab position.
 */
package com.galmevo.eplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.AirPlugElecticMonthsInfoActivity;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.EPlugSmartSettingsActivity;
import com.galmevo.airplug.smartsettings.RfWunengSmartSettingsActivity;

import java.util.ArrayList;
import java.util.List;

public class JnbInterTabActivity extends BaseTabActivity {
    
    /**
     * Obj 无能设备存储在Obj
     */
    private Obj obj;
    private Slave slave;
    /**
     * Copied into every tab Intent; it carries ShowTitle=false plus the handle and rfSlave flag so
     * each embedded activity addresses the same device.
     */
    private Bundle Extras;
    
    // 底部导航菜单
    private ArrayList<TabwidgetHolder> tabHolders = new ArrayList<JnbInterTabActivity.TabwidgetHolder>();
    /**
     * Parallel to tabTitles: entry i is the content activity of tab i.
     */
    private ArrayList<Intent> tabIntents = new ArrayList<Intent>();
    /**
     * Parallel to tabTitles: entry i is the inflated indicator view of tab i, later handed to the
     * TabHost.
     */
    private ArrayList<View> tabIndicators = new ArrayList<View>();
    // 记录选中图标
    private int[] tabIcons;
    /**
     * Drawable for the selected tab at the same index as tabIcons; both arrays are rebuilt with
     * two entries when the electricity tab is absent.
     */
    private int[] tabIconsFocused;
    
    /**
     * device handle
     **/
    private int handle;
    
    /**
     * 设备所有信息
     */
    private DevInfo devInfo = null;
    
    /**
     * 是否为Phone 用户的标记
     */
    private boolean isPhoneUser = false;
    /**
     * True when the handle refers to an RF slave; it switches the title source, disables the
     * electricity tab and selects the slave settings activity.
     */
    private boolean rfSlave;
    
    /**
     * 记录当前显示页面的索引位置
     */
    private int pageIndex = 0;
    
    /**
     * Tab titles in display order; each one is also the TabHost tag, which onTabChanged matches to
     * recover the index.
     */
    private ArrayList<String> tabTitles = new ArrayList<String>();
    
    /**
     * Runs on every tab switch: clears tints, finds the new index, refreshes the title, sets
     * title-bar buttons and recolours icons and titles.
     */
    private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {
        
        @Override
        public void onTabChanged(String tabTag) {
            // 消除所有图片颜色
            clearIconColor();
            // 获得sub标签栏的位置
            for (int last_pager = 0; last_pager < tabTitles.size(); last_pager++) {
                // Tags are the titles, so a linear search yields the position; if no title
                // matches, pageIndex keeps its previous value.
                if (tabTag.equals(tabTitles.get(last_pager))) {
                    pageIndex = last_pager;
                    break;
                }
            }
            // Refreshes the screen title from the current device or slave name.
            initData();
            // The back button shows only on the first tab; the last (settings) tab keeps its title
            // buttons, while every other tab clears them.
            if (pageIndex == tabTitles.size() - 1) {
                setBackButtonVisibility(false);
            } else {
                if (pageIndex == 0) {
                    setBackButtonVisibility(true);
                } else {
                    setBackButtonVisibility(false);
                }
                cleranTitleButton();
            }
            // Example with three tabs and index 1 selected: tab 1 gets the focused electricity
            // icon tinted main_color, tab 0 turns gray, and tab 2 shows its plain icon with no
            // filter, because clearIconColor removed it and the last tab is never tinted gray; all
            // unselected titles turn gray.
            for (int i = 0; i < tabHolders.size(); i++) {
                TabwidgetHolder tabwidgetHolder = tabHolders.get(i);
                if (i == pageIndex) {
                    tabwidgetHolder.img_line.setImageResource(tabIconsFocused[i]);
                    tabwidgetHolder.img_line.setColorFilter(main_color);
                    AppStyleManager.setTextColorStyle(JnbInterTabActivity.this, tabwidgetHolder.tabwidget_title);
                } else {
                    tabwidgetHolder.img_line.setImageResource(tabIcons[i]);
                    if (i != tabTitles.size() - 1) {
                        tabwidgetHolder.img_line.setColorFilter(main_gray_color);
                    }
                    tabwidgetHolder.tabwidget_title.setTextColor(main_gray_color);
                }
            }
            
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewpager);
        // Missing extras fall back to an empty Bundle, so handle defaults to 0 and rfSlave to
        // false.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        if (Extras == null) {
            Extras = new Bundle();
        }
        
        this.handle = extras.getInt("handle", 0);
        this.rfSlave = extras.getBoolean("rfSlave", false);
        // Passed with the handle to every device and slave lookup in this class.
        isPhoneUser = ConfigUtils.getAirPlugIsPhoneUser();
        Extras.putBoolean("ShowTitle", false);
        Extras.putBoolean("rfSlave", rfSlave);
        Extras.putInt("handle", handle);
        // Tabs are built only here; later lifecycle calls refresh only the title.
        initPages();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the screen so the title follows the current device or slave
        // name.
        initData();
    }

    /**
     * 是否支持电量
     * @return 是否支持电量
     */
    private boolean isSupportElec() {
        // RF slaves never get an electricity tab, and no device lookup is made for them.
        if (rfSlave) {
            return false;
        }

        DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
        // A missing device, plug or electricity info counts as unsupported.
        if(devInfo != null &&devInfo.eplug != null && devInfo.eplug.elec_info != null) {
            return devInfo.eplug.elec_info.is_support_elec_info;
        }
        return false;
    }
    
    /**
     * 初始化页面布局
     */
    private void initPages() {
        tabIcons = new int[3];
        tabIcons[0] = R.drawable.img_tab_ap_panel;
        tabIcons[1] = R.drawable.img_tab_ap_elec;
        tabIcons[2] = R.drawable.img_ap_tab_setting;

        tabIconsFocused = new int[3];
        tabIconsFocused[0] = R.drawable.img_tab_ap_panel;
        tabIconsFocused[1] = R.drawable.img_tab_ap_elec_focused;
        tabIconsFocused[2] = R.drawable.img_ap_tab_setting;

        // Without electricity support the arrays shrink to panel and settings, so their indices
        // match tabTitles.
        if (!isSupportElec()) {
            tabIcons = new int[2];
            tabIcons[0] = R.drawable.img_tab_ap_panel;
            tabIcons[1] = R.drawable.img_ap_tab_setting;

            tabIconsFocused = new int[2];
            tabIconsFocused[0] = R.drawable.img_tab_ap_panel;
            tabIconsFocused[1] = R.drawable.img_ap_tab_setting;

        }
        
        tabTitles.add(getString(R.string.jnb_inter_tab_ctrl));
        // isSupportElec is evaluated here, above and below; all results must agree for titles,
        // icons and intents to stay aligned by index.
        if (isSupportElec()) {
            tabTitles.add(getString(R.string.jnb_inter_tab_electric));
        }
        tabTitles.add(getString(R.string.tab_settings));
        
        Intent intent = new Intent(this, EPlugContralActivity.class);
        intent.putExtras(Extras);
        tabIntents.add(intent);
        
        if (isSupportElec()) {
            Intent intent2 = new Intent(this, AirPlugElecticMonthsInfoActivity.class);
            intent2.putExtras(Extras);
            tabIntents.add(intent2);
        }
        
        Intent intent3;
        // The settings content depends on the target: RF slave settings or plug settings.
        if (rfSlave) {
            intent3 = new Intent(this, RfWunengSmartSettingsActivity.class);
        } else {
            intent3 = new Intent(this, EPlugSmartSettingsActivity.class);
        }
        intent3.putExtras(Extras);
        tabIntents.add(intent3);
        
        tabHost.setup();
        
        // One indicator per title; pageIndex is still 0, so only the first tab starts highlighted.
        for (int i = 0; i < tabTitles.size(); i++) {
            View indicator = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
            tabIndicators.add(indicator);
            TabwidgetHolder tabHolder = new TabwidgetHolder();
            tabHolder.initHolderView(indicator);
            tabHolder.tabwidget_title.setText(tabTitles.get(i));
            tabHolder.img_line.setImageResource(tabIcons[i]);
            if (i == pageIndex) {
                AppStyleManager.setTextColorStyle(this, tabHolder.tabwidget_title);
                tabHolder.img_line.setColorFilter(main_color);
            } else {
                tabHolder.tabwidget_title.setTextColor(main_gray_color);
            }
            tabHolders.add(tabHolder);
        }
        
        for (int i = 0; i < tabHolders.size(); i++) {
            // The tag is the title string, which is what onTabChanged receives and searches for.
            tabHost.addTab(tabHost.newTabSpec(tabTitles.get(i)).setIndicator(tabIndicators.get(i))
                    .setContent(tabIntents.get(i)));
        }
        // Registered after all tabs are added; setTabPage(0) then selects the first tab.
        tabHost.setOnTabChangedListener(MyTabChangedListener);
        setTabPage(0);
        
    }
    
    /**
     * 设置底部菜单当前显示的页面
     * 
     */
    private void setTabPage(int index) {
        tabHost.setCurrentTab(index);
        // Keeps pageIndex in step even when setCurrentTab does not change the tab and so does not
        // notify the listener.
        pageIndex = index;
    }
    
    /**
     * 清除所有颜色
     */
    private void clearIconColor() {
        // Removes the tint from every indicator icon so onTabChanged can reapply it only where
        // needed.
        for (TabwidgetHolder holder : tabHolders) {
            holder.img_line.clearColorFilter();
        }
    }
    
    /**
     * 用于存储被选中菜单栏中的控件
     */
    public class TabwidgetHolder {
        // 底部标题文本显示控件
        TextView tabwidget_title;
        // 底部标题图片显示控件
        ImageView img_line;
        
        
        /**
         * 提供初始化视图的方法对外调用 用findbyview加载
         */
        public void initHolderView(View view) {
            // Both views come from the tabwidget layout, inflated once per tab in initPages.
            tabwidget_title = (TextView) view.findViewById(R.id.TextView_tabwidget_title);
            img_line = (ImageView) view.findViewById(R.id.ImageView_tabwidget_line);
        }
    }

    @Override
    public void onClickImageMore() {
        // When an upgrade is ready and this serial number is not yet recorded, it records the
        // number and calls restoreMoreMenu, so this happens once per serial number held by
        // DevUpgradeRunCheck.
        DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (devInfo != null && devInfo.isUpgradeRead()
                && !DevUpgradeRunCheck.getInstance().findCheckedDev(devInfo.sn)) {
            DevUpgradeRunCheck.getInstance().addCheckedDev(devInfo.sn);
            super.restoreMoreMenu();
        }
    }
    
    @Deprecated
    private void initRfTitle(boolean showMenu) {
        // RF slaves get a single device-info item; choosing it looks up the object by handle and
        // opens the slave info page only when one is found.
        List<MoreMenuData> moreMenuDatas = new ArrayList<MoreMenuData>();
        moreMenuDatas.add(new MoreMenuData(R.drawable.dev_kate_rf,getString(R.string.dev_info_title)));
        this.setMoreMenu(true, moreMenuDatas, new CustomDialogInterface.OnClickListener() {
            @Override
            public void onClick(CustomDialogInterface dialog, int which, CharSequence menuItem) {
                if (menuItem.equals(getString(R.string.dev_info_title))) {
                    Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
                    if (obj  != null) {
                        UIHelper.showSlaveInfoPage(JnbInterTabActivity.this,obj);
                    }
                }else if (menuItem.equals(getString(R.string.sys_dev_reroot))) {
                    if (devInfo!=null && devInfo.is_online) {
                        showRebootDialog(devInfo);
                    } else {
                        AlertToast.showAlert(JnbInterTabActivity.this,
                                getString(R.string.sys_dev_offline));
                    }

                }

            }
        });
    }

    /**
     * 添加更多菜单
     */
    @Deprecated
    private void initTitle(boolean showMenu) {
        // RF slaves use the reduced menu instead.
        if (rfSlave) {
            initRfTitle(showMenu);
            return;
        }
        List<MoreMenuData> moreMenuDatas = new ArrayList<MoreMenuData>();

        moreMenuDatas.add(new MoreMenuData(R.drawable.air_plug_menu_settin, getString(R.string.system_settings)));
        moreMenuDatas.add(new MoreMenuData(R.drawable.more_menu_reboot, getString(R.string.sys_dev_reroot)));
        DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
        // The upgrade item is listed whenever an upgrade is ready; the title icon switches to the
        // upgrade badge only while onClickImageMore has not yet recorded this serial number.
        if (devInfo != null && devInfo.isUpgradeRead()) {
            moreMenuDatas.add(new MoreMenuData(R.drawable.more_menu_upgrade, getString(R.string.more_menu_upgrade)));
            if (!DevUpgradeRunCheck.getInstance().findCheckedDev(devInfo.sn)) {
                setMoreMenuDrawable(R.drawable.title_more_menu_upgrade);
            }
        }
        moreMenuDatas.add(new MoreMenuData(R.drawable.air_plug_menu_about,  getString(R.string.sys_settings_about)));
        // The user is resolved once, when the menu is built; the exit branch logs out and removes
        // that user.
        final UserInfo user = CLib.UserLookup(handle);

        this.setMoreMenu(showMenu, moreMenuDatas, new CustomDialogInterface.OnClickListener() {
            @Override
            public void onClick(CustomDialogInterface dialog, int which, CharSequence menuItem) {
                // Re-reads the device at click time so that online state and upgrade readiness are
                // current; this also refreshes the title.
                DevInfo curDevInfo = initData();
                // Items are matched by their localized text, so each label must differ from the
                // other menu strings.
                if (menuItem.equals(getString(R.string.system_settings))) {
                    UIHelper.showSystemSettingPage(JnbInterTabActivity.this, handle, 3);
                } else if (menuItem.equals(getString(R.string.sys_dev_reroot))) {
                    if (curDevInfo!=null && curDevInfo.is_online) {
                        showRebootDialog(curDevInfo);
                    } else {
                        AlertToast.showAlert(JnbInterTabActivity.this,
                                getString(R.string.sys_dev_offline));
                    }

                }else if (menuItem.equals(getString(R.string.sys_settings_about))) {
                    UIHelper.showEPlugDevAboutPage(JnbInterTabActivity.this, handle);
                } else if (menuItem.equals(getString(R.string.phone_main_title))) {
                    BaseActivity.showBindTip = true;
                    finish();
                } else if (menuItem.equals(getString(R.string.v3_list_back_title))) {
                    BaseActivity.showBindTip = true;
                    finish();
                } else if (menuItem.equals(getString(R.string.phone_more_exit))) {
                    CLib.ClUserLogout(user.UserHandle);
                    CLib.removeUserByUserHandle(user.UserHandle);
                    finish();
                } else if (menuItem.equals(getString(R.string.more_menu_upgrade))) {
                    if (curDevInfo != null && curDevInfo.isUpgradeRead()) {
                        // Starts the upgrade download and then closes this screen.
                        curDevInfo.upInfo.download();
                        finish();
                    }
                }

            }
        });
    }

    /**
     * 显示重启对话框
     * @param devInfo
     */
    private void showRebootDialog(final DevInfo devInfo) {
        // The dialog receives the device handle and the serial number formatted for display.
        CustomSlidDialog dialog = CustomSlidDialog.msgDevRebootDialog(this, devInfo.handle
                , MyUtils.formatSnShow(devInfo.sn));
        dialog.show();
    }

    /**
     * 初始化数据
     */
    public DevInfo initData() {
        // Returns the DevInfo only for non-slave targets; for an RF slave it sets the title from
        // the slave and returns null, so null means either an RF slave or no device found.
        if (rfSlave) {
            Slave slave = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
            if (slave != null) {
                setTitle(WuDev.getWuDevName(slave));
            }
            return null;
        } else {
            DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
            if (devInfo != null) {
                setTitle(WuDev.getWuDevName(devInfo));
            }
            return devInfo;
        }
    }

}
