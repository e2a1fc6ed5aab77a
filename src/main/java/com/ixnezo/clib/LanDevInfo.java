/*
 * Carries one device found by LAN probing, plus static helpers that filter probe results, start or
 * stop the CLib smart-configuration modes, and spot a newly appeared device. A caller can take a
 * snapshot with getCurrLanDeviceBySubtype before configuring. It later passes that snapshot to
 * GetNewDeviceWithOldListAndSubType, which compares serial numbers against a fresh probe.
 */
package com.ixnezo.clib;

import com.ixnezo.common.UserManager;

import java.util.ArrayList;
import java.util.Iterator;

public class LanDevInfo
{
	public long dev_sn;
	public int dev_type;
	public int last_alive_time; // 设备最后一次心跳时间距离现在的秒数
	public int sm_success_time; // 智能配置成功的时间，0表示没有得到配置成功, 当前系统时间的秒数表示
	public int dev_run_mode;		// 设备工作模式
	public int ext_type;	// 附加信息的类型
	public LinkageLanInfo la_info;
	
	// 上下行传递设备工作模式参数定义
	public static final int DR_MODE_SLAVE=0;// 未关联子设备
	public static final int DR_MODE_MASTER=1;// 已关联主设备
	public static final int DR_MODE_INDPD=2;// 独立设备
	/**
	 * A negative type accepts every type; onlyUnbound also drops devices whose serial UserManager
	 * already maps to a user. Null or empty input gives an empty list, never null.
	 */
	public static ArrayList<LanDevInfo> lookupAllSameTypeLanDevice(LanDevInfo[] allDevices, int type, boolean onlyUnbound){
		ArrayList<LanDevInfo> retList = new ArrayList<LanDevInfo>(32);
		if(allDevices != null && allDevices.length > 0){
			for(int i=0; i<allDevices.length; i++){
				if( (type < 0 || type == allDevices[i].dev_type) && 
					(!onlyUnbound || UserManager.sharedUserManager().findUserBySn(allDevices[i].dev_sn)==null))
					retList.add(allDevices[i]);
			}
		}
		return retList;
	}

	/**
	 * 是否支持联动
	 */
	public boolean isSupportLa() {
		return (la_info != null && la_info.is_valid && la_info.is_la_new);
	}
	/**设备有独立联动能力和已加入小区
	 */
	public boolean isLnkgAndJoinedCommunity() {
		// Same checks as isSupportLa, plus a nonzero home_id.
		return (la_info != null && la_info.is_valid && la_info.is_la_new && la_info.home_id != 0);
	}

	//开始智能配置
	public static int	startSmartConfig(String ssid, String password){
		return CLib.ClStartSmartConfig(ssid, password);
	}
	//开始6621智能配置
	public static int	start6621SmartConfig(String ssid, String password){
		return CLib.ClStartSmartSocketConfig(ssid, password);
	}
	//开始多播智能配置
	public static int	startMutilBroadCastConfig(String ssid, String password){
		return CLib.ClStartSmartMboardcastConfig(ssid, password);
	}

	/**
	 * 开始手机WLAN热点配网
	 * @param ssid
	 * @param password
	 * @param deltaip 需要在现有ip上增加的偏移量
	 * @return
	 */
	public static int startPhoneWlanconfig(String ssid, String password, int deltaip) {
		return CLib.ClStartSmartPhoneWlanConfig(ssid, password, deltaip);
	}
	//开始airkiss智能配置
	public static int	startAirKissConfig(String ssid, String password){
		return CLib.ClStartSmartConfigByAirKiss(ssid, password, (byte)20, (byte)0, (byte)30, (byte)0);
	}
	//停止智能配置
	public static void stopSmartConfig(){
		CLib.ClStopSmartConfig();
	}
	
	public static ArrayList<LanDevInfo> getCurrLanDeviceBySubtype(int subtype)
	{
		ArrayList<LanDevInfo> rt = new ArrayList<LanDevInfo>(32);
		// Filters on dev_type; a null or empty probe list gives an empty list.
		LanDevInfo[] infos = CLib.ClGetProbeList();
		
		if(infos == null || infos.length == 0 )
			return rt;
		for(int i=0; i<infos.length; i++ )
		{
			if(subtype == infos[i].dev_type ){
				rt.add(infos[i]);
			}		
		}
		return rt;
	}
	
	public static LanDevInfo GetNewDeviceWithOldListAndSubType( ArrayList<LanDevInfo> oldlist, int subtype)
	{
		// Returns the first current device whose dev_sn is absent from oldlist, or null when none
		// is new: old {A, B} and current {A, C} give C. A null or empty old list returns the first
		// current device.
		ArrayList<LanDevInfo> list = LanDevInfo.getCurrLanDeviceBySubtype(subtype);
		LanDevInfo ret = null;
		if(list == null || list.size()==0)
			return null;
		
		if(oldlist==null || oldlist.size()==0)
			return list.get(0);
		
		for(LanDevInfo info : list)
		{
			ret =info;
			Iterator<LanDevInfo> tmpit = oldlist.iterator();
			while(tmpit.hasNext())
			{
				LanDevInfo tmp = tmpit.next();
				if(info.dev_sn == tmp.dev_sn)
				{
					ret = null;
					break;
				}
			}
			if(ret!=null)
				break;
		}
		return ret;
	}
}
