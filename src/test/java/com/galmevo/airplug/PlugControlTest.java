package com.galmevo.airplug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.galmevo.deviceslist.DevListFragment;
import com.galmevo.deviceslist.MainDevListActivity;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.galmevo.stubs.ShadowCLib;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.HorizontalWheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A phone user with an air conditioner plug at home opens it from the home list and controls it. */
@RunWith(RobolectricTestRunner.class)
public class PlugControlTest {
	private static final String PHONE = "13900139000";

	@Before
	public void setUp() throws Exception {
		Run.fresh();
		ShadowCLib.addAccount(PHONE, "pass1234");
		ShadowCLib.addDevice(PHONE, ShadowCLib.SUB_AIRPLUG, ShadowCLib.EXT_AIRPLUG);
	}

	/** Logs in and taps the plug in the home list, as a finger would; returns the page it opens. */
	private static Intent tapPlug() throws Exception {
		LinkageTabActivity tabs = Run.login(PHONE, "pass1234");
		MainDevListActivity list = (MainDevListActivity) tabs.getLocalActivityManager().getActivity("tab_dev");
		DevListFragment f = (DevListFragment) list.getSupportFragmentManager().findFragmentById(R.id.fragment_dev_list_content);
		View lv = list.findViewById(R.id.slv_main_dev_list);
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		f.onChildClick(null, null, 0, 0, 0);
		return Run.next();
	}

	/** The plug's control page (the first tab of its page). */
	private static Activity control() throws Exception {
		AirPlugTabActivity tab = Run.open(AirPlugTabActivity.class, tapPlug());
		return tab.getLocalActivityManager().getActivity(tab.getString(R.string.v3_tab_control));
	}

	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** The texts the page shows. */
	private static String shown(Activity page) {
		StringBuilder b = new StringBuilder();
		texts(page.getWindow().getDecorView(), b);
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

	/** Taps a tile of the control page's grid. */
	private static void tile(Activity page, int position) throws Exception {
		GridView grid = find(page.getWindow().getDecorView(), GridView.class);
		// the wheel's header row comes first
		grid.getAdapter().getView(grid.getNumColumns() + position, null, grid).performClick();
		Run.next();
	}

	/** Drags the temperature wheel by some steps, as a finger would. */
	private static void drag(Activity page, int steps) throws Exception {
		HorizontalWheelView wheel = find(page.getWindow().getDecorView(), HorizontalWheelView.class);
		wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 1, 0));
		wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, -steps * wheel.getWidth() / 5f, 1, 0));
		wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, -steps * wheel.getWidth() / 5f, 1, 0));
		Run.next();
	}

	/** The air conditioner goes on from the plug's page, then changes mode, fan speed and temperature. */
	@Test
	public void userControlsTheAirConditioner() throws Exception {
		Activity panel = control();
		assertTrue(shown(panel).contains(panel.getString(R.string.v3_board_power_down)));
		tile(panel, 1);
		String cold = panel.getString(R.string.airplug_alarm_cold);
		assertTrue(shown(panel), shown(panel).contains("|26|℃|" + cold + "|"));
		tile(panel, 4);
		tile(panel, 5);
		drag(panel, 2);
		// after the device's event the page shows what the plug reports
		assertTrue(shown(panel), shown(panel).startsWith("28℃|28|℃|" + panel.getString(R.string.airplug_alarm_hum) + "|"));
		assertEquals(3, MyUtils.getDevByHandle(panel.getIntent().getIntExtra("handle", 0), true).airPlug.wind);
	}
}
