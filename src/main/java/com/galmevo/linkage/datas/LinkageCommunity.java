/*
 * Holds one linkage home built from a native CLibLinkageCommunity snapshot, and clibDataTrans
 * rebuilds its devices, labels, dictionaries, shortcuts, members, modules and rules from each new
 * snapshot. Each module URL is looked up first in the LinkageManager module map, then in the
 * LinkageCache. Modules that arrive later come through the update callback, which fills the same
 * index in modules. Rules are parsed from the snapshot's rule array into the shared copy-on-write
 * rules list, and lookups scan a copy of it. The native layer is asked for fresh rules or modules
 * only while the home is online and the matching snapshot timestamp has risen.
 */
package com.galmevo.linkage.datas;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CLibLinkageCommunity;
import com.ixnezo.clib.CLibLinkageRule;
import com.ixnezo.clib.ClibLnkgDict;
import com.ixnezo.clib.ClibLnkgLabel;
import com.ixnezo.clib.ClibLnkgShortcut;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LnkgDict;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.CLibApplication;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class LinkageCommunity implements LinkageCache.CacheRegister {
	public DevInfo dev[];
	int handle;
	int id;
	String name;
	public boolean is_def_home;
	String passwd;
	String share;
	String url_array[];
	/**
	 * Parallel to modules: index i holds the URL whose module sits at modules index i, so update
	 * can find the slot with indexOf.
	 */
	private ArrayList<String> moduleUrls = new ArrayList<String>();
	/**
	 * Slots stay null until a module for that URL is found; every reader skips nulls.
	 */
	ArrayList<LnkgModule> modules = new ArrayList<LnkgModule>();

	/**
	 * Copy-on-write so the scans below can run while clibDataTrans or the rule task clears and
	 * refills the list.
	 */
	final CopyOnWriteArrayList<LnkgRuleBase> rules = new CopyOnWriteArrayList<LnkgRuleBase>();

	/**
	 * Raw rule records of the last snapshot; generateRuleExport parses from these, not from rules.
	 */
	CLibLinkageRule[] rule_array;
	ArrayList<LinkageCommunityMember> members;
	ArrayList<LnkgLabel> labels;
	ArrayList<LnkgShortcut> shortcuts;
	ArrayList<LnkgDict> dicts;

	boolean online;

	/**
	 * Snapshot timestamps, compared with the previous values to decide whether the native layer is
	 * queried again.
	 */
	int lastRuleTime;
	int lastModuleTime;

	private Timer ruleTimer;
	
	/**
	 * Lists are created before clibDataTrans, which clears and refills them. The timestamps start
	 * at zero, so an online first snapshot with timestamps above zero queries rules and modules at
	 * once.
	 */
	public LinkageCommunity(CLibLinkageCommunity lc){
		members = new ArrayList<LinkageCommunityMember>();
		labels = new ArrayList<LnkgLabel>();
		shortcuts = new ArrayList<LnkgShortcut>();
		dicts = new ArrayList<LnkgDict>();
		ruleTimer = new Timer();

		Log.CLib.d("xxxddd craete home");
		clibDataTrans(lc);
	}

	public void clibDataTrans(CLibLinkageCommunity lc) {
		// The old online flag and timestamps are saved before the fields are overwritten, so the
		// change can be measured afterwards.
		boolean pre = online;
		int preRuleTime = lastRuleTime;
		int preModuleTime = lastModuleTime;

		handle = lc.handle;
		id = lc.home_id;
		online = lc.online;
		is_def_home = lc.is_def_home;
		dev = lc.dev;
		share = lc.share;
		// home_passwd is turned into a String with toString; null stays null.
		if (lc.home_passwd != null) {
			passwd = lc.home_passwd.toString();
		}else{
			passwd = null;
		}
		url_array = lc.url_array;
		rule_array = lc.rule_array;
		name = lc.home_name;
		lastRuleTime = lc.last_rule_time;
		lastModuleTime = lc.last_template_time;

		String json = null;

		labels.clear();
		if (lc.lables != null) {
			for (ClibLnkgLabel l : lc.lables) {
				labels.add(new LnkgLabel(l));
			}
		}

		dicts.clear();
		if (lc.dict != null) {
			for (ClibLnkgDict d : lc.dict) {
				dicts.add(new LnkgDict(d));
			}
		}

		shortcuts.clear();
		if(lc.la_sc_key != null){
			for(ClibLnkgShortcut s : lc.la_sc_key){
				shortcuts.add(new LnkgShortcut(s));
			}
		}
		Log.CLib.d("xxxddd update home " + name + " pre online "
				+ pre + " clib online " + lc.online);

		members.clear();
		if (lc.share_desc_array != null) {
			for (int i = 0; i < lc.share_desc_array.length; i++) {
				LinkageCommunityMember member = new LinkageCommunityMember(
						lc.share_desc_array[i]);
				members.add(member);
			}
		}

		// Example: previous rule time 100, snapshot 120, online, so queryRule runs. If the home is
		// offline, or the snapshot brings 100 again, nothing is queried.
		if (online) {
			if (lastRuleTime > preRuleTime) {
				queryRule();
			}
			if (lastModuleTime > preModuleTime) {
				queryModule();
			}
		}
		
		// The lists are cleared even when the manifest is not ready. The home then has no rules or
		// modules, and setReloadInfo(true) is set instead.
		rules.clear();
		modules.clear();
		moduleUrls.clear();
		if(!LinkageManager.getInstance().isManifestReady()) {
		    Log.CLibService.e("xxxddd when parse rule, manifest is not ready");
		    LinkageManager.getInstance().setReloadInfo(true);
        } else {
            if (lc.url_array != null) {
                for (int i = 0; i < lc.url_array.length; i++) {
                    moduleUrls.add(lc.url_array[i]);
                    // A null placeholder goes in first, so modules keeps the same index as
                    // moduleUrls even when every lookup fails.
                    modules.add(null);

                    // The key is the URL with the module timestamp appended as text, so a newer
                    // timestamp misses the entry stored under the old one.
                    LnkgModule module = LinkageManager.getInstance().getModule(lc.url_array[i] + lastModuleTime);
                    if (module != null) {
                        modules.set(i, module);
                        continue;
                    }

                    // This object is passed as the cache callback together with lastModuleTime.
                    json = LinkageCache.getInstance(CLibApplication.getAppContext())
                            .getCache(lc.url_array[i], LinkageCache.TYPE.TYPE_JSON_MODULE,
                                    this, lastModuleTime);
                    // Empty or null JSON leaves the slot null.
                    if (!TextUtils.isEmpty(json)) {
                        try {
                            // A parsed module downloads its images, gets manifest defaults and is
                            // stored under the same key for later snapshots; any exception leaves
                            // the slot null.
                            module = parseModule(json);
                            module.downloadImage();
                            LinkageManager.getInstance().getManifest()
                                    .setDefValues(module);
                            LinkageManager.getInstance().putModule(
                                    lc.url_array[i] + lastModuleTime, module);
                            modules.set(i, module);
                        } catch (Exception e) {
                            Log.CLib.e("joe linkagemodule parse error, exception = " + e + "  json = " + json);
                        }

                    }
                }
            }

            // Rules are parsed here, before the caller builds the export from them: parsed on
            // the timer thread they were often still missing from the export built at once.
            if (lc.rule_array != null) {
                // run() is called directly rather than scheduled on ruleTimer, so rules are
                // rebuilt on the calling thread before this method returns.
                new RuleTimerTask(lc.rule_array).run();
            }
        }
	}

	/**
	 * Removes, by object identity, the rule that findRule returns for this id.
	 */
	void removeLocalRule(final int ruleid) {
		rules.remove(findRule(ruleid));
	}

	/**
	 * Keeps a rule the app has just saved until the next snapshot brings it with its id: a rule
	 * changed in place gives this JSON already; a new one is parsed and added.
	 */
	void setLocalRule(final String rulejson) {
		// Only executive rules are compared; a match updates json on the existing instance instead
		// of adding a second copy.
		for (LnkgRuleBase r : rules) {
			if (r instanceof LnkgRuleExec && rulejson.equals(JSON.toJSONString(r))) {
				r.json = rulejson;
				return;
			}
		}
		// A new rule is wrapped in a CLibLinkageRule with enable set to true and no rule id set
		// here; if parsing fails, the error is logged and nothing is added.
		CLibLinkageRule rule = new CLibLinkageRule();
		rule.rule = rulejson;
		rule.enable = true;
		try {
			rules.add(LnkgRuleBase.generateLnkgRule(rule));
		} catch (Exception e) {
			Log.CLib.e("parse local rule error, rule = " + rulejson + " exception = " + e.getMessage());
		}
	}

	public int queryRule() {
		Log.CLibService.d("xxxddd query rule, handle = " + handle + " id = " + id);
		// The third argument is always 0; the native call's result is returned unchanged.
		return CLib.ClLkCommunityRuleQuery(handle, id, 0);
	}

	public int queryModule() {
		Log.CLibService.d("xxxddd query mode, handle = " + handle + " id = " + id);
		return CLib.ClLkCommunityModulesQuery(handle, id);
	}

	/**
	 * Returns the first executive rule for which findHmPanelKey answers this panel key, scanning a
	 * copy of rules.
	 */
	LnkgRuleExec findScenePanelRule(long me, long sourceid, int keyid) {
		if (rules == null)
			return null;
		CopyOnWriteArrayList<LnkgRuleBase> rulestemp = new CopyOnWriteArrayList<LnkgRuleBase>();
		rulestemp.addAll(rules);
		for (int i = 0; i < rulestemp.size(); i++) {
			if (rulestemp.get(i) != null && rulestemp.get(i) instanceof LnkgRuleExec) {
				LnkgRuleExec temp = ((LnkgRuleExec) (rulestemp.get(i)))
						.findHmPanelKey(me, sourceid, keyid);
				if (temp != null)
					return temp;
			}
		}
		return null;
	}

	/**
	 * Only executive rules that reference other rules are asked to drop the panel entry.
	 */
	void delScenePanelRefRule(int sourceid) {
		if (rules == null)
			return;
		CopyOnWriteArrayList<LnkgRuleBase> rulestemp = new CopyOnWriteArrayList<LnkgRuleBase>();
		rulestemp.addAll(rules);
		for (int i = 0; i < rulestemp.size(); i++) {
			if (rulestemp.get(i) != null &&
					rulestemp.get(i).isRefOtherRule() && rulestemp.get(i) instanceof LnkgRuleExec) {
				((LnkgRuleExec) (rulestemp.get(i)))
						.delScenePanelRule(sourceid);
			}
		}
	}
	
	/**
	 * 获取某个按钮被引用对应的规则原始数据
	 */
	ArrayList<Integer> getRefRule(long me, long sourceid, int keyid) {
		// Same search as findScenePanelRule, but returns the matched rule's referenced rule ids,
		// or null when no rule matches.
		if (rules == null)
			return null;
 		CopyOnWriteArrayList<LnkgRuleBase> rulestemp = new CopyOnWriteArrayList<LnkgRuleBase>();
 		rulestemp.addAll(rules);
		for (int i = 0; i < rulestemp.size(); i++) {
			if (rulestemp.get(i) != null && rulestemp.get(i) instanceof LnkgRuleExec) {
				LnkgRuleExec temp = ((LnkgRuleExec) (rulestemp.get(i)))
						.findHmPanelKey(me, sourceid, keyid);
				if (temp != null)
					return temp.getRulesId();
			}
		}
		return null;
	}

	/**
	 * Linear search for the first rule with this id; returns null when there is none.
	 */
	public LnkgRuleBase findRule(int ruleid) {
		if (rules == null)
			return null;
		CopyOnWriteArrayList<LnkgRuleBase> rulestemp = new CopyOnWriteArrayList<LnkgRuleBase>(); 
		rulestemp.addAll(rules);
		for (int i = 0, size = rulestemp.size(); i < size; ++i) {
			android.util.Log.d("rule.size", "findrule--" + rulestemp.size());
			if (rulestemp.get(i) != null && rulestemp.get(i).ruleId == ruleid) {
				return rulestemp.get(i);
			}
		}
		return null;
}

	/**
	 * Parses straight from rule_array, so the result reflects the last snapshot even when rules
	 * holds a locally added rule. A parse error is logged and the loop moves on; null is returned
	 * if nothing parses.
	 */
	public LnkgRule generateRuleExport(int rule_id) {
		if (rule_array == null)
			return null;
		for (CLibLinkageRule rule : rule_array) {
			if (rule.rule_id == rule_id) {
				LnkgRule lnkgRule = null;
				try {
					JSONObject data = JSONObject.parseObject(rule.rule);
					lnkgRule = new LnkgRule(data);
					lnkgRule.setClibRuleInfo(rule);
					return lnkgRule;
				} catch (Exception e) {
					e.printStackTrace();
					Log.CLibService
							.e("generateRuleExport error, rule id = " + rule_id + "  exception = " + e);
				}
			}
		}
		return null;
	}

	/**
	 * Null slots left by unresolved URLs are skipped.
	 */
	public LnkgModule findModule(int module_id) {
		for (LnkgModule item : modules) {
			if (item != null && item.module_id == module_id)
				return item;
		}

		return null;
	}

	/**
	 * Swaps in the device with the same handle in place. Returns false when either side is null or
	 * no handle matches.
	 */
	public boolean replaceDev(DevInfo clibDev) {
		if (clibDev == null || dev == null)
			return false;

		for (int i = 0; i < dev.length; i++) {
			if (clibDev.handle == dev[i].handle) {
				dev[i] = clibDev;
				return true;
			}
		}

		return false;
	}

	public void updateDevs(final CLibLinkageCommunity cLibHome) {
		dev = cLibHome.dev;
	}

	public void updateShareCode(final CLibLinkageCommunity cLibHome) {
		share = cLibHome.share;
	}

	/**
	 * Copies state and enable onto rules already parsed, matched by id; ids missing from rules are
	 * ignored.
	 */
	public void updateRuleState(final CLibLinkageCommunity cLibHome) {
		if(null == cLibHome.rule_array)
			return;
		for (CLibLinkageRule r : cLibHome.rule_array) {
			LnkgRuleBase rule = findRule(r.rule_id);
			if (rule != null) {
				rule.state = r.state;
				rule.enable = r.enable;
			}
		}
	}

	/**
	 * The module is returned but marked unsupported in three cases: its JSON fails checkJson, its
	 * min_android_version is above the app's versionName, or the version lookup throws.
	 */
	private LnkgModule parseModule(String json) {
		JSONObject jModule = JSONObject.parseObject(json);
		LnkgModule module = JSON.toJavaObject(
				jModule, LnkgModule.class);
		if (!LnkgModule.checkJson(jModule))
			module.setSupport(false);
		else {
			// 检查版本号
			try {
				Context ctx = CLibApplication.getAppContext();
				String version = ctx.getPackageManager().getPackageInfo(
						ctx.getPackageName(), 0).versionName;
				// The comparison is numeric per dot-separated component, so "1.10" sorts after "1.9".
				if (module.min_android_version != null
						&& LinkageInfo.compareVersion(version, module.min_android_version) < 0)
					module.setSupport(false);
			} catch (Exception e) {
				module.setSupport(false);
			}
		}
		return module;
	}

	@Override
	public boolean update(String url, String json, int time) {

		LnkgModule module = LinkageManager.getInstance().getModule(
				url + time);

		if (module != null) {
			int index = moduleUrls.indexOf(url);
			if (index >= 0) {
				modules.set(index, module);
			}
		} else {
			try {
				module = parseModule(json);
				module.downloadImage();
				LinkageManager.getInstance().getManifest().setDefValues(module);
				LinkageManager.getInstance().putModule(url + time, module);

				int index = moduleUrls.indexOf(url);
				if (index >= 0)
					modules.set(index, module);
			} catch (Exception e) {
				Log.CLib.e("joe linkagemodule parse error, json = " + url);
				return false;
			}
		}

		return true;
	}

	@Override
	public void updateImage(String url, String path) {

	}

	/**
	 * 删除所引用的规则均已不存在的执行规则
	 */
	private void checkWhetherDelRule() {
		// Example: an executive rule referencing ids 3 and 7 is kept if either id still exists,
		// and is deleted through communityRuleDel only when both are gone.
		CopyOnWriteArrayList<LnkgRuleBase> rulestemp = new CopyOnWriteArrayList<LnkgRuleBase>();
		rulestemp.addAll(rules);
		for (int i = 0, size = rulestemp.size(); i < size; ++i) {
			android.util.Log.d("rule.size", "checkWhetherDelRule--" + rulestemp.size());
			if (rulestemp.get(i) instanceof LnkgRuleExec) {
				LnkgRuleExec rule = (LnkgRuleExec) rulestemp.get(i);
				if(!rule.isRefRuleEmpty()){
					boolean isAccess = false;
					for(Integer id : rule.getRulesId()){
						if(findRule(id) != null)
							isAccess = true;
					}
					if(!isAccess)
						if(rulestemp.get(i) != null)
							LinkageManager.getInstance().communityRuleDel(rulestemp.get(i).ruleId);
				}
			}
		}
	}

	/**
	 * Carries one snapshot's rule array; run replaces the whole rules list with it and then runs
	 * the reference check.
	 */
	private class RuleTimerTask extends TimerTask {
		private CLibLinkageRule ruleArr[];

		public RuleTimerTask(final CLibLinkageRule[] ruleArr) {
			this.ruleArr = ruleArr;
		}

		@Override
		public void run() {
			android.util.Log.e("TAG__comm", "" + android.os.Process.myTid());
			// Rules that fail to parse are left out.
			rules.clear();
			// The reference check runs only after the loop, so a rule can point at one that comes
			// later in the array.
			for (CLibLinkageRule r : ruleArr) {
				try {
					LnkgRuleBase rule = LnkgRuleBase.generateLnkgRule(r);
					rules.add(rule);
				} catch (Exception e) {
					Log.CLib.e("parse rule error, rule = " + r.rule
							+ " exception = " + e.getMessage());
				}
			}
			checkWhetherDelRule();
		}

	}
}
