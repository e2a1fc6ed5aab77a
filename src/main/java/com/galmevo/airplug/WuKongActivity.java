/*
 * Shows a temperature control panel for the device behind an integer handle, or sends commands to
 * a group of handles, using the AirPlug object held by the DevInfo that MyUtils returns for that
 * handle. getExtraData reads the handle, and initOrRefreshDevData caches the device, its AirPlug
 * and its learned keys. onViewCreated sets up the panel and the sound player, and buildGridAdapter
 * creates six fixed control tiles. A tap goes through gridItemClick, which changes the cached
 * AirPlug field first, sends the matching SaAirCtrl* command and then redraws. Device events
 * arrive in CallbackHandler, which reloads the data and calls refreshUI; many methods here
 * dereference aplug and rely on an earlier successful refresh.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.AirPlugNoScreenKeyInfo;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.ShortcutPower;
import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WukongBSDev;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.HorizontalWheelView;
import com.ixnezo.view.StripDialog;
import com.galmevo.common.tcm.TempCtrlPanelActivity;

import java.util.ArrayList;

public class WuKongActivity extends TempCtrlPanelActivity {

    /**
     * Stops the match page from being opened more than once; gotoWukongMatchPage sets it and
     * onResume clears it.
     */
    protected boolean isEventToMatchPage;
    /**
     * Created in onViewCreated and released in onDestroy; gridItemClick plays tile sounds through
     * it, so taps need onViewCreated to have run.
     */
    protected SoundUtls soundUtls;

    /**
     * Device handle read from the "handle" extra; Bundle.getInt returns 0 when the extra is
     * absent, and getExtraData rejects 0.
     */
    protected int handle;
    protected boolean showTitle;

    /**
     * Last device found by initOrRefreshDevData; a lookup that returns null leaves the older value
     * in place.
     */
    private DevInfo dev;
    /**
     * Control object of the cached device; redraws, taps and dialogs read and write its fields
     * directly.
     */
    private AirPlug aplug;

    private final static boolean SF_NOTSUPPORT_BUSINESS = true;
    private final static boolean SF_ALWAYS_SUPPORT_ADJUST_TEMP = true;
    /**
     * Learned or snapshot keys taken from aplug.keys; getKeyInfoByGridPosition maps grid positions
     * onto this array.
     */
    private AirPlugNoScreenKeyInfo[] keys;
    /**
     * Colors resolved once in getExtraData and reused for the text of every StripDialog item.
     */
    private int stripDialogItemColor, stripDialogItemRedColor, stripDialogItemGrey;
    protected BaseAdapter mMyGridViewAdapter;

    @Override
    protected boolean getExtraData() {
        // Reads the title flag, default true, and the handle; initHeight must follow because it
        // reads showTitle.
        Bundle bundle = getIntent().getExtras();
        showTitle = bundle.getBoolean("ShowTitle", true);
        handle = bundle.getInt("handle");
        stripDialogItemColor = getResources().getColor(R.color.strip_text);
        stripDialogItemRedColor = getResources().getColor(R.color.red);
        stripDialogItemGrey = getResources().getColor(R.color.grey);
        initHeight();
        // A false result means no handle was passed.
        return (handle != 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Event 0 asks the base class to check the current device status when the page returns to
        // the front.
        checkStatus(0, handle, dev);
        // Cleared so a later mismatch event can open the match page again.
        isEventToMatchPage = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(soundUtls != null) soundUtls.release();
    }

    private void initHeight() {
        // Without a title, the tab bar height is taken off the container height; with a title, the
        // full container height is used.
        int n = SystemInfo.getInstance().getContainerHeight();;
        if(!showTitle) {
            n -= SystemInfo.getInstance().tabBarHeight;
            mActivityHeight = n;
        }else{
            mActivityHeight = n;
        }
    }

    protected boolean isNeedShowHumidity() {
        // True only when the humidity reading is zero or negative; onViewCreated then keeps one
        // top layout, and refreshAttr undoes that once a positive reading arrives.
        return aplug != null && aplug.temp_humidity <= 0;
    }

    @Override
    protected boolean initOrRefreshDevData() {
        Log.Activity.d("UI refresh:Refresh page dev data");
        // Looks the device up again on every call, so fields changed by the device reach the
        // cached objects.
        DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
        if(dev != null) {
            this.dev = dev;
            aplug = this.dev.airPlug;
            if(aplug != null) {
                keys = aplug.keys;
                // Passes the group handles to the AirPlug object on each refresh, so that it holds
                // the current group list.
                aplug.setGroupHandle(mGroupHandles);
            }
        }
        // After a failed lookup this can still be true, because the result reflects the aplug from
        // the last successful lookup.
        return aplug != null;
    }

    private boolean checkWukongType(){
        if (null == this.dev) {
            return false;
        }
        // Clears the top error message only for sub type IJ_808 that WuDev does not classify as
        // WukongBSDev; any other type shows the not-supported text and returns false.
        if (this.dev.sub_type == Slave.IJ_808 && !WuDev.isMyType(WukongBSDev.class, this.dev.sub_type , this.dev.ext_type)) {
            showErrTopMessage("");
            return true;
        } else {
            showErrTopMessage(getString(R.string.common_not_support_dev_type));
            return false;
        }
    }



    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        //不支持业务化
        if(SF_NOTSUPPORT_BUSINESS) {
            setGridViewScrollEnable(true);
        }
        // A group title, when present, forces the title bar on and replaces the title; otherwise
        // the ShowTitle extra decides.
        if(TextUtils.isEmpty(mGroupTitle)) {
            setTitleVisibility(showTitle);
        }else{
            setTitleVisibility(true);
            setTitle(mGroupTitle);
        }

        setStatusErrFullScreenEnabled(true);
        setPanelAnimColors(mColors);

        // Tapping the full-screen error status closes the page.
        setErrStausClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if(isNeedShowHumidity()) {
            setDispOnlyOneTopLayout(true);
        }
        soundUtls = new SoundUtls();
        soundUtls.initAirPlugSoundPool(getBaseContext());
        // Sound and vibration follow the settings read from ConfigUtils at the moment the page is
        // created.
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),ConfigUtils.getViabrateEnable());
    }

    /**
     * Each row is a pair of ARGB colors handed to setPanelAnimColors; getModeColorsIdx picks the
     * row for a device mode.
     */
    private int[][] mColors= {{-5832812, -13057537}, {-13483054, -11289103}, // 0 关闭  1 制冷
                            {-41949, -11823}, {-1189476, -11479599}, // 2 制热  3 除湿
                            {-5898625, -10492815}, {-5844999, -13330177}};// 4 自动  5 通风

    private final int COLOR_IDX_OFF = 0;
    private final int COLOR_IDX_COLD = 1;
    private final int COLOR_IDX_HOT = 2;
    private final int COLOR_IDX_HUM = 3;
    private final int COLOR_IDX_AUTO = 4;
    private final int COLOR_IDX_WIND = 5;
    protected int mWheelUnabledColor = 0xff808080;
    protected int mGridItemUnabledColor = 0xffe5e5e5;

    /**
     * Size of mDispPanelModes; the three PANEL_MODE indices below are its slots.
     */
    protected final int PANEL_MODE_LENGTH = 3;
    protected final int PANEL_MODE_CHILD_LOCAK = 0;
    protected final int PANEL_MODE_FAN = 1;
    protected final int PANEL_MODE_SPEED = 2;

    /**
     * Image levels for the speed level-list drawable; getModeSpeedLevel converts the device wind
     * value into one of them.
     */
    protected final int LEVEL_SPEED_AUTO = 0;
    protected final int LEVEL_SPEED_LOW = 1;
    protected final int LEVEL_SPEED_MIDD = 2;
    protected final int LEVEL_SPEED_HIGHT = 3;
    /**
     * Image levels for the child lock drawable; refreshExtraMode chooses between them.
     */
    protected final int LEVEL_CHILD_LOCAK_ALL = 0;
    protected final int LEVEL_CHILD_LOCAK_EXC_POWER = 1;

    /**
     * Indices of the six fixed tiles; position 3 and every position from GRID_POSITION_MAX up can
     * instead show a learned key.
     */
    protected final int GRID_POSITION_TIMER_ONOFF = 0;
    protected final int GRID_POSITION_POWER = 1;
    protected final int GRID_POSITION_FAN = 2;
    protected final int GRID_POSITION_TIMER = 3;
    protected final int GRID_POSITION_MODE = 4;
    protected final int GRID_POSITION_SPEED = 5;
    protected final int GRID_POSITION_MAX = 6;

    /**
     * Extra keys and action values that showWukongLearnActivity puts into the Intent for
     * WuKongLearnActivity.
     */
    public final static String SF_KEY_ID = "wukong.learn.KEY.id";
    public final static String SF_ACTION_NEED_LEARN_CODE = "wukong.learn.code";
    public final static String SF_ACTION_KEY = "wukong.learn.action.KEY";
    public final static int SF_ACTION_KEY_LEARN = 0x101;
    public final static int SF_ACTION_KEY_SNAPSHOT = 0x201;

    @Override
    protected void redefineUIParam() {
    }

    /**
     * Tile data for the grid; buildGridAdapter fills the six fixed entries, and refreshCustomKey
     * may rebuild the list with one entry per learned key added.
     */
    protected ArrayList<GridItemData> mGridItemList = new ArrayList<GridItemData>();
    /**
     * Grid adapter whose item and id are both the position; each tile's look comes from the
     * matching GridItemData.
     */
    private class MyGridViewAdapter extends BaseAdapter{
        private int normalPressedColor = 0x5028aae5;
        private int lineColor = 0xffe5e7e7;
        private int strokeWidth = 1;
        public MyGridViewAdapter() {
            super();
            strokeWidth = ScreenUtil.dp2px(getBaseContext(), strokeWidth);
            // Keeps the RGB of main_color and ANDs its alpha with 0x50, so an opaque main color
            // gives a pressed overlay with alpha 0x50.
            normalPressedColor = main_color & 0x50ffffff;
        }

        @Override
        public int getCount() {
            return mGridItemList.size();
        }

        @Override
        public Object getItem(int paramInt) {
            return paramInt;
        }

        @Override
        public long getItemId(int paramInt) {
            return paramInt;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Builds a fresh tile on each call rather than reusing convertView.
            GridItemData gridItem = mGridItemList.get(position);

            // Tiles before the first F_GRID_CUM_NUM positions form the first row, and a tile whose
            // position plus one is a multiple of F_GRID_CUM_NUM is in the last column and gets no
            // left line.
            boolean isFirstRow = (position < F_GRID_CUM_NUM ? true : false);
            boolean leftLine = ((position + 1) % F_GRID_CUM_NUM == 0 ? false : true);
            boolean rightLine = true;
            ViewGroup parentItemView = buildGridItemContentView(normalPressedColor, lineColor, strokeWidth,
                    false, isFirstRow, leftLine, rightLine);

            View childItemContainer = getGridChildView(gridItem);
            parentItemView.addView(childItemContainer);

            GridItemHolder itemHolder = new GridItemHolder(parentItemView, childItemContainer);
            itemHolder.setGridItemData(gridItem);

            itemHolder.getParentView().setOnClickListener(new View.OnClickListener() {
                public void onClick(View paramView) {
                    onItemClick(position);
                }
            });
            itemHolder.getParentView().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return onItemLongClick(position);
                }
            });
            return itemHolder.getParentView();
        }

        private void onItemClick(int position) {
            gridItemClick(position);
        }

        private boolean onItemLongClick(int position) {
            // Long presses do nothing unless the device supports parameter adjustment; returning
            // false leaves the event unconsumed.
            if (aplug == null || !aplug.is_support_param_ajust) return false;
            if (position == GRID_POSITION_POWER) {
                return onLongClickPower();
            } else if(position == GRID_POSITION_FAN) {
                return onLongClickFan();
            } else if(position == GRID_POSITION_SPEED) {
                return  onLongClickWind();
            } else if (position == GRID_POSITION_TIMER || position >= GRID_POSITION_MAX) {
                return onLongClickCustomKey(position);
            }
            return false;
        }
    }


    /**
     * Tile data for one grid position; the content is either a drawable resource id or a key name
     * String, and getGridChildView picks an image or text tile from that type.
     */
    private class MyGridViewData implements  GridItemData{
        int idx;
        public MyGridViewData(int index) {
            this.idx = index;
        }
        @Override
        public Object getContent() {
            switch (idx) {
                case GRID_POSITION_POWER: {
                    return R.drawable.tcm_ctrl_power;
                }
                case GRID_POSITION_FAN: {
                    return R.drawable.tcm_ctrl_fan;
                }
                case GRID_POSITION_TIMER: {
                    // When the device supports learned keys, the timer slot shows the first key
                    // instead of the timer icon.
                    if (aplug.is_support_learn_snapshort) {
                        return getCustomItemContent(idx);
                    } else {
                        return R.drawable.tcm_ctrl_timer;
                    }
                }
                case GRID_POSITION_TIMER_ONOFF: {
                    // While the device is on, the tile shows the timer-off icon; while it is off,
                    // the timer-on icon.
                    if (aplug.onoff) {
                        return R.drawable.tcm_ctrl_timer_off;
                    } else {
                        return R.drawable.tcm_ctrl_timer_on;
                    }
                }
                case GRID_POSITION_MODE: {
                    return R.drawable.tcm_ctrl_mode;
                }
                case GRID_POSITION_SPEED: {
                    return R.drawable.tcm_ctrl_speed;
                }
                default:
                    // Positions from GRID_POSITION_MAX up show a key name, or the add icon when no
                    // key maps there.
                    return getCustomItemContent(idx);
            }
        }

        @Override
        public int getColor() {
            return isEnabled() ? mDispPanelBackgroudColor : mGridItemUnabledColor;
        }

        @Override
        public boolean isEnabled() {
            // Timer, power and key tiles are always enabled, and the timed on/off tile follows
            // device support; the fan, mode and speed tiles work only while the device is on.
            if(idx == GRID_POSITION_TIMER_ONOFF) {
                return aplug.is_support_public_shortcuts_onoff;
            } else if (idx == GRID_POSITION_TIMER) {
                return true;
            } else if (idx == GRID_POSITION_POWER) {
                return true;
            }else if (idx >= GRID_POSITION_MAX){
                return true;
            }else {
                return aplug.onoff;
            }
        }
    }

    protected BaseAdapter buildGridAdapter() {
        mMyGridViewAdapter = new MyGridViewAdapter();
        // Adds only the six fixed tiles; key tiles are added later by refreshCustomKey.
        for(int i = 0; i < GRID_POSITION_MAX; i++) {
            GridItemData d = buildGridData(i);
            mGridItemList.add(d);
        }
        return mMyGridViewAdapter;
    }

    protected int sendShortCutPowerCommd(boolean onoff, boolean is_clock, int timer) {
        int ret = 0;
        // With no group, the single device's result is checked: 6 shows a toast, 7 opens the match
        // page, and the value is returned. With a group, each handle is sent the command, the
        // results are ignored and 0 is returned.
        if(MyUtils.isArrayEmpty(mGroupHandles)) {
            int rslt = CLib.ClCommUdpShortcutPower(handle, onoff, is_clock, timer);
            if(rslt == 6)
            {
                AlertToast.showAlert(this, getString(R.string.airplug_ir_match_sy));
            } else if(rslt == 7){
                gotoWukongMatchPage();
            }
            ret = rslt;
        }else {
            // The loop variable hides the handle field, so each group member gets its own handle.
            for(int handle : mGroupHandles) {
                CLib.ClCommUdpShortcutPower(handle, onoff, is_clock, timer);
            }
        }
        return ret;
    }

    protected GridItemData buildGridData(int index) {
        return new MyGridViewData(index);
    }

    protected DispPanelMode[] getModeChild() {
        // Rebuilds all three panel slots each time; refreshExtraMode later sets their levels and
        // enabled state.
        mDispPanelModes = new DispPanelMode[PANEL_MODE_LENGTH];

        ImageViewMode mode1 = buildImageViewMode();
        // Without child lock support this slot stays an ImageViewMode with no image set here.
        if(ConfigUtils.is_support_child_lock) {
            mode1.setImageResource(R.drawable.level_list_wukong_mode_childclock);
            mode1.setImageLevel(LEVEL_CHILD_LOCAK_ALL);
        }
        mDispPanelModes[PANEL_MODE_CHILD_LOCAK] = mode1;

        ImageViewMode mode2 = buildImageViewMode();
        mode2.setImageResource(R.drawable.tcm_mode_fan_ic);
        mDispPanelModes[PANEL_MODE_FAN] = mode2;

        ImageViewMode mode3 = buildImageViewMode();
        mode3.setImageResource(R.drawable.level_list_wukong_mode_speed);
        mode3.setImageLevel(LEVEL_SPEED_AUTO);
        mDispPanelModes[PANEL_MODE_SPEED] = mode3;
        return mDispPanelModes;
    }

    /**
     * 点击电源
     */
    private void onClickPower() {
        // The local state flips before the command is sent, so the UI shows the new state right
        // away.
        aplug.onoff = !aplug.onoff;
        aplug.SaAirCtrlPower(getBaseContext(), aplug.onoff);
        if(aplug.is_support_public_shortcuts_onoff) {
            // Turning the power on or off by hand clears any running timed on/off countdown.
            clearCutDownTime(aplug.shortcuts_onoff);
        }
        refreshUI();
        userClickSendCmdEvent();
    }

    /**
     * 开始/取消 定时关闭
     */
    private void onClickTimerOnOff() {
        // Needs both the support flag and a shortcut object, because clickTime gets the shortcut
        // and the target power state, which is the opposite of the current one.
        if (!aplug.is_support_public_shortcuts_onoff || aplug.shortcuts_onoff == null) {
            AlertToast.showAlertCenter(this, getString(R.string.common_dev_not_support));
            return;
        }
        // switch power, set timer
        clickTime(!aplug.onoff, aplug.shortcuts_onoff);
    }

    //点击定时部分
    private void onClickTimer() {
        // Opens the timer list for this single device, passing only the handle.
        Intent intent = new Intent(this, SmartSocketTimerListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("handle", handle);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 点击风向
     */
    private void onClickWindTo() {
        // A value of 0 becomes 1, and any other value becomes 0.
        int to = (aplug.wind_direct == 0) ? 1 : 0;
        aplug.wind_direct = to;
        aplug.SaAirCtrlWindDirect(getBaseContext(), (byte) to);
        refreshExtraMode();
        userClickSendCmdEvent();
    }

    /**
     * 点击模式
     */
    private void onClickMode() {
        int to;
        // Steps through modes 0 to 4 and wraps, for example 2 to 3 and 4 to 0.
        if (aplug.mode == 4) {
            to = 0;
        } else {
            to = aplug.mode + 1;
        }

        // 刷新界面
        aplug.mode = to;
        aplug.SaAirCtrlMode(getBaseContext(), (byte) to);
        // Redraws only the mode parts and flashes the mode name in the center, instead of doing a
        // full refreshUI.
        refreshCurMode(aplug.onoff, (byte) aplug.mode);
        showCenterText(getModeString(aplug.mode), true);
        userClickSendCmdEvent();
    }

    /**
     * 点击风速
     */
    private void onClickSpeed() {
        // Counts down and wraps: 3 to 2 to 1 to 0, then 0 gives -1, which becomes 3. With
        // getModeSpeedLevel that shows low, middle, high, auto, then low again. An out-of-range
        // value such as 5 also becomes 3.
        int wind = (aplug.wind - 1);
        if (wind < 0 || wind > 3) {
            wind = 3;
        }

        // 刷新界面
        aplug.wind = (byte) wind;
        aplug.SaAirCtrlWind(getBaseContext(), (byte) aplug.wind);
        refreshExtraMode();
        userClickSendCmdEvent();
    }

    @Override
    protected void initWheelParam(HorizontalWheelView wheelView) {
        // 15 entries cover 16..30 degrees; the wheel index is the temperature minus 16.
        String[] displayedValues = new String[15];
        String tempText = MyUtils.getTempUintString(this);
        for (int i = 0; i < displayedValues.length; i++) {
            displayedValues[i] = MyUtils.getDisplayTemp(this, i + 16) + tempText;
        }
        // getTmcTemp always returns 16 to 30, so the starting index is 0 to 14; a temperature of
        // 25 starts at index 9.
        wheelView.setMaxValue(displayedValues.length - 1);
        wheelView.setValue(getTmcTemp() - 16);
        wheelView.setWrapSelectorWheel(false);
        wheelView.setDisplayedValues(displayedValues);
        wheelView.setUnableTextColor(mWheelUnabledColor);
        wheelView.setNormalTextColor(mDispPanelBackgroudColor);
        // The finish listener passes true and the change listener passes false as the second
        // argument; both convert the index back to a temperature by adding 16.
        wheelView.setOnValueChangeFinishListener(new HorizontalWheelView.OnValueChangeFinishListener() {
            @Override
            public void onValueChange(HorizontalWheelView wheelView, int value) {
                onTempValueChanged(value + 16, true);
            }
        });
        wheelView.setOnValueChangedListener(new HorizontalWheelView.OnValueChangeListener() {
            @Override
            public void onValueChange(HorizontalWheelView wheelView, int oldValue, int newValue) {
                onTempValueChanged(newValue + 16, false);
            }
        });
    }

    /**
     * Hook between the wheel listeners and the base class; subclasses can override it to filter
     * changes.
     */
    protected void onTempValueChanged(int arg1, boolean value) {
        onWheelValueChange(arg1, value);
    }

    @Override
    protected boolean sendWheelChangeValue(int value) {
        // The value is a temperature from 16 to 30, so the byte cast keeps it unchanged.
        aplug.temp = value;
        aplug.SaAirCtrlTemp(getBaseContext(), (byte) value);
        userClickSendCmdEvent();

        // While the device is off, slot 5 keeps the power-down text set by refreshCurTemp.
        if(aplug.onoff) {
            setDispContentTxt("" + MyUtils.getDisplayTemp(this, getTmcTemp()), 5);
        }
        return true;
    }

    @Override
    protected void refreshUI() {
        // Needs aplug and the grid adapter to exist; the steps only update views from fields
        // already cached in aplug.
        checkWukongType();
        refreshAttr(aplug.temp_humidity, (byte)aplug.room_temp);
        refreshCurTemp(aplug.onoff);
        refreshCurMode(aplug.onoff, (byte)aplug.mode);
        refreshTimer(aplug.onoff, aplug.shortcuts_onoff);
        refreshExtraMode();
        refreshCustomKey();
        mMyGridViewAdapter.notifyDataSetChanged();
    }

    protected void refreshAttr(byte humidity, byte temp) {
        byte h = humidity;
        // Humidity shows only when positive and is capped at 100, so 120 appears as "100%"; zero
        // or less leaves slot 1 unchanged.
        if(h >  0) {
            setDispOnlyOneTopLayout(false);
            if(h >100){
                h = 100;
            }
            setDispContentTxt(String.valueOf(h) + "%", 1);
        }
        byte rt= temp;
        // A room temperature outside -100 to 100 is shown as 20, so 120 displays as 20 with the
        // unit.
        if(rt < (-100) || rt > 100){
            rt = 20;
        }
        setDispContentTxt(MyUtils.getDisplayTemp(this, rt) + MyUtils.getTempUintString(this), 2);
    }

    protected void refreshCurTemp(boolean onoff) {
        // Slot 5 holds the set temperature while on and the power-down text while off; slot 6
        // always holds the unit.
        if(onoff) {
            setDispContentTxt("" + MyUtils.getDisplayTemp(this, getTmcTemp()), 5);
        }else {
            setDispContentTxt(getString(R.string.v3_board_power_down), 5);
        }
        setDispContentTxt(MyUtils.getTempUintString(this), 6);

        setDispCenterTxtOnly(onoff);
        // Keeps the wheel on the set temperature; it can only be used while the device is on.
        mWheelView.scrollChangeValue(getTmcTemp() - 16);
        mWheelView.setEnabled(onoff);
    }

    protected void refreshTimer(boolean onoff, ShortcutPower shortcuts_onoff) {
        refreshShortCutTimer(onoff, shortcuts_onoff);
    }

    /**
     * While on, the panel takes the mode's colors and the wheel follows enableAdjustTempMode;
     * while off, it uses row 0 and the center text goes back to its earlier state.
     */
    protected void refreshCurMode(boolean onoff, byte mode) {
        if(onoff) {
            setDispContentTxt(getModeString(mode), 7);
            startPanelTransAnim(getModeColorsIdx(mode));
            mWheelView.setEnabled(enableAdjustTempMode(mode));
        }else {
            startPanelTransAnim(COLOR_IDX_OFF);
            restoreCenterText();
        }
        setCenterText(getModeString(mode));

        startPanelRotateAnim(onoff);
        setAnimShown(onoff);
    }

    private void refreshExtraMode() {
        // A child lock value of 0 or 1 shows level 0, and any other value shows level 1; the icon
        // is enabled only for a nonzero value while the device is on.
        if(aplug.child_lock_value != LEVEL_CHILD_LOCAK_ALL && aplug.child_lock_value != LEVEL_CHILD_LOCAK_EXC_POWER) {
            mDispPanelModes[PANEL_MODE_CHILD_LOCAK].setImageLevel(LEVEL_CHILD_LOCAK_EXC_POWER);
        } else {
            mDispPanelModes[PANEL_MODE_CHILD_LOCAK].setImageLevel(LEVEL_CHILD_LOCAK_ALL);
        }
        mDispPanelModes[PANEL_MODE_SPEED].setImageLevel(getModeSpeedLevel(aplug.wind));
        mDispPanelModes[PANEL_MODE_CHILD_LOCAK].setPanelModeEnable(aplug.child_lock_value != 0 && aplug.onoff);
        // The fan icon is active only when wind_direct is 0 and the device is on.
        boolean enableFan = aplug.wind_direct == 0 && aplug.onoff;
        mDispPanelModes[PANEL_MODE_FAN].setPanelModeEnable(enableFan);
        mDispPanelModes[PANEL_MODE_SPEED].setPanelModeEnable(aplug.onoff);
    }

    private void refreshCustomKey() {
        // Runs only when the device supports learned keys and the adapter exists.
        if (!aplug.is_support_learn_snapshort
                || mMyGridViewAdapter == null) return;
        mGridItemList.clear();
        int len = 0;
        if (null != keys) {
            len = len + keys.length;
        }
        // The list gets GRID_POSITION_MAX plus one entry per key. With 3 keys there are 9 entries:
        // keys[0] goes to position 3, keys[1] and keys[2] go to positions 6 and 7, and position 8
        // finds no key, so it shows the add icon.
        len += GRID_POSITION_MAX;
        for (int i = 0; i < len; i++) {
            mGridItemList.add(new MyGridViewData(i));
        }
        mMyGridViewAdapter.notifyDataSetChanged();
    }

    protected String getModeString(int mode) {
        return AirPlug.modeToString(this, mode);
    }


    protected int getTmcTemp() {
        int temp = 16;
        // Temperatures outside 16 to 30, such as 0 or 31, are shown as 16 so that the wheel index
        // stays in range.
        if(aplug.temp >= 16 && aplug.temp <= 30) {
            temp = aplug.temp;
        }
        return temp;
    }

    /**
     * 更新顶部Tab界面
     */
    private void sendTypeTabBroadcast() {
        // Sends the pan type broadcast only when current_pan_type is nonzero.
        if (aplug.current_pan_type != 0){
            Intent intent = new Intent("broadcast_whether_update_pan_type");
            intent.putExtra("panType", aplug.current_pan_type);
            sendBroadcast(intent);
        }
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        // The base class handles the event first; the device-specific handling follows.
        super.CallbackHandler(event, obj_handle, err_no);

        switch(event) {
        case CLib.UE_INFO_MODIFY:
        case CLib.UE_LOGIN_ERROR: {

            // Redraws only when refresh is allowed and a device object is available; the broadcast
            // and the status check after it run in either case.
            if(isRefreshEnable() && initOrRefreshDevData()) {
                Log.Activity.d("UI refresh:Info modify event come, and refresh ui");
                refreshUI();
            }

            sendTypeTabBroadcast();
            checkStatus(event, handle, dev);
            break;
        }
        case CLib.SAE_AIR_CTRL_NOT_MATCH:
        {
            // A mismatch opens the match page only for a single device, not for a group.
            if(MyUtils.isArrayEmpty(mGroupHandles)) {
                gotoWukongMatchPage();
            }
            break;
        }
        case CLib.SAE_AIR_CTRL_FAILED:
        {
            AlertToast.showAlertCenter(getBaseContext(), getString(R.string.v3_board_control_unsuccessfully));
            break;
        }
        case CLib.SAE_CTRL_LED_FAILED :
        {
            AlertToast.showAlertCenter(getBaseContext(), getString(R.string.v3_board_control_unsuccessfully));
            break;
        }
        default : {
            break;
        }
       }
    }

    protected View getGridChildView(GridItemData data) {
        // A String content, such as a key name or "", gets a text tile; any other content gets an
        // image tile.
        if(data.getContent() instanceof String) {
            return buildGridTxtItem();
        }else {
            return buildGridImgItem(0);
        }
    }

    /**
     * Overload by position; it always builds an image tile.
     */
    protected View getGridChildView(int position) {
        return buildGridImgItem(0);
    }


    protected void gridItemClick(int position) {
        //处理 快速点击事件
        if(AppTimerManager.clickInTime(300)) return;

        // Online state and device data are checked only for a single device; in group mode the tap
        // goes ahead without these checks.
        if(MyUtils.isArrayEmpty(mGroupHandles)) {
            boolean isOnline = (dev != null && dev.is_online);
            if(!isOnline) {
                AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_dev_offline));
                return;
            }

            if(aplug == null) {
                CLib.showRSErro(getBaseContext(), dev.last_err);
                return;
            }
        }
        // The power tile plays sound 3 when it will turn the device on and sound 2 when it will
        // turn it off; every other tile plays sound 1.
        if(position == 1){
            if(!aplug.onoff)
                soundUtls.playSound(3);
            else soundUtls.playSound(2);
        }else
            soundUtls.playSound(1);

        if (position == GRID_POSITION_TIMER_ONOFF) {
            onClickTimerOnOff();
        } else if(position == GRID_POSITION_POWER) {
            onClickPower();
        } else if(position == GRID_POSITION_FAN) {
            onClickWindTo();
        } else if(position == GRID_POSITION_TIMER) {
            // Key and timer actions work on one device only, so in group mode they show a
            // not-supported toast.
            if(MyUtils.isArrayEmpty(mGroupHandles)) {
                if(aplug.is_support_learn_snapshort){
                    onClickCustomKey(position);
                }else
                    onClickTimer();
            } else {
                AlertToast.showAlert(this, getString(R.string.group_operate_not_support));
            }
        } else if(position == GRID_POSITION_MODE) {
            onClickMode();
        } else if(position == GRID_POSITION_SPEED) {
            onClickSpeed();
        } else {
            if (MyUtils.isArrayEmpty(mGroupHandles)) {
                onClickCustomKey(position);
            } else {
                AlertToast.showAlert(this, getString(R.string.group_operate_not_support));
            }
        }
    }

    /**
     * 点击自定义按键：已学习则发送按键，否则进入学习
     */
    private void onClickCustomKey(int position) {
        AirPlugNoScreenKeyInfo key = getKeyInfoByGridPosition(position);
        // A learned or snapshot key is sent with ClAcCtrKey, and a nonzero result shows an error.
        // A key that exists but has not been learned opens the learn screen, and an empty slot
        // offers to add a key.
        if (key != null) {
            if (key.is_snapshot_key
                    || key.is_learn_code) {
                int ret = CLib.ClAcCtrKey(handle, key.key_id);
                if (ret != 0){
                    CLib.showRSErro(this, ret);
                }
            } else {
                showWukongLearnActivity(key.key_id, SF_ACTION_KEY_LEARN, true);
            }
        }else{
            showLearnDialog();
        }
    }

    private boolean onLongClickCustomKey(int position) {
        AirPlugNoScreenKeyInfo key = getKeyInfoByGridPosition(position);
        // An empty slot returns false, so the long press is not consumed.
        if (key == null) return false;
        showLearnKeyEditDialog(key.key_id, key.is_snapshot_key, key.name);
        return true;
    }

    private Object getCustomItemContent(int position) {
        AirPlugNoScreenKeyInfo key = getKeyInfoByGridPosition(position);
        if (key != null) {
            // A null name becomes "", so the tile is still drawn as text.
            return key.name == null ? "" : key.name;
        } else {
            return R.drawable.tcm_ctrl_add;
        }
    }


    private AirPlugNoScreenKeyInfo getKeyInfoByGridPosition(int position) {
        // Position 3 maps to index 0, and each position from GRID_POSITION_MAX up maps to position
        // minus 5, so 6 gives 1 and 7 gives 2; an index outside the array gives null.
        if (null == keys || keys.length == 0) return null;
        int findkeyIndex;
        if (position == GRID_POSITION_TIMER) {
            findkeyIndex = 0;
        } else {
            findkeyIndex = position - GRID_POSITION_MAX + 1;
        }
        if (findkeyIndex >= 0 && findkeyIndex < keys.length) {
            return keys[findkeyIndex];
        }
        return null;
    }

    protected int getModeColorsIdx(int mode) {
        // Mode 1 picks row 1, 2 picks row 3, 3 picks row 5 and 4 picks row 2; any other mode,
        // including 0, picks row 4.
        int idx = COLOR_IDX_AUTO;
        switch(mode) {
        case 1:
            idx = COLOR_IDX_COLD;
            break;
        case 2:
            idx = COLOR_IDX_HUM;
            break;
        case 3:
            idx = COLOR_IDX_WIND;
            break;
        case 4:
            idx = COLOR_IDX_HOT;
            break;
        }
        return idx;
    }

    // 跳转到遥控器匹配页面
    private void gotoWukongMatchPage() {
        // Shows a toast and opens the edit page only once until onResume clears the flag, so
        // repeated mismatch events do not stack pages.
        if(!isEventToMatchPage) {
            AlertToast.showAlertCenter(getBaseContext(), getString(R.string.v3_board_unmatch));
            Intent intent = new Intent(this, SmartSocketEditInfoActivity.class);
            intent.putExtra("dev_handle", handle);
            intent.putExtra("isFromControlerBar", true);
            startActivity(intent);
            isEventToMatchPage = true;
        }
    }

    /**
     * Here every mode allows changing the temperature; subclasses may override it.
     */
    protected boolean enableAdjustTempMode(byte mode) {
        return true;
    }


    protected int getModeSpeedLevel(int wind) {
        int level = LEVEL_SPEED_AUTO;
        // Wind 1 shows the high level and 3 the low level; 0 and any unlisted value show auto.
        switch(wind) {
        case 0:
            level = LEVEL_SPEED_AUTO;
            break;
        case 1:
            level = LEVEL_SPEED_HIGHT;
            break;
        case 2:
            level = LEVEL_SPEED_MIDD;
            break;
        case 3:
            level = LEVEL_SPEED_LOW;
            break;
        }
        return level;
    }

    @Override
    protected boolean isNeedShowWheel() {
        return true;
    }

    private boolean onLongClickPower() {
        // Offered only when the device reports the same code for on and off; the chosen item is
        // matched by its text, not by its position.
        if(!aplug.ajust_info.is_same_onoff_code) return false;
        String[] items = new String[2];
        items[0]= getString(R.string.smart_match_set_power_on);
        items[1] =getString(R.string.smart_match_set_power_off);
        int[] textcolor = new int[]{stripDialogItemColor, stripDialogItemColor};
        showAdjustDialog(items, textcolor, new StripDialog.ItemOnClickListener() {
            @Override
            public void onItemClick(StripDialog dialog, String item, int position) {
                dialog.dismiss();
                if (item.equals(getString(R.string.smart_match_set_power_on))) {
                    aplug.ModifyMatchOnoffStatus(true);
                } else if (item.equals(getString(R.string.smart_match_set_power_off))) {
                    aplug.ModifyMatchOnoffStatus(false);
                }
            }
        }, getString(R.string.smart_match_same_power_title));
        return true;
    }

    private boolean onLongClickFan() {
        // Offered only when the device reports the same fan code; the item text picks
        // SetFanStat(true) or SetFanStat(false).
        if(!aplug.ajust_info.is_same_fan) return false;
        String[] items = new String[2];
        items[0]= getString(R.string.plug_on);
        items[1] =getString(R.string.plug_off);
        int[] textcolor = new int[]{stripDialogItemColor, stripDialogItemColor};
        showAdjustDialog(items, textcolor, new StripDialog.ItemOnClickListener() {
            @Override
            public void onItemClick(StripDialog dialog, String item, int position) {
                dialog.dismiss();
                if(item.equals(getString(R.string.plug_on))){
                    aplug.SetFanStat(true);
                }else if(item.equals(getString(R.string.plug_off))){
                    aplug.SetFanStat(false);
                }
            }
        }, getString(R.string.windmode_adjust));
        return true;
    }

    private boolean onLongClickWind() {
        return false;
    }

    public void showAdjustDialog(String[] items, int[] textcolor,
                                 StripDialog.ItemOnClickListener listener, String title) {
        // A cancel text color of 0 keeps the dialog's default.
        showAdjustDialog(items, textcolor ,listener, title, 0);
    }

    public void showAdjustDialog(String[] items, int[] textcolor,
                                 StripDialog.ItemOnClickListener listener, String title, int cancel_text_color) {
        StripDialog dialog = new StripDialog(this);
       dialog.setItems(items, textcolor);
       // A null title leaves the dialog without a title.
       if (title != null) {
           dialog.setStripTitle(title);
       }
        if(cancel_text_color!=0) {
            dialog.setCancelButtonTextColor(cancel_text_color);
        }
        dialog.setOnClickListener(listener);
        dialog.show();
    }

    private void showLearnDialog() {
        String[] items = new String[2];
        items[0]=getString(R.string.wukong_learn_dialog_title);
        items[1]=getString(R.string.wukong_learn_dialog_wait_title);
        int[] itemColor = new int[]{stripDialogItemColor, stripDialogItemColor};
        showAdjustDialog(items, itemColor, new StripDialog.ItemOnClickListener() {
            @Override
            public void onItemClick(StripDialog dialog, String item, int position) {
                dialog.dismiss();
                // The key limit is checked after the user chooses an item, so the dialog closes
                // before the limit toast shows.
                if (aplug.isKeysNumOutOffLimit()) {
                    AlertToast.showAlertCenter(getApplicationContext(),
                            getString(R.string.wukong_learn_dialog_out_of_limit));
                    return;
                }
                if(item.equals(getString(R.string.wukong_learn_dialog_title))){
                    // Key id 0 with the learn action or the snapshot action starts a new key, and
                    // true asks the learn screen to learn a code.
                    showWukongLearnActivity((byte)0, SF_ACTION_KEY_LEARN, true);
                }else if(item.equals(getString(R.string.wukong_learn_dialog_wait_title))){
                    showWukongLearnActivity((byte)0, SF_ACTION_KEY_SNAPSHOT, true);
                }
            }
        }, null, stripDialogItemColor);
    }

    private void showLearnKeyEditDialog(final byte keyId, final boolean isSmart, final String name) {
        String[] items = null;
        int[] itemColor = null;
        // Snapshot keys get rename and delete only; learned keys also get relearn. Any item that
        // is neither rename nor relearn deletes the key.
        if (isSmart) {
            items = new String[]{
                    getString(R.string.wukong_edit_learn_key_name),
                    getString(R.string.common_del_dev)};
            itemColor = new int[]{stripDialogItemColor, stripDialogItemRedColor};
        } else {
            items = new String[]{
                    getString(R.string.wukong_edit_learn_key_name),
                    getString(R.string.wukong_edit_learn_key_relearn),
                    getString(R.string.common_del_dev)};
            itemColor = new int[]{stripDialogItemColor, stripDialogItemColor, stripDialogItemRedColor};
        }
        showAdjustDialog(items, itemColor, new StripDialog.ItemOnClickListener() {
            @Override
            public void onItemClick(StripDialog dialog, String item, int position) {
                dialog.dismiss();
                if (item.equals(getString(R.string.wukong_edit_learn_key_name))) {
                    // 修改名字
                    showWukongLearnActivity(keyId, isSmart ? SF_ACTION_KEY_SNAPSHOT
                                    : SF_ACTION_KEY_LEARN, false);
                } else if (item.equals(getString(R.string.wukong_edit_learn_key_relearn))) {
                    // 重新学习
                    WuKongLearnWaitActivity.showThisPage(WuKongActivity.this,
                            handle, keyId, true, name);
                } else {
                    // 删除
                    int ret = CLib.ClAcDeleteKey(handle, keyId);
                    // A nonzero result from the delete call is shown as an error.
                    if (ret != 0) {
                        CLib.showRSErro(getApplicationContext(), ret);
                    }
                }
            }
        }, null, stripDialogItemColor);
    }

    private void showWukongLearnActivity(byte keyIndex, int action, boolean
            needLearnCode) {
        // Packs the handle, key id, action and learn flag under the SF_* keys.
        Bundle bundle = new Bundle();
        bundle.putInt("handle", handle);
        bundle.putByte(SF_KEY_ID, keyIndex);
        bundle.putInt(SF_ACTION_KEY, action);
        bundle.putBoolean(SF_ACTION_NEED_LEARN_CODE, needLearnCode);
        Intent intent = new Intent(this, WuKongLearnActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }


}
