package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Tells that a scanned QR code could not be used, on the scan result page's layout, with a
 * button back.
 */
public class ScanQrFailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_add_dev_tip);
		setTitle(R.string.scan_qr_code);

		((TextView) findViewById(R.id.tv_scan_invite_result_title)).setText(R.string.scan_invite_scan_failed);
		((TextView) findViewById(R.id.tv_scan_invite_result_tip)).setText(R.string.scan_invite_scan_failed_tip);
		Button back = (Button) findViewById(R.id.btn_scan_invite_result_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
