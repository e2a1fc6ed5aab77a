/*
 * Shows one door camera, chosen by the "bid" intent extra, and the lock bound to it. It first
 * draws cached battery, Wi-Fi and bound-lock images from the "user" SharedPreferences. On resume
 * it logs in to the ICVSS instance and requests the device list, then EquesReceiver handles
 * broadcasts carrying the list, alarm settings, device details, upgrade results, online status,
 * battery and Wi-Fi. When the list contains this camera, refresh() saves its role and starts a
 * community dictionary query; for an online camera it also asks for details, PIR info and alarm
 * messages. The CallbackHandler dictionary events then run test() to show the bound lock's name
 * and picture. A one-shot 15-second timer hides the loading spinner if no matching list arrives in
 * time.
 */
package com.galmevo.rf.hutlon.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.LogUtils;
import com.eques.common.EquesHelper;
import com.eques.common.ICVSSUserModule;
import com.eques.entity.EquesAlarmInfoJsonEntity;
import com.eques.entity.EquesDevList;
import com.eques.entity.EquesDeviceAlarmInfo;
import com.eques.entity.EquesDeviceDetailInfo;
import com.eques.icvss.api.ICVSSUserInstance;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.LnkgDicExport;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Constant;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.BatteryView;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.utils.SystemCateUtil;
import com.galmevo.common.CommRingHelper;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.rf.hutlon.baidufacelogin.utils.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Suppresses the lint warning for the inner Handler subclasses timeHandler and MyHandler, which
 * hold a reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class HutlonEquesActivity extends BaseActivity {

    public static final String TAG = "hao";
    /**
     * Set by refresh() from the matching list entry and null until then; it is the key for alarm,
     * capture and guest-log screens and for matching broadcast "from" values.
     */
    private String bid;
    /**
     * Online identifier taken from the matching onlines entry in refresh(). It is needed for video
     * calls, upgrades, detail and PIR requests, and stays null while the camera is not listed as
     * online.
     */
    private String uid;

    ImageView equese_add_tv, eques_info_video_tv, eques_info_video_offline, equesShortcutAlarm, equesWifiState;
    TextView equesSettingManager, equesSettingAlarm, equesGuestLogtv, equesAlarm, equesPhoto, equesUnReadNumTv, eques_info_name, lock_info_name, unlock_info_name, equesPowerTV, eques_update_tv;
    LinearLayout eques_admin_layout2;
    BatteryView equesBV;
    private ProgressBar eques_alarm_loading;
    Timer videotimer;
    private RequestTimerTask videotask;
    /**
     * The launching intent's bundle, kept and changed in place: click handlers add nickname, name,
     * handle and alarm objects before copying it into outgoing intents, so a value put for one
     * screen is still present for later ones.
     */
    private Bundle Extras;

    EquesDevList equesDevList;
    /**
     * Static, so it is shared by every instance of this activity; it is fetched in onCreate and
     * checked for null before each login or list request.
     */
    public static ICVSSUserInstance icvss;
    /**
     * Lock object found through the serial bound to this camera; null when no serial is stored or
     * no matching object exists, and every use is guarded for that case.
     */
    private Obj obj;
    EquesDeviceAlarmInfo equesDeviceAlarmInfo;
    EquesDeviceDetailInfo equesDeviceDetailInfo;
    EquesReceiver equesReceiver;
    /**
     * Role value from the device list; refresh() saves it under equesBid + "10086", and it is sent
     * to the video call screen as "type" and to equesDevInfo.
     */
    private int equesType = 0;
    /**
     * isLoadAlarmInfo and isGetDeviceInfo are true only between onResume and onPause. isOnline is
     * set in onResume and cleared after the first refresh, so only the first matching list per
     * resume runs refresh().
     */
    private boolean isGetDeviceInfo, isLoadAlarmInfo, isOnline;
    /**
     * equesBid comes from the intent; isBind is read from prefs with "-1" as default, and only "0"
     * and "1" change the images.
     */
    private String equesBid, isBind;
    /**
     * Counts dictionary queries started by refresh() that have not yet produced an LA_DICT_MODIFY
     * or LA_DICT_QUERY_FAILED callback; it never goes below zero.
     */
    private int queryCount;
    /**
     * Set by refresh() and cleared once queryCount reaches zero; while set, dictionary callbacks
     * update the bound-lock name and image.
     */
    private boolean isEquesBindLock;
    /**
     * -1 means no level known yet; the upgrade click only blocks on low battery when this is not
     * -1.
     */
    int power = -1;
    String nickname = "";
    String name = "";
    String equesSn = "";
    private static final int BAIDU_READ_PHONE_STATE = 100;
    /**
     * Dictionary key to value map filled by test() from the current community's entries and
     * emptied at the end of each refresh().
     */
    Map<String, String> map = new HashMap<>();
    /**
     * Separate preferences file whose only key used here is "versionPromptTime", the millisecond
     * time the upgrade prompt was last confirmed.
     */
    SharedPreferences mySharedPreferences;
    CommRingHelper mRingHelper = null;
    /**
     * update holds the last upgrade result code (0 to 4, see the receiver) or -1; status holds the
     * last online status broadcast.
     */
    int update = -1, status = -1;
    /**
     * Remote upgrade state of the online entry, copied in refresh() right before setUpdateReuslt
     * reads it.
     */
    private int updateResult = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eques_admin);
        LogUtils.d("NEW","进入猫眼页面");
        setTitleVisibility(true);
        // Must run before equesTapImageResult, because every cached preference key there starts
        // with equesBid.
        getIntentExtras();
        equesReceiver = new EquesReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Assigned before any list broadcast can reach setUpdateReuslt, which reads the saved
        // prompt time from it.
        mySharedPreferences = getSharedPreferences("updateElectricPrompt", Activity.MODE_PRIVATE);
        intentFilter.addAction("com.hutlon.eques.LIST_INFO_ACTION");
        intentFilter.addAction("com.hutlon.eques.DEVICE_ALARM_INFO_ACTION");
        intentFilter.addAction("com.hutlon.eques.DEVICE_EQUIPMENT_DETAIL_INFO_ACTION");
        intentFilter.addAction("com.hutlon.eques.SET_ALARM_ENABLE_RESULT_ACTION");
        intentFilter.addAction("com.hutlon.eques.UPGRADE_ACTION_RESULT");
        intentFilter.addAction("com.hutlon.eques.DEVST_ACTION_RESULT");
        intentFilter.addAction("com.hutlon.eques.METHOD_BATTERY_STATUS");
        intentFilter.addAction("com.hutlon.eques.METHOD_WIFI_STATUS");
        // From Android 13 the receiver is registered as not exported, so it only gets broadcasts
        // from this app or the system; older versions instead require senders to hold
        // Constant.BROADCAST_PERMISSION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(equesReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(equesReceiver, intentFilter, Constant.BROADCAST_PERMISSION, null);
        }
        icvss = ICVSSUserModule.getInstance(null).getIcvss();
        LogUtils.d("HutlonEques11", icvss);
        AlertToast.cancelTips();
        // Draws the last known state from preferences so the screen is filled before any network
        // answer arrives.
        equesTapImageResult();
    }

    /**
     * Restores battery, Wi-Fi, role and bound-lock image from values saved under keys built as
     * equesBid plus a suffix. Missing keys give "0" (role, power, wifi), "-1" (bind flag) or "-1"
     * (bound serial); every value goes through Integer.valueOf or Long.valueOf, so a non-numeric
     * stored string throws. For example role "10001", isBind "1" and a known lock lead to
     * bindLockImgResult, while role "0" changes no image.
     */
    private void equesTapImageResult() {
        SharedPreferences user = getSharedPreferences("user", Activity.MODE_PRIVATE);
        String role = user.getString(equesBid + "10086", "0");
        power = Integer.valueOf(user.getString(equesBid + "power", "0"));
        String wifi = user.getString(equesBid + "wifi", "0");
        powerResult(power);
        wifiResult(Integer.valueOf(wifi));
        isBind = user.getString(equesBid, "-1");
        String bindSn = user.getString(equesBid + "bindSn", "-1");
        // With no bound serial saved, the lookup is made with serial -1.
        obj = UserManager.getObjBySn(Long.valueOf(bindSn), isPhoneUser);
        // Only roles 10001 and 10005 are handled; with isBind "0" a plain camera image is shown,
        // with "1" the lock-specific image or a generic bound image when the lock object is
        // missing.
        switch (Integer.valueOf(role)) {
            case 10001:
                if (isBind.equals("0")) {
                    eques_info_video_tv.setImageResource(R.drawable.eques_facetime);
                } else if (isBind.equals("1")) {
                    if (obj != null) {
                        bindLockImgResult(role, MyUtils.getSlaveBySlaveHandle(obj.handle, isPhoneUser));
                    } else {
                        eques_info_video_tv.setImageResource(R.drawable.max_eques_bind_lock);
                    }
                }
                break;
            case 10005:
                if (isBind.equals("0")) {
                    eques_info_video_tv.setImageResource(R.drawable.eques_facetime_r21);
                } else if (isBind.equals("1")) {
                    if (obj != null) {
                        bindLockImgResult(role, MyUtils.getSlaveBySlaveHandle(obj.handle, isPhoneUser));
                    } else {
                        eques_info_video_tv.setImageResource(R.drawable.max_eques_bind_lock);
                    }
                }
                break;
        }
    }

    /**
     * Maps the slave's ext_type to a pair of drawables, one used for role 10001 and one for role
     * 10005, then lets resultbindLockTypeImg choose. Any other ext_type leaves the image as it is.
     */
    private void bindLockImgResult(String role, Slave slave) {
        if (slave.ext_type == 0x101) {
            resultbindLockTypeImg(role,R.drawable.max_eques_bind_lock617,R.drawable.min_eques_bind_lock617);
        }
        if (slave.ext_type == 0x102) {
            resultbindLockTypeImg(role,R.drawable.max_eques_bind_lock618,R.drawable.min_eques_bind_lock618);
        }
        if (slave.ext_type == 0x103) {
            resultbindLockTypeImg(role,R.drawable.max_eques_bind_locka8,R.drawable.min_eques_bind_locka8);
        }
        if (slave.ext_type == 0x31) {
            resultbindLockTypeImg(role,R.drawable.max_eques_bind_lock,R.drawable.min_eques_bind_lock);
        }
    }

    /**
     * Levels 0 and 1 share the lowest icon; levels outside 0 to 4 leave the current icon
     * unchanged.
     */
    private void wifiResult(int wifistate) {
        switch (wifistate) {
            case 0:
            case 1:
                equesWifiState.setImageResource(R.drawable.eques_wifi1);
                break;
            case 2:
                equesWifiState.setImageResource(R.drawable.eques_wifi2);
                break;
            case 3:
                equesWifiState.setImageResource(R.drawable.eques_wifi3);
                break;
            case 4:
                equesWifiState.setImageResource(R.drawable.eques_wifi4);
                break;
        }
    }

    /**
     * Shows the bare number with no percent sign; the detail path through MyHandler adds "%".
     */
    private void powerResult(int power) {
        equesBV.setBatteryBodyColor(Color.parseColor("#33FF77"));
        equesBV.setPower(power);
        equesPowerTV.setText(String.valueOf(power));
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.d("HutlonEques12", icvss);
        // Logs in again on every resume, passing the current community id as a string.
        if (icvss != null) {
            icvss.equesLogin(getApplicationContext(), "thirdparty.ecamzone.cc:8443", LinkageManager.getInstance().getCurrentCommunityId() + "", null, "YOUR_EQUES_APP_KEY");
        }
        // Registered on every resume and unregistered in onPause; the two calls must stay paired
        // or EventBus throws on a second registration.
        EventBus.getDefault().register(this);
        isLoadAlarmInfo = true;
        isGetDeviceInfo = true;
        // Re-arming isOnline lets the next matching device list run refresh() again.
        isOnline = true;
        Log.e("update","icvss=="+icvss);
        if (icvss != null) {
            // A new Timer is created each time because onPause cancels the previous one and a
            // cancelled Timer cannot schedule again; the task fires once after 15000 ms.
            videotimer = new Timer();
            videotask = new RequestTimerTask();
            videotimer.schedule(videotask, 15 * 1000);
            eques_alarm_loading.setVisibility(View.VISIBLE);
            // The reply arrives as a "LIST_INFO_ACTION" broadcast handled by EquesReceiver.
            icvss.equesGetDeviceList();
        }
        // update is 0 after a failed upgrade broadcast; the toast is shown once and the value
        // reset to -1 so it does not repeat.
        if (update == 0) {
            Toast.makeText(this, R.string.htl_eques_update_fail,Toast.LENGTH_SHORT).show();
            update = -1;
        }
    }

    /**
     * Acts on the remote upgrade value of the online entry: 0 hides the update views, 1 starts an
     * upgrade at once, 2 shows the update views and may prompt about battery; any other value
     * changes nothing.
     */
    private void setUpdateReuslt() {
        switch (updateResult) {
            case 0:
                eques_update_tv.setVisibility(View.GONE);
                equesShortcutAlarm.setVisibility(View.GONE);
                break;
            case 1:
                icvss.equesUpgradeDevice(uid);
                break;
            case 2:
                equesShortcutAlarm.setVisibility(View.VISIBLE);
                eques_update_tv.setVisibility(View.VISIBLE);
                // The prompt is repeated at most every 15 days: 15*24*60*60*1000 = 1,296,000,000
                // ms, which still fits in an int. With a saved time of 5,000 and now at
                // 1,296,010,000, the gap is 1,296,005,000 and the prompt shows.
                String  time= mySharedPreferences.getString("versionPromptTime", "");
                Log.d("5203","稍后提醒的记录时间==="+time);
                // With no time saved yet, the prompt is shown at once.
                if (time == null||time == "") {
                    updateElectricPrompt();
                }else {
                    // Only updateElectricPrompt writes this key, always as currentTimeMillis, so
                    // it parses as a long.
                    long day = System.currentTimeMillis() - Long.valueOf(time);
                    Log.d("5203","保存的时间差==="+day);
                    if (day > 15*24*60*60*1000) {
                        updateElectricPrompt();
                    }
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling here stops the timeout from hiding the spinner after the user has left;
        // onResume makes a fresh timer.
        if (videotask != null) {
            videotask.cancel();
        }
        if (videotimer != null) {
            videotimer.cancel();
        }
        // The receiver stays registered until onDestroy, so broadcasts still arrive while paused;
        // these flags stop list and alarm broadcasts from refreshing the screen then, while other
        // actions still update it.
        isLoadAlarmInfo = false;
        isGetDeviceInfo = false;
        EventBus.getDefault().unregister(this);
    }

    /**
     * When the intent has no extras, equesBid and Extras both stay null and the title is not set.
     */
    private void getIntentExtras() {
        Extras = this.getIntent().getExtras();
        if (Extras != null) {
            equesBid = Extras.getString("bid");
            setTitle(getResources().getString(R.string.htl_eques_dooebell));
            Log.e("51", "" + Extras.getString("nick"));
        }
    }

    /**
     * Runs on the main thread for each doorbell event. It parses the JSON payload and, when the
     * screen is resumed and there is at least one alarm, shows the unread count for the first
     * alarm's bid; 98 shows "98", 99 or more shows "99+".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HutLonEquesAlarmEvent.EventDoobell event) {
        Log.e("LinkageTabActivity", "msg==" + event.getPos());
        EquesAlarmInfoJsonEntity equesAlarmInfoJsonEntity = null;
        String object = event.getPos();
        if (!StringUtils.isEmpty(object)) {
            equesAlarmInfoJsonEntity = JSON.parseObject(object, EquesAlarmInfoJsonEntity.class);
        }
        if (isLoadAlarmInfo && equesAlarmInfoJsonEntity != null && equesAlarmInfoJsonEntity.getAlarms().size() > 0) {
            int unReadNum = EquesHelper.getHelper(getApplicationContext()).queryEquesAlarmInfoUnreadHisNum(equesAlarmInfoJsonEntity.getAlarms().get(0).getBid());
            equesUnReadNumTv.setVisibility(View.VISIBLE);
            if (unReadNum > 98) {
                Log.e(TAG, "xxxxxxxxxxxxxxxxx1==unReadNum");
                equesUnReadNumTv.setText("99+");
            } else {
                equesUnReadNumTv.setText(unReadNum + "");
            }
        }
    }

    /**
     * Looks up views through the base class helper and registers the clickable ones, so their taps
     * reach baseViewOnClickListerCallBack. The unread badge starts invisible and only appears when
     * alarm data arrives.
     */
    @Override
    protected void initSubView() {
        super.initSubView();
        eques_update_tv = (TextView) subFindViewById(R.id.eques_update_tv);
        equese_add_tv = (ImageView) subFindViewById(R.id.eques_info_add);
        eques_info_video_tv = (ImageView) subFindViewById(R.id.eques_info_video);
        eques_info_video_offline = (ImageView) subFindViewById(R.id.eques_info_video_offline);
        eques_admin_layout2 = (LinearLayout) subFindViewById(R.id.eques_admin_layout2);
        equesSettingManager = (TextView) subFindViewById(R.id.eques_setting_manager);
        equesSettingAlarm = (TextView) subFindViewById(R.id.eques_setting_alarm);
        equesPowerTV = (TextView) subFindViewById(R.id.eques_power_tv);
        equesUnReadNumTv = (TextView) subFindViewById(R.id.eques_admin_unread_alarm_tv);
        eques_info_name = (TextView) subFindViewById(R.id.eques_info_name);
        lock_info_name = (TextView) subFindViewById(R.id.lock_info_name);
        unlock_info_name = (TextView) subFindViewById(R.id.unlock_info_name);
        eques_alarm_loading = (ProgressBar) subFindViewById(R.id.eques_alarm_loading);
        equesBV = (BatteryView) subFindViewById(R.id.eques_power);
        equesShortcutAlarm = (ImageView) subFindViewById(R.id.eques_shortcut_alarm);
        setSubViewOnClickListener(equesSettingManager);
        setSubViewOnClickListener(equesSettingAlarm);
        setSubViewOnClickListener(equesShortcutAlarm);
        equesGuestLogtv = (TextView) subFindViewById(R.id.eques_admin_guestlog_tv);
        equesAlarm = (TextView) subFindViewById(R.id.eques_admin_alarm_tv);
        equesPhoto = (TextView) subFindViewById(R.id.eques_admin_photo);
        equesWifiState = (ImageView) subFindViewById(R.id.eques_wifi_state);
        setSubViewOnClickListener(equesGuestLogtv);
        setSubViewOnClickListener(equese_add_tv);
        setSubViewOnClickListener(eques_info_video_tv);
        setSubViewOnClickListener(equesAlarm);
        setSubViewOnClickListener(equesPhoto);
        setSubViewOnClickListener(eques_update_tv);
        equesUnReadNumTv.setVisibility(View.INVISIBLE);
    }

    /**
     * Dispatches taps by view id. Most branches copy the shared Extras bundle into the new intent,
     * so any key added to Extras here is also sent to every later screen.
     */
    @Override
    @RequiresApi(api = 19)
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        Intent intent = null;
        switch (v.getId()) {
            case R.id.eques_info_add:
                intent = new Intent(this, HutlonEquesAddActivity.class);
                // Extras is passed on unchanged.
                intent.putExtras(Extras);

                startActivity(intent);
                break;
            case R.id.eques_info_video:
                // The video call only opens after the camera, audio, phone state and storage
                // permissions are granted.
                showContacts();
                break;
            case R.id.eques_admin_guestlog_tv:
                intent = new Intent(this, EquesGuestLogActivity.class);
                intent.putExtra("bid", bid);
                Extras.putString("nickname", nickname);
                intent.putExtras(Extras);
                startActivity(intent);
                break;
            case R.id.eques_setting_manager:
                intent = new Intent(this, HutlonEquesSettingManagerActivity.class);
                intent.putExtra("bid", bid);
                // The lock handle is only added when a bound lock object was found.
                if (obj != null) {
                    Extras.putInt("handle", obj.handle);
                    Log.e("uiduid", "obj.handle======" + obj.handle);
                }
                Extras.putString("nickname", nickname);
                Extras.putString("name", name);
                int currentCommunityId = LinkageManager.getInstance().getCurrentCommunityId();
                // Starts a dictionary query for the current community with a fixed key before
                // opening the settings screen; its answer comes back through CallbackHandler.
                LinkageManager.getInstance().queryDictOfCommunity(currentCommunityId, "11111".getBytes());
                Extras.putSerializable("alarmDetailInfo", equesDeviceDetailInfo);
                intent.putExtras(Extras);
                startActivityForResult(intent, 3);
                break;
            case R.id.eques_setting_alarm:
                intent = new Intent(this, HutlonEquesSettingAlarmActivity.class);
                intent.putExtra("bid", bid);
                // When the activity was started without extras, a fresh bundle carries the alarm
                // info and ring name instead.
                if (Extras == null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("alarmInfo", equesDeviceAlarmInfo);
                    if (equesDeviceDetailInfo != null) {
                        bundle.putString("doorname", equesDeviceDetailInfo.getDoorbell_ring_name());
                    }
                    intent.putExtras(bundle);
                } else {
                    Extras.putSerializable("alarmInfo", equesDeviceAlarmInfo);
                    if (equesDeviceDetailInfo != null) {
                        Extras.putString("doorname", equesDeviceDetailInfo.getDoorbell_ring_name());
                    }
                    intent.putExtras(Extras);
                }
                // The screen opens only once a matching alarm settings broadcast has arrived;
                // until then a network error toast is shown.
                if (equesDeviceAlarmInfo != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(this, R.string.htl_eques_network_anomaly, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.eques_admin_photo:
                intent = new Intent(this, HutlonEquesCaptureActivity.class);
                intent.putExtra("bid", bid);
                startActivity(intent);
                break;
            case R.id.eques_admin_alarm_tv:
                gotoAlarm();
                break;
            case R.id.eques_update_tv:
                // A known battery level under 30 shows a warning and stops; for example 25 warns,
                // 30 goes on, and -1 (unknown) goes on.
                if (power != -1 && power < 30) {
                    updateElectric30Prompt();
                    return;
                }
                // uid is only set when refresh() found the camera online, so taps do nothing
                // before that.
                if (uid != null) {

                    // Result code 2 from the upgrade broadcast means an upgrade is already
                    // running, so only a toast is shown.
                    if (update == 2) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.htl_eques_updateing), Toast.LENGTH_LONG).show();
                    } else {
                        updateEquesPrompt();
                    }
                }
                break;

        }
    }

    private void gotoEquesVideoCallActivity() {
        // refresh() makes this layout visible only when the camera is in the device list, so
        // visibility serves as the "device found" check.
        if (eques_admin_layout2.getVisibility() == View.VISIBLE) {
            if (obj != null) {
                Extras.putInt("handle", obj.handle);
                Log.e("uiduid", "obj.handle======" + obj.handle);
            }
            Intent intent = new Intent(this, HutlonEquesVideoCallActivity.class);
            intent.putExtra("uid", uid);
            intent.putExtra("type", equesType);
            intent.putExtra("bid", bid);
            // putExtras runs after the uid, type and bid extras, so any of those keys already in
            // Extras replaces them; the launching bundle carries "bid" as equesBid, which
            // refresh() only accepts when equal. "flag" is put last and always keeps 1.
            intent.putExtras(Extras);
            intent.putExtra("flag", 1);
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.htl_eques_device_no, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the alarm list with bid and the current nickname added to the shared Extras bundle.
     */
    private void gotoAlarm() {
        Intent intent = new Intent(this, HutlonEquesAlarmInfoActivity.class);
        Log.e("MyReceiver", "报警" + bid + "nickname" + nickname + "Extras" + Extras);
        intent.putExtra("bid", bid);
        Extras.putString("nickname", nickname);
        intent.putExtras(Extras);
        startActivity(intent);
    }

    /**
     * Confirm starts the upgrade for uid; the outcome arrives later as an "UPGRADE_ACTION_RESULT"
     * broadcast, which sets update and shows a toast. Cancel only closes the dialog.
     */
    private void updateEquesPrompt() {
        final CustomSlidDialog openLockDialog = CustomSlidDialog.msgDialog(this);
        openLockDialog.setMsg(getResources().getString(R.string.htl_update_eques_prompt_content));
        openLockDialog.setPositiveButton(getResources().getString(R.string.htl_eques_immediately_ensure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                icvss.equesUpgradeDevice(uid);
                openLockDialog.dismiss();
            }
        });
        openLockDialog.setNegativeButton(getResources().getString(R.string.htl_eques_later_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLockDialog.dismiss();
            }
        });
        openLockDialog.show();
    }

    /**
     * Only the OK button saves a time; saving now starts the 15-day quiet period that
     * setUpdateReuslt checks.
     */
    private void updateElectricPrompt() {
        final CustomSlidDialog openLockDialog = CustomSlidDialog.msgDialog(this);
        openLockDialog.setMsg(getResources().getString(R.string.htl_update_eques_electric_content));
        openLockDialog.setPositiveButton(getResources().getString(R.string.positive_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //把提醒时间记录到本地存起来
                SharedPreferences.Editor edit = mySharedPreferences.edit();
                edit.putString("versionPromptTime", String.valueOf(System.currentTimeMillis()));
                // commit writes synchronously, so the time is stored before the dialog closes.
                edit.commit();
                openLockDialog.dismiss();
            }
        });
        openLockDialog.show();
    }

    /**
     * A warning with a single OK button; it starts no upgrade and saves nothing.
     */
    private void updateElectric30Prompt() {
        final CustomSlidDialog openLockDialog = CustomSlidDialog.msgDialog(this);
        openLockDialog.setMsg(getResources().getString(R.string.htl_update_eques_electric_30_content));
        openLockDialog.setPositiveButton(getResources().getString(R.string.positive_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLockDialog.dismiss();
            }
        });
        openLockDialog.show();
    }

    /**
     * Asks for all four permissions together, using the BAIDU_READ_PHONE_STATE request code, if
     * any one is missing; otherwise it opens the call at once. The answer comes back in
     * onRequestPermissionsResult.
     */
    @RequiresApi(api = 19)
    public void showContacts() {
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(HutlonEquesActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, BAIDU_READ_PHONE_STATE);
        } else {
            gotoEquesVideoCallActivity();
        }
    }

    @Override
    @RequiresApi(api = 19)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case BAIDU_READ_PHONE_STATE: {
                boolean success = true;
                String permissionNames = "";
                for (int result_i = 0; result_i < grantResults.length; result_i++) {
                    if (grantResults[result_i] != PackageManager.PERMISSION_GRANTED) {
                        if (permissionNames.equals("")) {
                            permissionNames = Util.permission2Name(permissions[result_i]);
                        } else {
                            permissionNames += "," + Util.permission2Name(permissions[result_i]);
                        }
                        success = false;
                    }
                }
                LogUtils.d("NEW", permissionNames);
                if (success) {
                    gotoEquesVideoCallActivity();
                } else {
                    showPermissionDialog(permissionNames);
                }
            }
            break;
        }
    }

    @SuppressLint("StringFormatInvalid")
    private void showPermissionDialog(String permissionNames) {
        // The denied names are put into the resource text with String.format.
        String msg = String.format(getString(R.string.prompt_box_text_goto_setting2), permissionNames);
        // The dialog cannot be cancelled; its only button opens the app's permission settings with
        // request code 1011.
        new AlertDialog.Builder(HutlonEquesActivity.this)
                .setCancelable(false)
                .setTitle(getString(R.string.common_prompt))
                .setMessage(msg)
                .setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // 跳转到应用设置界面
                        SystemCateUtil.gotoPermission(HutlonEquesActivity.this, 1011);
                    }
                })
                .show();
    }

    /**
     * Runs on the Timer's own thread, so it only posts a message and leaves all view changes to
     * timeHandler on the main thread.
     */
    class RequestTimerTask extends TimerTask {
        @Override
        public void run() {
            mWaitTime = 15;
            Message message = new Message();
            message.what = 1;
            timeHandler.sendMessage(message);
        }
    }

    private int mWaitTime;

    /**
     * Created while the activity is constructed, so it is bound to the main looper. On the timeout
     * message it hides the spinner, disables the device layout and cancels the task.
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Log.e("5222", "xxxxxxxxxxxxxxxxx1==unReadNum");
                eques_alarm_loading.setVisibility(View.GONE);
                eques_admin_layout2.setEnabled(false);
                if (videotask != null) {
                    videotask.cancel();
                }
            }
        }
    };

    /**
     * One receiver serves every registered action. Each broadcast matches at most one of the
     * action checks, and a new preferences editor is made for each broadcast. Registered without a
     * handler, it runs on the main thread, so it can update views directly.
     */
    public class EquesReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences.Editor editor = getSharedPreferences("user", Activity.MODE_PRIVATE).edit();
            EquesAlarmInfoJsonEntity equesAlarmInfoJsonEntity = null;

            // The parsed list is always stored, but refresh() only runs for the first non-null
            // list after each resume.
            if (intent.getAction().equals("com.hutlon.eques.LIST_INFO_ACTION")) {
                String pos = intent.getExtras().getString("listinfo");
                LogUtils.d("hao", "获取设备列表 " + pos);
                equesDevList = JSON.parseObject(pos, EquesDevList.class);
                LogUtils.d("hao", isOnline, isGetDeviceInfo);
                if (equesDevList != null && isOnline && isGetDeviceInfo) {
                    refresh();
                    isOnline = false;
                }
            }
            // On success for this camera the locally cached alarm_enable flips between 0 and 1 to
            // match the new device state. Any other result, or a result for another device, shows
            // the failure toast.
            if (intent.getAction().equals("com.hutlon.eques.SET_ALARM_ENABLE_RESULT_ACTION")) {
                int flag = intent.getExtras().getInt("result");
                String from = intent.getExtras().getString("from");
                LogUtils.d("hao", from);
                if (flag == 1 && from.equals(bid)) {
                    if (equesDeviceDetailInfo != null) {
                        if (equesDeviceDetailInfo.getAlarm_enable() == 0) {
                            equesDeviceDetailInfo.setAlarm_enable(1);
                        } else {
                            equesDeviceDetailInfo.setAlarm_enable(0);
                        }
                    }
                    Toast.makeText(HutlonEquesActivity.this, getResources().getString(R.string.htl_eques_Intelligent_set_sucessfully), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(HutlonEquesActivity.this, getResources().getString(R.string.htl_eques_Intelligent_set_fail), Toast.LENGTH_LONG).show();
                }
            }
            // Keeps the alarm settings only when they belong to this camera; the settings screen
            // will not open until this has happened once.
            if (intent.getAction().equals("com.hutlon.eques.DEVICE_ALARM_INFO_ACTION")) {
                EquesDeviceAlarmInfo alarmInfo = (EquesDeviceAlarmInfo) intent.getSerializableExtra("alarmInfo");
                LogUtils.json("hao", "获取设备报警设置 " + alarmInfo);
                if (alarmInfo.getFrom().equals(equesBid)) {
                    equesDeviceAlarmInfo = alarmInfo;
                }
                if (equesDeviceAlarmInfo != null) {
                    Log.e(TAG, "alarmInfo" + JSON.toJSONString(equesDeviceAlarmInfo));
                }
            }
            // For this camera it stores the details, saves battery and Wi-Fi levels to preferences
            // for the next launch, and posts both to myHandler, which shows them with a percent
            // sign.
            if (intent.getAction().equals("com.hutlon.eques.DEVICE_EQUIPMENT_DETAIL_INFO_ACTION")) {
                EquesDeviceDetailInfo alarmDetailInfo = (EquesDeviceDetailInfo) intent.getSerializableExtra("alarmDetailInfo");
                LogUtils.json("hao", "获取设备详情 " + equesAlarm);
                if (alarmDetailInfo.getFrom().equals(equesBid)) {
                    equesDeviceDetailInfo = alarmDetailInfo;

                    Bundle bundle = new Bundle();
                    power = equesDeviceDetailInfo.getBattery_level();
                    editor.putString(equesBid + "power", String.valueOf(equesDeviceDetailInfo.getBattery_level()));
                    editor.putString(equesBid + "wifi", String.valueOf(equesDeviceDetailInfo.getWifi_level()));
                    editor.commit();
                    Log.e("51001", "==========" + String.valueOf(equesDeviceDetailInfo.getBattery_level()));
                    Log.e("51001", "==========" + String.valueOf(equesDeviceDetailInfo.getWifi_level()));
                    bundle.putInt("power", equesDeviceDetailInfo.getBattery_level());
                    bundle.putInt("wifistate", equesDeviceDetailInfo.getWifi_level());
                    // obtainMessage takes a message from the shared pool instead of allocating
                    // one.
                    Message msg = myHandler.obtainMessage();
                    msg.what = 1;
                    msg.setData(bundle);
                    myHandler.sendMessage(msg);
                }
                if (equesDeviceDetailInfo != null) {
                    Log.e(TAG, "alarmDetailInfo" + JSON.toJSONString(equesDeviceDetailInfo));
                }
            }

            /**
             * {@link ICVSSUserInstance#equesUpgradeDevice(String)} 接口的方法回调,用来通知最终的结果
             * 0 更新失败
             * 1 版本最新，无需更新
             * 2 开始远程更新，请等待
             * 3 设备电量低于30%
             * 4 内存电量低于30%
             */
            if (intent.getAction().equals("com.hutlon.eques.UPGRADE_ACTION_RESULT")) {
                // The code is kept in update, so onResume can report a failure (0) and the update
                // click can detect an upgrade already running (2).
                String result = intent.getExtras().getString("result");
                int res = Integer.valueOf(result);
                LogUtils.d("hao", res);
                switch (res) {
                    case 0:
                        update = 0;
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.htchp_firmware_update_fail), Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        update = 1;
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.htl_eques_update_prompt2), Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        update = 2;
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.htl_eques_updateing), Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        update = 3;
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.htl_eques_low_battery), Toast.LENGTH_SHORT).show();
                        break;
                    case 4:
                        update = 4;
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.htl_eques_memory_battery), Toast.LENGTH_SHORT).show();
                        break;
                }

            }
            // Status 0 shows the offline marker and 1 hides it; other values only get stored.
            if (intent.getAction().equals("com.hutlon.eques.DEVST_ACTION_RESULT")) {
                String result = intent.getExtras().getString("status");
                status = Integer.valueOf(result);
                switch (status) {
                    case 0:
                        status = 0;
                        eques_info_video_offline.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        status = 1;
                        eques_info_video_offline.setVisibility(View.GONE);

                        break;
                }
            }
            if (intent.getAction().equals("com.hutlon.eques.ALARM_INFO_ACTION")) {
                equesAlarmInfoJsonEntity = JSON.parseObject(intent.getStringExtra("activity_alarminfo_extra"), EquesAlarmInfoJsonEntity.class);
                LogUtils.d("hao", equesAlarmInfoJsonEntity);
                if (isLoadAlarmInfo && equesAlarmInfoJsonEntity != null && equesAlarmInfoJsonEntity.getAlarms().size() > 0) {
                    int unReadNum = EquesHelper.getHelper(getApplicationContext()).queryEquesAlarmInfoUnreadHisNum(equesAlarmInfoJsonEntity.getAlarms().get(0).getBid());
                    equesUnReadNumTv.setVisibility(View.VISIBLE);
                    if (unReadNum > 98) {
                        equesUnReadNumTv.setText("99+");
                    } else {
                        equesUnReadNumTv.setText(unReadNum + "");
                    }
                }
            }
            // Only levels for this camera are applied. The level updates the view, the power field
            // used by the upgrade battery check, and the cached preference.
            if (intent.getAction().equals("com.hutlon.eques.METHOD_BATTERY_STATUS")) {
                int level = intent.getExtras().getInt("level");
                int status = intent.getExtras().getInt("status");
                String from = intent.getExtras().getString("from");
                LogUtils.d("hao", level, status, from);
                if (from.equals(equesBid)) {
                    powerResult(level);
                    power = level;
                    editor.putString(equesBid + "power", String.valueOf(level));
                    editor.commit();
                }
            }
            // Applies and caches the Wi-Fi level only for this camera, using the same 0 to 4
            // mapping as wifiResult.
            if (intent.getAction().equals("com.hutlon.eques.METHOD_WIFI_STATUS")) {
                int clevel = intent.getExtras().getInt("level");
                String from = intent.getExtras().getString("from");
                LogUtils.d("hao", clevel, from);
                if (from.equals(equesBid)) {
                    wifiResult(clevel);
                    editor.putString(equesBid + "wifi", String.valueOf(clevel));
                    editor.commit();
                }
            }
        }
    }

    /**
     * Created on the main thread during construction, so its messages are handled there.
     */
    MyHandler myHandler = new MyHandler();

    /**
     * Only message 1 is used: it carries "power" and "wifistate" in its data bundle from the
     * detail broadcast.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    equesBV.setBatteryBodyColor(Color.parseColor("#33FF77"));
                    equesBV.setPower(msg.getData().getInt("power"));
                    equesPowerTV.setText(msg.getData().getInt("power") + "%");
                    int wifistate = msg.getData().getInt("wifistate");
                    switch (wifistate) {
                        case 0:
                        case 1:
                            equesWifiState.setImageResource(R.drawable.eques_wifi1);
                            break;
                        case 2:
                            equesWifiState.setImageResource(R.drawable.eques_wifi2);
                            break;
                        case 3:
                            equesWifiState.setImageResource(R.drawable.eques_wifi3);
                            break;
                        case 4:
                            equesWifiState.setImageResource(R.drawable.eques_wifi4);
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Searches the device list for equesBid. On a match it saves the role, starts a dictionary
     * query keyed by the bid bytes (answered in CallbackHandler), stops the timeout, and checks
     * whether the camera is online. If it is, it reads uid and the upgrade state, then requests
     * details, PIR info and new alarm messages. Without a match only the spinner is hidden, and
     * the timer keeps running.
     */
    void refresh() {
        boolean isDevice = false;
        if (equesDevList.getBdylist().size() > 0) {
            for (int i = 0; i < equesDevList.getBdylist().size(); i++) {
                String pos = equesDevList.getBdylist().get(i).getBid();
                if (equesBid != null && pos.equals(equesBid)) {
                    isDevice = true;
                    eques_admin_layout2.setVisibility(View.VISIBLE);
                    bid = equesDevList.getBdylist().get(i).getBid();
                    nickname = equesDevList.getBdylist().get(i).getNick();
                    name = equesDevList.getBdylist().get(i).getName();
                    equesType = equesDevList.getBdylist().get(i).getRole();
                    SharedPreferences user = getSharedPreferences("user", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor edit = user.edit();
                    edit.putString(equesBid + "10086", String.valueOf(equesType));
                    edit.commit();
                    isEquesBindLock = true;
                    // Each refresh adds one outstanding query that the next dictionary callback
                    // will count down.
                    queryCount++;
                    LinkageManager.getInstance().queryDictOfCommunity(LinkageManager.getInstance().getCurrentCommunityId(), equesBid.getBytes());
                    eques_alarm_loading.setVisibility(View.GONE);
                    if (videotask != null) {
                        videotask.cancel();
                    }
                    if (videotimer != null) {
                        videotimer.cancel();
                    }
                    // With an empty onlines list neither the online nor the offline marker is
                    // changed.
                    if (equesDevList.getOnlines().size() > 0) {
                        boolean online = false;
                        for (int j = 0; j < equesDevList.getOnlines().size(); j++) {
                            if (bid.equals(equesDevList.getOnlines().get(j).getBid())) {
                                online = true;
                                uid = equesDevList.getOnlines().get(j).getUid();
                                updateResult = equesDevList.getOnlines().get(j).getRemoteupg();
                                setUpdateReuslt();
                                eques_info_video_offline.setVisibility(View.GONE);
                                LogUtils.json("hao", "获取设备详情信息");
                                // equesDevInfo runs on a single background thread; shutdown lets
                                // that one task finish and then releases the thread.
                                ExecutorService devInfoExecutor = Executors.newSingleThreadExecutor();
                                devInfoExecutor.submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        icvss.equesDevInfo(uid, equesType);
                                    }
                                });
                                devInfoExecutor.shutdown();
                                // Asks for PIR info one second later; see getPirInfo.
                                getPirInfo();
                                // This local bid is the latest stored alarm time for the camera;
                                // adding 1000 ms starts the request just after it, e.g. "5000"
                                // gives 6000. With no stored time the request starts at 0. The
                                // other two arguments are 0 and 1000 in both cases.
                                String bid = EquesHelper.getHelper(getApplicationContext()).getMaxAlarmInfoTime(HutlonEquesActivity.this.bid);
                                if (!StringUtils.isEmpty(bid)) {
                                    long time = Long.valueOf(bid) + 1000;
                                    icvss.equesGetAlarmMessageList(equesDevList.getOnlines().get(j).getBid(), time, (long) 0, 1000);
                                } else {
                                    icvss.equesGetAlarmMessageList(equesDevList.getOnlines().get(j).getBid(), 0, 0, 1000);
                                }
                                break;
                            }
                        }
                        // The camera is listed but not online: the device layout is disabled and
                        // the offline marker shown.
                        if (!online) {
                            eques_admin_layout2.setEnabled(false);
                            eques_info_video_offline.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                } else {
                    SharedPreferences user = getSharedPreferences("user", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor edit = user.edit();
                    edit.putString(bid + "10086", String.valueOf(1));
                    edit.commit();
                }
            }
        }
        if (!isDevice) {
            eques_alarm_loading.setVisibility(View.GONE);
        }
        // The dictionary map is emptied here; test() fills it again when the query answers.
        map.clear();
    }

    /**
     * Posts to a Handler made on the calling thread, which is the main thread when called from the
     * receiver, so equesGetDevicePirInfo runs there after 1000 ms with the current uid.
     */
    private void getPirInfo() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "调用equesGetDevicePirInfo");
                icvss.equesGetDevicePirInfo(uid);
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; the receiver gets broadcasts until this point,
        // even while paused.
        unregisterReceiver(equesReceiver);
        // Closes the shared ICVSS module, although the static icvss field still holds its
        // instance.
        ICVSSUserModule.getInstance(null).closemUserICVSSModule();
    }

    /**
     * 获取wifi的ssid
     */
    public String getWifiInfoSSid(WifiManager wifiManager) {
        // Returns null when there is no connection info. Otherwise every double quote is removed
        // from the SSID, so "\"Home\"" becomes Home.
        String ssid = null;
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        if (connectionInfo != null) {
            ssid = connectionInfo.getSSID();
            if (ssid != null && (ssid.indexOf("\"") != -1)) {
                ssid = ssid.replaceAll("\"", "");
            }
        }
        return ssid;
    }

    /**
     * Runs after a dictionary modify callback. It loads the community dictionary into map and
     * looks up equesBid; a non-empty value is taken as the bound lock's serial. With a known lock
     * it saves the serial and a display name, then shows the camera and lock names and the
     * lock-specific image. Without a value only the camera name is shown, plus the plain role
     * image unless isBind is "1".
     */
    void test() {
        int communityId = LinkageManager.getInstance().getCurrentCommunityId();
        List<LnkgDicExport> dicLists = LinkageManager.getInstance().getDictOfCommunity(communityId);
        if (dicLists != null) {
            for (LnkgDicExport dic : dicLists) {
                map.put(new String(dic.key), new String(dic.value));
            }
        }
        SharedPreferences user = getSharedPreferences("user", Activity.MODE_PRIVATE);
        String roleString = user.getString(equesBid + "10086", "0");
        //保存字典里面sn和bid的对应
        if (StringUtils.isNotEmpty(map.get(equesBid))) {
            SharedPreferences.Editor edit = user.edit();
            // The value must be numeric or Long.valueOf throws.
            obj = UserManager.getObjBySn(Long.valueOf(map.get(equesBid)), isPhoneUser);
            if (obj != null) {
                Log.e("HutlonEquesActivity111", WuDev.getDeviceName(obj.handle));
                edit.putString(equesBid + "bindSn", map.get(equesBid));
                // For one specific device name, the last four characters of the serial are added
                // in brackets, e.g. serial "123456789" gives name + "[6789]"; this needs a serial
                // of at least four characters.
                if (WuDev.getDeviceName(obj.handle).equals("云智能门锁")) {
                    String substring = map.get(equesBid).substring(map.get(equesBid).length() - 4, map.get(equesBid).length());
                    edit.putString(map.get(equesBid), WuDev.getDeviceName(obj.handle) + "[" + substring + "]");
                } else {
                    edit.putString(map.get(equesBid), WuDev.getDeviceName(obj.handle));
                }
                edit.commit();
                if (StringUtils.isEmpty(nickname)) {
                    if (icvss != null) {
                        // When refresh() has not set a nickname yet, the "nick" extra from the
                        // launching intent is shown instead.
                        equesBindLockNameResult(obj, Extras.getString("nick"), user.getString(map.get(equesBid), "0"));
                    }
                } else {
                    equesBindLockNameResult(obj, nickname, user.getString(map.get(equesBid), "0"));
                }
                bindLockImgResult(roleString, MyUtils.getSlaveBySlaveHandle(obj.handle, isPhoneUser));
            }else {
                Toast.makeText(this,R.string.eques_tap_lock_exception_prompt,Toast.LENGTH_SHORT).show();
            }
        } else {
            unlock_info_name.setVisibility(View.VISIBLE);
            if (StringUtils.isEmpty(nickname)) {
                if (icvss != null) {
                    unlock_info_name.setVisibility(View.VISIBLE);
                    unlock_info_name.setText(Extras.getString("nick"));
                }
            } else {
                unlock_info_name.setVisibility(View.VISIBLE);
                unlock_info_name.setText(nickname);
            }
            if (isBind.equals("1")) {
            } else {
                // Only roles 10001 and 10005 set an image; any other role leaves it unchanged.
                switch (Integer.valueOf(roleString)){
                    case 10001:
                        eques_info_video_tv.setImageResource(R.drawable.eques_facetime);
                        break;
                    case 10005:
                        eques_info_video_tv.setImageResource(R.drawable.eques_facetime_r21);
                        break;
                }
            }
        }
    }
    /**
     * Changes the image only when the camera is marked bound ("1"): role 10001 takes the first
     * drawable, 10005 the second, any other role none.
     */
    private void resultbindLockTypeImg(String role,int max_eques,int min_eques) {
        if (isBind.equals("1")) {
            switch (Integer.valueOf(role)){
                case 10001:
                    eques_info_video_tv.setImageResource(max_eques);
                    break;
                case 10005:
                    eques_info_video_tv.setImageResource(min_eques);
                    break;
            }
        }
    }

    /**
     * Hides the single-name label and shows the camera nickname and the bound lock's name side by
     * side.
     */
    private void equesBindLockNameResult(Obj obj, String equesNickName, String lockName) {
        unlock_info_name.setVisibility(View.GONE);
        lock_info_name.setVisibility(View.VISIBLE);
        eques_info_name.setVisibility(View.VISIBLE);
        lock_info_name.setText(lockName);
        eques_info_name.setText(equesNickName);
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);
        switch (event) {
            case CLib.LA_DICT_MODIFY:
                if (isEquesBindLock) {
                    // The counter stops at zero and clears the flag; e.g. two refreshes give 2,
                    // the first callback leaves 1 and keeps the flag, the second gives 0 and
                    // clears it. test() runs on every counted modify event.
                    queryCount--;
                    if (queryCount <= 0) {
                        queryCount = 0;
                        isEquesBindLock = false;
                    }
                    test();
                }
                Log.e("HutlonEquesActivity", "HutlonEquesAddActivityCallbackHandler");
                break;
            case CLib.LA_DICT_QUERY_FAILED:
                Log.e("HutlonEquesActivity", "HutlonEquesAddActivity字典查询失败");
                // On a failed query the screen shows only the camera name, plus the plain role
                // image unless isBind is "1".
                if (isEquesBindLock) {
                    queryCount--;
                    if (queryCount <= 0) {
                        queryCount = 0;
                        isEquesBindLock = false;
                    }
                    SharedPreferences user = getSharedPreferences("user", Activity.MODE_PRIVATE);
                    String roleString = user.getString(equesBid + "10086", "0");
                    if (StringUtils.isEmpty(nickname)) {
                        if (icvss != null) {
                            unlock_info_name.setVisibility(View.VISIBLE);
                            unlock_info_name.setText(Extras.getString("nick"));
                        }
                    } else {
                        unlock_info_name.setVisibility(View.VISIBLE);
                        unlock_info_name.setText(nickname);
                    }
                    if (isBind.equals("1")) {
                    } else {
                        Log.e("HutlonEquesActivity", "HutlonEquesAddActivity字典查询失败");
                        switch (Integer.valueOf(roleString)){
                            case 10001:
                                eques_info_video_tv.setImageResource(R.drawable.eques_facetime);
                                break;
                            case 10005:
                                eques_info_video_tv.setImageResource(R.drawable.eques_facetime_r21);
                                break;
                        }
                    }
                }
                break;
            case CLib.LA_DICT_DEL_SUCCESS:
                com.ixnezo.utils.Log.Activity.i("zzzz 字典删除成功");
                break;
            case CLib.LA_DICT_DEL_FAILED:
                com.ixnezo.utils.Log.Activity.i("zzzz 字典删除失败");
                break;
            case CLib.LA_DICT_SET_SUCCESS:
                com.ixnezo.utils.Log.Activity.i("zzzz 字典设置成功");
                break;
            case CLib.LA_DICT_SET_FAILED:
                com.ixnezo.utils.Log.Activity.i("zzzz 字字典设置失败");
                break;
            default:
                break;
        }
    }
}
