/*
 * Shows a smart plug's energy statistics: current power, running total, the energy since the
 * period counter was last cleared, and a list of the last twelve months with small bar charts.
 * refreshUi looks up the device and its ElecApi, builds twelve MonthPower entries from the current
 * month backwards, mirrors them into dataMap for ListAdapter, and precomputes per-month chart
 * heights. The Chinese layout (language "zh" and not isSaudiDev) adds a peak/valley percentage
 * ring that animates once; every other case gets an endlessly spinning image. elecTimer asks the
 * device for fresh data while the screen is live, and CallbackHandler rebuilds the screen when the
 * device reports changes.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.ElecDaysStatInfo;
import com.ixnezo.clib.ElecStatInfo;
import com.ixnezo.clib.ElectItemInfo;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MonthPower;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.CustomProgressButton;
import com.ixnezo.view.CustomSlidDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AirPlugElecticMonthsInfoActivity extends BaseActivity
{
	
	//uint: ms
	private static final int POWER_REFRESH_SPACE = 5000, ANIM_TOTAL_TIME = 5000;
	/**
	 * The only message code refreshPowerHandler acts on; its arg1 is taken as the power in the
	 * same units refreshCurrentPower expects.
	 */
	private static final int POWER_REFRESHER_HANDLER_WHAT = 0x1000;
	/**
	 * Month bars are grouped in blocks of six: list rows 0-5 compare with each other, rows 6-11
	 * with each other.
	 */
	private static final int COMPARE_RECENT_MONTHS = 6;
	/**
	 * Created once when the class loads and never re-read; refreshUi reads a fresh Calendar
	 * for the current month instead.
	 */
	private static final Calendar calendar = Calendar.getInstance();

	/**
	 * Each timer stays null until started, so stopTimer can be called at any time and a stopped
	 * timer can be started again.
	 */
	private Timer powerTimer, elecTimer;

	private TextView txtvEnTxtPowerValue, txtvEnTxtPowerTitle, txtvEnTxtPowerUnit;
	private TextView txtCurrentPowerUnit, txtCurrentPower, txtElePerio;
	private TextView txtMonthTotalPower, txtTotlePowerUnit;
	private String []monthValues;
	private String powerUnit;
	private View viewTotalPowerContainer,viewEnPowerTxt,viewZhPowerTxt, viewPowerInfo;
	private ImageView imgvRealPower;
	private CustomProgressButton cpbInfo;
	private ListView monthsList;
	private List<MonthPower> data;
	private List<Map<String, Object>> dataMap;
	private ListAdapter listAdapter;
	private RotateAnimation rotateAnimation;
	/**
	 * chartMinH is a tenth of chartMaxH and is the smallest height any bar is ever drawn with.
	 */
	private int chartMaxH, chartMinH;
	private ElecApi elecObj;
	private int handle;
	private DevInfo dev;
	private boolean showTitle;
	private int themeColor, themeColorLight;
	private float totalpowerTxtSize = 56.0f;
	private boolean isSaudiDev = false;
	/**
	 * Set in onResume when it already asked for fresh data, so the refreshUi call that follows
	 * does not ask a second time; onStart clears it.
	 */
	private boolean refreshed = false;

	private int []monthPowerSorted = new int[12];
	private int []monthPower = new int[12];
	/**
	 * Per list row, the tallest week bar allowed for that month, filled by setWeekCharMaxHeight
	 * from the month's total power.
	 */
	private int []weekChartMaxHeight = new int[12];

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_total_elec);
		
		setTitleVisibility(false);
		setStatusErrFullScreenEnabled(true);
		setErrStausClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				AirPlugElecticMonthsInfoActivity.this.finish();
			}
		});

		// Order matters: initConfirmData loads monthValues and the handle, initDevData sizes the
		// list from monthValues, and initView needs the views found in initSubView.
		initConfirmData();
		initDevData();
		initView();
	}

	@Override
	protected void initSubView()
	{
		cpbInfo = (CustomProgressButton) findViewById(R.id.cpb_elec_info);

		imgvRealPower = (ImageView) findViewById(R.id.imgv_en_realpower);
		viewEnPowerTxt = findViewById(R.id.lil_en_power);
		viewZhPowerTxt = findViewById(R.id.lil_current_power);
		viewPowerInfo = findViewById(R.id.rel_power_info);
		viewTotalPowerContainer  = findViewById(R.id.rel_total_power_info);

		txtvEnTxtPowerValue = (TextView) findViewById(R.id.txtv_en_realpower_value);
		txtvEnTxtPowerTitle = (TextView) findViewById(R.id.txtv_en_realpower_title);
		txtvEnTxtPowerUnit = (TextView) findViewById(R.id.txtv_en_realpower_unit);

		txtCurrentPowerUnit = (TextView) findViewById(R.id.txtv_current_power_unit);
		txtMonthTotalPower = (TextView)findViewById(R.id.txtv_month_total_power);
		txtCurrentPower = (TextView) findViewById(R.id.txtv_current_power);
		txtTotlePowerUnit = (TextView)findViewById(R.id.txtv_month_total_power_unit);
		txtElePerio = (TextView)findViewById(R.id.txtv_perio);

		monthsList = (ListView) findViewById(R.id.list_months);
		monthsList.setEmptyView(findViewById(R.id.empty_elec_list));

		setSubViewOnClickListener(findViewById(R.id.rel_elec_info));
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		super.baseViewOnClickListerCallBack(v);
		switch(v.getId())
		{
			case R.id.rel_elec_info:
				showPerioDetailDialog();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Cleared so the next refreshUi in onResume requests fresh data again after the screen
		// comes back.
		refreshed = false;
		initView();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// The total is set again here because setTotalPower can only size its text once the
		// container has a measured width.
		float power = 0;
		if(elecObj != null)
		{
			ElectItemInfo elec = elecObj.getTotalElec();
			power = ElecStatInfo.power2Kvh(elec.elec);
		}
		setTotalPower(power);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// When the device API is already known, a refresh is requested right away; refreshUi then
		// skips its own request.
		if(elecObj != null){
			refreshed = true;
			elecObj.refreshElecInfo(handle);
		}

		refreshUi();

		// Posted so it runs after the current layout pass, when viewTotalPowerContainer is likely
		// to have a width and the large styled total can be drawn.
		refreshPowerHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				float power = 0;
				if(elecObj != null)
				{
					ElectItemInfo elec = elecObj.getTotalElec();
					power = ElecStatInfo.power2Kvh(elec.elec);
				}
				setTotalPower(power);
			}
		});

		// The device is looked up again so checkStatus sees its current state even when refreshUi
		// returned early.
		dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		checkStatus(0, handle, dev);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		stopTimer();
		if (rotateAnimation != null)
		{
			rotateAnimation.cancel();
		}
	}

	/**
	 * Cancelling and nulling both timers lets startRefreshElecTimer create a new one later.
	 */
	private void stopTimer()
	{
		if (powerTimer != null)
		{
			powerTimer.cancel();
			powerTimer = null;
		}

		if (elecTimer != null)
		{
			elecTimer.cancel();
			elecTimer = null;
		}
	}

	private void initConfirmData()
	{
		Resources resource = getResources();
		chartMaxH = resource.getDimensionPixelSize(R.dimen.elec_chart_max_h);
		// With chartMaxH of 300 px, the minimum bar height becomes 30 px.
		chartMinH = chartMaxH / 10;
		monthValues = resource.getStringArray(R.array.month_list);
		powerUnit = resource.getString(R.string.plug_kwh);
		themeColor = AppStyleManager.getStyleRGBColor(getBaseContext());
		themeColorLight = AppStyleManager.getStyleRGBLightColor(getBaseContext());

		// Without extras the handle stays 0 and the title stays hidden.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			handle = bundle.getInt("handle", 0);
			showTitle = bundle.getBoolean("showTitle", false);
		}
		
		setTitle(R.string.saudi_power);
		setTitleVisibility(showTitle);
	}

	private void initAnim(final int percent)
	{
		// Runs only once per activity; later calls, including the one from onStart, keep the first
		// animation and ignore the new percent.
		if (rotateAnimation == null)
		{
			//默认无限循环 阿拉伯
			int repeatCount = -1;
			// A repeat count of -1 is Animation.INFINITE, so the default is a full turn every 5000
			// ms forever.
			float duation = ANIM_TOTAL_TIME;

			// In the Chinese layout the ring turns only as far as the peak share: 30 percent gives
			// 1500 ms and 108 degrees, played once.
			if (language.equals("zh")&&!isSaudiDev)
			{
				repeatCount = 0;
				duation = duation * (percent / (float)100);
			}


			// Rotates around the image centre; the end angle scales with the same fraction as the
			// duration.
			rotateAnimation = new RotateAnimation(0, 360 * (duation / ANIM_TOTAL_TIME),
					RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);

			rotateAnimation.setDuration((long)duation);
			rotateAnimation.setRepeatCount(repeatCount);
			rotateAnimation.setInterpolator(new Interpolator() {
				@Override
				public float getInterpolation(float i) {
					return i;
				}
			});

			// This reduces to 30 ms per step for any nonzero percent (3000 * percent/100 /
			// percent), so the counter reaches its target after 0.6 of the rotation time.
			final int runTimeScale = (int)((ANIM_TOTAL_TIME*0.6f) * (duation / ANIM_TOTAL_TIME)/percent);
			if (repeatCount == 0)
			{
				/*圆圈逐步显示为 xx%*/
				RefreshRunnable = new Runnable()
				{
					private int count = 0;

					@Override
					public void run()
					{
						StringBuffer buffer = new StringBuffer();
						String txt = buffer.append(getString(R.string.v3_electric_hight))
								.append(" ").append(count).append("%").toString();
						cpbInfo.setText(txt);
						count++;
						// The text shows every value from 0 up to percent inclusive; after the
						// last one no further post is made.
						if (count > percent)
						{
							return;
						}
						refreshPowerHandler.postDelayed(RefreshRunnable, runTimeScale);
					}
				};
				refreshPowerHandler.postDelayed(RefreshRunnable, runTimeScale);
			}

			// Keeps the image at its final angle once a single-play rotation ends.
			rotateAnimation.setFillAfter(true);
			imgvRealPower.setAnimation(rotateAnimation);
			rotateAnimation.start();
		}
	}

	private void setActivityChart(int pos)
	{
		// Only the Chinese layout has the peak/valley ring, so other layouts skip both the text
		// and the animation.
		if (language.equals("zh")&&!isSaudiDev)
		{
			setMonthPeakValleyPercent(new MonthPower(elecObj), false);
		}
	}

	private StringBuffer setMonthPeakValleyPercent(MonthPower monthPower, boolean isInList)
	{
		StringBuffer buffer = new StringBuffer();
		//以下算法为计算出占总电量的百分比
		float monthTotal, peakData, valleyData;
		String peakPercent = "50";
		String valleyPercent = "50";
		// When peak equals valley the split is shown as 50/50 without dividing by the month total.
		if (monthPower.peak != monthPower.valley)
		{
			monthTotal = monthPower.power;
			peakData = monthPower.peak * 100;
			valleyData = monthPower.valley * 100;
			// Each share is the part's power times 100 over the month total, rounded half up to a
			// whole percent: peak 30 of 120 gives 25.
			peakPercent = new BigDecimal(peakData / monthTotal).setScale(0, BigDecimal.ROUND_HALF_UP).toString();
			valleyPercent = new BigDecimal(valleyData /monthTotal).setScale(0, BigDecimal.ROUND_HALF_UP).toString();
		}
		buffer.append(getString(R.string.v3_electric_hight)).append(" ").append(peakPercent).append("%");
		buffer.append("\n").append(getString(R.string.v3_electric_low)).append(" ").append(valleyPercent).append("%");
		// List rows only need the text; the header also starts the ring animation with the peak
		// share.
		if (!isInList)
		{
			initAnim(Integer.valueOf(peakPercent));
		}
		return buffer;
	}

	private void setListChart(ListHolder holder, int pos)
	{
		// With no daily statistics the row shows six monthly bars; with them it shows four weekly
		// bars for that month.
		if (elecObj.getElecDaysInfo() == null)
		{
			setMonthChart(data.get(pos), holder.viewChart1, holder.viewChart2,
					holder.viewChart3, holder.viewChart4, holder.viewChart5, holder.viewChart6);
		}
		else{
			setWeekChart(holder,pos);
		}
	}

	/**
	 * Returns the leading decimal digit of a non-negative value, for example 4321 gives 4.
	 */
	private int getHighDigit(int value){
		while (value >= 10){
			value = value / 10;
		}
		return value;
	}

	/**
	 * Heights are reset first so a missing daily statistics object leaves every month at zero.
	 */
	private void setWeekCharMaxHeight(){
		for (int i = 0;i < weekChartMaxHeight.length;i++){
			weekChartMaxHeight[i] = 0;
		}
		ElecDaysStatInfo info = elecObj.getElecDaysInfo();
		if (null == info){
			return;
		}
		Calendar calendar = Calendar.getInstance();
		for (int i = 0;i < 12; i++){
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH) - 1;
			// Row i is i months before now; when that crosses January, year drops by one and the
			// month wraps: in March (2) row 5 gives October (9) of last year.
			if (i > month){
				year--;
				month = 12 - (i - month);
				day = ElecDaysStatInfo.getDayByMonth(year,month) - 1;
			}else if (i == 0){
				/*0即当前月*/
			}else{
				month = month - i;
				day = ElecDaysStatInfo.getDayByMonth(year,month) - 1;
			}
			// The day passed is today minus one for the current month and, for earlier months, one
			// less than getDayByMonth for that month.
			monthPower[i] = info.getMonthTotalPower(year,month,day);
		}
		for (int i = 0;i < weekChartMaxHeight.length;i++){
			// The leading digit adds between 0.1 and 0.9 to the factor, so a larger value inside
			// the same power-of-ten band gets a taller maximum.
			float rate = ((float)getHighDigit(monthPower[i])/10) + 1;
			Log.Activity.d("xxxddd rate = " + rate + "i = " + i);
			// Bands by total: below 1000 up to 19 percent of chartMaxH, below 10000 up to 38,
			// below 100000 up to 76, otherwise a flat 90; 4321 gives 0.2 * 1.4 = 28 percent.
			if (monthPower[i] == 0){
				weekChartMaxHeight[i] = 0;
			}else if (monthPower[i] < 1000){
				weekChartMaxHeight[i] = (int)(chartMaxH * 0.1f * rate);
			}else if (monthPower[i] < 10000){
				weekChartMaxHeight[i] = (int)(chartMaxH * 0.2f * rate);
			}else if (monthPower[i] < 100000){
				weekChartMaxHeight[i] = (int)(chartMaxH * 0.4f * rate);
			}else{
				weekChartMaxHeight[i] = (int)(chartMaxH * 0.9f);
			}
		}
	}

	/**
	 * Only the first four bars are used here; bars 5 and 6 belong to the six-month view and are
	 * hidden.
	 */
	private void setWeekChart(ListHolder holder, int pos){
		holder.viewChart5.setVisibility(View.GONE);
		holder.viewChart6.setVisibility(View.GONE);
		// The same drawable instance, tinted with main_color, backs all four week bars.
		GradientDrawable gd = (GradientDrawable)getResources().getDrawable(R.drawable.shape_elec_corner);
		gd.setColor(main_color);
		holder.viewChart1.setBackgroundDrawable(gd);
		holder.viewChart2.setBackgroundDrawable(gd);
		holder.viewChart3.setBackgroundDrawable(gd);
		holder.viewChart4.setBackgroundDrawable(gd);
		ElecDaysStatInfo info = elecObj.getElecDaysInfo();
		if (null == info){
			return;
		}
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH) - 1;
		// Same month mapping as setWeekCharMaxHeight, so the row's bars and its precomputed
		// maximum refer to the same month.
		if (pos > month){
			year--;
			month = 12 - (pos - month);
			day = ElecDaysStatInfo.getDayByMonth(year,month) - 1;
		}else if (pos == 0){
			/*0即当前月*/
		}else{
			month = month - pos;
			day = ElecDaysStatInfo.getDayByMonth(year,month) - 1;
		}
		// Only the first four entries of this array are drawn.
		int []oo = info.getWeekPower(year,month,day);

		//step1 找到最大值
		int max = 0;
		for (int i = 0;i < oo.length;i++){
			if(oo[i] > max){
				max = oo[i];
			}
		}

		// An empty month still shows four stubs, because setChartViewHeight raises 0 to chartMinH.
		if (max == 0){
			setChartViewHeight(holder.viewChart1, 0);
			setChartViewHeight(holder.viewChart2, 0);
			setChartViewHeight(holder.viewChart3, 0);
			setChartViewHeight(holder.viewChart4, 0);
		}else{
			//使用小数计算
			for (int i = 0;i < oo.length;i++){
				// Bars scale so the largest week reaches the month's maximum: weeks 100, 50, 0, 25
				// with a maximum of 140 give 140, 70, 0, 35 before the minimum clamp.
				oo[i] = (int)(((float)oo[i] / max) * weekChartMaxHeight[pos]);
			}
			setChartViewHeight(holder.viewChart1, oo[0]);
			setChartViewHeight(holder.viewChart2, oo[1]);
			setChartViewHeight(holder.viewChart3, oo[2]);
			setChartViewHeight(holder.viewChart4, oo[3]);
		}
	}

	/**
	 * Height used when the compared months all share one value: none gets the minimum, below 100
	 * gets 60 percent, 100-999 gets 80 percent, and 1000 or more gets the full height.
	 */
	private int getSameHeight(int power)
	{
		int height = chartMaxH;
		if (power == 0)
		{
			height = chartMinH;
		}
		else if (power >= 1000 && power < 10000)
		{
			height = chartMaxH;
		}
		else if (power >= 100 && power < 1000)
		{
			height = (int)(chartMaxH * 0.8);
		}
		else if (power < 100)
		{
			height = (int)(chartMaxH * 0.6);
		}
		return height;
	}

	/**
	 * Returns the smallest power of ten above max, at least 10: 4321 goes 432, 43, 4, 0 and
	 * returns 10000, while 9 returns 10.
	 */
	private int getScale(int max, int scale)
	{
		max = max / 10;
		if (max > 0)
		{
			return getScale(max, scale * 10);
		}
		return scale;
	}

	/**
	 * views holds the six bar views of one row; bars are placed by month id, not by sorted order.
	 */
	private void setMonthChart(MonthPower monthPower, View ... views)
	{
		List<MonthPower> weightList = new ArrayList<MonthPower>();
		int start = 0;
		// Rows 0-5 compare months 0-5 and rows 6-11 compare months 6-11, so data must hold at
		// least twelve entries.
		if (monthPower.id >= COMPARE_RECENT_MONTHS)
		{
			start = COMPARE_RECENT_MONTHS;
		}
		for (int i = start; i < COMPARE_RECENT_MONTHS + start; i++)
		{
			weightList.add(data.get(i));
		}

		// Sorting uses MonthPower's own ordering; the code below takes the first and last entries
		// as the range ends.
		Collections.sort(weightList);
		//找到其中最大值和最小值，设置柱状图高度时，不能出现没有显示的柱状图，判断恰当的屏幕显示比例。1、10、100、1000、10000
		int value = weightList.get(0).power - weightList.get(weightList.size() - 1).power,max = 0;
		int sameHeight = 0, scale = 10;
		if (value  == 0)
		{
			max = weightList.get(weightList.size() - 1).power;
			sameHeight = getSameHeight(max);
		}
		else
		{
			scale = getScale(weightList.get(weightList.size() - 1).power, 10);
		}

		// Pixels per unit of power: with chartMaxH 300 and scale 10000, a month of 4321 gets a 129
		// px bar.
		float scaleModify = (float)chartMaxH/scale;

		if (sameHeight != 0)
		{
			for (int i = 0; i < COMPARE_RECENT_MONTHS; i++)
			{
				setChartViewHeight(views[i], sameHeight);
				MonthPower month = weightList.get(i);
				// Month id 0 maps to the rightmost of the six bars and id 5 to the leftmost; ids
				// 6-11 repeat the same slots.
				int position = COMPARE_RECENT_MONTHS - 1 - (month.id % COMPARE_RECENT_MONTHS);
				GradientDrawable gd = (GradientDrawable)getResources().getDrawable(R.drawable.shape_elec_corner).mutate();
				if (month.id == monthPower.id)
				{
					gd.setColor(main_color);
				}
				else
				{
					gd.setColor(getResources().getColor(R.color.power_histogram_color));
				}
				views[position].setBackgroundDrawable(gd);
			}
		}
		else
		{
			for (int i = 0; i < COMPARE_RECENT_MONTHS; i++)
			{
				MonthPower month = weightList.get(i);
				int position = COMPARE_RECENT_MONTHS - 1 - (month.id % COMPARE_RECENT_MONTHS);
				setChartViewHeight(views[position], (int)(month.power * scaleModify));
				GradientDrawable gd = (GradientDrawable)getResources().getDrawable(R.drawable.shape_elec_corner).mutate();
				if (month.id == monthPower.id)
				{
					gd.setColor(main_color);
				}
				else
				{
					gd.setColor(getResources().getColor(R.color.power_histogram_color));
				}
				views[position].setBackgroundDrawable(gd);
			}
		}
	}

	/**
	 * Any height below chartMinH, zero included, is raised to it so every bar stays visible.
	 */
	private void setChartViewHeight(View v, int height)
	{
		if (height < chartMinH)
		{
			height = chartMinH;
		}
		LayoutParams lp = v.getLayoutParams();
		lp.height = height;
		v.setLayoutParams(lp);
	}

	/**
	 * The list gets its adapter here with empty data; refreshUi fills it and notifies the adapter
	 * later.
	 */
	private void initDevData()
	{
		dataMap = new ArrayList<Map<String, Object>>();
		data = new ArrayList<MonthPower>(monthValues.length);
		listAdapter = new ListAdapter();
		monthsList.setAdapter(listAdapter);
	}


	/**
	 * Returns early without touching the list when the device or its ElecApi cannot be found.
	 */
	private void refreshUi()
	{
		if (!refreshDevInfo())
		{
			return;
		}

		// Skipped when onResume has already requested fresh data.
		if (!refreshed)
		{
			elecObj.refreshElecInfo(handle);
			refreshed = true;
		}

		// Timers stop for an offline device unless its last_err equals 13; otherwise periodic
		// refresh starts if it is not already running.
		if(!dev.is_online && dev.last_err!=13){
			stopTimer();
		}
		else{
			startRefreshElecTimer();
		}

		if (data.size() > 0)
		{
			data.clear();
		}

		// Entry 0 is the current month; later entries step back and wrap from 0 to the last month
		// index, so in February they run 1, 0, 11, 10.
		int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
		for (int i = 0; i < monthValues.length;i++)
		{
			if (currentMonth < 0)
			{
				currentMonth = monthValues.length - 1;
			}
			MonthPower power = new MonthPower(i, currentMonth, elecObj);
			data.add(power);
			currentMonth--;
		}
		if(elecObj!=null){
			refreshCurrentPower(elecObj.getCurPower());
			refreshElePerio(elecObj.getPeriodElec());
			float allPower = ElecStatInfo.power2Kvh(elecObj.getTotalElec().elec);
			setTotalPower(allPower);
		}
		
		refreshListData();
		// The first row is always the only selected one after a rebuild, since refreshListData
		// resets every flag to false.
		dataMap.get(0).put("selected", true);
		setActivityChart(0);
		listAdapter.notifyDataSetChanged();
	}

	private void refreshElePerio(ElectItemInfo electItemInfo){
		if(electItemInfo == null){
			return;
		}
		// The period energy is divided by 1000 and shown with one decimal place.
		txtElePerio.setText(String.valueOf(MyUtils.getFormat(electItemInfo.elec / 1000.0f, 1)));
	} 

	private void showPerioDetailDialog(){
		View layout = getLayout(R.layout.ele_perio);
		final CustomSlidDialog clDialog = CustomSlidDialog.msgDefualtDialog(this);
		// The dialog height is five 56 dp rows, converted to pixels for this screen.
		clDialog.setDialogRealHeight(ScreenUtil.dp2px(this,56f)*5);
		clDialog.setTitle(getString(R.string.elec_detail_title));
		clDialog.setContentView(layout);	
		
		final TextView perid_power = (TextView)layout.findViewById(R.id.perid_power);
		final TextView perid_time = (TextView)layout.findViewById(R.id.perid_time);
		
		TextView last_power = (TextView)layout.findViewById(R.id.last_power);
		TextView last_time = (TextView)layout.findViewById(R.id.last_time);
		
		final Button clearPeriod = (Button)layout.findViewById(R.id.btn_clear_perio);
		clearPeriod.setTextColor(getResources().getColor(R.color.dark));
		clearPeriod.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_strok_gray_press_blue));


		if(elecObj!=null){
			ElectItemInfo periodElectItemInfo = elecObj.getPeriodElec();
			ElectItemInfo lastElectItemInfo = elecObj.getLastOnElec();
			if(periodElectItemInfo!=null){
				perid_power.setText(MyUtils.getFormat(periodElectItemInfo.elec / 1000.0f, 1)+getString(R.string.plug_kwh));
				String timeString = com.ixnezo.clib.Timer.getTime(periodElectItemInfo.begin_time, "MM-dd HH:mm",application)+getString(R.string.v3_electric_now);
				perid_time.setText(timeString);
			}
			if(lastElectItemInfo!=null){
				last_power.setText(MyUtils.getFormat(lastElectItemInfo.elec / 1000.0f, 1)+getString(R.string.plug_kwh));
				String timeString = com.ixnezo.clib.Timer.getTime(lastElectItemInfo.begin_time, "MM-dd HH:mm",application)+getString(R.string.v3_electric_now);
				last_time.setText(timeString);
			}
		}
		
		clDialog.setPositiveButton(getString(R.string.positive_ok), new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clDialog.dismiss();
			}
		});
		
		clDialog.show();
		
		clearPeriod.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				// On a return of 0 the dialog shows the period as zero starting now, without
				// reading the device again.
				int ret = elecObj.clearElecInfo(handle,0);
				if(ret == 0){
					perid_power.setText(MyUtils.getFormat(0.0f, 1)+getString(R.string.plug_kwh));
					perid_time.setText(com.ixnezo.clib.Timer.getTime((int)(System.currentTimeMillis()/1000), "MM-dd HH:mm",application)+getString(R.string.v3_electric_now));
				}
			}
		});
	}

	/**
	 * Updates dev and elecObj; false when the device is gone or no ElecApi is available.
	 */
	private boolean refreshDevInfo()
	{
		dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (dev == null)
		{
			return false;
		}

		WuDev clib = ShareData.getDevTypeCallback().getDevTypeClass(dev);
		if (clib != null)
		{
			elecObj = clib.getElecApi(dev);
		}
		if(elecObj==null)
		{
			Log.Activity.e("elecObj is null!");
		}

		if (elecObj != null)
		{
			return true;
		}
		return false;
	}

	/**
	 * Before the container is measured (width 0) only a plain "0" and the separate unit label are
	 * shown.
	 */
	private void setTotalPower(float power)
	{
		float textSize = totalpowerTxtSize;
		int width = viewTotalPowerContainer.getWidth();
		// The number gets a pixel size from the container width and the unit a third of that:
		// width 600 and power 12.5 give 200 px and 66 px.
		if (width > 0)
		{
			int typefaceW = width;
			if (power > 999)
			{
				typefaceW = width / 5;
			}
			else if (power > 99)
			{
				typefaceW = width / 4;
			}
			else
			{
				typefaceW = width / 3;
			}
			txtTotlePowerUnit.setVisibility(View.GONE);
			// The unit is appended to the same text, so the separate unit label is hidden.
			String powerStr = String.valueOf(power);
			int len1 = powerStr.length();
			SpannableString text = new SpannableString(powerStr +powerUnit);
			AbsoluteSizeSpan span1 = new AbsoluteSizeSpan(typefaceW);
			text.setSpan(span1, 0, len1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			AbsoluteSizeSpan span2 = new AbsoluteSizeSpan(typefaceW/3);
			text.setSpan(span2, len1, len1+powerUnit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			txtMonthTotalPower.setText(text);
		}
		else
		{
			txtMonthTotalPower.setText("0");
			txtTotlePowerUnit.setVisibility(View.VISIBLE);
		}
	}

	//刷新当前功率
	private void refreshCurrentPower(int power)
	{
		// The raw power is divided by 1000 and rounded half up to one decimal: 12345 shows as
		// 12.3.
		BigDecimal powerTrue = new BigDecimal((float)power / (float)1000).setScale(1, BigDecimal.ROUND_HALF_UP);

		if (language.equals("zh")&&!isSaudiDev)
		{
			int size = 16;
			// Values of 1,000,000 or more in raw units drop to 14 sp so the wider number still
			// fits.
			if (power / 1000 > 999)
			{
				size = 14;
			}
			txtCurrentPower.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
			txtCurrentPowerUnit.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
			txtCurrentPower.setText(""+powerTrue.floatValue());
		}
		else
		{
			txtvEnTxtPowerValue.setText(""+powerTrue.floatValue());
		}
	}

	/**
	 * Runs on the thread that creates the activity; it also drives the posted percent counter and
	 * the delayed total-power update.
	 */
	private Handler refreshPowerHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			if (msg.what == POWER_REFRESHER_HANDLER_WHAT)
			{
				refreshCurrentPower(msg.arg1);
				return true;
			}
			return false;
		}
	});
	/**
	 * Holds the percent counter built in initAnim so it can post itself again.
	 */
	private Runnable RefreshRunnable;

	/**
	 * Called from both onCreate and onStart, so each setting here must be safe to apply again.
	 */
	private void initView()
	{
		if (language.equals("zh")&&!isSaudiDev)
		{
			imgvRealPower.setVisibility(View.VISIBLE);
			viewEnPowerTxt.setVisibility(View.GONE);
			viewZhPowerTxt.setVisibility(View.VISIBLE);
			cpbInfo.setStrokeSize(getResources().getDimensionPixelSize(R.dimen.elec_stroke_size));
			cpbInfo.setProgressStyle(CustomProgressButton.ProgressStyle.leftStart);
			cpbInfo.setStrokeFaceColor(Color.TRANSPARENT);
			cpbInfo.setStrokeBackgroundColor(Color.TRANSPARENT);
			cpbInfo.setTextColor(0xFFFFFFFF);
		}
		else
		{
			imgvRealPower.setVisibility(View.VISIBLE);
			viewEnPowerTxt.setVisibility(View.VISIBLE);
			cpbInfo.setVisibility(View.INVISIBLE);
			viewPowerInfo.setVisibility(View.GONE);
			// The Chinese power block is collapsed to zero width rather than hidden.
			ViewGroup.LayoutParams lp = viewZhPowerTxt.getLayoutParams();
			lp.width = 0;
			viewZhPowerTxt.setLayoutParams(lp);
			initAnim(0);
		}
		setTextViewsColor(txtvEnTxtPowerTitle, txtCurrentPower, txtvEnTxtPowerUnit, txtCurrentPowerUnit, txtvEnTxtPowerValue);
	}

	private void setTextViewsColor(TextView ...txtViews)
	{
		for (TextView txtView : txtViews)
		{
			txtView.setTextColor(0xFFFFFFFF);
		}
	}

	/**
	 * Keys "month" and "power" must hold Integer values because getView casts them back.
	 */
	private void refreshListData()
	{
		if (dataMap.size() > 0)
		{
			dataMap.clear();
		}

		int size = data.size();
		for (int i = 0; i < size; i++)
		{
			Map<String, Object> map = new HashMap<String, Object>();

			map.put("data", data.get(i));
			map.put("month", data.get(i).month);
			map.put("power", data.get(i).power);
			map.put("selected", false);
			dataMap.add(map);
		}

		// Recomputed after every list rebuild so the week charts use the newest daily statistics.
		setWeekCharMaxHeight();
	}

	/**
	 * The first request comes after 5 s and then every 15 s on the timer's own thread; a running
	 * timer is kept as is.
	 */
	private void startRefreshElecTimer()
	{
		if(elecTimer!=null){
			return;
		}
		elecTimer = new Timer();
		elecTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				if(elecObj!=null)
					elecObj.refreshElecInfo(handle);
			}
		}, 5000, 15000);
	}

	/**
	 * Writes the year into date[0] and the zero-based month into date[1] for a list row, using the
	 * same wrap-around as the charts.
	 */
	private void getDateByPosition(int pos, int[] date)
	{
		//pos 0 为当月
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		if (month < pos)
		{
			year--;
			date[0] = year;
			date[1] = 12 - (pos - month);
		}
		else
		{
			date[0] = year;
			date[1] = month - pos;
		}
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no)
	{
		super.CallbackHandler(event, obj_handle, err_no);
		// Phone users accept events for every handle; others only for this device.
		if (obj_handle != handle && !isPhoneUser)
			return;
		switch (event)
		{
			// Login state changes only refresh the device record; the list is not rebuilt.
			case CLib.UE_LOGOUT:
			case CLib.UE_LOGIN_OFFLINE:
			case CLib.UE_LOGIN_ONLINE:
				refreshDevInfo();
				checkStatus(event, handle, dev);
				break;
			// A device info change rebuilds the whole screen through refreshUi.
			case CLib.UE_INFO_MODIFY:
				refreshUi();
				checkStatus(event, handle, dev);
				break;
			case CLib.UE_LOGIN_ERROR:
				refreshDevInfo();
				checkStatus(event, handle, dev);
				break;
		}
	}

	/**
	 * Rows are built from dataMap, while charts and peak/valley text read the matching entry in
	 * data at the same position.
	 */
	public class ListAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return dataMap.size();
		}

		@Override
		public Object getItem(int pos)
		{
			return dataMap.get(pos);
		}

		@Override
		public long getItemId(int pos)
		{
			return pos;
		}

		@Override
		public View getView(final int pos, View v, ViewGroup container)
		{
			ListHolder holder = null;
			// A reused row carries its holder as the tag of its root view.
			if (v != null)
			{
				holder = (ListHolder) v.getTag();
			}

			if (holder == null)
			{
				LayoutInflater inflater = getLayoutInflater();
				holder = new ListHolder();
				holder.initView(inflater);
				holder.bar.setTag(holder);
			}

			// A new frame drawable is set on every bind.
			NinePatchDrawable drawable = (NinePatchDrawable) getResources().getDrawable(R.drawable.nine_patch_frame);
			holder.bar.setBackgroundDrawable(drawable);
			
			Map<String, Object> map = dataMap.get(pos);
			int month = (Integer)map.get("month");
			int power = (Integer)map.get("power");
			boolean selected = (Boolean)map.get("selected");

			//月 calendar
			holder.txtCalendar.setText(monthValues[month]);
			//月份总电量
			float poewrData;
			ElecDaysStatInfo daysInfo = elecObj.getElecDaysInfo();
			// With daily statistics the month total is the sum of that month's daily values;
			// otherwise the MonthPower total is converted.
			if (daysInfo != null){
				int []date = new int[2];
				getDateByPosition(pos, date);
				// The last day of the row's month is requested, matching the chart's choice for
				// past months.
				int day = ElecDaysStatInfo.getDayByMonth(date[0], date[1]) - 1;
				Log.Activity.d("month total power 2222  year = " + date[0] + " month = " + date[1]);
				int sss[] = daysInfo.getMonthPower(date[0],date[1],day);
				int total = 0;
				for (int i = 0;i<sss.length;i++){
					total += sss[i];
				}
				Log.Activity.d("month total power 2222 " + total + " pos = " + pos);
				poewrData = ElecDaysStatInfo.powerToKvh(total);
			}else{
				poewrData = ElecStatInfo.power2Kvh(power);
			}
			holder.txtElecValue.setText(String.valueOf(poewrData));

			// Must run before the chart so the peak/valley text and chart come from the same
			// entry.
			setDiffLanguageView(holder, pos);
			
			setListChart(holder, pos);
			setOnclickListener(holder, pos);
			setItemStyle(holder, pos);
			return holder.bar;
		}

		/**
		 * Rows alternate between the theme colour and its lighter shade by even and odd position.
		 */
		private void setItemStyle(ListHolder holder, int pos)
		{
			holder.viewCalendarImg.getBackground().setColorFilter(themeColor, Mode.SRC_ATOP);
			if (pos % 2 == 0)
			{
				holder.txtElecInfo.getBackground().setColorFilter(themeColor, Mode.SRC_ATOP);
			}
			else
			{
				holder.txtElecInfo.getBackground().setColorFilter(themeColorLight, Mode.SRC_ATOP);
			}
			holder.txtElecValueUnit.setTextColor(themeColor);
			holder.txtCalendar.setTextColor(themeColor);
		}

		private void setDiffLanguageView(ListHolder holder, int pos)
		{
			// The peak/valley text is collapsed for isSaudiDev, for English and for French; every
			// other language shows it.
			if (isSaudiDev)
			{
				LayoutParams lp = holder.txtElecInfo.getLayoutParams();
				lp.width = 0;
				holder.txtElecInfo.setLayoutParams(lp);
			}
			else if (language.equals("en")||LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_FR))
			{
				LayoutParams lp = holder.txtElecInfo.getLayoutParams();
				lp.width = 0;
				holder.txtElecInfo.setLayoutParams(lp);
			}
			else
			{
				holder.txtElecInfo.setText(setMonthPeakValleyPercent(data.get(pos), true));
			}
		}

		/**
		 * Tapping a row opens that month's detail page with the same year and month mapping as
		 * getDateByPosition.
		 */
		private void setOnclickListener(ListHolder holder, final int pos)
		{
			holder.bar.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Calendar cal = Calendar.getInstance();
					int year = cal.get(Calendar.YEAR);
					int month = cal.get(Calendar.MONTH);
					if (month < pos)
					{
						year--;
						month = 12 - (pos - month);
					}
					else
					{
						month = month - pos;
					}
					elecObj.gotoElecMonthPage(AirPlugElecticMonthsInfoActivity.this, handle,year,month);
				}
			});
		}
	}

	/**
	 * Holds one row's views so getView can fill a reused row without looking them up again.
	 */
	@SuppressLint("InflateParams")
	private class ListHolder
	{
		public View bar;
		public View viewCalendarImg, viewSelected, viewChart1, viewChart2, viewChart3, viewChart4, viewChart5, viewChart6;
		public TextView txtCalendar, txtElecValue, txtElecValueUnit, txtElecInfo;

		public void initView(LayoutInflater inflater)
		{
			// Inflated without a parent; the ListView supplies layout parameters when it adds the
			// returned view.
			bar = inflater.inflate(R.layout.list_item_elec_info, null);
			viewCalendarImg = bar.findViewById(R.id.lil_calendar);
			viewSelected = bar.findViewById(R.id.view_selected);
			txtCalendar = (TextView) bar.findViewById(R.id.txtv_calendar);
			txtElecValue = (TextView) bar.findViewById(R.id.txtv_elec_value);
			txtElecValueUnit = (TextView) bar.findViewById(R.id.txtv_calendar_unit);
			
			viewChart1 = bar.findViewById(R.id.view_chart1);
			viewChart2 = bar.findViewById(R.id.view_chart2);
			viewChart3 = bar.findViewById(R.id.view_chart3);
			viewChart4 = bar.findViewById(R.id.view_chart4);
			viewChart5 = bar.findViewById(R.id.view_chart5);
			viewChart6 = bar.findViewById(R.id.view_chart6);

			txtElecInfo = (TextView) bar.findViewById(R.id.txtv_elec_info);
		}
	}
}
