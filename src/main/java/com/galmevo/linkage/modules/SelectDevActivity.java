/*
 * Builds the device picker for one linkage module's configuration and writes each selection
 * straight into the config object held in SetModulesTrigerActivity's static field. onCreate reads
 * the intent extras and that config, builds two index-aligned lists in refreshGroupData (top-level
 * rows and their children), then binds ListItemAdapter and expands every group. Rows are built
 * three ways: gateways with their light groups as children, community labels with matching devices
 * as children followed by unlabeled devices, or a flat device list. Each tap on a select icon
 * changes selectDevcieSn or the group list in the config, then rebuilds both lists from the
 * config.
 */
package com.galmevo.linkage.modules;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgGwGroup;
import com.galmevo.linkage.datas.LnkgGwGroupExport;
import com.galmevo.linkage.datas.LnkgLabelExport;
import com.galmevo.linkage.datas.LnkgModuleConfigExport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen state lives in plain fields shared by the builder methods and the adapter's click
 * handlers. Both read and write lnkgModuleConfigExport.
 */
public class SelectDevActivity extends BaseActivity {
    /**
     * Top-level rows. Position i here pairs with position i in devChildeData, so the two lists
     * must always be added to and cleared together.
     */
    private ArrayList<GroupInfo> groupData;
    /**
     * Children of each row. Rows with no children get an empty list rather than no entry, which
     * keeps the indexes aligned.
     */
    private ArrayList<ArrayList<ChildInfo>> devChildeData;
    private ListItemAdapter listAdapter;
    /**
     * Intent extras. These may be null when the screen is started without any.
     */
    private Bundle Extras;
    private AnimatedExpandableListView listDev;
    /**
     * Same object as SetModulesTrigerActivity.lnkgModuleConfigExport, so selections made here are
     * seen by that activity. When null, the list stays empty.
     */
    public LnkgModuleConfigExport lnkgModuleConfigExport;
    /**
     * isLightGroup, isLabel and isSignal are recomputed from the config on every refreshGroupData
     * call. They are not kept from one call to the next.
     */
    private boolean isLightGroup = false;
    private boolean isLabel = false;
    /**
     * True when selectType is 1. Device taps then keep at most one serial in selectDevcieSn, and
     * label rows hide their select icon.
     */
    private boolean isSignal = false;
    /**
     * Icon path used for device rows. It may be null after getIntentData if the extra is absent,
     * which is why the adapter checks for both null and empty.
     */
    private String imgPaths = "";
    private BitmapUtils bitmapUtil;
    /**
     * When true, getAllDevByType keeps only qualifying slave devices instead of its normal filter.
     */
    private boolean isIfDev;

    /**
     * Order matters here. Extras and the config are read first because refreshGroupData and
     * getAllDevByType depend on them. The lists are created before refreshUI clears them, and the
     * data is built before initListView so every group can be expanded by count.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        groupData = new ArrayList<>();
        devChildeData = new ArrayList<>();
        setContentView(R.layout.page_set_modules_dev_activity);
        setTitleVisibility(true);
        setTitle(getString(R.string.label_select_device));
        // Image loader used by the adapter to show imgPaths on device rows.
        if (bitmapUtil == null){
            bitmapUtil = BitmapUtils.getInstance(this);
        }
        // On this first call listAdapter is still null, so only the lists are filled. The adapter
        // is attached right after.
        refreshUI();
        initListView();
    }

    /**
     * Copies the icon path and the isIfDev flag from the extras. It also takes a reference to the
     * shared config, so no copy is made.
     */
    private void getIntentData() {
        Extras = getIntent().getExtras();
        if(Extras != null){
            // Bundle.getString returns null for a missing key, replacing the empty default.
            imgPaths = Extras.getString("img_path");
            isIfDev = Extras.getBoolean("is_if_dev", false);
        }
        lnkgModuleConfigExport = SetModulesTrigerActivity.lnkgModuleConfigExport;
    }

    /**
     * Looks up the expandable list. listDev must be set before initListView or any row click runs.
     */
    @Override
    protected void initSubView() {
        super.initSubView();
        listDev = (AnimatedExpandableListView) findViewById(R.id.list_dev);
    }

    /**
     * Rebuilds the row data and redraws if the adapter already exists.
     */
    private void refreshUI() {
        refreshGroupData();
        if(listAdapter != null){
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears and refills both row lists from the config. Light-group rows come first, then label
     * rows and unlabeled device rows; the flat device list is used only when neither of those
     * modes applies. Each row's isSelect is seeded from the config's selectDevcieSn or gid lists.
     */
    private void refreshGroupData() {
        // Both lists are cleared together. A null config leaves them empty, so the screen shows
        // nothing.
        groupData.clear();
        devChildeData.clear();
        if(lnkgModuleConfigExport == null){
            return;
        }
        // A nonzero result means the configured device types map to a known group type.
        // Light-group mode needs that value.
        int devGroupType = getDevGroupType(lnkgModuleConfigExport.deviceTypes);
        isSignal = (lnkgModuleConfigExport.selectType == 1);
        isLabel = lnkgModuleConfigExport.label;
        // Example: with selectType 1, isSignal is true, so light-group mode stays off even when
        // the config has a group list and a known group type.
        isLightGroup = (lnkgModuleConfigExport.group != null) && !isSignal && (devGroupType != 0);
        // Built once and shared by the label and flat-list branches. In label mode, entries are
        // also flagged with isLabelDev.
        ArrayList<LabelDevInfo> mDevInfos = getAllDevByType(lnkgModuleConfigExport.deviceTypes);
        if(isLightGroup){
            // Each RF gateway becomes a TYPE_GWD row, but only if it has at least one group of
            // devGroupType.
            ArrayList<DevInfo> lightGroupList = UserManager.sharedUserManager().getAllRFDevInfo();
            for(int i = 0 ; i < (lightGroupList != null ? lightGroupList.size() : 0) ; i++){
                // The scan stops at the first null entry rather than skipping it, so anything
                // after a null is not shown.
                if(lightGroupList.get(i) == null){
                    break;
                }
                GroupInfo groupInfo = new GroupInfo();
                groupInfo.dev = lightGroupList.get(i);
                groupInfo.type = GroupInfo.TYPE_GWD;
                LnkgGwGroupExport lnkgGwGroup = null;
                // Finds the config entry for this gateway by matching gwsn to the gateway's sn. If
                // several match, the last one wins.
                for(LnkgGwGroupExport lnkgGwGrou : lnkgModuleConfigExport.group){
                    if(groupInfo.dev != null && lnkgGwGrou.gwsn == groupInfo.dev.sn){
                        lnkgGwGroup = lnkgGwGrou;
                    }
                }
                ArrayList<ChildInfo> lightGroupChildList = new ArrayList<>();
                // Builds one entry per group of the wanted type under this gateway. Each child row
                // takes that entry's master device, whose group_id identifies the group.
                List<UserInfo> groupUserlist = RFDevGwInfo.buildGroupUserInfoByType(lightGroupList.get(i), devGroupType);
                for(int j = 0 ; j < (groupUserlist != null ? groupUserlist.size() : 0) ; j++){
                    if(groupUserlist.get(j) == null){
                        break;
                    }
                    ChildInfo childInfo = new ChildInfo();
                    childInfo.type = ChildInfo.TYPE_LIGHT_GROUP;
                    childInfo.dev = groupUserlist.get(j).getMasterDeviceInfo();
                    // The group_id is cast to int so its boxed value matches the Integer entries
                    // that the click handlers put into gid.
                    if(lnkgGwGroup != null && lnkgGwGroup.gid != null && childInfo.dev != null && lnkgGwGroup.gid.contains((int)childInfo.dev.group_id)){
                        childInfo.isSelect = true;
                    }
                    lightGroupChildList.add(childInfo);
                }
                // A gateway with no matching groups is left out entirely, keeping both lists
                // aligned.
                if(lightGroupChildList.size() > 0){
                    this.groupData.add(groupInfo);
                    this.devChildeData.add(lightGroupChildList);
                }
            }
        }
        // Label mode runs in two passes over mDevInfos. The first builds one row per label from
        // its member devices. The second lists every device that no label claimed.
        if(isLabel){
            List<LnkgLabelExport> curCommunityLabels = LinkageManager.getInstance().getCurCommunityLabels();
            for (int i = 0 ; i < (curCommunityLabels != null ? curCommunityLabels.size() : 0) ; i++){

                if(curCommunityLabels.get(i) == null){
                    break;
                }

                GroupInfo groupInfo = new GroupInfo();
                groupInfo.labelExport = curCommunityLabels.get(i);
                groupInfo.type = GroupInfo.TYPE_LABEL;
                ArrayList<ChildInfo> childInfos = new ArrayList<>();

                for (int j = 0 ; j < (mDevInfos != null ? mDevInfos.size() : 0) ; j++){
                    if (mDevInfos.get(j) == null){
                        break;
                    }

                    // A device belongs to a label when its sn is in the label's devMembers. A
                    // device in two labels appears under both.
                    if (curCommunityLabels.get(i) != null && curCommunityLabels.get(i).devMembers.contains(mDevInfos.get(j).dev.sn)){
                        ChildInfo childInfo = new ChildInfo();
                        childInfo.type = ChildInfo.TYPE_DEV;
                        // Marks the device so the second pass below does not list it again as its
                        // own row.
                        mDevInfos.get(j).isLabelDev = true;
                        childInfo.dev = mDevInfos.get(j).dev;
                        if (lnkgModuleConfigExport != null &&  lnkgModuleConfigExport.selectDevcieSn != null &&  childInfo.dev != null && lnkgModuleConfigExport.selectDevcieSn.contains(childInfo.dev.sn)){
                            childInfo.isSelect = true;
                        }
                        childInfos.add(childInfo);
                    }
                }

                // Labels with no matching devices are not shown.
                if (childInfos.size() > 0){
                    groupData.add(groupInfo);
                    devChildeData.add(childInfos);
                }
            }

            // Unclaimed devices become TYPE_DEV rows after all label rows. Each gets an empty
            // child list.
            for (int i = 0 ; i < (mDevInfos != null ? mDevInfos.size() : 0) ; i++){
                if (mDevInfos.get(i) == null){
                    break;
                }

                if (mDevInfos.get(i).isLabelDev){
                    continue;
                }

                GroupInfo groupInfo = new GroupInfo();

                groupInfo.dev = mDevInfos.get(i).dev;
                groupInfo.type = GroupInfo.TYPE_DEV;
                if (lnkgModuleConfigExport != null &&  lnkgModuleConfigExport.selectDevcieSn != null &&  groupInfo.dev != null && lnkgModuleConfigExport.selectDevcieSn.contains(groupInfo.dev.sn)){
                    groupInfo.isSelect = true;
                }

                groupData.add(groupInfo);
                devChildeData.add(new ArrayList<ChildInfo>());
            }
        }
        // Flat mode: every filtered device becomes a childless TYPE_DEV row, selected when its sn
        // is in selectDevcieSn.
        if(!isLabel && !isLightGroup){

            for (int i = 0 ; i < (mDevInfos != null ? mDevInfos.size() : 0) ; i++){
                if (mDevInfos.get(i) == null){
                    break;
                }
                GroupInfo groupInfo = new GroupInfo();
                groupInfo.dev = mDevInfos.get(i).dev;
                groupInfo.type = GroupInfo.TYPE_DEV;
                if (lnkgModuleConfigExport != null &&  lnkgModuleConfigExport.selectDevcieSn != null &&  groupInfo.dev != null && lnkgModuleConfigExport.selectDevcieSn.contains(groupInfo.dev.sn)){
                    groupInfo.isSelect = true;
                }

                groupData.add(groupInfo);
                devChildeData.add(new ArrayList<ChildInfo>());
            }
        }
        // Needed after a tap, because the handlers call this method directly rather than
        // refreshUI.
        if(listAdapter != null){
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Flattens the user's devices into one list: each device, followed by one virtual linkage
     * device per slave. Example: two devices, the first with num_slave 3, give a list of five
     * entries.
     */
    private ArrayList<DevInfo> getAllDevInfoVirtual() {
        ArrayList<DevInfo> devList = new ArrayList<>();
        ArrayList<DevInfo> gwdList = UserManager.getAllDevInfo(false);
        if(gwdList == null){
            return devList;
        }
        Log.Activity.e("xxxxddddd------dev_num = " + gwdList.size());
        for(DevInfo dev : gwdList){
            devList.add(dev);
            if(dev.num_slave > 0){
                Log.Activity.e("xxxxddddd------rf num_slave = " + dev.num_slave);
            }
            // Assumes objs holds at least num_slave entries and that each one is a Slave.
            // Otherwise the cast or the index fails.
            for (int i = 0; i < dev.num_slave; i++) {// 增加rf设备
                DevInfo lkDev = dev.buildRFSlaveVirtualLkDev((Slave)dev.objs[i]);
                devList.add(lkDev);
            }
        }
        Log.Activity.e("xxxxddddd------devList = " + devList.size());
        return devList;
    }

    /**
     * 获取设备所属分组的类型
     * @param deviceTypes 设备主类型-子类型列表<主类型，子类型列表><8,[0,2]>
     * @return  设备分组信息的组类型，无法识别时返回0
     */
    private int getDevGroupType(HashMap<Integer, ArrayList<Integer>> deviceTypes) {
        // Example: for {8:[0,2]} it asks for type (8,0), then (8,2), and returns the group type of
        // the first non-null result. With several main types, HashMap iteration order decides
        // which type is tried first. An empty or null sub-type list is looked up with sub-type 0.
        if(deviceTypes != null && deviceTypes.size() > 0){// 可能有多个主类型
            for(Map.Entry<Integer, ArrayList<Integer>> group : deviceTypes.entrySet()){// 遍历主类型
                int type = group.getKey();// 主类型
                ArrayList<Integer> subTypes = group.getValue();// 子类型列表
                if(subTypes == null || subTypes.size() <= 0){// 子类型列表为空，则获取类型对象的组类型
                    WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(type, 0);// 默认子类型
                    if(wuDev == null){
                        continue;
                    }
                    return wuDev.getGroupType();// 获取设备所属分组的类型
                }
                for(int subType : subTypes){// 取第一个能识别的子类型
                    WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(type, subType);// 获取主类型对象
                    if(wuDev == null){
                        continue;
                    }
                    return wuDev.getGroupType();// 获取设备所属分组的类型
                }
            }
        }
        return 0;// 返回默认分组
    }

    /**
     * Keeps the devices from getAllDevInfoVirtual whose types appear in deviceTypes, then applies
     * either the isIfDev filter or the normal one. A null or empty map returns an empty list
     * without scanning any devices.
     */
    private ArrayList<LabelDevInfo> getAllDevByType(HashMap<Integer, ArrayList<Integer>> deviceTypes){
        ArrayList<LabelDevInfo> devList = new ArrayList<>();

        if(deviceTypes == null || deviceTypes.size() <= 0){
            return devList;
        }

        ArrayList<DevInfo> gwdList = getAllDevInfoVirtual();
        for (DevInfo devInfo :gwdList){
            // The device's sub_type is matched against the map key, and its ext_type against the
            // listed sub-types.
            if(deviceTypes.containsKey(devInfo.sub_type)){// 先判断主类型
                ArrayList<Integer> subType = deviceTypes.get(devInfo.sub_type);// 获取对应主类型的子类型列表
                // This reduces to: a null or empty sub-type list accepts any ext_type; otherwise
                // the ext_type must be listed.
                if((subType != null && subType.size() > 0 && subType.contains(devInfo.ext_type)) || subType == null || (subType != null && subType.size() <= 0)){// 再判断子类型
                    // Only slaves are kept in this mode. An online slave needs isSupportLa. A
                    // slave with obj_status 2 also needs its master, found through main_handle, to
                    // pass isSupportLa.
                    if(isIfDev){
                        if(devInfo.is_slave && devInfo.is_online && devInfo.isSupportLa()){
                            LabelDevInfo labelDevInfo = new LabelDevInfo();
                            labelDevInfo.dev = devInfo;
                            devList.add(labelDevInfo);
                        }else if(devInfo.is_slave && devInfo.obj_status == 2 && devInfo.isSupportLa()) {// 子设备离线，根据rfid选择属于该网关的子设备
                            DevInfo master = MyUtils.getDevByHandle(devInfo.main_handle, isPhoneUser);
                            if(master.isSupportLa()){// 子设备所属的网关
                                LabelDevInfo labelDevInfo = new LabelDevInfo();
                                labelDevInfo.dev = devInfo;
                                devList.add(labelDevInfo);
                            }
                        }
                    }else {// 普通设备
                        // Non-slave devices are always kept. Slaves are dropped when obj_status is
                        // 0 or 1.
                        if(!devInfo.is_slave || (devInfo.is_slave && devInfo.obj_status != 0 && devInfo.obj_status != 1)){// 子设备过滤新设备
                            LabelDevInfo labelDevInfo = new LabelDevInfo();
                            labelDevInfo.dev = devInfo;
                            devList.add(labelDevInfo);
                        }
                    }
                }
            }
        }
        return devList;
    }

    private ArrayList<LabelDevInfo> getTestData(){
        ArrayList<LabelDevInfo> devList = new ArrayList<>();
        ArrayList<DevInfo> gwdList = UserManager.getAllDevInfo(false);
        if(gwdList == null){
            return devList;
        }
        Log.Activity.e("xxxxddddd------dev_num = " + gwdList.size());
        for(DevInfo dev : gwdList){
            LabelDevInfo labelDevInfo = new LabelDevInfo();
            labelDevInfo.dev = dev;
            devList.add(labelDevInfo);
            for (int i = 0; i < dev.num_slave; i++) {// 增加rf设备
                DevInfo slave = dev.buildRFSlaveVirtualLkDev((Slave)dev.objs[i]);
                if(slave.obj_status != 0 && slave.obj_status != 1){
                    LabelDevInfo labelInfo = new LabelDevInfo();
                    labelInfo.dev = slave;
                    devList.add(labelInfo);
                }
            }
        }
        Log.Activity.e("xxxxddddd------devList = " + devList.size());
        return devList;
    }

    /**
     * Binds the adapter to listDev, removes the divider and group arrow, and opens every group
     * built so far.
     */
    private void initListView() {
        listAdapter = new ListItemAdapter();
        listDev.setAdapter(listAdapter);
        listDev.setDivider(null);
        listDev.setGroupIndicator(null);

        if (listAdapter != null) {
            // Groups are expanded by index, so groupData must already be filled. Groups added by
            // later refreshes are not expanded here.
            for (int i = 0; i < groupData.size(); i++) {
                listDev.expandGroup(i);
            }
        }
    }

    /**
     * Reads groupData and devChildeData by position. The base class asks for children through
     * getRealChildrenCount and getRealChildView.
     */
    class ListItemAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
        /**
         * Ids are plain positions, and the lists are rebuilt after every tap, so ids are not
         * stable.
         */
        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public int getGroupCount() {
            return groupData != null ? groupData.size() : 0;
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            // Expects groupPosition to be a valid index, which holds because both lists always
            // have the same length.
            List<ChildInfo> list = devChildeData.get(groupPosition);
            return list != null ? list.size() : 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupData != null && groupData.size() > 0 ? groupData.get(groupPosition) : null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            List<ChildInfo> list = devChildeData.get(groupPosition);
            return list != null && list.size() > 0 ? list.get(childPosition) : null;
        }

        /**
         * getGroupId and getChildId return positions, so ids repeat across groups and change after
         * a rebuild.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Fills one top-level row: its name, its icon by row type, and a select icon whose state
         * is derived from the children. Tapping the row toggles expansion, while tapping the
         * select icon changes the selection.
         */
        @Override
        public View getGroupView(final int groupPosition, boolean paramBoolean, View paramView, ViewGroup parent) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            ViewHolder holder;
            /* 判断是否重用已有的View对象 */
            final GroupInfo dev = groupData.get(groupPosition);
            // Reuses a recycled row when given one. The holder is kept in the view's tag.
            if (paramView == null) {
                holder = new ViewHolder(inflater);
                paramView = holder.itemRoot;
                paramView.setTag(holder);
            } else
                holder = (ViewHolder) paramView.getTag();
            /* 修改View的内容填充 */
            if (dev == null) {
                // A null row entry is returned without being filled.
                return paramView;
            }
            if(dev.type == GroupInfo.TYPE_LABEL){
                if(dev.labelExport != null){
                    holder.txvDevName.setText(dev.labelExport.name);
                }
            }else{
                holder.txvDevName.setText(WuDev.getWuDevName(dev.dev));
            }
            // Tapping the row body only opens or closes the group. Selection is handled by the
            // listener on imvIsSelect.
            holder.rlAllSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listDev.isGroupExpanded(groupPosition)) {
                        listDev.collapseGroup(groupPosition);
                    } else {
                        listDev.expandGroup(groupPosition);
                    }
                }
            });
            ArrayList<ChildInfo> childInfos = null;
            if(devChildeData != null || devChildeData.size() > groupPosition){
                childInfos = devChildeData.get(groupPosition);
            }
            // With children, the row's flag is overwritten from them. Example: three children with
            // the second unselected break at i = 1, giving false; all selected let i reach 3,
            // giving true. A row without children keeps its own flag.
            if(childInfos != null && childInfos.size() > 0){
                int i = 0;
                for(; i < childInfos.size() ; i++){
                    if(!childInfos.get(i).isSelect){
                        dev.isSelect = false;
                        break;
                    }
                }
                if(i >= childInfos.size()){
                    dev.isSelect = true;
                }
            }
            // Group icons are tinted white; child rows re-tint the same view blue, so recycled
            // views are covered either way.
            holder.imvAllSelect.setColorFilter(getResources().getColor(R.color.white));
            if(dev.isSelect){
                holder.imvIsSelect.setImageResource(R.drawable.img_group_dev_select);
            }else{
                holder.imvIsSelect.setImageResource(R.drawable.img_group_dev_unselect);
            }
            // Reset to visible first, since a recycled view may have been hidden by a label row.
            holder.imvIsSelect.setVisibility(View.VISIBLE);
            if(dev.type == GroupInfo.TYPE_LABEL){
                holder.imvAllSelect.setImageResource(R.drawable.tab_label);
                // In single-select mode, label rows cannot be selected as a whole.
                if(isSignal){
                    holder.imvIsSelect.setVisibility(View.GONE);
                }
            }else if(dev.type == GroupInfo.TYPE_GWD){
                // Gateway rows use the icon for the gateway's device type. Device rows use
                // imgPaths when it is set.
                int devIconId = ShareData.getDevTypeCallback().getDevIcon(dev.dev);
                holder.imvAllSelect.setImageResource(devIconId);
            }else {
                if(imgPaths != null && !imgPaths.isEmpty()){
                    bitmapUtil.display(holder.imvAllSelect, imgPaths);
                }
            }

            // Rebound on each call because a recycled view still carries the listener for its
            // previous row.
            holder.setGroupOnclick(dev, childInfos);
            return paramView;
        }

        /**
         * Fills a child row: indented, with no background, a blue-tinted icon, the device name,
         * and its own select toggle.
         */
        @Override
        public View getRealChildView(int groupPosition, int childPosition, boolean paramBoolean, View paramView, ViewGroup parent) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            ViewHolder holder;
            ArrayList<ChildInfo> lightGroupChildList = null;
            ChildInfo dev = null;
            if((devChildeData != null || devChildeData.size() > groupPosition) ){
                lightGroupChildList = devChildeData.get(groupPosition);
                if(lightGroupChildList != null && lightGroupChildList.size() > childPosition){
                    dev = lightGroupChildList.get(childPosition);
                }
            }
            /* 判断是否重用已有的View对象 */
            if (paramView == null) {
                // Group and child rows use the same layout and holder type, so recycled views can
                // come from either.
                holder = new ViewHolder(inflater);
                paramView = holder.itemRoot;
                paramView.setTag(holder);
            } else
                holder = (ViewHolder) paramView.getTag();
            /* 修改View的内容填充 */
            int paddingDp = parent.getContext().getResources().getDimensionPixelSize(R.dimen.bsvw_control_height_default);
            // Left padding equal to a default control height offsets children from their group.
            holder.rlAllSelect.setPadding(paddingDp, 0, 0, 0);
            holder.rlSelect.setBackgroundDrawable(null);
            holder.imvAllSelect.setColorFilter(getResources().getColor(R.color.main_blue));
            // Light-group children use a fixed icon, while device children use imgPaths when it is
            // set.
            if(dev.type == ChildInfo.TYPE_LIGHT_GROUP){
                holder.imvAllSelect.setImageResource(R.drawable.ic_linkage_light_group);
            }else{
                if(imgPaths != null && !imgPaths.isEmpty()){
                    bitmapUtil.display(holder.imvAllSelect, imgPaths);
                }
            }

            if(dev.isSelect){
                holder.imvIsSelect.setImageResource(R.drawable.img_group_dev_select);
            }else{
                holder.imvIsSelect.setImageResource(R.drawable.img_group_dev_unselect);
            }
            holder.txvDevName.setText(WuDev.getWuDevName(dev.dev));
            holder.setChildOnclick(dev);
            return paramView;
        }

        /**
         * Views of the shared row layout, plus the select-icon listeners that write into the
         * config.
         */
        class ViewHolder {
            public View itemRoot;
            public RelativeLayout rlAllSelect;
            public RelativeLayout rlSelect;
            public ImageView imvAllSelect;
            public ImageView imvIsSelect;
            public TextView txvDevName;

            public ViewHolder(LayoutInflater inflater) {
                // Inflated with no parent, so the list view lays out the root later.
                itemRoot = inflater.inflate(R.layout.listview_style_linkage_select_dev, null);
                rlAllSelect = (RelativeLayout) itemRoot.findViewById(R.id.rl_dev_select);
                rlSelect = (RelativeLayout) itemRoot.findViewById(R.id.rel_dev);
                imvAllSelect = (ImageView) itemRoot.findViewById(R.id.imv_dev_icon);
                txvDevName = (TextView) itemRoot.findViewById(R.id.txv_dev_name);
                imvIsSelect = (ImageView) itemRoot.findViewById(R.id.img_is_select);
            }

            /**
             * Toggles one child and mirrors the new state into the config, then rebuilds the rows.
             */
            public void setChildOnclick(final ChildInfo childInfo) {
                imvIsSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(childInfo == null || childInfo.dev == null){
                            return;
                        }
                        // Flipped first, because the branches below read the new value.
                        childInfo.isSelect = !childInfo.isSelect;
                        if(childInfo.type == ChildInfo.TYPE_DEV){// 设备
                            if(lnkgModuleConfigExport.selectDevcieSn == null){
                                lnkgModuleConfigExport.selectDevcieSn = new ArrayList<>();
                            }
                            // Example: with serials A and B listed, selecting C leaves only C.
                            // Deselecting leaves the list empty.
                            if(isSignal){// 单选
                                lnkgModuleConfigExport.selectDevcieSn.clear();
                                if(childInfo.isSelect){
                                    lnkgModuleConfigExport.selectDevcieSn.add(childInfo.dev.sn);
                                }
                            }else{// 多选
                                if(childInfo.isSelect){
                                    lnkgModuleConfigExport.selectDevcieSn.add(childInfo.dev.sn);
                                }else{
                                    lnkgModuleConfigExport.selectDevcieSn.remove(childInfo.dev.sn);
                                }
                            }
                        } else {// 设备分组
                            // For light-group children, the config entry is looked up by gwsn
                            // equal to the child's device sn. Light-group children only exist when
                            // the config's group list is non-null, which this loop relies on.
                            LnkgGwGroupExport groupExport = null;
                            for (LnkgGwGroupExport lnkgGwGrou : lnkgModuleConfigExport.group) {
                                if (lnkgGwGrou.gwsn == childInfo.dev.sn) {
                                    groupExport = lnkgGwGrou;
                                }
                            }
                            // Selecting adds the child's group_id, creating the entry or its gid
                            // list if needed.
                            if(childInfo.isSelect){
                                if(groupExport == null){
                                    LnkgGwGroup lnkgGwGroup = new LnkgGwGroup();
                                    lnkgGwGroup.gwsn = childInfo.dev.sn;
                                    lnkgGwGroup.gid = new ArrayList<>();
                                    lnkgGwGroup.gid.add((int) childInfo.dev.group_id);
                                    groupExport = new LnkgGwGroupExport(lnkgGwGroup);
                                    lnkgModuleConfigExport.group.add(groupExport);
                                }else if (groupExport.gid == null){
                                    groupExport.gid = new ArrayList<>();
                                    groupExport.gid.add((int) childInfo.dev.group_id);
                                }else {
                                    groupExport.gid.add((int) childInfo.dev.group_id);
                                }
                            }else{
                                // Deselecting removes the group_id, and drops the whole entry once
                                // its gid list is empty.
                                if (groupExport != null && groupExport.gid != null && groupExport.gid.contains((int)childInfo.dev.group_id)){
                                    // Boxing to Integer makes List.remove take the remove(Object)
                                    // overload instead of removing by index.
                                    groupExport.gid.remove(new Integer((int)childInfo.dev.group_id));
                                    if (groupExport.gid.size() <= 0){
                                        lnkgModuleConfigExport.group.remove(groupExport);
                                    }
                                }
                            }
                        }
                        // Rebuilds all rows as new objects from the config, so group flags and
                        // child flags match what was saved.
                        refreshGroupData();
                    }
                });
            }

            /**
             * Toggles a whole row: the new state is copied to every child, then written into the
             * config according to the row type.
             */
            public void setGroupOnclick(final GroupInfo groupInfo, final ArrayList<ChildInfo> childInfos) {
                imvIsSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(groupInfo == null){
                            return;
                        }
                        // The loop sets the children held by this listener. The rebuild at the end
                        // replaces them anyway.
                        groupInfo.isSelect = !groupInfo.isSelect;
                        if(childInfos != null && childInfos.size() > 0){
                            for(int i = 0; i < childInfos.size() ; i++){
                                childInfos.get(i).isSelect = groupInfo.isSelect;
                            }
                        }
                        // Device rows follow the same single- and multi-select rules as device
                        // children.
                        if(groupInfo.type == GroupInfo.TYPE_DEV){// 设备
                            if(groupInfo.dev == null){
                                return;
                            }
                            if(lnkgModuleConfigExport.selectDevcieSn == null){
                                lnkgModuleConfigExport.selectDevcieSn = new ArrayList<>();
                            }
                            if(isSignal){// 单选
                                lnkgModuleConfigExport.selectDevcieSn.clear();
                                if(groupInfo.isSelect){
                                    lnkgModuleConfigExport.selectDevcieSn.add(groupInfo.dev.sn);
                                }
                            }else{// 多选
                                if(groupInfo.isSelect){
                                    lnkgModuleConfigExport.selectDevcieSn.add(groupInfo.dev.sn);
                                }else{
                                    lnkgModuleConfigExport.selectDevcieSn.remove(groupInfo.dev.sn);
                                }
                            }
                        }else if(groupInfo.type == GroupInfo.TYPE_GWD){
                            if(groupInfo.dev == null){
                                return;
                            }
                            LnkgGwGroupExport groupExport = null;
                            for(LnkgGwGroupExport lnkgGwGrou : lnkgModuleConfigExport.group){
                                if(lnkgGwGrou.gwsn == groupInfo.dev.sn){
                                    groupExport = lnkgGwGrou;
                                }
                            }
                            if(groupInfo.isSelect){
                                if(groupExport == null){
                                    LnkgGwGroup lnkgGwGroup = new LnkgGwGroup();
                                    lnkgGwGroup.gwsn = groupInfo.dev.sn;
                                    lnkgGwGroup.gid = new ArrayList<>();
                                    if(childInfos != null && childInfos.size() > 0){
                                        for(int i = 0; i < childInfos.size() ; i++){
                                            lnkgGwGroup.gid.add((int) childInfos.get(i).dev.group_id);
                                        }
                                    }
                                    groupExport = new LnkgGwGroupExport(lnkgGwGroup);
                                    lnkgModuleConfigExport.group.add(groupExport);
                                }else if (groupExport.gid == null){
                                    groupExport.gid = new ArrayList<>();
                                    if(childInfos != null && childInfos.size() > 0){
                                        // This copy stops at the first null child or null device
                                        // rather than skipping it.
                                        for(int i = 0; i < childInfos.size() && childInfos.get(i) != null && childInfos.get(i).dev != null; i++){
                                            groupExport.gid.add((int) childInfos.get(i).dev.group_id);
                                        }
                                    }
                                }else {
                                    if(childInfos != null && childInfos.size() > 0){
                                        for(int i = 0; i < childInfos.size() ; i++){
                                            // An id is added only if missing, so selecting a
                                            // partly selected gateway fills in the gaps without
                                            // duplicates.
                                            if(!groupExport.gid.contains((int) childInfos.get(i).dev.group_id))
                                            groupExport.gid.add((int) childInfos.get(i).dev.group_id);
                                        }
                                    }
                                }
                            }else{
                                // Removes the whole gateway entry, including ids that were
                                // selected one by one.
                                if(groupExport != null){
                                    lnkgModuleConfigExport.group.remove(groupExport);
                                }
                            }
                        }else{// 标签
                            // Label rows: the list is created even in single-select mode. There
                            // the label's icon is hidden and nothing else changes.
                            if(lnkgModuleConfigExport.selectDevcieSn == null){
                                lnkgModuleConfigExport.selectDevcieSn = new ArrayList<>();
                            }
                            // In multi-select mode, each member's sn is added once on select and
                            // removed on deselect.
                            if(!isSignal){// 多选
                                if(groupInfo.isSelect){
                                    if(childInfos != null && childInfos.size() > 0){
                                        for(int i = 0; i < childInfos.size() ; i++){
                                            if(!lnkgModuleConfigExport.selectDevcieSn.contains(childInfos.get(i).dev.sn))
                                            lnkgModuleConfigExport.selectDevcieSn.add(childInfos.get(i).dev.sn);
                                        }
                                    }
                                }else{
                                    if(childInfos != null && childInfos.size() > 0){
                                        for(int i = 0; i < childInfos.size() ; i++){
                                            lnkgModuleConfigExport.selectDevcieSn.remove(childInfos.get(i).dev.sn);
                                        }
                                    }
                                }
                            }
                        }
                        // Rebuilds so every row, including other labels that share these devices,
                        // shows the updated selection.
                        refreshGroupData();
                    }
                });
            }
        }
    }

    /**
     * A top-level row. type decides which field is used: labelExport for TYPE_LABEL, dev
     * otherwise.
     */
    class GroupInfo{
        public static final int TYPE_GWD = 0x01;// 设备分组
        public static final int TYPE_LABEL = 0x02;// 标签
        public static final int TYPE_DEV = 0x03;// 设备
        public DevInfo dev;
        public int type;
        public boolean isSelect = false;
        public LnkgLabelExport labelExport;
    }
    /**
     * A child row. type tells a gateway's light group apart from a plain device under a label.
     */
    class ChildInfo{
        public static final int TYPE_LIGHT_GROUP = 0x01;// 灯光分组
        public static final int TYPE_DEV = 0x02;// 设备
        public DevInfo dev;
        public int type;
        public boolean isSelect = false;
    }
    /**
     * A filtered device. isLabelDev is set while building label rows, so the device is not listed
     * again on its own.
     */
    class LabelDevInfo{
        public DevInfo dev;
        public boolean isLabelDev = false;
    }
}
