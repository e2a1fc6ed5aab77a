package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for the camera code scanner, which this host has no camera for: the code that the
 * scanner would read is typed in, and OK hands it back to the caller as "RESULT" with RESULT_OK.
 */
public class CaptureActivity extends BaseActivity {

	private EditText mEtCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mEtCode = new EditText(this);
		mEtCode.setHint(R.string.scan_qr_code);
		root.addView(mEtCode);
		Button ok = new Button(this);
		ok.setText(R.string.common_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = mEtCode.getText().toString().trim();
				if (TextUtils.isEmpty(code)) {
					return;
				}
				Intent data = new Intent();
				data.putExtra("RESULT", code);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		root.addView(ok);
		setContentView(root);
		setTitle(R.string.scan_qr_code);
	}
}
