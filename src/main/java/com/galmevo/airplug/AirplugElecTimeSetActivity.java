/*
 * Edits a daily peak or valley electricity window, chosen by the "setting_action" extra, with
 * cyclic hour and minute wheels for its start and end. initData resolves the device's AirPlug, and
 * getAirplugTime turns the stored begin minute and duration into start and end clock times for the
 * wheels. Scrolling a wheel updates the matching field and time label. On back, setTimeInBackEvent
 * converts the times to a begin minute and a length, stores them locally and sends them to the
 * device. It also sends the rest of the day as the opposite window, so peak and valley together
 * cover 24 hours.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.OnWheelScrollListener;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;

public class AirplugElecTimeSetActivity extends BaseActivity{
	
	private WheelView hourWheelStart;
	private WheelView hourWheelEnd;
	private WheelView minuWheelStart;
	private WheelView minuWheelEnd;
	private TextView txtvBegin;
	private TextView txtvEnd;
	
	private DevInfo devInfo;
	private int handle;
	private int action;
	public static final int SETTING_PEAK = 1;
	public static final int SETTING_VALLEY = 2;
	
	private int startHour = 0;
	private int startMinu = 0;
	private int endHour = 0;
	private int endMinu = 0;
	
	/**
	 * Keeps the delayed wheel nudge in onResume to the first resume only.
	 */
	private boolean isAdjusted = false;
	
	private int txtSize;
	private int itemHeight;
	
	private AirPlug airPlug;
	
	private OnWheelScrollListener scrollListener;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_airplug_elec_set);
		// Text size and item height are derived from dimension resources and applied to all four
		// wheels.
		txtSize = this.getResources().getDimensionPixelSize(R.dimen.font_defualt) + 5;
		itemHeight = this.getResources().getDimensionPixelSize(R.dimen.wheel_height) - 34;
		Bundle bundle = this.getIntent().getExtras();
		if (null != bundle) {
			handle = bundle.getInt("handle");
			action = bundle.getInt("setting_action");
		}

		// initData may call finish() but does not return early, so the wheel setup below still
		// runs.
		initData();
		initTimeHourWheels(hourWheelStart);
		initTimeHourWheels(hourWheelEnd);
		initTimeMinuWheels(minuWheelStart);
		initTimeMinuWheels(minuWheelEnd);

		hourWheelStart.setCurrentItem(startHour);
		hourWheelEnd.setCurrentItem(endHour);
		minuWheelStart.setCurrentItem(startMinu);
		minuWheelEnd.setCurrentItem(endMinu);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (!isAdjusted) {
		// The nudge runs one second after resume and sets isAdjusted, so later resumes skip it.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				isAdjusted = true;
				// Nudge each wheel once so it settles on its current item
				hourWheelStart.scroll(0, 1000);
				hourWheelEnd.scroll(0, 1000);
				minuWheelStart.scroll(0, 1000);
				minuWheelEnd.scroll(0, 1000);
			}
		}, 1000);
		}
	}
	
	/**
	 * The times are saved after the base back handling runs. The hardware back key also saves,
	 * before the key is passed on.
	 */
	@Override
	protected void onBackBtnClick() {
		super.onBackBtnClick();
		setTimeInBackEvent();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ( keyCode == KeyEvent.KEYCODE_BACK ) 
		{
			setTimeInBackEvent();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void initSubView() 
	{
			hourWheelStart = (WheelView)this.findViewById(R.id.hour_selector_start);
			hourWheelEnd = (WheelView)this.findViewById(R.id.hour_selector_end);
			minuWheelStart = (WheelView)this.findViewById(R.id.min_selector_start);
			minuWheelEnd = (WheelView)this.findViewById(R.id.min_selector_end);
			txtvBegin = (TextView) this.findViewById(R.id.txtv_begin_time);
			txtvEnd = (TextView) this.findViewById(R.id.txtv_end_time);
			// Each finished scroll stores the wheel's item in the matching field and passes -1 for
			// the other part of the label, so that part keeps its stored value.
			scrollListener = new OnWheelScrollListener()
			{
				@Override
				public void onScrollingStarted(WheelView wheel) {
				}
				@Override
				public void onScrollingFinished(WheelView wheel) {
					if (wheel.equals(hourWheelStart)) {
						startHour = wheel.getCurrentItems();
						setStartTime(startHour, -1);
					}
					else if (wheel.equals(hourWheelEnd)) {
						endHour = wheel.getCurrentItems();
						setEndTime(endHour, -1);
					}
					else if (wheel.equals(minuWheelStart)) {
						startMinu = wheel.getCurrentItems();
						setStartTime(-1, startMinu);
					}
					else if (wheel.equals(minuWheelEnd)) {
						endMinu = wheel.getCurrentItems();
						setEndTime(-1, endMinu);
					}
				}
			};
		
	}
	

	/**
	 * The title depends on action: SETTING_PEAK gives the peak title, and any other value gives
	 * the valley title.
	 */
	private void initData() 
	{ 
		if(action == SETTING_PEAK){
			setTitle("峰电设置");
		}else{
			setTitle("谷电设置");
		}
		if (isPhoneUser) {
			devInfo = CLib.DevLookup(handle);
		} else {
			UserInfo userInfo = UserManager.sharedUserManager().findUserByHandle(
					handle);
			if (null != userInfo) {
				devInfo = userInfo.getMasterDeviceInfo();
			}
		}
		if (null != devInfo) {
			if (devInfo.airPlug != null) {
				airPlug = devInfo.airPlug;
			}
		}
		// With no AirPlug, whether from a missing device or a missing user, the offline alert is
		// shown and the activity closes.
		if (airPlug == null) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
		}else {
			getAirplugTime();
		}
	}

	/**
	 * The device stores a begin minute and a duration. For example, begin 1380 with length 480
	 * gives start 23:00, and the end at 1860 minutes gives hour 31, wrapped to 07:00.
	 */
	private void getAirplugTime() {
		int beginMinu = 0;
		int endMinu = 0;
		if(action == SETTING_PEAK){
			beginMinu = airPlug.elec_stat_info.peak_time.begin_minute;
			endMinu = airPlug.elec_stat_info.peak_time.last_minute;
		}else {
			beginMinu = airPlug.elec_stat_info.valley_time.begin_minute;
			endMinu = airPlug.elec_stat_info.valley_time.last_minute;
		}
		int startHour = beginMinu / 60;
		int endHour = (beginMinu + endMinu) / 60;
		int startMinu = beginMinu % 60;
		int endMinute = (beginMinu + endMinu) % 60;
		
		if (endHour >= 24) {
			endHour = endHour - 24;
		}
		if (startHour >= 24) {
			startHour = startHour - 24;
		}
		this.startHour = startHour;
		this.startMinu = startMinu;
		this.endHour = endHour;
		this.endMinu = endMinute;
	}
	
	/**
	 * Worked example: start 22:00 and end 06:00 give begin 1320 and end 360. Since end is not
	 * after begin, the length is 360 + 1440 - 1320 = 480. Peak is then set to (1320, 480) and
	 * valley to (360, 960). Equal start and end give a full 1440-minute window.
	 */
	private void setTimeInBackEvent(){
		System.out.println("处理返回保存问题");
		// Nothing is saved unless the AirPlug was found and the device reports itself online.
		if (airPlug != null && devInfo.is_online) {
			int begin_min = this.startHour*60 + startMinu;
			int end_min = this.endHour*60 + endMinu;
			int last_min = 0;
			if (end_min > begin_min) {
				last_min = end_min - begin_min;
			}else {
				last_min = (end_min + 24*60)- begin_min;
			}
			if(action == SETTING_PEAK){
				airPlug.elec_stat_info.peak_time.begin_minute = begin_min;
				airPlug.elec_stat_info.peak_time.last_minute = last_min;
				CLib.ClSaAirSetPeakTime(handle, (short)begin_min, (short)last_min);
				CLib.ClSaAirSetValleyTime(handle, (short)end_min, (short)(24*60-last_min));
			}else {
				airPlug.elec_stat_info.valley_time.begin_minute = begin_min;
				airPlug.elec_stat_info.valley_time.last_minute = last_min;
				CLib.ClSaAirSetValleyTime(handle, (short)begin_min, (short)last_min);
				CLib.ClSaAirSetPeakTime(handle, (short)end_min, (short)(24*60-last_min));
			}
			
		}
	}
	
	/**
	 * A negative hour or minute means the stored startHour or startMinu is used. Both are
	 * zero-padded to two digits.
	 */
	private void setStartTime(int hour, int min){
		StringBuffer buf = new StringBuffer();
		if (hour < 0) {
			hour = startHour;
		}
		if (hour < 10 ) {
			buf.append("0");
			buf.append(hour);
		}else {
			buf.append(hour);
		}
		buf.append(":");
		if (min < 0) {
			min = startMinu;
		}
		if (min < 10) {
			buf.append("0");
			buf.append(min);
		}else {
			buf.append(min);
		}
		// When start and end are equal, the end-minute wheel is scrolled by one item, so the
		// window does not collapse to zero length.
		if (startHour == endHour && startMinu == endMinu) {
			minuWheelEnd.scroll(1, 1000);
		}
		txtvBegin.setText(buf);
	}
	
	private void setEndTime(int hour, int min){
		StringBuffer buf = new StringBuffer();
		if (hour < 0) {
			hour = endHour;
		}
		if (hour < 10 ) {
			buf.append("0");
			buf.append(hour);
		}else {
			buf.append(hour);
		}
		buf.append(":");
		if (min < 0) {
			min = endMinu;
		}
		if (min < 10) {
			buf.append("0");
			buf.append(min);
		}else {
			buf.append(min);
		}
		// This mirrors setStartTime: equal times move the start-minute wheel back by one item.
		if (startHour == endHour && startMinu == endMinu) {
			minuWheelStart.scroll(-1, 1000);
		}
		txtvEnd.setText(buf);
	}
	
	 /**
	  * Sets up a cyclic 00–23 wheel that shares scrollListener, so initSubView must have created
	  * that listener first.
	  */
	 private void initTimeHourWheels(WheelView wheelView)
	 {
		 wheelView.SetTimerWheel(-1);
		 wheelView.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		 wheelView.setCyclic(true);
		 wheelView.addScrollingListener(scrollListener);
		 wheelView.setTextSize(txtSize);
		 wheelView.setItemHeight(itemHeight);
	 }
	
	 /**
	  * Sets up the minute wheels the same way, with the range 00–59.
	  */
	 private void initTimeMinuWheels(WheelView wheelView)
	 {
		 wheelView.SetTimerWheel(-1);
		 wheelView.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		 wheelView.setCyclic(true);
		 wheelView.addScrollingListener(scrollListener);
		 wheelView.setTextSize(txtSize);
		 wheelView.setItemHeight(itemHeight);
	
	}
	 
}
