/*
 * Catch-all device type that matches by a fixed type-code test instead of its type lists. It gives
 * every query a neutral answer: fixed grey text, no group, no icons beyond the list icon and no
 * power control. Navigation only shows a centred toast.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class UnkownDev extends WuDev {
    public UnkownDev(int[] pTypes, ArrayList<String> nicknames) {
        super(pTypes, nicknames);
    }
    public UnkownDev(int [] pTypes, int [][] sTypes, ArrayList<String> nicknames) {
        super(pTypes, sTypes, nicknames);
    }
    @Override
    public boolean isMyDev(int ptype, int stype, String nickname) {
        // Claims any device whose main or sub type code is 0xff, ignoring the nickname and the
        // constructor's type lists. For example, ptype 0x10 with stype 0xff matches, while ptype
        // 0x10 with stype 0x01 does not.
        if (ptype == 0xff || stype == 0xff) {
            return true;
        }
        return false;
    }
    @Override
    public WuGroup getDevGroup() {
        // No group is returned, and isSupportGroup likewise returns false.
        return null;
    }
    @Override
    public int getGroupTitleRid() { return R.string.slave_unkown_type; }
    @Override
    public int getGroupIconRid() { return 0; }
    @Override
    public int getGroupNameRid() { return 0; }
    @Override
    public boolean isSupportGroup(){    return false;    }
    @Override
	public int getDevIconRid() {
		return R.drawable.device_unknown;
	}
	@Override
	public int getUpgradeTipRid() {
		return 0;
	}
    @Override
    public int getAppliType(){  return 0;   }
    
    @Override
	public void gotoControlPage(BaseActivity context, Bundle bundle) {
		// Both page methods stop at a toast and start no activity.
		AlertToast.showAlertCenter(context, context.getString(R.string.sceneedit_unknown_type_info));
	}
	@Override
	public void gotoSmartconfigNextPage(BaseActivity context, Bundle bundle) {
		AlertToast.showAlertCenter(context, context.getString(R.string.sceneedit_unknown_type_info));
	}

	@Override
	public boolean gotoGroupControlPage(BaseActivity context, DevInfo devInfo,
			Bundle bundle) {
		// Reports that no group page was opened.
		return false;
	}

    @Override
	public boolean checkData(DevInfo devInfo) {
		// Always false, whatever devInfo holds.
		return false;
	}
    @Override
	public SpannableStringBuilder getDevDescTextAndColor(Context context,
			DevInfo devInfo) { 
		// The parent's result comes first. Otherwise the fixed state text is coloured read_gray
		// over its full length, since getDevDescColor here ignores devInfo.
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
	public String getDevDescText(Context context, DevInfo devInfo) {
		return context.getString(R.string.unkown_type_state);
	}
    @Override
    public int getDevDescColor(Context context, DevInfo devInfo) {
        return context.getResources().getColor(R.color.read_gray);
    }


	@Override
	public int getDevListTabColorRid() {
		return R.color.tab_color_def;
	}

    @Override
    public int getLnkgType(){   return 0;   }
    @Override
    public int getDevAttribute() {  return 0;    }

    @Override
    public boolean isDevOpen(DevInfo devInfo) {
        return false;
    }

    @Override
    public boolean isSupportSetPower(){ return false;}

    @Override
    public boolean setPower(DevInfo devInfo, boolean on){   return false;}

    @Override
    public int getDevIconNewRid() { return 0; }

    @Override
    public int getDevBigIconNewRid() {  return 0;    }

    @Override
    public boolean setDevOpen(DevInfo devInfo, boolean open){   return false;   }
    @Override
    public int getPowerStat(DevInfo devInfo) {
        // 2 is the same value ThermostDev returns when it has no thermostat data.
        return 2;
    }

}
