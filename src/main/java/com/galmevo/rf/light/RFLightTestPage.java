/*
 * Test screen for one RF lamp. It reads the lamp handle and options from the launching intent,
 * resolves the lamp's state object, and lets the user pick a random color and type numeric fields
 * that the send button copies into that state and pushes to the lamp. Each step is logged to an
 * on-screen console. For a local lamp (rmtId is 0), onResume starts a work query that repeats
 * every 5000 ms until onPause. CallbackHandler reacts to SDK login, info and control-result
 * events, and a pending-send counter makes info refreshes wait while sends are still unanswered.
 */
package com.galmevo.rf.light;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class RFLightTestPage extends BaseActivity {

    private int handle;
    /**
     * A nonzero value selects remote-control mode: sends go through ClRFLampRmtCtrl and the
     * refresh, click-counting and callback logic all return early.
     */
    private int rmtId;
    private boolean showTitle;
    private String titleString;

    private Handler delayRefreshHandler; // 延迟刷新
    public static final int REFRESH_DATA_SPACE = 5000;
    private final static int SEND_CTRL_SIGN_SPACE_WLANDEV = 300;
    private int sendSpace = SEND_CTRL_SIGN_SPACE_WLANDEV;
    /**
     * Delay after the last control acknowledgement before isLocalRefreshEvent is cleared by
     * refreshRunable.
     */
    private int refreshDelaySpace = REFRESH_DATA_SPACE;
    /**
     * True while locally sent commands are unconfirmed; UE_INFO_MODIFY refreshes are skipped while
     * it is set.
     */
    private boolean isLocalRefreshEvent = false;

    /**
     * Static, so it is shared by every instance; onCreate and onDestroy both put it back to 255.
     */
    public static int globleLightValues = 255; // 颜色总值

    private RFLightState lampInfo = null;
    private DevInfo devInfo = null;
    private Runnable refreshRunable;
    private Runnable dismissRunnable;

    private SoundUtls soundUtls;
    private boolean isPoorNetWork;

    // 用于统计点击情况
    private int controlCounter = 0;
    private static final int MAX_HANDLING_MSG = 50;
    private static final boolean DEBUG = true;
    private int lampType; // 灯类型
    private Runnable queryRunnable;
    private byte keyId;
    /**
     * Only written by refreshCurModeId.
     */
    private int wc_mode_id = 0;

    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    private StringBuffer stringBuffer = new StringBuffer();
    private TextView tvConsolve;
    private ToggleButton tbEventSwitch;
    private Button btnRandomColor;
    private Button btnSendCmd;
    private EditText etMode;
    private EditText etLayerMode;
    private EditText etCold;
    private EditText etColdLight;
    private EditText etRGBLight;
    private EditText etPage;

    private Random random = new Random();

    private int r_color;

    /**
     * Reseeds from the clock on every call, so two clicks in the same millisecond give the same
     * color. Alpha is fixed at 0xff: channels 0x12, 0x34, 0x56 give 0xff123456, which the button
     * shows as "ff123456".
     */
    private int getRandomColor() {
        random.setSeed(System.currentTimeMillis());
        return Color.argb(0xff, random.nextInt(256), random.nextInt(256), random.nextInt(256));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        globleLightValues = 255;

        // The extras must be read first because initDevInfo looks the lamp up by handle and rmtId.
        // If no lamp state is found, the activity has already been finished and no layout is set.
        getExtraData();
        if (!initDevInfo()) {
            return;
        }
        setContentView(R.layout.activity_test_rf_light_layout);
        setStatusErrFullScreenEnabled(true);
        soundUtls = new SoundUtls();
        soundUtls.initLedeSoundPool(this);
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), false);
        setTitleVisibility(showTitle);
        setTitle(titleString == null ? "" : titleString);
        delayRefreshHandler = new Handler();
        refreshRunable = new Runnable() {
            @Override
            public void run() {
                isLocalRefreshEvent = false;
            }
        };
        dismissRunnable = new Runnable() {
            @Override
            public void run() {
            }
        };

        queryRunnable = new Runnable() {
            @Override
            public void run() {
                if (devInfo != null) {
                    // Asks the gateway device to query this lamp's work state, then reposts
                    // itself, so the query repeats until onPause removes it.
                    int ret = CLib.ClRFGWDevWorkQuery(devInfo.handle, new int[]{handle});
                    Log.Activity.d("ClRFGWDevWorkQuery ret=" + ret);
                }
                delayRefreshHandler.postDelayed(this, REFRESH_DATA_SPACE);
            }
        };
    }

    private void getExtraData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            Log.Activity.e("error extras data!");
        } else {
            handle = bundle.getInt("handle", 0);
            rmtId = bundle.getInt("remote_control_id");
            lampType = bundle.getInt("lamp_type", 2);
            keyId=bundle.getByte("key_id");
            showTitle = bundle.getBoolean("ShowTitle");
            titleString = bundle.getString("title");
            if (!showTitle) {
                setTabImmerseStyle(true);
            }
        }
    }


    @Override
    protected void initSubView() {
        super.initSubView();

        tvConsolve = (TextView) findViewById(R.id.rf_test_tv_consolve);
        tbEventSwitch = (ToggleButton) findViewById(R.id.rf_test_tb_forbid_event);
        btnRandomColor = (Button) findViewById(R.id.rf_test_btn_rgb);
        btnSendCmd = (Button) findViewById(R.id.rf_test_btn_cmd);
        etMode = (EditText) findViewById(R.id.rf_test_et_mode);
        etLayerMode = (EditText) findViewById(R.id.rf_test_et_wc_mode);
        etCold = (EditText) findViewById(R.id.rf_test_et_w);
        etColdLight = (EditText) findViewById(R.id.rf_test_et_wl);
        etRGBLight = (EditText) findViewById(R.id.rf_test_et_rgb_l);
        etPage = (EditText) findViewById(R.id.rf_test_et_page);

        // Everything below dereferences lampInfo, so it must be non-null here; onCreate only sets
        // the layout after initDevInfo succeeds.
        if(lampInfo.lamp_type == 1 && lampInfo.isRGBMode()){
            lampInfo.isDataInvalid();
        }

        btnRandomColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                r_color = getRandomColor();
                btnRandomColor.setBackgroundColor(r_color);
                btnRandomColor.setText("随机色  " + Integer.toHexString(r_color));
            }
        });

        btnSendCmd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If the random-color button was never pressed, r_color is still 0.
                lampInfo.setRGB(r_color);
                lampInfo.l = getEditInt(etRGBLight);
                lampInfo.modeId = getEditInt(etMode);
                lampInfo.power=true;
                lampInfo.ctrl_mode = getEditInt(etPage);
                // For lamp type 4, the cold, action, b and l values are zeroed first; the layer
                // field then refills cold/action (1), b/l (2) or all four (3). Any other layer
                // number leaves them 0, and r is then overwritten with the layer number.
                if(lampInfo.lamp_type == 4){
                    lampInfo.cold = 0;
                    lampInfo.action = 0;
                    lampInfo.b = 0;
                    lampInfo.l = 0;
                   int layer =  getEditInt(etLayerMode);
                   if(layer == 1){
                       setWC();
                   }else if(layer == 2){
                       setW1C1();
                   }else if(layer == 3){
                       setWC();
                       setW1C1();
                   }
                    lampInfo.r = layer;
                }else{
                    setWC();
                }
                // Types 4 and 5 override the ctrl_mode just read from the page field with fixed
                // values.
                if(lampInfo.lamp_type == 4){
                    lampInfo.ctrl_mode = 2;
                    lampInfo.value = 4;
                }else if(lampInfo.lamp_type == 5) {
                    lampInfo.ctrl_mode = 1;
                    lampInfo.value = 5;
                }
                // Sends directly with setLightState even when rmtId is nonzero, and it skips the
                // error toast and click counting that sendCmd performs.
                int ret = lampInfo.setLightState(handle);
                packageMsg("send: " + lampInfo.toString() + "  ret=" + ret);
                tvConsolve.setText(stringBuffer);
            }
        });

        packageMsg("页面初始化成功");
        tvConsolve.setText(stringBuffer);
    }

    /**
     * Both helpers read the same two fields: setWC stores them in cold and action, setW1C1 in b
     * and l.
     */
    private void setWC(){
       lampInfo.cold = getEditInt(etCold);
       lampInfo.action =  getEditInt(etColdLight);
    }

    private void setW1C1() {
        lampInfo.b = getEditInt(etCold);
        lampInfo.l = getEditInt(etColdLight);
    }

    /**
     * An empty field gives 0. Text that is not a valid int also gives 0.
     */
    private int getEditInt(EditText editText) {
        int val;
        Editable  editable = editText.getEditableText();
        String d = editable.toString();
        if(TextUtils.isEmpty(d)){
            return 0;
        }
        try {
            // Integer.valueOf accepts a leading sign, so "-5" gives -5, while "12a" or a number
            // beyond the int range throws and gives 0.
            val = Integer.valueOf(d);
        } catch (NumberFormatException e) {
            return 0;
        }
        return val;
    }

    private void packageMsg(String str) {
        // The buffer is never trimmed; each line is "HH:mm:ss-----text", and callers re-set the
        // whole history into the console.
        stringBuffer.append(sdf.format(new Date(System.currentTimeMillis()))).append("-----").append(str).append("\n");
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (null != soundUtls) {
            soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only local lamps re-resolve their state here. checkStatus runs in both modes, using
        // whatever devInfo currently holds.
        if(rmtId == 0 && initDevInfo()){
            refresh(true);
        }
        checkStatus(0, handle, devInfo);
        if(rmtId == 0){
            // First query runs 5000 ms after resume; onPause removes it so it does not keep
            // running while paused.
            delayRefreshHandler.postDelayed(queryRunnable, REFRESH_DATA_SPACE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        delayRefreshHandler.removeCallbacks(queryRunnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        globleLightValues = 255;
        if (null != soundUtls) {
            soundUtls.release();
        }
        devInfo = null;
    }

    private boolean onClickSwitch() {
        soundUtls.playSound(1);
        return sendCmd();
    }

    private void sendColdValue(int value, int hdev, boolean isDelayRefresh) {
    }

    private void sendRgbValue(int value, int hdev, boolean isDelayed) {
    }


    /**
     * Remote lamps send through the remote id and key id, local lamps through setLightState. A
     * nonzero return shows the SDK error; zero counts a pending click for local lamps.
     */
    private boolean sendCmd() {
        int ret;
        if (rmtId != 0) {
            ret = CLib.ClRFLampRmtCtrl(handle, rmtId,keyId, lampInfo);
        } else {
            ret = lampInfo.setLightState(handle);
        }
        if (ret != 0) {
            CLib.showRSErro(getBaseContext(), ret);
        } else {
            controlClick();
        }
        System.out.println("sendCmd  r=" + lampInfo.r + "  g=" + lampInfo.g + "  b=" + lampInfo.b + "  l=" + lampInfo.l + "  c=" + lampInfo.cold);
        return (ret == 0);
    }

    /**
     * 初始化设备信息标志位
     *
     * @return true 设备在线，否则为false
     */
    private boolean initDevInfo() {
        // In remote mode a fresh state object is created only if none exists yet and the device is
        // found, so later calls keep the user's edited state.
        if (rmtId != 0) {
            devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
            if (lampInfo == null && devInfo != null) {
                lampInfo = new RFLightState(lampType);
                lampInfo.power = true;
            }
        } else {
            Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
            if (obj != null) {
                // In local mode lampInfo is replaced by the slave's private data on each call, but
                // if the object or its rfdev is missing the previous lampInfo is kept.
                devInfo = obj.dev_info;
                if (obj instanceof Slave) {
                    Slave slave = (Slave) obj;
                    titleString = (slave).getObjName();
                    if (slave.rfdev != null){
                        lampInfo = (RFLightState) slave.rfdev.dev_priv_data;
                    }
                }
            }
        }

        // With no lamp state the page cannot work, so it shows an offline alert and finishes;
        // otherwise lampType is taken from the state rather than the intent.
        if (lampInfo == null) {
            AlertToast.showAlert(RFLightTestPage.this, getString(R.string.sys_dev_offline));
            Log.Activity.e("RF light status info is null!!");
            finish();
        } else {
            lampType = lampInfo.lamp_type;
        }
        return lampInfo == null ? false : true;
    }

    /**
     * 刷新统一的界面UI，本地灯有效
     */
    private void refresh(boolean isDev) {
        if (rmtId != 0) {
            return;
        }
        refreshUI();
    }

    private void refreshUI() {
        // The toggle acts as a filter: state snapshots are only logged while it is checked.
        if (!tbEventSwitch.isChecked()){
            return;
        }
        packageMsg(lampInfo.toString());
        tvConsolve.setText(stringBuffer);
    }

    private void refreshExtraUI() {
    }

    private void refreshCurModeId(boolean isInLedMode) {
        // Outside RGB mode the lamp's own modeId is used. In RGB mode the id changes only when
        // isInLedMode is true, picking one of three fixed ids by the cold value; otherwise the old
        // id is kept.
        if (!lampInfo.isRGBMode()) {
            wc_mode_id = lampInfo.modeId;
        } else if(isInLedMode) {
            if (lampInfo.cold == 0){
                wc_mode_id = 11;
            }else if (lampInfo.cold == 1960374){
                wc_mode_id = 10;
            }else {
                wc_mode_id = 9;
            }
        }
    }

    /************************************** click control ******************************************/
    // 点击事件代码
    private void cleanClickControl() {
        controlCounter = 0;
        isPoorNetWork = false;
    }

    private void onclickEvent() {
        if (rmtId != 0) {
            return;
        }
        // Each control acknowledgement cancels one pending send. When none remain, the clear timer
        // restarts: after three sends and three acks the counter reaches 0, and
        // isLocalRefreshEvent clears 5000 ms after the last ack.
        controlCounter--;
        if (controlCounter <= 0) {
            controlCounter = 0;
            isPoorNetWork = false;
            delayRefreshHandler.removeCallbacks(refreshRunable);
            delayRefreshHandler.postDelayed(refreshRunable, refreshDelaySpace);
        }
    }

    private void controlClick() {
        if (rmtId != 0) {
            return;
        }
        // Reaching 50 unanswered sends marks the network as poor; the flag clears when
        // acknowledgements drain the counter or a login event resets it.
        controlCounter++;
        isLocalRefreshEvent = true;
        if (controlCounter >= MAX_HANDLING_MSG) {
            isPoorNetWork = true;
        }
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);

        // APP全局的处理
        if (handle == 0){
            return;
        }

        //需要使用到当前页面内的方法
        if (rmtId != 0) {
            return;
        }
        // Only the four login-state events break out of the switch. Every other case returns, so
        // the counters below are reset only on a login change for this lamp's handle.
        switch (event) {
            case CLib.UE_LOGOUT:
            case CLib.UE_LOGIN_OFFLINE:
            case CLib.UE_LOGIN_ONLINE:
            case CLib.UE_LOGIN_ERROR:
                initDevInfo();
                checkStatus(event, obj_handle, devInfo);
                break;
            case CLib.UE_INFO_MODIFY:
                // Info changes are applied only when no local send is pending and the lamp state
                // can still be resolved.
                if (!isLocalRefreshEvent && initDevInfo()) {
                    refresh(false);
                }
                checkStatus(event, obj_handle, devInfo);
                return;
            case CLib.SAE_COMMON_CTRL_OK:
            case CLib.SAE_COMMON_CTRL_FAILED:
                onclickEvent();
                return;
            default:
                return;
        }
        if(handle == obj_handle){
            cleanClickControl();
        }
    }
}
