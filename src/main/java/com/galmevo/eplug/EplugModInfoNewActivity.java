/*
 * Lets the user rename a device and, when the device supports it, set a new password, then moves
 * on to another page. onCreate reads the device handle from the intent, looks the device up with
 * its LAN info, fills in the serial and a default name, and shows the password fields only when a
 * password change is supported. The OK button validates the input, sends the nickname request and
 * then the password request through CLib, shows a loading popup and arms a timeout.
 * CallbackHandler turns library events into per-request MOD_STATE values, and doEvent acts once no
 * request is still START. One Handler carries both timeouts: one ends the wait for LAN device
 * info, the other resets both states.
 */
package com.galmevo.eplug;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.DevUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.io.UnsupportedEncodingException;

public class EplugModInfoNewActivity extends BaseActivity
{
    // 默认密码
    private static final String DEF_PWD = "123456";
    /**
     * Timeout for a modify round trip: 30*1000 = 30000 ms, after which onModifyTimeOut resets both
     * states.
     */
    private static final int    DEF_MODIFY_TIME = 30*1000;
    /**
     * How long the LAN-info popup waits for valid device info, 10000 ms, before
     * onDevInfoNotifyReceived closes it.
     */
    private static final int    DEF_LOADING_TIME = 10 * 1000;

    /**
     * Message codes for mTimeOutHandler; each is removed again once its wait ends normally.
     */
    private static final int    MSG_LOADING_DEV_INFO = 0;
    private static final int    MSG_MODIFY = 1;

    // 最大名称长度, 默认32, 可由配置覆盖
    private int         MAX_NICKNAME_LEN = 32;
    /**
     * Device handle from the intent's "handle" extra, 0 when absent; it is also passed on to
     * whichever page opens next.
     */
    private int         mHandle = 0;

    private View        mViewPage;
    private EditText    mEtDevSn;
    private EditText    mEtDevName;
    private EditText    mEtDevPwd;
    private EditText    mEtDevPwdConfirm;
    private Button      mBtnOk;

    /**
     * Device resolved from mHandle; null when the lookup fails, in which case only the nickname
     * state counts in isModifying, checkMod and checkModifyResult.
     */
    private DevInfo     mDev;
    private PopupWindow mPopLoading;
    private View        mPopView;
    private TextView    mTvPopText;
    /**
     * Taken from the intent's "class_name" extra; when non-empty, doEvent opens it through
     * UIHelper.showPage after every tracked change succeeds.
     */
    private String      mNextPageClassName = null;

    /**
     * Set once the LAN-info popup has been shown, so onResume does not schedule it again and
     * UE_INFO_MODIFY knows whether to close it.
     */
    private boolean     shownLoading = false;
    /**
     * Kept so onPause can cancel the delayed popup if the page leaves within the 1 s delay.
     */
    private Runnable    mShowLoadingTask = null;
    /**
     * NONE is idle, START means the request was accepted and is waiting, SUCESS or FAIL come from
     * CallbackHandler.
     */
    private MOD_STATE   modNickname = MOD_STATE.NONE;
    private MOD_STATE   modPasswd = MOD_STATE.NONE;

    /**
     * A single handler dispatches both timeouts; returning true marks every message as consumed.
     */
    private Handler mTimeOutHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_LOADING_DEV_INFO:
                    onDevInfoNotifyReceived();
                    break;

                case MSG_MODIFY:
                    onModifyTimeOut();
                    break;

                default:
                    break;
            }

            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The intent must be read first, because refreshDev looks the device up by mHandle.
        getIntentData();
        setContentView(R.layout.smart_socket_edit_info_entry);

        // mDev must be set before initData, since refreshShowDevInfo fills the fields from it;
        // initData and checkSupportPwd also use the views found in initSubView.
        refreshDev();
        initData();
        checkSupportPwd();
    }

    private void getIntentData()
    {
        Intent intent = getIntent();
        mHandle = intent.getIntExtra("handle", 0);
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            mNextPageClassName = bundle.getString("class_name");
        }
    }

    @Override
    protected void initSubView()
    {
        this.setTitle(this.getString(R.string.e_plug_info_title));
        mViewPage = findViewById(R.id.rl_smart_socket_info_entry);

        mEtDevSn = (EditText) findViewById(R.id.edit_socket_sn);
        mEtDevName = (EditText) findViewById(R.id.edit_socket_name);
        mEtDevPwd = (EditText) findViewById(R.id.edit_socket_pwd);
        mEtDevPwdConfirm = (EditText) findViewById(R.id.edit_socket_pwd_confirm);
        findViewById(R.id.btn_begin_match).setVisibility(View.GONE); // 隐藏开始匹配按钮
        mBtnOk = (Button) findViewById(R.id.btn_linkage_ok);
        mBtnOk.setVisibility(View.VISIBLE);

        mPopView = getLayout(R.layout.pop_loading);
        mTvPopText = (TextView)mPopView.findViewById(R.id.TextView_pop_loading_text);
        // The popup covers the whole screen, takes no focus (false) and has a transparent
        // background.
        mPopLoading = new PopupWindow(mPopView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
        mPopLoading.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // sn不可编辑
        mEtDevSn.setInputType(InputType.TYPE_NULL);
        // Disabling as well as removing the input type keeps the serial number from being changed.
        mEtDevSn.setEnabled(false);

        AppStyleManager.setBtnClickSelectorStyle(this, mBtnOk);
        AppStyleManager.setEditTextStyle(this, mEtDevSn, mEtDevName, mEtDevPwd, mEtDevPwdConfirm);

        setSubViewOnClickListener(mBtnOk);
    }

    private void initData()
    {
        // 从配置读取最大名称长度
        if (ConfigUtils.getCLibInfo() != null && ConfigUtils.getCLibInfo().limit != null) {
            // Replaces the 32-byte default; checkInput compares the name's UTF-8 byte length
            // against this value.
            MAX_NICKNAME_LEN = ConfigUtils.getCLibInfo().limit.max_user_name_len;
        }

        mTvPopText.setText(R.string.linage_loading_dev_info);
        refreshShowDevInfo();
    }

    private void refreshShowDevInfo()
    {
        String strSn = mEtDevSn.getText().toString().trim();
        // Fields are filled only while the serial is still empty, so later calls from
        // UE_INFO_MODIFY do not overwrite a name the user has typed.
        if (mDev != null && TextUtils.isEmpty(strSn)) {
            mEtDevSn.setText(Long.toString(mDev.sn));
            // 名称默认显示设备类型名称
            mEtDevName.setText(ShareData.getDevTypeCallback().
                    getGroupTextRid(mDev.sub_type, mDev.ext_type));
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Schedules the popup only when LAN info exists but is not yet valid and the popup has not
        // been shown already.
        if (!shownLoading && mDev != null && mDev.la_info != null && !mDev.la_info.is_valid) {
            // 延迟显示等待界面, 等待局域网设备信息
            mViewPage.postDelayed(mShowLoadingTask = new Runnable()
            {
                @Override
                public void run()
                {
                    // The linkage setting is checked when the task runs, not when it is scheduled.
                    if (ConfigUtils.is_support_linkage) {
                        showLoadingPop(true);
                        shownLoading = true;
                        // If valid info arrives first, UE_INFO_MODIFY removes this message and
                        // closes the popup.
                        mTimeOutHandler.sendEmptyMessageDelayed(MSG_LOADING_DEV_INFO, DEF_LOADING_TIME);
                    }
                }
            }, 1000);
        }
        // Re-arms the modify timeout that onPause removed while requests are still pending;
        // hasMessages prevents a second timer.
        if (isModifying() && !mTimeOutHandler.hasMessages(MSG_MODIFY)) {
            mTimeOutHandler.sendEmptyMessageDelayed(MSG_MODIFY, DEF_MODIFY_TIME);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Cancels the pending popup task and both timeouts; shownLoading keeps its value, so
        // onResume reschedules the popup only if it never appeared.
        mViewPage.removeCallbacks(mShowLoadingTask);
        dismissLoadingPop();
        mTimeOutHandler.removeMessages(MSG_LOADING_DEV_INFO);
        mTimeOutHandler.removeMessages(MSG_MODIFY);
    }

    private void refreshDev()
    {
        // The device is found by handle and user kind; its la_info is then replaced with the
        // current LAN info for its serial number.
        mDev = MyUtils.getDevByHandle(mHandle, isPhoneUser);
        if (mDev != null) {
            mDev.la_info = DevUtils.getLanDevInfo(mDev.sn);
        }
    }

    private void checkSupportPwd()
    {
        // Without a device the password fields keep their layout visibility.
        if (mDev == null) {
            return;
        }

        if (mDev.isSupportChangePwd()) {
            mEtDevPwd.setVisibility(View.VISIBLE);
            mEtDevPwdConfirm.setVisibility(View.VISIBLE);
        }
        else {
            mEtDevPwd.setVisibility(View.GONE);
            mEtDevPwdConfirm.setVisibility(View.GONE);
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v)
    {
        if (v.getId() == R.id.btn_linkage_ok) {
            onClickOk();
        }
    }

    private void onClickOk()
    {
        // Taps are ignored while any tracked state differs from NONE, which includes SUCESS and
        // FAIL until something resets them.
        if (isModifying()) {
            return;
        }

        if (checkInput()) {
            hideSoftware();
            doModify();
        }
    }

    private boolean isModifying()
    {
        boolean result = true;
        // The password state counts only for devices that support changing the password.
        if (mDev == null || !mDev.isSupportChangePwd()) {
            result = (modNickname != MOD_STATE.NONE);
        }
        else {
            result = (modNickname != MOD_STATE.NONE || modPasswd != MOD_STATE.NONE);
        }
        return result;
    }

    private boolean checkInput()
    {
        String strName = mEtDevName.getText().toString().trim();
        String strPwd = mEtDevPwd.getText().toString().trim();
        String strPwdConfirm = mEtDevPwdConfirm.getText().toString().trim();
        // 检查名称是否有效
        if (TextUtils.isEmpty(strName)) {
            AlertToast.showAlertCenter(this, getString(R.string.eplug_modinfo_nickname_empty));
            return false;
        }
        else {
            int len = 0;
            try {
                // Length is counted in UTF-8 bytes, not characters: a 12-character Chinese name is
                // 36 bytes and exceeds the default 32.
                len = strName.getBytes("utf-8").length;
            }
            catch (UnsupportedEncodingException e) {
                AlertToast.showAlertCenter(this, getString(R.string.eplug_modinfo_nickname_invalid));
                return false;
            }

            if (len > MAX_NICKNAME_LEN) {
                AlertToast.showAlertCenter(this, getString(R.string.eplug_modinfo_nickname_toolong));
                return false;
            }
        }

        // 检查密码是否需要修改
        if (mDev != null && mDev.isSupportChangePwd()) {
            if (TextUtils.isEmpty(strPwd)) {
                AlertToast.showAlertCenter(this, getString(R.string.eplug_modinfo_passwd_empty));
                return false;
            }
            else if (TextUtils.isEmpty(strPwdConfirm)) {
                AlertToast.showAlertCenter(this, getString(R.string.layout_change_confirmpwd));
                return false;
            }
            else if(!strPwdConfirm.equals(strPwd))
            {
                AlertToast.showAlertCenter(this, getString(R.string.info_changepwd_notsame));
                return false;
            }
            else if (DEF_PWD.equals(strPwd)) {
                // 使用默认密码时提醒
                showDefPasswordNotice();
                // Returning false stops onClickOk; the dialog's keep button calls doModify itself,
                // without hiding the keyboard.
                return false;
            }
        }

        return true;
    }

    private void doModify()
    {
        // If the device has disappeared by submit time, the page closes.
        if (mDev == null) {
            AlertToast.showAlertCenter(this, getString(R.string.eplug_modinfo_dev_not_find));
            finish();
            return;
        }

        String strName = mEtDevName.getText().toString().trim();
        String strPwd = mEtDevPwd.getText().toString().trim();
        int ret = 0;

        // 名称修改
        modNickname = MOD_STATE.START;
        // The nickname goes first; a non-zero return means the request was not accepted, so both
        // states return to NONE and no timeout is armed.
        ret = CLib.ClUserModifyNickname(mDev.handle, strName);
        if (ret != 0)
        {
            Log.Activity.d("nameRet="+ret);
            AlertToast.showAlertCenter(this, getString(R.string.sys_settings_nickname_fail));
            modNickname = MOD_STATE.NONE;
            modPasswd = MOD_STATE.NONE;
            return;
        }
        // 密码修改
        if(mDev.isSupportChangePwd()) {
            // The password is sent only after the nickname call was accepted, and a rejection here
            // also resets the nickname state.
            modPasswd = MOD_STATE.START;
            ret = CLib.ClUserModifyPassword(mDev.handle, strPwd);
            if (ret != 0) {
                Log.Activity.d("pwdRet=" + ret);
                AlertToast.showAlertCenter(this, getString(R.string.sys_settings_pwd_fail));
                modNickname = MOD_STATE.NONE;
                modPasswd = MOD_STATE.NONE;
                return;
            }
        }

        // The popup is shown without tip text, and the timeout is armed only after every request
        // was accepted.
        showLoadingPop(false);
        mTimeOutHandler.sendEmptyMessageDelayed(MSG_MODIFY, DEF_MODIFY_TIME);
    }

    private void showDefPasswordNotice()
    {
        final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(this);
        cDialog.setCancelable(true);
        cDialog.setTitle(getString(R.string.smart_config_mode_change));
        cDialog.setMsg(getString(R.string.eplug_modinfo_passwd_is_def));
        cDialog.setCanceledOnTouchOutside(true);
        // The negative button clears both password fields and focuses the first one so another
        // password can be entered; nothing is sent.
        cDialog.setNegativeButton(getString(R.string.eplug_modinfo_dialog_yes), new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // 清空密码, 重新设置
                mEtDevPwd.setText("");
                mEtDevPwdConfirm.setText("");
                mEtDevPwd.setFocusableInTouchMode(true);
                mEtDevPwd.requestFocus();
                cDialog.dismiss();
            }
        });

        // The positive button sends the changes with the password as entered.
        cDialog.setPositiveButton(getString(R.string.eplug_modinfo_dialog_no), new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // 继续使用该密码修改
                doModify();
                cDialog.dismiss();
            }
        });
        cDialog.show();
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no)
    {
        // The base class handles the event first.
        super.CallbackHandler(event, obj_handle, err_no);

        Log.Activity.d("mod, event = " + event + " err = " + err_no);
        switch (event)
        {
            // 设备信息变化
            case CLib.UE_INFO_MODIFY:
                // Re-resolves the device and refreshes the password visibility; refreshShowDevInfo
                // leaves the fields alone once the serial is filled.
                refreshDev();
                checkSupportPwd();
                refreshShowDevInfo();
                // Closes the LAN-info popup only if onResume showed it and the info is now valid,
                // and cancels its 10 s timeout.
                if (shownLoading && mDev != null && mDev.la_info != null && mDev.la_info.is_valid) {
                    mTimeOutHandler.removeMessages(MSG_LOADING_DEV_INFO);
                    dismissLoadingPop();
                }
                break;

            // 修改名称失败
            case CLib.UE_MODIFY_NICKNAME_FAIL:
            // Both event codes are treated as the same nickname failure.
            case CLib.SAE_SET_NICK_NAME_FAILED:
                modNickname = MOD_STATE.FAIL;
                doEvent();
                break;

            // 修改名称成功
            case CLib.UE_MODIFY_NICKNAME_OK:
            case CLib.SAE_SET_NICK_NAME_OK:
                // User info is saved before the state changes and doEvent runs.
                UserManager.sharedUserManager().saveAllUserInfo(this);
                modNickname = MOD_STATE.SUCESS;
                doEvent();
                break;

            // 修改密码失败
            case CLib.UE_MODIFY_PASSWD_FAIL:
                modPasswd = MOD_STATE.FAIL;
                doEvent();
                break;

            // 修改密码成功
            case CLib.UE_MODIFY_PASSWD_OK:
                // As with the nickname, user info is saved first.
                UserManager.sharedUserManager().saveAllUserInfo(this);
                modPasswd = MOD_STATE.SUCESS;
                doEvent();
                break;

            default:
                break;
        }
    }

    /**
     * Runs only when the 10 s LAN-info wait expires: it refreshes the device and closes the popup
     * even if the info is still invalid.
     */
    private void onDevInfoNotifyReceived()
    {
        // 等待局域网设备信息超时
        refreshDev();
        checkSupportPwd();
        dismissLoadingPop();
        mTimeOutHandler.removeMessages(MSG_LOADING_DEV_INFO);
    }

    /**
     * True when no tracked request is still START. For example, nickname SUCESS with password
     * START gives false, so doEvent waits for the second callback.
     */
    private boolean checkMod()
    {
        boolean isFinish = true;

        if (mDev == null || !mDev.isSupportChangePwd()) {
            isFinish = (modNickname != MOD_STATE.START);
        }
        else {
            isFinish = (modPasswd != MOD_STATE.START && modNickname != MOD_STATE.START);
        }

        return isFinish;
    }

    /**
     * Failures are reported first, in one toast that joins both messages with a space, and the
     * method returns false. Otherwise it is true only if every tracked state is SUCESS; nickname
     * SUCESS with password NONE on a supporting device gives false with no toast.
     */
    private boolean checkModifyResult()
    {
        String errinfo = "";
        if (modNickname == MOD_STATE.FAIL) {
            errinfo += getString(R.string.sys_settings_nickname_fail) ;
        }

        if (mDev != null && mDev.isSupportChangePwd() && modPasswd == MOD_STATE.FAIL) {
            if (!TextUtils.isEmpty(errinfo)) {
                errinfo += " ";
            }
            errinfo += getString(R.string.sys_settings_pwd_fail);
        }

        if (!TextUtils.isEmpty(errinfo)) {
            AlertToast.showAlertCenter(this, errinfo);
            return false;
        }

        // 全部修改成功才返回true
        boolean result = false;
        if (mDev == null || !mDev.isSupportChangePwd()) {
            result = (modNickname == MOD_STATE.SUCESS);
        }
        else {
            result = (modNickname == MOD_STATE.SUCESS && modPasswd == MOD_STATE.SUCESS);
        }

        return result;
    }

    /**
     * Clears both states so OK works again, closes the popup and shows a generic failure;
     * callbacks that arrive later still set the states.
     */
    private void onModifyTimeOut()
    {
        // 修改超时, 清空状态
        modPasswd = MOD_STATE.NONE;
        modNickname = MOD_STATE.NONE;

        dismissLoadingPop();
        mTimeOutHandler.removeMessages(MSG_MODIFY);
        AlertToast.showAlertCenter(this, getString(R.string.common_fail));
    }

    /**
     * Called after each result callback; it does nothing until checkMod reports that no request is
     * pending.
     */
    private void doEvent()
    {
        // 两个协议都到了, 准备进入下一页
        if (checkMod()) {
            dismissLoadingPop();
            mTimeOutHandler.removeMessages(MSG_MODIFY);

            // 判断是否都设置成功
            if(checkModifyResult()) {

                // 设备版本过低
                if (mDev != null && mDev.isDevVersionLow()) {
                    // A device reporting a low version just closes this page without opening
                    // another.
                    finish();
                    return;
                }

                // 是否跳转下个页面
                if (!TextUtils.isEmpty(mNextPageClassName) && !isFinishing()) {
                    // The page named in the intent receives the same handle.
                    Bundle bundle = new Bundle();
                    bundle.putInt("handle", mHandle);
                    UIHelper.showPage(this, mNextPageClassName, bundle);
                    finish();
                }
                // 检查是否需要引导向控制界面跳转
                else if (mDev != null && !isFinishing()){
                    // The device-type class decides: a device where isWunengDev is true goes to
                    // its control page only when its eplug on/off data is valid, otherwise to the
                    // list page with a toast.
                    WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(mDev);
                    if (wudev!=null && wudev.isWunengDev()){
                        if (mDev.eplug != null && mDev.eplug.on_off_valid){
                            Bundle bundle = new Bundle();
                            bundle.putInt("handle",mHandle);
                            ShareData.getDevTypeCallback().gotoControlPage(mDev.sub_type, mDev.ext_type, this,bundle);
                            finish();
                        }else{
                            AlertToast.showAlert(this, getString(R.string.info_adddevice_no_data));
                            UIHelper.showWujiaListPage(this, mHandle, isPhoneUser);
                            finish();
                        }
                    }
                    else{
                        // 没有匹配页面, 返回到设备控制页面让上层自己去判断
                        Bundle bundle = new Bundle();
                        // Other device types go straight to their control page with the handle.
                        bundle.putInt("handle", mHandle);
                        ShareData.getDevTypeCallback().gotoControlPage(mDev.sub_type, mDev.ext_type, this, bundle);
                        finish();
                    }
                }
            }
            else {
                // A failed or incomplete result resets both states so the user can retry.
                modPasswd = MOD_STATE.NONE;
                modNickname = MOD_STATE.NONE;
            }
        }
    }

    /**
     * 显示等待界面
     * @param showTip 是否显示提示
     */
    private void showLoadingPop(boolean showTip)
    {
        // Nothing happens while the popup is already showing; showTip false hides the text for the
        // modify wait, and true shows the LAN-info text set in initData.
        if(mPopLoading!=null && !mPopLoading.isShowing()) {
            if (showTip) {
                mTvPopText.setVisibility(View.VISIBLE);
            }
            else {
                mTvPopText.setVisibility(View.GONE);
            }

            mPopLoading.showAtLocation(mViewPage, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * 隐藏等待界面
     */
    private void dismissLoadingPop()
    {
        // Dismissing only a showing popup makes repeated calls harmless.
        if(mPopLoading!=null && mPopLoading.isShowing())
            mPopLoading.dismiss();
    }

    private void hideSoftware()
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when a focused view with a window token and the input
        // service both exist.
        if (EplugModInfoNewActivity.this.getCurrentFocus() != null
                && EplugModInfoNewActivity.this.getCurrentFocus().getWindowToken() != null && imm != null)
        {
            imm.hideSoftInputFromWindow(
                    EplugModInfoNewActivity.this.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Per-request progress used by isModifying, checkMod and checkModifyResult.
     */
    private enum MOD_STATE
    {
        NONE,   // 没有修改
        START,
        SUCESS,
        FAIL
    }
}
