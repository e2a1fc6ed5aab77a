package com.galmevo.airplug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galmevo.deviceslist.MainDevListActivity;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.galmevo.stubs.ShadowCLib;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A new user signs up from the program's start and lands on the home list, then logs in again. */
@RunWith(RobolectricTestRunner.class)
public class SignUpLoginTest {
	private static final String PHONE = "13800138000";
	private static final String PASSWORD = "pass1234";

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = Run.fresh();
	}

	/**
	 * Splash, sign-up page and register page as a new user meets them. The register page closes
	 * after its sign-up and the sign-up page under it comes back, as Android shows them.
	 */
	private ActivityController<PhoneInputNumActivity> signUp() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		Intent intent = Run.next();
		assertEquals(PhoneInputNumActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<PhoneInputNumActivity> num = Robolectric.buildActivity(PhoneInputNumActivity.class, intent).setup();
		Run.next();
		Run.type(num.get(), R.id.edit_phone_inputnum, PHONE);
		num.get().findViewById(R.id.btn_user_inputnum_save).performClick();
		intent = Run.next();
		assertNotNull("the stand-in sent no SMS code", ShadowCLib.getSentVcode(PHONE));
		assertEquals(PhoneInputCaptchaActivity.class.getName(), intent.getComponent().getClassName());

		num.pause();
		ActivityController<PhoneInputCaptchaActivity> register = Robolectric.buildActivity(PhoneInputCaptchaActivity.class, intent).setup();
		num.stop();
		Activity captcha = register.get();
		Run.type(captcha, R.id.EditText_user_register_user_name, PHONE);
		Run.type(captcha, R.id.EditText_user_register_set_pwd, PASSWORD);
		Run.type(captcha, R.id.EditText_user_register_set_pwd_again, PASSWORD);
		((CheckBox) captcha.findViewById(R.id.check_register_clause)).setChecked(true);
		assertTrue(captcha.findViewById(R.id.btn_user_register_save).isEnabled());
		captcha.findViewById(R.id.btn_user_register_save).performClick();
		// the page closes on the login event, which comes through the service's own thread
		for (int i = 0; i < 100 && !captcha.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertTrue(ShadowCLib.hasAccount(PHONE));
		assertTrue(captcha.isFinishing());
		register.pause();
		num.restart().resume();
		register.stop().destroy();
		assertNull("the sign-up page stays in front", Run.next());
		return num;
	}

	@Test
	public void newUserSignsUpAndSeesTheHomeList() throws Exception {
		PhoneInputNumActivity num = signUp().get();
		assertEquals(PHONE, LinkageManager.getInstance().getUserName());
		// back from the sign-up page, the only page of its task, leads to the home page
		num.findViewById(R.id.Button_custom_title_back).performClick();
		Intent home = Run.next();
		assertNotNull("no page opened after sign-up", home);
		assertEquals(LinkageTabActivity.class.getName(), home.getComponent().getClassName());
		LinkageTabActivity tabs = Robolectric.buildActivity(LinkageTabActivity.class, home).setup().get();
		Run.next();
		// the home's name heads its device list, which holds no device yet
		assertEquals(PHONE, ((TextView) tabs.findViewById(R.id.TextView_custom_title_title)).getText().toString());
		assertTrue(LinkageManager.getInstance().getCurCommunityDevs().isEmpty());
		assertTrue(tabs.getLocalActivityManager().getActivity("tab_dev") instanceof MainDevListActivity);
		// the registered phone can't sign up again
		Intent again = new Intent(app, PhoneInputNumActivity.class).putExtra("isRegister", true);
		num = Robolectric.buildActivity(PhoneInputNumActivity.class, again).setup().get();
		Run.type(num, R.id.edit_phone_inputnum, PHONE);
		num.findViewById(R.id.btn_user_inputnum_save).performClick();
		assertNull("a second sign-up went on", Run.next());
		assertEquals(num.getString(R.string.info_phone_registered), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signedUpUserLogsInWithThePasswordOnly() throws Exception {
		PhoneInputNumActivity num = signUp().get();
		// the app logs the user out as its pages do when a login is given up
		LinkageManager.getInstance().userLogout(PHONE);
		Run.next();
		assertNull(LinkageManager.getInstance().getUserName());
		num.findViewById(R.id.txt_had_user).performClick();
		Intent intent = Run.next();
		assertEquals(PhoneLoginActivity.class.getName(), intent.getComponent().getClassName());

		PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class, intent).setup().get();
		((CheckBox) login.findViewById(R.id.check_login_clause)).setChecked(true);
		Run.type(login, R.id.edit_loginphone_phone, PHONE);
		Run.type(login, R.id.edit_loginphone_pwd, "wrong999");
		login.findViewById(R.id.btn_loginphone_login).performClick();
		assertNull(Run.next());
		assertEquals(login.getString(R.string.info_login_err), ShadowToast.getTextOfLatestToast());

		Run.type(login, R.id.edit_loginphone_pwd, PASSWORD);
		login.findViewById(R.id.btn_loginphone_login).performClick();
		Intent home = Run.next();
		assertNotNull("no page opened after login", home);
		assertEquals(LinkageTabActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(PHONE, LinkageManager.getInstance().getUserName());
	}
}
