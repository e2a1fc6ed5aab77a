/*
 * Screen for an SOS detector's settings: alarm push mode (continuous or once), alarm repeat
 * period, alarm ring and ring volume. Intent extras give the device handle, serial and type, and
 * initDevInfo uses them to find the slave device and read its detector stat and alarm time, which
 * refreshUI mirrors into the views. User choices are posted to cmdHandler, which passes them to
 * sendCmd, and sendCmd turns them into CLib.ClRFDevComCtrl calls. The volume seek bar sets the
 * notification volume and scales the music volume for a ring preview; the music volume saved in
 * volM is put back when the preview completes or the screen pauses.
 */
package com.galmevo.rf.sc;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.CommDetectorAlarmTime;
import com.ixnezo.clib.CommDetectorStat;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.StripDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.common.CommRingHelper;
import com.galmevo.common.RingItem;

import java.util.List;

public class SosSettingActivity extends BaseActivity {

	/**
	 * Slave handle from the extras; used both to look up the device and as the target of every
	 * ClRFDevComCtrl call.
	 */
	private int handle;
	private DevInfo dev;
	private Bundle Extras;
	private Obj obj;
	private int devType;
	private CommDetectorStat commStat;
	private CommDetectorAlarmTime alarm_time;
	/**
	 * Music stream volume snapshotted in initRingName before any preview changes it; every restore
	 * writes this value back.
	 */
	private int volM;
	/** A preview has changed the music volume and it is not restored yet. */
	private boolean mPreviewVolumeChanged = false;
	/**
	 * Serial from the extras; it keys the ring item stored by CommRingHelper and is passed to the
	 * ring chooser.
	 */
	private long devSn;
	private TextView ringName;
	private SeekBar ringVolSet;
	private final int REQEUST_CODE_CHOOSE_RING = 9527;
	/**
	 * These two codes serve both as the "what" values posted to cmdHandler and as the action byte
	 * sent to the device.
	 */
	private final byte ACT_COM_DETECTOR_CTRL_REPORT_FREQ = 2;
	private final byte ACT_COM_DETECTOR_CTRL_ALARM_TYPE = 3;
	private final byte ALARM_TYPE_ALWAYS = 0;
	private final byte ALARM_TYPE_ONCE = 1;
	/**
	 * For the report-frequency action, data must be an Integer of seconds, sent in 5-second units
	 * with integer division: 30 s becomes 6 and 12 s becomes 2. For the alarm-type action, data
	 * must be a Boolean: true sends 1 (once), false sends 0 (always). Any other code sends
	 * nothing.
	 */
	private void sendCmd(int what, Object data){
		Log.Activity.d("obj = "+ data);

		switch (what){
			case ACT_COM_DETECTOR_CTRL_REPORT_FREQ:{
				int seconds = (Integer)data;
				byte timer_time_unit = (byte) (seconds / 5);
				int ret = CLib.ClRFDevComCtrl(handle, (byte) 0, (byte) 0,
						ACT_COM_DETECTOR_CTRL_REPORT_FREQ, timer_time_unit);
				Log.Activity.d("DEBUG sec = " + seconds + ", ret = " + ret);
			}break;
			case ACT_COM_DETECTOR_CTRL_ALARM_TYPE:
				boolean isOnce = (Boolean) data;
				byte value = isOnce ? ALARM_TYPE_ONCE : ALARM_TYPE_ALWAYS;
				int ret = CLib.ClRFDevComCtrl(handle, (byte) 0,
						(byte) 0, ACT_COM_DETECTOR_CTRL_ALARM_TYPE, value);
				Log.Activity.d("DEBUG isOnce = " + (isOnce == true) + ", res = " + ret);
				break;

		}

	}
	/**
	 * doFirst and doLast both forward to sendCmd with the same arguments; doRefresh re-reads the
	 * device and redraws.
	 */
	private CommCmdHandler cmdHandler = new CommCmdHandler(){

		@Override
		public void doRefresh() {
			refreshUI();
		}

		@Override
		public void doLast(int what, Object obj) {
			sendCmd(what, obj);
		}

		@Override
		public void doFirst(int what, Object obj) {
			sendCmd(what, obj);
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initDevInfo, because the device lookup uses the handle read from the
        // extras.
        getExtraData();
        initDevInfo();
        setContentView(R.layout.page_sos_set_activity);
        setTitleVisibility(false);
		// The helper and this serial's ring item must exist before initRingName, which reads
		// mRingItem.uri and mRingItem.name.
		mRingHelper = CommRingHelper.getHelper(this);
		mRingItem = mRingHelper.getRingItemBySn(devSn);
		initRingName();
		cmdHandler.setRefreshDelayMs(10000);
		cmdHandler.setCmdDelayMs(1000);
    }
	/** 闹铃显示,更新显示名字 */
	private CommRingHelper mRingHelper = null;
	/** 简易闹铃信息 */
	private RingItem mRingItem = null;
	/**
	 * A null or empty uri means no ring was chosen locally, so the system-default label is shown.
	 * The views used here must already have been bound by initSubView.
	 */
	private void initRingName(){
		if(TextUtils.isEmpty(mRingItem.uri )){//本地空铃声
			ringName.setText(getResources().getString(R.string.magnet_system_default));
		}
		else //获取到铃声，直接显示
			ringName.setText(mRingItem.name);
		volM = mRingHelper.getVolume(AudioManager.STREAM_MUSIC);
	}

    /**
     * Runs on every resume, so the bar picks up notification volume changes made while away; each
     * call installs a fresh listener.
     */
    private void initRingVolSet() {
        int max = mRingHelper.getMaxVolume(AudioManager.STREAM_NOTIFICATION);
        ringVolSet.setMax(max);
        int progress = mRingHelper.getVolume(AudioManager.STREAM_NOTIFICATION);
        ringVolSet.setProgress(progress);
        ringVolSet.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mRingHelper.setVolume(AudioManager.STREAM_NOTIFICATION, seekBar.getProgress());
                int max = mRingHelper.getMaxVolume(AudioManager.STREAM_MUSIC);
				// Maps the bar's fraction onto the music stream's range, multiplying before
				// dividing to keep integer precision: progress 5 of max 7 with a music max of 15
				// gives 5*15/7 = 10.
				int progress = seekBar.getProgress() * max / seekBar.getMax();
				mRingHelper.setVolume(AudioManager.STREAM_MUSIC, progress);
				// Tells onPause to restore volM if the preview is cut short before its completion
				// callback runs.
				mPreviewVolumeChanged = true;

				// With no chosen ring, the preview plays the system default uri instead of the
				// stored one.
				if(TextUtils.isEmpty(mRingItem.uri))
					mRingHelper.playDefaultRings(mRingHelper.getDefaultUri(), new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer arg0) {
							mPreviewVolumeChanged = false;
							mRingHelper.setVolume(AudioManager.STREAM_MUSIC, volM);
						}
					});
				else
					mRingHelper.playNormalRings(mRingItem.uri, new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer arg0) {
							mPreviewVolumeChanged = false;
							mRingHelper.setVolume(AudioManager.STREAM_MUSIC, volM);
						}
					});
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the shared history helper exists, it is told that the history page has been left.
        if (SensorTab.sharedHistoryQueryHelper != null)
            SensorTab.sharedHistoryQueryHelper.setLeaveHistoryPage(true);
        refreshUI();
        initRingVolSet();
    }

    @Override
	protected void onPause() {
		super.onPause();
		// Stopping playback may keep the completion callback from running, so the music volume is
		// restored here when a preview changed it.
		mRingHelper.releaseMediaPlay();
		if (mPreviewVolumeChanged) {
			mPreviewVolumeChanged = false;
			mRingHelper.setVolume(AudioManager.STREAM_MUSIC, volM);
		}
	}
	private RelativeLayout mRlAlarmPush = null;
	private RelativeLayout mRlAlarmPushAlways = null;
	private RelativeLayout mRlAlarmPushOnce = null;
	private RelativeLayout mRlAlarmPushPeriod = null;
    private RelativeLayout mRlMagnetRingSet = null;
    private View mRlAlarmPushAlwaysLine = null;
    private View mRlAlarmPushOnceLine = null;
    private ImageView mIvAlarmPushRight = null;
    private ImageView mIvAlarmPushAlwaysRight = null;
    private ImageView mIvAlarmPushOnceRight = null;
    private ImageView mIvAlarmPushPeriodRight = null;
    private ImageView mIvAlarmVolRight = null;
	private TextView mTvAlarmPeriod = null;
	private TextView mTvAlarmPushDesp = null;
    private LinearLayout mLlSosSet = null;
    /**
     * Without extras, handle, devSn and devType keep their default of 0.
     */
    private void getExtraData() {
        Extras = getIntent().getExtras();
        if (Extras != null) {
            handle = Extras.getInt("handle");
            devSn = Extras.getLong("sn");
            devType = Extras.getInt("devType");
        }
    }

    /**
     * Returns true only when commStat is set. commStat and alarm_time are read only for dev_type
     * 30 with one of the listed ext_type values and with private data present. If the device is
     * found but fails that test, both fields keep whatever they held before. The cast to Slave
     * assumes the looked-up object is one.
     */
    private boolean initDevInfo(){
        obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        if (obj != null && obj.dev_info != null) {
            dev = obj.dev_info;

            Slave slave = (Slave)obj;
            if(slave.dev_type == 30
                    && (slave.ext_type == 54
        || slave.ext_type == 56
        || slave.ext_type == 50
        || slave.ext_type == 51
        || slave.ext_type == 57)
                    && (slave.rfdev.dev_priv_data != null)){
                commStat = ((CommDetector)slave.rfdev.dev_priv_data).stat;
		        alarm_time = ((CommDetector)slave.rfdev.dev_priv_data).alarm_time;
            }
        }
        else
            commStat = null;
        return commStat != null;
    }

    /**
     * Leaves every view untouched while no stat is available. Once mode hides the period row,
     * because the repeat period is only offered for continuous alarms.
     */
    private void refreshUI() {
        if (!initDevInfo())
            return;

        Log.Activity.d("DEBUG commStat.is_alarm_once ==" + commStat.is_alarm_once);
        if (commStat.is_alarm_once) {
        	mTvAlarmPushDesp.setText(getString(R.string.sos_alarm_push_once_short));
        	mIvAlarmPushOnceRight.setVisibility(View.VISIBLE);
        	mIvAlarmPushAlwaysRight.setVisibility(View.INVISIBLE);
        	mRlAlarmPushPeriod.setVisibility(View.GONE);
        } else {
        	mTvAlarmPushDesp.setText(getString(R.string.sos_alarm_push_always_short));
        	mIvAlarmPushOnceRight.setVisibility(View.INVISIBLE);
        	mIvAlarmPushAlwaysRight.setVisibility(View.VISIBLE);
        	mRlAlarmPushPeriod.setVisibility(View.VISIBLE);
        }
  
        // The period comes from alarm_time.time[2]. Any value outside 10..60 is shown as 10, so a
        // stored 0 reads as "10" followed by the seconds unit.
        if (alarm_time != null && alarm_time.time != null && alarm_time.time.length >= 3) {
			int i = alarm_time.time[2];
			
			if(i < 10 || i > 60)
				i = 10;
			
			mTvAlarmPeriod.setText(i + getString(R.string.ele_units_second));
		}
    }

    /**
     * Binds the views, tints the arrow icons gray and wires up click handling. The sos_set block
     * is shown only when devType is 57, and the push-mode options start collapsed.
     */
    protected void initSubView() {
        super.initSubView();
		mRlAlarmPush = (RelativeLayout) subFindViewById(R.id.rl_sos_alarm_push);
		mRlAlarmPushAlways = (RelativeLayout) subFindViewById(R.id.rl_sos_alarm_push_always);
		mRlAlarmPushOnce =  (RelativeLayout) subFindViewById(R.id.rl_sos_alarm_push_once);
		mRlAlarmPushPeriod =  (RelativeLayout) subFindViewById(R.id.rl_sos_alarm_push_period);
        mRlMagnetRingSet = (RelativeLayout) subFindViewById(R.id.magnet_ring_set);
        mRlAlarmPushAlwaysLine = subFindViewById(R.id.rl_sos_alarm_push_always_line);
        mRlAlarmPushOnceLine = subFindViewById(R.id.rl_sos_alarm_push_once_line);
		mIvAlarmPushRight = (ImageView) subFindViewById(R.id.sos_alarm_push_right);
        mIvAlarmPushRight.setColorFilter(getResources().getColor(R.color.gray));
		mIvAlarmPushAlwaysRight = (ImageView) subFindViewById(R.id.sos_alarm_push_always_right);
		mIvAlarmPushOnceRight = (ImageView) subFindViewById(R.id.sos_alarm_push_once_right);
		mIvAlarmPushPeriodRight = (ImageView) subFindViewById(R.id.sos_alarm_push_period_right);
        mIvAlarmPushPeriodRight.setColorFilter(getResources().getColor(R.color.gray));
        mIvAlarmVolRight = (ImageView) subFindViewById(R.id.magnet_set_ring_right);
        mIvAlarmVolRight.setColorFilter(getResources().getColor(R.color.gray));
		mTvAlarmPeriod = (TextView) subFindViewById(R.id.sos_alarm_push_period_time);
		mTvAlarmPushDesp = (TextView) subFindViewById(R.id.sos_alarm_push_desp);
        ringVolSet = (SeekBar)subFindViewById(R.id.magnet_ring_set_vol);
        ringName = (TextView)subFindViewById(R.id.magnet_ring_name);
        mLlSosSet = (LinearLayout) subFindViewById(R.id.ll_sos_set);
        if(devType == 57) {
            mLlSosSet.setVisibility(View.VISIBLE);
        } else {
            mLlSosSet.setVisibility(View.GONE);
        }

		setSubViewOnClickListener(mRlAlarmPush);
		setSubViewOnClickListener(mRlAlarmPushAlways);
		setSubViewOnClickListener(mRlAlarmPushOnce);
		setSubViewOnClickListener(mRlAlarmPushPeriod);
        setSubViewOnClickListener(mRlMagnetRingSet);
		setAlarmPushUiVisi(View.GONE);
    }
	

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		// Clicks do nothing until device state has been read, since every branch below may read or
		// change commStat.
		if(commStat == null)
			return;
		int id = v.getId();
		if (id == R.id.rl_sos_alarm_push) {//展开或收起推送方式选项
			// The always-option divider's visibility doubles as the expanded/collapsed state of
			// the push-mode list.
			if(mRlAlarmPushAlwaysLine.getVisibility() == View.VISIBLE){
				setAlarmPushUiVisi(View.GONE);
				mIvAlarmPushRight.setImageResource(R.drawable.com_right_arrow);
			}
			else{
				setAlarmPushUiVisi(View.VISIBLE);
				mIvAlarmPushRight.setImageResource(R.drawable.com_down_arrow);
			}
            mIvAlarmPushRight.setColorFilter(getResources().getColor(R.color.gray));
		} else if (id == R.id.rl_sos_alarm_push_always) {//持续闹铃
			// Choosing the mode already in effect does nothing. Otherwise the local stat and views
			// are updated at once, the list collapses, and the new flag is posted as the command
			// payload.
			if(commStat.is_alarm_once)
			{
                commStat.is_alarm_once = false;
				mIvAlarmPushOnceRight.setVisibility(View.INVISIBLE);
				mIvAlarmPushAlwaysRight.setVisibility(View.VISIBLE);
				mRlAlarmPushPeriod.setVisibility(View.VISIBLE);
				mTvAlarmPushDesp.setText(getString(R.string.sos_alarm_push_always_short));
				setAlarmPushUiVisi(View.GONE);
				cmdHandler.onHappened(ACT_COM_DETECTOR_CTRL_ALARM_TYPE, commStat.is_alarm_once);

			}
		} else if (id == R.id.rl_sos_alarm_push_once) {//一次闹铃
			if(!commStat.is_alarm_once)
			{
				commStat.is_alarm_once = true;
				mIvAlarmPushOnceRight.setVisibility(View.VISIBLE);
				mIvAlarmPushAlwaysRight.setVisibility(View.INVISIBLE);
				mRlAlarmPushPeriod.setVisibility(View.GONE);
				mTvAlarmPushDesp.setText(getString(R.string.sos_alarm_push_once_short));
				
				setAlarmPushUiVisi(View.GONE);
				cmdHandler.onHappened(ACT_COM_DETECTOR_CTRL_ALARM_TYPE, commStat.is_alarm_once);
			}
		} else if (id == R.id.rl_sos_alarm_push_period) {//设置时间
			// Uses the same fallback and 10..60 clamp as refreshUI, so the dialog opens on the
			// value shown; with no alarm time the starting 1 is clamped to 10.
			int sec = 1;
			if (alarm_time != null && alarm_time.time != null && alarm_time.time.length >= 3)
				sec = alarm_time.time[2];
			if(sec < 10 || sec > 60)
				sec = 10;
			
			UIHelper.showSosAlertTimerSelectDialog(SosSettingActivity.this, sec, new UIHelper.OnTimeSelectedListener() {
				
				@Override
				public void onTimeSelected(int seconds) {
					// The label updates right away rather than waiting for the device to report
					// the new period.
					cmdHandler.onHappened(ACT_COM_DETECTOR_CTRL_REPORT_FREQ, seconds);
					mTvAlarmPeriod.setText(seconds + getString(R.string.ele_units_second));
				}
			});
		} else if (id == R.id.magnet_ring_set) {
            showSetRingDialog();
		}
	}

	/**
	 * Shows or hides both option rows together with their dividers, keeping the visibility state
	 * used by the click toggle consistent.
	 */
	private void setAlarmPushUiVisi(int visi){
		mRlAlarmPushAlwaysLine.setVisibility(visi);
		mRlAlarmPushOnceLine.setVisibility(visi);
        mRlAlarmPushAlways.setVisibility(visi);
        mRlAlarmPushOnce.setVisibility(visi);
	}

    /**
     * 显示设置铃声对话框
     */
	private void showSetRingDialog(){
		// With no system rings, only the default-ring option is listed.
		StripDialog dialog = new StripDialog(this);
        List<RingItem> systemRings = mRingHelper.getSystemRings();
		if(systemRings == null || systemRings.size() == 0)
			dialog.setItems(new String[] { getString(R.string.magnet_default_ring) });
		else
			dialog.setItems(new String[] { getString(R.string.magnet_local_ring), getString(R.string.magnet_default_ring) });
		dialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
			
			@Override
			public void onItemClick(StripDialog dialog, String text, int position) {
				// Chooser mode is 2 when the local-ring entry was tapped and 1 for anything else;
				// the current ring name is passed, or an empty string if none is set.
				int i = 1;
				dialog.dismiss();
				if(getString(R.string.magnet_local_ring).equals(text))
					i = 2;
				String curRing = TextUtils.isEmpty(mRingItem.name)? "" : mRingItem.name;
				 mRingHelper.gotoRingChooseAct(SosSettingActivity.this, i, curRing, devSn, REQEUST_CODE_CHOOSE_RING);
			}
		});
		dialog.show();
	}

    /**
     * 键盘音量加减控制提示音的音量
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each volume key moves both the notification and music streams by one step, so a
        // preview's music volume follows too. The bar is resynced to the notification volume, and
        // returning true consumes the key.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                mRingHelper.addVolume(AudioManager.STREAM_NOTIFICATION, 1);
                mRingHelper.addVolume(AudioManager.STREAM_MUSIC, 1);
                ringVolSet.setProgress(mRingHelper.getVolume(AudioManager.STREAM_NOTIFICATION));
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mRingHelper.subVolume(AudioManager.STREAM_NOTIFICATION, 1);
                mRingHelper.subVolume(AudioManager.STREAM_MUSIC, 1);
                ringVolSet.setProgress(mRingHelper.getVolume(AudioManager.STREAM_NOTIFICATION));
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
    /*选择铃声返回*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.Activity.d("recv chose rings requestCode = "+requestCode + ",resultCode = "+resultCode);
        switch(requestCode){
            case REQEUST_CODE_CHOOSE_RING:
                // The new name is shown straight from the result, and the ring item is reloaded by
                // serial so later previews use the newly chosen uri. This assumes data is non-null
                // whenever the result is OK.
                if(resultCode == RESULT_OK){
                    String name = data.getStringExtra("ringName");
                    if(!TextUtils.isEmpty(name)){
                        ringName.setText(name);
                        mRingItem = mRingHelper.getRingItemBySn( devSn);
                    }
                }
                break;
            default:
                break;
        }

    }
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		// Each login, logout, info-change or login-error event asks cmdHandler for a refresh and
		// checks the device's status.
		switch (event) {
		case CLib.UE_LOGOUT:
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_LOGIN_ONLINE:
		case CLib.UE_INFO_MODIFY:
		case CLib.UE_LOGIN_ERROR:
			cmdHandler.doCmdRefresh();
			checkStatus(event, obj_handle, dev);
			break;
		default:
			break;
		}
	}
}
