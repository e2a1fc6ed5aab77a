/*
 * Shows the slave devices of one RF gateway in an expandable swipe list and drives binding,
 * per-group firmware upgrade and the gateway's menu actions. The gateway handle comes from the
 * intent extras. initListItemData looks up the DevInfo and rebuilds the groups. It then sorts each
 * slave into group 0 (status 0 slaves offered for binding) or into type groups by ext_type,
 * counting online and offline, and finally sets upgrade flags before notifying the adapter.
 * groupData, extraChildData, childHandles and groupTypeId are index-aligned by group position, and
 * the adapter reads them all. A bind records LockSn and raises a flag so that a later
 * community-dictionary event runs unBindBid.
 */
package com.galmevo.rf;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eques.common.EquesHelper;
import com.eques.common.ICVSSUserModule;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LnkgDicExport;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFGWS3Dev;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.BaseButton;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.SwipeListView;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.AirPlugListActivty;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.IntelligentSafetyActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.WujiaListActivity;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.family.LinkageCommunityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class RFGWDNewControlActivity extends BaseActivity {

    /**
     * Custom expandable list whose rows can be swiped open; each row's slide width is registered
     * through setSlideWidth in ChildViewHolder.setLayout.
     */
    private SwipeListView listview;
    private Bundle Extras;
    /**
     * One entry per group header. Index 0 is the bind group and has no exttype; the other entries
     * follow groupTypeId position by position.
     */
    private List<GroupInfo> groupData;
    /**
     * Children of group 0, one Bundle per status 0 slave built by setItemData. Its size also sets
     * the unscrollable row count and the header's new-device text.
     */
    private List<Bundle> childData;
    /**
     * Children of groups from 1 on: slaves whose upgrade failed, followed by one ChildInfo(0)
     * marker row. Index 0 exists only to keep the lists aligned with groupData.
     */
    private List<List<ChildInfo>> extraChildData;
    /**
     * Per group, the handles of every slave counted in that group. The upgrade click reads it to
     * check the battery of each slave before starting.
     */
    private List<List<Integer>> childHandles;

    private ListItemAdapter listAdapter;
    private int handle;
    /**
     * Per group, the ext_type values that belong to it; index 0 is empty. In refreshGroupData, a
     * light type adds two entries that share the same list object.
     */
    private List<List<Integer>> groupTypeId;
    private boolean isAirplugVendor = false;
    /**
     * Copied from ConfigUtils on each onCreate. When true, the groups are built once in
     * initSubView from every RF type. When false, they are rebuilt on each refresh from the types
     * present among the slaves.
     */
    private static boolean S_SHOW_ALL_TYPE;
    /**
     * Minimum gateway software version, passed to isUpperVersion, for offering the delete-all
     * entry in the more menu.
     */
    private final String SUPPORT_CLEAR_VERSION = "1.0.26";
    /**
     * Minimum gateway software version for the compatibility-mode entry and, for vendor builds,
     * the channel entry.
     */
    private final String SUPPORT_COMPAT_VERSION = "1.0.28";
    private UserInfo user = null;
    private DevInfo dev = null;

    /**
     * One row in a failed-upgrade group. A handle of 0 marks the trailing label row rather than a
     * slave.
     */
    private class ChildInfo {

        private int handle;

        public ChildInfo(int handle) {
            this.handle = handle;
        }

    }

    /**
     * Makes sure group 0 is expanded only on the first onStart, so a later restart keeps whatever
     * the user collapsed.
     */
    private boolean expandleFirstGroup = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the handle first, because the rest of setup and the CLib query depend on it.
        getExtraData();
        groupData = new ArrayList<GroupInfo>();
        childData = new ArrayList<Bundle>();
        extraChildData = new ArrayList<List<ChildInfo>>();
        childHandles = new  ArrayList<List<Integer>>();
        // Static, so the value read here applies to every instance until the next onCreate
        // overwrites it.
        S_SHOW_ALL_TYPE = ConfigUtils.is_show_all_type;

        if(ConfigUtils.is_expo) {
            isAirplugVendor = true;
        }
        // Extras is read again right after this, so getExtraData must have run before.
        setContentView(R.layout.page_new_rf_gwd_control);
        setTitleVisibility(Extras.getBoolean("ShowTitle"));
    }

    /**
     * When the intent has no extras, handle stays 0 and the gateway query is still sent with that
     * value.
     */
    private void getExtraData() {
        Extras = getIntent().getExtras();
        if (null != Extras) {
            handle = Extras.getInt("handle");
        }

        CLib.ClRFGWUpQuery(handle);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so counts, failed rows and upgrade flags are rebuilt when the user
        // returns to the page.
        initListItemData();

        if(!expandleFirstGroup) {
            expandleFirstGroup = true;
            listview.expandGroup(0);
        }

        // The more menu is built only when the page shows its title bar, matching
        // setTitleVisibility in onCreate.
        if(Extras.getBoolean("ShowTitle")) {
            initMoreMenu();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();


    }


    @Override
    protected void onDestroy() {
        // Detaches mUpdateCallback so the upgrade object stops posting to this activity's handler
        // once it is destroyed.
        if(dev != null && dev.rfSlaveUpgrade != null) {
            dev.rfSlaveUpgrade.removeCallbackHandler();
        }
        super.onDestroy();
    }

    private void initListItemData() {
        // The device is looked up first, because refreshGroupData and the counting loop below both
        // read dev.
        initDevInfo();
        initTitle();

        // In show-all mode the group structure from initSubView is kept and only its contents are
        // cleared below. Otherwise the groups are rebuilt, which also recreates the per-group
        // lists.
        if(!S_SHOW_ALL_TYPE) {
            refreshGroupData();
        }

        Bundle bundle;
        // When dev or its upgrade object is missing, nothing is recounted and the adapter is not
        // notified.
        if (null != dev && dev.rfSlaveUpgrade != null) {
            // Light-type class used to detect slaves whose groups come in a light/switch pair.
            WuDev devClass = ShareData.getDevTypeCallback().getDevTypeClass(RFLightDev.class);
            dev.rfSlaveUpgrade.setCallbackHandler(mUpdateCallback);

            childData.clear();

            // Starts at 1 because group 0 takes its children from childData, not from these lists.
            for(int i=1; i<extraChildData.size(); i++ ) {
                extraChildData.get(i).clear();
                childHandles.get(i).clear();
            }

            // Counts are zeroed so each refresh recounts from scratch instead of adding to the
            // previous totals.
            for(int i=0; i<groupData.size(); i++) {
                groupData.get(i).onlineNum = 0;
                groupData.get(i).offlineNum = 0;
            }

            UserManager userManager = UserManager.sharedUserManager();
            // When this serial list is non-empty, status 0 slaves whose serial appears in it are
            // left out of group 0. When it is null or empty, every status 0 slave with a known
            // type is listed.
            ArrayList<Long> lns = userManager.getAllSlaveNoUnbindSns();

            // Slave objects sit in dev.objs starting at idx_slave, num_slave of them.
            for (int i = 0; i < dev.num_slave; i++) {
                Obj slave_obj = dev.objs[dev.idx_slave + i];
                Slave slave = (Slave) slave_obj;

                // only slaves of type 0x1e with an ext_type from 0x21 on are listed
                if (null != slave && slave.dev_type == Slave.IJ_RFGW && slave.ext_type >= 0x21) {

                    // Status 0 slaves go to group 0 only; they are not counted in any type group.
                    if (slave_obj.status == 0) {
                        if(lns != null && lns.size() > 0) {
                            if(!lns.contains(slave.sn)) {
                                WuDev wudev = ShareData.getDevTypeCallback()
                                        .getDevTypeClass(slave.dev_type,
                                                slave.ext_type);
                                // A slave whose type has no registered class is skipped, so group
                                // 0 holds only rows the adapter can render.
                                if (wudev == null) {
                                    continue;
                                }

                                bundle = setItemData(slave.ext_type,
                                        slave_obj.name, slave_obj.handle,
                                        slave_obj.status, slave_obj.sn);
                                childData.add(bundle);
                            }
                        } else {
                            WuDev wudev = ShareData.getDevTypeCallback()
                                    .getDevTypeClass(slave.dev_type,
                                            slave.ext_type);
                            if (wudev == null) {
                                continue;
                            }

                            bundle = setItemData(slave.ext_type,
                                    slave_obj.name, slave_obj.handle,
                                    slave_obj.status, slave_obj.sn);
                            childData.add(bundle);
                        }
                    } else if(slave_obj.status == 2 && null != slave.rfdev && null != slave.rfdev.dev_priv_data) {

                        // Scans groups from 1 for those whose type list holds this ext_type. A
                        // light type owns a light group followed by a switch twin with the same
                        // list, so both would match. lamp_type chooses which of the pair gets the
                        // count, and j++ skips the twin. Example: groups [bind, light, switch] and
                        // lamp_type 5 gives a match at j=1, so groupData[2].onlineNum++. The
                        // handle is added to childHandles[1], j becomes 2, then 3, and the loop
                        // ends.
                        for (int j = 1; j < groupData.size(); j++) {
                            if (-1 != groupTypeId.get(j).indexOf(slave.ext_type)) {
                                if(null != slave.rfdev && null != devClass && devClass.isMyDev(slave.dev_type, slave.ext_type)) {
                                    RFLightState state = (RFLightState)slave.rfdev.dev_priv_data;
                                    if(state != null && state.lamp_type == 0x05) {
                                        groupData.get(j+1).onlineNum++;
                                    } else {
                                        groupData.get(j).onlineNum++;
                                    }
                                    childHandles.get(j).add(slave.handle);

                                    // Failed slaves become child rows only while no upgrade is
                                    // running, so rows in progress are not shown as failures.
                                    if(slave.is_upgrade_err && !dev.rfSlaveUpgrade.isUpgrading()) {
                                        ChildInfo childInfo = new ChildInfo(slave.handle);
                                        extraChildData.get(j).add(childInfo);
                                    }

                                    j++;
                                } else {
                                    // For non-light types every group whose list holds the
                                    // ext_type gets the count.
                                    groupData.get(j).onlineNum++;
                                    childHandles.get(j).add(slave.handle);
                                    if(slave.is_upgrade_err && !dev.rfSlaveUpgrade.isUpgrading()) {
                                        ChildInfo childInfo = new ChildInfo(slave.handle);
                                        extraChildData.get(j).add(childInfo);
                                    }
                                }
                            }
                        }

                    } else {
                        // Same group matching as the online branch, adding to offlineNum instead.
                        for (int j = 1; j < groupData.size(); j++) {
                            if (-1 != groupTypeId.get(j).indexOf(slave.ext_type)) {
                                if(null != slave.rfdev && null != devClass && devClass.isMyDev(slave.dev_type, slave.ext_type)) {

                                    RFLightState state = (RFLightState)slave.rfdev.dev_priv_data;
                                    if(state != null && state.lamp_type == 0x05) {
                                        groupData.get(j+1).offlineNum++;
                                    } else {
                                        groupData.get(j).offlineNum++;
                                    }
                                    childHandles.get(j).add(slave.handle);

                                    if(slave.is_upgrade_err && !dev.rfSlaveUpgrade.isUpgrading()) {
                                        ChildInfo childInfo = new ChildInfo(slave.handle);
                                        extraChildData.get(j).add(childInfo);
                                    }

                                    j++;
                                } else {
                                    groupData.get(j).offlineNum++;
                                    childHandles.get(j).add(slave.handle);
                                    if(slave.is_upgrade_err && !dev.rfSlaveUpgrade.isUpgrading()) {
                                        ChildInfo childInfo = new ChildInfo(slave.handle);
                                        extraChildData.get(j).add(childInfo);
                                    }
                                }
                            }
                        }

                    }
                }
            }

            // Ext types with firmware available, and the ext type being upgraded now; both feed
            // the per-group flags below.
            ArrayList<Integer> upgradeExttypes = dev.rfSlaveUpgrade.getUpgradeExttype();
            int upgradingExttype = dev.rfSlaveUpgrade.getUpgradingExttype();

            // Flags are recomputed from scratch each refresh. Group 0 is skipped because it has no
            // exttype.
            for(int i=1; i<groupData.size(); i++) {
                GroupInfo info = groupData.get(i);
                info.canUpgrade = false;
                info.isUpgrading = false;
                if(info.exttype != null) {
                    boolean canUpgrade = false;
                    for(int j=0; j<info.exttype.length; j++) {
                        // Once canUpgrade is true the scan stops, so later ext types in this group
                        // are not examined for isUpgrading either.
                        if(canUpgrade) {
                            break;
                        }
                        // isUpgrading is cleared above on each refresh and only raised here. It
                        // is checked before the online test, so a
                        // group with no online slave can still show as upgrading.
                        if(!info.isUpgrading) {
                            info.isUpgrading = (info.exttype[j] == upgradingExttype);
                        }
                        // canUpgrade is granted only for an ext type with at least one online
                        // slave on this gateway.
                        if(!dev.isExistOnlineSlave(dev.sub_type, info.exttype[j])) {
                            continue;
                        }
                        // On a match the result is whatever rfSlaveUpgrade.canUpgrade() returns.
                        // If that is false, the outer loop moves on to the next ext type.
                        for(int k=0; k<upgradeExttypes.size(); k++) {
                            if(info.exttype[j] == upgradeExttypes.get(k)) {
                                canUpgrade = dev.rfSlaveUpgrade.canUpgrade();
                                break;
                            }
                        }

                    }
                    info.canUpgrade = canUpgrade;
                }
            }

            // Each non-empty failed list gets one ChildInfo(0) at its end, which getChildView
            // draws as the failure label. Example: two failed slaves give three child rows.
            for(int i=1; i<extraChildData.size(); i++) {
                List<ChildInfo> childExInfos = extraChildData.get(i);
                if(childExInfos.size() > 0) {
                    childExInfos.add(new ChildInfo(0));
                }
            }

            // UI更新
            refreshListAdapter();
        }
    }

    /**
     * Any message posted by the upgrade object shows the finished toast; the message content is
     * not read. It is registered in initListItemData and removed in onDestroy.
     */
    private Handler mUpdateCallback = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message arg0) {
            AlertToast.showAlert(getApplicationContext(), getString(R.string.app_upgrade_finished));

            return true;
        }
    });

    /**
     * Packs one group 0 row. When the slave's name is just its serial number in digits, only
     * characters 8 to 11 are kept as a short name. Example: serial 123456789012 named
     * "123456789012" shows "9012". The substring requires that text to be at least 12 characters
     * long.
     */
    private Bundle setItemData(int slaveExtra, String name, int handle,
                               int status, long slaveSn) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", slaveExtra);
        if (Long.toString(slaveSn).equals(name)) {
            bundle.putString("name", name.substring(8, 12));
        } else {
            bundle.putString("name", name);
        }

        bundle.putInt("handle", handle);
        bundle.putInt("status", status);
        bundle.putLong("sn", slaveSn);
        return bundle;
    }

    /**
     * Does nothing until initSubView has created the adapter.
     */
    private void refreshListAdapter() {
        if(listAdapter != null) {
            // Passes the header of group 0 plus its children as a flat row count.
            listview.setUnScrollPos(childData.size()+1);
            listAdapter.notifyDataSetChanged();

            // Every type group is expanded on each refresh, so failed-upgrade rows are always
            // visible; group 0 is left as the user set it.
            for (int i = 1; i < groupData.size(); i++) {
                listview.expandGroup(i);
            }
        }
    }

    /**
     * Account users get the master device of the user owning the handle, and phone users get a
     * direct lookup. When no user matches, dev keeps its previous value.
     */
    public void initDevInfo() {
        if (!isPhoneUser) {
            user = UserManager.sharedUserManager().findUserByHandle(handle);
            if (null != user) {
                dev = user.getMasterDeviceInfo();
            }
        } else {
            dev = CLib.DevLookup(handle);
        }
    }

    private void initTitle() {
        setTitle(WuDev.getWuDevName(dev));
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        // Groups are built before the adapter is attached, so the first getGroupCount already sees
        // them.
        refreshGroupData();

        listview = (SwipeListView) findViewById(R.id.SwipeListView_list);

        listAdapter = new ListItemAdapter();
        listview.setAdapter(listAdapter);
        listview.setGroupIndicator(null);// no group indicator

        // Returning false leaves the list's default expand and collapse on header taps.
        listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                return false;
            }
        });

    }

    /**
     * Builds the group headers. groupIcon and groupTile grow in step with groupTypeId, and the
     * final loop reads all three by the same index. Index 0 is the bind group.
     */
    private void refreshGroupData() {
        List<Integer> groupIcon = new ArrayList<Integer>();
        List<Integer> groupTile = new ArrayList<Integer>();
        groupIcon.add(R.drawable.img_new_rfgwd_unbind);
        groupTile.add(R.string.app_name);

        List<WuDev> rfdevs = ShareData.getDevTypeCallback().getRFDevTypeFromWudevs();

        // This mode appends to groupData without clearing it. It is reached only from initSubView,
        // because initListItemData calls this method only when the flag is false.
        if(S_SHOW_ALL_TYPE) {
            groupTypeId = ShareData.getDevTypeCallback().getRFDevExtTypeIds(rfdevs);

            for (WuDev dev : rfdevs) {
                groupIcon.add(dev.getDevInRFPageIconRid());
                groupTile.add(dev.getGroupTitleRid());
                if(dev instanceof RFLightDev) {
                    groupIcon.add(R.drawable.img_new_rfgwd_switch);
                    groupTile.add(R.string.rfgw_type_dianwei_switch);
                }
            }

        } else {

            // The per-group lists are recreated below in the same order as groupTypeId.
            groupData.clear();
            extraChildData.clear();
            childHandles.clear();

            // With no slaves only group 0 remains. groupTypeId is created here the first time if
            // it does not exist yet.
            if(dev == null || dev.num_slave == 0) {
                if(groupTypeId == null) {
                    groupTypeId = new ArrayList<List<Integer>>();
                } else {
                    groupTypeId.clear();
                }

                List<Integer> firstTypes = new ArrayList<Integer>();
                groupTypeId.add(firstTypes);

            } else {
                // This branch expects groupTypeId to exist already.
                groupTypeId.clear();
                List<Integer> firstTypes = new ArrayList<Integer>();
                groupTypeId.add(firstTypes);
                if(dev != null && dev.num_slave > 0) {
                    // Only RF types that match at least one slave on this gateway get a group.
                    // Example: slaves of a light type and one other type give groupTypeId [[],
                    // lightTypes, lightTypes, otherTypes], four groups.
                    for (WuDev wudev : rfdevs) {
                        if(containType(wudev, dev)) {
                            List<Integer> extTypes = new ArrayList<Integer>();
                            int types[][] = wudev.getExttypes();
                            // Only the first row of the type's exttype table is used for matching.
                            for(int j=0; j<types[0].length; j++) {
                                extTypes.add(types[0][j]);
                            }

                            groupTypeId.add(extTypes);
                            groupIcon.add(wudev.getDevInRFPageIconRid());
                            groupTile.add(wudev.getGroupTitleRid());
                            if(wudev instanceof RFLightDev) {
                                groupIcon.add(R.drawable.img_new_rfgwd_switch);
                                groupTile.add(R.string.rfgw_type_dianwei_switch);
                                groupTypeId.add(extTypes);
                            }

                        }
                    }
                }
            }
        }

        // Group 0 gets no exttype array, which lets the upgrade-flag loop and getUpExttype treat
        // it as having no types.
        for (int i = 0; i < groupTypeId.size(); i++) {
            GroupInfo info = new GroupInfo();
            info.groupIcon = groupIcon.get(i);
            info.groupTitle = groupTile.get(i);

            if(i != 0) {
                info.exttype = new int[groupTypeId.get(i).size()];
                for(int j=0; j<info.exttype.length; j++) {
                    info.exttype[j] = (int)groupTypeId.get(i).get(j);
                }
            }
            groupData.add(info);
            extraChildData.add(new ArrayList<ChildInfo>());
            childHandles.add(new ArrayList<Integer>());
        }
    }

    /**
     * Returns true at the first object from idx_slave up to num_objs that the type claims by
     * dev_type, ext_type and name. Returns false when the range is empty.
     */
    private boolean containType(WuDev wudev, DevInfo dev) {
        boolean cantain = false;

        for(int i=dev.idx_slave; i< dev.num_objs; i++) {
            Slave slave = (Slave)dev.objs[i];
            cantain = wudev.isMyDev(slave.dev_type, slave.ext_type, slave.name);
            if(cantain) {
                break;
            }
        }

        return cantain;
    }

    /**
     * Opens the action dialog for one slave, titled with its formatted serial. The bind item is
     * added only for a status 0 slave of the gateway type. If such a slave is offline, a toast is
     * shown and no dialog opens.
     */
    private void onClickEditImg(final DevInfo devInfo) {
        StripDialog dialog = new StripDialog(this);
        dialog.setStripTitle(MyUtils.formatSnShow(Long.valueOf(devInfo.sn)));
        if (devInfo.sub_type == Slave.IJ_RFGW && devInfo.is_slave && devInfo.obj_status == 0) {
            if (!devInfo.is_online) {
                AlertToast.showAlert(getBaseContext(), getString(R.string.sys_dev_off_line));
                return;
            }
            dialog.setItems(new String[]{getString(R.string.sys_dev_action_bind)},
                    new int[]{getResources().getColor(R.color.strip_text)});
        }

        dialog.setOnClickListener(new StripDialog.ItemOnClickListener() {

            @Override
            public void onItemClick(StripDialog stripDialog, String item, int position) {
                stripDialog.dismiss();
                // Before joining, the serial is kept in LockSn, the flag is raised and the
                // community dictionary is queried for it. The resulting LA_DICT_MODIFY event then
                // runs unBindBid once.
                if (item.equals(getString(R.string.sys_dev_action_bind))) {
                    AlertToast.showAlert(getBaseContext(), getString(R.string.rf_bind_remind));
                    Log.Activity.d("111111111    handle = " + handle + ";dev.sn = " + devInfo.sn);
                    android.util.Log.e("5200", "RFGWDNewControlActivity");
                    LockSn = devInfo.sn;
                    isEquesLockResult = true;
                    int communityInfoId = LinkageManager.getInstance().getCurrentCommunityId();
                    LinkageManager.getInstance().queryDictOfCommunity(communityInfoId, (LockSn + "").getBytes());
                    CLib.ClRFGWJionAction(handle, devInfo.sn);
                }
            }
        });
        dialog.show();
    }


    /**
     * View holder for one group header, stored as the header view's tag so recycled headers skip
     * inflation.
     */
    private class GroupItemHodler {
        private View itemRoot;
        private LinearLayout llBar;
        private TextView itemTitle;
        private ImageView itemIcon;
        private TextView itemOnline;
        private TextView itemOffline;
        private TextView itemBind;
        private ImageView itemMore;
        private View viweTop;

        private ViewGroup updateGroup;
        private View updatingAnimView;
        private ImageView icImgv;
        private TextView updateTxt;

        public GroupItemHodler(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            itemRoot = inflater.inflate(R.layout.liststyle_item_rfgwd_type_style, parent, false);
            llBar = (LinearLayout) itemRoot.findViewById(R.id.ll_bar);
            itemTitle = (TextView) subFindViewById(R.id.tv_item_title, itemRoot);
            itemIcon = (ImageView) itemRoot.findViewById(R.id.imv_rfgwd_type_icon);
            itemOnline = (TextView) itemRoot.findViewById(R.id.tv_online_dev);
            itemMore = (ImageView) itemRoot.findViewById(R.id.imv_more_list);
            itemOffline = (TextView) itemRoot.findViewById(R.id.tv_offline_dev);
            itemBind = (TextView) itemRoot.findViewById(R.id.tv_alldev_bind);
            viweTop = itemRoot.findViewById(R.id.view_top);
            updateGroup = (ViewGroup) itemRoot.findViewById(R.id.rel_rf_update);
            updatingAnimView = itemRoot.findViewById(R.id.view_rf_up_anim);
            icImgv = (ImageView) itemRoot.findViewById(R.id.imgv_rf_up_ic);
            updateTxt = (TextView) itemRoot.findViewById(R.id.txtv_rf_up_desc);

            // The upgrade icon is tinted white regardless of the drawable set on it later.
            icImgv.setColorFilter(Color.WHITE);
        }

        /**
         * Bind-all: each group 0 row with a non-zero serial gets a join action and a dictionary
         * query. LockSn is overwritten on each pass, so only the last serial is matched later in
         * unBindBid. Example: three new slaves give three joins, and LockSn ends as the third
         * serial.
         */
        public void setOnclickListener() {
            itemBind.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AlertToast.showAlert(getBaseContext(), getString(R.string.rf_bind_remind));
                    long lns;
                    for (int i = 0; i < childData.size(); i++) {
                        lns = childData.get(i).getLong("sn");
                        if (lns != 0) {
                            CLib.ClRFGWJionAction(handle, lns);
                            android.util.Log.e("5200", "RFGWDNewControlActivity111");
                            LockSn = lns;
                            isEquesLockResult = true;
                            int communityInfoId = LinkageManager.getInstance().getCurrentCommunityId();
                            String deviceId = LockSn + "";
                            LinkageManager.getInstance().queryDictOfCommunity(communityInfoId, deviceId.getBytes());
                        }
                    }

                }
            });
        }

        /**
         * 0xff is the value getUpExttype returns when no type is upgradable, and here it clears
         * the upgrade click. The bind listener is always removed, so a header recycled from group
         * 0 cannot bind from a type group.
         */
        public void setOnUpgradeClickListener(final int groupPosition, final int exttype) {
            if(exttype != 0xff) {
                updateGroup.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A new upgrade is refused while one is running.
                        if(dev.rfSlaveUpgrade.isUpgrading()) {
                            AlertToast.showAlert(getBaseContext(), getString(R.string.rf_slave_is_upgrading_try_latter));
                        } else {
                            // Counts slaves in this group whose type reports power as not full.
                            // name keeps the title of the last such slave.
                            int lowPowerDevNum = 0;

                            List<Integer> childs = childHandles.get(groupPosition);
                            SpannableStringBuilder name = null;
                            if(childs != null && childs.size() > 0) {
                                for(Integer slaveHandle : childs) {
                                    DevInfo devInfo = DevInfo.buildRFSlaveVirtualDevInfo(slaveHandle, dev);
                                    if(devInfo != null) {
                                        WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
                                        if(wudev == null) {
                                            continue;
                                        }
                                        if(!wudev.isPowerFull(devInfo)) {
                                            lowPowerDevNum++;
                                            name = wudev.getDevListItemTitle(getBaseContext(), devInfo, null);
                                        }
                                    }
                                }
                            }
                            
                            // With no low-power slave the upgrade starts and the list refreshes at
                            // once, so the header switches to upgrading. With one, the toast names
                            // it; with more, it gives the count.
                            if(lowPowerDevNum<=0) {
                                dev.rfSlaveUpgrade.update(dev.sub_type, exttype);
                                initListItemData();
                            } else if(lowPowerDevNum == 1) {
                                AlertToast.showAlert(getBaseContext(), getString(R.string.rf_slave_power_low).replace("[@]", name));
                            } else {
                                AlertToast.showAlert(getBaseContext(), getString(R.string.rf_slave_power_low_n).replace("[@]", lowPowerDevNum+""));
                            }
                        }
                    }
                });
            } else {
                updateGroup.setOnClickListener(null);
            }
            itemBind.setOnClickListener(null);
        }

    }

    /**
     * Splits the screen height below the list offset into five rows, capped at 72dp. Example:
     * height 1920 and offset 320 give 320px; at 3x density that is about 107dp, so 216px (72dp) is
     * returned.
     */
    public float getItemHeight() {
        float itemHeight = (height - getListPostion()) / 5.0f;
        if (ScreenUtil.px2dp(this, itemHeight) > 72) {
            return ScreenUtil.dp2px(this, 72f);
        }
        return itemHeight;
    }

    /**
     * Vertical space above the list: the sum of two dimension resources.
     */
    public int getListPostion() {
        return getResources().getDimensionPixelSize(R.dimen.control_width_env)
                + getResources().getDimensionPixelSize(R.dimen.custom_title_size);
    }

    /**
     * Group positions index groupData, extraChildData and childHandles directly, so those lists
     * must stay aligned.
     */
    public class ListItemAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return groupData.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupData.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            GroupItemHodler groupHolder;

            // A recycled header brings its holder in the tag; otherwise a new holder inflates the
            // view.
            if(convertView != null) {
                groupHolder = (GroupItemHodler) convertView.getTag();
            } else {
                groupHolder = new GroupItemHodler(parent);
                convertView = groupHolder.itemRoot;
                convertView.setTag(groupHolder);
            }

            GroupInfo groupInfo = groupData.get(groupPosition);

            // 组头icon
            groupHolder.itemIcon.setImageResource(groupInfo.groupIcon);
            // Group 0 shows the count of new devices and the bind-all button. The button is dimmed
            // with no background and gets no listener while there is nothing to bind.
            if(groupPosition == 0) {
                groupHolder.itemIcon.setVisibility(View.VISIBLE);
                groupHolder.itemTitle.setVisibility(View.GONE);
                groupHolder.itemOnline.setText(getResources().getString(R.string.rf_new_dev_num).replace("[@]", childData.size() + ""));
                groupHolder.itemBind.setText(R.string.rf_all_dev_bind);
                groupHolder.itemMore.setVisibility(View.VISIBLE);
                groupHolder.itemBind.setVisibility(View.VISIBLE);
                groupHolder.itemOffline.setVisibility(View.GONE);
                groupHolder.viweTop.setVisibility(View.VISIBLE);

                if (childData.size() == 0) {
                    groupHolder.itemMore.setImageResource(R.drawable.img_rfgwd_more);
                    groupHolder.itemBind.setTextColor(0x99FFFFFF);
                    groupHolder.itemBind.setBackgroundDrawable(null);
                } else {
                    groupHolder.itemMore.setImageResource(R.drawable.img_rfgwd_more_enable);
                    groupHolder.itemBind.setTextColor(0xFFFFFFFF);
                    groupHolder.itemBind.setBackgroundResource(R.drawable.selector_rfgwd_all_dev_bind);
                    groupHolder.setOnclickListener();
                }
                groupHolder.updateGroup.setVisibility(View.GONE);

            } else {
                groupHolder.itemTitle.setVisibility(View.VISIBLE);
                groupHolder.itemTitle.setText(groupInfo.groupTitle);
                groupHolder.itemOnline.setText(getResources().getString(R.string.rf_online_dev_num).replace("[@]", groupInfo.onlineNum+""));
                groupHolder.itemOffline.setText(getResources().getString(R.string.rf_offline_dev_num).replace("[@]", groupInfo.offlineNum+""));
                groupHolder.itemMore.setVisibility(View.INVISIBLE);
                groupHolder.itemBind.setVisibility(View.GONE);
                groupHolder.itemOffline.setVisibility(View.VISIBLE);
                groupHolder.viweTop.setVisibility(View.GONE);


                // While upgrading, the rotate animation is attached only once, so rebinding the
                // header does not restart the spin. Clicks are disabled through the 0xff value.
                if(groupInfo.isUpgrading) {
                    groupHolder.updateGroup.setVisibility(View.VISIBLE);
                    groupHolder.itemIcon.setVisibility(View.GONE);
                    if(groupHolder.updatingAnimView.getAnimation() == null) {
                        Animation anim = buildRotateAnim();
                        groupHolder.updatingAnimView.setAnimation(anim);
                    }
                    groupHolder.updatingAnimView.setVisibility(View.VISIBLE);
                    groupHolder.icImgv.setImageResource(R.drawable.rf_slave_upgrade);
                    groupHolder.updateTxt.setText(getString(R.string.rf_slave_upgrading));
                    groupHolder.setOnUpgradeClickListener(groupPosition, 0xff);
                } else if(groupInfo.canUpgrade) {
                    groupHolder.updatingAnimView.setAnimation(null);
                    groupHolder.updatingAnimView.setVisibility(View.GONE);
                    groupHolder.updateGroup.setVisibility(View.VISIBLE);
                    groupHolder.itemIcon.setVisibility(View.GONE);
                    groupHolder.icImgv.setImageResource(groupInfo.groupIcon);
                    groupHolder.updateTxt.setText(getString(R.string.rf_slave_click_update));
                    groupHolder.setOnUpgradeClickListener(groupPosition, getUpExttype(groupInfo.exttype));
                } else {
                    groupHolder.updateGroup.setVisibility(View.GONE);
                    groupHolder.itemIcon.setVisibility(View.VISIBLE);
                    groupHolder.setOnUpgradeClickListener(groupPosition, 0xff);
                }

            }

            return convertView;
        }

        /**
         * Returns the first ext type the upgrade object accepts, or 0xff when none does or the
         * array is null or empty.
         */
        private int getUpExttype(int[] exttypes) {
            int upType = 0xff;

            if(exttypes != null && exttypes.length != 0) {

                for(int i=0; i<exttypes.length; i++) {
                    if(dev.rfSlaveUpgrade.isUpgradeExttype(exttypes[i])) {
                        upType = exttypes[i];
                        break;
                    }
                }
            }

            return upType;
        }

        /**
         * Group 0 counts childData; other groups count failed slaves plus the marker row.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            if(groupPosition == 0) {
                return childData.size();
            } else {
                List<ChildInfo> childInfos = extraChildData.get(groupPosition);
                return childInfos != null ? childInfos.size() : 0;
            }
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            if(groupPosition == 0) {
                return childData.get(childPosition);
            } else {
                List<ChildInfo> childInfos = extraChildData.get(groupPosition);
                return childInfos != null ? childInfos.get(childPosition) : null;
            }

        }

        /**
         * Ids are not stable (hasStableIds is false). Group 0 uses the child position and every
         * other child uses 0.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            if(groupPosition == 0) {
                return childPosition;
            } else {
                return 0l;
            }
        }

        @Override
        public View getChildView(final int groupPosition, final int posi,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            // Binds one child row. Group 0 rows are normal slave rows with an arrow and swipe
            // actions. Rows in other groups are failed-upgrade slaves, or the marker that shows
            // only a label.
            int pos = posi;
            int slaveHandle;
            View view = convertView;
            ChildViewHolder holder;
            if (view == null) {
                holder = new ChildViewHolder();
                view = getLayout(R.layout.dev_list_item);
                // The holder's index is set again below on every bind, so a recycled view follows
                // the position it now shows.
                holder.initHolderView(view, posi);
                view.setTag(holder);
            } else {
                holder = (ChildViewHolder) view.getTag();
            }
            // Flat position minus 1; getListPos adds the 1 back. Example: with group 0 expanded,
            // its second child sits at flat position 2, so childIndex is 1 and the slide width is
            // keyed at 2.
            holder.childIndex = listview.getFlatListPosition(
                    ExpandableListView.getPackedPositionForChild(groupPosition, posi)) - 1;

            if(groupPosition == 0) {
                // The bottom spacer appears only under the last child of group 0.
                if (pos == childData.size() - 1) {
                    holder.viewBootom.setVisibility(View.VISIBLE);
                } else {
                    holder.viewBootom.setVisibility(View.GONE);
                }

                slaveHandle = childData.get(pos).getInt("handle");
                holder.txt_extra_desp.setVisibility(View.GONE);
                holder.txt_right_desp.setVisibility(View.GONE);

            } else {
                holder.viewBootom.setVisibility(View.GONE);
                List<ChildInfo> childExInfos = extraChildData.get(groupPosition);
                // Guards a bind for a group whose list has just been cleared; the view is returned
                // untouched.
                if(childExInfos.size() == 0) {
                    return view;
                }

                slaveHandle = childExInfos.get(pos).handle;
                // The marker row always gets a freshly inflated view showing only the failure
                // label. It returns before layout and slide setup, so no swipe width is registered
                // for it.
                if(slaveHandle == 0) {
                    holder = new ChildViewHolder();
                    view = getLayout(R.layout.dev_list_item);
                    holder.initHolderView(view, posi);
                    view.setTag(holder);
                    holder.viewBootom.setVisibility(View.GONE);
                    holder.txt_extra_desp.setText(getString(R.string.rf_slave_upgrade_failed));
                    holder.txt_extra_desp.setVisibility(View.VISIBLE);
                    holder.txt_right_desp.setVisibility(View.GONE);
                    return view;
                }

                // A failed slave row shows the failure text on the right and keeps the normal
                // title and icon below.
                holder.txt_extra_desp.setVisibility(View.GONE);
                holder.txt_right_desp.setText(getString(R.string.rf_slave_update_failed));
                holder.txt_right_desp.setVisibility(View.VISIBLE);
            }

            AppStyleManager.setListItemClickSelectorStyle(RFGWDNewControlActivity.this, holder.bar);

            // 下面的两行，描述文字，隐藏
            holder.txt_desp_line2.setVisibility(View.GONE);
            holder.txt_desp_line3.setVisibility(View.GONE);

            // Builds a DevInfo for the slave handle under the gateway; the type lookups and click
            // handlers below use it.
            DevInfo devInfo = DevInfo.buildRFSlaveVirtualDevInfo(slaveHandle, dev);

            // 设置滑动里面的东西
            holder.setSlideImges(devInfo);
            // Only group 0 rows get the arrow that toggles the swipe.
            if(groupPosition == 0) {
                holder.btn_long_click.setVisibility(View.VISIBLE);
                holder.btn_long_click_area.setVisibility(View.VISIBLE);
            } else {
                holder.btn_long_click.setVisibility(View.GONE);
                holder.btn_long_click_area.setVisibility(View.GONE);
            }

            Drawable backDrawable = getResources().getDrawable(R.drawable.air_plug_led_expland);
            // The arrow drawable is tinted with the page's main color on each bind.
            backDrawable.setColorFilter(main_color, PorterDuff.Mode.SRC_ATOP);
            holder.btn_long_click.setImageDrawable(backDrawable);

            // The arrow click toggles the swipe of the list.
            holder.setArrowSlideClick();

            // per-item upgrade UI is hidden; upgrades are started per group
            holder.upgradeTab.setVisibility(View.GONE);
            holder.upgradeClicker.setVisibility(View.GONE);
            holder.upgradeClicker.setClickable(false);

            holder.setLayout(view, devInfo);
            WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
            SpannableStringBuilder titleName = null;
            // When the type is unknown, the title is set to null, which clears the text left by a
            // recycled view.
            if (wudev != null) {
                holder.image.setColors(Color.LTGRAY, Color.LTGRAY);
                titleName = wudev.getDevListItemTitle(getBaseContext(), devInfo, null);
            }
            holder.title.setText(titleName);

            SpannableStringBuilder devState = ShareData.getDevTypeCallback().getDevDescTextAndColor(
                    RFGWDNewControlActivity.this, devInfo);
            if (null != devState) {
                holder.txt_desp_line3.setText(devState);
            }

            // dev ICON
            int iconRid = ShareData.getDevTypeCallback().getDevIcon(devInfo);
            if (iconRid != 0) {
                holder.image.setImageRid(iconRid);
            } else {
                holder.image.setImageRid(R.drawable.device_unknown);
            }

            // set the bar click listener
            if(groupPosition == 0) {
                // Failed rows get an empty listener so a recycled row cannot keep a normal bar
                // click.
                holder.setBarClickNormal(devInfo);
            } else {
                holder.setBarFailedClick();
            }

            // Unique only while a group has fewer than 100 children. Example: group 2, child 3
            // gives id 203.
            view.setId(groupPosition * 100 + pos);

            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }


    }

    /**
     * Header model for one group. The counts and both flags are reset and recomputed in
     * initListItemData, and exttype stays null for group 0.
     */
    private class GroupInfo {
        private int groupIcon;
        private int groupTitle;
        private int onlineNum = 0;
        private int offlineNum = 0;
        private int[] exttype;
        private boolean canUpgrade;
        private boolean isUpgrading;
    }

    /**
     * Holder for one child row. setLayout sizes every part in proportion to the row height from
     * getItemHeight.
     */
    public class ChildViewHolder {
        public View bar;
        public TextView title;
        public TextView txt_desp_line2;
        public TextView txt_desp_line3;
        public TextView txt_extra_desp;
        public TextView txt_right_desp;
        public View divider;
        public ImageButton btn_long_click;// operating button2
        public Button btn_long_click_area;
        public BaseButton image;
        public View viewBootom;

        public RelativeLayout rightImgContainer1, rightImgContainer2, rightImgContainer3;
        public ImageView rightImg1, rightImg2, rightImg3;
        public TextView rightText1, rightText2, rightText3;
        public ImageView upgradeTab;
        public ImageView upgradeClicker;

        private float itemHeight;
        /**
         * The rate constants are fractions of itemHeight, except TAB_IMG_HW_RATE, which is the
         * tab's height-to-width ratio.
         */
        private static final float TOP_PADDING_RATE = 0.25f;
        private static final float BOTTOM_PADDING_RATE = 0.25f;
        private static final float TITLE_TEXT_RATE = 0.233f;
        private static final float DESC_TEXT_RATE = 0.183f;
        private static final float IMG_RATE = 0.65f;
        private static final float BUTTON_RATE = 0.4f;
        private static final float BUTTON_ARROW_RATE = 0.25f;
        private static final float BUTTON_ARROW_AREA_RATE = 0.575f;
        private static final float TAB_IMG_HW_RATE = 0.68f;
        private static final float TAB_IMG_HEIGHT_RATE = 0.2f;

        private static final float IMG_LEFT_MARGIN_RATE = 0.167f;
        private static final float IMG_RIGHT_MARGIN_RATE = 0.167f;
        private static final float BUTTON_RIGHT_MARGIN_RATE = 0.167f;
        private static final float DEL_WIDTH_RATE = 1.2f;

        private static final float SLIDE_IMG_WIDTH_RATE = 0.5f;
        private static final float SLIDE_IMG_TOP_MARIN_RATE = 0.15f;
        private static final float SLIDE_IMG_BOTTOM_MARIN_RATE = 0.03f;
        private static final float SLIDE_TEXT_SIZE = 0.14f;
        /**
         * Flat list position of the row minus 1, kept current by getChildView and used as the key
         * for the slide width.
         */
        private int childIndex;

        /**
         * Looks up every sub-view once per inflation. The index given here is replaced on each
         * bind.
         */
        public void initHolderView(View root, int childIndex) {
            image = (BaseButton) root.findViewById(R.id.img_list_defualt);
            title = (TextView) root.findViewById(R.id.txt_list_defualt_desp1);
            upgradeTab = (ImageView) root.findViewById(R.id.tab);
            upgradeClicker = (ImageView) root.findViewById(R.id.tab_clicker);
            txt_desp_line2 = (TextView) root.findViewById(R.id.txt_list_defualt_desp2);
            txt_desp_line3 = (TextView) root.findViewById(R.id.txt_list_defualt_desp3);
            txt_extra_desp = (TextView) root.findViewById(R.id.txt_list_extra_desp);
            txt_right_desp = (TextView) root.findViewById(R.id.txt_list_right_desp);
            this.btn_long_click = (ImageButton) root.findViewById(R.id.ib_air_plug_list_item_lc);
            this.btn_long_click_area = (Button) root.findViewById(R.id.right_arrow_click_area);
            divider = root.findViewById(R.id.top_divider);
            rightImgContainer1 = (RelativeLayout) root.findViewById(R.id.slide_img1_container);
            rightImgContainer2 = (RelativeLayout) root.findViewById(R.id.slide_img2_container);
            rightImgContainer3 = (RelativeLayout) root.findViewById(R.id.slide_img3_container);
            rightImg1 = (ImageView) root.findViewById(R.id.slide_img1);
            rightImg2 = (ImageView) root.findViewById(R.id.slide_img2);
            rightImg3 = (ImageView) root.findViewById(R.id.slide_img3);
            rightText1 = (TextView) root.findViewById(R.id.slide_text1);
            rightText2 = (TextView) root.findViewById(R.id.slide_text2);
            rightText3 = (TextView) root.findViewById(R.id.slide_text3);
            this.bar = root.findViewById(R.id.rel_list_defualt);
            viewBootom = root.findViewById(R.id.view_bottom);
            this.childIndex = childIndex;
        }

        /**
         * The slide width is keyed by a flat list position that counts the group 0 header as row
         * 0. childIndex is updated from the row's flat position on every bind in getChildView.
         */
        private int getListPos(){
            return childIndex + 1;
        }

        /**
         * The arrow area opens the swipe when the list is closed and closes it when it is open.
         */
        public void setArrowSlideClick(){
            btn_long_click_area.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listview.isSwiped()) {
                        listview.cancelSwipe();
                    } else {
                        listview.showRight();
                    }
                }
            });
        }

        @SuppressLint("NewApi") public void setLayout(View root, DevInfo devinfo) {
            // Screen size is refreshed before getItemHeight reads it, so rotation or resizing is
            // picked up on the next bind.
            getActivitySize();
            ScreenUtil.initTextSizeTable(RFGWDNewControlActivity.this);
            itemHeight = getItemHeight();
            // Example with itemHeight 216: title about 63px, top padding 41px, image 140px square
            // with 36px side margins.
            float titleTextPx = 0.29125f * itemHeight;
            float titleTextSize = ScreenUtil.getTextSp((int) titleTextPx);
            float descTextSize = ScreenUtil.getTextSp((int) (itemHeight * 0.22874999f));
            float topPadding = 0.19175f * itemHeight;
            float bottomPadding = itemHeight * 0.20425001f;

            // New params get MATCH_PARENT width; existing params get WRAP_CONTENT, and in both
            // cases height is itemHeight.
            AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams)root.getLayoutParams();
            if (null == layoutParams) {
                layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) itemHeight);
            } else {
                layoutParams.height = (int) itemHeight;
                layoutParams.width = AbsListView.LayoutParams.WRAP_CONTENT;
            }
            root.setLayoutParams(layoutParams);

            android.widget.RelativeLayout.LayoutParams relativelyoutParam;
            android.widget.LinearLayout.LayoutParams lLayoutParams;

            lLayoutParams = (LinearLayout.LayoutParams) bar.getLayoutParams();
            lLayoutParams.height = android.widget.LinearLayout.LayoutParams.MATCH_PARENT;
            lLayoutParams.width = width;
            bar.setLayoutParams(lLayoutParams);

            relativelyoutParam = (RelativeLayout.LayoutParams) image.getLayoutParams();
            relativelyoutParam.height = (int) (IMG_RATE * itemHeight);
            relativelyoutParam.width = relativelyoutParam.height;
            relativelyoutParam.leftMargin = (int) (IMG_LEFT_MARGIN_RATE * itemHeight);
            relativelyoutParam.rightMargin = (int) (IMG_RIGHT_MARGIN_RATE * itemHeight);
            relativelyoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
            image.setLayoutParams(relativelyoutParam);

            divider.setVisibility(View.VISIBLE);

            // set the device image format
            image.setShape(3);
            image.setStyle(2);
            image.setClickable(false);

            relativelyoutParam = (RelativeLayout.LayoutParams) title.getLayoutParams();
            relativelyoutParam.addRule(RelativeLayout.RIGHT_OF, R.id.img_list_defualt);
            relativelyoutParam.topMargin = (int) topPadding;
            if(txt_desp_line3.getVisibility() == View.GONE) { // description line3 GONE
                relativelyoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
            } else { // description line3 VISIBLE
                if(Build.VERSION.SDK_INT >=17) {
                    relativelyoutParam.removeRule(RelativeLayout.CENTER_VERTICAL);
                }
            }
            title.setGravity(Gravity.CENTER_VERTICAL);
            title.setLayoutParams(relativelyoutParam);

            title.setTextSize(titleTextSize);

            relativelyoutParam = (RelativeLayout.LayoutParams)upgradeTab.getLayoutParams();
            // The tab is sized only while its width is still MATCH_PARENT, which is the first
            // layout of this view. Later binds see the computed width and skip it.
            if (relativelyoutParam.width == RelativeLayout.LayoutParams.MATCH_PARENT) {
                relativelyoutParam.height = (int) (TAB_IMG_HEIGHT_RATE * itemHeight);
                relativelyoutParam.width = (int) (relativelyoutParam.height / TAB_IMG_HW_RATE);
                relativelyoutParam.leftMargin = (int) (TAB_IMG_HEIGHT_RATE * relativelyoutParam.height);
                relativelyoutParam.bottomMargin = (int) (titleTextPx * 0.2f);
                upgradeTab.setLayoutParams(relativelyoutParam);
                upgradeTab.setImageResource(R.drawable.update_tab);
            }

            relativelyoutParam = (RelativeLayout.LayoutParams) upgradeClicker.getLayoutParams();
            // The clicker is twice the tab's height and width. Example: itemHeight 216 gives a
            // 43px tab height and an 86px by 252px clicker.
            relativelyoutParam.height = (int) (TAB_IMG_HEIGHT_RATE * itemHeight * 2);
            relativelyoutParam.width = (int) (relativelyoutParam.height / TAB_IMG_HW_RATE * 2);
            relativelyoutParam.leftMargin = (int) (TAB_IMG_HEIGHT_RATE * relativelyoutParam.height);
            relativelyoutParam.bottomMargin = (int) (titleTextPx * 0.2f);
            upgradeClicker.setLayoutParams(relativelyoutParam);

            relativelyoutParam = (RelativeLayout.LayoutParams) txt_desp_line3.getLayoutParams();
            relativelyoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            relativelyoutParam.addRule(RelativeLayout.ALIGN_LEFT, R.id.txt_list_defualt_desp1);
            relativelyoutParam.bottomMargin = (int) bottomPadding;
            txt_desp_line3.setLayoutParams(relativelyoutParam);
            txt_desp_line3.setTextSize(descTextSize);

            relativelyoutParam = (RelativeLayout.LayoutParams) btn_long_click.getLayoutParams();
            relativelyoutParam.height = (int) (itemHeight * BUTTON_ARROW_RATE);
            relativelyoutParam.width = relativelyoutParam.height;
            relativelyoutParam.rightMargin = (int) (itemHeight * BUTTON_RIGHT_MARGIN_RATE);
            btn_long_click.setLayoutParams(relativelyoutParam);

            relativelyoutParam = (RelativeLayout.LayoutParams) btn_long_click_area.getLayoutParams();
            relativelyoutParam.height = (int) itemHeight;
            relativelyoutParam.width = (int) (relativelyoutParam.height * BUTTON_ARROW_AREA_RATE);
            btn_long_click_area.setLayoutParams(relativelyoutParam);

            lLayoutParams = (LinearLayout.LayoutParams)rightImgContainer1.getLayoutParams();
            // Each slide container is 1.2 times the row height, 259px for a 216px row. The same
            // width is registered with the list below.
            lLayoutParams.width = (int) (DEL_WIDTH_RATE * itemHeight);
            rightImgContainer1.setLayoutParams(lLayoutParams);

            relativelyoutParam = (RelativeLayout.LayoutParams) rightImg1.getLayoutParams();
            relativelyoutParam.width = (int)(SLIDE_IMG_WIDTH_RATE * itemHeight);
            relativelyoutParam.height = relativelyoutParam.width;
            relativelyoutParam.topMargin = (int)(SLIDE_IMG_TOP_MARIN_RATE * itemHeight);
            relativelyoutParam.bottomMargin = (int)(SLIDE_IMG_BOTTOM_MARIN_RATE * itemHeight);
            rightImg1.setLayoutParams(relativelyoutParam);
            descTextSize = ScreenUtil.px2sp(RFGWDNewControlActivity.this, itemHeight * SLIDE_TEXT_SIZE);
            rightText1.setTextSize(descTextSize);

            lLayoutParams = (LinearLayout.LayoutParams)rightImgContainer2.getLayoutParams();
            lLayoutParams.width = (int) (DEL_WIDTH_RATE * itemHeight);
            rightImgContainer2.setLayoutParams(lLayoutParams);

            relativelyoutParam = (RelativeLayout.LayoutParams) rightImg2.getLayoutParams();
            relativelyoutParam.width = (int)(SLIDE_IMG_WIDTH_RATE * itemHeight);
            relativelyoutParam.height = relativelyoutParam.width;
            relativelyoutParam.topMargin = (int)(SLIDE_IMG_TOP_MARIN_RATE * itemHeight);
            relativelyoutParam.bottomMargin = (int)(SLIDE_IMG_BOTTOM_MARIN_RATE * itemHeight);
            rightImg2.setLayoutParams(relativelyoutParam);
            descTextSize = ScreenUtil.px2sp(RFGWDNewControlActivity.this, itemHeight * SLIDE_TEXT_SIZE);
            rightText2.setTextSize(descTextSize);

            lLayoutParams = (LinearLayout.LayoutParams)rightImgContainer3.getLayoutParams();
            lLayoutParams.width = (int) (DEL_WIDTH_RATE * itemHeight);
            rightImgContainer3.setLayoutParams(lLayoutParams);

            relativelyoutParam = (RelativeLayout.LayoutParams) rightImg3.getLayoutParams();
            relativelyoutParam.width = (int)(SLIDE_IMG_WIDTH_RATE * itemHeight);
            relativelyoutParam.height = relativelyoutParam.width;
            relativelyoutParam.topMargin = (int)(SLIDE_IMG_TOP_MARIN_RATE * itemHeight);
            relativelyoutParam.bottomMargin = (int)(SLIDE_IMG_BOTTOM_MARIN_RATE * itemHeight);
            rightImg3.setLayoutParams(relativelyoutParam);
            descTextSize = ScreenUtil.px2sp(RFGWDNewControlActivity.this, itemHeight * SLIDE_TEXT_SIZE);
            rightText3.setTextSize(descTextSize);

            WuDev wudev = null;
            if(devinfo != null) {
                wudev = ShareData.getDevTypeCallback().getDevTypeClass(devinfo);
            }
            // A known type gets the full slide width for this flat row; an unknown type gets 0, so
            // the row cannot be swiped.
            if(wudev != null) {
                wudev.getSlideActions(devinfo);
                listview.setSlideWidth(getListPos(), (int) (DEL_WIDTH_RATE * itemHeight));
            } else {
                listview.setSlideWidth(getListPos(), 0);
            }

        }

        /**
         * Shows only the third slide slot, as the edit action. For an unknown type the method
         * returns at once, leaving the slots as a recycled view had them.
         */
        public void setSlideImges(DevInfo devinfo) {
            if(ShareData.getDevTypeCallback().getDevTypeClass(devinfo) == null) {
                return;
            }
            rightImgContainer1.setVisibility(View.GONE);
            rightImgContainer2.setVisibility(View.GONE);
            rightImgContainer3.setVisibility(View.GONE);

            rightImg3.setBackgroundColor(getResources().getColor(R.color.transparent));
            rightImg3.clearColorFilter();

            // the third slide slot holds the edit action
            rightImgContainer3.setVisibility(View.VISIBLE);
            rightImg3.setImageResource(R.drawable.list_slide_edit);
            rightImgContainer3.setBackgroundColor(getResources().getColor(R.color.list_slide_img1));
            rightImg3.setColorFilter(getResources().getColor(R.color.list_slide_upgrade));
            rightText3.setTextColor(getResources().getColor(R.color.list_slide_upgrade));
            rightText3.setText(getString(R.string.common_edit));
            setSlideCallback(rightImgContainer3, 10, devinfo);
        }

        /**
         * Code 10 attaches the edit action; any other code makes the container unclickable.
         */
        private void setSlideCallback(View viewContainer, int res, final DevInfo devInfo) {
            switch (res) {
                case 10:// edit action
                    setEditCallback(viewContainer, devInfo);
                    break;
                default:
                    viewContainer.setClickable(false);
                    break;
            }

        }

        private void setEditCallback(View viewContainer, final DevInfo devInfo) {
            viewContainer.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Closes the swipe before opening the dialog, so the row is back in place
                    // behind it.
                    listview.cancelSwipe();
                    onClickEditImg(devInfo);
                }
            });
        }

        /**
         * A null devinfo leaves any earlier listener on the bar. Taps are ignored while a row is
         * swiped open. If the type's own itemClickAction consumes the tap, nothing else happens;
         * otherwise an online status 0 slave opens the bind dialog.
         */
        public void setBarClickNormal(final DevInfo devinfo) {
            if (devinfo == null) {
                return;
            }

            bar.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listview.isSwiped()) {
                        return;
                    }

                    WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(devinfo);
                    if (wudev == null) {
                        AlertToast.showAlert(getBaseContext(),
                                getString(R.string.unkown_type_state));
                    } else {
                        if (wudev.itemClickAction(RFGWDNewControlActivity.this,
                                devinfo)) {
                            return;
                        }

                        if(devinfo.is_slave && devinfo.is_online && devinfo.obj_status == 0) {
                            onClickEditImg(devinfo);
                        }
                    }
                }
            });
        }

        /**
         * An empty listener replaces a normal bar click that a recycled view might carry.
         */
        public void setBarFailedClick() {
            bar.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
        }


    }

    @Override
    public void CallbackHandler(int event, int obj_handle, int callback_handle) {
        // The base class handles every event first; the cases below add this page's reactions.
        Log.CLib.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d"
                , event, obj_handle, callback_handle));
        super.CallbackHandler(event, obj_handle, callback_handle);
        Log.Annotation.e("---Recv a Handle  mesage, event = " + event);
        switch (event) {
            // Login and info events refresh the whole list, then pass the event to checkStatus.
            case CLib.UE_LOGOUT:
            case CLib.UE_LOGIN_OFFLINE:
            case CLib.UE_LOGIN_ONLINE:
            case CLib.UE_INFO_MODIFY:
            case CLib.UE_LOGIN_ERROR:
                // refresh the list and check the device status
                initListItemData();
                checkStatus(event, obj_handle, dev);
                break;
            case CLib.UE_RFGW_DEV_UPGRDE_ERR:
                AlertToast.showAlert(this, getString(R.string.htchp_firmware_update_fail));
                break;
            // The flag limits cleanup to the first dictionary change after a bind; it is cleared
            // before unBindBid runs.
            case CLib.LA_DICT_MODIFY:
                // the community dictionary changed
                android.util.Log.e("510010", "字典有变化");
                if(isEquesLockResult){
                    android.util.Log.e("5200", "isEquesLockResult");
                    isEquesLockResult = false;
                    unBindBid();
                }
                break;
            case CLib.SAE_COMMON_CTRL_FAILED:
                // A failed control refreshes the list, so the rows show the real device state
                // again.
                initListItemData();
                AlertToast.showAlert(this, getString(R.string.common_fail));
                break;
            default:
                break;
        }
    }

    /**
     * Serial of the last slave sent a join action; null until a bind happens on this page.
     */
    private Long LockSn;
    /**
     * Reads the community dictionary into a map from key text to value text. If the slave's serial
     * has a non-empty value and the ICVSS object exists, device data tied to that value is
     * deleted. This covers the device, alarm messages, ring records and local alarm info. Both
     * dictionary entries, keyed by the value and keyed by the serial, are then removed.
     */
    private void unBindBid() {
        int community_id = LinkageManager.getInstance().getCurrentCommunityId();
        List<LnkgDicExport> dicExportList = LinkageManager.getInstance().getDictOfCommunity(community_id);
        if (dicExportList != null) {
            Map<String, String> map = new HashMap<>();
            for (LnkgDicExport dicExport : dicExportList) {
                map.put(new String(dicExport.key), new String(dicExport.value));
            }
            if (!StringUtils.isEmpty(map.get(LockSn+"")) && ICVSSUserModule.getInstance(null).getIcvss() != null) {
                ICVSSUserModule.getInstance(null).getIcvss().equesDelDevice(map.get(LockSn+""));
                ICVSSUserModule.getInstance(null).getIcvss().equesDelAlarmMessage(map.get(LockSn+""), null, 0x02);
                ICVSSUserModule.getInstance(null).getIcvss().equesDelRingRecord(map.get(LockSn+""), null, 0x02);
                EquesHelper.getHelper(this).deleteAllEquesAlarmInfoByTime(map.get(LockSn+""));
                LinkageManager.getInstance().delDictOfCommunity(community_id, map.get(LockSn+"").getBytes());
                LinkageManager.getInstance().delDictOfCommunity(community_id, (LockSn+"").getBytes());
            }
        }
    }

    /**
     * Builds the gateway's more menu. Menu entries depend on gateway software version, upgrade
     * readiness, vendor flag and gateway model. The click handler matches the label text, so every
     * label must differ from the others.
     */
    private void initMoreMenu() {

        List<MoreMenuData> datas = new ArrayList<MoreMenuData>();
        datas.add(new MoreMenuData(R.drawable.air_plug_menu_settin, getString(R.string.dev_info_title)));
        datas.add(new MoreMenuData(R.drawable.more_menu_reboot, getString(R.string.sys_dev_reroot)));

        // 版本不足1.0.26不支持
        SlaveStatInfo stateInfo = CLib.clLookupSlaveStatInfo(handle);
        // stateInfo can be null, in which case neither version-gated entry is added.
        if(stateInfo != null && stateInfo.isUpperVersion(SUPPORT_CLEAR_VERSION, stateInfo.softVersion)) {
            datas.add(new MoreMenuData(R.drawable.rf_menu_deleteall, getString(R.string.rf_gw_deleteall)));
        }

        DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (devInfo != null && devInfo.isUpgradeRead()) {
            MoreMenuData data = new MoreMenuData(R.drawable.more_menu_upgrade, getString(R.string.more_menu_upgrade));
            datas.add(data);
            // The title's more icon gets the upgrade badge only if this serial has not already
            // been recorded by DevUpgradeRunCheck.
            boolean isExist = DevUpgradeRunCheck.getInstance().findCheckedDev(devInfo.sn);
            if(!isExist) {
                setMoreMenuDrawable(R.drawable.title_more_menu_upgrade);
            }
        }

        if(stateInfo != null && stateInfo.isUpperVersion(SUPPORT_COMPAT_VERSION, stateInfo.softVersion)) {
            datas.add(new MoreMenuData(R.drawable.air_plug_menu_about, getString(R.string.rf_gw_compat_switch)));
            if(isAirplugVendor) {
                datas.add(new MoreMenuData(R.drawable.air_plug_menu_about, getString(R.string.rf_gw_channel_switch)));
            }
        }

        if(RFGWS3Dev.isRFGWS3Dev(devInfo)) {
            if(ConfigUtils.is_support_linkage && LinkageCommunityUtils.isSuperInCurCommunity()) {
                MoreMenuData safeData = new MoreMenuData(R.drawable.more_menu_intelligent_safety, getString(R.string.linage_intelligent_safety));
                datas.add(safeData);
            }

            // 检查是否支持双网络，支持才在更多菜单中添加选项
            if(devInfo != null && devInfo.com_udp_info != null && devInfo.com_udp_info.is_support_dev_wifi_state) {
                MoreMenuData wifiData = new MoreMenuData(R.drawable.more_menu_wifi_mangement, getString(R.string.rf_gw_s3_wifi_management));
                datas.add(wifiData);
            }
        }

        setMoreMenu(true, datas, new CustomDialogInterface.OnClickListener() {

            @Override
            public void onClick(CustomDialogInterface dialog, int which,
                                CharSequence actionID) {
                // Every menu action is blocked while the gateway is offline or unknown.
                if (null == dev || !dev.is_online) {
                    AlertToast.showAlert(RFGWDNewControlActivity.this,
                            getString(R.string.sys_dev_offline));
                    return;
                }
                if (actionID.equals(getString(R.string.dev_info_title))) {
                    UIHelper.showEPlugDevInfoPage(RFGWDNewControlActivity.this, dev);

                } else if (actionID.equals(getString(R.string.sys_dev_reroot))) {
                    CustomSlidDialog.msgDevRebootDialog(
                            RFGWDNewControlActivity.this, dev.handle,
                            MyUtils.formatSnShow(dev.sn)).show();
                } else if (actionID
                        .equals(getString(R.string.more_menu_upgrade))) {
                    //手动升级
                    if (dev.isUpgradeRead()) {
                        // The download callback goes to the list page for the current build, and
                        // this page closes after starting the download.
                        if (ConfigUtils.is_support_group) {
                            dev.upInfo
                                    .setDownLoadCallbackHandler(WujiaListActivity.showUpgradeHandler);
                        } else {
                            dev.upInfo
                                    .setDownLoadCallbackHandler(AirPlugListActivty.showUpgradeHandler);
                        }
                        dev.upInfo.download();
                        RFGWDNewControlActivity.this.finish();
                    }
                } else if (actionID.equals(getString(R.string.rf_gw_deleteall))) {
                    showDeleteAllSlaveDialog(dev.handle, MyUtils.formatSnShow(dev.sn));
                } else if (actionID.equals(getString(R.string.rf_gw_compat_switch))) {
                    // Both mode dialogs start from the gateway's current compatibility mode and
                    // channel; without gateway info the offline toast is shown.
                    RFDevGwInfo gwInfo = RFDevGwInfo.getGwInfoFromDev(dev);
                    if(gwInfo != null) {
                        buildModeAlert(gwInfo.commpat, gwInfo.channel);
                    } else {
                        AlertToast.showAlert(RFGWDNewControlActivity.this, getString(R.string.sys_dev_offline));
                    }
                } else if (actionID.equals(getString(R.string.rf_gw_channel_switch))) {
                    RFDevGwInfo gwInfo = RFDevGwInfo.getGwInfoFromDev(dev);
                    if(gwInfo != null) {
                        buildChannelAlert(gwInfo.commpat, gwInfo.channel);
                    } else {
                        AlertToast.showAlert(RFGWDNewControlActivity.this, getString(R.string.sys_dev_offline));
                    }
                } else if(actionID.equals(getString(R.string.linage_intelligent_safety))) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("handle", handle);
                    UIHelper.showPage(RFGWDNewControlActivity.this, IntelligentSafetyActivity.class, bundle);
                } else if(actionID.equals(getString(R.string.rf_gw_s3_wifi_management))) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("handle", handle);
                    UIHelper.showPage(RFGWDNewControlActivity.this, RFGWWiFiManageActivity.class, bundle);
                }
            }
        });
    }


    /**
     * On confirm, dev is checked and rs stays 4 when it is null, so the error path reports that
     * code. A result of 0 shows success; any other code is passed to showRSErro.
     */
    private void showDeleteAllSlaveDialog(final int handle, String title) {
        final Resources res = getResources();
        final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(this);
        dialog.setMsg(res.getString(R.string.rf_gw_deleteall_msg));
        dialog.setTitle(title);

        dialog.setPositiveButton(res.getString(R.string.common_ok),
                new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        int rs = 4;
                        if(null != dev) {
                            rs = RFDevGwInfo.RFGWDevDelAll(dev);
                        }
                        if (rs == 0) {
                            AlertToast.showAlert(getBaseContext(), res
                                    .getString(R.string.common_success));
                        } else {
                            CLib.showRSErro(getBaseContext(), rs);
                        }
                        dialog.dismiss();
                    }
                });

        dialog.setNegativeButton(res.getString(R.string.common_cancle),
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

        dialog.show();
    }

    /**
     * One full turn every 3 seconds, at constant speed, repeated forever until the animation is
     * cleared.
     */
    private Animation buildRotateAnim() {
        RotateAnimation rotateAnim = new RotateAnimation(0.0f, 360.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        rotateAnim.setFillEnabled(false);
        rotateAnim.setDuration(3000);
        rotateAnim.setInterpolator(new LinearInterpolator());// 不停顿
        rotateAnim.setRepeatCount(Animation.INFINITE);

        return rotateAnim;
    }


    /**
     * Asks for a channel number and sends it with the current compatibility mode kept. Empty text
     * and values outside 1 to 127 are rejected with a toast. Example: "200" is refused, and "77"
     * is sent as (byte) 77. Every accepted value fits a byte without changing sign.
     */
    private void buildChannelAlert(final byte commpat, final byte channel) {
        final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);
        dialog.setTitle(getString(R.string.rf_gw_channel_switch));
        dialog.setEditInputType(InputType.TYPE_CLASS_NUMBER);

        dialog.setEditHintText("1-127, e.g. 1 3 77 79 81 83 94 110");

        dialog.setPositiveButton(getResources().getString(R.string.common_ok),
                new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        int rs;
                        String str = dialog.getEditView().getEditableText()
                                .toString();
                        if (TextUtils.isEmpty(str)) {
                            AlertToast.showAlert(getApplicationContext(),
                                    getString(R.string.rf_gw_channel_no_input));
                            return;
                        }

                        int target;
                        try {
                            target = Integer.parseInt(str);
                        } catch (NumberFormatException e) {
                            // too long to be a channel, reported as out of range below
                            target = 0;
                        }
                        if(target <= 0  || target > 127) {
                            AlertToast.showAlert(getApplicationContext(),
                                    getString(R.string.rf_gw_channel_support));
                            return;
                        }

                        rs = CLib.ClRFGWModeSet(handle, commpat, (byte) target);
                        if (rs == 0) {
                            AlertToast.showAlert(getBaseContext(),
                                    getResources().getString(R.string.common_success));
                        } else {
                            CLib.showRSErro(getBaseContext(), rs);
                        }
                        dialog.dismiss();
                    }
                });
        dialog.setNegativeButton(getResources().getString(R.string.common_cancle),
                new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                    }
                });
        dialog.show();

    }


    /**
     * Lets the user pick compatibility mode 0, 1 or 2 and sends it with the current channel
     * unchanged. The listener is created before the dialog, so the dialog reference is handed in
     * through setDialog.
     */
    private void buildModeAlert(final byte commpat, final byte channel) {

        AlertDialogInterface adi = new AlertDialogInterface() {

            private CustomSlidDialog alertDialog;

            @Override
            public void setDialog(CustomSlidDialog dialog) {
                alertDialog = dialog;
            }

            @Override
            public void onClick(View arg0) {

                byte newPat;
                int id = arg0.getId();
                // The first two view ids map to 0 and 1; any other clicked view maps to 2.
                if (id == R.id.txtv_alert_mode) {
                    newPat = 0;
                    AlertToast.showAlert(getApplicationContext(), getString(R.string.rf_gw_compat_def));
                } else if (id == R.id.txtv_alert_mode_1) {
                    newPat = 1;
                    AlertToast.showAlert(getApplicationContext(), getString(R.string.rf_gw_compat_level) + 1);
                } else {
                    newPat = 2;
                    AlertToast.showAlert(getApplicationContext(), getString(R.string.rf_gw_compat_level) + 2);
                }
                CLib.ClRFGWModeSet(handle, newPat, channel);
                alertDialog.dismiss();
            }
        };
        CustomSlidDialog alertDialog = CustomSlidDialog.viewDialog(this, buildView(adi, commpat), ScreenUtil.dp2px(this, 96));
        // Must run before any tap, because onClick dismisses through this reference.
        adi.setDialog(alertDialog);
        alertDialog.show();
    }

    /**
     * Listener that can also receive the dialog it should dismiss.
     */
    private interface AlertDialogInterface extends OnClickListener {
        public void setDialog(final CustomSlidDialog dialog);
    }

    /**
     * Inflates the three mode choices, marks the current mode as selected and sends every tap to
     * one listener. A commpat other than 0 or 1 selects the third choice.
     */
    @SuppressLint("InflateParams")
    private View buildView(OnClickListener cl, byte commpat) {
        View root = getLayoutInflater().inflate(R.layout.alert_mode_choose, null);
        TextView tev1 = (TextView) root.findViewById(R.id.txtv_alert_mode);
        TextView tev2 = (TextView) root.findViewById(R.id.txtv_alert_mode_1);
        TextView tev3 = (TextView) root.findViewById(R.id.txtv_alert_mode_2);

        // Each view gets its own drawable from a separate call, so their selected states are drawn
        // apart.
        tev1.setBackgroundDrawable(buildBackgroudDrawable());
        tev2.setBackgroundDrawable(buildBackgroudDrawable());
        tev3.setBackgroundDrawable(buildBackgroudDrawable());

        tev2.setText(getString(R.string.rf_gw_compat_level) + 1);
        tev3.setText(getString(R.string.rf_gw_compat_level) + 2);

        if(commpat == 0) {
            tev1.setSelected(true);
        } else if(commpat == 1) {
            tev2.setSelected(true);
        } else {
            tev3.setSelected(true);
        }

        tev1.setOnClickListener(cl);
        tev2.setOnClickListener(cl);
        tev3.setOnClickListener(cl);
        return root;
    }

    /**
     * Builds a new state-list background from a gray and a main-color rounded shape with an 8dp
     * corner radius and a 1-pixel stroke.
     */
    private Drawable buildBackgroudDrawable() {
        int radius = ScreenUtil.dp2px(getBaseContext(), 8);
        int normalClr = getResources().getColor(R.color.gate_gray);
        int selectClr = getResources().getColor(R.color.main_color);
        GradientDrawable gdwNormal = ViewUtils.buildShapeStrokeDrawable(normalClr, normalClr, 1, radius);
        GradientDrawable gdwSelect = ViewUtils.buildShapeStrokeDrawable(selectClr, selectClr, 1, radius);

        return ViewUtils.buildStateListDrawable(null, gdwSelect, gdwSelect, gdwNormal);
    }

}
