/*
 * Shows a temporary lock password and its description, and lets the user share that description
 * through a share board. The password, count, minutes and description come from the launching
 * intent. On each resume the activity checks the device's status and issues a control call to it.
 * When SAE_HTLLOCK_PIN_REPLY arrives, it reloads last_pin from the device's HtlLockInfo and
 * redraws, or alerts and closes if that PIN is unusable. The send button saves the message,
 * requests runtime permissions and opens the share board, whose button clicks send the message to
 * the chosen platform.
 */
package com.galmevo.rf.hutlon.ui;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.HtlSetPinParam;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.lang.ref.WeakReference;

public class HutlonTempPwdReusltActivity extends BaseActivity {
    private TextView mTxtPwdTip = null;
    private TextView mTxtPassword = null;
    private Button mBtnSendPwd = null;

    private String mGeneratePwd = null; // 临时密码
    private int mSelectCount = 0; // 临时密码开门次数
    private int mSelectTimeMinute = 0; // 临时密码有效时间 单位为分钟
    private int handle = 0; // 对应设备的handle
    /**
     * Preformatted HTML description from the intent. When it is empty, refreshUI builds the text
     * from the minutes, count and password instead; a fresh PIN reply sets it to null so the text
     * is rebuilt.
     */
    private String mDescPin = null;
    private RelativeLayout rootLayout;
    /**
     * Share actions, installed-app checks and toasts take the activity from this reference, which
     * is set at the very start of onCreate.
     */
    private WeakReference<HutlonTempPwdReusltActivity> weakReference;

    /**
     * Set when the send button is clicked and read later by shareBoardlistener, so every platform
     * button sends the same text.
     */
    String shareMessage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        weakReference = new WeakReference<>(this);
        // Extras are read before anything is drawn so refreshUI sees them; refreshUI runs after
        // setContentView because it writes into mTxtPassword and mTxtPwdTip, which must already be
        // found in the layout.
        getIntentExtras();
        setContentView(R.layout.activity_htl_temp_pwd_send);
        setTitleVisibility(true);
        setTitle(getString(R.string.htl_temp_pwd));
        refreshUI();
    }

    /**
     * 程序切到前台时重新获取数据
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Passes this.handle as the event handle, so the handle match inside always passes and the
        // check is skipped only when the device is not found.
        checkOffilneStatus(0, handle);

        // Issued on every return to the foreground; CallbackHandler reloads and redraws the PIN
        // when SAE_HTLLOCK_PIN_REPLY arrives.
        CLib.ClHtlSampleCtrl(handle, (byte)103,0);

    }

    private void getIntentExtras() {
        Bundle bundle = this.getIntent().getExtras(); //得到传过来的bundle
        if (bundle != null) {
            handle = bundle.getInt("handle");
            mSelectCount = bundle.getInt("select_count");
            mSelectTimeMinute = bundle.getInt("select_total_minute");
            // The shown password is the extra with the literal "10" in front, e.g. temp_pwd
            // "123456" gives "10123456", displayed as "10123456#".
            mGeneratePwd = "10" + bundle.getString("temp_pwd");
            mDescPin = bundle.getString("desc_pin");
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        mTxtPwdTip = (TextView) subFindViewById(R.id.txt_temp_pwd_tips);
        mTxtPassword = (TextView) subFindViewById(R.id.txt_temp_pwd_pasword);
        rootLayout = (RelativeLayout) subFindViewById(R.id.rl);

        mBtnSendPwd = (Button) subFindViewById(R.id.btn_htl_temp_pwd_send);
        setSubViewOnClickListener(mBtnSendPwd);

        // Width and height are 0 until layout has run, so the gradient is built in a posted task
        // that runs after the text view has its real size.
        mTxtPassword.post(new Runnable() {
            @Override
            public void run() {
                int width = mTxtPassword.getWidth() / 2;
                int startColor = getResources().getColor(R.color.temp_pwd_start_color);
                int endColor = getResources().getColor(R.color.temp_pwd_end_color);
                // A vertical gradient at half the width, e.g. a 200x60 view runs from (100,0) to
                // (100,60); CLAMP keeps the end colours beyond those points.
                Shader shader = new LinearGradient(width, 0, width, mTxtPassword
                        .getHeight(), startColor, endColor, Shader.TileMode.CLAMP);
                mTxtPassword.getPaint().setShader(shader);
            }
        });

    }

    private void refreshUI() {
        mTxtPassword.setText(mGeneratePwd + "#");
        // The chosen text is parsed as HTML, so both the passed-in and the generated description
        // may carry markup.
        String temp = TextUtils.isEmpty(mDescPin) ? HtlHelper.generateTempPwdDesc(this, mSelectTimeMinute,
            mSelectCount, mGeneratePwd) : new String(mDescPin);
        mTxtPwdTip.setText(Html.fromHtml(temp));
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        // The message is the reminder string, two spaces, then the trimmed tip text, so it matches
        // whatever refreshUI last displayed.
        String sms = getString(R.string.htl_reminder) + "  " + mTxtPwdTip.getText().toString().trim();
        Log.Activity.i("sms = " + sms);
        Uri smsToUri = Uri.parse("smsto:");
        shareMessage = sms;
        // Saves the text first because the share board callbacks read shareMessage later.
        permission();
    }

    /**
     * Does nothing if the device for this.handle is not found or the event is for another handle;
     * otherwise hands the event and device to checkStatus.
     */
    private void checkOffilneStatus(int event, int handle) {
        Slave slave = MyUtils.getSlaveBySlaveHandle(this.handle, isPhoneUser);
        if (slave == null) {
            return;
        }

        if (handle != this.handle) {
            return;
        }

        checkStatus(event, handle, slave);
    }

    /**
     * Returns null when the device, its rfdev or an HtlLockInfo as its private data is missing;
     * otherwise the lock's last_pin.
     */
    private HtlSetPinParam getHtlSetPinParam() {
        HtlSetPinParam pinParam = null;

        Slave slave = MyUtils.getSlaveBySlaveHandle(this.handle, isPhoneUser);
        if (slave == null) {
            return null;
        }

        if (slave instanceof Slave) {
            Slave tmpDev = slave;
            if ((tmpDev == null) || (tmpDev.rfdev == null) || !(tmpDev.rfdev.dev_priv_data instanceof HtlLockInfo)) {
                return null;
            }
            HtlLockInfo info = (HtlLockInfo) tmpDev.rfdev.dev_priv_data;
            pinParam = info.last_pin;
        }

        return pinParam;
    }

    private void getNewestPinAndRefresh() {
        HtlSetPinParam pinParam = getHtlSetPinParam();
        // A PIN with no password, a zero count or a zero time is treated as invalid: the user is
        // alerted and the screen closes.
        if (pinParam == null || TextUtils.isEmpty(pinParam.pwd) || pinParam.cnt == 0
                || pinParam.time == 0) {
            Log.Activity.e("last pin is not valid. ");
            AlertToast.showAlert(this, getString(R.string.htl_temp_pwd_invalid));
            finish();
            return;
        }

        // Keeps only the low 8 bits of cnt and 16 bits of time, so a count stored as -1 reads as
        // 255 and times fall in 0 to 65535.
        mSelectCount = pinParam.cnt & 0x000000ff;
        mSelectTimeMinute = pinParam.time & 0x0000ffff;
        mGeneratePwd = "10" + pinParam.pwd;
        mDescPin = null;

        refreshUI();
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);
        Log.Activity.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d",
                event, obj_handle, err_no));
        // Login state events go through the status check with their own handle; a PIN reply
        // reloads the PIN without comparing handles.
        switch (event) {
            case CLib.UE_LOGOUT:
            case CLib.UE_LOGIN_OFFLINE:
            case CLib.UE_LOGIN_ONLINE:
            case CLib.UE_LOGIN_ERROR:
                checkOffilneStatus(event, obj_handle);
                break;
            case CLib.SAE_HTLLOCK_PIN_REPLY:
                getNewestPinAndRefresh();
                break;
            default:
                break;
        }
    }


    void permission() {
        // Runtime permissions exist only from API 23; requestPermissions returns at once, so
        // shareResult runs without waiting for the user's answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0才用动态权限
            String[] permissions = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.READ_LOGS,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.SET_DEBUG_APP,
                    Manifest.permission.SYSTEM_ALERT_WINDOW,
                    Manifest.permission.GET_ACCOUNTS,
                    Manifest.permission.WRITE_APN_SETTINGS
            };
            requestPermissions(permissions, 123);
        }
        shareResult();
    }

    private void shareResult() {
        Log.Activity.d("onRequestPermissionsResult: 权限申请成功");
        // Platform buttons are added only for apps that are installed, each keyed by its second
        // argument, which shareBoardlistener matches to pick the platform.
        ShareAction shareAction = new ShareAction(weakReference.get()).withText("hello");
        if (UMShareAPI.get(getApplicationContext()).isInstall(weakReference.get(), SHARE_MEDIA.WHATSAPP)) {
            shareAction.addButton("whatsapp", "whatsapp", "umeng_socialize_whatsapp", "umeng_socialize_whatsapp");
        }
        if (UMShareAPI.get(getApplicationContext()).isInstall(weakReference.get(), SHARE_MEDIA.WEIXIN)) {
            shareAction.addButton("微信", "wechat", "umeng_socialize_wechat", "umeng_socialize_wechat");
        }
        if (UMShareAPI.get(getApplicationContext()).isInstall(weakReference.get(), SHARE_MEDIA.QQ)) {
            shareAction.setPlatform(SHARE_MEDIA.QQ);
            shareAction.addButton("QQ", "qq", "umeng_socialize_qq", "umeng_socialize_qq");
        }
        // SMS is always offered, so the board has at least one button even with no messaging app
        // installed.
        shareAction.addButton("短信", "sms", "umeng_socialize_sms", "umeng_socialize_sms");
        shareAction.setShareboardclickCallback(shareBoardlistener)
                .setCallback(umShareListener)
                .open();
    }

    /**
     * Builds a new share for the tapped button using shareMessage; keywords with no case are
     * ignored.
     */
    private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {

        @Override
        public void onclick(SnsPlatform snsPlatform, com.umeng.socialize.bean.SHARE_MEDIA share_media) {
            Log.Activity.d("onclick: " + snsPlatform.mKeyword);
            switch (snsPlatform.mKeyword) {
                case "wechat":
                    new ShareAction(weakReference.get())
                            .withText(shareMessage)
                            .setPlatform(SHARE_MEDIA.WEIXIN)
                            .setCallback(umShareListener).share();
                    break;
                case "qq":
                    // QQ also gets a snapshot of rootLayout as an image along with the text.
                    UMImage image = new UMImage(getApplicationContext(), getCacheBitmapFromView(rootLayout));
                    new ShareAction(weakReference.get())
                            .withMedia(image)
                            .withText(shareMessage)
                            .setPlatform(SHARE_MEDIA.QQ)
                            .setCallback(umShareListener).share();
                    break;
                case "sms":
                    new ShareAction(weakReference.get())
                            .withText(shareMessage)
                            .setPlatform(SHARE_MEDIA.SMS)
                            .setCallback(umShareListener).share();
                    break;
                case "whatsapp":
                    new ShareAction(weakReference.get())
                            .withText(shareMessage)
                            .setPlatform(SHARE_MEDIA.WHATSAPP)
                            .setCallback(umShareListener).share();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reports success, failure with the error message, or cancel as a long toast; a share starting
     * shows nothing.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(weakReference.get(), "分享成功", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(weakReference.get(), "分享失败" + throwable.getMessage(), Toast.LENGTH_LONG).show();

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Toast.makeText(weakReference.get(), "分享取消", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Builds the view's drawing cache and returns a copy of it, or null when no cache could be
     * drawn.
     */
    public static Bitmap getCacheBitmapFromView(View view) {
        final boolean drawingCacheEnabled = true;
        view.setDrawingCacheEnabled(drawingCacheEnabled);
        view.buildDrawingCache(drawingCacheEnabled);
        final Bitmap drawingCache = view.getDrawingCache();
        Bitmap bitmap;
        if (drawingCache != null) {

            // Copying first keeps the bitmap valid after the cache is switched off on the next
            // line.
            bitmap = Bitmap.createBitmap(drawingCache);
            view.setDrawingCacheEnabled(false);
        } else {
            bitmap = null;
        }
        return bitmap;
    }
}
