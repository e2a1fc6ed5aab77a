package com.ez;

import android.app.Activity;
import android.os.Bundle;
import android.view.SurfaceView;

/**
 * The camera's capture page opened from EzTestEntity: a plain preview surface, as the phone's
 * camera is a device that is not rebuilt here.
 */
public class EZCaptureActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new SurfaceView(this));
	}
}
