/*
 * Requests the banner list and turns the JSON reply into BannerImgDown entries for the HttpPacket
 * listener. makeSendBuffer fills params and url, using defaults for missing fields. processResult
 * checks the status, copies the header fields into data and, when count is positive, parses
 * bannerlist item by item.
 */
package com.ixnezo.http;

import android.os.Bundle;
import android.text.TextUtils;

import com.ixnezo.upperclass.BannerImgDown;
import com.ixnezo.utils.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBannerImg extends HttpPacket {
	String down_url;
	String str_img_name;
	
	/**
	 * Defaults isnew to "true" and language to "chinese", and sends sn only when it is non-empty.
	 * Always returns 0.
	 */
	@Override
	public int makeSendBuffer(Bundle in) {
		try {
			String allowcache = in.getString("isnew");
			if (null == allowcache)
				allowcache = "true";
			String language = in.getString("language");
			if(null == language)
				language = "chinese";
			String sn = in.getString("sn");
			params.add("isnew", allowcache);
			params.add("language", language);
			if(!TextUtils.isEmpty(sn))
				params.add("sn", sn);
			url = "http://api.vendor.example/cgi-bin/i8_banner";
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	@Override
	protected void processResult(String result) throws IOException,
			DsProtocolException, JSONException {
		// A missing result, or one not readable as an int, counts as success; any other nonzero
		// value throws with errordesc.
		int res = 0;
		JSONObject o = new JSONObject(result);
		if (o.has("result")) {
			try {
				res = o.getInt("result");
			} catch (Exception e) {
				res = 0;
				e.printStackTrace();
			}

			if (res != 0)
				throw new DsProtocolException(o.getString("errordesc"));
		}
		
		String version = "";
		String vendorid = "";
		int count = 0;
		String language = "";
		int checktime = 0;
		
		if(o.has("version"))
			version = o.getString("version");
		
		if(o.has("vendorid"))
			vendorid = o.getString("vendorid");
		
		if(o.has("count"))
			count = o.getInt("count");
		
		if(o.has("language"))
			language = o.getString("language");
		
		if(o.has("checktime"))
			checktime = o.getInt("checktime");
		
		data.putString("version", version);
		data.putString("vendorid", vendorid);
		data.putString("language", language);
		data.putInt("checktime", checktime);
		
		// The count from the reply bounds the loop, not the array length. If the array is shorter,
		// getJSONObject throws, the inner catch swallows the exception, and ids keeps the entries
		// parsed so far.
		if(count > 0) {
			ArrayList<BannerImgDown> ids = new ArrayList<BannerImgDown>(count);
			String aa = o.getString("bannerlist");
			try {
				JSONArray jsonArray = new JSONArray(aa);
				Log.Http.d("GetBannerImg result " +jsonArray);
				for (int i = 0; i < count; i++) {
					BannerImgDown tmp = new BannerImgDown();
					o = jsonArray.getJSONObject(i);
					if(o.has("img"))
						tmp.str_img_name = o.getString("img");
					if(o.has("color"))
						tmp.str_txt_color = o.getString("color");
					if(o.has("url"))
						tmp.str_url = o.getString("url");
					if(o.has("downpath"))
						tmp.down_url = o.getString("downpath");
					try {
						// optInt gives 0 for an absent or non-numeric value.
						tmp.sn = o.optInt("sn");
						tmp.share = o.optInt("share");
						tmp.callback = o.optInt("callback");
					} catch (Exception e) {
						tmp.sn = 0;
						tmp.share = 0;
						tmp.callback = 0;
					}
					if(o.has("title"))
						tmp.title = o.getString("title");
					if(o.has("content"))
						tmp.content = o.getString("content");
					if(o.has("share_pic"))
						tmp.share_pic = o.getString("share_pic");
					ids.add(tmp);
				}
				// Stored only when every entry parsed; the raw response and the list are stored
				// either way.
				data.putString("banner_extra_data", aa);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			data.putString("banner_http_response", result);
			data.putSerializable("BannerImgDownList", ids);
			
		}
	}
}
