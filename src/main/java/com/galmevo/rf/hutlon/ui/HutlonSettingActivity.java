/*
 * Shows and edits a device's notification settings per type, as an expandable list with a master
 * switch. On resume the command handler triggers refreshUI. refreshUI reads the notice entries
 * from the slave's HtlLockInfo, sorts them, and rebuilds the group and child items only when the
 * list differs from the last copy. A tap on a child or on the master checkbox updates the local
 * items at once, then goes through cmdHandler, whose doFirst and doLast both call sendCmd to pack
 * a bit field for CLib.ClHtlNoticeSet. Set-notice result events schedule a refresh and show a
 * toast.
 */
package com.galmevo.rf.hutlon.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.HtlNoticeParam;
import com.ixnezo.clib.HtlNoticeStat;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HutlonSettingActivity extends BaseActivity {

	/**
	 * Slave handle taken from the intent extras; it stays 0 when none is passed, and is given to
	 * the command handler and to every CLib call.
	 */
	private int handle = 0;
	private Obj obj;

	private SettingAdapter adapter;

    /**
     * Last accepted notice entries, sorted and with type 0 dropped; initDevInfo replaces them only
     * when a new read differs, and getNoticeStat searches them.
     */
    private List<HtlNoticeStat> useNoticeStats = new ArrayList<>();
    /**
     * Starts true so that the first read with entries always builds the list.
     */
    private boolean isDataChange = true;

	private ExpandableListView elv;
	private CheckBox allNotice;
	private static final int CMD_NOTIFY_ALL = 1;
	private static final int CMD_SET_NOTIFY = 2;

    private View mOtherSetting = null;
    private TextView mTxtOtherTitle = null;
    private TextView mTxtOtherDesc = null;

    /**
     * Groups in display order; each is a key into mDatas, whose value holds exactly two children,
     * index 0 for notify and index 1 for do not notify. SettingItem has no equals or hashCode, so
     * lookups go by instance, and clearAllNotify and the adapter depend on this pairing.
     */
    private List<SettingItem> mGroupItems = new ArrayList<>();
    private Map<SettingItem, List<SettingItem>> mDatas = new HashMap<>();

    /**
     * Mirrors the type 1 entry; it keeps its previous value when a read has no such entry.
     */
    private boolean isSupportNotify = false;

    /**
	 * 设置项的名字
	 */
	int[] settingRes =  {
			R.string.open_close_door_notify,
			R.string.low_electric_alarm,
			R.string.pry_alarm,
			R.string.not_lock_alarm,
			R.string.error_alarm};

	/** 设置项对应的类型值 */
    byte[] settingType = {2, 3, 4, 5, 6};

    /**
	 * 具体通知对应的title
	 */
	int[] desTitleRes =  {
			R.string.notify_alarm,
			R.string.do_not_notify};
	/**
	 * 具体通知对应的描述文字
	 */
	int[] desDesRes = {
			R.string.phone_notify_alarm,
			R.string.do_not_notify_forever};

	private class SettingItem {
		public String title;//名字
		public String desc;//具体描述

		public boolean isExpandOrCheck;// true为父项展开，子项打勾，false父项不展开，子项不打勾
        public byte type; //通知类型
	}

	/**
	 * The first and the last command of a burst are both sent the same way through sendCmd;
	 * doRefresh reloads the screen.
	 */
	private CommCmdHandler cmdHandler = new CommCmdHandler() {
		/**
		 * 刷新界面
		 */
		@Override
		public void doRefresh() {
			refreshUI();
		}
		/**
		 * 发送最后一条命令
		 */
		@Override
		public void doLast(int cmd, Object value) {
			sendCmd(cmd, value);

		}
		/**
		 * 发送命令
		 */
		@Override
		public void doFirst(int cmd, Object value) {
			sendCmd(cmd, value);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_setting);
		getExtas();
		setTitleVisibility(false);
        setItem();
		// 10*1000 gives the handler a refresh delay of 10 000 ms.
		cmdHandler.setRefreshDelayMs(10*1000);
		cmdHandler.setSlaveHandle(handle);
		useNoticeStats.clear();
	}

	/**
	 * 获取intent
	 */
	private void getExtas(){
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			handle = bundle.getInt("handle", 0);
		}
	}

    /**
     * Picks the group names and their type codes as parallel arrays, where index i names type
     * settingType[i]. For ext_type 257, 258 or 259, type 5 is replaced by type 7 with its label;
     * with no slave the field defaults stay. Both arrays must keep the same length, since
     * initSettingData walks settingRes and indexes settingType.
     */
    private void setItem() {
        Slave s = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        if (s != null) {
            if ((s.ext_type == 257)
                    || (s.ext_type == 258)
                    || (s.ext_type == 259)) {
                settingRes = new int[]{R.string.open_close_door_notify,
                        R.string.low_electric_alarm, R.string.pry_alarm,
                        R.string.error_alarm, R.string.rob_alarm};

                settingType = new byte[]{2, 3, 4, 6, 7};
            } else {
                settingRes = new int[]{R.string.open_close_door_notify,
                        R.string.low_electric_alarm, R.string.pry_alarm,
                        R.string.not_lock_alarm, R.string.error_alarm};

                settingType = new byte[]{2, 3, 4, 5, 6};
            }
        }
    }

    /**
	 * 发送命令
	 */
	private void sendCmd(int cmd, Object value) {
		HtlNoticeParam set_param = new HtlNoticeParam();
		switch (cmd) {
		case CMD_NOTIFY_ALL:
			boolean isChecked = (Boolean) value;
			if(isChecked){

                // Sets bit 4 and bit 0, so 0x10 | 0x01 gives 0x11 (17); when the box is unchecked
                // only 0x01 is sent.
                set_param.sbit_temp = (byte)(0x01<<4 | 0x01);
			}else{
                set_param.sbit_temp = 0x01;
			}
			Log.Activity.i("send notify cmd : " + set_param.sbit_temp);

			break;
		case CMD_SET_NOTIFY:
			SettingItem item = (SettingItem) value;
			// The chosen child is recognised by its display title; a title equal to the first
			// option ORs bit 4 (0x10) in.
			if(getString(desTitleRes[0]).equals(item.title)){
                set_param.sbit_temp |= (1<<4);
			}else{
                // Otherwise the value is cleared to zero, so only the type remains after the OR
                // below; for example, type 3 gives 0x03.
                set_param.sbit_temp &= (0<<4);
			}
            set_param.sbit_temp |= item.type;
			Log.Activity.i("send set cmd : " + set_param.sbit_temp);
			break;
		default:
			break;
		}
		// Sent for every cmd value; an unknown cmd sends the param as it was constructed.
		CLib.ClHtlNoticeSet(handle, set_param);
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		elv = (ExpandableListView) findViewById(R.id.setting_notify);

		allNotice = (CheckBox) findViewById(R.id.checkbox_setting_notify_all);
        mOtherSetting = findViewById(R.id.set_htl_other);


        mTxtOtherTitle = (TextView) mOtherSetting.findViewById(R.id.setting_warming_category);
        mTxtOtherDesc = (TextView) mOtherSetting.findViewById(R.id.setting_notify_category);
        mTxtOtherTitle.setText(getString(R.string.config_dev_type_other));
        mTxtOtherDesc.setText("");

        setSubViewOnClickListener(mOtherSetting);
		setSubViewOnClickListener(allNotice);
		elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Unchecks every option of the group, checks the tapped one and copies its title
				// into the group's description, so the header shows the new choice before the
				// device confirms it.
				List<SettingItem> listItems = mDatas.get(mGroupItems.get(groupPosition));
				for(SettingItem item : listItems){
					item.isExpandOrCheck = false;
				}
				SettingItem selectItem = listItems.get(childPosition);
				selectItem.isExpandOrCheck = true;
				SettingItem groupItem = mGroupItems.get(groupPosition);
				groupItem.desc = selectItem.title;
				adapter.notifyDataSetChanged();

				cmdHandler.onHappened(CMD_SET_NOTIFY, selectItem);
				// Returning false leaves the click to the list's default handling.
				return false;
			}
		});
	}

	//初始化
	private void initSettingData(){
		// Rebuilt from scratch each time and the old items are discarded, which is why an existing
		// adapter is only notified.
		mGroupItems.clear();
		mDatas.clear();

		for (int i = 0; i < settingRes.length; i++) {
			// A type the device did not report returns null and its group is left out, so group
			// positions need not match settingRes indexes.
			HtlNoticeStat  item = getNoticeStat(settingType[i]);
			if (item != null) {
				SettingItem groupItem = new SettingItem();
				groupItem.title = getString(settingRes[i]);
				if(item.support_remind){
					groupItem.desc = getString(desTitleRes[0]);
				}else{
					groupItem.desc = getString(desTitleRes[1]);
				}
				groupItem.isExpandOrCheck = false;
				groupItem.type = item.type;
				mGroupItems.add(groupItem);

				List<SettingItem> items = new ArrayList<>();
				for(int j = 0; j < desTitleRes.length; j++){
					SettingItem childItem = new SettingItem();
					childItem.title = getString(desTitleRes[j]);
					childItem.desc = getString(desDesRes[j]);
					childItem.type = item.type;
					items.add(childItem);
				}
				// Exactly one option ends up checked, matching support_remind.
				if(item.support_remind){
					items.get(0).isExpandOrCheck = true;
					items.get(1).isExpandOrCheck = false;
				}else{
					items.get(0).isExpandOrCheck = false;
					items.get(1).isExpandOrCheck = true;
				}
				mDatas.put(groupItem, items);
			}
		}

	}

    /**
     * Linear scan that returns the first entry with the matching type, or null when there is none.
     */
    public HtlNoticeStat getNoticeStat(byte type) {
        for (HtlNoticeStat temp :  useNoticeStats) {
            if (temp.type == type) {
                return temp;
            }
        }
        return null;
    }

	/**
	 * 刷新
	 */
	private void refreshUI() {
		// Nothing is rebuilt when the read yields no entries or the same sorted list as before.
		if (initDevInfo()) {
			if(isDataChange){
				initSettingData();
				allNotice.setChecked(isSupportNotify);
				// The list only takes input while the master switch is on.
				elv.setEnabled(isSupportNotify);
				if (adapter == null) {
					adapter = new SettingAdapter();

					elv.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
			}
		}
		// Runs on every refresh, even when the data is unchanged; obj was set by initDevInfo.
		if (obj != null) {
			checkStatus(0, handle, obj);
		}

	}

	/**
	 * 读取设备的通知状态，记录数据是否有变化
	 * @return 是否有可用的通知项
	 */

	private boolean initDevInfo() {
		// Rereads the slave on each call, so obj follows the current device list.
		obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        List<HtlNoticeStat> tmpData = new ArrayList<>();
		if (obj != null) {
			if (obj instanceof Slave) {
				Slave s = (Slave) obj;
				HtlLockInfo info = null;
				// Only a Slave whose private data is an HtlLockInfo contributes entries; in every
				// other case tmpData stays empty.
				if ((s != null) && (s.rfdev != null) && (s.rfdev.dev_priv_data instanceof HtlLockInfo)) {
					info = (HtlLockInfo) s.rfdev.dev_priv_data;
					if (info != null) {
                        HtlNoticeStat[] items = info.info_notice;
						for (int i = 0; i < items.length; i++) {
                            if (items[i].type != 0) {
                                // 类型1为总开关
                                if (items[i].type == 1) {
                                    isSupportNotify = items[i].support_remind;
                                }
                                tmpData.add(items[i]);
                            }
						}
					}
				}
			}
		}
        // Sorting needs HtlNoticeStat to be Comparable, and it makes the comparison independent of
        // the order the device reports.
        Collections.sort(tmpData);
        if (HtlHelper.isEquals(tmpData, useNoticeStats)) {
            isDataChange = false;
        } else {
            isDataChange = true;
            useNoticeStats.clear();
            useNoticeStats.addAll(tmpData);
        }
		// Returns false when no entries are stored, including when the slave is missing.
		return !useNoticeStats.isEmpty();
	}

	/**
	 * 子集点击
	 */
    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);
        int id = view.getId();
        if (id == R.id.checkbox_setting_notify_all) { //总开关
            boolean isChecked = allNotice.isChecked();
            // The list is enabled or disabled at once from the box's new state, before the device
            // answers.
            elv.setEnabled(isChecked);
            cmdHandler.onHappened(CMD_NOTIFY_ALL, isChecked);
            if (!isChecked) {
                // Turning notices off also shows every group as do not notify locally.
                clearAllNotify();
            }
        } else if (id == R.id.set_htl_other) {
            Intent intent = new Intent(HutlonSettingActivity.this, HutlonOtherSettingActivity.class);
            intent.putExtra("handle", handle);
            startActivity(intent);
        }
    }

    /**
     * Sets each group to the second option and collapses every group; nothing is sent per group
     * here, only the master switch command.
     */
    private void clearAllNotify() {
        for (SettingItem group : mGroupItems) {
            group.desc = getString(desTitleRes[1]);
            mDatas.get(group).get(0).isExpandOrCheck = false;
            mDatas.get(group).get(1).isExpandOrCheck = true;
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            for (int i=0; i<adapter.getGroupCount(); i++) {
                elv.collapseGroup(i);
            }
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
		cmdHandler.doRefreshNow();
	}

	/**
	 * 消息回调
	 */
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		Log.Activity.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d",
				event, obj_handle, err_no));
		switch (event) {
		// A change of login state refetches the slave and passes the event to checkStatus.
		case CLib.UE_LOGOUT:
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_LOGIN_ONLINE:
		case CLib.UE_LOGIN_ERROR:
			obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
			if (obj != null) {
				checkStatus(event, obj_handle, obj);
			}
			break;
		case CLib.UE_INFO_MODIFY:
			cmdHandler.doCmdRefresh();
			break;
        // Both outcomes request a refresh, so the list shows what the device holds after the set.
        case CLib.SAE_HTLLOCK_SET_INFO_NOTICE_OK:
            cmdHandler.doCmdRefresh();
            // 更新成功
			AlertToast.showShortAlert(this, getResources().getString(R.string.notify_change_ok));
            break;
        case CLib.SAE_HTLLOCK_SET_INFO_NOTICE_FAILED: {
            cmdHandler.doCmdRefresh();
            // 更新失败
			AlertToast.showShortAlert(this, getResources().getString(R.string.notify_change_fail));
        }
        break;
        }
    }
    /**
     * Reads mGroupItems and mDatas directly, so it must be notified after they change.
     */
    @SuppressLint("InflateParams")
    public class SettingAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return mGroupItems.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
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
			// Ids are positions, reported as stable.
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
			if(convertView == null){
				// Inflated without a parent; views are reused through convertView.
				convertView = getLayoutInflater().inflate(R.layout.item_setting_parent, null);
			}
			TextView categoryTv = (TextView) convertView.findViewById(R.id.setting_warming_category);
			TextView categoryDes = (TextView) convertView.findViewById(R.id.setting_notify_category);
			ImageView categoryRight = (ImageView) convertView.findViewById(R.id.setting_notify_right);
			SettingItem item = mGroupItems.get(groupPosition);
			categoryTv.setText(item.title);
			categoryDes.setText(item.desc);
			// The arrow image follows the expanded state.
			if(isExpanded){
				categoryRight.setImageResource(R.drawable.hutlon_notify_down);
			}else{
				categoryRight.setImageResource(R.drawable.hutlon_notify_right);
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.item_setting_child, null);
			}
			SettingItem item = mDatas.get(mGroupItems.get(groupPosition)).get(childPosition);
			TextView categoryChild = (TextView) convertView.findViewById(R.id.setting_child_category);
			TextView categoryChildDes = (TextView) convertView.findViewById(R.id.setting_child_category_detail);
			ImageView categoryChildRight = (ImageView) convertView.findViewById(R.id.setting_notify_child_right);

			categoryChild.setText(item.title);
			categoryChildDes.setText(item.desc);
			// The check mark shows only for the child marked as chosen.
			if(item.isExpandOrCheck){
				categoryChildRight.setVisibility(View.VISIBLE);
			}else{
				categoryChildRight.setVisibility(View.GONE);
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}


	}

}
