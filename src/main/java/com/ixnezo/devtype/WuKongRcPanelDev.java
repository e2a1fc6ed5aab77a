/*
 * Describes a remote-control panel device that hangs off an AirPlug, reading everything from
 * `DevInfo.airPlug.priv_rc`, which holds a set-top box record and a TV record. The set-top box's
 * `is_matched` flag drives most behaviour: the control page opens either the match page or the
 * set-top box panel, and the list text and colour are chosen from login, online and match state.
 * Power is two key sends, TV first and set-top box 1.5 s later. Most other overrides return fixed
 * resource IDs or constants, and no electricity or timer API is offered.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.PairRcInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.WuKongActivity;

import java.util.ArrayList;
import java.util.BitSet;

public class WuKongRcPanelDev extends WuDev {

    public WuKongRcPanelDev(int[] baseTypeInfo, ArrayList<String> ProlistVersion) {
        super(baseTypeInfo, ProlistVersion);
    }

    public WuKongRcPanelDev(int[] baseTypeInfo, int[][] subTypeInfo,
                               ArrayList<String> ProlistVersion) {
        super(baseTypeInfo, subTypeInfo, ProlistVersion);
    }

    @Override
    public int getGroupTitleRid()
    {
        return R.string.equipment_type_tvbox;
    }

    @Override
    public int getAppliType() {
        return 0;
    }

    @Override
    public int getCategory() {
        return 1;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.air_plug_rc_icon;
    }

    @Override
    public int getUpgradeTipRid() {
        return R.string.v3_dev_upgrate_desc;
    }

    @Override
    public int getDevAttribute() {
        return 0;
    }

    @Override public int getCategoryColor(Context ctx){
        return ctx.getResources().getColor(R.color.tab_color_wukong_rc);
    }

    @Override
    public void gotoControlPage(BaseActivity ctx, Bundle myBundle) {
        /* 如果匹配设备,跳到控制页面,否则跳到匹配页面 */
        int handle = myBundle.getInt("handle");
        // The device is looked up from the bundle's "handle" and the activity's phone-user flag;
        // if the lookup fails or `airPlug` or `priv_rc` is null, no page is opened.
        DevInfo dev = MyUtils.getDevByHandle(handle, ctx.isPhoneUser);
        if (dev != null && dev.airPlug != null && dev.airPlug.priv_rc != null) {
            // Only the set-top box match state picks the page; the TV record's match flag is not
            // consulted here.
            if( !dev.airPlug.priv_rc.stb_info.is_matched){
                /* 未匹配设备,跳到匹配页面 */
                byte devType = (byte)2;
                /* 添加要匹配的设备编号 */
                byte devId = dev.airPlug.priv_rc.stb_info.d_id;
                // The fixed type 2 and the set-top box id tell the match page which remote record
                // to pair.
                UIHelper.showRcMatchPage(ctx, devType, devId, handle);
            }else{
                UIHelper.showSTBPanel(ctx, myBundle);
            }
        }
    }

    @Override
    public int getGroupNameRid() {
        return R.string.slave_wukong_enhance;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_wukong_enh;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_wukong_panel;
    }


    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_wukong_panel;
    }

    @Override
    public int getPowerStat(DevInfo dev) {
        // Always reports power state 2, the same value `WukongDev.getPowerStat` returns when
        // `airPlug` is missing.
        return 2;
    }


    @Override
    public boolean checkData(DevInfo dev) {
        // Data counts as ready once `airPlug` exists; `priv_rc` is not checked here.
        return dev.airPlug != null;
    }

    @Override
    public SpannableStringBuilder getDevDescTextAndColor(Context ctx, DevInfo dev)
    {
        /**
         *  空调可能出现的描述信息为空的情况;
         * */
        SpannableStringBuilder stringBuilder = super.getDevDescTextAndColor(ctx, dev);
        // Fallback used only when the parent builds nothing: the whole `getDevDescText` string
        // gets one colour span from index 0 to its length, in `getDevDescColor`.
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
    public int getDevDescColor(Context ctx, DevInfo dev) {

        int colorRid = 0;
        // When logged in and online, green means the set-top box is matched and read_gray means it
        // is not; otherwise the parent's communication-status colour applies.
        if(dev.is_login && dev.is_online)
        {
            if(dev.airPlug != null && dev.airPlug.priv_rc.stb_info.is_matched){
                colorRid = R.color.green;
            }else{
                colorRid = R.color.read_gray;
            }
        }else{
            colorRid = getDevCommStatusColor(dev);
        }
        return ctx.getResources().getColor(colorRid);
    }

    @Override
    public String getDevDescText(Context ctx, DevInfo dev) {
        // Only the online, logged-in, unmatched case gets the "not matched" text; a matched or
        // offline device falls through to the parent's text.
        if( dev!= null && dev.airPlug != null && dev.is_login && dev.is_online){
            if( !dev.airPlug.priv_rc.stb_info.is_matched){
                return ctx.getString(R.string.airplug_rc_not_match);
            }
        }
        return super.getDevDescText(ctx, dev);
    }

    @Override
    public boolean isSubDevInfoValid(DevInfo dev) {
        return dev != null && dev.airPlug != null;
    }

    @Override
    public Object getSubDevInfo(DevInfo dev) {
        // The sub-device info is the `AirPlug` object itself, or null when `dev` or `airPlug` is
        // null.
        return isSubDevInfoValid(dev) ? dev.airPlug : null;
    }

    @Override
    public int getDevListTabColorRid() {
        return R.color.tab_color_wukong_rc;
    }

    @Override
    public boolean setPower(DevInfo dev, boolean on) {
        if (dev != null && dev.airPlug != null) {
            // Handle and remote record are held in final locals so the delayed `Runnable` below
            // can use them after this method returns.
            final int handle = dev.handle;//设备句柄
            final PairRcInfo rc = dev.airPlug.priv_rc;//机顶盒ID用于电源控制,电视ID用于电视开关
            // 开关机的时候，要先按电视，再按机顶盒
            // 电视协议码是0，机顶盒协议码是12，开关机都是固定的0和12
            CLib.ClRcCtrlKey(dev.handle, rc.tv_info.d_id, (byte) 0);

            //电视发0之后，机顶盒马上发12可能会失败。所以延迟1.5S
            Handler handler = new Handler();
            // `new Handler()` binds to the calling thread's `Looper`, so `setPower` must run on a
            // looper thread; the set-top box key is sent on that thread 1500 ms later.
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    CLib.ClRcCtrlKey(handle, rc.stb_info.d_id, (byte) 12);
                }
            };
            handler.postDelayed(r, 1500);

            // True only means the TV key was sent and the set-top box key queued; the delayed
            // send's outcome is never reported.
            return true;
        }
        return false;
    }

    @Override
    public void setPowerEffect(SoundUtls mSoundUtils, boolean on) {
        mSoundUtils.playSound(1);
    }

    @Override public BitSet getSlideActions(DevInfo dev){
        // With `airPlug` present, bit 10 is always set and bit 5 is added only when online, logged
        // in and either the TV or the set-top box is matched; without `airPlug` the parent
        // decides.
        if(dev.airPlug != null) {
            BitSet slideBit = new BitSet();
            if(dev.is_online && dev.is_login) {
                AirPlug airPlug = dev.airPlug;
                if (airPlug != null && (airPlug.priv_rc.stb_info.is_matched || airPlug.priv_rc.tv_info.is_matched)){
                    slideBit.set(5);
                }
                slideBit.set(10);
            }else{
                slideBit.set(10);
            }
            return slideBit;
        }
        return super.getSlideActions(dev);
    }


    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_AIRPLUG_PANEL;
    }


    @Override
    public boolean isDevOpen(DevInfo dev) {
        // Open state here is just the online state.
        return dev != null && dev.isDevOnline();
    }


    @Override
    public boolean setDevOpen(DevInfo dev, boolean open) {
        // Sends no command; the result only reflects whether the device is online.
        return dev != null && dev.isDevOnline();
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity ctx, DevInfo dev, Bundle myBundle) {
        Class<?> targetCls = WuKongActivity.class;
        // Group control always opens `WuKongActivity` with the caller's bundle.
        gotoSpecificPage(ctx, myBundle, targetCls);
        return true;
    }

    @Override
    public boolean isSupportGroup() {
        return false;
    }

    @Override
    public void gotoSmartconfigNextPage(BaseActivity caller, Bundle extras){
    }

    @Override
    public ElecApi getElecApi(DevInfo dev) {
        return null;
    }

    @Override
    public TimerApi getTimerApi(DevInfo dev) {
        return null;
    }

    @Override
    public int getLnkgType() {
        return 0;
    }


    private boolean isWindowAirplug(DevInfo dev) {
        // True only when `dev` and `airPlug` exist and `current_pan_type` equals 1.
        return  dev != null
                        && dev.airPlug != null
                        && dev.airPlug.current_pan_type == 1;
    }

}
