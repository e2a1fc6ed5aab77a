/*
 * Shows the control panel for an RF switch device with up to three paths and keeps the
 * path1..path3 flags in step with the device. onCreate resolves the device from the intent
 * "handle" through refreshData and finishes when no RFSwitchStat is found. initSubView wires three
 * per-path toggle buttons and a slide switch that commands all paths at once. Each local command
 * sets the flags itself and opens a timed window, through clickSendCmdEvent, in which
 * UE_INFO_MODIFY callbacks do not overwrite them; mRefreshUiRunner closes that window. refreshUI
 * then maps the flags onto button selection, circle dimming and the center text.
 */
package com.galmevo.rf.sfswitch;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFSwitchStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.popmenu.PopMenu;
import com.ixnezo.view.popmenu.PopMenuItem;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.magnetic.AnimSwitchView;

public class SFSwitchCtrlPanelActivity extends BaseActivity {
	/**
	 * Color filter put on the circle of a path that is off, used only below API 11 where setAlpha
	 * is not called.
	 */
	private static final int SF_VIEW_ALPHA = 0x40000000;
	/**
	 * Milliseconds, as passed to postDelayed in clickSendCmdEvent.
	 */
	private static final int SF_REFRESH_EFECT_TIME = 10000;//下发命令后，在此时间内认为设备状态与下发的一致
	private static final float SF_VIEW_FLOAT_NO_ALPHA = 1.0f;
	/**
	 * Alpha of the slide switch while the paths are in mixed states, so the all-paths control
	 * looks inactive.
	 */
	private static final float SF_VIEW_FLOAT_ALPHA = 0.4f;
	private int handle;	
	private Slave slave;	
	private DevInfo dev;	
	private RFSwitchStat rfSwitchStat;	

	/**
	 * Local view of each path's on state: refreshData overwrites these from the device, and clicks
	 * and the slide switch flip them before the device confirms.
	 */
	private boolean path1;
	private boolean path2;
	private boolean path3;

	private View viewContenerSwitch1;
	private View viewContenerSwitch2;
	private View viewContenerSwitch3;
	private TextView tvSwitch1;
	private TextView tvSwitch2;
	private TextView tvSwitch3;
	private ImageView imgvCircle1;
	private ImageView imgvCircle2;
	private ImageView imgvCircle3;
	private ImageView imgvCenter;
	private AnimSwitchView asvSwitch;
	private TextView txtvCenter;


	/**
	 * Held in dp until getExtraData turns it into pixels; the scale fields below multiply it. For
	 * example, 300 dp at density 2 gives 600 px, and 0.732 of that is 439 px.
	 */
	private int mDefCenterCircleSize = 300;
	private float mThreePathScale = 0.732f;
	private float mTwoPathScale = 0.848f;
	private float mOnePathScale = 1.0f;

	private int mStrokeSize = 1;//描边线条尺寸
	private int main_color = 0xFF28AAE4;
	
	private int normalTxtSize = 48;//默认的文字size
	private int allCtrlEnTxtSize = 24;//全控的情况下，英文较长，缩小一下字体，免得显示不全
	
	private SoundUtls soundUtls;

	private PopMenu mMenu;



	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	

		//init the Soundpool   
		soundUtls = new SoundUtls();   
		soundUtls.initNormalSoundPool(this);
		soundUtls.setSoundAndViabrate(true, false);//关闭震动，默认有震动
		getExtraData();		
		boolean hasData = refreshData();
		if (!hasData) {
			AlertToast.showAlert(SFSwitchCtrlPanelActivity.this, getString(R.string.sys_dev_offline));
			finish();
			return;
		}

		setContentView(R.layout.activity_rf_sf_switch_panel);
		
		//设置标题
		if(slave != null)
			setTitle(slave.getObjName());
		else
			setTitle(getString(R.string.rf_dhx_page_title));

		initMoreMenu();
	}

	/**
	 * Ends the command window started by clickSendCmdEvent. When the page is hidden it only sets
	 * the flag, so the next UE_INFO_MODIFY or onResume does the refresh.
	 */
	private Runnable mRefreshUiRunner = new Runnable() {

		@Override
		public void run() {
			mRefreshSign = true;
			if(isPageVisible) {
				CallbackHandler(CLib.UE_INFO_MODIFY, handle, 0);
			}
		}
	};
	/**
	 * False while a sent command is still within SF_REFRESH_EFECT_TIME.
	 */
	private boolean mRefreshSign;//刷新显示标志,

	private void getExtraData() {
		Intent intent = getIntent();
		handle = intent.getIntExtra("handle", 0);

		// Converts the dp values to pixels in place, so calling this a second time would scale
		// them twice.
		mDefCenterCircleSize = Math.round(mDefCenterCircleSize*getResources().getDisplayMetrics().density);
		mStrokeSize = Math.round(mStrokeSize*getResources().getDisplayMetrics().density);
	}

	/**
	 * Reads the slave for handle and copies the device's path states into path1..path3. Returns
	 * whether an RFSwitchStat is held, which onCreate uses to decide if the page can open.
	 */
	private boolean refreshData() {
		slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
		if(slave != null) {
			dev = slave.dev_info;
			if(slave.rfdev != null && slave.rfdev.dev_priv_data instanceof RFSwitchStat)
				rfSwitchStat = (RFSwitchStat) slave.rfdev.dev_priv_data;
		}

		if(rfSwitchStat != null) {
			path1 = rfSwitchStat.getSwitchStat(0);
			path2 = rfSwitchStat.getSwitchStat(1);
			path3 = rfSwitchStat.getSwitchStat(2);
			if(rfSwitchStat.isSingleSwitch())// 单路的话，其余各路的状态跟第一路同步
				path2 = path3 = path1;
		}

		return rfSwitchStat != null ? true : false;
	}	

	@Override
	protected void initSubView() {
		super.initSubView();

		viewContenerSwitch1 = findViewById(R.id.rel_sf_content1);
		viewContenerSwitch2 = findViewById(R.id.rel_sf_content2);
		viewContenerSwitch3 = findViewById(R.id.rel_sf_content3);
		tvSwitch1 = (TextView)findViewById(R.id.txtv_sf_switch1);
		tvSwitch2 = (TextView)findViewById(R.id.txtv_sf_switch2);
		tvSwitch3 = (TextView)findViewById(R.id.txtv_sf_switch3);
		imgvCircle1 = (ImageView)findViewById(R.id.imgv_switch_circle1);
		imgvCircle2 = (ImageView)findViewById(R.id.imgv_switch_circle2);
		imgvCircle3 = (ImageView)findViewById(R.id.imgv_switch_circle3);
		imgvCenter = (ImageView)findViewById(R.id.imgv_switch_center);
		txtvCenter = (TextView)findViewById(R.id.txtv_switch_center);
		asvSwitch = (AnimSwitchView)findViewById(R.id.asv_sf_switch);
		setSwitchSelector(tvSwitch1);
		setSwitchSelector(tvSwitch2);
		setSwitchSelector(tvSwitch3);
		//设置监听
		setSubViewOnClickListener(tvSwitch1);
		setSubViewOnClickListener(tvSwitch2);
		setSubViewOnClickListener(tvSwitch3);

		asvSwitch.setmLeftIc(getResources().getDrawable(R.drawable.rf_sf_switch_off));
		asvSwitch.setmRightIc(getResources().getDrawable(R.drawable.rf_sf_switch_on));
		asvSwitch.setmCenterDesc(getString(R.string.rf_dhx_switch_slide_on), getString(R.string.rf_dhx_switch_slide_off));
		asvSwitch.setSwitchStatusChangeListener(new AnimSwitchView.SwitchStatusChange() {
			@Override
			public void onSwitchStatusChangeListener(AnimSwitchView v, boolean on) {
				path1 = path2 = path3 = on;//全控的话，直接通知刷新UI
				rfSwitchStat.sendAllCtrlCmd(on, handle);
				clickSendCmdEvent();
				refreshUI();
			}
		});

		//设定资源图片
		float centerImgScale = mThreePathScale;
		// With one group, all three per-path containers are hidden and only the slide switch
		// controls the device. The scale picks the center circle size: one group 0.848, two groups
		// 1.0, otherwise 0.732.
		if(rfSwitchStat.group_num == 1) {
			centerImgScale = mTwoPathScale;
			viewContenerSwitch3.setVisibility(View.GONE);
			viewContenerSwitch2.setVisibility(View.GONE);
			viewContenerSwitch1.setVisibility(View.GONE);
			imgvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1);
		}
		else if(rfSwitchStat.group_num == 2) {
			centerImgScale = mOnePathScale;
			viewContenerSwitch3.setVisibility(View.GONE);
			imgvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1);
			imgvCircle2.setImageResource(R.drawable.rf_sf_panel_circle2);
		}
		else {
			imgvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1);
			imgvCircle2.setImageResource(R.drawable.rf_sf_panel_circle2);
			imgvCircle3.setImageResource(R.drawable.rf_sf_panel_circle3);
		}

		// Dereferences rfSwitchStat above, so it relies on onCreate having passed the refreshData
		// check.
		setCenterImgLayout(imgvCenter, centerImgScale);



	}

	/**
	 * A click that AppTimerManager.clickInTime(300L) reports as too soon after the last one is
	 * dropped before any command is sent.
	 */
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		if(AppTimerManager.clickInTime(300L))
			return;

		onClickView(v);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Forces refreshes back on, ending any pending command window early so that the device's
		// real state is shown on return.
		mRefreshSign = true;
		if(refreshData()) {
			refreshUI();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if(null != soundUtls){
			soundUtls.release();
		}
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		if(event == CLib.UE_INFO_MODIFY) {
			if(mRefreshSign && refreshData()) {
				refreshUI();
			}
			// Runs on every UE_INFO_MODIFY, even when the flags were not refreshed.
			checkStatus(event, obj_handle, dev);
		}

	}


	/**
	 * Any view other than tvSwitch1 or tvSwitch2 falls into the path3 branch. The initial stat
	 * value is always replaced by one of the branches.
	 */
	private void onClickView(View v) {
		int group_id = 0;
		boolean stat = path3;
		if(v == tvSwitch1){
			path1 = !path1;
			stat = path1;
			group_id = 0;
		}else if(v == tvSwitch2){
			stat = path2 = !path2;
			group_id = 1;
		}else{
			stat = path3 = !path3;
			group_id = 2;
		}

		// Clears mRefreshSign before sending, so a UE_INFO_MODIFY that arrives within the window
		// cannot revert the toggle shown here.
		clickSendCmdEvent();
		rfSwitchStat.sendCtrlCmd(group_id, stat, handle);
		refreshUI();
	}	

	private void refreshUI() {
		refreshCenterText();

		tvSwitch1.setSelected(path1);
		tvSwitch2.setSelected(path2);
		tvSwitch3.setSelected(path3);

		setImageViewStatus(path1, imgvCircle1);
		setImageViewStatus(path2, imgvCircle2);
		setImageViewStatus(path3, imgvCircle3);
	}
	/**
	 * Chooses the center text and the slide switch state. All on or all off shows the all-on or
	 * all-off text and snaps the switch to match; mixed states list the paths that are on. For
	 * example, path1 on, path2 off, path3 on builds "1" and then "1 | 3". In the mixed branch at
	 * least one path is on, so centerText is never null there.
	 */
	private void refreshCenterText() {
		String centerText ;
		int centerTextSize = normalTxtSize;
		if(rfSwitchStat.group_num == 2) {//两路同步的,判断比较简单
			if(path1 && path2) {
				//显示全开
				setViewAlpha(asvSwitch, SF_VIEW_FLOAT_NO_ALPHA);
				centerText = getString(R.string.rf_dhx_switch_all_on);
				// English all-on and all-off labels are long, so multi-path devices drop from 48
				// to 24 dip.
				if(ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_EN) && !rfSwitchStat.isSingleSwitch())
					centerTextSize = allCtrlEnTxtSize;

				asvSwitch.immeSwitch(true);
			}
			else if(!path1 && !path2) {
				//显示全关
				setViewAlpha(asvSwitch, SF_VIEW_FLOAT_NO_ALPHA);
				centerText = getString(R.string.rf_dhx_switch_all_off);
				if(ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_EN) && !rfSwitchStat.isSingleSwitch())
					centerTextSize = allCtrlEnTxtSize;
				asvSwitch.immeSwitch(false);
			}
			else {
				setViewAlpha(asvSwitch, SF_VIEW_FLOAT_ALPHA);
				String circle1Str = null;
				String circle2Str = null;
				if(path1) {
					circle1Str = "1";
				}
				if(path2) {
					circle2Str = "2";
				}

				// With two groups, the mixed branch has exactly one path on, so the text is just
				// "1" or "2".
				centerText = circle1Str;
				if(circle2Str != null)
					centerText = circle2Str;
			}

		}
		else {
			if(path1 && path2 && path3) {
				//显示全开
				setViewAlpha(asvSwitch, SF_VIEW_FLOAT_NO_ALPHA);
				// A single switch shows plain on and off titles instead of the all-paths wording.
				if(rfSwitchStat.isSingleSwitch())
					centerText = getString(R.string.guard_title_on);
				else {
					centerText = getString(R.string.rf_dhx_switch_all_on);
					if(ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_EN) && !rfSwitchStat.isSingleSwitch())
						centerTextSize = allCtrlEnTxtSize;
				}
				asvSwitch.immeSwitch(true);
			}
			else if(!path1 && !path2 && !path3) {
				//显示全关
				setViewAlpha(asvSwitch, SF_VIEW_FLOAT_NO_ALPHA);
				if(rfSwitchStat.isSingleSwitch())
					centerText = getString(R.string.guard_title_off);
				else {
					centerText = getString(R.string.rf_dhx_switch_all_off);
					if(ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_EN) && !rfSwitchStat.isSingleSwitch())
						centerTextSize = allCtrlEnTxtSize;
				}
				asvSwitch.immeSwitch(false);
			}
			else {
				setViewAlpha(asvSwitch, SF_VIEW_FLOAT_ALPHA);
				String circle1Str = null;
				String circle2Str = null;
				String circle3Str = null;
				if(path1) {
					circle1Str = "1";
				}
				if(path2) {
					circle2Str = "2";
				}
				if(path3) {
					circle3Str = "3";
				}

				centerText = circle1Str;
				if(centerText != null) {
					if(circle2Str != null) {
						centerText  += " | 2";
					}
				}
				else if(circle2Str != null) {
					centerText = circle2Str;
				}

				if(centerText != null) {
					if(circle3Str != null) {
						centerText  += " | 3";
					}
				}
				else if(circle3Str != null) {
					centerText = circle3Str;
				}


			}
		}

		//设置字体、颜色
		txtvCenter.setTextSize(TypedValue.COMPLEX_UNIT_DIP, centerTextSize);
		setCenterTextColor(txtvCenter, centerText);
	}

	/**
	 * Does nothing below API 11, where View.setAlpha does not exist.
	 */
	@SuppressLint("NewApi")
	private void setViewAlpha(View v, float alpha) {
		if(Build.VERSION.SDK_INT >= 11)
			v.setAlpha(alpha);
	}

	/**
	 * layoutW comes in as a scale factor and is multiplied by the pixel size, truncated, and used
	 * for both width and height so the circle stays square.
	 */
	private void setCenterImgLayout(ImageView imgv, float layoutW) {
		layoutW *= mDefCenterCircleSize;
		int wWidth = (int) layoutW;
		ViewGroup.LayoutParams param = imgv.getLayoutParams();
		param.width = wWidth;
		param.height = wWidth;
		imgv.setLayoutParams(param);
	}

	/**
	 * Gives each path button a circular stroked background whose look depends on the view state.
	 * Its text color changes with state too, so setSelected in refreshUI switches the whole
	 * button's style.
	 */
	private void setSwitchSelector(TextView tv) {

		Drawable enable = ViewUtils.buildShapeStrokeCircleDrawable(0x80FFFFFF, 0x80FFFFFF, mStrokeSize);
		Drawable presed = ViewUtils.buildShapeStrokeCircleDrawable(0xFFFFFFFF, 0xFFFFFFFF, mStrokeSize);
		Drawable selected = ViewUtils.buildShapeStrokeCircleDrawable(0x80FFFFFF, 0x80FFFFFF, mStrokeSize);
		Drawable defaul = ViewUtils.buildShapeStrokeCircleDrawable(0x80FFFFFF, 0x00000000, mStrokeSize);
		Drawable background = ViewUtils.buildStateListDrawable(enable, presed, selected, defaul);
		tv.setBackgroundDrawable(background);

		ColorStateList csl = ViewUtils.buildColorStateListDrawable(0x80FFFFFF, main_color, 0x50000000, 0x80FFFFFF);
		tv.setTextColor(csl);
	}

	/**
	 * Colors only the first "|" with a translucent white. For "1 | 2 | 3" that is index 2, and the
	 * second separator keeps the default color.
	 */
	private void setCenterTextColor(TextView tv, String centerText) {
		if(centerText.contains("|")) {
			SpannableString sp = new SpannableString(centerText);
			int splitIndex = centerText.indexOf("|");
			ForegroundColorSpan blackColor = new ForegroundColorSpan(0x80FFFFFF);
			sp.setSpan(blackColor, splitIndex, splitIndex + 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.setText(sp);
		}
		else {
			tv.setText(centerText);
		}
	}


	/**
	 * An on path is shown fully opaque and an off path is dimmed to 0.4, or gets the SF_VIEW_ALPHA
	 * filter below API 11.
	 */
	@SuppressLint("NewApi")
	private void setImageViewStatus(boolean status, ImageView imgv) {
		if(status) {
			if(Build.VERSION.SDK_INT < 11) {
				imgv.clearColorFilter();
			}
			else
				imgv.setAlpha(1.0f);
		}
		else {
			if(Build.VERSION.SDK_INT < 11) {
				imgv.setColorFilter(SF_VIEW_ALPHA);
			}
			else
				imgv.setAlpha(0.4f);
		}
	}	

	/**
	 * Removing the pending runner before posting restarts the window from the latest command;
	 * without this, an earlier command's runner would end the window too soon.
	 */
	protected void clickSendCmdEvent() {

		mRefreshSign = false;//点击事件时，不再显示刷新的UI,
		//启动定时开关
		mEffectRefreshHandler.removeCallbacks(mRefreshUiRunner);//一开始运行，怕有上次运行的UI start刷新UI
		mEffectRefreshHandler.postDelayed(mRefreshUiRunner, SF_REFRESH_EFECT_TIME);		
	}	

	/**
	 * Created with the no-argument constructor during activity construction, so mRefreshUiRunner
	 * runs on that thread's looper.
	 */
	private Handler mEffectRefreshHandler = new Handler();


	/**
	 * The menu is built on the first tap and reused afterwards. Its single item is matched by its
	 * title string.
	 */
	private void initMoreMenu() {
		super.addTitleButton(R.drawable.com_title_btn_more, new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(mMenu == null) {
					mMenu = new PopMenu(SFSwitchCtrlPanelActivity.this);
					mMenu.addItem(new PopMenuItem(R.drawable.more_menu_dev_info, getString(R.string.dev_info_title)));
					mMenu.setOnItemClickListener(new PopMenuItemClickListener() {

						@Override
						public void onItemClick(String title) {

							if(getString(R.string.dev_info_title).equals(title)) {
								if(slave != null)
									UIHelper.showSlaveInfoPage(SFSwitchCtrlPanelActivity.this, slave);
							}

						}

					});
				}
				mMenu.show(v);

			}

		});
	}
}
