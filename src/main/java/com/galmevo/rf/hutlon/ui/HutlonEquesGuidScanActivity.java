package com.galmevo.rf.hutlon.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/**
 * Guide page of the door-bell camera's add flow: how to let the camera scan the code on the
 * phone.
 */
public class HutlonEquesGuidScanActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView guide = new TextView(this);
        guide.setGravity(Gravity.CENTER);
        guide.setText(R.string.htl_guide_look_sn_watch);
        setContentView(guide);
        setTitleVisibility(true);
        setTitle(getString(R.string.htl_guide_oh));
    }
}
