/*
 * Lists the lock entries of one kind that belong to one lock user, lets the user unbind them, and
 * opens the add screen from the title button. The intent extras handle, type and userIndex are
 * read first, then a CommCmdHandler is wired so that refreshes call refreshUI and commands call
 * sendDeleteCmd. refreshUI fetches the slave again, filters its user_manage array into mLockList
 * and sorts it. The same list object is cleared and refilled on every refresh and is the one
 * handed to the adapter. Deletion runs onDelete, then the confirm dialog, then
 * cmdHandler.onHappened, then sendDeleteCmd, then CLib.ClHtlUserManageSetUnbind; the unbind result
 * events trigger another refresh.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.HtlUserManageBindParam;
import com.ixnezo.clib.HtlUserManageStat;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HutlonLockEditActivity extends BaseActivity implements HutlonLockAddEditAdapter.OnDeleteListener{
	private ListView mLvEditLock = null;
	private int handle = 0;
	/**
	 * Entry kind to show, matched against create_id shifted right by 12; the title maps 1, 2 and 3
	 * to fingerprint, password and card, and any other value to card.
	 */
	private int type = 0;
    /**
     * Device type of the slave, read once in onCreate and passed to the adapter; it stays 0 if the
     * slave or its rfdev is missing.
     */
    private int dtType;
	/**
	 * Lock user whose entries are shown; it is the pindex filter in getAndFilterCurLock and the
	 * index sent in the unbind request.
	 */
	private int mCurUserIndex  = 0;
	private Obj obj = null;
	private List<HtlUserManageStat> mLockList = new ArrayList<>();
	private HutlonLockAddEditAdapter mAdapter = null;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extras must be read before the slave lookup and before cmdHandler.setSlaveHandle,
		// both of which depend on handle.
		getIntentExtras();
		Slave s = MyUtils.getSlaveBySlaveHandle(handle,isPhoneUser);
		if (s != null && s.rfdev != null){
		    dtType = s.rfdev.dev_type;
        }
		setContentView(R.layout.activity_htl_add_edit_lock);		
		setTitleVisibility(true);
		setTitle(getTitleStr());
		addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoAddPage();
			}
		});
		cmdHandler.setRefreshDelayMs(10 * 1000);
		cmdHandler.setSlaveHandle(handle);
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
			sendDeleteCmd(cmd, o);
		}
		
		@Override
		public void doFirst(int cmd, Object o) {
			sendDeleteCmd(cmd, o);
		}
	};
	
	private boolean getAndFilterCurLock(){
		obj = MyUtils.getSlaveBySlaveHandle(handle,isPhoneUser);
		if (obj == null || !(obj instanceof Slave)) {
			return false;
		}
		Slave s = (Slave) obj;
		HtlUserManageStat[] allLocks = s != null && s.rfdev != null 
				&& s.rfdev.dev_priv_data instanceof HtlLockInfo ? 
						((HtlLockInfo) s.rfdev.dev_priv_data).user_manage : null;	
		if (allLocks == null) {
			return false;
		}
		mLockList.clear();
		for (int i = 0; i < allLocks.length; ++i) {
			// create_id 0 marks an empty slot. Example: create_id 0x2005 shifted right by 12 is 2,
			// so it is kept only when type is 2 and pindex equals mCurUserIndex.
			if (allLocks[i].create_id != 0 && allLocks[i].pindex == mCurUserIndex &&
					(allLocks[i].create_id >> 12) == type) {
				mLockList.add(allLocks[i]);
			}
		}
		return true;
	}
	
	private void refreshUI(){
		obj = MyUtils.getSlaveBySlaveHandle(handle,isPhoneUser);
		if (obj != null) {
			checkStatus(0, handle, obj);
		}		
		// When the lock info is unavailable, mLockList is left as it was, so the entries already
		// shown stay on screen.
		if (!getAndFilterCurLock()) {
			return;
		}
		Collections.sort(mLockList, HtlHelper.createIdCompator);
		// The adapter is created on the first refresh that finds lock info; mLvEditLock must
		// already have been set by initSubView.
		if (mAdapter == null) {
			mAdapter = new HutlonLockAddEditAdapter(HutlonLockEditActivity.this,
					mLockList, 2, dtType);
			mAdapter.setOnDeleteListener(HutlonLockEditActivity.this);
			mAdapter.setCurrentUserIndex(mCurUserIndex);
			mLvEditLock.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}	

	private void gotoAddPage(){
		Intent intent = new Intent(HutlonLockEditActivity.this, 
				HutlonLockAddActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("handle", handle);
		bundle.putInt("type", type);
		bundle.putInt("userIndex", mCurUserIndex);
		intent.putExtras(bundle);
		startActivity(intent);
		// Finishing here means the add screen replaces this one rather than sitting on top of it.
		finish();
	}
	
	private String getTitleStr(){
		StringBuilder sb = new StringBuilder();
		switch (type) {
		case 1:
			sb.append(getString(R.string.htl_lock_type_finger));
			break;
		case 2:
			sb.append(getString(R.string.htl_lock_type_pwd));
			break;
		case 3:
			sb.append(getString(R.string.htl_lock_type_card));
			break;
		default:
			sb.append(getString(R.string.htl_lock_type_card));
			break;
		}
		// The two-space separator is added only for non-Chinese languages.
		if (!LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
			sb.append("  ");
		}
		sb.append(getString(R.string.common_edit));
		return sb.toString();
	}
	
	private void getIntentExtras() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {			
			handle = bundle.getInt("handle");
			type = bundle.getInt("type");
			mCurUserIndex = bundle.getInt("userIndex");
		}		
	}

	@Override
	protected void initSubView() {
		super.initSubView();		
		mLvEditLock = (ListView) subFindViewById(R.id.lv_add_edit_lock);
	}
		
	@Override
	public void onDelete(HtlUserManageStat lock) {
		// An entry whose index equals its own pindex gets a refusal toast and never reaches the
		// confirm dialog.
		if (lock.pindex == lock.index) {
			AlertToast.showAlert(this, getString(R.string.htl_delete_self));
		}else{
			showDeleteConfirmDialog(lock);
		}
	}
	
	/**
	 * The cmd argument is ignored; doFirst and doLast both land here, and only HtlUserManageStat
	 * payloads are acted on.
	 */
	private void sendDeleteCmd(int cmd, Object o){
		if (o instanceof HtlUserManageStat) {
			HtlUserManageStat lock = (HtlUserManageStat) o;
			HtlUserManageBindParam unbindParam = new HtlUserManageBindParam();
			unbindParam.index = (short) mCurUserIndex;
			unbindParam.cindex = lock.index;
			int ret = CLib.ClHtlUserManageSetUnbind(handle, unbindParam);
			// A nonzero return is an immediate failure. On success the entry is removed locally at
			// once, and the later SET_UNBIND event refreshes from the device again.
			if (ret != 0) {
				AlertToast.showAlert(this, getString(R.string.htl_tip_unbind_fail));
			}else{
				Log.Activity.i("delete lock,index = " + mCurUserIndex + ",lock_index = " + lock.index);
				mLockList.remove(lock);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	private void showDeleteConfirmDialog(final HtlUserManageStat lock){
		final CustomSlidDialog clDialog = CustomSlidDialog.msgDefualtDialog(this);
		clDialog.setDialogRealHeight(ScreenUtil.dp2px(this, 56.0F) * 2);
		clDialog.setMsg(getString(R.string.htl_lock_delete_tip));
		clDialog.setMsgSize(18.0F);
		clDialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The command number 1 is not inspected downstream; the lock entry is the payload.
				cmdHandler.onHappened(1, lock);
				clDialog.dismiss();
			}
		});
		clDialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clDialog.dismiss();
			}
		});
		clDialog.show();
	}
	
	@Override
	protected void CallbackHandler(final int event, final int obj_handle, final int err_no) {
		Log.Activity.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d",
				event, obj_handle, err_no));
		super.CallbackHandler(event, obj_handle, err_no);
		switch (event) {
		case CLib.SAE_HTLLOCK_SET_UNBIND_FAILED:
			// The handler refreshes on both failure and success so that the list matches the
			// device state.
			cmdHandler.doRefreshNow();
			AlertToast.showAlert(this, getString(R.string.htl_tip_unbind_fail));
			break;
			
		case CLib.SAE_HTLLOCK_SET_UNBIND_OK:				
			cmdHandler.doRefreshNow();
			AlertToast.showAlert(this, getString(R.string.htl_tip_unbind_success));
			break;
			
		case CLib.UE_LOGOUT:
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_LOGIN_ONLINE:
		case CLib.UE_LOGIN_ERROR:
			// Login-state changes look up the slave again and pass the event itself to
			// checkStatus, unlike refreshUI, which passes 0.
			obj = MyUtils.getSlaveBySlaveHandle(handle,isPhoneUser);
			if (obj != null) {
				checkStatus(event, obj_handle, obj);
			}
			break;

		case CLib.UE_INFO_MODIFY:
			cmdHandler.doCmdRefresh();
			break;

		default:
			break;
		}
	}
}
