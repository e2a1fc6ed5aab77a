/*
 * Runs a two-step flow for learning one remote-control key on an air-plug device, identified by
 * the handle, rc_id, key_id and fix_key intent extras. The step button calls CLib.ClRcStartLearn,
 * and the flow moves on only when CallbackHandler receives the device's ready event. A second
 * press stops learning and returns to step 0. Busy, failure and timeout events each show a toast
 * and either reset the flow or close the page. A success event only sets a flag, and the page
 * closes once a later info-change event shows the key's stored code.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RcFixedKeyInfo;
import com.ixnezo.clib.RcUserKeyInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;

import java.util.ArrayList;

public class KeyLearningActivity extends BaseActivity {
    /**
     * Per-step rows, tick icons and titles, each list filled with two entries in initSubView and
     * indexed by step number in enterStep.
     */
    private ArrayList<RelativeLayout> rlSteps = new ArrayList<RelativeLayout>();
    private ArrayList<TextView> tvSteps = new ArrayList<TextView>();
    private TextView tvStepContent;
    private ImageView ivStepContent;
    private ArrayList<ImageView> ivSteps = new ArrayList<ImageView>();
    private Button btStep;
    private String[] contents;
    private String[] titles;
    private String[] fixKeyNames;
    private ArrayList<String> btText = new ArrayList<String>();
    private ArrayList<Integer> ivContentRid = new ArrayList<Integer>();
    /**
     * Device handle and key identity read from the intent extras; they stay 0 and false if the
     * extras are missing.
     */
    private int handle = 0;
    private byte rcId = 0;
    private byte keyId = 0;
    private boolean fixKey = false;
    /**
     * Current step: 0 means waiting to start, 1 means learning is running on the device, and any
     * value of at least stepNum closes the activity.
     */
    private int learnStep = 0;
    private int stepNum = 2;
    /**
     * Set by the learn-success event and read on later info-change events, so the success toast
     * waits for the device data to show the code.
     */
    private boolean success = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must be read before the title lookup below uses handle, rcId and keyId, and
        // initData must load the string arrays that initSubView and enterStep index into.
        getIntenData();
        initData();
        setContentView(R.layout.page_key_learning);
        DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (dev != null && dev.airPlug != null) {
            if (fixKey == false) {
                RcUserKeyInfo keyInfo = dev.airPlug.findUserKey(rcId, keyId);
                if (keyInfo != null && keyInfo.name != null) {
                    setTitle(keyInfo.name);
                }
            } else {
                // A fixed key has no stored name, so its title comes from the wk_eh_fix_keys
                // array. Unmatched ids fall back to index 0.
                setTitle(fixKeyNames[fixKeyIdNameIndex(rcId, keyId)]);
            }
        }
        enterStep(learnStep);
    }
    //将固定按键建转换为数组名称数组中的索引
    int fixKeyIdNameIndex(int devId, int keyId) {
        // Chooses the set-top-box or TV table by comparing devId with each remote's d_id, checking
        // the box first. It returns 0 when the device, its remote data or a matching id is absent.
        int ret = 0;
        DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (dev != null && dev.airPlug != null && dev.airPlug.priv_rc != null) {
            if (dev.airPlug.priv_rc.stb_info != null && dev.airPlug.priv_rc.stb_info.d_id == devId) {
                ret = fixStbKeyIdNameIndex(keyId);
            } else if (dev.airPlug.priv_rc.tv_info != null && dev.airPlug.priv_rc.tv_info.d_id == devId){
                ret = fixTvKeyIdNameIndex(keyId);
            }
        }
        return ret;
    }
    // 机顶盒固定按键ID对应的名称索引
    int fixStbKeyIdNameIndex(int keyId) {
        // Maps a set-top-box key id to its position in fixKeyNames. For example, id 23 gives 1 and
        // id 14 gives 14, and any other id gives 0.
        int ret = 0;
        switch (keyId) {
            case 23:
                ret = 1;
                break;
            case 46:
                ret = 2;
                break;
            case 12:
                ret = 3;
                break;
            case 21:
                ret = 4;
                break;
            case 19:
                ret = 5;
                break;
            case 17:
                ret = 6;
                break;
            case 20:
                ret = 7;
                break;
            case 18:
                ret = 8;
                break;
            case 29:
                ret = 9;
                break;
            case 30:
                ret = 10;
                break;
            case 15:
                ret = 11;
                break;
            case 16:
                ret = 12;
                break;
            case 13:
                ret = 13;
                break;
            case 14:
                ret = 14;
                break;
        }
        return ret;
    }
    // 电视固定按键ID对应的名称索引
    int fixTvKeyIdNameIndex(int keyId) {
        // Same lookup for TV keys. Only five ids are mapped: for example, id 0 gives 3 and id 31
        // gives 16, and the rest give 0.
        int ret = 0;
        switch (keyId) {
            case 0:
                ret = 3;
                break;
            case 31:
                ret = 16;
                break;
            case 37:
                ret = 15;
                break;
            case 33:
                ret = 11;
                break;
            case 34:
                ret = 12;
                break;
        }
        return ret;
    }

    private void stopLearning() {
        // The device is told to stop only while a learn is in progress (step 1), so leaving from
        // step 0 sends no command.
        if (learnStep == 1) {
            CLib.ClRcStopLearn(handle, rcId, keyId);
        }
    }

    @Override
    protected void onBackBtnClick() {
        super.onBackBtnClick();
        stopLearning();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        stopLearning();
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        rlSteps.add((RelativeLayout)findViewById(R.id.rl_step1));
        rlSteps.add((RelativeLayout)findViewById(R.id.rl_step2));
        ivSteps.add((ImageView)findViewById(R.id.iv_step1));
        ivSteps.add((ImageView)findViewById(R.id.iv_step2));
        tvSteps.add((TextView)findViewById(R.id.tv_step1));
        tvSteps.add((TextView)findViewById(R.id.tv_step2));
        tvStepContent = (TextView)findViewById(R.id.tv_step_content);
        ivStepContent = (ImageView)findViewById(R.id.iv_step_content);
        btStep = (Button)findViewById(R.id.step_btn);
        // Relies on titles being loaded by initData and having at least as many entries as tvSteps
        // (two).
        for (int i = 0; i < tvSteps.size(); i++) {
            tvSteps.get(i).setText(titles[i]);
        }
        setOnClickListner(btStep);
    }

    private void getIntenData() {
        Bundle bundle = getIntent().getExtras();
        // Without extras the activity asks to finish, and the fields keep their defaults.
        if (bundle == null) {
            finish();
            return;
        }
        handle = bundle.getInt("handle");
        rcId = bundle.getByte("rc_id");
        keyId = bundle.getByte("key_id");
        fixKey = bundle.getBoolean("fix_key");
    }

    private void initData() {
        contents = getResources().getStringArray(R.array.wk_eh_learn_steps_content);
        titles = getResources().getStringArray(R.array.wk_eh_learn_steps_title);
        fixKeyNames = getResources().getStringArray(R.array.wk_eh_fix_keys);
        btText.add(getString(R.string.keylearn_action_start));
        btText.add(getString(R.string.keylearn_action_stop));
        ivContentRid.add(Integer.valueOf(R.drawable.wukong_eh_learn_step1));
        ivContentRid.add(Integer.valueOf(R.drawable.wukong_eh_learn_step2));
    }

    private void enterStep(int step) {
        learnStep = step;
        // Any step at or past stepNum (2) ends the activity. This is how success and timeout close
        // the page.
        if (learnStep >= stepNum) {
            finish();
            return;
        }
        // Rows up to and including the current step are shown, so step 1 shows both rows.
        for (int i =0; i < rlSteps.size(); i++) {
            if (i <= step) {
                rlSteps.get(i).setVisibility(View.VISIBLE);
            } else {
                rlSteps.get(i).setVisibility(View.GONE);
            }
        }
        // A row's tick icon is shown only once the flow has passed that row. At step 0 no icon is
        // visible, and at step 1 only the first is.
        for (int i = 0; i < ivSteps.size(); i++) {
            if (i < step) {
                ivSteps.get(i).setVisibility(View.VISIBLE);
            } else {
                ivSteps.get(i).setVisibility(View.GONE);
            }
        }
        // contents, ivContentRid and btText are indexed by step, so each needs at least stepNum
        // entries.
        tvStepContent.setText(contents[step]);
        ivStepContent.setImageResource(ivContentRid.get(step));
        btStep.setText(btText.get(step));
    }

    private void onClickStep() {
        // The press is mapped to the next step. From step 0 it only sends the start request, and
        // the screen changes when the device answers with a ready event.
        int step = learnStep + 1;
        switch (step) {
            case 1:
                CLib.ClRcStartLearn(handle, rcId, keyId);
                break;
            case 2:
                CLib.ClRcStopLearn(handle, rcId, keyId);
                // From step 1 the press stops learning and resets the screen to step 0 without
                // checking for success.
                enterStep(0);
                break;
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        switch (v.getId()) {
            case R.id.step_btn:
                onClickStep();
                break;
        }
    }

    private boolean checkRcData(DevInfo dev) {
        // Learning is judged only when stb_info is present, whatever kind of key was learned.
        if (dev == null || dev.airPlug == null || dev.airPlug.priv_rc == null || dev.airPlug.priv_rc.stb_info == null) {
            return false;
        }
        return true;
    }

    private boolean checkLearnResult(DevInfo dev) {
        if (checkRcData(dev) == false) return false;
        // A key counts as learned when the matching fixed or user key record reports has_code.
        if (fixKey) {
            RcFixedKeyInfo key = dev.airPlug.findFixKey(rcId, keyId);
            if (key != null && key.has_code) {
                return true;
            }
        } else {
            RcUserKeyInfo userKeyInfo = dev.airPlug.findUserKey(rcId, keyId);
            if (userKeyInfo != null && userKeyInfo.has_code) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        Log.Activity.d("xxxddd KEY learn event = "+event);
        switch (event) {
            // The device accepted the start request, so the screen moves to step 1 and the button
            // switches to its stop text.
            case CLib.SAE_LEARN_KEY_DEV_READY_OK: // 学习开始
                enterStep(1);
                break;
            case CLib.SAE_LEARN_KEY_DEV_BUSY: // 设备忙
                AlertToast.showAlert(this, getString(R.string.airplug_learn_key_busy));
                enterStep(0);
                break;
            case CLib.SAE_COMMON_CTRL_FAILED: // 学习失败
                AlertToast.showAlert(this, getString(R.string.airplug_learn_key_fail));
                enterStep(0);
                break;
            case CLib.SAE_LEARN_KEY_SUCCESSED: // 学习成功，等待状态刷新确认
                success = true;
                break;
            case CLib.UE_INFO_MODIFY: // 设备状态变化
                DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
                checkStatus(event, obj_handle, dev);
                // Both the success event and a refreshed key record with a code are needed.
                // enterStep(stepNum) then closes the page.
                if (success && checkLearnResult(dev)) {
                    AlertToast.showAlert(this, getString(R.string.airplug_learn_key_success));
                    enterStep(stepNum);
                }
                break;
            case CLib.SAE_LEARN_KEY_WAIT_TIME_OUT: // 学习超时
                AlertToast.showAlert(this, getString(R.string.airplug_learn_key_timeout));
                // A timeout closes the page rather than resetting it to step 0.
                enterStep(stepNum);
                break;
        }
    }
}
