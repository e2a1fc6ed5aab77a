package com.galmevo.airplug;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.galmevo.deviceslist.data.SwipeRightClickHelper;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.galmevo.rf.hutlon.ui.EquesGuestLogActivity;
import com.galmevo.rf.hutlon.ui.HutlonEquesActivity;
import com.galmevo.rf.hutlon.ui.HutlonEquesAddActivity;
import com.galmevo.rf.hutlon.ui.HutlonEquesAlarmInfoActivity;
import com.galmevo.rf.hutlon.ui.HutlonEquesAlarmInfoDetailActivity;
import com.galmevo.rf.hutlon.ui.HutlonEquesAlarmRingtoneSettingActivity;
import com.galmevo.rf.hutlon.ui.HutlonEquesAlarmSensitivitySettingActivity;
import com.galmevo.rf.hutlon.ui.HutlonEquesAlarmTimeSettingActivity;
import com.galmevo.rf.hutlon.ui.HutlonEquesBindLockActivity;
import com.galmevo.rf.hutlon.ui.HutlonEquesDoorbellRingtoneSettingActivity;
import com.galmevo.rf.hutlon.ui.HutlonEquesGuestLogDetailActivity;
import com.galmevo.rf.hutlon.ui.HutlonEquesSettingAlarmActivity;
import com.galmevo.rf.hutlon.ui.HutlonEquesSettingManagerActivity;
import com.galmevo.rf.hutlon.ui.HutlonEquesUpdateNicknameActivity;
import com.galmevo.rf.hutlon.ui.HutlonEquesVideoCallActivity;
import com.galmevo.rf.hutlon.ui.HutlonEquesCaptureActivity;
import com.galmevo.rf.hutlon.ui.HutlonEquesCaptureByDateActivity;
import com.galmevo.rf.hutlon.ui.HutlonLockAddActivity;
import com.galmevo.rf.hutlon.ui.HutlonLockEditActivity;
import com.galmevo.rf.hutlon.ui.HutlonOtherSettingActivity;
import com.galmevo.rf.hutlon.ui.HutlonTabActivity;
import com.galmevo.rf.hutlon.ui.HutlonTempPwdActivity;
import com.galmevo.rf.hutlon.ui.HutlonTempPwdReusltActivity;
import com.galmevo.rf.hutlon.ui.HutlonUserManageActivity;
import com.galmevo.rf.hutlon.ui.PhotoIconCutActivity;
import com.galmevo.rf.hutlon.ui.UserDetailsActivity;
import com.galmevo.rf.hutlon.ui.UserIconChooseactivity;
import com.galmevo.stubs.AdvertServer;
import com.galmevo.stubs.EquesFileServer;
import com.galmevo.stubs.HutlonLock;
import com.galmevo.stubs.RfGateway;
import com.galmevo.stubs.ShadowCLib;
import com.eques.icvss.api.ICVSSUserInstance;
import com.ixnezo.view.CustomSlidDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A smart lock behind the RF gateway, a door-bell camera and an EZ camera in a phone user's home. */
@RunWith(RobolectricTestRunner.class)
public class LockCameraTest {
	private static final String PHONE = "13900139000";
	private static final String PASSWORD = "pass1234";
	private long lockSn;

	@Before
	public void setUp() throws Exception {
		Run.fresh();
		ShadowCLib.addAccount(PHONE, PASSWORD);
		lockSn = HutlonLock.add(ShadowCLib.addDevice(PHONE, RfGateway.SUB_RFGW, RfGateway.EXT_RFGW));
	}

	/** The dialog on top: its text box gets the text, then its OK button is clicked. */
	private static void answer(String text) {
		CustomSlidDialog d = (CustomSlidDialog) ShadowDialog.getLatestDialog();
		EditText box = d.findViewById(R.id.user_detail_alter_name);
		(box != null ? box : d.getEditView()).setText(text);
		d.findViewById(R.id.custom_dialog_btn_ok).performClick();
	}

	/** From the start to the lock's page, through the home list and the lock's admin password. */
	private HutlonTabActivity openLock() throws Exception {
		LinkageTabActivity home = Run.login(PHONE, PASSWORD);
		Run.tap(home, lockSn);
		answer("00" + HutlonLock.FACTORY_ADMIN);
		return Run.open(HutlonTabActivity.class, Run.next());
	}

	/**
	 * The lock of the home, from the home list through its admin password: it opens, makes a
	 * temporary PIN, names a user, binds and unbinds a finger, gives the user a picture, lists the open
	 * and keeps a notice and its volume.
	 */
	@Test
	public void lockOpensAndKeepsItsUsersAndSettings() throws Exception {
		// a password and a finger entered at the lock's keypad
		HutlonLock.enrol(lockSn, 0x2001);
		HutlonLock.enrol(lockSn, 0x1001);
		HutlonTabActivity tabs = openLock();
		Activity control = tabs.getLocalActivityManager().getCurrentActivity();
		control.findViewById(R.id.btn_htl_control_open_lock).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_btn_ok).performClick();
		Run.next();
		assertEquals(control.getString(R.string.htl_open_lock_succ), ShadowToast.getTextOfLatestToast());

		control.findViewById(R.id.btn_htl_control_temp_pwd).performClick();
		HutlonTempPwdActivity make = Run.open(HutlonTempPwdActivity.class, Run.next());
		make.findViewById(R.id.btn_htl_generate_pwd).performClick();
		HutlonTempPwdReusltActivity made = Run.open(HutlonTempPwdReusltActivity.class, Run.next());
		assertEquals("10" + HutlonLock.pin(lockSn) + "#", Run.text(made, R.id.txt_temp_pwd_pasword));

		// the new password (user 2) gets a name, then the finger joins it
		HutlonUserManageActivity users = (HutlonUserManageActivity) Run.tab(tabs, 1);
		ListView list = users.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.user_manager_lv);
		list.performItemClick(null, 1, 0);
		ActivityController<UserDetailsActivity> page = Robolectric.buildActivity(UserDetailsActivity.class, Run.next()).setup();
		UserDetailsActivity user = page.get();
		user.findViewById(R.id.user_detail_name).performClick();
		answer(" ");
		assertEquals(user.getString(R.string.htl_user_name_empty), ShadowToast.getTextOfLatestToast());
		user.findViewById(R.id.user_detail_name).performClick();
		answer("Dad");
		Run.next();
		assertEquals("Dad", HutlonLock.user(lockSn, 2).name);
		ListView fingers = user.findViewById(R.id.user_detail_lv_finger);
		fingers.getAdapter().getView(0, null, fingers).performClick();
		page.pause();
		HutlonLockAddActivity add = Run.open(HutlonLockAddActivity.class, Run.next());
		((ListView) add.findViewById(R.id.lv_add_edit_lock)).performItemClick(null, 0, 0);
		Run.click(add.getWindow().getDecorView(), add.getString(R.string.common_save));
		Run.next();
		page.resume();
		// the finger's row above the list's footer
		assertEquals(2, fingers.getAdapter().getCount());
		// and leaves the user again on the finger's edit page
		fingers.getAdapter().getView(1, null, fingers).performClick();
		page.pause();
		HutlonLockEditActivity edit = Run.open(HutlonLockEditActivity.class, Run.next());
		ListView bound = edit.findViewById(R.id.lv_add_edit_lock);
		bound.getAdapter().getView(0, null, bound).findViewById(R.id.btn_htl_item_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_btn_ok).performClick();
		Run.next();
		assertEquals(3, HutlonLock.user(lockSn, 3).pindex);
		page.resume();
		Run.next();
		// a picture for the user from the system's icons
		user.findViewById(R.id.user_detail_icon).performClick();
		Run.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), user.getString(R.string.system_icon));
		UserIconChooseactivity icons = Run.open(UserIconChooseactivity.class, Run.next());
		// the grid offers icons 1 and up: its fourth is icon 4
		((GridView) icons.findViewById(R.id.user_icon_choose)).performItemClick(null, 3, 0);
		Run.click(icons.getWindow().getDecorView(), icons.getString(R.string.common_save));
		Run.next();
		assertEquals(4, HutlonLock.user(lockSn, 2).pic_id);
		// then a photo from the phone's album, cut to the user's portrait (the lock's custom picture, 49);
		// the portrait goes to the vendor's data store, which the setting points at this machine
		AdvertServer vendor = new AdvertServer();
		System.setProperty("airplug.server", vendor.url());
		try {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			File photo = new File(user.getCacheDir(), "photo.png");
			try (FileOutputStream out = new FileOutputStream(photo)) {
				Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			user.findViewById(R.id.user_detail_icon).performClick();
			Run.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), user.getString(R.string.album_icon));
			Intent album = Run.next();
			shadowOf(user).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
			Intent cutting = Run.next();
			PhotoIconCutActivity cut = Run.open(PhotoIconCutActivity.class, cutting);
			Run.click(cut.getWindow().getDecorView(), cut.getString(R.string.common_save));
			Run.next();
			assertEquals(49, HutlonLock.user(lockSn, 2).pic_id);
			byte[] portrait = Files.readAllBytes(new File(shadowOf(cut).getResultIntent().getStringExtra("path")).toPath());
			shadowOf(user).receiveResult(cutting, shadowOf(cut).getResultCode(), shadowOf(cut).getResultIntent());
			Run.next();
			// the data store keeps the portrait as it was cut
			assertArrayEquals(portrait, vendor.lastUpload());
		} finally {
			System.clearProperty("airplug.server");
			vendor.stop();
		}

		// the open shows in the lock's open records
		Activity history = Run.tab(tabs, 2);
		ListView records = history.findViewById(R.id.lv_history);
		View row = records.getAdapter().getView(0, null, records);
		assertEquals(1, records.getAdapter().getCount());
		assertEquals(history.getString(R.string.opendoor_category_remote_lock), Run.text(row, R.id.opendoor_name));

		// the lock no longer tells of its door opening and closing (the first notice, type 2)
		ExpandableListView notices = Run.tab(tabs, 3).findViewById(R.id.setting_notify);
		notices.expandGroup(0);
		notices.performItemClick(null, 2, 0);
		Run.next();
		assertFalse(HutlonLock.notice(lockSn, 2));
		// and its volume goes low (the volume's third choice)
		tabs.getLocalActivityManager().getCurrentActivity().findViewById(R.id.set_htl_other).performClick();
		HutlonOtherSettingActivity other = Run.open(HutlonOtherSettingActivity.class, Run.next());
		ExpandableListView choices = other.findViewById(R.id.setting_other);
		choices.expandGroup(0);
		choices.performItemClick(null, 3, 0);
		Run.next();
		assertEquals(3, HutlonLock.volume(lockSn));
	}

	/** A user the lock drops as the user list's row of it is tapped: the user's page says so and closes. */
	@Test
	public void aUserGoneFromTheLockClosesItsPage() throws Exception {
		HutlonLock.enrol(lockSn, 0x2001);
		HutlonLock.enrol(lockSn, 0x1001);
		long plug = ShadowCLib.addDevice(PHONE, ShadowCLib.SUB_AIRPLUG, ShadowCLib.EXT_AIRPLUG);
		HutlonUserManageActivity users = (HutlonUserManageActivity) Run.tab(openLock(), 1);
		ListView list = users.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.user_manager_lv);
		list.performItemClick(null, 1, 0);
		// meanwhile the password (user 2) is cleared at the lock's keypad, and the app hears of it
		// with the home's next change (a plug switched at its button)
		HutlonLock.user(lockSn, 2).create_id = 0;
		ShadowCLib.useRemote(plug, true);
		// Android goes on to resume a page only if it did not finish while it was created
		UserDetailsActivity user = Robolectric.buildActivity(UserDetailsActivity.class, Run.next()).create().get();
		assertEquals(user.getString(R.string.sys_dev_offline), ShadowToast.getTextOfLatestToast());
		assertTrue(user.isFinishing());
	}

	/** A wrong admin password: the lock refuses it, the app tries once more, then tells the user. */
	@Test
	public void aWrongAdminPasswordKeepsTheLockClosed() throws Exception {
		LinkageTabActivity home = Run.login(PHONE, PASSWORD);
		Run.tap(home, lockSn);
		answer("123");
		assertEquals(home.getString(R.string.htl_error_pwd), ShadowToast.getTextOfLatestToast());
		answer("00654321");
		assertNull(Run.next());
		assertEquals(home.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * A door-bell of the home, from the home list: its live view, a ring in the guest log, an alarm and
	 * its picture, a nickname and an alarm sensitivity saved and read back, and a new door-bell added and bound.
	 */
	@Test
	public void doorbellSettingsAreSavedAndReadBack() throws Exception {
		EquesFileServer files = new EquesFileServer();
		System.setProperty("eques.server", files.url());
		try {
			doorbell();
		} finally {
			System.clearProperty("eques.server");
			files.stop();
		}
	}

	private void doorbell() throws Exception {
		String bid = ICVSSUserInstance.addDevice(String.valueOf(ShadowCLib.homeId(PHONE)));
		LinkageTabActivity home = Run.login(PHONE, PASSWORD);
		ActivityController<HutlonEquesActivity> bell = Robolectric.buildActivity(HutlonEquesActivity.class, Run.tap(home, r -> bid.equals(r.devInfo.equesBid))).setup();
		Run.next();
		// the door-bell's live view, with the phone's camera, microphone and storage allowed
		shadowOf(bell.get().getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		bell.get().findViewById(R.id.eques_info_video).performClick();
		HutlonEquesVideoCallActivity call = Run.open(HutlonEquesVideoCallActivity.class, Run.next());
		call.findViewById(R.id.eques_video_capture).performClick();
		assertEquals(call.getString(R.string.htl_eques_capture_saved), ShadowToast.getTextOfLatestToast());
		call.findViewById(R.id.eques_cancel).performClick();
		assertTrue(call.isFinishing());
		// the capture is listed under today's date, and that date opens it
		bell.get().findViewById(R.id.eques_admin_photo).performClick();
		HutlonEquesCaptureActivity dates = Run.open(HutlonEquesCaptureActivity.class, Run.next());
		RecyclerView days = dates.findViewById(R.id.eques_capture);
		days.measure(0, 0);
		days.layout(0, 0, 480, 800);
		assertEquals(1, days.getAdapter().getItemCount());
		days.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_eques_capture_iv).performClick();
		HutlonEquesCaptureByDateActivity shots = Run.open(HutlonEquesCaptureByDateActivity.class, Run.next());
		RecyclerView taken = shots.findViewById(R.id.eques_capture);
		assertEquals(1, taken.getAdapter().getItemCount());

		// a visitor rings: the guest log lists the ring and opens its picture
		String ring = ICVSSUserInstance.ring(bid);
		bell.get().findViewById(R.id.eques_admin_guestlog_tv).performClick();
		EquesGuestLogActivity log = Run.open(EquesGuestLogActivity.class, Run.next());
		ListView rings = log.findViewById(R.id.eques_guestlog_listview);
		assertEquals(1, rings.getAdapter().getCount());
		rings.performItemClick(null, 0, 0);
		Intent detail = Run.next();
		assertEquals(ring, detail.getStringExtra("fid"));
		Run.open(HutlonEquesGuestLogDetailActivity.class, detail);

		// the motion sensor sees someone: the alarm list shows it and opens its detail
		ICVSSUserInstance.alarm(bid);
		bell.get().findViewById(R.id.eques_admin_alarm_tv).performClick();
		HutlonEquesAlarmInfoActivity alarms = Run.open(HutlonEquesAlarmInfoActivity.class, Run.next());
		ListView list = alarms.findViewById(R.id.eques_guestlog_listview);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		HutlonEquesAlarmInfoDetailActivity seen = Run.open(HutlonEquesAlarmInfoDetailActivity.class, Run.next());
		RecyclerView pictures = seen.findViewById(R.id.eques_alarm_detail_rv);
		assertEquals(View.VISIBLE, pictures.getVisibility());
		assertEquals(1, pictures.getAdapter().getItemCount());

		// a new nickname, which the home list shows
		bell.get().findViewById(R.id.eques_setting_manager).performClick();
		HutlonEquesSettingManagerActivity settings = Run.open(HutlonEquesSettingManagerActivity.class, Run.next());
		settings.findViewById(R.id.eques_setting_manager_nickname_lay).performClick();
		HutlonEquesUpdateNicknameActivity nick = Run.open(HutlonEquesUpdateNicknameActivity.class, Run.next());
		Run.type(nick, R.id.eques_update_nickname_et, " Front door ");
		Run.click(nick.getWindow().getDecorView(), nick.getString(R.string.htl_eques_alarm_submit));
		Run.next();
		assertEquals(nick.getString(R.string.htl_eques_update_sucessfully), ShadowToast.getTextOfLatestToast());
		assertEquals("Front door", shadowOf(nick).getResultIntent().getStringExtra("nickname"));
		Run.tap(home, r -> "Front door".equals(r.devInfo.equesNick));

		// the door-bell's own ringtone (the third) is saved and read back on the settings page
		settings.findViewById(R.id.eques_setting_manager_doorbell_lay).performClick();
		HutlonEquesDoorbellRingtoneSettingActivity tone = Run.open(HutlonEquesDoorbellRingtoneSettingActivity.class, Run.next());
		((ViewGroup) tone.findViewById(R.id.eques_alarm_common_setting_lay)).getChildAt(2).performClick();
		Run.click(tone.getWindow().getDecorView(), tone.getString(R.string.htl_eques_alarm_submit));
		Run.next();
		assertTrue(tone.isFinishing());
		bell.pause().resume();
		Run.next();
		bell.get().findViewById(R.id.eques_setting_manager).performClick();
		settings = Run.open(HutlonEquesSettingManagerActivity.class, Run.next());
		assertEquals(tone.getString(R.string.htl_eques_doorbell_3), Run.text(settings, R.id.eques_setting_manager_doorbell_tv));

		// the alarm's time (10 seconds), sensitivity (low) and ringtone (the second) are saved and read back
		Activity alarm = alarmSettings(bell.get());
		choose(alarm, R.id.eques_setting_alarm_time_lay, HutlonEquesAlarmTimeSettingActivity.class, 3);
		choose(alarm, R.id.eques_sense_sensitivity_lay, HutlonEquesAlarmSensitivitySettingActivity.class, 1);
		choose(alarm, R.id.eques_alarm_ringtone_lay, HutlonEquesAlarmRingtoneSettingActivity.class, 1);
		int[] shown = { R.id.eques_sense_sensitivity_tv, R.id.eques_alarm_ringtone_tv };
		String[] chosen = new String[shown.length];
		for (int i = 0; i < shown.length; i++) {
			chosen[i] = Run.text(alarm, shown[i]);
		}
		alarm.findViewById(R.id.eques_alarm_commit_bt).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_btn_ok).performClick();
		Run.next();
		assertEquals(alarm.getString(R.string.htl_eques_alarm_set_result), ShadowToast.getTextOfLatestToast());
		bell.pause().resume();
		Run.next();
		Activity again = alarmSettings(bell.get());
		assertEquals("10" + alarm.getString(R.string.timeformat_seconds), Run.text(again, R.id.eques_alarm_time_tv));
		assertEquals(alarm.getString(R.string.htl_eques_alrm_monitoring_sensitivity_low), chosen[0]);
		for (int i = 0; i < shown.length; i++) {
			assertEquals(chosen[i], Run.text(again, shown[i]));
		}

		// a second door-bell reads the page's QR code, asks to join and is bound to the lock as the page shows
		bell.get().findViewById(R.id.eques_info_add).performClick();
		HutlonEquesAddActivity add = Run.open(HutlonEquesAddActivity.class, Run.next());
		add.findViewById(R.id.eques_add_btn1).performClick();
		Run.type(add, R.id.eques_wifi_ssid_et, "home-wifi");
		Run.type(add, R.id.eques_wifi_psw_et, "wifi-pass");
		add.findViewById(R.id.eques_add_btn2).performClick();
		add.findViewById(R.id.eques_add_btn3).performClick();
		add.findViewById(R.id.eques_add_btn4).performClick();
		Run.until(() -> add.findViewById(R.id.eques_add_layout6).getVisibility() == View.VISIBLE);
		add.findViewById(R.id.eques_add_btn6).performClick();
		HutlonEquesBindLockActivity bind = Run.open(HutlonEquesBindLockActivity.class, Run.next());
		for (int i = 0; i < 4; i++) {
			bind.findViewById(R.id.eques_bind_lock_tv).performClick();
		}
		assertTrue(bind.isFinishing());
		// it joined the Wi-Fi the user named on the page
		HutlonEquesActivity added = Run.open(HutlonEquesActivity.class, Run.tap(home, r -> r.devInfo.equesBid != null && !bid.equals(r.devInfo.equesBid)));
		Run.press(added.findViewById(R.id.eques_setting_manager));
		assertEquals("home-wifi", Run.text(Run.open(HutlonEquesSettingManagerActivity.class, Run.next()), R.id.eques_setting_manager_ssid_tv));
	}

	/** The alarm list filtered to today: one alarm and then the rest of the day deleted, yesterday's alarm stays. */
	@Test
	public void deletingADaysAlarmsKeepsOtherDays() throws Exception {
		String bid = ICVSSUserInstance.addDevice(String.valueOf(ShadowCLib.homeId(PHONE)));
		ICVSSUserInstance.alarm(bid, 1);
		ICVSSUserInstance.alarm(bid);
		ICVSSUserInstance.alarm(bid);
		HutlonEquesActivity bell = Run.open(HutlonEquesActivity.class, Run.tap(Run.login(PHONE, PASSWORD), r -> bid.equals(r.devInfo.equesBid)));
		Run.press(bell.findViewById(R.id.eques_admin_alarm_tv));
		HutlonEquesAlarmInfoActivity alarms = Run.open(HutlonEquesAlarmInfoActivity.class, Run.next());
		ListView list = alarms.findViewById(R.id.eques_guestlog_listview);
		Run.press(alarms.findViewById(R.id.eques_alarm_info_date));
		Run.press(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_sure));
		assertEquals(2, list.getAdapter().getCount());
		Run.click(alarms.getWindow().getDecorView(), alarms.getString(R.string.common_edit));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Run.press(alarms.findViewById(R.id.eques_alarm_info_delete));
		Run.press(ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_btn_ok));
		// then all that is left of the day
		Run.press(alarms.findViewById(R.id.eques_alarm_info_cb));
		Run.press(alarms.findViewById(R.id.eques_alarm_info_delete));
		Run.press(ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_btn_ok));
		Run.next();
		assertEquals(0, list.getAdapter().getCount());
		Run.press(alarms.findViewById(R.id.eques_alarm_info_date));
		Run.press(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_all));
		Run.next();
		assertEquals(1, list.getAdapter().getCount());
	}

	/** A door-bell whose battery is low is not upgraded: the page tells why when the user asks. */
	@Test
	public void aDoorbellOnALowBatteryIsNotUpgraded() throws Exception {
		String bid = ICVSSUserInstance.addDevice(String.valueOf(ShadowCLib.homeId(PHONE)));
		ICVSSUserInstance.offerFirmware(bid);
		ICVSSUserInstance.setBattery(bid, 20);
		LinkageTabActivity home = Run.login(PHONE, PASSWORD);
		HutlonEquesActivity bell = Run.open(HutlonEquesActivity.class, Run.tap(home, r -> bid.equals(r.devInfo.equesBid)));
		bell.findViewById(R.id.eques_update_tv).performClick();
		assertNotNull(Run.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				bell.getString(R.string.htl_update_eques_electric_30_content)));
	}

	/** A door-bell bound to the lock from the home list, then deleted on its settings page: no side of the binding stays. */
	@Test
	public void aDeletedDoorbellLeavesNoBindingBehind() throws Exception {
		String bid = ICVSSUserInstance.addDevice(String.valueOf(ShadowCLib.homeId(PHONE)));
		LinkageTabActivity home = Run.login(PHONE, PASSWORD);
		Activity list = home.getLocalActivityManager().getActivity("tab_dev");
		SwipeRightClickHelper.getInstance().onclickSwipeChildHelp(list, Run.row(home, r -> bid.equals(r.devInfo.equesBid)), list.getString(R.string.htl_eques_bind_lock));
		Dialog locks = ShadowDialog.getLatestDialog();
		((ListView) locks.findViewById(R.id.device_list)).performItemClick(null, 0, 0);
		locks.findViewById(R.id.button1).performClick();
		Run.next();
		HutlonEquesActivity bell = Run.open(HutlonEquesActivity.class, Run.tap(home, r -> bid.equals(r.devInfo.equesBid)));
		Run.press(bell.findViewById(R.id.eques_setting_manager));
		HutlonEquesSettingManagerActivity settings = Run.open(HutlonEquesSettingManagerActivity.class, Run.next());
		Run.press(settings.findViewById(R.id.eques_setting_manager_delete));
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_btn_ok).performClick();
		Run.until(settings::isFinishing);
		Run.back(bell);
		Run.next();
		assertTrue(LinkageManager.getInstance().getDictOfCommunity(LinkageManager.getInstance().getCurrentCommunityId()).isEmpty());
	}

	/** On the alarm settings page: the row's choice page, its choice at this place, and back with it. */
	private static void choose(Activity alarm, int row, Class<? extends Activity> page, int choice) throws Exception {
		alarm.findViewById(row).performClick();
		Intent asked = Run.next();
		Activity choices = Run.open(page, asked);
		((ViewGroup) choices.findViewById(R.id.eques_alarm_common_setting_lay)).getChildAt(choice).performClick();
		Run.click(choices.getWindow().getDecorView(), choices.getString(R.string.htl_eques_alarm_submit));
		shadowOf(alarm).receiveResult(asked, shadowOf(choices).getResultCode(), shadowOf(choices).getResultIntent());
	}

	private static Activity alarmSettings(HutlonEquesActivity bell) throws Exception {
		bell.findViewById(R.id.eques_setting_alarm).performClick();
		return Run.open(HutlonEquesSettingAlarmActivity.class, Run.next());
	}
}
