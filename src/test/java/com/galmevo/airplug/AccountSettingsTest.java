/*
 * Robolectric tests drive the app's account and settings pages, mostly by logging in through
 * `Run`, clicking a left-menu group of the home page and opening the Intent that `Run.next` hands
 * back. They then check toasts, view state, `LinkageManager` and the shared `Config`. `setUp`
 * starts each test fresh with two accounts sharing one password, and `tearDown` resets what the
 * tests change in `Config` and the default Locale. The update tests run a local `AdvertServer`,
 * reached through the airplug.server system property that their finally blocks clear. The QR test
 * builds its scan text with the two `qr` helpers.
 */
package com.galmevo.airplug;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.galmevo.rf.hutlon.ui.FacePwdSignInActivity;
import com.galmevo.stubs.AdvertServer;
import com.galmevo.stubs.ShadowCLib;
import com.ixnezo.utils.Config;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-up and account pages, app settings, about page and the update check. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {
	/**
	 * `switchAccountToAnother` is the only test that logs in as B; the other logins use A.
	 */
	private static final String A = "13800138001";
	private static final String B = "13800138002";
	private static final String PWD = "pass1234";

	/** The app's Config outlives a Robolectric test: what these tests chose is taken back. */
	@After
	public void tearDown() {
		Config cfg = Config.getInstance(RuntimeEnvironment.getApplication());
		cfg.setSoundEnable(true);
		cfg.setTempUnit(1);
		// Clearing the language and resetting the JVM-wide default Locale undoes the switch to
		// Chinese made in `settingsAreKeptForTheNextStart`.
		cfg.setLanguage(null);
		// The update tests leave a stored new version ("2.0") in `Config`.
		cfg.setAppNewVersion(null);
		// `facePasswordIsSetThenChangedWhileTheFaceServiceRefuses` stores a face password and
		// leaves face login checked; these two lines take both back.
		cfg.setUserPass(null);
		cfg.setFacedetectorEnable(false);
		Locale.setDefault(Locale.US);
	}

	@Before
	public void setUp() throws Exception {
		// The accounts are added after `Run.fresh`, and `settingsAreKeptForTheNextStart` repeats
		// that same order for its second start.
		Run.fresh();
		ShadowCLib.addAccount(A, PWD);
		ShadowCLib.addAccount(B, PWD);
	}

	/** Clicks the home's left-menu entry at this place and returns the page it opens. */
	private static Intent menu(LinkageTabActivity home, int group) throws Exception {
		// The group numbers the tests pass are 2 for the password change page, 3 for the
		// switch-account page and 4 for system settings, matching the class each test opens.
		ExpandableListView menu = (ExpandableListView) home.findViewById(R.id.explv_main_page_more_menu_linkage);
		// `performItemClick` wants the list's flat row index, so the packed position of the group
		// is converted first; a new `View` is passed as the clicked row.
		menu.performItemClick(new View(home), menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
		return Run.next();
	}

	/** Clicks the last view showing this text (a title button comes after the page's own). */
	private static void click(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// With no matching view, `found.get(-1)` throws `IndexOutOfBoundsException` and the test
		// fails there.
		found.get(found.size() - 1).performClick();
	}

	@Test
	public void changePasswordRefusesAWrongOldOne() throws Exception {
		PhoneChangePwdActivity page = Run.open(PhoneChangePwdActivity.class, menu(Run.login(A, PWD), 2));
		// A wrong old password with two equal new ones isolates the old-password check as the
		// reason for the refusal.
		Run.type(page, R.id.edit_changepwd_input1, "wrong999");
		Run.type(page, R.id.edit_changepwd_input2, "new5678");
		Run.type(page, R.id.edit_changepwd_input3, "new5678");
		page.findViewById(R.id.btn_changepwd_ok).performClick();
		assertEquals(page.getString(R.string.info_changepwd_errold), ShadowToast.getTextOfLatestToast());
		// Only the old-password field is retyped; both new-password fields still hold "new5678"
		// from before.
		Run.type(page, R.id.edit_changepwd_input1, PWD);
		page.findViewById(R.id.btn_changepwd_ok).performClick();
		// The success toast and the page's finishing are checked only after `Run.next` returns.
		Run.next();
		assertEquals(page.getString(R.string.sys_settings_pwd_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(page.isFinishing());
		// The new password reaches `LinkageManager`, not just the page's own fields.
		assertTrue(LinkageManager.getInstance().isSameUserPassword("new5678"));
	}

	@Test
	public void switchAccountToAnother() throws Exception {
		SwitchAccountActivity page = Run.open(SwitchAccountActivity.class, menu(Run.login(A, PWD), 3));
		// The switch page opens showing the user who is logged in now.
		assertEquals(A, ((TextView) page.findViewById(R.id.TextView_page_switch_account_username)).getText().toString());
		Run.type(page, R.id.EditText_page_switch_account_pwd, PWD);
		page.findViewById(R.id.Button_page_switch_account_login).performClick();
		// Logging in again as the same user is refused with the repeat toast and does not move on.
		assertEquals(page.getString(R.string.linkage_user_login_repeat), ShadowToast.getTextOfLatestToast());
		// The switch-account text can appear more than once, and `click` takes the last match.
		click(page.getWindow().getDecorView(), page.getString(R.string.switch_account));
		PhoneLoginActivity login = Run.open(PhoneLoginActivity.class, Run.next());
		((CheckBox) login.findViewById(R.id.check_login_clause)).setChecked(true);
		Run.type(login, R.id.edit_loginphone_phone, B);
		Run.type(login, R.id.edit_loginphone_pwd, PWD);
		login.findViewById(R.id.btn_loginphone_login).performClick();
		LinkageTabActivity home = Run.open(LinkageTabActivity.class, Run.next());
		// Both the session's user name and the new home page's title must show B.
		assertEquals(B, LinkageManager.getInstance().getUserName());
		assertEquals(B, ((TextView) home.findViewById(R.id.TextView_custom_title_title)).getText().toString());
	}

	@Test
	public void settingsAreKeptForTheNextStart() throws Exception {
		SystemSettingsActivity page = Run.open(SystemSettingsActivity.class, menu(Run.login(A, PWD), 4));
		// the app's own settings: no French row (the app speaks zh and en) and none of an EPlug's or a lamp's LED rows
		for (int row : new int[] { R.id.rel_lang_fr, R.id.rel_eb_led, R.id.cb_eb_led, R.id.cb_led_regain, R.id.view_led_topbar, R.id.linearlayout_ledmode_title, R.id.linearlayout_ledmode_list }) {
			// `isShown` is false if the row or any parent is not visible, so a hidden section
			// counts as a hidden row.
			assertFalse(page.findViewById(row).isShown());
		}
		CheckBox sound = (CheckBox) page.findViewById(R.id.cb_sound);
		// The sound box's starting state is read rather than assumed, and the second start expects
		// its opposite.
		boolean wasOn = sound.isChecked();
		sound.performClick();
		page.findViewById(R.id.rel_temp_fah).performClick();
		page.findViewById(R.id.privacy_policy).performClick();
		WebView web = (WebView) Run.open(PrivacyActivity.class, Run.next()).findViewById(R.id.privacy_webview);
		// The privacy page is checked before the language click, while the page still loads its
		// English variant.
		assertEquals("http://cloud.vendor.example/app/privacy-zj_en.htm", shadowOf(web).getLastLoadedUrl());
		page.findViewById(R.id.rel_lang_cn).performClick();
		// the language switch starts the app again from its splash
		assertEquals(SplashActivity.class.getName(), Run.next().getComponent().getClassName());

		// A second fresh start with A re-added checks what survives into the next start, not what
		// the page held in memory.
		Run.fresh();
		ShadowCLib.addAccount(A, PWD);
		page = Run.open(SystemSettingsActivity.class, menu(Run.login(A, PWD), 4));
		assertEquals(!wasOn, ((CheckBox) page.findViewById(R.id.cb_sound)).isChecked());
		// The Fahrenheit row's tick image is visible, so the unit chosen before the restart was
		// kept.
		assertEquals(View.VISIBLE, page.findViewById(R.id.img_temp_fah_set).getVisibility());
		// The Chinese language choice shows in the resources' configuration after the restart.
		assertEquals("zh", page.getResources().getConfiguration().getLocales().get(0).getLanguage());
	}

	@Test
	public void settingsFindANewVersionAndDownloadIt() throws Exception {
		AdvertServer server = new AdvertServer();
		System.setProperty("airplug.server", server.url());
		try {
			Application app = RuntimeEnvironment.getApplication();
			// Robolectric returns this service's binder to any `bindService` call for the
			// `UpdateService` component, so the page talks to a real service instance.
			UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
			shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpdateService.class), service.onBind(null));
			SystemSettingsActivity page = Run.open(SystemSettingsActivity.class, menu(Run.login(A, PWD), 4));
			TextView version = (TextView) page.findViewById(R.id.txt_version);
			page.findViewById(R.id.rel_upgrade_detail).performClick();
			// The check answers asynchronously, so the test waits until the version text is no
			// longer empty before reading it.
			Run.until(() -> version.length() > 0);
			// With no new version on the server yet, the row shows the no-new-version text.
			assertEquals(page.getString(R.string.app_upgrade_no_new), version.getText().toString());

			byte[] apk = "the new package".getBytes("UTF-8");
			// The server now offers version "2.0", whose package is these bytes; the row then
			// shows "V" plus the version.
			server.setNewApp("2.0", apk);
			page.findViewById(R.id.rel_upgrade_detail).performClick();
			Run.until(() -> version.getText().toString().startsWith("V"));
			assertEquals("V2.0", version.getText().toString());
			assertEquals(View.VISIBLE, page.findViewById(R.id.img_upgrade_new).getVisibility());
			// The update-now text may also appear outside the dialog, so `click` takes the last
			// match in the dialog's window.
			click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), page.getString(R.string.update_now));
			Intent install = null;
			for (int i = 0; i < 50 && install == null; i++) {
				install = Run.next();
			}
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			// The file the install Intent points at must hold exactly the bytes the server
			// offered.
			assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		} finally {
			System.clearProperty("airplug.server");
			server.stop();
		}
	}

	@Test
	public void settingsClosedBeforeTheUpdateCheckAnswers() throws Exception {
		AdvertServer server = new AdvertServer();
		System.setProperty("airplug.server", server.url());
		try {
			// The settings Intent is kept so that the same page can be opened again at the end.
			Intent settings = menu(Run.login(A, PWD), 4);
			server.setNewApp("2.0", new byte[0]);
			SystemSettingsActivity page = Run.open(SystemSettingsActivity.class, settings);
			Run.press(page.findViewById(R.id.rel_upgrade_detail));
			// the user goes back at once: the page is gone before the server answers
			Run.press(page.findViewById(R.id.Button_custom_title_back));
			// The instrumentation pauses, stops and destroys the page by hand, so it is gone while
			// the check is still waiting for the server.
			Instrumentation i = InstrumentationRegistry.getInstrumentation();
			i.callActivityOnPause(page);
			i.callActivityOnStop(page);
			i.callActivityOnDestroy(page);
			Config cfg = Config.getInstance(page);
			// The check still completes after the page is destroyed, and stores the version in
			// `Config`.
			Run.until(() -> "2.0".equals(cfg.getAppNewVersion()));
			// A newly opened settings page reads that stored version and shows "V2.0".
			assertEquals("V2.0", Run.text(Run.open(SystemSettingsActivity.class, settings), R.id.txt_version));
		} finally {
			System.clearProperty("airplug.server");
			server.stop();
		}
	}

	@Test
	public void signUpShowsTheClauseAndRefusesUnequalPasswords() throws Exception {
		// With nobody logged in, the splash leads to the phone-number page;
		// `logOutFromTheAboutPageAndStartAgain` checks the same path.
		Robolectric.buildActivity(SplashActivity.class).setup();
		PhoneInputNumActivity num = Run.open(PhoneInputNumActivity.class, Run.next());
		// A five-digit number is refused with the right-number toast, and the flow stays on this
		// page.
		Run.type(num, R.id.edit_phone_inputnum, "12345");
		num.findViewById(R.id.btn_user_inputnum_save).performClick();
		assertEquals(num.getString(R.string.info_phone_rightnum), ShadowToast.getTextOfLatestToast());
		Run.type(num, R.id.edit_phone_inputnum, "13800138009");
		num.findViewById(R.id.btn_user_inputnum_save).performClick();
		PhoneInputCaptchaActivity reg = Run.open(PhoneInputCaptchaActivity.class, Run.next());
		Run.type(reg, R.id.EditText_user_register_user_name, "13800138009");
		Run.type(reg, R.id.EditText_user_register_set_pwd, PWD);
		Run.type(reg, R.id.EditText_user_register_set_pwd_again, "other999");
		((CheckBox) reg.findViewById(R.id.check_register_clause)).setChecked(true);
		reg.findViewById(R.id.btn_user_register_save).performClick();
		assertEquals(reg.getString(R.string.info_phone_input_not_same), ShadowToast.getTextOfLatestToast());
		// The refused sign-up creates no account.
		assertFalse(ShadowCLib.hasAccount("13800138009"));
		reg.findViewById(R.id.txt_linkage_had_user).performClick();
		Run.open(PhoneLoginActivity.class, Run.next());
		// Going to the login page finishes the captcha page, but the number page stays open, and
		// its clause link is used next.
		assertTrue(reg.isFinishing());
		num.findViewById(R.id.txt_phone_inputnum_clause).performClick();
		UseClauseActivity clause = Run.open(UseClauseActivity.class, Run.next());
		WebView web = (WebView) clause.findViewById(R.id.privacy_webview);
		assertEquals("http://cloud.example/app/User_en.htm", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void logOutFromTheAboutPageAndStartAgain() throws Exception {
		LinkageTabActivity home = Run.login(A, PWD);
		home.findViewById(R.id.tv_more_menu_bottom_faq_linkage).performClick();
		WebPageActivity faq = Run.open(WebPageActivity.class, Run.next());
		// `Run.find` picks the page's `WebView` out of the window, and it must have loaded the FAQ
		// root address from the app's strings.
		assertEquals(faq.getString(R.string.more_menu_faq_url_root), shadowOf(Run.find(faq.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
		home.findViewById(R.id.tv_more_menu_bottom_about_linkage).performClick();
		AppAboutActivity about = Run.open(AppAboutActivity.class, Run.next());
		// The about text starts with the app name, a line break and the version, and may continue
		// after that.
		assertTrue(((TextView) about.findViewById(R.id.tv_app_name)).getText().toString().startsWith(about.getString(R.string.app_name) + "\nV1.0"));
		about.findViewById(R.id.logout).performClick();
		// The logout asks for confirmation, and only the dialog's positive button carries it out.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Run.next();
		// Logging out finishes the about page and the home page beneath it.
		assertTrue(home.isFinishing() && about.isFinishing());
		// the next start goes the way of a phone user whom the app keeps no login for
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals(PhoneInputNumActivity.class.getName(), Run.next().getComponent().getClassName());
	}

	/** The scanned text of a web page's log-in code: its data AES-encrypted with the code's random and the app's key. */
	private static Intent qr(String scan) {
		// The scanned text travels to the QR login page as the "ScanResult" extra.
		return new Intent(RuntimeEnvironment.getApplication(), WujiaAuthQrLoginActivity.class).putExtra("ScanResult", scan);
	}

	private static Intent qr(long sn, String url, String key) throws Exception {
		String random = "0123456789abcdef";
		// The data is encrypted in ECB mode with PKCS5 padding, and the AES key is the code's
		// random text followed by the app's fixed text.
		Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec((random + "YOUR_AES_KEY_16B").getBytes(), "AES"));
		// The encrypted JSON carries the device serial, the address the app must confirm at, the
		// same random and the KEY the server knows the login by.
		String data = "{\"serverType\":1,\"sn\":" + sn + ",\"url\":\"" + url + "\",\"random\":\"" + random + "\",\"KEY\":\"" + key + "\"}";
		String code = Base64.getEncoder().encodeToString(aes.doFinal(data.getBytes()));
		// The outer JSON repeats the random in clear next to the Base64 of the encrypted data, so
		// the app can rebuild the key.
		return qr("{\"type\":\"1\",\"random\":\"" + random + "\",\"data\":\"" + code + "\"}");
	}

	@Test
	public void qrLoginConfirmsAWebLoginForADeviceOfTheHome() throws Exception {
		AdvertServer server = new AdvertServer();
		try {
			// The device is added to A's home before the login, so A's device list holds it.
			long sn = ShadowCLib.addDevice(A, ShadowCLib.SUB_AIRPLUG, ShadowCLib.EXT_AIRPLUG);
			Run.login(A, PWD);
			// This scan's data is not built by `qr(sn, url, key)`, and the app answers with the
			// scan-failed page.
			Robolectric.buildActivity(WujiaAuthQrLoginActivity.class, qr("{\"type\":\"1\",\"random\":\"r\",\"data\":\"eA==\"}")).setup();
			ScanQrFailActivity fail = Run.open(ScanQrFailActivity.class, Run.next());
			TextView title = (TextView) fail.findViewById(R.id.tv_scan_invite_result_title);
			assertEquals(fail.getString(R.string.scan_invite_scan_failed), title.getText().toString());

			String url = server.url() + "/qrlogin?v=1";
			// A serial one past the home's device is valid in form but not in the home, so the
			// confirm shows the device-not-in-home detail.
			WujiaAuthQrLoginActivity auth = Run.open(WujiaAuthQrLoginActivity.class, qr(sn + 1, url, "k1"));
			auth.findViewById(R.id.btn_qr_login_auth).performClick();
			TextView detail = (TextView) auth.findViewById(R.id.tv_auth_fail_detail);
			assertEquals(auth.getString(R.string.qr_auth_err_dev_not_in_com), detail.getText().toString());

			// The server accepts only KEYs registered with it, so k2 is added before the valid
			// code is scanned.
			server.addQrLogin("k2");
			auth = Run.open(WujiaAuthQrLoginActivity.class, qr(sn, url, "k2"));
			auth.findViewById(R.id.btn_qr_login_auth).performClick();
			// The confirmation is sent asynchronously; the page finishes once it is done, and the
			// server must then hold k2 as confirmed.
			Run.until(auth::isFinishing);
			assertTrue(server.isQrLoginConfirmed("k2"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void facePasswordIsSetThenChangedWhileTheFaceServiceRefuses() throws Exception {
		SystemSettingsActivity page = Run.open(SystemSettingsActivity.class, menu(Run.login(A, PWD), 4));
		CheckBox face = (CheckBox) page.findViewById(R.id.cb_facedetector);
		// Ticking face login opens the page for setting its password.
		face.performClick();
		FacePwdSignInActivity sign = Run.open(FacePwdSignInActivity.class, Run.next());
		Run.type(sign, R.id.facepwd_ed, "123456");
		sign.findViewById(R.id.facepwd_btn).performClick();
		// "123456" is refused as too simple; "2468" is then accepted.
		assertEquals(sign.getString(R.string.info_changepwd_too_simple), ShadowToast.getTextOfLatestToast());
		Run.type(sign, R.id.facepwd_ed, "2468");
		sign.findViewById(R.id.facepwd_btn).performClick();
		// turning face login off asks the service to delete the face; it refuses, so face login stays on
		face.performClick();
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), page.getString(R.string.common_ok));
		// The delete request answers asynchronously, so the test waits until the box is checked
		// again after the refusal.
		Run.until(face::isChecked);
		assertTrue(face.isChecked());
		page.findViewById(R.id.rel_facepwd).performClick();
		FaceChangePwdActivity change = Run.open(FaceChangePwdActivity.class, Run.next());
		// A wrong old password with two equal new ones is refused with the same toast the phone
		// password change uses.
		Run.type(change, R.id.edit_changepwd_input1, "1111");
		Run.type(change, R.id.edit_changepwd_input2, "1357");
		Run.type(change, R.id.edit_changepwd_input3, "1357");
		change.findViewById(R.id.btn_changepwd_ok).performClick();
		assertEquals(change.getString(R.string.info_changepwd_errold), ShadowToast.getTextOfLatestToast());
		Run.type(change, R.id.edit_changepwd_input1, "2468");
		change.findViewById(R.id.btn_changepwd_ok).performClick();
		assertTrue(change.isFinishing());
		// The new face password is what `Config` keeps, and `tearDown` clears it.
		assertEquals("1357", Config.getInstance(page).getuserPass());
	}
}
