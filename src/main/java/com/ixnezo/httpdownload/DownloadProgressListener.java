package com.ixnezo.httpdownload;

public interface DownloadProgressListener {
	/** size: the bytes downloaded so far. */
	void onDownloadSize(int size);
}
