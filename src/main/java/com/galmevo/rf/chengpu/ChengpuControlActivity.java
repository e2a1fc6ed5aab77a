/*
 * Runs the control page for a scene-panel RF device: a grid of up to nine keys, each of which
 * fires the linkage rules bound to it, above a scrolling history curve. onCreate reads the handle
 * extra, and refreashDevInfo resolves the slave, its serial numbers and its CpScenePanel; if the
 * panel data is not valid the page closes before any layout is built. initKeys then picks a grid
 * shape from key_num and tags each visible key with a 1-based id. A tapped key either goes through
 * cmdHandler to doSendCmd, which runs its rules, or opens the rules list so rules can be bound.
 * SDK events and onResume re-read the device and rebuild keys and history, all through the shared
 * fields mCpScenePanel, masterSn and slaveSn.
 */
package com.galmevo.rf.chengpu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CpScenePanel;
import com.ixnezo.clib.CpScenePanelKey;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.Timer;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.muduleslist.RulesListActivity;
import com.galmevo.rf.magnetic.CurveScroll;

import java.util.ArrayList;
import java.util.List;

public class ChengpuControlActivity extends BaseActivity {
	/**
	 * Bundle from the launching intent. gotoRulesListActivity adds more values to it and forwards
	 * it, so it is null when the activity was started without extras.
	 */
	private Bundle Extras;
	private DevInfo dev;
	private List<Integer> mListKeyRules;
	private CpScenePanel mCpScenePanel;
	private Resources mResources;
	/**
	 * Built in initRes from dev.sn; it supplies the stored list of icon names that refreshKeysIcon
	 * applies to the keys.
	 */
	private LocKeyicHelper mLocKeyicHelper;
	/**
	 * Drawable names per key index, as refreshKeysIcon resolved them; default names fill any gaps
	 * or entries that did not resolve.
	 */
	private ArrayList<String> iconsName;
	/**
	 * Set by refreashDevInfo from dev.sn and the slave's sn; together with the key id they select
	 * the rules returned by getKeyRules.
	 */
	private long masterSn = 0;
	private long slaveSn = 0;

	private View vKeys;

	private View vKeys1;
	private View vLine1_1_2;
	private View vKey1_1;
	private ImageView ivKey1_1;
	private TextView tvKey1_1;
	private View vLine1_2_3;
	private View vKey1_2;
	private ImageView ivKey1_2;
	private TextView tvKey1_2;
	private View vKey1_3;
	private ImageView ivKey1_3;
	private TextView tvKey1_3;
	private View vLine1_2;
	private View vKeys2;
	private View vLine2_1_2;
	private View vKey2_1;
	private ImageView ivKey2_1;
	private TextView tvKey2_1;

	private View vLine2_2_3;
	private View vKey2_2;
	private ImageView ivKey2_2;
	private TextView tvKey2_2;
	private View vKey2_3;
	private ImageView ivKey2_3;
	private TextView tvKey2_3;
	private View vLine2_3;
	private View vKeys3;
	private View vLine3_1_2;
	private View vKey3_1;
	private ImageView ivKey3_1;
	private TextView tvKey3_1;
	private View vLine3_2_3;
	private View vKey3_2;
	private ImageView ivKey3_2;
	private TextView tvKey3_2;
	private View vKey3_3;
	private ImageView ivKey3_3;
	private TextView tvKey3_3;

	/**
	 * Filled by initKeys in the same order as setViewTag, so array index i always belongs to the
	 * key tagged i + 1.
	 */
	private ImageView[] keysImage;
	private TextView[] keysText;

	private ImageView imgvPower;
	private CurveScroll dCurveScroll;

	/**
	 * Slave handle from the "handle" extra; it stays 0 when there are no extras, and the device
	 * lookup then fails.
	 */
	private int handle;

	/**
	 * Icon alpha for a key with bound rules, versus half alpha for a key with none, applied in
	 * refreshKeysStat.
	 */
	private final float DEFAULT_ALPHA = 1.0f;
	private final float NO_FUNCTION_ALPHA = 0.5f;
	private List<RfCommHistoryItem> mHistoryList = new ArrayList<RfCommHistoryItem>();
	/**
	 * doFirst and doLast both run doSendCmd with the key id passed to onHappened. doRefresh
	 * redraws only when refreashDevInfo reports valid panel data, so a vanished device leaves the
	 * old UI in place.
	 */
	private CommCmdHandler cmdHandler = new CommCmdHandler() {
		@Override
		public void doLast(int cmd_flag,Object cmdCookie) {
			doSendCmd(cmd_flag);
		}

		@Override
		public void doFirst(int cmd_flag,Object cmdCookie) {
			doSendCmd(cmd_flag);
		}

		@Override
		public void doRefresh() {
			if(refreashDevInfo()){
				refreshUI();
			}			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras must be read before refreashDevInfo, because the device lookup needs the handle.
		// On failure the activity finishes before setContentView, so initRes and initKeys never
		// run with a null panel or device.
		super.onCreate(savedInstanceState);
		getExtraData();
		if (!refreashDevInfo()) {			
			AlertToast.showAlert(ChengpuControlActivity.this,getString(R.string.sys_dev_offline));
			finish();
			return;
		}
		setContentView(R.layout.activity_chengpu_ctrl_page);
		initRes();
		initKeys();
	}

	@Override
	protected void initSubView() {
		super.initSubView();

		setTitleVisibility(false);

		// Each key view holds an img and a desp child. The corner backgrounds below suit the full
		// 3x3 grid, and initKeys replaces them for narrower shapes.
		vKeys = findViewById(R.id.ll_keys_style1);

		vKeys1 = vKeys.findViewById(R.id.ll_keys_1);
		vKey1_1 = vKeys1.findViewById(R.id.key_1_1);
		ivKey1_1 = (ImageView) vKey1_1.findViewById(R.id.img);
		tvKey1_1 = (TextView) vKey1_1.findViewById(R.id.desp);
		vLine1_1_2 = vKeys1.findViewById(R.id.line1_1_2);
		vKey1_2 = vKeys1.findViewById(R.id.key_1_2);
		ivKey1_2 = (ImageView) vKey1_2.findViewById(R.id.img);
		tvKey1_2 = (TextView) vKey1_2.findViewById(R.id.desp);
		vLine1_2_3 = vKeys1.findViewById(R.id.line1_2_3);
		vKey1_3 = vKeys1.findViewById(R.id.key_1_3);
		ivKey1_3 = (ImageView) vKey1_3.findViewById(R.id.img);
		tvKey1_3 = (TextView) vKey1_3.findViewById(R.id.desp);
		vLine1_2 = vKeys.findViewById(R.id.line1_2);
		vKeys2 = vKeys.findViewById(R.id.ll_keys_2);
		vKey2_1 = vKeys2.findViewById(R.id.key_2_1);
		ivKey2_1 = (ImageView) vKey2_1.findViewById(R.id.img);
		tvKey2_1 = (TextView) vKey2_1.findViewById(R.id.desp);

		vLine2_1_2 = vKeys2.findViewById(R.id.line2_1_2);
		vKey2_2 = vKeys2.findViewById(R.id.key_2_2);
		ivKey2_2 = (ImageView) vKey2_2.findViewById(R.id.img);
		tvKey2_2 = (TextView) vKey2_2.findViewById(R.id.desp);
		vLine2_2_3 = vKeys2.findViewById(R.id.line2_2_3);
		vKey2_3 = vKeys2.findViewById(R.id.key_2_3);
		ivKey2_3 = (ImageView) vKey2_3.findViewById(R.id.img);
		tvKey2_3 = (TextView) vKey2_3.findViewById(R.id.desp);
		vLine2_3 = vKeys.findViewById(R.id.line2_3);
		vKeys3 = vKeys.findViewById(R.id.ll_keys_3);
		vKey3_1 = vKeys3.findViewById(R.id.key_3_1);
		ivKey3_1 = (ImageView) vKey3_1.findViewById(R.id.img);
		tvKey3_1 = (TextView) vKey3_1.findViewById(R.id.desp);
		vLine3_1_2 = vKeys3.findViewById(R.id.line3_1_2);
		vKey3_2 = vKeys3.findViewById(R.id.key_3_2);
		ivKey3_2 = (ImageView) vKey3_2.findViewById(R.id.img);
		tvKey3_2 = (TextView) vKey3_2.findViewById(R.id.desp);
		vLine3_2_3 = vKeys3.findViewById(R.id.line3_2_3);
		vKey3_3 = vKeys3.findViewById(R.id.key_3_3);
		ivKey3_3 = (ImageView) vKey3_3.findViewById(R.id.img);
		tvKey3_3 = (TextView) vKey3_3.findViewById(R.id.desp);

		imgvPower = (ImageView) findViewById(R.id.imgv_power);

		dCurveScroll = (CurveScroll) findViewById(R.id.cs_ws_his);
		dCurveScroll.setCurveScrollAdapter(adapter);

		vKey1_1.setBackgroundResource(R.drawable.selector_chengpu_key_topleft);
		vKey1_2.setBackgroundResource(R.drawable.selector_chengpu_key_center);
		vKey1_3.setBackgroundResource(R.drawable.selector_chengpu_key_topright);
		vKey2_1.setBackgroundResource(R.drawable.selector_chengpu_key_center);
		vKey2_2.setBackgroundResource(R.drawable.selector_chengpu_key_center);
		vKey2_3.setBackgroundResource(R.drawable.selector_chengpu_key_center);
		vKey3_1.setBackgroundResource(R.drawable.selector_chengpu_key_bottomleft);
		vKey3_2.setBackgroundResource(R.drawable.selector_chengpu_key_center);
		vKey3_3.setBackgroundResource(R.drawable.selector_chengpu_key_bottomright);

		// All nine keys are registered, but hidden keys get no tag and are either gone or
		// disabled. Clicks are handled in baseViewOnClickListerCallBack.
		setOnClickListner(vKey1_1, vKey1_2, vKey1_3, vKey2_1, vKey2_2, vKey2_3, vKey3_1, vKey3_2, vKey3_3);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only a valid device gets this work: the shared history helper is told the history page
		// is showing again and the curve is rebuilt, the handler refreshes at once, and
		// checkStatus runs with event 0.
		if(refreashDevInfo()){
			if(ChengpuTab.sharedHistoryQueryHelper!=null){
				ChengpuTab.sharedHistoryQueryHelper.setLeaveHistoryPage(false);
				refreshHistory();
			}	
			cmdHandler.doRefreshNow();
			checkStatus(0, handle, dev);
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		// The tag is the 1-based key id that setViewTag assigned in initKeys.
		Integer id = (Integer) v.getTag();
		onKeyClick(id);
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		// Login-state events re-read the device and re-check status. Info changes and control
		// failures schedule a refresh through cmdHandler, and control failures show a toast first.
		// History events first start the shared query, then pull its items and redraw the curve.
		switch (event) {
			case CLib.UE_LOGOUT:
			case CLib.UE_LOGIN_OFFLINE:
			case CLib.UE_LOGIN_ONLINE:	
			case CLib.UE_LOGIN_ERROR:{
				refreashDevInfo();
				checkStatus(event,obj_handle,dev);
			}
			break;
			case CLib.UE_INFO_MODIFY:{			
				cmdHandler.doCmdRefresh();
			}			   
			break;
			case CLib.SAE_COMMON_CTRL_FAILED:{
		         AlertToast.showAlert(ChengpuControlActivity.this,getString(R.string.common_fail)); 
		         cmdHandler.doCmdRefresh();
			}
			break;
			case CLib.SAE_RF_DEV_COMM_HISTORY_SUMMARY:
				if(ChengpuTab.sharedHistoryQueryHelper!=null){
					ChengpuTab.sharedHistoryQueryHelper.startQueryHistory();
				}		
				Log.Activity.d("DEBUG SAE_RF_DEV_COMM_HISTORY_SUMMARY");
				break;
			case CLib.SAE_RF_DEV_COMM_HISTORY_ITEM:
				if(ChengpuTab.sharedHistoryQueryHelper!=null){
					ChengpuTab.sharedHistoryQueryHelper.obtainHisFromSDK();
					refreshHistory();
				}		
				
				Log.Activity.d("DEBUG SAE_RF_DEV_COMM_HISTORY_ITEM");
				break;
			default:
			break;
		}
	}

	/**
	 * A key with bound rules is handed to cmdHandler, which later calls doSendCmd with the same
	 * id. A key with no rules opens the rules list so one can be bound.
	 */
	private void onKeyClick(int keyId) {
		mListKeyRules = getKeyRules(keyId);
		if (mListKeyRules != null && mListKeyRules.size() > 0) {
			cmdHandler.onHappened(keyId, null);
		} else {
			gotoRulesListActivity(keyId);
		}
	}

	@SuppressLint("NewApi")
	private void refreshKeysStat() {
		// The loop stops at the smallest of key_num and the two array lengths, so a panel
		// reporting more keys than the grid shows does not overrun. Index i is key id i + 1.
		for (int i = 0; i < mCpScenePanel.key_num
				&& i < keysImage.length && i < keysText.length; i++) {

			// 功能键的状态通过图标的alpha实现
			mListKeyRules = getKeyRules(i + 1);
			if (mListKeyRules != null && mListKeyRules.size() > 0) {
				keysImage[i].setAlpha(DEFAULT_ALPHA);
			} else {
				keysImage[i].setAlpha(NO_FUNCTION_ALPHA);
			}

			CpScenePanelKey keyName = mCpScenePanel.key_conf[i];
			// A missing or unnamed key shows the "none" string in translucent white. A named key
			// shows its name in opaque white.
			if (keyName == null || TextUtils.isEmpty(keyName.name)) {
				keysText[i].setText(getString(R.string.rf_hm_scenectrl_none));
				keysText[i].setTextColor(0x66FFFFFF);
			} else {
				keysText[i].setText(keyName.name);
				keysText[i].setTextColor(0xFFFFFFFF);
			}
		}
	}

	private void refreshKeysIcon() {
		// Icons come from the stored name list in one of three ways. With an empty list, every key
		// takes its default icon and name. With a short list, for example 3 names for 5 keys, keys
		// 0 to 2 resolve their stored names and keys 3 and 4 append defaults. A name that resolves
		// to no drawable (id 0) is replaced by that key's default.
		iconsName = mLocKeyicHelper.getData();
		boolean isNeedInitIcon = false;
		if (iconsName == null || iconsName.size() == 0) { // 空的情况
			iconsName = new ArrayList<String>();
			isNeedInitIcon = true;
		}
		int id = 0;
		String name;
		for (int i = 0; i < keysImage.length; i++) {
			if (isNeedInitIcon) { // 长度为0的情况
				name = CpScenePanel.iconsName[i];
				iconsName.add(name);
				keysImage[i].setImageResource(CpScenePanel.iconsId[i]);
			} else {
				if (i < iconsName.size()) { // 未读满按键数的情况
					name = iconsName.get(i);
					id = getImgResIdByName(mResources, name);
				} else {
					id = CpScenePanel.iconsId[i];
					name = CpScenePanel.iconsName[i];
					iconsName.add(name);
				}
				if (id != 0) { // 读取到的图标比较完整的情况
					keysImage[i].setImageResource(id);
				} else { // 读取到的图标不完整的情况
					id = CpScenePanel.iconsId[i];
					keysImage[i].setImageResource(id);
					iconsName.set(i, CpScenePanel.iconsName[i]);
				}
			}
		}
	}

	private void initRes() {
		// Needs dev, so it may run only after refreashDevInfo has succeeded. It sets refresh
		// polling to 10 s and command delay to 600 ms on the handler.
		mResources = getResources();
		mLocKeyicHelper = new LocKeyicHelper(getApplicationContext(),
				dev.sn);
		cmdHandler.setRefreshDelayMs(10 * 1000);
		cmdHandler.setCmdDelayMs(600);
	}

	private void initKeys() {
		// Hides cells to shape the grid for key_num. Key ids run by argument order in setViewTag,
		// which matches the array order. Example for 5 keys: the top row holds keys 1 to 3, the
		// middle row is gone, and the bottom row holds key 4 on the left and key 5 on the right,
		// with the bottom middle cell invisible so the spacing stays. Shapes with 2 or 3 keys keep
		// only the left column and switch to full-width rounded backgrounds.
		switch (mCpScenePanel.key_num) {
		case 2:
			setGone(vLine1_1_2, vKey1_2, vLine1_2_3, vKey1_3, vKeys2, vLine2_3, vLine3_1_2, vKey3_2,
					vLine3_2_3, vKey3_3);
			setViewTag(vKey1_1, vKey3_1);
			keysImage = new ImageView[] {
					ivKey1_1,
					ivKey3_1 };
			keysText = new TextView[] {
					tvKey1_1,
					tvKey3_1 };
			vKey1_1.setBackgroundResource(R.drawable.selector_chengpu_key_topleftright);
			vKey3_1.setBackgroundResource(R.drawable.selector_chengpu_key_bottomleftright);
			break;
		case 3:
			setGone(vLine1_1_2, vKey1_2, vLine1_2_3,vKey1_3, vLine2_1_2, vKey2_2,
					vLine2_2_3, vKey2_3, vLine3_1_2, vKey3_2, vLine3_2_3, vKey3_3);
			setViewTag(vKey1_1, vKey2_1, vKey3_1);
			keysImage = new ImageView[] {
					ivKey1_1, ivKey2_1,
					ivKey3_1 };
			keysText = new TextView[] {
					tvKey1_1, tvKey2_1,
					tvKey3_1 };
			vKey1_1.setBackgroundResource(R.drawable.selector_chengpu_key_topleftright);
			vKey3_1.setBackgroundResource(R.drawable.selector_chengpu_key_bottomleftright);
			break;
		case 4:
			setGone(vKey1_2, vLine1_1_2, vKeys2, vLine1_2,vKey3_2, vLine3_2_3);
			setViewTag(vKey1_1, vKey1_3, vKey3_1, vKey3_3);
			keysImage = new ImageView[] {
					ivKey1_1, ivKey1_3,
					ivKey3_1, ivKey3_3 };
			keysText = new TextView[] {
					tvKey1_1, tvKey1_3,
					tvKey3_1, tvKey3_3 };
			break;
		case 5:
			setGone(vKeys2, vLine1_2);
			setInvisible(vKey3_2);
			setViewTag(vKey1_1, vKey1_2, vKey1_3, vKey3_1, vKey3_3);
			keysImage = new ImageView[] {
					ivKey1_1, ivKey1_2,
					ivKey1_3, ivKey3_1,
					ivKey3_3 };
			keysText = new TextView[] {
					tvKey1_1, tvKey1_2,
					tvKey1_3, tvKey3_1,
					tvKey3_3 };
			break;
		case 6:
			setGone(vKeys2, vLine1_2);
			setViewTag(vKey1_1, vKey1_2, vKey1_3, vKey3_1, vKey3_2, vKey3_3);
			keysImage = new ImageView[] {
					ivKey1_1, ivKey1_2,
					ivKey1_3, ivKey3_1,
					ivKey3_2, ivKey3_3 };
			keysText = new TextView[] {
					tvKey1_1, tvKey1_2,
					tvKey1_3, tvKey3_1,
					tvKey3_2, tvKey3_3 };
			break;
		case 7:
			setInvisible(vKey3_1, vKey3_3);
			setViewTag(vKey1_1, vKey1_2, vKey1_3, vKey2_1, vKey2_2, vKey2_3, vKey3_2);
			keysImage = new ImageView[] {
					ivKey1_1, ivKey1_2,
					ivKey1_3, ivKey2_1,
					ivKey2_2, ivKey2_3,
					ivKey3_2 };
			keysText = new TextView[] {
					tvKey1_1, tvKey1_2,
					tvKey1_3, tvKey2_1,
					tvKey2_2, tvKey2_3,
					tvKey3_2 };
			break;
		case 8:
			setInvisible(vKey2_2);
			setViewTag(vKey1_1, vKey1_2, vKey1_3, vKey2_1, vKey2_3, vKey3_1, vKey3_2, vKey3_3);
			keysImage = new ImageView[] {
					ivKey1_1, ivKey1_2,
					ivKey1_3, ivKey2_1,
					ivKey2_3, ivKey3_1,
					ivKey3_2, ivKey3_3 };
			keysText = new TextView[] {
					tvKey1_1, tvKey1_2,
					tvKey1_3, tvKey2_1,
					tvKey2_3, tvKey3_1,
					tvKey3_2, tvKey3_3 };
			break;
		case 9:
			setViewTag(vKey1_1, vKey1_2, vKey1_3, vKey2_1, vKey2_2, vKey2_3, vKey3_1, vKey3_2, vKey3_3);
			keysImage = new ImageView[] {
					ivKey1_1, ivKey1_2,
					ivKey1_3, ivKey2_1,
					ivKey2_2, ivKey2_3,
					ivKey3_1, ivKey3_2, ivKey3_3 };
			keysText = new TextView[] {
					tvKey1_1, tvKey1_2,
					tvKey1_3, tvKey2_1,
					tvKey2_2, tvKey2_3,
					tvKey3_1, tvKey3_2, tvKey3_3 };
			break;
		}
	}

	/**
	 * The view keeps its place in the layout but is disabled and its icon and label are hidden.
	 * setGone instead removes the view from the layout.
	 */
	private void setInvisible(View... views) {
		for (View view : views) {
			view.setEnabled(false);
			view.findViewById(R.id.img).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.desp).setVisibility(View.INVISIBLE);
		}
	}

	private void setGone(View... views) {
		for (View view : views) {
			view.setVisibility(View.GONE);
		}
	}

	private void setViewTag(View... views) {
		// Ids are 1-based in argument order, so the first view gets 1.
		for (int i = 0; i < views.length; i++) {
			views[i].setTag(i + 1);
		}
	}

	private void gotoRulesListActivity(int keyId) {
		// When no linkage rules exist at all, a reminder dialog appears instead of an empty list.
		List<?> rulesInfos = LinkageManager.getInstance().getRules();
		if (rulesInfos == null || rulesInfos.size() == 0) {
			showRemindDialog();
			return;
		}
		Intent mIntent = new Intent();
		mIntent.setClass(getApplicationContext(), RulesListActivity.class);
		// Writes into this activity's own extras bundle and forwards it, so the rules list
		// receives the handle, the key id, both serial numbers and the class name of the naming
		// activity to open next.
		Extras.putInt("handle", handle);
		Extras.putBoolean("isSceneCtrl", true);
		Extras.putInt("keyId", keyId);
		Extras.putString("next_name_activity", ChengpuNameActivity.class.getName());
		Extras.putLong("masterSn", masterSn);
		Extras.putLong("slaveSn", slaveSn);
		mIntent.putExtras(Extras);
		startActivity(mIntent);
	}

	private void showRemindDialog() {
		// Dimensions are read in pixels and converted with px2sp before they are passed as title
		// and message sizes.
		float bigSize = getResources().getDimensionPixelSize(R.dimen.text_size_big);
		final CustomSlidDialog cDialog = CustomSlidDialog.msgDialog(this);
		cDialog.setCancelable(true);
		cDialog.setTitle(getString(R.string.rf_hm_scenectrl_edit_remind));
		cDialog.setTitleSize(ScreenUtil.px2sp(this, bigSize), 2);
		cDialog.setMsgSize(ScreenUtil.px2sp(this,
				getResources().getDimensionPixelSize(R.dimen.text_size_default)));
		cDialog.setMsg(getString(R.string.rf_hm_scenectrl_edit_msg));
		cDialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cDialog.dismiss();
			}
		});
		cDialog.show();
	}

	private void getExtraData() {
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle");
		}
	}

	private boolean refreashDevInfo() {
		// masterSn comes from the device info and slaveSn from the slave object. If the slave is
		// found but its private data is not a CpScenePanel, mCpScenePanel keeps its previous
		// value. True only when a panel is present and reports valid data.
		Obj p = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (p != null && p.dev_info != null) {
			dev = p.dev_info;
			masterSn = dev.sn;
			slaveSn = p.sn;
			Slave slave = (Slave) p;
			if (slave.rfdev.dev_priv_data instanceof CpScenePanel) {
				mCpScenePanel = (CpScenePanel) slave.rfdev.dev_priv_data;
			}
		} else {
			mCpScenePanel = null;
		}
		return mCpScenePanel != null && mCpScenePanel.isDataValid();
	}

	private boolean doSendCmd(int cmd) {
		// Runs every rule id bound to the key, in list order. It returns false when none are
		// bound, and the handler callbacks ignore the return value.
		mListKeyRules = getKeyRules(cmd);
		if (mListKeyRules == null || mListKeyRules.size() == 0) {
			Log.Activity.d("CpScenePanel --> mListKeyRules is null");
			return false;
		}
		int len = mListKeyRules.size();
		for (int i = 0; i < len; i++) {
			Log.Activity.d("-----hhhh---CpScenePanel --> RuleExec keyId = "
					+ cmd + ", ruleId = " + mListKeyRules.get(i));
			LinkageManager.getInstance().communityRuleExec(mListKeyRules.get(i));
		}
		return true;
	}

	private ArrayList<Integer> getKeyRules(int keyId) {
		// The result is meaningful only after refreashDevInfo has set masterSn and slaveSn.
		return CpScenePanel.getKeyRules(masterSn, slaveSn, keyId);
	}

	private int getImgResIdByName(Resources res, String name) {
		return res.getIdentifier(name, "drawable", getPackageName());
	}

	private void refreshUI() {
		// Key labels and alpha first, then icons, then the power indicator.
		refreshKeysStat();
		refreshKeysIcon();	
		refreshBatteryView();
	}
	private void refreshBatteryView() {				
        // The power icon is hidden on every refresh.
        imgvPower.setVisibility(View.INVISIBLE);					
	}
	
	private void refreshHistory(){
		// Rebuilds curvList from the helper's histories. A date title is inserted whenever an
		// item's day differs from the item before it. For example, items on day A, day A and day B
		// give: title A, item, item, title B, item. The "#" start value makes the first item
		// always get a title.
		mHistoryList.clear();
		if(ChengpuTab.sharedHistoryQueryHelper!=null){
			mHistoryList.addAll(ChengpuTab.sharedHistoryQueryHelper.getAllHistories());
		}    	
    	curvList.clear();
    	String sMonthDate = "#";
    	for (RfCommHistoryItem rcd : mHistoryList) {
    		// Item timestamps are multiplied by 1000 before formatting, as Timer.getTime is given
    		// milliseconds here.
    		long ts = rcd.timestamp*1000L;
    		String mothDate = Timer.getTime(ts, "yyyy-MM-dd");
    		if (false == sMonthDate.equals(mothDate)) {
    			sMonthDate = mothDate;
    			curvList.add(buildTimeTitle(ts));
    		}
    		curvList.add(buildHisItem(rcd));
		}
    	adapter.notifyDataSetChanged();	
    }
	
	/**
	 * Reads curvList at call time. curvList is declared below but assigned before any adapter
	 * method can run, because field initializers finish during construction.
	 */
	private CurveScroll.CurveScrollDataAdapter adapter = new CurveScroll.CurveScrollDataAdapter() {
		@Override
		public int getCount() {
			return curvList.size();
		}
		@Override
		public CurveScroll.CurveScrollData getItemData(int position) {
			return curvList.get(position);
		}
	    };    
	    private ArrayList<CurveScroll.CurveScrollData> curvList = new ArrayList<CurveScroll.CurveScrollData>();
	    private CurveScroll.CurveScrollData buildTimeTitle(long ts){
	    	// A negative timestamp shows the "unsynchronised time" pair. Otherwise the action
	    	// shows the year and the time shows month and day joined by the localized month word.
	    	CurveScroll.CurveScrollData t = new CurveScroll.CurveScrollData();
	    	if(ts < 0){
	    		t.mAction = getString(R.string.lock_time);
	    		t.mTime = getString(R.string.lock_unsynchronous);
	    	}else{
	    		t.mAction =  Timer.getTime(ts, "yyyy");
		    	t.mTime = Timer.getTime(ts, "MM"+ getString(R.string.rf_ds_month) +"dd");   		
	    	}   	
	    	t.mPointColor = Color.WHITE;
	    	return t;
	    }
	    
	    private CurveScroll.CurveScrollData buildHisItem(RfCommHistoryItem item) {
	    	// Types 0, 4 and 5 build "<action> <key><n>", with the space only outside Chinese, and
	    	// append n only when value is no more than key_num. Example: type 0, value 2, key_num
	    	// 4, English gives the execute text, a space, the key text and "2". Value 7 would drop
	    	// the number.
	    	CurveScroll.CurveScrollData t = new CurveScroll.CurveScrollData();
	    	StringBuffer action = new StringBuffer();
	    	switch (item.type) {
	    	case 0:
	    		action.append(getString(R.string.rf_hm_his_exe_desp));
	    		if (false == ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
	    			action.append(" ");
	    		}
	    		action.append(getString(R.string.rf_hm_his_key));
	    		if (item.value <= mCpScenePanel.key_num) {
	    			action.append(item.value + "");
	    		}
	    		t.mAction = action.toString();
	    		t.mPointColor = Color.parseColor("#4243ff");
	    		break;
	    	case 4:
	    		action.append(getString(R.string.rf_hm_his_edit_desp));
	    		if (false == ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
	    			action.append(" ");
	    		}
	    		action.append(getString(R.string.rf_hm_his_key));
	    		if (item.value <= mCpScenePanel.key_num) {
	    			action.append(item.value + "");
	    		}
	    		t.mAction = action.toString();
	    		t.mPointColor = Color.parseColor("#51ff5c");
	    		break;
	    	case 3:
	    		// Type 3 shows one battery text when value is 0 and the low-battery text for any
	    		// other value.
	    		if (0 == item.value) {
	    			t.mAction = getString(R.string.slave_rf_alarminfo_rebattery);
	    			t.mPointColor = Color.parseColor("#FFFF00");
	    		} else {
	    			t.mAction = getString(R.string.slave_rf_alarminfo_battery_low);
	    			t.mPointColor = Color.parseColor("#FB8996");
	    		}
	    		break;
	    	case 5:
	    		action.append(getString(R.string.rf_hm_his_rename_desp));
	    		if (false == ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
	    			action.append(" ");
	    		}
	    		action.append(getString(R.string.rf_hm_his_key));
	    		if (item.value <= mCpScenePanel.key_num) {
	    			action.append(item.value + "");
	    		}
	    		t.mAction = action.toString();
	    		t.mPointColor = Color.parseColor("#fe6ee4");
	    		break;
	    	default:
	    		t.mAction = getString(R.string.guard_desp_error);
	    		t.mPointColor = Color.parseColor("#FFFF00");
	    		break;
	    	}
	    	// The item timestamp is passed unscaled here, unlike in refreshHistory.
	    	t.mTime = Timer.getTime(item.timestamp, "HH:mm");
	    	return t;
	    }
}
