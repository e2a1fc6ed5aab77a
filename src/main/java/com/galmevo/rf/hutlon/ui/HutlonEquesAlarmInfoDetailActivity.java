/*
 * Shows one alarm record: it either plays the record's video on a SurfaceView or shows its images
 * in a horizontal RecyclerView. When the record's path is "*", initData asks the ICVSS module for
 * a file URL and downloadFile fetches it with OkHttp. saveFile then writes the file into a
 * per-alarm directory and the outcome is posted to Myhander; zip archives first go through
 * ZipExtractorTask. Myhander fills filelist through getFiles for images or calls play for video,
 * and EquesAlarmAdapter renders filelist. Local paths, URLs and the unzip result are stored
 * through EquesHelper, keyed by the alarm time and bid, so initData can reuse them next time.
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
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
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
 * Expects the intent extras "AlarmInfoDetail" (an EquesAlarmInfo) and "bid"; onCreate reads the
 * alarm's date and path at once, so the alarm extra must be present.
 */
public class HutlonEquesAlarmInfoDetailActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {
    EquesAlarmInfo equesAlarmInfo;
    RecyclerView equesAlarmRV;

    SurfaceView surfaceView;
    ProgressView progressBar;
    String bid;
    private RelativeLayout equesAlarmRl;
    EquesAlarmAdapter equesCamAdapter;
    private TextView equesAlarmTv,controlScreenTv;
    private LinearLayout equesAlarmScreenLl,eques_alarm_load_fail;
    private SurfaceView surfaceViewScreen;
    private TextView screenTv;
    List<String> deleteList = new ArrayList<>();
    boolean isDelete = false;
    private OkHttpClient okHttpClient;
    MediaPlayer player;
    SurfaceHolder surfaceHolder;
    /**
     * Content length of the current download, set by saveFile and read in downloadFile's callback,
     * where a body of 30000 bytes or less is treated as a failed load.
     */
    long total;
    LinearLayoutManager mgr;
    /**
     * Paths shown by EquesAlarmAdapter; getFiles and initData only append, so loading the same
     * alarm twice adds its files twice.
     */
    List<String> filelist = new ArrayList<>();
    /**
     * Bytes written so far by saveFile for the current download.
     */
    long loadSum=0;
    SeekBar mSeekBar,mSeekBarScreen;
    /**
     * False while the video is in the small portrait layout; the full-screen button flips it after
     * each tap.
     */
    private boolean mCurrentOrientation;
    /**
     * Timer that copies the playback position into mSeekBar; play replaces it each time the player
     * is prepared, cancelling the previous one first.
     */
    private Timer seekBarTime;

    /**
     * Gets videotask's ticks on the main thread; when the counter reaches exactly 30 it resets it
     * and cancels videotask, so the ticking stops about 30 seconds after onCreate.
     */
    private Handler timeHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && mWaitTime==30){
                mWaitTime=0;
                videotask.cancel();
            }
        }
    };

    /**
     * Tick count, raised on the Timer thread by videotask and reset by timeHandler.
     */
    private int mWaitTime;

    /**
     * Scheduled once in onCreate; each run only bumps mWaitTime and posts message 1 to
     * timeHandler.
     */
    TimerTask videotask = new TimerTask() {
        @Override
        public void run() {
            mWaitTime++;
            Message message = new Message();
            message.what = 1;
            timeHandler.sendMessage(message);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eques_alarm_detail);
        // bid is passed into every EquesHelper save call as part of the storage key.
        bid = getIntent().getStringExtra("bid");
        mgr = new LinearLayoutManager(this);
        mgr.setOrientation(LinearLayoutManager.HORIZONTAL);//水平布局
        equesAlarmRV.setLayoutManager(mgr);
        equesAlarmInfo = (EquesAlarmInfo) getIntent().getSerializableExtra("AlarmInfoDetail");
        setTitle(equesAlarmInfo.getDate());
        LogUtils.json("HutlonEquesAlarmInfoDetailActivity",equesAlarmInfo);
        // The client must exist before initData, which may call downloadFile straight away.
        initOkhttp();
        equesCamAdapter = new EquesAlarmAdapter();
        equesAlarmRV.setAdapter(equesCamAdapter);
        // The player must exist before initSurfaceHold and initData, because both can reach
        // play().
        player = new MediaPlayer();
        initSurfaceHold(surfaceView);
        initData();
        mSeekBar.setOnSeekBarChangeListener(this);
        Timer timer = new Timer();
        // First tick after 1000 ms, then one every 1000 ms.
        timer.schedule(videotask, 1000,1000);

    }

    void initSurfaceHold(SurfaceView sv) {
        surfaceHolder = sv.getHolder();
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                // A path of "*" sends the record down the download branch; for video, Myhander
                // calls play once the file is saved.
                if (!equesAlarmInfo.getPath().equals("*")) {
                    play();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

            }
        });
        // Push-buffer type, which older Android versions require for a surface that MediaPlayer
        // draws into.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    void initOkhttp() {
        // A timeout of 0 means no timeout in OkHttp, so large downloads are never cut off by a
        // timer.
        okHttpClient = new OkHttpClient();//创建OkHttpClient对象。

        okHttpClient.setReadTimeout(0, TimeUnit.MILLISECONDS);
        okHttpClient.setWriteTimeout(0, TimeUnit.MILLISECONDS);
        okHttpClient.setConnectTimeout(0, TimeUnit.MILLISECONDS);
    }


    /**
     * Plays equesAlarmInfo's path on the main SurfaceView; reset() clears any earlier source, so
     * play can be called again from surfaceCreated, initData or Myhander message 4.
     */
    void play() {
        try {
            equesAlarmRV.setVisibility(View.INVISIBLE);
            surfaceView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            player.reset();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(equesAlarmInfo.getPath());
            player.setDisplay(surfaceHolder);
            // prepare() is synchronous. Any exception here, for example from a bad path, is only
            // printed and leaves the views as set above.
            player.prepare();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    player.start();
                    // The seek bar's max is the duration in milliseconds, so its progress can be
                    // passed straight to seekTo.
                    mSeekBar.setMax(player.getDuration());
                    if (null != seekBarTime) {
                        seekBarTime.cancel();
                    }
                    seekBarTime = new Timer();
                    // Runs on the Timer thread every 500 ms after a 500 ms delay; the null checks
                    // cover the fields that onDestroy clears.
                    seekBarTime.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (player != null&&mSeekBar!=null){
                                mSeekBar.setProgress(player.getCurrentPosition());
                            }
                        }
                    },500,500);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stop before release; the timer is cancelled before player is nulled, so the periodic
        // tick stops reading the player.
        if (player.isPlaying()) {
            player.stop();
        }

        if (null != seekBarTime) {
            seekBarTime.cancel();
            seekBarTime = null;
        }
        if (progressBar != null) {
            progressBar.stopSpinning();
        }
        player.release();
        player = null;
        mSeekBar = null;

    }


    void addEditBT(){
        addTitleButton("编辑", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    void addCommitBT(){
        // Clears the current title buttons first, so the cancel and delete buttons replace them.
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


    public void downloadFile(String url) {
        Request request = new Request.Builder()
                .url(url)
                .tag(this)
                .build();//创建一个Request
        final Call call = okHttpClient.newCall(request);
        // enqueue runs the callbacks on an OkHttp worker thread, so onFailure hops to the UI
        // thread before touching views.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(HutlonEquesAlarmInfoDetailActivity.this, getResources().getString(R.string.htl_eques_load_fail),Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(Response response) {
                File file = saveFile(response);
                EquesHelper util = EquesHelper.getHelper(HutlonEquesAlarmInfoDetailActivity.this);
                if (file != null) {
                    // Type "3" is a single image. Message 1 reports true only when the file exists
                    // and the body was over 30000 bytes, and the stored path is the image file
                    // itself.
                    if (equesAlarmInfo.getType().equals("3")) {
                        Message msg = myhander.obtainMessage();
                        msg.what = 1;
                        if (file.exists() && total > 30000) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("result", true);
                            msg.setData(bundle);

                            util.savePathByTime(equesAlarmInfo.getTime(), file.getAbsolutePath(),bid);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("result", false);
                            msg.setData(bundle);
                        }
                        myhander.sendMessage(msg);
                    } else {
                        // Type "4" stores the containing directory rather than the file, then
                        // unpacks the archive into that same directory. The archive path is built
                        // the way saveFile built it: the directory from FileUtil.getPath followed
                        // by zz.zip.
                        if (file.exists() && total > 30000 && equesAlarmInfo.getType().equals("4")) {
                            util.savePathByTime(equesAlarmInfo.getTime(), file.getParent(),bid);
                            ZipExtractorTask task = new ZipExtractorTask(FileUtil.getPath("alarm" + equesAlarmInfo.getBid(), equesAlarmInfo.getTime()) + "zz.zip",
                                    FileUtil.getPath("alarm" + equesAlarmInfo.getBid(), equesAlarmInfo.getTime()), HutlonEquesAlarmInfoDetailActivity.this);
                            task.execute();
                        } else {
                            // Reached for type "4" with a short body too, where this check fails
                            // and no message is sent.
                            if (equesAlarmInfo.getType().equals("5")) {
                                Message msg = myhander.obtainMessage();
                                msg.what = 4;
                                if (file.exists() && total > 30000) {
                                    util.savePathByTime(equesAlarmInfo.getTime(), file.getAbsolutePath(),bid);
                                    // Updating the in-memory path makes play() use the local file
                                    // when Myhander handles message 4.
                                    equesAlarmInfo.setPath(file.getAbsolutePath());
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("result", true);
                                    msg.setData(bundle);
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("result", false);
                                    msg.setData(bundle);
                                }
                                myhander.sendMessage(msg);

                            }
                        }


                    }
                }


            }
        });
    }

    /**
     * okhttp保存文件
     *
     * @param response
     */
    public File saveFile(Response response) {
        // Streams the response body into a per-alarm file named by type and updates the progress
        // view as it goes. Returns the file, or null after showing the failure toast and retry
        // view when the body is 100 bytes or shorter or an exception occurs.
        InputStream is = null;
        byte[] buf = new byte[1024];
        int len = 0;
        FileOutputStream fos = null;

        try {

            is = response.body().byteStream();
            // OkHttp reports -1 when the length is unknown; -1 is not above 100, so such a
            // response takes the failure branch.
            total = response.body().contentLength();

            long sum = 0;
            if (total > 100) {
                File dir = new File(FileUtil.getPath("alarm" + equesAlarmInfo.getBid(), equesAlarmInfo.getTime()));
                if (!dir.exists()) {
                    LogUtils.json("HutlonEquesAlarmInfoDetailActivity",dir.mkdirs());
                }
                File file = null;
                // Type "3" becomes 1.jpg, type "5" becomes 1.mp4, and any other type becomes
                // zz.zip.
                if (equesAlarmInfo.getType().equals("3")) {
                    file = new File(dir, "1.jpg");
                } else if (equesAlarmInfo.getType().equals("5")) {
                    file = new File(dir, "1.mp4");
                } else {
                    file = new File(dir, "zz.zip");
                }
                // Opening the stream truncates an existing file, so a repeated download overwrites
                // the previous copy.
                fos = new FileOutputStream(file);
                while ((len = is.read(buf)) != -1) {
                    sum += len;
                    loadSum=sum;
                    // The percent uses long division. For example, 15000 of 60000 bytes gives 25,
                    // and the arc gets 25 * 3.6 = 90 degrees; 1000 of 60000 gives 1, then 3.6,
                    // truncated to 3.
                    Log.e("TAG", "total--" + sum + "press==" + sum * 100 / total);
                    progressBar.setText(String.valueOf(sum * 100 / total));
                    progressBar.setProgress((int) (sum * 100 / total * 3.6));
                    fos.write(buf, 0, len);
                }
                fos.flush();
                return file;
            } else {
                Log.e("TAG", "total--加载失败");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(HutlonEquesAlarmInfoDetailActivity.this, getResources().getString(R.string.htl_eques_load_fail),Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                        eques_alarm_load_fail.setVisibility(View.VISIBLE);
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(HutlonEquesAlarmInfoDetailActivity.this, getResources().getString(R.string.htl_eques_load_fail),Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    eques_alarm_load_fail.setVisibility(View.VISIBLE);
                }
            });
        } finally {
            // Both streams are closed here on every path, and close errors are ignored.
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
            }
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
            }
        }
        // Reached only after one of the failure branches above.
        return null;
    }


    /**
     * Unpacks the downloaded archive off the main thread and reports to Myhander with message 2
     * and the flag "rst".
     */
    public class ZipExtractorTask extends AsyncTask<Void, Integer, Boolean> {

        String in, out;
        private final String TAG = "ZipExtractorTask";
        private Context mContext;


        public ZipExtractorTask(String in, String out, Context mContext) {
            this.in = in;
            this.out = out;
            this.mContext = mContext;
        }

        @Override
        protected Boolean doInBackground(final Void... params) {
            return ZipContraMultiFile(in, out);
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Runs on the main thread. On success it stores the name "success", which makes
            // initData list the unpacked files next time instead of downloading again.
            Message msg = myhander.obtainMessage();
            msg.what = 2;
            if (success) {
                EquesHelper util = EquesHelper.getHelper(HutlonEquesAlarmInfoDetailActivity.this);
                util.saveNameByTime(equesAlarmInfo.getTime(), "success",bid);
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean("rst", success);
            msg.setData(bundle);
            myhander.sendMessage(msg);


        }

        /**
         * Walks the entries with ZipInputStream but reads each entry's bytes through ZipFile. Any
         * exception, including an entry that lands outside the target, aborts the walk and returns
         * false; files written before that stay on disk.
         */
        public  boolean  ZipContraMultiFile(String strZipPath, String strZipTo){
            ZipFile zipFile = null;
            ZipInputStream zis = null;
            InputStream in = null;
            OutputStream out = null;
            try {
                int BUFFER = 8192;
                File file = new File(strZipPath);
                zipFile = new ZipFile(file);
                ZipEntry entry;
                BufferedOutputStream dest = null;

                zis = new ZipInputStream(new FileInputStream(file));
                // The canonical form of the target is compared against each entry's canonical
                // path. For example, "../x.jpg" resolves beside the target directory, fails
                // startsWith and throws.
                String destDirPath = new File(strZipTo).getCanonicalPath();
                while ((entry = zis.getNextEntry()) != null) {

                    System.out.println("解压缩" + entry.getName() + "文件");
                    File outFile = new File(strZipTo + File.separator  + entry.getName());
                    if (!outFile.getCanonicalPath().startsWith(destDirPath + File.separator)) {
                        throw new IOException("Entry is outside of the target dir: " + entry.getName());
                    }
                    if (entry.isDirectory()) {
                        outFile.mkdirs();
                        continue;
                    }
                    if (!outFile.getParentFile().exists()) {
                        outFile.getParentFile().mkdirs();
                    }
                    // createNewFile only ensures the file exists; the FileOutputStream below
                    // truncates it.
                    if (!outFile.exists()) {
                        outFile.createNewFile();
                    }

                    in = zipFile.getInputStream(entry);
                    out = new FileOutputStream(outFile);
                    dest = new BufferedOutputStream(out);
                    int len = 0;
                    byte[] buf = new byte[BUFFER];
                    while ((len = in.read(buf)) > 0) {
                        dest.write(buf, 0, len);
                    }
                    dest.flush();
                    // Streams are closed per entry; the finally block closes the last ones again
                    // if an exception interrupts a copy.
                    in.close();
                    out.close();
                    System.out.println("解压缩成功");
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                try {
                    if (in != null)
                        in.close();
                } catch (IOException e) {
                }
                try {
                    if (out != null)
                        out.close();
                } catch (IOException e) {
                }
                try {
                    if (zis != null)
                        zis.close();
                } catch (IOException e) {
                }
                try {
                    if (zipFile != null)
                        zipFile.close();
                } catch (IOException e) {
                }
            }
        }

    }

    /**
     * Created during field initialisation, which happens on the main thread, so the no-argument
     * Handler delivers these messages on the UI thread.
     */
    Myhander myhander = new Myhander();

    /**
     * Message 1 carries the image download result, 2 the unzip result, 3 refreshes the adapter,
     * and 4 carries the video download result.
     */
    class Myhander extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.e("zxczxczxdatas==", "Myhander===");
            if (msg.what == 1) {
                boolean result = msg.getData().getBoolean("result");
                if (result) {
                    // Lists the per-alarm directory that holds 1.jpg and adds its files to
                    // filelist.
                    getFiles(FileUtil.getPathNoSeparator("alarm" + equesAlarmInfo.getBid(), equesAlarmInfo.getTime()));

                    equesAlarmRV.setVisibility(View.VISIBLE);
                    surfaceView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.INVISIBLE);
                    // The adapter refresh is posted as message 3, so it runs after this message
                    // has finished changing the views.
                    myhander.sendEmptyMessage(3);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            } else if (msg.what == 2) {
                boolean result = msg.getData().getBoolean("rst");
                if (result) {
                    // The archive sits in the same directory that is listed next, so it is deleted
                    // first to keep zz.zip out of filelist.
                    FileUtil.delFile(FileUtil.getPath("alarm" + equesAlarmInfo.getBid(), equesAlarmInfo.getTime()) + "zz.zip");
                    getFiles(FileUtil.getPathNoSeparator("alarm" + equesAlarmInfo.getBid(), equesAlarmInfo.getTime()));

                   equesAlarmRV.setVisibility(View.VISIBLE);
                    surfaceView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.INVISIBLE);
                    myhander.sendEmptyMessage(3);
                }else {
                    progressBar.setVisibility(View.GONE);
                }
            } else if (msg.what == 3) {
                equesCamAdapter.notifyDataSetChanged();
            } else if (msg.what == 4) {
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
     * Uses local data when the path is known: a type "3" record named "*" shows its path as the
     * single image, a type "4" record named "success" lists its unpacked directory, and a type "5"
     * record plays. Any other known-path case does nothing. A "*" path triggers the download. The
     * retry view calls this again.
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
            EquesHelper util = EquesHelper.getHelper(HutlonEquesAlarmInfoDetailActivity.this);
            // If no URL comes back, nothing is downloaded and the progress view is left as it is.
            URL urlPath = ICVSSUserModule.getInstance(null).getIcvss().equesGetAlarmFileUrl(equesAlarmInfo.getFid(), equesAlarmInfo.getBid());
            LogUtils.json("HutlonEquesAlarmInfoDetailActivity",String.valueOf(urlPath));
            if (urlPath != null) {
                equesAlarmInfo.setUrl(urlPath.toString());
                // The URL is stored under the alarm time and bid before the download starts.
                util.saveUrlByTime(equesAlarmInfo.getTime(), equesAlarmInfo.getUrl(),bid);
                downloadFile(urlPath.toString());
            }
        }
    }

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
        eques_alarm_load_fail=(LinearLayout) subFindViewById(R.id.eques_alarm_load_fail);
        // The video control area stays hidden until a type "5" record is about to play.
        equesAlarmRl.setVisibility(View.GONE);
        //初始化全屏设置点击事件
        fullSetOnClickResult();
        //加载失败的页面设置点击事件
        loadFailSetOnClickResult();
    }

    //加在失败的页面设置点击事件
    private void loadFailSetOnClickResult() {
        eques_alarm_load_fail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a failed load the path is still "*", so this retries the download.
                initData();
            }
        });
        eques_alarm_load_fail.setVisibility(View.GONE);

    }

    /**
     * 初始化全屏设置点击事件
     */
    private void fullSetOnClickResult() {
        equesAlarmTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // In the small layout, the surface is stretched to match its parent and the
                // activity is forced to landscape with the title hidden.
                if (!mCurrentOrientation) {
                    //变成横屏  设置surfaceView  全屏显示
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    Log.i("initData", "mCurrentOrientation==111"+mCurrentOrientation);
                    surfaceView.setLayoutParams(layoutParams);
                    //控制操作布局隐藏
                    controlScreenTv.setVisibility(View.GONE);
                    //progressBar 隐藏
                    progressBar.setVisibility(View.GONE);
                    //全屏按钮背景变成小屏按钮样式
                    equesAlarmTv.setBackgroundResource(R.drawable.icon_small);
                    //使用户在横屏的状态下按照正常模式逆时针旋转90度
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    setTitleVisibility(false);
                } else {
                    //变成竖屏  设置小屏显示
                    setTitleVisibility(true);
                    setTitle(equesAlarmInfo.getDate());
                    // Back to portrait with a 300 dp tall surface pushed down by a 100 dp top
                    // margin.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, dip2px(HutlonEquesAlarmInfoDetailActivity.this,300));
                    //设置向下偏移
                    layoutParams.setMargins(0,dip2px(HutlonEquesAlarmInfoDetailActivity.this,100),0,0);
                    surfaceView.setLayoutParams(layoutParams);

                    //控制操作布局隐藏
                    controlScreenTv.setVisibility(View.INVISIBLE);
                    //progressBar 隐藏
                    progressBar.setVisibility(View.GONE);
                    //全屏按钮背景变成全屏按钮样式
                    equesAlarmTv.setBackgroundResource(R.drawable.icon_full);
                    //切换为竖屏
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    Log.i("initData", "mCurrentOrientation=="+mCurrentOrientation);
                }
                // Flipped after either branch, so taps alternate between the two layouts.
                mCurrentOrientation = !mCurrentOrientation;

            }
        });
    }


    //dp转px
    public static int dip2px(Context ctx, float dpValue) {
        // Rounds to the nearest pixel. At density 2.0, 300 dp gives 600.5, cast to 600; at density
        // 1.5, 100 dp gives 150.5, cast to 150.
        final float scale = ctx.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        // Progress is in milliseconds because the max was set to the duration, so it can be used
        // as the seek target directly; playback then resumes from there.
        int progress = seekBar.getProgress();

        if (null != player) {
            player.seekTo(progress);
            player.start();
        }
    }


    /**
     * Adds every regular file under realpath to filelist, going depth-first. realpath must be an
     * existing, readable directory, since listFiles returns null otherwise. The order is whatever
     * listFiles returns, which is not sorted.
     */
    public void getFiles(String realpath) {
        File realFile = new File(realpath);
        for (File file : realFile.listFiles()) {
            if (file.isDirectory()) {
                getFiles(file.getAbsolutePath());
                System.out.println("显示" + realpath + "下所有子目录及其文件" + file.getAbsolutePath());
            } else {
                filelist.add(file.getAbsolutePath());
                System.out.println("显示" + realpath + "下所有子目录" + file.getAbsolutePath());
            }
        }
    }


    class EquesAlarmAdapter extends RecyclerView.Adapter<EquesAlarmAdapter.MyViewHolder> {
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(HutlonEquesAlarmInfoDetailActivity.this).inflate(R.layout.item_eques_alarm_info, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            // Each item loads its image from the stored file path.
            holder.iv.setImageURI(Uri.parse(filelist.get(position)));
            holder.ivCheck.setVisibility(View.GONE);
            // Shows a one-based position, for example "1/3" for the first of three images.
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


}
