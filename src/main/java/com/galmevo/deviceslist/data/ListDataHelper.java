/*
 * Builds the rows of the grouped device list as DevLabelItem objects. Each public filter method
 * fills a caller's groupDatas list with headers and childDatas with one child list per header,
 * keeping the two lists index-aligned so that the children of header i sit at childDatas index i.
 * Device data comes from several places: the current community's devices via LinkageManager, RF
 * remotes and virtual slaves built from those devices, LAN probe results from CLib, and camera
 * entries cached by setEquesDev and setEzDev. The singleton keeps those cached camera lists, along
 * with the community id that was current when each list arrived, and it adds them to results only
 * while that community is still current. buildChildItem turns a single DevInfo into a styled child
 * row, and every grouping path uses it.
 */
package com.galmevo.deviceslist.data;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.eques.entity.EquesDevList;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFGWDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WuGroup;
import com.ixnezo.devtype.WukongENHDev;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.label.DevLabelItem;
import com.galmevo.linkage.label.LabelHelper;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 列表界面的数据操作辅助类
 */
public class ListDataHelper {

    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static ListDataHelper sInstance;
    private ArrayList<DevInfo> wifiDevs = new ArrayList<DevInfo>();

    /**
     * Threshold for isNeedMerge. Once a special group's running device total goes past 3, that
     * group's later children are built in simple mode.
     */
    private static final int DEV_MERGE_NUM = 3;


    /**
     * Filled by setEquesDev. isEquesData records that setEquesDev has run, and commIdBackup holds
     * the community id from the last non-empty load. It starts at -1, so these entries are added
     * only once a real id has been stored and still matches.
     */
    private List<DevInfo> equesInfos = new ArrayList<DevInfo>();
    private boolean isEquesData;
    private int commIdBackup = -1;

    /**
     * Holds the EZ camera entries, filled by setEzDev. It follows the same rules as the Eques
     * fields: isEzData is the loaded flag and ezCommIdBackup is the community id, starting at -1.
     */
    private List<DevInfo> ezInfos = new ArrayList<DevInfo>();
    private boolean isEzData;
    private int ezCommIdBackup = -1;


    /**
     * The constructor is private, so the only instance comes from getInstance.
     */
    private ListDataHelper() {

    }

    /**
     * Uses double-checked creation. The outer null test skips the lock once the instance exists,
     * and the inner test stops a thread that was waiting on the lock from building a second
     * instance.
     */
    public static ListDataHelper getInstance(){
        if(sInstance == null){
            synchronized (ListDataHelper.class) {
                if(sInstance == null){
                    sInstance = new ListDataHelper();
                }
            }
        }
        return sInstance;
    }



    /********************************************************************************/
    /** ----------------------------   创建列表分组项及其子项 ---------------------------- **/
    /********************************************************************************/

    /**
     * 过滤出用于创建分组界面的设备数据
     *
     * @param groupDatas   分组界面展示的数据
     * @param childDatas   子项数据
     * @return      成功返回true 否则false
     */
    public boolean filterDevToGroup(Context context, List<DevLabelItem> groupDatas, List<List<DevLabelItem>> childDatas) {
        // If either list is null, the method returns false and leaves both lists untouched.
        if (groupDatas == null || childDatas == null){
            return false;
        }
        // Both lists must start empty, because filterSpecialDevToGroup finds a header and its
        // child list by the same position in its local group list.
        groupDatas.clear();
        childDatas.clear();

        // 首先根据需求过滤出特殊分组设备
        List<DevInfo> devInfos = getAllWifiRfDevs();
        // Builds one header per device group, with that group's devices as children. Devices whose
        // type is unknown, or that do not support groups, are left out here.
        filterSpecialDevToGroup(context, groupDatas, childDatas, devInfos);

        // Sorting runs before the other groups are added. The unbind group is later inserted at
        // index 0 and the LAN group is appended at the end, so both keep fixed positions outside
        // the sorted block.
        LabelHelper.getInstance().sortGroupAndChildList(groupDatas, childDatas, 2);
        // 过滤空调的遥控器
        handleWukongRcPanel(context, groupDatas, childDatas);
        // 过滤未绑定的从机设备
        filterUnBindDevToGroup(context, groupDatas, childDatas);
        // 过滤扫描到的局域网设备
        filterLanScanDevToGroup(context, groupDatas, childDatas);

        // Returns true even when no group at all was produced.
        return true;
    }

    /**
     * 过滤出用于创建主从机分组界面的设备数据
     *
     * @param groupDatas   分组界面展示的数据
     * @param childDatas   子项数据
     * @return      成功返回true 否则false
     */
    public boolean filterGwDevToGroup(Context context, List<DevLabelItem> groupDatas, List<List<DevLabelItem>> childDatas) {
        // 首先根据需求过滤出wifi设备(RF网关和WIFI设备)
        List<DevInfo> devInfos = getAllWifiDevs();
        // getAllWifiDevs always returns a new list, so only emptiness matters below. With no
        // devices, the gateway and remote groups are skipped, but the unbind and LAN groups can
        // still appear.
        if (groupDatas == null || childDatas == null) {
            return false;
        }
        groupDatas.clear();
        childDatas.clear();

        if (devInfos != null && ! devInfos.isEmpty()) {
            // Calls the private overload with the same name. It appends one header per RF gateway
            // and then a final remote group.
            filterGwDevToGroup(context, groupDatas, childDatas, devInfos);
        }

        // 过滤未绑定的从机设备
        filterUnBindDevToGroup(context, groupDatas, childDatas);
        // 过滤扫描到的局域网设备
        filterLanScanDevToGroup(context, groupDatas, childDatas);

        return true;
    }

    /********************************************************************************/
    /** ----------------------------   创建遥控器分组 --------------------------------- **/
    /********************************************************************************/
    /**
     * 生成遥控器透传标签分组界面的设备数据
     *
     * @param groupDatas   分组界面展示的数据
     * @param childDatas   子项数据
     * @return      成功返回true 否则false
     */
    public boolean filterRemoterToClassic(Context context, List<DevLabelItem> groupDatas, List<List<DevLabelItem>> childDatas) {
        // 透传分组列表项数据
        DevLabelItem labelItem = new DevLabelItem();
        // This header is inserted at index 0 without clearing the lists, so anything the caller
        // already had shifts down one place.
        labelItem.devIsChild = false;
        labelItem.devIcon = R.drawable.tab_dev;
        labelItem.devAttr = 0;
        labelItem.devType = 5;
        // If the method returns false below, this header stays in groupDatas with no matching
        // child list at index 0.
        groupDatas.add(0, labelItem);

        // 透传分组子项数据
        List<DevInfo> devInfos = new ArrayList<>();
        // Only the remote entries that RFDevGwInfo.buildRmtCtrlDevInfo expands from each RF device
        // become children. The RF devices themselves are not listed.
        List<DevInfo> rfDevInfos = UserManager.sharedUserManager().getAllRFDevInfo();
        if (rfDevInfos != null && rfDevInfos.size() != 0) {
            for (DevInfo tmpInfo : rfDevInfos) {
                if(tmpInfo == null){
                    continue;
                }
                List<DevInfo> list = RFDevGwInfo.buildRmtCtrlDevInfo(tmpInfo);
                devInfos.addAll(list);
            }
            // If the RF devices expand to no remotes, the method returns false and adds no child
            // list.
            if(devInfos.size() == 0){
                return false;
            }
            List<DevLabelItem> childList = new ArrayList<DevLabelItem>();
            for (DevInfo devInfo : devInfos) {
                DevLabelItem tmpChildItem = buildChildItem(context, devInfo, false);
                if (tmpChildItem != null) {
                    // devType is overwritten to 5 after buildChildItem has set it to 0, which
                    // marks the row as part of this header's group.
                    tmpChildItem.devType = 5;
                    childList.add(tmpChildItem);
                }
            }
            childDatas.add(0, childList);
        } else {
            return false;
        }

        return true;
    }

    /**
     * 生成wugroup透传标签分组界面的设备数据
     *
     * @param groupDatas   分组界面展示的数据
     * @param childDatas   子项数据
     * @param wuGroup wuGroup分组
     * @return      成功返回true 否则false
     */
    public boolean filterWugroupToClassic(Context context, List<DevLabelItem> groupDatas, List<List<DevLabelItem>> childDatas, WuGroup wuGroup) {
        // This combined list already contains cached cameras, community devices, remote entries
        // and virtual slaves. All of them are filtered by group below.
        List<DevInfo> totalDatas = getAllWifiRfDevs();

        // 透传分组列表项数据
        DevLabelItem labelItem = new DevLabelItem();
        labelItem.devIsChild = false;
        labelItem.devIcon = R.drawable.tab_dev;
        labelItem.devAttr = 0;
        labelItem.devType = 5;
        groupDatas.add(0, labelItem);

        // 透传分组子项数据
        List<DevInfo> devInfos = new ArrayList<>();
        if(totalDatas != null && totalDatas.size()>0) {
            for (DevInfo tmpInfo : totalDatas) {
                if (tmpInfo == null) {
                    continue;
                }
                // A device is kept only when its resolved type's group is the same object as
                // wuGroup. Devices whose type cannot be resolved are dropped.
                WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(tmpInfo);
                if (wuDev != null && wuDev.getDevGroup() == wuGroup) {
                    devInfos.add(tmpInfo);
                }
            }
        }

            // Unlike filterRemoterToClassic, a child list is always added, even if it is empty,
            // and the method always returns true.
            List<DevLabelItem> childList = new ArrayList<DevLabelItem>();
            for (DevInfo devInfo : devInfos) {
                DevLabelItem tmpChildItem = buildChildItem(context, devInfo, false);
                if (tmpChildItem != null) {
                    tmpChildItem.devType = 5;
                    childList.add(tmpChildItem);
                }
            }
            childDatas.add(0, childList);
        return true;
    }

    /**
     * 生成透传标签分组界面的设备数据(用于主从机透传标签)
     *
     * @param groupDatas   分组界面展示的数据
     * @param childDatas   子项数据
     * @param gwSn 主从机sn
     * @return      成功返回true 否则false
     */
    public boolean filterWatewayToClassic(Context context, List<DevLabelItem> groupDatas, List<List<DevLabelItem>> childDatas, long gwSn) {
        // Collects the gateway's objs that belong to it, leaving out the gateway's own sn. Passing
        // childType 3 sends filterSnsToClassic into its sn-lookup branch.
        ArrayList<Long> sns = new ArrayList<Long>();
        // If gwSn matches no device, sns stays empty. getDevRfsBySns then returns null, and
        // filterSnsToClassic returns false.
        DevInfo slave_dev_info = UserManager.sharedUserManager().findDevBySn(gwSn);
        if (slave_dev_info != null && slave_dev_info.objs != null){
            for (Obj myobj : slave_dev_info.objs){
                if(myobj != null && myobj.slaveBelongsGateway() && myobj.sn != slave_dev_info.sn){
                    sns.add(myobj.sn);
                }
            }
        }
        return filterSnsToClassic(context, groupDatas, childDatas, sns, (byte) 3);
    }

    /**
     * Inserts one header, which carries sns, at index 0. childType picks the children: 2 gives
     * LAN-scan devices, 1 gives unbound devices, and in both of those cases sns is only stored on
     * the header. Any other value looks each sn up through getDevRfsBySns.
     */
    public boolean filterSnsToClassic(Context context, List<DevLabelItem> groupDatas, List<List<DevLabelItem>> childDatas, ArrayList<Long> sns, byte childType) {
        // 透传分组列表项数据
        DevLabelItem labelItem = new DevLabelItem();
        labelItem.devIsChild = false;
        labelItem.devIcon = R.drawable.tab_dev;
        labelItem.devAttr = 0;
        labelItem.devType = 5;
        // The header keeps the sn list so that whatever consumes the header knows which devices it
        // covers.
        labelItem.sns = sns;
        groupDatas.add(0, labelItem);

        if(childType == 2){
            // 扫描到的局域网设备
            List<DevInfo> devInfos = getLanDevs();
            List<DevLabelItem> childList = new ArrayList<DevLabelItem>();
            for (DevInfo devInfo : devInfos) {
                DevLabelItem tmpChildItem = buildChildItem(context, devInfo, false);
                if (tmpChildItem != null) {
                    tmpChildItem.devType = 2;
                    tmpChildItem.devDescState = new SpannableString(context.getString(R.string.f_list_lan_name));
                    childList.add(tmpChildItem);
                }
            }
            childDatas.add(0, childList);
        } else if (childType == 1) {
            // 未绑定设备
            List<DevInfo> devInfos = getUnbindDevs();
            List<DevLabelItem> childList = new ArrayList<DevLabelItem>();
            for (DevInfo devInfo : devInfos) {
                DevLabelItem tmpChildItem = buildChildItem(context, devInfo, false);
                if (tmpChildItem != null) {
                    tmpChildItem.devType = 1;
                    tmpChildItem.devDescState = new SpannableString(context.getString(R.string.f_list_unbind_name));
                    childList.add(tmpChildItem);
                }
            }
            childDatas.add(0, childList);
        } else {
            // Here childType is neither 1 nor 2, so getDevRfsBySns takes its findDevOrRfBySn
            // branch. That branch keeps non-slave devices and any slave whose obj_status is not 0.
            List<DevInfo> devInfos = getDevRfsBySns(sns, childType);

            // If nothing is found, the method returns false. The header stays in groupDatas with
            // no child list at index 0.
            if (devInfos == null || devInfos.size() == 0) {
                return false;
            }
            List<DevLabelItem> childList = new ArrayList<DevLabelItem>();
            for (DevInfo devInfo : devInfos) {
                DevLabelItem tmpChildItem = buildChildItem(context, devInfo, false);
                if (tmpChildItem != null) {
                    tmpChildItem.devType = 5;
                    childList.add(tmpChildItem);
                    // A WukongENHDev row is followed straight away by its remote row, built from
                    // buildAirPlugRcVirtualDevInfo, so each device and its remote stay next to
                    // each other.
                    if (tmpChildItem.wuDev instanceof WukongENHDev) {
                        DevInfo infoRC = tmpChildItem.devInfo.buildAirPlugRcVirtualDevInfo();
                        DevLabelItem tmpRcChildItem = buildChildItem(context, infoRC, false);
                        if (tmpRcChildItem != null) {
                            tmpRcChildItem.devType = 5;
                            childList.add(tmpRcChildItem);
                        }
                    }
                }
            }
            childDatas.add(0, childList);
        }

        return true;
    }



    /********************************************************************************/
    /** --------------------------   主从机分组处理函数 ------------------------------ **/
    /********************************************************************************/
    /**
     * 根据数据填充分组及子项
     *
     * @param groupDatas   分组界面展示的数据
     * @param childDatas   子项数据
     * @param devInfos     填充数据
     * @return      成功返回true 否则false
     */
    private boolean filterGwDevToGroup(Context context, List<DevLabelItem> groupDatas, List<List<DevLabelItem>> childDatas, List<DevInfo> devInfos) {
        // If there are no devices, the method adds nothing, not even the trailing remote group.
        if(devInfos == null || devInfos.isEmpty()) {
            return false;
        }

        // Collects every device that is not an RF gateway. Together they become the single remote
        // group appended after the loop.
        List<DevLabelItem> childList = new ArrayList<DevLabelItem>();
        for(int i=0; i<devInfos.size(); ++i) {
            DevInfo rfInfo = devInfos.get(i);
            // RF网关设备
            WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(rfInfo);
            // Each RF gateway becomes a header with an empty child list. Its slaves are counted on
            // the header but are not listed as children.
            if (wuDev != null && wuDev instanceof RFGWDev) {
                DevLabelItem groupItem = new DevLabelItem();
                groupItem.devType = 3;
                groupItem.devIsChild = false;
                // Devices with ext_type 71, the value setEquesDev assigns, use the per-device icon
                // overload. Everything else uses the icon for its type.
                if (rfInfo.ext_type == 71) {
                    groupItem.devIcon = wuDev.getDevIconNewRid(rfInfo);
                }else{
                    groupItem.devIcon = wuDev.getDevIconNewRid();
                }
                groupItem.devBigIcon = wuDev.getDevBigIconNewRid(rfInfo);
                groupItem.devAttr = 3;
                groupItem.groupType = 2;
                groupItem.itemType = 1;
                groupItem.devIconColor = context.getResources().getColor(R.color.main_color);
                groupItem.devMainContent = new SpannableStringBuilder(WuDev.getWuDevName(rfInfo));
                groupItem.devDescStateColor = DevLabelItem.getMainDescColor(context, groupItem);
                // 添加从机升级提示
                if (rfInfo.rfSlaveUpgrade != null && rfInfo.rfSlaveUpgrade.canUpgrade() && rfInfo.num_slave != 0) {
                    groupItem.devRightIconRid = R.drawable.list_dev_upgrade;
                    groupItem.devIconColor = context.getResources().getColor(R.color.main_color);
                    groupItem.devDescState = new SpannableString(context.getString(R.string.rf_gw_remind_upgrade));
                    groupItem.devRightDesc = "";
                }
                // 添加主机升级提示
                if (rfInfo!=null&&rfInfo.upInfo != null&&rfInfo.upInfo.getCanShowUpgrade(rfInfo)) {
                    groupItem.devRightDesc = context.getString(R.string.rf_slave_click_update);
                    groupItem.devIconColor = context.getResources().getColor(R.color.upgrade);
                }

                // 过滤报警数量和设备分组的在线数量
                ArrayList<Long> sns = new ArrayList<Long>();
                Set<Long> SnSet = new HashSet<>();
                if(rfInfo.objs != null){
                    for (Obj tmpObj : rfInfo.objs) {
                        if(tmpObj == null || !(tmpObj instanceof Slave))continue;
                        if(SnSet.contains(tmpObj.sn))continue;
                        if(tmpObj.slaveBelongsGateway()){
                            sns.add(tmpObj.sn);
                            SnSet.add(tmpObj.sn);
                            DevInfo tmpInfo = UserManager.sharedUserManager().findDevOrRfBySn(tmpObj.sn);
                            WuDev mywudev = tmpInfo != null ? ShareData.getDevTypeCallback().getDevTypeClass(tmpInfo) : null;
                            if (mywudev != null){
                                int alarmAttr = mywudev.hasAlarm(tmpInfo);
                                if(alarmAttr != 0){
                                    groupItem.isAlarm = alarmAttr;
                                    groupItem.childAlarm = alarmAttr;
                                }
                                if(alarmAttr == 3 ||alarmAttr == 2) {
                                    groupItem.alarmOtherNum++;
                                }
                                else if(alarmAttr == 1) {
                                    groupItem.alarmLowBatteryNum++;
                                }
                            }
                        }
                    }
                }
                // Styling follows the final isAlarm value. 2 gives the alarm icon and color. 3
                // gives a "count + alarm_num_desc" description, plus the icon only when the count
                // is above 0. 1 gives the low-battery icon. Each of these replaces the upgrade
                // icon set earlier.
                if(groupItem.isAlarm == 2){
                    groupItem.devRightIconRid = R.drawable.icon_alarm;
                    groupItem.devIconColor = context.getResources().getColor(R.color.alarm_color_4);
                    groupItem.devDescStateColor = context.getResources().getColor(R.color.alarm_color_4);
                }else if (groupItem.isAlarm == 3){
                    if(groupItem.alarmOtherNum > 0) {
                        groupItem.devRightIconRid = R.drawable.icon_alarm;
                    }
                    groupItem.devDescState = new SpannableString(groupItem.alarmOtherNum + context.getString(R.string.alarm_num_desc));
                    groupItem.devIconColor = context.getResources().getColor(R.color.alarm_color_4);
                    groupItem.devDescStateColor = context.getResources().getColor(R.color.alarm_color_4);
                }else if(groupItem.isAlarm == 1){
                    groupItem.devRightIconRid = R.drawable.battery20;
                }
                // The online count comes from calculateOnlineNum over the same sns. The total is
                // the number of distinct belonging slaves.
                groupItem.onlineDevNum = calculateOnlineNum(sns);
                groupItem.totalDevNum = sns.size();
                groupItem.devRightArrowExist = true;
                // 添加额外信息
                groupItem.devInfo = rfInfo;
                groupItem.wuDev = wuDev;
                // 添加分组数据
                groupDatas.add(groupItem);
                // 添加子项数据
                childDatas.add(new ArrayList<DevLabelItem>());
            }else {
                // 遥控器
                DevLabelItem tmpChildItem = buildChildItem(context, rfInfo, false);
                if (tmpChildItem != null) {
                    childList.add(tmpChildItem);

                    if (tmpChildItem.wuDev instanceof WukongENHDev) {
                        DevInfo tmpInfo = tmpChildItem.devInfo.buildAirPlugRcVirtualDevInfo();
                        DevLabelItem tmpRcChildItem = buildChildItem(context, tmpInfo, false);
                        if (tmpRcChildItem != null) {
                            childList.add(tmpRcChildItem);
                        }
                    }
                }
            }
        }
        // 遥控器分组
        DevLabelItem labelItem = new DevLabelItem();
        labelItem.devIsChild = false;
        labelItem.devType = 4;
        groupDatas.add(labelItem);
        childDatas.add(childList);

        return true;
    }

    /********************************************************************************/
    /** ---------------------------   局域网设备分组处理函数 --------------------------- **/
    /********************************************************************************/
    /**
     * 根据数据填充局域网设备分组及子项
     *
     * @param groupDatas    分组界面展示的数据
     * @param childDatas    子项数据
     * @return      成功返回true 否则false
     */
    private boolean filterLanScanDevToGroup(Context context, List<DevLabelItem> groupDatas, List<List<DevLabelItem>> childDatas) {
        List<DevInfo> devInfos = getLanDevs();
        // If the scan finds no LAN devices, no LAN group is added at all.
        if(devInfos == null || devInfos.isEmpty()){
            return false;
        }
        // 局域网分组列表项数据
        DevLabelItem labelItem = new DevLabelItem();
        labelItem.devIsChild = false;
        labelItem.devIcon = R.drawable.tab_dev;
        labelItem.devBigIcon = R.drawable.group_icon_lans;
        labelItem.devAttr = 0;
        labelItem.devType = 2;
        labelItem.itemType = 1;
        labelItem.devIconColor = context.getResources().getColor(R.color.black_20);
        labelItem.devMainContent = new SpannableStringBuilder(context.getString(R.string.f_list_lan_name));
        labelItem.devRightArrowExist = true;
        // getLanDevs never adds null entries, so the sn list and totalDevNum both cover every
        // scanned device.
        labelItem.sns = getArrLongSn(devInfos);
        labelItem.totalDevNum = devInfos.size();
        // Appended at the end, after the sorted special groups and any remote rows that were
        // inserted.
        groupDatas.add(labelItem);

        // 过滤局域网设备子项数据
        List<DevLabelItem> devChildList = new ArrayList<DevLabelItem>();
        for (DevInfo devInfo : devInfos) {
            DevLabelItem tmpChildItem = buildChildItem(context, devInfo, false);
            if (tmpChildItem != null) {
                tmpChildItem.devType = 2;
                tmpChildItem.devRightArrowExist = true;
                tmpChildItem.devDescState = new SpannableString(context.getString(R.string.f_list_lan_name));
                devChildList.add(tmpChildItem);
            }
        }
        childDatas.add(devChildList);

        return true;
    }

    /********************************************************************************/
    /** ---------------------------   未绑定设备分组处理函数 --------------------------- **/
    /********************************************************************************/
    /**
     * 根据数据填充未绑定设备分组及子项
     *
     * @param groupDatas    分组界面展示的数据
     * @param childDatas    子项数据
     * @return      成功返回true 否则false
     */
    private boolean filterUnBindDevToGroup(Context context, List<DevLabelItem> groupDatas, List<List<DevLabelItem>> childDatas) {
        // getUnbindDevs never returns null, so only an empty result skips this group.
        List<DevInfo> devInfos = getUnbindDevs();
        if(devInfos == null || devInfos.isEmpty()){
            return false;
        }
        // 未绑定分组列表项数据
        DevLabelItem labelItem = new DevLabelItem();
        labelItem.devIsChild = false;
        labelItem.devIcon = R.drawable.tab_dev;
        labelItem.devBigIcon = R.drawable.group_icon_unbind;
        labelItem.devAttr = 0;
        labelItem.itemType = 1;
        labelItem.devType = 1;
        labelItem.devIconColor = context.getResources().getColor(R.color.black_20);
        labelItem.devMainContent = new SpannableStringBuilder(context.getString(R.string.f_list_unbind_desc));
        labelItem.devRightArrowExist = true;
        labelItem.totalDevNum = devInfos.size();
        // Inserted at index 0 together with the child list at the same index, so the unbind group
        // always sits at the top.
        groupDatas.add(0, labelItem);

        // 过滤未绑定设备子项数据
        List<DevLabelItem> devChildList = new ArrayList<DevLabelItem>();
        for (DevInfo devInfo : devInfos) {
            // The result is thrown away. buildChildItem resolves the type again on the next line.
            ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
            DevLabelItem tmpChildItem = buildChildItem(context, devInfo, false);
            if (tmpChildItem != null) {
                tmpChildItem.devType = 1;
                tmpChildItem.devDescState = new SpannableString(context.getString(R.string.f_list_unbind_name));
                devChildList.add(tmpChildItem);
            }
        }
        childDatas.add(0, devChildList);

        return true;
    }

    /********************************************************************************/
    /** ---------------------------   特殊设备分组处理函数 ---------------------------- **/
    /********************************************************************************/
    /**
     * 按设备所属分组填充分组及子项
     *
     * @param groupDatas    分组界面展示的数据
     * @param childDatas    子项数据
     * @param devInfos      填充数据
     * @return      成功返回true 否则false
     */
    private boolean filterSpecialDevToGroup(Context context, List<DevLabelItem> groupDatas, List<List<DevLabelItem>> childDatas, List<DevInfo> devInfos) {
        // If context is null or there are no devices, nothing is added. filterDevToGroup carries
        // on with the remaining groups anyway.
        if (context == null || devInfos == null || devInfos.isEmpty()) {
            return false;
        }

        // Runs parallel to groupDatas. A WuGroup's position here equals its header's index in
        // groupDatas and its child list's index in childDatas. This only holds because both lists
        // were empty on entry.
        List<WuGroup> groups = new ArrayList<WuGroup>();
        for (int i = 0; i < devInfos.size(); ++i) {
            DevInfo devInfo = devInfos.get(i);
            WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
            if (wuDev == null || !wuDev.isSupportGroup()) {
                continue;
            }
            WuGroup wuGroup = wuDev.getDevGroup();
            // 该分组第一次出现时创建分组项
            if (!groups.contains(wuGroup)) {
                groups.add(wuGroup);
                DevLabelItem groupItem = new DevLabelItem();
                groupItem.devIsChild = false;
                int groupNameRid = wuDev.getGroupNameRid();
                if (groupNameRid > 0) {
                    groupItem.devName = context.getString(groupNameRid);
                } else {
                    groupItem.devName = "" + devInfo.sn;
                }
                if (devInfo.ext_type == 71) {
                    groupItem.devIcon = wuDev.getDevIconNewRid(devInfo);
                    groupItem.devBigIcon = wuDev.getDevIconNewRid(devInfo);
                } else {
                    groupItem.devIcon = wuDev.getDevIconNewRid();
                    groupItem.devBigIcon = wuDev.getGroupIconRid();
                }
                groupItem.devType = 0;
                groupItem.groupType = 1;
                // The slide attribute is decided per group by LabelHelper, not per device.
                groupItem.devAttr = LabelHelper.getInstance().getGroupSlideAttr(wuGroup);
                groupItem.isOpen = wuDev.isDevOpen(devInfo);
                groupItem.devIconColor = context.getResources().getColor(R.color.main_color);
                groupItem.itemType = 1;
                groupItem.devMainContent = new SpannableStringBuilder(groupItem.devName);
                groupItem.devRightArrowExist = true;
                groupItem.devDescStateColor = DevLabelItem.getMainDescColor(context, groupItem);
                // 添加升级提示
                if ((devInfo.upInfo != null && devInfo.upInfo.getCanShowUpgrade(devInfo))
                        || (devInfo.rfSlaveUpgrade != null && devInfo.rfSlaveUpgrade.canUpgrade() && devInfo.num_slave != 0)) {
                    groupItem.devRightIconRid = R.drawable.list_dev_upgrade;
                }
                groupItem.wuDev = wuDev;
                groupItem.devInfo = devInfo;
                groupDatas.add(groupItem);
            }

            // When a group is new, its header was just appended, so index equals
            // childDatas.size(). That adds exactly one child list per group, in the same order as
            // the headers.
            int index = groups.indexOf(wuDev.getDevGroup());
            if (index >= childDatas.size()) {
                childDatas.add(new ArrayList<DevLabelItem>());
            }
            DevLabelItem groupItem = groupDatas.get(index);
            // 统计在线数量和总数量
            if ((!wuDev.isVirtualDev() && devInfo.isDevAllOnline()) || wuDev.isMyDev(239, 3)) {
                groupItem.onlineDevNum++;
            }
            if (!wuDev.isVirtualDev() || wuDev.isMyDev(239, 3)) {
                groupItem.totalDevNum++;
            }
            // 统计报警
            if (devInfo.obj_status == 2) {
                int alarmAttr = wuDev.hasAlarm(devInfo);
                if (alarmAttr == 1) {
                    groupItem.isAlarm = alarmAttr;
                } else if (alarmAttr == 3 || alarmAttr == 2) {
                    groupItem.alarmOtherNum++;
                    groupItem.isAlarm = alarmAttr;
                }
            }
            // 添加主机升级提示
            if (devInfo.upInfo != null && devInfo.upInfo.getCanShowUpgrade(devInfo)) {
                groupItem.devRightIconRid = R.drawable.list_dev_upgrade;
                groupItem.devIconColor = context.getResources().getColor(R.color.upgrade);
            }
            List<DevLabelItem> childList = childDatas.get(index);
            // Styling is re-applied after every device, so the header's final look reflects the
            // state after the group's last device. When alarmOtherNum is above 0, the alarm icon
            // replaces the upgrade icon from just above.
            if (groupItem.isAlarm == 2 || groupItem.isAlarm == 3) {
                if (groupItem.alarmOtherNum > 0) {
                    groupItem.devRightIconRid = R.drawable.icon_alarm;
                    groupItem.devDescStateColor = context.getResources().getColor(R.color.alarm_color_4);
                }
                groupItem.devDescState = new SpannableString(groupItem.alarmOtherNum + context.getString(R.string.alarm_num_desc));
                groupItem.devIconColor = context.getResources().getColor(R.color.alarm_color_4);
                groupItem.devDescStateColor = context.getResources().getColor(R.color.alarm_color_4);
            } else if (groupItem.isAlarm == 1) {
                groupItem.devRightIconRid = R.drawable.battery20;
            }
            // Uses the running total. For example, with five non-virtual devices, the first three
            // are built fully. The fourth and fifth see totals 4 and 5, so isSimple is true and
            // they skip the handle, label, open-state and description fields.
            DevLabelItem tmpChildItem = buildChildItem(context, devInfo, isNeedMerge(groupItem.totalDevNum));
            if (tmpChildItem != null) {
                childList.add(tmpChildItem);
            }
        }

        return true;
    }

    /********************************************************************************/
    /** ---------------------------   空调遥控器分组处理函数 --------------------------- **/
    /********************************************************************************/
    /**
     * 重新排列已经填充好的分组，主要处理空调和遥控器
     *
     * @param groupDatas    分组界面展示的数据
     * @param childDatas    子项数据
     */
    private void handleWukongRcPanel(Context context, List<DevLabelItem> groupDatas, List<List<DevLabelItem>> childDatas) {
        // Works on headers whose type's group is GROUP_AIRPLUG_ENH. It depends on childDatas still
        // matching groupDatas by index after sortGroupAndChildList.
        if (groupDatas != null){
            int len = groupDatas.size();
            for(int i = 0; i < len; i++){
                DevLabelItem tmpitem = groupDatas.get(i);
                if(tmpitem.wuDev != null && tmpitem.wuDev.getDevGroup() == WuGroup.GROUP_AIRPLUG_ENH){
                    List<DevLabelItem> listchild = childDatas.get(i);
                    // After a remote row is inserted behind the current child, the index moves
                    // past it and listsize grows. For example, [A, B] becomes [A, RA, B, RB]. A
                    // child that yields no remote advances by one.
                    int justforloop = 0;
                    int listsize = listchild.size();
                    while(justforloop < listsize) {
                        DevLabelItem devtmpitem = listchild.get(justforloop);
                        if (devtmpitem != null && devtmpitem.devInfo != null) {
                            DevInfo infoRC = devtmpitem.devInfo.buildAirPlugRcVirtualDevInfo();
                            DevLabelItem enhchilditem = buildChildItem(context, infoRC, false);
                            if (enhchilditem != null) {
                                justforloop++;
                                listchild.add(justforloop, enhchilditem);
                                listsize++;
                            }
                        }
                        justforloop++;
                    }
                }
            }
        }
    }

    /********************************************************************************/
    /** --------------------------   过滤子设备构建器 ------------------------------- **/
    /********************************************************************************/
    /**
     * 构建更为丰富的子项数据
     *
     * @param devInfo 设备信息
     * @param isSimple 是否简单构建
     * @return      创建的子项实体类
     */
    private DevLabelItem buildChildItem(Context context, DevInfo devInfo, boolean isSimple) {
        // Returns null when devInfo is null or its type cannot be resolved. Every caller drops
        // null results.
        if (devInfo == null) {
            return null;
        }
        WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
        if (wuDev == null) {
            return null;
        }
        DevLabelItem childItem = new DevLabelItem();

        // Devices with ext_type 71 use the per-device icon. When isSimple is false, the icon is
        // chosen again with the same rule.
        if (devInfo.ext_type == 71) {
            childItem.devIcon = wuDev.getDevIconNewRid(devInfo);
        }else{
            childItem.devIcon = wuDev.getDevIconNewRid();
        }

        childItem.devName = WuDev.getWuDevName(devInfo);
        childItem.devIsChild = true;
        childItem.sn = devInfo.sn;
        childItem.devInfo = devInfo;
        childItem.wuDev = wuDev;
        // getMainIconColor, getMainDesc and getMainDescColor receive childItem only after its
        // alarm, type and name fields are set.
        childItem.isAlarm = wuDev.hasAlarm(devInfo);
        childItem.devType = 0;
        childItem.itemType = 1;
        childItem.devIconColor = DevLabelItem.getMainIconColor(context, childItem, devInfo, false);
        childItem.devAttr = wuDev.getDevAttribute();
        childItem.devBigIcon = wuDev.getDevBigIconNewRid(devInfo);
        childItem.devMainContent = wuDev.getDevListItemTitle(context, devInfo);
        childItem.devDescState = DevLabelItem.getMainDesc(context, childItem, wuDev, devInfo);
        childItem.devRealTimeState = wuDev.getDevMoreDesc(devInfo);
        // 仅在线设备或71类型设备显示进入箭头
        childItem.devRightArrowExist = (devInfo.ext_type == 71 || devInfo.is_online)? true : false;
        childItem.devDescStateColor = DevLabelItem.getMainDescColor(context,childItem);

        // Simple mode, used for larger special groups, leaves out the handle, sub and ext types,
        // label membership, open state and description text.
        if (!isSimple) {
            childItem.handle = devInfo.handle;
            childItem.subType = devInfo.sub_type;
            childItem.extType = devInfo.ext_type;
            childItem.devExistLabel = LabelHelper.getInstance().existSnInCurCommunity(devInfo.sn);
            if (devInfo.ext_type == 71) {
                childItem.devIcon = wuDev.getDevIconNewRid(devInfo);
            }else{
                childItem.devIcon = wuDev.getDevIconNewRid();
            }
            childItem.isOpen = wuDev.isDevOpen(devInfo);
            childItem.devDesc = wuDev.getDevDescTextAndColor(context, devInfo);
        }
        // 添加升级提示
        if (devInfo != null && devInfo.upInfo != null) {
            // 添加从机升级提示
            if (devInfo.rfSlaveUpgrade != null && devInfo.rfSlaveUpgrade.canUpgrade() && devInfo.num_slave != 0) {
                childItem.devRightIconRid = R.drawable.list_dev_upgrade;
                childItem.devIconColor = context.getResources().getColor(R.color.main_color);
            }
            // 添加主机升级提示
            if ( devInfo.upInfo.getCanShowUpgrade(devInfo)) {
                childItem.devRightDesc = context.getString(R.string.rf_slave_click_update);
                childItem.devIconColor = context.getResources().getColor(R.color.upgrade);
            }
            // 添加正在升级的提示
            if (devInfo.upInfo != null){
                int status = devInfo.upInfo.getCurrentStatus();
                if (status >= 3 && status <= 6) {
                    childItem.devRightIconRid = devInfo.upInfo.getUpgradeLevel(devInfo.upInfo.getProcess());
                    childItem.devIconColor = context.getResources().getColor(R.color.upgrade);
                    childItem.devRightDesc = "";
                }
            }
        }

        return childItem;
    }


    /********************************************************************************/
    /** -----------------------------   内部辅助函数 ------------------------------- **/
    /********************************************************************************/
    private int calculateOnlineNum(List<Long> sns){
        // An sn counts only if LinkageManager finds an object for it that is a Slave reporting all
        // online. Unknown sns add nothing. Null or empty input gives 0.
        int onlineNum = 0;
        if(sns != null && !sns.isEmpty()){
            for(Long sn : sns){
                Obj obj = LinkageManager.getInstance().findObjBySn(sn);
                if (obj != null && obj instanceof Slave && ((Slave) obj).isSlaveAllOnline()) {
                    onlineNum++;
                }
            }
        }
        return onlineNum;
    }

    /**
     * 是否需要合并界面中的部分设备
     *
     * @param devNum        总设备的个数
     * @return      需要合并返回true 否则false
     */
    private boolean isNeedMerge(int devNum) {
        // Example: a total of 3 returns false and a total of 4 returns true.
        if (devNum > DEV_MERGE_NUM) {
            return true;
        }
        return false;
    }



    /**
     * Checks each user's master device. It keeps RF gateways (sub_type IJ_RFGW, ext_type below 33)
     * whose objs include slave_sn. The result is never null; with no users it is empty, and the
     * capacity of 6 only affects initial sizing.
     */
    public ArrayList<DevInfo> findGetawayBySlaveSn(long slave_sn){
        ArrayList<UserInfo> allUserInfo = UserManager.sharedUserManager().getAllUserInfo();
        ArrayList<DevInfo> listGetInfo = new ArrayList<DevInfo>(6);
        if (allUserInfo == null){
            return listGetInfo;
        }
        for (UserInfo mUserInfo : allUserInfo){
            DevInfo getaway = mUserInfo.getMasterDeviceInfo();
            if ( getaway != null && getaway.sub_type == Slave.IJ_RFGW
                    && getaway.ext_type < 33 && getaway.objs != null){
                boolean isOwner = false;
                // The loop does not stop at the first match. The gateway is still added only once.
                for (Obj obj : getaway.objs) {
                    if (obj.sn == slave_sn){
                        isOwner = true;
                    }
                }
                if (isOwner) {
                    listGetInfo.add(getaway);
                }
            }
        }
        return listGetInfo;
    }

    /**
     * The int sn is widened to long. Names come back in the same order as findGetawayBySlaveSn
     * returns the gateways.
     */
    public String[] GetaWayNames(int slave_sn) {
        ArrayList<DevInfo> listGetInfo = findGetawayBySlaveSn(slave_sn);
        String[] return_list = new String[listGetInfo.size()];
        for(int i = 0; i< listGetInfo.size(); ++i){
            return_list[i] = listGetInfo.get(i).name;
        }
        return return_list;
    }

    /**
     * Null input returns null. Null entries are skipped, so the result can be shorter than the
     * input.
     */
    private ArrayList<Long> getArrLongSn(List<DevInfo> devInfos){
        if(devInfos == null){
            return null;
        }
        ArrayList<Long> sns = new ArrayList<Long>();
        for(DevInfo info : devInfos){
            if(info == null)continue;
            sns.add(info.sn);
        }
        return sns;
    }

    /**
     * Returns null for null or empty sns, and callers check for that. childType 1 looks up unbound
     * RF devices with obj_status 0. Any other value uses findDevOrRfBySn and keeps non-slaves,
     * plus slaves whose obj_status is not 0.
     */
    private ArrayList<DevInfo> getDevRfsBySns(ArrayList<Long> sns, int childType){
        if(sns == null || sns.isEmpty()){
            return null;
        }
        ArrayList<DevInfo> devinfos = new ArrayList<>();
        if(childType == 1){
            for (Long sn : sns){
                DevInfo devInfo = UserManager.sharedUserManager().findUnbindRfBySn(sn);
                if (devInfo != null && devInfo.obj_status == 0){
                    devinfos.add(devInfo);
                }
            }
        }else {
            for (Long sn : sns) {
                DevInfo devInfo = UserManager.sharedUserManager().findDevOrRfBySn(sn);
                if (devInfo != null && (!devInfo.is_slave || (devInfo.is_slave && devInfo.obj_status != 0))){
                    devinfos.add(devInfo);
                }
            }
        }
        return devinfos;
    }

    /**
     * 获取所有wifi的设备（RF网关和wifi设备）
     * @return
     */
    public ArrayList<DevInfo> getAllWifiDevs() {
        // This local list hides the field of the same name. Each call builds a new list: Eques
        // entries first, then EZ entries, then community devices in LinkageManager order.
        ArrayList<DevInfo> wifiDevs = new ArrayList<DevInfo>();
        // Cached entries are added only when the setter has run and the community id is unchanged
        // since the last non-empty load.
        if(isEquesData && commIdBackup == LinkageManager.getInstance().getCurrentCommunityId()){
            Log.Comm.d("tag_isEquesData");
            wifiDevs.addAll(equesInfos);
        }

        if(isEzData && ezCommIdBackup == LinkageManager.getInstance().getCurrentCommunityId()){
            Log.Comm.d("tag_isEquesData");
            wifiDevs.addAll(ezInfos);
        }
        ArrayList<DevInfo> zhongqinDevs = LinkageManager.getInstance().getCurCommunityDevs();
        if(zhongqinDevs != null){
            Set<Long> snSet = new HashSet<>();
            for(DevInfo zhongInfo : zhongqinDevs){
                snSet.add(zhongInfo.sn);
                wifiDevs.add(zhongInfo);
            }
        }
        return wifiDevs;
    }

    /**
     * 获取无主从机的南向设备
     * @return
     */
    public ArrayList<DevInfo> getUnbindDevs(){
        // Walks the objs of online community devices. Any obj with non-zero status goes into
        // bindSet. An obj with status 0 that has not been seen yet becomes a virtual slave.
        // Afterwards, any virtual slave whose sn another device reports as bound is removed.
        ArrayList<DevInfo> devInfos = new ArrayList<>();
        Set<Long> snSet = new HashSet<>();
        Set<Long> bindSet = new HashSet<>();
        ArrayList<DevInfo> zhongqinDevs = LinkageManager.getInstance().getCurCommunityDevs();
        if(zhongqinDevs != null){
            for(int i=0; i<zhongqinDevs.size(); ++i){
                DevInfo dev = zhongqinDevs.get(i);
                if(dev == null){
                    continue;
                }
                if(dev.is_online && dev.objs != null && dev.objs.length > 0){
                    for(Obj obj : dev.objs){
                        if(obj != null && obj.status != 0){
                            bindSet.add(obj.sn);
                        }
                        if(obj == null || obj.status != 0 || snSet.contains(obj.sn)){
                            continue;
                        }
                        DevInfo rfInfo = LabelHelper.getInstance().buildVirturalRFSlave((Slave)obj);
                        if(rfInfo != null){
                            devInfos.add(rfInfo);
                            snSet.add(obj.sn);
                        }
                    }
                }

            }
            // remove(i--) keeps the index on the element that moved into the freed slot. For
            // example, removing index 1 from [A, B, C] makes the loop check C at index 1 next.
            for(int i=0; i<devInfos.size(); ++i){
                if(bindSet.contains(devInfos.get(i).sn)){
                    devInfos.remove(i--);
                }
            }
        }
        return devInfos;
    }

    /**
     * 获取局域网搜索到的wifi
     * @return
     */
    public ArrayList<DevInfo> getLanDevs(){
        // Each probe is kept only if it is not already linked to the community, passes
        // isLanDevVaild, and has not been seen by dev_sn. It becomes a minimal DevInfo marked
        // isLanDev.
        ArrayList<DevInfo> devInfos = new ArrayList<>();
        Set<Long> snSet = new HashSet<>();
        // Fetched before the probe check. foundInList reads this list only when linkage is not
        // supported.
        ArrayList<DevInfo> wifiDevs = getAllWifiDevs();
        LanDevInfo[] probes = CLib.ClGetProbeList();
        if(probes == null){
            return devInfos;
        }
        for(LanDevInfo temp : probes){
            //判断是否是已绑且联动社区的设备，如果是直接跳过
            if (temp != null && !temp.isLnkgAndJoinedCommunity()) {
                if(isLanDevVaild(temp, wifiDevs) && !snSet.contains(temp.dev_sn)) {
                    DevInfo info = new DevInfo();
                    info.sub_type = temp.dev_type;
                    info.ext_type = temp.ext_type;
                    info.sn = temp.dev_sn;
                    info.isLanDev = true;
                    devInfos.add(info);
                    snSet.add(temp.dev_sn);
                }
            }
        }

        return devInfos;
    }

    /**
     * Combines several sources: the cached cameras first, then each community device. After each
     * device come its remote entries if it is an RF gateway, then virtual slaves for its belonging
     * Slave objs. snSet stops duplicate sns, but cameras are never placed in it.
     */
    public ArrayList<DevInfo> getAllWifiRfDevs() {
        ArrayList<DevInfo> rfDevs = new ArrayList<>();
        if(isEquesData && commIdBackup == LinkageManager.getInstance().getCurrentCommunityId()){
            Log.Comm.d("tag_isEquesData");
            rfDevs.addAll(equesInfos);
        }

        if(isEzData && ezCommIdBackup == LinkageManager.getInstance().getCurrentCommunityId()){
            Log.Comm.d("tag_isEquesData");
            rfDevs.addAll(ezInfos);
        }
        Set<Long> snSet = new HashSet<>();
        ArrayList<DevInfo> devInfos = LinkageManager.getInstance().getCurCommunityDevs();
        Log.Activity.e("getAllWifiRfDevs ----  wifidev size = " + (devInfos!=null?devInfos.size():0));

        if(devInfos != null) {
            for(DevInfo devInfo : devInfos){
                // For community devices and slaves, the first occurrence of an sn wins. Later
                // devices with the same sn are skipped.
                if(devInfo == null || snSet.contains(devInfo.sn)){
                    continue;
                }
                rfDevs.add(devInfo);
                snSet.add(devInfo.sn);
                if(devInfo.isRFGwDev()){
                    // Remote entries are added without checking snSet. Their sns are recorded,
                    // though, so later devices or slaves with those sns are skipped.
                    List<DevInfo> list = RFDevGwInfo.buildRmtCtrlDevInfo(devInfo);
                    if(list != null && !list.isEmpty()){
                        for(DevInfo tmpInfo : list){
                            rfDevs.add(tmpInfo);
                            snSet.add(tmpInfo.sn);
                        }
                    }
                }

                if(devInfo != null && devInfo.objs != null && devInfo.objs.length > 0){
                    for (Obj obj : devInfo.objs){
                        if (obj == null || !(obj instanceof Slave) || !obj.slaveBelongsGateway() || obj.sn == devInfo.sn || snSet.contains(obj.sn)){
                            continue;
                        }
                        // Virtual slaves come from the Slave object through LabelHelper. Each
                        // one's sn is recorded so that another gateway reporting the same slave
                        // does not add it again.
                        DevInfo rfInfo = LabelHelper.getInstance().buildVirturalRFSlave((Slave)obj);
                        rfDevs.add(rfInfo);
                        snSet.add(rfInfo.sn);
                    }
                }
            }
        }

        return rfDevs;
    }


    /**
     * All three checks must pass: a valid run mode, a device type the app supports, and not
     * already known.
     */
    private boolean isLanDevVaild(LanDevInfo temp, ArrayList<DevInfo> wifiDevs) {
        return isLanDevValid(temp) && isSupportDev(temp) && ! foundInList(temp, wifiDevs);
    }

    private boolean isLanDevValid(LanDevInfo temp) {
        // Accepts only probes running in master or independent mode.
        return temp.dev_run_mode == DevInfo.DR_MODE_MASTER || temp.dev_run_mode == DevInfo.DR_MODE_INDPD;
    }

    private boolean isSupportDev(LanDevInfo temp){
        return Config.getInstance().isAppSupportDevice(temp.dev_type, temp.ext_type);
    }

    /**
     * 判断扫描到的设备是否已添加到过滤数组中
     * @param lanInfo
     * @param wifiDevs
     * @return
     */
    private boolean foundInList(LanDevInfo lanInfo, ArrayList<DevInfo> wifiDevs) {
        if(lanInfo == null){
            return false;
        }
        boolean exist = false;
        // With linkage support, LinkageManager alone decides, and wifiDevs is ignored. Otherwise
        // the probe's dev_sn is compared against each entry in wifiDevs.
        if(Config.getInstance().is_support_linkage){
            //判断当前用户是否存在该设备，如果存在直接返回
            if(LinkageManager.getInstance().findDevBySn(lanInfo.dev_sn) != null){
                return true;
            }
        }else {
            for (DevInfo wifiinfo : wifiDevs) {
                if (wifiinfo == null) continue;
                if (wifiinfo.sn == lanInfo.dev_sn) {
                    return true;
                }
            }
        }

        return exist;
    }

    /**
     * isEquesData becomes true even for an empty list, but commIdBackup changes only for a
     * non-empty one. An empty result therefore keeps the earlier id and clears equesInfos.
     */
    public void setEquesDev(EquesDevList equesDatas){
        isEquesData = true;
        List<EquesDevList.bdylistBean> slist = equesDatas.getBdylist();
        List<EquesDevList.OnlinesBean> onlineBeenList = equesDatas.getOnlines();
        if(slist != null && slist.size() > 0){
            commIdBackup = LinkageManager.getInstance().getCurrentCommunityId();
        }
        equesInfos.clear();
        for (int i = 0 ; slist != null && i < slist.size(); i++){
            DevInfo info = new DevInfo();
            EquesDevList.bdylistBean bdyItem = slist.get(i);
            // Type 71 is the value that ext_type checks elsewhere treat with per-device icons and
            // an always-visible arrow.
            info.sub_type = 71;
            info.ext_type = 71;
            info.equesSn = bdyItem.getName();
            info.equesBid = bdyItem.getBid();
            info.equesDatas = equesDatas;
            info.nickname = bdyItem.getNick();
            info.equesRole = bdyItem.getRole();
            WuDev equesDev = ShareData.getDevTypeCallback().getDevTypeClass(info.sub_type, info.ext_type);
            // Without a nickname, the display name is the type's scan description followed by the
            // formatted last four sn characters in square brackets.
            if(TextUtils.isEmpty(info.nickname)) {
                String equesDesc = CLibApplication.getAppContext().getResources().getString(equesDev.getScanDevDescRid());
                info.equesNick = new StringBuffer(equesDesc).append("[").append(MyUtils.formatSnLast4Show(info.equesSn)).append("]").toString();
            }else{
                info.equesNick = bdyItem.getNick();
            }
            // A later online record with the same bid overrides an earlier one. With no match,
            // is_online keeps its default.
            for (EquesDevList.OnlinesBean bean : onlineBeenList){
                if(bdyItem != null && bdyItem.getBid() != null && bdyItem.getBid().equals(bean.getBid())){
                    info.is_online = bean.getStatus() == 1? true:false;
                }
            }
            equesInfos.add(info);
        }
    }

    /**
     * Works like setEquesDev for EZ devices: the flag is always set, the id changes only for a
     * non-empty list, the cache is rebuilt, and type 72 is assigned.
     */
    public void setEzDev(List<EZDeviceInfo> ezDatas){
        isEzData = true;
        if(ezDatas != null && ezDatas.size() > 0){
            ezCommIdBackup = LinkageManager.getInstance().getCurrentCommunityId();
        }
        ezInfos.clear();
        for (int i = 0 ; ezDatas != null && i < ezDatas.size(); i++){
            DevInfo info = new DevInfo();
            EZDeviceInfo bdyItem = ezDatas.get(i);
            info.sub_type = 72;
            info.ext_type = 72;
            info.ezSerial = bdyItem.getDeviceSerial();
            info.ezDatas = ezDatas;
            info.nickname = bdyItem.getDeviceName();
            // The result is not used. Only the call is made.
            ShareData.getDevTypeCallback().getDevTypeClass(info.sub_type, info.ext_type);
            // Status 1 means online. Any other value means offline.
            if(bdyItem.getStatus() == 1){
                info.is_online = true;
            }else{
                info.is_online = false;
            }
            ezInfos.add(info);
        }
    }


    /**
     * A null or empty bid is ignored. Integer.parseInt throws NumberFormatException if status is
     * not numeric. Every entry with a matching bid is updated in place, so the next getAll call
     * shows the change.
     */
    public void refreshEquesStat(String bid, String status) {
        if(bid == null || bid.length() == 0){
            return;
        }
        for (int i = 0; i < equesInfos.size(); i++){
            if(bid.equals(equesInfos.get(i).equesBid)){
                equesInfos.get(i).is_online = Integer.parseInt(status) == 1? true: false;
            }
        }
    }

    /**
     * Every EZ entry with a matching serial takes the subscribe flag directly as its online state.
     * A null or empty serial is ignored.
     */
    public void refreshEzStat(String deviceSerial, boolean subscribe) {
        if(deviceSerial == null || deviceSerial.length() == 0){
            return;
        }
        for (int i = 0; i < ezInfos.size(); i++){
            if(deviceSerial.equals(ezInfos.get(i).ezSerial)){
                ezInfos.get(i).is_online = subscribe;
            }
        }
    }

}
