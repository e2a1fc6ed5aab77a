// Stand-in for the EZ camera open API (open.ys7.com/api/lapp): the apps it knows by key and secret,
// their access tokens, sub-accounts with their policies, and the cameras of each app.
package com.galmevo.stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Answers each open API path from what it was given; AdvertServer hands it the requests. */
public class EzCloud {
	private static final long TOKEN_LIFE_MS = 7L * 24 * 3600 * 1000;

	static class Account {
		String appKey;
		String id;
		String name;
		String policy;
	}

	private final Map<String, String> secrets = new LinkedHashMap<String, String>();
	private final Map<String, List<JSONObject>> cameras = new LinkedHashMap<String, List<JSONObject>>();
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	/** token -> the account it was given to; a master account has the app key as its id. */
	private final Map<String, Account> tokens = new LinkedHashMap<String, Account>();
	private int next = 1;

	public synchronized void addApp(String appKey, String appSecret) {
		secrets.put(appKey, appSecret);
		cameras.put(appKey, new ArrayList<JSONObject>());
		Account master = new Account();
		master.appKey = appKey;
		master.id = appKey;
		accounts.put(appKey, master);
	}

	/** A camera of the app's user; status 1 online, 2 offline. */
	public synchronized void addCamera(String appKey, String serial, String name, int status) throws JSONException {
		cameras.get(appKey).add(new JSONObject().put("deviceSerial", serial).put("deviceName", name).put("status", status));
	}

	synchronized JSONObject answer(String path, Map<String, String> form) throws JSONException {
		if (path.endsWith("/token/get") && !path.contains("/ram/")) {
			String secret = secrets.get(form.get("appKey"));
			if (secret == null) {
				return reply("10017", "appKey不存在", null);
			}
			if (!secret.equals(form.get("appSecret"))) {
				return reply("10030", "appKey和appSecret不匹配", null);
			}
			return reply("200", "操作成功", token(accounts.get(form.get("appKey"))));
		}
		// The token's expireTime is never checked here, so a token stays valid for as long as this
		// server runs, unlike the EZ open API, which rejects an expired token with 10002.
		Account caller = tokens.get(form.get("accessToken"));
		if (caller == null) {
			return reply("10002", "accessToken异常或过期", null);
		}
		boolean master = caller.id.equals(caller.appKey);
		// All of the app's visible cameras come back in one reply, because the pageStart and
		// pageSize fields that the EZ open API pages this list by are ignored.
		if (path.endsWith("/device/list")) {
			JSONArray list = new JSONArray();
			for (JSONObject cam : cameras.get(caller.appKey)) {
				if (master || (caller.policy != null && caller.policy.contains("\"dev:" + cam.getString("deviceSerial") + "\""))) {
					list.put(cam);
				}
			}
			return reply("200", "操作成功", null).put("data", list);
		}
		if (!master) {
			return reply("10031", "子账户或萤石用户没有权限", null);
		}
		if (path.endsWith("/ram/account/create")) {
			String name = form.get("accountName");
			if (name == null || name.isEmpty() || byName(caller.appKey, name) != null) {
				return reply("10052", "子账户名称已存在或为空", null);
			}
			Account a = new Account();
			a.appKey = caller.appKey;
			a.id = "sub" + next++;
			a.name = name;
			accounts.put(a.id, a);
			return reply("200", "操作成功", new JSONObject().put("accountId", a.id));
		}
		Account sub = path.endsWith("/ram/account/get") ? byName(caller.appKey, form.get("accountName"))
				: accounts.get(form.get("accountId"));
		if (sub == null || !sub.appKey.equals(caller.appKey) || sub == caller) {
			return reply("10034", "子账户不存在", null);
		}
		if (path.endsWith("/ram/account/get")) {
			return reply("200", "操作成功", new JSONObject().put("accountId", sub.id).put("accountName", sub.name)
					.put("appKey", sub.appKey).put("accountStatus", 1).put("policy", sub.policy));
		}
		if (path.endsWith("/ram/token/get")) {
			return reply("200", "操作成功", token(sub));
		}
		if (path.endsWith("/ram/policy/set")) {
			sub.policy = form.get("policy");
			return reply("200", "操作成功", null);
		}
		return reply("10001", "参数错误", null);
	}

	private Account byName(String appKey, String name) {
		for (Account a : accounts.values()) {
			if (a.appKey.equals(appKey) && a.name != null && a.name.equals(name)) {
				return a;
			}
		}
		return null;
	}

	private JSONObject token(Account a) throws JSONException {
		String t = "at." + Long.toHexString(System.nanoTime()) + "." + next++;
		tokens.put(t, a);
		return new JSONObject().put("accessToken", t).put("expireTime", System.currentTimeMillis() + TOKEN_LIFE_MS);
	}

	private static JSONObject reply(String code, String msg, JSONObject data) throws JSONException {
		JSONObject o = new JSONObject().put("code", code).put("msg", msg);
		return data == null ? o : o.put("data", data);
	}
}
