/*
 * Describes a four-key scene panel: firmware version bytes, battery and offline flags, and its key
 * entries. It wraps the native calls that set the offline state or rename a key. getKeyRules asks
 * LinkageManager for the rule ids bound to one key, then drops ids that have no matching entry in
 * the manager's current rule list. getDefaultData builds a fixed sample panel.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.Log;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgRuleExport;

import java.util.ArrayList;
import java.util.List;

public class ScenePanel {
	public static final int SCENEPANEL_RECOVER = 0;
	public static final int SCENEPANEL_LOSS = 1;

	public static final int NAME_MAX_LEN = 6;
	public static final int ZH_CHAR_LEN = 3;
	public static final int KEY_ACCOUNT = 4;
	
	public static final byte BATTARY_FULL = 0x66;	// 102
	public static final byte BATTARY_LOW = 0x67;	// 103
	public static final byte ACT_SC_SET_LOSS = 1;	// 1 set loss off line

	public byte hw_ver;
	public byte soft_ver_min;
	public byte soft_ver_mar;
	public byte soft_ver_rev;
	public int svn;
	public boolean is_low_battery;
	public boolean is_loss;
	public byte abc_battery;
	public ScenePanelKey[] keys;

	/**
	 * Returns a fixed sample with four keys: one marked invalid and one with an empty name.
	 * Version fields and is_loss keep their default values.
	 */
	public static ScenePanel getDefaultData() {
		ScenePanel data = new ScenePanel();
		
		data.is_low_battery = false;
		data.abc_battery = 78;
		data.keys = new ScenePanelKey[KEY_ACCOUNT];
		
		data.keys[0] = new ScenePanelKey();
		data.keys[0].valid = true;
		data.keys[0].name = "开机开开机开";
		data.keys[1] = new ScenePanelKey();
		data.keys[1].valid = true;
		data.keys[1].name = "关机关机";
		data.keys[2] = new ScenePanelKey();
		data.keys[2].valid = false;
		data.keys[2].name = "开机开开机开";
		data.keys[3] = new ScenePanelKey();
		data.keys[3].valid = true;
		data.keys[3].name = "";
		
		return data;
	}

	/**
	 * Passes loss unchanged together with the ACT_SC_SET_LOSS action and returns the native
	 * result.
	 */
	public static int setLoss(int dev, int loss) {
		return CLib.ClHmScenePanelCtrl(dev, ACT_SC_SET_LOSS, loss);
	}

	public static int setKey(int dev, byte index, String name) {
		return CLib.ClHmScenePanelSetKey(dev, index, name);
	}

	public static ArrayList<Integer> getKeyRules(long from, long subid, int key) {
		ArrayList<Integer> rulesId = LinkageManager.getInstance().getHmScenePanelKeyRules(from, subid, key);
		List<LnkgRuleExport> rules = LinkageManager.getInstance().getRules();
		// When no rules are loaded it returns null, even if rule ids were found for the key.
		if (rules == null || rules.size() == 0) {
			return null;
		}
		
		// A null or empty id list is returned as it is.
		if (rulesId == null || rulesId.size() == 0) {
			return rulesId;
		}
		
		Log.Activity.d("ScenePanel --> rulesId.size() = " + rulesId.size() + ", rules.size() = " + rules.size());
		for (int i = 0; i < rulesId.size(); i++) {
			boolean isExsit = false;
			for (int j = 0; j < rules.size(); j++) {
				if (rules.get(j).ruleId == rulesId.get(i)) {
					isExsit = true;
					break;
				}
			}
			
			if (!isExsit) {
				// Removes by position and steps i back, so the element that shifted into slot i is
				// checked next. For example, with ids [3, 9] and only rule 9 present, 3 is removed
				// and 9 is then checked at index 0.
				rulesId.remove(i);
				i--;
			}
		}
		
		return rulesId;
	}
	
	/**
	 * Key indexes 0 to 3 each map to a fixed resource string. Any other index gives an empty
	 * string.
	 */
	public static String getKeyDefaultName(Context ctx, int key) {
		switch (key) {
			case 0: 
				return ctx.getString(R.string.rf_hm_his_top_key);
			case 1:
				return ctx.getString(R.string.rf_hm_his_right_key);
			case 2:
				return ctx.getString(R.string.rf_hm_his_bottom_key);
			case 3:
				return ctx.getString(R.string.rf_hm_his_left_key);
		}
		
		return "";
	}
}
