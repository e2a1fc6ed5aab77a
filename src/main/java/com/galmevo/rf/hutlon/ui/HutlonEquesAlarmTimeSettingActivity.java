/*
 * Shows a fixed list of alarm durations in seconds and returns the chosen duration to the caller.
 * onCreate reads the incoming duration, fills initTimeList, then inflates one row per value into
 * equesSettingAlarmLay and ticks the row whose value equals it. Row clicks move the tick and
 * update flagListTime, and the title button returns initTimeList.get(flagListTime). initView
 * depends on initSubView having already set equesSettingAlarmLay.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eques.common.ICVSSUserModule;
import com.eques.icvss.api.ICVSSUserInstance;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

public class HutlonEquesAlarmTimeSettingActivity extends BaseActivity {
    LinearLayout equesSettingAlarmLay;
    /**
     * Selectable durations in seconds. The caller receives the value itself, not its position.
     */
    List<Integer> initTimeList = new ArrayList<Integer>();
    List<View> initViewList = new ArrayList<View>();
    public static ICVSSUserInstance icvss;
    /**
     * Incoming duration. A value that is not in initTimeList leaves every row unticked.
     */
    int alarmTime = 0;
    /**
     * Index of the ticked row. It stays 0 when nothing matches, so submitting untouched with
     * alarmtime 7 returns 1.
     */
    int flagListTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eques_alarm_common_setting);
        // The caller must supply an extras bundle; getExtras() returns null otherwise.
        alarmTime = getIntent().getExtras().getInt("alarmtime");
        initData();
        initView();
        setTitle(getResources().getString(R.string.htl_eques_alrm_auto_time));
        addTitleButton(getResources().getString(R.string.htl_eques_alarm_submit),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // Looks up the value at the ticked index: index 3 sends 10.
                        bundle.putInt("alarmTimeResult", initTimeList.get(flagListTime));
                        intent.putExtras(bundle);
                        // Result code 1 marks a time result, as opposed to code 2 from the
                        // sensitivity screen.
                        setResult(1, intent);
                        finish();
                    }
                });

        icvss = ICVSSUserModule.getInstance(null).getIcvss();
    }

    void initData() {
        initTimeList.add(1);
        initTimeList.add(3);
        initTimeList.add(5);
        initTimeList.add(10);
        initTimeList.add(15);
        initTimeList.add(20);
    }

    void initView() {

        for (int i = 0; i < initTimeList.size(); i++) {
            View view = View.inflate(this, R.layout.item_eques_base, null);
            TextView infoTV = (TextView) subFindViewById(R.id.item_eques_info, view);
            // The label is the number followed by the localized seconds word.
            infoTV.setText(initTimeList.get(i).toString() + " " + getResources().getString(R.string.timeformat_seconds));
            initViewList.add(view);
            // alarmTime is an int, so the Integer unboxes and the comparison is by value:
            // alarmtime 10 ticks index 3.
            if (initTimeList.get(i) == alarmTime) {
                ImageView infoTY = (ImageView) subFindViewById(R.id.item_eques_choice, view);
                infoTY.setVisibility(View.VISIBLE);
                flagListTime = i;
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The order is clear then set, so re-clicking the ticked row keeps it ticked.
                    View view1 = initViewList.get(flagListTime);
                    ImageView infoTY = (ImageView) subFindViewById(R.id.item_eques_choice, view1);
                    infoTY.setVisibility(View.GONE);
                    ImageView infoTYY = (ImageView) subFindViewById(R.id.item_eques_choice, view);
                    infoTYY.setVisibility(View.VISIBLE);
                    // Looks up the clicked row's position by identity, because View inherits
                    // Object.equals.
                    for (int j = 0; j < initViewList.size(); j++) {
                        if (initViewList.get(j).equals(view)) {
                            flagListTime = j;
                            break;
                        }

                    }
                }
            });
            equesSettingAlarmLay.addView(view);
        }
    }


    @Override
    protected void initSubView() {
        super.initSubView();
        equesSettingAlarmLay = (LinearLayout) subFindViewById(R.id.eques_alarm_common_setting_lay);
        setSubViewOnClickListener(equesSettingAlarmLay);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);
        switch (view.getId()) {
        }
    }
}
