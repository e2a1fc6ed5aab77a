/*
 * Lets the user choose the doorbell ringtone of one device from four rows and submits the choice
 * through ICVSSUserInstance. The current ringtone arrives as doorbellRingtone in the Intent and is
 * ticked when the rows are built, and taps move both the tick and flagListTime. Submit sends
 * flagListTime for bid. The device's answer comes back as a SET_DOORBELL_RING_RESULT_ACTION
 * broadcast, which this screen receives while it is alive. On success it returns flagListTime as
 * doorbellRingtoneResult with result code 1 and closes; otherwise it shows a failure toast and
 * stays open.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eques.common.ICVSSUserModule;
import com.eques.icvss.api.ICVSSUserInstance;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;
import com.ixnezo.utils.Constant;

/**
 * 设置门铃铃声 
 */
public class HutlonEquesDoorbellRingtoneSettingActivity extends BaseActivity {

	LinearLayout equesSettingAlarmLay;
	
	/**
	 * Ringtone values 0 to 3. Each value equals its index, so flagListTime is both the row index
	 * and the value sent.
	 */
	List<Integer> initRingtoneList = new ArrayList<Integer>();
	List<View> initViewList = new ArrayList<View>();
	String bid;
	/**
	 * Static, and assigned at the end of onCreate. The submit listener reads it only when clicked,
	 * which happens after that assignment.
	 */
	public static ICVSSUserInstance icvss;
	EquesDoorbellRingtoneReceiver equesReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eques_alarm_common_setting);
		Bundle extras = getIntent().getExtras();
		bid = getIntent().getStringExtra("bid");
		// extras is read without a null check, so the caller must pass doorbellRingtone.
		alarmTime = extras.getInt("doorbellRingtone");
		initData();
		initView();
		setTitle(getResources().getString(R.string.htl_eques_choose_bell));
		addTitleButton(getResources().getString(R.string.htl_eques_alarm_submit), new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//设置门铃铃声
				icvss.equesSetDoorbellRingtone(bid, flagListTime);
			}
		});

		equesReceiver = new EquesDoorbellRingtoneReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.hutlon.eques.SET_DOORBELL_RING_RESULT_ACTION");
		// From Android 13 on, the receiver is registered as not exported. On earlier versions,
		// senders must hold Constant.BROADCAST_PERMISSION instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(equesReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(equesReceiver, filter, Constant.BROADCAST_PERMISSION, null);
		}
		icvss = ICVSSUserModule.getInstance(null).getIcvss();
	}

	/**
	 * Ringtone currently set on the device. initView ticks the row whose value matches it.
	 */
	int alarmTime = 0;
	void initData(){
		initRingtoneList.add(0);
		initRingtoneList.add(1);
		initRingtoneList.add(2);
		initRingtoneList.add(3);
	}
	/**
	 * Index of the ticked row and the value submitted. It stays 0 if alarmTime matches no row.
	 */
	int flagListTime = 0;
	void initView(){
		for (int i = 0; i < initRingtoneList.size(); i++) {
			View view = View.inflate(this, R.layout.item_eques_base, null);
			TextView descTv = (TextView) subFindViewById(R.id.item_eques_info, view);
			switch (i) {
			case 0:
				descTv.setText(getResources().getString(R.string.htl_eques_doorbell_1));
				break;
			case 1:
				descTv.setText(getResources().getString(R.string.htl_eques_doorbell_2));
				break;
			case 2:
				descTv.setText(getResources().getString(R.string.htl_eques_doorbell_3));
				break;
			case 3:
				descTv.setText(getResources().getString(R.string.htl_eques_custom_bell));
				// The custom row is disabled and greyed out, so touches on it don't fire its click
				// listener. It can still start ticked when alarmTime is 3.
				view.setEnabled(false);
				view.setBackgroundColor(0xffCCCCCC);
				break;

			default:
				break;
			}
			initViewList.add(view);
			if (initRingtoneList.get(i)==alarmTime) {
				((ImageView)subFindViewById(R.id.item_eques_choice, view)).setVisibility(View.VISIBLE);
				flagListTime = i;
			}
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The previously ticked row is found through flagListTime and its tick is
					// hidden before the tapped row is ticked. The loop then finds the tapped
					// view's index by comparing views.
					View view = initViewList.get(flagListTime);
					((ImageView)subFindViewById(R.id.item_eques_choice, view)).setVisibility(View.GONE);
					ImageView ivChoice = (ImageView) subFindViewById(R.id.item_eques_choice, v);
					ivChoice.setVisibility(View.VISIBLE);
					//更改选中的首选项
					for (int i = 0; i < initViewList.size(); i++) {
						if (initViewList.get(i).equals(v)) {
							flagListTime = i;
							break;
						}
					}
				}
			});
			equesSettingAlarmLay.addView(view);
		}
		
	}
	@Override
	protected void initSubView() {
		super.initSubView();
		equesSettingAlarmLay = (LinearLayout) subFindViewById(R.id.eques_alarm_common_setting_lay);
		setSubViewOnClickListener(equesSettingAlarmLay);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistered here to pair with the registration in onCreate.
		unregisterReceiver(equesReceiver);
	}
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		switch (v.getId()) {
		
		}
	}
	
	public class EquesDoorbellRingtoneReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.hutlon.eques.SET_DOORBELL_RING_RESULT_ACTION")) {
				int result = intent.getExtras().getInt("result");
				String from = intent.getExtras().getString("from");
				
				// A success reported for another device id falls into the failure branch and only
				// shows a toast.
				if (result==1&&from.equals(bid)) {
					Toast.makeText(HutlonEquesDoorbellRingtoneSettingActivity.this, getResources().getString(R.string.htl_eques_light_set_sucessfully), Toast.LENGTH_LONG).show();
					Intent intent2 = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("doorbellRingtoneResult", flagListTime);
					intent2.putExtras(bundle);
					// Result code 1 with doorbellRingtoneResult tells the caller which ringtone
					// was applied.
					HutlonEquesDoorbellRingtoneSettingActivity.this.setResult(1, intent2);
					finish();
				} else {
					Toast.makeText(HutlonEquesDoorbellRingtoneSettingActivity.this, getResources().getString(R.string.htl_eques_light_set_fail), Toast.LENGTH_LONG).show();
				}
			}
			
			
		}
	}
}
