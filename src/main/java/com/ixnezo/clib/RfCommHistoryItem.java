/*
 * Holds one RF device history record, with type, value, ex_type and ex_value on top of the
 * inherited index, timestamp and valid fields, and turns it into a localized description.
 * getHistoryDesc chooses the text first by the device category given as typeCode, then by the
 * record type. value and ex_type then pick among variants. Equality and hashing use only index,
 * timestamp and type, so records that differ only in value or the ex fields compare equal.
 */
package com.ixnezo.clib;

import android.content.Context;
import android.text.TextUtils;

import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

public class RfCommHistoryItem extends CommDevHisItem{

	private static final long serialVersionUID = 1L;
	
	// Special Value
	public static final byte VALUE_FALSE = 0x00;
	/**
	 * Compared with value for two-state events. In several branches a value that is neither 0 nor
	 * 1 adds no text.
	 */
	public static final byte VALUE_TRUE = 0x01;
	
	/**
	 * ex_type codes read for TYPE_LOW_POWER records on non-security devices. There ex_value is
	 * formatted into the message.
	 */
	public static final byte EX_TYPE_POWER_LOW = 0x01;
	public static final byte EX_TYPE_POWER_EMPTY = 0x02;
	
	/**
	 * ex_type codes read for TYPE_LOCK_ONOFF records on DEVICE_TYPE_MAGNET_DOORLOCK devices. They
	 * say how the lock was operated.
	 */
	public static final byte EX_TYPE_LOCK_APP = 0x01;
	public static final byte EX_TYPE_LOCK_REMOTER = 0x02;
	public static final byte EX_TYPE_LOCK_MANUAL = 0x03;
	public static final byte EX_TYPE_LOCK_WIFI = 0x04;
	public static final byte EX_TYPE_LOCK_SYSTEM = 0x05;

	/**
	 * Device categories matched against the typeCode argument of getHistoryDesc, not against the
	 * record's own type.
	 */
	public static final int DEVICE_TYPE_MAGNET_DOORLOCK = 1;
	public static final int DEVICE_TYPE_SECURITY = 2;
	public static final int DEVICE_TYPE_DETECTED = 3;

	public byte type;
	public byte value;
	public byte ex_type;
	public byte ex_value;


	//#define TYPE_DOOR_ONOFF	0
	public static final byte TYPE_DOOR_ONOFF = 0;
	//#define TYPE_FORCE_DOOR	1
	public static final byte TYPE_FORCE_DOOR = 1;
	//#define TYPE_FORCE_LOCK	2
	public static final byte TYPE_FORCE_LOCK = 2;
	//#define TYPE_LOW_POWER		3
	public static final byte TYPE_LOW_POWER = 3;
	//#define TYPE_LOCK_ONOFF	4
	public static final byte TYPE_LOCK_ONOFF = 4;
	//#define TYPE_YT_INBREAK	5
	public static final byte TYPE_YT_INBREAK = 5;
	//#define TYPE_YT_DOORBELL	6
	public static final byte TYPE_YT_DOORBELL = 6;
	//#define TYPE_PWD_ERROR		7
	public static final byte TYPE_PWD_ERROR = 7;
	//#define TYPE_HIJACK		8
	public static final byte TYPE_HIJACK = 8;
	//#define TYPE_MECHANICAL	9
	public static final byte TYPE_MECHANICAL = 9;
	//#define TYPE_FINGER_ERROR	10
	public static final byte TYPE_FINGER_ERROR = 10;
	//#define TYPE_CARD_ERROR	11
	public static final byte TYPE_CARD_ERROR = 11;
	//#define	TYPE_DOOR_UNLOCK	6
	public static final byte TYPE_DOOR_UNLOCK = 6;
	public static final byte VALUE_YT_FINGER_ERROR = 17;
	public static final byte VALUE_YT_PWD_ERROR = 14;
	public static final byte VALUE_YT_CARD_ERROR = 10;
	/**
	 * Shares value 5 with TYPE_YT_INBREAK. The switch in getHistoryDesc has a case for this
	 * constant, so every type-5 record renders as a lock-opening entry.
	 */
	public static final byte TYPE_HTL_LOCK_ONOFF = 5;
	/**
	 * Numerically equal to TYPE_PWD_ERROR, as TYPE_CH2O_SAFE is to TYPE_HIJACK. getHistoryDesc
	 * therefore renders type 7 and 8 records with the password-error and hijack texts.
	 */
	public static final byte TYPE_CH2O_EXCEED = 7;
	public static final byte TYPE_CH2O_SAFE = 8;
	public static final byte TYPE_CH2O_AVG_DENSITY = 16;
	

	/**
	 * Returns null for a null item. For DEVICE_TYPE_DETECTED it returns one fixed alarm text
	 * whatever the record holds. Otherwise it switches on item.type, and branches where neither
	 * typeCode nor value matches add nothing. The result can therefore be an empty string; for
	 * example, TYPE_FORCE_LOCK always gives "". userManageStat is read only in the lock-opening
	 * case.
	 */
	public static final String getHistoryDesc(Context ctx, RfCommHistoryItem item, byte typeCode,int devTypeCode,HtlUserManageStat... userManageStat) {
		if(item==null)return null;
		if(typeCode == DEVICE_TYPE_DETECTED){
			StringBuilder builder = new StringBuilder();
			builder.append(ctx.getString(R.string.rf_alarm_info_body));
			return builder.toString();
		}
		StringBuilder sb = new StringBuilder();
		switch (item.type) {
			case TYPE_FORCE_DOOR: 
				if(typeCode == DEVICE_TYPE_MAGNET_DOORLOCK)
					sb.append(ctx.getString(R.string.guard_desp_nonnormal_vibrate2));
				else if(typeCode == DEVICE_TYPE_SECURITY){
					
					// Only 1 and 0 are handled. Any other value leaves the builder empty.
					if(item.value == VALUE_TRUE){
						sb.append(ctx.getString(R.string.guard_desp_pause));
					}
					else if(item.value == VALUE_FALSE){
						sb.append(ctx.getString(R.string.guard_desp_pause_canel));
					}
				}
				break;
			
			case TYPE_FORCE_LOCK: 
				break;
			
			case TYPE_LOW_POWER:
				// Non-security devices describe the battery level from ex_type, passing ex_value
				// as the single format argument. An unknown ex_type falls to a generic low-battery
				// text.
				if(typeCode != DEVICE_TYPE_SECURITY){
					switch (item.ex_type) {
						case EX_TYPE_POWER_LOW: 
							sb.append(String.format(ctx.getString(R.string.guard_desp_lower_battery),item.ex_value));
							break;
						case EX_TYPE_POWER_EMPTY: 
							sb.append(String.format(ctx.getString(R.string.guard_desp_low_battery), item.ex_value));
							break;
						default:
							sb.append(ctx.getString(R.string.guard_comm_desp_low_battery));
					}
				}
				else{
					// Any value other than VALUE_TRUE counts as normal power here.
					if(item.value == VALUE_TRUE)
						sb.append(ctx.getString(R.string.guard_desp_low_power));
					else
						sb.append(ctx.getString(R.string.guard_desp_normal_power));
				}
				break;

			case TYPE_LOCK_ONOFF: 
				if(typeCode == DEVICE_TYPE_MAGNET_DOORLOCK){
						switch (item.ex_type) {
						case EX_TYPE_LOCK_APP: 
							sb.append(ctx.getString(R.string.guard_desp_app));
							break;
						case EX_TYPE_LOCK_REMOTER: 
							// The remote's number from ex_value follows the label directly. A
							// space then separates it from the open or close text appended below.
							sb.append(ctx.getString(R.string.guard_desp_remote) + item.ex_value);
							sb.append(" ");
							break;
						case EX_TYPE_LOCK_MANUAL: 
							sb.append(ctx.getString(R.string.guard_desp_physical));
							break;
						case EX_TYPE_LOCK_SYSTEM: 
							sb.append(ctx.getString(R.string.guard_desp_system));
							break;
						case EX_TYPE_LOCK_WIFI: 
							sb.append(ctx.getString(R.string.guard_desp_wifi));
							break;
					}
					// Any value other than VALUE_TRUE reads as closed.
					if(item.value == VALUE_TRUE)
						sb.append(ctx.getString(R.string.guard_desp_lock_open));
					else
						sb.append(ctx.getString(R.string.guard_desp_lock_close));
				}
				else if(typeCode == DEVICE_TYPE_SECURITY)
					sb.append(ctx.getString(R.string.slave_rf_alarminfo_alarm));
				else
					sb.append(ctx.getString(R.string.rf_alarminfo_unknow));
				break;
			case TYPE_DOOR_ONOFF: 
				if(typeCode == DEVICE_TYPE_MAGNET_DOORLOCK){
					if(item.value == VALUE_TRUE)
						sb.append(ctx.getString(R.string.guard_desp_on));
					else if(item.value == VALUE_FALSE)
						sb.append(ctx.getString(R.string.guard_desp_off));
				}
				else if(typeCode == DEVICE_TYPE_SECURITY){
					if(item.value == VALUE_TRUE)
						sb.append(ctx.getString(R.string.guard_desp_alarm));
					else if(item.value == VALUE_FALSE)
						sb.append(ctx.getString(R.string.guard_desp_safe));
				}
				break;
			
			case TYPE_YT_DOORBELL: 
					sb.append(ctx.getString(R.string.not_lock_alarm));
				break;
			case TYPE_PWD_ERROR: 
					sb.append(ctx.getString(R.string.error_pwd_alarm));
				break;
			case TYPE_HIJACK: 
					sb.append(ctx.getString(R.string.rob_alarm));
				break;
			case TYPE_MECHANICAL: 
					sb.append(ctx.getString(R.string.mechanical_lock_alarm));
				break;
			case TYPE_FINGER_ERROR: 
				sb.append(ctx.getString(R.string.error_finger_alarm));
				break;
			case TYPE_CARD_ERROR: 
				sb.append(ctx.getString(R.string.error_card_alarm));
				break;	
			case TYPE_HTL_LOCK_ONOFF: 	
				// Derives the operator id from the record and looks up a matching user name. A
				// missing or empty name becomes the generic unknown text.
				short userId = HtlHelper.getHisCreateId(devTypeCode,item);
				String name = HtlHelper.getNameByCreateId(ctx,userManageStat,userId,devTypeCode);
				if(TextUtils.isEmpty(name)){
					name = ctx.getString(R.string.rf_alarminfo_unknow);
				}
				// Removes the open word from the name, which is passed to replaceAll as a regular
				// expression. This keeps the word from appearing twice once it is appended after
				// the name.
				if(name.contains(ctx.getString(R.string.gatelock_open))){
					name = name.replaceAll(ctx.getString(R.string.gatelock_open),"");
				}
				sb.append(name);
				sb.append(" ");
				sb.append(ctx.getString(R.string.gatelock_open));
				break;
				
			default:
				sb.append(ctx.getString(R.string.rf_alarminfo_unknow));
				break;
		}
		return sb.toString();
	}

	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Mixes exactly the three fields that equals compares, so equal records always hash alike.
		// type is a byte and is sign-extended here.
		result = prime * result + index;
		result = prime * result + timestamp;
		result = prime * result + type;
		return result;
	}

	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RfCommHistoryItem other = (RfCommHistoryItem) obj;
		if (index != other.index)
			return false;
		if (timestamp != other.timestamp)
			return false;
		if (type != other.type)return false;
		return true;
	}


	@Override
	public String toString() {
		return "RfCommHistoryItem [index=" + index + ", type=" + type
				+ ", value=" + value + ", ex_type=" + ex_type + ", ex_value="
				+ ex_value + ", timestamp=" + timestamp + ", valid=" + valid
				+ "]";
	}

}
