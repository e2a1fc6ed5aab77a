/*
 * Shows the picture attached to one doorbell guest message. If the "path" extra is "*", Picasso
 * downloads the "url" extra into the Target; the Target saves it as a JPEG under a directory for
 * the "bid" extra, shows it, and records the saved path through EquesHelper. Any other path is
 * loaded straight from local storage into the image view. The "path" extra must be non-null,
 * because it is compared with equals before any loading starts.
 */
package com.galmevo.rf.hutlon.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.eques.common.EquesHelper;
import com.eques.utils.FileUtil;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.commons.lang3.StringUtils;

/**
 * 留言详情页面
 */
public class HutlonEquesGuestLogDetailActivity extends BaseActivity {

    private ImageView guest_detail_iv;
    private ProgressBar eques_alarm_detail_pb;
    /**
     * Kept as a field so the callback object stays referenced by the activity for as long as the
     * asynchronous Picasso load runs.
     */
    private Target target;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_detail);
        setTitle(getResources().getString(R.string.htl_eques_doorbell_message));
        guest_detail_iv = (ImageView) findViewById(R.id.guest_detail_iv);
        eques_alarm_detail_pb = (ProgressBar) findViewById(R.id.eques_alarm_detail_pb);
        // Timestamp of the message; it becomes the saved file name and the key passed to
        // saveGuestPicByLogmillisec.
        String LogMilliSecUrl = getIntent().getStringExtra("LogMilliSec");
        final String bid = getIntent().getStringExtra("bid");
        final String url = getIntent().getStringExtra("url");
        String picPath =getIntent().getStringExtra("path");
        Log.e("hao","ringPicUrl"+url);
        target = new Target() {
            @Override
            public void onPrepareLoad(Drawable arg0) {
            }
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                try {
                    //存放图片的路径
                    String dir = FileUtil.getPath("guest" + bid,"all");
                    Log.e("hao","ringPicUrl2"+url);
                    if (FileUtil.createDirectory(dir)) {
                        Log.e("hao","ringPicUrl3"+url);
                        //存放下载的图片
                        String picPathUrl = StringUtils.join(new String[]{dir, LogMilliSecUrl, ".jpg"});//图片名称的变化
                        //创建文件并且加载保存起来
                        File pictureDown = new File(picPathUrl);
                        // If the file already exists, createNewFile returns false and the stream
                        // below overwrites it.
                        pictureDown.createNewFile();
                        FileOutputStream fos = new FileOutputStream(pictureDown);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);//压缩图片并写入文件。
                        fos.close();

                        // Reached only after the file is written, so an exception while saving
                        // also leaves the view without the bitmap.
                        guest_detail_iv.setImageBitmap(bitmap);
                        if (EquesHelper.getHelper(HutlonEquesGuestLogDetailActivity.this).saveGuestPicByLogmillisec(LogMilliSecUrl + ""
                                , picPathUrl, LogMilliSecUrl + "", bid)) {
                            Log.e("hao", "asasasasasyesyesyes");
                        }
                    }
                } catch (Exception e) {
                    // Directory, file and database failures all end here; they are printed and not
                    // retried.
                    e.printStackTrace();
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                Log.e("hao","ringPicUrl图片下载失败");
            }
        };

        //判断是应该调用接口+接口url还是service存储的路径。
        if (picPath.equals("*")){
            // Remote case: the bitmap goes to the Target first, so it is saved before it is
            // displayed.
            Picasso.with(this).load(url).into(target);
        }else{
            // Local case: no Target is involved, so nothing is written or recorded again.
            Picasso.with(this).load(new File(picPath)).into(guest_detail_iv);
        }

    }
}
