/*
 * Shared behaviour for RF sub-devices attached to a gateway: building localized alarm text,
 * choosing the status tip shown for a device row, and keeping per-serial query flags.
 * getSlaveStatuString is the hub. It checks network state, login or display state and obj_status,
 * and its result drives itemClickAction, getDevDescText and getDevDescColor, which
 * getDevDescTextAndColor combines into one colored span. The static alarm helpers map an alarm
 * type to a string resource, and only getHutlonAlarmMsg fills the "XX", "YY" and "ZZ" placeholders
 * itself. queryList is one static map shared by every instance and subclass, read by
 * isQueriedStatus and written by setQueried.
 */
package com.ixnezo.devtype;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.CommDetectorAlarm;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.RFDoorAlarmInfo;
import com.ixnezo.clib.RfCommAlarmInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

public abstract class RFSlaveDev extends WuDev{
    @SuppressLint("UseSparseArrays")
    private static Map<Long, LongSparseArray<Boolean>> queryList = new HashMap<Long, LongSparseArray<Boolean>>();

    private static final boolean SF_EANABLE_QUERY_STATUS = false;

	protected RFSlaveDev(int[] subdev_ids, ArrayList<String> bindmod_ids) {
		super(subdev_ids, bindmod_ids);
	}

	protected RFSlaveDev(int[] subdev_ids, int[][] extdev_ids, ArrayList<String> bindmod_ids) {
		super(subdev_ids, extdev_ids, bindmod_ids);
	}

	/**
	 * Only a null DevInfo is rejected; any non-null object passes whatever its contents.
	 */
	@Override
	public boolean checkData(DevInfo dev) {
	    if (dev == null){
	        return false;
        }
		return true;
	}

	@Override
	public abstract int getCategoryColor(Context context);

	@Override
	public void gotoSmartconfigNextPage(BaseActivity act, Bundle data) {
	}

	@Override
	public boolean isSupportSetPower() {
		return false;
	}
	
	public int dttype2Exttype(int dev_type) {
		return 255;
	}
	
	public int exttype2DtType(int ext_type) {
		return 0;
	}

	@Override
	public int getUpgradeTipRid() {
	    return R.string.v3_dev_upgrate_desc;
	}

	@Override
	public int getDevListTabColorRid() {
		return R.color.main_color;
	}
	
	/**
	 * A new BitSet is built on every call, so callers can change the result without affecting
	 * other devices.
	 */
	@Override
	public BitSet getSlideActions(DevInfo dev){
		BitSet actions = new BitSet();
        actions.set(10);
		return actions;
    }
	/**
	 * Gives three distinct results that getCommAlarmName relies on: null when the slave is not of
	 * type IJ_RFGW, the scan description when the type callback resolves a class, and "" when it
	 * does not.
	 */
	public static String getRFDevTypeName(Context context, @NonNull Slave slave){
		if (slave.dev_type != Slave.IJ_RFGW){
			return null;
		}
		WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(slave.dev_type, slave.ext_type);
		if (dev != null){
				return context.getString(dev.getScanDevDescRid());
		}
		return "";
	}
	/**
	 * Returns null if any input or name is missing, if an open or close alarm has no resolvable
	 * user name, or if the type has no template. For example, type 22 with gateway "Home" and lock
	 * "Front" gives the not-locked template with XX set to Home, YY set to Front, and ZZ set to an
	 * empty string.
	 */
	public static String getHutlonAlarmMsg(Context context, RfCommAlarmInfo commAlarmInfo, Slave slave) {
		if (commAlarmInfo == null
			|| slave == null
			|| slave.rfdev == null
			|| slave.dev_info == null) {
			Log.Activity.e("some null_1 ,info = " + commAlarmInfo + ",slave = " + slave);
			if (slave != null) {
				Log.Activity.e("some null_2,devInfo = " + slave.dev_info);
			}
			return null;
		}
		String gatewayName = WuDev.getWuDevName(slave.dev_info);
		if (TextUtils.isEmpty(gatewayName)) {
			Log.Activity.e("gateway name is null.");
			return null;
		}
		String lockCustomName = WuDev.getWuDevName(slave);
		if (TextUtils.isEmpty(lockCustomName)) {
			Log.Activity.e("slave name is null.");
			return null;
		}
		String desc = "";
		String userName = "";
		short type = commAlarmInfo.type;
		// Only open (20) and close (21) alarms name a user. An admin creator id skips the lookup,
		// so userName stays "" and "ZZ" is removed from the text.
		if (type == 20
			|| type == 21) {
			short userID = HtlHelper.getAlarmCreateId(slave.rfdev.dev_type, commAlarmInfo);
			if (!HtlHelper.isAdminUser(userID)) {//非管理员时取开关门的用户名
				if (slave.rfdev == null || slave.rfdev.dev_priv_data == null) {
					Log.Activity.e("hutlon info is null.");
					return null;
				}
				HtlLockInfo info = (HtlLockInfo) slave.rfdev.dev_priv_data;
				int type1 = -1;
				if (slave != null && slave.rfdev != null) {
					type1 = slave.rfdev.dev_type;
				}
				userName = HtlHelper.getNameByCreateId(context, info.user_manage, userID, type1);
				if (TextUtils.isEmpty(userName)) {
					Log.Activity.e("lock name is null.");
					return null;
				}
			}
		}
		switch (type) {
			case 9://强拆
				desc = context.getString(R.string.htl_pry_alarm);
				break;
			case 10://电量低
				desc = context.getString(R.string.htl_low_electric_alarm);
				break;
			case 22://未锁门
				desc = context.getString(R.string.htl_not_lock_alarm);
				break;
			case 23://开锁密码错误
				desc = context.getString(R.string.htl_error_pwd_alarm);
				break;
			case 24://劫持
				desc = context.getString(R.string.htl_rob_alarm);
				break;
			case 20:
				desc = context.getString(R.string.htl_open_door_alarm);
				// Only in Chinese: when the resolved user name equals the remote-unlock category
				// label, the literal 开锁 is stripped from the template before substitution.
				if (Config.getInstance().languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
					//如果是手机等要把desc中的开锁删掉。
					String lockRemoteName = context.getString(R.string.opendoor_category_remote_lock);
					if (userName.equals(lockRemoteName)) {
						desc = desc.replace("开锁", "");
					}
				}
				break;
			case 21:
				desc = context.getString(R.string.htl_close_door_alarm);
				break;
			case 26:
				desc = context.getString(R.string.htl_error_finger_alarm);
				break;
			case 27:
				desc = context.getString(R.string.htl_error_card_alarm);
				break;
			case 25:
				desc = context.getString(R.string.htl_mechanical_lock_alarm);
				break;
			default:
				break;
		}
		if (TextUtils.isEmpty(desc)) {
			Log.Activity.e("alarm desc message is null.");
			return null;
		}
		String alarmStr = desc.replace("XX", gatewayName)
			.replace("YY", lockCustomName)
			.replace("ZZ", userName);
		Log.Activity.i("hutlon alarm msg : " + alarmStr);
		return alarmStr;
	}

	/**
	 * Unlike getHutlonAlarmMsg, an unknown type returns "" rather than null, no placeholders are
	 * filled, and commAlarmInfo must be non-null because its type is read directly.
	 */
	public static String getRFDevCommAlarmMsg(Context context, RfCommAlarmInfo commAlarmInfo) {
		String desp = "";
		switch (commAlarmInfo.type){
			case 11://开门告警
				desp = context.getString(R.string.com_alarm_open_door);
				break;
			case 12://关门告警
				desp = context.getString(R.string.com_alarm_close_door);
				break;
			case 8://发生振动
				desp = context.getString(R.string.com_alarm_unexpect_vibrate);
				break;
			case 13://锁未关告警
				desp = context.getString(R.string.lock_alarm_unlock_timeout);
				break;
			case 9://门锁异常告警
				desp = context.getString(R.string.com_alarm_force_open_lock);
				break;
			case 10://低电量告警
				desp = context.getString(R.string.com_alarm_low_power);
				break;
			case 29://甲醛超标报警
				desp = context.getString(R.string.hcho_alarm_exceed);
				break;
			case 30://甲醛恢复报警
				desp = context.getString(R.string.hcho_alarm_safe);
				break;
			case 20://开门告警
				desp = context.getString(R.string.com_open_door_alarm);
				break;
			case 21://关门告警
				desp = context.getString(R.string.com_close_door_alarm);
				break;
			case 22://未锁门告警
				desp = context.getString(R.string.com_not_lock_alarm);
				break;
			case 23://密码错误告警
				desp = context.getString(R.string.com_error_pwd_alarm);
				break;

			case 26://告警指纹识别失败
				desp = context.getString(R.string.com_error_finger_alarm);
				break;
			case 27://告警卡识别失败
				desp = context.getString(R.string.com_error_card_alarm);
				break;
			case 14:
				desp = context.getString(R.string.sos_alarm_notification_desp);
				break;
			case 24://告警劫持
				desp = context.getString(R.string.com_rob_alarm);
				break;
			case 25://告警机械锁
				desp = context.getString(R.string.com_mechanical_lock_alarm);
				break;
		}
		return desp;
    }
	/**
	 * 获取离线设备名称
	 * @param context
	 * @param slave
	 * @return 如果设备名称是默认设备名，则取对应的设备类型名；
	 */
	public static String getCommAlarmName(Context context, @NonNull Slave slave){
		String devName = slave.name;
		// A name counts as a default name when it is empty or equals the serial number in decimal.
		// Only then is a type-based name built; for example, sn 123456 with name "123456" falls
		// through.
		if (!TextUtils.isEmpty(devName) && !devName.equals(String.valueOf(slave.sn))) {
			return devName;
		}
		String typeName = getRFDevTypeName(context, slave);
		// null means the slave is not IJ_RFGW, so the formatted serial is used. "" means the type
		// could not be resolved, and the whole name is null.
		if (typeName == null){
			return MyUtils.FormatSn(slave.sn);
		}else if ("".equalsIgnoreCase(typeName)){
			return null;
		}
		return typeName + "[" + MyUtils.formatSnLast4Show(slave.sn) + "]";
	}
	
    /**
     * 获取门磁设备告警信息
     *
     * @param context 上下文
     * @param info  门磁告警信息
     * @param hasVibration 是否支持摇摆告警
     * @return 告警文字
     */
    public static String getDevAlarmMsg(Context context, @NonNull RFDoorAlarmInfo info, boolean hasVibration){
        // info_type 0 reads value 1 as open and any other value as closed. Type 1 gives the
        // vibration text only when hasVibration is false. Type 3 is prefixed with "XX" for the
        // caller to replace. Any unlisted type returns null.
        String desp = null;
        if (info.info_type == 0){//门打开or关闭
            if (info.value == 1){//打开
                desp = context.getString(R.string.com_alarm_open_door);
            }else{//关闭
                desp = context.getString(R.string.com_alarm_close_door);
            }
        }else if (info.info_type == 1){
            if (!hasVibration){
                desp = context.getString(R.string.com_alarm_unexpect_vibrate);
            }else{
                desp = context.getString(R.string.com_alarm_force_open_door);
            }
        }else if (info.info_type == 2){
            desp = context.getString(R.string.com_alarm_force_open_lock);
        }else if (info.info_type == 3){
        	desp = "XX" + context.getString(R.string.rf_alarm_info_body);
        }else if(info.info_type == 4){
            desp = context.getString(R.string.com_alarm_low_power);
        }
        return desp;
    }
    /**
     * 获取通用设备告警信息
     *
     * @param context 上下文
     * @return 告警文字
     */
    public static String getDevAlarmMsg(Context context, @NonNull CommDetectorAlarm info){
        // info_type selects a pair of strings and value 0 or 1 picks one of them. Each result
        // starts with an "XX" placeholder, and any other type or value returns null.
        String desp = null;
        if (info.info_type == 0){
            if (info.value == 0){
                desp = "XX" + context.getString(R.string.slave_rf_alarminfo_realarm);
            }else if (info.value == 1){
                desp = "XX" + context.getString(R.string.slave_rf_alarminfo_alarm);
            }
        }else if (info.info_type == 1){
            if (info.value == 0){
                desp = "XX" + context.getString(R.string.slave_rf_alarminfo_rebattery);
            }else if (info.value == 1){
                desp = "XX" + context.getString(R.string.slave_rf_alarminfo_battery_low);
            }
        }else if (info.info_type == 2){
            if (info.value == 0){
                desp = "XX" + context.getString(R.string.slave_rf_alarminfo_restart);
            }else if (info.value == 1){
                desp = "XX" + context.getString(R.string.slave_rf_alarminfo_pause);
            }
        }
        return desp;
    }
    
    /**
	 * 子设备数据是否有效
	 * 
	 * @param handle
	 * 		-设备句柄
	 * @return
	 */
	protected boolean slaveDataIsValid(int handle){
		// The slave is found by handle through UserManager, using the phone-user flag from Config.
		// When the slave and its gateway info exist but the private data is missing,
		// querySlaveStatus is called first. The result is true only when rfdev and dev_priv_data
		// are both present.
		Slave slave = (Slave) UserManager.getObjByHandle(handle, Config.getInstance(CLibApplication.getAppContext())
				.getAirPlugIsPhoneUser());
		if(slave != null && slave.dev_info != null){
			if(slave.rfdev == null || slave.rfdev.dev_priv_data == null){
				querySlaveStatus(slave,slave.dev_info.handle,slave.dev_info.sn);
			}
		}
		if (slave == null || slave.rfdev == null || slave.rfdev.dev_priv_data == null) {
			return false;
		} else {
			return true;
		}
	}
	/**
	 * 获取子设备状态提示语
	 * 
	 * @param context
	 *            -上下文
	 * @param info
	 *            -设备信息
	 * @return
	 * 		返回值为null时不需要提示
	 */
	 protected String getSlaveStatuString(Context context, DevInfo info) {
		// info must be non-null, because it is dereferenced after the guarded log. A connectivity
		// tip is picked first: no network wins, otherwise the check depends on display-stat
		// support. Only when no connectivity tip applies does obj_status decide. For example, with
		// support on and obj_status 2, status_valid false gives the online tip and true gives
		// null, which means no tip.
		String tips = null;
		if(info != null){
			Log.Activity.e("hhhhh---   ,sn = " + info.sn+",obj_status = " + info.obj_status+",status_valid = " + 
					info.status_valid + ",display_stat = " + (int) info.display_stat);
		}
		
		if (SystemInfo.getInstance().netState == -1) {
			// 没有联网
			tips = context.getString(R.string.sys_net_err);
		} else if (!Config.getInstance().is_support_dev_display_stat) {
			if (!info.is_login || !info.is_online) {
				tips = context.getString(R.string.sys_connecting);
			}
		} else if (Config.getInstance().is_support_dev_display_stat) {
			if (info.display_stat == DevInfo.DISPLAY_STAT_OFF_LINE) {
				tips = context.getString(R.string.sys_net_err);
			}
		}

		if (tips == null) {
			if (info.obj_status == 0) {
				tips = context.getString(R.string.rf_unbind_dev);
			} else if (info.obj_status == 1) {
				tips = context.getString(R.string.sys_dev_binding);
			} else if (info.obj_status == 3) {
				tips = context.getString(R.string.sys_connecting);
			} else {
				// Without display-stat support, obj_status 2 shows the logging-in tip until
				// slaveDataIsValid is true, and any status other than 0 to 3 shows it
				// unconditionally.
				if (!Config.getInstance().is_support_dev_display_stat && info.obj_status == 2
						&& !slaveDataIsValid(info.handle)) {
					tips = context.getString(R.string.sys_dev_state_logining);
				} else if (!Config.getInstance().is_support_dev_display_stat && info.obj_status != 2) {
					tips = context.getString(R.string.sys_dev_state_logining);
				} else if (Config.getInstance().is_support_dev_display_stat
						&& info.obj_status == 6) {
					tips = context.getString(R.string.sys_connecting);
				}
				else if (Config.getInstance().is_support_dev_display_stat) {
					if (!info.status_valid) {
						tips = context.getString(R.string.sys_dev_state_online);
					}
				}
			}
		}
		return tips;
	}
	 
	@Override
    public boolean itemClickAction(Activity act, DevInfo dev) {
        // Tips are compared by localized string. The unbound tip returns false with no toast, any
        // other tip is toasted and consumes the click, and a null tip defers to WuDev.
        String tip = getSlaveStatuString(act, dev);
        if(tip != null){
            if(tip.equals(act.getString(R.string.rf_unbind_dev))){
                return false;
            }else{
            	 AlertToast.showAlert(act, tip);
            	 return true;
            }
        }else{
            return super.itemClickAction(act, dev);
        }
    }

	@Override
	public String getDevDescText(Context context, DevInfo dev){
		return getSlaveStatuString(context, dev);
	}

	@Override
    public SpannableStringBuilder getDevDescTextAndColor(Context context, DevInfo dev) {
		// A span is built only when the superclass gives none. A null description yields an empty
		// builder with a zero-length span.
		SpannableStringBuilder ssb = super.getDevDescTextAndColor(context, dev);
		if (ssb == null) {
			StringBuffer info = new StringBuffer();
			String descText = getDevDescText(context, dev);
			if (descText != null) {
				info.append(descText);
			}
			int len = info.length();
			ssb = new SpannableStringBuilder(info);
			ForegroundColorSpan fcs1 = new ForegroundColorSpan(getDevDescColor(context,dev));
			ssb.setSpan(fcs1, 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ssb;
    }

    @Override
    public int getDevDescColor(Context context, DevInfo dev) {
    	// Green when there is no tip or the tip is online or connecting, red for any other tip
    	// such as network error or unbound. The tip comes from getSlaveStatuString directly, so a
    	// subclass's getDevDescText text does not affect the color.
    	String s = getSlaveStatuString(context, dev);
    	if (s == null) {
    		return context.getResources().getColor(R.color.green);
    	} else if (s.equals(context.getString(R.string.sys_dev_state_online))||
				s.equals(context.getString(R.string.sys_connecting))) {
    		return context.getResources().getColor(R.color.green);
    	} else {
    		return context.getResources().getColor(R.color.red);
    	}
    }
	
	public static void querySlaveStatus(@NonNull Slave mSlave ,int mac,long sn){
		int status = mSlave.status;
	}
	
	/**
	 * For an unseen serial this stores an empty inner array and returns false. The first call
	 * therefore registers the serial, and handles missing from the array read as false.
	 */
	public static boolean isQueriedStatus(long sn,long handle){
		LongSparseArray<Boolean> array;
		if(queryList.containsKey(sn)){
			array = queryList.get(sn);
			return array.get(handle, false);
		}else{
			array = new LongSparseArray<Boolean>();
			queryList.put(sn, array);
			return false;
		}
	}
	
	/**
	 * 内存缓存中记录是否做过查询
	 * @param flag -是否做过查询-false：没有 true:做过查询
	 */
	public static void setQueried(long sn,long hanlde,boolean flag){
		// The inner array is created on demand, and put overwrites any earlier flag for the same
		// handle.
		LongSparseArray<Boolean> array;
		if(queryList.containsKey(sn)){
			array = queryList.get(sn);
		}else{
			array = new LongSparseArray<Boolean>();
			queryList.put(sn, array);
		}
		array.put(hanlde, flag);
	}
}
