/*
 * Shows and changes one device's smart settings: smart power-on, child lock mode, smart thermostat
 * control and temperature curve. onCreate reads the device handle from the intent extras.
 * refreshData runs from onResume and from login and info-change callbacks; it looks up the DevInfo
 * for that handle, reads its CommUdpInfo, and sets checkboxes, row visibility and the thermostat
 * status text. Checkbox and list handlers send changes through CLib calls keyed by the same
 * handle; the thermostat and curve toggles undo their local change when the call returns nonzero.
 * refreshData depends on the view fields that initSubView assigns, and on the handle being read
 * first.
 */
package com.galmevo.thermost;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.AcTempCtrl;
import com.ixnezo.clib.AcTempCurve;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommTimerExtZykt;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.CellIdInfoService;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketTimerListActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * The lint suppression covers the HashMap fields keyed by Byte, which lint would otherwise flag in
 * favour of a sparse array.
 */
@SuppressLint({"UseSparseArrays"})
public class ThermostSettingActivity extends BaseActivity {
    // Intent extras kept from onCreate; only the "handle" key is read from them.
    private Bundle Extras;
    // Thermostat settings object taken from udpInfo.tac on each refresh; setIntell flips its
    // enable flag in place and sends the whole object back.
    private AcTempCtrl acTempCtrl;
    private ImageView childlockControlImg;
    private ImageView childlockImgAll;
    private ImageView childlockImgOff;
    private ImageView childlockImgPower;
    private TextView childlockItemAll;
    private TextView childlockItemOff;
    private TextView childlockItemPower;
    private TextView childlockSelectVal;
    private LinearLayout childlocklayout;
    // Device found by handle in refreshData; while it is null, refreshData stops early and
    // changeChildLockItem sends nothing.
    private DevInfo dev;
    private ImageView img_childlock;
    private ImageView img_close;
    private ImageView img_led;
    private ImageView img_sleep;
    private ImageView img_tempe;
    private ImageView img_tempe_curve;
    private ImageView img_timer;
    private CheckBox intell_close;
    private CheckBox intell_open;
    private CheckBox intell_sleep;
    // Cached copy of acTempCtrl.enable; the thermostat toggle flips this copy and writes it back
    // into acTempCtrl before sending.
    private boolean intell_temp_enable;
    private CheckBox intell_tempe;
    private CheckBox intell_tempe_curve;
    private ImageView ledControlImg;
    private ImageView ledModeImgOff;
    private ImageView ledModeImgOn;
    private ImageView ledModeImgSmart;
    private TextView ledModeItemOff;
    private TextView ledModeItemOn;
    private TextView ledModeItemSmart;
    private TextView ledmodeSelectVal;
    private LinearLayout ledmodelayout;
    private ListView lvColorSet;
    private View rel_childlock;
    private TextView smartTempeSatus;
    private TextView textvTimer;
    private TextView tvCurrentColor;
    private TextView txtIntellOpen;
    private TextView txtIntellSleep;
    // Status block of the current device; setIntell does nothing at all while it is null.
    private CommUdpInfo udpInfo;
    private View vLedSetContariner;
    private View viewSmartOnContainer;
    private View view_childlock_bottom;
    private View view_smarttempe_layout;
    private View view_tempecurve;
    private View view_tempercurve_bottom;
    // Both maps use the same child lock mode bytes as keys: 0 for the Off views, 1 for the All
    // views and 2 for the Power views. changeChildLockImgStyle walks the text map and looks up the
    // image with the same key.
    private Map<Byte, TextView> childlockItemTxtMap = new HashMap();
    private Map<Byte, ImageView> childlockItemImgMap = new HashMap();
    // Device handle from the intent extras, 0 when none is given; it is passed to every CLib call
    // and to each screen opened from here.
    private int handle = 0;

    // Login, logout, online, offline and info-change events re-read the device and redraw before
    // checkStatus runs. A failed common control event only shows a toast, and every other event
    // ends after the base class handling.
    public void CallbackHandler(int event, int obj_handle, int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);
        switch (event) {
            case CLib.UE_LOGOUT:
            case CLib.UE_LOGIN_OFFLINE:
            case CLib.UE_LOGIN_ONLINE:
            case CLib.UE_INFO_MODIFY:
            case CLib.UE_LOGIN_ERROR:
                refreshData();
                checkStatus(event, obj_handle, this.dev);
                return;
            case CLib.SAE_COMMON_CTRL_FAILED:
                AlertToast.showAlert(getBaseContext(), getString(R.string.v3_board_control_unsuccessfully));
                return;
            default:
                return;
        }
    }

    // Handles clicks on the views registered through setSubViewOnClickListener at the end of
    // initSubView. The curve title opens the curve editor, and each FAQ label opens the FAQ web
    // page.
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        switch (v.getId()) {
            case R.id.linearlayout_tempecurve_title:
                UIHelper.showTemperCurve(this, this.handle, VRVTempSetActivity.class);
                return;
            case R.id.txt_intell_open:
                // Each FAQ label builds its link by appending a fixed suffix to the FAQ base URL
                // string resource, so every label reaches a different page under the same base.
                UIHelper.showWebViewPage(this, new StringBuilder(String.valueOf(getString(R.string.more_menu_faq_url))).append("12").toString(), getString(R.string.sys_settings_faq));
                return;
            case R.id.txt_intell_sleep:
                UIHelper.showWebViewPage(this, new StringBuilder(String.valueOf(getString(R.string.more_menu_faq_url))).append("13").toString(), getString(R.string.sys_settings_faq));
                return;
            case R.id.txt_intell_smart_temp:
                UIHelper.showWebViewPage(this, new StringBuilder(String.valueOf(getString(R.string.more_menu_faq_url))).append("14").toString(), getString(R.string.sys_settings_faq));
                return;
            case R.id.txt_intell_temp_curve:
                UIHelper.showWebViewPage(this, new StringBuilder(String.valueOf(getString(R.string.more_menu_faq_url))).append("15").toString(), getString(R.string.sys_settings_faq));
                return;
            default:
                return;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.air_plug_intell);
        setTitleVisibility(false);
        setStatusErrFullScreenEnabled(true);
        // The maps receive whatever the view fields hold at this moment; changeChildLockImgStyle
        // later calls methods on these entries.
        this.childlockItemTxtMap.put(Byte.valueOf((byte) 0), this.childlockItemOff);
        this.childlockItemTxtMap.put(Byte.valueOf((byte) 1), this.childlockItemAll);
        this.childlockItemTxtMap.put(Byte.valueOf((byte) 2), this.childlockItemPower);
        this.childlockItemImgMap.put(Byte.valueOf((byte) 0), this.childlockImgOff);
        this.childlockItemImgMap.put(Byte.valueOf((byte) 1), this.childlockImgAll);
        this.childlockItemImgMap.put(Byte.valueOf((byte) 2), this.childlockImgPower);
        // The handle stays 0 when the activity starts without extras.
        this.Extras = getIntent().getExtras();
        if (this.Extras != null) {
            this.handle = this.Extras.getInt("handle", 0);
        }
    }

    // Redraws each time the screen comes back, so values changed in the thermostat or curve
    // screens opened from here show on return; checkStatus gets event 0 because no callback event
    // caused this call.
    protected void onResume() {
        super.onResume();
        refreshData();
        checkStatus(0, this.handle, this.dev);
    }

    // Returns early, leaving all views as they were, when no device matches the handle or it has
    // no status block.
    public void refreshData() {
        this.dev = MyUtils.getDevByHandle(this.handle, this.isPhoneUser);
        if (this.dev == null) {
            return;
        }
        this.udpInfo = this.dev.com_udp_info;
        if (this.udpInfo == null) {
            return;
        }
        // The smart power-on container is always hidden here, even though its checkbox state is
        // still updated on the next line.
        this.viewSmartOnContainer.setVisibility(View.GONE);
        this.intell_open.setChecked(this.udpInfo.smart_on);
        // Passing false updates only the check images and summary text; the child lock list is not
        // opened or closed.
        changeChildLockImgStyle(this.udpInfo.child_lock_value, false);
        // The child lock row and its divider appear only when the device reports child lock
        // support and the global ConfigUtils switch is on.
        if (this.udpInfo == null || !this.udpInfo.is_support_public_child_lock || !ConfigUtils.is_support_child_lock) {
            this.rel_childlock.setVisibility(View.GONE);
            this.view_childlock_bottom.setVisibility(View.GONE);
        } else {
            this.rel_childlock.setVisibility(View.VISIBLE);
            this.view_childlock_bottom.setVisibility(View.VISIBLE);
        }
        if (this.udpInfo == null || !this.udpInfo.is_support_public_utc_temp_ac_ctrl) {
            this.view_smarttempe_layout.setVisibility(View.GONE);
        } else {
            this.view_smarttempe_layout.setVisibility(View.VISIBLE);
        }
        // When tac is null, the thermostat checkbox and status text keep their previous values.
        this.acTempCtrl = this.udpInfo.tac;
        if (this.acTempCtrl != null) {
            this.intell_tempe.setChecked(this.acTempCtrl.enable);
            this.intell_temp_enable = this.acTempCtrl.enable;
            if (this.intell_temp_enable) {
                // Both limits go through getDisplayTemp before the range is formatted and
                // compared.
                int temp_min = MyUtils.getDisplayTemp(getApplicationContext(), this.acTempCtrl.temp_min);
                int temp_max = MyUtils.getDisplayTemp(getApplicationContext(), this.acTempCtrl.temp_max);
                String modestr = getString(CommTimerExtZykt.getStringIdByMode(this.acTempCtrl.mode));
                // The status text is empty when either limit is 0 or below, or when the language
                // is "en". Otherwise, min 24 and max 26 give "24-26", then the unit string, a
                // space and the mode text; min and max both 25 give "25", the unit string, a space
                // and the mode text.
                if (temp_min <= 0 || temp_max <= 0) {
                    setSmartTempeSatus("");
                } else if ("en".equals(this.language)) {
                    setSmartTempeSatus("");
                } else if (temp_min == temp_max) {
                    setSmartTempeSatus(new StringBuilder(String.valueOf(temp_max)).append(MyUtils.getTempUintString(getApplicationContext())).append(" ").append(modestr).toString());
                } else {
                    setSmartTempeSatus(new StringBuilder(String.valueOf(temp_min)).append("-").append(temp_max).append(MyUtils.getTempUintString(getApplicationContext())).append(" ").append(modestr).toString());
                }
            } else {
                setSmartTempeSatus("");
            }
        }
        // The curve row and divider are shown when the device supports curves; the checkbox
        // follows the first curve entry and is left unchanged when the array is null or empty.
        if (isSupportTemperCurve()) {
            this.view_tempecurve.setVisibility(View.VISIBLE);
            this.view_tempercurve_bottom.setVisibility(View.VISIBLE);
            AcTempCurve[] acTempCurves = this.udpInfo.temp_curve;
            if (acTempCurves != null && acTempCurves.length >= 1) {
                this.intell_tempe_curve.setChecked(acTempCurves[0].enable);
                return;
            }
            return;
        }
        this.view_tempecurve.setVisibility(View.GONE);
        this.view_tempercurve_bottom.setVisibility(View.GONE);
    }

    // Shows the check image for the entry whose key equals mode and makes the others INVISIBLE,
    // which keeps their layout space. The matching entry's label is copied into the summary text.
    // For a mode outside 0 to 2, every image is hidden and the summary keeps its old text. When
    // the flag is true, the list is also toggled, which closes it after the user picks an entry.
    public void changeChildLockImgStyle(byte mode, boolean refreshLeftSelvalSelectItemOnly) {
        for (Map.Entry<Byte, TextView> entry : this.childlockItemTxtMap.entrySet()) {
            byte cur_mode = entry.getKey().byteValue();
            // getText returns a CharSequence, so this cast needs the label's text to be a String
            // instance.
            String txContent = (String) entry.getValue().getText();
            if (cur_mode == mode) {
                this.childlockItemImgMap.get(Byte.valueOf(cur_mode)).setVisibility(View.VISIBLE);
                this.childlockSelectVal.setText(txContent);
            } else {
                this.childlockItemImgMap.get(Byte.valueOf(cur_mode)).setVisibility(View.INVISIBLE);
            }
        }
        if (refreshLeftSelvalSelectItemOnly) {
            ChangeChildLockList();
        }
    }

    // Opens the child lock list if it is closed and closes it if it is open. Closing restores the
    // expand icon and a zero left margin. Opening shows the down arrow, sets a 4dp left margin and
    // hides the colour list.
    private void ChangeChildLockList() {
        RelativeLayout.LayoutParams lp;
        if (this.childlocklayout.getVisibility() == View.VISIBLE) {
            this.childlocklayout.setVisibility(View.GONE);
            this.childlockControlImg.setImageDrawable(getResources().getDrawable(R.drawable.air_plug_led_expland));
            lp = (RelativeLayout.LayoutParams) this.childlockControlImg.getLayoutParams();
            lp.leftMargin = 0;
            this.childlockControlImg.setLayoutParams(lp);
            return;
        }
        this.childlocklayout.setVisibility(View.VISIBLE);
        this.childlockControlImg.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
        // Hiding the colour list while the child lock list opens keeps only one dropdown on
        // screen.
        this.lvColorSet.setVisibility(View.GONE);
        lp = (RelativeLayout.LayoutParams) this.childlockControlImg.getLayoutParams();
        lp.leftMargin = ScreenUtil.dp2px(this, 4.0f);
        this.childlockControlImg.setLayoutParams(lp);
    }

    // Layout click handler for the child lock title; it opens or closes the list without changing
    // the mode.
    public void childlockTitleClick(View v) {
        ChangeChildLockList();
    }

    // The three item handlers send mode 0, 1 and 2, the same keys used in the child lock maps.
    public void ChangechildlockItemOff(View v) {
        changeChildLockItem((byte) 0);
    }

    public void ChangechildlockItemOn(View v) {
        changeChildLockItem((byte) 1);
    }

    public void ChangechildlockItemPower(View v) {
        changeChildLockItem((byte) 2);
    }

    // The shown selection is updated, and the list toggled, before the device call is made. When
    // the call fails, only the error is shown and nothing local is restored; the next refreshData
    // redraws the selection from udpInfo.child_lock_value.
    public void changeChildLockItem(byte mode) {
        int rs;
        changeChildLockImgStyle(mode, true);
        if (this.dev != null) {
            rs = CLib.ClCommUdpSetChildLock(this.handle, mode);
            if (rs != 0) {
                CLib.showRSErro(getBaseContext(), rs);
            }
        }
    }

    // Checkbox click dispatcher. Each case first checks the device's support flag and shows a
    // product notice when the feature is missing.
    public void setIntell(View view) {
        if (this.udpInfo != null) {
            int rs;
            switch (view.getId()) {
                case R.id.checkbox_intell_open:
                    if (!this.udpInfo.is_support_public_smart_on) {
                        AlertToast.showAlert(this, getString(R.string.common_product));
                        return;
                    }
                    // Sends the negated current value; the local smart_on flag is flipped only
                    // after the call returns 0.
                    rs = CLib.ClCommUdpSetSmart(this.handle, !this.udpInfo.smart_on);
                    if (rs != 0) {
                        CLib.showRSErro(getBaseContext(), rs);
                        return;
                    }
                    this.udpInfo.smart_on = !this.udpInfo.smart_on;
                    // Turning smart power-on on starts the cell tracking service. Turning it off
                    // stops the service only when the user has no smart device left, as reported
                    // by UserManager.
                    if (this.udpInfo.smart_on) {
                        CellIdInfoService.startCellTrackService(getBaseContext());
                        return;
                    } else if (!UserManager.sharedUserManager().hasSmartDev(this.isPhoneUser)) {
                        CellIdInfoService.stopCellTrackService();
                        return;
                    } else {
                        return;
                    }
                case R.id.checkbox_intell_tempe:
                    if (!this.udpInfo.is_support_public_utc_temp_ac_ctrl) {
                        AlertToast.showAlert(this, getString(R.string.common_product));
                        return;
                    } else if (this.acTempCtrl == null) {
                        return;
                    } else {
                        // A temp_min of 0 is treated as never configured, so the thermostat
                        // settings screen opens instead of the flag being toggled.
                        if (this.acTempCtrl.temp_min == 0) {
                            UIHelper.showSmartThermostat(this, VRVSmartThermostatActivity.class, this.handle);
                            return;
                        }
                        // The cached flag and acTempCtrl.enable are flipped before sending and are
                        // restored when the call returns an error.
                        this.intell_temp_enable = !this.intell_temp_enable;
                        this.acTempCtrl.enable = this.intell_temp_enable;
                        rs = CLib.ClCommSetTempCtrl(this.handle, this.acTempCtrl);
                        // On a nonzero result, the cached flag and acTempCtrl.enable are flipped
                        // back, and the checkbox is reset to match them.
                        if (rs != 0) {
                            this.intell_temp_enable = !this.intell_temp_enable;
                            this.acTempCtrl.enable = this.intell_temp_enable;
                            this.intell_tempe.setChecked(this.intell_temp_enable);
                            CLib.showRSErro(getBaseContext(), rs);
                            return;
                        }
                        return;
                    }
                case R.id.checkbox_intell_tempe_curve:
                    if (!this.udpInfo.is_support_utc_temp_curve) {
                        AlertToast.showAlert(this, getString(R.string.common_product));
                        return;
                    }
                    AcTempCurve[] tcs = this.udpInfo.temp_curve;
                    // With no curve entry, or a first entry without curve points, the curve editor
                    // opens instead of a toggle.
                    if (tcs == null || tcs.length <= 0 || tcs[0].curves == null || tcs[0].curves.length <= 0) {
                        UIHelper.showTemperCurve(this, this.handle, VRVTempSetActivity.class);
                        return;
                    }
                    // Only the first curve entry is toggled and sent. On failure its flag is
                    // flipped back and the checkbox is set to match.
                    tcs[0].enable = !tcs[0].enable;
                    rs = CLib.ClCommSetTempCurv(this.handle, tcs[0]);
                    if (rs != 0) {
                        tcs[0].enable = !tcs[0].enable;
                        this.intell_tempe_curve.setChecked(tcs[0].enable);
                        CLib.showRSErro(getBaseContext(), rs);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    // Opens the timer list for this handle, with the "com.timer.list.comm" flag set to true.
    public void onClickAplugTimer(View v) {
        Intent intent = new Intent(this, SmartSocketTimerListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("handle", this.handle);
        bundle.putBoolean("com.timer.list.comm", true);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    // Opens the thermostat settings screen for this handle, whatever the current enable state.
    public void smartTempeTitleClick(View v) {
        UIHelper.showSmartThermostat(this, VRVSmartThermostatActivity.class, this.handle);
    }

    public void tempeCurveTitleClick(View v) {
        UIHelper.showTemperCurve(this, this.handle, VRVTempSetActivity.class);
    }

    private void setSmartTempeSatus(CharSequence charSequ) {
        this.smartTempeSatus.setText(charSequ);
    }

    // True only when the status block exists and reports temperature curve support; refreshData
    // uses it to show or hide the curve row.
    private boolean isSupportTemperCurve() {
        if (this.udpInfo == null || !this.udpInfo.is_support_utc_temp_curve) {
            return false;
        }
        return true;
    }

    // Binds every view field that refreshData and the click handlers dereference, hides the LED
    // and smart-off sections, tints the icons, and registers click routing. The fields used by
    // refreshData are assigned only here.
    protected void initSubView() {
        super.initSubView();
        this.viewSmartOnContainer = subFindViewById(R.id.lil_smart_power_on);
        this.img_close = (ImageView) findViewById(R.id.img_close);
        this.img_sleep = (ImageView) findViewById(R.id.img_sleep);
        this.img_tempe = (ImageView) findViewById(R.id.img_tempe);
        this.img_tempe_curve = (ImageView) findViewById(R.id.img_tempe_curve);
        this.img_led = (ImageView) findViewById(R.id.img_led);
        this.img_timer = (ImageView) findViewById(R.id.img_aplug_timer);
        this.img_childlock = (ImageView) findViewById(R.id.img_childlock);
        this.rel_childlock = findViewById(R.id.rel_childlock_title);
        this.view_childlock_bottom = findViewById(R.id.view_childlock_bottom);
        this.childlocklayout = (LinearLayout) findViewById(R.id.lin_childlock_list);
        this.childlockImgOff = (ImageView) findViewById(R.id.img_air_led_childlock_off);
        this.childlockImgAll = (ImageView) findViewById(R.id.img_air_led_childlock_all);
        this.childlockImgPower = (ImageView) findViewById(R.id.img_air_led_childlock_power);
        this.childlockItemOff = (TextView) findViewById(R.id.view_air_childlock_mode_off);
        this.childlockItemAll = (TextView) findViewById(R.id.view_air_led_mode_all);
        this.childlockItemPower = (TextView) findViewById(R.id.view_air_childlock_mode_power);
        this.ledmodelayout = (LinearLayout) findViewById(R.id.linearlayout_ledmode_list);
        this.ledModeImgOn = (ImageView) findViewById(R.id.img_air_led_mode_on);
        this.ledModeImgOff = (ImageView) findViewById(R.id.img_air_led_mode_off);
        this.ledModeImgSmart = (ImageView) findViewById(R.id.img_air_led_mode_smart);
        this.ledModeItemOn = (TextView) findViewById(R.id.view_air_led_mode_on);
        this.ledModeItemOff = (TextView) findViewById(R.id.view_air_led_mode_off);
        this.ledModeItemSmart = (TextView) findViewById(R.id.view_air_led_mode_smart);
        this.childlockSelectVal = (TextView) findViewById(R.id.view_air_childlock_mode_val);
        this.ledmodeSelectVal = (TextView) findViewById(R.id.view_air_led_mode_val);
        this.lvColorSet = (ListView) findViewById(R.id.lv_color_list);
        this.tvCurrentColor = (TextView) findViewById(R.id.tv_current_color);
        this.vLedSetContariner = findViewById(R.id.ll_set_led_color);
        this.intell_close = (CheckBox) findViewById(R.id.checkbox_intell_close);
        this.intell_sleep = (CheckBox) findViewById(R.id.checkbox_intell_sleep);
        this.intell_open = (CheckBox) findViewById(R.id.checkbox_intell_open);
        this.intell_tempe_curve = (CheckBox) findViewById(R.id.checkbox_intell_tempe_curve);
        this.intell_tempe = (CheckBox) findViewById(R.id.checkbox_intell_tempe);
        this.textvTimer = (TextView) findViewById(R.id.tv_current_time);
        this.txtIntellOpen = (TextView) findViewById(R.id.txt_intell_open);
        this.txtIntellSleep = (TextView) findViewById(R.id.txt_intell_sleep);
        this.smartTempeSatus = (TextView) findViewById(R.id.txt_smart_tempe_satus);
        this.ledControlImg = (ImageView) findViewById(R.id.view_air_led_mode_btn);
        this.childlockControlImg = (ImageView) findViewById(R.id.view_air_childlock_mode_btn);
        // These views are kept as locals because after this method they are only hidden or styled,
        // never read again.
        View lilSmartOff = findViewById(R.id.lil_smart_power_off);
        View ledModeHead = findViewById(R.id.linearlayout_ledmode_title);
        View ledModeOn = findViewById(R.id.linearlayout_ledmode_item1);
        View ledModeOff = findViewById(R.id.linearlayout_ledmode_item2);
        View ledModeSmart = findViewById(R.id.linearlayout_ledmode_item3);
        View aplugTimer = findViewById(R.id.rel_set_aplug_timer);
        View smartTempeTitle = findViewById(R.id.linearlayout_smarttempe_title);
        this.view_tempecurve = findViewById(R.id.linearlayout_tempecurve_title);
        this.view_tempercurve_bottom = findViewById(R.id.view_tempercurve_bottom);
        this.view_tempecurve = findViewById(R.id.linearlayout_tempecurve_title);
        this.view_smarttempe_layout = findViewById(R.id.linearlayout_smarttempe);
        // The LED mode header, smart-off row and LED colour container are hidden for every device.
        ledModeHead.setVisibility(View.GONE);
        lilSmartOff.setVisibility(View.GONE);
        this.vLedSetContariner.setVisibility(View.GONE);
        AppStyleManager.setClickWhiteSelectorStyle(this, ledModeOn);
        AppStyleManager.setClickWhiteSelectorStyle(this, ledModeOff);
        AppStyleManager.setClickWhiteSelectorStyle(this, ledModeSmart);
        AppStyleManager.setClickWhiteSelectorStyle(this, this.vLedSetContariner);
        AppStyleManager.setClickWhiteSelectorStyle(this, aplugTimer);
        AppStyleManager.setClickWhiteSelectorStyle(this, smartTempeTitle);
        AppStyleManager.setClickWhiteSelectorStyle(this, this.view_tempecurve);
        AppStyleManager.setClickWhiteSelectorStyle(this, this.rel_childlock);
        // Each feature icon and LED mode check image is tinted with the base activity's
        // main_color.
        this.img_close.setColorFilter(this.main_color);
        this.img_sleep.setColorFilter(this.main_color);
        this.img_tempe.setColorFilter(this.main_color);
        this.img_tempe_curve.setColorFilter(this.main_color);
        this.img_led.setColorFilter(this.main_color);
        this.img_timer.setColorFilter(this.main_color);
        this.ledModeImgOn.setColorFilter(this.main_color);
        this.ledModeImgOff.setColorFilter(this.main_color);
        this.ledModeImgSmart.setColorFilter(this.main_color);
        this.img_childlock.setColorFilter(this.main_color);
        // Tapping the error status area closes this screen.
        setErrStausClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ThermostSettingActivity.this.finish();
            }
        });
        // These views send their clicks to baseViewOnClickListerCallBack, which opens the FAQ
        // pages or the curve editor.
        setSubViewOnClickListener(this.txtIntellOpen);
        setSubViewOnClickListener(this.txtIntellSleep);
        setSubViewOnClickListener(findViewById(R.id.txt_intell_smart_temp));
        setSubViewOnClickListener(findViewById(R.id.txt_intell_temp_curve));
        setSubViewOnClickListener(this.view_tempecurve);
    }
}
