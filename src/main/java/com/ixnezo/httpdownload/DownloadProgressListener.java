package com.ixnezo.httpdownload;

public interface DownloadProgressListener {
}
