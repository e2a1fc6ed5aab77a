/*
 * Describes the air-conditioner plug device type, with all state read from `DevInfo.airPlug`:
 * `onoff`, `mode`, `temp`, `room_temp`, `wind`, `wind_direct` and `current_pan_type`. From that
 * state it builds list descriptions, colours and a room-temperature line with an icon span, and
 * the static `buildListStatusDesc` formatter serves both the main description and the detailed
 * text. Power goes through `CLib.ClSaAirCtrlPower`, and the `AirPlug` object itself serves as the
 * electricity and timer API. It also serializes the current state into a linkage JSON snapshot and
 * turns alarm records into readable messages.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.AirPlugAlarmInfo;
import com.ixnezo.clib.AirPlugHistoryItem;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevErrItem;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.galmevo.airplug.AirPlugTabActivity;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketEditInfoActivity;
import com.galmevo.airplug.WuKongActivity;
import com.galmevo.linkage.datas.LinkageDeviceStatusRevertHelper;

import java.util.ArrayList;

public class WukongDev extends WuDev {

    public WukongDev(int[] baseTypeInfo, ArrayList<String> ProlistVersion) {
        super(baseTypeInfo, ProlistVersion);
    }

    public WukongDev(int[] baseTypeInfo, int[][] subTypeInfo,
                        ArrayList<String> ProlistVersion) {
        super(baseTypeInfo, subTypeInfo, ProlistVersion);
    }

    @Override
    public int getGroupTitleRid()
    {
        return R.string.slave_808;
    }

    @Override
    public int getAppliType() {
        return 2;
    }

    @Override
    public int getCategory() {
        return 1;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.air_plug_list_icon;
    }

    @Override
    public int getUpgradeTipRid() {
        return R.string.v3_dev_upgrate_desc;
    }

    @Override
    public int getDevAttribute() {
        return 1;
    }
    @Override public int getRealDeviceType(){
        return 0;
    }

    @Override public int getCategoryColor(Context ctx){
        return ctx.getResources().getColor(R.color.dev_category_wukong);
    }

    @Override
    public void gotoControlPage(BaseActivity ctx, Bundle myBundle) {
        UIHelper.showAirPlugControlPage(ctx, myBundle);
    }

    @Override
    public void gotoSmartconfigNextPage(BaseActivity ctx, Bundle myBundle) {
        // The caller's bundle becomes the intent's extras, so the edit page receives the same keys
        // the caller passed in.
        Class<?> targetCls = SmartSocketEditInfoActivity.class;
        Intent intent = new Intent();
        intent.putExtras(myBundle);
        intent.setClass(ctx, targetCls);
        ctx.startActivity(intent);
    }

    @Override
    public int getGroupNameRid() {
        return R.string.slave_808;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_wukong;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_wukong;
    }


    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_wukong1;
    }

    @Override
    public int getPowerStat(DevInfo dev) {
        // Returns 0 when on, 1 when off, and 2 when `airPlug` is missing.
        if (dev.airPlug != null) {
            return dev.airPlug.onoff == false ? 1
                    : 0;
        } else {
            return 2;
        }
    }

    @Override
    public boolean isDevOpen(DevInfo dev) {
        // An offline device or missing data reads as closed, even if the last known `onoff` was
        // true.
        if (dev != null && dev.isDevOnline() && dev.airPlug != null) {
            return dev.airPlug.onoff;
        }
        return false;
    }


    @Override
    public boolean setDevOpen(DevInfo dev, boolean open) {
        if (dev != null && dev.isDevOnline()) {
            // Offline devices get no command; CLib's 0 means success, and any other code maps to
            // false.
            int ret = CLib.ClSaAirCtrlPower(dev.handle, open);
            return ret == 0;
        }
        return false;
    }

    @Override
    public boolean checkData(DevInfo dev) {
        return dev.airPlug != null;
    }

    @Override
    public SpannableStringBuilder getDevDescTextAndColor(Context ctx, DevInfo dev)
    {
        /**
         *  空调可能出现的描述信息为空的情况;
         * */
        SpannableStringBuilder stringBuilder = super.getDevDescTextAndColor(ctx, dev);
        // Fallback only when the parent returns null: the whole `getDevDescText` string is
        // coloured with `getDevDescColor` in one span.
        if(stringBuilder == null){
            StringBuffer descs = new StringBuffer();
            descs.append(getDevDescText(ctx, dev));
            int end = descs.length();
            stringBuilder = new SpannableStringBuilder(descs);
            stringBuilder.setSpan(new ForegroundColorSpan(getDevDescColor(ctx, dev)), 0, end, 33);
        }
        return stringBuilder;
    }

    @Override
    public SpannableString getDevMainDesc(DevInfo dev){
        // For an online device, mode 1 with temp 26 gives the eq_air_btn_cold text, a space, then
        // `getDisplayTemp(26)` and the unit; the room temperature is left out here.
        if(dev.is_online && dev.airPlug != null){
            Context appCtx = CLibApplication.getAppContext();
            boolean onoff = dev.airPlug.onoff;
            int mode = dev.airPlug.mode;
            int temp = dev.airPlug.temp;
            int roomTemp = dev.airPlug.room_temp;
            String deviceStatus =  buildListStatusDesc(appCtx,onoff,mode,temp,roomTemp,false);
            return new SpannableString(deviceStatus);
        }else{
            return super.getDevMainDesc(dev);
        }


    }

    @Override public SpannableString getDevMoreDesc(DevInfo dev){
        // The "room " prefix is a placeholder: its first four characters are later covered by an
        // icon, leaving the space before the temperature visible.
        String RODM = "room ";
        Context appCtx = CLibApplication.getAppContext();
        if(dev != null && dev.is_online && dev.airPlug != null){
            int devsTempDisp = appCtx.getResources().getColor(R.color.black_20);
            RODM += MyUtils.getDisplayTemp(appCtx,dev.airPlug.room_temp);
            RODM += MyUtils.getTempUintString(appCtx);
            SpannableString spannableString = new SpannableString(RODM);
            Drawable drawable = appCtx.getResources().getDrawable(R.drawable.list_roomteper_icon);
            final int tintColor = devsTempDisp;
            Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
            // The icon is wrapped with `DrawableCompat` so the black_20 tint applies through the
            // compat tint API.
            DrawableCompat.setTintList(wrappedDrawable, ColorStateList.valueOf(tintColor));
            // Bounds are set explicitly to 14dp square in pixels because an `ImageSpan` draws its
            // drawable at the drawable's bounds.
            wrappedDrawable.setBounds(0, 0, MyUtils.dip2px(appCtx, 14), MyUtils.dip2px(appCtx, 14));
            // 用室温图标替换开头的 "room"
            ImageSpan imageSpan = new ImageSpan(wrappedDrawable);
            // The span covers indexes 0 to 4, exactly the word "room", so the icon replaces that
            // word and the rest of the text stays.
            spannableString.setSpan(imageSpan, 0, "room".length(), 17);
            return spannableString;
        }
        // An offline device or missing data yields an empty string rather than null.
        return new SpannableString("");
    }


    @Override
    public int getDevDescColor(Context ctx, DevInfo dev) {

        int colorRid = 0;
        if(dev.is_login && dev.is_online)
        {
            // When logged in and online, green means the plug is on and read_gray means off or no
            // data; otherwise the parent's communication-status colour applies.
            if(dev.airPlug != null && dev.airPlug.onoff){
                colorRid = R.color.green;
            }else{
                colorRid = R.color.read_gray;
            }
        }else{
            colorRid = getDevCommStatusColor(dev);
        }
        return ctx.getResources().getColor(colorRid);
    }

    //还需要显示室温
    @Override
    public String getDevDescText(Context ctx, DevInfo dev) {
        // Pan type 0 gives the full mode and temperature text plus room temperature. Any other pan
        // type gives a power on or off label followed by room temperature only. Offline or missing
        // data goes to the parent.
        if(dev.is_online && dev.airPlug != null && dev.airPlug.current_pan_type == 0)
        {

            AirPlug airPlug = dev.airPlug;
            return buildListStatusDesc(ctx,airPlug.onoff,airPlug.mode,airPlug.temp,airPlug.room_temp,true);
        }else if(dev.is_online && dev.airPlug != null && dev.airPlug.current_pan_type != 0){
            String descs = ctx.getString(R.string.v3_list_indoor_temp) + MyUtils.getTempUintString(ctx);
            // The indoor-temperature resource is used as a format pattern with the unit already
            // appended; its placeholder receives the displayed room temperature.
            descs =String.format(descs,
                    MyUtils.getDisplayTemp(ctx,dev.airPlug.room_temp));
            if(dev.airPlug.onoff){
                descs = ctx.getString(R.string.plug_power_on)+ descs;
            }else{
                descs = ctx.getString(R.string.v3_board_power_down) + descs;
            }
            return descs;
        }
        return super.getDevDescText(ctx, dev);
    }

    @Override
    public boolean isSubDevInfoValid(DevInfo dev) {
        // Unlike the panel type, `dev` itself is not null-checked, so callers must pass a non-null
        // device.
        return dev.airPlug != null;
    }

    @Override
    public Object getSubDevInfo(DevInfo dev) {
        return isSubDevInfoValid(dev) ? dev.airPlug : null;
    }

    @Override
    public ElecApi getElecApi(DevInfo dev) {
        // The `AirPlug` object doubles as electricity and timer API; both return null when
        // `airPlug` is missing.
        return dev.airPlug;
    }

    @Override
    public TimerApi getTimerApi(DevInfo dev) {
        return dev.airPlug;
    }

    @Override
    public int getDevListTabColorRid() {
        return R.color.tab_color_wukong;
    }

    @Override
    public boolean setPower(DevInfo dev, boolean on) {
        // No online check is made here, unlike `setDevOpen`; a CLib return of 0 is the only
        // success.
        return CLib.ClSaAirCtrlPower(dev.handle, on) == 0;
    }

    @Override
    public void setPowerEffect(SoundUtls mSoundUtils, boolean on) {
        // Turning on and turning off play different sound ids.
        if( on) {
            mSoundUtils.playSound(3);

        }else
        {
            mSoundUtils.playSound(2);

        }
    }


    public static DevInfo getAirDev(boolean isPhoneUser,int handle)
    {
        DevInfo dev;
        if (isPhoneUser){
            // On the phone-user path, `UserLookup`'s return value is not used; the device comes
            // from `DevLookup` on the same handle.
            CLib.UserLookup(handle);
            dev = CLib.DevLookup(handle);
        }
        else{
            UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
            // Otherwise the handle names a user whose master device is returned, or null if no
            // user has that handle.
            dev = user != null ? user.getMasterDeviceInfo() : null;
        }
        return dev;

    }

    public static AirPlug getAirPlug(DevInfo dev)
    {
        // `dev` must be non-null; the result is null when the device has no plug data.
        return dev.airPlug;
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_AIRPLUG;
    }


    @Override
    public boolean gotoGroupControlPage(BaseActivity ctx, DevInfo dev, Bundle myBundle) {
        Class<?> targetCls = WuKongActivity.class;
        gotoSpecificPage(ctx, myBundle, targetCls);
        return true;
    }

    @Override
    public boolean compareTo(Object data1, Object data2) {
        // Returns false if either argument is null, or if the first device has no `airPlug` even
        // when the second also has none; otherwise it is decided by `AirPlug.equals`.
        if(data1 == null || data2 == null){
            return false;
        }
        AirPlug info1 = ((DevInfo)data1).airPlug;
        AirPlug info2 = ((DevInfo)data2).airPlug;
        if(info1 != null){
            return info1.equals(info2);
        }
        return false;
    }

    /**
     * When off, the result is the power-down label whatever the mode. Modes 1 (cold) and 4 (hot)
     * append the set temperature, 0, 2 and 3 give a label only, and any other mode gives "Error".
     * `isRoomTemp` appends the formatted indoor temperature.
     */
    public static String buildListStatusDesc(Context ctx,boolean onoff,int mode,int temp,int roomTemp,boolean isRoomTemp)
    {
        String stateDesc = "";
        if(onoff)
        {
            switch (mode){
                case 0:
                    stateDesc = ctx.getResources().getString(R.string.eq_air_btn_auto);
                    break;
                case 1:
                    stateDesc = new StringBuffer(ctx.getResources().getString(R.string.eq_air_btn_cold))
                            .append(" ").append(MyUtils.getDisplayTemp(ctx, temp)).append(MyUtils.getTempUintString(ctx)).toString();
                    break;
                case 3:
                    stateDesc = ctx.getResources().getString(R.string.eq_air_btn_wind);
                    break;
                case 4:
                    stateDesc =  new StringBuffer(ctx.getResources().getString(R.string.eq_air_btn_hot))
                            .append(" ").append(MyUtils.getDisplayTemp(ctx, temp)).append(MyUtils.getTempUintString(ctx)).toString();
                    break;
                case 2:
                    stateDesc =  ctx.getResources().getString(R.string.eq_air_btn_hum);
                    break;
                default:
                    stateDesc = "Error";
                    break;
            }
        }else{
            stateDesc = ctx.getString(R.string.v3_board_power_down);
        }
        if(isRoomTemp){
            String tempDesc = ctx.getString(R.string.v3_list_indoor_temp) + MyUtils.getTempUintString(ctx);
            stateDesc +=String.format(tempDesc,
                    MyUtils.getDisplayTemp(ctx,roomTemp));
        }
        return stateDesc;
    }

    @Override
    public JSONObject toJsonObject(@NonNull DevInfo dev) {
        if(dev.airPlug != null){
            AirPlug info = dev.airPlug;
            final JSONObject js = new JSONObject();
            // The snapshot carries fixed "snapshot" and "device" entries, the settings array under
            // "then_result", and the device serial number alone in "then_sn".
            js.put("snapshot", 1);
            js.put("device","wukong");
            Object thenArray;
            // When on, five settings are recorded: onoff, temp (built by the linkage helper),
            // mode, fan from `wind` and direction from `wind_direct`. When off, only onoff is
            // recorded.
            if(info.onoff){
                thenArray = buildJsonArray(new JSONObject[]{
                        buildConfig("onoff", mapOnoffToJson(true)),
                        LinkageDeviceStatusRevertHelper.buildTempConfig("temp", info.temp),
                        buildConfig("mode", info.mode),
                        buildConfig("fan", info.wind),
                        buildConfig("direction",info.wind_direct)});
            }else{
                thenArray = buildJsonArray(new JSONObject[]{buildConfig("onoff",mapOnoffToJson(false))});
            }

            js.put("then_result", thenArray);
            js.put("then_sn", buildJsonArray(new long[]{dev.sn}));
            return js;
        }

        // Without plug data, the parent builds the JSON.
        return super.toJsonObject(dev);
    }

    private boolean isWindowAirplug(DevInfo dev) {
        // True only when `dev` and `airPlug` exist and `current_pan_type` equals 1.
        return  dev != null
                && dev.airPlug != null
                && dev.airPlug.current_pan_type == 1;
    }

    /**
     * The mapping is inverted: on becomes 0 and off becomes 1, as the JSON format expects.
     */
    private int mapOnoffToJson(boolean onoff){
        // airplug: true => 开启; false => 关闭
        // json: 0 => 开; 1 => 关
        return onoff ? 0 : 1;
    }




    @Override
    public boolean isSupportGroup() {
        // This type supports grouping, unlike the remote-control panel.
        return true;
    }

    @Override public int getLnkgType()
    {
        return 2;
    }



    @Override
    public Class<?> getHistoryActivity() {
        return AirPlugTabActivity.class;
    }


    @Override
    public String getDevCommAlarmMsg(Context ctx, DevErrItem err) {
        // `AirPlugAlarmInfo` decodes the alarm state from `err_data`; any non-zero `onoff` byte is
        // treated as on.
        AirPlugAlarmInfo info = new AirPlugAlarmInfo(err.err_data);
        String stateStr = buildAlarmStatusDesc(ctx,info.onoff != 0,info.mode,info.temp);
        stateStr = stateStr + " ";
        // Types 18 and 19 replace the state text with a fixed message. Types 11 to 17 append their
        // message after the state text and a space. Unknown types return the state text with a
        // trailing space.
        switch (err.err_type){
            case 19:
                stateStr= ctx.getString(R.string.airplug_alarm_linkage);
                break;
            case 11:
                stateStr= stateStr + ctx.getString(R.string.airplug_alarm_timer);
                break;
            case 12:
                stateStr= stateStr + ctx.getString(R.string.airplug_alarm_remote);
                break;
            case 18:
                stateStr= ctx.getString(R.string.airplug_alarm_client_phone);
                break;
            case 17:
                stateStr= stateStr + ctx.getString(R.string.airplug_alarm_recover_state);
                break;
            case 15:
                stateStr  = stateStr + ctx.getString(R.string.airplug_alarm_smart_off);
                break;
            case 16:
                stateStr  = stateStr + ctx.getString(R.string.airplug_alarm_smart_on);
                break;
            case 13:
                stateStr  = stateStr + ctx.getString(R.string.airplug_alarm_smart_temp);
                break;
            case 14:
                stateStr  = stateStr + ctx.getString(R.string.airplug_alarm_smart_curve);
                break;
            default:
                break;
        }
        return stateStr;
    }

    /**
     * Mode 1 with temp 26 gives v3_board_power_on, dev_alarm_sign, airplug_alarm_cold,
     * dev_alarm_sign, then the displayed 26 and the unit. An unknown mode leaves the two signs
     * adjacent, and off gives only the power-down label.
     */
    public String buildAlarmStatusDesc(Context ctx,boolean onoff,byte mode,byte temp){
        String stateStr = "";
        if(onoff){
            StringBuffer stateBuffer = new StringBuffer(ctx.getResources().getString(R.string.v3_board_power_on));
            stateBuffer.append(ctx.getResources().getString(R.string.dev_alarm_sign));
            switch (mode){
                case 0:
                    stateBuffer.append(ctx.getResources().getString(R.string.airplug_alarm_auto));
                    break;
                case 1:
                    stateBuffer.append(ctx.getResources().getString(R.string.airplug_alarm_cold));
                    break;
                case 3:
                    stateBuffer.append(ctx.getResources().getString(R.string.airplug_alarm_wind));
                    break;
                case 4:
                    stateBuffer.append(ctx.getResources().getString(R.string.airplug_alarm_hot));
                    break;
                case 2:
                    stateBuffer.append(ctx.getResources().getString(R.string.airplug_alarm_hum));
                    break;
                default:
                    break;
            }
            stateBuffer.append(ctx.getResources().getString(R.string.dev_alarm_sign));
            stateBuffer.append(MyUtils.getDisplayTemp(ctx,temp)).append(MyUtils.getTempUintString(ctx));
            stateStr = stateBuffer.toString();
        }else{
            stateStr = ctx.getString(R.string.v3_board_power_down);
        }
        return stateStr;
    }

    @Override
    public Class<?> getHistoryClass() {
        // History entries for this device are read as `AirPlugHistoryItem` and shown in
        // `AirPlugTabActivity`.
        return AirPlugHistoryItem.class;
    }


}
