/*
 * Hosts the five guide fragments in a ViewPager with a row of page dots. initSubView creates the
 * fragments and their list; onResume restores the saved page index, sets the content view and runs
 * initView, which attaches the adapter, the page listener and the dots. Selecting a page records
 * it in curPage and calls that fragment's startAnims. onPause saves curPage to ihomePref, and
 * onDestroy resets the saved value to 0.
 */
package com.galmevo.guidenew;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.PagerPoint;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class NewGuideMainActivity extends BaseActivity
{
    /**
     * Design reference size; the dot sizes below are fractions of this height multiplied by the
     * real screen height.
     */
    public static float height = 2560;
    public static float width = 1440;
    
    /**
     * Preference key for the saved page index, shared by onPause, onResume and onDestroy.
     */
    public static final String CURRENTPOSTION = "CurrentPostion";
    
    private RelativeLayout  relGuide;
    
    private ViewPager   pager;
    private ArrayList<Fragment> list;
    private MyAdapter   adapter;
    
    private NewFragmentGuide1 guide1;
    private NewFragmentGuide2 guide2;
    private NewFragmentGuide3 guide3;
    private NewFragmentGuide4 guide4;
    private NewFragmentGuide5 guide5;
    
    private int curPage;
    
    private PagerPoint pagerPointView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        System.gc();
        
    }

    @Override
    protected void onDestroy() {
        
        super.onDestroy();
        
        // onPause has already written curPage by this point, so writing 0 here makes the next
        // launch begin on the first page, while a pause without destroy keeps the position.
        ihomePref.edit().putInt(CURRENTPOSTION, 0).commit();
        
        System.gc();
        
        pager = null;
        list.clear();
        list = null;
        
    }

    @Override
    protected void initSubView() {
        
        super.initSubView();
        
        relGuide = (RelativeLayout) subFindViewById(R.id.rel_guide);
        
        // Kept in fields as well as in list so onPageSelected can call startAnims on the same
        // instances the adapter hands to the pager.
        guide1 = new NewFragmentGuide1();
        guide2 = new NewFragmentGuide2();
        guide3 = new NewFragmentGuide3();
        guide4 = new NewFragmentGuide4();
        guide5 = new NewFragmentGuide5();
        
        pager = (ViewPager) findViewById(R.id.middle_pager);
        
        list = new ArrayList<Fragment>();
        list.add(guide1);
        list.add(guide2);
        list.add(guide3);
        list.add(guide4);
        list.add(guide5);
        
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        
        // Read before initView so setCurrentItem and setSelectedPoint restore the page saved in
        // onPause.
        curPage = ihomePref.getInt(CURRENTPOSTION, 0);
        
        setContentView(R.layout.page_new_guide);
        setTitleVisibility(false);
        
        initView();
        
    }

    @Override
    protected void onPause() {
        
        super.onPause();
        
        ihomePref.edit().putInt(CURRENTPOSTION, curPage).commit();

    }

    private void initView() {
        
        adapter = new MyAdapter(getSupportFragmentManager());
        
        pager.setAdapter(adapter);
        
        adapter.notifyDataSetChanged();
        
        // Runs before the listener is attached, so restoring curPage does not reach onPageSelected
        // or start that page's animations.
        pager.setCurrentItem(curPage);
        
        pager.setOnPageChangeListener(new OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int position) {
                
                curPage = position;
                
                // The last page (index 4 with five fragments) hides the dots; that page shows its
                // own enter button instead.
                if (pagerPointView != null && position != list.size() - 1) {
                    
                    pagerPointView.setVisibility(View.VISIBLE);
                    pagerPointView.setSelectedPoint(position);
                    
                } else {
                    
                    pagerPointView.setVisibility(View.GONE);
                    
                }
                
                // Cases follow list order: position 0 is guide1 through position 4 for guide5.
                switch (position) {
                case 0:
                    guide1.startAnims();break;
                case 1:
                    guide2.startAnims();break;
                case 2:
                    guide3.startAnims();break;
                case 3:
                    guide4.startAnims();break;
                case 4:
                    guide5.startAnims();break;

                default:
                    break;
                }
            }
            
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            { 
            }
            
            @Override
            public void onPageScrollStateChanged(int arg0)
            { 
            }
        });
        
        pagerPointView = new PagerPoint(this);
        pagerPointView.setNormalColor(getResources().getColor(R.color.transparent));
        pagerPointView.setSelectedColor(Color.parseColor("#ff99C3D4"));
        pagerPointView.setNormalStrokeColor(Color.parseColor("#ff99C3D4"));
        // Example on a 1920-pixel screen: stroke 1920 × 2 / 2560 = 1.5 → 1, point 11.25 → 11,
        // space 18.
        pagerPointView.setStrokeSize((int)(ScreenUtil.getScreenHeight() * (2 / NewGuideMainActivity.height)));
        pagerPointView.setPointSize((int)(ScreenUtil.getScreenHeight() * (15 / NewGuideMainActivity.height)));
        pagerPointView.setSpaceSize((int)(ScreenUtil.getScreenHeight() * (24 / NewGuideMainActivity.height)));
        // Passed as a fraction (about 0.941) rather than pixels, so it is not multiplied by the
        // screen height.
        pagerPointView.setPositionY(2409 / NewGuideMainActivity.height);

        relGuide.addView(pagerPointView, 
                RelativeLayout.LayoutParams.WRAP_CONTENT, 
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        
        // Five points, matching what getCount reports.
        pagerPointView.setTotalPointNum(list.size());
        pagerPointView.setSelectedPoint(curPage);
        
    }
    
    public class MyAdapter extends FragmentStatePagerAdapter
    {

        public MyAdapter(FragmentManager fm)
        {
            super(fm);
        }
      
        @Override
        public int getCount()
        {
            return list.size();
        }

        @Override
        public Fragment getItem(int position)
        {
            
            // Returns the pre-built instances instead of creating new ones, so getCount and
            // getItem both follow list.
            return list.get(position);
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Logs the position before delegating to the default removal.
            System.out.println("---position: " + position);
            super.destroyItem(container, position, object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }
}
