package com.galmevo.airplug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.linkage.datas.LinkageCommunityExport;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.family.ClearableLinedEditText;
import com.galmevo.linkage.family.CreateFamilyActivity;
import com.galmevo.linkage.family.EditSingleMemberActivity;
import com.galmevo.linkage.family.FamilyMemberListActivity;
import com.galmevo.linkage.family.LinkageCommunityUtils;
import com.galmevo.linkage.groupShare.LinkageShareGroupActivity;
import com.galmevo.linkage.modules.SelectDevActivity;
import com.galmevo.linkage.modules.SetModulesExecutiveActivity;
import com.galmevo.linkage.modules.SetModulesTrigerActivity;
import com.galmevo.linkage.modules.SetTimeActivity;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.galmevo.linkage.muduleslist.ModulesListActivity;
import com.galmevo.stubs.AdvertServer;
import com.galmevo.stubs.RfGateway;
import com.galmevo.stubs.ShadowCLib;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HmTempHumInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.wheel.WheelView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Families and linkage rules from a logged-in home. */
@RunWith(RobolectricTestRunner.class)
public class FamilyLinkageTest {
	private static final String PHONE = "13800138000";
	private static final String PASSWORD = "pass1234";
	private static final String OTHER = "13900139000";

	@Before
	public void setUp() throws Exception {
		Run.fresh();
		ShadowCLib.addAccount(PHONE, PASSWORD);
	}

	private static void ok(Activity page) {
		Run.click(page.getWindow().getDecorView(), page.getString(R.string.common_ok));
	}

	private static void ok(Dialog dialog) {
		Run.click(dialog.getWindow().getDecorView(), dialog.getContext().getString(R.string.common_ok));
	}

	private static void name(Activity page, int id, String text) {
		((ClearableLinedEditText) page.findViewById(id)).getEditText().setText(text);
	}

	@Test
	public void aFamilyIsCreatedRenamedAndItsMembersManaged() throws Exception {
		LinkageTabActivity home = Run.login(PHONE, PASSWORD);
		ExpandableListView menu = (ExpandableListView) home.findViewById(R.id.explv_main_page_more_menu_linkage);
		menu.expandGroup(0);
		// the family list ends with the entry that creates one
		menu.performItemClick(null, menu.getExpandableListAdapter().getChildrenCount(0), 0);
		Intent request = Run.next();
		CreateFamilyActivity create = Run.open(CreateFamilyActivity.class, request);
		name(create, R.id.clearable_create_family_name, "");
		ok(create);
		assertEquals(create.getString(R.string.linkage_family_name_empty_tip), ShadowToast.getTextOfLatestToast());
		name(create, R.id.clearable_create_family_name, "Beach House");
		ok(create);
		Run.next();
		assertTrue(create.isFinishing());
		shadowOf(home).receiveResult(request, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
		LinkageCommunityExport family = LinkageManager.getInstance().findCommmunityById(LinkageManager.getInstance().getCurrentCommunityId());
		assertEquals("Beach House", family.name);

		// the family's page renames it
		menu.collapseGroup(0);
		menu.performItemClick(null, 1, 1);
		FamilyMemberListActivity members = Run.open(FamilyMemberListActivity.class, Run.next());
		name(members, R.id.clearable_text_edit_family_name, "Beach Villa");
		ok(members);
		Run.next();
		assertTrue(members.isFinishing());
		assertEquals("Beach Villa", LinkageCommunityUtils.getCurrentCommunity().name);

		// the creator names itself Bob
		EditSingleMemberActivity me = Run.open(EditSingleMemberActivity.class, new Intent(home, EditSingleMemberActivity.class)
				.putExtra("CommunityId", family.id).putExtra("MemberId", LinkageCommunityUtils.getMyMemberInfo().id));
		name(me, R.id.clearable_text_edit_list_item_name, "Bob");
		ok(me);
		Run.next();
		// the rules tab shares the family: its code is shown, and another phone reads it and joins
		home.getTabHost().setCurrentTab(2);
		Activity rules = home.getLocalActivityManager().getActivity("tab_rules");
		rules.findViewById(R.id.img_custom_title_btn3).performClick();
		LinkageShareGroupActivity share = Run.open(LinkageShareGroupActivity.class, Run.next());
		assertEquals("Scan to join Beach Villa, shared by Bob", ((TextView) share.findViewById(R.id.tv_linkshare_tip)).getText().toString());
		assertEquals(View.VISIBLE, share.findViewById(R.id.img_linkshare_qr_code).getVisibility());
		ShadowCLib.addAccount(OTHER, PASSWORD);
		ShadowCLib.joinByCode(OTHER, LinkageCommunityUtils.getCurrentCommunity().shareCode);
		Run.next();
		share.finish();

		// the new member is renamed, then removed
		menu.performItemClick(null, 1, 1);
		members = Run.open(FamilyMemberListActivity.class, Run.next());
		ListView list = (ListView) members.findViewById(R.id.swipe_list_family);
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		EditSingleMemberActivity member = Run.open(EditSingleMemberActivity.class, Run.next());
		name(member, R.id.clearable_text_edit_list_item_name, "Grandma");
		ok(member);
		Run.next();
		assertTrue(member.isFinishing());
		assertEquals("Grandma", LinkageCommunityUtils.getCurrentCommunity().members.get(1).desc);
		member = Run.open(EditSingleMemberActivity.class, new Intent(members, EditSingleMemberActivity.class)
				.putExtra("CommunityId", family.id).putExtra("MemberId", LinkageCommunityUtils.getCurrentCommunity().members.get(1).id));
		member.findViewById(R.id.btn_linkage_edit_family_mem_del).performClick();
		ok(ShadowDialog.getLatestDialog());
		Run.next();
		assertEquals(1, LinkageCommunityUtils.getCurrentCommunity().members.size());
		// back on the family's page, its creator deletes the family; the default one is left
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(members);
		members.findViewById(R.id.btn_exit_family).performClick();
		ok(ShadowDialog.getLatestDialog());
		Run.next();
		assertTrue(members.isFinishing());
		assertEquals(1, LinkageManager.getInstance().getCommunityNum());
		assertEquals(PHONE, LinkageManager.getInstance().findCommmunityById(LinkageManager.getInstance().getFirstCommunityId()).name);
	}

	/** In the device list page, "+" then "scan a code": the code is read and handed back; returns the page opened next. */
	private static Intent scan(WujiaListActivity list, String code) throws Exception {
		list.findViewById(R.id.img_custom_title_btn2).performClick();
		Run.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), list.getString(R.string.add_scan_qr_code));
		Intent scan = Run.next();
		CaptureActivity.inView = code;
		CaptureActivity reader = Run.open(ScanAddDevAvtivity.class, scan);
		CaptureActivity.inView = null;
		shadowOf(list).receiveResult(scan, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
		return Run.next();
	}

	@Test
	public void aDeviceInvitationIsReadAndAccepted() throws Exception {
		ShadowCLib.addAccount(OTHER, PASSWORD);
		long plug = ShadowCLib.addDevice(OTHER, ShadowCLib.SUB_AIRPLUG, ShadowCLib.EXT_AIRPLUG);
		String code = ShadowCLib.inviteDevice(plug);
		LinkageTabActivity home = Run.login(PHONE, PASSWORD);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission-group.CAMERA");
		WujiaListActivity list = Run.open(WujiaListActivity.class, new Intent(home, WujiaListActivity.class).putExtra("handle", 0));
		// an unreadable code gets the scan failure page, one of the right form that no device has fails
		assertEquals(ScanQrFailActivity.class.getName(), scan(list, "hello").getComponent().getClassName());
		Activity tip = Run.open(ScanAddDevTipActivity.class, scan(list, code.replace(String.valueOf(plug), "1")));
		assertEquals(tip.getString(R.string.scan_invite_scan_failed), Run.text(tip.getWindow().getDecorView(), R.id.tv_scan_invite_result_title));
		// the invitation another phone shows adds its plug to this user's home
		tip = Run.open(ScanAddDevTipActivity.class, scan(list, code));
		assertEquals(tip.getString(R.string.scan_invite_scan_success), Run.text(tip.getWindow().getDecorView(), R.id.tv_scan_invite_result_title));
		assertEquals(plug, LinkageManager.getInstance().getCurCommunityDevs().get(0).sn);
	}

	/** The text of the QR code an image shows (the page draws it without a white border), as a phone's camera reads it. */
	private static String qr(View image) throws Exception {
		android.graphics.Bitmap b = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) image).getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
				new com.google.zxing.RGBLuminanceSource(b.getWidth(), b.getHeight(), px))),
				java.util.Map.of(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
	}

	/** The owner's side: its plug's invitation shows; the phone that accepted it is listed, renamed and removed. */
	@Test
	public void anOwnerInvitesAndManagesThePhonesItSharesWith() throws Exception {
		long plug = ShadowCLib.addDevice(PHONE, ShadowCLib.SUB_AIRPLUG, ShadowCLib.EXT_AIRPLUG);
		ShadowCLib.addAccount(OTHER, PASSWORD);
		LinkageTabActivity home = Run.login(PHONE, PASSWORD);
		// the home the login pages open for the phone login; its plug's row slides open: invite
		UserInfo user = new UserInfo();
		CLib.ClUserLogin(user, PHONE, PASSWORD, 1);
		CLib.AddUser(user);
		Run.next();
		UIHelper.showWujiaListPage(home, user.UserHandle, true);
		WujiaListTabActivity list = Run.open(WujiaListTabActivity.class, Run.next());
		HomeListTest.layout(list);
		HomeListTest.click(list.getWindow().getDecorView(), list.getString(R.string.scan_invite_slide_txt));
		ScanInviteFamilyActivity invite = Run.open(ScanInviteFamilyActivity.class, Run.next());
		ShadowCLib.acceptInvite(OTHER, qr(invite.findViewById(R.id.iv_invite_family_qr_code)));
		// the page asks for the list of phones each time it comes to the front
		Run.back(invite);
		Run.next();
		assertEquals(String.format(invite.getString(R.string.scan_invite_count_formatter), 1), Run.text(invite.getWindow().getDecorView(), R.id.tv_invite_family_count));
		// a new code is asked for while the shown one stays drawable; the link comes back after the page was left
		View refresh = invite.findViewById(R.id.tv_invite_family_invalide);
		Run.press(refresh);
		assertFalse(((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) invite.findViewById(R.id.iv_invite_family_qr_code)).getDrawable()).getBitmap().isRecycled());
		Run.back(invite);
		Run.next();
		assertTrue(refresh.isEnabled());
		invite.findViewById(R.id.ll_invite_family_invited).performClick();
		ScanInviteListActivity phones = Run.open(ScanInviteListActivity.class, Run.next());
		ListView rows = (ListView) phones.findViewById(R.id.lv_scan_invite_list);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals(OTHER, Run.text(row, R.id.tv_scan_invite_list_name));
		row.findViewById(R.id.tv_scan_invite_list_set_remark).performClick();
		Run.find(HomeListTest.dialog(), EditText.class).setText("");
		ok(ShadowDialog.getLatestDialog());
		assertEquals(phones.getString(R.string.scan_invite_remark_empty_tip), ShadowToast.getTextOfLatestToast());
		row.findViewById(R.id.tv_scan_invite_list_set_remark).performClick();
		Run.find(HomeListTest.dialog(), EditText.class).setText("Grandma");
		ok(ShadowDialog.getLatestDialog());
		assertEquals("Grandma", Run.text(rows.getAdapter().getView(0, row, rows), R.id.tv_scan_invite_list_name));
		row.findViewById(R.id.iv_scan_invite_list_del).performClick();
		ok(ShadowDialog.getLatestDialog());
		Run.next();
		assertTrue(phones.isFinishing());
		// the plug is shared with no one now
		assertEquals(1, HomeListTest.homeDevs().get(plug).airPlug.share_info.record_num);
	}

	private static byte[] template(String name) throws Exception {
		return java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(FamilyLinkageTest.class.getResource("/linkage/" + name).toURI()));
	}

	/** The vendor's rule templates (their trigger a temperature sensor, their action a plug), served from here. */
	static void templates(AdvertServer server) throws Exception {
		ShadowCLib.setLinkageTemplates(server.putFile("manifest.json", template("manifest.json")),
				server.putFile("module.json", template("module.json")));
	}

	/** Once the templates are downloaded (in the background), the rules tab's "+" lists them: the first one's card. */
	private static View card(LinkageTabActivity home) throws Exception {
		Run.until(() -> !LinkageManager.getInstance().getModuels().isEmpty());
		home.getTabHost().setCurrentTab(2);
		home.getLocalActivityManager().getActivity("tab_rules").findViewById(R.id.img_custom_title_btn2).performClick();
		ModulesListActivity modules = Run.open(ModulesListActivity.class, Run.next());
		ListView grid = (ListView) modules.findViewById(R.id.grid_view);
		return grid.getAdapter().getView(grid.getHeaderViewsCount(), null, grid);
	}

	/** The user makes a rule from the first template with the devices its pages pick first (the rule switches the plug on). */
	static void rule(LinkageTabActivity home) throws Exception {
		card(home).findViewById(R.id.lin_bar).performClick();
		SetModulesTrigerActivity trigger = Run.open(SetModulesTrigerActivity.class, Run.next());
		Run.click(trigger.getWindow().getDecorView(), trigger.getString(R.string.common_next));
		SetModulesExecutiveActivity action = Run.open(SetModulesExecutiveActivity.class, Run.next());
		Run.click(action.getWindow().getDecorView(), action.getString(R.string.common_complete));
		Run.next();
	}

	@Test
	public void aRuleIsMadeFromATemplateSavedSwitchedAndDeleted() throws Exception {
		AdvertServer server = new AdvertServer();
		try {
			templates(server);
			long plug = ShadowCLib.addDevice(PHONE, ShadowCLib.SUB_AIRPLUG, ShadowCLib.EXT_AIRPLUG);
			RfGateway.addSub(ShadowCLib.addDevice(PHONE, RfGateway.SUB_RFGW, RfGateway.EXT_RFGW), Slave.RF_EXT_TYPE_HM_ENV_DETECT, new HmTempHumInfo()).name = "Hall";
			LinkageTabActivity home = Run.login(PHONE, PASSWORD);
			View card = card(home);
			Activity rules = home.getLocalActivityManager().getActivity("tab_rules");
			assertEquals("Cool when hot", ((TextView) card.findViewById(R.id.centertxt_module_des)).getText().toString());
			card.findViewById(R.id.lin_bar).performClick();
			SetModulesTrigerActivity trigger = Run.open(SetModulesTrigerActivity.class, Run.next());
			ExpandableListView list = (ExpandableListView) trigger.findViewById(R.id.list_dev);
			// the trigger is a sensor the user picks (in its room's label): taken out, the rule goes no further
			list.getExpandableListAdapter().getGroupView(0, true, null, list).findViewById(R.id.ll_edit_list_container).performClick();
			SelectDevActivity picker = Run.open(SelectDevActivity.class, Run.next());
			ExpandableListView sensors = (ExpandableListView) picker.findViewById(R.id.list_dev);
			View row = sensors.getExpandableListAdapter().getChildView(0, 0, true, null, sensors);
			assertEquals("Hall", Run.text(row, R.id.txv_dev_name));
			row.findViewById(R.id.img_is_select).performClick();
			picker.onBackPressed();
			Run.click(trigger.getWindow().getDecorView(), trigger.getString(R.string.common_next));
			assertEquals("Please select Temperature sensor", ShadowToast.getTextOfLatestToast());
			// the user opens the picker again and picks the sensor
			list.getExpandableListAdapter().getGroupView(0, true, null, list).findViewById(R.id.ll_edit_list_container).performClick();
			picker = Run.open(SelectDevActivity.class, Run.next());
			sensors = (ExpandableListView) picker.findViewById(R.id.list_dev);
			sensors.getExpandableListAdapter().getChildView(0, 0, true, null, sensors).findViewById(R.id.img_is_select).performClick();
			picker.onBackPressed();
			// the room temperature condition shows in the user's unit (Celsius by default)
			View temp = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
			assertEquals("22\u2103", ((TextView) temp.findViewById(R.id.txv_value)).getText().toString());
			// and in Fahrenheit once the settings page switches the unit
			((ExpandableListView) home.findViewById(R.id.explv_main_page_more_menu_linkage)).performItemClick(null, 4, 4);
			Run.open(SystemSettingsActivity.class, Run.next()).findViewById(R.id.rel_temp_fah).performClick();
			temp = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
			assertEquals("72\u2109", ((TextView) temp.findViewById(R.id.txv_value)).getText().toString());
			// the time range is made to end at 21:00 instead of 22:00
			View period = list.getExpandableListAdapter().getChildView(1, 0, true, null, list);
			assertEquals("08:00 - 22:00", Run.text(period, R.id.txv_time));
			period.findViewById(R.id.bar).performClick();
			Intent pick = Run.next();
			SetTimeActivity time = Run.open(SetTimeActivity.class, pick);
			ListView times = (ListView) time.findViewById(R.id.timer_edit_time_list);
			times.getAdapter().getView(1, null, times).findViewById(R.id.rl_timer_edit_bar).performClick();
			Dialog wheel = ShadowDialog.getLatestDialog();
			Run.find(wheel.getWindow().getDecorView(), WheelView.class).setCurrentItem(21);
			ok(wheel);
			Run.click(time.getWindow().getDecorView(), time.getString(R.string.common_save));
			shadowOf(trigger).receiveResult(pick, shadowOf(time).getResultCode(), shadowOf(time).getResultIntent());
			period = list.getExpandableListAdapter().getChildView(1, 0, true, null, list);
			assertEquals("08:00 - 21:00", Run.text(period, R.id.txv_time));
			Run.click(trigger.getWindow().getDecorView(), trigger.getString(R.string.common_next));
			SetModulesExecutiveActivity action = Run.open(SetModulesExecutiveActivity.class, Run.next());
			// without an action device (the plug in its room's label) the rule isn't saved
			ExpandableListView actions = (ExpandableListView) action.findViewById(R.id.list_dev);
			actions.getExpandableListAdapter().getGroupView(0, true, null, actions).findViewById(R.id.ll_edit_list_container).performClick();
			SelectDevActivity choose = Run.open(SelectDevActivity.class, Run.next());
			ExpandableListView devs = (ExpandableListView) choose.findViewById(R.id.list_dev);
			devs.getExpandableListAdapter().getChildView(0, 0, true, null, devs).findViewById(R.id.img_is_select).performClick();
			choose.finish();
			Run.click(action.getWindow().getDecorView(), action.getString(R.string.common_complete));
			assertEquals(action.getString(R.string.ple_select_then_dev), ShadowToast.getTextOfLatestToast());
			devs.getExpandableListAdapter().getChildView(0, 0, true, null, devs).findViewById(R.id.img_is_select).performClick();
			Run.click(action.getWindow().getDecorView(), action.getString(R.string.common_complete));
			Run.next();
			// the rules tab lists the saved rule when the home is back in front
			InstrumentationRegistry.getInstrumentation().callActivityOnResume(rules);
			ListView saved = (ListView) rules.findViewById(R.id.swipe_list);
			row = saved.getAdapter().getView(0, null, saved);
			assertEquals("Cool when hot", ((TextView) row.findViewById(R.id.txt_title)).getText().toString());
			// a tap runs it: the plug is switched on
			row.findViewById(R.id.lin_swip_module).performClick();
			Run.next();
			assertTrue(LinkageManager.getInstance().findDevBySn(plug).airPlug.onoff);
			assertEquals(rules.getString(R.string.linkage_rule_exe_suceess), ShadowToast.getTextOfLatestToast());
			// edited, it switches the plug off
			row.findViewById(R.id.rl_slide_container1).performClick();
			trigger = Run.open(SetModulesTrigerActivity.class, Run.next());
			// the time range comes back as saved
			list = (ExpandableListView) trigger.findViewById(R.id.list_dev);
			assertEquals("08:00 - 21:00", Run.text(list.getExpandableListAdapter().getChildView(1, 0, true, null, list), R.id.txv_time));
			Run.click(trigger.getWindow().getDecorView(), trigger.getString(R.string.common_next));
			action = Run.open(SetModulesExecutiveActivity.class, Run.next());
			actions = (ExpandableListView) action.findViewById(R.id.list_dev);
			actions.getExpandableListAdapter().getChildView(0, 0, true, null, actions).findViewById(R.id.cb_value).performClick();
			Run.click(action.getWindow().getDecorView(), action.getString(R.string.common_complete));
			Run.next();
			InstrumentationRegistry.getInstrumentation().callActivityOnResume(rules);
			row = saved.getAdapter().getView(0, null, saved);
			// today's runs show their time; one run before a midnight that passed since shows as yesterday
			assertTrue(Run.text(row, R.id.txt_last_time).matches("(\\d\\d:\\d\\d|" + rules.getString(R.string.time_day_yesterday)
					+ ") " + rules.getString(R.string.linage_rule_exe)));
			row.findViewById(R.id.lin_swip_module).performClick();
			Run.next();
			assertFalse(LinkageManager.getInstance().findDevBySn(plug).airPlug.onoff);
			// deleted, it leaves the list
			row.findViewById(R.id.rl_slide_container2).performClick();
			Run.next();
			assertEquals(0, saved.getAdapter().getCount());
		} finally {
			server.stop();
		}
	}
}
