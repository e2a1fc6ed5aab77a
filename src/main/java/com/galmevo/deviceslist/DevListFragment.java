/*
 * Shows the current community's devices or gateways in a swipeable expandable list, with a header
 * mask whose tint follows scrolling and whose coverage and touches are reported to the host
 * activity. refreshUI throttles refresh requests; refreshData fills mGroupList and mChildList from
 * ListDataHelper; notifyDataChanged creates the DevListAdapter over those same lists or tells it
 * they changed. Refreshes come from lifecycle calls, the device/gateway switch buttons, native
 * events in onCallback and a broadcast receiver. onCallback also drives a lock/camera binding flow
 * that works through static flags on BaseActivity, the community dictionary in LinkageManager and
 * the "user" SharedPreferences file. The host activity must implement OnStatisticCoveredListener,
 * since onAttach casts it.
 */
package com.galmevo.deviceslist;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.blankj.utilcode.util.LogUtils;
import com.eques.common.ICVSSUserModule;
import com.eques.icvss.api.ICVSSUserInstance;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LnkgDicExport;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Constant;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.SwipeListView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketEditInfoActivity;
import com.galmevo.deviceslist.adapter.DevListAdapter;
import com.galmevo.deviceslist.data.ListDataHelper;
import com.galmevo.deviceslist.data.SwipeRightClickHelper;
import com.galmevo.deviceslist.shortcut.ShortcutFragment;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.label.BaseSwipeAdapter;
import com.galmevo.linkage.label.DevLabelItem;
import com.galmevo.rf.hutlon.ui.HutlonTabActivity;
import com.galmevo.rf.hutlon.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * The three listener interfaces are attached to mSwipeListView: the scroll listener in
 * initSubView, and the group and child click listeners in notifyDataChanged when the adapter is
 * first created.
 */
public class DevListFragment extends BaseCallbackFragment
	implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, AbsListView.OnScrollListener
{
	/** 将颜色定为200的深度(透明度最大到200，最大为255，防止header完全遮住内容) */
	private static final int MAX_ALPHA = 200;
	/** 遮罩盖过列表的触发判断比例(列表滚动超过高度30%则判断为盖过) */
	private static final float COVER_TRIGGER_VALUE = 0.3f;
	/** 切换 设备/网关 子页面中使用 */
	public static final int FRAGMENT_TYPE_DEVICES = 1;
	
	/**
	 * Set by the right switch button; it selects filterGwDevToGroup in refreshData and the gateway
	 * branch in onClickGroup, and it reaches the adapter through setFrom.
	 */
	public static final int FRAGMENT_TYPE_GATES = 2;
	/**
	 * refreshUI refreshes at once only if more than this many milliseconds have passed since
	 * lastRefreshTime; setting lastRefreshTime to 0 always passes the test.
	 */
	private static final int REFRESH_TIME_MIN = 2000; // 毫秒
	/**
	 * Within the minimum interval the refresh is posted this far ahead, and each new call cancels
	 * and reposts it, so a burst of calls collapses into one refresh 500 ms after the last call.
	 */
	private static final int REFRESH_TIME_DELAY = 500; // 毫秒

	private SwipeListView mSwipeListView = null;
	private DevListAdapter mLabelDevAdapter = null;

	/**
	 * Both lists are handed to the DevListAdapter constructor, so refreshData clears and refills
	 * these same objects instead of replacing them; the adapter sees the new contents after
	 * notifyDataSetChanged.
	 */
	private List<DevLabelItem> mGroupList = new ArrayList<DevLabelItem>();
	/**
	 * Entry i holds the children of mGroupList entry i; onChildClick, onClickGroup and
	 * groupSlideListener all index it by group position.
	 */
	private List<List<DevLabelItem>> mChildList = new ArrayList<List<DevLabelItem>>();
	
	/**
	 * Holds only mDelayRefreshRunable; onStop and every refreshUI call remove any pending copy
	 * before new work is posted.
	 */
	private Handler mHandler = new Handler(); // 用于延迟刷新列表
	private int mCurrentType = FRAGMENT_TYPE_DEVICES;
	
	/**
	 * Hidden by notifyDataChanged whenever the group list is empty.
	 */
	private LinearLayout mLayoutTag;
	
	private View mHeaderView;
	/**
	 * A header row whose background alpha follows how far it is scrolled off, and whose touches
	 * are passed to mCoverListener in screen coordinates.
	 */
	private View mMaskView;
	
	private Button mBtnSwitchLeft;
	private Button mBtnSwitchRight;
	
	/**
	 * Reused on every scroll state change as the output of getLocalVisibleRect.
	 */
	private Rect mMaskRect = new Rect();
	
	/** 主界面顶部快捷按钮部分：地点、情景模式、一键开关等 */
	private ShortcutFragment mFragmentQuickBtn;
	
	/** 颜色需要控制透明度，所以这里是不透明的色值 */
	private int mMainColor;
    /**
     * Written only by onActivityResult from the admin password stored for the returned sn;
     * lockIdentify uses its own local of the same name.
     */
    private String password;
	/**
	 * Plain constructor, with no arguments bundle.
	 */
	public static DevListFragment createNewInstance()
	{
		return new DevListFragment();
	}

	/**
	 * Implemented by the host activity: onCovered gets whether the mask has scrolled past
	 * COVER_TRIGGER_VALUE, and onMaskClick gets the touch plus its screen coordinates and decides
	 * whether it is consumed.
	 */
	public interface OnStatisticCoveredListener
	{
		void onCovered(boolean covered);
		boolean onMaskClick(MotionEvent event, int eventX, int eventY);
	}

	/**
	 * Set in onAttach and cleared in onDetach, so every use checks for null.
	 */
	private OnStatisticCoveredListener mCoverListener;
	
	/**
	 * Runs only when the scroll state changes, not on each scrolled frame. The hidden part of the
	 * header gives the tint: a 300 px mask with 120 px scrolled off gives percent 0.4, alpha 80
	 * and onCovered(true).
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// 在滚动的状态下调整头部颜色透明度，有更顺滑的滑动效果
		mMaskView.getLocalVisibleRect(mMaskRect);
		// A negative top leaves both the colour and the cover state unchanged.
		if (mMaskRect.top < 0) return;
		// 控制透明度
		float percent = mMaskRect.top * 1.0F / mMaskView.getHeight();
		int bkColor = Color.argb((int) (MAX_ALPHA * percent), Color.red(mMainColor), Color.green(mMainColor), Color.blue(mMainColor));
		mMaskView.setBackgroundColor(bkColor);
		
		if (mCoverListener != null)
		{
			// 刷新覆盖情况：是否覆盖到标签区域
			if (percent > COVER_TRIGGER_VALUE)
			{
				mCoverListener.onCovered(true);
			}
			else 
			{
				mCoverListener.onCovered(false);
			}
		}
		
	}
	
	/**
	 * Left empty, so the tint changes only through onScrollStateChanged.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
	}

	/**
	 * The cast throws ClassCastException if the host activity does not implement
	 * OnStatisticCoveredListener.
	 */
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		mCoverListener = (OnStatisticCoveredListener) activity;
	}
	
	/**
	 * Unregisters the receiver that initSubView registered on the same context.
	 */
	@Override
	public void onDetach()
	{
		super.onDetach();
		mCoverListener = null;
		getContext().unregisterReceiver(equesRece);
	}
	
	/**
	 * Layout resource id supplied through the base class hook.
	 */
	@Override
	protected int setContentView()
	{
		return R.layout.layout_main_dev_list_fragment;
	}

	/**
	 * Builds the list header, the shortcut child fragment, the broadcast receiver and the view
	 * listeners. It must run before refreshUI, which uses mSwipeListView and mLayoutTag. It ends
	 * by selecting the left button to match the default mCurrentType of FRAGMENT_TYPE_DEVICES.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void initSubView()
	{
		mMainColor = getResources().getColor(R.color.main_color);
		mSwipeListView = (SwipeListView) findViewById(R.id.slv_main_dev_list);
		mSwipeListView.setDividerHeight(0);
		// 添加头对象 -- 遮罩
		mHeaderView = LayoutInflater.from(CLibApplication.getAppContext()).inflate(R.layout.layout_main_list_header, null, false);
		mSwipeListView.addHeaderView(mHeaderView);
		
		mFragmentQuickBtn = ShortcutFragment.createNewInstance();
		// commitAllowingStateLoss does not throw if the host state is already saved; in that case
		// the transaction can be lost.
		getChildFragmentManager().beginTransaction().replace(R.id.short_cut_fragment, mFragmentQuickBtn).commitAllowingStateLoss();
		
		mMaskView = mHeaderView.findViewById(R.id.view_main_dev_list_mask);
		mLayoutTag = (LinearLayout) mHeaderView.findViewById(R.id.ll_main_list_tag_area);
		// 设备类型切换按钮
		mBtnSwitchLeft = (Button) mHeaderView.findViewById(R.id.btn_switch_left);
		mBtnSwitchRight = (Button) mHeaderView.findViewById(R.id.btn_switch_right);
		
		// Four actions are registered; onReceive handles three of them and lets the nickname
		// action fall to its default case.
		equesRece=new equesReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.hutlon.eques.LIST_INFO_ACTION");
		intentFilter.addAction("com.hutlon.eques.DEVST_ACTION_RESULT");
		intentFilter.addAction("com.hutlon.eques.SET_NICKNAME_ACTION");
		intentFilter.addAction("com.hutlon.ez.LIST_INFO_ACTION");
		// From API 33 the receiver is registered as not exported; on older versions senders must
		// hold Constant.BROADCAST_PERMISSION.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getContext().registerReceiver(equesRece, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getContext().registerReceiver(equesRece, intentFilter, Constant.BROADCAST_PERMISSION, null);
		}
		
		// May be null; onResume checks it before asking for the device list.
		icvss = ICVSSUserModule.getInstance(null).getIcvss();
		
		setSubViewOnClickListener(mBtnSwitchLeft);
		setSubViewOnClickListener(mBtnSwitchRight);
		
		// Adds the mask's on-screen origin to the view-local touch point. A mask at (0, 250)
		// touched at (40, 10) reports (40, 260). The listener's result decides whether the touch
		// is consumed.
		mMaskView.setOnTouchListener(new View.OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				int[] location = new int[]{0, 0};
				mMaskView.getLocationOnScreen(location);
				float eventX = event.getX();
				float eventY = event.getY();
				if (mCoverListener != null)
				{
					return mCoverListener.onMaskClick(event, (int)(location[0] + eventX), (int)(location[1] + eventY));
				}
				return false;
			}
		});
		
		mSwipeListView.setOnScrollListener(this);
		setDefualt();
	}

	/**
	 * Each switch button sets the type and resets lastRefreshTime, so the other list is built at
	 * once instead of waiting out the throttle.
	 */
	@Override
	protected void onSubViewClick(View subView)
	{
		super.onSubViewClick(subView);
		if (subView.getId() == R.id.btn_switch_left)
		{
			setLeftSwitchSelected(true);
			mCurrentType = FRAGMENT_TYPE_DEVICES;
			lastRefreshTime = 0;
			refreshUI();
		}
		else if (subView.getId() == R.id.btn_switch_right)
		{
			setLeftSwitchSelected(false);
			mCurrentType = FRAGMENT_TYPE_GATES;
			lastRefreshTime = 0;
			refreshUI();
		}
	}
	
	private void setDefualt()
	{
		setLeftSwitchSelected(true);
	}
	
	private void setLeftSwitchSelected(boolean isLeft)
	{
		mBtnSwitchLeft.setSelected(isLeft);
		mBtnSwitchRight.setSelected(!isLeft);
	}

	/**
	 * Intentionally empty; data is loaded in onResume.
	 */
	@Override
	protected void initData()
	{
	}

	
	/**
	 * Resets the throttle, asks the ICVSS instance (if any) for its device list and rebuilds the
	 * list at once from ListDataHelper.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		lastRefreshTime = 0;
		if (icvss != null) {
			icvss.equesGetDeviceList();
		}
		refreshUI();
	}

	/**
	 * Removes a pending delayed refresh. Callbacks and broadcasts arriving later can still post
	 * another one.
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		mHandler.removeCallbacks(mDelayRefreshRunable);
	}
	
	/**
	 * Time of the last completed refreshData, in epoch milliseconds; 0 forces the next refreshUI
	 * to run at once.
	 */
	private long lastRefreshTime;
	
	// 刷新UI，两次刷新间隔过短时延迟执行
	private void refreshUI()
	{
		LogUtils.d("NEW", "refreshUI");
		// Nothing is refreshed while detached, so neither the immediate nor the delayed path runs.
		if (!isAttached())
		{
			return;
		}
		// With the last refresh at t=10000, a call at 11500 (gap 1500) is delayed to 12000, while
		// a call at 12100 (gap 2100) runs at once.
		if ((System.currentTimeMillis() - lastRefreshTime) > REFRESH_TIME_MIN)
		{
			mHandler.removeCallbacks(mDelayRefreshRunable);
			// 刷新限制时间之外
			refreshData();
			notifyDataChanged();
		}
		else
		{
			mHandler.removeCallbacks(mDelayRefreshRunable);
			mHandler.postDelayed(mDelayRefreshRunable, REFRESH_TIME_DELAY);
		}
	}
	
	/**
	 * Runs on mHandler after the delay and skips the interval check, but refreshData still checks
	 * isAttached.
	 */
	Runnable mDelayRefreshRunable = new Runnable()
	{
		@Override
		public void run()
		{
			refreshData();
			notifyDataChanged();
		}
	};

	/**
	 * Builds into temporary lists, then swaps their contents into the shared lists in one step,
	 * and finally stamps lastRefreshTime. If mCurrentType matches neither type, both lists end up
	 * empty.
	 */
	private synchronized void refreshData()
	{
		if (!isAttached())
		{
			return;
		}
		ArrayList<DevLabelItem> tmpGroupList = new ArrayList<DevLabelItem>();
		ArrayList<List<DevLabelItem>> tmpChildList = new ArrayList<List<DevLabelItem>>();
		// 从公共数据获取
		if (mCurrentType == FRAGMENT_TYPE_DEVICES) {
			// 排序结果存入tmp数据
			ListDataHelper.getInstance().filterDevToGroup(getContext(), tmpGroupList, tmpChildList);
		}
		else if (mCurrentType == FRAGMENT_TYPE_GATES)
		{
			ListDataHelper.getInstance().filterGwDevToGroup(getContext(), tmpGroupList, tmpChildList);
		}
		// 备份数据存入全局list
		mGroupList.clear();
		mGroupList.addAll(tmpGroupList);
		mChildList.clear();
		mChildList.addAll(tmpChildList);
		lastRefreshTime = System.currentTimeMillis();
	}
	
	/**
	 * Looks only at groups, so a list whose groups exist but have no children counts as not empty.
	 */
	public boolean isDevListEmpty()
	{
		return (mGroupList == null || mGroupList.isEmpty());
	}
	
	/**
	 * The first call creates the adapter over the shared lists and wires all item and click
	 * listeners; later calls only pass the current total item count to setUnScrollPos and notify
	 * the adapter.
	 */
	private void notifyDataChanged()
	{
		if (mLabelDevAdapter == null)
		{
			mLabelDevAdapter = new DevListAdapter(getContext(), true, mGroupList, mChildList);
			mLabelDevAdapter.setSwipeListView(mSwipeListView);
			mLabelDevAdapter.setUnScrollPos(mLabelDevAdapter.getAllItemCount());
			mSwipeListView.setAdapter(mLabelDevAdapter);
			mLabelDevAdapter.setOnGroupSwipeItemClickListener(groupSlideListener);
			mLabelDevAdapter.setOnChildSwipeItemClickListener(childSildeListener);
			mLabelDevAdapter.setRightImgClickListener(rightImgClickListener);
			mLabelDevAdapter.setRightTextClickListener(rightTextClickListener);
			mSwipeListView.setOnGroupClickListener(this);
			mSwipeListView.setOnChildClickListener(this);
		}
		else
		{
			mLabelDevAdapter.setUnScrollPos(mLabelDevAdapter.getAllItemCount());
			mLabelDevAdapter.notifyDataSetChanged();
		}
		// 刷新切换情况
		mLabelDevAdapter.setFrom(mCurrentType);
		if (isDevListEmpty())
		{
			mLayoutTag.setVisibility(View.GONE);
		}
		else
		{
			mLayoutTag.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Finds the group by indexOf, so an item no longer in mGroupList is ignored. The swipe is
	 * cancelled either way, so the row closes.
	 */
	private BaseSwipeAdapter.OnSwipeItemClickListener<DevLabelItem> groupSlideListener = new BaseSwipeAdapter.OnSwipeItemClickListener<DevLabelItem>() {
		@Override
		public void onItemClick(DevLabelItem item, int position, String key) {
			int idx = mGroupList.indexOf(item);
			if (idx >= 0) {
				SwipeRightClickHelper.getInstance().onclickSwipeGroupHelp(getActivity(), mChildList, idx, item, key);
			}
			mSwipeListView.cancelSwipe();
		}
	};
	
	/**
	 * Passes the child item straight to the helper, then closes the swipe.
	 */
	private BaseSwipeAdapter.OnSwipeItemClickListener<DevLabelItem> childSildeListener = new BaseSwipeAdapter.OnSwipeItemClickListener<DevLabelItem>() {
		@Override
		public void onItemClick(DevLabelItem item, int position, String key) {
			SwipeRightClickHelper.getInstance().onclickSwipeChildHelp(getActivity(), item, key);
			mSwipeListView.cancelSwipe();
		}
	};

	/**
	 * Items with groupType 1 or 2 open the classic list the same way a group tap does; all other
	 * items go to onclickItemeHelp. A null item is ignored.
	 */
	private DevListAdapter.OnItemRightImgClickListener rightImgClickListener = new DevListAdapter.OnItemRightImgClickListener() {
		@Override
		public void onItemRightImgClick(DevLabelItem item, int position) {
			if (item == null) return;

			if (item.groupType == 1
					|| item.groupType == 2){
				onClickGroup(item, position);
			}
			else {
				SwipeRightClickHelper.getInstance().onclickItemeHelp(getActivity(), item);
			}
		}
	};
	
	/**
	 * Acts only when the item's device carries upgrade info.
	 */
	private DevListAdapter.OnItemRightTextClickListener rightTextClickListener = new DevListAdapter.OnItemRightTextClickListener() {
		@Override
		public void onItemRightTextClick(DevLabelItem item) {
			if (item != null && item.devInfo != null && item.devInfo.upInfo != null){
				SwipeRightClickHelper.getInstance().setUpgradeCallback(item.devInfo);
			}
		}
	};

	/**
	 * Passes every event to the shortcut fragment first (when it is attached), then handles list
	 * refreshes, upgrade results and the dictionary-driven binding flow.
	 */
	@Override
	public void onCallback(int event, int obj_handle, int err_no)
	{
		// 分发消息给快捷按钮区域
		if (mFragmentQuickBtn != null && mFragmentQuickBtn.isAttached())
		{
			mFragmentQuickBtn.onCallback(event, obj_handle, err_no);
		}
		Log.CLib.i(String.format("Recv message, event=%d, obj_handle=0x%08x, err_no=%d", event, obj_handle, err_no));
		switch (event)
		{
		case CLib.UE_LOGOUT:
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_INFO_MODIFY:
		case CLib.LDPE_DEVICE_CHANGED:
		case CLib.LA_HOME_CHANGED:
		case CLib.LA_HOME_ADDDEV_CHANGED:
			LogUtils.d("NEW", "UE_INFO_MODIFY");
			refreshUI();
			break;

		case CLib.UE_DEV_UPGRADE_PROGRESS: // 设备信息变化
			UserInfo ui = UserManager.sharedUserManager().findUserByHandle(obj_handle);
			DevInfo user_dev_info = null;
			if (ui != null){
				user_dev_info = ui.getMasterDeviceInfo();
			}
			// The toast appears only when err_no is at least 100 and the upgrade status is 6;
			// resetStatus stops a repeat. The list is refreshed in every case.
			if (user_dev_info != null && user_dev_info.upInfo != null && err_no >= 100){
				if (user_dev_info.upInfo.getCurrentStatus() == 6) {
					AlertToast.showAlert(getContext(), getString(R.string.v3_upgrate_ok));
					user_dev_info.upInfo.resetStatus();
				}
			}
			refreshUI();
			break;
		// Opens the socket edit screen for the reporting handle, with the flag that says it came
		// from the control bar, then shows a centred notice.
		case CLib.SAE_AIR_CTRL_NOT_MATCH: {
			// 启动配置棋盘
			Intent intent = new Intent(getContext(), SmartSocketEditInfoActivity.class);
			intent.putExtra("dev_handle", obj_handle);
			intent.putExtra("isFromControlerBar", true);
			startActivity(intent);
			AlertToast.showAlertCenter(getContext(), getString(R.string.v3_board_unmatch));
			break;
		}
		case CLib.LA_DICT_DEL_SUCCESS: // 字典删除成功
			android.util.Log.e("5200", "LA_DICT_DEL_SUCCESS 字典删除成功");
			// Only a delete started by the click-unbind path is handled: isUnbindResult is set
			// just before clickUnbindLockResult in the LA_DICT_MODIFY case. It clears the
			// preference entry under the key held in isEquesClickUnbindBid.
			if(isUnbindResult) {
				isUnbindResult=false;
				SharedPreferences preferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString(BaseActivity.isEquesClickUnbindBid, "0");
				editor.commit();
				if(SwipeRightClickHelper.getInstance().dialogUnBind!=null){
					SwipeRightClickHelper.getInstance().dialogUnBind.dismiss();
				}
				Toast.makeText(getContext(), getResources().getString(R.string.htl_eques_unbind_lock_scucss), Toast.LENGTH_SHORT).show();
				refreshUI();
			}
			break;
		case CLib.LA_DICT_SET_SUCCESS: // 字典设置成功
			Log.Activity.i("zzzz 字典设置成功");
			Toast.makeText(getContext(), "绑定成功", Toast.LENGTH_SHORT).show();
			break;
		// Up to three pending requests are resolved here. The bind-query path counts down
		// queryBidCount, never below 0, and clears the flag when it reaches 0.
		case CLib.LA_DICT_QUERY_FAILED: // 字典查询失败
			android.util.Log.e("5200", "查询字典失败");
			if(BaseActivity.isEquesClickUnbindLock) {
				BaseActivity.isEquesClickUnbindLock=false;
			}
			if(BaseActivity.isEquesBindLock) {
				BaseActivity.queryBidCount--;
				if(BaseActivity.queryBidCount<=0){
					BaseActivity.queryBidCount=0;
					BaseActivity.isEquesBindLock=false;
				}
				// Returning leaves onCallback entirely, so the isDialogEquesBindLock branch below
				// is skipped as well.
				if(BaseActivity.bids==null)
					return;
				android.util.Log.e("5200", "isEquesBindLock2====="+BaseActivity.bids.size());
				// i-- after each removal keeps the shifted element from being skipped. With bids
				// [a, b, c] and bindBids {a, b}, a is removed, i returns to 0, b is removed, and
				// [c] remains.
				for(int i=0;i<BaseActivity.bids.size();i++) {
					if(bindBids!=null&&bindBids.contains(BaseActivity.bids.get(i))) {
						BaseActivity.bids.remove(BaseActivity.bids.get(i));
						i--;
					}
				}
				android.util.Log.e("5200", "isEquesBindLock2  没有绑定门锁");
				SharedPreferences preferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				android.util.Log.e("5200", "isEquesBindLock2====="+BaseActivity.bids.size());
				// Every bid left after filtering is marked "0" in preferences.
				for(int i=0;i<BaseActivity.bids.size();i++) {
					android.util.Log.e("5200", "isEquesBindLock2====="+BaseActivity.bids.get(i));
					editor.putString(BaseActivity.bids.get(i), "0");
					editor.commit();
				}
				refreshUI();
				// bindBids is dropped only after the last outstanding query is counted down.
				if(BaseActivity.queryBidCount==0&&bindBids!=null){
					bindBids.clear();
					bindBids=null;
				}
			}
			
			
			// On this path the selected sn and bid get written both ways (sn→bid and bid→sn), so
			// either key finds the other. The bid is then marked "1" and the bind dialog closed.
			if(BaseActivity.isDialogEquesBindLock) {
				BaseActivity.isDialogEquesBindLock=false;
				android.util.Log.e("5200", "isDialogEquesBindLock  没有绑定门锁 bid="+SwipeRightClickHelper.getInstance().selectBid);
				android.util.Log.e("5200", "isDialogEquesBindLock  没有绑定门锁 sn="+SwipeRightClickHelper.getInstance().selectSn);
			    LinkageManager.getInstance().setDictOfCommunity(LinkageManager.getInstance().getCurrentCommunityId(),SwipeRightClickHelper.getInstance().selectSn.getBytes(),SwipeRightClickHelper.getInstance().selectBid.getBytes());
			    LinkageManager.getInstance().setDictOfCommunity(LinkageManager.getInstance().getCurrentCommunityId(),SwipeRightClickHelper.getInstance().selectBid.getBytes(),SwipeRightClickHelper.getInstance().selectSn.getBytes());
			    SharedPreferences preferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString(SwipeRightClickHelper.getInstance().selectBid, "1");
				editor.commit();
				if(SwipeRightClickHelper.getInstance().dialogBind!=null){
					SwipeRightClickHelper.getInstance().dialogBind.dismiss();
				}
				android.util.Log.e("5200", "isDialogEquesBindLock  没有绑定门锁");
				refreshUI();
			}

			break;
		// Each flag is tested and cleared on its own, so one event can run several of these
		// branches.
		case CLib.LA_DICT_MODIFY: // 字典查询成功
			
			android.util.Log.e("5200","查询字典");
			// Both this flag and isEZUserName lead to unBindBid, which deletes the lock's pair of
			// dictionary records.
			if(BaseActivity.isEquesLockResult) {
				BaseActivity.isEquesLockResult=false;
				android.util.Log.e("5200","isEquesLockResult");
				unBindBid();
			}
			if(BaseActivity.isEZUserName) {
				BaseActivity.isEZUserName=false;
				android.util.Log.e("5200","isEquesLockResult");
				unBindBid();
			}
			if(BaseActivity.isEquesBindLock) {//有绑定猫眼
				BaseActivity.queryBidCount--;
				if(BaseActivity.queryBidCount<=0){
					BaseActivity.queryBidCount=0;
					BaseActivity.isEquesBindLock=false;
				}
				android.util.Log.e("5200","isEquesBindLock 有绑定门锁");
				equesLeftSlipResult();
			}
			// An existing record means the lock is already paired, so the bind dialog closes and
			// lockUnBindEques asks whether to remove that pairing.
			if(BaseActivity.isDialogEquesBindLock) {//有绑定猫眼
				BaseActivity.isDialogEquesBindLock=false;
				if(SwipeRightClickHelper.getInstance().dialogBind!=null){
					SwipeRightClickHelper.getInstance().dialogBind.dismiss();
				}
				Toast.makeText(getContext(), "当前门锁有已经绑定的猫眼", Toast.LENGTH_SHORT).show();
				android.util.Log.e("5200","isDialogEquesBindLock 有绑定门锁");
				lockUnBindEques();
			}
			if(BaseActivity.isEquesClickUnbindLock) {//点击的解绑云锁门锁
				BaseActivity.isEquesClickUnbindLock=false;
				android.util.Log.e("5200","isEquesClickUnbindLock 点击解绑云锁门锁");
				// Arms the LA_DICT_DEL_SUCCESS branch, which finishes the unbind after the delete
				// is confirmed.
				isUnbindResult=true;
				clickUnbindLockResult();
			}
			break;

		}
	}
	
	/**
	 * Confirmation dialog: the positive button removes the selected lock's pairing through
	 * dialogClickbindLockResult, and both buttons dismiss it.
	 */
	private void lockUnBindEques() {
		final CustomSlidDialog dialog = CustomSlidDialog.msgDialog(getActivity());
        dialog.setMsg(getResources().getString(R.string.htl_eques_lock_unbind));
        dialog.setPositiveButton(getResources().getString(R.string.htl_eques_ensure), new View.OnClickListener() {
            
            @Override public void onClick(View v){
            	// 删除门锁与猫眼在字典中的绑定记录
            	dialogClickbindLockResult();
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(getResources().getString(R.string.htl_eques_cancel), new View.OnClickListener() {
            
            @Override public void onClick(View v){
                dialog.dismiss();
            }
        });
        dialog.show();
	}
	ICVSSUserInstance icvss;
	/**
	 * Evaluates to 1,296,000,000 ms in int arithmetic before widening to long; this fits in an
	 * int, while a 25-day product (2,160,000,000) would not.
	 */
	private static final long MAX_PWD_SAVE_TIME = 1000 * 60 * 60 * 24 * 15; // 15天的密码保存
	private BroadcastReceiver equesRece;
	/**
	 * Keys found in the dictionary by equesLeftSlipResult. It is null until then, and is reset in
	 * onPause and when the failed-query path counts down to 0.
	 */
	private ArrayList<String> bindBids;
	/**
	 * Set only when a click-unbind is in progress, and cleared by the next LA_DICT_DEL_SUCCESS.
	 */
	private boolean isUnbindResult=false;
	/**
	 * 添加是否展示猫眼字段
	 */
	private void addQueryIsShowResult(int communityId){
		List<LnkgDicExport> dictOfCommunity = LinkageManager.getInstance().getDictOfCommunity(communityId);
		if (dictOfCommunity != null) {
			Map<String,String> map=new HashMap<String, String>();
			for (LnkgDicExport export : dictOfCommunity) {
				map.put(new String(export.key), new String(export.value));
			}
			if(!StringUtils.isEmpty(map.get(BaseActivity.fourSn))) {
				BaseActivity.EquesIsShow=map.get(BaseActivity.fourSn);
				SharedPreferences preferences = getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString(BaseActivity.fourSn, BaseActivity.EquesIsShow);
				editor.commit();
				android.util.Log.e("510010", BaseActivity.EquesIsShow);
			}
		}
	}
	/**
	 * Looks up the last clicked child's sn first and falls back to BaseActivity.EquesLockSn;
	 * nothing is deleted when no ICVSS instance exists. If no child was clicked, LockSn is null
	 * and the key tried is the text "null".
	 */
	private void unBindBid() {
		int communityId=LinkageManager.getInstance().getCurrentCommunityId();
		List<LnkgDicExport> dictOfCommunity = LinkageManager.getInstance().getDictOfCommunity(communityId);
		if (dictOfCommunity != null) {
			Map<String,String> map=new HashMap<String, String>();
			for (LnkgDicExport export : dictOfCommunity) {
				map.put(new String(export.key), new String(export.value));
			}
			if(!StringUtils.isEmpty(map.get(LockSn+""))) {
				if(ICVSSUserModule.getInstance(null).getIcvss()!=null)
					equesUnbindResult(communityId,map,LockSn+"");
			}else if(!StringUtils.isEmpty(map.get(BaseActivity.EquesLockSn))) {
				if(ICVSSUserModule.getInstance(null).getIcvss()!=null)
					equesUnbindResult(communityId,map,BaseActivity.EquesLockSn);
			}
		}
	}
	/**
	 * Set by onChildClick to the sn of the tapped child.
	 */
	private Long LockSn;

	/**
	 * 从字典中删除门锁sn及其对应的值这两条记录
	 */
	private void equesUnbindResult(int communityId,Map<String,String> map,String LockSn) {
		LinkageManager.getInstance().delDictOfCommunity(communityId,map.get(LockSn).getBytes());
		LinkageManager.getInstance().delDictOfCommunity(communityId,LockSn.getBytes());
	}
	/**
	 * A status action updates one device by bid before refreshing; the list actions only refresh,
	 * and both go through the refreshUI throttle.
	 */
	private class equesReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            switch (action) {
            case "com.hutlon.eques.DEVST_ACTION_RESULT": {
            	String bid = intent.getStringExtra("bid");
            	String status = intent.getStringExtra("status");
            	ListDataHelper.getInstance().refreshEquesStat(bid, status);
            	refreshUI();
            	}
            	break;

            case "com.hutlon.eques.LIST_INFO_ACTION":
            case "com.hutlon.ez.LIST_INFO_ACTION":
			    refreshUI();
            	break;
            default:
            	break;
            }
        }
    }



    /**
     * Only request 2000 with result 1000 is handled. The sn comes from the "sn" bundle extra, and
     * comp is -1, 0 or 1 as the stored admin timestamp is younger than, exactly at or older than
     * 15 days. A cleared timestamp of 0 makes the interval the current time, giving 1.
     */
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("--onActivityResult:" + resultCode + ", requestCode" + requestCode);
		if (2000 == requestCode
			&& 1000 == resultCode) {
			android.util.Log.i("yyye", requestCode + "");
			Bundle bundle = data.getBundleExtra("sn");
			long sn = bundle.getLong("sn");

			android.util.Log.i("zzzy", requestCode + "");
			long interval = System.currentTimeMillis() - Config.getInstance().getHutlonAdminTimeStamp(sn);
			int comp = interval < MAX_PWD_SAVE_TIME ? -1 : (interval == MAX_PWD_SAVE_TIME ? 0 : 1);
			password = Config.getInstance().getHutlonAdminPwd(sn);
		}
	}

	/**
	 * Recreated by every lockIdentify call; mDelayCallback and MyRHandler send to whichever
	 * instance is current.
	 */
	private Handler handler = null;
	/**
	 * Time limit in milliseconds after which mDelayCallback sends message 2 (timeout).
	 */
	private static final int DELAY_LOGIN_WAIT = 10000; // 10s
	private static final int MAX_LOGIN_FAIL_TIMES = 2; // 最大登录失败次数
	/**
	 * 执行门锁管理员登录验证
	 * 
	 * @param motionEvent
	 *            输入的密码（前两位为前缀，登录时去掉）
	 * @param isCheckPwd
	 *            是否将验证通过的密码保存
	 */
	private void lockIdentify(BaseActivity curActivity, final Bundle bundle,
			final String motionEvent, final boolean isCheckPwd) {
		// 密码长度大于2时去掉开头两位
		int nHandle = bundle.getInt("handle");
		final long sn = bundle.getLong("sn");
		// Strips the two-character prefix: "00123456" logs in with "123456", and an input of two
		// characters or fewer is used unchanged. On success with isCheckPwd the password is saved
		// as "00" + password, so the stored form strips back to the same value.
		final String password = (motionEvent.length() > 2 ? motionEvent
				.substring(2) : motionEvent);

		Log.Comm.d("点击登录");
		// A nonzero return shows the error at once; zero means the result arrives later as an
		// event through MyRHandler.
		if (CLib.ClHtlAdminLogin(nHandle, password) != 0) {
			AlertToast.showAlert(curActivity, curActivity.getResources()
					.getString(R.string.info_login_err));
		} else {
			LoadingDialog.getInstance(curActivity).setLoadingTxt(
					R.string.sys_dev_logining);
			LoadingDialog.getInstance(curActivity).show(
					curActivity.getBaseView());

			// Native login events go to MyRHandler, which turns them into what=0 (success) or
			// what=1 (failure) on the handler created below.
			CLib.ServiceHandler = new MyRHandler();

			final BaseActivity curActivity_f = curActivity;

			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					int n = msg.what;
					switch (n) {
					case 0:
						AlertToast.showAlert(
								curActivity_f,
								curActivity_f.getResources().getString(
										R.string.login_success));

						// On success the tab screen opens with the same bundle, then the password
						// and timestamp are either saved or cleared to "" and 0.
						Intent intent = new Intent();
						intent.putExtras(bundle);
						intent.setClass(curActivity_f, HutlonTabActivity.class);
						curActivity_f.startActivity(intent);
						if (isCheckPwd) { // 保存密码
							Config.getInstance().setHutlonAdminPwd(sn,
									"00" + password);
							Config.getInstance().setHutlonAdminTimeStamp(sn,
									System.currentTimeMillis());
						} else { // 清空密码
							Config.getInstance().setHutlonAdminPwd(sn, "");
							Config.getInstance().setHutlonAdminTimeStamp(sn, 0);
						}
						loginFailTimes = 0;
						break;
					case 1:
						loginFailTimes++;
						// With MAX_LOGIN_FAIL_TIMES = 2, the first failure retries once and the
						// second shows the failure toast and resets the counter.
						if (loginFailTimes >= MAX_LOGIN_FAIL_TIMES) {
							loginFailTimes = 0;
							AlertToast.showAlert(
									curActivity_f,
									curActivity_f.getResources().getString(
											R.string.login_failed));
						} else {
							// The retry dismisses the loading dialog and cancels the timeout, then
							// calls lockIdentify again, which builds a new handler and arms a new
							// timeout. The return skips the shared cleanup at the end.
							LoadingDialog.getInstance(curActivity_f).dismiss();
							removeCallbacks(mDelayCallback);
							removeMessages(2);
							lockIdentify(curActivity_f, bundle, motionEvent,
									isCheckPwd);// 登录失败重试
							return;
						}
						break;
					// The timeout notice appears only if the loading dialog is still showing, that
					// is, when no login result has closed it first.
					case 2: // 延迟超时
						if (LoadingDialog.getInstance(curActivity_f)
								.isShowing()) {
							AlertToast
									.showAlert(
											curActivity_f,
											curActivity_f
													.getString(R.string.htl_login_fail));
						}
						break;
					default:
						break;
					}
					// Shared cleanup for every handled message: close the loading dialog and
					// cancel any pending timeout.
					LoadingDialog.getInstance(curActivity_f).dismiss();
					handler.removeCallbacks(mDelayCallback);
					handler.removeMessages(2);
				}
			};
			// Arms the 10 s timeout only after the handler exists, since mDelayCallback sends to
			// it.
			handler.removeCallbacks(mDelayCallback);
			handler.postDelayed(mDelayCallback, DELAY_LOGIN_WAIT);
		}
	}

	private Runnable mDelayCallback = new Runnable() {
		@Override
		public void run() {
			handler.sendEmptyMessage(2);
		}
	};

	/**
	 * Reset to 0 on success and when the failure limit is reached.
	 */
	private int loginFailTimes = 0; // 登录失败次数

	/**
	 * Reads the "event" int from the message data and ignores events other than the two login
	 * results; it relies on lockIdentify having set handler.
	 */
	public class MyRHandler extends Handler {

		public MyRHandler() {
			super();
		}

		public MyRHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			int event = bundle.getInt("event");
			android.util.Log.i("msg", "event:" + event);
			switch (event) {
			case CLib.SAE_HTLLOCK_ADMIN_LOGIN_OK: // 登录成功
				handler.sendEmptyMessage(0);
				break;
			case CLib.SAE_HTLLOCK_ADMIN_LOGIN_FAILED: // 登录失败
				handler.sendEmptyMessage(1);
				break;
			}
		}
	}

	/**
	 * Does nothing and returns false while a row is swiped. Otherwise it records the child's sn
	 * for unBindBid, hands the item to the helper and returns true to consume the tap.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id)
	{
		android.util.Log.e("51001h", "HANDLER_WAHT_QRCODE jsonMsg: ");
		android.util.Log.e("51001", groupPosition + "groupPosition ");
		if (mSwipeListView.isPreSwiped())
		{
			return false;
		}
		// 获取item
		DevLabelItem labelItem = mChildList.get(groupPosition)
				.get(childPosition);
		android.util.Log.e("02020a", labelItem + "labelItem ");
		if (labelItem == null)
		{
			return false;
		}
		LockSn=labelItem.sn;
		SwipeRightClickHelper.getInstance().onclickItemeHelp(getActivity(), labelItem);

		return true;
	}
	
	/**
	 * Returns false on both paths, so the list still performs its default expand or collapse.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id)
	{
		// 如果列表存在向左滑动item，则此次点击只作收回item功能
		// 否则继续响应点击事件
		if (mSwipeListView.isPreSwiped())
		{
			return false;
		}
		onClickGroup(mGroupList.get(groupPosition), groupPosition);
		return false;
	}
	
	/**
	 * Builds the intent for DevClassicListActivity. In device mode, or for devType 1 or 2, the
	 * group's children give a distinct set of sns. devType 1 and 2 take fixed names from string
	 * resources, and other groups use their own name and wuDev group, so those groups need a
	 * wuDev. In gateway mode the gateway sn and a short name are sent instead.
	 */
	private void onClickGroup(DevLabelItem labelItem, int position){
		if (labelItem == null) {
            return;
        }
		
		HashSet<Long> sns_set = new HashSet<Long>();
		Intent intent = new Intent(CLibApplication.getAppContext(), DevClassicListActivity.class);
		intent.putExtra("type", labelItem.devType);
		if (labelItem.wuDev != null) {
			intent.putExtra("devAttr", labelItem.wuDev.getDevAttribute());
		}
		
		// 根据类型设置列表中显示的名字
		if (mCurrentType == FRAGMENT_TYPE_DEVICES
				|| labelItem.devType == 1
				|| labelItem.devType == 2 )
		{
			List<DevLabelItem> devLabelItems = mChildList.get(position);
			
			if (devLabelItems != null && devLabelItems.size() > 0) {
				for (DevLabelItem subLabelItem : devLabelItems) {
					if (subLabelItem == null) continue;
					sns_set.add(subLabelItem.sn);
				}
			}
			
			if (labelItem.devType == 1) {
				intent.putExtra("name", getString(R.string.f_list_unbind_name));
			}
			else if (labelItem.devType == 2) {
				intent.putExtra("name", getString(R.string.f_list_lan_name));
			}
			else {
				intent.putExtra("name", labelItem.devName);
				intent.putExtra("wuGroup", labelItem.wuDev.getDevGroup());
			}
		}
		else if (mCurrentType == FRAGMENT_TYPE_GATES && labelItem.devInfo != null){
			intent.putExtra("gatewaySn", labelItem.devInfo.sn);
			String name = labelItem.devInfo.getShowName();
			// Keeps the last 4 characters of the show name, or the whole name if it is shorter.
			// Example: "Gateway 1234" gives "1234".
			name = name.substring(Math.max(0, name.length() - 4), name.length());
			intent.putExtra("name", "示例主机[" + name + "]");
		}
		
		// 把SN复制给需要显示列表
		if (sns_set.size() != 0) {
			long[] sns = new long[sns_set.size()];
			Object[] objects = sns_set.toArray();
			
			for (int i = 0; i < sns_set.size(); i++) {
				if (objects[i] instanceof Long) {
					sns[i] = (Long)objects[i];
				}
			}
			intent.putExtra("strsSns", sns);
		}
		
		// Nothing is started while detached.
		if (getActivity() != null)
			getActivity().startActivity(intent);
		
	}

	
	
	/**
	 * Drops the keys collected by earlier queries, so later results do not filter against them.
	 */
	@Override
	public void onPause()
	{
		bindBids=null;
		super.onPause();
	}

	/**
	 * 根据字典记录已绑定的key，并在本地标记已绑定为"1"、其余bid为"0"
	 */
	private void equesLeftSlipResult() {
		if(bindBids!=null)
			bindBids.clear();
		else
			bindBids=new ArrayList<>();
		  BaseActivity.map.clear();
			int communityId=LinkageManager.getInstance().getCurrentCommunityId();
			List<LnkgDicExport> dictOfCommunity = LinkageManager.getInstance().getDictOfCommunity(communityId);
			if (dictOfCommunity != null) {
				for (LnkgDicExport export : dictOfCommunity) {
					  BaseActivity.map.put(new String(export.key), new String(export.value));
					android.util.Log.e("5200", "isDialogEquesBindLock 有绑定门锁==="+new String(export.key));
					  bindBids.add(new String(export.key));
					  SharedPreferences preferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
					  SharedPreferences.Editor editor = preferences.edit();
					    editor.putString(new String(export.key), "1");
					    editor.commit();
				}
			}
			for(int i=0;i<BaseActivity.bids.size();i++) {
				if(bindBids.contains(BaseActivity.bids.get(i))) {
					BaseActivity.bids.remove(BaseActivity.bids.get(i));
					i--;
				}
			}
			 SharedPreferences preferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
			for(int i=0;i<BaseActivity.bids.size();i++) {
				 SharedPreferences.Editor editor = preferences.edit();
				    editor.putString(BaseActivity.bids.get(i), "0");
				    editor.commit();
			}
	}
	/**
	 * 删除点击解绑的bid及其对应的值这两条字典记录
	 */
	private void clickUnbindLockResult() {
		  BaseActivity.map.clear();
			int communityId=LinkageManager.getInstance().getCurrentCommunityId();
			List<LnkgDicExport> dictOfCommunity = LinkageManager.getInstance().getDictOfCommunity(communityId);
			if (dictOfCommunity != null) {
				for (LnkgDicExport export : dictOfCommunity) {
					  BaseActivity.map.put(new String(export.key), new String(export.value));
				}
			}
			LinkageManager.getInstance().delDictOfCommunity(communityId,BaseActivity.isEquesClickUnbindBid.getBytes());
		LinkageManager.getInstance().delDictOfCommunity(communityId,BaseActivity.map.get(BaseActivity.isEquesClickUnbindBid).getBytes());
	}
	/**
	 * 解除选中门锁与已绑定猫眼的绑定：本地标记为"0"，并删除字典中的两条记录
	 */
	private void dialogClickbindLockResult() {
		  BaseActivity.map.clear();
		 int communityId=LinkageManager.getInstance().getCurrentCommunityId();
			List<LnkgDicExport> dictOfCommunity = LinkageManager.getInstance().getDictOfCommunity(communityId);
			if (dictOfCommunity != null) {
				for (LnkgDicExport export : dictOfCommunity) {
					  BaseActivity.map.put(new String(export.key), new String(export.value));
				}
			}
			SharedPreferences preferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			android.util.Log.e("5200", BaseActivity.map.get(SwipeRightClickHelper.getInstance().selectSn));
			editor.putString(BaseActivity.map.get(SwipeRightClickHelper.getInstance().selectSn), "0");
			editor.commit();
			LinkageManager.getInstance().delDictOfCommunity(communityId,SwipeRightClickHelper.getInstance().selectSn.getBytes());
			LinkageManager.getInstance().delDictOfCommunity(communityId,BaseActivity.map.get(SwipeRightClickHelper.getInstance().selectSn).getBytes());
			Toast.makeText(getContext(), getResources().getString(R.string.htl_eques_unbind_lock_scucss), Toast.LENGTH_SHORT).show();
			refreshUI();
	}
	/**
	 * Passes the change to the shortcut fragment, then forces an immediate refresh by zeroing
	 * lastRefreshTime.
	 */
	@Override
	public void onCommunityChanged()
	{
		// 切换会话后重新刷新
		if (mFragmentQuickBtn != null && mFragmentQuickBtn.isAttached())
		{
			mFragmentQuickBtn.onCommunityChanged();
		}
		lastRefreshTime = 0;
		refreshUI();
	}
	
	

}
