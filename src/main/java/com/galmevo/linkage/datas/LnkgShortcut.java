/*
 * One shortcut key of a family copied from the native shortcut: slot index, enabled flag, name and
 * the bound rule id.
 */
package com.galmevo.linkage.datas;

import com.ixnezo.clib.ClibLnkgShortcut;

/**
 * 家庭的快捷按键，绑定一条规则
 */
public class LnkgShortcut {
	int index;
	boolean enable;
	String name;
	int ruleId;

	public LnkgShortcut(ClibLnkgShortcut shortcut) {
		index = shortcut.index;
		enable = shortcut.enable;
		name = shortcut.name;
		ruleId = shortcut.rule_id;
	}
}
