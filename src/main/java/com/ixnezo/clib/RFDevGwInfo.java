/*
 * Holds the state an RF gateway reports: radio channel, groups, remote controls and per-slave
 * upgrade status. Static helpers find this object in a DevInfo's com_udp_info.device_info and
 * build virtual group and remote-control DevInfo/UserInfo entries from it. They pass rename and
 * delete requests to CLib and pick a representative slave for a remote key or a group.
 * filterGwSlaves merges online RF lamps that report the same isBigLight group into one entry led
 * by the lowest sn. The rename and delete helpers then act on every handle that getAdvHandles
 * returns for such a lamp.
 */
package com.ixnezo.clib;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ixnezo.devtype.RFGWGroupDev;
import com.ixnezo.devtype.RFLampRmtCtrlDev;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.LocalInfoStoreUtils;
import com.ixnezo.utils.LocalSlaveInfoUtils;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.RFLightUtils;
import com.galmevo.airplug.CLibApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class RFDevGwInfo {
    public static final byte UP_STATUS_NONE    = 0; ///< 从未升级过
    public static final byte UP_STATUS_NEED_UPGRADE  = 1; ///< 需要升级
    public static final byte UP_STATUS_UPGRADING  = 2; ///< 正在升级

    public byte channel; ///< 信道频率
    public RFDevGroupInfo[] groupInfos; ///< 组信息集合
    public RFRmtCtrlInfo[] rmtCtrlInfos; ///< 遥控器信息集合
    public boolean is_upgrade; ///< 升级标志
    public byte[] upgrade_status; ///< 从设备升级状态。 参见UP_STATUS_xxxx
    public String[] upgrade_url; ///< 升级地址
    public byte commpat; ///< 通信模式

    public static final int MAX_NICKNAME_LENTH=15;
    
    
    /**
     * Returns -5 when the slave is null or an RF lamp has no light state, and -3 when no
     * RFLightDev type class is registered. A pre-grouped lamp is renamed on each of its handles
     * and returns 0. Any other slave returns the native rename result directly.
     */
    public static int RFGWDevModeName(Slave s, @NonNull String nickname) {
        if(s == null) {
            return -5;
        }
        // The RFLightDev type class decides whether the slave is an RF lamp; only lamps can be
        // pre-grouped.
        WuDev devClass = ShareData.getDevTypeCallback().getDevTypeClass(RFLightDev.class);
        if(devClass == null) {
            return -3;
        }
        if(devClass.isMyDev(s.dev_type, s.ext_type)) {
            RFLightState lightState = RFLightState.getRFLightStateBySlave(s);
            if(lightState == null){
                return -5;
            }else if(lightState.isAdvLight()){//预分组
                int[] handles = lightState.getAdvHandles();
                // Each per-handle result is discarded, so the method reports 0 even if a rename on
                // one handle fails.
                for(int handle : handles) {
                    CLib.ClRFChangeSlaveName(handle, nickname);
                }
                return 0;
            }else {
                return CLib.ClRFChangeSlaveName(s.handle, nickname);
            }
        }else {
            return CLib.ClRFChangeSlaveName(s.handle, nickname);
        }
    }

    /**
     * 删除网关下的指定从设备
     * @param gw_handle: 网关句柄
     * @param sn_handles: 从设备句柄
     * @param nSlaveSn: 从设备序列号
     * @return 0-成功，非0-错误码
     */
    public static int RFGWDevDel(int gw_handle, int[] sn_handles, long nSlaveSn) {
        // The slave is marked invalid in local storage before any lookup, so this happens even
        // when the gateway or slave is not found or the native delete fails.
        new LocalSlaveInfoUtils().setSlaveInvalid(nSlaveSn, true);
        // The gateway is looked up in the phone-user or non-phone-user device set, chosen by the
        // stored Config flag.
        DevInfo gw_dev = MyUtils.getDevByHandle(gw_handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        if (null != gw_dev) {
            Slave slave = (Slave) gw_dev.findObjBySn(nSlaveSn);
            if (null != slave) {
                RFLightState state = RFLightState.getRFLightStateBySlave(slave);
                if (null != state && state.isAdvLight()) {
                    // Replaces the caller's handles with every handle of the merged lamp, so
                    // deleting it removes all of its group members, not just the visible leader.
                    sn_handles = state.getAdvHandles();
                }
            }
        }

        return CLib.ClRFGWDevDel(gw_handle, sn_handles);
    }

    /**
     * 删除所有设备，包括网关和网关上的所有从设备
     * @param gw_dev 网关
     * @return 0-成功，非0-错误码
     */
    public static int RFGWDevDelAll(@NonNull DevInfo gw_dev) {
        LocalSlaveInfoUtils localSlaveInfoUtils = new LocalSlaveInfoUtils();
        // Walks only the slave range of objs, from idx_slave up to num_slave - 1, and marks
        // invalid only objects whose status is 2 or 3.
        for(int i=gw_dev.idx_slave; i<gw_dev.num_slave; i++){
            Obj o = gw_dev.objs[i];
            if(o.status==2 || o.status ==3 )
                localSlaveInfoUtils.setSlaveInvalid(o.sn, true);
        }
        // The info-modify event is sent before the native delete-all call, whatever that call
        // returns.
        CLib.sendEvent(0, CLib.UE_INFO_MODIFY, gw_dev.handle, 0);
        return CLib.ClRFGWDevDelAll(gw_dev.handle);
    }

    /**
     * Builds one UserInfo per gateway group, each wrapping a virtual DevInfo cloned from the
     * gateway with sub_type IJ_VIRTUAL_DEV, ext_type 2 and the group's id and type. Returns an
     * empty list when the gateway has no group data.
     */
    public static List<UserInfo> buildGroupUserInfo(@NonNull DevInfo gwDev){
        List<UserInfo> info_list = new ArrayList<>();
        RFDevGroupInfo[] rfGroupInfos = getRFGroupInfos(gwDev);
        if(rfGroupInfos != null && rfGroupInfos.length > 0 ){
            for(int i=0; i<rfGroupInfos.length; i++){
                if(rfGroupInfos[i].needToQuery()){
                    // The query is only sent; the entry below is built from the group data already
                    // cached, without waiting for a reply.
                    CLib.ClRFGroupQuery(gwDev.handle, rfGroupInfos[i].group_id);
                }
                DevInfo devInfo = new DevInfo(gwDev);
                devInfo.sub_type = Slave.IJ_VIRTUAL_DEV;
                devInfo.ext_type = 2;
                devInfo.nickname = rfGroupInfos[i].name;
                devInfo.handle = gwDev.handle;
                // objs and com_udp_info are assigned as the same references as on the gateway, so
                // the virtual entry sees later changes to the gateway's slave array.
                devInfo.objs = gwDev.objs;
                devInfo.com_udp_info = gwDev.com_udp_info;
                devInfo.sn = gwDev.sn;
                if(TextUtils.isEmpty(devInfo.nickname)){
                    // The default name uses the array index, e.g. an unnamed third group (i = 2)
                    // becomes "Group-2".
                    devInfo.nickname = "Group-"+i;
                }
                devInfo.group_id = rfGroupInfos[i].group_id;
                devInfo.group_type = rfGroupInfos[i].group_type;
                UserInfo userInfo = new UserInfo();
                userInfo.is_login = devInfo.is_login;
                userInfo.last_err = devInfo.last_err;
                userInfo.local_nickname = devInfo.nickname;
                // The username is the gateway's sn as text, so all group entries of one gateway
                // share a username.
                userInfo.username = String.valueOf(gwDev.sn);
                userInfo.dev = new DevInfo[1];
                userInfo.dev[0] = devInfo;
                info_list.add(userInfo);
            }
        }
        return info_list;
    }

    /**
     * Builds every group entry first and then keeps those whose group_type matches. Queries are
     * therefore issued for all groups that need them, not only the matching ones. Returns an empty
     * list when nothing matches.
     */
    public static List<UserInfo> buildGroupUserInfoByType(@NonNull DevInfo gwDev, int groupType){
        List<UserInfo> levelGroups = new ArrayList<>();
        List<UserInfo> groupInfos = buildGroupUserInfo(gwDev);
        if(groupInfos == null || groupInfos.size() <= 0)
            return levelGroups;
        for(UserInfo info:groupInfos){
            if(null != info.dev && info.dev.length>0 && null != info.dev[0] && info.dev[0].group_type == groupType)
                levelGroups.add(info);
        }
        return levelGroups;
    }

    /**
     * Builds one virtual DevInfo (ext_type 3) per remote control that passes isValid; both sn and
     * rmt_id hold the remote's r_id. The nickname is read from local storage under "rf_rmt_id_"
     * plus the id, e.g. "rf_rmt_id_5" for r_id 5, and defaults to an empty string.
     */
    public static List<DevInfo> buildRmtCtrlDevInfo(@NonNull DevInfo gw_dev){
        LocalInfoStoreUtils localInfo = LocalInfoStoreUtils.getInstance();
        List<DevInfo> devInfos = new ArrayList<>();
        RFRmtCtrlInfo[] rmtCtrlInfos = getRmtCtrlInfos(gw_dev);
        if(rmtCtrlInfos != null && rmtCtrlInfos.length > 0){
            System.out.println("---abc remoter length:"+rmtCtrlInfos.length);
            for(int i=0; i<rmtCtrlInfos.length; i++){
                RFRmtCtrlInfo info = rmtCtrlInfos[i];
                if(!info.isValid()){
                    continue;
                }
                String key = "rf_rmt_id_"+String.valueOf(rmtCtrlInfos[i].r_id);
                String nickName = localInfo.restoreString(key, "");
                DevInfo devInfo = new DevInfo(gw_dev);
                devInfo.sub_type = Slave.IJ_VIRTUAL_DEV;
                devInfo.ext_type = 3;
                devInfo.nickname = nickName;
                devInfo.handle = gw_dev.handle;
                devInfo.sn = info.r_id;
                devInfo.rmt_id = info.r_id;
                devInfos.add(devInfo);
            }
        }
        return devInfos;
    }
    
    /**
     * Same entries as buildRmtCtrlDevInfo, each wrapped in a UserInfo. The UserInfo also copies
     * ext_type and sub_type into local_devExtType and local_devtype, which the group version does
     * not set.
     */
    public static List<UserInfo> buildRmtCtrlUserInfo(@NonNull DevInfo gw_dev){
        LocalInfoStoreUtils localInfo = LocalInfoStoreUtils.getInstance();
        List<UserInfo> info_list = new ArrayList<>();
        RFRmtCtrlInfo[] rmtCtrlInfos = getRmtCtrlInfos(gw_dev);
        if(rmtCtrlInfos != null && rmtCtrlInfos.length > 0){
            for(int i=0; i<rmtCtrlInfos.length; i++){
                RFRmtCtrlInfo info = rmtCtrlInfos[i];
                if(!info.isValid()){
                	continue;
                }
                String key = "rf_rmt_id_"+String.valueOf(rmtCtrlInfos[i].r_id);
                String nickName = localInfo.restoreString(key, "");
                DevInfo devInfo = new DevInfo(gw_dev);
                devInfo.sub_type = Slave.IJ_VIRTUAL_DEV;
                devInfo.ext_type = 3;
                devInfo.nickname = nickName;
                devInfo.handle = gw_dev.handle;
                devInfo.sn = info.r_id;
                devInfo.rmt_id = info.r_id;
                UserInfo userInfo = new UserInfo();
                userInfo.is_login = devInfo.is_login;
                userInfo.last_err = devInfo.last_err;
                userInfo.local_nickname = devInfo.nickname;
                userInfo.username = String.valueOf(gw_dev.sn);
                userInfo.dev = new DevInfo[1];
                userInfo.dev[0] = devInfo;
                userInfo.local_devExtType = devInfo.ext_type;
                userInfo.local_devtype = devInfo.sub_type;
                info_list.add(userInfo);
            }
        }
        return info_list;
    }

    /**
     * Returns the gateway's own array reference, or null when device_info is absent or not an
     * RFDevGwInfo.
     */
    public static RFRmtCtrlInfo[] getRmtCtrlInfos(@NonNull DevInfo gw_dev)
    {
        RFRmtCtrlInfo[] return_value = null;
        if(gw_dev.com_udp_info != null && gw_dev.com_udp_info.device_info != null &&
                gw_dev.com_udp_info.device_info instanceof RFDevGwInfo){
            RFDevGwInfo info = (RFDevGwInfo)gw_dev.com_udp_info.device_info;
            return_value = info.rmtCtrlInfos;
        }
        return return_value;
    }

    public static RFDevGroupInfo[] getRFGroupInfos(@NonNull DevInfo gw_dev){
        RFDevGroupInfo[] return_value = null;
        if(gw_dev.com_udp_info != null && gw_dev.com_udp_info.device_info != null &&
                gw_dev.com_udp_info.device_info instanceof RFDevGwInfo){
            RFDevGwInfo info = (RFDevGwInfo)gw_dev.com_udp_info.device_info;
            return_value = info.groupInfos;
        }
        return return_value;
    }

    /**
     * Unlike the array overload, this never returns null: with no gateway info or no matching
     * type, it returns an empty list.
     */
    public static ArrayList<RFDevGroupInfo> getRFGroupInfos(@NonNull DevInfo gw_dev, int groupType){
        ArrayList<RFDevGroupInfo> return_value = new ArrayList<>();
        if(gw_dev.com_udp_info != null && gw_dev.com_udp_info.device_info != null &&
                gw_dev.com_udp_info.device_info instanceof RFDevGwInfo){
            RFDevGwInfo info = (RFDevGwInfo)gw_dev.com_udp_info.device_info;
            RFDevGroupInfo[] groupInfos = info.groupInfos;
            if(null != groupInfos){
                for(RFDevGroupInfo groupInfo:groupInfos){
                    if(groupInfo.group_type==groupType)
                        return_value.add(groupInfo);
                }
            }
        }
        return return_value;
    }

    /**
     * Linear search for the first group whose id equals group_id; null if there is none or there
     * is no group data.
     */
    public static RFDevGroupInfo getRFGroupInfoByDev(@NonNull DevInfo gw_dev, byte group_id){
        RFDevGroupInfo return_value = null;
        RFDevGroupInfo[] rfGroupInfos = getRFGroupInfos(gw_dev);
        if(rfGroupInfos != null && rfGroupInfos.length > 0 ){
            for(RFDevGroupInfo rfInfo:rfGroupInfos){
                if(group_id == rfInfo.group_id){
                    return_value = rfInfo;
                    break;
                }
            }
        }
        return return_value;
    }

    /**
     * Matches on the DevInfo's own group_id, so it is meant for the virtual group entries built by
     * buildGroupUserInfo, which carry a group_id.
     */
    public static RFDevGroupInfo getRFGroupInfo(@NonNull DevInfo gwDev){
        RFDevGroupInfo return_value  = null;
        RFDevGroupInfo[] rfGroupInfos = getRFGroupInfos(gwDev);
        if(rfGroupInfos != null && rfGroupInfos.length > 0 ){
        	for(RFDevGroupInfo groupInfo:rfGroupInfos){
        		if(gwDev.group_id==groupInfo.group_id){
        			return_value = groupInfo;
                    break;
        		}
        	}
        }
        return return_value;
    }
    
    /**
     * True only for a non-null DevInfo whose device_info is an RFDevGwInfo; getRFGwInfo relies on
     * this check before its cast.
     */
    public static boolean isRFGwDevinfo(DevInfo dev){
    	boolean ret = false;
    	if(dev != null){
    		if (dev.com_udp_info!=null && dev.com_udp_info.device_info!= null && dev.com_udp_info.device_info instanceof RFDevGwInfo) {
    			ret = true;
    		}
    	}
    	return ret;
    }

	public static RFDevGwInfo getRFGwInfo(DevInfo devInfo) {
		RFDevGwInfo rfGwDevInfo = null;
		if (isRFGwDevinfo(devInfo)) {
			rfGwDevInfo = (RFDevGwInfo) devInfo.com_udp_info.device_info;
		}

		return rfGwDevInfo;
	}

    /**
     *
     * @param gwDev 网关信息
     * @param slaveList 网关从设备信息
     *
     */
	public static void filterGwSlaves(@NonNull DevInfo gwDev, @NonNull ArrayList<Slave> slaveList) {

        // An empty list is returned unchanged; slaveList is edited in place, and its final order
        // is all lamps followed by all other slaves.
        if(slaveList.size() == 0) {
            return;
        }

        LinkedList<Slave> rfLampSlaves = new LinkedList<>();
        List<Slave> otherRfSlaves = new ArrayList<>();
        WuDev devClass = ShareData.getDevTypeCallback().getDevTypeClass(RFLightDev.class);
        // Without the lamp type class no slave can be classified, so the list is left as it was.
        if(devClass == null) {
            return;
        }

        // 筛选出rf灯设备 和普通设备
        for(Slave s : slaveList) {
            if(devClass.isMyDev(s.dev_type, s.ext_type)){
                // Gives every lamp an RFDevStatu and an RFLightState, so the cast below and the
                // later getRFLightStateBySlave lookups have a state to work with.
                if(s.rfdev == null) {
                    s.rfdev = new RFDevStatu();
                }
                if(s.rfdev.dev_priv_data == null) {
                    s.rfdev.dev_priv_data = new RFLightState(0);
                }
                RFLightState lightState = (RFLightState) s.rfdev.dev_priv_data;
                // Registers the lamp's state with RFLightUtils under its sn.
                RFLightUtils.getInstance().setRFLight(s.sn, lightState);
                rfLampSlaves.add(s);
            }else {
                otherRfSlaves.add(s);
            }
        }

        //如果存在灯，则查找预分组的从设备
        for(int i = 0; i < rfLampSlaves.size(); i++) {
            Slave lampSlave = rfLampSlaves.get(i);
            RFLightState lightState = RFLightState.getRFLightStateBySlave(lampSlave);
            // Only an online lamp that is not already pre-grouped can lead a merge, and it needs a
            // non-null isBigLight group.
            if(lightState != null
                    && !lightState.isAdvLight()
                    && !lampSlave.isOffline()) {//只查找非预分组灯
                RFLampRmtCtrlInfo  advGroup = lightState.isBigLight();
                if(advGroup == null){
                    continue;
                }//找到预分组设备,备份该灯的sn和handle
                ArrayList<Long> advanceSns = new ArrayList<>();
                ArrayList<Integer> advanceHandles = new ArrayList<>();
                advanceSns.add(lampSlave.sn);
                advanceHandles.add(lampSlave.handle);
                // 当前主灯在列表中的位置
                int lampIndex = i;
                // j advances only when no element is removed. A removal at j or before j shifts
                // the next candidate into the current position, so j stays put.
                for(int j = i + 1; j < rfLampSlaves.size();) {//查找剩余的预分组设备
                    Slave advSlave = rfLampSlaves.get(j);
                    RFLightState advLightState = RFLightState.getRFLightStateBySlave(advSlave);
                    if(advLightState != null && !advSlave.isOffline()) {
                        RFLampRmtCtrlInfo advSlaveGroup= advLightState.isBigLight();
                        if(advSlaveGroup == null) {
                            j++;
                            continue;
                        }
                        if(advSlaveGroup.equals(advGroup)) {//找到同组预分组设备
                            //将预分组的从设备sn和handle放入预分组设备中
                            advanceSns.add(advSlave.sn);
                            advanceHandles.add(advSlave.handle);
                            // Both choices drop one of the two lamps. If the new lamp has the
                            // lower sn, the old leader is removed; because that removal is before
                            // j, the new leader moves to j - 1. For example, sns [30, 10, 20] in
                            // one group end as [10], with advanceSns [30, 10, 20].
                            if(advSlave.sn < lampSlave.sn) {
                                // sn更小的灯作为主灯，移除原主灯
                                rfLampSlaves.remove(lampIndex);
                                lightState = advLightState;
                                lampIndex = j - 1;

                                lampSlave = advSlave;
                                advGroup = advSlaveGroup;
                                continue;
                            }else {
                                rfLampSlaves.remove(j);
                                continue;
                            }
                        }

                    }
                    j++;
                }
                // The gathered sns and handles are kept in discovery order, not sorted, and are
                // stored only on the surviving leader's state together with the gateway handle.
                lightState.advanceGroup = advGroup;
                lightState.advanceSns = advanceSns;
                lightState.advanceHandles = advanceHandles;
                lightState.gwHandle = gwDev.handle;
                // The old leader at i was removed and the next light moved into slot i: check it.
                if(lampIndex != i) {
                    // The decrement undoes the loop's i++, so slot i is visited again. For
                    // example, with [30, 40 (other group), 10], 10 takes over at index 1 and 30 is
                    // removed, so 40 moves to slot 0 and still needs checking.
                    i--;
                }

            }
        }
        //重新生成所有的从设备
        slaveList.clear();
        // Lamps come first, then the other slaves, so the original interleaving of the two kinds
        // is lost.
        slaveList.addAll(rfLampSlaves);
        slaveList.addAll(otherRfSlaves);
    }

    /**
     * Copies the pre-group data from presetSlave's state onto ordinaryLight's state through
     * setAdvance. It does nothing unless presetSlave is a pre-grouped lamp and ordinaryLight has a
     * light state.
     */
    public static void replaceRfLightInfo(Slave presetSlave, Slave ordinaryLight) {
        RFLightState lightState = RFLightState.getRFLightStateBySlave(presetSlave);
        if(lightState == null || !lightState.isAdvLight()){
            return;
        }
        RFLightState ordinaryState = RFLightState.getRFLightStateBySlave(ordinaryLight);
        if(ordinaryState != null){
            ordinaryState.setAdvance(lightState);
        }
    }

    /**
     * Describes only the first slave of the list. An empty list yields "list is null"; a
     * pre-grouped lamp also lists its member sns and handles.
     */
    public static String printLight(List<Slave> lights) {
        StringBuilder build = new StringBuilder();

        //只打印列表中的第一个灯
        Iterator<Slave> iterator = lights.iterator();
        if(iterator.hasNext()) {
            Slave s = iterator.next();
            RFLightState lightState = RFLightState.getRFLightStateBySlave(s);
            if(lightState == null) {
                build.append("sn[").append(s.sn).append("] light status is null");
            } else if(!lightState.isAdvLight()) {
                build.append("sn[").append(s.sn).append("] normal light");
            }else {
                build.append("sn[").append(s.sn).append("], yufenzu sns=").append(lightState.advanceSns.toString()).append(", ").append(lightState.advanceHandles);
            }
        }else {
            build.append("list is null");
        }

        return build.toString();
    }

    public String toUpgradeDebugString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("isUpgrading=").append(is_upgrade).append("\n");
        // Prints one line per slave upgrade entry with its index, so the values can be matched
        // against the UP_STATUS constants.
        if(upgrade_status == null || upgrade_status.length == 0) {
            buffer.append("upgrade_status is null");
        }else {
            buffer.append("upgrade_status array elem:\n");
            for(int i = 0; i < upgrade_status.length; i++) {
                buffer.append("idx=").append(i).append(",val=").append(upgrade_status[i]).append("\n");
            }
        }
        return buffer.toString();
    }

    public static RFDevGwInfo getGwInfoFromDev(DevInfo dev) {
        // Unlike getRFGwInfo, this relies on sub_type being IJ_RFGW rather than checking the type
        // of device_info; a null device_info gives null.
        if(dev == null || dev.sub_type != Slave.IJ_RFGW || dev.com_udp_info == null) {
            return null;
        }
        Object objGwInfo = dev.com_udp_info.device_info;

        return (RFDevGwInfo) objGwInfo;
    }

    /**
     * Returns the first group with a matching id, or null when there is none or groupInfos is
     * unset.
     */
    public RFDevGroupInfo getGroupInfoById(int groupId) {

        if(groupInfos != null) {
            for (RFDevGroupInfo o : groupInfos) {
                if (o.group_id == groupId) {
                    return o;
                }
            }
        }

        return null;
    }

    public RFRmtCtrlInfo getRmtCtrlInfoById(int rmtCtrlId) {
        if(rmtCtrlInfos != null) {
            for (RFRmtCtrlInfo i : rmtCtrlInfos) {
                if (i.r_id == rmtCtrlId) {
                    return i;
                }
            }
        }
        return null;
    }



    /**
     * Gateway lookups here use the non-phone-user device set. For rmt_key 7, keys 0 to 3 are
     * checked in order and the first online slave found is returned. If all of them are offline,
     * the first offline slave in key order is returned, or null if there is none. For any other
     * key value, that key's first slave is returned even when it is offline.
     */
    public static Slave getFirstRmtSlave(int gwHandle, int rmtId, int rmt_key){
        DevInfo mGwDev = MyUtils.getDevByHandle(gwHandle, false);
        if(mGwDev == null) {
            return null;
        }
        RFDevGwInfo gwInfo = RFDevGwInfo.getGwInfoFromDev(mGwDev);
        if(gwInfo == null) {
            return null;
        }
        RFRmtCtrlInfo rmtInfo = gwInfo.getRmtCtrlInfoById(rmtId);
        if(rmtInfo == null) {
            return null;
        }

        if(rmt_key == 7) {//多个键位，选取已关联且非离线的第一个从设备（四个按键）
            RFRmtCtrlKeyInfo leftKey, rightKey, keyLeftLeft, keyRightRight;
            leftKey = rmtInfo.getKeyInfoById(0);
            Slave lightSlave, leftSlave = null,
                    rightSlave = null,
                    lightRightRight = null;
            if(leftKey != null) {
                leftSlave = RFLampRmtCtrlDev.getFirstSlave(leftKey);
                if(leftSlave != null && !leftSlave.isOffline()) {
                    return leftSlave;
                }
            }
            rightKey = rmtInfo.getKeyInfoById(1);
            if(rightKey != null) {
                rightSlave = RFLampRmtCtrlDev.getFirstSlave(rightKey);
                if(rightSlave != null){
                    if(!rightSlave.isOffline()) {
                        return rightSlave;
                    }else if(leftSlave == null){  //前面的按键没有从设备，记录该离线从设备
                        leftSlave = rightSlave;
                    }
                }
            }
            keyLeftLeft = rmtInfo.getKeyInfoById(2);
            if(keyLeftLeft != null) {
                lightSlave = RFLampRmtCtrlDev.getFirstSlave(keyLeftLeft);
                if(lightSlave != null) {
                    if(!lightSlave.isOffline()) {
                        return lightSlave;
                    }else if(leftSlave == null){
                        leftSlave = lightSlave;
                    }
                }
            }
            keyRightRight = rmtInfo.getKeyInfoById(3);
            if(keyRightRight != null) {
                lightSlave = RFLampRmtCtrlDev.getFirstSlave(keyRightRight);
                if(lightSlave != null ) {
                    if(!lightSlave.isOffline())
                        return lightSlave;
                    // An offline slave on key 3 is used only if no earlier key had any slave.
                    lightRightRight = lightSlave;
                }
            }
            return leftSlave != null ? leftSlave : lightRightRight;      //都不满足则返回第一个存在的离线从设备或null

        }else {//单个按键
            RFRmtCtrlKeyInfo rfKeyInfo = rmtInfo.getKeyInfoById(rmt_key);
            if(rfKeyInfo == null) {
                return null;
            }
            return RFLampRmtCtrlDev.getFirstSlave(rfKeyInfo);
        }
    }

    /**
     * Resolves gateway, gateway info and group in turn, returning null at the first missing one,
     * then lets RFGWGroupDev choose the group's first slave.
     */
    public static Slave getFirstGroupSlave(int gwHandle, int group_id){
        DevInfo mGwDev = MyUtils.getDevByHandle(gwHandle, false);
        if(mGwDev == null) {
            return null;
        }
        RFDevGwInfo gwInfo = RFDevGwInfo.getGwInfoFromDev(mGwDev);
        if(gwInfo == null) {
            return null;
        }
        RFDevGroupInfo groupInfo = gwInfo.getGroupInfoById(group_id);
        if(groupInfo == null) {
            return null;
        }
        Slave firstSlave = RFGWGroupDev.getGroupFirstSlave(mGwDev, groupInfo);

        return firstSlave;
    }

	/**
	 * Same search as getRFGroupInfoByDev, with an explicit null check on gw_dev that returns null.
	 */
	public static RFDevGroupInfo getGroupInfoById(@NonNull DevInfo gw_dev, byte group_id) {
		RFDevGroupInfo return_value = null;
		if (gw_dev == null)
			return return_value;
		RFDevGroupInfo[] groupInfos = getRFGroupInfos(gw_dev);
		if (groupInfos != null) {
			for (RFDevGroupInfo groupInfo : groupInfos) {
				if (groupInfo.group_id == group_id) {
					return_value = groupInfo;
					break;
				}
			}
		}
		return return_value;
	}

}
