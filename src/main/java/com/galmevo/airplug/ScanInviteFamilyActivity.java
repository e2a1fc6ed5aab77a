/*
 * Shows a QR code for sharing a device with others and keeps the count of people already invited
 * up to date. initData resolves the device from the intent's handle, fills in its icon and name,
 * and asks the native library for a share code. The SAE_SHARE_CODE_GET event then encodes the QR
 * bitmap on a worker thread and posts it to mHandler for display. While the activity is resumed, a
 * one-second timer re-requests the share list on every fifth tick, and UE_INFO_MODIFY events
 * update the count. Tapping refresh requests a new code and disables that button through a second
 * timer that counts down via mHandler.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.ShareRecord;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.Zxing.encoding.EncodeHandler;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ScanInviteFamilyActivity extends BaseActivity implements
        View.OnClickListener {
    private ImageView mIvDevIcon;

    private TextView mTvDevName;

    private TextView mTvInvited;

    private ImageView mIvQrCode;

    private TextView mTvRefreshQr;
    
    private ImageView mIvMore;
    
    private LinearLayout mLlInvited;
    
    /**
     * Number of share records; refreshInvited displays one less than this value.
     */
    private int mInviteCount = 0;

    private int mHandle;

    private DevInfo mDev;

    private AirPlug mPlug;
    
    private Bitmap mIcon;

    private Timer mInvitedTimer;

    /**
     * Ticks left before the next share-list request; reset to 5 each time it reaches 0 and kept
     * across pause and resume.
     */
    private int mInvitedRefreshCount = 5;
    
    private ProgressBar mPbLoading;
    
    private TextView mTvTip;
    
    private Bitmap mScanImg;

    private static final int MSG_SHOW_QR = 1;

    private static final int MSG_ENABLE_REFRESH = 2;

    private static final int MSG_UPDATE_TIME = 3;
    
    private Timer mQrTimer;

    /**
     * Seconds left before refresh is re-enabled; decremented on the mQrTimer thread.
     */
    private int mTimeCount;

    private static final int REFRESH_GAP = 5;

    /**
     * Created on the activity's thread, so timer and worker threads post messages here instead of
     * touching views directly.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        
        @Override
        public boolean handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case MSG_SHOW_QR:
            {
                Bitmap img = (Bitmap) msg.obj;
                if (img != null) {
                    Bitmap old = mScanImg;
                    mScanImg = img;
                    mIvQrCode.setImageBitmap(mScanImg);
                    // The old bitmap is recycled only after the view shows the new one, and never
                    // when the same bitmap comes back.
                    if (null != old && old != img) {
                        old.recycle();
                    }
                }
            }
                break;
            case MSG_ENABLE_REFRESH:
                mTvRefreshQr.setText(R.string.scan_invite_refresh);
                mTvRefreshQr.setEnabled(true);
                // Cancels the countdown timer so the next tap on refresh creates a fresh one.
                if (null != mQrTimer) {
                    mQrTimer.cancel();
                    mQrTimer = null;
                }
                break;
            case MSG_UPDATE_TIME:{
                String formatter = getString(R.string.scan_invite_disable_refresh_tip);
                // arg1 holds the seconds remaining, for example 4 after the first tick down from
                // REFRESH_GAP of 5.
                mTvRefreshQr.setText(String.format(formatter, msg.arg1));
            }
                break;
            default:
                break;
            }
            return true;
        }
    });
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_invite_family);

        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests once immediately; the timer below then repeats the request on every fifth
        // one-second tick.
        requestInvited();
        if (null == mInvitedTimer) {
            mInvitedTimer = new Timer();
            mInvitedTimer.schedule(new TimerTask() {
                
                @Override
                public void run() {
                    mInvitedRefreshCount--;
                    if (mInvitedRefreshCount == 0) {
                        mInvitedRefreshCount = 5;
                        requestInvited();
                    }
                }
            }, 1000, 1000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both timers stop here and onResume recreates only the invited timer, so the refresh
        // countdown is abandoned. Pending countdown text updates are dropped and the button is
        // re-enabled, because otherwise it would stay disabled.
        if (null != mInvitedTimer) {
            mInvitedTimer.cancel();
            mInvitedTimer = null;
        }
        if (null != mQrTimer) {
            mQrTimer.cancel();
            mQrTimer = null;
            mHandler.removeMessages(MSG_UPDATE_TIME);
            mTvRefreshQr.setText(R.string.scan_invite_refresh);
            mTvRefreshQr.setEnabled(true);
        }
    }

    private void initView() {
        setTitle(getString(R.string.scan_invite_title_invite));

        mIvDevIcon = (ImageView) findViewById(R.id.iv_invite_family_dev_icon);
        mTvDevName = (TextView) findViewById(R.id.tv_invite_family_dev_name);
        mTvInvited = (TextView) findViewById(R.id.tv_invite_family_count);
        mIvQrCode = (ImageView) findViewById(R.id.iv_invite_family_qr_code);
        mTvRefreshQr = (TextView) findViewById(R.id.tv_invite_family_invalide);
        mIvMore = (ImageView) findViewById(R.id.iv_invite_family_more);
        mLlInvited = (LinearLayout) findViewById(R.id.ll_invite_family_invited);
        mPbLoading = (ProgressBar) findViewById(R.id.pb_invite_family_loading);
        mTvTip = (TextView) findViewById(R.id.tv_invite_family_tip);
        
        // The QR image, tip and refresh views stay hidden behind the progress bar until refreshQr
        // has a share code to show.
        mIvQrCode.setVisibility(View.INVISIBLE);
        mTvTip.setVisibility(View.INVISIBLE);
        mTvRefreshQr.setVisibility(View.INVISIBLE);
        
        mLlInvited.setOnClickListener(this);
        mTvRefreshQr.setOnClickListener(this);
        
        mIvMore.setColorFilter(getResources().getColor(R.color.foreground));
    }

    private void initData() {
        // Falls back to the field's current value, which is 0 on first creation.
        mHandle = getIntent().getIntExtra("handle", mHandle);
        refreshData();
        if (null != mDev) {
            // A resource id of 0 means no icon is known for this device type, so the generic
            // unknown-device image is used.
            int iconResId = ShareData.getDevTypeCallback().getDevIcon(mDev);
            if (0 != iconResId) {
                mIvDevIcon.setImageResource(iconResId);
            } else {
                mIvDevIcon.setImageResource(R.drawable.device_unknown);
            }

            WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(mDev);
            SpannableStringBuilder name = null;
            if (null != dev){
                name = dev.getDevListItemTitle(getBaseContext(), mDev, UserManager.sharedUserManager().findUserByHandle(mHandle));
            }
            // name stays null when no type class is found, which leaves the name text empty.
            mTvDevName.setText(name);            
        }
        reqeustQr();
    }

    private void refreshInvited() {
        if (null != mPlug) {         
            // When mPlug is null, the previous count is kept.
            mInviteCount = mPlug.share_info.record_num;
        }
        if (mInviteCount > 0) {
            String formatter = getResources().getString(R.string.scan_invite_count_formatter);
            // Shows record_num minus one; for example, 3 records display as 2. With 0 records the
            // text is left unchanged.
            mTvInvited.setText(String.format(formatter, mInviteCount - 1));
        }
    }

    private void reqeustQr() {
        CLib.ClReqShareCode(mHandle);
    }
    
    private void requestInvited() {
        CLib.ClRefreshShareList(mHandle);
    }
    
    @Override
    public void onClick(View v) {
        // Opens only when there is more than one record, that is, when the displayed count is at
        // least 1. Records whose phone_index is 0 are left out of the list that is passed on.
        if (v == mLlInvited && mInviteCount > 1) {
            ArrayList<ShareRecord> records = new ArrayList<ShareRecord>();
            
            for (ShareRecord record : mPlug.share_info.records) {
                if (0 != record.phone_index) {
                    records.add(record);
                }
            }
            
            Intent intent = new Intent(this, ScanInviteListActivity.class);
            intent.putExtra("handle", mHandle);
            intent.putExtra("ShareRecords", records);      
            startActivity(intent);        
        } else if (v == mTvRefreshQr) {
            reqeustQr();
            // Stays disabled until MSG_ENABLE_REFRESH arrives from the countdown.
            mTvRefreshQr.setEnabled(false);
            
            // Reset before the timer check, so the countdown restarts at REFRESH_GAP even if a
            // timer already exists.
            mTimeCount = REFRESH_GAP;
            if (null == mQrTimer) {
                mQrTimer = new Timer();
                mQrTimer.schedule(new TimerTask() {
                    
                    @Override
                    public void run() {
                        mTimeCount--;
                        if (mTimeCount == 0) {
                            mHandler.sendEmptyMessage(MSG_ENABLE_REFRESH);
                        } else {
                            Message msg = mHandler.obtainMessage();
                            msg.what = MSG_UPDATE_TIME;
                            msg.arg1 = mTimeCount;
                            mHandler.sendMessage(msg);
                        }
                    }
                }, 0, 1000);
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases both bitmaps: mIcon is the image passed to the encoder, and mScanImg is the QR
        // code last shown in mIvQrCode.
        if (null != mIcon) {
            mIcon.recycle();
            mIcon = null;
        }
        if (null != mScanImg) {
            mScanImg.recycle();
            mScanImg = null;
        }
    }
    
    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);
        switch (event) {
        case CLib.SAE_SHARE_CODE_GET:
            // The device is reloaded first so that refreshQr reads the share code from the current
            // mPlug.
            refreshData();
            refreshQr();
            break;
        case CLib.UE_INFO_MODIFY:
            // Reloads the device before reading its share record count for the invited label.
            refreshData();
            refreshInvited();
            break;
        }
    }

    private void refreshData() {
        // Phone users look up the device directly by handle; otherwise the handle identifies a
        // user whose master device is used. If no device is found, mPlug keeps its previous value.
        if (isPhoneUser) {
            mDev = CLib.DevLookup(mHandle);
        } else {
            UserInfo user = UserManager.sharedUserManager().findUserByHandle(mHandle);
            if (null != user) {
                mDev = user.getMasterDeviceInfo();
            }
        }
        if (null != mDev) {
            mPlug = mDev.airPlug;
        }
    }
    
    private void refreshQr() {
        if (null != mPlug) {
            // Updates the count here too, without changing the invited label.
            mInviteCount = mPlug.share_info.record_num;
            new Thread(new Runnable() {
                
                @Override
                public void run() {
                    // The launcher icon is decoded once and reused for later codes.
                    if (null == mIcon) {
                        mIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                    }
                    Bitmap img = EncodeHandler.encode(mPlug.requested_share_code, mIcon, false);
                    // Encoding runs off the UI thread; the bitmap goes to mHandler, which swaps it
                    // into the view.
                    mHandler.obtainMessage(MSG_SHOW_QR, img).sendToTarget();
                }
            }).start();
           
            Log.Activity.d("share code:" + mPlug.requested_share_code);
            
            // The views are shown at once, before the worker thread finishes, so the QR view keeps
            // its previous content until MSG_SHOW_QR is handled.
            mIvQrCode.setVisibility(View.VISIBLE);
            mTvTip.setVisibility(View.VISIBLE);
            mTvRefreshQr.setVisibility(View.VISIBLE);
            mPbLoading.setVisibility(View.GONE);
        }
    }
    
}
