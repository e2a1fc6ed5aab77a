/*
 * Sends the app version, name, system type, vendor id, language and market to an upgrade endpoint,
 * and copies the upgrade details from the reply into data. The server base comes from the
 * airplug.server system property when it is set.
 */
package com.ixnezo.http;

import android.os.Bundle;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNewAppData extends HttpPacket {
	String down_url;
	String str_img_name;
	
	/**
	 * Each field is added as read, nulls included; always returns 0.
	 */
	@Override
	public int makeSendBuffer(Bundle in) {
		try {
			String app_version = in.getString("app_version");
			String app_name = in.getString("app_name");
			String sys_type = in.getString("sys_type");
			String vendor_id = in.getString("vendor_id");
			String language = in.getString("language");
			String app_martket =in.getString("app_martket");

			
			
			params.add("app_version", app_version);
			params.add("app_name", app_name);
			params.add("sys_type", sys_type);
			params.add("vendor_id", vendor_id);
			params.add("language", language);
			params.add("app_martket", app_martket);
			
			
			// System.getProperty falls back to the given base only when the property is unset.
			url = System.getProperty("airplug.server", "http://10.133.34.12:899") + "/PHPproject/Home/Appfun/app_upgrade";
			
			System.out.println("---url:"+url+",app_version="+app_version+",app_name="+app_name+",sys_type="+sys_type+",vendor_id="+vendor_id+",language="+language);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	@Override
	protected void processResult(String result) throws IOException,
			DsProtocolException, JSONException {

		JSONObject o = new JSONObject(result);
		System.out.println("---response: "+result);
		String msg = "";
		if (o.has("msg"))
			msg = o.getString("msg");
		// A nonzero result throws with msg before any field is stored. The HttpPacket listener
		// then leaves errno at 0 and puts msg in errmsg.
		if (o.has("result"))
			if (o.getInt("result") != 0)
				throw new DsProtocolException(msg);
			
		// Fields missing from the reply are stored as empty strings, so after a successful parse
		// each key is present.
		String desc = "";//软件描述 	
		if (o.has("desc"))
			desc = o.getString("desc");
		
		String downpath = "";//下载 path	
		if (o.has("downpath"))
			downpath = o.getString("downpath");
		
		String version = ""; // app version
		if (o.has("version"))
			version = o.getString("version");
		
		String language = "";//软件语言
		if (o.has("language"))
			language = o.getString("language");
		
		String uptime = "";//软件更新时间
		if (o.has("uptime"))
			uptime = o.getString("uptime");
		
		String pkt_length = "";//文件大小
		if (o.has("pkt_length"))
			pkt_length = o.getString("pkt_length");
		
		
		data.putString("msg", msg);
		data.putString("desc", desc);
		data.putString("downpath", downpath);
		data.putString("version", version);
		data.putString("language", language);
		data.putString("uptime", uptime);
		data.putString("pkt_length", pkt_length);	
		
		
	}
}
