/*
 * Shows and edits the settings of one device named by the "bid" intent extra: its nickname, name,
 * software version, Wi-Fi, doorbell ringtone, motion sensing, doorbell light, restart and delete.
 * onCreate fills the labels from the intent, and from the detail object through init when that
 * object is present; without it the editing controls are disabled. Switch changes and confirmed
 * dialogs send requests through the ICVSS instance, and result broadcasts come back to the inner
 * receiver, which shows toasts. Ringtone and nickname changes go through child screens and return
 * through onActivityResult. Deleting also clears local records, images and linkage dictionary
 * entries, either at once or after a dictionary query answered in CallbackHandler.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.eques.common.EquesHelper;
import com.eques.common.ICVSSUserModule;
import com.eques.entity.EquesDeviceDetailInfo;
import com.eques.icvss.api.ICVSSUserInstance;
import com.eques.utils.FileUtil;
import com.eques.view.SwitchButton;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.LnkgDicExport;
import com.ixnezo.clib.Obj;
import com.ixnezo.common.UserManager;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;

import java.io.File;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import com.ixnezo.utils.Constant;

public class HutlonEquesSettingManagerActivity extends BaseActivity{

	TextView	equesSettingManagerDelete;
	TextView	equesSettingManagerRestart;
	TextView	equesSettingManagerNicknameTV;
	TextView	equesSettingManagerNameTV;
	TextView	equesSettingManagerSwVersionTV;
	TextView	equesSettingManagerSsidTV;
	TextView	equesSettingManagerDoorbellTV;
	SwitchButton	equesSettingManagerSenseSB;
	SwitchButton equesSettingManagerDoorbellSB;
	LinearLayout	equesSettingManagerNicknameLAY;
	LinearLayout	equesSettingManagerDoorbellLAY;
	String bid ;
	EquesDeviceDetailInfo equesDeviceDetailInfo;
	String nickname = "";
	String name = "";
	EquesSettingManagerReceiver equesReceiver;
	/**
	 * Request codes for child screens are offsets from BEGIN: ringtone is 1 and nickname 2, and
	 * onActivityResult matches on them.
	 */
	public static final int BEGIN = 0x00;
	public static final int MANAGERRINGTONE = BEGIN + 1;
	public static final int MANAGERRNIKENAME = BEGIN + 2;
	public static final int MANAGERRDELETEDEVICE = BEGIN + 3;
	/**
	 * Set when gethandle issues a dictionary query for the device id, so CallbackHandler acts only
	 * on replies to that query and clears it after one.
	 */
	private boolean isQueryBid;
	private Bundle Extras;
	/**
	 * Linkage handle from the intent extras; 0, the default when it is absent, selects the
	 * query-then-delete path in deletePrompt.
	 */
	private int handle = 0;
	/**
	 * Gates the alarm-setting result toasts: it is cleared after a success toast and set again by
	 * a background thread two seconds later.
	 */
	private boolean AlarmeNable = true;
	private boolean AlarmeLight = true;

	/**
	 * Fetched at the end of onCreate; the switch and dialog handlers check it for null before
	 * sending requests.
	 */
	public ICVSSUserInstance icvss;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eques_setting_manager);
		setTitle(getResources().getString(R.string.htl_eques_device_me));
		bid = getIntent().getStringExtra("bid");
		Log.e("hao", "sssssssssssssssssss"+bid);
		Bundle bundle = getIntent().getExtras();
		nickname = bundle.getString("nickname");
		name = bundle.getString("name");
		if("".equals(nickname)){
			equesSettingManagerNicknameTV.setText(getResources().getString(R.string.htl_eques_cat_me));
		}else{
			equesSettingManagerNicknameTV.setText(nickname);
		}
		// An empty name extra falls back to the name stored in the "user" preferences. The
		// "defaultname" sentinel marks that no name is stored, and the label then shows 1.0.00
		// after the device-number prefix.
		if("".equals(name)){
			SharedPreferences sp =getSharedPreferences("user", Context.MODE_PRIVATE);
			name = sp.getString("name", "defaultname");
			if(name.equals("defaultname")){
				equesSettingManagerNameTV.setText(getResources().getString(R.string.htl_eques_device_number)+"1.0.00");
			}else {
				equesSettingManagerNameTV.setText(getResources().getString(R.string.htl_eques_device_number)+name);
			}
		}else{
			equesSettingManagerNameTV.setText(getResources().getString(R.string.htl_eques_device_number)+name);
		}
		// The detail object decides whether editing works: present, init fills the controls;
		// absent, restart, nickname, ringtone and both switches are disabled. Delete stays usable
		// because its click case runs before the detail-null check.
		equesDeviceDetailInfo = (EquesDeviceDetailInfo) getIntent().getSerializableExtra("alarmDetailInfo");
		if(equesDeviceDetailInfo != null){
			init();
		}else {
			equesSettingManagerRestart.setEnabled(false);
			equesSettingManagerNicknameLAY.setEnabled(false);
			equesSettingManagerDoorbellLAY.setEnabled(false);
			equesSettingManagerSenseSB.setEnabled(false);
			equesSettingManagerDoorbellSB.setEnabled(false);
		}

		equesReceiver = new EquesSettingManagerReceiver();
		IntentFilter it = new IntentFilter();
		it.addAction("com.hutlon.eques.SET_ALARM_ENABLE_RESULT_ACTION");
		it.addAction("com.hutlon.eques.SET_ALARM_DB_LIGHT_ENABLE_RESULT_ACTION");
		it.addAction("com.hutlon.eques.RESTART_DEVICE_RESULT_ACTION");
		// From API 33 a runtime receiver must declare whether it is exported, and here it is not.
		// Older versions instead require senders to hold the app's broadcast permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(equesReceiver, it, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(equesReceiver, it, Constant.BROADCAST_PERMISSION, null);
		}

		icvss = ICVSSUserModule.getInstance(null).getIcvss();
		getIntentExtras();
	}

	/**
	 * Keeps the extras bundle, or an empty one when the intent has none, and reads the linkage
	 * handle that deletion branches on.
	 */
	private void getIntentExtras(){
		Extras = getIntent().getExtras();
		if(Extras != null){
			handle = Extras.getInt("handle",0);
		}else {
			Extras = new Bundle();
		}
	}
	/**
	 * Acts only for handle 0. It marks the query as pending and asks the current community's
	 * linkage dictionary for the id's entry; the reply arrives as an event in CallbackHandler.
	 */
	void gethandle(){
		if(handle == 0){//自定义联动
			int currentCommunityId = LinkageManager.getInstance().getCurrentCommunityId();
			if(bid != null){
				isQueryBid = true;
			}
			LinkageManager.getInstance().queryDictOfCommunity(currentCommunityId,bid.getBytes());
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		equesSettingManagerDelete = (TextView) subFindViewById(R.id.eques_setting_manager_delete);
		equesSettingManagerRestart = (TextView) subFindViewById(R.id.eques_setting_manager_restart);
		equesSettingManagerNicknameTV = (TextView) subFindViewById(R.id.eques_setting_manager_nickname_tv);
		equesSettingManagerNameTV = (TextView) subFindViewById(R.id.eques_setting_manager_name_tv);
		equesSettingManagerSwVersionTV = (TextView) subFindViewById(R.id.eques_setting_manager_sw_version_tv);
		equesSettingManagerSsidTV = (TextView) subFindViewById(R.id.eques_setting_manager_ssid_tv);
		equesSettingManagerDoorbellTV = (TextView) subFindViewById(R.id.eques_setting_manager_doorbell_tv);
		equesSettingManagerSenseSB = (SwitchButton) subFindViewById(R.id.eques_setting_manager_sense_sb);
		equesSettingManagerDoorbellSB = (SwitchButton) subFindViewById(R.id.eques_setting_manager_doorbell_sb);
		equesSettingManagerNicknameLAY = (LinearLayout) subFindViewById(R.id.eques_setting_manager_nickname_lay);
		equesSettingManagerDoorbellLAY = (LinearLayout) subFindViewById(R.id.eques_setting_manager_doorbell_lay);
		setSubViewOnClickListener(equesSettingManagerDelete);
		setSubViewOnClickListener(equesSettingManagerRestart);
		setSubViewOnClickListener(equesSettingManagerNicknameLAY);
		setSubViewOnClickListener(equesSettingManagerDoorbellLAY);
		// Sends the sensing setting for this device as 1 when checked and 0 otherwise, and only
		// when icvss is set. The receiver reports the outcome.
		equesSettingManagerSenseSB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView,
            		boolean isChecked) {

            	if(icvss!=null){
	            	if(isChecked){//开
	            	    icvss.equesSetPirEnable(bid,1);
	            	}else{//关
	            		icvss.equesSetPirEnable(bid,0);
	            	}
	            }

                }

            });
		// Same pattern for the doorbell light: 1 when checked, 0 otherwise, and sent only when
		// icvss is set.
		equesSettingManagerDoorbellSB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView,
            		boolean isChecked) {

            	if(icvss!=null){
	            	if(isChecked){//开
	            	    icvss.equesSetDoorbellLight(bid,1);
	            	}else{//关
	            		icvss.equesSetDoorbellLight(bid,0);
	            	}
	            }

                }

            });

	}

	/**
	 * Copies the detail object into the labels and switches; onCreate calls it only when the
	 * object is non-null.
	 */
	void init(){
		if(!StringUtils.isEmpty(equesDeviceDetailInfo.getSw_version())){
			// Puts a dot after every character and then joins the last character onto the prefix
			// before the final two dots. For example, "1000" becomes "1.0.0.0.", then "1.0.0" plus
			// '0', giving "1.0.00". Versions shorter than three characters leave the label
			// unchanged.
			char[] sw_cArray = equesDeviceDetailInfo.getSw_version().toCharArray();
			String swstr = "";
			for(char sw: sw_cArray){
				swstr+=(sw+ ".");
			}
			if(swstr.length()>4){
				char cha = swstr.charAt(swstr.length()-2);
				Log.e("hao", "HutlonEquesSettingManager_onActivityResult"+cha);
				String versionText = swstr.substring(0,swstr.length()-3)+cha;
				equesSettingManagerSwVersionTV.setText(getResources().getString(R.string.htl_eques_current_version)+versionText);
			}
		}
		equesSettingManagerSsidTV.setText(equesDeviceDetailInfo.getWifi_config());
		// Ring codes 0 to 2 pick built-in ringtone names, and 3 shows the custom name from the
		// detail object; any other code leaves the label as it is.
		switch (equesDeviceDetailInfo.getDoorbell_ring()) {
		case 0:
			equesSettingManagerDoorbellTV.setText(getResources().getString(R.string.htl_eques_doorbell_1));
			break;
		case 1:
			equesSettingManagerDoorbellTV.setText(getResources().getString(R.string.htl_eques_doorbell_2));
			break;
		case 2:
			equesSettingManagerDoorbellTV.setText(getResources().getString(R.string.htl_eques_doorbell_3));
			break;
		case 3:
			equesSettingManagerDoorbellTV.setText(equesDeviceDetailInfo.getDoorbell_ring_name());
			break;
		default:
			break;
		}

		// Sensing shows on for any non-zero alarm_enable. The light shows off only for the exact
		// string "0", so a null value also shows it on.
		if(equesDeviceDetailInfo.getAlarm_enable() == 0){
			equesSettingManagerSenseSB.setChecked(false);
		}else{
			equesSettingManagerSenseSB.setChecked(true);
		}
		if("0".equals(equesDeviceDetailInfo.getDb_light_enable())){
			equesSettingManagerDoorbellSB.setChecked(false);
		}else{
			equesSettingManagerDoorbellSB.setChecked(true);
		}
	}

	/**
	 * The restart request is sent only on confirm and only when icvss is set; the outcome arrives
	 * as RESTART_DEVICE_RESULT_ACTION in the receiver.
	 */
	private void restartPrompt(final String bid) {
		final CustomSlidDialog openLockDialog = CustomSlidDialog
				.msgDialog(this);
		openLockDialog.setMsg(getResources().getString(R.string.htl_eques_restart_prompt));
		openLockDialog.setPositiveButton(getResources().getString(R.string.htl_eques_ensure),
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (icvss != null) {
							icvss.equesRestartDevice(bid);
						}
						openLockDialog.dismiss();
					}
				});
		openLockDialog.setNegativeButton(getResources().getString(R.string.htl_eques_cancel),
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						openLockDialog.dismiss();
					}
				});
		openLockDialog.show();
	}
	private void deletePrompt(final String bid) {
		final CustomSlidDialog openLockDialog = CustomSlidDialog
				.msgDialog(this);
		openLockDialog.setMsg(getResources().getString(R.string.htl_eques_delete_prompt));
		openLockDialog.setPositiveButton(getResources().getString(R.string.htl_eques_ensure),
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// On confirm this deletes the device, its alarm messages and its ring
						// records through icvss, then the local database rows and the cached guest
						// image folder, and then the linkage entries. Without icvss or an id, only
						// a toast appears.
						if (icvss != null && bid != null) {
							icvss.equesDelDevice(bid);
							icvss.equesDelAlarmMessage(bid,null,2);
							icvss.equesDelRingRecord(bid,null,2);

							EquesHelper helper = EquesHelper.getHelper(HutlonEquesSettingManagerActivity.this);
							// 删除数据库中对应时间端下所有相关联数据 Alarm
							helper.deleteAllEquesAlarmInfoByTime(bid);
							// 删除数据库中所有来访记录  Alarm
							helper.deleteAllEquesGuest(bid);

							//删除对应文件夹下的图片  Alarm
							FileUtil.RecursionDeleteFile(new File(FileUtil.getPath("guest" + bid, "all")));

							// 删除对应设备上的所有来访记录
							ICVSSUserInstance icvss = ICVSSUserModule.getInstance(null)
									.getIcvss();
							icvss.equesDelRingRecord(bid, null, 2);
							//删除联动
							int cid = LinkageManager.getInstance().getCurrentCommunityId();
							// With handle 0, the entry keyed by the id and its mapped partner entry
							// are found through the dictionary query and removed in
							// CallbackHandler, which then closes the screen. Otherwise the entries
							// keyed by the id and by the object's serial number are removed now.
							if(handle == 0){//自定义联动
								gethandle();
							}else{
								LinkageManager.getInstance().delDictOfCommunity(cid,bid.getBytes());
								Obj obj = UserManager.getObjByHandle(handle,isPhoneUser);
								if(obj!= null){
									LinkageManager.getInstance().delDictOfCommunity(cid,(""+obj.sn).getBytes());
								}
								finish();
							}
						}else{
							Toast.makeText(HutlonEquesSettingManagerActivity.this, getResources().getString(R.string.htl_eques_delete_eques_prompt), Toast.LENGTH_LONG).show();
						}
						// The dialog is dismissed in both branches; in the handle-0 branch the
						// screen stays open until CallbackHandler finishes it.
						openLockDialog.dismiss();
					}
				});
		openLockDialog.setNegativeButton(getResources().getString(R.string.htl_eques_cancel),
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						openLockDialog.dismiss();
					}
				});
		openLockDialog.show();
	}
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		// Delete is handled whether or not the detail object exists; the cases below run only when
		// it does.
		switch (v.getId()) {
		case R.id.eques_setting_manager_delete:
			deletePrompt(bid);
			break;
		}
		if(equesDeviceDetailInfo != null){
		switch (v.getId()) {
		case R.id.eques_setting_manager_restart:
			restartPrompt(bid);
			break;
		case R.id.eques_setting_manager_nickname_lay:
			Intent nikeNameIntent = new Intent(this,HutlonEquesUpdateNicknameActivity.class);
			nikeNameIntent.putExtra("bid", bid);
			nikeNameIntent.putExtra("nickname", nickname);
			// Passes the id and current nickname; the new nickname comes back under request code
			// MANAGERRNIKENAME.
			startActivityForResult(nikeNameIntent, MANAGERRNIKENAME);
			break;
			case R.id.eques_setting_manager_doorbell_lay:
				Intent ringToneIntent = new Intent(this,HutlonEquesDoorbellRingtoneSettingActivity.class);
				ringToneIntent.putExtra("bid", bid);
				Bundle bundle = new Bundle();
				// The current ring code goes out under doorbellRingtone, and the chosen code
				// returns as doorbellRingtoneResult.
				bundle.putInt("doorbellRingtone", equesDeviceDetailInfo.getDoorbell_ring());
				ringToneIntent.putExtras(bundle);
				startActivityForResult(ringToneIntent, MANAGERRINGTONE);
				break;
		}
	}
	}
	/**
	 * The result code is not checked; any non-null data is applied.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case MANAGERRINGTONE:
        	if (data != null) {
				Bundle bundle = data.getExtras();
				Log.e("hao", "HutlonEquesSettingManager_onActivityResult"+bundle.getInt("doorbellRingtoneResult"));
				// Storing the new code in the detail object means the next ringtone visit passes
				// it on. The label is then rebuilt with the same mapping as init.
				equesDeviceDetailInfo.setDoorbell_ring(bundle.getInt("doorbellRingtoneResult"));
				switch (equesDeviceDetailInfo.getDoorbell_ring()) {
				case 0:
					equesSettingManagerDoorbellTV.setText(getResources().getString(R.string.htl_eques_doorbell_1));
					break;
				case 1:
					equesSettingManagerDoorbellTV.setText(getResources().getString(R.string.htl_eques_doorbell_2));
					break;
				case 2:
					equesSettingManagerDoorbellTV.setText(getResources().getString(R.string.htl_eques_doorbell_3));
					break;
				case 3:
					equesSettingManagerDoorbellTV.setText(equesDeviceDetailInfo.getDoorbell_ring_name());
					break;
				}
				Log.e("hao", "onActivityResult_MANAGERRINGTONE"+JSON.toJSONString(equesDeviceDetailInfo));
			}
        	break;
        case MANAGERRNIKENAME:
        	if (data != null) {
				Bundle bundle = data.getExtras();
				// Only the label changes; the nickname field keeps its earlier value, and that
				// value is what the next nickname visit passes on.
				if(bundle.getString("nickname") != null){
					equesSettingManagerNicknameTV.setText(bundle.getString("nickname"));
				}
				
			}
        	break;
        default:
            break;
        }
	}
	/**
	 * Handles linkage dictionary events. Only the modify and query-failed cases act beyond
	 * logging, and only while a query from gethandle is pending.
	 */
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		switch (event) {
			case CLib.LA_DICT_DEL_SUCCESS:
				com.ixnezo.utils.Log.Activity.i("zzzz 字典删除成功");
				break;
			case CLib.LA_DICT_DEL_FAILED:
				com.ixnezo.utils.Log.Activity.i("zzzz 字典删除失败");
				break;
			case CLib.LA_DICT_MODIFY:
				// Clearing the flag first lets each query cause at most one deletion. Both the bid
				// entry and the entry keyed by its mapped value are removed, and only when bid
				// maps to a non-empty value. The screen then closes.
				if(isQueryBid){
					isQueryBid = false;
					int cid = LinkageManager.getInstance().getCurrentCommunityId();
					// Fills map with every key and value of the community dictionary, decoding
					// bytes with the default charset, so the device id can be looked up.
					List<LnkgDicExport> list = LinkageManager.getInstance().getDictOfCommunity(cid);
					if(list != null) {
						for (LnkgDicExport exdic : list) {
							map.put(new String(exdic.key), new String(exdic.value));
						}
					}
					if(StringUtils.isNotEmpty(map.get(bid))){
						LinkageManager.getInstance().delDictOfCommunity(cid,bid.getBytes());
						LinkageManager.getInstance().delDictOfCommunity(cid,map.get(bid).getBytes());
					}
					finish();
				}
				Log.e("HutlonEquesActivity", "HutlonEquesAddActivityCallbackHandler");
				break;
			case CLib.LA_DICT_QUERY_FAILED:
				Log.e("HutlonEquesActivity", "HutlonEquesAddActivity字典查询失败");
				// The id has no entry, so there is nothing more to remove.
				if(isQueryBid){
					isQueryBid = false;
					finish();
				}
				break;
			case	CLib.LA_DICT_SET_SUCCESS:
				com.ixnezo.utils.Log.Activity.i("zzzz 字典设置成功");
				break;
			case CLib.LA_DICT_SET_FAILED:
				com.ixnezo.utils.Log.Activity.i("zzzz 字字典设置失败");
				break;
		}
	}

	/**
	 * A result broadcast counts as success only when result is 1 and its from id equals this
	 * screen's bid; anything else, including a result for another device, shows the failure toast.
	 */
	public class EquesSettingManagerReceiver extends BroadcastReceiver {


		@Override
		public void onReceive(Context context, Intent intent) {
			// Both toasts in this branch respect the gate, so a failure toast is skipped while a
			// recent success is still within its two-second window.
			if (intent.getAction().equals("com.hutlon.eques.SET_ALARM_ENABLE_RESULT_ACTION")) {
				int result = intent.getExtras().getInt("result");
				String from = intent.getExtras().getString("from");
				if (result == 1 && from.equals(bid)) {
					if (AlarmeNable) {
						AlarmeNable = false;
						Toast.makeText(
								HutlonEquesSettingManagerActivity.this,
								getResources()
										.getString(
												R.string.htl_eques_Intelligent_set_sucessfully),
								Toast.LENGTH_LONG).show();
						// suppress repeated result toasts for two seconds
						new Thread() {
							// Sets the flag again after two seconds; if the sleep is interrupted,
							// the flag is set again at once.
							public void run() {
								try {
									sleep(2000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								AlarmeNable = true;
							}
						}.start();

					}
				} else {
					if (AlarmeNable) {
						Toast.makeText(
								HutlonEquesSettingManagerActivity.this,
								getResources().getString(
										R.string.htl_eques_Intelligent_set_fail),
								Toast.LENGTH_LONG).show();
					}
				}
			}

			// The light and restart results have no gate, so every matching broadcast shows a
			// toast.
			if (intent.getAction().equals("com.hutlon.eques.SET_ALARM_DB_LIGHT_ENABLE_RESULT_ACTION")) {
				int result = intent.getExtras().getInt("result");
				String from = intent.getExtras().getString("from");
				if (result == 1 && from.equals(bid)) {
					Toast.makeText(
							HutlonEquesSettingManagerActivity.this,
							getResources()
									.getString(
											R.string.htl_eques_light_set_sucessfully),
							Toast.LENGTH_LONG).show();

				} else {
					Toast.makeText(
							HutlonEquesSettingManagerActivity.this,
							getResources().getString(
									R.string.htl_eques_light_set_fail),
							Toast.LENGTH_LONG).show();
				}
			}
			if (intent.getAction().equals("com.hutlon.eques.RESTART_DEVICE_RESULT_ACTION")) {
				int result = intent.getExtras().getInt("result");
				String from = intent.getExtras().getString("from");
				if (result == 1 && from.equals(bid)) {
					Toast.makeText(
							HutlonEquesSettingManagerActivity.this,
							getResources()
									.getString(
											R.string.htl_eques_restart_sucessfully),
							Toast.LENGTH_LONG).show();

				} else {
					Toast.makeText(
							HutlonEquesSettingManagerActivity.this,
							getResources().getString(
									R.string.htl_eques_restart_fail),
							Toast.LENGTH_LONG).show();
				}
			}
		}

	}
	
}
