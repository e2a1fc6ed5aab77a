/*
 * getCache is the entry point. On a hit it returns the content from disk. On a miss it records the
 * caller in pending under the cache file's name and queues a download on the single background
 * thread. The end of each download is posted to the main thread, which removes the pending entry,
 * notifies the waiting registers only on success, and calls finishDownTask whether or not the
 * download worked. Each addDownTask is therefore matched by one finishDownTask.
 */
package com.galmevo.linkage.datas;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixnezo.http.FansBoxHttpPacket;
import com.ixnezo.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Local file cache of the linkage manifest, module JSON and their images. A miss starts a
 * download and returns null; when it lands, each waiting CacheRegister is called back on the
 * main thread. Every download is counted in LinkageManager's download tasks.
 */
public class LinkageCache {

	/**
	 * The ordinal is part of each file name (cacheFile), so reordering these constants renames
	 * every cached file.
	 */
	public enum TYPE {
		TYPE_IMG,
		TYPE_JSON_MODULE,
		TYPE_JSON_MANIFEST
	}

	public interface CacheRegister {
		/** JSON of url at version time has arrived */
		boolean update(String url, String json, int time);

		/** image url is now stored at path */
		void updateImage(String url, String path);
	}

	private static final int TIMEOUT_MS = 15000;
	private static LinkageCache instance;

	private final File dir;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * A single thread, so downloads run one at a time in the order they were queued.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Maps a cache file name to the registers waiting for it; it is only touched while holding its
	 * own lock, in getCache and in the main-thread completion.
	 */
	private final HashMap<String, ArrayList<CacheRegister>> pending = new HashMap<String, ArrayList<CacheRegister>>();

	/**
	 * Synchronized so that concurrent first calls create only one instance. The application
	 * context is stored instead of the caller's context.
	 */
	public static synchronized LinkageCache getInstance(Context context) {
		if (instance == null) {
			instance = new LinkageCache(context.getApplicationContext());
		}
		return instance;
	}

	private LinkageCache(Context context) {
		dir = new File(context.getFilesDir(), "linkage");
	}

	public void init() {
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * JSON types return the cached text of url at version time, images the local file path. A
	 * miss returns null and downloads; register is told when the content is there.
	 */
	public String getCache(final String url, final TYPE type, CacheRegister register, final int time) {
		if (url == null || url.length() == 0) {
			return null;
		}
		final File file = cacheFile(url, type, time);
		if (file.exists()) {
			if (type == TYPE.TYPE_IMG) {
				return file.getAbsolutePath();
			}
			try {
				// An unreadable file is deleted and treated as a miss, so the code below downloads
				// it again.
				return new String(readAll(new FileInputStream(file)), "UTF-8");
			} catch (Exception e) {
				file.delete();
			}
		}

		// The key is the file name, so callers asking for the same url at the same version share
		// one download, while another version of a JSON is a separate download.
		final String key = file.getName();
		synchronized (pending) {
			ArrayList<CacheRegister> regs = pending.get(key);
			// A download is already running: the caller joins its waiting list at most once and
			// gets null, and no second task is counted.
			if (regs != null) {
				if (register != null && !regs.contains(register)) {
					regs.add(register);
				}
				return null;
			}
			regs = new ArrayList<CacheRegister>();
			// Even with no register, the entry is created, so later callers join this download
			// instead of starting their own.
			if (register != null) {
				regs.add(register);
			}
			pending.put(key, regs);
		}

		LinkageManager.getInstance().addDownTask(1);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final boolean ok = download(url, file);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						ArrayList<CacheRegister> regs;
						synchronized (pending) {
							// Removed before notifying, so a register that calls getCache again
							// from its callback finds the file or starts a new download.
							regs = pending.remove(key);
						}
						// On failure the waiting registers are dropped without a call, and the
						// next getCache for that url tries again.
						if (ok && regs != null) {
							notifyRegisters(regs, url, type, file, time);
						}
						LinkageManager.getInstance().finishDownTask();
					}
				});
			}
		});
		return null;
	}

	private void notifyRegisters(ArrayList<CacheRegister> regs, String url, TYPE type, File file, int time) {
		if (type == TYPE.TYPE_IMG) {
			for (CacheRegister r : regs) {
				r.updateImage(url, file.getAbsolutePath());
			}
			return;
		}
		String json;
		try {
			// The JSON is read once, and the same text goes to every register.
			json = new String(readAll(new FileInputStream(file)), "UTF-8");
		} catch (Exception e) {
			Log.CLib.e("linkage cache read error, url = " + url);
			return;
		}
		for (CacheRegister r : regs) {
			r.update(url, json, time);
		}
	}

	/**
	 * A module JSON at version 5 is named "1_<md5>_5"; an image has no version, as in "0_<md5>".
	 */
	private File cacheFile(String url, TYPE type, int time) {
		String name = type.ordinal() + "_" + FansBoxHttpPacket.MD5(url);
		if (type != TYPE.TYPE_IMG) {
			name += "_" + time;
		}
		return new File(dir, name);
	}

	private boolean download(String url, File file) {
		HttpURLConnection conn = null;
		// Data is written to a .tmp file and then renamed, so a half-written file never appears
		// under the cache name, where getCache would take it as a hit.
		File tmp = new File(file.getPath() + ".tmp");
		try {
			if (!dir.exists()) {
				dir.mkdirs();
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			// Any status other than 200 counts as a failure, redirects included.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			byte[] data = readAll(conn.getInputStream());
			FileOutputStream out = new FileOutputStream(tmp);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			if (!tmp.renameTo(file)) {
				return false;
			}
			// An older version of the same url is no longer needed.
			String prefix = file.getName().substring(0, file.getName().lastIndexOf('_') + 1);
			File[] old = file.getName().startsWith(TYPE.TYPE_IMG.ordinal() + "_") ? null : dir.listFiles();
			for (int i = 0; old != null && i < old.length; i++) {
				if (old[i].getName().startsWith(prefix) && !old[i].equals(file)) {
					old[i].delete();
				}
			}
			return true;
		} catch (Exception e) {
			Log.CLib.e("linkage cache download error, url = " + url + " e = " + e);
			// Removes any partly written temp file.
			tmp.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// Reads 8 KB chunks until the end of the stream; the finally closes the stream even
			// when a read fails.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
