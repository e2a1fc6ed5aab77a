/*
 * Lets the user pick one of two alarm formats and returns the chosen position to the caller. The
 * caller passes the current index in the "alarmformat" extra. initView builds one row per entry,
 * ticks the row at that index, and lets a click move the tick. The title button returns
 * flagListTime under "alarmFormatResult" with result code 3 and then finishes.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Intent;
import android.os.Bundle;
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

public class HutlonEquesAlarmFormatSettingActivity extends BaseActivity {

	public static ICVSSUserInstance icvss;
	LinearLayout equesSettingAlarmLay;
	List<String> initSensitivityList = new ArrayList<String>();
	List<View> initViewList = new ArrayList<View>();
	int alarmTime = 0;
	/**
	 * Index into initViewList of the ticked row; it stays 0 when alarmTime matches no row, so
	 * submitting then returns 0.
	 */
	int flagListTime = 0;// 当前选中项的下标，提交时返回

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eques_alarm_common_setting);
		Bundle bundle=this.getIntent().getExtras();
		alarmTime=bundle.getInt("alarmformat");
		// initView adds rows to equesSettingAlarmLay, so initSubView must have assigned that
		// layout before this call.
		initData();
		initView();
		setTitle(getResources().getString(R.string.htl_eques_alrm_mode));
		addTitleButton(getResources().getString(R.string.htl_eques_alarm_submit), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				Bundle b = new Bundle();
				b.putInt("alarmFormatResult", flagListTime);
				i.putExtras(b);
				setResult(3, i);
				finish();
			}
		});
		icvss = ICVSSUserModule.getInstance(null).getIcvss();

	}

	void initData() {
		initSensitivityList.add(getResources().getString(R.string.htl_eques_photos));
		initSensitivityList.add(getResources().getString(R.string.htl_eques_alarm_video));

	}

	void initView() {
		for (int i = 0; i < initSensitivityList.size(); i++) {
			View view = View.inflate(this, R.layout.item_eques_base, null);
			TextView initSensitivityListstr = (TextView) subFindViewById(R.id.item_eques_info, view);
			initSensitivityListstr.setText(initSensitivityList.get(i));
			initViewList.add(view);
		
			if(i==0)
			{
				TextView tv = (TextView) subFindViewById(R.id.item_Eques_info_bottom, view);
				tv.setText(getResources().getString(R.string.htl_eques_alarm_photo_pcs));
				tv.setVisibility(View.VISIBLE);
			}else if(i==1)
			{
				TextView tv = (TextView) subFindViewById(R.id.item_Eques_info_bottom, view);
				tv.setText(getResources().getString(R.string.htl_eques_alarm_video_prompt));
				tv.setVisibility(View.VISIBLE);
			}
			
			// alarmTime is compared with the row index, so an extra of 1 ticks the second row and
			// sets flagListTime to 1.
			if (i == alarmTime) {
				ImageView imageView = (ImageView) subFindViewById(R.id.item_eques_choice, view);
				imageView.setVisibility(View.VISIBLE);
				flagListTime = i;
			}
			// 每个条目的点击事件：切换选中项
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {
					// Clears the tick on the row at the old index before ticking the clicked row.
					// Clicking the row that is already ticked hides and then reshows its tick, so
					// it stays selected.
					View view = initViewList.get(flagListTime);// 上次打勾的view
					ImageView imagev = (ImageView) subFindViewById(R.id.item_eques_choice, view);
					imagev.setVisibility(View.GONE);
					ImageView imageViewChoice = (ImageView) subFindViewById(R.id.item_eques_choice, clickedView);
					imageViewChoice.setVisibility(View.VISIBLE);
					for (int i = 0; i < initViewList.size(); i++) {// 所有的view
						// View does not override equals, so this is an identity check, and the
						// loop finds the clicked row's own position in initViewList.
						if (initViewList.get(i).equals(clickedView)) {
							flagListTime = i;
							break;
						}
					}
				}
			});
			// 所有的条目都加载到布局中去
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
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		switch (v.getId()) {
		default:
			break;
		}
	}

}
