/*
 * Screen that creates a new RF device group (groupId 0) or edits an existing one on the gateway
 * whose handle arrives in the intent. onCreate resolves the device and group, builds a one-page
 * ViewPager header and fills datalist with one Bundle per candidate slave, which GridAdapter
 * renders. Tapping a cell flips that Bundle's "isSelect" flag and the current page's selectDevNum
 * counter, and these two must stay equal. When editing, onStart queries the group and
 * refreshFinish reloads the selection once a login or info callback arrives with complete serials.
 * Save copies the selected serials into mCurGroup and sends it with CLib.ClRFGroupSet.
 */
package com.galmevo.rf;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.EditTextWatcher;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

public class RFAddGroupActivity extends BaseActivity
{
    /**
     * One holder per group-type page, indexed by curListViewPage; each keeps its own selection
     * count and preselected serials.
     */
    private List<ViewPageHodler> listViews;
    private ViewPager vpGroupType;
    /**
     * Grid rows, one Bundle per listed slave with keys "type", "isSelect", "light_ic", "title" and
     * "sn"; GridAdapter reads this list directly and saveGroup collects serials from it.
     */
    private List<Bundle> datalist;
    /**
     * Device handle from the intent extra; stays 0 when no extra is present.
     */
    private int handle;

    private Button btnSave;
    private ProgressBar pbRefresh;
    private GridView gridview;
    private GridAdapter gridAdapter;
    /**
     * Icon tints for the grid, loaded in initSubView.
     */
    private int colorWuneng, colorMian, colorPurple;
    /**
     * groupType indexes groupTypeId and the page icon arrays; curListViewPage indexes listViews.
     */
    private int groupType, curListViewPage;

    /**
     * 0 means a new group; any other value is the id of the group being edited, which also turns
     * on the refresh in onStart.
     */
    private byte groupId;
    /**
     * group_type value for each page; initViewPager sets it to {1}, so only one page exists.
     */
    private int[] groupTypeId;

    /**
     * While true, grid taps are ignored and each login or info callback retries the reload in
     * refreshFinish.
     */
    private boolean isRefresh = false;//刷新标记位
    private RFDevGroupInfo[] mDevGroups = null;//当前分组信息数组
    /**
     * Group being built or edited; for edits it is the display copy from buildDisplayGroupInfo,
     * and saveGroup overwrites its fields before sending.
     */
    private RFDevGroupInfo mCurGroup = null;
    private DevInfo dev = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before initData, which needs handle and groupId.
        getExtraData();
        // Stops before any layout is set if the device is missing or offline, or the edited group
        // cannot be found.
        if (!initData())
        {
            AlertToast.showAlertCenter(this, getString(R.string.sys_dev_offline));
            Log.Activity.e("error param!");
            finish();
            return;
        }
        datalist = new ArrayList<Bundle>();
        listViews = new ArrayList<>();
        // initViewPager needs the views bound in initSubView and the lists created above, and
        // initListItemData reads listViews.get(curListViewPage), so the pager pages must exist
        // before the grid is filled.
        setContentView(R.layout.page_rf_add_group);
        initViewPager();
        initListItemData();
        initTitle();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // 如果是修改分组界面，就要刷新数据
        if (groupId != 0)
        {
            // The answer comes back asynchronously; CallbackHandler then calls refreshFinish. This
            // runs on every onStart, so returning to the screen reloads the group.
            CLib.ClRFGroupQuery(handle, groupId);
            isRefresh = true;
            if (pbRefresh != null)
                pbRefresh.setVisibility(View.VISIBLE); // 执行刷新时显示提示条
        }
    }

    /**
     @fn 根据当前是新增分组还是修改分组，初始化标题名称
     */
    private void initTitle() {
        // New groups get the fixed "add" title; edited groups show their name, or the "modify"
        // title when the name is empty.
        if (groupId == 0) {
            setTitle(R.string.add_group);
        } else {
            if (TextUtils.isEmpty(mCurGroup.name)) {
                setTitle(R.string.modify_group);
            } else {
                setTitle(mCurGroup.name);
            }
        }
        setTitleVisibility(true);
    }

    private void getExtraData() {
        RFAddGroup addGroup;
        Intent intent = getIntent();
        // If the extra is absent, handle and groupId keep 0 and the screen behaves as a new-group
        // screen.
        addGroup = (RFAddGroup) intent.getSerializableExtra("rfAddGroup");
        if (null != addGroup)
        {
            handle = addGroup.handle;
            groupId = addGroup.groupId;
        }
    }

    private boolean initData() {
        dev = MyUtils.getDevByHandle(handle, isPhoneUser);
        // Fails when the device is unknown, has no UDP info or is offline.
        if (dev == null || dev.com_udp_info == null || !dev.is_online) {
            return false;
        }
        // 对于新增的分组，直接创建新的实例即可
        if (groupId == 0) {
            mCurGroup = new RFDevGroupInfo();
            return true;
        }

        // The cast expects gateway info; any other device_info type throws ClassCastException.
        RFDevGwInfo gwInfo = (RFDevGwInfo) dev.com_udp_info.device_info;
        if (gwInfo == null) {
            return false;
        }

        mDevGroups = gwInfo.groupInfos;
        // Replaces mCurGroup; when the group is gone it becomes null, which refreshFinish uses to
        // close the screen.
        mCurGroup = findGroupById(groupId);
        if (mCurGroup == null)
        {
            return false;
        }

        //转换成sdk未存数据的对应关系
        mCurGroup = mCurGroup.buildDisplayGroupInfo(dev);

        return true;
    }

    /**
     * True when each of the first dev_cnt serials is non-zero, and also when dev_cnt is 0; a zero
     * serial is taken as an incomplete query result.
     */
    private boolean devsnIsValid() {
        for (int i = 0; i < mCurGroup.dev_cnt; i++)
            if (mCurGroup.dev_sn[i] == 0)
                return false;
        return true;
    }

    /**
     * 如果刷新完毕，数据有效，则取消刷新状态，并设置标记位
     */
    private void refreshFinish() {
        if (isRefresh) {
            // Reloads mCurGroup from the device. If the device is offline the previous group
            // object stays in place; if the group no longer exists the screen closes.
            if (!initData() && mCurGroup == null) {
                finish();
                return;
            }
            // With any zero serial the spinner stays and isRefresh stays true, so the next
            // callback tries again.
            if (devsnIsValid()) {
                isRefresh = false;
                pbRefresh.setVisibility(View.GONE);

                // 界面初始化时，要对当前界面设置预选设备
                if (groupId != 0 && mCurGroup.dev_sn != null) {
                    // Page 0 is the only page when editing; its snList makes initListItemData mark
                    // these serials as selected.
                    listViews.get(0).snList = mCurGroup.dev_sn;
                }

                initListItemData();
            }
        }
    }

    /**
     * Linear scan returning the first group with a matching id, or null if the array is missing or
     * nothing matches.
     */
    private RFDevGroupInfo findGroupById(int id) {
        if (mDevGroups == null)
            return null;

        for (RFDevGroupInfo tempGroupInfo : mDevGroups) {
            if (id == tempGroupInfo.group_id) {
                return tempGroupInfo;
            }
        }
        return null;
    }

    /**
     @fn 设置列表数据
     */
    private void initListItemData()
    {
        if (mCurGroup == null) {
            return;
        }
        // Cleared before the guard below, so a missing RF light type helper leaves the grid empty
        // without the toast or finish further down.
        datalist.clear();
        WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(RFLightDev.class);
        if (wuDev == null) {
            return;
        }
        // Slaves sit contiguously in dev.objs, num_slave entries starting at idx_slave; each entry
        // is cast to Slave.
        for (int i = 0; i < dev.num_slave; i++)
        {
            Obj obj = dev.objs[dev.idx_slave + i];
            Slave slave = (Slave) obj;

            // 如果当前没有设备预选
            if (listViews.get(curListViewPage).snList == null)
            {
                if (obj.status == 2 && wuDev.isMyDev(slave.dev_type, slave.ext_type))
                {
                    datalist.add(setItemData(slave, false, obj.name, obj.sn));
                }
            }
            else // 如果在修改分组界面，有设备预选
            {
                // Example with snList {A}: A with status 1 of another type is listed as selected;
                // B, a status-2 RF light, is listed unselected; C, a status-1 RF light, is
                // skipped.
                if (obj.status != 0)
                {
                    //判断该设备是否被选中了
                    boolean bSelect = false;

                    for (int j = 0; j < listViews.get(curListViewPage).snList.length; j++)
                    {
                        if (obj.sn == listViews.get(curListViewPage).snList[j])
                        {
                            bSelect = true;
                        }
                    }

                    if (bSelect)
                    {
                        datalist.add(setItemData(slave, bSelect, obj.name, obj.sn));
                    }
                    else if (obj.status == 2 && wuDev.isMyDev(slave.dev_type, slave.ext_type))
                        datalist.add(setItemData(slave, bSelect, obj.name, obj.sn));
                }
            }
        }
        // Recounts from the rows so selectDevNum equals the number of selected rows; serials in
        // snList whose slave is not listed are not counted.
        int selectedCount = 0;
        for (Bundle item : datalist)
        {
            if (item.getBoolean("isSelect"))
                selectedCount++;
        }
        listViews.get(curListViewPage).selectDevNum = selectedCount;
        // With nothing to list the screen closes; the adapter refresh below still runs.
        if (datalist.size() == 0)
        {
            ToastUtils.showLong(getString(R.string.rf_group_gw_nolight));
            finish();
        }

        if (gridAdapter != null)
            gridAdapter.notifyDataSetChanged();
    }

    /**
     @fn 设置数据
     */
    private Bundle setItemData(Slave slave, boolean isSelect, String name, long sn)
    {
        // Icon and display name are computed here once, so getView only reads the Bundle.
        Bundle rfBundle = new Bundle();
        rfBundle.putInt("type", slave.ext_type);
        rfBundle.putBoolean("isSelect", isSelect);
        rfBundle.putInt("light_ic", getRFlightIcon(slave));
        rfBundle.putString("title", WuDev.getWuDevName(slave));
        rfBundle.putLong("sn", sn);
        return rfBundle;
    }

    private int getRFlightIcon(@NonNull Slave slave)
    {
        // lamp_type stays 0 unless the slave carries RFLightState private data.
        int lamp_type = 0;
        if (slave.rfdev.dev_priv_data != null
                && slave.rfdev.dev_priv_data instanceof RFLightState)
        {
            lamp_type = ((RFLightState) slave.rfdev.dev_priv_data).lamp_type;
        }
        return RFLightDev.getRFLightIcon(lamp_type);
    }

    @Override
    protected void initSubView()
    {
        super.initSubView();
        vpGroupType = (ViewPager) findViewById(R.id.vp_group_type);
        btnSave = (Button) findViewById(R.id.btn_save_group);
        pbRefresh = (ProgressBar) findViewById(R.id.pb_refreshing);
        gridview = (GridView) findViewById(R.id.gv_dev_list);

        // The adapter reads datalist, so every change to that list needs notifyDataSetChanged.
        gridAdapter = new GridAdapter();
        gridview.setAdapter(gridAdapter);
        // Save clicks reach baseViewOnClickListerCallBack through the base class.
        setSubViewOnClickListener(btnSave);

        colorWuneng = getResources().getColor(R.color.dev_category_wuneng);
        colorMian = getResources().getColor(R.color.main_blue);
        colorPurple = getResources().getColor(R.color.purple);
    }

    /**
     * 初始化viewpager
     */
    private void initViewPager()
    {
        // The icon, background and title arrays have four entries indexed by groupType or page
        // index; with one id only the first entries are used when creating.
        int[] id = new int[]{1};
        groupTypeId = id;
        int[] groupIc = new int[]{R.drawable.img_light_group, R.drawable.img_door_group,
                R.drawable.img_magnet_group, R.drawable.img_sf_switch_group};
        int[] groupIcBg = new int[]{R.drawable.shape_circle_full_wuneng_color, R.drawable.shape_circle_full_main_color,
                R.drawable.shape_circle_full_main_color, R.drawable.shape_circle_full_purple_color};
        int[] groupTitle = new int[]{R.string.group_type_led, R.string.group_type_door, R.string.group_type_magnet,
                R.string.group_type_sf_switch};

        listViews.clear();
        if (groupId == 0) // 如果是新建分组则初始化为默认状态
        {
            groupType = 0; // groupType取0
            curListViewPage = groupType;
            for (int index = 0; index < groupTypeId.length; index++)
            {
                ViewPageHodler hodler = new ViewPageHodler();
                // A single page hides both arrows; with several pages the first hides the left
                // arrow, index 3 hides the right, and others show both.
                if (groupTypeId.length == 1)
                {
                    hodler.itemLeft.setVisibility(View.GONE);
                    hodler.itemRight.setVisibility(View.GONE);
                }
                else
                {
                    if (index == 0)
                    {
                        hodler.itemLeft.setVisibility(View.GONE);
                        hodler.itemRight.setVisibility(View.VISIBLE);
                    }
                    else if (index == groupIc.length - 1)
                    {
                        hodler.itemLeft.setVisibility(View.VISIBLE);
                        hodler.itemRight.setVisibility(View.GONE);
                    }
                    else
                    {
                        hodler.itemLeft.setVisibility(View.VISIBLE);
                        hodler.itemRight.setVisibility(View.VISIBLE);
                    }
                }

                // Every page is a holder whose view the ViewPageAdapter adds to the pager.
                hodler.title.setText(groupTitle[index]);
                hodler.itemIcon.setImageResource(groupIc[index]);
                hodler.itemIcon.setBackgroundResource(groupIcBg[index]);
                listViews.add(hodler);
            }

        }
        else // 如果是修改分组
        {
            // 根据分组的type引出listViews position
            for (int index = 0; index < groupTypeId.length; index++) // 根据groupTypeId的特征重刷groupType区间
            {
                // Example: group_type 1 matches index 0, so the light-group icon is used; with no
                // match groupType keeps its previous value, 0 at first.
                if (mCurGroup.group_type == groupTypeId[index])
                {
                    groupType = index;
                }
            }
            // Editing always shows one page, so page 0 holds the selection.
            curListViewPage = 0;

            // selectDevNum starts at dev_cnt; initListItemData recounts it from the rows that are
            // actually marked as selected.
            ViewPageHodler hodler = new ViewPageHodler();
            hodler.itemLeft.setVisibility(View.GONE);
            hodler.itemRight.setVisibility(View.GONE);

            // 设置分组名称
            hodler.title.setText(mCurGroup.name);
            hodler.itemIcon.setImageResource(groupIc[groupType]);
            hodler.itemIcon.setBackgroundResource(groupIcBg[groupType]);

            // 设置已选ic选项
            hodler.selectDevNum = mCurGroup.dev_cnt;
            listViews.add(hodler);
        }
        // The adapter shares the listViews list itself.
        vpGroupType.setAdapter(new ViewPageAdapter(listViews));
        vpGroupType.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {

            @Override
            public void onPageSelected(int position)
            {
                // Saves the leaving page's selections before switching: with selectDevNum 2 and
                // rows A and B selected, snList becomes {A, B}. The array is sized by
                // selectDevNum, which must equal the selected-row count or the copy goes out of
                // bounds.
                listViews.get(curListViewPage).snList = new long[listViews.get(curListViewPage).selectDevNum];
                int SnListIndex = 0;
                for(int index = 0; index < datalist.size(); index++)
                {
                    if (datalist.get(index).getBoolean("isSelect"))
                    {
                        listViews.get(curListViewPage).snList[SnListIndex] = datalist.get(index).getLong("sn");
                        SnListIndex++;
                    }
                }
                groupType = position;
                curListViewPage = groupType;

                // Rebuilds the grid for the new page from that page's saved snList.
                initListItemData();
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
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v)
    {
        super.baseViewOnClickListerCallBack(v);
        if (v.getId() == R.id.btn_save_group) {
            saveGroup();
        }
    }

    /**
     @fn 设置分组的隶属设备数量、分组的类型和分组内各个设备的sn数组
     */
    private void saveGroup() {
        // The (byte) cast keeps the low eight bits of the counter. Fields are written before the
        // empty check, so a rejected save still leaves the new name and type in mCurGroup.
        mCurGroup.dev_cnt = (byte) listViews.get(curListViewPage).selectDevNum;
        mCurGroup.name = listViews.get(curListViewPage).title.getText().toString();
        mCurGroup.group_type = (byte) groupTypeId[groupType];
        mCurGroup.dev_sn = new long[mCurGroup.dev_cnt];
        if (mCurGroup.dev_cnt == 0) {
            AlertToast.showAlertCenter(RFAddGroupActivity.this, getString(R.string.group_empty_alert_toast));
            return;
        }

        // 将选中的设备sn装入dev_sn中
        int snIndex = 0;
        for (int index = 0; index < datalist.size(); index++) {
            if (datalist.get(index).getBoolean("isSelect")) {
                mCurGroup.dev_sn[snIndex] = datalist.get(index).getLong("sn");
                snIndex++;
            }
        }

        // buildRealGroupInfo is the reverse of the display conversion done in initData. A result
        // of 0 closes this screen and RFSelectActivity; any other value shows a failure toast and
        // keeps the screen open.
        if (CLib.ClRFGroupSet(handle, mCurGroup.buildRealGroupInfo(dev)) == 0) {
            ActivityManagement.getInstance().finishActivity(RFSelectActivity.class);
            finish();
        } else {
            AlertToast.showAlertCenter(RFAddGroupActivity.this, getString(R.string.common_fail));
        }
    }

    /**
     @fn 修改分组名称
     */
    private void modifyName(final TextView textView)
    {
        int color = getResources().getColor(R.color.dialog_text_gray);
        final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);
        // Prefills the dialog with the current name unless it is empty.
        String string = textView.getText().toString();
        if (!string.isEmpty())
        {
            dialog.setEditText(string);
        }
        dialog.setEditHintText(getString(R.string.sys_settings_nickname_desp));
        dialog.addEditTextWatcher(new EditTextWatcher(15));
        dialog.setTitleTextColor(color);
        dialog.setButtonTextColor(color);
        dialog.setEditInputType(android.text.InputType.TYPE_CLASS_TEXT);
        dialog.setEditTextColor(color);
        dialog.initEditInputType();
        dialog.setCancelable(true);
        dialog.setTitle(getString(R.string.input_group_name));
        dialog.setLineColor(color);
        // The title size is converted from a pixel dimension to sp before it is set.
        dialog.setTitleSize(ScreenUtil.px2sp(RFAddGroupActivity.this,
            RFAddGroupActivity.this.getResources().getDimensionPixelSize(R.dimen.text_size_big)), 2);
        dialog.setDialogBackgound(getResources().getDrawable(R.color.white));
        dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
                {
                    String string = dialog.getTypeString();
                    // Empty input keeps the dialog open; the name only reaches the device when the
                    // group is saved.
                    if (string == null || string.length() <= 0)
                    {
                        AlertToast.showAlertCenter(RFAddGroupActivity.this, getString(R.string.input_group_name));
                    }
                    else
                    {
                        textView.setText(string);
                        dialog.dismiss();
                    }
                }
        });
        dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
                     {
                         dialog.dismiss();
                     }
        });
        dialog.show();
    }


    @Override
    protected void CallbackHandler(int event, int obj_handle, int callback_handle)
    {
        // Logs every event before the base class handles it.
        Log.CLib.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
                event, obj_handle, callback_handle));
        super.CallbackHandler(event, obj_handle, callback_handle);
        Log.Annotation.e("---Recv a Handle  mesage, event = " + event);
        switch (event) {
            case CLib.UE_LOGOUT:
            case CLib.UE_LOGIN_OFFLINE:
            case CLib.UE_LOGIN_ONLINE:
            case CLib.UE_INFO_MODIFY:
            case CLib.UE_LOGIN_ERROR:
                // Each of these events runs checkStatus and then refreshFinish, which does nothing
                // unless a query from onStart is still pending.
                checkStatus(event, obj_handle, dev);
                refreshFinish();//刷新完成后，界面也做刷新
                break;
            case CLib.SAE_COMMON_CTRL_FAILED:
                AlertToast.showAlertCenter(RFAddGroupActivity.this, getString(R.string.common_fail));
                break;
            default:
                break;
        }
    }

    /**
     * 分组类型页面的视图持有者
     */
    private class ViewPageHodler
    {
        /**
         * selectDevNum counts selected rows on this page; snList holds serials to preselect when
         * the grid is rebuilt for it.
         */
        private int selectDevNum = 0;
        private long[] snList = new long[0];
        private View itemRoot;
        private ImageView itemLeft, itemRight;
        private ImageView itemIcon;
        private TextView title;

        public ViewPageHodler()
        {
            super();
            // Inflated without a parent because ViewPageAdapter adds it to the pager.
            itemRoot = LayoutInflater.from(getApplicationContext()).
                inflate(R.layout.viewpager_item_group_style, null, false);
            // 分组名称
            title = (TextView) itemRoot.findViewById(R.id.tv_group_name);
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    modifyName((TextView) view);
                }
            });

            // 分组icon
            itemIcon = (ImageView) itemRoot.findViewById(R.id.imv_group_icon);
            itemLeft = (ImageView) itemRoot.findViewById(R.id.imv_group_left);
            itemRight = (ImageView) itemRoot.findViewById(R.id.imv_group_right);
            itemLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Arrows move the pager one page back or forward, which fires onPageSelected.
                    vpGroupType.setCurrentItem(vpGroupType.getCurrentItem() - 1);
                }
            });
            itemRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vpGroupType.setCurrentItem(vpGroupType.getCurrentItem() + 1);
                }
            });
        }
    }

    class GridAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return datalist.size();
        }

        @Override
        public Object getItem(int position)
        {
            return datalist.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Recycled cells carry their ParaItemHodler in the view tag.
            View view = null;
            ParaItemHodler hodler = null;
            if (convertView != null)
            {
                view = convertView;
                hodler = (ParaItemHodler) view.getTag();
            }
            else
            {
                hodler = new ParaItemHodler(parent);
                view = hodler.itemRoot;
                view.setTag(hodler);
            }

            Bundle bundle = datalist.get(position);
            int type = bundle.getInt("type");
            WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(RFLightDev.class);
            // RF lights use the icon computed in setItemData; ext types 35, 36 and 37 get fixed
            // drawables, and anything else the unknown-device icon.
            if (wuDev != null && wuDev.isMyDev(30, type))
            {
                hodler.itemIcon.setImageResource(bundle.getInt("light_ic"));
                hodler.itemIcon.setColorFilter(colorWuneng);
            }
            else if (type == 35)
            {
                hodler.itemIcon.setImageResource(R.drawable.img_gate_lock);
                hodler.itemIcon.setColorFilter(colorMian);
            }
            else if (type == 36)
            {
                hodler.itemIcon.setImageResource(R.drawable.img_rf_door_magnet);
                hodler.itemIcon.setColorFilter(colorMian);
            }
            else if (type == 37)
            {
                hodler.itemIcon.setImageResource(R.drawable.rf_sf_switch_ic);
                hodler.itemIcon.setColorFilter(colorPurple);
            }
            else
            {
                hodler.itemIcon.setImageResource(R.drawable.device_unknown);
                hodler.itemIcon.setColorFilter(colorMian);
            }
            hodler.itemExtIcon.setVisibility(View.VISIBLE);

            if (bundle.getBoolean("isSelect"))
            {
                hodler.itemExtIcon.setImageResource(R.drawable.img_group_dev_select);
            }
            else
            {
                hodler.itemExtIcon.setImageResource(R.drawable.img_group_dev_unselect);
            }
            hodler.itemTitle.setText(bundle.getString("title"));
            setLine(position, hodler);
            // The click listener is rebound on every bind because recycled cells move between
            // Bundles.
            hodler.setBarOnClickListener(bundle);

            return view;
        }

        /**
         * 设置条目分割线
         *
         * @param position
         *            条目位置
         */
        private void setLine(int position, ParaItemHodler hodler)
        {
            hodler.viewBottom.setVisibility(View.VISIBLE);
            hodler.viewRight.setVisibility(View.VISIBLE);
            // Assumes three columns: the third cell of each row hides its right divider.
            if ((position % 3) == 2)
            {
                hodler.viewRight.setVisibility(View.GONE);
            }
            // Hides the bottom divider on the last row. Size 7: (7-1)%3 is 0, so only position 6
            // qualifies; size 8 gives positions 6 and 7; size 9 gives 6, 7 and 8.
            if (position + 1 + (datalist.size() - 1) % 3 >= datalist.size())
            {
                hodler.viewBottom.setVisibility(View.GONE);
            }

            // The last cell also hides its right divider, even mid-row.
            if (position == datalist.size() - 1)
            {
                hodler.viewRight.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设备item布局
     */
    private class ParaItemHodler
    {
        private View itemRoot;
        private RelativeLayout rlBar;
        private ImageView itemIcon, itemExtIcon;
        private TextView itemTitle;
        private View viewBottom, viewRight;

        public ParaItemHodler(ViewGroup viewGroup)
        {
            super();
            // Passing the parent with attach false gives the cell the grid's layout params without
            // adding it.
            itemRoot = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.gridstyle_rfgwd_dev_item_style, viewGroup, false);
            rlBar = (RelativeLayout) itemRoot.findViewById(R.id.rl_bar);
            itemIcon = (ImageView) itemRoot.findViewById(R.id.item_icon);
            itemExtIcon = (ImageView) itemRoot.findViewById(R.id.item_select);
            itemTitle = (TextView) itemRoot.findViewById(R.id.item_title);
            viewBottom = itemRoot.findViewById(R.id.view_bottom);
            viewRight = itemRoot.findViewById(R.id.view_right);
            itemTitle.setTextColor(viewGroup.getResources().getColor(R.color.black_85));
        }

        /**
         * 设置每个bar的触发事件
         */
        private void setBarOnClickListener(final Bundle data) {
            rlBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignoring taps during a refresh keeps the counter and flags from changing
                    // while the selection is reloaded.
                    if (isRefresh) {
                        return;
                    }
                    // The counter and the Bundle flag change together so selectDevNum keeps
                    // matching the selected rows; only this cell's mark icon is updated, without a
                    // grid refresh.
                    if (data.getBoolean("isSelect")) {
                        // 取消时，减一
                        listViews.get(curListViewPage).selectDevNum--;
                        itemExtIcon.setImageResource(R.drawable.img_group_dev_unselect);
                    } else {
                        // 选中时，加一
                        listViews.get(curListViewPage).selectDevNum++;
                        itemExtIcon.setImageResource(R.drawable.img_group_dev_select);
                    }
                    data.putBoolean("isSelect", !data.getBoolean("isSelect"));
                }
            });
        }

    }

    private class ViewPageAdapter extends PagerAdapter
    {
        private List<ViewPageHodler> viewList = new ArrayList<ViewPageHodler>();

        public ViewPageAdapter(List<ViewPageHodler> viewList)
        {
            super();
            // The list passed in replaces the empty default, so the pager sees the activity's
            // listViews.
            this.viewList = viewList;
        }

        @Override
        public int getCount()
        {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            // The page key is the view itself, because instantiateItem returns the holder's root
            // view.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            container.addView(viewList.get(position).itemRoot);
            return viewList.get(position).itemRoot;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // The holder keeps its view, so the same view is added again when the page is
            // instantiated once more.
            container.removeView(viewList.get(position).itemRoot);
        }
    }
}
