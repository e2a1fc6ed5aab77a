/*
 * Hosts the tab pages that control an RF light, either as a single lamp or as a group or remote
 * target, and picks the child pages, icons and labels from the group and remote IDs in the launch
 * extras. getExtraData fills handle, rmtId, groupId and pageType. initOrRefreshData then resolves
 * the lamp state for a single lamp and writes the slave's details into the same extras bundle for
 * the settings page. tabChanged records the visible tab's name, which then drives the title
 * styling, makes back return to the colour panel, and routes the add button to the picture page.
 * Static helpers build display names for groups and lamps and retitle a running instance.
 */
package com.galmevo.rf.light;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseSimpleTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.eplug.DevInfoActivity;

public class RFLightTabActivity extends com.galmevo.airplug.BaseSimpleTabActivity implements
        View.OnClickListener {
    protected int handle;
    protected DevInfo devInfo;
    /**
     * rmtId and groupId both zero means single-lamp control. If either is non-zero, the settings
     * tab is dropped and initDevInfo skips the lamp-state lookup.
     */
    protected int rmtId;
    protected int groupId;
    private Slave slave;
    protected RFLightState lampInfo = null;
    /**
     * A value of 33 selects RFLightSingleCModeActivity as the control page and lets
     * setTitleValueColor recolour the title. Any other value uses RFLightControlActivity and
     * leaves the title colours alone.
     */
    protected int pageType;// 控制面板样式

    /**
     * Holds the localized label of the visible tab, not its index, so the comparisons below are
     * string matches against the same resources. onCreate starts it at the colour panel label.
     */
    protected String currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base class has already finished the activity, the title and colour setup is
        // skipped.
        if (isFinishing()) return;
        initTitle();
        setImmerseStyle(true, true);
        // 记录默认页面
        currentPage = getString(R.string.lede_tab_colorpanel);
        //背景透明，给改变主题时软件back按钮背景色匹配
        setTitleBackgroudColor(getResources().getColor(R.color.transparent));
        // 默认是白色背景所以tabItem背景为深色
        setTabItemBackgroundColor(getResources().getColor(R.color.foreground_light));
    }

    @Override
    protected boolean initOrRefreshData() {
        // initDevInfo returns false only for a single lamp with no state. The bundle is still
        // packaged in that case.
        boolean ret = initDevInfo();
        packageSettingPageBundle(extra);
        return ret;
    }

    @Override
    protected void getExtraData() {
        super.getExtraData();
        this.handle = extra.getInt("handle", 0);
        this.rmtId = extra.getInt("remote_control_id", 0);
        this.groupId = extra.getInt("group_id", 0);
        this.pageType = extra.getInt("light_page_stytle", 0);
        // These keys are written back into the shared extras bundle after the IDs are read from
        // it.
        extra.putBoolean("ShowTitle", false);
        extra.putInt("handle", handle);
        extra.putBoolean("immerse", true);
    }

    /**
     * 判断是否是单个灯的控制
     */
    private boolean isSingleLight() {
        return this.groupId == 0 && this.rmtId == 0;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected Class[] getChildPages() {
        // The three tab arrays from getChildPages, getChildPageIcons and getChildPageDesc are kept
        // in the same order and length. Each gets its fourth, settings entry only in the
        // single-lamp case.
        if (isSingleLight()) {
            return new Class[] {
                    getControlPage(),
                    getPicturePage(),
                    getScencePage(),
                    getDevicesSettingsPage(),
            };
        }
        return new Class[] {
                getControlPage(),
                getPicturePage(),
                getScencePage()
        };
    }

    @Override
    protected int[] getChildPageIcons() {
        if (isSingleLight()) {
            return new int[] {
                    R.drawable.lede_tab_panel_focus,
                    R.drawable.lede_tab_picture_focus,
                    R.drawable.lede_tab_scene_focus,
                    R.drawable.rf_ds_tab_set_white
            };
        }
        return new int[] {
                R.drawable.lede_tab_panel_focus,
                R.drawable.lede_tab_picture_focus,
                R.drawable.lede_tab_scene_focus
        };
    }

    @Override
    protected int[] getChildPageDesc() {
        if (isSingleLight()) {
            return new int[] {
                    R.string.lede_tab_colorpanel,
                    R.string.lede_tab_picture,
                    R.string.tab_scene,
                    R.string.tab_settings
            };
        }
        return new int[] {
                R.string.lede_tab_colorpanel,
                R.string.lede_tab_picture,
                R.string.tab_scene
        };
    }

    public void initTitle() {
        String title = "";
        // A group ID takes precedence: the group's name comes from devInfo when that is known,
        // otherwise from the "title" extra. A remote-only target uses the extra, and a single lamp
        // uses the slave's object name.
        if (this.rmtId != 0 || this.groupId != 0) {
            if (this.groupId != 0) {
                if (this.devInfo != null) {
                    // The cast to byte wraps values above 127. For example, group 200 is looked up
                    // as -56.
                    RFDevGroupInfo groupInfo = RFDevGwInfo.getRFGroupInfoByDev(devInfo, (byte)groupId);
                    if (groupInfo != null) {
                        title = groupInfo.name;
                    }
                } else {
                    title = extra.getString("title");
                }
            } else {
                title = extra.getString("title");
            }
        } else if (this.slave != null) {
            title = this.slave.getObjName();
        }
        // A missing extra or a null slave name ends up as an empty title instead of null.
        if (title == null) {
            title = "";
        }
        setTitle(title);
    }
    
    /**
     * Left empty, so the title changes only through initTitle and setLigthTabTitle.
     */
    @Override
    protected void refreshTitle() {
    }

    protected boolean initDevInfo() {
        boolean isSuccess = true;
        // Group and remote targets return true without any lookup, and lampInfo keeps its previous
        // value.
        if (rmtId == 0 && groupId == 0) {
            lampInfo = null;
            Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
            if (obj != null) {
                devInfo = obj.dev_info;
                if (obj instanceof Slave) {
                    slave = (Slave)obj;
                    if(slave.rfdev != null){
                        // The lamp state is the slave's rfdev private data cast to RFLightState. A
                        // handle that resolves to a non-Slave object leaves lampInfo null.
                        lampInfo = (RFLightState)slave.rfdev.dev_priv_data;
                    }
                }
            }

            // With no lamp state, the user sees an offline toast and the activity finishes.
            if (lampInfo == null) {
                AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
                Log.Activity.e("RF light status info is null!!");
                finish();
            }
            if (lampInfo == null)
                isSuccess = false;
        }
        return isSuccess;
    }

    @Override
    public void onClickImageMore() {
        // When the device reports an upgrade is ready, the first click for each serial number
        // records it in DevUpgradeRunCheck and restores the more menu. Later clicks for the same
        // serial do nothing.
        DevInfo info = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (info != null && info.isUpgradeRead()) {
            if (!DevUpgradeRunCheck.getInstance().findCheckedDev(info.sn)) {
                DevUpgradeRunCheck.getInstance().addCheckedDev(info.sn);
                restoreMoreMenu();
            }
        }
    }
    
    @Override
    protected void onBackBtnClick() {
        // 如果当前不是主activity(彩色面板),则返回后跳转至主画面
        if (!currentPage.equals(getString(R.string.lede_tab_colorpanel))) {
            tabHost.setCurrentTab(0);
        } else {
            super.onBackBtnClick();
        }
    }

    protected Class<?> getControlPage() {
        return pageType == 33
                ? RFLightSingleCModeActivity.class
                : RFLightControlActivity.class;
    }
    
    protected Class<?> getPicturePage() {
        return RFLightPictureColorPickActivity.class;
    }
    
    protected Class<?> getScencePage() {
        return RFLightScenceActivity.class;
    }
    
    protected Class<?> getDevicesSettingsPage() {
        return DevInfoActivity.class;
    }
    
    protected void packageSettingPageBundle(Bundle b) {
        // slave is set only in the single-lamp path of initDevInfo, so group and remote targets
        // add none of these keys.
        if(slave != null) {
            b.putInt("slave_handle", slave.handle);
            b.putLong("slave_sn", slave.sn);
            b.putString("slave_name", WuDev.getWuDevName(slave));
            b.putInt("slave_type", slave.dev_type);
            b.putBoolean("isAirPlug", false);
            b.putBoolean("is_rf_slave", true);
            b.putBoolean("ShowTitle", false);
        }
    }

    /**
     * 切换当前页面需要处理的逻辑
     * @param tagetTabName 目标页面的名称
     * @param targetTabIndex 目标页面的的页序号
     */
    @Override
    protected void tabChanged(String tagetTabName, int targetTabIndex) {
        super.tabChanged(tagetTabName, targetTabIndex);
        this.currentPage = tagetTabName;

        // Only the picture tab shows the add button.
        boolean showAddBtn = false;
        if (getString(R.string.lede_tab_colorpanel).equals(tagetTabName)) {
            // 标题栏背景透明（显示调色板背景色）
            setTitleBackgroudColor(0);
            setTitleValueColor(0);
        } else if (getString(R.string.lede_tab_picture).equals(tagetTabName)) {
            // 设置标题栏图片风格相关信息
            Resources res = getResources();
            setTitleBackgrouDrawable(res.getDrawable(R.drawable.lede_picture_page_title_bg));
            setTitleValueColor(1);
            showAddBtn = true;
        } else if(getString(R.string.tab_scene).equals(tagetTabName)) {
            // 标题栏背景透明（显示场景箱背景色）
            setTitleBackgroudColor(0);
            setTitleValueColor(2);
        } else {
            // 标题栏背景为主题蓝色
            setTitleBackgroudColor(getResources().getColor(R.color.main_blue));
        }
        // 调色板页面为深色风格，其他页面为浅色风格
        if (getString(R.string.lede_tab_colorpanel).equals(tagetTabName)) {
            setTabItemBackgroundColor(getResources().getColor(R.color.foreground_light));
        } else {
            setTabItemBackgroundColor(getResources().getColor(R.color.background));
        }
        setBackButtonVisibility(true);
        setAddBtnVisible(showAddBtn);
    }
    
    private void setAddBtnVisible(boolean b) {
        if (b) {
            // Title buttons are cleared on every tab change, so returning to the picture tab never
            // stacks a second add button.
            cleranTitleButton();
            addTitleButton(R.drawable.com_title_add, this);
        } else {
            cleranTitleButton();
        }
    }
    
    @Override
    public void onClick(View v) {
        // The click is acted on only while the picture tab is current, which matches when the add
        // button is shown.
        if(getString(R.string.lede_tab_picture).equals(currentPage)) {
            pictureAddBtnClick();
        }
    }
    
    private void pictureAddBtnClick() {
        Activity activity = getCurrentActivity();
        // The current child activity is type-checked before the cast, so a different page receives
        // no dialog call.
        if(activity instanceof RFLightPictureColorPickActivity) {
            RFLightPictureColorPickActivity act = (RFLightPictureColorPickActivity)activity;
            act.showPickPictureDialog();
        }
    }
    
    /**
     * 根据当前页面需求，设置标题的文字颜色
     *
     * @param flag 0表示透明背景的标题栏，1表示带背景图的标题栏，2表示带背景色场景箱页面的标题栏
     */
    private void setTitleValueColor(int flag) {
        // Only pageType 33 recolours the title, back button and more menu. Other styles keep their
        // existing colours.
        if(pageType != 33) return;
        
        switch (flag) {
            // Flag 0, the transparent colour panel title, uses black. Flags 1, 2 and any other
            // value use white.
            case 0:
                int color = getResources().getColor(R.color.black);;
                setTitleTxtColor(color);
                setBackBtnColorFilter(color);
                setMoreMenuBtnColorFilter(color);
                break;
            case 1:
            case 2:
            default:
                color = Color.WHITE;
                setTitleTxtColor(color);
                setBackBtnColorFilter(color);
                setMoreMenuBtnColorFilter(color);
                break;
        }
    }

    @Override
    protected ColorStateList getColorStateList() {
        //设置底部选中着色图标和文字颜色
        return getResources().getColorStateList(R.color.color_state_white_or_alpha);
    }

    public static String getRFGWGroupName(Context context, byte groupId, DevInfo devInfo){
        // Falls back to the generic LED group label when devInfo, the group entry or its name is
        // missing.
        String groupName = null;
        if (devInfo != null){
            RFDevGroupInfo groupInfo =RFDevGwInfo.getRFGroupInfoByDev(devInfo, groupId);
            if (groupInfo != null && groupInfo.name != null)
                groupName = groupInfo.name;
        }
        if (groupName == null){
            groupName = context.getString(R.string.group_type_led);
        }
        return groupName;
    }
    
    /**
     * 通过设置sn的后4位显示不同名称
     */
    public static String getRFLightName(Context context, Slave slave) {
        // If the RF light type class is unavailable or the slave is not an RF light, the generic
        // label is returned. A name that differs from the formatted serial is treated as user-set
        // and returned as is. Otherwise the label is followed by the last four serial digits in
        // brackets, for example the generic label plus "[1234]".
        WuDev instance = ShareData.getDevTypeCallback().getDevTypeClass(RFLightDev.class);
        if(instance == null) return context.getString(R.string.rf_light_dev);
        
        if (slave != null && instance.isMyDev(slave.dev_type, slave.ext_type)) {
            if (!MyUtils.FormatSn(slave.sn).equals(slave.getObjName())) {
                return slave.getObjName();
            } else {
                RFLightState lightInfo = RFLightState.getRFLightStateBySlave(slave);
                // If no light state is found, control falls through to the plain generic label
                // without a serial suffix.
                if (lightInfo != null) {
                    String suffix = "[" + MyUtils.formatSnLast4Show(slave.sn) + "]";
                    // lamp_type 5 selects the rf_light_sw_dev label instead of rf_light_dev.
                    if (lightInfo.lamp_type == 5) {
                        return  context.getString(R.string.rf_light_sw_dev) + suffix;
                    } else {
                        return context.getString(R.string.rf_light_dev) + suffix;
                    }
                }
            }
        }
        
        return context.getString(R.string.rf_light_dev);
    }
    
    public static void setLigthTabTitle(String title) {
        // Retitles the running instance registered with ActivityManagement. Nothing happens when
        // none is found.
        RFLightTabActivity act = (RFLightTabActivity) ActivityManagement.getInstance()
                .getActivityByClassName(RFLightTabActivity.class);
        if(act != null) {
            act.setTitle(title);
        }
    }
}
