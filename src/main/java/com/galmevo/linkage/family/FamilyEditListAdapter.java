/*
 * Holds the pager adapter of the member head picker, which pages through a fixed list of views
 * handed in by the caller, one page per view.
 */
package com.galmevo.linkage.family;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Adapters of the family member edit page.
 */
public class FamilyEditListAdapter {

	/**
	 * Pages of the member head picker, one ready-made view per head.
	 */
	public static class FamilyMemHeadPagerAdapter extends PagerAdapter {
		private List<View> mViews;

		public FamilyMemHeadPagerAdapter(List<View> views) {
			mViews = views;
		}

		@Override
		public int getCount() {
			return mViews == null ? 0 : mViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same view object is added and returned as the page key, which isViewFromObject
			// then matches by identity.
			View view = mViews.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing the view keeps it in mViews, so a later instantiateItem for that position
			// can add it again.
			container.removeView((View) object);
		}
	}
}
