package com.ixnezo.viewpager;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A PagerAdapter that builds its pages like a list adapter: the pages that leave the pager are
 * kept by view type and handed to getView again as convertView.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

	private final SparseArray<List<View>> mScrap = new SparseArray<List<View>>();

	public abstract View getView(int position, View convertView, ViewGroup container);

	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		List<View> scrap = mScrap.get(getItemViewType(position));
		View convertView = scrap == null || scrap.isEmpty() ? null : scrap.remove(scrap.size() - 1);
		View view = getView(position, convertView, container);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		int type = getItemViewType(position);
		List<View> scrap = mScrap.get(type);
		if (scrap == null) {
			scrap = new ArrayList<View>();
			mScrap.put(type, scrap);
		}
		scrap.add(view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
