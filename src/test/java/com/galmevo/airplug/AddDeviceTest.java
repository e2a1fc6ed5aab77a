/*
 * Robolectric tests drive the device-adding pages from a fresh start with one phone account. They
 * open the Intents that `Run.next` hands back and check toasts and what `LinkageManager` and
 * `ShadowCLib` hold afterwards. `wifi` sets the phone's current Wi-Fi through the shadow
 * `WifiManager`, and `tapEmptyHome` touches the empty home's circle. `openLanDevice` and `listed`
 * find devices in the home list by their label's `devType`. The diagnosis tests send logs to a
 * local `AdvertServer` or to an unreachable address, chosen through the airplug.server system
 * property.
 */
package com.galmevo.airplug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.airplug.detect.DetectActivity;
import com.galmevo.airplug.detect.DetectResult;
import com.galmevo.airplug.smartsettings.SmartSettingsItem;
import com.galmevo.linkage.label.DevLabelItem;
import com.galmevo.linkage.menu.MenuItem;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.eplug.JnbInterTabActivity;
import com.galmevo.ledelight.LedeTabActivity;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.galmevo.stubs.AdvertServer;
import com.galmevo.stubs.RfGateway;
import com.galmevo.stubs.ShadowCLib;
import com.galmevo.stubs.WifiLamp;
import com.ixnezo.utils.MyUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipInputStream;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * A phone user adds a plug and an RF gateway to the home (smart config, a device found on the LAN
 * with its password, a scanned label), moves a light to another Wi-Fi, and runs the network
 * diagnosis, whose log is zipped and sent.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {
	private static final String PHONE = "13800138000";
	private static final String PASSWORD = "pass1234";

	@Before
	public void setUp() throws Exception {
		Run.fresh();
		ShadowCLib.addAccount(PHONE, PASSWORD);
		// `inView` is a static field that `theScannedLabelFillsTheSerial` sets, so it would
		// otherwise carry over into the next test.
		CaptureActivity.inView = null;
	}

	/**
	 * Turns Wi-Fi on and sets a connection with this SSID; the info is returned so a caller can
	 * change it further, as the light test does with its frequency.
	 */
	private static WifiInfo wifi(String ssid) {
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(wm).setConnectionInfo(info);
		return info;
	}

	/** The empty home's circle leads to adding a device. */
	private static Intent tapEmptyHome(LinkageTabActivity home) throws Exception {
		// The device list is a separate activity hosted in the home's tab, reached by its
		// "tab_dev" id.
		Activity list = home.getLocalActivityManager().getActivity("tab_dev");
		View mask = list.findViewById(R.id.view_main_dev_list_mask);
		View wave = list.findViewById(R.id.cwv_circle_wave);
		int[] w = new int[2];
		int[] m = new int[2];
		wave.getLocationOnScreen(w);
		mask.getLocationOnScreen(m);
		// Touch coordinates are relative to the view that gets the event, so the circle's centre
		// on screen is taken back into the mask's frame. For example, a circle at (100, 300) sized
		// 200x200 over a mask at (0, 250) gives (200, 150).
		float x = w[0] + wave.getWidth() / 2 - m[0];
		float y = w[1] + wave.getHeight() / 2 - m[1];
		// The touch goes to the mask, which covers the circle.
		tap(mask, x, y);
		return Run.next();
	}

	private static void tap(View v, float x, float y) {
		// A down and an up at the same point and time, with no meta state, make a tap.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void smartConfigNeedsAWifiName() throws Exception {
		wifi("Home");
		// the network the phone is on is saved under an empty name
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration saved = new WifiConfiguration();
		saved.SSID = "\"\"";
		// The current connection's network id now points at the saved configuration with the empty
		// name.
		shadowOf(wm.getConnectionInfo()).setNetworkId(wm.addNetwork(saved));
		// A device is waiting for configuration, so only the Wi-Fi name can stop the start.
		ShadowCLib.addWaitingDevice(ShadowCLib.SUB_EPLUG, ShadowCLib.EXT_EPLUG);
		SmartSocketConfigerTwoActivity cfg = Run.open(SmartSocketConfigerTwoActivity.class, tapEmptyHome(Run.login(PHONE, PASSWORD)));
		// Opening the page alone shows no toast; the check comes only when configuration begins.
		assertNull(ShadowToast.getTextOfLatestToast());
		cfg.findViewById(R.id.smart_socket_configer_begin).performClick();
		Run.next();
		assertEquals(cfg.getString(R.string.check_wifi), ShadowToast.getTextOfLatestToast());
		// Nothing was added to the home.
		assertTrue(LinkageManager.getInstance().getCurCommunityDevs().isEmpty());
	}

	@Test
	public void anRfGatewayFoundOnTheLanIsAdded() throws Exception {
		// With a device on the LAN, the empty home's circle opens the scan list. The smart-config
		// tests have no LAN device, and there it opens the smart-config page.
		long sn = ShadowCLib.addLanDevice(RfGateway.SUB_RFGW, RfGateway.EXT_RFGW_WIFI);
		LinkageTabActivity home = Run.login(PHONE, PASSWORD);
		NewScanDevActivity found = Run.open(NewScanDevActivity.class, tapEmptyHome(home));
		ListView list = found.findViewById(R.id.lv_new_scan_dev_list);
		// The row is built from the adapter directly, and its bind area is clicked to start
		// adding.
		list.getAdapter().getView(0, null, list).findViewById(R.id.ll_scan_new_dev_item_bind).performClick();
		PhoneAddDeviceActivity add = Run.open(PhoneAddDeviceActivity.class, Run.next());
		// The add page comes with the device's formatted serial already filled in.
		assertEquals(MyUtils.FormatSn(sn), ((TextView) add.findViewById(R.id.edit_adddevice_name)).getText().toString());
		Run.type(add, R.id.edit_adddevice_pwd, ShadowCLib.FACTORY_PASSWORD);
		Run.press(add.findViewById(R.id.btn_adddevice_login));
		Run.next();
		assertEquals(add.getString(R.string.phone_adddevice_ok), ShadowToast.getTextOfLatestToast());
		// Adding closes both the scan list and the add page.
		assertTrue(found.isFinishing() && add.isFinishing());
		assertTrue(listed(home, sn));
	}

	/** Whether the home page's device list shows this device among the home's own (not the LAN's). */
	private static boolean listed(LinkageTabActivity home, long sn) throws Exception {
		// the pages on top close and the home page comes back to the front
		Run.back(home);
		Run.next();
		// `devType` 2 marks the group of LAN devices, as `openLanDevice` looks for it, so a match
		// there does not count as added.
		return Run.row(home, r -> r.sn == sn && r.devType != 2) != null;
	}

	/** The home list's group of devices found on the LAN: its first device's add page. */
	private static PhoneAddDeviceActivity openLanDevice(LinkageTabActivity home) throws Exception {
		ExpandableListView list = home.getLocalActivityManager().getActivity("tab_dev").findViewById(R.id.slv_main_dev_list);
		int g = 0;
		// Walks the groups until the LAN group; the test's LAN device is expected as that group's
		// first child.
		while (((DevLabelItem) list.getExpandableListAdapter().getGroup(g)).devType != 2) {
			g++;
		}
		return Run.open(PhoneAddDeviceActivity.class, Run.tap(home, g, 0));
	}

	@Test
	public void smartConfigAddsAPlugToTheHome() throws Exception {
		wifi("Home");
		long sn = ShadowCLib.addWaitingDevice(ShadowCLib.SUB_EPLUG, ShadowCLib.EXT_EPLUG);
		LinkageTabActivity home = Run.login(PHONE, PASSWORD);
		SmartSocketConfigerTwoActivity cfg = Run.open(SmartSocketConfigerTwoActivity.class, tapEmptyHome(home));
		// The page fills in the name of the Wi-Fi the phone is on.
		assertEquals("Home", ((TextView) cfg.findViewById(R.id.smart_socket_configer_wifiname)).getText().toString());
		Run.type(cfg, R.id.smart_socket_configer_wifipwd, "wifipass");
		cfg.findViewById(R.id.smart_socket_configer_begin).performClick();
		// After configuration the page finishes and hands on to the next page, which is checked
		// below.
		Intent next = Run.next();
		assertEquals(cfg.getString(R.string.finish_config), ShadowToast.getTextOfLatestToast());
		assertTrue(cfg.isFinishing());
		// the new plug gets its name on the next page, and the home list holds it
		assertEquals(EplugModInfoActivity.class.getName(), next.getComponent().getClassName());
		// The next page receives the new plug's serial as "dev_sn".
		assertEquals(sn, next.getLongExtra("dev_sn", 0));
		// `ShadowCLib` records that the plug joined the phone's Wi-Fi.
		assertEquals("Home", ShadowCLib.getDeviceWifi(sn));
		assertTrue(listed(home, sn));
	}

	@Test
	public void aPlugOnTheLanIsAddedWithItsPassword() throws Exception {
		long sn = ShadowCLib.addLanDevice(ShadowCLib.SUB_EPLUG, ShadowCLib.EXT_EPLUG);
		LinkageTabActivity home = Run.login(PHONE, PASSWORD);
		PhoneAddDeviceActivity add = openLanDevice(home);
		assertEquals(MyUtils.FormatSn(sn), ((TextView) add.findViewById(R.id.edit_adddevice_name)).getText().toString());
		// A password other than the factory one is refused, and the plug is not added.
		Run.type(add, R.id.edit_adddevice_pwd, "654321");
		Run.press(add.findViewById(R.id.btn_adddevice_login));
		Run.next();
		assertEquals(add.getString(R.string.sys_dev_err_pwd), ShadowToast.getTextOfLatestToast());
		assertNull(LinkageManager.getInstance().findDevBySn(sn));

		// The same page is retried with the factory password, without reopening it.
		Run.type(add, R.id.edit_adddevice_pwd, ShadowCLib.FACTORY_PASSWORD);
		Run.press(add.findViewById(R.id.btn_adddevice_login));
		Intent next = Run.next();
		assertEquals(add.getString(R.string.phone_adddevice_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());
		// the plug's own page follows
		assertEquals(JnbInterTabActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(listed(home, sn));
	}

	@Test
	public void theScannedLabelFillsTheSerial() throws Exception {
		long sn = ShadowCLib.addLanDevice(ShadowCLib.SUB_EPLUG, ShadowCLib.EXT_EPLUG);
		PhoneAddDeviceActivity add = openLanDevice(Run.login(PHONE, PASSWORD));
		// A password is typed first so the test can see that a scanned serial clears it.
		Run.type(add, R.id.edit_adddevice_pwd, "654321");
		add.findViewById(R.id.btn_adddevice_barcode).performClick();
		// `inView` is set after the button click but before the scanner page opens in `scanned`,
		// which is where the page reads it.
		CaptureActivity.inView = "http://example.com/app";
		Intent scan = Run.next();
		shadowOf(add).receiveResult(scan, Activity.RESULT_OK, scanned(scan));
		// A scan without the "SN:" form is refused with a toast asking for the product's own code.
		assertEquals(add.getString(R.string.scan_our_bar_code), ShadowToast.getTextOfLatestToast());

		add.findViewById(R.id.btn_adddevice_barcode).performClick();
		CaptureActivity.inView = "SN:" + MyUtils.FormatSn(sn);
		scan = Run.next();
		shadowOf(add).receiveResult(scan, Activity.RESULT_OK, scanned(scan));
		// The field shows the serial with spaces, which are removed before comparing it with the
		// plain number.
		assertEquals(String.valueOf(sn), ((TextView) add.findViewById(R.id.edit_adddevice_name)).getText().toString().replace(" ", ""));
		assertEquals("", ((TextView) add.findViewById(R.id.edit_adddevice_pwd)).getText().toString());
		// With the password emptied, the login button stays off until a password is typed.
		assertFalse(add.findViewById(R.id.btn_adddevice_login).isEnabled());
		Run.type(add, R.id.edit_adddevice_pwd, ShadowCLib.FACTORY_PASSWORD);
		assertTrue(add.findViewById(R.id.btn_adddevice_login).isEnabled());
	}

	/** The scanner page as Android opens it for a result, and what it hands back. */
	private static Intent scanned(Intent scan) throws Exception {
		CaptureActivity page = Run.open(CaptureActivity.class, scan);
		// The scanner page finishes on its own as soon as it opens, leaving its result behind.
		assertTrue(page.isFinishing());
		return shadowOf(page).getResultIntent();
	}

	@Test
	public void networkDiagnosisFromTheSettings() throws Exception {
		long sn = ShadowCLib.addLanDevice(ShadowCLib.SUB_EPLUG, ShadowCLib.EXT_EPLUG);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The phone reports a connected Wi-Fi network, the state that the first result row must
		// describe.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		LinkageTabActivity home = Run.login(PHONE, PASSWORD);
		// The title's back button is clicked first, and the settings group is then searched for by
		// its `MenuItem` type rather than taken by a fixed number.
		home.findViewById(R.id.Button_custom_title_back).performClick();
		ExpandableListView menu = home.findViewById(R.id.explv_main_page_more_menu_linkage);
		int g = 0;
		while (((MenuItem) menu.getExpandableListAdapter().getGroup(g)).type != MenuItem.Type.SETTING) {
			g++;
		}
		menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), 0);
		SystemSettingsActivity settings = Run.open(SystemSettingsActivity.class, Run.next());
		// Detection is enabled first; the diagnosis row is clicked only after that.
		settings.findViewById(R.id.cb_detect).performClick();
		settings.findViewById(R.id.rel_detect_network).performClick();
		ActivityController<DetectActivity> page = Robolectric.buildActivity(DetectActivity.class, Run.next()).setup();
		DetectActivity detect = page.get();
		TextView state = detect.findViewById(R.id.txt_detect_main_state);
		// the name look-ups run on their own threads; a slow resolver only makes this wait longer
		for (int i = 0; i < 100 && state.getText().toString().equals(detect.getString(R.string.detect_network_lost_pkt)); i++) {
			Run.next();
		}
		// the phone is on Wi-Fi with the plug; the vendor's servers can't be reached from here
		assertEquals(detect.getString(R.string.detect_network_limit), state.getText().toString());
		ListView rows = detect.findViewById(R.id.lv_detect_content);
		// The rows hold the network type first and the found plug's serial third.
		assertEquals(detect.getString(R.string.detect_net_state_wifi), ((DetectResult) rows.getAdapter().getItem(0)).progressDesc);
		assertEquals("1", ((DetectResult) rows.getAdapter().getItem(1)).progressDesc);
		assertEquals(String.valueOf(sn), ((DetectResult) rows.getAdapter().getItem(2)).progressDesc);

		// leaving the page puts its log among the app's logs, which the settings page zips and sends
		page.pause().stop().destroy();
		// The server is started only after the page is destroyed, so only the upload reaches it.
		AdvertServer server = new AdvertServer();
		System.setProperty("airplug.server", server.url());
		try {
			settings.findViewById(R.id.img_detect_put).performClick();
			// `Run.next` is called between the send click and the dialog's OK, before the latest
			// dialog is looked up.
			Run.next();
			// not on a known Wi-Fi, the page asks before it sends
			ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_btn_ok).performClick();
			Run.next();
			// the data store holds the zip, with the diagnosis log in it
			ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(server.lastUpload()));
			// The diagnosis log must be the zip's first entry, and it must contain the plug's
			// "SN:" line.
			assertEquals("network_detect.log", zip.getNextEntry().getName());
			assertTrue(new String(zip.readAllBytes(), "UTF-8").contains("SN:" + sn));
		} finally {
			System.clearProperty("airplug.server");
			server.stop();
		}
	}

	@Test
	public void aDiagnosisLogThatCannotBeSentIsToldOnce() throws Exception {
		ExpandableListView menu = Run.login(PHONE, PASSWORD).findViewById(R.id.explv_main_page_more_menu_linkage);
		// This test takes the settings group as fixed number 4 in the menu.
		menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(4)), 0);
		SystemSettingsActivity settings = Run.open(SystemSettingsActivity.class, Run.next());
		// a diagnosis left its log among the app's logs; the data store can't be reached
		File logs = new File(settings.getFilesDir(), settings.getPackageName() + "/log");
		logs.mkdirs();
		Files.write(new File(logs, "network_detect.log").toPath(), "SN:1".getBytes("UTF-8"));
		// The detection box is pressed before sending, as in `networkDiagnosisFromTheSettings`.
		Run.press(settings.findViewById(R.id.cb_detect));
		// Port 1 on the local host is the address the app sends to, so the upload cannot go
		// through.
		System.setProperty("airplug.server", "http://127.0.0.1:1");
		// The toast count is taken right before the send, so the check below counts only the
		// toasts this send shows.
		int shown = ShadowToast.shownToastCount();
		Run.press(settings.findViewById(R.id.img_detect_put));
		Run.next();
		Run.press(ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_btn_ok));
		Run.next();
		assertEquals(settings.getString(R.string.sys_settings_detect_upload_fail), ShadowToast.getTextOfLatestToast());
		// Exactly one toast more than before: the failure is shown once.
		assertEquals(shown + 1, ShadowToast.shownToastCount());
	}

	@Test
	public void aLightIsMovedToAnotherWifi() throws Exception {
		wifi("Upstairs");
		// The light is already in the user's home, so it is the home list's first device.
		long sn = ShadowCLib.addDevice(PHONE, WifiLamp.SUB_LEDE, WifiLamp.EXT_LEDE);
		LinkageTabActivity home = Run.login(PHONE, PASSWORD);
		LedeTabActivity light = Run.open(LedeTabActivity.class, Run.tap(home, 0, 0));
		// The fourth tab holds the light's settings list, which is searched for the reset-Wi-Fi
		// row by its text.
		ListView items = Run.tab(light, 3).findViewById(R.id.lv_smart_settings);
		int i = 0;
		while (!light.getString(R.string.dev_reset_wifi).equals(((SmartSettingsItem<?>) items.getAdapter().getItem(i)).mContentMain)) {
			i++;
		}
		// The row's view is built from the adapter, and clicking its root opens the Wi-Fi change
		// page.
		items.getAdapter().getView(i, null, items).findViewById(R.id.ll_item_root).performClick();
		DeviceWifiChangeActivity change = Run.open(DeviceWifiChangeActivity.class, Run.next());
		// The change page shows the phone's current Wi-Fi name.
		assertEquals("Upstairs", ((TextView) change.findViewById(R.id.txtv_ssid)).getText().toString());
		Run.type(change, R.id.edt_pwd, "wifipass");
		change.findViewById(R.id.btn_change).performClick();
		Run.next();
		assertEquals(change.getString(R.string.common_success), ShadowToast.getTextOfLatestToast());
		assertTrue(change.isFinishing());
		// `ShadowCLib` records the light on the new Wi-Fi.
		assertEquals("Upstairs", ShadowCLib.getDeviceWifi(sn));
		// the phone moves to a 5 GHz network, which the light can't join: a refresh refuses it as the page's start does
		change = Run.open(DeviceWifiChangeActivity.class, change.getIntent());
		shadowOf(wifi("Fast5G")).setFrequency(5180);
		// The refresh reads the new connection and refuses it with the same toast as at the page's
		// start, then finishes the page.
		Run.press(change.findViewById(R.id.imgv_reset_ssid));
		assertEquals(change.getString(R.string.remind_content3), ShadowToast.getTextOfLatestToast());
		assertTrue(change.isFinishing());
	}
}
