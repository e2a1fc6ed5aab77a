package com.galmevo.airplug;

import android.os.Bundle;
import android.widget.TextView;

/**
 * The lamp's smart on or sleep timer page: "type" is true for the on timer, false for the sleep
 * timer.
 */
public class SmartOnOrSleepActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean isOn = getIntent().getBooleanExtra("type", true);
		int titleId = isOn ? R.string.airplug_alarm_smart_on : R.string.v3_smart_sleep;
		TextView content = new TextView(this);
		content.setText(titleId);
		setContentView(content);
		setTitle(titleId);
	}
}
