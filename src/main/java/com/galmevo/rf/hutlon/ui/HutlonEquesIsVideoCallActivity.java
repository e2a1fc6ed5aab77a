/*
 * Drives the incoming doorbell call screen: it loops the default ringtone, asks the SDK for the
 * device list and, when a "uid" extra is present, queries the community dictionary so the uid can
 * be mapped to a device handle. A receiver registered in onCreate handles three app broadcasts:
 * device list JSON (which fills the name label), a call signal carrying the picture url and fid,
 * and a request to fetch the ring picture with mFid and uid. CallbackHandler fills map and obj
 * when the dictionary arrives. The video and voice buttons forward uid, handle and url to
 * HutlonEquesVideoCallActivity and finish, while cancel re-logs the SDK user in and finishes.
 * onDestroy releases the player and unregisters the receiver.
 */
package com.galmevo.rf.hutlon.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.eques.common.ICVSSUserModule;
import com.eques.common.UserInfoPreference;
import com.eques.entity.EquesDevList;
import com.eques.icvss.api.ICVSSUserInstance;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.LnkgDicExport;
import com.ixnezo.clib.Obj;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Constant;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Eques 呼叫中界面
 */
public class HutlonEquesIsVideoCallActivity extends BaseActivity {
    TextView eques_cancel;
    TextView eques_video;
    TextView eques_voice;
    TextView eques_video_call_lock_info;

    ImageView eques_video_call_image;

    /**
     * Registered in onCreate and unregistered in onDestroy, so broadcasts are only handled while
     * the activity exists.
     */
    EquesIsVideoReceiver equesIsVideoReceiver;
    private ICVSSUserInstance icvss;
    private String uid;
    String fid;
    /**
     * Set when the device list is requested; cleared by the first list broadcast, so refresh runs
     * only once.
     */
    private boolean isGetDeviceInfo;
    /**
     * True only between onResume and onPause; picture requests that arrive while paused are
     * dropped.
     */
    private boolean isDoorbellInfo;
    private boolean isVideoCallQuery;//初始化词典(做进入话户与猫眼File码映射表)
    private Obj obj;
    private Bundle extras;
    private String sid;
    EquesDevList equesDevList;
    private UserInfoPreference sp;
    private String mFid;

    private Vibrator vibrator;
    /**
     * Lets only the first call signal broadcast set url, fid and the picture.
     */
    private boolean isGetDoorbellInfo=true;
    @SuppressLint("HandlerLeak")
    Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 2 ends the call screen: it marks isOpenEques, stops sound and vibration, and
            // finishes.
            if (msg.what == 2) {
                CLibApplication.isOpenEques = true;
                if (mMediaPlayer != null) {
                    mMediaPlayer.release();
                }
                if (vibrator != null) {
                    vibrator.cancel();
                }
                finish();
            }
        }
    };
    private String url;
    MediaPlayer mMediaPlayer;
    /**
     * Dictionary entries as strings, key to value; the value for uid must be a decimal number for
     * the Long.valueOf lookup in CallbackHandler.
     */
    Map<String, String> map = new HashMap<>();
    private int devType = 0;
    private String devName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eques_is_conversation);
        LogUtils.d("NEW", "进入猫眼视频查看页面");
        setTitleVisibility(false);
        icvss = ICVSSUserModule.getInstance(null).getIcvss();
        uid = getIntent().getStringExtra("uid");
        icvss.equesGetDeviceList();
        isGetDeviceInfo = true;
        sp = new UserInfoPreference(this);
        //如果是来电话的话得到词典的值，并且把值传到监控界面
        if (!StringUtils.isEmpty(uid)) {
            if (LinkageManager.getInstance() != null) {
                isVideoCallQuery = true;
                // Sends the uid bytes as the lookup key; the result comes back asynchronously
                // through CallbackHandler as LA_DICT_MODIFY.
                LinkageManager.getInstance().queryDictOfCommunity(LinkageManager.getInstance().getCurrentCommunityId(), uid.getBytes());
            }
        }
        mFid=getIntent().getStringExtra("fid");
        equesIsVideoReceiver = new EquesIsVideoReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.hutlon.eques.LIST_INFO_ACTION");
        filter.addAction("com.hutlon.eques.IS_VIDEO_ACTION");
        filter.addAction("com.hutlon.eques.SET_DOOBELL_IMAGE");
        // From Android 13, RECEIVER_NOT_EXPORTED accepts only this app's broadcasts; older
        // versions instead require the sender to hold Constant.BROADCAST_PERMISSION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(equesIsVideoReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(equesIsVideoReceiver, filter, Constant.BROADCAST_PERMISSION, null);
        }
        initUI();
        //获取到声音，并且开启循环播放。
        mMediaPlayer = MediaPlayer.create(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));//得到所处实例化声音的Uri 模式。
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(true);
            mMediaPlayer.start();
        }
    }

    /**
     * 用于加载图片
     */
    private void imageLoad(){
        // Needs both the fid from the launching intent and the uid; if either is empty, no picture
        // is fetched.
        if (!StringUtils.isEmpty(mFid) && !StringUtils.isEmpty(uid)) {//来电话的时候服务器没有过来https，暂时获取不到图片，睡眠线程，100毫秒。
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // The URL call runs on the worker thread and Picasso runs on the UI thread; an
                    // interruption during the sleep is only printed and the fetch still runs.
                    url = icvss.equesGetRingPictureUrl(mFid, uid).toString();
                    LogUtils.d("NEW", "图片url = " + url);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Picasso.with(HutlonEquesIsVideoCallActivity.this)
                                    .load(url.toString()).error(R.drawable.head).into(eques_video_call_image);
                        }
                    });
                }
            }).start();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the screen stays open; it only marks isOpenEques.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {

            CLibApplication.isOpenEques= true;
            return true; //消耗掉事件，不让其继续向下传递
        }
        return super.onKeyDown(keyCode, event);
    }
    private void initUI() {
        eques_cancel = (TextView) findViewById(R.id.eques_cancel);
        eques_cancel.setOnClickListener(new MyOnClickListener());
        eques_video = (TextView) findViewById(R.id.eques_video);
        eques_voice = (TextView) findViewById(R.id.eques_voice);
        eques_video_call_lock_info=(TextView)findViewById(R.id.eques_video_call_lock_info);
        eques_video.setOnClickListener(new MyOnClickListener());
        eques_voice.setOnClickListener(new MyOnClickListener());
        eques_video_call_image = (ImageView) findViewById(R.id.eques_video_call_image);
    }

    public String getCamPath() {

        // Example: with external storage mounted at /storage/emulated/0, this gives
        // "/storage/emulated/0/DingDong/".
        String dirFileFolu = getRootFilePath() + "DingDong" + File.separator;

        return dirFileFolu;
    }

    /**
     * 取SD卡路径
     **/
    public String getRootFilePath() {
        if (hasSDCard()) {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";//filePath:/sdcard/
        } else {
            return Environment.getDataDirectory().getAbsolutePath() + "/";//filePath: /data/data/
        }
    }

    /**
     * 判断是否有外部存储设备sdcard
     *
     * @return true | false
     */
    public boolean hasSDCard() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 创建路径
     **/
    public boolean createDirectory(String dirPath) {
        // Returns true for a folder that already exists; otherwise it returns the result of
        // mkdirs, which is false when creation fails.
        if (dirPath == null) {
            return false;
        }
        File file = new File(dirPath);
        if (file.exists()) // 如果文件夹已存在
        {
            return true;
        } else {
            return file.mkdirs();
        }
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);
        // Only LA_DICT_MODIFY changes state; the other dictionary events are just logged.
        switch (event) {
            case CLib.LA_DICT_SET_SUCCESS: {

                Log.Activity.i("zzzz 字典设置成功");

            }
            break;
            case CLib.LA_DICT_SET_FAILED: {

                Log.Activity.i("zzzz 字字典设置失败");

            }
            break;
            case CLib.LA_DICT_MODIFY: {
                //通过这个词典得到话户与设备的phone 码

                if (isVideoCallQuery) {
                    isVideoCallQuery = false;
                    int communityId = LinkageManager.getInstance().getCurrentCommunityId();
                    List<LnkgDicExport> list = LinkageManager.getInstance().getDictOfCommunity(communityId);

                    if(list != null) {
                        for(LnkgDicExport c : list) {

                            // Keys and values arrive as bytes and are decoded with the platform
                            // default charset; a repeated key keeps the later value.
                            map.put(new String(c.key), new String(c.value));
                        }
                    }

                    if (!StringUtils.isEmpty(map.get(uid))) {
                        // Example: if map holds uid "abc" with value "1024", obj becomes the
                        // object with serial 1024. It stays null when no entry exists, and then no
                        // handle is forwarded.
                        obj = UserManager.getObjBySn(Long.valueOf(map.get(uid)), isPhoneUser);
                    }
                }

            }
            break;
            case CLib.LA_DICT_QUERY_FAILED: {
                Log.Activity.i("zzzz 字典查询失败");
            }
            break;
            case CLib.LA_DICT_DEL_FAILED: {
                Log.Activity.i("zzzz 字典删除失败");
            }
            break;
            case CLib.LA_DICT_DEL_SUCCESS: {
                Log.Activity.i("zzzz 字典删除成功");
            }
            break;

            default:
                break;
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        isDoorbellInfo=true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isDoorbellInfo=false;
    }

    void refresh() {
        android.util.Log.e("5200", "name====" + uid);
        // Needs equesDevList to be set; the receiver calls this only after a successful parse.
        if (equesDevList.getBdylist().size() > 0) {//防止主线程异常。
            for (int i = 0; i < equesDevList.getBdylist().size(); i++) {
                String bid = (equesDevList.getBdylist().get(i).getBid());
                // Every entry whose bid equals uid updates the label and the stored name, so with
                // duplicates the last match wins.
                if (uid != null&&bid.equals(uid)) {
                    if (StringUtils.isNotEmpty(equesDevList.getBdylist().get(i).getNick())) {
                        eques_video_call_lock_info.setVisibility(View.VISIBLE);
                        eques_video_call_lock_info.setText(equesDevList.getBdylist().get(i).getNick());
                        android.util.Log.e("5200", "name====" + equesDevList.getBdylist().get(i).getNick());
                        SPUtils.getInstance().put("eques_video_call_lock", equesDevList.getBdylist().get(i).getNick());
                    } else {//如果数据没有获取到default需要显示的时候则使用name进行显示
                        eques_video_call_lock_info.setVisibility(View.VISIBLE);
                        StringBuffer name = new StringBuffer("智能猫眼").append("[")
                                .append(MyUtils.formatSnLast4Show(equesDevList.getBdylist().get(i).getName()))
                                .append("]");
                        android.util.Log.e("5200", "name====" + equesDevList.getBdylist().get(i).getName());
                        eques_video_call_lock_info.setText(name.toString());
                        // The shown text is stored under "eques_video_call_lock" so other screens
                        // can read the same device label.
                        SPUtils.getInstance().put("eques_video_call_lock", name.toString());
                    }
                }
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
        unregisterReceiver(equesIsVideoReceiver);
    }

    /**注销登陆之后再次进行登陆*/
    private void equesLogOutAndLogin() {
        // After logging out, it logs in again with the stored app key, or a fixed key when none is
        // stored.
        icvss.equesUserLogOut(true);
        UserInfoPreference preference = new UserInfoPreference(this);//这个是全局的，用这个类就可以以后全局使用
        String appkey = preference.getString("perferfs_appkey");
        if (appkey == null || appkey.equals("")) {
            appkey = "YOUR_EQUES_APP_KEY";
        }
        android.util.Log.e("5200", "id=====" + LinkageManager.getInstance().getCurrentCommunityId());
        // Community id 0 means no community is selected, so no login is attempted and the user
        // stays logged out.
        if (LinkageManager.getInstance().getCurrentCommunityId() != 0) {
            icvss.equesLogin(this, "thirdparty.ecamzone.cc:8443", LinkageManager.getInstance().getCurrentCommunityId() + "", null, appkey);
        }

    }
    class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Cancel sets isOpenEques after finish(); it still applies, because finish only
            // schedules the activity's end.
            if (id == R.id.eques_cancel) {
                if(icvss!=null) {
                    equesLogOutAndLogin();
                }
                finish();
                CLibApplication.isOpenEques= true;
            }
            if (id == R.id.eques_video) {
                Intent intent = new Intent();
                intent.putExtra("uid", uid);

                if (obj != null) {
                    intent.putExtra("handle", obj.handle);
                    android.util.Log.e("uiduid", "obj.handle======" + obj.handle);
                }
                // Flag 1 marks a video call; url is sent empty here, whereas the voice branch
                // passes the received picture url.
                intent.putExtra("flag", 1);
                intent.putExtra("url", "");
                intent.setClass(HutlonEquesIsVideoCallActivity.this, HutlonEquesVideoCallActivity.class);
                startActivity(intent);
                finish();
            }
            if (id == R.id.eques_voice) {
                Intent intent = new Intent();
                intent.putExtra("uid", uid);
                intent.putExtra("flag", 0);
                // url may still be null if no call signal or picture fetch has set it yet.
                intent.putExtra("url", url);

                if (obj != null) {
                    intent.putExtra("handle", obj.handle);
                    android.util.Log.e("uiduid", "obj.handle======" + obj.handle);
                }
                intent.setClass(HutlonEquesIsVideoCallActivity.this, HutlonEquesVideoCallActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    public class EquesIsVideoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getAction is never null here, because the filter only delivers the three registered
            // actions.
            if (intent.getAction().equals("com.hutlon.eques.IS_VIDEO_ACTION")) {//监听门口机呼叫信令来完成同步
                if(isGetDoorbellInfo) {
                    isGetDoorbellInfo=false;
                    Bundle bundle = intent.getExtras();
                    url = bundle.getString("url");
                    fid  = bundle.getString("fid");
                    android.util.Log.e("url", "Fid" + fid);
                    LogUtils.d("NEW", "图片url = " + url);
                    Picasso.with(HutlonEquesIsVideoCallActivity.this)
                            .load(url).error(R.drawable.head).into(eques_video_call_image);
                }
            }
            if (intent.getAction().equals("com.hutlon.eques.SET_DOOBELL_IMAGE")){
                // Uses mFid from the launching intent, not the fid taken from the call signal
                // broadcast.
                if(!StringUtils.isEmpty(mFid)&&isDoorbellInfo) {
                       imageLoad();
                }else{
                    android.util.Log.e("url", "Fid是空的");
                }
            }
            if (intent.getAction().equals("com.hutlon.eques.LIST_INFO_ACTION")) {
                Bundle bundle = intent.getExtras();
                String listData = bundle.getString("listinfo");
                // Each list broadcast is parsed, but only the first non-null result triggers
                // refresh.
                equesDevList = JSON.parseObject(listData, EquesDevList.class);
                if (equesDevList != null&&isGetDeviceInfo) {
                    isGetDeviceInfo = false;
                    refresh();
                }
            }
        }
    }
}
