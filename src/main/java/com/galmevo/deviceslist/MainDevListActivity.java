/*
 * Hosts a statistics fragment and a device-list fragment and acts as the hub for native library
 * events. CallbackHandler turns some events into broadcasts or toasts, then forwards every event
 * to the attached fragments. onActivityResult checks a face-check result, decrypts the saved lock
 * admin password and calls lockIdentify. lockIdentify starts a native login and waits on the
 * shared handler field for a success, failure or 10-second timeout message. A receiver registered
 * in onCreate and unregistered in onDestroy relays device-list update broadcasts to the fragments.
 */
package com.galmevo.deviceslist;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.ixnezo.clib.CLib;
import com.ixnezo.devtype.HutlonDev;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Constant;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.deviceslist.statistic.DevStatisticNewFragment;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.family.LinkageCommunityUtils;
import com.galmevo.rf.hutlon.baidufacelogin.utils.Md5;
import com.galmevo.rf.hutlon.ui.HutlonTabActivity;
import com.galmevo.rf.hutlon.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName MainDevListActivity.java
 * @Description 主界面的设备列表
 */
public class MainDevListActivity extends BaseActivity implements DevListFragment.OnStatisticCoveredListener {

    private DevListFragment mFragmentDevList;
    private DevStatisticNewFragment mFragmentStatistic;

    /**
     * Fragments that receive native events and community changes. List order (statistic first,
     * then device list) is the order in which they are called.
     */
    private List<BaseCallbackFragment> mCallbackReceivers = new ArrayList<>();

    private Bundle Extras;
    /**
     * Native object handle. It is first read from the launching intent and then overwritten by
     * lockIdentify with the handle of the lock being logged in.
     */
    private int handle;
    private long devSn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraData();
        setContentView(R.layout.activity_main_dev_list);
        initViews();
        setTitleVisibility(false);
        // Paired with unRegistLinkageReceiver in onDestroy.
        registLinkageReceiver();
    }

    private void getExtraData() {
        Bundle extras = this.getIntent().getExtras();
        // Defaults to 0 when the intent has no handle entry.
        handle = extras.getInt("handle", 0);
        ActivityManagement.ActivityData activityData = new ActivityManagement.ActivityData(this, extras);
        ActivityManagement.getInstance().setMainActivity(activityData);
    }


    @Override
    public void onBackPressed() {
        LoadingDialog loadingDialog = LoadingDialog.getInstance(this);
        // While a login wait is showing, back calls setHandler and closes the loading dialog
        // instead of leaving the screen.
        if (loadingDialog.isShowing()) {
            setHandler();
            LoadingDialog.getInstance(this).dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegistLinkageReceiver();
        // Clears the native service handler only if it is the relay installed by lockIdentify, so
        // a handler set elsewhere stays in place.
        if (CLib.ServiceHandler instanceof MyRHandler) {
            CLib.ServiceHandler = null;
        }
    }

    private void initViews() {
        setTitleVisibility(false);
        mFragmentStatistic = DevStatisticNewFragment.createNewInstance();
        mFragmentDevList = DevListFragment.createNewInstance();

        mCallbackReceivers.add(mFragmentStatistic);
        mCallbackReceivers.add(mFragmentDevList);

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.fragment_main_dev_list_statistic, mFragmentStatistic);
        trans.replace(R.id.fragment_dev_list_content, mFragmentDevList);
        trans.commit();

        // The listener is never removed, so window size info is recomputed from Layout_content on
        // every layout pass.
        Layout_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                SystemInfo.getInstance().initWindowSizeInfo(Layout_content);
            }
        });
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int parm2) {
        super.CallbackHandler(event, obj_handle, parm2);

        switch (event) {
            // Family changes are rebroadcast with the event id and error number, so listeners for
            // the update-family action can refresh.
            case CLib.LA_HOME_CHANGED:
            case CLib.LA_HOME_ADDDEV_CHANGED:
            case CLib.LA_HOME_SHRED_DELETED_BY_CREATOR:
                Intent intent = new Intent("broadcast_intent_action_update_family");
                intent.putExtra("EventId", event);
                intent.putExtra("ErrNo", parm2);
                sendBroadcast(intent);
                break;
            // Login outcomes reach the handler created by lockIdentify as message 0 (success) or 1
            // (failure).
            case CLib.SAE_HTLLOCK_ADMIN_LOGIN_OK:
                handler.sendEmptyMessage(0);
                break;
            case CLib.SAE_HTLLOCK_ADMIN_LOGIN_FAILED:
                handler.sendEmptyMessage(1);
                break;
            case CLib.LA_HOME_SHARE_REGISTER_SUCCESSED:
                // parm2 carries the id of the joined community. It is made current before its name
                // replaces the XX placeholder in the success text.
                LinkageManager.getInstance().setCurrentCommunity(parm2);
                if (LinkageCommunityUtils.getCurrentCommunity() != null) {
                    AlertToast.showAlert(this, getString(R.string.linage_qradd_success).replace("XX",
                            LinkageCommunityUtils.getCurrentCommunity().name));
                }
                Intent newhomeintent = new Intent("broadcast_intent_action_update_family");
                sendBroadcast(newhomeintent);
                break;
            case CLib.LA_HOME_REMOVEDEV_FAILED:
                AlertToast.showAlert(this, getString(R.string.linkage_dev_del_fail));
                break;
            case CLib.LA_HOME_SHARE_REGISTER_ALREADY:
                AlertToast.showAlert(this, getString(R.string.linage_qradd_already));
                break;
            case CLib.LA_HOME_SHARE_REGISTOR_FAILED:
                AlertToast.showAlert(this, getString(R.string.linage_qradd_fail));
                break;
            case CLib.LA_USER_SHARE_ADD_HOME_FILED:
                AlertToast.showAlert(this, getString(R.string.linage_share_fail));
                break;
            case CLib.LA_USER_SHARE_ADD_HOME_SUCCESSED:
                AlertToast.showAlert(this, getString(R.string.linage_share_success));
                break;
            case CLib.LA_HOME_SHARE_REGISTOR_FAILED_OFFLINE:
                AlertToast.showAlert(this, getString(R.string.linage_scanqr_nolink_server));
                break;
        }
        // Every event, including those handled above, is then passed to each attached fragment in
        // list order.
        if (null != mCallbackReceivers && !mCallbackReceivers.isEmpty()) {
            for (BaseCallbackFragment callback : mCallbackReceivers) {
                if (callback != null && callback.isAttached()) {
                    callback.onCallback(event, obj_handle, parm2);
                }
            }
        }
    }

    /**
     * 辅助登录的Handler
     */
    public class MyRHandler extends Handler {

        public MyRHandler() {
            super();
        }

        public MyRHandler(Looper L) {
            super(L);
        }

        /**
         * Second route for login results: a message posted to CLib.ServiceHandler carries the
         * event id in its data under "event". This maps the two login outcomes to the same 0/1
         * messages that CallbackHandler sends; other events are only logged.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            int event = bundle.getInt("event");
            Log.i("msg", "event:" + event);
            if (event == CLib.SAE_HTLLOCK_ADMIN_LOGIN_OK) {
                handler.sendEmptyMessage(0);
            } else if (event == CLib.SAE_HTLLOCK_ADMIN_LOGIN_FAILED) {
                handler.sendEmptyMessage(1);
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent dataIntent) {
        super.onActivityResult(requestCode, resultCode, dataIntent);
        // Only handled when request code 2000 returns result 1000. The returned uid must equal the
        // MD5 of this device's unique id; otherwise the face check is reported as failed.
        if (resultCode == 1000 && requestCode == 2000) {
            System.out.println("--onActivityResult:" + resultCode + ", requestCode" + requestCode);
            String password = null;
            // The "sn" extra is a bundle holding the lock's serial number and also the handle that
            // lockIdentify reads.
            Bundle mBundle = dataIntent.getBundleExtra("sn");
            long sn = mBundle.getLong("sn");
            String res = dataIntent.getStringExtra("uid");
            if (res.equals(Md5.MD5(Config.getUniqueID(this), "utf-8"))) {
                // The saved password counts as fresh if its timestamp is under MAX_PWD_SAVE_TIME
                // old. For example, 3 days old gives true and 20 days gives false. The flag
                // decides whether a later successful login renews or wipes it.
                boolean isCheckPwd = System.currentTimeMillis() - Config.getInstance().getHutlonAdminTimeStamp(sn) < MAX_PWD_SAVE_TIME;
                try {
                    // A decryption failure leaves password null, so the login error is shown and
                    // no login is attempted.
                    password = HutlonDev.decrypt(Constant.KEY, Config.getInstance().getHutlonAdminPwd(sn));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                if (password != null) {
                    lockIdentify(MainDevListActivity.this, mBundle, password, isCheckPwd);
                } else {
                    AlertToast.showAlert(this, getString(R.string.info_login_err));
                }
            } else {
                Toast.makeText(this, "人脸校验不通过,请确认是否已注册", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private Handler handler;
    /**
     * Counts consecutive failure results in one attempt chain. It is reset on success or once the
     * limit is reached.
     */
    private int loginFailTimes;
    private static final int MAX_LOGIN_FAIL_TIMES = 2;
    /**
     * 15 days in milliseconds: 15*24*3600*1000 = 1,296,000,000. This is computed in int and stays
     * below Integer.MAX_VALUE before widening to long.
     */
    private static final long MAX_PWD_SAVE_TIME = 15 * 24 * 3600 * 1000;

    @SuppressLint("HandlerLeak")
    private void lockIdentify(final BaseActivity curActivity, final Bundle bundle, final String pwd, final boolean isCheckPwd) {
        handle = bundle.getInt("handle");
        final long sn = bundle.getLong("sn");
        // Saved passwords carry a two-character "00" prefix (see case 0), which is stripped here,
        // so "001234" becomes "1234". Values of two characters or fewer are sent unchanged.
        final String finalPassword = pwd.length() > 2 ? pwd.substring(2) : pwd;
        com.ixnezo.utils.Log.Comm.d("点击登录");
        // A nonzero return means the login request was not started. Otherwise the result arrives
        // later as message 0, 1 or 2.
        if (CLib.ClHtlAdminLogin(handle, finalPassword) != 0) {
            AlertToast.showAlert(curActivity, curActivity.getResources().getString(R.string.info_login_err));
        } else {
            LoadingDialog.getInstance(curActivity).setLoadingTxt(R.string.sys_dev_logining);
            LoadingDialog.getInstance(curActivity).show(curActivity.getBaseView());
            // Installs the relay so login events posted to the service handler also reach the
            // handler below.
            CLib.ServiceHandler = new MyRHandler();
            // The no-argument constructor binds it to the calling thread's looper. Each call,
            // including retries, replaces the field with a new handler.
            handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 0:
                            AlertToast.showAlert(curActivity, curActivity.getResources().getString(R.string.login_success));
                            Intent intent2 = new Intent();
                            intent2.putExtras(bundle);
                            intent2.setClass(curActivity, HutlonTabActivity.class);
                            curActivity.startActivity(intent2);
                            // A fresh password is saved again with the "00" prefix and a new
                            // timestamp. A stale one is replaced by an encrypted empty string with
                            // timestamp 0, so it is never fresh again.
                            if (isCheckPwd) {
                                try {
                                    Config.getInstance().setHutlonAdminPwd(sn, HutlonDev.encrypt(Constant.KEY, "00" + finalPassword));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Config.getInstance().setHutlonAdminTimeStamp(sn, System.currentTimeMillis());
                            } else {
                                try {
                                    Config.getInstance().setHutlonAdminPwd(sn, HutlonDev.encrypt(Constant.KEY, ""));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Config.getInstance().setHutlonAdminTimeStamp(sn, 0);
                            }
                            loginFailTimes = 0;
                            break;
                        case 1:
                            // With a limit of 2, the first failure (count 1) retries silently with
                            // the same password. The second failure (count 2) resets the count and
                            // shows the failure.
                            loginFailTimes++;
                            if (loginFailTimes >= MAX_LOGIN_FAIL_TIMES) {
                                loginFailTimes = 0;
                                AlertToast.showAlert(curActivity, curActivity.getResources().getString(R.string.login_failed));
                            } else {
                                LoadingDialog.getInstance(curActivity).dismiss();
                                removeCallbacks(mDelayCallback);
                                removeMessages(2);
                                lockIdentify(curActivity, bundle, pwd, isCheckPwd);
                                // Returning skips the common cleanup, which would otherwise close
                                // the dialog and cancel the timeout that the retry has just shown
                                // and armed.
                                return;
                            }
                            break;
                        case 2:
                            // Timeout: the failure text appears only if the dialog is still up,
                            // meaning no result has closed it yet.
                            if (LoadingDialog.getInstance(curActivity).isShowing()) {
                                AlertToast.showAlert(curActivity, curActivity.getString(R.string.htl_login_fail));
                            }
                            break;
                    }
                    // Each handled outcome ends the wait: the dialog closes and any pending
                    // timeout runnable or queued message 2 is dropped.
                    LoadingDialog.getInstance(curActivity).dismiss();
                    handler.removeCallbacks(mDelayCallback);
                    handler.removeMessages(2);
                }
            };
            handler.removeCallbacks(mDelayCallback);
            // Arms the 10-second timeout that sends message 2 if no result arrives.
            handler.postDelayed(mDelayCallback, DELAY_LOGIN_WAIT);
        }
    }

    private static final int DELAY_LOGIN_WAIT = 10000;
    /**
     * Reads the handler field when it runs, so it posts to whichever handler the latest
     * lockIdentify call created.
     */
    private Runnable mDelayCallback = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(2);
        }
    };

    private BroadcastReceiver mLinkageSwitchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any attached fragment reloads for the new community. Other actions are ignored.
            if ("broadcast_intent_action_update_dev_list".equals(action)) {
                for (BaseCallbackFragment callback : mCallbackReceivers) {
                    if (callback != null && callback.isAttached()) {
                        callback.onCommunityChanged();
                    }
                }
            }
        }
    };

    private void registLinkageReceiver() {
        IntentFilter intentFilterLocal = new IntentFilter("broadcast_intent_action_update_dev_list");
        // From Android 13 the receiver is not exported, so only this app's broadcasts arrive.
        // Earlier, senders must hold Constant.BROADCAST_PERMISSION, and the null scheduler
        // delivers on the main thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mLinkageSwitchReceiver, intentFilterLocal, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mLinkageSwitchReceiver, intentFilterLocal, Constant.BROADCAST_PERMISSION, null);
        }
    }

    private void unRegistLinkageReceiver() {
        unregisterReceiver(mLinkageSwitchReceiver);
    }

    @Override
    public void onCovered(boolean visible) {
        if (null != mFragmentStatistic) {
            mFragmentStatistic.onCovered(visible);
        }
    }

    @Override
    public boolean onMaskClick(MotionEvent event, int x, int y) {
        if (null != mFragmentStatistic) {
            // Mask touches are handled by the statistic fragment. Without that fragment, the touch
            // is reported as not consumed.
            return mFragmentStatistic.onMaskTouch(event, x, y);
        }
        return false;
    }

    @Override
    protected void gotoBackground() {
        LoadingDialog loadingDialog = LoadingDialog.getInstance(this);
        // Same rule as onBackPressed: a pending login wait is closed instead of the app going to
        // the background.
        if (loadingDialog.isShowing()) {
            setHandler();
            LoadingDialog.getInstance(this).dismiss();
        } else {
            super.gotoBackground();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press (not auto-repeats) is consumed and routed to gotoBackground instead
        // of the default key handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            gotoBackground();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
