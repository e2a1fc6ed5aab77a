/*
 * A base activity group that places a subclass's page inside a shared shell made of a custom title
 * bar, a drawer layout and a tab host. When a subclass calls setContentView, the shell layout is
 * loaded first, and initViews then wires up the title buttons, the back button and an empty list
 * menu. Subclasses then pick one drawer content: setMoreMenu, setLeftMoreMenu or
 * setLinkageMoreMenu. These calls set moreMenuLeft, moreMenuWidRate and moreMenuData, which the
 * inner adapter and the close handlers read later. The title width is recomputed after a short
 * delay each time the activity starts or the title buttons change, so the text stays between the
 * left and right button containers. The current tab is saved and restored by tag across
 * recreation, and the configured language is applied on attach, on create and on configuration
 * change.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.ColorUtils;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SQLiteHelper;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.BaseButton;
import com.ixnezo.view.CircleImageView;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.linkage.family.LinkageCommunityUtils;
import com.galmevo.linkage.menu.ExpMenuListAdapter;
import com.galmevo.linkage.menu.ViewSizeUtils;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Drawer sides and title alignment are written with Gravity.LEFT and Gravity.RIGHT throughout,
 * which is what the RtlHardcoded lint check flags.
 */
@SuppressLint({"RtlHardcoded"})
public class BaseTabActivity extends ActivityGroup {
	// Static, so one counter is shared by every instance of every subclass in the process. onStart
	// adds one and onStop subtracts one, so it holds the number of currently started instances.
	public static int          isrun							= 0;
	private static final int   FLING_MIN_DISTANCE              = 20;
	private static final int   FLING_MIN_VELOCITY              = 0;
	public static final int    LIST_MORE_PADDING               = 10;
	// Read from config in onCreate. When true, the menu headers show the user name looked up by
	// handle instead of the fixed back-title string.
	public boolean             isPhoneUser;

    protected Bundle       _mExtras;
    protected TabHost      tabHost;

    protected CLibApplication application;

    protected DrawerLayout Layout_more_menu;
    protected LinearLayout Layout_title;
    protected LinearLayout Layout_content;
    protected ViewGroup    TitleView;
    protected ViewGroup    contentView;
    protected TextView     text_title;
    protected ListView     List_more_menu;
    public String          language;
    protected View		   ViewBack;
    protected int          width;
    protected int          height;
    protected LinearLayout llLeftContainer, llRightContainer;
    protected ImageView    imgvMore, imgvBtn2, imgvBtn3;
    protected ColorUtils   colorUtils;
    protected BitmapUtils  bitmapUtils;
    protected  SQLiteHelper SQLiteUtils;
    protected  Config        ConfigUtils;
    // Set in onCreate: the first comes from the app style and the second from the gray color
    // resource.
    protected int main_color, main_gray_color;
    // The adapter reads this list on every bind. The menu setters replace the reference rather
    // than copying the list, so the caller's later edits to the same list show up after
    // notifyDataSetChanged.
    protected List<MoreMenuData>    moreMenuData;
    protected MoreMenuListAdapter   MoreMenuAdapter;
    // Called with a null dialog, the row position and the row title whenever a list menu row is
    // tapped.
    protected CustomDialogInterface.OnClickListener     MoreMenuListener;
    protected LinearLayout containerMoreMenu;
    protected TextView	   moreMenuBottomText;
    protected ImageView    moreMenuBottomImg;
    // Starts at 1 because slot one is the more button. Each addTitleButton call first adds one to
    // choose slot 2 or 3, and cleranTitleButton resets it to 1.
    protected int btn_count = 1;
    // Fraction of the screen width given to the drawer. It is also used to centre the header
    // contents and to test where a touch lands outside the menu. For example, 1080 px × 0.6 = 648
    // px. setLinkageMoreMenu raises it to 0.65 for the rest of the activity's life.
    public float moreMenuWidRate = 0.6f;
    // Created once on first use and then reused, so every post queues the same Runnable.
    protected Runnable     adjustSizeTask;


    // Header height as a fraction of the usable height. For example, 1848 px × 0.27 gives a header
    // of about 498 px. The bottom icon is sized from the remaining 0.73.
    private float hRate = 0.27f;
    // Which side the list menu drawer sits on. Row binding reads it to show the top divider, and
    // every close handler reads it to decide which side to close.
    private boolean moreMenuLeft = false;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        // requestWindowFeature must run before any content is set. The style is applied before
        // super.onCreate so the theme is in place when the base class sets up the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AppStyleManager.setActivityStyle(BaseTabActivity.this);
        super.onCreate( savedInstanceState );
        Log.AirPlug.d(getClass().getName() + " onCreate called");
        // The cast requires the application class to be CLibApplication; any other application
        // class throws ClassCastException here.
        application = (CLibApplication)getApplication();
        Context app_content = application.getApplicationContext();
        bitmapUtils = BitmapUtils.getInstance(app_content);
        colorUtils = ColorUtils.getInstance(app_content);
        SQLiteUtils = SQLiteHelper.getInstance();
        ConfigUtils = Config.getInstance(app_content);
        main_color = AppStyleManager.getStyleRGBColor(this);
        main_gray_color = getResources().getColor(R.color.gray);
        isPhoneUser = ConfigUtils.getAirPlugIsPhoneUser();
        // getLanguage falls back from config to device locale to the manager's default.
        // setSuperLanguage then recomputes language from config and device locale only, applies it
        // to the base context, and its return value replaces the earlier result.
        getLanguage();
        setSuperLanguage();
        // Registers this page, together with its launch extras, in the shared activity registry;
        // onDestroy removes it.
        ActivityManagement.getInstance().addActivity(this, getIntent().getExtras());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the configured language to the base context after each configuration change
        // delivered to this activity.
        setSuperLanguage();
    }

    // Language code comes from config, or from the device locale when the manager does not support
    // the configured one. switchLanguage applies it to the base context and returns the code that
    // is kept.
    protected void setSuperLanguage() {
        language = ConfigUtils.getLanguage();
        if (!LanguageManager.getInstance().isSupportLanguage(language)) {
            language = Locale.getDefault().getLanguage();
        }
        language = ConfigUtils.switchLanguage(language, getBaseContext());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 父类不能获得子类的宽度, 在这里手动调整子类大小已应对横竖屏切换
        postAdjustTitleSize();
        // Paired with the decrement in onStop.
        isrun++;
        Log.AirPlug.d(getClass().getName() + " onStart called");
    }

    // Three-step fallback. For example, if config holds an unsupported code and the device locale
    // is also unsupported, language ends up as the manager's default language.
    private void getLanguage(){
        language = ConfigUtils.getLanguage();
        if (!LanguageManager.getInstance().isSupportLanguage(language)) {
            language = Locale.getDefault().getLanguage();
        }
        if (!LanguageManager.getInstance().isSupportLanguage(language)) {
            language = LanguageManager.getInstance().getDefLanguage();
        }
    }


	// The back view's type depends on the title layout, so the instanceof check makes this a no-op
	// when it is not an ImageView.
	protected void setBackBtnImg(int res) {
	    if(ViewBack instanceof ImageView) {
	        ((ImageView)ViewBack).setImageResource(res);
	    }
	}

	protected void setBackBtnColorFilter(int color) {
	    if(ViewBack instanceof ImageView) {
	        ((ImageView)ViewBack).setColorFilter(color);
	    }
	}

	// Like the other title helpers, this needs initViews to have run through setContentView first;
	// before that, text_title is null.
	protected void setTitleTxtColor(int color) {
	    text_title.setTextColor(color);
	}

	protected void setMoreMenuBtnColorFilter(int filter) {
	    imgvMore.setColorFilter(filter);
	}

    @Override
    protected void onResume() {
        super.onResume();
        Log.AirPlug.d(getClass().getName() + " onResume called");
    }
	@Override
    protected void onRestart() {
		super.onRestart();
        Log.AirPlug.d(getClass().getName() + " onRestart called");
	}
	@Override
    protected void onPause() {
		super.onPause();
        Log.AirPlug.d(getClass().getName() + " onPause called");
	}
	@Override
    protected void onStop() {
		super.onStop();
        Log.AirPlug.d(getClass().getName() + " onStop called");
        // Balances the increment in onStart.
        isrun--;
	}
	@Override
    protected void onDestroy() {
		super.onDestroy();
        Log.AirPlug.d(getClass().getName() + " onDestroy called");
        // Removes the entry that onCreate added to the activity registry.
        ActivityManagement.getInstance().removeActivity(this);
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0))
		{
		}
       // Whatever the key, the result comes from the default key handling.
       return super.onKeyDown(keyCode, event);
	}
    @Override
    public void setContentView(int layoutResID)
    {
        // The window always gets the shared main_tab_page shell; the requested id is only handed
        // on to initViews. This super call also triggers onContentChanged, which finds and sets up
        // the tab host before initViews runs.
        super.setContentView(R.layout.main_tab_page);
        initViews(layoutResID);
    }

    public void restoreMoreMenu()
    {
        // Puts back the default more icon after setMoreMenuDrawable has swapped it.
        imgvMore.setImageResource(R.drawable.com_title_btn_more);
    }

    //======== fucntions should be used in derived class =========================

    /**
     * 基类方法可供子类调用
     * @param colorid
     */
    protected void setTitleBackgroudColor(int colorid){
        // The argument goes straight to setBackgroundColor, so it must be a color value, not a
        // resource id.
        TitleView.setBackgroundColor(colorid);
    }

    protected void setTitleBackgrouDrawable(Drawable drawable) {
        TitleView.setBackgroundDrawable(drawable);
    }

    // ALL_OPEN and ALL_CLOSE only change the lock mode. LEFT_OPEN keeps the linkage menu when
    // linkage is supported and the plain list menu otherwise, while RIGHT_OPEN always drops the
    // linkage menu. Nothing in this class adds a removed container back, so one removal cannot be
    // undone by a later mode change.
    protected void setMenuSlideMode(SlideMode mode) {
        // The drawer layout is null until setContentView has run, so this call is ignored before
        // then.
        if(Layout_more_menu == null) {
            return;
        }
        switch (mode) {
        case ALL_OPEN:
            Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            break;
        case LEFT_OPEN: {
            Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            // 隐藏联动菜单
            if(!ConfigUtils.is_support_linkage){
                initLinkageMenuView();
                Layout_more_menu.removeView(linkageMoreMenuContainer);
            }else {
                if (containerMoreMenu != null)
                    Layout_more_menu.removeView(containerMoreMenu);
            }
            break;
        }
        case RIGHT_OPEN:
            Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            // 隐藏联动菜单
            initLinkageMenuView();
            Layout_more_menu.removeView(linkageMoreMenuContainer);
            break;
        case ALL_CLOSE:
            // Locking closed stops swipe gestures only; the click handlers in this class still
            // open drawers programmatically.
            Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            break;
        }
    }

    /**
     * 设置标签栏和内容部分是否沉浸式
     */
    protected void setImmerseStyle(boolean isTabHost, boolean isContent) {
        if(isTabHost) {
            tabHost.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }

        if(isContent) {
            contentView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
    }

    // The layoutId argument is not read here. The drawer starts locked closed, and of the methods
    // here only setMenuSlideMode unlocks it.
    protected void initViews(int layoutId){
        // Inflated with no parent, so the root's XML layout params are ignored and the params
        // passed to addView below take effect instead.
        TitleView = (ViewGroup)LayoutInflater.from(this).inflate(R.layout.custom_title, null);
        Layout_title = (LinearLayout) findViewById(R.id.LinearLayout_main_tab_page_title);
        tabHost = (TabHost)findViewById(android.R.id.tabhost);
        contentView = (ViewGroup)findViewById(android.R.id.tabcontent);
        Layout_more_menu = (DrawerLayout)findViewById(R.id.DrawerLayout_main_tab_page_title);
        Layout_content = (LinearLayout)findViewById(R.id.LinearLayout_main_page_content);
        containerMoreMenu = (LinearLayout)findViewById(R.id.more_menu_container);
        moreMenuBottomImg = (ImageView)findViewById(R.id.more_menu_bottom_img);
        moreMenuBottomText = (TextView)findViewById(R.id.more_menu_bottom_text);
        List_more_menu = (ListView)findViewById(R.id.ListView_main_page_more_menu);
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT );

        Layout_title.addView(TitleView, lParams);

        text_title = (TextView) TitleView.findViewById(R.id.TextView_custom_title_title);
        Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        ViewBack = TitleView.findViewById(R.id.Button_custom_title_back);
        // Found through the activity rather than through TitleView, which works only because
        // TitleView was attached to the window hierarchy by the addView above.
        llLeftContainer = (LinearLayout) findViewById(R.id.LinearLayout_custom_title_back);
        llRightContainer = (LinearLayout) findViewById(R.id.LinearLayout_custom_title_right);
        imgvMore = (ImageView)TitleView.findViewById(R.id.img_custom_title_btn1);
        imgvBtn2 = (ImageView)TitleView.findViewById(R.id.img_custom_title_btn2);
        imgvBtn3 = (ImageView)TitleView.findViewById(R.id.img_custom_title_btn3);

        imgvMore.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The subclass hook runs before the right drawer opens, so it can update the menu
                // first.
                onClickImageMore();
                if (Layout_more_menu != null)
                {
                    Layout_more_menu.closeDrawer(Gravity.RIGHT);
                    Layout_more_menu.openDrawer(Gravity.RIGHT);
                }
            }
        });

        ViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackBtnClick();
            }
        });


        // Starts as an empty list so the adapter reports zero rows until a menu setter supplies
        // data.
        moreMenuData = new ArrayList<MoreMenuData>();
        MoreMenuAdapter = new MoreMenuListAdapter(this);

        // The white-background menu uses a 2 px translucent black divider; every other menu uses a
        // 1 px white divider.
        if (ConfigUtils.is_support_white_bg_menu) {
            List_more_menu.setDivider(getResources().getDrawable(R.color.linkage_black_transparent_10));
            List_more_menu.setDividerHeight(2);
        } else {
            List_more_menu.setDivider(getResources().getDrawable(R.color.white));
            List_more_menu.setDividerHeight(1);
        }
    }

    // Asks for the single most recent task, which is this activity's own task.
    private void restorMainPage() {
        ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);

            String baseActivity = taskList.get(0).baseActivity.getClassName();
            String topActivity = taskList.get(0).topActivity.getClassName();

            // Matching class names at the bottom and top of the task mean this page is the only
            // kind left in it, so closing it would leave nothing behind it.
            if (!baseActivity.equals(topActivity)) {
                // 栈底和栈顶不是同一界面时不调整跳转关系
                return;
            }

            // Only when the lone page is neither the linkage page nor the phone login page is the
            // main list page opened to take its place.
            if (!baseActivity.equals(LinkageTabActivity.class.getName())
                    && !baseActivity.equals(PhoneLoginActivity.class.getName())) {
                // 不是联动界面和登录界面, 返回首页

                // 吊起主界面
                UIHelper.showWujiaListPage(this, 0, false);
            }
        }
    }

    // finish only schedules the close, so during the check that follows this activity is still
    // reported as the top of the task.
    protected void onBackBtnClick(){
        finish();
        restorMainPage();
    }

    @Override
    public void onBackPressed() {
        // Only the left drawer is handled: an open left drawer uses up the back press, while an
        // open right drawer does not stop the page from closing.
        if(Layout_more_menu != null) {
            if(Layout_more_menu.isDrawerOpen(Gravity.LEFT)) {
                Layout_more_menu.closeDrawer(Gravity.LEFT);
                return;
            }
        }

        // The task check runs before the default handling finishes the activity.
        restorMainPage();

        super.onBackPressed();
    }

    protected void setTitle(String title){
        text_title.setText(title);
    }

    // While the title bar is GONE, adjustTitleSize skips its work.
    protected void setTitleVisibility(boolean show){
        if (show){
            Layout_title.setVisibility(View.VISIBLE);
        }else{
            Layout_title.setVisibility(View.GONE);
        }
    }

    protected void setBackButtonVisibility(boolean show)
    {
        if (show){
            ViewBack.setVisibility(View.VISIBLE);
        }
        else{
            ViewBack.setVisibility(View.GONE);
        }
    }

    // The counter goes up before the checks, so a rejected call still uses up a slot. Starting
    // from 1, a call with image 0 moves it to 2 and returns false, and the next valid call lands
    // in imgvBtn3. A fourth call gets 4 and is refused. Both overloads share this counter.
    protected boolean addTitleButton(int image, View.OnClickListener listener){
        btn_count++;
        if (btn_count > 3 || image <= 0) {
			return false;
		}
        switch(btn_count) {
        case 2:
            imgvBtn2.setImageResource(image);
            imgvBtn2.setOnClickListener(listener);
            imgvBtn2.setVisibility(View.VISIBLE);
            break;
        case 3:
            imgvBtn3.setImageResource(image);
            imgvBtn3.setOnClickListener(listener);
            imgvBtn3.setVisibility(View.VISIBLE);
            break;
        default:
            return false;
        }
        postAdjustTitleSize();
        return true;
    }

    protected boolean addTitleButton(String title, View.OnClickListener listener){
        btn_count++;
        if (btn_count > 3) {
            return false;
        }
        switch(btn_count) {
        case 2:
            // addView throws when the index is greater than the child count, so the right
            // container must already hold at least two children here.
            llRightContainer.addView(buildTitleTextView(title, 12), 2);
            break;
        case 3:
            // Index 1 puts the third text button before the second one, so later text buttons
            // appear further left.
            llRightContainer.addView(buildTitleTextView(title, 12), 1);
            break;
        default:
            return false;
        }
        postAdjustTitleSize();
        return true;
    }

    /**
     * 构建标题上的 TextView
     * @param title
     * @return
     */
    private TextView buildTitleTextView(String title, int sp) {
        // Matches the title bar's height and wraps the text's width. The size is in sp so it
        // follows the user's font scale.
        LinearLayout.LayoutParams flParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        TextView tv = new TextView(this);
        tv.setGravity(Gravity.CENTER);
        tv.setText(title);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setLayoutParams(flParams);
        tv.setTextColor(Color.WHITE);
        tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_custom_title_item));
        return tv;
    }


    // Hides and detaches only the two image slots. Text buttons added through the string overload
    // stay in the right container.
    protected void cleranTitleButton(){
    	btn_count = 1;
    	imgvBtn2.setVisibility(View.GONE);
    	imgvBtn2.setOnClickListener(null);
    	imgvBtn3.setVisibility(View.GONE);
    	imgvBtn3.setOnClickListener(null);
        postAdjustTitleSize();
    }

    protected View getLayout( int layoutId)
    {
    	return null;
    }

    // Empty hook that the more button calls just before the right drawer opens.
    public void onClickImageMore(){

    }

    protected void CallbackHandler(int event, int obj_handle, int err_no) {
    }

    // Height excludes the status bar. For example, 1920 − 72 = 1848 px. The sizing code runs this
    // again before use so orientation changes are picked up.
    protected void getActivitySize() {
        DisplayMetrics  dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;

        int statusbar = ScreenUtil.getStatusBarHeight(BaseTabActivity.this);
        height -= statusbar;
    }

    // DrawerLayout tells drawers apart by their layout gravity, so this picks the side, records it
    // in moreMenuLeft and sets the width. For example, 1080 × 0.6 = 648 px.
    private void setMoreMenuWidth(boolean isLeft) {
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams)containerMoreMenu.getLayoutParams();
        if (isLeft){
            params.gravity = Gravity.LEFT;
        }else{
            params.gravity = Gravity.RIGHT;
        }
        moreMenuLeft = isLeft;
        params.width = (int) (width * moreMenuWidRate);
        containerMoreMenu.setLayoutParams(params);
    }

    protected void setMoreMenuDrawable(int res) {
        imgvMore.setImageResource(res);
    }

    // Sets up the plain list menu as a right-side drawer. Passing false hides the more button and
    // locks the drawer, but the data and adapter are still set.
    public void setMoreMenu(boolean bMoreMenu/*False 表示不需要显示一个按钮*/, List<MoreMenuData> data, CustomDialogInterface.OnClickListener listener) {
        if (bMoreMenu)
            imgvMore.setVisibility(View.VISIBLE);
        else
        {
            imgvMore.setVisibility(View.GONE);
            Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        getActivitySize();
        setMoreMenuWidth(false);
        setMoreMenuBg(false);
        // Gives the rows a left inset of 10 dp.
        int left = MyUtils.dip2px(this, 10);
        List_more_menu.setPadding(left, 0, 0, 0);
        MoreMenuListener = listener;
        moreMenuData = data;
        List_more_menu.setAdapter(MoreMenuAdapter);
        MoreMenuAdapter.notifyDataSetChanged();
    }

    private void setMoreMenuBg(boolean isleft) {
        // A right-side menu gets the dark list color, and a left-side one keeps its layout
        // background. The white-background flag then overrides either side with white.
        if (!isleft) {
            containerMoreMenu.setBackgroundColor(getResources().getColor(R.color.air_plug_list_black));
        }
        if (ConfigUtils.is_support_white_bg_menu) {
            containerMoreMenu.setBackgroundColor(getResources().getColor(R.color.white));
        }
    }

    // Looked up lazily by initLinkageMenuView. Removing it from the drawer layout leaves the plain
    // list container as the drawer on that side.
    private RelativeLayout linkageMoreMenuContainer;
    private void addLeftHeaderView(int userHandle) {
        // Config may supply its own header view; a true result skips the built-in one.
        if(ConfigUtils.setListMoreMenuHeaderViewCustom(List_more_menu)) return;
        getActivitySize();
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerView = inflater.inflate(R.layout.more_menu_header, List_more_menu, false);

        RelativeLayout rootContainer = (RelativeLayout)headerView.findViewById(R.id.more_menu_header_container);
        BaseButton headerImg = (BaseButton)headerView.findViewById(R.id.more_menu_header_img);
        TextView header = (TextView)headerView.findViewById(R.id.more_menu_header_title);

        AbsListView.LayoutParams params_abs = (AbsListView.LayoutParams) rootContainer.getLayoutParams();
        // For example, with a usable height of 1848: header 498 px, logo 164 px square, logo top
        // margin 114 px, and, with a 648 px menu, logo left margin (648 − 164) × 0.45 = 217 px.
        params_abs.height = (int) (height * hRate);
        params_abs.width = AbsListView.LayoutParams.MATCH_PARENT;
        rootContainer.setLayoutParams(params_abs);

        RelativeLayout.LayoutParams params_img = (RelativeLayout.LayoutParams)(headerImg.getLayoutParams());
        params_img.height = (int) (height * hRate * 0.33f);
        params_img.width = params_img.height;
        params_img.leftMargin = (int) ((width*moreMenuWidRate - params_img.width)*0.45f);
        params_img.topMargin = (int) (height*hRate*0.23f);
        headerImg.setLayoutParams(params_img);
        headerImg.setColors(getResources().getColor(R.color.menu_logo_color), getResources().getColor(R.color.menu_logo_color_light));
        headerImg.setStrok(getResources().getColor(R.color.white), 2);
        headerImg.setShape(3);
        headerImg.setStyle(2);
        headerImg.setClickable(true);
        headerImg.setImageRid(R.drawable.more_menu_logo);

        String strHeader = null;
        // The looked-up user name is used only for phone users whose handle resolves; every other
        // case shows the back-title string.
        if(isPhoneUser) {
            UserInfo info = CLib.UserLookup(userHandle);
            if (info != null) {
                strHeader = info.username;
            }else{
                strHeader = getString(R.string.v3_list_back_title);
            }
        }else{
            strHeader = getString(R.string.v3_list_back_title);
        }
        // Measured at text_size_big, so the left margin lines up only if the header text is drawn
        // at that size.
        float len = ScreenUtil.getTextWidth(strHeader, getResources().getDimensionPixelSize(R.dimen.text_size_big));
        RelativeLayout.LayoutParams params_text = (RelativeLayout.LayoutParams)(header.getLayoutParams());
        params_text.leftMargin = (int)((width*moreMenuWidRate - len)*0.45f);
        header.setLayoutParams(params_text);
        header.setText(strHeader);
        header.setTextColor(getResources().getColor(R.color.white));
        // Not selectable. Each call adds one more header, and it is added before setLayMenu's
        // final setAdapter call, which older platform versions require.
        List_more_menu.addHeaderView(headerView, null, false);
        // Overrides the white text color set just above.
        if (ConfigUtils.is_support_white_bg_menu) {
            header.setTextColor(getResources().getColor(R.color.linkage_black_transparent_85));
        }
    }

    // Sets up the plain list menu as a left drawer opened by the back button instead of the more
    // button. The steps run in order: measure, set side and width, drop the linkage drawer, wire
    // the back button, add the header, size the footer, then bind the data.
    public void setLeftMoreMenu (boolean bPage, List<MoreMenuData> data, int userhandle,CustomDialogInterface.OnClickListener listener) {
        getActivitySize();

        imgvMore.setVisibility(View.GONE);
        setMoreMenuWidth(true);
        setMoreMenuBg(true);
        // The left edge holds one drawer: this menu takes it from the linkage menu.
        initLinkageMenuView();
        Layout_more_menu.removeView(linkageMoreMenuContainer);

        if (bPage) {
            // The back button no longer finishes the page; it opens the left menu. bPage false
            // hides it and locks the drawer instead.
            ViewBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Layout_more_menu.closeDrawer(Gravity.LEFT);
                    Layout_more_menu.openDrawer(Gravity.LEFT);
                }
            });
            ViewBack.setVisibility(View.VISIBLE);
        }
        else {
            ViewBack.setVisibility(View.GONE);
            Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        addLeftHeaderView(userhandle);

        moreMenuBottomImg.setColorFilter(getResources().getColor(R.color.white));
        // The bottom icon size is one twentieth of the height below the header. For 1848 px: 1848
        // × 0.73 / 20 ≈ 67 px, with a text left margin of 67 × 0.15 ≈ 10 px.
        float size =  height*(1-hRate)/20f;
        RelativeLayout.LayoutParams params_img = (RelativeLayout.LayoutParams)(moreMenuBottomImg.getLayoutParams());
        params_img.width = (int) size ;
        params_img.height = params_img.width;
        moreMenuBottomImg.setLayoutParams(params_img);
        RelativeLayout.LayoutParams params_text = (RelativeLayout.LayoutParams)(moreMenuBottomText.getLayoutParams());
        params_text.height = params_img.width;
        params_text.leftMargin = (int) (size*0.15f);
        moreMenuBottomText.setLayoutParams(params_text);

        MoreMenuListener = listener;
        moreMenuData = data;
        int left = MyUtils.dip2px(this, 10);
        List_more_menu.setPadding(left, 0, 0, 0);
        // Replaces the divider chosen in initViews.
        List_more_menu.setDivider(new ColorDrawable(Color.WHITE));
        // The settings footer appears only when config enables settings, with a bottom padding of
        // three times the 10 dp inset.
        if(ConfigUtils.is_support_setting) {
            RelativeLayout bottomcontainer= (RelativeLayout)findViewById(R.id.more_menu_bottom_container);
            bottomcontainer.setVisibility(View.VISIBLE);
            bottomcontainer.setPadding(left, 0, 0, left*3);
            bottomcontainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes whichever side the list menu is on at the moment of the click.
                    if (moreMenuLeft) {
                        Layout_more_menu.closeDrawer(Gravity.LEFT);
                    } else {
                        Layout_more_menu.closeDrawer(Gravity.RIGHT);
                    }
                    UIHelper.showSystemSettingPage(BaseTabActivity.this, 0, 1);
                }
            });
            if (ConfigUtils.is_support_white_bg_menu) {
                ImageView img = (ImageView) bottomcontainer.findViewById(R.id.more_menu_bottom_img);
                TextView text = (TextView) bottomcontainer.findViewById(R.id.more_menu_bottom_text);
                Resources resource = getResources();
                img.setColorFilter(resource.getColor(R.color.main_color));
                text.setTextColor(resource.getColor(R.color.linkage_black_transparent_85));
            }
        }

        List_more_menu.setAdapter(MoreMenuAdapter);
        MoreMenuAdapter.notifyDataSetChanged();
    }
    
    @SuppressLint("ClickableViewAccessibility")
    protected void setLeftMoreMenuDismissTouchOutSize() {
    	if(Layout_more_menu == null) {
    		return;
    	}
    	
    	Layout_more_menu.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!ConfigUtils.is_support_sliding_left_menu_list) {
                    if (Layout_more_menu.isDrawerOpen(Gravity.LEFT)) {
                        if (event.getAction() == MotionEvent.ACTION_UP && event.getX() > width * moreMenuWidRate) {
                            Layout_more_menu.closeDrawer(Gravity.LEFT);
                        }
                        return true;
                    }
                }
				
				return false;
			}
		});
    }

    // false only locks the drawer and leaves the more button as it was; setMoreMenuGone is the one
    // that hides the button.
    protected void setMoreMenuVisible(boolean isVisible) {
        if (isVisible)
            imgvMore.setVisibility(View.VISIBLE);
        else
        {
            Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    protected void setMoreMenuGone(boolean isGone) {
        if (isGone)
            imgvMore.setVisibility(View.GONE);
        else
        {
            imgvMore.setVisibility(View.VISIBLE);
        }
    }


    // Reads the outer activity's moreMenuData, height and moreMenuLeft on each bind, so those must
    // be set before notifyDataSetChanged is called.
    public class MoreMenuListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context mContext;
        public MoreMenuListAdapter(Context c) {
            mContext = c;
            mInflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return moreMenuData != null ? moreMenuData.size() : 0;
        }

        @Override
        public MoreMenuData getItem(int position) {
            // Positions at or past the end return null. The lower bound is not checked.
            return moreMenuData != null  && position < moreMenuData.size()? moreMenuData.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            MoreMenuViewHolder holder;
            View view = null;
            // A row is inflated only when no recycled view exists, and the press selector style is
            // applied once, at inflation.
            if (convertView == null)
            {
                holder = new MoreMenuViewHolder();
                view = mInflater.inflate(R.layout.list_more_menu, parent, false);
                
                holder.initSubView(view);
                AppStyleManager.setMenuItemClickSelectorStyle(mContext, holder.bar);
                view.setTag(holder);
            }
            else
            {
                view = convertView;
                holder = (MoreMenuViewHolder)view.getTag();
            }

            // getView is called only for positions below getCount, so this index lies within the
            // list.
            MoreMenuData item = moreMenuData.get(position);

            if (moreMenuLeft) {
                holder.divider.setVisibility(View.VISIBLE);
            }
            else
                holder.divider.setVisibility(View.GONE);

            // Each row is one tenth of the usable height, with the icon at row/2.5 and the arrow
            // at 0.6 of the icon. For 1848 px: row 184, icon 73, arrow 44, arrow right margin 73.
            float hfloat =  height/10.0f;
            AbsListView.LayoutParams params_abs = (AbsListView.LayoutParams) view.getLayoutParams();
            params_abs.height = (int) hfloat;
            view.setLayoutParams(params_abs);

            float imgHeight = hfloat/2.5f;
            RelativeLayout.LayoutParams params_img = (RelativeLayout.LayoutParams)holder.image.getLayoutParams();
            params_img.height = (int) imgHeight;
            params_img.width = (int) imgHeight;
            params_img.rightMargin = ScreenUtil.dp2px(BaseTabActivity.this, 8);
            holder.image.setColorFilter(getResources().getColor(R.color.white));
            holder.image.setImageResource(item.ResID);
            holder.title.setText(item.Title);
            holder.title.setTextColor(getResources().getColor(R.color.white));
            // The upgrade row is recognised by its displayed title, so it must equal that string
            // resource exactly in the current language. It gets a badge drawable after the text.
            if(item.Title.equals(getString(R.string.more_menu_upgrade))) {
                int size =ScreenUtil.sp2px(BaseTabActivity.this, 4);
                holder.title.setCompoundDrawablePadding(size);
                holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.update_tab), null);
            }else{
                // Clears any badge left on a recycled row.
                holder.title.setCompoundDrawables(null, null, null, null);
            }
            // The exit row shows no arrow; every other row gets a sized, white arrow.
            if(item.Title.equals(getString(R.string.phone_more_exit))) {
                holder.rightImg.setVisibility(View.GONE);
            }else {
                holder.rightImg.setVisibility(View.VISIBLE);
                params_img = (RelativeLayout.LayoutParams)holder.rightImg.getLayoutParams();
                int size = (int) (imgHeight * 0.6f);
                params_img.height = size;
                params_img.width = size;
                params_img.rightMargin = (int) imgHeight;
                holder.rightImg.setLayoutParams(params_img);
                holder.rightImg.setImageResource(R.drawable.more_menu_arrow);
                holder.rightImg.setColorFilter(getResources().getColor(R.color.white));
            }

            // The white-background theme overrides the white tints and text colors set above.
            if (ConfigUtils.is_support_white_bg_menu) {
                Resources resource = getResources();
                holder.divider.setBackgroundColor(resource.getColor(R.color.linkage_black_transparent_10));
                holder.image.setColorFilter(resource.getColor(R.color.main_color));
                holder.title.setTextColor(resource.getColorStateList(R.color.selector_linkage_menu_text));
                holder.rightImg.setColorFilter(resource.getColor(R.color.main_color));
                holder.bar.setBackgroundDrawable(resource.getDrawable(R.drawable.selector_menu_list_item_press_light_blue));
            }

            // The listener is set again on every bind, so a recycled row reports its current
            // position.
            addClickListener(holder, position);
            return view;
        }

        private void addClickListener(MoreMenuViewHolder holder, final int position) {
            holder.bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is read from the list at click time, so it reflects the list
                    // currently assigned.
                    MoreMenuData item = moreMenuData.get(position);
                    if (MoreMenuListener != null)
                        MoreMenuListener.onClick(null, position, item.Title);
                    if(moreMenuLeft) {
                        Layout_more_menu.closeDrawer(Gravity.LEFT);
                    }else{
                        Layout_more_menu.closeDrawer(Gravity.RIGHT);
                    }
                }
            });
        }

        class MoreMenuViewHolder {
            public ImageView image;
            public TextView  title;
            public ImageView rightImg;
            public View divider;
            public View      bar;
            public void initSubView(View view) {
                image = (ImageView)view.findViewById(R.id.img_list_defualt);
                title = (TextView)view.findViewById(R.id.txt_list_defualt_desp1);
                rightImg = (ImageView)view.findViewById(R.id.img_item_choose);
                divider = view.findViewById(R.id.top_divider);
                bar = view.findViewById(R.id.rel_list_defualt);
            }
        }
    }

    // The 10 ms delay lets layout give the button containers their widths first. text_title must
    // exist, so setContentView has to be called before onStart.
    protected void postAdjustTitleSize() {
        if (adjustSizeTask == null) {
            adjustSizeTask = new Runnable() {
                @Override
                public void run() {
                    adjustTitleSize();
                }
            };
        }

        // 延迟执行标题宽度调整, 单位毫秒
        text_title.postDelayed(adjustSizeTask, 10);
    }

    // 重新调整标题文本框的宽度,
    // 防止文本内容溢出到按钮上面
    private void adjustTitleSize() {
        if (Layout_title.getVisibility() == View.GONE || text_title.getVisibility() == View.GONE)
            return;

        int leftWidth = llLeftContainer.getWidth();
        int rightWidth = llRightContainer.getWidth();
        // Reserving twice the wider container keeps the title centred. For example, on a 1080 px
        // screen with containers of 150 and 200 px: 1080 − 400 = 680 px. A result of zero or less
        // leaves the width unchanged.
        int adjustWidth = SystemInfo.getInstance().widthPx - Math.max(leftWidth, rightWidth)*2;

        if (adjustWidth > 0) {
            ViewGroup.LayoutParams lp = text_title.getLayoutParams();
            // Skips setLayoutParams, and the relayout it causes, when the width already matches.
            if (lp.width != adjustWidth) {
                lp.width = adjustWidth;
                Log.Activity.d("adjustWidth = " + adjustWidth);
                text_title.setLayoutParams(lp);
            }
        }
    }

    // Modes for setMenuSlideMode: which drawers may be opened and which containers remain.
    public enum SlideMode {
        ALL_OPEN,
        LEFT_OPEN,
        RIGHT_OPEN,
        ALL_CLOSE
    }


    // Set in onContentChanged from the same tabhost view that initViews stores in tabHost.
    private TabHost mTabHost;
    private String mDefaultTab = null;
    // A tag and an index are alternatives: each setDefaultTab overload clears the other, and -1
    // means no index.
    private int mDefaultTabIndex = -1;

    public void setDefaultTab(String tag) {
        mDefaultTab = tag;
        mDefaultTabIndex = -1;
    }

    // Takes effect only when state is restored and no saved tab selects one.
    public void setDefaultTab(int index) {
        mDefaultTab = null;
        mDefaultTabIndex = index;
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        ensureTabHost();

        // Reads the same key that onSaveInstanceState writes.
        String cur = state.getString("currentTab");
        if (cur != null) {
            mTabHost.setCurrentTabByTag(cur);
        }

        // The default is used only when the saved tag selected nothing.
        if (mTabHost.getCurrentTab() < 0) {
            if (mDefaultTab != null) {
                mTabHost.setCurrentTabByTag(mDefaultTab);
            } else if (mDefaultTabIndex >= 0) {
                mTabHost.setCurrentTab(mDefaultTabIndex);
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        ensureTabHost();

        // Guarantees that a tab is selected once creation finishes, falling back to the first tab.
        if (mTabHost.getCurrentTab() == -1) {
            mTabHost.setCurrentTab(0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Depends on mTabHost already having been set by onContentChanged.
        String currentTabTag = mTabHost.getCurrentTabTag();
        if (currentTabTag != null) {
            outState.putString("currentTab", currentTabTag);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Runs after every setContentView, so each call resets the tab host with the local
        // activity manager, which lets tabs hold child activities. Any layout without the tabhost
        // id throws.
        mTabHost = (TabHost)findViewById(android.R.id.tabhost);
        if (mTabHost == null) {
            throw new RuntimeException(
                    "Your content must have a TabHost whose id attribute is 'android.R.id.tabhost'");
        }
        mTabHost.setup(getLocalActivityManager());
    }

    @SuppressLint("ResourceType")
	private void ensureTabHost() {
        if (mTabHost == null) {
            // Passes an id where a layout is expected, which the ResourceType suppression allows.
            // The override ignores the value for the window, loads the shared shell and so
            // triggers onContentChanged.
            setContentView(android.R.id.tabcontent);
        }
    }



    @Override
    protected void onChildTitleChanged(Activity childActivity, CharSequence title) {
        // 当前子界面标题变化时同步更新标签文字
        if (getLocalActivityManager().getCurrentActivity() == childActivity) {
            // The title is copied only when the current tab's indicator is a plain TextView.
            View tabView = mTabHost.getCurrentTabView();
            if (tabView != null && tabView instanceof TextView) {
                ((TextView)tabView).setText(title);
            }
        }
    }

    /**
     * Returns the {@link TabHost}. If your tab host has not been inflated from xml,
     * call this after your activity's layout is inflated.
     * @see #getTabWidget()
     */
    public TabHost getTabHost() {
        ensureTabHost();
        return mTabHost;
    }

    /**
     * Returns the {@link TabWidget}.
     * @see #getTabHost()
     */
    public TabWidget getTabWidget() {
        // Unlike getTabHost, this does not load content first, so the tab host must already be
        // set.
        return mTabHost.getTabWidget();
    }


    // ==============================================================================================
    // 
    // 联动菜单
    //
    // ==============================================================================================
    private ViewSizeUtils mSizeUtils;
    private ExpandableListView mExpLvMenu;
    // 菜单适配器
    private ExpMenuListAdapter mExpMenuAdapter;

    // Looks the container up again on every call, so it can be called before any removal or
    // resize.
    private void initLinkageMenuView(){
        linkageMoreMenuContainer = (RelativeLayout) findViewById(R.id.rl_more_menu_container_linkage);
    }

    private void setLinkageMoreMenuWidth() {
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams)linkageMoreMenuContainer.getLayoutParams();
        // Uses the same width rate as the list menu.
        params.width = (int) (width * moreMenuWidRate);
        linkageMoreMenuContainer.setLayoutParams(params);
    }

    /**
     * 联动菜单, 用户信息显示在左侧
     * 设置联动菜单点击事件
     * @param userHandle
     * @param bPage
     * @param mExpAdapter
     */
    public ExpandableListView setLinkageMoreMenu(int userHandle, boolean bPage, ExpMenuListAdapter mExpAdapter) {
        // Both values are set before anything is measured. The raised rate stays in effect for the
        // list menu width and the touch-outside test.
        moreMenuLeft = true;
        moreMenuWidRate = 0.65f;

        mSizeUtils = ViewSizeUtils.getInstance();
        initLinkageMenuView();
        getActivitySize();

        imgvMore.setVisibility(View.GONE);
        setLinkageMoreMenuWidth();

        // bPage true makes the back button open the left linkage menu and call the
        // onShowLinkageMenu hook; false hides the button and locks the drawer.
        if (bPage) {
            ViewBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Layout_more_menu.closeDrawer(Gravity.LEFT);
                    Layout_more_menu.openDrawer(Gravity.LEFT);
                    onShowLinkageMenu();
                }
            });
            ViewBack.setVisibility(View.VISIBLE);
        }
        else {
            ViewBack.setVisibility(View.GONE);
            Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        linkageMoreMenuContainer.setBackgroundColor(getResources().getColor(R.color.white));

        // 联动左菜单
        mExpLvMenu = (ExpandableListView) findViewById(R.id.explv_main_page_more_menu_linkage);
        RelativeLayout.LayoutParams explayParams = (RelativeLayout.LayoutParams) mExpLvMenu.getLayoutParams();
        // Width and height are scaled through ViewSizeUtils, like the other linkage sizes.
        explayParams.width = mSizeUtils.getDesiredWidth(900);
        explayParams.height = mSizeUtils.getDesiredHeight(1188);
        mExpLvMenu.setLayoutParams(explayParams);

        // A zero divider height lets groups and children sit flush.
        mExpLvMenu.setDividerHeight(0);

        // 设置菜单Top
        setLinkageMoreMenuTop(userHandle);

        // 设置菜单Bottom
        setLinkageMoreMenuBottom();

        mExpMenuAdapter = mExpAdapter;
        mExpLvMenu.setAdapter(mExpMenuAdapter);
        mExpMenuAdapter.notifyDataSetChanged();

        // Returned so the caller can attach group and child listeners.
        return mExpLvMenu;
    }

    /**
     * 联动界面关闭左侧菜单
     */
    protected void closeDrawer() {
        // Closes the side recorded by the last menu setup.
        if (moreMenuLeft) {
            Layout_more_menu.closeDrawer(Gravity.LEFT);
        } else {
            Layout_more_menu.closeDrawer(Gravity.RIGHT);
        }
    }

    // 设置菜单Top内容
    private void setLinkageMoreMenuTop(int userHandle) {
        getActivitySize();

        String strHeader = null;
        RelativeLayout headerContainer = (RelativeLayout)findViewById(R.id.more_menu_header_container_linkage);
        CircleImageView headerImg = (CircleImageView)findViewById(R.id.more_menu_header_img_linkage);
        TextView header = (TextView)findViewById(R.id.more_menu_header_title_linkage);
        TextView familyName = (TextView)findViewById(R.id.more_menu_header_family_linkage);

        RelativeLayout.LayoutParams params_container = (RelativeLayout.LayoutParams) headerContainer.getLayoutParams();
        params_container.height = mSizeUtils.getDesiredHeight(864);
        params_container.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        headerContainer.setLayoutParams(params_container);

        RelativeLayout.LayoutParams params_img = (RelativeLayout.LayoutParams)(headerImg.getLayoutParams());
        params_img.height = mSizeUtils.getDesiredWidth(300);
        params_img.width = mSizeUtils.getDesiredWidth(300);
        params_img.leftMargin = (int) ((width*moreMenuWidRate - params_img.width)*0.45f);
        params_img.topMargin = mSizeUtils.getDesiredHeight(160);
        headerImg.setLayoutParams(params_img);

        headerImg.setImageResource(R.drawable.family_role_father);
        headerImg.setBorderColor(getResources().getColor(R.color.linkage_black_transparent_10));
        headerImg.setBorderWidth(2);

        RelativeLayout.LayoutParams params_familyName = (RelativeLayout.LayoutParams)(familyName.getLayoutParams());
        params_familyName.topMargin = mSizeUtils.getDesiredHeight(44);
        familyName.setLayoutParams(params_familyName);

        // The name source follows the same rule as the plain header: the looked-up name only for
        // phone users whose handle resolves.
        if(isPhoneUser) {
            UserInfo info = CLib.UserLookup(userHandle);
            if (info != null) {
                strHeader = info.username;
            }else{
                strHeader = getString(R.string.v3_list_back_title);
            }
        }else{
            strHeader = getString(R.string.v3_list_back_title);
        }

        float len = ScreenUtil.getTextWidth(strHeader, getResources().getDimensionPixelSize(R.dimen.text_size_big));
        RelativeLayout.LayoutParams params_text_username = (RelativeLayout.LayoutParams)(header.getLayoutParams());
        params_text_username.leftMargin = (int)((width*moreMenuWidRate - len)*0.45f);
        params_text_username.topMargin = mSizeUtils.getDesiredHeight(24);
        header.setLayoutParams(params_text_username);
        header.setText(strHeader);

        // The avatar, the user name and the family name all call the same overridable hook.
        headerImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftMenuHeaderClick();
            }
        });

        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftMenuHeaderClick();
            }
        });

        familyName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftMenuHeaderClick();
            }
        });
    }

    // 设置菜单bottom内容
    private void setLinkageMoreMenuBottom() {
        LinearLayout containerBottom = (LinearLayout)findViewById(R.id.ll_linkage_menu_footer);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)containerBottom.getLayoutParams();
        params.bottomMargin = mSizeUtils.getDesiredHeight(160);
        containerBottom.setLayoutParams(params);

        TextView tvAbout = (TextView) findViewById(R.id.tv_more_menu_bottom_about_linkage);
        TextView tvFAQ = (TextView) findViewById(R.id.tv_more_menu_bottom_faq_linkage);

        LinearLayout.LayoutParams paramsAbout = (LinearLayout.LayoutParams) tvAbout.getLayoutParams();
        paramsAbout.leftMargin = mSizeUtils.getDesiredWidth(180);
        tvAbout.setLayoutParams(paramsAbout);


        LinearLayout.LayoutParams paramsFAQ = (LinearLayout.LayoutParams) tvFAQ.getLayoutParams();

        paramsFAQ.leftMargin = mSizeUtils.getDesiredWidth(180);
        tvFAQ.setLayoutParams(paramsFAQ);

        // FAQ starts hidden in the layout and is shown, with its separator, only for the isWujia
        // build or when FAQ support is on.
        if(ConfigUtils.isWujia() || ConfigUtils.supportFAQ) {
            tvFAQ.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_more_menu_bottom_faq_separator).setVisibility(View.VISIBLE);
        }

       // 添加更多文本事件触发
        tvFAQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer();
                // Checked again at click time, choosing between the two FAQ URL resources.
                if (com.ixnezo.utils.Config.getInstance(BaseTabActivity.this).isWujia()){
                    UIHelper.showWebViewPage(BaseTabActivity.this, getString(R.string.more_menu_faq_url_root), getString(R.string.more_menu_faq));
                }else {
                    UIHelper.showWebViewPage(BaseTabActivity.this, getString(R.string.more_menu_faq_url), getString(R.string.more_menu_faq));
                }
            }
        });
        tvAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer();
            	Intent it_app = new Intent();
                ArrayList<com.ixnezo.clib.UserInfo> user = UserManager.sharedUserManager().getAllUserInfo();
                // Uses the handle of the first known user, or 0 when there are none.
                int userHandle = 0;
                if (user != null && user.size() > 0) {
                    userHandle = user.get(0).UserHandle;
                }
                it_app.putExtra("handle", userHandle);
                it_app.putExtra("is_v3_list",true);
                it_app.setClass(BaseTabActivity.this, AppAboutActivity.class);
                startActivity(it_app);
            }
        });

    }

    // === 公开接口 ===
    /**
     * 菜单头部点击事件
     */
    protected void onLeftMenuHeaderClick(){}

    /**
     * 显示联动菜单事件
     */
    protected void onShowLinkageMenu() {}



    // 更新菜单
    protected void setCurrentCommunityName(String name) {
        TextView familyName = (TextView)findViewById(R.id.more_menu_header_family_linkage);
        if(familyName!=null){
            // A null name is shown as empty text; a layout without this view is ignored.
            familyName.setText(name != null ? name : "");
        }
    }

    // 设置用户身份
    protected void setCurrentUserIcon(int type) {
        CircleImageView header = (CircleImageView)findViewById(R.id.more_menu_header_img_linkage);
        // Unlike its neighbours, this does no null check, so the linkage header image must exist
        // in the current layout.
        header.setImageResource(LinkageCommunityUtils.getMemberHeadRes(type));
    }

    protected void setCurrentUserName(String name) {
        TextView header = (TextView)findViewById(R.id.more_menu_header_title_linkage);
        if(header!=null){
            header.setText(name != null ? name : "");
        }
    }
    // ==============================================================================================
    //
    // 全屏背景图片, 点击后淡出隐藏
    // ==============================================================================================
    protected int mAlphaAnimDuration = 200; // 透明度由1到0动画的持续时间
    /**
     * 布局中必须要有 R.id.imgv_full_screen_img 这个ID
     * @param drawableRes
     */
     protected void showFullContainerImg(@DrawableRes int drawableRes) {
         final View imgv = findViewById(R.id.imgv_full_screen_img);
         // Does nothing when the layout lacks the view or the resource id is 0.
         if (imgv == null || drawableRes == 0) {
             return;
         }
         imgv.setBackgroundResource(drawableRes);
         // One tap fades the image out over mAlphaAnimDuration and leaves it INVISIBLE, so it
         // keeps its place in the layout.
         imgv.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f,0f);
                 alphaAnimation.setDuration(mAlphaAnimDuration);
                 imgv.setAnimation(alphaAnimation);
                 imgv.setVisibility(View.INVISIBLE);
             }
         });
         imgv.setVisibility(View.VISIBLE);
     }


    /**
     * 按配置的语言包装 Context
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so resources are resolved in the configured language from the
        // start.
        super.attachBaseContext(LanguageManager.getInstance().attachBaseContext(newBase,
                Config.getInstance(this).getLanguage()));
    }

}
