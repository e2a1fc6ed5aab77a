/*
 * Holds the state of one sub-device: public fields that other code fills in with capability flags,
 * versions and status, and a catalogue of integer type codes for dev_type and ext_type. getImage
 * maps dev_type to a drawable. isOffline and isSlaveAllOnline read the status field inherited from
 * Obj. The static getLastImgPath finds a cached image file for a handle and serial number through
 * FileUtils. None of the methods assign fields, so every result reflects whatever values were last
 * written into the object.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.Config;
import com.ixnezo.utils.FileUtils;
import com.galmevo.airplug.R;

/**
 * Plain data holder: callers write the public fields directly, and the instance methods only read
 * dev_type and the inherited status.
 */
public class Slave extends Obj {
	public String upgrade_version;
	/**
	 * Matched against the IJ_ constants in getImage and in SlaveStatInfo.getDevInfoTitle; an unset
	 * value of 0 equals IJ_007.
	 */
	public int dev_type;
	/**
	 * Only meaningful together with dev_type, because the ETYPE_ codes reuse small numbers across
	 * families: for example, ETYPE_IJ_003_HS and ETYPE_IJ_808_HOUSE are both 1.
	 */
	public int ext_type;
	public RFDevStatu rfdev;						//无线子设备的状态
	public int bind_error;
	public int conn_internet;
	public boolean has_rf;
	public boolean has_ir;
	public boolean has_video_record;
	public boolean has_v4l2_color_setting;			
	public boolean has_ptz;
	public boolean has_roll_speed_ctrl;
	public boolean has_current_detect;
	public boolean has_alarm;
	public boolean has_electric_stat;
	public boolean has_video_flip;
	public boolean has_recv_flag_pkt;				
	public boolean is_master_dev;				
	public boolean is_upgrade_err;
	public CommTimerInfo comm_timer;
    public ShortcutPower shortcuts_onoff;
    public boolean is_support_public_shortcuts_onoff;
	public long other_master_sn;
    public boolean status_valid;	
	public boolean is_support_la;            	//是否支持低功耗蓝牙模块
	public boolean is_support_dbc;				//是否支持双向控制模块
	public int area_handle;
	public String soft_version;
	public int    online;
	public int    uptime;
	public int    masterDevHandle;
	public String rf_stm_ver;	
	/**
	 * Several of these constants hold 1; each is distinct only within its own device family, so
	 * compare ext_type only after checking dev_type.
	 */
	public static final int intETYPE_IJ_813_HK = 1;
	public static final int ETYPE_IJ_813_NB = 2;
	public static final int AIRPLUG_RC_PANEL = 1;
	public static final int ETYPE_IJ_MAIN = 1;
	public static final int ETYPE_IJ_MAX = 255;
	//IJ_001 001e
	public static final int IJ_001 = 0x1;
	public static final int IJ_001E = 0x1;
	public static final int ETYPE_IJ_TEST_CAR_WK = 1;
    /**
     * Zero is the default int value, so a Slave whose dev_type was never assigned takes the IJ_007
     * branch in getImage.
     */
    public static final int IJ_007 = 0x0;

	//IJ_002
	public static final int IJ_002 = 0x2;
	public static final int ETYPE_IJ_YINSU_WIFI = 2;	

	//IJ_003
	public static final int IJ_003 = 0x3;
	public static final int ETYPE_IJ_003_HS = 1;
	public static final int ETYPE_IJ_003_C2 = 2;
	public static final int ETYPE_IJ_003_C3 = 3;

	/**
	 * RF gateway ext types run from 1 to 4, with ETYPE_IJ_RFGW_MAX at 5 just above the last one.
	 */
	public static final int ETYPE_IJ_RFGW_6621 = 1;
	public static final int ETYPE_IJ_RFGW_2 = 2;
	public static final int ETYPE_IJ_RFGW_3 = 3;
	public static final int ETYPE_IJ_RFGW_4 = 4;
	public static final int ETYPE_IJ_RFGW_MAX = 5;		
	public static final int ETYPE_IJ_RFDEV_STM32 = 33;
	public static final int ETYPE_IJ_RFDEV_LED_LAMP =  34;
	public static final int ETYPE_IJ_RFDEV_LED_LAMP_HEF =  42;
	public static final int ETYPE_IJ_RFDEV_DOOR_LOCK =   35;
	public static final int ETYPE_IJ_RFDEV_DOOR_MAGNET = 36;		
	public static final int ETYPE_IJ_RFDEV_DHX_SWITCH =  37;
	public static final int ETYPE_IJ_RFDEV_YT_DOOR_LOCK = 38;
	public static final int ETYPE_IJ_RFDEV_HUTLON =     49;			
	public static final int ETYPE_IJ_RFDEV_DHXZH_SWITCH = 75;			
	public static final int ETYPE_IJ_RFDEV_DHXCP_SWITCH = 76;			
	public static final int ETYPE_IJ_RFDEV_DHXMl_SWITCH = 102;			

	/**
	 * The two START/END pairs bound blocks of 256 codes each, 0x100 to 0x1ff and 0x200 to 0x2ff;
	 * the named models 0x101 to 0x103 lie inside the first block.
	 */
	public static final int ETYPE_IJ_RFDEV_HUTLON_1_START = 0x100;		//256
	public static final int ETYPE_IJ_RFDEV_HUTLON_617 =     0x101;			
	public static final int ETYPE_IJ_RFDEV_HUTLON_618 =     0x102;			
	public static final int ETYPE_IJ_RFDEV_HUTLON_A8 =      0x103;			
	public static final int ETYPE_IJ_RFDEV_HUTLON_1_END =	0x1ff;			
	public static final int ETYPE_IJ_RFDEV_HUTLON_2_START = 0x200;			
	public static final int ETYPE_IJ_RFDEV_HUTLON_2_END  =  0x2ff;	

	@Deprecated
	public static final int IJ_HUTLON_1 = 152;
	@Deprecated
	public static final int IJ_HUTLON_2 = 153;

	/******************RF_EXT_TYPE 扩展无线控制*************************************/
	public static final int RF_EXT_TYPE_KTCZ =			0x30;			//48 空调触摸开关
	public static final int RF_EXT_TYPE_DWYKQ =		0x34;			//52 电位器开关
	public static final int RF_EXT_TYPE_DWYKQ_HEF = 0x48;			//72 电位器开关
	public static final int RF_EXT_TYPE_HM_REMOTER = 0x40;			//64 一键HM-REMOTER
	public static final int RF_EXT_TYPE_HMCO =			0x36;			//54HMCO co右键探头
	public static final int RF_EXT_TYPE_WK_AIR =		0x41;			//65	空气质量
	public static final int RF_EXT_TYPE_HM_BODY_DETECT = 0x28;			//40 红外探测HM-BODY-DETECT
	public static final int RF_EXT_TYPE_HM_ENV_DETECT   = 0x29;            //41 环境探测器
	public static final int RF_EXT_TYPE_V2_MAGENT  = 0x2b;           //43
	public static final int RF_EXT_TYPE_HM_MAGENT =		0x27;			//39
	public static final int RF_EXT_TYPE_HEATING_VALVE  = 0x35;           
	public static final int RF_EXT_TYPE_QSJC			= 0x33;//甲醛控制插座  QSJC
	public static final int RF_EXT_TYPE_CH2O			= 0x37;
	public static final int RF_EXT_TYPE_HMQJ			= 0x39;
	public static final int RF_EXT_TYPE_HMYW			= 0x38;
	public static final int RF_EXT_TYPE_ZH_CURTAIN		= 0x42;
	public static final int RF_EXT_TYPE_WK_GL = 0x61 ; //97
	public static final int RF_EXT_TYPE_GAS = 0x32;		//50
	public static final int RF_EXT_TYPE_DWYSTGQ = 0x4d;	//77电位器

	/*************************************************************/
	public static final int ETYPE_IJ_SBT_THER = 4;

	//IJ_006
	public static final int IJ_006 = 0x6;
	public static final int ETYPE_IJ_ZH_CURTAIN = 1;
	//IJ_008
	public static final int IJ_008 = 0x8;
	public static final int ETYPE_IJ_QP_POT = 1;
    public static final int ETYPE_IJ_QP_PBJ = 2;
	public static final int ETYPE_IJ_TL_HEATER = 1;
    public static final int ETYPE_IJ_CHIFFO_FlOOR_HEATER = 1;

	public static final int ETYPE_IJ_WK_GD_H_16A = 49;
	public static final int ETYPE_IJ_WK_GD_B_16A = 50;

	//IJ_807
	public static final int IJ_807 = 9;

	//IJ_808
	public static final int IJ_808 = 16;
	public static final int ETYPE_IJ_808_HOUSE = 1;
	public static final int ETYPE_IJ_808_BUSINESS = 2;
	public static final int ETYPE_IJ_808_H_WX_10A = 3;
	public static final int ETYPE_IJ_808_B_10A = 4;
	public static final int ETYPE_IJ_808_H_GALA_10A = 5;
	public static final int ETYPE_IJ_808_H_GALA_16A = 6;
	public static final int ETYPE_IJ_808_H_ENH_16A = 7;
	public static final int ETYPE_IJ_808_CN2_0 = 8;
	public static final int ETYPE_IJ_808_ITL = 9;
	public static final int ETYPE_IJ_808_H_ENH_16A_NO_INPUT = 11;
	public static final int ETYPE_IJ_808_AJ = 12;

	//IJ_812
	public static final int ETYPE_IJ_812_AH_5331P = 1;
	public static final int ETYPE_IJ_812_AH_HT5C05P = 2;
	public static final int ETYPE_IJ_812_AH_9505R = 3;
	
	//IJ_MAIN
	public static final int IJ_MAINTYE_SCAN 	= 0x1000;
	public static final int IJ_MAINTYE_IA	 	= 0x3000;
	public static final int IJ_MAINTYE_UNKONWN	= 0x2000;
	//IJ_101
	public static final int IJ_101 = 21;
	public static final int IJ_101_OEM = 0x0055;
	public static final int ETYPE_IJ_101_QL = 0x01;
	public static final int ETYPE_IJ_101_USB = 0x02;
	public static final int ETYPE_IJ_101_EB = 0x01;
	public static final int ETYPE_IJ_101_0 = 0x0;
	public static final int ETYPE_IJ_101_1 = 0x1;
	public static final int ETYPE_IJ_101_3 = 0x3;
	public static final int ETYPE_IJ_101_7 = 0x7;
	public static final int ETYPE_IJ_101_9 = 0x9;
	
	public static final int ETYPE_IJ_101_8 = 0x8;
	public static final int ETYPE_IJ_101_SA = 0x02;
	//IJ_102
	public static final int IJ_102 = 22;
	//IJ_TMC_JNB
	public static final int IJ_TMC_JNB = 24;

	//IJ_TMC_YL
	public static final int IJ_TMC_YL = 25;

	//IJ_PDC_JCX
	public static final int IJ_PDC_JCX = 27;

	//IJ_LEDE
	public static final int IJ_LEDE = 26;
	public static final int ETYPE_IJ_830_LEDE = 1;
    public static final int IJ_HTC_HP = 28;
    /**
     * 温控器
     */
    public static final int IJ_THERMOTAT = 96;
	public static final int ETYPE_IJ_840_JCX = 1;
    /**
     * QPCP
     */
    public static final int IJ_QPCP = 82;
    /**
     * HXPBJ
     */
    public static final int IJ_HXPBJ = 81;
    /**
     * IJ_CZWK
     */
    public static final int IJ_CZWK = 84;
	public static final int IJ_TL_TEMP = 80;
	public static final int IJ_QP_POT = 83;
	public static final int ETYPE_IJ_816_LCYT = 1;
	public static final int ETYPE_IJ_820_GX = 1;
	/**
	 * The five codes from 48 to 52 share one title in SlaveStatInfo.getDevInfoTitle;
	 * IJ_BATHHEATER_AUPU (53) is not in that group and gets the default title there.
	 */
	public static final int IJ_AIRCONDITION = 48;//空调
	public static final int IJ_WATERHEATER = 49;//热水器
	public static final int IJ_AIRHEATER = 50;//空气能热水器
	public static final int IJ_AIRCLEANER = 51;//空气净化器
	public static final int IJ_ELECTRICFAN = 52;//电风扇
	public static final int IJ_BATHHEATER_AUPU = 53;//浴霸

	public static final int ETYPE_IJ_821_CH = 0x01;
	public static final int ETYPE_IJ_822_JNB = 0x01;
	
	public static final int IJ_CHIFFO = 31;
	//IJ_RFGW
	public static final int IJ_RFGW = 30;	

	//IJ_OPT
	public static final int IJ_OPT = 32;	
	public static final int ETYPE_IJ_823_YL = 0x1;
	public static final int ETYPE_IJ_824_HTC = 0x1;

	/**************RF_GW GROUP******************************************************/
	public static final int RF_GW_GROUP = 2;
	public static final int RF_GW_LAMP_RMT_CTRL	= 3;		//灯具遥控器
	/*****************************************************************************/
	/**********************RF EXT type*********************************************************/
	public static final int RF_EXT_TYPE_LAMP_START		= 80;		//0x50占空比调节灯具	
	public static final int RF_EXT_TYPE_LAMP_END		= 95;		//0x5f占空比调节灯具	
	public static final int RS_EXT_TYPE_YSD				= 98;		
	public static final int RS_EXT_TYPE_LIGHT_SENSE		= 100;		//光线		

	public static final int RS_EXT_TYPE_CPQJMB			= 99;		//	穿墙器接门磁
	public static final int RF_EXT_TYPE_YL_SOUNDLIGHT   = 0x4a;		//74
	
	public static final int IJ_VIRTUAL_DEV		= 0xef;			//239
	
	/************************************************************************/
	public static final int ETYPE_IJ_EB_USB = 0x01;
	public static final int ETYPE_IJ_EB_NO_USB = 0x02;
	public static final int ETYPE_IJ_EB_JNB_GLOBAL = 0x03;
	public static final int ETYPE_IJ_EB_JNB_WATER_DROP = 0x04;
	public static final int ETYPE_IJ_EB_FOXCONN = 0x05;
	public static final int ETYPE_IJ_EB_YHFY = 0x07;
    /**
     * Two constants here share 0x08: ETYPE_IJ_EB_YHFY_CN and ETYPE_IJ_IXNEZO_THERMOSTAT.
     */
    public static final int ETYPE_IJ_EB_YHFY_CN  = 0x08;    
    
    public static final int ETYPE_IJ_IXNEZO_THERMOSTAT = 0x08;	//温控器
    public static final int ETYPE_IJ_IXNEZO_LINKON = 0x09;	//联控器
    public static final int ETYPE_IJ_IXNEZO_THERMOSTAT_WEB = 0x0a;	//温控器
    /**
     * 0xff is the largest value an unsigned byte holds, and it is used here as the marker for an
     * unknown ext type or sub type.
     */
    public static final int IJ_EXTTYPE_UNKOWN = 0xff;
    public static final int IJ_SUBTYPE_UNKOWN = 0xff;

	public static final int ETYPE_838_YT = 0x01;
	public static final int ETYPE_EQUES = 71;
	public static final int ETYPE_EZ = 72;
	/* IJ_835_JS */
	public static final int IJ_835_JS	= 	89;
	/* IJ_FANSBOX */
	public static final int IJ_FANSBOX = 10;

	/* YINSU_WIFI_LIGHT */
	public static final int IJ_YINSU_WIFI_LIGHT = 113;
	public static final int IJ_ZH_CURTAIN = 101;
	
	/* IJ_838_YT */
	public static final int IJ_838_YT = 97;

	public static final int IJ_803 = 55;

	/**
	 * Returns null in three cases: there is no SD card, FileUtils gives no name (null or ""), or
	 * the named file does not exist. Otherwise it returns the path.
	 */
	public static String getLastImgPath(Context mcontext,int slaveHandle,long sn){
		FileUtils fu = new FileUtils(mcontext);
		if(false == fu.hasSD()){
			return null;
		}

		String path = fu.filenaleForSlaveLastImage(slaveHandle, sn);
		if(path == null|| path.equals("")|| fu.FileExists(path) == false){  // 不存在
			return null;
		}

		return path; 
	}

	/**
	 * The initial value is always overwritten, because every case and the default assign icon.
	 */
	public int getImage(){
		int icon = R.drawable.device_007;		
		switch(dev_type){
		case IJ_008:
			icon = R.drawable.device_008;
			break;
		case IJ_003:
			icon = R.drawable.device_003;
			break;
		// IJ_007 (0) and IJ_807 (9) share one drawable.
		case IJ_007:
			icon = R.drawable.device_007;
			break;
		case IJ_807:
			icon = R.drawable.device_007;
			break;
		case IJ_006:
			icon = R.drawable.device_006;
			break;
		case IJ_001:
			icon = R.drawable.device_001e;			
			break;
		case IJ_FANSBOX:
			icon = R.drawable.device_fansbox;			
			break;			
		case IJ_808:
		    icon = R.drawable.device_808;
		    break;
		// Any dev_type not listed here, for example IJ_101, shows the help icon instead of a
		// device picture.
		default:
			icon = R.drawable.com_action_help;
			break;
		}

		return icon;
	}

	/**
	 * Whether "Slave" is offline
	 * @return		true if not online (offline or device lost), false if online
	 */
	public boolean isOffline() {
		// 2: online
		return status != 2;
	}

	/**
	 * The result depends only on status and is exactly the opposite of isOffline: true only when
	 * status is 2.
	 */
	public boolean isSlaveAllOnline() {
		if (Config.getInstance().is_support_dev_display_stat && dev_info != null) {
			if (dev_info.display_stat == DevInfo.DISPLAY_STAT_VIRTUAL_ONLINE) {
			}
		}
		return status == 2;
	}
}
