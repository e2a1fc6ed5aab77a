/*
 * Shows the power switch, next timer action and title menu for one smart plug, or sends one switch
 * command to a group of devices. A tap flips the local target state and redraws the buttons at
 * once, but the command is sent only from a runnable posted 600 ms later. The pending-command
 * deadline in powerExecuteTime is shared by the tap handler, the delayed runnable, the refresh
 * path and the device callback. While a command is pending, state refreshes leave the switch
 * display alone. The deadline is cleared when event 1801 or 1802 arrives.
 */
package com.galmevo.eplug;

import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.EPlug;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WunengDev;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * <p>描述：M系列智能插座控制页面<br>
 * <p>
 * 1. 控制智能插座开关，查看下次定时动作，进入定时和设置页面<br>
 * </p>
 */
public class EPlugContralActivity extends BaseActivity {
    /**
     * 最长的时间(单位：毫秒ms)
     */
    private static final long MAX_LONG = 0x7FFFFFFFFFFFFFFFL;
    /**
     * 点击延时处理，单位ms
     */
    private static final int POWER_DELAY = 600;

    private EPlug e_plug;

    private ImageView btnPowerOn;
    private ImageView btnPowerOff;

    /**
     * Device handle from the launching intent; 0 when no extras were passed. It is the key for
     * every lookup and command in this page.
     */
    private int handle = 0;
    private DevInfo dev;
    private UserInfo user;
    private boolean rfSlave;
    private TextView tex_next_time;
	private Bundle Extras;

    private boolean setState = false;            // true: 设置为开， false： 设置为关


    private SoundUtls soundUtls;

    private boolean clickSaveBtnOnPart = true;           // true 表示点按钮的下半部分，false 表示点按钮上半部分

    /**
     * 当前决定执行时间
     */
    private long powerExecuteTime = MAX_LONG;

    // 点击开关的延时处理
    private Handler powerClickHandler = new Handler();

    /**
     * Sends the switch command once the tap delay has run out. Each tap moves powerExecuteTime
     * forward, so a runnable posted by an earlier tap finds the deadline not yet reached and does
     * nothing. Example: taps at t=0 and t=300 set the deadline to 900; the runnable at 600 skips,
     * and the one at 900 sends the final setState.
     */
    private Runnable powerCtrl = new Runnable() {
        @Override
        public void run() {
            WuDev wdev;
            Date date = Calendar.getInstance().getTime();
            long cur_time = date.getTime();

            // Group mode bypasses the deadline check, so every posted runnable sends setState to
            // each group handle.
            if (!MyUtils.isArrayEmpty(mGroupHandles)) {
                for (int i : mGroupHandles) {
                    CLib.ClEbCtrlWork(i, setState);
                }
                return;
            }

            // With no pending tap the deadline is MAX_LONG, which no clock value can reach, so a
            // stray run sends nothing.
            if (cur_time >= powerExecuteTime) {
                Log.Activity.d("xxxddd power execute");
                wdev = null;
                if (dev != null) {
                    wdev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
                }
                // Only WunengDev device types are switched through ClEbCtrlWork; other types get
                // no command.
                if (wdev != null && (wdev instanceof WunengDev)) {
                    int res = CLib.ClEbCtrlWork(handle, setState);

                    if (res != 0) {
                        Log.Activity.e("control power fail\n");
                    }
                }
            }
        }
    };

    /**
     * Records on release whether the touch ended in the lower or upper half of the switch area.
     * Example: height 200 and y 150 give 150 > 100, so clickSaveBtnOnPart becomes true.
     */
    @Override
    protected void baseOnTouchListenerCallBack(View v, MotionEvent event) {
        if (null == v) {
            return;
        }

        switch (v.getId()) {
            case R.id.rl_switch:
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    float y = event.getY();
                    int height = v.getHeight();
                    if (y > height / 2.0f) {
                        clickSaveBtnOnPart = true;
                    } else {
                        clickSaveBtnOnPart = false;
                    }
                }
                break;

            default:
                break;
        }
    }


    /**
     * Routes clicks on the switch area to onClickPower; touch handling above runs separately on
     * the same view.
     */
    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        if (null == v) {
            return;
        }

        switch(v.getId()) {
            case R.id.rl_switch:
                onClickPower(v);
                break;

            default:
                break;
        }
    }

    /**
     * Reads intent extras and builds the title bar. The single-device menu and timer button are
     * added only when no group handles are present.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 1. set content view
        setContentView(R.layout.page_contral_plug);
        // 2. 初始化基类的主视图状态提示控件，比如“当前设备不在线”的样式，这个控件默认不显示
        setStatusErrFullScreenEnabled(true);

        // 3. 初始固件声音管理工具
        soundUtls = new SoundUtls();
        soundUtls.initEplugSoundPool(this);
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());

        // 4. 获取传递的参数
        Extras = this.getIntent().getExtras();
        if (Extras != null) {
            handle = Extras.getInt("handle", 0);
            rfSlave = Extras.getBoolean("rfSlave", false);
        }

        // 5. 更新标题栏风格
        setTitleVisibility(Extras == null || Extras.getBoolean("ShowTitle", true));
        if (MyUtils.isArrayEmpty(mGroupHandles)) {
            initTitle();
            addTimeBtn();
        } else {
            // Group mode forces the title visible, overriding the ShowTitle extra.
            setTitleVisibility(true);
            setTitle(mGroupTitle);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // 设置声音、振动
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
    }

    /**
     * The switch view gets both click and touch listeners, so tap handling and half detection
     * share one view. Tapping the error status view closes the page.
     */
    @Override
    protected void initSubView() {
        // 1. 初始化视图
        btnPowerOn = (ImageView) findViewById(R.id.btn_power_on);
        btnPowerOff = (ImageView) findViewById(R.id.btn_power_off);
        tex_next_time = (TextView) findViewById(R.id.e_plug_next_time);
        // 2. 设置事件回调
        View vPower = findViewById(R.id.rl_switch);
        setSubViewOnClickListener(vPower);
        setErrStausClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        setSubViewOnTouchListener(vPower);
    }

    /**
     * Before the more menu opens, marks the device's upgrade notice as seen by serial number and
     * rebuilds the menu once. The findCheckedDev check stops repeat rebuilds for the same serial.
     */
    @Override
    public void onclickMoreListener() {
        // 1. 更多菜单点击时需要更新菜单项
        DevInfo e = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (e != null) {
            if (e.isUpgradeRead() && (!DevUpgradeRunCheck.getInstance().findCheckedDev(e.sn))) {
                DevUpgradeRunCheck.getInstance().addCheckedDev(e.sn);
                // 更新更多菜单
                restoreMoreMenu();
            }
        }
    }

    /**
     * <p>
     * 初始化/刷新标题栏更多菜单
     * </p>
     */
    private void initTitle() {
        // Rebuilds the menu list on every call; it runs at creation and again from every state
        // check. refreshData runs first so that the offline view's visibility is current.
        List<MoreMenuData> moreMenuPopData = new ArrayList<MoreMenuData>();

        // 1. 设备在线时才可以重启
        refreshData();
        boolean isDevOffLine = view_dev_offline.getVisibility() == View.VISIBLE;
        // 2. 系统设置菜单
        moreMenuPopData.add(new MoreMenuData(R.drawable.air_plug_menu_settin, getString(R.string.system_settings)));
        // 3. 设备重启菜单：仅当设备不在线时隐藏
        if (!isDevOffLine) {
            // The reboot entry is listed only while the offline status view is not visible.
            moreMenuPopData.add(new MoreMenuData(R.drawable.more_menu_reboot, getString(R.string.e_plug_sys_dev_reroot)));
        }
        // 4. 设备升级菜单
        DevInfo e = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (e != null) {
            if (e.isUpgradeRead()) {
                moreMenuPopData.add(new MoreMenuData(R.drawable.more_menu_upgrade, getString(R.string.more_menu_upgrade)));
                // 升级提示尚未查看时，标题栏更多按钮显示升级图标
                if (!DevUpgradeRunCheck.getInstance().findCheckedDev(e.sn)) {
                    // The title more icon switches to the upgrade icon until onclickMoreListener
                    // marks the serial as checked.
                    setMoreMenuDrawable(R.drawable.title_more_menu_upgrade);
                }
            }
        }
        // 5. 关于设备菜单
        moreMenuPopData.add(new MoreMenuData(R.drawable.air_plug_menu_about, getString(R.string.sys_settings_about)));

        // 6. 设置更多菜单
        setMoreMenu(true, moreMenuPopData, new CustomDialogInterface.OnClickListener() {

            @Override
            public void onClick(CustomDialogInterface dialog, int btnindex, CharSequence text) {
                // Menu actions are matched by comparing the item text with string resources, so
                // each label must stay unique among the entries.
                if (text.equals(getString(R.string.sys_settings_about))) {
                    // 1. 进入设备关于页面
                    UIHelper.showEPlugDevAboutPage(EPlugContralActivity.this, handle);

                } else if (text.equals(getString(R.string.system_settings))) {
                    // 1. 进入系统设置页面
                    UIHelper.showSystemSettingPage(EPlugContralActivity.this, handle, 3);

                } else if (text.equals(getString(R.string.e_plug_sys_dev_reroot))) {
                    // 1. 重启M系列：如果设备不在线时，重启无效
                    if (dev != null && dev.is_online) {
                        showRebootDialog(dev);
                    } else {
                        // 2. 设备不在线提示
                        AlertToast.showAlert(EPlugContralActivity.this, getString(R.string.sys_dev_offline));
                    }
                } else if (text.equals(getString(R.string.v3_list_back_title))) {
                    showBindTip = true;
                    finish();

                } else if (text.equals(getString(R.string.more_menu_upgrade))) {

                    // The upgrade action checks the cached dev again at tap time, because it may
                    // have changed since the menu was built.
                    if (dev != null) {
                        if (dev.isUpgradeRead()) {

                            dev.upInfo.download();
                            finish();
                        }
                    }
                }
            }
        });
    }

    /**
     * 显示重启设备对话框
     * @param item 要重启的设备
     */
    public void showRebootDialog(DevInfo item) {
        // The dialog receives the device handle and a formatted serial for display.
        CustomSlidDialog lockDialog = CustomSlidDialog.msgDevRebootDialog(this, item.handle,
                MyUtils.formatSnShow(item.sn));
        lockDialog.show();
    }

    /**
     * 状态检查(更新状态提示，更新标题菜单项)
     * @param datatype 事件类型
     */
    private void checkEplugState(int datatype) {
        // Updates the base status views for this handle, then rebuilds the single-device menu.
        // Group mode has no such menu.
        checkStatus(datatype, handle, dev);

        if (MyUtils.isArrayEmpty(mGroupHandles)) {
            // 在这里刷新标题菜单项
            initTitle();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Device data is loaded before the status check so the offline state and menu reflect the
        // current device.
        refreshData();
        checkEplugState(0);
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshData();
        // Called here as well as from refreshData's view update, so setState is synced when a
        // cached e_plug exists even if refreshData found no plug data.
        checkSetState();
        checkEplugState(0);

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the sound pool created in onCreate.
        soundUtls.release();
    }

    /**
     * 添加标题定时按钮
     */
    private void addTimeBtn() {
        // Reloads the device before deciding, so the online check uses fresh data. An offline or
        // missing device gets a toast instead of the timer list.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                refreshData();
                if (dev != null) {
                    if (dev.is_online) {
                        // 进入智能插座定时列表页面
                        UIHelper.showEPlugTimerListPage(EPlugContralActivity.this, handle);
                        return;
                    }
                }
                AlertToast.showAlert(EPlugContralActivity.this, getString(R.string.sys_dev_offline));
            }
        };
        addTitleButton(R.drawable.com_title_btn_timer, listener);
    }

    /**
     * 刷新智能插座的状态
     */
    public void refreshData() {

        // Phone users resolve the handle as a device; other users resolve it as a user and take
        // its master device. If no user is found, dev keeps its previous value.
        if (isPhoneUser) {
            this.dev = CLib.DevLookup(handle);
        } else {
            user = UserManager.sharedUserManager().findUserByHandle(handle);
            if (user != null) {
                dev = user.getMasterDeviceInfo();
            }
        }
        if (dev != null) {
            // Only a device with plug data updates e_plug and redraws; otherwise the views keep
            // their last state.
            if (dev.eplug != null) {
                e_plug = dev.eplug;
                Log.Activity.d("refresh , plug onoff = " + dev.eplug.on_off
                        + "  subtype = " + dev.sub_type + "  exttype " + dev.ext_type);

                initView();
            }
        }
    }

    /**
     * 准备开关需要操作的状态
     * @return 用户的开关操作尚未完成时返回false，界面不重新刷新；否则同步开关状态并返回true
     */
    private boolean checkSetState() {
        // A pending tap keeps the deadline below MAX_LONG, so device data must not overwrite the
        // state the user just chose.
        if (powerExecuteTime != MAX_LONG)
            return false;

        if (e_plug != null) {
            setState = e_plug.on_off;
        }

        return true;
    }

    private void refreshTitle() {
        boolean bShowTitle = true;
        // When the page is embedded without its own title (ShowTitle false) and the tab activity
        // exists, that activity refreshes the title and this page sets none.
        if (Extras != null) {//如果非试图单独显示，刷新接口中会更新标题
            bShowTitle = Extras.getBoolean("ShowTitle", true);

            if (!bShowTitle) {
                JnbInterTabActivity Tab = (JnbInterTabActivity) ActivityManagement.getInstance().getActivityByClassName(
                        JnbInterTabActivity.class);
                if (Tab != null) {
                    Tab.initData();
                    return;
                }
            }
        }
        if (dev != null) {
            setTitle(WuDev.getWuDevName(dev));
        } else {
            setTitle(getString(R.string.slave_101));
        }
    }

    /**
     * 更新视图：设备状态回调和进入页面刷新数据时调用
     */
    private void initView() {
        refreshTitle();

        // Timer text and buttons are redrawn from device state only when no tap is pending, so a
        // late refresh cannot undo an optimistic toggle.
        if (e_plug != null) {
            // 用户当前没有未完成的开关操作时才刷新开关显示
            if (checkSetState()) {
                tex_next_time.setText(e_plug.getTimerNextAction(this, dev));
                showPowerBtn(setState);
            }
        }
    }

    /**
     * 根据传入的开关状态更新开关显示
     * @param is_on 开关状态
     */
    private void showPowerBtn(boolean is_on) {
        // Non-WunengDev types and a missing device leave both buttons untouched.
        WuDev wdev = dev != null ? ShareData.getDevTypeCallback().getDevTypeClass(dev) : null;
        if (wdev == null || !(wdev instanceof WunengDev))
            return;

        boolean led_mode = false;
        if (dev != null && dev.eplug != null) {
            // An LED color mode of 1 also swaps the image of the visible button.
            led_mode = 1 == dev.eplug.led_color_mode;
        }

        if (is_on) {
            btnPowerOn.setVisibility(View.VISIBLE);
            btnPowerOff.setVisibility(View.GONE);
            if (led_mode)
                btnPowerOn.setImageResource(R.drawable.eplug_btn_power_off);

        } else {
            btnPowerOn.setVisibility(View.GONE);
            btnPowerOff.setVisibility(View.VISIBLE);
            if (led_mode)
                btnPowerOff.setImageResource(R.drawable.eplug_btn_power_off_gray);
        }
    }

    /**
     * 智能插座，点击开关立即更新界面，延时600ms后发送开关命令
     * @param v 被点击的视图
     */
    public void onClickPower(View v) {
        if (e_plug == null) {
            return;
        }
        // Flips the local target state, so repeated taps alternate. Two quick taps return to the
        // starting state, and that state is still sent when the last delay ends.
        setState = !setState;
        Log.Activity.d("xxxddd set power to " + setState);
        soundUtls.playSound(1);
        // 更新视图
        showPowerBtn(setState);
        // The next timer action is computed for the state being set rather than the device's
        // reported state.
        tex_next_time.setText(e_plug.getTimerNextAction(this, setState));

        Date date = Calendar.getInstance().getTime();
        // The deadline and the post delay use the same 600 ms, so the runnable from the latest tap
        // is the first whose check passes.
        powerExecuteTime = date.getTime() + (long) POWER_DELAY;
        powerClickHandler.postDelayed(powerCtrl, (long) POWER_DELAY);
    }

    /**
     * 设备状态回调
     * @param msg 事件类型
     * @param val 对象句柄
     * @param arg2 回调句柄
     */
    @Override
    public void CallbackHandler(int event, int obj_handle, int callback_handle) {
        Log.CLib.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, callback_handle));
        super.CallbackHandler(event, obj_handle, callback_handle);
        Log.Annotation.e("---Recv a Handle  mesage, event = " + event);
        // User login and info events reload the device and retitle the page. The status check runs
        // only when the event is for this page's handle.
        switch (event) {
            case CLib.UE_LOGOUT:
            case CLib.UE_LOGIN_OFFLINE:
            case CLib.UE_LOGIN_ONLINE:
            case CLib.UE_INFO_MODIFY:
            case CLib.UE_LOGIN_ERROR:
                refreshData();
            if (obj_handle == handle)
                checkEplugState(event);

                refreshTitle();
                break;
            case 1801:
                // Clears the pending deadline so refreshes may again redraw the switch from device
                // state.
                powerExecuteTime = MAX_LONG;
                break;
            case 1802:
                // Also clears the deadline and shows a failure toast; the switch display is not
                // reverted here but will follow device state on the next refresh.
                powerExecuteTime = MAX_LONG;
                AlertToast.showAlert(this, getString(R.string.common_fail));
                break;

            default:
                break;
        }
    }

}
