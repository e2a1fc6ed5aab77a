package com.galmevo.airplug;

import static org.junit.Assert.assertArrayEquals;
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


import com.galmevo.deviceslist.DevClassicListActivity;
import com.galmevo.deviceslist.DevListFragment;
import com.galmevo.deviceslist.MainDevListActivity;
import com.galmevo.deviceslist.shortcut.ShortcutEditActivity;
import com.galmevo.deviceslist.shortcut.ShortcutEditNameAvtivity;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.label.CommDevListActivity;
import com.galmevo.linkage.label.LabelCreateOrEditActivity;
import com.galmevo.linkage.label.LabelDevListActivity;
import com.galmevo.linkage.label.LabelListActivity;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.galmevo.rf.RFAddGroupActivity;
import com.galmevo.rf.RFGWTabActivity;
import com.galmevo.rf.RFGroupInfoActivity;
import com.galmevo.rf.dianwei.LightSmartSwitchActivity;
import com.galmevo.stubs.RfGateway;
import com.galmevo.stubs.ShadowCLib;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.ClibLnkgLabel;
import com.ixnezo.clib.ClibLnkgShortcut;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFLightState;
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
	private MainDevListActivity devs;
	private SwipeListView list;

	@Before
	public void setUp() throws Exception {
		Run.fresh();
		ShadowCLib.addAccount(PHONE, PWD);
		plug = ShadowCLib.addDevice(PHONE, ShadowCLib.SUB_AIRPLUG, ShadowCLib.EXT_AIRPLUG);
		ShadowCLib.addDevice(PHONE, ShadowCLib.SUB_EPLUG, ShadowCLib.EXT_EPLUG);
		gateway = ShadowCLib.addDevice(PHONE, RfGateway.SUB_RFGW, RfGateway.EXT_RFGW);
	}

	/** Logs in and returns the device list of the home page, laid out as the phone draws it. */
	private SwipeListView home() throws Exception {
		tabs = Run.login(PHONE, PWD);
		devs = (MainDevListActivity) tabs.getLocalActivityManager().getActivity("tab_dev");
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

	/** A finger taps the row: down and up on it, as its list receives them. */
	static void tap(View row) {
		ViewGroup list = (ViewGroup) row.getParent();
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
		assertEquals(homeDevs().get(plug).handle, page.getIntExtra("handle", 0));

		// the row slid open: edit, rename
		// the row slid open: edit, rename; an empty name is asked for again
		click(row(0, 0), tabs.getString(R.string.common_edit));
		click(dialog(), tabs.getString(R.string.v3_list_long_rename2));
		click(dialog(), tabs.getString(R.string.common_ok));
		assertEquals(tabs.getString(R.string.slave_input_name), ShadowToast.getTextOfLatestToast());
		// twelve Chinese characters are 36 bytes as the library counts them, past its 32
		EditText name = Run.find(dialog(), EditText.class);
		name.setText("客厅".repeat(6));
		assertEquals(tabs.getString(R.string.edt_nickname_long), ShadowToast.getTextOfLatestToast());
		assertEquals("", name.getText().toString());
		name.setText("Bedroom");
		click(dialog(), tabs.getString(R.string.common_ok));
		Run.next();
		assertTrue(texts(row(0, 0)).contains("[Bedroom]"));
		assertEquals("Bedroom", homeDevs().get(plug).nickname);

		// a device that reports linkage support is deleted only once the user confirms
		click(row(0, 0), tabs.getString(R.string.common_del_dev));
		click(dialog(), tabs.getString(R.string.common_ok));
		Run.next();
		assertFalse(homeDevs().containsKey(plug));
		assertFalse(texts(row(0, 0)).contains("[Bedroom]"));
		assertEquals(2, LinkageManager.getInstance().getCurCommunityDevs().size());
	}

	/** The plug's page opened after the plug was deleted (a notice tapped late) closes at once. */
	@Test
	public void aDeletedPlugsPageCloses() throws Exception {
		home();
		Intent page = Run.tap(tabs, 0, 0);
		click(row(0, 0), tabs.getString(R.string.common_del_dev));
		click(dialog(), tabs.getString(R.string.common_ok));
		Run.next();
		assertTrue(Run.open(AirPlugTabActivity.class, page).isFinishing());
	}

	private UserInfo phoneUser;

	/** The home page that the login pages open after a phone (CLib) login: they log in and open it with the login's handle. */
	private WujiaListTabActivity wujia() throws Exception {
		home();
		phoneUser = new UserInfo();
		CLib.ClUserLogin(phoneUser, PHONE, PWD, 1);
		CLib.AddUser(phoneUser);
		Run.next();
		UIHelper.showWujiaListPage(tabs, phoneUser.UserHandle, true);
		WujiaListTabActivity w = Run.open(WujiaListTabActivity.class, Run.next());
		layout(w);
		return w;
	}

	/** The list row that holds this view. */
	static View rowOf(View v) {
		while (!(v.getParent() instanceof AdapterView))
			v = (View) v.getParent();
		return v;
	}

	/**
	 * The home a phone (device account) login opens: the phone login of the app's login pages, then the
	 * list page they open for it. Its devices show and open; its left menu opens from the title and works.
	 */
	@Test
	public void phoneLoginHomeShowsDevicesAndItsMenuWorks() throws Exception {
		WujiaListTabActivity w = wujia();
		View page = w.getWindow().getDecorView();
		String gw = "RF gateway [" + String.valueOf(gateway).substring(8) + "]";
		assertTrue(texts(page), texts(page).contains("[" + gw + "]"));
		// the row's bar takes the tap
		rowOf(find(page, gw)).findViewById(R.id.rel_list_defualt).performClick();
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
		assertEquals(phoneUser.UserHandle, open.getIntExtra("handle", 0));
	}

	/**
	 * A label made from a device's label page holds that device; the label tab of the home lists
	 * it, and opening it lists only its devices. A second label of the same name is refused. The
	 * label is deleted from its row.
	 */
	@Test
	public void aLabelMadeForADeviceFiltersTheList() throws Exception {
		WujiaListTabActivity w = wujia();
		View page = w.getWindow().getDecorView();
		click(rowOf(find(page, "AC remote plug [" + String.valueOf(plug).substring(8) + "]")), w.getString(R.string.common_edit));
		click(dialog(), w.getString(R.string.label_edit));
		LabelListActivity devLabels = Run.open(LabelListActivity.class, Run.next());
		devLabels.findViewById(R.id.img_custom_title_btn2).performClick();
		Intent create = Run.next();
		LabelCreateOrEditActivity name = Run.open(LabelCreateOrEditActivity.class, create);
		EditText edit = Run.find(name.findViewById(R.id.clearable_create_label_name), EditText.class);
		edit.setText(" Upstairs ");
		name.findViewById(R.id.btn_label_next_or_ok).performClick();
		Run.next();
		assertTrue(name.isFinishing());
		Run.back(devLabels);
		shadowOf(devLabels).receiveResult(create, Activity.RESULT_OK, shadowOf(name).getResultIntent());
		devLabels.findViewById(R.id.btn_label_sure).performClick();
		Run.next();
		assertTrue(devLabels.isFinishing());
		ClibLnkgLabel label = CLib.ClLkInfoGet().communities[0].lables[0];
		assertEquals("Upstairs", label.name);
		assertArrayEquals(new long[] { plug }, label.sn_list);

		// the same name again gets the page's message
		name = Run.open(LabelCreateOrEditActivity.class, create);
		Run.find(name.findViewById(R.id.clearable_create_label_name), EditText.class).setText("Upstairs");
		name.findViewById(R.id.btn_label_next_or_ok).performClick();
		assertEquals(name.getString(R.string.label_create_exist), ShadowToast.getTextOfLatestToast());

		tabs.getTabHost().setCurrentTab(1);
		Run.next();
		Activity labels = tabs.getLocalActivityManager().getActivity("tab_label");
		layout(tabs);
		// the new label is the last row: the user scrolls down to it
		ExpandableListView rows = (ExpandableListView) labels.findViewById(R.id.SwipeListView_label_list);
		rows.setSelection(rows.getCount() - 1);
		layout(tabs);
		tap(rowOf(find(labels.getWindow().getDecorView(), "Upstairs")));
		LabelDevListActivity devs = Run.open(LabelDevListActivity.class, Run.next());
		layout(devs);
		String shown = texts(devs.getWindow().getDecorView());
		assertTrue(shown, shown.contains(String.valueOf(plug).substring(8)) && !shown.contains("RF gateway"));

		// back on the label tab, the label's row slid open: delete
		Run.back(labels);
		click(rowOf(find(labels.getWindow().getDecorView(), "Upstairs")), labels.getString(R.string.common_del_dev));
		Run.next();
		assertEquals(labels.getString(R.string.label_delete_success), ShadowToast.getTextOfLatestToast());
		assertEquals(0, CLib.ClLkInfoGet().communities[0].lables.length);
	}

	/** A free shortcut key of the home list gets devices and a name; the key then shows the name and runs. */
	@Test
	public void aShortcutKeyIsSetFromTheList() throws Exception {
		home();
		View key = devs.findViewById(R.id.ll_main_list_quick_btn_a);
		assertEquals("[+][" + devs.getString(R.string.quick_btn_def_name) + "]", texts(key));
		key.performClick();
		ShortcutEditActivity pick = Run.open(ShortcutEditActivity.class, Run.next());
		layout(pick);
		View page = pick.getWindow().getDecorView();
		click(page, pick.getString(R.string.common_next));
		assertEquals(pick.getString(R.string.quick_btn_edit_no_sel_tips), ShadowToast.getTextOfLatestToast());
		click(page, "AC remote plug [" + String.valueOf(plug).substring(8) + "]");
		click(page, pick.getString(R.string.common_next));
		ShortcutEditNameAvtivity name = Run.open(ShortcutEditNameAvtivity.class, Run.next());
		Run.find(name.findViewById(R.id.clearable_quick_btn_edit_name), EditText.class).setText("Sleep");
		name.findViewById(R.id.btn_quick_btn_edit_name_finish).performClick();
		Run.next();
		assertTrue(name.isFinishing());
		ClibLnkgShortcut a = CLib.ClLkInfoGet().communities[0].la_sc_key[0];
		assertTrue(a.enable && "Sleep".equals(a.name) && a.rule_id != 0);
		Run.back(devs);
		Run.next();
		assertEquals("[Sleep]", texts(key));
		// the key brings back the plug's state it was set with (off) once the plug is switched on
		click(row(0, 0), tabs.getString(R.string.timer_poweron));
		Run.next();
		assertTrue(homeDevs().get(plug).airPlug.onoff);
		key.performClick();
		Run.next();
		assertEquals(devs.getString(R.string.quick_btn_execute_success), ShadowToast.getTextOfLatestToast());
		assertFalse(homeDevs().get(plug).airPlug.onoff);
	}

	/**
	 * The statistics pager above the list counts the devices of each kind and the working ones; a
	 * plug switched on from its row counts as working. Tapping its circle lists that page's devices.
	 */
	@Test
	public void statisticsCountDevicesByKindAndListThem() throws Exception {
		home();
		View stat = devs.findViewById(R.id.fragment_main_dev_list_statistic);
		String temp = "[" + devs.getString(R.string.dev_stat_type_temp_ctrl) + "]";
		assertTrue(texts(stat), texts(stat).contains(temp + "[0 working][of 1]"));
		click(row(0, 0), tabs.getString(R.string.timer_poweron));
		Run.next();
		layout(tabs);
		assertTrue(texts(stat), texts(stat).contains(temp + "[1 working][of 1]"));

		// a finger on the circle, through the list's mask above it
		int[] at = new int[2], from = new int[2];
		View circle = devs.findViewById(R.id.cwv_circle_wave);
		circle.getLocationOnScreen(at);
		View mask = devs.findViewById(R.id.view_main_dev_list_mask);
		mask.getLocationOnScreen(from);
		float x = at[0] + circle.getWidth() / 2 - from[0], y = at[1] + circle.getHeight() / 2 - from[1];
		mask.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		mask.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		Intent open = Run.next();
		CommDevListActivity kind = Run.open(CommDevListActivity.class, open);
		layout(kind);
		String shown = texts(kind.getWindow().getDecorView());
		boolean tempPage = open.getStringExtra("title").equals(devs.getString(R.string.dev_stat_type_temp_ctrl));
		assertEquals(tempPage, shown.contains("AC remote plug"));
		assertEquals(!tempPage, shown.contains("Smart socket") && shown.contains("RF gateway"));
	}

	/** Three sockets make a group row in the list; tapping it opens the list of that kind alone. By gateway, a gateway with a short name and a device of an unknown kind opens its own list. */
	@Test
	public void aGroupRowOpensTheDevicesOfItsKind() throws Exception {
		ShadowCLib.addDevice(PHONE, ShadowCLib.SUB_EPLUG, ShadowCLib.EXT_EPLUG);
		ShadowCLib.addDevice(PHONE, ShadowCLib.SUB_EPLUG, ShadowCLib.EXT_EPLUG);
		// the gateway also holds a device of a kind this app doesn't know
		RfGateway.addSub(gateway, 0x7d, null);
		home();
		layout(tabs);
		View group = rowOf(find(list, "Smart socket"));
		assertTrue(texts(group), texts(group).contains(devs.getString(R.string.sys_dev_state_online) + " 3/3"));
		tap(group);
		DevClassicListActivity kind = Run.open(DevClassicListActivity.class, Run.next());
		layout(kind);
		String shown = texts(kind.getWindow().getDecorView());
		assertEquals(shown, 3, shown.split("Smart socket \\[").length - 1);
		assertFalse(shown.contains("AC remote plug"));

		// the list by gateway: the gateway, renamed "Hub", opens its own list
		Run.back(devs);
		Run.next();
		layout(tabs);
		click(rowOf(find(list, "RF gateway [" + String.valueOf(gateway).substring(8) + "]")), tabs.getString(R.string.common_edit));
		click(dialog(), tabs.getString(R.string.v3_list_long_rename2));
		Run.find(dialog(), EditText.class).setText("Hub");
		click(dialog(), tabs.getString(R.string.common_ok));
		Run.next();
		Run.press(list.findViewById(R.id.btn_switch_right));
		layout(tabs);
		tap(rowOf(find(list, "Hub")));
		assertTrue(Run.next().getStringExtra("name").endsWith("[Hub]"));
	}

	/** Two of the gateway's lights make a named group (an empty one gets the page's message); its info page shows them, its own page turns both off. */
	@Test
	public void aGroupOfTheGatewaysLightsIsMadeAndShown() throws Exception {
		RfGateway.Sub hall = LightPagesTest.light(gateway, RFLightState.LIGHT_TYPE_SMART_SWITCH);
		RfGateway.Sub desk = LightPagesTest.light(gateway, RFLightState.LIGHT_TYPE_SMART_SWITCH);
		hall.name = "Hall lamp";
		desk.name = "Desk lamp";
		WujiaListTabActivity w = wujia();
		w.getTabHost().setCurrentTab(1);
		Run.next();
		w.findViewById(R.id.img_custom_title_btn2).performClick();
		RFAddGroupActivity add = Run.open(RFAddGroupActivity.class, Run.next());
		layout(add);
		View page = add.getWindow().getDecorView();
		add.findViewById(R.id.btn_save_group).performClick();
		assertEquals(add.getString(R.string.group_empty_alert_toast), ShadowToast.getTextOfLatestToast());
		click(page, add.getString(R.string.group_type_led));
		Run.find(dialog(), EditText.class).setText("Hall");
		click(dialog(), add.getString(R.string.common_ok));
		click(page, "Hall lamp");
		click(page, "Desk lamp");
		add.findViewById(R.id.btn_save_group).performClick();
		Run.next();
		assertTrue(add.isFinishing());
		// back on the group tab, it lists the group; its row slid open shows the group's lights
		Run.back(w.getLocalActivityManager().getCurrentActivity());
		layout(w);
		click(rowOf(find(w.getWindow().getDecorView(), "Hall")), w.getString(R.string.htl_guide_look_sn_watch));
		Activity info = Run.open(RFGroupInfoActivity.class, Run.next());
		layout(info);
		String shown = texts(info.getWindow().getDecorView());
		assertTrue(shown, shown.contains("[Hall lamp]") && shown.contains("[Desk lamp]"));
		rowOf(find(w.getWindow().getDecorView(), "Hall")).findViewById(R.id.rel_list_defualt).performClick();
		LightSmartSwitchActivity group = Run.open(LightSmartSwitchActivity.class, Run.next());
		group.findViewById(R.id.img_rf_light_sw_power).performClick();
		Run.next();
		assertFalse(((RFLightState) hall.state).power || ((RFLightState) desk.state).power);
	}
}
