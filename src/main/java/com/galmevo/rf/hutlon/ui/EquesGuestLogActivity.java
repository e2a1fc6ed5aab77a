/*
 * Shows the visitor ring records of one doorbell, identified by the "bid" extra, as a list with
 * swipe-to-delete. On creation it first loads the records stored for that bid, then asks ICVSS for
 * newer records and waits for the reply as a RING_RECORD broadcast. New entries from the reply are
 * added to the same list the adapter holds and saved locally. The flag ringRecordPending, an
 * 8-second Timer and timeHandler together end the loading state when no reply arrives. Records can
 * be deleted one at a time through the adapter's remove callback, or all at once through a
 * confirmation dialog.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.eques.common.EquesHelper;
import com.eques.common.ICVSSUserModule;
import com.eques.entity.EquesGuestLogEntity;
import com.eques.entity.EquesRingRecordJsonEntity;
import com.eques.utils.FileUtil;
import com.eques.view.ListSlideView;
import com.ixnezo.utils.Constant;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Class intro：可视门铃保存截屏记录
 */

public class EquesGuestLogActivity extends BaseActivity implements SlewedDeleteEventListener {
    /**
     * Its slide events switch pull-to-refresh off and on through the SlewedDeleteEventListener
     * callbacks below.
     */
    private ListSlideView guestLogLv; //侧滑ListView
    private ProgressBar AlarmInfoLoading;
    private TextView AlarmInfoEmptyTt;
    private RelativeLayout rl_history_set_empty;
    private EquesGuestLogAdapter equesGuestLogAdapter; //侧滑删除、下拉刷新列表适配器
    /**
     * Shared with the adapter by reference through setData, so adding or removing here changes the
     * rows once notifyDataSetChanged runs.
     */
    private List<EquesGuestLogEntity> equesGuestLogList = new ArrayList<EquesGuestLogEntity>(); //访客记录集合
    /**
     * Holds the last parsed RING_RECORD payload; getLogData reads it.
     */
    private EquesRingRecordJsonEntity equesRingRecordJsonEntity; //门铃捕捉记录对象
    private BroadcastReceiver ringRecordReceiver = new RingRecordReceiver(); //广播接收器

    List<String> deleteList = new ArrayList<>();
    ImageView guestCheckIV;
    ImageView guestDeleteIV;
    private PtrFrameLayout ptrFrameLayout; //下拉刷新控件
    private String bidExtra; //序列号
    Timer videotimer;
    /**
     * True from the server request in init until getLogData runs or the timeout fires; onResume
     * starts the timeout only while it is set.
     */
    boolean ringRecordPending = false;
    String nickname = "";
    String bid;
    /**
     * Index of the row being deleted, set by the remove callback before the entry is used and
     * removed.
     */
    int delPosition = -1;
    /**
     * Created on the UI thread, so handleMessage runs there and may touch views; message 1 comes
     * from RequestTimerTask and means no reply arrived in time.
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Log.e("5222", "xxxxxxxxxxxxxxxxx1==unReadNum");
                AlarmInfoLoading.setVisibility(View.GONE);
                Toast.makeText(EquesGuestLogActivity.this, R.string.htl_eques_loaing_prompt, Toast.LENGTH_SHORT).show();
                // Clearing the flag stops a later onResume from scheduling another timeout.
                ringRecordPending = false;
                if (videotask != null) videotask.cancel();
            }
        }
    };

    private RequestTimerTask videotask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_eques_guestlog_list);
        // The launching intent must carry extras; this nickname becomes the device name of every
        // record built from a server reply.
        nickname = this.getIntent().getExtras().getString("nickname");
        bid = this.getIntent().getStringExtra("bid");
        setTitle(getResources().getString(R.string.htl_eques_visitors_record));
        // Registered before init sends the request, so the reply broadcast cannot arrive before a
        // receiver exists.
        registerReceiver();
        init();
        // init has already loaded the stored records, so the delete-all title button appears only
        // when this bid had local records at creation.
        if (equesGuestLogList.size() > 0) {
            addEditBT();
        }
        pullUpdat();
        // init hid the spinner, so it is shown again here; getLogData, the receiver or the timeout
        // hide it.
        AlarmInfoLoading.setVisibility(View.VISIBLE);
    }

    /**
     * Pull-to-refresh only waits 1.4 seconds on a background thread and then ends the refresh on
     * the UI thread; no data is fetched again.
     */
    private void pullUpdat() {
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler() { //设置刷新事件监听
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                new Thread() {
                    public void run() {

                        try {
                            sleep(1400);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // refreshComplete touches the view, so it is posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                frame.refreshComplete(); //更新完成
                            }
                        });
                    }
                }.start();
            }
        });

    }

    void addEditBT() {
        addTitleButton(getResources().getString(R.string.common_del_dev), new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                isDelete = true;
                deleteAllPrompt();
            }
        });
    }

    /**
     * On confirm, clears this bid's stored records, deletes its cached picture folder, asks ICVSS
     * to delete records with no fid list, and empties the shared list.
     */
    private void deleteAllPrompt() {
        final CustomSlidDialog openLockDialog =  CustomSlidDialog.msgDialog(this);
        openLockDialog.setMsg(getResources().getString(R.string.htl_eques_delete_log_ptompt));
        openLockDialog.setPositiveButton(getResources().getString(R.string.common_ok), new View.OnClickListener() {

            public void onClick(View v) {
                EquesHelper.getHelper(EquesGuestLogActivity.this).deleteAllEquesGuest(bid);
                // The same folder the adapter writes downloaded pictures into.
                FileUtil.RecursionDeleteFile(new File(FileUtil.getPath("guest" + bid, "all")));
                ICVSSUserModule.getInstance(null).getIcvss().equesDelRingRecord(bid, null, 2);
                equesGuestLogList.clear();
                equesGuestLogAdapter.notifyDataSetChanged();
                openLockDialog.dismiss();
            }
        });
        openLockDialog.setNegativeButton(getResources().getString(R.string.common_cancle), new View.OnClickListener() {
            public void onClick(View v) {
                openLockDialog.dismiss();
            }
        });
        openLockDialog.show();
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        guestLogLv = (ListSlideView) subFindViewById(R.id.eques_guestlog_listview);
        AlarmInfoLoading = (ProgressBar) subFindViewById(R.id.eques_alarm_loading);
        rl_history_set_empty = (RelativeLayout) subFindViewById(R.id.rl_history_set_empty);
        AlarmInfoEmptyTt = (TextView) subFindViewById(R.id.txt_no_history);
        ptrFrameLayout = (PtrFrameLayout) subFindViewById(R.id.ptr);
        setSubViewOnClickListener(guestCheckIV);
        setSubViewOnClickListener(guestDeleteIV);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        switch (v.getId()) {

            default:
                break;
        }
    }

    /**
     * Function intro：滑动、d动作均初始化
     */
    private void init() {
        // Lets the list report slide start and end, so pull-to-refresh can be disabled while a row
        // is swiped open.
        guestLogLv.onSlewedDeleteOnLintener(this); //关联下拉刷新控件

        equesGuestLogAdapter = new EquesGuestLogAdapter(this);  //初始化适配器
        AlarmInfoLoading.setVisibility(View.GONE);
        guestLogLv.setAdapter(equesGuestLogAdapter);            //关联适配器

        //ListView子项的点击监听
        guestLogLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the tapped record's identifiers and picture location to the detail
                // screen.
                Intent intent = new Intent(EquesGuestLogActivity.this, HutlonEquesGuestLogDetailActivity.class);
                intent.putExtra("bid", equesGuestLogList.get(position).getBid());
                intent.putExtra("url", equesGuestLogList.get(position).getPicUrl());
                intent.putExtra("path", equesGuestLogList.get(position).getPath());
                intent.putExtra("fid", equesGuestLogList.get(position).getFid());
                intent.putExtra("LogMilliSec", equesGuestLogList.get(position).getLogMilliSec());
                startActivity(intent);

            }
        });


        // Stored records are shown first, while the server request is still pending.
        getLocalLogData();
        //从服务器获取数据
        ringRecordPending = true;
        EquesHelper equesHelper = EquesHelper.getHelper(this);

        // When a largest stored logmillisec exists, the request starts 1000 past it, so only newer
        // records come back; for a stored maximum of 5000 the start is 6000, and without one the
        // start is 0.
        if (!"".equals(equesHelper.getMaxLogmillisec(bid)) && (equesHelper.getMaxLogmillisec(bid) != null)) {
            ICVSSUserModule.getInstance(null).getIcvss().equesGetRingRecordList(bid, Long.valueOf(equesHelper.getMaxLogmillisec(bid)) + (1000), 0, 1000);
        } else {
            ICVSSUserModule.getInstance(null).getIcvss().equesGetRingRecordList(bid, 0, 0, 1000);
        }
        //适配器删除监听
        equesGuestLogAdapter.setRemoveListener(new EquesGuestLogAdapter.OnRemoveListener() {
            // The order matters: each read of the entry at delPosition happens before it is
            // removed from the list.
            public void onRemoveItem(int position) {
                delPosition = position;
                String[] strings = new String[]{equesGuestLogList.get(position).getFid()};

                // Deletes the server record by its fid, then the local row by its ring time, then
                // its cached picture file.
                ICVSSUserModule.getInstance(null).getIcvss().equesDelRingRecord(bid, strings, 0);
                EquesHelper.getHelper(EquesGuestLogActivity.this).deleteEquesGuestByLogmillisec(equesGuestLogList.get(delPosition).getLogMilliSec(), bid);
                FileUtil.delFile(equesGuestLogList.get(delPosition).getPath());
                equesGuestLogList.remove(delPosition);

                AlarmInfoLoading.setVisibility(View.GONE);
                equesGuestLogAdapter.notifyDataSetChanged();
                // Closes the swiped row after the list has changed.
                guestLogLv.slideBack();

            }
        });
    }

    /**
     * Function intro：广播注册
     */
    private void registerReceiver() {
        // Listens for the ring-record reply and for the guest-delete action.
        IntentFilter filter = new IntentFilter("com.hutlon.eques.RING_RECORD");
        filter.addAction("com.hutlon.eques.DELETE_GUEST_ACTION");
        // On Android 13 and newer the receiver is registered as not exported; on older versions
        // senders must hold the permission in Constant.BROADCAST_PERMISSION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(ringRecordReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(ringRecordReceiver, filter, Constant.BROADCAST_PERMISSION, null);
        }
    }

    boolean delAll = false;
    boolean isDelete = false;

    /**
     * Function intro：获取FID和记录时间
     */
    private void getLogData() {

        if (equesRingRecordJsonEntity != null && equesRingRecordJsonEntity.getRings() != null && equesRingRecordJsonEntity.getRings().size() > 0) {
            for (int i = 0; i < equesRingRecordJsonEntity.getRings().size(); i++) {
                EquesGuestLogEntity equesGuestLogEntity = new EquesGuestLogEntity();
                String fid = equesRingRecordJsonEntity.getRings().get(i).getFid();
                URL url = ICVSSUserModule.getInstance(null).getIcvss().equesGetRingPictureUrl(fid, bid);
                Log.e("hao", "qweqweqweqweqweqweqwe" + url.toString());
                long ringTime = equesRingRecordJsonEntity.getRings().get(i).getRingtime();
                String time = TimeUtils.getFormatTimeStr("yyyy-MM-dd HH:mm:ss", ringTime);
                equesGuestLogEntity.setRingPicUrl(url);
                equesGuestLogEntity.setRingTime(time);
                equesGuestLogEntity.setDevName(nickname);
                equesGuestLogEntity.setBid(bid);
                // The ring time as text is the key used to detect duplicates and to delete rows.
                equesGuestLogEntity.setLogMilliSec(ringTime + "");
                equesGuestLogEntity.setPicUrl(url.toString());
                equesGuestLogEntity.setPath("*");
                equesGuestLogEntity.setPicName("*");
                equesGuestLogEntity.setFid(fid);
                EquesHelper equesHelper = EquesHelper.getHelper(EquesGuestLogActivity.this);
                int existCount = equesHelper.isExistEquesGuestByLogmillisec(ringTime + "", bid);
                if (existCount > 0) {
                    Log.e("hao", "asasasasas" + existCount + "***" + ringTime + "***" + equesHelper.getMaxLogmillisec(bid));
                } else {
                    equesGuestLogList.add(equesGuestLogEntity);
                    equesHelper.saveEquesGuest(equesGuestLogEntity);
                }
            }
            // Sorts by EquesGuestLogEntity's own ordering, so old and new records mix in one
            // order.
            Collections.sort(equesGuestLogList);
            AlarmInfoLoading.setVisibility(View.GONE);
            equesGuestLogAdapter.setData(equesGuestLogList);
        } else {
            if (equesGuestLogList.size() <= 0) {
                Log.e("harrison", equesGuestLogList.size() + "");
                rl_history_set_empty.setVisibility(View.VISIBLE);
                AlarmInfoEmptyTt.setText(getResources().getString(R.string.htl_eques_no_visitor_record));
            }
        }
        ringRecordPending = false;
        if (videotask != null) videotask.cancel();
        if (videotimer != null) videotimer.cancel();
    }

    /**
     * Copies the stored records for bid into the shared list, sorts them and hands the adapter
     * that same list; with no stored records the adapter keeps no list and shows zero rows.
     */
    private void getLocalLogData() {
        EquesHelper equesHelper = EquesHelper.getHelper(this);
        List<EquesGuestLogEntity> equesGuestLogEntities = equesHelper.getEquesGuest(bid);

        if (equesGuestLogEntities.size() > 0) {
            for (int i = 0; i < equesGuestLogEntities.size(); i++) {
                EquesGuestLogEntity equesGuestLogEntity = equesGuestLogEntities.get(i);
                equesGuestLogList.add(equesGuestLogEntity);
            }
            Collections.sort(equesGuestLogList);
            equesGuestLogAdapter.setData(equesGuestLogList);
        }
    }

    @Override
    public void onSlewedDeleteStopPtr() {
        ptrFrameLayout.setEnabled(false);
    }

    @Override
    public void onSlewedDeletePtr() {
        ptrFrameLayout.setEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume while a reply is pending starts a fresh 8000 ms timeout, because onPause
        // cancels the previous one.
        if (ringRecordPending) {
            videotimer = new Timer();
            videotask = new RequestTimerTask();
            videotimer.schedule(videotask, 8000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videotask != null) {
            videotask.cancel();
        }
        if (videotimer != null) {
            videotimer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        //注销广播
        unregisterReceiver(ringRecordReceiver);
        super.onDestroy();
    }

    /**
     * Runs on the main thread, so it updates the list and the spinner directly.
     */
    private class RingRecordReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.hutlon.eques.RING_RECORD")) {
                String equesRingRecordJson = intent.getStringExtra("activity_ringrecord_extra");
                Log.e("harrison", equesRingRecordJson);
                // The reply arrives as a JSON string in the activity_ringrecord_extra extra and is
                // parsed with fastjson.
                equesRingRecordJsonEntity = JSON.parseObject(equesRingRecordJson, EquesRingRecordJsonEntity.class);
                getLogData();
                AlarmInfoLoading.setVisibility(View.GONE);
                equesGuestLogAdapter.notifyDataSetChanged();
            } else if (intent.getAction().equals("com.hutlon.eques.DELETE_GUEST_ACTION")) {
                intent.getIntExtra("code", 0);

            }
        }
    }

    /**
     * Runs on the Timer's thread, so it only posts message 1 to timeHandler instead of touching
     * views.
     */
    class RequestTimerTask extends TimerTask {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            timeHandler.sendMessage(message);
        }
    }
}
