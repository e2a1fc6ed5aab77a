package com.galmevo.rf.hutlon.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.utils.BitmapUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/**
 * Call page of the door-bell camera. The camera's live stream is the camera SDK's renderer and is
 * not rebuilt here: the page shows the ring picture when there is one, and hangs up on cancel.
 */
public class HutlonEquesVideoCallActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eques_is_conversation);
        setTitleVisibility(false);
        TextView cancel = (TextView) findViewById(R.id.eques_cancel);
        findViewById(R.id.eques_video).setVisibility(View.GONE);
        findViewById(R.id.eques_voice).setVisibility(View.GONE);
        TextView info = (TextView) findViewById(R.id.eques_video_call_lock_info);
        ImageView picture = (ImageView) findViewById(R.id.eques_video_call_image);
        String uid = getIntent().getStringExtra("uid");
        info.setText(uid == null ? "" : uid);
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            BitmapUtils.getInstance(this).display(picture, url);
        }
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
