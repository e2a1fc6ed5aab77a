/*
 * Builds the light's control panel in code. It holds a power icon, a row of four icons, hue,
 * colour temperature and brightness SeekBars, and a row of quick buttons. User input leaves
 * through the two listener interfaces, each control first writing its own field. State passed in
 * through the set... methods is only stored and reaches the widgets when refreshView runs;
 * setPowerStatus and setInnerProgressVisible refresh by themselves. While auto-dismiss is on,
 * scheduleDismiss hides the brightness bar three seconds after its last use.
 */
package com.galmevo.rf.light;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.galmevo.airplug.R;

/**
 * The RF light's control panel. Mode 1 is the colour page (a hue bar), mode 2 the white-light
 * page (a colour temperature bar, none in single-colour mode); both have the brightness bar and
 * the quick buttons (bits 1, 2, 4, 8). Above them sit the power switch and the mode icons: left
 * (brightness bar on and off), left centre, right centre and right (switches to the other
 * mode). Every control tells the listeners; the set... methods show the light's state and
 * refreshView applies them. Values are 0 to 100, the colour is an RGB int.
 */
public class RFLightPanelView extends LinearLayout {

	/**
	 * Value of mModeStatus for the colour page; any other value shows the white-light page.
	 */
	public static final int MODE_RGB = 1;
	public static final int MAX_VALUE = 100;
	private static final int AUTO_DISMISS_MS = 3000;

	public interface LightPanelClickListener {
		void onClickSwitchPanel(RFLightPanelView view, int switchTo);

		void onClickPower(RFLightPanelView view, int switchTo);

		void onClickPowerLeft(RFLightPanelView view);

		void onClickLeftCenter(RFLightPanelView view);

		void onClickRightCenter(RFLightPanelView view);

		void onCtrlRGBColor(RFLightPanelView view, int rgbColor, boolean isFinish);

		void onLightValueChange(RFLightPanelView view, int lightValue, boolean isFinish);

		void onChangeCtrlColdValue(RFLightPanelView view, int coldValue, boolean isFinish);

		void onClickLightMode(RFLightPanelView view, int mode);
	}

	public interface OnLightValueChangeListener {
		void onRGBLightValueChange(RFLightPanelView view, int lightValue, boolean isFinish);

		void onColdLightValueChange(RFLightPanelView view, int lightValue, boolean isFinish);
	}

	/** The mode the right icon switches to from the colour page; 0 shows no switch. */
	public int supportExtraMode;
	/** Highlights the left centre icon. */
	public boolean isModeLeftCenterHighLight;
	/** Highlights the right icon. */
	public boolean isModeRightHighLight;

	private LightPanelClickListener mClickListener;
	private OnLightValueChangeListener mValueListener;

	private int mModeStatus = MODE_RGB;
	private boolean mPowerOn = true;
	private int mRgbValue = Color.WHITE;
	/**
	 * The two brightness values are kept apart, so the one bar shows each page's own brightness
	 * when the mode changes.
	 */
	private int mRgbLight = MAX_VALUE;
	private int mColourTemp = MAX_VALUE / 2;
	private int mColdLight = MAX_VALUE;
	/**
	 * Bit mask of highlighted quick buttons; bit i highlights button i.
	 */
	private int mSelectedQuick;
	/**
	 * Added to the brightness bar's progress; the bar's max shrinks by the same amount, so
	 * reported values stay within 0 to 100.
	 */
	private int mMinLightOffset;
	private boolean mInnerProgressVisible = true;
	private boolean mAutoDismiss;
	private boolean mSingleCMode;
	private String[] mQuickDesc = new String[0];

	private ImageView mImgPower;
	private ImageView mImgLeft, mImgLeftCenter, mImgRightCenter, mImgRight;
	private SeekBar mHueBar, mTempBar, mLightBar;
	private LinearLayout mQuickRow;
	private Button[] mQuickBtns = new Button[0];

	/**
	 * Hides the brightness bar; only scheduleDismiss posts it.
	 */
	private final Runnable mDismissTask = new Runnable() {
		@Override
		public void run() {
			setInnerProgressVisible(false);
		}
	};

	public RFLightPanelView(Context context) {
		this(context, null);
	}

	public RFLightPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);

		mImgPower = new ImageView(context);
		mImgPower.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the requested state, 0 when on and 1 when off; mPowerOn is left unchanged
				// until setPowerStatus is called.
				if (mClickListener != null) mClickListener.onClickPower(RFLightPanelView.this, mPowerOn ? 0 : 1);
			}
		});
		addView(mImgPower);

		LinearLayout icons = new LinearLayout(context);
		icons.setGravity(Gravity.CENTER_VERTICAL);
		mImgLeft = addIcon(icons, new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClickListener != null) mClickListener.onClickPowerLeft(RFLightPanelView.this);
			}
		});
		mImgLeftCenter = addIcon(icons, new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClickListener != null) mClickListener.onClickLeftCenter(RFLightPanelView.this);
			}
		});
		mImgRightCenter = addIcon(icons, new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClickListener != null) mClickListener.onClickRightCenter(RFLightPanelView.this);
			}
		});
		mImgRight = addIcon(icons, new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClickListener != null) {
					// From the colour page it asks for supportExtraMode, from any other page for
					// MODE_RGB; mModeStatus is not changed here, setModeStatus does that.
					mClickListener.onClickSwitchPanel(RFLightPanelView.this,
							mModeStatus == MODE_RGB ? supportExtraMode : MODE_RGB);
				}
			}
		});
		addView(icons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// A max of 359 makes the progress a hue in degrees; the colour is always fully saturated
		// at full value, so progress 120 gives 0xFF00FF00, alpha included.
		mHueBar = addBar(359, new ValueBarListener() {
			@Override
			void onValue(int progress, boolean isFinish) {
				mRgbValue = Color.HSVToColor(new float[]{progress, 1f, 1f});
				if (mClickListener != null) mClickListener.onCtrlRGBColor(RFLightPanelView.this, mRgbValue, isFinish);
			}
		});
		mTempBar = addBar(MAX_VALUE, new ValueBarListener() {
			@Override
			void onValue(int progress, boolean isFinish) {
				mColourTemp = progress;
				if (mClickListener != null) mClickListener.onChangeCtrlColdValue(RFLightPanelView.this, progress, isFinish);
			}
		});
		mLightBar = addBar(MAX_VALUE, new ValueBarListener() {
			@Override
			void onValue(int progress, boolean isFinish) {
				// The bar runs from 0 to 100 minus the offset, so with offset 10, progress 0
				// reports 10 and a full bar reports 100.
				int value = progress + mMinLightOffset;
				// The value goes to the current page's field and value-listener method; the click
				// listener below gets it on either page.
				if (mModeStatus == MODE_RGB) {
					mRgbLight = value;
					if (mValueListener != null) mValueListener.onRGBLightValueChange(RFLightPanelView.this, value, isFinish);
				} else {
					mColdLight = value;
					if (mValueListener != null) mValueListener.onColdLightValueChange(RFLightPanelView.this, value, isFinish);
				}
				if (mClickListener != null) mClickListener.onLightValueChange(RFLightPanelView.this, value, isFinish);
				// Each move restarts the hide timer, so the bar stays up while it is being
				// dragged.
				scheduleDismiss();
			}
		});

		mQuickRow = new LinearLayout(context);
		addView(mQuickRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The widgets exist only from here on, so this first refresh shows the field defaults.
		refreshView();
	}

	private ImageView addIcon(LinearLayout row, OnClickListener listener) {
		ImageView img = new ImageView(getContext());
		img.setOnClickListener(listener);
		// Width 0 with weight 1 gives every item of the row an equal share.
		row.addView(img, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		return img;
	}

	private SeekBar addBar(int max, ValueBarListener listener) {
		SeekBar bar = new SeekBar(getContext());
		bar.setMax(max);
		bar.setOnSeekBarChangeListener(listener);
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return bar;
	}

	public void setPanelClickListener(LightPanelClickListener listener) {
		mClickListener = listener;
	}

	public void setOnLightValueChangeListener(OnLightValueChangeListener listener) {
		mValueListener = listener;
	}

	public void setFullScreenEnable(boolean enable) {
		setMinimumHeight(enable ? getResources().getDisplayMetrics().heightPixels : 0);
	}

	public void setSingleCMode(boolean singleCMode) {
		mSingleCMode = singleCMode;
	}

	public void setLeftModeDrawable(Drawable drawable) {
		mImgLeft.setImageDrawable(drawable);
	}

	public void setRightModeDrawable(Drawable drawable) {
		mImgRight.setImageDrawable(drawable);
	}

	public void setLeftCenterDrawable(Drawable drawable) {
		mImgLeftCenter.setImageDrawable(drawable);
	}

	public void setRightCenterDrawable(Drawable drawable) {
		mImgRightCenter.setImageDrawable(drawable);
	}

	/** The texts of the quick buttons; button i reports mode 1 << i. */
	public void setQuickCtrlDesc(String... desc) {
		// The descriptions are kept for getColdValueScale; old buttons are dropped and new ones
		// built.
		mQuickDesc = desc;
		mQuickRow.removeAllViews();
		mQuickBtns = new Button[desc.length];
		for (int i = 0; i < desc.length; i++) {
			// Button i reports only bit i, matching the mask of setColourTempValueSelected; the
			// third button reports 4.
			final int mode = 1 << i;
			mQuickBtns[i] = new Button(getContext());
			mQuickBtns[i].setText(desc[i]);
			mQuickBtns[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mClickListener != null) mClickListener.onClickLightMode(RFLightPanelView.this, mode);
				}
			});
			mQuickRow.addView(mQuickBtns[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		}
		refreshView();
	}

	/**
	 * The colour temperature of quick button mode (warm, neutral, white: 0, 50, 100), or -1 when
	 * there is no such button.
	 */
	public int getColdValueScale(int mode) {
		int count = mQuickDesc.length;
		for (int i = 0; i < count; i++) {
			if (mode == 1 << i) {
				// Buttons are spread evenly over 0 to 100: with three, modes 1, 2 and 4 give 0, 50
				// and 100, and a lone button gives 100. A mode that is not one button's bit, such
				// as 3, falls through to -1.
				return count == 1 ? MAX_VALUE : i * MAX_VALUE / (count - 1);
			}
		}
		return -1;
	}

	public void setColourTempValueSelected(int mode) {
		// Stored only; the buttons show it at the next refreshView.
		mSelectedQuick = mode;
	}

	public int getModeStatus() {
		return mModeStatus;
	}

	public void setModeStatus(int mode) {
		// Stored only; the bars switch page at the next refreshView.
		mModeStatus = mode;
	}

	public boolean getOnoffStatus() {
		return mPowerOn;
	}

	public void setPowerStatus(boolean on) {
		mPowerOn = on;
		refreshView();
	}

	/** 1 is on, 0 off */
	public void setPowerStatus(int on) {
		setPowerStatus(on != 0);
	}

	public int getRgbValue() {
		return mRgbValue;
	}

	public void setRgbValue(int rgb) {
		mRgbValue = rgb;
	}

	public int getRGBLightValue() {
		return mRgbLight;
	}

	public void setRGBLightValue(int value) {
		// Clamped to 0 to 100, so 150 is stored as 100; the same holds for the two setters below.
		mRgbLight = clamp(value);
	}

	public int getColourTempValue() {
		return mColourTemp;
	}

	public void setColourTempValue(int value) {
		mColourTemp = clamp(value);
	}

	public int getColdLightValue() {
		return mColdLight;
	}

	public void setColdLightValue(int value) {
		mColdLight = clamp(value);
	}

	/** The brightness bar starts at this value instead of 0. */
	public void setMinLightValueOffset(int offset) {
		// Clamped to 0 to 100; the stored brightness is mapped onto the shorter bar at the next
		// refreshView.
		mMinLightOffset = Math.max(0, Math.min(offset, MAX_VALUE));
		mLightBar.setMax(MAX_VALUE - mMinLightOffset);
	}

	public void setInnerProgressVisible(boolean visible) {
		mInnerProgressVisible = visible;
		refreshView();
		// Scheduling after each change starts the hide timer when the bar is shown and cancels it
		// when it is hidden.
		scheduleDismiss();
	}

	/** Shows the brightness bar when hidden, hides it when shown. */
	public void setInnerProgressOpposed() {
		setInnerProgressVisible(!mInnerProgressVisible);
	}

	/** When enabled, the brightness bar hides itself a while after it was last used. */
	public void setInnerProgressAutoDismissEnable(boolean enable) {
		mAutoDismiss = enable;
		removeCallbacks(mDismissTask);
		// Turning it on while the bar is shown starts the timer at once; turning it off leaves
		// nothing pending.
		scheduleDismiss();
	}

	private void scheduleDismiss() {
		// Removing first keeps at most one hide pending, and each call restarts the full three
		// seconds.
		removeCallbacks(mDismissTask);
		if (mAutoDismiss && mInnerProgressVisible) {
			postDelayed(mDismissTask, AUTO_DISMISS_MS);
		}
	}

	private static int clamp(int value) {
		return Math.max(0, Math.min(MAX_VALUE, value));
	}

	public void postRefreshView() {
		// Runs refreshView on the UI thread, for callers on other threads.
		post(new Runnable() {
			@Override
			public void run() {
				refreshView();
			}
		});
	}

	public void refreshView() {
		mImgPower.setImageResource(mPowerOn ? R.drawable.rf_light_sw_status_on : R.drawable.rf_light_sw_status_of);
		mImgLeftCenter.setSelected(isModeLeftCenterHighLight);
		mImgRight.setSelected(isModeRightHighLight);
		// INVISIBLE rather than GONE keeps the icon's share of the row, so the other icons stay in
		// place.
		mImgRight.setVisibility(supportExtraMode > 0 ? VISIBLE : INVISIBLE);
		boolean rgb = mModeStatus == MODE_RGB;
		mHueBar.setVisibility(rgb ? VISIBLE : GONE);
		mTempBar.setVisibility(!rgb && !mSingleCMode ? VISIBLE : GONE);
		float[] hsv = new float[3];
		Color.colorToHSV(mRgbValue, hsv);
		// The bar shows only the hue of mRgbValue; a pale pink shows at the red position.
		mHueBar.setProgress((int) hsv[0]);
		mTempBar.setProgress(mColourTemp);
		// The stored brightness is shifted down by the offset to get the bar's position; values
		// below the offset show as 0.
		mLightBar.setProgress(Math.max(0, (rgb ? mRgbLight : mColdLight) - mMinLightOffset));
		mLightBar.setVisibility(mInnerProgressVisible ? VISIBLE : INVISIBLE);
		// Power off disables only the brightness bar and quick buttons; the hue and temperature
		// bars stay usable.
		mLightBar.setEnabled(mPowerOn);
		for (int i = 0; i < mQuickBtns.length; i++) {
			mQuickBtns[i].setEnabled(mPowerOn);
			mQuickBtns[i].setSelected((mSelectedQuick & (1 << i)) != 0);
		}
	}

	/**
	 * Reports the user's moves of a bar, and the last value again when the finger lifts.
	 */
	private abstract static class ValueBarListener implements SeekBar.OnSeekBarChangeListener {
		abstract void onValue(int progress, boolean isFinish);

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only the user's moves are reported, so setProgress calls from refreshView don't echo
			// back to the listeners.
			if (fromUser) onValue(progress, false);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Repeats the last value with isFinish true, so a listener can send once per drag.
			onValue(seekBar.getProgress(), true);
		}
	}
}
