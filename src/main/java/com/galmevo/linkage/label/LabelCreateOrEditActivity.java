/*
 * Collects a label name, checks it against the current community's labels, and then either submits
 * the label at once or opens device selection, depending on the "from" and "type" extras. The
 * extras are read in onCreate, initSubView looks up and configures the views, and onStart reloads
 * the label list each time the screen is shown. The button click goes through
 * baseViewOnClickListerCallBack to onClickNext. A submission's outcome arrives later as an event
 * in CallbackHandler, which either returns the name to the label list or moves on to device
 * selection. A RESULT_OK from device selection closes this screen as well.
 */
package com.galmevo.linkage.label;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgLabelExport;
import com.galmevo.linkage.family.ClearableLinedEditText;
import com.galmevo.rf.hutlon.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签创建界面
 *
 */
public class LabelCreateOrEditActivity extends BaseActivity{

	// 标签创建/修改页面入口类型
	public static final int FROM_LABEL_TAB = 0xff;   // 来自标签页
	/**
	 * Compared with the "from" extra: from the tab the button means Next and leads to device
	 * selection; from the list it means OK, submits the label directly and returns the name.
	 */
	public static final int FROM_LABEL_LIST = 0xee; // 来自标签列表
	
	
	// 输入类型
	public static final int TYPE_UNKNOW = 0;        // 未知
	public static final int TYPE_CREATE_LABLE_NAME = 1;  // 新建标签，需要先输入标签名称
	public static final int TYPE_EDIT_LABLE_NAME = 2;          // 修改已存在的标签名称

	/**
	 * Both device-selection launches use this code, and onActivityResult only finishes on this
	 * code together with RESULT_OK.
	 */
	private static final int REQUEST_CODE_DEVICE_SELECT = 0x88;
	
	// 标签输入框
	private ClearableLinedEditText  mClEtName = null;
	// 提示文字
	private TextView    mTxtLabelTips = null;
	// 下一步按钮、确定按钮
	private Button  mBtnNextOrOk = null;

	// 当前社区的标签列表
	private List<LnkgLabelExport> mCurLabelList = new ArrayList<LnkgLabelExport>();

	// 入口为修改时，当前标签名称
	private String mCurLabelName = "";

	private long mSn = 0L;

	/**
	 * Id of the label being edited, used in onClickNext to decide between submitting a new label
	 * and opening device selection in edit mode.
	 */
	private short mLabelId = 0;

	// 进入页面类型
	private int mType = 0;

	// 标签修改、创建入口页面
	private int mFrom = 0xff;

	/**
	 * Created on the first submit and reused after that, so its loading text is the one set at
	 * creation.
	 */
	private LoadingDialog mLoadingDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before the base onCreate and layout setup, so mType, mFrom and the
		// label name are set before any view setup.
		getExtrasData();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lable_create_edit);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every return to the screen, so the duplicate check always uses the latest
		// labels.
		refreshUI();
	}

	/**
	 * Returns true when the input exactly matches any current label name (case-sensitive). In edit
	 * mode the label's own unchanged name is not a conflict: when editing "Hall", typing "Hall"
	 * gives false, while typing "Desk" when "Desk" exists gives true.
	 */
	private boolean labelExist(String inputLabel) {
		if(mType == TYPE_EDIT_LABLE_NAME && mCurLabelName.equals(inputLabel)) {
			return false;
		}

		for(LnkgLabelExport label : mCurLabelList) {
			if(label.name.equals(inputLabel)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Copies the labels into the local list and leaves it empty when the manager returns null. It
	 * always returns true, so refreshUI always goes on.
	 */
	private boolean initData(){
		mCurLabelList.clear();
		List<LnkgLabelExport> labelList = LinkageManager.getInstance().getCurCommunityLabels();
		if(labelList != null && !labelList.isEmpty()) {
			mCurLabelList.addAll(labelList);
		}

		return true;
	}
	
	private void initView(){
		String hint = getString(R.string.label_hint);
		mClEtName.setHint(hint);
		mClEtName.setTextSize(16);
		// Names are limited to 24 characters, with the length counter and clear button always
		// shown.
		mClEtName.setLengthLimitEnable(true);
		mClEtName.setAlwaysShowLenAndClear(true);
		mClEtName.setMaxLength(24);
		mClEtName.setTextLenVisible(true);
		mClEtName.setTextLenColor(getResources().getColor(R.color.label_create_limit_length));
		// 修改编辑框颜色和位置
		EditText editText = mClEtName.getEditText();
		editText.setTextColor(getResources().getColor(R.color.black_60));
		editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		mClEtName.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
			@Override
			public void onTextChange(String text, boolean isSetText) {
				// The button is enabled only for non-empty text, and the duplicate tip updates on
				// every change; the text checked here is not trimmed.
				if(TextUtils.isEmpty(text)) {
					mBtnNextOrOk.setEnabled(false);
				}else {
					mBtnNextOrOk.setEnabled(true);
				}

				if (labelExist(text)) {
					mTxtLabelTips.setVisibility(View.VISIBLE);
				} else {
					mTxtLabelTips.setVisibility(View.INVISIBLE);
				}
			}
		});

		// Any type other than create or edit closes the screen.
		if(mType == TYPE_CREATE_LABLE_NAME) {
			setTitle(getString(R.string.label_create));
			mClEtName.setText("");
		}else if(mType == TYPE_EDIT_LABLE_NAME){
			setTitle(getString(R.string.label_edit));
			mClEtName.setText(mCurLabelName);
		}else {
			finish();
		}

		if(mFrom == FROM_LABEL_TAB) {
			mBtnNextOrOk.setText(getString(R.string.common_next));
		}else if(mFrom == FROM_LABEL_LIST) {
			mBtnNextOrOk.setText(getString(R.string.common_ok));
		}
	}
	
	private void refreshUI(){
		if(initData()){
			EditText editText = mClEtName.getEditText();
			// Strips surrounding whitespace from the field and puts the cursor at the end.
			editText.setText(editText.getText().toString().trim());
			editText.setSelection(editText.getText().length());
		}
	}
	
	private void getExtrasData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mSn = bundle.getLong("sn");
			mType = bundle.getInt("type");
			mFrom = bundle.getInt("from");
			mLabelId = bundle.getShort("label_id");
			mCurLabelName = bundle.getString("label_name");
		}
	}
	
	
	@Override
	public void onBackPressed() {
		// A first back press only hides the loading dialog; a later one leaves the screen.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}else {
			super.onBackPressed();
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		// The views must be found before initView, which configures them and sets the button
		// listener.
		mClEtName = (ClearableLinedEditText) subFindViewById(R.id.clearable_create_label_name);
		mBtnNextOrOk = (Button) subFindViewById(R.id.btn_label_next_or_ok);
		mTxtLabelTips = (TextView) subFindViewById(R.id.txt_label_name_tips);

		initView();
		setOnClickListner(mBtnNextOrOk);
	}

	/**
	 * 带上标签名称返回标签列表页面
	 */
	private void goBackToLabelList() {
		Intent intent = new Intent();
		// The caller reads the new name from the "label_name" extra.
		intent.putExtra("label_name", mCurLabelName);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	private void gotoDeviceSelect() {
		// Passes the label's id only when a label with this name already exists; otherwise the
		// device list gets no "label_id".
		LnkgLabelExport label = LabelHelper.getInstance().getCurCommunityLabelByName(mCurLabelName);
		Intent devListIntent = new Intent(LabelCreateOrEditActivity.this, LabelDevListActivity.class);
		devListIntent.putExtra("model", LabelDevListAdapter.MODEL_LABEL_DEV_SELECT);
		devListIntent.putExtra("label_name", mCurLabelName);
		if (label != null) {
			devListIntent.putExtra("label_id", label.id);
		}
		startActivityForResult(devListIntent, REQUEST_CODE_DEVICE_SELECT);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Hides the shared loading dialog so it does not stay up while the screen is stopped.
		LoadingDialog.getInstance(this).dismiss();
	}

	private void onClickNext(){
		// Trimmed, so "  Hall " is checked and saved as "Hall"; empty input does nothing.
		String inputText = mClEtName.getEditText().getText().toString().trim();
		if (TextUtils.isEmpty(inputText)) {
			return ;
		}
		if (labelExist(inputText)) {      // 是否与已有标签重名
			AlertToast.showAlert(LabelCreateOrEditActivity.this, getString(R.string.label_create_exist));
			return ;
		}

		// Stored before any branch so that goBackToLabelList and gotoDeviceSelect use the new
		// name.
		mCurLabelName = inputText;

		LnkgLabelExport label = new LnkgLabelExport();
		label.name = mCurLabelName;
		// From the list, a label with only a name is submitted and the loading dialog waits for
		// CallbackHandler. From the tab, edit mode resubmits only when the id is unknown and
		// otherwise opens device selection with "is_edit". Create mode opens device selection
		// without submitting.
		if(mFrom == FROM_LABEL_LIST) {
			LinkageManager.getInstance().setLabelOfCurCommunity(label);
		
			if (mLoadingDialog == null) {
				mLoadingDialog = LoadingDialog.getInstance(this);
				mLoadingDialog.setLoadingTxt(R.string.label_create_loading_tip);
			}
			mLoadingDialog.show(getBaseView());
		}else if(mFrom == FROM_LABEL_TAB) {
			if(mType == TYPE_EDIT_LABLE_NAME) {
				Intent devListIntent = new Intent(LabelCreateOrEditActivity.this, LabelDevListActivity.class);
				devListIntent.putExtra("model", LabelDevListAdapter.MODEL_LABEL_DEV_SELECT);
				devListIntent.putExtra("label_name", mCurLabelName);

				LnkgLabelExport labelSubmit = LabelHelper.getInstance().getCurCommunityLabelById(mLabelId);
				if (labelSubmit == null) {
					labelSubmit = new LnkgLabelExport();
					labelSubmit.name = mCurLabelName;
					LinkageManager.getInstance().setLabelOfCurCommunity(labelSubmit);

					if (mLoadingDialog == null) {
						mLoadingDialog = LoadingDialog.getInstance(this);
						mLoadingDialog.setLoadingTxt(R.string.label_create_loading_tip);
					}
					mLoadingDialog.show(getBaseView());
				}else {
					devListIntent.putExtra("label_id", mLabelId);
					devListIntent.putExtra("is_edit", true);
					startActivityForResult(devListIntent, REQUEST_CODE_DEVICE_SELECT);
				}
			}else if(mType == TYPE_CREATE_LABLE_NAME) {
				gotoDeviceSelect();
			}
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		switch (v.getId()) {
		case R.id.btn_label_next_or_ok:
			onClickNext();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The device screen returns RESULT_OK after a successful submit, so both screens close
		// together.
		if(requestCode == REQUEST_CODE_DEVICE_SELECT && resultCode == Activity.RESULT_OK) {
			finish();	
		}
	}


	@Override
	protected void CallbackHandler(int event, int obj_handle, int callback_handle) {
		Log.Activity.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event,
			obj_handle, callback_handle));

		super.CallbackHandler(event, obj_handle, callback_handle);
		switch (event) {
		case CLib.LA_LABEL_ADD_SUCCESS:    // 标签操作成功
			AlertToast.showAlert(LabelCreateOrEditActivity.this, getString(R.string.label_create_success));
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}

			// Only create mode moves on after success; in edit mode the screen stays open after
			// the toast.
			if(mType == TYPE_CREATE_LABLE_NAME) {
				if(mFrom == FROM_LABEL_LIST) {          // 新建完成退回标签列表页面
					goBackToLabelList();
				}else {                                 // 进入标签设备选择页面
					// 非标签列表
					gotoDeviceSelect();
				}
			}
			break;
			
		// On failure the screen stays open, so the user can change the name and try again.
		case CLib.LA_LABEL_ADD_FAILED:    // 标签操作失败

			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}

			AlertToast.showAlert(LabelCreateOrEditActivity.this, getString(R.string.label_create_fail));
			break;
			default:
			    break;
		}
	}

}
