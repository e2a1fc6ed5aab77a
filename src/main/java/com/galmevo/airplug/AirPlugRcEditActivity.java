/*
 * Lets the user check a device's remote-control panel, rename it and open the code-matching page.
 * onCreate takes the device handle from the intent, looks up the device and its airPlug, and
 * finishes at once if there is none. initSubView fills in the serial number, which cannot be
 * edited, and the current panel name. Clicking the match button forwards this page's own extras to
 * the match page, then sends the edited name to the native library if it is not empty.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.CountDownTimer;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;

public class AirPlugRcEditActivity extends BaseActivity {
	/**
	 * Countdown length in milliseconds; each one-second tick shows the whole seconds left, e.g.
	 * 7400 ms left shows 7.
	 */
	private final long COUNTDOWN_TIME = 10 * 1000;
	private DevInfo dev;
	private int handle = 0;
	private AirPlug airPlug;
	private EditText editSn, editName;
	private Button btnMatch;
	private CountDownTimer cdTimer;
	private boolean isConnectingServer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();

		// Returning before setContentView means no layout is built without a device; initSubView
		// reads dev.sn and airPlug.priv_rc.name with no null checks.
		if (!refreshData()) {
			Log.Activity.e("error param");
			finish();
			return;
		}
		setContentView(R.layout.activity_airplug_rc_edit_page);
		this.setTitle("匹配遥控器类型");
		setMatchBtnTxt();
	}

	private void getExtraData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// getInt gives 0 when the key is absent, the same value handle already holds by
			// default.
			handle = bundle.getInt("handle");
		}
	}

	private boolean refreshData() {
		// An unknown handle gives a null dev, and airPlug then keeps its earlier value, which is
		// null on the first call.
		dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (dev != null) {
			airPlug = dev.airPlug;
		}
		return airPlug != null ? true : false;
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		editSn = (EditText) findViewById(R.id.edit_airplug_sn);
		editName = (EditText) findViewById(R.id.edit_rc_panel_name);
		btnMatch = (Button) findViewById(R.id.btn_begin_match);

		AppStyleManager.setBtnClickSelectorStyle(this, btnMatch);
		AppStyleManager.setEditTextStyle(this, editSn, editName);

		setSubViewOnClickListener(btnMatch);
		editSn.setText(String.valueOf(dev.sn));
		editName.setText(airPlug.priv_rc.name);
		// TYPE_NULL stops the soft keyboard from editing the serial number.
		editSn.setInputType(EditorInfo.TYPE_NULL);
	}

	/**
	 * While the device is offline, this disables the match button and starts one countdown. Each
	 * tick shows the seconds left and checks again, restoring the button as soon as the device is
	 * online. On timeout it restores the button and shows a poor-connection toast. cdTimer is
	 * created only when null, so a later call while it exists starts no new timer.
	 */
	private void checkDevStatus() {
		// if device is not connect to server, disable some function
		if (!isConnectServer()) {
			btnMatch.setEnabled(false);
			isConnectingServer = true;
			if (cdTimer == null) {
				cdTimer = new CountDownTimer(COUNTDOWN_TIME, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						btnMatch.setText(String.format(getString(R.string.edit_connect_server), String.valueOf(millisUntilFinished / 1000)));
						if (isConnectServer()) {
							setOriginalState();
							cdTimer.cancel();
						}
					}

					@Override
					public void onFinish() {
						setOriginalState();
						AlertToast.showAlertCenter(AirPlugRcEditActivity.this, getString(R.string.v3_edit_page_poor_connect));
					}

					public void setOriginalState() {
						isConnectingServer = false;
						btnMatch.setEnabled(true);
						setMatchBtnTxt();
					}
				};
				cdTimer.start();
			}
		}
	}

	private void setMatchBtnTxt() {
		btnMatch.setText("开始匹配机顶盒遥控器编码");
	}

	private boolean isConnectServer() {
		SlaveStatInfo info = CLib.clLookupSlaveStatInfo(handle);
		// The device counts as online only when a status record exists and its onlinetime is
		// nonzero.
		return info != null && info.onlinetime != 0 ? true : false;
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		switch (v.getId()) {

		case R.id.btn_begin_match:
			// The match page is opened before the rename request is sent; both use the same
			// handle.
			showRcMatchPage();
			saveEditName();
			break;
		default:
			break;
		}
	}

	private void saveEditName() {
		String newName = editName.getEditableText().toString();
		// An empty field leaves the name unchanged, and a failed rename is only logged.
		if (!TextUtils.isEmpty(newName)) {
			int ret = CLib.ClRcChangeName(handle, newName);
			Log.Activity.d("CLib.ClRcChangeName ret=" + ret);
		}
	}

	private void showRcMatchPage() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Passing the whole bundle gives the match page this page's handle, and the panel_type
			// and rc_id extras when they are present.
			UIHelper.showRcMatchPage(this, bundle);
		}
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
	}
}
