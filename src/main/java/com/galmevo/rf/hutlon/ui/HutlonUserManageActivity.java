/*
 * Lists the users stored on one lock device and opens a details screen for the user who is tapped.
 * The device is looked up by the handle passed in the intent. Each onResume reloads the user table
 * from the lock's private data and keeps only the valid entries. It rebuilds the pager only when
 * that filtered list differs from the last one, or when HtlHelper.is_need_force_refresh_user was
 * set elsewhere. The pager holds one HutlonUserFragment built from the whole list, with this
 * activity as its selection listener. Native callbacks either reload the list or run checkStatus
 * again when the login state changes.
 */
package com.galmevo.rf.hutlon.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.HtlUserManageStat;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HutlonUserManageActivity extends BaseActivity implements HutlonUserFragment.OnUserSelectedListener {
    /**
     * Users per page, used for the page count and by getCurPageUsers; it is public and non-final,
     * so changing it changes both.
     */
    public static int PAGE_SIZE = 6;

    /**
     * Device handle from the "handle" extra; it stays 0 when the extra is missing, and it is
     * passed on to the details screen.
     */
    private int handle=0;
    private ViewPager vpUsers;
    private LinearLayout dotContainer;
    private List<ImageView> mDots = new ArrayList<ImageView>();
    /**
     * Filtered and sorted user list; it is updated in place rather than replaced, so this same
     * list object is handed to each new fragment.
     */
    private List<HtlUserManageStat> users = new ArrayList<HtlUserManageStat>();
    private int mTotalPageSize = 1;
    /**
     * Each successful initDevInfo call overwrites this before refreshUI reads it.
     */
    private boolean isDataChange = true;
    private Obj obj;
    /**
     * Last selected page, kept by the page-change listener and selected again at the end of every
     * refreshUI.
     */
    private int mCurPageIndex = 0;
    private MyPagerAdapter mViewPagerAdapter = null;
    private List<HutlonUserFragment> mViewPagerData = new ArrayList<HutlonUserFragment>();
    /**
     * Device type from the slave's rfdev; it stays 0 when the slave or its rfdev is missing.
     */
    private int dtType;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The extras must be read first, because the slave lookup below needs handle.
        getExtasData();
        Slave slave = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        if (slave != null && slave.rfdev != null) {
            dtType = slave.rfdev.dev_type;
        }

        setContentView(R.layout.page_user_manage);
        setTitleVisibility(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity only when no framework fragment is on the back stack; the
        // method returns true for every key, so each key is reported as handled after super has
        // run.
        super.onKeyDown(keyCode, event);
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(getFragmentManager().getBackStackEntryCount() == 0) {
                finish();
            }
        }
        return true;
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        vpUsers = (ViewPager) subFindViewById(R.id.users_manage_viewpager);
        dotContainer = (LinearLayout) findViewById(R.id.users_dot_container);
        // Keeps two pages on each side of the current one alive.
        vpUsers.setOffscreenPageLimit(2);
        vpUsers.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                mCurPageIndex = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    private void getExtasData() {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null)
        {
            handle = bundle.getInt("handle",0);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.Activity.i("current force refresh = " + HtlHelper.is_need_force_refresh_user);
        // The force flag works once: it is read here and then cleared, so the next resume rebuilds
        // only on a real data change.
        refreshUI(HtlHelper.is_need_force_refresh_user);
        HtlHelper.is_need_force_refresh_user = false;
    }

    private void refreshUI(boolean is_need_force) {
        // Views are rebuilt only when a Slave was found and either a rebuild was forced or the
        // list changed; checkStatus still runs whenever a device object was found.
        if(initDevInfo() && (is_need_force || isDataChange)) {
            initViews();
        }
        if(obj != null)
            checkStatus(0, handle, obj);

        vpUsers.setCurrentItem(mCurPageIndex);
    }
    private boolean initDevInfo()
    {
        this.obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        HtlLockInfo info = null;
        HtlUserManageStat[] original_users = null;
        // Only a Slave carries the rfdev data read below; any other result leaves users and
        // isDataChange untouched and skips the rebuild.
        if(null == obj || !(obj instanceof Slave)) return false;
        Slave slave = (Slave)obj;
        if(slave.rfdev != null && slave.rfdev.dev_priv_data instanceof HtlLockInfo)
        {
            info = (HtlLockInfo)slave.rfdev.dev_priv_data;
            // Without HtlLockInfo private data, original_users stays null and the filtered list is
            // empty.
            original_users = info.user_manage;
        }
        List<HtlUserManageStat> validata_array = new ArrayList<HtlUserManageStat>();
        if(original_users != null)
        {
            for(int i = 0; i < original_users.length; i++)
            {
                // An entry counts as a user only when create_id is non-zero and pindex equals its
                // own index; for example, index 3 with pindex 3 is kept, and index 4 with pindex 3
                // is dropped.
                if(original_users[i].create_id != 0 && original_users[i].pindex == original_users[i].index)
                {
                    validata_array.add(original_users[i]);
                }
            }
            // Sorting by HtlUserManageStat's natural ordering gives the comparison below and the
            // page slices the same order on every load.
            Collections.sort(validata_array);

        }
        // On a match the old list stays as it is; otherwise its contents are replaced, not the
        // list object.
        if(HtlHelper.isEquals(users, validata_array)) isDataChange = false;
        else
        {
            isDataChange = true;
            users.clear();
            users.addAll(validata_array);
        }
        Log.Activity.d("user size = "+users.size()+" ,isDataChange = "+isDataChange);
        return true;
    }
    private void initViews() {
        // The page count is rounded up: 13 users give 13/6 ≈ 2.17, which is 3 pages, and no users
        // give 0.
        mTotalPageSize = (int) Math.ceil((users.size()*1.0f / PAGE_SIZE));

        initViewPageData();
    }
    @SuppressLint("InflateParams")
    private void initViewPageData() {
        mViewPagerData.clear();
        // Every rebuild makes a new fragment from the full user list, obj.sn and dtType, so the
        // adapter only ever has this one page.
        mViewPagerData.add( new HutlonUserFragment(users, obj.sn, dtType, this));
        if(mViewPagerAdapter == null) {
            mViewPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
            vpUsers.setAdapter(mViewPagerAdapter);
        } else {
            // Because getItemPosition returns POSITION_NONE, this drops the shown fragment and
            // calls getItem again, which picks up the new instance.
            mViewPagerAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Returns up to PAGE_SIZE users for page index. With 13 users, page 1 gives entries 6 to 11
     * and page 2 gives entry 12 alone. Any index at or past mTotalPageSize gives an empty list.
     */
    public List<HtlUserManageStat> getCurPageUsers(int index) {
        List<HtlUserManageStat> list = new ArrayList<HtlUserManageStat>();

        if (index < mTotalPageSize) {
            int startIndex = index * PAGE_SIZE;
            for (int i = startIndex; i < users.size() && i - startIndex < PAGE_SIZE; i++)// 容错处理
            {
                list.add(users.get(i));
            }
        }
        return list;
    }

    private void initDotViewData() {
        if (mTotalPageSize <= 1) {
            Log.Activity.d("init dot view data....size <= 1");
            return;
        }

        int dotSize = mDots.size();
        Log.Activity.d("dotSize = "+dotSize+" ,mTotalPageSize = "+mTotalPageSize);
        if (dotSize < mTotalPageSize) {
            for (int i = dotSize; i < mTotalPageSize; i++) {
                ImageView iv = new ImageView(this);
                iv.setBackgroundResource(R.drawable.page_indiator);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(10, 10, 10, 10);
                iv.setLayoutParams(layoutParams);

                mDots.add(iv);
                Log.Activity.d("add dot view....");
            }
        }
        else if(dotSize > mTotalPageSize)
        {
            List<ImageView> images = new ArrayList<ImageView>();
            images.addAll(mDots.subList(0,mTotalPageSize));
            mDots.clear();
            for(ImageView image : images)
            {
                mDots.add(image);
            }
            Log.Activity.d("delete view,mDots.size = "+mDots.size());
        }
        int mDotSize = mDots.size();
        //从人数多翻到少的那一页，直接将index置到最后一页
        if(mCurPageIndex >= mDotSize)
        {
            mCurPageIndex = mDotSize -1;
        }
        mDots.get(mCurPageIndex).setSelected(true);
    }
    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        // Events 4 and 1297 reload the user list without forcing a rebuild. Events 1, 2, 3 and 11
        // look the slave up by the field handle, but pass the callback's own obj_handle parameter to
        // checkStatus.
        super.CallbackHandler(event, obj_handle, err_no);
        Log.Activity.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d", event, obj_handle, err_no));
        // event ids come from the native library
        switch(event)
        {
            case CLib.UE_INFO_MODIFY:
            case CLib.SAE_COMMON_CTRL_OK:
            {
                refreshUI(false);
            }
            break;
            case CLib.UE_LOGOUT:
            case CLib.UE_LOGIN_OFFLINE:
            case CLib.UE_LOGIN_ONLINE:
            case CLib.UE_LOGIN_ERROR:
            {
                // The slave is fetched again so that checkStatus sees the current object, and obj
                // is also refreshed for later rebuilds.
                this.obj = MyUtils.getSlaveBySlaveHandle(this.handle, isPhoneUser);
                if(this.obj != null)
                    checkStatus(event, obj_handle, obj);
            }
            break;
        }
    }

    public class MyPagerAdapter extends FragmentStatePagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions map straight into mViewPagerData.
            return mViewPagerData.get(position);
        }

        @Override
        public int getCount() {
            return mViewPagerData.size();
        }
        @Override
        public int getItemPosition(Object object) {
            super.getItemPosition(object);
            // Reporting every page as gone makes notifyDataSetChanged replace the fragments
            // instead of keeping the old ones.
            return POSITION_NONE;
        }
    }

    @Override
    public void onSelected(HtlUserManageStat user) {
        Intent intent = new Intent(HutlonUserManageActivity.this, UserDetailsActivity.class);
        intent.putExtra("index", user.index);
        intent.putExtra("createId", user.create_id);
        intent.putExtra("handle", handle);
        HutlonUserManageActivity.this.startActivity(intent);
    }
}
