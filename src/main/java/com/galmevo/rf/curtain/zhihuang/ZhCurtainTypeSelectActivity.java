/*
 * Lets the user pick a curtain motor's travel type and a style, writes that pair to one device or
 * to every handle in a group, and then opens the control page. At start the "handle" extra is
 * resolved either to an RF slave, wrapped in a virtual DevInfo, or to a plain device; that choice
 * also picks which CLib setter a single device gets. Clicking one of the two type rows or one of
 * the two style labels stores a byte and recolours the pair so the chosen one turns white. The OK
 * button stays disabled until both bytes have left -1, and on success the choices travel on in the
 * same extras bundle.
 */
package com.galmevo.rf.curtain.zhihuang;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/**
 * @file ZhCurtainTypeSelectActivity.java
 * @brief 窗帘类型选择界面
 */
public class ZhCurtainTypeSelectActivity extends BaseActivity {

	/** invalid param*/
	public static final int INVALID_PARAM = -1;
	
	/**
	 * Resolved from mHandle by refreshData; gives the title and is passed to checkStatus on login
	 * events, and may be null.
	 */
	private DevInfo mDev;
	/**
	 * Kept so gotoControlPage can add the selection keys to it and forward it to the next page.
	 */
	private Bundle mExtras;

	private RelativeLayout mLayoutUpDown;
	private RelativeLayout mLayoutLeftRigth;
	private TextView mTvUpDown;
	private TextView mTvUpDownDesc;
	private TextView mTvLeftRight;
	private TextView mTvLeftRightDesc;
	private TextView mTvCurtain;
	private TextView mTvScreen;	
	private Button mBtnOk;
	
	/**
	 * Starts at -1 (the int constant fits in a byte), so checkBtnEnable can tell that nothing has
	 * been chosen; the click handler stores 1 for up/down and 0 for left/right.
	 */
	private byte mType = INVALID_PARAM;
	private byte mStyle = INVALID_PARAM;
	/**
	 * Stays 0 when there are no extras or the "handle" key is missing.
	 */
	private int mHandle = 0;
	/**
	 * Set by refreshData; when true, a single device is written with ClZhMotorTypeSet instead of
	 * ClZhclSetType.
	 */
	private boolean isRFDev = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		setContentView(R.layout.activity_curtain_type_select);
	}
	
	private void getExtraData() {
		mExtras = getIntent().getExtras();
		if (null != mExtras) {
			mHandle = mExtras.getInt("handle");
			// Without extras, mDev stays null and initSubView falls back to the generic title.
			refreshData();
		}
	}

	private void refreshData() {
		// A Slave for this handle marks it as an RF slave, and its dev_info is wrapped under the
		// same handle; otherwise the handle is looked up as an ordinary device.
		Slave slave = (Slave) UserManager.getObjByHandle(mHandle, isPhoneUser);
		if (null != slave) {
			isRFDev = true;
			mDev = DevInfo.buildRFSlaveVirtualDevInfo(mHandle, slave.dev_info);
		} else {
			isRFDev = false;
			mDev = MyUtils.getDevByHandle(mHandle, isPhoneUser);
		}

	}

	@Override
	protected void initSubView() {
		// The device name is shown only for a single resolved device; group mode or an unresolved
		// device gets the list title.
		if (mDev != null && MyUtils.isArrayEmpty(mGroupHandles)) {
			setTitle(ZhCurtainDevUtils.getShowNameByType(mDev).toString());
		} else {
			setTitle(getString(R.string.curtain_dev_list_title));
		}
		
		mLayoutUpDown = (RelativeLayout) findViewById(R.id.rl_curtain_updown);
		mLayoutLeftRigth = (RelativeLayout) findViewById(R.id.rl_curtain_leftright);
		mTvUpDown = (TextView) findViewById(R.id.tv_curtain_type_updown);
		mTvUpDownDesc = (TextView) findViewById(R.id.tv_curtain_type_updown_desc);
		mTvLeftRight = (TextView) findViewById(R.id.tv_curtain_type_leftright);
		mTvLeftRightDesc = (TextView) findViewById(R.id.tv_curtain_type_leftright_desc);
		mTvCurtain = (TextView) findViewById(R.id.tv_curtain_style_curtain);
		mTvScreen = (TextView) findViewById(R.id.tv_curtain_style_screen);
		mBtnOk = (Button) findViewById(R.id.btn_curtain_sel_type_ok);

		setSubViewOnClickListener(mLayoutUpDown);
		setSubViewOnClickListener(mLayoutLeftRigth);
		setSubViewOnClickListener(mTvCurtain);
		setSubViewOnClickListener(mTvScreen);
		setSubViewOnClickListener(mBtnOk);
		
		// Only checkBtnEnable enables this, after both a type and a style are chosen.
		mBtnOk.setEnabled(false);
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		int id = v.getId();
		// Type and style are independent choices, so either one may be picked first and each can
		// be changed before OK.
		if (id == R.id.rl_curtain_updown) {
			// up/down type
			setSelectedType((byte) 1);
		} else if (id == R.id.rl_curtain_leftright) {
			// left/right type
			setSelectedType((byte) 0);
		} else if (id == R.id.tv_curtain_style_curtain) {
			setSelectedStyle((byte) 0);
		} else if (id == R.id.tv_curtain_style_screen) {
			setSelectedStyle((byte) 1);
		} else if (id == R.id.btn_curtain_sel_type_ok) {
			gotoControlPage();
		}
	}

	private void setSelectedType(byte type) {
		mType = type;
		// The selected row gets a white background and dark text, the other row gets a translucent
		// background and light text; a value other than 0 or 1 is stored but changes no colours
		// and does not re-check the button.
		if (1 == type) {
			mTvUpDownDesc.setTextColor(getResources().getColor(R.color.linkage_black_transparent_40));
			mTvUpDown.setTextColor(getResources().getColor(R.color.linkage_black_transparent_40));
			mTvLeftRightDesc.setTextColor(getResources().getColor(R.color.linkage_white_transparent_60));
			mTvLeftRight.setTextColor(getResources().getColor(R.color.linkage_white_transparent_60));
			mLayoutUpDown.setBackgroundColor(getResources().getColor(R.color.white));
			mLayoutLeftRigth.setBackgroundColor(getResources().getColor(R.color.linkage_black_transparent_40));
			checkBtnEnable();
		} else if (0 == type){
			mTvUpDownDesc.setTextColor(getResources().getColor(R.color.linkage_white_transparent_60));
			mTvUpDown.setTextColor(getResources().getColor(R.color.linkage_white_transparent_60));
			mTvLeftRightDesc.setTextColor(getResources().getColor(R.color.linkage_black_transparent_40));
			mTvLeftRight.setTextColor(getResources().getColor(R.color.linkage_black_transparent_40));
			mLayoutUpDown.setBackgroundColor(getResources().getColor(R.color.linkage_black_transparent_40));
			mLayoutLeftRigth.setBackgroundColor(getResources().getColor(R.color.white));
			checkBtnEnable();
		}
	}

	private void setSelectedStyle(byte style) {
		mStyle = style;
		if (0 == style) {
			mTvCurtain.setTextColor(getResources().getColor(R.color.linkage_black_transparent_40));
			mTvScreen.setTextColor(getResources().getColor(R.color.linkage_white_transparent_60));
			mTvCurtain.setBackgroundColor(getResources().getColor(R.color.white));
			mTvScreen.setBackgroundColor(getResources().getColor(R.color.linkage_black_transparent_40));	
			checkBtnEnable();
		} else if (1 == style) {
			mTvScreen.setTextColor(getResources().getColor(R.color.linkage_black_transparent_40));
			mTvCurtain.setTextColor(getResources().getColor(R.color.linkage_white_transparent_60));
			mTvScreen.setBackgroundColor(getResources().getColor(R.color.white));
			mTvCurtain.setBackgroundColor(getResources().getColor(R.color.linkage_black_transparent_40));			
			checkBtnEnable();
		}
	}
	
	/**
	 * For example, type 1 with style still -1 keeps OK disabled, and choosing style 0 then enables
	 * it.
	 */
	private void checkBtnEnable() {
		if (mType == INVALID_PARAM 
				|| mStyle == INVALID_PARAM) {
			mBtnOk.setEnabled(false);
		} else {
			mBtnOk.setEnabled(true);
		}
	}
	
	private void gotoControlPage() {
		int errId = 0;
		// With group handles every handle is set, and any failing result is kept in errId so
		// the page does not move on.
		if (MyUtils.isArrayEmpty(mGroupHandles)) {
			errId = isRFDev ? CLib.ClZhMotorTypeSet(mHandle, mType, mStyle)
					: CLib.ClZhclSetType(mHandle, mType, mStyle);
		} else {
    		// Each handle picks its setter with isSlaveHandle, independent of isRFDev; when
    		// several fail, the last nonzero code is the one kept.
    		for (int h : mGroupHandles) {
    			int ret;
    			if (MyUtils.isSlaveHandle(h)) {
        			ret = CLib.ClZhMotorTypeSet(h, mType, mStyle);
        		} else {
        			ret = CLib.ClZhclSetType(h, mType, mStyle);
        		}
    			if (0 != ret) {
    				errId = ret;
    			}
    		}
		}
		// For a single device the tab page opens; in group mode the intent's extras are merged in
		// again before the control page opens, and finish removes this picker from the back stack.
		if (0 == errId) {
			mExtras.putBoolean("IsFromSelType", true);
			mExtras.putByte("SelType", mType);
			mExtras.putByte("SelStyle", mStyle);
			if (MyUtils.isArrayEmpty(mGroupHandles)) {
				UIHelper.showPage(this, ZhCurtainTabActivity.class, mExtras);
			} else {
				Bundle bundle = getIntent().getExtras();
				mExtras.putAll(bundle);
				UIHelper.showPage(this, ZhCurtainControlActivity.class, mExtras);
			}
			finish();
		} else {
			// Any nonzero result keeps the user here with the choices intact, so OK can be pressed
			// again.
			AlertToast.showAlert(this, getString(R.string.common_fail));
		}
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		// Login-state changes can change what the handle resolves to, so the device is looked up
		// again before checkStatus.
		if (CLib.UE_LOGOUT == event || CLib.UE_LOGIN_OFFLINE == event || CLib.UE_LOGIN_ONLINE == event || CLib.UE_LOGIN_ERROR == event) {
			refreshData();
			checkStatus(event, obj_handle, mDev);
		}
	}
	
}
