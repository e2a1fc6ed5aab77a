/*
 * Runs packet.request on a new thread for each call and passes the outcome to the matching
 * listener method: the response on success, or the IOException or DsProtocolException. The
 * callbacks run on that background thread, not on the caller's.
 */
package com.ixnezo.http;

import android.content.Context;

import java.io.IOException;

/** Runs a packet's request on a background thread and reports to the listener. */
public class AsyncRunner {
	private final HttpPacket packet;
	private Context context;

	public interface RequestListener {
		void onComplete(String response);

		void onIOException(IOException e);

		void onError(DsProtocolException e);
	}

	public AsyncRunner(HttpPacket packet) {
		this.packet = packet;
	}

	/**
	 * The context is read when the thread runs, so set it before calling request.
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	public void request(final String url, final HttpParameters params, final String method,
			final RequestListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					listener.onComplete(packet.request(context, url, params, method));
				} catch (IOException e) {
					listener.onIOException(e);
				} catch (DsProtocolException e) {
					listener.onError(e);
				}
			}
		}).start();
	}
}
