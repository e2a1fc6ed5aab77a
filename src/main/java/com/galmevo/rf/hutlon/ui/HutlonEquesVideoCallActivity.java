/*
 * Door-bell call page: it reads the uid, bid and url extras, shows the ring picture from url and
 * wires two buttons, cancel and capture. Capture draws what the ImageView shows into a bitmap and
 * writes it as a JPEG under a folder made from "cam" plus bid and today's date. It then records
 * the file as an EquesCapture through the SQLite helper, so file path, bid and date all use the
 * same key. Cancel closes the page.
 */
package com.galmevo.rf.hutlon.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eques.entity.EquesCapture;
import com.eques.utils.FileUtil;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.SQLiteHelper;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Call page of the door-bell camera. The camera's live stream is the camera SDK's renderer and is
 * not rebuilt here: the page shows the ring picture when there is one, captures what it shows into
 * the door-bell's captures (listed by date on HutlonEquesCaptureActivity), and hangs up on cancel.
 */
public class HutlonEquesVideoCallActivity extends BaseActivity implements View.OnClickListener {
    private ImageView picture;
    private String bid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eques_is_conversation);
        setTitleVisibility(false);
        TextView cancel = (TextView) findViewById(R.id.eques_cancel);
        // Only the cancel and capture controls stay usable on this page.
        findViewById(R.id.eques_video).setVisibility(View.GONE);
        findViewById(R.id.eques_voice).setVisibility(View.GONE);
        TextView info = (TextView) findViewById(R.id.eques_video_call_lock_info);
        picture = (ImageView) findViewById(R.id.eques_video_call_image);
        String uid = getIntent().getStringExtra("uid");
        info.setText(uid == null ? "" : uid);
        bid = getIntent().getStringExtra("bid");
        // When no bid extra is given, the uid is used, so the folder name and the stored capture
        // still share one key.
        if (TextUtils.isEmpty(bid)) {
            bid = uid;
        }
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            BitmapUtils.getInstance(this).display(picture, url);
        }
        cancel.setOnClickListener(this);
        View capture = findViewById(R.id.eques_video_capture);
        capture.setVisibility(View.VISIBLE);
        capture.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only cancel and capture have this listener, so any other id is cancel.
        if (v.getId() == R.id.eques_video_capture) {
            capture();
            return;
        }
        finish();
    }

    /** Saves the shown picture under the door-bell's folder for today and lists it as a capture of that date. */
    private void capture() {
        Date now = new Date();
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now);
        // The name runs to milliseconds, so two captures in the same second get different files; a
        // time of 14:03:07.250 ends the name with 140307250.
        String name = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(now);
        String dir = FileUtil.getPath("cam" + bid, date);
        FileUtil.createDirectory(dir);
        File file = new File(dir, name + ".jpg");
        // createBitmap throws on a width or height of 0, which the view has before layout, so each
        // side is at least 1.
        Bitmap shot = Bitmap.createBitmap(Math.max(1, picture.getWidth()), Math.max(1, picture.getHeight()),
                Bitmap.Config.ARGB_8888);
        // Drawing the view copies the picture as shown on screen, with its scaling, not the source
        // image.
        picture.draw(new Canvas(shot));
        EquesCapture saved = new EquesCapture();
        saved.setBid(bid);
        saved.setDate(date);
        saved.setName(name);
        saved.setPath(file.getAbsolutePath());
        boolean done;
        // The stream is closed by try-with-resources before the toast is shown.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The && means the capture is recorded only when the JPEG was written; failure of
            // either step shows the failed toast.
            done = shot.compress(Bitmap.CompressFormat.JPEG, 90, out)
                    && SQLiteHelper.getInstance().saveEquesCapture(this, saved);
        } catch (IOException e) {
            done = false;
        }
        Toast.makeText(this, done ? R.string.htl_eques_capture_saved : R.string.htl_eques_capture_failed,
                Toast.LENGTH_SHORT).show();
    }
}
