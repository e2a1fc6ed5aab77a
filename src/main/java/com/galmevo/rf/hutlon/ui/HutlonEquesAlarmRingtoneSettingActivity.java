/*
 * Lets the user pick one of six alarm ringtones, previews the chosen tone on each click, and
 * returns its number (row index plus one) to the caller. The current number comes in the
 * "alarmringtone" extra. Each click releases the previous MediaPlayer, moves the tick and starts a
 * new preview. The title button returns the number under "alarmRingtoneResult" with result code 5.
 * onPause stops any preview and onDestroy releases it.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eques.common.ICVSSUserModule;
import com.eques.icvss.api.ICVSSUserInstance;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

public class HutlonEquesAlarmRingtoneSettingActivity extends BaseActivity {

	public static ICVSSUserInstance icvss;
	LinearLayout equesSettingAlarmLay;
	List<Integer> initRingtoneList = new ArrayList<Integer>();
	List<View> initViewList = new ArrayList<View>();
	int alarmTime = 0;
	int flagListTime = 0;// 当前选中项的下标，提交时使用
	/**
	 * Holds the preview player for the latest click; it is replaced on each click and released in
	 * onDestroy.
	 */
	private MediaPlayer mPlayer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eques_alarm_common_setting);
		Bundle bundle=this.getIntent().getExtras();
		// initView adds rows to equesSettingAlarmLay, which initSubView must have assigned before
		// this call.
		alarmTime=bundle.getInt("alarmringtone");
		initData();
		initView();
		setTitle(getResources().getString(R.string.htl_eques_alarm_cloose_auto));
		addTitleButton(getResources().getString(R.string.htl_eques_alarm_submit), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				Bundle b = new Bundle();
				// Returns the number and not the index, so ticked index 4 submits 5.
				b.putInt("alarmRingtoneResult", initRingtoneList.get(flagListTime));
				i.putExtras(b);
				setResult(5, i);
				finish();			}
		});
		icvss = ICVSSUserModule.getInstance(null).getIcvss();

	}

	void initData() {
		initRingtoneList.add(1);
		initRingtoneList.add(2);
		initRingtoneList.add(3);
		initRingtoneList.add(4);
		initRingtoneList.add(5);
		initRingtoneList.add(6);

	}

	void initView() {
		for (int i = 0; i < initRingtoneList.size(); i++) {
			View view = View.inflate(this, R.layout.item_eques_base, null);
			TextView initSensitivityListstr = (TextView) subFindViewById(R.id.item_eques_info, view);
			// Labels follow the row number i+1, which matches the values 1..6 in initRingtoneList.
			switch (i+1) {
			case 1:
				initSensitivityListstr.setText("你是谁呀");
				break;
			case 2:
				initSensitivityListstr.setText("嘟嘟声");
				break;
			case 3:
				initSensitivityListstr.setText("警报声");
				break;
			case 4:
				initSensitivityListstr.setText("尖啸声");
				break;
			case 5:
				initSensitivityListstr.setText("静音");
				break;
			case 6:
				initSensitivityListstr.setText("自定义");
				// The sixth row is disabled and greyed out. A disabled view delivers no clicks to
				// its listener, so this row can be chosen only through the incoming extra.
				view.setEnabled(false);
				view.setBackgroundColor(Color.LTGRAY);
				break;
			}
			initViewList.add(view);
			// Rows are matched by number, so an extra of 3 ticks the third row and sets
			// flagListTime to 2.
			if (initRingtoneList.get(i) == alarmTime) {
				ImageView imageView = (ImageView) subFindViewById(R.id.item_eques_choice, view);
				imageView.setVisibility(View.VISIBLE);
				flagListTime = i;
			}
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {

					// The previous preview is stopped and released before a new player replaces mPlayer.
					if (mPlayer != null) {
						mPlayer.stop();
						mPlayer.release();
						mPlayer = null;
					}

					View view = initViewList.get(flagListTime);// 上次打勾的view
					ImageView imagev = (ImageView) subFindViewById(R.id.item_eques_choice, view);
					imagev.setVisibility(View.GONE);
					ImageView imageViewChoice = (ImageView) subFindViewById(R.id.item_eques_choice, clickedView);
					imageViewChoice.setVisibility(View.VISIBLE);
					for (int i = 0; i < initViewList.size(); i++) {// 所有的view
						if (initViewList.get(i).equals(clickedView)) {
							flagListTime = i;
							break;
						}
					}
					Log.e("flagListTime==", flagListTime+"");
					// Rows 0 to 3 each load their own raw tone; row 4 gets a new player with no
					// data source set.
					switch (flagListTime) {//自定义不可点 先
					case 0:
						mPlayer = MediaPlayer.create(HutlonEquesAlarmRingtoneSettingActivity.this, R.raw.alarm_tone0); 
						break;
					case 1:
						mPlayer = MediaPlayer.create(HutlonEquesAlarmRingtoneSettingActivity.this, R.raw.alarm_tone1);
						break;
					case 2:
						mPlayer = MediaPlayer.create(HutlonEquesAlarmRingtoneSettingActivity.this, R.raw.alarm_tone2);
						break;
					case 3:
						mPlayer = MediaPlayer.create(HutlonEquesAlarmRingtoneSettingActivity.this, R.raw.alarm_tone3);
						break;
					case 4:
						mPlayer = new MediaPlayer();

						break;
					default:
						break;
					}
					// Looping is off, so each preview plays once.
					mPlayer.setLooping(false);
					mPlayer.start();
				}
			});
			equesSettingAlarmLay.addView(view);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		if (mPlayer != null) {
			// Only stops the player here; release waits for onDestroy, and the next click releases
			// the stopped player before it creates a new one.
			mPlayer.stop();
		}
	}
	@Override
	protected void onDestroy() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		super.onDestroy();
	}
	@Override
	protected void initSubView() {
		super.initSubView();
		equesSettingAlarmLay = (LinearLayout) subFindViewById(R.id.eques_alarm_common_setting_lay);
		setSubViewOnClickListener(equesSettingAlarmLay);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		switch (v.getId()) {
		default:
			break;
		}
	}

}
