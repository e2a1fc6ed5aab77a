/*
 * Shows one device's alarm records, identified by the "bid" extra, as a list that merges rows
 * stored through EquesHelper with alarm pages fetched from the ICVSS service. init loads the
 * stored rows and asks the service for newer ones. Answers arrive by broadcast or EventBus, and
 * getLogData turns them into EquesAlarmInfo rows, skips duplicates and keeps requesting pages
 * until a short one comes back, then saves the batch. An edit mode collects selected alarm times
 * in deleteList for bulk delete or mark-read, and a date picker narrows the list to one day. An
 * 8-second timer shows a loading prompt if no answer arrives after onResume.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.LogUtils;
import com.eques.common.EquesHelper;
import com.eques.common.ICVSSUserModule;
import com.eques.entity.EquesAlarmInfo;
import com.eques.entity.EquesAlarmInfoJsonEntity;
import com.eques.icvss.api.ICVSSUserInstance;
import com.eques.utils.FileUtil;
import com.eques.view.ListSlideView;
import com.ixnezo.utils.Constant;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.view.DateDialogPicker;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.File;
import java.io.Serializable;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity for the alarm list; it also receives slide events from the ListSlideView so that
 * pull-to-refresh can be switched off while a row is being slid.
 */
public class HutlonEquesAlarmInfoActivity extends BaseActivity implements SlewedDeleteEventListener{
    /**
     * Rows currently shown by the adapter: stored rows first, then fetched rows that were not
     * already stored; date filtering replaces its contents.
     */
    private List<EquesAlarmInfo> equesAlarmInfoList = new ArrayList<>();
    /**
     * Fetched rows not yet written to storage; they build up across pages and are saved together
     * when the last page arrives, and isPendingAlarmTime searches them to drop repeats.
     */
    private List<EquesAlarmInfo> newEquesAlarmInfoList = new ArrayList<>();
    private ListSlideView alarmInfoLv;
    private EquesAlarmInfoAdapter equesAlarmInfoAdapter;
    /**
     * Created with the activity, registered in onCreate and unregistered in onDestroy, so it stays
     * active while the activity is paused.
     */
    private BroadcastReceiver alarmInfoReceiver = new AlarmInfoReceiver();

    private LinearLayout AlarmInfoLl;
    /**
     * Taken from ICVSSUserModule in onCreate and later used directly for server deletes in
     * restartPrompt.
     */
    public static ICVSSUserInstance icvss;
    ImageView alarmCheckIV, alarmDeleteIV;
    private CheckBox AlarmInfoCb;
    private TextView AlarmInfoEmptyTt;
    private TextView AlarmInfoIsRead, AlarmInfoDelete, AlarmInfoDate;
    private RelativeLayout AlarmInfoDateRl;
    private ProgressBar AlarmInfoLoading;

    /**
     * Selected alarms in edit mode, keyed by their time string rather than by position, so
     * selections are matched back to rows by comparing getTime values.
     */
    List<String> deleteList = new ArrayList<>();
    String nickname = "";
    /**
     * isDelete is true while edit mode is on; it decides whether a row tap selects the row or
     * opens it, and it blocks swipe-delete.
     */
    boolean isDelete = false;
    /**
     * True when every row is selected; the delete and mark-read paths then take their whole-device
     * or whole-day branches.
     */
    boolean isCheckAll = false;
    /**
     * Position of the row being swipe-deleted; it is reset to -1 once the row is removed.
     */
    int delPosition = -1;
    private RelativeLayout rl_history_set_empty;
    private EquesAlarmInfoJsonEntity equesAlarmInfoJsonEntity;
    String bid;
    /**
     * Time at which the activity was created; onCreate compares it with the oldest stored alarm.
     */
    private Calendar mLastCalender = Calendar.getInstance(Locale.getDefault());
    /**
     * Day picked in the date dialog; doFilter derives the day's start and end from it.
     */
    private Calendar mFilterCalendar;
    private PtrFrameLayout ptrFrameLayout;
    /**
     * True only between onResume and onPause; fetched data that arrives outside that window is
     * parsed but not applied to the list.
     */
    private boolean isLoadAlarmInfo;
    /**
     * True after doFilter has found rows for a chosen day; refresh, delete and mark-read then
     * reload that day instead of the full list.
     */
    private boolean isChooseDate;
    /**
     * Start and end of the filtered day as epoch-millisecond strings; stopTime also limits
     * pull-to-refresh to the current day.
     */
    private String startTime, stopTime, mCurFilterDate;

    /**
     * Reads the extras, trims old stored alarms, registers the receiver and wires the list, the
     * edit mode and pull-to-refresh. Loading the data is left to onResume through init.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_eques_guestlog_list);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            nickname = bundle.getString("nickname");
        }
        icvss = ICVSSUserModule.getInstance(null).getIcvss();

        // Device id used for every storage query and service request on this screen.
        bid = getIntent().getStringExtra("bid");
        if (bid != null){
            // Runs only when the device has stored alarms, because the max and min times are
            // parsed as longs.
            if (EquesHelper.getHelper(this).getMaxAlarmInfoTime(bid) != null){
                // Newest stored alarm time; getLogData later passes it as the first time argument
                // of follow-up page requests.
                firstTime = Long.parseLong(EquesHelper.getHelper(this).getMaxAlarmInfoTime(bid));
                long minPhotoTime = Long.parseLong(EquesHelper.getHelper(this).getMinAlarmInfoTime(bid));
                long diffInMs = mLastCalender.getTimeInMillis() - minPhotoTime;
                // 计算两个时间的差值，单位为天
                long diffInDays = diffInMs / (1000 * 60 * 60 * 24);
                // For example, if the oldest alarm is 16 days old, diffInMs / 86,400,000 gives 16,
                // which is more than 15, so the oldest time is passed to
                // deleteEquesAlarmInfoByMinTime. At exactly 15 days nothing is deleted.
                if (diffInDays > 15){
                    EquesHelper.getHelper(this).deleteEquesAlarmInfoByMinTime(String.valueOf(minPhotoTime), bid);
                }
            }
        }

//        设置标题
        setTitle(getResources().getString(R.string.htl_eques_Alarm_info ));

        // The receiver is registered here once per activity instance, and the matching unregister
        // is in onDestroy.
        registerReceiver();

        // alarmInfoLv must already be found by initSubView at this point, or setAdapter would run
        // on a null view.
        equesAlarmInfoAdapter = new EquesAlarmInfoAdapter(this);
        alarmInfoLv.setAdapter(equesAlarmInfoAdapter);

        // A row tap does one of two things: in edit mode it toggles the row's selection, otherwise
        // it opens the detail screen.
        alarmInfoLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The row's check-mark visibility is used as the selection state, and the Dui flag
                // and deleteList are kept in step with it.
                if (isDelete) {//可以删除
                    ImageView imageView = (ImageView) view.findViewById(R.id.eques_alarminfo_check_mark);

                    // A visible mark means the row was selected, so this branch clears it.
                    // Select-all is dropped, and the row's time is removed from deleteList.
                    if (imageView.getVisibility() == View.VISIBLE) {
                        isCheckAll = false;
                        EquesAlarmInfo log = equesAlarmInfoList.get(position);
                        log.setDui(!log.isDui());
                        alarmCheckIV.setImageResource(R.drawable.eques_check);

                        imageView.setVisibility(View.GONE);
                        // Removes only the first entry with this time and stops, so each tap
                        // removes at most one key.
                        if (deleteList.size() > 0) {
                            for (int i = 0; i < deleteList.size(); i++) {
                                if (equesAlarmInfoList.get(position).getTime().equals(deleteList.get(i))) {
                                    deleteList.remove(i);
                                    break;
                                }
                            }
                        }
                        updateAloneOnclickTextview();
                    } else {
                        EquesAlarmInfo equesGuestLog = equesAlarmInfoList.get(position);
                        equesGuestLog.setDui(!equesGuestLog.isDui());

                        imageView.setVisibility(View.VISIBLE);
                        deleteList.add(equesAlarmInfoList.get(position).getTime());
                        // For example, with 3 rows, selecting the third one makes deleteList size
                        // 3, which equals the list size; isCheckAll is set and the header icon
                        // switches to cancel-all.
                        if (deleteList.size() == equesAlarmInfoList.size()){
                            isCheckAll = true;
                            alarmCheckIV.setImageResource(R.drawable.eques_cancel_checkall);
                        }
                        updateAloneOnclickTextview();
                    }
                } else {//不能删除 点击跳转正式
                    // Marks the alarm with scan state "0" before opening it; freshly fetched rows
                    // are saved with "1".
                    EquesHelper.getHelper(HutlonEquesAlarmInfoActivity.this).updateEquesAlarmIsScan(bid, equesAlarmInfoList.get(position).getTime(), "0");
                    Intent intent1 = new Intent(HutlonEquesAlarmInfoActivity.this, HutlonEquesAlarmInfoDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("AlarmInfoDetail", (Serializable) equesAlarmInfoList.get(position));
                    intent1.putExtra("bid", bid);
                    intent1.putExtras(bundle);
                    startActivity(intent1);
                }
            }
        });

        addEditBT();

        // Select-all checkbox. Checking it puts every row's time into deleteList, and unchecking
        // it empties deleteList. Both enable or disable the action texts.
        AlarmInfoCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecked: the action texts are disabled, the selection is emptied and every Dui
                // flag is cleared.
                if (!AlarmInfoCb.isChecked()) {
                    updateOnclickTextview(Color.BLACK, false);
                    deleteList.clear();
                    AlarmInfoLoading.setVisibility(View.GONE);
                    equesAlarmInfoAdapter.notifyDataSetChanged();

                    isCheckAll = false;
                    if (equesAlarmInfoList.size() > 0) {
                        for (int i = 0; i < equesAlarmInfoList.size(); i++) {
                            equesAlarmInfoList.get(i).setDui(false);
                        }
                    }
                } else {

                    // Checked: the action texts are enabled and every row is selected, in list
                    // order.
                    updateOnclickTextview(Color.RED, true);
                    isCheckAll = true;
                    AlarmInfoLoading.setVisibility(View.GONE);
                    equesAlarmInfoAdapter.notifyDataSetChanged();
                    if (equesAlarmInfoList.size() > 0) {
                        // deleteList is cleared before refilling so that rows selected earlier by
                        // tapping are not added twice.
                        deleteList.clear();
                        for (int i = 0; i < equesAlarmInfoList.size(); i++) {
                            deleteList.add(equesAlarmInfoList.get(i).getTime());
                            equesAlarmInfoList.get(i).setDui(true);
                        }
                    }
                }
            }
        });
        // Pull-to-refresh is set up last, after the adapter and list listeners exist.
        pullUpdat();
        ptrFrameLayout.setEnabled(true);
    }

    /**
     * 下拉刷新
     */
    private void pullUpdat() {
        // A pull asks the service for alarms newer than the newest stored one. The reply comes
        // back through the receiver or EventBus into getLogData.
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
                    @Override
                    public void onRefreshBegin(final PtrFrameLayout frame) {
                        // Waits 1400 ms on a worker thread so the refresh indicator stays visible,
                        // then returns to the UI thread to send the request.
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    sleep(1400);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // The request and refreshComplete run on the UI thread because
                                // they touch the PtrFrameLayout and read storage helpers used by
                                // the UI.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // When a day is filtered, a request is made only if that
                                        // day's end (stopTime) is still in the future, that is,
                                        // the filtered day is today. Past days get no request.
                                        if (!StringUtils.isEmpty(stopTime)){
                                            // 如果他的时间大于当前时间就请求
                                            if (EquesHelper.getHelper(HutlonEquesAlarmInfoActivity.this).getMaxAlarmInfoTime(bid) != null && Long.parseLong(stopTime) > System.currentTimeMillis()) {
                                                // Uses the newest stored time plus 3000 as the first
                                                // time argument, 0 as the second and 1000 as the
                                                // count.
                                                ICVSSUserModule.getInstance(null).getIcvss().equesGetAlarmMessageList(bid, Long.parseLong(EquesHelper.getHelper(HutlonEquesAlarmInfoActivity.this).getMaxAlarmInfoTime(bid))+3000, 0, 1000);
                                            }
                                        }else {
                                            // Without a filter, the request is made only if the
                                            // device has at least one stored alarm to take the
                                            // newest time from.
                                            if (EquesHelper.getHelper(HutlonEquesAlarmInfoActivity.this).getMaxAlarmInfoTime(bid) != null){
                                                ICVSSUserModule.getInstance(null).getIcvss().equesGetAlarmMessageList(bid, Long.parseLong(EquesHelper.getHelper(HutlonEquesAlarmInfoActivity.this).getMaxAlarmInfoTime(bid))+3000, 0, 1000);
                                            }
                                        }

                                        // Called in both branches, so the refresh header closes
                                        // even when no request was sent.
                                        frame.refreshComplete();
                                    }
                                });
                            }
                        }.start();
                    }
                }
        );
    }

    /**
     * Enables the action texts only while at least one row is selected.
     */
    private void updateAloneOnclickTextview() {
        if (deleteList.size() > 0) {
            updateOnclickTextview(Color.RED, true);
        } else {
            updateOnclickTextview(Color.BLACK, false);
        }
    }

    /**
     * Colors and enables the mark-read and delete texts together; callers use red with clickable
     * for "has selection" and black with not clickable for "nothing selected".
     */
    private void updateOnclickTextview(int color, boolean clickable) {
        AlarmInfoIsRead.setTextColor(color);
        AlarmInfoIsRead.setClickable(clickable);
        AlarmInfoDelete.setTextColor(color);
        AlarmInfoDelete.setClickable(clickable);
    }

    /**
     * Edit button: turns on edit mode, swaps itself for a Cancel button, shows the action bar and
     * makes the adapter show check areas.
     */
    void addEditBT() {
        addTitleButton(getResources().getString(R.string.common_edit), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDelete = true;
                cleranTitleButton();
                addCancelBT();
                AlarmInfoLl.setVisibility(View.VISIBLE);
                equesAlarmInfoAdapter.setCheckRl(true);
                equesAlarmInfoAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Cancel button: turns edit mode off and returns every selection flag, icon and view to the
     * state that addEditBT starts from, then puts the Edit button back.
     */
    void addCancelBT() {
        addTitleButton(getResources().getString(R.string.common_cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateOnclickTextview(Color.BLACK, false);
                isDelete = false;
                isCheckAll = false;
                AlarmInfoLl.setVisibility(View.GONE);
                if (equesAlarmInfoList.size() > 0) {
                    for (int i = 0; i < equesAlarmInfoList.size(); i++) {
                        equesAlarmInfoList.get(i).setDui(false);
                    }
                }
                deleteList.clear();
                cleranTitleButton();
                addEditBT();
                AlarmInfoCb.setChecked(false);
                alarmCheckIV.setVisibility(View.GONE);
                alarmDeleteIV.setVisibility(View.GONE);
                AlarmInfoLoading.setVisibility(View.GONE);
                equesAlarmInfoAdapter.setCheckRl(false);
                equesAlarmInfoAdapter.notifyDataSetChanged();
                alarmCheckIV.setImageResource(R.drawable.eques_check);
            }
        });
    }

    /**
     * Looks up the sub-views, hides the action bar and routes the clicks on the action views to
     * baseViewOnClickListerCallBack.
     */
    @Override
    protected void initSubView() {
        super.initSubView();
        alarmInfoLv = (ListSlideView) subFindViewById(R.id.eques_guestlog_listview);
        // Slide callbacks arrive at onSlewedDeleteStopPtr and onSlewedDeletePtr.
        alarmInfoLv.onSlewedDeleteOnLintener(this);
        alarmCheckIV = (ImageView) subFindViewById(R.id.eques_alarm_check_all);
        alarmDeleteIV = (ImageView) subFindViewById(R.id.eques_alarm_delete);
        AlarmInfoLl = (LinearLayout) subFindViewById(R.id.eques_alarm_info_ll);
        AlarmInfoCb = (CheckBox) subFindViewById(R.id.eques_alarm_info_cb);
        AlarmInfoIsRead = (TextView) subFindViewById(R.id.eques_alarm_info_isread);
        AlarmInfoDelete = (TextView) subFindViewById(R.id.eques_alarm_info_delete);
        AlarmInfoLoading = (ProgressBar) subFindViewById(R.id.eques_alarm_loading);
        rl_history_set_empty = (RelativeLayout) subFindViewById(R.id.rl_history_set_empty);
        AlarmInfoDate = (TextView) subFindViewById(R.id.eques_alarm_info_date);
        AlarmInfoDateRl = (RelativeLayout) subFindViewById(R.id.eques_alarm_info_date_rl);
        AlarmInfoEmptyTt = (TextView) subFindViewById(R.id.txt_no_history);
        // Stays hidden until Edit is pressed.
        AlarmInfoLl.setVisibility(View.GONE);

        ptrFrameLayout = (PtrFrameLayout) subFindViewById(R.id.ptr);

        setSubViewOnClickListener(alarmDeleteIV);
        setSubViewOnClickListener(alarmCheckIV);
        setSubViewOnClickListener(AlarmInfoIsRead);
        setSubViewOnClickListener(AlarmInfoDelete);
        setSubViewOnClickListener(AlarmInfoDate);
        // Starts at the current time, so the date dialog opens on today.
        mFilterCalendar = Calendar.getInstance();
        AlarmInfoDateRl.setVisibility(View.VISIBLE);
    }

    /**
     * Handles the delete text, the mark-read text and the date text.
     */
    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);
        int id = view.getId();
        if (id == R.id.eques_alarm_info_delete) { //删除
            // The dialog does not block. The lines below reset the buttons and flags at once,
            // while deleteList is left as it is, so the dialog's confirm button still sees the
            // selection.
            restartPrompt();
            updateOnclickTextview(Color.BLACK, false);
            if (equesAlarmInfoList.size() > 0) {
                for (int i = 0; i < equesAlarmInfoList.size(); i++) {
                    EquesAlarmInfo equesGuestLog = equesAlarmInfoList.get(i);
                    equesGuestLog.setDui(false);
                }
            }
            AlarmInfoCb.setChecked(false);


        } else if (id == R.id.eques_alarm_info_isread) { // 标记已读
            // Select-all uses the whole-device shortcut only when no date filter is active; under
            // a filter, only that day's selected rows are marked.
            if (isCheckAll) {
                EquesHelper equesHelper = EquesHelper.getHelper(HutlonEquesAlarmInfoActivity.this);
                // Under a date filter, each selected time is matched to its row and marked read,
                // then the day is reloaded.
                if (isChooseDate) {
                    if (deleteList.size() > 0) {
                        final String[] aids = new String[deleteList.size()];

                        for (int i = 0; i < deleteList.size(); i++) {
                            for (int j = 0; j < equesAlarmInfoList.size(); j++) {
                                if (deleteList.get(i).equals(equesAlarmInfoList.get(j).getTime())) {
                                    aids[i] = equesAlarmInfoList.get(j).getAid();
                                    equesHelper.updateEquesAlarmIsScan(bid, equesAlarmInfoList.get(j).getTime(), "0");
                                    updateOnclickTextview(Color.BLACK, false);
                                    break;
                                }
                            }
                        }
                        alarmInfoLv.slideBack();
                        deleteList.clear();
                        isChooseDateResult();
                    }
                } else {
                    // Marks every stored alarm of the device as read in one call, then reloads
                    // through init, which also clears the date filter.
                    equesHelper.updateAllEquesAlarmIsScan(bid,"0");
                    updateOnclickTextview(Color.BLACK, false);
                    init();
                }
            } else {
                // Partial selection: marks the selected rows one by one, matched by time, then
                // reloads the current view.
                if (deleteList.size()>0){
                    final String[] aids = new String[deleteList.size()];
                    for (int i = 0; i < deleteList.size(); i++) {
                        for (int j = 0; j < equesAlarmInfoList.size(); j++) {
                            if (deleteList.get(i).equals(equesAlarmInfoList.get(j).getTime())) {
                                aids[i] = equesAlarmInfoList.get(j).getAid();
                                EquesHelper.getHelper(HutlonEquesAlarmInfoActivity.this).updateEquesAlarmIsScan(bid, equesAlarmInfoList.get(j).getTime(), "0");
                                updateOnclickTextview(Color.BLACK, false);
                                break;
                            }
                        }
                    }

                    alarmInfoLv.slideBack();
                    deleteList.clear();
                    isChooseDateResult();
                }
            }


            // After marking read, edit mode is always left, with the same resets as the Cancel
            // button.
            updateOnclickTextview(Color.BLACK, false);
            isDelete = false;
            isCheckAll = false;
            AlarmInfoLl.setVisibility(View.GONE);
            deleteList.clear();
            cleranTitleButton();
            addEditBT();
            AlarmInfoCb.setChecked(false);
            alarmCheckIV.setVisibility(View.GONE);
            alarmDeleteIV.setVisibility(View.GONE);
            AlarmInfoLoading.setVisibility(View.GONE);
            equesAlarmInfoAdapter.setCheckRl(false);
            equesAlarmInfoAdapter.notifyDataSetChanged();
            alarmCheckIV.setImageResource(R.drawable.eques_check);


        } else if ( id  == R.id.eques_alarm_info_date) {

            // Opens the date picker; its result drives doFilter or a full reload.
            showChoseTime();
        }

    }

    /**
     * Confirmation dialog for deleting the selected alarms. Each path removes the stored rows and
     * media files locally and sends the matching delete to the service.
     */
    private void restartPrompt() {
        final CustomSlidDialog openLockDialog = CustomSlidDialog.msgDialog(this);
        openLockDialog.setMsg(getResources().getString(R.string.htl_eques_delete_alarm));
        openLockDialog.setPositiveButton(getResources().getString(R.string.htl_eques_ensure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCheckAll and isChooseDate choose between three paths: all rows of the filtered
                // day, every alarm of the device, or only the selected rows.
                if (isCheckAll) {
                    EquesHelper equesHelper = EquesHelper.getHelper(HutlonEquesAlarmInfoActivity.this);

                    // Filtered day with all rows selected: deletes each selected time locally and
                    // collects the service ids.
                    if (isChooseDate){
                        final String[] aids = new String[deleteList.size()];
                        for (int i = 0; i < deleteList.size(); i++) {
                            equesHelper.deleteEquesAlarmInfoByTime(deleteList.get(i), bid);
                            // Pairs deleteList entry i with list row i, which matches when
                            // deleteList was filled in list order by the select-all checkbox.
                            aids[i] = equesAlarmInfoList.get(i).getAid();
                            try {
                                Thread.sleep(4);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            FileUtil.delFile(equesAlarmInfoList.get(i).getPath());
                        }
                        // The service gets the collected ids and 0 here, just as in the
                        // partial-selection branch.
                        icvss.equesDelAlarmMessage(bid,aids,0);
                        alarmInfoLv.slideBack();
                        deleteList.clear();
                        isCheckAll = false;
                        isChooseDateResult();
                    }else {
                        // Everything for the device: the stored rows, the device's alarm folder,
                        // and a service call with null ids and 2. Then init reloads.
                        equesHelper.deleteAllEquesAlarmInfoByTime(bid);
                        FileUtil.RecursionDeleteFile(new File(FileUtil.getPath("alarm",bid)));
                        icvss.equesDelAlarmMessage(bid,null,2);
                        init();
                    }
                } else {
                    // Partial selection: finds each selected time's row to get its service id and
                    // delete its file, then deletes the stored rows in one bulk call.
                    if (deleteList.size()>0){
                        final EquesHelper equesHelper = EquesHelper.getHelper(HutlonEquesAlarmInfoActivity.this);
                        final String[] aids = new String[deleteList.size()];
                        for (int i = 0; i < deleteList.size(); i++) {
                            for (int j = 0; j < equesAlarmInfoList.size(); j++) {
                                if (deleteList.get(i).equals(equesAlarmInfoList.get(j).getTime())) {
                                    aids[i] = equesAlarmInfoList.get(j).getAid();
                                    try {
                                        Thread.sleep(4);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    FileUtil.delFile(equesAlarmInfoList.get(j).getPath());
                                    break;
                                }
                            }
                        }
                        // The stored rows are removed by time keys after the loop, so a selected
                        // time with no matching row is still passed to the bulk delete.
                        equesHelper.deleteEquesAlarmInfoByTimes(deleteList, bid);
                        icvss.equesDelAlarmMessage(bid,aids,0);
                        alarmInfoLv.slideBack();
                        deleteList.clear();
                        isChooseDateResult();
                    }
                }

                // Closes the dialog on every branch, including when nothing was selected.
                openLockDialog.dismiss();
            }
        });
        openLockDialog.setNegativeButton(getResources().getString(R.string.htl_eques_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLockDialog.dismiss();
            }
        });
        openLockDialog.show();
    }

    /**
     * Turns mFilterCalendar into the start and end of its calendar day, queries the stored alarms
     * in that range and shows them.
     */
    private void doFilter() {
        Calendar startTimeC = new GregorianCalendar();
        startTimeC.setTime(mFilterCalendar.getTime());
        // Calendar.HOUR is the 12-hour field, so on a PM calendar HOUR 0 means noon. The PM branch
        // subtracts 12 hours: a pick of 15:20 gives 12:00:00.000, and minus 12 h gives midnight of
        // the same day.
        startTimeC.set(Calendar.HOUR, 0);
        startTimeC.set(Calendar.MINUTE, 0);
        startTimeC.set(Calendar.SECOND, 0);
        startTimeC.set(Calendar.MILLISECOND, 0);

        System.out.println(mFilterCalendar.get(Calendar.AM_PM));
        if (mFilterCalendar.get(Calendar.AM_PM) == Calendar.PM) {
            startTime = String.valueOf(startTimeC.getTimeInMillis() - 60 * 60 * 1000 * 12);
        } else if (mFilterCalendar.get(Calendar.AM_PM) == Calendar.AM) {
            startTime = String.valueOf(startTimeC.getTimeInMillis());
        }
        // Leniency lets HOUR 23 run past noon: on an AM calendar it gives 23:59:59.999 of the same
        // day. On a PM calendar it gives 11:59:59.999 of the next day, and the 12-hour subtraction
        // below brings that back to 23:59:59.999.
        startTimeC.set(Calendar.HOUR, 23);
        startTimeC.set(Calendar.MINUTE, 59);
        startTimeC.set(Calendar.SECOND, 59);
        startTimeC.set(Calendar.MILLISECOND, 999);

        if (mFilterCalendar.get(Calendar.AM_PM) == Calendar.PM) {
            stopTime = String.valueOf(startTimeC.getTimeInMillis() - 60 * 60 * 1000 * 12);
        } else if (mFilterCalendar.get(Calendar.AM_PM) == Calendar.AM) {
            stopTime = String.valueOf(startTimeC.getTimeInMillis());
        }
        Log.e("52000","  stopTime==stopTime"+TimeUtils.getFormatTimeStr("yyyy-MM-dd    HH:mm",Long.valueOf(stopTime)));


        EquesHelper equesHelper = EquesHelper.getHelper(this);
        // 根据时间拿到数据
        if (!StringUtils.isEmpty(bid)){
            String formatTimeStr = TimeUtils.getFormatTimeStr("yyyy-MM-dd", mFilterCalendar.getTimeInMillis());
            // The result is re-sorted in the entries' natural order before it replaces the list.
            List<EquesAlarmInfo> equesGuestLogs = equesHelper.queryEquesAlarmInfoByDate(bid,startTime,stopTime);
            if (equesGuestLogs.size() > 0){
                Collections.sort(equesGuestLogs);
                equesAlarmInfoList.clear();
                equesAlarmInfoList.addAll(equesGuestLogs);
                equesAlarmInfoAdapter.notifyDataSetChanged();
                // The filter counts as active only when the day has rows. An empty day clears the
                // list but leaves isChooseDate as it was.
                isChooseDate = true;
                Log.e("52000","查到数据了");
            }else {
                // With no rows on that day the list is emptied and a "no more data" toast is
                // shown.
                equesAlarmInfoList.clear();
                equesAlarmInfoAdapter.notifyDataSetChanged();
                Toast.makeText(this,getResources().getString(R.string.htl_eques_no_more_data),Toast.LENGTH_SHORT).show();

            }
        }else {
            Log.e("52000","bid是空的");
        }
    }
    // 判断当前是否是筛选之后
    private void isChooseDateResult(){
        // Used after delete or mark-read: reloads the filtered day's rows if a filter is active,
        // otherwise does a full reload through init, which also sends a new service request.
        if (isChooseDate){
            List<EquesAlarmInfo> equesGuestLogs = EquesHelper.getHelper(this).queryEquesAlarmInfoByDate(bid,startTime,stopTime);
            if (equesGuestLogs.size() > 0){
                Collections.sort(equesGuestLogs);
                equesAlarmInfoList.clear();
                equesAlarmInfoList.addAll(equesGuestLogs);
                equesAlarmInfoAdapter.notifyDataSetChanged();
            } else {
                equesAlarmInfoList.clear();
                equesAlarmInfoAdapter.notifyDataSetChanged();
            }
        }else {
            init();
        }

    }
    /**
     * Opens the day picker on mFilterCalendar. Picking a day filters the list, and a null result
     * clears the filter.
     */
    private void showChoseTime() {
        final DateDialogPicker dialog = new DateDialogPicker(this);
        dialog.setCalendar(mFilterCalendar, Calendar.DAY_OF_MONTH, new DateDialogPicker.OnDateSelectListener() {
            @Override
            public void onSelect(Calendar calendar) {
                // A null calendar resets the filter to today, empties mCurFilterDate, reloads
                // everything and shows the "all" label.
                if (calendar == null) {
                    mFilterCalendar.setTimeInMillis(System.currentTimeMillis());
                    mCurFilterDate = "";
                    init();
                    AlarmInfoDate.setText(getResources().getString(R.string.rf_light_all));
                } else {
                    // Copies the chosen day into mFilterCalendar before doFilter, because doFilter
                    // reads only that field.
                    mFilterCalendar.setTime(calendar.getTime());
                    final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    mCurFilterDate = format.format(calendar.getTime());
                    TimeUtils.getFormatTimeStr("  HH:mm",mFilterCalendar.getTimeInMillis());
                    AlarmInfoDate.setText(TimeUtils.getFormatTimeStr("yyyy-MM-dd",mFilterCalendar.getTimeInMillis()));

                    doFilter();
                }
            }
        });
        dialog.show();
    }

    /**
     * Full reload: clears the filter and both lists, shows stored rows, asks the service for newer
     * ones and sets the swipe-delete handler. onResume calls it on each resume.
     */
    private void init() {
        isChooseDate = false;
        newEquesAlarmInfoList.clear();
        equesAlarmInfoList.clear();
        // Stored rows go in first, so they show before any service reply arrives.
        getLocalLogData();
        EquesHelper equesHelper = EquesHelper.getHelper(this);
        if (ICVSSUserModule.getInstance(null).getIcvss() != null) {
            // With no stored alarms the request starts from time 0; otherwise it uses the newest
            // stored time plus 1000, 0 and a count of 1000.
            if ("".equals((equesHelper.getMaxAlarmInfoTime(bid))) || equesHelper.getMaxAlarmInfoTime(bid) == null) {
                ICVSSUserModule.getInstance(null).getIcvss().equesGetAlarmMessageList(bid, 0, 0, 1000);
            } else {
                ICVSSUserModule.getInstance(null).getIcvss().equesGetAlarmMessageList(bid, Long.parseLong(equesHelper.getMaxAlarmInfoTime(bid)) + 1000, 0, 1000);
            }
        }

        // Swipe-delete for a single row. The listener is replaced on each init call, so only one
        // handler is active.
        equesAlarmInfoAdapter.setRemoveListener(new EquesAlarmInfoAdapter.OnRemoveListener() {
            @Override
            public void onRemoveItem(int pos) {
                // Works only outside edit mode. It deletes the row on the service, in storage and
                // on disk, then removes it from the list and closes the slid row.
                if (!isDelete) {
                    String[] aidArr = {equesAlarmInfoList.get(pos).getAid()};
                    ICVSSUserModule.getInstance(null).getIcvss().equesDelAlarmMessage(bid,aidArr,0);
                    delPosition = pos;
                    EquesHelper.getHelper(HutlonEquesAlarmInfoActivity.this).deleteEquesAlarmInfoByTime(equesAlarmInfoList.get(delPosition).getTime(), bid);
                    FileUtil.delFile(equesAlarmInfoList.get(delPosition).getPath());
                    equesAlarmInfoList.remove(delPosition);//从集合中移除
                    equesAlarmInfoAdapter.notifyDataSetChanged();
                    alarmInfoLv.slideBack();//自动缩回
                    delPosition = -1;

                }
            }
        });
    }

    /**
     * EventBus registration here is paired with unregister in onPause. Registering twice without
     * unregistering would make EventBus throw, so the two must stay matched.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // init runs before the EventBus registration and before isLoadAlarmInfo is set, so an
        // answer that arrives during init is not applied.
        init();
        EventBus.getDefault().register(this);
        isLoadAlarmInfo = true;
        // A new Timer is created on each resume because onPause cancels the old one, and a
        // cancelled Timer cannot take new tasks. The task fires once after 8000 ms unless
        // getLogData cancels it first.
        videotimer = new Timer();
        videotask = new RequestTimerTask();
        videotimer.schedule(videotask, 8000);
    }

    /**
     * Stops applying fetched data and drops unsaved fetched rows, then cancels the pending
     * timeout.
     */
    @Override
    protected void onPause() {
        newEquesAlarmInfoList.clear();
        isLoadAlarmInfo = false;
        EventBus.getDefault().unregister(this);
        super.onPause();
        if (videotask != null) {
            videotask.cancel();
        }
        if (videotimer != null) {
            videotimer.cancel();
        }

    }

    /**
     * Listens for two actions: alarm pages and delete results. On API 33 and later it registers as
     * not exported; earlier versions require the sender to hold Constant.BROADCAST_PERMISSION.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.hutlon.eques.ALARM_INFO_ACTION");
        intentFilter.addAction("com.hutlon.eques.DELETE_ALARMINFO_ACTION");
        // TIRAMISU is API 33, the level from which the exported flag is passed in
        // registerReceiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(alarmInfoReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(alarmInfoReceiver, intentFilter, Constant.BROADCAST_PERMISSION, null);
        }
    }

    /**
     * Receives alarm JSON in the "activity_alarminfo_extra" extra, and delete results as an int
     * "code".
     */
    private class AlarmInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The entity is always stored, but it is turned into rows only while the activity is
            // resumed.
            if (intent.getAction().equals("com.hutlon.eques.ALARM_INFO_ACTION")) {
                String alarmJsonString = intent.getStringExtra("activity_alarminfo_extra");
                equesAlarmInfoJsonEntity = JSON.parseObject(alarmJsonString, EquesAlarmInfoJsonEntity.class);
                if (isLoadAlarmInfo) {
                    getLogData();
                }
            } else if (intent.getAction().equals("com.hutlon.eques.DELETE_ALARMINFO_ACTION")) {
                int code = intent.getIntExtra("code", 0);

                // A code of 4000 shows the success toast; any other value, or a missing code (read
                // as 0), shows the failure toast.
                if (code == 4000) {

                    Toast.makeText(HutlonEquesAlarmInfoActivity.this, getResources().getString(R.string.htl_eques_delete_sucessfully), Toast.LENGTH_LONG).show();
                } else {

                    Toast.makeText(HutlonEquesAlarmInfoActivity.this, getResources().getString(R.string.htl_eques_delete_fail), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Smallest alarm time seen in any fetched page. The next page request uses it plus 1000, and
     * it is kept across calls.
     */
    private long time = Long.MAX_VALUE;
    /**
     * Set in onCreate from the newest stored time and used as the first argument of follow-up page
     * requests; it stays 0 when nothing is stored.
     */
    private long firstTime = 0;
    int x = 0;

    /**
     * Turns the last parsed entity into rows. It skips alarms that are already stored or already
     * pending, and it keeps paging until a page's max is below 100, then saves all pending rows at
     * once.
     */
    private void getLogData() {
        EquesHelper equesHelper = EquesHelper.getHelper(this);

        // Without an entity or alarms nothing is added, but the empty-view check at the end still
        // runs.
        if (equesAlarmInfoJsonEntity != null && equesAlarmInfoJsonEntity.getAlarms() != null) {
            // A received page means the service answered, so the loading timeout is cancelled.
            if (videotask != null) {
                videotask.cancel();
            }
            if (videotimer != null) {
                videotimer.cancel();
            }

            LogUtils.json("equesAlarmInfoJsonEntity", equesAlarmInfoJsonEntity);
            for (int i = 0; i < equesAlarmInfoJsonEntity.getAlarms().size(); i++) {
                EquesAlarmInfo equesLogInfo = new EquesAlarmInfo();

                // The minimum is updated before the pvid check, so alarms skipped for having no
                // pvid still move the paging point.
                if (equesAlarmInfoJsonEntity.getAlarms().get(i).getTime() < time) {
                    time = equesAlarmInfoJsonEntity.getAlarms().get(i).getTime();
                }
                // Alarms without pvid ids are not shown or saved.
                if (equesAlarmInfoJsonEntity.getAlarms().get(i).getPvid() == null) {
                    Log.e("520000", "getPvid是空的");
                } else {
                    String url = equesAlarmInfoJsonEntity.getAlarms().get(i).getPvid().get(0);
                    URL thumbnailPicUrl = ICVSSUserModule.getInstance(null).getIcvss().equesGetThumbUrl(url, bid);
                    LogUtils.d("thumbnailPicUrl", thumbnailPicUrl);
                    // This local time shadows the field, so the field keeps the page minimum while
                    // this value is the alarm's own time.
                    long time = equesAlarmInfoJsonEntity.getAlarms().get(i).getTime();


                    String guestTime = TimeUtils.getFormatTimeStr("yyyy-MM-dd HH:mm:ss", time);

                    equesLogInfo.setAid(equesAlarmInfoJsonEntity.getAlarms().get(i).getAid());
                    equesLogInfo.setBid(equesAlarmInfoJsonEntity.getAlarms().get(i).getBid());
                    equesLogInfo.setFid(equesAlarmInfoJsonEntity.getAlarms().get(i).getFid().get(0));
                    equesLogInfo.setPvid(equesAlarmInfoJsonEntity.getAlarms().get(i).getPvid().get(0));
                    equesLogInfo.setTime(equesAlarmInfoJsonEntity.getAlarms().get(i).getTime()+"");
                    if (thumbnailPicUrl != null) {
                        equesLogInfo.setThumbnail_url(thumbnailPicUrl.toString());
                    }
                    // Path, url and name are "*" until the media is fetched; delete paths pass
                    // getPath to FileUtil.delFile as it is stored.
                    equesLogInfo.setThumbnail_path("*");

                    equesLogInfo.setPath("*");
                    equesLogInfo.setUrl("*");
                    equesLogInfo.setDate(guestTime);
                    equesLogInfo.setName("*");
                    // New alarms are stored with scan state "1"; opening or marking one read
                    // changes it to "0".
                    equesLogInfo.setIsScan("1");
                    equesLogInfo.setType(equesAlarmInfoJsonEntity.getAlarms().get(i).getType()+"");

                    // An alarm already stored, or already fetched and waiting to be saved, under
                    // the same time is skipped. This keeps overlapping pages and refreshes from
                    // adding duplicates.
                    int isExistEquesAlarmInfoByTime = equesHelper.isExistEquesAlarmInfoByTime(time+"", bid);
                    if (isExistEquesAlarmInfoByTime > 0 || isPendingAlarmTime(equesLogInfo.getTime())){
                        Log.e("hao","zxczxczxhao"+isExistEquesAlarmInfoByTime+"***"+time+"***"+equesHelper.getMaxAlarmInfoTime(bid));
                    }else {
                        newEquesAlarmInfoList.add(equesLogInfo);
                        equesAlarmInfoList.add(equesLogInfo);
                    }
                }

            }
            // Sorting is done after all additions, so the list order does not depend on the order
            // of the page.
            Collections.sort(equesAlarmInfoList);
            equesAlarmInfoAdapter.setData(equesAlarmInfoList);
            // A max of 100 or more asks for the next page on a background thread. That reply comes
            // back through the receiver or EventBus into this method again, and pending rows are
            // not saved until the last page.
            if (equesAlarmInfoJsonEntity.getMax() >= 100) {
                x++;
                new Thread() {
                    @Override
                    public void run() {
                        // The next page uses firstTime and the smallest time so far plus 1000,
                        // with a count of 1000.
                        ICVSSUserModule.getInstance(null).getIcvss().equesGetAlarmMessageList(bid, firstTime, (time + 1000), 1000);
                    }
                }.start();


            } else {
                // Last page: hides the loader, redraws the list, and saves and clears the rows
                // gathered from every page of this run.
                AlarmInfoLoading.setVisibility(View.GONE);
                equesAlarmInfoAdapter.notifyDataSetChanged();
                // 刷新数据的时候也需要保存 新增的数据
                if (newEquesAlarmInfoList.size() > 0) {
                    equesHelper.saveEquesAlarmInfos(newEquesAlarmInfoList);
                    newEquesAlarmInfoList.clear();
                }
            }
        }

        // Shows the "no alarms" view whenever the list is empty, whether or not this call added
        // anything.
        if (equesAlarmInfoList.size() <= 0) {
            rl_history_set_empty.setVisibility(View.VISIBLE);
            AlarmInfoEmptyTt.setText(getResources().getString(R.string.htl_no_warn));
        } else {
            rl_history_set_empty.setVisibility(View.GONE);
            Log.e("5200", equesAlarmInfoList.size() + "");
        }
    }

    /**
     * Tells whether a fetched row with this time is waiting to be saved. For example, if pending
     * rows have times "100" and "200", "200" returns true, and a null time always returns false.
     */
    private boolean isPendingAlarmTime(String alarmTime) {
        for (EquesAlarmInfo info : newEquesAlarmInfoList) {
            if (alarmTime != null && alarmTime.equals(info.getTime())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the device's stored alarms to the list, sorted, and gives it to the adapter; when
     * nothing is stored the adapter keeps its earlier data.
     */
    private void getLocalLogData() {
        List<EquesAlarmInfo> equesGuestLogs = EquesHelper.getHelper(this).getEquesAlarmInfo(bid);
        if (equesGuestLogs.size() > 0) {
            equesAlarmInfoList.addAll(equesGuestLogs);
            Collections.sort(equesAlarmInfoList);
            LogUtils.json("equesAlarmInfoList", equesAlarmInfoList);
            equesAlarmInfoAdapter.setData(equesAlarmInfoList);
        }

    }

    /**
     * Unregisters the receiver that onCreate registered, which keeps the two calls paired.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(alarmInfoReceiver);
        super.onDestroy();
    }

    /**
     * Switches pull-to-refresh off while a row is sliding, so the two gestures do not both
     * respond.
     */
    @Override
    public void onSlewedDeleteStopPtr() {
        ptrFrameLayout.setEnabled(false);
    }

    /**
     * Switches pull-to-refresh back on when the slide ends.
     */
    @Override
    public void onSlewedDeletePtr() {
        ptrFrameLayout.setEnabled(true);
    }

    /**
     * Second way alarm pages arrive, with the same effect as the ALARM_INFO broadcast. It runs on
     * the main thread, so getLogData can update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HutLonEquesAlarmEvent.EventDoobell event) {
        String json = event.getPos();

        // Blank payloads are ignored and leave the previous entity unchanged.
        if (!StringUtils.isEmpty(json)) {
            equesAlarmInfoJsonEntity = JSON.parseObject(json, EquesAlarmInfoJsonEntity.class);

            if (isLoadAlarmInfo) {
                getLogData();
            }
        }

    }

    /**
     * Created in onResume and cancelled in onPause or when the first page arrives.
     */
    Timer videotimer;
    private RequestTimerTask videotask;


    // 加载超时后通知 timeHandler 给出提示
    class RequestTimerTask extends TimerTask {
        /**
         * Runs on the Timer's thread and only posts message 1, so the views are changed on the
         * main thread in timeHandler.
         */
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            timeHandler.sendMessage(message);
        }
    }

    /**
     * Created during activity construction on the main thread, so it handles messages on the main
     * looper. On a timeout it hides the loader and shows the loading prompt.
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Log.e("5222", "xxxxxxxxxxxxxxxxx1==unReadNum");


                AlarmInfoLoading.setVisibility( View.GONE);
                Toast.makeText(HutlonEquesAlarmInfoActivity.this, R.string.htl_eques_loaing_prompt, Toast.LENGTH_SHORT).show();
                // Cancels only the task. The Timer itself is cancelled later in onPause or
                // getLogData.
                if (videotask != null) {
                    videotask.cancel();
                }
            }
        }
    };
}
