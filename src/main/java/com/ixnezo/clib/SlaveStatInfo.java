/*
 * Carries a statistics and diagnostics snapshot for one sub-device, with public fields filled in
 * from outside, and adds static helpers for display titles and version comparison. getImgVersion
 * joins the kernel and user image fields into one label. getDevInfoTitle turns a device code from
 * Slave into a localized title. is_gateway_title checks a title against exactly the strings
 * getDevInfoTitle can return, so any title produced by getDevInfoTitle passes it.
 */
package com.ixnezo.clib;

import android.content.Context;
import android.text.TextUtils;

import com.galmevo.airplug.R;

public class SlaveStatInfo {
    public int uptime;
    public int onlinetime;
    public int today;
    public int yesterday;
    /**
     * Allocated with exactly 24 entries for every instance; code that replaces the array decides
     * its length.
     */
    public int[] sample = new int[24];
    public int no_load_ad;
    public int max_ad;
    public int cold_delay_pn_time;
    public int hot_delay_pn_time;
    public int cold_delay_pf_time;
    public int avg_ad;
    public int hot_delay_pf_time;
    public int delay_power_off_time;
    public int delay_power_on_time;
    public int connInterntTime;
    public String ssidString;
    public String wifiPasswdString;
    /**
     * Type selectors numbered 1 to 3 for the wireless, interference and client views of this
     * snapshot.
     */
    public static final int STATE_INFO_TYPE_WIRELESS = 1;
    public static final int STATE_INFO_TYPE_INTERFER = 2;
    public static final int STATE_INFO_TYPE_CLIENTS = 3;
    public boolean is_stat_valid;
    public int slaveHandle;
    public int wired_wan_ip;
    public int dispatch_ip;
    public int dev_server_ip;	
	public LanClient[] clients;
    public long sn;
    public short mem;
    public short cpu;
    public NinterfaceInfo wanInfo;
    public NinterfaceInfo lanInfo;
    public String hardVersion;
    public String softVersion;
    public String upgradeVersion;
    public int	dev_cur_k;
    public int  dev_cur_b;
    public int	dev_cur;
    public int	dev_cur_ad;
    public int  dev_cur_time;
    public int	dev_vol_k;
    public int  dev_vol_b;	
    public int	dev_vol;
    public int	dev_vol_ad;
    public int  dev_light_ad;
    public int  kernel_image_svn;
    public int  user_image_svn;
	public int ir_lib_id;
	public int smt_hard_ver;
	public int smt_soft_ver;
	public String wifi_version;
	public int devSvnVersion;
    public String dev_img_compile_time;
    public String dev_img_compile_data;
    public String user_image_version;
    public String kernel_image_version;
    public String dev_domain;
    public String stm_32_dbg_info;
    public int  dev_cur_phone_num; 
    public int  dev_to_server_stat;

	public byte[] wifi_mac;
	public byte wifi_phy_mode;
	public byte wifi_rssi;
	public int wifi_conn_time;
	
	/**
	 * Needs both version strings non-empty and both svn numbers non-zero, otherwise it returns
	 * null; for example, kernel "2.1" with svn 120 and user "3.0" with svn 45 give "K2.1.120
	 * U3.0.45".
	 */
	public String getImgVersion(){
		if(TextUtils.isEmpty(kernel_image_version) ||TextUtils.isEmpty(user_image_version) || kernel_image_svn == 0 || user_image_svn == 0){
			return null;
		}
		
		StringBuffer sb = new StringBuffer("");
		sb.append("K");
		sb.append(kernel_image_version);
		sb.append(".");
		sb.append(kernel_image_svn);
		sb.append(" ");
		sb.append("U");
		sb.append(user_image_version);
		sb.append(".");
		sb.append(user_image_svn);
		return sb.toString();
	}
	
	/**
	 * title must be non-null, and equals is called on the title itself, so a String title matches
	 * by content. The seven strings checked are the seven that getDevInfoTitle can return.
	 */
	public static boolean is_gateway_title(Context mcontext, CharSequence title) {
{
		return (title.equals(mcontext.getString(R.string.control_center)) ||
				title.equals(mcontext.getString(R.string.devinfo_title_001)) ||
				title.equals(mcontext.getString(R.string.devinfo_title_003)) ||
				title.equals(mcontext.getString(R.string.devinfo_title_008)) ||
				title.equals(mcontext.getString(R.string.devinfo_title_808)) ||
				title.equals(mcontext.getString(R.string.devinfo_title_appli)) ||
				title.equals(mcontext.getString(R.string.e_plug_control_center)));
	}		
	}

	/**
	 * Several codes share a title: the five appliance codes, and IJ_101 with IJ_102. Any other
	 * code falls to control_center.
	 */
	public static String getDevInfoTitle(Context mcontext, int dev_type) {
		String devName;
		switch (dev_type) {
			case Slave.IJ_001:
				devName = mcontext.getString(R.string.devinfo_title_001);
				break;
			case Slave.IJ_AIRCONDITION:
			case Slave.IJ_WATERHEATER:
			case Slave.IJ_AIRHEATER:
			case Slave.IJ_AIRCLEANER:
			case Slave.IJ_ELECTRICFAN:
				devName = mcontext.getString(R.string.devinfo_title_appli);
				break;
			case Slave.IJ_003:
				devName = mcontext.getString(R.string.devinfo_title_003);
				break;
			case Slave.IJ_008:
				devName = mcontext.getString(R.string.devinfo_title_008);
				break;
			case Slave.IJ_101:
			case Slave.IJ_102:
				devName = mcontext.getString(R.string.e_plug_control_center);
				break;
			case Slave.IJ_808:
				devName = mcontext.getString(R.string.devinfo_title_808);
				break;
            default:
                devName = mcontext.getString(R.string.control_center);
		}
		return devName;
	}

	/**
	 * Compares dot-separated parts from the left and stops at the first part that differs. "1.2.3"
	 * against old "1.3"? No: for new "1.3" against old "1.2.3", part 0 is equal and part 1 is 3 >
	 * 2, so the result is true. Missing old parts count as 0, so new "1.2.1" beats old "1.2".
	 * Extra old parts are ignored, and equal versions give false.
	 */
	public static boolean isUpperVersion(String old_ver, String new_ver) {
		boolean upper = false;

		if (new_ver == null || old_ver == null) {
			return false;
		}
		try {
			String[] newVer = new_ver.split("\\.");
			String[] oldVer = old_ver.split("\\.");
			for (int i = 0; i < newVer.length; i++) {
				int n = Integer.valueOf(newVer[i]);
				// Missing trailing parts of the old version count as 0.
				int o = i < oldVer.length ? Integer.valueOf(oldVer[i]) : 0;

				if (n > o) {
					upper = true;
				} else {
					upper = false;
				}
				// Each loop pass continues only while upper is false and the parts are equal, so a
				// number-format failure that is caught below always leaves upper false.
				if (true == upper || n != o) {
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return upper;
	}
	
}
