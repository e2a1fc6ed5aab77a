/*
 * Robolectric tests that act as a phone user on the pages of an RF gateway, its sub-devices
 * (lights, curtain motors, door magnets, detectors, wall switches, scene controllers) and some
 * devices added straight to the home (lamps, a curtain motor, a thermostat), then check what the
 * stub devices were told. Each test seeds its devices through the stubs before logging in, opens a
 * device page by tapping its home row, and drives the page through clicks, direct listener calls
 * and private fields read by reflection. Run.next() is called after an action and before its
 * effect is checked; it returns the Intent of the page just started, which Run.open builds into an
 * activity. The gateway and a colour-and-white light are made anew before every test, while the
 * vendor server exists only in the rule tests and is stopped after them.
 */
package com.galmevo.airplug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galmevo.deviceslist.data.SwipeRightClickHelper;
import com.galmevo.ledelight.LedeTabActivity;
import com.galmevo.ledelight.LightPanelView;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.galmevo.rf.RFGWDNewControlActivity;
import com.galmevo.rf.RFGWHotPotsSettingActivity;
import com.galmevo.rf.RFGWNetworkSettingsActivity;
import com.galmevo.rf.RFGWOutsideSettingActivity;
import com.galmevo.rf.RFGWTabActivity;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainBindDevActivity;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainControlActivity;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainTabActivity;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainTimerEditActivity;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainTimerListActivity;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainTypeSelectActivity;
import com.galmevo.rf.chengpu.ChengpuEditActivity;
import com.galmevo.rf.chengpu.ChengpuEditIconActivity;
import com.galmevo.rf.chengpu.ChengpuEditRulesActivity;
import com.galmevo.rf.chengpu.ChengpuNameActivity;
import com.galmevo.rf.chengpu.ChengpuTab;
import com.galmevo.rf.dianwei.LightSmartSwitchActivity;
import com.galmevo.rf.light.RFLightControlActivity;
import com.galmevo.rf.magnetic.AnimSwitchView;
import com.galmevo.airplug.smartsettings.SmartSettingsItem;
import com.galmevo.rf.induction.InductionTabActivity;
import com.galmevo.rf.sc.SensorTab;
import com.galmevo.rf.temphum.TemperHumControlActivity;
import com.galmevo.rf.scenecontrol.CircleFlowerBtn;
import com.galmevo.rf.scenecontrol.CircleFlowerBtnItem;
import com.galmevo.rf.scenecontrol.SceneEditActivity;
import com.galmevo.rf.scenecontrol.SceneNameActivity;
import com.galmevo.rf.scenecontrol.SceneRenameActivity;
import com.galmevo.rf.scenecontrol.SceneTab;
import com.galmevo.rf.sfswitch.MlRenameActivity;
import com.galmevo.rf.sfswitch.MlSwitchCtrlPanelActivity;
import com.galmevo.rf.sfswitch.SFSwitchTabActivity;
import com.galmevo.rf.sfswitch.SFSwitchTimerEditActivity;
import com.galmevo.rf.sfswitch.SFSwitchTimerListActivity;
import com.galmevo.rf.magnetic.CurveScroll;
import com.galmevo.rf.magnetic.DoorsensorActivity;
import com.galmevo.rf.magnetic.MagneticTabActivity;
import com.galmevo.rf.light.RFLightPanelView;
import com.galmevo.rf.light.RFLightSingleCModeActivity;
import com.galmevo.rf.light.RFLightTabActivity;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.muduleslist.RulesListActivity;
import com.galmevo.stubs.AdvertServer;
import com.galmevo.stubs.RfGateway;
import com.galmevo.stubs.ShadowCLib;
import com.galmevo.stubs.Thermostat;
import com.galmevo.stubs.WifiLamp;
import com.galmevo.yinsulight.YinsuLightTabActivity;
import com.galmevo.thermost.ThermostTabActivity;
import com.galmevo.thermost.VRVCtrlActivity;
import com.galmevo.thermost.VRVSmartThermostatActivity;
import com.galmevo.thermost.VRVTempSetActivity;
import com.galmevo.thermost.VRVTimerEditActivity;
import com.galmevo.common.tcm.TempCtrlPanelActivity;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFAutoGuardInfo;
import com.ixnezo.clib.RFDoorHistoryInfo;
import com.ixnezo.clib.RFDoorMagnetInfo;
import com.ixnezo.clib.RFDoorMagnetState;
import com.ixnezo.clib.AcTempCtrl;
import com.ixnezo.clib.AcTempCurve;
import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.CommDetectorHistory;
import com.ixnezo.clib.CommDetectorStat;
import com.ixnezo.clib.CommTimerExtZykt;
import com.ixnezo.clib.CpScenePanel;
import com.ixnezo.clib.CpScenePanelKey;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HmBodyInfo;
import com.ixnezo.clib.HmHistory;
import com.ixnezo.clib.HmTempHumInfo;
import com.ixnezo.clib.KxmThermost;
import com.ixnezo.clib.LedeLampInfo;
import com.ixnezo.clib.LedeLedOnStat;
import com.ixnezo.clib.YinsuLampState;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.ScenePanel;
import com.ixnezo.clib.ScenePanelKey;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.RFSwitchName;
import com.ixnezo.clib.RFSwitchStat;
import com.ixnezo.utils.Config;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.dialog.GridDialog;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.clib.ZhMotorInfo;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A phone user's home holds an RF gateway with its sub-devices; the user opens them from the home list. */
@RunWith(RobolectricTestRunner.class)
public class RfGatewayTest {
	/**
	 * Account the home belongs to; each test seeds its devices under it and then logs in with it.
	 */
	private static final String PHONE = "13900139000";
	private static final String PASSWORD = "pass1234";

	/**
	 * Serial of the RF gateway that setUp adds to the home; RfGateway.addSub and addWaiting attach
	 * sub-devices to it by this serial.
	 */
	private long gw;
	/**
	 * Colour-and-white light already on the gateway in every test; the rename and unbind test
	 * expects it to be the gateway's only sub-device.
	 */
	private RfGateway.Sub light;
	/**
	 * Set only by ruleDevices; it stays null in the other tests.
	 */
	private AdvertServer vendor;

	@Before
	public void setUp() throws Exception {
		Run.fresh();
		ShadowCLib.addAccount(PHONE, PASSWORD);
		// The gateway must exist before the light, which LightPagesTest.light attaches to it by
		// its serial.
		gw = ShadowCLib.addDevice(PHONE, RfGateway.SUB_RFGW, RfGateway.EXT_RFGW);
		light = LightPagesTest.light(gw, RFLightState.LIGHT_TYPE_WC_AND_RGB);
	}

	@After
	public void tearDown() {
		// Null whenever the test never called ruleDevices, so there is no server to stop.
		if (vendor != null) {
			vendor.stop();
		}
	}

	@Test
	public void gatewayListsItsSubDevicesAndBindsANewOne() throws Exception {
		// Two body detectors wait to be bound: the first is bound from its own row's menu and the
		// second by the group's bind-all button, so each path is checked on a detector the other
		// left alone.
		RfGateway.Sub first = RfGateway.addWaiting(gw, Slave.RF_EXT_TYPE_HM_BODY_DETECT, null);
		RfGateway.Sub waiting = RfGateway.addWaiting(gw, Slave.RF_EXT_TYPE_HM_BODY_DETECT, null);
		LinkageTabActivity home = Run.login(PHONE, PASSWORD);
		// Run.tap on the gateway's home row returns the Intent of the page it starts; the tab
		// page's current activity is the sub-device list.
		RFGWTabActivity tab = Run.open(RFGWTabActivity.class, Run.tap(home, gw));
		RFGWDNewControlActivity page = (RFGWDNewControlActivity) tab.getLocalActivityManager().getCurrentActivity();
		ExpandableListView list = page.findViewById(R.id.SwipeListView_list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Group 1 holds the bound lights; the setUp light is the only one, hence one online and
		// none offline.
		View lights = adapter.getGroupView(1, true, null, list);
		assertEquals("Online: 1", Run.text(lights, R.id.tv_online_dev));
		assertEquals("Offline: 0", Run.text(lights, R.id.tv_offline_dev));
		// the user scrolls to the first waiting sub-device and taps its row
		list.setSelectedChild(0, 0, true);
		// Lets the selection and layout take effect, so the row can be checked as shown before it
		// is tapped.
		Run.next();
		assertTrue(list.findViewById(R.id.txt_list_defualt_desp1).isShown());
		View row = list.findViewById(R.id.rel_list_defualt);
		assertTrue(row.isShown());
		row.performClick();
		// Run.pick chooses the bind action from the menu the row tap opened.
		Run.pick(page.getString(R.string.sys_dev_action_bind));
		// Only the tapped detector is bound; the other stays unbound until the bind-all button.
		assertEquals(Obj.BMS_BIND_ONLINE, first.status);
		assertEquals(Obj.BMS_UNBIND, waiting.status);
		// Group 0 holds the sub-devices still waiting; its view is built anew from the adapter so
		// the count is current.
		View newDevs = adapter.getGroupView(0, true, null, list);
		assertEquals("New devices: 1", ((TextView) newDevs.findViewById(R.id.tv_online_dev)).getText().toString());
		newDevs.findViewById(R.id.tv_alldev_bind).performClick();
		Run.next();
		assertEquals(Obj.BMS_BIND_ONLINE, waiting.status);
		// Fetched again, since the view built before the button still shows the old count of 1.
		newDevs = adapter.getGroupView(0, true, null, list);
		assertEquals("New devices: 0", ((TextView) newDevs.findViewById(R.id.tv_online_dev)).getText().toString());
	}

	@Test
	public void newSubDeviceIsBoundFromTheHomeList() throws Exception {
		// The detector is still waiting to be bound, so a tap on its home row starts no page.
		RfGateway.Sub waiting = RfGateway.addWaiting(gw, Slave.RF_EXT_TYPE_HM_BODY_DETECT, new HmBodyInfo());
		LinkageTabActivity home = Run.login(PHONE, PASSWORD);
		// Instead of a page, a grid dialog of gateways appears, answered below through its private
		// item listener.
		assertNull(Run.tap(home, waiting.sn));
		GridDialog gateways = (GridDialog) ShadowDialog.getLatestDialog();
		((GridDialog.ItemOnClickListener) getField(gateways, "mItemOnClickListener")).onItemClick(gateways, null, 0);
		// Choosing item 0, the home's one gateway, binds the detector once the looper has run.
		Run.next();
		assertEquals(Obj.BMS_BIND_ONLINE, waiting.status);
		// Now bound, the same tap opens the body detector's tab page.
		assertEquals(InductionTabActivity.class.getName(), Run.tap(home, waiting.sn).getComponent().getClassName());
	}

	@Test
	public void subDeviceIsRenamedAndUnboundFromTheHomeList() throws Exception {
		LinkageTabActivity home = Run.login(PHONE, PASSWORD);
		// The home's device list is the "tab_dev" activity, which the swipe helper takes as its
		// page.
		Activity list = home.getLocalActivityManager().getActivity("tab_dev");
		// Step 0 renames the light and step 1 unbinds it, both through the row's edit swipe action
		// and the strip dialog it opens.
		for (int step = 0; step < 2; step++) {
			SwipeRightClickHelper.getInstance().onclickSwipeChildHelp(list, Run.row(home, r -> r.sn == light.sn), list.getString(R.string.common_edit));
			StripDialog actions = (StripDialog) ShadowDialog.getLatestDialog();
			// The strip dialog is answered by calling its private click listener with the action's
			// label.
			String action = list.getString(step == 0 ? R.string.v3_list_long_rename2 : R.string.sys_dev_action_unbind);
			((StripDialog.ItemOnClickListener) getField(actions, "clickListener")).onItemClick(actions, action, 0);
			if (step == 0) {
				CustomSlidDialog name = (CustomSlidDialog) ShadowDialog.getLatestDialog();
				// OK with the name field empty is refused with the slave_input_name toast, and the
				// same dialog then takes "Desk".
				name.findViewById(R.id.custom_dialog_btn_ok).performClick();
				assertEquals(list.getString(R.string.slave_input_name), ShadowToast.getTextOfLatestToast());
				name.getEditView().setText("Desk");
				name.findViewById(R.id.custom_dialog_btn_ok).performClick();
			}
			// The device's answer to each step arrives before the next step looks the row up
			// again.
			Run.next();
		}
		assertEquals("Desk", light.name);
		// The light was the gateway's only sub-device, so unbinding empties its list and removes
		// the row from home.
		assertTrue(RfGateway.subs(gw).isEmpty());
		assertNull(Run.row(home, r -> r.sn == light.sn));
	}

	@Test
	public void gatewaySettingsSaveItsModeAndClearItsSubDevices() throws Exception {
		LinkageTabActivity home = Run.login(PHONE, PASSWORD);
		RFGWTabActivity tab = Run.open(RFGWTabActivity.class, Run.tap(home, gw));
		// Run.tab switches the gateway page to tab 1 and returns that tab's activity, the
		// settings.
		Activity settings = Run.tab(tab, 1);
		// The compat row's listener is called directly and shows a dialog of modes, from which
		// mode 1 is picked.
		setting(settings, R.string.rf_gw_compat).mItemListener.onSelected(null, null, null);
		ShadowDialog.getLatestDialog().findViewById(R.id.txtv_alert_mode_1).performClick();
		Run.next();
		// The saved mode is read back from the gateway info held in the settings page's private
		// devInfo.
		assertEquals(1, RFDevGwInfo.getGwInfoFromDev((DevInfo) getField(settings, "devInfo")).commpat);
		// Deleting all sub-devices asks for confirmation; after OK the gateway holds none and the
		// success toast shows.
		setting(settings, R.string.rf_gw_delete_all).mItemListener.onSelected(null, null, null);
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_btn_ok).performClick();
		Run.next();
		assertTrue(RfGateway.subs(gw).isEmpty());
		assertEquals(settings.getString(R.string.common_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void gatewayHotspotIsSavedAndReadBackAndNeedsAName() throws Exception {
		// A second gateway of the Wi-Fi kind, whose settings carry the hotspot row used here.
		long wifiGw = ShadowCLib.addDevice(PHONE, RfGateway.SUB_RFGW, RfGateway.EXT_RFGW_WIFI);
		LinkageTabActivity home = Run.login(PHONE, PASSWORD);
		RFGWTabActivity tab = Run.open(RFGWTabActivity.class, Run.tap(home, wifiGw));
		Activity settings = Run.tab(tab, 1);
		// The hotspot row keeps its opening listener in mExtraObj rather than mItemListener; it is
		// held in a variable to open the page twice, to save and then to read back.
		SmartSettingsItem.OnSelectedListener open = (SmartSettingsItem.OnSelectedListener) setting(settings, R.string.rf_gw_s4_ap_config).mExtraObj;
		open.onSelected(null, null, null);
		RFGWHotPotsSettingActivity page = Run.open(RFGWHotPotsSettingActivity.class, Run.next());
		// With an empty network name, the save button (the private textBtn2) raises a notice and
		// the page stays open.
		Run.type(page, R.id.rfgw_ap_config_ssid, "");
		((View) getField(page, "textBtn2")).performClick();
		assertEquals(page.getString(R.string.health_enter_name), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_notice_content)).getText().toString());
		assertFalse(page.isFinishing());
		// With a name and a password filled in, the same save finishes the page.
		Run.type(page, R.id.rfgw_ap_config_ssid, "Home-AP");
		Run.type(page, R.id.rfgw_ap_config_password, "secret123");
		((View) getField(page, "textBtn2")).performClick();
		Run.next();
		assertTrue(page.isFinishing());
		// Reopened, both fields must be filled from what the gateway saved.
		open.onSelected(null, null, null);
		page = Run.open(RFGWHotPotsSettingActivity.class, Run.next());
		assertEquals("Home-AP", ((TextView) page.findViewById(R.id.rfgw_ap_config_ssid)).getText().toString());
		assertEquals("secret123", ((TextView) page.findViewById(R.id.rfgw_ap_config_password)).getText().toString());
	}

	@Test
	public void gatewayWanPortsAreSavedAndReadBackAndABadAddressIsRefused() throws Exception {
		long wifiGw = ShadowCLib.addDevice(PHONE, RfGateway.SUB_RFGW, RfGateway.EXT_RFGW_WIFI);
		LinkageTabActivity home = Run.login(PHONE, PASSWORD);
		RFGWTabActivity tab = Run.open(RFGWTabActivity.class, Run.tap(home, wifiGw));
		Activity settings = Run.tab(tab, 1);
		// The safety row is switched with false and true and reads selected afterwards.
		setting(settings, R.string.linage_intelligent_safety).mItemListener.onSelected(null, false, true);
		Run.next();
		assertTrue(setting(settings, R.string.linage_intelligent_safety).mSelectStat);
		setting(settings, R.string.rf_gw_s4_outside_setting).mItemListener.onSelected(null, null, null);
		RFGWOutsideSettingActivity ports = Run.open(RFGWOutsideSettingActivity.class, Run.next());
		// The wired port is set to a static address (the mide radio button) so its address fields
		// are checked on save.
		RFGWNetworkSettingsActivity wired = port(ports, R.id.rfgw_s4_outside_setting_lines);
		wired.<RadioButton>findViewById(R.id.rfgw_s4_btn_switch_mide).setChecked(true);
		// 300 cannot be an IPv4 octet, which runs from 0 to 255, so the save is refused with the
		// bad-address notice.
		Run.type(wired, R.id.rfgw_s4_outside_ip_address, "300.1.1.1");
		Run.type(wired, R.id.rfgw_s4_outside_mask, "255.255.255.0");
		Run.type(wired, R.id.rfgw_s4_outside_getaway, "10.0.0.1");
		Run.type(wired, R.id.rfgw_s4_outside_setting_first_dns, "10.0.0.1");
		save(wired);
		assertEquals(wired.getString(R.string.rf_gw_s4_config_error_ip), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_notice_content)).getText().toString());
		// With a valid address the same save goes through and the page finishes.
		Run.type(wired, R.id.rfgw_s4_outside_ip_address, "10.0.0.5");
		save(wired);
		assertTrue(wired.isFinishing());
		// The wireless port needs only its upstream network name here.
		RFGWNetworkSettingsActivity wireless = port(ports, R.id.rfgw_s4_outside_setting_wifi);
		Run.type(wireless, R.id.rfgw_s4_wifi_ssid, "Upstream");
		save(wireless);
		assertTrue(wireless.isFinishing());
		// Each port() call builds a fresh page, so these values come from what the gateway saved,
		// not from the pages above.
		assertEquals("10.0.0.5", ((TextView) port(ports, R.id.rfgw_s4_outside_setting_lines).findViewById(R.id.rfgw_s4_outside_ip_address)).getText().toString());
		assertEquals("Upstream", ((TextView) port(ports, R.id.rfgw_s4_outside_setting_wifi).findViewById(R.id.rfgw_s4_wifi_ssid)).getText().toString());
		// The LAN row is kept so its page can be opened twice.
		SmartSettingsItem inside = setting(settings, R.string.rf_gw_s4_inside_setting);
		inside.mItemListener.onSelected(null, null, null);
		RFGWNetworkSettingsActivity lan = Run.open(RFGWNetworkSettingsActivity.class, Run.next());
		// An empty mask is refused with its own notice before the lease is chosen.
		Run.type(lan, R.id.rfgw_s4_inside_ip_mask, "");
		save(lan);
		assertEquals(lan.getString(R.string.rf_gw_s4_config_error_mask), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_notice_content)).getText().toString());
		Run.type(lan, R.id.rfgw_s4_inside_ip_mask, "255.255.255.0");
		// The lease row opens a strip dialog, answered by calling its listener with the label of
		// the 6 option.
		lan.findViewById(R.id.rfgw_s4_insdie_ip_lease).performClick();
		StripDialog leases = (StripDialog) ShadowDialog.getLatestDialog();
		((StripDialog.ItemOnClickListener) getField(leases, "clickListener")).onItemClick(leases, lan.getString(R.string.rf_gw_s4_config_inside_lease_6), 0);
		save(lan);
		assertTrue(lan.isFinishing());
		// Reopened, the lease row shows the saved choice through the lease_any format with "6".
		inside.mItemListener.onSelected(null, null, null);
		lan = Run.open(RFGWNetworkSettingsActivity.class, Run.next());
		assertEquals(lan.getString(R.string.rf_gw_s4_config_inside_lease_any, "6"), ((TextView) lan.findViewById(R.id.rfgw_s4_insdie_ip_lease)).getText().toString());
	}

	/** Opens the settings of one of the gateway's WAN ports. */
	private static RFGWNetworkSettingsActivity port(Activity ports, int button) throws Exception {
		// The button sits on the WAN ports page; the settings page it starts is built and
		// returned.
		ports.findViewById(button).performClick();
		return Run.open(RFGWNetworkSettingsActivity.class, Run.next());
	}

	/** Taps a page's save button in its title. */
	private static void save(Activity page) throws Exception {
		((View) getField(page, "textBtn2")).performClick();
		// Lets the save's answer arrive before callers check isFinishing or the notice dialog.
		Run.next();
	}

	/** The settings page's row with this title. */
	private static SmartSettingsItem setting(Activity page, int title) throws Exception {
		// Rows come from the page's private mDataSouce list and are matched by their main text
		// against the string resource, so row order does not matter.
		for (Object item : (List<?>) getField(page, "mDataSouce")) {
			if (page.getString(title).equals(((SmartSettingsItem) item).mContentMain)) {
				return (SmartSettingsItem) item;
			}
		}
		// A missing row fails the test at once and names the text looked for.
		throw new AssertionError("no setting " + page.getString(title));
	}

	@Test
	public void lightSwitchesAndTakesBrightnessColourAndWhite() throws Exception {
		LinkageTabActivity home = Run.login(PHONE, PASSWORD);
		RFLightTabActivity tab = Run.open(RFLightTabActivity.class, Run.tap(home, light.sn));
		// The light's tab page opens on its control page, whose panel is read from the private
		// lightPanelView field.
		RFLightControlActivity page = (RFLightControlActivity) tab.getLocalActivityManager().getCurrentActivity();
		RFLightPanelView panel = (RFLightPanelView) getField(page, "lightPanelView");
		// Child 0 of the panel is the power button; the light starts on, so one tap must turn it
		// off.
		panel.getChildAt(0).performClick();
		Run.next();
		assertFalse(((RFLightState) light.state).power);
		// The bar at child 4: progress 40 is kept as action 41, one more than the bar's value.
		drag((SeekBar) panel.getChildAt(4), 40);
		assertEquals(41, ((RFLightState) light.state).action);
		// The bar at child 2 switches the light to RGB mode; progress 120 gives opaque green,
		// 0xff00ff00, which is the colour of a 120 degree hue.
		drag((SeekBar) panel.getChildAt(2), 120);
		RFLightState state = (RFLightState) light.state;
		assertEquals(RFLightState.RF_LIGHT_RGB_MODEID, state.modeId);
		assertEquals(0xff00ff00, state.getRGB());
		// The bar at child 3 is stored as cold unchanged: 30 gives 30.
		drag((SeekBar) panel.getChildAt(3), 30);
		assertEquals(30, ((RFLightState) light.state).cold);
	}

	@Test
	public void singleColourLightIsDimmedFromItsPage() throws Exception {
		RFLightState state = new RFLightState(RFLightState.LIGHT_TYPE_C_ONLY);
		// A single-colour lamp opens straight on its own page rather than a tab page.
		RfGateway.Sub lamp = RfGateway.addSub(gw, Slave.ETYPE_IJ_RFDEV_LED_LAMP, state);
		LinkageTabActivity home = Run.login(PHONE, PASSWORD);
		RFLightSingleCModeActivity page = Run.open(RFLightSingleCModeActivity.class, Run.tap(home, lamp.sn));
		RFLightPanelView panel = (RFLightPanelView) getField(page, "lightPanelView");
		// Dragging leaves the lamp powered on; progress 30 is kept as action 31, as on the colour
		// light.
		drag((SeekBar) panel.getChildAt(4), 30);
		assertTrue(((RFLightState) lamp.state).power);
		assertEquals(31, ((RFLightState) lamp.state).action);
	}

	@Test
	public void lightTakesASceneFromItsScenePage() throws Exception {
		LinkageTabActivity home = Run.login(PHONE, PASSWORD);
		RFLightTabActivity tab = Run.open(RFLightTabActivity.class, Run.tap(home, light.sn));
		// Tab 2 holds the scenes; their list is read from the private listView field.
		Activity scenes = Run.tab(tab, 2);
		ListView list = (ListView) getField(scenes, "listView");
		((ViewGroup) list.getAdapter().getView(8, null, list)).getChildAt(0).performClick();
		// the user goes at once to the panel and picks a colour; back on the scenes no scene is selected
		Activity control = Run.tab(tab, 0);
		// Tapping scene row 8 put the light in moonlight mode and powered it on.
		RFLightState state = (RFLightState) light.state;
		assertEquals(RFLightState.RF_LIGHT_MODEID_MOONLIGHT, state.modeId);
		assertTrue(state.power);
		// A colour picked on the control panel leaves scene mode, so row 8 must no longer show as
		// selected back on the scenes tab.
		drag((SeekBar) ((RFLightPanelView) getField(control, "lightPanelView")).getChildAt(2), 120);
		Run.tab(tab, 2);
		assertFalse(((ViewGroup) list.getAdapter().getView(8, null, list)).getChildAt(0).isSelected());
	}

	@Test
	public void wifiLampsTurnOffFromTheirPanels() throws Exception {
		// Two lamps added straight to the home rather than to the gateway; the second, of the
		// yinsu kind, is worked through an RFLightPanelView.
		long sn = ShadowCLib.addDevice(PHONE, WifiLamp.SUB_LEDE, WifiLamp.EXT_LEDE);
		long dimmable = ShadowCLib.addDevice(PHONE, WifiLamp.SUB_YINSU, WifiLamp.EXT_YINSU);
		// The lede lamp is seeded on, with a valid power-on setting.
		LedeLampInfo lede = new LedeLampInfo();
		lede.onoff = true;
		lede.on_stat = new LedeLedOnStat();
		lede.on_stat.valid = true;
		WifiLamp.seed(sn, lede);
		LinkageTabActivity home = Run.login(PHONE, PASSWORD);
		LedeTabActivity tab = Run.open(LedeTabActivity.class, Run.tap(home, sn));
		LightPanelView panel = (LightPanelView) getField(tab.getLocalActivityManager().getCurrentActivity(), "lightPanelView");
		// Child 0 of the panel turns the lamp off.
		panel.getChildAt(0).performClick();
		Run.next();
		assertFalse(((LedeLampInfo) WifiLamp.state(sn)).onoff);
		// its settings keep its power-on setting; restored to the factory's, it is on again as a new lamp
		Activity settings = Run.tab(tab, 3);
		// Tab 3 holds the settings; the restore-on-power row is switched with false and true, and
		// the lamp's on_stat.enable follows.
		setting(settings, R.string.led_regain_setting).mItemListener.onSelected(null, false, true);
		Run.next();
		assertTrue(((LedeLampInfo) WifiLamp.state(sn)).on_stat.enable);
		// Factory restore asks for confirmation; after OK the lamp reports on again.
		setting(settings, R.string.restore_factory).mItemListener.onSelected(null, null, null);
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_btn_ok).performClick();
		Run.next();
		assertTrue(((LedeLampInfo) WifiLamp.state(sn)).onoff);
		YinsuLightTabActivity yinsu = Run.open(YinsuLightTabActivity.class, Run.tap(home, dimmable));
		RFLightPanelView yinsuPanel = (RFLightPanelView) getField(yinsu.getLocalActivityManager().getCurrentActivity(), "lightPanelView");
		// Child 0 of the yinsu panel switches that lamp's power off as well.
		yinsuPanel.getChildAt(0).performClick();
		Run.next();
		assertFalse(((YinsuLampState) WifiLamp.state(dimmable)).power);
	}

	@Test
	public void smartSwitchLightTurnsOffAndOn() throws Exception {
		// A light of the smart-switch type opens a single page with one power button.
		RfGateway.Sub lamp = LightPagesTest.light(gw, RFLightState.LIGHT_TYPE_SMART_SWITCH);
		LinkageTabActivity home = Run.login(PHONE, PASSWORD);
		LightSmartSwitchActivity page = Run.open(LightSmartSwitchActivity.class, Run.tap(home, lamp.sn));
		// The first tap must switch it off and the second on, so the light starts on.
		for (boolean on : new boolean[] { false, true }) {
			page.findViewById(R.id.img_rf_light_sw_power).performClick();
			Run.next();
			assertEquals(on, ((RFLightState) lamp.state).power);
		}
	}

	@Test
	public void curtainOpensClosesAndGoesToAPosition() throws Exception {
		ZhMotorInfo motor = new ZhMotorInfo();
		// Seeded at 20 percent, so the page's bar must show 20 on opening.
		motor.percent = 20;
		RfGateway.Sub curtain = RfGateway.addSub(gw, Slave.RF_EXT_TYPE_ZH_CURTAIN, motor);
		long wifi = ShadowCLib.addDevice(PHONE, WifiLamp.SUB_CURTAIN, WifiLamp.EXT_CURTAIN);
		LinkageTabActivity home = Run.login(PHONE, PASSWORD);
		ZhCurtainTabActivity tab = Run.open(ZhCurtainTabActivity.class, Run.tap(home, curtain.sn));
		ZhCurtainControlActivity page = (ZhCurtainControlActivity) tab.getLocalActivityManager().getCurrentActivity();
		assertEquals(20, ((SeekBar) page.findViewById(R.id.pb_cur_dev_progress)).getProgress());
		// Open and close drive the motor to 100 and 0 percent.
		page.findViewById(R.id.curtain_ctrl_cur_dev_open).performClick();
		Run.next();
		assertEquals(100, ((ZhMotorInfo) curtain.state).percent);
		page.findViewById(R.id.curtain_ctrl_cur_dev_close).performClick();
		Run.next();
		assertEquals(0, ((ZhMotorInfo) curtain.state).percent);
		// Progress 48 reaches the motor as 50 percent, not as the bar's raw value.
		drag(page.findViewById(R.id.pb_cur_dev_progress), 48);
		assertEquals(50, ((ZhMotorInfo) curtain.state).percent);
		// Pause sets status 3 and keeps the position the drag left.
		page.findViewById(R.id.curtain_ctrl_cur_dev_pause).performClick();
		Run.next();
		assertEquals(3, ((ZhMotorInfo) curtain.state).status);
		assertEquals(50, ((ZhMotorInfo) curtain.state).percent);
		// a Wi-Fi curtain motor of the home opens from its own page the same way
		tab = Run.open(ZhCurtainTabActivity.class, Run.tap(home, wifi));
		((ZhCurtainControlActivity) tab.getLocalActivityManager().getCurrentActivity()).findViewById(R.id.curtain_ctrl_cur_dev_open).performClick();
		Run.next();
		// The Wi-Fi motor's open button drives its stub state to 100 percent too.
		assertEquals(100, ((ZhMotorInfo) WifiLamp.state(wifi)).percent);
	}

	@Test
	public void newCurtainGetsItsTypeBeforeItsPage() throws Exception {
		ZhMotorInfo motor = new ZhMotorInfo();
		// A motor seeded with type 2 opens the type-select page first, instead of its tab page.
		motor.type = 2;
		RfGateway.Sub curtain = RfGateway.addSub(gw, Slave.RF_EXT_TYPE_ZH_CURTAIN, motor);
		LinkageTabActivity home = Run.login(PHONE, PASSWORD);
		ZhCurtainTypeSelectActivity select = Run.open(ZhCurtainTypeSelectActivity.class, Run.tap(home, curtain.sn));
		// OK stays disabled until an opening kind and a style are both chosen.
		assertFalse(select.findViewById(R.id.btn_curtain_sel_type_ok).isEnabled());
		select.findViewById(R.id.rl_curtain_updown).performClick();
		select.findViewById(R.id.tv_curtain_style_screen).performClick();
		select.findViewById(R.id.btn_curtain_sel_type_ok).performClick();
		// Confirming starts the tab page, and the choices of up-down opening and the screen style
		// are stored as type 1 and index 1.
		assertEquals(ZhCurtainTabActivity.class.getName(), Run.next().getComponent().getClassName());
		assertEquals(1, ((ZhMotorInfo) curtain.state).type);
		assertEquals(1, ((ZhMotorInfo) curtain.state).index);
	}

	@Test
	public void curtainIsBoundToAScreenFromItsSettings() throws Exception {
		// Two unbound motors; the second is the one offered for binding.
		RfGateway.Sub curtain = RfGateway.addSub(gw, Slave.RF_EXT_TYPE_ZH_CURTAIN, new ZhMotorInfo());
		RfGateway.Sub screen = RfGateway.addSub(gw, Slave.RF_EXT_TYPE_ZH_CURTAIN, new ZhMotorInfo());
		LinkageTabActivity home = Run.login(PHONE, PASSWORD);
		ZhCurtainTabActivity tab = Run.open(ZhCurtainTabActivity.class, Run.tap(home, curtain.sn));
		Activity settings = Run.tab(tab, 1);
		// The bind row's listener is given its title as second argument and opens the bind page.
		setting(settings, R.string.pop_menu_bind_curtain).mItemListener.onSelected(null, settings.getString(R.string.pop_menu_bind_curtain), null);
		ZhCurtainBindDevActivity bind = Run.open(ZhCurtainBindDevActivity.class, Run.next());
		((View) getField(bind, "textBtn2")).performClick();
		// Complete (textBtn2) with no motor chosen is refused with the pick-a-device toast.
		assertEquals(bind.getString(R.string.curtain_sel_bind_dev_tip), ShadowToast.getTextOfLatestToast());
		ListView others = bind.findViewById(R.id.lv_curtain_bind_dev);
		// An item click on row 0 chooses the other motor.
		others.performItemClick(null, 0, 0);
		((View) getField(bind, "textBtn2")).performClick();
		Run.next();
		ZhMotorInfo a = (ZhMotorInfo) curtain.state;
		ZhMotorInfo b = (ZhMotorInfo) screen.state;
		// Binding gives both motors the same nonzero magic, and index 1 marks the screen.
		assertTrue(a.magic > 0);
		assertEquals(a.magic, b.magic);
		assertEquals(1, b.index);
		assertTrue(bind.isFinishing());
	}

	@Test
	public void curtainTypeThatFailsToChangeIsToldSo() throws Exception {
		RfGateway.Sub curtain = RfGateway.addSub(gw, Slave.RF_EXT_TYPE_ZH_CURTAIN, new ZhMotorInfo());
		LinkageTabActivity home = Run.login(PHONE, PASSWORD);
		ZhCurtainTabActivity tab = Run.open(ZhCurtainTabActivity.class, Run.tap(home, curtain.sn));
		Activity settings = Run.tab(tab, 1);
		// the motor drops off the gateway just before the user picks up-down opening
		RfGateway.subs(gw).remove(curtain);
		// The third argument carries the option picked, up-down opening.
		setting(settings, R.string.curtain_type_open).mItemListener.onSelected(null, null, settings.getString(R.string.curtain_type_updown));
		assertEquals(settings.getString(R.string.common_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void boundCurtainTypeThatFailsToChangeIsToldSo() throws Exception {
		ZhMotorInfo a = new ZhMotorInfo();
		ZhMotorInfo b = new ZhMotorInfo();
		// The curtain and screen start paired with magic 4321, the screen at index 1.
		a.magic = b.magic = 4321;
		b.index = 1;
		RfGateway.Sub curtain = RfGateway.addSub(gw, Slave.RF_EXT_TYPE_ZH_CURTAIN, a);
		RfGateway.Sub screen = RfGateway.addSub(gw, Slave.RF_EXT_TYPE_ZH_CURTAIN, b);
		LinkageTabActivity home = Run.login(PHONE, PASSWORD);
		ZhCurtainTabActivity tab = Run.open(ZhCurtainTabActivity.class, Run.tap(home, curtain.sn));
		Activity settings = Run.tab(tab, 1);
		// the screen bound to it drops off the gateway just before the user picks up-down opening
		RfGateway.subs(gw).remove(screen);
		setting(settings, R.string.curtain_type_open).mItemListener.onSelected(null, null, settings.getString(R.string.curtain_type_updown));
		// The curtain is checked at type 1 while the change as a whole is reported failed.
		assertEquals(1, ((ZhMotorInfo) curtain.state).type);
		assertEquals(settings.getString(R.string.common_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void curtainTimerIsAddedFromItsSettings() throws Exception {
		RfGateway.Sub curtain = RfGateway.addSub(gw, Slave.RF_EXT_TYPE_ZH_CURTAIN, new ZhMotorInfo());
		LinkageTabActivity home = Run.login(PHONE, PASSWORD);
		ZhCurtainTabActivity tab = Run.open(ZhCurtainTabActivity.class, Run.tap(home, curtain.sn));
		Activity settings = Run.tab(tab, 1);
		// The timer row opens the curtain's timer list.
		setting(settings, R.string.common_timer).mItemListener.onSelected(null, settings.getString(R.string.common_timer), null);
		ZhCurtainTimerListActivity list = Run.open(ZhCurtainTimerListActivity.class, Run.next());
		((View) getField(list, "imgvBtn2")).performClick();
		// The add button starts the edit page for a result; its intent is kept so the result can
		// be handed back below.
		Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
		ZhCurtainTimerEditActivity page = Run.open(ZhCurtainTimerEditActivity.class, edit);
		((View) getField(page, "textBtn2")).performClick();
		// Saving the edit page's defaults stores one timer on the motor.
		Run.next();
		assertEquals(1, curtain.timers.size());
		// Robolectric's shadow delivers the edit page's result to the list, which then reloads its
		// timers.
		shadowOf(list).receiveResult(edit, Activity.RESULT_OK, shadowOf(page).getResultIntent());
		Run.next();
		// mTimers is static on the list class and read straight from it; its one entry has the
		// device timer's id.
		assertEquals(1, ZhCurtainTimerListActivity.mTimers.size());
		assertEquals(curtain.timers.get(0).id, ZhCurtainTimerListActivity.mTimers.get(0).id);
	}

	@Test
	public void curtainBindPageKeepsTheChosenScreenWhenItResumes() throws Exception {
		// a and b are a curtain already paired with its screen; other is free to bind.
		ZhMotorInfo a = new ZhMotorInfo();
		ZhMotorInfo b = new ZhMotorInfo();
		a.magic = b.magic = 4321;
		b.index = 1;
		RfGateway.Sub curtain = RfGateway.addSub(gw, Slave.RF_EXT_TYPE_ZH_CURTAIN, a);
		RfGateway.addSub(gw, Slave.RF_EXT_TYPE_ZH_CURTAIN, b);
		RfGateway.Sub other = RfGateway.addSub(gw, Slave.RF_EXT_TYPE_ZH_CURTAIN, new ZhMotorInfo());
		LinkageTabActivity home = Run.login(PHONE, PASSWORD);
		ZhCurtainTabActivity tab = Run.open(ZhCurtainTabActivity.class, Run.tap(home, curtain.sn));
		Activity settings = Run.tab(tab, 1);
		setting(settings, R.string.pop_menu_bind_curtain).mItemListener.onSelected(null, settings.getString(R.string.pop_menu_bind_curtain), null);
		ZhCurtainBindDevActivity bind = Run.open(ZhCurtainBindDevActivity.class, Run.next());
		ListView others = bind.findViewById(R.id.lv_curtain_bind_dev);
		// Run.press on the second row's container chooses it.
		Run.press(others.getChildAt(1).findViewById(R.id.rl_curtain_bind_item_container));
		// the page comes back to the front before the user taps Complete
		Run.back(bind);
		((View) getField(bind, "textBtn2")).performClick();
		// After the page resumed, Complete must still bind the chosen motor, so curtain and other
		// share a magic.
		Run.next();
		assertEquals(((ZhMotorInfo) curtain.state).magic, ((ZhMotorInfo) other.state).magic);
		assertTrue(bind.isFinishing());
	}

	@Test
	public void armedDoorMagnetRaisesAnAlarmIntoItsPageHistoryAndANotice() throws Exception {
		// A door magnet at 80 percent battery with no history; its automatic guard data are set,
		// with auto_on.type 1.
		RFDoorMagnetInfo info = new RFDoorMagnetInfo();
		info.stat = new RFDoorMagnetState();
		info.stat.battary = 80;
		info.his = new RFDoorHistoryInfo[0];
		info.auto_off = new RFAutoGuardInfo();
		info.auto_on = new RFAutoGuardInfo();
		info.auto_on.type = 1;
		RfGateway.Sub magnet = RfGateway.addSub(gw, Slave.ETYPE_IJ_RFDEV_DOOR_MAGNET, info);
		LinkageTabActivity home = Run.login(PHONE, PASSWORD);
		MagneticTabActivity tab = Run.open(MagneticTabActivity.class, Run.tap(home, magnet.sn));
		DoorsensorActivity page = (DoorsensorActivity) tab.getLocalActivityManager().getCurrentActivity();
		AnimSwitchView guard = page.findViewById(R.id.gatelock_switch);
		// The guard switch's change listener is called directly with true, and the magnet is then
		// armed.
		guard.getSwitchStatusChangeListener().onSwitchStatusChangeListener(guard, true);
		Run.next();
		assertTrue(((RFDoorMagnetInfo) magnet.state).stat.is_guard);
		// An opening of the armed door must appear as the newest curve entry, in a notice and as
		// the first record on the history tab.
		ShadowCLib.rfDoorEvent(magnet, RFDoorHistoryInfo.HISORY_TYPE_ONOFF, true);
		Run.next();
		List<?> history = (List<?>) getField(page, "curvList");
		assertEquals(page.getString(R.string.his_type_door_on), ((CurveScroll.CurveScrollData) history.get(history.size() - 1)).mAction);
		assertEquals(page.getString(R.string.com_alarm_open_door), notice(page));
		// Tab 1 is the history; its records are read from the private datalist.
		List<?> records = (List<?>) getField(Run.tab(tab, 1), "datalist");
		assertTrue(((RFDoorHistoryInfo) records.get(0)).value);
		// its settings turn its automatic guard on; the gateway's row disarms all that it guards
		setting(Run.tab(tab, 2), R.string.magnet_guard).mItemListener.onSelected(null, false, true);
		Run.next();
		// The guard row on tab 2 enables automatic arming.
		assertTrue(((RFDoorMagnetInfo) magnet.state).auto_on.enable);
		Activity list = home.getLocalActivityManager().getActivity("tab_dev");
		// The gateway's home row has a swipe action that disarms; after it the magnet is no longer
		// armed.
		SwipeRightClickHelper.getInstance().onclickSwipeChildHelp(list, Run.row(home, r -> r.sn == gw), list.getString(R.string.label_slide_offence));
		Run.next();
		assertFalse(((RFDoorMagnetInfo) magnet.state).stat.is_guard);
	}

	/** Another door's alarm while this door's page is open: the page keeps this door's own (empty) history. */
	@Test
	public void anotherDoorsAlarmStaysOffThisDoorsPage() throws Exception {
		// Door 0 is unarmed and door 1 armed.
		RfGateway.Sub[] doors = new RfGateway.Sub[2];
		for (int i = 0; i < doors.length; i++) {
			RFDoorMagnetInfo info = new RFDoorMagnetInfo();
			info.stat = new RFDoorMagnetState();
			info.stat.is_guard = i == 1;
			info.his = new RFDoorHistoryInfo[0];
			info.auto_off = new RFAutoGuardInfo();
			info.auto_on = new RFAutoGuardInfo();
			doors[i] = RfGateway.addSub(gw, Slave.ETYPE_IJ_RFDEV_DOOR_MAGNET, info);
		}
		// Door 0's page stays open through the test.
		MagneticTabActivity tab = Run.open(MagneticTabActivity.class, Run.tap(Run.login(PHONE, PASSWORD), doors[0].sn));
		DoorsensorActivity page = (DoorsensorActivity) tab.getLocalActivityManager().getCurrentActivity();
		// the other door, which is armed, opens; as its alarm is told, this door is armed from its page
		ShadowCLib.rfDoorEvent(doors[1], RFDoorHistoryInfo.HISORY_TYPE_ONOFF, true);
		// Waits up to 50 rounds for door 1's notice, advancing the looper 100 ms and sleeping 20
		// ms of real time each round; without a notice the test goes on after the rounds.
		for (int i = 0; i < 50 && notice(page) == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		// Arming this door while the other's alarm is being told must not bring that alarm into
		// this page's list.
		AnimSwitchView guard = page.findViewById(R.id.gatelock_switch);
		guard.getSwitchStatusChangeListener().onSwitchStatusChangeListener(guard, true);
		assertTrue(((List<?>) getField(page, "curvList")).isEmpty());
	}

	/** A door's page left open over midnight: the door opening just after midnight shows under the new day. */
	@Test
	public void doorPageOpenOverMidnightShowsTheNewDaysRecords() throws Exception {
		RFDoorMagnetInfo info = new RFDoorMagnetInfo();
		info.stat = new RFDoorMagnetState();
		info.his = new RFDoorHistoryInfo[0];
		info.auto_off = new RFAutoGuardInfo();
		info.auto_on = new RFAutoGuardInfo();
		RfGateway.Sub magnet = RfGateway.addSub(gw, Slave.ETYPE_IJ_RFDEV_DOOR_MAGNET, info);
		LinkageTabActivity home = Run.login(PHONE, PASSWORD);
		// The default zone is saved to be restored at the end.
		TimeZone zone = TimeZone.getDefault();
		// the phone's time zone puts its midnight a few seconds from now
		long day = 86400000L, midnight = System.currentTimeMillis() + 10000;
		// The offset puts the target instant on local midnight, kept between minus and plus twelve
		// hours. Example: at 15:00 UTC the instant is 54,000,000 ms into the day; 86,400,000 −
		// 54,000,000 + 43,200,000 = 75,600,000, which stays so modulo a day, minus 43,200,000
		// gives 32,400,000 ms, plus nine hours, and 15:00 plus nine hours is midnight. Its size
		// never passes 43,200,000, so it fits an int.
		TimeZone.setDefault(new SimpleTimeZone((int) ((day - midnight % day + day / 2) % day - day / 2), "nearly midnight"));
		try {
			MagneticTabActivity tab = Run.open(MagneticTabActivity.class, Run.tap(home, magnet.sn));
			DoorsensorActivity page = (DoorsensorActivity) tab.getLocalActivityManager().getCurrentActivity();
			// The page must have opened before midnight for the test to cross it.
			assertTrue(System.currentTimeMillis() < midnight);
			// Sleeps until one second past local midnight.
			Thread.sleep(midnight + 1000 - System.currentTimeMillis());
			ShadowCLib.rfDoorEvent(magnet, RFDoorHistoryInfo.HISORY_TYPE_ONOFF, true);
			Run.next();
			List<?> history = (List<?>) getField(page, "curvList");
			// The open page now lists two entries, the door's opening being the second.
			assertEquals(2, history.size());
			assertEquals(page.getString(R.string.his_type_door_on), ((CurveScroll.CurveScrollData) history.get(1)).mAction);
		} finally {
			// Restored so later tests run in the default zone.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void gasAlarmReachesItsPageAndNoticeAndIsPaused() throws Exception {
		// A gas detector at 90 percent battery with no history.
		CommDetector gas = new CommDetector();
		gas.stat = new CommDetectorStat();
		gas.stat.abc_battery = 90;
		gas.his = new CommDetectorHistory[0];
		RfGateway.Sub sensor = RfGateway.addSub(gw, Slave.RF_EXT_TYPE_GAS, gas);
		LinkageTabActivity home = Run.login(PHONE, PASSWORD);
		SensorTab tab = Run.open(SensorTab.class, Run.tap(home, sensor.sn));
		Activity page = tab.getLocalActivityManager().getCurrentActivity();
		ShadowCLib.rfDetectorAlarm(sensor, true);
		Run.next();
		// The alarm shows as the page's title.
		assertEquals(page.getString(R.string.slave_rf_alarminfo_alarm), ((TextView) page.findViewById(R.id.txtv_ws_alarm_title)).getText().toString());
		// Only the notice's ending is compared with the alarm words.
		assertEquals(page.getString(R.string.slave_rf_alarminfo_alarm), notice(page).substring(notice(page).length() - page.getString(R.string.slave_rf_alarminfo_alarm).length()));
		// The check button asks for confirmation; after OK the detector's alarm is paused and the
		// page shows the alarm time.
		page.findViewById(R.id.btn_check).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_btn_ok).performClick();
		Run.next();
		assertTrue(((CommDetector) sensor.state).stat.is_pause_alarm);
		assertEquals(View.VISIBLE, page.findViewById(R.id.txtv_ws_alarm_time).getVisibility());
	}

	@Test
	public void sosCallIsClearedFromItsPageAndPushedOnlyOnce() throws Exception {
		CommDetector sos = new CommDetector();
		sos.stat = new CommDetectorStat();
		sos.his = new CommDetectorHistory[0];
		// An SOS button, unarmed and with no history.
		RfGateway.Sub button = RfGateway.addSub(gw, Slave.RF_EXT_TYPE_HMQJ, sos);
		LinkageTabActivity home = Run.login(PHONE, PASSWORD);
		SensorTab tab = Run.open(SensorTab.class, Run.tap(home, button.sn));
		Activity page = tab.getLocalActivityManager().getCurrentActivity();
		ShadowCLib.rfDetectorAlarm(button, true);
		Run.next();
		// Here the check button clears the call with no confirmation: is_alarm is false after it.
		page.findViewById(R.id.btn_check).performClick();
		Run.next();
		assertFalse(((CommDetector) button.state).stat.is_alarm);
		Activity settings = Run.tab(tab, 2);
		// The push row takes the picked choice as third argument, push once, and the button then
		// holds is_alarm_once.
		setting(settings, R.string.sos_alarm_push).mItemListener.onSelected(null, "x", settings.getString(R.string.sos_alarm_push_once));
		Run.next();
		assertTrue(((CommDetector) button.state).stat.is_alarm_once);
	}

	/** The text of the RF alarm notice the app shows. */
	private static String notice(Activity page) {
		// Null when no notice with the RF alarm title is shown.
		String text = null;
		for (Notification n : shadowOf((NotificationManager) page.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			if (page.getString(R.string.rf_alarm).equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
				// If several notices match, the last one listed wins.
				text = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
			}
		}
		return text;
	}

	@Test
	public void temperatureSensorShowsItsReadingAndChartAndBodyDetectorIsArmed() throws Exception {
		// Reads 23 degrees and 55 percent, with a valid history of 12 points, all 22 degrees and
		// 60 percent.
		HmTempHumInfo reading = new HmTempHumInfo();
		reading.cur_temp = 23;
		reading.cur_hum = 55;
		reading.battary = 80;
		reading.is_history_data_valid = true;
		reading.his_data = new HmHistory[12];
		for (int i = 0; i < reading.his_data.length; i++) {
			reading.his_data[i] = new HmHistory();
			reading.his_data[i].temp = 22;
			reading.his_data[i].hum = 60;
		}
		RfGateway.Sub sensor = RfGateway.addSub(gw, Slave.RF_EXT_TYPE_HM_ENV_DETECT, reading);
		HmBodyInfo body = new HmBodyInfo();
		body.his = new RFDoorHistoryInfo[0];
		RfGateway.Sub detector = RfGateway.addSub(gw, Slave.RF_EXT_TYPE_HM_BODY_DETECT, body);
		LinkageTabActivity home = Run.login(PHONE, PASSWORD);
		TemperHumControlActivity page = Run.open(TemperHumControlActivity.class, Run.tap(home, sensor.sn));
		assertEquals("23", ((TextView) page.findViewById(R.id.txt_temper)).getText().toString());
		assertEquals("55", ((TextView) page.findViewById(R.id.txt_hum)).getText().toString());
		// Row 1 of the chart's mData is the humidity series; every point is 60, so index 5 reads
		// 60.
		float[] hum = ((float[][]) getField(page.findViewById(R.id.chart_temperhum), "mData"))[1];
		assertEquals(60f, hum[5], 0f);
		// Closed before the detector's page opens from the same home.
		page.finish();
		InductionTabActivity tab = Run.open(InductionTabActivity.class, Run.tap(home, detector.sn));
		AnimSwitchView guard = tab.getLocalActivityManager().getCurrentActivity().findViewById(R.id.induction_switch);
		// The induction switch's listener is called with true, and the body detector is then
		// armed.
		guard.getSwitchStatusChangeListener().onSwitchStatusChangeListener(guard, true);
		Run.next();
		assertTrue(((HmBodyInfo) detector.state).is_guard);
	}

	@Test
	public void thermostatTakesPowerModeFanAndSetPointAndShowsBothUnits() throws Exception {
		// A thermostat added straight to the home.
		long sn = ShadowCLib.addDevice(PHONE, Thermostat.SUB_THERMOSTAT, Thermostat.EXT_THERMOSTAT);
		LinkageTabActivity home = Run.login(PHONE, PASSWORD);
		Intent open = Run.tap(home, sn);
		ThermostTabActivity tab = Run.open(ThermostTabActivity.class, open);
		VRVCtrlActivity page = (VRVCtrlActivity) tab.getLocalActivityManager().getCurrentActivity();
		// Place 2 of the round panel shows 30℃ on opening.
		assertEquals("30\u2103", shown(page, 2));
		// the control tab's more menu leads to the system settings
		Run.press(tab.findViewById(R.id.img_custom_title_btn1));
		// The tab is laid out so the more menu's list has rows to click; the system settings entry
		// starts that page.
		HomeListTest.layout(tab);
		Run.click(tab.findViewById(R.id.ListView_main_page_more_menu), tab.getString(R.string.system_settings));
		assertEquals(SystemSettingsActivity.class.getName(), Run.next().getComponent().getClassName());
		// Grid cells 1, 4 and 5 are tapped in order, each followed by a looper round; the
		// thermostat ends on, in mode 3 with fan speed 2.
		for (int cell : new int[] {1, 4, 5}) {
			((BaseAdapter) getField(page, "mMyGridViewAdapter")).getView(cell, null, (GridView) getField(page, "mGridView")).performClick();
			Run.next();
		}
		KxmThermost t = Thermostat.state(sn);
		assertTrue(t.onoff);
		assertEquals(3, t.mode);
		assertEquals(2, t.fan_speed);
		// onWheelValueChange is private on TempCtrlPanelActivity, so it is called by reflection
		// with 22 and true.
		Method wheel = TempCtrlPanelActivity.class.getDeclaredMethod("onWheelValueChange", int.class, boolean.class);
		wheel.setAccessible(true);
		wheel.invoke(page, 22, true);
		Run.next();
		assertEquals(22, Thermostat.state(sn).setting_temp);
		assertEquals("22", shown(page, 5));
		// Unit 2 shows Fahrenheit; the page is opened again from the same intent to draw in it.
		Config.getInstance(page).setTempUnit(2);
		page = (VRVCtrlActivity) Run.open(ThermostTabActivity.class, open).getLocalActivityManager().getCurrentActivity();
		// 30℃ is 30 × 9 / 5 + 32 = 86℉; 22℃ is 71.6℉, shown as 72.
		assertEquals("86\u2109", shown(page, 2));
		assertEquals("72", shown(page, 5));
	}

	/** The shown check box of the settings row with this title. */
	private static CheckBox box(Activity page, int title) {
		// Run.find locates the title text; the walk up its parents stops at the first view holding
		// a chb_item_selected, the row with both.
		View row = Run.find(page.getWindow().getDecorView(), page.getString(title));
		while (row.findViewById(R.id.chb_item_selected) == null) {
			row = (View) row.getParent();
		}
		// The check box must be visible, not only present in the tree.
		assertTrue(row.findViewById(R.id.chb_item_selected).isShown());
		return row.findViewById(R.id.chb_item_selected);
	}

	@Test
	public void thermostatSmartControlAndCurveAreSaved() throws Exception {
		long sn = ShadowCLib.addDevice(PHONE, Thermostat.SUB_THERMOSTAT, Thermostat.EXT_THERMOSTAT);
		LinkageTabActivity home = Run.login(PHONE, PASSWORD);
		Intent open = Run.tap(home, sn);
		Activity settings = Run.tab(Run.open(ThermostTabActivity.class, open), 1);
		// Smart control starts off; switching it on opens its page.
		assertFalse(setting(settings, R.string.smart_tempe).mSelectStat);
		setting(settings, R.string.smart_tempe).mItemListener.onSelected(null, false, true);
		VRVSmartThermostatActivity smart = Run.open(VRVSmartThermostatActivity.class, Run.next());
		// Saved with no changes, the page keeps its range of 23 to 26 and finishes.
		smart.findViewById(R.id.saveBtn).performClick();
		Run.next();
		AcTempCtrl kept = Thermostat.smart(sn);
		assertTrue(kept.enable);
		assertEquals(23, kept.temp_min);
		assertEquals(26, kept.temp_max);
		assertTrue(smart.isFinishing());
		// a new thermostat has no curve yet: the first tap opens the curve page
		box(settings, R.string.tempe_curve).performClick();
		// The time row opens a dialog of two wheels, collected in layout order and both set to 21.
		VRVTempSetActivity page = Run.open(VRVTempSetActivity.class, Run.next());
		page.findViewById(R.id.rel_temperset_time).performClick();
		List<WheelView> wheels = new ArrayList<>();
		wheels(ShadowDialog.getLatestDialog().getWindow().getDecorView(), wheels);
		wheels.get(0).setCurrentItem(21);
		wheels.get(1).setCurrentItem(21);
		Run.press(ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_btn_ok));
		Run.next();
		// a whole day powered down (each bar tapped at its foot) is refused; 21:00 goes up again, the other hours stay down
		ViewGroup bars = page.findViewById(R.id.lin_vseekbars);
		// Each of the 25 bars is tapped at its foot, and saving that is refused with a toast.
		for (int i = 0; i < 25; i++) {
			touch(bars.getChildAt(i).findViewById(R.id.ver_seekbar), 1);
		}
		Run.press(page.findViewById(R.id.btn_temperset_save));
		assertEquals(page.getString(R.string.timer_type_period_set_temp), ShadowToast.getTextOfLatestToast());
		// Bar 24 is then tapped halfway up.
		touch(bars.getChildAt(24).findViewById(R.id.ver_seekbar), 0.5f);
		// The time dialog is opened again and its second wheel set to 6.
		Run.press(page.findViewById(R.id.rel_temperset_time));
		wheels.clear();
		wheels(ShadowDialog.getLatestDialog().getWindow().getDecorView(), wheels);
		wheels.get(1).setCurrentItem(6);
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_btn_ok).performClick();
		page.findViewById(R.id.btn_temperset_save).performClick();
		Run.next();
		assertTrue(page.isFinishing());
		AcTempCurve curve = Thermostat.curve(sn);
		// The saved curve is on, starts at 21 and holds 10 points; if the second wheel is the end
		// hour, 21 through 6 inclusive is 10 hours. The last point reads 28 and the second carries
		// flag 0x10.
		assertTrue(curve.enable);
		assertEquals(21, curve.begin_hour);
		assertEquals(10, curve.count);
		assertEquals(28, curve.curves[9].tmp);
		assertEquals(0x10, curve.curves[1].flag);
		// the next visit to the device page shows the curve on; a tap now turns it off
		settings = Run.tab(Run.open(ThermostTabActivity.class, open), 1);
		assertTrue(box(settings, R.string.tempe_curve).isChecked());
		box(settings, R.string.tempe_curve).performClick();
		Run.next();
		assertFalse(Thermostat.curve(sn).enable);
	}

	@Test
	public void thermostatTimerIsAddedFromItsSettings() throws Exception {
		long sn = ShadowCLib.addDevice(PHONE, Thermostat.SUB_THERMOSTAT, Thermostat.EXT_THERMOSTAT);
		LinkageTabActivity home = Run.login(PHONE, PASSWORD);
		ThermostTabActivity tab = Run.open(ThermostTabActivity.class, Run.tap(home, sn));
		Activity settings = Run.tab(tab, 1);
		// The timer row opens the shared SmartSocketTimerListActivity list.
		setting(settings, R.string.common_timer).mItemListener.onSelected(null, null, null);
		SmartSocketTimerListActivity list = Run.open(SmartSocketTimerListActivity.class, Run.next());
		((View) getField(list, "imgvBtn2")).performClick();
		// The add button offers timer styles in a strip dialog; the period style is taken by its
		// label.
		StripDialog styles = (StripDialog) ShadowDialog.getLatestDialog();
		((StripDialog.ItemOnClickListener) getField(styles, "clickListener")).onItemClick(styles, list.getString(R.string.appli_aper_timer_period), 0);
		Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
		VRVTimerEditActivity page = Run.open(VRVTimerEditActivity.class, edit);
		// The advance button shows more rows; row 1 opens a wheel dialog.
		page.findViewById(R.id.air_plug_ext_timer_advance).performClick();
		ListView rows = page.findViewById(R.id.listview_sigle);
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.item_content).performClick();
		List<WheelView> wheels = new ArrayList<>();
		wheels(ShadowDialog.getLatestDialog().getWindow().getDecorView(), wheels);
		// Item 17 is kept as tmp 22, so the wheel's index and the stored degrees differ by 5.
		wheels.get(0).setCurrentItem(17);
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_btn_ok).performClick();
		page.findViewById(R.id.btn_sigle_list_page_bottom).performClick();
		Run.next();
		// One timer is stored, in mode 1 at 22 degrees.
		assertEquals(1, Thermostat.timers(sn).size());
		CommTimerExtZykt kept = (CommTimerExtZykt) Thermostat.timers(sn).get(0).extInfo;
		assertEquals(1, kept.mode);
		assertEquals(22, kept.tmp);
		// The edit page's result is handed back with code 1, and the list then holds that one
		// timer.
		shadowOf(list).receiveResult(edit, 1, shadowOf(page).getResultIntent());
		Run.next();
		assertEquals(1, ((List<?>) getField(list, "commTimers")).size());
		// With Fahrenheit chosen, reopening the timer shows its 22℃ as 72℉, 71.6 rounded.
		Config.getInstance(list).setTempUnit(2);
		ListView timers = list.findViewById(R.id.lv_timer_list);
		timers.getAdapter().getView(0, null, timers).findViewById(R.id.rl_list_bar).performClick();
		page = Run.open(VRVTimerEditActivity.class, shadowOf(list).getNextStartedActivityForResult().intent);
		rows = page.findViewById(R.id.listview_sigle);
		assertEquals("72\u2109", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.item_desc)).getText().toString());
		((View) getField(list, "imgvBtn2")).performClick();
		// A second period timer is made with the first one's hour and minute.
		styles = (StripDialog) ShadowDialog.getLatestDialog();
		((StripDialog.ItemOnClickListener) getField(styles, "clickListener")).onItemClick(styles, list.getString(R.string.appli_aper_timer_period), 0);
		page = Run.open(VRVTimerEditActivity.class, shadowOf(list).getNextStartedActivityForResult().intent);
		rows = page.findViewById(R.id.listview_sigle);
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_content).performClick();
		wheels.clear();
		wheels(ShadowDialog.getLatestDialog().getWindow().getDecorView(), wheels);
		wheels.get(0).setCurrentItem(Thermostat.timers(sn).get(0).hour);
		wheels.get(1).setCurrentItem(Thermostat.timers(sn).get(0).min);
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_btn_ok).performClick();
		page.findViewById(R.id.btn_sigle_list_page_bottom).performClick();
		// the edit page closes and the list, on top again, hears the device refuse the timer
		new android.app.Instrumentation().callActivityOnResume(list);
		Run.next();
		// The clash leaves the device with one timer, and the list shows the clash toast.
		assertEquals(1, Thermostat.timers(sn).size());
		assertEquals(list.getString(R.string.v3_timer_exist_clash), ShadowToast.getTextOfLatestToast());
	}

	/** A finger's tap on a bar at this share of its height from the top. */
	private static void touch(View bar, float at) {
		// y is height × share − 1: a share of 1 gives height − 1, the lowest row inside the bar,
		// since y equal to the height lies outside it; 0.5 lands just above the middle. Down and
		// up at one point make a tap.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2, bar.getHeight() * at - 1, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.getWidth() / 2, bar.getHeight() * at - 1, 0));
	}

	/** The text the thermostat's round panel shows at this place. */
	@SuppressWarnings("unchecked")
	private static String shown(Object page, int pos) throws Exception {
		// The panel comes from the page's private mPanel, and its texts from a SparseArray keyed
		// by place.
		return ((SparseArray<TextView>) getField(getField(page, "mPanel"), "mContents")).get(pos).getText().toString();
	}

	@Test
	public void wallSwitchKeysSwitchAndTakeNewNames() throws Exception {
		// Three keys named Key1 to Key3, with name setting supported.
		RFSwitchStat keys = new RFSwitchStat();
		keys.group_num = 3;
		keys.support_name_set = true;
		keys.keys = new RFSwitchName[3];
		for (int i = 0; i < 3; i++) {
			keys.keys[i] = new RFSwitchName();
			keys.keys[i].name = "Key" + (i + 1);
		}
		RfGateway.Sub wall = RfGateway.addSub(gw, Slave.ETYPE_IJ_RFDEV_DHXMl_SWITCH, keys);
		LinkageTabActivity home = Run.login(PHONE, PASSWORD);
		MlSwitchCtrlPanelActivity page = Run.open(MlSwitchCtrlPanelActivity.class, Run.tap(home, wall.sn));
		// Keys 1 and 3 are switched on; the state 5 equals 1 + 4, one bit each for keys 1 and 3,
		// key 2's left clear.
		page.findViewById(R.id.txtv_ml_switch1).performClick();
		Run.next();
		page.findViewById(R.id.txtv_ml_switch3).performClick();
		Run.next();
		assertEquals(5, ((RFSwitchStat) wall.state).on_off_stat);
		// Key 2's edit icon opens the rename page, whose intent is the next started activity.
		page.findViewById(R.id.img_ml_switch2_editname).performClick();
		MlRenameActivity rename = Run.open(MlRenameActivity.class, shadowOf(page).getNextStartedActivity());
		((EditText) rename.findViewById(R.id.edittext_list_rf_ml_name2).findViewById(R.id.et_clearable_edit_text_input)).setText("Hall");
		((View) getField(rename, "textBtn2")).performClick();
		Run.next();
		// Only key 2 takes the new name; key 1 keeps its own.
		assertEquals("Hall", ((RFSwitchStat) wall.state).keys[1].name);
		assertEquals("Key1", ((RFSwitchStat) wall.state).keys[0].name);
	}

	@Test
	public void wallSwitchTimerIsSavedAndAClashingOneRefused() throws Exception {
		RFSwitchStat keys = new RFSwitchStat();
		keys.group_num = 3;
		// Timers are supported; the keys stay unnamed.
		keys.support_time = true;
		keys.keys = new RFSwitchName[] { new RFSwitchName(), new RFSwitchName(), new RFSwitchName() };
		RfGateway.Sub wall = RfGateway.addSub(gw, Slave.ETYPE_IJ_RFDEV_DHXMl_SWITCH, keys);
		LinkageTabActivity home = Run.login(PHONE, PASSWORD);
		SFSwitchTabActivity tab = Run.open(SFSwitchTabActivity.class, Run.tap(home, wall.sn));
		Activity settings = Run.tab(tab, 1);
		setting(settings, R.string.common_timer).mItemListener.onSelected(null, settings.getString(R.string.common_timer), null);
		SFSwitchTimerListActivity list = Run.open(SFSwitchTimerListActivity.class, Run.next());
		// Two identical on-off timers at 7:30 are made: the first is saved and its page finishes,
		// the second clashes, leaves one timer on the switch and keeps its page open.
		for (int i = 0; i < 2; i++) {
			((View) getField(list, "imgvBtn2")).performClick();
			StripDialog styles = (StripDialog) ShadowDialog.getLatestDialog();
			((StripDialog.ItemOnClickListener) getField(styles, "clickListener")).onItemClick(styles, list.getString(R.string.timer_style_onoff), 0);
			SFSwitchTimerEditActivity edit = Run.open(SFSwitchTimerEditActivity.class, shadowOf(list).getNextStartedActivityForResult().intent);
			ListView times = edit.findViewById(R.id.timer_edit_time_list);
			times.getAdapter().getView(0, null, times).findViewById(R.id.rl_timer_edit_bar).performClick();
			List<WheelView> wheels = new ArrayList<>();
			wheels(ShadowDialog.getLatestDialog().getWindow().getDecorView(), wheels);
			// Wheel 0 is the hour and wheel 1 the minute.
			wheels.get(0).setCurrentItem(7);
			wheels.get(1).setCurrentItem(30);
			ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_btn_ok).performClick();
			((View) getField(edit, "textBtn2")).performClick();
			Run.next();
			assertEquals(1, wall.timers.size());
			assertEquals(i == 0, edit.isFinishing());
		}
		assertEquals(list.getString(R.string.v3_timer_exist_clash), ShadowToast.getTextOfLatestToast());
		assertEquals(7, wall.timers.get(0).hour);
	}

	/** The wheels of a time dialog, in their order. */
	private static void wheels(View view, List<WheelView> found) {
		// Depth-first over each parent's children in order, so wheels come in layout order, hour
		// before minute.
		if (view instanceof WheelView) {
			found.add((WheelView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				wheels(((ViewGroup) view).getChildAt(i), found);
			}
		}
	}

	/** Before the login: the vendor serves the rule templates, the gateway holds their trigger (a temperature sensor), the home a plug; returns the plug. */
	private long ruleDevices() throws Exception {
		// Held in the field so tearDown stops the server.
		vendor = new AdvertServer();
		// FamilyLinkageTest.templates serves the rule templates from this server.
		FamilyLinkageTest.templates(vendor);
		RfGateway.addSub(gw, Slave.RF_EXT_TYPE_HM_ENV_DETECT, new HmTempHumInfo());
		return ShadowCLib.addDevice(PHONE, ShadowCLib.SUB_AIRPLUG, ShadowCLib.EXT_AIRPLUG);
	}

	/** On a controller's edit page with a key picked: "next", the rules list's first rule tapped (taken or given back), "next", and "complete" on the key's name page. */
	private static void toggleRule(Activity edit, Class<? extends Activity> namePage) throws Exception {
		Run.click(edit.getWindow().getDecorView(), edit.getString(R.string.common_next));
		RulesListActivity rules = Run.open(RulesListActivity.class, Run.next());
		ListView list = rules.findViewById(R.id.swipe_list);
		// The first rule's row is tapped; a second pass over the same row gives the rule back.
		list.getAdapter().getView(0, null, list).findViewById(R.id.lin_swip_module).performClick();
		Run.click(rules.getWindow().getDecorView(), rules.getString(R.string.common_next));
		Activity name = Run.open(namePage, Run.next());
		Run.click(name.getWindow().getDecorView(), name.getString(R.string.common_complete));
	}

	/** The controller's key is pressed: the plug takes what the rules bound to the key set (the rule switches it on). */
	private static boolean pressed(RfGateway.Sub controller, int key, long plug) throws Exception {
		ShadowCLib.useRemote(plug, false);
		ShadowCLib.pressSceneKey(controller, key);
		Run.next();
		// Read from LinkageManager's copy of the plug after the press and a looper round.
		return LinkageManager.getInstance().findDevBySn(plug).airPlug.onoff;
	}

	/** The device page's edit button, shown on its control tab, opens its key edit page. */
	private static <T extends Activity> T edit(BaseTabActivity tab, Class<T> page) throws Exception {
		// The edit button is checked shown before its tap, so the control tab is brought to front
		// first.
		Run.tab(tab, 0);
		View button = tab.findViewById(R.id.img_custom_title_btn2);
		assertTrue(button.isShown());
		button.performClick();
		return Run.open(page, Run.next());
	}

	@Test
	public void sceneControllerKeysAreRenamedAndAnEmptyNameIsRefused() throws Exception {
		ScenePanel panel = new ScenePanel();
		panel.keys = new ScenePanelKey[ScenePanel.KEY_ACCOUNT];
		// Every key is valid and named K1, K2 and so on.
		for (int i = 0; i < panel.keys.length; i++) {
			panel.keys[i] = new ScenePanelKey();
			panel.keys[i].valid = true;
			panel.keys[i].name = "K" + (i + 1);
		}
		RfGateway.Sub scenes = RfGateway.addSub(gw, Slave.RF_EXT_TYPE_HM_REMOTER, panel);
		long plug = ruleDevices();
		LinkageTabActivity home = Run.login(PHONE, PASSWORD);
		// FamilyLinkageTest.rule makes the rule the keys are later bound to.
		FamilyLinkageTest.rule(home);
		SceneTab tab = Run.open(SceneTab.class, Run.tap(home, scenes.sn));
		((SmartSettingsItem) getField(Run.tab(tab, 2), "settingsItem")).mItemListener.onSelected(null, null, null);
		// The settings row opens the rename page for all keys.
		SceneRenameActivity rename = Run.open(SceneRenameActivity.class, Run.next());
		ListView keys = rename.findViewById(R.id.scene_rename_list);
		// the refusal and the device's answer for key 1 keep the name typed after the empty one
		((EditText) keys.getAdapter().getView(0, null, keys).findViewById(R.id.scene_rename_btn_name)).setText("Sofa");
		((EditText) keys.getAdapter().getView(1, null, keys).findViewById(R.id.scene_rename_btn_name)).setText("");
		((EditText) keys.getAdapter().getView(2, null, keys).findViewById(R.id.scene_rename_btn_name)).setText("Movie");
		((View) getField(rename, "textBtn2")).performClick();
		// Saving with key 2 empty is refused with the empty-name toast.
		assertEquals(rename.getString(R.string.rf_hm_scenectrl_name_none), ShadowToast.getTextOfLatestToast());
		Run.next();
		((EditText) keys.getAdapter().getView(1, null, keys).findViewById(R.id.scene_rename_btn_name)).setText("TV");
		((View) getField(rename, "textBtn2")).performClick();
		Run.next();
		// Key 3 keeps Movie through the refusal and the second save.
		assertEquals("Movie", ((ScenePanel) scenes.state).keys[2].name);
		assertTrue(rename.isFinishing());
		// The history's newest record tells the rename to Movie.
		assertEquals(rename.getString(R.string.rf_hm_his_rename_desp) + " Movie", newestRecord(tab));
		// key 3 bound to the rule runs it when pressed; unbound, it no longer does
		for (boolean bound : new boolean[] { true, false }) {
			// The flower button's private listener is called with index 2, the third key, which
			// pressed() numbers 3.
			SceneEditActivity edit = edit(tab, SceneEditActivity.class);
			((CircleFlowerBtn.OnBtnClickListener) getField(edit.findViewById(R.id.circleflowerbtn), "mOnClickListener")).onClick(2);
			toggleRule(edit, SceneNameActivity.class);
			// back on the control page, the key shows at once whether it has a rule (bright) or not
			Run.back(tab.getCurrentActivity());
			// The key shows alpha 255 when bound to a rule and 80 when not.
			assertEquals(bound ? 255 : 80, ((List<CircleFlowerBtnItem>) getField(tab.getCurrentActivity(), "mListBtns")).get(2).drawableAlpha);
			assertEquals(bound, pressed(scenes, 3, plug));
		}
	}

	/** The newest record the device's history tab shows. */
	private static String newestRecord(BaseTabActivity tab) throws Exception {
		// Tab 1 is the history; group 0, child 0 is its newest record.
		ExpandableListView list = Run.tab(tab, 1).findViewById(R.id.hr_list);
		View row = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
		return ((TextView) row.findViewById(R.id.hr_item_dsp)).getText().toString();
	}

	@Test
	public void sceneRemoteKeyIsRenamedFromItsEditPage() throws Exception {
		CpScenePanel panel = new CpScenePanel();
		// Two keys, named A and B.
		panel.key_num = CpScenePanel.KEY_NUM_TWO;
		panel.key_conf = new CpScenePanelKey[] { new CpScenePanelKey(), new CpScenePanelKey() };
		panel.key_conf[0].name = "A";
		panel.key_conf[1].name = "B";
		RfGateway.Sub remote = RfGateway.addSub(gw, Slave.RS_EXT_TYPE_CPQJMB, panel);
		long plug = ruleDevices();
		LinkageTabActivity home = Run.login(PHONE, PASSWORD);
		FamilyLinkageTest.rule(home);
		ChengpuTab tab = Run.open(ChengpuTab.class, Run.tap(home, remote.sn));
		((SmartSettingsItem) getField(Run.tab(tab, 2), "settingsItem")).mItemListener.onSelected(null, null, null);
		ChengpuEditActivity edit = Run.open(ChengpuEditActivity.class, Run.next());
		ListView keys = edit.findViewById(R.id.key_listview);
		((EditText) keys.getAdapter().getView(1, null, keys).findViewById(R.id.scene_rename_btn_name)).setText("Bed");
		// key A takes another icon before Done; the typed name stays
		keys.getAdapter().getView(0, null, keys).findViewById(R.id.scene_rename_btn_img).performClick();
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		GridView icons = Run.open(ChengpuEditIconActivity.class, pick).findViewById(R.id.ic_gridview);
		icons.getAdapter().getView(1, null, icons).performClick();
		shadowOf(edit).receiveResult(pick, 0, shadowOf((Activity) icons.getContext()).getResultIntent());
		// The edit page resumes with key B's typed name still in place.
		Run.back(edit);
		((View) getField(edit, "textBtn2")).performClick();
		Run.next();
		// Done saves Bed on key B, leaves A as it was, and the history's newest record tells the
		// rename.
		assertEquals("Bed", ((CpScenePanel) remote.state).key_conf[1].name);
		assertEquals("A", ((CpScenePanel) remote.state).key_conf[0].name);
		assertEquals(edit.getString(R.string.rf_hm_his_rename_desp) + " Bed", newestRecord(tab));
		// its second key bound to the rule runs it when pressed; unbound, it no longer does
		for (boolean bound : new boolean[] { true, false }) {
			ChengpuEditRulesActivity rules = edit(tab, ChengpuEditRulesActivity.class);
			// The key_3_1 control must be shown before its tap; pressed() then presses key 2.
			assertTrue(rules.findViewById(R.id.key_3_1).isShown());
			rules.findViewById(R.id.key_3_1).performClick();
			toggleRule(rules, ChengpuNameActivity.class);
			assertEquals(bound, pressed(remote, 2, plug));
		}
	}

	/** The user drags a bar to this value and lets go. */
	private static void drag(SeekBar bar, int value) throws Exception {
		// setProgress does not end a touch, so onStopTrackingTouch, which a finger's release would
		// bring, is called by hand for the page to act on the value.
		bar.setProgress(value);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		Run.next();
	}
}
