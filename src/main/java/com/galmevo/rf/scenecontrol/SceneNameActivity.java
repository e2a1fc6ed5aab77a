/*
 * Lets the user rename one key of a scene panel and bind that key to a list of linkage rules in
 * the same save. The starting intent supplies the slave handle, the 1-based key id and the rule
 * ids. onResume looks the panel up by handle, fills the edit box with the key's current name and
 * keeps that name in nameBak. Pressing the title button sends the rule binding, and also the new
 * name when the text differs from nameBak. When both calls return 0, this screen closes together
 * with the rule list and scene edit screens.
 */
package com.galmevo.rf.scenecontrol;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.ScenePanel;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.EditTextWatcher;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.muduleslist.RulesListActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 场景面板 按键命名 activity
 */
public class SceneNameActivity extends BaseActivity{

    // 以下8个变量是RF协议相关
    private List<Integer> mListKeyRulesId;
    private ScenePanel mScenePanel;
    private long masterSn;
    private long slaveSn;
    private int handle;
    private DevInfo dev;
    /**
     * 1-based key number from the intent, or -1 when the extra is absent; the panel's keys array
     * is read at keyId-1.
     */
    private int keyId;
    private Bundle Extras;

    // 以下5个变量是UI相关
    private EditText mEdName;
    private TextView mTvNameLen;
    private ImageView mIvNameClean;
    private final int TEXT_COLOR = Color.parseColor("#99000000");
    private final int HINT_TEXT_COLOR = Color.parseColor("#55000000");

    // 以下1个变量是其它
    private String nameBak;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are read before the layout is set, and the listeners are attached after it.
        // setOnTextChangeListener and setOnClickListner use mEdName and mIvNameClean, which
        // initSubView looks up.
        getExtraData();
        setContentView(R.layout.activity_scene_name_page);
        addTitleBtn();
        setOnTextChangeListener();
        setOnClickListner(mIvNameClean);
    }

    @Override
    protected void initSubView() {
        super.initSubView();

        setTitle(getString(R.string.rf_group_rename));
        mEdName = (EditText) subFindViewById(R.id.scene_name_edit);
        mTvNameLen = (TextView) subFindViewById(R.id.scene_name_len);
        mIvNameClean = (ImageView) subFindViewById(R.id.scene_name_clean);

        // The edit box accepts at most 18 characters. The counter reports the name in 3-byte units
        // out of 6, so 18 bytes fill it.
        mEdName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(18) });
        mEdName.setHintTextColor(HINT_TEXT_COLOR);
        mEdName.setTextColor(TEXT_COLOR);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (initDevInfo()) {
            // Keys are numbered from 1 but stored from index 0, so keyId 1 reads keys[0]. With no
            // keyId extra the index is -2 and the box starts empty.
            refreshUi(keyId-1);
        }

        // Runs with event 0 on every resume, whether or not the panel was found.
        checkStatus(0, handle, dev);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        if (R.id.scene_name_clean == view.getId()){
            mEdName.setText("");
        }
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);

        if (event == CLib.UE_LOGOUT ||
                event == CLib.UE_LOGIN_OFFLINE ||
                event == CLib.UE_LOGIN_ONLINE ||
                event == CLib.UE_INFO_MODIFY ||
                event == CLib.UE_LOGIN_ERROR) {
            // Only the device data is reloaded here and the edit box is not refreshed, so text the
            // user is typing survives login and info-change events.
            initDevInfo();
            checkStatus(event,obj_handle,dev);
        }
    }

    // 1. 获取意图传递的数据
    private void getExtraData(){
        Extras = getIntent().getExtras();
        if(Extras != null){
            handle = Extras.getInt("handle");
            keyId = Extras.getInt("keyId",-1);
            // The rule ids arrive as strings and are parsed to Integers; these are the rules bound
            // to keyId on save.
            mListKeyRulesId = StringToInt(Extras.getStringArray("ruleIds"));
        }
    }

    public List<Integer> StringToInt(String[] ids) {
        List<Integer> tmpLists = new ArrayList<Integer>();
        // Each entry must be a decimal integer, otherwise Integer.parseInt throws
        // NumberFormatException.
        for (int i = 0; i < ids.length; i++) {
            tmpLists.add(Integer.parseInt(ids[i]));
        }

        return tmpLists;
    }

    // 2.初始化scene数据
    private boolean initDevInfo() {
        Obj obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        if (obj != null && obj.dev_info != null) {
            dev = obj.dev_info;
            masterSn = dev.sn;
            slaveSn = obj.sn;
            Slave slave = (Slave) obj;
            // When the slave has no private data, mScenePanel keeps what it held before, so a
            // panel found on an earlier call still counts as found.
            if (slave.rfdev.dev_priv_data != null){
                mScenePanel = (ScenePanel) slave.rfdev.dev_priv_data;
            }
        } else {
            mScenePanel = null;
        }

        return mScenePanel == null ? false : true;
    }

    // 3.更新UI资源
    private void refreshUi(int index) {
        // Only indexes 0 to 3 are read. A key that is invalid or has an empty name gives an empty
        // nameBak, which the save step compares against.
        if (0 <= index && 4 > index && true == mScenePanel.keys[index].valid
                && !mScenePanel.keys[index].name.equals("")) {
            nameBak = mScenePanel.keys[index].name;
        } else {
            nameBak = "";
        }

        mEdName.setText(nameBak);
        // Puts the cursor after the last character.
        mEdName.setSelection(mEdName.getText().length());
    }

    @SuppressWarnings("unused")
    private String getKeyDefaultName(Context context, int index) {
        String defName = "";
        switch (index) {
            case 0: {
                defName = context.getString(R.string.rf_hm_his_top_key);
            }
            break;
            case 1: {
                defName = context.getString(R.string.rf_hm_his_right_key);
            }
            break;
            case 2: {
                defName = context.getString(R.string.rf_hm_his_bottom_key);
            }
            break;
            case 3: {
                defName = context.getString(R.string.rf_hm_his_left_key);
            }
            break;
            default:
                break;
        }

        if(!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH)){
            String[] strs = defName.split(" ");
            if (strs !=null && strs.length != 0) {
                defName = strs[0];
            }
        }

        return defName;
    }

    // 4.设置按钮
    private void addTitleBtn() {
        addTitleButton(getString(R.string.common_complete), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String newName = mEdName.getText().toString();
                // An empty name shows a toast and leaves the screen open without sending anything.
                if (newName.equals("")) {
                    AlertToast.showAlert(
                            getApplicationContext(),
                            getString(R.string.rf_hm_scenectrl_name_none));
                    return;
                }

                // The binding is sent on every save, even when the name is unchanged; in that case
                // ret2 stays 0.
                int ret1 = hmScenePanelKeyBind();
                int ret2 = 0;
                if (!newName.equals(nameBak)) {
                    ret2 = ScenePanel.setKey(handle, (byte) keyId, newName);
                }

                // Both calls must return 0 for the screens to close. On any other result only a
                // log line is written and the user stays here.
                if(0 == ret1 && 0 == ret2){
                    finish();
                    ActivityManagement.getInstance().finishActivity(RulesListActivity.rulesList);
                    ActivityManagement.getInstance().finishActivity(SceneEditActivity.class);
                }else {
                    Log.Activity.d("ScenePanel --> retBind = " + ret1 + ", retSet = " + ret2);
                }
            }
        });
    }

    // 5.执行场景项目绑定到联动
    private int hmScenePanelKeyBind() {
        Log.Activity.d("ScenePanel --> masterSn = " + masterSn + ", slaveSn = " + slaveSn + ", keyId = " + keyId + ", mListKeysRuleId.size() = " + mListKeyRulesId.size());

        // Unboxes the Integer list into the int[] the linkage call takes; keyId is passed on
        // 1-based, as received.
        int[] ruleIds = new int[mListKeyRulesId.size()];
        for (int i = 0; i < ruleIds.length; i++) {
            Log.Activity.d("ScenePanel --> ruleId = " + String.valueOf((int) mListKeyRulesId.get(i)));
            ruleIds[i] = (int) mListKeyRulesId.get(i);
        }

        return LinkageManager.getInstance().hmScenePanelKeyBind(masterSn, slaveSn, keyId, ruleIds);
    }

    // 6.其它
    private void setOnTextChangeListener() {
        // EditText限制字符并统计输入字符数
        mEdName.addTextChangedListener(new EditTextWatcher(18) {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is measured in bytes of the platform charset (UTF-8 on Android), so the
                // counter updates only while the text is at most 18 bytes.
                if (s.toString().getBytes().length <= 18) {
                    mTvNameLen.setText(getKeyNameLen(mEdName.getText().toString()));
                }
            }
        });

        mEdName.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // Clears the hint when the finger lifts. Returning false lets the EditText
                        // still handle the touch for focus and cursor.
                        mEdName.setHint("");
                        break;
                }
                return false;
            }
        });
    }

    private String getKeyNameLen(String keyName) {
        String unit = "/";
        // Rounds the byte count up to 3-byte units out of 6: "abcd" is 4 bytes, (4+2)/3 = 2,
        // giving "2/6".
        return String.format(Locale.US, "%d" + unit + "%d",
                (keyName.getBytes().length + 2) / 3, 6);
    }
}
