/*
 * Collects every file under the source path recursively, then streams each one into a single
 * ZipOutputStream on a new worker thread. onStart runs on the caller's thread before the worker
 * starts; progress, success and error are posted to the main looper through one Handler. Each
 * return path of the worker posts either one onError or one onSuccess, after any progress posts.
 */
package com.galmevo.airplug.detect;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs a folder (the detect logs) into a zip file on a worker thread and reports start,
 * progress (0 to 100), success or error on the main thread. Errors: 1 the folder does not exist,
 * 2 it holds no file, 3 reading or writing failed.
 */
public class ZipHelper {

	public static final int ERR_NO_SRC = 1;
	public static final int ERR_EMPTY_SRC = 2;
	public static final int ERR_IO = 3;

	public interface Callback {
		void onStart();

		void onProgress(int progress);

		void onSuccess(ZipParams params);

		void onError(int errNo, String desc);
	}

	public static class ZipParams {
		public String srcPath;
		public String destFile;
		public int fileCount;
		public long size;

		@Override
		public String toString() {
			return "ZipParams[srcPath=" + srcPath + ", destFile=" + destFile + ", fileCount=" + fileCount
					+ ", size=" + size + "]";
		}
	}

	public static void zip(final String srcPath, final String destFile, final Callback callback) {
		// Made on the caller's thread but bound to the main looper, so the callbacks run on the UI
		// thread whichever thread calls zip.
		final Handler handler = new Handler(Looper.getMainLooper());
		callback.onStart();
		new Thread(new Runnable() {
			@Override
			public void run() {
				File src = new File(srcPath);
				final List<File> files = new ArrayList<File>();
				if (!src.exists()) {
					postError(handler, callback, ERR_NO_SRC, srcPath + " does not exist");
					return;
				}
				listFiles(src, files);
				if (files.isEmpty()) {
					postError(handler, callback, ERR_EMPTY_SRC, srcPath + " holds no file");
					return;
				}
				final ZipParams params = new ZipParams();
				params.srcPath = srcPath;
				params.destFile = destFile;
				params.fileCount = files.size();
				byte[] buffer = new byte[8192];
				try {
					// FileOutputStream replaces an existing destFile. A missing parent folder
					// throws FileNotFoundException, which is an IOException and is reported as
					// ERR_IO.
					ZipOutputStream out = new ZipOutputStream(new FileOutputStream(destFile));
					try {
						for (int i = 0; i < files.size(); i++) {
							File file = files.get(i);
							// Inside a folder, entries keep their relative path, so src /logs and
							// file /logs/a/b.txt give a/b.txt. A single source file is stored
							// under its bare name.
							String name = src.isDirectory()
									? src.toURI().relativize(file.toURI()).getPath() : file.getName();
							out.putNextEntry(new ZipEntry(name));
							InputStream in = new FileInputStream(file);
							try {
								int len;
								while ((len = in.read(buffer)) > 0) {
									out.write(buffer, 0, len);
								}
							} finally {
								in.close();
							}
							out.closeEntry();
							// Progress counts files, not bytes: with 3 files it posts 33, 66, then
							// 100 by integer division.
							final int progress = (i + 1) * 100 / files.size();
							handler.post(new Runnable() {
								@Override
								public void run() {
									callback.onProgress(progress);
								}
							});
						}
					} finally {
						out.close();
					}
				} catch (IOException e) {
					postError(handler, callback, ERR_IO, e.getMessage());
					return;
				}
				// Read after out.close(), so the length includes the zip's central directory.
				params.size = new File(destFile).length();
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onSuccess(params);
					}
				});
			}
		}).start();
	}

	private static void listFiles(File file, List<File> files) {
		if (file.isFile()) {
			files.add(file);
			return;
		}
		// listFiles gives null for an unreadable folder, which is then skipped; if nothing else
		// remains, the run ends with ERR_EMPTY_SRC.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				listFiles(child, files);
			}
		}
	}

	private static void postError(Handler handler, final Callback callback, final int errNo, final String desc) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onError(errNo, desc);
			}
		});
	}
}
