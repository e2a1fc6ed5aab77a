/*
 * Shows, adds, edits, toggles and deletes the curtain timers of one device, at most
 * CURTAIN_TIMER_MAX of them. Each refresh rebuilds the static mTimers from the RF slave's timer
 * data or, if no slave matches the handle, from the Wi-Fi device's. It then drops invalid timers
 * and locally deleted ones, sorts the list and binds it to the SwipeList. Results from the edit
 * page arrive by activity result or broadcast and are merged into mTimers at once, with
 * isCacheWaitToRefresh set. The next mCmdHandler.doRefresh clears that flag and the delete cache
 * and reloads from device data.
 */
package com.galmevo.rf.curtain.zhihuang;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerExtZhMotor;
import com.ixnezo.clib.CommTimerInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Constant;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.SwipeList;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 定时列表界面 (窗帘专用)
 *
 */
public class ZhCurtainTimerListActivity extends BaseActivity {
	
	// 定时的最大条数
	public static final int CURTAIN_TIMER_MAX = 5;

    /* Constants about Broadcast */
    public static final String ACTION_CURTAIN_EDIT_TIMER = "ACTION_CURTAIN_EDIT_TIMER";

	// view
	private SwipeList mLvTimer = null; // 定时列表
	// Adapter
	private TimerListAdapter mAdapter = null;
	// Data
	public  static ArrayList<CommTimer> mTimers = new ArrayList<CommTimer>();
	/**
	 * Timers removed with the swipe delete button. filterDelTimer hides them while the device data
	 * still lists them; only doRefresh empties this cache.
	 */
	private ArrayList<CommTimer> mDelTimersCache = new ArrayList<CommTimer>(); // 缓存已经删除却没有刷新的定时
	/**
	 * Read from the "handle" extra (default 0); used to look up the slave or device and passed to
	 * every modify and del call.
	 */
	private int mHandle = 0; // 需要操作的设备句柄
	/**
	 * Sum of the two slide container widths, applied to every row in refreshTimerList.
	 */
	private int mSlideWidth = 0; // 滑动item 时 需要滑动的宽度
	/**
	 * Set on each refreshDevAndTimers call and passed to CommTimer.modify and del so the call
	 * targets the right device kind.
	 */
	private int mDevType = TYPE_RF_DEV; // 设备类型 (是RF设备还是Wifi)
	public static final int TYPE_RF_DEV = 0; // RF设备
	public static final int TYPE_WIFI_DEV = 1; // WIFI 设备
	private DevInfo mDev; // 当前设备
	/**
	 * Points into the slave's or device's own timer data; isReachMaxSize and filterDelTimer read
	 * it directly.
	 */
	private CommTimerInfo mCommTimerInfo; // 当前设备的定时数据
	/**
	 * Milliseconds, passed to mCmdHandler.setRefreshDelayMs in onCreate.
	 */
	public final static int REFRESH_DELAY = 10000; // 自动刷新间隔
	/**
	 * Matched in onActivityResult to route the edit page's result to handleEditTimer.
	 */
	public final static int REQ_CODE_CURTAIN_EDIT_TIMER = 15003; // 添加、编辑定时请求码

	/**
	 * True from a local merge in handleEditTimer until doRefresh. While true, row taps re-read
	 * device data before choosing a timer id, and the edit page gets it as isEditCacheTimer.
	 */
	private boolean isCacheWaitToRefresh = false; // 缓存等待刷新
	/**
	 * The last timer added locally; delDumpCacheTimer removes its copy from mTimers when the
	 * device reports a time conflict.
	 */
	private CommTimerExtZhMotor mLastNewTimer; // 上次添加的定时

	/** 命令回调(用来处理命令过程中一些特殊的消息回调) */
	private CommCmdHandler mCmdHandler = new CommCmdHandler() {
		// Clears the delete cache before reloading, so filterDelTimer does nothing and the device
		// data is shown as it is.
		@Override
		public void doRefresh() {
			Log.Activity.d("CommCmdHandler--doRefresh");
			isCacheWaitToRefresh = false;
			mDelTimersCache.clear();
			refreshDevAndTimers();
			refreshTimerList();
		}

		// Only logs; nothing is done at the first or last step of a command.
		@Override
		public void doLast(int value, Object attach) {
			Log.Activity.d("CommCmdHandler--doLast");
		}

		@Override
		public void doFirst(int value, Object attach) {
			Log.Activity.d("CommCmdHandler--doFirst");
		}

	};

    /** 广播接收器 */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // Broadcast path for edit results; it ends in the same handleEditTimer as
        // onActivityResult.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_CURTAIN_EDIT_TIMER.equals(action)) {
                handleEditTimer(intent);
            }
        }
    };

	/**
	 * Extras are read before anything else so mHandle and mExtras are set before any refresh or
	 * click can use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getExtraData();
		setContentView(R.layout.timerlist);
		addTittleBtn();
		
		// Sets the periodic refresh interval and a 600 ms command delay on the handler.
		mCmdHandler.setRefreshDelayMs(REFRESH_DELAY); // 设置定时自动刷新时间
		mCmdHandler.setCmdDelayMs(600);
		// 注册广播
        IntentFilter intent = new IntentFilter(ACTION_CURTAIN_EDIT_TIMER);
        // From API 33 a runtime receiver must be declared exported or not; RECEIVER_NOT_EXPORTED
        // keeps other apps out. Older versions restrict senders with a permission instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, intent, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intent, Constant.BROADCAST_PERMISSION, null);
        }
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver is dropped when the activity
        // dies.
        unregisterReceiver(broadcastReceiver);
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Reload on every return to the page, including the return from the edit page, then check
		// the device state with event 0.
		mCmdHandler.doRefreshNow(); // 进入界面立即刷新
		checkStatus(0, mHandle, mDev);
	}

    private Bundle mExtras;
    /**
     * The whole extras Bundle is kept because gotoTimerEditPage reuses it, so the handle is passed
     * on to the edit page.
     */
    private void getExtraData() {
        mExtras = getIntent().getExtras();
        if (null != mExtras) {
            mHandle = mExtras.getInt("handle", 0);
        }
    }

	/** 添加标题栏按钮 */
	private void addTittleBtn() {
		// The add button checks the limit first and shows a formatted tip with CURTAIN_TIMER_MAX
		// instead of opening the editor when it is reached.
		cleranTitleButton();
		addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {
			public void onClick(View v) {
				if (isReachMaxSize()) {
					String s = String.format(getString(R.string.v3_board_max_timer),
        					ZhCurtainTimerListActivity.CURTAIN_TIMER_MAX);
        			AlertToast.showCenterTips(ZhCurtainTimerListActivity.this, s, 3000);
				} else {
					// 新增定时
					gotoTimerEditPage(0, 0, true);
				}
			}
		});
	}

	@Override
	protected void initSubView() {
		setTitle(getString(R.string.curtain_page_timer_list));
		// The slide width is the edit container plus the delete container, so a swipe shows both
		// buttons.
		mLvTimer = (SwipeList) findViewById(R.id.swipe_list);
		// 计算slide 宽度
		mSlideWidth = getResources().getDimensionPixelSize(R.dimen.timer_list_item_slide_container1);
		mSlideWidth += getResources().getDimensionPixelSize(R.dimen.timer_list_item_slide_container2);


		// Empty View Part
		View onOffBtn = findViewById(R.id.rl_timer_empty_style_onoff);

		// The empty view offers only the on/off style; the separator and period option are hidden,
		// and tapping on/off opens a new-timer editor.
		View lineView = findViewById(R.id.timer_empty_style_seperator);
		lineView.setVisibility(View.GONE);
		View timerBtn = findViewById(R.id.rl_timer_empty_style_period);
        timerBtn.setVisibility(View.GONE);
		setOnClickListner(onOffBtn);
		// set style
		findViewById(R.id.ll_timer_page).setBackgroundColor(0xFFF2F2F2);
		((TextView)findViewById(R.id.timer_empty_title)).setTextColor(0xFF444444);
		((TextView)findViewById(R.id.timer_empty_sub_title)).setTextColor(0xFF858585);
		((TextView)findViewById(R.id.tv_timer_empty_style_onoff)).setTextColor(0xFF474747);
		((TextView)findViewById(R.id.tv_timer_empty_style_period)).setTextColor(0xFF474747);
		((TextView)findViewById(R.id.timer_empty_add_timer)).setTextColor(0xFF808080);
		findViewById(R.id.timer_empty_bottom_bar_line).setBackgroundColor(0xFFE5E5E5);
		findViewById(R.id.timer_empty_style_top_line).setBackgroundColor(0xFFE5E5E5);
		((LinearLayout)findViewById(R.id.rl_timer_empty_style)).setBackgroundColor(0xFFFFFFFF);
		findViewById(R.id.timer_empty_style_seperator).setBackgroundColor(0xFFE5E5E5);
	}

	/**
	 * 显示没有数据的界面
	 * @param  isSHow true 显示没有数据的界面  false 显示带有定时列表的界面
	 */
	private void showEmptyView(boolean isSHow) {
		// Toggles between the list and the empty-state layout; exactly one of them is visible.
		if (isSHow) {
			mLvTimer.setVisibility(View.GONE);
			findViewById(R.id.rl_timer_empty).setVisibility(View.VISIBLE);
		} else {
			mLvTimer.setVisibility(View.VISIBLE);
			findViewById(R.id.rl_timer_empty).setVisibility(View.GONE);
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		// Only the empty view's on/off option is handled; it opens a new timer with id 0 and style
		// 0, checking the limit.
		switch (v.getId()) {
		//添加只打开设备定时
		case R.id.rl_timer_empty_style_onoff:{
			gotoTimerEditPage(0, 0, true);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Checks three sources in order and returns true at the first that is full. First the cached
	 * mCommTimerInfo, then freshly looked-up slave or device data, counting only ids above 0 in
	 * both. Last is the raw size of mTimers, which includes local additions. Example: five device
	 * timers, one with id 0, count as 4 and fall through, but five entries in mTimers still return
	 * true.
	 */
	private boolean isReachMaxSize() {
		// 依次判断：1) 当前定时数据的条数 2) 设备中有效(id > 0)定时的条数 3) 本地缓存 mTimers 的条数
		if (null != mCommTimerInfo) {
			if (mCommTimerInfo.timers != null && mCommTimerInfo.timers.size() >= CURTAIN_TIMER_MAX) {
				int validSize = 0;
				for (CommTimer infoTimer : mCommTimerInfo.timers) {
					if (infoTimer.id > 0) {
						validSize++;
					}
				}
				if (validSize >= CURTAIN_TIMER_MAX) {
					return true;
				}
            }
		}
		// Looked up again rather than reusing mCommTimerInfo, so data that changed since the last
		// refresh is counted.
		Slave slave = (Slave) UserManager.getObjByHandle(mHandle, isPhoneUser);
		DevInfo dev = null;
		CommTimerInfo commTimer = null;
		if (slave != null) {
			commTimer = slave.comm_timer;
		} else {
			dev = MyUtils.getDevByHandle(mHandle, isPhoneUser);
			if (dev != null && dev.com_udp_info != null) {
				commTimer = dev.com_udp_info.comm_timer;
			}
		}
		if (commTimer != null &&  commTimer.timers != null && commTimer.timers.size() >= CURTAIN_TIMER_MAX) {
			int size = 0;
			for (CommTimer commTimer2 : commTimer.timers) {
				if (commTimer2.id > 0) {
					size++;
				}
			}
			if (size >= CURTAIN_TIMER_MAX) {
                return true;
            }
		}

		return mTimers != null && mTimers.size() >= CURTAIN_TIMER_MAX;
	}

	/**
	 * 跳转到编辑定时界面
	 * @param tid 定时的id
	 * @param style 定时样式
	 * @param isReachMaxTip 是否提示已达到定时的上限
	 */
	private void gotoTimerEditPage(int tid, int style, boolean isReachMaxTip) {
		// Editing existing rows passes false so a full list can still be edited; only new timers
		// are limited.
		if (isReachMaxTip && isReachMaxSize()) {
			AlertToast.showCenterTips(ZhCurtainTimerListActivity.this, String.format(getString(R.string.v3_board_max_timer),
        			ZhCurtainTimerListActivity.CURTAIN_TIMER_MAX), 3000);
		} else {
			Log.Activity.d("gotoTimerEditPage tid:" + tid);
			Intent intent = new Intent(ZhCurtainTimerListActivity.this, ZhCurtainTimerEditActivity.class);
			// The same mExtras Bundle is changed on every call, so these three keys always hold
			// the latest values; tid 0 marks a new timer.
			mExtras.putInt("TimerId", tid);
			mExtras.putInt("style", style);
			mExtras.putBoolean("isEditCacheTimer", isCacheWaitToRefresh);
			intent.putExtras(mExtras);
			startActivityForResult(intent, REQ_CODE_CURTAIN_EDIT_TIMER);
		}
	}

    /**
     * Merges one edit result into mTimers without waiting for the device. Example: an existing
     * 08:00 with week 0x01 and a new 08:00 with week 0x03 share bit 0, so the result is silently
     * dropped.
     */
    private void handleEditTimer(Intent intent) {
        if (null == intent) {
            return;
        }
        // 判断是否是添加定时
        boolean isAddNew = intent.getBooleanExtra("IsAddNew", false);

        // Extras are bytes; getByteExtra returns 0 when a key is missing.
        int tid = intent.getByteExtra("TimerId", (byte) 0);
        byte hour = intent.getByteExtra("Hour", (byte) 0);
        byte min = intent.getByteExtra("Min", (byte) 0);
        byte week = intent.getByteExtra("Week", (byte) 0);

        // 需要判断当前编辑的定时 是否和别的定时重复
        for (CommTimer timer : mTimers) {
            // 时间重复
            if ((isAddNew || timer.id != tid) && timer.hour == hour && timer.min == min && isWeekConflict(timer.week, week)) {
                return;
            }
        }

        // 编辑模式
        if (!isAddNew) {
            // Edit mode updates the first matching timer in place. The list holds the device's own
            // timer objects, so the change shows until the next reload.
            for (CommTimer timer : mTimers) {
                if (timer.id == tid) {
                    timer.hour = intent.getByteExtra("Hour", (byte) 0);
                    timer.min = intent.getByteExtra("Min", (byte) 0);
                    timer.week = intent.getByteExtra("Week", (byte) 0);
                    CommTimerExtZhMotor timerExt = (CommTimerExtZhMotor) timer;
                    if (timerExt != null) {
                        timerExt.location = intent.getByteExtra("Location", (byte) 0);
                    }
                    break;
                }
            }
        } else {
            // A new timer takes its id from the intent and is remembered so a conflict event can
            // take it back out.
            mLastNewTimer = new CommTimerExtZhMotor((byte) 0);
            mLastNewTimer.id = (byte) tid;
            mLastNewTimer.hour = hour;
            mLastNewTimer.min = min;
            mLastNewTimer.week = week;
            mLastNewTimer.location = intent.getByteExtra("Location", (byte) 0);

            mTimers.add(mLastNewTimer);
        }

        // Marks the list as locally changed, tells the handler about the device handle, then
        // redraws the list.
        isCacheWaitToRefresh = true;
        mCmdHandler.onHappened(mHandle, null);
        refreshTimerList();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed edits change nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQ_CODE_CURTAIN_EDIT_TIMER:
				handleEditTimer(data);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 底层回调
	 */
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		// Login-state events reload and redraw the list and recheck the device state. An info
		// change asks the handler for a command refresh. A time conflict removes the last local
		// addition and alerts the user.
		switch (event) {
		case CLib.UE_LOGOUT:
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_LOGIN_ONLINE:
		case CLib.UE_LOGIN_ERROR:
			refreshDevAndTimers();
			refreshTimerList();
			checkStatus(event, obj_handle, mDev);
			break;
		case CLib.UE_INFO_MODIFY:
			mCmdHandler.doCmdRefresh();
			break;
		case CLib.COMMON_UE_DEV_COMM_TIMER_TIME_CONFLICT:
			delDumpCacheTimer();
			AlertToast.showAlert(ZhCurtainTimerListActivity.this, getString(R.string.common_timer_conflict));
			break;

		default:
			break;
		}
	}

	/** 删除已添加本地重复定时 */
	private void delDumpCacheTimer() {
		// Finds the first timer equal in value to mLastNewTimer (same hour, min, id, type and
		// overlapping weeks) rather than the same object, and removes it.
		if (null == mLastNewTimer) {
			return;
		}
		int findIndex = -1;
		for (int i = 0; i < mTimers.size(); i++) {
			if (isSameTimer(mTimers.get(i), mLastNewTimer)) {
				findIndex = i;
				break;
			}
		}

		if (-1 != findIndex && findIndex < mTimers.size()) {
			mTimers.remove(findIndex);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 刷新设备信息和定时数据
	 */
	private void refreshDevAndTimers() {
		// 刷新定时列表
		mTimers.clear();
		// RF 设备优先
		Slave slave = (Slave) UserManager.getObjByHandle(mHandle, isPhoneUser);
		// An RF slave is preferred; its DevInfo is built as a virtual device from the slave's
		// info. Otherwise the handle is treated as a Wi-Fi device.
		if (slave != null) {
			mDevType = TYPE_RF_DEV;
			mDev = DevInfo.buildRFSlaveVirtualDevInfo(mHandle, slave.dev_info);
			mCommTimerInfo = slave.comm_timer;
		} else {
			mDevType = TYPE_WIFI_DEV;
			mDev = MyUtils.getDevByHandle(mHandle, isPhoneUser);
			if (mDev != null && mDev.com_udp_info != null) {
				mCommTimerInfo = mDev.com_udp_info.comm_timer;
			}
		}
		// On any early return mTimers stays cleared, so the next refreshTimerList shows the empty
		// view.
		if (mDev == null) {
			AlertToast.showAlert(ZhCurtainTimerListActivity.this, getString(R.string.error_param));
			return;
		}
		if (!mDev.is_online) {
			AlertToast.showAlert(ZhCurtainTimerListActivity.this, getString(R.string.sys_dev_offline));
			return;
		}

		if (null == mCommTimerInfo || null == mCommTimerInfo.timers || 0 == mCommTimerInfo.timers.size()) {
			return;
		}

		Log.Activity.i("zh timer size:" + mCommTimerInfo.timers.size());
		Log.Activity.i("mTimers size:" + mTimers.size());
		for (CommTimer timer : mCommTimerInfo.timers) {
			Log.Activity.d("zh timer.id:" + timer.id);
			Log.Activity.d("zh timer.hour:" + timer.hour);
			Log.Activity.d("zh timer.min:" + timer.min);
			Log.Activity.d("zh timer.week:" + timer.week + "\n");
            // Only timers passing isTimerValid are shown; any others in the device list stay there
            // but are hidden.
            if (isTimerValid(timer)) {
                mTimers.add(timer);
            }
        }

		Log.Activity.i("mTimers size:" + mTimers.size());
		// 过滤未刷新的已删除定时
		filterDelTimer();
		Log.Activity.i("after filterDelTimer mTimers size:" + mTimers.size());
	}

	/** 校验定时是否合法 */
	private boolean isTimerValid(CommTimer timer) {
		if (null == timer) {
			return false;
		}

		if (timer instanceof CommTimerExtZhMotor) {
			CommTimerExtZhMotor timerAc = (CommTimerExtZhMotor) timer;
			if (timerAc.id <= 0
					|| timerAc.type != 1
					|| (timerAc.hour < 0 || timerAc.hour > 23)
					|| (timerAc.min < 0 || timerAc.min > 59)
					|| (timerAc.location < 0 || timerAc.location > 100)
					|| (timerAc.week < 0 || timerAc.week > 0x7F)) {
				return false;
			} else {
				return true;
			}
		}

		return false;
	}

	/** 过滤未刷新的已删除定时 */
	private void filterDelTimer() {
		if (null == mDelTimersCache || mDelTimersCache.isEmpty()) {
			return;
		}

		for (CommTimer timerinDev: mCommTimerInfo.timers) {
			for (CommTimer timerDel : mDelTimersCache) {
				if (isSameTimer(timerinDev, timerDel)) {
					mTimers.remove(timerinDev);
					break;
				}
			}
		}
	}

	/** 判断两个定时的时间、id、类型和星期是否相同 */
	private boolean isSameTimer(CommTimer timerinDev, CommTimer timerDel) {
		return timerinDev.hour == timerDel.hour 
				&& timerinDev.min == timerDel.min
				&& timerinDev.id == timerDel.id
				&& timerinDev.type == timerDel.type
				&& isWeekConflict(timerinDev.week, timerDel.week);
	}

	/**
	 * 判断当前设置的timer 是否和别的timer中的week有冲突
	 * @param editWeek 要设置的week
	 * @param week 数据库中已有的week
	 * @return 是否有冲突
	 */
	private boolean isWeekConflict(int editWeek, int week) {
		int[] dayisSelEditWeek = new int[7];
		int[] dayisSelWeek = new int[7];
		boolean isConflict = false; // 缺省无冲突
		// 取出每一天的位
		for (int i = 0; i < dayisSelEditWeek.length; i++) {
			dayisSelEditWeek[i] = (byte) (editWeek & (1 << i));
			dayisSelWeek[i] = (byte) (week & (1 << i));

		}
		// 逐天比较
		for (int i = 0; i < dayisSelEditWeek.length; i++) {
			if (dayisSelEditWeek[i] == dayisSelWeek[i] && (dayisSelEditWeek[i] != 0 || editWeek == week)) {
				isConflict = true; // 有冲突说明有某一天相同的
				break;
			}
		}

		return isConflict;
	}

	/**
	 * 刷新定时列表
	 */
	private void refreshTimerList() {
		// The adapter wraps mTimers itself, so it is created once and later only notified. The
		// list is sorted by CommTimer's natural order first.
		if (mTimers.isEmpty()) { // 无数据显示提示界面
			showEmptyView(true);
		} else {
			showEmptyView(false);
			// Sort The mTimers
			Collections.sort(mTimers);
			// Check Adapter
			if (null == mAdapter) {
				mAdapter = new TimerListAdapter(this, mTimers);
				mLvTimer.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}
			// 代码设置 item slide 的宽度为 滑出的宽度
			for (int i=0; i<mTimers.size() ; i++) {
				mLvTimer.setSlideWidth(i, mSlideWidth);
			}
		}
	}

	/**
	 * 定时列表控制器
	 */
	private class TimerListAdapter extends ArrayAdapter<CommTimer> {
		public TimerListAdapter(Context ctx, List<CommTimer> dataList) {
			super(ctx, R.layout.list_style_timer_list, dataList);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are reused, so every view property below is set on each call, not only when the
			// row is first inflated.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_style_timer_list, parent, false);
			}

			// Get View
			ImageView enbable = (ImageView) convertView.findViewById(R.id.image_left);
			TextView timer = (TextView) convertView.findViewById(R.id.timer_time);
			TextView to = (TextView) convertView.findViewById(R.id.time_to);
			TextView next = (TextView) convertView.findViewById(R.id.next_day);
			TextView week = (TextView) convertView.findViewById(R.id.week_repeat);
			TextView action = (TextView) convertView.findViewById(R.id.timer_action);
			ImageView colorImg = (ImageView) convertView.findViewById(R.id.lamp_color);
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.timer_enable);
			View container = convertView.findViewById(R.id.rl_normal_container);
			colorImg.setVisibility(View.GONE); // 不显示色块
			to.setVisibility(View.GONE); // 不显示
			next.setVisibility(View.GONE); // 不显示
			// Get data
			final CommTimer time = getItem(position);
			container.setBackgroundColor(0x0C000000);
			next.setTextColor(0x9A000000);
			to.setTextColor(0x9A000000);
			week.setTextColor(0x9A000000);
			action.setTextColor(0x9A000000);
			// A disabled row gets a grey filter on its icon. The enabled branch below clears it,
			// so a reused row that was disabled does not stay grey.
			if (time.enable) {
				timer.setTextColor(0xDA000000);
			} else {
				enbable.setColorFilter(0x9A000000);
				timer.setTextColor(0x9A000000);
			}
			checkBox.setButtonDrawable(R.drawable.curtain_timer_checkbox_selector);
			// Set bottom line
			convertView.findViewById(R.id.seperator).setBackgroundColor(0x1A000000);
			convertView.findViewById(R.id.view_line).setBackgroundColor(0x1A000000);
			convertView.findViewById(R.id.timer_slide_edit_bottom).setBackgroundColor(0x1A000000);
			convertView.findViewById(R.id.timer_slide_del_bottom).setBackgroundColor(0x1A000000);
			((RelativeLayout)convertView.findViewById(R.id.rl_slide_container1)).setBackgroundColor(0x33000000);
			// Set data
			if (time.enable) {
				enbable.setImageResource(R.drawable.one_way_timer_enable);
				enbable.clearColorFilter();
			}
			else {
				enbable.setImageResource(R.drawable.one_way_timer_disable);
			}
			int sizeByPx = getResources().getDimensionPixelSize(R.dimen.timer_list_item_single_time_txt);
			timer.setTextSize(ScreenUtil.px2dp(ZhCurtainTimerListActivity.this, sizeByPx));
			// Zero-padded 24-hour time, e.g. hour 7, min 5 gives "07:05".
			timer.setText(String.format("%02d:%02d", time.hour, time.min));
			String weekTxt = TimeUtils.getWeek(time.week, ZhCurtainTimerListActivity.this);
			// With no repeat days the week text is hidden and the action is centred vertically;
			// otherwise the action lines up with the bottom of the icon.
			if (weekTxt.equals(ZhCurtainTimerListActivity.this.getString(R.string.timer_week_no_day))) {
				week.setVisibility(View.INVISIBLE);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				sizeByPx = getResources().getDimensionPixelSize(R.dimen.timer_list_item_h_margin_4);
				ScreenUtil.px2dp(ZhCurtainTimerListActivity.this, sizeByPx);
				layoutParams.addRule(RelativeLayout.ALIGN_LEFT,R.id.week_repeat);
				layoutParams.addRule(RelativeLayout.RIGHT_OF,R.id.seperator);
				layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				action.setLayoutParams(layoutParams);
			} else {
				week.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				sizeByPx = getResources().getDimensionPixelSize(R.dimen.timer_list_item_h_margin_4);
				ScreenUtil.px2dp(ZhCurtainTimerListActivity.this, sizeByPx);
				layoutParams.addRule(RelativeLayout.ALIGN_LEFT,R.id.week_repeat);
				layoutParams.addRule(RelativeLayout.RIGHT_OF,R.id.seperator);
				layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.image_left);
				action.setLayoutParams(layoutParams);
			}
			week.setText(weekTxt);
			// Location is a percentage: 0 shows closed, 100 shows fully open, and any other value
			// shows the open text plus the number, e.g. 30 gives the open text followed by "30%".
			if (time instanceof CommTimerExtZhMotor) {
				if (((CommTimerExtZhMotor) time).location == 0) {
					action.setText(R.string.curtain_dev_desc_close);	// 闭合	
				} else if (((CommTimerExtZhMotor) time).location == 100) {
					action.setText(R.string.curtain_dev_desc_full_open);	// 全开
				} else {
					String text = getString(R.string.curtain_dev_desc_open) + ((CommTimerExtZhMotor) time).location + "%";	// 开	
					action.setText(text);
				}
			}
			checkBox.setChecked(time.enable);
			// Flips enable on the timer object, sends it to the device with modify, then redraws.
			checkBox.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					time.enable = !time.enable;
					time.modify(mHandle, mDevType);
					mAdapter.notifyDataSetChanged();
				}
			});

			// 正常显示界面触发事件
			container.setOnClickListener(new View.OnClickListener() {
				// While local changes wait for a refresh, the id at this position is read again
				// from device data. A row added locally may not match the device, and an id of 0
				// or less means no timer is left there.
				public void onClick(View v) {
					byte timerId = time.id;
					if (isCacheWaitToRefresh) {
						timerId = checkTimerDataNow(position);
						if (timerId <= 0) {
							AlertToast.showAlert(ZhCurtainTimerListActivity.this, getString(R.string.curtain_timer_null_tips));
							return;
						}
					}
					gotoTimerEditPage(timerId, 0, false);
				}
			});

			// 滑动item 编辑定时按钮
			View editBnt = convertView.findViewById(R.id.rl_slide_container1);
			// 滑动item 删除定时按钮
			View delBnt = convertView.findViewById(R.id.rl_slide_container2);


			editBnt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The swipe is closed before leaving for the editor; the id is resolved the
					// same way as a tap on the row.
					mLvTimer.cancelSwipe();
					byte timerId = time.id;
					if (isCacheWaitToRefresh) {
						timerId = checkTimerDataNow(position);
						if (timerId <= 0) {
							AlertToast.showAlert(ZhCurtainTimerListActivity.this, getString(R.string.curtain_timer_null_tips));
							return;
						}
					}
					gotoTimerEditPage(timerId, 0, false);
				}
			});

			delBnt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mLvTimer.cancelSwipe(); // 删除前先停止滑动
					// del returns 0 on success; on failure an alert is shown, but the row is still
					// removed and cached below.
					if(0 != time.del(mHandle, mDevType)) {
						AlertToast.showAlert(ZhCurtainTimerListActivity.this, getString(R.string.common_fail));
					}
					// Guards against a position that no longer exists after the list has shrunk.
					if (mTimers.size() > position) {
						CommTimer delTimer = mTimers.remove(position);
						mDelTimersCache.add(delTimer);
					}
					mAdapter.notifyDataSetChanged();
					// Switches to the empty view when the last timer is deleted, since
					// refreshTimerList is not called here.
					if (mTimers.isEmpty()) {
						showEmptyView(true);
					}
				}
			});

			return convertView;
		}

		/** 主动刷新一次数据，返回当前位置定时的id，不存在时返回0 */
		private byte checkTimerDataNow(int position) {
			refreshDevAndTimers();
			refreshTimerList();
			// 刷新后当前位置可能已无定时
			if (!mTimers.isEmpty() && mTimers.size() > position) {
				return mTimers.get(position).id;
			}

			return 0;
		}
	}
}
