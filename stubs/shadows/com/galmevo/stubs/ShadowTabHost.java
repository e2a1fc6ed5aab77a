// Stands in for Robolectric's own TabHost shadow, which keeps tabs in a list of its own: here Android's TabHost runs as on a device.
package com.galmevo.stubs;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class ShadowTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class ShadowTabSpec {
	}
}
