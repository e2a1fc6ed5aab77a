/*
 * Runs a seven-page wizard for adding a lock through the ICVSS client. The user confirms the Wi-Fi
 * name and password, and a QR code carrying them plus the current community id is shown at full
 * brightness. A background poller then waits for the device's add request and acknowledges it once
 * reqId is set and re_flag allows it; flag stops the poller. EquesAddReceiver feeds in the request
 * id, the add result and device lists, while CallbackHandler reacts to community dictionary events
 * after a bind. setlayout is the one switch between pages, and volatile fields shared by the UI
 * thread and the poller coordinate them.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.eques.common.EquesHelper;
import com.eques.common.ICVSSUserModule;
import com.eques.entity.EquesAddResultJsonEntity;
import com.eques.entity.EquesDevList;
import com.eques.icvss.api.ICVSSListener;
import com.eques.icvss.api.ICVSSUserInstance;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.LnkgDicExport;
import com.ixnezo.utils.Constant;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageCommunityExport;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.rf.hutlon.baidufacelogin.widget.BrightnessTools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

//可乐锁添加主类
public class HutlonEquesAddActivity extends BaseActivity implements ICVSSListener {
    /**
     * Set by the ADD_ACTION broadcast and read by the poller thread. It is static, so every
     * instance of this activity shares one value. Restarting network setup clears it to null so an
     * old request is not acknowledged.
     */
    private static volatile String reqId;
    /**
     * Client taken from ICVSSUserModule in onCreate; it builds the QR code on page 4 and sends the
     * acknowledgement from the poller.
     */
    public static ICVSSUserInstance icvss;

    public static final String TAG = "dev";
    /**
     * System brightness read in onCreate, before page 4 raises it to 255, so that button 4 can put
     * it back.
     */
    private int brightness;
    String wifi_ssid;
    /**
     * Filled from the input fields when page 3 opens. If either field is empty, only the password
     * is blanked and wifi_ssid keeps whatever it held before.
     */
    String wifi_psw;
    LinearLayout layout1;
    LinearLayout layout2;
    LinearLayout layout3;
    LinearLayout layout4;
    LinearLayout layout5;
    LinearLayout layout6;
    LinearLayout layout7;
    ImageView eques_top_image;
    ImageView eques_wifi_psw_iv;

    ImageView qrCode_iv;
    EditText ssid_et;
    EditText psw_et;
    Button eques_add_btn1;
    Button eques_add_btn2;
    Button eques_add_btn3;
    Button eques_add_btn4;
    Button eques_add_btn6;
    Button add_btn;
    Button eques_add_btn7;
    private boolean bindSuccess;
    String bid;
    /**
     * Last page number stored by setlayout. Only pages 2 to 5 update it.
     */
    int item_flag = 1;
    private String wifiSsid;
    EquesAddReceiver equesAddReceiver;
    private boolean isonline;
    /**
     * Stop signal for the poller. It is set by any add result, by the other-community dialog, by
     * the timeout and by onDestroy, and the poller clears it again as it exits.
     */
    volatile boolean flag = false;
    /**
     * Gate for the single acknowledgement: the poller calls equesAckAddResponse only while this is
     * true and then clears it. Button 4 clears it. The add request broadcast, the dialog's
     * continue button, network restart and the timeout set it again.
     */
    volatile boolean re_flag = true;
    /**
     * Makes the 4407 dialog appear at most once per activity instance; the toast and page 7 still
     * follow every 4407.
     */
    private boolean isopenLockPrompt = true;
    TextView scan_guid_tv;//扫一扫引导
    /**
     * Chooses how CallbackHandler reacts to dictionary events. After a failure is handled it is
     * set to -1, which matches no case.
     */
    private int addbdyQueryResult = 0;
    private int agoID;//之前绑定门锁的id
    private String addbdyResultBid;//门锁bid
    private String unbindBid;//待解绑的门锁bid
    /**
     * Keeps a second other-community dialog from opening while one is up. The receiver clears it
     * when showing the dialog, and either dialog button sets it again.
     */
    private boolean unbindBidPrompt = true;
    /**
     * True while the password is masked; the eye icon flips it.
     */
    private Boolean showPassword = true;
    /**
     * Lets the poller, which runs off the main thread, switch to page 7 on timeout. Views may only
     * be changed on the thread that owns the handler's looper.
     */
    Handler equesHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    setlayout(7);
                    break;
                }
            }
        }
    };
    /**
     * Posts page 6 for a message with what 1 and page 7 for what 2. The add result uses it after a
     * successful bind.
     */
    Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    setlayout(6);
                    break;
                }
                case 2: {
                    setlayout(7);
                    break;
                }
            }
        }
    };
    boolean flag_callback = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_htl_eques_add_dev);
        setTitleVisibility(false);
        // The shared client is fetched once here; later calls in this class fetch it again from
        // ICVSSUserModule.
        icvss = ICVSSUserModule.getInstance(null).getIcvss();
        equesAddReceiver = new EquesAddReceiver();
        IntentFilter mFilter = new IntentFilter();
        // These three actions are handled by EquesAddReceiver. onDestroy unregisters the receiver,
        // so it is only active for the life of the activity.
        mFilter.addAction("com.hutlon.eques.LIST_INFO_ACTION");
        mFilter.addAction("com.hutlon.eques.ADD_ACTION");
        mFilter.addAction("com.hutlon.eques.ADD_ACTION_RESULT");
        // The flag form of registerReceiver exists from API 33; RECEIVER_NOT_EXPORTED keeps other
        // apps' broadcasts from reaching the receiver, and below it the app's own permission does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(equesAddReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(equesAddReceiver, mFilter, Constant.BROADCAST_PERMISSION, null);
        }
        // Saved before any page raises the brightness.
        brightness = getScreenBrightness(this);
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        layout1 = (LinearLayout) subFindViewById(R.id.eques_add_layout1);
        layout2 = (LinearLayout) subFindViewById(R.id.eques_add_layout2);
        layout3 = (LinearLayout) subFindViewById(R.id.eques_add_layout3);
        layout4 = (LinearLayout) subFindViewById(R.id.eques_add_layout4);
        layout5 = (LinearLayout) subFindViewById(R.id.eques_add_layout5);
        layout6 = (LinearLayout) subFindViewById(R.id.eques_add_layout6);
        layout7 = (LinearLayout) subFindViewById(R.id.eques_add_layout7);
        eques_add_btn1 = (Button) subFindViewById(R.id.eques_add_btn1);
        eques_wifi_psw_iv = (ImageView) subFindViewById(R.id.eques_wifi_psw_iv);
        eques_add_btn2 = (Button) subFindViewById(R.id.eques_add_btn2);
        eques_add_btn3 = (Button) subFindViewById(R.id.eques_add_btn3);
        eques_add_btn4 = (Button) subFindViewById(R.id.eques_add_btn4);
        eques_add_btn6 = (Button) subFindViewById(R.id.eques_add_btn6);
        eques_add_btn7 = (Button) subFindViewById(R.id.eques_add_btn7);
        eques_top_image = (ImageView) subFindViewById(R.id.eques_top_image);
        scan_guid_tv = (TextView) subFindViewById(R.id.scan_guid_tv);
        ssid_et = (EditText) subFindViewById(R.id.eques_wifi_ssid_et);
        psw_et = (EditText) subFindViewById(R.id.eques_wifi_psw_et);
        qrCode_iv = (ImageView) subFindViewById(R.id.eques_qr_code);
        // Clicks on each view registered here come back through baseViewOnClickListerCallBack.
        setSubViewOnClickListener(eques_add_btn1);
        setSubViewOnClickListener(eques_add_btn2);
        setSubViewOnClickListener(eques_add_btn3);
        setSubViewOnClickListener(eques_add_btn4);
        setSubViewOnClickListener(eques_add_btn6);
        setSubViewOnClickListener(eques_add_btn7);
        setSubViewOnClickListener(scan_guid_tv);
        setSubViewOnClickListener(eques_wifi_psw_iv);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // The id checks are separate ifs rather than an else chain. Each id matches only one
        // branch, so only one action runs per click.
        int id = v.getId();

        if (id == R.id.eques_wifi_psw_iv) {
            // Changing the transformation method can move the cursor, so setSelection puts it back
            // at the end of the text in both branches.
            if (showPassword) {
                eques_wifi_psw_iv.setImageDrawable(getResources().getDrawable(R.drawable.eye_open_gray));
                psw_et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                psw_et.setSelection(psw_et.getText().toString().length());
                showPassword = !showPassword;
            } else {
                eques_wifi_psw_iv.setImageDrawable(getResources().getDrawable(R.drawable.eye_close_gray));
                psw_et.setTransformationMethod(PasswordTransformationMethod.getInstance());
                psw_et.setSelection(psw_et.getText().toString().length());
                showPassword = !showPassword;
            }
        }

        if (id == R.id.eques_add_btn1) { //点击开始绑定
            setlayout(2);
        }
        if (id == R.id.eques_add_btn2) { //点击绑定进入确认wifi信息页面
            setlayout(3);
        }
        if (id == R.id.eques_add_btn3) { //点击二维码显示
            setlayout(4);
            // The screen stays at full brightness while the QR code shows. Button 4 restores the
            // value saved in onCreate.
            BrightnessTools.setBrightness(this, 255);
        }
        if (id == R.id.eques_add_btn4) {
            // Clearing re_flag before page 5 starts the poller means nothing is acknowledged until
            // an add request broadcast sets it true again.
            re_flag = false;
            setlayout(5);
            BrightnessTools.setBrightness(this, brightness);
        }
        if (id == R.id.eques_add_btn6) {//获取状态
            // A missing value counts as "0", which opens the bind-lock screen; "1" just closes
            // this one. Any other number leaves the page open, and a non-numeric value makes
            // Integer.valueOf throw NumberFormatException.
            SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
            String s = sp.getString("equesisbind", "0");
            int i = Integer.valueOf(s).intValue();
            switch (i) {
                case 0:
                    Intent intent = new Intent();
                    intent.setClass(HutlonEquesAddActivity.this, HutlonEquesBindLockActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case 1:
                    finish();
                    break;
            }
        }
        if (id == R.id.eques_add_btn7) {//重新配置网络
            setlayout(1);
            // With reqId null a poller that is still running cannot acknowledge, even though
            // re_flag is set true again.
            reqId = null;
            re_flag = true;
            flag = false;
        }
        if (id == R.id.scan_guid_tv) {// 点击查看扫一扫引导页
            startActivity(new Intent(HutlonEquesAddActivity.this, HutlonEquesGuidScanActivity.class));
        }
    }

    /**
     * Hides all seven pages and then shows only the requested one, so a number outside 1 to 7
     * leaves every page hidden. The parameter shadows the field, which is why the field is written
     * as this.item_flag.
     */
    void setlayout(int item_flag) {//判断布局切换
        layout1.setVisibility(View.GONE);
        layout2.setVisibility(View.GONE);
        layout3.setVisibility(View.GONE);
        layout4.setVisibility(View.GONE);
        layout5.setVisibility(View.GONE);
        layout6.setVisibility(View.GONE);
        layout7.setVisibility(View.GONE);
        if (item_flag == 1) {
            layout1.setVisibility(View.VISIBLE);
            eques_top_image.setImageResource(R.drawable.tupian2);
        } else if (item_flag == 2) {
            layout2.setVisibility(View.VISIBLE);
            this.item_flag = 2;
            // Page 2 fills the network name from the current Wi-Fi connection. This may be null,
            // in which case the field is left empty.
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            String ssid = getWifiInfoSSid(wifiManager);
            this.wifiSsid = ssid;
            ssid_et.setText(ssid);
            eques_top_image.setImageResource(R.drawable.tupian3);
        } else if (item_flag == 3) {
            // The QR code on page 4 reads the name field again, so only the password captured here
            // carries over.
            if (ssid_et.getText().toString() == null || "".equals(ssid_et.getText().toString())
                    || psw_et.getText().toString() == null || "".equals(psw_et.getText().toString())) {
                wifi_psw = "";
            } else {
                wifi_ssid = ssid_et.getText().toString();
                wifi_psw = psw_et.getText().toString();
            }
            layout3.setVisibility(View.VISIBLE);
            this.item_flag = 3;

        } else if (item_flag == 4) {
            eques_top_image.setImageResource(R.drawable.tupian4);
            layout4.setVisibility(View.VISIBLE);
            this.item_flag = 4;
            int communityId = LinkageManager.getInstance().getCurrentCommunityId();
            // The QR code uses the SSID from the network name field, plus the step 3 password and
            // the current community id as text.
            Bitmap bitmap = icvss.equesCreateQrcode(ssid_et.getText().toString(), wifi_psw, "YOUR_EQUES_APP_KEY", communityId + "", 5, 230);
            qrCode_iv.setImageBitmap(bitmap);
        } else if (item_flag == 5) {
            layout5.setVisibility(View.VISIBLE);
            eques_top_image.setImageResource(R.drawable.tupian4);
            this.item_flag = 5;
            // Each call with 5 starts its own poller. Every 500 ms it sends the acknowledgement
            // once, when reqId is present and re_flag is true, and then checks flag to know when
            // to stop.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int passes = 0;
                    while (true) {
                        // The check of reqId and re_flag and the clearing of re_flag happen
                        // together while holding the activity's monitor.
                        synchronized (HutlonEquesAddActivity.this) {
                            if (reqId != null && re_flag) {
                                icvss.equesAckAddResponse(reqId, 1);//确认同意绑定
                                re_flag = false;
                            }
                        }
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        passes++;
                        // At 500 ms per pass, 120 passes give up after about 60 seconds. The
                        // poller then posts page 7, re-arms re_flag and sets flag, so the same
                        // pass ends the loop.
                        if (passes == 120) {  //绑定门锁的超时时间
                            equesHandler.sendEmptyMessage(1);
                            re_flag = true;
                            flag = true;
                        }
                        // The poller resets flag to false as it leaves. As a result, the next
                        // poller started by setlayout(5) does not stop at once.
                        if (flag) {
                            flag = false;
                            break;
                        }
                    }
                }
            }).start();
        } else if (item_flag == 6) {
            layout6.setVisibility(View.VISIBLE);
            eques_top_image.setImageResource(R.drawable.tupian5);
        } else if (item_flag == 7) {
            layout7.setVisibility(View.VISIBLE);
            eques_top_image.setImageResource(R.drawable.tupian4);
        }
    }

    /**
     * 获取系统亮度
     */
    private int getScreenBrightness(Context context) {
        // Reads the system brightness setting and returns 125 when it is not set.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 125);
    }

    public static int getMaxBrightness(Context context){
        // Looks up the framework's integer resource by name in the "android" package and logs it.
        // getIdentifier returns 0 when the name is not found, and getInteger then throws
        // Resources.NotFoundException.
        int config = context.getResources().getIdentifier("config_screenBrightnessSettingMaximum", "integer", "android");
        int integer = context.getResources().getInteger(config);
        Log.e("ccm=======>", "getMaxBrightness: "+integer);
        return integer;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDisconnect(int statusCode) {
        Message msg = new Message();
        msg.what = 1;
        msg.obj = "与服务器断开连接";

    }

    @Override
    public void onMessageResponse(JSONObject jsonObject) {
        Message msg = new Message();
        msg.obj = jsonObject;
        msg.what = 0;
    }

    @Override
    public void onPingPong(int i) {

    }

    /**
     * 获取wifi名称
     */
    public String getWifiInfoSSid(WifiManager wifiManager) {
        // getConnectionInfo may return null, and then so does this method.
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            String ssid = wifiInfo.getSSID();
            // Android wraps a readable SSID in double quotes, so every quote is removed: a
            // reported "\"Home\"" becomes Home.
            if (ssid != null && ssid.indexOf("\"") != -1) {
                ssid = ssid.replaceAll("\"", "");

            }
            return ssid;
        }
        return null;
    }


    /**
     * 设备未解绑 防止误绑
     */
    private void unbindPrompt() {
        // A dialog with a single OK button that only dismisses itself. It is shown once per
        // activity instance, behind the isopenLockPrompt check.
        final CustomSlidDialog openLockDialog = CustomSlidDialog.msgDialog(this);
        openLockDialog.setMsg(getResources().getString(R.string.htl_eques_unbind_prompt));
        openLockDialog.setPositiveButton(getResources().getString(R.string.positive_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLockDialog.dismiss();
            }
        });
        openLockDialog.show();
    }

    /**
     * 设备已被其他设备绑定
     */
    private void oldbdyUnbindPrompt(String lockName, final int oldbdy, final String bid) {
        // Setting flag stops the running poller while the user decides whether to continue.
        flag = true;
        String unbindPrompt;
        // Names the other community in quotes when a name is known, and uses a generic message
        // otherwise.
        if (!StringUtils.isEmpty(lockName)) {
            unbindPrompt = getResources().getString(R.string.htl_eques_unbind_prompt_other1) + "\"" + lockName + "\"" + getResources().getString(R.string.htl_eques_unbind_prompt_other2);
        } else {
            unbindPrompt = getResources().getString(R.string.htl_eques_unbind_prompt_other3);
        }

        final int communityId = LinkageManager.getInstance().getCurrentCommunityId();
        final CustomSlidDialog openLockDialog = CustomSlidDialog.msgDialog(this);
        openLockDialog.setMsg(unbindPrompt);
        openLockDialog.setPositiveButton(getResources().getString(R.string.htl_eques_continue_bind), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unbindBidPrompt = true;
                flag = false;
                // With oldbdy 0 the continue button only resets the flags and closes the dialog.
                // With any other value it re-arms re_flag and reopens page 5, which starts a new
                // poller for the pending reqId.
                if (oldbdy != 0) {
                    if (communityId == oldbdy) {
                        re_flag=true;
                        setlayout(5);

                    } else {
                        re_flag=true;
                        setlayout(5);
                    }
                }
                openLockDialog.dismiss();
            }
        });
        openLockDialog.setNegativeButton(getResources().getString(R.string.htl_eques_cancel_bind), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unbindBidPrompt = true;
                flag = false;
                // Cancel resets the flags and moves to page 7 without acknowledging the request.
                setlayout(7);
                openLockDialog.dismiss();
            }
        });
        openLockDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any poller that is still running before the receiver goes away.
        flag = true;

        unregisterReceiver(equesAddReceiver);
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);
        int communityId = LinkageManager.getInstance().getCurrentCommunityId();
        switch (event) {
            case CLib.LA_DICT_MODIFY:
                // bindSuccess is set just before the dictionary query for the new bid. The first
                // modify event after that runs reSeltBindBid once, and the flag is cleared first
                // so later modify events do not repeat it.
                if (bindSuccess) {
                    Log.e("5200", "查到字典==");
                    bindSuccess = false;
                    reSeltBindBid();
                }
                switch (addbdyQueryResult) {
                    case 1:
                        setlayout(5);
                        break;
                    case 2:
                        setlayout(5);
                        break;
                    case 3:
                    case 4:
                        break;
                    case 5:
                        Log.e("HutlonEquesAddActivity", "===5555");
                        // fall through
                    case 7:
                        Log.e("HutlonEquesAddActivity", "===7777");
                        break;
                }
                break;
            case CLib.LA_DICT_SET_FAILED://字典设置失败
                com.ixnezo.utils.Log.Activity.i("zzzz 字字典设置失败");
                break;
            case CLib.LA_DICT_QUERY_FAILED://字典查询失败
                com.ixnezo.utils.Log.Activity.i("zzzz 字典查询失败");
                Log.e("WujiaListActivity", "HutlonEquesAddActivity==communityId==字典查询失败");
                // For pending states 1 and 2, the newly added device is deleted from ICVSS when
                // its bid is known, and page 7 is shown. State 7 deletes unbindBid instead. Every
                // handled state ends at -1.
                switch (addbdyQueryResult) {
                    case 1:
                        Log.e("WujiaListActivity", "HutlonEquesAddActivity11111" + addbdyResultBid);
                        if (!StringUtils.isEmpty(addbdyResultBid)) {
                            ICVSSUserModule.getInstance(null).getIcvss().equesDelDevice(addbdyResultBid);
                        }
                        setlayout(7);
                        addbdyQueryResult = -1;
                        break;
                    case 2:
                        Log.e("WujiaListActivity", "HutlonEquesAddActivity222222" + addbdyResultBid);
                        if (!StringUtils.isEmpty(addbdyResultBid)) {
                            ICVSSUserModule.getInstance(null).getIcvss().equesDelDevice(addbdyResultBid);
                        }
                        setlayout(7);
                        addbdyQueryResult = -1;
                        break;
                    case 3:
                    case 4:
                        addbdyQueryResult = -1;
                        break;
                    case 7:
                        if (!StringUtils.isEmpty(unbindBid)) {
                            ICVSSUserModule.getInstance(null).getIcvss().equesDelDevice(unbindBid);
                        }
                        addbdyQueryResult = -1;
                        break;
                }

                break;
            case CLib.LA_DICT_DEL_FAILED://字典删除失败
                com.ixnezo.utils.Log.Activity.i("zzzz 字典删除失败");
                break;
            case CLib.LA_DICT_DEL_SUCCESS://字典删除成功
                // A successful dictionary delete shows the success toast.
                AlertToast.showAlert(this, getResources().getString(R.string.htl_eques_Tie_up_successfully));
                Log.e("WujiaListActivity", "HutlonEquesAddActivity==communityId==字典删除成功");
                break;
            default:
                break;
        }
    }

    /**
     * Resets the query state and deletes every dictionary entry of the given community twice: once
     * keyed by its value bytes and once by its key bytes.
     */
    private void addbdQueryResultHandle(int id) {
        addbdyQueryResult = 0;
        List<LnkgDicExport> eqScenes = LinkageManager.getInstance().getDictOfCommunity(id);
        if (eqScenes != null) {
            for (LnkgDicExport scene : eqScenes) {
                LinkageManager.getInstance().delDictOfCommunity(id, scene.value);
                LinkageManager.getInstance().delDictOfCommunity(id, scene.key);
            }

        }
    }

    private void unBindBid() {
        // Marks the query state as handled, then removes the unbindBid device from ICVSS along
        // with its alarm messages, ring records and local alarm records. Nothing is removed when
        // unbindBid is empty or no client exists.
        addbdyQueryResult = -1;
        if (!StringUtils.isEmpty(unbindBid) && ICVSSUserModule.getInstance(null).getIcvss() != null) {
            ICVSSUserModule.getInstance(null).getIcvss().equesDelDevice(unbindBid);//删除设备
            ICVSSUserModule.getInstance(null).getIcvss().equesDelAlarmMessage(unbindBid, null, 2);//清除设备报警信息
            ICVSSUserModule.getInstance(null).getIcvss().equesDelRingRecord(unbindBid, null, 2);//清除设备呼叫记录
            EquesHelper.getHelper(this).deleteAllEquesAlarmInfoByTime(unbindBid);
        }
    }

    /**
     * Turns the current community's dictionary into a String map, decoding bytes with the default
     * charset; a later duplicate key overwrites an earlier one. If the map holds a value for bid,
     * for example bid to SN1, the method stores SN1 under bid plus "bindSn". It then clears the
     * device's alarms and rings and deletes both the bid entry and the SN1 entry.
     */
    private void reSeltBindBid() {
        int communityId = LinkageManager.getInstance().getCurrentCommunityId();
        List<LnkgDicExport> eqScenes = LinkageManager.getInstance().getDictOfCommunity(communityId);
        if (eqScenes != null) {
            Map map = new HashMap();
            for (LnkgDicExport scene : eqScenes) {
                String key = new String(scene.key);
                String value = new String(scene.value);
                map.put(key, value);//字典存入map
            }
            if (!StringUtils.isEmpty(bid)) {
                String json = (String) map.get(bid);//获取绑定门锁的串码
                if (!StringUtils.isEmpty(json)) {
                    SharedPreferences.Editor editor = HutlonEquesAddActivity.this.getSharedPreferences("user", 0).edit();
                    editor.putString(bid + "bindSn", (String) map.get(bid));//存入门锁的串码
                    editor.commit();
                    // The local save happens even without a client, but the deletes below need
                    // one.
                    if (ICVSSUserModule.getInstance(null).getIcvss() != null) {
                        ICVSSUserModule.getInstance(null).getIcvss().equesDelAlarmMessage(bid, null, 2);//清除设备报警信息
                        ICVSSUserModule.getInstance(null).getIcvss().equesDelRingRecord(bid, null, 2);//清除设备呼叫记录
                        EquesHelper.getHelper(this).deleteAllEquesAlarmInfoByTime(bid);
                        LinkageManager.getInstance().delDictOfCommunity(communityId, bid.getBytes());// 删除比对设备bid字典
                        LinkageManager.getInstance().delDictOfCommunity(communityId, ((String) map.get(bid)).getBytes());//删除比对门锁sn字典
                    }
                }
            }
        }

    }

    public class EquesAddReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only the three actions registered in onCreate reach this receiver, and each is
            // handled in one branch below.
            if (intent.getAction().equals("com.hutlon.eques.ADD_ACTION")) {
                Bundle extras = intent.getExtras();
                // reqId is stored before anything else, so a running poller can acknowledge it as
                // soon as re_flag is true.
                reqId = extras.getString("reqId");
                addbdyResultBid = extras.getString("bid");
                String data = extras.getString("oldbdy");
                // The oldbdy extra is a JSON object whose "oldbdy" field holds a community id as
                // text, e.g. "12" gives agoID 12. A value that is not a number throws inside the
                // try and no dialog is shown. With no such extra the poll starts unless page 5 is
                // already showing, and re_flag lets it acknowledge within about 500 ms.
                if (!StringUtils.isEmpty(data)) {
                    Log.e(TAG, "EquesAddReceiver" + data);
                    com.alibaba.fastjson.JSONObject jsonData = JSON.parseObject(data);
                    String oldbdy=(String) jsonData.get("oldbdy");
                    if(!StringUtils.isEmpty(oldbdy)){
                        try {
                            agoID=Integer.valueOf((String) jsonData.get("oldbdy"));
                            LinkageCommunityExport linkageCommunityExport = LinkageManager.getInstance().getDictOfCommunityById(agoID);
                            // When the community id is known locally, the dialog shows its name;
                            // otherwise it gets an empty name and the generic message.
                            // unbindBidPrompt lets only one dialog open, and opening it sets flag,
                            // which stops the poller.
                            if (linkageCommunityExport != null && unbindBidPrompt) {
                                unbindBidPrompt = false;
                                oldbdyUnbindPrompt(linkageCommunityExport.name, Integer.valueOf((String) jsonData.get("oldbdy")), addbdyResultBid);
                            }else if(linkageCommunityExport==null&& unbindBidPrompt){
                                unbindBidPrompt = false;
                                oldbdyUnbindPrompt("", Integer.valueOf((String) jsonData.get("oldbdy")), addbdyResultBid);
                            }
                        }catch (Exception e){}
                    }
                } else {
                    if (layout5.getVisibility() != View.VISIBLE) {
                        setlayout(5);
                    }
                    re_flag = true;
                }
            } else if (intent.getAction().equals("com.hutlon.eques.ADD_ACTION_RESULT")) {

                Bundle extras = intent.getExtras();
                // Any result sets flag, so the poller stops whatever the outcome. A result other
                // than 4000 or 4407 goes straight to page 7.
                String result = extras.getString("result");
                String jsonMsg = extras.getString("jsonMsg");
                EquesAddResultJsonEntity jsonObject = JSON.parseObject(jsonMsg, EquesAddResultJsonEntity.class);
                Log.e(TAG, "EquesAddReceiver" + result + "***" + jsonMsg);
                flag = true;
                if (result.equals("4000")) {//返回添加设备成功监听
                    Log.e("5200", "绑定成功 ==");
                    // The bid of the added device is kept in the field, so that reSeltBindBid can
                    // look it up once the dictionary answer arrives.
                    bid = jsonObject.getAdded_bdy().getBid();
                    flag_callback = false;

                    int role = jsonObject.getAdded_bdy().getRole();
                    SharedPreferences.Editor editor = HutlonEquesAddActivity.this.getSharedPreferences("user", 0).edit();//存储基本信息
                    // The role is saved in the "user" preferences under a key made of the bid
                    // followed by "10086".
                    editor.putString(bid + "10086", String.valueOf(role));  //用户在设备中的角色
                    editor.commit();
                    int communityId = LinkageManager.getInstance().getCurrentCommunityId();
                    bindSuccess = true;
                    // The answer arrives in CallbackHandler as a dictionary event. There,
                    // bindSuccess triggers reSeltBindBid, while page 6 is shown at once through
                    // myhandler.
                    LinkageManager.getInstance().queryDictOfCommunity(communityId, bid.getBytes());
                    myhandler.sendEmptyMessage(1);
                } else if (result.equals("4407")) {
                    Toast.makeText(HutlonEquesAddActivity.this, getResources().getString(R.string.htl_eques_unbind_prompt), Toast.LENGTH_LONG).show();
                    // 4407 shows the toast and page 7 every time, but the unbind dialog only the
                    // first time.
                    setlayout(7);
                    if (isopenLockPrompt) {
                        isopenLockPrompt = false;
                        unbindPrompt();
                    }
                } else {
                    setlayout(7);
                }

            } else if (intent.getAction().equals("com.hutlon.eques.LIST_INFO_ACTION")) {
                Bundle extras = intent.getExtras();
                String data=extras.getString("listinfo");
                EquesDevList listJSON = JSON.parseObject(data, EquesDevList.class);
                // Acts only when the parsed list has at least one bound device and at least one
                // online entry.
                if(listJSON!=null && listJSON.getBdylist().size()>0){
                    int communityId = LinkageManager.getInstance().getCurrentCommunityId();
                    List<EquesDevList.OnlinesBean> onlines=listJSON.getOnlines();
                    if(onlines.size()>0){
                        for (EquesDevList.OnlinesBean online : onlines) {
                            // isonline is cleared on the first online entry handled, so at most
                            // one device is unbound each time isonline is true.
                            if (isonline ) {
                                    isonline = false;
                                    flag_callback = false;
                                unbindBid=online.getBid();
                                unBindBid();
                                    new Thread(){
                                        public void run(){
                                            try {
                                                sleep(100);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }.start();
                                    Log.e("WujiaListActivity", "HutlonEquesAddActivity" + online.getUid() + "--" + online.getBid() + "==communityId==" + communityId);
                                }

                            }
                        }

                    }
            }
        }
    }
}
