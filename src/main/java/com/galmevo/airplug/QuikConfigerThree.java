/*
 * Runs the last configuration step: a progress bar that fills over 120 one-second ticks, and a
 * list of LAN devices that were not in the probe list when the screen opened. Runnable and Handler
 * take turns: each tick sends a message, and the handler reposts the tick until progress reaches
 * 100, when smart config is stopped. Device-change callbacks call setLanDev, and if dev_sn appears
 * as a new device, stopCon stops configuration and finishes this screen and the earlier steps.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;

public class QuikConfigerThree extends BaseActivity {

	private Bundle Extras;
	private long dev_sn;
	private TextView text_lan_dev;
	private Button cancle_butt;
	private ProgressBar config_pro;
	private LanDevInfo[] lan_dev;
	/**
	 * Probe list taken in onCreate; setLanDev leaves out devices already in it.
	 */
	private LanDevInfo[] base_dev;
	/**
	 * Set by stopCon so that the 120th tick does not stop the config again or report completion.
	 */
	protected boolean isCancle = false;
	private String lan_dev_str = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quik_configer_three);
		setTitleVisibility(true);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
		setTitle(getString(R.string.quik_configing));
		Extras = this.getIntent().getExtras();
		if (Extras != null) {
			dev_sn = Extras.getLong("dev_sn", 0);
			Log.Annotation.e("configer_three  " + "设备 Handle ： dev_sn = "
					+ dev_sn);
		}
		// The first tick is posted at once; later ticks are reposted by the handler.
		handler.post(updateProgress);
		initBaseScanDevices();
	}

	private void initBaseScanDevices() {
		base_dev = CLib.ClGetProbeList();
	}

	@Override
	protected void onStart() {
		
		super.onStart();
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		text_lan_dev = (TextView) this.findViewById(R.id.text_lan_dev);
		cancle_butt = (Button) this.findViewById(R.id.button_cancle_configer);
		config_pro = (ProgressBar) this
				.findViewById(R.id.configer_progressBar);
		this.setSubViewOnClickListener(cancle_butt);

	}

	@Override
	protected void baseViewOnClickListerCallBack(View view) {
		super.baseViewOnClickListerCallBack(view);
		switch (view.getId()) {
		case R.id.button_cancle_configer:
			stopCon();

		}
	}

	protected void stopCon() {
		isCancle = true;
		CLib.ClStopSmartConfig();
		// The earlier step screens are finished through their static instance fields, so the whole
		// flow closes.
		if (QuikConfigerOne.qconfigOne != null)
			QuikConfigerOne.qconfigOne.finish();
		QuikConfigerTwo.qConfigerT.finish();
		QuikConfigerWifi.qConfigW.finish();
		finish();
	}
	
	/**
	 * Returns true when sn is not in the snapshot, or when no snapshot was taken, and false when
	 * it was already present.
	 */
	private boolean isDeviceExist(long sn)
	{
		if (base_dev == null)
			return true;
		else
		{
			for (int i = 0; i < base_dev.length; i++)
				if (sn == base_dev[i].dev_sn)
				    return false;
		}
		return true;
	}
	
	protected void setLanDev() {
		lan_dev_str = "";
		lan_dev = CLib.ClGetProbeList();
		if (null != lan_dev) {
			for (int i = 0; i < lan_dev.length; i++){
				if (isDeviceExist(lan_dev[i].dev_sn))
				{
				    // The target device showing up as new ends configuration; the loop still goes
				    // on to list the other devices.
				    if (dev_sn == lan_dev[i].dev_sn)
					{
						stopCon();
						AlertToast.showAlert(this, getString(R.string.quik_config_suc));
					}
					// Only devices with run mode 1 or 2 and type 3 are added to the text.
					if ((lan_dev[i].dev_run_mode == 1
							|| lan_dev[i].dev_run_mode == 2) &&
							(lan_dev[i].dev_type == 3))
						lan_dev_str += lan_dev[i].dev_sn + "\n";
			    }
			}
		}
		// With nothing to list, the text says scanning is still going on.
		if (lan_dev_str.equals(""))
			text_lan_dev.setText(getString(R.string.slave_in_scan));
		else
			text_lan_dev.setText(getString(R.string.slave_scan_dev)+"\n" + lan_dev_str);
	}


	@Override
	protected void onResume() {
		
		super.onResume();
	}

	@Override
	public void onStop() {
		
		super.onStop();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			config_pro.setProgress(msg.arg1);
			// Each message below 100 reposts the runnable after 1000 ms, which gives one tick per second.
			if (msg.arg1 < 100)
				handler.postDelayed(updateProgress, 1000);
		}
	};

	Runnable updateProgress = new Runnable() {
		int tick = 0;

		@SuppressLint("HandlerLeak")
		@Override
		public void run() {
			tick++;
			Message msg = handler.obtainMessage();
			// Integer scale from 120 ticks to 100: tick 60 gives 50, and tick 120 gives 100, which
			// ends the reposting.
			msg.arg1 = tick * 100 / 120;// 120s
			handler.sendMessage(msg);
			// At the last tick, config is stopped here unless the user already cancelled.
			if (tick == 120 && !isCancle) {
				int ret = CLib.ClStopSmartConfig();
				Log.CLib.i(String.format("配置完成, ret=%d", ret));
				cancle_butt.setText(getString(R.string.quik_config_completed));
				AlertToast.showAlert(QuikConfigerThree.this, getString(R.string.quik_config_comp));
				handler.removeCallbacks(updateProgress);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			
			// Removes every pending tick and message, so the progress loop ends when back is
			// pressed.
			handler.removeCallbacksAndMessages(null);
			updateProgress = null;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onBackBtnClick() {
		// The title back button stops the progress loop the same way before finishing.
		handler.removeCallbacksAndMessages(null);
		updateProgress = null;
		finish();
	};

	@Override
	public void CallbackHandler(int event, int obj_handle, int callback_handle) {
		super.CallbackHandler(event, obj_handle, callback_handle);
		// Only device-change events refresh the device list.
		if (event == CLib.LDPE_DEVICE_CHANGED)
			setLanDev();
	}	
}
