package com.galmevo.airplug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galmevo.deviceslist.DevListFragment;
import com.galmevo.deviceslist.MainDevListActivity;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.label.DevLabelItem;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.galmevo.stubs.AdvertServer;
import com.galmevo.stubs.ShadowCLib;
import com.ixnezo.clib.CLib;
import com.ixnezo.utils.Config;

import androidx.test.platform.app.InstrumentationRegistry;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Runs the app from its start as a user would: a fresh start, pages opened in turn, typed text, a login. */
final class Run {
	/** The vendor's servers (the home list's update check among them) on this machine. */
	private static AdvertServer vendor;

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
		if (vendor == null)
			vendor = new AdvertServer();
		System.setProperty("airplug.server", vendor.url());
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

	/** Presses a view that the user can press: one shown and enabled. */
	static void press(View v) {
		assertTrue(v.isShown() && v.isEnabled());
		v.performClick();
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

	/** The page comes back to the front when the one above it closed, as Android resumes it. */
	static void back(Activity page) {
		Instrumentation i = InstrumentationRegistry.getInstrumentation();
		i.callActivityOnPause(page);
		i.callActivityOnResume(page);
	}

	/** Lets the app run until done holds (an answer that comes on another thread), for at most 100 rounds. */
	static void until(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			next();
		}
	}

	/** The first text view under v that shows this text, or null. */
	static TextView find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** The first view of this kind under v (v itself too), or null. */
	static <T extends View> T find(View v, Class<T> kind) {
		if (kind.isInstance(v)) {
			return kind.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T f = find(((ViewGroup) v).getChildAt(i), kind);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** Clicks the view showing this text, or the nearest view around it that takes clicks (a title button, a menu row). */
	static void click(View root, String text) {
		View v = find(root, text);
		assertNotNull("no " + text, v);
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/** Taps this text in the latest dialog; returns the page it opens. */
	static Intent pick(String text) throws Exception {
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		return next();
	}

	static String text(Activity page, int id) {
		return text(page.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Shows this tab of a page of tabs, as a tap on it would; returns the tab's page. */
	static Activity tab(ActivityGroup page, int index) throws Exception {
		((TabHost) page.findViewById(android.R.id.tabhost)).setCurrentTab(index);
		next();
		return page.getCurrentActivity();
	}

	/** The home list's first device row that the test accepts, or null. */
	static DevLabelItem row(LinkageTabActivity home, Predicate<DevLabelItem> test) {
		ExpandableListAdapter a = homeList(home).getExpandableListAdapter();
		int[] at = place(a, test);
		return at == null ? null : (DevLabelItem) a.getChild(at[0], at[1]);
	}

	/** Taps the home list's first device row that the test accepts, as the list would; returns the page it opens. */
	static Intent tap(LinkageTabActivity home, Predicate<DevLabelItem> test) throws Exception {
		int[] at = place(homeList(home).getExpandableListAdapter(), test);
		assertNotNull("no such row in the home list", at);
		return tap(home, at[0], at[1]);
	}

	/** Taps the home list's row of this child of this group; returns the page it opens. */
	static Intent tap(LinkageTabActivity home, int group, int child) throws Exception {
		MainDevListActivity list = (MainDevListActivity) home.getLocalActivityManager().getActivity("tab_dev");
		DevListFragment f = (DevListFragment) list.getSupportFragmentManager().findFragmentById(R.id.fragment_dev_list_content);
		// a tap: the finger lifts off the row (a swiped row closes), then the list reports the row's click
		homeList(home).onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		f.onChildClick(homeList(home), null, group, child, 0);
		return next();
	}

	/** Taps the home list's row of the device with this serial; returns the page it opens. */
	static Intent tap(LinkageTabActivity home, long sn) throws Exception {
		return tap(home, r -> r.sn == sn);
	}

	private static ExpandableListView homeList(LinkageTabActivity home) {
		return home.getLocalActivityManager().getActivity("tab_dev").findViewById(R.id.slv_main_dev_list);
	}

	/** The group and child of the first row that the test accepts, or null. */
	private static int[] place(ExpandableListAdapter a, Predicate<DevLabelItem> test) {
		for (int g = 0; g < a.getGroupCount(); g++) {
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				if (test.test((DevLabelItem) a.getChild(g, c))) {
					return new int[] { g, c };
				}
			}
		}
		return null;
	}
}
