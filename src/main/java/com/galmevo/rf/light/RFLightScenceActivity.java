/*
 * Shows a list of lighting scenes for an RF lamp, which may be a single light, a gateway group or
 * a remote-control key, and sends the chosen scene to the device. Intent extras pick the target,
 * and initDevInfo resolves the lamp state object before any UI is built. A tap maps the row to a
 * lamp mode id, sets colour, brightness and power, and sends the state through one of three CLib
 * calls. After a successful send, device refreshes are held off for 5 seconds. After that,
 * refreshDevInfo re-reads the state and maps the lamp's mode back to a highlighted row.
 */
package com.galmevo.rf.light;

import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFGroupCtrlParam;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.GifMovieView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.ledelight.LedeScenceActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class RFLightScenceActivity extends BaseActivity{
    /**
     * handle, rmtId, keyId, groupId and lampType come from the launching intent; rmtId and groupId
     * both 0 means a single light.
     */
    protected int handle;
    protected int rmtId;
    protected byte keyId;
    protected int groupId;
    protected int lampType;
    protected RFLightState lampInfo;
    protected boolean showTitle;
    protected DevInfo devInfo;
    private Slave slave;
    private GridView gridView;
    private MyGridViewAdapter adapter;
    private String[] desc;
    private int[] imgs;
    private List<GridData> gridDatas;
    private int imgPadding;
    private SoundUtls soundUtls;
    private int cornorSize;
    private int selectedColor;

    private ListView listView;
    private int listBGColor = 0xFF191919;
    private LightScenceAdapter scenceAdapter;
    /**
     * Row colours indexed by list position alongside desc, so barColors and icColor need at least
     * as many entries as desc.
     */
    private int barColors[][];
    private int[] icColor;
    /**
     * -1 means no row is highlighted.
     */
    private int curSelectedItem = -1;
    /**
     * Set to false for 5 seconds after a successful send, so device updates cannot overwrite the
     * user's fresh selection.
     */
    private boolean enableRefresh = true;
    private Handler refreshHandler = new Handler();
    private Runnable refreshRunnable = new Runnable() {

        // Runs when the hold after a send expires: it re-enables refresh, then re-reads the device
        // and status.
        @Override
        public void run() {
            enableRefresh = true;
            refreshDevInfo();
            // 检测设备状态
			checkStatus(0, handle, devInfo);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraData();
        // When no lamp state is found, initDevInfo has already shown an alert and called finish,
        // so the UI is not built.
        if(!initDevInfo()) {
            return;
        }
        FrameLayout container = new FrameLayout(this);
        container.setBackgroundColor(Color.BLACK);

        // list view
        listView = new ListView(this);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setSelector(new ColorDrawable(listBGColor));
        listView.setBackgroundColor(listBGColor);
        // -1, -1 are MATCH_PARENT for width and height.
        container.addView(listView, -1, -1);
        // initialize resource
        initRes();
        setImmerseAdjustEnable(true);
        setTabImmerseStyle(true);
        setContentView(container);
        setStatusErrFullScreenEnabled(true);
        setTitleVisibility(showTitle);
        soundUtls = new SoundUtls();
        soundUtls.initEplugSoundPool(this);
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
    }

    private void getExtraData() {
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            handle = bundle.getInt("handle", 0);
            rmtId = bundle.getInt("remote_control_id");
            keyId = bundle.getByte("key_id");
            // Lamp type defaults to 3; a value of 0 is later replaced by the lamp's own type in
            // initDevInfo.
            lampType = bundle.getInt("lamp_type", 3);
            showTitle = bundle.getBoolean("ShowTitle");
            groupId = bundle.getInt("group_id", 0);
        } else {
            Log.Activity.e("error extras data!");
        }
    }


    private boolean isSingleLight() {
        return rmtId == 0 && groupId == 0;
    }

    /**
     * Decodes the animated image from a raw resource once, at construction; the stream is closed
     * in finally even if decoding throws.
     */
    private class GridData {
        public int imgRes;
        public Movie mMovie;
        public String desc;
        public boolean selected;
        public GridData(int res, String d, boolean s) {
            imgRes = res;
            desc = d;
            selected = s;
            InputStream is = getResources().openRawResource(imgRes);
            try {
                mMovie = Movie.decodeStream(is);
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.Activity.e("close raw resource failed");
                }
            }
        }
    }

    private void initRes() {
        desc = getResources().getStringArray(R.array.air_plug_rf_light_scence);
        imgs = new int[]{
                R.drawable.airplug_rf_light_sc_bright,
                R.drawable.airplug_rf_light_sc_moon,
                R.drawable.airplug_rf_light_sc_read,
                R.drawable.airplug_rf_light_sc_cold,
                R.drawable.airplug_rf_light_sc_warm,
                R.drawable.airplug_rf_light_sc_cute,
                R.drawable.airplug_rf_light_sc_cool,
                R.drawable.airplug_rf_light_sc_hart,
                R.drawable.airplug_rf_light_sc_meet,
                R.drawable.airplug_rf_light_sc_colour,
                R.drawable.airplug_rf_light_sc_flow,
                R.drawable.airplug_rf_light_sc_neno
        };

        gridDatas = new ArrayList<>();
        // Iterates over imgs, so the string array must have at least 12 entries or desc[i] throws.
        for (int i = 0; i < imgs.length; i++) {
            GridData data = new GridData(imgs[i],desc[i], false);
            gridDatas.add(data);
        }
        imgPadding = getResources().getDimensionPixelSize(R.dimen.padding_big);
        selectedColor = getResources().getColor(R.color.warm_yellow);
        cornorSize = getResources().getDimensionPixelSize(R.dimen.space_main_mid);
        barColors = new int[][]{

                {0xFFFF0000,0xFF00FF00,0xFF0000FF,0xFFFFFF00,0xFFFF00FF,0xFF00FFFF},
                {0xFFFF0000,0xFFFFFF00,0xFF00FF00,0xFF00FFFF,0xFF0000FF,0xFFFF00FF},
                {0xFFFF0084,0xFFFF0084},
                {0xFFFF4081,0xFFAF40FF,0xFF40E9FF,0xFFFAA755,0xFFFF4340},
                {0xFF00DBDC,0xFFFF00FF},
                {0xFF9C171B,0xFF081BA9},
                {0xFFFF4081,0xFF1F40FF,0xFF40E9FF,0xFFFAA755,0xFFFF4340},
                {0xFFFFFFFF,0xFFFFFFFF},
                {0xFF3949AB,0xFF3949AB},
                {0xFFFFCD40,0xFFFFCD40},
                {0xFF1DE9B6,0xFF1DE9B6},
                {0xFFF29313,0xFFF29313},
                {0xFFF06292,0xFFF06292}
        };

        icColor = new int[]{
                0xFFFF0000,
                0xFFFF0000,
                0xFFFF0084,
                0xFFFF4081,
                0xFF00DBDC,
                0xFF9C171B,
                0xFFFF4081,
                0xFFFFFFFF,
                0xFF3949AB,
                0xFFFFCD40,
                0xFF1DE9B6,
                0xFFF29313,
                0xFFF06292
        };
    }

    /**
     * For a group or remote key, the device is looked up by handle, and lamp state is filled only
     * while lampInfo is still null. It first takes the state shared by RFLightControlActivity,
     * otherwise a new state of lampType, and forces power on. For a single light, lampInfo is
     * re-read from the slave's RF data on every call. Returns false and finishes the activity when
     * no state is found.
     */
    protected boolean initDevInfo() {
        if(!isSingleLight()) {
            devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
            if(lampInfo == null && devInfo != null) {
				lampInfo = RFLightControlActivity.globleLampInfo;
				if(lampInfo == null) {
					lampInfo = new RFLightState(lampType);
				}
				lampInfo.power = true;
            }
        }
        else {
            final Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
            if(obj != null) {
                devInfo = obj.dev_info;
                if(obj instanceof Slave) {
                    slave = (Slave) obj;
                    if(slave.rfdev != null) {
                        lampInfo = (RFLightState)slave.rfdev.dev_priv_data;
                    }
                }
            }
        }

        if (lampInfo == null) {
            AlertToast.showAlert(this,
					getString(R.string.sys_dev_offline));
			Log.Activity
					.e("RF light status info is null!!");
			finish();
        } else if (lampType == 0) {
			lampType = lampInfo.lamp_type;
		}

        return lampInfo != null;
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        // Tapping the error status bar closes the screen.
        setErrStausClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        scenceAdapter = new LightScenceAdapter();
        listView.setAdapter(scenceAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (soundUtls != null) {
            soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),
                    ConfigUtils.getViabrateEnable());
        }
    }


    /**
     * Group control takes precedence over the remote key, and the single-light path calls
     * setLightState. A non-zero result shows the error; success plays a sound and starts the
     * refresh hold.
     */
    private void sendCmd() {
        int r = -1;
        if (!isSingleLight()) {
            if (groupId != 0) {
                r = CLib.ClRFGroupCtrl(new RFGroupCtrlParam(handle, groupId, lampInfo));
            } else {
                r = CLib.ClRFLampRmtCtrl(handle, rmtId, keyId, lampInfo);
            }
        } else {
            r = lampInfo.setLightState(handle);
        }
        if (r != 0) {
            CLib.showRSErro(getBaseContext(), r);
        } else {
            soundUtls.playSound(1);
            clickEvent();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshDevInfo();
		checkStatus(0, handle, devInfo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(soundUtls != null) {
            soundUtls.release();
        }
    }

    private void refreshDevInfo() {
        if (initDevInfo()) {
            refreshUI();
            // Lamps without RGB support get a top warning on every refresh.
            if (lampInfo.isNotSupportRGBColor(lampType)) {
				String str = getString(R.string.rf_light_not_support_rgb);
				showErrTopMessage(str);
			}
        } else {
            // initDevInfo has already alerted and called finish on failure, so isFinishing is
            // normally true here and a second alert is skipped.
            if(!isFinishing()) {
                AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
                finish();
            }
        }
    }

    private void refreshUI(){
        // Skipped while a send's hold is active, so the highlighted row stays where the user
        // tapped it.
        if(!enableRefresh || lampInfo == null) return;
        refreshTitle();
        // 将灯的模式号映射为列表位置
        int id = lampInfo.modeId;
        // Mode ids 1 to 6 map to rows 7 to 12, 71 maps to row 0, and 65 to 70 map to rows 1 to 6;
        // anything else clears the highlight. For example, modeId 3 gives row 9 and 66 gives row
        // 2.
        if(id > 0 && id < 7) {
            id += 6;
        } else if(id == 71) {
            id = 0;
        } else if(id < 71 && id > 64) {
            id -= 64;
        } else {
            id = -1;
        }
        curSelectedItem = id;
        if(scenceAdapter != null)
            scenceAdapter.notifyDataSetChanged();
    }

    private void sendCom(int id){
        // Re-resolves lamp state before each send; on failure the activity is already finishing.
        if (!initDevInfo())
            return;
        int tmpMode = id;
        // Inverse of the mapping in refreshUI: row 0 gives 71, rows 1 to 6 give 65 to 70, and row
        // 9 gives mode 3.
        if(id > 6) {
            tmpMode -= 6;
        } else if (id == 0) {
            tmpMode = 71;
        } else if(id <= 6 && id > 0) {
            tmpMode += 64;
        }
        lampInfo.modeId = tmpMode;
        lampInfo.power = true;
        // Brightness comes from the values shared with RFLightControlActivity.
        lampInfo.l = getLightValue();
        // Row 8 becomes mode 2, whose colour 0x3949ab matches that row's bar colour.
        packageLampState(tmpMode);
        // Type 1 lamps have cold and action cleared. For lamps without RGB support, the send is
        // dropped after the mode, power and colour fields have already been changed.
        if (lampType == 1) {
            // 类型1的灯清除冷暖色和动作
            lampInfo.cold = 0;
            lampInfo.action = 0;
        } else if (lampInfo.isNotSupportRGBColor(lampType)) {
            // 弹出不支持RGB调色提示
            showErrTopMessage(getString(R.string.rf_light_not_support_rgb));
            return;
        }
        lampInfo.ctrl_mode = 11;
        sendCmd();
    }

    private int getLightValue() {
        return lampInfo.getLightValues(RFLightControlActivity.globleLightValues);
    }

    // 根据模式设置灯的颜色
    private void packageLampState(int id){
        int rgb;
        switch (id){
            case 2:
                rgb = 0x3949ab;
                break;
            case 3:
                rgb = 0xffcd40;
                break;
            case 4:
                rgb = 0x1de9b6;
                break;
            case 5:
                rgb = 0xf29311;
                break;
            case 6:
                rgb = 0xf06292;
                break;
            default:
                rgb = 0xffffff;
                break;
        }
        lampInfo.setRGB(rgb);
    }

    private Drawable buildFameBg() {
        Drawable normal = buildSelectedFameBg();
        Drawable pressed = buildSelectedFameBg();
        // Normal and pressed states use the same selected-colour shape.
        return ViewUtils.buildStateListDrawable(null, normal, pressed, null);
    }

    private Drawable buildSelectedFameBg() {
        int selectStroke = selectedColor;
        int selectBg = selectStroke;
        // Fill and stroke share one colour, so the result is a solid rounded rectangle with
        // cornorSize corners.
        int strokeWidth = 1;
        return ViewUtils.buildShapeStrokeDrawable(selectBg, selectStroke, strokeWidth, cornorSize);
    }

    private void clickEvent() {
        enableRefresh = false;
        // Removing the pending callback first means repeated taps push the refresh to 5 seconds
        // after the last successful send.
        refreshHandler.removeCallbacks(refreshRunnable);
        refreshHandler.postDelayed(refreshRunnable, 5000);
    }

    private void clearEvent() {
        // Called on pause, so a pending refresh is dropped and refresh is re-enabled before
        // onResume runs refreshDevInfo.
        refreshHandler.removeCallbacks(refreshRunnable);
        enableRefresh = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        clearEvent();
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);
        // Device events are handled only for a single light with a known handle.
        if (handle == 0)
            return;
        if(!isSingleLight()) return;
        switch (event) {
            case CLib.UE_LOGOUT:
            case CLib.UE_LOGIN_OFFLINE:
            case CLib.UE_LOGIN_ONLINE:
            case CLib.UE_LOGIN_ERROR: {
                refreshDevInfo();
                // 检测设备状态
				checkStatus(event, obj_handle, devInfo);
            }
            break;
            case CLib.UE_INFO_MODIFY: {
                refreshDevInfo();
                // 检测设备状态
				checkStatus(event, obj_handle, devInfo);
            }
            break;

            default:
                break;
        }
    }

    /**
     * 刷新标题栏
     */
    protected void refreshTitle() {
        // 遥控器不需要刷新
        if (rmtId != 0) {
            return;
        }

        String name;
        if (groupId != 0) {
            name = RFLightTabActivity.getRFGWGroupName(this, (byte) groupId, devInfo);
        } else {
            name = RFLightTabActivity.getRFLightName(this, slave);
        }
        if (showTitle) {
            setTitle(name);
        } else {
            RFLightTabActivity.setLigthTabTitle(name);
        }
    }

    private class GridHolder{

        public ViewGroup bar;
        public TextView txtView;
        public GifMovieView gifMovieView;

        public GridHolder(){
            // Builds a vertical cell holding the animation above its label, stretched to the grid
            // column width.
            bar = new LinearLayout(RFLightScenceActivity.this);
            ((LinearLayout)bar).setOrientation(LinearLayout.VERTICAL);
            bar.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            ((LinearLayout)bar).setGravity(Gravity.CENTER);
            gifMovieView = new GifMovieView(RFLightScenceActivity.this);
            txtView = new TextView(RFLightScenceActivity.this);
            txtView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            txtView.setGravity(Gravity.CENTER);
            bar.addView(gifMovieView);
            bar.addView(txtView);
            bar.setBackgroundDrawable(buildFameBg());
        }

        public void setHolderDada(GridData data) {
            gifMovieView.setMovie(data.mMovie);
            txtView.setText(data.desc);
            // Only a selected cell gets the coloured frame; unselected cells have no background.
            if (data.selected) {
                bar.setBackgroundDrawable(buildSelectedFameBg());
            } else {
                bar.setBackgroundDrawable(null);
            }
            bar.setSelected(data.selected);
            bar.setTag(this);
        }
    }

    private class MyGridViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return gridDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return gridDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return buildItem(parent, position);
        }

        private View buildItem(ViewGroup parent, int position) {
            GridHolder holder = null;
            // A holder is reused only when the parent view carries one as its tag; otherwise a new
            // one is built.
            if(parent != null) {
                holder = (GridHolder) parent.getTag();
            }
            if(holder == null){
                holder = new GridHolder();
            }
            holder.setHolderDada(gridDatas.get(position));
            onItemClickListener(holder.bar, position);
            return holder.bar;
        }

        /**
         * Each bind replaces the click listener, so a tap sends the scene for the position that
         * was last bound.
         */
        private void onItemClickListener(View view,final int index) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendCom(index);
                }
            });
        }
    }

    private class LightScenceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return desc.length;
        }

        @Override
        public Object getItem(int position) {
            return desc[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row holder is built on every call, and convertView is not used.
            final LedeScenceActivity.ScenceListHolder holder = new LedeScenceActivity.ScenceListHolder(RFLightScenceActivity.this);
            holder.initContent(icColor[position], barColors[position], desc[position]);
            // if contains current selected item, set to selected
            boolean flag = false;
            if(curSelectedItem == position) {
                flag = true;
            }
            holder.setSelected(flag);
            // set on click event
            holder.setItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The highlight moves right away; after a successful send, the refresh hold
                    // keeps refreshUI from moving it back.
                    sendCom(position);
                    curSelectedItem = position;
                    scenceAdapter.notifyDataSetChanged();
                }
            });
            return holder.getRootView();
        }
    }
}
