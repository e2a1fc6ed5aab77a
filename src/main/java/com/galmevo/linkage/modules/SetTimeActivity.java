/*
 * Edits a time setting handed in through the launching Intent's extras and hands it back through
 * setResult. The "value" list holds minutes since midnight at index 0, and also at index 1 for the
 * period styles, and a seven-bit weekday mask (Sunday is bit 0) as its last element. getListItems
 * turns value into rows for two ListViews. Tapping a row opens an hour/minute wheel dialog or a
 * weekday grid dialog; each writes into value and calls refreshUi. Save checks the weekday mask
 * for the repeating styles, then returns the incoming extras with "value" replaced.
 */
package com.galmevo.linkage.modules;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.CustomSlidDialog.WheelViewDialogAttach;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class SetTimeActivity extends BaseActivity {
	/**
	 * Tells the time dialog which entry of value to edit: TYPE_ONOFF and TYPE_PERIOD_START write
	 * index 0, TYPE_PERIOD_END writes index 1.
	 */
	private static final int TYPE_ONOFF = 0;  // 开关定时类型
	private static final int TYPE_PERIOD_START = 1;  // 周期定时-开始时间
	private static final int TYPE_PERIOD_END = 2;  // 周期定时-结束时间

	/**
	 * Read from the "style" extra. STYLE_ONOFF shows one time plus a repeat row, STYLE_PERIOD
	 * shows start and end plus a repeat row, and STYLE_PERIOD_NOREPEAT shows only start and end.
	 */
	public static final int STYLE_ONOFF = 0; //开关定时
	public static final int STYLE_PERIOD = 1; // 周期定时
	public static final int STYLE_PERIOD_NOREPEAT = 2; // 周期定时-不重复
	
	/**
	 * Result code given to setResult when the user saves.
	 */
	public static final int SETTIME_ACTIVITY_RESULT = 17;
	
	/**
	 * The launcher's extras bundle, reused as the result bundle, so every incoming key goes back
	 * to the caller and only "value" is overwritten.
	 */
	private Bundle Extras;

	private int style;
	/**
	 * Times are minutes since midnight. The wheels can produce 0 to 1439 (23 * 60 + 59).
	 */
	private ArrayList<Integer> value; // time values, the last one is the repeat week mask
	/**
	 * Last confirmed weekday mask. The week dialog edits value's last element directly, copies it
	 * here on OK and restores it from here on Cancel.
	 */
	private int curWeek; // for week
	private ListView listTime;
	private ListView listDetail;
	/**
	 * Rebuilt from value on every refreshUi; the adapters hold these same list objects.
	 */
	private ArrayList<TimerEditItem> timeItems = new ArrayList<TimerEditItem>();
	private ArrayList<TimerEditItem> detailItems = new ArrayList<TimerEditItem>();
	private TimerEditAdapter timeAdpater = new TimerEditAdapter();
	private TimerEditAdapter detailAdpater = new TimerEditAdapter();

	private boolean styleWhite = true; // 是否为白色风格
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentData();
		setContentView(R.layout.timer_edit_page);
		initUi();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Rows are rebuilt each time the activity becomes visible, as well as after each dialog
		// confirms.
		refreshUi();
	}

	private void refreshUi() {
		getListItems();
		// detailItems is empty for every style except STYLE_PERIOD, so the separator under the
		// first block is hidden.
		if (detailItems.size() == 0) {
			findViewById(R.id.block1_seperator).setVisibility(View.GONE);
		}
		timeAdpater.notifyDataSetChanged();
		detailAdpater.notifyDataSetChanged();
	}

	/**
	 * Clears both lists before refilling them; without the clear, each refresh would append
	 * duplicate rows.
	 */
	private void getListItems() {
		timeItems.clear();
		detailItems.clear();
		getTimeListItems();
		getDetailListItem();
		timeAdpater.setListData(timeItems);
		detailAdpater.setListData(detailItems);
	}

	/**
	 * styleWhite starts true and nothing in this class changes it, so the white branch is the one
	 * taken.
	 */
	private void setTimerPageStyle() {
		if (styleWhite) {
			((LinearLayout) findViewById(R.id.ll_timer_edit_page)).setBackgroundColor(0x0c000000);
			listTime.setBackgroundColor(0xffffffff);
			listDetail.setBackgroundColor(0xffffffff);
			findViewById(R.id.view_top).setBackgroundColor(0x1a000000);
			findViewById(R.id.view_time_list_top).setBackgroundColor(0x1a000000);
			findViewById(R.id.view_time_list_bottom).setBackgroundColor(0x1a000000);
			findViewById(R.id.view_detail_list_top).setBackgroundColor(0x1a000000);
			findViewById(R.id.view_detail_list_bottom).setBackgroundColor(0x1a000000);
		} else {
			setTitleBackgroudColor(getResources().getColor(R.color.dark));
		}
	}
	private void initUi() {
		setTitleVisibility(true);
		setTimerPageStyle();
		addTitleButton(getString(R.string.common_save), new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The repeating styles need at least one weekday bit in the confirmed mask;
				// STYLE_PERIOD_NOREPEAT skips this check. The check reads curWeek, which matches
				// value's last element once the week dialog has closed with OK or Cancel.
				if ((style == STYLE_ONOFF || style == STYLE_PERIOD) && curWeek == 0) {
					AlertToast.showAlert(SetTimeActivity.this, getString(R.string.linkage_set_week));
					return;
				}
				Intent intent=new Intent();
				// The edited list goes into the original extras, so the caller gets back its own
				// keys along with the new value.
				Extras.putIntegerArrayList("value", value);
				intent.putExtras(Extras);
				setResult(SETTIME_ACTIVITY_RESULT,intent);
				finish();
			}
		});

		if (style == STYLE_PERIOD || style == STYLE_PERIOD_NOREPEAT) {
			setTitle(R.string.timer_edit_period);
		} else {
			setTitle(R.string.time_edit_set);
		}
		
		listTime.setAdapter(timeAdpater);
		listDetail.setAdapter(detailAdpater);
	}

	/**
	 * Requires non-null extras and a non-empty "value" list; otherwise the reads below throw. A
	 * missing "style" keeps the field's default 0, which is STYLE_ONOFF. Example: value [480,
	 * 1020, 62] means 08:00 to 17:00 on Monday to Friday, and curWeek becomes 62.
	 */
	private void getIntentData() {
		Extras = getIntent().getExtras();
		style = Extras.getInt("style", style);
		value = Extras.getIntegerArrayList("value");
		curWeek =value.get(value.size()-1);
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		listTime = (ListView) findViewById(R.id.timer_edit_time_list);
		listDetail = (ListView) findViewById(R.id.timer_edit_detail_list);
		findViewById(R.id.view_top_bar).setVisibility(View.GONE);
	}

	/**
	 * The labels "00" to "23" sit at indices equal to the hour, so a wheel index converts straight
	 * into an hour.
	 */
	private StringWheelAdapter getHourAdapter() {
		ArrayList<String> data = new ArrayList<String>();
		for (int i = 0; i < 24; i++) {
			data.add(String.format("%02d", i));
		}
		return new StringWheelAdapter(data, 0);
	}

	/**
	 * Index equals the minute, 0 to 59, in the same way as the hour wheel.
	 */
	private StringWheelAdapter getMinAdapter() {
		ArrayList<String> data = new ArrayList<String>();
		for (int i = 0; i < 60; i++) {
			data.add(String.format("%02d", i));
		}
		return new StringWheelAdapter(data, 0);
	}

	private void showWheelDialog(WheelViewDialogAttach wheelDialogAttach, OnClickListener okBtListener, String title) {
		UIHelper.showDefualtDialog(this, wheelDialogAttach, okBtListener, title);
	}

	// 定时点击弹出时间选择窗口，点击确定后赋值给value
	private void showTimeSelecDialog(final int timeType) {
		// Builds a two-wheel dialog whose wheel positions are the hour and minute of the stored
		// time. Example: 1020 minutes puts wheel1 at 17 and wheel2 at 0.
		final WheelViewDialogAttach wheelDialogAttach = new WheelViewDialogAttach(this, null);
		wheelDialogAttach.initWheelVisibleItems(5);
		wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
		wheelDialogAttach.wheel1.setCyclic(false);
		wheelDialogAttach.wheel1.setAdapter(getHourAdapter());
		wheelDialogAttach.wheel1.setLabel(getString(R.string.timeformat_hour));

		wheelDialogAttach.wheel2.setVisibility(View.VISIBLE);
		wheelDialogAttach.wheel2.setCyclic(false);
		wheelDialogAttach.wheel2.setAdapter(getMinAdapter());
		wheelDialogAttach.wheel2.setLabel(getString(R.string.timeformat_min));
		
		wheelDialogAttach.setFillFull(this);
		
		String title = "";
		// Presets the wheels and title from the value entry that this timeType will overwrite.
		switch (timeType) {
		case TYPE_ONOFF:
			title = getString(R.string.time_set);
			wheelDialogAttach.wheel1.setCurrentItem(getHour(value.get(0)));
			wheelDialogAttach.wheel2.setCurrentItem(getMin(value.get(0)));
			break;
		case TYPE_PERIOD_START:
			title = getString(R.string.v3_electric_begin_time);
			wheelDialogAttach.wheel1.setCurrentItem(getHour(value.get(0)));
			wheelDialogAttach.wheel2.setCurrentItem(getMin(value.get(0)));
			break;
		case TYPE_PERIOD_END:
			title = getString(R.string.v3_electric_end_time);
			wheelDialogAttach.wheel1.setCurrentItem(getHour(value.get(1)));
			wheelDialogAttach.wheel2.setCurrentItem(getMin(value.get(1)));
			break;
		}
		
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (timeType) {
				case TYPE_ONOFF:
					// Writes back hour * 60 + minute. Example: wheels at 17 and 30 store 1050.
					value.set(0, wheelDialogAttach.wheel1.getCurrentItems() * 60 + wheelDialogAttach.wheel2.getCurrentItems());
					break;
				case TYPE_PERIOD_START:
					value.set(0, wheelDialogAttach.wheel1.getCurrentItems() * 60 + wheelDialogAttach.wheel2.getCurrentItems());
					break;
				case TYPE_PERIOD_END:
					value.set(1, wheelDialogAttach.wheel1.getCurrentItems() * 60 + wheelDialogAttach.wheel2.getCurrentItems());
					break;
				}
				// Redraws the rows so the new time text appears.
				refreshUi();
			}
		};
		showWheelDialog(wheelDialogAttach, onClickListener, title);
	}

	// 点击弹出星期选择窗口，点击确定后赋值给value
	private void showWeekDialog() {
		final CustomSlidDialog weekDialog = CustomSlidDialog.weekSelectDialog(this);
		weekDialog.setTitleTextColor(getResources().getColor(R.color.main_color));
		weekDialog.setTitleLineColor(getResources().getColor(R.color.main_color));
		weekDialog.setTitleBackgroundColor(getResources().getColor(R.color.background_light_10));
		
		View v = LayoutInflater.from(this).inflate(R.layout.timer_week_grid_selector, null);
		setWeekSelectorWhiteStyle(v);
		
		weekDialog.setContentViewOnly(v);
		// The order must match WeekBtTags: the ordinal of each button is also its bit in the
		// weekday mask for the first seven, Sunday through Saturday.
		int ids[] = { R.id.bt_sun, R.id.bt_mon, R.id.bt_tues, R.id.bt_wed, R.id.bt_thur, R.id.bt_fri, R.id.bt_sat, R.id.bt_all_day, R.id.ok_container, R.id.cancel_container };
		final ArrayList<View> weekDialogViews = new ArrayList<View>(); 
		for (int i = 0; i < ids.length; i++) {
			final int t = i;
			View weekBt = v.findViewById(ids[i]);
			weekDialogViews.add(weekBt);
			// The enum tag lets the shared click handler tell the buttons apart.
			weekBt.setTag(WeekBtTags.values()[i]);
			// Only the seven day buttons mirror the mask; "all day", OK and Cancel get no initial
			// selection.
			if (i  < WeekBtTags.WEEK_BT_ALL_DAY.ordinal()){
				// Example: mask 62 (binary 0111110) selects Monday through Friday and leaves
				// Sunday and Saturday off.
				if ((value.get(value.size()-1) & (1 << i)) > 0) {
					weekBt.setSelected(true);
				} else {
					weekBt.setSelected(false);
				}
			}
			weekBt.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					WeekBtTags type = (WeekBtTags) view.getTag();
					switch (type) {
					// Toggles all days. The selection is computed from the old mask before the
					// mask changes: a mask other than 127 selects all seven and becomes 127, and
					// 127 clears all seven and becomes 0.
					case WEEK_BT_ALL_DAY: {
						int b = 0;
						for (int t = 0; t < WeekBtTags.WEEK_BT_ALL_DAY.ordinal(); t++) {
							weekDialogViews.get(t).setSelected(value.get(value.size()-1) != 127);
						}
						value.set(value.size()-1, value.get(value.size()-1) != 127 ? 127 : b);
					}
						break;
					// Commits the mask edited in the dialog and redraws the repeat row.
					case WEEK_BT_OK:
						curWeek = value.get(value.size()-1);
						weekDialog.dismiss();
						refreshUi();
						break;
					// Discards the changes made in the dialog by restoring the last confirmed
					// mask.
					case WEEK_BT_CANCEL:
						value.set(value.size()-1, curWeek);
						weekDialog.dismiss();
						break;
					default:
						// Toggles this day's bit using the captured index t. 127 - (1 << t) clears
						// only that bit within seven bits; for example, t = 3 gives 119, which
						// removes Wednesday.
						view.setSelected(!view.isSelected());
						if (view.isSelected()) {
							value.set(value.size()-1, value.get(value.size()-1) | (1 << t));
						} else {
							value.set(value.size()-1, value.get(value.size()-1) & (127 - (1 << t)));
						}
						break;
					}
				}
			});
		}
		weekDialog.show();
	}
	
	// 星期选择窗口白色风格
	private void setWeekSelectorWhiteStyle(View v) {
		v.setBackgroundColor(getResources().getColor(R.color.white));
		((RelativeLayout)v.findViewById(R.id.cancel_container)).setBackgroundResource(R.drawable.selector_rect_press_gray);
		((TextView) v.findViewById(R.id.bt_cancel)).setTextColor(getResources().getColor(R.color.main_color));
		
		((RelativeLayout)v.findViewById(R.id.ok_container)).setBackgroundResource(R.drawable.selector_rect_press_gray);
		((TextView) v.findViewById(R.id.bt_ok)).setTextColor(getResources().getColor(R.color.main_color));
		
		int ids[] = {R.id.bt_sun, R.id.bt_mon, R.id.bt_tues, R.id.bt_wed, R.id.bt_thur, R.id.bt_fri, R.id.bt_sat, R.id.bt_all_day};
		for (int i: ids) {
			((Button)v.findViewById(i)).setBackgroundResource(R.drawable.week_bt_bg_gray);
			((Button)v.findViewById(i)).setTextColor(getResources().getColor(R.color.black));
		}
	}

	/**
	 * The ordinal order must stay aligned with the ids array in showWeekDialog: the day ordinals
	 * are mask bits and WEEK_BT_ALL_DAY bounds the day range.
	 */
	private static enum WeekBtTags {
		WEEK_BT_SUN,
		WEEK_BT_MON, 
		WEEK_BT_TUES, 
		WEEK_BT_WED,
		WEEK_BT_THUR,
		WEEK_BT_FRI,
		WEEK_BT_SAT, 
		WEEK_BT_ALL_DAY, 
		WEEK_BT_OK,
		WEEK_BT_CANCEL 
	};

	/**
	 * The titles set here are matched by the row click handler to pick a dialog, so they must use
	 * the same string resources. For STYLE_PERIOD, the repeat row goes into the detail list
	 * instead.
	 */
	private void getTimeListItems() {
		switch (style) {
		case STYLE_ONOFF:
		{
			TimerEditItem item = new TimerEditItem();
			item.title = getString(R.string.time_set);
			item.time = getTimeDesc(value.get(0));
			item.week = null;
			timeItems.add(item);

			item = new TimerEditItem();
			item.title = getString(R.string.time_repeat);
			item.time = null;
			item.week = getRepeatDescV2(value.get(value.size()-1));
			timeItems.add(item);
		}
			break;
		case STYLE_PERIOD:
		case STYLE_PERIOD_NOREPEAT:
		{
			TimerEditItem item = new TimerEditItem();
			item.title = getString(R.string.v3_electric_begin_time);
			item.time = getTimeDesc(value.get(0));
			item.week = null;
			timeItems.add(item);

			item = new TimerEditItem();
			item.title = getString(R.string.v3_electric_end_time);
			item.time = getTimeDesc(value.get(1));
			item.week = null;
			timeItems.add(item);
		}
			break;
		}
	}

	/**
	 * 62 is Monday through Friday (2+4+8+16+32) and 65 is Sunday plus Saturday (1+64). Any other
	 * mask lists its days Monday first and Sunday last. Example: mask 3 gives the week label, then
	 * Monday, then Sunday, with the trailing space cut.
	 */
	private String getRepeatDescV2(int repeat) {
		String desc = "";
		String weekday[] = { getString(R.string.week_sun), getString(R.string.week_mon), getString(R.string.week_tues), getString(R.string.week_wedn),
				getString(R.string.week_thur), getString(R.string.week_fri), getString(R.string.week_sat) };
		if (repeat == 0){
			//never repeat
			desc = getString(R.string.timer_desp_no_repeat);
		}else if(repeat == 127){
			//every day
			desc = getString(R.string.timer_week_every_day);
		}else if(repeat == 62){
			//工作日
			desc = getString(R.string.timer_week_workday);
		}else if(repeat == 65){
			//周末
			desc = getString(R.string.timer_week_weekend);
		}else{
			desc += getString(R.string.week);
			int i, week = 0;
			// list from Monday to Saturday, Sunday last
			for (i = 0; i < 7; i++) {
				// Maps loop steps 0 to 5 to bits 1 to 6, and step 6 to bit 0, so Sunday comes
				// last.
				week = (i + 1) == 7 ? 0 : i + 1;
				if ((repeat & (1 << week)) > 0) {
					desc += weekday[week] + " ";
				}
			}
			desc = desc.substring(0, desc.length() - 1);
		}
		return desc;
	}

	/**
	 * Example: 1050 minutes gives "17:30".
	 */
	public String getTimeDesc(int systime) {
		int hour = systime / 60;
		int min = systime % 60;
		return String.format("%02d", hour) + ":" + String.format("%02d", min);
	}
	
	public int getHour(int systime) {
		return systime / 60;
	}

	public  int getMin(int systime) {
		return systime % 60;
	}
	
	/**
	 * Only STYLE_PERIOD has a second block, which holds its repeat row.
	 */
	private void getDetailListItem() {
		if (style == STYLE_PERIOD) {
			TimerEditItem item = new TimerEditItem();
			item.title = getString(R.string.time_repeat);
			item.time = null;
			item.week = getRepeatDescV2(value.get(value.size()-1));
			detailItems.add(item);
		}
	}

	/**
	 * A null time or week hides that TextView in the row.
	 */
	class TimerEditItem {
		String title;
		String time;
		String week;
	}

	class TimerEditAdapter extends BaseAdapter {
		private ArrayList<TimerEditItem> listData;
		public void setListData(ArrayList<TimerEditItem> data) {
			this.listData = data;
		}

		@Override
		public int getCount() {
			// Returns 0 until setListData has been called.
			if (listData == null)
				return 0;
			return listData.size();
		}

		@Override
		public TimerEditItem getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View v, ViewGroup arg2) {
			// Reuses a recycled row when one is given; every field below is reset each time, so
			// nothing left over from an earlier row stays visible.
			if (v == null) {
				LayoutInflater inflater = getLayoutInflater();
				v = inflater.inflate(R.layout.list_style_timer_edit, null);
			}
			RelativeLayout relContainer = (RelativeLayout) v.findViewById(R.id.rel_normal_style);
			LayoutParams lp = (LayoutParams) relContainer.getLayoutParams();
			// Forces a fixed row height from the height_60 dimension.
			lp.height = arg2.getContext().getResources().getDimensionPixelSize(R.dimen.height_60);
			relContainer.setLayoutParams(lp);
			
			final TimerEditItem curItem = getItem(position);
			TextView titleText = (TextView) v.findViewById(R.id.timer_edit_title);
			TextView timeText = (TextView) v.findViewById(R.id.timer_edit_time);
			TextView weekText = (TextView) v.findViewById(R.id.timer_edit_week);
			ImageView colorImage = (ImageView) v.findViewById(R.id.timer_edit_color);
			CheckBox enabledCheckbox = (CheckBox) v.findViewById(R.id.timer_edit_enable);
			ImageView rightArrowImage = (ImageView) v.findViewById(R.id.timer_edit_right_arrow);
			TextView lightHint = (TextView) v.findViewById(R.id.timer_edit_light);
			
			if (styleWhite) {
				View bar = v.findViewById(R.id.rl_timer_edit_bar);
				bar.setBackgroundColor(0xffffffff);
				titleText.setTextColor(0xda000000);
				timeText.setTextColor(0x9a000000);
				weekText.setTextColor(0x9a000000);
				rightArrowImage.setColorFilter(0x9a000000);
			}
			
			lightHint.setVisibility(View.GONE);
			titleText.setText(curItem.title);
			
			if (curItem.time != null) {
				timeText.setVisibility(View.VISIBLE);
				timeText.setText(curItem.time);
			} else {
				timeText.setVisibility(View.GONE);
			}
			
			if (curItem.week != null) {
				weekText.setVisibility(View.VISIBLE);
				weekText.setText(curItem.week);
			} else {
				weekText.setVisibility(View.GONE);
			}
			
			colorImage.setVisibility(View.GONE);
			enabledCheckbox.setVisibility(View.GONE);
			rightArrowImage.setVisibility(View.VISIBLE);
			// Picks the dialog by comparing the row title with the string resources. A row whose
			// title matches none of them does nothing when tapped.
			v.findViewById(R.id.rl_timer_edit_bar).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String title = getItem(position).title;
					if (title.equals(getString(R.string.v3_electric_begin_time))) {
						showTimeSelecDialog(TYPE_PERIOD_START);
					} else if (title.equals(getString(R.string.v3_electric_end_time))) {
						showTimeSelecDialog(TYPE_PERIOD_END);
					} else if (title.equals(getString(R.string.time_set))){
						showTimeSelecDialog(TYPE_ONOFF);
					} else if (title.equals(getString(R.string.time_repeat))){
						showWeekDialog();
					}
				}
			});
			return v;
		}
	}
}
