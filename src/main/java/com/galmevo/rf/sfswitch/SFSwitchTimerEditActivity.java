/*
 * Edits a single RF switch timer for the slave device identified by the "handle" extra, either
 * loading the timer whose id matches the "id" extra or building a new one. onCreate reads the
 * extras, loads the device, the timer and the switch state, then wires two list views. Each
 * refresh rebuilds both lists from MlTimer and from the working fields tmpWeek, tmpRoad and mLow,
 * which the rows and the wheel dialog update as the user edits. Save packs those fields back into
 * MlTimer, calls modify, and closes the page after a short delay unless a time-conflict event
 * arrives first.
 */
package com.galmevo.rf.sfswitch;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.MlDHXTimer;
import com.ixnezo.clib.RFSwitchStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommTimerRoadSetAttacher;
import com.galmevo.common.CommTimerWeekSetAttacher;

import java.util.ArrayList;
import java.util.Calendar;

public class SFSwitchTimerEditActivity extends BaseActivity {

	/**
	 * Select which timer field the wheel dialog reads and writes: the start time for TYPE_ONOFF
	 * and TYPE_PERIOD_START, the duration for TYPE_PERIOD_END.
	 */
	private static final int TYPE_ONOFF = 0;
	private static final int TYPE_PERIOD_START = 1;
	private static final int TYPE_PERIOD_END = 2;

	private ListView listTime;
	private ListView listDetail;
	/**
	 * Both lists are cleared and refilled on every refreshUi, and each adapter holds a reference
	 * to one of these same list objects.
	 */
	private ArrayList<TimerEditItem> timeItems = new ArrayList<TimerEditItem>();
	private ArrayList<TimerEditItem> detailItems = new ArrayList<TimerEditItem>();
	private TimerEditAdapter timeAdpater = new TimerEditAdapter();
	private TimerEditAdapter detailAdpater = new TimerEditAdapter();

	/**
	 * Filled only as a side effect of isTimerNull, and searched by id in refreshData.
	 */
	private ArrayList<CommTimer> commTimers;
	private CommTimerInfo timerInfo;
	/**
	 * The timer being edited; when no timer matches the id, refreshData leaves it null and
	 * finishes the activity.
	 */
	private MlDHXTimer MlTimer;
	/**
	 * Working copies of the repeat days and the selected roads, edited by the row attachers and
	 * written into MlTimer only when Save is tapped.
	 */
	private int tmpWeek = 0;
	private int tmpRoad = 0;

	private int handle;
	private int timerId;
	private int style;

	/**
	 * Starts true and is only read in this class, so the white branches are the ones taken.
	 */
	private boolean styleWhite = true;
	public static final int LEDECOLOR_ACTIVITY_REQUEST = 0xef;

	private Intent mIntent;

	/**
	 * Mask of every road on the switch, narrowed to 0x01, 0x03 or 0x07 by group_num in
	 * getDetailListItem; the on/off checkbox sets mLow to it.
	 */
	private int mAllStatus = 0x07;
	/**
	 * Low 16 bits of on_off_stat, giving the on state of the roads; ANDed with tmpRoad on save.
	 */
	private int mLow = 0;
	private DevInfo devInfo;
	private RFSwitchStat rfSwitchStat;
	/**
	 * Cleared by the time-conflict callback so that the pending runnable does not close the page.
	 */
	private boolean saveOk = true;

	private Handler handler = new Handler();
	/**
	 * Runs 300 ms after a successful modify call. If a conflict event has set saveOk false in that
	 * window, the page stays open. Otherwise it returns result code 9527 with the original intent
	 * and finishes.
	 */
	private Runnable runnableRef = new Runnable() {

		@Override
		public void run() {
			if (saveOk) {
				setResult(9527, mIntent);
				finish();
			}
			// Restored in both cases so the next Save attempt starts clean.
			saveOk = true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer_edit_page);

		// Order matters: style and timerId from the extras steer refreshData, and initUi reads
		// style for the title.
		getIntentData();
		refreshData();
		initUi();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Rows are rebuilt on each start so they show the current MlTimer and working fields.
		refreshUi();
		checkStatus(0, handle, devInfo);
	}
	
		
	private void refreshDev() {
		Slave slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
		if (slave != null) {
			timerInfo = slave.comm_timer;

			// rfSwitchStat is replaced only when the private data really is an RFSwitchStat;
			// otherwise it keeps its earlier value, which is null on the first load.
			if (slave.rfdev != null
					&& slave.rfdev.dev_priv_data instanceof RFSwitchStat) {
				rfSwitchStat = (RFSwitchStat) slave.rfdev.dev_priv_data;
			}
			devInfo = DevInfo.buildRFSlaveVirtualDevInfo(handle, slave.dev_info);
		}

	}

	private void refreshData() {       //刷新数据
		refreshDev();

		// 如果timerId为-1，或者timerInfo为空，则新建timer
		if (-1 == timerId || isTimerNull()) {
			MlTimer = new MlDHXTimer();
			MlTimer.id = 0;
			MlTimer.enable = true;
			MlTimer.type = (byte) style;
			// All 15 high bits set decodes below to tmpRoad 0, meaning no road is selected.
			MlTimer.on_off_stat = 0x7FFF0000;		//所有开
			MlTimer.hour = (byte) Calendar.getInstance().get(
					Calendar.HOUR_OF_DAY);
			MlTimer.min = (byte) Calendar.getInstance().get(Calendar.MINUTE);
			// A new timer starts at the current hour and minute; style 4 (period) gets a 30-minute
			// default duration, other styles get 0.
			MlTimer.duration = (short)(4 == style ? 30 : 0);
		} else {
			for (CommTimer timer : commTimers) {
				if (timerId == timer.id) {
					MlTimer = (MlDHXTimer) timer;
					break;
				}
			}
		}
		if (MlTimer == null) {
			finish();
			return;
		}
		tmpWeek = MlTimer.week;
		// The high half stores the road mask inverted. Example: 0x7FFA0005 gives ~x & 0x7FFF0000 =
		// 0x00050000, and after the shift tmpRoad = 5, which is roads 0 and 2.
		tmpRoad = ~MlTimer.on_off_stat & 0x7FFF0000;
		tmpRoad >>= 16;
		// For style 4 the on mask is treated as all on; for other styles the stored low half is
		// used as is.
		if(style == 4) {
			mLow = 0x0000FFFF;		//开灯路数
		}
		else {
			mLow = MlTimer.on_off_stat & 0x0000FFFF;		//开灯路数
		}
		 
	}

	/**
	 * Returns true when there is no timer info or its list is null or empty, and stores the list
	 * in commTimers as it goes.
	 */
	private boolean isTimerNull() {
		if (timerInfo == null) {
			return true;
		}
		commTimers = timerInfo.getTimerList();
		if (commTimers == null || commTimers.size() == 0) {
			return true;
		}
		return false;
	}

	private void refreshUi() {
		getListItems();
		// Hides the separator above the detail block when that block has no rows.
		if (detailItems.size() == 0) {
			findViewById(R.id.block1_seperator).setVisibility(View.GONE);
		}
		timeAdpater.notifyDataSetChanged();
		detailAdpater.notifyDataSetChanged();
	}

	private void getListItems() {
		timeItems.clear();
		detailItems.clear();
		getTimeListItems();
		getDetailListItem();
		
		timeAdpater.setListData(timeItems);
		detailAdpater.setListData(detailItems);
	}

	/**
	 * The white style lightens the page, fills both lists with white and tints the divider views;
	 * the dark style only recolors the title bar.
	 */
	private void setTimerPageStyle() {
		if (styleWhite) {
			((LinearLayout) findViewById(R.id.ll_timer_edit_page))
					.setBackgroundColor(0x0c000000);
			listTime.setBackgroundColor(0xffffffff);
			listDetail.setBackgroundColor(0xffffffff);
			findViewById(R.id.view_top).setBackgroundColor(0x1a000000);
			findViewById(R.id.view_time_list_top).setBackgroundColor(0x1a000000);
			findViewById(R.id.view_time_list_bottom).setBackgroundColor(0x1a000000);
			findViewById(R.id.view_detail_list_top).setBackgroundColor(0x1a000000);
			findViewById(R.id.view_detail_list_bottom).setBackgroundColor(0x1a000000);
		} else {
			setTitleBackgroudColor(getResources().getColor(R.color.dark)); // 设置标题栏颜色
		}
	}

	private void initUi() {
		setTitleVisibility(true);
		setTimerPageStyle();
		addTitleBtn();
		
		if(style == 4) {
			setTitle(R.string.timer_edit_period);
		}
		else {
			setTitle(R.string.timer_edit_one_way);
		}
		listTime.setAdapter(timeAdpater);
		listDetail.setAdapter(detailAdpater);
	}

	private void addTitleBtn() {
		addTitleButton(getString(R.string.common_save), new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Packs the working fields back in. Example: tmpRoad 5 and mLow 7 give a low half
				// of 5 and a high half of (~5 & 0x7FFF) << 16 = 0x7FFA0000, so on_off_stat becomes
				// 0x7FFA0005. refreshData decodes that back to the same values.
				MlTimer.week = (byte) tmpWeek;
				MlTimer.on_off_stat = (tmpRoad & mLow) | (~tmpRoad & 0x7fff) << 16;
				MlTimer.enable = true;
				// The type is always saved as 5, whatever style the page was opened with.
				MlTimer.type = 0X05;
				Log.d("DEBUG", MlTimer.toString());
				// A non-zero return shows a failure toast and keeps the page open. Zero schedules
				// the delayed close.
				if (MlTimer.modify(handle, 0) != 0) {
					AlertToast.showAlert(SFSwitchTimerEditActivity.this, getString(R.string.common_fail));
				} else {
					// Removing any pending callback first means repeated taps leave a single close
					// scheduled.
					handler.removeCallbacks(runnableRef);
					handler.postDelayed(runnableRef, 300);
				}
			}
		});
	}

	private void getIntentData() {
		Bundle bundle = this.getIntent().getExtras();
 
		handle = bundle.getInt("handle", 0);
		// Defaults: a missing id gives -1, which creates a new timer; a missing style gives 0,
		// which adds no time rows.
		timerId = bundle.getInt("id", -1);
		style = bundle.getInt("style", 0);
		mIntent = getIntent();
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		listTime = (ListView) findViewById(R.id.timer_edit_time_list);
		listDetail = (ListView) findViewById(R.id.timer_edit_detail_list);
	}

	class TimerEditAdapter extends BaseAdapter {

		private ArrayList<TimerEditItem> listData;

		public void setListData(ArrayList<TimerEditItem> listData) {
			this.listData = listData;
		};

		@Override
		public int getCount() {
			return listData == null ? 0 : listData.size();
		}

		@Override
		public TimerEditItem getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on each call, so the week and road attachers are rebuilt
			// from the current tmpWeek and tmpRoad on every refresh.
			View view = getLayoutInflater().inflate(
					R.layout.list_style_mldhx_timer_edit, null);
			TimerEditItem item = getItem(position);
 
			TextView title = (TextView) view
					.findViewById(R.id.timer_edit_title);
			TextView time = (TextView) view.findViewById(R.id.timer_edit_time);
			TextView week = (TextView) view.findViewById(R.id.timer_edit_week);
			ImageView color = (ImageView) view
					.findViewById(R.id.timer_edit_color);
			CheckBox checkBox = (CheckBox) view
					.findViewById(R.id.timer_edit_enable);
			ImageView next = (ImageView) view
					.findViewById(R.id.timer_edit_right_arrow);
			TextView tv_Light = (TextView) view.findViewById(R.id.timer_edit_light);
			if (styleWhite) {
				view.findViewById(R.id.rl_timer_edit_bar).setBackgroundColor(0xffffffff);
				title.setTextColor(0xda000000);
				time.setTextColor(0x9a000000);
				week.setTextColor(0x9a000000);
				next.setColorFilter(0x9a000000);
			}

			if (styleWhite) {
				checkBox.setButtonDrawable(R.drawable.timer_checkbox_selector_default);
			}
			title.setText(item.title);
			if (null != item.time) {
				time.setVisibility(View.VISIBLE);
				time.setText(item.time);
			} else {
				time.setVisibility(View.GONE);
			}
			// Rows are recognized by comparing their title with string resources, so any change to
			// the titles in getTimeListItems or getDetailListItem must keep them equal to these.
			if (getString(R.string.time_repeat).equals(item.title)) {
				if (styleWhite)
					((TextView) view.findViewById(R.id.timer_week_title))
							.setTextColor(SFSwitchTimerEditActivity.this.getResources().getColor(R.color.black));
				view.findViewById(R.id.rel_normal_style).setVisibility(View.GONE);
				((ViewGroup) view.findViewById(R.id.rel_week_style)).setVisibility(View.VISIBLE);
				((ViewStub) view.findViewById(R.id.vs_week)).setVisibility(View.VISIBLE);
				ViewGroup root = (ViewGroup) view.findViewById(R.id.lil_week_kit_layout);
				CommTimerWeekSetAttacher attacher = new CommTimerWeekSetAttacher(root);
				attacher.setWeek(tmpWeek);
				attacher.setStyle(styleWhite ? CommTimerWeekSetAttacher.WeekLayoutStyle.WHITE
						: CommTimerWeekSetAttacher.WeekLayoutStyle.BLACK);
				attacher.setWeekItemClickListener(new CommTimerWeekSetAttacher.WeekItemClickListener() {

					@Override
					public void itemClick(int week) {
						tmpWeek = week;
					}
				});
				attacher.buildAttacer();
			} else if (getString(R.string.rf_switch_choose).equals(item.title)) {
				if (styleWhite) {
					((TextView) view.findViewById(R.id.timer_road_title))
							.setTextColor(SFSwitchTimerEditActivity.this.getResources().getColor(R.color.black));
				}
				view.findViewById(R.id.rel_normal_style).setVisibility(View.GONE);
				((ViewGroup) view.findViewById(R.id.rel_road_style)).setVisibility(View.VISIBLE);
				((ViewStub) view.findViewById(R.id.vs_road)).setVisibility(View.VISIBLE);
				ViewGroup root = (ViewGroup) view.findViewById(R.id.lil_road_kit_layout);
				CommTimerRoadSetAttacher attacher = new CommTimerRoadSetAttacher(root);
				// rfSwitchStat is non-null here, because the road-choice row is only added when it
				// is non-null.
				attacher.setOnOffRoad(tmpRoad, rfSwitchStat.group_num);
				attacher.setStyle(styleWhite ? CommTimerRoadSetAttacher.RoadLayoutStyle.WHITE
						: CommTimerRoadSetAttacher.RoadLayoutStyle.BLACK);
				attacher.setRoadItemClickListener(new CommTimerRoadSetAttacher.RoadItemClickListener() {

					@Override
					public void itemClick(int road) {
						tmpRoad = road;
					}
				});
				attacher.buildAttacer();
			}
			

			if (null != item.week) {
				week.setVisibility(View.VISIBLE);
				week.setText(item.week);
			} else {
				week.setVisibility(View.GONE);
			}

			if (item.colorVisible) {
				color.setVisibility(View.VISIBLE);
				color.setColorFilter(item.color);
			} else {
				color.setVisibility(View.GONE);
			}

			if (item.checkBox) {
				checkBox.setVisibility(View.VISIBLE);
				next.setVisibility(View.GONE);

				// The box is checked when any road in mAllStatus is on in mLow. Example: mLow 0x04
				// with mAllStatus 0x07 is checked, but with mAllStatus 0x03 it is not.
				if ((mLow & mAllStatus) == 0) {
					checkBox.setChecked(false);
				} else {
					checkBox.setChecked(true);
				}

				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						//就是说改灯开关状态，是一路还是三路
						if(isChecked) {
							// Checking turns on every road of the switch, and unchecking turns all
							// of them off. Nothing is saved until Save is tapped.
							mLow = mAllStatus;		//mLow是开灯路数
						}
						else {
							mLow = 0;
						}
					}
				});
			} else {
				checkBox.setVisibility(View.GONE);
				next.setVisibility(View.VISIBLE);
			}

			// A tap opens the wheel dialog matching the row title; rows with other titles ignore
			// the tap.
			view.findViewById(R.id.rl_timer_edit_bar).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String title = getItem(position).title;
							if(title.equals(getString(R.string.v3_electric_begin_time))) {
								showTimeSelecDialog(TYPE_PERIOD_START);
							}
							else if(title.equals(getString(R.string.v3_electric_end_time))) {
								showTimeSelecDialog(TYPE_PERIOD_END);
							}
							else if(title.equals(getString(R.string.record_set_time))) {
								showTimeSelecDialog(TYPE_ONOFF);
							}
						}

					});

			judgeViewVisible(view, item);

			return view;
		}

		/**
		 * 根据具体的数据来,判断显示哪些控件,隐藏哪些控件
		 */
		private void judgeViewVisible(View view, TimerEditItem item) {

			// For type 5 timers every row shows. For other types the colour-choice row is hidden.
			if(0X05 == MlTimer.type) {
				view.setVisibility(View.VISIBLE);
			}
			else {
				if(getString(R.string.timer_edit_choose_color).equals(item.title)) {
					view.setVisibility(View.GONE);
				}
				else {
					view.setVisibility(View.VISIBLE);
				}
			}

		}

	}

	private enum WeekBtTags {
		WEEK_BT_SUN, WEEK_BT_MON, WEEK_BT_TUES, WEEK_BT_WED, WEEK_BT_THUR, WEEK_BT_FRI, WEEK_BT_SAT, WEEK_BT_ALL_DAY, WEEK_BT_OK, WEEK_BT_CANCEL
	}

	class TimerEditItem {
		String title;
		String time;
		String week;
		int color;
		int power;
		int onoffRoad;
		boolean colorVisible;
		boolean checkBox;
	}

	/**
	 * Each list index equals its hour (0 to 23), so setCurrentItem(hour) and getCurrentItems() map
	 * straight to hour values; the minute adapter does the same for 0 to 59.
	 */
	private StringWheelAdapter getHourAdapter() {
		ArrayList<String> data = new ArrayList<String>();
		for (int i = 0; i < 24; ++i) {
			data.add(String.format("%02d", i));
		}
		return new StringWheelAdapter(data, 0);
	}

	private StringWheelAdapter getMinAdapter() {
		ArrayList<String> data = new ArrayList<String>();
		for (int i = 0; i < 60; ++i) {
			data.add(String.format("%02d", i));
		}
		return new StringWheelAdapter(data, 0);
	}

	private void showWheelDialog(CustomSlidDialog.WheelViewDialogAttach attach,
			View.OnClickListener listener, String title) {
		if (styleWhite) {
			UIHelper.showDefualtDialog(SFSwitchTimerEditActivity.this, attach, listener, title);
		} else {
			UIHelper.showWheelDialog(SFSwitchTimerEditActivity.this, attach, listener, title);
		}
	}
	
	/**
	 * Builds a two-wheel hour and minute picker, starts it at the value the row shows, and on
	 * confirm writes the pick into MlTimer and rebuilds the rows.
	 */
	private void showTimeSelecDialog(final int timeType) {
		final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(
				SFSwitchTimerEditActivity.this, null);
		wheelDialogAttach.initWheelVisibleItems(5);
		wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
		wheelDialogAttach.wheel1.setCyclic(false);// 关闭循环
		wheelDialogAttach.wheel1.setAdapter(getHourAdapter());// 设置WheelView适配器
		wheelDialogAttach.wheel1.setLabel(getString(R.string.timeformat_hour));// 添加文字
		if (!styleWhite) {
			wheelDialogAttach.wheel1.setValueColor(getResources().getColor(R.color.white));
			wheelDialogAttach.wheel1.setLabelColr(getResources().getColor(
					R.color.timer_edit_wheel_dialog_label_color));
			wheelDialogAttach.wheel1.setItemsColor(getResources().getColor(
					R.color.timer_edit_wheel_dialog_value_color));
			wheelDialogAttach.wheel1.setWheelBgColor(getResources().getColor(
					R.color.timer_list_item_normal));
			wheelDialogAttach.wheel1.setCenterRectBgColor(getResources().getColor(
					R.color.timer_edit_wheel_dialog_title_bg));
		}

		wheelDialogAttach.wheel2.setVisibility(View.VISIBLE);
		wheelDialogAttach.wheel2.setCyclic(false);
		wheelDialogAttach.wheel2.setAdapter(getMinAdapter());
		wheelDialogAttach.wheel2.setLabel(getString(R.string.timeformat_min));
		if (!styleWhite) {
 
			wheelDialogAttach.wheel2.setValueColor(getResources().getColor(R.color.white));
			wheelDialogAttach.wheel2.setLabelColr(getResources().getColor(
					R.color.timer_edit_wheel_dialog_label_color));
			wheelDialogAttach.wheel2.setItemsColor(getResources().getColor(
					R.color.timer_edit_wheel_dialog_value_color));
			wheelDialogAttach.wheel2.setWheelBgColor(getResources().getColor(
					R.color.timer_list_item_normal));
			wheelDialogAttach.wheel2.setCenterRectBgColor(getResources().getColor(
					R.color.timer_edit_wheel_dialog_title_bg));
			wheelDialogAttach.setBackgroundColor(getResources().getColor(R.color.timer_list_item_normal));
		}

		String title = "";
		switch(timeType) {
			case TYPE_ONOFF:
				title = getString(R.string.lock_time);
				wheelDialogAttach.wheel1.setCurrentItem(MlTimer.hour);
				wheelDialogAttach.wheel2.setCurrentItem(MlTimer.min);
				break;
			case TYPE_PERIOD_START:
				title = getString(R.string.v3_electric_begin_time);
				wheelDialogAttach.wheel1.setCurrentItem(MlTimer.hour);
				wheelDialogAttach.wheel2.setCurrentItem(MlTimer.min);
				break;
			case TYPE_PERIOD_END:
				title = getString(R.string.v3_electric_end_time);
				// The end time is read back through MlTimer's off-time getters, while a confirmed
				// end time is stored only as a duration from the start.
				wheelDialogAttach.wheel1.setCurrentItem(MlTimer.getOffHour());
				wheelDialogAttach.wheel2.setCurrentItem(MlTimer.getOffMin());
				break;
		}

		View.OnClickListener listener =  new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch(timeType) {
					case TYPE_ONOFF:
					case TYPE_PERIOD_START:
						MlTimer.hour = (byte)wheelDialogAttach.wheel1.getCurrentItems();
						MlTimer.min = (byte)wheelDialogAttach.wheel2.getCurrentItems();
						break;
					case TYPE_PERIOD_END:
						// Duration is the end minus the start in minutes, wrapped past midnight.
						// Example: start 22:30 (1350) and end 01:15 (75) give 75 - 1350 = -1275,
						// plus 1440 = 165. An end equal to the start gives 0.
						int minval = wheelDialogAttach.wheel1.getCurrentItems() * 60  
							+ wheelDialogAttach.wheel2.getCurrentItems();
					    int m = MlTimer.hour * 60 + MlTimer.min;
					    
					    MlTimer.duration = (short)(minval - m);
					    if(MlTimer.duration < 0) {
					    	MlTimer.duration += 24 * 60;
					    }
						break;
					
				}
				refreshUi();
			}
		};
		showWheelDialog(wheelDialogAttach, listener, title);

	}

	/**
	 * In the white style, gives the dialog a white background, colours the ok and cancel
	 * containers with main_color and their selectors, and gives every other listed id black text
	 * on a gray button background.
	 */
	private void checkStyle(View top, int[] viewID) {
		if (!styleWhite)
			return;
		top.setBackgroundColor(0xffffffff);
		for (int i = 0; i < viewID.length; ++i) {
			if (R.id.ok_container == viewID[i]) {
				View item = top.findViewById(viewID[i]);
				((TextView) item.findViewById(R.id.bt_ok))
						.setTextColor(main_color);
				item.setBackgroundResource(R.drawable.selector_dialog_ok);
			} else if (R.id.cancel_container == viewID[i]) {
				View item = top.findViewById(viewID[i]);
				((TextView) item.findViewById(R.id.bt_cancel))
						.setTextColor(main_color);
				item.setBackgroundResource(R.drawable.selector_dialog_centor);
			} else {
				Button bt = (Button) top.findViewById(viewID[i]);
				bt.setTextColor(0xff000000);
				bt.setBackgroundResource(R.drawable.week_bt_bg_gray);
			}
		}

	}

	/**
	 * Modify events recheck the device status. An add failure shows a toast. A time conflict also
	 * clears saveOk so the delayed close is skipped.
	 */
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);

		switch (event) {
		case CLib.UE_INFO_MODIFY:
			checkStatus(event, handle, devInfo);
			break;
		case CLib.COMMON_UE_DEV_COMM_TIMER_ADD_FAILED:
			AlertToast.showAlert(getApplicationContext(), getString(R.string.phone_adddevice_fail));
			break;
        case CLib.COMMON_UE_DEV_COMM_TIMER_TIME_CONFLICT:
        	saveOk = false;
            AlertToast.showAlert(getApplicationContext(), getString(R.string.v3_timer_exist_clash));
            break;
		}

	}

	private void getTimeListItems() {
		if (MlTimer == null) {
			return;
		}

		TimerEditItem item;

		// Style 4 shows start, end and repeat rows; style 5 shows one time row and a repeat row.
		// Other styles add no time rows.
		if (style == 4) {
			// 开始时间
			item = new TimerEditItem();
			item.title = getString(R.string.v3_electric_begin_time);
			item.time = MlTimer.getTimerDesc(this);
			item.week = null;
			item.colorVisible = false;
			item.checkBox = false;
			timeItems.add(item);

			// 结束时间
			item = new TimerEditItem();
			item.title = getString(R.string.v3_electric_end_time);
			item.time = MlTimer.getOffTimeDesc(this);
			// A period that runs past midnight shows a next-day tag in the row's week text.
			if(MlTimer.isCrossDay()) {
				item.week = getString(R.string.intell_temp_nextday);
			}
			else {
				item.week = null;
			}
			
			item.colorVisible = false;
			item.checkBox = false;
			timeItems.add(item);

			item = new TimerEditItem();
			item.title = getString(R.string.time_repeat);
			// The repeat text is built from tmpWeek by swapping it into MlTimer for a moment. The
			// stored week is then restored, so it changes only on save.
			byte savew = MlTimer.week;
			MlTimer.week = (byte)tmpWeek;
			item.time = MlTimer.getRepeatDescV2(this);
			MlTimer.week = savew;
			item.week = null;
			item.colorVisible = false;
			item.checkBox = false;
			timeItems.add(item);
		} else if (style == 5) {

			item = new TimerEditItem();
			item.title = getString(R.string.record_set_time);
			item.time = MlTimer.getTimerDesc(this);
			item.week = null;
			item.colorVisible = false;
			item.checkBox = false;
			timeItems.add(item);

			item = new TimerEditItem();
			item.title = getString(R.string.time_repeat);
			byte savew = MlTimer.week;
			MlTimer.week = (byte)tmpWeek;
			item.time = MlTimer.getRepeatDescV2(this);
			MlTimer.week = savew;
			item.week = null;
			item.colorVisible = false;
			item.checkBox = false;
			timeItems.add(item);			
		}		
	}

	private void getDetailListItem() {
		if (MlTimer == null) {
			return;
		}

		TimerEditItem item;
		// Only style 5 gets the on/off checkbox row, which reflects mLow.
		if (5 == style) {
			item = new TimerEditItem();
			item.title = getString(R.string.linkon_switch);
			item.time = null;
			item.week = null;
			item.onoffRoad = mLow;
			item.colorVisible = false;
			item.checkBox = true;
			item.power = MlTimer.type;
			detailItems.add(item);
		}

			// The road-choice row appears only for switches with more than one group.
			if (rfSwitchStat != null && rfSwitchStat.group_num > 1) {
			item = new TimerEditItem();
				item.title = getString(R.string.rf_switch_choose);
				item.time = null;
				item.week = null;
				item.onoffRoad = MlTimer.on_off_stat;
				item.colorVisible = false;
				item.checkBox = true;
				item.power = MlTimer.type;
			detailItems.add(item);
			}
			// mAllStatus is set after the rows are built, but adapters read it later in getView,
			// so the checkbox state uses the updated value. Group counts other than 1 to 3, or a
			// null rfSwitchStat, keep the previous value.
			if(rfSwitchStat != null && rfSwitchStat.group_num == 1) {
				mAllStatus = 0x01;
			}
			else if(rfSwitchStat != null && rfSwitchStat.group_num == 2){
				mAllStatus = 0x03;
			}
			else if(rfSwitchStat != null && rfSwitchStat.group_num == 3){
				mAllStatus = 0x07;
			}
	}
}
