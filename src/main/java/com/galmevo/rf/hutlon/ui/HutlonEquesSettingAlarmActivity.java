/*
 * Screen for viewing and changing a device's alarm settings: interval, sensitivity, capture
 * format, photo count, ringtone and volume. It starts from an EquesDeviceAlarmInfo passed in the
 * launch intent, fills the labels from it in init, and lets each row open a sub-screen whose
 * returned value is written back into that same object and its label. Confirming in the dialog
 * sends the whole object to the device through the shared icvss instance. The device's reply
 * arrives as a broadcast which, for a matching device, replaces the object, shows a toast and
 * closes the screen with result code 400.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.eques.common.ICVSSUserModule;
import com.eques.entity.EquesDeviceAlarmInfo;
import com.eques.icvss.api.ICVSSUserInstance;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.ixnezo.utils.Constant;

public class HutlonEquesSettingAlarmActivity extends BaseActivity {
    LinearLayout alarmTimeLay; //报警间隔时间
    LinearLayout alarmSensitivityLay; // 灵敏度
    LinearLayout alarmFormatLay; // 拍摄内容
    LinearLayout alarmPhotoLay; // 拍照数量
    LinearLayout alarmRingtoneLay; // 声音

    TextView alarmTimeTv;
    TextView alarmSensitivityTv;
    TextView alarmFormatTv;
    TextView alarmPhotoTv;

    TextView alarmRingtoneTv;

    SeekBar alarmVolumeSB;

    Button alarmCommitBT;
    String bid;

    /**
     * Working copy of the device's settings: sub-screen results and the seek bar change it in
     * place, commitPrompt sends its current values, and a matching set-result broadcast replaces
     * it wholesale.
     */
    EquesDeviceAlarmInfo equesDeviceAlarmInfo;
    EquesAlarmSetResultReceiver equesReceiver;

    /**
     * Obtained in onCreate and used by the confirm button; being static, it is shared by all
     * instances of this activity.
     */
    public static ICVSSUserInstance icvss;
    /**
     * ALARMTIME through ALARMRINGTONE serve both as request codes for startActivityForResult and
     * as the result codes onActivityResult expects back, so each sub-screen must return the same
     * number it was started with.
     */
    public static final int BEGIN = 0;
    public static final int ALARMTIME = 1;
    public static final int ALARMSENSITIVITY = 2;
    public static final int ALARMFORMAT = 3;
    public static final int ALARMPHOTO = 4;
    public static final int ALARMRINGTONE = 5;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eques_alarm_setting);
        setTitle(getResources().getString(R.string.htl_eques_alrm_set));
        Intent intent = getIntent();
        bid = intent.getStringExtra("bid");
        // init dereferences this object without a null check, so the launching screen must supply
        // an alarmInfo extra.
        equesDeviceAlarmInfo = (EquesDeviceAlarmInfo)getIntent().getSerializableExtra("alarmInfo");
        if (equesDeviceAlarmInfo!=null) {
            Log.e("EquesLog", "HutlonEquesSettingAlarm_alarmInfo" + JSON.toJSONString(equesDeviceAlarmInfo));
        }
        // init writes into views bound in initSubView, so those views must already be bound when
        // this runs; it does not use icvss, which is fetched later.
        init();
        equesReceiver=new EquesAlarmSetResultReceiver();
        IntentFilter filter=new IntentFilter();
        filter.addAction("com.hutlon.eques.DEVICE_ALARM_SET_RESULT_ACTION");
        // From API 33 the receiver is registered as not exported, so only broadcasts from this app
        // reach it; on older versions senders must instead hold Constant.BROADCAST_PERMISSION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(equesReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(equesReceiver, filter, Constant.BROADCAST_PERMISSION, null);
        }
        // Fetched after the receiver is registered; it is needed only once the user confirms in
        // commitPrompt.
        icvss = ICVSSUserModule.getInstance(null).getIcvss();

    }

    @Override
    protected void initSubView() {
        super.initSubView();
        alarmTimeLay = (LinearLayout) subFindViewById( R.id.eques_setting_alarm_time_lay);
        alarmSensitivityLay = (LinearLayout) subFindViewById( R.id.eques_sense_sensitivity_lay);
        alarmFormatLay = (LinearLayout) subFindViewById( R.id.eques_alarm_format_lay);
        alarmPhotoLay = (LinearLayout) subFindViewById( R.id.eques_alarm_format_photo_lay);
        alarmRingtoneLay = (LinearLayout) subFindViewById( R.id.eques_alarm_ringtone_lay);

        alarmTimeTv = (TextView) subFindViewById( R.id.eques_alarm_time_tv);
        alarmSensitivityTv = (TextView) subFindViewById( R.id.eques_sense_sensitivity_tv);
        alarmFormatTv = (TextView) subFindViewById( R.id.eques_alarm_format_tv);
        alarmPhotoTv = (TextView) subFindViewById( R.id.eques_alarm_format_photo_tv);
        alarmRingtoneTv = (TextView) subFindViewById( R.id.eques_alarm_ringtone_tv);
        alarmCommitBT = (Button) subFindViewById( R.id.eques_alarm_commit_bt);
        alarmVolumeSB = (SeekBar) subFindViewById( R.id.eques_alarm_volume_sb);
        // The five rows and the commit button are registered with the base class, and
        // baseViewOnClickListerCallBack matches their ids; the seek bar uses its own listener
        // instead.
        setSubViewOnClickListener(alarmTimeLay);
        setSubViewOnClickListener(alarmSensitivityLay);
        setSubViewOnClickListener(alarmFormatLay);
        setSubViewOnClickListener(alarmPhotoLay);
        setSubViewOnClickListener(alarmRingtoneLay);
        setSubViewOnClickListener(alarmCommitBT);
        alarmVolumeSB.setOnSeekBarChangeListener(new HutlonEquesSettingAlarmActivity.OnSeekBarChangeListenerImp());
    }

    /**
     * Fills every label from equesDeviceAlarmInfo; a sensitivity other than 1 or 2, a format other
     * than 0 or 1, or a ringtone outside 1 to 6 leaves that label's layout text unchanged.
     */
    void init(){
        alarmTimeTv.setText(equesDeviceAlarmInfo.getSense_time()+getResources().getString(R.string.timeformat_seconds));

        if (equesDeviceAlarmInfo.getSense_sensitivity() == 1){ //报警灵敏度：1 高灵敏度， 2 低灵敏度
            alarmSensitivityTv.setText(getResources().getString(R.string.htl_eques_alrm_monitoring_sensitivity_high));
        }
        else if(equesDeviceAlarmInfo.getSense_sensitivity() == 2)
            alarmSensitivityTv.setText(getResources().getString(R.string.htl_eques_alrm_monitoring_sensitivity_low));
        // Format 0 is photos, so the photo-count row is shown with the capture count; format 1 is
        // video and the row is hidden.
        if (equesDeviceAlarmInfo.getFormat() == 0){
            alarmFormatTv.setText(getResources().getString(R.string.htl_eques_photos));
            alarmPhotoLay.setVisibility(View.VISIBLE);
            alarmPhotoTv.setText(equesDeviceAlarmInfo.getCapture_num()+getResources().getString(R.string.htl_eques_pcs));
        }
        else if (equesDeviceAlarmInfo.getFormat() == 1){
            alarmFormatTv.setText(getResources().getString(R.string.htl_eques_alarm_video));
            alarmPhotoLay.setVisibility(View.GONE);
        }
        switch (equesDeviceAlarmInfo.getRingtone()){
            case 1:
                alarmRingtoneTv.setText("你是谁呀");
                break;
            case 2:
                alarmRingtoneTv.setText("嘟嘟声");
                break;
            case 3:
                alarmRingtoneTv.setText("警报声");
                break;
            case 4:
                alarmRingtoneTv.setText("尖啸声");
                break;
            case 5:
                alarmRingtoneTv.setText("静音");
                break;
            case 6:
                alarmRingtoneTv.setText("自定义");
                break;
            default:
                break;

        }
        // The seek bar is zero-based while volume starts at 1, so volume 3 shows as progress 2;
        // OnSeekBarChangeListenerImp adds the 1 back.
        alarmVolumeSB.setProgress(equesDeviceAlarmInfo.getVolume()-1);

    }
    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        // Each row opens its sub-screen with the current value in a one-key bundle and the
        // matching request code; ids are checked with separate ifs, but a view has one id, so at
        // most one branch runs.
        super.baseViewOnClickListerCallBack(v);
        int id = v.getId();
        if(id == R.id.eques_setting_alarm_time_lay){
            Intent intent = new Intent(this, HutlonEquesAlarmTimeSettingActivity.class);
            Bundle bundle =new Bundle();
            bundle.putInt("alarmtime", equesDeviceAlarmInfo.getSense_time());
            intent.putExtras(bundle);
            startActivityForResult(intent, ALARMTIME);
        }
        if(id == R.id.eques_sense_sensitivity_lay){
            Intent intent = new Intent(this, HutlonEquesAlarmSensitivitySettingActivity.class);
            Bundle bundle =new Bundle();
            bundle.putInt("alarmsensitivity", equesDeviceAlarmInfo.getSense_sensitivity());
            intent.putExtras(bundle);
            startActivityForResult(intent, ALARMSENSITIVITY);
        }
        if(id == R.id.eques_alarm_format_lay){
            Intent intent = new Intent(this, HutlonEquesAlarmFormatSettingActivity.class);
            Bundle bundle =new Bundle();
            bundle.putInt("alarmformat", equesDeviceAlarmInfo.getFormat());
            intent.putExtras(bundle);
            startActivityForResult(intent, ALARMFORMAT);
        }
        if(id == R.id.eques_alarm_format_photo_lay){
            Intent intent = new Intent(this, HutlonEquesAlarmPhotoSettingActivity.class);
            Bundle bundle =new Bundle();
            bundle.putInt("alarmphoto", equesDeviceAlarmInfo.getCapture_num());
            intent.putExtras(bundle);
            startActivityForResult(intent, ALARMPHOTO);
        }
        if(id == R.id.eques_alarm_ringtone_lay){
            Intent intent = new Intent(this, HutlonEquesAlarmRingtoneSettingActivity.class);
            Bundle bundle =new Bundle();
            bundle.putInt("alarmringtone", equesDeviceAlarmInfo.getRingtone());
            intent.putExtras(bundle);
            startActivityForResult(intent, ALARMRINGTONE);
        }
        if(id == R.id.eques_alarm_commit_bt){
            commitPrompt();
        }
    }
    private void commitPrompt() {
        // Nothing is sent until the positive button is pressed; it pushes every field of
        // equesDeviceAlarmInfo to the device named by getFrom and closes the dialog at once,
        // without waiting for the reply, which comes back through EquesAlarmSetResultReceiver.
        final CustomSlidDialog openLockDialog = CustomSlidDialog.msgDialog(this);
        openLockDialog.setMsg(getResources().getString(R.string.htl_eques_alarm_update_prompt));
        openLockDialog.setPositiveButton(getResources().getString(R.string.htl_eques_ensure),
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                icvss.equesSetDevicePirInfo(
                        equesDeviceAlarmInfo.getFrom(),
                        equesDeviceAlarmInfo.getSense_time(),
                        equesDeviceAlarmInfo.getSense_sensitivity(),
                        equesDeviceAlarmInfo.getRingtone(),
                        equesDeviceAlarmInfo.getVolume(),
                        equesDeviceAlarmInfo.getCapture_num(),
                        equesDeviceAlarmInfo.getFormat(),
                        10);
                openLockDialog.dismiss();
            }
        });
        openLockDialog.setNegativeButton(getResources().getString(R.string.htl_eques_cancel),
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLockDialog.dismiss();
            }
        });
        openLockDialog.show();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the receiver would outlive this
        // activity.
        this.unregisterReceiver(equesReceiver);
    }
    /**
     * 接收报警设置结果的广播，设置成功后Toast提示用户并关闭页面
     */
    public class EquesAlarmSetResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.hutlon.eques.DEVICE_ALARM_SET_RESULT_ACTION")) {
                Log.e("EquesLog",  "alarmSetResult");
                EquesDeviceAlarmInfo alarmSetResult = (EquesDeviceAlarmInfo) intent.getSerializableExtra("alarmSetResult");
                if (alarmSetResult!=null) {
                    Log.e("EquesLog",  "alarmSetResult" +JSON.toJSONString(alarmSetResult));
                    // Results for other devices are ignored by comparing getFrom with the current
                    // object's; a match replaces the working copy, and the screen closes with
                    // result code 16*25 = 400 for the caller to test.
                    if (alarmSetResult.getFrom().equals(equesDeviceAlarmInfo.getFrom())) {
                        equesDeviceAlarmInfo=alarmSetResult;
                        Log.e("EquesLog",  "successsuccesssuccesssuccess");
                        Toast.makeText(context, getResources().getString(R.string.htl_eques_alarm_set_result) , Toast.LENGTH_SHORT).show();
                        HutlonEquesSettingAlarmActivity.this.setResult(16*25);
                        HutlonEquesSettingAlarmActivity.this.finish();

                    }
                }

            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch needs resultCode equal to requestCode, so a cancelled sub-screen, or one
        // returning another code, changes nothing; data is read without a null check, so a
        // matching result must carry extras.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ALARMTIME && resultCode == ALARMTIME){//报警间隔时间
            Bundle result = data.getExtras();
            Log.e("EquesLog", "HutlonEquesSettingAlarm_onActivityResult" +result.getInt("alarmTimeResult"));


            // The new interval is stored first, then the label is redrawn from the stored value
            // with a space before the unit.
            equesDeviceAlarmInfo.setSense_time(result.getInt("alarmTimeResult"));
            alarmTimeTv.setText(equesDeviceAlarmInfo.getSense_time()+
                    " "+getResources().getString(R.string.timeformat_seconds));
            Log.e("EquesLog",  "onActivityResult_ALARMTIME" +JSON.toJSONString(equesDeviceAlarmInfo));


        }
        if (requestCode == ALARMSENSITIVITY && resultCode == ALARMSENSITIVITY){//灵敏度
            Bundle result = data.getExtras();
            Log.e("EquesLog", "HutlonEquesSettingAlarm_onActivityResult" +result.getInt("alarmSensitivityResult"));


            // Sensitivity 1 shows the high label and 2 the low label; any other value keeps the
            // previous label while the object holds the new number.
            equesDeviceAlarmInfo.setSense_sensitivity(result.getInt("alarmSensitivityResult"));
            if (equesDeviceAlarmInfo.getSense_sensitivity() == 1){
                alarmSensitivityTv.setText(getResources().getString(R.string.htl_eques_alrm_monitoring_sensitivity_high));
            }
            else if (equesDeviceAlarmInfo.getSense_sensitivity() == 2){
                alarmSensitivityTv.setText(getResources().getString(R.string.htl_eques_alrm_monitoring_sensitivity_low));
            }
            Log.e("EquesLog",  "onActivityResult_ALARMSENSITIVITY" +JSON.toJSONString(equesDeviceAlarmInfo));


        }
        if (requestCode == ALARMFORMAT && resultCode == ALARMFORMAT){//拍摄内容
            Bundle result = data.getExtras();
            Log.e("EquesLog",  "HutlonEquesSettingAlarm_onActivityResult" +result.getInt("alarmFormatResult"));


            // Switching to photos re-shows the count row with the current capture number, and
            // switching to video hides it; the count itself is kept either way.
            equesDeviceAlarmInfo.setFormat(result.getInt("alarmFormatResult"));
            if (equesDeviceAlarmInfo.getFormat() == 0){
                alarmFormatTv.setText(getResources().getString(R.string.htl_eques_photos));
                alarmPhotoLay.setVisibility(View.VISIBLE);
                alarmPhotoTv.setText(equesDeviceAlarmInfo.getCapture_num()+getResources().getString(R.string.htl_eques_pcs));
            }
            else if (equesDeviceAlarmInfo.getFormat() == 1){
                alarmFormatTv.setText(getResources().getString(R.string.htl_eques_alarm_video));
                alarmPhotoLay.setVisibility(View.GONE);
            }
            Log.e("EquesLog",  "onActivityResult_ALARMFORMAT" +JSON.toJSONString(equesDeviceAlarmInfo));

        }
        if (requestCode == ALARMPHOTO && resultCode == ALARMPHOTO){//拍照数量
            Bundle result = data.getExtras();
            Log.e("EquesLog",  "HutlonEquesSettingAlarm_onActivityResult" +result.getInt("alarmPhotoResult"));


            // A new photo count updates the visible row only when the format is photos (0).
            equesDeviceAlarmInfo.setCapture_num(result.getInt("alarmPhotoResult"));
            if (equesDeviceAlarmInfo.getFormat() == 0){
                alarmFormatTv.setText(getResources().getString(R.string.htl_eques_photos));
                alarmPhotoLay.setVisibility(View.VISIBLE);
                alarmPhotoTv.setText(equesDeviceAlarmInfo.getCapture_num()+getResources().getString(R.string.htl_eques_pcs));
            }
            else if (equesDeviceAlarmInfo.getSense_sensitivity() == 1){
                alarmFormatTv.setText(getResources().getString(R.string.htl_eques_alarm_video));
                alarmPhotoLay.setVisibility(View.GONE);
            }
            Log.e("EquesLog", "onActivityResult_ALARMPHOTO" +JSON.toJSONString(equesDeviceAlarmInfo));


        }
        if (requestCode == ALARMRINGTONE && resultCode == ALARMRINGTONE){//声音提示
            Bundle result = data.getExtras();
            Log.e("EquesLog",  "HutlonEquesSettingAlarm_onActivityResult" +result.getInt("alarmRingtoneResult"));


            // Same ringtone-to-label mapping as init; an unmapped number is stored but the label
            // keeps its old text.
            equesDeviceAlarmInfo.setRingtone(result.getInt("alarmRingtoneResult"));
            switch (equesDeviceAlarmInfo.getRingtone()){
                case 1:
                    alarmRingtoneTv.setText("你是谁呀");
                    break;
                case 2:
                    alarmRingtoneTv.setText("嘟嘟声");
                    break;
                case 3:
                    alarmRingtoneTv.setText("警报声");
                    break;
                case 4:
                    alarmRingtoneTv.setText("尖啸声");
                    break;
                case 5:
                    alarmRingtoneTv.setText("静音");
                    break;
                case 6:
                    alarmRingtoneTv.setText("自定义");
                    break;
                default:
                    break;

            }
            Log.e("EquesLog",  "onActivityResult_ALARMRINGTONE" +JSON.toJSONString(equesDeviceAlarmInfo));


        }
    }
    /**
     * Only onStopTrackingTouch writes to equesDeviceAlarmInfo, so the volume changes once per
     * drag, not on every step; the new value reaches the device only through commitPrompt.
     */
    private class OnSeekBarChangeListenerImp implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            // Progress 0 becomes volume 1, the inverse of the shift in init.
            equesDeviceAlarmInfo.setVolume(seekBar.getProgress() + 1);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
    }
}
