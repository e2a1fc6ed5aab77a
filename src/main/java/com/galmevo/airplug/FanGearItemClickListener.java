/*
 * Dismisses the fan-gear StripDialog on any tap, then compares the tapped text with the auto, low,
 * mid and high gear labels.
 */
package com.galmevo.airplug;

import com.ixnezo.view.StripDialog;

class FanGearItemClickListener implements StripDialog.ItemOnClickListener {

	FanGearItemClickListener(AirPlugControlPanelActivity airPlugControlPanelActivity) {
		activity = airPlugControlPanelActivity;
	}

	/**
	 * Resolves the label strings at click time, so they follow the activity's current resources.
	 */
	private AirPlugControlPanelActivity activity;

	@Override
	public void onItemClick(StripDialog dialog, String string, int position) {
		dialog.dismiss();
		if(string.equals(activity.getString(R.string.appli_fan_gear_center_auto))) {
		}else if(string.equals(activity.getString(R.string.appli_fan_gear_center_low))) {
		}else if(string.equals(activity.getString(R.string.appli_fan_gear_center_mid))) {
		}else if(string.equals(activity.getString(R.string.appli_fan_gear_center_hi))) {
		}
	}

}
