/*
 * Builds request parameters from a caller's Bundle, posts them, parses the JSON reply and reports
 * the outcome to a Handler. The constructor stores the context, handler, message code and input.
 * sendPost then calls makeSendBuffer, which checks the fields each opType needs and sets params
 * and url. It then calls sendRequest and makeResult, which writes the parsed values into the
 * shared data Bundle. The request runs on the thread that calls sendPost, and the caller reads
 * err_msg, result and the per-operation keys from the message data.
 */
package com.ixnezo.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FansBoxHttpPacket {

	/**
	 * Return codes of makeSendBuffer; a failing one is delivered in Message.arg1.
	 */
	public static final int DATA_ERROR = 0;
    public static final int URL_ERROR  = 1;
    public static final int SEND_SUCCESS = 2;
    /**
     * Codes stored under err_msg after a send. They overlap numerically with the codes above, so a
     * reader must know whether it is looking at arg1 or err_msg.
     */
    public static final int NO_ERROR = 1;
    public static final int ERROR_MSG_DSPRO = 2;
    public static final int ERROR_MSG_IO = 3;
    public static final int ERROR_MSG_JSON = 4;
    
    private Context context;
    private Handler handler;
    private int what;
    private Bundle input;
    private String methodPost = "POST";
    
    protected int opType;
    protected String url;
    protected HttpParameters params;
    protected Bundle data;
    
    
	public FansBoxHttpPacket(Context c, Bundle in, Handler handler, int what) {
		this.context = c;
		this.handler = handler;
		this.what = what;
		this.input = in;
	}

	public void sendPost() {
		// A fresh Bundle for each call, so keys from an earlier sendPost do not carry over;
		// makeResult and deviceDetail write into it.
		data = new Bundle();
		int ret = makeSendBuffer(input);
		// When building fails, the message carries the code in arg1 and an empty data Bundle with
		// no err_msg key.
		if (ret != SEND_SUCCESS) {
			Message err = handler.obtainMessage();
			err.what = what;
			err.arg1 = ret;
			err.setData(data);
			handler.sendMessage(err);
			return;
		}

		try {
			String response = sendRequest(context, url,
					params, methodPost);
			makeResult(response);
			// Set only when makeResult returns normally. If an exception is thrown instead, keys
			// that makeResult already wrote stay in data beside the error code.
			data.putInt("err_msg", NO_ERROR);
		} catch (DsProtocolException e) {
			data.putInt("err_msg", ERROR_MSG_DSPRO);
			e.printStackTrace();
		} catch (IOException e) {
			data.putInt("err_msg", ERROR_MSG_IO);
			e.printStackTrace();
		} catch (JSONException e) {
			data.putInt("err_msg", ERROR_MSG_JSON);
			e.printStackTrace();
		}
		
		// Sent whatever the outcome of the request; arg1 is not set on this path.
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.setData(data);
		handler.sendMessage(msg);
	}
	
	private String sendRequest(Context context, String url,
			HttpParameters params, String httpMethod)
			throws  DsProtocolException, IOException {
		return Utility.openUrl(context, url, httpMethod, params);
	}

	
	/**
	 * Reads every field, then requires only those its opType uses, and returns DATA_ERROR before
	 * url is set if one is missing. A Bundle without opType reads as 0, and a value outside 0–7
	 * returns URL_ERROR. Example: opType 5 with username and userpwd sends username plus the MD5
	 * hex of the password.
	 */
	protected int makeSendBuffer(Bundle in) {
		String user = in.getString("username");
		String pass = in.getString("userpwd");
		String sn = in.getString("device_sn");
		String url = in.getString("url");
		
		String is = in.getString("is_send_msg");
		
		String msg = in.getString("msg");
		
		this.opType = in.getInt("opType");
		
		params = new HttpParameters();
		switch (opType) {
		case 0:
			if (user == null)
				return DATA_ERROR;
			params.add("username", user);
			break;
		case 1:
			if (sn == null)
				return DATA_ERROR;
			params.add("device_sn", sn);
			break;
		case 2:
			if (is == null || user == null || sn == null)
				return DATA_ERROR;

			params.add("is_send_msg", is);

			// msg is optional for opType 2; is_send_msg, username and device_sn are required.
			if(msg != null)
				params.add("msg", msg);
			
			params.add("username", user);
			params.add("device_sn", sn);
			break;
		case 3:
			if (user == null || sn == null)
				return DATA_ERROR;
			params.add("username", user);
			params.add("device_sn", sn);
			break;
		case 4:
			if (sn == null)
				return DATA_ERROR;
			params.add("device_sn", sn);
			break;
		case 5:
			if (user == null || pass == null)
				return DATA_ERROR;
			params.add("username", user);
			params.add("userpwd", MD5(pass));
			break;
		case 6:
			// opType 6 sends no parameters.
			break;	
		case 7:
			params.add("username", user);
			break;
		default:
			return URL_ERROR;
		}

		// url comes from the input Bundle and is assigned only after the parameters pass the
		// checks.
		this.url = url;

		return SEND_SUCCESS;
	}
	
	
	/**
	 * Requires a result key and copies result and errormsg into data. It then adds fields by
	 * opType: for 0 and 1, a string list of sn or username values from the data array; for 4,
	 * device fields; for 7, a nested Bundle that maps sn to address.
	 */
	protected void makeResult(String result) throws IOException,
			DsProtocolException, JSONException {

    	System.out.println("receive:"+result);
		JSONObject o = new JSONObject(result);
		if (!o.has("result"))
			throw new IOException("Error data");

		String str = o.getString("result");
		data.putString("result", str);
		
		if(str == null)
			return;
		
		if (o.has("errormsg"))
			data.putString("errormsg", o.getString("errormsg"));

		JSONArray array;
		ArrayList<String> s = new ArrayList<String>();

		switch (opType) {
		case 0:
			array = o.getJSONArray("data");
			int length = array.length();
			for (int i = 0; i < length; i++) {
				o = array.getJSONObject(i);
				s.add(o.getString("sn"));
			}
			break;

		case 1:
			array = o.getJSONArray("data");
			length = array.length();
			for (int i = 0; i < length; i++) {
				o = array.getJSONObject(i);
				s.add(o.getString("username"));
			}
			break;

		case 4:
			o = o.getJSONObject("data");
			deviceDetail(o);
			break;
			
		case 7:
			o = o.getJSONObject("data");
			Bundle b = new Bundle();
			getDevAddrs(o, b);
			data.putBundle("detail_address", b);
			break;
		default:
			break;
		}

		// An empty list is not stored, so the data key is absent both for an empty array and for
		// opTypes without a list.
		if (s.size() != 0)
			data.putStringArrayList("data", s);

	}
	
	
	/**
	 * Merges the direct and share arrays into one Bundle keyed by sn, and either array may be
	 * absent. An sn found in both keeps its share address, because the share array is written
	 * second.
	 */
	protected void getDevAddrs(JSONObject detail, Bundle b) throws JSONException {
		
		JSONObject o;
		
		if(detail.has("direct")) {
			JSONArray array = detail.getJSONArray("direct");
			int c = array.length();
			for(int i = 0; i < c; i++) {
				o = array.getJSONObject(i);
				b.putString(o.getString("sn"), o.getString("detail_address"));
			}
		}
		
		if(detail.has("share")) {
			JSONArray array = detail.getJSONArray("share");
			int c = array.length();
			for(int i = 0; i < c; i++) {
				o = array.getJSONObject(i);
				b.putString(o.getString("sn"), o.getString("detail_address"));
			}
		}
		
	}
	
	
	/**
	 * Every field is required. A missing one throws JSONException, which sendPost reports as
	 * ERROR_MSG_JSON, and the fields read before it stay in data.
	 */
	protected void deviceDetail(JSONObject detail) throws JSONException {
		data.putString("sn", detail.getString("sn"));
		data.putString("industry_main", detail.getString("industry_main"));
		data.putString("industry_sub", detail.getString("industry_sub"));
		data.putString("province", detail.getString("province"));
		data.putString("city", detail.getString("city"));
		data.putString("section", detail.getString("section"));
		data.putString("shop_name", detail.getString("shop_name"));
		data.putString("detail_address",
				detail.getString("detail_address"));
		data.putString("first_used_time",
				detail.getString("first_used_time"));
		data.putString("last_update_time",
				detail.getString("last_update_time"));
	}
	
    /**
     * Returns the 32-character lowercase hex MD5 of the string's bytes in the platform default
     * charset. Returns null if anything in the try throws, including a null input. Each digest
     * byte gives two chars, high nibble first; for example, 0x3F gives '3' then 'f'.
     */
    public static final String MD5(String s) {
        char hexDigits[]={'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};       
        try {
            byte[] btInput = s.getBytes();
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(btInput);
            byte[] md = mdInst.digest();
            int j = md.length;
            char str[] = new char[j*2];
            int k = 0;
            for(int i=0; i<j; i++) {
                byte byte0 = md[i];
                // The mask after >>> drops the sign-extended bits of a negative byte, keeping the
                // index in 0–15.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
