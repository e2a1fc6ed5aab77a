package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Passes on to the page whose class name comes in the "class" extra, with the same extras (the
 * device handle), and closes.
 */
public class BridgeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		String className = extras == null ? null : extras.getString("class");
		if (!TextUtils.isEmpty(className)) {
			Intent intent = new Intent();
			intent.setClassName(this, className);
			intent.putExtras(extras);
			startActivity(intent);
		}
		finish();
	}
}
