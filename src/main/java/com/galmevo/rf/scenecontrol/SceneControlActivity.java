/*
 * Shows a four-key scene panel slave: its key names, whether each key has linkage rules, its
 * battery state and a scrolling history curve. The intent's "handle" locates the slave through
 * MyUtils.getSlaveBySlaveHandle. initDevInfo then copies out the master and slave serial numbers
 * plus the ScenePanel data that every refresh reads. A button tap either runs the key's rules
 * through cmdHandler and LinkageManager or, when the key has none, leads to the rules list. SDK
 * callbacks and onResume re-read the device and rebuild the buttons and history, whose items come
 * from the shared helper held by SceneTab.
 */
package com.galmevo.rf.scenecontrol;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.ScenePanel;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.muduleslist.RulesListActivity;
import com.galmevo.rf.magnetic.CurveScroll;
import com.galmevo.rf.magnetic.CurveScroll.CurveScrollData;
import com.galmevo.rf.magnetic.CurveScroll.CurveScrollDataAdapter;
import com.galmevo.rf.scenecontrol.CircleFlowerBtn.OnBtnClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SceneControlActivity extends BaseActivity{
	private Bundle Extras ;
	private DevInfo dev ;
	private ScenePanel mScenePanel;
	private int handle ;
	private long 	masterSn;
	private long 	slaveSn;
	/**
	 * The first and last events for a key both run the same rules, keyed by the 1-based key id
	 * passed to onHappened. Refresh only redraws when initDevInfo finds panel data, because
	 * refreshUI reads mScenePanel without null checks.
	 */
	private CommCmdHandler cmdHandler = new CommCmdHandler() {
		@Override
		public void doLast(int keyId, Object obj) {
			doSendCmd(keyId);
		}

		@Override
		public void doFirst(int keyId, Object obj) {
			doSendCmd(keyId);
		}

		@Override
		public void doRefresh() {
			if (initDevInfo()) {
				refreshUI();
			}
		}
	};
	private View parent;
	private final int DEFAULT_ALPHA = 255;//按钮透明度，255-完全不透明，0-透明
	private final int NO_FUNCTION_ALPHA = 80;//按钮无功能时透明度，255-完全不透明，0-透明
	private CircleFlowerBtn mCircleFlowerBtn;
	/**
	 * Four items in top, right, bottom, left order; index i matches mScenePanel.keys[i] and key id
	 * i + 1.
	 */
	private List<CircleFlowerBtnItem>		mListBtns;
	private List<Integer>					mListKeyRules;
	// 电量电池
	private ImageView imgvPower;

	// 曲线
	private CurveScroll dCurveScroll;
	/**
	 * One formatter is shared by all instances, and getFormatTime applies a new pattern before
	 * every format call, so the pattern left on it is whichever was applied last.
	 */
	private static SimpleDateFormat sDateFormat = new SimpleDateFormat("", Locale.getDefault());
	private List<RfCommHistoryItem> mHistoryList = new ArrayList<RfCommHistoryItem>(); 		// 历史记录
	/**
	 * Rows handed to the curve adapter: a date title row whenever the day changes, followed by one
	 * row per history item.
	 */
	private ArrayList<CurveScrollData> curvList = new ArrayList<CurveScrollData>();		// 曲线-点阵点

	private SoundUtls soundUtls;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before initDevInfo, which looks up the slave by the handle read here; with no
		// extras the handle stays 0.
		getExtraData() ;
		
		// Leaves before inflating the layout when no panel data is found, so none of the views or
		// the sound pool are set up in that case.
		if (!initDevInfo()) {
			AlertToast.showAlert(SceneControlActivity.this,getString(R.string.sys_dev_offline));
			SceneControlActivity.this.finish();
			return;
		}
		
		parent = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_scene_ctrl_page, null);//将通过布局文件来显示(View)
		setContentView(parent);
		initSound();
		// Needs mCircleFlowerBtn from initSubView and the inflated parent view.
		initBtns();
		cmdHandler.setRefreshDelayMs(10000);
		cmdHandler.setCmdDelayMs(600);
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		setTitleVisibility(false);
		mCircleFlowerBtn = (CircleFlowerBtn) findViewById(R.id.circleflowerbtn);
		imgvPower = (ImageView) findViewById(R.id.imgv_power);

		dCurveScroll = (CurveScroll) findViewById(R.id.cs_ws_his);
		dCurveScroll.setCurveScrollAdapter(adapter);
	}
	


	@Override
	protected void onResume() {
	  super.onResume();
	  if (initDevInfo()) {
	      if (SceneTab.sharedHistoryQueryHelper != null) {
	          // 复位导航页面标志
	          SceneTab.sharedHistoryQueryHelper.setLeaveHistoryPage(false);
	          // 刷新页面历史记录
	          refreshHistory();
	      }
	      // Runs whether or not the history helper exists; checkStatus gets event 0 because no SDK
	      // event triggered this check.
	      cmdHandler.doRefreshNow();
	      checkStatus(0, handle,dev);
	  } 
}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 设备离线时onCreate提前结束，soundUtls未初始化
		if (soundUtls != null) {
			soundUtls.release();
		}
	}

	@Override
	protected void onStop(){
		super.onStop();
	}
	
	@Override
	protected void CallbackHandler(int event,int obj_handle,int err_no){
		super.CallbackHandler(event, obj_handle, err_no);
		switch(event){
			case CLib.UE_LOGOUT:
			case CLib.UE_LOGIN_OFFLINE:
			case CLib.UE_LOGIN_ONLINE:
			case CLib.UE_LOGIN_ERROR:{
				// Login state changes re-read the device first, so checkStatus receives the
				// current DevInfo along with the callback's own handle.
				initDevInfo() ;
				checkStatus(event, obj_handle,dev);
			}break; 
			case CLib.UE_INFO_MODIFY:{
				cmdHandler.doCmdRefresh();
			}break;
			case CLib.SAE_COMMON_CTRL_FAILED:{
				AlertToast.showAlert(SceneControlActivity.this,getString(R.string.common_fail));
				cmdHandler.doCmdRefresh();
			}break;
			// A summary event only starts the query; the items arrive later as separate item
			// events, handled below.
			case CLib.SAE_RF_DEV_COMM_HISTORY_SUMMARY:{
				if(SceneTab.sharedHistoryQueryHelper!=null){
					SceneTab.sharedHistoryQueryHelper.startQueryHistory() ;				
				}
			}break;
			case CLib.SAE_RF_DEV_COMM_HISTORY_ITEM:{
				if(SceneTab.sharedHistoryQueryHelper!=null){
					// Pulls the newly arrived items into the helper first, so refreshHistory reads
					// the updated list.
					SceneTab.sharedHistoryQueryHelper.obtainHisFromSDK();
					refreshHistory();
				}
			}break;
		}
	}
	private void initSound(){
		soundUtls = new SoundUtls() ;
		soundUtls.initNormalSoundPool(SceneControlActivity.this) ;
		
		// Sound and vibration flags come from ConfigUtils and are applied once, when the activity
		// is created.
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable()) ;
	}
	private void initBtns() {
		mListBtns = new ArrayList<CircleFlowerBtnItem>();
		mListBtns.add(new CircleFlowerBtnItem(getApplicationContext(), getString(R.string.rf_hm_scenectrl_none),R.drawable.scene_img_ctrlbtn_top));
		mListBtns.add(new CircleFlowerBtnItem(getApplicationContext(), getString(R.string.rf_hm_scenectrl_none),R.drawable.scene_img_ctrlbtn_right));
		mListBtns.add(new CircleFlowerBtnItem(getApplicationContext(), getString(R.string.rf_hm_scenectrl_none),R.drawable.scene_img_ctrlbtn_bottom));
		mListBtns.add(new CircleFlowerBtnItem(getApplicationContext(), getString(R.string.rf_hm_scenectrl_none),R.drawable.scene_img_ctrlbtn_left));
		mCircleFlowerBtn.setCircleBgEnable(true);
		mCircleFlowerBtn.setListBtns(mListBtns);
		mCircleFlowerBtn.initButton(parent);
		mCircleFlowerBtn.setBtnOnClickListener(new OnBtnClickListener() {
			
			@Override
			public void onClick(int position) {
				// A button drawn at the no-function alpha has no rules for its key, so the tap
				// opens the rules list instead of running anything; positions 0 to 3 become key
				// ids 1 to 4.
				if(NO_FUNCTION_ALPHA == mListBtns.get(position).drawableAlpha){
					gotoRulesListActivity(position+1);
				}else{	
					cmdHandler.onHappened(position+1, null);
				}
			}
		});
	}
	
	/**
	 * 
	 * Description 当按键无联动时 跳转至 联动 显示无联动配置 提示对话框
	 *
	 */
	private void gotoRulesListActivity(int keyId){
		// A null or empty rule list means no linkage exists at all, so a reminder dialog is shown
		// instead of the list.
		List listInfos = LinkageManager.getInstance().getRules();
		if(null == listInfos || listInfos.size() == 0){
			//无联动配置，显示提示
			showRemindDialog();
		}else{
			//无联动跳转 联动列表
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), RulesListActivity.class);
			// Writes into the bundle that started this activity and forwards it, so its original
			// extras travel along with these keys.
			Extras.putInt("handle", handle);
			Extras.putBoolean("isSceneCtrl", true);
			Extras.putInt("keyId", keyId);
			Extras.putString("next_name_activity", SceneNameActivity.class.getName());
			Extras.putLong("masterSn", masterSn);
			Extras.putLong("slaveSn", slaveSn);
			intent.putExtras(Extras);
			startActivity(intent);
		}
	}
	
	/**
	 * 
	 * Description 遥控器没有没有联动配置时 跳转到联动列表时 显示的提示对话框
	 *
	 */
	private void showRemindDialog(){
		// Sizes are read in pixels from dimension resources and converted to sp for the dialog
		// setters.
		float titleSize = getResources().getDimensionPixelSize(R.dimen.text_size_big);
	   	final CustomSlidDialog cDialog = CustomSlidDialog.msgDialog(SceneControlActivity.this);
	   	cDialog.setCancelable(true);
	   	cDialog.setTitle(getString(R.string.rf_hm_scenectrl_edit_remind));
        cDialog.setTitleSize(ScreenUtil.px2sp(SceneControlActivity.this, titleSize), 2);
        cDialog.setMsgSize(ScreenUtil.px2sp(SceneControlActivity.this,getResources().getDimensionPixelSize(R.dimen.text_size_default)));
        cDialog.setMsg(getString(R.string.rf_hm_scenectrl_edit_msg));
        cDialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener(){
        	@Override
        	public void onClick(View v) {
        		cDialog.dismiss();	
        	}
        });
        cDialog.show();
	}
	private void getExtraData()
	{
		Extras = this.getIntent().getExtras() ;
		if(Extras != null)
		{
			handle = Extras.getInt("handle") ;
		}
	}
	/**
	 * Returns true only when panel data is available, and on success also updates dev, masterSn
	 * and slaveSn, which getKeyRules and checkStatus use. If the slave is found but carries no
	 * private data, mScenePanel keeps its earlier value.
	 */
	private boolean initDevInfo()
	{
		boolean ret = false;
	   	Obj obj = MyUtils.getSlaveBySlaveHandle(handle,isPhoneUser);
	   	if(null!=obj && null!=obj.dev_info)
	   	{
	   		dev = obj.dev_info;
	   		masterSn = dev.sn;
	   		
	   		slaveSn = obj.sn;
	   		// The cast assumes that any object returned for this handle is a Slave.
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
	
	/**
	 * 
	 * 执行指定keyId的联动
	 * @return true,已执行联动 ；false,该按键无联动
	 *
	 */
	private boolean doSendCmd(int keyId){
		// Stored in the field as well as used here; the rules run one by one, in list order,
		// through communityRuleExec.
		mListKeyRules = getKeyRules(keyId);
		if(null == mListKeyRules||0 == mListKeyRules.size()){
			Log.Activity.d("ScenePanel --> mListKeyRules is null") ;
			return false;
		}else{
			for(int i = 0;i<mListKeyRules.size();i++){
				Log.Activity.d("-----hhhh---ScenePanel --> RuleExec keyId = "+(keyId)+", ruleId = "+mListKeyRules.get(i));
				LinkageManager.getInstance().communityRuleExec(mListKeyRules.get(i));
			}
		}
		return true;
	}	

	private void refreshUI() {
		refreshBatteryView();
		refreshHistory() ;
		refreshBtns();
	}

	private void refreshBatteryView() {
	    // Only the battery codes 103 and 102 show the icon, at image level 0 and 100 respectively.
	    // Any other value hides it while keeping its layout space.
	    if (mScenePanel.abc_battery == 103) {
	    	imgvPower.setImageLevel(0) ;
	    	imgvPower.setVisibility(View.VISIBLE);
	    } else if (mScenePanel.abc_battery == 102) {
	    	imgvPower.setImageLevel(100) ;
	    	imgvPower.setVisibility(View.VISIBLE);
	    } else {
	    	imgvPower.setVisibility(View.INVISIBLE);
	    }
	}
		private void refreshBtns() {
			List<Integer>					listRules;
		// Every button starts at the no-function alpha and is raised to full opacity only if
		// getKeyRules finds at least one rule for key id i + 1. A valid key with an empty name
		// still shows the placeholder text in dimmed white.
		for (int i = 0; i < mListBtns.size(); i++) {
			mListBtns.get(i).drawableAlpha = NO_FUNCTION_ALPHA;
			if (mScenePanel.keys[i].valid && !mScenePanel.keys[i].name.equals("")) {
				mListBtns.get(i).despColor = Color.parseColor("#FFFFFF");
				mListBtns.get(i).desp = mScenePanel.keys[i].name;
			} else {
				mListBtns.get(i).despColor = Color.parseColor("#66FFFFFF");
				mListBtns.get(i).desp = getString(R.string.rf_hm_scenectrl_none);
			}

			// 查询遍历该按键是否联动配置
	    	listRules = getKeyRules(i + 1);
	    	if(null != listRules && listRules.size() > 0){
	    		mListBtns.get(i).drawableAlpha = DEFAULT_ALPHA;
	    	}
	    }
		mCircleFlowerBtn.refreshBtnsStat(mListBtns);
	}
	private void refreshHistory(){
		mHistoryList.clear() ;
		if(SceneTab.sharedHistoryQueryHelper!=null){
			mHistoryList.addAll(SceneTab.sharedHistoryQueryHelper.getAllHistories());		
		}
		
		curvList.clear();
		// "#" never equals a formatted date, so the first item always gets a date title row.
		// Example: items at 09:00 and 18:00 on one day and 08:00 the next give title, point,
		// point, title, point.
		String lastDate = "#" ;
		for (RfCommHistoryItem item : mHistoryList) {
			// The cast binds before the multiplication, so seconds are turned into milliseconds in
			// long arithmetic.
			long msInt = (long)item.timestamp * 1000 ;
			String logDate = getFormatTime("yyyy-MM-dd",msInt) ;
			if ( !lastDate.equals(logDate) ) {
				curvList.add(buildTimeTitle(msInt));
				lastDate = logDate ;
			}
			
			CurveScrollData data = new CurveScrollData();
			data.mAction = getHistoryAction(item);
			data.mTime = getFormatTime("HH:mm",msInt) ;
			data.mPointColor = getHistoryColor(item);
			curvList.add(data);
		}
		
		// The adapter reads curvList directly, so it is notified only after the list is fully
		// rebuilt.
		adapter.notifyDataSetChanged();
	}
	//获取格式化之后的时间/
	private String getFormatTime(String pat,long msInt) {
		String time = "";
		long delt = msInt;
		// Negative times give an empty string instead of a formatted date.
		if(msInt<0){
			return time;
		}
		sDateFormat.applyPattern(pat);
		time = sDateFormat.format(new Date(delt));
		return time;
	}
	
	//获取曲线时间
	private CurveScrollData buildTimeTitle(long timestamp) {
		CurveScrollData data = new CurveScrollData();
		// A negative time gets the fixed unsynchronized strings. Otherwise the year goes in the
		// action, and month and day, joined by the localized month word, go in the time.
		if (timestamp < 0) {
			data.mAction = getString(R.string.lock_time);
			data.mTime = getString(R.string.lock_unsynchronous);
		}else{
			data.mAction = getFormatTime("yyyy",timestamp);
			data.mTime = getFormatTime("MM"+getString(R.string.rf_ds_month)+"dd",timestamp);
		}
		
		data.mPointColor = Color.WHITE;
		return data;
	}
	private ArrayList<Integer> getKeyRules(int keyId){
		// Rules are looked up by master serial, slave serial and 1-based key id, so initDevInfo
		// must have succeeded for the serials to be set.
		return ScenePanel.getKeyRules(masterSn, slaveSn, keyId);
	}
	//获取历史描述
	private String getHistoryAction(RfCommHistoryItem item){
		StringBuffer desp = new StringBuffer() ;
		
        // Types 0, 4 and 5 build a prefix plus a default key name, taking item.value as a 1-based
        // key id (value 2 names index 1); non-Chinese languages get a space between the two. Type
        // 3 chooses between two battery strings by whether value is 0, and any other type gets the
        // error string.
        switch (item.type) {
        case 3: {
                if (item.value == 0){
                    desp.append(getString(R.string.slave_rf_alarminfo_rebattery));
                } else {
                    desp = desp.append(getString(R.string.slave_rf_alarminfo_battery_low));
                }
            }
            break;
        case 0: {
                desp.append(getString(R.string.rf_hm_his_exe_desp));
                if(!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH))
                	desp.append(" ");
                desp.append(ScenePanel.getKeyDefaultName(getApplicationContext(), item.value -1));
            }
            break;
        case 4: {
                desp.append(getString(R.string.rf_hm_his_edit_desp));
                if(!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH))
                	desp.append(" ");
                desp.append(ScenePanel.getKeyDefaultName(getApplicationContext(), item.value-1));
            }
            break;
        case 5:{
        		desp.append(getString(R.string.rf_hm_his_rename_desp));
        		if(!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH))
                	desp.append(" ");
        		desp.append(ScenePanel.getKeyDefaultName(getApplicationContext(), item.value-1));
        	}break;
        default :
        	desp.append(getString(R.string.guard_desp_error));
            break;
        }
        
        return desp.toString() ;
	}
	private int getHistoryColor(RfCommHistoryItem item){
		// Yellow is the fallback for unlisted types and is also the color of type 3 with value 0.
		int color = Color.parseColor("#FFFF00");
		
        switch (item.type) {
        	case 3: {
        			if (item.value == 0){
        				color = Color.parseColor("#FFFF00");
        			} else {
        				color = Color.parseColor("#FB8996");
        			}
        		}
        		break ;
        	case 0: { 				
        			color = Color.parseColor("#4243ff");
        		}
        		break;
        	case 4: { 				
        			color = Color.parseColor("#51ff5c");
        		}
        		break;
        	case 5:{
        			color = Color.parseColor("#fe6ee4");
        	}break;
        }
        
        return color ;
	}
	/**
	 * Backed by curvList, so positions index straight into the rows built by refreshHistory.
	 */
	private CurveScrollDataAdapter adapter = new CurveScrollDataAdapter() {
		@Override
		public CurveScrollData getItemData(int position) {
			return curvList.get(position);
		}

		@Override
		public int getCount() {
			return curvList.size();
		}
	};
}
