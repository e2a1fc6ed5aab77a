package com.ixnezo.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

/** Asks the media scanner to index a file, so galleries show it. */
public class MediaScanner {
	private final Context context;

	public MediaScanner(Context context) {
		this.context = context.getApplicationContext();
	}

	/** path may start with "file://"; an empty mime type lets the scanner guess it. */
	public void scanFile(String path, String mimeType) {
		if (path.startsWith("file://")) {
			path = path.substring("file://".length());
		}
		MediaScannerConnection.scanFile(context, new String[] { path },
				mimeType == null || mimeType.length() == 0 ? null : new String[] { mimeType }, null);
	}
}
