/*
 * Runs a network diagnostic screen: after a 1.5 s delay it classifies the phone's connection,
 * lists LAN devices when on Wi-Fi, then checks a list of server hosts one at a time by resolving
 * each one and echo-testing every resolved address to get a loss rate. Control moves through
 * callbacks in a chain: startCheckNetwork, handleNetworkWiFi or gotoCheckServerAccess,
 * nextcheckSpecialHost, checkSpecialHost, checkDomainName, then back to nextcheckSpecialHost. This
 * repeats until the host list runs out, and then the average loss and the number of distinct
 * resolved addresses choose the final state. Result rows build up in mDataSouce, and several steps
 * rewrite earlier rows by counting back from the end, so the order in which rows are added
 * matters. Tapping the state text resets all counters and starts the whole run again.
 */
package com.galmevo.airplug.detect;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.devtype.WuDev;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 *<p>检测网络页面</p>
 * */
public class DetectActivity extends BaseActivity {
    private ListView mLvContent = null;
    /**
     * Five status texts indexed by mCurStep: 0 detecting, 1 loss test, 2 normal, 3 limited, 4 no
     * network, in the order initData builds them.
     */
    private String[] mDetectStates = null;
    private int mCurStep = 0;//用于标记当前执行到哪一步的检测

    /**
     * Distinct addresses resolved across all hosts; having more than one is one of the two
     * conditions for a normal result.
     */
    private Set<String> mDomainSets = new HashSet<>();

    /**
     * Rows shown in the list; updateLastItem edits them by their offset from the end.
     */
    private List<DetectResult> mDataSouce = null;
    private DetectResultAdapter mAdapter = null;

    /**
     * Host names to check, in order; mCurDetectStep is the index of the next host to take from
     * this array.
     */
    private String[] mDetectICE = null;
    private int mCurDetectStep = 0;

    private DetectLogHelper mDetectLogFileHelper = null;
    /**
     * Sum of the per-host loss rates, later divided by echoServerCount; hosts whose name fails to
     * resolve add to neither value.
     */
    private float avgLostPktRate = 0.0F;
    private int echoServerCount = 0;

    private TextView mTxtState = null;
    private ImageView mImgvRound = null;
    private RotateAnimation rotateAnimation = null;
    /**
     * Cleared in onDestroy so that late callbacks stop moving on to the next host.
     */
    private boolean isRunChcek = true;
    /**
     * Number of addresses of the current host whose echo test has finished.
     */
    private int mCurEchoFinishCount = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detect);
        // Must run before startCheckNetwork, which reads mDetectStates, the adapter, the host
        // array and the log helper.
        initData();
        setTitle(getString(R.string.detect_network_state));
        EchoDomainDetectHelper.getInstance().refreshDomainName();
        startCheckNetwork();
    }

    /**添加内容到界面上*/
    private void addContentToListViw(DetectResult dr) {
        // Rows with an empty main description are dropped; otherwise the row is appended and the
        // list scrolls.
        if (dr != null && !TextUtils.isEmpty(dr.mainDesc)) {
            mDataSouce.add(dr);
            mAdapter.notifyDataSetChanged();
            mLvContent.setSelection(mLvContent.getBottom());
        }
    }

    /**从新开始检测时需要初始化一些数据*/
    private void resetValue() {
        // Clears all per-run state so that a restart does not mix in sums, addresses or rows from
        // an earlier run, and starts the host walk from index 0 again.
        mCurStep = 0;
        mDomainSets.clear();
        avgLostPktRate = 0.0F;
        echoServerCount = 0;
        mDataSouce.clear();
        mAdapter.notifyDataSetChanged();
        mCurDetectStep = 0;
        isRunChcek = true;
    }

    private void startCheckNetwork() {
        resetValue();
        // Step 0 shows the "detecting" text while the first delay runs.
        mTxtState.setText(mDetectStates[mCurStep]);
        // 播放网络加载的动画
        mImgvRound.startAnimation(rotateAnimation);
        mImgvRound.setClickable(true);
        mImgvRound.setFocusable(true);
        mTxtState.setClickable(false);
        // 获取手机的网络类型，可以是wifi、移动网络或者没有网络
        final EchoDomainDetectHelper.NetType netType = EchoDomainDetectHelper.getInstance().getNetType(this);
        // 延迟1.5s执行
        mTxtState.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                mDetectLogFileHelper.append("Detect the current network type :" + netType);
                // 如果是移动网络：添加网络为GPRS到ListView
                if (netType == EchoDomainDetectHelper.NetType.MOBILE) {
                    addContentToListViw(DetectResult.buildOnlyTextItem(getString(R.string.detect_current_state), getString(R.string.detect_net_state_gprs)));
                    // 开始检测服务器网络的可达性
                    gotoCheckServerAccess();
                } else if (netType == EchoDomainDetectHelper.NetType.WIFI) {//如果是wifi，添加WiFi到ListView
                    addContentToListViw(DetectResult.buildOnlyTextItem(getString(R.string.detect_current_state), getString(R.string.detect_net_state_wifi)));
                    handleNetworkWiFi();//扫描到局域网内的设备，然后进行服务器网络的可达性检测
                } else { // 没有网络
                    addContentToListViw(DetectResult.buildOnlyTextItem(getString(R.string.detect_current_state), getString(R.string.detect_net_state_none)));
                    gotoNetworkNone();
                }
            }
        }, 1500L);
    }

    /**
     <p>扫描到局域网内的设备，然后进行服务器网络的可达性检测</p>
     * */
    private void handleNetworkWiFi() {
        // 扫描网络：得到当前扫描到的局域网内的设备
        LanDevInfo[] lanDevInfoList = CLib.ClGetProbeList();
        // 判断扫描到的局域网的设备数量
        if (lanDevInfoList != null && lanDevInfoList.length > 0) {
            // The count row includes every probed device, while the per-device rows below list
            // only the valid ones.
            addContentToListViw(DetectResult.buildOnlyTextItem(getString(R.string.detect_lan_dev_num), String.valueOf(lanDevInfoList.length)));
            mDetectLogFileHelper.append("There is " + lanDevInfoList.length + " the scanning LAN device.");
            //遍历所有扫描到的局域网设备
            for (LanDevInfo devInfo : lanDevInfoList) {
                // Only devices in master or independent run mode get their own row.
                if (checkLanDevValid(devInfo)) {
                    StringBuilder sb = new StringBuilder();
                    String chs_name = WuDev.getDeviceName(devInfo.dev_type, devInfo.ext_type);
                    if (TextUtils.isEmpty(chs_name))
                        chs_name = getString(R.string.detect_dev_unkonw);
                    // Builds a label like "Name[0x1A,0x03]"; the byte cast keeps only the low 8
                    // bits of each type.
                    sb.append(chs_name).append("[").append("0x").append(getHexStr((byte) devInfo.dev_type)).append(",").append("0x").append(getHexStr((byte) devInfo.ext_type)).append("]");
                    addContentToListViw(DetectResult.buildOnlyTextItem(sb.toString(), String.valueOf(devInfo.dev_sn)));
                    mDetectLogFileHelper.append("Current scanning LAN device:" + sb.toString() + " ,SN:" + devInfo.dev_sn);
                }
            }
        } else {
            // 无局域网设备
            addContentToListViw(DetectResult.buildOnlyTextItem(getString(R.string.detect_lan_dev_num), getString(R.string.detect_lan_dev_none)));
            mDetectLogFileHelper.append("There is no the scanning LAN device.");
        }
        // 接着开始进行服务器网络的可达性检测
        gotoCheckServerAccess();
    }

    /** 获取两位16进制字符串*/
    private String getHexStr(byte b) {
        // Masks to 0..255 and pads to two digits: a byte of -1 gives "FF", and 10 gives "0A".
        int value = b & 0xFF;
        if (value <= 0x0F) {
            return "0" + Integer.toHexString(value).toUpperCase(Locale.getDefault());
        }
        return Integer.toHexString(value).toUpperCase(Locale.getDefault());
    }

    /** 检查LAN设备的有效性（主设备或独立设备）*/
    private boolean checkLanDevValid(LanDevInfo devInfo) {
        return devInfo.dev_run_mode == DevInfo.DR_MODE_MASTER || devInfo.dev_run_mode == DevInfo.DR_MODE_INDPD;
    }

    /**更新倒数第beforCount条内容*/
    private void updateLastItem(int beforCount, DetectResult dr) {
        if(dr == null)
            return;
        // A beforCount of 1 means the last row; with 5 rows and a beforCount of 3 the index is 2.
        // If there are fewer rows, nothing changes.
        int index = mDataSouce.size() - beforCount;
        if(index >= 0){
            // The existing row object is changed in place, so the adapter keeps the same list
            // entries.
            DetectResult curDR = mDataSouce.get(index);
            curDR.checkState = dr.checkState;
            curDR.itemStyle = dr.itemStyle;
            curDR.mainDesc = dr.mainDesc;
            curDR.progressDesc = dr.progressDesc;
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
        检查指定的服务器
     * */
    private void checkSpecialHost(final String host){
        //添加界面内容
        addContentToListViw(DetectResult.buildOnlyStateItem(EchoDomainDetectHelper.getInstance().getHostName(host),true));

        EchoDomainDetectHelper.getInstance().parseDomainName(host, new EchoDomainDetectHelper.onEchoDomainCallback<String[]>(){
            @Override
            public void onResult(final boolean isSuccess, final String url, final String[] description,int proc) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // Success needs the reply to name this same host and to return at least
                        // one address; anything else counts as a failure.
                        if(host.equals(url) && description != null && description.length > 0){
                            //更新界面
                            addContentToListViw(DetectResult.buildOnlyTextItem(getString(R.string.detect_parse_domain_name), getString(R.string.detect_domain_success)));
                            mDetectLogFileHelper.append("Parse domain name[" + url + "] successfully:" + Arrays.toString(description));
                            mDomainSets.addAll(Arrays.asList(description));
                            //进行域名检测
                            checkDomainName(host,description);
                            return;
                        }
                        //更新界面
                        addContentToListViw(DetectResult.buildOnlyTextItem(getString(R.string.detect_parse_domain_name),getString(R.string.detect_domain_fail)));
                        mDetectLogFileHelper.append("Parse domain name[" + url + "] failed.");
                        // After the failure row is added, the host row is two back and is marked
                        // with the worst rating.
                        updateLastItem(2,DetectResult.buildOnlyTextItem(EchoDomainDetectHelper.getInstance().getHostName(host),getString(R.string.detect_badest)));
                        //检测下一个服务器
                        nextcheckSpecialHost();
                    }
                });

            }
        });
    }

    /** 更新当前检测到的服务器*/
    private void updateCurrentServer(String hostName,float lostRate){
        hostName = EchoDomainDetectHelper.getInstance().getHostName(hostName);
        // Thresholds: below 10 is the best rating, then below 30, 60, 80, and anything else is the
        // worst; 25.0 gets the second-best rating.
        if(lostRate < 10.0F){
            updateLastItem(3,DetectResult.buildOnlyTextItem(hostName, getString(R.string.detect_bestest)));
        }else if(lostRate < 30.0F){
            updateLastItem(3,DetectResult.buildOnlyTextItem(hostName,getString(R.string.detect_best)));
        }else if(lostRate < 60.0F){
            updateLastItem(3,DetectResult.buildOnlyTextItem(hostName,getString(R.string.detect_center)));
        }else if(lostRate < 80.0F){
            updateLastItem(3,DetectResult.buildOnlyTextItem(hostName,getString(R.string.detect_bad)));
        }else{
            updateLastItem(3,DetectResult.buildOnlyTextItem(hostName, getString(R.string.detect_badest)));
        }
    }

    /**
        检测域名：对解析得到的所有地址进行Echo检测，全部结束后计算丢包率，更新当前服务器的结果，并检测下一个服务器
     * */
    private void checkDomainName(final String hostName, String[] hosts){


        // The counter is shared by all hosts, so it is reset before each host's addresses are
        // tested.
        mCurEchoFinishCount = 0;

        // The progress total is 60 times the number of addresses, so two addresses show "0/120".
        final int totalSize = 60 * hosts.length;

        addContentToListViw(DetectResult.buildOnlyTextItem(getString(R.string.detect_lost_rate_network), "0" + "/" + totalSize));

        mDetectLogFileHelper.append("Prepare to ECHO Server:" + Arrays.toString(hosts));
        //获取域名成功，检测域名
        EchoDomainDetectHelper.onEchoDomainCallback<String> callback = new EchoDomainDetectHelper.onEchoDomainCallback<String>() {

            @Override
            public void onResult(boolean isSuccess, final String url,final String description,final int proc) {

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        //proc为Integer.MIN_VALUE，表示该地址的检测结束
                        if(proc == Integer.MIN_VALUE){
                            mCurEchoFinishCount ++;

                        }else{//更新界面
                            updateLastItem(1,DetectResult.buildOnlyTextItem(getString(R.string.detect_lost_rate_network), proc + "/" + totalSize));
                        }

                        // Once every address has finished, the description of the callback that
                        // finished last is read as the reachable percentage.
                        if(mCurEchoFinishCount >= hosts.length){
                            float lostPktRate = (100.0F - Float.valueOf(description));//丢包率
                            mDetectLogFileHelper.append("Finish to ECHO Server,The reachable Rate is " + description + "%");
                            // Rounds to one decimal place: 87.36% reachable gives a loss of 12.64,
                            // then (int)(126.4+0.5)=126, then 12.6.
                            lostPktRate = (int) (lostPktRate * 10 + 0.5f) / 10.0f;//保留一位小数
                            avgLostPktRate += lostPktRate;
                            echoServerCount ++;
                            // A loss of zero shows the text from the detect_lan_dev_none string
                            // instead of "0%".
                            if(lostPktRate > 0){
                                updateLastItem(1,DetectResult.buildOnlyTextItem(
                                        getString(R.string.detect_lost_rate_network),lostPktRate + "%"));
                            }else{
                                updateLastItem(1,DetectResult.buildOnlyTextItem(
                                        getString(R.string.detect_lost_rate_network), getString(R.string.detect_lan_dev_none)));
                            }
                            // The loss row is last, so the host row sits three back, which is
                            // where updateCurrentServer writes its rating.
                            updateCurrentServer(hostName,lostPktRate);
                            nextcheckSpecialHost();
                        }
                    }
                });
            }
        };
        //对所有域名进行检测
        for(int i=0;i<hosts.length;i++){
            EchoParam ep = new EchoParam();
            ep.url = hosts[i];
            mDetectLogFileHelper.append("Start to ECHO Server:" + hosts[i]);
            EchoDomainDetectHelper.getInstance().handleEchoServer(ep, callback);
        }

    }

    /**
        检测下一个服务器：
        如果当前是进行服务器网络可达性检测，则进行下一个服务器的丢包检测
     * * */
    private void nextcheckSpecialHost(){
        // Stops the chain once the activity has been destroyed.
        if(!isRunChcek){
            return;
        }
        if(mCurDetectStep >= 0 && mCurDetectStep < mDetectICE.length){
            //获取当前需要检测的服务器的域名
            final String host = mDetectICE[mCurDetectStep++];
            mDetectLogFileHelper.append("Start to Check the Server of " + host + ".");
            //检测指定服务器
            checkSpecialHost(host);
        }else{//如果已经把所有服务器检测完成，则计算一下当前网络的平均丢包率
            mDetectLogFileHelper.append("Curent domain name :" + mDomainSets.toString());
            // If no host reached the echo stage, this is 0/0 and gives NaN. In that case
            // mDomainSets is also empty, so the result is "limited".
            avgLostPktRate = avgLostPktRate / (float)echoServerCount;
            //测到的域名数量大于1，并且平均丢包率不大于40%，说明网络正常。否则说明网络受限
            if(mDomainSets.size() > 1 && !(avgLostPktRate > 40.0f)){
                gotoNetworkNormal(); //正常网络
            }else{
                gotoNetworkLimit(avgLostPktRate);//受限网络
            }
        }
    }

    /**
     * 开始检测服务器网络的可达性：依次对每个服务器进行域名解析，解析成功后对返回的地址进行丢包检测
     * */
    private void gotoCheckServerAccess(){
        //表示进行服务器网络可达性检测
        mCurStep = 1;
        // Step 1 shows the loss-test text.
        mTxtState.setText(mDetectStates[mCurStep]);
        // Cleared again so that only addresses resolved in this pass are counted.
        mDomainSets.clear();
        mDetectLogFileHelper.append("Now,goto Check the Server reachable.");
        //检测下一个服务器
        nextcheckSpecialHost();
    }

    private void gotoNetworkNone(){
        mCurStep = 4;
        // Step 4 is the no-network state, and this run ends without any server checks.
        mTxtState.setText(mDetectStates[mCurStep]);
        //去掉动画效果
        cancelAnimation();
        // Makes the state text clickable again so the user can restart the test.
        mTxtState.setClickable(true);
        mDetectLogFileHelper.append("Finish to check the server reachable,but the network of app is unreachable.");
    }

    private void gotoNetworkLimit(float lostPktRate){
        mCurStep = 3;
        // Step 3 is the limited state.
        mTxtState.setText(mDetectStates[mCurStep]);
        //去掉动画效果
        cancelAnimation();
        mTxtState.setClickable(true);
        mDetectLogFileHelper.append("Finish to check the server reachable,but the average rate of lost is " +lostPktRate);
    }

    private void cancelAnimation(){
        // Cancels whatever animation is attached to the image, if there is one.
        Animation anim = mImgvRound.getAnimation();
        if(anim != null){
            anim.cancel();
        }
    }

    private void gotoNetworkNormal(){
        mCurStep = 2;
        // Step 2 is the normal state; like the other end states, it stops the animation and
        // re-enables restart.
        mTxtState.setText(mDetectStates[mCurStep]);
        //去掉动画效果
        cancelAnimation();
        mTxtState.setClickable(true);
        mDetectLogFileHelper.append("Finish to check the server reachable,the network of app works well.");
    }

    private void initData() {
        // The array order must match the mCurStep values used by the goto methods.
        mDetectStates = new String[] { getString(R.string.detect_network_state), getString(R.string.detect_network_lost_pkt), getString(R.string.detect_network_normal),
                getString(R.string.detect_network_limit), getString(R.string.detect_network_none)};
        mDataSouce = new ArrayList<>();
        mAdapter = new DetectResultAdapter(this, mDataSouce);
        // mLvContent is assigned in initSubView, which must already have run by this point.
        mLvContent.setAdapter(mAdapter);
        mDetectICE = EchoDomainDetectHelper.getInstance().getDomainName();
        // The log helper is shared as an instance and released in onDestroy.
        mDetectLogFileHelper = DetectLogHelper.getInstance(this);
        //打印DEBUG日志
        mDetectLogFileHelper.setDebug(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the flag so that pending echo or resolve callbacks no longer advance to the next
        // host.
        isRunChcek = false;
        // Releases the shared helpers when the screen closes.
        EchoDomainDetectHelper.getInstance().release();
        mDetectLogFileHelper.release();
    }

    @Override
    protected void initSubView() {
        // Binds the three views that every later step writes to.
        mTxtState = (TextView) subFindViewById(R.id.txt_detect_main_state);
        mLvContent = (ListView) subFindViewById(R.id.lv_detect_content);
        mImgvRound = (ImageView) subFindViewById(R.id.imgv_detect_round);

        mTxtState.setText(getString(R.string.detect_start));

        // A full turn about the image centre, repeated forever at a linear speed of 2 s per turn.
        rotateAnimation = new RotateAnimation(0f, 359f, RotateAnimation.RELATIVE_TO_SELF, 0.5F, RotateAnimation.RELATIVE_TO_SELF, 0.5F);
        rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(2000L);

        // startCheckNetwork makes the text unclickable during a run, and each end state makes it
        // clickable again, so a run cannot be restarted halfway through.
        mTxtState.setClickable(true);
        mTxtState.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDetectLogFileHelper.append("Click 'Start' to check netwrok state.");
                // Restarts from a reset state, including a new network-type check and a new 1.5 s
                // delay.
                startCheckNetwork();
            }
        });
    }

}
