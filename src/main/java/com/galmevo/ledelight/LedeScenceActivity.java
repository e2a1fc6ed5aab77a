/*
 * Shows a list of lighting scenes for one lamp device and switches the lamp to the scene the user
 * taps. The device handle arrives in the Intent extras. onResume and the login or info-change
 * callbacks re-read the device record; when its detail is a LedeLampInfo, curSelectedItem is set
 * to the row matching the lamp's mode and the list is redrawn. Each row is a ScenceListHolder
 * whose bar is painted by a ScenceItemDrawable from the matching barColors and icColor entries,
 * and a tap calls sendCom with the row position plus one as the mode id. sendCom writes the mode
 * into the lamp record, sends it, then shows the error code or plays a click sound.
 */
package com.galmevo.ledelight;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LedeLampInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.GifMovieView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LedeScenceActivity extends BaseActivity
{
    /**
     * Handle from the "handle" extra, or 0 when the extra is absent; it is used for the device
     * lookup, checkStatus and the control call.
     */
    private int handle;
    private DevInfo devInfo;
    /**
     * Set only by refreshDevInfo when the device detail is a lamp; sendCom edits this object in
     * place before sending it.
     */
    private LedeLampInfo lampInfo;
    private ListView listView;
    private SoundUtls soundUtls;
    private GridView gridView;
    private int[] imgs;
    /**
     * initRes reads desc and imgs by the same index, so desc needs at least as many entries as
     * imgs.
     */
    private String desc[];
    private List<GridData> gridDatas;
    private MyGridViewAdapter adapter;
    
    private int selectedColor;
    private int cornorSize;
    
    /**
     * barColors[i] holds the gradient stops for row i. Each entry needs at least two colours
     * because LinearGradient rejects fewer.
     */
    private int[][] barColors;
    private int[] icColor;
    private int listBGColor = 0xff191919;
    /**
     * Row index to show as selected; -1 marks no row.
     */
    private int curSelectedItem = -1;
    
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        handle = bundle.getInt("handle", 0);
        
        // Fills the arrays that the row adapter and grid data index by position.
        initRes();
        
        FrameLayout rootView = new FrameLayout(this);
        rootView.setBackgroundColor(0xFF000000);
        
        listView = new ListView(this);
        listView.setDivider(null);
        listView.setDividerHeight(0);
         // The selector has the same colour as the list background, so a tap shows no list
         // highlight; row feedback comes from each row's ScenceItemDrawable instead.
         listView.setSelector(new ColorDrawable(listBGColor));
        listView.setBackgroundColor(listBGColor);
        // Both -1 sizes are MATCH_PARENT.
        rootView.addView(listView, -1, -1);

        setImmerseAdjustEnable(true);
        setTabImmerseStyle(true);
        setContentView(rootView);

        setStatusErrFullScreenEnabled(true);
        setTitle(getString(R.string.lede_panel_title));
        setTitleVisibility(bundle.getBoolean("ShowTitle", true));
        
        soundUtls = new SoundUtls();
        soundUtls.initEplugSoundPool(this);
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());

    }
    
    private void initRes()
    {
        // getView indexes barColors and icColor (9 entries each) by the same position, and the
        // loop below reads 9 entries, so this array must hold exactly 9 strings.
        desc = getResources().getStringArray(R.array.lede_light_scence);
        imgs = new int[]{R.drawable.airplug_rf_light_sc_cool,R.drawable.airplug_rf_light_sc_hart,R.drawable.airplug_rf_light_sc_bright,
                R.drawable.airplug_rf_light_sc_read,R.drawable.airplug_rf_light_sc_cute,R.drawable.airplug_rf_light_sc_cold,R.drawable.airplug_rf_light_sc_bright,
                R.drawable.airplug_rf_light_sc_bright,R.drawable.airplug_rf_light_sc_warm};
        gridDatas = new ArrayList<GridData>();
        for(int i=0; i< imgs.length; i++)
        {
            // Each GridData decodes its GIF resource right away, so building the list reads all
            // nine resources during onCreate.
            GridData data = new GridData(imgs[i], desc[i], false);
            gridDatas.add(data);    
        }

        selectedColor = getResources().getColor(R.color.warm_yellow);
        cornorSize = getResources().getDimensionPixelSize(R.dimen.space_main_mid);
        
        // Row i draws these colours as a horizontal gradient. The first row spreads six colours
        // across the bar; rows whose two entries are equal come out as one flat colour.
        barColors = new int[][]
        {
                {0xffff0000,0xffffff00,0xff00ff00,0xff00ffff,0xff0000ff,0xffff00ff},{0xFF000000,0xffff00ff},{0xff000000,0xff84c1ff},
                {0xff331400,0xff331400},{0xfffe0000,0xfffe0000},{0xff90ff9f,0xff90ff9f},{0xff0000fe,0xff0000fe},{0xffb0cfc9,0xffb0cfc9},
                {0xffff7f00,0xffff7f00}
        };
        
        // icColor[i] tints row i's lamp icon and stays index-aligned with barColors and desc.
        icColor = new int[]{0xffff0000,0xffff00ff,0xff84c1ff,0xff331400,0xfffe0000,0xff90ff9f,0xff0000fe,0xffb0cfc9,0xffff7f00};
    }
    
    
    @Override
    protected void onStart()
    {
        super.onStart();
        // Re-reads the sound and vibration settings so a change made while this screen was stopped
        // takes effect.
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The device is looked up again on every resume, so a mode changed elsewhere shows as the
        // selected row when the user returns.
        refreshDevInfo();
        this.checkStatus(0, handle, devInfo);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (soundUtls != null)
        {
            // Releases the sound pool created in onCreate.
            soundUtls.release();
        }
    }
    
    
    private void refreshDevInfo()
    {
        // isPhoneUser chooses a direct device lookup by handle; otherwise the user's master device
        // is used. When no user matches, devInfo keeps its previous value.
        if (isPhoneUser)
        {
            devInfo = CLib.DevLookup(handle);
        }
        else
        {
            UserInfo pUsr;

            pUsr = UserManager.sharedUserManager().findUserByHandle(handle);
            if(pUsr != null)
                devInfo = pUsr.getMasterDeviceInfo();
        }

        if (devInfo != null && devInfo.com_udp_info != null && devInfo.com_udp_info.device_info != null)
        {
            // A detail that is not a lamp leaves lampInfo and the current selection unchanged.
            if (!(devInfo.com_udp_info.device_info instanceof LedeLampInfo))
            {
                return;
            }

            lampInfo = (LedeLampInfo) devInfo.com_udp_info.device_info;

            refreshUI();
        }
    }
    
    private void refreshUI()
    {
        int sel = -1;
        
        if (lampInfo != null)
        {
           
            // Maps the mode back to a row: mode 3 gives row 2. Mode 0 with the reading scene set
            // gives row 5, the row whose tap sends mode 6. Mode 0 without it gives -1, so no row
            // is selected.
            sel = lampInfo.modeId - 1;
            if( sel == -1 && lampInfo.isReadScence())
            {
                sel = 5;
            }
        }
        
        curSelectedItem = sel;
        // The adapter is null until initSubView has run, so a refresh before that only stores the
        // index.
        if(scenceAdapter!=null)
            scenceAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initSubView()
    {
        super.initSubView();
        
        // Tapping the error status view closes this screen.
        setErrStausClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        scenceAdapter = new LightScenceAdapter();
        listView.setAdapter(scenceAdapter);
    }
    
    private void sendCom(int modeId)
    {
        int ret = 0;
        // A later lookup can leave devInfo null while lampInfo keeps its last value, so both are
        // checked.
        if (lampInfo == null || devInfo == null || !devInfo.is_online)
        {
            AlertToast.showAlert(getBaseContext(), getString(R.string.sys_dev_offline));
            return;
        }
        // These fields change before the call and stay changed when it returns an error; they are
        // only replaced by a later refreshDevInfo.
        lampInfo.modeId = modeId;
        lampInfo.onoff = true;
        
        // Mode 6 also sets the reading-scene flag, the case that refreshUI maps back to row 5.
        if(modeId == 6)
            lampInfo.setReadScence();
        
        // A zero result means success; any other value goes to showRSErro as the error code.
        ret = lampInfo.LEDECtrState(handle);
        if (ret != 0)
        {
            CLib.showRSErro(getBaseContext(), ret);
        }
        else 
        {
            soundUtls.playSound(1);
        }
    }
    
    private Drawable buildFameBg()
    {
        
        // Both states get a stroke shape built from the same colour, width and corner arguments,
        // so the frame looks the same whether the tile is pressed or not.
        GradientDrawable s_bg_normal = ViewUtils.buildShapeStrokeDrawable(selectedColor, selectedColor, 1, cornorSize);
        GradientDrawable s_bg_pressed = ViewUtils.buildShapeStrokeDrawable(selectedColor, selectedColor, 1, cornorSize);
        return ViewUtils.buildStateListDrawable(null, s_bg_normal, s_bg_pressed, null);
    }
    
    private Drawable buildSelectedFameBg()
    {
        return ViewUtils.buildShapeStrokeDrawable(selectedColor, selectedColor, 1, cornorSize);
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no)
    {
        super.CallbackHandler(event, obj_handle, err_no);
        // Every login state change and every info modification re-reads the device and runs
        // checkStatus again with the event that caused it.
        switch (event)
        {
            case CLib.UE_LOGOUT:
            case CLib.UE_LOGIN_OFFLINE:
            case CLib.UE_LOGIN_ONLINE:
            case CLib.UE_LOGIN_ERROR:
                refreshDevInfo();
                checkStatus(event, obj_handle, devInfo);
                break;
            case CLib.UE_INFO_MODIFY:
                refreshDevInfo();
                checkStatus(event, obj_handle, devInfo);
                break;

            default:
                break;
        }
    }
    
    
    private class MyGridViewAdapter extends BaseAdapter {

        @Override
        public int getCount()
        {
            return gridDatas.size();
        }

        @Override
        public Object getItem(int position)
        {
            return gridDatas.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            return buildItem(parent, position);
        }
        
        private View buildItem(ViewGroup parent, int pos)
        {
            GridHolder holder = null;
            if(parent != null)
            {
                // Reuses the GridHolder that setHolderDada stored as the parent's tag, or builds a
                // new one; convertView is not consulted.
                holder = (GridHolder)parent.getTag();
                
            }
            
            if(holder == null)
            {
                holder = new GridHolder();
            }
            
            holder.setHolderDada(gridDatas.get(pos));
            // A tile tap sends pos+1, the same position-to-mode mapping the list rows use.
            onItemClickListener(holder.bar, pos);
            return holder.bar;
        }
        
        
        private void onItemClickListener(View itemView, final int p)
        {
            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    sendCom(p+1);
                }
            });
        }
        
    }
    
    
    /**
     * Paints one scene bar: a rounded rectangle with a horizontal colour gradient, a whitened
     * upper band and a thin shaded strip along the bottom. A translucent halo is added behind the
     * bar while it is selected.
     */
    public static class ScenceItemDrawable extends Drawable
    {
        private int[] colors;
        
        public ScenceItemDrawable(int[] colors)
        {
            this.colors = colors;
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.FILL);
            rectF = new RectF();
            rectTop = new RectF();
            rectBottom = new RectF();
            rectTemp = new RectF();
        }
        
        private Paint mPaint;
        private RectF rectF;
        private RectF rectTop;
        private RectF rectBottom;
        private RectF rectTemp;
        private int width;
        private int height;
        
        private int shadowOffset = 1;
        private int strokeWidth = 3;
        
        /**
         * These attribute ids double as the values of curState; 0 means neither state applies.
         */
        private int pressed = android.R.attr.state_pressed;
        private int selected = android.R.attr.state_selected;
        private int curState=0;
        
        @TargetApi(11)
        public void attachView(View v)
        {
        	// Shadow layers on shapes are drawn reliably only in software rendering on many
        	// Android versions, so the view is switched to a software layer for the shadow in
        	// drawItem.
        	if (Build.VERSION.SDK_INT >= 11)
        	{
        		v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        	}
        	
            float d = v.getContext().getResources().getDisplayMetrics().density;
            // Converts the dp defaults to pixels; at density 3 the offset becomes 3 px and the
            // stroke 9 px. A second call would scale them again, so this is called once for each
            // drawable.
            this.shadowOffset = Math.round(this.shadowOffset * d);
            this.strokeWidth = Math.round(this.strokeWidth * d);
            v.setBackgroundDrawable(this);
        }

        @Override
        public void draw(Canvas canvas)
        {
            
            // Sizes are taken from the canvas on the first draw that has a non-zero size and are
            // not recomputed after that.
            if (width == 0 || height == 0)
            {
                
                width = canvas.getWidth();
                height = canvas.getHeight();
                rectF.set(0, 0, width, height);
                // rectTemp is inset by strokeWidth on every side, so the selected halo drawn in
                // rectF shows as a border around the bar.
                rectTemp.set(strokeWidth, strokeWidth, width-strokeWidth, height-strokeWidth);
               
            }
            
            // Only the selected state adds the halo; the pressed state is recorded but draws the
            // same as the normal state.
            if(curState == selected)
            {
                mPaint.setAlpha(255);
                float r = rectF.height() * 0.2f;
                mPaint.setColor(0x55FFFFFF);
                canvas.drawRoundRect(rectF, r, r, mPaint);
                
            }
            drawItem(canvas, rectTemp, colors);
        }
        
        private void drawItem(Canvas canvas,RectF rect,int[] colors)
        {
            // Corner radius is 20% of the bar height, and the bottom strip is 1.2 times that. For
            // a 100 px bar the radius is 20 px, the strip is 24 px, and rectTop covers the upper
            // 76 px.
            float x = rect.height() * 0.2f;
            float y = x * 1.2f;
            rectTop.set(rect.left, rect.top, rect.right, rect.bottom - y);
            rectBottom.set(rectTop.left, rectTop.bottom, rectTop.right, rect.bottom);
            mPaint.setAlpha(255);
            mPaint.setShader(buildShader(colors));
            canvas.drawRoundRect(rect, x, x, mPaint);
            
            canvas.save();
            // The upper band is painted over with translucent white, so the gradient stays at full
            // strength only in the bottom strip.
            canvas.clipRect(rectTop);
            mPaint.setShader(null);
            mPaint.setColor(0xBBFFFFFF);
            canvas.drawRoundRect(rect, x, x, mPaint);
            canvas.restore();
            
            
            canvas.save();
            // Clipped to the bottom strip, rectTop itself draws nothing here; only its shadow,
            // shifted down by shadowOffset, falls into the strip.
            canvas.clipRect(rectBottom);
           mPaint.setShadowLayer(1, 0, shadowOffset, 0x26000000);
            canvas.drawRect(rectTop, mPaint);
           mPaint.clearShadowLayer();
            canvas.restore();
        }
        
        private Shader buildShader(int[] colors)
        {
          // The gradient runs across the full width of rectF at a single y, so colours change only
          // horizontally. With null positions the stops are spaced evenly.
          return new LinearGradient(rectF.left, rectF.top, rectF.right, rectF.top, colors , null, Shader.TileMode.CLAMP);
        }
        
        @Override
        protected boolean onStateChange(int[] state)
        {
            if(state!=null)
            {
                // Only the first element is kept; setState always passes a one-element array
                // holding selected, pressed or 0.
                curState = state[0];
                invalidateSelf();
                return true;
            }
            return false;
            
        }

        @Override
        public boolean setState(int[] stateSet)
        {
            // Collapses the view's state set to one value, and selected wins over pressed when
            // both are present.
            int state[] = new int[1];
            state[0] = 0;
            if(stateSet!=null)
            {
                for(int i = 0; i < stateSet.length; i++)
                {
                    if(StateSet.stateSetMatches(new int[]{selected}, stateSet))
                    {
                        state[0] = selected;
                        break;
                    }
                    else
                    {
                        if(StateSet.stateSetMatches(new int[]{pressed}, stateSet))
                        {
                            state[0] = pressed;
                            break;
                        }
                    }
                }
            }
            
            return onStateChange(state);
        }

        @Override
        public int getOpacity()
        {
            // 0 equals PixelFormat.UNKNOWN.
            return 0;
        }

        @Override
        public boolean isStateful()
        {
            // Returning true makes the host view forward its state changes, which is how
            // setSelected on the bar reaches curState.
            return true;
        }

        @Override
        public void setAlpha(int alpha)
        {

        }

        @Override
        public void setColorFilter(ColorFilter cf)
        {
            
        }
    }
    
    
    /**
     * Builds a grid tile: a vertical layout with a GIF view above a centred caption.
     */
    private class GridHolder{
        
        public ViewGroup bar;
        public GifMovieView gifMovieView;
        public TextView txtView;
        
        public GridHolder()
        {
            LinearLayout linearLayout = new LinearLayout(LedeScenceActivity.this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(new AbsListView.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
            linearLayout.setGravity(Gravity.CENTER);
            
            gifMovieView = new GifMovieView(LedeScenceActivity.this);
            txtView = new TextView(LedeScenceActivity.this);
            txtView.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
            txtView.setGravity(Gravity.CENTER);
            
            linearLayout.addView(gifMovieView);
            linearLayout.addView(txtView);
            // This frame stays only until setHolderDada replaces the background with the selected
            // frame or with none.
            linearLayout.setBackgroundDrawable(buildFameBg());
            bar = linearLayout;
        }
        
        public void setHolderDada(GridData data)
        {
            gifMovieView.setMovie(data.mMovie);
            txtView.setText(data.desc);
            if(data.selected)
            {
                bar.setBackgroundDrawable(buildSelectedFameBg());
            }
            else {
                bar.setBackgroundDrawable(null);
            }
            bar.setSelected(data.selected);
            // Stores the holder on its own tile view; buildItem looks for it on the parent view.
            bar.setTag(this);
        }
        
    }
    
    
    private class GridData{
        public int imgRes;
        public Movie mMovie;
        public String desc;
        public boolean selected;
        public GridData(int res, String desc, boolean selected)
        {
            this.imgRes = res;
            this.desc = desc;
            this.selected = selected;
            // Decodes the raw resource as a GIF Movie. The stream is closed in finally even if
            // decoding throws, and a failure to close is ignored.
            InputStream is = getResources().openRawResource(res);
            try
            {
                mMovie = Movie.decodeStream(is);
            }
            finally
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                }
            }
        }
    }
    
    private LightScenceAdapter scenceAdapter;
    
    /**
     * Feeds the scene list. Each row is built from desc, barColors and icColor at the same
     * position.
     */
    private class LightScenceAdapter extends BaseAdapter{

        @Override
        public int getCount()
        {
            return desc.length;
        }

        @Override
        public Object getItem(int position)
        {  
            return desc[position];
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // A new holder, view tree and drawable are built on every call; convertView is
            // ignored.
            ScenceListHolder holder = new ScenceListHolder(LedeScenceActivity.this);
            holder.initContent(icColor[position],barColors[position],desc[position]);
            // Drives the bar's selected state, so the drawable adds its halo on the row matching
            // the lamp's current mode.
            holder.setSelected(curSelectedItem == position);
            holder.setItemClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Row i sends mode i+1, the inverse of the mapping in refreshUI.
                    sendCom(position+1);
                }
            });
            
            return holder.getRootView();
        }
        
    }
    
    
    public static class ScenceListHolder{
        private Context context;
        private View clickBar;
        private ImageView imgView;
        private TextView txtTitle;
        private View rootView;
        
        /**
         * These sizes are in dp and become pixels in the constructor. The row height is the top
         * padding plus the content height plus the bottom padding: 7 + 82 + 2 = 91.
         */
        private int itemHeight = 91; 
        private int contentHeight = 82; 
        private int innerHeight = 64;
        
        private int padding = 13;
        
        private int paddingTop = 7;
        private int paddingBottom = 2;
        
        private int innerPaddingLeft = 23;
        private int innerPaddingRight = 18;
        private int innerPaddingTop = 3;
        
        /**
         * Stays in dp because setTextSize is called with COMPLEX_UNIT_DIP below.
         */
        private int txtSize = 18;
        private int imgSize = 30;
        
        
        private int listBGColor = 0xff191919;

        public ScenceListHolder(Activity activity)
        {
            context = activity;
            float density = context.getResources().getDisplayMetrics().density;
            itemHeight = Math.round(itemHeight * density);
            contentHeight = Math.round(contentHeight * density);
            innerHeight = Math.round(innerHeight * density);
            
            padding = Math.round(padding * density);
            paddingTop = Math.round(paddingTop * density);
            paddingBottom = Math.round(paddingBottom * density);
            
            innerPaddingLeft = Math.round(innerPaddingLeft * density);
            innerPaddingRight = Math.round(innerPaddingRight * density);
            innerPaddingTop = Math.round(innerPaddingTop * density);
            
            imgSize = Math.round(imgSize * density);
            
            FrameLayout root = new FrameLayout(context);
            root.setBackgroundColor(listBGColor);
            
            AbsListView.LayoutParams rootParams = new AbsListView.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
            
            FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, contentHeight);
            
            RelativeLayout clickLayout = new RelativeLayout(context);
            clickLayout.setGravity(Gravity.CENTER_VERTICAL);
            // The bottom padding, contentHeight - innerHeight (18 dp at density 1), leaves a 64 dp
            // inner area for the title and icon.
            clickLayout.setPadding(innerPaddingLeft, innerPaddingTop, innerPaddingRight, contentHeight - innerHeight);
            
            
            RelativeLayout.LayoutParams txtParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            
            txtParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            
            
            
            RelativeLayout.LayoutParams imgparams = new RelativeLayout.LayoutParams(imgSize, imgSize);
            imgparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            
            txtTitle = new TextView(context);
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, txtSize);
            
            imgView = new ImageView(context);
            imgView.setBackgroundResource(R.drawable.lede_sc_lamp_shadow);
            imgView.setImageResource(R.drawable.lede_sc_lamp);
            
            
            root.addView(clickLayout, contentParams);
            
            // With padding 13 on the left and right, the bar stops short of the row edges, and the
            // dark root background shows around it.
            root.setPadding(padding, paddingTop, padding, paddingBottom);
            root.setLayoutParams(rootParams);
            
            clickLayout.addView(txtTitle, txtParams);
            clickLayout.addView(imgView, imgparams);
            
            
            this.clickBar = clickLayout;
            this.rootView = root;  
        }
        
        public void initContent(int ic, int[] bc, String title)
        {
            // Each call builds a new drawable, so attachView scales its sizes only once.
            ScenceItemDrawable itemDrawable = new ScenceItemDrawable(bc);
            itemDrawable.attachView(clickBar);
            imgView.setColorFilter(ic);
            // A pure white tint hides the icon completely by making it fully transparent.
            if(ic == 0XFFFFFFFF)
            {
                imgView.setAlpha(0);
            }
            txtTitle.setText(title);
        }
        
        public void setItemClickListener(View.OnClickListener l)
        {
            clickBar.setOnClickListener(l);
        }
        
        public void setSelected(boolean isSel)
        {
            // The selected state reaches ScenceItemDrawable through setState, which adds or
            // removes the halo.
            clickBar.setSelected(isSel);
        }
        
        public View getRootView()
        {
            return rootView;
        }
      
    }
    

}
