package com.galmevo.airplug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.galmevo.stubs.ShadowCLib;
import com.ixnezo.clib.CLib;
import com.ixnezo.utils.Config;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Runs the app from its start as a user would: a fresh start, pages opened in turn, typed text, a login. */
final class Run {
	private Run() {
	}

	/** A new start of the app: the stand-in's home and the app's static singletons are emptied. */
	static Application fresh() throws Exception {
		ShadowCLib.reset();
		CLib.UserList.clear();
		Field manager = LinkageManager.class.getDeclaredField("_instance");
		manager.setAccessible(true);
		manager.set(null, null);
		// the settings come from this start's preferences
		Field config = Config.class.getDeclaredField("instance");
		config.setAccessible(true);
		config.set(null, null);
		Config.getInstance(RuntimeEnvironment.getApplication());
		Host.prepare();
		return RuntimeEnvironment.getApplication();
	}

	/** Idles the main looper, starts the services the app asked for, and returns the next page opened. */
	static Intent next() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// the service hands events through its own background thread, so real time passes as well
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Thread.sleep(20);
			Host.startServices(app);
		}
		return shadowOf(app).getNextStartedActivity();
	}

	/** Opens the page that the intent names, as Android would, and lets it settle. */
	static <T extends Activity> T open(Class<T> page, Intent intent) throws Exception {
		assertNotNull("no page opened", intent);
		assertEquals(page.getName(), intent.getComponent().getClassName());
		T p = Robolectric.buildActivity(page, intent).setup().get();
		next();
		return p;
	}

	static void type(Activity page, int id, String text) {
		((EditText) page.findViewById(id)).setText(text);
	}

	/** From the splash of a first run through "I have an account" to the home page of this phone user. */
	static LinkageTabActivity login(String phone, String password) throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		PhoneInputNumActivity num = open(PhoneInputNumActivity.class, next());
		num.findViewById(R.id.txt_had_user).performClick();
		PhoneLoginActivity login = open(PhoneLoginActivity.class, next());
		((CheckBox) login.findViewById(R.id.check_login_clause)).setChecked(true);
		type(login, R.id.edit_loginphone_phone, phone);
		type(login, R.id.edit_loginphone_pwd, password);
		login.findViewById(R.id.btn_loginphone_login).performClick();
		return open(LinkageTabActivity.class, next());
	}
}
