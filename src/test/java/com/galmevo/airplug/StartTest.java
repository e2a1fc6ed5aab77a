/*
 * Robolectric tests that build the splash Activity, let three seconds of main-looper time pass,
 * and check which Activity it starts next under different stored settings. splashAndNext is the
 * step they share. The first test follows a fresh install to the phone sign-up page. The second
 * stores a not_first_login flag and expects the login page. The third changes the vendor id and
 * the show-guide flag, then walks the five-page guide to the linkage tab page.
 */
package com.galmevo.airplug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.galmevo.guidenew.NewFragmentGuide5;
import com.galmevo.guidenew.NewGuideMainActivity;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.ixnezo.utils.Config;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The program starts as Android starts it, and the splash opens the page its settings lead to. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void resetBuildSwitches() {
		// Puts back the vendor id that guideEndsOnTheHomePage changes, so the next test starts
		// from nologo.
		Config.getInstance(RuntimeEnvironment.getApplication()).airplug_vendorid = "nologo";
	}

	private static Intent splashAndNext(Application app) {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertNotNull(splash.findViewById(R.id.img_splash_center));
		// The main looper is paused, so the splash's delayed work runs only when three seconds of
		// its clock are advanced here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(splash.isFinishing());
		// Gives the last start Intent recorded by the shadow application and takes it off the
		// list, so a second call would not see it again.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void firstRunOpensSignUp() {
		Application app = RuntimeEnvironment.getApplication();
		// Checks that the Application Robolectric built is the one that
		// CLibApplication.getInstance hands out.
		assertSame(app, CLibApplication.getInstance());
		Intent next = splashAndNext(app);
		assertEquals(PhoneInputNumActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isRegister", false));

		PhoneInputNumActivity page = Robolectric.buildActivity(PhoneInputNumActivity.class, next).setup().get();
		TextView title = (TextView) page.findViewById(R.id.TextView_custom_title_title);
		assertEquals(page.getString(R.string.login_phone_register_title), title.getText().toString());
		// With no number typed yet, the save button starts disabled.
		assertFalse(page.findViewById(R.id.btn_user_inputnum_save).isEnabled());
	}

	@Test
	public void returningUserWithoutStoredAccountOpensLogin() {
		Application app = RuntimeEnvironment.getApplication();
		// commit writes the flag synchronously, so it is stored before the splash reads it.
		app.getSharedPreferences(BaseActivity.PREF_IHOME, Context.MODE_PRIVATE).edit().putBoolean("not_first_login", true).commit();
		Intent next = splashAndNext(app);
		assertEquals(PhoneLoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void guideEndsOnTheHomePage() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		Config.getInstance(app).airplug_vendorid = "ixnezo";
		Config.getInstance(app).setShowGuide(true);
		Intent next = splashAndNext(app);
		assertEquals(NewGuideMainActivity.class.getName(), next.getComponent().getClassName());

		NewGuideMainActivity guide = Robolectric.buildActivity(NewGuideMainActivity.class, next).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.middle_pager);
		assertEquals(5, pager.getAdapter().getCount());
		// Jumps straight to the fifth and last page, index 4, without a smooth scroll, so that
		// page's fragment is created.
		pager.setCurrentItem(4, false);
		View enter = null;
		// Only the NewFragmentGuide5 fragment is searched for a view that carries the enter-button
		// text.
		for (Fragment f : guide.getSupportFragmentManager().getFragments())
			if (f instanceof NewFragmentGuide5) enter = Run.find(f.getView(), guide.getString(R.string.airplug_new_guide_btn));
		assertNotNull(enter);
		// the last page's animation shows the button after eleven ticks of a real-time timer
		for (int i = 0; i < 50 && enter.getVisibility() != View.VISIBLE; i++) {
			// Real sleeps let the timer's wall-clock ticks pass, and idle then runs what they
			// posted to the main looper. Fifty rounds of 100 ms give the button at most five
			// seconds to appear.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(View.VISIBLE, enter.getVisibility());
		enter.performClick();
		// Tapping enter must clear the show-guide flag and start the linkage tab page.
		assertFalse(Config.getInstance(app).getShowGuide());
		assertEquals(LinkageTabActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
