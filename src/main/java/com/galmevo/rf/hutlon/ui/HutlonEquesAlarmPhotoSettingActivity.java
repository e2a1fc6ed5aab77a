/*
 * Lets the user pick a burst photo count of 1, 3 or 5 and returns the count, not the row index, to
 * the caller. The current count arrives in the "alarmphoto" extra. initView ticks the matching row
 * and clicks move the tick. The title button returns the count under "alarmPhotoResult" with
 * result code 4.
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

public class HutlonEquesAlarmPhotoSettingActivity extends BaseActivity {

	public static ICVSSUserInstance icvss;
	LinearLayout equesSettingAlarmLay;
	List<Integer> initPhotoList = new ArrayList<Integer>();
	List<View> initViewList = new ArrayList<View>();
	int alarmTime = 0;
	int flagListTime = 0;// 当前选中项的下标，提交时使用

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eques_alarm_common_setting);

		Bundle bundle = this.getIntent().getExtras();
		// initView adds rows to equesSettingAlarmLay, so initSubView must have assigned that
		// layout before this point.
		alarmTime = bundle.getInt("alarmphoto");
		initData();
		initView();
		setTitle(getResources().getString(R.string.htl_eques_continuous_shooting_number));
		addTitleButton(getResources().getString(R.string.htl_eques_alarm_submit), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				Bundle b = new Bundle();
				// Maps the ticked index back to its count, so index 2 submits 5.
				b.putInt("alarmPhotoResult", initPhotoList.get(flagListTime));
				i.putExtras(b);
				setResult(4, i);
				finish();
			}
		});
		icvss = ICVSSUserModule.getInstance(null).getIcvss();

	}

	void initData() {
		initPhotoList.add(1);
		initPhotoList.add(3);
		initPhotoList.add(5);

	}

	void initView() {
		for (int i = 0; i < initPhotoList.size(); i++) {
			View view = View.inflate(this, R.layout.item_eques_base, null);
			TextView initSensitivityListstr = (TextView) subFindViewById(R.id.item_eques_info, view);
			initSensitivityListstr.setText(initPhotoList.get(i) + " " + getResources().getString(R.string.htl_eques_pcs));
			initViewList.add(view);
			// The Integer is unboxed, so rows are matched by count value, not by index. An extra
			// of 3 ticks the second row and sets flagListTime to 1; a count that is not in the
			// list ticks nothing, and submitting then returns 1.
			if (initPhotoList.get(i) == alarmTime) {
				ImageView imageView = (ImageView) subFindViewById(R.id.item_eques_choice, view);
				imageView.setVisibility(View.VISIBLE);
				flagListTime = i;
			}
			// 每个条目的点击事件：切换选中项
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {
					// Clears the tick on the previously chosen row before ticking the clicked one,
					// so after any click one row is ticked.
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
