package com.galmevo.airplug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galmevo.common.DevCommDBHisHelper;
import com.galmevo.eplug.JnbInterElecMonthActivity;
import com.galmevo.eplug.JnbInterTabActivity;
import com.galmevo.stubs.AdvertServer;
import com.galmevo.stubs.PlugRemote;
import com.galmevo.stubs.ShadowCLib;
import com.ixnezo.clib.AirPlugHistoryItem;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.EplugPeriodTimer;
import com.ixnezo.clib.Timer;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.views.charts.ChartTemperHum;
import com.ixnezo.utils.wheel.WheelView;

import java.time.Duration;
import java.util.Calendar;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The plug's electricity, history and settings pages and the EPlug, from the home list on. */
@RunWith(RobolectricTestRunner.class)
public class PlugSettingsTest {
	private static final String PHONE = "13800138001";
	private static final String PASSWORD = "pass1234";

	@Before
	public void setUp() throws Exception {
		Run.fresh();
		ShadowCLib.addAccount(PHONE, PASSWORD);
	}

	/** The view showing this text (not as a group's heading), or null. */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.getId() != R.id.txt_item_title_left) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** The first view under v that answers a tap, or null. */
	private static View tappable(View v) {
		if (v.hasOnClickListeners()) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = tappable(((ViewGroup) v).getChildAt(i));
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** Taps the row of the list that shows this text, where the text is, as the list would lay it out. */
	private static void tapRow(ListView list, String text) {
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View t = find(a.getView(i, null, list), text);
			if (t != null) {
				click(t);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Taps a view as a finger would: the nearest view holding it that answers a tap takes it. */
	private static void click(View v) {
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/** The wall clock that the pages read, in seconds. */
	private static int today() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	@Test
	public void electricity() throws Exception {
		ShadowCLib.addDevice(PHONE, ShadowCLib.SUB_AIRPLUG, ShadowCLib.EXT_AIRPLUG);
		AirPlugTabActivity plug = Run.open(AirPlugTabActivity.class, Run.tap(Run.login(PHONE, PASSWORD), 0, 0));
		int handle = plug.getIntent().getIntExtra("handle", 0);
		// the air conditioner runs for 2 hours (switched as the control page does)
		CLib.ClSaAirCtrlPower(handle, true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
		TabHost tabs = plug.getTabHost();
		tabs.setCurrentTabByTag(plug.getString(R.string.v3_tab_eletric));
		Run.next();
		Activity elec = plug.getLocalActivityManager().getActivity(plug.getString(R.string.v3_tab_eletric));
		assertEquals("900.0", Run.text(elec, R.id.txtv_en_realpower_value));
		assertEquals("1.8", Run.text(elec, R.id.txtv_perio));
		// its detail counts the period from today, when the plug joined
		assertTrue(elec.findViewById(R.id.rel_elec_info).isShown());
		elec.findViewById(R.id.rel_elec_info).performClick();
		String since = Run.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.perid_time);
		assertTrue(since, since.startsWith(Timer.getTime(today(), "MM-dd ")) || since.startsWith(elec.getString(R.string.v3_electric_today)));
		assertEquals("1.8" + plug.getString(R.string.plug_kwh), Run.text(elec, R.id.txtv_month_total_power));
		for (int value : new int[] { R.id.txtv_en_realpower_value, R.id.txtv_month_total_power, R.id.txtv_perio }) {
			assertTrue(elec.findViewById(value).isShown() && elec.findViewById(value).getGlobalVisibleRect(new Rect()));
		}
		ListView months = elec.findViewById(R.id.list_months);
		assertEquals("1.8", Run.text(months.getAdapter().getView(0, null, months), R.id.txtv_elec_value));
		// the user sets the meter's adjustment to 1.2: it reads 20% more
		tabs.setCurrentTabByTag(plug.getString(R.string.v3_tab_intell));
		Run.next();
		Activity settings = plug.getLocalActivityManager().getActivity(plug.getString(R.string.v3_tab_intell));
		tapRow((ListView) settings.findViewById(R.id.lv_smart_settings), plug.getString(R.string.elec_manage));
		EleAdjustActivity adjust = Run.open(EleAdjustActivity.class, Run.next());
		tapRow((ListView) adjust.findViewById(R.id.listview_para), adjust.getString(R.string.ele_adjust));
		Dialog wheel = ShadowDialog.getLatestDialog();
		((WheelView) wheel.findViewById(R.id.dialog_wheel1)).setCurrentItem(7);
		find(wheel.getWindow().getDecorView(), adjust.getString(R.string.common_ok)).performClick();
		Run.next();
		assertEquals("1.2", Run.text(adjust, R.id.item_desc));
		// peak hours from 9:00 to 21:00, set on the dialog's wheels; the valley takes the rest of the day
		ListView rows = adjust.findViewById(R.id.listview_para);
		tapRow(rows, adjust.getString(R.string.v3_electric_hight));
		Dialog times = ShadowDialog.getLatestDialog();
		Run.next();
		((WheelView) times.findViewById(R.id.hour_selector_start)).setCurrentItem(9, true);
		((WheelView) times.findViewById(R.id.hour_selector_end)).setCurrentItem(21, true);
		Run.next();
		find(times.getWindow().getDecorView(), "\u786e\u5b9a").performClick();
		Run.next();
		assertEquals("09:00 - 21:00", Run.text(rows.getAdapter().getView(2, null, rows), R.id.item_desc));
		assertEquals("21:00 - 09:00", Run.text(rows.getAdapter().getView(3, null, rows), R.id.item_desc));
		adjust.finish();
		tabs.setCurrentTabByTag(plug.getString(R.string.v3_tab_eletric));
		Run.next();
		assertEquals("1080.0", Run.text(elec, R.id.txtv_en_realpower_value));
	}

	@Test
	public void peakHourWheelWaitsForTheFinger() throws Exception {
		ShadowCLib.addDevice(PHONE, ShadowCLib.SUB_AIRPLUG, ShadowCLib.EXT_AIRPLUG);
		AirPlugTabActivity plug = Run.open(AirPlugTabActivity.class, Run.tap(Run.login(PHONE, PASSWORD), 0, 0));
		plug.getTabHost().setCurrentTabByTag(plug.getString(R.string.v3_tab_intell));
		Run.next();
		Activity settings = plug.getLocalActivityManager().getActivity(plug.getString(R.string.v3_tab_intell));
		tapRow((ListView) settings.findViewById(R.id.lv_smart_settings), plug.getString(R.string.elec_manage));
		EleAdjustActivity adjust = Run.open(EleAdjustActivity.class, Run.next());
		tapRow((ListView) adjust.findViewById(R.id.listview_para), adjust.getString(R.string.v3_electric_hight));
		View times = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		Run.next();
		// a flick sets the start hour spinning, frame by frame as on a screen, and a finger stops it and holds it
		ShadowChoreographer.setPaused(true);
		WheelView hours = times.findViewById(R.id.hour_selector_start);
		for (int y = 300; y >= 100; y -= 50)
			touch(hours, y == 300 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, y);
		touch(hours, MotionEvent.ACTION_UP, 100);
		String begin = Run.text(times, R.id.txtv_begin_time);
		touch(hours, MotionEvent.ACTION_DOWN, 200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// until the finger lifts, the start hour is not taken
		assertEquals(begin, Run.text(times, R.id.txtv_begin_time));
		touch(hours, MotionEvent.ACTION_UP, 200);
		assertEquals(String.format("%02d:", hours.getCurrentItems()), Run.text(times, R.id.txtv_begin_time).substring(0, 3));
	}

	/** A finger's touch on v at this height, 20 ms after the last. */
	private static void touch(View v, int action, float y) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 50, y, 0));
	}

	@Test
	public void roomTemperatureCurve() throws Exception {
		ShadowCLib.addDevice(PHONE, ShadowCLib.SUB_AIRPLUG, ShadowCLib.EXT_AIRPLUG);
		AirPlugTabActivity plug = Run.open(AirPlugTabActivity.class, Run.tap(Run.login(PHONE, PASSWORD), 0, 0));
		CLib.ClSaAirCtrlPower(plug.getIntent().getIntExtra("handle", 0), true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(3));
		plug.findViewById(R.id.img_custom_title_btn2).performClick();
		ListView menu = (ListView) shadowOf(plug.getApplication()).getLatestPopupWindow().getContentView();
		tapRow(menu, plug.getString(R.string.curve_title));
		AirPlugCurveNewActivity curve = Run.open(AirPlugCurveNewActivity.class, Run.next());
		assertEquals("26", Run.text(curve, R.id.txt_temper));
		// the newest point of the room temperature the plug reported, 26 on an axis of 22 to 30
		ChartTemperHum chart = curve.findViewById(R.id.chart_temperhum);
		assertEquals(60f, ((float[][]) ReflectionHelpers.getField(chart, "mData"))[0][11], 0.01f);
		assertEquals("22\u2103", ((String[]) ReflectionHelpers.getField(chart, "mYLeftDesps"))[0]);
		// the room thermometer is set to read 2 degrees more
		curve.finish();
		plug.getTabHost().setCurrentTabByTag(plug.getString(R.string.v3_tab_intell));
		Run.next();
		Activity settings = plug.getLocalActivityManager().getActivity(plug.getString(R.string.v3_tab_intell));
		tapRow((ListView) settings.findViewById(R.id.lv_smart_settings), plug.getString(R.string.parameter_adjust));
		ParaAdjustActivity para = Run.open(ParaAdjustActivity.class, Run.next());
		assertEquals("26", Run.text(para, R.id.tempe_desc));
		para.findViewById(R.id.tempe_adjust_bar).performClick();
		Dialog wheel = ShadowDialog.getLatestDialog();
		Run.next();
		((WheelView) wheel.findViewById(R.id.dialog_wheel1)).setCurrentItem(7);
		find(wheel.getWindow().getDecorView(), para.getString(R.string.common_ok)).performClick();
		Run.next();
		assertEquals("28", Run.text(para, R.id.tempe_desc));
	}

	@Test
	public void history() throws Exception {
		long sn = ShadowCLib.addDevice(PHONE, ShadowCLib.SUB_AIRPLUG, ShadowCLib.EXT_AIRPLUG);
		AirPlugTabActivity plug = Run.open(AirPlugTabActivity.class, Run.tap(Run.login(PHONE, PASSWORD), 0, 0));
		int handle = plug.getIntent().getIntExtra("handle", 0);
		CLib.ClSaAirCtrlPower(handle, true);
		CLib.ClSaAirCtrlTemp(handle, (byte) 22);
		Run.next();
		plug.getTabHost().setCurrentTabByTag(plug.getString(R.string.gatelock_record));
		Activity his = plug.getLocalActivityManager().getActivity(plug.getString(R.string.gatelock_record));
		ExpandableListView list = his.findViewById(R.id.hr_list);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		// the page asks the device for its records in sections, and again after a while
		Run.until(() -> a.getGroupCount() > 0);
		assertEquals(1, a.getGroupCount());
		assertEquals(2, a.getChildrenCount(0));
		assertTrue(Run.text(a.getChildView(0, 0, false, null, list), R.id.hr_item_dsp).endsWith("22\u2103"));
		// listed under today's date
		assertEquals(Timer.getTime(today(), "dd MM E"), Run.text(his, R.id.hr_headtv_day) + " " + Run.text(his, R.id.hr_headtv_mouth) + " " + Run.text(his, R.id.hr_headtv_week));
		assertEquals(2, new DevCommDBHisHelper(plug).take(AirPlugHistoryItem.class, sn).size());
		// the next visit lists them from the phone's store before the device answers
		AirPlugHistoryActivity again = Robolectric.buildActivity(AirPlugHistoryActivity.class, his.getIntent()).setup().get();
		assertEquals(2, ((ExpandableListView) again.findViewById(R.id.hr_list)).getExpandableListAdapter().getChildrenCount(0));
		// switched off on the 1st of next month and on again on the 1st of the month after: a day of its own each
		Calendar c = Calendar.getInstance();
		long from = c.getTimeInMillis();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, 12);
		for (int i = 0; i < 2; i++) {
			c.add(Calendar.MONTH, 1);
			ShadowSystemClock.advanceBy(Duration.ofMillis(c.getTimeInMillis() - from));
			from = c.getTimeInMillis();
			CLib.ClSaAirCtrlPower(handle, i == 1);
		}
		ExpandableListAdapter later = ((ExpandableListView) Robolectric.buildActivity(AirPlugHistoryActivity.class, his.getIntent()).setup().get().findViewById(R.id.hr_list)).getExpandableListAdapter();
		Run.until(() -> later.getGroupCount() > 2);
		assertEquals(3, later.getGroupCount());
	}

	@Test
	public void eplug() throws Exception {
		ShadowCLib.addDevice(PHONE, ShadowCLib.SUB_EPLUG, ShadowCLib.EXT_EPLUG);
		JnbInterTabActivity plug = Run.open(JnbInterTabActivity.class, Run.tap(Run.login(PHONE, PASSWORD), 0, 0));
		Activity control = plug.getLocalActivityManager().getActivity(plug.getTabHost().getCurrentTabTag());
		assertEquals(View.VISIBLE, control.findViewById(R.id.btn_power_off).getVisibility());
		control.findViewById(R.id.rl_switch).performClick();
		// the page sends the last of quick taps 600 ms after it
		Thread.sleep(700);
		Run.next();
		assertEquals(View.VISIBLE, control.findViewById(R.id.btn_power_on).getVisibility());
		// its electricity tab shows the load it draws, and this month's page today's 0.3 kWh of 3 hours
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(3));
		Activity elec = Run.tab(plug, 1);
		assertEquals("100.0", Run.text(elec, R.id.txtv_en_realpower_value));
		ListView months = elec.findViewById(R.id.list_months);
		tappable(months.getAdapter().getView(0, null, months)).performClick();
		JnbInterElecMonthActivity month = Run.open(JnbInterElecMonthActivity.class, Run.next());
		assertEquals("0.3", Run.text(month, R.id.txtv_jnbinterelec_power));
		// 33 minutes on, today's 0.355 kWh reads 0.4
		month.finish();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(33));
		Run.back(elec);
		tappable(months.getAdapter().getView(0, null, months)).performClick();
		assertEquals("0.4", Run.text(Run.open(JnbInterElecMonthActivity.class, Run.next()), R.id.txtv_jnbinterelec_power));
		Activity settings = Run.tab(plug, 2);
		// its timers open from the settings tab: of two set earlier, one is turned off and the other deleted
		for (int hour : new int[] { 7, 22 }) {
			EplugPeriodTimer t = new EplugPeriodTimer();
			t.hour = hour;
			t.enable = t.onoff = true;
			t.duration = 60;
			t.modify(plug.getIntent().getIntExtra("handle", 0));
		}
		tapRow((ListView) settings.findViewById(R.id.lv_smart_settings), plug.getString(R.string.common_timer));
		SmartSocketTimerListActivity list = Run.open(SmartSocketTimerListActivity.class, Run.next());
		PlugControlTest.row(list, 0).findViewById(R.id.check_box).performClick();
		Run.next();
		PlugControlTest.row(list, 1).findViewById(R.id.rl_list_bar).performLongClick();
		Run.pick(list.getString(R.string.common_del_dev));
		// the open list shows the one left, off
		assertEquals(1, list.<ListView>findViewById(R.id.lv_timer_list).getAdapter().getCount());
		assertEquals("07:00", Run.text(PlugControlTest.row(list, 0), R.id.text_main_title));
		assertFalse(((CheckBox) PlugControlTest.row(list, 0).findViewById(R.id.check_box)).isChecked());
		tapRow((ListView) settings.findViewById(R.id.lv_smart_settings), plug.getString(R.string.dev_settings_info));
		com.galmevo.eplug.DevInfoActivity info = Run.open(com.galmevo.eplug.DevInfoActivity.class, Run.next());
		ListView rows = info.findViewById(R.id.list);
		assertNotNull(find(rows.getAdapter().getView(1, null, rows), "1.0.0(svn2180)"));
		// the page's refresh timer runs on its own thread until the page is closed
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(info);
	}

	@Test
	public void firmwareUpgrade() throws Exception {
		ShadowCLib.addDevice(PHONE, ShadowCLib.SUB_AIRPLUG, ShadowCLib.EXT_AIRPLUG);
		AdvertServer vendor = new AdvertServer();
		try {
			ShadowCLib.offerFirmware(ShadowCLib.SUB_AIRPLUG, "1.1.0", "2026-12-01", "Quieter relay",
					vendor.addFirmware("airplug-1.1.0.bin", new byte[4096]));
			AirPlugTabActivity plug = Run.open(AirPlugTabActivity.class, Run.tap(Run.login(PHONE, PASSWORD), 0, 0));
			// once the plug reports its state (here asked for by the electricity tab) the app asks the vendor for newer firmware
			plug.getTabHost().setCurrentTabByTag(plug.getString(R.string.v3_tab_eletric));
			Run.next();
			plug.getTabHost().setCurrentTabByTag(plug.getString(R.string.v3_tab_intell));
			Run.next();
			Activity settings = plug.getLocalActivityManager().getActivity(plug.getString(R.string.v3_tab_intell));
			ListView list = settings.findViewById(R.id.lv_smart_settings);
			assertNotNull(find(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list),
					String.format(plug.getString(R.string.wifi_newest_version), "1.1.0")));
			// the phone downloads the file from the vendor on its own thread and hands it to the plug
			tapRow(list, plug.getString(R.string.check_update));
			Run.until(() -> plug.getString(R.string.v3_upgrate_ok).equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(plug.getString(R.string.v3_upgrate_ok), ShadowToast.getTextOfLatestToast());
			tapRow(list, plug.getString(R.string.dev_settings_info));
			DevInfoActivity info = Run.open(DevInfoActivity.class, Run.next());
			ListView rows = info.findViewById(R.id.list);
			assertEquals("1.1.0(svn:2180)", Run.text(rows.getAdapter().getView(1, null, rows), R.id.list_devinfo_content_desp));
			InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(info);
		} finally {
			vendor.stop();
		}
	}

	@Test
	public void infoTellsAnHourOfUptime() throws Exception {
		ShadowCLib.addDevice(PHONE, ShadowCLib.SUB_AIRPLUG, ShadowCLib.EXT_AIRPLUG);
		long booted = SystemClock.uptimeMillis();
		AirPlugTabActivity plug = Run.open(AirPlugTabActivity.class, Run.tap(Run.login(PHONE, PASSWORD), 0, 0));
		plug.getTabHost().setCurrentTabByTag(plug.getString(R.string.v3_tab_intell));
		Run.next();
		Activity settings = plug.getLocalActivityManager().getActivity(plug.getString(R.string.v3_tab_intell));
		tapRow((ListView) settings.findViewById(R.id.lv_smart_settings), plug.getString(R.string.dev_settings_info));
		DevInfoActivity info = Run.open(DevInfoActivity.class, Run.next());
		ListView rows = info.findViewById(R.id.list);
		// an hour after the plug started, seven taps on its serial show the hidden rows, its uptime among them
		ShadowSystemClock.advanceBy(Duration.ofMillis(booted + 3600_000 - SystemClock.uptimeMillis()));
		for (int i = 0; i < 7; i++)
			rows.getAdapter().getView(0, null, rows).findViewById(R.id.RelativeLayout_list_devinfo_content).performClick();
		String uptime = null;
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			if (find(row, info.getString(R.string.intelcenter_online_time)) != null)
				uptime = Run.text(row, R.id.list_devinfo_content_desp);
		}
		assertEquals("1 hour0 min0 sec", uptime);
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(info);
	}

	@Test
	public void renameRefusesAnEmptyName() throws Exception {
		long sn = ShadowCLib.addDevice(PHONE, ShadowCLib.SUB_AIRPLUG, ShadowCLib.EXT_AIRPLUG);
		PlugRemote.noCodeSet(sn);
		AirPlugTabActivity plug = Run.open(AirPlugTabActivity.class, Run.tap(Run.login(PHONE, PASSWORD), 0, 0));
		int handle = plug.getIntent().getIntExtra("handle", 0);
		// the plug's power, while its air conditioner has no code set, opens its edit page
		Activity control = plug.getLocalActivityManager().getActivity(plug.getString(R.string.v3_tab_control));
		SmartSocketEditInfoActivity page = Run.open(SmartSocketEditInfoActivity.class, PlugControlTest.tile(control, 1));
		// the page opens with the plug's name and serial filled in, so its match button is on
		View match = page.findViewById(R.id.btn_begin_match);
		assertTrue(match.isShown() && match.isEnabled());
		Run.type(page, R.id.edit_socket_name, "");
		assertFalse(match.isEnabled());
		View other = page.findViewById(R.id.btn_otherway_match);
		assertTrue(other.isShown() && other.isEnabled());
		other.performClick();
		assertEquals(page.getString(R.string.sys_settings_nickname_desp), ShadowToast.getTextOfLatestToast());
		Run.type(page, R.id.edit_socket_name, "Bedroom AC");
		assertTrue(match.isEnabled());
		match.performClick();
		// the plug takes the name and the page goes on to match the air conditioner's code set
		SmartSocketMatchActivity matching = Run.open(SmartSocketMatchActivity.class, Run.next());
		assertEquals("Bedroom AC", MyUtils.getDevByHandle(handle, true).nickname);
		// the cloud matches the code set from a key of the air conditioner's remote, and the plug keeps it
		PlugRemote.pressRemoteKey(sn);
		Run.next();
		Run.pick(matching.getString(R.string.match_success_ok));
		assertTrue(matching.isFinishing());
		assertTrue(MyUtils.getDevByHandle(handle, true).airPlug.current_code_id != 0);
	}
}
