/*
 * Turns the LAN probe list from CLib.ClGetProbeList into app objects. An entry is kept only when
 * its run mode is master or independent and Config reports the app supports its type pair.
 * getScanDevs wraps each kept entry as a single-device UserInfo, and getNewS3GwDevs narrows those
 * to new S3 gateways that LinkageManager does not already know. The two lookup methods find one
 * entry by serial, and getPhoneDesc builds a phone label from Build fields.
 */
package com.ixnezo.utils;

import android.os.Build;
import android.text.TextUtils;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.LinkageLanInfo;
import com.ixnezo.clib.UserInfo;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.linkage.datas.LinkageManager;

import java.util.ArrayList;

public class DevUtils {
    public static String getPhoneDesc() {
        // "Android" is used only when both fields are empty; otherwise, for example, BRAND "My
        // Brand" and PRODUCT "x1" give "My-Brand-x1".
        if (TextUtils.isEmpty(Build.BRAND) && TextUtils.isEmpty(Build.PRODUCT)) {
            return "Android";
        }
        return (Build.BRAND + "-" + Build.PRODUCT).replace(" ", "-");
    }

    private static boolean isLanDevValid(LanDevInfo dev) {
        // Only master and independent run modes pass this check.
        return dev.dev_run_mode == DevInfo.DR_MODE_MASTER || dev.dev_run_mode == DevInfo.DR_MODE_INDPD;
    }

    /**
     * 获取局域网络中的所有设备描述
     *
     * @return 上述设备的列表
     */
    public static ArrayList<UserInfo> getScanDevs() {
        ArrayList<UserInfo> users = new ArrayList<UserInfo>();
        LanDevInfo[] devs = CLib.ClGetProbeList();
        if (devs != null) {
            for (int i = 0; i < devs.length; ++i) {
                LanDevInfo dev = devs[i];
                // 过滤非主从设备
                if (!isLanDevValid(dev)) {
                    continue;
                }
                // 判断设备是否支持
                if (!Config.getInstance(CLibApplication.getAppContext()).isAppSupportDevice(dev.dev_type, dev.ext_type)) {
                    continue;
                }

                // Each UserInfo gets a one-element dev array whose DevInfo carries only the
                // serial, types and linkage info, with the same serial and types repeated in its
                // local_ fields.
                UserInfo user = new UserInfo();
                DevInfo tempDev = new DevInfo();
                tempDev.sn = dev.dev_sn;
                tempDev.sub_type = dev.dev_type;
                tempDev.ext_type = dev.ext_type;
                tempDev.la_info = dev.la_info;
                user.dev = new DevInfo[1];
                user.dev[0] = tempDev;
                user.local_devsn = dev.dev_sn;
                user.local_devtype = dev.dev_type;
                user.local_devExtType = dev.ext_type;

                users.add(user);
            }
        }

        return users;
    }

    /**
     * 获取新的linkage S3主机
     *
     * @return
     */
    public static ArrayList<DevInfo> getNewS3GwDevs() {
        ArrayList<UserInfo> users = getScanDevs();
        ArrayList<DevInfo> res = new ArrayList<>();
        // An empty scan returns an empty list rather than null.
        if (users == null || users.isEmpty()) {
            return res;
        }
        LinkageManager mgr = LinkageManager.getInstance();
        for (UserInfo user : users) {
            DevInfo masterDevInfo = user.getMasterDeviceInfo();
            // 过滤联动S3
            if (masterDevInfo == null || !masterDevInfo.isNewS3GwDev()) {
                continue;
            }
            // 过滤已添加到联动的主机
            if (null != mgr.findDevBySn(masterDevInfo.sn)) {
                continue;
            }
            res.add(masterDevInfo);
        }

        return res;
    }

    /**
     * 局域网中是否发现新的联动关联主机
     *
     * @return
     */
    public static boolean hasNewS3GwDev() {
        ArrayList<DevInfo> res = getNewS3GwDevs();
        return res != null && !res.isEmpty();
    }

    /**
     * 根据SN获取局域网中的某个设备描述
     *
     * @param sn 设备的SN描述
     * @return 找到则返回该设备描述，否则返回null
     */
    public static DevInfo getLanDev(String sn) {
        LanDevInfo[] devs = CLib.ClGetProbeList();
        if (devs != null) {
            for (int i = 0; i < devs.length; ++i) {
                LanDevInfo dev = devs[i];
                String devSnStr = MyUtils.FormatSn(dev.dev_sn);
                // 过滤非主从设备
                if (!isLanDevValid(dev)) {
                    continue;
                }
                // The match is against the MyUtils.FormatSn string, so sn must use that same
                // format. An unsupported match does not end the search; scanning continues with
                // later entries.
                if (devSnStr.equals(sn)) {
                    // 判断设备是否支持
                    if (!Config.getInstance(CLibApplication.getAppContext()).isAppSupportDevice(dev.dev_type, dev.ext_type)) {
                        continue;
                    }
                    DevInfo tempDev = new DevInfo();
                    tempDev.sn = dev.dev_sn;
                    tempDev.sub_type = dev.dev_type;
                    tempDev.ext_type = dev.ext_type;
                    tempDev.la_info = dev.la_info;
                    return tempDev;
                }
            }
        }
        return null;
    }

    /**
     * 根据SN获取局域网中设备的联动信息
     *
     * @param sn LanDevInfo中SN
     * @return 设备的联动信息，未找到返回null
     */
    public static LinkageLanInfo getLanDevInfo(long sn) {
        LanDevInfo[] devs = CLib.ClGetProbeList();
        if (devs != null) {
            for (int i = 0; i < devs.length; ++i) {
                LanDevInfo dev = devs[i];
                // 过滤非主从设备
                if (!isLanDevValid(dev)) {
                    continue;
                }
                // Matches the raw numeric serial and returns that entry's la_info, applying the
                // same run-mode and support filters as getLanDev.
                if (dev.dev_sn == sn) {
                    // 判断设备是否支持
                    if (!Config.getInstance(CLibApplication.getAppContext()).isAppSupportDevice(dev.dev_type, dev.ext_type)) {
                        continue;
                    }
                    return dev.la_info;
                }
            }
        }
        return null;
    }
}
