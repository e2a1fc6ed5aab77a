/*
 * Shows the lock's volume and language as a two-group expandable list and sends the chosen value
 * to the lock. A CommCmdHandler refresh runs refreshUI, which reads HtlLockInfo.lock_stat through
 * initDevInfo. initItemData then rebuilds the groups and children from vol and lang, and the
 * SettingAdapter is created or notified. Tapping a child marks it checked, copies its title into
 * the group desc and hands the item to cmdHandler.onHappened. Its doFirst and doLast call sendCmd,
 * which maps the title back to a number and calls ClHtlSampleCtrl. mGroupItems and mDatas are the
 * state the adapter reads, with each group object serving as the key for its own children.
 */
package com.galmevo.rf.hutlon.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.HtlLockStat;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 其它设置 */
public class HutlonOtherSettingActivity extends BaseActivity {
	private ExpandableListView	mExpandableListView;
	private int handle = 0;
	private Obj obj;
	/**
	 * Null until initDevInfo finds HtlLockInfo; a later lookup that finds no lock info keeps the
	 * previous value.
	 */
	private HtlLockStat mLockStat = null;
	private SettingAdapter adapter;
    /**
     * Each of these constants serves both as the SettingItem.type of a row and as the cmd passed
     * to onHappened.
     */
    private static final int CMD_LOCK_VOLUME = 1;
	private static final int CMD_LOCK_LANGUAGE = 2;
	private List<SettingItem> mGroupItems = new ArrayList<SettingItem>();
	/**
	 * SettingItem does not override equals or hashCode, so each group is matched by identity; the
	 * map is cleared and refilled on every refresh.
	 */
	private Map<SettingItem, List<SettingItem>> mDatas = new HashMap<SettingItem, List<SettingItem>>();
	private String[] mGroupItemsDesc = null;
	/**
	 * The order of each row fixes the device values: high, middle, low and mute are vol 1 to 4,
	 * and Chinese and English are lang 1 and 2.
	 */
	private String[][] mChildItemsDesc = null;
	private View mDevInfo = null;
	private TextView mTxtDevInfoTitle = null;
	private TextView mTxtDevInfoDesc = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_other_setting);
		
		getExtas();
		//初始化标题
		setTitleVisibility(true);
		setTitle(getString(R.string.config_dev_type_other));
		
		cmdHandler.setRefreshDelayMs(10 * 1000);
		cmdHandler.setSlaveHandle(handle);
		
		// These strings must exist before the first refresh, because initItemData indexes into
		// both arrays.
		mGroupItemsDesc = new String[] { getString(R.string.set_lock_volume),getString(R.string.set_lock_language)};
		mChildItemsDesc = new String[][] {
				new String[] { getString(R.string.vol_high), getString(R.string.vol_middle),
						getString(R.string.vol_low), getString(R.string.vol_mute) },
				new String[] { getString(R.string.lang_chinese), getString(R.string.lang_english) } };
	}
	
	private void initItemData() {
		// 清除数据
		mGroupItems.clear();
		mDatas.clear();
		// 初始化分组数据
		//音量大小设置
		int index = mLockStat.vol - 1;
		SettingItem group0 = new SettingItem();
		group0.title = mGroupItemsDesc[0];
		if(mLockStat.vol < 1 || mLockStat.vol > 4)
			index = 0;
		group0.desc = mChildItemsDesc[0][index];
		group0.type = CMD_LOCK_VOLUME;
		group0.isExpandOrCheck = true;
		mGroupItems.add(group0);
		
		List<SettingItem> items0 = new ArrayList<SettingItem>();
		for (int i = 0; i < mChildItemsDesc[0].length; ++i) {
			SettingItem item = new SettingItem();
			item.title = mChildItemsDesc[0][i];
			item.desc = "";
			item.type = CMD_LOCK_VOLUME;
			// Only the child whose position matches the device value shows the checkmark.
			item.isExpandOrCheck = index == i;
			items0.add(item);
		}
		mDatas.put(group0, items0);
		
		//语言设置
		index = mLockStat.lang - 1;
		SettingItem group1 = new SettingItem();
		group1.title = mGroupItemsDesc[1];
		if(mLockStat.lang > 2 || mLockStat.lang < 1)
			index = 0;
		group1.desc = mChildItemsDesc[1][index];
		group1.isExpandOrCheck = true;
		group1.type = CMD_LOCK_LANGUAGE;
		mGroupItems.add(group1);
		List<SettingItem> items1 = new ArrayList<SettingItem>();
		for (int i = 0; i < mChildItemsDesc[1].length; ++i) {
			SettingItem item = new SettingItem();
			item.title = mChildItemsDesc[1][i];
			item.desc = "";
			item.type = CMD_LOCK_LANGUAGE;
			item.isExpandOrCheck = index == i;
			items1.add(item);
		}
		mDatas.put(group1, items1);
	}

	private void getExtas() {
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			handle = b.getInt("handle", 0);
		}
	}
	
	private void sendCmd(int cmd, Object o) {
        // No command is sent before the lock state is known, or for a payload that is not a
        // SettingItem.
        if (mLockStat == null || !(o instanceof SettingItem)) {
            return;
        }
        SettingItem item = (SettingItem) o;
        int value = getValueFormSettingItem(item);
        // The action code is 100 for volume and 101 for any other type, which here can only be
        // language.
        int buz = 100;
        if (item.type != CMD_LOCK_VOLUME) {
            buz = 101;
        }
        Log.Activity.e("send set cmd : action = "+buz+",value = "+value);
        CLib.ClHtlSampleCtrl(handle, (byte) buz, value);
	};
	
	/**
	 * Reverses the position mapping of mChildItemsDesc by comparing the title with the same
	 * strings. Example: the low title returns 3. A title that matches nothing, or an unknown type,
	 * returns 1.
	 */
	public int getValueFormSettingItem(SettingItem item) {
		switch (item.type) {
		case CMD_LOCK_VOLUME:
			if (getString(R.string.vol_high).equals(item.title)) {
				return 1;
			}
			if (getString(R.string.vol_middle).equals(item.title)) {
				return 2;
			} 
			if (getString(R.string.vol_low).equals(item.title)) {
				return 3;
			}
			if (getString(R.string.vol_mute).equals(item.title)) {
				return 4;
			}
			break;
			
		case CMD_LOCK_LANGUAGE:
			if (getString(R.string.lang_chinese).equals(item.title)) {
				return 1;
			}
			if (getString(R.string.lang_english).equals(item.title)) {
				return 2;
			}
			break;
		}
		return 1;
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		mExpandableListView = ((ExpandableListView) findViewById(R.id.setting_other));

		mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// 只选中被点击的子项，并同步到分组描述
				List<SettingItem> items = mDatas.get(mGroupItems.get(groupPosition));
				// All children are cleared before one is set, which keeps the selection single
				// within the group. The group desc changes before the device confirms, and the
				// next refresh rebuilds both from vol and lang.
				for (SettingItem item : items) {
					item.isExpandOrCheck = false;
				}
				SettingItem item = items.get(childPosition);
				item.isExpandOrCheck = true;
				mGroupItems.get(groupPosition).desc = item.title;
				adapter.notifyDataSetChanged();
				cmdHandler.onHappened(item.type, item);				
				
				// Returning false leaves the list's default click handling in place.
				return false;
			}
		});
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		// Builds a DevInfo for the device info page; the nickname falls back to the serial number
		// when the name is empty.
		obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (obj != null) {
			DevInfo sinfo = new DevInfo();
			sinfo.is_slave = true;
			sinfo.sn = obj.sn;
			sinfo.handle = obj.handle;
			sinfo.nickname = TextUtils.isEmpty(obj.name) ? String.valueOf(obj.sn)
					: obj.name;
			sinfo.sub_type = obj.dev_info.sub_type;
			UIHelper.showEPlugDevInfoPage(this, sinfo);// 去设备信息界面
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		cmdHandler.doRefreshNow();
	}
	
	private CommCmdHandler cmdHandler = new CommCmdHandler() {
		@Override
		public void doRefresh() {
			refreshUI();
		}
		@Override
		public void doLast(int cmd, Object o) {
			sendCmd(cmd, o);
		}
		
		@Override
		public void doFirst(int cmd, Object o) {
			sendCmd(cmd, o);
		}
	};
		
	private void refreshUI(){
		// Rows are rebuilt only when lock state is available, while checkStatus runs whenever the
		// slave lookup succeeded.
		if (initDevInfo()) {
			initItemData();
			if (adapter == null) {
				adapter = new SettingAdapter();
				mExpandableListView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}	
		}
		if (obj != null) {
			checkStatus(0, handle, obj);
		}
	}	
	
	private boolean initDevInfo(){
		obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (obj != null && obj instanceof Slave) {
			Slave s = (Slave) obj;
			HtlLockInfo info = s != null && s.rfdev != null
					&& s.rfdev.dev_priv_data instanceof HtlLockInfo ?
							(HtlLockInfo) s.rfdev.dev_priv_data : null;
			if (info != null) {
				mLockStat = info.lock_stat;
			}
		}
		return mLockStat != null;				
	}	
	
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		Log.Activity.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d",
				event, obj_handle, err_no));
		switch (event) {			
		case CLib.UE_LOGOUT:
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_LOGIN_ONLINE:
		case CLib.UE_LOGIN_ERROR:
			initDevInfo();
			checkStatus(event, obj_handle, obj);
			break;

		case CLib.UE_INFO_MODIFY:
			cmdHandler.doCmdRefresh();
			break;

		default:
			break;
		}
	}
	
	/**
	 * The same shape is used for group rows, which carry title and current value in desc, and for
	 * child rows, which carry an option title and an empty desc.
	 */
	private class SettingItem {
		public String title;
		public String desc;
		public byte type;
		public boolean isExpandOrCheck;
	}

	@SuppressLint("InflateParams")
	public class SettingAdapter extends BaseExpandableListAdapter {
		@Override
		public int getGroupCount() {
			return mGroupItems.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// This relies on every group in mGroupItems having an entry in mDatas, which
			// initItemData ensures by adding both together.
			return mDatas.get(mGroupItems.get(groupPosition)).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mGroupItems.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mDatas.get(mGroupItems.get(groupPosition)).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_setting_parent, null);
			}
			TextView warmingCategory = (TextView) convertView.findViewById(R.id.setting_warming_category);
			TextView warmingCategoryDetail = (TextView) convertView.findViewById(R.id.setting_notify_category);
			ImageView warmingCategoryImage = (ImageView) convertView.findViewById(R.id.setting_notify_right);
			View view = convertView.findViewById(R.id.view_article);
			SettingItem item = mGroupItems.get(groupPosition);
			warmingCategory.setText(item.title);
			warmingCategoryDetail.setText(item.desc);
			// The top divider is hidden only for the first group.
			if (groupPosition == 0) {// 设置直线显示和隐藏
				view.setVisibility(View.GONE);
			} else {
				view.setVisibility(View.VISIBLE);
			}
			if (isExpanded) {
				warmingCategoryImage.setImageResource(R.drawable.hutlon_notify_down);
			} else {
				warmingCategoryImage.setImageResource(R.drawable.hutlon_notify_right);
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_setting_child, null);
			}
			SettingItem item = mDatas.get(mGroupItems.get(groupPosition)).get(childPosition);
			TextView warmingCategory = (TextView) convertView.findViewById(R.id.setting_child_category);
			TextView warmingCategoryDetail = (TextView) convertView.findViewById(R.id.setting_child_category_detail);
			ImageView warmingCategoryImage = (ImageView) convertView.findViewById(R.id.setting_notify_child_right);
			warmingCategory.setText(item.title);
			// Children are built with an empty desc, so the detail text is currently hidden on
			// every child row.
			if (TextUtils.isEmpty(item.desc)) {
				warmingCategoryDetail.setVisibility(View.GONE);
			} else {
				warmingCategoryDetail.setVisibility(View.VISIBLE);
				warmingCategoryDetail.setText(item.desc);
			}
			// INVISIBLE rather than GONE keeps the checkmark's space, so row layout does not shift
			// when the selection changes.
			if (item.isExpandOrCheck) {
				warmingCategoryImage.setVisibility(View.VISIBLE);
			} else {
				warmingCategoryImage.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
