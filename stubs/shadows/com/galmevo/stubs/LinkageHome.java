// Stand-in for clib_jni's linkage cloud: the families (communities) of the linkage accounts, their
// members, share codes, rules and dictionaries, and the devices' invitation codes and the phones
// that accepted them, kept for ShadowCLib.
package com.galmevo.stubs;

import com.ixnezo.clib.CLibLinkageCommunity;
import com.ixnezo.clib.CLibLinkageInfo;
import com.ixnezo.clib.CLibLinkageRule;
import com.ixnezo.clib.ClibLnkgDict;
import com.ixnezo.clib.ClibLnkgShareDesc;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One family. Every account owns a default family (id and handle of the account's home, its
 * devices are the account's); others are created or joined. Members are users by uid, the first
 * one is the creator. Rules are kept as the JSON text the app sends; the dictionary's keys and
 * values as the bytes the app sends.
 */
final class LinkageHome {
	static final class Member {
		int uid;
		String desc;
		int role;
		int joined;
	}

	static final class Rule {
		int id;
		String json;
		boolean enable;
		int lastExec;
	}

	/** Where the vendor's rule templates are: the manifest and the modules every family offers. */
	static String manifest;
	static String[] modules;
	/** The devices' current invitation codes, by serial. */
	static final Map<Long, String> invites = new LinkedHashMap<Long, String>();
	/** The phones that accepted each device's invitation, by serial (uid = the phone's index). */
	private static final Map<Long, List<Member>> sharers = new LinkedHashMap<Long, List<Member>>();
	private static final Map<Integer, LinkageHome> homes = new LinkedHashMap<Integer, LinkageHome>();
	private static int nextId = 0x7000;

	int id;
	int handle;
	String name;
	boolean def;
	String share;
	int ruleTime = 1;
	int nextRule = 1;
	List<Long> devs = new ArrayList<Long>();
	final List<Member> members = new ArrayList<Member>();
	final Map<Integer, Rule> rules = new LinkedHashMap<Integer, Rule>();
	final Map<String, byte[]> dict = new LinkedHashMap<String, byte[]>();

	static void reset() {
		homes.clear();
		invites.clear();
		sharers.clear();
		manifest = null;
		modules = null;
	}

	static void manifest(CLibLinkageInfo info) {
		info.manifest_url = manifest;
		info.manifest_time = manifest == null ? 0 : 1;
	}

	/** The account's default family, made when first asked for. */
	static LinkageHome own(ShadowCLib.Account a) {
		LinkageHome h = homes.get(a.homeId);
		if (h == null) {
			h = new LinkageHome();
			h.id = a.homeId;
			h.handle = a.homeHandle;
			h.name = a.name;
			h.def = true;
			h.devs = a.devs;
			h.join(a.uid, a.name, (int) (a.created / 1000));
			homes.put(h.id, h);
		}
		return h;
	}

	static LinkageHome create(ShadowCLib.Account a, String name, int now) {
		LinkageHome h = new LinkageHome();
		h.id = nextId++;
		h.handle = nextId++;
		h.name = name;
		h.join(a.uid, a.name, now);
		homes.put(h.id, h);
		return h;
	}

	/** The device whose current invitation code this is, or 0. */
	static long invited(String code) {
		for (Map.Entry<Long, String> e : invites.entrySet()) {
			if (e.getValue().equals(code)) {
				return e.getKey();
			}
		}
		return 0;
	}

	static List<Member> sharers(long sn) {
		List<Member> list = sharers.get(sn);
		if (list == null) {
			list = new ArrayList<Member>();
			sharers.put(sn, list);
		}
		return list;
	}

	/** The account accepted the device's invitation. */
	static void share(long sn, ShadowCLib.Account a, int now) {
		Member m = new Member();
		m.uid = a.uid;
		m.desc = a.name;
		m.joined = now;
		sharers(sn).add(m);
	}

	static Member sharer(long sn, int uid) {
		for (Member m : sharers(sn)) {
			if (m.uid == uid) {
				return m;
			}
		}
		return null;
	}

	static LinkageHome byId(int id) {
		return homes.get(id);
	}

	static LinkageHome byHandle(int handle) {
		for (LinkageHome h : homes.values()) {
			if (h.handle == handle) {
				return h;
			}
		}
		return null;
	}

	static LinkageHome byShare(String code) {
		for (LinkageHome h : homes.values()) {
			if (h.share != null && h.share.equals(code)) {
				return h;
			}
		}
		return null;
	}

	/** The families the user is a member of, the default one first. */
	static List<LinkageHome> of(ShadowCLib.Account a) {
		own(a);
		List<LinkageHome> list = new ArrayList<LinkageHome>();
		for (LinkageHome h : homes.values()) {
			if (h.member(a.uid) != null) {
				list.add(h);
			}
		}
		return list;
	}

	static void remove(LinkageHome h) {
		homes.remove(h.id);
	}

	/** The families that hold this device. */
	static List<LinkageHome> holding(long sn) {
		List<LinkageHome> list = new ArrayList<LinkageHome>();
		for (LinkageHome h : homes.values()) {
			if (h.devs.contains(sn)) {
				list.add(h);
			}
		}
		return list;
	}

	/** A dictionary key as the map holds it (each byte one character). */
	static String key(byte[] key) {
		return new String(key, StandardCharsets.ISO_8859_1);
	}

	/**
	 * The rules that a key (from 1) of a scene controller or remote (its serial) runs: those that a
	 * rule bound to that key ("linkage panel" key_pad in its "if") lists in its "exec_rules".
	 */
	List<Rule> keyRules(long sn, int key) throws JSONException {
		List<Rule> run = new ArrayList<Rule>();
		for (Rule r : new ArrayList<Rule>(rules.values())) {
			JSONObject o = new JSONObject(r.json);
			JSONArray ifs = o.optJSONArray("if");
			for (int i = 0; ifs != null && i < ifs.length(); i++) {
				JSONObject t = ifs.getJSONObject(i);
				if ("linkage panel".equals(t.optString("device")) && has(t.optJSONArray("if_sn"), sn) && pad(t.optJSONArray("if_result"), key)) {
					JSONArray ids = o.getJSONArray("then").getJSONObject(0).getJSONArray("exec_rules");
					for (int j = 0; j < ids.length(); j++) {
						if (rules.containsKey(ids.getInt(j))) {
							run.add(rules.get(ids.getInt(j)));
						}
					}
				}
			}
		}
		return run;
	}

	/** Whether a rule's device list names the serial, alone or among a gateway's ("slave_sn"). */
	private static boolean has(JSONArray sns, long sn) throws JSONException {
		for (int i = 0; sns != null && i < sns.length(); i++) {
			JSONObject rf = sns.optJSONObject(i);
			if (rf != null ? has(rf.optJSONArray("slave_sn"), sn) : sns.getLong(i) == sn) {
				return true;
			}
		}
		return false;
	}

	private static boolean pad(JSONArray items, int key) throws JSONException {
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			if ("key_pad".equals(item.optString("config_name")) && item.optInt("set_value", -1) == key) {
				return true;
			}
		}
		return false;
	}

	Member member(int uid) {
		for (Member m : members) {
			if (m.uid == uid) {
				return m;
			}
		}
		return null;
	}

	Member join(int uid, String desc, int now) {
		Member m = new Member();
		m.uid = uid;
		m.desc = desc;
		m.joined = now;
		members.add(m);
		return m;
	}

	/** The family as the library reports it; dev holds what the devices report now. */
	CLibLinkageCommunity export(CLibLinkageCommunity c) {
		c.handle = handle;
		c.home_id = id;
		c.home_name = name;
		c.is_def_home = def;
		c.online = true;
		c.share = share;
		c.last_rule_time = ruleTime;
		c.url_array = modules;
		c.last_template_time = modules == null ? 0 : 1;
		c.share_desc_array = new ClibLnkgShareDesc[members.size()];
		for (int i = 0; i < members.size(); i++) {
			Member m = members.get(i);
			ClibLnkgShareDesc d = new ClibLnkgShareDesc();
			d.user_id = m.uid;
			d.desc = m.desc;
			d.role_id = m.role;
			d.join_time = m.joined;
			c.share_desc_array[i] = d;
		}
		List<CLibLinkageRule> list = new ArrayList<CLibLinkageRule>();
		for (Rule r : rules.values()) {
			CLibLinkageRule cr = new CLibLinkageRule();
			cr.rule_id = r.id;
			cr.rule = r.json;
			cr.enable = r.enable;
			cr.last_exec_time = r.lastExec;
			list.add(cr);
		}
		c.rule_array = list.toArray(new CLibLinkageRule[list.size()]);
		c.dict = new ClibLnkgDict[dict.size()];
		int n = 0;
		for (Map.Entry<String, byte[]> e : dict.entrySet()) {
			c.dict[n] = new ClibLnkgDict();
			c.dict[n].key = e.getKey().getBytes(StandardCharsets.ISO_8859_1);
			c.dict[n++].value = e.getValue().clone();
		}
		return c;
	}
}
