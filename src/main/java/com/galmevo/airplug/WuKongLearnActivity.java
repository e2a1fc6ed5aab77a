/*
 * Lets the user name a key on an air-conditioner plug and then either learn a remote code for it
 * or save the device's current state as a snapshot key. Intent extras supply the device handle,
 * the key id (0 for a new key), the action and whether a code must be learned. getExtraData
 * resolves these against the device before the layout is built, and initSubView fills the name
 * field and shows either the state panel or the hint. The next button sends the name through CLib;
 * for a new learned key the page waits for device callbacks, finds the new key id by comparing key
 * lists, and then opens WuKongLearnWaitActivity. Back stops a learn already tied to a received key
 * id.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.AirPlugKeyStat;
import com.ixnezo.clib.AirPlugNoScreenKeyInfo;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomProgressBarDialog;
import com.galmevo.linkage.family.ClearableLinedEditText;
import com.galmevo.linkage.menu.ViewSizeUtils;

public class WuKongLearnActivity extends BaseActivity
{
	private View snapShotTitleContainer;

	private TextView powerTv;
	private TextView modeTv;
	private TextView tempTv;
	private TextView speedTv;
	private TextView fanTv;
	
	private ClearableLinedEditText mEtFamilyName;

	private Button mNextStepButton;
	private TextView suggestTv;

	private int handle;
	
	/**
	 * 0 means a new key is being added; any other value is looked up among the device's keys in
	 * getExtraData.
	 */
	private byte key_id;
	private boolean needLearnCode;
	
	// 257: learn a key, 513: snapshot of the current state
	private int action;
	/**
	 * Chosen from action in getExtraData (16 for snapshot, 33 otherwise) and passed unchanged to
	 * ClAcSetKeyInfoV2.
	 */
	private byte flag;
	/**
	 * Only created for the snapshot action; in learn mode it stays null when passed to
	 * ClAcSetKeyInfoV2.
	 */
	private AirPlugKeyStat stat;
	private AirPlugNoScreenKeyInfo key;
	private DevInfo devInfo;
	private AirPlug airPlug;
	private CustomProgressBarDialog customProgressBarDialog;
	/**
	 * Id of a newly added key found by refreshReceiveKeyId; while nonzero, the next click opens
	 * the wait page directly instead of registering again.
	 */
	private byte receive_key_id;
	/**
	 * Compared by reference in refreshReceiveKeyId, so a replaced keys array on the device signals
	 * that the list changed.
	 */
	private AirPlugNoScreenKeyInfo[] oldKeys;
	/**
	 * Set when a new-key request is sent; refreshReceiveKeyId only looks for the new key while
	 * this is true.
	 */
	private boolean registKeyId = false;

	private String mSrcName;
	private String mInputName;

	public WuKongLearnActivity()
	{
	}

	private void getExtraData() {
		Bundle bundle = this.getIntent().getExtras();
		handle = bundle.getInt("handle");
		key_id = bundle.getByte("wukong.learn.KEY.id");
		// Without the extra, the page defaults to learn mode (257).
		action = bundle.getInt("wukong.learn.action.KEY", 257);
		needLearnCode = bundle.getBoolean("wukong.learn.code");
		
		devInfo = MyUtils.getDevByHandle(handle,isPhoneUser);
		if (devInfo != null && devInfo.airPlug != null) {
			airPlug = devInfo.airPlug;
			if(key_id != 0) {
				key = airPlug.findKeyInfoById(key_id);
			}
			if(action == 513){
				flag = 16;
				stat = new AirPlugKeyStat(airPlug);
			}else{
				flag = 33;
			}
			oldKeys = airPlug.keys;
		}
		// A missing device, or an existing key id that is not found, closes the page with an
		// offline message.
		if (airPlug == null || (key_id != 0 && key == null)) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_off_line));
            finish();
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Runs first so that action is known before the title is chosen below.
		getExtraData();
		setContentView(R.layout.activity_wukong_learn);
		
		if(this.action == 257){
			setTitle(getString(R.string.wukong_learn_page_title));
		}else{
			setTitle(getString(R.string.wukong_leanr_snapshot_page_title));
		}
	}

	@Override
	protected void initSubView()
	{
		super.initSubView();
		snapShotTitleContainer = subFindViewById(R.id.wukong_learn_container);

		powerTv = (TextView)subFindViewById(R.id.wukong_learn_mode_power_text);
		modeTv = (TextView)subFindViewById(R.id.wukong_learn_mode_text);
		tempTv = (TextView)subFindViewById(R.id.wukong_learn_mode_temp_text);
		speedTv = (TextView)subFindViewById(R.id.wukong_learn_mode_speed_text);
		fanTv = (TextView)subFindViewById(R.id.wukong_learn_mode_fan_text);
		
		mEtFamilyName = (ClearableLinedEditText)findViewById(R.id.wukong_learn_edit_name);

		mNextStepButton = (Button)subFindViewById(R.id.wukong_learn_next_step);
		suggestTv = (TextView) subFindViewById(R.id.wukong_learn_suggest);
		
		mEtFamilyName.setAlwaysShowLenAndClear(true);
		// Names are capped at 15 characters.
		mEtFamilyName.setMaxLength(15);
		ViewSizeUtils sizeUtils = ViewSizeUtils.getInstance();
		ImageView ivIcon = mEtFamilyName.getClearImageView();
		RelativeLayout.LayoutParams tmParams = (RelativeLayout.LayoutParams)ivIcon.getLayoutParams();
		tmParams.height = sizeUtils.getDesiredHeight(96);
		tmParams.width = sizeUtils.getDesiredWidth(96);
		ivIcon.setLayoutParams(tmParams);
		ivIcon.setColorFilter(this.getResources().getColor(R.color.black_50));
		
		TextView len = mEtFamilyName.getLenTextView();
		len.setTextColor(this.getResources().getColor(R.color.black_50));
		len.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		RelativeLayout.LayoutParams lenParams = (RelativeLayout.LayoutParams)len.getLayoutParams();
		lenParams.rightMargin = sizeUtils.getDesiredWidth(24);
		len.setLayoutParams(lenParams);
		
		
		EditText editText = mEtFamilyName.getEditText();
		len.setLayoutParams(lenParams);
		editText.setGravity(Gravity.LEFT);
		editText.setPadding(0, 0, 0, 0);
		editText.setTextColor(this.getResources().getColor(R.color.black_60));
		editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		
		// mInputName mirrors every edit; the click handler reads it instead of the field.
		mEtFamilyName.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
			
			@Override
			public void onTextChange(String text, boolean isFull) {
				mInputName = text;
			}
		});
		if(key != null && key.name != null){
			editText.setText(key.name);
			mInputName = key.name;
		}
		
		// Learn mode hides the state panel and shows the hint. Snapshot mode shows the panel only
		// when a code is needed and fills it from the device.
		if(action == 257){
			snapShotTitleContainer.setVisibility(View.GONE);
			suggestTv.setVisibility(View.VISIBLE);
			if(needLearnCode){
				mNextStepButton.setText(R.string.common_next);
			}
		}else{
			if(needLearnCode){
				snapShotTitleContainer.setVisibility(View.VISIBLE);
			}else{
				snapShotTitleContainer.setVisibility(View.GONE);
			}
			suggestTv.setVisibility(View.GONE);
			setCurDevStat();
		}
		// A new key gets a default name built from the current mode text followed by the
		// temperature text.
		if(key_id == 0 && airPlug != null){
			editText.setText(airPlug.modeToString(this) + airPlug.tempToString(this));
		}
		setSubViewOnClickListener(mNextStepButton);
	}
	
	
	private void setCurDevStat() {
		if (airPlug == null)
			return;
		
		powerTv.setText(airPlug.powerToString(this));
		modeTv.setText(airPlug.modeToString(this));
		tempTv.setText(airPlug.tempToString(this));
		speedTv.setText(airPlug.speedToString(this));
		fanTv.setText(airPlug.fanToString(this));
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		super.baseViewOnClickListerCallBack(v);
		// Clicks arriving after finish() has started are ignored.
		if (this.isFinishing()) return;

		if (v.getId() == R.id.wukong_learn_next_step) {
			if(TextUtils.isEmpty(mInputName)){
				AlertToast.showAlert(getApplicationContext(), getString(R.string.health_enter_name));
				return;
			}
			int ret = 0;
			if(action == 257){
				if(key_id != 0){
					// The name is sent only when it differs from the stored one. In learn mode
					// that result is only logged.
					if(key == null || key.name == null || !key.name.equals(mInputName)){
						ret = CLib.ClAcSetKeyInfo(handle, key_id, mInputName);
					}
					if(needLearnCode){
						showLearnWaitActivity(key_id);
					}else{
						showPageAlert(true);
						finish();
					}
				}else{//添加学习键
					// If a callback already reported the new key, go straight to the wait page.
					// Otherwise show a progress dialog and request a key with id 0, then wait in
					// refreshReceiveKeyId.
					if(receive_key_id != 0){
						showLearnWaitActivity(receive_key_id);
					}else{
						showProgressWaitDialog();
						registKeyId = true;
						ret = CLib.ClAcSetKeyInfoV2(handle, (byte)0, (mInputName), flag, stat);
					}
				}
			}else{//历史快照
				// Snapshot branch: the call result picks the toast, and the page closes only on
				// success (ret 0).
				if(key_id != 0){
					if(needLearnCode){
						ret = CLib.ClAcSetKeyInfoV2(handle, key_id, (mInputName), flag, stat);
					}else{
						if(key == null || key.name == null || !key.name.equals(mInputName)){
							ret = CLib.ClAcSetKeyInfo(handle, key_id, mInputName);
						}
					}
				}else{//添加快照
					ret = CLib.ClAcSetKeyInfoV2(handle, key_id, (mInputName), flag, stat);
				}
				showPageAlert(ret == 0);
				if(ret == 0){
					finish();
				}
			}
			Log.Activity.d("ClAcSetKeyInfoV2 ret="+ret);
		}
	}
	
	/**
	 * is_edit is passed as key_id != 0, so the wait page shows edit or create messages. Clearing
	 * both fields makes a later click register again and keeps stopLearn from targeting the
	 * handed-off key.
	 */
	private void showLearnWaitActivity(byte keyId) {
		WuKongLearnWaitActivity.showThisPage(this, handle, keyId,
				key_id != 0, mInputName);
		receive_key_id = 0;
		registKeyId = false;
	}
	
	/**
	 * An existing key uses the edit messages. For a new key, "XX" in the text is replaced by the
	 * name, e.g. name "Cool" gives the success text with "Cool" in place of XX.
	 */
	private void showPageAlert(boolean ok) {
		String msg = "";
		if(key_id != 0){
			msg = getString(ok ? R.string.wukong_edit_learn_key_success : R.string.wukong_edit_learn_key_failed);
		}else{
			if(ok){
				if(action == 257){
					msg = getString(R.string.wukong_learn_fuc_success).replace("XX", mInputName);
				}else{
					msg = getString(R.string.wukong_add_fuc_success).replace("XX", mInputName);
				}
			}else{
				msg = getString(R.string.wukong_create_fuc_failed).replace("XX", mInputName);
			}
		}
		AlertToast.showAlertCenter(this, msg);
	}

	/**
	 * Acts only in learn mode, after a request was sent and before a new id is known. The first
	 * key whose id matches no id in oldKeys is taken as the new one; e.g. old ids {1,2} and new
	 * ids {1,2,5} give 5.
	 */
	private void refreshReceiveKeyId() {
		if(action != 513
				&& receive_key_id == 0
				&& registKeyId){
			DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
			if(dev != null && dev.airPlug != null && dev.airPlug.keys != oldKeys){
				AirPlugNoScreenKeyInfo[] newKeys = dev.airPlug.keys;
				if (newKeys != null) {
					if (oldKeys != null) {
						boolean isNew = false;
						for (AirPlugNoScreenKeyInfo key : newKeys) {
							isNew = false;
							for (AirPlugNoScreenKeyInfo oldKey : oldKeys) {
								if (key.key_id == oldKey.key_id) {
									isNew = true;
									break;
								}
							}
							if (!isNew) {//新的学习键
								receive_key_id = key.key_id;
								oldKeys = newKeys;
								showLearnWaitActivity(receive_key_id);
								dismissProgressWaitDialog();
								break;
							}
						}
					} else {
						// With no earlier list, the first key's id is only recorded; the next
						// click then opens the wait page through the receive_key_id branch.
						receive_key_id = newKeys[0].key_id;
					}
				}
			}
		}
	}
	/**
	 * The dialog is created once and reused. Touching outside dismisses it without clearing
	 * registKeyId.
	 */
	private void showProgressWaitDialog() {
		if (customProgressBarDialog == null) {
			customProgressBarDialog = new CustomProgressBarDialog(this);
			customProgressBarDialog.setCanceledOnTouchOutside(true);
		}
		customProgressBarDialog.show();
	}
	private void dismissProgressWaitDialog() {
		if (customProgressBarDialog != null) {
			customProgressBarDialog.dismiss();
		}
	}
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no)
	{
		super.CallbackHandler(event, obj_handle, err_no);
		// Events for other devices are ignored.
		if(obj_handle != handle || isFinishing()) return;
		
		switch (event) {
		// Each of these events may carry an updated key list, so the new key is searched for
		// again.
		case CLib.UE_INFO_MODIFY:
		case CLib.SAE_LEARN_KEY_DEV_READY_OK:
		case CLib.SAE_LEARN_KEY_SUCCESSED:{
			refreshReceiveKeyId();
		} break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		stopLearn();
	}
	@Override
	protected void onBackBtnClick() {
		super.onBackBtnClick();
		stopLearn();
	}
	private void stopLearn(){
		if(receive_key_id != 0){
			CLib.ClAcStopLearnKey(handle, receive_key_id);
		}
	}
}
