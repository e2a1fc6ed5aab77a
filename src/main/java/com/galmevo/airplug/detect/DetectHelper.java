/*
 * Collects the app's log folder into a zip and uploads it as a diagnostic file, showing progress
 * and prompt dialogs along the way. post() hands the log folder to ZipHelper, and its callbacks
 * choose a path by the isWiFi flag. On Wi-Fi the upload starts at once; on mobile data a prompt
 * shows the zip size and waits for the user to confirm. postDetect() sends the zip through
 * DetectHttpHelper, and when the server accepts it the zip and log folder are deleted and a dialog
 * offers the file name for the clipboard. The isUploading flag, shared by all these callbacks,
 * blocks a second post() until a failure, a cancel or a dismissed dialog clears it.
 */
package com.galmevo.airplug.detect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.dialog.CustomCircleTaskProgressDialog;
import com.ixnezo.view.dialog.CustomProgressBarDialog;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.view.tools.ProtraitResponse;

import java.io.File;

/**
 * Each instance fixes fileName and destFile in its constructor, so every post() on the same
 * instance writes and uploads the same zip path.
 */
public class DetectHelper {
    // 打包文件目标目录
    private static final String DEST_DIR = "log_zip";
    // 压缩文件名 = 手机唯一标识码 + .zip， 如果唯一标识获取不到，采用系统时间戳作为文件名
    private String fileName;
    // 压缩文件绝对路径
    private String destFile;
    // 日志目录
    private String srcPath;
    /**
     * Directory that receives the zip; it is created in the constructor so ZipHelper has a place
     * to write destFile.
     */
    private String destPath;
    // 激活对话框
    private CustomProgressBarDialog handingDialog;
    /**
     * Upload progress dialog; on Wi-Fi it also covers the zip step, so its bar runs 0–40 while
     * zipping and 40–100 while posting.
     */
    private CustomCircleTaskProgressDialog taskDialog;
    // 激活activity
    private Activity activity;
    // wifi网络标识
    private boolean isWiFi;
    // 2M
    public static final int LOG_SIZE = 1024 * 1024 * 2;
    // 路径
    public static final String SRC_DIR = "log";
    // 上传文件默认path路径
    private final static String[] PROTRAIT_PATH_DEF = new String[] { "iwuhome",
            "log" };
    // wifi时: zip 40%; post 60%
    private static final float WIFI_PERCENT = 0.4f;
    // 是否在上传
    private boolean isUploading = false;
    private ClipboardManager mClipboardManager;

    /**
     * Both paths sit under the app's private files directory in a folder named after the package,
     * giving <filesDir>/<package>/log as the source and <filesDir>/<package>/log_zip as the
     * target.
     */
    public DetectHelper(Activity act) {
        activity = act;
        srcPath = activity.getFilesDir().toString() + File.separator
                + activity.getPackageName() + File.separator + SRC_DIR;
        destPath = activity.getFilesDir().toString() + File.separator
                + activity.getPackageName() + File.separator + DEST_DIR;
        // 目标路径先建立
        FileUtils.createDir(destPath);
        // The zip name is chosen once here, so the success dialog and the clipboard show the same
        // name that was uploaded.
        fileName = getFileName();
        destFile = destPath + File.separator + fileName;
        handingDialog = new CustomProgressBarDialog(activity);
        handingDialog.setMsg(activity.getString(R.string.prepare_data));
        handingDialog.setCancelable(true);
        taskDialog = new CustomCircleTaskProgressDialog(activity, false);
        taskDialog.setCancelable(true);
        // Cancelling this dialog only logs a line; the HTTP task keeps running and its callbacks
        // still fire.
        taskDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Log.Activity.d("DEBUG 上传还在继续...");
            }
        });
        mClipboardManager = (ClipboardManager) activity
                .getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * Builds the zip name from the device ID, or from the current time in milliseconds when no ID
     * is available; a time of 123456789 ms gives 123456789.zip.
     */
    private String getFileName() {
        TelephonyManager tm = (TelephonyManager) activity
                .getSystemService(Context.TELEPHONY_SERVICE);
        String id = "";
        // getDeviceId() needs the phone-state permission and can throw; any exception is logged
        // and leaves id empty, so the time fallback below applies.
        try {
            // android.permission.READ_PHONE_STATE
            id = tm.getDeviceId();
        } catch (Exception e) {
            Log.Activity.e(e.getMessage());
        }

        if (TextUtils.isEmpty(id)) {
            id = "" + System.currentTimeMillis();
        }

        return new StringBuffer().append(id).append(".zip").toString();
    }

    /**
     * 点击提交时，维护状态变量，压缩文件
     */
    public void post(boolean wifi) {
        // isWiFi is read by every callback below to choose which dialog to show and how to scale
        // progress.
        isWiFi = wifi;
        // A second tap while a zip, a prompt or an upload is still open only shows the "uploading"
        // toast.
        if (isUploading) {
            AlertToast.showAlert(activity,activity.getString(R.string.sys_settings_detect_uploading));
            return;
        }
        ZipHelper.zip(srcPath, destFile, new ZipHelper.Callback() {
            @Override
            public void onStart() {
                Log.Activity.d("DEBUG start tar zip ");
                // The busy flag is raised only once zipping actually starts, not when post() is
                // called.
                isUploading = true;
                if (!isWiFi) {
                    handingDialog.show();
                } else {
                    taskDialog.show();
                }
            }

            @Override
            public void onSuccess(ZipHelper.ZipParams params) {
                Log.Activity.d("DEBUG tar zip successed "
                        + params.toString());
                // handingDialog is closed on both paths; on Wi-Fi taskDialog stays open and
                // carries straight on into the upload.
                handingDialog.dismiss();
                // 流量下，弹出对话框询问是否上传
                if (!isWiFi) {
                    // 弹出提醒
                    String size = FileUtils.getAutoFileOrFilesSize(destFile);
                    // On mobile data the user must confirm the upload after seeing how large the
                    // zip is.
                    showRemindDialog(size, new File(destFile));
                } else {
                    // 上传文件
                    postDetect(new File(destFile));
                }
            }

            @Override
            public void onError(int errNo, String desc) {
                Log.Activity.d("DEBUG tar zip error errNo[" + errNo
                        + "],desc[" + desc + "]");
                // Clearing the flag here lets the user retry post() after a failed zip.
                isUploading = false;
                if (!isWiFi) {
                    handingDialog.dismiss();
                } else {
                    taskDialog.dismiss();
                }

                // 源日志不存在或不可用
                if (2 == errNo || 1 == errNo) {
                    // Only ZipHelper codes 1 and 2 produce a toast; any other error code just
                    // closes the dialog without a message.
                    AlertToast.showAlert(activity,activity.getString(R.string.sys_settings_detect_msg_none));
                }
            }

            @Override
            public void onProgress(int progress) {
                if (isWiFi) {
                    // On Wi-Fi, zip progress fills the first 40% of the bar: zip 50% shows as 20
                    // and zip 100% shows as 40.
                    taskDialog.setProgress((int) (progress * WIFI_PERCENT));
                }
            }
        });
    }

    /**
     * The lint suppression covers Activity.isDestroyed(), which needs API level 17.
     */
    @SuppressLint("NewApi")
    private void showRemindDialog(String size, final File file) {
        // No prompt is shown once the activity has gone; the zip stays on disk.
        if (activity.isDestroyed()) {
            return;
        }

        // The readable size from FileUtils replaces the XX placeholder in the prompt text.
        String msg = activity.getString(
                R.string.sys_settings_detect_upload_remind).replace("XX", size);
        final CustomSlidDialog cdialog;
        // 字体缩放
        float titleSize = activity.getResources().getDimensionPixelSize(
                R.dimen.text_size_big);
        cdialog = CustomSlidDialog.msgDialog(activity);
        cdialog.setCancelable(true);
        cdialog.setTitle(activity.getString(R.string.common_prompt));
        cdialog.setTitleSize(ScreenUtil.px2sp(activity, titleSize), 2);
        cdialog.setMsgSize(ScreenUtil.px2sp(activity, activity.getResources()
                .getDimensionPixelSize(R.dimen.text_size_default)));
        cdialog.setMsg(msg);
        cdialog.setPositiveButtonBg(R.drawable.air_plug_selector_normal_list);
        cdialog.setPositiveButton(activity.getString(R.string.sys_settings_detect_ok), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming shows the upload dialog first, because on this path it was never
                // shown during zipping.
                taskDialog.show();
                postDetect(file);
                cdialog.dismiss();
            }
        });
        cdialog.setNegativeButtonBg(R.drawable.air_plug_selector_normal_list);
        cdialog.setNegativeButtonTextColor(activity.getResources().getColor(R.color.black));
        cdialog.setNegativeButton(activity.getString(R.string.sys_settings_detect_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining deletes the zip and frees the busy flag, so a later post() zips the
                // logs again.
                file.delete();
                cdialog.dismiss();
                isUploading = false;
            }
        });
        // Cancelling with back or an outside tap also clears the flag, but it keeps the zip file.
        cdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isUploading = false;
            }
        });
        cdialog.show();
    }

    @SuppressLint("NewApi")
    private void showSuccessRemindDialog() {
        if (activity.isDestroyed()) {
            return;
        }

        // The uploaded zip name goes into the XX placeholder so the user can quote it.
        String msg = activity.getString(
                R.string.sys_settings_detect_upload_success_remind).replace(
                "XX", fileName);
        final CustomSlidDialog cdialog;
        // 字体缩放
        float titleSize = activity.getResources().getDimensionPixelSize(
                R.dimen.text_size_big);
        cdialog = CustomSlidDialog.msgDialog(activity);
        cdialog.setCancelable(true);
        cdialog.setTitle(activity.getString(R.string.common_prompt));
        cdialog.setTitleSize(ScreenUtil.px2sp(activity, titleSize), 2);
        cdialog.setMsgSize(ScreenUtil.px2sp(activity, activity.getResources()
                .getDimensionPixelSize(R.dimen.text_size_default)));
        cdialog.setMsg(msg);
        cdialog.setPositiveButtonBg(R.drawable.air_plug_selector_normal_list);
        cdialog.setPositiveButton(activity.getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK copies that file name to the clipboard; each way out of this dialog clears
                // isUploading, which has stayed set since the upload started.
                mClipboardManager.setText(fileName);
                cdialog.dismiss();
                isUploading = false;
            }
        });
        cdialog.setNegativeButtonBg(R.drawable.air_plug_selector_normal_list);
        cdialog.setNegativeButtonTextColor(activity.getResources().getColor(R.color.black));
        cdialog.setNegativeButton(activity.getString(R.string.common_cancle), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cdialog.dismiss();
                isUploading = false;
            }
        });
        cdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isUploading = false;
            }
        });
        cdialog.show();
    }

    /**
     * Posts the zip into the server folder given by PROTRAIT_PATH_DEF, that is dir1 = iwuhome and
     * dir2 = log; if the same file is still being sent, DetectHttpHelper answers with
     * ERRNO_IS_UPLOADING instead of starting a second request.
     */
    private void postDetect(final File file) {
        DetectHttpHelper.getInstance().uploadProtrait(file,
                new DetectHttpHelper.Callback<ProtraitResponse>() {

                    @Override
                    public void onStart() {
                        isUploading = true;
                        Log.Activity.d("DEBUG start post file.");
                    }

                    @Override
                    public void onSuccess(ProtraitResponse response) {
                        // Success needs both a result equal to the string "true" and a positive
                        // timeStamp; only then are the zip and the whole log folder deleted.
                        if ("true".equals(response.result)
                                && response.timeStamp > 0) {
                            // 显示成功框
                            showSuccessRemindDialog();
                            // 隐藏上传符号
                            taskDialog.setProgress(100);
                            taskDialog.dismiss();
                            // 删除上传文件
                            file.delete();
                            // 删除文件夹
                            FileUtils.deleteDirectory(srcPath);
                        } else {
                            // On rejection the zip and the logs stay in place, so a retry zips the
                            // same logs again.
                            AlertToast.showAlert(activity,activity.getString(R.string.sys_settings_detect_upload_fail));
                            taskDialog.dismiss();
                            isUploading = false;
                        }
                        Log.Activity
                                .d("DEBUG post file success. response= "
                                        + response.toString());
                    }

                    @Override
                    public void onError(int errNo, String failMsg) {
                        Log.Activity.d("DEBUG post file errNo = " + errNo
                                + ", failMsg = " + failMsg);
                        isUploading = false;
                        taskDialog.dismiss();
                        // Error 6 means the same file name and path are already being sent; every
                        // other code, including the -1 argument errors, shows the general failure
                        // toast.
                        if (DetectHttpHelper.Callback.ERRNO_IS_UPLOADING == errNo) {
                            AlertToast.showAlert(activity,activity.getString(R.string.sys_settings_detect_uploading));
                        } else {
                            AlertToast.showAlert(activity,activity.getString(R.string.sys_settings_detect_upload_fail));
                        }
                    }

                    @Override
                    public void onProgress(int progress) {
                        // A value of 100 or more closes the dialog. On Wi-Fi, lower values are
                        // mapped into 40–100: upload 90 becomes 40 + 54 = 94, 95 becomes 97 and 97
                        // becomes 98. On mobile data the raw percent is shown.
                        if (100 <= progress) {
                            taskDialog.dismiss();
                        } else {
                            if (isWiFi) {
                                progress = 40
                                        + (int) (progress * (1 - WIFI_PERCENT));
                            }
                            taskDialog.setProgress(progress);
                        }
                    }

                }, PROTRAIT_PATH_DEF);
    }
}
