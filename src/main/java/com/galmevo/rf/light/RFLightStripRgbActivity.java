/*
 * Shows the control page for an RF RGB light strip, which may be a single light, a gateway group
 * or a remote-control key, and sends the user's changes to the device through CLib. The circular
 * color picker, the looping color-swatch pager, two vertical bars (brightness and inverted belt
 * speed), five mode buttons and a power button all edit the shared lampInfo and then call sendCmd,
 * which picks the group, remote or single-light call. A successful send starts a 5 s hold-off in
 * which device-pushed updates do not redraw the UI. A 5 s polling runnable queries the device's
 * work state while the activity is started.
 */
package com.galmevo.rf.light;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFGroupCtrlParam;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.popmenu.PopMenu;
import com.ixnezo.view.popmenu.PopMenuItem;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.ixnezo.viewpager.OverViewPagerLib;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

public class RFLightStripRgbActivity extends BaseActivity {

    private static final boolean DEBUG = true;
    /**
     * Length in ms of the hold-off after a successful send; during it isLocalRefreshEvent stays
     * true and remote updates do not redraw the controls.
     */
    private int refreshDelaySpace = 5000;
    /**
     * Window in ms passed to AppTimerManager.appearInTime to limit how often color changes not
     * made by the user are sent.
     */
    private int sendSpace = 300;
    private Runnable refreshRunable;
    private boolean isLocalRefreshEvent;
    /**
     * Handle from the intent: the light itself for a single light, otherwise the handle the group
     * and remote lookups and calls run against.
     */
    protected int handle;

    protected byte keyId;
    protected boolean showTitle;
    protected String titleString;
    protected int groupId;
    protected int rmtId;
    /**
     * State edited by every control and sent as a whole by sendCmd; onCreate stops early and the
     * activity finishes when it stays null.
     */
    protected RFLightState lampInfo = null;
    protected DevInfo devInfo = null;
    private Handler delayRefreshHandler = new Handler();
    private Slave slave;
    /**
     * Handle of the first slave of the group or remote key, used for polling and to accept
     * callbacks; 0 when no light state was found.
     */
    private int mQueryHandle;
    private Runnable queryRunnable;
    private int pageType;
    /**
     * ctrl_mode value written by sendCmd for most sends; the power button sends this value minus
     * 2.
     */
    private final int uiPage = 0x0f;

    private RFCircleColorPickerView mColorPicker;
    private View mLeftProgressContainer;
    private TextView mLeftTitle;
    private ImageView mLeftIcon;
    private RFLightVerticalProgressBar mLeftProgressBar;
    private View mRightProgressContainer;
    private TextView mRightTitle;
    private ImageView mRightIcon;
    private RFLightVerticalProgressBar mRightProgressBar;
    private View mLeftClick;
    private View mRightClick;
    private ImageView mModeAuto;
    private ImageView mModeFlash;
    private ImageView mModeFade;
    private ImageView mModeStrobe;
    private ImageView mModeSmooth;
    private ImageView mPower;
    private OverViewPagerLib mColorsPager;
    private ImageView mPagerIndic;
    private int[] mGridColors;
    private List<View> mColorGridList;
    private SoundUtls soundUtls;
    private int mItemPadding;
    private ColorGridPagerAdapter mColorGridAdapter;
    private PopMenu mMenu;
    /**
     * Offscreen page limit for the swatch pager, three times the seven-color cycle.
     */
    private final int F_PAGER_LIMIT = 21;
    /**
     * Number of swatch colors the pager cycles through; a page's color is its position modulo
     * this.
     */
    private final int F_SRC_COLOR_LENGTH = 7;
    private ScaleAnimator mScaleAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The animator is created and started before initDevInfo so that onDestroy can stop it
        // even when the activity finishes early.
        mScaleAnimator = new ScaleAnimator();
        mScaleAnimator.start();
        getExtraData();
        // When no light state is found, initDevInfo has already called finish, so the layout is
        // never set and queryRunnable stays null, which onStart and onStop check for.
        if (!initDevInfo()) {
            return;
        }
        setContentView(R.layout.activity_rf_light_strip_rgb);
        setStatusErrFullScreenEnabled(true);
        String title = titleString == null ? getString(R.string.rfgw_type_led) :
                titleString;
        setTitle(title);
        initMoreMenu();
        soundUtls = new SoundUtls();
        soundUtls.initLedeSoundPool(this);
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), false);

        // Runs at the end of the hold-off started by controlClick: it clears the flag and shows
        // the latest state only if the page is visible.
        refreshRunable = new Runnable() {
            public void run() {
                isLocalRefreshEvent = false;
                if (isPageVisible)
                    refreshUi();
            }
        };

        // Polls the gateway every 5000 ms by reposting itself; onStart schedules the first run and
        // onStop removes it. Group and remote pages query the first member slave instead of the
        // gateway handle.
        queryRunnable = new Runnable() {

            @Override
            public void run() {
                int deviceHanlde = handle;
                if (!isSingleLight()) {
                    deviceHanlde = mQueryHandle;
                }
                if (devInfo != null) {
                    int ret = CLib.ClRFGWDevWorkQuery(devInfo.handle,
                            new int[]{deviceHanlde});
                    Log.Activity.d("RFlight ClRFGWDevWorkQuery ret=" + ret);
                }
                delayRefreshHandler.postDelayed(this, 5000);
            }
        };
    }

    /**
     * Reads the launch extras; with no extras every id stays 0, so the page is treated as a single
     * light with handle 0.
     */
    private void getExtraData() {
        Bundle dataobj = getIntent().getExtras();
        if (dataobj != null) {
            handle = dataobj.getInt("handle", 0);
            rmtId = dataobj.getInt("remote_control_id");
            keyId = dataobj.getByte("key_id");
            showTitle = dataobj.getBoolean("ShowTitle");
            titleString = dataobj.getString("title");
            groupId = dataobj.getInt("group_id", 0);
            pageType = dataobj.getInt("light_page_stytle");
        } else {
            Log.Activity.e("error extras data!");
        }
    }

    /**
     * Remote-control pages keep the title set in onCreate; group pages ask for the group's name
     * and single lights use the slave's name.
     */
    protected void refreshTitle() {
        if (rmtId != 0)
            return;
        String title;
        if (groupId != 0) {
            title = RFLightTabActivity.getRFGWGroupName(this, (byte) groupId, devInfo);
            setTitle(title);
            return;
        }
        title = RFLightTabActivity.getRFLightName(this, slave);
        setTitle(title);
    }

    /**
     * Loads the device info and light state for the page type and returns whether a light state
     * exists; when none exists it shows the offline toast and calls finish. It is called again on
     * login and info-change events to refresh lampInfo.
     */
    protected boolean initDevInfo() {
        if (!isSingleLight()) {
            devInfo = MyUtils.getDevByHandle(handle, this.isPhoneUser);

            // This local shadows the slave field, so for groups and remotes the field stays null;
            // the title and the info menu that read the field are used only for single lights.
            Slave slave;
            if (groupId != 0) {
                slave = RFDevGwInfo.getFirstGroupSlave(handle, groupId);
            } else {
                slave = RFDevGwInfo.getFirstRmtSlave(handle, rmtId, keyId);
            }
            RFLightState lightInfo = RFLightDev.getLightState(slave);
            if (lightInfo != null) {
                lampInfo = lightInfo;
                mQueryHandle = slave.handle;
            } else {
                mQueryHandle = 0;
            }
            if (groupId != 0 && devInfo != null) {
                RFDevGroupInfo info = RFDevGwInfo.getRFGroupInfoByDev(devInfo,
                        (byte) groupId);
                if (info != null) {
                    titleString = info.name;
                }
            }
        } else {
            // A single light is looked up directly; its state is the rfdev private data of the
            // Slave, and a non-Slave object leaves lampInfo unchanged.
            Obj obj = UserManager.getObjByHandle(handle, this.isPhoneUser);
            if (obj != null) {
                devInfo = obj.dev_info;
                if (obj instanceof Slave) {
                    this.slave = (Slave) obj;
                    titleString = this.slave.getObjName();
                    if (((Slave) obj).rfdev != null) {
                        if (((Slave) obj).rfdev.dev_priv_data != null) {
                            lampInfo = (RFLightState) ((Slave) obj).rfdev.dev_priv_data;
                        }
                    }
                }
            }
        }
        // lampInfo is never reset here, so once a state has been loaded a later call keeps
        // returning true.
        if (lampInfo == null) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            Log.Activity.e("RF light status info is null!!");
            finish();
        }
        return lampInfo != null;
    }

    private boolean sendCmd() {
        return sendCmd(uiPage);
    }

    /**
     * Every control goes through here: it stamps ctrl_mode, refills l and action from the state's
     * own getters and sends the whole state. A zero result starts the refresh hold-off; any other
     * result is shown as an error. Returns false without sending when there is no state.
     */
    private boolean sendCmd(int uiPage) {
        int r = 0;
        if (lampInfo == null)
            return false;
        lampInfo.ctrl_mode = uiPage;
        lampInfo.l = lampInfo.getRGBLight();
        lampInfo.action = lampInfo.getBeltSpeed();
        // Group pages send to the group, remote pages to the remote key and single lights set
        // their own state; isSingleLight decides from groupId and rmtId.
        if (!isSingleLight()) {
            if (groupId != 0) {
                r = CLib.ClRFGroupCtrl(new RFGroupCtrlParam(
                        handle, groupId, lampInfo));
            } else {
                r = CLib.ClRFLampRmtCtrl(handle, rmtId, keyId, lampInfo);
            }
        } else {
            r = lampInfo.setLightState(handle);
        }
        if (r != 0) {
            CLib.showRSErro(getBaseContext(), r);
        } else {
            controlClick();
        }
        Log.Activity.d("sendCmd  r=" + lampInfo.r + "  g=" + lampInfo.g
                + "  b=" + lampInfo.b + "  l=" + lampInfo.l + "  c=" + lampInfo.cold);
        return r == 0;
    }

    private void sendPauseState(boolean isPause) {
        lampInfo.setBeltPaused(isPause);
        sendCmd();
    }

    /**
     * 灯带下的变速
     *
     * @param progress
     * @param isFromUser
     */
    private void sendPauseValue(int progress, boolean isFromUser) {
        if (!isFromUser) {
            return;
        }
        lampInfo.setBeltSpeed(progress);
        sendCmd();
    }

    private void sendLightValue(int progress, boolean isFromUser) {
        if (!isFromUser) {
            return;
        }
        lampInfo.l = progress;
        sendCmd();
    }

    /**
     * 判断是否需要发送rgb取色
     *
     * @param progress   值
     * @param isFromUser 是否是用户操作
     */
    private void sendRgbValue(int progress, boolean isFromUser) {
        if (!isFromUser) {
            if (AppTimerManager.appearInTime(sendSpace)) {
                return;
            }
        }
        lampInfo.setRGB(progress);
        if (lampInfo.modeId != 0x56) {
            lampInfo.modeId = 0x07;
        }
        sendCmd();
    }

    private void sendPowerState(boolean isOpen) {
        lampInfo.power = isOpen;
        // The power command is sent with ctrl_mode uiPage - 2, that is 0x0d instead of 0x0f.
        sendCmd(uiPage - 2);
    }

    private void sendMode(int mode) {
        lampInfo.modeId = mode;
        sendCmd();
    }

    /**
     * Binds all views, then installs the listeners and builds the swatch pager; the click areas
     * are looked up with findViewById instead of subFindViewById.
     */
    @Override
    protected void initSubView() {
        super.initSubView();

        mLeftProgressContainer = subFindViewById(R.id.rf_light_progress_left_container);
        mLeftTitle = (TextView) subFindViewById(R.id.rf_light_left_title);
        mLeftIcon = (ImageView) subFindViewById(R.id.rf_light_left_ic);
        mLeftProgressBar = (RFLightVerticalProgressBar) subFindViewById(R.id
                .rf_light_left_progressbar);
        mLeftClick = findViewById(R.id.rf_light_strip_left_prog_group);

        mRightProgressContainer = subFindViewById(R.id.rf_light_progress_right_container);
        mRightTitle = (TextView) subFindViewById(R.id.rf_light_right_title);
        mRightIcon = (ImageView) subFindViewById(R.id.rf_light_right_ic);
        mRightProgressBar = (RFLightVerticalProgressBar) subFindViewById(R.id
                .rf_light_right_progressbar);
        mRightClick = findViewById(R.id.rf_light_strip_right_prog_group);

        mColorPicker = (RFCircleColorPickerView) subFindViewById(R.id.rf_light_strip_color_picker);

        mModeAuto = (ImageView) subFindViewById(R.id.rf_light_strip_auto);
        mModeFlash = (ImageView) subFindViewById(R.id.rf_light_strip_flash);
        mModeFade = (ImageView) subFindViewById(R.id.rf_light_strip_fade);
        mModeStrobe = (ImageView) subFindViewById(R.id.rf_light_strip_strobe);
        mModeSmooth = (ImageView) subFindViewById(R.id.rf_light_strip_smooth);

        mPower = (ImageView) subFindViewById(R.id.rf_light_strip_power);

        mColorsPager = (OverViewPagerLib) subFindViewById(R.id.rf_light_grid_pager);
        mPagerIndic = (ImageView) subFindViewById(R.id.rf_light_grid_indic);

        initProgressBarListener();
        initColorPickerListener();
        initButtonListener();
        initGridPager();
    }

    private void initProgressBarListener() {
        mLeftProgressBar.setProgressChangeListener(new RFLightVerticalProgressBar
                .OnProgressChangeListener() {
            @Override
            public void progressChangeListener(int percent, boolean fromUser) {
                refreshLeftTitle(percent);
                sendLightValue(percent, fromUser);
            }
        });
        // The right bar runs 0–255 and is inverted: a belt speed of 55 is drawn as 200, and
        // dragging it to 200 sends 0xff - 200 = 55.
        mRightProgressBar.setMaxProgress(255);
        mRightProgressBar.setProgressChangeListener(new RFLightVerticalProgressBar
                .OnProgressChangeListener() {
            @Override
            public void progressChangeListener(int percent, boolean fromUser) {
                sendPauseValue(0xff - percent, fromUser);
            }
        });
    }

    private void initColorPickerListener() {
        // A picker change moves the swatch pager to a matching swatch, sends the color and redraws
        // the mode buttons, since sendRgbValue may have reset modeId.
        mColorPicker.setOnColorChangedListener(new RFCircleColorPickerView.OnColorChangedListener
                () {
            @Override
            public void onColorChanged(int newColor, boolean fromUser) {
                refreshColorGrid(newColor);
                sendRgbValue(newColor, fromUser);
                refreshModeBtns();
            }
        });
    }

    /**
     * The left bar has no click handler; only the right bar's group toggles pause.
     */
    private void initButtonListener() {
        setSubViewOnClickListener(mRightClick);

        setSubViewOnClickListener(mModeAuto);
        setSubViewOnClickListener(mModeFlash);
        setSubViewOnClickListener(mModeFade);
        setSubViewOnClickListener(mModeSmooth);
        setSubViewOnClickListener(mModeStrobe);
        setSubViewOnClickListener(mPower);
    }

    /**
     * The adapter reports 1400 pages and the pager starts at page 700, so the seven colors can be
     * scrolled in either direction before an end is reached.
     */
    private void initGridPager() {
        mColorsPager.setOffscreenPageLimit(F_PAGER_LIMIT);
        mGridColors = getResources().getIntArray(R.array.rf_light_strip_colors);
        mItemPadding = getResources().getDimensionPixelSize(R.dimen
                .rf_light_strip_color_grid_item_padding);
        mColorGridAdapter = new ColorGridPagerAdapter();
        mColorsPager.setAdapter(mColorGridAdapter);
        mColorsPager.setCurrentItem(mColorGridAdapter.getCount() / 2);
        mColorsPager.setOnPageChangeListener(new OverViewPagerLib.OnPageChangeListener() {
            @Override
            public void pageChanged(int curPage) {
                colorsSelected(curPage);
            }
        });
    }

    /**
     * Position 703 gives 703 % 7 = 3, the fourth color; it is sent as a user change so the send
     * interval does not drop it.
     */
    private void colorsSelected(int currentGridPosition) {
        int color = mGridColors[currentGridPosition % F_SRC_COLOR_LENGTH];
        regreshColorPicker(color);
        sendRgbValue(color, true);
        refreshModeBtns();
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int id = v.getId();
        // Pause and power toggle from the current state of the bar and the button, so each click
        // flips what is shown.
        if (id == R.id.rf_light_strip_right_prog_group) {
            boolean pausedStatus = mRightProgressBar.getPausedStatus();
            pausedStatus = !pausedStatus;
            onPauseClick(pausedStatus);
        } else if (id == R.id.rf_light_strip_power) {
            boolean pausedStatus = v.isSelected();
            pausedStatus = !pausedStatus;
            onPowerClick(pausedStatus);
        } else if (id == R.id.rf_light_strip_strobe ||
                id == R.id.rf_light_strip_auto ||
                id == R.id.rf_light_strip_flash ||
                id == R.id.rf_light_strip_fade ||
                id == R.id.rf_light_strip_smooth) {
            onModeChecked(v);
        }
    }

    /**
     * The button's selection is toggled first and its new state decides which mode is sent: the
     * button's own mode id when selected, 0x07 when not. Only strobe is deselected by
     * setModeBtnsSelected, so clicking another selected button keeps it selected and sends its
     * mode again.
     */
    private void onModeChecked(View v) {
        soundUtls.playSound(1);
        setModeBtnsSelected(v, !v.isSelected());

        int id = v.getId();
        if (id == R.id.rf_light_strip_strobe) {
            sendMode(v.isSelected() ? 0x56 : 0x07);
        } else if (id == R.id.rf_light_strip_auto) {
            sendMode(v.isSelected() ? 0x5a : 0x07);
        } else if (id == R.id.rf_light_strip_flash) {
            sendMode(v.isSelected() ? 0x55 : 0x07);
        } else if (id == R.id.rf_light_strip_fade) {
            sendMode(v.isSelected() ? 0x59 : 0x07);
        } else if (id == R.id.rf_light_strip_smooth) {
            sendMode(v.isSelected() ? 0x57 : 0x07);
        }
    }

    /**
     * The bar and icon are updated before sending, so the paused look shows even if the send
     * fails.
     */
    private void onPauseClick(boolean isPause) {
        soundUtls.playSound(1);
        refreshPauseStatus(isPause);
        sendPauseState(isPause);
    }

    /**
     * Power is sent before the controls are enabled or disabled, and the controls follow the click
     * whatever the send returns.
     */
    private void onPowerClick(boolean isOpen) {
        soundUtls.playSound(1);
        sendPowerState(isOpen);
        refreshPowerState(isOpen);
    }

    /**
     * Skips the redraw while a local hold-off is running so values just set by the user are not
     * overwritten, then restarts polling 5 s later.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!isLocalRefreshEvent) {
            refreshUi();
        }
        if (this.queryRunnable != null) {
            delayRefreshHandler.removeCallbacks(queryRunnable);
            delayRefreshHandler.postDelayed(queryRunnable, 5000);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (queryRunnable != null) {
            delayRefreshHandler.removeCallbacks(queryRunnable);
        }
    }

    @Override
    protected void onDestroy() {
        if (soundUtls != null) {
            soundUtls.release();
        }
        ScaleAnimator scaleAnimator = mScaleAnimator;
        if (scaleAnimator != null) {
            scaleAnimator.stop();
        }
        super.onDestroy();
    }

    /**
     * Group and remote pages ignore callbacks for objects other than the gateway handle and the
     * queried slave; a zero handle on either side is ignored for every page type.
     */
    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);
        if (handle == 0 || obj_handle == 0) {
            return;
        }
        if (!isSingleLight()) {
            if (obj_handle != handle
                    && obj_handle != mQueryHandle) {
                return;
            }
        }

        switch (event) {
            case CLib.UE_LOGOUT:
            case CLib.UE_LOGIN_OFFLINE:
            case CLib.UE_LOGIN_ONLINE:
            case CLib.UE_LOGIN_ERROR:
                initDevInfo();
                checkStatus(event, obj_handle, devInfo);
                break;
            // Device updates redraw the UI only outside the local hold-off and only when a light
            // state is still found.
            case CLib.UE_INFO_MODIFY:
                if (!isLocalRefreshEvent && initDevInfo()) {
                    refreshUi();
                }
                checkStatus(event, obj_handle, devInfo);
                break;
        }
    }

    /**
     * 判断是否是单独的灯
     *
     * @return
     */
    private boolean isSingleLight() {
        return rmtId == 0 && groupId == 0;
    }

    /**
     * Redraws every control from lampInfo; the bars and picker are set from code, so their
     * listeners see fromUser false and brightness and speed are not resent.
     */
    private void refreshUi() {
        if (lampInfo == null) {
            return;
        }
        refreshPowerState(lampInfo.power);
        refreshPicker(lampInfo.getRGB());
        refreshLeftProgress(lampInfo.getRGBLight());
        refreshRightProgress(lampInfo.getBeltSpeed());
        refreshColorGrid(lampInfo.getRGB());
        refreshPauseStatus(lampInfo.isBeltPaused());
        refreshModeBtns();
        refreshTitle();
    }

    private void refreshPauseStatus(boolean isPause) {
        mRightProgressBar.setPausedStatus(isPause);
        mRightIcon.setSelected(isPause);
    }

    /**
     * Turning power off disables the mode buttons and color controls, hides both bars and freezes
     * the pulsing mode button at normal size.
     */
    private void refreshPowerState(boolean isOpen) {
        mModeAuto.setEnabled(isOpen);
        mModeSmooth.setEnabled(isOpen);
        mModeFade.setEnabled(isOpen);
        mModeFlash.setEnabled(isOpen);
        mModeStrobe.setEnabled(isOpen);
        mColorPicker.setEnabled(isOpen);
        mColorsPager.setEnabled(isOpen);
        mPagerIndic.setEnabled(isOpen);
        mLeftProgressContainer.setVisibility(isOpen ? View.VISIBLE : View.INVISIBLE);
        mRightProgressContainer.setVisibility(!isOpen ? View.INVISIBLE : View.VISIBLE);

        mPower.setSelected(isOpen);
        mScaleAnimator.pause(!isOpen);
    }

    private void refreshPicker(int rgb) {
        mColorPicker.setRgbValue(rgb);
    }

    /**
     * The grid colors carry a full alpha channel, so the bare RGB value gets 0xff000000 before it
     * is compared; colors that match no swatch leave the pager where it is.
     */
    private void refreshColorGrid(int color) {
        int item = getGirdColorItem(0xff000000 | color);
        if (item != -1) {
            mColorsPager.setCurrentItem(item, false);
        }
    }

    private void refreshLeftProgress(int percent) {
        refreshLeftTitle(percent);
        mLeftProgressBar.setProgress(percent);
    }

    private void refreshLeftTitle(int percent) {
        String title = percent + "%";
        mLeftTitle.setText(title);
    }

    private void refreshRightProgress(int percent) {
        mRightProgressBar.setProgress(0xff - percent);
    }


    private void regreshColorPicker(int color) {
        mColorPicker.setRgbValue(color);
    }

    /**
     * Maps modeId to its button, for example 0x55 to flash and 0x5a to auto; any other id selects
     * none and stops the pulse.
     */
    private void refreshModeBtns() {
        View view = null;
        switch (lampInfo.modeId) {
            case 0x55:
                view = mModeFlash;
                break;
            case 0x56:
                view = mModeStrobe;
                break;
            case 0x57:
                view = mModeSmooth;
                break;
            case 0x59:
                view = mModeFade;
                break;
            case 0x5a:
                view = mModeAuto;
                break;
        }
        setModeBtnsSelected(view, view != null);
    }

    /**
     * With no target all buttons are cleared and the pulse stops. Selecting clears all buttons,
     * then selects and pulses the target, so at most one mode button is selected. Deselecting acts
     * only when the target is the strobe button.
     */
    private void setModeBtnsSelected(View target, boolean isModeSelect) {
        if (target == null) {
            setAllMode(false);
            stopViewAnim(null);
        } else {
            if (isModeSelect) {
                setAllMode(false);
                target.setSelected(true);
                startScaleAnim(target);
            } else if (target == mModeStrobe) {
                target.setSelected(false);
                stopViewAnim(target);
            }
        }
    }

    private void setAllMode(boolean selected) {
        mModeAuto.setSelected(selected);
        mModeSmooth.setSelected(selected);
        mModeFade.setSelected(selected);
        mModeFlash.setSelected(selected);
        mModeStrobe.setSelected(selected);
    }

    private void stopViewAnim(View target) {
        if (target == null) {
            mScaleAnimator.setAnimatorView(null);
        } else {
            mScaleAnimator.cancleAnimView(target);
        }
    }

    private void startScaleAnim(View target) {
        mScaleAnimator.setAnimatorView(target);

    }

    /**
     * Returns the swatch's page near the middle of the loop: index 3 gives 3 + 1400 / 2 = 703, and
     * 703 % 7 = 3 again because 700 is a multiple of 7. Returns -1 when no swatch has the color.
     */
    private int getGirdColorItem(int color) {
        for (int i = 0; i < mGridColors.length; i++) {
            if (mGridColors[i] == color) {
                return i + mColorGridAdapter.getCount() / 2;
            }
        }
        return -1;
    }

    /**
     * 本地操作后暂停界面刷新,延时后再恢复
     */
    private void controlClick() {
        isLocalRefreshEvent = true;
        delayRefreshHandler.removeCallbacks(refreshRunable);
        delayRefreshHandler.postDelayed(refreshRunable, refreshDelaySpace);
    }

    /**
     * Pulses at most one view between scale 1 and 1.2 with a 600 ms decelerating animation that
     * reverses forever. The animator itself runs from onCreate until onDestroy; only the target
     * view changes, and pause stops the updates without stopping the animator.
     */
    private class ScaleAnimator implements ValueAnimator.AnimatorUpdateListener{
        private ValueAnimator valueAnimator;
        public View mAnim;
        private boolean mPauseAnim = false;

        public ScaleAnimator() {
            valueAnimator = ValueAnimator.ofFloat(1f, 1.2f);
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
            valueAnimator.setDuration(600);
            valueAnimator.setInterpolator(new DecelerateInterpolator(2));
            valueAnimator.addUpdateListener(this);
        }

        /**
         * Pausing first resets the current view to scale 1 so it does not stay enlarged.
         */
        public void pause(boolean isPause) {
            if (isPause) {
                resetView();
            }
            mPauseAnim = isPause;
        }

        /**
         * The previous view is reset to normal size before being replaced; the animator is
         * restarted only when the view changes, and null leaves no view pulsing.
         */
        public void setAnimatorView(View view) {
            if (mAnim != null) {
                resetView();
            }
            if (view != mAnim) {
                valueAnimator.start();
            }
            mAnim = view;
        }

        /**
         * Acts only when the given view is the one pulsing, so cancelling any other view does
         * nothing.
         */
        public void cancleAnimView(View view) {
            if (view == mAnim) {
                resetView();
                mAnim = null;
            }
        }

        private void setScale(float scale) {
            if (mAnim != null) {
                mAnim.setScaleX(scale);
                mAnim.setScaleY(scale);
            }
        }

        public void resetView() {
            setScale(1f);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (mPauseAnim) {
                return;
            }
            setScale((Float) animation.getAnimatedValue());
        }

        public void start() {
            valueAnimator.start();
        }

        public void stop() {
            valueAnimator.cancel();
        }
    }

    /**
     * Supplies a long run of swatch pages whose colors repeat every seven pages, which lets the
     * pager scroll as if it looped.
     */
    private class ColorGridPagerAdapter extends PagerAdapter {
        private static final int SF_LOOP_MAX_LEN = 1400;
        /**
         * Normal position read back from an existing swatch view and copied to new ones; 0 means
         * it has not been found yet.
         */
        private float mNornalPostion;

        @Override
        public int getCount() {
            // for loop
            return SF_LOOP_MAX_LEN;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The cached position is looked up before the new view is added, so the first pages
            // created have no existing child to copy from.
            getNormalPositionFromChildren(container);
            RFCircleScaleView gridColor = new RFCircleScaleView(container.getContext());
            if (mNornalPostion != 0.0F) {
                gridColor.setNormalPosition(mNornalPostion);
            }
            gridColor.setCircleColor(mGridColors[position % F_SRC_COLOR_LENGTH]);
            gridColor.setPadding(mItemPadding, mItemPadding, mItemPadding, mItemPadding);
            gridColor.setTag(R.id.over_view_child_position_id, position);
            container.addView(gridColor);
            return gridColor;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            getNormalPositionFromChildren(container);
        }

        /**
         * Scans the children until one reports a non-zero normal position and keeps it; once set,
         * later calls return at once. Every child is cast to RFCircleScaleView, so the container
         * must hold only views made by this adapter.
         */
        private void getNormalPositionFromChildren(ViewGroup container) {
            if (mNornalPostion != 0.0F) {
                return;
            }
            int childCount = container.getChildCount();
            for (int i = 0; i < childCount; i++) {
                RFCircleScaleView gridColor = (RFCircleScaleView) container.getChildAt(i);
                mNornalPostion = gridColor.getNormalPosition();
                if (mNornalPostion != 0.0F) {
                    break;
                }
            }
        }
    }

    /**
     * 初始化更多菜单,用于设备设置
     */
    protected void initMoreMenu() {
        // Only single lights get the More button; group and remote pages have no slave to show
        // information for.
        if (!isSingleLight()) {
            return;
        }
        List<MoreMenuData> mlist2 = new ArrayList<>();
        mlist2.add(new MoreMenuData(R.drawable.img_rf_light, getString(R.string.dev_info_title)));
        addTitleButton(R.drawable.com_title_btn_more, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pop-up menu is built on the first click and reused; the clicked item is
                // matched by its label text.
                if (mMenu == null) {
                    mMenu = new PopMenu(RFLightStripRgbActivity.this);
                    mMenu.addItem(new PopMenuItem(R.drawable.more_menu_dev_info,
                            getString(R.string.dev_info_title)));
                    mMenu.setOnItemClickListener(new PopMenuItemClickListener() {
                        @Override
                        public void onItemClick(String name) {
                            if (getString(R.string.dev_info_title).equals(name)) {
                                if (slave != null) {
                                    UIHelper.showSlaveInfoPage(RFLightStripRgbActivity.this, slave);
                                }
                            }
                        }
                    });
                }
                mMenu.show(view);
            }
        });
    }
}
