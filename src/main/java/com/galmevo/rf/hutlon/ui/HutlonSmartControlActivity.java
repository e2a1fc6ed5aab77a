/*
 * Shows the controls of one smart door lock, chosen by the "handle" intent extra: an open-lock
 * button with a confirmation dialog, a link to the temporary-password page, and a button for
 * viewing the last temporary password with its remaining minutes. Each resume starts a 15-minute
 * page timer that closes the screen, sends a query command to the lock and rebuilds the UI from
 * the slave's HtlLockInfo. Both timers share one Handler and are cancelled in onPause. Native
 * callback events then refresh the connection status, the battery display or the temporary-pin
 * section.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.HtlSetPinParam;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.BatteryView;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

public class HutlonSmartControlActivity extends BaseActivity{

    /**
     * Milliseconds the open button stays disabled after a successful open command.
     */
    private final static int DELAY_TIME_CONTROL = 2000;
    /**
     * 15*60*1000 = 900000 ms of idle time, after which mRunPageTimer finishes the activity.
     */
    private final static int DELAY_TIME_PAGE = 15*60*1000;
    
    private TextView mTxtTips = null;

    private Button mBtnOpenLock = null;
    private Button mBtnTempPwd = null;
    private Button mBtnLookTempPwd = null;

    private BatteryView mBatteryView = null;
    private TextView mTxtBattery = null;

    /**
     * Stays 0 when the intent carries no extras.
     */
    private int handle = 0;
    private Obj obj = null;
    private Handler mHandler = new Handler();

    /**
     * Only ever assigned a non-null value, so it keeps the last lock info found even if a later
     * lookup finds none.
     */
    private HtlLockInfo mHtlLockInfo = null;
    /**
     * An empty string means no valid last pin, and the look button then rejects the pin as
     * invalid.
     */
    private String mDescPin = "";

    /**
     * Time in milliseconds when the pin data was last refreshed; the look handler subtracts the
     * minutes elapsed since then.
     */
    private long queryPwdTime = 0;

    
    @Override
    protected void onCreate(Bundle b){
        super.onCreate(b);
        getIntentExtras();
        setContentView(R.layout.activity_htl_smart_control);
        setTitleVisibility(false);
    }
    
    
    @Override
    protected void initSubView() {
        super.initSubView();
        mTxtTips = (TextView) subFindViewById(R.id.txt_htl_control_tip);
        
        mBtnOpenLock = (Button) subFindViewById(R.id.btn_htl_control_open_lock);
        mBtnTempPwd = (Button) subFindViewById(R.id.btn_htl_control_temp_pwd);
        mBtnLookTempPwd = (Button) subFindViewById(R.id.btn_htl_look_temp_pwd);
        // Stays hidden until refreshTempLock finds a valid last pin.
        mBtnLookTempPwd.setVisibility(View.GONE);

        mBatteryView = (BatteryView) subFindViewById(R.id.imgv_lock_power);
        mTxtBattery = (TextView) subFindViewById(R.id.tv_lock_power);
        mBatteryView.setVisibility(View.GONE);
        mTxtBattery.setVisibility(View.GONE);
        
        // The open-lock button gets its listener in refreshUI, not here.
        setSubViewOnClickListener(mBtnTempPwd);
        setSubViewOnClickListener(mBtnLookTempPwd);
    }

    private void registerPageTimer() {
        // Removing any pending run first keeps a single page timer, so each call restarts the full
        // 15 minutes.
        unRegisterPageTimer();
        mHandler.postDelayed(mRunPageTimer, DELAY_TIME_PAGE);
        Log.Activity.i("register page timer");
    }
    
    private void unRegisterPageTimer() {
        mHandler.removeCallbacks(mRunPageTimer);
    }

    private void registerControlTimer() {
        // Same restart rule as the page timer, so repeated opens extend the 2-second disable.
        unRegisterControlTimer();
        mHandler.postDelayed(mRunControlTimer, DELAY_TIME_CONTROL);
        Log.Activity.i("register control timer");
    }
    
    private void unRegisterControlTimer() {
        mHandler.removeCallbacks(mRunControlTimer);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        registerPageTimer();
        // Remaining pin minutes are counted from this resume.
        queryPwdTime = System.currentTimeMillis();
        // query the lock state
        CLib.ClHtlSampleCtrl(handle, (byte) 103, 0);
        refreshUI(true);
    }

    /**
     * True only when the slave is found, has dev_info and udp info, and is_lan_connect equals 1.
     * It also refreshes obj.
     */
    private boolean isRealLanDev() {
        obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        boolean ret = false;
        if (obj != null && obj.dev_info != null 
                && obj.dev_info.com_udp_info != null 
                && obj.dev_info.com_udp_info.is_lan_connect == 1) {
            ret = true;
        }
        return ret;
    }

    @Deprecated
    private boolean isLanDev() {
        obj = MyUtils.getSlaveBySlaveHandle(handle,isPhoneUser);
        long snl = obj.dev_info==null?0:obj.dev_info.sn;
        LanDevInfo[] probe_list = CLib.ClGetProbeList();
        if(probe_list!=null&&probe_list.length!=0){
            for(int i=0;i<probe_list.length;i++){
                if(snl==probe_list[i].dev_sn)return true;
            }
        }

        return false;
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Stops finish() and the button re-enable from running while paused. onResume starts a
        // fresh page timer.
        unRegisterPageTimer();
        unRegisterControlTimer();
    }

    /**
     * Reveals the battery widgets hidden in initSubView; a power of 80 shows as "80%".
     */
    private void showPower(int nPower) {
        mBatteryView.setVisibility(View.VISIBLE);
        mTxtBattery.setVisibility(View.VISIBLE);
        mBatteryView.setPower(nPower);
        mTxtBattery.setText(nPower + "%");
    }

    
    @Override
	protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
		int id = v.getId();
		if(id == R.id.btn_htl_control_temp_pwd){
		    gotoGenerateTempPwdPage();
		} else if (id == R.id.btn_htl_control_open_lock) {
		    final CustomSlidDialog dialog = CustomSlidDialog.msgDialog(this);
		    dialog.setMsg(getString(R.string.htl_open_confirm));
		    dialog.setButtonTextColor(getResources().getColor(R.color.strip_text));
		    dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener(){
		        @Override
                public void onClick(View v) {
		            dialog.dismiss();
		        }	
            });
		    dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // A confirmed open counts as activity and restarts the 15-minute timeout.
                    registerPageTimer();
                    // open the lock
                    int ret = CLib.ClHtlSampleCtrl(handle, (byte) 102, 0);
                    // The nonzero return code is appended to the failure message, and the button
                    // stays enabled.
                    if (ret != 0) {
                        AlertToast.showAlert(HutlonSmartControlActivity.this, getString(R.string.htl_open_lock_fail) + ret);
                        return;
                    }
                    // The button stays disabled until the control timer fires 2 s later or
                    // refreshUI enables it again.
                    mBtnOpenLock.setEnabled(false);
                    registerControlTimer();
                }   
		    });
		    dialog.show();
		} else if(id == R.id.btn_htl_look_temp_pwd){
		    Intent in = new Intent(this, HutlonTempPwdReusltActivity.class);
		    in.putExtra("handle", handle);
		    // mHtlLockInfo is set here because this button is only visible after refreshTempLock
		    // found a valid pin. The masks read cnt and time as unsigned 8-bit and 16-bit values,
		    // so a count byte of -1 becomes 255.
		    in.putExtra("select_count", (mHtlLockInfo.last_pin.cnt&0xff));
		    int time_remain_minute = (mHtlLockInfo.last_pin.time&0xffff);
		    // subtract the minutes elapsed since the last query
		    if (time_remain_minute < 6060) {
                int delta_minute = (int) (System.currentTimeMillis() - queryPwdTime)/1000/60;
                time_remain_minute -= delta_minute;
		    }
		    // For an expired or undescribed pin, the button is hidden and the lock is queried
		    // again, so a later pin reply can show it.
		    if (time_remain_minute <= 0 || TextUtils.isEmpty(mDescPin)) {
		        AlertToast.showAlert(this, getString(R.string.htl_temp_pwd_invalid));
		        mBtnLookTempPwd.setVisibility(View.GONE);
		        CLib.ClHtlSampleCtrl(handle, (byte) 103, 0);
		        return;
		    }
		    in.putExtra("select_total_minute", time_remain_minute);
		    in.putExtra("temp_pwd", mHtlLockInfo.last_pin.pwd);
		    in.putExtra("desc_pin", mDescPin);
		    startActivity(in);
	    }
	}
	
    

    private void getIntentExtras() {
        Bundle b = this.getIntent().getExtras();
        if(b != null){
            handle = b.getInt("handle");
        }
    }
    
    private void gotoGenerateTempPwdPage() {
        Intent in = new Intent(this, HutlonTempPwdActivity.class);
        in.putExtra("handle", handle);
        startActivity(in);
    }
    
    /**
     * Updates the connection status of the device and the slave, resets the open button to enabled
     * and hides the tip. Then it shows the battery if lock info exists and rebuilds the
     * temporary-pin section.
     */
    private void refreshUI(boolean show_last_pin) {
        obj = MyUtils.getSlaveBySlaveHandle(handle,isPhoneUser);
        if(obj != null){
            if (obj.dev_info != null) checkStatus(0, obj.dev_info.handle, obj.dev_info);
            checkStatus(0, handle, obj);
        }
        
        mBtnOpenLock.setBackgroundResource(R.drawable.selector_round_shape);
        mBtnOpenLock.setEnabled(true);
        setSubViewOnClickListener(mBtnOpenLock);
        mTxtTips.setVisibility(View.INVISIBLE);

        if (initDevInfo()) {
            showPower(mHtlLockInfo.lock_stat.battery);
        } 
        refreshTempLock(show_last_pin);
    }

    /**
     * Looks up the slave again and caches its HtlLockInfo when the slave's rfdev carries one.
     */
    private boolean initDevInfo() {
        obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        final Obj slaveSrc = obj;
        if (slaveSrc != null && (slaveSrc instanceof Slave)) {
            final Slave slave = (Slave) slaveSrc;
            if (slave.rfdev != null && slave.rfdev.dev_priv_data instanceof HtlLockInfo) {
                mHtlLockInfo = (HtlLockInfo) slave.rfdev.dev_priv_data;
            }
        }
        return mHtlLockInfo != null;
    }

    private void refreshTempLock(boolean show_last_pin) {
        HtlSetPinParam last_pin = null;
        if (initDevInfo()) {
            last_pin = mHtlLockInfo.last_pin;
        }
        // A null pin, empty password, zero count or zero time all count as no pin. Clearing
        // mDescPin makes the look handler reject it too.
        if (last_pin == null || TextUtils.isEmpty(last_pin.pwd) || last_pin.cnt == 0 || last_pin.time == 0) {
            mBtnLookTempPwd.setVisibility(View.GONE);
            mDescPin = "";
            Log.Activity.e("last pin is not valid. ");
            return;
        }
        // When false, as on UE_INFO_MODIFY, a valid pin keeps its earlier description and button
        // visibility.
        if (show_last_pin) {
            generateLastPinDesc(last_pin);
            mBtnLookTempPwd.setVisibility(View.VISIBLE);
        }
    }

    private void generateLastPinDesc(HtlSetPinParam last_pin) {
        int time_remain_minute = (last_pin.time&0xffff);
        int select_count = (last_pin.cnt&0xff);
        // The password passed to the description helper has "10" prefixed to it.
        mDescPin = HtlHelper.generateTempPwdDesc(this, time_remain_minute, select_count, "10" + last_pin.pwd);
    }

    private Runnable mRunControlTimer = new Runnable() {

        @Override
        public void run() {
            // Undoes the disable from the confirmed open 2 s earlier.
            mBtnOpenLock.setBackgroundResource(R.drawable.selector_round_shape);
            mBtnOpenLock.setEnabled(true);
            Log.Activity.i("do control timer.");
        }
    };
    
    private Runnable mRunPageTimer = new Runnable() {
        
        @Override
        public void run() {
            Log.Activity.i("do page timer.");
            // Closes the page after 15 minutes without a resume or confirmed open.
            finish();
        }
    };

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        Log.Activity.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d", event, obj_handle, err_no));
        super.CallbackHandler(event, obj_handle, err_no);
        switch (event) {
            case CLib.UE_LOGOUT:
            case CLib.UE_LOGIN_OFFLINE:
            case CLib.UE_LOGIN_ONLINE:
            case CLib.UE_LOGIN_ERROR:
                // Login-state events only update the status display for this slave.
                obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
                if (obj != null) {
                    checkStatus(event, obj_handle, obj);
                }
                break;
            case CLib.UE_INFO_MODIFY:
                // Passing false refreshes the status and battery without rebuilding the pin
                // description.
                refreshUI(false);
                break;
            // lock opened
            case CLib.SAE_HTLLOCK_UNLOCK_OK:
                AlertToast.showAlert(this, getString(R.string.htl_open_lock_succ));
                break;
            // temporary pin updated
            case CLib.SAE_HTLLOCK_PIN_REPLY:
                // A fresh pin reply resets the reference time and shows the pin section.
                queryPwdTime = System.currentTimeMillis();
                refreshTempLock(true);
                break;
        }
    }

}
