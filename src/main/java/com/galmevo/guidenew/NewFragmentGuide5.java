/*
 * Builds the fifth guide page by inflating a layout, then adding a button, a tree image, a phone
 * image and an intro text to its RelativeLayout, all sized as fractions of
 * MyUtils.getGuideScreenHeight(). startAnims hides the button, text and tree, then a
 * Handler-driven counter reveals them in stages: the tree on the first tick, the button and text
 * on the eleventh. Tapping the button clears the guide flag in Config and opens the list page
 * once. startAnims needs onCreateView to have run first, because that is where the context and
 * every view are created.
 */
package com.galmevo.guidenew;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeTriggerUtils;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

public class NewFragmentGuide5 extends Fragment{
    private Context context;
    
    /**
     * Guards the enter button so one tap opens the list page; nothing in this class sets it back
     * to true.
     */
    private boolean clickable = true;
    
    private RelativeLayout lin_guide_bg;
    private TextView btn_enter;
    private TextView tv_intro;
    
    private ImageView img_tree;
    private ImageView img_phone;
    
    /**
     * ARGB colour with full alpha, passed to GuideStringUtils together with the second string of
     * the intro text.
     */
    private int mDevNameColor = 0xff28aae5;
    
    /**
     * Reference screen height in design pixels; each constant below divides a design measurement
     * by it to get a fraction of the real height, so it must be initialised above them. E.g.
     * TREETOPH is 290/2560 ≈ 0.113, which on a 1920-pixel guide height gives a top margin of
     * (int)217.5 = 217.
     */
    private static float height = 2560;
    private static final float TREETOPH = 290 / height;
    /**
     * Also used for the width, so the tree is laid out square; the same holds for PHONESIZEH.
     */
    private static final float TREESIZEH = 1022 / height;
    
    private static final float PHONETOPH = 990 / height;
    private static final float PHONESIZEH = 892 / height;
    
    private static final float BTNBUTTONH = 196 / height;       //按钮距离底部的距离
    private static final float BTNW = 580 / height;
    private static final float BTNH = 142 / height;
    
    /**
     * Bottom margin of the intro text; the button's top sits 196 + 142 = 338 design pixels above
     * the bottom, so the text's lower edge is 222 design pixels above the button.
     */
    private static final float SIZETOBOTTOM = 560 / height;
    private static final float SIZEHIGHT = 128 / height;
    
    private static final float TEXTSIZE = 76 / height;
    private static final float BTNTEXTSIZE = 60 / height;

    
    /**
     * Tick counter advanced by the handler; startAnims resets it to 0 so the staged reveal can
     * play again.
     */
    private int time;
    
    /**
     * Each message increments time and acts only on the values 1 and 11, so every later tick falls
     * to the default case and changes nothing; returning true marks the message as handled.
     */
    private Handler refreshAnimHandler = new Handler(new Callback() {
        
        @Override
        public boolean handleMessage(Message msg) {
            
            time ++;
            switch (time) {
            case 1:
                img_tree.setVisibility(View.VISIBLE);
                img_tree.startAnimation(GuideAnimUtils.buildScaleAnim());
                break;
            case 11:
                btn_enter.setVisibility(View.VISIBLE);
                tv_intro.setVisibility(View.VISIBLE);

                btn_enter.startAnimation(GuideAnimUtils.buildTextViewAnim());
                tv_intro.setAnimation(GuideAnimUtils.buildTextViewAnim());
                break;

            default:
                break;
            }
            
            return true;
        }
    });
    /**
     * Drives refreshAnimHandler; it is built with that handler and 100, and started from
     * startAnims.
     */
    private TimeTriggerUtils mCountDownTimer = new TimeTriggerUtils(refreshAnimHandler, 100);
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_new_guide, container, false);
        
        System.gc();
        
        // The application context, not the activity, is used to build the views; isPageActive also
        // treats a null context as the page not being ready.
        context = CLibApplication.getAppContext();
        
        lin_guide_bg = (RelativeLayout) view.findViewById(R.id.lin_guide_bg);
        
        // Must follow the lookup of lin_guide_bg, because setParams adds every created view to it.
        initSubview(view);
        
        return view;
    }
    
    private void initSubview(View v) {
        
        btn_enter = new TextView(context);
        img_tree = new ImageView(context);
        img_phone = new ImageView(context);
        
        tv_intro = new TextView(context);
        
        // Works here because btn_enter was constructed just above; called before that, the
        // listener would be set on null.
        addStartClick();
        
        setParams();
        
        SpannableStringBuilder ssb = null;
        // Two strings with separate pixel sizes are combined into one spannable, each size scaled
        // from the 2560 design height the same way as the layout.
        ssb = GuideStringUtils.getGuideString(
                context.getResources().getString(R.string.str_guide_desc_5),
                (int)(TEXTSIZE * MyUtils.getGuideScreenHeight()), 
                context.getResources().getString(R.string.share_dev_desc),
                (int)(SIZEHIGHT * MyUtils.getGuideScreenHeight()),
                mDevNameColor);
        
        tv_intro.setText(ssb);
        
    }
    
    private void setParams() {
        
        // The explicit width and height set below replace the WRAP_CONTENT values passed here.
        LayoutParams lp = new LayoutParams(
                LayoutParams.WRAP_CONTENT, 
                LayoutParams.WRAP_CONTENT);
        
        lp.bottomMargin = (int)(BTNBUTTONH * MyUtils.getGuideScreenHeight());
        lp.height = (int)(BTNH * MyUtils.getGuideScreenHeight());
        lp.width = (int)(BTNW * MyUtils.getGuideScreenHeight());
        
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        
        btn_enter.setBackgroundResource(R.drawable.btn_selector_guide_new);
        btn_enter.setTextColor(context.getResources().getColor(R.color.foreground));
        btn_enter.setText(context.getResources().getString(R.string.airplug_new_guide_btn));
        btn_enter.setClickable(true);
        btn_enter.setGravity(Gravity.CENTER);
        // setTextSize(float) takes sp, so the scaled pixel size is converted first.
        btn_enter.setTextSize(MyUtils.px2sp(context, BTNTEXTSIZE * MyUtils.getGuideScreenHeight()));
        btn_enter.setLayoutParams(lp);
        
        lin_guide_bg.addView(btn_enter);
        
        RelativeLayout.LayoutParams lptree = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        
        lptree.topMargin = (int)(TREETOPH * MyUtils.getGuideScreenHeight());
        lptree.height = (int)(TREESIZEH * MyUtils.getGuideScreenHeight());
        lptree.width = (int)(TREESIZEH * MyUtils.getGuideScreenHeight());
        
        lptree.addRule(RelativeLayout.CENTER_HORIZONTAL);
        
        img_tree.setLayoutParams(lptree);
        img_tree.setImageDrawable(context.getResources().getDrawable(R.drawable.frag_five_tree));
        
        lin_guide_bg.addView(img_tree);
        
        RelativeLayout.LayoutParams lpphone = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        
        lpphone.topMargin = (int)(PHONETOPH * MyUtils.getGuideScreenHeight());
        lpphone.height = (int)(PHONESIZEH * MyUtils.getGuideScreenHeight());
        lpphone.width = (int)(PHONESIZEH * MyUtils.getGuideScreenHeight());
        
        lpphone.addRule(RelativeLayout.CENTER_HORIZONTAL);
        
        img_phone.setLayoutParams(lpphone);
        img_phone.setImageDrawable(context.getResources().getDrawable(R.drawable.frag_five_phone));
        
        // Children are drawn in the order they are added, so the phone is drawn over the tree
        // where they overlap: the tree spans design rows 290 to 1312 and the phone starts at 990.
        lin_guide_bg.addView(img_phone);

        RelativeLayout.LayoutParams lpTitle = new LayoutParams(
                LayoutParams.WRAP_CONTENT, 
                LayoutParams.WRAP_CONTENT);
        
        lpTitle.bottomMargin = (int)(SIZETOBOTTOM * MyUtils.getGuideScreenHeight());
        
        lpTitle.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lpTitle.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        
        tv_intro.setLayoutParams(lpTitle);

        lin_guide_bg.addView(tv_intro);

    }

    protected final boolean isPageActive()
    {
        // True only after the fragment is attached and onCreateView has set context; startAnims
        // relies on this to avoid touching views that were not created yet.
        return isAdded() && context != null ;
    }
    
    private void addStartClick(){
        btn_enter.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(!clickable) return;
                // The guide flag is cleared before navigating, and clickable is set afterwards, so
                // any later tap returns at the check above.
                Config.getInstance(CLibApplication.getAppContext()).setShowGuide(false);
                
                UIHelper.showWujiaListPage(getActivity(), 0, false);
                
                clickable = false;
            }
        });
    }
    
    public void startAnims() {
        
        if (!isPageActive()) return;
        
        // Hides the views the handler reveals later; img_phone is not hidden and stays visible
        // throughout.
        time = 0;
        
        btn_enter.setVisibility(View.GONE);
        tv_intro.setVisibility(View.GONE);
        img_tree.setVisibility(View.GONE);
        
        mCountDownTimer.startSecondTimer();
        
    }
    
}
