package com.galmevo.linkage.family;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Shows the centred page at full size and shrinks its neighbours down to 70% as they move away.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.7f;

	@Override
	public void transformPage(View page, float position) {
		float scale = Math.max(MIN_SCALE, 1 - Math.abs(position) * (1 - MIN_SCALE));
		page.setScaleX(scale);
		page.setScaleY(scale);
	}
}
