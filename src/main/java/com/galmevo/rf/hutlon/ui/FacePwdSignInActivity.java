/*
 * Screen where the user types a face-login password. Any click rejects one value listed as too
 * simple and blank input, then the facepwd button stores the trimmed text through
 * ConfigUtils.setUserPass. The screen finishes as soon as it is paused.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/**
 * Class intro：刷脸登录密码设置界面
 */
public class FacePwdSignInActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_face_pwd);
        setTitle(getResources().getString(R.string.htl_face_login_pwd));
    }

    private Button btnFace;
    private EditText edFace_pwd;
    @Override
    protected void initSubView() {
        super.initSubView();
        edFace_pwd = (EditText) subFindViewById(R.id.facepwd_ed);
        btnFace=(Button) subFindViewById(R.id.facepwd_btn);
        setSubViewOnClickListener(btnFace);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // Both checks run before the id switch; the too-simple check uses the untrimmed text, and
        // the empty check uses the trimmed text.
        String old = edFace_pwd.getText().toString();
        if ("123456".equals(old)) {
            AlertToast.showAlert(this, getString(R.string.info_changepwd_too_simple));
            return;
        }
        if("".equals(old.trim()))
        {
            Toast.makeText(this,"请输入密码",Toast.LENGTH_SHORT).show();
            return;
        }
        switch (v.getId()){
            case R.id.facepwd_btn:
                ConfigUtils.setUserPass(old.trim());
                Intent intent = new Intent();
                break;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen closes it, so returning means opening it again.
        finish();
    }


}
