/*
 * Describes a lamp device type whose state is a YinsuLampState obtained through getSubDevInfo.
 * Icons and scan descriptions follow lamp_type, and the list text and colour follow the power
 * flag. Power changes write that flag, then send the state with setLightState. getControlPageClass
 * picks the lamp activity from the state's page type and writes the page style and title flag into
 * the bundle the navigation methods pass on.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.clib.YinsuLampState;
import com.ixnezo.common.UserManager;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.yinsulight.YinsuLightControlActivity;
import com.galmevo.yinsulight.YinsuLightSingleCModeActivity;
import com.galmevo.yinsulight.YinsuLightTabActivity;
import com.galmevo.yinsulight.YinsuSmartSwitchActivity;

import java.util.ArrayList;

public class YinsuLightDev extends WuDev {
    public YinsuLightDev(int[] dtys, ArrayList<String> domains) {
        super(dtys, domains);
    }

	public YinsuLightDev(int[] dtys, int[][] types, ArrayList<String> domains) {
        super(dtys, types, domains);
    }

	/**
	 * Lamp types 1, 3 and 7 share the RGB image and type 5 gets the switch image. Every other
	 * type, including unknown ones, gets the plain lamp image.
	 */
	private int getRFLightIcon(int type) {
		switch(type) {
		case 1:
        case 3:
		case 7:
		    return R.drawable.yinsu_img_light_rgb;
        case 5: // switch
            return R.drawable.yinsu_img_sw;
		default:
			return R.drawable.yinsu_img_light;
		}
	}
	
	/**
	 * Only type 5 gets a different large icon; types 1, 3, 7 and the default all map to the same
	 * image.
	 */
	private int getRFLightNewIcon(int type) {
		switch(type) {
		case 1:
		case 3:
		case 7:
			return R.drawable.dev_icon_light_sy1;
		case 5: // switch
			return R.drawable.dev_icon_light_dw1;			
		default:
			return R.drawable.dev_icon_light_sy1;
		}
	}
	
	@Override
	public int getCategoryColor(Context context)
	{
		return context.getResources().getColor(R.color.orange_warm);
	}

    @Override
    public boolean isSupportGroup() {
        return true;
    }

    @Override
    public String getDevDescText(Context context, DevInfo dev) {
        // Online devices with lamp state show the power wording from RFLightDev's helper; anything
        // else uses the parent's text.
        if(dev != null && dev.is_online){
            YinsuLampState yinsuLampState = (YinsuLampState)getSubDevInfo(dev);
            if(yinsuLampState != null){
                return context.getString(RFLightDev.getRFLightPowerStringRes(yinsuLampState));
            }
        }
        return super.getDevDescText(context, dev);
    }
    @Override
    public SpannableStringBuilder getDevDescTextAndColor(Context context,
            DevInfo dev) {
        // The parent's builder is used when it is non-null. Otherwise the whole text is coloured
        // with the resolved colour from getDevDescColor.
        SpannableStringBuilder ss = super.getDevDescTextAndColor(context, dev);
        if (ss != null)
            return ss;
        
        StringBuffer sb = new StringBuffer();
        sb.append(getDevDescText(context, dev));
        int textColorId = getDevDescColor(context, dev);
        int len = sb.length();
        ss = new SpannableStringBuilder(sb);
        ForegroundColorSpan span = new ForegroundColorSpan(textColorId);
        ss.setSpan(span, 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        return ss;
    }
    
    @Override
    public int getDevDescColor(Context context, DevInfo dev) {
        int colorId = 0;
        // A logged-in, online device is green only when lamp state exists and power is on, and
        // grey otherwise, including when the state is missing. Other devices keep colour 0 and
        // fall back to the common status colour.
        if (dev.is_login && dev.is_online) {
            YinsuLampState yinsuLampState = (YinsuLampState)getSubDevInfo(dev);
            if(yinsuLampState != null && yinsuLampState.power) {
                colorId = R.color.green;
            } else {
                colorId = R.color.read_gray;
            }
        }
        
        if (colorId == 0) 
            colorId = getDevCommStatusColor(dev);
        
        return context.getResources().getColor(colorId);
    }
	
	@Override
	public boolean checkData(DevInfo dev) {
		// Readiness is judged by the UDP device info rather than the lamp state, and
		// dev.com_udp_info must not be null.
		if (dev.com_udp_info.device_info != null) 
			return true;
		else
			return false;
	}

	@Override
	public boolean setPower(DevInfo dev, boolean isOn) {
		YinsuLampState yinsu = (YinsuLampState)getSubDevInfo(dev);
		if (yinsu != null) {
			// The power field is written before sending and stays written whatever setLightState
			// returns. A return of 0 from setLightState counts as success.
			yinsu.power = isOn;
			return yinsu.setLightState(dev.handle) == 0 ? true : false;
		}
		return false;		
	}

	@Override
	public int getPowerStat(DevInfo dev) {
		YinsuLampState yinsu = (YinsuLampState)getSubDevInfo(dev);
		if (yinsu != null) {
			// Uses the same coding as the plug types: 0 on, 1 off, and 2 when no lamp state
			// exists.
			return yinsu.power ? 0 : 1;
		}
		return 2;		
	}

    @Override
    public int getGroupTitleRid() {
        return R.string.yinsu_light_name;
    }	

    @Override
    public int getDevIconRid() {
        return R.drawable.yinsu_img_light;
    }
	
	@Override
	public int getDevIconRid(DevInfo dev) {
		// The per-device icon depends on lamp_type; without lamp state the parent's choice is
		// used.
		YinsuLampState yinsuLampState = (YinsuLampState)getSubDevInfo(dev);
		if(yinsuLampState != null){
	        return getRFLightIcon(yinsuLampState.lamp_type);
		}
		return super.getDevIconRid(dev);
	}

    @Override
    public int getScanDevDescRid(DevInfo dev) {
        YinsuLampState yinsuLampState = (YinsuLampState)getSubDevInfo(dev);
        // Only lamp type 5 gets the switch scan description.
        if(yinsuLampState != null && yinsuLampState.lamp_type == 5){
            return R.string.rfgw_type_dianwei_switch ;
        }
        return super.getScanDevDescRid(dev);
    }
    
    @Override
    public int getUpgradeTipRid() {
        return R.string.v3_dev_upgrate_desc;
    }    
    
	@Override
	public void gotoControlPage(BaseActivity context, Bundle bd) {
		// getControlPageClass also writes light_page_stytle and ShowTitle into bd, so it must run
		// before the extras are copied into the intent.
		Class clz = getControlPageClass(bd);
		
        Intent intent = new Intent(context, clz);
        intent.putExtras(bd);
        context.startActivity(intent);

	}
	
	@Override
	public void gotoSmartconfigNextPage(BaseActivity context, Bundle bd) {		
		Class clz = getControlPageClass(bd);
		// The chosen control page's class name goes into the bundle under class_name, while the
		// activity opened next is EplugModInfoActivity.
		bd.putString("class_name", clz.getName());
        Intent intent = new Intent(context, EplugModInfoActivity.class);
        intent.putExtras(bd);
        context.startActivity(intent);
	}
    
	public Class getControlPageClass(Bundle bd)
	{
		Class clz = YinsuLightTabActivity.class;
		int handle = bd.getInt("handle");
		int pageStyle = 3;
		// The default style 3 is written at once, so the bundle holds a value even when the method
		// returns early with the tab activity.
		bd.putInt("light_page_stytle", pageStyle);
		UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
		DevInfo dev = null;
		YinsuLampState lampState = null;
		if (user != null) {
	        dev = user.getMasterDeviceInfo();
	        // A user found without a master device gets the default tab page.
	        if (dev == null) {
	            return clz;
	        }
		}

		lampState = (YinsuLampState) getSubDevInfo(dev);
		// The page type decides: 16 opens YinsuSmartSwitchActivity, any odd value opens the tab
		// page with the title hidden, 32 opens YinsuLightSingleCModeActivity, and any other even
		// value opens the control page. For example, 5 is odd and opens the tab page, while 48 is
		// even and neither 16 nor 32, so it opens the control page.
		if (lampState != null) {		
			pageStyle = lampState.getPageType();
		    bd.putBoolean("ShowTitle", true);
			if (pageStyle == 16)	{
				clz = YinsuSmartSwitchActivity.class;
			} 
			else if ((pageStyle & 1) == 1){
				bd.putBoolean("ShowTitle", false);
				clz = YinsuLightTabActivity.class;
			}
			else {
				if (pageStyle == 32) {
					clz = YinsuLightSingleCModeActivity.class;
				}
				else {
					clz = YinsuLightControlActivity.class;
				}
					
			}
			// The stored style is overwritten with the real page type, replacing the default 3.
			bd.putInt("light_page_stytle", pageStyle);				
		}
		
		return clz;
	}

	@Override
	public int getDevListTabColorRid() {
		return R.color.orange_warm;
	}

	@Override
	public int getAppliType() {
		return 3;
	}

	@Override
	public int getDevAttribute() {
		return 1;
	}

	@Override
	public int getLnkgType() {
		return 0;
	}

	@Override
	public WuGroup getDevGroup() {
		return WuGroup.GROUP_LIGHT;
	}

	@Override
	public int getGroupIconRid() {
		return R.drawable.group_icon_light;
	}

	@Override
	public int getDevBigIconNewRid() {
		return R.drawable.dev_icon_light_yinshu;
	}

	@Override
	public int getDevBigIconNewRid(DevInfo dev) {
		YinsuLampState yinsuLampState = (YinsuLampState)getSubDevInfo(dev);
		if(yinsuLampState != null){
	        return getRFLightNewIcon(yinsuLampState.lamp_type);
		}
		return super.getDevBigIconNewRid(dev);
	}
	
	@Override
	public int getGroupNameRid() {
		return R.string.rfgw_type_led;
	}

	@Override
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_light_yinshu;
	}

	@Override
	public boolean isDevOpen(DevInfo devInfo) {
		Object subDevInfo;
        // The instanceof test also rejects a null sub-device, so no separate null check is needed.
        return devInfo != null 
    	        && devInfo.isDevOnline() 
    	        && (subDevInfo = getSubDevInfo(devInfo)) instanceof YinsuLampState
    	        && ((YinsuLampState) subDevInfo).power;
	}

	@Override
	public boolean setDevOpen(DevInfo devInfo, boolean isOpen) {
		// Unlike isDevOpen, this does not check that the device is online. It writes power and
		// sends the state the same way setPower does.
		YinsuLampState yinsuLampState = (YinsuLampState)getSubDevInfo(devInfo);
		if (yinsuLampState != null) {
			yinsuLampState.power = isOpen;
			return yinsuLampState.setLightState(devInfo.handle) == 0 ? true : false;
		}
		return false;
	}

    @Override
    public boolean gotoGroupControlPage(BaseActivity context, DevInfo dev,
            Bundle bd) {
        if(bd != null){
            // Group control passes -1 as the page style; a null bundle is passed on unchanged.
            bd.putInt("light_page_stytle", -1);
        }
        gotoSpecificPage(context, bd, YinsuLightControlActivity.class);
        return true;
    }
    
}
