/*
 * Starts learning a remote code for one key as soon as the page opens, then waits for the device
 * to report the result. showThisPage packs the handle, key id, edit flag and name into the intent,
 * and onCreate reads them and calls ClAcStartLearnKey, closing at once with an error if it returns
 * nonzero. Device callbacks for this handle end the page. Busy or timeout shows a failure message;
 * success stores the name with the device's key state and also closes WuKongLearnActivity. Back
 * stops learning before closing.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;

public class WuKongLearnWaitActivity extends BaseActivity {
	
	private int handle;
	private byte key_id;
	private String key_name;
	private boolean is_edit;
	
	public static void showThisPage(Context context, int handle, byte key_id, boolean is_edit, String key_name) {
		Bundle bd = new Bundle();
		bd.putInt("handle", handle);
		bd.putByte("key_id", key_id);
		bd.putBoolean("is_edit", is_edit);
		bd.putString("key_name", key_name);
		
		Intent intent = new Intent(context, WuKongLearnWaitActivity.class);
		intent.putExtras(bd);
		context.startActivity(intent);
	}
	
	private void getExtraData() {
		Bundle bundle = getIntent().getExtras();
		handle = bundle.getInt("handle");
		key_id = bundle.getByte("key_id");
		key_name = bundle.getString("key_name");
		is_edit = bundle.getBoolean("is_edit");
		
		// A null name becomes "" because String.replace would throw when given a null replacement.
		if (key_name == null) {
			key_name = "";
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		getExtraData();
		setContentView(R.layout.activity_wukong_learn_wait);
		setTitle(getString(R.string.wukong_learn_wait_page_title));

		int ret = CLib.ClAcStartLearnKey(handle, key_id);
		if(ret!=0){
			CLib.showRSErro(this, ret);
			finish();
		}
	}

	@Override
	protected void initSubView()
	{
		super.initSubView();
	}

	@Override
	public void onBackPressed() {
		if (!handleBackClick()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onBackBtnClick() {
		if (!handleBackClick()) {
			super.onBackBtnClick();
		}
	}
	
	/**
	 * Always returns true, so the base back handling never runs. A press while already finishing
	 * does nothing.
	 */
	private boolean handleBackClick() {
		if (isFinishing()) {
			return true;
		}
		CLib.ClAcStopLearnKey(handle, key_id);
		finish();
		return true;
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no)
	{
		super.CallbackHandler(event, obj_handle, err_no);
		if (obj_handle != handle || isFinishing()) {
			return;
		}
		
		switch (event) {
		// learning failed
		case CLib.SAE_LEARN_KEY_DEV_BUSY:
		case CLib.SAE_LEARN_KEY_WAIT_TIME_OUT:{
			showPageAlert(false);
			finish();
		} break;
		// learning succeeded
		case CLib.SAE_LEARN_KEY_SUCCESSED:{
			showPageAlert(true);
			DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
			if(devInfo != null && devInfo.airPlug != null){
				// The name and state are saved only if the device is still known.
				CLib.ClAcSetKeyInfoV2(handle, key_id, key_name, (byte) 41, devInfo.airPlug.key_stat);
			}
			// Closes the naming page too, so back does not return to it after success.
			ActivityManagement.getInstance().finishActivity(WuKongLearnActivity.class);
			finish();
		} break;
		}
	}
	
	private void showPageAlert(boolean ok) {
		String msg = "";
		if (is_edit) {
			msg = getString(ok ? R.string.wukong_edit_learn_key_success : R.string.wukong_edit_learn_key_failed);
		} else {
			msg = ok ? getString(R.string.wukong_learn_fuc_success).replace("XX", key_name): getString(R.string.wukong_create_fuc_failed).replace("XX", key_name);
		}
		AlertToast.showAlertCenter(this, msg);
	}
	
}
