/*
 * Lets the user pick one of the panel's four keys and then, from the title's Next button, opens
 * the rules list for that key. A tap stores the 1-based key id in keyId and highlights only that
 * button, and Next refuses to continue while keyId is still -1. The intent's "handle" locates the
 * slave, and initDevInfo supplies the serial numbers forwarded with the key id, with
 * SceneNameActivity named as the next screen. SDK login and info events re-read the device and
 * re-check its status.
 */
package com.galmevo.rf.scenecontrol;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.ScenePanel;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.muduleslist.RulesListActivity;
import com.galmevo.rf.scenecontrol.CircleFlowerBtn.OnBtnClickListener;

import java.util.ArrayList;
import java.util.List;

public class SceneEditActivity extends BaseActivity{
	private Bundle Extras ;
	private DevInfo dev ;
	private int handle ;
	private long 	masterSn;
	private long 	slaveSn;
	private int 	keyId = -1;//-1表示未选择按键，1-4为选中的按键
	private CircleFlowerBtn mCircleFlowerBtn;
	private List<CircleFlowerBtnItem>		mListBtns;
	
	private ScenePanel mScenePanel;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData() ;
		// The layout must be set before initBtns, which attaches the buttons to this inflated
		// view.
		View parent = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_scene_edit_page, null);
		setContentView(parent);
		addTitleBtn();
		initBtns(parent);
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		setTitle(getString(R.string.common_edit));
		mCircleFlowerBtn = (CircleFlowerBtn) findViewById(R.id.circleflowerbtn);
	}
	


	@Override
	protected void onResume() {
		super.onResume();
		// Called for its effect on dev and the serial numbers; checkStatus then receives event 0
		// because no SDK event triggered the check.
		initDevInfo() ;
		checkStatus(0, handle, dev);
	
}
	
	@Override
	protected void CallbackHandler(int event,int obj_handle,int err_no){
		super.CallbackHandler(event, obj_handle, err_no);
		switch(event){
		case CLib.UE_LOGOUT:
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_LOGIN_ONLINE:
		// Unlike the control page, an info change here re-reads the device and re-checks status
		// instead of scheduling a refresh.
		case CLib.UE_INFO_MODIFY:
		case CLib.UE_LOGIN_ERROR:{
			initDevInfo() ;
			// This passes the activity's own handle rather than the callback's obj_handle argument.
			checkStatus(event, this.handle,dev);
		}break;
		}
	}
	
	private void getExtraData()
	{
		Extras = this.getIntent().getExtras() ;
		if(Extras != null)
		{
			handle = Extras.getInt("handle") ;
		}
	}
	private boolean initDevInfo()
	{
		boolean ret = false;
	   	Obj obj = MyUtils.getSlaveBySlaveHandle(handle,isPhoneUser);
	   	if(null!=obj && null!=obj.dev_info)
	   	{
	   		dev = obj.dev_info;
	   		masterSn = dev.sn;
	   		
	   		slaveSn = obj.sn;
	   		// The cast assumes that the object returned for this handle is a Slave.
	   		Slave slave = (Slave)obj;
	   		if(null!=slave.rfdev.dev_priv_data) {
	   			mScenePanel = (ScenePanel)slave.rfdev.dev_priv_data;
			}
	   	} else {
	   		mScenePanel = null;
	   	}
	   	if(null==mScenePanel) {
	   		ret = false;
	   	} else {
	   		ret =  true;
	   	}
		return ret;
	}
	
	private void addTitleBtn(){
		addTitleButton(getString(R.string.common_next),new View.OnClickListener() {
			public void onClick(View v)
			{
				if(-1 == keyId){
					AlertToast.showAlert(getApplicationContext(), getString(R.string.rf_hm_scenectrl_edit_none_btn));
					return;
				}
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), RulesListActivity.class);
				// Reuses the bundle that started this activity, adding the key id and serials for
				// RulesListActivity.
				Extras.putInt("handle", handle);
				Extras.putBoolean("isSceneCtrl", true);
				Extras.putInt("keyId", keyId);
				Extras.putString("next_name_activity", SceneNameActivity.class.getName());
				Extras.putLong("masterSn", masterSn);
				Extras.putLong("slaveSn", slaveSn);
				intent.putExtras(Extras);
				startActivity(intent);
			}
		});
	}
	private void initBtns(View view) {
		mListBtns = new ArrayList<CircleFlowerBtnItem>();
		mListBtns.add(new CircleFlowerBtnItem(getApplicationContext(),R.drawable.scene_img_ctrlbtn_top));
		mListBtns.add(new CircleFlowerBtnItem(getApplicationContext(),R.drawable.scene_img_ctrlbtn_right));
		mListBtns.add(new CircleFlowerBtnItem(getApplicationContext(),R.drawable.scene_img_ctrlbtn_bottom));
		mListBtns.add(new CircleFlowerBtnItem(getApplicationContext(),R.drawable.scene_img_ctrlbtn_left));
		// The background circle is off here, unlike the control page, and the buttons carry no
		// text.
		mCircleFlowerBtn.setCircleBgEnable(false);
		mCircleFlowerBtn.setListBtns(mListBtns);
		mCircleFlowerBtn.initButton(view);
		mCircleFlowerBtn.setBtnOnClickListener(new OnBtnClickListener() {
			
			@Override
			public void onClick(int position) {
				// Positions 0 to 3 map to key ids 1 to 4; the 0-based position is what goes to
				// refreshBtnsStat.
				keyId = position + 1;
				refreshBtnsStat(position);
			}
		});
	}
	/**
	 * The parameter is a 0-based button position, not the 1-based key id kept in the field. All
	 * buttons are reset to state 0 and the chosen one is set to 2, so exactly one is highlighted.
	 */
	private void refreshBtnsStat(int keyId) {
		for (int i = 0; i < mListBtns.size(); i++) {
			mListBtns.get(i).stat = 0;
		}
		mListBtns.get(keyId).stat = 2;
		mCircleFlowerBtn.refreshBtnsStat(mListBtns);
	}
}
