/*
 * Shows a two-row single-choice list of alarm sensitivities and returns the chosen row to the
 * caller. onCreate reads the incoming 1-based sensitivity, fills the labels, then builds one
 * inflated row per label inside equesSettingAlarmLay and ticks the matching row. flagListTime is
 * shared state: the row click handlers move it to the clicked row, and the title button reads it
 * to build the result. initView depends on initSubView having already set equesSettingAlarmLay.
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

public class HutlonEquesAlarmSensitivitySettingActivity extends BaseActivity {

    /**
     * Container that receives the rows; it must be non-null before initView adds to it.
     */
    LinearLayout equesSettingAlarmLay;
    /**
     * Row labels in display order: index 0 is high, index 1 is low, and they are reported to the
     * caller as 1 and 2.
     */
    List<String> initSensitivityList = new ArrayList<String>();
    List<View> initViewList = new ArrayList<View>();
    public static ICVSSUserInstance icvss;
    /**
     * Incoming 1-based sensitivity. Any value other than 1 or 2 leaves no row ticked.
     */
    int alarmTime = 0;
    /**
     * Index of the ticked row in initViewList. It starts at 0, so submitting with no match and no
     * click returns 1.
     */
    int flagListTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eques_alarm_common_setting);
        // The caller must pass an extras bundle here, because getExtras() returns null when there
        // are no extras.
        alarmTime = getIntent().getExtras().getInt("alarmsensitivity");
        initData();
        initView();
        setTitle(getResources().getString(R.string.htl_eques_alrm_monitoring_sensitivity));
        addTitleButton(getResources().getString(R.string.htl_eques_alarm_submit),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // Converts the index back to the caller's 1-based scale: ticking low
                        // (index 1) sends 2.
                        bundle.putInt("alarmSensitivityResult", flagListTime + 1);
                        intent.putExtras(bundle);
                        // Result code 2 identifies this screen's result; the time screen uses 1.
                        setResult(2, intent);
                        finish();
                    }
                });

        icvss = ICVSSUserModule.getInstance(null).getIcvss();
    }

    void initData() {
        initSensitivityList.add(getResources().getString(R.string.htl_eques_alrm_monitoring_sensitivity_high));
        initSensitivityList.add(getResources().getString(R.string.htl_eques_alrm_monitoring_sensitivity_low));
    }

    void initView() {
        for (int i = 0; i < initSensitivityList.size(); i++) {
            View view = View.inflate(this, R.layout.item_eques_base, null);
            TextView infoTV = (TextView) subFindViewById(R.id.item_eques_info, view);
            infoTV.setText(initSensitivityList.get(i));
            initViewList.add(view);
            // Compares the 1-based incoming value against the 0-based loop index: alarmsensitivity
            // 2 ticks row i = 1.
            if (i + 1 == alarmTime) {
                ImageView infoTY = (ImageView) subFindViewById(R.id.item_eques_choice, view);
                infoTY.setVisibility(View.VISIBLE);
                flagListTime = i;
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hides the old tick before showing the new one. When the already-ticked row
                    // is clicked again, it ends up ticked.
                    View view1 = initViewList.get(flagListTime);
                    ImageView infoTY = (ImageView) subFindViewById(R.id.item_eques_choice, view1);
                    infoTY.setVisibility(View.GONE);
                    ImageView infoTYY = (ImageView) subFindViewById(R.id.item_eques_choice, view);
                    infoTYY.setVisibility(View.VISIBLE);
                    // Finds the clicked row's index by scanning initViewList. View does not
                    // override equals, so this is an identity match.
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
