/*
 * Shows a smart plug's electricity use as fifteen swipeable pages: twelve monthly pie charts
 * ending with the current month, a total page with digit wheels, a three-month bar chart and a
 * live power curve. initeView inflates every page view once. The adapter fills a page from the
 * device's AirPlug data only when that data is loaded, and get_electric_info forces all pages to
 * be rebuilt after looking the device up by handle. A title strip of one-third-width cells is kept
 * in step with the pager in both directions. A 3-second timer asks the library to refresh
 * electricity data while the activity is in the foreground, and a 1-second timer feeds the live
 * curve while its page exists.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.adapters.NumericWheelAdapter;
import com.ixnezo.utils.widget.WheelView;
import com.ixnezo.view.BarChartView;
import com.ixnezo.view.CurveChartView;
import com.ixnezo.view.PieChartView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AirPlugElectricActivity extends BaseActivity implements View.OnClickListener{
	final Calendar c = Calendar.getInstance();
	private Bundle Extras;
	/**
	 * Page indices: 0–11 are months, 12 (page_num - 3) is the total page, 13 the statistics page
	 * and 14 the real-time page; cur_page starts on the total page and is rewritten when opening
	 * the detail screen and on device callbacks.
	 */
	private int handle = 0,moth,cur_page = 12,page_num = 12 + 3,total_elec_num = 8;
	private AirPlug aplug;
	private DevInfo dev;
	private int[] total_elec_arry = new int[total_elec_num]; 
	private WheelView wheel_view[];
	private TextView real_power;
	private int mScreenWidth,ele_num_width_s,ele_num_width_l;
	private String[] month_str;
	private int[] pie_char_color;
	private int[][] bar_char_color;
	private int style;
	private View views[];
	private ViewPager viewPager;
	private int currentFragmentIndex;
	private HorizontalScrollView mHorizontalScrollView;
	private LinearLayout mLinearLayout;
	private CurveChartView dc;
	private boolean isEnd;
	private PagerAdapter pagerAdapter;
	private Timer power_timer,mTimer;
	private int item_width,item_height;
	private List<View> viewList;
	private List<String> titleList;
	/**
	 * Created on the thread that builds the activity, so samples sent from power_timer's
	 * background thread are appended to the curve on that thread; dc stays null until the
	 * real-time page has been set up.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			float power = msg.getData().getFloat("data");
			if(dc != null)
			dc.appendData(new float[]{power});
		}
	}; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.electric_view_pager);
		setTitleVisibility(false);
		Extras = getIntent().getExtras();
		if(Extras != null) handle = Extras.getInt("handle", 0);
		// initeView must run first: it creates viewPager, the title strip and the page views that
		// createPager and setAdapter use.
		initeView();
		createPager();
		// Chart colours are only read by the page init methods, and those do nothing until aplug
		// is loaded in onStart.
		getThemeColor();
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(cur_page);
		setSelector(cur_page);
		setStatusErrFullScreenEnabled(true);
		setErrStausClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloads the device on every start, which also rebuilds all pages through
		// notifyDataSetChanged.
		get_electric_info();
	}
	

	@Override
    protected void onResume() {
		super.onResume();
		// Restarted here because onPause cancels it.
		startTimer();
		checkStatus(0,handle,dev);
	}
    
    public void initeView(){
    	style = AppStyleManager.appStyle;
    	DisplayMetrics dm = new DisplayMetrics();  
    	getWindowManager().getDefaultDisplay().getMetrics(dm);  
    	mScreenWidth = dm.widthPixels; 
    	// One third of the screen, rounded, so three titles fit across the strip; a 1080 px wide
    	// screen gives 360.
    	item_width =  (int) ((mScreenWidth / 3.0) + 0.5);
    	int div_num_l;
    	int div_num_s;
    	// Digit text sizes for the wheels: a 1080×1920 screen uses 1080/20 = 54 for large and
    	// 1080/28 = 38 for small digits, while a shorter screen divides by 16 and 20.
    	if(dm.heightPixels<1920){
    		div_num_l = 16;
    		div_num_s = 20;
    	}else{
    		div_num_l = 20;
    		div_num_s = 28;
    	}
		ele_num_width_l = mScreenWidth/div_num_l;
	    ele_num_width_s = mScreenWidth/div_num_s;
    	// Must run before the loop, which reads month_str for the month titles.
    	getMonthStr();
    	moth = c.get(Calendar.MONTH);
    	
    	viewPager = (ViewPager) findViewById(R.id.viewpager);
    	mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.hsv_view);		// 滑动页面上标题
		mLinearLayout = (LinearLayout) findViewById(R.id.hsv_content);
		
		views = new View[page_num];
    	LayoutInflater mInflater = getLayoutInflater();
    	viewList = new ArrayList<View>();
    	titleList = new ArrayList<String>();
    	
    	for (int i = 0; i < page_num; i++) {
    		// One-based month for page i, so the last month page (i = 11) is the current month; in
    		// March (moth = 2), i = 0 gives 4 (April) and i = 11 gives 15 - 12 = 3 (March).
    		int pos = moth + i + 2;
    		if(pos > 12) pos = pos - 12;
			if (i == page_num - 1) {
				views[i] = mInflater.inflate(R.layout.electric_real_time, null);
				titleList.add(getString(R.string.v3_electric_real_time));
			} else if (i == page_num - 2) {
				views[i] = mInflater.inflate(R.layout.electric_statistics, null);
				ImageView img_hi = (ImageView) views[i].findViewById(R.id.img_ele_hi);
				ImageView img_low = (ImageView) views[i].findViewById(R.id.img_ele_low);
				// The high and low icons get the same two colours the pie and bar charts use for
				// their data.
				img_hi.setColorFilter(main_color);
				img_low.setColorFilter(main_light_color);
				titleList.add(getString(R.string.v3_electric_static));
			} else if(i == page_num - 3){
				views[i] = mInflater.inflate(R.layout.electric_total, null);
				titleList.add(getString(R.string.v3_electric_all));
			}else {
				views[i] = mInflater.inflate(R.layout.electric_month, null);
				if(pos > 0 && pos <= month_str.length) titleList.add(month_str[pos - 1]);
				else titleList.add(""+pos);
			}
			viewList.add(views[i]);
		}
    	// The title strip is built from titleList, so it has to come after the loop.
    	InItTitle();
    	wheel_view = new WheelView[total_elec_num];
    	// All eight digit wheels live on the total page, index page_num - 3.
    	wheel_view[0] = (WheelView) viewList.get(page_num-3).findViewById(R.id.wheel_elec_int0);
    	wheel_view[1] = (WheelView) viewList.get(page_num-3).findViewById(R.id.wheel_elec_int1);
    	wheel_view[2] = (WheelView) viewList.get(page_num-3).findViewById(R.id.wheel_elec_int2);
    	wheel_view[3] = (WheelView) viewList.get(page_num-3).findViewById(R.id.wheel_elec_int3);
    	wheel_view[4] = (WheelView) viewList.get(page_num-3).findViewById(R.id.wheel_elec_int4);
    	wheel_view[5] = (WheelView) viewList.get(page_num-3).findViewById(R.id.wheel_elec_int5);
    	wheel_view[6] = (WheelView) viewList.get(page_num-3).findViewById(R.id.wheel_elec_int6);
    	wheel_view[7] = (WheelView) viewList.get(page_num-3).findViewById(R.id.wheel_elec_int7);
    	for(int k=0;k<total_elec_num;k++)	inite_wheel(wheel_view[k],k);
    }
    
    
    
    public void createPager(){
        mHorizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			// After release, wait 100 ms for the fling,
    			// then select the nearest title and snap the strip to it.
    			if(event.getAction() == MotionEvent.ACTION_MOVE)
    			{
    				pageScorll();
    			} else if (event.getAction() == MotionEvent.ACTION_UP) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							pageScorll();
							mHorizontalScrollView.smoothScrollTo(viewPager.getCurrentItem() * item_width, 0);
						}
					}, 100);
    			}
    			// Returning false leaves the touch to the scroll view itself, so the strip still
    			// scrolls and flings.
    			return false;
    		}
    		
    	});

		// 适配器
		pagerAdapter = new PagerAdapter() {

			@Override
			public int getCount() {
				return viewList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return (view == object);
			}

			// How many more pages must be reported as gone after notifyDataSetChanged.
			private int mChildCount = 0;

			@Override
			public void notifyDataSetChanged() {
				mChildCount = getCount();
				super.notifyDataSetChanged();
			}

			@Override
			public int getItemPosition(Object object) {
				if (mChildCount > 0) {
					mChildCount--;
					return POSITION_NONE;
				}
				return super.getItemPosition(object);
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titleList.get(position);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(viewList.get(position));
				if(aplug==null) return viewList.get(position);
				if(position == page_num - 1){
					init_electric_real_time(position);
				}else if(position == page_num - 2){
					init_electric_statistics(position);
				}else if(position == page_num - 3){
					init_total_page(position);
				}else{
					init_electric_month(position);
				}
				return viewList.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				// Stops what a page started: the real-time page's sampling timer or the total
				// page's current-power request from init_total_page.
				if(position == page_num - 1){
					if(power_timer!=null){
					 power_timer.cancel();
					 power_timer = null;
					}
				}else if(position == page_num - 3){
					CLib.ClAirStopGetCurPower(handle);
				}
				container.removeView(viewList.get(position));
			}
			
			
		};
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == 1) // viewPager在滚动
					isEnd = false;
				else if (state == 2)
					isEnd = true;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// One-based, like the title cells' tags, where tag 1 is page 0.
				currentFragmentIndex = arg0 + 1;
				// Because the strip begins with a blank cell, scrolling to page × item_width puts
				// the selected title in the middle third.
				mHorizontalScrollView.smoothScrollTo(arg0 * item_width, 0);
			}
		});
    }
    private void pageScorll() {
		int nScrollX = mHorizontalScrollView.getScrollX();
		// 取离滚动位置最近的标题项
		int numx = (nScrollX + item_width / 2) / item_width;
		viewPager.setCurrentItem(numx,true);
	}

	@Override
	public void onClick(View v) {
		// Tags count the leading blank cell, so tag i maps to page i - 1.
		viewPager.setCurrentItem((Integer) v.getTag() - 1);
	}
    
    public void startTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		mTimer = new Timer();
		// Fires at once and then every 3000 ms; it is cancelled in onPause, onStop and onDestroy
		// and restarted in onResume.
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				CLib.ClRefreshElecInfo(handle);
			}
		}, 0, 3000);
	}
    
    public void start_power_timer(){
    	
    	if(power_timer != null){
    		power_timer.cancel();
    		power_timer = null;
    	}
    	power_timer = new Timer();
    	power_timer.schedule(new TimerTask() {
			@Override
			public void run()
			{
				// Runs on the timer's thread, so the sample goes through handler instead of
				// touching dc here.
				Message message = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putFloat("data", CLib.ClAirGetRealTimeData(handle).cur_power);
				message.setData(b);
	            handler.sendMessage(message);
			}
		}, 0, 1000);
    }
    
    public void init_electric_month(final int POS){
    	// Zero-based month index for page POS, matching the title set in initeView: in March
    	// (MONTH = 2), POS = 0 gives 3 (April) and POS = 11 gives 14 - 12 = 2 (March).
    	int pos = c.get(Calendar.MONTH) + POS + 1;
    	if(pos>11) pos = pos - 12;
    	final int month_pos = pos;
    	TextView tex_money = (TextView) viewList.get(POS).findViewById(R.id.tex_money);
    	TextView money_dim = (TextView) viewList.get(POS).findViewById(R.id.money_dim);
    	RelativeLayout rel_money = (RelativeLayout) viewList.get(POS).findViewById(R.id.rel_money);
    	RelativeLayout pie_layout = (RelativeLayout) viewList.get(POS).findViewById(R.id.pie_layout);
    	PieChartView  pie_char_view = (PieChartView) viewList.get(POS).findViewById(R.id.month_electric_pie);
    	pie_char_view.setDataCount(2);
    	pie_char_view.setDataTitle(new String[]{getString(R.string.v3_electric_hight),getString(R.string.v3_electric_low)});
    	pie_char_view.setColor(pie_char_color);
    	if(aplug.elec_stat_info.month_peak[pos] == 0 && aplug.elec_stat_info.month_valley[pos] == 0){
    		tex_money.setText("0");
    		pie_char_view.setData(new float[]{0,0});
    	}else{
    		// Integer division drops the last two digits before the division by 10, so 12345
    		// becomes 123 and is charted as 12.3.
    		int month_peak = aplug.elec_stat_info.month_peak[pos]/100;
    		int month_valley = aplug.elec_stat_info.month_valley[pos]/100;
        	tex_money.setText(""+(int)aplug.get_price(pos,0));
           	// The second price part is padded to two places, so 5 shows as ".05" and 25 as ".25".
           	String s = ""+(int)aplug.get_price(pos,1);
        	if(s.length() == 1)	money_dim.setText(".0"+s);
        	else money_dim.setText("."+s );
        	pie_char_view.setData(new float[]{month_peak/10f,month_valley/10f});
    	}
    	
    	
    	// Both tap areas open the detail screen for this page's zero-based month with the same
    	// device handle.
    	rel_money.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cur_page = viewPager.getCurrentItem();
				Intent intent = new Intent(AirPlugElectricActivity.this, AirPlugElectricDetailActivity.class);
				Bundle b = new Bundle();
				b.putInt("position",month_pos);
				b.putInt("handle", handle);
				intent.putExtras(b);
				startActivity(intent);
			}
		});
    	
    	pie_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cur_page = viewPager.getCurrentItem();
				Intent intent = new Intent(AirPlugElectricActivity.this, AirPlugElectricDetailActivity.class);
				Bundle b = new Bundle();
				b.putInt("position",month_pos);
				b.putInt("handle", handle);
				intent.putExtras(b);
				startActivity(intent);
			}
		});
    }
    
    public void init_electric_statistics(int POS){
    	int month_num = aplug.elec_stat_info.month_peak.length;
    	int moth = c.get(Calendar.MONTH);
    	BarChartView bar_char_view = (BarChartView) viewList.get(POS).findViewById(R.id.bar_char_view);
    	String[] str = new String[3];
    	bar_char_view.setGroupCount(3);
    	bar_char_view.setDataCount(2);
    	for(int i=0;i<3;i++){
    		// The current month and the two before it, wrapping across the year: in January (0), i
    		// = 0 gives -2 + 12 = 10 (November).
    		int pos = moth + i - 2;
    		if(pos<0) pos += 12;
    		// Same truncation as the monthly pie, plus 0.01 so every bar value is above zero; a
    		// peak of 12345 gives 12.31.
    		bar_char_view.setGroupData(i, new float[]{aplug.elec_stat_info.month_peak[pos]/100/10f+0.01f,aplug.elec_stat_info.month_valley[pos]/100/10f+0.01f});
    		if(pos>=0 && pos < month_str.length)	str[i] = month_str[pos];
    	}
    	bar_char_view.setBarColor(pie_char_color);
    	bar_char_view.setGradualColor(bar_char_color);
    	bar_char_view.setGroupTitle(str);
    }
    
    public void init_electric_real_time(int position){
		 // Stored in dc so handler's messages reach this curve, and the sampling timer starts only
		 // after the curve is configured.
		 dc =  (CurveChartView) viewList.get(position).findViewById(R.id.curve_chart_view);
		 dc.setCurveStatic(false);
		 dc.setCurveCount(1);
		 dc.setCurveColor(new int[]{pie_char_color[0]});
		 dc.setCalibrationOn(true);
		 dc.setCalibrationLeft(false);
		 start_power_timer();
    }
    
    public void init_total_page(int POS){
    	// Matched by ClAirStopGetCurPower in destroyItem and onDestroy.
    	CLib.ClAirStartGetCurPower(handle, 1);
    	TextView perid_power = (TextView) viewList.get(POS).findViewById(R.id.perid_power);
		TextView perid_time = (TextView) viewList.get(POS).findViewById(R.id.perid_time);
		TextView last_power = (TextView) viewList.get(POS).findViewById(R.id.last_power);
		TextView last_time = (TextView) viewList.get(POS).findViewById(R.id.last_time);
		real_power = (TextView) viewList.get(POS).findViewById(R.id.tex_power);
		if(aplug.period_elec!=null){
			// Energy values are divided by 1000 and shown to three decimals before the kWh label.
			perid_power.setText(MyUtils.formatFloatAccuracy(aplug.period_elec.elec/1000f,3)+getString(R.string.plug_kwh));
			perid_time.setText(com.ixnezo.clib.Timer.getTime(aplug.period_elec.begin_time,"MM-dd HH:mm",application)+getString(R.string.v3_electric_now));
		}
		if(aplug.last_on_elec!=null){
			last_power.setText(MyUtils.formatFloatAccuracy(aplug.last_on_elec.elec/1000f,3)+getString(R.string.plug_kwh));
			last_time.setText(com.ixnezo.clib.Timer.getTime(aplug.last_on_elec.begin_time,"MM-dd HH:mm",application)+getString(R.string.v3_electric_now));
		}
		real_power.setText(getString(R.string.v3_current_power)+aplug.cur_power+getString(R.string.v3_electric_w));
		if(aplug.total_elec!=null){
			// Splits the total into total_elec_num values, one per wheel, and each wheel animates
			// to its value.
			total_elec_arry = MyUtils.getIntArry(aplug.total_elec.elec, total_elec_num);
			for(int i=0;i<total_elec_num;i++){
				wheel_view[i].setCurrentItem(total_elec_arry[i],true);
			}
		}
    }
    
    public void inite_wheel(WheelView w,int index){
    	w.setWheelBackground(R.drawable.airplug_elec_bg);
    	w.setWheelForeground(R.drawable.com_bank_bg);
    	NumericWheelAdapter numericWheelAdapter  = new NumericWheelAdapter(this, 0, 9);
    	// Wheels 5–7 get the smaller digit size.
    	if(index>4)	numericWheelAdapter.setTextSize(ele_num_width_s);
    	else numericWheelAdapter.setTextSize(ele_num_width_l);
		w.setViewAdapter(numericWheelAdapter);
		w.setVisibleItems(1);
		// With input disabled and one item visible, the wheels only show values set in
		// init_total_page, rolling with the overshoot interpolator.
		w.setEnabled(false);
		w.setCyclic(true);
		w.setInterpolator(new AnticipateOvershootInterpolator());
    }
    
	public void  refreshData()
	{
		// If no user matches the handle, dev keeps its previous value.
		if( isPhoneUser) dev = CLib.DevLookup(handle);
		else {
			UserInfo ui = UserManager.sharedUserManager().findUserByHandle(handle);
			if(ui != null) dev = ui.getMasterDeviceInfo();
		}
	}
    public void get_electric_info(){
		refreshData();
        if (dev == null)  return;
    	aplug = dev.airPlug;
    	if(aplug==null) return;
        // Only reached once device data exists, so instantiateItem will now run the page init
        // methods.
        pagerAdapter.notifyDataSetChanged();
    }
    
    public void getMonthStr(){
    	// Only "en" and "zh" fill month_str.
    	if(language.equals("en")){
    		month_str = new String[]{"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
    	}else if(language.equals("zh")){
    		month_str = new String[12];
        	for(int i=0;i<month_str.length;i++) month_str[i] = (i+1)+getString(R.string.v3_electric_month);
    	}
    }
    
    void InItTitle() {
		// page_num + 2 cells, with blank first and last cells, so the first and last titles can
		// also sit in the middle third.
		for (int i = 0; i < page_num + 2; i++) {
			RelativeLayout rl = new RelativeLayout(this);
			RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			llp.addRule(RelativeLayout.CENTER_IN_PARENT);
			// 首尾两项留空，只占位
			if(i != 0 && i != page_num + 1){
				TextView tv = new TextView(this);
				tv.setText(titleList.get(i-1));
				tv.setTextColor(0xffffffff);
				tv.setGravity(Gravity.CENTER);
				if(style==0) tv.setBackgroundResource(R.drawable.smart_socket_pager);
				else tv.setBackgroundResource(R.drawable.smart_socket_pager_org);
				rl.addView(tv, llp);
				rl.setOnClickListener(this);
			}
			// A sixth of the screen width; the pager's bottom padding is set to the same height.
			item_height = mScreenWidth/6;
			viewPager.setPadding(0, 0, 0, item_height);
			mLinearLayout.addView(rl, item_width, item_height);
			rl.setTag(i);
		}
		// Jumps to the starting page at once and repeats the move smoothly 50 ms later.
		mHorizontalScrollView.scrollTo(cur_page * item_width, 0);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mHorizontalScrollView.smoothScrollTo(cur_page * item_width, 0);
			}
		}, 50);
	}
	
	public void getThemeColor(){
		// Pie slices and bars use the two theme colours, and each bar gradient runs base, lighter,
		// base.
		pie_char_color = new int[]{main_color,main_light_color};
	    if(style==0)
	    bar_char_color = new int[][]{{getResources().getColor(R.color.main_color),getResources().getColor(R.color.main_color_light),getResources().getColor(R.color.main_color)},{getResources().getColor(R.color.main_color_light),getResources().getColor(R.color.main_color_lighter),getResources().getColor(R.color.main_color_light)}};
		else
		bar_char_color = new int[][]{{getResources().getColor(R.color.org_main),getResources().getColor(R.color.org_main_light),getResources().getColor(R.color.org_main)},{getResources().getColor(R.color.org_main_light),getResources().getColor(R.color.org_main_lighter),getResources().getColor(R.color.org_main_light)}};
	}
	/**
	 * Takes a View so it matches the form of a layout click handler; it asks the plug to clear its
	 * electricity count.
	 */
	public void clearPower(View v){
		aplug.ElecClear();
	}
	
	public void setSelector(int pos)
	{
	}

	@Override
	public void onStop() {
		super.onStop();
		if(mTimer!=null){
			mTimer.cancel();
			mTimer = null;
		}
	}
    
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mTimer!=null){
			mTimer.cancel();
			mTimer = null;
		}
		if(power_timer!=null){
			power_timer.cancel();
			power_timer=null;
		}
		// Stops the current-power request even if the total page was never shown.
		CLib.ClAirStopGetCurPower(handle);
	}
	@Override
	protected void onPause() {
		super.onPause();
		if(mTimer!=null){
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	@Override
	public void CallbackHandler(int event, int obj_handle, int err_no){
		super.CallbackHandler(event, obj_handle, err_no);
		switch (event) {
		// On logout the device is looked up again before its status is checked.
		case CLib.UE_LOGOUT:
			refreshData();
			checkStatus(event,obj_handle,dev);
			break;
		case CLib.UE_INFO_MODIFY:
		case CLib.SAE_INFO_MODIFY:
		case CLib.SAE_AIR_CTRL_OK:
			cur_page = viewPager.getCurrentItem();
			// Reloads only while page 11, 12 or 13 (current month, total, statistics) is showing,
			// so no rebuild happens on the real-time page or on older months.
			if (cur_page>10 && cur_page < 14) {
				get_electric_info();
			}
			checkStatus(event, obj_handle,dev);
			break;
		}
	}
}
