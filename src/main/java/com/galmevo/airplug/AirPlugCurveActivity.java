/*
 * Shows a 24-hour temperature and humidity chart for one air device chosen by the "handle" intent
 * extra. refreshCurve rebuilds the chart on every resume and on each UE_INFO_MODIFY callback for
 * that handle. It looks the device up, copies its current readings and valid history lines through
 * getCurveData, then rescales both lines into the 0..100 data scope set by setCurveStyle.
 * Temperature goes into 0..80 and humidity becomes percent times 0.8. Samples equal to 120 pass
 * through unscaled as invalid points.
 */
package com.galmevo.airplug;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Line24Hour;
import com.ixnezo.devtype.WukongDev;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.views.charts.CurveChartViewAirPlug;

import java.text.DecimalFormat;
import java.util.Calendar;

public class AirPlugCurveActivity extends BaseActivity {
	private final static int CURVE_TEMPER_MIN_INTER = 5;	//最小间隔为5度
	private final static int CURVE_MAX_POINT = 144;	//最大有多少个点
	private final static int CURVE_POINT_DEFUALT_ERR = 120;	//表示无效点  
	

	private DecimalFormat nf;
	private TextView txt_weet;
	private View lin_weet;
	private TextView txt_temper;
	private CurveChartViewAirPlug chart_a;
	private Line24Hour lh_tempers;
	private Line24Hour lh_hums;
	private int handle;
	private Bundle Extras;
	private DevInfo dev;
	private float currTemp;
	private byte currHumidity;


	public AirPlugCurveActivity()
	{
		nf = new DecimalFormat("00");
	}
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.air_plug_curve);
		Extras = getIntent().getExtras();
		if (Extras != null)
		{
			handle = Extras.getInt("handle", 0);
		}
        //设置标题
        setTitle(getString(R.string.curve_title));
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		refreshCurve();
	}
	@Override
	protected void onStart()
	{
		super.onStart();
	}


	/**
	 * Returns false only when the device or its airPlug data is missing. A history line that is
	 * null or not is_valid is skipped, so an earlier accepted line stays in use.
	 */
	private boolean getCurveData()
	{
		if ( (dev == null) || (dev.airPlug == null)){
			return false;
		}
		currTemp = dev.airPlug.room_temp;
		currHumidity = dev.airPlug.temp_humidity;
		if (dev.airPlug.room_temp_line != null && dev.airPlug.room_temp_line.is_valid )
		{
			lh_tempers = dev.airPlug.room_temp_line;
		}
		
		if (dev.airPlug.humi_line != null && dev.airPlug.humi_line.is_valid)
		{
			lh_hums = dev.airPlug.humi_line;
		}
		
		return true;

	}
    /**
     * 从Line24Hour中获得最大，最小值，计算出温度范围并刷新曲线
     */
	private void refreshCurve()
	{
		byte MaxTemper;
		byte MinTemper;
		float delta;	//温度变化
		
		
		dev = WukongDev.getAirDev(isPhoneUser, handle);
        // An offline or unknown device goes to checkStatus, and the chart keeps whatever it last
        // showed.
        if (dev == null || dev.is_online == false )
        {
            checkStatus(0, handle, dev);
            return;
        }
        
		if (getCurveData() == false){
			return;
		}
		
		
		//温度值
		txt_temper.setText(MyUtils.getDisplayTemp(this, currTemp) + MyUtils.getTempUintString(this));
		txt_weet.setText(currHumidity + "%");
		float y_tempers[] = new float[CURVE_MAX_POINT];
		float y_hums[] = new float[CURVE_MAX_POINT];
		if ( lh_tempers != null && lh_tempers.data != null)
		{
			MaxTemper = -100;
			MinTemper = 100;
			//y轴最大值最小值
			for (int i = CURVE_MAX_POINT - 1; i >= 0; i--)
			{
				// Slots are filled backwards, with y_tempers[i] taking data[143 - i], so data[0]
				// ends in the last slot; slots beyond the data length become invalid points.
				if(CURVE_MAX_POINT - 1 - i<lh_tempers.data.length){
					byte temperItem = lh_tempers.data[CURVE_MAX_POINT - 1 - i];
					if(temperItem == CURVE_POINT_DEFUALT_ERR)
					{
						y_tempers[i] = CURVE_POINT_DEFUALT_ERR;
						continue;
					}
					System.out.println("---temp: " + temperItem);
					// Readings are converted to the display unit before the range is measured, so
					// axis labels and points share one unit.
					temperItem = (byte) MyUtils.getDisplayTemp(this, temperItem);
					if(MinTemper >= temperItem && temperItem != CURVE_POINT_DEFUALT_ERR)
						MinTemper = temperItem;
					if(MaxTemper <= temperItem && temperItem != CURVE_POINT_DEFUALT_ERR)
						MaxTemper = temperItem;
						
					y_tempers[i] = temperItem;
				}
				else y_tempers[i] = CURVE_POINT_DEFUALT_ERR;
			}
			
			//按最小间隔取整
			//最大温度
			if(MaxTemper%CURVE_TEMPER_MIN_INTER != 0)
			{
				// Java integer division truncates toward zero, which makes this round up: 23 gives
				// 28/5*5 = 25, and -3 gives 2/5*5 = 0.
				MaxTemper = (byte) ((MaxTemper+CURVE_TEMPER_MIN_INTER)/CURVE_TEMPER_MIN_INTER*CURVE_TEMPER_MIN_INTER);
			}
			//最小温度
			if(MinTemper%CURVE_TEMPER_MIN_INTER != 0)
			{
				// This rounds down for negatives too: -3 gives -8/5 = -1, then -5, while 23 gives
				// 4, then 20.
				if(MinTemper<0){
					MinTemper = (byte) ((MinTemper-CURVE_TEMPER_MIN_INTER)/CURVE_TEMPER_MIN_INTER);
				}
				else {
					MinTemper = (byte) ((MinTemper)/CURVE_TEMPER_MIN_INTER);
				}
				MinTemper = (byte) (MinTemper*CURVE_TEMPER_MIN_INTER);
			}
			
			//如果温度范围过小，矫正
			delta = MaxTemper - MinTemper;
			// A negative span only happens when no valid sample was seen, because the starting
			// values -100 and 100 are already multiples of 5 and stay unchanged.
			if(delta < 0)
			{
				MinTemper = -10;
				MaxTemper = 40;
				delta = 50;
			}
			// When every sample sits at the same multiple of 5, such as 25, the span is zero and
			// is widened to 25..30.
			if(delta == 0)
			{
				MaxTemper = (byte) (MinTemper +CURVE_TEMPER_MIN_INTER);
				delta = MaxTemper - MinTemper;
			}
			else if (delta <= 3*CURVE_TEMPER_MIN_INTER)
			{
				//把范围扩展为最小间隔的整数倍
				MaxTemper = (byte) (MinTemper + CURVE_TEMPER_MIN_INTER*
						(delta%CURVE_TEMPER_MIN_INTER == 0 ? delta/CURVE_TEMPER_MIN_INTER : delta/CURVE_TEMPER_MIN_INTER+1));
				delta = MaxTemper - MinTemper;
			}
			
			//归一化到4/5
			for(int i=0; i<CURVE_MAX_POINT; i++){
				// Maps the range onto 0..80 of the chart scope: with MinTemper 20 and delta 10, a
				// reading of 25 becomes 80/10*5 = 40. No reading exceeds MaxTemper, so a scaled
				// point is at most 80 and never equals the marker 120.
				if(CURVE_MAX_POINT - 1 - i<lh_tempers.data.length&&y_tempers[i]!=CURVE_POINT_DEFUALT_ERR && delta!=0)
					y_tempers[i] = 80.0f / delta * (y_tempers[i] - MinTemper);
			}
		}
		else {
			MinTemper = -10;
			MaxTemper = 40;
			delta = 50;
			y_tempers = null;
		}
		

		// Builds six evenly spaced labels. With MinTemper 20 and delta 10, the middle four are
		// float strings 22.0, 24.0, 26.0 and 28.0, while the ends print as 20 and 30.
		chart_a.setYAxisDesps( new String[]{String.valueOf(MinTemper),
				String.valueOf(MinTemper+delta/CURVE_TEMPER_MIN_INTER),
				String.valueOf(MinTemper+delta/CURVE_TEMPER_MIN_INTER*2),
				String.valueOf(MinTemper+delta/CURVE_TEMPER_MIN_INTER*3),
				String.valueOf(MinTemper+delta/CURVE_TEMPER_MIN_INTER*4),
				String.valueOf(MaxTemper)});
		
		//更新x轴刻度显示
		Calendar oCal = Calendar.getInstance();
		int calNow = oCal.get(Calendar.HOUR_OF_DAY);
		
		// Labels mark 18, 12 and 6 hours ago and the current hour, with the first slot left blank.
		// At 03:00 the 18-hours-ago label is getHourDesp(-15) = 9, shown as "09:00".
		chart_a.setXAxisDesps(new String[]{"",
				nf.format(getHourDesp(calNow-18))+":00",
				nf.format(getHourDesp(calNow-12))+":00",
				nf.format(getHourDesp(calNow-6))+":00",
				nf.format(calNow)+":00",
		});
		
		chart_a.setData(0, y_tempers
				);
		
		if(lh_hums!=null){

			// Uses the same reversed fill as temperature; multiplying by 0.8 puts 100 percent at
			// 80, the same top as the scaled temperature.
			for (int i = CURVE_MAX_POINT - 1; i >= 0; i--)
			{
				if(CURVE_MAX_POINT - 1 - i<lh_hums.data.length){
					y_hums[i] = lh_hums.data[CURVE_MAX_POINT - 1 - i];
					if(y_hums[i] != CURVE_POINT_DEFUALT_ERR){
						y_hums[i] = y_hums[i]*0.8f;
					}
				}
				else y_hums[i] = CURVE_POINT_DEFUALT_ERR;
			}
			chart_a.setData(1, y_hums
					);
			
			lin_weet.setVisibility(View.VISIBLE);
		}
		
		chart_a.setRightYDesp(true);	//显示右边坐标
		chart_a.invalidate();
	}
	
    @Override
	protected void initSubView()
	{
        super.initSubView();
        
		chart_a = (CurveChartViewAirPlug) findViewById(R.id.chart_air_plug);
		lin_weet = this.findViewById(R.id.lin_weet);
		txt_temper = (TextView) this.findViewById(R.id.txt_curve_temper);
		txt_weet = (TextView) this.findViewById(R.id.txt_curve_weet);
		TextView txt_temper_desp = (TextView) this.findViewById(R.id.txt_curve_temper_desp);	//描述
		TextView txt_weet_desp = (TextView) this.findViewById(R.id.txt_curve_weet_desp);	//描述
		
		int guideScreenWidth;
		guideScreenWidth = MyUtils.getGuideScreenWidth();
		guideScreenWidth = guideScreenWidth - MyUtils.dip2px(this, 40);
		// Headline values take an eighth of the guide width less 40 dp, and descriptions a
		// sixteenth; both are converted back to dip for setTextSize.
		txt_temper.setTextSize(MyUtils.px2dip(this, (float)(guideScreenWidth/8)));
		txt_weet.setTextSize(MyUtils.px2dip(this, (float)(guideScreenWidth/8)));
		txt_temper_desp.setTextSize(MyUtils.px2dip(this, (float)(guideScreenWidth/16)));
		txt_weet_desp.setTextSize(MyUtils.px2dip(this, (float)(guideScreenWidth/16)));
		
		setCurveStyle(chart_a);
	}
    
    private void setCurveStyle(CurveChartViewAirPlug chart)
    {
    	int guideScreenWidth = MyUtils.getGuideScreenWidth();
		
		chart.setCurveCount(2);
		
		chart.setCurveStatic(true);   //是否静止,静止后不能滑动
		chart.setCalibrationLeft(true);     //纵坐标是否绘制在左侧，否则为右侧
		
		chart.setMaxHarizonLineCount(8);//设置最大水平横线数量
		chart.setBackgroundColor(0);	//背景色
		chart.setGridColor(Color.WHITE);	//坐标轴颜色
		chart.setShowHorizontalGridLine(false);	//是否显示水平网格线
		chart.setShowVerticalGridLine(false);	//是否显示垂直网格线
		chart.setShowNoneLines(false);	//设置是否显示标尺刻度的空白线条
		chart.setCurveColor(0, getResources().getColor(R.color.airplug_curve_blue));	//第1条曲线的颜色
		chart.setCurveColor(1, getResources().getColor(R.color.airplug_curve_green));	//第2条曲线的颜色
		// refreshCurve scales both curves into this 0..100 scope and keeps real points at or below
		// 80.
		chart.setDataScope(0, 100);		//设置数据的值域的范围
		chart.setXAxisDataScope(0, 60);		//设置x轴表示数据当量的范围
		chart.setXAxisUnit("T");
		chart.setYAxisUnit(MyUtils.getTempUintString(this));
		chart.setYRightAxisUnit("%RH");
		chart.setDynamicXAxisDesp(false);	//设置动态改变时间显示
		chart.setTextSize(guideScreenWidth/20);
		chart.setYRightAxisDesps(new String[]{String.valueOf(0),String.valueOf(20),String.valueOf(40),String.valueOf(60),String.valueOf(80),String.valueOf(100)});
		
    }
    
    @Override
    protected void CallbackHandler(int event,int obj_handle,int err_no)
    {
    	super.CallbackHandler(event, obj_handle, err_no);
    	// Events for another handle are ignored unless the user is a phone user.
    	if(handle != obj_handle && isPhoneUser==false)
		{
			return;
		}
        switch(event)
        {

            case CLib.UE_INFO_MODIFY:	//数据到达
            	refreshCurve();
            	break;
        }
    }
    private int getHourDesp(int hour)
    {
    	// One addition of 24 is enough because callers pass the current hour minus at most 18, so
    	// the value is never below -18.
    	if(hour<0) hour+=24;
    	return hour;
    }
}
