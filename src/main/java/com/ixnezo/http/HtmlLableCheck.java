/*
 * Fetches a page on a background thread, extracts the text after each requested label, and reports
 * through a Handler. startCheckHtml runs one worker at a time. The worker calls getHtml and then
 * getLableValues for each label, and sends SUCCESS only if every label was found. clearThread
 * interrupts the worker and allows a new start.
 */
package com.ixnezo.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HtmlLableCheck {
	
	public static final int HTML_CALL_BACK_MSG_WHAT_SUCCESS = 0x1001;
	public static final int HTML_CALL_BACK_MSG_WHAT_FAILED = 0x1002;
	
	private Handler mHandler;
	
	public HtmlLableCheck(@NonNull Handler handler) {
		mHandler = handler;
	}
	
	/**
	 * Returns false for a null or empty label array, or while an earlier worker is alive; returns
	 * true once a new thread starts.
	 */
	public boolean startCheckHtml(final String[] lables, final String url) {
		if(lables == null || lables.length == 0)
			return false;

		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					String ret = getHtml(url);
					if(ret != null) {
						Message msg = mHandler.obtainMessage();
						Bundle mBundle = new Bundle();
						String value = null;
						for(int i=0; i<lables.length; i++) {
							value = getLableValues(ret, lables[i]);
							// Stops at the first missing label. The bundle then holds only the
							// earlier labels, so the size check below reports FAILED.
							if(value == null)
								break;
							mBundle.putString(lables[i], value);
						}
						msg.setData(mBundle);
						// Duplicate labels also leave the bundle smaller than the array and report
						// FAILED.
						if(mBundle.size() != lables.length)
							msg.what = HTML_CALL_BACK_MSG_WHAT_FAILED;
						else
							msg.what = HTML_CALL_BACK_MSG_WHAT_SUCCESS;
						
						mHandler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(HTML_CALL_BACK_MSG_WHAT_FAILED);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(HTML_CALL_BACK_MSG_WHAT_FAILED);
				}
			}
		};
		
		if(mThread == null || !mThread.isAlive()) {
			mThread = new Thread(r);
			mThread.start();
			return true;
		}else {
			return false;
		}
	}
	
	private Thread mThread;
	
	/**
	 * Finds the last occurrence of html in text, then returns the text between the next '>' and
	 * the next '</' after it, or null if any marker is missing. Example: text "<b id=x>42</b>"
	 * with html "id=x" gives indexes 3, 7 and 10, so substring(8,10) returns "42".
	 */
	public static String getLableValues(String text, String html) {
		String ret = null;
		
		int start = text.lastIndexOf(html);
		int startIndex = -1;
		int endIndex = -1;
		if(start >= 0) {
			
			startIndex = text.indexOf(">", start);
			endIndex = text.indexOf("</", startIndex);
		}
		
		if(startIndex >= 0 && endIndex >= 0) {
			ret = text.substring(startIndex+1,endIndex);
		}
		
		return ret;
	}
	
	public void clearThread() {
		if(mThread != null && mThread.isAlive()) {
			// The worker never checks the interrupt flag, so a fetch already running may still
			// finish and send its message.
			mThread.interrupt();
			mThread = null;
		}
	}
	
	/**
	 * Reads to end of stream into memory, then closes the input stream.
	 */
	public static byte[] readStream(InputStream inputStream) throws Exception {  
        byte[] buffer = new byte[1024];  
        int len = -1;  
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
        while ((len = inputStream.read(buffer)) != -1) {  
            outStream.write(buffer, 0, len);  
        }  
        inputStream.close();  
        outStream.close();  
        return outStream.toByteArray();  
    }
	
	/**
	 * Returns the body decoded with the platform default charset for a 200 response and null for
	 * any other status. The connection is disconnected in every case, and only the connect timeout
	 * is set.
	 */
	public static String getHtml(String url) throws Exception {
		String html = null;  
        URL path = new URL(url);  
        HttpURLConnection conn = (HttpURLConnection) path.openConnection();  
        try {
        conn.setConnectTimeout(5*1000);  
        conn.setRequestMethod("GET");  
        if(conn.getResponseCode() == 200){  
            InputStream is = conn.getInputStream();  

            byte[] data = readStream(is);  
            html = new String(data);  
        } 
        
        } finally {
            conn.disconnect();
        }
		return html;
	}
}
