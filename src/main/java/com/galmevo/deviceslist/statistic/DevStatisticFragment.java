/*
 * Counts the user's devices by appliance type and shows, for three categories, how many are
 * working, next to a looping water-wave animation. Library events, resume and community changes
 * all go through doRefresh, which counts at once if the last count is more than a second old and
 * otherwise merges bursts into a single delayed count. doCount walks every stored user, counts its
 * master device and, for RF gateways, each slave device, then writes the three texts. onCovered
 * pauses the animation while the panel is hidden.
 */
package com.galmevo.deviceslist.statistic;

import android.os.Handler;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFGWDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.galmevo.airplug.R;
import com.galmevo.deviceslist.BaseCallbackFragment;

import java.util.ArrayList;
import java.util.Locale;

public class DevStatisticFragment extends BaseCallbackFragment {

    // ─> 控件相关
    private TextView mTvSecurityDevStat,
            mTvTempCtrlDevStat,
            mTvMiniAppliDevStat;// 设备状态统计文本

    private CircleWaveView mWaveAnim;// 水波球动画

    // ─> 变量相关
    // 设备库存储的用户信息列表, 切换当前小区时需要重新读取
    private ArrayList<UserInfo> mUserList = new ArrayList<>();
    private StatData mSecurityCnt,// 安防统计数据
            mTempCtrlCnt,// 温控统计数据
            mMiniAppliCnt;// 小家电统计数据

    /**
     * Set right after each count; resetting it to 0 makes the next doRefresh count immediately.
     */
    private long lastRefreshTime;// 记录上一次刷新UI的时间
    private static final int REFRESH_TIME_MIN = 1000;// 两次刷新最小时间间隔
    private static final int REFRESH_TIME_DELAY = 500;// 延时刷新

    // ─> 类常量实例化
    private Handler mHandler = new Handler();
    /**
     * Posted on mHandler, which is bound to the looper of the thread that created the fragment.
     * doRefresh removes any pending copy before posting, so at most one is queued.
     */
    private Runnable mDelayRefreshRunable = new Runnable() {
        @Override
        public void run() {
            doCount();
        }
    };

    public static DevStatisticFragment createNewInstance(){
        return new DevStatisticFragment();
    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_dev_statistic;
    }

    @Override
    protected void initSubView() {
        mTvSecurityDevStat = (TextView) findViewById(R.id.tv_main_list_security_devs_stat);
        mTvTempCtrlDevStat = (TextView) findViewById(R.id.tv_main_list_temp_ctrl_devs);
        mTvMiniAppliDevStat = (TextView) findViewById(R.id.tv_main_list_small_appliances);

        mWaveAnim = (CircleWaveView) findViewById(R.id.cwv_circle_wave);
        // The animation starts as soon as the views are bound; onCovered pauses and resumes it
        // later.
        mWaveAnim.startWaveAnim();
    }

    @Override
    protected void initData() {
        mSecurityCnt = new StatData();
        mTempCtrlCnt = new StatData();
        mMiniAppliCnt = new StatData();
    }

    @Override
    public void onResume() {
        super.onResume();

        // 进去马上刷新UI
        lastRefreshTime = 0;
        // Zeroing the timestamp bypasses the throttle, so the counts are current whenever the
        // fragment is shown.
        doRefresh();
    }

    public void onCovered(boolean isCovered) {
        // 底部统计隐藏时, 停止动画
        if (isCovered) {
            // Stopping the animation ends its per-frame redraws while the statistics are hidden.
            mWaveAnim.stopWaveAnim();
        } else {
            mWaveAnim.startWaveAnim();
        }
    }

    @Override
    public void onCallback(int event, int obj_handle, int err_no) {
        switch (event) {
            // 更新信息
            case CLib.UE_LOGOUT:
            case CLib.UE_LOGIN_OFFLINE:
            case CLib.UE_INFO_MODIFY:
            case CLib.LDPE_DEVICE_CHANGED:
            case CLib.LA_HOME_CHANGED:
            case CLib.LA_HOME_ADDDEV_CHANGED:
                // Only these user, device and home events trigger a recount, and even these go
                // through the throttle; all other events are ignored.
                doRefresh();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCommunityChanged() {
        // 强制刷新
        lastRefreshTime = 0;
        doRefresh();
    }

    /**
     * 刷新UI
     */
    private void doRefresh() {
        // 如果超过1秒没有刷新, 则立刻计算统计更新UI
        if ((System.currentTimeMillis() - lastRefreshTime) > REFRESH_TIME_MIN) {
            // Cancels any queued delayed run, so the immediate count is not followed by a
            // redundant one.
            mHandler.removeCallbacks(mDelayRefreshRunable);
            doCount();
        } else {
            mHandler.removeCallbacks(mDelayRefreshRunable);
            // Example: after a count at 0 ms, events at 300 ms and 600 ms each repost the run, so
            // a single count happens at 1100 ms.
            mHandler.postDelayed(mDelayRefreshRunable, REFRESH_TIME_DELAY);
        }
    }
    /**
     * 计算统计设备
     */
    private void doCount() {
        // The user list is read fresh on every count, so users added or removed since the last
        // count are included.
        mUserList = UserManager.sharedUserManager().getAllUserInfo();
        // 重置统计数据
        mSecurityCnt.reset();
        mTempCtrlCnt.reset();
        mMiniAppliCnt.reset();
        // Users without a master device, or whose device type cannot be resolved, are skipped
        // without being counted.
        for (UserInfo userInfo : mUserList) {
            DevInfo devInfo = userInfo.getMasterDeviceInfo();
            if (devInfo == null) {
                continue;
            }
            //获取每个设备的实例
            WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
            if (dev == null) {
                continue;
            }
            // 如果是 主设备 分别计算统计
            count(dev, devInfo);

            // 如果是网关,获取子设备 分别计算统计
            if (dev instanceof RFGWDev) {
                // A gateway's slave devices are exposed as virtual users. A null result skips to
                // the next top-level user, after the gateway itself has already been counted.
                UserInfo[] cUsers = DevInfo.buildRFSlaveVirtualUserInfos(userInfo);
                if (cUsers == null) {
                    continue;
                }
                for (UserInfo childUserInfo : cUsers) {
                    DevInfo childDevInfo = childUserInfo.getMasterDeviceInfo();
                    if (childDevInfo == null) {
                        continue;
                    }
                    WuDev childDev = ShareData.getDevTypeCallback().getDevTypeClass(childDevInfo);
                    if (childDev == null) {
                        continue;
                    }
                    count(childDev, childDevInfo);
                }
            }
        }
        refreshUI();
        // The timestamp is taken after the UI update, so the one-second throttle window starts
        // when a count finishes.
        lastRefreshTime = System.currentTimeMillis();
    }

    /**
     * 分类型统计
     * @param dev 设备控制实例, Logic域接口相关
     * @param devInfo 设备数据实例; Clib域接口相关
     */
    private void count(WuDev dev, DevInfo devInfo) {
        if (dev == null || devInfo == null) {
            return;
        }
        // Only types 1, 2 and 4 are counted, each into its own counter; any other type is ignored.
        // A device counts as working only if it is online and open.
        switch (dev.getAppliType()) {
            // 安防设备统计
            case 1:
                mSecurityCnt.total ++;
                if (devInfo.isDevOnline() && dev.isDevOpen(devInfo)) {
                    mSecurityCnt.working ++;
                }
                break;
            // 温控设备统计
            case 2:
                mTempCtrlCnt.total ++;
                if (devInfo.isDevOnline() && dev.isDevOpen(devInfo)) {
                    mTempCtrlCnt.working ++;
                }
                break;
            // 小家电设备统计
            case 4:
                mMiniAppliCnt.total ++;
                if (devInfo.isDevOnline() && dev.isDevOpen(devInfo)) {
                    mMiniAppliCnt.working ++;
                }
                break;
        }
    }

    /**
     * 刷新UI
     */
    private void refreshUI() {
        // When the fragment is detached, no text is written; the counts stay in the fields until
        // the next refresh.
        if (!isAttached()) {
            return;
        }
        String cntEmpty = getString(R.string.dev_statistic_no_dev),// 无设备提示文本
                cfmtSecurity = getString(R.string.dev_statistic_security_format),// 安防文本格式
                cfmtTempCtrl = getString(R.string.dev_statistic_temp_ctrl_format),// 温控文本格式
                cfmtMiniApp  = getString(R.string.dev_statistic_mini_appli_format),// 小家电文本格式
                cmtMiniApp   = getString(R.string.dev_statistic_mini_appli_no_dev);// 小家电无设备提示文本

        mTvSecurityDevStat.setText(getCntDesc(cntEmpty, cfmtSecurity,   mSecurityCnt));
        mTvTempCtrlDevStat.setText(getCntDesc(cntEmpty, cfmtTempCtrl,   mTempCtrlCnt));
        // Small appliances use their own no-device text, while the other two categories share one.
        mTvMiniAppliDevStat.setText(getCntDesc(cmtMiniApp, cfmtMiniApp, mMiniAppliCnt));
    }

    /**
     * 设备统计对象(内部类)
     */
    private class StatData {
        /** 设备总数 */
        int total;
        /** 工作中(开启的)设备数目 */
        int working;
        /**
         * 重置计数
         */
        public void reset() {
            // Both counters return to zero so each doCount rebuilds the totals from scratch rather
            // than adding to the previous run.
            total = 0;
            working = 0;
        }
    }

    /** 设备统计对象 -> 界面显示文本*/
    private String getCntDesc(String noDevDesc, String devFormat,
                              DevStatisticFragment.StatData statData) {
        // Example: total 5 with 2 working formats the string with 2; the total itself is used only
        // to choose the no-device text.
        return statData.total == 0
                ? noDevDesc
                : String.format(Locale.getDefault(), devFormat, statData.working);
    }
}
