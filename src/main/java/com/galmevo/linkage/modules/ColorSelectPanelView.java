/*
 * Reuses the RF light panel for a linkage light action and adapts its callbacks.
 * setPanelClickListener wraps the caller's listener in an RFLightPanelView listener that passes
 * this view instead of the base one and forwards each event. The two centre clicks are dropped,
 * and a null listener clears the panel's listener.
 */
package com.galmevo.linkage.modules;

import android.content.Context;
import android.util.AttributeSet;

import com.galmevo.rf.light.RFLightPanelView;

/**
 * The colour and brightness panel of a linkage light action: the RF light panel, reporting to a
 * listener that takes this view.
 */
public class ColorSelectPanelView extends RFLightPanelView {

	public interface LightPanelClickListener {
		void onClickSwitchPanel(ColorSelectPanelView panelView, int newLightStatus);

		void onClickPower(ColorSelectPanelView panelView, int status);

		void onClickPowerLeft(ColorSelectPanelView panelView);

		void onCtrlRGBColor(ColorSelectPanelView panelView, int rgbColor, boolean isMove);

		void onLightValueChange(ColorSelectPanelView panelView, int lightValue, boolean isMove);

		void onChangeCtrlColdValue(ColorSelectPanelView panelView, int coldHotValue, boolean isMove);

		void onClickLightMode(ColorSelectPanelView panelView, int status);
	}

	public ColorSelectPanelView(Context context) {
		super(context);
	}

	public ColorSelectPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The colour's brightness, 0 to 100. */
	public void setLightValue(int lightValue) {
		// Goes through the base panel's RGB brightness setter.
		setRGBLightValue(lightValue);
	}

	public void setPanelClickListener(final LightPanelClickListener listener) {
		// self is captured so every forwarded callback names this panel, whichever view the base
		// reports.
		final ColorSelectPanelView self = this;
		setPanelClickListener(listener == null ? null : new RFLightPanelView.LightPanelClickListener() {
			@Override
			public void onClickSwitchPanel(RFLightPanelView view, int switchTo) {
				listener.onClickSwitchPanel(self, switchTo);
			}

			@Override
			public void onClickPower(RFLightPanelView view, int switchTo) {
				listener.onClickPower(self, switchTo);
			}

			@Override
			public void onClickPowerLeft(RFLightPanelView view) {
				listener.onClickPowerLeft(self);
			}

			// Left and right centre clicks have no counterpart in the linkage listener and are
			// ignored.
			@Override
			public void onClickLeftCenter(RFLightPanelView view) {
			}

			@Override
			public void onClickRightCenter(RFLightPanelView view) {
			}

			@Override
			public void onCtrlRGBColor(RFLightPanelView view, int rgbColor, boolean isFinish) {
				// For the colour, brightness and cold-warm callbacks the base's boolean flag is
				// forwarded as it comes.
				listener.onCtrlRGBColor(self, rgbColor, isFinish);
			}

			@Override
			public void onLightValueChange(RFLightPanelView view, int lightValue, boolean isFinish) {
				listener.onLightValueChange(self, lightValue, isFinish);
			}

			@Override
			public void onChangeCtrlColdValue(RFLightPanelView view, int coldValue, boolean isFinish) {
				listener.onChangeCtrlColdValue(self, coldValue, isFinish);
			}

			@Override
			public void onClickLightMode(RFLightPanelView view, int mode) {
				listener.onClickLightMode(self, mode);
			}
		});
	}
}
