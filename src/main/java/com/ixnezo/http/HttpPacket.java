/*
 * Base class for requests that run through AsyncRunner and report to a Handler. A subclass fills
 * params and url in makeSendBuffer and parses the reply into the shared data Bundle in
 * processResult. SendRequest hands these to AsyncRunner with the listener built in the
 * constructor. Each listener callback sets errNo and errMsg, adds them to data as errno and
 * errmsg, and sends a message with what 0.
 */
package com.ixnezo.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;

public abstract class HttpPacket {

	protected Context context = null;
	protected Handler handler;
	protected Bundle data = null;

	protected int errNo = 0;
	protected String errMsg = null;

	protected String url;

	protected HttpParameters params;

	protected AsyncRunner AsyncRunner;

	/**
	 * When false, a network IOException is recorded in errNo and errMsg, but no message is sent.
	 */
	protected boolean recv_IOException;

	protected AsyncRunner.RequestListener Listener;
	
	public HttpPacket() {
		data = new Bundle();
		AsyncRunner = new AsyncRunner(this);
		params = new HttpParameters();

		Listener = new AsyncRunner.RequestListener() {

			@Override
			public void onIOException(IOException e) {
				// 8: network error
				errNo = 8;
				fail(e);

				if (handler != null) {
					if (recv_IOException) {
						Message msg = new Message();
						msg.what = 0;
						data.putInt("errno", errNo);
						data.putString("errmsg", errMsg);
						msg.setData(data);
						handler.sendMessage(msg);
					}
				}
			}

			@Override
			public void onError(DsProtocolException e) {
				// A status of 0 is reported as 8; any other status is passed on as it is.
				errNo = e.getStatus();
				if (e.getStatus() == 3)
					errNo = 3;
				else if(errNo == 0)
					errNo = 8;
				fail(e);

				if (handler != null) {
					Message msg = new Message();
					msg.what = 0;
					data.putInt("errno", errNo);
					data.putString("errmsg", errMsg);
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onComplete(String response) {
				errNo = 0;
				errMsg = "";
				
				// A DsProtocolException from processResult leaves errNo at 0 and puts the server
				// message in errmsg, so a caller must check errmsg as well as errno.
				try {
					processResult(response);

				} catch (IOException e) {
					errNo = 8;
					fail(e);
				} catch (DsProtocolException e) {
					errMsg = e.getMessage();
					e.printStackTrace();

				} catch (JSONException e) {
					errNo = 8;
					fail(e);
				}

				if (handler != null) {
					Message msg = new Message();
					msg.what = 0;
					data.putInt("errno", errNo);
					data.putString("errmsg", errMsg);
					msg.setData(data);
					handler.sendMessage(msg);
				}

			}
		};
	}

	public abstract int makeSendBuffer(Bundle b);

	protected abstract void processResult(String response) throws IOException,
			DsProtocolException, JSONException;
	


	public void setContext(Context c) {
		context = c;
		AsyncRunner.setContext(c);
	}

	protected String getTime(long t) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		return format.format(new Date(t));
	}

	/**
	 * Creates the named class in this package through its no-argument constructor. Returns null if
	 * the class is missing or cannot be created. A name that resolves to a class that is not an
	 * HttpPacket throws ClassCastException.
	 */
	public static HttpPacket clone(Context c, String clsName, Handler handler) {
		String packagename = HttpPacket.class.getPackage().getName();
		try {
			
			Class<?> dsPacketClass = Class.forName(packagename + "." + clsName);
			HttpPacket ret = (HttpPacket) dsPacketClass.newInstance();
			ret.setHandler(handler);
			ret.setContext(c);
			ret.recv_IOException = false;
			return ret;

		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		return null;
	}
	
	public static HttpPacket clone(Context c, String clsName, Handler handler,
			boolean recv_IOException) {
		HttpPacket ret = clone(c, clsName, handler);
		ret.recv_IOException = recv_IOException;
		return ret;
	}

	public void setHandler(Handler handler2) {
		handler = handler2;
	}

	public String request(Context context, String url, HttpParameters params,
			String httpMethod) throws DsProtocolException, IOException {
		return Utility.openUrl(context, url, httpMethod, params);
	}

	protected void fail(Exception e) {
		errMsg = e.getClass().getName() + ": " + e.getMessage();

		e.printStackTrace();
	}

	/**
	 * makeSendBuffer must run first, because it sets url and fills params.
	 */
	public void SendRequest(String method) {
		AsyncRunner.request(url, params, method, Listener);
	}

	
}
