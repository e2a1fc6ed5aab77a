/*
 * Lists the current community's labels in a swipeable expandable list and lets the user open, edit
 * or delete them. On each resume the labels are reloaded from LinkageManager into mLabelList, and
 * the list adapter is either built or told to repaint. A tap on a row opens the label's device
 * list. The adapter's slide buttons come back through onItemClick, which picks edit or delete by
 * the button's caption. A delete removes the row at once, then holds off event-driven reloads for
 * three seconds before a posted reload brings in fresh data.
 */
package com.galmevo.linkage.label;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.SwipeListView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgLabelExport;

import java.util.ArrayList;
import java.util.List;

public class LabelTabListActivity extends BaseActivity implements ExpandableListView.OnChildClickListener, BaseSwipeAdapter.OnSwipeItemClickListener<LnkgLabelExport> {
    /**
     * 3 * 1000 = 3000 ms, the length of the window after a delete before the list is reloaded.
     */
    private static final int DELETE_DELAY_REFRESH_TIME = 3* 1000;
    private SwipeListView mSwipList = null;
    private LabelTabListAdapter mLabelAdapter = null;
    /**
     * True from a delete until its posted reload runs; during this window CallbackHandler skips
     * the refresh it would otherwise do on home or info changes.
     */
    private boolean isDeleteDelay = false;
    private Handler mHandler = new Handler();
    private RelativeLayout mRlEmptyView = null;
    private TextView mTxtEmptyTips = null;
    private TextView mTxtEmptyDesc = null;
    private ImageView mImgVEmptyIcon = null;

    /**
     * Shared with the adapter when it is first created; it is cleared and refilled in place rather
     * than replaced, so the reference handed to the adapter stays the same object.
     */
    private List<LnkgLabelExport> mLabelList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_list);

        setTitleVisibility(false);

    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshUI();

    }

    /**
     * 重新获取数据并刷新UI
     */
    private void refreshUI() {
        // initData returns true on every path, so each call ends in a repaint.
        if (initData()) {
            notifyDataChanged();
        }
    }

    private boolean initData() {
        // Cleared first, so a null or empty result from LinkageManager leaves the list empty, and
        // the empty view set in initSubView is shown.
        mLabelList.clear();
        List<LnkgLabelExport> labels = LinkageManager.getInstance().getCurCommunityLabels();
        if (labels != null && !labels.isEmpty()) {
            mLabelList.addAll(labels);
        }
        return true;
    }

    private void notifyDataChanged() {
        if (mLabelAdapter == null) {
            // The first call builds the adapter on mSwipList, which initSubView must already have
            // assigned; later calls reuse the adapter.
            mLabelAdapter = new LabelTabListAdapter(this, mLabelList);
            mLabelAdapter.setSwipeListView(mSwipList);
            mLabelAdapter.setUnScrollPos(mLabelAdapter.getAllItemCount());
            mLabelAdapter.setOnChildSwipeItemClickListener(this);
            mSwipList.setAdapter(mLabelAdapter);
        }else {
            // Reset on each refresh because the item count changes after a reload or a delete.
            mLabelAdapter.setUnScrollPos(mLabelAdapter.getAllItemCount());
            mLabelAdapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void initSubView() {
        super.initSubView();
        mSwipList = (SwipeListView) subFindViewById(R.id.SwipeListView_label_list);
        mRlEmptyView = (RelativeLayout) subFindViewById(R.id.rl_label_empty_view);
        mTxtEmptyTips = (TextView) subFindViewById(R.id.txt_label_empty_tip);
        mTxtEmptyDesc = (TextView) subFindViewById(R.id.txt_label_empty_desc);
        mImgVEmptyIcon = (ImageView) subFindViewById(R.id.imgv_label_empty_icon);
        mImgVEmptyIcon.setImageResource(R.drawable.ic_no_history);
        mImgVEmptyIcon.setColorFilter(getResources().getColor(R.color.label_search_icon));
        mTxtEmptyTips.setText(getString(R.string.label_not_add_label));
        mTxtEmptyDesc.setText(getString(R.string.label_not_add_label_desc));

        // With no labels, the list shows the empty layout, and tapping it opens the create-label
        // page.
        mSwipList.setEmptyView(mRlEmptyView);
        mSwipList.setOnChildClickListener(this);
        mRlEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.showCreateLabelPage(LabelTabListActivity.this);
            }
        });

    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, final int childPosition, long id) {
        // A tap while a row's slide menu is open only closes the menu and consumes the click, so
        // the user does not also navigate.
        if (mSwipList.isPreSwiped()) {
            mSwipList.cancelSwipe();
            return true;
        } else {
            // childPosition indexes mLabelList directly, which relies on the adapter showing this
            // list in the same order within its group.
            final LnkgLabelExport label = mLabelList.get(childPosition);
            Log.Activity.i("zzzz label item click,label Name:" + label.name + " ,id=" + (int) label.id);

            Intent intent = new Intent(this, LabelDevListActivity.class);
            intent.putExtra("model", LabelDevListAdapter.MODEL_LABEL_DEV_LIST);
            intent.putExtra("label_id", label.id);
            intent.putExtra("label_name", label.name);
            intent.putExtra("title", label.name);
            startActivity(intent);
        }
        return true;
    }


    @Override
    public void onItemClick(final LnkgLabelExport slideItem, int SlideIndex, String operate) {
        mSwipList.cancelSwipe();
        Log.Activity.i("zzz label tab slide,label Id:" + (int) slideItem.id + ",label Name :" + slideItem.name + ",Operate:" + operate);
        // The action is chosen by comparing the tapped button's trimmed caption with these string
        // resources, so the slide captions in the row layout must match them exactly.
        if (getString(R.string.common_edit).equals(operate)) {  // 编辑标签
            Intent intent = new Intent(this, LabelCreateOrEditActivity.class);
            intent.putExtra("type", LabelCreateOrEditActivity.TYPE_EDIT_LABLE_NAME);
            intent.putExtra("from", LabelCreateOrEditActivity.FROM_LABEL_TAB); //255用作标签管理页面打开编辑标签页面
            intent.putExtra("label_id", slideItem.id);
            intent.putExtra("label_name", slideItem.name);
            startActivity(intent);

        } else if (getString(R.string.common_del_dev).equals(operate)) {// 删除标签
            LinkageManager.getInstance().delLableOfCurCommunity(slideItem.id);
            // The row is removed right away, before LA_LABEL_DEL_SUCCESS or LA_LABEL_DEL_FAILED
            // arrives.
            mLabelList.remove(slideItem);
            notifyDataChanged();

            // 延迟一段时间后再按最新数据刷新列表
            isDeleteDelay = true;
            // Each delete posts its own runnable, and the first one to fire clears the flag. For
            // example, with deletes 1 s apart, refreshes resume 3 s after the first delete.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isDeleteDelay = false;
                    refreshUI();
                }
            }, DELETE_DELAY_REFRESH_TIME);

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, not key repeats, sends the app to the background instead of
        // finishing this activity; repeats fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            gotoBackground();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void CallbackHandler(int event, int obj_handle, int callback_handle) {
        Log.Activity.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
                event, obj_handle, callback_handle));
        // The base class handles the event first; the switch below adds this screen's reactions.
        super.CallbackHandler(event, obj_handle, callback_handle);

        switch (event) {

            case CLib.UE_INFO_MODIFY:
            case CLib.LA_HOME_CHANGED: // 设备变化时刷新列表
                // Skipped during the delete window, so a reload of not-yet-updated data could not
                // bring back the label just removed locally.
                if (!isDeleteDelay) {
                    refreshUI();
                }
                break;

            case CLib.LA_LABEL_DEL_SUCCESS: // 删除标签成功
                AlertToast.showAlert(this, getString(R.string.label_delete_success));
                break;
            case CLib.LA_LABEL_DEL_FAILED: // 删除标签失败
                AlertToast.showAlert(this, getString(R.string.label_delete_fail));
                // A reload after a failure restores the label that was removed from the list when
                // the delete started.
                refreshUI();
                break;
        }
    }
}
