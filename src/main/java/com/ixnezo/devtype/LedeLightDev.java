/*
 * Adapts a LEDE lamp to the shared WuDev device-type interface: list text and colours, icons,
 * navigation targets, power control and a JSON snapshot of the lamp state. Lamp state is read
 * through the inherited getSubDevInfo or through getLampInfo, which reads
 * dev.com_udp_info.device_info. Both power writers change that same LedeLampInfo's onoff field and
 * then pass the object to CLib.ClLEDECtrState, so the cached state already shows the requested
 * value before the native result is known. toJsonObject turns the state into a
 * "then_result"/"then_sn" object, packing brightness and RGB through mapLightAndColorToJson.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LedeLampInfo;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.ledelight.LedePanelActivity;
import com.galmevo.ledelight.LedeTabActivity;

import java.util.ArrayList;

public class LedeLightDev extends WuDev {

    public LedeLightDev(int[] real_dev_types, ArrayList<String> join_menu_array) {
        super(real_dev_types, join_menu_array);
    }

    @Override
    public int getCategoryColor(Context context) {
        return context.getResources().getColor(R.color.dev_category_wuneng);
    }

    @Override
    public String getDevDescText(Context context, DevInfo mDevInfo) {
        return super.getDevDescText(context, mDevInfo);
    }

    /**
     * Builds the one-line status for an online lamp that has lamp info. An on lamp gets the
     * brightness label plus l and "%"; in manual mode (action 0) a colour chip is appended. An off
     * lamp gets the power-off string. A null or offline device, or missing lamp info, falls back
     * to the superclass. Example: l=60, action=0 gives label+"60%   color", and the trailing
     * "color" is then drawn as the chip.
     */
    @Override
    public SpannableString getDevMainDesc(DevInfo dev) {
        SpannableString strs = null;
        Context context = CLibApplication.getAppContext();
        String str = null;
        if(dev != null && dev.is_online){
            LedeLampInfo status = (LedeLampInfo) getSubDevInfo(dev);
            if(status != null){
                if(status.onoff)
                {
                    str = context.getResources().getString(R.string.rf_light_string_light_value);
                    str += status.l + "%";
                    if(status.action == 0)//用户如果是手动模式的话才显示颜色
                    {
                        // The span below covers str.length()-5 to str.length(), which is exactly
                        // the five characters of "color", so changing this word means changing
                        // that offset too.
                        str += "   color";
                        strs = new SpannableString(str);
                        //字符串拼接的颜色块
                        int color = Color.argb(255, status.r, status.g, status.b);
                        Drawable flag = context.getResources().getDrawable(R.drawable.light_color_for);
                        Drawable background = context.getResources().getDrawable(R.drawable.light_color_bg);
                        // The wrapped drawable, not the original, has to be tinted and placed in
                        // the layer array. As layers[1] it is drawn over the untinted background.
                        flag = DrawableCompat.wrap(flag);
                        DrawableCompat.setTintList(flag, ColorStateList.valueOf(color));
                        Drawable[] layers = new Drawable[2];
                        layers[0] = background;
                        layers[1] = flag;
                        LayerDrawable colorLayerDrawable = new LayerDrawable(layers);
                        // All three drawables get the same 48x24 dp bounds because ImageSpan sizes
                        // itself from the drawable's bounds; without them the chip would take no
                        // space.
                        flag.setBounds(0, 0, MyUtils.dip2px(context, 48), MyUtils.dip2px(context, 24));
                        background.setBounds(0, 0, MyUtils.dip2px(context, 48), MyUtils.dip2px(context, 24));
                        colorLayerDrawable.setBounds(0, 0, MyUtils.dip2px(context, 48), MyUtils.dip2px(context, 24));
                        ImageSpan imageSpan = new ImageSpan(colorLayerDrawable);
                        strs.setSpan(imageSpan, str.length() - 5, str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        return strs;
                    }
                }else{
                    str = context.getResources().getString(R.string.lede_timer_set_power_off);
                }
                // Reached for the power-off string and also for an on lamp whose action is not 0,
                // which then shows only the brightness text with no chip.
                strs = new SpannableString(str);
                return strs;
            }
        }
        return super.getDevMainDesc(dev);
    }

    /**
     * The superclass result is used when it is non-null. Otherwise the text from getDevDescText is
     * wrapped in one foreground span from 0 to its length, coloured by getDevDescColor.
     */
    @Override
    public SpannableStringBuilder getDevDescTextAndColor(Context context, DevInfo mDevInfo) {
        SpannableStringBuilder ssb = null;
        ssb = super.getDevDescTextAndColor(context, mDevInfo);
        if(ssb == null){
            StringBuffer buf = new StringBuffer();
            String str = getDevDescText(context, mDevInfo);
            buf.append(str);
            int e = buf.length();
            ssb = new SpannableStringBuilder(buf);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getDevDescColor(context, mDevInfo));
            ssb.setSpan(colorSpan, 0, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    /**
     * Green when the device is logged in, online and the lamp is on. read_gray when it is logged
     * in and online but the lamp is off or has no lamp info. In every other case the resource
     * stays 0 and getDevCommStatusColor supplies it. mDevInfo must be non-null.
     */
    @Override
    public int getDevDescColor(Context context, DevInfo mDevInfo) {
        int ret_clr_resid = 0;
        if(mDevInfo.is_login && mDevInfo.is_online) {
            LedeLampInfo status = (LedeLampInfo) getSubDevInfo(mDevInfo);
            if (status != null && status.onoff)
                ret_clr_resid = R.color.green;
            else
                ret_clr_resid = R.color.read_gray;
        }
        if(ret_clr_resid == 0)
            ret_clr_resid = getDevCommStatusColor(mDevInfo);
        return context.getResources().getColor(ret_clr_resid);
    }

    /**
     * Reports data as ready once device_info is set. com_udp_info itself must be non-null here,
     * because unlike getTimerApi it is not checked.
     */
    @Override
    public boolean checkData(DevInfo dev) {
        return dev.com_udp_info.device_info != null;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.lede_panel_title;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.img_lede_list_icon;
    }

    @Override
    public int getUpgradeTipRid() {
        return R.string.v3_dev_upgrate_desc;
    }

    @Override
    public void gotoControlPage(BaseActivity activity, Bundle bundle) {
        Intent intent = new Intent(activity, LedeTabActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * After smart config the app opens EplugModInfoActivity instead of the lamp page. The target
     * LedeTabActivity class name and a slave name go into the caller's bundle, which is changed in
     * place.
     */
    @Override
    public void gotoSmartconfigNextPage(BaseActivity activity, Bundle bundle) {
        bundle.putString("class_name", LedeTabActivity.class.getName());
        bundle.putString("slave_dev_name", activity.getString(R.string.slave_001));
        Intent intent = new Intent(activity, EplugModInfoActivity.class);
    	intent.putExtras(bundle);
    	activity.startActivity(intent);
    }

	/**
	 * Returns null unless device_info holds a LedeLampInfo; otherwise the lamp info object itself
	 * is handed out as the TimerApi.
	 */
	@Override
	public TimerApi getTimerApi(DevInfo dev) {
		if(dev.com_udp_info == null || dev.com_udp_info.device_info == null || !(dev.com_udp_info.device_info instanceof LedeLampInfo))
			return null;
		return (TimerApi)dev.com_udp_info.device_info;
	}

	@Override
	public int getDevListTabColorRid() {
		return R.color.tab_color_lede;
	}

	/**
	 * Sets onoff before the native call and does not check whether the device is online or whether
	 * the state actually changes. Returns true only when ClLEDECtrState returns 0; a failed call
	 * still leaves the new value in the cache.
	 */
	@Override
	public boolean setPower(DevInfo dev, boolean is_on) {
        LedeLampInfo status = getLampInfo(dev);
        if(status != null) {
            status.onoff = is_on;
            return CLib.ClLEDECtrState(dev.handle, status) == 0;
        }
        return false;
	}

    /**
     * Returns null when com_udp_info is null or device_info is not a LedeLampInfo; instanceof also
     * rejects a null device_info.
     */
    private LedeLampInfo getLampInfo(DevInfo dev) {
        if(dev.com_udp_info != null && dev.com_udp_info.device_info instanceof LedeLampInfo) {
            return (LedeLampInfo) dev.com_udp_info.device_info;
        }
        return null;
    }

	/**
	 * Returns 0 when the lamp is on, 1 when it is off, and 2 when no lamp info is present.
	 */
	@Override
	public int getPowerStat(DevInfo dev) {
        if(dev.com_udp_info != null && dev.com_udp_info.device_info instanceof  LedeLampInfo) {
            LedeLampInfo status = (LedeLampInfo) dev.com_udp_info.device_info;
            if(status.onoff) {
                return 0;
            } else {
                return 1;
            }
        }
        return 2;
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
        return 2;
    }

    @Override
    public int getRealDeviceType() {
        return 2;
    }

    @Override
    public boolean isSupportGroup() {
        return true;
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_LEDE_LIGHT;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_lede_light;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.lede_panel_title;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_lede_light;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_lede_light1;
    }

    /**
     * Reports onoff only for an online device whose sub-device info is a LedeLampInfo; otherwise
     * returns false.
     */
    @Override
    public boolean isDevOpen(DevInfo dev) {
        if(dev != null && dev.isDevOnline()) {
            Object subdev = getSubDevInfo(dev);
            if(subdev != null && subdev instanceof LedeLampInfo) {
                LedeLampInfo info = (LedeLampInfo) subdev;
                return info.onoff;
            }
        }
        return false;
    }

    /**
     * When the lamp is already in the requested state, returns true without sending anything.
     * Otherwise it works like setPower: it changes the cache first and succeeds only on a 0
     * result. Returns false when the device is offline or has no lamp info.
     */
    @Override
    public boolean setDevOpen(DevInfo dev, boolean on) {
        if(dev != null && dev.isDevOnline()) {
            Object subdev = getSubDevInfo(dev);
            if(subdev != null && subdev instanceof LedeLampInfo) {
                LedeLampInfo ledeLampInfo = (LedeLampInfo) subdev;
                if(ledeLampInfo.onoff == on) {
                    return true;
                }
                ledeLampInfo.onoff = on;
                return CLib.ClLEDECtrState(dev.handle, ledeLampInfo) == 0;
            }
        }
        return false;
    }

    /**
     * Always returns true after opening LedePanelActivity through the inherited gotoSpecificPage.
     */
    @Override
    public boolean gotoGroupControlPage(BaseActivity baseActivity, DevInfo dev, Bundle bundle) {
        gotoSpecificPage(baseActivity, bundle, LedePanelActivity.class);
        return true;
    }

    /**
     * Both arguments are cast to DevInfo. The result is true only when the old device has lamp
     * info and LedeLampInfo.equals matches the other's lamp info. When the old device has none,
     * the result is false even if the other has none too.
     */
    @Override
    public boolean compareTo(Object old, Object other) {
        if(old == null || other == null) {
            return false;
        }
        LedeLampInfo oldLedeLampInfo = getLampInfo((DevInfo) old);
        LedeLampInfo newLedeLampInfo = getLampInfo((DevInfo) other);
        if(oldLedeLampInfo != null) {
            return oldLedeLampInfo.equals(newLedeLampInfo);
        }
        return false;
    }

    @Override
    public JSONObject toJsonObject(DevInfo dev) {
        LedeLampInfo led = getLampInfo(dev);
        if(led != null) {
            JSONObject jsonObject = new JSONObject();
            // Packed brightness and colour is computed here but used only in the manual-mode
            // branch.
            int ledColor = mapLightAndColorToJson(led.l, led.r, led.g, led.b);
            jsonObject.put("device", "magic lamp");
            jsonObject.put("snapshot", 1);
            // A non-zero modeId means a scene, so onoff and the mapped scene id are sent. modeId 0
            // sends onoff and the packed bright_rgb value instead.
            if(led.modeId != 0) {
                JSONObject ledOnJson = buildConfig("onoff", mapOnoffToJson(led.onoff));
                JSONObject ledModeJson = buildConfig("scene", mapModeToJson(led.modeId));
                JSONArray then_result = buildJsonArray(new JSONObject[] {ledOnJson, ledModeJson});
                jsonObject.put("then_result", then_result);
            } else {
                JSONObject ledOnJson = buildConfig("onoff", mapOnoffToJson(led.onoff));
                JSONObject ledColorJson = buildConfig("bright_rgb", ledColor);
                JSONArray then_result = buildJsonArray(new JSONObject[]{ledOnJson, ledColorJson});
                jsonObject.put("then_result", then_result);
            }
            // then_sn holds a single entry, this device's serial number.
            JSONArray then_sn = buildJsonArray(new long[]{dev.sn});
            jsonObject.put("then_sn", then_sn);
            return jsonObject;
        }
        return super.toJsonObject(dev);
    }

    /**
     * 映射灯的亮度与色彩为json设备控制指令数据
     * 格式如下:
     *      高8位亮度, 其后依次为8位红色, 8位绿色, 8位蓝色
     * */
    private int mapLightAndColorToJson(int l, int r, int g, int b) {
        // Brightness goes in the top byte and RGB in the lower three. Example: l=80, r=255, g=0,
        // b=16 gives 80<<24 = 0x50000000, and Color.rgb gives 0xFFFF0010, masked to 0x00FF0010, so
        // the result is 0x50FF0010. A brightness of 128 or more sets the sign bit, so the int is
        // negative.
        int light = l;
        light = light << (3 * 8);
        int color = Color.rgb(r, g, b);
        // Color.rgb sets alpha to 0xFF; without this mask the OR would overwrite the brightness
        // byte with all ones.
        color = color & 0x00FFFFFF;
        return light | color;
    }

    /**
     * 0 与 1~3 原样映射, 其它模式映射为 1
     * **/
    private int mapModeToJson(int modeId) {
        // toJsonObject calls this only with a non-zero modeId, so the 0 branch is not reached from
        // there. Examples: 2 maps to 2, while 5 or -1 map to 1.
        int json_mode;
        if(modeId == 0) {
            json_mode = modeId;
        } else {
            if(modeId >= 1 && modeId <= 3) {
                json_mode = modeId;
            } else {
                json_mode = 1;
            }
        }
        return json_mode;
    }

    /**
     * 0- off 1- on
     * **/
    private int mapOnoffToJson(boolean onoff) {
        return onoff ? 1 : 0;
    }

}
