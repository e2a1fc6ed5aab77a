// Stand-in for the door-bell camera SDK's FileUtil (com.eques): its folders under the app's files.
package com.eques.utils;

import android.app.Application;
import android.os.Environment;

import java.io.File;

public class FileUtil {
	/** The folder for one kind of record of one door-bell (e.g. "alarm" + bid, time), ending in a separator. */
	public static String getPath(String kind, String name) {
		return getPathNoSeparator(kind, name) + File.separator;
	}

	public static String getPathNoSeparator(String kind, String name) {
		return new File(new File(root(), kind), name).getAbsolutePath();
	}

	public static boolean createDirectory(String path) {
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}

	public static boolean delFile(String path) {
		return path != null && new File(path).isFile() && new File(path).delete();
	}

	public static void RecursionDeleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				RecursionDeleteFile(child);
			}
		}
		file.delete();
	}

	private static File root() {
		File base = null;
		try {
			Application app = (Application) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
			if (app != null) {
				base = app.getExternalFilesDir(null);
				if (base == null) {
					base = app.getFilesDir();
				}
			}
		} catch (Exception e) {
			// no application: the shared storage below
		}
		if (base == null) {
			base = Environment.getExternalStorageDirectory();
		}
		return new File(base, "eques");
	}
}
