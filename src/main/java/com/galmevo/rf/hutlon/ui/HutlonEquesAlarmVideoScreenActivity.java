/*
 * Displays the alarm video screen layout and adds no behaviour of its own beyond BaseActivity.
 */
package com.galmevo.rf.hutlon.ui;

import android.os.Bundle;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class HutlonEquesAlarmVideoScreenActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_video_screen);
    }
}
