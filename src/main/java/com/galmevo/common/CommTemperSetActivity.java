/*
 * Lets the user edit an hourly temperature schedule for the device whose handle arrives in the
 * intent extras, then sends it through the subclass's sendCmd. On start, getTemperCurveData loads
 * the device's first curve or builds a default one. It picks the working mode from the entries and
 * copies each entry into localCurves by hour of day. setTemperSetShow and setTemperBars then draw
 * one vertical seek bar per hour, and moving a bar writes back into both tempCurve and
 * localCurves. Changing the period in showTemperSetDialog rebuilds tempCurve from localCurves,
 * while subclasses supply the mode lists, the temperature range and defaults, and the send
 * command.
 */
package com.galmevo.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.AcTempCurve;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.TempCurve;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.CustomVerticalSeekBar;
import com.ixnezo.view.WeekSelectView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public abstract class CommTemperSetActivity extends BaseActivity{


	/**
	 * Current working mode byte; on save it is written into every hour entry that is not off (flag
	 * 0x10).
	 */
	private byte mode;
	protected int handle;
	private DevInfo dev;	

	private View modeSwich;
	private TextView txt_cool;
	private TextView txt_heat;
	private TextView txtvMode;
	private View viewModeArrow;
	private View rel_temperset_time;
	private TextView txt_temperset_time;
	LinearLayout lin_vseekbars;
	private Button btn_temperset_save;
	private CustomVerticalSeekBar seekBar0;
	private CustomVerticalSeekBar seekBar25;
	private TextView txt_top0;
	private TextView txt_top25;
	private WeekSelectView weekSelectView;
	private DecimalFormat nf = new DecimalFormat("00");
	/**
	 * Per-hour memory indexed by hour of day, rebuilt on each onStart. It keeps temperatures and
	 * off flags so they survive when the period changes and tempCurve.curves is rebuilt.
	 */
	private TempCurve [] localCurves = new TempCurve[25];
	/**
	 * Curve being edited and sent; its curves array holds one entry per bar, starting at
	 * begin_hour.
	 */
	private AcTempCurve tempCurve;
	private Bundle Extras;

	//是否使用true还是false模式，就是两种模式
	private boolean isUseBooleanMode;
	private ArrayList<String> mModeStringList;
	private ArrayList<Byte> mModeByteList;

	/**
	 * Temperature value that, like flag 0x10, marks an hour as powered down and maps to seek bar
	 * progress 0.
	 */
	protected int STDBY_STATUS_TEMP=0;

	/**
	 * Must run before initSubView and setMode: isUseBooleanMode picks which mode control is shown,
	 * and the two lists are matched by index, so string i names byte i.
	 */
	protected void setModeStringList(ArrayList<String> strList,ArrayList<Byte> byteList,boolean useBooleanMode){
		mModeStringList=strList;
		mModeByteList=byteList;
		isUseBooleanMode=useBooleanMode;
	}

	/**
	 * The base version ignores the flag and returns the current mode, so the mode toggle leaves
	 * mode as it is unless a subclass overrides this.
	 */
	protected byte getModeByIsFirstMode(boolean isFirstMode){
		return mode;
	}
	
	/**
	 * Number of seek bar steps above zero: progress p stands for temperature p + min - 1, and 0 is
	 * reserved for off. For min 16 and max 30 this gives 15, so progress 1 is 16 and progress 15
	 * is 30.
	 */
	protected int getTempRangeValue(){
		return getTempMaxValue()-getTempMinValue()+1;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.air_plug_tmperset);
		//获取intent参数
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
		}

		setMode(mode);
		
		setTitle(getString(R.string.temper_curve));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// localCurves gets fresh entries on each start, so values from an earlier visit are gone
		// before getTemperCurveData refills them.
		for(int i=0;i<localCurves.length;i++){
			localCurves[i] = new TempCurve();
		}
		getTemperCurveData();
	}
	
	/** 根据传入的模式进行UI处理*/
	private void setMode(byte mode){
		// In boolean mode the heat or cool look comes from isFirstMode; otherwise the label shows
		// the string paired with the mode byte.
		if (isUseBooleanMode)
		{
			if(isFirstMode(mode)){
				modeSwich.setBackgroundResource(R.drawable.button_hot);
				txt_heat.setVisibility(View.VISIBLE);
				txt_cool.setVisibility(View.GONE);
			}else{
				modeSwich.setBackgroundResource(R.drawable.button_cool);
				txt_heat.setVisibility(View.GONE);
				txt_cool.setVisibility(View.VISIBLE);
			}
		}else{
			txtvMode.setText(getStringByteMode(mode));
		}

	}


	private String getStringByteMode(byte mode)
	{
		int i=getIdxOfModeArr(mode);
		return mModeStringList.get(i);
	}
	
	/**
	 * Linear search over the byte list; a mode not in the list falls back to index 0, the first
	 * string. A null list throws, so setModeStringList must have been called.
	 */
	private int getIdxOfModeArr(byte mode){
		int i=0;
		for(i=0;i<mModeByteList.size();i++)
		{
			if(mModeByteList.get(i)==mode){
				return i;
			}
		}
		return 0;
	}
	
	/**
	 * 显示模式布局
	 */
	private void showChooseModeWheel(){
		showModeDialog(txtvMode);
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		int id = v.getId();
		if(id == R.id.rel_temperset_time)
		{
			showTemperSetDialog();
		}
		else if(id == R.id.modeSwich || id == R.id.modeRl)
		{
			//块切换颜色及温度模式
			if (isUseBooleanMode)
			{
				mode=getModeByIsFirstMode(!isFirstMode(mode));
				setMode(mode);
			}else{
				showChooseModeWheel();
			}
		}
		else if(id == R.id.btn_temperset_save)
		{//发送温控设置时间，周期到设备
			// Values sent with every save: enabled, id 1 and one-hour steps; week comes from the
			// week picker.
			tempCurve.enable = true;
			tempCurve.id = 1;
			tempCurve.time_period = 60;
			tempCurve.week = (byte) weekSelectView.getWeek();
			// The button stays disabled through the send and is enabled again only on the
			// early-return and failure paths, since success closes the screen.
			btn_temperset_save.setEnabled(false);
			boolean is_show_tip = false;

			// Keeps the displayed array so it can be put back if the save stops. An all-day window
			// is shown with 25 bars but sent as 24 entries, because the last bar repeats the first
			// hour.
			TempCurve[] shownCurves = tempCurve.curves;
			if(tempCurve.begin_hour == tempCurve.end_hour){
				tempCurve.count = 24;
				TempCurve[] temp = new TempCurve[tempCurve.count];
				for(int i=0;i<tempCurve.count;i++)
				{
					temp[i] = tempCurve.curves[i];
				}
				tempCurve.curves = temp;
			}
			// Every hour that is not off takes the current mode, so a mode picked in the dialog
			// reaches all active hours. The entries are shared with shownCurves, so the shown bars
			// see the new flags too.
			byte temp_flag = mode;

			/*如果所有时段都是关闭，此操作不允许*/
			for(TempCurve temp_curve:tempCurve.curves)
			{
				if(temp_curve!=null && temp_curve.flag != 0x10)
				{
					temp_curve.flag = temp_flag;
				}
			}
			// Refuses to send when every hour is off (flag 0x10).
			for(TempCurve temp_curve:tempCurve.curves)
			{
				if(temp_curve!=null && temp_curve.flag != 0x10)
				{
					is_show_tip = true;
					break;
				}
			}
			if(is_show_tip==false)
			{
				AlertToast.showAlert(this, getString(R.string.timer_type_period_set_temp));
				restoreShownCurves(shownCurves);
				btn_temperset_save.setEnabled(true);
				return;
			}
			// A nonzero result is an error code passed to CLib.showRSErro; zero closes the
			// activity.
			int res = sendCmd(tempCurve);
			if(res != 0)
			{
				restoreShownCurves(shownCurves);
				btn_temperset_save.setEnabled(true);
				CLib.showRSErro(getBaseContext(), res);
			}
			else
			{
				finish();
			}
		}
	}

	/**
	 * Puts the 25-entry display array back after an all-day save that was trimmed but did not go
	 * through, and count follows its length. When nothing was trimmed the arrays are the same and
	 * nothing changes.
	 */
	private void restoreShownCurves(TempCurve[] shown)
	{
		if(tempCurve.curves != shown)
		{
			tempCurve.curves = shown;
			tempCurve.count = (byte) shown.length;
		}
	}

	private void getTemperCurveData()
	{

		// Offline or unknown devices skip loading and go to checkStatus instead.
		dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if(dev != null && dev.is_online) //先判断是否在线
		{
			// The device's curve is used only when the device reports support for this control and
			// has at least one curve. Otherwise a default is built, and mode is set first because
			// getDefaultTemperCurve writes it into each entry.
			if(dev.com_udp_info != null && dev.com_udp_info.is_support_public_utc_temp_ac_ctrl && dev.com_udp_info.temp_curve != null && dev.com_udp_info.temp_curve.length > 0)
			{
				tempCurve = dev.com_udp_info.temp_curve[0];
			}
			if(tempCurve == null)
			{
				mode = getDefaultMode(dev);
				tempCurve = getDefaultTemperCurve();
			}

			byte mode_flag = 0;
			TempCurve [] temp = tempCurve.curves;
			if(temp!=null)
			{
				//取最后一个有效的模式
				for (int i=0;i<tempCurve.count;i++)
				{
					TempCurve temp_temp = temp[i];
					if(temp_temp !=null && temp_temp.flag != 0x00 && temp_temp.flag !=0x10)
					{
						mode_flag=temp_temp.flag;
					}
				}
			}
			if(mode_flag != 0x00 && mode_flag != 0x10 )
			{
				mode = mode_flag;
			}
			else
			{
				mode = getDefaultMode(dev);
			}
			if(tempCurve.count>0)
			{
				if(temp!=null)
				{
					// Entry i covers hour (begin_hour + i) % 24. With begin 22, entry 3 is hour 1,
					// so it goes into localCurves[1].
					for (int i=0;i<tempCurve.count;i++)
					{
						int hour = (tempCurve.begin_hour+i)%24;
						for(int j=0;j<localCurves.length;j++)
						{
							if(j == hour)
							{
								localCurves[j].tmp = temp[i].tmp;
								localCurves[j].flag = temp[i].flag;
								localCurves[j].time = (byte)hour;
							}
						}
					}

				}
			}
			setMode(mode);
			
			setTemperSetShow();
		}
		else
		{
			checkStatus(0,handle, dev);
		}
	}

	private void setTemperSetShow()
	{
		// End at or before begin means the window crosses midnight, including the all-day case
		// where both are equal. For 22 and 8 the text is 22:00~, then the cross-day label, then
		// 08:00.
		if(tempCurve.end_hour <= tempCurve.begin_hour)
		{
			txt_temperset_time.setText(nf.format(tempCurve.begin_hour)+":00~"+getString(R.string.period_timer_cross_day)+nf.format(tempCurve.end_hour)+":00");
		}
		else
		{
			txt_temperset_time.setText(nf.format(tempCurve.begin_hour)+":00~"+nf.format(tempCurve.end_hour)+":00");
		}
		weekSelectView.setWeek(tempCurve.week);

		setTemperBars();
	}


	@SuppressLint("InflateParams")
	private void setTemperBars(){
		lin_vseekbars.removeAllViews();
		LayoutInflater mflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// An all-day curve arrives with 24 entries. A 25th entry is added that points at the same
		// object as entry 0, because bar 24 is begin_hour again, one day later.
		if(tempCurve.begin_hour == tempCurve.end_hour && tempCurve.count==24){
			tempCurve.count = 25;
			TempCurve[] temp = new TempCurve[tempCurve.count];
			for(int i=0;i<24;i++)
			{
				temp[i] = tempCurve.curves[i];
			}
			temp[tempCurve.count-1] = new TempCurve();
			temp[tempCurve.count-1] = tempCurve.curves[0];
			tempCurve.curves = temp;
		}
		for(int i=0;i<tempCurve.count;i++){
			View item = mflater.inflate(R.layout.item_verseekbar, null);
			lin_vseekbars.addView(item);
			final TextView txt_top = (TextView)item.findViewById(R.id.txt_top);
			TextView txt_bottom = (TextView)item.findViewById(R.id.txt_bottom);
			txt_top.setTextColor(main_color);
			txt_bottom.setTextColor(main_color);
			// A missing entry stops drawing at this bar, leaving its labels blank and adding no
			// later bars.
			if(tempCurve.curves[i] == null){
				return;
			}
			final CustomVerticalSeekBar vseekbar = (CustomVerticalSeekBar)item.findViewById(R.id.ver_seekbar);
			vseekbar.setMaxProgress(getTempRangeValue());
			vseekbar.setBarColor(main_color);
			vseekbar.setProgressOffset(0.68f);
			final int temper_progress;
			// Off hours show the power-down label at progress 0. Other hours use progress tmp -
			// min + 1, so 24 with min 16 gives 9.
			if(tempCurve.curves[i].flag == 0x10 || tempCurve.curves[i].tmp == STDBY_STATUS_TEMP)
			{
				txt_top.setText(getString(R.string.v3_board_power_down));
				temper_progress = 0;
			}
			else
			{
				txt_top.setText(String.valueOf(MyUtils.getDisplayTemp(this, tempCurve.curves[i].tmp))+MyUtils.getTempUintString(this));
				temper_progress = tempCurve.curves[i].tmp-getTempMinValue()+1;
			}
			// The progress is applied 500 ms later rather than right away.
			vseekbar.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					vseekbar.setProgress(temper_progress);
				}
			},500);
			int hours = (tempCurve.begin_hour+i)%24;
			txt_bottom.setText(nf.format(hours)+"");

			final int index=i;
			setSeekbarListener(index, vseekbar, txt_top);
			//开始和结束时间一样，说明开启了24小时的定时，idx为0和idx为24的两个seekbar对应同一时刻，
			//其中一个有变化时，需要把数据同步给另外一个
			if(tempCurve.begin_hour == tempCurve.end_hour){
				if(index==0){
					seekBar0 = vseekbar;
					txt_top0 = txt_top;
				}else if(index==24){
					seekBar25 = vseekbar;
					txt_top25 = txt_top;
				}
			}

		}
	}
	
	/**
	 * Writes a bar's value into its curve entry and mirrors it into localCurves by hour, so a
	 * later period change in showTemperSetDialog keeps it. Progress 0 marks the hour off with
	 * STDBY_STATUS_TEMP; any other progress uses the current mode and tmp = progress + min - 1.
	 */
	protected void setSeekBarDisplay(int index,int progress,TextView txt){
		if(progress == 0){
			txt.setText(getString(R.string.v3_board_power_down));
			tempCurve.curves[index].flag = 0x10;
			tempCurve.curves[index].tmp = (byte) STDBY_STATUS_TEMP;
		}else{
			txt.setText(String.valueOf(MyUtils.getDisplayTemp(this, progress+getTempMinValue()-1))+MyUtils.getTempUintString(this));
			tempCurve.curves[index].flag = mode;
			tempCurve.curves[index].tmp = (byte) (progress+getTempMinValue()-1);
		}
		int hours = (tempCurve.begin_hour+index)%24;
		for(int j=0;j<localCurves.length;j++)
		{
			if(j == hours)
			{
				localCurves[j].tmp = tempCurve.curves[index].tmp;
				localCurves[j].flag = tempCurve.curves[index].flag;
				localCurves[j].time = (byte)hours;
			}
		}
	}

	private void setSeekbarListener(final int index,final CustomVerticalSeekBar seek,final TextView txt)
	{
		// Both the finished and the ongoing change listeners call setSeekBars, so the label and
		// the data follow the bar while dragging as well as on release.
		seek.setProgressChangeFinishListener(new CustomVerticalSeekBar.CustomSeekBarProgressListener() {

			@Override
			public void seekBarProgressListener(int progress) {
				setSeekBars(index,progress,txt);
			}
		});

		seek.setProgressChangeListener(new CustomVerticalSeekBar.CustomSeekBarProgressListener() {

			@Override
			public void seekBarProgressListener(int progress) {
				setSeekBars(index,progress,txt);
			}
		});

	}

	protected void setSeekBars(int index,int progress,TextView txt){
		// In the all-day window bars 0 and 24 are the same hour. A change to either is copied to
		// the other's bar, label and entry before this bar's own entry is updated.
		if(tempCurve.begin_hour == tempCurve.end_hour){
			if(index==0){
				seekBar25.setProgress(progress);
				setSeekBarDisplay(24, progress, txt_top25);
			}else if(index==24){
				seekBar0.setProgress(progress);
				setSeekBarDisplay(0, progress, txt_top0);
			}
		}

		setSeekBarDisplay(index, progress, txt);

	}

	/**
	 * isUseBooleanMode must already be set here, because it decides whether the toggle or the mode
	 * wheel row is shown.
	 */
	protected void initSubView(){
		super.initSubView();

		txtvMode= (TextView) findViewById(R.id.txt_temperset_mode);
		viewModeArrow=findViewById(R.id.img_item_mode_arrow);

		txt_cool = (TextView)findViewById(R.id.coolTv);
		txt_heat = (TextView)findViewById(R.id.heatTv);
		modeSwich = findViewById(R.id.modeSwich);
		ImageView img_item_arrow = (ImageView)findViewById(R.id.img_item_arrow);
		rel_temperset_time = findViewById(R.id.rel_temperset_time);
		txt_temperset_time = (TextView)findViewById(R.id.txt_temperset_time);

		btn_temperset_save = (Button)findViewById(R.id.btn_temperset_save);
		weekSelectView = (WeekSelectView)findViewById(R.id.weekSelectView);

		setSubViewOnClickListener(btn_temperset_save);
		setSubViewOnClickListener(rel_temperset_time);

		lin_vseekbars = (LinearLayout)findViewById(R.id.lin_vseekbars);
		img_item_arrow.setColorFilter(main_color);
		txt_temperset_time.setTextColor(main_color);
		setOnClickListner(modeSwich);

		if (isUseBooleanMode)
		{
			modeSwich.setVisibility(View.VISIBLE);
			txtvMode.setVisibility(View.GONE);
			viewModeArrow.setVisibility(View.GONE);
		}else{	
			modeSwich.setVisibility(View.GONE);
			txtvMode.setVisibility(View.VISIBLE);
			viewModeArrow.setVisibility(View.VISIBLE);
		}

		View modeRl=findViewById(R.id.modeRl);
		setSubViewOnClickListener(modeRl);
	}


	private void showTemperSetDialog()
	{
		final CustomSlidDialog.WheelViewDialogAttach attach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
		attach.centerView.setVisibility(View.VISIBLE);
		attach.initWheelVisibleItems(5);
		attach.wheel1.setVisibility(View.VISIBLE);
		attach.wheel1.setCyclic(true);
		NumericWheelAdapter numWheelAdapter1 = new NumericWheelAdapter(0, 23, "%02d");
		attach.wheel1.setAdapter(numWheelAdapter1);
		attach.wheel1.setCurrentItem(tempCurve.begin_hour);

		attach.wheel2.setVisibility(View.VISIBLE);
		attach.wheel2.setCyclic(true);
		NumericWheelAdapter numWheelAdapter2 = new NumericWheelAdapter(0, 23, "%02d");
		attach.wheel2.setAdapter(numWheelAdapter2);
		attach.wheel2.setCurrentItem(tempCurve.end_hour);
		UIHelper.showDefualtDialog(this, attach, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				byte begin_hour = (byte)attach.wheel1.getCurrentItems();
				byte end_hour = (byte)attach.wheel2.getCurrentItems();
				// Windows shorter than five hours are refused unless begin equals end. Begin 22
				// and end 2 gives (2 - 22 + 24) % 24 = 4 and is refused; end 3 gives 5 and is
				// accepted.
				if(((end_hour-begin_hour+24)%24<5)&&(begin_hour!=end_hour))
				{
					AlertToast.showAlert(getApplicationContext(), getString(R.string.timer_type_period_min));
				}
				else
				{
					tempCurve.begin_hour = begin_hour;
					tempCurve.end_hour = end_hour;
					tempCurve.time_period = 60;
					// Both end hours are included: begin 22 and end 8 gives (8 - 22 + 1 + 24) % 24
					// = 11. When the formula gives 0, as for begin 5 end 4 or begin 0 end 23, the
					// window is 24 hours; begin equal to end gets 25 bars, the last repeating the
					// first hour.
					tempCurve.count =(byte)((tempCurve.end_hour-tempCurve.begin_hour+1+24)%24);
					if(tempCurve.end_hour==tempCurve.begin_hour){
						tempCurve.count = 25;
					}
					else if(tempCurve.end_hour-tempCurve.begin_hour==-1){
						tempCurve.count = 24;
					}else if(tempCurve.end_hour-tempCurve.begin_hour==23){
						tempCurve.count = 24;
					}
					//设置各时段温度
					tempCurve.curves = new TempCurve[tempCurve.count];
					// Each new entry takes the current mode, then any off flag and nonzero
					// temperature remembered in localCurves for its hour. With no remembered
					// temperature, the inner loop ends with getDefaultTempValue.
					for(int i=0;i<tempCurve.count;i++)
					{
						tempCurve.curves[i] = new TempCurve();
						tempCurve.curves[i].flag = mode;
						int hours = (tempCurve.begin_hour+i)%24;
						for(int j=0;j<localCurves.length;j++)
						{
							if(j == hours && localCurves[j].flag == 0x10)
							{
								tempCurve.curves[i].flag = 0x10;
							}
							if(j == hours && localCurves[j].tmp != 0)
							{
								tempCurve.curves[i].tmp = localCurves[j].tmp;
								break;
							}
							tempCurve.curves[i].tmp = (byte) getDefaultTempValue();
							tempCurve.curves[i].time = (byte) hours;
						}
					}
					setTemperSetShow();
				}
				
			}
		}, getString(R.string.period_set));
	}

	/**
	 * Default window runs from 22:00 to 08:00 across midnight with 11 hourly entries. Hours 22, 23
	 * and 0 use the mode's base temperature, hours 1 to 3 use base + 1, and hours 4 to 8 use base
	 * + 2. Each temperature is also recorded in localCurves, and the field is assigned as well as
	 * returned.
	 */
	private AcTempCurve getDefaultTemperCurve()
	{
		tempCurve = new AcTempCurve();
		tempCurve.id = 1;
		tempCurve.time_period = 60;
		tempCurve.begin_hour = 22;
		tempCurve.end_hour = 8;
		tempCurve.count = 11;
		tempCurve.week = 0;
		tempCurve.curves = new TempCurve[tempCurve.count];
		for(int i=0;i<tempCurve.count;i++){
			TempCurve temp = new TempCurve();
			temp.time = (byte)((tempCurve.begin_hour+i)%24);
			temp.flag = mode;
			int temper = getDefTempByteMode(temp.flag);
			if(i<3)
			{
				temp.tmp = (byte) temper;
			}else if(i<6){
				temp.tmp = (byte) (temper+1);
			}else{
				temp.tmp = (byte) (temper+2);
			}
			tempCurve.curves[i] = temp;
			localCurves[(tempCurve.begin_hour+i)%24].tmp = temp.tmp;
		}
		return tempCurve;
	}


	/**
	 * 显示模式选择框
	 */
	private void showModeDialog(final TextView txtv)
	{
		final CustomSlidDialog.WheelViewDialogAttach attach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
		attach.initWheelVisibleItems(3);
		attach.wheel1.setVisibility(View.VISIBLE);
		attach.wheel1.setCyclic(false);
		// The measure character comes from the first mode string, so the list must not be empty.
		attach.wheel1.setMeasureChar(mModeStringList.get(0).substring(0, 1));
		StringWheelAdapter startAdapter = new StringWheelAdapter(mModeStringList, 0);
		attach.wheel1.setAdapter(startAdapter);
		attach.wheel1.setCurrentItem(getIdxOfModeArr(mode));
		ViewGroup.LayoutParams lp = attach.wheel1.getLayoutParams();
		lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		attach.wheel1.setLayoutParams(lp);
		UIHelper.showDefualtDialog(CommTemperSetActivity.this, attach,new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only mode and the label change here; curve entries take the new mode when a bar
				// moves or on save.
				mode=mModeByteList.get(attach.wheel1.getCurrentItems());
				txtv.setText(getStringByteMode(mode));
			}
		}, getString(R.string.v3_layout_mode));
	}

	//获取默认模式
	protected abstract byte getDefaultMode(DevInfo devInfo);

	/**
	 * The base version returns false, so in boolean mode setMode shows the cool state unless a
	 * subclass overrides this.
	 */
	protected boolean isFirstMode(byte b){return false;}
	/**
	 * Returns 0 on success; any other value is an error code for CLib.showRSErro.
	 */
	protected abstract int sendCmd(AcTempCurve curve);
	/**
	 * Base temperature for a mode, used by getDefaultTemperCurve.
	 */
	protected abstract byte getDefTempByteMode(byte model);
	/**
	 * Inclusive temperature bounds, together with getTempMinValue; they set the seek bar range and
	 * the mapping from progress to temperature.
	 */
	protected abstract int getTempMaxValue();
	protected abstract int getTempMinValue();
	protected abstract int getDefaultTempValue();


}
