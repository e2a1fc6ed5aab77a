/*
 * Describes an RF temperature and humidity sensor for the device list and groups: its icons and
 * strings, its list text, a coloured summary line, a battery alarm and battery state. Every
 * state-reading method gets an HmTempHumInfo through getDoorMagnetState. That method maps the
 * handle to a Slave and yields data only for D_T_HM_TEMP_HM devices. A value of 127 in either
 * reading drops that part from the text. Temperature is shown from cur_temp100 in hundredths when
 * support_temp100 is set, otherwise from cur_temp.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HmTempHumInfo;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class RFTemperHumDev extends RFSlaveDev {

	public RFTemperHumDev(int[] stype, ArrayList<String> sdesc) {
		super(stype, sdesc);
	}
	
	public RFTemperHumDev(int[] stype, int[][] subtype, ArrayList<String> sdesc) {
		super(stype, subtype, sdesc);
	}
	
	@Override
	public int getGroupTitleRid() {
		return R.string.slave_rf_temperhum;
	}
	
	@Override
	public int getDevIconRid() {
		return R.drawable.img_rf_temphum;
	}
	
	@Override
	public int getDevInRFPageIconRid() {
		return R.drawable.img_rf_temphum_gate;
	}
	
	
	public void gotoControlPage( BaseActivity dc,Bundle dev ){
		UIHelper.showTemperHumControlPage(dc,dev);
	}
	
	@Override
	public int getCategoryColor( Context context ){
		return context.getResources().getColor(R.color.main_color);
	}
	

	@Override
	public String getDevDescText(Context context,DevInfo devInfo)
	{
		// Used only when the superclass returns null. When both readings are 127 the plain online
		// text is returned. Otherwise the temperature with its unit string comes first, then the
		// humidity after a bar padded with two spaces; for example cur_hum 60 adds "  |  60%".
		String retStr =super.getDevDescText(context, devInfo);
		if ( retStr == null)
		{
			HmTempHumInfo temHum =getDoorMagnetState(devInfo);
			if( temHum != null ){
				// 127 marks an invalid reading
				if( temHum.cur_temp == 127 && temHum.cur_hum == 127 ){
					return context.getString(R.string.sys_dev_state_online);
				}
				
				StringBuffer sb = new StringBuffer();
				if (temHum.cur_temp != 127)
				{
				    if (temHum.support_temp100)
				    {
				        // cur_temp100 holds hundredths, so 2356 is passed on as 23.56 for display
				        // conversion and is then formatted with getFormat at one decimal place.
				        Float disp = MyUtils.getDisplayTemp(context, temHum.cur_temp100/(float)100);
				        disp = MyUtils.getFormat(disp, 1);
                        sb.append(disp.toString());
                        sb.append(MyUtils.getTempUintString(context));
				        
				    }
				    else
				    {
				        sb.append(MyUtils.getDisplayTemp(context, temHum.cur_temp));
				        sb.append(MyUtils.getTempUintString(context));
				    }
				}
				if (temHum.cur_hum != 127)
				{
					sb.append("  |  ");
					sb.append(temHum.cur_hum+"%");
				}
				return sb.toString();
			}		
			else{
				// When getDoorMagnetState finds no data, either a non-D_T_HM_TEMP_HM type or null
				// private data, the device is reported offline.
				return context.getString(R.string.sys_dev_state_offline);
			}
		}
		return retStr;
	}	

	
	public SpannableString getDevMainDesc(DevInfo dev){
		Context context = CLibApplication.getAppContext();
		// Returns an empty span for a null device, one with is_online false, one whose obj_status
		// is not 2, or one with no state.
		if ( dev == null || dev.is_online == false || dev.obj_status != 2){
			return new SpannableString("");
		}
		HmTempHumInfo temHum = getDoorMagnetState(dev);
		if ( temHum == null )
			return new SpannableString("");
		else{
			StringBuffer sb = new StringBuffer();
			if (temHum.cur_temp != 127)
            {
                if (temHum.support_temp100)
                {
                    Float disp = MyUtils.getDisplayTemp(context, temHum.cur_temp100/(float)100);
                    disp = MyUtils.getFormat(disp, 1);
                    sb.append(disp.toString());
                    sb.append(MyUtils.getTempUintString(context));
                    
                }
                else
                {
                    sb.append(MyUtils.getDisplayTemp(context, temHum.cur_temp));
                    sb.append(MyUtils.getTempUintString(context));
                }
            }
			// Humidity is written on its own when no temperature was written, and otherwise after
			// " | ". So a humidity-only line is just "60%", with no leading bar.
			if (temHum.cur_hum != 127){
				if ( sb.length() == 0 ){
					sb.append(temHum.cur_hum+"%");
				}else{
					sb.append(" | ");
					sb.append(temHum.cur_hum+"%");
				}
			}
			String str = sb.toString();
			SpannableString msp = new SpannableString(str);
			// grey out the separator
			int mid = str.indexOf("|");
			if ( mid >=0 ){
				int grayColor = context.getResources().getColor(R.color.black_20);
				msp.setSpan(new ForegroundColorSpan(grayColor),mid,mid+1,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			return msp;
		}
	}
	
	
	@Override
	public int hasAlarm( @NonNull DevInfo devInfo ){
		// Returns 0 with no state or with obj_status other than 2. Otherwise it returns 1 for
		// battary 103, for 1 to 14, or when is_low_battary_warn is set, so the flag alone gives 1
		// even at battary 80.
		HmTempHumInfo temHum = getDoorMagnetState(devInfo);
		if ( temHum == null || devInfo.obj_status!= 2)
			return 0;
		if( temHum.battary == 103
				|| ( temHum.battary >0 && temHum.battary < 15) || temHum.is_low_battary_warn){
			return 1;
		}
		return 0;
	}
	
	@Override
	public int getDevDescColor( Context context,DevInfo dev ){
		HmTempHumInfo temHum = getDoorMagnetState( dev );
		
		// Only missing state forces the warning colour; otherwise the superclass colour applies.
		if(temHum == null)
			return context.getResources().getColor(R.color.air_plug_list_statu_warn);
		
		return super.getDevDescColor(context, dev);
	}
	
	private HmTempHumInfo getDoorMagnetState( DevInfo dev ){
		// Uses the same handle lookup as the other RF types but accepts only D_T_HM_TEMP_HM
		// private data; every caller treats a null result as no data.
		int handle = dev.handle;
		Config cfg = Config.getInstance(CLibApplication.getAppContext());
		boolean isPhoneUser = cfg.getAirPlugIsPhoneUser();
		Slave slave = (Slave)UserManager.getObjByHandle(handle, isPhoneUser);
		if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null && slave.rfdev.dev_type ==RFDevStatu.D_T_HM_TEMP_HM){
			return (HmTempHumInfo)slave.rfdev.dev_priv_data;
		}
		return null;
	}
	
	@Override
	public boolean isSupportGroup(){
		return true;
	}

	@Override
	public boolean isPowerFull(DevInfo devInfo) {
		// No state counts as full. Otherwise a reading counts as full from 15 upward, except 103:
		// 50 gives true, while 14, 0 and 103 give false.
		HmTempHumInfo temHum = getDoorMagnetState(devInfo);
		if ( temHum == null)
			return true;
		return temHum.battary >= 15&& temHum.battary != 103;
	}

	
	@Override
	public WuGroup getDevGroup()
	{
		return WuGroup.GROUP_TEMP_HUM;
	}

	@Override
	public int getGroupIconRid()
	{
		return R.drawable.group_icon_hum_temp;
	}

	@Override
	public int getGroupNameRid()
	{
		return R.string.slave_rf_temperhum;
	}

	@Override
	public int getDevIconNewRid()
	{
		return R.drawable.dev_icon_hum_temp;
	}

	@Override
	public int getDevBigIconNewRid()
	{
		return R.drawable.dev_icon_hum_temp1;
	}

	@Override
	public boolean isDevOpen( DevInfo dev )
	{
		// Open state is the same as online state; setDevOpen ignores isOpen and returns the same
		// check.
		if(null != dev && dev.isDevOnline())
			return true;
		return false;
	}

	@Override
	public boolean setDevOpen(DevInfo dev, boolean isOpen)
	{
		if(null != dev && dev.isDevOnline())
			return true;
		return false;
	}
	
	@Override
	public boolean isSupportSetPower() {
		return false;
	}

	@Override
	public int getAppliType()
	{
		return 1;
	}

	@Override
	public int getDevAttribute()
	{
		return 0;
	}

	@Override
	public int getLnkgType()
	{
		return 1;
	}

	@Override
	public int getPowerStat( DevInfo dev )
	{
		return 0;
	}

	@Override
	public boolean gotoGroupControlPage(BaseActivity ac, DevInfo dev, Bundle bd)
	{
		return false;
	}

	@Override
	public boolean setPower(DevInfo dev, boolean isPowerOn)
	{
		return false;
	}
}
