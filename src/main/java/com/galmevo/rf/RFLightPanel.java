/*
 * Shows and sets the colour of RF lights behind a gateway, either for one slave or, in all-control
 * mode, for every slave the gateway lists. onCreate reads the handle and mode from the intent and
 * loads the status with refreshData; if that finds nothing it shows an offline alert and closes.
 * Otherwise refreshUI paints the swatch from the status bits. Picker taps and the switch button
 * both go through sendCmd, which makes either the single-light RGB call or the batch call over all
 * slave handles. UE_INFO_MODIFY callbacks re-read the status and repaint, so the swatch follows
 * device reports.
 */
package com.galmevo.rf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.ColorPicker;
import com.ixnezo.view.MoreMenu;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/**
 * @ingroup rfgw
 * </p>
 * GW控制RF灯板类
 */
public class RFLightPanel extends BaseActivity {

    //配对超时(2分钟)
    private static final int GW_JION_TIME_OUT = 120000;

    /**
     * Status behind the swatch; refreshUI reads its work byte as three colour bits. Stays null
     * until refreshData finds a slave.
     */
    private RFDevStatu rfDevStatu;

    /**
     * Slave whose status is shown; in all-control mode it is the gateway's objs entry at
     * idx_slave.
     */
    private Slave rfSlave;

    /**
     * Gateway info, loaded only in all-control mode; ctrlAllSlave reads its slave range from here.
     */
    private DevInfo gwInfo;

    /**
     * Gateway handle in all-control mode, slave handle otherwise; defaults to 0 when the intent
     * has none.
     */
    private int handle;

    /**
     * Chooses the title, the menu items and the send path; set from the is_ctr_all extra.
     */
    private boolean isQueryAllDev = false;

    //当前颜色
    private ImageView imgCurColor;

    //颜色选择
    private ColorPicker cpRfLight;

    //开关按钮
    private ImageView imgSwitch;

    //白色有边框
    private Drawable whiteDrawable;

    /**
     * Created at the end of onCreate, so it exists only when the page did not close early.
     */
    private SoundUtls soundUtls;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras must be read first because refreshData looks the device up by handle and mode.
        getExtraData();
        // Without a status there is nothing to draw, so the page closes before any layout is set.
        if (!refreshData()) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            finish();
            return;
        }
        setContentView(R.layout.activity_rf_light_panel);
        // refreshUI writes to imgCurColor, so it must run after setContentView.
        refreshUI();
        initTitle();
        initMoreMenu();
        soundUtls = new SoundUtls();
        soundUtls.initEplugSoundPool(this);
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        imgCurColor = (ImageView) findViewById(R.id.iv_current_pickcolor);
        cpRfLight = (ColorPicker) findViewById(R.id.cp_rf_light);
        imgSwitch = (ImageView) findViewById(R.id.imgb_light_switch);

        cpRfLight.setCallback(new ColorPicker.ColorSelectorCallback() {

            @Override
            public void colorSelectedListener(View v, int color) {
                onClickColorPicker(v, color);
            }
        });

        setSubViewOnClickListener(imgSwitch);

        // Bordered white drawable, used instead of a plain colour when all three channels are on.
        whiteDrawable = ViewUtils.buildShapeStrokeDrawable(getResources().getColor(R.color.gray), Color.WHITE, ScreenUtil.dp2px(this,1), ScreenUtil.dp2px(this,5));
    }

    private void initTitle() {
        // Single mode shows the slave's sn in the title.
        setTitle(isQueryAllDev ? "全控制" : ("控制 " + String.valueOf(rfSlave.sn)));
    }

    private void initMoreMenu() {

        MoreMenu moreMenu = new MoreMenu();
        moreMenu.setActivity(this, handle);

        int moreIcon = R.drawable.img_rf_light;

        if (isQueryAllDev) {
            moreIcon = R.drawable.img_rf_gw;
        }

        moreMenu.add(moreIcon, getString(R.string.dev_settings_info), new MoreMenu.OnClickItem() {
            @Override
            public void onClick(String menuName) {
                // Opens the gateway's info page in all-control mode; otherwise opens the slave's
                // page keyed by its sn.
                if (isQueryAllDev)
                    UIHelper.showDeviceInfoActivity(RFLightPanel.this, gwInfo,false);
                else
                    UIHelper.showDeviceInfoActivity(RFLightPanel.this,false,
                            String.valueOf(rfSlave.sn), handle, rfSlave.sn, 30);
            }
        });

        // Pairing is offered only in all-control mode and runs on the gateway for
        // GW_JION_TIME_OUT, 120000 ms.
        if (isQueryAllDev) {
            moreMenu.add(moreIcon, "RF配对模式", new MoreMenu.OnClickItem() {
                @Override
                public void onClick(String menuName) {
                    int rc = CLib.ClRFGWJion(handle, GW_JION_TIME_OUT);
                    Log.Activity.d("ClRFGWQueryList ret = " + rc);
                }
            });
        }

        moreMenu.addToActivity(false);
    }

    private void getExtraData() {
        Intent intent = getIntent();
        handle = intent.getIntExtra("handle", 0);
        isQueryAllDev = intent.getBooleanExtra("is_ctr_all",false);
    }

    private boolean refreshData() {
        // In all-control mode the swatch shows the status of objs[idx_slave]. It returns false when the
        // gateway reports no slaves.
        if (isQueryAllDev) {
            gwInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
            // With no slaves listed, rfSlave and rfDevStatu keep their earlier values, so the
            // result is false only if nothing was loaded before.
            if (null != gwInfo.objs && gwInfo.num_slave > 0) {
                rfSlave = (Slave) gwInfo.objs[gwInfo.idx_slave];
                rfDevStatu = rfSlave.rfdev;
            }
            return null != rfDevStatu;
        } else {
            // If the handle no longer resolves, the old slave and status are kept, but false tells
            // CallbackHandler to skip the repaint.
            Slave tmpSlave = (Slave) UserManager.sharedUserManager().findObjectByHandle(handle);
            if (null != tmpSlave) {
                rfSlave = tmpSlave;
                rfDevStatu = tmpSlave.rfdev;
            }
            return null != tmpSlave;
        }
    }

    private void refreshUI() {
        // Bit 2 gives r1, bit 1 gives g1 and bit 0 gives b1. For example, work 0b110 makes r1 and
        // g1 true and b1 false.
        byte stat = rfDevStatu.work;
        boolean r1 = ((stat >> 2) & 1) == 1;
        boolean g1 = ((stat >> 1) & 1) == 1;
        boolean b1 = ((stat) & 1) == 1;
        Log.Activity.d("statu = " + Integer.toBinaryString(stat));
        // All three bits mean white, which gets the bordered drawable; setCurColor leaves that in
        // place.
        if (r1 && g1 && b1) {
            imgCurColor.setBackgroundDrawable(whiteDrawable);
        }
        setCurColor(b1, g1, r1);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        switch (v.getId()) {
            case R.id.imgb_light_switch:
                soundUtls.playSound(1);
                onClickSwitch(v);
                break;
            default:
                break;
        }
    }

    private void onClickSwitch(View v) {
        // Sends all channels false; in all-control mode this goes to every slave.
        sendCmd(handle, false, false, false);
    }

    private void onClickColorPicker(View v, int color) {
        soundUtls.playSound(1);
        boolean r, g, b;
        r = g = b = false;
        // Reads the code as decimal digits: ones for red, tens for green, hundreds for blue, so
        // 110 sets g and b. Any other code leaves all three false, which sends the same command as
        // the switch.
        switch (color) {
            case 1:
                r = true;
                break;
            case 10:
                g = true;
                break;
            case 11:
                r = g = true;
                break;
            case 100:
                b = true;
                break;
            case 101:
                r = b = true;
                break;
            case 110:
                g = b = true;
                break;
            case 111:
                r = g = b = true;
                break;
            default:
                break;
        }

        if (r && g && b) {
            imgCurColor.setBackgroundDrawable(whiteDrawable);
        }
        setCurColor(r, g, b);
        sendCmd(handle, r, g, b);
    }

    private void sendCmd(int handle, boolean r, boolean g, boolean b) {
        if (isQueryAllDev)
            ctrlAllSlave(r, g, b);
        else {
            int rc = CLib.ClRFLightRGB(handle, r, g, b);
            Log.Activity.d("ClRFLightRGB ret = " + rc);
        }
    }

    private void ctrlAllSlave(boolean r, boolean g, boolean b) {
        // Packs the flags as red 0x01, green 0x02, blue 0x04; red plus blue gives 0x05.
        int rgb = 0;
        if (r) rgb |= 0x01;
        if (g) rgb |= 0x02;
        if (b) rgb |= 0x04;
        int[] slaveHandles = new int[gwInfo.num_slave];
        // Takes num_slave consecutive objs entries starting at idx_slave; idx_slave 2 with
        // num_slave 3 takes objs[2] to objs[4].
        for (int i = 0, idx = gwInfo.idx_slave; i < gwInfo.num_slave; ++i, ++idx) {
            slaveHandles[i] = gwInfo.objs[idx].handle;
        }
        int rc = CLib.ClRFGWDevRGBBatch(handle, slaveHandles, rgb);
        Log.Activity.d("ctrlAllSlave ret = " + rc);
    }

    private void setCurColor(boolean r, boolean g, boolean b) {
        int curColor = 0;
        // Uses a fixed alpha of 0xA0 and sets each chosen channel to 0xff. Red alone gives
        // 0xA0FF0000; no channels give 0xA0000000.
        int a = 0xa0000000;
        if (r) {
            a |= 0x00ff0000;
        }
        if (g) {
            a |= 0x0000ff00;
        }
        if (b) {
            a |= 0x000000ff;
        }
        curColor = a;
        //白色使用带边框的背景,不在此设置
        if (curColor != (0xA0FFFFFF | (a & 0x00FFFFFF))) {
            imgCurColor.setBackgroundColor(curColor);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sound and vibration settings are re-read each time the page starts.
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),ConfigUtils.getViabrateEnable());
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);
        // Only info-modify events repaint, and only while refreshData still finds the device.
        if (CLib.UE_INFO_MODIFY == event
                && refreshData())
            refreshUI();
    }
}
