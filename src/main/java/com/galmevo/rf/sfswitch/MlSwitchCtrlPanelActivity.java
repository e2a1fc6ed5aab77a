/*
 * Shows a control panel for an RF wall switch with one, two or three paths. It looks up the device
 * by the "handle" intent extra, copies each path's on/off state into path1..path3, and draws
 * per-path circle buttons, key names, a center summary text and a slide switch for all-on/all-off.
 * Taps and slides send commands to the single handle, or to every handle in mGroupHandles when
 * that array is non-empty. The panel then redraws at once from local state. Incoming info-modify
 * events are ignored for 10 seconds after each command, so device reports arriving in that window
 * do not overwrite the new state. initSubView reads rfSwitchStat directly, so it relies on
 * refreshData having succeeded first.
 */
package com.galmevo.rf.sfswitch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFSwitchStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.popmenu.PopMenu;
import com.ixnezo.view.popmenu.PopMenuItem;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.magnetic.AnimSwitchView;

public class MlSwitchCtrlPanelActivity extends BaseActivity {

	/**
	 * Object handle from the "handle" intent extra, 0 when absent; used to look up the slave and
	 * as the command target outside group mode.
	 */
	private int handle;
	
	private DevInfo dev;
	private Slave slave;
	/**
	 * Assigned only when the slave's dev_priv_data is an RFSwitchStat; refreshData never resets it
	 * to null, so a value from an earlier lookup stays in place.
	 */
	private RFSwitchStat rfSwitchStat;

	private View viewContenerSwitch1;
	private View viewContenerSwitch2;
	private View viewContenerSwitch3;
	
	private TextView tvSwitch1;
	private TextView tvSwitch2;
	private TextView tvSwitch3;
	
	private TextView tvSwitch1Name;
	private TextView tvSwitch2Name;
	private TextView tvSwitch3Name;
	
	private ImageButton btnName;
	
	private SoundUtls soundUtls;
	
	private ImageView imgvCircle1;
	private ImageView imgvCircle2;
	private ImageView imgvCircle3;
	private ImageView imgvCenter;
	private TextView txtvCenter;
	private LinearLayout mNameLayout;       // 按键名称图层
	private RelativeLayout  mControlLayout; // 控制图层
	
	private AnimSwitchView asvSwitch;
	
	// 三路尺寸缩放
	private float           mThreePathScale             = 0.732f;
	// 二路尺寸缩放
	private float           mTwoPathScale               = 0.848f;
	// 一路尺寸缩放
	private float           mOnePathScale               = 1.0f;
	
	/**
	 * Alpha levels: 1.0 for on circles and for the slider when all paths agree, 0.4 for off
	 * circles and for the slider in a mixed state. SF_VIEW_ALPHA is the color filter used for off
	 * circles below Honeycomb.
	 */
	private static final float SF_VIEW_FLOAT_NO_ALPHA 	= 1.0f;
	private static final float SF_VIEW_FLOAT_ALPHA    	= 0.4f; 
	private static final int SF_VIEW_ALPHA				= 0x40000000;
	
	/**
	 * Starts as 1 dp and getExtraData converts it to pixels, e.g. density 3.0 gives round(3.0) = 3
	 * px.
	 */
	private int mStrokeSize                             = 1;                // 描边宽度
	private int main_color                              = 0xff28aae4;       // 主色
	/**
	 * Center text sizes in dip; the smaller size is used only for English all-on/all-off text on a
	 * switch that is not single.
	 */
	private int normalTxtSize                           = 48;               // 普通字体
	private int allCtrlEnTxtSize 						= 24;               // （全控）英文字体
	
	/**
	 * When false, UE_INFO_MODIFY events do not re-read device state. clickSendCmdEvent clears it;
	 * mRefreshUiRunner and onResume set it back to true.
	 */
	private boolean mRefreshSign;										    // 可刷新数据标识
	/**
	 * Screen height times the center layout scale, set by setCenterParams; setCenterImgLayout
	 * reads it, so setCenterParams must run first.
	 */
	private int     mDefCenterCircleSize;                                   // 默认中央区圆环尺寸

	// 开关状态
	private boolean path1, path2, path3;
	/**
	 * Request code for the rename screen; onActivityResult reloads only for this code with
	 * RESULT_OK.
	 */
	private static final int mRequestCode = 100;
	private static final int SF_REFRESH_EFECT_TIME = 10000;
	
	
	/**
	 * Runs on the main thread's looper, so the runner can touch views directly.
	 */
	private Handler mEffectRefreshHandler               = new Handler();
	private Runnable mRefreshUiRunner                   = new Runnable() {
        @Override
        public void run() {
            // 10S后可刷新数据标识恢复为可刷新
            mRefreshSign = true;
            // When the page is visible, replays an info-modify event so the now-enabled refresh
            // pulls the latest device state at once.
            if (isPageVisible) {
                CallbackHandler(CLib.UE_INFO_MODIFY, handle, 0);
            }
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		soundUtls = new SoundUtls();
		soundUtls.initNormalSoundPool(this);
		soundUtls.setSoundAndViabrate(true, false);
		getExtraData();

        // Device data must exist before the layout is set, because initSubView and the refresh
        // methods dereference rfSwitchStat; without it the page shows an offline toast and closes.
        if (!refreshData()) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            finish();
			return;
		} else {
		    setContentView(R.layout.activity_rf_ml_switch_panel);
        }

        // Group mode shows the group title and gets no more menu. Otherwise the title is the WuDev
        // name, falling back to the object name when that is empty.
        if (!MyUtils.isArrayEmpty(mGroupHandles)) {
            setTitleVisibility(true);
            setTitle(mGroupTitle);
		} else {
			setTitle(getString(R.string.rf_dhx_page_title));
            if (null != slave) {
                String strName = WuDev.getWuDevName(slave);
                if (TextUtils.isEmpty(strName)) {
                    setTitle(slave.getObjName());
                } else {
                    setTitle(strName); // 设置标题
                }
            }
			// 不支持定时时，添加更多按钮
			if (null != rfSwitchStat && !rfSwitchStat.support_time) {
				// The more menu, holding device info, is added only outside group mode and only
				// when the switch has no timer support.
				initMoreMenu();
			}
		}
	}

	
	private void getExtraData() {
		// Without this extra the handle is 0, and refreshData then decides whether the page can
		// open.
		handle = getIntent().getIntExtra("handle", 0);
		// 1像素的描边大小
        mStrokeSize = Math.round(mStrokeSize * getResources().getDisplayMetrics().density);
	}

	private boolean refreshData() {
		slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
		if(null != slave)
		{
			dev = slave.dev_info;
			if (slave.rfdev != null && slave.rfdev.dev_priv_data instanceof RFSwitchStat) {
				rfSwitchStat = (RFSwitchStat) slave.rfdev.dev_priv_data;
			}
		}
		
		if(rfSwitchStat != null)
		{
			path1 = rfSwitchStat.getSwitchStat(0);
			path2 = rfSwitchStat.getSwitchStat(1);
			path3 = rfSwitchStat.getSwitchStat(2);
			// A single switch mirrors path 1 into all three fields, so refreshCenterText sees only
			// all-on or all-off.
			if (rfSwitchStat.isSingleSwitch()) {
               path3 = path2 = path1;
           }
		}

		// True whenever rfSwitchStat is set, including a value kept from an earlier call.
		return !(rfSwitchStat == null);
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		
		viewContenerSwitch1 = findViewById(R.id.rel_ml_content1);
		viewContenerSwitch2 = findViewById(R.id.rel_ml_content2);
		viewContenerSwitch3 = findViewById(R.id.rel_ml_content3);
		
		tvSwitch1 = (TextView) findViewById(R.id.txtv_ml_switch1);
		tvSwitch2 = (TextView) findViewById(R.id.txtv_ml_switch2);
		tvSwitch3 = (TextView) findViewById(R.id.txtv_ml_switch3);
		
		tvSwitch1Name = (TextView) findViewById(R.id.txtv_ml_switch1_name);
		tvSwitch2Name = (TextView) findViewById(R.id.txtv_ml_switch2_name);
		tvSwitch3Name = (TextView) findViewById(R.id.txtv_ml_switch3_name);
		
		btnName = (ImageButton) findViewById(R.id.img_ml_switch2_editname);
		
		imgvCircle1 = (ImageView) findViewById(R.id.imgv_ml_switch_circle1);
		imgvCircle2 = (ImageView) findViewById(R.id.imgv_ml_switch_circle2);
		imgvCircle3 = (ImageView) findViewById(R.id.imgv_ml_switch_circle3);
		imgvCenter  = (ImageView) findViewById(R.id.imgv_ml_switch_center);
		mNameLayout = (LinearLayout) findViewById(R.id.rel_mldhx_nameLayout);
		mControlLayout = (RelativeLayout) findViewById(R.id.rl_ml_switch_show);
		txtvCenter  = (TextView) findViewById(R.id.txtv_ml_switch_center);
        asvSwitch   = (AnimSwitchView) findViewById(R.id.asv_ml_switch);

		// 按键设置选择器
		setSwitchSelector(tvSwitch1);
		// Each path button gets a stroked-circle background whose look follows its selected state,
		// set by refreshUI.
		setSwitchSelector(tvSwitch2);
		setSwitchSelector(tvSwitch3);

		setSubViewOnClickListener(tvSwitch1);
		setSubViewOnClickListener(tvSwitch2);
		setSubViewOnClickListener(tvSwitch3);
		setSubViewOnClickListener(btnName);
		// 开关初始化
		asvSwitch.setmLeftIc(getResources().getDrawable(R.drawable.rf_sf_switch_off));
        asvSwitch.setmRightIc(getResources().getDrawable(R.drawable.rf_sf_switch_on));
        asvSwitch.setmCenterDesc(getString(R.string.rf_dhx_switch_slide_on), getString(R.string.rf_dhx_switch_slide_off));
        // Sliding sets all three paths to the new state, sends one all-control command to the
        // handle or the group, opens the 10-second refresh-suppression window and redraws.
        asvSwitch.setSwitchStatusChangeListener(new AnimSwitchView.SwitchStatusChange() {
            @Override
            public void onSwitchStatusChangeListener(final AnimSwitchView view, final boolean isOn) {
                path1 = path2 = path3 = isOn;
                if (MyUtils.isArrayEmpty(mGroupHandles)) {
                    rfSwitchStat.sendAllCtrlCmd(isOn, handle);
                } else {
                    rfSwitchStat.sendAllCtrlCmd(isOn, mGroupHandles);
                }
                
                clickSendCmdEvent();
                refreshUI();
            }
        });
		// 不同路数显示不同的图片
		float scale = mThreePathScale;
		// Scale by path count: 1 path gives 0.848 and hides all three per-path containers, leaving
		// the center and slider; 2 paths gives 1.0 and hides the third; anything else gives 0.732.
		if(rfSwitchStat.group_num == 1)
		{
			scale = mTwoPathScale;
			viewContenerSwitch3.setVisibility(View.GONE);
			viewContenerSwitch2.setVisibility(View.GONE);
			viewContenerSwitch1.setVisibility(View.GONE);
			
			imgvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1);
		}
		else if(rfSwitchStat.group_num == 2)
		{
			scale = mOnePathScale;
		    viewContenerSwitch3.setVisibility(View.GONE);
			imgvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1);
			imgvCircle2.setImageResource(R.drawable.rf_sf_panel_circle2);
		}
		else
		{
			imgvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1);
			imgvCircle2.setImageResource(R.drawable.rf_sf_panel_circle2);
			imgvCircle3.setImageResource(R.drawable.rf_sf_panel_circle3);
		}
		
		// Order matters: setCenterParams computes mDefCenterCircleSize, which the next call
		// scales. E.g. a screen height of 1920 with no timer gives (int)(1920 × 0.4875) = 936, and
		// three paths give (int)(936 × 0.732) = 685 px.
		setCenterParams();
		setCenterImgLayout(imgvCenter, scale);

	}

	private void setCenterParams() {
	    // Timer support shrinks the center area, e.g. 1920 × 0.4375 = 840 instead of 936, and
	    // anchors the slider to the top instead of the vertical center.
	    float centerLayoutScale = 0.4875f;
        if (rfSwitchStat.support_time) {
            centerLayoutScale = 0.4375f;
        }
	    
	    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) asvSwitch.getLayoutParams();
	    if (rfSwitchStat.support_time) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        asvSwitch.setLayoutParams(lp);
	    
	    mDefCenterCircleSize = (int) (ScreenUtil.getScreenHeight() * centerLayoutScale);
	    // The control layout height and all three circle images get the same square size, so the
	    // circles overlap exactly.
	    LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) mControlLayout.getLayoutParams();
	    linearLayoutParams.height = (int) (ScreenUtil.getScreenHeight() * centerLayoutScale);
	    mControlLayout.setLayoutParams(linearLayoutParams);
	    
	    RelativeLayout.LayoutParams rfLayoutParams = (RelativeLayout.LayoutParams) imgvCircle1.getLayoutParams();
	    rfLayoutParams.width = (int) (ScreenUtil.getScreenHeight() * centerLayoutScale);
        rfLayoutParams.height = (int) (ScreenUtil.getScreenHeight() * centerLayoutScale);
	    imgvCircle1.setLayoutParams(rfLayoutParams);
	    
	    RelativeLayout.LayoutParams rfLayoutParams_2 = (RelativeLayout.LayoutParams) imgvCircle2.getLayoutParams();
	    rfLayoutParams_2.width = (int) (ScreenUtil.getScreenHeight() * centerLayoutScale);
        rfLayoutParams_2.height = (int) (ScreenUtil.getScreenHeight() * centerLayoutScale);
	    imgvCircle2.setLayoutParams(rfLayoutParams_2);
	    
	    RelativeLayout.LayoutParams rfLayoutParams_3 = (RelativeLayout.LayoutParams) imgvCircle3.getLayoutParams();
	    rfLayoutParams_3.width = (int) (ScreenUtil.getScreenHeight() * centerLayoutScale);
        rfLayoutParams_3.height = (int) (ScreenUtil.getScreenHeight() * centerLayoutScale);
	    imgvCircle3.setLayoutParams(rfLayoutParams_3);
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		
		// Returns early when AppTimerManager.clickInTime(300) is true, so such clicks never reach
		// onClickView.
		if(AppTimerManager.clickInTime(300))
		{
			return;			
		}
		
		onClickView(v);
	}
	
	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables refresh on return to the page; a runner still pending will later set the flag
		// again and replay an event, which is harmless.
		mRefreshSign = true;
		if(refreshData())
		{
			refreshUI();
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the pending runner so it cannot call CallbackHandler after the activity is
		// destroyed.
		mEffectRefreshHandler.removeCallbacks(mRefreshUiRunner);
		if(soundUtls != null)
		{
			soundUtls.release();
		}
		
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		
		if(event == CLib.UE_INFO_MODIFY)
        {
			// During the suppression window the local path state is kept, but checkStatus still
			// runs for every info-modify event.
			if (mRefreshSign) {
                if(refreshData()) {
                    refreshUI();
                }
            }
			
			checkStatus(event, obj_handle, dev);
        }
	}

	
	private void onClickView(View v) {
		int type = 2;//路线从0开始
		boolean state = path3;
		
		// Each path button flips its own local state and sends it with the zero-based path index;
		// the defaults above are overwritten in every branch that sends.
		if(v == this.tvSwitch1)
		{
			path1 = !path1;
			state = path1;
			type = 0;
		}
		else if(v == this.tvSwitch2)
		{
            path2 = !path2;
            state = path2;
			type = 1;
		}
		else if(v == this.tvSwitch3)
		{
			path3 = !path3;
            state = path3;
			type = 2;	
		}
		else {
		    // Any other clicked view, here the edit-name button, opens the rename screen only
		    // outside group mode; in group mode the click is ignored.
		    if (!MyUtils.isArrayEmpty(mGroupHandles)) {
		        return;
            }
		    
			Intent toEditIntent = new Intent(MlSwitchCtrlPanelActivity.this, MlRenameActivity.class);
			toEditIntent.putExtra("handle", handle);
			startActivityForResult(toEditIntent, mRequestCode);
			return;
		}

		// The suppression window opens before the command is sent, so a quick device report cannot
		// undo the optimistic toggle.
		clickSendCmdEvent();
		if (MyUtils.isArrayEmpty(mGroupHandles)) {
		    rfSwitchStat.sendCtrlCmd(type, state, handle);
        } else {
            rfSwitchStat.sendCtrlCmd(type, state, mGroupHandles);
        }
		refreshUI();
		
	}

	private void refreshUI() {
		refreshCenterText();

		// The selected state picks the activated background and text color built in
		// setSwitchSelector.
		tvSwitch1.setSelected(path1);
		tvSwitch2.setSelected(path2);
		tvSwitch3.setSelected(path3);
		setRoadName(tvSwitch1Name, 0, path1);
		setRoadName(tvSwitch2Name, 1, path2);
        setRoadName(tvSwitch3Name, 2, path3);
		
		// Without name support, names and the edit button are hidden, the name layout takes weight
		// 1 centered, and the slider gets an extra ALIGN_PARENT_BOTTOM rule added to the rule from
		// setCenterParams.
		if (rfSwitchStat != null && rfSwitchStat.support_name_set) {
		    tvSwitch1Name.setVisibility(View.VISIBLE);
		    tvSwitch2Name.setVisibility(View.VISIBLE);
		    tvSwitch3Name.setVisibility(View.VISIBLE);
		    btnName.setVisibility(View.VISIBLE);
        } else {
            tvSwitch1Name.setVisibility(View.GONE);
            tvSwitch2Name.setVisibility(View.GONE);
            tvSwitch3Name.setVisibility(View.GONE);
		    btnName.setVisibility(View.GONE);
		    // 修改名称图层高度
		    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mNameLayout.getLayoutParams();
		    lp.weight = 1f;
		    lp.gravity = Gravity.CENTER;
			mNameLayout.setLayoutParams(lp);
			
			// 修改asvSwitch
			RelativeLayout.LayoutParams asvLp = (RelativeLayout.LayoutParams) asvSwitch.getLayoutParams();
			asvLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			asvSwitch.setLayoutParams(asvLp);
        }
		// On circles stay opaque, off circles are dimmed to 0.4 alpha.
		setImageViewStatus(path1, imgvCircle1);
        setImageViewStatus(path2, imgvCircle2);
        setImageViewStatus(path3, imgvCircle3);
	}
	
	private void setRoadName(TextView btn, int index, boolean selected) {
	    // Selected names are opaque white, unselected ones half-transparent white.
	    if (selected) {
	        btn.setTextColor(0xffffffff);
        } else {
            btn.setTextColor(0x80ffffff);
        }
	    
		// With no key data, every path shows the placeholder nickname.
		if(rfSwitchStat.keys == null || rfSwitchStat.keys.length <= 0 ) {
            btn.setText(getResources().getString(R.string.no_user_nickname));
            return;
        }
		
		// A key shows its name only when valid equals 1 and the name is non-empty; any non-empty
		// keys array must have an entry for index 0 to 2.
		if(rfSwitchStat.keys[index].valid != 1 || TextUtils.isEmpty(rfSwitchStat.keys[index].name)) {
            btn.setText(getResources().getString(R.string.no_user_nickname));
        } else {
            String name = rfSwitchStat.keys[index].name;
            // Names over four characters wrap after the fourth, e.g. "Kitchen" becomes "Kitc" and
            // "hen" on two lines.
            if (name.length() > 4) {
                btn.setText(name.substring(0, 4) + "\n" + name.substring(4, name.length()));
            } else {
                btn.setText(rfSwitchStat.keys[index].name);
            }
        }
	}
	
	
	private void refreshCenterText() {
	    int txtSize = normalTxtSize;
		String centerTxt = null;
		// 双路全控项
		if (rfSwitchStat.group_num == 2) {
            if (path1 && path2) {
                setViewAlpha(asvSwitch,SF_VIEW_FLOAT_NO_ALPHA);
                centerTxt = getString(R.string.rf_dhx_switch_all_on);
                if (ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_EN)) {
                    if (!rfSwitchStat.isSingleSwitch()) {
                        txtSize = allCtrlEnTxtSize;
                    }
                }
                asvSwitch.immeSwitch(true);
            } else if (!path1 && !path2) {
                setViewAlpha(asvSwitch,SF_VIEW_FLOAT_NO_ALPHA);
                centerTxt = getString(R.string.rf_dhx_switch_all_off);
                if (ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_EN)) {
                    if (!rfSwitchStat.isSingleSwitch()) {
                        txtSize = allCtrlEnTxtSize;
                    }
                }
                asvSwitch.immeSwitch(false);
            } else {
                setViewAlpha(asvSwitch,SF_VIEW_FLOAT_ALPHA);
                // In the mixed two-path case exactly one path is on, so the text is "1" or "2".
                centerTxt = path1 ? "1" : null;
                if (path2) {
                    centerTxt = "2";
                }   
            }
        } else { // 三路或1路
            if (path1 && path2 && path3) {
                setViewAlpha(asvSwitch,SF_VIEW_FLOAT_NO_ALPHA);
                // A single switch shows a plain on/off title instead of the all-on text.
                if (rfSwitchStat.isSingleSwitch()) {
                    centerTxt = getString(R.string.guard_title_on);

                } else {
                    centerTxt = getString(R.string.rf_dhx_switch_all_on);
                    if (ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_EN)) {
                        if (!rfSwitchStat.isSingleSwitch()) {
                            txtSize = allCtrlEnTxtSize;
                        }
                    }
                }
                asvSwitch.immeSwitch(true);
            } else if (!path1 && !path2 && !path3) {
                setViewAlpha(asvSwitch,SF_VIEW_FLOAT_NO_ALPHA);
                if (rfSwitchStat.isSingleSwitch()) {
                    centerTxt = getString(R.string.guard_title_off);
                } else {
                    centerTxt = getString(R.string.rf_dhx_switch_all_off);
                    if (ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_EN)) {
                        if (!rfSwitchStat.isSingleSwitch()) {
                            txtSize = allCtrlEnTxtSize;
                        }
                    }
                }
                asvSwitch.immeSwitch(false);
            } else {
                setViewAlpha(asvSwitch,SF_VIEW_FLOAT_ALPHA);
                // Mixed text lists the on paths joined by " | ", e.g. paths 1 and 3 on gives "1 |
                // 3", paths 2 and 3 on gives "2 | 3".
                centerTxt = path1 ? "1" : null;
                if (path2) {
                    if (centerTxt == null) {
                        centerTxt = "2";
                    } else {
                        centerTxt += " | 2";
                    }
                }
                
                if (path3) {
                    if (centerTxt == null) {
                        centerTxt = "3";
                    } else {
                        centerTxt += " | 3";
                    }
                }
            }
        }
		// centerTxt is never null here: every branch sets it, and each mixed case has at least one
		// path on.
		txtvCenter.setTextSize(TypedValue.COMPLEX_UNIT_DIP, txtSize);
		setCenterTextColor(txtvCenter, centerTxt);
	}
	
	@SuppressLint("NewApi")
    private void setViewAlpha(View view ,float alpha){
        // View.setAlpha needs API 11; on older versions the slider keeps its alpha.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            view.setAlpha(alpha);
        }
	}
	
	/**
	 * 居中圆圈尺寸适配
	 */
	private void setCenterImgLayout(ImageView imgv, float scale) {
	    // Scales the base circle size by the path-count factor, e.g. (int)(936 × 0.848) = 793 px
	    // for a one-path switch.
	    int suitableSize = (int) (mDefCenterCircleSize * scale);
	    ViewGroup.LayoutParams lp = imgv.getLayoutParams();
	    lp.width = suitableSize;
	    lp.height = suitableSize;
	    imgv.setLayoutParams(lp);
	}
	
	/**
	 * 各个按键选择器
	 */
	private void setSwitchSelector(TextView tex) {
	    // ARGB colors: the default and normal states are half-transparent white, activated is
	    // opaque white, and pressed text is a dark translucent tone.
	    int def           = 0x80ffffff;
		int paint_s       = 0xffffffff; // 激活状态
		int paint_n       = 0x80ffffff; // 默认bg状态
		int paint_p       = 0x50000000; // pressed状态
		
		// 设置背景为圆圈选择器
		StateListDrawable stateListDrawable = ViewUtils.buildStateListDrawable(
		        // 默认状态
		        ViewUtils.buildShapeStrokeCircleDrawable(def, def, mStrokeSize), 
		        // 激活状态
		        ViewUtils.buildShapeStrokeCircleDrawable(paint_s, paint_s, mStrokeSize),
		        // pressed状态
		        ViewUtils.buildShapeStrokeCircleDrawable(paint_n, paint_n, mStrokeSize),
		        // enable状态
		        ViewUtils.buildShapeStrokeCircleDrawable(paint_n, 0, mStrokeSize));
		// setBackgroundDrawable is used instead of setBackground, which needs API 16.
		tex.setBackgroundDrawable(stateListDrawable);
		tex.setTextColor(ViewUtils.buildColorStateListDrawable(def, main_color, paint_p, paint_n));
	}
	
	private void setCenterTextColor(TextView tv, String value) {
		// Only the first "|" is dimmed, so in "1 | 2 | 3" the second separator keeps the normal
		// color.
		if (value.contains("|")) {
			SpannableString spanColorString = new SpannableString(value);
			int index = value.indexOf("|");
			spanColorString.setSpan(new ForegroundColorSpan(0x80ffffff), index, index + 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.setText(spanColorString);
		} else {
			tv.setText(value);
		}
	}
	@SuppressLint("NewApi")
    private void setImageViewStatus(boolean aBoolean, ImageView imgview) {
		if (aBoolean) {
			// Below Honeycomb, dimming is done with a color filter rather than view alpha.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				imgview.clearColorFilter();
			} else {
				imgview.setAlpha(SF_VIEW_FLOAT_NO_ALPHA);
			}
		} else {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				imgview.setColorFilter(SF_VIEW_ALPHA);
			} else {
				imgview.setAlpha(SF_VIEW_FLOAT_ALPHA);
			}
		}
	}
	
	protected void clickSendCmdEvent() {
        // Removing before posting restarts the timer, so repeated taps keep refresh suppressed
        // until 10 seconds after the last command.
        mRefreshSign = false;
        mEffectRefreshHandler.removeCallbacks(mRefreshUiRunner);
        mEffectRefreshHandler.postDelayed(mRefreshUiRunner, SF_REFRESH_EFECT_TIME);
    }
	
	private void initMoreMenu() {
        addTitleButton(R.drawable.com_title_btn_more,new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                PopMenu pm = new PopMenu(MlSwitchCtrlPanelActivity.this); 
                pm.addItem(new PopMenuItem(R.drawable.more_menu_dev_info, getString(R.string.dev_info_title)));
                pm.setOnItemClickListener(new PopMenuItemClickListener() {

                    @Override
                    public void onItemClick(String item) {
                        // The chosen item is matched by its display text, which must equal the
                        // string used to build the menu.
                        if(getString(R.string.dev_info_title).equals(item)) {
                            if(null != slave) {
                                UIHelper.showSlaveInfoPage(MlSwitchCtrlPanelActivity.this, slave);
                            }
                        }
                    }
                });
                
                pm.show(arg0);
            }
        });
    }
	
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        // After a successful rename, state is reloaded so the new key names appear.
        if (mRequestCode == arg0 && Activity.RESULT_OK == arg1) {
            refreshData();
            refreshUI();
        }
        super.onActivityResult(arg0, arg1, arg2);
    }
}
