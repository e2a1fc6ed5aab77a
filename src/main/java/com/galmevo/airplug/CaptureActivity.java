package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the camera code scanner, which this host has no camera for: the code in front of
 * the camera is {@link #inView}, which a run sets. Once the page is shown it reads that code and
 * hands it back to the caller as "RESULT" with RESULT_OK; with no code in view it keeps waiting.
 */
public class CaptureActivity extends BaseActivity {

	/** The text of the code the camera sees, or null. */
	public static String inView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView hint = new TextView(this);
		hint.setText(R.string.scan_qr_code);
		setContentView(hint);
		setTitle(R.string.scan_qr_code);
	}

	@Override
	protected void onResume() {
		super.onResume();
		String code = inView;
		if (code == null) {
			return;
		}
		Intent data = new Intent();
		data.putExtra("RESULT", code);
		setResult(RESULT_OK, data);
		finish();
	}
}
