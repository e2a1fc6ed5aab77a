/*
 * Shows the device list as a two-level expandable list. Each group is a heading string and each
 * child is a UserInfo for one device. Devices found by the LAN probe but not yet added are
 * collected into a last "scan" group. showAllDevs is the central refresh: getDataByDev rebuilds
 * groupData, childData and sql_users from the phone account or the locally saved users and appends
 * the scan group. ExpandAdapter and its ChildViewHolder rows then read those shared lists by group
 * and child index to size and bind each row. Library callbacks (CallbackHandler), a broadcast
 * receiver and lifecycle methods all lead back to showAllDevs. Row clicks, info buttons and
 * slide-out cells lead to helpers that rename, change passwords, bind, unbind, delete, upgrade or
 * toggle devices, while guides, the upgrade alert, the gateway reminder and the single-device auto
 * jump are coordinated through shared flags so they hold back while another prompt is open.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eques.common.EquesHelper;
import com.eques.common.ICVSSUserModule;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.LnkgDicExport;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFRmtCtrlInfo;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SoftNewestVersionInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.CameraDev;
import com.ixnezo.devtype.LedeLightDev;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.devtype.RFSlaveDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WuKongRcPanelDev;
import com.ixnezo.devtype.WunengDev;
import com.ixnezo.http.AppUpgradeHelper;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Constant;
import com.ixnezo.utils.DevLocalInfoUtil;
import com.ixnezo.utils.DevUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.NewFeatureGuideUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.BaseBannerView;
import com.ixnezo.view.BaseButton;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.MoreMenu;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.SwipeListView;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.common.CommHistoryQueryHelper;
import com.galmevo.common.CommLocHisHelper;
import com.galmevo.common.CommRingHelper;
import com.galmevo.common.DevCommHistoryQueryHelper;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.family.LinkageCommunityUtils;
import com.galmevo.linkage.label.LabelHelper;
import com.galmevo.linkage.label.LabelListActivity;
import com.galmevo.rf.hutlon.view.GuideAddDevHelper;
import com.galmevo.rf.hutlon.view.LoadingDialog;
import com.galmevo.rf.lock.DoorHistoryLocalUtil;

import java.io.InvalidObjectException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * [产品列表: 设备列表页面]
 */
@SuppressLint("NewApi")
public class WujiaListActivity extends BaseActivity {
    /**
     * Session handle read from the launching intent's "handle" extra by getExtraData, or 0 when
     * the extra is absent. It is passed to addPhoneDev when listing a phone user's devices, and to
     * the banner, the more menu and the pages opened from here.
     */
    private int handle;

    Handler handler;
    /**
     * Created once in initListView. Its isEmptyList flag decides whether the list shows device
     * rows or the single empty-state view.
     */
    private ExpandAdapter airplug_adapter;
    private SwipeListView list_air_plug;
    private ImageView img_alert;
    private Dialog mCurrentDialog;
    /**
     * Users whose devices make up the list, rebuilt by every getDataByDev. For a phone user it is
     * cleared and filled in place by addPhoneDev; otherwise it is replaced by UserManager's saved
     * list. Its size gates the single-device auto jump, and showUpgradeAlertDialog scans it for
     * upgradable devices.
     */
    private ArrayList<UserInfo> sql_users = new ArrayList<UserInfo>();
    /**
     * Group headings in display order. Heading i belongs to childData.get(i), so both lists are
     * cleared and filled together. The LAN scan group is recognised everywhere by comparing its
     * heading with the slave_lan_scan string.
     */
    private List<String> groupData = new ArrayList<String>();
    /**
     * Rows of each group. ChildViewHolder, getFistDeviceSn and getFirstScanindex index into this
     * list directly by group and child position.
     */
    private List<List<UserInfo>> childData = new ArrayList<List<UserInfo>>();
    private static final int MAX_LOGIN_FAIL_TIMES = 2;

    /**
     * Cleared when the back key sends the app to the background.
     */
    private boolean is_phone_menu = false;
    /**
     * Pending password attempt. changePwd stores the device sn in try_login_dev_sn and sets
     * is_try_login. CallbackHandler compares the sn of the device named in login and
     * password-failure events with it to decide whether to report a failed change, then resets
     * both to false and 0.
     */
    private boolean is_try_login = false;
    private long try_login_dev_sn = 0;

    /**
     * Row sizing for getItemHeight: the space below the fixed header is split into
     * LIST_ITEM_SHOW_NUM rows, and each row is capped at LIST_ITEM_DP dp.
     */
    private static int LIST_ITEM_DP = 72;
    private static int LIST_ITEM_SHOW_NUM = 5;
    private static final int DELAY_LOGIN_WAIT = 10 * 1000;
    /**
     * Set together with lockSN by the bind action in onLongClickAPlug. The next LA_DICT_MODIFY
     * callback consumes isrun once and runs unBindBid, which uses lockSN's decimal text as the
     * dictionary key.
     */
    private boolean isrun;
    private Long lockSN;
    /**
     * Two players for power-toggle effects. eplugSoundUtls serves WunengDev, LedeLightDev and
     * RFLightDev classes; soundUtls serves every other class and the state-2 case in
     * setListInfoPower.
     */
    private SoundUtls soundUtls = null;
    private SoundUtls eplugSoundUtls = null;

    String password;
    /**
     * Slide-guide overlay, created by showLeftSlideGuide. onKeyDown dismisses and clears it.
     * isSlideGuideShown and the scroll-retry loop read whether it is shown.
     */
    private NewFeatureGuideUtils featureGuideUtils;
    /**
     * Set by ShowUpgradeHandler when the upgrade alert arrives while this page is not current or
     * isCanshowUpgrade is false. onResume then shows the alert and clears the flag.
     */
    private boolean onResumeIsShowUp = false;
    /**
     * Latest dialog built by showUpgradeAlertDialog. While it is showing, GotoControlBoard,
     * showRFGWNewDevRemind and isShowAlertDialog all hold back.
     */
    private CustomSlidDialog upgradeDialog = null;
    /**
     * Guides: the add-device guide for an empty list and the info-button guide for a non-empty
     * one. onPause dismisses and nulls both, so each onResume starts from scratch.
     */
    private GuideAddDevHelper guideAddDevHelper = null;
    private GuideAddDevHelper guideDevInfoHelper = null;
    /**
     * Info button of the first row bound by setInfoImgClick. The info guide performs a click on it
     * when the user taps the guide.
     */
    private ImageButton mInfoBtn = null;

    /**
     * True during the one-second delay before GotoControlBoard opens the control page. While it is
     * set, CallbackHandler ignores events, row and info clicks do nothing, and getDataByDev and
     * autoToControlBoard start no further jump.
     */
    private boolean isJumpingToControlBoard = false;
    private DoorHistoryLocalUtil doorHistoryLocalUtil;

    private int loginFailTimes;

    /**
     * Refreshes the list whenever the update-device-list broadcast arrives. It is registered in
     * onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver mLinkageSwitchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("broadcast_intent_action_update_dev_list".equals(intent.getAction())) {
                showAllDevs();
            }
        }
    };

    /**
     * Creates both sound players and applies the saved sound and vibrate switches. onStart calls
     * setSoundAndViabrate on both players, so this must have run in onCreate first; onStart then
     * re-reads the switches in case they changed.
     */
    private void initSound() {
       soundUtls = new SoundUtls();
       soundUtls.initAirPlugSoundPool(this.getBaseContext());
       soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
       eplugSoundUtls = new SoundUtls();
       eplugSoundUtls.initEplugSoundPool(this);
       eplugSoundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
    }

    /**
     * The intent extras are read first so handle is known. Then the layout is set, and the banner,
     * list adapter, title buttons, sounds and upgrade handler are created before the first list
     * fill that initSubView posts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads handle and registers this page as the main activity before any view code uses
        // handle.
        this.getExtraData();
        setContentView(R.layout.page_equipment_list);
        if(ConfigUtils.is_support_sliding_left_menu_list){
            this.setMenuSlideMode(BaseTabActivity.SlideMode.LEFT_OPEN);
        }

        // Requests a garbage collection one second after creation.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                System.gc();
            }
        }, 1000);
        setTitle(this.getString(R.string.v3_list_back_title));
        setBackBtnImg(R.drawable.list_more_menu_btn);
        // Phone users get their devices from the library. Local users are loaded from saved info
        // here so that getDataByDev finds them.
        if (!isPhoneUser) {
            UserManager.sharedUserManager().initFormLocalSaveInfo(this);
        }

        // Uses list_air_plug, so initSubView must already have looked it up. The banner view is
        // created even when it is not added as a header, because onStart, onResume and
        // getRealListPosition call it unconditionally.
        initBaseBannerView(list_air_plug, handle);
        initListView();
        addTitleAddBtn();
        // The in-page title bar and more menu appear only in the mode described by showTitle;
        // otherwise the title is hidden.
        if (this.showTitle()) {
            this.setTitleVisibility(true);
            this.initMoreMenu();
        } else {
            this.setTitleVisibility(false);
        }
        initSound();
        // The static handler is set here and cleared in onDestroy. The upgrade-alert thread
        // started from getChildView checks it for null before posting.
        showUpgradeHandler = new ShowUpgradeHandler();

        // isGWReminded is static, so a true value left by an earlier instance is kept. Otherwise
        // it starts from the saved choice to stop showing the gateway reminder.
        isGWReminded = isGWReminded?true:ConfigUtils.getGwNewDevAlert();
        // Starts the app-version check as soon as the page is created.
        AppUpgradeHelper appUpgradeHelper = new AppUpgradeHelper(this,false);
        appUpgradeHelper.CheckNewVersion();

        doorHistoryLocalUtil = new DoorHistoryLocalUtil(this);

        registLinkageReceiver();
    }

    /**
     * Shows the add-device guide at most once: a saved shown-status or a guide already on screen
     * makes it return. The guide is centred horizontally, midway between the list top and the
     * screen bottom. With getRealListPosition 400, status bar 72 and a 1080×2000 screen, the point
     * is (540, (472+2000)/2 = 1236). Tapping it opens the smart-config page.
     */
    private void showHtlGuide(){
        guideAddDevHelper = new GuideAddDevHelper(this, 0);
        if(guideAddDevHelper.getGuideShowStatu() == true || guideAddDevHelper.isShowing() == true){
            return;
        }

        // Marked as showing before the posted runnable runs, so a second call in the meantime
        // returns early.
        guideAddDevHelper.setShowingStatu(true);
        // Posted so that banner and list have been measured when the position is computed.
        list_air_plug.post(new Runnable() {
            @Override
            public void run() {
                guideAddDevHelper.createAndInitGuideView();
                int mStatusBar = ScreenUtil.getStatusBarHeight(getBaseContext());
                // A status-bar height of 0 is replaced by 24 dp so the anchor is not placed too
                // high.
                if(mStatusBar == 0){
                    mStatusBar = ScreenUtil.dp2px(getBaseContext(), 24);
                }

                int mListPosition = getRealListPosition() + mStatusBar;
                int mScreenHeight = ScreenUtil.getScreenHeight();
                int mScreenWidth = ScreenUtil.getScreenWidth();
                Point mPos = new Point(mScreenWidth/2,(mListPosition + mScreenHeight)/2);
                guideAddDevHelper.setPosition(mPos, null);

                guideAddDevHelper.show(new Runnable() {
                    @Override
                    public void run() {
                        Log.Activity.e("user click hutlon guide search device......");
                        // Cleared so that onPause does not dismiss a guide the user has already
                        // tapped.
                        guideAddDevHelper = null;
                        UIHelper.showSmartConfigPage(WujiaListActivity.this, handle);
                    }
                });

            }
        });
    }

    /**
     * True when groups are unsupported and either linkage is unsupported or the user is a phone
     * user. For example, group=false, linkage=true and not a phone user gives false, so the title
     * is hidden.
     */
    private boolean showTitle() {
        return (!ConfigUtils.is_support_group && (!ConfigUtils.is_support_linkage || isPhoneUser));
    }

    /**
     * Requires the intent to carry extras. The same bundle is stored with ActivityManagement as
     * the main activity's data.
     */
    private void getExtraData() {
        Bundle bundle = this.getIntent().getExtras();
        handle = bundle.getInt("handle", 0);
        ActivityManagement.ActivityData activityData = new ActivityManagement.ActivityData(this, bundle);
        ActivityManagement.getInstance().setMainActivity(activityData);
    }

    private BaseBannerView bannerView;
    /**
     * Picks the default banner image, or the configured custom images and links. The view is added
     * as a list header only when Config enables banners, and only the default banner is
     * initialised with the current language here.
     */
    private void initBaseBannerView(ListView listView, int handle) {
        //若未指定自定义的banner，则使用默认的banner
        if (ConfigUtils.bannerImgCustomInterface == null) {
            bannerView = new BaseBannerView(this, R.drawable.banner_air_con_a, handle);
        } else {
            bannerView = new BaseBannerView(this, ConfigUtils.bannerImgCustomInterface.getImgResIds(getApplicationContext()),
                    ConfigUtils.bannerImgCustomInterface.getWebUrls(getApplicationContext()), handle);
        }
        if (Config.getInstance(this).is_support_banner) {
            listView.addHeaderView(bannerView);
            //若未指定自定义的banner，则进行默认的banner初始化操作
            if (ConfigUtils.bannerImgCustomInterface == null) {
                bannerView.initBannerImg(this.language);
            }
        }
    }


    @Override
    protected void initSubView() {
        // Looks up the list and alert views and stretches the list to full height. The first fill
        // and the banner refresh are deferred until the content view has been laid out.
        super.initSubView();
        list_air_plug = findViewById(R.id.ExpandableListView_page_equipment_list);
        img_alert = findViewById(R.id.ImageView_page_equipment_list_alert);

        //列表高度修改为match_parent
        RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams) list_air_plug.getLayoutParams();
        listParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        list_air_plug.setLayoutParams(listParams);

        // Runs on every layout pass, so SystemInfo's window size follows the content size.
        // initEmptyView reads SystemInfo.containerHeight and builds the real empty-state view only
        // once that value is positive.
        Layout_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                com.ixnezo.utils.SystemInfo.getInstance().initWindowSizeInfo(Layout_content);
            }
        });

        // Posted so the first list fill runs after this layout pass, when the adapter and banner
        // exist.
        Layout_content.post(new Runnable() {
            @Override
            public void run() {
                showAllDevs();
            }
        });

        // Refreshes the banner REFRESH_BANNER_DELAY (2000 ms) later, in addition to the refresh
        // that showAllDevs does itself.
        Layout_content.postDelayed(new Runnable() {
            @Override
            public void run() {
                //刷新本地列表banner
                initLocalListBanner();
            }
        }, REFRESH_BANNER_DELAY);
    }

    @Override
    protected void onStart() {
        // Clears the banner's last device sn so the banner shows again. It also re-applies sound
        // and vibrate switches that may have changed while the page was stopped.
        super.onStart();
        bannerView.clearLastSn();   //清理上次的sn，重新显示banner
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
        eplugSoundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
    }

    @Override
    protected void onResume() {
        super.onResume();
        bannerView.onResume();
        // Re-enables the upgrade alert, which GotoControlBoard turns off while it jumps away.
        if (isCanshowUpgrade == false) {
            isCanshowUpgrade = true;
        }

        // Shows an upgrade alert that ShowUpgradeHandler deferred because this page was not in
        // front.
        if (onResumeIsShowUp) {
            showUpgradeAlertDialog();
            onResumeIsShowUp = false;
        }

        if (!this.showTitle()) {
            setMoreMenu(false, null, null);
        }

        // Refreshes on every resume, since devices may have been added, renamed or removed on
        // other pages.
        this.showAllDevs();

        // After 500 ms, an empty list gets the add-device guide and a non-empty one the
        // info-button guide. The delay gives the rebuilt list time to lay out.
        if(ConfigUtils.is_support_add_guide) {
            list_air_plug.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(airplug_adapter.isEmptyList == true){
                        showHtlGuide();
                    }else{
                        showClickInfoGuide();
                    }
                }
            }, 500);
        }
    }

    @Override
    protected void onPause() {
        // Guides are dismissed and nulled so they do not outlive the visible page. The next
        // onResume recreates them if they are still needed.
        super.onPause();
        bannerView.onPause();
        if(guideAddDevHelper != null){
            guideAddDevHelper.dismiss();
            guideAddDevHelper = null;
        }
        if(guideDevInfoHelper != null){
            guideDevInfoHelper.dismiss();
            guideDevInfoHelper = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegistLinkageReceiver();
        // Clearing the static handler makes pending upgrade-alert threads skip posting to this
        // destroyed instance, since they check it for null.
        showUpgradeHandler = null;
    }

    @Override
    public void onBackPressed() {
        // Back does not finish the page. gotoBackground instead dismisses the loading dialog,
        // sends the task home, or asks for a second press.
        gotoBackground();
    }

    /**
     * Rebuilds the data lists, expands every group, and recomputes the scan group's flat position
     * for the list's scroll handling. It then redraws and refreshes the banner with the first
     * device sn. Lifecycle methods, callbacks, the broadcast receiver and local edits all call it.
     */
    private void showAllDevs() {
        this.getDataByDev();
        // The return value is discarded; the call updates the adapter's isEmptyList from the
        // freshly built groupData so the check below is current.
        airplug_adapter.getGroupCount();
        if (!airplug_adapter.isEmptyList) {
            int groupCount = airplug_adapter.getGroupCount();
            // Groups are expanded in code because initListView consumes group clicks, so users
            // cannot toggle them.
            for (int i = 0; i < groupCount; i++) {
                list_air_plug.expandGroup(i);
            }
        }
        // For example, with isWujia true and one group of 3 devices before the scan group, the
        // index is 1 + 3 + 1 = 5.
        firstScanItemIndex = getFirstScanindex();
        list_air_plug.setUnScrollPos(firstScanItemIndex);
        airplug_adapter.notifyDataSetChanged();
        //刷新本地列表banner
        initLocalListBanner();
    }

    /**
     * 联动模式: 过滤删除非联动设备
     * @param sql_users
     */
    private void filtLinkageDev(ArrayList<UserInfo> sql_users) {
        // Replaces the given list in place with virtual users built from the current linkage
        // community's devices. It does nothing without linkage support, and leaves the list empty
        // when the community has no device list.
        if (!ConfigUtils.is_support_linkage) {
            return;
        }

        sql_users.clear();
        ArrayList<DevInfo> devInfos = LinkageManager.getInstance().getCurCommunityDevs();
        if (devInfos == null) {
            return;
        }

        for (DevInfo devInfo : devInfos) {
            sql_users.add(devInfo.buildVirtualUserInfo());
        }
    }

    private int firstScanItemIndex;
    /**
     * Clears the group, child and added-item lists and refills them from the phone account or the
     * local users through the device-type callback. It may then start the single-device auto jump,
     * and finally appends the LAN scan group so that group comes last.
     */
    private void getDataByDev() {

        this.groupData.clear();
        this.childData.clear();
        addedItem.clear();
        // Phone users' lists come from the library under handle; local users' lists come from
        // UserManager, whose returned list replaces sql_users.
        if (isPhoneUser) {
            this.sql_users.clear();
            ShareData.getDevTypeCallback().addPhoneDev(
                    this, handle, sql_users, groupData, childData);
        } else {
            this.sql_users = UserManager.sharedUserManager().getAllUserInfo();

            ShareData.getDevTypeCallback().AddLocalDev(
                    this, sql_users, groupData, childData);
        }

        /* 只有一个设备时，直接跳到控制板 ，不需要在列表显示 */
        if (sql_users != null && sql_users.size() == 1 && false==isJumpingToControlBoard && !isSlideGuideShown() && ConfigUtils.is_support_auto_jump)  {
            // Reached only when there is exactly one user, no jump is running, no slide guide is
            // pending or showing, and auto jump is enabled. The jump also needs a master device of
            // a supported type that is online.
            UserInfo userinfo = sql_users.get(0);
            if (userinfo.dev != null && userinfo.getMasterDeviceInfo() != null) {
                DevInfo disped_dev = userinfo.getMasterDeviceInfo();
                if (ShareData.getDevTypeCallback().isSupportDev(disped_dev.sub_type, disped_dev.ext_type)) {
                    if(disped_dev.is_online) {
                        GotoControlBoard(disped_dev);
                        // is_onlyone_first is static and GotoControlBoard requires it, so once
                        // cleared the automatic jump is not repeated for the rest of the process.
                        is_onlyone_first = false;
                    }
                }
            }
        }

        // Scan devices come after the account's groups; getFirstScanindex relies on that order to
        // find the scan group.
        this.getScanDevs();
    }

    private boolean isLanDevValid(LanDevInfo dev) {
        // Only probed devices in master or independent run mode are offered for adding.
        if (dev.dev_run_mode == DevInfo.DR_MODE_MASTER
                || dev.dev_run_mode == DevInfo.DR_MODE_INDPD)
            return true;
        else
            return false;
    }

    /**
     * Without linkage, a probed device counts as known when its sn equals a user's numeric
     * username or the sn of that user's master device. With linkage, it is known when
     * LinkageManager already has a device with that sn.
     */
    private boolean findLanDev(LanDevInfo dev, boolean is_support_linkage) {
        if (!is_support_linkage) {
            for (int i = 0; i < sql_users.size(); i++) {
                UserInfo user = this.sql_users.get(i);
                long user_sn = 0;
                try {
                    // Usernames that are not decimal numbers leave user_sn at 0.
                    user_sn = Long.valueOf(user.username);
                } catch (NumberFormatException e) {

                }
                if (dev.dev_sn == user_sn)
                    return true;

                if (user.getMasterDeviceInfo() != null) {
                    if (dev.dev_sn == user.getMasterDeviceInfo().sn)
                        return true;
                }
            }
            return false;
        } else {
            DevInfo devInfo = LinkageManager.getInstance().findDevBySn(dev.dev_sn);
            return devInfo != null;
        }

    }

    /**
     *  获取扫描到的可以添加设备
     */
    private void getScanDevs() {
        // Builds a UserInfo holding one DevInfo marked isLanDev for each probed device that
        // qualifies. It must not be joined to a community or already listed, and it needs a valid
        // run mode and a type the app supports.
        ArrayList<UserInfo> temp = new ArrayList<UserInfo>();
        LanDevInfo[] lanDevs = CLib.ClGetProbeList();
        if (lanDevs != null) {
            for (int i = 0; i < lanDevs.length; i++) {
                LanDevInfo dev = lanDevs[i];
                // All four conditions must hold. The community check is evaluated first and the
                // app-support check last.
                if (!dev.isLnkgAndJoinedCommunity()// 已加入家庭的联动设备过滤掉
                        && !findLanDev(dev, ConfigUtils.is_support_linkage) && isLanDevValid(dev)// 判断该局域信息存在用户列表中
                        && Config.getInstance(this).isAppSupportDevice(dev.dev_type, dev.ext_type)) {///本地添加 判断设备类型是否是app支持设备
                    UserInfo user = new UserInfo();
                    DevInfo dev_info = new DevInfo();
                    dev_info.sn = dev.dev_sn;
                    dev_info.sub_type = dev.dev_type;
                    dev_info.ext_type = dev.ext_type;
                    dev_info.la_info = dev.la_info;
                    dev_info.isLanDev = true;
                    // The local_dev* fields are copied as well, so getDev has type information
                    // when the UserInfo carries no live master device.
                    user.dev = new DevInfo[1];
                    user.dev[0] = dev_info;
                    user.local_devsn = dev.dev_sn;
                    user.local_devtype = dev.dev_type;
                    user.local_devExtType = dev.ext_type;
                    temp.add(user);
                }
            }
        }
        // Orders the candidates by category 1, then 2, then 3, keeping input order within each;
        // categories [2,1,3,1] become [1,1,2,3]. Devices of any other category are dropped, so a
        // non-empty temp can still produce a scan group with no rows.
        if (temp.size() > 0) {
            // 按设备类别 1、2、3 排序
            ArrayList<UserInfo> tempusers = new ArrayList<UserInfo>();
            for (UserInfo item : temp) {
                if (ShareData.getDevTypeCallback().getDevTypeClass(item.dev[0]).getCategory() == 1)
                    tempusers.add(item);
            }
            for (UserInfo item : temp) {
                if (ShareData.getDevTypeCallback().getDevTypeClass(item.dev[0]).getCategory() == 2)
                    tempusers.add(item);
            }
            for (UserInfo item : temp) {
                if (ShareData.getDevTypeCallback().getDevTypeClass(item.dev[0]).getCategory() == 3)
                    tempusers.add(item);
            }
            // The scan group's heading is the slave_lan_scan string that other code compares
            // against.
            groupData.add(getString(R.string.slave_lan_scan));
            childData.add(tempusers);
        }

    }

    private void addDevStripDialog() {
        // A repeat click that comes too quickly is ignored.
        if(!MyUtils.isFastDoubleClick()) {
           UIHelper.showAddDevDialog(this, handle);
        }
    }

    private void initListView() {
        // Sets up the list once: hides the alert image, gives zero-height dividers, attaches the
        // adapter, and installs the swipe and group-click listeners.
        img_alert.setVisibility(View.GONE);
        list_air_plug.setBackgroundResource(R.drawable.air_plug_list_w_bg);

        Drawable dr_line = getResources().getDrawable(R.drawable.com_line_bottom_bond);
        list_air_plug.setDivider(dr_line);
        list_air_plug.setDividerHeight(0);

        airplug_adapter = new ExpandAdapter(this);
        list_air_plug.setAdapter(airplug_adapter);

        list_air_plug.setOnSwipeListner(new SwipeListView.SwipeListner() {

            @Override
            public void onSwipeListner(View v, int position, int scrollValue) {
                // isNotified turns this redraw into a one-time action on the first swipe after the
                // adapter is created.
                if (!airplug_adapter.isNotified) {
                    airplug_adapter.isNotified = true;
                    /* 重新绘制列表，不然显示不正常*/
                    airplug_adapter.notifyDataSetChanged();
                }
            }
        });
        // 不处理 groupview 点击
        list_air_plug.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView arg0, View arg1,
                    int arg2, long arg3) {
                // Returning true consumes the click, so groups stay expanded as showAllDevs left
                // them.
                return true;
            }
        });
    }

    private void initMoreMenu() {
        // Builds the more menu in this order: phone password for phone users, or the phone login
        // entry for local users when phone login is supported and the language is "zh"; FAQ when
        // configured; any items added by ConfigUtils.setListMoreMenu; About; and finally switch
        // account or quit.
        MoreMenu mm = new MoreMenu();
        mm.setActivity(this, handle);
        if (isPhoneUser) {
            mm.add(MoreMenu.ItemId.PHONE_PWD);
        } else {
            if (ConfigUtils.is_support_phone) {
                if ("zh".equals(language)) {
                    mm.add(MoreMenu.ItemId.PHONE);
                }
            }
        }

        if (ConfigUtils.isWujia() || ConfigUtils.supportFAQ) {
            mm.add(MoreMenu.ItemId.FAQ);
        }

        ConfigUtils.setListMoreMenu(mm);
        mm.add(MoreMenu.ItemId.ABOUT);

        if (isPhoneUser) {
            mm.add(MoreMenu.ItemId.PHONE_SWITCH);
        } else {
            mm.add(MoreMenu.ItemId.QUIT);
        }
        mm.addToActivity(true);

        // The menu is still created, but hidden when the title bar is not shown.
        if (!showTitle()) {
            this.setMoreMenu(false, null, null);
        }
    }

    private void addTitleAddBtn() {
        // The title-bar add button opens the add-device chooser through addDevStripDialog.
        this.addTitleButton(R.drawable.list_add_btn, new View.OnClickListener() {
            public void onClick(View v) {
                addDevStripDialog();
            }
        });
    }

    /**
     * 消除新手提示
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key press closes the slide guide. Only a first, non-repeated back press is taken
        // over here; all other keys go to the base class.
        if(featureGuideUtils != null){
            featureGuideUtils.dissmiss();
            featureGuideUtils = null;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            is_phone_menu = false;
            this.gotoBackground();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void gotoBackground() {
        // A showing loading dialog is dismissed after setHandler, and nothing else happens.
        // Otherwise, with background support the user list is saved and the home screen is
        // started, leaving this task alive. Without it, a second press within 2000 ms exits and a
        // first press only shows a toast.
        if(LoadingDialog.getInstance(this).isShowing()){
            this.setHandler();
            LoadingDialog.getInstance(this).dismiss();
        }else{
            if (ConfigUtils.is_support_background) {
                if (!isPhoneUser) {
                    UserManager.sharedUserManager().saveAllUserInfo(this);
                }
                Intent phone = new Intent(Intent.ACTION_MAIN);
                phone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                phone.addCategory(Intent.CATEGORY_HOME);
                startActivity(phone);
            } else {
                if (AppTimerManager.clickInTime(2000)) {
                    this.exitApp();
                } else {
                    AlertToast.showAlert(this, this.getString(R.string.common_click_exit));
                }
            }
        }
    }

    @Override
    protected void exitApp() {
        // Local users are saved before ActivityManagement shuts the app down.
        if (!isPhoneUser) {
            UserManager.sharedUserManager().saveAllUserInfo(this);
        }
        ActivityManagement.getInstance().AppExit(this, isPhoneUser);
    }

    /**
     * Row height in pixels: the space below getListPostion split into LIST_ITEM_SHOW_NUM rows,
     * capped at LIST_ITEM_DP dp. With height 1920, getListPostion 360 and density 3, (1920-360)/5
     * = 312 px = 104 dp, which is above 72, so 216 px is used. With 800, 200 and density 2, the
     * 120 px result is 60 dp and is kept.
     */
    public float getItemHeight() {
        float height = (float) (this.height - this.getListPostion())
                / LIST_ITEM_SHOW_NUM;
        if (ScreenUtil.px2dp(this, height) > LIST_ITEM_DP) {
            height = ScreenUtil.dp2px(this, LIST_ITEM_DP);
        }
        return height;
    }

    public int getListPostion() {
        // Fixed header allowance used only for row sizing: the control_width_env and
        // custom_title_size dimensions added together.
        return getResources().getDimensionPixelSize(
                R.dimen.control_width_env)
                + getResources().getDimensionPixelSize(
                        R.dimen.custom_title_size);
    }

    public int getRealListPosition(){
        // Top of the list on screen, excluding the status bar: banner height plus title height.
        // The guides add the status-bar height themselves.
        return bannerView.getBannerViewHeight() + getResources().getDimensionPixelSize(R.dimen.custom_title_size);
    }

    private ArrayList<Integer> addedItem = new ArrayList<Integer>();

    /**
     * Expandable adapter over groupData and childData. With no groups it presents a single group
     * with no children, and that group's view is the empty-state view.
     */
    public class ExpandAdapter extends BaseExpandableListAdapter {

        /**
         * Recomputed by every getGroupCount call; the other adapter methods read the value left by
         * the latest call.
         */
        private boolean isEmptyList = false;
        public boolean isNotified = false;

        public ExpandAdapter(Context context) {
        }

        @Override
        public boolean isEmpty() {
            // Reports the empty state rather than the group count, which is 1 when there are no
            // groups.
            return isEmptyList;
        }

        private View initEmptyView() {
            // Returns a blank view until SystemInfo knows the container height. After that, the
            // banner builds the "no device" view, whose button opens the smart-config page.
            if (SystemInfo.getInstance().containerHeight <= 0) {
                return new View(WujiaListActivity.this);
            } else {
                View emptyView = bannerView.buildEmptyDispalyView(
                        list_air_plug,
                        getString(R.string.v3_list_no_aplug),//未发现设备
                        new View.OnClickListener() {//配置设备

                            @Override
                            public void onClick(View v) {
                                UIHelper.showSmartConfigPage(WujiaListActivity.this, handle);
                            }
                        });

                return emptyView;
            }
        }


        @Override
        public int getGroupCount() {
            // Two headings give a count of 2 and clear the empty flag. No headings give 1 and set
            // the flag, so the list still has a row for the empty view.
            int count = 0;
            if (groupData.size() > 0) {
                count = groupData.size();
                isEmptyList = false;
            } else {
                count = 1;
                isEmptyList = true;
            }
            return count;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            if (isEmptyList) {
                return 0;
            } else {
                return childData.get(groupPosition).size();
            }
        }

        @Override
        public String getGroup(int groupPosition) {
            if (isEmptyList) {
                return null;
            } else {
                return groupData.get(groupPosition);
            }
        }

        @Override
        public UserInfo getChild(int groupPosition, int childPosition) {
            if (isEmptyList) {
                return null;
            } else {
                return childData.get(groupPosition).get(childPosition);
            }
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions and hasStableIds is false, because the lists are rebuilt on
            // every refresh.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
            if (isEmptyList) {
                // The empty view is built fresh on each call and is not recycled.
                return initEmptyView();
            } else {
                GroupViewHolder holder = null;
                // A recycled view is reused only if it carries a GroupViewHolder tag. The
                // empty-state view does not, so it is replaced by a new list_empty view.
                if (convertView != null) {
                    Object tag = convertView.getTag();
                    if (tag != null && tag instanceof GroupViewHolder)
                        holder = (GroupViewHolder) convertView.getTag();
                    else
                        convertView = null;
                }
                if (convertView == null) {
                    holder = new GroupViewHolder();
                    convertView = getLayout(R.layout.list_empty);
                    convertView.setTag(holder);
                }
                return convertView;
            }
        }

        @Override
        public View getChildView(final int groupPosition,
                final int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            // Binds one device row. Scan rows show the formatted sn and the probed type in grey.
            // Account rows show the class title, description and icon, plus either an info button
            // (non-isWujia) or slide actions with an expand arrow (isWujia), and an upgrade or
            // gateway tab when one applies.
            ChildViewHolder holder = null;
            // Recycled child views are expected to carry the ChildViewHolder tag set below.
            if (convertView == null) {
                holder = new ChildViewHolder();
                convertView = getLayout(R.layout.dev_list_item);
                holder.initHolderView(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            AppStyleManager.setListItemClickSelectorStyle(WujiaListActivity.this, holder.bar);

            // The holder must know its indices before getDev, setLayout and the click binders read
            // childData.
            holder.setData(groupPosition, childPosition);

            UserInfo info = childData.get(groupPosition).get(childPosition);
            final DevInfo dev = holder.getDev();
            final String groupName = getGroup(groupPosition);

            // The heading text decides which of the two branches binds this row.
            if (groupName.equals(getString(R.string.slave_lan_scan))) {
                holder.txt_desp_line2.setVisibility(View.VISIBLE);
                holder.rightImgContainer1.setVisibility(View.GONE);
                holder.rightImgContainer2.setVisibility(View.GONE);
                holder.rightImgContainer3.setVisibility(View.GONE);
                holder.txt_desp_line3.setVisibility(View.GONE);
                holder.upgradeTab.setVisibility(View.GONE);
                holder.upgradeClicker.setVisibility(View.GONE);
                holder.btn_long_click_area.setVisibility(View.GONE);
                // isWujia scan rows show the tinted expand arrow; other scan rows show a grey
                // arrow that is not clickable.
                if (Config.getInstance(WujiaListActivity.this).isWujia()) {
                    holder.btn_long_click.setVisibility(View.VISIBLE);
                    Drawable downdrawable = getResources()
                            .getDrawable(R.drawable.air_plug_led_expland);
                    downdrawable.setColorFilter(main_color, PorterDuff.Mode.SRC_ATOP);
                    holder.btn_long_click.setImageDrawable(downdrawable);
                } else {
                    holder.btn_long_click.setVisibility(View.VISIBLE);
                    Drawable downdrawable = getResources()
                            .getDrawable(R.drawable.dev_list_righ_btn_dis);
                    downdrawable.setColorFilter(
                            getResources().getColor(R.color.read_gray),
                            PorterDuff.Mode.SRC_ATOP);
                    holder.btn_long_click.setImageDrawable(downdrawable);
                    holder.btn_long_click.setClickable(false);
                }
                holder.setLayout(convertView, true);
                holder.image.setColor(getResources().getColor(R.color.read_gray));
                holder.title.setText(MyUtils.formatSnShow(dev.sn));
                holder.txt_desp_line2.setText(getString(R.string.slave_type)
                        + getString(ShareData.getDevTypeCallback().getScanTextRid(
                                dev.sub_type, dev.ext_type)));
                if (ShareData.getDevTypeCallback().getDevIcon(dev) != 0) {
                    holder.image.setImageRid(ShareData.getDevTypeCallback().getDevIcon(dev));
                } else {
                    holder.image.setImageRid(R.drawable.device_unknown);
                }
                // A new-type gateway that linkage does not yet know triggers the reminder with an
                // add button; showRFGWNewDevRemind suppresses repeats itself.
                if(dev.isNewS3GwDev() && LinkageManager.getInstance().findDevBySn(dev.sn) == null){
                    showRFGWNewDevRemind(dev,true);
                }
                holder.setBarClickNormal();
            }
            else {
                // Account rows show the third description line and hide the scan-type line.
                holder.txt_desp_line2.setVisibility(View.GONE);
                holder.txt_desp_line3.setVisibility(View.VISIBLE);
                if (!Config.getInstance(WujiaListActivity.this).isWujia()) {
                    holder.rightImgContainer1.setVisibility(View.GONE);
                    holder.rightImgContainer2.setVisibility(View.GONE);
                    holder.rightImgContainer3.setVisibility(View.GONE);
                    holder.btn_long_click_area.setVisibility(View.GONE);
                    holder.btn_long_click.setVisibility(View.VISIBLE);
                    Drawable downdrawable = getResources()
                            .getDrawable(R.drawable.dev_list_righ_btn);
                    downdrawable.setColorFilter(main_color, PorterDuff.Mode.SRC_ATOP);
                    // An online device whose upgrade status is 0 gets the alert drawable, which is
                    // set without the main_color tint. Every other case gets the tinted arrow.
                    if(dev.upInfo != null){
                        if(dev.is_online && dev.upInfo.getCurrentStatus() == 0){
                            downdrawable = getResources()
                                    .getDrawable(R.drawable.dev_list_righ_btn_alert);
                            holder.btn_long_click.setImageDrawable(downdrawable);
                        }else
                            holder.btn_long_click.setImageDrawable(downdrawable);
                    }else
                        holder.btn_long_click.setImageDrawable(downdrawable);
                    // The upgrade tab is hidden unless childviewExtraTabInfo has just shown the
                    // gateway tab in it.
                    if(!childviewExtraTabInfo(holder,dev)){
                        holder.upgradeTab.setVisibility(View.GONE);
                        holder.upgradeClicker.setVisibility(View.GONE);
                        holder.upgradeClicker.setClickable(false);
                    }
                    holder.setInfoImgClick();
                } else {
                    // Binding any isWujia account row may start the one-time slide guide.
                    showLeftSlideGuide();
                    holder.setSlideImges(dev);
                    holder.btn_long_click.setVisibility(View.VISIBLE);
                    holder.btn_long_click_area.setVisibility(View.VISIBLE);
                    Drawable downdrawable = getResources()
                            .getDrawable(R.drawable.air_plug_led_expland);
                    downdrawable.setColorFilter(main_color, PorterDuff.Mode.SRC_ATOP);
                    holder.btn_long_click.setImageDrawable(downdrawable);
                    holder.setArrowSlideClick();
                    if(dev.upInfo != null){
                        // A readable upgrade on an online device shows the upgrade tab and may
                        // schedule the alert dialog.
                        if(dev.is_online && dev.isUpgradeRead()){
                            //更新提示窗口
                            if (ConfigUtils.getUpdateAlert() && isShowUpgradeAlert) {
                                // Cleared before the thread starts, so each activity instance
                                // schedules this alert once. The thread waits one second, then
                                // posts message 1 if the static handler still exists.
                                isShowUpgradeAlert = false;
                                new Thread(new Runnable() {
                                    public void run() {
                                        try {
                                            Thread.sleep(1 * 1000);
                                            if(showUpgradeHandler == null)
                                                return;
                                            Message message = showUpgradeHandler.obtainMessage();
                                            message.what = 1;
                                            showUpgradeHandler.sendMessage(message);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            }
                            holder.upgradeTab.setVisibility(View.VISIBLE);
                            holder.upgradeTab.setImageResource(R.drawable.update_tab);
                            RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) holder.upgradeTab.getLayoutParams();
                            // The tab is 30% of the row high, with width = height / 0.68; a 216 px
                            // row gives 64 by 94 px.
                            layoutParams3.height = (int) (getItemHeight() * 0.3f);
                            layoutParams3.width = (int) (layoutParams3.height / 0.68f);
                            holder.upgradeTab.setLayoutParams(layoutParams3);
                            holder.upgradeClicker.setVisibility(View.VISIBLE);
                            // Tapping the tab opens the slide-out actions, which hold the upgrade
                            // cell.
                            holder.upgradeClicker.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    list_air_plug.showRight();
                                }
                            });
                        }else{
                            if(!childviewExtraTabInfo(holder,dev)){
                                holder.upgradeTab.setVisibility(View.GONE);
                                holder.upgradeClicker.setVisibility(View.GONE);
                                holder.upgradeClicker.setClickable(false);
                            }
                        }
                    }else{
                        holder.upgradeTab.setVisibility(View.GONE);
                        holder.upgradeClicker.setVisibility(View.GONE);
                        holder.upgradeClicker.setClickable(false);
                    }
                }
                // Account rows are sized after their visibility choices, so the slide width
                // reflects the current actions.
                holder.setLayout(convertView, false);
                SpannableStringBuilder sps = null;
                // With no device class, the title stays unset and the icon colors keep their
                // previous values.
                WuDev devclass = ShareData.getDevTypeCallback().getDevTypeClass(dev);
                if (devclass != null) {
                    int color = devclass.getCategoryColor(WujiaListActivity.this);
                    holder.image.setColors(color, color);
                    sps = devclass.getDevListItemTitle(getBaseContext(), dev, info);
                }

                if(sps != null){
                    holder.title.setText(sps);
                }

                sps = ShareData.getDevTypeCallback().getDevDescTextAndColor(WujiaListActivity.this, dev);
                if(sps != null){
                    holder.txt_desp_line3.setText(sps);
                }

                if (ShareData.getDevTypeCallback().getDevIcon(dev) != 0) {
                    holder.image.setImageRid(ShareData.getDevTypeCallback().getDevIcon(dev));
                } else {
                    holder.image.setImageRid(R.drawable.device_unknown);
                }

                holder.setBarClickNormal();
                // Encodes position as group × 100 + child; for example, group 1 child 3 gives 103.
                // The ids stay distinct only while every group has fewer than 100 rows.
                convertView.setId(groupPosition * 100 + childPosition);
            }
            return convertView;
        }

        /**
         * Shows the gateway "found unbound device" tab when the device is online and has unbound
         * slaves. The "htllock" vendor id outside expo mode uses a separate check. The tab is 30%
         * of row height and five times as wide (a 216 px row gives 64 by 320). Showing it also
         * calls the gateway reminder; the method returns whether the tab was shown.
         */
        private boolean childviewExtraTabInfo(ChildViewHolder holder,DevInfo dev){
            boolean show = false;
            if(ConfigUtils.airplug_vendorid.equals("htllock") && !ConfigUtils.is_huton_expo){
                if(dev.rfGwFindHutlonNotBindSlave()){
                    show = true;
                }
            }else{
                if(dev.rfGwFoundNotBindSlave()){
                    show = true;
                }
            }

            if (dev.is_online && show) {
                holder.upgradeTab.setVisibility(View.VISIBLE);
                holder.upgradeTab.setImageResource(R.drawable.rf_gw_found_no_bind_dev);
                ViewGroup.LayoutParams params1 = holder.upgradeTab.getLayoutParams();
                params1.height = (int) (getItemHeight() * 0.3f);
                params1.width = params1.height * 5;
                holder.upgradeTab.setLayoutParams(params1);
                showRFGWNewDevRemind(dev,false);
                return true;
            }

            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /* 设置电源状态 */
    private void setListInfoPower(DevInfo dev) {
        // Toggles power through the device class. powerStat 0 passes false to setPower, any other
        // value true. Any state other than 2 plays an on/off effect through the player chosen by
        // class; state 2 plays the "on" effect through soundUtls.
        WuDev devClass = ShareData.getDevTypeCallback().getDevTypeClass(dev);
        if (null != devClass){
            int powerStat =  devClass.getPowerStat(dev);
            /* 设置电源状态 */
            devClass.setPower(dev, powerStat == 0 ? false : true);
            /* 播放打开或关闭电源声音 */
            if (2 != powerStat) {
                /* 区分特殊设备的声音特效 */
                if((devClass instanceof WunengDev) || (devClass instanceof LedeLightDev) || (devClass instanceof RFLightDev)){
                    devClass.setPowerEffect(eplugSoundUtls, powerStat == 0 ? false : true);
                } else {
                    devClass.setPowerEffect(soundUtls, powerStat == 0 ? false : true);
                }
            } else {
                devClass.setPowerEffect(soundUtls, true);
            }
        }
    }

    /**
     * 设置设备防护状态
     * @param dev
     * @param protect
     */
    protected void setListInfoProtect(DevInfo dev, boolean protect) {
        // Sends protect or unprotect to the device in one batch call. A return of 0 is reported as
        // success; anything else as failure.
        int rt = CLib.ClRfSetDefenseBatch(dev.handle, protect);
        if (rt == 0) {
            AlertToast.showShortAlert(getApplicationContext(), getString(R.string.common_success));
        } else {
            AlertToast.showShortAlert(getApplicationContext(), getString(R.string.common_fail));
        }
    }

    /* 设置挂失状态 */
    private void setListReportLoss(DevInfo dev) {
        // Flips the loss flag: a current flag of 0 is set to true, any other value to false.
        WuDev devClass = ShareData.getDevTypeCallback().getDevTypeClass(dev);
        if (null != devClass){
            int lossFlag =  devClass.getLossFlag(dev);
            devClass.setLossFlag(dev, lossFlag == 0 ? true : false);
        }
    }

    /**
     * 添加扫描到的未绑定设备
     * @param dev
     */
    private void addScanDev(DevInfo dev) {
        // Fills in LAN info from the probe when the DevInfo has none, and refuses devices joined
        // to another community. Otherwise it opens the add page with the device handle and the
        // formatted sn.
        if (dev.la_info == null) {
            dev.la_info = DevUtils.getLanDevInfo(dev.sn);
        }

        if (dev.isJoinedOtherCommunity()) {
            AlertToast.showAlert(WujiaListActivity.this, getString(R.string.linage_dev_in_other_community));
            return;
        }

        Intent intent = new Intent();
        Bundle mBundle = new Bundle();
        mBundle.putInt("handle", dev.handle);
        mBundle.putString("scansn", MyUtils.FormatSn(dev.sn));
        intent.setClass(WujiaListActivity.this,  PhoneAddDeviceActivity.class);
        intent.putExtras(mBundle);
        startActivity(intent);
    }

    /* 编辑设备其他信息*/
    private void onClickEditImg(final DevInfo dev) {

         /*弹出编辑对话框*/
         StripDialog dialog = new StripDialog(this);
         // Builds the edit dialog, whose items depend on type, binding state, login and online
         // state. The click handler below matches the chosen text against the same strings, so the
         // labels must stay distinct. The label entry reads "edit" when the current community
         // already has labels and "add" otherwise.
         dialog.setStripTitle(MyUtils.formatSnShow(dev.sn));
         String title = LabelHelper.getInstance().existLabelInCurCommunitity() ?
                 getString(R.string.label_edit) : getString(R.string.label_add);
         if(dev.sub_type == Slave.IJ_RFGW){
             if(dev.is_slave){
                 // An offline RF slave gets only a toast and no dialog.
                 if(!dev.is_online){
                     AlertToast.showAlert(getBaseContext(), getString(R.string.sys_dev_off_line));
                     return;
                 }

                 // For obj_status values not handled below, only the bind action is offered. A
                 // status of 2 or 3 gives rename, label and a red unbind; 1 gives rename and
                 // label.
                 String[] items = new String[]{getString(R.string.sys_dev_action_bind)};
                 int[] colors = new int[]{getResources().getColor(R.color.strip_text)};

                 if (dev.obj_status == 2
                         || dev.obj_status == 3) {
                     items = new String[]{getString(R.string.v3_list_long_rename2),
                             title,
                             getString(R.string.sys_dev_action_unbind)};
                     colors = new int[]{getResources().getColor(R.color.strip_text),
                             getResources().getColor(R.color.strip_text),
                             getResources().getColor(R.color.red)};
                 } else if (dev.obj_status == 1) {
                     items = new String[]{getString(R.string.v3_list_long_rename2),
                             title};
                     colors = new int[]{getResources().getColor(R.color.strip_text),
                             getResources().getColor(R.color.strip_text)};
                 }

                 dialog.setItems(items, colors);
             }
             else{
                 // An offline gateway offers only label and a red delete.
                 if(!dev.is_online){
                     String[] items = new String[]{title,
                             getString(R.string.v3_list_long_del_dev)};
                     int[] colors = new int[]{getResources().getColor(R.color.strip_text)
                             ,getResources().getColor(R.color.red)};

                     dialog.setItems(items, colors);
                 }else{
                     String[] items;
                     int[] colors;
                     // An online gateway offers rename, label, password change when supported,
                     // then delete, with each color aligned to its item.
                     if (dev.isSupportChangePwd()) {
                         items = new String[]{getString(R.string.v3_list_long_rename2)
                                 ,title
                                 ,getString(R.string.v3_list_long_changpwd)
                                 ,getString(R.string.v3_list_long_del_dev)};
                         colors = new int[]{getResources().getColor(R.color.strip_text)
                                 ,getResources().getColor(R.color.strip_text)
                                 ,getResources().getColor(R.color.strip_text)
                                 ,getResources().getColor(R.color.red)};

                     } else {
                         items = new String[]{getString(R.string.v3_list_long_rename2)
                                 ,title
                                 ,getString(R.string.v3_list_long_del_dev)};
                         colors = new int[]{getResources().getColor(R.color.strip_text)
                                 ,getResources().getColor(R.color.strip_text)
                                 ,getResources().getColor(R.color.red)};
                     }

                     dialog.setItems(items, colors);
                 }
             }
         }
         else if(dev.sub_type == Slave.IJ_VIRTUAL_DEV && dev.ext_type == 3){
             // Virtual devices with ext_type 3 offer only rename and label.
             String[] items = new String[]{getString(R.string.v3_list_long_rename2),
                     title};
             int[] colors = new int[]{getResources().getColor(R.color.strip_text),
                     getResources().getColor(R.color.strip_text)};

             dialog.setItems(items, colors);
         }
         else{
             // Logged-in, online devices get type-specific items; all others fall to the
             // label-and-delete list below.
             if(dev.is_login && dev.is_online){
                 String[] items;
                 int[] colors;
                 WuDev devClass = ShareData.getDevTypeCallback().getDevTypeClass(dev);
                 // Cameras offer rename, label, optional password change, reboot, watch video
                 // (when the first online slave records video), then delete. With both options
                 // present that is six items.
                 if (devClass != null && devClass instanceof CameraDev) {
                     Slave cameraSlave = dev.getFirstOnlineSlave();
                     if (dev.isSupportChangePwd()) {
                         if(cameraSlave != null && cameraSlave.has_video_record){
                             items = new String[] {
                                     getString(R.string.v3_list_long_rename2),
                                     title,
                                     getString(R.string.v3_list_long_changpwd),
                                     getString(R.string.dev_reroot),
                                     getString(R.string.watch_video),
                                     getString(R.string.v3_list_long_del_dev)};

                             colors = new int[] {
                                     getResources().getColor(R.color.strip_text),
                                     getResources().getColor(R.color.strip_text),
                                     getResources().getColor(R.color.strip_text),
                                     getResources().getColor(R.color.strip_text),
                                     getResources().getColor(R.color.strip_text),
                                     getResources().getColor(R.color.red)};
                         } else {
                             items = new String[] {
                                     getString(R.string.v3_list_long_rename2),
                                     title,
                                     getString(R.string.v3_list_long_changpwd),
                                     getString(R.string.dev_reroot),
                                     getString(R.string.v3_list_long_del_dev)};

                             colors = new int[] {
                                     getResources().getColor(R.color.strip_text),
                                     getResources().getColor(R.color.strip_text),
                                     getResources().getColor(R.color.strip_text),
                                     getResources().getColor(R.color.strip_text),
                                     getResources().getColor(R.color.red)};
                         }
                     } else {
                         if(cameraSlave != null && cameraSlave.has_video_record){
                             items = new String[] {
                                     getString(R.string.v3_list_long_rename2),
                                     title,
                                     getString(R.string.dev_reroot),
                                     getString(R.string.watch_video),
                                     getString(R.string.v3_list_long_del_dev)};

                             colors = new int[] {
                                     getResources().getColor(R.color.strip_text),
                                     getResources().getColor(R.color.strip_text),
                                     getResources().getColor(R.color.strip_text),
                                     getResources().getColor(R.color.strip_text),
                                     getResources().getColor(R.color.red)};
                         } else {
                             items = new String[] {
                                     getString(R.string.v3_list_long_rename2),
                                     title,
                                     getString(R.string.dev_reroot),
                                     getString(R.string.v3_list_long_del_dev)};

                             colors = new int[] {
                                     getResources().getColor(R.color.strip_text),
                                     getResources().getColor(R.color.strip_text),
                                     getResources().getColor(R.color.strip_text),
                                     getResources().getColor(R.color.red)};
                         }
                     }

                     dialog.setItems(items, colors);

                 } else if (devClass != null && devClass instanceof WuKongRcPanelDev) {
                     // Remote-control panels offer rename and the two match pages; the nickname
                     // becomes the dialog title when set.
                     items = new String[] {
                             getString(R.string.v3_list_long_rename2),
                             getString(R.string.airplug_rc_match_stb),
                             getString(R.string.airplug_rc_match_tv)};

                     colors = new int[] {
                             getResources().getColor(R.color.strip_text),
                             getResources().getColor(R.color.strip_text),
                             getResources().getColor(R.color.strip_text)};

                     dialog.setItems(items, colors);

                     if (!TextUtils.isEmpty(dev.nickname)) {
                         dialog.setStripTitle (dev.nickname);
                     }
                 } else {
                     if (dev.isSupportChangePwd()) {
                         items = new String[] {
                                 getString(R.string.v3_list_long_rename2)
                                 , title
                                 ,getString(R.string.v3_list_long_changpwd)
                                 , getString(R.string.v3_list_long_del_dev)};
                         colors = new int[] {
                                 getResources().getColor(R.color.strip_text)
                                 , getResources().getColor(R.color.strip_text)
                                 , getResources().getColor(R.color.strip_text)
                                 , getResources().getColor(R.color.red)};

                     } else {
                         items = new String[] {
                                 getString(R.string.v3_list_long_rename2)
                                 , title
                                 , getString(R.string.v3_list_long_del_dev)};
                         colors = new int[] {
                                 getResources().getColor(R.color.strip_text)
                                 , getResources().getColor(R.color.strip_text)
                                 , getResources().getColor(R.color.red)};
                     }

                     dialog.setItems(items, colors);
                 }
             }else{
                 // Devices that are offline or not logged in get only label and delete.
                 String[] items = new String[]{title,
                         getString(R.string.v3_list_long_del_dev)};
                 int[] colors = new int[]{getResources().getColor(R.color.strip_text),
                         getResources().getColor(R.color.red)};
                 dialog.setItems(items, colors);
             }
        }

         dialog.setOnClickListener(new StripDialog.ItemOnClickListener() {

             @Override
             public void onItemClick(StripDialog dialog, String btn_text, int id) {
                 // Dismissed first so the pages or dialogs opened by the action are not covered.
                 dialog.dismiss();
                 if (btn_text.equals(getString(R.string.v3_list_long_rename2))) {
                     modName(dev);
                 }else if (btn_text.equals(getString(R.string.label_edit))){
                     editLabel(dev);
                 } else if (btn_text.equals(getString(R.string.label_add))) {
                     UIHelper.showCreateLabelPage(WujiaListActivity.this);
                 }else if (btn_text.equals(getString(R.string.v3_list_long_changpwd))) {
                     changePwdActivity(dev);
                 } else if (btn_text.equals(getString(R.string.v3_list_long_del_dev))) {
                     // Any open swipe is closed before the row is deleted.
                     list_air_plug.cancelSwipe();
                     delDev(dev);
                     // 删除从设备的铃声与历史记录
                     if(dev!=null && dev.objs!=null) {
                         for(Obj obj : dev.objs) {
                             // Every child object is cast to Slave; its ring setting, history and
                             // door records are removed by sn.
                             Slave slave = (Slave)obj;
                             long sn = slave.sn;
                             CommRingHelper ringhelp = CommRingHelper.getHelper(WujiaListActivity.this);
                             ringhelp.removeRingItem(sn);

                             try {
                                 // The library-backed history helper is tried first. If it throws
                                 // InvalidObjectException, the local history store for the same sn
                                 // is cleared instead.
                                 new CommHistoryQueryHelper(WujiaListActivity.this, obj.handle,isPhoneUser).deleteHistory();
                             } catch (InvalidObjectException e) {
                                 e.printStackTrace();
                                 new CommLocHisHelper<>(WujiaListActivity.this, sn, RfCommHistoryItem.class).deleteHistory();
                             }
                             doorHistoryLocalUtil.delLastTimeToJSON(sn);
                             doorHistoryLocalUtil.delHistoryToJSON(sn);
                         }
                     }
                 } else if (btn_text.equals(getString(R.string.dev_reroot))) {
                     showRebootDialog(dev);
                 } else if (btn_text.equals(getString(R.string.watch_video))) {
                     Intent intent = new Intent(WujiaListActivity.this, VideoTFActivity.class);
                     intent.putExtra("handle", dev.handle);
                     startActivity(intent);
                 } else if (btn_text.equals(getString(R.string.airplug_rc_match_stb))) {
                     UIHelper.showRcMatchPage(WujiaListActivity.this, (byte) 2, dev.airPlug.priv_rc.stb_info.d_id, dev.handle);
                 } else if (btn_text.equals(getString(R.string.airplug_rc_match_tv))) {
                     UIHelper.showRcMatchPage(WujiaListActivity.this, (byte) 1, dev.airPlug.priv_rc.tv_info.d_id, dev.handle);
                 } else if (btn_text.equals(getString(R.string.sys_dev_action_bind))) {
                     // Bind is asynchronous: one toast appears before the join request and another
                     // after it is sent.
                     AlertToast.showAlert(WujiaListActivity.this.getBaseContext(),
                             WujiaListActivity.this.getString(R.string.rf_bind_remind));
                     CLib.ClRFGWJionAction(dev.main_handle, dev.sn);
                     AlertToast.showAlert(WujiaListActivity.this.getApplicationContext(),
                             WujiaListActivity.this.getString(R.string.sys_dev_binding));
                 } else if (btn_text.equals(getString(R.string.sys_dev_action_unbind))) {
                     clickUnbind(dev);
                 }
             }
         });


         dialog.show();
    }

    private void editLabel(DevInfo dev){
        Intent intent3 = new Intent(this,LabelListActivity.class);
        intent3.putExtra("sn",dev.sn);
        startActivity(intent3);
    }

    /**
     * Action sheet with icons for a device. getAplugItrem and getAplugItemIcon supply the items
     * and icons and must return arrays of equal length, or no dialog is shown. A selection is
     * dispatched by item text, then the dialog is dismissed.
     */
    private void onLongClickAPlug(final DevInfo dev) {
        CustomSlidDialog dialog = new CustomSlidDialog(this);
        // Virtual devices are titled by nickname, or by their type description when the nickname
        // is empty. Other devices are titled by formatted sn.
        if(dev.sub_type == Slave.IJ_VIRTUAL_DEV) {//遥控器
            if(!"".equals(dev.nickname)){
                dialog.setTitle(""+dev.nickname);
            }else {
                //标题显示 设备名
                WuDev devClass = ShareData.getDevTypeCallback().getDevTypeClass(dev);
                if (devClass != null) {
                    dialog.setTitle(getString(devClass.getScanDevDescRid()));
                }

            }
        }else {
            dialog.setTitle(MyUtils.formatSnShow(dev.sn));
        }

        final int grayred = getResources().getColor(R.color.dialog_text_grayer);
        dialog.setTitleTextColor(grayred);
        dialog.setLineColor(grayred);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setImageFilterColor(grayred);
        dialog.setDialogBackgound(getResources().getDrawable(R.color.white));
        dialog.setItemTextColor(grayred);
        dialog.setCancelable(true);
        // Both builders return null when they collect nothing (for example, for an offline
        // camera), so no dialog is shown in that case.
        if (getAplugItrem(dev) == null || getAplugItemIcon(dev) == null
                || getAplugItrem(dev).length != getAplugItemIcon(dev).length) {
            return;
        }
        dialog.setIconItems(getAplugItrem(dev), getAplugItemIcon(dev),
                new CustomSlidDialog.CustomSlidDialogItemOnClickListener() {
                    @Override
                    public void onItemClick(CustomSlidDialog dialog, String btn_text, int id) {
                        if (btn_text.equals(getString(R.string.v3_list_long_rename2))) {
                            modName(dev);
                        } else if (btn_text.equals(getString(R.string.v3_list_long_changpwd))) {
                            changePwdActivity(dev);
                        } else if (btn_text.equals(getString(R.string.v3_list_long_changmatch))) {
                            Intent intent = new Intent(WujiaListActivity.this, SmartSocketEditInfoActivity.class);
                            intent.putExtra("dev_handle", dev.handle);
                            startActivity(intent);
                        } else if (btn_text.equals(getString(R.string.v3_list_long_del_dev))) {
                            delDev(dev);
                        } else if (btn_text.equals(getString(ShareData.getDevTypeCallback().getUpgradeTip(dev.sub_type,dev.ext_type)))) {
                            Log.Activity.d("点击事件  开始升级");
                            // The upgrade label text comes from the device-type callback for this
                            // sub and ext type.
                            devUpgrade(dev);
                        } else if (btn_text.equals(getString(R.string.dev_reroot))) {
                            showRebootDialog(dev);
                        } else if (btn_text.equals(getString(R.string.watch_video))) {
                            Intent intent = new Intent(WujiaListActivity.this, VideoTFActivity.class);
                            intent.putExtra("handle", dev.handle);
                            startActivity(intent);
                        } else if (btn_text.equals(getString(R.string.sys_dev_action_bind))) {
                            AlertToast.showAlert(WujiaListActivity.this.getBaseContext(),
                                    WujiaListActivity.this.getString(R.string.rf_bind_remind));
                            CLib.ClRFGWJionAction(dev.main_handle, dev.sn);
                            //联动相关字典操作
                            lockSN = dev.sn;
                            // Besides joining, the bind action records the sn and queries the
                            // community dictionary by the sn's decimal text. The LA_DICT_MODIFY
                            // callback then finishes the work in unBindBid.
                            isrun = true;
                            int communityId = LinkageManager.getInstance().getCurrentCommunityId();
                            LinkageManager.getInstance().queryDictOfCommunity(communityId,(dev.sn+"").getBytes());

                        } else if (btn_text.equals(getString(R.string.sys_dev_action_unbind))) {
                            clickUnbind(dev);
                        } else if (btn_text.equals(getString(R.string.airplug_rc_match_stb))) {
                            UIHelper.showRcMatchPage(WujiaListActivity.this, (byte) 2, dev.airPlug.priv_rc.stb_info.d_id, dev.handle);
                        } else if (btn_text.equals(getString(R.string.airplug_rc_match_tv))) {
                            UIHelper.showRcMatchPage(WujiaListActivity.this, (byte) 1, dev.airPlug.priv_rc.tv_info.d_id, dev.handle);
                        } else if(btn_text.equals(getString(R.string.list_info_quick_power)) ||
                                btn_text.equals(getString(R.string.list_info_quick_power_on))  ||
                                btn_text.equals(getString(R.string.list_info_quick_power_off)) ) {
                            setListInfoPower(dev);
                        } else if(btn_text.equals(getString(R.string.magnet_left_slid_protect))) {
                            setListInfoProtect(dev, true);
                        }  else if (btn_text.equals(getString(R.string.magnet_left_slid_unprotect))) {
                            setListInfoProtect(dev, false);
                        }  else if (btn_text.equals(getString(R.string.common_report_loss))
                                || btn_text.equals(getString(R.string.common_report_unloss))) {
                            setListReportLoss(dev);
                        }
                        dialog.dismiss();
                    }
                });

        dialog.show();
    }

    /**
     * Loads the current community's dictionary into a string map and looks up the value stored
     * under lockSN's decimal text. When that value exists and the ICVSS module is available, it
     * removes the related device, alarm and ring records through the module and the local alarm
     * helper, then deletes both dictionary entries. For lockSN 12345 mapped to v, entries "v" and
     * "12345" are deleted.
     */
    private void unBindBid( ) {
        int communityId = LinkageManager.getInstance().getCurrentCommunityId();
        List<LnkgDicExport> lidict = LinkageManager.getInstance().getDictOfCommunity(communityId);
        // A missing dictionary, a missing mapped value or a missing ICVSS instance ends the method
        // with nothing changed.
        if (lidict == null ) return;
        Map<String,String> mldict = new HashMap<>();
        for(LnkgDicExport item:lidict) {
            mldict.put(new String(item.key),new String(item.value));
        }
        if (StringUtils.isEmpty(mldict.get(lockSN+"")) )  return;
        if(ICVSSUserModule.getInstance(null).getIcvss()==null)
            return;
        ICVSSUserModule.getInstance(null).getIcvss().equesDelDevice(mldict.get(lockSN+""));
        ICVSSUserModule.getInstance(null).getIcvss().equesDelAlarmMessage(mldict.get(lockSN+""),null,2);
        ICVSSUserModule.getInstance(null).getIcvss().equesDelRingRecord(mldict.get(lockSN+""),null,2);
        EquesHelper.getHelper(this).deleteAllEquesAlarmInfoByTime(mldict.get(lockSN+""));
        LinkageManager.getInstance().delDictOfCommunity(communityId,(mldict.get(lockSN+"")).getBytes());
        LinkageManager.getInstance().delDictOfCommunity(communityId,(lockSN+"").getBytes());
    }

    private void clickUnbind(DevInfo dev) {
        // Unbinds an RF slave. It notifies the service, clears door history, the ring setting and
        // history (library helper with local fallback), then asks the gateway to delete this slave
        // handle.
        sendDelRFNotifi(dev.sn);
        doorHistoryLocalUtil.delLastTimeToJSON(dev.sn);
        doorHistoryLocalUtil.delHistoryToJSON(dev.sn);
        CommRingHelper.getHelper(WujiaListActivity.this).removeRingItem(dev.sn);
        try {
            new CommHistoryQueryHelper(this, dev.handle, isPhoneUser).deleteHistory();
        } catch (InvalidObjectException e) {
            e.printStackTrace();
            new CommLocHisHelper<>(this, dev.sn, RfCommHistoryItem.class).deleteHistory();
        }
        RFDevGwInfo.RFGWDevDel(dev.main_handle, new int[] { dev.handle },dev.sn);
    }

    protected void sendDelRFNotifi(long sn) {
        // Posts message 123 with the sn to the service's unbind handler if one is registered;
        // otherwise nothing is sent.
        if (CLibService.UnBindDevHandler != null) {
            Message msgMsg = CLibService.UnBindDevHandler.obtainMessage();
            msgMsg.what = 123;
            Bundle bundle = new Bundle();
            bundle.putLong("sn", sn);
            msgMsg.setData(bundle);
            CLibService.UnBindDevHandler.sendMessage(msgMsg);
        }
    }

    /*
     * 弹出对话框用的 列表的名字
     */
    private String[] getAplugItrem(DevInfo dev) {
        // Item names for onLongClickAPlug, built in step with getAplugItemIcon so that index i in
        // both arrays is the same action. Entries for slide-action bits 3, 4 and 5 come first,
        // highest bit first, followed by type-specific entries. Returns null when nothing is
        // collected.
        ArrayList<String> names = new ArrayList<String>();
        WuDev devClass = ShareData.getDevTypeCallback().getDevTypeClass(dev);

        if(devClass != null && dev != null && dev.is_online){
            BitSet bitSet = devClass.getSlideActions(dev);
            int [] actions = new int[bitSet.cardinality()];
            int k =0;
            // Collects set bits from 16 down to 0. Bits {3,5,10} give actions [10,5,3], which
            // produce the power label and then protect; bit 10 has no entry here.
            for(int i = 16; i >= 0; --i) {
                if(bitSet.get(i)) {
                    actions[k++] = i;
                }
            }

            for (int mItem : actions) {
                switch (mItem) {
                case 4:
                    names.add(getString(R.string.magnet_left_slid_unprotect));
                    break;
                case 3:
                    names.add(getString(R.string.magnet_left_slid_protect));
                    break;
                case 5: {
                    int powerValue =  devClass.getPowerStat(dev);
                    // A power state of 0 shows the "power off" label, 1 shows "power on", and any
                    // other value the neutral power label.
                    if (powerValue == 0) {
                        names.add(getString(R.string.list_info_quick_power_off));
                    } else if (powerValue == 1) {
                        names.add(getString(R.string.list_info_quick_power_on));
                    } else {
                        names.add(getString(R.string.list_info_quick_power));
                    }
                }
                break;
                default:
                    break;
                }
            }
        }

         // RF slaves get items only while online. RF gateways always get delete, plus rename,
         // optional password and upgrade entries while online.
         if(dev.sub_type == Slave.IJ_RFGW){
              if(dev.is_slave){
                  if(dev.is_online){
                      /* 挂失功能 */
                      if (dev.obj_status == 2) {
                          // Loss reporting needs obj_status 2 and class support. A loss flag of 0
                          // shows the unloss label; any other value shows the loss label.
                          if (devClass != null && devClass.isSupportReportLoss()) {
                              if (devClass.getLossFlag(dev) == 0) {
                                  names.add(getString(R.string.common_report_unloss));
                              } else {
                                  names.add(getString(R.string.common_report_loss));
                              }
                          }
                      }

                      // obj_status 2 or 3 gives rename and unbind, 1 gives rename only, and
                      // anything else gives bind.
                      if (dev.obj_status == 2
                              || dev.obj_status == 3) {
                          names.add(getString(R.string.v3_list_long_rename2));
                          names.add(getString(R.string.sys_dev_action_unbind));
                      } else if (dev.obj_status == 1) {
                          names.add(getString(R.string.v3_list_long_rename2));
                      }  else {
                          names.add(getString(R.string.sys_dev_action_bind));
                      }

                  }
              }else{
                  if(dev.is_online){
                      names.add(getString(R.string.v3_list_long_rename2));
                      if (dev.isSupportChangePwd()) {
                          names.add(getString(R.string.v3_list_long_changpwd));
                      }
                      if(dev.upInfo != null){
                          if(dev.upInfo.getCurrentStatus() == 0)
                              names.add(getString(R.string.v3_dev_upgrate_desc));
                      }

                  }
                  names.add(getString(R.string.v3_list_long_del_dev));

              }
         }
         else if(dev.sub_type == Slave.IJ_VIRTUAL_DEV && dev.ext_type == 3){
             names.add(getString(R.string.v3_list_long_rename2));
         }
         else{
             if(dev.is_login && dev.is_online){
                 if (devClass != null && devClass instanceof CameraDev) {
                     names.add(getString(R.string.v3_list_long_rename2));
                     names.add(getString(R.string.v3_list_long_changpwd));
                     if (dev.upInfo != null
                             && dev.upInfo.getCurrentStatus() == 0) {
                         names.add(getString(R.string.v3_dev_upgrate_desc));
                     }

                     Slave cameraSlave = dev.getFirstOnlineSlave();
                     if (cameraSlave != null && cameraSlave.has_video_record) {
                         names.add(getString(R.string.watch_video));
                     }

                     names.add(getString(R.string.dev_reroot));
                     names.add(getString(R.string.v3_list_long_del_dev));

                 } else if (devClass != null && devClass instanceof WuKongRcPanelDev) {
                     names.add(getString(R.string.v3_list_long_rename2));
                     names.add(getString(R.string.airplug_rc_match_stb));
                     names.add(getString(R.string.airplug_rc_match_tv));
                 } else {
                     names.add(getString(R.string.v3_list_long_rename2));
                     if (dev.isSupportChangePwd()) {
                         names.add(getString(R.string.v3_list_long_changpwd));
                     }
                     if (dev.upInfo != null
                             && dev.upInfo.getCurrentStatus() == 0) {
                          names.add(getString(R.string.v3_dev_upgrate_desc));
                     }

                     names.add(getString(R.string.v3_list_long_del_dev));
                 }

             }else{
                 // Offline non-camera devices can still be deleted; offline cameras get no
                 // entries.
                 if (devClass != null && !(devClass instanceof CameraDev)) {
                     names.add(getString(R.string.v3_list_long_del_dev));
                 }
             }
         }


         String[] inten = null;
         // Copies the names into an array, or returns null when none were collected.
         if (names.size() != 0) {
             inten = new String[names.size()];
             for (int i = 0; i < names.size(); i++) {
                 inten[i] = names.get(i);
             }
         }

        return inten;
    }

    /*
     * 弹出对话框用的 图标
     */
    private int[] getAplugItemIcon(DevInfo dev) {
        // Icons for onLongClickAPlug. They mirror getAplugItrem branch for branch and in the same
        // order, so each icon lines up with its label; returns null when empty.
        ArrayList<Integer> slideid = new ArrayList<Integer>();
        WuDev devClass = ShareData.getDevTypeCallback().getDevTypeClass(dev);

        if(devClass != null && dev != null && dev.is_online){
            BitSet bitSet = devClass.getSlideActions(dev);
            int [] actions = new int[bitSet.cardinality()];
            int k =0;
            for(int i = 16; i >= 0; --i) {
                if(bitSet.get(i)) {
                    actions[k++] = i;
                }
            }

            for (int mItem : actions) {

                switch (mItem) {
                case 4:
                    slideid.add(R.drawable.info_unproctect);
                    break;
                case 3:
                    slideid.add(R.drawable.info_proctect);
                    break;
                case 5:
                    slideid.add(R.drawable.info_power);
                    break;
                default:
                    break;
                }
            }
        }

        if(dev.sub_type == Slave.IJ_RFGW){
            if(dev.is_slave){
                if(dev.is_online){
                    /* 挂失功能 */
                    if (dev.obj_status == 2) {
                        if (devClass != null && devClass.isSupportReportLoss()) {
                            slideid.add(R.drawable.air_plug_phone_report_loss);
                        }
                    }

                    if (dev.obj_status == 2
                            || dev.obj_status == 3) {
                        slideid.add(R.drawable.air_plug_phone_set_name);
                        slideid.add(R.drawable.air_plug_phone_unbind);
                    } else if (dev.obj_status == 1) {
                        slideid.add(R.drawable.air_plug_phone_set_name);
                    } else {
                        slideid.add(R.drawable.air_plug_phone_bind);
                    }
                }
            }else{
                if(dev.is_online){
                    slideid.add(R.drawable.air_plug_phone_set_name);
                    if (dev.isSupportChangePwd()) {
                        slideid.add(R.drawable.air_plug_phone_set_pwd);
                    }
                    if(dev.upInfo != null){
                        if(dev.upInfo.getCurrentStatus() == 0)
                            slideid.add(R.drawable.v3_dev_upgrate);
                    }
                }
                slideid.add(R.drawable.air_plug_list_del_dev);
            }
        }
        else if(dev.sub_type == Slave.IJ_VIRTUAL_DEV && dev.ext_type == 3){
            slideid.add(R.drawable.air_plug_phone_set_name);
        }
        else{
            if(dev.is_login && dev.is_online){
                if (devClass != null && devClass instanceof CameraDev) {
                    slideid.add(R.drawable.air_plug_phone_set_name);
                    slideid.add(R.drawable.air_plug_phone_set_pwd);
                    if (dev.upInfo != null
                            && dev.upInfo.getCurrentStatus() == 0) {
                        slideid.add(R.drawable.v3_dev_upgrate);
                    }
                    Slave cameraSlave = dev.getFirstOnlineSlave();
                    if (cameraSlave != null && cameraSlave.has_video_record) {
                        slideid.add(R.drawable.watch_video);
                    }
                    slideid.add(R.drawable.menu_reboot);
                    slideid.add(R.drawable.air_plug_list_del_dev);
                } else if (devClass != null && devClass instanceof WuKongRcPanelDev) {
                    slideid.add(R.drawable.air_plug_phone_set_name);
                    slideid.add(R.drawable.air_menu_stb);
                    slideid.add(R.drawable.air_menu_tv);
                } else {
                    slideid.add(R.drawable.air_plug_phone_set_name);
                    if (dev.isSupportChangePwd()) {
                        slideid.add(R.drawable.air_plug_phone_set_pwd);
                    }
                    if (dev.upInfo != null
                            && dev.upInfo.getCurrentStatus() == 0) {
                        slideid.add(R.drawable.v3_dev_upgrate);
                    }
                    slideid.add(R.drawable.air_plug_list_del_dev);
                }
            }
            else{
                if (devClass != null && !(devClass instanceof CameraDev)) {
                    slideid.add(R.drawable.air_plug_list_del_dev);
                }
            }
        }
        int[] intid = null;
        if (slideid.size() != 0) {
            intid = new int[slideid.size()];
            for (int i = 0; i < slideid.size(); i++) {
                intid[i] = slideid.get(i);
            }
        }
        return intid;
    }

    private void showRebootDialog(DevInfo dev) {
        // Cameras with slaves are rebooted through the slave at idx_slave; other devices use their
        // own handle.
        if (dev == null) {
            return ;
        }
        int handle = dev.handle;
        WuDev devClass = ShareData.getDevTypeCallback().getDevTypeClass(dev);
        if (devClass != null && devClass instanceof CameraDev) {
            if (dev.objs != null && dev.num_slave > 0) {
                Slave slave = (Slave)(dev.objs[dev.idx_slave]);
                if (slave != null) {
                    handle = slave.handle;
                }
            }
        }

        CustomSlidDialog.msgDevRebootDialog(this, handle, MyUtils.formatSnShow(dev.sn)).show();
    }

    /*
     * 修改设备名称
     */
    protected void modName(final DevInfo dev) {
        // Refuses slaves with obj_status 1 with a toast. The name length limit is 15 for slaves
        // and the library's max_user_name_len otherwise, and it applies only when the library
        // limits are known.
        if(dev == null)
            return;

        if (dev.is_slave && dev.obj_status == 1) {
            AlertToast.showAlert(this, getString(R.string.sys_bind_undo));
            return;
        }
        final int grayred = getResources().getColor(R.color.dialog_text_gray);
        final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);
        dialog.setEditHintText(getString(R.string.sys_settings_nickname_desp));
        if (ConfigUtils.getCLibInfo() != null && ConfigUtils.getCLibInfo().limit != null) {
            EditTextWatcher mEditTextWatcher;
            if (dev.isSlave()) {
                mEditTextWatcher = new EditTextWatcher(15);
            } else {
                mEditTextWatcher = new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_user_name_len);
            }
            mEditTextWatcher.setEditText(dialog.getEditView(), getString(R.string.edt_nickname_long));
            dialog.addEditTextWatcher(mEditTextWatcher);
        }
        dialog.setTitleTextColor(grayred);
        dialog.setButtonTextColor(grayred);
        dialog.setEditInputType(InputType.TYPE_CLASS_TEXT);
        dialog.setEditTextColor(grayred);
        dialog.initEditInputType();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setTitle(getString(R.string.slave_input_name));
        dialog.setLineColor(grayred);
        dialog.setTitleSize(ScreenUtil.px2sp(this, getResources().getDimensionPixelSize(R.dimen.text_size_big)), android.util.TypedValue.COMPLEX_UNIT_SP);
        dialog.setDialogBackgound(getResources().getDrawable(R.color.white));
        dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String etString = dialog.getTypeString();
                // An empty name shows a hint and keeps the dialog open.
                if (etString == null || etString.length() <= 0) {
                    AlertToast.showAlert(WujiaListActivity.this, getString(R.string.slave_input_name));
                    return;
                } else {
                    // The rename goes to a different API by type. Remote controls with ext_type 1
                    // and RF slaves (via their gateway) each have their own call. Virtual devices
                    // with ext_type 3 are stored locally and refreshed at once. Everything else is
                    // a nickname change, whose failure arrives later as UE_MODIFY_NICKNAME_FAIL.
                    if (dev.sub_type == Slave.IJ_VIRTUAL_DEV && dev.ext_type == 1) {
                        CLib.ClRcChangeName(dev.handle, etString);
                    } else if (dev.sub_type == Slave.IJ_RFGW && dev.is_slave) {
                        RFDevGwInfo.RFGWDevModeName(MyUtils.getSlaveBySlaveHandle(dev.handle,
                                isPhoneUser), etString);
                    } else if (dev.sub_type == Slave.IJ_VIRTUAL_DEV && dev.ext_type == 3) {
                        RFRmtCtrlInfo.storeRmtCtrlName(WujiaListActivity.this, dev, etString);
                        showAllDevs();
                    } else {
                        int rt = CLib.ClUserModifyNickname(dev.handle, etString);
                        Log.Activity.d("ClUserModifyNickname,sn=" + dev.sn + ",ret=" + rt);
                    }
                    dialog.dismiss();
                    return;
                }
            }
        });
        dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Kept in mCurrentDialog so isShowAlertDialog sees it and other prompts wait.
        mCurrentDialog = dialog;
        mCurrentDialog.show();
    }

    /**
     * 打开修改密码页面
     * @param dev
     */
    protected void changePwdActivity(DevInfo dev) {
        // Opens the password page for online devices only, passing the handle and dev_pwd=true.
        if (dev != null && dev.is_online) {
            Intent changePwdIntent = new Intent(this, PhoneChangePwdActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("handle", dev.handle);
            bundle.putBoolean("dev_pwd", true);
            changePwdIntent.putExtras(bundle);
            startActivity(changePwdIntent);
        } else {
            AlertToast.showAlert(getBaseContext(), getString(R.string.sys_dev_offline));
        }
    }

    /**
     * Password dialog, opened from a row click when a local device reports last_err 3. On OK, the
     * device sn is recorded as the pending attempt. Phone users change the password through the
     * library, with errors shown at once; local users re-add the user with the new password and
     * save. CallbackHandler reports the outcome later.
     */
    protected void changePwd(final DevInfo dev) {
        final int grayred = getResources().getColor(R.color.dialog_text_gray);
        final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);

        // The input length follows the library's password limit when that limit is known.
        if (ConfigUtils.getCLibInfo() != null && ConfigUtils.getCLibInfo().limit != null) {
            dialog.setEditMaxLength(ConfigUtils.getCLibInfo().limit.max_user_passwd_len);
        }
        dialog.setTitleTextColor(grayred);
        dialog.setButtonTextColor(grayred);
        dialog.setEditTextColor(grayred);
        dialog.setEditInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        dialog.setEditHintText(getString(R.string.v3_list_input_pwd));
        dialog.initEditInputType();
        dialog.setCancelable(true);
        dialog.setTitle(getString(R.string.v3_list_input_pwd_titile));
        dialog.setLineColor(grayred);
        dialog.setTitleSize(ScreenUtil.px2sp(this, getResources().getDimensionPixelSize(R.dimen.text_size_big)), android.util.TypedValue.COMPLEX_UNIT_SP);
        dialog.setDialogBackgound(getResources().getDrawable(R.color.white));
        dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String passwd = dialog.getTypeString();
                if (passwd == null || passwd.length() <= 0) {
                    AlertToast.showAlert(WujiaListActivity.this, getString(R.string.sys_settings_pwd_desp));
                    return;
                } else {
                    try_login_dev_sn = dev.sn;
                    is_try_login = true;
                    if (isPhoneUser) {
                        int ret = CLib.ClUserModifyLogin(dev.handle, passwd, 1);
                        if (ret != 0) {
                            CLib.showRSErro(getBaseContext(), ret);
                        }
                    } else {
                        UserManager.sharedUserManager().addUser(MyUtils.FormatSn(dev.sn), passwd, dev.sub_type);
                        UserManager.sharedUserManager().saveAllUserInfo(WujiaListActivity.this);
                    }
                    dialog.dismiss();
                    return;
                }
            }
        });
        dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        mCurrentDialog = dialog;
        mCurrentDialog.show();
    }

    private void delDev(DevInfo dev) {
        // Phone users delete through the library; a non-zero result only shows a toast, and the
        // service is notified either way. For local users, a device inside a linkage community
        // goes through the confirmation dialog; otherwise the local record is removed directly.
        if (isPhoneUser) {
            int rt = CLib.ClUserDelDev(dev.handle);
            if (rt != 0) {
                AlertToast.showAlert(this, this.getString(R.string.phone_delete_device_fail));
            }
            sendDelHandler(dev);
        } else {
            if (ConfigUtils.is_support_linkage) {
               if (dev != null && LinkageManager.getInstance().findDevCommunity(dev.sn) != 0) {
                   showDelDevLinkDialog(dev);
               } else {
                   DelLoacalDev(dev);
               }
            } else {
                DelLoacalDev(dev);
            }
        }
    }

    private void DelLoacalDev(DevInfo dev) {
        // Deletes the class's history when the class defines a history type. It then removes the
        // local user by name (flag 0 when the device supports La, 1 otherwise), saves, refreshes
        // the list and notifies the service.
        WuDev devClass = ShareData.getDevTypeCallback().getDevTypeClass(dev);
        if (devClass.getHistoryClass() != null) {
            new DevCommHistoryQueryHelper(this, dev.handle, isPhoneUser, devClass.getHistoryClass()).deleteHistory();
        }

        int flag = dev.isSupportLa() ? 0 : 1;
        Log.Activity.d("flag:" + flag);
        UserManager.sharedUserManager().deleteUserByName(dev.name, (byte) flag);
        UserManager.sharedUserManager().saveAllUserInfo(this);
        this.showAllDevs();
        sendDelHandler(dev);
    }

    private void sendDelHandler(DevInfo dev) {
        // Posts message 123 with handle and sn to the service's delete handler when one is
        // registered.
        if(CLibService.DelDevHandler != null){
            Message msgMsg = CLibService.DelDevHandler.obtainMessage();
            msgMsg.what = 123;
            Bundle bundle = new Bundle();
            bundle.putInt("handle", dev.handle);
            if(dev != null){
                bundle.putLong("sn", dev.sn);
            }
            msgMsg.setData(bundle);
            CLibService.DelDevHandler.sendMessage(msgMsg);
        }
    }

    /**
     * 显示删除联动设备提示
     * @param dev
     */
    private void showDelDevLinkDialog(final DevInfo dev) {
        // Builds the warning text with "XX" replaced by the device's group name. A device not yet
        // marked as supporting La is marked and deleted at once, without a dialog. Any other
        // device gets a confirmation dialog four 56 dp rows high.
        String delDesp = getString(R.string.linkage_del_dev_dialog_desp);
        delDesp = delDesp.replaceAll("XX", getString(ShareData.getDevTypeCallback().getGroupTextRid(dev.sub_type, dev.ext_type)));
        if (!DevLocalInfoUtil.getInstance().getDevIsSupportLa(dev)) {
            DevLocalInfoUtil.getInstance().setDevIsSupportLa(dev);
            DelLoacalDev(dev);
            return;
        }
        delDesp += getString(R.string.linkage_del_dev_return);

        LayoutInflater inflater = LayoutInflater.from(this);
        View popView = inflater.inflate(R.layout.pop_tips_msg_alert, null, false);
        TextView msgText = (TextView) popView.findViewById(R.id.tx_msg_alert_tips);

        final CustomSlidDialog msgdialog = CustomSlidDialog.msgDefualtDialog(this);
        msgdialog.setDialogRealHeight(ScreenUtil.dp2px(this, 56.0f) * 4);
        msgdialog.setContentView(popView);
        msgdialog.setTitle(getString(R.string.v3_list_long_del_dev) + dev.sn);

        msgText.setText(delDesp);
        msgdialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marking the device as supporting La first makes DelLoacalDev use flag 0.
                DevLocalInfoUtil.getInstance().setDevIsSupportLa(dev);
                DelLoacalDev(dev);

                if (msgdialog != null)
                    msgdialog.dismiss();
            }
        });
        msgdialog.setNegativeButton(getString(R.string.slave_reboot_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msgdialog != null)
                    msgdialog.dismiss();
            }
        });
        msgdialog.show();
    }

    /**
     * Cached once by checkAppUpdata.
     */
    private SoftNewestVersionInfo NewestVersionInfo;
    private String newVer;
    private CustomDialog mUpgrade;
    /**
     * Cleared when the first row with a readable upgrade schedules the alert, so each instance
     * schedules it at most once.
     */
    private boolean isShowUpgradeAlert = true;
    /**
     * Static so the delayed alert thread can check it for null after the activity is destroyed;
     * onDestroy clears it.
     */
    public static ShowUpgradeHandler showUpgradeHandler;
    /**
     * Bound to the looper of the creating thread, which is the main thread when created in
     * onCreate. Message 1 shows the upgrade alert if this page is current and allowed to show it,
     * and otherwise defers it to onResume. Message -1 reports a firmware download failure and
     * refreshes the list. devUpgrade registers this handler as the download callback.
     */
    public class ShowUpgradeHandler extends Handler {

        public ShowUpgradeHandler() {
        }

        public ShowUpgradeHandler(Looper L) {
            super(L);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (1 == msg.what) {
                if(ActivityManagement.getInstance().currentActivity() == WujiaListActivity.this && isCanshowUpgrade) {
                    showUpgradeAlertDialog();
                } else {
                   onResumeIsShowUp = true;
                }
            } else if (-1 == msg.what){
                AlertToast.showAlert(WujiaListActivity.this, WujiaListActivity.this.getString(R.string.htchp_firmware_update_fail));
                showAllDevs();
            }
        }
    }

    /**
     * Runs only for isWujia builds and only while no result is cached. A null library result is
     * replaced by an empty object so later calls do not query again.
     */
    private void checkAppUpdata() {
        /* 只有屋佳通才检测版本升级*/
        if(ConfigUtils.isWujia() && NewestVersionInfo == null) {
            NewestVersionInfo = CLib.ClUpdateGetNewestVersion();
            if (NewestVersionInfo == null) {
                NewestVersionInfo = new SoftNewestVersionInfo();
            }
        }
    }

    /**
     * On connection, stores the download binder and hands it newVer; showUpdate's "update now"
     * button starts the download with it.
     */
    private ServiceConnection UpdateConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (UpdateService.DownloadBinder) service;
            binder.setVersion(newVer);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private UpdateService.DownloadBinder binder;

    /**
     * Shown only when version info is present and no other alert is open. When the box is checked,
     * either button stores the newest version under "no_remind". "Update now" also starts the
     * download through the bound service.
     */
    private void showUpdate(String title, int flag,
            final SoftNewestVersionInfo NewestVersionInfo) {
        if(NewestVersionInfo != null && !isShowAlertDialog()) {
            View view = getLayout(R.layout.update_dialog);
            TextView txName = (TextView) view
                    .findViewById(R.id.update_dialog_title);
            final CheckBox box = (CheckBox) view
                    .findViewById(R.id.update_dialog_checkBox);
            txName.setTextSize(18);
            txName.setText(title);
            box.setVisibility(View.VISIBLE);
            mUpgrade = new CustomDialog(this)
                    .setTitle(getString(R.string.update)).setCancelable(false)
                    .setView(view)
                    .setPositiveButton(getString(R.string.update_now),
                            new CustomDialogInterface.OnClickListener() {
                                @Override
                                public void onClick(CustomDialogInterface cdi,
                                        int which, CharSequence cs) {
                                    if (box.isChecked()) {
                                        ihomePref
                                                .edit()
                                                .putString("no_remind",
                                                        ""
                                                                + NewestVersionInfo.android_newest_version)
                                                .commit();
                                    }
                                    binder.start();
                                    cdi.dismiss();
                                }
                            })
                    .setNegativeButton(getString(R.string.remind_later),
                            new CustomDialogInterface.OnClickListener() {
                                @Override
                                public void onClick(CustomDialogInterface cdi,
                                        int which, CharSequence cs) {
                                    if (box.isChecked()) {
                                        ihomePref.edit()
                                                .putString("no_remind",
                                                        ""
                                                                + NewestVersionInfo.android_newest_version)
                                                .commit();
                                    }
                                    cdi.dismiss();
                                }
                            });
            mUpgrade.show();
        }
    }

    /**
     * Handles library events. All events are ignored while a jump is in progress. Events with
     * small handles are first matched to a device (phone user) or a local user; for local users,
     * events whose handle is unknown are dropped unless they are device-change or linkage events.
     */
    @Override
    public void CallbackHandler(int event, int obj_handle, int index) {
        super.CallbackHandler(event, obj_handle, index);
        System.out.println("-----xxxddd wujia-obj_handle: " + Integer.toHexString(obj_handle) + ", event: " + event);

        if (isJumpingToControlBoard) {
            return;
        }

        UserInfo info = null;
        DevInfo dev_info = null;
        // Handles from 33554432 (0x2000000) upward skip the lookup, leaving info and dev_info
        // null.
        if (obj_handle < 33554432) {
            if (isPhoneUser) {
                dev_info = CLib.DevLookup(obj_handle);
            } else {
                info = UserManager.sharedUserManager().findUserByHandle(obj_handle);
                if (info != null) {
                    dev_info = info.getMasterDeviceInfo();
                }

                // Events for unknown local users are ignored, except device-list changes and
                // linkage events between LA_BEGIN and LA_END.
                if ((info == null || dev_info == null)
                        && event != CLib.LDPE_DEVICE_CHANGED
                        && (event < CLib.LA_BEGIN || event > CLib.LA_END)) {
                    System.out.println("被return" + Integer.toHexString(obj_handle) + ", event: " + event);
                    return;
                }
            }
        }

        switch (event) {
        // State changes that alter what rows show just rebuild the list.
        case CLib.UE_LOGOUT:
        case CLib.UE_LOGIN_OFFLINE:
        case CLib.UE_INFO_MODIFY:
        case CLib.LDPE_DEVICE_CHANGED: {
            showAllDevs();
            break;
        }
        // A login success ends any pending password attempt for that device; local users may then
        // be jumped to the control page.
        case CLib.UE_LOGIN_ONLINE: {
            checkAppUpdata();
            if ((is_try_login) && dev_info != null
                    && dev_info.sn == try_login_dev_sn) {
                is_try_login = false;
                try_login_dev_sn = 0;
            }
            if(!isPhoneUser)
                autoToControlBoard(info);
            break;
        }

        case CLib.UE_LOGIN_ERROR: {
            showAllDevs();
            // A pending attempt for this device that fails with last_err 3 while still not logged
            // in is reported to local users as a failed password change. The pending attempt for
            // that device is cleared either way.
            if (dev_info != null && (is_try_login) && dev_info != null
                    && dev_info.sn == try_login_dev_sn) {
                if (!dev_info.is_login && dev_info.last_err == 3) {
                    if(!isPhoneUser){
                        AlertToast.showAlert(this, this.getString(R.string.v3_modify_pwd_failed));
                    }
                }
                is_try_login = false;
                try_login_dev_sn = 0;
            }
            break;
        }

        case CLib.UE_MODIFY_PASSWD_FAIL: {
            // The toast appears only for the pending device while it is still not logged in, but
            // any such event clears the pending attempt.
            if (dev_info != null && dev_info.sn == try_login_dev_sn
                    && !dev_info.is_login) {
                AlertToast.showAlert(this, this.getString(R.string.v3_modify_pwd_failed));
            }
            try_login_dev_sn = 0;
            is_try_login = false;
            break;
        }

        case CLib.UE_MODIFY_NICKNAME_FAIL: {
            // index carries the error detail for the nickname failure.
            CLib.showModifyNameDetailError(index);
            break;
        }
        case CLib.UE_DEV_UPGRADE_PROGRESS: {
            if(dev_info != null && dev_info.upInfo != null){
                // Progress of 100 or more with status 6 shows the success toast and resets the
                // upgrade state. The list is redrawn for every progress event.
                if(index >= 100){
                    if(dev_info.upInfo.getCurrentStatus() == 6){
                        AlertToast.showAlert(this, this.getString(R.string.v3_upgrate_ok));
                        dev_info.upInfo.resetStatus();
                    }
                }
            }
            this.showAllDevs();
            break;
        }
        case CLib.SAE_AIR_CTRL_NOT_MATCH: {
            // A mismatched air-control code opens the edit page for this handle, marked as coming
            // from the control bar.
            Intent intent = new Intent(this, SmartSocketEditInfoActivity.class);
            intent.putExtra("dev_handle", obj_handle);
            intent.putExtra("isFromControlerBar", true);
            startActivity(intent);
            AlertToast.showAlertCenter(getBaseContext(), getString(R.string.v3_board_unmatch));
            break;
        }
        case CLib.LA_HOME_SHARE_REGISTER_ALREADY:
            AlertToast.showAlert(this, this.getString(R.string.linage_qradd_already));
            break;
        case CLib.LA_HOME_SHARE_REGISTOR_FAILED_OFFLINE:
            AlertToast.showAlert(this, this.getString(R.string.linage_scanqr_nolink_server));
            break;
        case CLib.LA_USER_CHANGED:
        case CLib.LA_HOME_CHANGED:
        case CLib.LA_HOME_ADDDEV_CHANGED:
        // Linkage changes refresh the list and forward the event id, and index as ErrNo, to family
        // pages by broadcast.
        case CLib.LA_HOME_SHRED_DELETED_BY_CREATOR: {
            this.showAllDevs();
            Intent intent = new Intent("broadcast_intent_action_update_family");
            intent.putExtra("EventId", event);
            intent.putExtra("ErrNo", index);
            sendBroadcast(intent);
            break;
        }
        case CLib.LA_HOME_SHARE_REGISTOR_FAILED:
            AlertToast.showAlert(this, this.getString(R.string.linage_qradd_fail));
            break;
        case CLib.LA_USER_SHARE_ADD_HOME_FILED:
            AlertToast.showAlert(this, this.getString(R.string.linage_share_fail));
            break;
        case CLib.LA_USER_SHARE_ADD_HOME_SUCCESSED:
            AlertToast.showAlert(this, this.getString(R.string.linage_share_success));
            break;
        case CLib.LA_DICT_DEL_FAILED: {
            Log.Activity.i("zzzz 字典删除失败");
            AlertToast.showAlert(this,"字典删除失败");
            break;
        }
        case CLib.LA_DICT_QUERY_FAILED: {
            Log.Activity.i("zzzz 字典查询失败");
            AlertToast.showAlert(this,"字典查询失败");
            android.util.Log.e("WujiaListActivity","HutlonEquesAddActivity==communityId==字典查询失败");
            break;
        }
        case CLib.LA_HOME_REMOVEDEV_FAILED: {
            this.showAllDevs();
            AlertToast.showAlert(this, this.getString(R.string.linkage_dev_del_fail));
            break;
        }
        case CLib.LA_HOME_SHARE_REGISTER_SUCCESSED: {
            // index is the community to select; its name replaces "XX" in the success message.
            LinkageManager.getInstance().setCurrentCommunity(index);
            if (LinkageCommunityUtils.getCurrentCommunity() != null) {
                AlertToast.showAlert(this, this.getString(R.string.linage_qradd_success)
                        .replace("XX", LinkageCommunityUtils.getCurrentCommunity().name));
            }

            this.showAllDevs();
            Intent intent2 = new Intent("broadcast_intent_action_update_family");
            sendBroadcast(intent2);
            break;
        }
        case CLib.LA_DICT_MODIFY: {
            // Runs once after the bind action's dictionary query; see unBindBid.
            if (isrun) {
                isrun = false;
                unBindBid();
            }
            break;
        }
        case CLib.LA_DICT_SET_SUCCESS: {
            Log.Activity.i("zzzz 字典设置成功");
            AlertToast.showAlert(this,"字典设置成功");
            break;
        }
        case CLib.LA_DICT_SET_FAILED: {
            Log.Activity.i("zzzz 字字典设置失败");
            AlertToast.showAlert(this,"字典设置失败");
            break;
        }
        case CLib.LA_DICT_DEL_SUCCESS: {
            Log.Activity.i("zzzz 字典删除成功");
            AlertToast.showAlert(this,"字典删除成功");
            android.util.Log.e("WujiaListActivity","HutlonEquesAddActivity==communityId==字典删除成功");
            break;
        }
        default:
            break;
        }
    }

    private static final int REFRESH_BANNER_DELAY = 2000;
    private static final long MAX_PWD_SAVE_TIME = 1296000000;//15 * 24 * 3600 * 1000
    /**
     * Static, so the automatic single-device jump happens only once per process; getDataByDev and
     * GotoControlBoard clear it.
     */
    private static boolean is_onlyone_first = true;


    /**
     * Shows the info-button guide when the page is visible and the guide has not been shown and is
     * not on screen. It points at 78% of the screen width, at the middle of the first row: width
     * 1080, list top 472 and row height 216 give (842, 580). Tapping it clicks the first row's
     * info button.
     */
    private void showClickInfoGuide() {
        if(guideDevInfoHelper == null)
            guideDevInfoHelper = new GuideAddDevHelper(this, 2);
        if(airplug_adapter == null || guideDevInfoHelper.getGuideShowStatu() == true || guideDevInfoHelper.isShowing() == true || isPageVisible == false){
            return;
        }

        guideDevInfoHelper.setShowingStatu(true);
        list_air_plug.post(new Runnable() {
            @Override
            public void run() {
                guideDevInfoHelper.setGravity(Gravity.RIGHT, Gravity.CENTER);
                guideDevInfoHelper.createAndInitGuideView();
                int mStatusBar = ScreenUtil.getStatusBarHeight(getBaseContext());
                if(mStatusBar == 0){
                    mStatusBar = ScreenUtil.dp2px(getBaseContext(), 24);
                }
                int mItemHeight = (int) getItemHeight();
                int mListPosition = getRealListPosition() + mStatusBar;
                int mScreenWidth = ScreenUtil.getScreenWidth();
                Point mPos = new Point((int)(mScreenWidth * 0.78f),mListPosition + mItemHeight/2);

                guideDevInfoHelper.setPosition(mPos, null);
                guideDevInfoHelper.show(new Runnable() {
                    @Override
                    public void run() {
                        if(mInfoBtn != null){
                            mInfoBtn.performClick();
                        }
                        guideDevInfoHelper = null;
                    }
                });
            }
        });
    }

    /**
     * Shows the slide guide once, as recorded by the "com.guide.list_slide" guided sign, and only
     * while the page is visible. The highlight starts at the first row below the banner and status
     * bar, spans the full width and is 1.5 rows tall. Tapping it toggles the row's slide actions
     * while the page is visible; otherwise the tap dismisses the guide.
     */
    private void showLeftSlideGuide() {
        if(airplug_adapter == null || ConfigUtils.getGuidedSign("com.guide.list_slide") == true || isPageVisible == false){
            return;
        }

        // 滚动到列表顶部，引导显示期间若banner未完全显示则持续重试
        list_air_plug.setSelection(0);
        // Retries every 100 ms, and only while the guide is shown and the banner's top is not 0.
        list_air_plug.postDelayed(new Runnable() {
            public void run() {
                if (featureGuideUtils != null &&
                        featureGuideUtils.isShown() == true &&
                        bannerView != null && 0 != bannerView.getTop()) {
                    list_air_plug.setSelection(0);
                    list_air_plug.postDelayed(this, 100);
                }
            }
        }, 100);
        // Recorded before display, so the next call, including one from the next row bind, returns
        // at once.
        ConfigUtils.setGuidedSign("com.guide.list_slide", true);
        featureGuideUtils = new NewFeatureGuideUtils(this);
        featureGuideUtils.setShown(true);
        int mStatusBar = ScreenUtil.getStatusBarHeight(getBaseContext());
        if(mStatusBar == 0){
            mStatusBar = ScreenUtil.dp2px(getBaseContext(), 24);
        }
        int mItemHeight = (int) getItemHeight();
        int mListPosition = getRealListPosition() + mStatusBar;
        featureGuideUtils.setHightLightArea(mListPosition, mListPosition+mItemHeight, width, (int)(mItemHeight * 1.5f), R.drawable.img_guide_finger, getString(R.string.guide_list_slide));
        featureGuideUtils.display(new Runnable() {
            @Override
            public void run() {
                if(isPageVisible == true){
                    if(list_air_plug.isSwiped() == true){
                        hideItemExtraContent();
                    }else{
                        showItemExtraContent();
                    }
                }else{
                    if(featureGuideUtils != null)
                        featureGuideUtils.dissmiss();
                }
            }
        });
    }

    /**
     * Returns true for isWujia builds whose slide guide has not been shown yet, because
     * getChildView is about to show it. Otherwise it returns true only while the guide object
     * exists and is shown. The auto jump and the reminder dialogs use it to wait.
     */
    private boolean isSlideGuideShown() {
        // 判断新手指引是否正在显示
        if(ConfigUtils.isWujia() == false ||
                ConfigUtils.getGuidedSign("com.guide.list_slide") == true){
            if(featureGuideUtils == null || featureGuideUtils.isShown() == false)
                return false;
        }

        return true;
    }

    /**
     * 只有一个设备时，直接跳到控制板
     */
    private void autoToControlBoard(UserInfo currentUser) {
        // Jumps only when the user is non-null, no jump is running, no slide guide is pending, and
        // auto jump is enabled. The master device must also exist, not be version-low, and have a
        // supported type. The list is refreshed before the jump.
        if (currentUser == null || isJumpingToControlBoard || isSlideGuideShown() || !ConfigUtils.is_support_auto_jump) {
            return;
        }
        DevInfo disped_dev = currentUser.getMasterDeviceInfo();
        if (disped_dev == null || disped_dev.isDevVersionLow()) {
            return;
        }
        disped_dev = currentUser.getMasterDeviceInfo();
        if (ShareData.getDevTypeCallback().isSupportDev(disped_dev.sub_type,
                disped_dev.ext_type) == false) {
            return;
        }

        this.showAllDevs();
        GotoControlBoard(disped_dev);
    }

    /**
     * 进入控制板界面
     * @param dev_longin
     */
    private void GotoControlBoard(final DevInfo dev_longin) {
        // Jumps only the first time in the process, and only with exactly one user, an online
        // non-gateway device of sufficient version, and no upgrade dialog showing. The flags are
        // set at once so clicks and callbacks pause, and the control page opens after 1000 ms.
        if (is_onlyone_first && sql_users != null && sql_users.size() == 1 && dev_longin.is_online
                && dev_longin.sub_type != Slave.IJ_RFGW && false == dev_longin.isDevVersionLow()
                && (upgradeDialog == null || !upgradeDialog.isShowing())) {
            isJumpingToControlBoard = true;
            isCanshowUpgrade = false;
            AlertToast.showAlert(this.getBaseContext(), getString(R.string.v3_list_to_control_board));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    bundle.putInt("handle", dev_longin.handle);
                    ShareData.getDevTypeCallback().gotoControlPage(dev_longin.sub_type, dev_longin.ext_type, WujiaListActivity.this, bundle);
                    // Cleared after the control page is started, so this page responds again when
                    // the user returns.
                    isJumpingToControlBoard = false;
                    is_onlyone_first = false;
                }
            }, 1000);
        }
    }

    private void showItemExtraContent() {
        // Used by the slide-guide tap to open the slide-out actions; hideItemExtraContent closes
        // them on the next tap.
        list_air_plug.setAutoScrollEnable(true, 800, 40);
        list_air_plug.showRight(0, 0, 2);
    }

    private void hideItemExtraContent() {
        list_air_plug.hideRight();
    }

    private void initLocalListBanner() {
        // Only isWujia builds refresh the local banner, keyed by the first listed device's sn.
        if (ConfigUtils.isWujia()) {
            if (bannerView != null) {
                bannerView.initOrRefreshBanner(language, getFistDeviceSn());
            }
        }
    }

    /**
     * 获取列表中第一个有效设备的sn
     */
    private long getFistDeviceSn() {
        // Scans groups in order, including the scan group, and returns the sn of the first
        // non-null user whose master device has a non-zero sn. Returns 0 when there is none.
        long sn = 0;
        for (List<UserInfo> users : childData) {
            for (UserInfo user : users) {
                if (user == null) {
                    continue;
                }
                DevInfo dev = user.getMasterDeviceInfo();
                if (dev != null && dev.sn != 0) {
                    sn = dev.sn;
                    break;
                }
            }
            if (sn != 0) {
                return sn;
            }
        }
        return sn;
    }

    /**
     * 获取扫描设备分组在列表中的起始位置
     */
    private int getFirstScanindex() {
        // Flat list position of the scan group's header: 1, plus each earlier group's row count
        // plus one for its header. With groups of 3 and 2 rows before the scan group, the result
        // is 1 + 4 + 3 = 8. Without a scan group it is the position just after the last group.
        // Non-isWujia builds get 1.
        if (!Config.getInstance(this).isWujia()) {
            return 1;
        }
        int pos = 1;
        for (int i = 0; i < childData.size() && !groupData.get(i).equals(getString(R.string.slave_lan_scan)); i++) {
            pos += childData.get(i).size() + 1;
        }
        return pos;
    }

    /**
     * One unbound slave with a known type name gives the single-device text, with XX, YY and @
     * replaced by type, object name and gateway name. More than one gives the multi-device text,
     * with XX as the count (for example "3"). Otherwise the result is null.
     */
    private String getRFGwShowRemind(DevInfo dev) {
        List unbindObjs = dev.getUnbindObjs();
        int size = unbindObjs.size();
        String remind = null;
        if (size == 1) {
            Obj obj = (Obj) unbindObjs.get(0);
            if (obj instanceof Slave) {
                String typeName = RFSlaveDev.getRFDevTypeName(getBaseContext(), (Slave) obj);
                if (!TextUtils.isEmpty(typeName)) {
                    remind = getString(R.string.rf_gw_find_new_single_slave).replaceFirst("XX", typeName)
                            .replaceFirst("YY", obj.getObjName()).replaceFirst("[@]", dev.getShowName());
                }
            }
        } else if (unbindObjs.size() > 1) {
            remind = getString(R.string.rf_gw_find_new_slave).replaceFirst("XX", String.valueOf(unbindObjs.size()))
                    .replaceFirst("[@]", dev.getShowName());
        }
        return remind;
    }

    /**
     * 提示网关发现新设备
     */
    @SuppressLint("InflateParams")
    private void showRFGWNewDevRemind(final DevInfo dev, final boolean isNewS3GwDev) {
        // Skipped while another alert is open or once the reminder has been handled; the static
        // isGWReminded applies across all rows and instances. Plain gateway reminders also wait
        // for a pending slide guide, and all reminders wait while the upgrade dialog shows.
        if (isShowAlertDialog() || isGWReminded) {
            return;
        }
        if (!isNewS3GwDev && isSlideGuideShown()) {
            return;
        }
        if (upgradeDialog != null && upgradeDialog.isShowing()) {
            return;
        }
        View popView = getLayoutInflater().inflate(R.layout.pop_tips_upgrade_alert, null, false);
        final CustomSlidDialog remind = CustomSlidDialog.msgDefualtDialog(this);
        remind.setDialogRealHeight(ScreenUtil.dp2px(this, 56.0f) * 5);
        remind.setTitle(null);
        remind.setContentView(popView);
        TextView btnStart = (TextView) popView.findViewById(R.id.btn_upgrade_alert_start);
        TextView btnWait = (TextView) popView.findViewById(R.id.btn_upgrade_alert_wait);
        TextView btnNoShow = (TextView) popView.findViewById(R.id.btn_upgrade_alert_noshow);
        TextView msgText = (TextView) popView.findViewById(R.id.tx_upgrade_alert_tips);
        String remindText = getRFGwShowRemind(dev);
        if (isNewS3GwDev) {
            remindText = getNewS3GwDevRemind(dev);
        }
        // Without reminder text, the dialog is built but not shown.
        if (remindText == null) {
            return;
        }
        msgText.setText(remindText);
        if (isNewS3GwDev) {
            btnStart.setText(getString(R.string.rf_gw_s3_dev_add));
        } else {
            btnStart.setText(getString(R.string.rf_gw_bind));
        }
        // Start adds the new-type gateway or binds all of the gateway's slaves. Any of the three
        // buttons marks the reminder handled; "don't show" also saves that choice.
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remind.dismiss();
                if (dev != null) {
                    if (isNewS3GwDev) {
                        addScanDev(dev);
                    } else {
                        dev.bindAllSlave();
                    }
                    isGWReminded = true;
                }
            }
        });
        btnWait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remind.dismiss();
                isGWReminded = true;
            }
        });
        btnNoShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remind.dismiss();
                ConfigUtils.setGwNewDevAlert(true);
                isGWReminded = true;
            }
        });
        mCurrentDialog = remind;
        mCurrentDialog.show();
    }

    /**
     * Text for a new-type gateway, with XX as the class's group title and YY as the device name;
     * null when there is no class.
     */
    private String getNewS3GwDevRemind(DevInfo dev) {
        WuDev devClass = ShareData.getDevTypeCallback().getDevTypeClass(dev);
        return devClass != null
                ? getString(R.string.rf_gw_s3_new_dev).replaceFirst("XX", getString(devClass.getGroupTitleRid()))
                .replaceFirst("YY", dev.getShowName()) : null;
    }

    /**
     * Counts online master devices with a readable upgrade. Two or more show a counted message,
     * one shows that device's title, and none returns without showing the dialog built so far.
     * Start upgrades every such device; wait and "don't show" open the upgrade guide, and the
     * latter also turns the alert setting off.
     */
    @SuppressLint("InflateParams")
    private void showUpgradeAlertDialog(){
        if(isSlideGuideShown() || isShowAlertDialog())
            return;

        int upgrade_count = 0;
        UserInfo user = null;
        DevInfo dev = null;
        for (int i = 0; i < sql_users.size(); i++) {
            UserInfo item = sql_users.get(i);
            DevInfo disped_dev = item.getMasterDeviceInfo();
            if(disped_dev != null && disped_dev.upInfo != null &&
                    disped_dev.is_online && disped_dev.isUpgradeRead()){
                upgrade_count++;
                dev = disped_dev;
                user = item;
            }
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        View popView = inflater.inflate(R.layout.pop_tips_upgrade_alert, null, false);
        upgradeDialog = CustomSlidDialog.msgDefualtDialog(this);
        upgradeDialog.setDialogRealHeight(ScreenUtil.dp2px(this, 56.0f) * 5);
        upgradeDialog.setTitle(getString(R.string.smart_config_mode_change));
        upgradeDialog.setContentView(popView);

        TextView msgText = (TextView) popView.findViewById(R.id.tx_upgrade_alert_tips);

        // "%@" in the text is replaced by the count, for example "3".
        if(upgrade_count > 1){
            msgText.setText(getString(R.string.upgrade_alert_tips_n).replace("%@", String.valueOf(upgrade_count)));
        }else if(upgrade_count == 1){
            SpannableStringBuilder sps = null;
            WuDev devClass = ShareData.getDevTypeCallback().getDevTypeClass(dev);
            if(devClass != null)
                sps = devClass.getDevListItemTitle(WujiaListActivity.this.getBaseContext(), dev, user);
            msgText.setText(getString(R.string.upgrade_alert_tips_1).replace("%@", sps));
        }else{
            return;
        }

        popView.findViewById(R.id.btn_upgrade_alert_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upgradeDialog.dismiss();
                // Re-reads sql_users at tap time and upgrades each device that still qualifies.
                for (int i = 0; i < sql_users.size(); i++) {
                    UserInfo item = sql_users.get(i);
                    DevInfo disped_dev = item.getMasterDeviceInfo();
                    if(disped_dev != null && disped_dev.upInfo != null &&
                            disped_dev.is_online && disped_dev.isUpgradeRead())
                        devUpgrade(disped_dev);
                }
            }
        });

        popView.findViewById(R.id.btn_upgrade_alert_wait).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upgradeDialog.dismiss();
                UIHelper.showUpgradeGuideDialog(WujiaListActivity.this);
            }
        });

        popView.findViewById(R.id.btn_upgrade_alert_noshow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upgradeDialog.dismiss();
                ConfigUtils.setUpdateAlert(false);
                UIHelper.showUpgradeGuideDialog(WujiaListActivity.this);
            }
        });
        upgradeDialog.show();
    }


    public int getPhoneUserHandle() {
        return handle;
    }

    public void setPhoneUserHandle(int handle) {
        this.handle = handle;
    }

    /**
     * Cleared by GotoControlBoard during a jump and restored in onResume. ShowUpgradeHandler
     * defers the alert while it is false.
     */
    private boolean isCanshowUpgrade = true;

    /**
     * Acts only on online devices. An RF slave that is already upgrading gets a toast. Otherwise
     * the download starts with ShowUpgradeHandler as its callback, or a "preparing" toast appears
     * when upgrade info is not ready yet.
     */
    private void devUpgrade(DevInfo dev){
        //开始下载升级
        if (dev != null && dev.is_online) {
            if (dev.rfSlaveUpgrade != null && dev.rfSlaveUpgrade.isUpgrading()) {
                AlertToast.showAlert(getBaseContext(), getString(R.string.rf_gw_remind_upgrading));
            } else if (dev.upInfo != null) {
                dev.upInfo.setDownLoadCallbackHandler(showUpgradeHandler);
                dev.upInfo.download();
            }else{
                AlertToast.showAlert(getBaseContext(), getString(R.string.rf_gw_remind_upgrading_prepare));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 10086 results go to device add and 10087 to community join. Request 10088
        // results are routed by which of three patterns the scanned text matches. Empty or
        // unmatched text opens the scan-failed page.
        System.out.println("--onActivityResult:" + resultCode + ", requestCode" + requestCode);
        switch (requestCode) {
            case 10086:
                if (Activity.RESULT_OK == resultCode) {
                    Bundle bundle = data.getExtras();
                    String scanResult = bundle.getString("RESULT");
                    Log.Activity.d( "scan result:"+scanResult);
                    scanAddDev(scanResult);
                }
            break;

            case 10087:
                if (Activity.RESULT_OK == resultCode) {
                    Bundle bundle = data.getExtras();
                    String scanResult = bundle.getString("RESULT");
                    Log.Activity.d("--scan  QR result:" + scanResult);
                    scanJoinCommunity(scanResult);
                }
                break;

            case 10088:
                if (Activity.RESULT_OK == resultCode) {
                    Bundle bundle = data.getExtras();
                    String scanResult = bundle.getString("RESULT");
                    Log.Activity.d("--scan  QR result:" + scanResult);
                    if (!TextUtils.isEmpty(scanResult)) {
                        // Patterns are tried in this order: device add, community join, then the
                        // authorization format.
                        if (scanResult.matches("^\"v\":\"[\\d]\",\"1E\":\"[\\s\\S]*\",\"1R\":\"[\\s\\S]*\"$")) {// 判断当前二维码是否满足添加设备的格式
                            scanAddDev(scanResult);
                        } else if (scanResult.matches("^\"v\":\"[\\d]\",\"1R\":\"[\\s\\S]*\",\"qa6\":\"[\\s\\S]*\",\"6yEsLH\":\"[\\s\\S]*\"$")) {// 判断当前二维码是否满足联动家庭二维码的格式
                            scanJoinCommunity(scanResult);
                        } else if (scanResult.matches("^\\{\"type\":\"[\\s\\S]*\",\"random\":\"[\\s\\S]*\",\"data\":\"[\\s\\S]*\"\\}$")) {
                            scanAuthorize(scanResult);
                        }
                        else{
                            UIHelper.showPage(this, ScanQrFailActivity.class, new Bundle());
                        }
                    } else {
                        UIHelper.showPage(this, ScanQrFailActivity.class, new Bundle());
                    }
                }
                break;
        }

    }
    private void scanAddDev(String scanResult) {
        // Texts over 64 bytes in the default charset, or not in the device-share format, open the
        // scan-failed page. Valid ones open the add tip page with handle and the text as
        // ShareCode.
        if (scanResult.getBytes().length > 64) {
            Bundle mBundle = new Bundle();
            UIHelper.showPage(this, ScanQrFailActivity.class, mBundle);
        } else {
            if (scanResult.matches("^\"v\":\"[\\d]\",\"1E\":\"[\\s\\S]*\",\"1R\":\"[\\s\\S]*\"$")) {// 判断当前二维码是否满足格式
                Intent intent = new Intent(this, ScanAddDevTipActivity.class);
                intent.putExtra("handle", this.handle);
                intent.putExtra("ShareCode", scanResult);
                startActivity(intent);
            } else {
                Bundle mBundle = new Bundle();
                UIHelper.showPage(this, ScanQrFailActivity.class, mBundle);
            }
        }
    }

    private void scanJoinCommunity(String scanResult) {
        // Needs the linkage cloud online and a network state other than -1. The phone description
        // is cut one character at a time until it fits in 16 bytes, then sent with the scanned
        // text to join.
        if (scanResult == null || scanResult.equals("")) {
            return;
        }

        if (LinkageManager.getInstance().isCommunityOnline() // 是否可以连接联动云服务
                && SystemInfo.getInstance().netState != -1) {
            int communityHandle = LinkageManager.getInstance().getCurrentCommunityHandle();
            String desc = DevUtils.getPhoneDesc();
            // 按字节截断到16字节以内
            while (desc.getBytes().length > 16) {
                // For example, six 3-byte UTF-8 characters (18 bytes) lose one character and end
                // at 15 bytes.
                desc = desc.substring(0, desc.length() - 1);
            }

            LinkageManager.getInstance().communityShareJoin(communityHandle, scanResult, desc);
        } else {
            AlertToast.showAlert(CLibApplication.getAppContext(), CLibApplication.getAppContext().getString(R.string.linage_scanqr_nolink_server));
        }
    }

    private void scanAuthorize(String scanResult) {
        // Hands the scanned text to the authorization login page as ScanResult.
        Bundle mBundle = new Bundle();
        mBundle.putString("ScanResult", scanResult);
        UIHelper.showPage(this, WujiaAuthQrLoginActivity.class, mBundle);
    }

    private boolean isShowAlertDialog(){
        // True while the upgrade dialog or the dialog held in mCurrentDialog is showing. The
        // reminder and upgrade prompts use it to avoid stacking.
        if((upgradeDialog != null && upgradeDialog.isShowing()) || (mCurrentDialog != null && mCurrentDialog.isShowing()))
            return true;
        return false;
    }

    private void registLinkageReceiver() {
        IntentFilter filter = new IntentFilter("broadcast_intent_action_update_dev_list");
        // On API 33 and above the receiver is registered as not exported; below that, senders need
        // Constant.BROADCAST_PERMISSION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mLinkageSwitchReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mLinkageSwitchReceiver, filter, Constant.BROADCAST_PERMISSION, null);
        }
    }

    private void unRegistLinkageReceiver() {
        // Must pair with registLinkageReceiver, since it is called once from onDestroy.
        unregisterReceiver(mLinkageSwitchReceiver);
    }


    private static boolean isGWReminded;

    /**
     * getGroupView uses only the no-argument constructor, to tag list_empty views. The ViewGroup
     * constructor builds its own header strip with a text view for initHolderTitle.
     */
    public class GroupViewHolder {
        public View bar;
        public ImageView tabImg;
        public TextView tabText;

        public GroupViewHolder() {

        }

        public void initHolderView(View view) {

        }

        public GroupViewHolder(ViewGroup parent) {
            LinearLayout tabView = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.list_empty, parent, false);
            bar = tabView;
            tabText = new TextView(parent.getContext());
            ViewGroup.LayoutParams param = tabView.getLayoutParams();
            param.width = ViewGroup.LayoutParams.MATCH_PARENT;
            param.height = WujiaListActivity.this.getResources().getDimensionPixelSize(R.dimen.control_sunb_small);
            tabView.setLayoutParams(param);
            tabView.setBackgroundColor(WujiaListActivity.this.getResources().getColor(R.color.smoke_white));
            tabView.addView(tabText,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            tabText.setGravity(Gravity.CENTER_VERTICAL);
            tabText.setTextColor(WujiaListActivity.this.getResources().getColor(R.color.gray_black));
            tabText.setPadding(WujiaListActivity.this.getResources().getDimensionPixelSize(R.dimen.padding_big), 0, 0, 0);
        }

        public void initHolderTitle(String title) {
            tabText.setText(title);
        }
    }

    /**
     * Holds one device row's views and lays them out from the row height. Each *_RATE constant is
     * a fraction of itemHeight, so a 216 px row gets a 140 px icon (0.65) and 36 px icon margins
     * (0.167). It also binds the row click, info button, arrow and slide cells.
     */
    public class ChildViewHolder {
        private final static float IMG_RATE = 0.65f;
        private final static float BUTTON_RATE = 0.4f;
        private final static float TITLE_TEXT_RATE = 0.233f;
        private final static float DESC_TEXT_RATE = 0.183f;
        private final static float IMG_LEFT_MARGIN_RATE = 0.167f;
        private final static float IMG_RIGHT_MARGIN_RATE = 0.167f;
        private final static float BUTTON_RIGHT_MARGIN_RATE = 0.167f;
        private final static float SLIDE_IMG_WIDTH_RATE = 0.5f;
        private final static float SLIDE_IMG_TOP_MARIN_RATE = 0.15f;
        private final static float SLIDE_IMG_BOTTOM_MARIN_RATE = 0.03f;
        private final static float SLIDE_TEXT_SIZE = 0.14f;
        private final static float TOP_PADDING_RATE = 0.25f;
        private final static float BOTTOM_PADDING_RATE = 0.25f;
        private final static float BUTTON_ARROW_RATE = 0.25f;
        private final static float BUTTON_ARROW_AREA_RATE = 0.575f;
        private final static float DEL_WIDTH_RATE = 1.2f;
        private final static float TAB_IMG_HEIGHT_RATE = 0.2f;
        private final static float TAB_IMG_HW_RATE = 0.68f;
        private final static float TAB_UPGRADE_HEIGHT = 0.3f;

        public BaseButton image;
        public View bar;
        public TextView title;
        public TextView txt_desp_line2;
        public TextView txt_desp_line3;
        public TextView txt_extra_desp;
        public ImageButton btn_long_click;
        public ImageView rightImg1;
        public ImageView rightImg2;
        public ImageView rightImg3;
        public RelativeLayout rightImgContainer1;
        public RelativeLayout rightImgContainer2;
        public RelativeLayout rightImgContainer3;
        public TextView rightText1;
        public TextView rightText2;
        public TextView rightText3;
        public View divider;
        public Button btn_long_click_area;
        public ImageView upgradeTab;
        public ImageView upgradeClicker;

        /**
         * Set by setData on every bind, because the holder's view is recycled between rows.
         */
        private int groupIndex;
        private int childIndex;
        private float itemHeight;

        public ChildViewHolder() {

        }

        /**
         * Flat list position of this row, counting the banner header when enabled, each earlier
         * group's header and rows, and this group's header. With a banner, 3 rows in group 0, and
         * this row at group 1 child 0, the result is 1 + 4 + 1 = 6. The list keys slide widths by
         * this position.
         */
        private int getListPos() {
            int pos = 0;
            if (Config.getInstance(WujiaListActivity.this).is_support_banner) {
                pos++;
            }
            for (int i = 0; i < groupIndex; i++) {
                pos += childData.get(i).size() + 1;
            }
            pos += childIndex + 1;
            return pos;
        }

        /**
         * Returns the user's master device, or a new DevInfo filled from the saved user fields
         * when there is none. A non-numeric username gives sn 0. A type value of 255 is replaced
         * by the saved type, unless that is also 255.
         */
        private DevInfo getDev() {
            UserInfo info = childData.get(groupIndex).get(childIndex);
            if (info == null) {
                return null;
            }

            DevInfo dev = info.getMasterDeviceInfo();
            if (dev == null) {
                dev = new DevInfo();
                dev.name = info.username;
                dev.nickname = info.local_nickname;
                dev.password = info.password;
                dev.sub_type = info.local_devtype;
                dev.ext_type = info.local_devExtType;
                try {
                    dev.sn = Long.valueOf(info.username);
                } catch (NumberFormatException e) {
                    dev.sn = 0;
                }
                dev.is_login = info.is_login;
                dev.last_err = info.last_err;
            }
            if (dev.sub_type == 255 && info.local_devtype != 255) {
                dev.sub_type = info.local_devtype;
            }
            if (dev.ext_type == 255 && info.local_devExtType != 255) {
                dev.ext_type = info.local_devExtType;
            }

            return dev;
        }


        /**
         * Binds the row click. Clicks are ignored while the row is swiped, a jump is running, an
         * upgrade is under way (status 1 or higher), or the firmware is too old. Scan rows go to
         * the add page. Account rows may first report the click to the library and let the class
         * handle it; otherwise they open the edit, control or password page, or show a status
         * toast.
         */
        public void setBarClickNormal() {
            final DevInfo dev = this.getDev();
            if (dev == null) {
                return;
            }
            bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (list_air_plug.isSwiped()) {
                        return;
                    }

                    if(isJumpingToControlBoard)
                        return;

                    if (dev.upInfo != null && dev.upInfo.getCurrentStatus() >= 1) {
                        AlertToast.showAlert(WujiaListActivity.this
                                .getBaseContext(), WujiaListActivity.this
                                .getString(R.string.v3_is_upgrating));
                        return;
                    }

                    if(dev.isDevVersionLow()){
                        //设备固件版本过低
                        AlertToast.showAlert(WujiaListActivity.this
                                .getBaseContext(), WujiaListActivity.this
                                .getString(R.string.linage_dev_version_low_tip));
                        return;
                    }

                    if (groupData.get(groupIndex).equals(
                            getString(R.string.slave_lan_scan))) {
                        addScanDev(dev);
                    } else {
                        // When click reporting is enabled, a non-zero result from ClUserSetClick
                        // counts as not clicked, which leads to a status toast instead of the
                        // control page.
                        boolean isClicked = true;
                        if (ConfigUtils.is_support_dev_display_stat) {
                            int cmdRet;
                            cmdRet = CLib.ClUserSetClick(dev.handle, dev, dev.is_slave);
                            isClicked = cmdRet == 0?true:false;
                        }
                        WuDev devClass = ShareData.getDevTypeCallback().getDevTypeClass(dev);
                        if (devClass == null) {
                            AlertToast.showAlert(WujiaListActivity.this.getBaseContext(),
                                    WujiaListActivity.this.getString(R.string.unkown_type_state));
                            return;
                        } else if (devClass.itemClickAction(WujiaListActivity.this, dev)) {
                            return;
                        }

                        // Slaves: online with obj_status 0 opens the edit or action dialog, and
                        // online with obj_status 2 opens the control page with handle and sn. Any
                        // other case shows the status text.
                        if (dev.is_slave) {
                            if(dev.is_online && dev.obj_status == 0) {
                                if (ConfigUtils.isWujia()) {
                                    onClickEditImg(dev);
                                } else {
                                    onLongClickAPlug(dev);
                                }
                            } else if (!isClicked) {
                                AlertToast.showAlert(WujiaListActivity.this.getBaseContext(),
                                        ShareData.getDevTypeCallback().getDevDescText(WujiaListActivity.this.getBaseContext(), dev));
                            } else if(dev.is_online &&
                                    (dev.obj_status == 2)) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("handle", dev.handle);
                                bundle.putLong("sn", dev.sn);
                                ShareData.getDevTypeCallback().gotoControlPage(dev.sub_type, dev.ext_type, WujiaListActivity.this, bundle);
                            } else {
                                AlertToast.showAlert(WujiaListActivity.this.getBaseContext(),
                                        ShareData.getDevTypeCallback().getDevDescText(WujiaListActivity.this.getBaseContext(), dev));
                            }
                        } else {
                            // Masters: online and clicked opens the control page; for classes
                            // where isWunengDev() is true it also needs valid on/off data. A local
                            // login error 3 opens the password dialog.
                            if (dev.is_online && isClicked) {
                                if (devClass != null && devClass.isWunengDev()) {
                                    if (dev.eplug != null && dev.eplug.on_off_valid) {
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("handle", dev.handle);
                                        ShareData.getDevTypeCallback().gotoControlPage(dev.sub_type, dev.ext_type, WujiaListActivity.this, bundle);
                                    } else {
                                        AlertToast.showAlert(WujiaListActivity.this, getString(R.string.info_cannot_get_data));
                                    }
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("handle", dev.handle);
                                    ShareData.getDevTypeCallback().gotoControlPage(dev.sub_type, dev.ext_type, WujiaListActivity.this, bundle);
                                }
                            } else if (!dev.is_slave && dev.last_err == 3) {
                                changePwd(dev);
                            } else {
                                AlertToast.showAlert(WujiaListActivity.this.getBaseContext(),
                                        ShareData.getDevTypeCallback().getDevDescText(WujiaListActivity.this.getBaseContext(), dev));
                            }
                        }
                    }
                }
            });
        }

        /**
         * Binds the info button. The first holder to run this supplies mInfoBtn for the info
         * guide. Offline RF slaves get only an offline toast; other devices open the action dialog
         * unless their upgrade status is 3 or higher.
         */
        public void setInfoImgClick() {
            final DevInfo dev = this.getDev();
            if (dev == null) {
                return;
            }
            if(mInfoBtn == null)
                mInfoBtn = btn_long_click;
            btn_long_click.setClickable(true);
            if (dev.sub_type == Slave.IJ_RFGW
                    && dev.is_slave && !dev.is_online) {
                btn_long_click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertToast.showAlert(WujiaListActivity.this, WujiaListActivity.this.getString(R.string.sys_dev_offline));
                    }
                });
            } else {
                btn_long_click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(isJumpingToControlBoard)
                            return;

                        if (dev.upInfo != null
                                && dev.upInfo.getCurrentStatus() >= 3) {
                            AlertToast.showAlert(WujiaListActivity.this.getBaseContext(), WujiaListActivity.this.getString(R.string.v3_is_upgrating));
                            return;
                        }
                        onLongClickAPlug(dev);
                    }
                });
            }
        }

        public void setArrowSlideClick() {
            // The arrow area toggles the row's slide actions: it closes them when the row is
            // swiped and opens them otherwise.
            btn_long_click_area.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (list_air_plug.isSwiped()) {
                        list_air_plug.cancelSwipe();
                    } else {
                        list_air_plug.showRight();
                    }
                }
            });
        }

        /**
         * Caches the row's child views once, when the view is first inflated.
         */
        public void initHolderView(View parent) {
            image = (BaseButton) parent.findViewById(R.id.img_list_defualt);
            title = (TextView) parent.findViewById(R.id.txt_list_defualt_desp1);
            upgradeTab = (ImageView) parent.findViewById(R.id.tab);
            upgradeClicker = (ImageView) parent.findViewById(R.id.tab_clicker);
            txt_desp_line2 = (TextView) parent
                    .findViewById(R.id.txt_list_defualt_desp2);
            txt_desp_line3 = (TextView) parent
                    .findViewById(R.id.txt_list_defualt_desp3);
            txt_extra_desp = (TextView) parent
                    .findViewById(R.id.txt_list_extra_desp);
            btn_long_click = (ImageButton) parent
                    .findViewById(R.id.ib_air_plug_list_item_lc);

            btn_long_click_area = (Button) parent.findViewById(R.id.right_arrow_click_area);

            divider = parent.findViewById(R.id.top_divider);

            rightImgContainer1 = (RelativeLayout) parent.findViewById(R.id.slide_img1_container);
            rightImgContainer2 = (RelativeLayout) parent.findViewById(R.id.slide_img2_container);
            rightImgContainer3 = (RelativeLayout) parent.findViewById(R.id.slide_img3_container);

            rightImg1 = (ImageView) parent.findViewById(R.id.slide_img1);
            rightImg2 = (ImageView) parent.findViewById(R.id.slide_img2);
            rightImg3 = (ImageView) parent.findViewById(R.id.slide_img3);

            rightText1 = (TextView) parent.findViewById(R.id.slide_text1);
            rightText2 = (TextView) parent.findViewById(R.id.slide_text2);
            rightText3 = (TextView) parent.findViewById(R.id.slide_text3);

            bar = parent.findViewById(R.id.rel_list_defualt);
        }

        public void setData(int groupIndex, int childIndex) {
            this.groupIndex = groupIndex;
            this.childIndex = childIndex;
        }

        public void setLayout(View parent, boolean scan) {
            // Sizes the row and its children from getItemHeight. For a 216 px row, title text is
            // 216×0.233×1.25 = 62 px, description text 49 px, title top margin 41 px and
            // description bottom margin 44 px; text sizes are converted to sp by ScreenUtil.
            getActivitySize();
            ScreenUtil.initTextSizeTable(WujiaListActivity.this);
            itemHeight = getItemHeight();

            float TextSize = itemHeight * TITLE_TEXT_RATE * 1.25f;
            float txt_desc_TxtSize = itemHeight * DESC_TEXT_RATE * 1.25f;
            float title_top_margin = itemHeight * 0.19175f;
            float txt_desc_line2_margin = itemHeight * 0.20425f;
            // view
            AbsListView.LayoutParams mListParam = (AbsListView.LayoutParams) parent.getLayoutParams();

            // A new row has no list params yet, so it gets full width. Reused rows keep their
            // params with only the height and width updated.
            if (mListParam == null) {
                mListParam = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) itemHeight);
            } else {
                mListParam.height = (int) itemHeight;
                mListParam.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            parent.setLayoutParams(mListParam);
            //
            LinearLayout.LayoutParams paramL = (LinearLayout.LayoutParams) bar.getLayoutParams();
            paramL.height = ViewGroup.LayoutParams.MATCH_PARENT;
            paramL.width = width;

            bar.setLayoutParams(paramL);
            // image
            RelativeLayout.LayoutParams paramR = (RelativeLayout.LayoutParams) image.getLayoutParams();
            paramR.height = (int) (itemHeight * IMG_RATE);
            paramR.width = paramR.height;
            paramR.leftMargin = (int) (itemHeight * IMG_RIGHT_MARGIN_RATE);
            paramR.rightMargin = (int) (itemHeight * IMG_LEFT_MARGIN_RATE);
            paramR.addRule(RelativeLayout.CENTER_VERTICAL);
            image.setLayoutParams(paramR);
            divider.setVisibility(View.VISIBLE);
            image.setShape(3);
            image.setStyle(2);
            image.setClickable(false);
             // text1
            RelativeLayout.LayoutParams paramT1 = (RelativeLayout.LayoutParams) title.getLayoutParams();
            paramT1.addRule(RelativeLayout.RIGHT_OF, R.id.img_list_defualt);
            paramT1.topMargin = (int) (title_top_margin);
            title.setLayoutParams(paramT1);
            title.setTextSize(ScreenUtil.getTextSp((int) TextSize));
            // text left up
            RelativeLayout.LayoutParams paramT2 = (RelativeLayout.LayoutParams)
                    upgradeTab.getLayoutParams();
            // Only resized while the width is still MATCH_PARENT, so sizes that getChildView sets
            // later are not overwritten when the view is reused.
            if(paramT2.width == ViewGroup.LayoutParams.MATCH_PARENT){
                paramT2.height = (int) (itemHeight * TAB_IMG_HEIGHT_RATE);
                paramT2.width = (int) (paramT2.height / TAB_IMG_HW_RATE);
                paramT2.leftMargin = (int)(paramT2.height * 0.2f);
                paramT2.bottomMargin = (int)(TextSize * 0.2f);
                upgradeTab.setLayoutParams(paramT2);
            }
            RelativeLayout.LayoutParams paramT6 = (RelativeLayout.LayoutParams)
                    upgradeClicker.getLayoutParams();
            // The click target is twice the tab's size in each direction; a 216 px row gives 86 by
            // 252 px.
            paramT6.height = (int) (itemHeight * TAB_IMG_HEIGHT_RATE * 2);
            paramT6.width = (int) (paramT6.height / TAB_IMG_HW_RATE * 2);
            paramT6.leftMargin = (int)(paramT6.height * 0.2f);
            paramT6.bottomMargin = (int)(TextSize * 0.2f);
            upgradeClicker.setLayoutParams(paramT6);

            // text2
            RelativeLayout.LayoutParams paramT3 = null;
            if (scan) {
                paramT3 = (RelativeLayout.LayoutParams) txt_desp_line2.getLayoutParams();
                paramT3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                paramT3.addRule(RelativeLayout.ALIGN_LEFT, R.id.txt_list_defualt_desp1);
                paramT3.bottomMargin = (int) (txt_desc_line2_margin);
                txt_desp_line2.setLayoutParams(paramT3);
                txt_desp_line2.setTextSize(ScreenUtil.getTextSp((int) txt_desc_TxtSize));
            }else{
                paramT3 = (RelativeLayout.LayoutParams) txt_desp_line3.getLayoutParams();
                paramT3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                paramT3.addRule(RelativeLayout.ALIGN_LEFT, R.id.txt_list_defualt_desp1);
                paramT3.bottomMargin = (int) (txt_desc_line2_margin);
                txt_desp_line3.setLayoutParams(paramT3);
                txt_desp_line3.setTextSize(ScreenUtil.getTextSp((int) txt_desc_TxtSize));
            }

            // text3
            if (!Config.getInstance(WujiaListActivity.this).isWujia()) {
                // Non-isWujia rows: the info button fills the row height and is 40% of it plus two
                // margins wide (86 + 2×36 = 158 px at 216), and the row has no slide width.
                int margin = (int) (itemHeight * BUTTON_RIGHT_MARGIN_RATE);
                RelativeLayout.LayoutParams paramT4 = (RelativeLayout.LayoutParams) btn_long_click.getLayoutParams();
                paramT4.height = (int) itemHeight;
                paramT4.width = (int) (itemHeight * BUTTON_RATE) + margin * 2;
                btn_long_click.setLayoutParams(paramT4);
                btn_long_click.setPadding(margin, 0, margin, 0);
                list_air_plug.setSlideWidth(getListPos(), 0);
            } else {
                // isWujia rows: a 54 px arrow, a 124 px tap area and slide cells 1.2 rows wide
                // (259 px each at 216).
                RelativeLayout.LayoutParams paramT4 = (RelativeLayout.LayoutParams) btn_long_click.getLayoutParams();
                paramT4.height = (int) (itemHeight * BUTTON_ARROW_RATE);
                paramT4.width = paramT4.height;
                paramT4.rightMargin = (int) (itemHeight * BUTTON_RIGHT_MARGIN_RATE);
                btn_long_click.setLayoutParams(paramT4);

                RelativeLayout.LayoutParams paramT5 = (RelativeLayout.LayoutParams) btn_long_click_area.getLayoutParams();
                paramT5.height = (int) itemHeight;
                paramT5.width = (int) (paramT5.height * BUTTON_ARROW_AREA_RATE);
                btn_long_click_area.setLayoutParams(paramT5);

                // slide
                LinearLayout.LayoutParams paramSR1 = (LinearLayout.LayoutParams) rightImgContainer1.getLayoutParams();
                paramSR1.width = (int) (itemHeight * DEL_WIDTH_RATE);
                rightImgContainer1.setLayoutParams(paramSR1);
                RelativeLayout.LayoutParams paramSI1 = (RelativeLayout.LayoutParams) rightImg1.getLayoutParams();
                paramSI1.width = (int) (itemHeight * SLIDE_IMG_WIDTH_RATE);
                paramSI1.height = paramSI1.width;
                paramSI1.topMargin = (int) (itemHeight * SLIDE_IMG_TOP_MARIN_RATE);
                paramSI1.bottomMargin = (int) (itemHeight * SLIDE_IMG_BOTTOM_MARIN_RATE);
                rightImg1.setLayoutParams(paramSI1);
                int textSize = ScreenUtil.px2sp(WujiaListActivity.this,
                        itemHeight * SLIDE_TEXT_SIZE);
                rightText1.setTextSize(textSize);

                LinearLayout.LayoutParams paramSR2 = (LinearLayout.LayoutParams) rightImgContainer2.getLayoutParams();
                paramSR2.width = (int) (itemHeight * DEL_WIDTH_RATE);
                rightImgContainer2.setLayoutParams(paramSR2);
                RelativeLayout.LayoutParams paramSI2 = (RelativeLayout.LayoutParams) rightImg2.getLayoutParams();
                paramSI2.width = (int) (itemHeight * SLIDE_IMG_WIDTH_RATE);
                paramSI2.height = paramSI2.width;
                paramSI2.topMargin = (int) (itemHeight * SLIDE_IMG_TOP_MARIN_RATE);
                paramSI2.bottomMargin = (int) (itemHeight * SLIDE_IMG_BOTTOM_MARIN_RATE);
                rightImg2.setLayoutParams(paramSI2);
                textSize = ScreenUtil.px2sp(WujiaListActivity.this,
                            itemHeight * SLIDE_TEXT_SIZE);
                rightText2.setTextSize(textSize);

                LinearLayout.LayoutParams paramSR3 = (LinearLayout.LayoutParams) rightImgContainer3.getLayoutParams();
                paramSR3.width = (int) (itemHeight * DEL_WIDTH_RATE);
                rightImgContainer3.setLayoutParams(paramSR3);
                RelativeLayout.LayoutParams paramSI3 = (RelativeLayout.LayoutParams) rightImg3.getLayoutParams();
                paramSI3.width = (int) (itemHeight * SLIDE_IMG_WIDTH_RATE);
                paramSI3.height = paramSI3.width;
                paramSI3.topMargin = (int) (itemHeight * SLIDE_IMG_TOP_MARIN_RATE);
                paramSI3.bottomMargin = (int) (itemHeight * SLIDE_IMG_BOTTOM_MARIN_RATE);
                rightImg3.setLayoutParams(paramSI3);
                textSize = ScreenUtil.px2sp(WujiaListActivity.this,
                                itemHeight * SLIDE_TEXT_SIZE);
                rightText3.setTextSize(textSize);

                // Slide width is one cell per set action bit, so 3 bits give 777 px. Offline
                // remote-control panels, rows without a class and rows without a device get 0.
                DevInfo dev = getDev();
                if (dev != null) {
                    WuDev devClass = ShareData.getDevTypeCallback().getDevTypeClass(dev);
                    if (devClass != null) {
                        if ((devClass instanceof WuKongRcPanelDev) && !dev.is_online) {
                            list_air_plug.setSlideWidth(getListPos(), 0);
                        } else {
                            BitSet bitSet = devClass.getSlideActions(dev);
                            list_air_plug.setSlideWidth(getListPos(), (int) (itemHeight * DEL_WIDTH_RATE) * (bitSet.cardinality()));
                        }
                    } else {
                        list_air_plug.setSlideWidth(getListPos(), 0);
                    }
                } else {
                    list_air_plug.setSlideWidth(getListPos(), 0);
                }
            }
        }

        /**
         * Fills up to three slide cells from the class's action bits, highest bit first. The first
         * goes in the rightmost cell 3, then cell 2, then cell 1, so bits {15,5,0} put delete,
         * power and upgrade in cells 3, 2 and 1. For a super user with scan-invite support, the
         * first two swap cells. Each used cell gets its icon, colors, label and click handler;
         * unused cells stay hidden.
         */
        public void setSlideImges(DevInfo dev) {
            WuDev devClass = ShareData.getDevTypeCallback().getDevTypeClass(dev);
            if(devClass != null){
                BitSet bitSet = devClass.getSlideActions(dev);
                // indexed by the WuDev.SLIDE_ACTION_* bit, as the labels and callbacks below are
                int[] imgids = new int[]{
                        R.drawable.list_slide_upgrade,
                        R.drawable.list_one_key_protect,
                        R.drawable.list_one_key_unprotect,
                        R.drawable.list_one_key_protect,
                        R.drawable.list_one_key_unprotect,
                        R.drawable.list_slide_power,
                        R.drawable.list_slide_power,
                        R.drawable.list_slide_power,
                        R.drawable.list_slide_power,
                        R.drawable.list_slide_power,
                        R.drawable.list_slide_edit,
                        R.drawable.list_slide_report_loss,
                        R.drawable.air_plug_phone_set_name,
                        R.drawable.air_plug_phone_set_pwd,
                        R.drawable.list_slide_scan_qr_code,
                        R.drawable.air_plug_list_del_dev,
                        R.drawable.list_slide_edit,
                };

                // targetids holds the icons and orderids the bit numbers, both in descending bit
                // order.
                int[] targetids = new int[bitSet.cardinality()];
                int[] orderids = new int[bitSet.cardinality()];
                int k =0;
                for(int i = 16; i >= 0; --i) {
                    if(bitSet.get(i)) {
                        targetids[k] = imgids[i];
                        orderids[k] = i;
                        ++k;
                    }
                }
                this.rightImgContainer1.setVisibility(View.GONE);
                this.rightImgContainer2.setVisibility(View.GONE);
                this.rightImgContainer3.setVisibility(View.GONE);

                // the row has three slots: a super user's fourth action (power, the lowest) gets none
                for(int i = 0; i < orderids.length && i < 3; ++i){
                    // Read for each cell; the swap also needs valid share data marking a super
                    // user.
                    boolean isScanInvite = Config.getInstance(WujiaListActivity.this).is_support_scan_invite;
                    ImageView img = null;
                    RelativeLayout container = null;
                    TextView text = null;
                    // 共享超级用户时前两个位置互换
                    if (isScanInvite && dev.airPlug != null
                            && dev.airPlug.share_info.is_share_data_valid
                            && dev.airPlug.share_info.is_super_user) {
                        if(i == 1){
                            img = this.rightImg3;
                            container = this.rightImgContainer3;
                            text = this.rightText3;
                        }else if(i == 0){
                            img = this.rightImg2;
                            container = this.rightImgContainer2;
                            text = this.rightText2;
                        }else if(i == 2){
                            img = this.rightImg1;
                            container = this.rightImgContainer1;
                            text = this.rightText1;
                        }
                    } else if(i == 0){
                        img = this.rightImg3;
                        container = this.rightImgContainer3;
                        text = this.rightText3;
                    }else if(i == 1){
                        img = this.rightImg2;
                        container = this.rightImgContainer2;
                        text = this.rightText2;
                    }else if(i == 2){
                        img = this.rightImg1;
                        container = this.rightImgContainer1;
                        text = this.rightText1;
                    }

                    img.setBackgroundColor(getResources().getColor(R.color.transparent));
                    img.clearColorFilter();
                    container.setVisibility(View.VISIBLE);
                    img.setImageResource(targetids[i]);

                    // Only bits 10, 5, 0, 14, 3, 4 and 11 set colors and labels here; other bits
                    // get only their icon.
                    if (orderids[i] == 10) {
                        container.setBackgroundColor(getResources().getColor(R.color.list_slide_img1));
                        img.setColorFilter(getResources().getColor(R.color.list_slide_upgrade));
                        text.setTextColor(getResources().getColor(R.color.list_slide_upgrade));
                        text.setText(getString(R.string.common_edit));
                    } else if (orderids[i] == 5) {
                        text.setTextColor(getResources().getColor(R.color.white));
                        // Power cells: state 0 uses the off color and label, 1 the on color and
                        // label, and any other state the on color with the neutral label.
                        int powerValue = devClass.getPowerStat(dev);
                        if (powerValue == 0) { /* >关 */
                            container.setBackgroundColor(getResources().getColor(R.color.list_slide_power_off));
                            text.setText(getString(R.string.timer_poweroff));
                        } else if (powerValue == 1) { /* >开 */
                            container.setBackgroundColor(getResources().getColor(R.color.list_slide_power_on));
                            text.setText(getString(R.string.timer_poweron));
                        } else { /* 电源 */
                            container.setBackgroundColor(getResources().getColor(R.color.list_slide_power_on));
                            text.setText(getString(R.string.timer_power));
                        }
                    } else if(orderids[i] == 0){
                        container.setBackgroundColor(getResources().getColor(R.color.list_slide_img1));
                        img.setColorFilter(getResources().getColor(R.color.list_slide_upgrade));
                        text.setTextColor(getResources().getColor(R.color.list_slide_upgrade));
                        text.setText(getString(R.string.common_upgrade));
                    } else if (orderids[i] == 14) {
                        container.setBackgroundColor(getResources().getColor(R.color.list_slide_scan_invite));
                        img.setColorFilter(getResources().getColor(R.color.white));
                        text.setTextColor(getResources().getColor(R.color.white));
                        text.setText(getString(R.string.scan_invite_slide_txt));
                    } else if (orderids[i] == 3) {
                        container.setBackgroundColor(getResources().getColor(R.color.one_key_protect));
                        img.setColorFilter(getResources().getColor(R.color.white));
                        text.setTextColor(getResources().getColor(R.color.white));
                        text.setText(getString(R.string.magnet_left_slid_protect));
                    } else if (orderids[i] == 4) {
                        container.setBackgroundColor(getResources().getColor(R.color.one_key_unprotect));
                        img.setColorFilter(getResources().getColor(R.color.white));
                        text.setTextColor(getResources().getColor(R.color.white));
                        text.setText(getString(R.string.magnet_left_slid_unprotect));
                    } else if (orderids[i] == 11) {
                        text.setTextColor(getResources().getColor(R.color.white));
                        // A loss flag of 0 shows the unloss text; any other value shows the loss
                        // text.
                        int lossFlag = devClass.getLossFlag(dev);
                        if (lossFlag == 0) { /* 未挂失 */
                            container.setBackgroundColor(getResources().getColor(R.color.list_slide_power_on));
                            text.setText(getString(R.string.common_report_unloss));
                        } else { /* 已挂失 */
                            container.setBackgroundColor(getResources().getColor(R.color.list_slide_power_off));
                            text.setText(getString(R.string.common_report_loss));
                        }
                    }

                    setSlideCallback(container, orderids[i], dev);
                }
            }
        }

        /**
         * Maps an action bit to its click handler; bits without a handler make the cell
         * non-clickable.
         */
        private void setSlideCallback(View container, int type, DevInfo dev) {
            switch (type){
                case 5:{
                    setPowerback(container, dev);
                    break;
                }

                case 0:{
                    setUpgradeCallback(container, dev);
                    break;
                }
                case 10:{
                    setEditCallback(container, dev);
                    break;
                }

                case 15:{
                    setDelCallback(container, dev);
                    break;
                }
                case 14:{
                    setScanInviteCallback(container, dev);
                    break;
                }
                case 12:{
                    setRenameCallback(container, dev);
                    break;
                }
                case 13:{
                    setModPwdCallback(container, dev);
                    break;
                }
                case 3: {
                    setOneKeyProtect(container, dev, true);
                    break;
                }
                case 4: {
                    setOneKeyProtect(container, dev, false);
                    break;
                }
                case 11: {
                    setLossCallback(container, dev);
                    break;
                }
                default:
                    container.setClickable(false);
                    break;
            }
        }

        /**
         * Closes the swipe and flips the loss flag through the class, the same flip as
         * setListReportLoss.
         */
        private void setLossCallback(View container, final DevInfo devInfo) {
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WuDev devClass = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
                    if (devClass != null) {
                        list_air_plug.cancelSwipe();
                        int lossFlag =  devClass.getLossFlag(devInfo);
                        devClass.setLossFlag(devInfo, lossFlag == 0 ? true : false);
                    }
                }
            });
        }

        /**
         * Each slide handler closes the open swipe before acting, so the row is back in place when
         * a dialog or page appears.
         */
        private void setUpgradeCallback(View container, final DevInfo devInfo) {
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    list_air_plug.cancelSwipe();
                    devUpgrade(devInfo);
                }
            });
        }

        private void setEditCallback(View container, final DevInfo devInfo) {
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    list_air_plug.cancelSwipe();
                    onClickEditImg(devInfo);
                }
            });
        }

        private void setPowerback(View container, final DevInfo devInfo) {
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle is skipped when the device has no class.
                    WuDev devClass = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
                    if (devClass != null) {
                        list_air_plug.cancelSwipe();
                        setListInfoPower(devInfo);
                    }
                }
            });
        }

        private void setRenameCallback(View container, final DevInfo devInfo) {
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    list_air_plug.cancelSwipe();
                    modName(devInfo);
                }
            });
        }

        private void setModPwdCallback(View container, final DevInfo devInfo) {
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    list_air_plug.cancelSwipe();
                    changePwdActivity(devInfo);
                }
            });
        }

        private void setDelCallback(View container, final DevInfo devInfo) {
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    list_air_plug.cancelSwipe();
                    delDev(devInfo);
                }
            });
        }

        /**
         * Opens the family invite page for the device's handle.
         */
        private void setScanInviteCallback(View container, final DevInfo devInfo) {
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    list_air_plug.cancelSwipe();
                    Intent intent = new Intent(WujiaListActivity.this,
                            ScanInviteFamilyActivity.class);
                    intent.putExtra("handle", devInfo.handle);
                    startActivity(intent);
                }
            });
        }

        /**
         * Sends protect or unprotect for the device through setListInfoProtect, after closing the
         * swipe.
         */
        private void setOneKeyProtect(View container, final DevInfo devInfo, final boolean protect) {
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    list_air_plug.cancelSwipe();
                    setListInfoProtect(devInfo, protect);
                }
            });
        }
    }
}
