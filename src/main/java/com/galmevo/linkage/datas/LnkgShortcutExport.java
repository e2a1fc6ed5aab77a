/*
 * Page form of a shortcut key; the native enable flag becomes isBound, and ruleSns stays null
 * until setRuleSn is called.
 */
package com.galmevo.linkage.datas;

import java.util.ArrayList;

/**
 * 页面使用的快捷按键
 */
public class LnkgShortcutExport {
	public int index;
	/** 是否已绑定规则 */
	public boolean isBound;
	public String name;
	public int bindRuleId;
	/** 绑定的规则联动的设备sn */
	public ArrayList<Long> ruleSns;

	LnkgShortcutExport(LnkgShortcut shortcut) {
		index = shortcut.index;
		isBound = shortcut.enable;
		name = shortcut.name;
		bindRuleId = shortcut.ruleId;
	}

	void setRuleSn(ArrayList<Long> sns) {
		// The list is copied, so later changes to sns do not show here; sns must not be null.
		ruleSns = new ArrayList<Long>(sns);
	}
}
