/*
 * Describes one kind of device for the app: which raw subtype, ext type or serial prefix belongs
 * to it, how it is named, iconed and coloured in lists, and which swipe actions it offers.
 * Subclasses supply the abstract icon, power, page and type hooks, and the concrete methods here
 * build titles, status text and swipe items on top of them. Instances keep the subTypes, extTypes
 * and snIds tables given at construction, plus a devs list filled through addDev. The static
 * helpers resolve the WuDev for a handle, subtype or class through ShareData.getDevTypeCallback()
 * and then apply the same naming rules.
 */
package com.ixnezo.devtype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.DevErrInfo;
import com.ixnezo.clib.DevErrItem;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.SystemInfo;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.PeriodTimerEditActivity;
import com.galmevo.airplug.R;
import com.galmevo.deviceslist.data.SlipItemData;
import com.galmevo.linkage.datas.LinkageDeviceStatusRevertHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

@SuppressWarnings("rawtypes")
public abstract class WuDev 
{
	/**
	 * Wildcard inside an extTypes row: when isMyDev meets this entry, any ext type matches that
	 * subtype.
	 */
	public static final int ANY_EXTTYPE=0xffff;
	/**
	 * Value sDttype2Exttype returns when no registered slave type maps the given dttype.
	 */
	public static final int UNKOWN_EXTTYPE=0xff;
	/**
	 * isMyDev rejects this subtype at once; getMainType returns the same value when subTypes is
	 * empty.
	 */
	public static final int INVALID_SUBTYPE=0xffff;
	
	/**
	 * Raw subtypes handled by this type, scanned by isMyDev, isWunengDev and isVirtualDev; the
	 * first entry is the main type.
	 */
	protected int[] subTypes=null;
	/**
	 * When null, a matching subtype is accepted with any ext type; when set, every index of
	 * subTypes needs a row here, because isMyDev reads extTypes[i] with the subtype's index.
	 */
	protected int[][] extTypes=null;// 第一维和subtype一一对应，第2维是该subtype 对应下的子类型list
	/**
	 * Serial prefixes checked only when isMyDev gets subtype 0; null turns the prefix check off,
	 * and an empty list accepts any prefix.
	 */
	protected ArrayList<String> snIds=null;
	/**
	 * Mixed holder of UserInfo and DevInfo objects; the three getters below pick entries out by
	 * instanceof.
	 */
	protected ArrayList<Object> devs=new ArrayList<Object>();
	
	/**
	 * Leaves extTypes null, so isMyDev accepts any ext type for a listed subtype.
	 */
	protected WuDev(int[] _subTypes, ArrayList<String> _snIds)
	{
		subTypes=_subTypes;
		snIds=_snIds;
	}
	
	protected WuDev(int[] _subTypes, int [][]_extTypes, ArrayList<String> _snIds)
	{
		subTypes=_subTypes;
		extTypes=_extTypes;
		snIds=_snIds;
	}
	
	/**
	 * Returns 0xffff, the same value as INVALID_SUBTYPE, when there are no subtypes.
	 */
	public int getMainType()
	{
		if( subTypes==null || subTypes.length<=0)
		{
			return 0xffff;
			
		}
		return subTypes[0];
	}
	
	/**
	 * True when any subtype is 85, 21 or 22; subTypes must be non-null here, since the loop reads
	 * it directly.
	 */
	public boolean isWunengDev()
	{
		for (int val : subTypes)
		{
			if (val == 85 || val == 21 || val == 22)
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Nothing is deduplicated: adding the same object twice makes it appear twice in the getters.
	 */
	public void addDev(Object obj)
	{
		devs.add(obj);
	}
	
	public void clearDev()
	{
		devs.clear();
	}
	
	/**
	 * Returns null rather than an empty list when devs holds no UserInfo, so callers must
	 * null-check.
	 */
	public ArrayList<UserInfo> getLocalUsers()
	{
		ArrayList<UserInfo> users = new ArrayList<UserInfo>();
		for (Object obj : devs)
		{
			if (obj instanceof UserInfo)
			{
				users.add((UserInfo) obj);
			}
		}
		if (users.size() > 0)
		{
			return users;
		}
		return null;
	}
	
	/**
	 * Takes each UserInfo's master device and skips users that have none; returns null when
	 * nothing is collected.
	 */
	public ArrayList<DevInfo> getLocalDevinfo()
	{
		ArrayList<DevInfo> devinfos = new ArrayList<DevInfo>();
		for (Object obj : devs)
		{
			if (obj instanceof UserInfo)
			{
				DevInfo mdi = ((UserInfo) obj).getMasterDeviceInfo();
				if (mdi != null)
				{
					devinfos.add(mdi);
				}
			}
		}
		if (devinfos.size() > 0)
		{
			return devinfos;
		}
		return null;
	}
	
	/**
	 * Collects the DevInfo entries stored directly in devs; returns null when there are none.
	 */
	public ArrayList<DevInfo> getPhoneDevs()
	{
		ArrayList<DevInfo> devinfos = new ArrayList<DevInfo>();
		for (Object obj : devs)
		{
			if (obj instanceof DevInfo)
			{
				devinfos.add((DevInfo) obj);
			}
		}
		if (devinfos.size() > 0)
		{
			return devinfos;
		}
		return null;
	}
	
	/**
	 * Values that subclasses return from getDevAttribute.
	 */
	public static final int DEV_ATTR_NONE=0;
	public static final int DEV_ATTR_SWITCH=1;
	public static final int DEV_ATTR_DEFENCE=2;
	public static final int DEV_ATTR_DEFENCE_ENH=3;
	public static final int DEV_ATTR_SWITCH_DEFENCE=4;
	public static final int DEV_ATTR_EQUES_DEFENCE=5;
	
	abstract public int getDevAttribute();// 设备属性，取值范围在上面定义的各种类型值
	/**
	 * Default group type 0 for types that do not override it.
	 */
	public int getGroupType()
	{
		return 0;
	}
	abstract public WuGroup getDevGroup();
	abstract public boolean isSupportGroup();
	
	abstract public int getDevIconRid();
	abstract public int getDevIconNewRid();
	abstract public int getDevBigIconNewRid();
	abstract public int getGroupIconRid();
	abstract public int getGroupNameRid();
	abstract public int getGroupTitleRid();
	/**
	 * Falls back to the group title text; the DevInfo overload ignores its argument unless
	 * overridden, and both feed the name builders below.
	 */
	public int getScanDevDescRid()
	{
		return getGroupTitleRid();
	}
	public int getScanDevDescRid(DevInfo devinfo)
	{
		return getScanDevDescRid();
	}
	abstract public int getDevListTabColorRid();
	abstract public int getDevDescColor(Context context, DevInfo di);
	
	/**
	 * Uses the app style colour; the DevInfo overload delegates here, so a per-device colour needs
	 * an override.
	 */
	public int getCategoryColor(Context context)
	{
		return AppStyleManager.getStyleRGBColor(context);
	}
	
	public int getCategoryColor(Context context, DevInfo di)
	{
		return getCategoryColor(context);
	}
	
	/**
	 * getSlipItemByAction compares getPowerStat against the literals 0 and 1, which equal ON and
	 * OFF here.
	 */
	public static final int POWER_SWITCH_STAT_ON=0;
	public static final int POWER_SWITCH_STAT_OFF=1;
	public static final int POWER_SWITCH_STAT_NA=2;
	
	abstract public int getPowerStat(DevInfo devInfo);
	abstract public boolean setPower(DevInfo devinfo, boolean bPower);// 设置开关状态
	abstract public boolean isDevOpen(DevInfo devInfo);
	abstract public boolean setDevOpen(DevInfo devInfo, boolean bOpen);
	
	/**
	 * Defence and running state default to the open state, so a subclass only has to implement
	 * isDevOpen and setDevOpen.
	 */
	public boolean isDevDefence(DevInfo devInfo)
	{
		return isDevOpen(devInfo);
	}
	public boolean isDevRunning(DevInfo devInfo)
	{
		return isDevOpen(devInfo);
	}
	public boolean setDevDefence(DevInfo devInfo, boolean bOpen)
	{
		return setDevOpen(devInfo, bOpen);
	}
	
	/**
	 * Possible results of getLnkgType.
	 */
	public static final int LNKG_TYPE_NOT_SUPPORT=0;
	public static final int LNKG_TYPE_TRIGGER=1;
	public static final int LNKG_TYPE_EXECUTOR=2;
	public static final int LNKG_TYPE_TRIGGER_AND_EXECUTOR=3;
	abstract public int getLnkgType();
	
	abstract public int getUpgradeTipRid();
	public Class<?> getHistoryClass()
	{
		return null;
	}
	
	abstract public boolean checkData(DevInfo di);
	abstract public void gotoControlPage(BaseActivity mactivity, Bundle bundle);
	abstract public boolean gotoGroupControlPage(BaseActivity mactivity, DevInfo mdi, Bundle savedInstanceState);
	abstract public void gotoSmartconfigNextPage(BaseActivity mActivity, Bundle savedInstanceState);
	
	/**
	 * Starts the activity only when both activity and bundle are non-null; otherwise it returns
	 * without doing anything.
	 */
	protected void gotoSpecificPage(BaseActivity activity, Bundle bundle, Class<?> cls)
	{
		if (activity != null && bundle != null)
		{
			Intent intent = new Intent(activity, cls);
			if (bundle != null)
			{
				intent.putExtras(bundle);
			}
			activity.startActivity(intent);
		}
	}
	
	/********************************************
	 * @分类, 1-五控系列, 2-五能系列, 3-其它设备
	 *******************************************/
	public int getCategory()
	{
		// Default equals CATEGORY_OTHER.
		return 3;
	}
	
	public static final int CATEGORY_WUKONG=1;
	public static final int CATEGORY_WUNENG=2;
	public static final int CATEGORY_OTHER=3;

	/*******
	 * 设备是否存在推送告警消息
	 * @return
	 */
	public boolean hasPushAlarm() {
		// Default: this type has no push alarms.
		return false;
	}
	
	/**
	 * Default returns false without refreshing any timer.
	 */
	public boolean ClRefreshTimer(DevInfo devinfo) {
		
		return false;
	}
	
	/**
	 * Default has no common timer at any index.
	 */
	public CommTimer getCommTimer(Object obj, int index)
	{
		return null;
	}
	
	public String getDevCommAlarmMsg(Context context, DevErrItem item)
	{
		return null;
	}
	
	/**
	 * Walks devinfo.com_udp_info.device_info one null check at a time and returns null if any link
	 * is missing.
	 */
	public Object getSubDevInfo(DevInfo devinfo)
	{
		if(devinfo!=null && devinfo.com_udp_info!=null && devinfo.com_udp_info.device_info!=null)
		{
			return devinfo.com_udp_info.device_info;
		}
		return null;
	}
	
	/**
	 * Same chain as getSubDevInfo, as a boolean; getDevCommStatusRes uses it to pick green or
	 * read_gray for online devices.
	 */
	public boolean isSubDevInfoValid(DevInfo devinfo)
	{
		return ( devinfo!=null && devinfo.com_udp_info!=null && devinfo.com_udp_info.device_info != null );
	}

	public static final int UNKOWN_SUBTYPE_FF=0xff;
	/**
	 * Default 2; getSlipItemByAction treats only 0 as already reported lost, so the default offers
	 * the report-loss item.
	 */
	public int getLossFlag(DevInfo devinfo)
	{
		return 2;
	}
	/**
	 * Default reports success without changing anything.
	 */
	public boolean setLossFlag(DevInfo devinfo, boolean bLoss){
		return true;
	}
	public boolean isSupportReportLoss(){
		return false;
	}
	
	/**
	 * Values that subclasses return from getAppliType.
	 */
	public static final int APPLI_TYPE_IGNORE_CNT=0;
	public static final int APPLI_TYPE_SECURITY=1;
	public static final int APPLI_TYPE_TEMP_CONTROL=2;
	public static final int APPLI_TYPE_LIGHTING=3;		// 灯
	public static final int APPLI_TYPE_MINI_APPLIANCE=4;		// 小家电
	abstract public int getAppliType();// 家电类型 
	
	
	/*********************************************
	 * 设备的告警信息，子类可重写
	 * 
	 * @param devinfo
	 * @return 默认返回0
	 *********************************************/
	public int hasAlarm(DevInfo devinfo)
	{
		// Default 0, no alarm.
		return 0;
	}
	
	public static final int UPDATE_POWER_LOW=15;
	/**
	 * Default treats the power level as full.
	 */
	public boolean isPowerFull(DevInfo devinfo)
	{
		return true;
	}

	/**
	 * Keeps the nickname unless it is empty or equals the decimal serial, else builds the type
	 * name with serial suffix; for example sn 12345 with nickname "12345" falls through to
	 * buildDevName. devinfo must be non-null.
	 */
	public SpannableStringBuilder getDevListItemTitle(Context ctx,DevInfo devinfo)
	{

		SpannableStringBuilder text = new SpannableStringBuilder();
		if( !TextUtils.isEmpty(devinfo.nickname) && !(String.valueOf(devinfo.sn)).equals(devinfo.nickname))
		{
			text.append(devinfo.nickname);
			return text;
		}
		
		return buildDevName(ctx,devinfo);
	}
	
	/**
	 * 得到设备显示的名称
	 * 
	 * @param mctx
	 * @param devinfo
	 * @param user
	 * @return
	 */
	public SpannableStringBuilder getDevListItemTitle(Context mctx,DevInfo devinfo, UserInfo user)
	{
		// Priority: the device nickname (not equal to its serial) or the built name; with no
		// device, the user's local_nickname, then username; otherwise empty text.
		SpannableStringBuilder text = new SpannableStringBuilder();
		if (devinfo != null)
		{
			String tmp = String.valueOf(devinfo.sn);
			if (!TextUtils.isEmpty(devinfo.nickname) && !(devinfo.nickname).equals(tmp))
			{
				text.append(devinfo.nickname);
			}else
			{
				text = buildDevName(mctx, devinfo);
			}

		} else if (user != null)
		{
			if (!TextUtils.isEmpty(user.local_nickname))
			{
				text.append(user.local_nickname);
				return text;
			}

			else
			{

				if (!TextUtils.isEmpty(user.username))
				{
					text.append(user.username);
					return text;
				}
			}
			text.append("");
		}

		else
		{
			text.append("");
		}

		return text;

	}

	/**
	 * Plain-string version of the title rules, but when the nickname is unusable it returns only
	 * the type description, without the serial suffix that buildDevName adds.
	 */
	public String getDevName(Context mctx, DevInfo devinfo, UserInfo user)
	{
		String text = "";
		if (devinfo != null)
		{
			String tmp = String.valueOf(devinfo.sn);
			if (!TextUtils.isEmpty(devinfo.nickname) && !(devinfo.nickname).equals(tmp))
			{
				 text = devinfo.nickname;
			}else
			{
				text = mctx.getResources().getString(getScanDevDescRid(devinfo));
			}

		} else if (user != null)
		{
			if (!TextUtils.isEmpty(user.local_nickname))
			{
				return user.local_nickname;
			}
			else
			{
				if (!TextUtils.isEmpty(user.username))
				{
					return user.username;
				}
			}
			text = "";
		}
		else
		{
			text = "";
		}

		return text;
	}
	

	/**
	 * Builds "description [serial]" and styles only the suffix; spans start at start+1 to skip the
	 * space, so with a 4-character description start is 4 and the grey small text begins at index
	 * 5, the "[". Ext type 71 formats equesSn instead of sn.
	 */
	protected SpannableStringBuilder buildDevName(Context mctx, DevInfo devInfo)
	{
		final int gary=mctx.getResources().getColor(R.color.gray);
		StringBuffer sb = new StringBuffer();
		sb.append(mctx.getResources().getString(getScanDevDescRid(devInfo)));
		int start = sb.length();
		if(devInfo.ext_type == 71){
			sb.append(" [" + MyUtils.formatSnLast4Show(devInfo.equesSn) + "]");
		}else{
			sb.append(" [" + MyUtils.formatSnLast4Show(Long.valueOf(devInfo.sn)) + "]");
		}
		
		int end = sb.length();
		SpannableStringBuilder ssb = new SpannableStringBuilder(sb);
		ForegroundColorSpan fcs = new ForegroundColorSpan(gary);

		ssb.setSpan(fcs,start+1, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		// AbsoluteSizeSpan takes pixels in this constructor, so 10dp is converted to pixels for
		// the current screen density.
		int drawable_text_font_size = MyUtils.dip2px(mctx, 10);

		AbsoluteSizeSpan zoomSpanLocal = new AbsoluteSizeSpan(drawable_text_font_size);

		ssb.setSpan(zoomSpanLocal, start+1, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return ssb;
	}
	
	/**
	 * getDevDescTextAndColor returns null unless an upgrade is in status 1 or 3; calling toString
	 * on that null throws the NullPointerException caught here, so desc stays empty and an empty
	 * SpannableString is returned.
	 */
	public SpannableString getDevMainDesc(DevInfo devinfo)
	{
		String desc = "";
		try{
			desc = getDevDescTextAndColor(CLibApplication.getAppContext(), devinfo).toString();
		}catch(NullPointerException e)
		{}
		
		 return new SpannableString(desc);
	}
	
	public String getDevDescText(Context mctx,DevInfo devInfo)
	{
		// A resid of 0 is how getDevCommStatusRes marks an online, logged-in device, so the online
		// string is used in its place.
		int resid = getDevCommStatusString(devInfo);
		if (resid == 0)
		{
			return mctx.getString(R.string.sys_dev_state_online);
		}
		else
		{
			return mctx.getString(resid);
		}

	}

	/**
	 * Only upInfo statuses 1 and 3 give text: 1 puts getDownProcess() and 3 puts getProcess() in
	 * place of the "X" in its string, and the whole text is green. A null upInfo or any other
	 * status returns null.
	 */
	public SpannableStringBuilder getDevDescTextAndColor(Context mctx,DevInfo devInfo)
	{
		if (devInfo.upInfo == null)
		{
			return null;
		} else if (devInfo.upInfo.getCurrentStatus() == 1)
		{
			final int green = mctx.getResources().getColor(R.color.green);
			SpannableStringBuilder ssb;
			StringBuffer sb = new StringBuffer();
			sb.append(mctx.getString(R.string.v3_upgrate_downprocess).replace("X", String.valueOf(devInfo.upInfo.getDownProcess())));

			int end = sb.length();
			ssb = new SpannableStringBuilder(sb);
			ForegroundColorSpan fcs = new ForegroundColorSpan(green);

			ssb.setSpan(fcs, 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return ssb;

		} else if (devInfo.upInfo.getCurrentStatus() == 3)
		{
			final int green = mctx.getResources().getColor(R.color.green);
			SpannableStringBuilder ssb;
			StringBuffer sb = new StringBuffer();
			sb.append(mctx.getString(R.string.v3_upgrate_process).replace("X", String.valueOf(devInfo.upInfo.getProcess())));
			int end = sb.length();
			ssb = new SpannableStringBuilder(sb);
			ForegroundColorSpan fcs = new ForegroundColorSpan(green);
			ssb.setSpan(fcs, 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return ssb;

		}
		return null;

	}
	/**
	 * Colour and text come from one decision chain, so a device's colour and label always agree.
	 */
	@ColorRes
	  public int getDevCommStatusColor(DevInfo devInfo){
		return getDevCommStatusRes(devInfo, true);
	}
	public int getDevCommStatusString(DevInfo devInfo){
		return getDevCommStatusRes(devInfo, false);
	}
	/**
	 * Checks run in a fixed order: network down (netState -1) beats everything, then null device,
	 * then the display_stat overrides when config supports them, then online+login, then last_err.
	 * For example last_err 3 gives red plus the password error text, 13 gives green "connecting",
	 * and 15 exceeds 14 so it falls to read_gray "logging in".
	 */
	private int getDevCommStatusRes(DevInfo devInfo, boolean bColor)
	{
		if(devInfo!=null)
		{
			com.ixnezo.utils.Log.Activity.e("ddddd---   is_support_dev_display_stat = "+Config.getInstance().is_support_dev_display_stat+",sn = "+devInfo.sn+",display_stat = "+devInfo.display_stat);
		}
		if (SystemInfo.getInstance().netState == -1)
		{
			return bColor ? R.color.red : R.string.sys_net_err;
		}

		else if (devInfo == null)
		{
			return bColor ? R.color.green : R.string.sys_connecting;
		}
		else if (Config.getInstance().is_support_dev_display_stat && devInfo.display_stat == DevInfo.DISPLAY_STAT_VIRTUAL_ONLINE)
		{
			return bColor ? R.color.green : R.string.sys_dev_state_online;
		}
		else if (Config.getInstance().is_support_dev_display_stat && devInfo.display_stat == DevInfo.DISPLAY_STAT_OFF_LINE)
		{
			return bColor ? R.color.red : R.string.sys_net_err;
		}
		else if (Config.getInstance().is_support_dev_display_stat && devInfo.display_stat == DevInfo.DISPLAY_STAT_CONNECTING)
		{
			return bColor ? R.color.green : R.string.sys_connecting;
		}
		else if (devInfo.is_online && devInfo.is_login)
		{
			if (bColor)
			{
				return isSubDevInfoValid(devInfo) ? R.color.green : R.color.read_gray;
			} else
			{

				// Returning 0 tells getDevDescText to show the plain online string.
				return 0;// 在线的，没有异常描述，不需要显示文字描述
			}
		} else if ((devInfo.last_err != 0 && devInfo.last_err != 13 && devInfo.last_err <= 14))
		{
			return bColor ? R.color.red : getDevStatusStringResid(devInfo.last_err);

		} 
		else if (devInfo.last_err == 13)
		{
			return bColor ? R.color.green : R.string.sys_connecting;
		}
		
		else
		{
			return bColor ? R.color.read_gray : R.string.sys_dev_state_logining;
		}

	}

	/**
	 * Codes without a case, such as 4, 7 and 10 to 12, fall back to the logging-in text.
	 */
	private int getDevStatusStringResid(int last_err)
	{
		int rid;
		switch (last_err)
		{
		case 1:
			rid = R.string.sys_dev_err_sn;
			break;
		case 2:
			rid = R.string.sys_dev_err_nikname;
			break;
		case 3:
			rid = R.string.sys_dev_err_pwd;
			break;
		case 5:
			rid = R.string.sys_dev_bindness;
			break;
		case 15:
			rid = R.string.sys_err_qrcode;
			break;
		case 6:
			rid = R.string.sys_dev_bind_full;
			break;
		case 14:
			rid = R.string.sys_clone_dev;
			break;
		case 9:
			rid = R.string.sys_dev_server_busy;
			break;
		case 8:
			rid = R.string.sys_dev_net_err;
			break;
		case 13:
			rid = R.string.sys_dev_state_offline;
			break;
		default:
			rid = R.string.sys_dev_state_logining;

		}
		return rid;

	}
	
	/**
	 * True when any subtype equals Slave.IJ_VIRTUAL_DEV; subTypes must be non-null.
	 */
	public boolean isVirtualDev()
	{
		for (int val : subTypes)
		{
			if (val == Slave.IJ_VIRTUAL_DEV)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Default adds no extra description.
	 */
	public SpannableString getDevMoreDesc(DevInfo devinfo)
	{
		return new SpannableString("");
	}

	/**
	 * Passes a null prefix, so a call with subtype 0 never matches on serial.
	 */
	public boolean isMyDev(int subtype, int extType)
	{
		return isMyDev(subtype, extType, null);
	}
	
	
	/*************************************
	 * 设备判断，按子类型和扩展类型匹配；子类型为0时按序列号前缀匹配
	 * @param subtype
	 * @param extType
	 * @param prefixSn
	 * @return
	 *****************************************/
	public boolean isMyDev(int subtype,int extType, String prefixSn)
	{
		// A non-zero subtype is matched only against subTypes, never snIds; for subTypes {30} with
		// row {5,6}, ext 6 matches and ext 7 does not, while row {ANY_EXTTYPE} matches every ext.
		// Null subTypes rejects everything, even prefix lookups.
		if(subTypes==null || subtype==INVALID_SUBTYPE)
			return false;
		
		if( subtype!=0 )
		{
			for(int i=0;i<subTypes.length;i++)
			{
				if(subtype==subTypes[i] )
				{
					if(extTypes==null)
						return true;
					
					for(int j=0;j<extTypes[i].length;j++)
					{
						if( extTypes[i][j]==ANY_EXTTYPE || extType==extTypes[i][j] )
							return true;
					}

				}
			}
		}
		// 子类型为0时，按序列号前缀匹配
		else if(snIds!=null && prefixSn!=null )
		{
			
			// An empty list is read as "accept every serial".
			if(snIds.size()==0)
				return true;

			for(String snId:snIds)
			{
				// The length guard keeps substring in range: snId "12" matches prefixSn "1234",
				// but prefixSn "1" is skipped.
				if(prefixSn.length()>=snId.length() && snId.equals(prefixSn.substring(0, snId.length())) )
					return true;
			}
		}

		return false;
	}

	/**
	 * Default leaves item clicks unhandled and returns false.
	 */
	public boolean itemClickAction(Activity activity, DevInfo devinfo) {
		return false;
	}

	/**
	 * Each constant is both a bit index in getSlideActions' BitSet and an index into
	 * slide_actions; SLIDE_ACTION_MAX 17 equals that array's length.
	 */
	public static final int SLIDE_ACTION_UPGRADE = 0, SLIDE_ACTION_PRO_ALL = 1,
			SLIDE_ACTION_UN_PRO_ALL = 2, SLIDE_ACTION_PRO = 3, SLIDE_ACTION_UN_PRO = 4, SLIDE_ACTION_POWER = 5,
			SLIDE_ACTION_POWER_ON = 6, SLIDE_ACTION_POWER_OFF = 7, SLIDE_ACTION_POWER_ON_ALL = 8,
			SLIDE_ACTION_POWER_OFF_ALL = 9, SLIDE_ACTION_EDIT = 10, SLIDE_ACTION_REPORT_LOSS = 11,
			SLIDE_ACTION_RENAME = 12, SLIDE_ACTION_MOD_PWD = 13, SLIDE_ACTION_INVITE = 14, SLIDE_ACTION_DEL = 15,
			SLIDE_ACTION_GROUP_INFO = 16, SLIDE_ACTION_MAX = 17;

	/**
	 * Three states decide the set: offline or not logged in gives edit (not for virtual devices);
	 * online with a low version gives upgrade; otherwise power and, for a valid super-user share,
	 * invite. Edit depends on isSupportEdit in the last two states. devInfo must be non-null.
	 */
	public BitSet getSlideActions(DevInfo devInfo) {
		BitSet bs = new BitSet();
		if (!devInfo.is_online || !devInfo.is_login) {
			if (devInfo.sub_type != Slave.IJ_VIRTUAL_DEV) {
				bs.set(SLIDE_ACTION_EDIT);
			}
			if(isSupportDel(devInfo)) {
				bs.set(SLIDE_ACTION_DEL);
			}
		} else if (devInfo.isDevVersionLow()) {
			bs.set(SLIDE_ACTION_UPGRADE);
			if (isSupportEdit(devInfo)) {
				bs.set(SLIDE_ACTION_EDIT);
			}
			if (isSupportDel(devInfo)) {
				bs.set(SLIDE_ACTION_DEL);
			}
		} else {
			if(isSupportSetPower()) {
				bs.set(SLIDE_ACTION_POWER);
			}

			if (devInfo.airPlug != null && devInfo.airPlug.share_info.is_share_data_valid
					&& devInfo.airPlug.share_info.is_super_user) {
				bs.set(SLIDE_ACTION_INVITE);
			}
			if (isSupportEdit(devInfo)) {
				bs.set(SLIDE_ACTION_EDIT);
			}

		}
		// Applied after every branch, so delete depends only on isSupportDel whatever the state.
		if(isSupportDel(devInfo)){
			bs.set(SLIDE_ACTION_DEL);
		}
		return bs;
	}

	/**
	 * Master devices need to be online; slave devices qualify only with obj_status 2 or 3.
	 */
	public boolean isSupportEdit(DevInfo devInfo) {
		if(devInfo==null) {
			return false;
		}
		if((!devInfo.is_slave && devInfo.is_online)
				|| (devInfo.is_slave && (devInfo.obj_status ==3 || devInfo.obj_status ==2))) {
			return true;
		}
		return false;
	}

	/**
	 * Looks up the registered type for the device instead of using this instance; rc-panel types
	 * and slaves cannot be deleted. devInfo must be non-null, since is_slave is read directly.
	 */
	public boolean isSupportDel(DevInfo devInfo) {
		WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
		if(wuDev instanceof WuKongRcPanelDev || devInfo.is_slave) {
			return false;
		}
		return true;
	}

	/**
	 * Drawable per slide action, indexed by the SLIDE_ACTION constants; order must follow them.
	 */
	private static final int[] slide_actions = new int[]{R.drawable.list_slide_upgrade,
			R.drawable.slide_defence,R.drawable.slide_defence_no,
			R.drawable.slide_defence,R.drawable.slide_defence_no,
			R.drawable.slide_open,R.drawable.slide_open,R.drawable.slide_close,
			R.drawable.slide_open,R.drawable.slide_close,R.drawable.slide_edit,
			R.drawable.slide_loss,R.drawable.air_plug_phone_set_name,
			R.drawable.air_plug_phone_set_pwd,R.drawable.list_slide_scan_qr_code,R.drawable.slide_del,
			R.drawable.ic_rf_light_group_check};

	/**
	 * Hands out a copy, so callers cannot change the shared static table.
	 */
	public static int[] getSlideActionsDrawbles(){
		return slide_actions.clone();
	};



	/**
	 * Only the four "all" actions fill in the item; PRO, UN_PRO and every other action return a
	 * blank SlipItemData.
	 */
	public SlipItemData getGroupSlipItemByAction(Context mctx, int action){
		SlipItemData data = new SlipItemData();
		switch(action){
			case SLIDE_ACTION_PRO:
				break;
			case SLIDE_ACTION_UN_PRO:
				break;
			case SLIDE_ACTION_PRO_ALL:
				data.mImgId = R.drawable.slide_defence;
				data.mBgColor = R.drawable.selector_label_slide_defence_bg;
				data.mTxtColor = R.color.white;
				data.mDesc = mctx.getString(R.string.magnet_left_slid_protect);
				break;
			case SLIDE_ACTION_UN_PRO_ALL:
				data.mImgId = R.drawable.slide_defence_no;
				data.mBgColor = R.drawable.selector_label_slide_offence_bg;
				data.mTxtColor = R.color.white;
				data.mDesc = mctx.getString(R.string.magnet_left_slid_unprotect);
				break;
			case SLIDE_ACTION_POWER_ON_ALL:
				data.mImgId = R.drawable.slide_open;
				data.mBgColor = R.drawable.selector_label_slide_open_bg;
				data.mTxtColor = R.color.white;
				data.mDesc = mctx.getString(R.string.label_all_open);
				break;
			case SLIDE_ACTION_POWER_OFF_ALL:
				data.mImgId = R.drawable.slide_close;
				data.mBgColor = R.drawable.selector_label_slide_close_bg;
				data.mTxtColor = R.color.white;
				data.mDesc = mctx.getString(R.string.label_all_close);
				break;
			default:
                break;
		}
		return data;
	};

	/**
	 * Uses the type registered for devinfo, not this instance, for power and loss state; when no
	 * type is found, or the action has no case, a blank item is returned.
	 */
	public SlipItemData getSlipItemByAction(Context mctx, DevInfo devinfo, int action){
		SlipItemData data = new SlipItemData();
		WuDev devTypeClass = ShareData.getDevTypeCallback().getDevTypeClass(devinfo);
		if(devTypeClass != null) {
			switch(action){
				case SLIDE_ACTION_POWER_ON:
					data.mImgId = R.drawable.slide_open;
					data.mBgColor = R.drawable.selector_label_slide_open_bg;
					data.mTxtColor = R.color.white;
					data.mDesc = mctx.getString(R.string.timer_poweron);
					break;
				case SLIDE_ACTION_POWER_OFF:
					data.mImgId = R.drawable.slide_close;
					data.mBgColor = R.drawable.selector_label_slide_close_bg;
					data.mTxtColor = R.color.white;
					data.mDesc = mctx.getString(R.string.timer_poweroff);
					break;
				case SLIDE_ACTION_POWER:
					// Offers the opposite of the current state: stat 0 (on) shows power off, 1
					// (off) shows power on, anything else a generic power label.
					int powerStat=devTypeClass.getPowerStat(devinfo);
					if(powerStat == 0) {
						data.mImgId = R.drawable.slide_close;
						data.mBgColor = R.drawable.selector_label_slide_close_bg;
						data.mTxtColor = R.color.white;
						data.mDesc = mctx.getString(R.string.timer_poweroff);
					} else if(powerStat == 1){
						data.mImgId = R.drawable.slide_open;
						data.mBgColor = R.drawable.selector_label_slide_open_bg;
						data.mTxtColor = R.color.white;
						data.mDesc = mctx.getString(R.string.timer_poweron);
					} else {
						data.mImgId = R.drawable.slide_open;
						data.mBgColor = R.drawable.selector_label_slide_open_bg;
						data.mTxtColor = R.color.white;
						data.mDesc = mctx.getString(R.string.timer_power);
					}
					break;
				case SLIDE_ACTION_UN_PRO:
					data.mImgId = R.drawable.slide_defence_no;
					data.mBgColor = R.drawable.selector_label_slide_offence_bg;
					data.mTxtColor = R.color.white;
					data.mDesc = mctx.getString(R.string.magnet_left_slid_unprotect);
					break;
				case SLIDE_ACTION_PRO:
					// For ext type 71 the bind state comes from the "user" preferences keyed by
					// equesBid, default "-1"; any value other than 0 or -1 counts as bound. A
					// non-numeric stored value makes Integer.valueOf throw NumberFormatException.
					if (devinfo.ext_type == 71) {
						data.mTxtColor = R.color.white;
						SharedPreferences sp = CLibApplication.getAppContext().getSharedPreferences("user",Context.MODE_PRIVATE);
						String bid = sp.getString(devinfo.equesBid,"-1");
						Log.e("5200", bid);
						if(Integer.valueOf(bid) != 0 && Integer.valueOf(bid) != -1) {
							data.mImgId = R.drawable.eques_bound;
							data.mBgColor = R.drawable.selector_label_slide_offence_bg;
							data.mDesc = mctx.getString(R.string.htl_eques_unbind_lock);
						}else{
							data.mImgId = R.drawable.eques_unbound;
							data.mBgColor = R.drawable.selector_label_slide_defence_bg;
							data.mDesc = mctx.getString(R.string.htl_eques_bind_lock);
						}
					} else {
						data.mImgId = R.drawable.slide_defence;
						data.mBgColor = R.drawable.selector_label_slide_defence_bg;
						data.mTxtColor = R.color.white;
						data.mDesc = mctx.getString(R.string.magnet_left_slid_protect);
					}
					break;
				case SLIDE_ACTION_DEL:
					data.mImgId = R.drawable.slide_del;
					data.mBgColor = R.drawable.selector_label_slide_delete_bg;
					data.mTxtColor = R.color.white;
					data.mDesc = mctx.getString(R.string.common_del_dev);
					break;
				case SLIDE_ACTION_EDIT:
					data.mImgId = R.drawable.slide_edit;
					data.mBgColor = R.drawable.selector_label_slide_edit_bg;
					data.mTxtColor = R.color.white;
					data.mDesc = mctx.getString(R.string.common_edit);
					break;
				case SLIDE_ACTION_REPORT_LOSS:
					// Flag 0 offers cancelling the loss report; any other value offers reporting a
					// loss.
					if(devTypeClass.getLossFlag(devinfo)==0){
						data.mImgId = R.drawable.slide_unloss;
						data.mBgColor = R.drawable.selector_label_slide_unloss_bg;
						data.mTxtColor = R.color.white;
						data.mDesc = mctx.getString(R.string.common_report_unloss);
					}else{
						data.mImgId = R.drawable.slide_loss;
						data.mBgColor = R.drawable.selector_label_slide_loss_bg;
						data.mTxtColor = R.color.white;
						data.mDesc = mctx.getString(R.string.common_report_loss);
					}
					break;
				default:
					break;
			}
		}
		return data;
	}

	/**
	 * Plays sound 3 when powering on and sound 2 when powering off.
	 */
	public void setPowerEffect(SoundUtls mSoundUtls,boolean bPwr){
		if(bPwr)
			mSoundUtls.playSound(3);
		else
			mSoundUtls.playSound(2);
	}

	/**
	 * Reference identity only: equals() is not consulted, and two nulls give false.
	 */
	public boolean compareTo(Object arg0, Object arg1)
	{
		return arg0 != null && arg1 != null && arg0 == arg1;
	}
	public boolean isSupportSetPower()
	{
		return true;
	}

	/**
	 * Tries every registered slave type in order and keeps the first non-unknown mapping; this
	 * cast requires every entry to be an RFSlaveDev. An empty list yields UNKOWN_EXTTYPE.
	 */
	public static int sDttype2Exttype(int dttype){
		int exttype = UNKOWN_EXTTYPE;
		for(WuDev wudev : ShareData.getDevTypeCallback().getAllSlaveWuDev()){
			RFSlaveDev dev = (RFSlaveDev) wudev;
			exttype = dev.dttype2Exttype(dttype);
			if (exttype != UNKOWN_EXTTYPE)
				break;
		}
		return exttype;
	}

	/**
	 * Resolves the type for subtype 30 with this ext type; returns 0 when none is found or it is
	 * not an RFSlaveDev.
	 */
	public static int sExttype2Dttype(int exttype){
		WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(30, exttype);
		if (wudev != null && wudev instanceof RFSlaveDev)
			return ((RFSlaveDev) wudev).exttype2DtType(exttype);
		else
			return 0;
	}

	/**
	 * These builders delegate to LinkageDeviceStatusRevertHelper, so every subclass emits the same
	 * JSON layout.
	 */
	protected JSONArray buildJsonArray(JSONObject... objects)
	{
		return LinkageDeviceStatusRevertHelper.buildJsonArray(objects);
	}

	protected JSONArray buildJsonArray(long... values)
	{
		return LinkageDeviceStatusRevertHelper.buildJsonArray(values);
	}

	protected JSONObject buildConfig(String key, int value)
	{
		return LinkageDeviceStatusRevertHelper.buildConfig(key, value);
	}

	protected JSONArray buildSlaveSnJson(long masterSn, long slaveSn)
	{
		return LinkageDeviceStatusRevertHelper.buildSlaveSnJson(masterSn, slaveSn);
	}

	/**
	 * Default produces no JSON; types that take part in linkage override these.
	 */
	public JSONObject toJsonObject(@NonNull Slave slave){
		return null;
	}

	public JSONObject toJsonObject(@NonNull DevInfo dev){
		return null;
	}
	
	/**
	 * Resolves the registered instance of the given class and tests it with a null serial prefix;
	 * returns false when that class is not registered.
	 */
	public static boolean isMyType(Class strategy,int subType, int extType)
	{
		WuDev mstrategy = ShareData.getDevTypeCallback().getDevTypeClass(strategy);
		if(mstrategy!=null)
			return mstrategy.isMyDev(subType, extType);
		else
			return false;
		
	}
	/**
	 * Returns the type description only, with no nickname or serial; empty when no type matches.
	 */
	public static String getDeviceName(int subType, int extType)
	{
		WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(subType, extType);
		if(wudev!=null)
		{
			return CLibApplication.getAppContext().getResources().getString(wudev.getScanDevDescRid());
		}
		return "";
	}
	/**
	 * Object handles go down the Slave path and others down the DevInfo path, both without a
	 * serial suffix; in the second case the handle must resolve, since devinfo's fields are read
	 * with no null check.
	 */
	public static String getDeviceName(int handle)
	{
		boolean is_local = Config.getInstance().getAirPlugIsPhoneUser();
		if(MyUtils.isObjHandle(handle))
		{
			Slave slave=(Slave)UserManager.getObjByHandle(handle, is_local);
			return getWuDevName_(slave,false);
		}else{
			DevInfo devinfo= getDevInfo(is_local, handle);
			return getWuDevName(devinfo.sub_type, devinfo.ext_type, devinfo.nickname, devinfo.sn, false);
		}

	}
	/**
	 * Same dispatch as getDeviceName(int), but the overloads used add the serial suffix and return
	 * "" for a null object.
	 */
	public static String getWuDevName(int handle, boolean is_local){
		if(MyUtils.isObjHandle(handle)){
			Slave slave=(Slave)UserManager.getObjByHandle(handle, is_local);
			return getWuDevName(slave);
		}else{
			return getWuDevName(getDevInfo(is_local, handle));
		}
	}
	public static String getWuDevName(Slave slave){
		if(slave==null){
			com.ixnezo.utils.Log.Activity.e("getWuDevName(Slave) slave is null");
			return "";
		}
		return getWuDevName_(slave,true);
	}


	public static String getWuDevName(DevInfo devinfo){
		if(devinfo==null){
			com.ixnezo.utils.Log.Activity.e("getWuDevName(DevInfo) dev is null");
			return "";
		}
		// Ext type 71 treats only an empty nickname as missing and appends equesSn rather than sn;
		// the looked-up type must exist here.
		if(devinfo.ext_type == 71){
			WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(devinfo.sub_type, devinfo.ext_type);
			if(TextUtils.isEmpty(devinfo.nickname)){
				String ret = CLibApplication.getAppContext().getResources().getString(wuDev.getScanDevDescRid());
				return new StringBuffer(ret).append("[").append(MyUtils.formatSnLast4Show(devinfo.equesSn)).append("]").toString();
			}else{
				return devinfo.nickname;
			}
		}else{
			return getWuDevName(devinfo.sub_type, devinfo.ext_type, devinfo.nickname, devinfo.sn, true);
		}

	}


	/**
	 * Turns the null that means "no type registered" into an empty string and logs the subtype and
	 * ext type.
	 */
	private static String getWuDevName(int subtype, int exttype, String nick, long sn,  boolean with_sn){
		WuDev dwudev = ShareData.getDevTypeCallback().getDevTypeClass(subtype, exttype);
		String ret = getWuDevName_(dwudev, nick, sn, with_sn);
		if(ret==null){
			com.ixnezo.utils.Log.Activity.e("getWuDevName_() not found wudev! subType="+subtype+", extType="+exttype);
			ret = "";
		}
		return ret;
	}
	/**
	 * Returns null, not "", when no type is found, so the caller can tell that apart from a real
	 * name.
	 */
	private static String getWuDevName_(WuDev dwudev, String name, long sn, boolean with_sn){
		if(dwudev==null){
			return null;
		}
		if(isInvalidNickname(name, sn)){
			String ret = CLibApplication.getAppContext().getResources().getString(dwudev.getScanDevDescRid());
			if(with_sn){
				return new StringBuffer(ret).append("[").append(MyUtils.formatSnLast4Show(Long.valueOf(sn))).append("]").toString();
			}else{
				return ret;
			}
		}else{
			return name;
		}
	}

	/**
	 * Prefers the per-slave description; the base version returns 0, which here means "use the
	 * type-level description".
	 */
	private static String getWuDevName_(@NonNull Slave slave, boolean with_sn){
		WuDev dwudev = ShareData.getDevTypeCallback().getDevTypeClass(slave.dev_type,slave.ext_type);
		if(dwudev == null){
			return "";
		}
		if(isInvalidNickname(slave.name, slave.sn)){
			Context context = CLibApplication.getAppContext();
			int resId = dwudev.getScanDevDescRid(slave);
			if(resId==0)
			{
				resId = dwudev.getScanDevDescRid();
			}
			String ret = context.getResources().getString(resId);
			if(with_sn){
				return new StringBuffer(ret).append("[").append(MyUtils.formatSnLast4Show(Long.valueOf(slave.sn))).append("]").toString();
			}else{
				return ret;
			}
		}else{
			return slave.name;
		}
	}

	/**
	 * A nickname counts as invalid when empty or equal to the decimal serial: sn 1001 with
	 * nickname "1001" is invalid, "Kitchen" is valid.
	 */
	private static boolean isInvalidNickname(String nick, long sn){
		if(!TextUtils.isEmpty(nick)){
			if(nick.equals(String.valueOf(sn))){
				return true;
			}else{
				return false;
			}
		}else{
			return true;
		}
	}
	/**
	 * 根据手机用户判断是从本地获取还是缓存中获取
	 * @param is_phone_user
	 * @param devHandle
	 * @return
	 */
	public static DevInfo getDevInfo(boolean is_phone_user, int devHandle)
	{
		// For phone users the handle is a device handle looked up in CLib; otherwise it identifies
		// a UserInfo whose master device is returned, and null when no such user exists.
		DevInfo devinfo;
		if (is_phone_user)
		{
			devinfo = CLib.DevLookup(devHandle);
		} else
		{
			UserInfo userinfo = UserManager.sharedUserManager().findUserByHandle(devHandle);
			if (userinfo != null)
			{
				devinfo = userinfo.getMasterDeviceInfo();
			} else
			{
				devinfo = null;
			}
		}
		return devinfo;
	}

	/**
	 * Debug text; ext rows are joined with no separator between them.
	 */
	public String printType(){
		String dbg_string = "subType:";
		if(subTypes!=null){
			for(int i=0;i<subTypes.length;i++)
			{
				dbg_string += subTypes[i] + " ";
			}
		}else {
			dbg_string += "null";
		}
		dbg_string += "extType:";
		if(extTypes!=null){
			for(int i=0;i<extTypes.length;i++)
			{
				for(int j=0;j<extTypes[i].length;j++){
					dbg_string += extTypes[i][j] + " ";
				}
			}
		}else {
			dbg_string += "null";
		}
		return dbg_string;
	}
	
	/**
	 * 保存所有支持的设备图标到存储卡上
	 * @param mctx
	 * @throws Exception 
	 */
	public static void saveAllSupportIcon(Context mctx) throws Exception
	{
		// Writes one PNG per registered type whose icon and description ids are both nonzero,
		// replacing any existing file; the index suffix keeps names unique when descriptions
		// repeat. Each icon must be a BitmapDrawable or the cast throws.
		FileUtils fileUtils = new FileUtils(mctx);
		String directory = fileUtils.getSDPATH()+"/"+fileUtils.dirForApp()+"/"+"test_icon";
		String filename;
		BitmapDrawable bd = null;
		
		List<WuDev> support_wudev_list = ShareData.getDevTypeCallback().wuDevs;
		FileUtils.createDir(directory);
		
		for(int i=0;i<support_wudev_list.size();i++)
		{
			WuDev mWuDev = support_wudev_list.get(i);

			int iconResid = mWuDev.getDevIconRid();
			int iconDescId = mWuDev.getScanDevDescRid();
			
			if(iconResid!=0 && iconDescId!=0){
				bd = (BitmapDrawable) mctx.getResources().getDrawable(iconResid);
				filename = mctx.getString(iconDescId) + "_" + i + ".png";
				File mfile = new File(directory+"/"+filename);
				if(mfile.exists()){
					mfile.delete();
				}
				FileOutputStream out = new FileOutputStream(mfile);
				bd.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();
			}
		}
	}
	/**
	 * Asks CLib to refresh only when device_info is present; true means the call returned 0.
	 */
	public boolean ClRefreshUdpDevinfo(DevInfo devinfo)
	{
		if(devinfo==null || devinfo.com_udp_info==null || devinfo.com_udp_info.device_info == null)
			return false;
		
		return CLib.ClCommUdpRefreshDevAllInfo(devinfo.handle)==0;
	}
	
	/**
	 * Null when error info is unsupported; mdi itself must be non-null.
	 */
	public DevErrInfo getErrApi(DevInfo mdi)
	{
		if(mdi.com_udp_info==null || !mdi.com_udp_info.is_support_dev_err_info )
			return null;
		
		return mdi.com_udp_info.dev_err_info;
	}
	
	/**
	 * com_udp_info itself is returned as the TimerApi, so the timer calls act on that object.
	 */
	public TimerApi getTimerApi(DevInfo devinfo)
	{
		if(devinfo.com_udp_info==null || !devinfo.com_udp_info.is_support_period_timer )
			return null;
		return devinfo.com_udp_info;
	}
	
	/**
	 * Same pattern as getTimerApi, gated on is_suppport_elec_stat.
	 */
	public ElecApi getElecApi(DevInfo devInfo)
	{
		if(devInfo.com_udp_info==null || !devInfo.com_udp_info.is_suppport_elec_stat)
			return null;
		return devInfo.com_udp_info;
	}

	/**
	 * Default timer editor page; subclasses can point to a different one.
	 */
	public Class<?> getTimerEditPageClass() {
		return PeriodTimerEditActivity.class;
	}

	/**
	 * Default has no history page.
	 */
	public Class<?> getHistoryActivity() {
		return null;
	}
	
	/**
	 * Default ignores devinfo and returns the type-level icon.
	 */
	public int getDevIconRid(DevInfo devinfo)
	{
		return getDevIconRid();
	}

	  public int getDevIconNewRid(DevInfo mdi)
	  {
	    // Default has no per-device new-style icon.
	    return 0;
	  }
	  
	  public int getDevBigIconNewRid(DevInfo devinfo)
	  {
		  // Ext type 71 takes the per-device icon from getDevIconNewRid(devinfo), which is 0
		  // unless overridden.
		  if(devinfo.ext_type == 71){
			  return getDevIconNewRid(devinfo);
		  }
		  return getDevBigIconNewRid();
	  }
	  public int getDevInRFPageIconRid(){
		  // Default has no icon for the RF page.
		  return 0;
	  }

	/**
	 * Returns the live table, not a copy, so changes made through it alter isMyDev results.
	 */
	public int[][] getExttypes() {
		return extTypes;
	}

	/**
	 * 0 tells getWuDevName_ to fall back to getScanDevDescRid().
	 */
	public int getScanDevDescRid(Slave mslave) {
		return 0;
	}

	/**
	 * Default SF_REAL_DEV_TYPE_MAX matches none of the real types listed below.
	 */
	public int getRealDeviceType(){
		return SF_REAL_DEV_TYPE_MAX;
	}

	/**
	 * Possible getRealDeviceType results; MAX is the default for types that are none of these.
	 */
	public static final int SF_REAL_DEV_TYPE_WUKONG=0;
	public static final int SF_REAL_DEV_TYPE_ENHANCE_WUKONG = 1;//五恐增强版
	public static final int SF_REAL_DEV_TYPE_MAGICLIGHT=2;
	public static final int SF_REAL_DEV_TYPE_WUNENG=3;
	public static final int SF_REAL_DEV_TYPE_GATEWAY=4;
	public static final int SF_REAL_DEV_TYPE_OTHER=5;
	public static final int SF_REAL_DEV_TYPE_MAX=6;

}
