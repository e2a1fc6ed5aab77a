/*
 * Shows device statistics as an auto-scrolling carousel of pages, one per device category, above a
 * pulsing circle that opens a device list or the add-device page when tapped. doCount walks every
 * user's master device, plus the virtual slaves of RF gateways, and tallies total and working
 * devices into the four counters. refreshUI then copies those counters into the page holders
 * through updateData, rebuilds mPagers from the categories that have devices, and swaps in a new
 * adapter only when the set of shown pages changes. mPagerFlag carries that set from one refresh
 * to the next, so it must be read before updateData rewrites it.
 */
package com.galmevo.deviceslist.statistic;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFGWDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.DevUtils;
import com.ixnezo.viewpager.AutoScrollViewPager;
import com.galmevo.airplug.NewScanDevActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public class DevStatisticNewFragment extends BaseStatisticFragment implements
        ViewPager.OnPageChangeListener {

    /**
     * Passed to the pager as its auto-scroll duration factor, which controls how long each
     * automatic page transition takes.
     */
    private static final int SCROLL_FACTORY = 10;

    /**
     * Interval in milliseconds between automatic page changes.
     */
    private static final int SCROLL_SPACE = 3000;

    /**
     * Delay in milliseconds before auto-scroll restarts after a new adapter is set in refreshUI.
     */
    private static final int SCROLL_START_DELAY = 3000;

    /**
     * Passed as the pager's offscreen page limit.
     */
    private static final int PAGER_CACHE = 0;

    /**
     * Bit positions in mPagerFlag, one per page kind; FLAG_MAX below is the count of positions
     * compared between refreshes.
     */
    private static final int FLAG_TEMP_CTRL = 0;

    private static final int FLAG_SECURITY = 1;

    private static final int FLAG_LIGHTING = 2;

    private static final int FLAG_OTHER_DEV = 3;

    /** 无设备 */
    private static final int FLAG_NO_DEV = 4;


    /** 所有显示标志 */
    private static final int FLAG_MAX = 5;

    // 显示布局标志
    private BitSet mPagerFlag;
    // 部件动画相关

    private AutoScrollViewPager     mAutoScrollPager;
    /**
     * Two arrow icons that fade in and out together, driven by arrowAnimRunnable.
     */
    private ImageView               mIvArrowAbove;
    private ImageView               mIvArrowBelow;
    private Animation               mArrowAboveAnim;
    private Animation               mArrowBelowAnim;

    // 圆点位置改变大小改变可能性为0
    private int                     mCircleRaduis;

    // 获取到的不变的圆心位置
    private int                     mCenterX;
    private int                     mCenterY;

    /**
     * The circle whose screen centre mGetSizeRunnable records and whose wave animation onCovered
     * starts and stops.
     */
    private CircleWaveView          mWaveAnim;

    /**
     * Page currently in view; onCircleClick reads it to decide where to navigate, and it stays
     * null until refreshUI first sets the adapter.
     */
    private PagerHolder             mCurShowData;
    private PagerHolder             mTempCtrlPager;
    private PagerHolder             mSecurityPager;
    private PagerHolder             mLightingPager;
    private PagerHolder             mOtherDevPager;

    // 当前所有显示布局
    private List<PagerHolder>       mPagers = new ArrayList<PagerHolder>();

    /**
     * Rebuilt in refreshUI only when the shown page set changes; otherwise it is reused and
     * notified.
     */
    private CyclicStatAdapter       mPagerAdapter;

    // 箭头动画 间隔重复 2000ms
    private Runnable arrowAnimRunnable = new Runnable() {
        @Override
        public void run() {
            // Restarts both arrow animations and reposts itself on the upper arrow's handler, so
            // the pair repeats every 2000 ms until the callback is removed.
            mIvArrowAbove.startAnimation(mArrowAboveAnim);
            mIvArrowBelow.startAnimation(mArrowBelowAnim);
            mIvArrowAbove.postDelayed(this, 2000);
        }
    };

    private Runnable mGetSizeRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs after a short delay so the view has been laid out and its size is non-zero;
            // centre = screen position + half size, e.g. x 100 with width 300 gives mCenterX 250.
            int[] location = new int[]{0,0};
            mWaveAnim.getLocationOnScreen(location);

            mCenterX    = location[0] + (mWaveAnim.getWidth()>>1);
            mCenterY    = location[1] + (mWaveAnim.getHeight()>>1);
        }
    };

    public static DevStatisticNewFragment createNewInstance() {
        return new DevStatisticNewFragment();
    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_dev_statistic_new;
    }

    @Override
    protected void initSubView() {
        // Tap radius in pixels, compared against the touch distance in onMaskTouch.
        mCircleRaduis = getResources().getDimensionPixelSize(R.dimen.main_dev_list_statistic_wave_circle_r);
        mWaveAnim = (CircleWaveView) findViewById(R.id.cwv_circle_wave);

        mAutoScrollPager = (AutoScrollViewPager) findViewById(R.id.cwv_dev_statistic_auto_scroll_pager);
        mAutoScrollPager.setOffscreenPageLimit(PAGER_CACHE);
        mAutoScrollPager.setAutoScrollDurationFactor(SCROLL_FACTORY);
        mAutoScrollPager.setInterval(SCROLL_SPACE);
        // Auto-scroll stays on a cycle, so pager positions can exceed the page count and are
        // reduced modulo mPagers.size() wherever a page is looked up.
        mAutoScrollPager.setSlideBorderMode(1);
        mAutoScrollPager.setCycle(true);
        mAutoScrollPager.setPageTransformer(true, new AlphaPageTransformer());
        mAutoScrollPager.setOnPageChangeListener(this);

        mIvArrowAbove = (ImageView) findViewById(R.id.iv_anim_arrow_up);
        mIvArrowBelow = (ImageView) findViewById(R.id.iv_anim_arrow_down);
        mIvArrowAbove.setColorFilter(getResources().getColor(R.color.white));
        mIvArrowBelow.setColorFilter(getResources().getColor(R.color.white));
        mArrowAboveAnim = AnimationUtils.loadAnimation(getContext(), R.anim.arrow_above_alpha_anim);
        mArrowBelowAnim = AnimationUtils.loadAnimation(getContext(), R.anim.arrow_below_alpha_anim);
        mIvArrowAbove.startAnimation(mArrowAboveAnim);
        mIvArrowBelow.startAnimation(mArrowBelowAnim);
        // Schedules the first repeat; later repeats are scheduled by the runnable itself.
        mIvArrowAbove.postDelayed(arrowAnimRunnable, 2000);
        mWaveAnim.postDelayed(mGetSizeRunnable, 20);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // With cycling, position 5 over four pages selects mPagers.get(1).
        mCurShowData = mPagers.get(position % mPagers.size());
    }

    @Override
    protected void initData() {
        super.initData();

        // Starts with all four category flags set and all four pages listed, as the initial state
        // before the first refreshUI.
        mPagerFlag = new BitSet();
        mPagerFlag.clear();

        mTempCtrlPager = new PagerHolder(getString(R.string.dev_stat_type_temp_ctrl),
                getString(R.string.dev_stat_temp_ctrl_format));
        mSecurityPager = new PagerHolder(getString(R.string.dev_stat_type_security),
                getString(R.string.dev_stat_security_format));
        mLightingPager = new PagerHolder(getString(R.string.dev_stat_type_lighting),
                getString(R.string.dev_stat_lighting_format));
        mOtherDevPager = new PagerHolder(getString(R.string.dev_stat_type_other_dev),
                getString(R.string.dev_stat_other_dev_format));

        mPagers.add(mTempCtrlPager);
        mPagers.add(mSecurityPager);
        mPagers.add(mLightingPager);
        mPagers.add(mOtherDevPager);

        mPagerFlag.set(FLAG_TEMP_CTRL);
        mPagerFlag.set(FLAG_SECURITY);
        mPagerFlag.set(FLAG_LIGHTING);
        mPagerFlag.set(FLAG_OTHER_DEV);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-scroll only runs with two or more pages; a single page stays still.
        if (isAttached()) {
            // 启动轮播
            if (mPagers.size() > 1) {
                mAutoScrollPager.startAutoScroll();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mAutoScrollPager.stopAutoScroll();
    }

    @Override
    protected void doCount() {
        ArrayList<UserInfo> userInfos = UserManager.sharedUserManager().getAllUserInfo();

        // All four counters are reset before recounting so that each pass starts from zero.
        mSecurityCnt.reset();
        mTempCtrlCnt.reset();
        mLightingCnt.reset();
        mOtherDevCnt.reset();

        for (UserInfo user : userInfos) {
            DevInfo dev = user.getMasterDeviceInfo();
            // Users without a master device, or whose device type is not recognised, are skipped
            // entirely.
            if (dev==null) continue;

            WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
            if (wudev==null) continue;
            count(wudev, dev);

            if (wudev instanceof RFGWDev) { // 这是一个射频网关
                // 构造虚拟子设备
                UserInfo[] users = DevInfo.buildRFSlaveVirtualUserInfos(user);
                if (users==null) continue;

                for (UserInfo u : users) {
                    DevInfo slave = u.getMasterDeviceInfo();
                    if (slave==null) continue;

                    WuDev slavedev = ShareData.getDevTypeCallback().getDevTypeClass(slave);
                    if (slavedev==null) continue;
                    if (!slaveBelongsGateway(slave.obj_status)) continue;

                    count(slavedev, slave);
                }
            }
        }

        // 记录刷新时间
        mLastRefreshTime = System.currentTimeMillis();
    }

    private void count(WuDev wudev, DevInfo dev) {
        if (wudev==null || dev==null) return;

        // Application type picks the counter: 1 security, 2 temperature control, 3 lighting, 4
        // other; any other value is not counted. Each device adds its serial number to the total,
        // and also to working if online and in that category's active state.
        int type = wudev.getAppliType();
        if (type == 1) { // 布撤防设备，防区
            mSecurityCnt.addTotal(dev.sn);
            if (dev.isDevOnline() && wudev.isDevDefence(dev)) {
                mSecurityCnt.addWorking(dev.sn);
            }
        } else if (type == 2) { // 温控设备，温控器
            mTempCtrlCnt.addTotal(dev.sn);
            if (dev.isDevOnline() && wudev.isDevOpen(dev)) {
                mTempCtrlCnt.addWorking(dev.sn);
            }
        } else if (type == 3) { // 灯光设备，灯
            mLightingCnt.addTotal(dev.sn);
            // Lighting devices count as working whenever they are online, with no extra state
            // check.
            if (dev.isDevOnline()) {
                mLightingCnt.addWorking(dev.sn);
            }
        } else if (type == 4) {
            mOtherDevCnt.addTotal(dev.sn);
            if (dev.isDevOnline() && wudev.isDevRunning(dev)) {
                mOtherDevCnt.addWorking(dev.sn);
            }
        }
    }

    private void updateData() {
        // Copies the fresh counts into the holders first, because hasDev below reads the holders'
        // totals.
        mSecurityPager.updateData(mSecurityCnt);
        mTempCtrlPager.updateData(mTempCtrlCnt);
        mLightingPager.updateData(mLightingCnt);
        mOtherDevPager.updateData(mOtherDevCnt);

        // The list is cleared and the existing adapter is notified before the list is refilled in
        // fixed category order.
        mPagers.clear();
        // 如果第一次初始化则不需要更新
        if (mPagerAdapter != null) {
            mPagerAdapter.notifyDataSetChanged();
        }

        if (mTempCtrlPager.hasDev()) {
            mPagers.add(mTempCtrlPager);
            mPagerFlag.set(FLAG_TEMP_CTRL);
        }
        if (mSecurityPager.hasDev()) {
            mPagers.add(mSecurityPager);
            mPagerFlag.set(FLAG_SECURITY);
        }
        if (mLightingPager.hasDev()) {
            mPagers.add(mLightingPager);
            mPagerFlag.set(FLAG_LIGHTING);
        }
        if (mOtherDevPager.hasDev()) {
            mPagers.add(mOtherDevPager);
            mPagerFlag.set(FLAG_OTHER_DEV);
        }

        // With no device in any category, a single empty placeholder page is shown; tapping it
        // opens the add-device flow.
        if (mPagers.isEmpty()) {
            PagerHolder noDevHolder = new PagerHolder("", "");
            noDevHolder.setEmpty();
            mPagers.add(noDevHolder);
            mPagerFlag.set(FLAG_NO_DEV);
        }
    }

    @Override
    protected void refreshUI() {
        if (!isAttached()) {
            return;
        }

        // 如果原来和新的结构不一致，则需要从新生成Adapter
        int[] lastFlags = new int[FLAG_MAX];
        for (int i=0; i<FLAG_MAX; i++) {
            lastFlags[i] = mPagerFlag.get(i)?1:0;
        }
        mPagerFlag.clear();

        updateData();

        int[] newFlags = new int[FLAG_MAX];

        for (int i=0; i<FLAG_MAX; i++) {
            newFlags[i] = mPagerFlag.get(i)?1:0;
        }

        if (mPagerAdapter == null
                || isChangeCommunity
                || isPagerDataChanged(lastFlags, newFlags)) {
            // 需要从新设置数据更新适配器
            mPagerAdapter = null;
            mPagerAdapter = new CyclicStatAdapter(getContext(), mPagers);

            mAutoScrollPager.setAdapter(mPagerAdapter);
            // After setting the adapter, the current page is taken modulo the page count, as in
            // onPageSelected.
            mCurShowData = mPagers.get(mAutoScrollPager.getCurrentItem() % mPagers.size());
            if (mPagers.size() > 1) {
                mAutoScrollPager.startAutoScroll(SCROLL_START_DELAY);
            }
        } else {
            mPagerAdapter.notifyDataSetChanged();
        }

        // One page needs no carousel, so scrolling stops and that page becomes current whichever
        // branch ran above.
        if (mPagers.size() == 1) {
            // 无需滚动
            mCurShowData = mPagers.get(0);
            mAutoScrollPager.stopAutoScroll();
        }
    }

    /**
     * True when any of the FLAG_MAX positions differs between the two snapshots.
     */
    private boolean isPagerDataChanged(int[] lastFlags, int[] newFlags) {
        for (int i=0; i<FLAG_MAX; i++) {
            if (lastFlags[i] != newFlags[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops the wave animation while the fragment is covered and restarts it when uncovered.
     */
    public void onCovered(boolean isCovered) {
        if (isCovered) {
            mWaveAnim.stopWaveAnim();
        } else {
            mWaveAnim.startWaveAnim();
        }
    }

    public boolean onMaskTouch(MotionEvent event, int x, int y) {

        // Returns true on ACTION_DOWN whatever the position; only ACTION_UP is tested against the
        // circle.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }

        // 计算两点之间的距离
        int distX = Math.abs(x - mCenterX);
        int distY = Math.abs(y - mCenterY);

        // Euclidean distance from the circle centre; a touch 30 px across and 40 px down is 50 px
        // away, a click if mCircleRaduis is at least 50.
        double dist = Math.sqrt(distX * distX + distY * distY);

        if (event.getAction() == MotionEvent.ACTION_UP
                && dist <= mCircleRaduis ) {
            onCircleClick();
            return true;
        }

        return false;
    }

    private void onCircleClick() {
        // Null until refreshUI first builds the pager.
        if (mCurShowData == null) {
            return;
        }
        if (mCurShowData.isEmpty) {
            // 添加设备
            // 跳转到添加智能设备页面
            int handle = getActivity().getIntent().getIntExtra("handle", 0);
            // The scan page is used only when linkage is supported and a matching gateway exists;
            // otherwise the smart-config page opens.
            if (Config.getInstance(getContext()).is_support_linkage
                && DevUtils.hasNewS3GwDev()) {
                Bundle bundle = new Bundle();
                bundle.putInt("handle", handle);
                UIHelper.showPage(getContext(), NewScanDevActivity.class, bundle);
            } else {
                UIHelper.showSmartConfigPage(getActivity(), handle);
            }
        } else {
            // A non-empty page opens the device list for its category, titled with the type text
            // and given every serial number counted for it.
            if (mCurShowData.mData == null || mCurShowData.mData.allSns == null) {
                return;
            }
            // 跳转至设备列表
            UIHelper.showCommDevListPage(getActivity(), mCurShowData.mTypeDesc,
                    mCurShowData.mData.allSns);
        }
    }

    /**
     * Per-category page state: title, format strings, a StatData copy of the counts, and the
     * empty-placeholder mark.
     */
    public class PagerHolder {
        String mTypeDesc;

        String mFormat;

        String mTotalFormat;

        String mNoDevTips;

        StatData mData;

        boolean isEmpty = false;

        public PagerHolder(String typeDesc, String format) {
            this.mData = new StatData();
            this.mTypeDesc = typeDesc;
            this.mFormat = format;
            this.mTotalFormat = getString(R.string.dev_stat_total_format);
            this.mNoDevTips = getString(R.string.dev_statistic_no_dev);
        }

        /**
         * Null input leaves the previous data unchanged.
         */
        public void updateData(StatData statData) {
            if (statData != null) {
                mData.update(statData);
            }
        }

        public boolean hasDev() {
            // A category counts as present only when its total is above zero.
            return ((mData != null) && (mData.total > 0));
        }

        public void setEmpty() {
            isEmpty = true;
        }
    }

    /**
     * Only slave status values 2, 3 and 6 are counted as belonging to the gateway; others are
     * skipped in doCount.
     */
    public boolean slaveBelongsGateway(int obj_status) {
        return obj_status == 2
                ||  obj_status == 3
                ||  obj_status == 6;
    }
}
