/*
 * Removes the device named by the "bid" intent extra when its delete view is tapped. onCreate
 * reads the id and stores the shared ICVSS instance in a static field. initSubView wires the
 * delete view, and the click callback sends the delete request and closes the screen.
 */
package com.galmevo.rf.hutlon.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.eques.common.ICVSSUserModule;
import com.eques.icvss.api.ICVSSUserInstance;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class HutlonEquesSettingManager extends BaseActivity{

	public static ICVSSUserInstance icvss;
	TextView equesSettingManagerDelete;
	String bid ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eques_setting_manager);
		setTitleVisibility(false);
		bid = getIntent().getStringExtra("bid");
		Log.e("hao", "sssssssssssssssssss"+bid);
		icvss = ICVSSUserModule.getInstance(null).getIcvss();
	}
	@Override
	protected void initSubView() {
		super.initSubView();
		equesSettingManagerDelete = (TextView)subFindViewById(R.id.eques_setting_manager_delete);
		setSubViewOnClickListener(equesSettingManagerDelete);
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		switch (v.getId()) {
		case R.id.eques_setting_manager_delete:
			// Uses the id read in onCreate, and the screen closes as soon as this call returns.
			icvss.equesDelDevice(bid);
			finish();
			break;
		default:
			break;
		}
	}
}
