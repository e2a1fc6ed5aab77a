package com.galmevo.airplug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galmevo.deviceslist.DevListFragment;
import com.galmevo.deviceslist.MainDevListActivity;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.galmevo.rf.RFGWTabActivity;
import com.galmevo.stubs.ShadowCLib;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.view.SwipeListView;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home list of a phone user whose home holds an AC plug, a socket and an RF gateway. */
@RunWith(RobolectricTestRunner.class)
public class HomeListTest {
	private static final String PHONE = "13800138000";
	private static final String PWD = "pass1234";

	private long plug;
	private long gateway;
	private LinkageTabActivity tabs;
	private SwipeListView list;

	@Before
	public void setUp() throws Exception {
		Run.fresh();
		ShadowCLib.addAccount(PHONE, PWD);
		plug = ShadowCLib.addDevice(PHONE, ShadowCLib.SUB_AIRPLUG, ShadowCLib.EXT_AIRPLUG);
		ShadowCLib.addDevice(PHONE, ShadowCLib.SUB_EPLUG, ShadowCLib.EXT_EPLUG);
		gateway = ShadowCLib.addDevice(PHONE, 30, 1);
	}

	/** Logs in and returns the device list of the home page, laid out as the phone draws it. */
	private SwipeListView home() throws Exception {
		tabs = Run.login(PHONE, PWD);
		MainDevListActivity devs = (MainDevListActivity) tabs.getLocalActivityManager().getActivity("tab_dev");
		for (Fragment f : devs.getSupportFragmentManager().getFragments())
			if (f instanceof DevListFragment)
				list = (SwipeListView) f.getView().findViewById(R.id.slv_main_dev_list);
		layout(tabs);
		return list;
	}

	/** Measures and lays out the page on a 1080x1920 screen (twice: the list expands its groups while drawn). */
	static void layout(Activity page) {
		View root = page.getWindow().getDecorView();
		for (int i = 0; i < 2; i++) {
			root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 1080, 1920);
			root.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		}
	}

	/** The drawn row of the child of this group. */
	private View row(int group, int child) {
		layout(tabs);
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		return list.getChildAt(flat - list.getFirstVisiblePosition());
	}

	/** A finger taps the row: down and up on it, as the list receives them. */
	private void tap(View row) {
		float y = row.getTop() + 20;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 300, y, 0));
	}

	/** The texts the view shows, each in brackets. */
	static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (v instanceof TextView)
			return "[" + ((TextView) v).getText() + "]";
		StringBuilder b = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	/** Clicks the shown view with this text (or the clickable view around it). */
	static void click(View root, String text) {
		View v = find(root, text);
		assertNotNull("no " + text + " in " + texts(root), v);
		while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView))
			v = (View) v.getParent();
		if (v.hasOnClickListeners())
			v.performClick();
		else {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			int pos = list.getPositionForView(v);
			list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
		}
	}

	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null)
				return f;
		}
		return null;
	}

	static EditText edit(View v) {
		if (v instanceof EditText)
			return (EditText) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText e = edit(((ViewGroup) v).getChildAt(i));
			if (e != null)
				return e;
		}
		return null;
	}

	/** The devices of the home as the stand-in holds it, by serial. */
	static Map<Long, DevInfo> homeDevs() {
		Map<Long, DevInfo> devs = new HashMap<>();
		for (DevInfo d : CLib.ClLkInfoGet().communities[0].dev)
			devs.put(d.sn, d);
		return devs;
	}

	static View dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d.getWindow().getDecorView();
	}

	@Test
	public void eachDeviceShowsOpensItsPageAndIsRenamedAndDeleted() throws Exception {
		home();
		String row = texts(row(0, 0));
		String tail = "[" + String.valueOf(plug).substring(8) + "]";
		assertTrue(row, row.contains(tail) && row.contains(tabs.getString(R.string.v3_board_power_down)));
		assertTrue(texts(row(2, 0)).contains(tabs.getString(R.string.sys_dev_state_online)));
		tap(row(0, 0));
		Intent page = Run.next();
		assertEquals(AirPlugTabActivity.class.getName(), page.getComponent().getClassName());

		// the row slid open: edit, rename
		// the row slid open: edit, rename; an empty name is asked for again
		click(row(0, 0), tabs.getString(R.string.common_edit));
		click(dialog(), tabs.getString(R.string.v3_list_long_rename2));
		click(dialog(), tabs.getString(R.string.common_ok));
		assertEquals(tabs.getString(R.string.slave_input_name), ShadowToast.getTextOfLatestToast());
		edit(dialog()).setText("Bedroom");
		click(dialog(), tabs.getString(R.string.common_ok));
		Run.next();
		assertTrue(texts(row(0, 0)).contains("[Bedroom]"));
		assertEquals("Bedroom", homeDevs().get(plug).nickname);

		click(row(0, 0), tabs.getString(R.string.common_del_dev));
		Run.next();
		assertFalse(homeDevs().containsKey(plug));
		assertFalse(texts(row(0, 0)).contains("[Bedroom]"));
		assertEquals(2, LinkageManager.getInstance().getCurCommunityDevs().size());
	}

	/**
	 * The home a phone (device account) login opens: the phone login of the app's login pages, then the
	 * list page they open for it. Its devices show and open; its left menu opens from the title and works.
	 */
	@Test
	public void phoneLoginHomeShowsDevicesAndItsMenuWorks() throws Exception {
		home();
		UserInfo user = new UserInfo();
		CLib.ClUserLogin(user, PHONE, PWD, 1);
		CLib.AddUser(user);
		Run.next();
		UIHelper.showWujiaListPage(tabs, user.UserHandle, true);
		WujiaListTabActivity w = Run.open(WujiaListTabActivity.class, Run.next());
		layout(w);
		View page = w.getWindow().getDecorView();
		String gw = "RF gateway [" + String.valueOf(gateway).substring(8) + "]";
		assertTrue(texts(page), texts(page).contains("[" + gw + "]"));
		// the row's bar takes the tap
		View row = find(page, gw);
		while (!(row.getParent() instanceof AdapterView))
			row = (View) row.getParent();
		row.findViewById(R.id.rel_list_defualt).performClick();
		Intent open = Run.next();
		assertEquals(RFGWTabActivity.class.getName(), open.getComponent().getClassName());

		w.findViewById(R.id.Button_custom_title_back).performClick();
		Run.next();
		layout(w);
		DrawerLayout drawer = (DrawerLayout) w.findViewById(R.id.DrawerLayout_main_tab_page_title);
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
		click(w.findViewById(R.id.ListView_main_page_more_menu), w.getString(R.string.page_change_password_title));
		open = Run.next();
		assertEquals(PhoneChangePwdActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(user.UserHandle, open.getIntExtra("handle", 0));
	}
}
