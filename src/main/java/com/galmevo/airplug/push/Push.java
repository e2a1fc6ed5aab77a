/*
 * Abstract base for a push channel that holds the server token and tracks, per device SN, how far
 * that device has got in enabling push through ApnsConfig. Device events enter through
 * filterApnsEvent: without a token it calls register and returns; otherwise config reports, config
 * failures and info changes move the SN's status and may issue an ApnsConfig query, enable or
 * disable call. An unseen SN starts at NA and is queried first. It becomes UNREGISTED when the
 * report says registration is needed or the query fails, then REGISTING once enabled, and REGISTED
 * when a later report no longer needs registration. Subclasses supply register and unregister and
 * may override the message, click and notification hooks, which do nothing here.
 */
package com.galmevo.airplug.push;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ixnezo.clib.ApnsConfig;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.linkage.datas.LinkageManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class Push {
    public static final int PUSH_MSG_TYPE_DEVINFO = 1; // 设备信息推送
    public static final int PUSH_MSG_TYPE_AD = 2; // 广告信息推送
    public static final String PUSH_BUNDLE = "com.galmevo.airplug.push.Push.bundle";
    public static final String PUSH_SN = "com.galmevo.airplug.push.Push.sn";
    public static final String PUSH_TYPE = "com.galmevo.airplug.push.Push.type";
    public static final String PUSH_EXTRA = "com.galmevo.airplug.push.Push.extra";
    public static final String PUSH_DELETED_ACTION = "com.galmevo.airplug.push.Push.delete"; // 删除该条推送消息的广播ACTION
    public static final String PUSH_CLICK_ACTION_REMOTE = "com.galmevo.airplug.push.Push.remote"; // 推送点击的广播ACTION
    public static final String PUSH_CLICK_ACTION_LOC = "com.galmevo.airplug.push.Push.local"; // 推送点击的广播ACTION

    /**
     * Per-SN states; STATUS_MAX bounds the range that setResStatus accepts, so only 0 to 5 are
     * ever stored.
     */
    private static final int STATUS_NA = 0;
    private static final int STATUS_QUERY = 1;
    private static final int STATUS_REGISTING = 2;
    private static final int STATUS_UNREGISING = 3;
    private static final int STATUS_REGISTED = 4;
    private static final int STATUS_UNREGISTED = 5;
    private static final int STATUS_MAX = STATUS_UNREGISTED + 1;

    private String token;
    /**
     * SN to status. An SN gains an NA entry the first time getRegStatus reads it, so the map also
     * holds devices that were only looked up. It is a plain HashMap, accessed here without
     * synchronization.
     */
    private HashMap<Long, Integer> mRegStatus = new HashMap<>();

    public abstract void register(Context context);
    public abstract void unregister(Context context);
    public void releaseAll(Context context) { /*do nothing*/ }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public boolean isServerRegisted() {
        // A null token and an empty token both count as not registered.
        return token != null && token.length() != 0;
    }

    /**
     * @brief Whether the device has been registered
     * @param sn Device SN
     */
    public boolean isReged(long sn) {
        return getRegStatus(sn) == STATUS_REGISTED;
    }

    /**
     * @brief 停用所有已记录设备的 PUSH
     *
     * @param context context
     */
    public void unregAllStatus(Context context) {
        final Iterator<Map.Entry<Long, Integer>> iter = mRegStatus.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Long, Integer> item = iter.next();
            long sn = item.getKey();
            // unregPush only puts values for keys already present, which is not a structural
            // change, so iterating over the map while it runs is allowed.
            unregPush(context, sn);
        }
    }

    /**
     * @brief 处理设备的APNs事件
     *
     * @param event 事件类型
     * @param handle 设备句柄
     * @param dev 设备信息
     */
    public void filterApnsEvent(int event, int handle, @NonNull DevInfo dev) {
        // Events for a different handle are ignored.
        if (dev.handle != handle) {
            return;
        }
        if (!isServerRegisted()) {
            // The event is dropped, not queued; a device's state advances only on events that
            // arrive after a token is set.
            register(CLibApplication.getAppContext());
            return;
        }
        //UPDATE SN STATUS
        switch(event) {
            case CLib.UE_APNS_CONFIG:
                setResStatus(dev, ApnsConfig.getApnsConfig(dev.handle));
                break;
            case CLib.UE_APNS_CONFIG_FAIL:
                // A failure in answer to a query is taken as needing registration, so the device
                // becomes UNREGISTED and is enabled at once. A failure in any other state resets
                // it to NA, so the next regPush queries again.
                if (getRegStatus(dev.sn) == STATUS_QUERY) {
                    setResStatus(dev.sn, STATUS_UNREGISTED);
                    regPush(CLibApplication.getAppContext(), dev.handle, dev.sn);
                } else {
                    setResStatus(dev.sn, STATUS_NA);
                }
                break;
            case CLib.UE_INFO_MODIFY:
                // A logged-in, online device whose type has push alarms asks for push. Otherwise
                // only the last_err values matched by isErrorPushStatus disable it; any other
                // error leaves the status alone.
                if (dev.is_login && dev.is_online) {
                    WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
                    if (wudev != null && wudev.hasPushAlarm()) {
                        regPush(CLibApplication.getAppContext(), dev.handle, dev.sn);
                    }
                } else if (isErrorPushStatus(dev.last_err)){
                    unregPush(CLibApplication.getAppContext(), dev.handle, dev.sn);
                }
                break;
        }
    }

    /**
     * @brief 开启指定子设备的 PUSH
     *
     * @param context context
     * @param handle 设备句柄
     * @param sn 设备SN
     */
    private void regPush(Context context, int handle, long sn) {
        // Only NA and UNREGISTED act: NA starts a query and UNREGISTED sends an enable config.
        // QUERY, REGISTING, REGISTED and UNREGISING wait for the next event.
        int status = getRegStatus(sn);
        if(status == STATUS_NA) {
            queryReg(context, handle, sn);
        } else if (status == STATUS_UNREGISTED) {
            int result = new ApnsConfig(context, true, token).setApnsConfig(handle);
            // The status changes only when setApnsConfig returns 0; otherwise it stays UNREGISTED
            // and the next regPush retries.
            if (result == 0)
                setResStatus(sn, STATUS_REGISTING);
        }
    }

    /**
     * @brief 停用指定子设备的 PUSH
     *
     * @param context context
     * @param handle 设备操作句柄
     * @param sn 设备SN
     */
    public void unregPush(Context context, int handle, long sn) {
        int status = getRegStatus(sn);
        // Only devices being enabled or already enabled are disabled; the status moves to
        // UNREGISING only on a 0 result.
        if (status == STATUS_REGISTING || status == STATUS_REGISTED) {
            if (new ApnsConfig(context, false, token).setApnsConfig(handle) == 0) {
                setResStatus(sn, STATUS_UNREGISING);
            }
        }
    }

    /**
     * @brief 停用指定子设备的 PUSH
     *
     * @param context context
     * @param sn 设备SN
     */
    public void unregPush(Context context, long sn) {
        DevInfo dev;
        // The device comes from CLib or from the user manager, depending on the phone-user
        // setting; an SN that neither source finds is skipped.
        if (Config.getInstance().getAirPlugIsPhoneUser()) {
            dev = CLib.DevLookup(sn);
        } else {
            dev = UserManager.sharedUserManager().findDevBySn(sn);
        }
        if (dev != null) {
            unregPush(context, dev.handle, sn);
        }
    }

    private void queryReg(Context context, int handle, long sn) {
        // The query is built with enable false and the current token. The status becomes QUERY
        // only on a 0 result, so a failed call leaves NA and the next regPush queries again.
        if (new ApnsConfig(context, false, token).queryApnsConfig(handle) == 0) {
            setResStatus(sn, STATUS_QUERY);
        }
    }

    public void onPushMessage(String msg) {
        /*nothing*/
    }

    public void onPushClicked(Context context, int pushType, String extra) {
        /*nothing*/
    }

    public void clearNotification(Context context) {
        /*nothing*/
    }
    
    public void clearNotification(Context context, int pushType) {
        /*nothing*/
    }

    private int getRegStatus(long sn) {
        // Reading an unknown SN records it as NA, which is how unregAllStatus and checkAllDev
        // later come to visit it.
        Integer status = mRegStatus.get(sn);
        if (status == null) {
            status = STATUS_NA;
            mRegStatus.put(sn, status);
        }
        return status;
    }

    private void setResStatus(long sn, int status) {
        // Values outside 0 to 5 are ignored, and the previous status is kept.
        if (status >= STATUS_NA && status < STATUS_MAX) {
            mRegStatus.put(sn, status);
        }
    }

    private void setResStatus(@NonNull DevInfo dev, ApnsConfig reg) {
        if (reg != null) {
            // A null config resets to NA, so the next regPush starts over with a query.
            setResStatus(dev.sn, reg.isNeedRegist() ? STATUS_UNREGISTED : STATUS_REGISTED);
        } else {
            setResStatus(dev.sn, STATUS_NA);
        }
    }

    /**
     * @brief 检查所有已注册的设备，如果设备不存在则取消注册
     */
    public void checkAllDev(Context context) {
        // Each tracked SN missing from the current community's device list is disabled, and null
        // entries in the list are skipped. Disabled SNs stay in the map.
        DevInfo[] devs = LinkageManager.getInstance().getCurInnerCommunityDevs();
        final Iterator<Map.Entry<Long, Integer>> iter = mRegStatus.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Long, Integer> item = iter.next();
            long sn = item.getKey();
            boolean isInDev = false;
            for (DevInfo dev : devs) {
                if (dev == null) {
                    continue;
                }
                if (sn == dev.sn) {
                    isInDev = true;
                    break;
                }
            }
            if (!isInDev) {
                unregPush(context, sn);
            }
        }
    }

    /**
     * 是否是需要注销 PUSH 的状态
     */
    private boolean isErrorPushStatus(int err) {
        return (err == 3
                || err == 14
                || err == 1);
    }
}
