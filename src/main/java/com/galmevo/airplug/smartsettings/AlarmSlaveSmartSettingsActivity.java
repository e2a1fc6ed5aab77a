/*
 * Settings page for an alarm sub-device that shows one alarm-sound row: the current ring's label,
 * a volume slider and a ring picker. The base onCreate calls obtainExtrasData, then initUIParams,
 * then refreshUI, which calls onProvideItems; so mRingHelper, mRingItem and volM are set before
 * obtainAlarmSetItem reads them. Dragging the slider writes stream 5 and a scaled stream 3 volume,
 * then plays a preview. When the preview completes, or when the page pauses first, stream 3 is put
 * back to the volM snapshot, with mPreviewVolumeChanged marking that a restore is still owed.
 * Picking a ring goes through a StripDialog to gotoRingChooseAct, and the result comes back in
 * onActivityResult, which reloads mRingItem and refreshes the list.
 */
package com.galmevo.airplug.smartsettings;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import com.ixnezo.utils.Log;
import com.ixnezo.view.StripDialog;
import com.galmevo.airplug.R;
import com.galmevo.common.CommRingHelper;
import com.galmevo.common.RingItem;
import com.galmevo.rf.watersensor.WaterSensorTab;

import java.util.ArrayList;
import java.util.List;

/**
 * 报警从机类设备设置首页Activity.
 *
 */
public class AlarmSlaveSmartSettingsActivity extends BaseSmartSettingsActivity
        implements SmartSettingsItem.OnSelectedListener<Integer>{
    /** 门磁选择自定义提示音请求码. */
    public static final int REQEUST_CODE_CHOOSE_RING = 9999;
    /** 声音辅助类. */
    private CommRingHelper mRingHelper = null;
    /** 当前子设备所选择的声音. */
    private RingItem mRingItem = null;
    /**
     * Set from the "devType" extra in obtainExtrasData; Bundle.getInt gives 0 when the key is
     * absent, so the onResume branch does not run.
     */
    protected int devType = 0;

    /** 暂时存储声音数据，播放完成后用于恢复音量 */
    private int volM = 0;
    /** A preview has changed stream 3 and it is not restored yet. */
    private boolean mPreviewVolumeChanged = false;

    @Override
    protected void onPause() {
        super.onPause();
        // The player is released first so no preview keeps playing. Stream 3 is restored only if
        // the flag shows that a preview changed it and no completion callback has restored it yet.
        if(mRingHelper != null){
            mRingHelper.releaseMediaPlay();
            if (mPreviewVolumeChanged) {
                mPreviewVolumeChanged = false;
                mRingHelper.setVolume(3, volM);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only for devType 51 and only when the shared helper exists.
        if(devType == 51 && WaterSensorTab.sharedHistoryQueryHelper != null) {
            WaterSensorTab.sharedHistoryQueryHelper.setLeaveHistoryPage(true);
        }
    }

    @Override
    protected ArrayList<SmartSettingsItem> onProvideItems() {
        // Only the alarm row is supplied here; the device-info and upgrade rows are appended by
        // the base class because isAddCommItems returns true.
        ArrayList<SmartSettingsItem> items = new ArrayList<SmartSettingsItem>();
        // 构建报警设置item
        SmartSettingsItem item = obtainAlarmSetItem();
        item.setTitleMsg(getString(R.string.device_control), null, true, false, null);
        items.add(item);
        return items;
    }

    @Override
    protected boolean isAddCommItems(){
        return true;
    }

    @Override
    protected boolean obtainDevFlag(){
        // False makes the base treat this page as a sub-device: slaveInfo is looked up instead of
        // devInfo, and obtainUpgradeItem returns null.
        return false;
    }

    @Override
    protected void obtainExtrasData(Bundle extras) {
        devType = extras.getInt("devType");
    }

    @Override
    protected UIType obtainUIType() {
        return UIType.SMART_SECURITY;
    }

    @Override
    protected void initUIParams() {
        // Called from the base onCreate after the extras are read, so mSn already holds the "sn"
        // extra when the ring is looked up.
        mRingHelper = CommRingHelper.getHelper(this);
        mRingItem = mRingHelper.getRingItemBySn(mSn);
        // Snapshot of stream 3 taken once; every later restore returns to this value, not to
        // whatever the slider last set.
        volM = mRingHelper.getVolume(3);
        setTitleVisibility(false);
    }

    /**
     * 子设备的声音需要拖动进行实时播放，
     * 没有播放按钮，故不使用接口回调，
     * 直接在该回调中实现播放和调节音量
     */
    @Override
    public void onSelected(View v, Integer value, Integer obj) {
        // The cast holds because the base obtainAlarmVoice wrapper forwards here only when v is a
        // SeekBar.
        SeekBar seekBar = (SeekBar) v;
        // 同步内部音量
        mRingHelper.setVolume(5, seekBar.getProgress());
        // 外部响铃音量
        int maxVolume = mRingHelper.getMaxVolume(3);
        // Integer scaling from the slider range to the stream 3 range truncates; for example,
        // progress 4 on a slider max of 7 with a stream max of 15 gives 4*15/7 = 8.
        int volume = seekBar.getProgress() * maxVolume / seekBar.getMax();
        mRingHelper.setVolume(3, volume);
        // Set before playback starts so that onPause restores the volume if the page leaves before
        // onCompletion runs.
        mPreviewVolumeChanged = true;
        // An empty uri means no custom ring is chosen, so the first default ring is previewed;
        // otherwise the chosen ring's uri plays.
        if(TextUtils.isEmpty(mRingItem.uri)){
            mRingHelper.playDefaultRings(mRingHelper.getDefaultRings().get(0).uri, new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Clearing the flag first stops onPause from restoring the volume a second
                    // time.
                    mPreviewVolumeChanged = false;
                    mRingHelper.setVolume(3, volM);
                }
            });
        }else{
            mRingHelper.playNormalRings(mRingItem.uri, new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mPreviewVolumeChanged = false;
                    mRingHelper.setVolume(3, volM);
                }
            });
        }
    }

    /**
     * 构建报警声模块.
     * 
     * @return SmartSettingsItem 返回构建好的SmartSettingsItem
     */
    protected SmartSettingsItem obtainAlarmSetItem() {
        String uri = getResources().getString(R.string.magnet_system_default);
        // The row shows the default-ring text unless the ring has a uri, in which case it shows
        // the ring's name.
        if(!TextUtils.isEmpty(mRingItem.uri)){
            uri = mRingItem.name;
        }
        // The slider's max and starting value both come from stream 5, the same stream that
        // onSelected and the volume keys write.
        int mainStop = mRingHelper.getMaxVolume(5);
        return obtainAlarmVoice(uri, mRingHelper.getVolume(5),mainStop, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSetRingDialog();
            }
        }, this);
    }

    /**
     * 设置子设备默认的选择的响铃
     */
    private void showSetRingDialog() {
        StripDialog ringChoosedialog = new StripDialog(this);
        List<RingItem> systemRings = mRingHelper.getSystemRings();
        String[] items = null;
        // With no system rings only the default option is offered; otherwise the local option
        // comes first, followed by the default.
        if(systemRings == null || systemRings.size() == 0){
            items = new String[]{getString(R.string.magnet_default_ring)};
        }else{
            items = new String[]{getString(R.string.magnet_local_ring),getString(R.string.magnet_default_ring)}; 
        }
        ringChoosedialog.setItems(items);
        ringChoosedialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
            @Override
            public void onItemClick(StripDialog dialog, String str, int postion) {
                dialog.dismiss();
                // 若选中系统铃声，传递该提示音的名称
                int ringType = 1;
                if(getString(R.string.magnet_local_ring).equals(str)){
                    ringType = 2;
                }
                // A null or empty name is passed on as "".
                String ringName = TextUtils.isEmpty(mRingItem.name)?"":mRingItem.name;
                // The chooser's result returns through onActivityResult with
                // REQEUST_CODE_CHOOSE_RING.
                mRingHelper.gotoRingChooseAct(mActivity, ringType,ringName, mSn, REQEUST_CODE_CHOOSE_RING);
            }
        });
        ringChoosedialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode){
            case KeyEvent.KEYCODE_VOLUME_UP:
                // The volume keys step both streams by one and refresh the list, so the slider
                // redraws from the new stream 5 value; returning true keeps the key from the
                // default handler.
                mRingHelper.addVolume(5, 1);
                mRingHelper.addVolume(3, 1);
                cmdHandler.doRefreshNow();
                return true;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mRingHelper.subVolume(5, 1);
                mRingHelper.subVolume(3, 1);
                cmdHandler.doRefreshNow();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.Activity.d( "recv chose rings requestCode = "+requestCode+",resultCode = "+resultCode);
        switch (requestCode) {
            case AlarmSlaveSmartSettingsActivity.REQEUST_CODE_CHOOSE_RING:
                // A cancelled or failed choice leaves mRingItem as it is.
                if (resultCode != RESULT_OK ) {
                    return;
                }
                String ringName = data.getStringExtra("ringName");
                // An empty ringName is treated as no change, so the ring is not reloaded and the
                // list is not refreshed.
                if(TextUtils.isEmpty(ringName)){
                    break;
                }
                // The ring is re-read from the helper by sn rather than built from the returned
                // name, and the refresh then rebuilds the row with its new label.
                mRingItem = mRingHelper.getRingItemBySn(mSn);
                cmdHandler.doRefreshNow();
                break;

            default:
                break;
        }
    }
}
