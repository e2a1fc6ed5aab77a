/*
 * Provides label-screen helpers over the current community's devices and labels, all read from
 * LinkageManager: counting how many devices in a list of serial numbers are online or open,
 * finding labels by name, id or member sn, and building grouped lists for an expandable device
 * picker. Slaves are wrapped by buildVirturalRFSlave into a DevInfo, so the same WuDev type logic
 * from ShareData's type callback judges masters and slaves alike. The filter*DevToGroup methods
 * clear and refill the caller's group and child lists through handleDevToGroup, keeping index i of
 * one paired with index i of the other. sortGroupAndChildList then reorders both lists together.
 */
package com.galmevo.linkage.label;

import android.content.Context;
import android.text.TextUtils;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WuGroup;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgLabelExport;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class LabelHelper {
    /**
     * The only state; the helper keeps no data of its own and reads everything from LinkageManager
     * on each call.
     */
    private static LabelHelper mInstance = null;


    private LabelHelper(){}

    /**
     * 获取 LabelHelper 单例
     * @return {@code LabelHelper}实例
     */
    public static LabelHelper getInstance() {
        // Double-checked: the outer test skips the lock once the instance exists, and the test
        // repeated under the lock stops two threads that both saw null from each creating one.
        if (null == mInstance) {
            synchronized (LabelHelper.class) {
                if (null == mInstance) {
                    mInstance = new LabelHelper();
                }
            }
        }
        return mInstance;
    }

    /**
     * 获取设备的在线计数
     * @return 返回在线设备的数量
     */
    public int getDevOnlineNum(List<Long> snList) {
        int onlineNum = 0;
        // Each sn is looked up first as a master, then as a slave. A master counts when its
        // is_online flag is set, a slave when its status equals 2. Example: an online master, a
        // slave with status 2 and an unknown sn give 2.
        for (Long sn : snList) {
            // 设备是主设备
            DevInfo devInfo = LinkageManager.getInstance().findMasterInCurCommunity(sn);
            // An online master ends the check, so its sn is never counted a second time as a
            // slave; an offline master still falls through to the slave lookup.
            if (devInfo != null && devInfo.is_online) { onlineNum ++; continue;}

            // 设备是从设备
            Slave slaveInfo = LinkageManager.getInstance().findSlaveInCurCommunity(sn);
            if (slaveInfo != null && slaveInfo.status == 2) onlineNum ++;
        }
        return onlineNum;
    }

    /**
     * 获取设备开的计数
     * @return 返回设备开的计数
     */
    public int getDevOpenNum(List<Long> snList) {
        int openNum = 0;
        // A null or empty list gives 0. Only online devices are tested for open: a master must
        // pass isDevOnline, a slave needs status 2.
        if (null != snList && !snList.isEmpty()) {
            for (long sn : snList) {
                DevInfo devInfo = LinkageManager.getInstance().findMasterInCurCommunity(sn);
                if (null != devInfo && devInfo.isDevOnline()) {
                    if (isDevOpen(devInfo)) {
                        openNum ++;
                    }
                    // An online master stops here whether open or not, so its sn is not looked up
                    // again as a slave.
                    continue;
                }

                Slave slaveInfo = LinkageManager.getInstance().findSlaveInCurCommunity(sn);
                if (slaveInfo != null && slaveInfo.status == 2
                        && isDevOpen(buildVirturalRFSlave(slaveInfo))) {
                    openNum++;
                }
            }
        }

        return openNum;
    }

    /**
     * 判断在当前社区是否存在编组信息
     * @return 存在返回true，否则返回false
     */
    public boolean existLabelInCurCommunitity() {
        List<LnkgLabelExport> labelList = LinkageManager.getInstance().getCurCommunityLabels();
        return (labelList != null && !labelList.isEmpty());
    }

    /**
     * 判断一个设备是否打开，视不同的分组定义
     * @param obj 设备信息
     * @return 给定设备打开与否
     */
    public boolean isDevOpen(DevInfo obj) {
        if (obj == null)
            return false;

        boolean isOpen = false;
        // What counts as open depends on the application type reported by the device's WuDev; with
        // no type class the device counts as closed.
        WuDev devType = ShareData.getDevTypeCallback().getDevTypeClass(obj);
        if (devType == null) {
            return false;
        }

        switch (devType.getAppliType()) {
            case 1:
                // 布防：布防就是开
                isOpen = devType.isDevDefence(obj);
                break;
            case 3:
                // 在线即视为打开
                isOpen = obj.isDevOnline();
                break;
            case 4:
                // 运行中即视为打开
                isOpen = devType.isDevRunning(obj);
                break;
            default:
                // 其他类型按普通设备的开关状态判断
                isOpen = devType.isDevOpen(obj);
        }

        return isOpen;
    }

    /**
     * 获取设备的在线，打开计数
     * @param snList 设备列表的sn形式
     * @return index = 0 表示在线数量，index = 1 表示打开数量
     */
    public int[] getDevOnlineAndOpenNum(List<Long> snList) {
        // Both counters are filled in one pass. The open test runs only for devices already
        // counted online (isDevAllOnline for masters, isSlaveAllOnline for slaves), so index 1
        // never exceeds index 0.
        int[] onlineAndOpenNum = new int[2];
        if (null != snList && !snList.isEmpty()) {
            for (long sn : snList) {
                DevInfo devInfo = LinkageManager.getInstance().findMasterInCurCommunity(sn);
                if (null != devInfo && devInfo.isDevAllOnline()) {
                    onlineAndOpenNum[0] ++;
                    if (isDevOpen(devInfo))
                        onlineAndOpenNum[1] ++;

                    continue;
                }

                Slave slaveInfo = LinkageManager.getInstance().findSlaveInCurCommunity(sn);
                if (null != slaveInfo && slaveInfo.isSlaveAllOnline()) {
                    onlineAndOpenNum[0] ++;
                    if (isDevOpen(buildVirturalRFSlave(slaveInfo))) {
                        onlineAndOpenNum[1] ++;
                    }
                }
            }
        }

        return onlineAndOpenNum;
    }

    /**
     * 从Slave对象构建一个虚拟的DevInfo对象
     * @param slave 从设备对象
     * @return 虚拟的主设备对象
     */
    public DevInfo buildVirturalRFSlave(Slave slave) {
        DevInfo masterDev = new DevInfo();
        // The owning master's record comes from slave.dev_info or, failing that, from a lookup by
        // masterDevHandle. Its login, display and online flags are copied, so the slave takes on
        // its master's connection state.
        DevInfo genDev = slave.dev_info != null ? slave.dev_info : MyUtils.getDevByHandle(slave.masterDevHandle, false);
        if (genDev != null) {
            masterDev.is_login = genDev.is_login;
            // main_handle keeps the master's handle, while handle below is set to the slave's own.
            masterDev.main_handle = genDev.handle;
            masterDev.display_stat = genDev.display_stat;
            masterDev.is_online = genDev.is_online;
        } else {
            // With no master record the result is marked logged in but offline.
            masterDev.is_login = true;
            masterDev.is_online = false;
        }

        masterDev.sub_type = slave.dev_type;
        masterDev.ext_type = slave.ext_type;
        masterDev.handle = slave.handle;
        // is_slave marks the object as built from a slave; obj_status carries the slave's status
        // value.
        masterDev.is_slave = true;
        masterDev.sn = slave.sn;
        masterDev.obj_status = slave.status;
        masterDev.status_valid = slave.status_valid;
        // An unnamed slave is shown by its serial number; for example, sn 1024 gives the nickname
        // "1024".
        if (TextUtils.isEmpty(slave.name)) {
            masterDev.nickname = String.valueOf(slave.sn);
        } else {
            masterDev.nickname = slave.name;
        }

        masterDev.has_recv_flag_pkt = slave.has_recv_flag_pkt;
        masterDev.is_support_la = slave.is_support_la;

        return masterDev;
    }

    /**
     * 获取编组背景
     * @param labelItem 编组项对象
     * @return 背景资源
     */
    public int getLabelItemDrawableId(LnkgLabelExport labelItem) {
        // This is the background for any appliType other than 1 to 4; each of those four values
        // has its own selector.
        int bgDrawableId = R.drawable.selector_label_button_bg;
        switch (labelItem.appliType) {
            case 2:
                // 温湿度
                bgDrawableId = R.drawable.selector_label_temp_bg;
                break;

            case 1:
                // 布防
                bgDrawableId = R.drawable.selector_label_defence_bg;
                break;

            case 3:
                // 灯控
                bgDrawableId = R.drawable.selector_label_light_bg;
                break;

            case 4:
                // 其他
                bgDrawableId = R.drawable.selector_label_other_bg;
                break;

            default:
                // 其他类型
                break;
        }
        return bgDrawableId;
    }

    /**
     * 判断sn是否存在给定编组中
     * @param sn 表示设备（子设备）sn
     * @param labelItem 表示编组对象
     * @return {@code true}表示存在sn，false表示不存在sn
     */
    public boolean existSnInLabel(long sn, LnkgLabelExport labelItem) {
        // A null label or a null member list counts as not containing the sn.
        if (null != labelItem && null != labelItem.devMembers) {
            return labelItem.devMembers.contains(sn);
        }
        return false;
    }

    /**
     * 判断sn是否存在任意编组中
     * @param sn 表示设备（子设备）sn
     * @return {@code true}表示存在sn，false表示不存在sn
     */
    public boolean existSnInCurCommunity(long sn) {
        List<LnkgLabelExport> labelList = LinkageManager.getInstance().getCurCommunityLabels();
        if (labelList != null && !labelList.isEmpty()) {
            for (LnkgLabelExport labelItem : labelList) {
                // Default labels are skipped, so membership in the default label alone returns
                // false.
                if (labelItem.isDefaultLabel())
                    continue;

                if (existSnInLabel(sn, labelItem)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 通过名称获取labelItem
     * @param labelName 编组名称
     * @return 表示获取到的labelItem对象，可能为{@code null}
     */
    public LnkgLabelExport getCurCommunityLabelByName(String labelName) {
        // An empty or null name returns null without scanning.
        if (TextUtils.isEmpty(labelName))
            return null;

        List<LnkgLabelExport> labelList = LinkageManager.getInstance().getCurCommunityLabels();
        if (labelList != null && !labelList.isEmpty()) {
            for (LnkgLabelExport labelItem : labelList) {
                // The first label whose name equals the given name exactly (case-sensitive) is
                // returned.
                if (labelName.equals(labelItem.name)) {
                    return labelItem;
                }
            }
        }

        return null;
    }

    /**
     * 通过id获取labelItem
     * @param labelId 编组id
     * @return 表示获取到的labelItem对象，可能为{@code null}
     */
    public LnkgLabelExport getCurCommunityLabelById(short labelId) {

        List<LnkgLabelExport> labelList = LinkageManager.getInstance().getCurCommunityLabels();
        if (labelList != null && !labelList.isEmpty()) {
            for (LnkgLabelExport labelItem : labelList) {
                // The first label with a matching id is returned; null when no label matches or
                // there are no labels.
                if (labelItem.id == labelId) {
                    return labelItem;
                }
            }
        }

        return null;
    }

    /**
     * 获取分组的左滑动作属性
     * @param group 分组
     * @return 动作属性
     */
	public int getGroupSlideAttr(WuGroup group) {
        // Codes: 1 for on/off groups, 2 for trigger-type sensors, 3 for the gateway, 4 for the
        // door lock and 5 for GROUP_EQUES. Any group not listed gives 0.
        int attribute = 0;

        switch (group) {
            case GROUP_AIRPLUG:
            case GROUP_AIRPLUG_MINI:
            case GROUP_AIRPLUG_ENH:
            case GROUP_WUNENG:
            case GROUP_ZHCURTAIN:
            case GROUP_LINKON:
            case GROUP_LEDE_LIGHT:
            case GROUP_G1:
            case GROUP_LIGHT:
            case GROUP_THERMOST:
            case GROUP_DHX:
            case GROUP_HEATING:
            case GROUP_HTC:
                // 开、关
                attribute = 1;
                break;

            case GROUP_DOORLOCK: // 门锁
                attribute = 4;
                break;

            case GROUP_MEGNETIC: // 门磁
            case GROUP_INDUCATION: // 人体感应
            case GROUP_YT_DOORLOCK:
                // 触发式
                attribute = 2;
                break;

            case GROUP_GATEWAY: // 网关
                attribute = 3;
                break;
            case GROUP_EQUES:
                attribute = 5;
                break;

            default:
                break;
        }

        return attribute;
    }

    /**
     * 处理当前社区的设备分组列表
     * @param context 上下文
     * @param groupItems 分组列表，也用于保存更新后的分组
     * @param childItems 设备列表，也用于保存更新后的设备列表
     * @return {@code true} 表示处理成功，否则表示处理失败
     */
    public boolean filterCurCommunityDevToGroup(Context context, List<DevLabelItem> groupItems,
            List<List<DevLabelItem>> childItems, List<Long> selectedSns) {
        // Null arguments return false before the output lists are touched.
        if (null == groupItems || null == childItems || null == selectedSns) {
            // 异常处理
            return false;
        }


        List<DevInfo> genDevs = LinkageManager.getInstance().getCurCommunityDevs();
        // No devices means false, and the caller's lists are left as they were, because clearing
        // happens only in handleDevToGroup.
        if (genDevs == null || genDevs.isEmpty())
            return false;

        Log.Activity.i("zzzz getCurCommunityDevs size = " + genDevs.size());
        // 直接将设备列表按照分组进行处理
        List<DevInfo> allDevs = new ArrayList<>();
        allDevs.addAll(genDevs);
        handleDevToGroup(context, allDevs, selectedSns, groupItems, childItems, true);
        return true;
    }

    /**
     * 处理当前编组的设备分组列表
     * @param context 上下文
     * @param groupItems 分组列表，也用于保存更新后的分组
     * @param childItems 设备列表，也用于保存更新后的设备列表
     * @return {@code true} 表示处理成功，否则表示处理失败
     */
    public boolean filterCurLabelDevToGroup(Context context, List<DevLabelItem> groupItems,
                                                         List<List<DevLabelItem>> childItems,
                                                         List<Long> sns) {
        if (null == groupItems || null == childItems || null == sns) {
            // 异常处理
            return false;
        }

        // 得到所有设备对象
        List<DevInfo> devInfoList = getAllDevInfoBySns(sns);

        // A null result means sns was empty.
        if (null == devInfoList || devInfoList.isEmpty()) {
            return false;
        }



        // 直接将设备列表按照分组进行处理
        handleDevToGroup(context, devInfoList, sns, groupItems, childItems, false);
        return true;
    }

    /**
     * 处理指定设备列表的分组
     * @param context 上下文
     * @param groupItems 分组列表，也用于保存更新后的分组
     * @param childItems 设备列表，也用于保存更新后的设备列表
     * @param devs 需要处理的设备列表
     * @return {@code true} 表示处理成功，否则表示处理失败
     */
    public boolean filterSpecialDevToGroup(Context context, List<DevLabelItem> groupItems,
            List<List<DevLabelItem>> childItems, List<DevInfo> devs, List<Long> sns) {
        if (null == groupItems || null == childItems || null == devs) {
            // 异常处理
            return false;
        }

        // 直接将设备列表按照分组进行处理
        handleDevToGroup(context, devs, sns, groupItems, childItems, false);
        return true;
    }

    /**
     * 获取所有设备对象
     * @param sns 所有设备SN
     * @return 设备对象
     */
    public List<DevInfo> getAllDevInfoBySns(List<Long> sns) {
        // Null or empty input returns null, not an empty list.
        if (null != sns && !sns.isEmpty()) {
            List<DevInfo> devInfoList = new ArrayList<>();

            for (long sn : sns) {
                // 获取主设备
                DevInfo master = LinkageManager.getInstance().findMasterInCurCommunity(sn);
                // When an sn resolves as a master, the master is used and the slave lookup is
                // skipped.
                if (master != null) {
                    devInfoList.add(master);
                } else {
                    Slave slave = LinkageManager.getInstance().findSlaveInCurCommunity(sn);
                    // Slaves that do not belong to a gateway are dropped without notice, so the
                    // result can be shorter than sns.
                    if (slave != null && slave.slaveBelongsGateway()) {
                        devInfoList.add(buildVirturalRFSlave(slave));
                    }
                }
            }

            return devInfoList;
        }

        return null;
    }

    /**
     * 处理设备分组
     * @param context 上下文
     * @param allDevs 需要处理的设备列表
     * @param selectedSns 已选中设备sn列表
     * @param groupItems 分组列表，也用于保存更新后的分组
     * @param childItems 设备列表，也用于保存更新后的设备列表
     * @param handlezigbee 是否处理属于网关的从设备
     * @return {@code true}表示处理成功，{@code false}表示处理失败
     */
    private boolean handleDevToGroup(Context context, List<DevInfo> allDevs, List<Long> selectedSns,
                            List<DevLabelItem> groupItems, List<List<DevLabelItem>> childItems,
                                     boolean handlezigbee) {
        // Both output lists are cleared first, so they hold only this call's result.
        groupItems.clear();
        childItems.clear();

        // wuGroupList holds the WuGroup of each groupItems entry at the same index, which is how
        // groupPos below finds a device's header and child list.
        List<WuGroup> wuGroupList = new ArrayList<>();
        Set<Long> snSet = new HashSet<>();
        // The loop re-reads size() on each pass, so slave DevInfos appended at the bottom of the
        // loop are processed in this same walk.
        for (int i = 0; i < allDevs.size(); i++) {
            DevInfo devInfo = allDevs.get(i);

            // 跳过空设备和重复设备
            if (null == devInfo || snSet.contains(devInfo.sn))
                continue;

            // Recording the sn before any skip means a second device with the same sn, including
            // an appended slave already listed, is ignored.
            snSet.add(devInfo.sn);
            WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
            // wuDev为空，表示不支持
            if (wuDev != null) {

                // 不支持分组的设备，直接跳过
                if (!wuDev.isSupportGroup()) {
                    // This continue also bypasses the slave expansion below, so slaves of an
                    // unsupported device are not added.
                    continue;
                }
                WuGroup wuGroup = wuDev.getDevGroup();
                // 将分组添加到groupItems中
                if (!wuGroupList.contains(wuGroup)) {
                    // Only the first device of each group builds the header, so the header's name,
                    // icon, isOpen and devInfo all come from that device.
                    wuGroupList.add(wuGroup);

                    DevLabelItem labelItem = new DevLabelItem();
                    labelItem.devIsChild = false;
                    final int nameRid = wuDev.getGroupNameRid();
                    if (nameRid > 0) {
                        labelItem.devName = context.getString(nameRid);
                    } else {
                        // With no group name resource, the header falls back to the first device's
                        // serial number.
                        labelItem.devName = "" + devInfo.sn;
                    }

                    // For ext_type 71 the header icon is taken from the device itself instead of
                    // the group icon.
                    if (devInfo.ext_type == 71) {
                        labelItem.devIcon = wuDev.getDevIconNewRid(devInfo);
                    } else {
                        labelItem.devIcon = wuDev.getGroupIconRid();
                    }

                    labelItem.devAttr = getGroupSlideAttr(wuGroup);
                    labelItem.devIconColor = context.getResources().getColor(R.color.main_color);
                    labelItem.isOpen = wuDev.isDevOpen(devInfo);
                    // 保存设备类型句柄
                    labelItem.wuDev = wuDev;
                    // 保存设备句柄
                    labelItem.devInfo = devInfo;
                    groupItems.add(labelItem);
                }

                // A new group is always last in wuGroupList, so groupPos equals childItems.size()
                // exactly once, when that group's child list is created.
                int groupPos = wuGroupList.indexOf(wuDev.getDevGroup());
                // 添加设备
                if (groupPos >= childItems.size()) {
                    // 为子设备「初始化」对应的child空间
                    childItems.add(new ArrayList<DevLabelItem>());
                }

                DevLabelItem labelItem = groupItems.get(groupPos);
                // The header counters follow the same rule for type 1 as isDevOpen, but every
                // other type uses the device's isDevOpen. Example: a group of 3 devices, 2 open
                // and 1 fully online, ends with openDevNum 2, onlineDevNum 1 and totalDevNum 3.
                if (wuDev.getAppliType() == 1) {
                    // 如果是布防，布防才是打开
                    if (wuDev.isDevDefence(devInfo)) {
                        labelItem.openDevNum ++;
                    }
                } else if (wuDev.isDevOpen(devInfo)) {
                    labelItem.openDevNum ++;
                }

                if (devInfo.isDevAllOnline()) {
                    labelItem.onlineDevNum ++;
                }
                // 增加该小组总设备的计数
                labelItem.totalDevNum ++;

                List<DevLabelItem> subDevList = childItems.get(groupPos);
                DevLabelItem item = new DevLabelItem();
                // 设置为子项
                item.devIsChild = true;
                item.devName = wuDev.getDevListItemTitle(context, devInfo).toString();
                item.sn = devInfo.sn;
                item.handle = devInfo.handle;
                item.subType = devInfo.sub_type;
                item.extType = devInfo.ext_type;
                // devExistLabel is true when the sn is in any non-default label of the community.
                item.devExistLabel = existSnInCurCommunity(devInfo.sn);
                // A null selection list leaves every item unselected.
                item.selected = selectedSns == null ? false : selectedSns.contains(devInfo.sn);
                item.devIconColor = DevLabelItem.getMainIconColor(context, item, devInfo, true);
                item.devIcon = wuDev.getDevBigIconNewRid(devInfo);
                item.devAttr = wuDev.getDevAttribute();
                item.isOpen = wuDev.isDevOpen(devInfo);
                item.devDesc = wuDev.getDevDescText(context, devInfo);
                // 保存设备类型句柄
                item.wuDev = wuDev;
                // 保存设备句柄
                item.devInfo = devInfo;
                // 设备添加到标签下
                subDevList.add(item);
            }

            // 看看有没有需要处理的zigbee设备
            if (handlezigbee && devInfo.objs != null && devInfo.objs.length > 0) {
                for (Obj obj : devInfo.objs) {
                    if (obj != null && obj instanceof Slave) {
                        // 只处理属于网关的从设备
                        Slave slave = (Slave) obj;
                        if (slave.slaveBelongsGateway()) {
                            allDevs.add(buildVirturalRFSlave(slave));
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * 对分组列表进行排序，设备数量大于emptySize的分组排在前面
     * @param groupList 分组列表
     * @param childList 设备列表
     * @param emptySize 分组设备数量的阈值
     */
    public void sortGroupAndChildList(List<DevLabelItem> groupList, List<List<DevLabelItem>> childList, final int emptySize) {
        // Lists of different sizes are left unsorted, because they could not be kept paired.
        if (groupList.size() != childList.size())
            return;

        int sizeInc = 0;
        // Groups with more than emptySize children are moved to the front while both lists stay in
        // their original relative order. After a move, i is kept so the element that shifted into
        // slot i is tested next, and sizeInc stops the loop at the moved block. Example: child
        // sizes [0,3,0,5] with emptySize 0 become [3,5,0,0].
        for (int i = childList.size() - 1; i >= sizeInc; i--) {
            List<DevLabelItem> devList = childList.get(i);
            if (devList.size() > emptySize) {
                groupList.add(0, groupList.remove(i));
                childList.add(0, childList.remove(i));
                sizeInc ++;
                i ++;
            }
        }
    }
}
