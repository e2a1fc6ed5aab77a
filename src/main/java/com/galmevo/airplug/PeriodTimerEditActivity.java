/*
 * Edits one scheduled on/off timer for a device and sends it to the device on save, either a new
 * timer (id 0) or an existing one found by id. onCreate reads the extras, and initData picks one
 * of two data models: a CommTimer for RF slaves and comm-timer devices, or a PeriodTimer from the
 * device's TimerApi. initData also seeds four fields holding the on and off hour and minute. Four
 * wheels feed those fields through mWheelListener, tapping a title bar expands one wheel pair at a
 * time, and refreshView redraws the labels from the fields. onClickSaveBtn turns the fields into
 * an on-only, off-only or on-plus-duration timer and submits it.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerInfo;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.PeriodTimer;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PeriodTimerEditActivity extends BaseActivity
{
	/**
	 * Marks a PeriodTimer duration as absent, meaning a single on or off action rather than a
	 * period. It is also the starting value of the off fields before initData sets them.
	 */
	private final static int TIME_INVALID = 0xFFFF;
	/**
	 * Message what codes, one per wheel, so the shared handler knows which field a wheel change
	 * updates.
	 */
	private final static int ON_HOUR_WHEEL_WHAT = 0;
	private final static int ON_MIN_WHEEL_WHAT = 1;
	private final static int OFF_HOUR_WHEEL_WHAT = 2;
	private final static int OFF_MIN_WHEEL_WHAT = 3;
	/**
	 * One past the hour wheel's 0 to 23 entries and the minute wheel's 0 to 59 entries, so these
	 * values mark a time half as cleared. The on fields use the same pair.
	 */
	private final static int OFF_HOUR_DISABLE = 24;
	private final static int OFF_MIN_DISABLE = 60;
	/**
	 * Page styles passed in the style extra. The single-open and single-close styles show only one
	 * half and clear the other in initData, while the period style and NA show both halves.
	 */
	public final static int PERIODTIMER_PAGE_STYLE_NA = 0;
	public final static int PERIODTIMER_PAGE_STYLE_SIGLE_OPEN = 0x01;
	public final static int PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE = 0x02;
	public final static int PERIODTIMER_PAGE_STYLE_PERIOD = 0x03;
	public final static int REPEAT_ACTIVITY_REQUEST = 0xEE;
	/**
	 * Used only when rfSlave or isCommTimer is set; otherwise the PeriodTimer fields below are
	 * used. Every branch picks one pair by that same test.
	 */
	private CommTimer[] commTimers = null;
	private CommTimer curCommTimer = null;
	/**
	 * Device or user handle from the handle extra. An mTimerId of 0 means a new timer is being
	 * added; any other value is looked up in the device's timer list.
	 */
	private int mHandle = 0;
	private int mTimerId = 0;
	private int mStyle = PERIODTIMER_PAGE_STYLE_NA;
	private boolean rfSlave;
	private boolean isCommTimer;
	private TimerApi timerObj;
	private CommTimerInfo timerInfo;
	private PeriodTimer[] mPeriodTimers = null;
	private PeriodTimer mCurTimer = null;
	private final static int WHEEL_EXPAND_NONE = 0;
	private final static int WHEEL_EXPAND_FIRST = 1;
	private final static int WHEEL_EXPAND_SECOND = 2;
	/**
	 * Which wheel pair is expanded: none, the on pair or the off pair. setExpandEffect lays out
	 * the views from it.
	 */
	private int wheelExpandIndex = WHEEL_EXPAND_NONE;
	/**
	 * Working on and off times that are shown and saved. A half counts as cleared only when both
	 * its hour and its minute hold the disable sentinels.
	 */
	private int mOffHour = TIME_INVALID;
	private int mOffMin = TIME_INVALID;
	private int mOnHour = 0;
	private int mOnMin = 0;
	private ViewGroup mOnTitleBarGroup, mOffTitleBarGroup;
	private TextView mOnTime, mOffTime, mRepeatTime;
	private TextView mOnTitle, mOffTitle;
	private ImageView mOnImage, mOffImage;
	private WheelView mOnHourWheel, mOnMinWheel, mOffHourWheel, mOffMinWheel;
	private View mOnLine, mOffLine;
	private LinearLayout mOnPadTop, mOnPadBottom, mOnSelectorLayout;
	private LinearLayout mOffPadTop, mOffPadBottom, mOffSelectorLayout;
	private RelativeLayout weekLayout;
	private LinearLayout mPad1;
	private Button mBtnSave;
	private String actionRepeat = "";
	/**
	 * Minutes between the default on time and the default off time of a newly added timer.
	 */
	public static final int DEF_OFF_INTERVAL = 30;
	private View RepeatTopPad;
	/**
	 * Set once each pair has received its one-time scroll from adjustWheelSize, so expanding that
	 * pair again does not repeat it.
	 */
	private boolean isOnWheelAjusted = false;
	private boolean isOffWheelAjusted = false;

	/**
	 * Each message carries the wheel's new value in arg1. Setting either field of a pair to its
	 * sentinel forces its partner to the sentinel too, keeping the pair fully cleared as
	 * checkTimeWheelIsInvalide requires; refreshView then redraws the labels. Unknown what codes
	 * return false so the message is not treated as handled.
	 */
	private Handler mWheelListener = new Handler(new Handler.Callback()
	{
		public boolean handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case ON_HOUR_WHEEL_WHAT:
				{
					mOnHour = msg.arg1;
					if(mOnHour == OFF_HOUR_DISABLE)
					{
						mOnMin = OFF_MIN_DISABLE;
					}
				}break;
				case ON_MIN_WHEEL_WHAT:
				{
					mOnMin = msg.arg1;
					if(mOnMin == OFF_MIN_DISABLE)
					{
						mOnHour = OFF_HOUR_DISABLE;
					}
				}break;
				case OFF_HOUR_WHEEL_WHAT:
				{
					mOffHour = msg.arg1;
					if(mOffHour == OFF_HOUR_DISABLE)
					{
						mOffMin = OFF_MIN_DISABLE;
					}
				}break;
				case OFF_MIN_WHEEL_WHAT:
				{
					mOffMin = msg.arg1;
					if(mOffMin == OFF_MIN_DISABLE)
					{
						mOffHour = OFF_HOUR_DISABLE;
					}
				}break;
				default:
					return false;
			}
			refreshView();
			return true;
		}
	});

	/**
	 * Builds 24 zero-padded entries, 00 to 23, so a wheel index equals the hour it shows.
	 */
	StringWheelAdapter getHourAdapter()
	{
		List<String> entryList = new ArrayList<String>();
		for(int i = 0; i < 24; i++)
			entryList.add(String.format("%02d", i));
		return new StringWheelAdapter(entryList, 0);
	}

	/**
	 * Same as getHourAdapter but with 60 minute entries, so each index equals its minute.
	 */
	StringWheelAdapter getMinAdapter()
	{
		List<String> entryList = new ArrayList<String>();
		for(int i = 0; i < 60; i++)
			entryList.add(String.format("%02d", i));
		return new StringWheelAdapter(entryList, 0);
	}

	/**
	 * Needs initData to have run first, because it reads mTimerId, the data model flags and, for
	 * period timers, mCurTimer for the title texts.
	 */
	private void initView()
	{
		if(mTimerId == 0)
		{
			setTitle(getString(R.string.plug_time_add));
		}
		else
		{
			setTitle(getString(R.string.plug_time_edit));
		}
		if(rfSlave)
		{
			mOnTitle.setText(getResources().getString(R.string.eplug_on_time));
			mOffTitle.setText(getResources().getString(R.string.eplug_off_time));
		}
		else if(isCommTimer)
		{
			mOnTitle.setText(getResources().getString(R.string.smart_match_set_power_on));
			mOffTitle.setText(getResources().getString(R.string.smart_match_set_power_off));
		}
		else
		{
			mOnTitle.setText(mCurTimer.getPeriodEditOnDesc(this));
			mOffTitle.setText(mCurTimer.getPeriodEditOffDesc(this));
		}
		// timer wheel mode: 0 for hour wheels, 1 for minute wheels
		mOnHourWheel.SetTimerWheel(0);
		mOnHourWheel.setAdapter(getHourAdapter());
		mOnHourWheel.setCyclic(true);
		// Each wheel registers with its own what code, which mWheelListener uses to route the
		// value to the matching field.
		mOnHourWheel.regsterListener(mWheelListener, ON_HOUR_WHEEL_WHAT);
        mOnMinWheel.SetTimerWheel(1);
		mOnMinWheel.setAdapter(getMinAdapter());
		mOnMinWheel.setCyclic(true);
		mOnMinWheel.regsterListener(mWheelListener, ON_MIN_WHEEL_WHAT);
		mOffHourWheel.SetTimerWheel(0);
		mOffHourWheel.setAdapter(getHourAdapter());
		mOffHourWheel.setCyclic(true);
		mOffHourWheel.regsterListener(mWheelListener, OFF_HOUR_WHEEL_WHAT);
		mOffMinWheel.SetTimerWheel(1);
		mOffMinWheel.setAdapter(getMinAdapter());
		mOffMinWheel.setCyclic(true);
		mOffMinWheel.regsterListener(mWheelListener, OFF_MIN_WHEEL_WHAT);
		// The single styles hide the other half permanently, including its title bar, so it can
		// never be expanded. The period style leaves visibility to setExpandEffect.
		switch(mStyle)
		{
		case PERIODTIMER_PAGE_STYLE_SIGLE_OPEN:
			mOnPadTop.setVisibility(View.VISIBLE);
			mOnPadBottom.setVisibility(View.VISIBLE);
			mOnSelectorLayout.setVisibility(View.VISIBLE);
			mOnLine.setVisibility(View.VISIBLE);
            mOnImage.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));

			mOffPadTop.setVisibility(View.GONE);
			mOffPadBottom.setVisibility(View.GONE);
			mOffSelectorLayout.setVisibility(View.GONE);
			mOffLine.setVisibility(View.GONE);
			mOffTitleBarGroup.setVisibility(View.GONE);
			break;
		case PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE:
			mOnTitleBarGroup.setVisibility(View.GONE);
			mOnPadTop.setVisibility(View.GONE);
			mOnPadBottom.setVisibility(View.GONE);
			mOnSelectorLayout.setVisibility(View.GONE);
			mOnLine.setVisibility(View.GONE);

			mOffPadTop.setVisibility(View.VISIBLE);
			mOffPadBottom.setVisibility(View.VISIBLE);
			mOffSelectorLayout.setVisibility(View.VISIBLE);
			mOffLine.setVisibility(View.VISIBLE);
			mOffTitleBarGroup.setVisibility(View.VISIBLE);
            mOffImage.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
			break;
		case PERIODTIMER_PAGE_STYLE_PERIOD:

			break;
		default:
			break;
		}
	}
	
	/**
	 * Calls setExpandEffect first, then shows the repeat days of whichever timer object is active,
	 * followed by both times. A sentinel hour or minute is shown as the none text, so a cleared
	 * off half reads as none, a colon, then none.
	 */
	private void refreshView()
	{
		setExpandEffect();
		if(rfSlave || isCommTimer)
		{
			actionRepeat = TimeUtils.getWeek(curCommTimer.week, this.getBaseContext());
		}
		else
		{
			actionRepeat = TimeUtils.getWeek(mCurTimer.week, this.getBaseContext());
		}
		mRepeatTime .setText(actionRepeat);
		
		String invalid = getString(R.string.plug_timer_none) + " ";
		String str1, str2;
		if(mOffHour == OFF_HOUR_DISABLE)
			str1 = invalid;
		else
			str1 = String.format("%02d", mOffHour);
		if(mOffMin == OFF_MIN_DISABLE)
			str2 = invalid;
		else
			str2 = String.format("%02d", mOffMin);
		mOffTime.setText(str1 + ":" + str2 + " ");

		if(mOnHour == OFF_HOUR_DISABLE)
			str1 = invalid;
		else
			str1 = String.format("%02d", mOnHour);
		if(mOnMin == OFF_MIN_DISABLE)
			str2 = invalid;
		else
			str2 = String.format("%02d", mOnMin);
		mOnTime.setText(str1 + ":" + str2 + " ");
	}
	
	/**
	 * At most one pair is expanded. The expanded pair shows its pads, its wheels and a down arrow
	 * shifted right by 4 dp, while the other pair collapses to the expand icon with zero margin.
	 * mPad1 shows only when neither pair is expanded, and expanding moves the wheels to the stored
	 * field values.
	 */
	private void setExpandEffect()
	{
		switch(wheelExpandIndex)
		{
		case WHEEL_EXPAND_FIRST:
			mOnPadTop.setVisibility(View.VISIBLE);
			mOnPadBottom.setVisibility(View.VISIBLE);
			mOnSelectorLayout.setVisibility(View.VISIBLE);
			mOnLine.setVisibility(View.VISIBLE);
            mOnImage.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
            RelativeLayout.LayoutParams onParams = (RelativeLayout.LayoutParams) mOnImage.getLayoutParams();
            onParams.leftMargin = ScreenUtil.dp2px(this, 4.f);
            mOnImage.setLayoutParams(onParams);

			mOnHourWheel.setCurrentItem(mOnHour);
			mOnMinWheel.setCurrentItem(mOnMin);

			mOffPadTop.setVisibility(View.GONE);
			mOffPadBottom.setVisibility(View.GONE);
			mOffSelectorLayout.setVisibility(View.GONE);
            mOffImage.setImageDrawable(getResources().getDrawable(R.drawable.air_plug_led_expland));
            RelativeLayout.LayoutParams offParams = (RelativeLayout.LayoutParams) mOffImage.getLayoutParams();
            offParams.leftMargin = 0;
            mOffImage.setLayoutParams(offParams);
			mOffLine.setVisibility(View.GONE);
			mPad1.setVisibility(View.GONE);
			
			//adjust wheel size
			if (!isOnWheelAjusted) {
				// The scroll is posted only once per pair for the activity's lifetime, guarded by
				// the flag.
				adjustWheelSize(mOnHourWheel);
				adjustWheelSize(mOnMinWheel);
				isOnWheelAjusted = true;
			}
			break;
		case WHEEL_EXPAND_SECOND:
			mOnPadTop.setVisibility(View.GONE);
			mOnPadBottom.setVisibility(View.GONE);
			mOnSelectorLayout.setVisibility(View.GONE);
			mOnLine.setVisibility(View.GONE);
            mOnImage.setImageDrawable(getResources().getDrawable(R.drawable.air_plug_led_expland));
            onParams = (RelativeLayout.LayoutParams) mOnImage.getLayoutParams();
            onParams.leftMargin = 0;
            mOnImage.setLayoutParams(onParams);

			mOffPadTop.setVisibility(View.VISIBLE);
			mOffPadBottom.setVisibility(View.VISIBLE);
			mOffSelectorLayout.setVisibility(View.VISIBLE);
            mOffImage.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
            offParams = (RelativeLayout.LayoutParams) mOffImage.getLayoutParams();
            offParams.leftMargin = ScreenUtil.dp2px(this, 4.f);
            mOffImage.setLayoutParams(offParams);
			mOffLine.setVisibility(View.VISIBLE);

			mOffHourWheel.setCurrentItem(mOffHour);
			mOffMinWheel.setCurrentItem(mOffMin);

			mPad1.setVisibility(View.GONE);
			//adjust wheel size
			if (!isOffWheelAjusted) {
				adjustWheelSize(mOffHourWheel);
				adjustWheelSize(mOffMinWheel);
				isOffWheelAjusted = true;
			}
			break;
		case WHEEL_EXPAND_NONE:
			mOnPadTop.setVisibility(View.GONE);
			mOnPadBottom.setVisibility(View.GONE);
			mOnSelectorLayout.setVisibility(View.GONE);
			mOnLine.setVisibility(View.GONE);
            mOnImage.setImageDrawable(getResources().getDrawable(R.drawable.air_plug_led_expland));
            onParams = (RelativeLayout.LayoutParams) mOnImage.getLayoutParams();
            onParams.leftMargin = 0;
            mOnImage.setLayoutParams(onParams);

			mOffPadTop.setVisibility(View.GONE);
			mOffPadBottom.setVisibility(View.GONE);
			mOffSelectorLayout.setVisibility(View.GONE);
			mOffLine.setVisibility(View.GONE);
            mOffImage.setImageDrawable(getResources().getDrawable(R.drawable.air_plug_led_expland));
            offParams = (RelativeLayout.LayoutParams) mOffImage.getLayoutParams();
            offParams.leftMargin = 0;
            mOffImage.setLayoutParams(offParams);

			mPad1.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Looks up every view by id and registers both title bars, the save button and the repeat row
	 * through setSubViewOnClickListener. baseViewOnClickListerCallBack then dispatches those taps
	 * by id.
	 */
	@Override
	protected void initSubView()
	{
		super.initSubView();
		
		mOnTitleBarGroup = (ViewGroup) findViewById(R.id.period_timer_on_layout);
		mOnTitle = (TextView) findViewById(R.id.period_timer_on_title);
		mOnTime = (TextView) findViewById(R.id.period_timer_on_content);
		mOnLine = findViewById(R.id.period_timer_on_line);
		mOnPadTop = (LinearLayout) findViewById(R.id.period_timer_on_padtop);
		mOnPadBottom = (LinearLayout) findViewById(R.id.period_timer_on_padbottom);
		mOnSelectorLayout = (LinearLayout) findViewById(R.id.period_timer_selector_on);
		mOnImage = (ImageView) findViewById(R.id.period_timer_on_img);
		mOnHourWheel = (WheelView) findViewById(R.id.period_timer_hour_on);
		mOnMinWheel = (WheelView) findViewById(R.id.period_timer_min_on);
		
		mOffTitleBarGroup = (ViewGroup) findViewById(R.id.period_timer_off_layout);
		mOffTitle = (TextView) findViewById(R.id.period_timer_off_title);
		mOffTime = (TextView) findViewById(R.id.period_timer_off_content);
		mOffLine = findViewById(R.id.period_timer_off_line);
		mOffPadTop = (LinearLayout) findViewById(R.id.period_timer_off_padtop);
		mOffPadBottom = (LinearLayout) findViewById(R.id.period_timer_off_padbottom);
		mOffSelectorLayout = (LinearLayout) findViewById(R.id.period_timer_selector_off);
		mOffImage = (ImageView) findViewById(R.id.period_timer_off_img);
		mOffHourWheel = (WheelView) findViewById(R.id.period_timer_hour_off);
		mOffMinWheel = (WheelView) findViewById(R.id.period_timer_min_off);
		
		weekLayout = (RelativeLayout) findViewById(R.id.period_repeat_layout);
		RepeatTopPad = findViewById(R.id.repeat_top_pad);
		mPad1 = (LinearLayout) findViewById(R.id.period_timer_pad1);
		mRepeatTime = (TextView) findViewById(R.id.period_timer_repeat_content);
		
		mBtnSave = (Button) findViewById(R.id.period_timer_btn_save);

		AppStyleManager.setTextColorStyle(this, mOnTime, mOffTime, mRepeatTime);
		
		setSubViewOnClickListener(mOnTitleBarGroup);
		setSubViewOnClickListener(mOffTitleBarGroup);
		
		setSubViewOnClickListener(findViewById(R.id.period_timer_btn_save));
		setSubViewOnClickListener(findViewById(R.id.period_repeat_layout));

		if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_FR)) {
			mRepeatTime.setHint("");
		}
	}

	/**
	 * Posts the scroll call to the wheel's queue so it runs later on the UI thread, after the
	 * visibility changes made in the same pass.
	 */
	private void adjustWheelSize(final WheelView wheelView) {
		wheelView.post(new Runnable() {
			@Override
			public void run() {
				wheelView.scroll(0, 1000);
			}
		});
	}

	/**
	 * Dispatches by view id; taps on views with any other id are ignored.
	 */
	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		if(v == null)
		{
			return;
		}
		final int id = v.getId();
		if(id == R.id.period_timer_on_layout)
		{
			onClickOnLayout(v);
		}
		else if(id == R.id.period_timer_off_layout)
		{
			onClickOffLayout(v);
		}
		else if(id == R.id.period_timer_btn_save)
		{
			onClickSaveBtn(v);
		}
		else if(id == R.id.period_repeat_layout)
		{
			onClickRepeat(v);
		}
	}

	/**
	 * The null guard skips unregistering when the wheel views were never looked up. Clearing
	 * mWheelListener drops the handler together with its callback.
	 */
	protected void onDestroy() 
	{
		if(mOnHourWheel != null)
		{
			mOnHourWheel.unRegsterListener();
			mOnMinWheel.unRegsterListener();
			mOffHourWheel.unRegsterListener();
			mOffMinWheel.unRegsterListener();
		}
		mWheelListener = null;
		super.onDestroy();
	}
	
	/**
	 * Order matters here. getIntentData sets the handle, id, style and model flags that initData
	 * reads, and initView and refreshView need the timer objects that initData creates. A failing
	 * step has already shown an error and finished the activity, so the remaining steps are
	 * skipped.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if(!getIntentData())
		{
			return;
		}
		setContentView(R.layout.period_timer_edit);
		AppStyleManager.setBtnClickSelectorStyle(this, mBtnSave);
		if(initData())
		{
			initView();
			refreshView();
		}
	}
	
	/**
	 * Callers return false right after this call, so no further setup runs on the finishing
	 * activity.
	 */
	private void doParamError()
	{
		AlertToast.showAlert(this, getString(R.string.error_param));
		setResult(RESULT_CANCELED);
		finish();
	}
	
	/**
	 * Linear scan that returns the first timer with a matching id, or null when the list is null
	 * or nothing matches. findCommTimerById does the same over commTimers.
	 */
	private PeriodTimer findTimerById(int id)
	{
		if(mPeriodTimers == null)
			return null;
		
		for(PeriodTimer timer : mPeriodTimers)
		{
			if(id == timer.id)
				return timer;
		}
		return null;
	}
	private CommTimer findCommTimerById(int id)
	{
		if(commTimers == null)
			return null;
		
		for(CommTimer timer : commTimers)
		{
			if(id == timer.id)
				return timer;
		}
		return null;
	}
	/**
	 * Resolves the device and its timer list, then seeds the four time fields and the active timer
	 * object. Returns false after doParamError when the device, the timer info, the timer API or
	 * the edited timer cannot be found.
	 */
	private boolean initData()
	{
		DevInfo dev = null;
		if(rfSlave || isCommTimer)
		{
			if(rfSlave)
			{
				// RF slaves take their timer info from the Slave object behind the handle. Other
				// comm-timer devices take it from the device's comm UDP info.
				Obj obj = UserManager.getObjByHandle(mHandle, isPhoneUser);
				if(obj != null && obj.dev_info != null)
				{
					dev = obj.dev_info;
				}
				if(obj instanceof Slave)
				{
					timerInfo = ((Slave) obj).comm_timer;
				}
			}
			else
			{
				dev = MyUtils.getDevByHandle(mHandle, isPhoneUser);
				if(dev != null && dev.com_udp_info != null)
				{
					timerInfo = dev.com_udp_info.comm_timer;
				}
			}
			if(dev == null || timerInfo == null)
			{
				doParamError();
				return false;
			}
			commTimers = timerInfo.timer;
			// A new comm timer starts enabled at the current time with no repeat days, and its off
			// time is DEF_OFF_INTERVAL minutes later, wrapping past midnight. For example, 23:45
			// gives an off hour of (23 + 75/60) % 24 = 0 and an off minute of 75 % 60 = 15, so
			// 00:15.
			if(mTimerId == 0)
			{
				curCommTimer = new CommTimer();
				Calendar calendar = Calendar.getInstance();
		    	curCommTimer.hour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
		    	curCommTimer.min = (byte) calendar.get(Calendar.MINUTE);
		    	curCommTimer.week = 0;
		    	curCommTimer.enable = true;

		    	mOnHour = curCommTimer.hour;
		    	mOnMin = curCommTimer.min;
		    	mOffHour = ((curCommTimer.hour + (curCommTimer.min+DEF_OFF_INTERVAL)/60) % 24);
		    	mOffMin = ((curCommTimer.min + DEF_OFF_INTERVAL) % 60);
			}
			else
			{
				curCommTimer = findCommTimerById(mTimerId);
		    	if(curCommTimer == null)
		    	{
		    		doParamError();
		    		return false;
		    	}
		    	// timer type: 1 = on only, 2 = off only, 3 = on/off period
		    	if(curCommTimer.type == 1)
		    	{
		    		mOnHour = curCommTimer.hour;
			    	mOnMin = curCommTimer.min;
			    	mOffHour = OFF_HOUR_DISABLE;
			    	mOffMin = OFF_MIN_DISABLE;
		    	}
		    	else if(curCommTimer.type == 2)
		    	{
		    		mOnHour = OFF_HOUR_DISABLE;
			    	mOnMin = OFF_MIN_DISABLE;
			    	mOffHour = curCommTimer.hour;
			    	mOffMin = curCommTimer.min;
		    	}
		    	else if(curCommTimer.type == 3)
		    	{
		    		mOnHour = curCommTimer.hour;
			    	mOnMin = curCommTimer.min;
			    	// The off time is the start plus the duration in minutes, wrapped the same
			    	// way. For example, 22:50 with 100 minutes gives hour (22 + 150/60) % 24 = 0
			    	// and minute 150 % 60 = 30, so 00:30.
			    	mOffHour = ((curCommTimer.hour + (curCommTimer.min + curCommTimer.duration)/60) % 24);
			    	mOffMin = ((curCommTimer.min + curCommTimer.duration) % 60);
		    	}
			}
			// A single style overrides what was loaded: the hidden half is cleared and the
			// duration is zeroed.
			if(mStyle == PERIODTIMER_PAGE_STYLE_SIGLE_OPEN)
			{
				mOffHour = OFF_HOUR_DISABLE;
				mOffMin = OFF_MIN_DISABLE;
				curCommTimer.duration = 0;
			}
			else if(mStyle == PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE)
			{
				mOnHour = OFF_HOUR_DISABLE;
				mOnMin = OFF_MIN_DISABLE;
				curCommTimer.duration = 0;
			}
		}
		else
		{
			// Phone users look the device up directly; otherwise the master device of the user
			// behind the handle is used.
			if(isPhoneUser)
			{
				dev = CLib.DevLookup(mHandle);
			}
			else
			{
				UserInfo user = UserManager.sharedUserManager().findUserByHandle(mHandle);
				if(user != null)
				{
					dev = user.getMasterDeviceInfo();
				}
			}
			if(dev == null)
			{
				doParamError();
				return false;
			}
			// The device type class supplies the TimerApi, which holds the period timers and
			// creates new ones.
			WuDev wu_dev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
			if(wu_dev == null)
			{
				doParamError();
				return false;
			}
			timerObj = wu_dev.getTimerApi(dev);
			if(timerObj == null)
			{
				doParamError();
				return false;
			}
			mPeriodTimers = timerObj.getPeriodTimers();
			
			if(mTimerId != 0)
			{
				mCurTimer = findTimerById(mTimerId);
				if(mCurTimer == null)
				{
					doParamError();
					return false;
				}
	            Log.Activity.d("xxxddd onoff = " + mCurTimer.onoff);
	            // A duration of TIME_INVALID marks a single action. onoff decides whether the
	            // stored time fills the on half or the off half, and the other half is cleared.
	            if(mCurTimer.duration == TIME_INVALID)
	            {
	            	if(mCurTimer.onoff)
	            	{
	            		mOnHour = mCurTimer.hour;
	            		mOnMin = mCurTimer.minute;
	            		mOffHour = OFF_HOUR_DISABLE;
				    	mOffMin = OFF_MIN_DISABLE;
	            	}
	            	else
	            	{
	            		mOnHour = OFF_HOUR_DISABLE;
				    	mOnMin = OFF_MIN_DISABLE;
				    	mOffHour = mCurTimer.hour;
		            	mOffMin = mCurTimer.minute;
	            	}
	            }
	            else
	            {
	            	mOnHour = mCurTimer.hour;
			    	mOnMin = mCurTimer.minute;
			    	mOffHour = ((mCurTimer.hour + (mCurTimer.minute + mCurTimer.duration)/60) % 24);
			    	mOffMin = ((mCurTimer.minute + mCurTimer.duration) % 60);
	            }
			}
			else
			{
				// New period timers come from the API and start as an enabled on action at the
				// current time. Their off time is DEF_OFF_INTERVAL minutes later, as for comm
				// timers.
				mCurTimer = timerObj.generatePeriodTimer();
				Calendar calendar = Calendar.getInstance();
				mCurTimer.hour = calendar.get(Calendar.HOUR_OF_DAY);
				mCurTimer.minute = calendar.get(Calendar.MINUTE);
				mCurTimer.enable = true;
				mCurTimer.onoff = true;

				mOnHour = mCurTimer.hour;
	    		mOnMin = mCurTimer.minute;
	    		mOffHour = ((mCurTimer.hour + (mCurTimer.minute + DEF_OFF_INTERVAL)/60) % 24);
	    		mOffMin = ((mCurTimer.minute + DEF_OFF_INTERVAL) % 60);
			}
			// Same single-style override as above, except the duration is set to TIME_INVALID, the
			// single-action marker for period timers.
			if(mStyle == PERIODTIMER_PAGE_STYLE_SIGLE_OPEN)
			{
				mOffHour = OFF_HOUR_DISABLE;
				mOffMin = OFF_MIN_DISABLE;
				mCurTimer.duration = TIME_INVALID;
			}
			else if(mStyle == PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE)
			{
				mOnHour = OFF_HOUR_DISABLE;
				mOnMin = OFF_MIN_DISABLE;
				mCurTimer.duration = TIME_INVALID;
			}
		}
		return true;
	}
	
	/**
	 * Reads the extras, treating a missing bundle as a parameter error. An absent handle, id or
	 * style defaults to 0, so a missing id means adding and a missing style means NA, which shows
	 * both halves.
	 */
	private boolean getIntentData()	
	{
		Bundle data = this.getIntent().getExtras();
		if(data == null)
		{
			doParamError();
			return false;
		}
		mHandle = data.getInt("handle", 0);
		mTimerId = data.getInt("id", 0);
		mStyle = data.getInt("style");
		rfSlave = data.getBoolean("rfSlave", false);
		isCommTimer = data.getBoolean("com.timer.list.comm", false);
		return true;
	}
	
	private void onClickSaveBtn(View v)
	{
		if(!DevInfo.checkLoginType(mHandle, this, this.getBaseContext())) 
		{
			return; 
		}
		// Rejects a timer with both halves cleared, or a half where only one of hour and minute is
		// cleared. The alert names the on and off actions by replacing X and Y in the message.
		if(checkTimeWheelIsInvalide())
		{
			String onDesc = (mCurTimer != null ? mCurTimer.getOnDesc(this) : mOnTitle.getText().toString()).trim();
			String offDesc = (mCurTimer != null ? mCurTimer.getOffDesc(this) : mOffTitle.getText().toString()).trim();
			AlertToast.showAlert(this, getString(R.string.select_on_or_off_time).replace("X", onDesc).replace("Y", offDesc));
			return;
		}
		// A cleared off half means an on-only timer and a cleared on half means an off-only timer;
		// both cleared was already rejected above. Otherwise the timer is a period starting at the
		// on time. Period timers keep a duration of TIME_INVALID in the single cases.
		int duration = TIME_INVALID;
		if((mOffHour == OFF_HOUR_DISABLE) || (mOffMin == OFF_MIN_DISABLE))
		{
			if(rfSlave || isCommTimer)
			{
				curCommTimer.hour = (byte) mOnHour;
				curCommTimer.min = (byte) mOnMin;
				curCommTimer.type = 1;
			}
			else
			{
				mCurTimer.onoff = true;
				mCurTimer.hour = mOnHour;
		    	mCurTimer.minute = mOnMin;
			}
		}
		else if((mOnHour == OFF_HOUR_DISABLE) || (mOnMin == OFF_MIN_DISABLE))
		{
			if(rfSlave || isCommTimer)
			{
				curCommTimer.hour = (byte) mOffHour;
				curCommTimer.min = (byte) mOffMin;
				curCommTimer.type = 2;
			}
			else
			{
				mCurTimer.onoff = false;
				mCurTimer.hour = mOffHour;
		    	mCurTimer.minute = mOffMin;
			}
		}
		else
		{
			if(rfSlave || isCommTimer)
			{
				curCommTimer.hour = (byte) mOnHour;
				curCommTimer.min = (byte) mOnMin;
				curCommTimer.type = 3;
			}
			else
			{
				mCurTimer.onoff = true;
				mCurTimer.hour = mOnHour;
		    	mCurTimer.minute = mOnMin;
			}
			
			// Duration is the minutes from on to off, wrapping past midnight. For example, on
			// 22:00 and off 01:30 give 90 - 1320 = -1230, and adding 1440 gives 210. Equal times
			// give 0.
			int onMins = mOnHour*60 + mOnMin;
			int offMins = mOffHour*60 + mOffMin;
			duration = offMins - onMins;
			if(duration < 0)
				duration += 24*60;
		}
		if(rfSlave || isCommTimer)
		{
			if(curCommTimer.type == 3)
			{
				// Comm timers store the duration as a short and use 0 for single actions instead
				// of TIME_INVALID.
				curCommTimer.duration = (short) duration;
			}
			else
			{
				curCommTimer.duration = 0;
			}
		}
		else
		{
			mCurTimer.duration = duration;
		}
		Log.Activity.d("xxxddd add timer onofff = " + (mCurTimer != null ? mCurTimer.onoff : curCommTimer.type));
		int ret = 0;
		// RF slaves, comm-timer devices and period timers each use their own submit call, and a
		// return of 0 means success.
		if(rfSlave || isCommTimer)
		{
			if(rfSlave)
			{
				ret = CLib.ClRfTimerSet(mHandle, curCommTimer, 0);
			}
			else
			{
				ret = CommUdpInfo.ClCommTimerSet(mHandle, curCommTimer);
			}
		}
		else
		{
			ret = mCurTimer.modify(mHandle);
		}
		if(ret == 0)
		{
			// On success the RF timer list is refreshed for the handle and the caller gets result
			// code 1. Comm-timer callers also receive the saved id, hour, minute, week and
			// duration as extras.
			CLib.ClRfTimerRefresh(mHandle);
			if(rfSlave || isCommTimer)
			{
				Intent extra = new Intent();
				extra.putExtra("id", curCommTimer.id);
				extra.putExtra("hour", curCommTimer.hour);
				extra.putExtra("min", curCommTimer.min);
				extra.putExtra("week", curCommTimer.week);
				extra.putExtra("duration", curCommTimer.duration);
				setResult(1, extra);
			}
			else
			{
				setResult(1);
			}
			finish();
		}
		else
		{
			AlertToast.showAlert(this, getString(R.string.common_fail));
		}
	}

	/**
	 * Returns true when both halves are cleared or when either half is only partly cleared, for
	 * example an on hour of 8 with a minute of 60. A half counts as cleared only when its hour is
	 * 24 and its minute is 60 together.
	 */
	private boolean checkTimeWheelIsInvalide() {
		boolean ret = false;
		boolean onEmpty = false, offEmpty = false, onInvalide = false, offInvalide = false;

		//judge is onEmpty
		if (mOnHour == OFF_HOUR_DISABLE && mOnMin == OFF_MIN_DISABLE) {
			onEmpty = true;
		}
		//judge is onInvalide
		if ((mOnHour == OFF_HOUR_DISABLE && mOnMin != OFF_MIN_DISABLE)
			|| (mOnHour != OFF_HOUR_DISABLE && mOnMin == OFF_MIN_DISABLE) ) {
			onInvalide = true;
		}
		//judge is offEmpty
		if (mOffHour == OFF_HOUR_DISABLE && mOffMin == OFF_MIN_DISABLE) {
			offEmpty = true;
		}
		//judge is offInvalide
		if ((mOffHour == OFF_HOUR_DISABLE && mOffMin != OFF_MIN_DISABLE)
			|| (mOffHour != OFF_HOUR_DISABLE && mOffMin == OFF_MIN_DISABLE) ) {
			offInvalide = true;
		}
		//ret value
		if (onEmpty && offEmpty) {
			ret = true;
		}
		if (onInvalide || offInvalide) {
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Toggles the on pair. Collapsing reads the wheels back into mOnHour and mOnMin, so the
	 * committed value is the wheel position at that moment. Expanding only sets the index and lets
	 * setExpandEffect move the wheels to the stored values.
	 */
	private void onClickOnLayout(View v)
	{
		if(wheelExpandIndex == WHEEL_EXPAND_FIRST)
		{
			wheelExpandIndex = WHEEL_EXPAND_NONE;
			mOnHour = mOnHourWheel.getCurrentItems();
			mOnMin = mOnMinWheel.getCurrentItems();
		}
		else
		{
			wheelExpandIndex = WHEEL_EXPAND_FIRST;
		}
		if(rfSlave || isCommTimer)
		{
			if(mTimerId == 0 && mOnHour == TIME_INVALID)
			{
				Calendar calendar = Calendar.getInstance();
				mCurTimer.hour = calendar.get(Calendar.HOUR_OF_DAY);
				mCurTimer.minute = calendar.get(Calendar.MINUTE);
				mOnHourWheel.setCurrentItem(mOnHour);
				mOnMinWheel.setCurrentItem(mOnMin);
			}
		}
		else
		{
			// For a new period timer whose hour still holds TIME_INVALID, the current time is
			// loaded and the wheels are moved to it.
			if(mTimerId == 0 && mCurTimer.hour == TIME_INVALID)
			{
				Calendar calendar = Calendar.getInstance();
				mCurTimer.hour = calendar.get(Calendar.HOUR_OF_DAY);
				mCurTimer.minute = calendar.get(Calendar.MINUTE);
				mOnHourWheel.setCurrentItem(mCurTimer.hour);
				mOnMinWheel.setCurrentItem(mCurTimer.minute);
			}
		}
		refreshView();
	}
	
	/**
	 * Mirrors onClickOnLayout for the off pair. For a new timer whose off hour still holds
	 * TIME_INVALID, the current time fills the off fields and the wheels are moved to it before
	 * the redraw.
	 */
	private void onClickOffLayout(View v)
	{
		if(wheelExpandIndex == WHEEL_EXPAND_SECOND)
		{
			wheelExpandIndex = WHEEL_EXPAND_NONE;
			mOffHour = mOffHourWheel.getCurrentItems();
			mOffMin = mOffMinWheel.getCurrentItems();
		}
		else
		{
			wheelExpandIndex = WHEEL_EXPAND_SECOND;
		}
		if(mTimerId == 0 && mOffHour == TIME_INVALID)
		{
			Calendar calendar = Calendar.getInstance();
			mOffHour = calendar.get(Calendar.HOUR_OF_DAY);
			mOffMin = calendar.get(Calendar.MINUTE);
			mOffHourWheel.setCurrentItem(mOffHour);
			mOffMinWheel.setCurrentItem(mOffMin);
		}
		refreshView();
	}

	/**
	 * Opens the day picker with the active timer's week value under weekRepeat. The choice comes
	 * back through onActivityResult.
	 */
	private void onClickRepeat(View v)
	{
		Intent intent = new Intent(this, TimerDaySelectActivity.class);
		if(rfSlave || isCommTimer)
			intent.putExtra("weekRepeat", (int) curCommTimer.week);
		else
			intent.putExtra("weekRepeat", mCurTimer.week);
		startActivityForResult(intent, REPEAT_ACTIVITY_REQUEST);
	}

	/**
	 * The day picker's result code itself is stored as the new week value, cast to a byte for comm
	 * timers, and then the repeat label is redrawn.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (REPEAT_ACTIVITY_REQUEST == requestCode) {
			if (rfSlave || isCommTimer) {
				curCommTimer.week = (byte) resultCode;
			} else {
				mCurTimer.week = resultCode;
			}
			refreshView();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
