/*
 * Shows a community share code as a scannable QR image and keeps it current. On creation the
 * activity reads which community handle to use from the intent extras, asks LinkageManager for a
 * share code and arms a 30-second timeout that closes the screen if no code gets displayed. Each
 * non-empty code read back from LinkageManager, at start or after a callback event, is encoded
 * together with a composite of a background and the user's head bitmap, then shown through a
 * handler message. Two Timer threads count seconds and post to mHandler, which makes all view
 * changes; once a code is shown a 600-second countdown runs, after which a refresh link requests a
 * new code.
 */
package com.galmevo.linkage.groupShare;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.Zxing.encoding.EncodeHandler;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.common.LinkageViewByScreenUtils;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.family.LinkageCommunityUtils;
import com.galmevo.rf.hutlon.baidufacelogin.widget.BrightnessTools;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class LinkageShareGroupActivity extends BaseActivity implements View.OnClickListener {
    private Bitmap mScanImg;
    private Bitmap mIcon;
    private DevInfo mDev;
    /**
     * Community handle read from LinkageManager in initData; used for the request and the share
     * code unless the member-list extras supply a nonzero handle.
     */
    private int mHandle;
    private Bundle mExtras;
    private Timer mQrTimer;
    private Timer mInvitedTimer;
    private Timer mQrRestTimer;
    private TextView mTvRefreshQr;
    private ImageView mIvQrCode;
    private ImageView mIvQrCodeBorder;
    private ProgressBar mPbLoading;
    /**
     * Seconds left before the refresh link is offered; written on the UI side in startQrTimer and
     * decremented on the timer thread, so both sides lock on the activity.
     */
    private int mTimeCount;
    /**
     * Seconds left to wait for a share code; reset to REQUSTQR_TIME_OUT on each request and
     * decremented by the mQrRestTimer thread.
     */
    private int mRequstCount;
    private static final int MSG_SHOW_QR = 1;
    private static final int MSG_ENABLE_REFRESH = 2;
    private static final int MSG_UPDATE_TIME = 3;
    private static final int MSG_REQUSTQR_TIMEOUT = 4;
    private static final int MSG_SHOW_QR_MOD = 5;
    private static final int REFRESH_GAP = 600;// 刷新间隔为10分钟
    private static final int REQUSTQR_TIME_OUT = 30; // 请求二维码超时时间30秒
    private TextView txt_qrshare_desp, tv_linkshare_tip, tv_linkshare_time_desp, tv_linkshare_time;
    private Button btn_cancel;
    /**
     * Two-digit pattern so the expiry clock reads 09:05 rather than 9:5.
     */
    private DecimalFormat nf = new DecimalFormat("00");
    private int mInvitedRefreshCount = REFRESH_GAP;
    /**
     * Set from the intent extras; only together with a nonzero mMemberListHandle does it redirect
     * requests and share codes away from mHandle.
     */
    private boolean mFromMemberList = false;
    private int mMemberListHandle = 0;
    /**
     * Wall-clock millis at which the shown code's countdown ends, set each time MSG_SHOW_QR is
     * handled.
     */
    private long qrCodeShowTime = 0;

    LinkageManager linkageManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display from sleeping while this window is visible, so the code stays
        // scannable.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.page_linkage_qr);
        this.linkageManager = LinkageManager.getInstance();

        // Extras must be read before initData, because refreshQr and reqeustQr pick their handle
        // from mFromMemberList and mMemberListHandle.
        initExtras();
        initData();

        BrightnessTools.setBrightness(this, 255);
    }

    private void initExtras() {
        // With no extras the member-list fields keep their defaults of false and 0, so the current
        // community handle is used.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            mFromMemberList = bundle.getBoolean("IsFromMemberList", false);
            mMemberListHandle = bundle.getInt("MemberListCurHandle", 0);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Stops the request-timeout countdown; nulling the field lets startRequstQrTimer create a
     * fresh timer later.
     */
    private void QrRestTimerCancel() {

        if (null != mQrRestTimer) {
            mQrRestTimer.cancel();
            mQrRestTimer = null;
        }

    }


    @Override
    protected void initSubView() {
        setTitle(getString(R.string.linage_qrshare_title));
        mIvQrCode = (ImageView) findViewById(R.id.img_linkshare_qr_code);
        mIvQrCodeBorder = (ImageView) findViewById(R.id.img_linkshare_qr_code_border);
        mTvRefreshQr = (TextView) findViewById(R.id.tv_linkshare_invalide);
        mPbLoading = (ProgressBar) findViewById(R.id.pb_linkshare_loading);
        // Initial state: spinner shown; code image, refresh link, tip, expiry labels and cancel
        // button hidden until the handler reveals them.
        mPbLoading.setVisibility(View.VISIBLE);
        mIvQrCode.setVisibility(View.INVISIBLE);
        mTvRefreshQr.setVisibility(View.INVISIBLE);
        mTvRefreshQr.setOnClickListener(this);
        txt_qrshare_desp = (TextView) findViewById(R.id.txt_qrshare_desp);
        tv_linkshare_tip = (TextView) findViewById(R.id.tv_linkshare_tip);

        tv_linkshare_time_desp = (TextView) findViewById(R.id.tv_linkshare_time_desp);
        tv_linkshare_time = (TextView) findViewById(R.id.tv_linkshare_time);
        tv_linkshare_tip.setVisibility(View.INVISIBLE);
        tv_linkshare_time.setVisibility(View.INVISIBLE);
        tv_linkshare_time_desp.setVisibility(View.INVISIBLE);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_cancel.setVisibility(View.INVISIBLE);

        // 初始化分辨率控制
        setViewsByScreen();
    }

    private void setViewsByScreen() {
        // 按屏幕调整文字大小和二维码尺寸
        LinkageViewByScreenUtils.setTextSize(LinkageViewByScreenUtils.getShareGroupDespFont(),
                txt_qrshare_desp, btn_cancel);
        LinkageViewByScreenUtils.setTextSize(LinkageViewByScreenUtils.getShareGroupImgDespFont(),
                tv_linkshare_tip);
        LinkageViewByScreenUtils.setTextSize(LinkageViewByScreenUtils.getShareGroupTimeDespFont(),
                tv_linkshare_time_desp,
                mTvRefreshQr);
        LinkageViewByScreenUtils.setTextSize(LinkageViewByScreenUtils.getShareGroupTimeFont(),
                tv_linkshare_time);
        int qrWidth = LinkageViewByScreenUtils.getShareGroupQRWidth();
        LinkageViewByScreenUtils.setLayoutParams(qrWidth, qrWidth, mIvQrCode);

        // Border view is the QR width plus the border thickness on each side, e.g. a 300 px code
        // with a 10 px border gives a 320 px square.
        int qrBorderWidth = LinkageViewByScreenUtils.getShareGroupQRWidth()
                + 2 * LinkageViewByScreenUtils.getShareQRImgBorder();
        LinkageViewByScreenUtils.setLayoutParams(qrBorderWidth, qrBorderWidth,
                mIvQrCodeBorder);
    }

    private void initData() {
        mHandle = LinkageManager.getInstance().getCurrentCommunityHandle();
        // A share code LinkageManager already holds is shown at once if non-empty; the request is
        // sent anyway and its answer arrives later through CallbackHandler.
        refreshQr(false);
        reqeustQr();
    }

    private void reqeustQr() {
        // Same handle choice as refreshQr, so the request and the code read back refer to the same
        // community.
        if (mFromMemberList && mMemberListHandle != 0) {
            LinkageManager.getInstance().communityShareRequest(mMemberListHandle);
        } else {
            LinkageManager.getInstance().communityShareRequest(mHandle);
        }
        // Arms the timeout; if MSG_SHOW_QR never cancels it, the activity closes.
        startRequstQrTimer();
    }

    @Override
    public void onClick(View view) {
        if (view == mTvRefreshQr) {
            refreshQrImg();
        }

    }

    private void refreshQrImg() {
        if (mScanImg != null) {
            // Detach the bitmap from the view before recycling it, otherwise the view could try to
            // draw a recycled bitmap.
            mIvQrCode.setImageBitmap(null);
            mScanImg.recycle();
            mScanImg = null;
        }
        reqeustQr();

        // The refresh link stays disabled until the new countdown ends with MSG_ENABLE_REFRESH.
        mTvRefreshQr.setEnabled(false);
        startQrTimer();
    }

    private void startRequstQrTimer() {
        // The count is reset even when the timer already runs, so a repeated request restarts the
        // 30-second window instead of starting a second timer.
        mRequstCount = REQUSTQR_TIME_OUT;
        if (null == mQrRestTimer) {
            mQrRestTimer = new Timer();
            // The first tick runs immediately, taking the count from 30 to 29, so it reaches 0 on
            // the tick about 29 seconds later; after that it keeps falling below zero without
            // sending again.
            mQrRestTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mRequstCount--;
                    if (0 == mRequstCount) {
                        mHandler.sendEmptyMessage(MSG_REQUSTQR_TIMEOUT);
                    }
                }

            }, 0, 1000);
        }
    }

    private void startQrTimer() {
        synchronized (this) {
            // Reset under the same lock the timer thread holds for its decrement.
            mTimeCount = REFRESH_GAP;
        }
        if (null == mQrTimer) {
            mQrTimer = new Timer();
            // Ticks each second from now: the first tick takes 600 to 599, and count 0 arrives
            // about 599 seconds later, posting MSG_ENABLE_REFRESH; every other tick posts
            // MSG_UPDATE_TIME with the remaining seconds in arg1.
            mQrTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    int count;
                    synchronized (LinkageShareGroupActivity.this) {
                        count = --mTimeCount;
                    }
                    if (0 == count) {
                        mHandler.sendEmptyMessage(MSG_ENABLE_REFRESH);
                    } else {
                        Message msg = mHandler.obtainMessage();
                        msg.what = MSG_UPDATE_TIME;
                        msg.arg1 = count;
                        mHandler.sendMessage(msg);
                    }
                }

            }, 0, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Release the bitmap and stop both timers so no further ticks post to the handler once the
        // activity is gone.
        if (mScanImg != null) {
            mScanImg.recycle();
            mScanImg = null;
        }
        if (mQrTimer != null) {
            mQrTimer.cancel();
            mQrTimer = null;
        }
        QrRestTimerCancel();
    }

    /**
     * Created in a field initializer, this handler is bound to the thread that constructs the
     * activity; timer threads post here so all view changes happen on that thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case MSG_SHOW_QR:
                    mPbLoading.setVisibility(View.GONE);
                    // Only a built code stops the request timeout and starts the 600-second
                    // countdown; without one the timeout keeps running.
                    if (mScanImg != null) {
                        mIvQrCode.setImageBitmap(mScanImg);
                        QrRestTimerCancel();
                        startQrTimer();
                    }
                    if (LinkageCommunityUtils.getMyMemberInfo() != null && LinkageCommunityUtils.getCurrentCommunity() != null) {
                        // fillTip substitutes every capital A with the member's desc and every
                        // capital B with the community name.
                        String alongTip = fillTip(getString(R.string.linage_qrshare_qrdesp), LinkageCommunityUtils.getMyMemberInfo().desc,
                                LinkageCommunityUtils.getCurrentCommunity().name);
                        tv_linkshare_tip.setText(alongTip);
                    }

                    mIvQrCode.setVisibility(View.VISIBLE);
                    mIvQrCodeBorder.setVisibility(View.VISIBLE);
                    tv_linkshare_tip.setVisibility(View.VISIBLE);
                    // Expiry shown as hour:minute in local time, e.g. a code shown at 14:05 gives
                    // 14:15, since 600 × 1000 ms is ten minutes.
                    qrCodeShowTime = System.currentTimeMillis() + REFRESH_GAP * 1000;
                    Date date = new Date(qrCodeShowTime);
                    String timeStr = nf.format(date.getHours()) + ":" + nf.format(date.getMinutes());
                    tv_linkshare_time.setText(timeStr);

                    break;
                // Path taken for event 2102: only hides the spinner and rewrites the tip; the
                // image view, timers and expiry label stay as they were.
                case MSG_SHOW_QR_MOD:
                    mPbLoading.setVisibility(View.GONE);
                    if (LinkageCommunityUtils.getMyMemberInfo() != null && LinkageCommunityUtils.getCurrentCommunity() != null) {
                        String desp = fillTip(getString(R.string.linage_qrshare_qrdesp), LinkageCommunityUtils.getMyMemberInfo().desc,
                                LinkageCommunityUtils.getCurrentCommunity().name);
                        tv_linkshare_tip.setText(desp);
                    }
                    break;
                case MSG_ENABLE_REFRESH:
                    // Countdown finished: show the refresh link, hide the expiry labels and stop
                    // the timer so startQrTimer will create a new one.
                    mTvRefreshQr.setText(R.string.scan_invite_refresh);
                    mTvRefreshQr.setVisibility(View.VISIBLE);
                    mTvRefreshQr.setEnabled(true);
                    tv_linkshare_time.setVisibility(View.INVISIBLE);
                    tv_linkshare_time_desp.setVisibility(View.INVISIBLE);
                    if (mQrTimer != null) {
                        mQrTimer.cancel();
                        mQrTimer = null;
                    }
                    break;
                case MSG_UPDATE_TIME:
                    // Each tick re-asserts the countdown layout: refresh link hidden, expiry
                    // labels shown.
                    mTvRefreshQr.setVisibility(View.INVISIBLE);
                    tv_linkshare_time.setVisibility(View.VISIBLE);
                    tv_linkshare_time_desp.setVisibility(View.VISIBLE);
                    break;
                case MSG_REQUSTQR_TIMEOUT:
                    // No code was shown within the timeout, so the user is told and the screen
                    // closes.
                    AlertToast.showAlert(LinkageShareGroupActivity.this, LinkageShareGroupActivity.this.getString(R.string.linage_linkserver_err_time_out));
                    finish();
                    break;

            }
            return true;
        }

    });

    @Override
    protected void CallbackHandler(int type, int param, int ret) {
        super.CallbackHandler(type, param, ret);

        System.out.println("---xxxddd link share group event:" + type);
        // Event 2102 rebuilds the code through the MSG_SHOW_QR_MOD path, 2113 through the full
        // MSG_SHOW_QR path, and 2133 only shows a toast; other types get no handling here beyond
        // the base class call.
        switch (type) {
            case 2102:
                refreshQr(true);
                break;
            case 2133:
                AlertToast.showAlert(LinkageShareGroupActivity.this, getString(R.string.linage_scanqr_nolink_server));
                break;
            case 2113:
                refreshQr(false);
                break;
            default:
                break;
        }
    }

    private void refreshQr(boolean isMod) {
        String str_share;
        // Prefer the member-list handle when one was passed, else the current community handle.
        if (mFromMemberList && mMemberListHandle != 0) {
            str_share = linkageManager.getShareCode(mMemberListHandle);
        } else {
            str_share = linkageManager.getShareCode(mHandle);
        }
        System.out.println("---str_share: " + str_share);
        // A null or empty share code leaves everything unchanged, so the spinner and the timeout
        // continue.
        if (str_share != null && !str_share.equals("")) {

            // The composite from toConformBitmap is passed along and is null when either source
            // image is missing.
            mScanImg = EncodeHandler.encode(str_share, toConformBitmap(), false);
            if (isMod) {
                mHandler.sendEmptyMessage(MSG_SHOW_QR_MOD);
            } else {
                mHandler.sendEmptyMessage(MSG_SHOW_QR);
            }
            // The handler message runs after this method returns, so when called on the handler's
            // thread its GONE wins over this VISIBLE.
            mPbLoading.setVisibility(View.VISIBLE);
        }
    }

    private static String fillTip(String tpl, String a, String b) {
        StringBuilder sb = new StringBuilder();
        // The template is scanned one char at a time, e.g. with a = Ann and b = Home, the template
        // "A joined B" becomes "Ann joined Home"; a null a or b appends the text null.
        for (char c : tpl.toCharArray()) {
            if (c == 'A') {
                sb.append(a);
            } else if (c == 'B') {
                sb.append(b);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private Bitmap toConformBitmap() {
        // Result is the background drawable with the bitmap from getMyHeadBitmap centred on it, or
        // null if either bitmap is missing.
        Bitmap headBitmap = LinkageCommunityUtils.getMyHeadBitmap();
        Bitmap bg = BitmapFactory.decodeResource(getResources(),
                R.drawable.link_member_bg);

        if (bg != null && headBitmap != null) {
            int bgWidth = bg.getWidth();
            int bgHeight = bg.getHeight();
            int wid = headBitmap.getWidth();
            int heit = headBitmap.getHeight();
            /**
             * 第一步，各个对象定义
             */

            // 创建一个指定大小的画布
            Bitmap waterMark = Bitmap.createBitmap(bgWidth, bgHeight,
                    Bitmap.Config.ARGB_8888);
            // 为画布准备一支画笔
            Paint paint = new Paint();
            // 画笔抗锯齿
            paint.setAntiAlias(true);
            // 定义一个画布
            Canvas canvas = new Canvas(waterMark);
            //指定画布应用画笔的属性
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            /*
             * 第二步，将加载的图片在画布上进行处理
             */
            //1.将背景图绘制到画布
            canvas.drawBitmap(bg, 0, 0, paint);
            //2.在画布中央贴入头像
            canvas.drawBitmap(headBitmap, (bgWidth - wid) / 2,
                    (bgHeight - heit) / 2, paint);
            // 3.保存以上操作
            canvas.save();
            // 4.恢复到之前的 save() 所有的属性配置.
            canvas.restore();
            return waterMark;
        }
        return null;
    }

}
