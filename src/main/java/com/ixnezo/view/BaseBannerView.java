/*
 * Shows a full-width banner whose height follows an image's aspect ratio. With one image the view
 * draws it as its own background; with several it shows an auto-scrolling pager with a row of page
 * dots. Per-language banner images live in a directory on external storage, and their extra data
 * (web URL, sn, share, callback, title, content, share picture) lives as JSON in
 * SharedPreferences; both are restored and shown first. The inner BannerImgDownload asks the
 * server for banner info, compares the reply with the stored one, downloads the images into a temp
 * directory, checks them, copies them into the language directory, redisplays them and broadcasts
 * so that every registered instance reloads from disk. Callers drive onResume/onPause,
 * register/unregister the receiver, and call onDesdroy to stop downloads and release cached
 * bitmaps.
 */
package com.ixnezo.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.common.UserManager;
import com.ixnezo.http.HttpPacket;
import com.ixnezo.skin.Resource;
import com.ixnezo.upperclass.BannerImgDown;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Constant;
import com.ixnezo.utils.DownloadFile;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.viewpager.AutoScrollViewPager;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.WebPageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lays every child over the same rectangle of the computed banner size, so the pager, the stubs
 * and the dot strip are stacked and the dots draw on top of the images.
 */
public class BaseBannerView extends ViewGroup
{
    /**
     * Passed to setOffscreenPageLimit, so up to this many pages on each side stay attached to the
     * pager.
     */
    private final static int PAGER_LIMIT_CHACH = 5;
    /**
     * Passed to setAutoScrollDurationFactor of the AutoScrollViewPager.
     */
    private final static int SCROLL_FACTORY = 8;
    /**
     * Passed to setInterval, the pause between automatic page turns.
     */
    private final static int SCROLL_SPACE = 10000;
    /**
     * Given to startAutoScroll each time showViewPager makes the pager visible.
     */
    private final static int SCROLL_START_DELAY = 5000;

    /**
     * Delay in milliseconds passed to postDelayed when a refresh has to wait for a running
     * request: 5000 means a retry after 5 seconds.
     */
    private final static int NORMAL_POST_REFRESH = 5000;

    /**
     * When true, the Log.d calls throughout the class are made.
     */
    private final static boolean DEBUG = true;
    private final static String TAG = "BaseBannerView";
    /**
     * Action sent after a download is installed; the receiver field handles it by reloading
     * banners from disk.
     */
    private static final String SF_NOTIFY_ALL_BANNER_REFRESH = "com.banner.notify.refresh";

    private final static String LANGUAGE_EN = "en";
    private final static String LANGUAGE_ZH = "zh";

    /**
     * Positions passed to addView; the ViewStubs added in initChildViews keep enough children
     * present for these indexes to be valid.
     */
    private final static int CHILDVIEW_INDEX_VIEWPAGER = 0;
    private final static int CHILDVIEW_INDEX_WEATHERVIEW = 1;
    private final static int CHILDVIEW_INDEX_VIEWPAGER_POINT = 2;

    /**
     * Language currently shown. Null means not yet initialized or the last show failed, which
     * sends initBannerImg and initOrRefreshBanner down their first-time path.
     */
    private String curLanguage;
    /**
     * Language whose stored server reply isNeddToRefresh compares against; starts as the
     * activity's language and is replaced by curLanguage after a download is installed.
     */
    private String bannerInitLanguage;
    private ViewPagerAdapter viewPagerAdapter;
    private BitmapUtils.DecodeBitmapSize decodeBitmapSize;
    private ViewPagerChangePoint viewPagerPointListener;
    private BitmapUtils bitmapUtils;
    /**
     * Pool of ImageViews used as pager pages; getImageView reuses any one that is currently
     * detached.
     */
    private List<ImageView> list = new ArrayList<ImageView>();
    /**
     * Value stored and returned unchanged through setUserHandle and getUserHandle.
     */
    private int handle;

    private AutoScrollViewPager viewPager;
    private PagerPoint pagerPointView;
    /**
     * Banner size from buildLayout; onLayout does nothing while it is null and getBannerViewHeight
     * returns 0.
     */
    private ViewGroup.LayoutParams localSize;
    private static final String BANNER_INFO_PREF = "banner_info_pref";
    /**
     * Holds the last successful refresh as seconds since the epoch, cast to int.
     */
    private static final String BANNER_LAST_REFRESH = "banner_refresh_time";
    /**
     * Holds the server's minimum number of seconds between checks; compared against seconds
     * elapsed since BANNER_LAST_REFRESH.
     */
    public static final String BANNER_INFO_CHECK_TIME = "banner_checktime";
    public static final String BANNER_INFO_VERSION = "banner_version";
    /**
     * Extra-data and response keys are stored with the language appended, so each language keeps
     * its own copy.
     */
    public static final String BANNER_INFO_EXTRA_DATA = "banner_extra_data";
    public static final String BANNER_FILE_PATH = "banner_imgs";
    public static final String BANNER_RESPONSE = "banner_http_response";
    private static final String BANNER_TEMP_DIR = "temp";

    private String bannerVersion;
    /**
     * Image paths of the banners shown; its length is the adapter's page count and it is indexed
     * in parallel with the banner arrays below.
     */
    private String[] bannerImgPath;
    private String[] bannerWebUrl;
    private BannerImgDownload bannerImgDownload;

    /**
     * Seconds that must pass after a refresh before initBannerImg asks the server again; 0 when
     * nothing has been stored, in which case that check never skips a request.
     */
    private int bannerRefreshSpace;

    /**
     * Parallel arrays indexed by banner position, read by showWebView; restoreExtraParams fills
     * them from stored JSON and setImgFile replaces them after a download.
     */
    private int[] bannerSns;
    private int[] bannerShares;
    private int[] bannerCallBack;
    private String[] bannerTitles;
    private String[] bannerContents;
    private String[] bannerSharePics;

    /**
     * Set when local images could not be shown; it bypasses the time throttle in initBannerImg and
     * forces a download in getImgFile, which then clears it.
     */
    private boolean isShowLocalBannerFailed;
    private FileUtils fileUtils;
    private SharedPreferences bannerPref;

    private View.OnClickListener webViewclickListener;
    /**
     * Image paths whose bitmaps may still sit in the BitmapUtils cache; onDesdroy clears the cache
     * entry for each.
     */
    private HashSet<String> trashyImg;
    /**
     * Sn whose request finished, either by install or by the server reporting no change;
     * initOrRefreshBanner ignores a repeat of it until clearLastSn resets it to -1.
     */
    private long lastRefreshSn = -1;
    /**
     * Sn of the request in flight, sent as the "sn" parameter when it is not -1 and copied to
     * lastRefreshSn by doneOnceRequest.
     */
    private long curRefreshSn = -1;
    /**
     * Newest sn that arrived while a request was busy; only the latest one is kept and it is
     * retried by mPostRefreshBannerRunner.
     */
    private long postRefreshSn = -1;
    /**
     * True while mPostRefreshBannerRunner is queued; keeps postDelayRefreshBanner from posting a
     * second copy.
     */
    private boolean isPostedRefreshRunner = false;
    private Runnable mPostRefreshBannerRunner = new Runnable()
    {
        @Override
        public void run()
        {
            // Cleared before the refresh so refreshSnBanner can queue the runner again if a
            // download is still running.
            isPostedRefreshRunner = false;
            if (curLanguage != null) {
                refreshSnBanner(curLanguage, postRefreshSn);
            }
        }
    };

    /**
     * Handles the broadcast sent by setImgFile, so each registered instance, the sender included,
     * re-reads images and extra data for its current language.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (SF_NOTIFY_ALL_BANNER_REFRESH.equals(intent.getAction())) {
                initBannerImg(curLanguage);
            }
        }
    };
    private boolean isRegistedRecerver = false;

    /**
     * Sizes the view from the given drawable resource and shows it as the single background image.
     */
    public BaseBannerView(Context context, int resId, int handle)
    {
        super(context);
        initView(resId, handle);
    }

    /**
     * Builds a pager from bundled drawables: the first id sets the banner size and placeholder
     * image, and every id is turned into a resource URI used as an image path.
     */
    public BaseBannerView(Context context, int[] bannerIds, String[] webUrls, int handle)
    {
        super(context);
        initView(bannerIds[0], handle);

        int size = bannerIds.length;
        String[] uris = new String[size];
        for (int i = 0; i < bannerIds.length; i++) {
            uris[i] = Resource.getResourceUri(context, bannerIds[i]);
        }
        // Records the URIs so onDesdroy clears their cached bitmaps.
        collectImgPath(uris);
        bannerImgPath = uris;
        bannerWebUrl = webUrls;
        if (showViewPager()) {
            // Removes the placeholder drawn by initView, since the pager now covers the view.
            setBackgroundDrawable(null);
            setOnClickListener(null);
        } else {
            Log.e(TAG, "load init img resource failed!!");
        }
    }

    /**
     * Inflation constructor; it does not run initView, so no size, helper objects or child stubs
     * are set up.
     */
    public BaseBannerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * initData must run first because it creates bitmapUtils, and getViewLayout must run before
     * display because buildLayout creates the decodeBitmapSize used for decoding.
     */
    private void initView(int resId, int handle)
    {
        initData();
        this.handle = handle;
        ViewGroup.LayoutParams params = getViewLayout(resId);
        setLayoutParams(params);
        bitmapUtils.display(BaseBannerView.this, resId, decodeBitmapSize);
        initChildViews();
    }

    /**
     * The context must be a BaseActivity, since the initial language is read from it by a cast.
     */
    private void initData()
    {
        fileUtils = new FileUtils(getContext());
        bannerImgDownload = new BannerImgDownload();
        bannerPref = getContext().getSharedPreferences(BANNER_INFO_PREF, Context.MODE_PRIVATE);
        bitmapUtils = BitmapUtils.getInstance(getContext());
        trashyImg = new HashSet<String>();
        bannerRefreshSpace = restoreRefreshSpace();
        bannerVersion = restoreBannerVersion();
        bannerInitLanguage = ((BaseActivity) getContext()).getLanguage();
        if (DEBUG) {
            Log.d(TAG, "current banner version is " + bannerVersion);
        }
    }

    /**
     * Adds three empty ViewStubs so later addView calls with indexes 0 and 2 have existing
     * children to insert among; addView throws when the index exceeds the child count.
     */
    private void initChildViews()
    {
        ViewStub viewPagerStub = new ViewStub(getContext());
        addView(viewPagerStub, CHILDVIEW_INDEX_VIEWPAGER);
        ViewStub weatherStub = new ViewStub(getContext());
        addView(weatherStub, CHILDVIEW_INDEX_WEATHERVIEW);
        ViewStub pointerStub = new ViewStub(getContext());
        addView(pointerStub, CHILDVIEW_INDEX_VIEWPAGER);
    }

    /**
     * Bounds-only decode: fills outWidth and outHeight without allocating pixels.
     */
    private ViewGroup.LayoutParams getViewLayout(int resId)
    {
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), resId, op);
        return buildLayout(op);
    }

    /**
     * Width is the screen width and height keeps the image's aspect ratio. Example: screen 1080
     * px, image 720x360 gives 1080*360/720 = 540. With unknown bounds it falls back to 60% of the
     * width, so 1080 gives 648. The same size becomes the decode target for every banner bitmap.
     */
    protected ViewGroup.LayoutParams buildLayout(BitmapFactory.Options op)
    {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int bannerHeight = 0;
        if (op.outHeight > 0 && op.outWidth > 0) {
            bannerHeight = screenWidth * op.outHeight / op.outWidth;
        } else {
            bannerHeight = (int) (screenWidth * 0.6f);
        }
        localSize = new AbsListView.LayoutParams(screenWidth, bannerHeight);
        decodeBitmapSize = new BitmapUtils.DecodeBitmapSize();
        decodeBitmapSize.width = localSize.width;
        decodeBitmapSize.height = localSize.height;
        return localSize;
    }

    /**
     * Returns 0 when the view was never sized or Config turns banners off, so callers subtracting
     * it lose no space.
     */
    public int getBannerViewHeight()
    {
        if (localSize != null) {
            if (Config.getInstance().is_support_banner) {
                return localSize.height;
            }
        }
        return 0;
    }

    private ViewGroup.LayoutParams getViewLayout(String path)
    {
        BitmapFactory.Options op = new BitmapFactory.Options();
        BitmapFactory.decodeFile(path, op);
        return buildLayout(op);
    }

    /**
     * Ignores the given bounds and forces each child to exactly localSize, placed at the top-left
     * corner.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        if (localSize != null) {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View v = getChildAt(i);
                if (v != null) {
                    v.measure(MeasureSpec.makeMeasureSpec(localSize.width, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(localSize.height, MeasureSpec.EXACTLY));
                    v.layout(0, 0, localSize.width, localSize.height);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Inserts the pager at index 0 and the dot strip at index 2, so the dots stay above the pager.
     */
    private void initViewPager()
    {
        viewPager = new AutoScrollViewPager(getContext());
        viewPagerAdapter = new ViewPagerAdapter();
        viewPagerPointListener = new ViewPagerChangePoint();
        pagerPointView = new PagerPoint(getContext());
        viewPager.setOffscreenPageLimit(PAGER_LIMIT_CHACH);
        viewPager.setAutoScrollDurationFactor(SCROLL_FACTORY);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setInterval(SCROLL_SPACE);
        viewPager.setOnPageChangeListener(viewPagerPointListener);
        addView(viewPager, CHILDVIEW_INDEX_VIEWPAGER);
        addView(pagerPointView, CHILDVIEW_INDEX_VIEWPAGER_POINT);
    }

    /**
     * Checks every path first by displaying it into a throwaway View and returns false at the
     * first failure, before touching the pager. On success it creates the pager once or shows it
     * again, resets the dot count to the image count, refreshes the adapter and restarts
     * auto-scroll. A null path array still shows the pager, with 0 pages.
     */
    private boolean showViewPager()
    {
        int size = 0;
        if (bannerImgPath != null) {
            size = bannerImgPath.length;
        }
        View testV = new View(getContext());
        if (bannerImgPath != null && bannerImgPath.length > 0) {
            for (String p : bannerImgPath) {
                if (!bitmapUtils.display(testV, p)) {
                    return false;
                }
            }
        }
        if (viewPager == null) {
            initViewPager();
            pagerPointView.setTotalPointNum(size);
        } else {
            viewPager.setVisibility(VISIBLE);
            pagerPointView.setTotalPointNum(size);
            notifyAdapter();
        }
        viewPager.startAutoScroll(SCROLL_START_DELAY);
        return true;
    }

    /**
     * Hides the pager; a dot count of 0 makes PagerPoint.onDraw draw nothing.
     */
    private void dismissViewPager()
    {
        if (viewPager != null) {
            viewPager.setVisibility(GONE);
            pagerPointView.setTotalPointNum(0);
        }
    }

    /**
     * Scans the pool for a view with no parent, one the pager has removed, and clears any
     * horizontal offset left from its earlier use; otherwise it makes a new view and adds it to
     * the pool.
     */
    private ImageView getImageView(Context context)
    {
        ImageView img = null;
        boolean isReadFromCache = false;
        for (ImageView temp : list) {
            if (temp.getParent() == null) {
                img = temp;
                img.setTranslationX(0f);
                isReadFromCache = true;
                break;
            }
        }
        if (!isReadFromCache) {
            img = new ImageView(context);
            list.add(img);
        }
        return img;
    }

    /**
     * Returns null only when loading fails and forceShow is false; a null imgPath counts as a
     * failure. The default tag keeps the web path and tag_id1 keeps the page index, which the
     * click listener turns back into banner data.
     */
    private View buildPagerChild(String imgPath, String webPath, int index, boolean forceShow)
    {
        View view = null;
        ImageView img = getImageView(getContext());
        img.setScaleType(ImageView.ScaleType.FIT_XY);

        boolean load_fail = (imgPath != null) ? !bitmapUtils.display(img, imgPath, decodeBitmapSize) : true;

        if (load_fail && !forceShow) {
            view = null;
        } else {
            if (webPath != null) {
                img.setTag(webPath);
            }
            img.setTag(R.string.tag_id1, index);
            img.setOnClickListener(buildPagerClickListener());
            view = img;
        }
        return view;
    }

    /**
     * One listener is created lazily and shared by all pages and by the single-image view, since
     * it reads everything from the clicked view's tag.
     */
    private View.OnClickListener buildPagerClickListener()
    {
        if (webViewclickListener == null) {
            webViewclickListener = new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    showWebView(v.getTag(R.string.tag_id1));
                }
            };
        }
        return webViewclickListener;
    }

    /**
     * Looks up each parallel array at the clicked index, using 0 or null when an array is missing
     * or too short, and opens nothing when the URL at that index is empty.
     */
    private void showWebView(Object tag)
    {
        if (tag == null) return;
        // tag_id1 is only ever set to an int index, so the unboxing cast holds.
        int i = (Integer) tag;
        int sn = (bannerSns != null && bannerSns.length > i) ? bannerSns[i] : 0;
        String content = (bannerContents != null && bannerContents.length > i) ? bannerContents[i] : null;
        String title = (bannerTitles != null && bannerTitles.length > i) ? bannerTitles[i] : null;
        int share = (bannerShares != null && bannerShares.length > i) ? bannerShares[i] : 0;
        int callback = (bannerCallBack != null && bannerCallBack.length > i) ? bannerCallBack[i] : 0;
        String share_pic = (bannerSharePics != null && bannerSharePics.length > i) ? bannerSharePics[i] : null;
        String url = (bannerWebUrl != null && bannerWebUrl.length > i) ? bannerWebUrl[i] : null;
        if (DEBUG) {
            Log.d(TAG, "点击了banner 需要打开网页 " + url);
        }
        if (TextUtils.isEmpty(url)) return;

        WebPageActivity.showThisPage((BaseActivity) getContext(), url, null, sn, share, callback, title, content, share_pic);
    }

    /**
     * Restarts auto-scroll only if it was stopped and there are pages to scroll.
     */
    public void onResume()
    {
        if (viewPager != null && !viewPager.isAutoScroll() && viewPagerAdapter.getCount() > 0) {
            viewPager.startAutoScroll();
        }
    }

    public void onPause()
    {
        if (viewPager != null && viewPager.isAutoScroll()) {
            viewPager.stopAutoScroll();
        }
    }

    public void setBackgroundImg(int resId)
    {
        setBackgroundResource(resId);
    }

    public void setUserHandle(int handle)
    {
        this.handle = handle;
    }

    public int getUserHandle()
    {
        return handle;
    }

    /**
     * Lists the language directory and builds the full path for each file name. Returns null when
     * the directory is missing, is not a directory, or is empty. Banner order follows File.list,
     * which does not guarantee any order.
     */
    private String[] restoreBannerImgPath(String lauguage)
    {
        String filePath = getBannerSDPath(lauguage);
        String absp = fileUtils.getAbsPath(filePath);
        String name;
        File f = new File(absp);
        if (f.exists() && f.isDirectory()) {
            String[] names = f.list();
            if (names != null && names.length > 0) {
                int nameLen = names.length;
                String[] paths = new String[nameLen];
                for (int i = 0; i < nameLen; i++) {
                    name = names[i];
                    paths[i] = buildImgFileSdPath(name, lauguage);
                }
                return paths;
            }
        }
        return null;
    }

    private boolean deleteImgFiles(String path)
    {
        return FileUtils.deleteDirectory(path);
    }

    /**
     * True when the given version differs from the loaded banner version.
     */
    private boolean isExtraParamsNeedToRefresh(String version)
    {
        return !bannerVersion.equals(version);
    }

    /**
     * Compares against the reply stored for bannerInitLanguage. A missing reply reads as "", so
     * any non-empty reply counts as changed, and a null reply always does.
     */
    private boolean isNeddToRefresh(String curResponse)
    {
        String lastResponse = restoreBannerLastHttpResponse(bannerInitLanguage);
        return !lastResponse.equals(curResponse);
    }

    private int restoreRefreshSpace()
    {
        return bannerPref.getInt(BANNER_INFO_CHECK_TIME, 0);
    }

    /**
     * Values of 0 or less are not written, so the previously stored interval stays.
     */
    private void storeRefreshSpace(int spaceTime)
    {
        if (spaceTime > 0) {
            bannerPref.edit().putInt(BANNER_INFO_CHECK_TIME, spaceTime).commit();
        }
    }

    private String restoreBannerVersion()
    {
        return bannerPref.getString(BANNER_INFO_VERSION, "0");
    }

    private void storeBannerVersion(String version)
    {
        if (!TextUtils.isEmpty(version)) {
            bannerPref.edit().putString(BANNER_INFO_VERSION, version).commit();
        }
    }

    /**
     * apply writes asynchronously; the other store methods use commit, which writes synchronously.
     */
    private void storeBannerLastHttpResponse(String response, String lauguage)
    {
        bannerPref.edit().putString(BANNER_RESPONSE + lauguage, response).apply();
    }

    private String restoreBannerLastHttpResponse(String lauguage)
    {
        String response = bannerPref.getString(BANNER_RESPONSE + lauguage, "");
        return response;
    }

    /**
     * Parses the JSON array stored for curLanguage into the parallel arrays. The arrays are only
     * reallocated when the array has entries, so an empty or missing value leaves the earlier
     * arrays in place. For each entry url, sn, share and callback are required; if one is missing,
     * the three ints fall back to 0 but a url already read stays. Example: [{"url":"u","sn":3}]
     * gives url "u" and sn 0, because reading "share" throws after sn was set. Invalid JSON is
     * only printed, leaving entries before the error filled.
     */
    private void restoreExtraParams()
    {
        String extraJson = bannerPref.getString(BANNER_INFO_EXTRA_DATA + curLanguage, "");
        if (extraJson.length() > 0) {
            try {
                JSONArray array = new JSONArray(extraJson);
                int uriSize = array.length();

                if (uriSize > 0) {
                    bannerSns = new int[uriSize];
                    bannerShares = new int[uriSize];
                    bannerCallBack = new int[uriSize];
                    bannerTitles = new String[uriSize];
                    bannerContents = new String[uriSize];
                    bannerSharePics = new String[uriSize];
                    bannerWebUrl = new String[uriSize];
                }
                for (int i = 0; i < uriSize; i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    try {
                        bannerWebUrl[i] = jsonObject.getString("url");
                        bannerSns[i] = jsonObject.getInt("sn");
                        bannerShares[i] = jsonObject.getInt("share");
                        bannerCallBack[i] = jsonObject.getInt("callback");
                    } catch (Exception e) {
                        bannerSns[i] = 0;
                        bannerShares[i] = 0;
                        bannerCallBack[i] = 0;
                    }
                    if (jsonObject.has("title")) {
                        bannerTitles[i] = jsonObject.getString("title");
                    }
                    if (jsonObject.has("content")) {
                        bannerContents[i] = jsonObject.getString("content");
                    }
                    if (jsonObject.has("share_pic")) {
                        bannerSharePics[i] = jsonObject.getString("share_pic");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves the raw extra-data JSON under the current language, in the format restoreExtraParams
     * reads.
     */
    private void storeExtraParams(String extraJson)
    {
        SharedPreferences.Editor spEditor = bannerPref.edit();
        spEditor.putString(BANNER_INFO_EXTRA_DATA + curLanguage, extraJson);
        spEditor.commit();
    }

    private String buildImgFileSdPath(String imgFileName, String lauguage)
    {
        return new StringBuffer(fileUtils.dirForApp()).append("/").append(BANNER_FILE_PATH).append("/").append(lauguage).append("/").append(imgFileName).toString();
    }

    /**
     * Same as the three-argument form, keeping the time throttle.
     */
    public void initBannerImg(@NonNull String lauguageType, String inVer)
    {
        initBannerImg(lauguageType, inVer, false);
    }

    /**
     * Returns early without external storage or while a request is running. On the first call it
     * sets the language and shows local images; if that fails, it deletes the language directory,
     * drops cached bitmaps and flags the failure. Unless the local show failed or force is set, it
     * skips the request while the last refresh is recent. Then it asks the server, sending inVer
     * as the "isnew" parameter.
     */
    public void initBannerImg(@NonNull String lauguageType, String inVer, boolean force)
    {
        if (!FileUtils.hasSDCard()) return;
        if (bannerImgDownload.isDownloading) return;
        if (curLanguage == null) {
            curLanguage = lauguageType;
            if (!showLocalBanner()) {
                deleteImgFiles(getBannerFilePath(curLanguage));
                cleanImgCache();
                isShowLocalBannerFailed = true;
            } else {
                if (DEBUG) {
                    Log.d(TAG, "Init BaseBannerImg success!");
                }
            }
        }
        if (!isShowLocalBannerFailed && !force) {
            // Example: last refresh 1000, now 1300 and an interval of 600 give 300 elapsed, inside
            // (0, 600), so no request. With no stored time, last is 0 and the elapsed value is the
            // whole epoch time, so a request is made. A clock set back gives 0 or less, which also
            // makes a request.
            int lastT = bannerPref.getInt(BANNER_LAST_REFRESH, 0);
            int nowT = (int) (System.currentTimeMillis() / 1000);
            nowT -= lastT;
            if (DEBUG) {
                Log.d(TAG, BANNER_LAST_REFRESH + ",last=" + lastT + ",curTime=" + nowT + ",bannerRefreshSpace=" + bannerRefreshSpace);
            }
            if (nowT > 0 && nowT < bannerRefreshSpace) return;
        }
        bannerImgDownload.startDownLoadBannerImg(inVer, lauguageType, false);
    }

    /**
     * A repeated sn is ignored only after that sn's request finished, because lastRefreshSn is set
     * by doneOnceRequest. The first call initializes from disk and then requests; later calls only
     * refresh.
     */
    public void initOrRefreshBanner(@NonNull String lauguageType, long refreshSn)
    {
        if (!FileUtils.hasSDCard()) return;
        if (lastRefreshSn != -1 && lastRefreshSn == refreshSn) {
            return;
        }
        if (curLanguage == null) {
            initSnBanner(lauguageType, refreshSn);
        } else {
            refreshSnBanner(lauguageType, refreshSn);
        }
    }

    /**
     * While a download runs or a retry is queued, it keeps only the newest sn and queues one retry
     * 5 seconds later; otherwise it requests at once with "isnew" set to "true".
     */
    private void refreshSnBanner(@NonNull String lauguageType, long refreshSn)
    {
        curLanguage = lauguageType;
        if (bannerImgDownload.isDownloading || isPostedRefreshRunner) {
            postRefreshSn = refreshSn;
            postDelayRefreshBanner(NORMAL_POST_REFRESH);
            return;
        }
        curRefreshSn = refreshSn;
        bannerImgDownload.startDownLoadBannerImg("true", lauguageType, false);
    }

    /**
     * Shows local images first so something is on screen, then always asks the server, without the
     * time throttle of initBannerImg.
     */
    private void initSnBanner(@NonNull String lauguageType, long refreshSn)
    {
        curLanguage = lauguageType;
        curRefreshSn = refreshSn;
        if (!showLocalBanner()) {
            deleteImgFiles(getBannerFilePath(curLanguage));
            cleanImgCache();
            isShowLocalBannerFailed = true;
        } else {
            if (DEBUG) {
                Log.d(TAG, "Init BaseBannerImg success!");
            }
        }
        bannerImgDownload.startDownLoadBannerImg("true", lauguageType, false);
    }

    /**
     * At most one runner is queued; later calls only update postRefreshSn, which the queued runner
     * reads when it runs.
     */
    private void postDelayRefreshBanner(int delayTime)
    {
        if (isPostedRefreshRunner) return;
        isPostedRefreshRunner = true;
        postDelayed(mPostRefreshBannerRunner, delayTime);
    }

    private void doneOnceRequest()
    {
        lastRefreshSn = curRefreshSn;
    }

    public void clearLastSn()
    {
        lastRefreshSn = -1;
    }

    /**
     * Reload used by the broadcast receiver: reads paths and extra data from disk and shows them.
     * It resets curLanguage to null when nothing is found or display fails, so the next init call
     * starts from scratch. With no files it still refreshes the adapter, which then reports 0
     * pages.
     */
    public void initBannerImg(@NonNull String lauguager)
    {
        curLanguage = lauguager;
        bannerImgPath = restoreBannerImgPath(curLanguage);
        restoreExtraParams();
        if (bannerImgPath != null && bannerImgPath.length > 0) {
            if (!dispayBannerInfo()) {
                curLanguage = null;
            }
        } else {
            curLanguage = null;
            notifyAdapter();
        }
    }

    /**
     * Drops the cached bitmaps of the previous paths and records those paths again in trashyImg,
     * so onDesdroy clears them once more. Then it reloads paths and extra data for curLanguage and
     * shows them. Returns false when no files exist or display fails.
     */
    private boolean showLocalBanner()
    {
        cleanImgCache();
        collectImgPath(bannerImgPath);
        bannerImgPath = restoreBannerImgPath(curLanguage);
        restoreExtraParams();
        boolean result = false;
        if (bannerImgPath != null && bannerImgPath.length > 0) {
            result = dispayBannerInfo();
        } else {
            notifyAdapter();
        }
        return result;
    }

    /**
     * Expects a non-null bannerImgPath. One image hides the pager and draws the image on the view
     * itself, with the same tags and listener a pager page gets, index 0. Two or more images go to
     * the pager. The result is whether the images loaded.
     */
    private boolean dispayBannerInfo()
    {
        if (bannerImgPath.length == 1) {
            dismissViewPager();
            if (bannerWebUrl != null && bannerWebUrl.length > 0) {
                setTag(bannerWebUrl[0]);
            }
            setTag(R.string.tag_id1, 0);
            setOnClickListener(buildPagerClickListener());
            return bitmapUtils.display(this, bannerImgPath[0], decodeBitmapSize);
        } else {
            return showViewPager();
        }
    }

    /**
     * Builds "<name>.<code>" from the first space-separated token of versionName, parsed as a
     * float. Example: "2.5 beta" with versionCode 31 gives "2.5.31". Only NameNotFoundException is
     * caught, giving an empty string; a non-numeric token makes parseFloat throw out of this
     * method.
     */
    private String getVersion()
    {
        StringBuffer version = new StringBuffer();
        try {
            Context context = getContext();
            PackageManager pm = context.getPackageManager();
            String vname = pm.getPackageInfo(context.getPackageName(), 0).versionName;
            vname = vname.split(" ")[0].trim();
            float versionName = Float.parseFloat(vname);
            int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            version.append(versionName).append(".").append(versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (DEBUG) {
            Log.d(TAG, "app version is " + version);
        }
        return version.toString();
    }

    /**
     * Adds each path to trashyImg; a null or empty array adds nothing.
     */
    private void collectImgPath(String[] pics)
    {
        if (pics != null && pics.length > 0) {
            for (int i = 0; i < pics.length; i++) {
                trashyImg.add(pics[i]);
            }
        }
    }

    /**
     * Clears the cached bitmap of every current path and removes it from trashyImg, since the
     * cache no longer holds it.
     */
    private void cleanImgCache()
    {
        if (bannerImgPath != null) {
            for (String item : bannerImgPath) {
                bitmapUtils.clearCache(item);
                trashyImg.remove(item);
            }
        }
    }

    private void cleanTimePref()
    {
        bannerPref.edit().remove(BANNER_LAST_REFRESH).commit();
    }

    /**
     * Removes only the current language's extra data, so a later restoreExtraParams for it changes
     * nothing.
     */
    private void cleanBannerExtraData()
    {
        bannerPref.edit().remove(BANNER_INFO_EXTRA_DATA + curLanguage).commit();
    }

    /**
     * Stops any request or file download, then clears the cached bitmap of every path recorded in
     * trashyImg.
     */
    public void onDesdroy()
    {
        bannerImgDownload.stopDownload();
        if (trashyImg != null && trashyImg.size() > 0) {
            Iterator<String> it = trashyImg.iterator();
            while (it.hasNext()) {
                bitmapUtils.clearCache(it.next());
            }
        }
    }

    /**
     * From API 33, dynamic receivers must declare export state, so the receiver is registered as
     * not exported; earlier versions restrict senders with the permission from Constant.
     */
    public void registNotifyReceiver()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getContext().registerReceiver(receiver, new IntentFilter(SF_NOTIFY_ALL_BANNER_REFRESH), Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(receiver, new IntentFilter(SF_NOTIFY_ALL_BANNER_REFRESH), Constant.BROADCAST_PERMISSION, null);
        }
        isRegistedRecerver = true;
    }

    /**
     * The flag keeps unregisterReceiver from being called for a receiver that is not registered,
     * which Android rejects with IllegalArgumentException.
     */
    public void unRegistNotifyReceiver()
    {
        if (isRegistedRecerver) {
            getContext().unregisterReceiver(receiver);
            isRegistedRecerver = false;
        }
    }

    /**
     * Inflates the empty-list item and sizes it to fill the space left below the banner. Example:
     * container 1600 and banner 540 give 1060. If that is 0 or less, the screen height is used:
     * 1920 minus action bar 168 minus 540 gives 1212. The tab size is subtracted further when
     * Config says the list sits in a tab page.
     */
    public View buildEmptyDispalyView(ListView listview, String tip, View.OnClickListener listener)
    {
        View noContent = getLayoutInflater().inflate(R.layout.liststyle_empty_list_item, listview, false);
        if (tip != null) {
            ((TextView) noContent.findViewById(R.id.TextView_page_equipment_list_no_content)).setText(tip);
        }
        if (listener != null) {
            noContent.findViewById(R.id.RelativeLayout_page_equipment_list_no_content).setOnClickListener(listener);
        }
        // LayoutParams here resolves to ViewGroup.LayoutParams, inherited by this class.
        LayoutParams lp = noContent.getLayoutParams();
        if (lp != null) {
            SystemInfo s = SystemInfo.getInstance();
            lp.height = s.containerHeight - getBannerViewHeight();
            if (lp.height <= 0) {
                lp.height = s.heightPx - s.actionBarHeight - getBannerViewHeight();
            }
            if (Config.getInstance(getContext()).isWujiaListInTabPage()) {
                lp.height -= getResources().getDimensionPixelSize(R.dimen.custom_tab_size);
            }
            noContent.setLayoutParams(lp);
        }
        return noContent;
    }

    /**
     * After the data change, avoidThirdLoopBug re-displays the attached pages when there are 3
     * images; nothing happens before the pager exists.
     */
    private void notifyAdapter()
    {
        if (viewPagerAdapter != null) {
            viewPagerAdapter.notifyDataSetChanged();
            viewPagerAdapter.avoidThirdLoopBug();
        }
    }

    private LayoutInflater getLayoutInflater()
    {
        return (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Joins the SD card root and the given relative image path.
     */
    protected String img2Path(String img)
    {
        String abs_path = new StringBuffer(fileUtils.getSDPATH()).append("/").append(img).toString();
        return abs_path;
    }

    /**
     * Relative path banner_imgs/<language>, combined with the SD root and app directory by
     * callers.
     */
    private String getBannerFilePath(String lauguage)
    {
        return new StringBuffer(BANNER_FILE_PATH).append("/").append(lauguage).toString();
    }

    /**
     * Relative path banner_imgs/temp, where downloads land before they are checked.
     */
    private String getBannerFiltTempPath()
    {
        return new StringBuffer(BANNER_FILE_PATH).append("/").append(BANNER_TEMP_DIR).toString();
    }

    /**
     * Language directory under FileUtils.dirForAppFile(), the one listed by restoreBannerImgPath
     * and deleted before new images are copied in.
     */
    private String getBannerSDPath(String lauguage)
    {
        return new StringBuffer().append(FileUtils.dirForAppFile()).append("/").append(BANNER_FILE_PATH).append("/").append(lauguage).toString();
    }

    private boolean deleteBannerSDPath(String lauguage)
    {
        if (DEBUG) {
            Log.d(TAG, "delete banner dir lang=" + lauguage);
        }
        String bannerPath = getBannerSDPath(lauguage);
        return fileUtils.deleteSDdir(bannerPath);
    }

    private boolean deleteTempSDPath()
    {
        return fileUtils.deleteSDdir(fileUtils.dirForApp() + "/" + getBannerFiltTempPath());
    }


    /**
     * Two-step download driven by one Handler: the server reply (what 0x0) goes to getImgFile,
     * which starts the file downloads; their result (what 0xFF) goes to setImgFile. isDownloading
     * covers the time from the request until setImgFile, setDownloadStop or the timeout.
     */
    class BannerImgDownload
    {
        /**
         * 60 000 ms: after this long without a stop, setDownloadStart's runnable clears
         * isDownloading.
         */
        private final int LOCAL_DOWNLOAD_TIMEOUT = 1000 * 60;
        /**
         * Message codes checked in handleMessage to tell the server reply from the file-download
         * result.
         */
        private final int MESSAGE_WHAT_GETIMG_URL_DOWN = 0x0;
        private final int MESSAGE_WHAT_GETIMG_FILE_DOWN = 0xFF;
        private Runnable downloadCancel;
        private boolean isDownloading = false;


        /**
         * Per-download copies of the banner data, installed into the outer view's arrays only
         * after the images have been checked and displayed.
         */
        private String[] downLoadUrls;
        private String[] fileNames;
        private String[] webUrls;
        private int[] sns;
        private int[] shares;
        private String[] titles;
        private String[] contents;
        private String[] sharePics;
        private int[] callbacks;
        private String urlExtraData;
        private String[] tempFilePaths;
        private String response;
        private String version;
        /**
         * When true, a successful install stores the current time as the last refresh.
         */
        private boolean refreshTime = true;
        private boolean isForcedDownload = false;
        private DownloadFile downF;

        private String tempPaths;

        /**
         * Created with BannerImgDownload in initData, so it runs callbacks on the Looper of the
         * thread that builds the view.
         */
        private Handler BannerHandler = new Handler(new Handler.Callback()
        {

            @Override
            public boolean handleMessage(Message msg)
            {
                switch (msg.what) {
                    case MESSAGE_WHAT_GETIMG_FILE_DOWN:
                        setImgFile(msg.getData());
                        break;
                    case MESSAGE_WHAT_GETIMG_URL_DOWN:
                        getImgFile(msg.getData());
                        break;
                }
                return true;
            }
        });

        /**
         * Stores the server's check interval, then validates the reply. Empty extra data is an
         * error: the language resets to null so the next call starts over. An unchanged reply,
         * with local images showing, ends the request and marks its sn done. Otherwise it builds
         * the download lists. With no file list, no download starts and isDownloading is left to
         * the 60-second timeout.
         */
        private void getImgFile(Bundle data)
        {
            response = data.getString(BANNER_RESPONSE);
            urlExtraData = data.getString(BANNER_INFO_EXTRA_DATA);
            bannerRefreshSpace = data.getInt("checktime");
            version = data.getString("version");
            storeRefreshSpace(bannerRefreshSpace);
            if (TextUtils.isEmpty(urlExtraData)) {
                Log.e(TAG, "check server banner info error!");
                curLanguage = null;
                setDownloadStop();
                return;
            }

            // The failure flag is cleared here, before the download result is known.
            if (isShowLocalBannerFailed || isNeddToRefresh(response)) {
                isShowLocalBannerFailed = false;
                if (DEBUG) {
                    Log.d(TAG, "start download banner img!");
                }
            } else {
                setDownloadStop();
                if (DEBUG) {
                    Log.d(TAG, "banner no need download!");
                }
                doneOnceRequest();
                return;
            }

            ArrayList<BannerImgDown> bfiles = (ArrayList<BannerImgDown>) data.getSerializable("BannerImgDownList");
            int size = 0;
            if (bfiles != null && (size = bfiles.size()) > 0) {
                // The suffix starts with "&", so every down_url must already carry a query string.
                String extraUrl = buildBannerDownLoadUrlSuf();
                downLoadUrls = new String[size];
                webUrls = new String[size];
                fileNames = new String[size];
                sns = new int[size];
                shares = new int[size];
                callbacks = new int[size];
                titles = new String[size];
                contents = new String[size];
                sharePics = new String[size];
                tempPaths = getBannerFiltTempPath();
                for (int i = 0; i < size; i++) {
                    BannerImgDown tempFile = bfiles.get(i);
                    webUrls[i] = tempFile.str_url;
                    fileNames[i] = tempFile.str_img_name;
                    downLoadUrls[i] = tempFile.down_url + extraUrl;
                    sns[i] = tempFile.sn;
                    shares[i] = tempFile.share;
                    callbacks[i] = tempFile.callback;
                    titles[i] = tempFile.title;
                    contents[i] = tempFile.content;
                    sharePics[i] = tempFile.share_pic;
                    if (DEBUG) {
                        Log.d(TAG, "downLoadUrls[" + i + "]=" + downLoadUrls[i]);
                    }
                }
                if (downF == null) {
                    downF = new DownloadFile(getContext());
                }
                // Files are written to the temp path; the result comes back on BannerHandler with
                // what 0xFF.
                downF.startDownloadFiles(downLoadUrls, fileNames, tempPaths, BannerHandler);
            }
        }

        /**
         * Example: versionName "3.1", device sns [11, 22], os "13", hardware "x" give
         * "&version=3.1&dev_sn=11,22&system_version=13&phone_type=x". With no devices the dev_sn
         * part is left out.
         */
        private String buildBannerDownLoadUrlSuf()
        {
            boolean isAirplug = Config.getInstance(getContext()).getAirPlugIsPhoneUser();
            StringBuffer suf = new StringBuffer("&");
            SystemInfo s = SystemInfo.getInstance();
            ArrayList<Long> devmes = UserManager.getAllDevSn(isAirplug);
            suf.append("version=").append(s.versionName).append("&");
            if (devmes.size() > 0) {
                suf.append("dev_sn=");
                int len = devmes.size();
                for (int i = 0; i < len; i++) {
                    suf.append(String.valueOf(devmes.get(i)));
                    if (i < len - 1) {
                        suf.append(",");
                    }
                }
                suf.append("&");
            }
            suf.append("system_version=").append(s.os).append("&").append("phone_type=").append(s.hardware);
            return suf.toString();
        }

        /**
         * Ends the request first, whatever the outcome. A failed download or any file that is not
         * a picture keeps the current banner; the temp directory is deleted in the second case.
         * Otherwise the old images are released and deleted, the temp files are copied into the
         * language directory, and the new data is shown. Only a successful display persists the
         * version, extra JSON, server reply and time, marks the sn done and broadcasts.
         */
        private void setImgFile(Bundle godMes)
        {
            setDownloadStop();
            if (godMes != null) {
                boolean success = godMes.getBoolean("DownloadFile.download_successfully");
                if (!success) {
                    if (DEBUG) {
                        Log.d(TAG, "download banner img failed!");
                    }
                    return;
                }
                tempFilePaths = godMes.getStringArray("DownloadFile.imgs");
                boolean exitNoPic = false;
                for (String p : tempFilePaths) {
                    if (!bitmapUtils.isPicture(p)) {
                        exitNoPic = true;
                        break;
                    }
                }
                if (exitNoPic) {
                    deleteTempSDPath();
                    return;
                }
                // Drops the bitmaps of the outgoing paths and keeps them in trashyImg before their
                // files are deleted on the next line.
                cleanImgCache();
                collectImgPath(bannerImgPath);
                deleteBannerSDPath(curLanguage);

                String bannerFPath = new StringBuffer(fileUtils.getSDPATH()).append("/").append(fileUtils.dirForApp()).append("/").append(getBannerFilePath(curLanguage)).toString();
                FileUtils.createDir(bannerFPath);
                bannerImgPath = new String[tempFilePaths.length];
                for (int i = 0; i < tempFilePaths.length; i++) {
                    // String.replace swaps every occurrence of the temp directory name for the
                    // language, so .../banner_imgs/temp/a.jpg becomes .../banner_imgs/en/a.jpg.
                    bannerImgPath[i] = tempFilePaths[i].replace(BANNER_TEMP_DIR, curLanguage);
                    FileUtils.fileCopy(fileUtils.getAbsPath(tempFilePaths[i]), fileUtils.getAbsPath(bannerImgPath[i]));
                }
                deleteTempSDPath();
                bannerWebUrl = webUrls;
                bannerSns = sns;
                bannerShares = shares;
                bannerCallBack = callbacks;
                bannerTitles = titles;
                bannerContents = contents;
                bannerSharePics = sharePics;
                // On failure, clears the new cache entries and the stored extra data; the stored
                // reply is not updated, so the next check downloads again.
                boolean disOK = dispayBannerInfo();
                if (!disOK) {
                    cleanImgCache();
                    cleanBannerExtraData();
                    return;
                }

                // From now on isNeddToRefresh compares against this language's stored reply.
                bannerInitLanguage = curLanguage;
                bannerVersion = version;
                storeBannerVersion(version);
                storeExtraParams(urlExtraData);
                storeBannerLastHttpResponse(response, bannerInitLanguage);
                if (DEBUG) {
                    Log.d(TAG, "refresh banner version is " + version);
                    Log.d(TAG, "download and show banner img success!");
                }
                if (refreshTime) {
                    bannerPref.edit().putInt(BANNER_LAST_REFRESH, (int) (System.currentTimeMillis() / 1000)).commit();
                }
                doneOnceRequest();
                // Every registered instance, this one included, reloads the new images from disk
                // in its receiver.
                getContext().sendBroadcast(new Intent(SF_NOTIFY_ALL_BANNER_REFRESH));
            }
        }

        /**
         * Ignored while a request runs. "en" is sent as "english" and any other language, "zh"
         * included, as "chinese". If no packet can be made, the flag is cleared so later calls are
         * not blocked.
         */
        public void startDownLoadBannerImg(String force, String language, boolean isForcedDownload)
        {
            if (isDownloading) return;
            this.isForcedDownload = isForcedDownload;
            HttpPacket bannerpack = HttpPacket.clone(getContext(), "GetBannerImg", BannerHandler);
            if (bannerpack != null) {
                Bundle b = new Bundle();
                b.putString("isnew", force);
                if (LANGUAGE_EN.equals(language)) {
                    b.putString("language", "english");
                } else {
                    b.putString("language", "chinese");
                }
                if (curRefreshSn != -1) {
                    b.putString("sn", String.valueOf(curRefreshSn));
                }
                bannerpack.makeSendBuffer(b);
                bannerpack.SendRequest("GET");
                if (DEBUG) {
                    Log.d(TAG, "start check banner download-url!");
                }
                setDownloadStart();
            } else {
                setDownloadStop();
            }
        }

        /**
         * The runnable is made once and reused. While the flag is set, startDownLoadBannerImg,
         * initBannerImg and refreshSnBanner do not start another request.
         */
        protected void setDownloadStart()
        {
            // Clears the downloading flag if no reply arrives in time
            if (downloadCancel == null) {
                downloadCancel = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        isDownloading = false;
                    }
                };
            }
            isDownloading = true;
            BannerHandler.postDelayed(downloadCancel, LOCAL_DOWNLOAD_TIMEOUT);
        }

        /**
         * Removes the pending timeout so it cannot clear the flag during a later request.
         */
        protected void setDownloadStop()
        {
            if (downloadCancel != null) {
                BannerHandler.removeCallbacks(downloadCancel);
            }
            isDownloading = false;
        }

        /**
         * True once any download list has been built; it is never reset to null.
         */
        protected boolean isDownLoad()
        {
            return (fileNames != null);
        }

        /**
         * Also cancels file downloads already started by DownloadFile.
         */
        protected void stopDownload()
        {
            setDownloadStop();
            if (downF != null) {
                downF.stopTask();
            }
        }
    }

    /**
     * Reads bannerImgPath and bannerWebUrl directly, so after they change, notifyAdapter must run
     * for the page count and pages to update.
     */
    class ViewPagerAdapter extends PagerAdapter
    {

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            // Each page object is the page view itself.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            if (DEBUG) {
                Log.d(TAG, "LoopViewPager destroyItem position=" + position);
            }
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            if (DEBUG) {
                Log.d(TAG, "LoopViewPager instanItem position=" + position);
            }
            // An out-of-range position gives a null path; buildPagerChild is called with forceShow
            // true, so it still returns an ImageView and addView never gets null.
            String img = ((bannerImgPath != null) && (bannerImgPath.length > position)) ? bannerImgPath[position] : null;
            String web = ((bannerWebUrl != null) && (bannerWebUrl.length > position)) ? bannerWebUrl[position] : null;
            View view = buildPagerChild(img, web, position, true);
            container.addView(view, 0);
            return view;
        }

        @Override
        public int getCount()
        {
            return (bannerImgPath != null) ? bannerImgPath.length : 0;
        }

        /**
         * Acts only when there are 3 images and the pager holds exactly 5 child views. It then
         * re-displays each attached ImageView from the path at its tag_id1 index, skipping
         * children without that tag.
         */
        public void avoidThirdLoopBug()
        {
            if (getCount() == 3 && viewPager.getChildCount() == 5) {
                int count = viewPager.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = viewPager.getChildAt(i);
                    if (child.getTag(R.string.tag_id1) == null) continue;
                    int index = (Integer) child.getTag(R.string.tag_id1);
                    if (child instanceof ImageView) {
                        String src = null;
                        if (bannerImgPath != null && bannerImgPath.length == 3) {
                            src = bannerImgPath[index];
                        }
                        if (src != null) {
                            bitmapUtils.display(child, src, decodeBitmapSize);
                        }
                    }
                }
            }
        }

    }

    /**
     * Only page selection matters: it moves the highlighted dot.
     */
    class ViewPagerChangePoint implements ViewPager.OnPageChangeListener
    {
        @Override
        public void onPageScrollStateChanged(int arg)
        {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2)
        {

        }

        @Override
        public void onPageSelected(int position)
        {
            if (pagerPointView != null) {
                pagerPointView.setSelectedPoint(position);
            }
        }
    }

    /**
     * Dot strip centred horizontally at 90% of the view's height; it is hidden when there are
     * fewer than 2 pages.
     */
    class PagerPoint extends View
    {

        /**
         * Fraction of the view height where the dot centres are drawn.
         */
        private float positionY = 0.9F;
        private int selectedColor = 0xFF0080FF;
        private int normalStrokeColor = 0xFF808080;
        private int normalColor = 0xFFFFFFFF;
        private int strokeSize = 2;
        private int pointSize = 4;
        private int spaceSize = 6;
        private int pointNum = 0;

        private int curSelected = 0;
        private Paint mPaint;
        private Paint mStrokePaint;

        public PagerPoint(Context context)
        {
            super(context);
            init(context);
        }

        /**
         * Converts the sizes from dp to pixels. Example: density 3 gives stroke 6, radius 12 and
         * spacing 18 pixels.
         */
        private void init(Context context)
        {
            DisplayMetrics dis = context.getResources().getDisplayMetrics();
            strokeSize = Math.round(strokeSize * dis.density);
            pointSize = Math.round(pointSize * dis.density);
            spaceSize = Math.round(spaceSize * dis.density);

            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaint.setColor(selectedColor);

            mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mStrokePaint.setStyle(Paint.Style.STROKE);
            mStrokePaint.setStrokeWidth(strokeSize);
            mStrokePaint.setColor(normalColor);
        }

        /**
         * Draws nothing until the view has a size, when there are fewer than 2 dots, or when the
         * selection is out of range.
         */
        @Override
        protected void onDraw(Canvas canvas)
        {
            super.onDraw(canvas);

            int width = getWidth();
            int height = getHeight();
            if (width == 0 || height == 0) return;

            if (pointNum <= 1) return;

            if (curSelected >= pointNum) return;

            canvas.save();
            canvas.translate(0, height * positionY);
            drawPoints(canvas, width);
            canvas.restore();
        }

        /**
         * pointSize is the radius. Example: 3 dots with r 12 and space 18 give 3*24 + 2*18 = 108
         * px in total and a step of 42. On a 1080-px view the first centre is at (1080-108)/2 + 12
         * = 498, then 540 and 582.
         */
        private void drawPoints(Canvas canvas, int totalWidth)
        {
            int totalNum = pointNum;
            int r = pointSize;
            int space = spaceSize;
            int pointsWidth = (totalNum * 2 * r) + (totalNum - 1) * space;
            int deltaW = space + 2 * r;

            canvas.save();
            canvas.translate(((totalWidth - pointsWidth) / 2) + r, 0);
            for (int i = 0; i < pointNum; i++) {
                if (i != curSelected) {
                    // The style is set to FILL on every pass, replacing the STROKE style set in
                    // init, so unselected dots are filled discs in normalColor.
                    mStrokePaint.setStyle(Paint.Style.FILL);
                    mStrokePaint.setColor(normalColor);
                    canvas.drawCircle(0, 0, pointSize, mStrokePaint);
                } else {
                    mPaint.setColor(selectedColor);
                    canvas.drawCircle(0, 0, pointSize, mPaint);
                }
                canvas.translate(deltaW, 0);
            }
            canvas.restore();
        }

        /**
         * selectedColor and normalColor are read on every draw; values given through these setters
         * are used as pixels, without the density scaling init applies.
         */
        public void setSelectedColor(int selectedColor)
        {
            this.selectedColor = selectedColor;
        }

        public void setNormalStrokeColor(int normalStrokeColor)
        {
            this.normalStrokeColor = normalStrokeColor;
        }

        public void setNormalColor(int normalColor)
        {
            this.normalColor = normalColor;
        }

        public void setStrokeSize(int strokeSize)
        {
            this.strokeSize = strokeSize;
        }

        public void setPointSize(int pointSize)
        {
            this.pointSize = pointSize;
        }

        public void setSpaceSize(int spaceSize)
        {
            this.spaceSize = spaceSize;
        }

        /**
         * Negative counts are ignored; a selection that is now out of range resets to the first
         * dot.
         */
        public void setTotalPointNum(int totalNum)
        {
            if (totalNum >= 0) pointNum = totalNum;
            if (curSelected >= pointNum) curSelected = 0;
            invalidate();
        }

        /**
         * Out-of-range positions are ignored, which keeps onDraw from skipping the strip.
         */
        public void setSelectedPoint(int selectedPosition)
        {
            if (selectedPosition < 0 || selectedPosition >= pointNum) return;
            curSelected = selectedPosition;
            invalidate();
        }
    }
}
