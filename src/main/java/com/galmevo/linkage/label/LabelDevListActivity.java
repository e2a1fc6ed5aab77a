/*
 * Shows the devices of a label and, in selection mode, submits the chosen devices as that label's
 * members. Item model 1 adds a Complete title button. That button finds the label by id or name,
 * or makes a new one, fills in the name and the selected serial numbers, and submits it through
 * LinkageManager while a loading dialog waits. CallbackHandler then reports success or failure. On
 * success it sets RESULT_OK and finishes, which the create/edit screen uses to close itself. The
 * empty view's texts depend on the mode, and tapping it opens a selection screen when a label id
 * is known.
 */
package com.galmevo.linkage.label;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.blankj.utilcode.util.ToastUtils;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgLabelExport;
import com.galmevo.rf.hutlon.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 联动标签中（或新创建的标签）设备列表界面
 *
 */
public class LabelDevListActivity extends BaseDevListActivity{
	private LoadingDialog mLoadingDialog = null;

	/**
	 * From the "label_name" extra; it becomes the submitted label's name and is passed on to
	 * nested selection screens.
	 */
	private String mLabelName = null;

	// 标签为编辑保存，传入true
	private boolean isEditLabel = false;

	@Override
	protected void initTitleView(int itemModel) {
		setTitleVisibility(true);
		// Only item model 1 gets the Complete button; the other models just show the title.
		if(itemModel == 1){
			//添加确认按钮
			addTitleButton(getString(R.string.common_complete), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickMakeSure();
				}
			});
		}
	}

	@Override
	protected void takeBundleParams(Bundle bundle) {
		mLabelName = bundle.getString("label_name");
		// Defaults to false when the extra is missing, which picks the create texts for the
		// loading tip and toasts.
		isEditLabel = bundle.getBoolean("is_edit");
	}

	@Override
	protected int obtainEmptyViewIconRid() {
		return R.drawable.ic_no_history;
	}

	@Override
	protected String obtainEmptyViewTips() {
		// 查看联动标签 && 暂无设备 显示文字提示
		if(mItemModel == 1){
			// Model 1 shows only a tip with no description; other models also show the not-added
			// description.
			return getString(R.string.label_no_device_select);
		}

		return getString(R.string.label_not_add_device);
	}

	@Override
	protected String obtainEmptyViewDesc() {
		// 查看联动标签 && 暂无设备 显示文字提示
		if(mItemModel == 1){
			// 选择设备模式下不显示文字描述
			return "";
		}

		return getString(R.string.label_not_add_device_desc);
	}

	@Override
	protected boolean handleEmptyViewClick(View v) {
		// 已有标签时，点击空视图进入设备选择
		if(mLabelId > 0){
			// Opens another instance in selection mode with edit texts; it is started without a
			// result code, so its RESULT_OK does not close this screen.
			Intent devListIntent = new Intent(LabelDevListActivity.this, LabelDevListActivity.class);
			devListIntent.putExtra("model", LabelDevListAdapter.MODEL_LABEL_DEV_SELECT);
			devListIntent.putExtra("label_name", mLabelName);
			devListIntent.putExtra("label_id", mLabelId);
			devListIntent.putExtra("is_edit", true);
			startActivity(devListIntent);

			return true;
		}else {
			return false;
		}
	}

	@Override
	protected List<DevInfo> obtainShowDevs() {
		return null;
	}

	@Override
	protected String obtainTopTips() {
		return null;
	}

	@Override
	protected List<Long> obtainSeletedSn() {
		return null;
	}

	private void onClickMakeSure() {
		ToastUtils.showLong("功能正在开发中！");

		// Lookup is by id when one is known and by name otherwise; a new label is used when
		// neither lookup finds one.
		LnkgLabelExport labelSubmit = null;
		if(mLabelId > 0) {
			labelSubmit = LabelHelper.getInstance().getCurCommunityLabelById(mLabelId);
		}else {
			labelSubmit = LabelHelper.getInstance().getCurCommunityLabelByName(mLabelName);
		}

		if(labelSubmit == null) {
			labelSubmit = new LnkgLabelExport();
		}

		labelSubmit.name = mLabelName;
		// A null selection becomes an empty list, so a label is still submitted with no members.
		labelSubmit.devMembers = getAllSelectedSN();
		if(labelSubmit.devMembers == null) {
			labelSubmit.devMembers = new ArrayList<Long>();
		}
		// The return value is only logged; the outcome arrives later through CallbackHandler.
		int ret = LinkageManager.getInstance().setLabelOfCurCommunity(labelSubmit);
		Log.Activity.i("zzzz setLabelOfCurCommunity ret : " + ret);



		if (mLoadingDialog == null) {
			mLoadingDialog = LoadingDialog.getInstance(this);
			// The tip is chosen only when the dialog is first created, from whether the label is
			// being edited.
			if(isEditLabel) {
				mLoadingDialog.setLoadingTxt(R.string.label_edit_loading_tip);
			}else {
				mLoadingDialog.setLoadingTxt(R.string.label_create_loading_tip);
			}
		}
		mLoadingDialog.show(getBaseView());
	}

	@Override
	public void onBackPressed() {
		// This screen's own dialog is cleared so that the next submit creates a new one. Failing
		// that, the shared instance is dismissed after setHandler. Only when neither is showing
		// does the press leave the screen.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}else {
			if(LoadingDialog.getInstance(this).isShowing()) {
				setHandler();
				LoadingDialog.getInstance(LabelDevListActivity.this).dismiss();
			}else{
				super.onBackPressed();
			}
			
		}
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int callback_handle) {
		Log.Activity.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, callback_handle));

		super.CallbackHandler(event, obj_handle, callback_handle);
		switch (event) {
			case CLib.LA_LABEL_ADD_SUCCESS:    // 标签操作成功

				if(isEditLabel) {
					AlertToast.showAlert(LabelDevListActivity.this, getString(R.string.label_edit_success));
				}else {
					AlertToast.showAlert(LabelDevListActivity.this, getString(R.string.label_create_success));
				}

				if (mLoadingDialog != null) {
					mLoadingDialog.dismiss();
				}

				// The create/edit screen checks for this result in onActivityResult to close
				// itself.
				setResult(Activity.RESULT_OK);
				finish();
				break;

			// On failure the dialog closes but the screen stays, so the selection can be submitted
			// again.
			case CLib.LA_LABEL_ADD_FAILED:    // 标签操作失败
				if(isEditLabel) {
					AlertToast.showAlert(LabelDevListActivity.this, getString(R.string.label_edit_fail));
				}else {
					AlertToast.showAlert(LabelDevListActivity.this, getString(R.string.label_create_fail));
				}

				if (mLoadingDialog != null) {
					mLoadingDialog.dismiss();
				}

				break;
			default:
				break;
		}
	}

}
