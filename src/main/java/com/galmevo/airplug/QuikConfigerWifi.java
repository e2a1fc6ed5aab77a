/*
 * Collects a Wi-Fi name and password and passes them to the native library's smart-config call so
 * a device can be configured for that network. onCreate reads the device serial from the intent.
 * onStart checks that the phone is on Wi-Fi and prefills the SSID, or closes the screen if it is
 * not. The configure button leads to toQuikTwoPage, which starts smart config and, on a zero
 * result, opens the next step with the same serial.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.WifiConnect;
import com.ixnezo.view.AlertToast;

public class QuikConfigerWifi extends BaseActivity {
	private Bundle Extras;
	private long dev_sn;
	private TextView texv_ssid;
	private NetworkInfo net_info;
	private ConnectivityManager cm;
	private int ConnectivityType;
	private String wifi_ssid;
	private WifiConnect wifiConnect;
	private TextView texv_pwd;
	/**
	 * Set to the current instance in onCreate and never cleared in this class.
	 */
	public static QuikConfigerWifi qConfigW;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.quik_configer_page);
		setTitleVisibility(true);

		qConfigW = QuikConfigerWifi.this;
		setTitle(this.getString(R.string.quik_configer) + "-" + this.getString(R.string.quik_config_begin));
		Extras = getIntent().getExtras();
		if (null != Extras) {
			// Defaults to 0 when the extra is absent; without any extras bundle the field also
			// stays 0.
			dev_sn = Extras.getLong("dev_sn", 0);
		}
		wifiConnect = new WifiConnect(QuikConfigerWifi.this);

		cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);		

	}

	@Override
	protected void onStart() {
		super.onStart();
		net_info = cm.getActiveNetworkInfo();

		if (null == net_info) {
			// With no active network the type becomes 0, which is TYPE_MOBILE, so the Wi-Fi check
			// below rejects it and the screen closes.
			ConnectivityType = 0;
		} else {
			ConnectivityType = net_info.getType();
		}

		if (ConnectivityType == ConnectivityManager.TYPE_WIFI) {
			wifi_ssid = wifiConnect.getSSID();
			// Needs texv_ssid to have been assigned by initSubView before onStart runs.
			texv_ssid.setText(wifi_ssid);
		} else {
			AlertToast.showAlert(QuikConfigerWifi.this, getString(R.string.quik_no_wifi));
			finish();
		}

	}

	@Override
	protected void initSubView() {
		super.initSubView();
		texv_ssid = (TextView) findViewById(R.id.editText_ssid);
		texv_pwd = (TextView) findViewById(R.id.editText_ssid_pwd);
		Button bt_cfg = (Button) findViewById(R.id.button_configer);
		setSubViewOnClickListener(bt_cfg);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		if (v.getId() == R.id.button_configer)
			toQuikTwoPage();

	}

	protected void toQuikTwoPage() {
		String pwd = texv_pwd.getText().toString();
		String ss = texv_ssid.getText().toString();
		// Only an empty SSID is rejected; the password is passed on as typed, even when empty.
		if (ss.equals("")) {
			AlertToast.showAlert(QuikConfigerWifi.this, getString(R.string.quik_config_null_ssid));
		} else {
			int ret = -1;
			ret = CLib.ClStartSmartConfig(ss, pwd);

			// Any nonzero result shows the failure toast and keeps the user on this page.
			if (ret == 0) {
				Log.CLib.i("\u914d\u7f6e\u4fe1\u606f\u53d1\u9001\u6210\u529f\uff1a ret = " + ret);
				Intent intent = new Intent(QuikConfigerWifi.this, QuikConfigerThree.class);
				// Forwards the serial read in onCreate so the next step works on the same device.
				intent.putExtra("dev_sn", dev_sn);
				startActivity(intent);
			} else {
				AlertToast.showAlert(QuikConfigerWifi.this, getString(R.string.quik_confige_fail));
			}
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
}
