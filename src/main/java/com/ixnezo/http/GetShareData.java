/*
 * Requests the share title, content and picture for an sn, sending time and KEY with it. Stores
 * them in data, with empty strings for fields the reply lacks.
 */
package com.ixnezo.http;

import android.os.Bundle;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetShareData extends HttpPacket {
	String down_url;
	String str_img_name;
	
	@Override
	public int makeSendBuffer(Bundle in) {
		try {
			String sn = in.getString("sn");
			String time = in.getString("time");
			String KEY = in.getString("KEY");
			
			
			
			params.add("sn", sn);
			params.add("time", time);
			params.add("KEY", KEY);
			
			url = "http://www.vendor.example/cgi-bin/wu_report_srv/get_share_element";
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	@Override
	protected void processResult(String result) throws IOException,
			DsProtocolException, JSONException {

		JSONObject o = new JSONObject(result);

		// A nonzero result throws before any field is stored. errordesc must then be present, or a
		// JSONException is thrown instead.
		if (o.has("result"))
			if (o.getInt("result") != 0)
				throw new DsProtocolException(o.getString("errordesc"));

		String title = "";
		if (o.has("title"))
			title = o.getString("title");
		String content = "";
		if (o.has("content"))
			content = o.getString("content");
		String picture = "";
		if (o.has("picture"))
			picture = o.getString("picture");
		
		data.putString("title", title);
		data.putString("content", content);
		data.putString("picture", picture);	
		
		
	}
}
