// Stand-in for the labels and shortcut keys that clib_jni keeps for each linkage home (CLib.ClLaLabel*, ClLaShortcutSet).
package com.galmevo.stubs;

import com.ixnezo.clib.ClibLnkgLabel;
import com.ixnezo.clib.ClibLnkgShortcut;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Per home id: its labels (user labels are numbered after the app's four default ones) and its six shortcut keys. */
final class HomeLabels {
	private static final int FIRST_LABEL_ID = 5;
	private static final Map<Integer, Map<Short, ClibLnkgLabel>> labels = new HashMap<Integer, Map<Short, ClibLnkgLabel>>();
	private static final int SHORTCUT_KEYS = 6;
	private static final int FIRST_RULE_ID = 1000;
	private static final Map<Integer, ClibLnkgShortcut[]> shortcuts = new HashMap<Integer, ClibLnkgShortcut[]>();
	private static int nextRuleId = FIRST_RULE_ID;

	private HomeLabels() {
	}

	static void clear() {
		labels.clear();
		shortcuts.clear();
		nextRuleId = FIRST_RULE_ID;
	}

	private static Map<Short, ClibLnkgLabel> of(int home) {
		Map<Short, ClibLnkgLabel> m = labels.get(home);
		if (m == null) {
			m = new TreeMap<Short, ClibLnkgLabel>();
			labels.put(home, m);
		}
		return m;
	}

	/** Sets a label's name and devices; id 0 makes a new label. False for an empty or taken name. */
	static boolean set(int home, short id, String name, long[] sns) {
		Map<Short, ClibLnkgLabel> m = of(home);
		if (name == null || name.trim().isEmpty()) {
			return false;
		}
		for (ClibLnkgLabel l : m.values()) {
			if (l.id != id && l.name.equals(name)) {
				return false;
			}
		}
		ClibLnkgLabel l = m.get(id);
		if (l == null) {
			l = new ClibLnkgLabel();
			l.id = id != 0 ? id : (short) (m.isEmpty() ? FIRST_LABEL_ID : ((TreeMap<Short, ClibLnkgLabel>) m).lastKey() + 1);
			m.put(l.id, l);
		}
		l.name = name;
		l.sn_list = sns == null ? new long[0] : sns.clone();
		return true;
	}

	static boolean delete(int home, short id) {
		return of(home).remove(id) != null;
	}

	/** Puts the device in exactly the labels named; false when one of them does not exist. */
	static boolean bind(int home, long sn, short[] ids) {
		Map<Short, ClibLnkgLabel> m = of(home);
		List<Short> want = new ArrayList<Short>();
		for (short id : ids == null ? new short[0] : ids) {
			if (!m.containsKey(id)) {
				return false;
			}
			want.add(id);
		}
		for (ClibLnkgLabel l : m.values()) {
			List<Long> sns = new ArrayList<Long>();
			for (long s : l.sn_list) {
				if (s != sn) {
					sns.add(s);
				}
			}
			if (want.contains(l.id)) {
				sns.add(sn);
			}
			l.sn_list = new long[sns.size()];
			for (int i = 0; i < sns.size(); i++) {
				l.sn_list[i] = sns.get(i);
			}
		}
		return true;
	}

	static ClibLnkgLabel[] labels(int home) {
		return of(home).values().toArray(new ClibLnkgLabel[0]);
	}

	/**
	 * Sets the shortcut key at this index (1 to 6) bound to a rule; a new rule (id 0) gets the
	 * next rule id. A disabled key is cleared. False for an index out of range.
	 */
	static boolean shortcut(int home, byte index, boolean enable, String name, int ruleId) {
		if (index < 1 || index > SHORTCUT_KEYS) {
			return false;
		}
		ClibLnkgShortcut s = keys(home)[index - 1];
		s.enable = enable;
		s.name = enable ? name : "";
		s.rule_id = !enable ? 0 : ruleId != 0 ? ruleId : nextRuleId++;
		return true;
	}

	/** The home's six shortcut keys, in index order; unset keys are disabled. */
	static ClibLnkgShortcut[] keys(int home) {
		ClibLnkgShortcut[] k = shortcuts.get(home);
		if (k == null) {
			k = new ClibLnkgShortcut[SHORTCUT_KEYS];
			for (int i = 0; i < k.length; i++) {
				k[i] = new ClibLnkgShortcut();
				k[i].index = (byte) (i + 1);
				k[i].name = "";
			}
			shortcuts.put(home, k);
		}
		return k;
	}
}
