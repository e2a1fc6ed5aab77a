/*
 * Describes the enhanced variant of the WukongDev device type, with fixed resource ids for its
 * icons, group title and group. It also builds a device-list subtitle in getDevMoreDesc. That
 * method reads room temperature and humidity from dev.airPlug, formats them as text, then lays
 * tinted icons over the text labels with ImageSpans.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class WukongENHDev extends WukongDev {
    public WukongENHDev(int[] dtys, int[][] types, ArrayList<String> domains) {
        super(dtys, types, domains);
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.air_plug_enh_list_icon;
    }

    @Override
    public int getRealDeviceType() {
        return 1;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.slave_wukong_enhance;
    }

    @Override
    public boolean isSupportGroup() {
        return true;
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_AIRPLUG_ENH;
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
        return R.drawable.dev_icon_wukong_enh;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_wukong_enh1;
    }

    @Override
    public SpannableString getDevMoreDesc(DevInfo dev) {
        Context context = CLibApplication.getAppContext();
        SpannableString span = new SpannableString("");
        // The device may be missing, offline or without airPlug data. In each case an empty span
        // is returned rather than null, so the caller still gets displayable text.
        if (dev == null || !dev.is_online || dev.airPlug == null) {
            return span;
        }

        int color = context.getResources().getColor(R.color.black_20);

        StringBuffer sb = new StringBuffer();
        // If the formatted temperature is "26" with unit "°C" and humidity is 45, the text becomes
        // "room 26°C  hum45%".
        sb.append("room " + MyUtils.getDisplayTemp(context,dev.airPlug.room_temp)).append(MyUtils.getTempUintString(context));
        sb.append("  ").append("hum").append((int)dev.airPlug.temp_humidity).append("%");
        span = new SpannableString(sb.toString());

        // The icons replace the "room" and "hum" labels in the text
        Drawable temp = context.getResources().getDrawable(R.drawable.list_roomteper_icon);
        // Wrapping lets DrawableCompat apply the tint on older API levels too. The tint is set on
        // the wrapped drawable, which is the one kept in temp.
        temp = DrawableCompat.wrap(temp);
        DrawableCompat.setTintList(temp, ColorStateList.valueOf(color));
        // ImageSpan draws with the drawable's bounds, so without setBounds the icon would have no
        // size. Here it is a 14dp square.
        temp.setBounds(0, 0, MyUtils.dip2px(context, 14),
                MyUtils.dip2px(context,14));
        Drawable hum = context.getResources().getDrawable(R.drawable.list_hum_icon);
        hum = DrawableCompat.wrap(hum);
        DrawableCompat.setTintList(hum, ColorStateList.valueOf(color));
        hum.setBounds(0, 0, MyUtils.dip2px(context, 14),
                MyUtils.dip2px(context,14));
        // Offsets 0 to 4 cover "room". The hum span is measured from the end: for humidity 45 the
        // tail "hum45%" has length 6 and "45%" has length 3. The span therefore runs from length-6
        // to length-3, which covers "hum".
        span.setSpan(new ImageSpan(temp),0, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        span.setSpan(new ImageSpan(hum),sb.length()-("hum"+(int)dev.airPlug.temp_humidity+"%").length(), sb.length()-((int)dev.airPlug.temp_humidity+"%").length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return span;
    }
}
