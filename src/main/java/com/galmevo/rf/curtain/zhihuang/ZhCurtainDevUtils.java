/*
 * Helpers for curtain motors that are reached either as RF slaves under a gateway or as standalone
 * Wi-Fi devices. Each public lookup first asks UserManager.getObjByHandle about the handle: a
 * non-null object selects the RF path and null selects the Wi-Fi path. Motor data (ZhMotorInfo)
 * comes from the slave's rfdev private data or from the device's com_udp_info. The bind lookups
 * scan every user's master device for another curtain with the same magic and type. Display-name
 * builders and a percent rounder serve the UI.
 */
package com.galmevo.rf.curtain.zhihuang;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.clib.ZhMotorInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

public class ZhCurtainDevUtils {
    
    /**
     * Value 0 marks a motor with no pairing magic; findBindDev rejects any magic of 0 or below.
     */
    public final static int INVALID_MAGIC = 0;
    
    /**
     * Returns the slave's motor data only for a gateway RF slave of the curtain ext type that has
     * rfdev set; any other slave, or null, gives null. The cast assumes dev_priv_data holds a
     * ZhMotorInfo for such slaves.
     */
    private static ZhMotorInfo getRFMotorInfo(Slave slave){
        if (slave == null || slave.dev_type != Slave.IJ_RFGW || slave.ext_type != Slave.RF_EXT_TYPE_ZH_CURTAIN || null == slave.rfdev)
            return null;
        
        return (ZhMotorInfo) slave.rfdev.dev_priv_data;
    }

    /**
     * Reads motor data from a Wi-Fi device's com_udp_info.device_info; a missing device or a null
     * link anywhere in that chain yields null.
     */
    private static ZhMotorInfo getWifiMotorInfo(int handle){
        DevInfo devInfo = MyUtils.getDevByHandle(handle, false);
        if (devInfo == null 
                || null == devInfo.com_udp_info 
                || null == devInfo.com_udp_info.device_info)
            return null;
        
        return (ZhMotorInfo) devInfo.com_udp_info.device_info;
    }
    
    /**
     * Dispatches on the kind of handle: an object found by getObjByHandle is cast to Slave and
     * read on the RF path, otherwise the handle is looked up as a Wi-Fi device.
     */
    public static ZhMotorInfo getMotorInfo(int handle){
        Obj obj = UserManager.getObjByHandle(handle, false);
        if (obj != null){
            return getRFMotorInfo((Slave)obj);
        }
        return getWifiMotorInfo(handle);
    }
	
	/**
	 * Drops the first three decimal digits of sn and parses the rest, e.g. 1234567 gives "4567"
	 * and returns 4567. sn must have at least three digits and the remainder must fit in an int,
	 * or the substring or parse call throws.
	 */
	public static int getMagicNumber(long sn){
		String str = Long.toString(sn);
		String last4Num = str.substring(3, str.length());
		return Integer.parseInt(last4Num);
	}
    
    /**
     * Walks each user's master device and wraps every child that is a gateway RF curtain slave in
     * a virtual DevInfo built from its handle and dev_info, so RF and Wi-Fi results share one list
     * type. Each child is cast to Slave without a type check.
     */
    private static List<DevInfo> findAllRFCurtainDev(){
        List<DevInfo> curtainDevs = new ArrayList<DevInfo>();
        
        List<UserInfo> userList = UserManager.sharedUserManager().getAllUserInfo();
        
        for (UserInfo ui : userList){
           DevInfo mDev =  ui.getMasterDeviceInfo();
           if (mDev != null && mDev.objs != null){
               for(Obj o : mDev.objs) {
                   Slave curtain = (Slave) o;
                   if (curtain != null && curtain.dev_type == Slave.IJ_RFGW && curtain.ext_type == Slave.RF_EXT_TYPE_ZH_CURTAIN){
                       DevInfo virtualSlaveDev = DevInfo.buildRFSlaveVirtualDevInfo(curtain.handle, curtain.dev_info);
                       curtainDevs.add(virtualSlaveDev);
                   }
               }
           }
        }
        
        return curtainDevs;
    }
    
    /**
     * Collects master devices whose sub_type is the curtain type and whose ext_type is 1; child
     * objects are not examined.
     */
    private static List<DevInfo> findAllWifiCurtainDev(){
        List<DevInfo> curtainDevs = new ArrayList<DevInfo>();
        
        List<UserInfo> userList = UserManager.sharedUserManager().getAllUserInfo();
        
        for (UserInfo ui : userList){
           DevInfo mDev =  ui.getMasterDeviceInfo();
           if (mDev != null){
               if (mDev.sub_type == Slave.IJ_ZH_CURTAIN && mDev.ext_type == 1)
                    curtainDevs.add(mDev);
           }
        }
        
        return curtainDevs;
    }
    
    /**
     * The handle only picks which family to scan; the result includes the device for handle
     * itself, which callers filter out.
     */
    public static List<DevInfo> findAllCurtainDev(int handle){
        Obj obj = UserManager.getObjByHandle(handle, false);
        if (obj != null){
            return findAllRFCurtainDev();
        }
        return findAllWifiCurtainDev();
    }
    
    /**
     * Keeps curtains other than handle whose obj_status is 2 and whose motor type either matches
     * type or is neither 0 nor 1. E.g. with type 0: a type 0 motor is kept, a type 1 motor is
     * dropped, and a type 2 motor is kept.
     */
    private static List<DevInfo> findAllRFBindableDev(int handle, byte type){
        List<DevInfo>   curtainDevs = findAllCurtainDev(handle);
        List<DevInfo>   bindDevs     = new ArrayList<DevInfo>();
        
        for (DevInfo dev : curtainDevs){
            ZhMotorInfo motorInfo = getMotorInfo(dev.handle);
            if (dev.handle != handle && motorInfo != null){
                if (dev.obj_status == 2 && (motorInfo.type == type || motorInfo.type != 0 && motorInfo.type != 1)){
                    bindDevs.add(dev);
                }
            }
        }
        
        return bindDevs;
    }

    /**
     * Same filter as the RF variant, but availability is judged by is_online instead of
     * obj_status.
     */
    private static List<DevInfo> findAllWifiBindableDev(int handle, byte type){
        List<DevInfo>   curtainDevs = findAllCurtainDev(handle);
        List<DevInfo>   bindDevs     = new ArrayList<DevInfo>();
        
        for (DevInfo dev : curtainDevs){
            ZhMotorInfo motorInfo = getMotorInfo(dev.handle);
            if (dev.handle != handle && motorInfo != null){
                if (dev.is_online && (motorInfo.type == type || motorInfo.type != 0 && motorInfo.type != 1)){
                    bindDevs.add(dev);
                }
            }
        }
        
        return bindDevs;
    }
    
    public static List<DevInfo> findAllBindableDev(int handle, byte type){
        Obj obj = UserManager.getObjByHandle(handle, false);
        if (obj != null){
            return findAllRFBindableDev(handle, type);
        }
        return findAllWifiBindableDev(handle, type);
    }
    
    /**
     * Returns the first other curtain with obj_status 2 whose motor has the same magic and type,
     * or null; list order decides between several matches.
     */
    public static DevInfo findRFBindDev(int handle, int magic , int type){
        List<DevInfo> curtainDevs = findAllCurtainDev(handle);
        for(DevInfo dev : curtainDevs){
            ZhMotorInfo motorInfo = getMotorInfo(dev.handle);
            if (dev.handle != handle && dev.obj_status == 2 && motorInfo != null && motorInfo.magic == magic && motorInfo.type == type){
                return dev;
            }
        }
        
        return null;
    }
    
    /**
     * Wi-Fi counterpart of findRFBindDev, requiring is_online instead of obj_status 2.
     */
    public static DevInfo findWifiBindDev(int handle, int magic , int type){
        List<DevInfo> curtainDevs = findAllCurtainDev(handle);
        for(DevInfo dev : curtainDevs){
            ZhMotorInfo motorInfo = getMotorInfo(dev.handle);
            if (dev.handle != handle && dev.is_online && motorInfo != null && motorInfo.magic == magic && motorInfo.type == type){
                return dev;
            }
        }
        
        return null;
    }
    
    /**
     * A magic of 0 or below returns null before any scan; the byte type widens to int for the
     * family-specific search.
     */
    public static DevInfo findBindDev(int handle, int magic , byte type){
        if (magic <= 0)
            return null;
        
        Obj obj = UserManager.getObjByHandle(handle, false);
        if (obj != null){
            return findRFBindDev(handle, magic, type);
        }
        return findWifiBindDev(handle, magic, type);
    }
    
    /**
     * Returns, in order of preference: the generic curtain title when dev is null, the dev-type
     * class's list title when it is non-empty, or else the generic title followed by the formatted
     * serial in brackets.
     */
    public static SpannableStringBuilder getShowName(DevInfo dev){
        SpannableStringBuilder builder = new SpannableStringBuilder();
        
        Context context = CLibApplication.getInstance();
        if (null == dev){
            builder.append(context.getString(R.string.curtain_dev_list_title));
            return builder;
        }
        
        WuDev devTypeClass = ShareData.getDevTypeCallback().getDevTypeClass(dev);
        
        if (devTypeClass != null){
            builder = devTypeClass.getDevListItemTitle(context, dev);
            if (!TextUtils.isEmpty(builder))
                return builder;
        }
        
        builder.append(CLibApplication.getInstance().getString(R.string.curtain_dev_list_title));
        builder.append(" [");
        builder.append(MyUtils.formatSnLast4Show(Long.valueOf(dev.sn)));
        builder.append("]");
        return builder;
    }
    
    /**
     * Like getShowName, but the fallback label depends on motor type: missing motor data or type 0
     * uses the curtain title, and any other type uses the screen title.
     */
    public static SpannableStringBuilder getShowNameByType(DevInfo dev){
        SpannableStringBuilder builder = new SpannableStringBuilder();
        
        Context context = CLibApplication.getInstance();
        if (null == dev){
            builder.append(context.getString(R.string.curtain_dev_list_title));
            return builder;
        }
        
        WuDev devTypeClass = ShareData.getDevTypeCallback().getDevTypeClass(dev);
        
        if (devTypeClass != null){
            builder = devTypeClass.getDevListItemTitle(context, dev);
            if (!TextUtils.isEmpty(builder))
                return builder;
        }
        ZhMotorInfo motorInfo = getMotorInfo(dev.handle);
        if(motorInfo == null || motorInfo.type == 0)
        {
	        builder.append(CLibApplication.getInstance().getString(R.string.curtain_dev_list_title));
        }else{
        	builder.append(CLibApplication.getInstance().getString(R.string.curtain_dev_screen));
        }
        builder.append(" [");
        builder.append(MyUtils.formatSnLast4Show(Long.valueOf(dev.sn)));
        builder.append("]");
        return builder;
    }
    
    /**
     * Rounds a percent in 0..100 up to the next multiple of ten; values outside that range are
     * returned unchanged. E.g. 43 has remainder 3 and becomes 50, 40 stays 40, 95 becomes 100, and
     * 105 stays 105.
     */
    public static int getRoundTenPercent(int percent){
        if(percent >= 0 && percent <= 100) {
            int remainder = percent % 10;
            if(remainder != 0) {
                percent += (10 - remainder);
            }
        }
        return percent;
    }
      
}
