/*
 * Shows one checkbox for the LAN-users-management enable flag of the device named by the intent's
 * handle. onResume and every info-modify callback reload the device and set the checkbox from
 * lum_info.enable. A tap sends ClLanuserCtrl with the opposite of the device's current flag, and
 * the checkbox follows the device once the next info-modify refresh arrives.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;

/**
 * 已过时
 * 智能安防设置
 *
 */
@Deprecated
public class IntelligentSafetyActivity extends BaseActivity {
	private static final byte ACT_DISABLE = 0;
	private static final byte ACT_ENABLE = 1;

	private CheckBox mCbEnable;
	// 当前智能安防的设备
	private DevInfo mDev;
	private int mHandle;
	private byte mCurAction = ACT_ENABLE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtras();
		setContentView(R.layout.activity_intelligent_safety_setting);
	}

	private void getExtras() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			mHandle = bundle.getInt("handle", 0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshData();
		refreshUI();
	}

	@Override
	protected void initSubView() {
		setTitle(getString(R.string.linage_intelligent_safety));
		mCbEnable = (CheckBox) findViewById(R.id.cb_intelligent_safety_enable);
		setSubViewOnClickListener(mCbEnable);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if (v.getId() == R.id.cb_intelligent_safety_enable) {
			handleSwitch();
		}
	}

	// 切换当前的启用状态
	private void handleSwitch() {
		// If the device, its UDP info or its LAN-user info is missing, or the feature is
		// unsupported, the tap sends nothing and the checkbox keeps its toggled state.
		if (mDev != null && mDev.com_udp_info != null && mDev.com_udp_info.support_lanusers_manage
				&& mDev.com_udp_info.lum_info != null) {
			// The action comes from the device's flag, not from the checkbox, so a checkbox that
			// is out of step still sends the real opposite.
			mCurAction = !mDev.com_udp_info.lum_info.enable ? ACT_ENABLE : ACT_DISABLE;
			int ret = CLib.ClLanuserCtrl(mHandle, (byte) 1, mCurAction);
			Log.Activity.d("ClLanuserCtrl ret:" + ret);
		}
	}

	private void refreshData() {
		mDev = MyUtils.getDevByHandle(mHandle, isPhoneUser);
	}

	private void refreshUI() {
		if (mDev != null && mDev.com_udp_info != null && mDev.com_udp_info.support_lanusers_manage
				&& mDev.com_udp_info.lum_info != null) {
			boolean enable = mDev.com_udp_info.lum_info.enable;
			mCbEnable.setChecked(enable);
		}
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int callback_handle) {
		super.CallbackHandler(event, obj_handle, callback_handle);
		// Any info-modify event refreshes the screen, whatever obj_handle it carries.
		if (event == CLib.UE_INFO_MODIFY) {
			refreshData();
			refreshUI();
		}
	}
}
