/*
 * Shows the devices behind each RF gateway as an expandable, swipeable list, with one group per
 * gateway, and sends row taps, swipe buttons and dialogs to device operations. On every resume,
 * and on certain library events while the page is visible, showAllDevGroups rebuilds groupData and
 * childData and expands every group. The data comes either from the phone user found by handle or
 * from the stored user records. ExpandAdapter reads those two parallel lists directly, and each
 * ChildViewHolder keeps a group and child index into them, so the lists must change only before
 * notifyDataSetChanged. Row height is the screen height left over after header space, divided by
 * five and capped at 72 dp, and every size inside a row scales from it.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.CameraDev;
import com.ixnezo.devtype.LedeLightDev;
import com.ixnezo.devtype.RFGWGroupDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WuKongRcPanelDev;
import com.ixnezo.devtype.WunengDev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.BaseButton;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.SwipeListView;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.rf.RFAddGroup;
import com.galmevo.rf.RFGroupInfoActivity;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public class WujiaListGroupActivity extends BaseActivity
{
    /**
     * Single adapter created in getViews; showAllDevGroups calls notifyDataSetChanged on it after
     * refilling the lists.
     */
    private ExpandAdapter airplug_adapter;
    /**
     * Stored user records, reloaded by getAllDevGroup for non-phone users; the add-device dialogs
     * also pass its size as added_dev.
     */
    private ArrayList<UserInfo> sql_users = new ArrayList<UserInfo>();
    /**
     * Group header labels; entry i labels the device list at childData index i, so both lists are
     * cleared and appended together.
     */
    private List<String> groupData = new ArrayList<String>();
    /**
     * Device records per group; getListPos and getFirstScanindex both count each group as one
     * header row plus its children.
     */
    private List<List<UserInfo>> childData = new ArrayList<List<UserInfo>>();
    private List<Integer> addedItem = new ArrayList<Integer>();
    /**
     * Upper bound on a row height in dp, applied in getItemHeight.
     */
    private static int LIST_ITEM_DP = 72;
    /**
     * Number of rows the free screen height is divided into when sizing a row.
     */
    private static int LIST_ITEM_SHOW_NUM = 5;

    private SwipeListView list_air_plug;
    /**
     * When true, row taps, the info button and library callbacks are ignored.
     */
    private boolean isJumpingToControlBoard = false;
    /**
     * Set true in onResume and false in onPause; CallbackHandler drops events while it is false,
     * so the list is not rebuilt off screen.
     */
    private boolean isVisible = false;
    /**
     * Taken from the launching intent's extras, or 0 when the intent has none. Identifies the
     * phone user in getPhoneUserDevGroup and is passed to the edit-group and add-device pages.
     */
    private int handle;

    private View mListEmptyView;

    private SoundUtls soundUtls = null;
    private SoundUtls eplugSoundUtls = null;

    /**
     * Creates two players: one loaded with initAirPlugSoundPool and one with initEplugSoundPool.
     * setPowerback chooses between them by device type.
     */
    private void initSound()
    {
        // 初始化WuKong声音播放器
        soundUtls = new SoundUtls();
        soundUtls.initAirPlugSoundPool(getBaseContext());
        // Both players take the current sound and vibration settings; onStart applies them again
        // so that settings changed on other pages take effect on return.
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());

        // 初始化E-Plug声音播放器
        eplugSoundUtls = new SoundUtls();
        eplugSoundUtls.initEplugSoundPool(this);
        eplugSoundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_equipment_list);

        // Reads the handle before any list is built, since the phone-user lookup and the
        // empty-view click both depend on it.
        getExtraData();// 获取扩展数据

        setTitleVisibility(false);
        setTitle(getString(R.string.v3_list_back_title));
        setBackBtnImg(R.drawable.list_more_menu_btn);


        // getViews uses list_air_plug at once, so the lookup done in initSubView must already have
        // run; it also creates the adapter that onResume fills.
        getViews();

        // The players must exist before onStart, which calls setSoundAndViabrate on both without a
        // null check.
        initSound();
    }

    private void getExtraData()
    {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle)
        {
            handle = bundle.getInt("handle", 0);
        }
    }


    /**
     * Looks up the empty-state view and the list, and makes the list fill its parent's height.
     * Clicks on the empty view go through the base click listener to
     * baseViewOnClickListerCallBack.
     */
    @Override
    protected  void initSubView()
    {
        super.initSubView();

        mListEmptyView = findViewById(R.id.rl_label_empty_view);
        list_air_plug = (SwipeListView) findViewById(R.id.ExpandableListView_page_equipment_list);
        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) list_air_plug.getLayoutParams();
        lParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;   // 列表全屏显示
        list_air_plug.setLayoutParams(lParams);

        mListEmptyView.setOnClickListener(getBaseOnClickListener());
    }

    /**
     * Of the views routed here, only the empty-state view is handled; tapping it opens the group
     * edit page for the current handle.
     */
    @Override
    protected void baseViewOnClickListerCallBack(View v)
    {
        super.baseViewOnClickListerCallBack(v);

        if (v.getId() == R.id.rl_label_empty_view)
        {
            // 显示分组编辑页面
            UIHelper.showEditGroupPage(this, handle);
        }
    }

    @Override
    protected void onStart() {
    	super.onStart();
    	
    	//recover sound effect setting
    	soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
    	eplugSoundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
    }


    /**
     * Rebuilds the list on every resume so changes made on other pages show up, then marks the
     * page visible so that CallbackHandler starts reacting to events.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        setMoreMenu(false, null, null);

        // Must run before isVisible is set, which keeps a callback from triggering a second
        // rebuild during this one.
        showAllDevGroups();

        isVisible = true;
    }

    @Override
    protected void onPause()
    {
        // Clearing the flag stops CallbackHandler from rebuilding the list or opening pages while
        // another activity is in front.
        super.onPause();

        isVisible = false;
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Back sends the app to the background instead of finishing this activity; onKeyDown does the
     * same for the first back key press.
     */
    @Override
    public void onBackPressed() {
        gotoBackground();
    }


    /**
     * Reloads both lists and expands every group; group clicks are consumed, so groups stay open.
     * It then tells the list where the scan section starts, refreshes the adapter, and shows the
     * empty view only when there are no groups.
     */
    private void showAllDevGroups()
    {
        // 获取列表数据
        getDataByDev();
        airplug_adapter.getGroupCount();
        if (airplug_adapter.getGroupCount() > 0) 
        {
            int groupCount = airplug_adapter.getGroupCount();
            // Each group is expanded again after a rebuild because the adapter's group ids are
            // plain positions and may now point at different groups.
            for (int j = 0; j < groupCount; j++)
            {
                list_air_plug.expandGroup(j);
            }
        }

        // Passes the flat position of the first scanned-device row, counting header rows; see
        // getFirstScanindex for how it is counted.
        list_air_plug.setUnScrollPos(getFirstScanindex());
        airplug_adapter.notifyDataSetChanged();
        // An empty group list, whether from a failed user lookup or from no gateway with devices,
        // shows the empty view, and tapping it opens group editing.
        if (airplug_adapter.getGroupCount() > 0)
        {
            // 有群组时隐藏空白页面
            mListEmptyView.setVisibility(View.GONE);
        }
        else
        {
            mListEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**************************************************
     * @功能 获得第一个扫描到的插座的索引
     **************************************************/
    private int getFirstScanindex()
    {
        // Outside the Wujia configuration the result is always 1, whatever the groups hold.
        if (!ConfigUtils.isWujia())
        {
            return 1;
        }

        // Walks the groups in order, adding each non-scan group's header and children, and stops
        // at the first group labelled with the scan string. Example: groups of 3 and 2 devices
        // before the scan group give 1 + 4 + 3 = 8. With no scan group, the result is one plus the
        // row count of all groups.
        int index = 1;
        for (int i = 0; i < childData.size(); i++)
        {

            if (!groupData.get(i).equals(getString(R.string.slave_lan_scan)))
            {
                index += childData.get(i).size() + 1;
            }
            else
            {
                break;
            }
        }
        return index;
    }

    /**************************************************
     * @功能 获取用户设备分组信息
     **************************************************/
    private void getDataByDev()
    {
        // All three lists are cleared before refilling, so repeated resumes or callbacks do not
        // add duplicate groups.
        groupData.clear();
        childData.clear();
        addedItem.clear();

        getAllDevGroup();
    }

    /**************************************************
     * @功能 获取无线网关设备列表, 每一个无线网关的设备为一组
     **************************************************/
    private void getAllDevGroup()
    {
        // Phone users get their devices from the library by handle; otherwise the stored user
        // records are reloaded and then scanned.
        if (isPhoneUser)
        {
            getPhoneUserDevGroup();
        }
        else
        {
            sql_users = UserManager.sharedUserManager().getAllUserInfo();
            getLocalListDevGroup();
        }
    }


    /**************************************************
     * 
     * 手机用户场景，从用户的设备中分组获取RF网关拓展设备
     *
     **************************************************/
    private void getPhoneUserDevGroup()
    {
        // Returns with no groups when the user lookup fails or lists no devices, which leaves the
        // empty view showing.
        UserInfo info = CLib.UserLookup(handle);
        if (info == null)
        {
            return;
        }
        
        DevInfo[] devInfos = info.dev;
        if (devInfos == null || devInfos.length <= 0)
        {
            return;
        }

        // Counts only the gateways that produced rows, so labels are numbered without gaps.
        // Example: gateways yielding 2, 0 and 4 rows become two groups, with the suffixes 1 and 2.
        int groupCount = 1;
        for (int i = 0; i < devInfos.length; i ++)
        {
        	DevInfo dev = devInfos[i];
        	// 只处理无线网关
        	if (dev == null || dev.sub_type != Slave.IJ_RFGW)
        	{
        		continue;
        	}

        	// buildGroupUserInfo turns one gateway into its child device records; a gateway with
        	// none gets no group.
        	List<UserInfo> ufList = RFDevGwInfo.buildGroupUserInfo(dev);
            if (ufList.size() > 0)
            {
                groupData.add(getString(R.string.rf_gateway) + groupCount);
                childData.add(ufList);

                groupCount++;
            }
        }
    }

    /**
     * Builds the same per-gateway grouping as getPhoneUserDevGroup, but from the stored user
     * records, using each record's master device.
     */
    private void getLocalListDevGroup()
    {
        int groupCount = 1;
        for (int i = 0; i < sql_users.size(); i++)
        {
            UserInfo info = sql_users.get(i);

            //这里只关注无线网关
            DevInfo devInfo = info.getMasterDeviceInfo();
            // Records without a master device, or whose master is not an RF gateway, are skipped.
            if (devInfo == null
            		||devInfo.sub_type != Slave.IJ_RFGW)
            {
                continue;
            }

            // Writes the gateway's sub type onto the stored record itself; the record object is
            // the one held in sql_users.
            info.local_devtype = devInfo.sub_type;
            List<UserInfo> ufList = RFDevGwInfo.buildGroupUserInfo(devInfo);
            if (ufList.size() > 0)
            {
                groupData.add(getString(R.string.rf_gateway) + groupCount);
                childData.add(ufList);

                groupCount++;
            }
        }
    }


    /**
     * Opens the add-device dialog for the current handle.
     */
    public void addDevStripDialog()
    {
        UIHelper.showAddDevDialog(this, handle);
    }

    /**
     * Shows a two-item sliding dialog. Adding a new device opens the smart-config page. Adding a
     * plugged device opens PhoneAddDeviceActivity with isAddAir set and the stored-user count as
     * added_dev.
     */
    public void addDevCustomDialog()
    {
        CustomSlidDialog customDialog = new CustomSlidDialog(this);
        int color = getResources().getColor(R.color.dialog_text_gray);
        customDialog.setDialogBackgound(getResources().getDrawable(android.R.color.white));
        customDialog.setItemTextColor(color);
        customDialog.setCancelable(true);
        customDialog.setStripTextSize(ScreenUtil.px2sp(this, getResources().getDimensionPixelSize(R.dimen.text_size_big)));
        customDialog.setLineColor(color);
        customDialog.setImageFilterColor(color);
        CustomSlidDialog.CustomSlidDialogItemOnClickListener l = new CustomSlidDialog.CustomSlidDialogItemOnClickListener()
        {
            @Override
            public void onItemClick(CustomSlidDialog dialog, String itemStr, int position)
            {
                // Items are matched by their displayed text, so these comparisons and the array
                // given to setStripItems must use the same string resources.
                if (itemStr.equals(getString(R.string.add_new_air)))
                {
                    // 添加设备，新界面
                    UIHelper.showSmartConfigPage(WujiaListGroupActivity.this, 0);
                }
                else if (itemStr.equals(getString(R.string.add_pluged_air)))
                {
                    Intent intent = new Intent(WujiaListGroupActivity.this, PhoneAddDeviceActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isAddAir", true);
                    bundle.putInt("added_dev", sql_users.size());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                // The dialog is dismissed after any item, including text that matches neither
                // branch.
                dialog.dismiss();
            }

        };
        customDialog.setStripItems(new String[] { getString(R.string.add_new_air), getString(R.string.add_pluged_air) }, new int[] {
                R.drawable.list_add_btn, R.drawable.list_add_btn }, l);
        customDialog.setStripItemStyle(0);
        customDialog.show();
    }
    
    public void AddAirPlug()
    {
        // Offers the same two choices as addDevCustomDialog, shown as a titled CustomDialog list;
        // the shown text decides the action.
        final String[] str = { getString(R.string.add_new_air), getString(R.string.add_pluged_air) };

        CustomDialog customDialog = new CustomDialog(this);
        customDialog.setTitle(getString(R.string.please_choose));
        customDialog.setCancelable(true);/* 用户可以按back键消除 */
        customDialog.setOutsideCancelable(true);/* 当用户点击dialog以外的区域时会自动消失 */
        customDialog.setItems(str, new CustomDialogInterface.OnClickListener()
        {
            @Override
            public void onClick(CustomDialogInterface dialog, int which, CharSequence str)
            {
                if (str.equals(getString(R.string.add_new_air)))
                {
                    // 添加设备，新界面
                    UIHelper.showSmartConfigPage(WujiaListGroupActivity.this, 0);
                }
                else if (str.equals(getString(R.string.add_pluged_air)))
                {
                    Intent intent = new Intent(WujiaListGroupActivity.this, PhoneAddDeviceActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isAddAir", true);
                    bundle.putInt("added_dev", sql_users.size());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                dialog.dismiss();
            }
        });
        customDialog.show();
    }

    /**
     * Sets the list background and divider, installs the adapter, a swipe listener that refreshes
     * the adapter, and a group click handler that keeps groups open.
     */
    private void getViews()
    {
        list_air_plug.setBackgroundResource(R.drawable.air_plug_list_w_bg);
        list_air_plug.setDivider(getResources().getDrawable(R.drawable.com_line_bottom_bond));
        // With a height of 0, the divider drawable set just above takes no space between rows.
        list_air_plug.setDividerHeight(0);
        airplug_adapter = new ExpandAdapter(this);
        list_air_plug.setAdapter(airplug_adapter);
        list_air_plug.setOnSwipeListner(new SwipeListView.SwipeListner()
        {
            @Override
            public void onSwipeListner(View view, int arg1, int arg2)
            {
                // 滑动时刷新一次列表
                if (!airplug_adapter.isNotified)
                {
                    airplug_adapter.isNotified = true;
                    airplug_adapter.notifyDataSetChanged();
                }
            }
        });
        list_air_plug.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
        {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
            {
                // 屏蔽组的点击折叠
                return true;
            }
        });
    }


    /**
     * Holds a header row's views. The adapter uses the no-argument constructor, which leaves every
     * field null; the ViewGroup constructor builds a header bar with a text label.
     */
    public class GroupViewHolder
    {
        public ImageView tabImg;
        public View bar;
        public TextView tabText;

        public GroupViewHolder()
        {
        }

        /**
         * Inflates list_empty as a bar, sizes it full width at the control_sunb_small height with
         * a smoke-white background, and adds a padded, vertically centred text view that fills it.
         */
        public GroupViewHolder(ViewGroup parent) {
            // 加载list_empty.xml文件
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            LinearLayout itemView = (LinearLayout) inflater.inflate(
                    R.layout.list_empty, parent, false);
            bar = itemView;

            tabText = new TextView(parent.getContext());
            // The inflated view has layout params because inflate was given the parent with
            // attachToRoot false; that is why it can be resized here.
            ViewGroup.LayoutParams params = bar.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = getResources().getDimensionPixelSize(R.dimen.control_sunb_small);
            bar.setLayoutParams(params);
            bar.setBackgroundColor(getResources().getColor(R.color.smoke_white));

            itemView.addView(tabText, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            tabText.setGravity(Gravity.CENTER_VERTICAL);
            tabText.setTextColor(getResources().getColor(R.color.gray_black));
            tabText.setPadding(getResources().getDimensionPixelSize(R.dimen.padding_big), 0, 0, 0);
        }

        public void initHolderTitle(String title)
        {
            tabText.setText(title);
        }

        public void initHolderView(View view)
        {
            bar = view;
        }
    }

    /**
     * Holds one device row's views and its group and child index. The adapter calls setData first;
     * getDev, setLayout and the click setters all read those indices. Every size is a fraction of
     * the row height.
     */
    public class ChildViewHolder
    {
        private static final float TOP_PADDING_RATE = 0.25f;
        private static final float TITLE_TEXT_RATE = 0.233f;
        private static final float DESC_TEXT_RATE = 0.183f;
        private static final float BOTTOM_PADDING_RATE = TOP_PADDING_RATE;

        private static final float SLIDE_TEXT_SIZE = 0.14f;
        private static final float IMG_LEFT_MARGIN_RATE = 0.167f;
        /**
         * Icon side as a fraction of the row height: a 120 px row gives a 78 px square icon, with
         * 20 px margins on the left and right.
         */
        private static final float IMG_RATE = 0.65f;

        private static final float IMG_RIGHT_MARGIN_RATE = IMG_LEFT_MARGIN_RATE;
        private static final float BUTTON_RIGHT_MARGIN_RATE = IMG_LEFT_MARGIN_RATE;

        private static final float BUTTON_RATE = 0.4f;
        /**
         * Wujia arrow sizes: the touch area is 0.575 of the row height wide, and the arrow image
         * 0.25 of it square.
         */
        private static final float BUTTON_ARROW_AREA_RATE = 0.575f;
        private static final float BUTTON_ARROW_RATE = 0.25f;

        private static final float SLIDE_IMG_WIDTH_RATE = 0.5f;
        private static final float SLIDE_IMG_TOP_MARIN_RATE = 0.15f;
        private static final float SLIDE_IMG_BOTTOM_MARIN_RATE = 0.03f;
        /**
         * Width of each swipe button as a multiple of the row height: a 100 px row gives 120 px
         * per button.
         */
        private static final float DEL_WIDTH_RATE = 1.2f;

        /**
         * The upgrade tab is 0.2 of the row height tall and height divided by 0.68 wide: a 100 px
         * row gives a 20 by 29 px tab.
         */
        private static final float TAB_IMG_HW_RATE = 0.68f;
        private static final float TAB_IMG_HEIGHT_RATE = 0.2f;

        public BaseButton image;
        public TextView txt_extra_desp;
        public View bar;
        public TextView txt_desp_line2;
        public TextView txt_desp_line3;
        public ImageButton btn_long_click;
        public Button btn_long_click_area;
        public View divider;

        public TextView title;

        public RelativeLayout rightImgContainer1;
        public RelativeLayout rightImgContainer2;
        public RelativeLayout rightImgContainer3;
        public ImageView rightImg1;
        public ImageView rightImg2;
        public ImageView rightImg3;

        public TextView rightText1;
        public TextView rightText2;
        public TextView rightText3;

        public ImageView upgradeTab;
        public ImageView upgradeClicker;

        /**
         * Set by each setLayout call and read by the swipe-width and slide-image sizing in that
         * same call.
         */
        private float itemHeight;

        private int groupIndex;
        private int childIndex;

        // 计算子项在整个列表中的位置（每个组占一行）
        private int getListPos()
        {
            // The flat position counts one header plus the children of each earlier group, then
            // this group's header and the child index. Example: earlier groups of 3 and 2 children
            // and childIndex 1 give 4 + 3 + 2 = 9.
            int pos = 0;
            for (int i = 0; i < groupIndex; i++)
            {
                pos += childData.get(i).size() + 1;
            }

            return (pos + (childIndex + 1));
        }

        // 通过groupIndex, childIndex 获取对应的子列表子项对应的设备信息
        private DevInfo getDev()
        {
            // The indices must be valid for the current childData; a recycled holder gets new
            // indices from setData before this runs.
            UserInfo info = childData.get(groupIndex).get(childIndex);
            if (info == null)
            {
                return null;
            }

            // When the record has no master device, a DevInfo is built from the record's stored
            // fields, so rows for devices without live data can still show.
            DevInfo dev = info.getMasterDeviceInfo();
            if (dev == null)
            {
                dev = new DevInfo();
                dev.name = info.username;
                dev.nickname = info.local_nickname;
                dev.password = info.password;
                dev.sub_type = info.local_devtype;
                dev.ext_type = info.local_devExtType;
                try
                {
                    // The username is parsed as the serial number; a non-numeric name leaves sn at
                    // 0.
                    dev.sn = Long.valueOf(info.username);
                }
                catch (NumberFormatException e)
                {
                    dev.sn = 0;
                }
                dev.is_login = info.is_login;
                dev.last_err = info.last_err;
            }

            // A device sub type of 0xFF is replaced by the record's stored type when that type is
            // not 0xFF; for example, sub_type 0xFF with local_devtype 30 gives 30. The extended
            // type below follows the same rule.
            if (dev.sub_type == 0xFF
                && info.local_devtype != 0xFF)
            {
                dev.sub_type = info.local_devtype;
            }

            if (dev.ext_type == 0xFF
                && info.local_devExtType != 0xFF)
            {
                dev.ext_type = info.local_devExtType;
            }

        	return dev;
        }

        // 设置点击每个Item的监听器
        public void setBarClickNormal()
        {
            final DevInfo dev = getDev();
            if (null == dev)
            {
                return;
            }

            bar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // 侧拉条打开时，无操作
                    if (list_air_plug.isSwiped())
                    {
                        return;
                    }

                    if (isJumpingToControlBoard)
                    {
                        return;
                    }

                    // While the upgrade status is 1 or more, a tap only shows the upgrading
                    // notice.
                    if (dev.upInfo != null && dev.upInfo.getCurrentStatus() >= 1)
                    {
                        AlertToast.showAlert(getBaseContext(),getString(R.string.v3_is_upgrating));
                        return;
                    }

                    if (groupData.get(groupIndex).equals(getString(R.string.slave_lan_scan)))
                    {   // 如果是扫描的组，执行添加操作
                        addScanDev(dev);
                        return;
                    }

                    // Devices with no type object show an unknown-type notice and stop; otherwise
                    // the type's itemClickAction gets the first chance to handle the tap.
                    WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
                    if (null == wuDev)
                    {
                        AlertToast.showAlert(getBaseContext(), getString(R.string.unkown_type_state));
                        return;
                    }

                    if (wuDev.itemClickAction(WujiaListGroupActivity.this, dev))
                    {
                        // 设备类型已自行处理点击
                        return;
                    }

                    // Online devices open their type's control page with the device handle in the
                    // bundle. Offline devices with last_err 3 get the password dialog; others get
                    // a status text from the type callback.
                    if (dev != null
                        && dev.is_online)
                    {
                        Bundle bundle = new Bundle();
                        bundle.putInt("handle", dev.handle);
                        ShareData.getDevTypeCallback().gotoControlPage(dev.sub_type, dev.ext_type,
                            WujiaListGroupActivity.this, bundle);
                    }
                    else
                    {
                        if (dev.last_err == 3)
                        {
                            // 修改密码
                            changePwd(dev);
                        }
                        else
                        {
                            AlertToast.showAlert(getBaseContext(), ShareData.getDevTypeCallback().getDevDescText(getBaseContext(), dev));
                        }
                    }
                }
            });
        }

        /**
         * Used only outside the Wujia layout. The right button opens the sliding action dialog for
         * the device captured at bind time.
         */
        public void setInfoImgClick()
        {
            final DevInfo dev = getDev();
            if (null == dev)
            {
                return;
            }

            btn_long_click.setClickable(true);
            btn_long_click.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (isJumpingToControlBoard)
                    {
                        return;
                    }

                    // Here the dialog is blocked only at upgrade status 3 or higher, while the row
                    // tap blocks from status 1.
                    if (dev.upInfo != null && dev.upInfo.getCurrentStatus() >= 3)
                    {
                        AlertToast.showAlert(getBaseContext(),getString(R.string.v3_is_upgrating));
                        return;
                    }

                    onLongClickAPlug(dev);
                }
            });
        }

        /**
         * The arrow area toggles the swipe: an open swipe is closed, otherwise showRight opens
         * one.
         */
        public void setArrowSlideClick()
        {
            btn_long_click_area.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (list_air_plug.isSwiped())
                    {
                        list_air_plug.cancelSwipe();
                    }
                    else
                    {
                        list_air_plug.showRight();
                    }
                }
            });
        }

        /**
         * Binds every field from the dev_list_item layout; it runs once per inflated row, and the
         * holder is then kept as the view's tag.
         */
        public void initHolderView(View view)
        {
            image = (BaseButton) view.findViewById(R.id.img_list_defualt);
            title = (TextView) view.findViewById(R.id.txt_list_defualt_desp1);
            upgradeTab = (ImageView) view.findViewById(R.id.tab);
            upgradeClicker = (ImageView) view.findViewById(R.id.tab_clicker);
            txt_desp_line2 = (TextView) view.findViewById(R.id.txt_list_defualt_desp2);
            txt_desp_line3 = (TextView) view.findViewById(R.id.txt_list_defualt_desp3);
            txt_extra_desp = (TextView) view.findViewById(R.id.txt_list_extra_desp);
            btn_long_click = (ImageButton) view.findViewById(R.id.ib_air_plug_list_item_lc);
            btn_long_click_area = (Button) view.findViewById(R.id.right_arrow_click_area);
            divider = view.findViewById(R.id.top_divider);

            rightImgContainer1 = (RelativeLayout) view.findViewById(R.id.slide_img1_container);
            rightImgContainer2 = (RelativeLayout) view.findViewById(R.id.slide_img2_container);
            rightImgContainer3 = (RelativeLayout) view.findViewById(R.id.slide_img3_container);
            rightImg1 = (ImageView) view.findViewById(R.id.slide_img1);
            rightImg2 = (ImageView) view.findViewById(R.id.slide_img2);
            rightImg3 = (ImageView) view.findViewById(R.id.slide_img3);
            rightText1 = (TextView) view.findViewById(R.id.slide_text1);
            rightText2 = (TextView) view.findViewById(R.id.slide_text2);
            rightText3 = (TextView) view.findViewById(R.id.slide_text3);

            bar = view.findViewById(R.id.rel_list_defualt);
        }

        /**
         * Must be called on every bind before anything that reads the indices, because recycled
         * holders keep the indices of their previous row.
         */
        public void setData(int group, int child)
        {
            groupIndex = group;
            childIndex = child;
        }

        // 按列表项高度的比例设置图片、文字大小和间距
        public void setLayout(View view, boolean isScanView)
        {
            getActivitySize();
            ScreenUtil.initTextSizeTable(WujiaListGroupActivity.this);
            itemHeight = getItemHeight();

            // Title text is 0.29125 of the row height: a 120 px row gives 34.95 px, cut to 34 and
            // converted to sp. The description gets 27 px, the title top margin 23 px and the
            // description bottom margin 24 px.
            float titleTextPx = itemHeight * 0.29125f;
            float titleTextSize = ScreenUtil.getTextSp((int) titleTextPx);
            float descTextSize = ScreenUtil.getTextSp((int) (itemHeight * 0.22874999f));
            float titleTextTopMargin = itemHeight * 0.19175f;
            float descTextBottomMargin = itemHeight * 0.20425001f;

            // listview itemView
            AbsListView.LayoutParams viewLayout = (AbsListView.LayoutParams) view.getLayoutParams();
            // A freshly inflated row may have no params yet, so new ones are created; otherwise
            // the existing params get the new height.
            if (viewLayout == null)
            {
                viewLayout = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) itemHeight);
            }
            else
            {
                viewLayout.height = (int) itemHeight;
                viewLayout.width = AbsListView.LayoutParams.WRAP_CONTENT;
            }
            view.setLayoutParams(viewLayout);

            // listview item bar
            LinearLayout.LayoutParams barParams = (LinearLayout.LayoutParams) bar.getLayoutParams();
            barParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            barParams.width = width;
            bar.setLayoutParams(barParams);

            // 图标所占区域宽高相同
            RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
            imgParams.height = (int) (itemHeight * IMG_RATE);
            imgParams.width = imgParams.height;
            imgParams.leftMargin = (int) (itemHeight * IMG_LEFT_MARGIN_RATE);
            imgParams.rightMargin = (int) (itemHeight * IMG_RIGHT_MARGIN_RATE);
            imgParams.addRule(RelativeLayout.CENTER_VERTICAL);
            image.setLayoutParams(imgParams);

            divider.setVisibility(View.VISIBLE);

            image.setShape(3);
            image.setStyle(2);
            image.setClickable(false);

            // title
            RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
            titleParams.addRule(RelativeLayout.RIGHT_OF, R.id.img_list_defualt);
            titleParams.topMargin = (int) (titleTextTopMargin);
            title.setLayoutParams(titleParams);
            title.setTextSize(titleTextSize);

            // 升级标志控件大小与间隔设置
            RelativeLayout.LayoutParams upTabParams = (RelativeLayout.LayoutParams) upgradeTab.getLayoutParams();
            // The tab's left margin is 0.2 of its height, and its bottom margin 0.2 of the title's
            // text size in pixels.
            upTabParams.height = (int) (itemHeight * TAB_IMG_HEIGHT_RATE);
            upTabParams.width = (int) (upTabParams.height / TAB_IMG_HW_RATE);
            upTabParams.leftMargin = (int) (upTabParams.height * TAB_IMG_HEIGHT_RATE);
            upTabParams.bottomMargin = (int) (titleTextPx * TAB_IMG_HEIGHT_RATE);
            upgradeTab.setLayoutParams(upTabParams);

            upTabParams = (RelativeLayout.LayoutParams) upgradeClicker.getLayoutParams();
            // The clicker is twice the tab height, and its width is doubled again from height
            // divided by 0.68: a 100 px row gives 40 by 117 px.
            upTabParams.height = (int) (itemHeight * TAB_IMG_HEIGHT_RATE * 2.0f);
            upTabParams.width = (int) (upTabParams.height / TAB_IMG_HW_RATE * 2.0f);
            upTabParams.leftMargin = (int) (upTabParams.height * TAB_IMG_HEIGHT_RATE);
            upTabParams.bottomMargin = (int) (titleTextPx * TAB_IMG_HEIGHT_RATE);
            upgradeClicker.setLayoutParams(upTabParams);

            // 设备描述设置
            if (isScanView)
            {
                RelativeLayout.LayoutParams descTextParams = (RelativeLayout.LayoutParams) txt_desp_line2.getLayoutParams();
                descTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                descTextParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.txt_list_defualt_desp1);
                descTextParams.bottomMargin = (int) (descTextBottomMargin);
                txt_desp_line2.setLayoutParams(descTextParams);
                txt_desp_line2.setTextSize(descTextSize);
            }
            else
            {
                RelativeLayout.LayoutParams descTextParams = (RelativeLayout.LayoutParams) txt_desp_line3.getLayoutParams();
                descTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                descTextParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.txt_list_defualt_desp1);
                descTextParams.bottomMargin = (int) (descTextBottomMargin);
                txt_desp_line3.setLayoutParams(descTextParams);
                txt_desp_line3.setTextSize(descTextSize);
            }

            // Outside Wujia, the right button becomes a full-height tap target: in a 100 px row
            // the padding is 16 px and the width 40 + 32 = 72 px. The list then gets a swipe width
            // of 0 for this position.
            if (!ConfigUtils.isWujia())
            {
                int padding = (int) (itemHeight * BUTTON_RIGHT_MARGIN_RATE);
                RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) btn_long_click.getLayoutParams();
                buttonParams.height = (int) (itemHeight);
                buttonParams.width = (int) (itemHeight * BUTTON_RATE) + padding * 2;
                btn_long_click.setLayoutParams(buttonParams);
                btn_long_click.setPadding(padding, 0, padding, 0);

                // 不需要侧拉效果
                list_air_plug.setSlideWidth(getListPos(), 0);
            }
            else
            {
                RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) btn_long_click.getLayoutParams();
                buttonParams.height = (int) (itemHeight * ChildViewHolder.BUTTON_ARROW_RATE);
                buttonParams.width = buttonParams.height;
                buttonParams.rightMargin = (int) (itemHeight * BUTTON_RIGHT_MARGIN_RATE);
                btn_long_click.setLayoutParams(buttonParams);
                buttonParams = (RelativeLayout.LayoutParams) btn_long_click_area.getLayoutParams();
                buttonParams.height = (int) itemHeight;
                buttonParams.width = (int) (buttonParams.height * ChildViewHolder.BUTTON_ARROW_AREA_RATE);
                btn_long_click_area.setLayoutParams(buttonParams);

                // 图片 布局参数
                LinearLayout.LayoutParams conParam1 = (LinearLayout.LayoutParams) rightImgContainer1.getLayoutParams();
                conParam1.width = (int) (itemHeight * DEL_WIDTH_RATE);

                rightImgContainer1.setLayoutParams(conParam1);

                RelativeLayout.LayoutParams imgParam1 = (RelativeLayout.LayoutParams) rightImg1.getLayoutParams();
                imgParam1.width = (int) (itemHeight * SLIDE_IMG_WIDTH_RATE);
                imgParam1.height = imgParam1.width;
                imgParam1.topMargin = (int) (itemHeight * SLIDE_IMG_TOP_MARIN_RATE);
                imgParam1.bottomMargin = (int) (itemHeight * SLIDE_IMG_BOTTOM_MARIN_RATE);
                rightImg1.setLayoutParams(imgParam1);

                float textSize = ScreenUtil.px2sp(WujiaListGroupActivity.this, itemHeight * SLIDE_TEXT_SIZE);

                rightText1.setTextSize(textSize);

                LinearLayout.LayoutParams conParam2 = (LinearLayout.LayoutParams) rightImgContainer2.getLayoutParams();
                conParam2.width = (int) (itemHeight * DEL_WIDTH_RATE);
                rightImgContainer2.setLayoutParams(conParam2);

                RelativeLayout.LayoutParams imgParam2 = (RelativeLayout.LayoutParams) rightImg2.getLayoutParams();
                imgParam2.width = (int) (itemHeight * SLIDE_IMG_WIDTH_RATE);
                imgParam2.height = imgParam2.width;
                imgParam2.topMargin = (int) (itemHeight * SLIDE_IMG_TOP_MARIN_RATE);
                imgParam2.bottomMargin = (int) (itemHeight * SLIDE_IMG_BOTTOM_MARIN_RATE);
                rightImg2.setLayoutParams(imgParam2);

                textSize = ScreenUtil.px2sp(WujiaListGroupActivity.this, itemHeight * SLIDE_TEXT_SIZE);
                rightText2.setTextSize(textSize);

                LinearLayout.LayoutParams conParam3 = (LinearLayout.LayoutParams) rightImgContainer3.getLayoutParams();
                conParam3.width = (int) (itemHeight * DEL_WIDTH_RATE);
                rightImgContainer3.setLayoutParams(conParam3);

                RelativeLayout.LayoutParams imgParam3 = (RelativeLayout.LayoutParams) rightImg3.getLayoutParams();
                imgParam3.width = (int) (itemHeight * SLIDE_IMG_WIDTH_RATE);
                imgParam3.height = imgParam3.width;
                imgParam3.topMargin = (int) (itemHeight * SLIDE_IMG_TOP_MARIN_RATE);
                imgParam3.bottomMargin = (int) (itemHeight * SLIDE_IMG_BOTTOM_MARIN_RATE);
                rightImg3.setLayoutParams(imgParam3);

                textSize = ScreenUtil.px2sp(WujiaListGroupActivity.this, itemHeight * SLIDE_TEXT_SIZE);
                rightText3.setTextSize(textSize);

                // The swipe width stays 0 when there is no device, no type object, or an offline
                // RcPanel device; otherwise it is one button width per set action bit.
                DevInfo dev = getDev();
                if (null == dev)
                {
                    list_air_plug.setSlideWidth(getListPos(), 0);
                    return;
                }

                WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
                if (null == wuDev)
                {   
                    // 未知类型设备不需要侧拉效果
                    list_air_plug.setSlideWidth(getListPos(), 0);
                    return;
                }

                // 离线的WuKong遥控面板不显示侧拉
                if (wuDev instanceof WuKongRcPanelDev
                    && !dev.is_online)
                {
                    list_air_plug.setSlideWidth(getListPos(), 0);
                    return;
                }

                BitSet bits =wuDev.getSlideActions(dev);

                // Example: a 100 px row with three set action bits gives 120 × 3 = 360 px of swipe
                // for this flat position.
                list_air_plug.setSlideWidth(getListPos(), (int)(itemHeight * DEL_WIDTH_RATE) * bits.cardinality());
            }
        }

        /**
         * Turns the type's action bits into up to three swipe buttons, filled from the rightmost
         * container leftwards, and sets each button's image, colours, text and click callback.
         */
        public void setSlideImges(DevInfo dev)
        {
            WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
            if (null == wuDev)
            {
                return;
            }

            BitSet bits = wuDev.getSlideActions(dev);

            int[] actions = WuDev.getSlideActionsDrawbles();

            int[] resArr = new int[bits.cardinality()];
            int[] actionArr = new int[bits.cardinality()];

            int index = 0;
            // Scans bits from 16 down to 0, so higher action indices come first and land in the
            // rightmost slot. Example: bits 15, 10 and 5 go to containers 3, 2 and 1.
            for (int i = 16; i>=0; i--)
            {
                if (bits.get(i))
                {
                    resArr[index] = actions[i];
                    actionArr[index] = i;
                    index++;
                }
            }

            // All three containers are hidden first, so a recycled row does not keep buttons from
            // the device it showed before.
            rightImgContainer1.setVisibility(View.GONE);
            rightImgContainer2.setVisibility(View.GONE);
            rightImgContainer3.setVisibility(View.GONE);

            for (int i = 0; i < actionArr.length; i++)
            {
                ImageView img = null;
                TextView text = null;
                RelativeLayout container = null;
                if (i == 0)     // 最右侧第一个按钮
                {
                    img = rightImg3;
                    text = rightText3;
                    container = rightImgContainer3;
                }
                else if (i == 1)    // 第二个
                {
                    img = rightImg2;
                    text = rightText2;
                    container = rightImgContainer2;
                }
                else if (i == 2)    // 第三个
                {
                    img = rightImg1;
                    text = rightText1;
                    container = rightImgContainer1;
                }
                else
                {
                    // A fourth or later set bit gets no container and is skipped.
                    continue;
                }

                // Background and colour filter are reset before each use because views are
                // recycled; actions without a special case below keep these defaults and the image
                // from the drawable table.
                img.setBackgroundColor(getResources().getColor(R.color.transparent));
                img.clearColorFilter();

                container.setVisibility(View.VISIBLE);
                img.setImageResource(resArr[i]);

                // 配置部分滑动按钮的颜色和背景
                if (actionArr[i] == 10)
                {
                    // 编辑按钮
                    container.setBackgroundColor(getResources().getColor(R.color.list_slide_edit));
                    img.setColorFilter(getResources().getColor(R.color.white));
                    text.setTextColor(getResources().getColor(R.color.white));
                    text.setText(getString(R.string.common_edit));
                }
                else if (actionArr[i] == 5)
                {
                    // 开关按钮根据设备的开/关状态显示
                    text.setTextColor(getResources().getColor(R.color.white));
                    // Power state 0 shows the off colour and text, 1 the on colour and text, and
                    // any other value the on colour with the neutral power text.
                    int stat = wuDev.getPowerStat(dev);
                    if (stat == 0)
                    {
                        // 关
                        container.setBackgroundColor(getResources().getColor(R.color.list_slide_power_off));
                        text.setText(getString(R.string.timer_poweroff));
                    }
                    else if (stat == 1)
                    {
                        // 开
                        container.setBackgroundColor(getResources().getColor(R.color.list_slide_power_on));
                        text.setText(getString(R.string.timer_poweron));
                    }
                    else
                    {
                        // 未知
                        container.setBackgroundColor(getResources().getColor(R.color.list_slide_power_on));
                        text.setText(getString(R.string.timer_power));
                    }
                }
                else if (actionArr[i] == 0)
                {
                    // 升级按钮
                    container.setBackgroundColor(getResources().getColor(R.color.list_slide_img1));
                    img.setColorFilter(getResources().getColor(R.color.list_slide_upgrade));
                    text.setTextColor(getResources().getColor(R.color.list_slide_upgrade));
                    text.setText(getString(R.string.common_upgrade));
                }
                else if (actionArr[i] == 16)
                {
                    // 查看灯组按钮
                    container.setBackgroundColor(getResources().getColor(R.color.list_slide_power_on));
                    img.setColorFilter(0xFFFFFFFF);
                    text.setText(R.string.htl_guide_look_sn_watch);
                    text.setTextColor(0xFFFFFFFF);
                }
                // Every shown container gets its click behaviour from the action index, even when
                // no colour case above matched.
                setSlideCallback(container, actionArr[i], dev);
            }
        }

        // 根据滑动按钮下标设置对应的点击回调
        private void setSlideCallback(View container, int index, DevInfo dev)
        {
            // Indices 10, 5, 12, 13, 15 and 16 get click handlers; any other index makes the
            // container non-clickable.
            switch (index)
            {
                case 10:
                    setEditCallback(container, dev);
                    break;

                case 5:
                    setPowerback(container, dev);
                    break;

                case 12:
                    setRenameCallback(container, dev);
                    break;

                case 13:
                    setModPwdCallback(container, dev);
                    break;
                case 15:
                    setDelCallback(container, dev);
                    break;

                case 16:
                    setCheckLightGroupCallback(container, dev);
                    break;

                default:
                    container.setClickable(false);
                    break;
            }
        }

        /**
         * Closes the swipe first, then opens the strip dialog of actions for the captured device.
         */
        private void setEditCallback(View container, final DevInfo devInfo)
        {
            container.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                	list_air_plug.cancelSwipe();
                    onClickEditImg(devInfo);
                }
            });
        }

        /**
         * Reads the type's power state at click time and calls setPower with stat != 0. Then it
         * plays an effect: state 2 always plays through soundUtls with true; for other states,
         * Wuneng and LedeLight devices use the E-Plug player and the rest use soundUtls.
         */
        private void setPowerback(View container, final DevInfo devInfo)
        {
            container.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
                    if (null == wuDev)
                    {
                        return;
                    }

                	// The swipe is closed only once a type object exists; with no type the click
                	// does nothing at all.
                	list_air_plug.cancelSwipe();
                    int stat = wuDev.getPowerStat(devInfo);
                    wuDev.setPower(devInfo, stat != 0);

                    if (stat != 2)
                    {
                        if (wuDev instanceof WunengDev
                            || wuDev instanceof LedeLightDev)
                        {
                            wuDev.setPowerEffect(eplugSoundUtls, stat != 0);
                        }
                        else
                        {
                            wuDev.setPowerEffect(soundUtls, stat != 0);
                        }
                    }
                    else
                    {
                        // 混合状态
                        wuDev.setPowerEffect(soundUtls, true);
                    }
                }
            });
        }

        /**
         * Closes the swipe and opens the rename dialog, which applies the name through the
         * device's RF group.
         */
        private void setRenameCallback(View container, final DevInfo devInfo)
        {
            container.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                	list_air_plug.cancelSwipe();
                    modName(devInfo);
                }
            });
        }

        /**
         * Closes the swipe and opens the password page, which changePwdActivity allows only for
         * online devices.
         */
        private void setModPwdCallback(View container, final DevInfo devInfo)
        {
            container.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                	list_air_plug.cancelSwipe();
                    changePwdActivity(devInfo);
                }
            });
        }

        /**
         * Closes the swipe and deletes the device, either through the library or from the stored
         * records, depending on the user kind.
         */
        private void setDelCallback(View container, final DevInfo devInfo)
        {
            container.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                	list_air_plug.cancelSwipe();
                    DelDev(devInfo);
                }
            });
        }

        /**
         * Looks up the device's group through RFGWGroupDev and opens the group info page with the
         * handle and group id; nothing opens when no group is found.
         */
        private void setCheckLightGroupCallback(View container, final DevInfo devInfo)
        {
            container.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                	list_air_plug.cancelSwipe();
                    if (null == devInfo)
                    {
                        return;
                    }

                    RFDevGroupInfo realGroup = RFGWGroupDev.getGroup(devInfo);
                    if (null != realGroup)
                    {
                        RFGroupInfoActivity.showThisPage(WujiaListGroupActivity.this, devInfo.handle, realGroup.group_id);
                    }
                }
            });
        }
    }

    /**
     * Serves groupData and childData directly. Ids are plain positions and hasStableIds is false,
     * so the list does not track rows across rebuilds.
     */
    public class ExpandAdapter extends BaseExpandableListAdapter
    {
        /**
         * Read and set by the swipe listener in getViews to limit swipe-triggered refreshes.
         */
        public boolean isNotified = false;
        public ExpandAdapter(Context context)
        {

        }

        @Override
        public int getGroupCount()
        {
            return groupData.size();
        }

        @Override
        public int getChildrenCount(int groupPosition)
        {
            // Throws when groupPosition is outside the current groupData; callers pass positions
            // from the same lists.
            return childData.get(groupPosition).size();
        }

        @Override
        public String getGroup(int groupPosition)
        {
            return groupData.get(groupPosition);
        }

        @Override
        public UserInfo getChild(int groupPosition, int childPosition)
        {
            return childData.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition)
        {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition)
        {
            return childPosition;
        }

        @Override
        public boolean hasStableIds()
        {
            return false;
        }

        /**
         * Header rows use the list_empty layout with an empty holder as tag; a recycled view
         * carrying any other tag is dropped and a new one is created.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
        {
            // 只复用带有GroupViewHolder标记的视图
            GroupViewHolder holder = null;
            if (null != convertView)
            {
                Object tag = convertView.getTag();
                if (null != tag
                    && tag instanceof GroupViewHolder)
                {
                    holder = (GroupViewHolder) convertView.getTag();
                }
                else
                {
                    convertView = null;
                }
            }

            if (null == convertView)
            {
                holder = new GroupViewHolder();
                convertView = getLayout(R.layout.list_empty);
                convertView.setTag(holder);
            }

            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
        {
            ChildViewHolder holder = null;
            // A new row inflates dev_list_item and keeps its holder as the view's tag; a recycled
            // row reuses that tag.
            if (null == convertView)
            {
                holder = new ChildViewHolder();
                convertView = getLayout(R.layout.dev_list_item);
                holder.initHolderView(convertView);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ChildViewHolder) convertView.getTag();
            }

            AppStyleManager.setListItemClickSelectorStyle(WujiaListGroupActivity.this, holder.bar);

            // Must come before getDev and setLayout, which both read the indices stored here.
            holder.setData(groupPosition, childPosition);

            UserInfo userInfo = childData.get(groupPosition).get(childPosition);
            final DevInfo dev = holder.getDev();
            // The group label decides the mode; a scan group is recognised only by the
            // slave_lan_scan text.
            if (getGroup(groupPosition).equals(getString(R.string.slave_lan_scan)))
            {
                holder.txt_desp_line2.setVisibility(View.VISIBLE);
                holder.rightImgContainer1.setVisibility(View.GONE);
                holder.rightImgContainer2.setVisibility(View.GONE);
                holder.rightImgContainer3.setVisibility(View.GONE);
                holder.txt_desp_line3.setVisibility(View.GONE);
                holder.upgradeTab.setVisibility(View.GONE);
                holder.upgradeClicker.setVisibility(View.GONE);

                holder.btn_long_click_area.setVisibility(View.GONE);

                // 扫描到的设备显示添加按钮
                if (ConfigUtils.isWujia())
                {
                    holder.btn_long_click.setVisibility(View.VISIBLE);
                    Drawable drawable = getResources().getDrawable(R.drawable.air_plug_led_expland);
                    drawable.setColorFilter(main_color, PorterDuff.Mode.SRC_ATOP);
                    holder.btn_long_click.setImageDrawable(drawable);
                }
                else
                {
                    holder.btn_long_click.setVisibility(View.VISIBLE);

                    Drawable drawable = getResources().getDrawable(R.drawable.dev_list_righ_btn_dis);
                    drawable.setColorFilter(getResources().getColor(R.color.read_gray), PorterDuff.Mode.SRC_ATOP);
                    holder.btn_long_click.setBackgroundDrawable(drawable);
                    // Outside Wujia, a scan row's button uses a grey disabled drawable and is not
                    // clickable.
                    holder.btn_long_click.setClickable(false);
                }

                holder.setLayout(convertView, true);
                holder.image.setColor(getResources().getColor(R.color.read_gray));
                // Scan rows use the formatted serial as title and show the type's scan text on the
                // second line; an icon id of 0 falls back to the unknown-device icon.
                holder.title.setText(MyUtils.formatSnShow(Long.valueOf(dev.sn)));
                holder.txt_desp_line2.setText(getString(R.string.slave_type)
                    + getString(ShareData.getDevTypeCallback().getScanTextRid(dev.sub_type, dev.ext_type)));

                int iconId = ShareData.getDevTypeCallback().getDevIcon(dev);
                if (0 != iconId)
                {
                    holder.image.setImageRid(iconId);
                }
                else
                {
                    holder.image.setImageRid(R.drawable.device_unknown);
                }
                holder.setBarClickNormal();
            }
            else
            {
                holder.txt_desp_line2.setVisibility(View.GONE);

                holder.txt_desp_line3.setVisibility(View.VISIBLE);

                if (!ConfigUtils.isWujia())
                {
                    holder.rightImgContainer1.setVisibility(View.GONE);
                    holder.rightImgContainer2.setVisibility(View.GONE);
                    holder.rightImgContainer3.setVisibility(View.GONE);
                    holder.btn_long_click_area.setVisibility(View.GONE);

                    holder.btn_long_click.setVisibility(View.VISIBLE);
                    Drawable drawable = getResources().getDrawable(R.drawable.dev_list_righ_btn);
                    drawable.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                    // Outside Wujia, the button shows the alert drawable when an online device has
                    // upgrade status 0; otherwise it shows the black-tinted default, which
                    // main_color then tints.
                    if (dev.upInfo != null)
                    {
                        if (dev.is_online && dev.upInfo.getCurrentStatus() == 0)
                        {
                            holder.btn_long_click.setImageDrawable(getResources().getDrawable(R.drawable.dev_list_righ_btn_alert));
                        }
                        else
                        {
                            holder.btn_long_click.setImageDrawable(drawable);
                        }
                    }
                    else
                    {
                        holder.btn_long_click.setImageDrawable(drawable);
                    }
                    holder.btn_long_click.setColorFilter(main_color);
                    holder.setInfoImgClick();
                }
                else
                {
                    holder.setSlideImges(dev); // 先设置 image text
                    // 添加侧拉滑动及回调
                    holder.btn_long_click.setVisibility(View.VISIBLE);
                    holder.btn_long_click_area.setVisibility(View.VISIBLE);
                    Drawable drawable = getResources().getDrawable(R.drawable.air_plug_led_expland);
                    drawable.setColorFilter(main_color, PorterDuff.Mode.SRC_ATOP);
                    holder.btn_long_click.setBackgroundDrawable(drawable);
                    holder.setArrowSlideClick();

                    holder.upgradeTab.setVisibility(View.GONE);
                    holder.upgradeClicker.setVisibility(View.GONE);
                    holder.upgradeClicker.setClickable(false);
                }
                // Layout runs after the mode-specific visibility is set, and in Wujia mode it
                // registers the swipe width for this row.
                holder.setLayout(convertView, false);

                WuDev wuDev = null;
                SpannableStringBuilder spUserInfoName = null;
                // The type object supplies the icon category colour and the styled title built
                // from the device and its user record.
                wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
                if (null != wuDev)
                {
                    int categoryColor = wuDev.getCategoryColor(WujiaListGroupActivity.this, dev);
                    holder.image.setColors(categoryColor, categoryColor);
                    spUserInfoName = wuDev.getDevListItemTitle(getBaseContext(), dev, userInfo);
                }
                if (null != spUserInfoName)
                {
                    holder.title.setText(spUserInfoName);
                }
                
                // The description text and colour come from the type callback; a null result
                // leaves the third line as it was.
                SpannableStringBuilder spDesc = ShareData.getDevTypeCallback().getDevDescTextAndColor(
                    WujiaListGroupActivity.this, dev);
                if (null != spDesc)
                {
                    holder.txt_desp_line3.setText(spDesc);
                }

                int iconId = ShareData.getDevTypeCallback().getDevIcon(dev);
                if (0 != iconId)
                {
                    holder.image.setImageRid(iconId);
                }
                else
                {
                    holder.image.setImageRid(R.drawable.device_unknown);
                }
                holder.setBarClickNormal();

                // The view id packs the position as group × 100 + child: group 2, child 5 gives
                // 205.
                convertView.setId(groupPosition * 100 + childPosition);
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition)
        {
            return true;
        }

    }

    /**
     * Splits the screen height left after getListPostion into five rows and caps each at 72 dp.
     * Example: 1920 px height minus 300 px gives 324 px; at density 3 that is 108 dp, so 216 px is
     * used instead.
     */
    public float getItemHeight()
    {
        float itemHeight = ((height - getListPostion()) / (float) LIST_ITEM_SHOW_NUM);
        if ((ScreenUtil.px2dp(this, itemHeight) > LIST_ITEM_DP))
        {
            itemHeight = ScreenUtil.dp2px(this, LIST_ITEM_DP);
        }
        return itemHeight;
    }
    
    /**
     * The sum, in pixels, of the control_width_env and custom_title_size dimensions, subtracted
     * from the screen height in getItemHeight.
     */
    public int getListPostion()
    {
        return (getResources().getDimensionPixelSize(R.dimen.control_width_env) 
            + getResources().getDimensionPixelSize(R.dimen.custom_title_size));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first press of back (repeat count 0) is consumed; repeats from a held key go to
        // the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
        {
            gotoBackground();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void CallbackHandler(int event, int obj_handle, int err_no)
    {
        // Base handling always runs first. This page then reacts only while it is visible and not
        // jumping to a control page.
        super.CallbackHandler(event, obj_handle, err_no);

        if (isJumpingToControlBoard)
        {
            return;
        }

        // 页面不可见，不响应回调
        if (!isVisible)
        {
            return;
        }

        switch (event)
        {
            case CLib.UE_LOGOUT:
            case CLib.UE_LOGIN_OFFLINE:
            case CLib.UE_LOGIN_ONLINE:
            case CLib.UE_INFO_MODIFY:
            case CLib.UE_LOGIN_ERROR:
            case CLib.LDPE_DEVICE_CHANGED: {
                // Login changes, info changes and device-list changes all rebuild the groups from
                // scratch.
                showAllDevGroups();
                break;
            }

            case CLib.UE_MODIFY_PASSWD_FAIL: {
                AlertToast.showAlert(this, getString(R.string.v3_modify_pwd_failed));
                break;
            }

            case CLib.UE_MODIFY_NICKNAME_FAIL: {
                CLib.showModifyNameDetailError(err_no);
                break;
            }

            // 板卡不匹配，跳转到编辑页面
            case CLib.SAE_AIR_CTRL_NOT_MATCH: {
                // A board mismatch opens the edit page for the reporting handle, flagged as coming
                // from the control bar, and shows a centred notice.
                Intent intent = new Intent(this, SmartSocketEditInfoActivity.class);
                intent.putExtra("dev_handle", obj_handle);
                intent.putExtra("isFromControlerBar", true);
                startActivity(intent);
                AlertToast.showAlertCenter(getBaseContext(), getString(R.string.v3_board_unmatch));
                break;
            }

        }
    }

    /**
     * Opens the add-device page with the scanned device's handle and its serial formatted by
     * FormatSn.
     */
    private void addScanDev(DevInfo info)
    {
        Intent intent = new Intent();
        Bundle bd = new Bundle();
        bd.putInt("handle", info.handle);
        bd.putString("scansn", MyUtils.FormatSn(info.sn));
        intent.setClass(this, PhoneAddDeviceActivity.class);
        intent.putExtras(bd);
        startActivity(intent);
    }

    /**
     * 传入一个DevInfo对象，弹出设备操作选择框
     */
    private void onClickEditImg(final DevInfo dev)
    {
        StripDialog dialog = new StripDialog(this);
        // The title starts as the formatted serial; group entries and RcPanel devices replace it
        // with the nickname.
        dialog.setStripTitle(MyUtils.formatSnShow(Long.valueOf(dev.sn)));

        int[] textColor;
        String[] item;
        // Virtual devices with ext_type 2 get RF group items. If the group is logging in, only
        // delete is offered; if it is found and idle, edit, rename and delete; if it is not found,
        // edit and delete.
        if (dev.sub_type == Slave.IJ_VIRTUAL_DEV
            && 2 == dev.ext_type)
        {
            item = new String[] {
                    getString(R.string.rf_group_edit),
                    getString(R.string.rf_group_del)
            };

            textColor = new int[] {
                    getResources().getColor(R.color.strip_text),
                    getResources().getColor(R.color.red)
            };

            RFDevGroupInfo groupInfo = RFDevGwInfo
                .getRFGroupInfoByDev(dev, dev.group_id);
            if (null != groupInfo)
            {
                if (groupInfo.isLogining())
                {
                    item = new String[] {
                            getString(R.string.rf_group_del)
                    };
                    textColor = new int[] {
                            getResources().getColor(R.color.red)
                    };
                }
                else
                {
                    item = new String[] {
                            getString(R.string.rf_group_edit),
                            getString(R.string.rf_group_rename),
                            getString(R.string.rf_group_del)
                    };
                    textColor = new int[] {
                            getResources().getColor(R.color.strip_text),
                            getResources().getColor(R.color.strip_text),
                            getResources().getColor(R.color.red)
                    };
                }
            }
            dialog.setStripTitle(dev.nickname);
        }
        else
        {
            // A device that is offline or not logged in is offered only delete. The handler below
            // runs delete for such a device, and shows the last error for any other choice.
            if (!dev.is_login || !dev.is_online)
            {
                item = new String[] {
                    getString(R.string.v3_list_long_del_dev)
                };

                textColor = new int[] {
                    getResources().getColor(R.color.red)
                };
            }
            else
            {
                // Online cameras get rename, password, reboot, video and delete; online RcPanel
                // devices get rename and the two match items; other online devices get rename,
                // password and delete.
                WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
                if (null != wuDev
                    && wuDev instanceof CameraDev)
                {

                    item = new String[] {
                            getString(R.string.v3_list_long_rename2),
                            getString(R.string.v3_list_long_changpwd),
                            getString(R.string.dev_reroot),
                            getString(R.string.watch_video),
                            getString(R.string.v3_list_long_del_dev)
                    };

                    textColor = new int[] {
                            getResources().getColor(R.color.strip_text),
                            getResources().getColor(R.color.strip_text),
                            getResources().getColor(R.color.strip_text),
                            getResources().getColor(R.color.strip_text),
                            getResources().getColor(R.color.red)
                    };
                }
                else if (null != wuDev
                         && wuDev instanceof WuKongRcPanelDev)
                {
                	item = new String[] {
                			getString(R.string.v3_list_long_rename2),
                			getString(R.string.airplug_rc_match_stb),
                			getString(R.string.airplug_rc_match_tv)
                	};
                	
                	textColor = new int[] {
                			getResources().getColor(R.color.strip_text),
                			getResources().getColor(R.color.strip_text),
                			getResources().getColor(R.color.strip_text)
                	};
                	dialog.setStripTitle(dev.nickname);
                }
                else
                {
                    item = new String[] {
                            getString(R.string.v3_list_long_rename2),
                            getString(R.string.v3_list_long_changpwd),
                            getString(R.string.v3_list_long_del_dev)
                    };

                    textColor = new int[] {
                            getResources().getColor(R.color.strip_text),
                            getResources().getColor(R.color.strip_text),
                            getResources().getColor(R.color.red)
                    };
                }
            }
        }

        // Colours pair with items by index, so each branch above builds two arrays of the same
        // length.
        dialog.setItems(item, textColor);
        dialog.setOnClickListener(new StripDialog.ItemOnClickListener()
        {
            @Override
            public void onItemClick(StripDialog dialog, String contentStr, int position)
            {
                // Dismisses first, then dispatches on the clicked text, which must match one of
                // the strings offered above.
                dialog.dismiss();
                if (dev.is_login
                    && dev.is_online)
                {
                    if (contentStr.equals(getString(R.string.rf_group_edit)))
                    {
                        toGroupEditPage(dev);
                    }
                    else if (contentStr.equals(getString(R.string.rf_group_del)))
                    {
                        delGroup(dev);
                    }
                    else if (contentStr.equals(getString(R.string.rf_group_rename))
                        || contentStr.equals(getString(R.string.v3_list_long_rename2)))
                    {
                        modName(dev);
                    }
                    else if (contentStr.equals(getString(R.string.v3_list_long_changpwd)))
                    {
                        changePwdActivity(dev);
                    }
                    else if (contentStr.equals(getString(R.string.v3_list_long_del_dev)))
                    {
                        list_air_plug.cancelSwipe();
                        DelDev(dev);
                    }
                    else if (contentStr.equals(getString(R.string.dev_reroot)))
                    {
                        showRebootDialog(dev);
                    }
                    else if (contentStr.equals(getString(R.string.watch_video)))
                    {
                        Intent intent = new Intent(WujiaListGroupActivity.this, VideoTFActivity.class);
                        intent.putExtra("handle", dev.handle);
                        startActivity(intent);
                    }
                    else if (contentStr.equals(getString(R.string.airplug_rc_match_stb)))
                    {
                        // The set-top-box item passes 2 with the stb_info id and the TV item
                        // passes 1 with the tv_info id, each together with the device handle.
                        UIHelper.showRcMatchPage(WujiaListGroupActivity.this,(byte)2,dev.airPlug.priv_rc.stb_info.d_id,dev.handle);
                    }
                    else if (contentStr.equals(getString(R.string.airplug_rc_match_tv)))
                    {
                    	UIHelper.showRcMatchPage(WujiaListGroupActivity.this,(byte)1,dev.airPlug.priv_rc.tv_info.d_id,dev.handle);
                    }
                }
                else if (contentStr.equals(getString(R.string.v3_list_long_del_dev)))
                {
                    list_air_plug.cancelSwipe();
                    DelDev(dev);
                }
                else
                {
                    CLib.showLastError(getBaseContext(), dev.last_err);
                }
            }
        });
        dialog.show();
    }

    /**
     * 到组编辑/添加页面
     * 
     * @param info
     */
    private void toGroupEditPage(DevInfo info)
    {
        // Opens the group add or edit page with an RFAddGroup built from the device handle and
        // group id.
        UIHelper.showAddGroupPage(this, new RFAddGroup(info.handle, info.group_id));
    }

    /**
     * 删除分组
     * 
     * @param info
     */
    private void delGroup(DevInfo info)
    {
        // A nonzero return from the library is shown through showRSErro; a zero return shows
        // nothing here.
        int ret = CLib.ClRFGroupDel(info.handle, info.group_id);
        if (ret != 0)
        {
            CLib.showRSErro(getBaseContext(), ret);
        }
    }

    /**
     * Builds an icon dialog from getAplugItrem and getAplugItemIcon; if either returns null or
     * their lengths differ, no dialog is shown.
     */
    private void onLongClickAPlug(final DevInfo dev)
    {
        CustomSlidDialog dialog = new CustomSlidDialog(this);
        dialog.setTitle(MyUtils.formatSnShow(Long.valueOf(dev.sn)));

        int color = getResources().getColor(R.color.dialog_text_grayer);
        dialog.setTitleTextColor(color);
        dialog.setLineColor(color);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setImageFilterColor(color);
        dialog.setDialogBackgound(getResources().getDrawable(R.color.white));
        dialog.setItemTextColor(color);
        dialog.setCancelable(true);
        if (getAplugItrem(dev) == null
            || getAplugItemIcon(dev) == null
            || getAplugItrem(dev).length != getAplugItemIcon(dev).length)
        {
            return;
        }

        CustomSlidDialog.CustomSlidDialogItemOnClickListener itemClick = new CustomSlidDialog.CustomSlidDialogItemOnClickListener()
        {
            @Override
            public void onItemClick(CustomSlidDialog dialog1, String item, int position)
            {
                // Only group edit, group delete and the rename items act; any other text just
                // dismisses. A non-group device's only item is group delete, which calls delGroup
                // with that device's handle and group_id.
                if (item.equals(getString(R.string.rf_group_edit)))
                {
                    toGroupEditPage(dev);
                }
                else if (item.equals(getString(R.string.rf_group_del)))
                {
                    delGroup(dev);
                }
                else if (item.equals(getString(R.string.rf_group_rename))
                    || item.equals(getString(R.string.v3_list_long_rename2)))
                {
                    modName(dev);
                }
                dialog1.dismiss();
            }

        };
        
        dialog.setIconItems(getAplugItrem(dev), getAplugItemIcon(dev), itemClick);
        dialog.show();
    }

    /**
     * Items here and icons in getAplugItemIcon follow the same branches in the same order, so
     * entry i of one matches entry i of the other; change both together.
     */
    private String[] getAplugItrem(DevInfo info)
    {
        ArrayList<String> itrems = new ArrayList<String>();
        if (info.sub_type == Slave.IJ_VIRTUAL_DEV
            && 2 == info.ext_type)
        {
            RFDevGroupInfo groupInfo = RFDevGwInfo.getRFGroupInfoByDev(info, info.group_id);
            if (null != groupInfo)
            {
                if (groupInfo.isLogining())
                {
                    itrems.add(getString(R.string.rf_group_del));
                }
                else
                {
                    itrems.add(getString(R.string.rf_group_rename));
                    itrems.add(getString(R.string.rf_group_edit));
                    itrems.add(getString(R.string.rf_group_del));
                }
            }
            else
            {
                itrems.add(getString(R.string.rf_group_edit));
                itrems.add(getString(R.string.rf_group_del));
            }
        }
        else
        {
            itrems.add(getString(R.string.rf_group_del));
        }

        String[] strs = null;
        if (itrems != null
            && itrems.size() != 0)
        {
            strs = new String[itrems.size()];
            for (int i = 0; i < itrems.size(); i++)
            {
                strs[i] = itrems.get(i);
            }

        }

        return strs;
    }

    /**
     * Icon ids in the same branch order as getAplugItrem: rename, edit and delete icons for an
     * idle group, fewer in the other cases.
     */
    private int[] getAplugItemIcon(DevInfo info)
    {
        ArrayList<Integer> itrems = new ArrayList<Integer>();
        if (info.sub_type == Slave.IJ_VIRTUAL_DEV
            && 2 == info.ext_type)
        {
            RFDevGroupInfo groupInfo = RFDevGwInfo.getRFGroupInfoByDev(info, info.group_id);
            if (null != groupInfo)
            {
                if (groupInfo.isLogining())
                {
                    itrems.add(R.drawable.air_plug_list_del_dev);
                }
                else
                {
                    itrems.add(R.drawable.air_plug_phone_set_name);
                    itrems.add(R.drawable.air_group_edit);
                    itrems.add(R.drawable.air_plug_list_del_dev);
                }
            }
            else
            {
                itrems.add(R.drawable.air_group_edit);
                itrems.add(R.drawable.air_plug_list_del_dev);
            }
        }
        else
        {
            itrems.add(R.drawable.air_plug_list_del_dev);
        }

        int[] ids = null;
        if (itrems != null
            && itrems.size() != 0)
        {
            ids = new int[itrems.size()];
            for (int i = 0; i < itrems.size(); i++)
            {
                ids[i] = itrems.get(i);
            }
        }
        return ids;
    }

    /**
     * For cameras with slaves, the reboot targets the slave at idx_slave instead of the device
     * handle; otherwise the device's own handle is used. The dialog title shows the formatted
     * serial.
     */
    private void showRebootDialog(final DevInfo dev)
    {
    	if (null == dev)
    	{
    		return;
    	}
    	
        int handle = dev.handle;
        WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
        if (null != wuDev
        	&& wuDev instanceof CameraDev
        	&& null != dev.objs
        	&& dev.num_slave > 0)
        {
            Slave slave =  (Slave) dev.objs[dev.idx_slave];
            if (null != slave)
            {
                handle = slave.handle;
            }
        }
        
        CustomSlidDialog dialog = CustomSlidDialog.msgDevRebootDialog(this, handle, MyUtils.formatSnShow(dev.sn));	
    	dialog.show();
    }

    /**
     * Prefills the current nickname. On OK, it renames only the RF group found by handle and
     * group_id; when no group matches it logs an error and still dismisses.
     */
    protected void modName(final DevInfo dev)
    {
        if (dev == null)
        {
            return;
        }

        int color = getResources().getColor(R.color.dialog_text_gray);
        final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);
        if (dev.nickname != null
            && dev.nickname.length() > 0)
        {
            dialog.setEditText(dev.nickname);
        }
        dialog.setEditHintText(getString(R.string.sys_settings_nickname_desp));
        dialog.addEditTextWatcher(new EditTextWatcher(15));
        dialog.setTitleTextColor(color);
        dialog.setButtonTextColor(color);
        dialog.setEditInputType(InputType.TYPE_CLASS_TEXT);
        dialog.setEditTextColor(color);
        dialog.initEditInputType();
        dialog.setCancelable(true);
        dialog.setTitle(getString(R.string.slave_input_name));
        dialog.setLineColor(color);
        dialog.setTitleSize(ScreenUtil.px2sp(this, getResources().getDimensionPixelSize(R.dimen.text_size_big)), 2);
        dialog.setDialogBackgound(getResources().getDrawable(R.color.white));
        dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                String name = dialog.getTypeString();
                // An empty name keeps the dialog open and shows the prompt to enter a group name.
                if (name != null
                    && name.length() > 0)
                {
                    RFDevGroupInfo rfGroup = RFDevGwInfo.getRFGroupInfoByDev(dev, dev.group_id);
                    if (null != rfGroup)
                    {
                        rfGroup.name = name;
                        // The updated name is sent with buildRealGroupInfo, and the library's
                        // return code is only logged.
                        int ret = CLib.ClRFGroupSet(dev.handle, rfGroup.buildRealGroupInfo(dev));
                        Log.Activity.d("ClRFGroupSet ret = " + ret);
                    }
                    else
                    {
                        Log.Activity.e("mode name can not find RFDevGroupInfo");
                    }
                    dialog.dismiss();
                }
                else
                {
                    AlertToast.showAlert(WujiaListGroupActivity.this, getString(R.string.input_group_name));
                }
            }
        });
        dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Opens the password page with dev_pwd set for online devices; a null or offline device only
     * gets the offline notice.
     */
    protected void changePwdActivity(DevInfo dev)
    {
        if (dev != null
            && dev.is_online)
        {
            Intent intent = new Intent(this, PhoneChangePwdActivity.class);
            Bundle bd = new Bundle();
            bd.putInt("handle", dev.handle);
            bd.putBoolean("dev_pwd", true);
            intent.putExtras(bd);
            startActivity(intent);
        }
        else
        {
            AlertToast.showAlert(getBaseContext(), getString(R.string.sys_dev_offline));
        }
    }

    /**
     * Asks for a password, with its length capped when the library info supplies a limit. On OK,
     * it calls addUser with the formatted serial, the input and the sub type, then saves all
     * users; empty input keeps the dialog open.
     */
    protected void changePwd(final DevInfo dev)
    {
        int color = getResources().getColor(R.color.dialog_text_gray);
        final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);
        if (ConfigUtils.getCLibInfo() != null
            && ConfigUtils.getCLibInfo().limit != null)
        {
            dialog.setEditMaxLength(ConfigUtils.getCLibInfo().limit.max_user_passwd_len);
        }
        dialog.setTitleTextColor(color);
        dialog.setButtonTextColor(color);
        dialog.setEditTextColor(color);
        dialog.setEditHintText(getString(R.string.v3_list_input_pwd));
        dialog.initEditInputType();
        dialog.setCancelable(true);
        dialog.setTitle(getString(R.string.v3_list_input_pwd_titile));
        dialog.setLineColor(color);
        dialog.setTitleSize(ScreenUtil.px2sp(this, getResources().getDimensionPixelSize(R.dimen.text_size_big)), 2);
        dialog.setDialogBackgound(getResources().getDrawable(R.color.white));
        dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String id = dialog.getTypeString();
                if (id != null
                    && id.length() > 0)
                {
                    UserManager.sharedUserManager().addUser(MyUtils.FormatSn(dev.sn), id, dev.sub_type);
                    UserManager.sharedUserManager().saveAllUserInfo(WujiaListGroupActivity.this);
                    dialog.dismiss();
                }
                else
                {
                    AlertToast.showAlert(WujiaListGroupActivity.this, getString(R.string.sys_settings_pwd_desp));
                }
            }
        });
        dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Phone users delete through the library and the list is not rebuilt here; CallbackHandler
     * rebuilds it on login and device-change events. Local users are removed by name, saved, and
     * the list is rebuilt at once.
     */
    private void DelDev(DevInfo dev)
    {
        if (isPhoneUser)
        {
            int ret = CLib.ClUserDelDev(dev.handle);
            if (ret != 0)
            {
                AlertToast.showAlert(this, getString(R.string.phone_delete_device_fail));
            }
        }
        else
        {
            UserManager.sharedUserManager().deleteUserByName(dev.name, (byte) 0);
            UserManager.sharedUserManager().saveAllUserInfo(this);
            showAllDevGroups();
        }
    }
}
