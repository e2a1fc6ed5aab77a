/*
 * Builds a flat copy of a LinkageCommunity for display, wrapping devices, dictionaries, members,
 * labels, shortcuts, plain rules and, on request, modules in export objects. The export then
 * answers device and object lookups by handle or serial across its device list. It also takes
 * local edits to members, name, devices and rules that change only this copy. Shortcut rules are
 * not exported as rules; their device serials are set on the shortcuts bound to them.
 */
package com.galmevo.linkage.datas;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.LnkgDicExport;
import com.ixnezo.clib.LnkgDict;
import com.ixnezo.clib.Obj;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class LinkageCommunityExport {
	public int handle;
	public int id;
	public String name;
	public boolean is_def_home;
	public String passwd;
	public String shareCode;
	public ArrayList<LnkgModuleExport> modules = new ArrayList<LnkgModuleExport>();
	public CopyOnWriteArrayList<LnkgRuleExport> rules = new CopyOnWriteArrayList<LnkgRuleExport>();
	public ArrayList<LinkageCommunityMemberExport> members = new ArrayList<LinkageCommunityMemberExport>();
	public ArrayList<DevInfo> dev = new ArrayList<DevInfo>();
	public ArrayList<LnkgLabelExport> labels = new ArrayList<LnkgLabelExport>();
	public ArrayList<LnkgDicExport> dicts = new ArrayList<LnkgDicExport>();
	public ArrayList<LnkgShortcutExport> shortcuts = new ArrayList<LnkgShortcutExport>();
	public static final int SHORTCUT_NUM = 6;
	
	/**
	 * With loadmodule false, modules stays empty. Rules are copied from a snapshot of home.rules,
	 * so a concurrent rebuild cannot change the loop.
	 */
	LinkageCommunityExport(LinkageCommunity home, boolean loadmodule) {
		handle = home.handle;
		id = home.id;
		// A null or empty name falls back to the app's default home name string.
		if(home.name == null || home.name.length() == 0)
			name = CLibApplication.getAppContext().getString(R.string.linkage_family_def_name);
		else
			name = home.name;
		is_def_home = home.is_def_home;
		passwd = home.passwd;
		shareCode = home.share;
		
		if (home.dev != null)
			for (DevInfo dev : home.dev)
				this.dev.add(dev);
		for (LnkgDict d : home.dicts) {
			dicts.add(new LnkgDicExport(d));
		}
		for (LinkageCommunityMember i : home.members) {
			members.add(new LinkageCommunityMemberExport(i));
		}

		for (LnkgLabel l : home.labels) {
			labels.add(new LnkgLabelExport(l));
		}
		for(LnkgShortcut s : home.shortcuts){
			shortcuts.add(new LnkgShortcutExport(s));
		}
		
		try {
			// Each LnkgRule becomes an LnkgRuleExport. A shortcut rule only fills in device
			// serials, and every other rule type is left out.
			CopyOnWriteArrayList<LnkgRuleBase> rulestemp = new CopyOnWriteArrayList<LnkgRuleBase>();
			rulestemp.addAll(home.rules);
			for(int i = 0, size = rulestemp.size(); i < size; ++i){
				if(rulestemp.get(i) instanceof LnkgRule)
					rules.add(new LnkgRuleExport((LnkgRule) rulestemp.get(i)));
				else if(rulestemp.get(i) instanceof LnkgShortcutRuleExport){
					LnkgShortcutRuleExport temp = (LnkgShortcutRuleExport) rulestemp.get(i);
					// Every shortcut bound to this rule id gets the serials, so two shortcuts on
					// one rule both receive them.
					for(LnkgShortcutExport s : shortcuts){
						if(s.bindRuleId == temp.ruleId)
							s.setRuleSn(temp.includeDevSns);
					}
				}
			}
				
		} catch (Exception e) {
			Log.CLib.e("xxxddd inner rule to export exception, e = "
					+ e.getMessage());
		}

		if (loadmodule) {
			try {
				// Null slots are skipped; an exception stops the remaining modules but keeps those
				// already added.
				for (LnkgModule module : home.modules) {
					if (module != null)
						modules.add(new LnkgModuleExport(module, LinkageManager
								.getInstance().getManifest()));
				}
			} catch (Exception e) {
				Log.CLib.e("xxxddd inner module to export exception, e = "
						+ e.getMessage());
			}
		}

	}

	/**
	 * An export holding only a name, with id 0 and empty lists.
	 */
	LinkageCommunityExport(final String name) {
		this.name = name;
		id = 0;
	}
	
	/**
	 * Matches the device's own handle or the handle of any object inside it, and returns the
	 * owning device in both cases.
	 */
	DevInfo findDev(int devHandle) {
		if (dev != null) {
			for (DevInfo i : dev) {
				if (i.handle == devHandle)
					return i;
				Obj o = i.findObjByHandle(devHandle);
				if (o != null)
					return i;
			}
		}

		return null;
	}

	boolean replaceDev(DevInfo clibDev) {
		if (clibDev == null)
			return false;

		for (int i = 0; i < dev.size(); i++) {
			if (clibDev.handle == dev.get(i).handle) {
				dev.set(i, clibDev);
				return true;
			}
		}

		return false;
	}

	/**
	 * Fraction of the LAN devices whose serial matches a top-level device here; for example, 2 of
	 * 5 gives 0.4. Null or empty input returns 0 before any division.
	 */
	public double devInLanRatio(LanDevInfo devs[]) {
		if (devs == null || devs.length == 0)
			return 0;
		
		int size = devs.length;
		int count = 0;
		for (LanDevInfo i : devs) {
			if (findMasterDev(i.dev_sn) != null)
				count++;
		}

		return (double) count / size;
	}

	/**
	 * True for a top-level device serial or for the serial of any object inside a device.
	 */
	boolean isMyDev(long devsn) {
		if (dev != null) {
			for (DevInfo i : dev) {
				if (i.sn == devsn)
					return true;
				Obj o = i.findObjBySn(devsn);
				if (o != null)
					return true;
			}
		}

		return false;
	}

	Obj FindObjByHandle(int objHandle) {
		if (dev != null) {
			for (DevInfo d : dev) {
				Obj o = d.findObjByHandle(objHandle);
				if (o != null) {
					return o;
				}
			}
		}
		return null;
	}

	Obj FindObjBySn(long objsn) {
		if (dev != null) {
			for (DevInfo d : dev) {
				Obj o = d.findObjBySn(objsn);
				if (o != null) {
					return o;
				}
			}
		}
		return null;
	}

	/**
	 * Handle of the device that holds the object; 0 when no device does.
	 */
	int getMasterHandle(int objhandle) {
		if (dev != null) {
			for (DevInfo d : dev) {
				Obj o = d.findObjByHandle(objhandle);
				if (o != null) {
					return d.handle;
				}
			}
		}
		return 0;
	}
	
	/**
	 * Compares only top-level device serials, unlike isMyDev.
	 */
	DevInfo findMasterDev(long devsn) {
		if (dev != null) {
			for (DevInfo i : dev) {
				if (i.sn == devsn)
					return i;
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the live list, so a caller's changes show in this export.
	 */
	public ArrayList<DevInfo> getDevs() {
		return dev;
	}

	/**
	 * Serials unknown to UserManager are skipped, and duplicates are not checked.
	 */
	void addLocalDev(final long devsns[]) {
        DevInfo hm;
		for (int i = 0; i < devsns.length; i++) {
			hm = UserManager.sharedUserManager().findDevBySn(devsns[i]);
			if (hm != null)
				dev.add(hm);
		}
	}

	/**
	 * Only the first device with each serial is removed; break leaves the loop right after the
	 * removal.
	 */
	void delLocalDev(final long devsns[]) {
		for (int i = 0; i < devsns.length; i++) {
			for (DevInfo d : dev) {
				if (d.sn == devsns[i]) {
					dev.remove(d);
					break;
				}
			}
		}
	}

	void setMemberName(int uid, String name) {
		for (LinkageCommunityMemberExport l : members) {
			if (l.id == uid) {
				l.desc = name;
				break;
			}
		}
	}

	void setLocalName(final String hmname) {
		name = hmname;
	}

	/**
	 * The break ends the iteration over the list just modified.
	 */
	void removeLocalUser(int uid) {
		for (LinkageCommunityMemberExport l : members) {
			if (l.id == uid) {
				members.remove(l);
				break;
			}
		}
	}

	/**
	 * Removes every rule with this id; the copy-on-write list allows removal while iterating.
	 */
	void removeLocalRule(int rule_id) {
		for (LnkgRuleExport r : rules) {
			if (r.ruleId == rule_id) {
				rules.remove(r);
			}
		}
	}

	void setLocalRule(final LnkgRule rule) {

	}

	LinkageCommunityMemberExport getMember(int id) {
		for (LinkageCommunityMemberExport i : members) {
			if (i.id == id)
				return i;
		}
		return null;
	}

	LnkgLabelExport findLabel(int id) {
		for (LnkgLabelExport label : labels) {
			if (label.id == id)
				return label;
		}
		return null;
	}
}
