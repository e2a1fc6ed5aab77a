/*
 * A base activity that checks location services and then runtime permissions before reporting the
 * outcome to a PermissionListener. Subclasses call checkGpsAndPermission. If GPS is off, a
 * non-cancelable dialog offers to open it, and an activity result with request code 1010 re-runs
 * the GPS check. Once GPS is on, checkPermission requests the whole permissionArr if any entry is
 * missing. A denial shows a dialog that either opens the permission settings, whose result code
 * 1011 re-runs checkPermission, or finishes the activity.
 */
package com.galmevo.airplug;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.blankj.utilcode.util.LogUtils;
import com.galmevo.airplug.utils.GpsUtil;
import com.galmevo.airplug.utils.SystemCateUtil;

public class PermissionActivity extends BaseActivity {
    /**
     * Defaults to coarse location; setPermissionArr replaces the array and must be called before
     * checkPermission for the change to take effect.
     */
    private String[] permissionArr = {Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * This request code ties requestPermissions to the matching branch in
     * onRequestPermissionsResult.
     */
    private static final int BAIDU_READ_PHONE_STATE = 100;

    public void setListener(PermissionListener listener) {
        this.listener = listener;
    }

    private PermissionListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void checkGpsAndPermission() {
        gPSIsOpen();
    }


    public void setPermissionArr(String[] permissionArr) {
        this.permissionArr = permissionArr;
    }

    protected void checkPermission() {
        // Stops at the first missing permission and requests the whole array, already granted
        // entries included; onSuccess fires here only when nothing is missing, and with a null
        // listener nothing is reported.
        for (int i = 0; i < permissionArr.length; i++) {
            if (ActivityCompat.checkSelfPermission(this, permissionArr[i]) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissionArr, BAIDU_READ_PHONE_STATE);
                return;
            }
        }
        if (listener != null) {
            listener.onSuccess();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The outcome is success only when every entry of grantResults is granted. On denial, onFile
        // fires right after the dialog is shown, before the user picks a button.
        if (requestCode == BAIDU_READ_PHONE_STATE) {
            // Starting from length > 0 makes an empty result, as from an interrupted request,
            // count as a denial.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                // Permission Granted
                if (listener != null) {
                    listener.onSuccess();
                }
            } else {
                tipDialog();
                if (listener != null) {
                    listener.onFile();
                }
            }
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d("resultCode", resultCode);
        LogUtils.d("resultCode", requestCode);
        if (requestCode == 1010) {
            gPSIsOpen();
        } else if (requestCode == 1011){
            checkPermission();
        }
    }

    /**
     * Non-cancelable, so the user must choose: OK opens the permission settings with request code
     * 1011, and the other button finishes the activity.
     */
    private void tipDialog() {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getString(R.string.common_prompt))
                .setMessage(getString(R.string.prompt_box_text_goto_setting))
                .setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SystemCateUtil.gotoPermission(PermissionActivity.this, 1011);
                    }
                })
                .setNegativeButton(getString(R.string.sys_dev_exit_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }


    /**
     * 判断gps是否打开，如果没有打开，去打开
     */
    private void gPSIsOpen() {
        LogUtils.d("resultCode", "gPSIsOpen");
        if (!GpsUtil.isOPen(this)) {
            LogUtils.d("resultCode", "tipDialog2GPSOpen");
            tipDialog2GPSOpen();
        } else {
            checkPermission();
        }
    }

    /**
     * Has only a positive button, so the only way to dismiss it is to go and turn on GPS.
     */
    private void tipDialog2GPSOpen() {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getString(R.string.common_prompt))
                .setMessage(getString(R.string.prompt_box_text_goto_setting1))
                .setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        GpsUtil.openGPS(PermissionActivity.this);
                    }
                })
                .show();
    }

    /***
     * 操作是否成功回调
     */
    public interface PermissionListener {
        /**
         * 授权
         */
        void onSuccess();

        /**
         * 拒绝
         */
        void onFile();
    }
}
