/*
 * Lets the user rename the channels of an RF switch and sends each changed name to the device.
 * onCreate reads the "handle" extra and resolves it through UserManager to a Slave whose rfdev
 * private data must be an RFSwitchStat; if it is not, the activity shows an offline alert and
 * closes. onResume repeats that lookup and fills the name fields from the switch's keys. Each
 * field's text-change listener stores its text in the names array, and the title's OK button calls
 * editRoadName to send the renames before the screen finishes.
 */
package com.galmevo.rf.sfswitch;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFSwitchStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.family.ClearableLinedEditText;
import com.galmevo.linkage.menu.ViewSizeUtils;

public class MlRenameActivity extends BaseActivity {

    /**
     * Character limit that resetSize applies to every name field.
     */
    private final static int MAXLENGTH = 21;
    private int handle;
    private SoundUtls soundUtls;
    private Slave slave;
    private DevInfo dev;
    private RFSwitchStat rfSwitchStat;
    private TextView road1, road2, road3;
    private ClearableLinedEditText name1, name2, name3;
    /**
     * Latest text of each field, indexed by key position. An entry stays null until its field
     * reports a change, and editRoadName skips null or empty entries, so keys whose fields were
     * not touched are not renamed.
     */
    private String[] names = new String[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        soundUtls = new SoundUtls();
        soundUtls.initNormalSoundPool(this);
        soundUtls.setSoundAndViabrate(true, false);

        // The lookup runs before setContentView, so a missing device ends the activity before any
        // layout is inflated; the return stops the rest of setup on a finishing activity.
        getExtraData();
        if (!refreshData()) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            finish();
            return;
        }
        setContentView(R.layout.activity_rf_ml_rename);
        setTitle(getString(R.string.equip_modname));
        addTitleBtn();
    }

    private void getExtraData() {
        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent.
        handle = intent.getIntExtra("handle", 0);

    }

    private boolean refreshData() {
        // Cleared first so that a failed lookup returns false instead of keeping the status from
        // an earlier call.
        rfSwitchStat = null;
        slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
        if (slave != null) {
            dev = slave.dev_info;
            if (slave.rfdev != null) {
                if (slave.rfdev.dev_priv_data instanceof RFSwitchStat) {
                    rfSwitchStat = (RFSwitchStat) slave.rfdev.dev_priv_data;
                }
            }
        }
        // dev may already be set even when this returns false, because only the switch status
        // decides the result.
        if (rfSwitchStat == null) {
            return false;
        }
        return true;
    }

    @Override
    protected void initSubView() {
        if (rfSwitchStat == null) {
            return;
        }
        road1 = (TextView) findViewById(R.id.img_list_rf_ml_textView1);
        road2 = (TextView) findViewById(R.id.img_list_rf_ml_textView2);
        road3 = (TextView) findViewById(R.id.img_list_rf_ml_textView3);

        name1 = (ClearableLinedEditText) findViewById(R.id.edittext_list_rf_ml_name1);
        name2 = (ClearableLinedEditText) findViewById(R.id.edittext_list_rf_ml_name2);
        name3 = (ClearableLinedEditText) findViewById(R.id.edittext_list_rf_ml_name3);
        // group_num 2 hides the third row, and 1 hides the second and third rows; any other value
        // keeps all three rows visible.
        if (rfSwitchStat.group_num == 2) {
            road3.setVisibility(View.GONE);
            name3.setVisibility(View.GONE);
        } else if (rfSwitchStat.group_num == 1) {
            road3.setVisibility(View.GONE);
            name3.setVisibility(View.GONE);
            road2.setVisibility(View.GONE);
            name2.setVisibility(View.GONE);
        }

        name1.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
            @Override
            public void onTextChange(String token, boolean is_web_input) {
                // Only the text is kept; is_web_input is ignored by all three listeners.
                names[0] = token;
            }
        });

        name2.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
            @Override
            public void onTextChange(String token, boolean is_web_input) {
                names[1] = token;
            }
        });

        name3.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
            @Override
            public void onTextChange(String token, boolean is_web_input) {
                names[2] = token;
            }
        });

    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // When clickInTime(300) reports true the click is dropped, so rapid repeated taps do not
        // reach onClickView.
        if (AppTimerManager.clickInTime(300))
            return;
        onClickView(v);
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The lookup is repeated on every resume, so a device that went missing while paused
        // closes the screen with the offline alert.
        if (refreshData()) {
            refreshUI();
        } else {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            finish();
        }
    }

    /* 释放音频资源 */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (soundUtls != null) {
            soundUtls.release();
        }

    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);
        // Only UE_INFO_MODIFY events reach checkStatus, together with the device info from the
        // most recent refresh.
        if (event == CLib.UE_INFO_MODIFY) {
            checkStatus(event, obj_handle, dev);
        }

    }

    private void onClickView(View v) {
    }

    private void refreshUI() {
        if (rfSwitchStat.keys != null && rfSwitchStat.keys.length > 0) {
            name1.setText(rfSwitchStat.keys[0].name);
            name2.setText(rfSwitchStat.keys[1].name);
            name3.setText(rfSwitchStat.keys[2].name);
            // Styling is applied after the text is set, each time the screen resumes.
            resetSize(name1);
            resetSize(name2);
            resetSize(name3);
        }
    }

    private void resetSize(ClearableLinedEditText ed) {
        ViewSizeUtils mViewSizeUtils = ViewSizeUtils.getInstance();
        ed.setMaxLength(MAXLENGTH);// 设置最长字数
        ed.setAlwaysShowLenAndClear(true);
        ed.getLenTextView().setTextColor(this.getResources().getColor(R.color.black_20));
        ed.getClearImageView().setVisibility(View.INVISIBLE);
        ed.setTextLenVisible(true);
        TextView textView = ed.getLenTextView();
        textView.setTextColor(this.getResources().getColor(R.color.black_60));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        RelativeLayout.LayoutParams lenParams = (RelativeLayout.LayoutParams) textView
                .getLayoutParams();
        // Right margin of the length counter, scaled through ViewSizeUtils from a base value of
        // 24.
        lenParams.rightMargin = mViewSizeUtils.getDesiredWidth(24);
        textView.setLayoutParams(lenParams);
        EditText txEdit = ed.getEditText();
        // Sets the same layout params a second time.
        textView.setLayoutParams(lenParams);
        txEdit.setTextColor(this.getResources().getColor(R.color.black_70));
        txEdit.setHintTextColor(this.getResources().getColor(R.color.black_20));
        txEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        ed.getUnderLineView().setBackgroundColor(
                this.getResources().getColor(R.color.black_20));
        RelativeLayout.LayoutParams unParams = (RelativeLayout.LayoutParams) ed
                .getUnderLineView().getLayoutParams();
        // Places the underline 16 dp, converted to pixels, below its anchor.
        unParams.topMargin = ScreenUtil.dp2px(this, 16.0F);
        ed.getUnderLineView().setLayoutParams(unParams);
        ed.adjustEditTextPosition();
        ed.setHint(this.getResources().getString(R.string.health_enter_name));

    }

    @SuppressLint("NewApi")
    private void setViewAlpha(View v, float alpha) {
        // setAlpha is called only on Honeycomb or newer; on older versions the method does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            v.setAlpha(alpha);
    }


    protected void addTitleBtn() {
        // Existing title buttons are cleared before the OK button is added.
        cleranTitleButton();
        addTitleButton(getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen closes right after the rename requests are issued, whatever
                // editRoadName returns.
                editRoadName();
                finish();
            }

        });
    }

    // 调用发送修改接口
    private boolean editRoadName() {
        // rc holds only the code of the last request sent, so the method returns true when no
        // request was sent or when the last one returned 0. For example, with names {"Hall", null,
        // "Lamp"} where key 0 is already named "Hall", only position 2 is sent, and the result
        // depends on that single call.
        int rc = 0;
        for (int i = 0; i < names.length; i++) {
            if (!TextUtils.isEmpty(names[i])&&!names[i].equals(rfSwitchStat.keys[i].name)) {
                // Key numbers sent to the device start at 1, so array position 0 becomes byte 1
                // and position 2 becomes byte 3.
                rc = rfSwitchStat.sendCtrlRename(handle, (byte) (i + 1), names[i]);
            }

        }
        if (rc == 0) {
            return true;
        } else {
            return false;
        }
    }
}
