/*
 * Shows and drives a curtain motor and an optional bound second motor, drawing both on one
 * CurtainView with separate button rows and seek bars. The shared mCmdHandler drives it: its
 * refresh calls refreshData, which reads the "handle" extra, treats the device as RF when
 * UserManager returns an Obj for it and as WiFi otherwise, and fills the current and bound device
 * and motor fields. refreshUI then paints from those fields. Button presses and seek-bar releases
 * animate the view locally and hand a CmdObj to mCmdHandler.onHappened, whose doFirst and doLast
 * both reach doSendCmd and sendCmd. Login events reload the data and ask the handler for a command
 * refresh.
 */
package com.galmevo.rf.curtain.zhihuang;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.ZhMotorInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.CurtainView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;

/**
 * 智皇窗帘设备控制界面
 * **/
public class ZhCurtainControlActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, CurtainView.OnCurtainChangeListener {

    // 当前用户的窗帘类型
    private int     mType = 0; //0:左右   1:上下
    
    /**
     * Starts at -1, which no value of mType ever takes, so the first refreshUI always sets the
     * view orientation and sends the type broadcast.
     */
    private int     mLastType = -1; 
    /**
     * Set by every refreshData; sendCmd uses it to pick the ClZhMotor calls (RF) or the ClZhcl
     * calls (WiFi) for a single-device command.
     */
    private boolean isRFDev = false;
    private DevInfo mCurDev;
    /**
     * The device found by ZhCurtainDevUtils.findBindDev from the current motor's magic and type;
     * null hides the whole bound-device row.
     */
    private DevInfo mBindDev;
    private int     mCurDevHandle;         // 当前设备Handle
    /**
     * Stays 0 until a bound device is found, and doSendCmd drops any command whose handle is 0.
     */
    private int     mBindDevHandle;        // 绑定设备Handle
    private ZhMotorInfo mCurMotor;
    /**
     * Assigned only when a bound device is found; its index picks the layer it drives (0 curtain,
     * 1 screen).
     */
    private ZhMotorInfo mBindMotor;
    
    private CurtainView         mCvCurtain;
    private LinearLayout        mLlCurtainProgress, mLlScreenProgress;
    /**
     * The Ctrl rows hold the open/close/pause buttons and the Seek rows hold the seek bars, one
     * pair per device.
     */
    private RelativeLayout      mRlCurDevCtrl, mRlCurDevSeek, mRlBindDevCtrl, mRlBindDevSeek;
    private ImageButton         mBtnCurDevOpen, mBtnCurDevClose, mBtnCurDevPause;
    private ImageButton         mBtnBindDevOpen, mBtnBindDevClose, mBtnBindPause;
    private TextView            mTvCurtainProgress, mTvCurDevName, mTvCurDevOpen, mTvCurDevClose;
    private TextView            mTvScreenProgress, mTvBindDevName, mTvBindDevOpen, mTvBindDevClose;
    private SeekBar             mCurDevBar, mBindDevBar;
    
    // 刷新延迟
    private static final int    DEF_REFRESH_DELAY = 10000;
    
    /**
     * The title bar is shown only when the inherited mGroupTitle is non-empty, which gives a group
     * view its title.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curtain_control);
        
        if (TextUtils.isEmpty(mGroupTitle)) {
            setTitleVisibility(false);
        } else {
            setTitleVisibility(true);
            setTitle(mGroupTitle);
        }
        
        // Timing for the shared handler: a periodic refresh every DEF_REFRESH_DELAY ms (10000) and
        // a command delay of 600 ms.
        mCmdHandler.setRefreshDelayMs(DEF_REFRESH_DELAY);
        mCmdHandler.setCmdDelayMs(600);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }
    
    @Override
    protected void initSubView() {
        mCvCurtain = (CurtainView) findViewById(R.id.cv_curtain);
        
        mLlCurtainProgress  = (LinearLayout) findViewById(R.id.ll_curtain_progress);
        mLlScreenProgress   = (LinearLayout) findViewById(R.id.ll_window_screen_progress);
        
        mRlCurDevCtrl       = (RelativeLayout) findViewById(R.id.rl_cur_dev_ctrl);
        mRlCurDevSeek       = (RelativeLayout) findViewById(R.id.rl_cur_dev_seek);
        mRlBindDevCtrl      = (RelativeLayout) findViewById(R.id.rl_bind_dev_ctrl);
        mRlBindDevSeek      = (RelativeLayout) findViewById(R.id.rl_bind_dev_seek);
        
        mBtnCurDevOpen      = (ImageButton) findViewById(R.id.curtain_ctrl_cur_dev_open);
        mBtnCurDevClose     = (ImageButton) findViewById(R.id.curtain_ctrl_cur_dev_close);
        mBtnCurDevPause     = (ImageButton) findViewById(R.id.curtain_ctrl_cur_dev_pause);
        
        mBtnBindDevOpen     = (ImageButton) findViewById(R.id.curtain_ctrl_bind_dev_open);
        mBtnBindDevClose    = (ImageButton) findViewById(R.id.curtain_ctrl_bind_dev_close);
        mBtnBindPause       = (ImageButton) findViewById(R.id.curtain_ctrl_bind_dev_pause);
        
        mTvCurtainProgress  = (TextView) findViewById(R.id.tv_curtain_progress);
        mTvCurDevName       = (TextView) findViewById(R.id.curtain_cur_dev_name);
        mTvCurDevOpen       = (TextView) findViewById(R.id.tv_cur_dev_ctrl_open);
        mTvCurDevClose      = (TextView) findViewById(R.id.tv_cur_dev_ctrl_close);
        mTvScreenProgress   = (TextView) findViewById(R.id.tv_window_screen_progress);
        mTvBindDevName      = (TextView) findViewById(R.id.curtain_ctrl_bind_dev_name);
        mTvBindDevOpen      = (TextView) findViewById(R.id.tv_curtain_ctr_bind_dev_open);
        mTvBindDevClose     = (TextView) findViewById(R.id.tv_curtain_ctrl_bind_dev_close);
        
        mCurDevBar          = (SeekBar) findViewById(R.id.pb_cur_dev_progress);
        mBindDevBar         = (SeekBar) findViewById(R.id.pb_curtain_bind_dev_progress);
        
        mCurDevBar 			.setOnSeekBarChangeListener(this);
        mBindDevBar			.setOnSeekBarChangeListener(this);
        
        mCvCurtain.setOnCurtainChangeListener(this);
        
        
        
        setSubViewOnClickListener(mBtnCurDevOpen);
        setSubViewOnClickListener(mBtnCurDevClose);
        setSubViewOnClickListener(mBtnCurDevPause);
        setSubViewOnClickListener(mBtnBindDevOpen);
        setSubViewOnClickListener(mBtnBindDevClose);
        setSubViewOnClickListener(mBtnBindPause);
        setSubViewOnClickListener(mTvCurDevOpen);
        setSubViewOnClickListener(mTvCurDevClose);
        setSubViewOnClickListener(mTvBindDevOpen);
        setSubViewOnClickListener(mTvBindDevClose);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes straight away on every resume instead of waiting out the 10 s refresh period.
        mCmdHandler.doRefreshNow();
    }
    
    
    /**
     * Key 0 is the default handle before any device has been found, so it is skipped. The Object
     * is cast to CmdObj, so the handler must only ever carry CmdObj values. The send result is
     * only logged.
     */
    private void doSendCmd(int KEY, Object obj) {
        if (KEY == 0) {
            return;
        }

        CmdObj c = (CmdObj) obj;
        if (c == null) {
            return;
        }
        
        int ret = sendCmd(KEY, c);
        Log.Activity.d("control KEY:" + KEY);
        Log.Activity.d("control ret:" + ret);
    }

    /**
     * A group, when set, takes priority and KEY is then ignored. Returns 0 after a group send, the
     * CLib return value for a single status or location command, and -1 when c is null or its type
     * is neither. For example, a location command on a WiFi device with no group goes to
     * ClZhclSetLocation(KEY, percent).
     */
    private int sendCmd(int KEY, CmdObj c) {
        int ret = -1;

        if (c != null) {
            if (sendGroupCmd(c)) {
                ret = 0;
            } else if (c.cmdType == CmdObj.CMD_TYPE_STATUS) {
                ret = isRFDev ? CLib.ClZhMotorSetState(KEY, c.cmdParam) : CLib.ClZhclSetStatus(KEY, c.cmdParam);
            } else if (c.cmdType == CmdObj.CMD_TYPE_LOCATION) {
                ret = isRFDev ? CLib.ClZhMotorSetLocation(KEY, c.cmdParam) : CLib.ClZhclSetLocation(KEY, c.cmdParam);
            }

        }

        return ret;
    }
    
    /**
     * Sends the command to every handle in mGroupHandles, choosing the motor API for slave handles
     * and the ClZhcl API for the rest, so one group can mix RF and WiFi devices. It returns true
     * whenever the array is non-empty, whatever each call returns; those results are discarded.
     */
    private boolean sendGroupCmd(CmdObj c) {
        boolean ret = false;
        
        if (!MyUtils.isArrayEmpty(mGroupHandles)) {
            for (int key : mGroupHandles) {
                if (MyUtils.isSlaveHandle(key)) {
                    if (c.cmdType == CmdObj.CMD_TYPE_STATUS) {
                        CLib.ClZhMotorSetState(key, c.cmdParam);
                    } else if (c.cmdType == CmdObj.CMD_TYPE_LOCATION) {
                        CLib.ClZhMotorSetLocation(key, c.cmdParam);
                    }
                } else {
                    if (c.cmdType == CmdObj.CMD_TYPE_STATUS) {
                        CLib.ClZhclSetStatus(key, c.cmdParam);
                    } else if (c.cmdType == CmdObj.CMD_TYPE_LOCATION) {
                        CLib.ClZhclSetLocation(key, c.cmdParam);
                    }
                }
            }

            ret = true;
        }

        return ret;
    }
    
    /**
     * A refresh repaints only when refreshData found at least one device, so the screen is left
     * alone while nothing is known.
     */
    private CommCmdHandler mCmdHandler = new CommCmdHandler() {
        @Override
        public void doRefresh() {
            if (refreshData()) {
                refreshUI();
            }
        }
        
        @Override
        public void doFirst(int KEY, Object obj) {
            doSendCmd(KEY, obj);
        }
        
        @Override
        public void doLast(int KEY, Object obj) {
            doSendCmd(KEY, obj);
        }
    };
    
    
    /**
     *  <p>Title: refreshRFData</p>
     *  <p>Description: 刷新RF数据</p>
     *  @param handle
     *  @param obj */
    private void refreshRFData(int handle, Obj obj) {
        ZhMotorInfo motorInfo = ZhCurtainDevUtils.getMotorInfo(handle);
        if (null != motorInfo) {
            mCurMotor = motorInfo;
            mCurDev = DevInfo.buildRFSlaveVirtualDevInfo(((Slave)obj).handle, ((Slave)obj).dev_info);
            mCurDevHandle = obj.handle;
            mBindDev = ZhCurtainDevUtils.findBindDev(mCurDevHandle, motorInfo.magic, motorInfo.type);
            if (null != mBindDev) {
                mBindDevHandle = mBindDev.handle;
                mBindMotor = ZhCurtainDevUtils.getMotorInfo(mBindDevHandle);
            }
            
            // 配置窗帘类型
            if (0 == motorInfo.type) {
                mType = 0;
            } else {
                mType = 1;
            }
        }
    }
    
    /**
     *  <p>Title: refreshWifiData</p>
     *  <p>Description: 刷新WiFi数据</p>
     *  @param handle */
    private void refreshWifiData(int handle) {
        ZhMotorInfo motorInfo = ZhCurtainDevUtils.getMotorInfo(handle);
        if (null != motorInfo) {
            mCurMotor = motorInfo;
            mCurDev = MyUtils.getDevByHandle(handle, isPhoneUser);
            if (null != mCurDev) {
                mCurDevHandle = mCurDev.handle;
                mBindDev = ZhCurtainDevUtils.findBindDev(mCurDevHandle, motorInfo.magic, motorInfo.type);
                if (null != mBindDev) {
                    mBindDevHandle = mBindDev.handle;
                    mBindMotor = ZhCurtainDevUtils.getMotorInfo(mBindDevHandle);
                }
            }
            
            // 配置窗帘类型
            if (0 == motorInfo.type) {
                mType = 0;
            } else {
                mType = 1;
            }
        }
    }
    
    /**
     *  <p>Title: refreshData</p>
     *  <p>Description: 刷新数据</p>
     *  @return */
    private boolean refreshData() {
        int handle = getIntent().getExtras().getInt("handle");
        Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
        
        // RF设备
        if (null != obj) {
            isRFDev = true;
            refreshRFData(handle, obj);
        } else {
            isRFDev = false;
            refreshWifiData(handle);
        }
        
        return (mCurDev != null || mBindDev != null);
    }
    
    /**
     * Orientation changes and the broadcast happen only when mType differs from the last one
     * applied. Button images are reset every time.
     */
    private void refreshUI() {
        if (mLastType != mType) {
            if (1 == mType) {
                mCvCurtain.setCurtainType(CurtainView.CurtainType.UP_DOWN);
            } else {
                mCvCurtain.setCurtainType(CurtainView.CurtainType.LEFT_RIGHT);
            }
            mLastType = mType;
            // 发送广播通知窗帘类型变化
            Intent intent = new Intent("ACTOIN_CHANGE_CURTAIN_TYPE");
            // 当前类型0, 1
            intent.putExtra("CurrentType", mType);
            sendBroadcast(intent);
        }
        
        // 更换按钮
        if (1 == mType) {
            mBtnCurDevOpen.setImageResource(R.drawable.curtain_ctrl_up);
            mBtnCurDevClose.setImageResource(R.drawable.curtain_ctrl_down);
            mBtnBindDevOpen.setImageResource(R.drawable.curtain_ctrl_up);
            mBtnBindDevClose.setImageResource(R.drawable.curtain_ctrl_down);
        } else {
            mBtnCurDevOpen.setImageResource(R.drawable.curtain_ctrl_left_right_open);
            mBtnCurDevClose.setImageResource(R.drawable.curtain_ctrl_left_right_close);
            mBtnBindDevOpen.setImageResource(R.drawable.curtain_ctrl_left_right_open);
            mBtnBindDevClose.setImageResource(R.drawable.curtain_ctrl_left_right_close);
        }
        
        // Both layers and both progress labels are hidden first; refreshCurDev and refreshBindDev
        // then re-show the layer each motor drives. A layer therefore stays visible when either
        // motor uses it, and when both motors share an index, the bound motor is painted last and
        // its percent wins.
        mCvCurtain.setScreenVisible(false);      // 纱帘隐藏
        mCvCurtain.setCurtainVisible(false);     // 窗帘隐藏
        mLlCurtainProgress	.setVisibility(View.GONE);
        mLlScreenProgress	.setVisibility(View.GONE);
        
        refreshCurDev();
        refreshBindDev();
    }
    
    /**
     *  <p>Title: refreshBindDev</p>
     *  <p>Description: 绑定设备</p> */
    private void refreshBindDev() {
        if (null == mBindDev) {
            mRlBindDevCtrl		.setVisibility(View.GONE);
            mRlBindDevSeek		.setVisibility(View.GONE);
            findViewById(R.id.view__bind_dev_div)			.setVisibility(View.GONE);
            findViewById(R.id.view_bind_dev_progress_div)	.setVisibility(View.GONE);
        } else {
            // 打开窗帘
            if (null != mBindMotor && 0 == mBindMotor.index) {
                mCvCurtain.setCurtainVisible(true);
                mLlCurtainProgress.setVisibility(View.VISIBLE);
            }
            
            // 打开纱帘
            if (null != mBindMotor && 1 == mBindMotor.index) {
                mCvCurtain.setScreenVisible(true);
                mLlScreenProgress.setVisibility(View.VISIBLE);
            }
            
            mRlBindDevCtrl		.setVisibility(View.VISIBLE);
            mRlBindDevSeek		.setVisibility(View.VISIBLE);
            findViewById(R.id.view__bind_dev_div)			.setVisibility(View.VISIBLE);
            findViewById(R.id.view_bind_dev_progress_div)	.setVisibility(View.VISIBLE);
            
            mTvBindDevName.setText(ZhCurtainDevUtils.getShowNameByType(mBindDev).toString());
            if (null != mBindMotor) {
                if (0 == mBindMotor.index) {
                    mCvCurtain.setCurtain(mBindMotor.percent, false);
                    mTvCurtainProgress.setText((int)mBindMotor.percent + "%");
                }
                
                if (1 == mBindMotor.index) {
                    mCvCurtain.setScreen(mBindMotor.percent, false);
                    mTvScreenProgress.setText((int)mBindMotor.percent + "%");
                }
                mBindDevBar.setProgress(mBindMotor.percent);
            }
        }
    }
    
    /**
     *  <p>Title: refreshCurDev</p>
     *  <p>Description: 当前设备</p> */
    private void refreshCurDev() {
        if (null == mCurDev) {
            mRlCurDevCtrl		.setVisibility(View.GONE);
            mRlCurDevSeek		.setVisibility(View.GONE);
            findViewById(R.id.view_curtain_ctrl_cur_dev_div).setVisibility(View.GONE);
            findViewById(R.id.view_cur_dev_progress_div)	.setVisibility(View.GONE);
        } else {
            // 打开窗帘
            if (null != mCurMotor && 0 == mCurMotor.index) {
                mCvCurtain.setCurtainVisible(true);
                mLlCurtainProgress.setVisibility(View.VISIBLE);
            }
            
            // 打开纱帘
            if (null != mCurMotor && 1 == mCurMotor.index) {
                mCvCurtain.setScreenVisible(true);
                mLlScreenProgress.setVisibility(View.VISIBLE);
            }
            
            mRlCurDevCtrl		.setVisibility(View.VISIBLE);
            mRlCurDevSeek		.setVisibility(View.VISIBLE);
            findViewById(R.id.view_curtain_ctrl_cur_dev_div).setVisibility(View.VISIBLE);
            findViewById(R.id.view_cur_dev_progress_div)	.setVisibility(View.VISIBLE);
            
            mTvCurDevName.setText(ZhCurtainDevUtils.getShowNameByType(mCurDev).toString());
            if (null != mCurMotor) {
                if (0 == mCurMotor.index) {
                    mCvCurtain.setCurtain(mCurMotor.percent, false);
                    mTvCurtainProgress.setText((int)mCurMotor.percent + "%");
                }
                
                if (1 == mCurMotor.index) {
                    mCvCurtain.setScreen(mCurMotor.percent, false);
                    mTvScreenProgress.setText((int)mCurMotor.percent + "%");
                }
                mCurDevBar.setProgress(mCurMotor.percent);
            }
        }
    }
    
    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        switch (v.getId()) {
        case R.id.curtain_ctrl_cur_dev_open : 
        case R.id.tv_cur_dev_ctrl_open : {       // 当前设备打开
            devOpen(mCurMotor, mCurDevHandle);
            break;
        }
        
        case R.id.curtain_ctrl_cur_dev_close : 
        case R.id.tv_cur_dev_ctrl_close : {      // 当前设备关闭
            devClose(mCurMotor, mCurDevHandle);
            break;
        }
        
        case R.id.curtain_ctrl_cur_dev_pause : { // 当前设备暂停
            devPause(mCurMotor, mCurDevHandle);
            break;
        }
        
        case R.id.curtain_ctrl_bind_dev_open : 
        case R.id.tv_curtain_ctr_bind_dev_open : {   // 绑定设备打开
            devOpen(mBindMotor, mBindDevHandle);
            break;
        }
        
        case R.id.curtain_ctrl_bind_dev_close : 
        case R.id.tv_curtain_ctrl_bind_dev_close : { // 绑定设备关闭
            devClose(mBindMotor, mBindDevHandle);
            break;
        }
        
        case R.id.curtain_ctrl_bind_dev_pause : {// 绑定设备暂停
            devPause(mBindMotor, mBindDevHandle);
            break;
        }

        default :
            break;
        }
    }
    
    /**
     *  <p>Title: devOpen</p>
     *  <p>Description: 打开某一个电机</p>
     *  @param motorInfo
     *  @param handle */
    private void devOpen(ZhMotorInfo motorInfo, int handle) {
        if (null == motorInfo) {
            return;
        }
        
        if (0 == motorInfo.index) {         // 窗帘
            mCvCurtain.openCurtain();
        }
        
        if (1 == motorInfo.index) {         // 纱帘
            mCvCurtain.openScreen();
        }
        mCmdHandler.onHappened(handle, new CmdObj(CmdObj.CMD_TYPE_STATUS, (byte) 0));
    }
    
    /**
     *  <p>Title: devClose</p>
     *  <p>Description: 关闭某一个电机</p>
     *  @param motorInfo
     *  @param handle */
    private void devClose(ZhMotorInfo motorInfo, int handle) {
        if (null == motorInfo) {
            return;
        }
        
        if (0 == motorInfo.index) {         // 窗帘
            mCvCurtain.closeCurtain();
        }
        
        if (1 == motorInfo.index) {         // 纱帘
            mCvCurtain.closeScreen();
        }
        mCmdHandler.onHappened(handle, new CmdObj(CmdObj.CMD_TYPE_STATUS, (byte) 1));
    }
    
    /**
     *  <p>Title: devPause</p>
     *  <p>Description: 暂停某一个电机</p>
     *  @param motorInfo
     *  @param handle */
    private void devPause(ZhMotorInfo motorInfo, int handle) {
        if (null == motorInfo) {
            return;
        }
        
        if (0 == motorInfo.index) {         // 窗帘
            mCvCurtain.pauseCurtain();
        }
        
        if (1 == motorInfo.index) {         // 纱帘
            mCvCurtain.pauseScreen();
        }
        mCmdHandler.onHappened(handle, new CmdObj(CmdObj.CMD_TYPE_STATUS, (byte) 3));
    }
    
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            int posPercent = ZhCurtainDevUtils.getRoundTenPercent(progress);
            
            // 当前设备调节进度条
            if (seekBar.getId() == R.id.pb_cur_dev_progress) {
                if (null != mCurMotor && 0 == mCurMotor.index) {
                    mTvCurtainProgress.setText(posPercent + "%");
                }
                
                if (null != mCurMotor && 1 == mCurMotor.index) {
                    mTvScreenProgress.setText(posPercent + "%");
                }
            } else {        // 绑定设备调节进度条
                if (null != mBindMotor && 0 == mBindMotor.index) {
                    mTvCurtainProgress.setText(posPercent + "%");
                }
                
                if (null != mBindMotor && 1 == mBindMotor.index) {
                    mTvScreenProgress.setText(posPercent + "%");
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    /**
     * Snaps the bar to the rounded value before sending. That setProgress call reaches
     * onProgressChanged with fromUser false, so the preview code does not run again.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int posPercent = ZhCurtainDevUtils.getRoundTenPercent(seekBar.getProgress());
        seekBar.setProgress(posPercent);
        
        // 当前设备调节进度条
        if (seekBar.getId() == R.id.pb_cur_dev_progress) {
            handleTrackingStop(mCurMotor, mCurDevHandle, posPercent);
        } else {        // 绑定设备调节进度条
            handleTrackingStop(mBindMotor, mBindDevHandle, posPercent);
        }
    }

    /**
     *  <p>Title: handleTrackingStop</p>
     *  <p>Description: 处理拖动停止</p>
     *  @param motor
     *  @param handle
     *  @param posPercent */
    private void handleTrackingStop(ZhMotorInfo motor, int handle, int posPercent) {
        if (null == motor) {
            return;
        }
        
        // 当前窗帘设备
        if (0 == motor.index) {
            mCvCurtain.setCurtain(posPercent, false);
            mTvCurtainProgress.setText(posPercent + "%");
        }
        
        // 当前纱帘设备
        if (1 == motor.index) {
            mCvCurtain.setScreen(posPercent, false);
            mTvScreenProgress.setText(posPercent + "%");
        }
        
        mCmdHandler.onHappened(handle, new CmdObj(CmdObj.CMD_TYPE_LOCATION, (byte)posPercent));
    }

    @Override
    public void onCurtainChange(int percent) {}

    /**
     * Fires when a drag on the curtain layer ends. It updates the curtain label and the seek bar
     * of whichever motor has index 0, but sends no command from here.
     */
    @Override
    public void onCurtainStop(int percent) {
        mTvCurtainProgress.setText(percent + "%");
        
        /** 同时调节拖动进度条*/
        if (null != mCurMotor && 0 == mCurMotor.index) {
            mCurDevBar.setProgress(percent);
        }
        
        if (null != mBindMotor && 0 == mBindMotor.index) {
            mBindDevBar.setProgress(percent);
        }
    }

    @Override
    public void onScreenChange(int percent) {}

    @Override
    public void onScreenStop(int percent) {
        mTvScreenProgress.setText(percent + "%");
        
        /** 同时调节拖动进度条*/
        if (null != mCurMotor && 1 == mCurMotor.index) {
            mCurDevBar.setProgress(percent);
        }
        
        if (null != mBindMotor && 1 == mBindMotor.index) {
            mBindDevBar.setProgress(percent);
        }
    }
    
    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);
        
        switch (event) {
        case CLib.UE_LOGOUT: 
        case CLib.UE_LOGIN_OFFLINE:
        case CLib.UE_LOGIN_ONLINE:
        case CLib.UE_LOGIN_ERROR: {
            refreshData();
            checkStatus(event, obj_handle, mCurDev);
            break;
        }

        case CLib.UE_INFO_MODIFY: {
            // 只刷新命令
            break;
        }

        default: {
            return;
        }
        }
        mCmdHandler.doCmdRefresh();
    }
    
    /**
     * One queued command. For CMD_TYPE_STATUS the callers use parameter 0 for open, 1 for close
     * and 3 for pause. For CMD_TYPE_LOCATION the parameter is the target percent.
     */
    private class CmdObj {
        public static final byte CMD_TYPE_STATUS = 1;
        public static final byte CMD_TYPE_LOCATION = 2;

        public byte cmdType;
        public byte cmdParam;

        public CmdObj(byte type, byte param) {
            cmdType = type;
            cmdParam = param;
        }
    }
}
