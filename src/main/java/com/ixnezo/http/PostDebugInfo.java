/*
 * Uploads the caller's text, read from the data key, as a log save request, and prints the reply
 * without parsing it.
 */
package com.ixnezo.http;

import android.os.Bundle;

import com.ixnezo.utils.SystemInfo;

import java.io.IOException;
import java.util.Random;

import org.json.JSONException;

public class PostDebugInfo extends HttpPacket{
    private static final String URL_SAVEFILE = "http://203.0.113.10:880/cgi-bin/web_cgi";
    
    @Override
    public int makeSendBuffer(Bundle in) {
	try {
		SystemInfo sysinfo = SystemInfo.getInstance();
	    int r = new Random().nextInt(0xFFFF);
	    // Joins the package name, version name, a random number below 0xFFFF and the current time
	    // in milliseconds, so repeated uploads are unlikely to share a name.
	    StringBuffer uploadname  = new StringBuffer(sysinfo.packageName).append("-").append(sysinfo.versionName).append("-").append(r).append("-").append(System.currentTimeMillis());
	    
	    params.add("module", "upload_log");
	    params.add("session_type", "admin");
	    params.add("req_op", "save");
	    params.add("upload_name", uploadname.toString());
	    params.add("content", in.getString("data"));
	    
	    url = URL_SAVEFILE;
	    
	} catch (Exception e) {
	    e.printStackTrace();
	}

	return 0;
    }

    @Override
    protected void processResult(String response) throws IOException, DsProtocolException, JSONException {
    	
    	// Any reply counts as success here, so the listener reports errno 0 unless the transport
    	// itself failed.
    	System.out.println("send result："+response);
    	
    }

}
