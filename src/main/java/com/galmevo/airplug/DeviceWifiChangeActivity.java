/*
 * Sends a device the phone's current Wi-Fi network along with a password typed by the user.
 * onCreate shows a toast and closes unless checkState returns 3 and the network is off 5 GHz;
 * otherwise it shows the SSID and looks up the device for the given handle. Tapping the Wi-Fi icon
 * rereads the SSID. Tapping change sends the network, after a confirm dialog when the password is
 * empty. sendCmd uses the raw SSID bytes when present and the string otherwise. CallbackHandler
 * closes the screen on success, shows a toast on failure, and reloads the device when its info
 * changes.
 */
package com.galmevo.airplug;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.utils.WifiConnect;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

public class DeviceWifiChangeActivity extends BaseActivity {

    /**
     * Handle from the intent extra, or 0 if absent. A phone user reads it as a device handle, any
     * other user as a user handle.
     */
    private int handle;

    private ImageView imgWifi;
    private TextView txtSsid;
    private EditText edtPwd;
    private Button btnChange;

    private WifiConnect wifiConnect;
    private String ssid;
    private String pwd;
    /**
     * Raw SSID bytes, which sendCmd prefers over the string form whenever they are non-empty.
     */
    private byte[] rawSsid;

    private DevInfo dev;
    private UserManager userManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dev_reset_ssid);
        setTitle(getString(R.string.page_dev_reset_device_wifi));
        handle = getIntent().getIntExtra("handle", 0);
        wifiConnect = new WifiConnect(getApplicationContext());
        // Any state other than 3 closes the screen before any view data is set.
        if (wifiConnect.checkState() != 3) {
            AlertToast.showAlert(this, getString(R.string.check_wifi));
            finish();
            return;
        }
        rawSsid = wifiConnect.getOctetSSid();
        ssid = wifiConnect.getSSID();

        // 5 GHz networks are refused here and again in refreshSSID.
        if (wifiConnect.isIn5GFreq(ssid)) {
            AlertToast.showAlert(this, getString(R.string.remind_content3));
            finish();
            return;
        }
        userManager = UserManager.sharedUserManager();
        setTxtSsid();
        refreshDev();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Passes event 0 and the current dev, which is null when no device or user matched the
        // handle.
        checkStatus(0, handle, dev);

    }

    private void refreshDev() {
        // isPhoneUser comes from BaseActivity. For other users dev becomes the user's master
        // device, and it keeps its previous value when no user matches the handle.
        if (isPhoneUser) {
            dev = CLib.DevLookup(handle);
        } else {
            UserInfo curUser = userManager.findUserByHandle(handle);
            if (curUser != null) {
                dev = curUser.getMasterDeviceInfo();
            }
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        imgWifi = (ImageView) findViewById(R.id.imgv_reset_ssid);
        txtSsid = (TextView) findViewById(R.id.txtv_ssid);
        edtPwd = (EditText) findViewById(R.id.edt_pwd);
        btnChange = (Button) findViewById(R.id.btn_change);

        AppStyleManager.setEditTextStyle(this, edtPwd);
        AppStyleManager.setBtnClickSelectorStyle(this, btnChange);

        imgWifi.setColorFilter(main_color);
        // The icon is tinted and ringed with main_color, which comes from BaseActivity.
        imgWifi.setBackgroundDrawable(ViewUtils.buildShapeStrokeCircleDrawable(main_color, Color.TRANSPARENT, 2.0f));

        setSubViewOnClickListener(btnChange);
        setSubViewOnClickListener(imgWifi);
    }

    /**
     * Rereads both SSID forms, so sendCmd sends what is shown. A null or "NULL" SSID leaves the
     * label's old text and both stored forms in place.
     */
    private void setTxtSsid() {
        if (wifiConnect.checkState() == 3) {
            String newSsid = wifiConnect.getSSID();
            if (newSsid != null && !newSsid.equals("NULL")) {
                ssid = newSsid;
                rawSsid = wifiConnect.getOctetSSid();
                txtSsid.setText(ssid);
            }
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        switch (v.getId()) {
            case R.id.imgv_reset_ssid:
                refreshSSID();
                break;
            case R.id.btn_change:
                onClickChange();
                break;
        }
    }

    private void refreshSSID() {
        // Only a network in state 3 on 5 GHz closes the screen; in every other case setTxtSsid
        // rereads the SSID.
        if (wifiConnect.checkState() == 3 && wifiConnect.isIn5GFreq(wifiConnect.getSSID())) {
            AlertToast.showAlert(this, getString(R.string.remind_content3));
            finish();
            return;
        }
        setTxtSsid();
    }

    private void onClickChange() {
        pwd = edtPwd.getText().toString();
        ViewUtils.tryHideSoftInput(this, getCurrentFocus());
        // An empty password is not sent at once: the user must first confirm sending with no
        // password.
        if (TextUtils.isEmpty(pwd)) {
            showWifiPwdConfirDialog();
        } else {
            sendCmd();
        }
    }

    private void showWifiPwdConfirDialog() {

        final View contentView = getLayout(R.layout.pop_tips_nopwd);
        TextView tips = (TextView) contentView.findViewById(R.id.txt_nopwd_tip1);
        tips.setText(ssid);
        final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(this);
        // The dialog is four 56 dp rows tall.
        cDialog.setDialogRealHeight(com.ixnezo.utils.screen.ScreenUtil.dp2px(this, 56) * 4);
        cDialog.setCancelable(true);
        cDialog.setTitle(getString(R.string.smart_config_mode_change));
        cDialog.setCanceledOnTouchOutside(true);
        cDialog.setContentView(contentView);
        // 确定按钮的点击监听回调
        cDialog.setPositiveButton(getString(R.string.smart_config_null_pwd_positive), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends with pwd still holding the empty string read in onClickChange.
                sendCmd();
                cDialog.dismiss();
            }
        });
        // 取消按钮的点击监听回调
        cDialog.setNegativeButton(getString(R.string.smart_config_null_pwd_negtivie), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cDialog.dismiss();

            }
        });

        cDialog.show();
    }

    private void showComfirDialog() {

        CustomDialog ad = new CustomDialog(this);
        // Asks for confirmation before sendCmd; the cancel button has a null listener.
        ad.setTitle(getString(R.string.warn))
                .setMessage(getString(R.string.slave_resetwifi_sure))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {

                    @Override
                    public void onClick(CustomDialogInterface dialog, int whichButton,
                                        CharSequence text) {
                        sendCmd();
                    }
                }).setNegativeButton(getString(R.string.slave_reboot_cancel), null).show();
    }

    private void sendCmd() {
        int ret;
        // The string form is used only when no raw bytes were read; otherwise the exact octets go
        // to ClResetDevWifiRaw.
        if (rawSsid != null && rawSsid.length > 0) {
            ret = CLib.ClResetDevWifiRaw(handle, rawSsid, pwd);
        } else {
            ret = CLib.ClResetDevWifi(handle, ssid, pwd);
        }

        // A non-zero return is shown as an error at once. A return of 0 means the result arrives
        // later through CallbackHandler.
        if (ret != 0) {
            CLib.showRSErro(getBaseContext(), ret);
        }
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);
        // Events for other handles are ignored, except for phone users, who handle every event.
        if (handle != obj_handle && !isPhoneUser)
            return;
        switch (event) {
            case CLib.SAE_COMMON_CTRL_OK:
                // 修改WiFi成功
                AlertToast.showAlert(this, getString(R.string.common_success));
                finish();
                break;
            case CLib.SAE_COMMON_CTRL_FAILED:
                // 修改WiFi失败
                AlertToast.showAlert(this, getString(R.string.common_changewifi_failed));
                break;
            case CLib.UE_INFO_MODIFY:
                // 设备状态变化
                refreshDev();
                checkStatus(event,obj_handle,dev);
                break;

        }
    }
}
