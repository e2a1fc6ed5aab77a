/*
 * Robolectric tests that drive the app's light pages with clicks and touches, then check the light
 * state that the device stubs keep. Each test starts from a fresh run with one phone account and
 * an RF gateway. It logs in, taps a device's row on the home list and opens the page from the
 * intent that tap started. After acting, it calls Run.next before asserting. pickFromPicture and
 * scene are shared steps for the lamps' tab pages, where tab 1 holds the picture, tab 2 the scenes
 * and tab 3 the settings.
 */
package com.galmevo.airplug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.galmevo.common.TimerEditActivity;
import com.galmevo.common.TimerListActivity;
import com.galmevo.ledelight.LedeTabActivity;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.galmevo.rf.dianwei.LightRemoteControl;
import com.galmevo.rf.light.RFLightStripRgbActivity;
import com.galmevo.rf.light.RFLightTabActivity;
import com.galmevo.stubs.RfGateway;
import com.galmevo.stubs.ShadowCLib;
import com.galmevo.stubs.WifiLamp;
import com.galmevo.yinsulight.YinsuLightTabActivity;
import com.galmevo.yinsulight.YinsuSmartSwitchActivity;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.LedeLampInfo;
import com.ixnezo.clib.LedeLampTimerInfo;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.YinsuLampState;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.StripDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The light pages a phone user opens from the home list: strip, picture colour, scenes and switches. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LightPagesTest {
	/**
	 * The account that setUp adds and that every test logs into; login must use this same pair.
	 */
	private static final String PHONE = "13900139001";
	private static final String PASSWORD = "pass1234";

	/**
	 * Serial of the RF gateway added in setUp; light and addRemote hang their devices on it, while
	 * the Wi-Fi lamp tests add their lamps to the account directly.
	 */
	private long gw;

	@Before
	public void setUp() throws Exception {
		// The gateway is added under PHONE, so it comes after the account.
		Run.fresh();
		ShadowCLib.addAccount(PHONE, PASSWORD);
		gw = ShadowCLib.addDevice(PHONE, RfGateway.SUB_RFGW, RfGateway.EXT_RFGW);
	}

	/** A light of this kind behind the gateway. */
	static RfGateway.Sub light(long gw, int lampType) {
		// The lamp type decides which page the home list opens: an RGB belt gets the strip page, a
		// white-and-colour lamp gets the tab page.
		RFLightState state = new RFLightState(0);
		state.lamp_type = lampType;
		return RfGateway.addSub(gw, Slave.ETYPE_IJ_RFDEV_LED_LAMP, state);
	}

	/**
	 * On the tab page's picture tab the user taps add, the gallery hands back a plain picture of
	 * this colour, and the user touches it.
	 */
	private static void pickFromPicture(Activity tab, int colour) throws Exception {
		// The picture tab's page; the add button is a field of the tab container, so it is read by
		// reflection.
		Activity page = Run.tab((ActivityGroup) tab, 1);
		((View) getField(tab, "imgvBtn2")).performClick();
		// Every intent the tab started is drained and only the last is kept, so the result below
		// answers the chooser and not an earlier page.
		Intent chooser = null; // the last page started: the picture chooser
		for (Intent i; (i = shadowOf(tab).getNextStartedActivity()) != null; ) {
			chooser = i;
		}
		// One flat colour across all 40 by 40 pixels means that any touched pixel yields that
		// colour. The picture is encoded as PNG because the content resolver serves bytes.
		Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		picture.eraseColor(colour);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://media/external/images/media/1");
		// When the picture page opens this URI, its content resolver returns the PNG bytes.
		shadowOf(page.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		// The result goes to the picture page rather than the tab, with the chooser intent as the
		// request it answers.
		shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
		Run.next();
		View view = page.getWindow().getDecorView();
		// A tap at the centre of the decor view: down, then up 50 ms later at the same point. For
		// rgb(200, 40, 10), the lamp should end with r=200, g=40, b=10.
		long now = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		Run.next();
	}

	@Test
	public void stripLightTakesAModeAndIsTurnedOff() throws Exception {
		RfGateway.Sub strip = light(gw, RFLightState.LIGHT_TYPE_RGB_BELT);
		LinkageTabActivity home = Run.login(PHONE, PASSWORD);
		RFLightStripRgbActivity page = Run.open(RFLightStripRgbActivity.class, Run.tap(home, strip.sn));
		page.findViewById(R.id.rf_light_strip_flash).performClick();
		Run.next();
		// The sub's state is read back as an RFLightState after the flash button's command has
		// gone through.
		assertEquals(0x55, ((RFLightState) strip.state).modeId);
		page.findViewById(R.id.rf_light_strip_power).performClick();
		Run.next();
		assertFalse(((RFLightState) strip.state).power);
	}

	@Test
	public void rfLightTakesAColourFromAPickedPicture() throws Exception {
		RfGateway.Sub lamp = light(gw, RFLightState.LIGHT_TYPE_WC_AND_RGB);
		LinkageTabActivity home = Run.login(PHONE, PASSWORD);
		RFLightTabActivity tab = Run.open(RFLightTabActivity.class, Run.tap(home, lamp.sn));
		pickFromPicture(tab, Color.rgb(200, 40, 10));
		RFLightState state = (RFLightState) lamp.state;
		assertEquals(200, state.r);
		assertEquals(40, state.g);
		assertEquals(10, state.b);
	}

	@Test
	public void ledeLampTakesAPictureColourAndAScene() throws Exception {
		// This Wi-Fi lamp belongs to the account directly, not to the gateway.
		long sn = ShadowCLib.addDevice(PHONE, WifiLamp.SUB_LEDE, WifiLamp.EXT_LEDE);
		LinkageTabActivity home = Run.login(PHONE, PASSWORD);
		LedeTabActivity tab = Run.open(LedeTabActivity.class, Run.tap(home, sn));
		pickFromPicture(tab, Color.rgb(10, 120, 250));
		LedeLampInfo lamp = (LedeLampInfo) WifiLamp.state(sn);
		assertEquals(Color.rgb(10, 120, 250), Color.rgb(lamp.r, lamp.g, lamp.b));
		// The fourth scene row (index 3) is expected to set modeId 4.
		scene(tab, 3);
		assertEquals(4, ((LedeLampInfo) WifiLamp.state(sn)).modeId);
		// the settings tab's timers: one added through its edit page is listed, then deleted from the list
		Activity settings = Run.tab(tab, 3);
		// The timer row is found by its label text on the settings tab, and its click opens the
		// timer list.
		Run.click(settings.getWindow().getDecorView(), settings.getString(R.string.common_timer));
		TimerListActivity timers = Run.open(TimerListActivity.class, Run.next());
		// With no timers yet, the list shows its empty view, whose add control opens the edit
		// page.
		Run.press(timers.findViewById(R.id.rl_timer_empty_style_onoff));
		TimerEditActivity edit = Run.open(TimerEditActivity.class, Run.next());
		Run.press(Run.find(edit.getWindow().getDecorView(), edit.getString(R.string.common_save)));
		Run.next();
		// Back on the list page before its rows are read.
		Run.back(timers);
		Run.next();
		// The first of the lamp's stored timers is the one just saved. The list shows its time as
		// two-digit hour and minute, so 7 and 5 read "07:05".
		LedeLampTimerInfo kept = ((LedeLampInfo) WifiLamp.state(sn)).lampTimers[0];
		ListView list = timers.findViewById(R.id.swipe_list);
		assertEquals(String.format("%02d:%02d", kept.hour, kept.minute), Run.text(list.getChildAt(0), R.id.timer_time));
		// The row's slide control deletes the timer. Afterwards the empty view is shown again and
		// the lamp keeps no timers.
		Run.press(list.getChildAt(0).findViewById(R.id.rl_slide_container2));
		Run.next();
		assertTrue(timers.findViewById(R.id.rl_timer_empty).isShown());
		assertEquals(0, ((LedeLampInfo) WifiLamp.state(sn)).lampTimers.length);
	}

	@Test
	public void timerPageOfALampJustRemovedCloses() throws Exception {
		long sn = ShadowCLib.addDevice(PHONE, WifiLamp.SUB_LEDE, WifiLamp.EXT_LEDE);
		LinkageTabActivity home = Run.login(PHONE, PASSWORD);
		LedeTabActivity tab = Run.open(LedeTabActivity.class, Run.tap(home, sn));
		Activity settings = Run.tab(tab, 3);
		Run.click(settings.getWindow().getDecorView(), settings.getString(R.string.common_timer));
		TimerListActivity timers = Run.open(TimerListActivity.class, Run.next());
		Run.press(timers.findViewById(R.id.rl_timer_empty_style_onoff));
		// The edit page's intent is taken but not yet started, so the lamp can be removed first.
		Intent add = Run.next();
		// the lamp is taken out of the home (from another phone) just before its timer page opens
		LinkageManager family = LinkageManager.getInstance();
		// Removes the lamp by serial from the current community, as another phone would.
		CLib.ClLkCommunityDelDev(family.getCurrentCommunityHandle(), family.getCurrentCommunityId(), new long[] { sn }, (byte) 0);
		Run.next();
		// a page that finishes in onCreate is not started, as Android does
		TimerEditActivity edit = Robolectric.buildActivity(TimerEditActivity.class, add).create().get();
		assertEquals(edit.getString(R.string.timer_edit_timer_null), ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());
	}

	@Test
	public void yinsuLampTakesAPictureColourAndAScene() throws Exception {
		long sn = ShadowCLib.addDevice(PHONE, WifiLamp.SUB_YINSU, WifiLamp.EXT_YINSU);
		LinkageTabActivity home = Run.login(PHONE, PASSWORD);
		YinsuLightTabActivity tab = Run.open(YinsuLightTabActivity.class, Run.tap(home, sn));
		pickFromPicture(tab, Color.rgb(10, 120, 250));
		YinsuLampState lamp = (YinsuLampState) WifiLamp.state(sn);
		assertEquals(Color.rgb(10, 120, 250), Color.rgb(lamp.r, lamp.g, lamp.b));
		// The ninth scene row (index 8) is expected to set the moonlight mode.
		scene(tab, 8);
		assertEquals(RFLightState.RF_LIGHT_MODEID_MOONLIGHT, ((YinsuLampState) WifiLamp.state(sn)).modeId);
	}

	/** On the tab page's scene tab the user taps the scene in this row. */
	private static void scene(Activity tab, int row) throws Exception {
		// The scene tab's list, read by reflection. getView builds a fresh row, and its first
		// child takes the click.
		ListView list = (ListView) getField(Run.tab((ActivityGroup) tab, 2), "listView");
		((ViewGroup) list.getAdapter().getView(row, null, list)).getChildAt(0).performClick();
		Run.next();
	}

	@Test
	public void yinsuSwitchLampIsTurnedOff() throws Exception {
		long sn = ShadowCLib.addDevice(PHONE, WifiLamp.SUB_YINSU, WifiLamp.EXT_YINSU);
		YinsuLampState state = new YinsuLampState(0);
		state.lamp_type = RFLightState.LIGHT_TYPE_SMART_SWITCH;
		// The lamp is seeded as a smart switch before login, so the home list opens the switch
		// page for it.
		WifiLamp.seed(sn, state);
		LinkageTabActivity home = Run.login(PHONE, PASSWORD);
		YinsuSmartSwitchActivity page = Run.open(YinsuSmartSwitchActivity.class, Run.tap(home, sn));
		page.findViewById(R.id.img_rf_light_sw_power).performClick();
		Run.next();
		assertFalse(((YinsuLampState) WifiLamp.state(sn)).power);
	}

	@Test
	public void lampRemoteTurnsItsLampsOff() throws Exception {
		RfGateway.Sub lamp = light(gw, RFLightState.LIGHT_TYPE_WC_AND_RGB);
		// Remote 5 controls this lamp; tapping 5 on the home list opens the remote's page.
		RfGateway.addRemote(gw, 5, lamp);
		LinkageTabActivity home = Run.login(PHONE, PASSWORD);
		LightRemoteControl page = Run.open(LightRemoteControl.class, Run.tap(home, 5));
		page.findViewById(R.id.lede_rmt_ctrl_power).performClick();
		Run.next();
		assertFalse(((RFLightState) lamp.state).power);
		page.findViewById(R.id.lede_rmt_ctrl_a).performClick();
		// Key A starts the RF light tab page and passes the remote's id 5 to it.
		Intent key = Run.next();
		assertEquals(RFLightTabActivity.class.getName(), key.getComponent().getClassName());
		assertEquals(5, key.getIntExtra("remote_control_id", 0));
		ExpandableListView list = page.findViewById(R.id.ExpandableListView_page_equipment_list);
		// The first lamp row under the first group; its third slide control opens the actions
		// dialog.
		list.getExpandableListAdapter().getChildView(0, 0, true, null, list).findViewById(R.id.slide_img3_container).performClick();
		StripDialog actions = (StripDialog) ShadowDialog.getLatestDialog();
		((StripDialog.ItemOnClickListener) getField(actions, "clickListener")).onItemClick(actions, page.getString(R.string.v3_list_long_rename2), 0);
		CustomSlidDialog name = (CustomSlidDialog) ShadowDialog.getLatestDialog();
		// An empty name goes first, then "Desk". The toast checked below belongs to the empty
		// entry, and the lamp keeps the second name.
		for (String typed : new String[] { "", "Desk" }) {
			name.getEditView().setText(typed);
			name.findViewById(R.id.custom_dialog_btn_ok).performClick();
			Run.next();
		}
		assertEquals(page.getString(R.string.slave_input_name), ShadowToast.getTextOfLatestToast());
		assertEquals("Desk", lamp.name);
	}
}
