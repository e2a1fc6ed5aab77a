/*
 * Settings screen for one sub-device, identified by the sn, devType and handle extras. It lets the
 * user pick an alert ring and set and preview its volume, and, for type 40, pick a detection
 * period that is sent to the device. Ring choice goes through CommRingHelper: a StripDialog opens
 * the chooser, the result comes back in onActivityResult, and mRingItem is re-read by devSn.
 * Volume changes touch both the notification and music streams; the music volume captured at
 * creation is put back when a preview ends or the screen pauses. Device state is reloaded through
 * initDevInfo on resume and on library events, and refreshUI shows the stored period.
 */
package com.galmevo.common;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.CommDetectorAlarmTime;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HmBodyInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.StripDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.watersensor.WaterSensorTab;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class CommSmartSettingActivity extends BaseActivity {

    /**
     * Request code passed to the ring chooser and matched in onActivityResult; other request codes
     * are ignored there.
     */
    public static final int REQEUST_CODE_CHOOSE_RING = 9999;

    private RelativeLayout mRlRingSet = null;
    private SeekBar mSkRingVolSet = null;
    private TextView mTxtRingName = null;
    private CommRingHelper mRingHelper = null;
    private RingItem mRingItem = null;
    /**
     * Music stream volume captured once in initRingName; previews raise the music volume, and it
     * is put back to this value when a preview completes or the screen pauses.
     */
    private int volM;
    /** A preview has changed the music volume and it is not restored yet. */
    private boolean mPreviewVolumeChanged = false;

    private LinearLayout mLlSetItem = null;

    // 人体感应
    private RelativeLayout mRlInductionSet = null;
    private TextView mTxtInductionTime = null;
    private CommDetectorAlarmTime alarm_time = null;
    /**
     * Pads minutes and seconds to two digits, so 5 becomes "05", to match the labels in the period
     * wheel.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("00");
    // end

    // obj info
    private DevInfo devInfo = null;
    private Obj obj = null;
    private long devSn = 0;     //SN
    private int devType = 0;    //子设备类型
    private int handle = 0;     //handle
    // end obj info


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before the ring helper lookup because getRingItemBySn needs devSn;
        // devType and handle, also set here, drive initSubView, refreshUI and the control call.
        getExtraData();
        setContentView(R.layout.activity_smart_setting);
        setTitleVisibility(false);
        mRingHelper = CommRingHelper.getHelper(this);
        mRingItem = mRingHelper.getRingItemBySn(devSn);
        initRingName();
    }

    private void getExtraData() {
        Bundle data = getIntent().getExtras();
        if (null != data) {
            devSn = data.getLong("sn");
            devType = data.getInt("devType");
            handle = data.getInt("handle");
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        mRlRingSet = (RelativeLayout) subFindViewById(R.id.magnet_ring_set);
        mSkRingVolSet = (SeekBar) subFindViewById(R.id.magnet_ring_set_vol);
        mTxtRingName = (TextView) subFindViewById(R.id.magnet_ring_name);

        mLlSetItem = (LinearLayout) subFindViewById(R.id.comm_set_item_ll);

        setSubViewOnClickListener(mRlRingSet);

        // Only type 40 shows the detection period row, so mRlInductionSet and mTxtInductionTime
        // stay null for other types and are used only on type 40 paths.
        if (devType == 40) {
            mLlSetItem.setVisibility(View.VISIBLE);
            // 人体感应
            mRlInductionSet = (RelativeLayout) subFindViewById(R.id.rl_induction_set);
            mTxtInductionTime = (TextView) subFindViewById(R.id.txt_induction_time);
            mRlInductionSet.setVisibility(View.VISIBLE);
            setSubViewOnClickListener(mRlInductionSet);
            // end 人体感应
        } else {
            mLlSetItem.setVisibility(View.GONE);
        }
    }

    /**
     * Re-fetches the object for handle and caches obj, devInfo and, for type 40, alarm_time.
     * Returns true only when the slave carries private data for its type, and for type 40 also a
     * non-null alarm_time; any other type returns false.
     */
    private boolean initDevInfo() {
        boolean ret = false;
        obj = UserManager.getObjByHandle(handle, isPhoneUser);
        if (null != obj && null != obj.dev_info) {
            devInfo = obj.dev_info;
            if ((obj instanceof Slave)) {
                Slave slave = (Slave)obj;
                if (null != slave && null != slave.rfdev && null != slave.rfdev.dev_priv_data) {
                    if (devType == 40) { // HMBODY
                        HmBodyInfo info = (HmBodyInfo) slave.rfdev.dev_priv_data;
                        if (null != info) {
                            alarm_time = info.alarm_time;
                            if (null != alarm_time) {
                                ret = true;
                            }
                        }
                    } else if (devType == 51) { // 水浸
                        CommDetector commDetector = (CommDetector)slave.rfdev.dev_priv_data;
                        if (null != commDetector) {
                            ret = true;
                        }
                    }
                }
            }
        }
        return ret;
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // Click routing for views registered with setSubViewOnClickListener in initSubView.
        switch (v.getId()) {
            case R.id.magnet_ring_set:
                showSetRingDialog();
                break;
            case R.id.rl_induction_set: // 人体感应检测时间
                showHMBodyDetectTimeDialog();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The seek bar is re-synced on every resume so that volume changes made outside this
        // screen show up.
        initRingVolSeekBar();
        refreshUI();
    }

    private void refreshUI() {
        // For type 51 this only marks the shared history helper as having left its page. For type
        // 40 the period label is updated only when initDevInfo finds alarm_time.
        if (devType == 51 && WaterSensorTab.sharedHistoryQueryHelper != null) {
            WaterSensorTab.sharedHistoryQueryHelper.setLeaveHistoryPage(true);
        } else if (devType == 40) {
            if (initDevInfo()) {
                mTxtInductionTime.setText(getHMBodyDetectTimeDesp());
            }
        }
    }

    /**
     * Splits seconds into minutes and seconds and omits a zero part: 90 gives
     * "01"+minutes+"30"+seconds, 600 gives "10"+minutes, 45 gives "45"+seconds, and 0 gives an
     * empty string.
     */
    private String getHmBodyShowTime(int time) {
        int min=0;
        int sec=0;
        String retStr = "";
        min = (time)/(60);
        sec = (time)%(60);
        String minStr = getString(R.string.timeformat_mins_full);
        String secStr = getString(R.string.timeformat_seconds_full);
        if(min==0&&sec==0){
            retStr = "";
        }else if(min==0&&sec!=0){
            retStr = decimalFormat.format(sec)+secStr;
        }else if(min!=0&&sec==0){
            retStr = decimalFormat.format(min)+minStr;
        }else{
            retStr = decimalFormat.format(min)+minStr + decimalFormat.format(sec)+secStr;
        }

        return retStr;
    }

    /**
     * Reads the period from the third element of alarm_time.time and falls back to the 10-second
     * label when alarm_time or its array is null, the array is shorter than 3, or the value is 0.
     */
    private String getHMBodyDetectTimeDesp() {
        String timeStr = "10" + getString(R.string.timeformat_seconds_full);
        if (null != alarm_time && null != alarm_time.time) {
            if (alarm_time.time.length >= 3) {
                int time = alarm_time.time[2]; //周期
                if (time == 0) {
                    timeStr = "10" + getString(R.string.timeformat_seconds_full);
                } else {
                    timeStr = getHmBodyShowTime(time);
                }
            }
        }

        return timeStr;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any preview, then restores the music stream to volM if a preview changed it and
        // its completion listener has not already done so.
        mRingHelper.releaseMediaPlay();
        if (mPreviewVolumeChanged) {
            mPreviewVolumeChanged = false;
            mRingHelper.setVolume(AudioManager.STREAM_MUSIC, volM);
        }
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        // Login state events reload the device before checkStatus so it sees the current devInfo;
        // UE_INFO_MODIFY just redraws.
        Log.Activity.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d", event, obj_handle, err_no));
        super.CallbackHandler(event, obj_handle, err_no);
        switch (event) {
            case CLib.UE_LOGOUT:
            case CLib.UE_LOGIN_OFFLINE:
            case CLib.UE_LOGIN_ONLINE:
            case CLib.UE_LOGIN_ERROR: {
                initDevInfo();
                checkStatus(event, obj_handle, devInfo);
                break;
            }
            case CLib.UE_INFO_MODIFY:
                refreshUI();
                break;
        }
    }

    /**
     * Offers ten fixed periods from 5 seconds to 15 minutes. Their labels use the same format as
     * getHmBodyShowTime, so the current label can be found in the list.
     */
    private void showHMBodyDetectTimeDialog() {
        ArrayList<String> items = new ArrayList<>();
        items.add("05"+getString(R.string.timeformat_seconds_full));
        items.add("10"+getString(R.string.timeformat_seconds_full));
        items.add("30"+getString(R.string.timeformat_seconds_full));
        items.add("45"+getString(R.string.timeformat_seconds_full));
        items.add("01"+getString(R.string.timeformat_mins_full));
        items.add("02"+getString(R.string.timeformat_mins_full));
        items.add("03"+getString(R.string.timeformat_mins_full));
        items.add("05"+getString(R.string.timeformat_mins_full));
        items.add("10"+getString(R.string.timeformat_mins_full));
        items.add("15"+getString(R.string.timeformat_mins_full));

        final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(this,null);
        wheelDialogAttach.centerView.setVisibility(View.GONE);
        wheelDialogAttach.initWheelVisibleItems(5);
        wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel1.setCyclic(false);
        wheelDialogAttach.wheel1.setLabel("");
        wheelDialogAttach.wheel1.setAdapter(new StringWheelAdapter(items, 1));
        wheelDialogAttach.wheel2.setVisibility(View.GONE);
        // Preselects the entry whose text equals the shown label; a stored period that is not in
        // the list, such as 90 seconds, gives -1.
        int index = items.indexOf(mTxtInductionTime.getText().toString().trim());
        wheelDialogAttach.wheel1.setCurrentItem(index);

        UIHelper.showDefualtDialog(this, wheelDialogAttach, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int time = 0;
                // Wheel positions follow the order of the items list; position 0 and any
                // unexpected index fall back to 5 seconds.
                switch (wheelDialogAttach.wheel1.getCurrentItems()) {
                    case 1:     //10秒
                        time = 10;
                        break;
                    case 2:     //30秒
                        time = 30;
                        break;
                    case 3:     //45秒
                        time = 45;
                        break;
                    case 4:     //1分钟
                        time = 60;
                        break;
                    case 5:     //2分钟
                        time = 120;
                        break;
                    case 6:     //3分钟
                        time = 180;
                        break;
                    case 7:     //5分钟
                        time = 300;
                        break;
                    case 8:     //10分钟
                        time = 600;
                        break;
                    case 9:    //15分钟
                        time = 900;
                        break;
                    case 0:     //5秒
                    default:
                        time = 5;
                }

                mTxtInductionTime.setText(getHmBodyShowTime(time));
                // Sends the period in 5-second units, so 45 seconds is sent as 9. 900 seconds
                // gives 180, which as a Java byte is -76 with the same bits. The label is set
                // before this call and stays set whatever setRet returns.
                int setRet = CLib.ClRFDevComCtrl(handle, (byte) 0,
                        (byte) 0, (byte) 2, (byte)(time / 5));
                System.out.println("----set (byte) (time / 5): "+(byte) (time / 5)+", ret: "+setRet);
            }
        }, getString(R.string.rf_induction_settime_set));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys move both streams by one step and are consumed so the default handling does
        // not run. The seek bar follows the notification stream. These key changes do not set
        // mPreviewVolumeChanged.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                mRingHelper.addVolume(AudioManager.STREAM_NOTIFICATION, 1);
                mRingHelper.addVolume(AudioManager.STREAM_MUSIC, 1);
                mSkRingVolSet.setProgress(mRingHelper.getVolume(AudioManager.STREAM_NOTIFICATION));
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mRingHelper.subVolume(AudioManager.STREAM_NOTIFICATION, 1);
                mRingHelper.subVolume(AudioManager.STREAM_MUSIC, 1);
                mSkRingVolSet.setProgress(mRingHelper.getVolume(AudioManager.STREAM_NOTIFICATION));
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.Activity.d("recv chose rings requestCode = " + requestCode + ",resultCode = " + resultCode);
        // Acts only when the chooser succeeds with a non-empty ring name. mRingItem is then looked
        // up again for devSn so that the next preview and dialog use the new ring.
        if (requestCode == REQEUST_CODE_CHOOSE_RING && resultCode == RESULT_OK) {
            String ringName = data.getStringExtra("ringName");
            if (!TextUtils.isEmpty(ringName)) {
                mTxtRingName.setText(ringName);
                mRingItem = mRingHelper.getRingItemBySn(devSn);
            }
        }
    }

    /**
     * With no system rings only the default-ring entry is offered; otherwise the local-ring entry
     * comes first.
     */
    private void showSetRingDialog() {
        final StripDialog dialog = new StripDialog(this);
        List<RingItem> systemRings = mRingHelper.getSystemRings();
        if (null == systemRings || systemRings.size() == 0) {
            String[] items = {getString(R.string.magnet_default_ring)};
            dialog.setItems(items);
        } else {
            String[] items = {getString(R.string.magnet_local_ring),
                    getString(R.string.magnet_default_ring)};
            dialog.setItems(items);
        }
        dialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
            @Override
            public void onItemClick(StripDialog stripDialog, String item, int position) {
                stripDialog.dismiss();
                // Chooser type is 2 for the local-ring entry and 1 otherwise. The current ring
                // name is passed as the path, or an empty string when it has none.
                int ringType = getString(R.string.magnet_local_ring).equals(item) ? 2 : 1;
                String path = TextUtils.isEmpty(mRingItem.name) ? "" : mRingItem.name;
                mRingHelper.gotoRingChooseAct(CommSmartSettingActivity.this, ringType, path, devSn, REQEUST_CODE_CHOOSE_RING);
            }
        });
        dialog.show();
    }

    private void initRingName() {
        // An empty uri means no custom ring is chosen, so the system-default label is shown and
        // previews play the first default ring.
        if (TextUtils.isEmpty(mRingItem.uri)) {
            mTxtRingName.setText(getResources().getString(R.string.magnet_system_default));
        } else {
            mTxtRingName.setText(mRingItem.name);
        }
        volM = mRingHelper.getVolume(AudioManager.STREAM_MUSIC);
    }

    private void initRingVolSeekBar() {
        // The bar uses the notification stream's range. When the drag ends, the same progress is
        // scaled into the music stream's range for the preview.
        mSkRingVolSet.setMax(mRingHelper.getMaxVolume(AudioManager.STREAM_NOTIFICATION));
        mSkRingVolSet.setProgress(mRingHelper.getVolume(AudioManager.STREAM_NOTIFICATION));
        mSkRingVolSet.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mRingHelper.setVolume(AudioManager.STREAM_NOTIFICATION,
                        seekBar.getProgress());
                int maxM = mRingHelper.getMaxVolume(AudioManager.STREAM_MUSIC);
                // Integer scaling: with a notification max of 7, a music max of 15 and progress 4,
                // the music volume becomes 4*15/7 = 8.
                int curVol = seekBar.getProgress() * maxM / seekBar.getMax();
                mRingHelper.setVolume(AudioManager.STREAM_MUSIC, curVol);
                // Set before playback starts so that onPause restores volM even if the preview is
                // interrupted before it completes.
                mPreviewVolumeChanged = true;
                if (TextUtils.isEmpty(mRingItem.uri)) {
                    mRingHelper.playDefaultRings(mRingHelper.getDefaultRings()
                            .get(0).uri, new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Clears the flag first so that a later onPause does not restore the
                            // volume a second time.
                            mPreviewVolumeChanged = false;
                            mRingHelper.setVolume(AudioManager.STREAM_MUSIC,
                                    volM);
                        }
                    });
                } else {
                    mRingHelper.playNormalRings(mRingItem.uri,
                            new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mPreviewVolumeChanged = false;
                                    mRingHelper.setVolume(
                                            AudioManager.STREAM_MUSIC, volM);
                                }
                            });
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }
        });
    }
}
