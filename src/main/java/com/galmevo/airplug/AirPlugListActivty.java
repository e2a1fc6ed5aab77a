/*
 * Shows the user's devices in a swipeable, expandable list under a scrolling banner, and acts on
 * them. Each time the screen starts, the list is rebuilt from the stored users, arranged into
 * groups by a device-type callback. A final group then holds LAN-probed devices that are not yet
 * stored. The adapter reads the shared groupData and childData lists, and each row's
 * ChildViewHolder sizes itself from screen height. In the Wujia style, rows reveal swipe actions;
 * otherwise they open a popup menu. Library events in CallbackHandler refresh the list, finish
 * password retries and may auto-open a control page. A static handler carries firmware-upgrade
 * prompts and failures back to this screen.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.CameraDev;
import com.ixnezo.devtype.LedeLightDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WuKongRcPanelDev;
import com.ixnezo.devtype.WunengDev;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.Config;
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

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * Lifecycle order matters: onCreate builds the adapter in getViews before onStart calls
 * showAllDevs, which expands groups through that adapter. onResume and onPause toggle the
 * visibility flag that gates every library callback.
 */
public class AirPlugListActivty extends BaseActivity {
    private ExpandAdapter airplug_adapter;
    private SwipeListView list_air_plug;
    private ImageView img_alert;
    /**
     * Snapshot of stored users taken in getDataByDev. Duplicate filtering, the single-device auto
     * jump and the upgrade dialog all read this same list, so they see the state of the last
     * refresh.
     */
    private ArrayList<UserInfo> sql_users = new ArrayList<UserInfo>();
    /**
     * Group labels, kept index-aligned with childData: groupData.get(i) titles the rows in
     * childData.get(i). The LAN scan group is recognised everywhere by its label equalling
     * R.string.slave_lan_scan.
     */
    private List<String> groupData = new ArrayList<String>();
    /**
     * Rows per group. Both lists are cleared and refilled together on each refresh, so positions
     * held by view holders are only valid until the next showAllDevs.
     */
    private List<List<UserInfo>> childData = new ArrayList<List<UserInfo>>();
    private List<Integer> addedItem = new ArrayList<Integer>();
    /**
     * Allows the automatic jump to a control page only once per activity instance; it is cleared
     * after the first delayed jump runs.
     */
    private boolean is_onlyone_first = true;
    /**
     * Read by the exit prompt's cancel button; when still false, cancelling sends the app to the
     * background. Back handling resets it to false before any exit path.
     */
    private boolean is_phone_menu = false;
    /**
     * Together with try_login_dev_sn, marks a login retried with a password typed in changePwd.
     * The next online or login-error event for that serial number clears both fields.
     */
    private boolean is_try_login = false;
    private long try_login_dev_sn = 0;
    /**
     * Set for the one-second wait before an automatic jump. While true, row clicks, info-button
     * clicks and all library callbacks are ignored, so nothing else navigates in the meantime.
     */
    private boolean isJumpingToControlBoard = false;

    private BaseBannerView bannerView;
    /**
     * Upper bound for a row height in dp, applied in getItemHeight.
     */
    private static int LIST_ITEM_DP = 72;
    /**
     * Number of rows the space below the title is divided into when computing row height.
     */
    private static int LIST_ITEM_SHOW_NUM = 5;
    /**
     * Flat list position handed to the list view's setUnScrollPos on every refresh; see
     * getFirstScanindex for how it is counted.
     */
    private int firstScanItemIndex;
    private NewFeatureGuideUtils featureGuideUtils;

    // 是否可见
    private boolean isVisible = false;

    /**
     * Static, so the upgrade-check thread and the firmware download callbacks can reach it. Each
     * onCreate replaces it with a handler bound to the newest instance.
     */
    public static AirPlugListActivty.ShowUpgradeHandler showUpgradeHandler;

    /**
     * Plays the sound and vibration for power toggles. eplugSoundUtls is only created when
     * ConfigUtils.isWujia() is true and serves the WunengDev and LedeLightDev types in
     * setPowerback.
     */
    private SoundUtls soundUtls = null;
    private SoundUtls eplugSoundUtls = null;
    /**
     * Loads both sound pools and applies the current sound and vibration settings; onStart
     * re-applies the settings so changes made on other screens take effect on return.
     */
    private void initSound()
    {
        soundUtls =  new SoundUtls();
        soundUtls.initAirPlugSoundPool(getBaseContext());
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
        if (ConfigUtils.isWujia())
        {
            eplugSoundUtls = new SoundUtls();
            eplugSoundUtls.initEplugSoundPool(this);
            eplugSoundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_equipment_list);

        // Requests a garbage collection one second after creation, posted on a handler tied to the
        // thread running onCreate.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                System.gc();
            }
        }, 1000);
        if (ConfigUtils.is_support_group) {
            setTitleVisibility(false);
        }
        setTitle(getString(R.string.v3_list_back_title));
        setBackBtnImg(R.drawable.list_more_menu_btn);
        UserManager.sharedUserManager().initFormLocalSaveInfo(this);

        // Adds the banner as the list's first header, so list_air_plug must already be found here.
        // Row positions computed later (getListPos, getFirstScanindex) start counting at 1 to skip
        // this header at position 0.
        initBaseBannerView(list_air_plug, 0);

        // getViews creates and attaches the adapter; it must run before onStart, whose showAllDevs
        // calls into airplug_adapter.
        getViews();
        addTitleAddBtn();
        initTitle();
        initSound();

        // Replaces the static handler so later upgrade messages are delivered to this instance.
        showUpgradeHandler = new ShowUpgradeHandler();
    }

    /**
     * Builds the banner from three fixed drawables with a matching array of empty titles, and
     * installs it as a list header view of the given type.
     */
    private void initBaseBannerView(ListView list, int banner_type) {
        System.out.println("---xxConfigUtils.bannerImgCustomInterface ="
                + ConfigUtils.bannerImgCustomInterface);
        int[] image_ids = { R.drawable.banner_qp_tea, R.drawable.banner_qp_pot, R.drawable.banner_qp_pbj};
        String[] image_txt_title = new String[image_ids.length];
        bannerView = new BaseBannerView(this, image_ids, image_txt_title,
                banner_type);
        list.addHeaderView(bannerView);
    }

    @Override
    protected void initSubView() {
        super.initSubView();

        list_air_plug = (SwipeListView) this.findViewById(R.id.ExpandableListView_page_equipment_list);
        img_alert = (ImageView) this.findViewById(R.id.ImageView_page_equipment_list_alert);
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) list_air_plug.getLayoutParams();
        linearParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        list_air_plug.setLayoutParams(linearParams);
    }

    @Override
    protected void onStart() {
        super.onStart();

        showAllDevs();
        initLocalListBanner();
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
        if (ConfigUtils.isWujia()) {
            eplugSoundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        isVisible = true;
        bannerView.onResume();

        // isCanshowUpgrade is cleared by autoToControlBoard when leaving for a control page;
        // returning here re-enables upgrade prompts.
        if (!isCanshowUpgrade) {
            isCanshowUpgrade = true;
        }

        // An upgrade prompt that arrived while another screen was on top was deferred by
        // ShowUpgradeHandler; it is shown now, once.
        if (onResumeIsShowUp) {
            showUpgradeAlertDialog();
            onResumeIsShowUp = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        isVisible = false;
        bannerView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        bannerView.onDesdroy();

    }

    @Override
    public void onBackPressed() {
        is_phone_menu = false;
        if (ConfigUtils.getAirPlugIsPrompted()) {
            gotoBackground();
        } else {
            showExitIdenDiag();
        }
    }

    /**
     * Rebuilds groupData and childData, then refreshes the adapter. Groups are always expanded
     * because group clicks are swallowed in getViews, so collapsing is not possible.
     */
    private void showAllDevs() {
        getDataByDev();
        // 刷新列表是否为空的状态
        airplug_adapter.getGroupCount();
        // isEmptyList is only updated inside getGroupCount, so the call just above must run first.
        // With no groups, getGroupCount returns 1 for the single empty placeholder, which must not
        // be expanded.
        if (!airplug_adapter.isEmptyList) {
            int count = airplug_adapter.getGroupCount();
            for (int i = 0; i < count; i++) {
                list_air_plug.expandGroup(i);
            }
        }
        // Must be computed after the data is rebuilt, because it counts rows in the new childData.
        firstScanItemIndex = getFirstScanindex();
        list_air_plug.setUnScrollPos(firstScanItemIndex);
        airplug_adapter.notifyDataSetChanged();
    }

    /**
     * The device-type callback fills groupData and childData from the stored users first, so the
     * LAN scan group is always appended as the last group.
     */
    private void getDataByDev() {
        groupData.clear();
        childData.clear();
        addedItem.clear();
        sql_users = UserManager.sharedUserManager().getAllUserInfo();
        ShareData.getDevTypeCallback().AddLocalDev(this, sql_users, groupData, childData);
        getScanDevs();
    }

    /**
     * Only probed devices running in master or independent mode are offered for adding.
     */
    private boolean isLanDevValid(LanDevInfo dev) {
        return dev.dev_run_mode == DevInfo.DR_MODE_MASTER || dev.dev_run_mode == DevInfo.DR_MODE_INDPD;
    }

    /**
     * Builds the LAN scan group from the probe list. A probed device is skipped when its serial
     * number matches a stored user, either by the user's numeric username or by the user's master
     * device sn. It is also skipped when its run mode or type is not accepted. Each remaining
     * device is wrapped in a new UserInfo with a single DevInfo carrying the serial, type and
     * extra type.
     */
    private void getScanDevs() {
        ArrayList<UserInfo> scan_list = new ArrayList<UserInfo>();
        LanDevInfo[] scans = CLib.ClGetProbeList();
        if (scans != null) {
            for (int i = 0; i < scans.length; i++) {
                LanDevInfo scan = scans[i];
                boolean isExist = false;
                for (int j = 0; j < sql_users.size(); j++) {
                    UserInfo select = sql_users.get(j);
                    // A username that is not numeric leaves selectSn at 0, so that user can only
                    // match through its master device sn.
                    long selectSn = 0L;
                    try {
                        selectSn = Long.valueOf(select.username);
                    } catch (NumberFormatException e) {

                    }
                    if ((scan.dev_sn == selectSn)
                            || (select.getMasterDeviceInfo() != null && scan.dev_sn == select.getMasterDeviceInfo().sn)) {
                        isExist = true;
                        break;
                    }
                }
                // 设备过滤，可能会有设备不在列表显示
                if (!isExist && isLanDevValid(scan)
                        && Config.getInstance(this).isAppSupportDevice(scan.dev_type, scan.ext_type)) {
                    // The scan entry copies the serial and types into both the DevInfo and the
                    // user's local_* fields, so getDev in the view holder can fall back to the
                    // local values.
                    UserInfo user = new UserInfo();
                    user.dev = new DevInfo[1];

                    DevInfo dev = new DevInfo();
                    dev.sn = scan.dev_sn;
                    dev.sub_type = scan.dev_type;
                    dev.ext_type = scan.ext_type;

                    user.dev[0] = dev;
                    user.local_devsn = scan.dev_sn;
                    user.local_devtype = scan.dev_type;
                    user.local_devExtType = scan.ext_type;

                    scan_list.add(user);
                }
            }
        }
        // Rows are reordered by category: all category 1 devices, then 2, then 3, each in probe
        // order. A device whose category is anything else is left out of the group entirely.
        if (scan_list.size() > 0) {
            ArrayList<UserInfo> list = new ArrayList<UserInfo>();

            for (UserInfo user : scan_list) {
                if (ShareData.getDevTypeCallback().getDevTypeClass(user.dev[0]).getCategory() == 1) {
                    list.add(user);
                }
            }
            for (UserInfo user : scan_list) {
                if (ShareData.getDevTypeCallback().getDevTypeClass(user.dev[0]).getCategory() == 2) {
                    list.add(user);
                }
            }
            for (UserInfo user : scan_list) {
                if (ShareData.getDevTypeCallback().getDevTypeClass(user.dev[0]).getCategory() == 3) {
                    list.add(user);
                }
            }
            // The group is only added when at least one device survived filtering, so the list
            // never shows an empty scan group.
            groupData.add(getString(R.string.slave_lan_scan));
            childData.add(list);
        }
    }

    /**
     * Shown by the title's add button; it opens the shared add-device dialog.
     */
    public void addDevStripDialog() {
        UIHelper.showAddDevDialog(this,0);
    }

    /**
     * Slide-style chooser offering two add paths. The strip text picked is compared against the
     * same string resources to decide which page to open.
     */
    public void addDevCustomDialog() {
        CustomSlidDialog dialog = new CustomSlidDialog(this);
        int color = getResources().getColor(R.color.dialog_text_gray);
        dialog.setDialogBackgound(getResources().getDrawable(android.R.color.white));
        dialog.setItemTextColor(color);

        dialog.setCancelable(true);
        dialog.setStripTextSize(ScreenUtil.px2sp(this, getResources().getDimensionPixelSize(R.dimen.text_size_big)));

        dialog.setLineColor(color);
        dialog.setImageFilterColor(color);

        CustomSlidDialog.CustomSlidDialogItemOnClickListener listener = new CustomSlidDialog.CustomSlidDialogItemOnClickListener() {

            @Override
            public void onItemClick(CustomSlidDialog d, String strip, int position) {
                if (strip.equals(AirPlugListActivty.this.getString(R.string.add_new_air))) {
                    UIHelper.showSmartConfigPage(AirPlugListActivty.this, 0);
                } else if (strip.equals(AirPlugListActivty.this.getString(R.string.add_pluged_air))) {
                    Intent intent = new Intent(AirPlugListActivty.this, PhoneAddDeviceActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isAddAir", true);
                    // Passes how many users are currently stored, taken from the last refresh, to
                    // the add page.
                    bundle.putInt("added_dev", sql_users.size());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                d.dismiss();
            }
        };
        dialog.setStripItems(new String[]{getString(R.string.add_new_air), getString(R.string.add_pluged_air)}, new int[]{R.drawable.list_add_btn, R.drawable.list_add_btn}, listener);
        dialog.setStripItemStyle(0);
        dialog.show();
    }

    /**
     * Dialog version of the same two add choices. Dispatch compares the chosen CharSequence with
     * the resource strings, so the item order does not matter.
     */
    public void AddAirPlug() {
        String[] items = {getString(R.string.add_new_air), getString(R.string.add_pluged_air)};

        CustomDialog cDialog = new CustomDialog(this);
        cDialog.setTitle(getString(R.string.please_choose));
        cDialog.setCancelable(true);
        cDialog.setOutsideCancelable(true);
        cDialog.setItems(items, new CustomDialogInterface.OnClickListener() {

            @Override
            public void onClick(CustomDialogInterface dialogInterface, int listId, CharSequence sequence) {

                if (sequence.equals(AirPlugListActivty.this.getString(R.string.add_new_air))) {
                    UIHelper.showSmartConfigPage(AirPlugListActivty.this, 0);
                } else if (sequence.equals(AirPlugListActivty.this.getString(R.string.add_pluged_air))) {

                    Intent intent = new Intent(AirPlugListActivty.this, PhoneAddDeviceActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isAddAir", true);
                    bundle.putInt("added_dev", sql_users.size());
                    intent.putExtras(bundle);
                    startActivity(intent);

                }
                dialogInterface.dismiss();
            }
        });
        cDialog.show();
    }

    /**
     * Configures the list and attaches the adapter. The divider drawable is set, but its height is
     * 0, so rows are drawn without visible dividers.
     */
    private void getViews() {
        img_alert.setVisibility(View.GONE);
        list_air_plug.setBackgroundResource(R.drawable.air_plug_list_w_bg);
        /**
         * 显示Item之间的分割线
         */
        list_air_plug.setDivider(getResources().getDrawable(R.drawable.com_line_bottom_bond));
        list_air_plug.setDividerHeight(0);
        airplug_adapter = new ExpandAdapter(this);
        list_air_plug.setAdapter(airplug_adapter);
        // Forces one extra adapter refresh on the first swipe; the isNotified flag makes later
        // swipes skip it.
        list_air_plug.setOnSwipeListner(new SwipeListView.SwipeListner() {

            @Override
            public void onSwipeListner(View view, int position, int direction) {
                if (!airplug_adapter.isNotified) {
                    airplug_adapter.isNotified = true;
                    airplug_adapter.notifyDataSetChanged();
                }
            }
        });

        // Returning true consumes group clicks, so groups stay expanded as set in showAllDevs.
        list_air_plug.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                        long id) {
                return true;
            }
        });

    }

    /**
     * Menu order is Phone (only when phone is supported and the language is zh), then FAQ, then
     * About. ConfigUtils.setListMoreMenu may add more items, and Quit is added after it so it
     * stays last.
     */
    private void initTitle() {

        MoreMenu moreMenu = new MoreMenu();
        moreMenu.setActivity(this, 0);

        if (ConfigUtils.is_support_phone && "zh".equals(language)) {
            moreMenu.add(MoreMenu.ItemId.PHONE);
        }
        if (ConfigUtils.isWujia() || ConfigUtils.supportFAQ) {
            moreMenu.add(MoreMenu.ItemId.FAQ);
        }
        moreMenu.add(MoreMenu.ItemId.ABOUT);
        ConfigUtils.setListMoreMenu(moreMenu);
        moreMenu.add(MoreMenu.ItemId.QUIT);
        moreMenu.addToActivity(true);
    }

    private void addTitleAddBtn() {
        addTitleButton(R.drawable.list_add_btn, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AirPlugListActivty.this.addDevStripDialog();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (featureGuideUtils != null) {
            featureGuideUtils.dissmiss();
            featureGuideUtils = null;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            is_phone_menu = false;
            gotoBackground();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Decides how back is handled on first use. For English, or when phone support is off, the app
     * goes to the background at once. Otherwise the prompt is recorded as shown before the dialog
     * opens, so later back presses in onBackPressed skip it.
     */
    private void showExitIdenDiag() {
        if ("en".equals(language)) {
            gotoBackground();
            return;
        }

        // Setting the prompted flag before showing the dialog means the dialog appears at most
        // once, even if the user dismisses it without choosing.
        if (Config.getInstance(this).is_support_phone) {
            ConfigUtils.setAirPlugIsPrompted();
        } else {
            gotoBackground();
            return;
        }

        final CustomDialog cDialog = new CustomDialog(this);
        cDialog.setTitle(getString(R.string.v3_list_prompt));
        cDialog.setMessage(getString(R.string.v3_list_phone_manage_content));
        cDialog.setCancelable(true);
        cDialog.setPositiveButton(getString(R.string.v3_list_userphone), new CustomDialogInterface.OnClickListener() {

            @Override
            public void onClick(CustomDialogInterface dialogInterface, int listId, CharSequence sequence) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isRegister", true);
                bundle.putBoolean("is_v3_login", true);
                intent.setClass(AirPlugListActivty.this, PhoneInputNumActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);

                cDialog.dismiss();

            }
        });
        cDialog.setNegativeButton(getString(R.string.common_cancle), new CustomDialogInterface.OnClickListener() {

            @Override
            public void onClick(CustomDialogInterface dialogInterface, int listId, CharSequence sequence) {

                // Cancel only continues to the background when the prompt was not opened from a
                // phone menu; every back path resets is_phone_menu to false first.
                if (!is_phone_menu) {
                    gotoBackground();
                }
                cDialog.dismiss();
            }
        });

        cDialog.show();
    }

    @Override
    protected void gotoBackground() {
        if (ConfigUtils.is_support_background) {
            UserManager.sharedUserManager().saveAllUserInfo(this);

            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            startActivity(homeIntent);
        } else {
            // 按两次退出
            if (AppTimerManager.clickInTime(2000)) {
                exitApp();
            } else {
                AlertToast.showAlert(this, getString(R.string.common_click_exit));
            }
        }
    }

    @Override
    protected void exitApp() {
        UserManager.sharedUserManager().saveAllUserInfo(this);
        ActivityManagement.getInstance().AppExit(this, false);
    }

    /**
     * Adapter over the shared groupData and childData lists. When there is no data it presents one
     * group whose view is the banner's empty-state view, with no children.
     */
    public class ExpandAdapter extends BaseExpandableListAdapter {
        private View emptylistView;
        /**
         * Recomputed on each getGroupCount call; the other adapter methods rely on getGroupCount
         * having run first, which the list view does before asking for rows.
         */
        private boolean isEmptyList;

        public ExpandAdapter(Context context) {
        }

        @Override
        public boolean isEmpty() {
            return isEmptyList;
        }

        /**
         * Window size info is initialised on demand when its container height is still 0 or less.
         * The empty view's click opens the smart-config page, the same target as the first add
         * option.
         */
        private void initEmptyView() {
            SystemInfo systemInfo = SystemInfo.getInstance();
            if (systemInfo.containerHeight <= 0) {
                systemInfo.initWindowSizeInfo(Layout_content);
            }
            emptylistView = bannerView.buildEmptyDispalyView(list_air_plug, getString(R.string.v3_list_no_aplug), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UIHelper.showSmartConfigPage(AirPlugListActivty.this, 0);
                }
            });
        }

        @Override
        public int getGroupCount() {
            int ret = 1;
            if (groupData.size() > 0) {
                isEmptyList = false;
                ret = groupData.size();
            } else {
                isEmptyList = true;
            }
            return ret;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            if (isEmptyList) {
                return 0;
            }
            return childData.get(groupPosition).size();
        }

        @Override
        public String getGroup(int groupPosition) {
            if (isEmptyList) {
                return null;
            }
            return groupData.get(groupPosition);
        }

        @Override
        public UserInfo getChild(int groupPosition, int childPosition) {
            if (isEmptyList) {
                return null;
            }
            return childData.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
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
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (isEmptyList) {
                if (emptylistView == null) {
                    initEmptyView();
                }
                return emptylistView;
            }
            GroupViewHolder holder = null;
            // A recycled view is reused only if its tag is a GroupViewHolder; anything else, such
            // as a previous empty placeholder, is dropped so a fresh header is inflated.
            if (convertView != null) {
                Object tag = convertView.getTag();
                if (tag != null && tag instanceof GroupViewHolder) {
                    holder = (GroupViewHolder) convertView.getTag();
                } else {
                    convertView = null;
                }
            }

            if (convertView == null) {
                holder = new GroupViewHolder();
                convertView = getLayout(R.layout.list_empty);
                convertView.setTag(holder);
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Set on the first swipe by the listener in getViews so that swipe triggers exactly one
         * extra refresh.
         */
        public boolean isNotified = false;

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder holder;
            if (convertView == null) {
                holder = new ChildViewHolder();
                convertView = getLayout(R.layout.dev_list_item);
                holder.initHolderView(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }

            AppStyleManager.setListItemClickSelectorStyle(AirPlugListActivty.this, holder.bar);

            holder.setData(groupPosition, childPosition);


            UserInfo user = childData.get(groupPosition).get(childPosition);
            DevInfo devInfo = holder.getDev();

            // A row is a scan row when its group label equals the LAN scan string; the same test
            // decides what a click does in setBarClickNormal.
            boolean is_scan = getGroup(groupPosition).equals(getString(R.string.slave_lan_scan));
            if (is_scan) {
                holder.txt_desp_line2.setVisibility(View.VISIBLE);
                holder.rightImgContainer1.setVisibility(View.GONE);
                holder.rightImgContainer2.setVisibility(View.GONE);
                holder.rightImgContainer3.setVisibility(View.GONE);
                holder.txt_desp_line3.setVisibility(View.GONE);
                holder.upgradeTab.setVisibility(View.GONE);
                holder.upgradeClicker.setVisibility(View.GONE);
                holder.btn_long_click_area.setVisibility(View.GONE);
                // In the Wujia style the scan row shows the coloured expand arrow. Otherwise it
                // shows a grey, non-clickable disabled button with its background removed.
                if (Config.getInstance(AirPlugListActivty.this).isWujia()) {
                    holder.btn_long_click.setVisibility(View.VISIBLE);
                    Drawable bg_drawable = getResources().getDrawable(R.drawable.air_plug_led_expland);

                    bg_drawable.setColorFilter(main_color, PorterDuff.Mode.SRC_ATOP);

                    holder.btn_long_click.setImageDrawable(bg_drawable);
                } else {
                    holder.btn_long_click.setVisibility(View.VISIBLE);
                    Drawable bg_drawable = getResources().getDrawable(R.drawable.dev_list_righ_btn_dis);

                    bg_drawable.setColorFilter(getResources().getColor(R.color.read_gray), PorterDuff.Mode.SRC_ATOP);

                    holder.btn_long_click.setImageDrawable(bg_drawable);
                    holder.btn_long_click.setBackgroundDrawable(null);
                    holder.btn_long_click.setClickable(false);
                }
                holder.setLayout(convertView, is_scan);
                holder.image.setColor(getResources().getColor(R.color.read_gray));
                holder.title.setText(MyUtils.formatSnShow(devInfo.sn));
                holder.txt_desp_line2.setText(getString(R.string.slave_type) + getString(ShareData.getDevTypeCallback().getScanTextRid(devInfo.sub_type, devInfo.ext_type)));
                int res = ShareData.getDevTypeCallback().getDevIcon(devInfo);
                if (res != 0) {
                    holder.image.setImageRid(res);
                }
                holder.setBarClickNormal();
                holder.btn_long_click.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else {
                holder.txt_desp_line2.setVisibility(View.GONE);
                holder.txt_desp_line3.setVisibility(View.VISIBLE);
                // Non-Wujia stored rows: all swipe slots are hidden and only the info button
                // remains. It shows an alert image when the device is online and its upgrade
                // status is 0.
                if (!Config.getInstance(AirPlugListActivty.this).isWujia()) {
                    holder.rightImgContainer1.setVisibility(View.GONE);
                    holder.rightImgContainer2.setVisibility(View.GONE);
                    holder.rightImgContainer3.setVisibility(View.GONE);
                    holder.btn_long_click_area.setVisibility(View.GONE);
                    holder.btn_long_click.setVisibility(View.VISIBLE);
                    Drawable bg_drawable = getResources().getDrawable(R.drawable.dev_list_righ_btn);
                    bg_drawable.setColorFilter(main_color, PorterDuff.Mode.SRC_ATOP);
                    // When upInfo is null the button's image is not set on this bind, so a
                    // recycled row keeps whatever image it showed before.
                    if (devInfo.upInfo != null) {
                        if (devInfo.is_online && devInfo.upInfo.getCurrentStatus() == 0) {
                            holder.btn_long_click.setImageDrawable(getResources().getDrawable(R.drawable.dev_list_righ_btn_alert));
                        } else {
                            holder.btn_long_click.setImageDrawable(bg_drawable);
                        }
                    }
                    holder.setInfoImgClick();
                    holder.btn_long_click.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    holder.btn_long_click.setBackgroundDrawable(null);
                } else {
                    // The first stored row bound in the Wujia style may start the one-time slide
                    // guide; showLeftSlideGuide exits early once the guided flag is stored.
                    showLeftSlideGuide();
                    holder.setSlideImges(devInfo);
                    holder.btn_long_click.setVisibility(View.VISIBLE);
                    holder.btn_long_click_area.setVisibility(View.VISIBLE);
                    Drawable bg_drawable = getResources().getDrawable(R.drawable.air_plug_led_expland);
                    bg_drawable.setColorFilter(main_color, PorterDuff.Mode.SRC_ATOP);
                    holder.btn_long_click.setBackgroundDrawable(bg_drawable);
                    holder.setArrowSlideClick();
                    if (devInfo.upInfo != null) {
                        // The upgrade tab appears only for online devices whose upgrade is ready;
                        // tapping it reveals the row's swipe actions.
                        if (devInfo.is_online && devInfo.isUpgradeRead()) {
                            // isShowUpgradeAlert makes this fire once per activity instance. The
                            // worker waits one second, then sends what=1 to the static handler,
                            // which shows the dialog or defers it to onResume.
                            if (ConfigUtils.getUpdateAlert() && isShowUpgradeAlert) {
                                isShowUpgradeAlert = false;
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(1000);
                                            Message msg = AirPlugListActivty.showUpgradeHandler.obtainMessage();
                                            msg.what = 1;
                                            AirPlugListActivty.showUpgradeHandler.sendMessage(msg);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            }
                            holder.upgradeTab.setVisibility(View.VISIBLE);
                            holder.upgradeClicker.setVisibility(View.VISIBLE);
                            holder.upgradeClicker.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    list_air_plug.showRight();
                                }
                            });
                        } else {
                            holder.upgradeTab.setVisibility(View.GONE);
                            holder.upgradeClicker.setVisibility(View.GONE);
                            holder.upgradeClicker.setClickable(false);
                        }
                    } else {
                        holder.upgradeTab.setVisibility(View.GONE);
                        holder.upgradeClicker.setVisibility(View.GONE);
                        holder.upgradeClicker.setClickable(false);
                    }
                }
                holder.setLayout(convertView, is_scan);
                SpannableStringBuilder devNameBuilder = null;
                // The type object supplies the icon colour and a title prefix. The name appended
                // after it is the device nickname if set, else the user's local nickname, else the
                // formatted serial.
                WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
                if (dev != null) {
                    int color = dev.getCategoryColor(AirPlugListActivty.this);
                    holder.image.setColors(color, color);
                    devNameBuilder = dev.getDevListItemTitle(getBaseContext(), devInfo, user);
                }
                if (devNameBuilder == null) {
                    devNameBuilder = new SpannableStringBuilder();
                }

                // 设备名
                if ((devInfo.nickname != null) && (devInfo.nickname.isEmpty() == false)) {
                    devNameBuilder.append(devInfo.nickname);
                } else {
                    // Example: with an empty device nickname and local_nickname "Kitchen", the
                    // title becomes the type prefix followed by "Kitchen".
                    if (user.local_nickname != null && !user.local_nickname.isEmpty()) {
                        devNameBuilder.append(user.local_nickname);
                    } else {
                        devNameBuilder.append(MyUtils.formatSnShow(devInfo.sn));
                    }
                }
                holder.title.setText(devNameBuilder);
                SpannableStringBuilder builder = ShareData.getDevTypeCallback().getDevDescTextAndColor(AirPlugListActivty.this, devInfo);
                if (builder != null) {
                    holder.txt_desp_line3.setText(builder);
                }
                int res = ShareData.getDevTypeCallback().getDevIcon(devInfo.sub_type, devInfo.ext_type);
                if (res != 0) {
                    holder.image.setImageRid(res);
                }
                holder.setBarClickNormal();

                // The view id encodes the position as group*100+child; for example group 1, child
                // 4 gives 104. Ids stay distinct only while every group has fewer than 100
                // children.
                convertView.setId(groupPosition * 100 + childPosition);
            }
            return convertView;
        }

    }

    /**
     * Row height in px is the space below the title divided by LIST_ITEM_SHOW_NUM, capped at
     * LIST_ITEM_DP. Example: 1500 px of space gives 300 px; on a density-3 screen that is 100 dp,
     * which is above 72, so it becomes 216 px.
     */
    public float getItemHeight() {
        float itemHeight = (float)(height-getListPostion())/LIST_ITEM_SHOW_NUM;
        int dip = ScreenUtil.px2dp(this, itemHeight);
        if (dip > LIST_ITEM_DP) {
            itemHeight = ScreenUtil.dp2px(this, LIST_ITEM_DP);
        }
        return itemHeight;
    }

    /**
     * 返回列表位置
     *
     * @return
     */
    public int getListPostion() {
        // Offset in px used by getItemHeight: one control-width dimension plus the title size,
        // without the banner.
        int titleHeight = getResources().getDimensionPixelSize(R.dimen.control_width_env)
                + getResources().getDimensionPixelSize(R.dimen.custom_title_size);
        return titleHeight;
    }

    /**
     * 返回列表的真正位置,考虑的banner控件
     *
     * @return
     */
    public int getRealListPosition() {
        // Screen offset of the first row: banner height plus title height. showLeftSlideGuide adds
        // the status bar height to this to place the highlight.
        return bannerView.getBannerViewHeight()+getResources().getDimensionPixelSize(R.dimen.custom_title_size);
    }

    /**
     * Holds views for a group header. The ViewGroup constructor builds a smoke-white bar with a
     * padded, vertically centred TextView; the adapter itself uses the empty constructor.
     */
    public class GroupViewHolder {
        public ImageView tabImg;
        public TextView tabText;

        public View bar;


        public void initHolderView(View convertView) {
            bar = convertView;
        }

        public GroupViewHolder() {}

        /**
         * The inflated root is cast to LinearLayout, so list_empty must have a LinearLayout root
         * for this constructor.
         */
        public GroupViewHolder(ViewGroup viewGroup) {
            bar = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_empty, viewGroup, false);
            tabText = new TextView(viewGroup.getContext());
            ViewGroup.LayoutParams params = bar.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = getResources().getDimensionPixelSize(R.dimen.control_sunb_small);
            bar.setLayoutParams(params);
            bar.setBackgroundColor(getResources().getColor(R.color.smoke_white));
            ((LinearLayout)bar).addView(tabText, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            tabText.setGravity(Gravity.CENTER_VERTICAL);
            tabText.setTextColor(getResources().getColor(R.color.gray_black));
            tabText.setPadding(getResources().getDimensionPixelSize(R.dimen.padding_big), 0, 0, 0);
        }

        public void initHolderTitle(String title) {
            tabText.setText(title);
        }
    }

    /**
     * Holds one row's views plus its group and child indices. Click handlers, layout sizing and
     * swipe-slot setup all look up the row's device through getDev from those indices.
     */
    public class ChildViewHolder {
        /**
         * All the ratios below are fractions of the row height computed in getItemHeight, so every
         * part of a row scales with the screen.
         */
        private static final float TOP_PADDING_RATE             = 0.25f;
        private static final float BOTTOM_PADDING_RATE          = 0.25f;
        private static final float TAB_IMG_HEIGHT_RATE          = 0.2f;
        private static final float TAB_IMG_HW_RATE              = 0.68f;
        private static final float TITLE_TEXT_RATE              = 0.233f;
        private static final float IMG_RATE                     = 0.65f;
        private static final float IMG_LEFT_MARGIN_RATE         = 0.167f;
        private static final float DESC_TEXT_RATE               = 0.183f;      // 文字
        private static final float IMG_RIGHT_MARGIN_RATE        = 0.167f;
        private static final float BUTTON_RATE                  = 0.4f;
        private static final float BUTTON_ARROW_RATE            = 0.25f;
        private static final float BUTTON_ARROW_AREA_RATE       = 0.575f;
        private static final float BUTTON_RIGHT_MARGIN_RATE     = 0.167f;
        private static final float DEL_WIDTH_RATE               = 1.2f;
        private static final float SLIDE_IMG_TOP_MARIN_RATE     = 0.15F;
        private static final float SLIDE_IMG_BOTTOM_MARIN_RATE  = 0.03f;
        private static final float SLIDE_IMG_WIDTH_RATE         = 0.5F;
        private static final float SLIDE_TEXT_SIZE              = 0.14F;
        public TextView title;

        public TextView txt_desp_line3;

        public TextView txt_desp_line2;

        public TextView txt_extra_desp;

        public BaseButton image;

        public ImageButton btn_long_click;

        public View bar;

        public Button btn_long_click_area;
        public ImageView upgradeTab;
        public ImageView upgradeClicker;

        public View divider;

        private int groupIndex;
        private int childIndex;

        public RelativeLayout rightImgContainer1;
        public RelativeLayout rightImgContainer2;
        public RelativeLayout rightImgContainer3;

        public ImageView rightImg1;
        public ImageView rightImg2;
        public ImageView rightImg3;

        public TextView rightText1;
        public TextView rightText2;
        public TextView rightText3;

        /**
         * Row height from the last setLayout call; the swipe widths set there are derived from it.
         */
        private float itemHeight;
        /**
         * Flat list position of this row, counting the banner header and each group header.
         * Example: group 1, child 2, with 3 rows in group 0, gives 1 + (3+1) + (2+1) = 8.
         */
        private int getListPos()
        {
            int listPos = 1;
            for (int i = 0; i < groupIndex; i++)
                listPos += childData.get(i).size() + 1;
            listPos += (childIndex + 1);
            return listPos;
        }
        /**
         * Returns the row's master device. For a user without one, such as a scan entry or a
         * device not yet connected, it builds a DevInfo from the stored username, nickname,
         * password, types and login state. A non-numeric username gives sn 0.
         */
        private DevInfo getDev()
        {
            UserInfo user = childData.get(groupIndex).get(childIndex);
            if (user == null)
                return null;

            // When the master device already exists, the returned object is that instance, so the
            // 255 substitutions below write into it directly.
            DevInfo devInfo = user.getMasterDeviceInfo();
            if (devInfo == null)
            {
                devInfo = new DevInfo();
                devInfo.name = user.username;
                devInfo.nickname = user.local_nickname;
                devInfo.password = user.password;
                devInfo.sub_type = user.local_devtype;
                devInfo.ext_type = user.local_devExtType;
                try
                {
                    devInfo.sn = Long.valueOf(user.username);
                }
                catch (NumberFormatException e) {
                    devInfo.sn = 0;
                }
                devInfo.is_login = user.is_login;
                devInfo.last_err = user.last_err;
            }

            // 类型未知时使用本地保存的类型
            if (devInfo.sub_type == 255 && user.local_devtype != 255)
                devInfo.sub_type = user.local_devtype;
            // A type value of 255 is replaced by the locally stored one, unless that is also 255.
            // For example, sub_type 255 with local_devtype 7 becomes 7.
            if (devInfo.ext_type == 255 && user.local_devExtType != 255)
                devInfo.ext_type = user.local_devExtType;

            return devInfo;
        }

        /**
         * Row tap handler. It does nothing while the row is swiped open, during an auto jump, or
         * while the upgrade status is 1 or more. Scan rows open the add page. Stored devices open
         * their control page when online, a password prompt when not a slave and last_err is 3, or
         * otherwise a toast of their description.
         */
        public void setBarClickNormal() {
            final DevInfo dev = getDev();

            if (dev != null) {
                bar.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A tap on a swiped-open row is swallowed so that closing the swipe does
                        // not also open the device.
                        if (list_air_plug.isSwiped()) {
                            return;
                        }
                        if (isJumpingToControlBoard)
                            return;
                        if(dev.upInfo != null && dev.upInfo.getCurrentStatus() >= 1) {
                            AlertToast.showAlert(getBaseContext(), getString(R.string.v3_is_upgrating));
                            return;
                        }
                        // groupIndex is captured when the listener runs, so the decision follows
                        // the row's current binding, not the one at creation.
                        if (groupData.get(groupIndex).equals(getString(R.string.slave_lan_scan))) {
                            addScanDev(dev);
                        } else {
                            if (ShareData.getDevTypeCallback().getDevTypeClass(dev) == null) {
                                AlertToast.showAlert(getBaseContext(),getString(R.string.unkown_type_state));
                                return;
                            }
                            if (dev != null && dev.is_online) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("handle", dev.handle);
                                ShareData.getDevTypeCallback().gotoControlPage(dev.sub_type, dev.ext_type, AirPlugListActivty.this, bundle);
                            } else if (!dev.is_slave && dev.last_err == 3) {
                                changePwd(dev);
                            } else {
                                AlertToast.showAlert(getBaseContext(), ShareData.getDevTypeCallback().getDevDescText(getBaseContext(), dev));
                            }
                        }
                    }
                });
            }
        }

        /**
         * Info button for non-Wujia rows: opens the popup menu unless an auto jump is pending. It
         * is blocked with an upgrading toast once the upgrade status reaches 3.
         */
        public void setInfoImgClick() {
            final DevInfo dev = getDev();

            if (dev != null) {
                btn_long_click.setClickable(true);
                btn_long_click.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!isJumpingToControlBoard)
                        {
                            if(dev.upInfo != null && dev.upInfo.getCurrentStatus() >= 3) {
                                AlertToast.showAlert(getBaseContext(), getString(R.string.v3_is_upgrating));
                                return;
                            }
                            onLongClickAPlug(dev);
                        }
                    }
                });
            }
        }

        /**
         * The arrow area toggles the row's swipe state: a swiped list is closed, otherwise the
         * right-hand actions are shown.
         */
        public void setArrowSlideClick() {
            btn_long_click_area.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(list_air_plug.isSwiped()) {
                        list_air_plug.cancelSwipe();
                    } else {
                        list_air_plug.showRight();
                    }
                }
            });
        }

        /**
         * Looks up every child view once when the row is inflated; the holder is then stored in
         * the row's tag for reuse.
         */
        public void initHolderView(View convertView) {
            image = (BaseButton) convertView.findViewById(R.id.img_list_defualt);
            title = (TextView) convertView.findViewById(R.id.txt_list_defualt_desp1);
            upgradeTab = (ImageView) convertView.findViewById(R.id.tab);
            upgradeClicker = (ImageView) convertView.findViewById(R.id.tab_clicker);
            txt_desp_line2 = (TextView) convertView.findViewById(R.id.txt_list_defualt_desp2);
            txt_desp_line3 = (TextView) convertView.findViewById(R.id.txt_list_defualt_desp3);
            txt_extra_desp = (TextView) convertView.findViewById(R.id.txt_list_extra_desp);
            btn_long_click = (ImageButton) convertView.findViewById(R.id.ib_air_plug_list_item_lc);
            btn_long_click_area = (Button) convertView.findViewById(R.id.right_arrow_click_area);
            divider = convertView.findViewById(R.id.top_divider);
            rightImgContainer1 = (RelativeLayout) convertView.findViewById(R.id.slide_img1_container);
            rightImgContainer2 = (RelativeLayout) convertView.findViewById(R.id.slide_img2_container);
            rightImgContainer3 = (RelativeLayout) convertView.findViewById(R.id.slide_img3_container);
            rightImg1 = (ImageView) convertView.findViewById(R.id.slide_img1);
            rightImg2 = (ImageView) convertView.findViewById(R.id.slide_img2);
            rightImg3 = (ImageView) convertView.findViewById(R.id.slide_img3);

            rightText1 = (TextView) convertView.findViewById(R.id.slide_text1);
            rightText2 = (TextView) convertView.findViewById(R.id.slide_text2);
            rightText3 = (TextView) convertView.findViewById(R.id.slide_text3);

            bar = convertView.findViewById(R.id.rel_list_defualt);
        }

        /**
         * Must be called before setLayout or any set*Click method, because getDev and getListPos
         * read these indices.
         */
        public void setData(int groupIndex, int childIndex) {
            this.groupIndex = groupIndex;
            this.childIndex = childIndex;
        }

        /**
         * Sizes every part of the row from itemHeight. It also tells the list how far this row may
         * slide: 0 in the non-Wujia style, otherwise the container width times the number of
         * enabled swipe actions.
         */
        public void setLayout(View conertView, boolean is_scan) {
            // 初始化测量
            getActivitySize();
            // Activity size and the text size table are refreshed before getItemHeight, which
            // reads the height field.
            ScreenUtil.initTextSizeTable(AirPlugListActivty.this);

            itemHeight = getItemHeight();
            // Example with a 216 px row: the title text base is 62.9 px, the description base is
            // 49.4 px, and the top margin is 41 px.
            float txtHalhfTitle = itemHeight * 0.29125f;
            float titleSize = ScreenUtil.getTextSp((int) (txtHalhfTitle));

            float descSize = ScreenUtil.getTextSp((int) (itemHeight * 0.22874999f));

            float marginTitle = itemHeight * 0.19175f;
            float marginDesp = itemHeight * 0.20425001f;

            // A row created without params gets MATCH_PARENT width; a recycled row's params are
            // changed to WRAP_CONTENT width. Either way, the height is set to the row height.
            AbsListView.LayoutParams params = (AbsListView.LayoutParams) conertView.getLayoutParams();
            if (params == null) {
                params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) itemHeight);
            } else {
                params.height = (int) itemHeight;
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            conertView.setLayoutParams(params);
            // The clickable bar is pinned to the full screen width, so the swipe slots sit beyond
            // the visible edge until the row slides.
            LinearLayout.LayoutParams mlayoutParams = (LinearLayout.LayoutParams) bar.getLayoutParams();
            mlayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mlayoutParams.width = width;
            bar.setLayoutParams(mlayoutParams);

            // The icon is square: 216*0.65 = 140 px on a 216 px row, with margins of 36 px on both
            // sides.
            RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
            imgParams.height = (int) (itemHeight * IMG_RATE);
            imgParams.width = imgParams.height;
            imgParams.leftMargin = (int) (itemHeight * IMG_LEFT_MARGIN_RATE);
            imgParams.rightMargin = (int) (itemHeight * IMG_RIGHT_MARGIN_RATE);
            imgParams.addRule(RelativeLayout.CENTER_VERTICAL);
            image.setLayoutParams(imgParams);
            divider.setVisibility(View.VISIBLE);
            image.setShape(3);
            image.setStyle(2);
            image.setClickable(false);

            RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
            textParams.addRule(RelativeLayout.RIGHT_OF, R.id.img_list_defualt);
            textParams.topMargin = (int) marginTitle;
            title.setLayoutParams(textParams);
            title.setTextSize(titleSize);

            // Upgrade tab: height 216*0.2 = 43 px, width 43/0.68 = 63 px. The clicker below is
            // about twice as large, giving a bigger touch target over the same spot.
            RelativeLayout.LayoutParams upgradeParams = (RelativeLayout.LayoutParams)upgradeTab.getLayoutParams();
            upgradeParams.height = (int)(itemHeight * TAB_IMG_HEIGHT_RATE);
            upgradeParams.width = (int)((upgradeParams.height)/TAB_IMG_HW_RATE);
            upgradeParams.leftMargin = (int)(upgradeParams.height * 0.2f);
            upgradeParams.bottomMargin = (int)(txtHalhfTitle * 0.2f);
            upgradeTab.setLayoutParams(upgradeParams);

            RelativeLayout.LayoutParams upgradeClickerParams = (RelativeLayout.LayoutParams)upgradeClicker.getLayoutParams();
            upgradeClickerParams.height = (int)(itemHeight * TAB_IMG_HEIGHT_RATE * 2f);
            upgradeClickerParams.width = (int)((upgradeClickerParams.height)/TAB_IMG_HW_RATE * 2f);
            upgradeClickerParams.leftMargin = (int)(upgradeClickerParams.height * 0.2f);
            upgradeClickerParams.bottomMargin = (int)(txtHalhfTitle * 0.2f);
            upgradeClicker.setLayoutParams(upgradeClickerParams);
            if (is_scan) {
                RelativeLayout.LayoutParams descParams = (RelativeLayout.LayoutParams) txt_desp_line2.getLayoutParams();
                descParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                descParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.txt_list_defualt_desp1);
                descParams.bottomMargin = (int) marginDesp;
                txt_desp_line2.setLayoutParams(descParams);
                txt_desp_line2.setTextSize(descSize);
            } else {
                RelativeLayout.LayoutParams descParams = (RelativeLayout.LayoutParams) txt_desp_line3.getLayoutParams();
                descParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                descParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.txt_list_defualt_desp1);
                descParams.bottomMargin = (int) marginDesp;
                txt_desp_line3.setLayoutParams(descParams);
                txt_desp_line3.setTextSize(descSize);
            }
            // Non-Wujia: the info button spans the full row height, and its width is 0.4 of it
            // plus padding on both sides, for example 86+2*36 = 158 px. The row is given no slide
            // width.
            if (!Config.getInstance(AirPlugListActivty.this).isWujia()) {
                int imgMargin = (int) (itemHeight * BUTTON_RIGHT_MARGIN_RATE);
                RelativeLayout.LayoutParams imgBtnParams = (RelativeLayout.LayoutParams) btn_long_click.getLayoutParams();
                imgBtnParams.height = (int) itemHeight;
                imgBtnParams.width = (int) (itemHeight * BUTTON_RATE) + imgMargin * 2;
                btn_long_click.setLayoutParams(imgBtnParams);
                btn_long_click.setPadding(imgMargin, 0, imgMargin, 0);
                list_air_plug.setSlideWidth(getListPos(), 0);
            } else {
                // Wujia: a square arrow of 0.25 of the row height (54 px on 216 px), inside a tap
                // area 0.575 of the row height wide (124 px).
                RelativeLayout.LayoutParams imgBtnParams = (RelativeLayout.LayoutParams) btn_long_click.getLayoutParams();
                imgBtnParams.height = (int) (itemHeight * BUTTON_ARROW_RATE);
                imgBtnParams.width = imgBtnParams.height;
                imgBtnParams.rightMargin = (int) (itemHeight * BUTTON_RIGHT_MARGIN_RATE);
                btn_long_click.setLayoutParams(imgBtnParams);

                RelativeLayout.LayoutParams arrowClickParams = (RelativeLayout.LayoutParams) btn_long_click_area.getLayoutParams();
                arrowClickParams.height = (int) itemHeight;
                arrowClickParams.width = (int) (arrowClickParams.height * BUTTON_ARROW_AREA_RATE);
                btn_long_click_area.setLayoutParams(arrowClickParams);

                // Each of the three swipe slots is 1.2 times the row height wide, for example 259
                // px, with a square icon of half the row height.
                LinearLayout.LayoutParams slideImgContainer1 = (LinearLayout.LayoutParams)rightImgContainer1.getLayoutParams();
                slideImgContainer1.width = (int)(itemHeight * DEL_WIDTH_RATE);
                rightImgContainer1.setLayoutParams(slideImgContainer1);

                RelativeLayout.LayoutParams slideImageLayout1 = (RelativeLayout.LayoutParams)rightImg1.getLayoutParams();
                slideImageLayout1.width = (int)(itemHeight * SLIDE_IMG_WIDTH_RATE);
                slideImageLayout1.height = slideImageLayout1.width;
                slideImageLayout1.topMargin = (int)(itemHeight * SLIDE_IMG_TOP_MARIN_RATE);
                slideImageLayout1.bottomMargin = (int)(itemHeight * SLIDE_IMG_BOTTOM_MARIN_RATE);
                rightImg1.setLayoutParams(slideImageLayout1);

                // Slot label size is 0.14 of the row height converted to sp; the same value is
                // applied to all three labels.
                int text_size = ScreenUtil.px2sp(AirPlugListActivty.this, (itemHeight * SLIDE_TEXT_SIZE));
                rightText1.setTextSize(text_size);

                LinearLayout.LayoutParams slideImgContainer2 = (LinearLayout.LayoutParams)rightImgContainer2.getLayoutParams();
                slideImgContainer2.width = (int)(itemHeight * DEL_WIDTH_RATE);
                rightImgContainer2.setLayoutParams(slideImgContainer2);

                RelativeLayout.LayoutParams slideImageLayout2 = (RelativeLayout.LayoutParams)rightImg2.getLayoutParams();
                slideImageLayout2.width = (int)(itemHeight * SLIDE_IMG_WIDTH_RATE);
                slideImageLayout2.height = slideImageLayout2.width;
                slideImageLayout2.topMargin = (int)(itemHeight * SLIDE_IMG_TOP_MARIN_RATE);
                slideImageLayout2.bottomMargin = (int)(itemHeight * SLIDE_IMG_BOTTOM_MARIN_RATE);
                rightImg2.setLayoutParams(slideImageLayout2);

                text_size = ScreenUtil.px2sp(AirPlugListActivty.this, (itemHeight * SLIDE_TEXT_SIZE));
                rightText2.setTextSize(text_size);

                LinearLayout.LayoutParams slideImgContainer3 = (LinearLayout.LayoutParams)rightImgContainer3.getLayoutParams();
                slideImgContainer3.width = (int)(itemHeight * DEL_WIDTH_RATE);
                rightImgContainer3.setLayoutParams(slideImgContainer3);

                RelativeLayout.LayoutParams slideImageLayout3 = (RelativeLayout.LayoutParams)rightImg3.getLayoutParams();
                slideImageLayout3.width = (int)(itemHeight * SLIDE_IMG_WIDTH_RATE);
                slideImageLayout3.height = slideImageLayout3.width;
                slideImageLayout3.topMargin = (int)(itemHeight * SLIDE_IMG_TOP_MARIN_RATE);
                slideImageLayout3.bottomMargin = (int)(itemHeight * SLIDE_IMG_BOTTOM_MARIN_RATE);
                rightImg3.setLayoutParams(slideImageLayout3);

                text_size = ScreenUtil.px2sp(AirPlugListActivty.this, (itemHeight * SLIDE_TEXT_SIZE));
                rightText3.setTextSize(text_size);

                // The slide width depends on the device's current actions, so it is recomputed on
                // every bind.
                DevInfo dev = getDev();

                if (dev != null) {
                    WuDev devClass = ShareData.getDevTypeCallback().getDevTypeClass(dev);
                    if (devClass != null) {
                        // An offline remote-control panel gets no slide width, so its swipe
                        // actions cannot be revealed.
                        if (devClass instanceof WuKongRcPanelDev && !dev.is_online) {
                            list_air_plug.setSlideWidth(getListPos(), 0);
                            return;
                        }
                        // Example: two enabled actions on a 216 px row give a slide width of 259*2
                        // = 518 px.
                        BitSet actionEnables = devClass.getSlideActions(dev);
                        list_air_plug.setSlideWidth(getListPos(), (int) (itemHeight * DEL_WIDTH_RATE) * actionEnables.cardinality());
                        return;
                    }
                }
                // Devices without a type object, or without a device at all, cannot slide.
                list_air_plug.setSlideWidth(getListPos(), 0);
            }
        }

        /**
         * Fills the three swipe slots from the device's enabled action bits. Bits are scanned from
         * 15 down to 0, and the first match goes to the rightmost slot (3), the next to slot 2,
         * then slot 1. Each slot also gets its colours and its click action.
         */
        public void setSlideImges(DevInfo dev) {
            WuDev devClass = ShareData.getDevTypeCallback().getDevTypeClass(dev);
            if (devClass != null) {
                BitSet actionEnables = devClass.getSlideActions(dev);
                // Index in this table equals the action bit number; positions holding 0 have no
                // image.
                int[] slides = new int[]{
                        R.drawable.list_slide_upgrade,          // 0
                        0, 0, 0, 0,
                        R.drawable.list_slide_power,            // 5
                        0, 0, 0, 0,
                        R.drawable.list_slide_edit,             // 10
                        0,
                        R.drawable.air_plug_phone_set_name,     // 12
                        R.drawable.air_plug_phone_set_pwd,      // 13
                        0,
                        R.drawable.air_plug_list_del_dev,       // 15
                };
                // Example: with bits 5 and 15 set, actionArr becomes [15, 5]. Slot 3 then shows
                // delete and slot 2 shows power, and slot 1 stays hidden.
                int[] imgArr = new int[actionEnables.cardinality()];
                int[] actionArr = new int[actionEnables.cardinality()];
                for (int i = 15, j = 0; i >= 0; i--) {
                    if (actionEnables.get(i)) {
                        imgArr[j] = slides[i];
                        actionArr[j] = i;
                        j++;
                    }
                }
                // All slots are hidden first so a recycled row does not keep slots from a device
                // with more actions.
                rightImgContainer1.setVisibility(View.GONE);
                rightImgContainer2.setVisibility(View.GONE);
                rightImgContainer3.setVisibility(View.GONE);
                for (int i = 0; i < actionArr.length; i++) {
                    ImageView img = null;
                    TextView text = null;
                    RelativeLayout imgContainer = null;

                    if (i == 0) {
                        img = rightImg3;
                        text = rightText3;
                        imgContainer = rightImgContainer3;
                    } else if (i == 1) {
                        img = rightImg2;
                        text = rightText2;
                        imgContainer = rightImgContainer2;
                    } else if (i == 2) {
                        img = rightImg1;
                        text = rightText1;
                        imgContainer = rightImgContainer1;
                    }

                    img.setBackgroundColor(getResources().getColor(R.color.transparent));
                    img.clearColorFilter();

                    imgContainer.setVisibility(View.VISIBLE);
                    img.setImageResource(imgArr[i]);

                    if (actionArr[i] == 10) {
                        imgContainer.setBackgroundColor(getResources().getColor(R.color.list_slide_img1));
                        img.setColorFilter(getResources().getColor(R.color.list_slide_upgrade));
                        text.setTextColor(getResources().getColor(R.color.list_slide_upgrade));
                        text.setText(getString(R.string.common_edit));
                    } else if (actionArr[i] == 5) {
                        text.setTextColor(getResources().getColor(R.color.white));
                        // The power slot shows off-colour with the power-off label for state 0,
                        // on-colour with the power-on label for state 1, and on-colour with a
                        // neutral label for any other state.
                        int powerState = devClass.getPowerStat(dev);
                        if (powerState == 0) {
                            imgContainer.setBackgroundColor(getResources().getColor(R.color.list_slide_power_off));
                            text.setText(getString(R.string.timer_poweroff));
                        } else if (powerState == 1) {
                            imgContainer.setBackgroundColor(getResources().getColor(R.color.list_slide_power_on));
                            text.setText(getString(R.string.timer_poweron));
                        } else {
                            imgContainer.setBackgroundColor(getResources().getColor(R.color.list_slide_power_on));
                            text.setText(getString(R.string.timer_power));
                        }
                    } else if (actionArr[i] == 0) {
                        imgContainer.setBackgroundColor(getResources().getColor(R.color.list_slide_img1));
                        img.setColorFilter(getResources().getColor(R.color.list_slide_upgrade));
                        text.setTextColor(getResources().getColor(R.color.list_slide_upgrade));
                        text.setText(getString(R.string.common_upgrade));
                    }
                    // Rename, password and delete slots keep their image but get no custom colours
                    // or label here; every slot still gets its click action.
                    setSlideCallback(imgContainer, actionArr[i], dev);
                }
            }
        }

        /**
         * Maps an action bit to its click handler; bits without a handler make the slot
         * non-clickable.
         */
        private void setSlideCallback(View v, int which, final DevInfo devInfo) {
            switch (which) {
                case 15:
                    setDelCallback(v, devInfo);
                    break;
                case 13:
                    setModPwdCallback(v, devInfo);
                    break;
                case 12:
                    setRenameCallback(v, devInfo);
                    break;
                case 10:
                    setEditCallback(v, devInfo);
                    break;
                case 5:
                    setPowerback(v, devInfo);
                    break;
                case 0:
                    setUpgradeCallback(v, devInfo);
                    break;
                default:
                    v.setClickable(false);
            }
        }

        /**
         * Starts the firmware download and routes its result to the static handler, whose what=-1
         * branch shows a failure toast and refreshes.
         */
        private void setUpgradeCallback(View v, final DevInfo devInfo) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each slot action closes the swipe first so the row is back in place before
                    // any dialog or page opens.
                    list_air_plug.cancelSwipe();
                    devInfo.upInfo.setDownLoadCallbackHandler(showUpgradeHandler);
                    devInfo.upInfo.download();
                }
            });
        }

        private void setEditCallback(View v, final DevInfo devInfo) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    list_air_plug.cancelSwipe();
                    onClickEditImg(devInfo);
                }
            });
        }

        /**
         * Toggles power and plays feedback. The sound pool depends on the device type, except that
         * state 2 always plays through soundUtls with true.
         */
        private void setPowerback(View v, final DevInfo devInfo) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WuDev devClass = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
                    if (devClass != null) {
                        list_air_plug.cancelSwipe();
                        // The state is read before setPower is called, and the same value drives
                        // both the command and the sound choice.
                        int state = devClass.getPowerStat(devInfo);
                        devClass.setPower(devInfo, state != 0);
                        if (state != 2) {
                            if (devClass instanceof WunengDev || devClass instanceof LedeLightDev) {
                                devClass.setPowerEffect(eplugSoundUtls, state != 0);
                            } else {
                                devClass.setPowerEffect(soundUtls, state != 0);
                            }
                        } else {
                            devClass.setPowerEffect(soundUtls, true);
                        }
                    }
                }
            });
        }

        private void setRenameCallback(View v, final DevInfo devInfo) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    list_air_plug.cancelSwipe();
                    modName(devInfo);
                }
            });
        }

        private void setModPwdCallback(View v, final DevInfo devInfo) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    list_air_plug.cancelSwipe();
                    changePwdActivity(devInfo);
                }
            });
        }

        /**
         * Delete from a swipe slot goes through the same DelDev path as the menus.
         */
        private void setDelCallback(View v, final DevInfo dev_del) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    list_air_plug.cancelSwipe();
                    DelDev(dev_del);
                }
            });
        }
    }

    /**
     * Opens the add-device page with the probed device's handle and its serial formatted by
     * MyUtils.FormatSn.
     */
    private void addScanDev(DevInfo dev) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("handle", dev.handle);
        bundle.putString("scansn", MyUtils.FormatSn(dev.sn));
        intent.setClass(this, PhoneAddDeviceActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Builds the strip menu for a device. RF gateway slaves get a single bind or unbind item
     * depending on whether they are online; a gateway that is not a slave gets no items. Other
     * devices that are logged in and online get a type-specific set; the rest only get delete.
     */
    private void onClickEditImg(DevInfo dev) {
        final StripDialog dialog = new StripDialog(this);
        dialog.setStripTitle(MyUtils.formatSnShow(dev.sn));

        if (dev.sub_type == Slave.IJ_RFGW) {
            if (dev.is_slave) {
                String[] items = new String[]{getString(R.string.sys_dev_action_bind)};
                int[] colors = new int[] { getResources().getColor(R.color.strip_text) };
                if (dev.is_online) {
                    items = new String[]{getString(R.string.sys_dev_action_unbind)};
                    colors = new int[] { getResources().getColor(R.color.red) };
                }
                dialog.setItems(items, colors);
            }
        } else {
            // Cameras also offer reboot and video. Remote-control panels offer rename and two
            // matching pages, with the nickname as title. Other types offer rename, password
            // change and delete.
            if (dev.is_login && dev.is_online) {
                // 1. 上线 有改密
                WuDev devInterface = ShareData.getDevTypeCallback().getDevTypeClass(dev);
                if (devInterface != null && devInterface instanceof CameraDev) {
                    dialog.setItems(new String[]{
                                    getString(R.string.v3_list_long_rename2),
                                    getString(R.string.v3_list_long_changpwd),
                                    getString(R.string.dev_reroot),
                                    getString(R.string.watch_video),
                                    getString(R.string.v3_list_long_del_dev)
                            },
                            new int[]{
                                    getResources().getColor(R.color.strip_text),
                                    getResources().getColor(R.color.strip_text),
                                    getResources().getColor(R.color.strip_text),
                                    getResources().getColor(R.color.strip_text),
                                    getResources().getColor(R.color.red)
                            });
                } else if (devInterface != null && devInterface instanceof WuKongRcPanelDev) {
                    dialog.setItems(new String[]{
                                    getString(R.string.v3_list_long_rename2),
                                    getString(R.string.airplug_rc_match_stb),
                                    getString(R.string.airplug_rc_match_tv)
                            },
                            new int[]{
                                    getResources().getColor(R.color.strip_text),
                                    getResources().getColor(R.color.strip_text),
                                    getResources().getColor(R.color.strip_text),
                            });
                    dialog.setStripTitle(dev.nickname);
                } else {
                    dialog.setItems(new String[]{
                                    getString(R.string.v3_list_long_rename2),
                                    getString(R.string.v3_list_long_changpwd),
                                    getString(R.string.v3_list_long_del_dev)
                            },
                            new int[]{
                                    getResources().getColor(R.color.strip_text),
                                    getResources().getColor(R.color.strip_text),
                                    getResources().getColor(R.color.red)
                            });
                }
            } else {
                // 2. 下(不)线无改密
                dialog.setItems(new String[] { getString(R.string.v3_list_long_del_dev) }, new int[]{getResources().getColor(R.color.red)});
            }
        }

        // Items are told apart by their label text, so each label string must stay distinct from
        // the others.
        dialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
            @Override
            public void onItemClick(StripDialog v, String msg, int position) {
                v.dismiss();
                if (msg.equals(getString(R.string.v3_list_long_rename2))) {
                    modName(dev);
                } else if (msg.equals(getString(R.string.v3_list_long_changpwd))) {
                    changePwdActivity(dev);
                } else if (msg.equals(getString(R.string.v3_list_long_del_dev))) {
                    list_air_plug.cancelSwipe();
                    DelDev(dev);
                } else if (msg.equals(getString(R.string.dev_reroot))) {
                    showRebootDialog(dev);
                } else if (msg.equals(getString(R.string.watch_video))) {
                    Intent intent = new Intent(AirPlugListActivty.this, VideoTFActivity.class);
                    intent.putExtra("handle", dev.handle);
                    startActivity(intent);
                } else if (msg.equals(getString(R.string.airplug_rc_match_stb))) {
                    // The stb and tv matching pages receive type bytes 2 and 1 and the stored
                    // remote ids, read through dev.airPlug.priv_rc.
                    UIHelper.showRcMatchPage(AirPlugListActivty.this, (byte) 2, dev.airPlug.priv_rc.stb_info.d_id, dev.handle);
                } else if (msg.equals(getString(R.string.airplug_rc_match_tv))) {
                    UIHelper.showRcMatchPage(AirPlugListActivty.this, (byte) 1, dev.airPlug.priv_rc.tv_info.d_id, dev.handle);
                } else if (msg.equals(getString(R.string.sys_dev_action_bind))) {
					// Bind and unbind go through the gateway's main_handle; unbind sends a
					// one-element handle array with this device's handle.
					CLib.ClRFGWJionAction(dev.main_handle, dev.sn);
                } else if (msg.equals(getString(R.string.sys_dev_action_unbind))) {
					CLib.ClRFGWDevDel(dev.main_handle, new int[] { dev.handle });
				}
            }
        });
        dialog.show();
    }

    /**
     * Popup menu for the non-Wujia info button. Labels and icons come from two builders that add
     * entries under identical conditions in identical order, so entry i of each belongs together.
     */
    private void onLongClickAPlug(final DevInfo dev_air_plug) {
        CustomSlidDialog dialog = new CustomSlidDialog(this);
        dialog.setTitle(MyUtils.formatSnShow(dev_air_plug.sn));
        int color = getResources().getColor(R.color.dialog_text_grayer);
        dialog.setTitleTextColor(color);
        dialog.setLineColor(color);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setImageFilterColor(color);
        dialog.setDialogBackgound(getResources().getDrawable(R.color.white));
        dialog.setItemTextColor(color);
        dialog.setCancelable(true);

        // getAplugItrem and getAplugItemIcon must stay in step; adding an entry to one without the
        // other shifts every icon after it.
        dialog.setIconItems(getAplugItrem(dev_air_plug), getAplugItemIcon(dev_air_plug), new CustomSlidDialog.CustomSlidDialogItemOnClickListener() {

            @Override
            public void onItemClick(CustomSlidDialog dialog, String strip, int position) {
                if (strip.equals(getString(R.string.v3_list_long_rename2))) {
                    modName(dev_air_plug);
                } else if (strip.equals(getString(R.string.v3_list_long_changpwd))) {
                    changePwdActivity(dev_air_plug);
                } else if (strip.equals(getString(R.string.v3_list_long_changmatch))) {
                    Intent intent = new Intent(AirPlugListActivty.this, SmartSocketEditInfoActivity.class);
                    intent.putExtra("dev_handle", dev_air_plug.handle);
                    startActivity(intent);
                } else if (strip.equals(getString(R.string.common_del_dev))) {
                    DelDev(dev_air_plug);
                } else if (strip.equals(getString(ShareData.getDevTypeCallback().getUpgradeTip(dev_air_plug.sub_type, dev_air_plug.ext_type)))) {
                    Log.Activity.d("点击事件  开始升级");
                    // Progress and failure messages from this download arrive on the static
                    // showUpgradeHandler.
                    dev_air_plug.upInfo.setDownLoadCallbackHandler(showUpgradeHandler);
                    dev_air_plug.upInfo.download();
                } else if (strip.equals(getString(R.string.dev_reroot))) {
                    showRebootDialog(dev_air_plug);
                } else if (strip.equals(getString(R.string.watch_video))) {
                    Intent intent = new Intent(AirPlugListActivty.this, VideoTFActivity.class);
                    // Video for these devices uses the selected slave's handle when one is
                    // present; otherwise the intent carries no handle.
                    if (dev_air_plug.objs != null && dev_air_plug.num_slave > 0) {
                        Slave slave = (Slave) dev_air_plug.objs[dev_air_plug.idx_slave];
                        if (slave != null) {
                            intent.putExtra("handle", slave.handle);
                        }
                    }
                    startActivity(intent);
                }

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Labels for the popup menu. Online devices get rename and password, plus upgrade when the
     * status is 0. IJ_803 and IJ_003 also get video (when the selected slave records) and reboot.
     * Delete is added whenever the Wujia style is off.
     */
    private String[] getAplugItrem(DevInfo dev) {
        String[] stringitem = null;


        ArrayList<String> stringList = new ArrayList<String>();
        // An offline device in the Wujia style adds nothing, so the method returns null rather
        // than an empty array.
        if (dev != null && dev.is_online) {
            stringList.add(getString(R.string.v3_list_long_rename2));
            stringList.add(getString(R.string.v3_list_long_changpwd));
            if(dev.upInfo != null && dev.upInfo.getCurrentStatus() == 0)
                stringList.add(getString(R.string.v3_dev_upgrate_desc));
            if(dev.sub_type == Slave.IJ_803 || dev.sub_type == Slave.IJ_003) {
                // The slave is read only when num_slave is positive and idx_slave is inside objs.
                if (dev.num_slave > 0 && dev.objs.length > dev.idx_slave) {
                    Slave slave = (Slave) dev.objs[dev.idx_slave];
                    if (slave.has_video_record) {
                        stringList.add(getString(R.string.watch_video));
                    }
                }
                stringList.add(getString(R.string.dev_reroot));
            }
        }
        if (!Config.getInstance(this).isWujia()) {
            /** 巫家不显示删除设备选项 */
            stringList.add(getString(R.string.common_del_dev));
        }
        if (stringList.size() != 0) {
            stringitem = new String[stringList.size()];

            for (int i = 0; i < stringList.size(); i++) {
                stringitem[i] = stringList.get(i);
            }
        }

        return stringitem;
    }

    /**
     * 设置图片集合中的图片
     *
     * @param dev
     * @return
     */
    private int[] getAplugItemIcon(DevInfo dev) {
        // Icon ids in exactly the order of getAplugItrem; returns null under the same empty
        // condition.
        int[] itemIcon = null;
        ArrayList<Integer> iconList = new ArrayList<Integer>();
        if (dev != null && dev.is_online) {
            iconList.add(R.drawable.air_plug_phone_set_name);
            iconList.add(R.drawable.air_plug_phone_set_pwd);
            if(dev.upInfo != null && dev.upInfo.getCurrentStatus() == 0)
                iconList.add(R.drawable.v3_dev_upgrate);
            if(dev.sub_type == Slave.IJ_803 || dev.sub_type == Slave.IJ_003) {
                if (dev.num_slave > 0 && dev.objs.length > dev.idx_slave) {
                    Slave slave = (Slave) dev.objs[dev.idx_slave];
                    if (slave.has_video_record) {
                        iconList.add(R.drawable.watch_video);
                    }
                }
                iconList.add(R.drawable.menu_reboot);
            }
        }
        if (!Config.getInstance(this).isWujia()) {
            /** 巫家不显示删除设备选项 */
            iconList.add(R.drawable.air_plug_list_del_dev);
        }
        if (iconList.size() != 0) {
            itemIcon = new int[iconList.size()];
            for (int i = 0; i < iconList.size(); i++) {
                itemIcon[i] = iconList.get(i);
            }

        }

        return itemIcon;
    }

    /**
     * Reboot targets the device handle, except for cameras with slaves, where the selected slave's
     * handle is used.
     */
    private void showRebootDialog(DevInfo dev) {
        if (dev == null) {
            return;
        }
        int handle = dev.handle;
        WuDev d = ShareData.getDevTypeCallback().getDevTypeClass(dev);
        if (d != null && d instanceof CameraDev &&  dev.objs != null && dev.num_slave > 0) {
            Slave slave = (Slave)dev.objs[dev.idx_slave];
            if (slave != null) {
                handle = slave.handle;
            }
        }
        CustomSlidDialog.msgDevRebootDialog(this, handle, MyUtils.formatSnShow(dev.sn)).show();
    }

    /**
     * Shows a rename dialog pre-filled with the current nickname. Input length is limited by the
     * library's max_user_name_len when limits are known. An empty entry shows a toast and keeps
     * the dialog open.
     */
    protected void modName(final DevInfo dev_air_plug) {
        if (dev_air_plug == null) {
            return;
        }
        int color = getResources().getColor(R.color.dialog_text_gray);

        final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);
        if (dev_air_plug.nickname != null && dev_air_plug.nickname.length() > 0)
            dialog.setEditText(dev_air_plug.nickname);
        dialog.setEditHintText(getString(R.string.sys_settings_nickname_desp));

        if (ConfigUtils.getCLibInfo() != null && ConfigUtils.getCLibInfo().limit != null) {
            dialog.addEditTextWatcher(new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_user_name_len));
        }
        dialog.setTitleTextColor(color);
        dialog.setButtonTextColor(color);
        dialog.setEditInputType(InputType.TYPE_CLASS_TEXT);
        dialog.setEditTextColor(color);
        dialog.initEditInputType();
        dialog.setCancelable(true);
        dialog.setTitle(getString(R.string.slave_input_name));
        dialog.setLineColor(color);
        dialog.setTitleSize(ScreenUtil.px2sp(AirPlugListActivty.this, getResources().getDimensionPixelSize(R.dimen.text_size_big)), 2);
        dialog.setDialogBackgound(getResources().getDrawable(R.color.white));
        dialog.setPositiveButton(getString(R.string.common_ok), new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String str = dialog.getTypeString();
                // A virtual device with ext_type 1 is renamed through ClRcChangeName; every other
                // device goes through ClUserModifyNickname. The result arrives later as a library
                // event.
                if (str != null && str.length() > 0) {
                    // 遥控器使用单独的改名接口
                    if (dev_air_plug.sub_type == Slave.IJ_VIRTUAL_DEV && dev_air_plug.ext_type == 1)
                        CLib.ClRcChangeName(dev_air_plug.handle, str);
                    else
                        CLib.ClUserModifyNickname(dev_air_plug.handle, str);
                    dialog.dismiss();
                } else {
                    AlertToast.showAlert(AirPlugListActivty.this, getString(R.string.slave_input_name));
                }
            }
        });

        dialog.setNegativeButton(getString(R.string.common_cancle), new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Only online devices can change password; offline ones get a toast instead.
     */
    protected void changePwdActivity(DevInfo dev_air_plug) {
        if (dev_air_plug != null && dev_air_plug.is_online) {
            Intent intent = new Intent(this, PhoneChangePwdActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("handle", dev_air_plug.handle);
            bundle.putBoolean("dev_pwd", true);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            AlertToast.showAlert(getBaseContext(), getString(R.string.sys_dev_offline));
        }
    }

    /**
     * Prompts for a password after a login failure. The entered value replaces the stored user's
     * password and is saved. The device serial is remembered so CallbackHandler can report the
     * outcome of that login.
     */
    protected void changePwd(final DevInfo dev_air_plug) {
        int color = getResources().getColor(R.color.dialog_text_gray);

        final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);

        // Password length is capped by the library limit when limits are known.
        if (ConfigUtils.getCLibInfo() != null && ConfigUtils.getCLibInfo().limit != null) {
            dialog.setEditMaxLength(ConfigUtils.getCLibInfo().limit.max_user_passwd_len);
        }

        dialog.setTitleTextColor(color);
        dialog.setButtonTextColor(color);
        dialog.setEditTextColor(color);
        dialog.setEditHintText(getString(R.string.v3_list_input_pwd));
        dialog.initEditInputType();
        dialog.setCancelable(true);
        dialog.setTitle(getString(R.string.v3_list_input_pwd_titile));
        dialog.setLineColor(color);
        dialog.setTitleSize(ScreenUtil.px2sp(AirPlugListActivty.this, getResources().getDimensionPixelSize(R.dimen.text_size_big)), 2);

        dialog.setDialogBackgound(getResources().getDrawable(R.color.white));
        dialog.setPositiveButton(getString(R.string.common_ok), new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String str = dialog.getTypeString();
                if (str != null && str.length() > 0) {
                    // The markers are set before addUser, so a login event caused by the new
                    // password is matched in CallbackHandler.
                    try_login_dev_sn = dev_air_plug.sn;
                    is_try_login = true;

                    UserManager.sharedUserManager().addUser(MyUtils.FormatSn(dev_air_plug.sn), str, dev_air_plug.sub_type);
                    UserManager.sharedUserManager().saveAllUserInfo(AirPlugListActivty.this);
                    dialog.dismiss();
                } else {
                    AlertToast.showAlert(AirPlugListActivty.this, getString(R.string.sys_settings_pwd_desp));
                }

            }
        });

        dialog.setNegativeButton(getString(R.string.common_cancle), new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    // 删除APlug设备
    private void DelDev(DevInfo dev_aplug) {
        // Users are saved and the list refreshed before the delete request is posted as message
        // 123 with the device handle; the row may still appear until a later event refreshes the
        // list again.
        UserManager.sharedUserManager().saveAllUserInfo(this);
        showAllDevs();

        Message msg = CLibService.DelDevHandler.obtainMessage();
        msg.what = 123;
        Bundle bundle = new Bundle();
        bundle.putInt("handle", dev_aplug.handle);
        msg.setData(bundle);
        CLibService.DelDevHandler.sendMessage(msg);

    }

    /**
     * Set when an upgrade prompt arrives while this screen is not current; onResume shows the
     * prompt and clears the flag.
     */
    private boolean onResumeIsShowUp = false;
    /**
     * what=1 asks for the upgrade prompt and what=-1 reports a failed firmware download. Other
     * values are ignored.
     */
    public class ShowUpgradeHandler extends Handler{
        public ShowUpgradeHandler(){
            super();
        }

        public ShowUpgradeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1){
                Log.Activity.d("AirPlugListActivty----"+ActivityManagement.getInstance().currentActivity());
                // The prompt is shown only while this activity is the current one and prompts are
                // allowed; otherwise it is deferred until onResume.
                if(ActivityManagement.getInstance().currentActivity()==AirPlugListActivty.this&&isCanshowUpgrade){
                    showUpgradeAlertDialog();
                }else{
                    // 不在当前页时，等回到页面再显示
                    onResumeIsShowUp = true;
                }

            }else if(msg.what==-1){
                AlertToast.showAlert(AirPlugListActivty.this, getString(R.string.htchp_firmware_update_fail));
                showAllDevs();
            }

        }

    }

    /**
     * Cleared during an automatic jump to a control page and set again in onResume.
     */
    private boolean isCanshowUpgrade = true;

    /**
     * Kept so autoToControlBoard can skip the jump while the prompt is on screen.
     */
    private CustomSlidDialog upgradeDialog = null;

    /**
     * Lets getChildView schedule the delayed upgrade check only once per activity instance.
     */
    private boolean isShowUpgradeAlert = true;

    /**
     * Counts online stored devices whose upgrade is ready and fills the tip with either the count
     * or the single device's title. The start button downloads all of them; the other two buttons
     * show the upgrade guide, and one also turns these alerts off.
     */
    private void showUpgradeAlertDialog(){
        // The prompt waits while the slide guide is pending or showing, so the two overlays never
        // open together.
        if (isSlideGuideShown()) {
            return;
        }

        // With no ready devices, count stays 0 and the tip keeps the layout's default text.
        int count = 0;
        DevInfo dev= null;
        UserInfo userInfo = null;
        for(int i=0;i<sql_users.size();i++){
            UserInfo info = sql_users.get(i);
            DevInfo aDev = info.getMasterDeviceInfo();
            if (aDev != null && aDev.upInfo != null && aDev.is_online && aDev.isUpgradeRead()){
                count++;
                dev = aDev;
                userInfo = info;
            }
        }

        View alert_view = LayoutInflater.from(this).inflate(R.layout.pop_tips_upgrade_alert, null, false);
        upgradeDialog = CustomSlidDialog.msgDefualtDialog(this);
        // Dialog height is five 56 dp rows, for example 168*5 = 840 px at density 3.
        upgradeDialog.setDialogRealHeight(ScreenUtil.dp2px(this, 56) * 5);
        upgradeDialog.setTitle(getString(R.string.smart_config_mode_change));
        upgradeDialog.setContentView(alert_view);
        TextView txt_tips = (TextView) alert_view.findViewById(R.id.tx_upgrade_alert_tips);
        // Example: three ready devices replace "%@" in the plural tip with "3".
        if(count>1){
            txt_tips.setText(getString(R.string.upgrade_alert_tips_n).replace("%@", count+""));
        }else if(count==1){
            // For one device, the tip uses the type-specific title, or the formatted serial when
            // the type gives none.
            WuDev devInter = ShareData.getDevTypeCallback().getDevTypeClass(dev);
            SpannableStringBuilder devNameBuilder = null;
            if (devInter != null) {
                devNameBuilder = devInter.getDevListItemTitle(getBaseContext(), dev, userInfo);
            }
            if (devNameBuilder == null) {
                devNameBuilder = new SpannableStringBuilder(MyUtils.formatSnShow(dev.sn));
            }
            txt_tips.setText(getString(R.string.upgrade_alert_tips_1).replace("%@", devNameBuilder));
        }

        // The start button re-scans the user list at click time, so a device that went offline
        // since the dialog opened is skipped.
        alert_view.findViewById(R.id.btn_upgrade_alert_start).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                upgradeDialog.dismiss();
                for(int i=0;i<sql_users.size();i++){
                    UserInfo info = sql_users.get(i);
                    DevInfo aDev = info.getMasterDeviceInfo();
                    if (aDev == null || aDev.upInfo == null || !aDev.is_online) {
                        continue;
                    }

                    if(aDev.isUpgradeRead()){
                        aDev.upInfo.setDownLoadCallbackHandler(showUpgradeHandler);
                        aDev.upInfo.download();
                    }
                }
            }
        });

        alert_view.findViewById(R.id.btn_upgrade_alert_wait).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upgradeDialog.dismiss();
                UIHelper.showUpgradeGuideDialog(AirPlugListActivty.this);
            }
        });

        // Declining permanently stores the update alert setting as false, which getChildView
        // checks before scheduling a new prompt.
        alert_view.findViewById(R.id.btn_upgrade_alert_noshow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upgradeDialog.dismiss();
                ConfigUtils.setUpdateAlert(false);
                UIHelper.showUpgradeGuideDialog(AirPlugListActivty.this);
            }
        });
        upgradeDialog.show();

    }
    /**
     * Reacts to library events for stored devices. Logout, offline, info changes and probe-list
     * changes rebuild the list. Login success may auto-open a control page. Failures close a
     * pending password retry, upgrade progress of 100 or more resets the upgrade state, and an
     * unmatched controller opens the matching page.
     */
    @Override
    public void CallbackHandler(int event, int obj_handle, int param) {
        super.CallbackHandler(event, obj_handle, param);

        if (isJumpingToControlBoard || !isVisible) // 跳转过程中不处理回调 Activity不可见时不处理回调
            return;
        // Events other than a probe-list change need a stored user with a master device; the rest
        // are dropped here.
        UserInfo user = UserManager.sharedUserManager().findUserByHandle(obj_handle);
        DevInfo devInfo = null;
        if (user != null)
            devInfo = user.getMasterDeviceInfo();

        if ((user == null || devInfo == null) && event != CLib.LDPE_DEVICE_CHANGED)
            return;

        switch (event) {
            case CLib.UE_LOGOUT:
            case CLib.UE_LOGIN_OFFLINE:
            case CLib.UE_INFO_MODIFY:
            case CLib.LDPE_DEVICE_CHANGED:
                showAllDevs();
                break;
            case CLib.UE_LOGIN_ONLINE:
                // A successful login after a password retry only clears the retry markers; users
                // are then saved and the auto jump is tried.
                if (is_try_login && devInfo != null && devInfo.sn == try_login_dev_sn) { // 尝试登陆
                    is_try_login = false;
                    try_login_dev_sn = 0;
                }

                UserManager.sharedUserManager().saveAllUserInfo(this);
                autoToControlBoard(user);
                break;
            case CLib.UE_MODIFY_PASSWD_FAIL:
                try_login_dev_sn = 0;
                is_try_login = false;
                AlertToast.showAlert(this, getString(R.string.v3_modify_pwd_failed));
                break;
            case CLib.UE_MODIFY_NICKNAME_FAIL:
                CLib.showModifyNameDetailError(param);
                break;
            // If the failing login is the pending retry, a last_err of 3 shows the failure toast
            // before the markers are cleared.
            case CLib.UE_LOGIN_ERROR:
                showAllDevs();
                if (user != null && is_try_login && devInfo != null && devInfo.sn == try_login_dev_sn) {
                    if (devInfo.last_err == 3) {
                        AlertToast.showAlert(this, getString(R.string.v3_modify_pwd_failed));
                    }
                    is_try_login = false;
                    try_login_dev_sn = 0;
                }
                break;
            // param is the progress value; at 100 or above the device's upgrade state is reset so
            // the tab and prompt stop showing.
            case CLib.UE_DEV_UPGRADE_PROGRESS:
                if (param >= 100) {
                    AlertToast.showAlert(this, getString(R.string.v3_upgrate_ok));
                    devInfo.upInfo.resetStatus();
                }
                showAllDevs();
                break;
            case CLib.SAE_AIR_CTRL_NOT_MATCH:
                // 未匹配，跳转到匹配设置页
                Intent matchIntent = new Intent(AirPlugListActivty.this, SmartSocketEditInfoActivity.class);
                matchIntent.putExtra("dev_handle", obj_handle);
                matchIntent.putExtra("isFromControlerBar", true);
                startActivity(matchIntent);
                AlertToast.showAlertCenter(getBaseContext(), getString(R.string.v3_board_unmatch));
                break;
            default:
                break;
        }
    }

    /**
     * Shows the swipe guide once: the guided flag is stored before display. The highlight covers
     * the first row; its top is the status bar plus banner plus title, and its height is 1.5 rows.
     * Tapping the guide toggles the row's swipe state.
     */
    private void showLeftSlideGuide() {
        if (airplug_adapter == null || ConfigUtils.getGuidedSign("com.guide.list_slide")) {
            return;
        }
        ConfigUtils.setGuidedSign("com.guide.list_slide", true);
        featureGuideUtils = new NewFeatureGuideUtils(this);
        featureGuideUtils.setShown(true);

        // 获取状态栏高度
        int statusBarHeight = ScreenUtil.getStatusBarHeight(getBaseContext());
        // 防止statusBarHeight没获取到值，后面引导界面的坐标会偏上
        if (statusBarHeight == 0)
            statusBarHeight = ScreenUtil.dp2px(getBaseContext(), 24);

        // 给featureGuideUtils的yTop等值赋值，赋值的坐标跟getLocationOnScreen一样，都是距离屏幕最顶部的距离,包括了titlebar和statusbar
        int itemHeight = (int) getItemHeight();
        // Example: status bar 72 px, banner 400 px, title 150 px and a 216 px row give a highlight
        // from 622 to 838 px.
        int itemYTop = statusBarHeight + getRealListPosition();
        int itemYBottom = itemYTop + itemHeight;

        // Scrolls the list toward its start so the highlighted first row is where the guide draws
        // it.
        list_air_plug.setSelection(list_air_plug.getTop());
        featureGuideUtils.setHightLightArea(itemYTop, itemYBottom, width, (int)(itemHeight * 1.5f),
                R.drawable.img_guide_finger, getString(R.string.guide_list_slide));

        featureGuideUtils.display(new Runnable() {

            @Override
            public void run() {
                // 用于点击的时候出现要显示的下层
                if(list_air_plug.isSwiped())
                    hideItemExtraContent();
                else
                    showItemExtraContent();
            }
        });
    }

    /**
     * True while the Wujia-style guide has not yet been recorded as shown, or while a guide is on
     * screen. The upgrade prompt and the auto jump both wait on this.
     */
    private boolean isSlideGuideShown() {
        if (ConfigUtils.isWujia() && !ConfigUtils.getGuidedSign("com.guide.list_slide")) {
            return true;
        }
        if (featureGuideUtils != null && featureGuideUtils.isShown()) {
            return true;
        }
        return false;
    }

    /**
     * Opens the control page automatically only when auto jump is enabled and the device type is
     * supported. It also needs exactly one stored user, online, on the first attempt of this
     * instance, with no upgrade dialog open.
     */
    private void autoToControlBoard(UserInfo userInfo) {
        if (userInfo == null || isJumpingToControlBoard || isSlideGuideShown()) {
            return;
        }
        if (ConfigUtils.is_support_auto_jump && userInfo.dev != null && userInfo.getMasterDeviceInfo() != null) {
            final DevInfo dev_longin = userInfo.getMasterDeviceInfo();
            if (!ShareData.getDevTypeCallback().isSupportDev(dev_longin.sub_type, dev_longin.ext_type))
                return;
            showAllDevs();
            // The list is rebuilt first, so sql_users reflects the current users when the
            // one-device rule is checked.
            if (is_onlyone_first && sql_users != null && sql_users.size() == 1 && dev_longin.is_online) {
                if (upgradeDialog != null && upgradeDialog.isShowing()) {
                    return;
                }
                // Both flags are set before the one-second delay: callbacks and row taps are
                // ignored, and upgrade prompts are held until onResume.
                isJumpingToControlBoard = true;
                isCanshowUpgrade = false;
                AlertToast.showAlert(getBaseContext(), getString(R.string.v3_list_to_control_board));
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        bundle.putInt("handle", dev_longin.handle);
                        ShareData.getDevTypeCallback().gotoControlPage(dev_longin.sub_type, dev_longin.ext_type, AirPlugListActivty.this, bundle);
                        isJumpingToControlBoard = false;
                        is_onlyone_first = false;
                    }
                }, 1000);
            }
        }
    }

    /**
     * Enables auto scroll with the given values and reveals the first row's right-hand actions;
     * used when the slide guide is tapped while the list is not swiped.
     */
    private void showItemExtraContent()
    {
        list_air_plug.setAutoScrollEnable(true, 800, 40);
        list_air_plug.showRight(0, 0, 2);
    }

    private void hideItemExtraContent()
    {
        list_air_plug.hideRight();
    }

    /**
     * Only the Wujia style loads the localised banner images for the current language.
     */
    private void initLocalListBanner( )
    {
        if (ConfigUtils.isWujia()) {
            bannerView.initBannerImg(language, "true");
        }
    }

    /**
     *	获取第一设备首个扫描设备的索引值
     * @return
     */
    private int getFirstScanindex() {
        // In the non-Wujia style the index is always 1.
        if (!Config.getInstance(this).isWujia())
            return 1;

        // Counts one header row plus the children of each group before the scan group. Example:
        // groups of 3 and 2 rows give 1 + 4 + 3 = 8. Without a scan group, the count runs past
        // every group.
        int index = 1;
        for (int i = 0; i < childData.size(); i++){
            if(groupData.get(i).equals(getString(R.string.slave_lan_scan)))
                break;
            index += childData.get(i).size()+1;
        }
        return index;
    }
}
