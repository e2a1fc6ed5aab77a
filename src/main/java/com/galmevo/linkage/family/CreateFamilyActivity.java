/*
 * Screen that either creates a community or renames one, chosen by the OperationType extra. The
 * name comes from a ClearableLinedEditText, and tapping OK calls LinkageManager, which returns an
 * immediate error code while the final outcome arrives later through CallbackHandler. mClickedOk
 * links the two halves: it is set after a zero return, blocks repeat taps, and handleChange acts
 * only while it is set, returning result extras and finishing. In edit mode, deletion of the
 * current community also ends the page with its own result.
 */
package com.galmevo.linkage.family;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.menu.ViewSizeUtils;

/**
 * Description : 创建社区、编辑社区名的页面
 */
public class CreateFamilyActivity extends BaseActivity {

    /** 无操作 */
    public static final int OP_TYPE_NULL        = 0;
    /** 创建社区 */
    public static final int OP_TYPE_CREATE      = 1;
    /** 编辑社区 */
    public static final int OP_TYPE_EDIT        = 2;

    private ClearableLinedEditText mEtName;
    private String mName = "";

    private int mOpType = OP_TYPE_CREATE;
    private String mCommunityName;
    private int mCommunityHandle;

    /**
     * Community count taken in initData, compared after a successful create to tell whether a new
     * community appeared.
     */
    private int mBeforeCreateCnt = 0;
    /**
     * True from a zero return of the create or rename call until a failure event arrives.
     */
    private boolean mClickedOk = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linkage_create_family);

        // Extras are read first because mOpType decides the OK button's action and the initial
        // name.
        getExtras();
        addTitleBtn();
        // initData writes into mEtName, which initSubView assigns, so that must already have
        // happened.
        initData();
    }

    private void getExtras() {
        // Missing extras default to create mode and community handle 0.
        mOpType = getIntent().getIntExtra("OperationType", OP_TYPE_CREATE);
        mCommunityHandle = getIntent().getIntExtra("CommunityHandle", 0);
        mCommunityName = getIntent().getStringExtra("CommunityName");
    }

    @Override
    protected void initSubView() {
        setTitle(R.string.linkage_page_title_create_family);
        mEtName = (ClearableLinedEditText) findViewById(R.id.clearable_create_family_name);
        mEtName.setAlwaysShowLenAndClear(true);
        mEtName.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
            @Override
            public void onTextChange(String text, boolean isFromInput) {
                // Typed edits switch to a darker text color than the one given to the prefilled
                // name below.
                if (isFromInput) {
                    mEtName.getEditText().setTextColor(getResources().getColor(R.color.linkage_black_transparent_85));
                }
                mName = text;
            }
        });

        ViewSizeUtils viewUtils = ViewSizeUtils.getInstance();
        ImageView iv = mEtName.getClearImageView();
        RelativeLayout.LayoutParams ivp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
        // Sizes go through ViewSizeUtils rather than being used as raw pixels; the margins below
        // do the same.
        ivp.rightMargin = viewUtils.getDesiredWidth(48);
        ivp.height = viewUtils.getDesiredHeight(96);
        ivp.width = viewUtils.getDesiredWidth(96);
        iv.setLayoutParams(ivp);

        TextView tv = mEtName.getLenTextView();
        tv.setTextColor(getResources().getColor(R.color.linkage_black_transparent_40));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        ivp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
        ivp.rightMargin = viewUtils.getDesiredWidth(24);
        tv.setLayoutParams(ivp);

        LinearLayout.LayoutParams cp = (LinearLayout.LayoutParams) mEtName.getLayoutParams();
        cp.topMargin = viewUtils.getDesiredHeight(232);
        mEtName.setLayoutParams(cp);

        EditText et = mEtName.getEditText();
        tv.setLayoutParams(ivp);
        et.setTextColor(getResources().getColor(R.color.linkage_black_transparent_60));
        et.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);

        View fengexian = mEtName.getUnderLineView();
        ivp = (RelativeLayout.LayoutParams) fengexian.getLayoutParams();
        ivp.topMargin = viewUtils.getDesiredWidth(48);
        // Height 2 is in pixels, as layout params are.
        ivp.height = 2;
        fengexian.setLayoutParams(ivp);
        fengexian.setBackgroundColor(getResources().getColor(R.color.linkage_black_transparent_10));

        // Called after the counter and icon params are set, since the padding it posts is computed
        // from them.
        mEtName.adjustEditTextPosition();

        popInputMethod(et);
    }

    protected void addTitleBtn() {
        addTitleButton(getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps while an accepted request is still waiting for its callback event.
                if (mClickedOk) {
                    return;
                }

                if (mName == null || mName.isEmpty()) {
                    AlertToast.showAlert(CreateFamilyActivity.this, getString(R.string.linkage_family_name_empty_tip));
                    return;
                }
                if (OP_TYPE_CREATE == mOpType) {
                    createFamily();
                } else if (OP_TYPE_EDIT == mOpType) {
                    editFamilyName();
                }
            }
        });
    }

    private void initData() {
        String name = "";
        if (OP_TYPE_CREATE == mOpType) {
            name = ConfigUtils.getLastInputCommunityName();
            // With no saved name, the default name string is shown.
            if (name.isEmpty()) {
                name = getString(R.string.linkage_create_family_def_name);
            }
        } else if (OP_TYPE_EDIT == mOpType) {
            // If CommunityName is absent, setText ignores null and the field starts empty, so OK
            // shows the empty-name tip until a name is typed.
            name = mCommunityName;
            setTitle(R.string.linkage_edit_family_name);
        }
        mEtName.setText(name);

        mBeforeCreateCnt = LinkageManager.getInstance().getCommunityNum();
    }

    private void createFamily() {
        // The name is saved before the call, so it is prefilled next time even if creation fails.
        ConfigUtils.setLastInputCommunityName(mName);
        int errno = LinkageManager.getInstance().communityCreate(mName);
        Log.Activity.d("communityCreate ret:" + errno);
        // A zero return only means the request was accepted; the page closes when a change event
        // reaches handleChange.
        if (errno == 0) {
            mClickedOk = true;
        } else {
            // Error 4 gets a two-part message joined by a comma in Chinese and a space otherwise;
            // other codes get the generic failure text.
            if (errno == 4) {
                String sepStr = LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH) ? ", " : " ";
                AlertToast.showAlert(this, getString(R.string.linage_err_session_offline) + sepStr + getString(R.string.linkage_create_family_failed));
            } else {
                AlertToast.showAlert(this, getString(R.string.common_fail));
            }
        }
    }

    private void editFamilyName() {
        int errno = LinkageManager.getInstance().communityNameEdit(mCommunityHandle, mName);
        if (errno == 0) {
            mClickedOk = true;
        } else {
            AlertToast.showAlert(this, getString(R.string.common_fail));
        }
    }

    /**
     * @MethodName popInputMethod
     * @Description 延迟弹出输入法
     */
    private void popInputMethod(final EditText et) {
        Handler h = new Handler();

        // The Handler is bound to the calling thread's looper, so the keyboard request runs there
        // 500 ms later.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et, 0);
            }
        }, 500);
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);

        Log.Activity.d("family event:" + event);
        switch (event) {
            case CLib.LA_USER_CHANGED:
            case CLib.LA_HOME_CHANGED:
                // User and home change events both count as success.
                handleChange(true);
                break;

            case CLib.LA_HOME_CREATE_FAILED:
            case CLib.LA_HOME_CONF_NAME_MODIFY_FAILED:
                handleChange(false);
                // Reset after handleChange, which reads the flag to decide whether to send a
                // result.
                mClickedOk = false;
                break;

            case CLib.LA_HOME_SHRED_DELETED_BY_CREATOR:
                // The err_no argument carries the id of the deleted community. Outside edit mode
                // nothing happens.
                handleDeleted(err_no);
                break;
            default:
        }

    }

    /**
     * Handle the creation / modification of the results
     *
     * @param creatSucc The creation is successful
     */
    private void handleChange(boolean creatSucc) {
        // Events arriving without an accepted request from this page are ignored.
        if (!mClickedOk) {
            return;
        }

        Intent data = new Intent();
        if (OP_TYPE_CREATE == mOpType) {
            data.putExtra("NewCreateFamily", mName);
            if (creatSucc) {
                data.putExtra("CreateFamilySuccess", true);
                // 创建有效社区, 自动切换到创建的社区
                if (LinkageManager.getInstance().getCommunityNum() > mBeforeCreateCnt) {
                    int communityHandle = LinkageManager.getInstance().getLastCommunityId();
                    LinkageManager.getInstance().setCurrentCommunity(communityHandle);
                }
            } else {
                data.putExtra("CreateFamilySuccess", false);
            }
        } else if (OP_TYPE_EDIT == mOpType) {
            data.putExtra("EditSuccess", creatSucc);
        }

        // RESULT_OK is used for failures too; the extras carry the outcome.
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * @MethodName handleDeleted
     * @Description 编辑状态下家庭被删除的处理, 如果是当前社区, 则返回结果并关闭页面,
     * 否则显示删除提示
     */
    private void handleDeleted(int DelComId) {
        // The current id is compared with the id carried by the event.
        int curComId = LinkageManager.getInstance().getCurrentCommunityId();

        if (OP_TYPE_EDIT == mOpType) {
            if (DelComId == curComId) {
                // 当前社区被删除, 跳回
                Intent data = new Intent();
                data.putExtra("IsDelByCreator", true);
                data.putExtra("DelComId", DelComId);
                setResult(Activity.RESULT_OK, data);
                finish();
            } else {
                // 其他社区被删除了
                FamilyDialogHelper.showDeletedTip(this, DelComId);
            }
        }
    }

}
