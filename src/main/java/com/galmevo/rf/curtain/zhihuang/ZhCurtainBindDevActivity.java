/*
 * Lets the user pick one device to pair with the curtain motor given by the "handle" extra, then
 * binds the two to each other. refreshData, run on every resume and on login events, finds the
 * current device in one of two ways and sets isRFDev, which selects the ClZhMotorBind or
 * ClZhclBind call. The adapter draws check marks from mBindDev, and row taps change it through
 * doSelect. The "complete" title button sends one bind call to each device and finishes with
 * RESULT_OK only when both return 0.
 */
package com.galmevo.rf.curtain.zhihuang;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.ZhMotorInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 窗帘电机绑定设备页面
 * </p>
 *
 */
public class ZhCurtainBindDevActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * The same list instance is given to the adapter, so it is cleared and refilled in place and
     * the adapter only needs notifyDataSetChanged.
     */
    private List<DevInfo> mBindableDev = new ArrayList<DevInfo>();
    private ListView mLvDevs;
    /**
     * The chosen target, or null for none. It starts as the existing binding and changes on row
     * taps.
     */
    private DevInfo mBindDev;
    private BindDevAdapter mAdapter;
    /**
     * Bundle.getInt returns 0 when the key is absent.
     */
    private int mHandle;
    private DevInfo mCurDev;
    /**
     * Row of the last doSelect tap; -1 until the first tap.
     */
    private int mLastIndex = -1;
    /**
     * Set by each refreshData and read by the complete button to choose the bind call.
     */
    private boolean isRFDev = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtras();
        setContentView(R.layout.activity_curtain_bind_dev);
    }

    /**
     * <p>
     * 获取界面传递参数
     * </p>
     *
     */
    private void getExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mHandle = extras.getInt("handle");
        }
    }

    @Override
    protected void initSubView() {
        setTitle(R.string.curtain_page_bind_dev);
        mLvDevs = (ListView) findViewById(R.id.lv_curtain_bind_dev);
        mLvDevs.setOnItemClickListener(this);
    }

    /**
     * 添加顶部导航栏按钮
     */
    private void addTittleBtn() {
        // 清空已经存在的按钮
        cleranTitleButton();
        // 创建“完成”按钮
        addTitleButton(getString(R.string.common_complete), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mBindDev == null) {
                    AlertToast.showShortAlert(ZhCurtainBindDevActivity.this,
                            getString(R.string.curtain_sel_bind_dev_tip));
                    return;
                }

                // The current motor's magic and type are used to look up the device it is already
                // bound to.
                ZhMotorInfo devInfo = ZhCurtainDevUtils.getMotorInfo(mCurDev.handle);

                // 重复绑定该设备
                DevInfo findBindDev = ZhCurtainDevUtils.findBindDev(mCurDev.handle, devInfo.magic, devInfo.type);
                // Picking the device that is already bound does nothing except show a 3-second
                // tip.
                if (findBindDev != null && findBindDev.handle == mBindDev.handle) {
                    AlertToast.showCenterTips(ZhCurtainBindDevActivity.this,
                            getString(R.string.curtain_bind_dev_repeat), 3000);
                    return;
                }

                // 开始绑定
                int magic = ZhCurtainDevUtils.getMagicNumber(mCurDev.sn);
                int subindex = 0;

                // 目标设备绑定当前电机
                if (devInfo.index == 0) {
                    subindex = 1;
                } else {
                    subindex = 0;
                }
                int codeTarget = 0;
                // Both calls always run. Their results are checked together afterwards.
                if (isRFDev){
                    codeTarget = CLib.ClZhMotorBind(mBindDev.handle, magic, (byte) subindex,
                            devInfo.type);
                } else{
                    codeTarget = CLib.ClZhclBind(mBindDev.handle, magic, (byte) subindex,
                            devInfo.type);
                }

                // 当前设备绑定到目标设备
                int codeCur = 0;
                if (isRFDev){
                    codeCur = CLib.ClZhMotorBind(mCurDev.handle, magic, devInfo.index, devInfo.type);
                } else{
                    codeCur = CLib.ClZhclBind(mCurDev.handle, magic, devInfo.index, devInfo.type);
                }


                // Any non-zero code counts as failure; the page stays open so the user can try
                // again.
                if (codeCur != 0 || codeTarget != 0) {
                    AlertToast.showAlert(ZhCurtainBindDevActivity.this, getString(R.string.common_fail));
                    return;
                }

                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reading on each resume keeps the list in line with the device cache.
        refreshData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears any centre tip still on screen, such as the no-device or repeat-binding tip, so
        // it does not stay after leaving.
        AlertToast.cancelTips();
    }

    /**
     * 数据刷新 ，从缓存中读取设备列表
     */
    private void refreshData() {
        mBindableDev.clear();
        // A non-null object means an RF slave, whose dev_info is wrapped into a DevInfo. Otherwise
        // the regular device list is searched.
        Obj obj = UserManager.getObjByHandle(mHandle, isPhoneUser);
        if (obj != null){
            //转译DevInfo
            isRFDev = true;
            mCurDev = DevInfo.buildRFSlaveVirtualDevInfo(mHandle,obj.dev_info);
        } else{
            //常规的DevInfo
            isRFDev = false;
            mCurDev = MyUtils.getDevByHandle(mHandle, isPhoneUser);
        }

        // With no current device the method stops with the list already cleared.
        if (mCurDev == null) {
            return;
        }

        ZhMotorInfo devInfo = ZhCurtainDevUtils.getMotorInfo(mCurDev.handle);
        List<DevInfo> devs = ZhCurtainDevUtils.findAllBindableDev(mCurDev.handle, devInfo.type);
        // The device that is already bound starts out selected, so its row shows the check mark;
        // a later refresh keeps the user's choice.
        if (mAdapter == null) {
            mBindDev = ZhCurtainDevUtils.findBindDev(mCurDev.handle, devInfo.magic, devInfo.type);
        }
        mBindableDev.addAll(devs);

        // With nothing to bind, the list is hidden and the complete button is removed.
        if (mBindableDev.isEmpty()) {
            showNoDevTips();
            cleranTitleButton();
        } else {
            mLvDevs.setVisibility(View.VISIBLE);
            // addTittleBtn clears existing title buttons first, so repeated refreshes do not stack
            // buttons.
            addTittleBtn();
            if (mAdapter == null) {
                mAdapter = new BindDevAdapter(this, mBindableDev);
                mLvDevs.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        // Unlike doSelect, this changes the selection without redrawing the check marks or
        // updating mLastIndex.
        mBindDev = mBindableDev.get(index);

    }

    /**
     * <p>
     * 没有可绑定的设备提示用户
     * </p>
     *
     */
    private void showNoDevTips() {
        mLvDevs.setVisibility(View.GONE);
        AlertToast.showCenterTips(this, getString(R.string.curtain_no_bindable_dev_tip));
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);
        Log.Activity.d("curtain event:" + event);
        // Only these login-state events trigger a refresh; checkStatus then receives the current
        // device, which can be null.
        if (event == CLib.UE_LOGOUT || event == CLib.UE_LOGIN_OFFLINE || event == CLib.UE_LOGIN_ONLINE
                || event == CLib.UE_LOGIN_ERROR) {
            refreshData();
            checkStatus(event, obj_handle, mCurDev);
        }
    }

    private class BindDevAdapter extends ArrayAdapter<DevInfo> {
        private Context mContext;

        public BindDevAdapter(Context context, List<DevInfo> devs) {
            super(context, R.layout.layout_curtain_bind_dev_item, devs);
            this.mContext = context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Row views are recycled, and the ViewHolder in the tag saves repeated findViewById
            // lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_curtain_bind_dev_item, parent,
                        false);
                holder = new ViewHolder();
                holder.mTvName = (TextView) convertView.findViewById(R.id.tv_curtain_bind_dev_name);
                holder.mTvTry = (TextView) convertView.findViewById(R.id.tv_curtain_bind_dev_try);
                holder.mTvNoType = (TextView) convertView.findViewById(R.id.tv_curtain_bind_no_select_type);
                holder.mIvFlag = (ImageView) convertView.findViewById(R.id.iv_curtain_bind_selected_flag);
                holder.mBar = convertView.findViewById(R.id.rl_curtain_bind_item_container);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final DevInfo dev = getItem(position);
            ZhMotorInfo devInfo = ZhCurtainDevUtils.getMotorInfo(dev.handle);

            holder.mTvName.setText(ZhCurtainDevUtils.getShowNameByType(dev));

            // Compared by handle, so the mark still matches after refreshData rebuilds the DevInfo
            // objects.
            if (mBindDev != null && dev.handle == mBindDev.handle) {
                holder.mIvFlag.setImageResource(R.drawable.img_group_dev_select);
            } else {
                holder.mIvFlag.setImageResource(R.drawable.img_group_dev_unselect);
            }

            // Only motor types 0 and 1 hide the no-type hint; every other type shows it.
            if (devInfo.type != 0
                    && devInfo.type != 1) {
                holder.mTvNoType.setVisibility(View.VISIBLE);
            } else {
                holder.mTvNoType.setVisibility(View.GONE);
            }

            holder.mTvTry.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.Activity.d("点击试一试  position:" + position);
                    // Read again at click time so the toggle uses the motor's current percent.
                    ZhMotorInfo devInfo = ZhCurtainDevUtils.getMotorInfo(dev.handle);
                    if (devInfo != null) {
                        // Non-zero percent sends state 1, and zero sends state 0.
                        if (devInfo.percent != 0) {
                            CLib.ClZhMotorSetState(dev.handle, (byte) 1);
                        } else {
                            CLib.ClZhMotorSetState(dev.handle, (byte) 0);
                        }
                    }
                }
            });
            holder.mBar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    doSelect(position);
                }
            });
            return convertView;
        }

        private void doSelect(int index) {
            // Tapping a new row selects it, and tapping the same row again clears the selection.
            // For example, tapping row 2 selects it, tapping row 2 again sets null, and a third
            // tap selects it again because mBindDev is null.
            if (mBindDev == null || mLastIndex != index) {
                mBindDev = mBindableDev.get(index);
            } else {
                mBindDev = null;
            }
            mLastIndex = index;
            // Redraws every row so the previous check mark is cleared.
            mAdapter.notifyDataSetChanged();
        }

        private class ViewHolder {
            public TextView mTvTry;
            public TextView mTvName;
            public TextView mTvNoType;
            public View mBar;
            public ImageView mIvFlag;
        }
    }
}
