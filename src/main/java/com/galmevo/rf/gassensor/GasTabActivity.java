/*
 * Shows a two-tab screen for one gas sensor device: a control page and a history page, each run as
 * its own activity inside the TabHost. onCreate reads the device handle from the launching intent,
 * looks up the device object, and packs handle, device type and serial number into a shared Bundle
 * that every tab intent copies. Tab changes go through one listener that records the current page,
 * refreshes the title from the device name, restyles the tab indicators and decides which title
 * buttons show. A pop-up menu on the first tab opens the device info page, and a sound helper
 * lives from onCreate to onDestroy.
 */
package com.galmevo.rf.gassensor;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.popmenu.PopMenu;
import com.ixnezo.view.popmenu.PopMenuItem;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.watersensor.WaterSensorHistoryActivity;

public class GasTabActivity extends BaseTabActivity
{
    /**
     * Device handle from the launching intent's "handle" extra, 0 when absent; every lookup of the
     * device object uses it.
     */
    private int handle;
    private int devType;
    private boolean isShowHistory;
    /**
     * Shared extras copied into each tab intent, so they must be filled before initPage builds the
     * intents.
     */
    private Bundle Extras;
    /**
     * Reloaded by initData on every start and tab change, so menu actions see the latest object
     * for the handle.
     */
    private Obj obj;
    private PopMenu mMenu;
    private SoundUtls soundUtls;
    private String currentPage;
    /**
     * Each string serves both as a tab's visible label and as its TabHost tag, which is why the
     * tab listener identifies tabs by comparing tabId against these entries.
     */
    private String[] tabStrings;

    private int[] tabImgs = { R.drawable.rf_ds_tab_panel, R.drawable.rf_ds_tab_his };
    private int[] tabSelectImgs = { R.drawable.rf_ds_tab_panel_foc, R.drawable.rf_ds_tab_his_foc };
    private int devInfoImgId = R.drawable.rf_gas_info;
    private TabwidgetHolder tvTab1, tvTab2, tvTab3, tvTab4;

    /**
     * Order fixes tab order: index 0 is the control tab and index 1 the history tab, matching
     * tabStrings, tabImgs and tabSelectImgs by position.
     */
    private Class<?>[] classes = { GasControlActivity.class, WaterSensorHistoryActivity.class, };
    /**
     * Never reassigned here, so every device lookup in this class passes false.
     */
    private boolean isPhoneUser = false;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        tabStrings = new String[] { getString( R.string.heating_control_title ), getString( R.string.title_hisrec ) };
        initUtls();
        setContentView( R.layout.viewpager );
        this.cleranTitleButton();

        // A launch without extras falls back to an empty Bundle, giving handle 0 and no history
        // jump.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if( bundle == null )
        {
            bundle = new Bundle();
        }
        if( Extras == null )
        {
            Extras = new Bundle();
        }
        handle = bundle.getInt( "handle", 0 );
        isShowHistory = bundle.getBoolean( "is_show_history", false );

        Extras.putInt( "handle", handle );
        obj = UserManager.getObjByHandle( handle, isPhoneUser );
        // The object is cast to Slave, so a handle for any other Obj type would throw
        // ClassCastException here; devType and sn are only added when an rf device is attached.
        if( obj != null && ( ( Slave ) obj ).rfdev != null )
        {
            devType = ( ( Slave ) obj ).rfdev.dev_type;
            Extras.putInt( "devType", devType );
            Extras.putLong( "sn", obj.sn );
        }
        // This title is replaced right after by initData, which sets the device name, or an empty
        // title when no object is found.
        this.setTitle( tabStrings[ 0 ] );
        initPage();
        initData();
        // initPage has just set currentPage to the first tab's string, so the more button is added
        // on a normal launch.
        if( currentPage == null || tabStrings[ 0 ].equals( currentPage ) == true )
        {
            initMoreMenu();
        }
        // Switching to tab 1 after the tabs exist fires the tab listener, which highlights the
        // history tab and hides the back and more buttons.
        if( isShowHistory )
        {
            tabHost.setCurrentTab( 1 );
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Refreshing on every start keeps the title in step with a device name changed elsewhere
        // while this screen was in the background.
        initData();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        soundUtls.release();
    }

    private void initUtls()
    {
        soundUtls = new SoundUtls();
        soundUtls.initAirPlugSoundPool( getBaseContext() );
        soundUtls.setSoundAndViabrate( ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable() );
    }

    @Override
    public void onClickImageMore()
    {
        // The upgrade check runs once per serial number: the first time a device marked
        // upgrade-ready is seen, its sn is recorded and the more menu restored, later clicks for
        // the same sn do nothing.
        DevInfo dev = MyUtils.getDevByHandle( handle, isPhoneUser );
        if( dev != null && dev.isUpgradeRead() )
        {
            if( DevUpgradeRunCheck.getInstance().findCheckedDev( dev.sn ) == false )
            {
                DevUpgradeRunCheck.getInstance().addCheckedDev( dev.sn );
                restoreMoreMenu();
            }
        }
    }

    private void initMoreMenu()
    {
        addTitleButton( R.drawable.com_title_btn_more, new View.OnClickListener()
        {

            @Override
            public void onClick( View v )
            {
                // The menu is built lazily on first tap and reused afterwards, so its single item
                // and listener are only set up once.
                if( mMenu == null )
                {
                    mMenu = new PopMenu( GasTabActivity.this );
                    mMenu.addItem( new PopMenuItem( R.drawable.more_menu_dev_info, getString( R.string.dev_info_title ) ) );
                    mMenu.setOnItemClickListener( new PopMenuItemClickListener()
                    {
                        @Override
                        public void onItemClick( String text )
                        {
                            // Menu items report only their label text, so the selected item is
                            // matched by comparing against the same localized string used when
                            // adding it.
                            if( getString( R.string.dev_info_title ).equals( text ) && obj != null )
                            {
                                UIHelper.showSlaveInfoPage( GasTabActivity.this, obj );
                            }
                        }
                    } );
                }
                mMenu.show( v );
            }
        } );
    }

    public void initData()
    {
        // Looking the object up again rather than trusting the cached field covers devices that
        // were removed; a missing object leaves the title empty.
        obj = UserManager.getObjByHandle( handle, isPhoneUser );
        String title = obj != null ? obj.getObjName() : "";
        this.setTitle( title );
    }

    private void initPage()
    {
        // Marks the first tab as current before any tab exists, which onCreate relies on when
        // deciding to add the more menu.
        currentPage = this.tabStrings[ 0 ];
        if( classes == null )
        {
            return;
        }
        Intent intent1 = null;

        // Intents are built only for as many tabs as classes lists; with the two classes listed,
        // intent3 and intent4 stay null.
        if( classes.length >= 1 )
        {
            intent1 = new Intent( this, classes[ 0 ] );
            intent1.putExtras( Extras );
        }

        Intent intent2 = null;
        if( classes.length >= 2 )
        {
            intent2 = new Intent( this, classes[ 1 ] );
            intent2.putExtras( Extras );
        }

        Intent intent3 = null;
        if( classes.length >= 3 )
        {
            intent3 = new Intent( this, classes[ 2 ] );
            intent3.putExtras( Extras );
        }

        Intent intent4 = null;
        if( classes.length >= 4 )
        {
            intent4 = new Intent( this, classes[ 3 ] );
            intent4.putExtras( Extras );
        }

        // setup() must run before addTab on a TabHost that is not a TabActivity's own host.
        tabHost.setup();
        if( intent1 != null )
        {
            View view1 = LayoutInflater.from( this ).inflate( R.layout.tabwidget, null );
            tvTab1 = new TabwidgetHolder();
            tvTab1.initHolderView( view1 );
            tvTab1.tabwidget_title.setText( tabStrings[ 0 ] );
            tvTab1.img_line.setImageResource( tabImgs[ 0 ] );
            tabHost.addTab( tabHost.newTabSpec( tabStrings[ 0 ] ).setIndicator( view1 ).setContent( intent1 ) );
        }
        if( intent2 != null )
        {
            View view2 = LayoutInflater.from( this ).inflate( R.layout.tabwidget, null );
            tvTab2 = new TabwidgetHolder();
            tvTab2.initHolderView( view2 );
            tvTab2.tabwidget_title.setText( tabStrings[ 1 ] );
            tvTab2.img_line.setImageResource( tabImgs[ 1 ] );
            tabHost.addTab( tabHost.newTabSpec( tabStrings[ 1 ] ).setIndicator( view2 ).setContent( intent2 ) );
        }
        if( intent3 != null )
        {
            View view3 = LayoutInflater.from( this ).inflate( R.layout.tabwidget, null );
            tvTab3 = new TabwidgetHolder();
            tvTab3.initHolderView( view3 );
            tvTab3.tabwidget_title.setText( tabStrings[ 2 ] );
            tvTab3.img_line.setImageResource( tabImgs[ 2 ] );
            tabHost.addTab( tabHost.newTabSpec( tabStrings[ 2 ] ).setIndicator( view3 ).setContent( intent3 ) );
        }

        if( intent3 != null )
        {
            View view4 = LayoutInflater.from( this ).inflate( R.layout.tabwidget, null );
            tvTab4 = new TabwidgetHolder();
            tvTab4.initHolderView( view4 );
            tvTab4.tabwidget_title.setText( tabStrings[ 3 ] );
            tvTab4.img_line.setImageResource( tabImgs[ 3 ] );
            tabHost.addTab( tabHost.newTabSpec( tabStrings[ 3 ] ).setIndicator( view4 ).setContent( intent4 ) );
        }
        // After all indicators are grayed, tab 1 is colored directly and its selected icon set, so
        // the initial styling does not depend on the change listener firing for tab 0.
        clearTabImgFilter();
        tvTab1.tabwidget_title.setTextColor( main_color );
        tvTab1.img_line.setColorFilter( main_color );
        tabHost.setOnTabChangedListener( MyTabChangedListener );
        tabHost.setCurrentTab( 0 );
        setCurrentTabImg( 0 );
    }

    private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener()
    {
        @Override
        public void onTabChanged( String tabId )
        {
            // currentPage follows the tab tag so later checks against tabStrings know which page
            // is showing.
            currentPage = tabId;
            initData();
            clearTabImgFilter();
            // Title buttons are cleared on every switch and only the first tab turns the back and
            // more buttons on again; for example moving to the history tab leaves both false.
            cleranTitleButton();
            boolean showMoreBn = false;
            boolean showBnBack = false;
            if( tabStrings[ 0 ].equals( tabId ) )
            {
                setCurrentTabImg( 0 );
                tvTab1.img_line.setColorFilter( main_color );
                tvTab1.tabwidget_title.setTextColor( main_color );
                showMoreBn = true;
                showBnBack = true;
            }
            else if( tabStrings[ 1 ].equals( tabId ) )
            {
                setCurrentTabImg( 1 );
                tvTab2.img_line.setColorFilter( main_color );
                tvTab2.tabwidget_title.setTextColor( main_color );
            }
            else if( tabStrings[ 2 ].equals( tabId ) )
            {
                setCurrentTabImg( 2 );
                tvTab3.img_line.setColorFilter( main_color );
                tvTab3.tabwidget_title.setTextColor( main_color );
            }
            else if( tabStrings[ 3 ].equals( tabId ) )
            {
                setCurrentTabImg( 3 );
                tvTab4.img_line.setColorFilter( main_color );
                tvTab4.tabwidget_title.setTextColor( main_color );
            }
            setBackButtonVisibility( showBnBack );
            setMoreMenuVisible( showMoreBn );
        }
    };

    /**
     * Each holder is null-checked because holders exist only for tabs that initPage actually
     * built.
     */
    private void clearTabImgFilter()
    {
        if( tvTab1 != null )
        {
            tvTab1.img_line.setColorFilter( main_gray_color );
            tvTab1.tabwidget_title.setTextColor( main_gray_color );
        }
        if( tvTab2 != null )
        {
            tvTab2.img_line.setColorFilter( main_gray_color );
            tvTab2.tabwidget_title.setTextColor( main_gray_color );
        }
        if( tvTab3 != null )
        {
            tvTab3.img_line.setColorFilter( main_gray_color );
            tvTab3.tabwidget_title.setTextColor( main_gray_color );
        }
        if( tvTab4 != null )
        {
            tvTab4.img_line.setColorFilter( main_gray_color );
            tvTab4.tabwidget_title.setTextColor( main_gray_color );
        }
    }

    /**
     * Every built tab first gets its normal icon, then only the chosen index gets its selected
     * icon; for index 1, tab 1 shows tabImgs[0] and tab 2 shows tabSelectImgs[1]. Indexes outside
     * 0 to 3 leave all tabs unselected.
     */
    private void setCurrentTabImg( int currentIndex )
    {
        if( tvTab1 != null )
            tvTab1.img_line.setImageResource( tabImgs[ 0 ] );
        if( tvTab2 != null )
            tvTab2.img_line.setImageResource( tabImgs[ 1 ] );
        if( tvTab3 != null )
            tvTab3.img_line.setImageResource( tabImgs[ 2 ] );
        if( tvTab4 != null )
            tvTab4.img_line.setImageResource( tabImgs[ 3 ] );
        switch( currentIndex )
        {
        case 0:
        {
            if( tvTab1 != null )
                tvTab1.img_line.setImageResource( tabSelectImgs[ 0 ] );
            break;
        }
        case 1:
        {
            if( tvTab2 != null )
                tvTab2.img_line.setImageResource( tabSelectImgs[ 1 ] );
            break;
        }
        case 2:
        {
            if( tvTab3 != null )
                tvTab3.img_line.setImageResource( tabSelectImgs[ 2 ] );
            break;
        }
        case 3:
        {
            if( tvTab4 != null )
                tvTab4.img_line.setImageResource( tabSelectImgs[ 3 ] );
            break;
        }
        default:
            break;
        }
    }

    /**
     * Holds the title and underline views of one inflated tab indicator so they can be recolored
     * later without looking them up again.
     */
    public class TabwidgetHolder
    {
        TextView tabwidget_title;
        ImageView img_line;

        public void initHolderView( View view )
        {
            tabwidget_title = ( TextView ) view.findViewById( R.id.TextView_tabwidget_title );
            img_line = ( ImageView ) view.findViewById( R.id.ImageView_tabwidget_line );
        }
    }
}
