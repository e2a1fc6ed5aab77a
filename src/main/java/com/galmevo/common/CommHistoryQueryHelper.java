package com.galmevo.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.RfCommHistoryInfo;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.galmevo.rf.hutlon.view.tools.HutlonHttpHistoryManager;

import java.io.InvalidObjectException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class CommHistoryQueryHelper {

	public static final String ACTION_CLEAR_READ_COUNT = "com.galmevo.common.CLEAR_READ_COUNT";

	public static final int MIN_TIME_STAMP = 946656000; // 2000 /01/01
	private static final byte STATUS_QUERY_PRE = 0;
	private static final byte STATUS_QUERY_NEWEST = 1;

	@SuppressLint("UseSparseArrays")
	private static HashMap<Long, NewestCacheHistoryStatus> mMapNewestHistories = new HashMap<Long, CommHistoryQueryHelper.NewestCacheHistoryStatus>();

	private static Handler mDelayHandler = new Handler();
	private static Runnable mDelayEvent = null;
	private static boolean mIsDelayQuery = false;

	private static boolean mIsControllerDelay = false;
	private static Runnable mControllerDelayEvent = null;

	private CommLocHisHelper<RfCommHistoryItem> mLocHisHelper = null;
	private long mSn = 0;
	private boolean mIsPhoneUser;
	private List<RfCommHistoryItem> mDataSource = new ArrayList<RfCommHistoryItem>();

	private NewestCacheHistoryStatus mCurNewestStatus = null;
	private byte mCurQueryStatus = STATUS_QUERY_PRE;
	private int mCurQueriedIndex = 0;
	private boolean mOnlyQueryNewest = false;
	private boolean mFinishNewest = false;
	private Obj mObj = null;

	private int mCurIndex = 0;
	private int mPreQueryIndex = 0;
	private int mSlaveHandle;
	private long mDelayControlMs = 5 * 1000;

	private int mLastTimeStamp = 0;
	private boolean mIsCheckTimeStamp = true;
	private boolean mCurInHisPage = false;

	private long mDelayTimeMs = 10 * 1000;
	private Context mContext = null;
	private long mThresholdHistory = 0;
	private boolean mIsDeleteMonth3 = false;

	public CommHistoryQueryHelper(Context context, int scn, boolean isPhoneUser) throws InvalidObjectException {
		super();
		mSlaveHandle = scn;
		mIsPhoneUser = isPhoneUser;
		mContext = context;
		mThresholdHistory = System.currentTimeMillis() / 1000 - (24 * 3600 * 90);
		handleDelayQueryEvent(false);
		mIsControllerDelay = false;
		mObj = UserManager.getObjByHandle(mSlaveHandle, mIsPhoneUser);
		if (mObj == null) {
			throw new InvalidObjectException("there is no Obj finded by slave handle.");
		}
		mSn = mObj.sn;
		mLocHisHelper = new CommLocHisHelper<RfCommHistoryItem>(context, mSn, RfCommHistoryItem.class);
		mLocHisHelper.setOnCheckHisValidListener(new CommLocHisHelper.OnCheckHisValidListener<RfCommHistoryItem>() {

			@Override
			public boolean isHisValid(RfCommHistoryItem item) {
				if (!mIsDeleteMonth3)
					return true;
				return item.timestamp == -1 || item.timestamp >= mThresholdHistory;
			}

			@Override
			public boolean checkVersion(HistoryItem<RfCommHistoryItem> historyItem) {
				if (historyItem.version == 0 && !historyItem.histories.isEmpty()) {
					Log.Activity.i("start check version sn = "+historyItem.sn);
					int lastIndex = historyItem.lastIndex;
					for (int i = historyItem.histories.size() - 1; i >= 0; i--) {
						RfCommHistoryItem item = historyItem.histories.get(i);
						if (item.index == 0) {
							lastIndex = lastIndex - 1;
							item.index = lastIndex;
						} else {
							lastIndex = item.index;
						}
					}
					historyItem.version = 1;
					return true;
				}
				return false;
			}
		});
		mLocHisHelper.setMaxCount(Integer.MAX_VALUE);
		mCurQueriedIndex = mLocHisHelper.getLastIndex();
		mCurIndex = mCurQueriedIndex;
		mPreQueryIndex = mCurIndex;
		int lastReadIndex = mLocHisHelper.getLastReadIndex();
		mLocHisHelper.setLastReadIndex(lastReadIndex <= 0 ? mCurQueriedIndex : lastReadIndex);
		mDataSource.addAll(mLocHisHelper.getHistories());
		if (!mDataSource.isEmpty()) {
			mLastTimeStamp = mDataSource.get(mDataSource.size() - 1).timestamp;
		}
		Log.Activity.w("Local history .size = " + mDataSource.size() + " ,index = "+mCurIndex);
	}

	public void setCheckTimeStamp(boolean isCheckTimeStamp) {
		mIsCheckTimeStamp = isCheckTimeStamp;
	}

	public void setDelete3MonthEnable(boolean enable) {
		mIsDeleteMonth3 = enable;
	}

	/**
	 * 设置当前是否刚离开界面，还是刚进去界面
	 * 
	 * @param isLeave true : 当前刚离开历史记录界面
	 * 
	 * */
	public void setLeaveHistoryPage(boolean isLeave) {
		if ((mCurInHisPage && isLeave) || (!mCurInHisPage && !isLeave)) {
			return;
		}
		handleDelayQueryEvent(!isLeave);
		handleControlDelayEvent(false);
		mCurInHisPage = isLeave;
	}

	public void setOnlyQueryNewestStatus(boolean isOnly) {
		mOnlyQueryNewest = isOnly;
	}

	private void handleDelayQueryEvent(boolean isDelay) {
		if (mDelayEvent != null) {
			mDelayHandler.removeCallbacks(mDelayEvent);
			mDelayEvent = null;
			Log.Activity.i("remove delay query event");
		}
		if (isDelay) {
			mDelayEvent = new Runnable() {

				@Override
				public void run() {
					Log.Activity.w("start handle delay query");
					mIsDelayQuery = true;
					startQueryHistory();
				}
			};
			mDelayHandler.postDelayed(mDelayEvent, mDelayTimeMs);
		}
	}

	public void setDelayQueryMs(long delayMs) {
		if (delayMs > 0) {
			mDelayTimeMs = delayMs;
		}
	}

	public void setControlDelayMs(long delayMs) {
		if (delayMs > 0) {
			mDelayControlMs = delayMs;
		}
	}

	public boolean getFinishQueryNewest() {
		return mFinishNewest;
	}

	public void doControlCmd() {
		handleControlDelayEvent(true);
	}

	public int getRemainCount() {
		if (getNewestHistoryItem() == null) {
			return 0;
		}
		RfCommHistoryInfo commHis = obtainCommHisInfoFromSDK();
		int lastReadIndex = mLocHisHelper.getLastReadIndex();
		int remainCount = 0;
		if (commHis != null && commHis.max_count > 0) {
			remainCount = commHis.index_current - lastReadIndex;
			if (remainCount > commHis.max_count) {
				remainCount = commHis.max_count;
			}
		}
		return remainCount <= 0 ? 0 : remainCount;
	}

	public RfCommHistoryItem getNewestHistoryItem() {
		mCurNewestStatus = mMapNewestHistories.get(mSn);
		if (mCurNewestStatus != null && mCurNewestStatus.cacheHisData != null && mCurNewestStatus.cacheSize > 0) {
			return mCurNewestStatus.cacheHisData.get(mCurNewestStatus.cacheSize - 1);
		} else if (mDataSource != null && mDataSource.size() > 0) {
			return mDataSource.get(mDataSource.size() - 1);
		}
		return null;
	}

	/**
	 * 清空最新历史条数，并发送广播ACTION_CLEAR_READ_COUNT通知改变
	 */
	public boolean clearRemainCount() {
		if (clearRemainCountOnly()) {
			Intent intent = new Intent(ACTION_CLEAR_READ_COUNT);
			intent.putExtra("handle", mSlaveHandle);
			mContext.sendBroadcast(intent);
			return true;
		}
		return false;
	}

	/**
	 * 清空最新历史条数，不发送广播
	 */
	public boolean clearRemainCountOnly() {
		RfCommHistoryInfo commHis = obtainCommHisInfoFromSDK();
		if (commHis != null && mContext != null) {
			return setLastReadIndex(commHis.index_current);
		}
		return false;
	}

	public boolean setLastReadIndex(int lastReadIndex) {
		try {
			mLocHisHelper.setLastReadIndex(lastReadIndex);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private void handleControlDelayEvent(boolean isDelay) {
		if (mControllerDelayEvent != null) {
			mDelayHandler.removeCallbacks(mControllerDelayEvent);
			mControllerDelayEvent = null;
			mIsControllerDelay = false;
			Log.Activity.i("remove control delay event.");
		}
		if (isDelay) {
			mControllerDelayEvent = new Runnable() {

				@Override
				public void run() {
					Log.Activity.w("start handle control delay query");
					mIsControllerDelay = false;
					mIsDelayQuery = false;
					startQueryHistory();
				}
			};
			handleDelayQueryEvent(false);
			mIsControllerDelay = true;
			mDelayHandler.postDelayed(mControllerDelayEvent, mDelayControlMs);
		}
	}

	public CommLocHisHelper<RfCommHistoryItem> getLocHisHelper() {
		return mLocHisHelper;
	}

	public synchronized List<RfCommHistoryItem> getAllHistories() {
		List<RfCommHistoryItem> dataList = new ArrayList<RfCommHistoryItem>(mDataSource);
		mCurNewestStatus = mMapNewestHistories.get(mSn);
		Log.Activity.i("mCurQueriedIndex = " + mCurQueriedIndex + " ,mCurNewestStatus = " + mCurNewestStatus);
		if (mCurNewestStatus != null && mCurNewestStatus.cacheHisData != null && mCurNewestStatus.cacheSize > 0) {
			List<RfCommHistoryItem> newestDataList = new ArrayList<RfCommHistoryItem>(mCurNewestStatus.cacheHisData);
			if (mCurQueriedIndex > mCurNewestStatus.startNewestIndex) {
				if (mCurQueriedIndex - mCurNewestStatus.startNewestIndex < mCurNewestStatus.cacheSize) {
					dataList.addAll(newestDataList.subList(mCurQueriedIndex - mCurNewestStatus.startNewestIndex,
							mCurNewestStatus.cacheSize));
				}
			} else if (mCurQueriedIndex <= mCurNewestStatus.startNewestIndex) {
				dataList.addAll(newestDataList);
			}
		}
		Collections.reverse(dataList);
		return dataList;
	}

	public synchronized boolean saveAllHistories() {
		handleDelayQueryEvent(false);
		handleControlDelayEvent(false);
		if (mLocHisHelper == null) {
			return false;
		}
		List<RfCommHistoryItem> dataList = new ArrayList<RfCommHistoryItem>(mDataSource);
		Log.Activity.w("=====start to save local history.====");
		mCurNewestStatus = mMapNewestHistories.get(mSn);
		if (mCurNewestStatus != null && mCurNewestStatus.cacheSize > 0 && mCurQueriedIndex >= mCurNewestStatus.startNewestIndex) {
			Log.Activity.e(mCurNewestStatus + ",getLastIndex = " + mCurQueriedIndex);
			List<RfCommHistoryItem> newestDataList = new ArrayList<RfCommHistoryItem>(mCurNewestStatus.cacheHisData.subList(
					mCurQueriedIndex - mCurNewestStatus.startNewestIndex, mCurNewestStatus.cacheSize));
			dataList.addAll(newestDataList);
			mLocHisHelper.setLastIndex(mCurQueriedIndex + newestDataList.size());
		}
		return mLocHisHelper.saveHistory(dataList);
	}

	public synchronized boolean startQueryHistory() {
		RfCommHistoryInfo commHis = obtainCommHisInfoFromSDK();
		if (commHis == null || commHis.max_count == 0) {
			return false;
		}
		if (mLocHisHelper == null) {
			return false;
		}
		Log.Activity.w("newest-summary --> maxCount = " + commHis.max_count + " ,cur_index = " + commHis.index_current + ",client_index = "
				+ mCurIndex + " ,mPreQueryIndex = " + mPreQueryIndex);
		if (mCurIndex > commHis.index_current || mCurIndex < (commHis.index_current - commHis.max_count)) {
			mCurIndex = commHis.index_current - commHis.max_count;
			mCurQueriedIndex = mCurIndex;
			mPreQueryIndex = mCurIndex;
			mMapNewestHistories.remove(mSn);
			Log.Activity.e("reset client index to min_value:" + mCurIndex);
		}

		mCurNewestStatus = mMapNewestHistories.get(mSn);
		if (mCurNewestStatus != null && mCurNewestStatus.getNewestQueriedIndex() >= commHis.index_current) {
			if (mCurQueryStatus == STATUS_QUERY_NEWEST) {
				mPreQueryIndex = mCurIndex;
			}
			mCurQueryStatus = STATUS_QUERY_PRE;
			mFinishNewest = true;
			Log.Activity.e("mCurIndex = " + mCurIndex);
		} else { // 查询最新状态下一条
			mCurQueryStatus = STATUS_QUERY_NEWEST;
			mFinishNewest = false;
			if (mCurNewestStatus == null) {
				mCurNewestStatus = new NewestCacheHistoryStatus();
				mCurNewestStatus.setStartIndex(mCurIndex);
				mMapNewestHistories.put(mSn, mCurNewestStatus);
				mCurIndex = (commHis.index_current - 3) <= mCurIndex ? mCurIndex : (commHis.index_current - 3);
				mCurNewestStatus.startNewestIndex = mCurIndex;
			} else {
				mCurIndex = mCurNewestStatus.getNewestQueriedIndex();
				mCurNewestStatus.setStartIndex(mCurQueriedIndex);
			}
			if (mPreQueryIndex != mCurIndex + 1) {
				mPreQueryIndex = mCurIndex - 1;
			}
			Log.Activity.e(mCurNewestStatus.toString() + "  ,mCurIndex = " + mCurIndex);
		}
		Log.Activity.e("mCurQueryStatus = " + mCurQueryStatus + ",mCurIndex = " + mCurIndex + " ,mPreQueryIndex = " + mPreQueryIndex);
		if (isContinueQueryHistory(commHis, true)) {
			mIsDelayQuery = false;
			CLib.ClRfCommQueryHistroy(mSlaveHandle, mCurIndex + 1);
			mPreQueryIndex = mCurIndex + 1;
			Log.Activity.e("send query cmd : " + mPreQueryIndex);
			handleDelayQueryEvent(true);
			return true;
		} else {
			return false;
		}
	}

	public void deleteHistory() {
		if (mLocHisHelper != null) {
			mLocHisHelper.deleteHistory();
		}
		mMapNewestHistories.remove(mSn);
	}

	public synchronized boolean obtainHisFromSDK() {
		boolean isObtain = false;
		RfCommHistoryInfo commHis = obtainCommHisInfoFromSDK();
		if (isObtainHistory(commHis)) {
			for (int i = 0; i < commHis.items.length; i++) {
				RfCommHistoryItem commHisItem = commHis.items[i];
				if (!commHisItem.valid) { // 历史item无效
					Log.Activity.e("history is invalid-->" + commHisItem);
					continue;
				}
				if (commHisItem.timestamp < MIN_TIME_STAMP) {
					commHisItem.timestamp = -1;
				}
				if (mIsDeleteMonth3 && commHisItem.timestamp != -1 && commHisItem.timestamp < mThresholdHistory) {
					Log.Activity.i("delete item before three month. item = " + commHisItem);
					continue;
				}
				if (mIsCheckTimeStamp) {
					if (commHisItem.timestamp < mLastTimeStamp && commHisItem.timestamp != -1) {// 历史时间戳异常
						continue;
					}
				}
				commHisItem.index = ((mCurIndex & ~0xFFFF) | commHis.index) + i;
				if (mCurQueryStatus == STATUS_QUERY_NEWEST) {
					mCurNewestStatus = mMapNewestHistories.get(mSn);
					mCurNewestStatus.addHistory(commHisItem);
				} else if (mCurQueryStatus == STATUS_QUERY_PRE) {
					mDataSource.add(commHisItem);
				}
				mLastTimeStamp = commHisItem.timestamp == -1 ? mLastTimeStamp : commHisItem.timestamp;
			}
			mCurIndex += commHis.items.length;
			if (mCurQueryStatus == STATUS_QUERY_PRE) {
				mCurQueriedIndex += commHis.items.length;
				mLocHisHelper.setLastIndex(mCurQueriedIndex);
				Log.Activity.w("mCurQueriedIndex = " + mCurQueriedIndex);
			} else {
				mCurNewestStatus.indexSize += commHis.items.length;
			}
			Log.Activity.w("commHis.items.length = " + commHis.items.length + " ," + mCurNewestStatus);
			if (isContinueQueryHistory(commHis, false)) {
				Log.Activity.e("send update query cmd : " + (mCurIndex + 1));
				CLib.ClRfCommQueryHistroy(mSlaveHandle, (mCurIndex + 1));
				mPreQueryIndex = mCurIndex + 1;
				handleDelayQueryEvent(true);
			} else {
				if (!mOnlyQueryNewest) {
					mFinishNewest = true;
					if (mCurQueryStatus == STATUS_QUERY_NEWEST && mCurNewestStatus.startIndex < (commHis.index_current - mCurNewestStatus.indexSize)) {
						mCurIndex = mCurNewestStatus.startIndex;
						mPreQueryIndex = mCurIndex;
						mLastTimeStamp = mDataSource.isEmpty() ? 0 : mDataSource.get(mDataSource.size() - 1).timestamp;
						Log.Activity.w("start query data before，mCurIndex = " + mCurIndex + " ," + mCurNewestStatus);
						startQueryHistory();
					}
				} else {
					mFinishNewest = true;
				}
			}
			isObtain = true;
		} else {
			handleDelayQueryEvent(true);
			if (commHis != null && commHis.items != null) {
				Log.Activity.w("invalid History : commHis.items.length = " + commHis.items.length + " ,index = " + commHis.index + ",mPreQueryIndex = "
						+ mPreQueryIndex);
			}
		}
		return isObtain;
	}

	private boolean isObtainHistory(RfCommHistoryInfo commHis) {
		if (commHis == null || commHis.items == null) {
			return false;
		} else if (commHis.items.length == 0) {
			return false;
		} else if (mLocHisHelper == null) {
			return false;
		}
		long historyIndex = (mCurIndex & 0xFFFFFFFF << 16) | commHis.index;
		if (historyIndex != mPreQueryIndex || historyIndex <= mCurIndex) {
			return false;
		}
		return true;
	}

	private RfCommHistoryInfo obtainCommHisInfoFromSDK() {
		mObj = UserManager.getObjByHandle(mSlaveHandle, mIsPhoneUser);
		if (mObj == null || !(mObj instanceof Slave)) {
			return null;
		}
		if (mObj.dev_info == null || !mObj.dev_info.is_online) {
			return null;
		}
		RFDevStatu rfdev = ((Slave) mObj).rfdev;
		if (rfdev != null) {
			return rfdev.chi;
		}
		return null;
	}

	private boolean isContinueQueryHistory(RfCommHistoryInfo commHis, boolean isClientFirst) {
		if (mIsControllerDelay) {
			return false;
		}
		mCurNewestStatus = mMapNewestHistories.get(mSn);
		if (isClientFirst) {
			if (mCurIndex >= commHis.index_current) {
				return false;
			} else if (mCurQueryStatus == STATUS_QUERY_PRE) {
				if (mCurNewestStatus != null && mCurIndex >= mCurNewestStatus.startNewestIndex) {
					return false;
				}
			}
			if ((mIsDelayQuery && mPreQueryIndex == mCurIndex + 1) || mPreQueryIndex < (mCurIndex + 1)) {
				return true;
			}
		} else {
			if (commHis.max_count == 0) {
				return false;
			} else if (commHis.index_current <= mCurIndex) {
				return false;
			} else if (mCurQueryStatus == STATUS_QUERY_PRE) {
				if (mCurNewestStatus != null && mCurIndex >= mCurNewestStatus.startNewestIndex) {
					return false;
				}
			}
			if (mPreQueryIndex < (mCurIndex + 1)) {
				return true;
			}
		}
		return false;
	}

	private class NewestCacheHistoryStatus implements Serializable {
		private static final long serialVersionUID = 1L;
		public int startIndex = 0;
		public int startNewestIndex = -1;
		public int cacheSize = 0;
		public int indexSize = 0;
		public List<RfCommHistoryItem> cacheHisData = null;

		public void addHistory(RfCommHistoryItem historyItem) {
			if (cacheHisData == null) {
				cacheHisData = new ArrayList<RfCommHistoryItem>();
			}
			cacheHisData.add(historyItem);
			cacheSize = cacheHisData.size();
		}

		public void setStartIndex(int index) {
			startIndex = index;
		}

		public int getNewestQueriedIndex() {
			return startNewestIndex + indexSize;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("NewestCacheHistoryStatus [startIndex=");
			sb.append(startIndex);
			sb.append(", cacheSize=");
			sb.append(cacheSize);
			sb.append(", indexSize=");
			sb.append(indexSize);
			sb.append(", startNewestIndex=");
			sb.append(startNewestIndex);
			sb.append(", cacheHisData=");
			sb.append(cacheHisData == null ? 0 : cacheHisData.size());
			sb.append("]");
			return sb.toString();
		}

	}

	public HutlonHttpHistoryManager.LocalHisSummary getLocalSummary() {
		HutlonHttpHistoryManager.LocalHisSummary localHis = new HutlonHttpHistoryManager.LocalHisSummary();
		if (mLocHisHelper != null) {
			List<RfCommHistoryItem> items = mLocHisHelper.getHistories();
			if (items == null || items.isEmpty()) {
				localHis.timestamp = System.currentTimeMillis() /1000;
				localHis.index = Integer.MAX_VALUE;
			} else {
				localHis.timestamp = items.get(0).timestamp;
				if (localHis.timestamp == -1) {
					localHis.timestamp = System.currentTimeMillis() / 1000;
				}
				localHis.index = items.get(0).index;
				int lastIndex = items.get(0).index;
				for (RfCommHistoryItem item : items) {
					lastIndex++;
					if (lastIndex < item.index) {
						localHis.addPoint(new Point(lastIndex, (item.index - 1)));
					}
					lastIndex = item.index;
				}
			}
		}
		return localHis;
	}


}
