/*
 * Describes a camera device type for the device list and group list. It supplies the camera's
 * string, icon and colour resource ids, and opens VideoActivity as the control page and
 * EplugModInfoActivity after smart configuration. It builds a coloured status line, falling back
 * to its own text when WuDev returns none. Its capability answers are fixed: no power control, a
 * constant power state, and "open" meaning online. CameraNewDev and CameraNoPTZDev extend it and
 * change only icons.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.VideoActivity;
import com.galmevo.eplug.EplugModInfoActivity;

import java.util.ArrayList;

public class CameraDev extends WuDev{

    public CameraDev(int[] subType, ArrayList<String> modelids) {
        super(subType, modelids);
    }

    public CameraDev(int[] subType, int[][] extType, ArrayList<String> modelids) {
        super(subType, extType, modelids);
    }
    
    /**
     * 获取设备在主列表中显示的标题字符串名称，如：接入式设备
     * @return
     */
    @Override
    public int getGroupTitleRid() {
        return R.string.slave_003;
    }

    /**
     * 获取设备图片队形资源id
     * @return
     */
    @Override
    public int getDevIconRid()
    {
        return R.drawable.device_camera;
    }
    
    /**
     * 获取设备的提示升级标题
     * @return
     */
    @Override
    public int getUpgradeTipRid()
    {
        return R.string.v3_dev_upgrate_desc;
    }
    
    /**
     * Opens VideoActivity as the control page and passes the caller's bundle through unchanged as
     * the intent extras.
     */
    @Override
    public void gotoControlPage(BaseActivity activity, Bundle bundle)
    {
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(activity, VideoActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 前往配置页面
     * @param activity
     */
    @Override
    public void gotoSmartconfigNextPage(BaseActivity activity, Bundle bundle)
    {
        // After smart configuration, opens EplugModInfoActivity with the same bundle as extras.
        Intent intent1 = new Intent(activity, EplugModInfoActivity.class);
        intent1.putExtras(bundle);
        activity.startActivity(intent1);
    }
    
    /**
     * 设置摄像机的状态显示字符串，根据用户登陆情况显示
     * @param context
     * @param dev  设备信息
     * @return
     */
    public SpannableStringBuilder getDevDescTextAndColor(Context context, DevInfo dev)
    {
        // WuDev's styled text takes priority. The camera-specific text below is built only when
        // the parent returns null.
        SpannableStringBuilder s1 = super.getDevDescTextAndColor(context, dev);
        if (s1 == null)
        {
            StringBuffer str = new StringBuffer();
            String s = getDevDescText(context, dev);
            str.append(s);
            
            // start is the full text length, so the colour span covers the whole string. For
            // example, a 6-character description gets a span from 0 to 6, and an empty one gets a
            // zero-length span. Exclusive-exclusive means text later inserted at either end is not
            // coloured.
            int start = str.length();           
            int color = getDevDescColor(context, dev);
            s1 = new SpannableStringBuilder(str);
            s1.setSpan(new ForegroundColorSpan(color), 0, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);            
        }
        return s1;
    }

    /**
     * 获取设备描述的颜色值
     * @param context
     * @param dev
     * @return
     */
    public int getDevDescColor(Context context, DevInfo dev)
    {
        // getDevCommStatusColor yields a colour resource id, which is resolved here to the actual
        // colour value that ForegroundColorSpan needs.
        return context.getResources().getColor(getDevCommStatusColor(dev));        
    }

    /**
     * Delegates unchanged to WuDev. getDevDescTextAndColor calls this method for its fallback
     * text, so an override of this method in a subclass changes that fallback.
     */
    public String getDevDescText(Context context, DevInfo dev)
    {
        return super.getDevDescText(context, dev);
    }
    @Override
    public int getDevListTabColorRid() {
        return R.color.tab_color_tmc_yl;
    }
    
    /**
     * Null-safe. Returns true only for sub types IJ_803 and IJ_003, and does not depend on the
     * sub-type arrays given to the constructor.
     */
    public static boolean isCameraDev(DevInfo dev) {
        boolean ret = false;
        ret = (dev != null &&((dev.sub_type == Slave.IJ_803)
                ||(dev.sub_type == Slave.IJ_003)));
        return ret;
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_CAMERA;
    }
    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_camera;
    }
    @Override
    public int getGroupNameRid() {
        return R.string.slave_003;
    }
    
    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_camera;
    }
    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_camera_i31;
    }
    @Override
    public boolean isSupportGroup() {
        return true;
    }
    @Override
    public boolean isSupportSetPower() {
        return false;
    }

    @Override
    public boolean checkData(DevInfo dev) {
        return (dev != null);
    }
    
    @Override
    public boolean isSubDevInfoValid(DevInfo dev) {
        return (dev != null);
    }

    /**
     * Returns the same value for every device and reads no device state.
     */
    @Override
    public int getPowerStat(DevInfo dev) {
        return 2;
    }

    /**
     * Matches isSupportSetPower returning false: nothing is sent to the device and the call always
     * reports failure.
     */
    @Override
    public boolean setPower(DevInfo dev, boolean power) {
        return false;
    }

    @Override
    public int getDevAttribute() {
        return 0;
    }
    @Override
    public int getAppliType() {
        return 1;
    }

    /**
     * A camera counts as open exactly when it is online.
     */
    @Override
    public boolean isDevOpen(DevInfo dev) {
        return (dev != null && dev.isDevOnline());
    }
    
    /**
     * Changes nothing and ignores isOpen. It reports success only when dev is non-null and online.
     */
    @Override
    public boolean setDevOpen(DevInfo dev, boolean isOpen) {
        return (dev != null && dev.isDevOnline());
    }
    
    @Override
    public int getLnkgType() {
        return 0;
    }

    /**
     * Cameras have no group control page, so this opens nothing and returns false.
     */
    @Override
    public boolean gotoGroupControlPage(BaseActivity act, DevInfo dev,
            Bundle bundle) {
        return false;
    }
}
