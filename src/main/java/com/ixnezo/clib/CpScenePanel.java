/*
 * Describes a scene panel's keys and offers helpers for them: a key-count check, a native call
 * that renames a key, two parallel icon tables and a lookup of the rules bound to a key.
 * getKeyRules takes the rule ids that LinkageManager stores for one panel key, checks them against
 * the full rule list, and drops any id whose rule no longer exists.
 */
package com.ixnezo.clib;

import com.ixnezo.utils.Log;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgRuleExport;

import java.util.ArrayList;
import java.util.List;

public class CpScenePanel {
    public byte key_num; /** 按键个数 */
    public byte ice_rule_maxnum; /** 冰格规则最大数 */
    public byte ice_rule_curnum; /** 冰格规则当前数 */
    public int flag; /** 保留 */
    public CpScenePanelKey key_conf[];

	/**
	 * Only 2 through 9 keys count as valid, the same range the KEY_NUM_ constants cover; a key_num
	 * of 1 or 10 fails.
	 */
	public boolean isDataValid() {
		if(key_num < 2 || key_num > 9)
			return false;
		
		return true;
	}
	
	public static final int ZH_CHAR_LEN = 3; /** UTF-8编码时 一个中文字占3个字节 */
	/**
	 * Works out to 2 × 3 = 6 bytes, which is two Chinese characters in UTF-8 or six single-byte
	 * characters.
	 */
	public static final int NAME_MAX_LEN = 2 * ZH_CHAR_LEN; /** 情景面板名称的最大字节数 暂时是2个中文名字 */
	
	public final static byte KEY_NUM_TWO = 2;
	public final static byte KEY_NUM_THREE = 3;
	public final static byte KEY_NUM_FOUR = 4;
	public final static byte KEY_NUM_FIVE = 5;
	public final static byte KEY_NUM_SIX = 6;
	public final static byte KEY_NUM_SEVEN = 7;
	public final static byte KEY_NUM_EIGHT = 8;
	public final static byte KEY_NUM_NINE = 9;

	public static int setKey( int handle, byte index, String new_name)
	{
		return CLib.ClCpScenePanelSetKey(handle, index, new_name);
	}
	
	/**
	 * iconsId and iconsName are parallel, with 24 entries each: index k in one names the same
	 * drawable as index k in the other. Adding an icon therefore means updating both arrays in the
	 * same order.
	 */
	public static int[] iconsId = {
		R.drawable.ic_chengpu_key_icon1,		R.drawable.ic_chengpu_key_icon2,		R.drawable.ic_chengpu_key_icon3,
		R.drawable.ic_chengpu_key_icon4,		R.drawable.ic_chengpu_key_icon5,		R.drawable.ic_chengpu_key_icon6,
		R.drawable.ic_chengpu_key_icon7,		R.drawable.ic_chengpu_key_icon8,		R.drawable.ic_chengpu_key_icon9,
		R.drawable.ic_chengpu_key_icon10,		R.drawable.ic_chengpu_key_icon11,		R.drawable.ic_chengpu_key_icon12,
		R.drawable.ic_chengpu_key_icon13,		R.drawable.ic_chengpu_key_icon14,		R.drawable.ic_chengpu_key_icon15,
		R.drawable.ic_chengpu_key_icon16,		R.drawable.ic_chengpu_key_icon17,		R.drawable.ic_chengpu_key_icon18,
		R.drawable.ic_chengpu_key_icon19, 		R.drawable.ic_chengpu_key_icon20,		R.drawable.ic_chengpu_key_icon21,
		R.drawable.ic_chengpu_key_icon22,		R.drawable.ic_chengpu_key_icon23,		R.drawable.ic_chengpu_key_icon24
	};
	
	public static String[] iconsName = {
		"ic_chengpu_key_icon1",		"ic_chengpu_key_icon2",		"ic_chengpu_key_icon3",
		"ic_chengpu_key_icon4",		"ic_chengpu_key_icon5",		"ic_chengpu_key_icon6",
		"ic_chengpu_key_icon7",		"ic_chengpu_key_icon8",		"ic_chengpu_key_icon9",
		"ic_chengpu_key_icon10",	"ic_chengpu_key_icon11",	"ic_chengpu_key_icon12",
		"ic_chengpu_key_icon13",	"ic_chengpu_key_icon14",	"ic_chengpu_key_icon15",
		"ic_chengpu_key_icon16",	"ic_chengpu_key_icon17",	"ic_chengpu_key_icon18",
		"ic_chengpu_key_icon19",	"ic_chengpu_key_icon20",	"ic_chengpu_key_icon21",
		"ic_chengpu_key_icon22",	"ic_chengpu_key_icon23",	"ic_chengpu_key_icon24"
	};
	
	/** 
	 * 返回按键关联的规则ID，并去掉已不存在的规则
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<Integer> getKeyRules(long dev_id, long panel_id, int key_num){
		ArrayList<Integer> rulesId = null;
		List<LnkgRuleExport> rules = null;
		
		rulesId = LinkageManager.getInstance().getHmScenePanelKeyRules(dev_id, panel_id, key_num);
		rules = (List<LnkgRuleExport>) LinkageManager.getInstance().getRules();
		
		// With no rules at all the method returns null, even if the key still has rule ids stored.
		if(rules == null || rules.size() == 0)return null;
		
		if(rulesId != null && rulesId.size() != 0){
			Log.Activity.d("CpScenePanel --> rulesId.size() = " + rulesId.size() + ", rules.size() = " + rules.size());
			for(int i = 0; i < rulesId.size(); i++){
				boolean is_find = false;
				for(int j = 0; j < rules.size(); j ++){
					if(rules.get(j).ruleId == rulesId.get(i)){
						is_find = true;
						break;
					}
				}
				if(!is_find){
					// remove(int) removes by index, not by value, and i-- then rechecks the
					// element that shifted into slot i. For ids [4,7,9] where only rule 9 exists,
					// 4 is removed and 7 slides to slot 0. The loop then checks and removes 7,
					// leaving [9].
					rulesId.remove(i);
					i--;
				}
			}
		}
		return rulesId;
	}
}
