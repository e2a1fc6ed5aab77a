/*
 * Shows a plug device's peak and valley electricity time windows and opens an editor dialog for
 * either window. onCreate reads the handle and title from the Intent before the layout is set.
 * onStart and the login, logout and modify callbacks call refreshUI, which re-reads the device and
 * rewrites both labels. getPeakValleyInfo turns a begin minute and a duration into an "HH:MM -
 * HH:MM" string with formatTime. Clicks use the devInfo stored by the last refresh.
 */
package com.galmevo.eplug;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.EPlug;
import com.ixnezo.clib.PeakTime;
import com.ixnezo.utils.ElecSetUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class PowerManageActivity extends BaseActivity {
    
    /*视图*/
    private RelativeLayout mRlValley = null;
    private RelativeLayout mRlPeak = null;
    private TextView mTxtValley = null;
    private TextView mTxtPeak = null;
    
    /*相关数据*/
    private DevInfo devInfo = null;
    private int mHandle = 0;
    private String mTitle = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtrasData();
        setContentView(R.layout.activity_power_manage);
        setTitle(mTitle);
    }

    @Override
    protected void onStart() {
        super.onStart();
        refreshUI();
    }

    /**
     * 获取外部信息
     */
    private void getExtrasData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Handle defaults to 0 and the title to null when the extras lack them.
            mHandle = bundle.getInt("handle");  //获取设备的句柄
            mTitle = bundle.getString("title"); //标题
        }
    }

    /**
     * 获取设备信息
     */
    private boolean initDevInfo() {
        devInfo = MyUtils.getDevByHandle(mHandle, isPhoneUser);
        // A missing device shows the offline toast and closes the screen; returning false keeps
        // refreshUI from touching the labels.
        if (devInfo == null) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            finish();
            return false;
        }
        return true;
    }
    
    /**
     * 刷新UI界面
     */
    private void refreshUI() {
        /*设备是否可以获取到*/
        if (initDevInfo()) {
            String strPeak = getPeakValleyInfo(devInfo.eplug, true);
            // Missing timing data falls back to a fixed range, so the label is never blank.
            if (TextUtils.isEmpty(strPeak)) {
                strPeak = "08:30 - 18:30";
            }
            mTxtPeak.setText(strPeak);
            
            String strValley = getPeakValleyInfo(devInfo.eplug, false);
            if (TextUtils.isEmpty(strValley)) {
                strValley = "08:30 - 18:30";
            }
            mTxtValley.setText(strValley);
        }
    }
    
    /**
     * 获取设备的峰谷时间信息
     */
    private String getPeakValleyInfo(EPlug plug, boolean isPeak) {
        /*峰谷值时间信息*/
        PeakTime peakTime = null;
        PeakTime valleyTime = null;
        /*设备信息不完整*/
        if (plug == null || plug.elec_info == null || plug.elec_info.getElecStatInfo() == null) {
            return null;
        }
        /*获取峰谷值设置时间*/
        peakTime = plug.elec_info.getElecStatInfo().peak_time;
        valleyTime = plug.elec_info.getElecStatInfo().valley_time;
        // A missing window yields null, as does incomplete plug info above; refreshUI then shows
        // its default range.
        if (peakTime == null || valleyTime == null) {
            return null;
        }
        /*计算开始结束的小时和分钟数*/
        int startMinute = isPeak ? peakTime.begin_minute : valleyTime.begin_minute;    /*开始时间*/
        // begin_minute counts from midnight and last_minute is the window length, so the end is
        // their sum.
        int lastMinute = isPeak ? peakTime.last_minute : valleyTime.last_minute;       /*周期时间*/
        // Example: begin 1290 and length 600 give a start of 21:30; the end total of 1890 gives
        // hour 31 and minute 30, and the wrap below turns hour 31 into 7, so the result is 21:30 -
        // 07:30.
        int startHour = startMinute / 60;                       /*开始小时*/
        int endHour = (startMinute + lastMinute) / 60;          /*结束小时*/
        int endMinute = (startMinute + lastMinute) % 60;        /*结束分钟*/
        startMinute = startMinute % 60;                         /*开始分钟*/
        // Hours wrap by subtracting 24 once, which covers windows that cross midnight.
        startHour = startHour >= 24 ? (startHour - 24) : startHour; /*开始的小时在0 - 23*/
        endHour = endHour >= 24 ? (endHour - 24) : endHour;     
        
        /*返回字符串:时间格式为 08:00 - 18:00 */
        StringBuffer sb = new StringBuffer();
        sb.append(formatTime(startHour, startMinute)).append(" - ").append(formatTime(endHour, endMinute));
        return sb.toString();
    }
    
    /**
     * 格式化时间,使得显示正常
     * @param hour      小时
     * @param minute    分钟
     * @return  返回格式化的字符串
     */
    private StringBuffer formatTime(int hour, int minute) {
        // Pads single digits with a leading zero: hour 8 and minute 5 give 08:05.
        StringBuffer sb = new StringBuffer();
        /*小时*/
        if (hour < 10) { /*小于10，前面补0*/
            sb.append("0").append(hour);
        } else {         /*大于等于10，直接输出*/
            sb.append(hour);
        }
        
        /*间隔*/
        sb.append(":");
        
        /*分钟*/
        if (minute < 10) { /*小于10，前面补0*/
            sb.append("0").append(minute);
        } else {           /*大于等于10，直接输出*/
            sb.append(minute);
        }
        
        return sb;
    }
    
    @Override
    protected void initSubView() {
        super.initSubView();
        // Both rows are clickable; their ids pick the valley or peak branch in
        // baseViewOnClickListerCallBack.
        mRlValley = (RelativeLayout) subFindViewById(R.id.rel_elec_valley_setting);
        mRlPeak = (RelativeLayout) subFindViewById(R.id.rel_elec_peak_setting);
        mTxtPeak = (TextView) subFindViewById(R.id.txtv_peak_time);
        mTxtValley = (TextView) subFindViewById(R.id.txtv_valley_time);
        setSubViewOnClickListener(mRlPeak);
        setSubViewOnClickListener(mRlValley);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        switch (v.getId()) {
            case R.id.rel_elec_valley_setting: /*谷值设置*/
                // devInfo comes from the last refreshUI; the editor opens only when that device is
                // online, with mode 2 for valley and 1 for peak.
                if (devInfo != null && devInfo.is_online) {
                    ElecSetUtils utils = new ElecSetUtils(PowerManageActivity.this, mHandle, devInfo.sub_type, 2);
                    utils.show();
                } else {
                    AlertToast.showAlert(PowerManageActivity.this, getString(R.string.sys_dev_offline));
                }
                break;
            case R.id.rel_elec_peak_setting: /*峰值设置*/
                if (devInfo != null && devInfo.is_online) {
                    ElecSetUtils utils = new ElecSetUtils(PowerManageActivity.this, mHandle, devInfo.sub_type, 1);
                    utils.show();
                } else {
                    AlertToast.showAlert(PowerManageActivity.this, getString(R.string.sys_dev_offline));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        Log.Activity.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d",
                event, obj_handle, err_no));
        super.CallbackHandler(event, obj_handle, err_no);

        if (event == CLib.UE_LOGOUT || event == CLib.UE_LOGIN_OFFLINE 
                || event == CLib.UE_LOGIN_ONLINE || event == CLib.UE_INFO_MODIFY
                || event == CLib.UE_LOGIN_ERROR) {
            // Login-state and device-info events re-read the device and relabel both windows
            // before the status check runs on the new devInfo.
            refreshUI();
            checkStatus(event, obj_handle, devInfo);
        }
    }


}
