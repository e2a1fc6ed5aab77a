// Stands in for ActivityThread's running of embedded activities (startActivityNow and the lifecycle calls that Robolectric doesn't give): each activity of a LocalActivityManager runs under Robolectric's ActivityController, as a child of the group.
package com.galmevo.stubs;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Keeps one Robolectric activity controller per record, keyed by identity, which is made when
 * moveToState finds a record still initializing and removed on destroy; moveToState steps the
 * record through the lifecycle with it and writes the state reached back to curState.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
	private static final String RECORD = "android.app.LocalActivityManager$LocalActivityRecord";
	// LocalActivityManager's record states
	private static final int INITIALIZING = 1, CREATED = 2, STARTED = 3, RESUMED = 4, DESTROYED = 5;

	@RealObject private LocalActivityManager realObject;
	private final Map<Object, ActivityController<? extends Activity>> controllers = new IdentityHashMap<>();

	@Implementation
	protected void moveToState(@ClassName(RECORD) Object r, int desiredState) {
		int state = ReflectionHelpers.getField(r, "curState");
		if (state == INITIALIZING) {
			launch(r);
			state = STARTED;
		} else if (state == CREATED && desiredState >= STARTED) {
			controllers.get(r).restart();
			state = STARTED;
		} else if (state == RESUMED && desiredState < RESUMED) {
			controllers.get(r).pause();
			state = STARTED;
		}
		if (state == STARTED && desiredState == RESUMED) {
			controllers.get(r).resume();
			ReflectionHelpers.setField(r, "instanceState", null);
			// Robolectric's ActivityGroup.getCurrentActivity answers from its shadow: the resumed child is the current one
			if (Shadow.extract(ReflectionHelpers.getField(realObject, "mParent")) instanceof ShadowActivityGroup)
				Shadow.<ShadowActivityGroup>extract(ReflectionHelpers.getField(realObject, "mParent")).setCurrentActivity(ReflectionHelpers.getField(r, "activity"));
			state = RESUMED;
		} else if (state == STARTED && desiredState == CREATED) {
			controllers.get(r).stop();
			state = CREATED;
		}
		ReflectionHelpers.setField(r, "curState", state);
	}

	/** Creates the record's activity with the group as its parent and starts it, as ActivityThread.startActivityNow and handleStartActivity do. */
	private void launch(Object r) {
		Activity parent = ReflectionHelpers.getField(realObject, "mParent");
		Bundle state = ReflectionHelpers.getField(r, "instanceState");
		Intent intent = ReflectionHelpers.getField(r, "intent");
		ActivityController<? extends Activity> c;
		try {
			c = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		Activity a = c.get();
		ReflectionHelpers.setField(Activity.class, a, "mParent", parent);
		Shadows.shadowOf(a).setParent(parent);
		ReflectionHelpers.setField(Activity.class, a, "mEmbeddedID", ReflectionHelpers.getField(r, "id"));
		a.getWindow().setContainer(parent.getWindow());
		controllers.put(r, c);
		c.create(state);
		ReflectionHelpers.setField(r, "activity", a);
		ReflectionHelpers.setField(r, "window", a.getWindow());
		ReflectionHelpers.setField(r, "instanceState", null);
		if (!a.isFinishing()) {
			c.start();
			if (state != null)
				c.restoreInstanceState(state);
			c.postCreate(state);
		}
	}

	@Implementation
	protected void performPause(@ClassName(RECORD) Object r, boolean finishing) {
		// Unlike LocalActivityManager, which has ActivityThread save the activity's instance state
		// into a record that has none, this only pauses, so no state is kept and finishing is
		// ignored.
		controllers.get(r).pause();
	}

	@Implementation
	protected Window performDestroy(@ClassName(RECORD) Object r, boolean finish) {
		Window win = ReflectionHelpers.getField(r, "window");
		destroy(r);
		ReflectionHelpers.setField(r, "activity", null);
		ReflectionHelpers.setField(r, "window", null);
		if (finish)
			ReflectionHelpers.setField(r, "instanceState", null);
		ReflectionHelpers.setField(r, "curState", DESTROYED);
		return win;
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		ArrayList<?> records = ReflectionHelpers.getField(realObject, "mActivityArray");
		for (Object r : records)
			destroy(r);
		ReflectionHelpers.<Map<?, ?>>getField(realObject, "mActivities").clear();
		records.clear();
	}

	/** Pauses and stops the activity where it is still resumed or started, then destroys it, as ActivityThread.performDestroyActivity does. */
	private void destroy(Object r) {
		ActivityController<? extends Activity> c = controllers.remove(r);
		int state = ReflectionHelpers.getField(r, "curState");
		if (c == null)
			return;
		if (state == RESUMED)
			c.pause();
		if (state == RESUMED || state == STARTED)
			c.stop();
		c.destroy();
	}
}
