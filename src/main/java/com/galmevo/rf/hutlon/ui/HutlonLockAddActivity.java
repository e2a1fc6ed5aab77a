/*
 * Lets the user pick unnamed entries of one kind from a lock's user-management table and bind them
 * to a given user. Intent extras supply the device handle, the kind to show and the user index.
 * Each resume or UE_INFO_MODIFY event rebuilds mLockList from the device's HtlLockInfo through
 * getAndFilterLock, sorts it and feeds it to HutlonLockAddEditAdapter. Taps toggle create_id
 * values in mSelectCreateId and add or clear a Save title button. Save checks per-kind limits
 * against what the user already holds, then binds each selection with CLib.ClHtlUserManageSetBind
 * and finishes unless a bind fails.
 */
package com.galmevo.rf.hutlon.ui;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.HtlUserManageBindParam;
import com.ixnezo.clib.HtlUserManageStat;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 描述：添加门锁
 */
public class HutlonLockAddActivity extends BaseActivity implements AdapterView.OnItemClickListener  {
    private ListView mLvAddLock = null;
    private List<HtlUserManageStat> mLockList = new ArrayList<HtlUserManageStat>();
    private HutlonLockAddEditAdapter mAdapter = null;
    /**
     * Selected create_id values, kept across list rebuilds so getAndFilterLock can restore each
     * entry's mark. Because it is a set, a second tap removes an id rather than duplicating it.
     */
    private Set<Integer> mSelectCreateId = new HashSet<Integer>();
    private int handle = 0;
    /**
     * Kind of entry to list, compared with the top bits of create_id (create_id >> 12).
     */
    private int type = 0;
    private int mCurUserIndex= 0;
    private Obj obj = null;
    /**
     * Tracks whether the Save title button is present, so it is added only once while a selection
     * exists.
     */
    private boolean isAddSaveBtn = false;
    /**
     * Device type read from the slave and passed to the adapter for row labels; it stays 0 when
     * the slave or its rfdev is missing.
     */
    private int dtType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraData();
        Slave slave = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        if(slave!=null && slave.rfdev !=null){
            dtType = slave.rfdev.dev_type;
        }
        setContentView(R.layout.activity_htl_add_edit_lock);
        setTitleVisibility(true);
        setTitle(getString(R.string.common_add));
    }

    @SuppressLint("ResourceType")
    void addFailedDialog(){
        final CustomSlidDialog customSlidDialog = CustomSlidDialog.msgDialog(this);
        Resources res = getResources();
        customSlidDialog
                .setDialogBackgound(res
                        .getDrawable(R.drawable.shape_corner_white));
        customSlidDialog.setTitle(R.string.htl_add_fail);
        customSlidDialog.setTitleTextColor(res.getColor(R.color.black));
        customSlidDialog.setTitleLineColor(res.getColor(R.color.white));
        customSlidDialog
                .setMsg(getString(R.string.htl_add_fail_hint));
        customSlidDialog.setButtonTextColor(res
                .getColorStateList(R.drawable.selector_text_blue_press_white));
        customSlidDialog
                .setPositiveButtonBg(R.drawable.selector_custom_dialog_right_btn_press_gray);
        customSlidDialog.setPositiveButton(getString(R.string.common_ok),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        customSlidDialog.cancel();
                    }
                });
        customSlidDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshUI();
    }

    private View.OnClickListener mSaveListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(mSelectCreateId.isEmpty()){
                AlertToast.showAlertCenter(HutlonLockAddActivity.this, getString(R.string.htl_user_bind_no_select));
                return;
            }
            obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
            int pwdCnt = 0,faceCnt = 0,cardCnt = 0;
            if(obj != null && obj instanceof Slave) {
                HtlUserManageStat[] stats= null;
                Slave slave = (Slave) obj;
                if(slave.rfdev != null && (slave.rfdev.dev_priv_data instanceof HtlLockInfo)){
                    stats = ((HtlLockInfo) slave.rfdev.dev_priv_data).user_manage;
                }
                // Without a user table, nothing is saved and no message is shown.
                if(stats == null) {
                    return;
                }
                // Counts entries already bound to the current user (nonzero create_id and pindex
                // equal to mCurUserIndex), grouped by create_id >> 12. Kinds other than 1, 2 and 3
                // are not counted.
                for (int i = 0; i < stats.length; i++) {
                    if(stats[i].create_id == 0
                            || stats[i].pindex != mCurUserIndex){
                        continue;
                    }
                    switch (stats[i].create_id >> 12){
                        case 1:
                            pwdCnt ++;
                            break;
                        case 2:
                            faceCnt ++;
                            break;
                        case 3:
                            cardCnt ++;
                            break;
                    }
                }
            }
            // Kinds 1 and 3 allow 10 entries per user and kind 2 allows 1. For example, with
            // pwdCnt at 8 and 3 selected for type 1, 8 + 3 = 11 exceeds 10, so the failure dialog
            // is shown instead of binding. If the slave cannot be read, the counts stay zero and
            // only the selection size is checked.
            if(type == 1 && (pwdCnt + mSelectCreateId.size()) > 10){
                addFailedDialog();
                return;
            }else if(type == 2 && (faceCnt + mSelectCreateId.size()) > 1){
                addFailedDialog();
                return;
            }else if(type == 3 && (cardCnt + mSelectCreateId.size()) > 10){
                addFailedDialog();
                return;
            }
            saveSelectedLockAndFinish();
        }
    };

    /**
     * Each selected create_id binds the first matching listed entry, by its index, to the current
     * user. A failed bind is logged and reported, and the activity stays open in that case.
     */
    private void saveSelectedLockAndFinish(){
        boolean bindFailed = false;
        for(int createId : mSelectCreateId) {
            for (HtlUserManageStat stat : mLockList) {
                if (createId == stat.create_id) {
                    HtlUserManageBindParam param = new HtlUserManageBindParam();
                    // cindex takes the entry's own index and index takes the target user. The
                    // break means only the first listed entry with this create_id is bound.
                    param.cindex = stat.index;
                    param.index = (short)mCurUserIndex;
                    int ret = CLib.ClHtlUserManageSetBind(handle, param);
                    if (ret != 0) {
                        Log.Activity.e("hutlon bind fail ,errCode : " + ret + ",createId = " + createId);
                        bindFailed = true;
                    }
                    Log.Activity.e("hutlon bind ,index = " +mCurUserIndex + ",lock_index = " +(int) stat.index);
                    break;
                }
            }
        }
        // The check runs after every bind has been attempted. One failure keeps the screen open,
        // and binds that already succeeded stay in place.
        if (bindFailed) {
            AlertToast.showAlertCenter(HutlonLockAddActivity.this, getString(R.string.htl_add_fail));
            return;
        }
        finish();
    }

    private void getExtraData() {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            handle = bundle.getInt("handle");
            type = bundle.getInt("type");
            mCurUserIndex = bundle.getInt("userIndex");
        }
    }

    private void refreshUI(){
        // Refreshes connection state first. If the user table cannot be read, the list and adapter
        // are left as they were.
        obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        if(obj != null) {
            checkStatus(0, handle, obj);
        }
        if (!getAndFilterLock()) {
            return;
        }
        // Sorting happens before the adapter sees the list. The same list object is reused, so
        // notifyDataSetChanged is enough on later refreshes.
        Collections.sort(mLockList, HtlHelper.createIdCompator);
        if(mAdapter==null){
            mAdapter = new HutlonLockAddEditAdapter(this,mLockList,HutlonLockAddEditAdapter.TYPE_ADD, dtType);
            mLvAddLock.setAdapter(mAdapter);
            mLvAddLock.setOnItemClickListener(this);

        }else{
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns false when the device is not a Slave or has no user table. Otherwise it keeps
     * entries with nonzero create_id, pindex equal to index, an empty name and create_id >> 12
     * equal to type. is_close_stat_reminder is reused as the selection mark and is set from
     * mSelectCreateId.
     */
    private boolean getAndFilterLock(){
        obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        if(obj != null && obj instanceof Slave) {
            HtlUserManageStat[] stats= null;
            Slave slave = (Slave) obj;
            if(slave != null && slave.rfdev != null && (slave.rfdev.dev_priv_data instanceof HtlLockInfo)){
                stats = ((HtlLockInfo) slave.rfdev.dev_priv_data).user_manage;
            }
            if(stats == null) {
                return false;
            }
            mLockList.clear();
            for (int i = 0; i < stats.length; i++) {
                HtlUserManageStat stat = stats[i];
                if (stat.create_id == 0) {
                    continue;
                }
                if(stat.pindex != stat.index){//如果是子用户则过滤得调
                    continue;
                }
                // Entries that already carry a name are left out.
                if(!TextUtils.isEmpty(stat.name)){
                    continue;
                }
                if(stat.create_id >> 12 != type){//过滤不符合的类型
                    continue;
                }
                if(mSelectCreateId.contains((int)stat.create_id)) {
                    stat.is_close_stat_reminder = true;
                } else {
                    stat.is_close_stat_reminder = false;
                }
                mLockList.add(stat);
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        mLvAddLock = (ListView)subFindViewById(R.id.lv_add_edit_lock);
        mLvAddLock.setEmptyView(findViewById(R.id.ll_htl_add_edit_empty));

    }


    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        Log.Activity.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d", event, obj_handle, err_no));
        super.CallbackHandler(event, obj_handle, err_no);
        switch (event) {
            // Login state changes only update the status display; the list is rebuilt only on
            // UE_INFO_MODIFY.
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
                refreshUI();
            break;
                default:
                    break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
        // A tap flips both the entry's mark, which the adapter draws as a tick, and its create_id
        // in the selection set, keeping the two in step.
        HtlUserManageStat stat = (HtlUserManageStat) mAdapter.getItem(index);
        if(stat.is_close_stat_reminder) {
            stat.is_close_stat_reminder = false;
            mSelectCreateId.remove((int)stat.create_id);
        } else {
            stat.is_close_stat_reminder = true;
            mSelectCreateId.add((int)stat.create_id);
        }
        // The Save button appears on the first selection and is cleared when the last one is
        // removed.
        if(mSelectCreateId.isEmpty()){
            cleranTitleButton();
            isAddSaveBtn = false;
        }else if(!isAddSaveBtn) {
            addTitleButton(getString(R.string.common_save), mSaveListener);
            isAddSaveBtn = true;
        }
        mAdapter.notifyDataSetChanged();
    }
}
