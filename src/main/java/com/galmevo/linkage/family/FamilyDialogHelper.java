/*
 * Builds and shows the family-management prompts: confirmations for removing an admin, creator or
 * oneself, a kicked-out notice, a server message, a forced-upgrade notice, a security on/off
 * confirmation and a switch-family confirmation, plus one centered toast. Each dialog method
 * follows the same sequence. It creates a CustomSlidDialog, styles the white card and title, puts
 * a single centered TextView with fixed margins into a vertical LinearLayout, fixes the dialog
 * height, wires the buttons and calls show(). Positive buttons dismiss the dialog first and then
 * call the caller's OnPositiveClickListener when one was given. The two methods that take a family
 * id look it up in LinkageManager and show nothing when it is unknown. The upgrade path ends in
 * gotoDownloadPage, which picks a URL from Config flags and then exits the app.
 */
package com.galmevo.linkage.family;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.PhoneLoginActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageCommunityExport;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.menu.ViewSizeUtils;

import java.util.Locale;

/**
 * 家庭对话框显示帮助类
 */
public class FamilyDialogHelper {
    /**
     * The three download addresses are read only by gotoDownloadPage, which chooses one of them
     * from Config's apptype and isGoogleType values.
     */
    private static final String DEF_DOWNLOAD_URL = "http://www.vendor.example/download/app.html";   //通用版地址
    private static final String DEF_DOWNLOAD_URL_PUBLIC = "http://dl.vendor-apps.example/public.apk";   //手机公众版地址
    private static final String DEF_DOWNLOAD_URL_GOOGLE = "http://dl.vendor-apps.example/google.apk";  //google版地址

    /**
     * 显示删除超级用户(管理员)提示框
     * @param activity 上下文环境
     * @param isCreator 是否为创建者
     * @param creatorName 创建者名称
     * @param userName 随机用户的名称
     * @param positiveListener 确定回调
     */
    public static void showSuperUserDelDialog(final Activity activity, boolean isCreator, String creatorName, String userName, final OnPositiveClickListener positiveListener) {
        // 提示框
        final CustomSlidDialog dialog = CustomSlidDialog.msgDialog(activity);
        // isCreator decides both the title and the message template. The creator branch formats
        // its tip with creatorName, and the other branch formats its tip with userName. The
        // argument that is not used is ignored, so callers may pass null for it.
        final Resources r = activity.getResources();
        dialog.setDialogBackgound(r.getDrawable(R.drawable.shape_corner_white));
        dialog.setTitleTextColor(r.getColor(R.color.black));
        dialog.setTitleLineColor(r.getColor(R.color.white));
        // Starts as null, but both branches of the if below assign it, so the TextView never
        // receives null from this method.
        String content = null;
        if (isCreator) {
            // 创建者
            dialog.setTitle(R.string.linkage_del_family);
            String tipStr = activity.getString(R.string.linkage_del_family_creator_tip);
            // Locale.US makes the formatting independent of the device locale. The template
            // receives creatorName as its only argument.
            content = String.format(Locale.US, tipStr, creatorName);
        } else {
            // 管理员
            dialog.setTitle(R.string.linkage_del_family_member);
            String tipStr = activity.getString(R.string.linkage_del_family_member_tip);
            // userName fills two format arguments. A template with more specifiers than that would
            // throw MissingFormatArgumentException, and any extra argument is silently ignored.
            content = String.format(Locale.US, tipStr, userName, userName);
        }

        // 自定义内容
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // tip
        TextView tipTv = new TextView(activity);
        tipTv.setGravity(Gravity.CENTER);
        // Adds 24 extra pixels between lines with a multiplier of 1. The gap therefore stays the
        // same at any text size.
        tipTv.setLineSpacing(24, 1);
        tipTv.setTextColor(r.getColor(R.color.linkage_black_transparent_85));
        tipTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tipTv.setText(content);

        // The tip fills the dialog width. Its margins are design values (68 at each side, 54 on
        // top, 80 below) converted by ViewSizeUtils. Every dialog in this class repeats this same
        // block, so a layout change has to be made in each method.
        LinearLayout.LayoutParams tipLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        ViewSizeUtils sizeUtils = ViewSizeUtils.getInstance();
        tipLp.leftMargin = sizeUtils.getDesiredWidth(68);
        tipLp.rightMargin = sizeUtils.getDesiredWidth(68);
        tipLp.topMargin = sizeUtils.getDesiredWidth(54);
        tipLp.bottomMargin = sizeUtils.getDesiredWidth(80);
        linearLayout.addView(tipTv, tipLp);

        dialog.setContentView(linearLayout);
        // The height is fixed at four 56dp rows, whatever the message length. For example, if
        // dp2px returns 168 for 56dp, the dialog is 672 px tall, so long messages must fit in that
        // space.
        dialog.setDialogRealHeight(ScreenUtil.dp2px(activity, 56) * 4);

        dialog.setButtonTextColor(r.getColorStateList(R.drawable.selector_text_blue_press_white));
        dialog.setPositiveButtonBg(R.drawable.selector_custom_dialog_right_btn_press_gray);
        // Dismissing before the callback means the listener runs with the prompt already closed,
        // so it can open another dialog or finish the activity. A null listener turns the button
        // into a plain close.
        dialog.setPositiveButton(r.getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (null != positiveListener) {
                    positiveListener.onPositiveClick();
                }
            }
        });
        dialog.setNegativeButtonBg(R.drawable.selector_custom_dialog_left_btn_press_gray);
        // Cancel only dismisses the dialog. No callback fires, so the caller learns nothing when
        // the user backs out.
        dialog.setNegativeButton(r.getString(R.string.common_cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 显示删除家庭成员(自己)提示框
     * @param activity 上下文环境
     * @param name 自己的昵称
     * @param positiveListener 确定回调
     */
    public static void showMemberDelDialog(final Activity activity, String name, final OnPositiveClickListener positiveListener) {
        // 提示框
        final CustomSlidDialog dialog = CustomSlidDialog.msgDialog(activity);
        // Uses the same layout as the admin prompt, with a fixed title and one template filled
        // with the caller's nickname.
        final Resources r = activity.getResources();
        dialog.setDialogBackgound(r.getDrawable(R.drawable.shape_corner_white));
        dialog.setTitle(R.string.linkage_del_family_member_self);
        dialog.setTitleTextColor(r.getColor(R.color.black));
        dialog.setTitleLineColor(r.getColor(R.color.white));

        String tipStr = r.getString(R.string.linkage_exit_family_tip);
        // The nickname is the only format argument. With a null name, String.format writes the
        // text null into the message.
        String content = String.format(Locale.US, tipStr, name);

        // 自定义内容
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // 提示文本
        TextView tipTv = new TextView(activity);
        tipTv.setLineSpacing(24, 1);
        tipTv.setGravity(Gravity.CENTER);
        tipTv.setTextColor(r.getColor(R.color.linkage_black_transparent_85));
        tipTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tipTv.setText(content);

        LinearLayout.LayoutParams tipLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        ViewSizeUtils sizeUtils = ViewSizeUtils.getInstance();
        tipLp.leftMargin = sizeUtils.getDesiredWidth(68);
        tipLp.rightMargin = sizeUtils.getDesiredWidth(68);
        tipLp.topMargin = sizeUtils.getDesiredWidth(54);
        tipLp.bottomMargin = sizeUtils.getDesiredWidth(80);
        linearLayout.addView(tipTv, tipLp);

        dialog.setContentView(linearLayout);
        dialog.setDialogRealHeight(ScreenUtil.dp2px(activity, 56) * 4);

        dialog.setButtonTextColor(r.getColorStateList(R.drawable.selector_text_blue_press_white));
        dialog.setPositiveButtonBg(R.drawable.selector_custom_dialog_right_btn_press_gray);
        dialog.setPositiveButton(r.getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (null != positiveListener) {
                    positiveListener.onPositiveClick();
                }
            }
        });
        dialog.setNegativeButtonBg(R.drawable.selector_custom_dialog_left_btn_press_gray);
        dialog.setNegativeButton(r.getString(R.string.common_cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 显示删除家庭提示语
     * @param context 上下文环境
     * @param mId 家庭id
     */
    public static void showDeletedTip(Context context, int mId) {
        // Shows a centered toast instead of a dialog, which is why a plain Context is enough here.
        // The message exists only when the family id resolves. For an unknown id, msgStr becomes
        // empty and nothing is shown.
        String msgStr = context.getString(R.string.linkage_family_mem_deleted_tip);
        String familyName = "";
        LinkageCommunityExport family = LinkageManager.getInstance().findCommmunityById(mId);
        if (family != null) {
            familyName = family.name;
            // This call has no Locale argument, so it formats with the device default locale,
            // unlike the dialogs above that pass Locale.US.
            msgStr = String.format(msgStr, familyName);
        } else {
            msgStr = "";
        }
        // The empty check is what suppresses the toast on the unknown-id path. A found family
        // always produces a non-empty string when the template itself is non-empty.
        if (! msgStr.isEmpty()) {
            AlertToast.showAlertCenter(context, msgStr);
        }
    }

    /**
     * 被踢提示
     * @param mContext 上下文环境
     * @param positiveListener 确定回调
     */
    public static void showKickedDialog(final Activity mContext, final OnPositiveClickListener positiveListener) {
        // The kicked-out notice is modal. The positive button, labelled for re-login, hands
        // control to the listener. The negative button closes the dialog and routes the user to
        // the phone login screen instead of simply staying where they are.
        final CustomSlidDialog dialog = CustomSlidDialog.msgDialog(mContext);
        final Resources r = mContext.getResources();
        dialog.setDialogBackgound(r.getDrawable(R.drawable.shape_corner_white));
        dialog.setTitle(R.string.linage_kicked_by_other_tip_title);
        dialog.setTitleTextColor(r.getColor(R.color.black));
        dialog.setTitleLineColor(r.getColor(R.color.white));

        String content = r.getString(R.string.linage_kicked_by_other_tip);

        // 自定义内容
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // 提示文本
        TextView tipTv = new TextView(mContext);
        tipTv.setLineSpacing(24, 1);
        tipTv.setGravity(Gravity.CENTER);
        tipTv.setTextColor(r.getColor(R.color.linkage_black_transparent_85));
        tipTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tipTv.setText(content);

        LinearLayout.LayoutParams tipLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        ViewSizeUtils sizeUtils = ViewSizeUtils.getInstance();
        tipLp.leftMargin = sizeUtils.getDesiredWidth(68);
        tipLp.rightMargin = sizeUtils.getDesiredWidth(68);
        tipLp.topMargin = sizeUtils.getDesiredWidth(54);
        tipLp.bottomMargin = sizeUtils.getDesiredWidth(80);
        linearLayout.addView(tipTv, tipLp);

        dialog.setContentView(linearLayout);
        dialog.setDialogRealHeight(ScreenUtil.dp2px(mContext, 56) * 4);

        dialog.setButtonTextColor(r.getColorStateList(R.drawable.selector_text_blue_press_white));

        dialog.setPositiveButtonBg(R.drawable.selector_custom_dialog_right_btn_press_gray);
        dialog.setPositiveButton(r.getString(R.string.linage_kicked_relogin), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (null != positiveListener) {
                    positiveListener.onPositiveClick();
                }
            }
        });

        dialog.setNegativeButtonBg(R.drawable.selector_custom_dialog_left_btn_press_gray);
        dialog.setNegativeButton(r.getString(R.string.common_cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Reads the name of the activity that ActivityManagement last recorded, so the
                // next check can avoid opening a second login screen on top of an existing one.
                String laName = ActivityManagement.getInstance().getLastActivityName();
                // A login screen is started only when the last recorded activity is not
                // PhoneLoginActivity. For example, if the user is already on that screen, cancel
                // just closes the dialog.
                if (! PhoneLoginActivity.class.getName().equals(laName)) {
                    Intent intent = new Intent();
                    // The boolean extra IsKickedReloginFail is set to true for PhoneLoginActivity
                    // to read.
                    intent.putExtra("IsKickedReloginFail", true);
                    intent.setClass(mContext, PhoneLoginActivity.class);
                    // mContext is an Activity, so startActivity needs no new-task flag here.
                    mContext.startActivity(intent);
                }
            }
        });

        // Both switches are off, so neither the back key nor a tap outside can close the dialog.
        // Only its two buttons can, and each of them leads to either the listener or the login
        // screen.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 显示服务器推送消息提示
     * @param activity 上下文环境
     * @param msgStr 消息文本
     */
    public static void showServerPushMsg(final Activity activity, String msgStr) {
        // 提示框
        final CustomSlidDialog dialog = CustomSlidDialog.msgDialog(activity);
        // Shows the caller's text exactly as given, under a fixed title. The dialog has one
        // acknowledgement button and offers no callback.
        final Resources r = activity.getResources();
        dialog.setDialogBackgound(r.getDrawable(R.drawable.shape_corner_white));
        dialog.setTitle(R.string.linage_msg_title);
        dialog.setTitleTextColor(r.getColor(R.color.black));
        dialog.setTitleLineColor(r.getColor(R.color.white));

        // 自定义内容
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // 提示文本
        TextView tipTv = new TextView(activity);
        tipTv.setLineSpacing(24, 1);
        tipTv.setGravity(Gravity.CENTER);
        tipTv.setTextColor(r.getColor(R.color.linkage_black_transparent_85));
        tipTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tipTv.setText(msgStr);

        LinearLayout.LayoutParams tipLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        ViewSizeUtils sizeUtils = ViewSizeUtils.getInstance();
        tipLp.leftMargin = sizeUtils.getDesiredWidth(68);
        tipLp.rightMargin = sizeUtils.getDesiredWidth(68);
        tipLp.topMargin = sizeUtils.getDesiredWidth(54);
        tipLp.bottomMargin = sizeUtils.getDesiredWidth(80);
        linearLayout.addView(tipTv, tipLp);

        dialog.setContentView(linearLayout);
        dialog.setDialogRealHeight(ScreenUtil.dp2px(activity, 56) * 4);

        dialog.setButtonTextColor(r.getColorStateList(R.drawable.selector_text_blue_press_white));
        // Only a positive button is set. It takes the bottom-corner selector instead of the
        // right-button selector that the two-button dialogs use.
        dialog.setPositiveButtonBg(R.drawable.selector_custom_dialog_bottom_corner_press_gray);
        dialog.setPositiveButton(r.getString(R.string.linage_msg_dialog_i_know), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 显示当前App版本过低提示框
     * @param activity 上下文环境
     * @param msgStr 消息文本
     */
    public static void showAppVersionLowDialog(final Activity activity, String msgStr) {
        // 提示框
        final CustomSlidDialog dialog = CustomSlidDialog.msgDialog(activity);
        // The upgrade notice is modal and has a single button, so the user can leave it only
        // through gotoDownloadPage, and that method always ends by exiting the app.
        final Resources r = activity.getResources();
        dialog.setDialogBackgound(r.getDrawable(R.drawable.shape_corner_white));
        dialog.setTitle(R.string.linage_msg_title);
        dialog.setTitleTextColor(r.getColor(R.color.black));
        dialog.setTitleLineColor(r.getColor(R.color.white));

        // 自定义内容
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // 提示文本
        TextView tipTv = new TextView(activity);
        tipTv.setLineSpacing(24, 1);
        tipTv.setGravity(Gravity.CENTER);
        tipTv.setTextColor(r.getColor(R.color.linkage_black_transparent_85));
        tipTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tipTv.setText(msgStr);

        LinearLayout.LayoutParams tipLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        ViewSizeUtils sizeUtils = ViewSizeUtils.getInstance();
        tipLp.leftMargin = sizeUtils.getDesiredWidth(68);
        tipLp.rightMargin = sizeUtils.getDesiredWidth(68);
        tipLp.topMargin = sizeUtils.getDesiredWidth(54);
        tipLp.bottomMargin = sizeUtils.getDesiredWidth(80);
        linearLayout.addView(tipTv, tipLp);

        dialog.setContentView(linearLayout);
        dialog.setDialogRealHeight(ScreenUtil.dp2px(activity, 56) * 4);

        dialog.setButtonTextColor(r.getColorStateList(R.drawable.selector_text_blue_press_white));
        dialog.setPositiveButtonBg(R.drawable.selector_custom_dialog_right_btn_press_gray);
        dialog.setPositiveButton(r.getString(R.string.linage_msg_dialog_download_new_version), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Opens the download page for this build; gotoDownloadPage then exits the app.
                gotoDownloadPage(activity);
            }
        });
        // Disabling cancellation removes the back key and outside taps as ways to dismiss the
        // notice, so the download button is the only exit.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 根据不同版本跳转到下载页面
     * @param activity 上下文环境
     */
    private static void gotoDownloadPage(Activity activity) {
        // The checks run in order, so the apptype test takes precedence. For example, apptype
        // "acpartner" gets the public address even when isGoogleType is also true. Any other
        // apptype with isGoogleType false gets the general address.
        String url;
        if (Config.getInstance().airplug_apptype.equals("acpartner")) {
            url = DEF_DOWNLOAD_URL_PUBLIC;
        } else if (Config.getInstance().isGoogleType) {
            url = DEF_DOWNLOAD_URL_GOOGLE;
        } else {
            url = DEF_DOWNLOAD_URL;
        }
        // startActivity throws when no installed app handles a VIEW intent for the URL. The catch
        // logs the error and shows an error toast instead of crashing.
        try {
            Intent intent = new Intent();
            // The literal action string is the same value as Intent.ACTION_VIEW, so the system
            // offers whatever app can open an http URL.
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            AlertToast.showAlert(activity, activity.getString(R.string.linage_open_download_err));
        } finally {
            // The finally block runs AppExit(false) whether or not the page opened. The app
            // therefore closes after both the success path and the error-toast path.
            ActivityManagement.getInstance().AppExit(false);
        }
    }

    /**
     * 打开/关闭安防提示框
     * @param activity 上下文环境
     * @param isTurningOff 正在关闭?
     * @param positiveListener 确定回调
     */
    public static void showSafetyEnableConfirmDialog(final Activity activity, boolean isTurningOff, final OnPositiveClickListener positiveListener) {
        // 提示框
        final CustomSlidDialog dialog = CustomSlidDialog.msgDialog(activity);
        // isTurningOff selects the title, the message and the confirm label as one set. The title
        // and the confirm button share the same string resource, so the button reads as the action
        // being confirmed.
        final Resources r = activity.getResources();
        String contentStr;
        String confirmTxt;
        dialog.setDialogBackgound(r.getDrawable(R.drawable.shape_corner_white));
        if (isTurningOff) {
            // 正在关闭安防
            dialog.setTitle(R.string.linage_intelligent_safety_off);
            contentStr = r.getString(R.string.linage_intelligent_safety_off_confirm);
            confirmTxt = r.getString(R.string.linage_intelligent_safety_off);
        } else {
            // 正在开启安防
            dialog.setTitle(R.string.linage_intelligent_safety_on);
            contentStr = r.getString(R.string.linage_intelligent_safety_on_confirm);
            confirmTxt = r.getString(R.string.linage_intelligent_safety_on);
        }

        dialog.setTitleTextColor(r.getColor(R.color.black));
        dialog.setTitleLineColor(r.getColor(R.color.white));

        // 自定义内容
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // 提示文本
        TextView tipTv = new TextView(activity);
        tipTv.setLineSpacing(24, 1);
        tipTv.setGravity(Gravity.CENTER);
        tipTv.setTextColor(r.getColor(R.color.linkage_black_transparent_85));
        tipTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tipTv.setText(contentStr);

        LinearLayout.LayoutParams tipLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        ViewSizeUtils sizeUtils = ViewSizeUtils.getInstance();
        tipLp.leftMargin = sizeUtils.getDesiredWidth(68);
        tipLp.rightMargin = sizeUtils.getDesiredWidth(68);
        tipLp.topMargin = sizeUtils.getDesiredWidth(54);
        tipLp.bottomMargin = sizeUtils.getDesiredWidth(80);
        linearLayout.addView(tipTv, tipLp);

        dialog.setContentView(linearLayout);
        dialog.setDialogRealHeight(ScreenUtil.dp2px(activity, 56) * 4);

        dialog.setButtonTextColor(r.getColorStateList(R.drawable.selector_text_blue_press_white));
        dialog.setPositiveButtonBg(R.drawable.selector_custom_dialog_right_btn_press_gray);
        // The confirm button shows the on or off action text chosen above, not a generic OK label.
        dialog.setPositiveButton(confirmTxt, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (null != positiveListener) {
                    positiveListener.onPositiveClick();
                }
            }
        });
        dialog.setNegativeButtonBg(R.drawable.selector_custom_dialog_left_btn_press_gray);
        dialog.setNegativeButton(r.getString(R.string.common_cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * 显示切换有可能的家庭的提示框
     * @param activity 上下文环境
     * @param mId 可能的家庭id
     * @param positiveListener 确定回调
     */
    public static void showSwitchLikelyComDialog(final Activity activity, int mId, final OnPositiveClickListener positiveListener) {
        // 提示框
        final CustomSlidDialog dialog = CustomSlidDialog.msgDialog(activity);
        // The dialog is created and styled before the family is known. If the lookup further down
        // fails, this object is simply dropped without ever being shown.
        final Resources r = activity.getResources();
        dialog.setDialogBackgound(r.getDrawable(R.drawable.shape_corner_white));
        dialog.setTitle(R.string.linage_msg_notice);
        dialog.setTitleTextColor(r.getColor(R.color.black));
        dialog.setTitleLineColor(r.getColor(R.color.white));

        // 自定义内容
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // 提示文本
        TextView tipTv = new TextView(activity);
        tipTv.setLineSpacing(24, 1);
        tipTv.setGravity(Gravity.CENTER);
        tipTv.setTextColor(r.getColor(R.color.linkage_black_transparent_85));
        tipTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        String tipStr = r.getString(R.string.linage_likely_community_tip);

        // An unknown id, or a family with a null or empty name, returns early. In that case no
        // dialog appears and positiveListener is never called, so callers get no signal either
        // way.
        LinkageCommunityExport family = LinkageManager.getInstance().findCommmunityById(mId);
        if (family == null || TextUtils.isEmpty(family.name)) {
            return;
        }
        // The family name is the template's only argument. Like showDeletedTip, this call formats
        // with the device default locale.
        tipStr = String.format(tipStr, family.name);
        tipTv.setText(tipStr);

        LinearLayout.LayoutParams tipLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        ViewSizeUtils sizeUtils = ViewSizeUtils.getInstance();
        tipLp.leftMargin = sizeUtils.getDesiredWidth(68);
        tipLp.rightMargin = sizeUtils.getDesiredWidth(68);
        tipLp.topMargin = sizeUtils.getDesiredWidth(54);
        tipLp.bottomMargin = sizeUtils.getDesiredWidth(80);
        linearLayout.addView(tipTv, tipLp);

        dialog.setContentView(linearLayout);
        dialog.setDialogRealHeight(ScreenUtil.dp2px(activity, 56) * 4);

        dialog.setButtonTextColor(r.getColorStateList(R.drawable.selector_text_blue_press_white));
        dialog.setPositiveButtonBg(R.drawable.selector_custom_dialog_right_btn_press_gray);
        dialog.setPositiveButton(r.getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (null != positiveListener) {
                    positiveListener.onPositiveClick();
                }
            }
        });
        dialog.setNegativeButtonBg(R.drawable.selector_custom_dialog_left_btn_press_gray);
        dialog.setNegativeButton(r.getString(R.string.common_cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 确定回调接口
     */
    public interface OnPositiveClickListener {
        /**
         * The single callback that the positive buttons invoke after their dialog is already
         * dismissed. Every method that takes one accepts null, and in that case the button only
         * closes the dialog.
         */
        public void onPositiveClick();
    }
}
