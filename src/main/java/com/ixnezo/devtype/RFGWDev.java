/*
 * Describes the RF gateway as a device type: fixed resource ids and type codes, list slide
 * actions, status text and its colouring, and group-level on/off. getDevDescTextAndColor builds on
 * getDevDescText, which can replace the inherited text with slave-upgrade messages. setDevOpen
 * toggles defense for the whole gateway in a single native batch call. addDev skips registering a
 * user whose master device is a slave that the RFYSRmtDev type claims.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.typeapis.TimerApi;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.PhoneAddDeviceActivity;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugModInfoActivity;

import java.util.ArrayList;
import java.util.BitSet;

public class RFGWDev extends WuDev {
    public RFGWDev(int[] subtypes, ArrayList<String> extid_list) {
        super(subtypes, extid_list);
    }


    public RFGWDev(int[] dev_types, int[][] extend_dev_types, ArrayList<String> extid_list) {
        super(dev_types, extend_dev_types, extid_list);
    }


    /**
     * Bits 3 and 4 are set only for an online gateway that has objects, and bit 10 is always set.
     * Bit 15 depends on isSupportDel. For example, an offline gateway that can be deleted yields
     * {10, 15}.
     */
    @Override
    public BitSet getSlideActions(DevInfo dev) {
        BitSet actions = new BitSet();

        if (dev.is_online && dev.num_objs > 0) {
            actions.set(3);
            actions.set(4);
        }
        actions.set(10);

        if(isSupportDel(dev)){
            actions.set(15);
        }
        return actions;
    }


    @Override
    public int getCategoryColor(Context ctx) {
        return ctx.getResources().getColor(R.color.main_color);
    }


    /**
     * The upgrade messages apply only when upgrade info exists, the gateway is online and it has
     * objects. "Upgrading" takes precedence; the upgrade reminder also needs at least one slave.
     */
    @Override
    public String getDevDescText(Context ctx, DevInfo dev) {
        String text = super.getDevDescText(ctx, dev);

        if (dev.rfSlaveUpgrade != null && dev.is_online && dev.num_objs > 0) {
            if (dev.rfSlaveUpgrade.isUpgrading()) {
                text = ctx.getString(R.string.rf_slave_upgrading) + "...";
            } else if (dev.rfSlaveUpgrade.canUpgrade() && dev.num_slave != 0) {
                text = ctx.getString(R.string.rf_gw_remind_upgrade);
            }
        }

        return text;
    }


    @Override
    public int getPowerStat(DevInfo info) {
        return 2;
    }

    /**
     * Colours the text around the first "|": the part before it gets the status colour, and the
     * "|" and everything after it get read_gray. For example, "Online|2" gives "Online" in the
     * status colour and "|2" in gray.
     */
    @Override
    public SpannableStringBuilder getDevDescTextAndColor(Context ctx, DevInfo dev) {
        SpannableStringBuilder text = super.getDevDescTextAndColor(ctx, dev);
        if (text != null) {
            return text;
        }
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append(getDevDescText(ctx, dev));
        text = new SpannableStringBuilder(strBuffer);
        int index = strBuffer.indexOf("|");
        if (index == -1) {// no "|" separator: color the whole text
            int end = strBuffer.length();
            text.setSpan(new ForegroundColorSpan(getDevDescColor(ctx, dev)), 0, end, 33);
        } else {
            text.setSpan(new ForegroundColorSpan(getDevDescColor(ctx, dev)), 0, index, 33);
            int end = strBuffer.length();
            text.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.read_gray)), index, end, 33);
        }

        return text;
    }


    /**
     * The colour resource comes from the communication-status mapping, so the description colour
     * follows the online state.
     */
    @Override
    public int getDevDescColor(Context ctx, DevInfo info) {
        return ctx.getResources().getColor(this.getDevCommStatusColor(info));
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.rf_gateway;
    }


    @Override
    public int getDevIconRid() {
        return R.drawable.img_rf_gw;
    }


    @Override
    public int getDevListTabColorRid() {
        return R.color.main_color;
    }


    @Override
    public int getUpgradeTipRid() {
        return R.string.v3_dev_upgrate_desc;
    }


    @Override
    public int getLnkgType() {
        return 0;
    }


    @Override
    public int getDevAttribute() {
        return 3;
    }


    @Override
    public int getAppliType() {
        return 4;
    }


    @Override
    public int getCategory() {
        return 2;
    }


    @Override
    public int getRealDeviceType() {
        return 4;
    }


    /**
     * Any non-null DevInfo counts as valid data.
     */
    @Override
    public boolean checkData(DevInfo devInfo) {
        if (devInfo != null) {
            return true;
        }
        return false;
    }


    /**
     * When the caller is the add-device page, no control page is opened.
     */
    @Override
    public void gotoControlPage(BaseActivity act, Bundle bd) {
        if (act instanceof PhoneAddDeviceActivity) {
            // nothing to open from the add-device page
        } else {
            UIHelper.showRFGWDControlPage(act, bd);
        }
    }


    /**
     * Forwards the caller's whole bundle to the module-info page.
     */
    @Override
    public void gotoSmartconfigNextPage(BaseActivity act, Bundle bd) {
        Intent intent = new Intent(act, EplugModInfoActivity.class);
        intent.putExtras(bd);
        act.startActivity(intent);
    }

    @Override
    public TimerApi getTimerApi(DevInfo devInfo) {

        return super.getTimerApi(devInfo);
    }

    @Override
    public boolean hasPushAlarm() {
        return true;
    }


    @Override
    public boolean isSupportSetPower() {
        return false;
    }


    @Override
    public boolean setPower(DevInfo info, boolean isOn) {
        return false;
    }

    /**
     * Returns without registering when the object is a UserInfo whose master device is a slave
     * with non-zero obj_status that the registered RFYSRmtDev type recognises. Every other case,
     * including the RFYSRmtDev type not being found, is passed to super.addDev.
     */
    @Override
    public void addDev(Object dev_obj) {
        if ((dev_obj != null) && (dev_obj instanceof UserInfo)) {
            UserInfo user = (UserInfo) dev_obj;
            DevInfo carDev = user.getMasterDeviceInfo();
            if ((carDev != null) && carDev.is_slave
                    && (carDev.obj_status != 0)) {
                WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(RFYSRmtDev.class);
                if ((dev != null)
                        && dev.isMyDev(carDev.sub_type, carDev.ext_type)) {
                    return;
                }
            }
        }
        super.addDev(dev_obj);
    }


    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_GATEWAY;
    }


    @Override
    public boolean isSupportGroup() {
        return true;
    }


    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_gw;
    }


    @Override
    public int getGroupNameRid() {
        return R.string.rf_gateway;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_gw;
    }


    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_gw1;
    }

    /**
     * A gateway counts as open exactly when it is online.
     */
    @Override
    public boolean isDevOpen(DevInfo dev) {
        if (dev != null && dev.isDevOnline()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Arms or disarms defense for all of the gateway's slaves with one batch call, only while
     * online; 0 from the native call means success.
     */
    @Override
    public boolean setDevOpen(DevInfo dev, boolean isOpen) {
        if(dev != null && dev.isDevOnline()){
            return CLib.ClRfSetDefenseBatch(dev.handle, isOpen) == 0;
        }

        return false;
    }

    /**
     * Returning false means the gateway has no group control page.
     */
    @Override
    public boolean gotoGroupControlPage(BaseActivity act, DevInfo dev, Bundle bd) {
        return false;
    }
}
