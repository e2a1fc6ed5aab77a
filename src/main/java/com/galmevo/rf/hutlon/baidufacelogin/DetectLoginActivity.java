package com.galmevo.rf.hutlon.baidufacelogin;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the face sign-in page of the face service, which is not available here: it closes
 * at once without a result, so no face check passes and the caller falls back to the password.
 */
public class DetectLoginActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
