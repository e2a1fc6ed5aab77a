/*
 * Shows and edits the parameter adjustments of an air-plug device: matching its on-off code, fan
 * mode, reversed fan speed and a room-temperature offset. onCreate reads the device handle from
 * the intent extras. onStart, and each UE_LOGOUT or UE_INFO_MODIFY callback for that handle or its
 * user, re-run initViewAndData. That method looks up the user and device, hides rows the device
 * does not support, and copies synced values into airSwitch, windSwitch and the views. Clicks flip
 * those fields, redraw through setCodeAdjust or setWindMode, and send the new setting through CLib
 * with the same handle, showing an error for any nonzero result.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.clib.WkParamAdjust;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.view.CustomSlidDialog;

public class ParaAdjustActivity extends BaseActivity {

    /**
     * Comes from the "handle" extra and stays 0 when the intent has no extras; it is used for the
     * lookups, for every CLib setter, and to match incoming callbacks.
     */
    private int handle;
    private DevInfo dev;
    private UserInfo user;

    private AirPlug aplug;
    private WkParamAdjust wkPara;
    /**
     * airSwitch and windSwitch hold the state currently drawn, so a click can toggle without
     * asking the device; initViewAndData overwrites both from the synced device data.
     */
    private boolean airSwitch = false;
    private boolean windSwitch = false;

    /**
     * Rebuilt each time the temperature dialog opens, so it always uses the device's current
     * range.
     */
    private NumericWheelAdapter tempList;


    private View codeAdjustBar;
    private View codeAdjust;
    private TextView airOn;
    private TextView airOff;

    private View windModeAdjustBar;
    private View windmodeAdjust;
    private TextView windOn;
    private TextView windOff;

    private View windAdjustBar;
    private CheckBox windAdjust;

    private View tempeAdjustBar;
    private TextView tempeDes;
    private TextView tempeUnit;

    private View tempeAdjustLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraData();
        setContentView(R.layout.para_adjust_activity);
        setTitleVisibility(true);
        setTitle(getString(R.string.parameter_adjust));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start rather than once in onCreate, so the values refresh whenever the
        // screen comes back; it needs the view fields that initSubView assigns.
        initViewAndData();
    }

    @Override
    protected void initSubView() {
        super.initSubView();

        codeAdjustBar = findViewById(R.id.code_adjust_bar);
        codeAdjust = findViewById(R.id.code_adjust_switch);
        airOn = (TextView) findViewById(R.id.air_on_txt);
        airOff = (TextView) findViewById(R.id.air_off_txt);

        windModeAdjustBar = findViewById(R.id.windmode_adjust_bar);
        windmodeAdjust = findViewById(R.id.windmode_adjust_switch);
        windOn = (TextView) findViewById(R.id.wind_on_txt);
        windOff = (TextView) findViewById(R.id.wind_off_txt);

        windAdjustBar = findViewById(R.id.wind_adjust_bar);
        windAdjust = (CheckBox) findViewById(R.id.wind_adjust_checkbox);

        tempeAdjustBar = findViewById(R.id.tempe_adjust_bar);
        tempeDes = (TextView) findViewById(R.id.tempe_desc);
        tempeUnit = (TextView) findViewById(R.id.tempe_unit);

        tempeAdjustLayout = findViewById(R.id.tempe_adjust_layout);


        AppStyleManager.setClickWhiteSelectorStyle(ParaAdjustActivity.this, tempeAdjustBar);

        // These four views route their clicks into baseViewOnClickListerCallBack, which branches
        // on the view id.
        setSubViewOnClickListener(codeAdjust);
        setSubViewOnClickListener(windmodeAdjust);
        setSubViewOnClickListener(windAdjust);
        setSubViewOnClickListener(tempeAdjustBar);
    }

    private void getExtraData() {
        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            handle = bd.getInt("handle");
        }
    }

    public void initViewAndData() {

        // A non-phone user is found through UserManager, and the device is that user's master
        // device; for a phone user the same handle is passed to both the user lookup and the
        // device lookup.
        if (!isPhoneUser) {
            user = UserManager.sharedUserManager().findUserByHandle(handle);
            if (user != null) {
                dev = user.getMasterDeviceInfo();
            }
        } else {
            user = CLib.UserLookup(handle);
            dev = CLib.DevLookup(handle);
        }
        // If any lookup fails, the views keep their current state and no field after this point is
        // updated.
        if(dev==null||user==null || null == dev.airPlug){  // 出现直接退出
            return ;
        }
        aplug = dev.airPlug;

        if(aplug==null&&aplug.ajust_info==null)return;
        //查找wkPara
        wkPara = aplug.ajust_info;

        if(wkPara==null) return;

        // 查找是否支持
        if(isSupportParaAdjust()){

            if(isSameCode()){   // 已经对过空调码了
                codeAdjustBar.setVisibility(View.VISIBLE);
            }else{
                codeAdjustBar.setVisibility(View.GONE);
            }

            if(isSameFan()){  // 已经对过风机了
                windModeAdjustBar.setVisibility(View.VISIBLE);
            }else{
                windModeAdjustBar.setVisibility(View.GONE);
            }

            windAdjustBar.setVisibility(View.VISIBLE);

        }else{
            codeAdjustBar.setVisibility(View.GONE);
            windModeAdjustBar.setVisibility(View.GONE);
            windAdjustBar.setVisibility(View.GONE);
        }


        // The temperature section is shown or hidden independently of parameter-adjust support.
        if(isSupportTempeAdjust()){
            tempeAdjustLayout.setVisibility(View.VISIBLE);
        }else{
            tempeAdjustLayout.setVisibility(View.GONE);
        }


        airSwitch = aplug.onoff;  //获取同步过来的值
        setCodeAdjust(airSwitch);

        // The fan-mode switch is drawn as on exactly when wind_direct is 0.
        windSwitch = isWindDirect();

        setWindMode(windSwitch);

        windAdjust.setChecked(wkPara.is_fan_speed_opposite);


        // The shown value is the device's room_temp converted by MyUtils for display, with the
        // unit string set to match.
        tempeDes.setText(String.valueOf(MyUtils.getDisplayTemp(this,aplug.room_temp)));
        tempeUnit.setText(MyUtils.getTempUintString(this));

    }


    /**
     * Writes the support flags and adjust values to the activity log; it reads aplug and wkPara
     * directly, so both must already be set.
     */
    private void printLog(){
        Log.Activity.d("paraAdjust----- is_support_param_ajust = "+aplug.is_support_param_ajust);
        Log.Activity.d("paraAdjust----- is_support_room_temp_ajust = "+aplug.is_support_room_temp_ajust);
        Log.Activity.d("paraAdjust----- wkPara.is_same_onoff_code = "+wkPara.is_same_onoff_code);
        Log.Activity.d("paraAdjust----- wkPara.is_same_fan = "+wkPara.is_same_fan);
        Log.Activity.d("paraAdjust----- is_support_elec_ajust = "+aplug.is_support_elec_ajust);
        Log.Activity.d("paraAdjust----- wkPara.is_fan_speed_opposite = "+wkPara.is_fan_speed_opposite);
    }

    /**
     * Returns false while no device has been loaded.
     */
    private boolean isWindDirect(){
        if(aplug != null){
            return aplug.wind_direct == 0;
        }else{
            return false;
        }
    }

    private boolean isSameCode(){
        return wkPara !=null && wkPara.is_same_onoff_code;
    }

    private boolean isSameFan(){
        return wkPara != null && wkPara.is_same_fan;
    }

    private boolean isSupportParaAdjust(){
        return aplug !=null && aplug.is_support_param_ajust;
    }

    private boolean isSupportTempeAdjust(){
        return aplug !=null && aplug.is_support_room_temp_ajust;
    }


    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        switch (v.getId()) {
            case R.id.code_adjust_switch:
            {

                // The field and the drawing change before the command is sent; on a nonzero result
                // only an error is shown, and airSwitch keeps the new value until initViewAndData
                // reloads it.
                airSwitch = !airSwitch ;
                setCodeAdjust(airSwitch);
                int res = CLib.ClAcModifyMatchOnoffStatus(handle,airSwitch);
                Log.Activity.d("paraAdjust----- handle = "+handle+"         airSwitch="+airSwitch);
                if(res!=0){
                    CLib.showRSErro(getBaseContext(), res);
                }
                break;
            }

            case R.id.windmode_adjust_switch:
            {
                windSwitch = !windSwitch;
                setWindMode(windSwitch);
                int res=0;
                // On sends 0x01 and off sends 0x00, so the byte mirrors windSwitch.
                if(windSwitch){
                    res = CLib.ClSaSetFanStat(handle,(byte)0x01);
                }else{
                    res = CLib.ClSaSetFanStat(handle,(byte)0x00);
                }

                if(res!=0){
                    CLib.showRSErro(getBaseContext(), res);
                }
                break;
            }

            case R.id.wind_adjust_checkbox:
            {
                // The checkbox has already toggled itself by the time the click arrives, so
                // isChecked is the new value that gets sent.
                int res = CLib.ClSaSetFanSpeedOpposite(handle,windAdjust.isChecked());

                if(res!=0){
                    CLib.showRSErro(getBaseContext(), res);
                }


                break;
            }

            case R.id.tempe_adjust_bar:
            {
                showTempeDialog();
                break;
            }

            default:
                break;
        }

    }


    /**
     * Only redraws the switch and picks which of the on and off labels is visible; sending the
     * setting is left to the caller.
     */
    private void setCodeAdjust(boolean bl){
        if(bl){
            codeAdjust.setBackgroundResource(R.drawable.para_adjust_on);
            airOff.setVisibility(View.GONE);
            airOn.setVisibility(View.VISIBLE);
        }else{
            codeAdjust.setBackgroundResource(R.drawable.para_adjust_off);
            airOff.setVisibility(View.VISIBLE);
            airOn.setVisibility(View.GONE);
        }

    }


    private void setWindMode(boolean bl){
        if(bl){
            windmodeAdjust.setBackgroundResource(R.drawable.para_adjust_on);
            windOff.setVisibility(View.GONE);
            windOn.setVisibility(View.VISIBLE);
        }else{
            windmodeAdjust.setBackgroundResource(R.drawable.para_adjust_off);
            windOff.setVisibility(View.VISIBLE);
            windOn.setVisibility(View.GONE);
        }

    }



    private void showTempeDialog(){
        final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(ParaAdjustActivity.this,null);
        wheelDialogAttach.initWheelVisibleItems(3);
        wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel1.setCyclic(false);
        // The wheel spans env_room_temp_low to env_room_temp_high as reported by the device.
        tempList = new NumericWheelAdapter(ParaAdjustActivity.this, aplug.env_room_temp_low, aplug.env_room_temp_high,31);
        wheelDialogAttach.wheel1.setAdapter(tempList);
        // When room_temp lies in range, the starting position is its offset from the low end; for
        // example, low 16 and room_temp 22 give position 6. Otherwise the wheel starts at position
        // 5.
        if(aplug.env_room_temp_low<=aplug.room_temp && aplug.room_temp<=aplug.env_room_temp_high){
            wheelDialogAttach.wheel1.setCurrentItem(aplug.room_temp-aplug.env_room_temp_low);
        } else {
            wheelDialogAttach.wheel1.setCurrentItem(5);
        }
        wheelDialogAttach.wheel1.post(new Runnable() {
            @Override
            public void run() {
                wheelDialogAttach.wheel1.scroll(0,500);
            }
        });
        UIHelper.showDefualtDialog(ParaAdjustActivity.this, wheelDialogAttach, new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The selected position minus 5, times 10, is sent as a byte, so position 5 sends
                // 0, position 7 sends 20 and position 3 sends -20.
                byte tempAdjustValue = (byte) ((wheelDialogAttach.wheel1.getCurrentItems()-5)*10);
                Log.Activity.d("paraAdjust----- tempAdjustValue = "+tempAdjustValue);
                int res = CLib.ClCommUdpSetEnvTempAdjustValue(handle, tempAdjustValue);
                if(res!=0){
                    CLib.showRSErro(getBaseContext(), res);
                }

            }
        }, getString(R.string.tempe_adjust));

    }

    @Override
    protected void CallbackHandler(int event,int obj_handle, int callback_handle) {
        Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
                event,obj_handle,callback_handle));
        super.CallbackHandler(event, obj_handle, callback_handle);
        // Reacts to events for either the device handle or the logged-in user's handle; other
        // objects' events are ignored here after the base class has handled them.
        if (handle == obj_handle || (user != null && user.UserHandle == obj_handle)) {
            switch (event) {
                case CLib.UE_LOGOUT:
                case CLib.UE_INFO_MODIFY: {
                    initViewAndData();
                    checkStatus(event, obj_handle, dev);
                    break;
                }


                default:
                    break;
            }
        }
    }


}
