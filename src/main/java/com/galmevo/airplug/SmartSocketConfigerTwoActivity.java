/*
 * Runs a phone-side Wi-Fi setup screen for 2.4 GHz networks. It reads the current network name and
 * a typed password, sends them to nearby devices through the CLib smart-config calls, then watches
 * LAN probe results for a newly configured device and logs in to it. A single integer,
 * configStatus, holds the state machine: the enter*Stat methods move it and check which earlier
 * states they accept. A 240-second CountDownTimer switches from multicast config to a phone
 * hotspot phase, then back to Wi-Fi waiting. Native events reach CallbackHandler: probe changes
 * feed setLanDev, which filters against a baseline snapshot and a time window, and login events
 * retry, fail the run through enterStopStat, or open the device's next page. A twelve-step advance
 * mode runs its own timer and shows its progress in a list, and DebugHandler keeps a timestamped
 * text log that can be mailed out.
 */
package com.galmevo.airplug;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.OperResult;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.CameraDev;
import com.ixnezo.devtype.RFGWS3Dev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.CountDownTimer;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.utils.WifiConnect;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.DrawRingView;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.linkage.datas.LinkageCommunityExport;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.rf.hutlon.view.GuideAddDevHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * wifi配置界面
 * <!-- @note 该界面只支持2.4g wifi 环境下进行smartconfig配置 -->
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SmartSocketConfigerTwoActivity extends PermissionActivity{
    // config status
    private static final int CONFIG_STATUS_IDLE = 0;
    /**
     * Values of configStatus. A run usually goes IDLE, WORKING_MUT, WORKING_AP, WORKING_WAITING,
     * then FOUND and LOGIN once a device shows up. enterStopStat leaves STOP, and only
     * enterIdleStat sets IDLE again. Most enter*Stat methods log and ignore the call when the
     * current state is not one they accept.
     */
    private static final int CONFIG_STATUS_STOP = 1;
    private static final int CONFIG_STATUS_FOUND = 2;
    private static final int CONFIG_STATUS_AP_RESPONSE = 3;
    private static final int CONFIG_STATUS_WORKING_MUT = 4;
    private static final int CONFIG_STATUS_WORKING_AP = 5;
    private static final int CONFIG_STATUS_WORKING_WAITING = 6;
    private static final int CONFIG_STATUS_LOGIN = 7;

    /**
     * Error codes for enterStopStat; they only pick which centred toast appears, and CONFIG_NO_ERR
     * shows none.
     */
    private static final int CONFIG_NO_ERR = 0;
    private static final int CONFIG_ERR_LONGI_FAIL = -1;
    private static final int CONFIG_ERR_NOT_FOUND = -2;
    private static final int CONFIG_ERR_TIME_OVER =-3;

    private static final boolean IS_SPPORT_DIAGNOSIS_FUNC = false;
    private static final boolean IS_SUPPORT_ADVANCE_CONFIG = true;
    private static final boolean IS_SUPPORT_CHECK_COMMUNITY = true;
    private static final boolean DEBUG_CONFIG = false;

    // smartconfig constant.
    private static final int SF_COUNT_DOWN = 240 * 1000;
    /**
     * The main timer runs SF_COUNT_DOWN (240 s) in 1 s ticks. Its tick with 90 s left starts the
     * hotspot phase and the tick with 30 s left returns to Wi-Fi and waits, that is at 150 s and
     * 210 s elapsed.
     */
    private static final int SF_COUNT_SPACE = 1000;
    private static final int SF_POINT_END_MULT_CONFIG = 90;
    private static final int SF_POINT_END_AP_CONFIG = 30;
    /**
     * Password used for the device add, re-add and login retries on this screen.
     */
    public static final String DEFAULT_PASSWORD = "123456";
    /**
     * Caps the linkageConfigAddUser retries after a login error with last_err 8 in LOGIN; the
     * counter resets on each entry to LOGIN.
     */
    private static final int MAX_RELOGIN_COUNT = 3;
    /**
     * Results of getCurrentWifiAuthType, derived from the text of the saved network configuration.
     */
    private static final int WIFI_AUTH_MODE_NO_PASS = 0;
    private static final int WIFI_AUTH_MODE_WPA = 2;
    private static final int WIFI_AUTH_MODE_WPA2 = 3;
    /**
     * Number of advance-config steps; configStates holds one entry per step, and the steps run as
     * indices 0 to 11.
     */
    private static final int MAX_CONFIG_TYEP = 12;
    /**
     * Length of the main timer in seconds; getCountDownTime subtracts the remaining seconds from
     * it to get the elapsed time of a normal run.
     */
    private static final int MAX_SEARCH_TIMER = 240;
    private static final int WIFI_AUTH_MODE_WEP = 1;
    //高级配网时间
    private static final int SF_ADVANCE_CONFIG_MULTI = 30;
    /**
     * Durations in seconds used by getAdvanceConfigTime and getCountDownTime: BROD for steps 0-2,
     * MULTI for 3-5, FIRST_AP for 6, AP_BROD for 7-8, AP_MULTI for 9-10 and LAST_AP for 11.
     * WIFI_WAIT and AP_WAIT are the tick values at which the advance timer moves to waiting.
     */
    private static final int SF_ADVANCE_CONFIG_AP_MULTI = 20;
    private static final int SF_ADVANCE_CONFIG_AP_WAIT = 30;
    private static final int SF_ADVANCE_CONFIG_WIFI_WAIT = 10;
    private static final int SF_ADVANCE_CONFIG_BROD = 50;
    private static final int SF_ADVANCE_CONFIG_AP_BROD = 40;
    private static final int SF_ADVANCE_FIRST_AP_TIME = 40;
    private static final int SF_ADVANCE_LAST_AP_TIME = 50;

    // smartconfig count down time
    private final int CONFIG_COUNT_TIME = 120*1000;
    private final int CONFIG_AP_LAST_TIME = 40;
    /**
     * Advance steps form four groups of three (0-2, 3-5, 6-8, 9-11). The group decides the step's
     * duration, and steps 6 and up run in the hotspot state.
     */
    private static final int ADVANCE_CONFIG_GROUP_STEP = 3;
    /**
     * Per-row states held in configStates and drawn by AdvanceConfigHolder: rows before the
     * current step are DONE, the current one is ACTIVE and later ones are WAIT.
     */
    private static final int SF_ADVANCE_LIST_STATE_WAIT = 0;
    private static final int SF_ADVANCE_LIST_STATE_ACTIVE = 1;
    private static final int SF_ADVANCE_LIST_STATE_DONE = 2;

    // smartconfig diff wifi ssid and pwd
    private static final String DEFAULT_PHONE_SSID =  "ap_config";
    /**
     * Hotspot name and password that startAp passes to stratWifiAp for the phone hotspot phase.
     */
    private static final String DEFAULT_PHONE_PASSWORD = "smartconfig";
    /**
     * Slack in seconds added to the elapsed time when isInConfigTime checks a device's
     * sm_success_time.
     */
    private static final int THRESHOLD_VALID_TIME = 2;

    // constant end

    private String ssid, pwd;
    private Button btnBegin;
    private TextView etSsid;
    private EditText etPwd;
    /**
     * lan_dev is the latest probe list. base_dev is the baseline snapshot, taken in prepareConfig
     * and enterPhoneAPModeStat and refreshed on probe changes while in WORKING_MUT. DeviceExist
     * treats any serial in the baseline as already known.
     */
    private LanDevInfo[] lan_dev, base_dev;
    private WifiConnect wifiConnect;
    private View rlWaveView;
    private View rlConfigFail;
    private TextView tvFailWhy;
    private OperResult opret;
    private CountDownTimer cDownTimer;
    private DebugHandler debugHandler;
    /**
     * Frequency of the connected network, stored by getSSID on API 21 and later.
     */
    private int req;
    private DrawRingView drvWave;
    /**
     * Handle read from the launching intent's user_handle extra (0 when absent); ClUserAddDev adds
     * the found device under it for phone users.
     */
    private int user_handle;
    /**
     * Current state of the configuration state machine; see the CONFIG_STATUS_ values.
     */
    private int configStatus = CONFIG_STATUS_IDLE;
    /**
     * Remaining seconds from the latest tick of whichever timer is running; enterIdleStat resets
     * it to 0.
     */
    private int mCoundDownTime = 0;
    /**
     * When nonzero, enterLanDevFoundStat accepts only this serial; at 0 any nonzero serial passes.
     */
    private long apDevSn = 0;
    /**
     * Serial of the device picked in enterLanDevFoundStat. Login callbacks ignore events while it
     * is 0, and enterStopStat and finishPage clear it.
     */
    private long newDevSn = 0;
    /**
     * Counts login retries after last_err 8. enterLoginModeStat resets it to 0, and
     * MAX_RELOGIN_COUNT caps it.
     */
    private int reloginCounter = 0;
    /**
     * Spacer shown when the password field is tapped in the idle state. It is hidden again when
     * the keyboard is dismissed or back is pressed.
     */
    private View viewSpace;
    /**
     * Set from the diagnosis page result in onActivityResult.
     */
    private List<WuDev> supportConfigDevs;
    /**
     * True means the next tap on the eye icon reveals the password; each tap flips it.
     */
    private boolean showPassword = true;
    private ImageView eques_wifi_psw_iv;
    /**
     * Guide overlay helper, set in showHtlGuide. It is cleared when the guide closes or the
     * activity stops, which keeps the delayed guide setup from running.
     */
    private GuideAddDevHelper guideAddDevHelper = null;
    private InputMethodManager inputMMgr = null;

    // variable for advance config.
    private List<Integer> configStates = new ArrayList<Integer>();
    private TextView advanceConfigTitle;
    private ListView advanceList;
    private AdvanceConfigAdapter advanceAdapter;
    /**
     * True while the twelve-step advance config runs. getCountDownTime and CallbackNetChange
     * branch on it, and enterStopStat clears it.
     */
    private boolean isAdvanceConfigMode = false;

    /**
     * Index, 0 to 11, of the advance step in progress; the advance timer's onFinish moves it
     * forward.
     */
    private int mCurAdvanceConfigStep;
    /**
     * Option codes sent to ClAdvanceSmartConfig, picked by idx % 6, so steps 0-5 and steps 6-11
     * send the same six values in order; for example, step 8 sends 12.
     */
    private int[] mAdvanceConfigSteps = new int[]
            {7, 9, 12, 1, 3, 6};

    /**
     * Timer for the current advance step; initAdvanceConfigTimer creates it once and each step
     * restarts it with that step's duration.
     */
    private CountDownTimer mAdvanceTimer;
    private ViewGroup advanceContainer;
    /**
     * Numeral strings from resources, used to label the advance rows.
     */
    private String[] numberStrings;


    /**
     * wifi名称点击事件
     */
    public void onClickSSID() {
        // Refills the SSID field from the last value read by getSSID. It does so only while Wi-Fi
        // is enabled and that value is not the literal "NULL".
        if (wifiConnect.checkState() == WifiManager.WIFI_STATE_ENABLED) {
            if (ssid != null && !ssid.equals("NULL")) {
                etSsid.setText(ssid);
            }
        }
    }

    /**
     * 把按钮设置为可点击
     *
     * @param v 按钮
     */
    public void configOnclick(View v) {
        // The parameter is not read; the listener is always set on btnBegin. A press validates
        // input, turns away 5 GHz networks, asks for confirmation on an empty password and
        // otherwise starts multicast config.
        btnBegin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!prepareConfig()) {
                    return;
                }

                // prepareConfig has already disabled the inputs, so enterIdleStat is needed here
                // to enable them again after the 5 GHz notice.
                if (wifiConnect.isIn5GFreq(ssid)) {
                    showConfirWifiStatuDialog();
                    enterIdleStat();
                    return;
                }

                // wifi 密码为空
                if (pwd == null || pwd.isEmpty()) {
                    // The dialog's positive button runs prepareConfig again before starting, so
                    // the network is checked a second time.
                    showNullWifiPwdConfirDialog();
                }
                else{
                    enterMultiStat();
                }
            }
        });
    }

    private boolean prepareConfig() {
        // Returns false with a toast when Wi-Fi is off or no SSID can be read. On success it has
        // refreshed ssid, copied the typed password into pwd, snapshotted the probe list into
        // base_dev and disabled the inputs. Callers that then drop the run call enterIdleStat to
        // enable the inputs again.
        hideSoftware();
        if (wifiConnect.checkState() != WifiManager.WIFI_STATE_ENABLED) {
            AlertToast.showAlert(this, getString(R.string.check_wifi));
            return false;
        } else {
            refreshWifiSSID();
        }

        pwd = etPwd.getText().toString();
        // Baseline of the devices already on the LAN; DeviceExist rejects these, so only a device
        // that appears during the run can be picked.
        base_dev = CLib.ClGetProbeList();
        if ((ssid == null) || ssid.length() == 0) { // network changed.
            AlertToast.showAlert(this, getString(R.string.check_wifi));
            return false;
        } else {
            setClickable(false);
        }

        return true;
    }

    /**
     * set focus change and text change listener.
     */
    private void setEditListener(EditText editText) {
        // Tapping the field in the idle state shows the spacer; the watcher strips Enter
        // characters and closes the keyboard.
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (configStatus == CONFIG_STATUS_IDLE) {
                    viewSpace.setVisibility(View.VISIBLE);
                }
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                int len = s.length();
                // Walks backwards from the end, so removing a character does not shift the
                // positions still to be checked. For example, "abc" followed by a newline becomes
                // "abc" and the keyboard is hidden.
                while (len > 0) {// \n是回车键
                    CharSequence c = s.subSequence(len - 1, len);
                    if (c.toString().equals("\n")) {
                        s.replace(len - 1, len, "");
                        hideSoftware();
                    }
                    len--;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {

            }
        });
    }

    /**
     * When Wi-Fi is not enabled the screen finishes at once with a toast, and none of the
     * listeners, timers or state in initDataAndView are set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_socket_configer_two);
        AppStyleManager.setEditTextStyle(this, etPwd);
        drvWave.setRingColor(AppStyleManager.getStyleRGBColor(this));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            drvWave.setLayerType(View.LAYER_TYPE_NONE, null);
        }

        wifiConnect = new WifiConnect(getApplicationContext());
        if (wifiConnect.checkState() != WifiManager.WIFI_STATE_ENABLED) {
            AlertToast.showAlert(this, getString(R.string.check_wifi));
            finish();
        } else {
            initDataAndView();
            setCancelSoftwareListener();
        }
    }

    @Override
    protected void onResume() {
        // Reads the SSID again on every return to the screen, so a network switched while away is
        // picked up.
        super.onResume();
        getSSID();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Builds the first-use guide on each start when the feature flag is set; showHtlGuide only
        // shows it while the helper reports it has not been shown yet.
        if (ConfigUtils.is_support_add_guide) {
            showHtlGuide();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissing and nulling the helper here also cancels a pending delayed guide setup,
        // because that runnable returns when the field is null.
        if (guideAddDevHelper != null) {
            guideAddDevHelper.dismiss();
            guideAddDevHelper = null;
        }
    }

    private void showHtlGuide() {
        // Hides the keyboard first, then reads the on-screen positions in a runnable posted 500 ms
        // later.
        guideAddDevHelper = new GuideAddDevHelper(this, 1);
        // 提醒未显示
        if (!guideAddDevHelper.getGuideShowStatu()) {
            // 关闭键盘
            if (this.getCurrentFocus() != null
                    && this.getCurrentFocus().getWindowToken()!= null) {
                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }

            etPwd.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (guideAddDevHelper == null) {
                        return;
                    }
                    guideAddDevHelper.createAndInitGuideView();
                    // The guide points at a quarter of the way across and halfway down the
                    // password field, and at halfway across and three fifths down the start
                    // button. For example, a 400x80 field at (40, 600) gives (140, 640).
                    int location[] = new int[2];

                    etPwd.getLocationOnScreen(location);
                    // 第一个引导页要引导输入密码的坐标
                    Point point1 = new Point(location[0] + etPwd.getWidth() / 4, location[1] + etPwd.getHeight() / 2);
                    Log.Activity.i("location[0] = " + location[0] + ",location[1] = " + location[1] + ",point1 = "+point1.toString());

                    // 第二个引导页要引导点击登陆按钮的坐标
                    btnBegin.getLocationOnScreen(location);
                    Point point2 = new Point(location[0] + btnBegin.getWidth() / 2, location[1] + btnBegin.getHeight() * 3 / 5);

                    Log.Activity.i("location[0] = " + location[0] + ",location[1] = " + location[1] + ",point2 = "+point2.toString());

                    guideAddDevHelper.setPosition(point1, point2);
                    // When the guide closes, the helper is dropped, and a posted runnable gives
                    // focus and the keyboard to the password field.
                    guideAddDevHelper.show(new Runnable() {

                        @Override
                        public void run() {
                            guideAddDevHelper = null;
                            etPwd.post(new Runnable() {
                                @Override
                                public void run() {
                                    etPwd.requestFocus();
                                    InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    manager.showSoftInput(etPwd, InputMethodManager.HIDE_NOT_ALWAYS);
                                    Log.Activity.e("open the inputMethod .....");
                                }
                            });
                            Log.Activity.e("click the input password....");
                        }
                    });
                }
            }, 500);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops both timers first, brings Wi-Fi back if the phone is not on a Wi-Fi network, then
        // stops the native config.
        stopConfigTimer();
        checkWifiStateAndStart();
        stopConfig(configStatus);
        super.onDestroy();
    }

    private void initMoreMenu() {
        // Adds a debug menu entry that writes the debug buffer to its file and opens an email
        // chooser with that file attached.
        List<MoreMenuData> Items = new ArrayList<MoreMenuData>();
        Items.add(new MoreMenuData(R.drawable.air_plug_menu_about, "SendConfigDebugInfo"));
        setMoreMenu(true, Items, new CustomDialogInterface.OnClickListener() {
            @Override
            public void onClick(CustomDialogInterface dialog, int which, CharSequence title) {
                if (title.equals("SendConfigDebugInfo")) {
                    debugHandler.saveDebugInfo();
                    sendDebugTxt(debugHandler.CONFIG_DEBUG_FILE_PATH);
                }
            }
        });
    }

    /**
     * 控件初始化
     */
    @Override
    protected void initSubView() {
        // Looks up the views and routes taps on the SSID and the eye icon to
        // baseViewOnClickListerCallBack. The advance list is built here but stays hidden until
        // startAdvanceConfig shows it.
        super.initSubView();

        etSsid = (TextView) findViewById(R.id.smart_socket_configer_wifiname);
        etPwd = (EditText) findViewById(R.id.smart_socket_configer_wifipwd);
        rlWaveView = findViewById(R.id.smart_socket_configer_wave);
        rlConfigFail = findViewById(R.id.smart_socket_configer_fail);
        tvFailWhy = (TextView) findViewById(R.id.configer_fail_why);
        btnBegin = (Button) findViewById(R.id.smart_socket_configer_begin);
        drvWave = (DrawRingView) findViewById(R.id.smart_socket_configer_ring_img);
        eques_wifi_psw_iv = (ImageView) findViewById(R.id.eques_wifi_psw_iv);
        viewSpace = findViewById(R.id.rl_space_);

        ImageView imgStart = (ImageView) findViewById(R.id.img_config_start);
        imgStart.setColorFilter(main_color);

        setSubViewOnClickListener(etSsid);
        setSubViewOnClickListener(eques_wifi_psw_iv);

        //高级配网
        initAdvanceConfig();
        advanceContainer.setVisibility(View.GONE);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        switch (v.getId()) {
            case R.id.smart_socket_configer_wifiname:
                onClickSSID();
                break;
            case R.id.eques_wifi_psw_iv:
                // Switches between plain and masked password text and keeps the cursor at the end
                // of the text.
                if (showPassword) {//设置显示密码
                    eques_wifi_psw_iv.setImageDrawable(getResources().getDrawable(R.drawable.eye_open_gray));
                    etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    etPwd.setSelection(etPwd.getText().toString().length());
                    showPassword = !showPassword;
                } else {//设置隐藏密码
                    eques_wifi_psw_iv.setImageDrawable(getResources().getDrawable(R.drawable.eye_close_gray));
                    etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    etPwd.setSelection(etPwd.getText().toString().length());
                    showPassword = !showPassword;
                }
                break;
        }
    }

    /**
     * 初始化控件和数据
     */
    private void initDataAndView() {
        // Sets up the screen once Wi-Fi is known to be on. It keeps the screen awake, reads the
        // handle, wires the start button, reads the SSID, asks for location permission when the
        // name is unavailable, and ends in the idle state.
        setTitle(getString(R.string.connect_socket));

        setNetworkEffect(false);
        setTitleVisibility(true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        user_handle = getIntent().getIntExtra("user_handle", 0);
        configOnclick(btnBegin);

        // When permission is granted later, the SSID is read again; the failure callback does
        // nothing.
        setListener(new PermissionListener() {
            @Override
            public void onSuccess() {
                getSSID();
            }

            @Override
            public void onFile() {

            }
        });
        // set ssid status.
        getSSID();

        // The platform reports "<unknown ssid>" when it withholds the network name. In that case
        // this asks for GPS and permission and relies on the listener above to read the name
        // again.
        if ("<unknown ssid>".equals(ssid) || TextUtils.isEmpty(this.ssid)) {
            checkGpsAndPermission();
        }

        // set timer.
        initTimer();
        initFailConfigPrompt();
        setEditListener(etPwd);

        initEditInputType(etPwd);
        ViewUtils.tryShowSoftInput(etPwd, 500);
        // Ending in IDLE enables the inputs and cancels the timer that initTimer created.
        enterIdleStat();
    }

    private String getSSID() {
        // Reads the current network name into ssid, preferring the saved configuration with the
        // same network id. If no name is found it shows a toast, finishes the screen and returns
        // an empty string.
        WifiManager wifiManager = (WifiManager) getApplicationContext()
                .getSystemService(WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        ssid = info.getSSID();
        android.util.Log.i("5200","ssid1=="+ssid);
        int netID = info.getNetworkId();
        // getConfiguredNetworks can return null; that is treated as an empty list, and the name
        // from the connection info is kept.
        List<WifiConfiguration> infos = wifiManager.getConfiguredNetworks();
        for (WifiConfiguration config : (infos != null ? infos : new ArrayList<WifiConfiguration>())) {
            if (config.networkId == netID) {
                ssid = config.SSID;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    req = info.getFrequency();
                }
                android.util.Log.i("5200","ssid=="+ssid);
                break;
            }
        }

        if (ssid == null || ssid.equals("NULL")) {
            AlertToast.showAlert(this, getString(R.string.check_wifi));
            finishPage();
            return "";
        }

        // Removes any double quotes, so a quoted name such as "Home" is shown and sent as Home.
        ssid = ssid.replace("\"", "");
        etSsid.setText(ssid);
        return ssid;
    }

    /**
     * timer initialization. 配置中显示剩余时间,则发送命令.
     */
    private void initTimer() {
        // The main run timer. Each tick stores the remaining seconds and shows them on the button.
        // The hotspot phase starts at 90 s left and the switch back to Wi-Fi waiting comes at 30
        // s; probe changes can still pick a device until the timer ends.
        cDownTimer = new CountDownTimer(SF_COUNT_DOWN, SF_COUNT_SPACE, true) {

            @Override
            public void onTick(long millisUntilFinished) {
                int i = (int) (millisUntilFinished / 1000);
                mCoundDownTime = i;
                if (i == SF_POINT_END_MULT_CONFIG) { // 开启AP模式
                    enterPhoneAPModeStat();
                } else if (i == SF_POINT_END_AP_CONFIG) { // 开启wifi模式
                    // Stops the hotspot config before restoring Wi-Fi. If Wi-Fi cannot be
                    // restored, the run ends without an error toast from enterStopStat, an
                    // explicit toast is shown instead, and the button text is not updated.
                    stopConfig(configStatus);
                    if (!startWifi()) {
                        enterStopStat(CONFIG_NO_ERR);
                        AlertToast.showAlert(getBaseContext(), getString(R.string.quik_config_open_wifi_failure));
                        return;
                    } else {
                        enterWaitStat();
                    }
                }
                btnBegin.setText(String.valueOf(i));
            }

            @Override
            public void onFinish() {
                btnBegin.setText(getString(R.string.config_begin));

                // If the timer runs out after a device was found, login never completed, so that
                // case gets the login-failure message; any other state counts as a timeout.
                if (configStatus == CONFIG_STATUS_FOUND) {
                    enterStopStat(CONFIG_ERR_LONGI_FAIL);
                } else {
                    enterStopStat(CONFIG_ERR_TIME_OVER);
                }
            }
        };
    }

    @Override
    protected void CallbackNetChange(int netState) {
        // Only netState 1 is handled. In WORKING_WAITING each such change restarts LAN probing.
        if (netState == 1) {

            if (isAdvanceConfigMode) {
                // 处理AP模式的倒计时,结束时切换网络
                if (mCurAdvanceConfigStep == 11 && mCoundDownTime == 30) {
                    // Resumes the advance timer that step 11 paused at 30 s when it switched back
                    // to Wi-Fi, once SystemInfo also reports netState 1.
                    int netInfo = SystemInfo.getInstance().netState;
                    if (netInfo == 1) {
                        mAdvanceTimer.pause(false);
                    }
                }
            }

            if (configStatus == CONFIG_STATUS_WORKING_WAITING) {
                CLib.ClStartProbeDevices();
            }
        }
    }

    private void startApTimer() {
        // Alternate 120-second timer that moves to the hotspot phase at 90 s left. If it ends
        // while still in multicast config, it stops, returns to idle and offers the mode-change
        // dialog; otherwise the run times out.
        cDownTimer = new CountDownTimer(CONFIG_COUNT_TIME, SF_COUNT_SPACE) {

            @Override
            public void onTick(long millisUntilFinished) {
                int i = (int) (millisUntilFinished / 1000);

                if (i == SF_POINT_END_MULT_CONFIG) {
                    enterPhoneAPModeStat();
                }

                btnBegin.setText(String.valueOf(i));
            }

            @Override
            public void onFinish() {
                btnBegin.setText(getString(R.string.config_begin));
                if (configStatus == CONFIG_STATUS_WORKING_MUT) {
                    stopConfig(configStatus);
                    enterIdleStat();
                    showModeChangeDialog();
                } else {
                    enterStopStat(CONFIG_ERR_TIME_OVER);
                }

            }

        };
    }

    /**
     * 配置失败界面提示.
     */
    private void initFailConfigPrompt() {
        // Tapping the failure reason shows the tips dialog. Its OK button reads the SSID again and
        // returns to idle, which shows the wave view and hides the failure view.
        tvFailWhy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                View lay = getLayout(R.layout.pop_tips);
                final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(SmartSocketConfigerTwoActivity.this);
                cDialog.setDialogRealHeight(ScreenUtil.dp2px(SmartSocketConfigerTwoActivity.this, 56) * 4);
                cDialog.setTitle(getString(R.string.configer_fail_why));
                cDialog.setContentView(lay);
                cDialog.setCanceledOnTouchOutside(true);
                cDialog.setPositiveButton(getString(R.string.positive_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cDialog.dismiss();
                        refreshWifiSSID();
                        enterIdleStat();
                    }
                });
                cDialog.show();
            }
        });
    }

    /**
     * 提示用户无wifi密码.
     */
    private void showNullWifiPwdConfirDialog(){
        // Shows the SSID in the no-password notice. The enterIdleStat call after show enables the
        // inputs that prepareConfig disabled, so the dialog buttons decide what happens next.
        View lay = getLayout(R.layout.pop_tips_nopwd);

        TextView msgTv = (TextView)lay.findViewById(R.id.txt_nopwd_tip1);
        msgTv.setText(ssid);

        final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(SmartSocketConfigerTwoActivity.this);
        cDialog.setDialogRealHeight(ScreenUtil.dp2px(SmartSocketConfigerTwoActivity.this, 56) * 4);
        cDialog.setCancelable(true);
        cDialog.setTitle(getString(R.string.smart_config_mode_change));
        cDialog.setCanceledOnTouchOutside(true);

        cDialog.setContentView(lay);
        cDialog.setPositiveButton(getString(R.string.smart_config_null_pwd_positive),new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(prepareConfig()) {
                    enterMultiStat();
                }
                cDialog.dismiss();
            }
        });

        cDialog.setNegativeButton(getString(R.string.smart_config_null_pwd_negtivie),new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterIdleStat();
                cDialog.dismiss();
            }
        });
        cDialog.show();
        enterIdleStat();
    }

    private void showConfirWifiStatuDialog(){
        // Notice shown for a 5 GHz network; both the OK button and the code after show leave the
        // screen idle.
        final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(SmartSocketConfigerTwoActivity.this);
        cDialog.setCancelable(true);
        cDialog.setMsgHeight();
        cDialog.setTitle(getString(R.string.smart_config_mode_change));
        cDialog.setMsg(getString(R.string.smart_config_mode_remind));
        cDialog.setCanceledOnTouchOutside(true);

        cDialog.setPositiveButton(getString(R.string.positive_ok),new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cDialog.dismiss();
                enterIdleStat();
            }
        });

        cDialog.show();
        enterIdleStat();
    }

    private void showApConfigDialog(){
        // Offers the hotspot mode; the dialog stays open if prepareConfig fails. From IDLE,
        // enterPhoneAPModeStat starts the wave and the full 240-second timer, so the tick at 90 s
        // left only logs a state error and the tick at 30 s still switches to waiting.
        final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(SmartSocketConfigerTwoActivity.this);
        cDialog.setDialogRealHeight(ScreenUtil.dp2px(SmartSocketConfigerTwoActivity.this, 56) * 4);
        cDialog.setMsgHeight();
        cDialog.setCancelable(true);
        cDialog.setTitle(getString(R.string.smart_config_mode_ap_title));
        cDialog.setMsg(getString(R.string.smart_config_mode_ap_msg));
        cDialog.setCanceledOnTouchOutside(true);
        cDialog.setPositiveButton(getString(R.string.smart_config_null_pwd_positive),new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(prepareConfig()) {
                    cDialog.dismiss();
                    enterPhoneAPModeStat();
                }
            }
        });

        cDialog.setNegativeButton(getString(R.string.smart_config_mode_change_negtivie), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cDialog.dismiss();
                enterIdleStat();
            }
        });
        cDialog.show();
        enterIdleStat();
    }

    private void showConfigDiagnosisPageDialog(){
        // Offers the diagnosis page with the current ssid and pwd; the result comes back to
        // onActivityResult with request code 0x1001.
        final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(SmartSocketConfigerTwoActivity.this);
        cDialog.setDialogRealHeight(ScreenUtil.dp2px(SmartSocketConfigerTwoActivity.this, 56) * 4);
        cDialog.setMsgHeight();
        cDialog.setCancelable(true);
        cDialog.setTitle(getString(R.string.smart_config_mode_change_msg_title));
        cDialog.setMsg(getString(R.string.config_diagnosis_msg));
        cDialog.setCanceledOnTouchOutside(true);
        cDialog.setPositiveButton(getString(R.string.config_diagnosis_at_once),new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cDialog.dismiss();
                Bundle bundle = new Bundle();
                bundle.putString("ssid", ssid);
                bundle.putString("password", pwd);
                Intent in = new Intent();
                in.setClass(SmartSocketConfigerTwoActivity.this, SmartConfigApGuideActivity.class);

                in.putExtras(bundle);
                startActivityForResult(in, 0x1001);
            }
        });

        cDialog.setNegativeButton(getString(R.string.smart_config_mode_change_negtivie), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cDialog.dismiss();
            }
        });
        cDialog.show();
        enterIdleStat();
    }

    private void showModeChangeDialog(){
        // Reuses the pop_tips layout with a new title and tip texts and hides its third tip row.
        // The positive button checks the network again before moving on to the hotspot dialog.
        View lay = getLayout(R.layout.pop_tips);
        View linTips = lay.findViewById(R.id.lin_tips_3);

        TextView titleTv = (TextView)lay.findViewById(R.id.txt_tip_title);
        TextView TipTv1 = (TextView)lay.findViewById(R.id.txt_tip1);
        TextView TipsTv2= (TextView)lay.findViewById(R.id.txt_tip2);
        titleTv.setText(getString(R.string.smart_config_mode_change_msg_title));
        TipTv1.setText(getString(R.string.smart_config_mode_change_msg1));
        TipsTv2.setText(getString(R.string.smart_config_mode_change_msg2));
        linTips.setVisibility(View.GONE);

        final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(SmartSocketConfigerTwoActivity.this);
        cDialog.setDialogRealHeight(ScreenUtil.dp2px(SmartSocketConfigerTwoActivity.this, 56) * 4);
        cDialog.setCancelable(true);
        cDialog.setTitle(getString(R.string.smart_config_mode_change_msg_title));
        cDialog.setCanceledOnTouchOutside(true);

        cDialog.setContentView(lay);
        cDialog.setPositiveButton(getString(R.string.smart_config_mode_change_positive),new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(prepareConfig()) {
                    cDialog.dismiss();
                    showApConfigDialog();
                }

            }
        });

        cDialog.setNegativeButton(getString(R.string.smart_config_mode_change_negtivie), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cDialog.dismiss();
                enterIdleStat();
            }
        });
        cDialog.show();
        enterIdleStat();
    }

    /**
     * 进入重新查找设备状态
     * @param devSn
     * @return true 有其他小区添加的设备  false 无其他小区添加的设备
     */
    private boolean checkScanDeviceInOtherCommunity(long devSn) {
        // Returns true only when linkage is supported, the device belongs to a nonzero community
        // other than the current one, and a conflict message can be built. In that case the main
        // timer and wave are paused until the dialog answer resumes them and logs in. In every
        // other case the caller logs in directly.
        if (!ConfigUtils.is_support_linkage) {
            return false;
        }

        int communityId = LinkageManager.getInstance().findDevCommunity(devSn);
        if (communityId != 0 && communityId != LinkageManager.getInstance().getCurrentCommunityId()) {
            String msg = getCommunityConfictMsg(devSn, communityId);
            if (msg != null) {
                // Pausing the main timer keeps the run from reaching its end while the dialog
                // waits for an answer.
                cDownTimer.pause(true);
                cancalWaveAnimation();
                showCommunityConfictDialog(msg, communityId);
                return true;
            }
        }
        return false;
    }

    private String getCommunityConfictMsg(long devSn, int communityId) {
        // Builds the conflict text by replacing XX with the device name, YY with the device's
        // community name and ZZ with the current community name. It logs and returns null when the
        // device, either community or either name is missing.
        int currentCommunity = LinkageManager.getInstance().getCurrentCommunityId();
        DevInfo devInfo = LinkageManager.getInstance().findDevBySn(devSn);
        LinkageCommunityExport fromCommunity = LinkageManager.getInstance().findCommmunityById(communityId);
        LinkageCommunityExport destCommunity = LinkageManager.getInstance().findCommmunityById(currentCommunity);

        if (devInfo == null) {
            Log.Activity.e("can not find devinfo, sn " + devSn);
            return null;
        } else if (fromCommunity == null || TextUtils.isEmpty(fromCommunity.name)) {
            Log.Activity.e("community error " + communityId);
            return null;
        } else if (destCommunity == null || TextUtils.isEmpty(destCommunity.name)) {
            Log.Activity.e("current community error " + currentCommunity);
            return null;
        }

        return getString(R.string.quik_config_community_confict_msg)
                .replace("XX", WuDev.getWuDevName(devInfo))
                .replace("YY", fromCommunity.name)
                .replace("ZZ", destCommunity.name);
    }

    private void showCommunityConfictDialog(String msg, final int cid) {
        // setCancelable(false) comes after the earlier true and is the value that holds, so the
        // user must pick a button. Both buttons resume the animation and timer and log in; No
        // first makes the device's community the current one.
        final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(this);
        cDialog.setCancelable(true);
        cDialog.setMsgHeight();
        cDialog.setTitle(getString(R.string.kind_remind));
        cDialog.setMsg(msg);
        cDialog.setCancelable(false);

        cDialog.setPositiveButton(getString(R.string.common_yes),new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWaveAnimation();
                cDownTimer.pause(false);
                enterLoginModeStat();
                cDialog.dismiss();
            }
        });

        cDialog.setNegativeButton(getString(R.string.common_no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCommunity(cid);
                showWaveAnimation();
                cDownTimer.pause(false);
                enterLoginModeStat();
                cDialog.dismiss();
            }
        });

        cDialog.show();
    }

    private void showAdvanceConfigRemind(){
        // Asks whether to try advance config: Yes resets to step 0, sets advance mode and starts
        // the first step, and No returns to idle.
        cancalWaveAnimation();
        final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(SmartSocketConfigerTwoActivity.this);
        cDialog.setCancelable(true);
        cDialog.setMsgHeight();
        cDialog.setTitle(null);
        cDialog.setMsg(getString(R.string.config_fail_remind_advance_config));
        cDialog.setCancelable(false);

        cDialog.setPositiveButton(getString(R.string.common_yes),new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurAdvanceConfigStep = 0;
                isAdvanceConfigMode = true;
                startAdvanceConfig(mCurAdvanceConfigStep);
                cDialog.dismiss();
            }
        });

        cDialog.setNegativeButton(getString(R.string.common_no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterIdleStat();
                cDialog.dismiss();
            }
        });

        cDialog.show();
    }

    /**
     * 切换小区
     * @param communityId
     */
    private void switchCommunity(int communityId) {
        // Makes communityId current before login in the conflict dialog's No path, then broadcasts
        // the device-list update action.
        LinkageManager.getInstance().setCurrentCommunity(communityId);
        Intent intent_app = new Intent("broadcast_intent_action_update_dev_list");
        sendBroadcast(intent_app);//发送app处理数据广播
    }

    private void refreshWifiSSID(){
        // Like onClickSSID, but reads the SSID again first; getSSID may finish the screen when no
        // name is available.
        if (wifiConnect.checkState() == WifiManager.WIFI_STATE_ENABLED) {
            ssid = getSSID();
            if (ssid != null && !ssid.equals("NULL")) {
                etSsid.setText(ssid);
            }
        }
    }

    /**
     * 输入框类型初始化
     */
    private void initEditInputType(EditText editText) {
        // Strips Enter characters from the end backwards and hides the keyboard, the same rule as
        // the watcher added in setEditListener.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                int len = s.length();
                while (len > 0) {// \n是回车键
                    CharSequence c = s.subSequence(len - 1, len);
                    if (c.toString().equals("\n")) {
                        s.replace(len - 1, len, "");
                        hideSoftware();
                    }

                    len--;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence cs, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence cs, int start,
                                      int before, int count) {

            }
        });
    }

    /**
     * 开启ap模式
     */
    private boolean startAp() {
        // Saves the current Wi-Fi configuration first when Wi-Fi is on, then starts the phone
        // hotspot with the fixed name and password. Returns whether the hotspot started.
        if (wifiConnect.isWifiEnabled()) {
            wifiConnect.saveCurwificonfig();
        }
        return wifiConnect.stratWifiAp(DEFAULT_PHONE_SSID, DEFAULT_PHONE_PASSWORD);
    }

    /**
     * 开启wifi模式
     */
    private boolean startWifi() {
        // Both calls always run, because their results are stored before being combined. The
        // result is true only when the hotspot closed and Wi-Fi opened.
        boolean closeRet = wifiConnect.closeWifiAp();
        boolean openRet = wifiConnect.openWifi();

        return closeRet && openRet;
    }

    private int getCurrentWifiAuthType() {
        // Maps the saved configuration text for ssid to an auth mode. WPA2 is tested before WPA
        // because a WPA2 string also contains WPA; for example, "WPA2-PSK" gives
        // WIFI_AUTH_MODE_WPA2. A null config, or one naming none of these, means no password.
        String cfg = wifiConnect.getCurwifiConfigInfo(ssid);

        if (cfg == null) {
            return WIFI_AUTH_MODE_NO_PASS;
        } else {
            if (cfg.contains("WPA2")) {
                return WIFI_AUTH_MODE_WPA2;
            } else if (cfg.contains("WPA")) {
                return WIFI_AUTH_MODE_WPA;
            } else if (cfg.contains("WEP")) {
                return WIFI_AUTH_MODE_WEP;
            } else {
                return WIFI_AUTH_MODE_NO_PASS;
            }
        }
    }

    private void enterIdleStat() {
        // Resets the UI to the start screen: wave view shown, failure view hidden, animation and
        // main timer stopped, inputs enabled and the password focused.
        rlWaveView.setVisibility(View.VISIBLE);
        rlConfigFail.setVisibility(View.GONE);
        btnBegin.setText(getString(R.string.config_begin));
        cancalWaveAnimation();
        cDownTimer.cancel();
        setClickable(true);
        etPwd.setFocusableInTouchMode(true);
        etPwd.requestFocus();
        configStatus = CONFIG_STATUS_IDLE;
        mCoundDownTime =0;
    }

    private void enterWaitStat() {
        // Only the two working states may move to waiting; in waiting, probe changes and network
        // changes keep looking for the device.
        if (configStatus == CONFIG_STATUS_WORKING_AP
                || configStatus == CONFIG_STATUS_WORKING_MUT) {
            configStatus = CONFIG_STATUS_WORKING_WAITING;
        } else {
            Log.CLib.e("一键配置状态错误 " + configStatus);
        }
    }

    private void enterPhoneAPModeStat() {
        // Accepted from multicast, idle or waiting. It snapshots the probe list again, then starts
        // the hotspot; if the hotspot fails, the current mode keeps running. From IDLE it also
        // starts the wave and the main timer.
        if (configStatus != CONFIG_STATUS_WORKING_MUT
                && configStatus != CONFIG_STATUS_IDLE
                && configStatus != CONFIG_STATUS_WORKING_WAITING) {
            Log.CLib.e("一键配置状态错误 " + configStatus);
        } else {
            base_dev = CLib.ClGetProbeList();
            if (!startAp()) {
                Log.CLib.e("一键配置 启动ap失败 继续wifi配置" + configStatus);
            } else {
                if (configStatus == CONFIG_STATUS_IDLE) {
                    showWaveAnimation();
                    cDownTimer.start();
                }

                // startConfig sets WORKING_AP only when the start succeeds; a failed start leaves
                // the state at STOP.
                startConfig(CONFIG_STATUS_WORKING_AP);
            }
        }
    }

    private void enterMultiStat() {
        // From the hotspot phase it stops config and restores Wi-Fi first, and from IDLE it starts
        // the main timer and wave. A second call while already in multicast does nothing, and any
        // other state is logged and ignored.
        if (configStatus == CONFIG_STATUS_WORKING_AP) {
            stopConfig(configStatus);
            boolean ret = startWifi();
            if (!ret) {
                enterStopStat(CONFIG_NO_ERR);
                AlertToast.showAlert(SmartSocketConfigerTwoActivity.this, getString(R.string.quik_config_open_wifi_failure));
                return;
            }
        } else if (configStatus == CONFIG_STATUS_WORKING_MUT) {
            return;
        } else if (configStatus != CONFIG_STATUS_IDLE) {
            Log.CLib.e("一键配置状态错误 " + configStatus);
            return;
        } else {
            cDownTimer.start();
            showWaveAnimation();
        }

        startConfig(CONFIG_STATUS_WORKING_MUT);
    }

    @Deprecated
    private void enterLanDeviceProbeStat() {
        // Marked deprecated but still reached from LDPE_PHONE_CONFIG_DEV_OK. It ends the hotspot
        // phase, restores Wi-Fi and moves to AP_RESPONSE, a state from which a found device may
        // log in.
        if (configStatus == CONFIG_STATUS_WORKING_AP) {
            stopConfig(configStatus);
            startWifi();
            configStatus = CONFIG_STATUS_AP_RESPONSE;
        } else {
            Log.CLib.e("一键配置状态错误 " + configStatus);
        }
    }

    private boolean enterLanDevFoundStat(long devSn) {
        // Accepts a device only in AP_RESPONSE, WORKING_MUT or WORKING_WAITING. Once the device is
        // taken it returns true, whether login starts now or waits on the community dialog, so
        // setLanDev stops scanning.
        if (configStatus != CONFIG_STATUS_AP_RESPONSE
                && configStatus != CONFIG_STATUS_WORKING_MUT
                && configStatus != CONFIG_STATUS_WORKING_WAITING) {
            Log.CLib.e("一键配置状态错误 " + configStatus);
        } else {
            // A zero serial is never accepted, and a nonzero apDevSn limits the choice to that one
            // serial.
            if (devSn == 0 || ((apDevSn != 0) && apDevSn != devSn)) {
                return false;
            }

            // The serial and the FOUND state are stored before the community check, because the
            // conflict dialog's buttons later call enterLoginModeStat, which requires FOUND.
            newDevSn = devSn;
            configStatus = CONFIG_STATUS_FOUND;

            // 检查局域网设备不在当前小区
            if (!checkScanDeviceInOtherCommunity(newDevSn)) {
                enterLoginModeStat();
            }
            return true;
        }
        return false;
    }

    private void enterLoginModeStat() {
        // Stops the broadcast before logging in, then enters LOGIN with a fresh retry counter;
        // login results arrive in CallbackHandler.
        if (configStatus != CONFIG_STATUS_FOUND
                && configStatus != CONFIG_STATUS_AP_RESPONSE
                && configStatus != CONFIG_STATUS_WORKING_WAITING) {
            Log.CLib.e("一键配置状态错误 " + configStatus);
        } else {
            stopConfig(configStatus);
            loginDevice(newDevSn);
            configStatus = CONFIG_STATUS_LOGIN;
            reloginCounter = 0;
        }
    }

    private void enterStopStat(int errCode) {
        // In the timeout case a toast appears only when the run had reached AP_RESPONSE or LOGIN;
        // these checks read configStatus before it is set to STOP below.
        if (errCode != CONFIG_NO_ERR) {
            if (errCode == CONFIG_ERR_NOT_FOUND) {
                AlertToast.showAlertCenter(this, getString(R.string.config_fail));
            } else if (errCode == CONFIG_ERR_LONGI_FAIL) {
                AlertToast.showAlertCenter(this, getString(R.string.smart_config_found_dev));
            } else {
                if (configStatus == CONFIG_STATUS_AP_RESPONSE) {
                    AlertToast.showAlertCenter(this, getString(R.string.smart_config_found_dev));
                } else if (configStatus == CONFIG_STATUS_LOGIN) {
                    AlertToast.showAlertCenter(this, getString(R.string.smart_config_found_dev));
                }
            }
        }

        // Tears down the run: native config, timer, picked serial, animation, and the advance list
        // and timer. It then shows the failure view in place of the wave.
        stopConfig(configStatus);
        cDownTimer.cancel();
        newDevSn = 0;
        cancalWaveAnimation();
        rlWaveView.setVisibility(View.GONE);
        rlConfigFail.setVisibility(View.VISIBLE);
        stopAdvanceConfig();

        // A run stopped while waiting tries once more to restore Wi-Fi and warns if that fails.
        if (configStatus == CONFIG_STATUS_WORKING_WAITING) {
            if (!startWifi()) {
                AlertToast.showAlert(this, getString(R.string.quik_config_open_wifi_failure));
            }
        }
        configStatus = CONFIG_STATUS_STOP;
        isAdvanceConfigMode = false;
    }

    private void startConfig(int mode) {
        // Starts the native broadcast for the given mode with the current ssid and pwd: the
        // hotspot variant for WORKING_AP and multicast for WORKING_MUT. Any other mode leaves ret
        // at -1 and so ends the run as not found.
        int ret = -1;
        String ssid = "";
        String pwd = "";

        ssid = this.ssid;
        pwd = this.pwd;


        if (mode == CONFIG_STATUS_WORKING_AP) {
            ret = CLib.ClSmartMbroadcastConfigStartHotspot(ssid, pwd);
        } else if (mode == CONFIG_STATUS_WORKING_MUT) {
            ret = LanDevInfo.startAirKissConfig(ssid, pwd);
        }
        if (ret != 0) { //返回一个非0值表示, 不支持的配置模远
            enterStopStat(CONFIG_ERR_NOT_FOUND);
        } else {
            configStatus = mode;
        }
    }

    private void stopConfig(int mode) {
        // The mode argument is not read; every call stops whatever smart config the library is
        // running.
        CLib.ClStopSmartConfig();
    }

    private void loginDevice(long devSn) {
        // Phone users add the device directly under user_handle. Other users register it as a user
        // account, using the linkage variant when linkage is supported. All three paths use
        // DEFAULT_PASSWORD.
        Log.Activity.d("scan dev sn = " + devSn);
        if (isPhoneUser) {
            String password = DEFAULT_PASSWORD;
            opret = CLib.ClUserAddDev(user_handle, String.valueOf(devSn), password);
            if (opret == null) {
                Log.Activity.e("Phone add config device error!");
            }
        } else {
            if (ConfigUtils.is_support_linkage) {
                UserManager.sharedUserManager().linkageConfigAddUser(devSn + "", DEFAULT_PASSWORD);
            } else {
                UserManager.sharedUserManager().addUser(devSn + "", DEFAULT_PASSWORD);
            }
        }
    }

    private boolean isDevExistAndPageChanged(DevInfo dev, boolean checkLastErr) {
        // An online device of a supported type shows success, opens the type's next page, finishes
        // and returns true. An unsupported online device also counts as finished but only closes
        // this screen. An offline device with last_err 3 is re-added when checkLastErr is set;
        // otherwise false is returned and the run keeps waiting.
        boolean finish = false;
        LogUtils.d("DEV", "配网成功！");

        if (dev != null) {
            if (dev.is_online) {
                Config appConfig = Config.getInstance(this);
                if (appConfig.isAppSupportDevice(dev.sub_type, dev.ext_type)) {
                    finish = true;
                    AlertToast.showAlertCenter(this, getString(R.string.finish_config));
                    // gotoNextPage reads newDevSn, so it must run before finishPage clears it.
                    gotoNextPage(dev);
                    finishPage();
                    return true;
                } else {
                    finish = true;
                }
            } else {
                if (dev.last_err == 3) {
                    if (checkLastErr) {
                        if (isPhoneUser) {
                            CLib.ClUserModifyLogin(dev.handle, DEFAULT_PASSWORD, 1);
                        } else {
                            if (ConfigUtils.is_support_linkage) {
                                UserManager.sharedUserManager().linkageConfigAddUser(dev.sn + "", DEFAULT_PASSWORD);
                            } else {
                                UserManager.sharedUserManager().addUser(dev.sn + "", DEFAULT_PASSWORD);
                            }
                        }
                    }
                } else {
                    finish = false;
                }
            }
        }

        if (finish) {
            AlertToast.showAlertCenter(this, getString(R.string.finish_config));
            finishPage();
        }

        return finish;
    }

    private DevInfo getDevInfo(long devSn) {
        // Phone users look the serial up in CLib and fall back to the linkage manager; other users
        // go through the user registered for that serial. Returns null when nothing is found.
        DevInfo dev = null;
        if (isPhoneUser) {
            dev = CLib.DevLookup(devSn);
            if (dev == null && ConfigUtils.is_support_linkage) {
                dev = LinkageManager.getInstance().findDevBySn(devSn);
            }
        } else {
            UserInfo user = UserManager.sharedUserManager().findUserBySn(devSn);
            if (user != null) {
                dev = user.getMasterDeviceInfo();
            }
        }
        return dev;
    }

    private void setCancelSoftwareListener() {
        // Touching the wave area while something has focus hides the keyboard and spacer and
        // consumes the down event; an up event is passed on as a click.
        rlWaveView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (getCurrentFocus() != null
                            && getCurrentFocus().getWindowToken() != null) {
                        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        manager.hideSoftInputFromWindow(getCurrentFocus()
                                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        viewSpace.setVisibility(View.GONE);
                        return true;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.performClick();
                }

                return false;
            }
        });
    }

    /**
     * 执行动画.
     */
    private void showWaveAnimation() {
        drvWave.startAnim();
    }

    /**
     * 取消动画.
     */
    private void cancalWaveAnimation() {
        drvWave.stopAnim();
    }

    /**
     * 设置是否可以点击
     *
     * @param isCLickable 是否可以点击
     */
    private void setClickable(boolean isCLickable) {
        // Locks or unlocks the start button and both fields together; prepareConfig locks them and
        // enterIdleStat unlocks them.
        btnBegin.setClickable(isCLickable);
        etSsid.setEnabled(isCLickable);
        etPwd.setEnabled(isCLickable);
        etPwd.setFocusable(isCLickable);
    }

    private void finishPage() {
        // Clears the picked device before finishing, so later login callbacks that check newDevSn
        // are ignored.
        opret = null;
        newDevSn = 0;
        finish();
    }

    private void setLanDev() {
        // Checks the probe list in order and stops at the first device that is new, inside the
        // time window, of a type the app supports, and accepted by enterLanDevFoundStat.
        // Unsupported devices are only logged.
        if ((lan_dev == null) || (lan_dev.length <= 0)) {
            return;
        }

        for (int i = 0; i < lan_dev.length; i++) {
            if (isSearchedDev(lan_dev[i])) {
                if (isSupportDev(lan_dev[i])) {
                    if (enterLanDevFoundStat(lan_dev[i].dev_sn)) {
                        return;
                    }
                } else {
                    Log.Activity.d("search device sn " + lan_dev[i].dev_sn + " is not support");
                }
            }
        }
    }

    private boolean isSearchedDev(@NonNull LanDevInfo priv) {
        // While waiting, cameras and RF gateways also pass with sm_success_time -1. Every other
        // device, and every device outside waiting, needs a time inside the window. In both cases
        // a serial from the baseline is rejected.
        if (configStatus == CONFIG_STATUS_WORKING_WAITING &&
                wrapSuccessTimeDev(ShareData.getDevTypeCallback().getDevTypeClass(priv.dev_type, priv.ext_type))) {
            // 等待状态下的摄像机和RF网关设备, 入网时间为-1也视为有效
            return !DeviceExist(priv.dev_sn) && isWrapInConfigTime(priv);
        } else {
            // 其他模式,通过本地设备列表进行过滤
            return isInConfigTime(priv) && !DeviceExist(priv.dev_sn);
        }
    }

    private boolean isInConfigTime(@NonNull LanDevInfo priv) {
        // Accepts a success time from 0 up to the elapsed run time plus two seconds. For example,
        // at 100 s into a normal run (140 s left) the limit is 102, so a device reporting 101
        // passes and one reporting 103 does not.
        int remainTime = getCountDownTime();
        boolean ret;

        ret = (priv.sm_success_time <= remainTime + THRESHOLD_VALID_TIME && priv.sm_success_time >= 0);// 判断配网时间

        return ret;
    }

    private boolean isWrapInConfigTime(@NonNull LanDevInfo priv) {
        return isInConfigTime(priv) || priv.sm_success_time == -1;
    }

    private boolean wrapSuccessTimeDev(WuDev dev) {
        // True only for a non-null camera or RF gateway device class.
        return dev != null && (dev instanceof CameraDev || dev instanceof RFGWS3Dev);
    }

    private boolean DeviceExist(long devSn) {
        // Linear search of the baseline snapshot; with no snapshot, nothing counts as existing.
        if (base_dev == null) {
            return false;
        }

        for (int i = 0; i < base_dev.length; i++) {
            if (devSn == base_dev[i].dev_sn) {
                return true;
            }
        }

        return false;
    }

    private boolean isSupportDev(@NonNull LanDevInfo lDev) {
        Config appConfig = Config.getInstance(this);

        return appConfig.isAppSupportDevice(lDev.dev_type, lDev.ext_type);
    }

    @Override
    public void finish() {
        // Runs on every finish, including finishPage. It restores Wi-Fi if the hotspot phase is
        // still active, stops native config, cancels and drops the main timer, and stops the
        // animation.
        super.finish();
        if (configStatus == CONFIG_STATUS_WORKING_AP) {
            startWifi();
        }
        stopConfig(configStatus);
        if (cDownTimer != null) {
            cDownTimer.cancel();
            cDownTimer = null;
        }

        cancalWaveAnimation();
    }

    private void gotoEditInfo(int handle, long sn) {
        // Shows success, opens the edit page with the device handle and serial marked as a new
        // device, then closes this screen.
        AlertToast.showAlertCenter(this, getString(R.string.finish_config));
        Intent in = new Intent(this, SmartSocketEditInfoActivity.class);
        in.putExtra("dev_handle", handle);
        in.putExtra("dev_sn", sn);
        in.putExtra("is_new_config_dev", true);
        startActivity(in);
        finishPage();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back hides the spacer before the normal key handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            viewSpace.setVisibility(View.GONE);
        }
        return super.onKeyDown(keyCode, event);
    }

    private void gotoNextPage(DevInfo dev) {
        // Passes the handle under both dev_handle and handle, together with the picked serial and
        // the new-device flag, to the type's own next-page routine.
        Bundle bundle = new Bundle();
        bundle.putInt("dev_handle", dev.handle);
        bundle.putLong("dev_sn", newDevSn);
        bundle.putBoolean("is_new_config_dev", true);

        bundle.putInt("handle", dev.handle);
        ShareData.getDevTypeCallback().gotoSmartconfigNextPage(dev.sub_type, dev.ext_type, this, bundle);
    }

    private void devInfoReady(int obj_handle) {
        // For a user whose master device is of a supported type, it shows success, opens the next
        // page, finishes and saves all user info; anything else is ignored.
        UserInfo user = UserManager.sharedUserManager().findUserByHandle(obj_handle);
        if (user != null) {
            DevInfo dev = user.getMasterDeviceInfo();
            if (dev == null) {
                return;
            }

            Config appConfig = Config.getInstance(this);
            if (appConfig.isAppSupportDevice(dev.sub_type, dev.ext_type)) {
                AlertToast.showAlertCenter(this, getString(R.string.finish_config));
                gotoNextPage(dev);
                finishPage();

                UserManager.sharedUserManager().saveAllUserInfo(this);
                newDevSn = 0;
            }
        }
    }

    private void hideSoftware() {
        // Hides the spacer together with the keyboard for the password field.
        viewSpace.setVisibility(View.GONE);
        ViewUtils.tryHideSoftInput(this, etPwd);
    }

    @Override
    public void CallbackHandler(int event, int obj_handle, int err_no) {
        // Handles native events after the base class does. Login errors retry or fail the run,
        // login success moves to the device's page, probe changes look for a new device, and a
        // home add failure shows a toast and removes the device from the community.
        super.CallbackHandler(event, obj_handle, err_no);
        Log.Activity.d("xxxddd config event = " + event + ",obj_handle=" + obj_handle + ",err_no=" + err_no);
        switch (event) {
            case CLib.UE_LOGIN_ERROR:
                // Login errors are ignored until a device has been picked.
                if (newDevSn == 0) {
                    break;
                }

                if (!isPhoneUser) {
                    UserInfo user = UserManager.sharedUserManager().findUserBySn(newDevSn);
                    if (user != null) {
                        // Only errors for the user registered with the picked serial are handled;
                        // events for other handles are skipped.
                        if (user.UserHandle != obj_handle) {
                            break;
                        }
                    } else {
                        break;
                    }

                    // last_err 3 re-adds the user with the default password. 8 retries at most
                    // MAX_RELOGIN_COUNT times, only in LOGIN with linkage. 13 causes no action.
                    // Any other value shows the error, removes the user and its community entry,
                    // and stops the run.
                    if (user.last_err == 3) {
                        // "密码不一致";
                        if (ConfigUtils.is_support_linkage) {
                            UserManager.sharedUserManager().linkageConfigAddUser(user.username, DEFAULT_PASSWORD); // 添加到对应小区
                        } else {
                            UserManager.sharedUserManager().addUser(user.username, DEFAULT_PASSWORD);
                        }
                    } else if (user.last_err == 8) {
                        // "脏数据"
                        if (ConfigUtils.is_support_linkage && configStatus == CONFIG_STATUS_LOGIN) {
                            // 注册失败是脏数据,需要重试，同时重试设置限定次数
                            if (reloginCounter < MAX_RELOGIN_COUNT) {
                                UserManager.sharedUserManager().linkageConfigAddUser(user.username, DEFAULT_PASSWORD); // 添加到对应小区
                                reloginCounter++;
                            }
                        }
                    } else if (user.last_err != 13) {
                        CLib.showLastError(getBaseContext(), user.last_err);
                        UserManager.sharedUserManager().deleteUserByHandle(obj_handle, (byte) 1);
                        LinkageManager.getInstance().communityDelDev(new long[] {newDevSn}, (byte) 1);
                        enterStopStat(CONFIG_ERR_LONGI_FAIL);
                    }
                } else {
                    // Phone users: only the device whose handle matches is handled. last_err 3
                    // logs in again with the default password, 13 causes no action, and any other
                    // value deletes the device, stops the run and shows the error.
                    DevInfo dev = CLib.DevLookup(newDevSn);
                    if ((dev != null) && dev.handle == obj_handle) {
                        if (dev.last_err == 3) {
                            // "密码不一致"
                            CLib.ClUserModifyLogin(dev.handle, DEFAULT_PASSWORD, 1);
                        } else if (dev.last_err != 13){
                            CLib.ClUserDelDev(dev.handle);
                            enterStopStat(CONFIG_ERR_LONGI_FAIL);

                            CLib.showLastError(getBaseContext(), dev.last_err);
                        }
                    }
                }

                break;
            case CLib.UE_LOGIN_ONLINE:
            case CLib.UE_INFO_MODIFY:
            case CLib.UE_PHONE_USER_ADD_DEV_FINISH:
                // Success events are dropped until a device has been picked.
                if (newDevSn == 0) {
                    return;
                }

                // Phone users accept any handle for the looked-up device, while other users need
                // the event's handle to match. User info is saved for non-phone users only when
                // the page changed.
                DevInfo dev = getDevInfo(newDevSn);
                if (dev == null) {
                    LogUtils.d("DEV", "dve is null");
                } else if (isPhoneUser || dev.handle == obj_handle) {
                    if (isDevExistAndPageChanged(dev, false)) {
                        if (!isPhoneUser) {
                            UserManager.sharedUserManager().saveAllUserInfo(getBaseContext());
                        }
                    }
                } else {
                    LogUtils.d("DEV", "dev.handle = " + dev.handle + "obj_handle = " + obj_handle);
                }

                break;
            case CLib.LDPE_DEVICE_CHANGED:
                // Refreshes the probe list and, while broadcasting or waiting, looks for the new
                // device. If the state is still WORKING_MUT afterwards, this list becomes the
                // baseline, so devices visible now cannot be picked later.
                lan_dev = CLib.ClGetProbeList();
                Log.Activity.i("configStatus=" + configStatus + "," + Arrays.toString(lan_dev));
                if (configStatus == CONFIG_STATUS_WORKING_MUT ||
                        configStatus == CONFIG_STATUS_WORKING_WAITING) {
                    setLanDev();
                    if (configStatus == CONFIG_STATUS_WORKING_MUT) {
                        base_dev = lan_dev;
                    }
                }
                break;
            case CLib.LDPE_PHONE_CONFIG_DEV_OK:
                // Acts only from WORKING_AP, through enterLanDeviceProbeStat; other states are
                // logged.
                enterLanDeviceProbeStat();
                break;
            case CLib.LA_HOME_ADDDEV_FAILED:
            {
                // err_no 1 picks the linkage-specific message; either way, the picked serial is
                // removed from its community.
                if (err_no == 1) {
                    AlertToast.showAlert(this, getString(R.string.linage_home_adddev_fail));
                } else {
                    AlertToast.showAlert(this, getString(R.string.phone_adddevice_fail));
                }

                // 删除添加的设备
                LinkageManager.getInstance().communityDelDev(new long[] {newDevSn}, (byte) 1);
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result returns before any extras are read.
        if (resultCode == RESULT_CANCELED){
            return;
        }
        if(requestCode == 0x1001 ) {
            // Result from the diagnosis page. The page value (default 6) selects the supported
            // device list, the finish flag closes this screen, and the start-AP flag begins the
            // hotspot phase.
            int unknownDev = data.getIntExtra("com.galmevo.config.diagnosis.page", 6);
            boolean isFinish = data.getBooleanExtra("com.galmevo.config.diagnosis.finish", false);
            if(isFinish){
                finish();
            } else{
                boolean status = data.getBooleanExtra("com.galmevo.config.diagnosis.startap", false);
                supportConfigDevs = ShareData.getDevTypeCallback().getWuDevByRealTypeInfo(unknownDev);
                if(status){
                    enterPhoneAPModeStat();
                }

            }
        }
    }

    public void sendDebugTxt(String path) {
        // Sends the debug file through an email chooser; the second setType replaces the first, so
        // the MIME type is message/rfc822.
        String[] receiver = { "android_app@mail.example" };
        Intent send = new Intent(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_EMAIL, receiver);
        send.putExtra(Intent.EXTRA_TEXT, "iWUHome SmartConfig Debug Infomation");
        send.putExtra(Intent.EXTRA_SUBJECT, "iWUHome Debug");
        send.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
        send.setType("text/*");
        send.setType("message/rfc822");
        Intent chooser = Intent.createChooser(send, "Choose Email Client");
        startActivity(chooser);
    }

    public int getCountDownTime() {
        // Elapsed-time bound used by isInConfigTime. A normal run returns 240 minus the remaining
        // seconds, so 200 s left gives 40. In advance mode it returns the summed durations up to
        // the end of the current step: step 1 gives 2*50=100, step 4 gives 2*30+150=210, step 7
        // gives 2*40+240=320 and step 10 gives 2*20+360=400.
        int remainTime = CONFIG_COUNT_TIME/1000;
        if (isAdvanceConfigMode) {
            if (mCurAdvanceConfigStep < ADVANCE_CONFIG_GROUP_STEP * 1) {
                remainTime = (mCurAdvanceConfigStep + 1) * SF_ADVANCE_CONFIG_BROD;
            } else if (mCurAdvanceConfigStep < ADVANCE_CONFIG_GROUP_STEP * 2) {
                remainTime = (mCurAdvanceConfigStep % ADVANCE_CONFIG_GROUP_STEP + 1) * SF_ADVANCE_CONFIG_MULTI +
                        ADVANCE_CONFIG_GROUP_STEP * SF_ADVANCE_CONFIG_BROD;
            } else if (mCurAdvanceConfigStep< ADVANCE_CONFIG_GROUP_STEP * 3) {
                remainTime = (mCurAdvanceConfigStep % ADVANCE_CONFIG_GROUP_STEP + 1) * SF_ADVANCE_CONFIG_AP_BROD +
                        ADVANCE_CONFIG_GROUP_STEP * SF_ADVANCE_CONFIG_BROD + ADVANCE_CONFIG_GROUP_STEP * SF_ADVANCE_CONFIG_MULTI;
            } else {
                remainTime = (mCurAdvanceConfigStep % ADVANCE_CONFIG_GROUP_STEP + 1) * SF_ADVANCE_CONFIG_AP_MULTI +
                        ADVANCE_CONFIG_GROUP_STEP * SF_ADVANCE_CONFIG_BROD + ADVANCE_CONFIG_GROUP_STEP * SF_ADVANCE_CONFIG_MULTI +
                        ADVANCE_CONFIG_GROUP_STEP * SF_ADVANCE_CONFIG_AP_BROD;
            }
        }else {
            remainTime = MAX_SEARCH_TIMER - mCoundDownTime;
        }

        return remainTime;
    }

    /////////////////////////////////////////////////////
    //    advance configue method
    /////////////////////////////////////////////////////

    private void initAdvanceConfigTimer() {
        // Built once; later calls keep the existing timer.
        if (mAdvanceTimer != null) {
            return;
        }

        // Each tick stores the remaining seconds. On step 11 the tick at 30 s pauses the timer and
        // switches back to Wi-Fi waiting, and CallbackNetChange resumes it once connected. On
        // steps 0-5 the tick at 10 s moves to waiting and stops the broadcast.
        mAdvanceTimer = new CountDownTimer(0, 1000, true) {
            @Override
            public void onTick(long currentSpan) {
                int i = (int) (currentSpan / 1000);
                mCoundDownTime = i;

                if (mCurAdvanceConfigStep == 11) {
                    if (i == SF_ADVANCE_CONFIG_AP_WAIT) {
                        mAdvanceTimer.pause(true);
                        if (!startWifi()) {
                            enterStopStat(CONFIG_NO_ERR);
                        } else {
                            enterWaitStat();
                        }

                    }
                } else if (mCurAdvanceConfigStep < 6){
                    if (i == SF_ADVANCE_CONFIG_WIFI_WAIT) { // 进入等待状态
                        enterWaitStat();
                        stopConfig(configStatus);
                    }
                }
            }

            @Override
            public void onFinish() { // 结束后，尝试下一次配网
                // When a step ends the next one starts. When step 11 ends, the index is reset and
                // the run stops as a timeout.
                if (mCurAdvanceConfigStep < 11) {
                    mCurAdvanceConfigStep++;
                    startAdvanceConfig(mCurAdvanceConfigStep);
                } else {
                    mCurAdvanceConfigStep = 0;
                    stopAdvanceConfig();
                    enterStopStat(CONFIG_ERR_TIME_OVER);
                }
            }
        };
    }

    private void startAdvanceConfig(final int idx) {
        // Shows the list, sets the step's state and row marks, starts the timer with the step's
        // duration, then sends the step's option code. Steps 0-5 send at once and step 6 first
        // starts the hotspot. Later hotspot steps stop the running config and send the next code
        // after one second, unless the screen is finishing.
        advanceContainer.setVisibility(View.VISIBLE);
        initAdvanceConfigTimer();
        cancalWaveAnimation();

        setAdvanceConfigState(idx);
        // The title shows the step as a fraction of twelve; for example, idx 0 gives 1/12.
        advanceConfigTitle.setText(getString(R.string.config_advance_trying).replaceAll("XX", idx + 1 + "/12"));
        for (int i = 0; i < MAX_CONFIG_TYEP; i++) {
            if (i == idx) {
                configStates.set(i, SF_ADVANCE_LIST_STATE_ACTIVE); // 当前步骤设为进行中
            } else if (i < idx) {
                configStates.set(i, SF_ADVANCE_LIST_STATE_DONE);
            } else {
                configStates.set(i, SF_ADVANCE_LIST_STATE_WAIT);
            }
        }
        mAdvanceTimer.start(getAdvanceConfigTime(idx));
        advanceAdapter.notifyDataSetChanged();
        mCurAdvanceConfigStep = idx;

        // setAdvanceConfigState has just set the state, so this test is false only for steps 7 to
        // 11.
        if (idx == 6 || configStatus != CONFIG_STATUS_WORKING_AP) {
            if (idx == 6) {
                if (!startAp()) {
                    enterStopStat(configStatus);
                    return;
                }
            }

            CLib.ClAdvanceSmartConfig(ssid, pwd, (byte) mAdvanceConfigSteps[idx % 6]);
        } else {
            stopConfig(configStatus);
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        CLib.ClAdvanceSmartConfig(ssid, pwd, (byte) mAdvanceConfigSteps[idx % 6]);
                    }
                }
            }, 1000);
        }
    }

    private void stopAdvanceConfig() {
        // Hides the list, stops native config and cancels the step timer; the step index is left
        // unchanged.
        advanceContainer.setVisibility(View.GONE);
        stopConfig(configStatus);
        if (mAdvanceTimer != null) {
            mAdvanceTimer.cancel();
        }
    }

    private void stopConfigTimer() {
        // Both timers are null-checked: finish drops cDownTimer, and the advance timer exists only
        // after advance mode has started.
        if (mAdvanceTimer != null) {
            mAdvanceTimer.cancel();
        }

        if (cDownTimer != null) {
            cDownTimer.cancel();
        }
    }

    private void checkWifiStateAndStart() {
        // Restores Wi-Fi on teardown only when the phone is not on a Wi-Fi network.
        if (!SystemInfo.getInstance().isWifiConnected()) {
            startWifi();
        }
    }

    private void initAdvanceConfig() {
        // Fills configStates with twelve WAIT entries and resets the step; the views and adapter
        // are created only on the first call.
        configStates.clear();
        mCurAdvanceConfigStep = 0;
        for (int i = 0; i < MAX_CONFIG_TYEP; i++) {
            configStates.add(SF_ADVANCE_LIST_STATE_WAIT);
        }

        if (advanceList == null) {
            numberStrings = getResources().getStringArray(R.array.chines_normal_num);
            advanceContainer = (ViewGroup) subFindViewById(R.id.smart_config_advance_config_container);

            advanceList = (ListView) subFindViewById(R.id.config_avance_list);
            advanceConfigTitle = (TextView) subFindViewById(R.id.config_advance_title);
            advanceAdapter = new AdvanceConfigAdapter();
            advanceList.setAdapter(advanceAdapter);
        }
    }

    private void setAdvanceConfigState(int idx) {
        // Steps 6 to 11 run in the hotspot state and steps 0 to 5 in the multicast state; the
        // advance timer and startAdvanceConfig branch on this.
        if (idx >= 6) {
            configStatus = CONFIG_STATUS_WORKING_AP;
        } else {
            configStatus = CONFIG_STATUS_WORKING_MUT;
        }
    }

    private int getAdvanceConfigTime(int idx) {
        // Returns the step length in milliseconds: 50 s for steps 0-2, 30 s for 3-5, 40 s for 6,
        // 40 s for 7-8, 20 s for 9-10 and 50 s for 11. The checks for 6 and 11 come before the
        // range tests that would otherwise catch them.
        int time = 0;
        if (idx < ADVANCE_CONFIG_GROUP_STEP * 1) {
            time = SF_ADVANCE_CONFIG_BROD;
        } else if (idx < ADVANCE_CONFIG_GROUP_STEP * 2) {
            time = SF_ADVANCE_CONFIG_MULTI;
        } else if (idx == 6) {
            time = SF_ADVANCE_FIRST_AP_TIME;
        } else if (idx == 11) {
            time = SF_ADVANCE_LAST_AP_TIME;
        } else if (idx < ADVANCE_CONFIG_GROUP_STEP * 3){
            time = SF_ADVANCE_CONFIG_AP_BROD;
        } else {
            time = SF_ADVANCE_CONFIG_AP_MULTI;
        }

        return time * 1000;
    }

    /**
     * Collects timestamped debug text in memory, seeded from the existing log file, and writes it
     * back to that file on request.
     */
    public class DebugHandler {
        private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.getDefault());
        private StringBuffer sBuffer;
        private String CONFIG_DEBUG_FILE_PATH;

        public DebugHandler(Context context) {
            FileUtils fileUtils = new FileUtils(context);
            // Builds the log file path from the app's storage root and directory plus
            // config_debug/smart_config_debug.
            CONFIG_DEBUG_FILE_PATH = fileUtils.getSDPATH()+"/"+fileUtils.dirForApp()+"/config_debug/smart_config_debug";
        }

        private String formatCurrentTime() {
            return format.format(new Date(System.currentTimeMillis()));
        }

        private void getOrBuildBuffer() {
            // Starts the buffer with a timestamped init entry, then appends the existing file,
            // read as UTF-8 in 512-byte chunks. Without a file, it creates the parent folders and
            // an empty file. I/O errors are only printed.
            sBuffer = new StringBuffer(formatCurrentTime()).append(":on page init\n");
            File dest = new File(CONFIG_DEBUG_FILE_PATH);
            if (dest.exists()) {
                FileInputStream in = null;
                try {
                    in = new FileInputStream(dest);
                    byte[] buf = new byte[512];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        sBuffer.append(new String(buf, 0, len, "UTF-8"));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                try {
                    dest.getParentFile().mkdirs(); //先倒上一次目录，否则会报异常
                    dest.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        public void appendSmartConfigDebugString(String str) {
            // The buffer is built on the first append.
            if (sBuffer == null) {
                getOrBuildBuffer();
            }
            sBuffer.append(formatCurrentTime()).append(":").append(str).append("\n");
        }

        public void saveDebugInfo() {
            PrintStream ps = null;
            try {
                // Overwrites the log file with the whole buffer; if the file cannot be opened, the
                // error is only printed.
                ps = new PrintStream(new FileOutputStream(CONFIG_DEBUG_FILE_PATH));
                ps.print(sBuffer.toString());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (ps != null) {
                    ps.close();
                }
            }
        }
    }


    /**
     * Shows one row per entry of configStates, using the position as both item and id.
     */
    private class AdvanceConfigAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return configStates.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AdvanceConfigHolder holder = null;
            // Reuses the holder stored in the recycled view's tag and creates a new one when there
            // is none.
            if (convertView != null) {
                holder = (AdvanceConfigHolder) convertView.getTag();
            }

            if (holder == null) {
                holder = new AdvanceConfigHolder(parent);
            }

            // Positions past the end of the list fall back to state 0, the WAIT look.
            int state = configStates.size() <= position? 0: configStates.get(position);
            holder.bindData(position, state);

            return holder.rooterView;
        }
    }

    /**
     * Row views for one advance step, attached to the root view through its tag.
     */
    private class AdvanceConfigHolder {
        View rooterView;
        TextView tvTitle;
        TextView tvDesc;
        ProgressBar progressBar;
        View bottomDivider;
        @SuppressWarnings("unused")
		int state;

        AdvanceConfigHolder(ViewGroup parent) {
            rooterView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.liststyle_single_progress_item, parent, false);
            tvTitle = (TextView) rooterView.findViewById(R.id.item_title);
            tvDesc = (TextView) rooterView.findViewById(R.id.item_desc);
            progressBar = (ProgressBar) rooterView.findViewById(R.id.item_progress);
            bottomDivider = rooterView.findViewById(R.id.item_divider);
            rooterView.setTag(this);
        }

        void bindData(int position, int state) {
            this.state = state;
            // The spinner shows only on the active row. Waiting rows use a dark grey and the wait
            // text, the active row uses the app's main colour, and finished rows use grey with the
            // failed text.
            progressBar.setVisibility(state == SF_ADVANCE_LIST_STATE_ACTIVE?
                    View.VISIBLE : View.GONE);

            int color = 0;
            if (state == SF_ADVANCE_LIST_STATE_WAIT) {
                color = getResources().getColor(R.color.black_70);
                tvDesc.setText(R.string.config_advance_wait);
            } else if (state == SF_ADVANCE_LIST_STATE_ACTIVE) {
                color = main_color;
                tvDesc.setText(R.string.config_advance_ing);
            } else {
                color = getResources().getColor(R.color.read_gray);
                tvDesc.setText(R.string.config_advance_failed);
            }
            // The title is the method label followed by the step number from numberStrings; for
            // example, position 0 uses number 1.
            tvTitle.setText(getString(R.string.config_advance_way) + MyUtils.toChinesNormalNum(numberStrings, position + 1));
            tvTitle.setTextColor(color);
            tvDesc.setTextColor(color);
        }
    }
}
