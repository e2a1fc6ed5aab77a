package com.galmevo.airplug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.linkage.family.ClearableLinedEditText;
import com.galmevo.stubs.PlugRemote;
import com.galmevo.stubs.ShadowCLib;
import com.ixnezo.clib.AirplugPeriodTimer;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.HorizontalWheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** A phone user with an air conditioner plug at home opens it from the home list and controls it. */
@RunWith(RobolectricTestRunner.class)
public class PlugControlTest {
	private static final String PHONE = "13900139000";

	private long sn;
	private ActivityController<AirPlugTabActivity> tab;

	@Before
	public void setUp() throws Exception {
		Run.fresh();
		ShadowCLib.addAccount(PHONE, "pass1234");
		sn = ShadowCLib.addDevice(PHONE, ShadowCLib.SUB_AIRPLUG, ShadowCLib.EXT_AIRPLUG);
	}

	/** The plug's control page (the first tab of its page). */
	private Activity control() throws Exception {
		Intent page = Run.tap(Run.login(PHONE, "pass1234"), 0, 0);
		assertEquals(AirPlugTabActivity.class.getName(), page.getComponent().getClassName());
		tab = Robolectric.buildActivity(AirPlugTabActivity.class, page).setup();
		Run.next();
		return tab.get().getLocalActivityManager().getActivity(tab.get().getString(R.string.v3_tab_control));
	}

	/** The texts the page shows. */
	private static String shown(Activity page) {
		return shown(page.getWindow().getDecorView());
	}

	private static String shown(View v) {
		StringBuilder b = new StringBuilder();
		texts(v, b);
		return b.toString();
	}

	private static void texts(View v, StringBuilder b) {
		if (v instanceof TextView && v.isShown()) {
			b.append(((TextView) v).getText()).append('|');
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), b);
			}
		}
	}

	/** Taps a tile of the control page's grid; returns the page it opens. */
	static Intent tile(Activity page, int position) throws Exception {
		GridView grid = Run.find(page.getWindow().getDecorView(), GridView.class);
		// the wheel's header row comes first
		grid.getAdapter().getView(grid.getNumColumns() + position, null, grid).performClick();
		return Run.next();
	}

	/** Drags the temperature wheel by some steps, as a finger would. */
	private static void drag(Activity page, int steps) throws Exception {
		HorizontalWheelView wheel = Run.find(page.getWindow().getDecorView(), HorizontalWheelView.class);
		wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 1, 0));
		wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, -steps * wheel.getWidth() / 5f, 1, 0));
		wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, -steps * wheel.getWidth() / 5f, 1, 0));
		Run.next();
	}

	/** The air conditioner goes on from the plug's page, then changes mode, fan speed, flaps and temperature. */
	@Test
	public void userControlsTheAirConditioner() throws Exception {
		Activity panel = control();
		assertTrue(shown(panel).contains(panel.getString(R.string.v3_board_power_down)));
		tile(panel, 1);
		String cold = panel.getString(R.string.airplug_alarm_cold);
		assertTrue(shown(panel), shown(panel).contains("|26|℃|" + cold + "|"));
		tile(panel, 4);
		tile(panel, 5);
		// the flaps stop swinging
		tile(panel, 2);
		drag(panel, 2);
		// after the device's event the page shows what the plug reports
		assertTrue(shown(panel), shown(panel).startsWith("28℃|28|℃|" + panel.getString(R.string.airplug_alarm_hum) + "|"));
		assertEquals(3, MyUtils.getDevByHandle(panel.getIntent().getIntExtra("handle", 0), true).airPlug.wind);
		assertEquals(1, MyUtils.getDevByHandle(panel.getIntent().getIntExtra("handle", 0), true).airPlug.wind_direct);
		// so the swing mark stays dimmed
		Object swing = ((Object[]) ReflectionHelpers.getField(panel, "mDispPanelModes"))[1];
		assertTrue(((View) ReflectionHelpers.getField(swing, "parent")).getAlpha() < 1f);
	}

	/** The plug's page, once closed, is left listening for no panel changes. */
	@Test
	public void closingThePageLeavesNoReceiver() throws Exception {
		control();
		tab.pause().stop().destroy();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(AirPlugTabActivity.BROADCAST_INTENT_FLAG_WHETHER_UPDATE_TYPE)));
	}

	/** A row of the page's list as the list would lay it out. */
	static View row(Activity page, int position) {
		ListView lv = Run.find(page.getWindow().getDecorView(), ListView.class);
		View r = lv.getAdapter().getView(position, null, lv);
		r.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST));
		r.layout(0, 0, 700, r.getMeasuredHeight());
		return r;
	}

	/** Sets a time row of the timer page through its wheel dialog. */
	private static void time(Activity page, int position, int hour, int minute) throws Exception {
		row(page, position).findViewById(R.id.item_content).performClick();
		wheels(page, hour, minute);
	}

	/** Turns the two wheels of the open dialog to these items and confirms. */
	private static void wheels(Activity page, int first, int second) throws Exception {
		Dialog d = ShadowDialog.getLatestDialog();
		((WheelView) d.findViewById(R.id.dialog_wheel1)).setCurrentItem(first);
		((WheelView) d.findViewById(R.id.dialog_wheel2)).setCurrentItem(second);
		Run.pick(page.getString(R.string.common_ok));
	}

	/** Idles until the page shows the text (the timer list polls the plug every few seconds). */
	private static String until(Activity page, String text) throws Exception {
		Run.until(() -> shown(page).contains(text));
		return shown(page);
	}

	/**
	 * Adds a timer from 07:30 to 09:00 on Mondays (the same time at both ends is refused first),
	 * edits it, turns it off and deletes it.
	 */
	@Test
	public void userAddsATimer() throws Exception {
		Activity panel = control();
		ActivityController<SmartSocketTimerListActivity> lc = Robolectric.buildActivity(SmartSocketTimerListActivity.class, tile(panel, 3)).setup();
		SmartSocketTimerListActivity list = lc.get();
		Run.next();
		assertEquals(View.GONE, list.findViewById(R.id.lv_timer_list).getVisibility());
		list.findViewById(R.id.img_custom_title_btn2).performClick();
		Run.next();
		Intent edit = Run.pick(list.getString(R.string.appli_aper_timer_period));
		lc.pause();
		AirPlugPeriodExtTimerEditActivity page = Run.open(AirPlugPeriodExtTimerEditActivity.class, edit);
		time(page, 0, 7, 30);
		time(page, 1, 7, 30);
		Run.click(row(page, 2), "Mon");
		page.findViewById(R.id.btn_sigle_list_page_bottom).performClick();
		assertEquals(page.getString(R.string.select_on_or_off_time), ShadowToast.getTextOfLatestToast());
		time(page, 1, 9, 0);
		page.findViewById(R.id.btn_sigle_list_page_bottom).performClick();
		assertTrue(page.isFinishing());
		lc.resume();
		assertTrue(until(list, "07:30").contains("| 07:30 " + list.getString(R.string.timer_poweron) + "|09:00|"));
		// the user edits it to end at 10:00
		row(list, 0).findViewById(R.id.rl_list_bar).performClick();
		lc.pause();
		page = Run.open(AirPlugPeriodExtTimerEditActivity.class, Run.next());
		time(page, 1, 10, 0);
		page.findViewById(R.id.btn_sigle_list_page_bottom).performClick();
		lc.resume();
		assertTrue(until(list, "10:00").contains("|Mon |"));
		// another phone of the home adds a timer at 20:00
		AirplugPeriodTimer other = new AirplugPeriodTimer();
		other.hour = 20;
		other.enable = other.onoff = true;
		other.duration = 60;
		other.modify(list.getIntent().getIntExtra("handle", 0));
		until(list, "20:00");
		// turns it off, then deletes it: the open list keeps the other timer only
		row(list, 0).findViewById(R.id.check_box).performClick();
		Run.next();
		assertFalse(((CheckBox) row(list, 0).findViewById(R.id.check_box)).isChecked());
		row(list, 0).findViewById(R.id.rl_list_bar).performLongClick();
		Run.pick(list.getString(R.string.common_del_dev));
		assertEquals(1, Run.find(list.getWindow().getDecorView(), ListView.class).getAdapter().getCount());
		assertTrue(shown(list).contains(" 20:00 "));
	}

	/** A plug with a panel of keys: the power key is learned from the air conditioner's remote at its first tap, then sent. */
	@Test
	public void userLearnsThePanelsPowerKey() throws Exception {
		PlugRemote.panel(sn, (byte) 1);
		AirPlugPanelActivity panel = (AirPlugPanelActivity) control();
		panel.findViewById(R.id.ib_air_plug_switch).performClick();
		WuKongLearnWaitActivity wait = Run.open(WuKongLearnWaitActivity.class, Run.next());
		PlugRemote.pressRemoteKey(sn);
		Run.next();
		assertTrue(wait.isFinishing());
		tab.pause().stop().restart().resume();
		Run.next();
		assertEquals(0, PlugRemote.lastSent(sn));
		panel.findViewById(R.id.ib_air_plug_switch).performClick();
		assertEquals(1, PlugRemote.lastSent(sn));
	}

	/** A smart remote panel matches the set-top box remote's code set from the keys pressed, sends a key from its panel and learns one again. */
	@Test
	public void userMatchesTheSetTopBoxRemote() throws Exception {
		// an enhanced plug: the home list shows its set-top box remote below it
		long rc = ShadowCLib.addDevice(PHONE, ShadowCLib.SUB_AIRPLUG, Slave.ETYPE_IJ_808_H_ENH_16A);
		Intent match = Run.tap(Run.login(PHONE, "pass1234"), 1, 1);
		AirPlugRcMatchActivity page = Run.open(AirPlugRcMatchActivity.class, match);
		PlugRemote.pressRemoteKey(rc);
		Run.next();
		assertTrue(shown(page).contains("|33%|"));
		PlugRemote.pressRemoteKey(rc);
		PlugRemote.pressRemoteKey(rc);
		Run.next();
		Intent stb = Run.pick(page.getString(R.string.match_success_ok));
		STBPanelActivity panel = Run.open(STBPanelActivity.class, stb);
		panel.findViewById(R.id.stb_power).performClick();
		assertEquals(12, PlugRemote.lastSent(rc));
		// the power key learns its code again from the box's remote
		panel.findViewById(R.id.stb_power).performLongClick();
		KeyLearningActivity learn = Run.open(KeyLearningActivity.class, Run.pick(panel.getString(R.string.stb_learn_again)));
		learn.findViewById(R.id.step_btn).performClick();
		Run.next();
		PlugRemote.pressRemoteKey(rc);
		Run.next();
		assertEquals(learn.getString(R.string.airplug_learn_key_success), ShadowToast.getTextOfLatestToast());
		// a key of the remote's own, named on the panel's last page, is kept and goes on to learn its code
		Run.back(panel);
		GridView keys = (GridView) ((ViewGroup) panel.findViewById(R.id.scrollView)).getChildAt(1);
		keys.getAdapter().getView(0, null, keys).performClick();
		Run.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("Guide");
		Run.open(KeyLearningActivity.class, Run.pick(panel.getString(R.string.common_ok)));
		keys = (GridView) ((ViewGroup) panel.findViewById(R.id.scrollView)).getChildAt(1);
		assertEquals("Guide", ((TextView) keys.getAdapter().getView(0, null, keys)).getText().toString());
	}

	/** A key of another remote is learned under a name (an empty name is refused first), then sent from its tile. */
	@Test
	public void userLearnsAKeyAndSendsIt() throws Exception {
		PlugRemote.learnsKeys(sn);
		Activity panel = control();
		tile(panel, 3);
		WuKongLearnActivity learn = Run.open(WuKongLearnActivity.class, Run.pick(panel.getString(R.string.wukong_learn_dialog_title)));
		EditText name = ((ClearableLinedEditText) learn.findViewById(R.id.wukong_learn_edit_name)).getEditText();
		name.setText("");
		learn.findViewById(R.id.wukong_learn_next_step).performClick();
		assertEquals(learn.getString(R.string.health_enter_name), ShadowToast.getTextOfLatestToast());
		name.setText("Swing");
		learn.findViewById(R.id.wukong_learn_next_step).performClick();
		WuKongLearnWaitActivity wait = Run.open(WuKongLearnWaitActivity.class, Run.next());
		PlugRemote.pressRemoteKey(sn);
		Run.next();
		assertTrue(wait.isFinishing());
		assertEquals(learn.getString(R.string.wukong_learn_fuc_success).replace("XX", "Swing"), ShadowToast.getTextOfLatestToast());
		// back on the plug's page the key has its tile; a tap sends it
		tab.pause().resume();
		Run.next();
		GridView grid = Run.find(panel.getWindow().getDecorView(), GridView.class);
		assertEquals("Swing", Run.find(grid.getAdapter().getView(grid.getNumColumns() + 3, null, grid), TextView.class).getText().toString());
		tile(panel, 3);
		assertEquals(1, PlugRemote.lastSent(sn));
	}

	/** The plug page's settings tab. */
	private Activity settings() throws Exception {
		AirPlugTabActivity t = tab.get();
		t.getTabHost().setCurrentTabByTag(t.getString(R.string.v3_tab_intell));
		Run.next();
		return t.getLocalActivityManager().getActivity(t.getString(R.string.v3_tab_intell));
	}

	/** The settings row with this title, as the list's adapter gives it. */
	private static View setting(Activity settings, int title) {
		ListView lv = Run.find(settings.getWindow().getDecorView(), ListView.class);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			if (Run.find(row, settings.getString(title)) != null) {
				return row;
			}
		}
		throw new AssertionError("no row " + settings.getString(title));
	}

	/** Taps the settings row where its root takes the tap. */
	private static void tapSetting(Activity settings, int title) {
		setting(settings, title).findViewById(R.id.ll_item_root).performClick();
	}

	/** A night temperature curve: a period under five hours is refused, then 22:00 to 06:00 is saved and switched on. */
	@Test
	public void userSetsATemperatureCurve() throws Exception {
		control();
		Activity settings = settings();
		assertFalse(Run.find(setting(settings, R.string.tempe_curve), CheckBox.class).isChecked());
		tapSetting(settings, R.string.tempe_curve);
		AirPlugTemperSetActivity page = Run.open(AirPlugTemperSetActivity.class, Run.next());
		page.findViewById(R.id.rel_temperset_time).performClick();
		wheels(page, 22, 2);
		assertEquals(page.getString(R.string.timer_type_period_min), ShadowToast.getTextOfLatestToast());
		page.findViewById(R.id.rel_temperset_time).performClick();
		wheels(page, 22, 6);
		assertTrue(shown(page).contains("|22:00~" + page.getString(R.string.period_timer_cross_day) + "06:00|"));
		page.findViewById(R.id.btn_temperset_save).performClick();
		assertTrue(page.isFinishing());
		tab.pause().resume();
		Run.next();
		assertTrue(Run.find(setting(settings, R.string.tempe_curve), CheckBox.class).isChecked());
	}

	/** The LED goes to its smart mode and the ring turns red: the settings show what the plug keeps. */
	@Test
	public void userSetsTheLedColour() throws Exception {
		control();
		Activity settings = settings();
		String[] names = settings.getResources().getStringArray(R.array.led_color_items);
		assertNotNull(Run.find(setting(settings, R.string.v3_style_color_set), names[0]));
		tapSetting(settings, R.string.v3_led_mode_ctl);
		tapSetting(settings, R.string.v3_led_mode_smart);
		Run.next();
		tapSetting(settings, R.string.v3_style_color_set);
		AirconSetLedColorActivity page = Run.open(AirconSetLedColorActivity.class, Run.next());
		View picker = page.findViewById(R.id.cp_aircon);
		picker.layout(0, 0, 300, 300);
		// inside the red circle only
		picker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 290, 220, 0));
		picker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 290, 220, 0));
		Run.next();
		page.findViewById(R.id.Button_custom_title_back).performClick();
		assertTrue(page.isFinishing());
		tab.pause().stop().restart().resume();
		Run.next();
		assertNotNull(Run.find(setting(settings, R.string.v3_style_color_set), names[1]));
		assertNotNull(Run.find(setting(settings, R.string.v3_led_mode_ctl), settings.getString(R.string.v3_led_mode_smart)));
	}

	/** On a plug whose timers switch it at a time, a timer that switches it off at 07:15 on weekdays. */
	@Test
	public void userAddsAPointTimer() throws Exception {
		PlugRemote.pointTimers(sn);
		Activity panel = control();
		ActivityController<SmartSocketTimerListActivity> lc = Robolectric.buildActivity(SmartSocketTimerListActivity.class, tile(panel, 3)).setup();
		SmartSocketTimerListActivity list = lc.get();
		Run.next();
		list.findViewById(R.id.img_custom_title_btn2).performClick();
		Intent edit = Run.next();
		lc.pause();
		SmartSocketAddTimerActivity page = Run.open(SmartSocketAddTimerActivity.class, edit);
		page.findViewById(R.id.task_layout).performClick();
		page.findViewById(R.id.task_close_layout).performClick();
		((WheelView) page.findViewById(R.id.hour_selector)).setCurrentItem(7);
		((WheelView) page.findViewById(R.id.min_selector)).setCurrentItem(15);
		page.findViewById(R.id.repeat_layout).performClick();
		Intent days = Run.next();
		// Monday to Friday
		shadowOf(page).receiveResult(days, 0x3e, null);
		page.findViewById(R.id.btn_save).performClick();
		assertTrue(page.isFinishing());
		lc.resume();
		assertTrue(until(list, "07:15").startsWith("07:15| " + list.getString(R.string.timer_poweroff) + "|" + list.getString(R.string.timer_week_workday) + "|"));
	}

	/** Smart temperature keeps the room at 24-27 degrees all day, every day; the room at 30 turns the air conditioner on to cool. */
	@Test
	public void userSetsSmartTemperature() throws Exception {
		Activity panel = control();
		tapSetting(settings(), R.string.smart_tempe);
		AirPlugSmartThermostatActivity page = Run.open(AirPlugSmartThermostatActivity.class, Run.next());
		page.findViewById(R.id.temperatureRl).performClick();
		wheels(page, 24 - 16, 27 - 16);
		page.findViewById(R.id.periodRl).performClick();
		wheels(page, 0, 0);
		Run.click(page.getWindow().getDecorView(), "Sun");
		Run.click(page.getWindow().getDecorView(), "Sat");
		assertTrue(shown(page).contains("|24|-27℃|0:00|"));
		page.findViewById(R.id.saveBtn).performClick();
		assertTrue(page.isFinishing());
		tab.get().getTabHost().setCurrentTabByTag(tab.get().getString(R.string.v3_tab_control));
		tab.pause().resume();
		Run.next();
		assertTrue(shown(panel), shown(panel).startsWith("27℃|27|℃|" + panel.getString(R.string.airplug_alarm_cold) + "|"));
	}

	/** On a plug whose timers only switch it, a period timer from 22:00 to 06:30 on Saturdays and Sundays. */
	@Test
	public void userAddsAPlainPeriodTimer() throws Exception {
		PlugRemote.plainTimers(sn);
		Activity panel = control();
		ActivityController<SmartSocketTimerListActivity> lc = Robolectric.buildActivity(SmartSocketTimerListActivity.class, tile(panel, 3)).setup();
		SmartSocketTimerListActivity list = lc.get();
		Run.next();
		list.findViewById(R.id.img_custom_title_btn2).performClick();
		Run.next();
		Intent edit = Run.pick(list.getString(R.string.appli_aper_timer_period));
		lc.pause();
		PeriodTimerEditActivity page = Run.open(PeriodTimerEditActivity.class, edit);
		page.findViewById(R.id.period_timer_on_layout).performClick();
		((WheelView) page.findViewById(R.id.period_timer_hour_on)).setCurrentItem(22);
		((WheelView) page.findViewById(R.id.period_timer_min_on)).setCurrentItem(0);
		page.findViewById(R.id.period_timer_on_layout).performClick();
		page.findViewById(R.id.period_timer_off_layout).performClick();
		((WheelView) page.findViewById(R.id.period_timer_hour_off)).setCurrentItem(6);
		((WheelView) page.findViewById(R.id.period_timer_min_off)).setCurrentItem(30);
		page.findViewById(R.id.period_timer_off_layout).performClick();
		page.findViewById(R.id.period_repeat_layout).performClick();
		Intent days = Run.next();
		TimerDaySelectActivity select = Run.open(TimerDaySelectActivity.class, days);
		select.findViewById(R.id.day_select_sat).performClick();
		select.findViewById(R.id.day_select_sun).performClick();
		// the title's back button closes the day page, which is not the only page of the app's task
		select.findViewById(R.id.Button_custom_title_back).performClick();
		assertTrue(select.isFinishing());
		assertNull(shadowOf(select.getApplication()).getNextStartedActivity());
		shadowOf(page).receiveResult(days, shadowOf(select).getResultCode(), null);
		assertTrue(shown(page).contains("|22:00 |Off|06:30 |Repeat|"));
		page.findViewById(R.id.period_timer_btn_save).performClick();
		assertTrue(page.isFinishing());
		lc.resume();
		String weekends = list.getString(R.string.timer_week_weekend);
		assertTrue(until(list, "22:00").startsWith("22:00| 22:00 " + list.getString(R.string.timer_poweron) + "|06:30|"
				+ list.getString(R.string.period_timer_cross_day) + "| 06:30 " + list.getString(R.string.timer_poweroff) + "|" + weekends + "|"));
	}

	/** The air conditioner's code set matched again from the plug's page leaves each of the page's tabs there once. */
	@Test
	public void matchingAgainKeepsEachTabOnce() throws Exception {
		PlugRemote.noCodeSet(sn);
		Activity panel = control();
		int tabs = tab.get().getTabWidget().getTabCount();
		SmartSocketEditInfoActivity edit = Run.open(SmartSocketEditInfoActivity.class, tile(panel, 1));
		Run.press(edit.findViewById(R.id.btn_begin_match));
		SmartSocketMatchActivity matching = Run.open(SmartSocketMatchActivity.class, Run.next());
		PlugRemote.pressRemoteKey(sn);
		Run.next();
		Run.pick(matching.getString(R.string.match_success_ok));
		assertEquals(tabs, tab.get().getTabWidget().getTabCount());
	}
}
