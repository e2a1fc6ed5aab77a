/*
 * Offers two ways to set up the gateway's external network, wired and wireless. Each opens
 * RFGWNetworkSettingsActivity for the same device handle read from the launching intent, with
 * ActivityShowType 1 for the wired button and 2 for the wireless one.
 */
package com.galmevo.rf;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Log;
import com.ixnezo.view.BaseButton;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class RFGWOutsideSettingActivity extends BaseActivity {

		/**
		 * Handle from the "handle" extra, 0 if it is missing; it is forwarded to the next page and
		 * used to filter callbacks.
		 */
		private int mHandle;
		
		private BaseButton mLines;
		private BaseButton mWifi;
		private LinearLayout mLineLayout;
		private LinearLayout mWifiLayout;
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			getIntentData();
			setContentView(R.layout.activity_rfgw_s4_outside_setting);
			
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
		}
		
		private void getIntentData() {
			Bundle bundle = this.getIntent().getExtras();
			if(bundle == null) return;
			mHandle = bundle.getInt("handle", 0);
		}
		
		@Override
		protected void initSubView() {
			setTitle(getString(R.string.rf_gw_s4_outside_setting));
			
			mLines = (BaseButton)findViewById(R.id.rfgw_s4_outside_setting_lines);
			mWifi = (BaseButton)findViewById(R.id.rfgw_s4_outside_setting_wifi);
			mLineLayout = (LinearLayout)findViewById(R.id.rfgw_s4_outside_lines_layout);
			mWifiLayout = (LinearLayout)findViewById(R.id.rfgw_s4_outside_wifi_layout);
			
			setSubViewOnClickListener(mLines);
			setSubViewOnClickListener(mWifi);
			
			// Both buttons share shape 3 and style 2 and differ only in their images.
			mLines.setShape(3);
			mLines.setStyle(2);
			mLines.setImageRid(R.drawable.rfgw_s5_line);
			mWifi.setShape(3);
			mWifi.setStyle(2);
			mWifi.setImageRid(R.drawable.rfgw_s5_wireless);
		}
		
		@Override
		protected void baseViewOnClickListerCallBack(View v) {
			// Buttons are told apart by view id; a click on any other view builds the bundle but
			// opens nothing.
			Bundle bundle = new Bundle();
			bundle.putInt("handle", mHandle);
			if(v.getId() == R.id.rfgw_s4_outside_setting_lines){
				bundle.putInt("ActivityShowType", 1);
				UIHelper.showPage(RFGWOutsideSettingActivity.this, RFGWNetworkSettingsActivity.class, bundle);
			}else if(v.getId() == R.id.rfgw_s4_outside_setting_wifi){
				bundle.putInt("ActivityShowType", 2);
				UIHelper.showPage(RFGWOutsideSettingActivity.this, RFGWNetworkSettingsActivity.class, bundle);
			}
		}
		
		@Override
		protected void CallbackHandler(int event, final int obj_handle, int err_no) {
			super.CallbackHandler(event,obj_handle,err_no);
			if(!(obj_handle == mHandle)) 
				return;
			// Only events for this page's device are logged, with event, handle and error number.
			Log.Activity.d("wifi manage event:"+event+", obj_handle:"+obj_handle+", err_no:"+err_no);
		}
}
