package com.galmevo.deviceslist.statistic;

import android.os.Handler;

import com.ixnezo.clib.CLib;
import com.galmevo.deviceslist.BaseCallbackFragment;

import java.util.ArrayList;

/**
 * Base of the home page's device statistics: keeps the counts by kind of device and recounts them
 * (doCount, then refreshUI) on resume, on the SDK's device events and on a change of community,
 * at most once a second.
 */
public abstract class BaseStatisticFragment extends BaseCallbackFragment {

	private static final int REFRESH_TIME_MIN = 1000;
	private static final int REFRESH_TIME_DELAY = 500;

	protected StatData mSecurityCnt;
	protected StatData mTempCtrlCnt;
	protected StatData mLightingCnt;
	protected StatData mOtherDevCnt;

	protected long mLastRefreshTime;
	/** True while the refresh that follows a change of community runs. */
	protected boolean isChangeCommunity;

	private Handler mHandler = new Handler();
	private Runnable mDelayRefreshRunable = new Runnable() {
		@Override
		public void run() {
			doCount();
			refreshUI();
		}
	};

	protected abstract void doCount();

	protected abstract void refreshUI();

	@Override
	protected void initData() {
		mSecurityCnt = new StatData();
		mTempCtrlCnt = new StatData();
		mLightingCnt = new StatData();
		mOtherDevCnt = new StatData();
	}

	@Override
	public void onResume() {
		super.onResume();
		mLastRefreshTime = 0;
		doRefresh();
	}

	@Override
	public void onPause() {
		super.onPause();
		mHandler.removeCallbacks(mDelayRefreshRunable);
	}

	@Override
	public void onCallback(int event, int obj_handle, int err_no) {
		switch (event) {
			case CLib.UE_LOGOUT:
			case CLib.UE_LOGIN_OFFLINE:
			case CLib.UE_INFO_MODIFY:
			case CLib.LDPE_DEVICE_CHANGED:
			case CLib.LA_HOME_CHANGED:
			case CLib.LA_HOME_ADDDEV_CHANGED:
				doRefresh();
				break;
			default:
				break;
		}
	}

	@Override
	public void onCommunityChanged() {
		mLastRefreshTime = 0;
		isChangeCommunity = true;
		doRefresh();
		isChangeCommunity = false;
	}

	private void doRefresh() {
		mHandler.removeCallbacks(mDelayRefreshRunable);
		if ((System.currentTimeMillis() - mLastRefreshTime) > REFRESH_TIME_MIN) {
			mDelayRefreshRunable.run();
		} else {
			mHandler.postDelayed(mDelayRefreshRunable, REFRESH_TIME_DELAY);
		}
	}

	/** Counts of one kind of device: all of them, the working ones, and the sns of all. */
	public static class StatData {
		public int total;
		public int working;
		public ArrayList<Long> allSns = new ArrayList<Long>();

		public void reset() {
			total = 0;
			working = 0;
			allSns = new ArrayList<Long>();
		}

		public void addTotal(long sn) {
			total++;
			allSns.add(sn);
		}

		public void addWorking(long sn) {
			working++;
		}

		public void update(StatData other) {
			total = other.total;
			working = other.working;
			allSns = new ArrayList<Long>(other.allSns);
		}
	}
}
