/*
 * Describes one thermostat device type for the device list and routes the user to its pages.
 * Display text, colour and power state all read a KxmThermost that getKxmThermostInfo takes from
 * DevInfo.com_udp_info.device_info. When the device is offline or that data is missing, they fall
 * back to the parent's text or colour. Power changes go through CLib.ClKxmTherCtrl with the device
 * handle. The supoortCtrl flag, cleared only through the four-argument constructor, selects
 * alternate icon, text and colour resources and blocks the control and smart-config pages.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.KxmThermost;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketConfigerTwoActivity;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.thermost.ThermostTabActivity;
import com.galmevo.thermost.VRVCtrlActivity;
import com.galmevo.thermost.VRVTimerEditActivity;

import java.util.ArrayList;

public class ThermostDev extends WuDev {
    /**
     * Defaults to true. It drives the choice of resources, the answer of isSupportSetPower and
     * whether the control and smart-config pages open.
     */
    private boolean supoortCtrl = true;

    public ThermostDev(int[] pTypes, ArrayList<String> nicknames) {
        super(pTypes, nicknames);
    }
    public ThermostDev(int [] pTypes, int [][] sTypes, ArrayList<String> nicknames) {
        super(pTypes, sTypes, nicknames);
    }
    /**
     * Passing false affects every instance built this way: icon, scan description, category colour
     * and navigation all switch.
     */
    public ThermostDev(int [] pTypes, int [][] sTypes, ArrayList<String> nicknames, boolean sup) {
        super(pTypes, sTypes, nicknames);
        supoortCtrl = sup;
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_THERMOST ;
    }
    @Override
    public int getGroupTitleRid() { return R.string.slave_gwcd_thermost; }
    @Override
    public int getGroupIconRid() { return R.drawable.group_icon_thermost; }
    @Override
    public int getGroupNameRid() { return R.string.slave_gwcd_thermost; }
    @Override
    public boolean isSupportGroup(){    return true;    }
    @Override
    public boolean isSupportSetPower(){
        return supoortCtrl;
    }
    @Override
    public int getScanDevDescRid(){
        if(!supoortCtrl)
            return R.string.slave_gwcd_thermost_web;
        else
            return R.string.slave_gwcd_thermost;
    }
    @Override
	public int getDevIconRid() {
        if(!supoortCtrl)
            return R.drawable.img_list_kochem_therm_web;
        else
            return R.drawable.img_list_kochem_therm;
	}
    @Override
    public int getDevIconNewRid(){  return R.drawable.dev_icon_thermost; }
    @Override
    public int getDevBigIconNewRid(){	return R.drawable.dev_icon_thermost1;	}
    @Override
    public int getUpgradeTipRid() {
        return R.string.v3_dev_upgrate_desc;
    }
	@Override
	public Class<?> getTimerEditPageClass() {
	    return VRVTimerEditActivity.class;
	}
    @Override
    public int getAppliType(){  return 2;  }
    @Override
    public int getCategory(){   return 1; }
    @Override
	public int getCategoryColor(Context context) {
        if(!supoortCtrl)
            return context.getResources().getColor(R.color.thermost_web_blue);
        else
            return context.getResources().getColor(R.color.thermost_green);
	}
    
    @Override
	public void gotoControlPage(BaseActivity context, Bundle bundle) {
        // With control unsupported, only a toast from the application context is shown and no
        // activity starts. Otherwise the caller's bundle goes unchanged to ThermostTabActivity.
        if(!supoortCtrl) {
            AlertToast.showAlert(CLibApplication.getAppContext(), CLibApplication.getAppContext().getString(R.string.common_not_support_dev_type));
            return;
        }
        Intent intent = new Intent();
		intent.setClass(context, ThermostTabActivity.class);
		intent.putExtras(bundle);	
		context.startActivity(intent);
	}

    @Override
	public void gotoSmartconfigNextPage(BaseActivity context, Bundle bundle) {
        if(!supoortCtrl) {
            AlertToast.showAlert(CLibApplication.getAppContext(), CLibApplication.getAppContext().getString(R.string.common_not_support_dev_type));
            // Besides the toast, SmartSocketConfigerTwoActivity is finished through
            // ActivityManagement before returning, so EplugModInfoActivity is never opened.
            ActivityManagement.getInstance().finishActivity(SmartSocketConfigerTwoActivity.class);
            return;
        }
		Intent intent = new Intent();
		intent.putExtras(bundle);	
		intent.setClass(context, EplugModInfoActivity.class);
		context.startActivity(intent);
	}
    @Override
	public boolean gotoGroupControlPage(BaseActivity context, DevInfo devInfo,
			Bundle bundle) {
        // Opens VRVCtrlActivity whatever supoortCtrl holds, and always reports true.
        Class<?> cls = VRVCtrlActivity.class;
        gotoSpecificPage(context, bundle, cls);
        return true;
	}

    @Override
	public boolean checkData(DevInfo devInfo) {
		return getSubDevInfo(devInfo) != null;
	}
    @Override
	public SpannableStringBuilder getDevDescTextAndColor(Context context,
			DevInfo devInfo) { 
		// The parent's result wins. Only when it is null is a builder made from this class's
		// getDevDescText, with one getDevDescColor span over the whole text.
		// SPAN_EXCLUSIVE_EXCLUSIVE leaves text later inserted at either end uncoloured.
		SpannableStringBuilder ss = super.getDevDescTextAndColor(context, devInfo);
		if(ss == null) {
			String str = this.getDevDescText(context, devInfo);
			StringBuffer sb = new StringBuffer();
			sb.append(str);
			int st = 0;
			int end = sb.length();
			ss = new SpannableStringBuilder(sb); 
			ForegroundColorSpan color = new ForegroundColorSpan(getDevDescColor(context, devInfo));
			ss.setSpan(color, st, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);		
		}
		return ss;
	}
    
    @Override
    public int getDevDescColor(Context context, DevInfo devInfo) {
        // Zero means no thermostat colour has been chosen. A logged-in, online device with
        // thermostat data gets green when on and read_gray when off. Any other case keeps zero and
        // takes the parent's communication-status colour.
        int colorRid = 0;
        if (null != devInfo && devInfo.is_login && devInfo.is_online) {
            KxmThermost ther = getKxmThermostInfo(devInfo);
            if(null != ther && ther.onoff){
                colorRid = R.color.green;
            }else if(null != ther && !ther.onoff){
                colorRid = R.color.read_gray;
            }
        }
        if (colorRid == 0) {
            colorRid = getDevCommStatusColor(devInfo);
        }
        return context.getResources().getColor(colorRid); 
    }

    /**
     * Shared by getDevMainDesc and getDevDescText. It returns an empty string when devInfo is
     * null, offline or has no thermostat data, and both callers treat empty as the cue to use the
     * parent's text.
     */
    private String buildDescText(Context context, DevInfo devInfo, boolean isShowTmper) {
        String str = "";
        KxmThermost ther = getKxmThermostInfo(devInfo);
        if(null != devInfo && devInfo.is_online && ther != null){
            if(ther.onoff) {
                // Modes 0x01 to 0x04 each pick a label, then append a space, the display set
                // temperature and the unit string. For example, mode 0x03 gives the water-heat
                // label, a space, the temperature and the unit. Any other mode leaves str empty
                // while the device is on.
                switch(ther.mode){
                    case 0x01:
                        str = new StringBuffer(context.getResources().getString(R.string.eq_air_btn_cold)).append(" ").append
                                (MyUtils.getDisplayTemp(context, ther.setting_temp)).append(MyUtils.getTempUintString(context)).toString();
                        break;
                    case 0x02:
                        str = new StringBuffer(context.getResources().getString(R.string.thermost_btn_fan_hot)).append(" ").append
                                (MyUtils.getDisplayTemp(context, ther.setting_temp)).append(MyUtils.getTempUintString(context)).toString();
                        break;
                    case 0x03:
                        str = new StringBuffer(context.getResources().getString(R.string.thermost_btn_water_hot)).append(" ").append
                                (MyUtils.getDisplayTemp(context, ther.setting_temp)).append(MyUtils.getTempUintString(context)).toString();
                        break;
                    case 0x04:
                        str = new StringBuffer(context.getResources().getString(R.string.thermost_btn_hot)).append(" ").append
                                (MyUtils.getDisplayTemp(context, ther.setting_temp)).append(MyUtils.getTempUintString(context)).toString();
                        break;
                    default:
                        break;
                }
            }
            else{
                str = context.getString(R.string.v3_board_power_down);
            }
            // Appended even when no mode matched. The label resource joined with the unit string
            // is the format pattern, and its specifier receives the display room temperature.
            if(isShowTmper) {
                str += String.format(context.getString(R.string.v3_list_indoor_temp) + MyUtils.getTempUintString(context), MyUtils.getDisplayTemp(context, ther.room_temp));
            }
        }
        return str;
    }
    
    @Override
    public SpannableString getDevMainDesc(DevInfo devInfo) {
        Context context = CLibApplication.getAppContext();
        // Passes false to omit the indoor temperature. The fallback is super.getDevDescText, so an
        // on device with an unknown mode shows the parent's text rather than the temperature-only
        // line that this class's getDevDescText would give.
        String str = buildDescText(context, devInfo, false);
        if (TextUtils.isEmpty(str)) {
            str = super.getDevDescText(context, devInfo);
        }
        return new SpannableString(str);
    }
    
    @Override
	public String getDevDescText(Context context, DevInfo devInfo) {
        // Same text as the main description plus the indoor temperature; an empty result gives the
        // parent's description.
        String str = buildDescText(context, devInfo, true);
        if (TextUtils.isEmpty(str)) {
            str = super.getDevDescText(context, devInfo);
        }
        return str;
	}

	@Override
	public TimerApi getTimerApi(DevInfo devInfo) {
		// devInfo must be non-null. The com_udp_info object itself serves as the timer API, or
		// null when absent.
		if (devInfo.com_udp_info != null) {
			return devInfo.com_udp_info;
		} else {
			return null;
		}
	}

    @Override
    public boolean isSubDevInfoValid(DevInfo devInfo) {
    	if (devInfo == null) {
    		return false;
    	}
        // Same condition under which getKxmThermostInfo returns non-null.
        if (devInfo.com_udp_info != null && devInfo.com_udp_info.device_info != null) {
            return true;
        }
        return false;
    }

    @Override
    public int getDevListTabColorRid() {
    	return R.color.tab_color_wukong;
    }
    
    /**
     * Static, so state can be read without an instance. The cast assumes device_info holds a
     * KxmThermost; any other type throws ClassCastException.
     */
    public static KxmThermost getKxmThermostInfo(DevInfo devInfo) {
        KxmThermost ther = null;
        if (devInfo != null && devInfo.com_udp_info != null && devInfo.com_udp_info.device_info != null) {
            ther = (KxmThermost) devInfo.com_udp_info.device_info;
        }
        return ther;
    }
    
    @Override
    public SpannableString getDevMoreDesc(DevInfo devInfo) {
        SpannableString ss = null;
        Context context = CLibApplication.getAppContext();
        if(null != devInfo && devInfo.is_online) {
            KxmThermost ther = getKxmThermostInfo(devInfo);
            if(null != ther) {
                int grayColorId = context.getResources().getColor(R.color.black_20);
                StringBuilder sBuilder = new StringBuilder();
                // The placeholder's four letters, indexes 0 to 4, are what the icon span covers,
                // so its length must stay four; the space remains as a gap.
                sBuilder.append("room ");
                sBuilder.append(MyUtils.getDisplayTemp(context, ther.room_temp)).append(MyUtils.getTempUintString(context));
                ss = new SpannableString(sBuilder.toString());
                Drawable d = context.getResources().getDrawable(R.drawable.list_roomteper_icon);
                // wrap returns a drawable that setTintList can tint across API levels, and
                // black_20 greys the icon.
                d = DrawableCompat.wrap(d);
                DrawableCompat.setTintList(d, ColorStateList.valueOf(grayColorId));
                // ImageSpan draws the drawable within its bounds, so without this the icon would
                // have zero size. 14 dip is converted to pixels for the screen.
                d.setBounds(0, 0, MyUtils.dip2px(context, 14.0F), MyUtils.dip2px(context, 14.0F));
                // Replace the "room" prefix with the image icon
                ss.setSpan(new ImageSpan(d), 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        // An offline device or missing data yields an empty span, never null.
        if (ss == null) {
            ss = new SpannableString("");
        }
        return ss;
    }

    @Override
    public boolean isDevOpen(DevInfo devInfo) {
        if(null != devInfo) {
            KxmThermost ther = getKxmThermostInfo(devInfo);
            if(null != ther) {
                return ther.onoff;
            }
        }
        return false;
    }
    @Override
    public boolean setPower(DevInfo devInfo, boolean on){
        // Picks 1 or 0 for the last byte from on, and reports success only when ClKxmTherCtrl
        // returns 0.
        int ret = -1;
        if(on) {
            ret = CLib.ClKxmTherCtrl(devInfo.handle, (byte) 1, (byte) 1);
        }
        else {
            ret = CLib.ClKxmTherCtrl(devInfo.handle, (byte) 1, (byte) 0);
        }
        return ret==0;
    }

    @Override
    public boolean setDevOpen(DevInfo devInfo, boolean open) {
        // Only an online device is sent the command. A nonzero return from ClKxmTherCtrl gives
        // false.
        if(null != devInfo && devInfo.isDevOnline()) {
            int ret = CLib.ClKxmTherCtrl(devInfo.handle, (byte) 1, (byte)((open) ? 1 : 0));
            if(ret == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setPowerEffect(SoundUtls soundUtls, boolean cur) {
        if(cur)
            soundUtls.playSound(3);
        else
            soundUtls.playSound(2);
    }
    @Override
    public int getPowerStat(DevInfo devInfo) {
        // 2 means no thermostat data; otherwise onoff true gives 0 and false gives 1.
        int res = 2;
        KxmThermost ther = getKxmThermostInfo(devInfo);
        if(null != ther) {
            res = (ther.onoff) ? 0 : 1;
        }
        return res;
    }
    @Override
    public int getLnkgType(){   return 0;   }
    @Override
    public int getDevAttribute() {  return 1;    }
}
