/*
 * Edits one device timer, either a one-way on/off timer (style 0) or a period timer with start and
 * end times (style 1), and saves it through DevTimer.modify. The intent supplies the device
 * handle, the timer id (0 creates a new timer from the device's TimerApi) and the style.
 * refreshData resolves the device and timer and copies the timer's week and lamp colour fields
 * into tmp fields. Two ListViews show rows that getListItems builds as TimerEditItem objects. Taps
 * on rows open wheel, week or colour pickers, which update the timer or the tmp fields and rebuild
 * the rows through refreshUi. The Save title button writes the tmp fields back into the timer,
 * calls modify and closes the page.
 */
package com.galmevo.common;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevTimer;
import com.ixnezo.clib.LedeLampTimerInfo;
import com.ixnezo.clib.PeriodTimer;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.ledelight.LedeTimerColorSetActivity;

import java.util.ArrayList;
import java.util.List;

public class TimerEditActivity extends BaseActivity {

	/**
	 * Device being edited; null when the handle matches neither a device nor an RF slave, in which
	 * case the page finishes.
	 */
	private DevInfo devInfo;
	private int handle;
	/**
	 * Id of the timer to edit; 0 means a new timer obtained from generateTimer.
	 */
	private int timerId;
	/**
	 * 1 selects the period title, any other value the one-way title; rows are only built for 1
	 * (with a PeriodTimer) and for 0.
	 */
	private int style;
	private TimerApi timerObj;
	/**
	 * Working timer. Hour, minute, duration and onoff are written to it directly as the user
	 * edits, while week and lamp colour stay in the tmp fields until Save.
	 */
	private DevTimer timer;
	private ListView listTime;
	private ListView listDetail;

	private ArrayList<TimerEditItem> timeItems = new ArrayList<TimerEditItem>();
	private ArrayList<TimerEditItem> detailItems = new ArrayList<TimerEditItem>();
	private TimerEditAdapter timeAdpater = new TimerEditAdapter();
	private TimerEditAdapter detailAdpater = new TimerEditAdapter();

	/**
	 * Pending copies of timer fields, changed by the dialogs and the colour page and written back
	 * only on Save. tmpWeek keeps one bit per day, bit 0 for Sunday up to bit 6 for Saturday,
	 * matching WeekBtTags order; tmpModeId starts at 0 and only changes from the colour page
	 * result.
	 */
	private int tmpWeek = 0;
	private int tmpR = 0;
	private int tmpG = 0;
	private int tmpB = 0;
	private int tmpL = 0;
	private int tmpAction = 0;
	private int tmpCold = 0;
	private int tmpModeId = 0;

	/**
	 * True for the light theme; cleared for IJ_LEDE devices in setTimerPageStyle and read by the
	 * adapter when styling each row.
	 */
	private boolean styleWhite = true;

	/**
	 * Request code for LedeTimerColorSetActivity, matched in onActivityResult.
	 */
	public static final int LEDECOLOR_ACTIVITY_REQUEST = 239;
	/**
	 * Time picker kinds passed to showTimeSelecDialog.
	 */
	private static final int TYPE_ONOFF = 0;
	private static final int TYPE_PERIOD_START = 1;
	private static final int TYPE_PERIOD_END = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer_edit_page);
		// Order matters: refreshData needs handle, timerId and style from the intent.
		getIntentData();
		refreshData();
		// Without a device refreshData has already called finish, so the UI is not built.
		if (devInfo == null) {
			return;
		}
		initUi();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Rebuilds the rows on each start, which also picks up values changed while another page
		// was on top.
		refreshUi();
		checkStatus(0, handle, devInfo);
	}

	/**
	 * Looks the handle up as a device first, then as an RF slave wrapped in a virtual DevInfo;
	 * devInfo stays null if both lookups fail.
	 */
	private void refreshDev(){
		 devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		 if(devInfo == null){
			 Slave slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
			 if(slave != null){
				 devInfo = DevInfo.buildRFSlaveVirtualDevInfo(handle, slave.dev_info);
			 }
		 }
	}

	private void refreshData() {
		refreshDev();
		if (devInfo == null) {
			AlertToast.showAlert(this, getString(R.string.timer_edit_timer_null));
			finish();
			return;
		}
		// Returns early when the device type has no handler class, before any timer is chosen.
		WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
		if (wuDev == null) {
			return;
		}
		timerObj = wuDev.getTimerApi(devInfo);
		if (timerObj != null) {
			// A zero id asks the TimerApi for a fresh timer; otherwise the stored timer with that
			// id is looked up.
			if (timerId == 0) {
				timer = timerObj.generateTimer();
			} else {
				timer = findDevTimer(timerId);
			}
		}
		if(timer == null){
			AlertToast.showAlert(this, getString(R.string.timer_edit_timer_null));
			finish();
			return;
		}
		// Seeds the pending values from the timer so the dialogs and the week Cancel button start
		// from what is stored.
		tmpWeek = timer.week;
		if (timer instanceof LedeLampTimerInfo) {
			LedeLampTimerInfo ledeTimer = (LedeLampTimerInfo) timer;
			tmpR = ledeTimer.r;
			tmpG = ledeTimer.g;
			tmpB = ledeTimer.b;
			tmpL = ledeTimer.l;
			tmpAction = ledeTimer.action;
			tmpCold = ledeTimer.cold;
			// The mode id is not read from the timer; it starts at 0 for each editing session.
			tmpModeId = 0;
		}
	}

	private void refreshUi() {
		getListItems();
		// Hides block1_seperator when there are no detail rows, e.g. for a period timer that is
		// not a lamp timer.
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
		// Each adapter holds a reference to these same lists, so clearing, refilling and calling
		// notifyDataSetChanged is enough to redraw.
		timeAdpater.setListData(timeItems);
		detailAdpater.setListData(detailItems);
	}
	
	private void setTimerPageStyle(){
		// IJ_LEDE slaves get the dark theme with only the title bar recoloured; all others get
		// white lists on a faint grey page with thin dark divider views.
		if(devInfo.sub_type == Slave.IJ_LEDE){
			styleWhite = false;
		}
		if(styleWhite){
			((LinearLayout)findViewById(R.id.ll_timer_edit_page)).setBackgroundColor(0x0c000000);
			listTime.setBackgroundColor(Color.WHITE);
			listDetail.setBackgroundColor(Color.WHITE);
			findViewById(R.id.view_top).setBackgroundColor(0x1a000000);
			findViewById(R.id.view_time_list_top).setBackgroundColor(0x1a000000);
			findViewById(R.id.view_time_list_bottom).setBackgroundColor(0x1a000000);
			findViewById(R.id.view_detail_list_top).setBackgroundColor(0x1a000000);
			findViewById(R.id.view_detail_list_bottom).setBackgroundColor(0x1a000000);
		}else{
			setTitleBackgroudColor(getResources().getColor(R.color.dark));
		}
	}

	private void initUi() {
		setTitleVisibility(true);
		setTimerPageStyle();
		addTitleButton(getString(R.string.common_save), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The pending week is applied for every timer type; lamp colour, brightness,
				// action and mode are applied only when the lamp timer is switched on, so an off
				// timer keeps its stored colour.
				timer.week = tmpWeek;
				if (timer instanceof LedeLampTimerInfo) {
					LedeLampTimerInfo ledeTimer = (LedeLampTimerInfo) timer;
					if (((LedeLampTimerInfo) timer).onoff) {
						ledeTimer.r = tmpR;
						ledeTimer.g = tmpG;
						ledeTimer.b = tmpB;
						ledeTimer.l = tmpL;
						ledeTimer.action = tmpAction;
						ledeTimer.cold = tmpCold;
						ledeTimer.modeId = tmpModeId;
					}
				}
				// A non-zero return from modify shows a failure toast, but the page closes either
				// way.
				if (timer.modify(handle) != 0) {
					AlertToast.showAlert(TimerEditActivity.this, getString(R.string.common_fail));
				}
				TimerEditActivity.this.finish();
			}
		});
		// The title only changes when a TimerApi was found; style 1 shows the period title.
		if (timerObj != null) {
			if (style == 1) {
				setTitle(R.string.timer_edit_period);
			} else {
				setTitle(R.string.timer_edit_one_way);
			}
		}
		listTime.setAdapter(timeAdpater);
		listDetail.setAdapter(detailAdpater);
	}

	private void getIntentData() {
		Bundle myBundle = this.getIntent().getExtras();
		// Missing extras default to 0; style falls back to its current field value, which is 0 at
		// this point.
		handle = myBundle.getInt("handle", 0);
		timerId = myBundle.getInt("id", 0);
		style = myBundle.getInt("style", style);
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		// Binds the two ListViews that setTimerPageStyle and initUi use.
		listTime = (ListView) findViewById(R.id.timer_edit_time_list);
		listDetail = (ListView) findViewById(R.id.timer_edit_detail_list);
	}

	/**
	 * Scans the TimerApi's timers for the first matching id and returns its clone; null when there
	 * is no TimerApi, no timers or no match.
	 */
	private DevTimer findDevTimer(int id) {
		if (timerObj == null) {
			return null;
		}
		DevTimer[] devTimers = timerObj.getTimers();
		if (devTimers != null && devTimers.length > 0) {
			for (DevTimer timer : devTimers) {
				if (timer.id == id) {
					DevTimer ret = null;
					ret = timer.clone();
					return ret;
				}
			}
		}
		return null;
	}

	/**
	 * Entries "00" to "23", so a wheel index equals the hour it shows and timer.hour can be used
	 * directly as the current item.
	 */
	private StringWheelAdapter getHourAdapter() {
		ArrayList<String> data = new ArrayList<String>();
		int hour = 0;
		while (hour < 24) {
			data.add(String.format("%02d", hour));
			hour++;
		}
		return new StringWheelAdapter(data, 0);
	}

	/**
	 * Same as the hour list with 60 entries, "00" to "59", each index equal to its minute.
	 */
	private StringWheelAdapter getMinAdapter() {
		ArrayList<String> data = new ArrayList<String>();
		int min = 0;
		while (min < 60) {
			data.add(String.format("%02d", min));
			min++;
		}
		return new StringWheelAdapter(data, 0);
	}
	
	/**
	 * 显示底部选择的对话框
	 * 
	 * @param wheelAttach
	 *            底部对话框的附件，用来显示控件
	 * @param ocl
	 *            关闭对话框的回调
	 * @param title
	 *            对话框的标题
	 */
	private void showWheelDialog(CustomSlidDialog.WheelViewDialogAttach wheelAttach,
			View.OnClickListener ocl, String title) {
	
		UIHelper.showWheelDialog(this, wheelAttach, ocl, title);
	}
	
	
	/**
	 * 显示时间选择
	 * 
	 * @param timeType
	 *            0开关时间， 1周期开始时间，2周期结束时间
	 */
	private void showTimeSelecDialog(final int timeType) {
		// Builds a two-wheel picker, hours in wheel1 and minutes in wheel2, both non-cyclic with
		// five visible rows.
		final CustomSlidDialog.WheelViewDialogAttach wheelAttach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
		wheelAttach.initWheelVisibleItems(5);

		wheelAttach.wheel1.setVisibility(View.VISIBLE);
		wheelAttach.wheel1.setCyclic(false);
		wheelAttach.wheel1.setAdapter(getHourAdapter());
		wheelAttach.wheel1.setLabel(getString(R.string.timeformat_hour));
		wheelAttach.wheel1.setValueColor(getResources().getColor(R.color.white));
		wheelAttach.wheel1.setLabelColr(getResources().getColor(R.color.timer_edit_wheel_dialog_label_color));
		wheelAttach.wheel1.setItemsColor(getResources().getColor(R.color.timer_edit_wheel_dialog_value_color));
		wheelAttach.wheel1.setWheelBgColor(getResources().getColor(R.color.timer_list_item_normal));
		wheelAttach.wheel1.setCenterRectBgColor(getResources().getColor(R.color.timer_edit_wheel_dialog_title_bg));

		wheelAttach.wheel2.setVisibility(View.VISIBLE);
		wheelAttach.wheel2.setCyclic(false);
		wheelAttach.wheel2.setAdapter(getMinAdapter());
		wheelAttach.wheel2.setLabel(getString(R.string.timeformat_min));
		wheelAttach.wheel2.setValueColor(getResources().getColor(R.color.white));
		wheelAttach.wheel2.setLabelColr(getResources().getColor(R.color.timer_edit_wheel_dialog_label_color));
		wheelAttach.wheel2.setItemsColor(getResources().getColor(R.color.timer_edit_wheel_dialog_value_color));
		wheelAttach.wheel2.setWheelBgColor(getResources().getColor(R.color.timer_list_item_normal));
		wheelAttach.wheel2.setCenterRectBgColor(getResources().getColor(R.color.timer_edit_wheel_dialog_title_bg));
		wheelAttach.setBackgroundColor(getResources().getColor(R.color.timer_list_item_normal));
		wheelAttach.setFillFull(this);
		
		String title;
		// On/off and period start both preselect the timer's start time; the end time comes from
		// the PeriodTimer's off hour and minute, and for other timer types the wheels keep their
		// default position.
		switch (timeType) {
		case TYPE_ONOFF:
			title = timer.onoff ? getString(R.string.airplug_on_time) : getString(R.string.airplug_off_time);
			wheelAttach.wheel1.setCurrentItem(timer.hour);
			wheelAttach.wheel2.setCurrentItem(timer.minute);
			break;
		case TYPE_PERIOD_START:
			title = getString(R.string.v3_electric_begin_time);
			wheelAttach.wheel1.setCurrentItem(timer.hour);
			wheelAttach.wheel2.setCurrentItem(timer.minute);
			break;
		case TYPE_PERIOD_END:
			title = getString(R.string.v3_electric_end_time);
			if (timer instanceof PeriodTimer) {
				PeriodTimer periodTimer = (PeriodTimer) timer;
				wheelAttach.wheel1.setCurrentItem(periodTimer.getOffHour());
				wheelAttach.wheel2.setCurrentItem(periodTimer.getOffMin());
			}

			break;
		default:
			title = "";
			break;
		}
		// Writes the chosen values straight into the working timer rather than into a tmp field,
		// then rebuilds the rows.
		View.OnClickListener ocl = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (timeType) {
				case TYPE_ONOFF:
				case TYPE_PERIOD_START:
					timer.hour = wheelAttach.wheel1.getCurrentItems();
					timer.minute = wheelAttach.wheel2.getCurrentItems();
					break;
				case TYPE_PERIOD_END:
					// set period time
					if (timer instanceof PeriodTimer) {
						// The local name shadows the field, so the start time is read through
						// TimerEditActivity.this.timer.
						PeriodTimer timer = (PeriodTimer) TimerEditActivity.this.timer;
						// Duration is end minus start in minutes. Example: start 22:00 (1320) and
						// end 01:30 (90) give 90 - 1320 = -1230, which the next-day step turns
						// into 210.
						timer.duration = wheelAttach.wheel1.getCurrentItems() * 60 
								+ wheelAttach.wheel2.getCurrentItems()
								- (TimerEditActivity.this.timer.hour * 60 + TimerEditActivity.this.timer.minute);
						// if duration < 0, it means next day
						if (timer.duration < 0) {
							// Adding one day of 1440 minutes keeps duration within 0 to 1439; an
							// end equal to the start gives 0.
							timer.duration += 1440;
						}
					}
					break;
				default:
					break;
				}
				refreshUi();
			}
		};

		showWheelDialog(wheelAttach, ocl, title);
	}

	/**
	 * Only lamp timers have a colour page; the pending colour, brightness, action and cold values
	 * are passed in so the page opens on the unsaved choice.
	 */
	private void showColorSelectPage() {
		if (timer == null) {
			return;
		}
		if (timer instanceof LedeLampTimerInfo) {
			Intent intent = new Intent(this, LedeTimerColorSetActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("r", tmpR);
			bundle.putInt("g", tmpG);
			bundle.putInt("b", tmpB);
			bundle.putInt("l", tmpL);
			bundle.putInt("action", tmpAction);
			bundle.putInt("cold", tmpCold);
			intent.putExtras(bundle);
			startActivityForResult(intent, LEDECOLOR_ACTIVITY_REQUEST);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returned data is applied whatever the result code; absent extras become 0.
		if (requestCode == LEDECOLOR_ACTIVITY_REQUEST) {
			if (data != null) {
				tmpR = data.getIntExtra("r", 0);
				tmpG = data.getIntExtra("g", 0);
				tmpB = data.getIntExtra("b", 0);
				tmpL = data.getIntExtra("l", 0);
				tmpAction = data.getIntExtra("action", 0);
				tmpCold = data.getIntExtra("cold", 0);
				tmpModeId = data.getIntExtra("modeId", 0);
				refreshUi();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Order matters: the first seven ordinals are the day bit positions used in tmpWeek and match
	 * the ids array in showWeekDialog.
	 */
	private enum WeekBtTags {
		WEEK_BT_SUN, WEEK_BT_MON, WEEK_BT_TUES, WEEK_BT_WED, WEEK_BT_THUR, WEEK_BT_FRI, 
		WEEK_BT_SAT, WEEK_BT_ALL_DAY, WEEK_BT_OK, WEEK_BT_CANCEL
	}
	
	@SuppressWarnings("deprecation")
	private void showWeekDialog() {
		
		final CustomSlidDialog offTimerDialog = CustomSlidDialog.weekSelectDialog(this);
		View selectorView = LayoutInflater.from(this).inflate(R.layout.timer_week_grid_selector, null);
		offTimerDialog.setContentViewOnly(selectorView);
		// Same order as WeekBtTags, so view i is tagged with values()[i].
		int[] ids = new int[] { R.id.bt_sun, R.id.bt_mon, R.id.bt_tues, R.id.bt_wed, R.id.bt_thur, R.id.bt_fri, R.id.bt_sat,
				R.id.bt_all_day, R.id.ok_container, R.id.cancel_container };

		final List<View> weekDialogViews = new ArrayList<View>();
		for (int i = 0; i < ids.length; i++) {
			View bt = selectorView.findViewById(ids[i]);
			weekDialogViews.add(bt);
			bt.setTag(WeekBtTags.values()[i]);

			// Only the seven day buttons reflect tmpWeek; e.g. tmpWeek 0x41 selects Sunday (bit 0)
			// and Saturday (bit 6).
			if (i < WeekBtTags.WEEK_BT_ALL_DAY.ordinal()) {
				if ((tmpWeek & (1 << i)) > 0) {
					bt.setSelected(true);
				} else {
					bt.setSelected(false);
				}
			}
			bt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					WeekBtTags tag = (WeekBtTags) v.getTag();
					switch (tag) {
					// Toggles between all days and none: with tmpWeek 0x05 every day is selected
					// and tmpWeek becomes 0x7f; pressed again, all are cleared and it becomes 0.
					case WEEK_BT_ALL_DAY:
						for (int i = 0; i < WeekBtTags.WEEK_BT_ALL_DAY.ordinal(); ++i) {
							weekDialogViews.get(i).setSelected(tmpWeek != 0x7f);
						}
						tmpWeek = tmpWeek == 0x7f ? 0 : 0x7f;
						break;
					case WEEK_BT_OK:
						// Keeps tmpWeek as edited; it reaches the timer only on Save.
						offTimerDialog.dismiss();
						refreshUi();
						break;
					case WEEK_BT_CANCEL:
						// Restores the stored week, discarding the toggles made in the dialog.
						tmpWeek = timer.week;
						offTimerDialog.dismiss();
						refreshUi();
						break;

					default:
						// Flips the pressed day's bit. Clearing masks with 0x7f minus the bit,
						// e.g. 0x7f with Monday (bit 1) cleared gives 0x7d; any bit above bit 6 is
						// dropped too.
						v.setSelected(!v.isSelected());
						if (v.isSelected()) {
							tmpWeek = tmpWeek | (1 << tag.ordinal());
						} else {
							tmpWeek = tmpWeek & (0x7f - (1 << tag.ordinal()));
						}
						break;
					}
				}
			});
		}
		offTimerDialog.show();
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		// Re-checks the device status when a UE_INFO_MODIFY event arrives.
		switch (event) {

		case CLib.UE_INFO_MODIFY:
			checkStatus(event, handle, devInfo);
			break;
		}
	}

	/**
	 * Row model shared by both lists; a null time, week or light hides that text, colorVisible
	 * shows a tinted swatch, and checkBox swaps the arrow for a checkbox bound to power.
	 */
	class TimerEditItem {
		String title;
		String time;
		String light;
		String week;
		int color;
		boolean power;

		boolean colorVisible;
		boolean checkBox;
	}

	/**
	 * Period style adds begin, end and repeat rows; one-way style adds set-time and repeat rows
	 * plus a colour row for lamp timers. Any other combination adds nothing.
	 */
	private void getTimeListItems() {
		// period style
		if (style == 1 && timer instanceof PeriodTimer) {
			PeriodTimer periodTimer = (PeriodTimer) timer;
			// begin time
			TimerEditItem beginItem = new TimerEditItem();
			beginItem.title = getString(R.string.v3_electric_begin_time);
			beginItem.time = periodTimer.getEditOnDesc(TimerEditActivity.this);
			beginItem.week = null;
			beginItem.colorVisible = false;
			beginItem.checkBox = false;
			timeItems.add(beginItem);
			// end time
			TimerEditItem endItem = new TimerEditItem();
			endItem.title = getString(R.string.v3_electric_end_time);
			endItem.time = periodTimer.getEditOffDesc(TimerEditActivity.this);
			// A period that passes midnight marks its end row with the next-day label.
			if (periodTimer.isCrossDay()) {
				endItem.week = getString(R.string.intell_temp_nextday);
			} else {
				endItem.week = null;
			}
			endItem.colorVisible = false;
			endItem.checkBox = false;
			timeItems.add(endItem);
			// repeat
			TimerEditItem repeatItem = new TimerEditItem();
			repeatItem.title = getString(R.string.time_repeat);
			// Swaps tmpWeek in just for the description so the timer's stored week is untouched
			// until Save.
			int tmp = periodTimer.week;
			periodTimer.week = tmpWeek;
			repeatItem.time = periodTimer.getRepeatDescV2(TimerEditActivity.this);
			periodTimer.week = tmp;
			repeatItem.week = null;
			repeatItem.colorVisible = false;
			repeatItem.checkBox = false;
			timeItems.add(repeatItem);
		}
		// offs style
		if (style == 0) {
			TimerEditItem setTime = new TimerEditItem();
			setTime.title = getString(R.string.record_set_time);
			setTime.time = timer.getTimerDesc(TimerEditActivity.this);
			setTime.week = null;
			setTime.colorVisible = false;
			setTime.checkBox = false;
			timeItems.add(setTime);

			TimerEditItem repeat = new TimerEditItem();
			repeat.title = getString(R.string.time_repeat);
			// Same temporary week swap as in the period branch.
			int tmp = timer.week;
			timer.week = tmpWeek;
			repeat.time = timer.getRepeatDescV2(TimerEditActivity.this);
			timer.week = tmp;
			repeat.week = null;
			repeat.colorVisible = false;
			repeat.checkBox = false;
			timeItems.add(repeat);

			if (timer instanceof LedeLampTimerInfo) {
				LedeLampTimerInfo ledeTimer = (LedeLampTimerInfo) timer;

				TimerEditItem color = new TimerEditItem();
				color.title = getString(R.string.timer_edit_choose_color);
				color.time = null;
				color.week = null;
				color.colorVisible = true;
				// Same swap for the colour: timerColor is computed from the pending r, g and b,
				// then the stored values are put back.
				int oldR, oldG, oldB;
				oldR = ledeTimer.r;
				oldG = ledeTimer.g;
				oldB = ledeTimer.b;
				ledeTimer.r = tmpR;
				ledeTimer.g = tmpG;
				ledeTimer.b = tmpB;
				color.color = ledeTimer.timerColor();
				ledeTimer.r = oldR;
				ledeTimer.g = oldG;
				ledeTimer.b = oldB;
				color.checkBox = false;
				// Action 1 shows the brightness percentage on a white swatch instead of the RGB
				// colour, e.g. tmpL 40 shows "40%".
				if (tmpAction == 1) {
					color.light = String.valueOf(tmpL) + "%";
					color.color = Color.WHITE;
				} else {
					color.light = null;
				}

				timeItems.add(color);
			}
		}
	}

	/**
	 * Detail rows hold the on/off checkbox; for period lamp timers a colour row comes first.
	 */
	private void getDetailListItem() {
		// period style
		if (style == 1 && timer instanceof PeriodTimer) {
			PeriodTimer periodTimer = (PeriodTimer) timer;
			// on color
			if (periodTimer instanceof LedeLampTimerInfo) {
				LedeLampTimerInfo ledeTimer = (LedeLampTimerInfo) periodTimer;
				TimerEditItem onColor = new TimerEditItem();
				onColor.title = getString(R.string.timer_edit_choose_color);
				onColor.time = null;
				onColor.week = null;
				onColor.colorVisible = true;
				// Unlike the one-way colour row, this uses the timer's stored r, g, b and action,
				// with the brightness text taken from tmpL.
				onColor.color = ledeTimer.timerColor();
				onColor.checkBox = false;
				if (ledeTimer.action == 1) {
					onColor.light = String.valueOf(tmpL) + "%";
					onColor.color = Color.WHITE;
				} else {
					onColor.light = null;
				}
				detailItems.add(onColor);
				TimerEditItem checkOn = new TimerEditItem();
				checkOn.title = getString(R.string.eq_light_switch);
				checkOn.time = null;
				checkOn.week = null;
				checkOn.colorVisible = false;
				checkOn.checkBox = true;
				checkOn.power = ledeTimer.onoff;
				detailItems.add(checkOn);
			}
		}
		// offs style
		if (style == 0) {
			TimerEditItem check = new TimerEditItem();
			check.title = getString(R.string.eq_light_switch);
			check.time = null;
			check.week = null;
			check.colorVisible = false;
			check.checkBox = true;
			check.power = timer.onoff;
			detailItems.add(check);

		}
	}

	/**
	 * Draws TimerEditItem rows and routes taps by row title; one instance backs each list.
	 */
	class TimerEditAdapter extends BaseAdapter {

		private ArrayList<TimerEditItem> listData;

		public void setListData(ArrayList<TimerEditItem> listData) {
			this.listData = listData;
		}

		@Override
		public int getCount() {
			// Returns 0 until setListData is called.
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
			// A new row is inflated on every call, without reusing convertView.
			View view = getLayoutInflater().inflate(R.layout.list_style_timer_edit, null);
			final TimerEditItem item = getItem(position);
			TextView title = (TextView) view.findViewById(R.id.timer_edit_title);
			TextView time = (TextView) view.findViewById(R.id.timer_edit_time);
			TextView week = (TextView) view.findViewById(R.id.timer_edit_week);
			ImageView color = (ImageView) view.findViewById(R.id.timer_edit_color);
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.timer_edit_enable);
			ImageView rightArrow = (ImageView) view.findViewById(R.id.timer_edit_right_arrow);
			TextView lightValue = (TextView) view.findViewById(R.id.timer_edit_light);
			
			if (styleWhite) {
				view.findViewById(R.id.rl_timer_edit_bar).setBackgroundColor(Color.WHITE);
				title.setTextColor(0xda000000);
				time.setTextColor(0x9a000000);
				week.setTextColor(0x9a000000);
				rightArrow.setColorFilter(0x9a000000);
			} 
			
			if (item.light != null) {
				lightValue.setText(item.light);
				lightValue.setVisibility(View.VISIBLE);
			} else {
				lightValue.setVisibility(View.GONE);
			}
			title.setText(item.title);

			if (item.time != null) {
				time.setVisibility(View.VISIBLE);
				time.setText(item.time);
			} else {
				time.setVisibility(View.GONE);
			}

			// For lamp timers the repeat row becomes an inline day selector seeded from tmpWeek;
			// each tap writes the new mask to tmpWeek without rebuilding the rows.
			if (timer instanceof LedeLampTimerInfo && getString(R.string.time_repeat).equals(item.title)) {
				view.findViewById(R.id.rel_normal_style).setVisibility(View.GONE);
				ViewGroup group = ((ViewGroup)view.findViewById(R.id.rel_week_style));
				group.setVisibility(View.VISIBLE);
				((ViewStub)view.findViewById(R.id.vs_week)).setVisibility(View.VISIBLE);
				ViewGroup weekContainer = (ViewGroup)view.findViewById(R.id.lil_week_kit_layout);
				CommTimerWeekSetAttacher weekSetAttacher = new CommTimerWeekSetAttacher(weekContainer);
				weekSetAttacher.setWeek(tmpWeek);
				weekSetAttacher.setStyle(styleWhite ? CommTimerWeekSetAttacher.WeekLayoutStyle.WHITE
						: CommTimerWeekSetAttacher.WeekLayoutStyle.BLACK);
				weekSetAttacher.setWeekItemClickListener(new CommTimerWeekSetAttacher.WeekItemClickListener() {
					
					@Override
					public void itemClick(int tmpWeek) {
						TimerEditActivity.this.tmpWeek = tmpWeek;
					}
				});
				weekSetAttacher.buildAttacer();
			}
			
			if (item.week != null) {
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
				rightArrow.setVisibility(View.GONE);
				checkBox.setChecked(item.power);
			} else {
				checkBox.setVisibility(View.GONE);
				rightArrow.setVisibility(View.VISIBLE);
			}

			view.findViewById(R.id.rl_timer_edit_bar).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Dispatch compares titles with string resources, so each title must
							// stay distinct; the repeat row opens the week dialog only for
							// non-lamp timers, because lamp timers use the inline selector.
							TimerEditItem clickedItem = getItem(position);
							String clickTitle = clickedItem.title;
							if (clickTitle.equals(getString(R.string.v3_electric_begin_time))) {
								showTimeSelecDialog(TYPE_PERIOD_START);
							} else if (clickTitle.equals(getString(R.string.v3_electric_end_time))) {
								showTimeSelecDialog(TYPE_PERIOD_END);
							} else if (clickTitle.equals(getString(R.string.record_set_time))) {
								showTimeSelecDialog(TYPE_ONOFF);
							} else if (clickTitle.equals(getString(R.string.time_repeat))
									&& !(timer instanceof LedeLampTimerInfo)) {
								showWeekDialog();
							} else if (clickTitle.equals(getString(R.string.timer_edit_choose_color))) {
								showColorSelectPage();
							}
						}
					});

			checkBox.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Flips onoff on the working timer at once and redraws the time list,
							// so judgeViewVisible can hide or show its colour row.
							timer.onoff = !timer.onoff;
							timeAdpater.notifyDataSetChanged();
						}
					});
			judgeViewVisible(view, item);
			return view;
		}

		private void judgeViewVisible(View view, TimerEditItem item) {
			// When the timer is off, the colour row is hidden; every other row stays visible.
			if (timer.onoff) {
				view.setVisibility(View.VISIBLE);
			} else {
				if (getString(R.string.timer_edit_choose_color).equals(item.title)) {
					view.setVisibility(View.GONE);
				} else {
					view.setVisibility(View.VISIBLE);
				}
			}

		}

	}

}
