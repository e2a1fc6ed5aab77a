/*
 * Lets the user pick an LED color for an air plug device and sends it straight to the device.
 * onCreate reads the device handle from the intent extras and resolves the AirPlug.
 * initViewAndData and initView then preselect the device's current color, if it has one, and
 * install the picker callback. Every pick or reset goes through setColor, which writes the chosen
 * index as both the on and off LED color. The last chosen index goes back to the caller on exit,
 * and CallbackHandler reports failed LED commands from the library.
 */
package com.galmevo.airplug;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.ColorPicker;

public class AirconSetLedColorActivity extends BaseActivity {

	private ColorPicker cpAircon;
    private AirPlug airPlug;
    /**
     * Index of the chosen color; -1 means nothing has been chosen yet, and setColor sends nothing
     * in that state.
     */
    private int currentColor = -1;
    private ImageView ivPickerColor;
    /**
     * Color index the device already has, or 0 when there is no single color to preselect.
     */
    private int srcColor;
	private int handle;
	private int[] colorArray;
	private Button btnReset;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.aircon_color_pikcer_page);
		setTitle(getString(R.string.v3_style_color_select));

    	AppStyleManager.setBtnClickSelectorStyle(this, btnReset);

  		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			handle = bundle.getInt("handle");
		}
  		initViewAndData();
  		setSubViewOnClickListener(btnReset);
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		cpAircon = (ColorPicker) findViewById(R.id.cp_aircon);
		ivPickerColor = (ImageView) findViewById(R.id.iv_current_pickcolor);
		btnReset = (Button) findViewById(R.id.btn_reset_color);
	}

	@Override
	protected void onBackBtnClick() {
		finishAct();
	}

	/**
	 * Returns currentColor to the caller as "select_color_index" with RESULT_OK, so the caller
	 * receives -1 when the user made no choice.
	 */
	private void finishAct()
    {
		Intent mIntent = new Intent();
		mIntent.putExtra("select_color_index", currentColor);
		this.setResult(Activity.RESULT_OK, mIntent);
		finish();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if ( keyCode == KeyEvent.KEYCODE_BACK ) 
		{
			finishAct();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		switch (v.getId()) {
		case R.id.btn_reset_color:
			resetColor(v);
			break;

		default:
			break;
		}
	}

	/**
	 * Index 0 shows the default image on a black background instead of a color swatch, and it is
	 * sent to the device like any other index.
	 */
	public void resetColor(View view) {
		currentColor = 0;
        ivPickerColor.setBackgroundColor(0xff000000);
        ivPickerColor.setImageResource(R.drawable.air_plug_led_default_color_bw);
		setColor();
	}

	private void initViewAndData()
	{
		// A phone user resolves the device directly from the handle; otherwise the handle names a
		// user whose master device is used.
		DevInfo devInfo = null;
		if (isPhoneUser)
			devInfo = CLib.DevLookup(handle);
		else {
	        UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
	        if(user != null)
	        	devInfo = user.getMasterDeviceInfo();
		}
		if (null == devInfo) {
			AlertToast.showAlert(this, getString(R.string.error_param));
			Log.CLib.e("AirconSetLedColorActivity---> devInfo==null");
			finish();
			return;
		}

		airPlug = devInfo.airPlug;
        if(null == airPlug ) {
			AlertToast.showAlert(this, getString(R.string.error_param));
			Log.CLib.e("AirconSetLedColorActivity---> airPlug==null");
			finish();
			return;
		}

        // When the on and off colors differ, no single color describes the LED, so nothing is
        // preselected.
        if (airPlug.led_color_off != airPlug.led_color_on) {
        	srcColor = 0;
        }else
           srcColor = airPlug.led_color_on;
        
        colorArray = this.getResources().getIntArray(R.array.arr_led_color);
        initView();
	}
	
	private void initView() {
        // Index 7 is white and takes its own path, because selectedWhiteColor sets a black
        // background behind the swatch.
        if (srcColor !=  0) {
        	ivPickerColor.setBackgroundDrawable(null);
        	if(srcColor != 7)
        	   selectedColor(srcColor);
        	else 
        		selectedWhiteColor();
        }
        
        cpAircon.setCallback(new ColorPicker.ColorSelectorCallback(){
			@Override
			public void colorSelectedListener(View view, int index) {
				// When clickInTime(300) reports a tap inside its 300 ms window, the pick is
				// dropped and a "handling" message is shown.
				if (AppTimerManager.clickInTime(300)) {
					AlertToast.showAlert(getBaseContext(), getString(R.string.ishandling));
					return;
				}
				ivPickerColor.setBackgroundDrawable(null);
				// The picker reports the indices 1, 10, 11, 100, 101, 110 and 111. Each is mapped
				// to a color index (for example 11 to 4 and 100 to 3), and 111 maps to white. Any
				// other value leaves currentColor unchanged but still calls setColor.
				switch (index) {
				case 1:
					selectedColor(1);
					break;
				case 10:
					selectedColor(2);
					break;
				case 11:
					selectedColor(4);
					break;
				case 100:
					selectedColor(3);
					break;
				case 101:
					selectedColor(5);
					break;
				case 110:
					selectedColor(6);
					break;
				case 111:
				    selectedWhiteColor();
				    break;
				default:break;
				}
				setColor();
			}
		});
	}

	/**
	 * colorIndex indexes the arr_led_color resource array directly, so it must lie within that
	 * array's bounds.
	 */
	private void selectedColor(int colorIndex) {
		currentColor = colorIndex;
		ivPickerColor.setImageDrawable(new ColorDrawable(colorArray[currentColor]));
	}

	private void selectedWhiteColor() {
		currentColor = 7;
        ivPickerColor.setBackgroundColor(0xff000000);
        ivPickerColor.setImageDrawable(new ColorDrawable(0xffffffff));
	}

	/**
	 * The same index goes in as both LED colors, so the LED shows one color in both states. A
	 * nonzero return code is shown through CLib.showRSErro.
	 */
	private void setColor() {
		if (null != airPlug && -1 != currentColor) {
			int ret = airPlug.SaAirSetLedColor(currentColor, currentColor);
			if(ret!= 0){
				CLib.showRSErro(this, ret);
			}
		}
	}

	@Override
	public void CallbackHandler(int event, int obj_handle,  int callback_handle)
	{
		Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, callback_handle));
		super.CallbackHandler(event, obj_handle, callback_handle);
		// For non-phone users, events for other handles are ignored. Only a failed LED-color
		// command produces visible feedback.
		if (handle != obj_handle && !isPhoneUser)
			return;
		switch (event) {
		case CLib.SAE_CTRL_LED_COLOR_OK:
			break;
		case CLib.SAE_CTRL_LED_COLOR_FAILED:
		    AlertToast.showAlert(getBaseContext(), getString(R.string.v3_board_control_unsuccessfully));
		    break;
		default:break;
		}
	}

}
