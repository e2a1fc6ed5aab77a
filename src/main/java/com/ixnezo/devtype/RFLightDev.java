/*
 * Adapts RF light slaves to the device list, group pages and linkage rules. Most methods find the
 * Slave for a DevInfo handle through UserManager, using the phone-user flag from Config, then read
 * the RFLightState held in slave.rfdev.dev_priv_data. Power control changes that shared state
 * object and pushes it with setLightState. The display helpers pick string and drawable resources
 * by lamp_type, where 5 gets switch-style resources. toJsonObject turns the current state into a
 * snapshot rule, and two icon getters also request a status refresh when the state is missing or
 * invalid.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.light.RFLightControlActivity;

import java.util.ArrayList;
import java.util.BitSet;

public class RFLightDev extends RFSlaveDev {
    public static final boolean SF_SUPPORT_NEW_UI = true;

    public RFLightDev(int[] wifyTypes, ArrayList<String> attr) {
        super(wifyTypes, attr);
    }

    public RFLightDev(int[] subTypes, int[][] devce, ArrayList<String> attr) {
        super(subTypes, devce, attr);
    }

    @Override
    public boolean setPower(DevInfo devInfo, boolean power) {
        // A null state means the slave or its light data could not be resolved, so nothing is sent
        // and the call reports false.
        RFLightState rfLightState = this.getLightState(devInfo);
        if (rfLightState != null) {
            // When the cached state is marked invalid, a new RFLightState(3) is sent instead, so
            // none of the invalid fields are reused.
            if (rfLightState.isDataInvalid()) {
                rfLightState = new RFLightState(3);
            }
            // A scene mode id is replaced by 9 before the power change is sent.
            if (rfLightState.isScenceModeId()) {
                rfLightState.modeId = 9;
            }
            rfLightState.ctrl_mode = 13;

            rfLightState.power = power;
            // Success means only that setLightState returned 0.
            return rfLightState.setLightState(devInfo.handle) == 0;
        }

        return false;
    }

    @Override
    public int getPowerStat(DevInfo devInfo) {
        RFLightState rfLightState = this.getLightState(devInfo);
        if (rfLightState != null) {
            // Codes are 0 for on, 1 for off and 2 when no light state is available; isDevOpen
            // depends on 0 meaning on.
            return rfLightState.power ? 0 : 1;
        }
        else {
            return 2;
        }
    }

    @Override
    public BitSet getSlideActions(DevInfo devInfo) {
        BitSet actions = new BitSet();
        // Actions 6 and 7 need all three: the device is online, obj_status is 2 and light state
        // exists. Action 10 depends only on isSupportEdit, so offline devices can still get it.
        if (devInfo.is_online && devInfo.obj_status == 2) {
            RFLightState rfLightState = this.getLightState(devInfo);
            if (rfLightState != null) {
                actions.set(7);
                actions.set(6);
            }
        }
        if (this.isSupportEdit(devInfo)) {
            actions.set(10);
        }
        return actions;
    }

    @Override
    public String getDevDescText(Context context, DevInfo devInfo) {
        String desc = super.getDevDescText(context, devInfo);
        // Text from the parent class wins; the power text or the generic online text is used only
        // when the parent returns null.
        if (desc == null) {
            RFLightState rfLightState = this.getLightState(devInfo);
            if (rfLightState != null) {
                desc = context.getString(getRFLightPowerStringRes(rfLightState));
            }
            else {
                desc = context.getString(R.string.sys_dev_state_online);
            }
        }

        return desc;
    }

    @Override
    public SpannableStringBuilder getDevListItemTitle(Context context, DevInfo devInfo, UserInfo usrInfo) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        if (usrInfo == null && devInfo != null) {
            if (!TextUtils.isEmpty(devInfo.nickname)) {
                ssb.append(devInfo.nickname);
            }
            else {
                String sn = String.valueOf(devInfo.sn);
                ssb.append(sn);
            }
        }

        // The nickname is shown only when it is non-empty, usrInfo exists, and local_nickname is
        // neither empty nor equal to the serial as text. Otherwise the title is rebuilt as the
        // type name followed by the formatted serial in brackets.
        if (!TextUtils.isEmpty(devInfo.nickname) && usrInfo != null && !String.valueOf(devInfo.sn).equals(usrInfo.local_nickname) && !usrInfo.local_nickname.equals("")) {
            ssb.append(devInfo.nickname);
        }
        else {
            StringBuffer sb = new StringBuffer();

            int textColor = context.getResources().getColor(R.color.gray);
            sb.append(context.getResources().getString(getDevTypeName(devInfo)));
            int startText1 = sb.length();

            sb.append(" [" + MyUtils.formatSnLast4Show(devInfo.sn) + "]");

            int endText = sb.length();
            ssb = new SpannableStringBuilder(sb);
            ForegroundColorSpan fgTextColor = new ForegroundColorSpan(textColor);
            // The span starts one character after the type name, which skips the space. For "LED
            // [xxxx]", startText1 is 3, so indices 4 to the end ("[xxxx]") become gray and 10dp,
            // and the name keeps its default style.
            ssb.setSpan(fgTextColor, startText1 + 1, endText, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            AbsoluteSizeSpan absSizeSpan = new AbsoluteSizeSpan(MyUtils.dip2px(context, 10));

            ssb.setSpan(absSizeSpan, startText1 + 1, endText, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return ssb;
    }

    private int getDevTypeName(DevInfo devInfo) {
        Slave slave = (Slave) UserManager.getObjByHandle(devInfo.handle, Config.getInstance(
            CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        return this.getDevDescRid(slave);
    }

    /**
     * The order of checks matters: lamp_type 5 gets the switch label before the RGB check runs. A
     * null slave, missing light data or any other lamp type falls back to the no-argument scan
     * description.
     */
    private int getDevDescRid(Slave slave) {
        if (slave != null) {
            RFLightState lightState = null;
            if (slave.rfdev != null) {
                lightState = (RFLightState) slave.rfdev.dev_priv_data;
            }

            if (lightState != null) {
                if (lightState.lamp_type == 5) {
                    return R.string.rfgw_type_dianwei_switch;
                }
                if (lightState.isRGBType()) {
                    return R.string.rfgw_type_led;
                }
            }
        }

        return this.getScanDevDescRid();
    }

    @Override
    public int getScanDevDescRid(DevInfo devInfo) {
        // This lookup goes through MyUtils.getSlaveBySlaveHandle rather than UserManager, but it
        // ends in the same resource choice as getDevTypeName.
        Slave slave = MyUtils.getSlaveBySlaveHandle(devInfo.handle, Config.getInstance(
            CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        return this.getDevDescRid(slave);
    }

    @Override
    public int getScanDevDescRid(Slave slave) {
        return getDevDescRid(slave);
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.rfgw_type_led;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.img_rf_light;
    }

    @Override
    public int getDevIconRid(DevInfo devInfo) {
        Slave slave = (Slave) UserManager.getObjByHandle(devInfo.handle, Config.getInstance(
            CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        RFLightState lightState = null;
        if (slave != null) {
            if (slave.rfdev != null) {
                lightState = (RFLightState) slave.rfdev.dev_priv_data;
            }

            // The status query is only issued here. This call still picks the icon from the state
            // it already holds, so a null state falls through to the parent icon.
            if (lightState == null || lightState.isDataInvalid()) {
                querySlaveStatus(slave, slave.dev_info.handle, slave.dev_info.sn);
            }
        }

        if (lightState != null) {
            if (lightState.lamp_type == 5) {
                return R.drawable.img_rf_light_sw;
            }
            if (lightState.isRGBType()) {
                return R.drawable.img_rf_light_rgb;
            }
        }

        return super.getDevIconRid(devInfo);
    }

    @Override
    public int getCategoryColor(Context context) {
        return context.getResources().getColor(R.color.orange_warm);
    }

    @Override
    public void gotoControlPage(BaseActivity uiCtx, Bundle args) {
        // Bundle.getInt returns 0 when "handle" is absent, so the page opens with handle 0 in that
        // case.
        int handle = args.getInt("handle");
        UIHelper.showRFLightPage(uiCtx, handle);
    }

    private RFLightState getLightState(DevInfo devInfo) {
        Slave slave = (Slave) UserManager.getObjByHandle(devInfo.handle, Config.getInstance(
            CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        return getLightState(slave);
    }

    /**
     * The instanceof check rejects null and any other kind of private data, so callers get either
     * a usable RFLightState or null.
     */
    public static RFLightState getLightState(Slave slave) {
        if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null
            && slave.rfdev.dev_priv_data instanceof RFLightState) {
            return (RFLightState) slave.rfdev.dev_priv_data;
        }

        return null;
    }

    @Override
    public boolean isSupportGroup() {
        return true;
    }

    @Override
    public int getDevInRFPageIconRid() {
        return R.drawable.img_new_rfgwd_light;
    }

    /**
     * This mapping takes a raw lamp type without a state object: 5 gives the switch icon, 1, 3, 7
     * and 9 give the RGB icon, and anything else gives the plain light icon.
     */
    public static int getRFLightIcon(int type) {
        if (type == 5) {
            return R.drawable.img_rf_light_sw;
        }
        else if (type == 3 || type == 1 || type == 7 || type == 9) {
            return R.drawable.img_rf_light_rgb;
        }

        return R.drawable.img_rf_light;
    }

    public static int getRFLightPowerStringRes(@NonNull RFLightState rfLightState) {
        int id;
        // Type 5 reuses the curtain open/close strings; every other lamp type uses the timer power
        // on/off strings.
        if (rfLightState.lamp_type == 5) {
            id = rfLightState.power ? R.string.eq_curtain_btn_open : R.string.eq_curtain_btn_close;
        }
        else {
            id = rfLightState.power ? R.string.lede_timer_set_power_on : R.string.lede_timer_set_power_off;
        }
        return id;
    }

    @Override
    public JSONObject toJsonObject(Slave slave) {
        RFLightState lightState = getLightState(slave);
        // Without light state or dev_info, the parent class builds the rule, so this method never
        // reads dev_info.sn when it is null.
        if (lightState == null || slave.dev_info == null) {
            return super.toJsonObject(slave);
        }
        JSONObject rule = new JSONObject();
        int lightColor = this.mapLightAndColorToJson(lightState.l, lightState.r, lightState.g, lightState.b);
        int power = this.mapPowerToJson(lightState.power);
        rule.put("snapshot", 1);
        // Light belts are tagged "rflamp_belt" and all other lamps "rflamp", so the rule consumer
        // can tell them apart.
        rule.put("device", lightState.isLightBelt() ? "rflamp_belt" : "rflamp");
        // Five settings are sent in a fixed order: power as 1 or 0, the raw mode id, brightness
        // packed with colour, cold as "color temp", and action as "bright".
        JSONObject[] configs = new JSONObject[] {
            buildConfig("power", power),
            buildConfig("mod_id", lightState.modeId),
            buildConfig("bright_rgb", lightColor),
            buildConfig("color temp", lightState.cold),
            buildConfig("bright", lightState.action),
        };
        rule.put("then_result", buildJsonArray(configs));
        // The target is built from both the device-info serial and the slave's own serial.
        rule.put("then_sn", buildSlaveSnJson(slave.dev_info.sn, slave.sn));
        return rule;
    }

    private int mapPowerToJson(boolean power) {
        return power ? 1 : 0;
    }

    /**
     * Example: l=100, r=255, g=0, b=0. Color.rgb gives 0xFFFF0000, the mask keeps 0x00FF0000, and
     * 100<<24 is 0x64000000, so the result is 0x64FF0000. Brightness of 128 or more sets the sign
     * bit, which makes the int negative.
     */
    private int mapLightAndColorToJson(int light, int r, int g, int b) {
        // 高字节为亮度
        return (light << 24) | (Color.rgb(r, g, b) & 0x00ffffff);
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
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_LIGHT;
    }

    @Override
    public int getGroupType() {
        return 1;
    }

    @Override
    public int getLnkgType() {
        return 2;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_light;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.rfgw_type_led;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_light;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_light1;
    }

    @Override
    public int getDevBigIconNewRid(DevInfo devInfo) {
        Slave slave = (Slave) UserManager.getObjByHandle(devInfo.handle, Config.getInstance(
            CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        RFLightState lightState = null;
        if (slave != null) {
            if (slave.rfdev != null) {
                lightState = (RFLightState) slave.rfdev.dev_priv_data;
            }

            // As in getDevIconRid, the refresh request does not change the icon returned by this
            // call.
            if (lightState == null || lightState.isDataInvalid()) {
                querySlaveStatus(slave, slave.dev_info.handle, slave.dev_info.sn);
            }
        }

        // Unlike getDevIconRid, RGB lamps get no icon of their own here: only types 5 and 9 are
        // special, and any other known state uses the default big light icon.
        if (lightState != null) {
            if (lightState.lamp_type == 5) {
                return R.drawable.dev_icon_light_dw1;
            }
            else if (lightState.lamp_type == 9) {
                return R.drawable.dev_icon_light_dai1;
            }
            else {
                return R.drawable.dev_icon_light1;
            }
        }

        return super.getDevBigIconNewRid(devInfo);
    }

    @Override
    public boolean isDevOpen(DevInfo devInfo) {
        // 如果设备是开着的
        return getPowerStat(devInfo) == 0;
    }

    @Override
    public boolean setDevOpen(DevInfo devInfo, boolean open) {
        return setPower(devInfo, open);
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity uiCtx, DevInfo devInfo, Bundle args) {
        if (args != null) {
        	// The marker is set only when args exists; null args go on to gotoSpecificPage
        	// unchanged.
        	args.putInt("light_page_stytle", -1);
        }
        gotoSpecificPage(uiCtx, args, RFLightControlActivity.class);
        return true;
    }

    @Override
    public boolean isSupportSetPower() {
        return true;
    }

    @Override
    public int dttype2Exttype(int subtype) {
        // Subtypes 80 to 95 map to themselves, since (s - 80) + 80 equals s; for example, 85 stays
        // 85. Values outside that range use the parent mapping, and exttype2DtType applies the
        // same rule.
        if (subtype >= 80 && subtype <= 95) {
            return (subtype - 80) + 80;
        }

        return super.dttype2Exttype(subtype);
    }

    @Override
    public int exttype2DtType(int subtype) {
        if (subtype >= 80 && subtype <= 95) {
            return (subtype - 80) + 80;
        }

        return super.exttype2DtType(subtype);
    }

    @Override
    public boolean compareTo(Object first, Object second) {
        // Despite its name, this method tests for equal light state and does not order the slaves.
        // It returns false when either argument is null or the first slave has no light state.
        // Both arguments are cast to Slave, so other types throw ClassCastException.
        if (first != null && second != null) {
            Slave slaveA = (Slave) first;
            Slave slaveB = (Slave) second;
            RFLightState rfLightStateA = getLightState(slaveA);
            RFLightState rfLightStateB = getLightState(slaveB);
            if (rfLightStateA != null) {
                return rfLightStateA.equals(rfLightStateB);
            }
        }
        return false;
    }
}
