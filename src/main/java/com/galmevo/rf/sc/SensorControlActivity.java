/*
 * Shows one RF detector attached to a gateway: an animated circle for guard or alarm state, a
 * battery level, a pause countdown and a scrolling history curve, and repeats an alarm sound while
 * the device reports an alarm. initDevInfo resolves the slave from the intent's handle and reads
 * the CommDetector stat and alarm_time. refreshUI draws everything from that state and picks one
 * of two history sources: the shared SensorTab helper, or device records merged with a local cache
 * that onStop writes back. CallbackHandler reruns the refresh on library events, except in the
 * refreshSpace window after a command, until refreshRunnable reopens the isEventRefresh gate.
 */
package com.galmevo.rf.sc;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.CommDetectorAlarmTime;
import com.ixnezo.clib.CommDetectorHistory;
import com.ixnezo.clib.CommDetectorStat;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.CommHistoryUtils;
import com.ixnezo.utils.CommHistoryUtils.CommHistory;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.TimeTriggerUtils;
import com.ixnezo.utils.wheel.OnWheelChangedListener;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.lock.DoorHistoryLocalUtil;
import com.galmevo.rf.magnetic.CurveScroll;
import com.galmevo.rf.magnetic.CurveScroll.CurveScrollData;
import com.galmevo.rf.magnetic.CurveScroll.CurveScrollDataAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SensorControlActivity extends BaseActivity {
	private Obj obj;
	/**
	 * Serial of the resolved slave; the local history cache in CommHistoryUtils is read and
	 * written under this key.
	 */
	private long sn;
	private DevInfo dev;
	/**
	 * Slave handle from the "handle" extra; every lookup and CLib command uses it, and it stays 0
	 * if the intent has no extras.
	 */
	private int handle;
	/**
	 * From the "devType" extra, default 0; the value 57 turns the check button into a clear-alarm
	 * button and skips the pause countdown logic.
	 */
	private int mDevType;
	
	private CircleFlowView mCircleFlowView;
	private ImageView imgvPower;
	private TextView tvPower;
	private CurveScroll dCurveScroll;	
	private TextView tvAlarmTime;
	private TextView tvCenter;
	private TextView tvAlarmTitle;
	private TextView tvAlarmMsg;
	private ImageButton ibCheck;
	private Bitmap mBitmap;
	
	private Calendar loCalendar;
	
	/**
	 * Milliseconds in one day (24*60*60*1000); refreshHistory moves its day window back by this
	 * amount.
	 */
	private long oneDayM=86400000L;
	/**
	 * Cap on one-day backward steps per record in refreshHistory; reaching it ends the curve
	 * build.
	 */
	private int maxDecNum=365;
	private int SHOW_TIME=2000;
	/**
	 * After a command, callback-driven refreshes are blocked for this many milliseconds, so the
	 * view is not redrawn from state the device has not updated yet.
	 */
	private int refreshSpace=10000;
	private int querySpace=5;
	
	private CommDetectorStat commStat;
	private CommDetectorAlarmTime alarm_time;
	private CommHistoryUtils commHistoryUtils;
	private List<CommHistory>localHis;
	/**
	 * Rebuilt on each refreshHistory from device plus cached records; onStop saves at most
	 * DOORLOCAL_INFO_NUM of its entries.
	 */
	private List<CommHistory> totalHis=new ArrayList<CommHistory>(100);//本地和设备发回的结合起来
	/**
	 * Seconds timestamp taken from the first sorted record; passed to ClRFDevQueryHistory and
	 * saved with the cache.
	 */
	private int lastTime=0;
		
    private TimeTriggerUtils timeTriggerUtils;
    
    /**
     * Copied from commStat in initDevInfo; onCreate reads it only after that first call, so it
     * decides there whether commHistoryUtils exists for the old history path.
     */
    private boolean isSupportNewHistory = false;
    private List<RfCommHistoryItem> mHistoryList = new ArrayList<RfCommHistoryItem>();
    private ArrayList<CurveScrollData> curvList =new ArrayList<CurveScrollData>();
	/**
	 * Reads curvList directly, so every rebuild of curvList must end with notifyDataSetChanged.
	 */
	private CurveScrollDataAdapter adapter=new CurveScrollDataAdapter() {		
		@Override
		public int getCount() {
			return curvList.size();
		}
		
		@Override
		public CurveScrollData getItemData(int position) {	
			return curvList.get(position);
		}
	};
	private SimpleDateFormat simpleDateFormat;
	private SimpleDateFormat simpleDateFormatYear;
	private SimpleDateFormat simpleDateFormatDay;
	/**
	 * Gate for refreshUI: cleared by sendCmd and the SOS clear, and set again by refreshRunnable,
	 * onResume and nothing else before teardown.
	 */
	private boolean isEventRefresh=true;
	
	private Handler postHandler=new Handler();
	/**
	 * Posted refreshSpace ms after a command; it reopens the gate and redraws once, but only if
	 * the device can still be resolved.
	 */
	private Runnable refreshRunnable=new Runnable() {
		
		@Override
		public void run() {
			isEventRefresh=true;
			if(initDevInfo()){
				refreshUI();
			}
		}
	};
	/**
	 * True only while a tap-started demo alarm is showing; refreshCircleUI then draws the alarm
	 * look whatever the real state is.
	 */
	private boolean demonstraSign=false;
	/**
	 * Seconds left in the pause; set by sendCmd or from alarm_time, counted down by
	 * TimeRefreshHandler, and zeroed by stopCountDown.
	 */
	private int remainTime=0;
	private boolean showTitle;
	private String sensorName="";
	
	private SoundUtls soundUtls;
	private final int SOUND_PLAY_SPACE=2000;   //播放声音间隔
	private final Handler soundPlayHandler=new Handler();
	private boolean isStartAlarmSound;//是否开始声音报警，防止多次触发重复播放
	/**
	 * Reposts itself every SOUND_PLAY_SPACE ms while isStartAlarmSound holds; stopAlarmSound
	 * removes it and clears the flag, so the loop ends either way. Each tick also calls
	 * doErrorStatus, which stops the loop once the offline view is visible.
	 */
	private Runnable mSoundPlayRunnable=new Runnable() {
		
		@Override
		public void run() {
			if(!isStartAlarmSound){     //不报警时，停止播放
				return;
			}
			soundUtls.playSound(4);
			soundPlayHandler.postDelayed(this, SOUND_PLAY_SPACE);
			doErrorStatus();
		}
	};
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		getExtraData();
		timeTriggerUtils=new TimeTriggerUtils(TimeRefreshHandler);
		if(!initDevInfo()){
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
			return;
		}
		
		// Only the old history path uses the local JSON cache; onResume's old branch and onStop
		// both depend on this instance.
		if(!this.isSupportNewHistory){
			commHistoryUtils=new CommHistoryUtils(this);
		}
		
		simpleDateFormat=new SimpleDateFormat("HH:mm",Locale.getDefault());
		simpleDateFormatYear=new SimpleDateFormat("yyyy",Locale.getDefault());
		// Day header pattern: month, the localized month string, then day.
		simpleDateFormatDay=new SimpleDateFormat("MM"+getString(R.string.rf_ds_month)+"dd",Locale.getDefault());
		setContentView(R.layout.activity_sensor_ctrl_page);
		// initFlowView draws into mCircleFlowView, so it runs after the layout is set.
		initFlowView();
		setTitleVisibility(showTitle);
		soundUtls=new SoundUtls();
		soundUtls.initAlarmSoundPool(this);
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		mCircleFlowView=(CircleFlowView)findViewById(R.id.circleflowview);
		imgvPower=(ImageView)findViewById(R.id.imgv_ws_power);
		tvPower=(TextView) findViewById(R.id.tv_ws_power);
		dCurveScroll=(CurveScroll)findViewById(R.id.cs_ws_his);		
		tvAlarmTime=(TextView)findViewById(R.id.txtv_ws_alarm_time);
		tvCenter=(TextView)findViewById(R.id.txtv_center);
		tvAlarmTitle=(TextView)findViewById(R.id.txtv_ws_alarm_title);
		tvAlarmMsg=(TextView)findViewById(R.id.txtv_ws_alarm_msg);
		ibCheck=(ImageButton)findViewById(R.id.btn_check);
		setSubViewOnClickListener(ibCheck);
		setSubViewOnClickListener(mCircleFlowView);
		dCurveScroll.setCurveScrollAdapter(adapter);
		if (mDevType == 57) {
			ibCheck.setImageResource(R.drawable.rf_sos_btn_cancel);
		}
	}
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		if(commStat==null){
			return;
		}
			
		switch (v.getId()) {
		case R.id.btn_check:
			soundUtls.playSound(1);
			// Type 57: is_alarm is cleared locally at once so the circle drops the alarm look
			// before the device confirms; the delayed refreshRunnable then reads the real state
			// again.
			if (mDevType == 57) {
				commStat.is_alarm = false;
				int ret = CLib.ClRfSetAlarmClc(handle);
				postHandler.removeCallbacks(refreshRunnable);
				postHandler.postDelayed(refreshRunnable, refreshSpace);
				isEventRefresh=false;
				stopAlarmSound();
				refreshStopButton(commStat.is_pause_alarm);
				refreshCircleUI();
				Log.Activity.d("==== ClRfSetAlarmClc ==== ret = " + ret);
				return;
			}
			// Otherwise the button toggles pause: if paused, sendCmd(0) resumes guarding at once;
			// if not, a duration is picked in the dialog.
			if(commStat.is_pause_alarm){
				//重新恢复布防
				if(sendCmd(0)){
					AlertToast.showShortAlertCenter(this, getString(R.string.slave_rf_recovery));
					// stopCountDown zeroes remainTime, so the text shows 00:00 and
					// refreshStopButton can hide the button when there is no alarm.
					stopCountDown();	
					refreshCountDownTxt(remainTime);
				}
				// Cleared whatever the command returned, so the view leaves pause mode now; the
				// refresh sendCmd always schedules brings back the device's state.
				commStat.is_pause_alarm=false;
				tvAlarmTime.setVisibility(View.GONE);
				refreshStopButton(commStat.is_pause_alarm);	
				// Resuming while the device still reports an alarm starts the sound loop again.
				if(commStat.is_alarm){
					startAlarmSound();
				}
			}
			else {
				showTimeDialog();
			}
			break;
		case R.id.circleflowview:
			// A demo runs only with no real alarm and no demo already showing; it plays the alarm
			// sound now and again after SHOW_TIME ms, then goes back to the real state.
			if(!demonstraSign&&!commStat.is_alarm){
				//提示演示
				AlertToast.showShortAlertCenter(this, getString(R.string.slave_rf_demo_desp));
				demonstraSign=true;
				refreshCircleUI();
				soundUtls.playSound(4);
				postHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						soundUtls.playSound(4);
		                demonstraSign=false;
		                refreshCircleUI();
					}
				}, SHOW_TIME);
			}
			break;
		default:
			break;
		}	
	}
	
	@Override
    protected void onPause() {
    	super.onPause();
    	stopAlarmSound();
    	stopCountDown();
    }
	
	@Override
	protected void onResume() {
		super.onResume();	
		if(initDevInfo()){
			if(isSupportNewHistory){
				if(SensorTab.sharedHistoryQueryHelper != null){
					SensorTab.sharedHistoryQueryHelper.setLeaveHistoryPage(false);
				}
				isEventRefresh = true;
				refreshUI();
			}
			else{
				if(obj!=null){
					// The cache must be loaded before refreshUI, because refreshHistory merges
					// localHis into the device list.
					localHis=commHistoryUtils.getHistoryJsonData(sn);
					lastTime=commHistoryUtils.getHistoryLastTime(sn);
					Log.Activity.d("read history data size = "+localHis.size()+" ,lastTime = "+lastTime);
					int ret=CLib.ClRFDevQueryHistory(handle, lastTime);
					CLib.ClRFGWDevWorkQuery(dev.handle, new int[]{obj.handle});//查询一次工作状态
					Log.Activity.d("query history ret="+ret);
				}
				isEventRefresh=true;
				refreshUI();
			}
			checkStatus(0, handle, dev);
			doErrorStatus();
		}
	}
	
    /**
     * Uses the base class's offline view as the offline signal; it is called after each status
     * check and on each sound tick.
     */
    private void doErrorStatus() {
		if(view_dev_offline.getVisibility()==View.VISIBLE){  //设备离线停止报警及倒计时
			Log.Activity.d("view_dev_offline.getVisibility() = "+view_dev_offline.getVisibility());
			stopCountDown();
			stopAlarmSound();
		}
	}

	@Override
	protected void onDestroy() {
		// The gate is closed and every pending callback removed before super, so no runnable or
		// countdown tick touches views after teardown.
		isEventRefresh=false;
		stopCountDown();
		stopAlarmSound();
		postHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
		if(mCircleFlowView!=null){
			mCircleFlowView.recly();
		}
		if(soundUtls!=null){
			soundUtls.release();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(!this.isSupportNewHistory&&commHistoryUtils!=null&&!totalHis.isEmpty()){
			if(totalHis.size()>=DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM){
				commHistoryUtils.saveHistoryToJSON(sn, totalHis.subList(0, DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM));	
			}
			else{
				commHistoryUtils.saveHistoryToJSON(sn, totalHis);
			}
			commHistoryUtils.saveLastTimeToJSON(sn, lastTime);
			Log.Activity.e("save datalist.size = "+totalHis.size()+" ,lastTime = "+lastTime);
		}
	}
	
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {	
		super.CallbackHandler(event, obj_handle, err_no);
		switch (event) {
		case CLib.UE_LOGOUT:
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_LOGIN_ONLINE:
		case CLib.UE_INFO_MODIFY:
		case CLib.UE_LOGIN_ERROR:
			if(isEventRefresh&&initDevInfo()){
				refreshUI();
			}
			checkStatus(event, obj_handle, dev);
			doErrorStatus();
			break;
        case CLib.SAE_RF_DEV_COMM_HISTORY_SUMMARY:
			Log.Activity.d("SAE_RF_DEV_COMM_HISTORY_SUMMARY");
			if(isSupportNewHistory){
				if(SensorTab.sharedHistoryQueryHelper != null){		
					SensorTab.sharedHistoryQueryHelper.startQueryHistory();
				}
			}
        	break;
        case CLib.SAE_RF_DEV_COMM_HISTORY_ITEM:
			Log.Activity.d("SAE_RF_DEV_COMM_HISTORY_ITEM");
        	if(isSupportNewHistory){
        		if(SensorTab.sharedHistoryQueryHelper != null){		
        			SensorTab.sharedHistoryQueryHelper.obtainHisFromSDK();
        			refreshNewHistory();
        		}
        	}
        	break;
		default:
			break;
		}
	}
	
	
	  /**
	   * RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888. The stream is closed in finally
	   * whether decoding works or not, and close errors are ignored.
	   */
	  public static Bitmap readBitMap(Context context, int resId){
          BitmapFactory.Options opt = new BitmapFactory.Options();
          opt.inPreferredConfig = Bitmap.Config.RGB_565; 
          opt.inPurgeable = true;
          opt.inInputShareable = true;
          //获取资源图片
          InputStream is = context.getResources().openRawResource(resId);
          try {
              return BitmapFactory.decodeStream(is,null,opt);
          } finally {
              try {
                  is.close();
              } catch (IOException e) {
              }
          }
      }
	
	/**
	 * Picks the centre bitmap, sensor name and flow type from the RF dev_type: 54 gives 0, 56
	 * gives 1, 50 gives 2 and 57 gives 3. For English the name gets a leading space because
	 * refreshCircleUI appends it directly to a sentence.
	 */
	private void initFlowView(){
		if(obj==null)
			return;
		int flowtype=0;
		RFDevStatu dev=((Slave)obj).rfdev;
		if(54==dev.dev_type){
			//co
			mBitmap=readBitMap(getApplicationContext(), R.drawable.co_icon);
			sensorName="CO";
			if(language.equals("en"))
				sensorName=" CO";
			flowtype=0;
		}
		else if(56==dev.dev_type){
			//smoke
			mBitmap=readBitMap(getApplicationContext(), R.drawable.smoke_ic);
			sensorName=getString(R.string.slave_rf_gas_smoke);
			flowtype=1;
		}
		else if(50==dev.dev_type){
			// Gas
			mBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.rf_gas_center_gas);
			flowtype=2;
			sensorName=getString(R.string.slave_rf_gas_desp);
		}
		else if(57==dev.dev_type){
			//SOS
			mBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.rf_sos_ic);
			flowtype=3;
			sensorName="SOS";
			if(language.equals("en"))
				sensorName=" SOS";
		}
		mCircleFlowView.initFlowView(mBitmap, flowtype);
	}

	/**
	 * The time is in seconds and 0 resumes guarding; success means ClRfSetAlarmTime returned 0,
	 * for example 15 minutes is sent as 900. Whatever the result, a refresh is scheduled for
	 * refreshSpace ms later and the event gate is closed until it runs.
	 */
	private boolean sendCmd(int time){
		boolean ret=CLib.ClRfSetAlarmTime(handle, (byte) 1, time)==0?true:false;
		if(ret){
			remainTime=time;
			commStat.is_pause_alarm=time==0?false:true;
		}
		postHandler.removeCallbacks(refreshRunnable);
		postHandler.postDelayed(refreshRunnable, refreshSpace);
		isEventRefresh=false;
		return ret;
	}
	
	/**
	 * Looked up again on each call, so it follows the library's current object. It returns true
	 * only when commStat is set. If the slave exists but is not one of the listed gateway detector
	 * types, commStat keeps its earlier value.
	 */
	private boolean initDevInfo(){
		obj=MyUtils.getSlaveBySlaveHandle(handle,isPhoneUser);
		if(obj!=null&&obj.dev_info!=null){
			sn=obj.sn;
			dev=obj.dev_info;
			Slave slave=(Slave)obj;
			if(slave.dev_type==Slave.IJ_RFGW&&(slave.ext_type==Slave.RF_EXT_TYPE_HMCO
			||slave.ext_type==Slave.RF_EXT_TYPE_HMYW||slave.ext_type==Slave.RF_EXT_TYPE_GAS||slave.ext_type==Slave.RF_EXT_TYPE_QSJC
			|| slave.ext_type == Slave.RF_EXT_TYPE_HMQJ)
			&&slave.rfdev.dev_priv_data!=null){
				CommDetector detaitor=(CommDetector)slave.rfdev.dev_priv_data;
				commStat=detaitor.stat;
				alarm_time=detaitor.alarm_time;
				
				this.isSupportNewHistory = commStat.is_support_new_history;
			}
		}
		else {
			commStat=null;
		}
		return commStat!=null?true:false;
	}
	
	/**
	 * Draws the circle, battery and history, then sets sound, countdown and button. Callers other
	 * than the click paths rely on commStat not being null here.
	 */
	private void refreshUI(){	
		if(!isEventRefresh)
			return;
		refreshCircleUI();
		refreshPowerStatus(commStat.abc_battery);
		if(isSupportNewHistory){
			refreshNewHistory();
		}
		else{
			refreshHistory();
		}
		
		// Type 57 has no pause: the sound and the button follow is_alarm alone.
		if (mDevType == 57) {
			if (commStat.is_alarm) {
				startAlarmSound();
				ibCheck.setVisibility(View.VISIBLE);
			} else {
				stopAlarmSound();
				ibCheck.setVisibility(View.INVISIBLE);
			}
			return;
		}
		
		if(commStat.is_pause_alarm){  //处于暂停状态
			if(alarm_time!=null&&alarm_time.time!=null&&alarm_time.time.length>=3){
				// alarm_time.time[0] is read as the pause end in epoch seconds: with end 10900 and
				// now 10000, remain is 900, shown as 15:00. A value at or before now leaves
				// remainTime as it was.
				int cur_time=(int) (System.currentTimeMillis()/1000);
				int remain=alarm_time.time[0]-cur_time;
				if(remain>0){
					remainTime=remain;
				}
			}
			startCountDown();
			stopAlarmSound();
			tvAlarmTime.setVisibility(View.VISIBLE);
		}
		else{   //处于非暂停状态
			tvAlarmTime.setVisibility(View.GONE);
		    stopCountDown();
		    if(commStat.is_alarm){
		    	startAlarmSound();
		    }
		    else{
		    	stopAlarmSound();
		    }
		}
		refreshStopButton(commStat.is_pause_alarm);
	}
	
	/**
	 * Repeated calls do nothing while the loop runs; the first sound plays SOUND_PLAY_SPACE ms
	 * after the start, not at once.
	 */
	private void startAlarmSound(){
		if(isStartAlarmSound){
			return;
		}
		soundPlayHandler.removeCallbacks(mSoundPlayRunnable);
		soundPlayHandler.postDelayed(mSoundPlayRunnable, SOUND_PLAY_SPACE);
		isStartAlarmSound=true;
	}
	private void stopAlarmSound(){
		soundPlayHandler.removeCallbacks(mSoundPlayRunnable);
		isStartAlarmSound=false;
	}
	
	/**
	 * A demo forces the alarm text and the flowing animation. Type 57 shows its state in the
	 * centre text and blanks the title and message. The view's status is changed only when it
	 * differs, so repeated refreshes do not restart the animation.
	 */
	private void refreshCircleUI() {
		boolean is_alarm=commStat.is_alarm;
		boolean is_flow=commStat.is_alarm;
		String title="";
		String msg="";
		if(demonstraSign){
			title=getString(R.string.slave_rf_alarminfo_alarm);
			msg=getString(R.string.slave_rf_senser_desp_noti)+sensorName;
			is_alarm=true;
			is_flow=true;
		}
		else if(commStat.is_alarm){
			title=getString(R.string.slave_rf_alarminfo_alarm);
			msg=getString(R.string.slave_rf_senser_desp_noti)+sensorName;
		}
		else {
			title=getString(R.string.is_guard_open);
			msg=getString(R.string.slave_rf_senser_desp_noti_no)+sensorName;
		}
		
		if (mDevType == 57) {
			if (commStat.is_alarm || demonstraSign) {
				tvCenter.setText("SOS");
			} else {
				tvCenter.setText(getString(R.string.slave_rf_alarminfo_realarm));
			}
			title = "";
			msg = "";
		}
		
		tvAlarmTitle.setText(title);
		tvAlarmMsg.setText(msg);
		if(is_alarm!=mCircleFlowView.getStatus()){
			mCircleFlowView.setStatus(is_alarm);
			mCircleFlowView.setFlowStatus(is_flow);
		}
	}
	
	/**
	 * Level mapping: 102 gives 4, any other value over 100 gives 0, 100 gives 4, 75 to 99 gives 3,
	 * 50 to 74 gives 2, 25 to 49 gives 1, and below 25 gives 0; for example 60 gives level 2. The
	 * image must be a LevelListDrawable or the cast throws.
	 */
	private void refreshPowerStatus(int abc_battery){
		int imgId=0;
		Log.Activity.d("error abc_battery="+abc_battery);
		if(abc_battery>100){
			if(abc_battery==102){
				imgId=4;
			}
			else{
				imgId=0;
			}
		}
		else {
			if(abc_battery==100){
		    	imgId=4;
		    }
			else if(abc_battery<100&&abc_battery>=75){
				imgId=3;
			}
			else if(abc_battery<75&&abc_battery>=50){
			 imgId=2;
			}
			else if(abc_battery<50&&abc_battery>=25){
				imgId=1;
			}
			else {
			  imgId=0;
			}
			tvPower.setVisibility(View.VISIBLE);
			tvPower.setText(String.valueOf(abc_battery)+"%");
		}	
		((LevelListDrawable)(imgvPower.getDrawable())).setLevel(imgId);
		tvPower.setVisibility(View.INVISIBLE);
		
		//不支持电池的设备隐藏电池图标
		if(!checkSupportBattery()){	
			imgvPower.setVisibility(View.INVISIBLE);
			tvPower.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Only RF dev_type 50 counts as having no battery; when the object or its rfdev is missing,
	 * the icon stays shown.
	 */
	private boolean checkSupportBattery(){
		if(obj==null){
			return true;
		}
		RFDevStatu rf=((Slave)obj).rfdev;
		if(rf==null)
			return true;
		if(50==rf.dev_type){
			return false;
		}
		return true;
	}
	
	/**
	 * Hidden when no pause time is left and there is no alarm. Otherwise it is shown, keeping the
	 * cancel image for type 57, and showing start while paused and pause while guarding.
	 */
	private void refreshStopButton(boolean ispause) {
		if(remainTime==0&&!commStat.is_alarm){
			ibCheck.setVisibility(View.GONE);
		}
		else{
			ibCheck.setVisibility(View.VISIBLE);
			if (mDevType == 57) {
				return;
			}
			if(ispause){
				//暂停状态
				ibCheck.setImageResource(R.drawable.btn_start);
			}
			else{
				ibCheck.setImageResource(R.drawable.btn_pause);
			}
		}
	}
	
	/**
	 * Formats as zero-padded mm:ss, so 905 seconds gives "15:05"; minutes are not capped here, and
	 * TimeRefreshHandler keeps the value under 3600.
	 */
	private void refreshCountDownTxt(int second){
		int total_second=second;
		int minute=total_second/60;
		int sacend=total_second%60;		
		StringBuffer sb=new StringBuffer();
		if(minute<10){
			sb.append("0");
		}
		sb.append(minute);
		sb.append(":");
		if(sacend<10){
			sb.append("0");
		}
		sb.append(sacend);
		tvAlarmTime.setText(sb.toString());
	}	
	
	private void getExtraData(){
		Bundle bd=this.getIntent().getExtras();
		if(bd!=null){
			this.handle=bd.getInt("handle");
			this.mDevType = bd.getInt("devType", 0);
			showTitle=bd.getBoolean("isShowTitle");
		}
	}
	
	/**
	 * A date header is inserted whenever the yyyy-MM-dd of an item differs from the one before.
	 * The "#" start value never equals a date, so the first item always gets a header. Timestamps
	 * are seconds, so they are multiplied by 1000.
	 */
	private void refreshNewHistory(){
		this.mHistoryList.clear();
		if(SensorTab.sharedHistoryQueryHelper != null){
			this.mHistoryList.addAll(SensorTab.sharedHistoryQueryHelper.getAllHistories());
		}
		
		curvList.clear();
        String lastTimeTxt = "#";   		
		for(RfCommHistoryItem item : this.mHistoryList){
			long millis = item.timestamp * 1000L;
			String temTxt = getFormatTime("yyyy-MM-dd", millis);
			if(!lastTimeTxt.equals(temTxt)){
				lastTimeTxt = temTxt;
				curvList.add(buildTimeTitle(millis));
			}	
			
			CurveScrollData scData = new CurveScrollData();
			scData.mAction = getHistoryAction(item);
			scData.mTime = getFormatTime("HH:mm", millis);
			scData.mPointColor = getHistoryColor(item);
            curvList.add(scData);
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * One shared formatter whose pattern is set again on each getFormatTime call, so no caller can
	 * rely on it keeping a pattern.
	 */
	private static SimpleDateFormat sDateFormat = new SimpleDateFormat("",
			Locale.getDefault());
	
	private String getFormatTime(String format, long time){
		if(time < 0){
			return "";
		}
			
		sDateFormat.applyPattern(format);
        return sDateFormat.format(new Date(time));
	}
	
	/**
	 * A negative time gives the unsynchronised-time label instead of a date. Every header row gets
	 * point colour -1, which no event row is given.
	 */
	private CurveScrollData buildTimeTitle(long millis){
    	CurveScrollData scData= new CurveScrollData();
		if(millis < 0){
			scData.mAction = getString(R.string.lock_time);
			scData.mTime = getString(R.string.lock_unsynchronous);
		}
		else{
			scData.mAction = getFormatTime("yyyy", millis);
			scData.mTime = getFormatTime("MM"+getString(R.string.rf_ds_month) + "dd", millis);
		}
		scData.mPointColor = -1;
    	return scData;
	}
	
	/**
	 * New-path codes: type 0 is alarm or alarm cleared, 3 is battery restored or low, 1 is restart
	 * or pause. Any other pair falls back to the alarm text.
	 */
	private String getHistoryAction(RfCommHistoryItem item){
		String ret = getString(R.string.slave_rf_alarminfo_alarm);
		
		if(item.type == 0){
			if(item.value == 0){
				ret = getString(R.string.slave_rf_alarminfo_realarm);
			}
			else if(item.value == 1){
				ret = getString(R.string.slave_rf_alarminfo_alarm);
			}
		}
		else if(item.type == 3){
			if(item.value == 0){
				ret = getString(R.string.slave_rf_alarminfo_rebattery);
			}
			else if(item.value == 1){
				ret = getString(R.string.slave_rf_alarminfo_battery_low);
			}
		}
		else if(item.type == 1){
			if(item.value == 0){
				ret = getString(R.string.slave_rf_alarminfo_restart);
			}
			else if(item.value == 1){
				ret = getString(R.string.slave_rf_alarminfo_pause);
			}
		}
		
    	return ret;
	}
	
	/**
	 * Uses the same type and value table as getHistoryAction, with the alarm colour as the
	 * fallback.
	 */
	private int getHistoryColor(RfCommHistoryItem item){
		Resources res = this.getResources();
		int pointColor = res.getColor(R.color.rf_alarm_alarm);
		
		if(item.type == 0){
			if(item.value == 0){
				pointColor = res.getColor(R.color.rf_alarm_realarm);
			}
			else if(item.value == 1){
				pointColor = res.getColor(R.color.rf_alarm_alarm);
			}
		}
		else if(item.type == 3){
			if(item.value == 0){
				pointColor = res.getColor(R.color.rf_alarm_rebattery);
			}
			else if(item.value == 1){
				pointColor = res.getColor(R.color.rf_alarm_battery_low);
			}
		}
		else if(item.type == 1){
			if(item.value == 0){
				pointColor = res.getColor(R.color.rf_alarm_restart);
			}
			else if(item.value == 1){
				pointColor = res.getColor(R.color.rf_alarm_pause);
			}
		}
		
		return pointColor;
	}
	
	/**
	 * Valid device records are reversed, sorted, merged with the cache and copied into totalHis.
	 * Each record then moves a one-day window (end minus one day, end] back from today 23:59:59
	 * until the record falls in it, and a date header is added whenever the window moved. The
	 * window only moves backward, so the walk relies on totalHis running newest first.
	 */
	private void refreshHistory(){
		CommDetectorHistory[]temp=getHistories();
		ArrayList<CommHistory> list=new ArrayList<CommHistory>();
		if(temp!=null){
			
			for(CommDetectorHistory history:temp){
				if(history.is_valid){
					list.add(new CommHistory(history));
				}
			}
		}
		
		if(list.size()>0){
			Collections.reverse(list);
			Collections.sort(list);
			lastTime=list.get(0).time_stamp;
		}
		
		totalHis.clear();
		SensorHistoryActivity.combineHistoryList(localHis, list); //组合本地缓存和获取的历史记录
		totalHis.addAll(list);
		
		initCalendar();
		// getTime returns a new Date, so moving the window below leaves loCalendar unchanged.
		Date mNowDate=loCalendar.getTime();
		long now=mNowDate.getTime();
		Date mOriDate=new Date(now-oneDayM);
		Date temDate=new Date();
		
        curvList.clear();
		for(int index=0;index<totalHis.size();index++){
			CommHistory item=totalHis.get(index);
			boolean isMore=false;
			temDate.setTime(item.time_stamp*1000L);
			boolean isAdd = (index == 0);
			int i;
			for(i=0;i<maxDecNum;i++){
				// compareTo below 1 means at or before the window end, and above 0 means strictly
				// after its start; a record exactly one day before the end goes to the next day
				// back.
				if(temDate.compareTo(mNowDate)<1&&temDate.compareTo(mOriDate)>0){
					if(isAdd){
						curvList.add(buildTimeTitle(temDate));
					}
					isMore=false;
					break;
				}
				
				//第一条记录晚于当前时间时移除
				if(index==0&&temDate.compareTo(mNowDate)>0){
					totalHis.remove(index);
					isMore=true;
					isAdd=true;
					index--;
					break;
				}
				isAdd=true;
				isMore=true;
				mNowDate.setTime(mNowDate.getTime() - oneDayM);
				mOriDate.setTime(mOriDate.getTime() - oneDayM);
			}
			
			
			// The record lies more than maxDecNum days before the window, and later records are
			// assumed older still, so the curve build stops here.
			if(i==maxDecNum){
				break;
			}
			
			if(!isMore){//不是要再减的
				CurveScrollData scData= new CurveScrollData();
				scData.mAction = getHistoryAction(item);
				scData.mTime = simpleDateFormat.format(temDate);
				scData.mPointColor = getHistoryColor(item);
				curvList.add(scData);
			}
		}
		
		adapter.notifyDataSetChanged();
	}
	/**
	 * Set only once per activity, so the day boundaries stay fixed at the first build; the
	 * milliseconds field keeps whatever the current time had.
	 */
	private void initCalendar(){
		if(loCalendar==null){
    		loCalendar=Calendar.getInstance();
    		loCalendar.set(Calendar.HOUR_OF_DAY,23);
    		loCalendar.set(Calendar.MINUTE, 59);
    		loCalendar.set(Calendar.SECOND, 59);
    	}
	}
	
	private CurveScrollData buildTimeTitle(Date temDate){
    	CurveScrollData scData= new CurveScrollData();
		scData.mAction = simpleDateFormatYear.format(temDate);
		scData.mTime = simpleDateFormatDay.format(temDate);
		scData.mPointColor = -1;
    	return scData;
	}
	
	
	
	 /**
	  * Old-path codes number types differently from the new path: 0 is alarm, 1 is battery, 2 is
	  * restart or pause. Unmatched pairs are drawn in black.
	  */
	 private int getHistoryColor(CommHistory item){
		 int pointColor = Color.BLACK;
		 Resources res = this.getResources();
		 
		 if(item.info_type == 0){
				if(item.value == 0){
					pointColor = res.getColor(R.color.rf_alarm_realarm);
				}
				else if(item.value == 1){
					pointColor = res.getColor(R.color.rf_alarm_alarm);
				}
			}
			else if(item.info_type == 1){
				if(item.value == 0){
					pointColor = res.getColor(R.color.rf_alarm_rebattery);
				}
				else if(item.value == 1){
					pointColor = res.getColor(R.color.rf_alarm_battery_low);
				}
			}
			else if(item.info_type == 2){
				if(item.value == 0){
					pointColor = res.getColor(R.color.rf_alarm_restart);
				}
				else if(item.value == 1){
					pointColor = res.getColor(R.color.rf_alarm_pause);
				}
			}
			
			return pointColor;
	}
	 
	 /**
	  * Same table as the colour method above; unmatched pairs show the alarm-cleared text.
	  */
	 private String getHistoryAction(CommHistory item){
			String ret = getString(R.string.slave_rf_alarminfo_realarm);
			
			if(item.info_type == 0){
				if(item.value == 0){
					ret = getString(R.string.slave_rf_alarminfo_realarm);
				}
				else if(item.value == 1){
					ret = getString(R.string.slave_rf_alarminfo_alarm);
				}
			}
			else if(item.info_type == 1){
				if(item.value == 0){
					ret = getString(R.string.slave_rf_alarminfo_rebattery);
				}
				else if(item.value == 1){
					ret = getString(R.string.slave_rf_alarminfo_battery_low);
				}
			}
			else if(item.info_type == 2){
				if(item.value == 0){
					ret = getString(R.string.slave_rf_alarminfo_restart);
				}
				else if(item.value == 1){
					ret = getString(R.string.slave_rf_alarminfo_pause);
				}
			}
			
	    	return ret;
		}
	
	/**
	 * Uses the same gateway and extension-type test as initDevInfo; for any other object it
	 * returns null, and refreshHistory then shows only cached records.
	 */
	private CommDetectorHistory[] getHistories(){
		CommDetectorHistory[] his=null;
		if(obj!=null&&obj.dev_info!=null){
			Slave slave=(Slave)obj;
			if(slave.dev_type==Slave.IJ_RFGW&&(slave.ext_type==Slave.RF_EXT_TYPE_QSJC
			||slave.ext_type==Slave.RF_EXT_TYPE_GAS||slave.ext_type==Slave.RF_EXT_TYPE_HMCO||slave.ext_type==Slave.RF_EXT_TYPE_HMYW||slave.ext_type == Slave.RF_EXT_TYPE_HMQJ)
			&&slave.rfdev.dev_priv_data!=null){
				his=((CommDetector)slave.rfdev.dev_priv_data).his;
			}
		}
		return his;
	}
	
	/**
	 * The wheel offers 5, 10, 15, 30, 45 and 60 minutes. Index 2 starts selected, which matches
	 * the initial "15" text.
	 */
	private void showTimeDialog(){
		ArrayList<String> wheelDatalist=new ArrayList<String>();
		for(int i=1;i<=3;i++){	
			wheelDatalist.add(""+i*5);
		}
		for(int i=2;i<=4;i++){
			wheelDatalist.add(""+i*15);
		}
		
		final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach=new CustomSlidDialog.WheelViewDialogAttach(this, null);
		wheelDialogAttach.initWheelVisibleItems(5);
		wheelDialogAttach.wheelDesp.setText("15"+getString(R.string.slave_rf_pause_desp));
		
		wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
		wheelDialogAttach.wheel1.setCyclic(false);	
		wheelDialogAttach.wheel1.setLabel(getString(R.string.timeformat_min));
		wheelDialogAttach.wheel1.setAdapter(new StringWheelAdapter(wheelDatalist, 1));	
		wheelDialogAttach.wheel1.setCurrentItem(2);
		wheelDialogAttach.wheel1.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Index to minutes: 0 to 2 give (i+1)*5, and 3 to 5 give (i-1)*15, for example
				// index 3 gives 30 and index 5 gives 60. This mapping must match the list built
				// above.
				int index=wheel.getCurrentItems();
				int time=0;
				if(index<3){
				  time=(index+1)*5;
				}
				else if(index<6){
					time=(index-1)*15;
				}
				wheelDialogAttach.wheelDesp.setText(time+getString(R.string.slave_rf_pause_desp));
			}
		});
		
		View.OnClickListener okClick=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int index=wheelDialogAttach.wheel1.getCurrentItems();
				int time=0;
				if(index<3){
					time=(index+1)*5;
				}
				else if(index<6){
					time=(index-1)*15;
				}
				// Minutes are sent as seconds, so 30 minutes becomes 1800. The countdown and
				// button change only when the command returns 0.
				if(sendCmd(time*60)){
					commStat.is_pause_alarm=true;
					startCountDown();
					stopAlarmSound();
					refreshStopButton(commStat.is_pause_alarm);
					refreshCountDownTxt(remainTime);
	                tvAlarmTime.setVisibility(View.VISIBLE);
				}
			}
		};
		UIHelper.showDefualtDialog(this, wheelDialogAttach, okClick, getString(R.string.slave_rf_pause));
		
	}
	
	/**
	 * Called once a second by the timer. A 60-minute pause starts at 3600 and is decremented to
	 * 3599 before it is shown. Any value at or above 3600, or negative, shows 00:00 and stops the
	 * timer; at zero the time text is hidden.
	 */
	private Handler TimeRefreshHandler=new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message arg0) {
			if(remainTime>0){			
				remainTime--;		
			}
			else{
				tvAlarmTime.setVisibility(View.INVISIBLE);
			}
			int t=remainTime;
			if(t<0||t>=3600){
				t=0;
				stopCountDown();
			}
			refreshCountDownTxt(t);
			return true;
		}
	});
	
	/**
	 * Returns early while the timer runs, so refreshUI calling this on every event does not
	 * restart the count.
	 */
	private void startCountDown(){
		if(timeTriggerUtils.isRunning()){
			return;
		}
		timeTriggerUtils.reset();
		timeTriggerUtils.startSecondTimer();
	}
	
	/**
	 * Zeroes remainTime as well as stopping the timer, so refreshStopButton then hides the button
	 * unless an alarm is active.
	 */
	private void stopCountDown(){		
		remainTime=0;
		timeTriggerUtils.stop();
	}

}
