/*
 * Manages the app's files. Instance methods take paths relative to getSDPATH(), which is the
 * external files directory or, failing that, the internal one, and build them with getAbsPath. The
 * static helpers work on absolute paths. I/O failures are logged and turned into null or false
 * return values rather than thrown.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;


import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Files of the app. "SD" paths are relative to getSDPATH() (the app's external storage, else its
 * private files), the static helpers take absolute paths.
 */
public class FileUtils {
	/**
	 * The folder that dirForApp and dirForAppFile both return.
	 */
	private static final String APP_DIR = "airplug";
	private final Context context;

	public FileUtils(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static String dirForApp() {
		return APP_DIR;
	}

	public static String dirForAppFile() {
		return APP_DIR;
	}

	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public boolean hasSD() {
		// Needs both a mounted state and a directory the app can actually get.
		return hasSDCard() && context.getExternalFilesDir(null) != null;
	}

	public String getSDPATH() {
		File dir = context.getExternalFilesDir(null);
		// Falls back to internal storage, so it always gives a usable path.
		return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
	}

	public String getFILESPATH() {
		return context.getFilesDir().getAbsolutePath();
	}

	public String getAbsPath(String relPath) {
		// Joins with a separator; relPath is expected to have no leading slash.
		return getSDPATH() + File.separator + relPath;
	}

	public boolean FileExists(String relPath) {
		return new File(getAbsPath(relPath)).exists();
	}

	public boolean createSDDir(String relDir) {
		return createDir(getAbsPath(relDir));
	}

	public File createSDFile(String relPath) throws IOException {
		File file = new File(getAbsPath(relPath));
		File parent = file.getParentFile();
		// Makes missing parent folders so createNewFile doesn't fail on a new subfolder.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		// Its result is ignored, so an existing file is kept and returned.
		file.createNewFile();
		return file;
	}

	public boolean deleteSDFile(String relPath) {
		File file = new File(getAbsPath(relPath));
		// Is false for folders and for missing files.
		return file.isFile() && file.delete();
	}

	public boolean deleteSDdir(String relDir) {
		return deleteDirectory(getAbsPath(relDir));
	}

	public File WriteSDFile(String relPath, byte[] data) {
		try {
			File file = createSDFile(relPath);
			// Opening the stream truncates the file, so old content is replaced.
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			return file;
		} catch (IOException e) {
			Log.File.e("write " + relPath + " failed: " + e);
			// Returns null when creating or writing fails.
			return null;
		}
	}

	public boolean WriteSDFileByBitmap(String relPath, Bitmap bitmap) {
		try {
			OutputStream out = new FileOutputStream(createSDFile(relPath));
			try {
				// Saved as JPEG at quality 90; returns what compress reports.
				return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.File.e("write " + relPath + " failed: " + e);
			return false;
		}
	}

	/** The SDK's working folder, created when missing. */
	public String initClibDir() {
		String dir = getSDPATH() + File.separator + dirForApp() + File.separator + "clib";
		createDir(dir);
		return dir;
	}

	/** Keeps the gallery out of the app's folder. */
	public void createNoMediaFile() {
		try {
			createSDFile(dirForApp() + File.separator + ".nomedia");
		} catch (IOException e) {
			Log.File.e("no .nomedia: " + e);
		}
	}

	public String pathForSlaveLastImage() {
		return dirForApp() + File.separator + "slave_image";
	}

	public String filenaleForSlaveLastImage(int handle, long sn) {
		// The name depends only on sn; for example sn 42 gives airplug/slave_image/42.jpg.
		return pathForSlaveLastImage() + File.separator + sn + ".jpg";
	}

	public static boolean createDir(String path) {
		File dir = new File(path);
		// Is true if the folder already exists.
		return dir.isDirectory() || dir.mkdirs();
	}

	public static boolean checkFilePathExists(String path) {
		return path != null && new File(path).exists();
	}

	/** Deletes the folder with all it holds. */
	public static boolean deleteDirectory(String path) {
		// Empties subfolders by recursion first, because a folder must be empty before delete
		// succeeds.
		File dir = new File(path);
		if (!dir.exists()) {
			return false;
		}
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteDirectory(f.getAbsolutePath());
				} else {
					f.delete();
				}
			}
		}
		// Only this last delete decides the result; if any child is left behind, it fails.
		return dir.delete();
	}

	/** The files directly in the folder (none when it is missing). */
	public static List<File> listPathFiles(String path) {
		List<File> ret = new ArrayList<File>();
		// listFiles returns null for a missing path or a non-folder, which gives an empty list.
		File[] files = new File(path).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile()) {
					ret.add(f);
				}
			}
		}
		return ret;
	}

	public static boolean fileCopy(String src, String dst) {
		try {
			InputStream in = new FileInputStream(src);
			try {
				OutputStream out = new FileOutputStream(dst);
				try {
					byte[] buf = new byte[8192];
					int n;
					// read returns -1 at end of stream, which ends the loop.
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			Log.File.e("copy " + src + " failed: " + e);
			return false;
		}
	}

	/**
	 * Files give their length, while folders give the sum of their contents. A missing path counts
	 * as 0.
	 */
	private static long sizeOf(File file) {
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += sizeOf(f);
			}
		}
		return size;
	}

	/** The size of a file or folder, as "12B", "3.40KB", "1.25MB" or "2.00GB". */
	public static String getAutoFileOrFilesSize(String path) {
		long size = sizeOf(new File(path));
		// Bytes stay whole below 1024. Above that, values get two decimals: for example 3482 bytes
		// is 3482 / 1024 = 3.40, giving "3.40KB".
		DecimalFormat df = new DecimalFormat("#.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1048576) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1073741824) {
			return df.format(size / 1048576.0) + "MB";
		}
		return df.format(size / 1073741824.0) + "GB";
	}
}
