/*
 * Lists one category of devices and keeps its header counts current. Intent extras choose the
 * category, and refreshData asks ListDataHelper to fill mGroupList and mChildList. Which filter it
 * uses depends on name and itemType: remote controls, a list of sns, a gateway, or a WuGroup.
 * refreshData then fills the header texts from the first child list and from online/open counts
 * given by LabelHelper. notifyDataChanged builds the DevListAdapter on its first call; later calls
 * only notify it. refreshUI is reached from onResume and from CLib callback events, and it
 * throttles refreshes through a Handler.
 */
package com.galmevo.deviceslist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eques.common.ICVSSUserModule;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LnkgDicExport;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuGroup;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.SwipeListView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketEditInfoActivity;
import com.galmevo.deviceslist.adapter.DevListAdapter;
import com.galmevo.deviceslist.data.ListDataHelper;
import com.galmevo.deviceslist.data.SwipeRightClickHelper;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.label.BaseSwipeAdapter;
import com.galmevo.linkage.label.DevLabelItem;
import com.galmevo.linkage.label.LabelHelper;
import com.galmevo.rf.hutlon.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 待绑定、所有设备页的子二级多看界面 <br>
 * 需要考虑是网关灯，是入网设备网关，星为网关，无能设备
 * 
 */
public class DevClassicListActivity extends BaseActivity implements
		ExpandableListView.OnChildClickListener {

	private SwipeListView mSwipeListView = null;
	private DevListAdapter mLabelDevAdapter = null;
	private RelativeLayout mRlEmptyView = null;
	/** 打开关闭的设备, 都在外层列表中 */
	private List<DevLabelItem> mGroupList = new ArrayList<DevLabelItem>();
	/**
	 * 内层list 第一层固定为所有设备, 第二层是以分类获组合.<br>
	 * 没有分组的设备放在最后一组
	 */
	private List<List<DevLabelItem>> mChildList = new ArrayList<List<DevLabelItem>>();
	/** 要筛选的sns */
	private ArrayList<Long> mSns = new ArrayList<Long>();

	private Handler mHandler = new Handler();
	private static final int REFRESH_TIME_MIN = 2000;// 至少间隔2000毫秒
	private static final int REFRESH_TIME_DELAY = 500;// 内部延时刷新时间
	/**
	 * Starts at 0, so the first refreshUI always refreshes at once. It is set only when
	 * refreshData reaches its end.
	 */
	private long lastRefreshTime;// 上次界面刷新时间
	/**
	 * Lets the anonymous swipe listener pass the activity to SwipeRightClickHelper.
	 */
	private Activity activity = this;
	// 刷新命令
	private Runnable mDelayRefreshRunable = new Runnable() {
		@Override
		public void run() {
			refreshData();
			notifyDataChanged();
		}
	};

	private String name;// 界面的二级菜单标题
	private byte itemType;// 如果是第三层等绑终端;扫描终端;入网设备;无能设备;防区;通用分类
	private TextView txt_dev_classic_11;// 在线设备或扫描到的设备
	private TextView txt_dev_classic_12; // 已绑定X个
	private TextView txt_dev_classic_11_span; // 布撤防列表上的那个分割线
	private TextView txt_dev_classic_main;
	private int devAttr; // 设备组的类型
	private long gatewaySn; // 入网设备的网关sn
	private WuGroup wuGroup; // 物能分组的组ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		setContentView(R.layout.acitivity_dev_classic);
		setTitle(name + "");
	}

	/**
	 * 获取传递数据
	 */
	private void getExtraData() {
		// Without extras, every field keeps its default, and refreshData takes the WuGroup branch
		// with a null wuGroup.
		Bundle b = getIntent().getExtras();
		if (null != b) {
			long []strs = b.getLongArray("strsSns");
			if (null != strs) {
				for (int i = 0; i < strs.length; i++) {
					mSns.add(strs[i]);
				}
			}
			name = b.getString("name");
			itemType = b.getByte("type");
			devAttr = b.getInt("devAttr", 0);
			gatewaySn = b.getLong("gatewaySn", 0);
			// Unlike the other values, this is read from the intent directly, not from the Bundle.
			wuGroup = (WuGroup) getIntent().getSerializableExtra("wuGroup");
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshUI();
	}

	@Override
	public void onBackPressed() {
		// While the loading dialog is up, Back calls setHandler and closes the dialog instead of
		// leaving the screen.
		if (LoadingDialog.getInstance(this).isShowing()) {
			setHandler();
			LoadingDialog.getInstance(this).dismiss();
			return;
		}
		super.onBackPressed();
	}

	/**
	 * 查询数据和UI刷新通用函数
	 */
	private void refreshUI() {
		long timeInterval = System.currentTimeMillis() - lastRefreshTime;
		// Refreshes at once if more than 2000 ms have passed. Otherwise it waits 500 ms. For
		// example, a refresh at t=0 followed by events at 1200 and 1400 leaves one refresh, run at
		// 1900.
		if (timeInterval > REFRESH_TIME_MIN) {
			// Removing the pending runnable keeps bursts of calls from stacking several delayed
			// refreshes.
			mHandler.removeCallbacks(mDelayRefreshRunable);// 移除上一个的刷新计时
			refreshData();
			notifyDataChanged();
		} else {
			mHandler.removeCallbacks(mDelayRefreshRunable);// 移除上一个的刷新计时
			mHandler.postDelayed(mDelayRefreshRunable, REFRESH_TIME_DELAY);
		}
	}

	/**
	 * 刷新数据
	 */
	private void refreshData() {
		// These list objects are cleared and refilled in place, the same instances handed to the
		// adapter in notifyDataChanged.
		mGroupList.clear();
		mChildList.clear();
		// A remote-control title takes priority over itemType. Among the rest, 1 and 2 filter by
		// mSns, 3 and 4 by gatewaySn, and any other value by wuGroup.
		if (getString(R.string.remote_control).equals(name)) {
			// 将数据遥控器筛选
			ListDataHelper.getInstance().filterRemoterToClassic(this,
					mGroupList, mChildList);

		} else {
			if (itemType == 1 || itemType == 2) {
				ListDataHelper.getInstance().filterSnsToClassic(this,
						mGroupList, mChildList, mSns, itemType);
			} else if (itemType == 3 || itemType == 4) {
				ListDataHelper.getInstance().filterWatewayToClassic(this,
						mGroupList, mChildList, gatewaySn);
			} else {
				ListDataHelper.getInstance().filterWugroupToClassic(this,
						mGroupList, mChildList, wuGroup);
			}
		}
		// 如果为空, 则直接关闭
		if (mChildList.size() == 0) {
			// An empty result closes the screen. The header is not updated and lastRefreshTime is
			// left unchanged.
			finish();
			return;
		}

		// Unbound (1) and scanned (2) lists show only a total in the main text; the two side texts
		// are hidden.
		if (itemType == 1 || itemType == 2) {
			txt_dev_classic_11.setVisibility(View.GONE);
			txt_dev_classic_12.setVisibility(View.GONE);
			txt_dev_classic_11_span.setVisibility(View.GONE);
			if (itemType == 1) {
				txt_dev_classic_main.setText(mChildList.get(0).size()
						+ getString(R.string.f_list_unbind_num));
			} else {
				txt_dev_classic_main.setText(mChildList.get(0).size()
						+ getString(R.string.f_list_scan_num));
			}
		} else if (getString(R.string.remote_control).equals(name)) {
			txt_dev_classic_11.setVisibility(View.GONE);
			txt_dev_classic_11_span.setVisibility(View.GONE);
			txt_dev_classic_12.setVisibility(View.GONE);
			if (mChildList.size() > 0) {
				txt_dev_classic_main.setText(getString(
						R.string.f_list_lan_num).replace("X",
						mChildList.get(0).size() + ""));
			}

		} else {
			// 刷新分类下的
			if (mChildList.size() == 0) {
				finish();
			} // 取出sn 查询设备是否在线或打开的
			// A set drops duplicate sns and skips null rows before the online/open lookup.
			HashSet<Long> snSet = new HashSet<Long>();
			if (mChildList.size() > 0) {
				for (DevLabelItem iter : mChildList.get(0)) {
					if (iter == null) {
						continue;
					}
					snSet.add(iter.sn);
				}
			}
			long SNS[] = null;
			if (0 != snSet.size()) {
				SNS = new long[snSet.size()];
				Object[] set = snSet.toArray();
				for (int i = 0; i < snSet.size(); i++) {
					if (set[i] instanceof Long) {
						SNS[i] = (Long) set[i];
					}
				}
			}

			// Reached only when every child in the first list is null; the header keeps its old
			// text.
			if (SNS == null) {
				return;// 空数据
			}
			ArrayList<Long> snsList = new ArrayList<Long>();
			for (int i = 0; i < SNS.length; i++) {
				snsList.add(SNS[i]);
			}
			int[] OnlineAndOpennum = LabelHelper.getInstance()
					.getDevOnlineAndOpenNum(snsList);
			// Index 0 is used as the online count and index 1 as the open count. Shorter or null
			// results leave the header unchanged.
			if (OnlineAndOpennum != null && OnlineAndOpennum.length >= 2) {
				// 网关等不显示在线数
				if (getString(R.string.rfgw_type_led).equals(name)
						|| getString(R.string.rf_gateway).equals(name)
						|| getString(R.string.rf_smart_sos_sensor).equals(name)
						|| getString(R.string.rf_smart_scene_control).equals(name)) {
					txt_dev_classic_11.setVisibility(View.GONE);
					txt_dev_classic_11_span.setVisibility(View.GONE);
					txt_dev_classic_12.setText(getString(R.string.f_list_lan_num)
							.replace("X", mChildList.get(0).size() + ""));
					if (wuGroup != null && wuGroup != WuGroup.GROUP_NONE) {
						txt_dev_classic_main.setText(OnlineAndOpennum[0]
								+ DevLabelItem.getDevClassicDesc(DevLabelItem
										.getGrouptypeByGroupId(wuGroup)));
					} else {
						txt_dev_classic_main.setText(OnlineAndOpennum[0]
								+ getString(R.string.classic_num_desc_online));
					}

				} else {
					txt_dev_classic_11.setText(String.format(
							getString(R.string.f_list_online_calssic_desc),
							OnlineAndOpennum[0]));
					// For this group each device has two rows in the list, so 6 rows show as 3.
					if (wuGroup == WuGroup.GROUP_AIRPLUG_ENH) {// 除法分级分闸每个子设备有会被记录，需除2
						txt_dev_classic_12.setText(getString(
								R.string.f_list_lan_num).replace("X",
								mChildList.get(0).size() / 2 + ""));
					} else {
						txt_dev_classic_12.setText(getString(
								R.string.f_list_lan_num).replace("X",
								mChildList.get(0).size() + ""));
					}
					// A real WuGroup takes its wording from the group type; otherwise
					// getDevGroupDesc picks the wording from devAttr.
					if (wuGroup != null && wuGroup != WuGroup.GROUP_NONE) {
						txt_dev_classic_main.setText(OnlineAndOpennum[1]
								+ DevLabelItem.getDevClassicDesc(DevLabelItem
										.getGrouptypeByGroupId(wuGroup)));
					} else {
						txt_dev_classic_main.setText(OnlineAndOpennum[1]
								+ getDevGroupDesc(devAttr));
					}
				}
			}
		}

		lastRefreshTime = System.currentTimeMillis();
	}

	/**
	 * 获取组的 分类
	 * 
	 * @param attr
	 * @return gAttr==0 在线 1：打开（电灯电脑等，看属性是否可以开） 2：封锁布防 3：封锁反锁
	 */
	public String getDevGroupDesc(int attr) {
		// Checks run in order: the slave_101 title first, then itemType 3, then attr. Any attr
		// other than 1, 2 or 3 falls back to the online wording.
		if (getString(R.string.slave_101).equals(name)) {
			return getString(R.string.classic_num_desc_wuneng);
		}
		if (itemType == 3) {
			return getString(R.string.classic_num_desc_open);
		}
		if (attr == 1) {
			return getString(R.string.classic_num_desc_open);
		} else if (attr == 2 || attr == 3) {
			return getString(R.string.classic_num_desc_defend);
		} else {
			return getString(R.string.classic_num_desc_online);
		}
	}

	private BaseSwipeAdapter.OnSwipeItemClickListener<DevLabelItem> childSildeListener = new BaseSwipeAdapter.OnSwipeItemClickListener<DevLabelItem>() {
        @Override
        public void onItemClick(DevLabelItem item, int position, String swipeTag) {
        	// Hands the swipe action to the helper, then closes the open swipe row.
        	SwipeRightClickHelper.getInstance().onclickSwipeChildHelp(activity, item, swipeTag);
        	mSwipeListView.cancelSwipe();
        }
    }; 
	
    
    private DevListAdapter.OnItemRightTextClickListener rightTextClickListener = new DevListAdapter.OnItemRightTextClickListener() {
		
		@Override
		public void onItemRightTextClick(DevLabelItem devItem) {
			// Nothing happens unless the device has upgrade info.
			if (devItem == null || devItem.devInfo == null || devItem.devInfo.upInfo == null) {
				return;
			}
			
			SwipeRightClickHelper.getInstance().setUpgradeCallback(devItem.devInfo);
		}
	};

	private void notifyDataChanged() {
		// On the first call the adapter is created and all listeners are wired. Later calls only
		// update the non-scroll position and notify.
		if (mLabelDevAdapter == null) {
			mLabelDevAdapter = new DevListAdapter(this, false, mGroupList,
					mChildList);
			mLabelDevAdapter.setSwipeListView(mSwipeListView);
			// The position is recomputed on each refresh from the adapter's current item count.
			mLabelDevAdapter.setUnScrollPos(mLabelDevAdapter.getAllItemCount());
			mSwipeListView.setAdapter(mLabelDevAdapter);
			mLabelDevAdapter.setOnChildSwipeItemClickListener(childSildeListener);
			mLabelDevAdapter.setRightTextClickListener(rightTextClickListener);
			mLabelDevAdapter.setFrom(3);
			mSwipeListView.setOnChildClickListener(this);
		} else {
			mLabelDevAdapter.setUnScrollPos(mLabelDevAdapter.getAllItemCount());
			mLabelDevAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * 初始化界面
	 */
	@Override
	protected void initSubView() {
		super.initSubView();
		// These views must be set before onResume reaches refreshData, which writes to them.
		txt_dev_classic_11 = (TextView) subFindViewById(R.id.txt_dev_classic_11);
		txt_dev_classic_11_span = (TextView) subFindViewById(R.id.txt_dev_classic_11_span);
		txt_dev_classic_12 = (TextView) subFindViewById(R.id.txt_dev_classic_12);
		txt_dev_classic_main = (TextView) subFindViewById(R.id.txt_dev_classic_main);
		mSwipeListView = (SwipeListView) subFindViewById(R.id.SwipeListView_classic_list);
		mSwipeListView.setOnChildClickListener(this);

	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Ignores a tap that ends a swipe gesture, and returns false so the click is not consumed.
		if (mSwipeListView.isPreSwiped()) {
			return false;
		}
		DevLabelItem item = mChildList.get(groupPosition)
				.get(childPosition);
		if (item == null) {
			return false;
		}
		SwipeRightClickHelper.getInstance().onclickItemeHelp(this, item);
		return true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops a delayed refresh from running after the screen is no longer visible.
		mHandler.removeCallbacks(mDelayRefreshRunable);
	}

	/**
	 * 从当前社区字典中删除门锁绑定信息
	 */
	private void unBindBid() {
		// Dictionary keys and values arrive as bytes and are turned into strings to build a lookup
		// map.
		int communityId = LinkageManager.getInstance().getCurrentCommunityId();
		List dicts = LinkageManager.getInstance().getDictOfCommunity(communityId);
		if (dicts != null) {
			Map<String, String> dictMap = new HashMap<String, String>();
			for (LnkgDicExport export : (List<LnkgDicExport>) dicts) {
				dictMap.put(new String(export.key), new String(export.value));
			}
			// EquesLockSn must map to a non-empty value, and the icvss object must exist, before
			// anything is deleted.
			if (!StringUtils.isEmpty(dictMap.get(EquesLockSn))
					&& ICVSSUserModule.getInstance(null).getIcvss() != null) {
				equesUnbindResult(communityId, dictMap, EquesLockSn);
			}
		}
	}

	// 删除键对应的值条目和键本身
	private void equesUnbindResult(int communityId, Map<String, String> dictMap, String key) {
		// Two entries are deleted: the one keyed by the stored value, then the key itself. The
		// caller has already checked that the value is not empty.
		LinkageManager.getInstance().delDictOfCommunity(communityId, dictMap.get(key).getBytes());
		LinkageManager.getInstance().delDictOfCommunity(communityId, key.getBytes());
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		Log.Activity.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
				event, obj_handle, err_no));
		super.CallbackHandler(event, obj_handle, err_no);
		// Account, home and device changes only trigger a throttled refresh.
		switch (event) {
		case CLib.UE_LOGOUT:
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_INFO_MODIFY:
		case CLib.LDPE_DEVICE_CHANGED:
		case CLib.LA_USER_CHANGED:
		case CLib.LA_HOME_CHANGED:
		case CLib.LA_HOME_ADDDEV_CHANGED:
			refreshUI();
			break;
		case CLib.UE_DEV_UPGRADE_PROGRESS:
			DevInfo dev = null;
			UserInfo user = UserManager.sharedUserManager().findUserByHandle(obj_handle);
			if (user != null) {
				dev = user.getMasterDeviceInfo();
			}
			// 升级完成提示
			if (dev != null && dev.upInfo != null && err_no >= 100
					&& dev.upInfo.getCurrentStatus() == 6) {
				AlertToast.showAlert(this, getString(R.string.v3_upgrate_ok));
				dev.upInfo.resetStatus();
			}
			refreshUI();
			break;
		case CLib.SAE_AIR_CTRL_NOT_MATCH:
			// Opens the edit screen for the device handle, marked as opened from the control bar,
			// and shows a centered warning.
			Intent intent = new Intent(this, SmartSocketEditInfoActivity.class);
			intent.putExtra("dev_handle", obj_handle);
			intent.putExtra("isFromControlerBar", true);
			startActivity(intent);
			AlertToast.showAlertCenter(this, getString(R.string.v3_board_unmatch));
			break;
		case CLib.LA_DICT_MODIFY:
			// The shared flag is cleared before unbinding, so one dictionary change triggers at
			// most one unbind.
			if (BaseActivity.isEquesLockResult) {
				android.util.Log.e("5200", "isEquesLockResult");
				BaseActivity.isEquesLockResult = false;
				unBindBid();
			}
			break;
		case CLib.LA_DICT_SET_SUCCESS:
			Log.Activity.i("zzzz 字典设置成功");
			Toast.makeText(this, getString(R.string.euues_control_set_successfully),
					Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

}
