/*
 * Shows one RF gas detector on a single page: an alarm or armed state circle with a pulsing
 * animation, a battery gauge, a pause button with a countdown, and a scrolling history grouped by
 * day. The device handle arrives as an intent extra. initDevInfo re-reads the slave object, its
 * detector stat and its alarm time whenever data may have changed, and refreshUI then redraws from
 * those shared fields. A command sent from the pause button blocks event-driven redraws for ten
 * seconds through isEventRefresh and refreshRunnable. Two TimerThread instances drive UI work
 * through Handlers: one animates the alarm ring and the other ticks the pause countdown, and each
 * is stopped and joined before it is replaced.
 */
package com.galmevo.rf.gassensor;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.CommDetectorAlarmTime;
import com.ixnezo.clib.CommDetectorHistory;
import com.ixnezo.clib.CommDetectorStat;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.upperclass.TimerThread;
import com.ixnezo.utils.CommHistoryUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.magnetic.CurveScroll;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GasControlActivity extends BaseActivity {
	private int handle;
	private Obj obj = null;
	private boolean showTitle;
	private DevInfo dev = null;
	private CommDetectorStat commStat;
	/**
	 * Seconds left on the alarm pause. refreshCircleUI recomputes it from alarmTime, and onResume
	 * resets it to 0 so a value from an earlier visit is not reused.
	 */
	private int remain_time = 0;
	private CommHistoryUtils commHistoryUtils;
	private SimpleDateFormat simpleDateFormat;
	private SimpleDateFormat simpleDateFormatYear;
	private SimpleDateFormat simpleDateFormatDay;
	/**
	 * History stored on the phone for this device's serial number. onResume loads it, and
	 * refreshHistory merges it with the device's own entries.
	 */
	private List<CommHistoryUtils.CommHistory> localHis;
	/**
	 * Merged, sorted history that refreshHistory rebuilds on every call; entries later than
	 * today's end are removed from it there.
	 */
	private List<CommHistoryUtils.CommHistory> totalHis = new ArrayList<CommHistoryUtils.CommHistory>(
			100);
	/**
	 * Milliseconds in one day (86,400,000), the step used to move the history window back.
	 */
	private long oneDayM = 24 * 3600 * 1000;
	/**
	 * Upper limit of one-day steps taken for a single history entry; once it is reached, the
	 * remaining entries are left out.
	 */
	private int maxDecNum = 365;
	private Calendar loCalendar;

	/**
	 * Rows shown by the CurveScroll, with date title rows placed between event rows; the adapter
	 * at the end of the class exposes them.
	 */
	private ArrayList<CurveScroll.CurveScrollData> curvList = new ArrayList<CurveScroll.CurveScrollData>();
	private RelativeLayout rel_circle;
	private TextView txt_center_max;
	private ImageView img_circle_1;
	private ImageView img_circle_3;
	private TextView txt_center_max_desp;
	private TextView txt_center_time;
	private CurveScroll dCurveScroll;
	private ImageButton imgbtn_action;
	private ImageView imgv_battery;
	private TextView tv_battery;

	private SoundUtls soundUtls;
	/**
	 * True while the alarm ring animation thread runs. It stops a second thread from starting and
	 * lets cancelTimerThread return early when nothing is running.
	 */
	private boolean isAlarmNow = false;
	private CommDetectorAlarmTime alarmTime;
	/**
	 * While false, refreshUI returns at once, so device callbacks cannot redraw stale state right
	 * after a command.
	 */
	private boolean isEventRefresh = true;
	private Handler postHandler = new Handler();
	/**
	 * Runs ten seconds after a command. It re-enables event refreshes and redraws only if the
	 * detector stat can still be read.
	 */
	private Runnable refreshRunnable = new Runnable() {

		@Override
		public void run() {
			isEventRefresh = true;
			if (initDevInfo()) {
				refreshUI();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handle extra must be read first, because initDevInfo looks the device up by it.
		getExtraData();
		initHisUtils();
		soundUtls = new SoundUtls();
		soundUtls.initAlarmSoundPool(this);
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),
				ConfigUtils.getViabrateEnable());
		// If the handle gives no gas detector stat, the page closes before any layout is set.
		if (!initDevInfo()) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
			return;
		}
		setContentView(R.layout.page_rf_gas_control);
		setTitleVisibility(showTitle);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (initDevInfo() && obj != null) {
			// Local history is loaded before refreshUI because refreshHistory merges it. The
			// device is then asked for entries after the last locally stored time.
			localHis = commHistoryUtils.getHistoryJsonData(obj.sn);
			int local_last_time = commHistoryUtils.getHistoryLastTime(obj.sn);
			CLib.ClRFDevQueryHistory(handle, local_last_time);
			isEventRefresh = true;
			remain_time = 0;
			refreshUI();
			checkStatus(0, handle, dev);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		postHandler.removeCallbacks(refreshRunnable);
		// img_circle_3 is null when the views were never looked up, and cancelTimerThread
		// dereferences it.
		if (img_circle_3 != null) {
			cancelTimerThread();
		}
		cancelremainTimeThread();
	}

	/**
	 * Returns true only when the handle resolves to an RF gateway slave of gas extension type that
	 * has private data. If the slave exists but is another type, commStat keeps its previous
	 * value.
	 */
	private boolean initDevInfo() {
		obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (obj != null) {
			dev = obj.dev_info;
			Slave slave = (Slave) obj;
			if (slave.dev_type == Slave.IJ_RFGW
					&& slave.ext_type == Slave.RF_EXT_TYPE_GAS
					&& slave.rfdev.dev_priv_data != null) {
				CommDetector s = (CommDetector) slave.rfdev.dev_priv_data;
				commStat = s.stat;
				alarmTime = s.alarm_time;
			}
		} else {
			commStat = null;
		}
		return commStat != null;
	}

	/**
	 * Every step reads commStat, so each caller runs initDevInfo first and calls this only when it
	 * returned true.
	 */
	private void refreshUI() {
		if (!isEventRefresh) {
			return;
		}
		System.out.println("---commStat.abc_battery: "
				+ (int) commStat.abc_battery);
		refreshCircleUI();
		refreshPowerStatus(commStat.abc_battery);
		refreshPauseStatus(commStat.is_pause_alarm);
		refreshHistory();
	}

	/**
	 * Pause end time that last started the countdown, so repeated refreshes with the same end time
	 * do not restart it.
	 */
	private long timeEndTemp;
	private void refreshCircleUI() {
		String string1 = null, string2 = null;
		// Alarm takes priority over low battery. Only the alarm case starts the ring animation and
		// makes the outer ring visible.
		if (commStat.is_alarm) {
			startTimerThread(false);
			if(img_circle_3.getVisibility() == View.GONE){
				img_circle_3.setVisibility(View.VISIBLE);
			}
			string1 = "报警";
			string2 = "检测到可燃气体";
		} else if (commStat.is_low_battery) {
			cancelTimerThread();
			string1 = "报警";
			string2 = "电池电量过低";
		} else {
			// Armed state: the inner image alpha drops to 0 and any running animation stops.
			setImageAlph(0,Integer.MAX_VALUE);
			cancelTimerThread();
			string1 = "布防";
			string2 = "未检测到可燃气体";
		}
		txt_center_max.setText(string1);
		txt_center_max_desp.setText(string2);
		int time_end = 0;
		// alarmTime.time[0] is compared with the current epoch seconds. For example, an end 300 s
		// ahead gives remain_time 300, shown as 5 minutes and 0 with the singular second label.
		if(alarmTime != null && alarmTime.time != null && alarmTime.time.length >= 3 && alarmTime.time[0] > 0){
			time_end = alarmTime.time[0];
			int cur_time = (int) (System.currentTimeMillis()/1000);
			System.out.println("--alarmTime.time[0]: " + alarmTime.time[0] + ", cur_time: " + cur_time);
			remain_time = alarmTime.time[0] - cur_time;
		}
		if (remain_time <= 0) {
			cancelremainTimeThread();
			txt_center_time.setVisibility(View.GONE);
		}else{
			txt_center_time.setVisibility(View.VISIBLE);
			// The countdown restarts only when the end time has changed; otherwise the running
			// countdown thread keeps ticking.
			if(timeEndTemp != alarmTime.time[0]){
				String timeminStr = getString(R.string.timeformat_mins);
				if (remain_time / 60 == 0 || remain_time / 60 == 1) {
					timeminStr = getString(R.string.timeformat_min);
				}
				String timesecendStr = getString(R.string.timeformat_seconds);
				if (remain_time % 60 == 0 || remain_time % 60 == 1) {
					timesecendStr = getString(R.string.timeformat_second);
				}
				txt_center_time.setText((remain_time / 60) + timeminStr
						+ (remain_time % 60) + timesecendStr);
				startremainTimeThread(remain_time);
			}
			timeEndTemp = time_end;
		}
	}

	/**
	 * Maps the percentage to a LevelListDrawable level: 100 gives 4, 75–99 gives 3, 50–74 gives 2,
	 * 25–49 gives 1 and below 25 gives 0, and the percent text is shown. 102 keeps level 4 and
	 * leaves the text alone; 103 and any other value above 100 give level 0, and only those other
	 * values are logged.
	 */
	private void refreshPowerStatus(int abc_battery) {
		int battery = 4;
		if (abc_battery <= 100) {
			if (abc_battery != 100) {
				if (abc_battery < 100 && abc_battery >= 75) {
					battery = 3;
				} else if (abc_battery < 75 && abc_battery >= 50) {
					battery = 2;
				} else if (abc_battery < 50 && abc_battery >= 25) {
					battery = 1;
				} else {
					battery = 0;
				}
			}
			tv_battery.setVisibility(View.VISIBLE);
			tv_battery.setText(String.valueOf(abc_battery) + "%");
		} else if (abc_battery != 102) {
			if (abc_battery != 103) {
				Log.Activity.d("error abc_battery=" + abc_battery);
			}
			battery = 0;
		}
		LevelListDrawable battery_draw = (LevelListDrawable) imgv_battery
				.getDrawable();
		battery_draw.setLevel(battery);
	}

	/**
	 * When alarms are paused the button shows the start icon; when they are running it shows the
	 * pause icon.
	 */
	private void refreshPauseStatus(boolean is_pause_alarm) {
		if (!is_pause_alarm) {
			imgbtn_action.setImageResource(R.drawable.btn_pause);
		} else {
			imgbtn_action.setImageResource(R.drawable.btn_start);
		}
	}

	/**
	 * Removing before posting keeps at most one refresh pending, so repeated commands push the
	 * redraw to ten seconds after the latest one.
	 */
	private void afterSendCmd() {
		postHandler.removeCallbacks(refreshRunnable);
		postHandler.postDelayed(refreshRunnable, 10000);
		isEventRefresh = false;
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		System.out.println("---event:" + event);
		// Only login, logout and info-change events cause a re-read and redraw. checkStatus runs
		// even when no detector is found.
		if (event == CLib.UE_LOGOUT || event == CLib.UE_LOGIN_OFFLINE || event == CLib.UE_LOGIN_ONLINE || event == CLib.UE_INFO_MODIFY || event == CLib.UE_LOGIN_ERROR) {
			if (initDevInfo()) {
				refreshUI();
			}
			checkStatus(event, obj_handle, dev);
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		// The click sound plays for every click routed here, including ids that are not handled
		// below.
		soundUtls.playSound(1);
		switch (v.getId()) {
		case R.id.imgbtn_action:
			clickPauseBtn();
			break;
		case R.id.rel_circle:
			clickCircleView();
			break;
		default:
			break;
		}
	}

	/**
	 * Demonstration: runs the alarm animation for five seconds. Nothing happens while a real alarm
	 * is active or when no stat is loaded.
	 */
	private void clickCircleView() {
		if (commStat == null || commStat.is_alarm) {
			return;
		}
		AlertToast.showAlertCenter(this, "演示报警状态，非真是报警状态。");
		startTimerThread(true);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				cancelTimerThread();
			}
		}, 5000);
	}

	/**
	 * With no stat, or with alarms already paused, a zero duration is sent at once. Otherwise the
	 * user picks a duration in the dialog.
	 */
	private void clickPauseBtn() {
		if (commStat == null || commStat.is_pause_alarm) {
			CLib.ClRfSetAlarmTime(handle, (byte) 1, 0);
			afterSendCmd();
			return;
		}
		showTimeDialog();
	}

	/**
	 * Stops any running countdown first, so only one thread feeds remainTimeHandler.
	 * remainTimeStart is the value each tick subtracts from.
	 */
	private void startremainTimeThread(int time_sec) {
		cancelremainTimeThread();
		remainTimeStart = time_sec;
		remainTimeThead = new TimerThread(remainTimeHandler, time_sec, 1000,
				false, false);
		remainTimeThead.start();
	}

	/**
	 * join waits for the timer thread to end before the reference is dropped. The field is set to
	 * null in every case, even when the thread had already stopped.
	 */
	private void cancelremainTimeThread() {
		if (remainTimeThead != null && !remainTimeThead.getStop()) {
			remainTimeThead.setStop(true);
			try {
				remainTimeThead.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		remainTimeThead = null;
	}

	TimerThread remainTimeThead;
	private int remainTimeStart = 0;
	Handler remainTimeHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// msg.arg1 is subtracted from the starting seconds. For example, a start of 125 and
			// arg1 of 4 give 121, shown as 2 minutes and 1 with the singular second label. At zero
			// or below, the text is cleared and the thread is stopped.
			int time = remainTimeStart - msg.arg1;
			if (time > 0) {
				String timeminStr = getString(R.string.timeformat_mins);
				if (time / 60 == 0 || time / 60 == 1) {
					timeminStr = getString(R.string.timeformat_min);
				}
				String timesecendStr = getString(R.string.timeformat_seconds);
				if (time % 60 == 0 || time % 60 == 1) {
					timesecendStr = getString(R.string.timeformat_second);
				}
				txt_center_time.setText((time / 60) + timeminStr + (time % 60)
						+ timesecendStr);
			} else {
				txt_center_time.setText("");
				cancelremainTimeThread();
			}
			return false;
		}
	});

	private void startTimerThread(boolean isDemo) {
		// Starts the ring animation only when none is running, so the repeated calls made by each
		// refresh during an alarm do nothing.
		if (null == timerThead && !isAlarmNow) {
			isAlarmNow = true;
			timerThead = new TimerThread(messageHandler, 100, 50, true, isDemo);
			timerThead.start();
		}
	}

	/**
	 * Always hides the outer ring. The thread stop, the join and the alpha reset happen only while
	 * isAlarmNow is set.
	 */
	private void cancelTimerThread() {
		img_circle_3.setVisibility(View.GONE);
		if (!isAlarmNow) {
			return;
		}
		isAlarmNow = false;
		if (null != timerThead && !timerThead.getStop()) {
			timerThead.setStop(true);
			try {
				timerThead.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		timerThead = null;
		setImageAlph(0, Integer.MAX_VALUE);
	}

	TimerThread timerThead;
	/**
	 * X translation of img_circle_3's matrix from the previous tick, used to undo the slide or to
	 * jump it forward.
	 */
	private int lastoffset = 0;

	public Handler messageHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// A sound plays on every fifth arg1 value, and arg1 also sets the inner image alpha.
			if(msg.arg1 % 5 == 0){
				soundUtls.playSound(4);
			}
			setImageAlph(msg.arg1, msg.arg2);
			Matrix mMatrix = img_circle_3.getImageMatrix();
			float[] values = new float[9];
			mMatrix.getValues(values);
			int xOffset = (int) values[Matrix.MTRANS_X];
			System.out.println("---xOffset: " + xOffset + ", msg.arg1: "
					+ msg.arg1 + ", lastoffset: " + lastoffset);
			// Slide rules: arg1 0 moves back by the last offset, and arg1 100 moves back by twice
			// that. An offset that has dropped to 0 after a nonzero one jumps forward by that
			// offset plus 10. Every other tick slides 5 px right.
			if (msg.arg1 == 0) {
				mMatrix.postTranslate(-lastoffset, 0);
			} else if (msg.arg1 == 100) {
				mMatrix.postTranslate(-2 * lastoffset, 0);
			} else if (msg.arg1 != 0 && xOffset == 0 && lastoffset != 0) {
				mMatrix.postTranslate(lastoffset + 10, 0);
			} else {
				mMatrix.postTranslate(5, 0);
			}
			img_circle_3.setImageMatrix(mMatrix);
			img_circle_3.invalidate();
			lastoffset = xOffset;
			return false;
		}
	});

	/**
	 * Alpha is progress × 2.55, so 100 gives 255 (opaque) and 0 gives fully transparent. mutate
	 * keeps the change from reaching other users of the same drawable state.
	 */
	private void setImageAlph(int progress, int max) {
		Drawable openaccess_normal = img_circle_1.getDrawable();
		openaccess_normal.mutate().setAlpha((int) (progress * 2.55));
		img_circle_1.setImageDrawable(openaccess_normal);
		img_circle_1.invalidate();
	}

	/**
	 * The wheel lists 5, 10, 15, 30, 45 and 60 minutes and opens on index 3, which is 30.
	 */
	private void showTimeDialog() {
		ArrayList<String> time_pause_list = new ArrayList<String>();
		for (int i = 1; i <= 3; i++) {
			time_pause_list.add(i * 5 + "");
		}
		for (int i = 2; i <= 4; i++) {
			time_pause_list.add(i * 15 + "");
		}
		final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(
				this, null);
		wheelDialogAttach.centerView.setVisibility(View.GONE);
		wheelDialogAttach.initWheelVisibleItems(5);
		wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
		wheelDialogAttach.wheel1.setCyclic(false);
		wheelDialogAttach.wheel1.setCurrentItem(3);
		wheelDialogAttach.wheel1.setLabel("分");
		wheelDialogAttach.wheel1.setAdapter(new StringWheelAdapter(
				time_pause_list, 1));
		wheelDialogAttach.wheel2.setVisibility(View.GONE);
		UIHelper.showDefualtDialog(this, wheelDialogAttach,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int select = wheelDialogAttach.wheel1.getCurrentItems();
						int time_pause = 0;
						// Index to minutes: indexes 0–2 give 5 × (index + 1) and indexes 3–5 give
						// 15 × (index − 1), so index 4 gives 45; any other index sends 0. The
						// value is sent in seconds.
						if (select < 3) {
							time_pause = 5 * (select + 1);
						} else if (select < 6) {
							time_pause = 15 * (select - 1);
						}
						CLib.ClRfSetAlarmTime(handle, (byte) 1, time_pause * 60);
						afterSendCmd();
					}
				}, "暂停报警及推送");
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		rel_circle = (RelativeLayout) findViewById(R.id.rel_circle);
		txt_center_max = (TextView) findViewById(R.id.txt_center_max);
		txt_center_max_desp = (TextView) findViewById(R.id.txt_center_max_desp);
		img_circle_1 = (ImageView) findViewById(R.id.img_circle_1);
		img_circle_3 = (ImageView) findViewById(R.id.img_circle_3);
		txt_center_time = (TextView) findViewById(R.id.txt_center_time);
		dCurveScroll = (CurveScroll) findViewById(R.id.gas_his);
		imgv_battery = (ImageView) findViewById(R.id.imgv_battery);
		tv_battery = (TextView) findViewById(R.id.tv_battery);
		imgbtn_action = (ImageButton) findViewById(R.id.imgbtn_action);
		// The CurveScroll reads curvList through this adapter.
		dCurveScroll.setCurveScrollAdapter(adapter);
		setViewsByScreen();
		setOnClickListner(imgbtn_action, rel_circle);
	}

	/**
	 * Sizes scale with the guide screen width. At 1080 px, the circle is 734 px square and the
	 * pause button 162 px, and the text sizes are 97 px and 43 px before they are converted to
	 * dip.
	 */
	private void setViewsByScreen() {
		float width = MyUtils.getGuideScreenWidth();
		int width_Height_circle = (int) (width * 0.68f);
		int width_Height_pause = (int) (width * 0.15f);
		int TextSize = (int) (width * 0.09f);
		int TextSmallSize = (int) (width * 0.04f);
		setLayoutParams(width_Height_circle, width_Height_circle, rel_circle);
		setTextSize(TextSize, txt_center_max);
		setTextSize(TextSmallSize, txt_center_max_desp, txt_center_time);
		setLayoutParams(width_Height_pause, width_Height_pause, imgbtn_action);
	}

	private void setTextSize(int textSize, TextView... textViews) {
		for (TextView textView : textViews) {
			textView.setTextSize(MyUtils.px2dip(this, textSize));
		}
	}

	private void setLayoutParams(int width, int height, View... views) {
		for (View view : views) {
			ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
			layoutParams.height = height;
			layoutParams.width = width;
			view.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Reads the device handle and whether to show the title bar. The intent must carry extras.
	 */
	private void getExtraData() {
		Bundle bundle = getIntent().getExtras();
		handle = bundle.getInt("handle");
		showTitle = bundle.getBoolean("isShowTitle");
	}

	/**
	 * Event rows use HH:mm. Date title rows use the year and a month-day pattern with the
	 * localized month label.
	 */
	private void initHisUtils() {
		commHistoryUtils = new CommHistoryUtils(this);
		simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
		simpleDateFormatYear = new SimpleDateFormat("yyyy",
				Locale.getDefault());
		simpleDateFormatDay = new SimpleDateFormat("MM"
				+ getString(R.string.rf_ds_month) + "dd", Locale.getDefault());
	}

	/**
	 * Uses the same type checks as initDevInfo and returns null when the object is not a gas
	 * detector.
	 */
	private CommDetectorHistory[] getHistories() {
		if (obj != null) {
			Slave slave = (Slave) obj;
			if (slave.dev_type == Slave.IJ_RFGW
					&& slave.ext_type == Slave.RF_EXT_TYPE_GAS
					&& slave.rfdev.dev_priv_data != null) {
				CommDetector s = (CommDetector) slave.rfdev.dev_priv_data;
				return s.his;
			}
		}
		return null;
	}

	/**
	 * Builds valid device entries, merges them with local history, then walks the sorted result
	 * while a one-day window ending tonight at 23:59:59 steps back. A date title row is added
	 * whenever an entry falls in a new window.
	 */
	private void refreshHistory() {
		CommDetectorHistory[] histories = getHistories();
		List<CommHistoryUtils.CommHistory> lHis = new ArrayList<CommHistoryUtils.CommHistory>();
		if (histories != null) {
			for (CommDetectorHistory commDetectorHistory : histories) {
				if (commDetectorHistory.is_valid) {
					lHis.add(new CommHistoryUtils.CommHistory(
							commDetectorHistory));
				}
			}
		}
		if (lHis.size() > 0) {
			Collections.sort(lHis);
		}
		totalHis.clear();
		if (localHis == null) {
			localHis = new ArrayList<CommHistoryUtils.CommHistory>(1);
		}
		// Scanning from the tail, device entries at or before the first local entry's time are
		// skipped until a newer one is found. For example, device stamps [300, 200, 100] and a
		// first local stamp of 200 stop temp at 0, so only 300 is kept ahead of the local list.
		if (lHis.size() != 0 && localHis.size() != 0) {
			int temp = lHis.size() - 1;
			CommHistoryUtils.CommHistory local_last_his = localHis.get(0);
			while (temp >= 0
					&& lHis.get(temp).time_stamp <= local_last_his.time_stamp) {
				temp--;
			}
			for (int i = 0; i <= temp; i++) {
				totalHis.add(lHis.get(i));
			}
			totalHis.addAll(localHis);
		} else {
			totalHis.addAll(lHis);
			totalHis.addAll(localHis);
		}
		Collections.sort(totalHis);
		initCalendar();
		Date curDateEnd = loCalendar.getTime();
		Date curDateStart = new Date(curDateEnd.getTime() - oneDayM);
		Date itemDate = new Date();
		curvList.clear();
		for (int i = 0; i < totalHis.size(); i++) {
			CommHistoryUtils.CommHistory ginfo = totalHis.get(i);
			// Timestamps are epoch seconds and are converted to milliseconds here.
			itemDate.setTime(ginfo.time_stamp * 1000L);
			boolean bNeedAdd = (i == 0);
			boolean bRemoved = false;
			int j = 0;
			// step the one-day window back until it contains the item
			for (; j < maxDecNum; j++) {
				// The window is (start, end]: compareTo < 1 includes the end, and compareTo > 0
				// excludes the start.
				if (itemDate.compareTo(curDateEnd) < 1
						&& itemDate.compareTo(curDateStart) > 0) {
					if (bNeedAdd) {
						curvList.add(buildTimeTitle(itemDate));
					}
					break;
				}
				// Only the current first entry can be dropped for lying after today's end. i--
				// lets the next entry become index 0 and get its own date title.
				if ((i == 0) && (itemDate.compareTo(curDateEnd) > 0)) {
					totalHis.remove(i);
					i--;
					bRemoved = true;
					break;
				}
				curDateEnd.setTime(curDateEnd.getTime() - oneDayM);
				curDateStart.setTime(curDateStart.getTime() - oneDayM);
				bNeedAdd = true;
			}
			// Reaching 365 steps without a match ends the walk, so later entries are not shown.
			if (j == maxDecNum) {
				break;
			}
			if (!bRemoved) {
				CurveScroll.CurveScrollData data = new CurveScroll.CurveScrollData();
				data.mAction = getHistoryAction(ginfo);
				data.mTime = simpleDateFormat.format(itemDate);
				data.mPointColor = getHistoryColor(ginfo);
				curvList.add(data);
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void initCalendar() {
		// Rebuilt whenever the stored 23:59:59 day end has passed, so refreshes measure days back
		// from the current day end.
		if (null == loCalendar
				|| loCalendar.getTimeInMillis() < System.currentTimeMillis()) {
			loCalendar = Calendar.getInstance();
			loCalendar.set(Calendar.HOUR_OF_DAY, 23);
			loCalendar.set(Calendar.MINUTE, 59);
			loCalendar.set(Calendar.SECOND, 59);
		}
	}

	/**
	 * Title rows carry the year as the action text, the month-day as the time, and a white point.
	 */
	private CurveScroll.CurveScrollData buildTimeTitle(Date date) {
		CurveScroll.CurveScrollData data = new CurveScroll.CurveScrollData();
		data.mAction = simpleDateFormatYear.format(date);
		data.mTime = simpleDateFormatDay.format(date);
		data.mPointColor = Color.WHITE;
		return data;
	}

	/**
	 * info_type 0, 1 and 2, each with value 0 or 1, pick six event colors; any other pair stays
	 * black.
	 */
	private int getHistoryColor(CommHistoryUtils.CommHistory ginfo) {
		int color = Color.BLACK;
		Resources resources = getResources();
		if (ginfo.info_type == 0) {
			if (ginfo.value == 0) {
				color = resources.getColor(R.color.rf_alarm_realarm);
			} else if (ginfo.value == 1) {
				color = resources.getColor(R.color.rf_alarm_alarm);
			}
		} else if (ginfo.info_type == 1) {
			if (ginfo.value == 0) {
				color = resources.getColor(R.color.rf_alarm_rebattery);
			} else if (ginfo.value == 1) {
				color = resources.getColor(R.color.rf_alarm_battery_low);
			}
		} else if (ginfo.info_type == 2) {
			if (ginfo.value == 0) {
				color = resources.getColor(R.color.rf_alarm_restart);
			} else if (ginfo.value == 1) {
				color = resources.getColor(R.color.rf_alarm_pause);
			}
		}
		return color;
	}

	/**
	 * Uses the same pairing as getHistoryColor and falls back to the realarm text for unknown
	 * pairs.
	 */
	private String getHistoryAction(CommHistoryUtils.CommHistory ginfo) {
		String mainValue = getString(R.string.slave_rf_alarminfo_realarm);
		if (ginfo.info_type == 0) {
			if (ginfo.value == 0) {
				mainValue = getString(R.string.slave_rf_alarminfo_realarm);
			} else if (ginfo.value == 1) {
				mainValue = getString(R.string.slave_rf_alarminfo_alarm);
			}
		} else if (ginfo.info_type == 1) {
			if (ginfo.value == 0) {
				mainValue = getString(R.string.slave_rf_alarminfo_rebattery);
			} else if (ginfo.value == 1) {
				mainValue = getString(R.string.slave_rf_alarminfo_battery_low);
			}
		} else if (ginfo.info_type == 2) {
			if (ginfo.value == 0) {
				mainValue = getString(R.string.slave_rf_alarminfo_restart);
			} else if (ginfo.value == 1) {
				mainValue = getString(R.string.slave_rf_alarminfo_pause);
			}
		}
		return mainValue;
	}

	/**
	 * curvList is cleared and refilled by refreshHistory, which then calls notifyDataSetChanged so
	 * the CurveScroll reloads.
	 */
	private CurveScroll.CurveScrollDataAdapter adapter = new CurveScroll.CurveScrollDataAdapter() {

		@Override
		public int getCount() {
			return curvList.size();
		}

		@Override
		public CurveScroll.CurveScrollData getItemData(int position) {
			return curvList.get(position);
		}
	};
}
