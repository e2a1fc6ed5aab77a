/*
 * Settings screen for one RF door-magnet slave device, looked up by the handle, serial number and
 * device type passed in the launch intent. refreshUI reads the device's auto_on and auto_off guard
 * records into two checkboxes, and checkbox clicks go through cmdHandler to sendCmd, which pushes
 * the record back with CLib.ClRFCtrlAutoGuard. The same screen picks a per-serial alert ring
 * through a dialog and a chooser activity, and sets notification volume with a seek bar and the
 * volume keys. A volume change plays a preview with the music stream raised; the music stream is
 * restored on completion or in onPause.
 */
package com.galmevo.rf.magnetic;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFAutoGuardInfo;
import com.ixnezo.clib.RFDoorMagnetInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.StripDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.common.CommRingHelper;
import com.galmevo.common.RingItem;

import java.util.List;

/**
 * 磁力锁设置页面
 */
@Deprecated
public class MagneticSettingActivity extends BaseActivity {

    /** 门磁选择铃声请求 码 */
    public static final int REQEUST_CODE_CHOOSE_RING = 9999;

    // ===============通讯相关
    private static final int CMD_TYPE_WIFI_ON = 1;
    /**
     * Both codes are only keys for cmdHandler: sendCmd maps CMD_TYPE_WIFI_ON to offGuardInfo
     * (auto-unguard) and CMD_TYPE_WIFI_OFF to onGuardInfo (auto-guard).
     */
    private static final int CMD_TYPE_WIFI_OFF = 2;

    // ===============常规数据相关
    private Bundle extras;
    private int handle;
    private long devSn;
    private DevInfo devInfo = null;
    /**
     * These hold the device's own auto_on and auto_off objects by reference, so setting enable on
     * them in the click handler changes the record that sendCmd sends.
     */
    private RFAutoGuardInfo onGuardInfo = null;
    private RFAutoGuardInfo offGuardInfo = null;
    /**
     * Mirrors of the enable flags, flipped on each click and reset from the device in refreshUI;
     * they are only logged.
     */
    private boolean autoGuard = false;
    private boolean autoUnguard = false;

    // ==============UI相关
    private TextView mTxtTips = null;
    private TextView mTxtUnGurad = null;
    private TextView mTxtUnGuradInfo = null;
    private TextView mTxtGurad = null;
    private TextView mTxtGuradInfo = null;
    private LinearLayout mLlWifiSet = null;
    private CheckBox chAutoUnguard;
    private CheckBox chAutoGuard;
    /**
     * A value of 39 hides the ll_wifi_set section in initSubView; 0 when no extras were given.
     */
    private int devType = 0;

    private RelativeLayout ringSetRl;
    private SeekBar ringVolSet;
    private TextView ringName;
    /**
     * Music stream volume read once in initRingName; each preview end and onPause puts the stream
     * back to this value.
     */
    private int volM;
    /** A preview has changed the music volume and it is not restored yet. */
    private boolean mPreviewVolumeChanged = false;
    /** 铃声帮助类 */
    private CommRingHelper mRingHelper = null;
    /** 铃声对象 */
    private RingItem mRingItem = null;

    /**
     * doFirst and doLast both forward to sendCmd, which sends the current field rather than obj,
     * so whichever fires carries the latest enable value; doRefresh re-reads the device.
     */
    private CommCmdHandler cmdHandler = new CommCmdHandler() {
        @Override
        public void doRefresh() {
            refreshUI();
        }

        @Override
        public void doLast(int type, Object obj) {
            sendCmd(type, obj);
        }

        @Override
        public void doFirst(int type, Object obj) {
            sendCmd(type, obj);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before getRingItemBySn, because devSn is only set from the extras here.
        getExtraData();
        setContentView(R.layout.page_magnetic_set_activity);
        setTitleVisibility(false);
        //初始化铃声资源
        mRingHelper = CommRingHelper.getHelper(this);
        mRingItem = mRingHelper.getRingItemBySn(devSn);
        // Uses ringName, so the view must already be bound by initSubView; mRingItem is assumed
        // non-null from here on.
        initRingName();
        // Refreshes are delayed 10000 ms and commands 600 ms.
        cmdHandler.setRefreshDelayMs(10000);
        cmdHandler.setCmdDelayMs(600);
    }


    /**
     * 铃声初始化
     */
    private void initRingName() {
        // An empty uri means no ring was chosen, so the default-ring label is shown instead of a
        // name.
        if(TextUtils.isEmpty(mRingItem.uri)){
            ringName.setText(getResources().getString(R.string.magnet_system_default));
        }else{
            ringName.setText(mRingItem.name);
        }
        volM = mRingHelper.getVolume(AudioManager.STREAM_MUSIC);
    }


    private void getExtraData() {
        extras = getIntent().getExtras();
        if (extras != null) {
            // Without extras handle, devSn and devType stay 0.
            handle = extras.getInt("handle");
            devSn = extras.getLong("sn");
            devType = extras.getInt("devType");
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        chAutoUnguard = (CheckBox) subFindViewById(R.id.checkbox_auto_unguard);
        chAutoGuard = (CheckBox) subFindViewById(R.id.checkbox_auto_guard);
        ringSetRl = (RelativeLayout) subFindViewById(R.id.magnet_ring_set);
        ringVolSet = (SeekBar)subFindViewById(R.id.magnet_ring_set_vol);
        ringName = (TextView)subFindViewById(R.id.magnet_ring_name);
        mTxtTips = (TextView) subFindViewById(R.id.txt_lock_magnetic_tips);
        mTxtUnGurad = (TextView) subFindViewById(R.id.tv_magnet_unguard);
        mTxtUnGuradInfo = (TextView) subFindViewById(R.id.tv_magnet_unguard_info);
        mTxtGurad = (TextView) subFindViewById(R.id.tv_magnet_guard);
        mTxtGuradInfo = (TextView) subFindViewById(R.id.tv_magnet_guard_info);
        mLlWifiSet = (LinearLayout) subFindViewById(R.id.ll_wifi_set);
        if(devType == 39) {
            mLlWifiSet.setVisibility(View.GONE);
        }else {
            mLlWifiSet.setVisibility(View.VISIBLE);
        }
        mTxtTips.setText(getString(R.string.magnet_auto_guard_des));
        mTxtGurad.setText(getString(R.string.magnet_guard));
        mTxtGuradInfo.setText(getString(R.string.magnet_guard_des));
        mTxtUnGurad.setText(getString(R.string.magnet_unguard));
        mTxtUnGuradInfo.setText(getString(R.string.magnet_unguard_des));
        setSubViewOnClickListener(chAutoUnguard);
        setSubViewOnClickListener(chAutoGuard);
        setSubViewOnClickListener(ringSetRl);
    }

    private void initRingVolSet() {
        // The bar's range and position follow the notification stream, not the music stream.
        ringVolSet.setMax(mRingHelper.getMaxVolume(AudioManager.STREAM_NOTIFICATION));
        ringVolSet.setProgress(mRingHelper.getVolume(AudioManager.STREAM_NOTIFICATION));
        ringVolSet.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mRingHelper.setVolume(AudioManager.STREAM_NOTIFICATION, seekBar.getProgress());
                final int maxVolume = mRingHelper.getMaxVolume(AudioManager.STREAM_MUSIC);
                // Scales bar progress onto the music range with integer division; e.g.
                // notification max 7, music max 15, progress 5 gives 5*15/7 = 10.
                int currVolume = seekBar.getProgress() * maxVolume / seekBar.getMax();
                mRingHelper.setVolume(AudioManager.STREAM_MUSIC, currVolume);
                // Marks the music volume as raised so onPause can restore it if the preview is cut
                // short.
                mPreviewVolumeChanged = true;
                //试听当前铃声，播放结束后恢复音量
                if (TextUtils.isEmpty(mRingItem.uri)) {
                    //默认铃声
                    mRingHelper.playDefaultRings(mRingHelper.getDefaultRings().get(0).uri, new MediaPlayer.OnCompletionListener() {
                        // Preview finished: the music volume goes back to volM and the flag is
                        // cleared so onPause does not restore twice.
                        public void onCompletion(MediaPlayer mp) {
                            mPreviewVolumeChanged = false;
                            mRingHelper.setVolume(AudioManager.STREAM_MUSIC, volM);
                        }
                    });

                } else {
                    //普通铃声
                    mRingHelper.playNormalRings(mRingItem.uri, new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mp) {
                            mPreviewVolumeChanged = false;
                            mRingHelper.setVolume(AudioManager.STREAM_MUSIC, volM);
                        }
                    });
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tells the shared helper from MagneticTabActivity that the history page is no longer
        // showing, when that static helper exists.
        if (MagneticTabActivity.sharedHistoryQueryHelper != null) {
            MagneticTabActivity.sharedHistoryQueryHelper.setLeaveHistoryPage(true);
        }
        refreshUI();
        // Runs on every resume, so the bar re-reads the notification volume, which may have
        // changed outside this screen.
        initRingVolSet();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any preview before restoring, so its completion callback cannot change the volume
        // again afterwards.
        mRingHelper.releaseMediaPlay();
        if (mPreviewVolumeChanged) {
            mPreviewVolumeChanged = false;
            mRingHelper.setVolume(AudioManager.STREAM_MUSIC, volM);
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        switch (v.getId()) {
            case R.id.checkbox_auto_unguard:
                // The checkbox has already toggled itself, so enable is read from isChecked; when
                // the record is null the click only flips the local flag and sends nothing.
                autoUnguard ^= true;
                if (offGuardInfo == null)
                    return;
                offGuardInfo.enable = chAutoUnguard.isChecked();
                // Goes through cmdHandler so rapid clicks are spaced by the 600 ms command delay.
                cmdHandler.onHappened(CMD_TYPE_WIFI_ON, offGuardInfo);
                break;
            case R.id.checkbox_auto_guard:
                autoGuard ^= true;
                if (onGuardInfo == null)
                    return;
                onGuardInfo.enable = chAutoGuard.isChecked();
                cmdHandler.onHappened(CMD_TYPE_WIFI_OFF, onGuardInfo);
                break;

            case R.id.magnet_ring_set:
                showSetRingDialog();
                break;
        }
    }

    /**
     * obj is only logged; the field selected by cmd is what reaches CLib.
     */
    private void sendCmd(int cmd, Object obj) {
        Log.Activity.d("obj = "+obj);
        switch (cmd) {
        case CMD_TYPE_WIFI_ON:
            CLib.ClRFCtrlAutoGuard(handle, offGuardInfo);
            Log.Activity.d(" autoUnLock = " + autoUnguard);
            break;
        case CMD_TYPE_WIFI_OFF:
            CLib.ClRFCtrlAutoGuard(handle, onGuardInfo);
            Log.Activity.d(" autoGuard = " + autoGuard);
            break;

        default:
            break;
        }
    }

    /**
     * Fills the guard fields only for a Slave whose rfdev private data holds both auto_on and
     * auto_off; otherwise earlier values are kept, so true can come from a previous successful
     * call.
     */
    private boolean initDevInfo() {
        Obj mObj = UserManager.getObjByHandle(handle, isPhoneUser);
        if (mObj != null && mObj.dev_info != null) {
            devInfo = mObj.dev_info;
            if (mObj instanceof Slave) {
                Slave slave = (Slave) mObj;
                if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null) {
                    RFDoorMagnetInfo doorMagnetInfo = (RFDoorMagnetInfo) slave.rfdev.dev_priv_data;
                    if (doorMagnetInfo != null && doorMagnetInfo.auto_on != null
                            && doorMagnetInfo.auto_off != null) {
                        onGuardInfo = doorMagnetInfo.auto_on;
                        offGuardInfo = doorMagnetInfo.auto_off;
                    }
                }
            }
        }
        return !(onGuardInfo == null || offGuardInfo == null);
    }

    private void refreshUI() {
        // Leaves the checkboxes untouched until both guard records are available.
        if(!initDevInfo())
            return;
        // Device state overrides any local toggles, which reverts a click the device did not
        // accept.
        autoGuard = onGuardInfo.enable;
        autoUnguard = offGuardInfo.enable;
        Log.Activity.d("MagneticSettingActivity autoGuard = " + autoGuard);
        Log.Activity.d("MagneticSettingActivity autoUnguard = " + autoUnguard);
        chAutoGuard.setChecked(onGuardInfo.enable);
        chAutoUnguard.setChecked(offGuardInfo.enable);
        checkStatus(0, handle, devInfo);
    }

    /**
     * 显示设置铃声对话框
     */
    private void showSetRingDialog() {
        StripDialog mSetRingDialog = new StripDialog(this);
        List<RingItem> systemRings =  mRingHelper.getSystemRings();
        String[] items = null;
        // With no system rings the dialog offers only the default ring; otherwise the local ring
        // comes first.
        if(systemRings == null || systemRings.size() == 0){
            items = new String[]{ getString(R.string.magnet_default_ring)};
        }else{
            items = new String[]{ getString(R.string.magnet_local_ring), getString(R.string.magnet_default_ring)};
        }
        mSetRingDialog.setItems(items);
        mSetRingDialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
            @Override
            public void onItemClick(StripDialog dialog, String string, int position) {
                dialog.dismiss();
                // 1: 默认铃声, 2: 本地铃声
                int type = 1;
                // Chooses by label text rather than position, because position 0 means local in
                // the two-item list but default in the one-item list.
                if (getString(R.string.magnet_local_ring).equals(string)) {
                    type = 2;
                }
                String name = "";
                // Passes the current ring name, or an empty string when none is set, to the
                // chooser.
                if (!TextUtils.isEmpty(mRingItem.name))
                    name = mRingItem.name;
                mRingHelper.gotoRingChooseAct(MagneticSettingActivity.this, type, name, devSn, REQEUST_CODE_CHOOSE_RING);
            }
        });
        mSetRingDialog.show();
    }

    /**
     * 音量键同时调节铃声音量
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // 调节UI上的音量条
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Each volume key moves both streams one step and syncs the bar; returning true
                // keeps the key from also reaching the default handler.
                mRingHelper.subVolume(AudioManager.STREAM_NOTIFICATION, 1);
                mRingHelper.subVolume(AudioManager.STREAM_MUSIC, 1);
                ringVolSet.setProgress(mRingHelper.getVolume(AudioManager.STREAM_NOTIFICATION));
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                mRingHelper.addVolume(AudioManager.STREAM_NOTIFICATION, 1);
                mRingHelper.addVolume(AudioManager.STREAM_MUSIC, 1);
                ringVolSet.setProgress(mRingHelper.getVolume(AudioManager.STREAM_NOTIFICATION));
                break;
            default:
                // Other keys keep their normal behaviour.
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * 选择铃声后的返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.Activity.d("recv chose rings requestCode = " + requestCode + ",resultCode = " + resultCode);
        switch (requestCode) {
            case REQEUST_CODE_CHOOSE_RING:
                if (resultCode == RESULT_OK) {
                    // Only a non-empty ringName extra updates the label; mRingItem is then
                    // reloaded by serial, so later previews play the newly stored ring.
                    String str = data.getStringExtra("ringName");
                    if (!TextUtils.isEmpty(str)) {
                        ringName.setText(str);
                        mRingItem = mRingHelper.getRingItemBySn(devSn);
                    }
                }
                break;
        }
    }

    @Override
    public void CallbackHandler(int event, int obj_handle, int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);
        Log.Activity.e("---Recv a Handle  mesage, event = " + event);
        // Login-state events re-read the device and recheck status immediately; modify events and
        // control failures go through the delayed refresh, and a failure also shows a toast before
        // refreshing the checkboxes back to the device's values.
        switch (event) {
        case CLib.UE_LOGOUT:
        case CLib.UE_LOGIN_OFFLINE:
        case CLib.UE_LOGIN_ONLINE:
        case CLib.UE_LOGIN_ERROR:
            initDevInfo();
            checkStatus(event, obj_handle, devInfo);
            break;
        case CLib.UE_INFO_MODIFY:
            // 刷新UI
            cmdHandler.doCmdRefresh();
            break;
        case CLib.UE_ENV_MON_MODIFY:
            cmdHandler.doCmdRefresh();
            break;
        case CLib.SAE_COMMON_CTRL_FAILED:
            AlertToast.showAlert(this, getString(R.string.common_fail));
            cmdHandler.doCmdRefresh();
            break;
        default:
            break;
        }
    }
}
