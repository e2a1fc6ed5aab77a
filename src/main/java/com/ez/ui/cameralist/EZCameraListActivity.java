/*
 * Shows a single ListView whose adapter is filled from the EZ SDK device list. The fetch runs in
 * an AsyncTask, so the network call stays off the main thread and the adapter is only touched in
 * onPostExecute on the UI thread.
 */
package com.ez.ui.cameralist;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the EZ cameras of the signed-in account: name and online state, one row each.
 */
public class EZCameraListActivity extends Activity {
	private static final int PAGE_SIZE = 20;

	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView list = new ListView(this);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		list.setAdapter(mAdapter);
		setContentView(list);
		new AsyncTask<Void, Void, List<EZDeviceInfo>>() {
			@Override
			protected List<EZDeviceInfo> doInBackground(Void... params) {
				try {
					// Only the first page (index 0, PAGE_SIZE entries) is requested; a
					// BaseException turns into null so onPostExecute can tell a failure from an
					// empty list.
					return EZOpenSDK.getInstance().getDeviceList(0, PAGE_SIZE);
				} catch (BaseException e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<EZDeviceInfo> result) {
				// Cleared before the null check, so a failed load shows an empty list plus the
				// toast.
				mAdapter.clear();
				if (result == null) {
					Toast.makeText(EZCameraListActivity.this, "Could not load the camera list", Toast.LENGTH_LONG).show();
					return;
				}
				for (int i = 0; result != null && i < result.size(); i++) {
					EZDeviceInfo info = result.get(i);
					mAdapter.add(info.getDeviceName() + " (" + info.getDeviceSerial() + ") "
							+ (info.getStatus() == 1 ? "online" : "offline"));
				}
			}
		}.execute();
	}
}
