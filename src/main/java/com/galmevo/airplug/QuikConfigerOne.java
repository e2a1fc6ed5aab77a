/*
 * Opens the quick-configuration flow: it reads dev_sn from the intent and passes it to
 * QuikConfigerTwo when the next button is pressed. It stores itself in a static field so a later
 * step can finish it.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class QuikConfigerOne extends BaseActivity {

	private Bundle Extras;
	long dev_sn;
	/**
	 * Set in onCreate; QuikConfigerThree finishes this screen through it when configuration ends
	 * or is cancelled.
	 */
	public static QuikConfigerOne qconfigOne;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quik_configer_one);
		setTitleVisibility(true);
		qconfigOne = this;
		setTitle(getString(R.string.quik_configer) + "-" + getString(R.string.quik_configer_pre));

		Extras = this.getIntent().getExtras();
		if (Extras != null) {
			// dev_sn stays 0 when there are no extras or the key is absent.
			dev_sn = Extras.getLong("dev_sn", 0);
		}
	}

	@Override
	protected void onStart() {
		
		super.onStart();
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		Button btn = (Button) this.findViewById(R.id.button_next);
		this.setSubViewOnClickListener(btn);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View view) {
		super.baseViewOnClickListerCallBack(view);
		switch (view.getId()) {
		case R.id.button_next:
			Intent intent = new Intent(QuikConfigerOne.this,
					QuikConfigerTwo.class);
			intent.putExtra("dev_sn", dev_sn);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onResume() {
		
		super.onResume();
	}

	@Override
	public void onStop() {
		
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Cleared only if it still points to this instance, so destroying an older screen does not
		// unset a newer one.
		if (qconfigOne == this) {
			qconfigOne = null;
		}
		super.onDestroy();
	}


}
