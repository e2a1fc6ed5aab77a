/*
 * Activity that shows the alarm-setting layout, keeps the bid extra from its launch intent and
 * replaces the static icvss field with the module's current instance; clicks get only the base
 * class handling.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.eques.common.ICVSSUserModule;
import com.eques.icvss.api.ICVSSUserInstance;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class HutlonEquesSettingAlarm extends BaseActivity {
    String bid;
    /**
     * Static, so all instances of this activity share one reference, overwritten on each onCreate.
     */
    public static ICVSSUserInstance icvss;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eques_alarm_setting);
        setTitle("我的设备");
        Intent intent = getIntent();
        bid = intent.getStringExtra("bid");
        icvss = ICVSSUserModule.getInstance(null).getIcvss();
    }
    @Override
    protected void initSubView() {
        super.initSubView();

    }
    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        v.getId();
    }
}
