/*
 * Builds a three-wheel year, month and day picker whose date can never pass the current moment and
 * whose year reaches back maxYear years. setCalendar must supply the start date and listener
 * before the first show, because onCreate builds the wheels from them. Each wheel listener edits
 * the shared mDstCalendar and then calls restoreSelectDate. That call clamps the date, rebuilds
 * the month and day lists to the valid range, and moves all three wheels to match. Confirm reports
 * the calendar, "all" reports null, and every button closes the dialog.
 */
package com.galmevo.rf.hutlon.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 日期选择对话框<p>
 * 该日期选择支持选中全部
 */
@SuppressWarnings("all")
public class DateDialogPicker extends Dialog implements android.view.View.OnClickListener {

	private WheelView mWvYear;
	private WheelView mWvMonth;
	private WheelView mWvDay;
	private Button mBtnSure;
	private Button mBtnCancel;
	private Button mBtnAll;
	
	/**
	 * Holds the date being edited. It is created only in setCalendar, and the confirm button hands
	 * this same instance to the listener.
	 */
	private Calendar mDstCalendar = null;
	/**
	 * Set once in onCreate, so "now" is the moment the dialog was first shown. It caps the year,
	 * month and day lists.
	 */
	private Calendar mCurCalendar = null;
	
	private List<String> mYearList = new ArrayList<String>();
	private	List<String> mMonthList = new ArrayList<String>();
	private	List<String> mDayList = new ArrayList<String>();
	
	private OnDateSelectListener mDateSelectListener = null;
	
	/**
	 * Read by initYear during onCreate, so a value passed later to setCalendar no longer changes
	 * the year list.
	 */
	private int maxYear = 5;
	
	/** @param context 外部环境 */
	public DateDialogPicker(Context context) {
		super(context, R.style.date_picker_dialog);
	}

	public DateDialogPicker(Context context, int themeResId) {
		super(context, themeResId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_date_picker_htl);
		mWvYear = (WheelView) findViewById(R.id.wv_dialog_year);
		mWvMonth = (WheelView) findViewById(R.id.wv_dialog_month);
		mWvDay = (WheelView) findViewById(R.id.wv_dialog_day);
		mBtnSure = (Button) findViewById(R.id.btn_dialog_sure);
		mBtnCancel = (Button) findViewById(R.id.btn_dialog_cancels);
		mBtnAll = (Button) findViewById(R.id.btn_dialog_all);
		mBtnSure.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
		mBtnAll.setOnClickListener(this);
		mCurCalendar = Calendar.getInstance(Locale.getDefault());
		((TextView)findViewById(R.id.txt_title)).setText(R.string.history_date);
		initData();
		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}
	
	/** 显示之前可以设置具体属性  <p>弹出对话框 */
	@Override
	public void show() {
		super.show();
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		wl.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8F);
		wl.alpha = 0.95F; // 透明度
		window.setAttributes(wl);
		setWheelViewWidth(wl.width);
	}
	
	/**
	 * 设置日历控件
	 * @param calendar 日历信息
	 * @param maxYear 从今年向前可选的年数
	 * @param listener 选择日期监听
	 */
	public void setCalendar(Calendar calendar, int maxYear, OnDateSelectListener listener) {
		// A future date is clamped to now. The clamp is written into the caller's own calendar
		// before that calendar is copied.
		this.maxYear = maxYear;
		Calendar currCalendar = Calendar.getInstance();
		if (currCalendar.getTimeInMillis() < calendar.getTimeInMillis()) {
			calendar.setTimeInMillis(currCalendar.getTimeInMillis());
		}
		
		this.mDstCalendar = Calendar.getInstance();
		this.mDstCalendar.setTimeInMillis(calendar.getTimeInMillis());
		mDateSelectListener = listener;
	}
	
	/** 设置日历控件宽度 <p>让3分屏幕*/
	private void setWheelViewWidth(int dialogWidth) {
		// For example, a dialog 864 pixels wide gives each wheel 288 pixels.
		int wheelWeight = (int) (dialogWidth / 3.0F);
		
		ViewGroup.LayoutParams mYearLayoutParams = mWvYear.getLayoutParams();
		mYearLayoutParams.width = wheelWeight;
		mWvYear.setLayoutParams(mYearLayoutParams);
		
		ViewGroup.LayoutParams mMonthLayoutParams = mWvMonth.getLayoutParams();
		mMonthLayoutParams.width = wheelWeight;
		mWvMonth.setLayoutParams(mMonthLayoutParams);
		
		ViewGroup.LayoutParams mDayLayoutParams = mWvDay.getLayoutParams();
		mDayLayoutParams.width = wheelWeight;
		mWvDay.setLayoutParams(mDayLayoutParams);
	}
	
	/** 初始化数据 */
	private void initData() {
		mWvYear.setOffset(1);
		mWvMonth.setOffset(1);
		mWvDay.setOffset(1);
		
		// initMonth(12) and initDay(31) fill the lists before restoreSelectDate trims them. This
		// order lets its size checks skip unchanged lists.
		initYear();
		//默认月份=12
		initMonth(12);
		//默认一个月天数=31
		initDay(31);
		setListener();
		restoreSelectDate();
	}
	
	/** 初始化日历的年份 */
	private void initYear() {
		int min = mCurCalendar.get(Calendar.YEAR);
		
		// With maxYear 5 and current year Y, this adds the six entries Y-5 through Y in ascending
		// order.
		for (int i = maxYear; i >=0  ; i--) {
			mYearList.add(String.valueOf(min - i));
		}
		
		mWvYear.setItems(mYearList);
	}
	
	/** 恢复日历当前日期(年月日) */
	private void restoreSelectDate() {
		// The stored date is capped again here, because wheel changes can push it past the current
		// moment.
		if (mDstCalendar.getTimeInMillis() > mCurCalendar.getTimeInMillis()) {
			mDstCalendar.setTimeInMillis(mCurCalendar.getTimeInMillis());
		}
		
		// In the current year, only months up to the current one are listed. For example, a
		// current month of April gives "01" to "04". In the current month, days stop at today.
		if (mDstCalendar.get(Calendar.YEAR) == mCurCalendar.get(Calendar.YEAR)) {
			// 如果当前时间的中年份等于最大年份时,月份应该只能选到最大月分
			initMonth(mCurCalendar.get(Calendar.MONTH) + 1);
			
			if (mDstCalendar.get(Calendar.MONTH) == mCurCalendar.get(Calendar.MONTH)) {
				// 如果当前月份为最大月份,则日期也应该设置为当前日期
				initDay(mCurCalendar.get(Calendar.DAY_OF_MONTH));
			} else {
				initDay(mDstCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
			}
		} else {
			// In a past year, all 12 months are listed, and the day count is the real length of
			// the selected month, such as 29 for February of a leap year.
			initMonth(mDstCalendar.getActualMaximum(Calendar.MONTH) + 1);
			initDay(mDstCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		}
		
		// Lists hold zero-padded strings, so lookups go through getNumber. When a value is not
		// listed, the calendar snaps to the first entry so the wheel and the date agree.
		int yearIndex = mYearList.indexOf(getNumber(mDstCalendar.get(Calendar.YEAR)));
		if (yearIndex == -1) {
			mDstCalendar.set(Calendar.YEAR,  Integer.valueOf(mYearList.get(0)));
			yearIndex = 0;
		}
		
		mWvYear.setSeletion(yearIndex);
		int monthIndex = mMonthList.indexOf(getNumber(mDstCalendar.get(Calendar.MONTH) + 1));
		if (monthIndex == -1) {
			mDstCalendar.set(Calendar.MONTH,  Integer.valueOf(mMonthList.get(0)) - 1);
			monthIndex = 0;
		}
		
		mWvMonth.setSeletion(monthIndex);
		int dayIndex = mDayList.indexOf(getNumber(mDstCalendar.get(Calendar.DAY_OF_MONTH)));
		if (dayIndex == -1) {
			mDstCalendar.set(Calendar.DAY_OF_MONTH,  Integer.valueOf(mDayList.get(0)));
			dayIndex = 0;
		}
		
		mWvDay.setSeletion(dayIndex);
	}
	
	/**
	 * 初始化月份
	 * 
	 * @param monthCount 月总数
	 */
	private void initMonth(int monthCount) {
		// Returns early when the count has not changed, so the month wheel keeps its items instead
		// of being reset on every scroll.
		if (mMonthList.size() == monthCount) {
			return ;
		}
		
		mMonthList.clear();
		for (int i = 1; i <= monthCount; i++) {
			mMonthList.add(getNumber(i));
		}
		
		mWvMonth.setItems(mMonthList);
	}
	
	/**
	 * 初始化日期
	 * 
	 * @param dayCount 日期的天数 
	 */
	private void initDay(int dayCount) {
		if (mDayList.size() == dayCount) {
			return ;
		}
		
		mDayList.clear();
		for (int i = 1; i <= dayCount; i++) {
			mDayList.add(getNumber(i));
		}
		
		mWvDay.setItems(mDayList);
	}
	
	/**
	 * 将日期数字转成字符串 
	 * 
	 * @param number 月/日
	 * @return 若月份/日为1-9则在前面补0
	 */
	private String getNumber(int number) {
		// Pads single digits, so 7 becomes "07" and 12 stays "12". The month and day lists store
		// values in this form.
		if (number < 10) {
			return "0" + number;
		}
		return String.valueOf(number);
	}
	
	/** 设置监听事件 */
	private void setListener() {
		mWvYear.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			
			@Override
			public void onSelected(int selectedIndex, String item) {
				if(!TextUtils.isEmpty(item) && item.matches("\\d+")){
					// If the date is 29 February and the new year is not a leap year, the calendar
					// rolls over to 1 March. The month == 2 check catches that case and moves the
					// date back to the last day of February, here 28 February.
					int curDay = 0;
					if(mDstCalendar.get(Calendar.MONTH)==1){
						curDay = mDstCalendar.get(Calendar.DAY_OF_MONTH);
					}
					mDstCalendar.set(Calendar.YEAR, Integer.valueOf(item));
					if (curDay != 0 && mDstCalendar.get(Calendar.MONTH)==2) {
						mDstCalendar.set(Calendar.MONTH, 1);
						mDstCalendar.set(Calendar.DAY_OF_MONTH, mDstCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
					}
					Log.i("DateDialogPicker", "mWvYear = "+ item);
				}
				restoreSelectDate();
			}
		});
		
		mWvMonth.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			
			@Override
			public void onSelected(int selectedIndex, String item) {
				if(!TextUtils.isEmpty(item) && item.matches("\\d+")){
					int day = mDstCalendar.get(Calendar.DAY_OF_MONTH);
					Log.i("DateDialogPicker", "oldDay = "+ day);
					// Setting the day to 1 before changing the month stops an overflow, such as 31
					// January turning into early March. The old day is then capped at the new
					// month's length, so 31 becomes 28 or 29 for February.
					mDstCalendar.set(Calendar.DAY_OF_MONTH, 1);
					mDstCalendar.set(Calendar.MONTH, Integer.valueOf(item) - 1);
					Log.i("DateDialogPicker", "mWvMonth = "+ item);
					day = mDstCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)
							< day ? mDstCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)
									: day;
					mDstCalendar.set(Calendar.DAY_OF_MONTH,
							day);
				}
				restoreSelectDate();
			}
		});
		
		mWvDay.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			
			@Override
			public void onSelected(int selectedIndex, String item) {
				if(!TextUtils.isEmpty(item) && item.matches("\\d+")){
					// A chosen day is set directly. restoreSelectDate then pulls it back if it
					// lands after today.
					mDstCalendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(item));
					Log.i("DateDialogPicker", "mWvDay = "+ item);
				}
				restoreSelectDate();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Confirm passes the edited calendar, "all" passes null, and cancel or a missing listener
		// only closes the dialog.
		if (v.getId() == R.id.btn_dialog_sure && mDateSelectListener != null) {
			// 确定按钮点击
			mDateSelectListener.onSelect(mDstCalendar);
		}
		else if (v.getId() == R.id.btn_dialog_all && mDateSelectListener != null) {
			// 全部按钮点击
			mDateSelectListener.onSelect(null);
		}
		dismiss();
	}
	
	/** 日期选择事件监听器 */
	public interface OnDateSelectListener {
		/**
		 * 若选中日期,回调该方法
		 * @param dstCalendar 用户选中的日期, null:选中全部
		 */
		public void onSelect(Calendar dstCalendar);
	}

}
