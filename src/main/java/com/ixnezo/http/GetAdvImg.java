/*
 * Builds the advert request and parses its JSON reply into the packet's data bundle.
 * makeSendBuffer adds whichever of six fields are non-empty, then the language (chinese by
 * default), and takes the server from the airplug.server system property. processResult throws
 * DsProtocolException on a nonzero result and stores the numeric settings with 0 as the default.
 * When count is above 0 it also stores an AdvImgDown list, the raw advlist and the whole response.
 */
package com.ixnezo.http;

import android.os.Bundle;
import android.text.TextUtils;

import com.ixnezo.upperclass.AdvImgDown;
import com.ixnezo.utils.BaseAdvertUtils;
import com.ixnezo.utils.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAdvImg extends HttpPacket {

	@Override
	public int makeSendBuffer(Bundle in) {
		try {
			String[] keys = { "apptype", "appver", "width", "height", "platform", "sn" };
			for (String key : keys) {
				String value = in.getString(key);
				// Empty or missing values are left out rather than sent blank.
				if (!TextUtils.isEmpty(value))
					params.add(key, value);
			}
			String language = in.getString("language");
			if (null == language)
				language = "chinese";
			params.add("language", language);
			url = System.getProperty("airplug.server", "http://api.vendor.example") + "/cgi-bin/i8_advert";

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Returns 0 in every case; an exception is only printed, and the parameters added so far
		// stay.
		return 0;
	}

	@Override
	protected void processResult(String result) throws IOException,
			DsProtocolException, JSONException {
		JSONObject o = new JSONObject(result);
		// A missing result field counts as success.
		if (o.has("result") && o.getInt("result") != 0)
			throw new DsProtocolException(o.optString("errordesc"));

		int count = o.optInt("count", 0);
		data.putInt("version", o.optInt("version", 0));
		data.putInt("checktime", o.optInt("checktime", 0));
		data.putInt("count", count);
		data.putInt("ad_is_enable", o.optInt("ad_is_enable", 0));
		data.putInt("ad_showtime", o.optInt("ad_showtime", 0));
		data.putInt("animation", o.optInt("animation", 0));
		data.putString("language", o.optString("language", ""));

		// The list is read only when count > 0, and the array's length, not count, decides how
		// many items are read. With count 0 the list keys are left out of data.
		if (count > 0) {
			ArrayList<AdvImgDown> ids = new ArrayList<AdvImgDown>(count);
			String aa = o.getString("advlist");
			JSONArray jsonArray = new JSONArray(aa);
			Log.Http.d("GetAdvImg result " + jsonArray);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				AdvImgDown tmp = new AdvImgDown();
				tmp.ad_imgpath = item.optString("ad_imgpath");
				tmp.ad_linkurl = item.optString("ad_linkurl");
				tmp.ad_page_url = item.optString("ad_page_url");
				ids.add(tmp);
			}
			data.putString(BaseAdvertUtils.ADV_INFO_EXTRA_DATA, aa);
			data.putString(BaseAdvertUtils.ADV_RESPONSE, result);
			data.putSerializable("AdvImgDownList", ids);
		}
	}
}
