/*
 * Represents a Hutlon lock slave device and makes the user pass an admin login before its control
 * page opens. gotoControlPage chooses face detection, fingerprint or a password dialog. The choice
 * depends on app config, on device fingerprint support and on whether a password was remembered in
 * the last 15 days. Every path that yields a password ends in lockIdentify, which sends the
 * password without its "00" prefix to CLib. It then waits on a Handler for success, failure or a
 * 20-second timeout, retrying once on failure. Remembered passwords and their timestamps are kept
 * per serial number in Config, AES-encrypted by encrypt and decrypted by decrypt.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.awei.android.lib.fingerprintidentify.FingerprintIdentify;
import com.awei.android.lib.fingerprintidentify.base.BaseFingerprint;
import com.blankj.utilcode.util.ToastUtils;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Constant;
import com.ixnezo.utils.HutlonHandler;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.baidufacelogin.DetectLoginActivity;
import com.galmevo.rf.hutlon.ui.HutlonHistoryActivity;
import com.galmevo.rf.hutlon.ui.HutlonTabActivity;
import com.galmevo.rf.hutlon.view.LoadingDialog;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class HutlonDev extends RFSlaveDev {
    private boolean isPwdLogin;
    /**
     * Consecutive failure replies. It lives on the instance so it survives the automatic retry,
     * and it is reset to 0 on success or after the second failure.
     */
    private int loginFailTimes;
    /**
     * Milliseconds to wait for a login reply before mDelayCallback posts timeout message 2.
     */
    private final static int DELAY_LOGIN_WAIT = 20000;
    /**
     * With 2, the first failure reply triggers one automatic retry and the second shows the
     * failure toast.
     */
    private final static int MAX_LOGIN_FAIL_TIMES = 2;
    /**
     * Fingerprint mismatches allowed before onFailed falls back to the password dialog.
     */
    private final static int MAX_FINGER_ERROR_TIMES = 3;
    /**
     * 15 days in milliseconds: 15 * 24 * 3600 * 1000 = 1,296,000,000. A saved login older than
     * this is treated as not remembered.
     */
    private final static long MAX_PWD_SAVE_TIME = 15L * 24 * 3600 * 1000;
    /**
     * Shared by every password dialog this instance opens. True means the next tap on the eye icon
     * reveals the text.
     */
    private Boolean showPassword = true;
    /**
     * Replaced on every accepted login request in lockIdentify. mDelayCallback reads this field
     * when it runs, so it posts to the most recent handler.
     */
    private Handler handler;


    public HutlonDev(int[] type_base, ArrayList<String> type_desc) {
        super(type_base, type_desc);
    }

    public HutlonDev(int[] type_base, int[][] type_mask_bases, ArrayList<String> type_mask_descs) {
        super(type_base, type_mask_bases, type_mask_descs);
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_HUTLON;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.slave_hutlon_lock;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.slave_hutlon_lock;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.hutlon_dev_icon;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_hutlon;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_hutlon1;
    }

    /**
     * Posted only after lockIdentify has assigned handler, with a 20-second delay. It sends
     * message 2, which the login handler treats as a timeout.
     */
    private Runnable mDelayCallback = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(2);
        }
    };

    @Override
    public int getAppliType() {
        return 1;
    }

    @Override
    public int getDevAttribute() {
        return 0;
    }

    @Override
    public int getDevInRFPageIconRid() {
        return R.drawable.hutlon_in_gw_icon;
    }

    @Override
    public int getUpgradeTipRid() {
        return R.string.v3_dev_upgrate_desc;
    }

    @Override
    public int getLnkgType() {
        return 1;
    }

    @Override
    public Class<?> getHistoryActivity() {
        return HutlonHistoryActivity.class;
    }

    /**
     * Chooses how to authenticate before the lock's control page opens. The bundle must carry the
     * serial number under "sn" and, for lockIdentify, the native handle under "handle".
     */
    @Override
    public void gotoControlPage(final BaseActivity curActivity, final Bundle bundle) {
        final FingerprintIdentify fingerprintIdentify = new FingerprintIdentify(curActivity);
        boolean isSupportFingerPrint = HtlHelper.isSupportFingerPrint(curActivity, fingerprintIdentify);
        final long sn = bundle.getLong("sn");
        final boolean isCheckPwd;
        // True when the last remembered login is under 15 days old. A stored timestamp of 0,
        // written when the user opted out, makes the difference far larger than the limit, so the
        // result is false.
        if (System.currentTimeMillis() - Config.getInstance().getHutlonAdminTimeStamp(sn) < MAX_PWD_SAVE_TIME) {
            isCheckPwd = true;
        } else {
            isCheckPwd = false;
        }
        // Face path. It needs custom Hutlon support, a remembered password, face detection on and
        // fingerprint off. It offers face login or the password dialog, then returns.
        if (curActivity.ConfigUtils.is_support_hutlon_custom && isCheckPwd
                && curActivity.ConfigUtils.getFacedetectorEnable() && !curActivity.ConfigUtils.getFingerprintEnable()) {
            isPwdLogin = false;
            final CustomSlidDialog fpDialog = CustomSlidDialog.FaceDetectDialog(curActivity);
            fpDialog.setButtonTextColor(curActivity.getResources().getColor(R.color.strip_text));
            fpDialog.setNegativeButton(curActivity.getString(R.string.trans2_facepwd), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Face login runs in DetectLoginActivity, started for result with request code
                    // 2000. This path does not call lockIdentify here.
                    Intent intent = new Intent(curActivity, DetectLoginActivity.class);
                    intent.putExtra("sn", bundle);
                    curActivity.startActivityForResult(intent, 2000);
                    fpDialog.cancel();
                }
            });
            fpDialog.setPositiveButton(curActivity.getString(R.string.trans2enter_pwd), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pwdLoginDialog(curActivity, bundle, isCheckPwd, sn);
                    fpDialog.cancel();
                }
            });
            fpDialog.show();
            return;
        }
        // Fingerprint path. It needs custom support, fingerprint enabled in config and supported
        // by the device, a remembered password and face detection off.
        if (curActivity.ConfigUtils.is_support_hutlon_custom && curActivity.ConfigUtils.getFingerprintEnable()
                && isSupportFingerPrint && isCheckPwd && !curActivity.ConfigUtils.getFacedetectorEnable()) {
            isPwdLogin = false;
            final CustomSlidDialog fpDialog = CustomSlidDialog.FingerPrintDialog(curActivity);
            fpDialog.setButtonTextColor(curActivity.getResources().getColor(R.color.strip_text));
            fpDialog.setMsg(curActivity.getString(R.string.enter_fingerprint));
            fpDialog.setNegativeButton(curActivity.getString(R.string.common_cancle), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stops the sensor as well, so it does not keep listening once the dialog
                    // closes.
                    fingerprintIdentify.cancelIdentify();
                    fpDialog.cancel();
                }
            });
            fpDialog.setPositiveButton(curActivity.getString(R.string.trans2enter_pwd), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pwdLoginDialog(curActivity, bundle, isCheckPwd, sn);
                    fingerprintIdentify.cancelIdentify();
                    fpDialog.cancel();
                }
            });
            fpDialog.show();
            // The sensor allows up to MAX_FINGER_ERROR_TIMES mismatches. onNotMatch reports the
            // remaining tries, and onFailed falls back to the password dialog.
            fingerprintIdentify.startIdentify(MAX_FINGER_ERROR_TIMES, new BaseFingerprint.FingerprintIdentifyListener() {
                @Override
                public void onSucceed() {
                    // A match replaces typing. The remembered password, stored with its "00"
                    // prefix, is decrypted and handed to lockIdentify with the remembered flag.
                    String pwd = null;
                    try {
                        pwd = decrypt(Constant.KEY, Config.getInstance().getHutlonAdminPwd(sn));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    lockIdentify(curActivity, bundle, pwd, isCheckPwd);
                    fpDialog.cancel();
                }

                @Override
                public void onNotMatch(int availableTimes) {
                    fpDialog.setMsg(curActivity.getString(R.string.fingerprint_error));
                    AlertToast.showAlert(curActivity, curActivity.getResources().getString(R.string.login_failed) + curActivity.getString(R.string.remain_verify_times) + availableTimes);
                }

                @Override
                public void onFailed() {
                    AlertToast.showAlert(curActivity, curActivity.getString(R.string.fingerprint_error_more) + MAX_FINGER_ERROR_TIMES + curActivity.getString(R.string.fingerprint_times));
                    fpDialog.cancel();
                    pwdLoginDialog(curActivity, bundle, isCheckPwd, sn);
                }
            });
            return;
        }
        // With no biometric path eligible, including when nothing is remembered, the password
        // dialog is shown directly.
        pwdLoginDialog(curActivity, bundle, isCheckPwd, sn);
    }

    /**
     * 管理员密码登录弹窗
     *
     * @param curActivity
     * @param bundle
     * @param isCheckPwd
     * @param sn
     */
    public void pwdLoginDialog(final BaseActivity curActivity, final Bundle bundle, boolean isCheckPwd, final long sn) {
        // Builds the admin password dialog from dialog_alter_name. When a password is remembered,
        // the checkbox starts checked and the field is prefilled with it.
        isPwdLogin = true;
        final CustomSlidDialog loginDialog = CustomSlidDialog.editDialog(curActivity);
        loginDialog.setButtonTextColor(curActivity.getResources().getColor(R.color.strip_text));
        View view = View.inflate(curActivity, R.layout.dialog_alter_name, null);
        TextView viewTitle = view.findViewById(R.id.custom_edittext_title);
        final ImageView eques_wifi_psw_iv = view.findViewById(R.id.eques_wifi_psw_iv);
        viewTitle.setText(curActivity.getString(R.string.hutlon_admin_pwd));
        final EditText pwdEt = view.findViewById(R.id.user_detail_alter_name);
        final CheckBox remeberPwdCb = view.findViewById(R.id.chb_remember_pwd);
        pwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        //设置密码输入长度
        pwdEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        remeberPwdCb.setChecked(isCheckPwd);
        eques_wifi_psw_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After each switch of transformation, the selection is set to the text length to
                // keep the cursor at the end. showPassword is flipped so the next tap does the
                // opposite.
                if (showPassword) {
                    eques_wifi_psw_iv.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.eye_open_gray));
                    pwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                    pwdEt.setSelection(pwdEt.getText().toString().length());
                    showPassword = !showPassword;
                } else {
                    eques_wifi_psw_iv.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.eye_close_gray));
                    pwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());

                    pwdEt.setSelection(pwdEt.getText().toString().length());
                    showPassword = !showPassword;
                }
            }
        });
        if (isCheckPwd) {
            try {
                pwdEt.setText(decrypt(Constant.KEY, Config.getInstance().getHutlonAdminPwd(sn)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        remeberPwdCb.setVisibility(View.VISIBLE);
        loginDialog.setContentView(view);
        // Places the cursor after any prefilled text.
        pwdEt.setSelection(pwdEt.getText().toString().length());
        loginDialog.setNegativeButton(curActivity.getString(R.string.common_cancle), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginDialog.cancel();
            }
        });
        loginDialog.setPositiveButton(curActivity.getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String psw = pwdEt.getText().toString().trim();
                // Accepts only an 8-character entry starting with "00", such as "00123456".
                // Anything else, such as "123456" or "0012345", only shows the error toast and
                // leaves the dialog open.
                if (TextUtils.isEmpty(psw) || !psw.startsWith("00") || psw.length() != 8) {
                    ToastUtils.showLong(curActivity.getString(R.string.htl_error_pwd));
                } else {
                    // The full entry, prefix included, goes to lockIdentify, which strips the
                    // first two characters. The checkbox decides whether the password is
                    // remembered on success.
                    lockIdentify(curActivity, bundle, psw, remeberPwdCb.isChecked());
                    loginDialog.cancel();
                }
            }
        });
        loginDialog.show();

    }

    /**
     * 锁的实际验证方法
     *
     * @param curActivity 上下文
     * @param bundle      启动参数
     * @param psw         接口密码
     * @param isCheck     是否存储
     */
    private void lockIdentify(final BaseActivity curActivity, final Bundle bundle, String psw, final boolean isCheck) {
        final int handle = bundle.getInt("handle");
        final long sn = bundle.getLong("sn");
        // Strips the two-character prefix, so "00123456" becomes "123456". A value of two
        // characters or fewer is sent as is.
        final String finalPassword = psw.length() > 2 ? psw.substring(2) : psw;
        Log.Comm.d("点击登录");
        int ret = CLib.ClHtlAdminLogin(handle, finalPassword);
        // A non-zero return means the request was not accepted. Only an error toast is shown, and
        // no handler or timeout is set up.
        if (ret != 0) {
            AlertToast.showAlert(curActivity, curActivity.getResources().getString(R.string.info_login_err));
        } else {
            LoadingDialog.getInstance(curActivity).setLoadingTxt(R.string.sys_dev_logining);
            LoadingDialog.getInstance(curActivity).show(curActivity.getBaseView());
            // Result handler: what 0 is success, 1 is failure and 2 is the timeout from
            // mDelayCallback. After every case except the retry, it dismisses the loading dialog
            // and cancels the pending timeout.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 0:
                            AlertToast.showAlert(curActivity, curActivity.getResources().getString(R.string.login_success));
                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            intent.setClass(curActivity, HutlonTabActivity.class);
                            curActivity.startActivity(intent);
                            // Stores "00" plus the sent password, so a later prefill or
                            // fingerprint login passes the dialog's "00" check and this method's
                            // strip again. The new timestamp restarts the 15-day window.
                            if (isCheck) {
                                try {
                                    Config.getInstance().setHutlonAdminPwd(sn, encrypt(Constant.KEY, "00" + finalPassword));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Config.getInstance().setHutlonAdminTimeStamp(sn, System.currentTimeMillis());
                            } else {
                                try {
                                    Config.getInstance().setHutlonAdminPwd(sn, encrypt(Constant.KEY, ""));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Config.getInstance().setHutlonAdminTimeStamp(sn, 0);
                            }
                            loginFailTimes = 0;
                            break;
                        case 1:
                            // Counter 0 becomes 1 and a retry follows. Counter 1 becomes 2, the
                            // counter resets to 0 and the failure toast is shown.
                            loginFailTimes++;
                            if (loginFailTimes >= MAX_LOGIN_FAIL_TIMES) {
                                loginFailTimes = 0;
                                AlertToast.showAlert(curActivity, curActivity.getResources().getString(R.string.login_failed));
                            } else {
                                // Before retrying, the old timeout and any queued message 2 are
                                // dropped and the loading dialog is hidden. The recursive call
                                // shows a new dialog and arms a fresh 20-second timeout, and the
                                // return skips the common cleanup below.
                                removeCallbacks(mDelayCallback);
                                removeMessages(2);
                                LoadingDialog.getInstance(curActivity).dismiss();
                                // 重试时补回 "00" 前缀，避免再次截掉密码
                                lockIdentify(curActivity, bundle, "00" + finalPassword, isCheck);
                                return;
                            }
                            break;
                        case 2:    //超时了, 管理员登陆不上去，
                            // The toast appears only while the loading dialog is still up, that
                            // is, when no earlier reply has dismissed it.
                            if (LoadingDialog.getInstance(curActivity).isShowing()) {
                                AlertToast.showAlert(curActivity, curActivity.getString(R.string.htl_login_fail));
                            }
                            break;
                    }
                    // Common cleanup, so a late timeout cannot fire after a reply has been
                    // handled.
                    LoadingDialog.getInstance(curActivity).dismiss();
                    handler.removeCallbacks(mDelayCallback);
                    handler.removeMessages(2);
                }
            };
            // Wraps the handler and registers it with CLib as the service handler. Any earlier
            // timeout is cleared before the new 20-second one is posted.
            HutlonHandler hutlonHandler = new HutlonHandler(handler);
            CLib.setServiceHandler(hutlonHandler);
            handler.removeCallbacks(mDelayCallback);
            handler.postDelayed(mDelayCallback, (long) DELAY_LOGIN_WAIT);
        }
    }

    @Override
    public int getCategoryColor(Context context) {
        return context.getResources().getColor(R.color.main_color);
    }

    @Override
    public String getDevDescText(Context context, DevInfo dev) {
        // Falls back to the online text when the parent gives no description.
        String dec = super.getDevDescText(context, dev);
        if (dec == null) {
            dec = context.getString(R.string.sys_dev_state_online);
        }
        return dec;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_hutlon;
    }

    @Override
    public boolean isDevOpen(DevInfo dev) {
        // Reports online state as open; a null device counts as closed.
        return dev == null ? false : dev.isDevOnline();
    }

    @Override
    public boolean setDevOpen(DevInfo dev, boolean on) {
        // Ignores on and changes nothing. It returns the same online state as isDevOpen.
        return dev == null ? false : dev.isDevOnline();
    }

    @Override
    public boolean isSupportSetPower() {
        return false;
    }

    @Override
    public int getPowerStat(DevInfo dev) {
        return 2;
    }

    @Override
    public boolean setPower(DevInfo dev, boolean on) {
        return false;
    }

    @Override
    public boolean isSupportGroup() {
        return true;
    }

    @Override
    public boolean hasPushAlarm() {
        return true;
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity curActivity, DevInfo dev, Bundle bundle) {
        return false;
    }


    //aes加密
    public static String encrypt(String key, String plainText) throws Exception {
        // AES in CFB mode with no padding, so the ciphertext is as long as the input bytes. The IV
        // is a new block-size byte array on every call, so decrypt rebuilds the same IV without it
        // being stored. The key bytes must be a valid AES key length (16, 24 or 32), or init
        // throws. Any exception is printed and null is returned instead.
        try {
            Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "AES");
            IvParameterSpec iv = new IvParameterSpec(new byte[cipher.getBlockSize()]);
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, iv);
            byte[] cipherText = cipher.doFinal(plainText.getBytes());
            // Base64.DEFAULT adds line breaks to the output. decrypt decodes with the same flag,
            // which accepts them.
            String encryptStr = Base64.encodeToString(cipherText, Base64.DEFAULT);
            return encryptStr;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //aes解密
    public static String decrypt(String key, String encryptedData) throws Exception {
        try {
            // Mirrors encrypt: Base64 decode, then AES/CFB with the same block-size IV and key
            // bytes. A null input makes getBytes throw inside the try, so the method returns null.
            byte[] encrypted = Base64.decode(encryptedData.getBytes(), Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
            IvParameterSpec iv = new IvParameterSpec(new byte[cipher.getBlockSize()]);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);
            byte[] bt = cipher.doFinal(encrypted);
            // encrypt uses the platform default charset, which on Android is UTF-8, so the text
            // round-trips.
            String encryptedStr = new String(bt, "UTF-8");
            return encryptedStr;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
