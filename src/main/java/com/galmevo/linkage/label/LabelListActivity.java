/*
 * Lets the user choose which non-default labels of the current community should contain the device
 * whose sn came in the intent, and submits that choice. A local list of LnkgLabelExport objects
 * built from LinkageManager's labels and the set mSelectedLabel of chosen label ids hold the
 * pending choice. List taps, newly created labels and community refreshes edit both together
 * before the adapter is notified. The confirm button sends the chosen ids to bindDevToLabels and
 * shows a loading dialog. The bind success or failure event in CallbackHandler then either closes
 * the screen or re-enables the button.
 */
package com.galmevo.linkage.label;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.SwipeListView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgLabelExport;
import com.galmevo.rf.hutlon.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LabelListActivity extends BaseActivity
        implements View.OnClickListener, ExpandableListView.OnChildClickListener {
    //Request Code
    private static final int REQUEST_CODE_CREATE_LABEL = 255;

    private Button mBtnSure = null;
    // 小组列表
    private SwipeListView mSwipeListView = null;
    private RelativeLayout mRlEmptyView = null;
    private TextView mTxtEmptyTips = null;
    private TextView mTxtEmptyDesc = null;
    private ImageView mImgVEmptyIcon = null;


    private LabelListAdapter mLabelAdapter = null;
    private List<LnkgLabelExport> mLabelList = new ArrayList<>();
    /**
     * Ids of labels currently chosen for mSn. It outlives each reload so that pending choices are
     * reapplied when the community's labels change.
     */
    private Set<Short> mSelectedLabel = new HashSet<>();

    private LoadingDialog mLoadingDialog = null;

    /**
     * The sn of the device being labelled; it stays 0 when the intent has no extras.
     */
    private long mSn = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取传入参数
        getExtraData();
        //设置布局
        setContentView(R.layout.activity_label_list);
        setTitle(getString(R.string.label_edit));

        addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoCreateLabelPage();
            }
        });

        // false seeds mSelectedLabel from stored membership instead of applying pending choices.
        refreshUI(false);
    }

    private void gotoCreateLabelPage() {
        Intent intent = new Intent(this, LabelCreateOrEditActivity.class);
        intent.putExtra("sn", mSn);
        // The create page opens with an empty name in create mode; the name it returns is handled
        // in onActivityResult.
        intent.putExtra("from", LabelCreateOrEditActivity.FROM_LABEL_LIST);
        intent.putExtra("label_name", "");
        intent.putExtra("type", LabelCreateOrEditActivity.TYPE_CREATE_LABLE_NAME);
        startActivityForResult(intent, REQUEST_CODE_CREATE_LABEL);
    }

    @Override
    public void onClick(View view) {
        // 绑定编组
        // 准备编组列表
        short[] labelList = new short[mLabelList.size()];
        int i = 0;
        for (LnkgLabelExport labelItem : mLabelList) {
            if (null != labelItem.devMembers && labelItem.devMembers.contains(mSn)) {
                labelList[i++] = labelItem.id;
            }
        }

        // ret is only logged; the bind outcome arrives later as an event in CallbackHandler.
        int ret = LinkageManager.getInstance().bindDevToLabels(mSn, Arrays.copyOfRange(labelList, 0 , i));
        Log.Activity.i("zzzz bindDevToLabels ret : " + ret);

        // The dialog is created once and reused on later submits.
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog.getInstance(this);
            mLoadingDialog.setLoadingTxt(R.string.label_bind_loading_tip);
        }
        // 等待绑定结果期间禁止重复提交
        mBtnSure.setEnabled(false);
        mLoadingDialog.show(getBaseView());
    }

    /**
     * 获取传入参数
     */
    private void getExtraData() {
        Bundle data = getIntent().getExtras();
        if (data != null) {
            mSn = data.getLong("sn");
        }
    }

    @Override
    public void onBackPressed() {
        // Back while the bind is pending only closes the dialog, and the activity stays open.
        if (null != mLoadingDialog && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();

        } else {
            super.onBackPressed();
        }
    }

    /**
     * 初始化界面数据
     */
    private boolean initData(boolean refresh) {
        // mLabelList is cleared and refilled in place rather than reassigned, and it is this same
        // list instance that notifyDataChanged gives the adapter.
        mLabelList.clear();

        ArrayList<LnkgLabelExport> labelList = LinkageManager.getInstance().getCurCommunityLabels();

        if (null != labelList && !labelList.isEmpty()) {
            for (LnkgLabelExport labelItem : labelList) {
                // 不显示默认小组
                if (labelItem.isDefaultLabel())
                    continue;

                // Edits made on this screen go to a new LnkgLabelExport built from each label, not
                // to the object LinkageManager returned.
                LnkgLabelExport newLabelItem = new LnkgLabelExport(labelItem);
                if (!refresh) {
                    if (newLabelItem.devMembers.contains(mSn)) {
                        mSelectedLabel.add(newLabelItem.id);
                    }
                } else {
                    // 刷新 编组选择列表
                    if (mSelectedLabel.contains(newLabelItem.id)) {
                        if (!newLabelItem.devMembers.contains(mSn)) {
                            newLabelItem.devMembers.add(mSn);
                        }
                    } else {
                        // mSn is a long, so remove(Object) is chosen and the sn is removed by
                        // value, not by index.
                        newLabelItem.devMembers.remove(mSn);
                    }
                }

                mLabelList.add(newLabelItem);
            }

            // 按照id降序排列
            Collections.sort(mLabelList, new Comparator<LnkgLabelExport>() {
                @Override
                public int compare(LnkgLabelExport lhs, LnkgLabelExport rhs) {
                    // Ids are shorts, so their difference fits in an int without overflow.
                    // Example: ids 3, 7, 5 sort to 7, 5, 3.
                    return rhs.id - lhs.id;
                }
            });


        }

        return true;
    }

    /**
     * 刷新界面数据
     */
    private void refreshUI(boolean changed) {
        // 初始化界面数据
        if (initData(changed)) {
            // initData returns true in every case, so the adapter is always updated.
            notifyDataChanged();
        }
    }

    /**
     * 通知数据改变
     */
    private void notifyDataChanged() {
        // The adapter is built once with the current sn; later calls only notify it.
        if (mLabelAdapter == null) {
            mLabelAdapter = new LabelListAdapter(this, mLabelList);
            mLabelAdapter.setSwipeListView(mSwipeListView);
            mLabelAdapter.setUnScrollPos(0);
            mLabelAdapter.setCurrentSn(mSn);
            mSwipeListView.setAdapter(mLabelAdapter);
        } else {
            mLabelAdapter.notifyDataSetChanged();
        }

        // With no labels the confirm button is hidden, and the empty view set in initSubView is
        // shown.
        if (mLabelAdapter.isEmpty()) {
            mBtnSure.setVisibility(View.GONE);
        } else {
            mBtnSure.setVisibility(View.VISIBLE);
            // existSnInSelectedLabel returns true in every case, so the button is enabled whenever
            // labels exist.
            mBtnSure.setEnabled(existSnInSelectedLabel());
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        // 初始化控件
        mBtnSure  = (Button) subFindViewById(R.id.btn_label_sure);
        mBtnSure.setOnClickListener(this);

        mSwipeListView = (SwipeListView)subFindViewById(R.id.SwipeListView_label_list);

        mRlEmptyView = (RelativeLayout)subFindViewById(R.id.rl_label_empty_view);
        mTxtEmptyTips = (TextView) subFindViewById(R.id.txt_label_empty_tip);
        mTxtEmptyDesc = (TextView) subFindViewById(R.id.txt_label_empty_desc);

        mImgVEmptyIcon = (ImageView) subFindViewById(R.id.imgv_label_empty_icon);
        mImgVEmptyIcon.setImageResource(R.drawable.label_icon_search_nothing);
        mImgVEmptyIcon.setColorFilter(getResources().getColor(R.color.label_search_icon));

        mSwipeListView.setEmptyView(mRlEmptyView);
        mTxtEmptyTips.setText(getString(R.string.label_not_add_label));
        mTxtEmptyDesc.setText(getString(R.string.label_not_add_label_desc));
        mSwipeListView.setOnChildClickListener(this);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        // 直接修改成员列表就行了
        LnkgLabelExport labelItem = mLabelList.get(childPosition);
        if (null == labelItem.devMembers) {
            labelItem.devMembers = new ArrayList<>();
        }

        // The toggle keeps devMembers and mSelectedLabel in step. Nothing is sent until the
        // confirm button is pressed.
        if (labelItem.devMembers.contains(mSn)) {
            // 存在sn，点击就移除
            labelItem.devMembers.remove(mSn);
            mSelectedLabel.remove(labelItem.id);
        } else {
            // 不存在sn，点击就添加
            labelItem.devMembers.add(mSn);
            mSelectedLabel.add(labelItem.id);
        }

        notifyDataChanged();
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_CREATE_LABEL:
                if (RESULT_OK == resultCode && data != null) {
                    String labelName = data.getStringExtra("label_name");
                    if (!TextUtils.isEmpty(labelName)) {
                        // 判断是否存在已经存在的编组，如果存在直接添加设备到该编组中
                        LnkgLabelExport labelItem = LabelHelper.getInstance().getCurCommunityLabelByName(labelName);

                        // An unknown name becomes a new local label with empty members; no server
                        // call is made here.
                        if (null == labelItem) {
                            labelItem = new LnkgLabelExport();
                            labelItem.name = labelName;
                            labelItem.devMembers = new ArrayList<>();
                        } else {
                            // The old row of an existing label is removed, and the loop breaks at
                            // once so the for-each stops before it iterates the changed list.
                            for (LnkgLabelExport item : mLabelList) {
                                if (item.id == labelItem.id) {
                                    mLabelList.remove(item);
                                    break;
                                }
                            }
                            labelItem = new LnkgLabelExport(labelItem);
                        }

                        if (!labelItem.devMembers.contains(mSn)) {
                            labelItem.devMembers.add(mSn);
                        }
                        mSelectedLabel.add(labelItem.id);
                        // The created or re-added label goes to the top of the list, already
                        // containing mSn and marked selected.
                        mLabelList.add(0, labelItem);

                        notifyDataChanged();
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int callback_handle) {
        Log.Activity.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, callback_handle));

        super.CallbackHandler(event, obj_handle, callback_handle);
        switch (event) {
            case CLib.LA_HOME_CHANGED:
                // 编组列表变化
                refreshUI(true);
                break;

            case CLib.LA_LABEL_BIND_SUCCESS:
                // 绑定成功
                AlertToast.showAlert(this, getString(R.string.label_bind_success));
                // The dialog is closed before finish so it does not outlive the activity.
                mLoadingDialog.dismiss();
                finish();
                break;

            case CLib.LA_LABEL_BIND_FAILED:
                // 绑定失败
                mBtnSure.setEnabled(true);
                AlertToast.showAlert(this, getString(R.string.label_bind_fail));
                mLoadingDialog.dismiss();
                break;

            default:
                break;
        }
    }

    /**
     * Returns true in every case.
     */
    private boolean existSnInSelectedLabel(){
        return true;
    }
}
