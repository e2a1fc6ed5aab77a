/*
 * Shows one camera alarm record, either as a horizontal strip of images or as a video with a seek
 * bar, and downloads the record's file first when it has no local path. onCreate reads the record
 * from the intent, then initData either shows local content or asks the ICVSS user module for a
 * file URL and fetches it with OkHttp. The download callback saves the body under a name chosen by
 * type, records the result through EquesHelper and posts it to Myhander. Zip results pass through
 * ZipExtractorTask, which reports back through the same handler. filelist feeds the adapter, total
 * is set by saveFile and read by onResponse, and onDestroy releases the player and both timers.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.LogUtils;
import com.eques.common.EquesHelper;
import com.eques.common.ICVSSUserModule;
import com.eques.entity.EquesAlarmInfo;
import com.eques.utils.FileUtil;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.view.tools.ProgressView;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Implements the seek bar listener itself so that releasing the thumb seeks the video.
 */
public class HutlonEquesAlarmInfoDetailActivityNew extends BaseActivity implements SeekBar.OnSeekBarChangeListener {

    RecyclerView equesAlarmRV;
    LinearLayoutManager mgr;
    EquesAlarmAdapter equesCamAdapter;
    SurfaceHolder surfaceHolder;
    SurfaceView surfaceView;
    private RelativeLayout equesAlarmRl;
    private TextView equesAlarmTv;
    private TextView controlScreenTv;
    MediaPlayer player;
    ProgressView progressBar;
    SeekBar mSeekBar;
    SeekBar mSeekBarScreen;
    private SurfaceView surfaceViewScreen;

    private TextView screenTv;
    /**
     * False while the video is in the portrait layout; each tap on the full-screen button flips
     * it.
     */
    private boolean mCurrentOrientation;
    private Timer seekBarTime;
    private Timer videoTimer;
    private LinearLayout equesAlarmScreenLl;
    /**
     * Device id from the intent, passed with the alarm time to each EquesHelper save call in this
     * class.
     */
    String bid;
    /**
     * Record from the intent. A path of "*" means nothing is stored locally yet, and the type
     * picks the view: "3" image, "4" zipped images, "5" video.
     */
    EquesAlarmInfo equesAlarmInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eques_alarm_detail_new);
        bid = getIntent().getStringExtra("bid");
        mgr = new LinearLayoutManager(this);
        mgr.setOrientation(LinearLayoutManager.HORIZONTAL);
        equesAlarmRV.setLayoutManager(mgr);
        // The record must be read before initSurfaceHold and initData, because both of them read
        // it.
        equesAlarmInfo = (EquesAlarmInfo) getIntent().getSerializableExtra("AlarmInfoDetail");

        setTitle(equesAlarmInfo.getDate());

        LogUtils.json("HutlonEquesAlarmInfoDetailActivity", equesAlarmInfo);
        // The client must exist before initData, which may call downloadFile.
        initOkhttp();
        equesCamAdapter = new EquesAlarmAdapter();
        equesAlarmRV.setAdapter(equesCamAdapter);
        // The adapter and player are created before initData because it may notify the adapter or
        // call play right away.
        player = new MediaPlayer();

        initSurfaceHold(surfaceView);
        initData();

        mSeekBar.setOnSeekBarChangeListener(this);

        // videotask fires once a second after a one-second delay; timeHandler cancels it once
        // mWaitTime reaches 30.
        videoTimer = new Timer();
        videoTimer.schedule(videotask, 1000, 1000);
    }


    /**
     * Plays as soon as the surface exists, provided the record already has a local path (anything
     * but "*"). A video that still has to be downloaded reaches play through Myhander message 4
     * instead.
     */
    void initSurfaceHold(SurfaceView videoView) {
        surfaceHolder = videoView.getHolder();
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (!equesAlarmInfo.getPath().equals("*")) {
                    play();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        });
        // Older Android versions need this surface type for MediaPlayer output; newer ones set it
        // automatically.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Built by initOkhttp and used by downloadFile.
     */
    private OkHttpClient okHttpClient;

    void initOkhttp() {
        okHttpClient = new OkHttpClient();
        // In OkHttp a timeout of zero means no timeout, so the client never cuts off a slow alarm
        // download.
        okHttpClient.setReadTimeout(0, TimeUnit.MILLISECONDS);
        okHttpClient.setWriteTimeout(0, TimeUnit.MILLISECONDS);
        okHttpClient.setConnectTimeout(0, TimeUnit.MILLISECONDS);
    }


    /**
     * Switches the screen to video mode and plays the record's path on the surface. prepare runs
     * synchronously on the calling thread, and the prepared listener starts playback and drives
     * the seek bar. Any exception is only printed.
     */
    void play() {
        try {
            equesAlarmRV.setVisibility(View.INVISIBLE);
            surfaceView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            // reset returns the player to idle so setDataSource can be called again when play runs
            // more than once, for example from both initData and surfaceCreated.
            player.reset();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(equesAlarmInfo.getPath());
            player.setDisplay(surfaceHolder);
            player.prepare();

            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    player.start();
                    // The maximum is in milliseconds, so seek bar progress values map directly to
                    // seekTo positions.
                    mSeekBar.setMax(player.getDuration());//获取视频时长

                    // Every 500 ms the seek bar is set to the current playback position. The null
                    // checks make the task do nothing once onDestroy has cleared player and
                    // mSeekBar.
                    seekBarTime = new Timer();
                    seekBarTime.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (player != null && mSeekBar != null) {

                                mSeekBar.setProgress(player.getCurrentPosition());
                            }
                        }
                    }, 500, 500);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops playback only if it is running, then cancels both timers before the player is
        // released.
        if (player.isPlaying()) {
            player.stop();//停止
        }

        if (seekBarTime != null) {
            seekBarTime.cancel();
            seekBarTime = null;
        }
        if (videoTimer != null) {
            videoTimer.cancel();
            videoTimer = null;
        }
        if (progressBar != null)
            progressBar.stopSpinning();

        // release frees the native player, and the instance must not be used afterwards, hence the
        // null assignment.
        player.release();
        player = null;
        mSeekBar = null;
    }


    void addEditBT() {
        addTitleButton("编辑", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

    }


    void addCommitBT() {
        // Clears the existing title buttons before adding the cancel and delete pair.
        cleranTitleButton();
        addTitleButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        addTitleButton("删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }


    /**
     * Counts videotask ticks, roughly seconds since onCreate; it is reset to 0 when the task is
     * cancelled.
     */
    private int mWaitTime;

    /**
     * Runs on the main thread. Each message 1 from videotask checks the count, and at 30 ticks the
     * handler cancels the task so it stops firing.
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (mWaitTime >= 30) {
                    mWaitTime = 0;
                    videotask.cancel();
                }
            }
        }
    };


    TimerTask videotask = new TimerTask() {
        @Override
        public void run() {
            mWaitTime += 1;
            // The timer thread only posts a message; the threshold check happens in timeHandler.
            Message msg = new Message();
            msg.what = 1;
            timeHandler.sendMessage(msg);
        }

    };


    /**
     * 下载报警文件并保存到本地
     */
    public void downloadFile(String url) {
        // The activity is attached to the request as its tag.
        Request request = new Request.Builder().url(url).tag(this).build();
        // The callbacks run on an OkHttp worker thread, so UI feedback is sent back with
        // runOnUiThread or as myhander messages.
        okHttpClient.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(HutlonEquesAlarmInfoDetailActivityNew.this, getResources().getString(R.string.htl_eques_load_fail), Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // saveFile writes the body to disk and sets total to the declared length. It
                    // returns null when that length is 100 or less, after posting the failure UI
                    // itself.
                    File file = saveFile(response);
                    EquesHelper helper = EquesHelper.getHelper(HutlonEquesAlarmInfoDetailActivityNew.this);

                    if (file == null) return;

                    // Type 3 (single image) succeeds only if the file exists and the declared
                    // length is over 30000 bytes. For example, total 25000 sends result false, and
                    // the handler just hides the progress view.
                    if (equesAlarmInfo.getType().equals("3")) {

                        Message hmessage = myhander.obtainMessage();
                        hmessage.what = 1;
                        if (file.exists() && total > 30000) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("result", true);
                            hmessage.setData(bundle);
                            helper.savePathByTime(equesAlarmInfo.getTime(), file.getAbsolutePath(), bid);
                        } else {
                            Bundle bundles = new Bundle();
                            bundles.putBoolean("result", false);
                            hmessage.setData(bundles);
                        }
                        myhander.sendMessage(hmessage);
                        return;
                    }
                    // Type 4 (zip) records the folder, not the zip path. ZipExtractorTask then
                    // unpacks zz.zip into that same alarm folder and reports through message 2. In
                    // any other case the method returns without sending a message.
                    if (file.exists() && total > 30000 && equesAlarmInfo.getType().equals("4")) {
                        helper.savePathByTime(equesAlarmInfo.getTime(), file.getParent(), bid);
                        // infile and outfile are built from the same alarm folder that saveFile
                        // wrote into.
                        String infile = FileUtil.getPath("alarm" + equesAlarmInfo.getBid(), equesAlarmInfo.getTime()) + "zz.zip";
                        String outfile = FileUtil.getPath("alarm" + equesAlarmInfo.getBid(), equesAlarmInfo.getTime());
                        new ZipExtractorTask(infile, outfile, HutlonEquesAlarmInfoDetailActivityNew.this).execute();
                        return;
                    }

                    // Type 5 (video): on success the record's path is replaced with the local
                    // file, so play, triggered by message 4, opens it.
                    if (equesAlarmInfo.getType().equals("5")) {
                        Message message = myhander.obtainMessage();
                        message.what = 4;
                        if (file.exists() && total > 30000) {
                            helper.savePathByTime(equesAlarmInfo.getTime(), file.getAbsolutePath(), bid);
                            equesAlarmInfo.setPath(file.getAbsolutePath());
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("result", true);
                            message.setData(bundle);
                        } else {
                            Bundle bundles = new Bundle();
                            bundles.putBoolean("result", false);
                            message.setData(bundles);
                        }
                        myhander.sendMessage(message);
                        return;
                    }


                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(HutlonEquesAlarmInfoDetailActivityNew.this, getResources().getString(R.string.htl_eques_load_fail), Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.GONE);
                            eques_alarm_load_fail.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
    }


    /**
     * Declared length of the last response body, set by saveFile and compared with 30000 in
     * onResponse.
     */
    long total;
    List<String> deleteList = new ArrayList<>();
    boolean isDelete = false;
    /**
     * Image paths shown by EquesAlarmAdapter, filled by initData or getFiles.
     */
    List<String> filelist = new ArrayList<String>();
    /**
     * Running count of bytes written by saveFile.
     */
    long loadSum = 0;
    /**
     * Retry layout, shown after a failed download.
     */
    private LinearLayout eques_alarm_load_fail;


    public File saveFile(Response response) throws IOException {
        InputStream is = null;
        byte[] buf = new byte[1024];
        int len = 0;
        FileOutputStream fos = null;
        try {
            is = response.body().byteStream();
            // contentLength is -1 when the server sends no length, which fails the > 100 check
            // below just as a tiny body does.
            total = response.body().contentLength();
            if (total > 100) {
                File file = new File(FileUtil.getPath("alarm" + equesAlarmInfo.getBid(), equesAlarmInfo.getTime()));
                if (!file.exists()) file.mkdirs();
                File file1;
                // The file name follows the type: "3" gives 1.jpg, "5" gives 1.mp4, and any other
                // type gives zz.zip.
                if (equesAlarmInfo.getType().equals("3")) {
                    file1 = new File(file, "1.jpg");
                } else if (equesAlarmInfo.getType().equals("5")) {
                    file1 = new File(file, "1.mp4");
                } else {
                    file1 = new File(file, "zz.zip");
                }
                long sum = 0;
                fos = new FileOutputStream(file1);
                while ((len = is.read(buf)) != -1) {
                    sum += len;
                    loadSum = sum;
                    Log.e("TAG", "total--" + sum + "press==" + sum * 100 / total);
                    // The percentage uses integer division first. Writing 50000 of 200000 bytes
                    // gives 25, and 25 × 3.6 = 90, which scales 0–100 to 0–360 for setProgress.
                    progressBar.setText(String.valueOf(sum * 100 / total));
                    progressBar.setProgress((int) (sum * 100 / total * 3.6));
                    fos.write(buf, 0, len);
                }
                fos.flush();
                //加载完成
                return file1;
            } else {
                Log.e("TAG", "total--加载失败");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(HutlonEquesAlarmInfoDetailActivityNew.this, getResources().getString(R.string.htl_eques_load_fail), Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                        eques_alarm_load_fail.setVisibility(View.VISIBLE);
                    }
                });
            }

        } finally {
            // Both streams are closed even when the copy fails, and errors while closing are
            // ignored.
            try {
                if (is != null) is.close();
            } catch (IOException e) {
            }
            try {
                if (fos != null) fos.close();
            } catch (IOException e) {
            }
        }
        // Reached only from the too-short branch, after the failure toast has been posted.
        return null;
    }


    /**
     * Chooses what to show. With a real path, type 3 and name "*" show that one image, type 4 and
     * name "success" list the unpacked folder, and type 5 shows the controls and plays. A path of
     * "*" requests the file URL for the record's fid and bid, stores it through EquesHelper and
     * downloads it.
     */
    void initData() {
        if (!equesAlarmInfo.getPath().equals("*")) {
            if (equesAlarmInfo.getType().equals("3") && equesAlarmInfo.getName().equals("*")) {
                filelist.add(equesAlarmInfo.getPath());
                equesAlarmRV.setVisibility(View.VISIBLE);
                surfaceView.setVisibility(View.GONE);
                progressBar.setVisibility(View.INVISIBLE);
                equesCamAdapter.notifyDataSetChanged();
            } else if (equesAlarmInfo.getType().equals("4") && equesAlarmInfo.getName().equals("success")) {
                getFiles(equesAlarmInfo.getPath());
                equesAlarmRV.setVisibility(View.VISIBLE);
                surfaceView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                equesCamAdapter.notifyDataSetChanged();
            } else if (equesAlarmInfo.getType().equals("5")) {
                equesAlarmRl.setVisibility(View.VISIBLE);
                play();
            }

        } else {
            EquesHelper helper = EquesHelper.getHelper(HutlonEquesAlarmInfoDetailActivityNew.this);
            URL url = ICVSSUserModule.getInstance(null).getIcvss().equesGetAlarmFileUrl(equesAlarmInfo.getFid(), equesAlarmInfo.getBid());
            // With a null URL nothing is downloaded and the screen stays as it is.
            if (url != null) {
                LogUtils.json("HutlonEquesAlarmInfoDetailActivity", url.toString());
                equesAlarmInfo.setUrl(url.toString());
                helper.saveUrlByTime(equesAlarmInfo.getTime(), equesAlarmInfo.getUrl(), bid);
                downloadFile(url.toString());
            }
        }
    }


    /**
     * Binds the views and wires the full-screen and retry clicks. The video control layout stays
     * hidden until a video is shown.
     */
    @Override
    protected void initSubView() {
        super.initSubView();
        equesAlarmRV = (RecyclerView) subFindViewById(R.id.eques_alarm_detail_rv);
        surfaceView = (SurfaceView) subFindViewById(R.id.eques_alarm_detail_sv);
        progressBar = (ProgressView) subFindViewById(R.id.eques_alarm_detail_pb);
        equesAlarmRl = (RelativeLayout) subFindViewById(R.id.eques_alarm_detail_rl);
        mSeekBar = (SeekBar) subFindViewById(R.id.eques_alarm_detail_skb);
        equesAlarmTv = (TextView) subFindViewById(R.id.eques_alarm_detail_tv);
        controlScreenTv = (TextView) subFindViewById(R.id.control_screen_tv);
        eques_alarm_load_fail = (LinearLayout) subFindViewById(R.id.eques_alarm_load_fail);

        equesAlarmRl.setVisibility(View.GONE);
        fullSetOnClickResult();
        loadFailSetOnClickResult();
    }


    private void loadFailSetOnClickResult() {
        eques_alarm_load_fail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //重新请求数据
                initData();
            }
        });
        // The retry layout starts hidden; saveFile and the download's IOException path make it
        // visible.
        eques_alarm_load_fail.setVisibility(View.GONE);
    }

    /**
     * 切换视频全屏与竖屏显示
     */
    private void fullSetOnClickResult() {
        // The first tap (flag false) makes the surface fill the screen in landscape and hides the
        // title. The next tap restores portrait with a view 300 dp tall, 100 dp below the top.
        equesAlarmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mCurrentOrientation) {
                    //点击全屏按钮,重置视频大小为全屏
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    Log.i("initData", "mCurrentOrientation==111" + mCurrentOrientation);
                    surfaceView.setLayoutParams(params);
                    controlScreenTv.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    //设置按钮样式为-->退出全屏
                    equesAlarmTv.setBackgroundResource(R.drawable.icon_small);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    setTitleVisibility(false);
                } else {
                    setTitleVisibility(true);
                    setTitle(equesAlarmInfo.getDate());
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            dip2px(HutlonEquesAlarmInfoDetailActivityNew.this, 300));
                    params.setMargins(0, dip2px(HutlonEquesAlarmInfoDetailActivityNew.this, 100), 0, 0);
                    surfaceView.setLayoutParams(params);
                    controlScreenTv.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.GONE);
                    //设置按钮样式为-->切换为全屏
                    equesAlarmTv.setBackgroundResource(R.drawable.icon_full);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    Log.i("initData", "mCurrentOrientation==" + mCurrentOrientation);
                }

                // The flag flips after the layout change, so it always tracks the state just
                // entered.
                mCurrentOrientation = !mCurrentOrientation;
            }
        });
    }

    /**
     * Converts dp to pixels using the screen density and rounds to the nearest pixel: 300 dp at
     * density 1.333 is 399.9, plus 0.5 gives 400.4, which becomes 400.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        switch (v.getId()) {

        }
    }


    /**
     * Walks the folder depth first and appends each regular file's absolute path to filelist;
     * directories are entered but not added. The order follows listFiles, which guarantees no
     * sorting.
     */
    public void getFiles(String filePath) {
        File root = new File(filePath);
        File[] files = root.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                /*递归调用*/
                getFiles(file.getAbsolutePath());
                System.out.println("显示" + filePath + "下所有子目录及其文件" + file.getAbsolutePath());
            } else {

                filelist.add(file.getAbsolutePath());
                System.out.println("显示" + filePath + "下所有子目录" + file.getAbsolutePath());
            }
        }
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The seek bar maximum is the duration in ms, so the thumb position is a millisecond
        // offset; playback resumes from there.
        int progress = seekBar.getProgress();
        if (player != null) {
            player.seekTo(progress);//跳转
            player.start();
        }
    }

    /**
     * Horizontal strip of the images in filelist. The item count is read live, so
     * notifyDataSetChanged picks up appended paths.
     */
    class EquesAlarmAdapter extends RecyclerView.Adapter<EquesAlarmAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(HutlonEquesAlarmInfoDetailActivityNew.this).inflate(R.layout.item_eques_alarm_info, parent, false));
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // Each entry is a file path parsed as a URI. The label shows the position out of the
            // total, so the first of 3 reads 1/3.
            holder.iv.setImageURI(Uri.parse(filelist.get(position)));
            holder.ivCheck.setVisibility(View.GONE);
            holder.tv.setText((position + 1) + "/" + filelist.size());
        }

        @Override
        public int getItemCount() {
            return filelist.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView iv;
            TextView tv;
            ImageView ivCheck;

            public MyViewHolder(View itemView) {
                super(itemView);
                iv = (ImageView) itemView.findViewById(R.id.item_eques_capture_iv);
                tv = (TextView) itemView.findViewById(R.id.item_eques_capture_tv);
                ivCheck = (ImageView) itemView.findViewById(R.id.item_eques_capture_check_iv);
            }
        }

    }


    Myhander myhander = new Myhander();

    /**
     * Main-thread handler for download results. Message 1 means an image was downloaded, 2 a zip
     * was extracted (flag "rst"), 3 refreshes the adapter and 4 a video was downloaded. A false
     * result only hides the progress view.
     */
    class Myhander extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.e("zxczxczxdatas==", "Myhander===");
            if (msg.what == 1) {

                boolean result = msg.getData().getBoolean("result");
                if (result) {
                    getFiles(FileUtil.getPathNoSeparator("alarm" + equesAlarmInfo.getBid(), equesAlarmInfo.getTime()));
                    equesAlarmRV.setVisibility(View.VISIBLE);
                    surfaceView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.INVISIBLE);
                    // The refresh is posted as a separate message after the list has been filled.
                    myhander.sendEmptyMessage(3);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }


            if (msg.what == 2) {
                boolean result = msg.getData().getBoolean("rst");
                if (result) {
                    // The zip is deleted before listing, so only the unpacked files, not zz.zip,
                    // end up in filelist.
                    FileUtil.delFile(FileUtil.getPath("alarm" + equesAlarmInfo.getBid(), equesAlarmInfo.getTime()) + "zz.zip");
                    getFiles(FileUtil.getPathNoSeparator("alarm" + equesAlarmInfo.getBid(), equesAlarmInfo.getTime()));
                    equesAlarmRV.setVisibility(View.VISIBLE);
                    surfaceView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.INVISIBLE);
                    myhander.sendEmptyMessage(3);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }

            if (msg.what == 3) equesCamAdapter.notifyDataSetChanged();

            if (msg.what == 4) {
                boolean result = msg.getData().getBoolean("result");
                if (result) {
                    equesAlarmRl.setVisibility(View.VISIBLE);
                    play();
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }

        }
    }


    /**
     * Unpacks the archive on a background thread and posts the outcome to myhander as message 2.
     */
    public class ZipExtractorTask extends AsyncTask<Void, Integer, Boolean> {
        private final String TAG = "ZipExtractorTask";
        String in;
        String out;
        private Context mContext;

        public ZipExtractorTask(String in, String out, Context ctx) {
            this.in = in;
            this.out = out;
            this.mContext = ctx;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            return ZipContraMultiFile(in, out);
        }


        @Override
        protected void onPostExecute(Boolean result) {
            // onPostExecute runs on the main thread. On success it stores the name "success"
            // against the alarm time and bid, which is the name initData checks for type 4.
            Message hmessage = myhander.obtainMessage();
            hmessage.what = 2;
            if (result) {
                EquesHelper helper = EquesHelper.getHelper(HutlonEquesAlarmInfoDetailActivityNew.this);
                helper.saveNameByTime(equesAlarmInfo.getTime(), "success", bid);
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean("rst", result);
            hmessage.setData(bundle);
            myhander.sendMessage(hmessage);
        }


        /**
         * Uses ZipInputStream only to walk the entries and ZipFile to read each entry's data.
         * Returns false on any exception and true otherwise, including for an archive with no
         * entries.
         */
        public boolean ZipContraMultiFile(String fileName, String zipDir) {

            ZipFile zipFile = null;
            InputStream input = null;
            OutputStream output = null;
            ZipInputStream inZip = null;
            try {

                File F = new File(fileName);//定义压缩文件名
                zipFile = new ZipFile(F);
                inZip = new ZipInputStream(new FileInputStream(F));
                // The separator is appended so that a sibling folder sharing the prefix fails the
                // startsWith test. With outDirPath "/a/t/", an entry "../t2/x" resolves to
                // "/a/t2/x" and is skipped.
                String outDirPath = new File(zipDir).getCanonicalPath() + File.separator;

                ZipEntry zipEntry;
                String szName = "";

                while ((zipEntry = inZip.getNextEntry()) != null) {
                    szName = zipEntry.getName();
                    System.out.println("解压缩" + szName + "文件");

                    File temp = new File(zipDir + File.separator + szName);
                    // 跳过解压路径超出目标目录的条目
                    if (!temp.getCanonicalPath().startsWith(outDirPath)) {
                        continue;
                    }
                    if (zipEntry.isDirectory()) {
                        temp.mkdirs();
                        continue;
                    }
                    // Parent folders are created for entries listed before their directory entry,
                    // or with no directory entry at all.
                    if (!temp.getParentFile().exists()) {
                        temp.getParentFile().mkdirs();
                    }
                    if (!temp.exists()) {
                        temp.createNewFile();
                    }

                    //得到解压缩文件的压缩流
                    input = zipFile.getInputStream(zipEntry);
                    //解压缩文件的输出流
                    output = new FileOutputStream(temp);
                    //设置缓冲
                    BufferedOutputStream bufferedOutput = new BufferedOutputStream(output);
                    // Each entry is copied in 8 KB chunks. The streams are closed after each
                    // entry, so the next pass opens fresh ones.
                    byte[] buf = new byte[8 * 1024];
                    int len;
                    while ((len = input.read(buf)) > 0) {
                        bufferedOutput.write(buf, 0, len);
                    }
                    // flush输出流
                    bufferedOutput.flush();

                    // 关闭所有的流

                    input.close();
                    output.close();

                    // 完成解压缩一个文件
                    System.out.println("解压缩成功");
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                // Closes whatever is still open if an entry failed mid-copy; errors while closing
                // are ignored.
                try {
                    if (input != null) input.close();
                } catch (IOException e) {
                }
                try {
                    if (output != null) output.close();
                } catch (IOException e) {
                }
                try {
                    if (inZip != null) inZip.close();
                } catch (IOException e) {
                }
                try {
                    if (zipFile != null) zipFile.close();
                } catch (IOException e) {
                }
            }

            return true;

        }

    }


}
