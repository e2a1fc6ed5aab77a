/*
 * Handles a scanned login QR code: the "ScanResult" extra is parsed as JSON, its base64 "data"
 * field is AES-decrypted with a key built from the code's own "random" value, and the inner JSON
 * supplies the device SN, auth URL and KEY. A scan that fails these checks sends the user to
 * ScanQrFailActivity before any layout is set. Pressing the auth button checks the network and
 * that the user is a super member of the device's community, then issues a GET to the decoded URL
 * with result=ok. The response and a 30-second timeout both clear the loading popup, and failures
 * lead either to the fail page or to an inline error.
 */
package com.galmevo.airplug;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnezo.common.UIHelper;
import com.ixnezo.http.DsProtocolException;
import com.ixnezo.http.HttpPacket;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyCrypt;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.view.AlertToast;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.family.LinkageCommunityUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class WujiaAuthQrLoginActivity extends BaseActivity {
    private static final String AES_FIXED_KEY = "YOUR_AES_KEY_16B";
    private static final int AUTH_OK = 0;
    private static final int AUTH_QR_OVERDUE = 25;
    /**
     * Used as a Message.what value, not as a delay; the delay is DEF_TIMEOUT, 30000 ms.
     */
    private static final int MSG_REQ_TIMEOUT = 18000;
    private static final int DEF_TIMEOUT = 30000;

    private String mAuthScan;
    private String mAESDecodeKey; //从二维码获取的随机数
    private long mDevSN; //设备SN
    private String mBaseUrl; //二维码中获取的认证url
    private String mVeriStr; //验证随机字符串，用于与aes key做一次对比
    private String mKey;    //认证KEY

    private View mViewPage;
    private TextView mTvErrMain;
    private TextView mTvErrDetail;
    private Button mBtnAuth;
    private PopupWindow mPopLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // checkScanResult reads mAuthScan, so the extras must be read first.
        getExtras();

        // Validation runs before setContentView, so a bad scan never shows this page; the return
        // stops onCreate from going on after finish().
        if (!checkScanResult()) {
            Bundle extras = new Bundle();
            UIHelper.showPage(this, ScanQrFailActivity.class, extras);
            finish();
            return;
        }

        setContentView(R.layout.activity_wujia_authorize);
    }

    @Override
    protected void onDestroy() {
        // A pending timeout is dropped so it cannot open the fail page after this activity is
        // gone.
        mReqHandler.removeMessages(MSG_REQ_TIMEOUT);
        super.onDestroy();
    }

    private void getExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mAuthScan = extras.getString("ScanResult");
        }
    }

    /**
     * Returns true only when both JSON layers carry every required key, the values are non-empty
     * with a non-zero SN, and the inner "random" equals the outer one. Any exception, such as bad
     * base64, a failed decrypt or malformed JSON, yields false. The fields are set as it goes,
     * even on a false result.
     */
    private boolean checkScanResult() {
        if (TextUtils.isEmpty(mAuthScan)) {
            return false;
        }

        try {
            JSONObject scanObj = new JSONObject(mAuthScan);
            if (!scanObj.has("type") || !scanObj.has("random") || !scanObj.has("data")) {
                return false;
            }

            mAESDecodeKey = scanObj.getString("random");

            String dataBase64Str = scanObj.getString("data");
            // Flag 0 is Base64.DEFAULT; malformed input throws IllegalArgumentException, which the
            // catch below turns into false.
            byte[] dataDe64 = Base64.decode(dataBase64Str, 0);
            if (dataDe64 == null) {
                return false;
            }

            // The key is the scanned random string with AES_FIXED_KEY appended, so each code's
            // random value changes the key.
            String aesKey = mAESDecodeKey + AES_FIXED_KEY;
            byte[] dataDecrypt = MyCrypt.aes_ecb_decrypt(aesKey.getBytes(), dataDe64);
            // Decodes with the platform default charset.
            String dataStr = new String(dataDecrypt);
            JSONObject dataObj = new JSONObject(dataStr);
            if (!dataObj.has("serverType") || !dataObj.has("sn") || !dataObj.has("url")
                    || !dataObj.has("random") || !dataObj.has("KEY")) {
                return false;
            }

            // getLong throws if "sn" is not numeric, which ends in the catch and false.
            mDevSN = dataObj.getLong("sn");
            mBaseUrl = dataObj.getString("url");
            mVeriStr = dataObj.getString("random");
            mKey = dataObj.getString("KEY");

            if (TextUtils.isEmpty(mAESDecodeKey) || mDevSN == 0 || TextUtils.isEmpty(mVeriStr)
                    || TextUtils.isEmpty(mBaseUrl) || TextUtils.isEmpty(mKey)) {
                return false;
            }

            // The inner random must match the outer plain one, so data decrypted under a different
            // random fails here.
            return mAESDecodeKey.equals(mVeriStr) ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        setTitle(getString(R.string.scan_qr_login));
        mViewPage = findViewById(R.id.ll_wujia_auth_page);
        mTvErrMain = (TextView)findViewById(R.id.tv_auth_fail_main);
        mTvErrDetail = (TextView)findViewById(R.id.tv_auth_fail_detail);
        mBtnAuth = (Button)findViewById(R.id.btn_qr_login_auth);

        View popView = getLayout(R.layout.pop_loading);
        TextView Textview_pop_loading_text = (TextView) popView.findViewById(R.id.TextView_pop_loading_text);
        Textview_pop_loading_text.setVisibility(View.GONE);
        mPopLoading = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
        mPopLoading.setBackgroundDrawable(new ColorDrawable(0x00000000));

        setSubViewOnClickListener(mBtnAuth);
    }

    /**
     * Needs mViewPage from initSubView; the isShowing check keeps a second show from stacking.
     */
    private void showLoadingPop() {
        if (mPopLoading != null && !mPopLoading.isShowing()) {
            mPopLoading.showAtLocation(mViewPage, Gravity.CENTER, 0, 0);
        }
    }

    private void dismissLoadingPop() {
        // Posted through mReqHandler, which was created on the activity's thread, so the dismiss
        // runs there even when called from processResult.
        mReqHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPopLoading != null && mPopLoading.isShowing()) {
                    mPopLoading.dismiss();
                }
            }
        });
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        // With no network the user goes straight to the fail page; otherwise the request is sent
        // only if the device is in a community where the user is super.
        if (v.getId() == R.id.btn_qr_login_auth) {
            if (!checkNetwork()) {
                Bundle extras = new Bundle();
                UIHelper.showPage(this, ScanQrFailActivity.class, extras);
                finish();
                return;
            }

            if (checkUserAndDev(mDevSN)) {
                sendAuthRequest(true);
            }
        }
    }

    private boolean checkNetwork() {
        // A netState of -1 counts as no network; any other value passes.
        return SystemInfo.getInstance().netState != -1;
    }

    private boolean checkUserAndDev(long devSn) {
        // A handle of 0 is treated as the SN belonging to no community.
        int communityHandle = LinkageManager.getInstance().findDevCommunity(devSn);
        if (communityHandle == 0) {
            showAuthErr(getString(R.string.qr_auth_fail), getString(R.string.qr_auth_err_dev_not_in_com));
            return false;
        }

        if (!LinkageCommunityUtils.isSuperInCommunity(communityHandle)) {
            showAuthErr(getString(R.string.qr_auth_fail), getString(R.string.qr_auth_err_no_authority));
            return false;
        }
        return true;
    }

    /**
     * The timeout is queued after sending; processResult and handleMessage each remove it, so
     * whichever runs first cancels the other path.
     */
    private void sendAuthRequest(boolean result) {
        SendQrAuthData sendPacket = new SendQrAuthData(result, mKey);
        sendPacket.setHandler(mReqHandler);
        sendPacket.setContext(this);
        sendPacket.SendRequest("GET");
        showLoadingPop();
        mReqHandler.sendEmptyMessageDelayed(MSG_REQ_TIMEOUT, DEF_TIMEOUT);
    }

    /**
     * Only the main text changes; disabling the button stops an expired code from being sent
     * again.
     */
    private void showQrOverdueTip() {
        mTvErrMain.setText(R.string.qr_code_overdue);
        mTvErrMain.setVisibility(View.VISIBLE);
        mBtnAuth.setEnabled(false);
    }

    private void showAuthErr(String main, String detail) {
        // Both strings are required; if either is empty nothing changes and the button stays
        // enabled.
        if (TextUtils.isEmpty(main) || TextUtils.isEmpty(detail)) {
            return;
        }
        mTvErrMain.setText(main);
        mTvErrDetail.setText(detail);
        mTvErrMain.setVisibility(View.VISIBLE);
        mTvErrDetail.setVisibility(View.VISIBLE);
        mBtnAuth.setEnabled(false);
    }


    /**
     * Builds its URL from mBaseUrl, so it must be created only after checkScanResult has filled
     * that field.
     */
    private class SendQrAuthData extends HttpPacket {

        public SendQrAuthData(boolean result, String key) {
            recv_IOException = true;
            String resultStr = "refuse";
            if (result) {
                resultStr = "ok";
            }
            // Parameters are appended with & directly, e.g. base "h?x=1" and KEY "k" give
            // "h?x=1&result=ok&KEY=k".
            url = mBaseUrl + "&result=" + resultStr + "&KEY=" + key;
            // The logged URL leaves out the KEY parameter.
            Log.Activity.d("url:" + mBaseUrl + "&result=" + resultStr);
        }

        @Override
        public int makeSendBuffer(Bundle info) {
            return 0;
        }

        @Override
        protected void processResult(String retMsg) throws IOException, DsProtocolException, JSONException {
            Log.Activity.d("response:" + retMsg);
            // The popup and the pending timeout are cleared first so the timeout cannot also act
            // on this answer.
            dismissLoadingPop();
            mReqHandler.removeMessages(MSG_REQ_TIMEOUT);
            try {
                // A response without "code" changes nothing on screen; text that is not JSON lands
                // in the catch and opens the fail page.
                JSONObject rObject = new JSONObject(retMsg);
                if (rObject.has("code")) {
                    final int code = rObject.getInt("code");
                    if (code == AUTH_OK) {
                        // Success shows a toast and finishes here; the error branches post their
                        // UI work to mReqHandler.
                        AlertToast.showShortAlert(WujiaAuthQrLoginActivity.this,
                                WujiaAuthQrLoginActivity.this.getString(R.string.qr_auth_success));
                        WujiaAuthQrLoginActivity.this.finish();
                    } else if (AUTH_QR_OVERDUE == code) {
                        mReqHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showQrOverdueTip();
                            }
                        });
                    } else {
                        mReqHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showUnknownErrTip(code);
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Bundle extras = new Bundle();
                UIHelper.showPage(WujiaAuthQrLoginActivity.this, ScanQrFailActivity.class, extras);
                WujiaAuthQrLoginActivity.this.finish();
            }
        }
    }

    private void showUnknownErrTip(int code) {
        // The code number is appended to the unknown-error text, e.g. code 7 shows that text
        // followed by 7.
        String str = getString(R.string.qr_auth_err_unknown) + code;
        showAuthErr(getString(R.string.qr_auth_fail), str);
    }

    /**
     * Receives the timeout message and any message the packet sends after setHandler; Runnables
     * posted with post() run on their own and skip this callback. Every message hides the popup
     * and clears the pending timeout.
     */
    private Handler mReqHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            dismissLoadingPop();
            mReqHandler.removeMessages(MSG_REQ_TIMEOUT);
            int errorcode = 0;
            // getData returns an empty Bundle rather than null when none was set, so a missing
            // errno reads as 0.
            Bundle bundle = msg.getData();
            if (bundle != null) {
                errorcode = bundle.getInt("errno");
                String errmsg = bundle.getString("errmsg");
                Log.Activity.d("errNo:" + errorcode);
                Log.Activity.d("errMsg:" + errmsg);
            }
            // Only a timeout or errno 8 leaves the page; any other error just hides the popup.
            if (msg.what == MSG_REQ_TIMEOUT || errorcode == 8) {
                String preActivity = ActivityManagement.getInstance().getLastActivityName();
                String scanQrFailActivity = ScanQrFailActivity.class.getName();
                // If the last recorded activity is already ScanQrFailActivity, no new fail page
                // opens and this activity stays open.
                if (!scanQrFailActivity.equals(preActivity)) {
                    Bundle extras = new Bundle();
                    UIHelper.showPage(WujiaAuthQrLoginActivity.this, ScanQrFailActivity.class, extras);
                    finish();
                }
            }
            return true;
        }
    });
}
