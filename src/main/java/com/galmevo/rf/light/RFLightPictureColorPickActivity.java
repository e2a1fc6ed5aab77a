/*
 * Sends a colour picked from a picture to an RF light. onCreate reads the device handle from the
 * intent, makes a PictureScanView the whole content and looks up the lamp state; without one it
 * shows an offline alert and finishes. showPickPictureDialog opens the system chooser, and
 * onActivityResult decodes the chosen image into the view. Each pick from the view goes through
 * sendColor, which writes the colour and the RGB mode into the lamp state and sends it under the
 * handle.
 */
package com.galmevo.rf.light;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.PictureScanView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The RF light's picture tab: the user chooses a picture (the tab's add button) and touches it;
 * the light takes the colour under the finger.
 */
public class RFLightPictureColorPickActivity extends BaseActivity {

	private static final int REQUEST_PICK_PICTURE = 0x2002;
	/**
	 * Gap passed to AppTimerManager.appearInTime; a pick during a drag is sent only when that call
	 * returns false.
	 */
	private static final int SEND_SPACE = 300;
	/** the RGB page's control mode */
	private static final int CTRL_MODE_RGB = 11;

	protected int handle;
	protected RFLightState lampInfo;
	private PictureScanView mPictureView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// 0 when the intent carries no extras or no handle.
		handle = bundle == null ? 0 : bundle.getInt("handle", 0);
		mPictureView = new PictureScanView(this);
		mPictureView.setOnColorPickedListener(new PictureScanView.ColorPickedListener() {
			@Override
			public void onColorPickedListener(int pickedColor, boolean isUp) {
				// A finger lift is always sent, so the final colour reaches the light even when
				// moves were skipped.
				if (isUp || !AppTimerManager.appearInTime(SEND_SPACE)) {
					sendColor(pickedColor);
				}
			}
		});
		setContentView(mPictureView);
		// The title shows unless the caller passes ShowTitle false.
		setTitleVisibility(bundle == null || bundle.getBoolean("ShowTitle", true));
		if (!initDevInfo()) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
		}
	}

	protected boolean initDevInfo() {
		Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
		// All three checks must hold: the object is a Slave, it has an rfdev, and its private data
		// is an RFLightState; otherwise lampInfo keeps its previous value.
		if (obj instanceof Slave && ((Slave) obj).rfdev != null
				&& ((Slave) obj).rfdev.dev_priv_data instanceof RFLightState) {
			lampInfo = (RFLightState) ((Slave) obj).rfdev.dev_priv_data;
		}
		return lampInfo != null;
	}

	/** Opens the system's picture chooser; the chosen picture comes back to onActivityResult. */
	public void showPickPictureDialog() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(Intent.createChooser(intent, getString(R.string.lede_tab_picture)), REQUEST_PICK_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PICK_PICTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			// the view takes no URI: it picks colours from a bitmap, so the chosen picture is decoded
			InputStream in = null;
			try {
				in = getContentResolver().openInputStream(data.getData());
				mPictureView.setImageBitmap(BitmapFactory.decodeStream(in));
			} catch (FileNotFoundException e) {
				// Only a missing file is caught; the view then keeps its previous picture.
				Log.Activity.e("picture not found: " + data.getData());
			} finally {
				// The stream is closed whether or not decoding worked; a failing close is ignored.
				if (in != null) {
					try {
						in.close();
					} catch (IOException ignored) {
					}
				}
			}
		}
	}

	protected void sendColor(int color) {
		// A lamp missing at start is looked up again, so a device that appears later can still
		// receive colours.
		if (lampInfo == null && !initDevInfo()) {
			return;
		}
		lampInfo.setRGB(color);
		// Colour and mode are set together before each send, so the state sent always pairs the
		// picked colour with the RGB page's mode.
		lampInfo.ctrl_mode = CTRL_MODE_RGB;
		int ret = lampInfo.setLightState(handle);
		// A non-zero result is an error code, shown to the user through CLib.showRSErro.
		if (ret != 0) {
			CLib.showRSErro(this, ret);
		}
	}
}
