/*
 * Shows icon items, each with an optional label, as a paged grid: a ViewPager of GridPageView
 * pages sits above a PagerPoint page indicator. Icons and labels are kept in the parallel lists
 * mDrawableRes and mTxtStrings. Each page holds horN*verN items. Callers set the grid size with
 * setGridNum and the data with a setArrayResource overload, then call initializeDataSetFinish,
 * which builds every page and attaches the adapter. The notifySetDataChanged overloads compare the
 * new data with the stored data and rebuild all pages only when something differs. Each item's
 * image carries its index across all pages as its tag; clicks, selection, corner signs and removal
 * divide that index by the page size to find the page and the slot.
 */
package com.ixnezo.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.upperclass.GridItem;
import com.galmevo.airplug.R;

import java.util.ArrayList;

/**
 * Child 0 is always the pager and child 1 the indicator, and onLayout depends on that order.
 */
public class CustomGridView extends ViewGroup {

    private static final String TAG = "CustomGridView";
    /**
     * Turns on the Log output in initSetArrayResource.
     */
    private static final boolean DEBUG = true;
    /**
     * Length in milliseconds of one full turn of the selection spinner, which repeats without end.
     */
    private static final int ANIM_DUR_NORMAL = 1500;

    private ViewPager viewPager;
    // 多页时的适配器
    private PagerAdapter adapter;
    private PagerAdapter setAdapter;

    private PagerPoint pagerPointView;
    private FrameImgView currentSelectedView;
    private ViewPagerChangePoint viewPagerPointListener;
    /**
     * Only the GridItem[] overload of setArrayResource fills this array, and it may end with the
     * "add" item. Clicks use it to report a GridItem, and lookups use it to find an item's
     * position by id.
     */
    private GridItem[] mGridItems;
    /**
     * One prebuilt view per page; the adapter hands these out directly instead of creating views.
     */
    private ArrayList<GridPageView> pages;
    /**
     * Entry i of this list and of mTxtStrings describe item i. A null mTxtStrings means the items
     * have no labels; otherwise both lists must be the same size.
     */
    private ArrayList<Integer> mDrawableRes;
    private ArrayList<String> mTxtStrings;

    private boolean singleChoose = true;

    private int verN;
    private int horN;
    /**
     * Cached horN*verN used by addGridItem; the other methods compute the product again.
     */
    private int pageTotalItems;

    private int width;
    private int height;

    /**
     * startRefreshAllView sets this and it then stays true, so every page built afterwards,
     * including pages added by addGridItem, skips the layout animation.
     */
    private boolean isNotifyRefresh = false;
    private boolean isAnimValid = true;
    private boolean isShowAdd = false;

    private OnGridItemClickListener onlickListner;
    private GridItemClickListener gridItemClickListener;
    private PageItemChangeListener pageChangeListener;

    /**
     * init overwrites both defaults with theme colors. The colors are copied into each item when
     * it is built, so changing them later only affects items built afterwards.
     */
    private int selectedStrokeColor = 0xffd0ab8d;
    private int normalStrokeColor = 0xffd0ab8d;

    private GridItem gridItemAdd;

    /**
     * One listener is shared by every item image; the Integer tag set in buildGridPageItem
     * identifies the item.
     */
    private OnClickListener mListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Object clickObj = v.getTag();
            // Views without an Integer tag are ignored.
            if (clickObj != null && clickObj instanceof Integer) {
                int clickPostion = (int) clickObj;
                if (onlickListner != null) {
                    onlickListner.onGridItemClickListener(CustomGridView.this, clickPostion);
                }
                // mGridItems may be null or shorter than the icon list when the int[] setters
                // supplied the data, so the GridItem callback only fires when the index falls
                // inside that array.
                if (gridItemClickListener != null && mGridItems != null && clickPostion < mGridItems.length) {
                    gridItemClickListener.onGridItemClickListener(CustomGridView.this, mGridItems[clickPostion], clickPostion);
                }

            }
        }
    };

    public CustomGridView(Context context) {
        super(context);
        init(context, null);
    }

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }
    /**
     * Adds the pager at index 0 and the indicator at index 1, the order onLayout expects. Both
     * colors come from the main_color resources.
     */
    private void init(Context context, AttributeSet attributeSet) {
        viewPager = new SmoothViewPager(context);
        adapter = new ViewPagerAdapter();
        viewPagerPointListener = new ViewPagerChangePoint();
        pagerPointView = new PagerPoint(context);
        pagerPointView.setNormalColor(
                context.getResources().getColor(R.color.main_color_light));
        pagerPointView.setSelectedColor(context.getResources().getColor(R.color.main_color));
        setNormalStokeColor(context.getResources().getColor(R.color.main_color_light));
        setSelectedStrokeColor(context.getResources().getColor(R.color.main_color));
        // Keeps the indicator dot in step with the page currently shown.
        viewPager.setOnPageChangeListener(viewPagerPointListener);
        addView(viewPager ,0);
        addView(pagerPointView ,1);
    }
    /**
     * 按GridItem数组设置图标和文字资源，需要时在末尾加上“添加”项
     */
    public void setArrayResource(GridItem[] size) {
        // Null or empty input returns at once and keeps the previous data. Like the other setters,
        // this only stores data; pages are built later by initSetArrayResource.
        if (size == null || size.length == 0) {
            return;
        }
        mDrawableRes = new ArrayList<Integer>();
        mTxtStrings = new ArrayList<String>();
        for (int i = 0; i < size.length; i++) {
            mDrawableRes.add(size[i].img_res);
            mTxtStrings.add(size[i].img_name);
        }
        // With the "add" item enabled, it is appended to all three stores. Example: 5 items become
        // 6 entries, with gridItemAdd at index 5 of mGridItems.
        if (isShowAdd && gridItemAdd != null) {
            mDrawableRes.add(gridItemAdd.img_res);
            mTxtStrings.add(gridItemAdd.img_name);
            mGridItems = new GridItem[size.length + 1];
            for (int i = 0;i < size.length;i++) {
                mGridItems[i] = size[i];
            }
            mGridItems[size.length] = gridItemAdd;
        } else {
            mGridItems = size;
        }
    }

    /**
     * res must not be null, because copyIntArray walks it. Label ids are resolved to text now. A
     * null nameId clears the labels, and mGridItems is left unchanged.
     */
    public void setArrayResource(int[] res , int[] nameId) {
        mDrawableRes = new ArrayList<Integer>();
        copyIntArray(res,mDrawableRes);
        if (nameId != null) {
            mTxtStrings = new ArrayList<String>();
            for (int i = 0;i < nameId.length;i++) {
                mTxtStrings.add(getResources().getString(nameId[i]));
            }
        } else {
            mTxtStrings = null;
        }


    }

    /**
     * Same as the int[] overload, but the labels are taken as given; a null names clears them.
     */
    public void setArrayResource(int[] res, String[] names) {
        mDrawableRes = new ArrayList<Integer>();
        copyIntArray(res,mDrawableRes);
        if (names != null) {
            mTxtStrings = new ArrayList<String>();
            copyStringArray(names,mTxtStrings);
        } else {
            mTxtStrings = null;
        }

    }



    /**
     * Clears the target before copying, so the target ends up holding exactly the source elements
     * in order.
     */
    private void copyStringArray(String[] strs , ArrayList<String> strs2) {
        strs2.clear();
        for (int i = 0;i < strs.length;i++) {
            strs2.add(strs[i]);
        }
    }
    private void copyIntArray(int[] mDrawable , ArrayList<Integer> mAddDraw) {
        mAddDraw.clear();
        for (int i = 0; i < mDrawable.length; i++) {
            mAddDraw.add(mDrawable[i]);
        }
    }


    /**
     * Must be called before pages are built; initSetArrayResource rejects a zero or negative
     * count.
     */
    public void setGridNum(int horNum, int verNum) {
        horN = horNum;
        verN = verNum;
        pageTotalItems = horN * verN;
    }



    public void setOnGridItemClickListner(OnGridItemClickListener listener) {
        onlickListner = listener;
    }

    public void setGridItemClickListener(GridItemClickListener listener) {
        gridItemClickListener = listener;
    }
    /**
     * Only onPageSelected does work: it moves the indicator dot and then tells pageChangeListener.
     */
    private class ViewPagerChangePoint implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            if (pagerPointView != null) {
                pagerPointView.setSelectedPoint(position);
                if (pageChangeListener != null) {
                    pageChangeListener.onPageChangeListener(position);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }
    }

    public void setPageChangeListener(PageItemChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    /**
     * Serves the views already built in pages, so a data refresh means rebuilding that list and
     * then notifying.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        /**
         * 调用notifyDataSetChanged时记录的页数，用于让getItemPosition强制重新加载所有页
         */
        private int mChildCount = 0;
        /**
         * 超出显示范围的页从容器中移除
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page must be detached here because instantiateItem added it to the container
            // itself.
            container.removeView((View)object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // 多页的资源加载完毕
            if (null == pages || pages.size() <= 0) {
                // Before pages exist this returns null; getCount is 0 then, so the pager should
                // not ask for items.
                return null;
            }
            // The same object is added and returned, which is why isViewFromObject can compare
            // identities.
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public int getCount() {
            if (pages == null) {
                return 0;
            }
            return pages.size();
        }

        @Override
        public void notifyDataSetChanged() {
            // Records the page count before the pager asks again. The pager then calls
            // getItemPosition for each page it holds, and the first mChildCount calls answer
            // POSITION_NONE. Example: with 3 pages, the next 3 calls force each held page to be
            // destroyed and re-instantiated from the rebuilt list.
            mChildCount = getCount();
            super.notifyDataSetChanged();
        }

        /**
         * 刷新后对每一页返回POSITION_NONE，使所有页重新加载
         */
        @Override
        public int getItemPosition(Object object) {
            if (mChildCount > 0) {
                mChildCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Works because each page view is its own key object.
            return arg0 == arg1;
        }
    }

    public void setResourceAdapter() {


    }

    /**
     * Builds the pages from the stored data. Returns false without building when there are no
     * icons, the label count does not match, or the grid size is unset.
     */
    public boolean initializeDataSetFinish() {
        return initSetArrayResource();
    }
    /**
     * 设置通知性数据更新
     */
    public void notifyDataChanged() {
        if (null != setAdapter) {
            setAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds only when the length differs or some slot differs in id, img_name or img_res. Null
     * or empty input returns without change.
     */
    public void notifySetDataChanged(GridItem[] mWantchangeItems) {
        boolean isDataChanged = false;
        if (mWantchangeItems == null || mWantchangeItems.length == 0) {
            return;
        }
        // 判断需要设置的数据跟原本的数据源是否对应
        if (mGridItems == null || mGridItems.length != mWantchangeItems.length) {
            isDataChanged = true;
        } else {
            for (int i = 0;i < mWantchangeItems.length;i++) {
                if (mWantchangeItems[i].id != mGridItems[i].id || mWantchangeItems[i].img_name != mGridItems[i].img_name
                        || mWantchangeItems[i].img_res != mGridItems[i].img_res) {
                    isDataChanged = true;
                    break;
                }
            }
        }
        // 数据有变化时重新设置资源并刷新所有视图
        if (isDataChanged) {

            setArrayResource(mWantchangeItems);
            startRefreshAllView();
        }
    }

    public void notifySetDataChanged(int[] resId) {
        // A null name array means icons without labels.
        notifySetDataChanged(resId,(String[]) null);
    }

    /**
     * Label ids are resolved to strings first, so the comparison below works on the text itself.
     */
    public void notifySetDataChanged(int[] resId , int[] nameId) {
        String[] strs = null;
        if (nameId != null) {
            strs = new String[nameId.length];
            Resources res = getResources();
            for (int i = 0;i < nameId.length;i++) {
                strs[i] = res.getString(nameId[i]);
            }
        }
        notifySetDataChanged(resId,strs);
    }

    public void notifySetDataChanged(int[] resId, String[] names) {
        // The icon array is required. A null name array, as the int[]-only overload passes, means
        // icons without labels.
        if ( resId == null
                 || null == adapter) {
            return;
        }
        boolean isDataChange = false;
        // Icons are compared first. The comparison unboxes each stored Integer, so it compares
        // values.
        if (mDrawableRes != null && mDrawableRes.size() == resId.length) {
            for (int i = 0;i < resId.length;i++) {
                if (resId[i] != mDrawableRes.get(i)) {
                    isDataChange = true;
                    break;
                }
            }
        } else {
            isDataChange = true;
        }
        // Labels are checked only when the icons match.
        if (!isDataChange) {
            if (mTxtStrings != null && names != null
                    && mTxtStrings.size() == names.length) {
                for (int i = 0;i < names.length;i++) {
                    if (!names[i].equals(mTxtStrings.get(i))) {
                        isDataChange = true;
                        break;
                    }
                }
            }else {
                // Reached when either label list is missing or the sizes differ. This counts as a
                // change unless both are null. Example: stored labels ["A"] with names null is a
                // change; null with null is not.
                isDataChange = mTxtStrings != null || names != null;
            }

        }
        // 数据有变化时重新设置资源并刷新所有视图
        if (isDataChange) {
            setArrayResource(resId,names);
            startRefreshAllView();
        }
    }
    /**
     * 开始重新为视图进行资源的调用，动态设置视图
     */
    private void startRefreshAllView() {
        // The old views are discarded, so the selection is dropped. Setting isNotifyRefresh stops
        // the rebuilt pages from animating. removeAllViews frees the old pages from the pager
        // before the adapter's POSITION_NONE pass re-adds the new ones.
        currentSelectedView = null;
        isNotifyRefresh = true;
        viewPager.removeAllViews();
        initSetArrayResource();
        adapter.notifyDataSetChanged();
    }
    private boolean initSetArrayResource(){
        // Each check logs and returns false before pages is touched, so a failed rebuild leaves
        // the old pages in the list.
        if (mDrawableRes == null || mDrawableRes.size() < 1) {
            if (DEBUG) Log.e(TAG,"没有图标");
            return false;
        }
        if (mTxtStrings != null  && mTxtStrings.size() != mDrawableRes.size()) {
            if (DEBUG) Log.e(TAG,"文字资源有误");
            return false;
        }
        if (horN <= 0 || verN <= 0) {
            if (DEBUG) Log.e(TAG,"竖直或水平方向个数未设置");
            return false;
        }
        int totalItem = mDrawableRes.size();
        int pageItem = horN * verN;
        // Rounds up. Example: 10 items on a 3x3 grid give 10/9 = 1 with remainder 1, so 2 pages.
        int totalPageNum = totalItem / pageItem;
        if (totalItem % pageItem != 0) {
            ++totalPageNum;
        }

        if (DEBUG) Log.d(TAG,"totalItem="+totalItem+"  pageItem="+pageItem+"  totalPageNum="+totalPageNum);
        LayoutInflater mInflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The list is reused on rebuilds, so the adapter keeps reading the same list object.
        if (pages == null) {
            pages = new ArrayList<GridPageView>(5);
        } else {
            pages.clear();
        }
        pagerPointView.setTotalPointNum(totalPageNum);
        for (int i = 0; i < totalPageNum; i++) {
            int startItem = i * pageItem;
            // The last page stops at totalItem. Example: page 1 of the 10-item case covers indices
            // 9 up to 10, which is a single item.
            int lastItem = ((i + 1) == totalPageNum) ? totalItem :
                    (i + 1) * pageItem;
            GridPageView pageView = buildGridPageGroup(startItem,
                    lastItem, mInflater);
            pages.add(pageView);
        }
        // The adapter is attached only once; later rebuilds go through notifyDataSetChanged
        // instead.
        if (viewPager.getAdapter() == null){
            viewPager.setAdapter(adapter);
        }

        return true;
    }
    private GridPageView buildGridPageGroup(int startItem,
                                            int endItem,
                                            LayoutInflater inflater) {
        GridPageView pageView = new GridPageView(getContext());
        pageView.setVerItem(verN);
        pageView.setHorItem(horN);
        // The layout animation plays only on the first build and only while animation is enabled.
        if (!isNotifyRefresh) {
            if (isAnimValid) {
                pageView.showLayoutAnimation();
            }
        }

        // Stays null when there are no labels, so those items get no text.
        String imgName = null;
        for (int i = startItem; i < endItem; i++) {
            if (mTxtStrings != null && mTxtStrings.size() > 0) {
                imgName = mTxtStrings.get(i);
            }
            View imgView = buildGridPageItem(mDrawableRes.get(i), imgName ,
                    i, inflater, pageView);
            pageView.addView(imgView);
        }
        return pageView;
    }

    private View buildGridPageItem(int res, String nameStr ,
                                   int pagePosition,
                                   LayoutInflater inflater,
                                   ViewGroup parentContainer) {
        // Passing the parent supplies its layout params, while attachToRoot false leaves adding
        // the view to the caller.
        View itemView = inflater.inflate(R.layout.custom_grid_item,
                parentContainer,false);
        FrameImgView curImgView = (FrameImgView) itemView.findViewById(R.id.view_item_img);
        curImgView.setImgResource(res);
        if (nameStr != null) {
            TextView curTxtv = (TextView) itemView.findViewById(R.id.txtv_item_txt);
            curTxtv.setText(nameStr);
        }
        curImgView.setNormalStrokeColor(normalStrokeColor);
        curImgView.setSelectedStrokeColor(selectedStrokeColor);
        // The tag is the item's index across all pages, which mListener reports back.
        curImgView.setTag(pagePosition);
        curImgView.setOnClickListener(mListener);
        return itemView;
    }

    private Animation builGridItemShowAnim() {
        return AnimationUtils.loadAnimation(getContext(),R.anim.grid_def_item_in_anim);
    }
    private Animation buildGriItemDisaAnim() {
        return AnimationUtils.loadAnimation(getContext(),R.anim.grid_def_item_out_anim);
    }


    /**
     * Does nothing until onMeasure has recorded an exact width and height. Both children are
     * measured with the pager's size. The pager gets the top fraction getPositionY of the height,
     * while the indicator spans the full bounds. Example: height 600 with positionY 0.8 gives the
     * pager 480 px.
     */
    @Override
    protected void onLayout(boolean flag, int l, int t, int r, int b) {
        if (width == 0 || height == 0) {
            return;
        }
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec((int) (height * pagerPointView.getPositionY()),
                            MeasureSpec.EXACTLY));
            if (i == 0) {
                // 第一个位置为viewpage,占整个空间的百分比由PointPager的位置决定
                child.layout(0, 0, width, (int) (height * pagerPointView.getPositionY()));
            } else {
                child.layout(0,  0, width, height);
            }
        }
    }
    /**
     * Under AT_MOST or UNSPECIFIED the stored size keeps its previous value, which is 0 at first,
     * so onLayout skips.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 只在精确模式下记录宽高
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    public void setNormalStokeColor(int normalStokeColor) {
        this.normalStrokeColor = normalStokeColor;
    }

    public void setSelectedStrokeColor(int selectedStrokeColor) {
        this.selectedStrokeColor = selectedStrokeColor;
    }

    /**
     * 在最后一页末尾添加一项，最后一页已满时新建一页
     */
    public void addGridItem(int res, String nameStr) {
        // A resource id of 0 is ignored.
        if (res == 0) {
            return;
        }
        // When the view has no label list, the label is dropped, so the new item gets no text.
        if(mDrawableRes != null)
            mDrawableRes.add(res);
        if(mTxtStrings != null)
            mTxtStrings.add(nameStr);
        else
            nameStr = null;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Requires pages to have been built by initializeDataSetFinish.
        int lastItemPage = pages.size() - 1;
        GridPageView lastPageView = pages.get(lastItemPage);
        int itemPostion;
        // 当前的页内正好满了的时候直接加上
        if (lastPageView.isGroupFull()) {
            // The first slot of the new page. Example: on a 3x3 grid with one full page this is 9,
            // and buildGridPageGroup reads index 9, the entry just appended.
            itemPostion = (lastItemPage + 1) * pageTotalItems;
            GridPageView addPageView = buildGridPageGroup(itemPostion,
                    itemPostion + 1, inflater);
            pages.add(addPageView);
            pagerPointView.setTotalPointNum(pages.size());
            adapter.notifyDataSetChanged();
            // ViewPager clamps an index past the end to the last page, so this scrolls to the new
            // page.
            viewPager.setCurrentItem(pages.size(),true);
        } else {
            int subCount = lastPageView.getChildCount();
            // Example: on a 3x3 grid, a second page that holds 4 items gives index 9 + 4 = 13.
            itemPostion = lastItemPage * pageTotalItems + subCount;
            View view = buildGridPageItem(res, nameStr,
                    itemPostion, inflater, lastPageView);
            // The show animation runs when the new item is first drawn.
            view.setAnimation(builGridItemShowAnim());
            lastPageView.addView(view);
        }
    }

    /**
     * invalidate makes the indicator redraw with the new color.
     */
    public void setPointSelectedColor(int color) {
        if (pagerPointView != null) {
            pagerPointView.setSelectedColor(color);
            pagerPointView.invalidate();
        }
    }

    public void setPointNormalColor(int color) {
        if (pagerPointView != null) {
            pagerPointView.setNormalColor(color);
            pagerPointView.invalidate();
        }
    }

    /**
     * A string id of 0 means no label.
     */
    public void addGridItem(int res, int nameStrId) {
        String str = null;
        if (nameStrId != 0) {
            str = getResources().getString(nameStrId);
        }
        addGridItem(res,str);
    }

    public int getGridItemNum() {
        if (mDrawableRes == null) {
            return 0;
        }
        return mDrawableRes.size();
    }

    public void addGridItem(int resId) {
        addGridItem(resId, 0);
    }
    /**
     * 移除最后一项
     * @return 是否移除成功
     */
    public boolean removeGridItem(){
        if (pages == null) {
            return false;
        }
        if (pages.size() == 0) {
            return false;
        }
        // Removes the item with the highest index, found from the last page's child count.
        return removeGridItem(getLastItemPostion());
    }

    /**
     * 移除指定位置的项，所在页变空时移除该页
     */
    private boolean removeGridItem(int delPos) {
        // A negative index or data not yet built returns false.
        if (!isDataAvalid() || delPos < 0) {
            return false;
        }
        /** 几页数 */
        int pageCount = delPos / (horN * verN);
        /** 具体在哪一项 */
        int itemSubCount = delPos % (horN * verN);
        // Example: on a 3x3 grid, index 10 maps to page 1, slot 1.
        GridPageView gridPageView = pages.get(pageCount);
        if (gridPageView == null) {
            return false;
        }
        // Only an item outside slot 0 gets the disappear animation before it is removed.
        if (itemSubCount != 0) {
            View delView = gridPageView.getChildAt(itemSubCount);
            delView.setAnimation(buildGriItemDisaAnim());
            gridPageView.removeViewAt(itemSubCount);
        } else {
            gridPageView.removeViewAt(itemSubCount);
        }
        // With an int argument, ArrayList.remove drops the entry at that index, not an element
        // equal to it.
        mDrawableRes.remove(delPos);
        if (mTxtStrings != null && mTxtStrings.size() > 0) {
            mTxtStrings.remove(delPos);
        }
        // 把这一页移除出视图
        if (gridPageView.getChildCount() == 0) {
            // A page left empty is dropped, except page 0, which removeGridPage keeps.
            removeGridPage(pageCount);
        }
        return true;
    }

    /**
     * Example: on a 3x3 grid with 2 pages and 4 items on the last one, this gives 1*9 + 3 = 12.
     */
    private int getLastItemPostion() {
        int lastPage = pages.size() -1;
        int lastItemPostion = pages.get(lastPage).getChildCount() - 1;
        return lastPage * verN * horN + lastItemPostion;
    }

    private void removeGridPage(int delAtPage) {
        // 已经是第一页的话就跳过这一步
        if (delAtPage == 0) {
            return;
        }
        // Scrolls to the previous page before removing this one. It then updates the dot count and
        // notifies the adapter so the pager drops the page.
        viewPager.setCurrentItem(delAtPage - 1, true);
        pages.remove(delAtPage);
        pagerPointView.setTotalPointNum(pages.size());
        adapter.notifyDataSetChanged();
    }

    /**
     * Only affects pages built afterwards.
     */
    public void setAnimValid(boolean isAnim) {
        isAnimValid = isAnim;
    }
    public void setSingleChoose(boolean isSingle) {
        singleChoose = isSingle;
    }

    /**
     * Takes effect on the next call to the GridItem[] overload of setArrayResource.
     */
    public void setShowAdd(boolean isShow,GridItem gridItem) {
        isShowAdd = isShow;
        gridItemAdd = gridItem;
    }
    /**
     * 设置单选的view
     */
    public void setSelectedViewPosition(int position) {
        // The selection state toggles as described for setSelected.
        FrameImgView curSelectedView = setSelected(position);
    }
    /**
     * Turns an index into a page and a slot. It returns null when there is no data or the page
     * does not exist, and otherwise returns the first child of the item's root view.
     */
    private View getViewItem(int position) {
        if (!isDataAvalid()) {
            return null;
        }
        /** 几页数 */
        int pageCount = position / (horN * verN);
        /** 具体在哪一项 */
        int itemSubCount = position % (horN * verN);
        if (pages == null || pages.size() <= pageCount) {
            return null;
        }
        GridPageView gridPageView = pages.get(pageCount);
        // The inflated item root must be a ViewGroup for this cast to succeed.
        ViewGroup viewItem = (ViewGroup) gridPageView.getChildAt(itemSubCount);
        if (viewItem == null) {
            return null;
        }
        return viewItem.getChildAt(0);
    }
    private FrameImgView getFrameImgViewItem(int position) {
        View viewItem = getViewItem(position);
        if (viewItem == null) {
            return null;
        }
        return (FrameImgView) viewItem.findViewById(R.id.view_item_img);
    }
    /**
     * 点击其他位置则将原始有效点击位置消除。
     */
    private FrameImgView setSelected(int position){
        FrameImgView curClickView = getFrameImgViewItem(position);
        if (curClickView == null) {
            return null;
        }
        // In single-choice mode, selecting the tracked view again toggles it, while selecting
        // another view clears the old one. The new view is tracked even when it was just toggled
        // off.
        if (singleChoose) {
            if (currentSelectedView != null) {
                if (currentSelectedView == curClickView) {
                    boolean isCurSlected = currentSelectedView.getSelected();
                    currentSelectedView.setSelected(!isCurSlected);
                } else {
                    currentSelectedView.setSelected(false);
                    curClickView.setSelected(true);
                }
            } else {
                curClickView.setSelected(true);
            }
             currentSelectedView = curClickView;
        } else {
            // In multi-choice mode each item toggles on its own.
            curClickView.setSelected(!curClickView.getSelected());
        }
        return curClickView;
    }
    public void setSelectedViewPosition(int position ,int selectedColor) {
        FrameImgView imgView = setSelected(position);
        // The color is applied only when the toggle left the item selected.
        if (imgView != null && imgView.getSelected()) {
            imgView.setSelectedStrokeColor(selectedColor);
        }
    }
    private ImageView getImgViewItem(int position) {
        View viewItem = getViewItem(position);
        if (viewItem == null) {
            return null;
        }
        return ((ImageView) viewItem.findViewById(R.id.img_item));
    }
    /**
     * Shows the item's spinner image and starts the endless rotation; nothing here stops it.
     */
    private void setSelectedAnim(int postion) {
        ImageView imgView = getImgViewItem(postion);
        if (imgView == null) {
            return;
        }
        imgView.setVisibility(View.VISIBLE);
        imgView.startAnimation(getRotaAnim());
    }
    private RotateAnimation getRotaAnim() {
        // Turns 0 to 360 degrees around the view's own center.
        RotateAnimation rotaAnimation = new RotateAnimation(0,360,
                Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        rotaAnimation.setFillEnabled(false);
        rotaAnimation.setDuration(ANIM_DUR_NORMAL);
        rotaAnimation.setInterpolator(new LinearInterpolator());
        // -1 is Animation.INFINITE.
        rotaAnimation.setRepeatCount(-1);
        return rotaAnimation;
    }
    /**
     * Finds the item by id, selects it with the given color and starts the spinner; an unknown
     * item is ignored.
     */
    public void setSelectedViewPosition(GridItem gridItem, int selectedColor) {
        int postion = getPostionByGridItem(gridItem);
        if (postion < 0) {
            return;
        }
        setSelectedViewPosition(postion,selectedColor);
        // 旋转动画
        setSelectedAnim(postion);
    }

    /**
     * Returns the first index whose id matches, or -1 when there is no match or no GridItem data.
     */
    private int getPostionByGridItem(GridItem gridItem) {
        int postion = -1;
        if (mGridItems != null && gridItem != null) {
            for (int i = 0;i < mGridItems.length;i++) {
                if (mGridItems[i].id == gridItem.id) {
                    postion = i;
                    break;
                }
            }
        }
        return postion;
    }

    /**
     * An unknown position counts as not selected.
     */
    public boolean isPositionItemSelected(int position) {
        FrameImgView imgView = getFrameImgViewItem(position);
        if (imgView == null) {
            return false;
        }
        return imgView.getSelected();
    }
    /**
     * Finds the item by id and sets its corner text and colors; an unknown item does nothing.
     */
    public void setConerSignView(GridItem gridItem,String cornerSignStr, int signNumColor, int signCorBackColor, boolean isDraw) {
        int postion = getPostionByGridItem(gridItem);
        if (postion < 0) {
            return;
        }
        setConerSignView(postion, cornerSignStr, signNumColor, signCorBackColor, isDraw);
    }
    /**
     * Finds the item by id and only shows or hides the corner sign.
     */
    public void setConerSignView(GridItem gridItem, boolean isDraw) {
        int postion = getPostionByGridItem(gridItem);
        if (postion < 0) {
            return;
        }
        setConerSignView(postion, isDraw);
    }
    public void setConerSignView(int postion,String cornerSignStr,
                                 int signNumColor,
                                 int signCorBackColor,
                                 boolean isDraw) {
        FrameImgView imgView = getFrameImgViewItem(postion);
        if (imgView != null) {
            imgView.setCornerText(cornerSignStr,signNumColor,signCorBackColor,isDraw);
        }
    }

    public void setConerSignView(int postion, boolean isDraw) {
        FrameImgView imgView = getFrameImgViewItem(postion);
        if (imgView != null) {
            imgView.showCornerSign(isDraw);
        }
    }

    /**
     * True only after pages are built and both grid counts are positive, which guards the division
     * and modulo that callers do.
     */
    private boolean isDataAvalid() {
        if (pages == null || pages.size() < 1 || verN <= 0 || horN <= 0) {
            return false;
        }
        return true;

    }
    /**
     * 实现自定义的grid view item的点击接口（该接口只单纯的返回点击的是哪个item
     * 如果还想有其他功能可以使用下面的回调方法
     */
    public static interface OnGridItemClickListener{
        public void onGridItemClickListener(CustomGridView gridView,int postion);
    }
    public static interface GridItemClickListener {
        /**
         * Receives the matching mGridItems entry; it is called only while the index falls inside
         * that array.
         */
        public void onGridItemClickListener(CustomGridView gridview,GridItem gridItem, int postion);
    }
    public static interface PageItemChangeListener{
        /**
         * Called from onPageSelected with the new page index.
         */
        public void onPageChangeListener(int position);
    }
    /**
     * Takes the gesture away from the grid items as soon as a finger drifts more than 5 px
     * sideways, so small movements stay with the item taps.
     */
    private class SmoothViewPager extends ViewPager {
        private float offsetX;
        public SmoothViewPager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN){
                // The down event records the starting x.
                offsetX = ev.getX();
            } else {
                // Each later event is compared with the last recorded x, which moves forward while
                // the step stays small. Example: down at 100 and a move to 103 set the baseline to
                // 103; a move to 109 differs by 6 and is intercepted.
                float x2 = Math.abs(ev.getX() - offsetX);
                if (x2 > 5){
                    return true;
                } else {
                    offsetX = ev.getX();
                }
            }
            return super.onInterceptTouchEvent(ev);
        }
    }
}
