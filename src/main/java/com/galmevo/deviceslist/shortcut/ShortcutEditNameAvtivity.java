/*
 * Lets the user name a quick button and saves it: the rule JSON from ShortcutEditActivity gets its
 * name fields replaced, then is submitted through LinkageManager for the current community. A zero
 * return only means the request was accepted. The page then shows a loading dialog with a
 * 30-second timeout and waits for CallbackHandler. On success, CallbackHandler finishes this page
 * and the device selection page; on failure, it re-enables the finish button.
 */
package com.galmevo.deviceslist.shortcut;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.clib.CLib;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgShortcutExport;
import com.galmevo.linkage.family.ClearableLinedEditText;
import com.galmevo.linkage.family.LinkageCommunityUtils;
import com.galmevo.rf.hutlon.view.LoadingDialog;

/**
 * 快捷按钮的编辑按钮名称页面
 */
public class ShortcutEditNameAvtivity extends BaseActivity {
	/**
	 * Seconds; showLoadingDialog multiplies by 1000L, giving 30000 ms.
	 */
	public static final int DEF_TIME_OUT = 30;
	public static final int MSG_TIME_OUT = 20001;
	public static final int MSG_SUCCESS = 20002;
	/**
	 * Sent when the button has no bound rule, so a new rule is created instead of an existing one
	 * replaced.
	 */
	private static final int NEW_RULE_ID = 0;
	private static final String JSON_KEY_NAME = "module_name";
	private static final String JSON_KEY_DESC = "desc";

	private ClearableLinedEditText mEtName;
	private Button mBtnFinish;
	private LoadingDialog mLoadingDialog = null;
	private int mBtnIndex;
	private String mRuleJson;
	private String mName;
	private LnkgShortcutExport mShortcut;

	/**
	 * Any message re-enables Finish and closes the dialog; only a timeout also shows the failure
	 * toast.
	 */
	private Handler mDialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_TIME_OUT) {
				AlertToast.showShortAlert(ShortcutEditNameAvtivity.this, getString(R.string.common_fail));
			}
			mBtnFinish.setEnabled(true);
			dismissLoadingDialog();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtras();
		setContentView(R.layout.activity_shortcut_edit_name);
	}

	private void getExtras() {
		Bundle bundle = getIntent().getExtras();
		if(null != bundle) {
			mBtnIndex = bundle.getInt("ButtonIndex");
			mRuleJson = bundle.getString("RuleJson");
		}
	}

	@Override
	protected void initSubView() {
		setTitle(getString(R.string.quick_btn_edit_title));
		mEtName = (ClearableLinedEditText) findViewById(R.id.clearable_quick_btn_edit_name);
		mBtnFinish = (Button) findViewById(R.id.btn_quick_btn_edit_name_finish);
		mEtName.setHint(getString(R.string.quick_btn_edit_name_hint));
		mEtName.setAlwaysShowLenAndClear(true);
		mEtName.getEditText().setGravity(Gravity.LEFT);
		setSubViewOnClickListener(mBtnFinish);
		// mName follows the field, and Finish is enabled only for non-empty text, so a blank name
		// cannot be submitted.
		mEtName.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
			@Override
			public void onTextChange(String text, boolean isEditing) {
				mName = text;
				if(TextUtils.isEmpty(mName)) {
					mBtnFinish.setEnabled(false);
				}else {
					mBtnFinish.setEnabled(true);
				}
			}
		});
		mBtnFinish.setEnabled(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume to prefill an existing name and to learn whether a bound rule id
		// should be reused.
		mShortcut = LinkageCommunityUtils.getShortcutInCurCommunity(mBtnIndex - 1);
		if(null != mShortcut && !TextUtils.isEmpty(mShortcut.name)) {
			mEtName.setText(mShortcut.name);
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if(TextUtils.isEmpty(mName)) {
			AlertToast.showShortAlert(this, getString(R.string.quick_btn_edit_name_hint));
			return;
		}
		if(MyUtils.isFastDoubleClick()) {
			return;
		}
		try {
			// module_name is replaced only if present, and desc only along with it; a null parse
			// result makes toJSONString throw, and the catch shows the failure toast.
			JSONObject jsonObject = JSON.parseObject(mRuleJson);
			if(null != jsonObject && jsonObject.containsKey(JSON_KEY_NAME)) {
				jsonObject.put(JSON_KEY_NAME, mName);
				if(jsonObject.containsKey(JSON_KEY_DESC)) {
					jsonObject.put(JSON_KEY_DESC, mName);
				}
			}
			String finalRuleJson = jsonObject.toJSONString();
			Log.Activity.d("--debug finalRuleJson:"+finalRuleJson);

			int ret;
			// Passes the 1-based button number, unlike the mBtnIndex - 1 lookup in onResume; a
			// bound shortcut keeps its bindRuleId so its rule is updated.
			if(null != mShortcut && mShortcut.isBound) {
				ret = LinkageManager.getInstance().setShortcutOfCurCommunity(mBtnIndex, mName, mShortcut.bindRuleId, finalRuleJson);
			}else {
				ret = LinkageManager.getInstance().setShortcutOfCurCommunity(mBtnIndex, mName, NEW_RULE_ID, finalRuleJson);
			}
			Log.Activity.d("--debug setShortcutOfCurCommunity ret:"+ret);

			// Finish stays disabled until a callback or the timeout re-enables it, preventing a
			// second submission.
			if(ret == 0) {
				showLoadingDialog();
				mBtnFinish.setEnabled(false);
			}else if(ret == 8){
				AlertToast.showShortAlert(this, getString(R.string.common_fail));
			}else {
				AlertToast.showShortAlert(this, getString(R.string.common_fail));
			}
		}catch(Exception e) {
			Log.Activity.d("--debug setShortcut exception:"+e.getMessage());
			AlertToast.showShortAlert(this, getString(R.string.common_fail));
		}
	}

	private void showLoadingDialog() {
		if(null == mLoadingDialog) {
			mLoadingDialog = LoadingDialog.getInstance(this);
		}
		mLoadingDialog.show(getBaseView(), "");
		// DEF_TIME_OUT is in seconds
		mDialogHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, DEF_TIME_OUT * 1000L);
	}

	private void dismissLoadingDialog() {
		if(null != mLoadingDialog) {
			mLoadingDialog.dismiss();
		}
		mDialogHandler.removeMessages(MSG_TIME_OUT);
		mDialogHandler.removeMessages(MSG_SUCCESS);
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		switch (event) {
			// shortcut set successfully
			case CLib.LA_SHORTCUT_ADD_SUCCESSD:
				// Dismissing first removes the pending timeout so no failure toast appears after
				// success.
				dismissLoadingDialog();
				mDialogHandler.sendEmptyMessage(MSG_SUCCESS);
				ActivityManagement.getInstance().finishActivity(ShortcutEditActivity.class);
				this.finish();
				break;

			// shortcut set failed
			case CLib.LA_SHORTUT_ADD_FAILED:
				mBtnFinish.setEnabled(true);
				dismissLoadingDialog();
				AlertToast.showShortAlert(this, getString(R.string.common_fail));
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// While the dialog shows, Back only closes it; the timeout message stays queued and still
		// fires later.
		if(null != mLoadingDialog && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Drops queued messages so the handler never touches views after destroy.
		mDialogHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
