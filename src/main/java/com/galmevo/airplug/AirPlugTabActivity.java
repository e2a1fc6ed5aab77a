/*
 * Shows one air-plug device as a set of tabs. The device handle comes from the launching intent,
 * the device is looked up, and tabs are built for the control panel, electricity statistics, smart
 * settings and history, each hosting a child activity that gets the same extras. The device's
 * panel type picks which control activity is used, and a broadcast carrying a new type rebuilds
 * the tabs. Switching tabs recolours the indicators and re-adds the title "more" button. onCreate
 * must run getExtraData, then refreshData, then initPage, because each step reads what the one
 * before it set.
 */
package com.galmevo.airplug;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Constant;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.ixnezo.view.popmenu.PopMenu;
import com.ixnezo.view.popmenu.PopMenuItem;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.galmevo.airplug.smartsettings.AirPlugSmartSettingsActivity;

import java.util.ArrayList;
import java.util.List;

public class AirPlugTabActivity extends BaseTabActivity {

    /**
     * Copy of the launch extras with "ShowTitle" set to false and "is_from_list" added. It is
     * handed to every tab's child intent.
     */
    private Bundle Extras;

    /**
     * Device handle from the "handle" extra, 0 when absent. It is used for every device lookup and
     * to filter library callbacks.
     */
    private int handle;
    private boolean isShowHistory;
    private PopMenu mMenu;
    /**
     * Tag of the selected tab; addHour24Curve shows the "more" button only while this is null or
     * the control tab.
     */
    private String currentPage;
    private boolean isPhoneUser = false;
    public static final String BROADCAST_INTENT_FLAG_WHETHER_UPDATE_TYPE = "broadcast_whether_update_pan_type";
    /**
     * -1 means no panel type has been chosen yet, and initPage then falls back to the device's
     * current_pan_type.
     */
    private byte curPanType = -1;
    /**
     * tvTab4 is null-checked wherever it is touched; the other holders are created in initPage and
     * must exist before any recolouring.
     */
    private TabwidgetHolder tvTab1, tvTab2, tvTab3, tvTab4, tvTab5;
    private AirPlug arPlug;
    private CommUdpInfo udpInfo;

    /**
     * Second action accepted by the receiver, alongside the public flag constant.
     */
    private String BROADCAST_INTENT_UPDATE_TYPE = "updatePanType";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before getExtraData because it decides both the device lookup and the
        // "is_from_list" extra.
        isPhoneUser = ConfigUtils.getAirPlugIsPhoneUser();
        getExtraData();
        refreshData();
        setContentView(R.layout.viewpager);
        setTitle(getString(R.string.v3_tab));
        initPage();
        // Runs after initPage so currentPage already holds the control tab tag and the "more"
        // button is added.
        addHour24Curve();
        if (isShowHistory) {
            // Selected only after initPage has added the tabs, so the history tab can be found by
            // its tag.
            tabHost.setCurrentTabByTag(getString(R.string.gatelock_record));
        }
        registerReceiver();
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter(BROADCAST_INTENT_FLAG_WHETHER_UPDATE_TYPE);
        filter.addAction(BROADCAST_INTENT_UPDATE_TYPE);
        // From Android 13 a runtime receiver must declare whether it is exported; older versions
        // instead restrict senders with a permission string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, filter, Constant.BROADCAST_PERMISSION, null);
        }
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "panType" extra gives -1, so initPage falls back to the type stored on the
            // device.
            curPanType = intent.getByteExtra("panType", (byte) -1);
            refreshData();
            // Writes the new type into the shared device object so later readers such as
            // isWindowAirplug see it. For example, panType 2 on a device at type 0 sets the device
            // to 2, and initPage rebuilds the tabs around AirPlugPanelActivity.
            if (curPanType != -1 && arPlug.current_pan_type != curPanType) {
                arPlug.current_pan_type = curPanType;
            }
            initPage();
        }
    };

    private void getExtraData() {
        Extras = getIntent().getExtras();
        handle = Extras.getInt("handle", 0);
        isShowHistory = Extras.getBoolean("is_show_history", false);
        // A new Bundle is built so the keys added below do not change the launching intent's
        // extras.
        Extras = new Bundle(Extras);
        Extras.putBoolean("ShowTitle", false);
        Extras.putBoolean("is_from_list", !isPhoneUser);
    }

    /**
     * Re-fetches the device by handle. When the lookup fails, the previously cached arPlug and
     * udpInfo are kept and null is returned.
     */
    private DevInfo refreshData() {
        DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (null != dev) {
            arPlug = dev.airPlug;
            udpInfo = dev.com_udp_info;
        }

        return dev;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes the cached device and the title each time the page becomes visible again.
        initData();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Shared by onStart, the tab listener and the menu handlers to re-read the device before
     * acting. It returns null when the handle no longer resolves.
     */
    public DevInfo initData() {
        DevInfo dev = refreshData();
        if (null != dev) {
            // 页头
            String ta = WuDev.getWuDevName(dev);
            setTitle(ta);
        }
        return dev;
    }

    private boolean isWindowAirplug() {
        // Type 1 is treated as the window model; a missing device counts as not window.
        return (arPlug != null && arPlug.current_pan_type == 1);
    }

    /**
     * On the first click for a device whose upgrade is ready, its serial is recorded as checked
     * and the menu icon is restored. Later clicks for the same serial do nothing.
     */
    @Override
    public void onClickImageMore() {
        // 更多按钮
        DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (dev != null && dev.isUpgradeRead() && !DevUpgradeRunCheck.getInstance()
                .findCheckedDev(dev.sn)) {
            DevUpgradeRunCheck.getInstance().addCheckedDev(dev.sn);
            restoreMoreMenu();
        }
    }

    private void addHour24Curve() {
        // Title buttons are always cleared first, so leaving the control tab removes the "more"
        // button.
        cleranTitleButton();
        if (currentPage == null || getString(R.string.v3_tab_control).equals(currentPage)) {
            addTitleButton(R.drawable.com_title_btn_more, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The pop menu is built once and reused. Its only item opens the 24-hour curve
                    // for this handle.
                    if (mMenu == null) {
                        mMenu = new PopMenu(AirPlugTabActivity.this);
                        mMenu.addItem(new PopMenuItem(R.drawable.more_menu_24_hour_curve,
                                getString(R.string.curve_title)));
                        mMenu.setOnItemClickListener(new PopMenuItemClickListener() {
                            @Override
                            public void onItemClick(String label) {
                                if (getString(R.string.curve_title).equals(label)) {
                                    UIHelper.showAirplugCurve(AirPlugTabActivity.this, handle);
                                }
                            }
                        });
                    }
                    mMenu.show(v);
                }
            });
        }
    }

    /**
     * Builds the list for the title "more" menu. Settings and reboot are always present. Cloud
     * matching appears unless the model is the window type. The curve appears when the room
     * temperature or humidity line is valid, and upgrade appears when an upgrade is ready.
     */
    @Deprecated
    private void initTitle() {
        List<MoreMenuData> dataList = new ArrayList<MoreMenuData>();
        dataList.add(new MoreMenuData(R.drawable.air_plug_menu_settin, getString(R.string.system_settings)));
        if (!isWindowAirplug()) {
            dataList.add(new MoreMenuData(R.drawable.air_plug_menu_cloud_analysis, getString(R.string.v3_list_long_changmatch)));
        }

        DevInfo dev = initData();

        if (dev != null && dev.airPlug != null &&
                ( (dev.airPlug.room_temp_line != null && dev.airPlug.room_temp_line.is_valid) ||
                ( dev.airPlug.humi_line != null && dev.airPlug.humi_line.is_valid) ) ) {
            dataList.add(new MoreMenuData(R.drawable.air_plug_curve, getString(R.string.curve_title)));
        }

        dataList.add(new MoreMenuData(R.drawable.more_menu_reboot, getString(R.string.sys_dev_reroot)));

        // Looked up again here because the upgrade entry depends on the latest upgrade state of
        // the device.
        dev = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (dev != null && dev.isUpgradeRead()) {
            dataList.add(new MoreMenuData(R.drawable.more_menu_upgrade,
                    getString(R.string.more_menu_upgrade)));
            if (!DevUpgradeRunCheck.getInstance().findCheckedDev(dev.sn)) {
                // The "upgrade" icon is shown on the title button until onClickImageMore marks
                // this serial as checked.
                setMoreMenuDrawable(R.drawable.title_more_menu_upgrade);
            }
        }

        setMoreMenu(true, dataList, new CustomDialogInterface.OnClickListener() {

            @Override
            public void onClick(CustomDialogInterface dialog, int which,
                                CharSequence content) {
                DevInfo dev = initData();
                // Entries are matched by their displayed label text, so each branch must use the
                // same string resource as the list above.
                if (content.equals(getString(R.string.sys_settings_about))) {
                    Intent intent = new Intent();
                    intent.putExtra("handle", handle);
                    intent.putExtra("is_v3_list", true);
                    intent.setClass(AirPlugTabActivity.this, AppAboutActivity.class);
                    startActivity(intent);
                } else if (content.equals(getString(R.string.system_settings))) {
                    UIHelper.showSystemSettingPage(AirPlugTabActivity.this, handle, 2);
                } else if (content.equals(getString(R.string.curve_title))) {
                    UIHelper.showAirplugCurve(AirPlugTabActivity.this, handle);
                } else if (content.equals(getString(R.string.sys_dev_reroot))) {
                    // Reboot and cloud matching need the device online; otherwise only an offline
                    // toast is shown.
                    if (null != dev && dev.is_online) {
                        showRebootDialog(dev);
                    } else {
                        AlertToast.showAlert(AirPlugTabActivity.this,
                                getString(R.string.sys_dev_offline));
                    }
                } else if (content.equals(getString(R.string.v3_list_long_changmatch))) {
                    if (null != dev && dev.is_online) {
                        Intent intent = null;
                        intent = new Intent(AirPlugTabActivity.this, SmartSocketEditInfoActivity.class);
                        intent.putExtra("dev_handle", dev.handle);
                        intent.putExtra("isLongChangematch", true);
                        startActivity(intent);
                    } else {
                        AlertToast.showAlert(AirPlugTabActivity.this,
                                getString(R.string.sys_dev_offline));
                    }
                } else if (content.equals(getString(R.string.more_menu_upgrade))
                        && dev != null && dev.isUpgradeRead()) {
                    // Download progress is reported through the list activity's handler, and this
                    // page closes right after starting the download.
                    dev.upInfo.setDownLoadCallbackHandler(AirPlugListActivty.showUpgradeHandler);
                    dev.upInfo.download();
                    finish();
                }
            }
        });
    }

    private void showRebootDialog(DevInfo dev) {
        CustomSlidDialog sdialog = CustomSlidDialog.msgDevRebootDialog(this, dev.handle,
                MyUtils.formatSnShow(dev.sn));
        sdialog.show();
    }

    /**
     * Builds the tab set from scratch and can run again from the broadcast receiver; clearAllTabs
     * keeps a rebuild from duplicating tabs.
     */
    private void initPage() {
        currentPage = getString(R.string.v3_tab_control);

        Intent panelIntent = null;
        Intent paraIntent = null;
        Intent intell = null;
        Intent record = null;

        if (null != arPlug) {
            // A type already set by the receiver takes priority over the device's stored type.
            if (curPanType == -1) {
                curPanType = arPlug.current_pan_type;
            }
            // Type 0 opens WuKongActivity and types 1 and 2 open AirPlugPanelActivity. For any
            // other type, or when no device was found, panelIntent stays null and the page closes.
            if (curPanType == 0) {// 红外
                panelIntent = new Intent(this, WuKongActivity.class);
            } else if (curPanType == 1 || curPanType == 2) {
                panelIntent = new Intent(this, AirPlugPanelActivity.class);
            }
        }
        if (null == panelIntent) {
            finish();
            return;
        }
        panelIntent.putExtras(Extras);

        paraIntent = new Intent(this, AirPlugElecticMonthsInfoActivity.class);
        paraIntent.putExtras(Extras);

        intell = new Intent(this, AirPlugSmartSettingsActivity.class);
        intell.putExtras(Extras);

        record = new Intent(this, AirPlugHistoryActivity.class);
        record.putExtras(Extras);

        // setup must come before tabs are added to this TabHost.
        tabHost.setup();
        tabHost.clearAllTabs();

        // Each tab indicator is the same tabwidget layout, wrapped in a holder that keeps its
        // title and icon views.
        View view_tab1 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab1 = new TabwidgetHolder();
        tvTab1.initHolderView(view_tab1);
        tvTab1.tabwidget_title.setText(getString(R.string.v3_tab_control));
        tvTab1.img_line.setImageResource(R.drawable.img_ap_tab_panel);
        tvTab1.img_line.setColorFilter(main_color);

        View view_tab2 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab2 = new TabwidgetHolder();
        tvTab2.initHolderView(view_tab2);
        tvTab2.tabwidget_title.setText(getString(R.string.v3_tab_eletric));
        tvTab2.img_line.setImageResource(R.drawable.img_ap_tab_power);

        View view_tab3 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab3 = new TabwidgetHolder();
        tvTab3.initHolderView(view_tab3);
        tvTab3.tabwidget_title.setText(getString(R.string.tab_settings));
        tvTab3.img_line.setImageResource(R.drawable.img_ap_tab_setting);

        View tabview_record = LayoutInflater.from(this).inflate(
                R.layout.tabwidget, null);
        tvTab5 = new TabwidgetHolder();
        tvTab5.initHolderView(tabview_record);
        tvTab5.tabwidget_title.setText(getString(R.string.gatelock_record));
        tvTab5.img_line.setImageResource(R.drawable.tab_history);

        // Every indicator is reset to gray first, then the control tab is highlighted because it
        // is selected below.
        clearTabImgFilter();
        tvTab1.tabwidget_title.setTextColor(main_color);
        tvTab1.img_line.setColorFilter(main_color);

        tabHost.addTab(tabHost.newTabSpec(getString(R.string.v3_tab_control)).setIndicator(view_tab1).setContent(panelIntent));

        // The electricity tab is added only when the device reports electricity statistics
        // support.
        if (arPlug != null) {
            if (arPlug.is_support_elec_stat) {
                tabHost.addTab(tabHost.newTabSpec(getString(R.string.v3_tab_eletric)).setIndicator(view_tab2).setContent(paraIntent));
            }
        }

        // The settings tab's tag is v3_tab_intell while its label is tab_settings; the change
        // listener matches on the tag.
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.v3_tab_intell)).setIndicator(view_tab3).setContent(intell));

        // The history tab is added only when the UDP info reports device history support.
        if (udpInfo != null) {
            if (udpInfo.is_support_dev_history) {
                tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_record)).setIndicator(tabview_record).setContent(record));
            }
        }
        tabHost.setOnTabChangedListener(MyTabChangedListener);
        tabHost.setCurrentTab(0);
        setCurrentTabImg(0);
        // White is the normal tab background; only the history tab uses rf_tab_bg.
        setTabItemBackgroudColor(Color.WHITE);
    }

    /**
     * Keeps the root view, title and icon of one inflated tab indicator so they can be recoloured
     * on tab changes.
     */
    public class TabwidgetHolder {
        View content;
        TextView tabwidget_title;
        ImageView img_line;

        public void initHolderView(View view) {
            content = view;
            tabwidget_title = (TextView) content.findViewById(R.id.TextView_tabwidget_title);
            img_line = (ImageView) content.findViewById(R.id.ImageView_tabwidget_line);
        }
    }

    private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            // Stored first so that addHour24Curve at the end of this method sees the new tab.
            currentPage = tabId;

            initData();
            clearTabImgFilter();
            setTabItemBackgroudColor(Color.WHITE);
            // Stays false on every tab except the control tab, so the back button is visible only
            // there.
            boolean flag = false;
            if (getString(R.string.v3_tab_control).equals(tabId)) {
                setCurrentTabImg(0);
                tvTab1.img_line.setColorFilter(main_color);
                tvTab1.tabwidget_title.setTextColor(main_color);
                flag = true;
            } else if (getString(R.string.v3_tab_eletric).equals(tabId)) {
                setCurrentTabImg(1);
                tvTab2.img_line.setColorFilter(main_color);
                tvTab2.tabwidget_title.setTextColor(main_color);
                isSupportParaAdjust();
            } else if (getString(R.string.v3_tab_intell).equals(tabId)) {
                setCurrentTabImg(2);
                tvTab3.img_line.setColorFilter(main_color);
                tvTab3.tabwidget_title.setTextColor(main_color);
            } else if (getString(R.string.gatelock_record).equals(tabId)) {
                // The history tab reverses the scheme, with a white icon and text on the rf_tab_bg
                // background that replaces white.
                tvTab5.img_line.setColorFilter(Color.WHITE);
                tvTab5.tabwidget_title.setTextColor(Color.WHITE);
                setTabItemBackgroudColor(getResources().getColor(
                        R.color.rf_tab_bg));
            }
            setBackButtonVisibility(flag);
            // The generic more menu is hidden on every tab; the control tab gets its own button
            // from addHour24Curve.
            setMoreMenuGone(true);
            addHour24Curve();
        }
    };

    /**
     * Turns all indicator icons and titles gray before the selected one is highlighted.
     */
    private void clearTabImgFilter() {
        tvTab1.img_line.setColorFilter(main_gray_color);
        tvTab2.img_line.setColorFilter(main_gray_color);
        tvTab3.img_line.setColorFilter(main_gray_color);
        tvTab5.img_line.setColorFilter(main_gray_color);

        if (null != tvTab4) {
            tvTab4.img_line.setColorFilter(main_gray_color);
            tvTab4.tabwidget_title.setTextColor(main_gray_color);
        }
        tvTab1.tabwidget_title.setTextColor(main_gray_color);
        tvTab2.tabwidget_title.setTextColor(main_gray_color);
        tvTab3.tabwidget_title.setTextColor(main_gray_color);
        tvTab5.tabwidget_title.setTextColor(main_gray_color);
    }

    /**
     * Applies one background colour to all tab indicators.
     */
    private void setTabItemBackgroudColor(int color) {
        tvTab1.content.setBackgroundColor(color);
        tvTab2.content.setBackgroundColor(color);
        tvTab3.content.setBackgroundColor(color);
        if (null != tvTab4) {
            tvTab4.content.setBackgroundColor(color);
        }
        tvTab5.content.setBackgroundColor(color);
    }

    private void setCurrentTabImg(int index) {

    }

    /**
     * Logs the electricity adjustment flag and returns it, or false when no device is cached.
     */
    private boolean isSupportParaAdjust() {
        if (arPlug != null) {
            Log.Activity.d("paraAdjust----- is_support_elec_ajust = " + arPlug.is_support_elec_ajust);
        }
        return arPlug != null ? arPlug.is_support_elec_ajust : false;
    }

    @Override
    public void CallbackHandler(int event, int obj_handle, int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);
        // Library events for other devices are ignored.
        if (obj_handle != handle) {
            return;
        }

    }

    /**
     * Offers a single system settings entry that opens EleAdjustActivity with this handle.
     */
    @Deprecated
    private void initRightMenu() {
        List<MoreMenuData> dataList = new ArrayList<MoreMenuData>();
        dataList.add(new MoreMenuData(R.drawable.air_plug_menu_settin, getString(R.string.system_settings)));
        setMoreMenu(true, dataList, new CustomDialogInterface.OnClickListener() {

            @Override
            public void onClick(CustomDialogInterface dialog, int which,
                                CharSequence content) {
                initData();
                if (content.equals(getString(R.string.system_settings))) {
                    Intent intent = new Intent();
                    intent.putExtra("handle", handle);
                    intent.setClass(AirPlugTabActivity.this, EleAdjustActivity.class);
                    startActivity(intent);
                }
            }
        });
    }
}
