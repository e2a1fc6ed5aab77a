/*
 * Edits the colour and brightness that a timer will apply and returns them to the caller. onCreate
 * loads r, g, b, l, action, cold and modeId from the intent extras and shows them on a
 * LightPanelView. Its listener writes every user change back into those fields. Both the title
 * back button and the system back key call saveResult before the base class runs, so the caller
 * gets RESULT_OK with the final values.
 */
package com.galmevo.ledelight;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class LedeTimerColorSetActivity extends BaseActivity {

	private LightPanelView lpView;
	
	/**
	 * Values returned as the result; action 1 is tied to panel modes 2 and 3, action 0 to mode 1.
	 */
	private int	r		= 0;	
	private int g		= 0;		
	private int b		= 0;		
	private int l		= 0;		
	private int cold	= 0;		
	private int action   = 0;		
	private int modeId	= 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		lpView = new LightPanelView(LedeTimerColorSetActivity.this);
		setContentView(lpView);
		
		setImmerseStyle(true);
		setTitleVisibility(true);
		setTitleBackgroudColor(Color.TRANSPARENT);
		setStatusErrFullScreenEnabled(true);
		setTitle(getString(R.string.lede_timer_set_color_title));

		// The intent must carry extras; a missing key reads as 0.
		final Bundle bundle = this.getIntent().getExtras();
		r = bundle.getInt("r");
		g = bundle.getInt("g");
		b = bundle.getInt("b");
		l = bundle.getInt("l");
		action = bundle.getInt("action");
		cold = bundle.getInt("cold");
		modeId = bundle.getInt("modeId");
		// Whatever modeId was passed in, the result always carries 0.
		modeId = 0;
		
		initViewClickListener();
		
		lpView.setRgbValue(Color.rgb(r, g, b));
		lpView.setLightValue(l);
		// An action of 1 reopens the panel in mode 3.
		if (action == 1) {
			lpView.setModeStatus(3);
		}
		lpView.postRefreshView();
	}

	@Override
	protected void onBackBtnClick() {
		saveResult();
		super.onBackBtnClick();
	}
	
	@Override
	public void onBackPressed() {
		saveResult();
		super.onBackPressed();
	}
	
	private void saveResult(){
		Intent intent = new Intent();
		intent.putExtra("r", r);
		intent.putExtra("g", g);
		intent.putExtra("b", b);
		intent.putExtra("l", l);
		intent.putExtra("cold", cold);
		intent.putExtra("action", action);
		intent.putExtra("modeId", modeId);
		setResult(RESULT_OK, intent);
	}
	
	
	@Override
	protected void initSubView() {
		super.initSubView();
		
		lpView.isSupportPowerSet = false;
		lpView.supportExtraMode = 3;
		lpView.setQuickCtrlDesc("20%", "50%", "100%");
		
		Drawable ld = getResources().getDrawable(R.drawable.rf_light_value);
		lpView.setLeftModeDrawable(ld);
		lpView.isLeftNotAlwaysEnable = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initViewClickListener() {
		lpView.setPanelClickListener(new LightPanelView.LightPanelClickListener() {
			
			@Override
			public void onLightValueChange(LightPanelView panelView, int lightValue,
			        boolean fromUser) {
				l = lightValue;
			}
			
			@Override
			public void onClickSwitchPanel(LightPanelView panelView, int mode) {
				// Mode 1 sets action 0, modes 2 and 3 set action 1, and mode 3 also shows the
				// inner progress; any other mode keeps action and only updates the panel.
				if(mode == 1){
					action = 0;
				} else if(mode == 3) {
					action = 1;
					panelView.setInnerProgressVisible(true);
				}else if(mode == 2) {
					action = 1;
				}
				lpView.setModeStatus(mode);
				
				lpView.refreshView();
				
			}
			
			@Override
			public void onClickPower(LightPanelView panelView, int tabIndex) {
				
			}
			
			@Override
			public void onClickPowerLeft(LightPanelView panelView) {
				panelView.setInnerProgressOpposed();
			}
			
			@Override
			public void onClickLightMode(LightPanelView panelView, int lightMode) {
				panelView.setColourTempValueSelected(lightMode);
				// l takes the scale value even when it is 0, while the panel keeps its old
				// brightness; a scale of 0 therefore returns l = 0.
				int lightValue = panelView.getLightValueScale(lightMode);
				if(lightValue != 0){
					panelView.setLightValue(lightValue);
				}
				l = lightValue;
			}

			@Override
			public void onCtrlRGBColor(LightPanelView panelView, int rgbValue,
			        boolean fromUser) {
				// Splits the packed colour; for example 0xFF336699 gives r 51, g 102 and b 153.
				r = Color.red(rgbValue);
				g = Color.green(rgbValue);
				b = Color.blue(rgbValue);
			}

			@Override
			public void onChangeCtrlColdValue(LightPanelView panelView,
					int ctrlColdValue, boolean fromUser) {
			}
		});
	}
}
