/*
 * Adds a device from a scanned share code and reports the outcome on a result page. initData reads
 * the handle and share code from the intent and calls qrLogin at once. qrLogin takes the
 * phone-user or device-user path. A result of 1 means the device already exists and closes the
 * screen, 0 means the outcome arrives later as a login event in CallbackHandler, and any other
 * value shows the failure text. Both outcomes reveal the tip text, but only success reveals the
 * back button.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;

public class ScanAddDevTipActivity extends BaseActivity{
    
    private TextView mTvTitle; 
    private TextView mTvTip;
    private Button mBtnBack;
    
    private String mShareCode;
    private int mHandle;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_add_dev_tip);
        
        initView();
        initData();
    }
    
    private void initView() {
        setTitle(R.string.scan_invite_title_scan_add);
        
        mTvTitle = (TextView) findViewById(R.id.tv_scan_invite_result_title);
        mTvTip = (TextView) findViewById(R.id.tv_scan_invite_result_tip);
        mBtnBack = (Button) findViewById(R.id.btn_scan_invite_result_back);
        
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        mTvTip.setVisibility(View.INVISIBLE);
        mBtnBack.setVisibility(View.INVISIBLE);
    }
    
    private void initData() {
        // 0 is used when the extra is missing; the handle is only passed on the phone-user path.
        mHandle = getIntent().getIntExtra("handle", 0);
        mShareCode = getIntent().getStringExtra("ShareCode");
        
        mTvTitle.setText(R.string.scan_invite_logining);   
        
        qrLogin();     
    }
    
    private void qrLogin() {
        int ret = -1;
        if (isPhoneUser) {
            Log.Activity.d("phone user login.");
            ret = UserManager.sharedUserManager().phoneUserAddDevByQr(mHandle, "", mShareCode);
        } else {
            Log.Activity.d("dev login.");
            ret = UserManager.sharedUserManager().addUserByQr("", mShareCode);
        }
        Log.Activity.d("ret = " + ret);
        // For the 0 case, the title keeps showing the logging-in text until a login event arrives.
        if (0 == ret) {        
            // success is reported later through CallbackHandler
        } else if (1 == ret) {
            AlertToast.showAlert(this, getString(R.string.scan_invite_already_exist));
            finish();
        } else {
            loginFailed();
        }
    }
    
    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no){
        super.CallbackHandler(event, obj_handle, err_no);
        Log.Activity.d("receive event:" + event);
        // Only the login error and login online events change the page; every other event is
        // ignored.
        switch (event) {
        case CLib.UE_LOGIN_ERROR:
            {
                loginFailed();
            }
            break;
        case CLib.UE_LOGIN_ONLINE: {
            loginSuccess();
        }
        break;
        }  
    }
    
    private void loginSuccess() {        
        // Runs for both user types; only device users then also save the refreshed user info.
        UserManager.getAllDevInfo(isPhoneUser);       
        if (!isPhoneUser) {
            // 如果不是手机用户登录，在获取完所有的设备后，保存/刷新用户级别信息
            UserManager.sharedUserManager().saveAllUserInfo(this);                     
        }

        mTvTitle.setText(R.string.scan_invite_scan_success);
        mTvTip.setText(R.string.scan_invite_scan_success_tip);
        mTvTip.setVisibility(View.VISIBLE);
        mBtnBack.setVisibility(View.VISIBLE);
    }
    
    private void loginFailed() {
        // The back button stays hidden on failure, unlike in loginSuccess.
        mTvTitle.setText(R.string.scan_invite_scan_failed);
        mTvTip.setText(R.string.scan_invite_scan_failed_tip);
        mTvTip.setVisibility(View.VISIBLE);
    }

}
