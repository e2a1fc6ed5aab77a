/*
 * Static helpers that open the app's screens through Intents and show small choice dialogs. Most
 * methods put a device handle and a few flags into a Bundle or into Intent extras under fixed
 * string keys, then call startActivity, so each receiving activity must read those same keys. Many
 * overloads take an int handle, build a Bundle and pass it to a Bundle-taking twin, which only
 * copies it into the Intent. The dialog helpers turn a tapped item's text or a wheel position into
 * a page start or a listener call. Paths that need the camera, location or microphone go through
 * getPermission, which runs its callback only once the permissions are held; the scan flows use
 * the public request codes so the calling activity can match results.
 */
package com.ixnezo.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.ez.EzTestEntity;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.DevUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.utils.wheel.StepNumericWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.StripDialog;
import com.galmevo.airplug.AirPlugCurveNewActivity;
import com.galmevo.airplug.AirPlugRcEditActivity;
import com.galmevo.airplug.AirPlugRcMatchActivity;
import com.galmevo.airplug.AirPlugSmartThermostatActivity;
import com.galmevo.airplug.AirPlugTabActivity;
import com.galmevo.airplug.AirPlugTemperSetActivity;
import com.galmevo.airplug.AirplugElecTimeSetActivity;
import com.galmevo.airplug.AppAboutActivity;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.DeviceWifiChangeActivity;
import com.galmevo.airplug.NewScanDevActivity;
import com.galmevo.airplug.PeriodTimerEditActivity;
import com.galmevo.airplug.PhoneAddDeviceActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.STBPanelActivity;
import com.galmevo.airplug.ScanAddDevAvtivity;
import com.galmevo.airplug.SmartOnOrSleepActivity;
import com.galmevo.airplug.SmartSocketConfigerTwoActivity;
import com.galmevo.airplug.SmartSocketTimerListActivity;
import com.galmevo.airplug.SplashActivity;
import com.galmevo.airplug.SystemSettingsActivity;
import com.galmevo.airplug.WebPageActivity;
import com.galmevo.airplug.WujiaListActivity;
import com.galmevo.airplug.WujiaListTabActivity;
import com.galmevo.airplug.utils.IPermissionCallBack;
import com.galmevo.airplug.utils.SystemCateUtil;
import com.galmevo.common.CommSmartThermostatActivity;
import com.galmevo.common.CommTemperSetActivity;
import com.galmevo.eplug.DevInfoActivity;
import com.galmevo.eplug.EPlugContralActivity;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.label.CommDevListActivity;
import com.galmevo.linkage.label.LabelCreateOrEditActivity;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.galmevo.rf.RFAddGroup;
import com.galmevo.rf.RFAddGroupActivity;
import com.galmevo.rf.RFGWTabActivity;
import com.galmevo.rf.RFSelectActivity;
import com.galmevo.rf.dianwei.LightSmartSwitchActivity;
import com.galmevo.rf.hutlon.ui.HutlonDictActivity;
import com.galmevo.rf.hutlon.ui.HutlonEquesAddActivity;
import com.galmevo.rf.induction.InductionTabActivity;
import com.galmevo.rf.light.RFLightControlActivity;
import com.galmevo.rf.light.RFLightSingleCModeActivity;
import com.galmevo.rf.light.RFLightStripRgbActivity;
import com.galmevo.rf.light.RFLightTabActivity;
import com.galmevo.rf.light.RFLightTestPage;
import com.galmevo.rf.magnetic.MagneticTabActivity;
import com.galmevo.rf.sfswitch.SFSwitchCtrlPanelActivity;
import com.galmevo.rf.temphum.TemperHumControlActivity;
import com.galmevo.rf.watersensor.WaterSensorTab;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no instance state: each page gets its data only from the Intent built for it, and the only
 * fields are the three request-code constants.
 */
public class UIHelper {

	/**
	 * 跳转到空调控制界面
	 * 
	 * @param myctx
	 * @param handle
	 */
	public static void showAirPlugControlPage(Activity myctx, int handle,
			boolean is_from_list) {
		// The keys "handle" and "is_from_list" are the whole payload; the Bundle overload below
		// adds nothing, so a caller that builds its own Bundle must supply these keys itself.
		Bundle bundle = new Bundle();
		bundle.putInt("handle", handle);
		bundle.putBoolean("is_from_list", is_from_list);

		showAirPlugControlPage(myctx, bundle);

	}

	/**
	 * Every entry of the caller's Bundle becomes an extra, and no key is added or checked here.
	 */
	public static void showAirPlugControlPage(Activity myctx, Bundle bundle) {
		Intent intent = new Intent();
		intent.setClass(myctx, AirPlugTabActivity.class);
		intent.putExtras(bundle);
		myctx.startActivity(intent);
	}

	/**
	 * 显示模块信息
	 * 
	 * @param handle
	 * @param is_from_list
	 */
	public static void showEPlugModInfo(Activity myctx, int handle,
			boolean is_from_list) {
		// Sends the same two keys as the air plug control page, but opens the module info page
		// instead.
		Bundle bundle = new Bundle();
		bundle.putInt("handle", handle);
		bundle.putBoolean("is_from_list", is_from_list);
		Intent intent = new Intent(myctx, EplugModInfoActivity.class);
		intent.putExtras(bundle);
		myctx.startActivity(intent);

	}

	/**
	 * 显示设备控制界面
	 * 
	 * @param myctx
	 * @param handle
	 */
	public static void showEPlugControlPage(Activity myctx, int handle,
			boolean is_from_list) {
		Bundle bundle = new Bundle();
		bundle.putInt("handle", handle);
		bundle.putBoolean("is_from_list", is_from_list);
		Intent intent = new Intent(myctx, EPlugContralActivity.class);
		intent.putExtras(bundle);
		myctx.startActivity(intent);
	}

	/**
	 * 显示设备信息界面
	 * 
	 * @param myctx
	 * @param info
	 */
	public static void showEPlugDevInfoPage(Activity myctx, DevInfo info) {
		// Uses the "slave_" key family instead of "handle", so DevInfoActivity reads handle,
		// serial, name and sub type under those names. isAirPlug is fixed to false, and
		// is_rf_slave copies info.is_slave.
		Bundle bundle = new Bundle();
		bundle.putInt("slave_handle", info.handle);
		bundle.putLong("slave_sn", info.sn);
		bundle.putString("slave_name", info.getShowNickorName());
		bundle.putInt("slave_type", info.sub_type);
		bundle.putBoolean("isAirPlug", false);
		bundle.putBoolean("is_rf_slave", info.is_slave);
		Intent intent = new Intent(myctx, DevInfoActivity.class);
		intent.putExtras(bundle);
		myctx.startActivity(intent);
	}

	public static void showSlaveInfoPage(Activity myctx, @NonNull Obj obj) {
		// Wraps an Obj in a new DevInfo so the DevInfo path can be reused; is_slave is forced
		// true, so the info page always gets is_rf_slave = true from here. obj.dev_info must be
		// non-null because its sub_type is read.
		DevInfo info = new DevInfo();
		info.is_slave = true;
		info.sn = obj.sn;
		info.handle = obj.handle;
		// When obj.name is null or empty the serial number's decimal text becomes the nickname,
		// e.g. sn 123456 with an empty name gives "123456".
		info.nickname = TextUtils.isEmpty(obj.name) ? String.valueOf(obj.sn) : obj.name;
		info.sub_type = obj.dev_info.sub_type;
		showEPlugDevInfoPage(myctx, info);
	}

	/**
	 * 显示设备关于界面
	 * 
	 * @param myctx
	 * @param handle
	 */
	public static void showEPlugDevAboutPage(Activity myctx, int handle) {
		// Puts extras straight on the Intent with no Bundle; is_v3_list is always true on this
		// path.
		Intent intent = new Intent();
		intent.putExtra("handle", handle);
		intent.putExtra("is_v3_list", true);
		intent.setClass(myctx, AppAboutActivity.class);
		myctx.startActivity(intent);
	}

	/**
	 * 显示设备定时列表界面
	 * 
	 * @param myctx
	 * @param handle
	 */
	public static void showEPlugTimerListPage(Activity myctx, int handle) {
		// Sends only "handle"; unlike showTimerPage further down, it does not set
		// "com.timer.list.comm".
		Bundle bundle = new Bundle();
		bundle.putInt("handle", handle);
		Intent intent = new Intent(myctx, SmartSocketTimerListActivity.class);
		intent.putExtras(bundle);
		myctx.startActivity(intent);
	}

	/**
	 * 显示电量设置界面
	 */
	public static void showAirPlugElecTimeSetPage(Activity myctx, int handle,
			int settingAction) {
		// settingAction is passed through unchanged as "setting_action"; this method gives it no
		// range or meaning.
		Bundle bundle = new Bundle();
		bundle.putInt("handle", handle);
		bundle.putInt("setting_action", settingAction);
		Intent intent = new Intent(myctx, AirplugElecTimeSetActivity.class);
		intent.putExtras(bundle);
		myctx.startActivity(intent);
	}

	/**
	 * 显示系统设置界面
	 * 
	 * @param handle
	 *            通用设备句柄
	 * @param set_type
	 *            设置类型
	 */
	public static void showSystemSettingPage(Activity context, int handle,
			int set_type) {
		// set_type and handle go straight through as extras.
		Intent intent = new Intent(context, SystemSettingsActivity.class);
		intent.putExtra("set_type", set_type);
		intent.putExtra("handle", handle);
		context.startActivity(intent);
	}

	/**
	 * 显示页面静态函数
	 * 
	 * @param context
	 *            基类Activity
	 * @param pName
	 *            页面名称(全名)
	 * @param arg
	 *            传递参数
	 */
	public static void showPage(Activity context, String pName, Bundle arg) {
		// Loads the page class from its fully qualified name at run time. If the name does not
		// resolve, only the stack trace is printed and no page opens; the caller gets no return
		// value or exception to show it failed.
		try {
			@SuppressWarnings("rawtypes")
			Class cls = Class.forName(pName);
			Intent intent = new Intent(context, cls);
			// arg supplies all extras; no key of its own is added.
			intent.putExtras(arg);
			context.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示重置设备wifi界面
	 * 
	 * @param handle
	 *            设备句柄
	 */
	public static void showResetDevWifiPage(Activity context, int handle) {
		// The handle is the only extra given to the Wi-Fi change page.
		Intent intent = new Intent();
		intent.putExtra("handle", handle);
		intent.setClass(context, DeviceWifiChangeActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 显示智能配置界面
	 * 
	 * @param handle
	 *            用户句柄
	 */
	public static void showSmartConfigPage(Activity context, int handle) {
		// Returns without starting anything when context is null.
		if (null == context)
			return;
		Intent intent = new Intent(context, SmartSocketConfigerTwoActivity.class);
		// The handle goes under "user_handle", not "handle" as on most other pages here.
		intent.putExtra("user_handle", handle);
		context.startActivity(intent);
	}
	
    public static void showWebViewPage(Context cxt, String url, String title){
        // The URL extra is always set, even when url is null; the title extra is set only for a
        // non-null title. Both keys are long literal strings that WebPageActivity must read
        // verbatim.
        Intent intent = new Intent(cxt, WebPageActivity.class);
        intent.putExtra("com.galmevo.activity.WebPageActivity.url", url); 
        if(null != title) intent.putExtra("com.galmevo.activity.WebPageActivity.title", title);
        cxt.startActivity(intent);
    }
    
    /**
     * 显示设备信息界面
     * 
     * @param device
     *            设备信息
     */
    public static void showDeviceInfoActivity(Activity context, DevInfo device, boolean showAllInfo) {
        // Takes the display name, handle, serial and sub type from the DevInfo; device must not be
        // null.
        showDeviceInfoActivity(context, showAllInfo, device.getShowNickorName(), 
                device.handle, device.sn, device.sub_type);
    }
    
    /**
     * 显示设备信息界面
     */
    public static void showDeviceInfoActivity(Activity context, boolean showAllInfo, 
            @NonNull String nickName, int handle, long sn, int subType) {
        // Shares the "slave_" keys with showEPlugDevInfoPage and adds "showAllInfo", but sets
        // neither isAirPlug nor is_rf_slave.
        Intent intent = new Intent(context, DevInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("slave_name", nickName);
        bundle.putInt("slave_handle", handle);
        bundle.putLong("slave_sn", sn);
        bundle.putInt("slave_type", subType);
        bundle.putBoolean("showAllInfo", showAllInfo);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
    
	// 新建标签页
	public static void showCreateLabelPage(Activity context) {
		// Passes the fixed values type = 1 and from = 255 to the label editor.
		Intent intent = new Intent(context, LabelCreateOrEditActivity.class);
		intent.putExtra("type", 1);
		intent.putExtra("from", 255);
		context.startActivity(intent);
	}

	/**
	 * 添加设备弹出框
	 * 
	 * @param activity
	 */
	public static void showAddDevDialog(final Activity activity,
			final int handle) {
		// Builds the menu text list from Config flags; the first two entries are always present,
		// and one or two more follow depending on the branch below.
		StripDialog dialog = new StripDialog(activity);
		List<String> itemStrings = new ArrayList<String>();
		itemStrings.add(activity.getString(R.string.hutlon_add_device));
		itemStrings.add(activity.getString(R.string.add_new_air));
		// Wujia builds: scan invite support adds only add_scan_qr_code. Without it, linkage
		// support adds scan_qr_code, with add_pluged_air before it only in a debuggable APK. With
		// neither flag, add_pluged_air is added. Example: linkage on and a release APK gives three
		// items, the third being scan_qr_code.
		if (Config.getInstance(activity).isWujia()) {
			if (Config.getInstance(activity).is_support_scan_invite) {
				itemStrings.add(activity.getString(R.string.add_scan_qr_code));
			} else if (Config.getInstance(activity).is_support_linkage) {
				if (MyUtils.isApkDebugable(activity))
					itemStrings.add(activity.getString(R.string.add_pluged_air));
				itemStrings.add(activity.getString(R.string.scan_qr_code));
			} else {
				itemStrings.add(activity.getString(R.string.add_pluged_air));
			}
		} else {
			// Other builds: with linkage, the expo flag gives only the share QR entry, otherwise a
			// debuggable APK also gets add_pluged_air before it; without linkage only
			// add_pluged_air is added.
			if (Config.getInstance(activity).is_support_linkage) { //如果是新家庭,显示扫码添加信道家庭
				if(Config.getInstance().is_huton_expo){
					itemStrings.add(activity.getString(R.string.linage_qrshare_addto));
				}else{
					if(MyUtils.isApkDebugable(activity))
						itemStrings.add(activity.getString(R.string.add_pluged_air));
					itemStrings.add(activity.getString(R.string.linage_qrshare_addto));
				}
			}else {
				itemStrings.add(activity.getString(R.string.add_pluged_air));
			}
		}
		// The list is turned into an array of its current size before it is handed to the dialog.
		dialog.setItems(itemStrings
				.toArray(new String[itemStrings.size()]));
		// Each click is routed by comparing the tapped text with the same resource strings used to
		// build the list; the index argument is not consulted. Each branch dismisses the dialog
		// before opening anything.
		dialog.setOnClickListener(new StripDialog.ItemOnClickListener() {

			@Override
			public void onItemClick(StripDialog dialog, String text, int index) {
				if (text.equals(activity.getString(R.string.add_new_air))) {
					dialog.dismiss();

					// With linkage support and a new S3 gateway present, the scan page opens
					// through the Class-based showPage; otherwise control goes to the smart config
					// page with the same handle.
					if (Config.getInstance(activity).is_support_linkage
							&& DevUtils.hasNewS3GwDev()) {
						Bundle bundle = new Bundle();
						bundle.putInt("handle", handle);
						showPage(activity, NewScanDevActivity.class, bundle);
					} else
						showSmartConfigPage(activity, handle);
				} else if (text.equals(activity.getString(R.string.add_pluged_air))) {
					dialog.dismiss();
					// The phone add page gets the handle and isAddAir = true.
					Intent intent = new Intent(activity, PhoneAddDeviceActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("handle", handle);
					bundle.putBoolean("isAddAir", true);
					intent.putExtras(bundle);
					activity.startActivity(intent);
				} else if(text.equals(activity.getString(R.string.add_scan_qr_code))){  //扫码添加新的设备
					dialog.dismiss();
					Intent intent = new Intent(activity, ScanAddDevAvtivity.class);
					// Started for a result with REQEUST_CODE_SCAN_ADD_DEV and no scanType extra,
					// so the caller's onActivityResult must match that code.
					activity.startActivityForResult(intent, REQEUST_CODE_SCAN_ADD_DEV);
				} else if(text.equals(activity.getString(R.string.linage_qrshare_addto))){  //扫码添加信道家庭
					dialog.dismiss();
					// Requires an online community and SystemInfo.netState other than -1;
					// otherwise a toast is shown through the application context and no permission
					// is asked.
					if(LinkageManager.getInstance().isCommunityOnline() && SystemInfo.getInstance().netState != -1){
						getPermission(activity, new String[]{"android.permission-group.CAMERA"}, "相机",
								new IPermissionCallBack() {
									@Override
									public void call() {
										Intent intent = new Intent(activity, ScanAddDevAvtivity.class);
										Bundle bundle = new Bundle();
										// scanType and the request code are both
										// REQEUST_CODE_SCAN_ADD_SHAREGROUP, so the scan page and
										// the calling activity's result handler can each recognise
										// this flow.
										bundle.putInt("scanType", REQEUST_CODE_SCAN_ADD_SHAREGROUP);
										intent.putExtras(bundle);
										activity.startActivityForResult(intent, REQEUST_CODE_SCAN_ADD_SHAREGROUP);
									}
								});
					}else{
						 AlertToast.showAlert(CLibApplication.getAppContext(), CLibApplication.getAppContext().getString(R.string.linage_scanqr_nolink_server) );  
					}
				} else if(text.equals(activity.getString(R.string.scan_qr_code))){  //扫码添加新的设备
					dialog.dismiss();
					
					Intent intent = new Intent(activity, ScanAddDevAvtivity.class);
					Bundle bundle = new Bundle();
					// Same pattern as the share-group scan, but scanType and the request code are
					// REQEUST_CODE_SCAN_QR.
					bundle.putInt("scanType", REQEUST_CODE_SCAN_QR);
					intent.putExtras(bundle);
					activity.startActivityForResult(intent, REQEUST_CODE_SCAN_QR);
				}else if(text.equals("测试字典")){
					dialog.dismiss();
                    Intent intent = new Intent(activity,
                            HutlonDictActivity.class);
                    activity.startActivity(intent);
				}else if(text.equals("添加猫眼")){
					dialog.dismiss();
					//当前家庭无效时提示改变家庭
					if(LinkageManager.getInstance().getCurrentCommunityId() == 0 ||
							LinkageManager.getInstance().getCurrentCommunityId() == Integer.MAX_VALUE){
	                    AlertToast.showAlert(CLibApplication.getAppContext(), CLibApplication.getAppContext().getString(R.string.hutlon_eques_add_device) );  
	                    return;
					}
					// Coarse location, fine location and audio recording are requested together,
					// and the add page opens only after getPermission reports all of them granted.
					getPermission(activity, new String[]{"android.permission.ACCESS_COARSE_LOCATION","android.permission.ACCESS_FINE_LOCATION","android.permission.RECORD_AUDIO"}, "定位和录音",
							new IPermissionCallBack() {
						@Override
						public void call() {
		                    Intent intent = new Intent(activity,
		                            HutlonEquesAddActivity.class);
		                    activity.startActivity(intent);
						}
					});
					
				}else if(text.equals("添加萤石摄像头")){
					dialog.dismiss();
					Intent intent = new Intent(activity,
                            EzTestEntity.class);
                    activity.startActivity(intent);
				}
			}
		});
		dialog.show();
	}

	/**
	 * The three request codes are consecutive distinct values, 10086 to 10088, so one
	 * onActivityResult can tell the scan flows apart; the last two are also sent as the scanType
	 * extra.
	 */
	public static final int REQEUST_CODE_SCAN_ADD_DEV = 10086; //扫码添加新设备
	public static final int REQEUST_CODE_SCAN_ADD_SHAREGROUP = 10087; //扫码添加新的家庭
	public static final int REQEUST_CODE_SCAN_QR = 10088; //扫码添加设备
	
    @SuppressLint("WrongConstant")
	public static void getPermission(final Activity activity, final String[] permission, final String permissionNmae,
                                     final IPermissionCallBack permissionCallBack) {
        // When every permission is already granted, the callback runs at once on the calling
        // thread and no dialog appears. Otherwise PermissionUtils asks for them, and the callback
        // runs only from onGranted.
        if (!PermissionUtils.isGranted(permission)) {
            PermissionUtils
                    .permission(permission)
                    .callback(new PermissionUtils.FullCallback() {
                        @Override
                        public void onGranted(List<String> granted) {
                            permissionCallBack.call();
                        }   
                        @Override
                        public void onDenied(List<String> deniedForever, List<String> denied) {
                            // On denial a non-cancelable dialog built from permissionNmae offers
                            // the system settings page. Cancel only dismisses it, so the callback
                            // never runs on this path.
                            new AlertDialog.Builder(activity)
                                    .setCancelable(false)
                                    .setMessage("当前页面需要" + permissionNmae + "权限，但是您已拒绝了此权限，是否" +
                                            "去设置页面授权？")
                                    .setNegativeButton(R.string.common_cancle, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            SystemCateUtil.gotoPermission(activity);
                                        }
                                    }).show();
                        }
                    })
                    .rationale(new PermissionUtils.OnRationaleListener() {

                        @Override
                        public void rationale(PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                            // The rationale hook shows the same dialog text as a denial and does
                            // not call shouldRequest to resume the request; OK sends the user to
                            // the settings page instead.
                            new AlertDialog.Builder(activity)
                                    .setCancelable(false)
                                    .setMessage("当前页面需要" + permissionNmae + "权限，但是您已拒绝了此权限，是否" +
                                            "去设置页面授权？")
                                    .setNegativeButton(R.string.common_cancle, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            SystemCateUtil.gotoPermission(activity);
                                        }
                                    }).show();

                        }
                    }).request();
        } else {
            permissionCallBack.call();
        }

    }
	/**
	 * 显示灯具开关定时
	 */
	public static void showSmartOnOrSleepActivity(Activity context,
			boolean is_on) {
		// Both branches store the same value as is_on, so "type" is simply is_on.
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		if (is_on) {
			bundle.putBoolean("type", true);
		} else {
			bundle.putBoolean("type", false);
		}
		intent.putExtras(bundle);
		intent.setClass(context, SmartOnOrSleepActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 显示空调设备遥控器编辑页面
	 * 
	 * @param myctx
	 * @param panel_type
	 * @param rc_id
	 * @param handle
	 */
	public static void showRcEditPage(Activity myctx, byte panel_type,
			byte rc_id, int handle) {
		// rc_id and panel_type are stored as bytes, so the edit page must read them with byte
		// getters; the Bundle overload below adds nothing more.
		Bundle bundle = new Bundle();
		bundle.putByte("rc_id", rc_id);
		bundle.putByte("panel_type", panel_type);
		bundle.putInt("handle", handle);

		showRcEditPage(myctx, bundle);
	}

	public static void showRcEditPage(Activity myctx, Bundle bundle) {

		// The caller's Bundle is copied unchanged into the Intent for the remote-control edit
		// page.
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(myctx, AirPlugRcEditActivity.class);
		myctx.startActivity(intent);
	}

	/**
	 * 显示空调设备遥控器匹配页面
	 * 
	 * @param myctx
	 * @param bundle
	 */
	public static void showRcMatchPage(Activity myctx, Bundle bundle) {
		// Copies the caller's Bundle into the Intent for the match page; the byte overload below
		// builds that Bundle with rc_id, panel_type and handle.
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(myctx, AirPlugRcMatchActivity.class);
		myctx.startActivity(intent);
	}

	public static void showRcMatchPage(Activity myctx, byte panel_type,
			byte rc_id, int handle) {
		// Same three keys and byte types as showRcEditPage, sent to the match page instead.
		Bundle bundle = new Bundle();
		bundle.putByte("rc_id", rc_id);
		bundle.putByte("panel_type", panel_type);
		bundle.putInt("handle", handle);

		showRcMatchPage(myctx, bundle);
	}

	/**
	 * Accepts any Context, and adds no flags of its own.
	 */
	public static void showSTBPanel(Context myctx, Bundle bundle) {
		Intent intent = new Intent();
		intent.setClass(myctx, STBPanelActivity.class);
		intent.putExtras(bundle);
		myctx.startActivity(intent);
	}

	public static void showSTBPanel(Context myctx, int handle) {
		// Wraps the handle alone in a Bundle and delegates to the Bundle overload.
		Bundle bundle = new Bundle();
		bundle.putInt("handle", handle);
		showSTBPanel(myctx, bundle);
	}

	/**
	 * Copies the caller's Bundle into the Intent for the air plug thermostat page.
	 */
	public static void showSmartThermostat(Context myctx, Bundle bundle) {
		Intent intent = new Intent();
		intent.setClass(myctx, AirPlugSmartThermostatActivity.class);
		intent.putExtras(bundle);
		myctx.startActivity(intent);

	}

	public static void showSmartThermostat(Context myctx, int handle) {
		// Wraps only the handle in a Bundle, then reuses the Bundle overload.
		Bundle bundle = new Bundle();
		bundle.putInt("handle", handle);
		showSmartThermostat(myctx, bundle);
	}

	/**
	 * 显示室内温控器界面
	 */
	public static void showSmartThermostat(Context myctx, Class<? extends
			CommSmartThermostatActivity> pageClass, int handle) {
		// The caller picks the thermostat page class, which must extend
		// CommSmartThermostatActivity; only "handle" is passed.
		Bundle bundle = new Bundle();
		bundle.putInt("handle", handle);
		Intent intent = new Intent(myctx, pageClass);
		intent.putExtras(bundle);
		myctx.startActivity(intent);
	}

	public static void showTemperCurve(Activity activity, int handle) {
		// Always opens the air plug temperature page; the overload below lets the caller pick a
		// CommTemperSetActivity subclass with the same "handle" extra.
		Intent intent = new Intent(activity, AirPlugTemperSetActivity.class);
		intent.putExtra("handle", handle);
		activity.startActivity(intent);
	}

	public static void showTemperCurve(Activity activity, int handle, Class<?
			extends CommTemperSetActivity> clazz) {
		Intent intent = new Intent(activity, clazz);
		intent.putExtra("handle", handle);
		activity.startActivity(intent);
	}

	/**
	 * 封装helper的显示dialog,默认的一些属性
	 */
	public static void showDefualtDialog(BaseActivity activity, final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach, final View.OnClickListener positiveClickListner, String title) {
		// Only the title colour is set here, main_blue. OK dismisses the dialog first and then
		// forwards the clicked view to positiveClickListner, which must not be null; Cancel only
		// dismisses.
		final CustomSlidDialog customSlidDialog = CustomSlidDialog.wheelDialog(activity, wheelDialogAttach);
		customSlidDialog.setTitle(title);
		customSlidDialog.setTitleTextColor(activity.getResources().getColor(R.color.main_blue));
		customSlidDialog.setPositiveButton(activity.getString(R.string.common_ok), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				customSlidDialog.dismiss();
				positiveClickListner.onClick(view);
			}
		});
		customSlidDialog.setNegativeButton(activity.getString(R.string.common_cancle), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				customSlidDialog.dismiss();
			}
		});
		customSlidDialog.show();
	}

	/**
	 * Same button flow as showDefualtDialog, but with the timer-edit colour set for the title,
	 * title line, both buttons and the line above them.
	 */
	public static void showWheelDialog(BaseActivity activity, final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach, final View.OnClickListener positiveClickListner, String title) {
		final CustomSlidDialog customSlidDialog = CustomSlidDialog.wheelDialog(activity, wheelDialogAttach);
		customSlidDialog.setTitle(title);
		customSlidDialog.setTitleBackgroundColor(activity.getResources().getColor(R.color.timer_edit_wheel_dialog_title_bg));
		customSlidDialog.setTitleTextColor(activity.getResources().getColor(R.color.white));
		customSlidDialog.setTitleLineColor(activity.getResources().getColor(R.color.timer_edit_wheel_dialog_title_bg));
		customSlidDialog.setPositiveButtonTextColor(activity.getResources().getColor(R.color.timer_edit_wheel_dialog_ok_text));
		customSlidDialog.setPositiveButtonBg(R.color.timer_edit_wheel_dialog_ok_bg);
		customSlidDialog.setButtonTopLineColor(activity.getResources().getColor(R.color.dark));
		customSlidDialog.setPositiveButton(activity.getString(R.string.common_ok), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				customSlidDialog.dismiss();
				positiveClickListner.onClick(view);
			}
		});
		customSlidDialog.setNegativeButtonTextColor(activity.getResources().getColor(R.color.timer_edit_wheel_dialog_cancel_text));
		customSlidDialog.setNegativeButtonBg(R.color.timer_list_item_normal);
		customSlidDialog.setNegativeButton(activity.getString(R.string.common_cancle), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				customSlidDialog.dismiss();
			}
		});
		customSlidDialog.show();
	}

	public static void showAirplugCurve(Activity activity, int handle) {
		// Only the handle is passed to the curve page.
		Intent intent = new Intent(activity, AirPlugCurveNewActivity.class);
		intent.putExtra("handle", handle);
		activity.startActivity(intent);
	}

	public static void showPeriodTimerEditPage(final Activity activity, final TimerApi timerApi, final int handle, final int id){
        // A null timerApi returns silently.
        if(null == timerApi)
            return;
	    // Only periodic timers get the three-way choice; any other timer opens the edit page at
	    // once with style 0.
	    if(timerApi.isPeriodTimer()){   //如果是周期性定时,这需要弹框选择定时类型
	        StripDialog dialog = new StripDialog(activity);
	        String items[] = new String[]{activity.getString(R.string.appli_oper_timer_on), activity.getString(R.string.appli_oper_timer_off), activity.getString(R.string.appli_aper_timer_period) };
	        int textColor[] = new int[]{activity.getResources().getColor(R.color.strip_text),
	                activity.getResources().getColor(R.color.strip_text),
	                activity.getResources().getColor(R.color.strip_text)};
	        dialog.setItems(items, textColor);
	        dialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
	            
                @Override
                public void onItemClick(StripDialog dialog, String text, int index) {
                    // The tapped text picks the style: on gives 1, off gives 2, period gives 3.
                    // Text that matches none leaves style 0 and ret false. Example: tapping the
                    // off item calls gotoTimerEditPage with style 2.
                    dialog.dismiss();
                    int style = 0;
                    boolean ret = false;
                    if(text.equals(activity.getString(R.string.appli_oper_timer_on))){
                        ret = true;
                        style = 1;
                    } else if(text.equals(activity.getString(R.string.appli_oper_timer_off))){
                        ret = true;
                        style = 2;
                    } else if(text.equals(activity.getString(R.string.appli_aper_timer_period))){
                        ret = true;
                        style = 3;
                    }
                    // When the caller is the timer list page, it is told whether a real choice was
                    // made, via ret.
                    if(activity instanceof SmartSocketTimerListActivity){
                        ((SmartSocketTimerListActivity)activity).setAddClicked(ret);
                    }
                    timerApi.gotoTimerEditPage(activity, handle, id, style);
                }
            });
            dialog.show();
	    } else {
	        timerApi.gotoTimerEditPage(activity, handle, id, 0);
	    }
	}
	
    /**
     * Fixes rfSlave to false and isCommTimer to true, and opens the page class given by the
     * caller.
     */
    public static void showCommPeriodTimerEditPage(final Activity activity, final int handle,
            final int id, Class<?> clazz) {
        showPeriodTimerEditPage(activity, handle, id, false, true, clazz);
    }
	
	public static void showPeriodTimerEditPage(final Activity activity, final int handle, final int id, final boolean rfSlave, final boolean isCommTimer) {
	    // Passing a null class makes the full overload fall back to PeriodTimerEditActivity.
	    showPeriodTimerEditPage(activity, handle, id, rfSlave, isCommTimer, null);
	}
	
    public static void showPeriodTimerEditPage(final Activity activity, final int handle, final int id, final boolean rfSlave, final boolean isCommTimer, final Class<?> clazz) {
        // Unlike the TimerApi form, this always shows the on, off and period choice before opening
        // anything.
        StripDialog dialog = new StripDialog(activity);
        String items[] = new String[]{activity.getString(R.string.appli_oper_timer_on), activity.getString(R.string.appli_oper_timer_off), activity.getString(R.string.appli_aper_timer_period) };
        int textColor[] = new int[]{activity.getResources().getColor(R.color.strip_text),
                activity.getResources().getColor(R.color.strip_text),
                activity.getResources().getColor(R.color.strip_text)};
        dialog.setItems(items, textColor);
        dialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
            
            @Override
            public void onItemClick(StripDialog dialog, String text, int index) {
                dialog.dismiss();
                // Styles map the same way as in the TimerApi overload: on 1, off 2, period 3,
                // otherwise 0.
                int style = 0;
                boolean ret = false;
                if(text.equals(activity.getString(R.string.appli_oper_timer_on))){
                    ret = true;
                    style = 1;
                } else if(text.equals(activity.getString(R.string.appli_oper_timer_off))){
                    ret = true;
                    style = 2;
                } else if(text.equals(activity.getString(R.string.appli_aper_timer_period))){
                    ret = true;
                    style = 3;
                }
                if(activity instanceof SmartSocketTimerListActivity){
                    ((SmartSocketTimerListActivity)activity).setAddClicked(ret);
                }
                // Extras: handle, id, style, rfSlave, plus the comm-timer flag under the key
                // "com.timer.list.comm".
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("handle", handle);
                bundle.putInt("id", id);
                bundle.putInt("style", style);
                bundle.putBoolean("rfSlave", rfSlave);
                bundle.putBoolean("com.timer.list.comm", isCommTimer);
                intent.putExtras(bundle);
                if(null != clazz){  // 要启动的页面
                    intent.setClass(activity, clazz);
                } else {
                    intent.setClass(activity, PeriodTimerEditActivity.class);
                }
                // Started for a result with request code 255, which the calling activity must
                // match when the editor returns.
                activity.startActivityForResult(intent, 255);
            }

        });
        dialog.show();
    	
    }
	
	@SuppressLint("InflateParams")
    public static void showUpgradeGuideDialog(Activity activity) {
	    // The layout is inflated with no parent, so its root layout parameters are not applied
	    // until the dialog places it.
	    View view = LayoutInflater.from(activity).inflate(R.layout.pop_tips_upgrade_guide, null, false);
	    final CustomSlidDialog clDialog = CustomSlidDialog.msgDefualtDialog(activity);
	    // The dialog height is set to five times the pixel size of 56dp.
	    clDialog.setDialogRealHeight(ScreenUtil.dp2px(activity, 56.0f) * 5);
	    clDialog.setTitle(activity.getString(R.string.smart_config_mode_change));
	    clDialog.setContentView(view);
	    
	    // The only way out built here is the layout's own OK button, which dismisses the dialog.
	    view.findViewById(R.id.btn_upgrade_guide_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clDialog.dismiss();
            }
        });
	    
	    clDialog.show();
	}
	
    public static void showRFLightPage(BaseActivity activity, int handle) {
        // Looks up the Obj using the activity's phone-user flag. A page opens only when that Obj
        // is a Slave whose rfdev private data is an RFLightState with valid data; invalid data or
        // any other case only writes an error log.
        Obj obj = UserManager.getObjByHandle(handle, activity.isPhoneUser);
        if (null != obj && obj instanceof Slave) {
            Slave slave = (Slave) obj;
            if (null != slave.rfdev.dev_priv_data
                    && slave.rfdev.dev_priv_data instanceof RFLightState) {
                RFLightState lightState = (RFLightState) slave.rfdev.dev_priv_data;
                if (lightState.isDataInvalid()) {
                    Log.Activity.e("rf light type = 0, " + handle);
                } else {
                    // Opens with remote control id 0, key id 0 and no title; the lamp type and
                    // page style come from the light state.
                    showRFLightPage(activity, handle, 0, (byte)0, lightState.lamp_type, null,
                            lightState.getPageType());
                }
                return;
            }
        }
        Log.Activity.e("connot find RFLightState by handle, " + handle);
    }
	
    public static void showRFLightPage(Activity context, int handle, int remote_control_id, byte key_id, int type, String title, int style) {
        // 根据页面样式选择要打开的页面
        Intent intent = null;
        // Styles are tested in order: exactly 16, then bit 0 set, then exactly 32 or 64, else the
        // plain control page. Example: 17 is not 16 but is odd, so the tab page opens; 48 matches
        // none and opens the control page with ShowTitle.
        if (16 == style) {
            intent = new Intent(context, LightSmartSwitchActivity.class);
        } else if ((style & 1) == 1) {
            intent = new Intent(context, RFLightTabActivity.class);
        } else {
            if (32 == style)
                intent = new Intent(context, RFLightSingleCModeActivity.class);
            else if (64 == style)
                intent = new Intent(context, RFLightStripRgbActivity.class);
            else {
                intent = new Intent(context, RFLightControlActivity.class);
                intent.putExtra("ShowTitle", true);
            }
        }

        // Every target gets the same extras, and the title is added only when it is non-empty.
        intent.putExtra("handle", handle);
        intent.putExtra("remote_control_id", remote_control_id);
        intent.putExtra("key_id", key_id);
        intent.putExtra("lamp_type", type);
        if (!TextUtils.isEmpty(title))
            intent.putExtra("title", title);
        intent.putExtra("light_page_stytle", style);
        context.startActivity(intent);
    }
	
	public static void showRFLightGroupPage(Activity context, int handle,  int groupId, int style) {
		// 根据页面样式选择要打开的页面
	    Intent intent = null;
        // Same page choice as showRFLightPage, since 32 is even and so never hits the bit 0 test.
        // Group pages fix remote_control_id and key_id to 0, add group_id, and send no lamp_type.
        if(16 == style){
            intent = new Intent(context, LightSmartSwitchActivity.class);
        } else if(32 == style){
            intent = new Intent(context, RFLightSingleCModeActivity.class);
        } else if ((style & 1) == 1) {
            intent = new Intent(context, RFLightTabActivity.class);
        } else if(64 == style) {
            intent = new Intent(context, RFLightStripRgbActivity.class);
        } else{
            intent = new Intent(context, RFLightControlActivity.class);
            intent.putExtra("ShowTitle", true);
        }
		intent.putExtra("handle", handle);
		intent.putExtra("remote_control_id", 0);
		intent.putExtra("key_id", 0);
		intent.putExtra("light_page_stytle", style);
		intent.putExtra("group_id", groupId);
		context.startActivity(intent);
	}
	
	// 用来测试用的界面
    public static void showRFLightTestPage(Activity context, int handle, int remote_control_id, byte key_id, int lamp_type, String title, int style){
        // Always opens the test page with ShowTitle true; style is passed on but plays no part in
        // choosing the page.
        Intent intent = new Intent(context, RFLightTestPage.class);
        intent.putExtra("ShowTitle", true);
        intent.putExtra("handle", handle);
        intent.putExtra("remote_control_id", remote_control_id);
        intent.putExtra("key_id", key_id);
        intent.putExtra("lamp_type", lamp_type);
        if(!TextUtils.isEmpty(title))
            intent.putExtra("title", title);
        intent.putExtra("light_page_stytle", style);
        context.startActivity(intent);
    }
	
	public static void showRFWaterSensorPage(Activity context, int handle, boolean needShowHistory){
		// needShowHistory travels as "isShowHistory" next to the handle.
		Intent intent = new Intent(context, WaterSensorTab.class);
		intent.putExtra("isShowHistory", needShowHistory);
		intent.putExtra("handle", handle);
		context.startActivity(intent);
	}
	
	public static void showRFGWDControlPage(Activity context,Bundle bundle){
		// The caller's Bundle is the only source of extras for the gateway page.
		Intent intent = new Intent();
		intent.setClass(context, RFGWTabActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
    public static void showEditGroupPage(Activity context, int userhandle) {
        // A user handle of 0 counts RF devices across all users through UserManager; any other
        // handle counts only that user's devices through CLib.
        int rf_dev_count = 0;
        if(0 == userhandle)
            rf_dev_count = UserManager.sharedUserManager().getAllRFDevInfo().size();
        else
            rf_dev_count = CLib.getAllRFDevInfo(userhandle).size();
        // More than one device opens the selection page. Exactly one device opens the add-group
        // page directly with that device's handle and a byte 0. None shows a toast.
        if (rf_dev_count > 1) {
            showRFSelectPage(context, userhandle);
        } else if (rf_dev_count == 1) {
            showAddGroupPage(context, 0 == userhandle ? new RFAddGroup(UserManager.sharedUserManager().getAllRFDevInfo().get(0).handle, (byte) 0) : new RFAddGroup(CLib.getAllRFDevInfo(userhandle).get(0).handle, (byte) 0));
        } else {
            AlertToast.showAlert(context, context.getString(R.string.no_rfgw_type_dev));
        }
    }
	
	
	public static void showRFSelectPage(Activity context, int userhandle) {
		// The user handle goes under "handle", so the selection page sees the same value used for
		// counting, including 0.
		Intent intent = new Intent();
		intent.setClass(context, RFSelectActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("handle", userhandle);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	public static void showAddGroupPage(Activity context, RFAddGroup rfgroup) {
		// RFAddGroup is put as a single extra, which compiles only because it is Serializable or
		// Parcelable.
		Intent intent = new Intent();
		intent.setClass(context, RFAddGroupActivity.class);
		intent.putExtra("rfAddGroup", rfgroup);
		context.startActivity(intent);
	}

	
	/**
	 * 跳转到启动界面
	 * @param context
	 */
	public static void showSplashPage(Context context) {
		// FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the splash page, and the splash
		// page is kept out of the recents list.
		Intent intent = new Intent();
		intent.setClass(context, SplashActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		context.startActivity(intent);
		// All tracked activities are finished only after the splash start is issued, so the app
		// still has a screen to land on.
		ActivityManagement.getInstance().finishAllActivity();	
	}
					
	
	
	/**
	 * 根据环境的不同, 显示不同的首页
	 * @param context
	 * @param userhandle
	 */
	public static void showWujiaListPage(Context context, int userhandle, boolean showSimpleList) {
		// Returns at once for a null context, before any activity is finished.
		if (null == context)
			return;
		
		// With linkage support, and unless the simple list is asked for, the linkage tab page
		// opens with an empty Bundle through the Class-based showPage, which adds NEW_TASK when
		// needed.
		if (Config.getInstance(CLibApplication.getAppContext()).is_support_linkage && !showSimpleList) {
		    LogUtils.d("NEW", 6);
			UIHelper.showPage(context, LinkageTabActivity.class, new Bundle());
		} else {
			Intent intent = new Intent();
			Bundle data = new Bundle();
			// Group support picks the tab list page, otherwise the plain list; the debug logs
			// record which of the three branches ran.
			if (Config.getInstance(context).is_support_group) {
			    intent.setClass(context, WujiaListTabActivity.class);
			    LogUtils.d("NEW", 7);
			} else {
				intent.setClass(context, WujiaListActivity.class);
				LogUtils.d("NEW", 8);
			}
			data.putInt("handle", userhandle);
			intent.putExtras(data);
			// A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		}
		// Runs after either branch, so every tracked activity is closed once the new home page has
		// been requested.
		ActivityManagement.getInstance().finishAllActivity();
	}		
	
	
	
	
	/**
	 * 打开设备列表页面
	 */
	public static void showCommDevListPage(Activity context, String title, ArrayList<Long> devSns) {
		// Returns without starting anything when context is null.
		if (null == context)
			return;
		Intent intent = new Intent(context, CommDevListActivity.class);
		// Opens the list with the fixed model value 3, editing turned off, and the serial list
		// passed as a serializable ArrayList.
		intent.putExtra("model", 3);
		intent.putExtra("devSns", devSns);
		intent.putExtra("title", title);
		intent.putExtra("is_edit", false);
		context.startActivity(intent);
	}	
	
	public static void showMagneticControlPage(Activity context, Bundle bundle) {
		// Opens the magnetic page using only the caller's Bundle.
		Intent intent = new Intent();
		intent.setClass(context, MagneticTabActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	public static void showInductionControlPage(Activity context, Bundle bundle) {
		// Opens the induction page using only the caller's Bundle.
		Intent intent = new Intent();
		intent.setClass(context, InductionTabActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	public static void showTemperHumControlPage(Activity context, Bundle bundle) {
		// Opens the temperature and humidity page using only the caller's Bundle.
		Intent intent = new Intent();
		intent.setClass(context, TemperHumControlActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	public static void showPage(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent();
		intent.setClass(context, cls);
		intent.putExtras(bundle);
		// Adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, which Android needs to
		// start an activity from a service or application context; it also writes an error log on
		// that path.
		if(!(context instanceof Activity)){
			Log.Activity.e("toCls is null ! dev_type =11111 ");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);	
	}
	
    public static void showPage(Context context, Class<?> cls, Bundle bundle, int flags) {
        Intent intent = new Intent();
        intent.setClass(context, cls);
        // setFlags replaces any flags rather than adding to them, and NEW_TASK is not added
        // automatically, so a caller with a non-Activity context must include it in flags.
        intent.setFlags(flags);
        intent.putExtras(bundle);
        context.startActivity(intent);    
    }
	
	public static void showDHXSwitchControlPage(Activity context, int mHandle) {
		// Passes only the handle to the switch control panel.
		Intent intent = new Intent(context, SFSwitchCtrlPanelActivity.class);
		intent.putExtra("handle", mHandle);
		context.startActivity(intent);
	}
	
	/**
	 * 跳转到定时列表
	 */
	public static void showTimerPage(Activity activity, int handle) {
		// Unlike showEPlugTimerListPage, this marks the list as a common timer list through
		// "com.timer.list.comm".
		Intent intent = new Intent(activity, SmartSocketTimerListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("handle", handle);
		bundle.putBoolean("com.timer.list.comm", true);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
	
	/**
	 * 跳转到射频定时列表
	 */
	public static void showRFTimerPage(Activity activity, int handle) {
		// Same as showTimerPage, plus isCommRFTimer = true so the list can handle RF timers.
		Intent intent = new Intent(activity, SmartSocketTimerListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("handle", handle);
		bundle.putBoolean("isCommRFTimer", true);
		bundle.putBoolean("com.timer.list.comm", true);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
	
	/**
	 * 显示定时选择框
	 * 
	 * @param activtiy
	 * @param onTimeSelectListener
	 */
	public static void showLockAlertTimerSelectDialog(final BaseActivity activtiy,
			int currentAlertTime,
			final OnTimeSelectedListener onTimeSelectListener) {
		final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(
				activtiy, null);
		
		final Resources res = activtiy.getResources();

		String title = res.getString(R.string.lock_alert_time_setting_title);

		// The wheel shows five rows, does not wrap, and lists 5 to 60 in steps of 5.
		wheelDialogAttach.initWheelVisibleItems(5);
		wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
		wheelDialogAttach.wheel1.setCyclic(false);
		wheelDialogAttach.wheel1.setAdapter(new StepNumericWheelAdapter(5, 60, 5, "%d"));
		wheelDialogAttach.wheel1.setLabel("  " + activtiy.getString(R.string.lock_alert_time_label));
		
		// Values outside 5 to 60 fall back to 5. The wheel index is value / 5 - 1 with integer
		// division: 30 gives 5, while 27 gives 4, which shows 25, so values that are not multiples
		// of 5 round down.
		if (currentAlertTime < 5 || currentAlertTime > 60) {
			currentAlertTime = 5;
		}
		wheelDialogAttach.wheel1.setCurrentItem((currentAlertTime / 5) - 1);
		
		wheelDialogAttach.setBackgroundColor(res.getColor(R.color.white));
		wheelDialogAttach.setFillFull(activtiy);
		
		final CustomSlidDialog customSlidDialog = CustomSlidDialog
				.wheelDialog(activtiy, wheelDialogAttach);
		customSlidDialog.setTitle(title);
		customSlidDialog.setTitleBackgroundColor(res.getColor(R.color.lock_alert_time_setting_title_bg));
		customSlidDialog.setTitleTextColor(res.getColor(R.color.lock_alert_time_setting_title));
		customSlidDialog.setTitleLineColor(res.getColor(R.color.lock_alert_time_setting_title_line));
		customSlidDialog.setPositiveButtonTextColor(res.getColor(R.color.lock_alert_time_setting_n_btn_txt));
		customSlidDialog.setButtonTopLineColor(res.getColor(R.color.lock_alert_time_setting_title_line));
		customSlidDialog.setPositiveButton(res.getString(R.string.common_ok), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				customSlidDialog.dismiss();
				// Turns the index back into minutes as index * 5 + 5, e.g. index 5 gives 30; the
				// listener is optional and is called after the dialog is dismissed.
				int time = wheelDialogAttach.wheel1.getCurrentItems() * 5 + 5;
				if (null != onTimeSelectListener) {
					onTimeSelectListener.onTimeSelected(time);
				}
			}
		});
		customSlidDialog.setNegativeButtonTextColor(res.getColor(R.color.lock_alert_time_setting_n_btn_txt));
		customSlidDialog.setNegativeButton(res.getString(R.string.common_cancle),
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						customSlidDialog.dismiss();
					}
				});
		customSlidDialog.show();
	}

    /**
     * 显示SOS报警选择框
     *
     * @param activtiy
     * @param onTimeSelectListener
     */
    public static void showSosAlertTimerSelectDialog(final BaseActivity activtiy,
                                                    int CurrentTime,
                                                    final OnTimeSelectedListener onTimeSelectListener) {
        final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(
                activtiy, null);

        final Resources res = activtiy.getResources();

        String title = res.getString(R.string.sos_alarm_push_period);

        // Same layout as the lock alert dialog, but the wheel runs 10 to 60 seconds in steps of
        // 10.
        wheelDialogAttach.initWheelVisibleItems(5);
        wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel1.setCyclic(false);
        wheelDialogAttach.wheel1.setAdapter(new StepNumericWheelAdapter(10, 60, 10, "%d"));
        wheelDialogAttach.wheel1.setLabel("  " + activtiy.getString(R.string.ele_units_second));

        // Values outside 10 to 60 fall back to 10; index = value / 10 - 1, so 45 gives index 3,
        // which shows 40.
        if (CurrentTime < 10 || CurrentTime > 60) {
            CurrentTime = 10;
        }
        wheelDialogAttach.wheel1.setCurrentItem((CurrentTime / 10) - 1);

        wheelDialogAttach.setBackgroundColor(res.getColor(R.color.white));
        wheelDialogAttach.setFillFull(activtiy);

        final CustomSlidDialog customSlidDialog = CustomSlidDialog
                .wheelDialog(activtiy, wheelDialogAttach);
        customSlidDialog.setTitle(title);
        customSlidDialog.setTitleBackgroundColor(res.getColor(R.color.lock_alert_time_setting_title_bg));
        customSlidDialog.setTitleTextColor(res.getColor(R.color.lock_alert_time_setting_title));
        customSlidDialog.setTitleLineColor(res.getColor(R.color.lock_alert_time_setting_title_line));
        customSlidDialog.setPositiveButtonTextColor(res.getColor(R.color.lock_alert_time_setting_n_btn_txt));
        customSlidDialog.setButtonTopLineColor(res.getColor(R.color.lock_alert_time_setting_title_line));
        customSlidDialog.setPositiveButton(res.getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customSlidDialog.dismiss();
                // Turns the index back into seconds as index * 10 + 10, e.g. index 3 gives 40,
                // then calls the listener if there is one.
                int time = wheelDialogAttach.wheel1.getCurrentItems() * 10 + 10;
                if (null != onTimeSelectListener) {
                    onTimeSelectListener.onTimeSelected(time);
                }
            }
        });
        customSlidDialog.setNegativeButtonTextColor(res.getColor(R.color.lock_alert_time_setting_n_btn_txt));
        customSlidDialog.setNegativeButton(res.getString(R.string.common_cancle),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        customSlidDialog.dismiss();
                    }
                });
        customSlidDialog.show();
    }
	
	/**
	 * Callback for both wheel dialogs; it receives the chosen value, already converted from the
	 * wheel index.
	 */
	public interface OnTimeSelectedListener {
		public void onTimeSelected(int time);
	}
	
	public static void showShare(Activity activity, String msg_txt, String got_rul, String ico_url, String short_url, Object mailreports) {
	}
}
