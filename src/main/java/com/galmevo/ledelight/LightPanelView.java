/*
 * Builds the panel in code as a vertical stack: the power image, the row of mode buttons, the hue
 * bar, the brightness row and the row of quick buttons. The panel's state lives in the m-fields. A
 * user's move on a bar updates its field and reports to the listener with fromUser true. The
 * setters update a field and then call refreshView, which pushes every field to the views. The
 * public flags are read only in refreshView, so a change to them shows on the next refresh.
 */
package com.galmevo.ledelight;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.galmevo.airplug.R;

/**
 * The lamp's control panel: the power switch, the choice between the colour mode (1) and the
 * extra mode (supportExtraMode, the white light), a hue bar for the colour, the brightness bar
 * (0 to 100) with its icon on the left, and three quick brightness buttons. Each control tells
 * the LightPanelClickListener; the set... methods show the lamp's state (refreshView applies them).
 */
public class LightPanelView extends LinearLayout {

	/**
	 * The value the colour-mode button reports, and the mode that shows the hue bar.
	 */
	public static final int MODE_RGB = 1;
	/**
	 * The brightness bar's maximum, and the upper bound in setLightValue and getLightValueScale.
	 */
	public static final int MAX_LIGHT = 100;

	public interface LightPanelClickListener {
		void onClickSwitchPanel(LightPanelView panelView, int mode);

		void onClickPower(LightPanelView panelView, int curState);

		void onClickPowerLeft(LightPanelView panelView);

		void onCtrlRGBColor(LightPanelView panelView, int rgbValue, boolean fromUser);

		void onLightValueChange(LightPanelView panelView, int lightValue, boolean fromUser);

		void onChangeCtrlColdValue(LightPanelView panelView, int coldValue, boolean fromUser);

		void onClickLightMode(LightPanelView panelView, int lightMode);
	}

	/** The mode the second mode button switches to; 0 shows no second button. */
	public int supportExtraMode;
	/** The power switch shows only when true. */
	public boolean isSupportPowerSet = true;
	/** When true, the brightness controls work only while the lamp is on. */
	public boolean isLeftNotAlwaysEnable;

	private LightPanelClickListener mListener;

	/**
	 * Start state, shown by the refreshView at the end of the constructor: colour mode, power on,
	 * white, full brightness, no quick button selected (0), brightness bar shown.
	 */
	private int mModeStatus = MODE_RGB;
	private boolean mPowerOn = true;
	private int mRgbValue = Color.WHITE;
	private int mLightValue = MAX_LIGHT;
	private int mSelectedLightMode;
	private boolean mInnerProgressVisible = true;
	/**
	 * Empty until setQuickCtrlDesc is called, so getLightValueScale returns 0 for every mode
	 * before that.
	 */
	private String[] mQuickDesc = new String[0];

	private ImageView mImgPower;
	private ImageView mImgModeRgb;
	private ImageView mImgModeExtra;
	private SeekBar mHueBar;
	private ImageView mImgLeft;
	private SeekBar mLightBar;
	private Button[] mQuickBtns = new Button[3];

	public LightPanelView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);

		mImgPower = new ImageView(context);
		mImgPower.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports the state before the tap, 1 when on and 0 when off. The panel does not
				// flip mPowerOn itself, so the switch picture changes only when setPowerStatus is
				// called.
				if (mListener != null) mListener.onClickPower(LightPanelView.this, mPowerOn ? 1 : 0);
			}
		});
		addView(mImgPower);

		LinearLayout modes = new LinearLayout(context);
		mImgModeRgb = new ImageView(context);
		mImgModeRgb.setImageResource(R.drawable.rf_light_rgb_mode);
		mImgModeRgb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) mListener.onClickSwitchPanel(LightPanelView.this, MODE_RGB);
			}
		});
		modes.addView(mImgModeRgb);
		mImgModeExtra = new ImageView(context);
		mImgModeExtra.setImageResource(R.drawable.rf_light_wc_mode);
		mImgModeExtra.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports supportExtraMode as the mode; refreshView hides this button while that
				// value is 0.
				if (mListener != null) mListener.onClickSwitchPanel(LightPanelView.this, supportExtraMode);
			}
		});
		modes.addView(mImgModeExtra);
		addView(modes);

		mHueBar = new SeekBar(context);
		// One step per degree of hue, 0 to 359.
		mHueBar.setMax(359);
		mHueBar.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// refreshView sets the progress in code, and this check keeps a refresh from
				// echoing back to the listener as a colour command.
				if (!fromUser) return;
				// Saturation and value are fixed at 1, so the bar picks only pure hues: progress
				// 120 gives Color.GREEN (0xFF00FF00).
				mRgbValue = Color.HSVToColor(new float[]{progress, 1f, 1f});
				if (mListener != null) mListener.onCtrlRGBColor(LightPanelView.this, mRgbValue, true);
			}
		});
		addView(mHueBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout lightRow = new LinearLayout(context);
		lightRow.setGravity(Gravity.CENTER_VERTICAL);
		mImgLeft = new ImageView(context);
		mImgLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) mListener.onClickPowerLeft(LightPanelView.this);
			}
		});
		lightRow.addView(mImgLeft);
		mLightBar = new SeekBar(context);
		mLightBar.setMax(MAX_LIGHT);
		mLightBar.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// As with the hue bar, progress set by refreshView is ignored here.
				if (!fromUser) return;
				mLightValue = progress;
				if (mListener != null) mListener.onLightValueChange(LightPanelView.this, progress, true);
			}
		});
		lightRow.addView(mLightBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		addView(lightRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout quickRow = new LinearLayout(context);
		for (int i = 0; i < mQuickBtns.length; i++) {
			// The buttons at positions 0 to 2 report modes 1 to 3, the numbering that
			// getLightValueScale and setColourTempValueSelected use.
			final int lightMode = i + 1;
			mQuickBtns[i] = new Button(context);
			mQuickBtns[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) mListener.onClickLightMode(LightPanelView.this, lightMode);
				}
			});
			quickRow.addView(mQuickBtns[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		}
		addView(quickRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		refreshView();
	}

	public void setPanelClickListener(LightPanelClickListener listener) {
		mListener = listener;
	}

	public void setLeftModeDrawable(Drawable drawable) {
		mImgLeft.setImageDrawable(drawable);
	}

	/** The texts of the three quick buttons, such as "20%": each sets that share of full light. */
	public void setQuickCtrlDesc(String... desc) {
		mQuickDesc = desc;
		for (int i = 0; i < mQuickBtns.length; i++) {
			// A missing text leaves its button blank; texts past the third stay in mQuickDesc but
			// no button shows them.
			mQuickBtns[i].setText(i < desc.length ? desc[i] : "");
		}
	}

	/** The brightness of quick button lightMode (1 to 3), or 0 when it has none. */
	public int getLightValueScale(int lightMode) {
		if (lightMode < 1 || lightMode > mQuickDesc.length || mQuickDesc[lightMode - 1] == null) return 0;
		// Keeps only the digits and treats them as a percentage, capped at 100: "20%" gives 20 *
		// 100 / 100 = 20, and "150%" gives 100.
		String digits = mQuickDesc[lightMode - 1].replaceAll("[^0-9]", "");
		return digits.isEmpty() ? 0 : Math.min(MAX_LIGHT, Integer.parseInt(digits)) * MAX_LIGHT / 100;
	}

	public void setColourTempValueSelected(int lightMode) {
		mSelectedLightMode = lightMode;
		refreshView();
	}

	public void setPowerStatus(boolean on) {
		mPowerOn = on;
		refreshView();
	}

	public void setLightValue(int lightValue) {
		mLightValue = Math.max(0, Math.min(MAX_LIGHT, lightValue));
		refreshView();
	}

	public void setRgbValue(int rgb) {
		mRgbValue = rgb;
		refreshView();
	}

	public int getRgbValue() {
		return mRgbValue;
	}

	public void setModeStatus(int mode) {
		// Unlike the other setters, this one does not refresh; the new mode shows on the next
		// refreshView or postRefreshView.
		mModeStatus = mode;
	}

	public void setInnerProgressVisible(boolean visible) {
		mInnerProgressVisible = visible;
		refreshView();
	}

	/** Shows the brightness bar when hidden, hides it when shown. */
	public void setInnerProgressOpposed() {
		setInnerProgressVisible(!mInnerProgressVisible);
	}

	public void postRefreshView() {
		// Queues refreshView on the view's UI thread instead of running it now.
		post(new Runnable() {
			@Override
			public void run() {
				refreshView();
			}
		});
	}

	public void refreshView() {
		mImgPower.setVisibility(isSupportPowerSet ? VISIBLE : GONE);
		mImgPower.setImageResource(mPowerOn ? R.drawable.rf_light_sw_status_on : R.drawable.rf_light_sw_status_of);
		// The second mode button shows only while supportExtraMode is above 0.
		mImgModeExtra.setVisibility(supportExtraMode > 0 ? VISIBLE : GONE);
		mImgModeRgb.setSelected(mModeStatus == MODE_RGB);
		mImgModeExtra.setSelected(mModeStatus == supportExtraMode);
		mHueBar.setVisibility(mModeStatus == MODE_RGB ? VISIBLE : GONE);
		float[] hsv = new float[3];
		// Only the hue is shown. White has hue 0, so in the start state the bar sits at its left
		// end.
		Color.colorToHSV(mRgbValue, hsv);
		mHueBar.setProgress((int) hsv[0]);
		mLightBar.setProgress(mLightValue);
		// INVISIBLE instead of GONE keeps the row's space, so hiding the bar does not move the
		// rows below it.
		mLightBar.setVisibility(mInnerProgressVisible ? VISIBLE : INVISIBLE);
		// While isLeftNotAlwaysEnable is false, the brightness controls are always enabled; while
		// it is true, they follow mPowerOn.
		boolean lightEnabled = !isLeftNotAlwaysEnable || mPowerOn;
		mLightBar.setEnabled(lightEnabled);
		mImgLeft.setEnabled(lightEnabled);
		for (int i = 0; i < mQuickBtns.length; i++) {
			mQuickBtns[i].setEnabled(lightEnabled);
			// Highlights the button whose mode was last given to setColourTempValueSelected; 0
			// highlights none.
			mQuickBtns[i].setSelected(mSelectedLightMode == i + 1);
		}
	}

	/**
	 * Fills in the two tracking callbacks as empty, so each bar needs only onProgressChanged.
	 */
	private abstract static class SimpleSeekBarListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}
}
