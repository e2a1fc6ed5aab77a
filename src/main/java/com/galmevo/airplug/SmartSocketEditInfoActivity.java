/*
 * Lets the user review a smart socket's nickname and, for a newly configured device, set its
 * password before opening SmartSocketMatchActivity, or, for an existing device, pick a different
 * match code from a list. onCreate reads the intent extras and looks up the device through
 * refreshDevInfo before choosing between two layouts, then binds views, gates the cloud-match
 * button on field watchers and, for a new device, waits up to ten seconds for a server connection.
 * Clicks flow through startPageToMatch, checkEditInput and prepareToMatchPage, which push the
 * nickname and password to CLib and start the match page. CLib events reaching CallbackHandler
 * refresh the shared DevInfo, update the code list and close the progress dialog opened by
 * matchCodeChange.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.AirPlugMatchCodeInfo;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CodeMatchState;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.CountDownTimer;
import com.ixnezo.utils.DevUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.TextInputWatcher;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.dialog.CustomProgressBarDialog;

public class SmartSocketEditInfoActivity extends BaseActivity {
    /**
     * Length of the server-connection wait in checkDevStatus; the countdown ticks every 1000 ms,
     * so the button shows roughly ten decreasing second counts before giving up.
     */
    private final long COUNTDOWN_TIME = 10 * 1000;
    /**
     * Starts as the intent's "dev_sn" extra but is replaced by dev.sn in initDataAndView before
     * being shown, so the displayed serial comes from the looked-up device.
     */
    private long dev_sn = 0;
    /**
     * Set when CLib reports SAE_CODE_MATCH_OK and cleared once a later UE_INFO_MODIFY shows a new
     * current code id, so the list is rebuilt from device data rather than from the click.
     */
    private boolean isCodeMatchSuccess = false;
    /**
     * True when onCreate picked the layout with panel-type options; checkCurrentScreenType reads
     * it so the page is not restarted into the layout it already shows.
     */
    private boolean isNoScreenStylePage = false;
    /**
     * Read from the intent; cleared in onDestroy and after checkCurrentScreenType restarts the
     * page, which also stops that method's polling loop.
     */
    private boolean isNewDev;
    /**
     * Delay after showing the loading popup before TimeOutHandler stops waiting for device version
     * info.
     */
    private static final int DEF_LOADING_TIME = 10 * 1000;
    /**
     * Tint for the panel-type option that is not selected; the selected one uses main_color.
     */
    private int colorNoFoucus;
    private int dev_handle;

    private DevInfo dev;
    /**
     * Selected panel type: 0 means the panel option, 1 the no-panel option, which makes
     * isNoScreenType true and sends begin-match to the control page instead.
     */
    private byte curPanType;
    /**
     * When true the name field is locked in initEditInputType and prepareToMatchPage does not send
     * the nickname.
     */
    private boolean isLongChangematch;

    private Button btnCloudMatch;
    private Button btnOtherWayMatch;
    private Button btnDonotMatch;
    private Button mBtnOk;
    private CountDownTimer cdTimer;
    /**
     * True while the checkDevStatus countdown runs; the field watchers and panel-type clicks then
     * leave the cloud-match button disabled and its countdown text untouched.
     */
    private boolean isConnectingServer;
    private RelativeLayout relInfoPage;
    /**
     * Whether the watched fields are all filled, as last reported by a watcher; the countdown uses
     * it to decide if the button may be re-enabled when the wait ends.
     */
    private boolean isEditInfoComplete;
    private LinearLayout lilMatchCodesContainer;
    private ListView listViewMatchCodes;
    private CodeListAdapter listAdapter;
    private TextView txtvHasScreen, txtvNoScreen;
    private ImageView imgvTypeHasScreenIcon, imgvTypeHasScreenConfirm;
    private ImageView imgvTypeNoScreenIcon, imgvTypeNoScreenConfirm;

    /**
     * 名称
     */
    private EditText etDevName;
    /**
     * 编码
     */
    private EditText etDevSn;

    private EditText etDevPwd;

    private EditText etDevPwdConfirm;

    /**
     * 进度条
     */
    private CustomProgressBarDialog cBarDialog;
    /**
     * Cached by setDevNicknameText and checkEditInput; prepareToMatchPage sends this value, so
     * checkEditInput must succeed first.
     */
    private String nickName;
    /**
     * Filled only by checkEditInput for a new device; forced to the fixed default when the device
     * cannot change its password.
     */
    private String password;
    private String pwdConfirm;
    /**
     * Chosen by clickBeginMatch (true) or clickOtherWayMatch (false) and passed to the match page
     * as "isCloudMatch".
     */
    private boolean isObjecCloudMatch;

    // 加载设备信息超时后刷新设备并关闭加载框
    private Handler TimeOutHandler = new Handler(new Handler.Callback() {
        // Runs when the message posted by onResume's loading runnable was not removed by
        // checkDevVersionValid or onPause within DEF_LOADING_TIME, so it ends the wait with
        // whatever device data is current.
        @Override
        public boolean handleMessage(Message msg) {
            refreshDevInfo();
            if (isNewDev) {
                // The password capability may differ after the refresh, so the password fields are
                // shown or hidden again before the popup closes.
                checkSupportPwd();
                dismissLoadingPop();
            }
            return true;
        }
    });

    /**
     * Begin-match with the cloud option; startPageToMatch validates input and may stop at the
     * default-password dialog.
     */
    public void clickBeginMatch() {
        startPageToMatch(true);
    }

    public void clickOtherWayMatch() {
        startPageToMatch(false);
    }

    /**
     * Skip path: for a new device the input must pass checkEditInput, the next page is opened,
     * then nickname and, when supported, password are sent and user info saved before closing; an
     * existing device just closes.
     */
    public void clickNextMatch() {
        if (isNewDev) {
            if (!checkEditInput()) {
                return;
            }

            swiToAirPlugTab();

            CLib.ClUserModifyNickname(dev_handle, nickName);
            if (dev.isSupportChangePwd()) {
                CLib.ClUserModifyPassword(dev_handle, password);
            }

            UserManager.sharedUserManager().saveAllUserInfo(SmartSocketEditInfoActivity.this);
        }

        finish();
    }

    /**
     * Picks the page after this one: nothing for a device whose version is too low, the no-panel
     * control page when that panel type is selected, otherwise AirPlugTabActivity with the handle
     * under key "handle".
     */
    private void swiToAirPlugTab() {
        if (dev.isDevVersionLow()) {
            return;
        }

        if (isNoScreenType()) {
            switchToNoScreenPage();
            return ;
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("handle", dev_handle);
        intent.putExtras(bundle);
        intent.setClass(this, AirPlugTabActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For a new device, back opens the follow-on page before closing instead of returning to
        // the previous screen; other devices get the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isNewDev) {
                swiToAirPlugTab();
                finish();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come first: isSupportSwitchType below reads isNewDev and dev, which this sets.
        getExtraData();

        colorNoFoucus = getResources().getColor(R.color.statu_pressed_deep);

        if (isSupportSwitchType()) {
            isNoScreenStylePage = true;
            setContentView(R.layout.smart_socket_edit_info_entry_new);
        } else {
            // The device may not report panel switching yet, so this polls and restarts the page
            // in the other layout if support appears.
            checkCurrentScreenType();
            setContentView(R.layout.smart_socket_edit_info_entry);
        }

        // Styles the button fields, so they must already be bound by initSubView when this line
        // runs.
        AppStyleManager.setBtnClickSelectorStyle(this, btnCloudMatch, btnDonotMatch, btnOtherWayMatch, mBtnOk);

        AppStyleManager.setEditTextStyle(this, etDevName, etDevSn, etDevPwd, etDevPwdConfirm);
        // initDataAndView may call finish() for a missing or offline device; the next two calls
        // still run afterwards.
        initDataAndView();
        setButtonEnableListener();
        // Starts the server-connection countdown for new devices; it runs after
        // setButtonEnableListener so the button it disables is not re-enabled by the watchers'
        // initial state.
        checkDevStatus();
    }

    private PopupWindow mPopLoading = null;
    private View view_bg;
    private boolean shownLoading = false;
    private Runnable pendingLoading;

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the loading popup at most once per page instance, and only when LAN info exists
        // but is not yet valid; with no LAN info there is no wait.
        if (isNewDev && !shownLoading) {
            if (dev != null && dev.la_info != null && !dev.la_info.is_valid) {
                // The runnable is kept in pendingLoading so onPause can cancel it; if cancelled
                // before running, shownLoading stays false and the next onResume schedules it
                // again.
                view_bg.postDelayed(pendingLoading = new Runnable() {
                    @Override
                    public void run() {
                        // With linkage unsupported nothing is shown and no timeout is armed, so
                        // shownLoading stays false.
                        if (ConfigUtils.is_support_linkage) {
                            showLoadingPop();
                            shownLoading = true;
                            TimeOutHandler.sendEmptyMessageDelayed(0, DEF_LOADING_TIME);
                        }
                    }
                }, 1000);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the pending popup, hides any shown one and drops the timeout so the timeout
        // handler cannot fire while the page is not in front.
        view_bg.removeCallbacks(pendingLoading);
        dismissLoadingPop();
        TimeOutHandler.removeMessages(0);
    }

    /**
     * Parses an integer code id from the edit_test field and asks to switch to it; input "12"
     * opens the confirmation for id 12, while empty or non-numeric text fails Integer.valueOf and
     * shows the toast.
     */
    public void testId(View view) {
        EditText editText = (EditText) findViewById(R.id.edit_test);
        String idInput = editText.getEditableText().toString();
        if (idInput == null) {
            AlertToast.showAlert(getApplicationContext(), "id没有输入");
            return ;
        }
        int codeId;
        try {
            codeId = Integer.valueOf(idInput);
        } catch (NumberFormatException e) {
            AlertToast.showAlert(getApplicationContext(), "id没有输入");
            return ;
        }
        showSwitchMatchCodeDialog(codeId);
    }

    @Override
    protected void initSubView() {
        super.initSubView();

        // view_bg and relInfoPage are the same root view; view_bg anchors the loading popup and
        // its postDelayed queue.
        view_bg = findViewById(R.id.rl_smart_socket_info_entry);
        lilMatchCodesContainer = (LinearLayout) findViewById(R.id.lil_code_match_container);
        listViewMatchCodes = (ListView) findViewById(R.id.list_match_code);

        this.etDevSn = (EditText) findViewById(R.id.edit_socket_sn);
        this.etDevName = (EditText) findViewById(R.id.edit_socket_name);
        this.etDevPwd = (EditText) findViewById(R.id.edit_socket_pwd);
        this.etDevPwdConfirm = (EditText) findViewById(R.id.edit_socket_pwd_confirm);

        this.relInfoPage = (RelativeLayout) findViewById(R.id.rl_smart_socket_info_entry);

        btnCloudMatch = (Button) findViewById(R.id.btn_begin_match);
        btnOtherWayMatch = (Button) findViewById(R.id.btn_otherway_match);
        btnDonotMatch = (Button) findViewById(R.id.btn_pass_and_next_match);
        mBtnOk = (Button) findViewById(R.id.btn_linkage_ok);

        setSubViewOnClickListener(btnCloudMatch);
        setSubViewOnClickListener(btnOtherWayMatch);
        setSubViewOnClickListener(btnDonotMatch);
        setSubViewOnClickListener(mBtnOk);

        // The panel-type views exist only in the new layout, which onCreate chose by the same
        // test; txtvHasScreen and the image views stay null otherwise, so setSwitchTypeView must
        // not run then.
        if (isSupportSwitchType()) {
            txtvHasScreen = (TextView) findViewById(R.id.txtv_has_screen_type);
            txtvNoScreen = (TextView) findViewById(R.id.txtv_no_screen_type);
            imgvTypeHasScreenIcon = (ImageView) findViewById(R.id.img_type1_icon);
            imgvTypeHasScreenConfirm = (ImageView) findViewById(R.id.img_type1_confirm);
            imgvTypeNoScreenIcon = (ImageView) findViewById(R.id.img_type2_icon);
            imgvTypeNoScreenConfirm = (ImageView) findViewById(R.id.img_type2_confirm);

            setSubViewOnClickListener(findViewById(R.id.rel_type_has_screen_type));
            setSubViewOnClickListener(findViewById(R.id.rel_type_no_screen_type));

            // 默认有面板
            curPanType = 0;
            // Also sends the default panel type to the device through AcSetPanelType, not just the
            // view state.
            setSwitchTypeView(curPanType);

            // Overrides the tints just set so both confirm marks use main_color until the next
            // setSwitchTypeView call; the no-panel mark is hidden anyway.
            imgvTypeHasScreenConfirm.setColorFilter(main_color);
            imgvTypeNoScreenConfirm.setColorFilter(main_color);

            // Each confirm mark gets its own white oval ring from getGradientDrawable.
            imgvTypeHasScreenConfirm.setBackgroundDrawable(getGradientDrawable(main_color));
            imgvTypeNoScreenConfirm.setBackgroundDrawable(getGradientDrawable(main_color));
        }

        setCloudMatchBtnTxt();

        // A device that cannot change its password gets the fixed default filled in and both
        // password fields hidden, so validation never asks the user for one.
        if (dev != null && !dev.isSupportChangePwd()) {
            etDevPwd.setText("123456");
            etDevPwd.setVisibility(View.GONE);
            etDevPwdConfirm.setVisibility(View.GONE);
        }

        // Lets the name and password fields take typed text; checkDevStatus may turn this off
        // during its countdown.
        setNicknameAndPwdInputType(true);
    }
    
    /**
     * Re-applies password field visibility from the latest DevInfo; called after refreshes, since
     * the capability flag is read from whatever DevInfo refreshDevInfo last stored.
     */
    private void checkSupportPwd() {
    	if (dev != null) {
    		if (dev.isSupportChangePwd()) {
        		etDevPwd.setVisibility(View.VISIBLE);
        		etDevPwdConfirm.setVisibility(View.VISIBLE);
        	} else {
        		etDevPwd.setVisibility(View.GONE);
        		etDevPwdConfirm.setVisibility(View.GONE);
        	}
		}
    }

    /**
     * Builds a white oval with a one-density-unit stroke in the given color; the width is
     * truncated to int, so density 2.75 gives a 2 px ring.
     */
    private GradientDrawable getGradientDrawable(int main_color) {
        GradientDrawable shapeRed = new GradientDrawable();
        shapeRed.setShape(GradientDrawable.OVAL);
        shapeRed.setStroke((int) (SystemInfo.getInstance().density * 1.0F), main_color);
        shapeRed.setColor(Color.WHITE);
        return shapeRed;
    }

    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);
        // Refreshes first so isNoScreenType and the capability checks in the click paths use
        // current device data.
        refreshDevInfo();
        int id = view.getId();
        if (id == R.id.btn_begin_match) {
            // With the no-panel type selected, begin-match opens the control page and closes this
            // one; switchToNoScreenPage opens nothing for an existing device, so that case just
            // closes.
            if (isNoScreenType()) {
                switchToNoScreenPage();
                finish();
            } else {
                clickBeginMatch();
            }
        } else if (id == R.id.btn_otherway_match) {
            clickOtherWayMatch();
        } else if (id == R.id.btn_pass_and_next_match) {
            clickNextMatch();
        } else if (id == R.id.rel_type_has_screen_type) {
            // Clicking the already selected option does nothing, avoiding a repeated
            // AcSetPanelType call.
            if (curPanType != 0) {
                setSwitchTypeView((byte)0);
                // During the countdown the button text shows the remaining seconds, so the label
                // is left for setOriginalState to restore.
                if (!isConnectingServer)
                    setCloudMatchBtnTxt();
            }
        } else if (id == R.id.rel_type_no_screen_type) {
            if (curPanType != 1) {
                setSwitchTypeView((byte)1);
                if (!isConnectingServer)
                    setCloudMatchBtnTxt();
            }
        } else if (id == R.id.btn_linkage_ok) {
            clickNextMatch();
        }
    }

    /**
     * Acts only for a new device: asks the device to refresh its key info, then opens the control
     * page with the handle and the new-device flag.
     */
    private void switchToNoScreenPage() {
        if (isNewDev) {
            if ((dev != null) && (dev.airPlug != null)) {
                dev.airPlug.AcRefreshKeyInfo();
            }
            Bundle bundle = new Bundle();
            bundle.putInt("handle", dev_handle);
            bundle.putBoolean("isNewDev", isNewDev);
            UIHelper.showAirPlugControlPage(this, bundle);
        }
    }

    @Override
    protected void onBackBtnClick() {
        // Same hand-off as the hardware back key in onKeyDown, before the base class handles the
        // toolbar back.
        if (isNewDev) {
            swiToAirPlugTab();
        }

        super.onBackBtnClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its callbacks no longer touch this page's views after
        // destruction.
        if (cdTimer != null) {
            cdTimer.cancel();
        }
        // Makes the checkCurrentScreenType runnable stop reposting itself, since it only continues
        // while isNewDev is true.
        isNewDev = false;
    }

    /**
     * Stores the type, pushes it to the device and recolors both options; for type 1 the no-panel
     * text and icons take main_color, the panel ones colorNoFoucus, and only the no-panel confirm
     * mark is visible.
     */
    private void setSwitchTypeView(byte curType) {
        curPanType = curType;
        if (dev != null && dev.airPlug != null) {
            // The return code is only logged; a non-zero result does not roll back curPanType or
            // the views.
            int ret = dev.airPlug.AcSetPanelType(curPanType);
            Log.Activity.d("设置面板类型 ret=" + ret);
        }

        int color = this.main_color;
        int color2 = this.colorNoFoucus;
        // 有面板
        int vis1 = View.VISIBLE, vis2 = View.GONE;
        if (curType == 1) {
            color = colorNoFoucus;
            color2 = this.main_color;
            vis1 = View.GONE;
            vis2 = View.VISIBLE;
        }

        txtvHasScreen.setTextColor(color);
        imgvTypeHasScreenConfirm.setColorFilter(color);
        imgvTypeHasScreenIcon.setColorFilter(color);
        txtvNoScreen.setTextColor(color2);
        imgvTypeNoScreenConfirm.setColorFilter(color2);
        imgvTypeNoScreenIcon.setColorFilter(color2);

        imgvTypeHasScreenConfirm.setVisibility(vis1);
        imgvTypeNoScreenConfirm.setVisibility(vis2);
    }

    /**
     * 设置匹配按钮是否可用
     */
    private void setButtonEnableListener() {
        //依次为：密码输入状态、编码输入状态、名称输入状态
        btnCloudMatch.setTag(R.string.tag_id1, false);
        // The three tags record, per field, whether its watcher last reported it satisfied; each
        // watcher reads the other tags before writing its own, so the button reflects all fields
        // after any edit.
        btnCloudMatch.setTag(R.string.tag_id2, false);
        btnCloudMatch.setTag(R.string.tag_id3, false);
        // Starts disabled; a watcher enables it only when its own field and the others it checks
        // are satisfied and no countdown is running.
        btnCloudMatch.setEnabled(false);
        // 密码
        TextInputWatcher.TextListener pwdListener = new TextInputWatcher.TextListener() {
            @Override
            public void txtChangeListener(boolean has_content) {
                // The watcher's argument is treated inverted: a false has_content counts as this
                // field satisfied, and the negation is what gets stored in the tag below.
                if (!has_content && (Boolean) btnCloudMatch.getTag(R.string.tag_id2) &&
                        (Boolean) btnCloudMatch.getTag(R.string.tag_id3)) {
                    isEditInfoComplete = true;
                    // While connecting, completeness is still recorded so the countdown's
                    // setOriginalState can enable the button when the wait ends.
                    if (!isConnectingServer) {
                        btnCloudMatch.setEnabled(true);
                    }
                } else {
                    isEditInfoComplete = false;
                    btnCloudMatch.setEnabled(false);
                }
                btnCloudMatch.setTag(R.string.tag_id1, !has_content);
            }
        };

        // 编码
        TextInputWatcher.TextListener snListener = new TextInputWatcher.TextListener() {
            @Override
            public void txtChangeListener(boolean has_content) {
                if (!has_content && (Boolean) btnCloudMatch.getTag(R.string.tag_id1) &&
                        (Boolean) btnCloudMatch.getTag(R.string.tag_id3)) {
                    isEditInfoComplete = true;
                    if (!isConnectingServer) {
                        btnCloudMatch.setEnabled(true);
                    }
                } else {
                    isEditInfoComplete = false;
                    btnCloudMatch.setEnabled(false);
                }
                btnCloudMatch.setTag(R.string.tag_id2, !has_content);
            }
        };
        // 名称
        TextInputWatcher.TextListener nameListener = new TextInputWatcher.TextListener() {
            @Override
            public void txtChangeListener(boolean has_content) {
                // Unlike the others, the name watcher requires the serial tag only when the device
                // supports password change, and when that inner test fails it leaves
                // isEditInfoComplete and the button as they were.
                if (!has_content && (Boolean) btnCloudMatch.getTag(R.string.tag_id1)) {
                    if (!dev.isSupportChangePwd() || (Boolean) btnCloudMatch.getTag(R.string.tag_id2)) {
                        isEditInfoComplete = true;
                        if (!isConnectingServer) {
                            btnCloudMatch.setEnabled(true);
                        }
                    }
                } else {
                    isEditInfoComplete = false;
                    btnCloudMatch.setEnabled(false);
                }
                btnCloudMatch.setTag(R.string.tag_id3, !has_content);
            }
        };
        // The confirm-password field has no watcher, so it never affects the button; mismatches
        // are caught later by checkEditInput.
        etDevSn.addTextChangedListener(new TextInputWatcher(etDevSn).setTextInputListener(snListener));
        etDevName.addTextChangedListener(new TextInputWatcher(etDevName).setTextInputListener(nameListener));
        etDevPwd.addTextChangedListener(new TextInputWatcher(etDevPwd).setTextInputListener(pwdListener));
    }

    /**
     * 获取传过来的值
     */
    private void getExtraData() {
        Intent intent = getIntent();
        // Missing extras default to handle 0, serial 0 and both flags false, so an absent
        // "is_new_config_dev" treats the device as existing.
        dev_handle = intent.getIntExtra("dev_handle", 0);
        dev_sn = intent.getLongExtra("dev_sn", 0);
        isNewDev = intent.getBooleanExtra("is_new_config_dev", false);
        isLongChangematch = intent.getBooleanExtra("isLongChangematch", false);
        
        // Looks up dev now so onCreate can choose the layout and initSubView can read password
        // capability.
        refreshDevInfo();
    }

    /**
     *
     * @Desc:初始化数据和UI显示
     */
    private void initDataAndView() {
        setTitleVisibility(true);
        setTitle(getString(R.string.socket_edit));

        // Skip and password fields are offered only while configuring a new device; existing
        // devices can only edit the name and pick a code.
        if (isNewDev) {
            btnDonotMatch.setVisibility(View.VISIBLE);
            etDevPwd.setVisibility(View.VISIBLE);
            etDevPwdConfirm.setVisibility(View.VISIBLE);
        } else {
            // 将跳过按钮隐藏，不给用户选择权
            btnDonotMatch.setVisibility(View.GONE);
            etDevPwd.setVisibility(View.GONE);
            etDevPwdConfirm.setVisibility(View.GONE);
        }
        
        // Applied after the block above so a device without password change keeps its password
        // fields hidden even when new.
        if (dev != null && !dev.isSupportChangePwd()) {
            etDevPwd.setText("123456");
            etDevPwd.setVisibility(View.GONE);
            etDevPwdConfirm.setVisibility(View.GONE);
        }

        // Without device data the page cannot work, so it shows a parameter error and closes.
        if (dev == null || dev.airPlug == null) {
            AlertToast.showAlertCenter(SmartSocketEditInfoActivity.this,
                    SmartSocketEditInfoActivity.this.getString(R.string.error_param));
            Log.CLib.e("SmartSocketEditInfoActivity---> devInfo==null");
            finish();
            return;
        }
        if (!this.dev.is_online) {
            AlertToast.showAlertCenter(SmartSocketEditInfoActivity.this,
                    SmartSocketEditInfoActivity.this.getString(R.string.sys_dev_offline));
            finish();
            return;
        }
        this.dev_sn = dev.sn;

        // Existing devices with known match codes get the code list, with the device's current
        // code id marking the selected row.
        if (!isNewDev && dev.airPlug.code_infos != null) {
            lilMatchCodesContainer.setVisibility(View.VISIBLE);
            listAdapter = new CodeListAdapter();
            listAdapter.setData(dev.airPlug.code_infos, dev.airPlug.current_code_id);
            listViewMatchCodes.setAdapter(listAdapter);
        } else {
            lilMatchCodesContainer.setVisibility(View.GONE);
        }

        setDevNicknameText(dev);
        setDevSnText(dev_sn);

        // A new device that supports password change starts with an empty password so the user
        // must type one; otherwise the fixed default is used.
        if (isNewDev) {
            etDevPwd.setText("");
            //如果不支持密码，则输入固定密码
            if (!dev.isSupportChangePwd()) {
                etDevPwd.setText("123456");
            }
        } else {
            etDevPwd.setText("123456");
        }

        // Caps the name length with the library's limit when CLib info and its limit block are
        // available; otherwise no length cap is added here.
        if (ConfigUtils.getCLibInfo() != null && ConfigUtils.getCLibInfo().limit != null) {
            etDevName.addTextChangedListener(new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_user_name_len));
        }
        
        // The serial is display-only: no keyboard and no focus.
        etDevSn.setInputType(InputType.TYPE_NULL);
        etDevSn.setEnabled(false);

        initEditInputType();
        setPageHideSoftWare();
    }

    /**
     * Phone users look the device up directly by handle; others find the user by handle, take its
     * master device and attach LAN info by serial. If no user matches, dev keeps its previous
     * value, which is null on the first call.
     */
    private void refreshDevInfo() {
        UserInfo user;
        if (isPhoneUser) {
            dev = CLib.DevLookup(dev_handle);
        } else {
            user = UserManager.sharedUserManager().findUserByHandle(dev_handle);
            if (user != null) {
                dev = user.getMasterDeviceInfo();
                if (dev != null) {
                    // Only this branch refreshes la_info; onResume reads it to decide whether to
                    // show the loading popup.
                    dev.la_info = DevUtils.getLanDevInfo(dev.sn);
                    Log.Activity.d("dev.sn:" + dev.sn);
                    if (dev.la_info != null) {
                        Log.Activity.d("dev.la_info.is_valid:" + dev.la_info.is_valid);
                        Log.Activity.d("dev.la_info.is_la_new:" + dev.la_info.is_la_new);
                    } else {
                        Log.Activity.w("dev.la_info null");
                    }

                    if (dev.com_udp_info != null) {
                        Log.Activity.d("dev.com_udp_info.has_recv_flag_pkt:" + dev.com_udp_info.has_recv_flag_pkt);
                        Log.Activity.d("dev.com_udp_info.is_support_la:" + dev.com_udp_info.is_support_la);
                    } else {
                        Log.Activity.w("dev.com_udp_info null");
                    }
                }
            }
        }
    }

    /**
     * True only for a new device whose plug reports panel-type switching; decides the layout and
     * whether checkCurrentScreenType restarts the page.
     */
    private boolean isSupportSwitchType() {
        if (isNewDev && (dev != null) && (dev.airPlug != null) && (dev.airPlug.is_support_switch_pan)) {
            return true;
        }

        return false;
    }

    /**
     * Unlike isSupportSwitchType this does not check isNewDev, so it depends only on switch
     * support and curPanType being 1.
     */
    private boolean isNoScreenType() {
        if (dev != null && dev.airPlug != null && dev.airPlug.is_support_switch_pan &&
                curPanType == 1) {
            return true;
        }

        return false;
    }

    private void showProgressBar() {
        // Created on first use and kept; outside touches do not dismiss it, so it stays until a
        // code-match callback dismisses it.
        if (cBarDialog == null) {
            cBarDialog = new CustomProgressBarDialog(this);
            cBarDialog.setCanceledOnTouchOutside(false);
        }
        cBarDialog.show();
    }

    private void dissmissProgressBar() {
        if (cBarDialog != null) {
            cBarDialog.dismiss();
        }
    }

    private void checkDevStatus() {
        // Only new devices wait for the server; existing devices keep the button state set by the
        // watchers.
        if (!isNewDev) {
            return;
        }
        // When already connected no countdown starts and the name and password fields stay
        // editable.
        if (!isConnectServer()) {
            btnCloudMatch.setEnabled(false);
            isConnectingServer = true;
            // The null check keeps a single timer per page; once created it is not restarted here.
            if (cdTimer == null) {
                cdTimer = new CountDownTimer(COUNTDOWN_TIME, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Shows whole seconds left using integer division, so 7400 ms remaining
                        // displays as 7.
                        btnCloudMatch.setText(String.format(getString(R.string.edit_connect_server), String.valueOf(millisUntilFinished / 1000)));
                        // Ends the wait early as soon as the device reports a non-zero online
                        // time.
                        if (isConnectServer()) {
                            setOriginalState();
                            cdTimer.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        setOriginalState();
                        // Runs when the full ten seconds pass without a connection; input is
                        // restored but the user is told the connection is poor.
                        AlertToast.showAlertCenter(SmartSocketEditInfoActivity.this, getString(R.string.v3_edit_page_poor_connect));
                    }

                    // Restores the page after the wait: typing allowed again, button enabled only
                    // when the fields were reported complete, and the normal label restored.
                    public void setOriginalState() {
                        isConnectingServer = false;
                        setNicknameAndPwdInputType(true);
                        btnCloudMatch.setEnabled(isEditInfoComplete);
                        setCloudMatchBtnTxt();
                    }
                };
                cdTimer.start();
                setNicknameAndPwdInputType(false);
            }
        }
    }

    /**
     * The label names the control page when the no-panel type is selected, otherwise the cloud
     * analysis action.
     */
    private void setCloudMatchBtnTxt() {
        if (isNoScreenType()) {
            btnCloudMatch.setText(getString(R.string.airplug_learn_key_to_control_page));
        } else {
            btnCloudMatch.setText(R.string.cloud_analysis);
        }
    }

    private void setNicknameAndPwdInputType(boolean has_input) {
        // TYPE_NULL stops keyboard input; the confirm-password field is not switched here.
        int type = has_input ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_NULL;
        etDevName.setInputType(type);
        etDevPwd.setInputType(type);
    }
    
    /**
     * Connected means the slave status lookup returns data with a non-zero onlinetime; a null
     * lookup or zero time counts as not connected.
     */
    private boolean isConnectServer() {
        boolean result = false;
        SlaveStatInfo sInfo = CLib.clLookupSlaveStatInfo(dev_handle);
        if (sInfo != null) {
            if (sInfo.onlinetime != 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 是否要修改默认密码的弹框
     */
    private void showDefaultPwdConfirDialog() {
        // Offered when a new device would keep the default password: one button continues matching
        // with it, the other clears the fields so the user can enter a new one. Dismissing by
        // outside touch or back leaves the user on this page.
        final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(this);
        cDialog.setCancelable(true);
        cDialog.setTitle(getString(R.string.smart_config_mode_change));
        cDialog.setMsg(getString(R.string.smart_socket_defaut_pwd_msg));
        cDialog.setCanceledOnTouchOutside(true);

        cDialog.setPositiveButton(getString(R.string.eplug_modinfo_dialog_no), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击“不,继续匹配”
                prepareToMatchPage();
                cDialog.dismiss();
            }
        });

        cDialog.setNegativeButton(getString(R.string.eplug_modinfo_dialog_yes), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击“是,去修改”
                cDialog.dismiss();
                // For a device that cannot change its password the field is refilled with the
                // default instead of cleared, and focus still moves to it.
                if (!dev.isSupportChangePwd()) {
                    etDevPwd.setText("123456");
                } else {
                    etDevPwd.setText("");
                    etDevPwdConfirm.setText("");
                }
                etDevPwd.setFocusableInTouchMode(true);
                etDevPwd.requestFocus();
            }
        });

        cDialog.show();
    }

    public void showSwitchMatchCodeDialog(final int code_id) {
        // Asks before resetting the match code, since matchCodeChange sends the change to the
        // device at once.
        CustomSlidDialog msgDialog = CustomSlidDialog.msgDialog(this);
        final CustomSlidDialog finalMsgDialog = msgDialog;
        msgDialog.setTitle(null);
        msgDialog.setMsg(getString(R.string.confirm_change_code));

        msgDialog.setPositiveButton(getString(R.string.common_ok),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finalMsgDialog.dismiss();
                        // Dismisses first so the progress dialog shown by matchCodeChange is not
                        // stacked under this one.
                        matchCodeChange(code_id);
                    }
                });

        msgDialog.setNegativeButton(getString(R.string.common_cancle),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finalMsgDialog.dismiss();
                    }
                });
        msgDialog.show();
    }

    /**
     * @Desc:如果设备没有名称，则使用默认名称，否则直接使用设备的名称。
     */
    private void setDevNicknameText(DevInfo d) {
        // Stores the chosen name in nickName as well as showing it; a null or empty device
        // nickname falls back to the default name string.
        this.nickName = getString(R.string.smart_socket_default_name);
        if (d != null && (d.nickname != null) && !d.nickname.equals("")) {
            this.nickName = d.nickname;
        }
        etDevName.setText(this.nickName);
    }
    
    /**
     * @Desc:格式化显示sn
     */
    private void setDevSnText(long sn) {
        // A null or empty formatting result is replaced by "unknown device" so the field is never
        // blank.
        String formated = MyUtils.formatSnShow(sn);
        if ((formated == null) || formated.equals("")) {
            formated = "unknown device";
        }
        etDevSn.setText(formated);
    }

    private void initEditInputType() {
        // In long-change mode the name cannot be edited at all, which matches prepareToMatchPage
        // not sending it.
        if (isLongChangematch) {
            etDevName.setInputType(InputType.TYPE_NULL);
            etDevName.setEnabled(false);
        } else {
            etDevName.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override
                public void afterTextChanged(Editable s) {
                    // Scans from the end toward the start so removing a newline does not shift
                    // characters not yet checked; "ab\ncd" becomes "abcd". The edit triggers this
                    // watcher again, and that pass finds no newline.
                    int curlen = s.length();
                    while (curlen > 0) {
                        String temp = s.subSequence(curlen - 1, curlen).toString();
                        if (temp.equals("\n")) {
                            s.replace(curlen - 1, curlen, "");
                            hideSoftware();
                        }
                        curlen--;
                    }
                }
            });
            // The password field is filtered only for new devices, the only case where it is shown
            // for input.
            if (isNewDev) {
                etDevPwd.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override
                    public void afterTextChanged(Editable s) {
                        int curlen = s.length();
                        while (curlen > 0) {
                            String temp = s.subSequence(curlen - 1, curlen).toString();
                            if (temp.equals("\n")) {
                                s.replace(curlen - 1, curlen, "");
                                hideSoftware();
                            }
                            curlen--;
                        }
                    }
                });
            }
        }
    }

    /**
     *
     * @Desc:开始判断到匹配界面
     * @param isObjecCloudMatch 云匹配 或是 其他方式匹配
     */
    private void startPageToMatch(boolean isObjecCloudMatch) {
        // Stored before validation so the default-password dialog's continue button still passes
        // the right match type.
        this.isObjecCloudMatch = isObjecCloudMatch;
        hideSoftware();
        if (!checkEditInput()) {
            return;
        }

        // A new device keeping the default password, while able to change it, is asked first; the
        // dialog's continue button calls prepareToMatchPage itself.
        if (isNewDev && "123456".equals(this.password)) {
        	if (dev.isSupportChangePwd()) {
        		// 如果是新配网设备，并且密码是默认密码，且支持修改密码，则弹框提示修改
                showDefaultPwdConfirDialog();
                return;
			}
        }
        
        prepareToMatchPage();
    }
    
    private void prepareToMatchPage() {
    	// Sends the nickname unless it is locked; the password is sent and user info saved only
    	// for a new device, and this page stays open under the match page.
    	if (!isLongChangematch) {
			CLib.ClUserModifyNickname(dev_handle, this.nickName);
		}
        
        if (isNewDev) {
        	if (dev != null && dev.isSupportChangePwd()) {
        		CLib.ClUserModifyPassword(dev_handle, this.password);
			}
            UserManager.sharedUserManager().saveAllUserInfo(SmartSocketEditInfoActivity.this);
        }
        gotoMatchPage();
    }

    /**
     *
     * @Desc:检查输入
     * @return true：通过 false：不通过
     */
    private boolean checkEditInput() {
        //名称输入检查
        String nickName = etDevName.getText().toString();
        // The local nickName shadows the field and is copied to it only after this check passes.
        if (nickName == null || nickName.equals("")) {
            AlertToast.showAlertCenter(this, getString(R.string.sys_settings_nickname_desp));
            return false;
        }
        this.nickName = nickName;

        // 密码输入检查
        if (!isNewDev) {
            return true;
        }
        this.password = etDevPwd.getText().toString();
        pwdConfirm = etDevPwdConfirm.getText().toString();
        
        // Forcing the default here means a device without password change skips all password
        // checks below.
        if (!dev.isSupportChangePwd()) {
        	this.password = "123456";
		}
        
        if (dev.isSupportChangePwd()) {
            if ((this.password == null) || this.password.equals("")) {
                AlertToast.showAlertCenter(this, getString(R.string.smart_sorket_default_pwd));
                return false;
            }
            
            //再次输入确认密码检查
            if (TextUtils.isEmpty(pwdConfirm)) {
                AlertToast.showAlertCenter(SmartSocketEditInfoActivity.this, SmartSocketEditInfoActivity.this.getString(R.string.layout_change_confirmpwd));
                return false;
            }
            // Compared only after both are known non-empty, so an empty confirmation gets its own
            // message.
            if (!pwdConfirm.equals(password)) {
                AlertToast.showAlertCenter(SmartSocketEditInfoActivity.this, getString(R.string.info_changepwd_notsame));
                return false;
            }
		}

        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap outside any consuming view hides the keyboard; the event still reaches the default
        // handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            hideSoftware();
        }
        return super.onTouchEvent(event);
    }

    private void gotoMatchPage() {
        // Passes the handle under "dev_handle" and the new-device flag under "is_new_config_dev",
        // matching the keys getExtraData reads here.
        Intent intent = new Intent(this, SmartSocketMatchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCloudMatch", isObjecCloudMatch);
        bundle.putInt("dev_handle", dev_handle);
        bundle.putBoolean("is_new_config_dev", isNewDev);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
    }

    private void setPageHideSoftWare() {
        // Consuming ACTION_DOWN makes the root receive the rest of the gesture; later events call
        // performClick and are not consumed.
        relInfoPage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideSoftware();
                    return true;
                }
                view.performClick();
                return false;
            }
        });
    }

    /**
     *
     * @Desc:收起键盘
     */
    private void hideSoftware() {
        // The keyboard is hidden through the focused view's window token; with no focused view or
        // token nothing happens.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if ((this.getCurrentFocus() != null) && (this.getCurrentFocus().getWindowToken() != null) && (imm != null)) {
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void matchCodeChange(int codeId) {
        // A non-zero return is shown as an error; zero opens the progress dialog, which
        // CallbackHandler closes on the match result events.
        int ret = dev.airPlug.SaAirResetMatchCode(codeId);
        if (ret != 0) {
            CLib.showRSErro(getBaseContext(), ret);
        } else {
            showProgressBar();
        }
    }

    private void checkCurrentScreenType() {
        // Polls every 500 ms while the page is for a new device; once the device reports panel
        // switching and the page is visible, it restarts into the panel layout and clears
        // isNewDev, which ends the loop.
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isNewDev) {
                    refreshDevInfo();
                    if (!isNoScreenStylePage && isSupportSwitchType() && isPageVisible) {
                        startSelfActivity();
                        isNewDev = false;
                    } else {
                        myHandler.postDelayed(this, 500);
                    }
                }
            }
        }, 500);
    }

    /**
     * Lists the device's match codes and marks the row whose c_id equals the current code id;
     * setData must be called with a non-null array before the adapter is attached, since getCount
     * reads its length.
     */
    private class CodeListAdapter extends BaseAdapter {

        private LayoutInflater inflater = getLayoutInflater();
        private AirPlugMatchCodeInfo[] infos;
        private int curId;

        public void setData(AirPlugMatchCodeInfo[] infos, int cur_id) {
            this.infos = infos;
            this.curId = cur_id;
        }

        public int getCurrentCodeId() {
            return this.curId;
        }

        @Override
        public int getCount() {
            return infos.length;
        }

        @Override
        public Object getItem(int i) {
            return infos[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            CodeListHolder holder;
            // Rows are reused through the holder stored in the view's tag, so only new rows
            // inflate a layout.
            if (view == null) {
                holder = new CodeListHolder(inflater);
            } else {
                holder = (CodeListHolder) view.getTag();
            }

            if (infos[position].c_id == curId) {
                holder.imgvSelected.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the mark's space, so rows stay aligned whether
                // selected or not.
                holder.imgvSelected.setVisibility(View.INVISIBLE);
            }

            holder.setView(infos[position]);
            // The click listener is replaced on every bind so a reused row always acts on its
            // current position.
            addListItemListener(holder, position);

            return holder.bar;
        }

        private void addListItemListener(CodeListHolder holder, final int position) {
            holder.bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int c_id = infos[position].c_id;
                    // Clicking the selected code does nothing; any other code asks for
                    // confirmation before switching.
                    if (curId != c_id) {
                        showSwitchMatchCodeDialog(c_id);
                    }
                }
            });
        }
    }

    private boolean checkDevVersionValid() {
        // Returns false while the device has not reported a valid version, leaving the loading
        // wait in place.
        if (dev == null || !dev.dev_ver_is_valid) {
            return false;
        }

        // Version info arrived, so the loading timeout and popup are no longer needed.
        TimeOutHandler.removeMessages(0);
        dismissLoadingPop();

        // A too-old device gets a different title and only the OK button, which runs
        // clickNextMatch; all match options and the code list are hidden.
        if (dev.dev_ver_is_too_low) {
            setTitle(getString(R.string.e_plug_info_title));
            mBtnOk.setVisibility(View.VISIBLE);
            lilMatchCodesContainer.setVisibility(View.GONE);
            listViewMatchCodes.setVisibility(View.GONE);
            btnCloudMatch.setVisibility(View.GONE);
            btnOtherWayMatch.setVisibility(View.GONE);
            btnDonotMatch.setVisibility(View.GONE);
        } else {
            setTitle(getString(R.string.socket_edit));
        }
        return true;
    }
    
    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);
        switch (event) {
            case CLib.UE_INFO_MODIFY:
            	refreshDevInfo();
            	// For a new device each info update may bring password capability or version data,
            	// so both are re-applied.
            	if (isNewDev) {
            		checkSupportPwd();
            		checkDevVersionValid();
            	}

            	// The list is rebuilt only after a successful match and once the reported current
            	// id differs from the adapter's; if the first update still shows id 3 after
            	// switching to 7, the flag stays set until an update shows 7.
            	if (!isNewDev && isCodeMatchSuccess) {
            		if (dev != null && dev.airPlug != null && dev.airPlug.code_infos != null && listAdapter != null
                            && dev.airPlug.current_code_id != listAdapter.getCurrentCodeId()) {
                        listAdapter.setData(dev.airPlug.code_infos, dev.airPlug.current_code_id);
                        listAdapter.notifyDataSetChanged();
                        isCodeMatchSuccess = false;
                    }
            	}
                break;

            case CLib.SAE_CODE_MATCH_OK:
                // The list itself is not changed here; it waits for the UE_INFO_MODIFY that
                // carries the new current code id.
                isCodeMatchSuccess = true;
                refreshDevInfo();
                dissmissProgressBar();
                AlertToast.showAlertCenter(getBaseContext(), getString(R.string.match_success_title));
                break;

            case CLib.SAE_CODE_MATCH_START_FAILED:
            case CLib.SAE_CODE_MATCH_STOP_FAILED:
            case CLib.SAE_CODE_MATCH_FAILED:
                isCodeMatchSuccess = false;
                // The detailed match state is read from CLib so SmartSocketMatchActivity's shared
                // formatter can show the specific failure.
                CodeMatchState state = CLib.ClGetCodeMatchState(dev_handle);
                dissmissProgressBar();
                SmartSocketMatchActivity.showMatchErrorMsg(getBaseContext(), state);
                break;
        }
    }

    private void showLoadingPop() {
        // The popup view is inflated and the PopupWindow built only when none exists;
        // dismissLoadingPop drops it, so each show after a dismiss builds a new one.
        if (mPopLoading == null) {
            View v = getLayout(R.layout.pop_loading);
            TextView mTextLoading = (TextView)v.findViewById(R.id.TextView_pop_loading_text);
            mTextLoading.setText(R.string.linage_loading_dev_info);
            // The popup is MATCH_PARENT by MATCH_PARENT, so it fills the parent. It is created without focus.
            mPopLoading = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        }

        // Skips re-showing a popup already on screen; it is centered over view_bg.
        if ((mPopLoading != null) && (!mPopLoading.isShowing())) {
            mPopLoading.showAtLocation(view_bg, Gravity.CENTER, 0, 0);
        }
    }

    private void dismissLoadingPop() {
        if (mPopLoading != null && mPopLoading.isShowing()) {
            try {
                mPopLoading.dismiss();
                // Clearing the reference lets the next showLoadingPop build a fresh popup; an
                // exception during dismiss is only printed, and the reference is then kept.
                mPopLoading = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds one inflated code-list row and its child views; the holder stores itself as the row's
     * tag so CodeListAdapter.getView can reuse it.
     */
    private class CodeListHolder {

        public View bar;
        public TextView txtvTitle;
        public TextView txtvModeDesc;
        public ImageView imgvSelected;

        public CodeListHolder(LayoutInflater inflater) {
            bar = inflater.inflate(R.layout.liststyle_match_codes, null);
            txtvTitle = (TextView)bar.findViewById(R.id.txtv_title);
            txtvModeDesc = (TextView) bar.findViewById(R.id.txtv_desc);
            imgvSelected = (ImageView) bar.findViewById(R.id.imgv_selected);

            // Description text and the selection mark take the app's main color when the row is
            // created.
            txtvModeDesc.setTextColor(main_color);
            imgvSelected.setColorFilter(main_color);
            bar.setTag(this);
        }

        public void setView(AirPlugMatchCodeInfo code_info) {
            if (code_info != null) {
                // The title is the code id label followed by the number, so c_id 12 shows the
                // label then 12; a null info leaves the row's previous text.
                StringBuffer strTitle = new StringBuffer().append(
                        getString(R.string.code_info_id)).append(code_info.c_id);
                txtvTitle.setText(strTitle);
                txtvModeDesc.setText(code_info.getCodeInfoString(
                        SmartSocketEditInfoActivity.this.getBaseContext()));
            }

        }
    }
}
