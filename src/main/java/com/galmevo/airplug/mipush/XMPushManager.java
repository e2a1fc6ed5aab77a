/*
 * Tracks, per device serial number, how far a device's push configuration has got toward
 * registration with the MiPush reg id, driven by device events. filterApnsEvent first ensures a
 * reg id exists; otherwise it starts MiPush registration and drops the event. With a reg id it
 * dispatches to registerPush, unregisterPush or setResStatus. A device in STATUS_NA is queried
 * first, and only a failed query or a returned config needing registration lets registerPush send
 * the config. needLocalPush reads the same map.
 */
package com.galmevo.airplug.mipush;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ixnezo.clib.ApnsConfig;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;

public class XMPushManager {

    public static final String SF_XMPUSH_ID = "YOUR_XMPUSH_APP_ID";

    public static final String SF_XMPUSH_KEY = "YOUR_XMPUSH_APP_KEY";

    public static final String SF_XMPUSH_PACKAGE_NAME = "com.galmevo.airplug";

    public static final String SF_XMPUSH_SECRET = "YOUR_XMPUSH_APP_SECRET";

    public static final String SF_REMOTE_ACTION = "com.galmevo.ClibService.Notify.remote";


    private static XMPushManager instance = null;

    /**
     * Keys are device serial numbers and values are STATUS_* codes; getResStatus adds a STATUS_NA
     * entry on first read, and nothing here removes entries.
     */
    private HashMap<Long, Integer> mRegStatus = new HashMap<Long, Integer>();
    /**
     * Set by the receiver through setRegId or read from MiPushClient in filterApnsEvent; null or
     * empty means not registered.
     */
    private String mRegId;
    
    /**
     * Typical path: STATUS_NA, then STATUS_QUERY after a query is sent, STATUS_UNREGISTED after
     * that query fails, STATUS_REGISTING once the config is sent, and STATUS_REGISTED when the
     * success event reads back a config needing no registration.
     */
    private final int STATUS_NA = 0;
    private final int STATUS_QUERY = 1;
    private final int STATUS_REGISTING = 2;
    private final int STATUS_UNREGISING = 3;
    private final int STATUS_REGISTED = 4;
    private final int STATUS_UNREGISTED = 5;
    private final int STATUS_MAX = 6;
    
    // APNS 相关事件的定义值
    public static final int EVENT_APNS_USER_DEL_DEV=0xffff0000;
    public static final int EVENT_APNS_CONFIG_CHECK=4;
    public static final int EVENT_APNS_CONFIG_SUCCESS=23;
    public static final int EVENT_APNS_CONFIG_FAIL=33;
    
    private XMPushManager(){
    }
    
    public static XMPushManager getInstance(){
    	if(instance == null)
    		instance = new XMPushManager();
    	return instance;
    }
    
    public void setRegId(String regId){
        mRegId = regId;
    }

    /**!
     * Description : 返回是否注册到了小米服务器
     */
    public boolean isXMServerRegisted(){
        if (mRegId != null && mRegId.length() != 0){
            return true;
        }
        return false;
    }
    
    /**!
     * Description : 向小米服务器注册
     */
    public void registXMPushClient(Context ctx) {
        XMPushHelper.registerPush(ctx, SF_XMPUSH_ID, SF_XMPUSH_KEY);
    }
    
    /**
     * 过滤APNS事件并做相应的处理
     */
    public void filterApnsEvent(int event, int devId, int handle){
        DevInfo dev = MyUtils.getDevByHandle(handle, Config.getInstance().getAirPlugIsPhoneUser());
        // devId is passed as oprHandle, so the event is handled only when the device found for
        // handle has a handle equal to devId.
        filterApnsEvent(event,devId,dev);
    }

    /**
     * 过滤APNS事件并做相应的处理
     */
    public void filterApnsEvent(int event, int oprHandle, @NonNull DevInfo dev ){
    	/* 如果操作的设备不是目标设备（监听的开关设备），退出 */
        if(dev.handle != oprHandle){
            return;
        }

        if(!isXMServerRegisted()){
            mRegId = MiPushClient.getRegId(CLibApplication.getAppContext());
            if(!isXMServerRegisted()){
                /* 1. 如果尚未注册到小米服务器则进行首次注册 */
                XMPushHelper.registerPush(CLibApplication.getAppContext(), SF_XMPUSH_ID, SF_XMPUSH_KEY);
               // The event is dropped, not queued; later events proceed once a reg id is known.
               return;
            }
        }
        
        switch(event){
        case EVENT_APNS_USER_DEL_DEV:
            unregisterPush(CLibApplication.getAppContext(), dev.handle, dev.sn);
            break;
		case EVENT_APNS_CONFIG_CHECK:
        /* 2. 服务设备上线或离线时改变对应的注册状态 */
		    if (!dev.is_login || !dev.is_online){
                // Offline devices are unregistered only for the error codes isErrorPushStatus
                // accepts; other offline cases leave the state unchanged.
                if (isErrorPushStatus(dev.last_err)){
                    unregisterPush(CLibApplication.getAppContext(), dev.handle, dev.sn);
                }
            }else {
                /* 3. 服务设备是否具备推送报警功能，有则进行注册（上线后只需判断是否已注册，未注册则重新进行注册） */
                WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
                if(wudev != null && wudev.hasPushAlarm()){
                    registerPush(CLibApplication.getAppContext(), dev.handle, dev.sn);
                }
            }
        	// APNS配置查询回调
        	// 小米推送中，不必检查云端是否注册了APNS配置参数。将其当作缓存即可。
        	// 只通过系统中一个缓存区域记录缓存数据的状态即可。
		    break;
        case EVENT_APNS_CONFIG_SUCCESS:
			// APNS配置设置成功回调
			setResStatus(dev, ApnsConfig.getApnsConfig(dev.handle));
        	break;
        case EVENT_APNS_CONFIG_FAIL:
        	// A failed query means no config exists yet, so the device goes to STATUS_UNREGISTED
        	// and registerPush sends the config at once. A failed set falls back to STATUS_NA, so
        	// the next online check starts with a query.
        	if(getResStatus(dev.sn) == STATUS_QUERY){
        	    // 上次请求的是APNS查询状态
                setResStatus(dev.sn, STATUS_UNREGISTED);
	        	registerPush(CLibApplication.getAppContext(), dev.handle, dev.sn);
        	}else{
				// 上次请求的是APNS注册
        	    setResStatus(dev.sn, STATUS_NA);
			}
        	break;
        default:
        	break;
        }
    }

    public void registerPush(Context ctx, int handle, long sn){
    	int status = getResStatus(sn);
    	// STATUS_QUERY, STATUS_REGISTING, STATUS_REGISTED and STATUS_UNREGISING fall through both
    	// branches, so repeated checks resend nothing.
    	if(status == STATUS_NA){
    		queryReister(ctx, handle, sn);
    	}else if(status == STATUS_UNREGISTED){
    	    ApnsConfig config = new ApnsConfig(ctx, true, mRegId);
    	    
    	    // Only a zero return advances the state; otherwise it stays STATUS_UNREGISTED and the
    	    // next call retries.
    	    if(config.setApnsConfig(handle) == 0){
    	        setResStatus(sn, STATUS_REGISTING);
    	    }
    	}
    }
    
    public void unregisterPush(Context ctx, int handle, long sn){
    	int status = getResStatus(sn);
    	if(status == STATUS_REGISTING || status == STATUS_REGISTED){
    	    ApnsConfig config = new ApnsConfig(ctx, false, mRegId);
    		if(config.setApnsConfig(handle) == 0){
    		    setResStatus(sn, STATUS_UNREGISING);
    		}
    	}
    }
    
    public void queryReister(Context ctx, int handle, long sn){
    	ApnsConfig config = new ApnsConfig(ctx, false, mRegId);
    	// On a non-zero return the device stays STATUS_NA, so the next registerPush queries again.
    	if(config.queryApnsConfig(handle) == 0){
    	    setResStatus(sn, STATUS_QUERY);
    	}
    }
    
    /**
     * 本地发送推送事件前查询状态接口
     */
    public boolean needLocalPush(DevInfo dev){
        if(dev == null)
            return true;
        
        // Every state but STATUS_REGISTED still allows a local push, including STATUS_REGISTING; a
        // null device does too.
        return (getResStatus(dev.sn) == STATUS_REGISTED) ? false : true;
    }
    
    private int getResStatus(long sn){
        Integer status = mRegStatus.get(sn);
        if(status == null){
            status = STATUS_NA;
        	mRegStatus.put(sn, status);
        }
        return status;
    }
    
    private void setResStatus(long sn, int status){
        // Values outside STATUS_NA to STATUS_MAX-1, such as 6 or -1, are ignored and the stored
        // state is kept.
        if(status < STATUS_NA || status >= STATUS_MAX){
        	return;
        }
       	mRegStatus.put(sn, status);
    }

    /**
     * 根据云端返回的配置更新设备的注册状态
     */
    private void setResStatus(@NonNull DevInfo dev, ApnsConfig conf){
        if (null != conf) setResStatus(dev.sn, conf.isNeedRegist() ? STATUS_UNREGISTED : STATUS_REGISTED);
        else              setResStatus(dev.sn, STATUS_NA);
    }

    /**
     * 判断是否是不具备信息推送能力的错误码
     */
    public boolean isErrorPushStatus(int last_err){
        return ( last_err == 3 ||
                 last_err == 14 ||
                 last_err == 1 );
    }
}
