/*
 * Lets the user pick a validity period (hours and minutes) and a use count on picker wheels, then
 * creates a random six-digit temporary PIN and sends it to the lock through CLib.ClHtlSetPin. The
 * send is asynchronous: the generate button stays disabled until CallbackHandler receives a
 * success or failure event. On success, the PIN, the count and the total minutes go to the result
 * screen and this screen closes. Each wheel selection updates a shared field and redraws the
 * summary text.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HtlSetPinParam;
import com.ixnezo.clib.Obj;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.view.PickerView;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 生成临时密码的界面
 */

public class HutlonTempPwdActivity extends BaseActivity{
	/**选择时间*/
	private TextView mTxtPeroid = null;
	/**选择次数*/
	private TextView mTxtCount = null;
	/**选择编辑小时*/
	private PickerView mWvHour = null;
	/**选择编辑分钟*/
	private PickerView mWvMinute = null;
	/**选择编辑次数*/
	private PickerView mWvCount = null;
	/**生成密码*/
	private Button mBtnGeneratePwd = null;
	
	/**进入循环递增的次数*/
	private static final int STEP_COUNTINUE_TIMES = 5;
	/**循环递增的次数*/
	private static final int STEP_COUNT[]= {1, 2, 3, 5, 10, 20};
	private static final int MIN_HOUR = 0;
	/**
	 * The hour wheel offers every whole value from 0 to 100 inclusive, and the minute wheel 0 to
	 * 59.
	 */
	private static final int MAX_HOUR = 100;
	private static final int MIN_MINUTE = 0;
	private static final int MAX_MINUTE = 59;
	private static final int MIN_COUNT = 1;
	private static final int MAX_COUNT = 255;
	
	/**
	 * The period starts at 1 hour 0 minutes, so the default period is non-zero and passes the zero
	 * check when the user generates a PIN.
	 */
	private int selectHour = MIN_HOUR + 1;
	private int selectMinute = MIN_MINUTE;
	private int selectCount = MIN_COUNT;
	
	/**
	 * Period in minutes, worked out on each generate tap. gotoTempPwdResult later passes it to the
	 * result screen.
	 */
	private int minuteTotal = 0;
	private String tempPwd = null;
	
	private int handle = 0;
	private Obj obj = null;
	private int cycleCount = 10;
	
	private List<String> mCountList = new ArrayList<String>();
	private List<String> mHourList = new ArrayList<String>();
	private List<String> mMinuteList = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentExtrax();
		setContentView(R.layout.activity_htl_temp_pwd_set);
		
		setTitleVisibility(true);
		setTitle(getString(R.string.htl_temp_pwd_set));
	}
	
	private void getIntentExtrax() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			handle= extras.getInt("handle");
		}
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		mTxtPeroid = (TextView) subFindViewById(R.id.txt_temp_pwd_peroid);
		mTxtCount = (TextView) subFindViewById(R.id.txt_temp_pwd_count);
		mWvHour = (PickerView) subFindViewById(R.id.wv_temp_pwd_hour);
		mWvMinute = (PickerView) subFindViewById(R.id.wv_temp_pwd_minute);
		mWvCount = (PickerView) subFindViewById(R.id.wv_temp_pwd_count);
		mBtnGeneratePwd = (Button) subFindViewById(R.id.btn_htl_generate_pwd);
		
		setSubViewOnClickListener(mBtnGeneratePwd);
		
		initCountWheelView();
		initHourWheelView();
		initMinuteWheelView();

		mWvCount.post(new Runnable() {
			@Override
			public void run() {
				// Posted so it runs after the wheels are attached and laid out. It makes the count
				// wheel full-width and splits the width evenly between the hour and minute wheels.
				setWheelViewWidth(true);
			}
		});
	}
	
	private void setWheelViewWidth(boolean twoWheel) {
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		ViewGroup.LayoutParams param = mWvCount.getLayoutParams();
		param.width = screenWidth;
		mWvCount.setLayoutParams(param);
		
		if (twoWheel) {
			ViewGroup.LayoutParams paramHour = mWvHour.getLayoutParams();
			paramHour.width = (int) (screenWidth / 2.0f);
			mWvHour.setLayoutParams(paramHour);
			ViewGroup.LayoutParams paramMinutei = mWvMinute.getLayoutParams();
			paramMinutei.width = (int) (screenWidth / 2.0f);
			mWvMinute.setLayoutParams(paramMinutei);
		}else {
			ViewGroup.LayoutParams paramHour = mWvHour.getLayoutParams();
			paramHour.width = screenWidth;
			mWvHour.setLayoutParams(paramHour);
			ViewGroup.LayoutParams paramMinute = mWvMinute.getLayoutParams();
			paramMinute.width = 0;
			mWvMinute.setLayoutParams(paramMinute);
		}
	}
	
	private void initHourWheelView() {
		mHourList.clear();
		for (int i = MIN_HOUR; i <= MAX_HOUR; i ++) {
			mHourList.add(getFormatItem(i));
		}
		mWvHour.setData(mHourList, selectHour);
		mWvHour.setLabel(getString(R.string.timer_desp_start_hour));
		mWvHour.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				// The wheel text parses straight back to an int because getFormatItem produces
				// plain decimal text. A label with units or other characters would make valueOf
				// throw.
				selectHour = Integer.valueOf(text);
				updateUI();
			}
		});
	}
	
	private void initMinuteWheelView() {
		mMinuteList.clear();
		for (int i = MIN_MINUTE; i <= MAX_MINUTE; i ++) {
			mMinuteList.add(getFormatItem(i));
		}
		mWvMinute.setData(mMinuteList, selectMinute);
		mWvMinute.setLabel(getString(R.string.timer_desp_start_minute));
		mWvMinute.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				selectMinute = Integer.valueOf(text);
				updateUI();
			}
		});
	}
	
	private void initCountWheelView() {
		int stepIndex = 0;
		int stepTimes = 0;
		mCountList.clear();
		// The step grows every five items, following STEP_COUNT, and stays at 20 once the table
		// runs out. Trace: 1–5 in steps of 1, 7–15 by 2, 18–30 by 3, 35–55 by 5, 65–105 by 10,
		// then 125–245 by 20. The next value, 265, exceeds 255 and ends the loop, so 6 and 255 are
		// never offered.
		for (int count = MIN_COUNT; count <= MAX_COUNT; count += STEP_COUNT[stepIndex]) {
			mCountList.add(getFormatItem(count));
			stepTimes ++;
			if (stepTimes % STEP_COUNTINUE_TIMES == 0 && stepIndex < STEP_COUNT.length - 1) {
				stepTimes = 0;
				stepIndex ++;
			}
		}
		mWvCount.setData(mCountList, selectCount);
		mWvCount.setLabel(getString(R.string.htl_temp_pwd_time));
		mWvCount.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				selectCount = Integer.valueOf(text);
				updateUI();
			}
		});
	}
	
	/**格式化字符串*/
	private String getFormatItem(int item) {
		return String.valueOf(item);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		obj = MyUtils.getSlaveBySlaveHandle(handle,isPhoneUser);
		if(obj != null) {
			// Status is checked both for the device the slave belongs to (obj.dev_info) and for
			// the slave itself.
			checkStatus(0, obj.dev_info.handle, obj.dev_info);
			checkStatus(0, handle, obj);
		}
		updateUI();
	}
	
	private void updateUI() {
		StringBuilder periodStr = new StringBuilder(getString(R.string.htl_temp_pwd_peroid_pre));
		// The hour part is left out when the hour is 0, while minutes are always shown. For
		// example, 0 h 15 min gives the prefix followed by "15 " and the minute unit.
		if (selectHour != 0) {
			periodStr.append(selectHour);
			periodStr.append(" ");
			periodStr.append(getString(R.string.timer_desp_start_hour));
		}
		periodStr.append(selectMinute); 
		periodStr.append(" ");
		periodStr.append(getString(R.string.htl_temp_pwd_peroid_minute));
		mTxtPeroid.setText(periodStr.toString());
		mTxtCount.setText(selectCount + getString(R.string.htl_temp_pwd_time));
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		// Hours of 6060 or more are clamped to 65535 minutes. Otherwise the total is hours × 60 +
		// minutes, for example 1 h 30 min gives 90.
		if (selectHour >= 6060) {
			minuteTotal = 65535;
		}else {
			minuteTotal = selectHour * 60 + selectMinute;
		}
		
		// A zero period (0 h 0 min) is refused before any PIN is created or sent.
		if (minuteTotal == 0) {
			AlertToast.showAlertCenter(this, getString(R.string.htl_temp_pwd_no_time));
			return;
		}
		
		//获得6位密码
		int newPwd = new SecureRandom().nextInt(1000000);
		tempPwd = 	String.format(Locale.getDefault(), "%06d", newPwd);
		
		//下发到设备端
		HtlSetPinParam param = new HtlSetPinParam();
		param.pwd = tempPwd;
		param.time = (short) minuteTotal;
		// Every count the wheel offers is at most 245, so it fits in eight bits.
		param.cnt = (byte) selectCount;
		// A non-zero return means the request was not sent. In that case the button stays enabled
		// and no result is awaited.
		if (CLib.ClHtlSetPin(handle, param) != 0) {
			AlertToast.showAlertCenter(this, getString(R.string.htl_generate_pwd_fail));
			return;
		}
		
		// Disabled until the lock answers with SAE_HTLLOCK_SET_PIN_OK or
		// SAE_HTLLOCK_SET_PIN_FAILED, both of which enable it again.
		mBtnGeneratePwd.setEnabled(false);
		AlertToast.showAlert(this, getString(R.string.htl_generating_pwd));
	}
	
	/**
	 * Passes the PIN, count and total minutes as they were on the last generate tap, then closes
	 * this screen so going back does not return to it.
	 */
	private void gotoTempPwdResult() {
		Intent intent = new Intent(this, HutlonTempPwdReusltActivity.class);
		intent.putExtra("handle", handle);
		intent.putExtra("select_count", selectCount);
		intent.putExtra("select_total_minute", minuteTotal);
		intent.putExtra("temp_pwd", tempPwd);
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		Log.Activity.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d", 
				event, obj_handle, err_no));
		super.CallbackHandler(event, obj_handle, err_no);
		switch (event) {
		// 在线状态或锁状态变化
		case CLib.UE_LOGOUT:
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_LOGIN_ONLINE:
		case CLib.UE_INFO_MODIFY:
		case CLib.UE_LOGIN_ERROR: {
			// After login, logout or info changes, the slave is looked up again by its handle
			// before its status is checked.
			obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
			if (obj != null) {
				checkStatus(event, obj_handle, obj);
			}
		}
		break;
		// 密码下发成功
		case CLib.SAE_HTLLOCK_SET_PIN_OK: {
			AlertToast.showAlert(this, getString(R.string.htl_generate_pwd_succ));
			// The result screen is started and this activity finishes before the button is
			// re-enabled.
			gotoTempPwdResult();
			mBtnGeneratePwd.setEnabled(true);
		} 
		break;
		// 密码下发失败
		case CLib.SAE_HTLLOCK_SET_PIN_FAILED: {
			AlertToast.showAlert(this, getString(R.string.htl_generate_pwd_fail));
			mBtnGeneratePwd.setEnabled(true);
		}
		break;
		default:
			break;
		}
	}
}
