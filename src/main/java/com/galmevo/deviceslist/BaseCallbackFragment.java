package com.galmevo.deviceslist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the home page's fragments: inflates the layout that setContentView names, lets the
 * subclass bind its views and data, sends clicks of the registered views to onSubViewClick, and
 * takes the SDK events and community changes that MainDevListActivity hands on.
 */
public abstract class BaseCallbackFragment extends Fragment {

	private View mRootView;

	private View.OnClickListener mSubViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onSubViewClick(v);
		}
	};

	protected abstract int setContentView();

	protected abstract void initSubView();

	protected abstract void initData();

	public abstract void onCallback(int event, int obj_handle, int err_no);

	public abstract void onCommunityChanged();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(setContentView(), container, false);
		initSubView();
		initData();
		return mRootView;
	}

	public View findViewById(int id) {
		return mRootView == null ? null : mRootView.findViewById(id);
	}

	protected void setSubViewOnClickListener(View subView) {
		if (subView != null) {
			subView.setOnClickListener(mSubViewClickListener);
		}
	}

	protected void onSubViewClick(View subView) {
	}

	public boolean isAttached() {
		return isAdded() && getActivity() != null;
	}
}
