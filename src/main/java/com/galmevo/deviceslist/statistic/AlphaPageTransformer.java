package com.galmevo.deviceslist.statistic;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Fades the pages of the statistic pager: the page in the middle is opaque, a page one width
 * away is transparent.
 */
public class AlphaPageTransformer implements ViewPager.PageTransformer {

	@Override
	public void transformPage(View page, float position) {
		page.setAlpha(Math.max(0f, 1f - Math.abs(position)));
	}
}
