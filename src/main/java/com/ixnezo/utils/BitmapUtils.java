/*
 * Decodes pictures from resources, files and web addresses, and shows them on views. Everything
 * goes through one process-wide instance with a size-bounded memory cache. Each cache key is the
 * source plus an optional "@WxH" size suffix. The display overloads read the cache first, then
 * decode or download, store the result and show it. For a web address the download runs on a new
 * thread and is shown on the main thread. It is shown only if the view still wants that key, which
 * the pending map records.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Decodes pictures (resources, files under the app's storage, web addresses) with a memory cache
 * and shows them on views: an ImageView gets the image, other views get it as background.
 */
public class BitmapUtils {
	/**
	 * Created once by getInstance; later calls reuse it and ignore their context argument.
	 */
	private static BitmapUtils instance;
	private final Context context;
	private final FileUtils fileUtils;
	/**
	 * Download threads post here, so views are only touched on the main thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Capacity and entry sizes are both in kilobytes, so eviction keeps the total under one eighth
	 * of the heap limit.
	 */
	private final LruCache<String, Bitmap> cache;
	/** The last picture asked for on each view, so a late download doesn't replace a newer one. */
	private final Map<View, String> pending = new WeakHashMap<View, String>();

	/** The largest size a picture is decoded at (0: any). */
	public static class DecodeBitmapSize {
		public int width;
		public int height;
	}

	private BitmapUtils(Context context) {
		// Holding the application context keeps this long-lived singleton from pinning an
		// Activity.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.fileUtils = new FileUtils(this.context);
		// With a 256 MB heap limit: 268435456 / 1024 / 8 = 32768 KB, so the cache holds about 32
		// MB of bitmaps.
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		cache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Must use the same unit as the capacity; a 100x100 ARGB_8888 bitmap is 40000
				// bytes, which counts as 39.
				return value.getByteCount() / 1024;
			}
		};
	}

	public static synchronized BitmapUtils getInstance(Context context) {
		if (instance == null) {
			instance = new BitmapUtils(context);
		}
		return instance;
	}

	/**
	 * Doubles the sample while the halved image still covers the wanted size, giving a power of
	 * two. Example: a 4000x3000 source with a 1000x750 target passes at 2 (2000x1500) and at 4
	 * (1000x750), but fails at 8 (500 < 1000), so the result is 4. A null size or a zero side
	 * gives 1, which means full size.
	 */
	private static int sampleSize(BitmapFactory.Options opts, DecodeBitmapSize size) {
		int sample = 1;
		if (size != null && size.width > 0 && size.height > 0) {
			while (opts.outWidth / (sample * 2) >= size.width && opts.outHeight / (sample * 2) >= size.height) {
				sample *= 2;
			}
		}
		return sample;
	}

	public Bitmap decodeOptionBitmap(int resId, DecodeBitmapSize size) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass only fills outWidth/outHeight for sampleSize; the second pass decodes the
		// pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resId, opts);
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sampleSize(opts, size);
		return BitmapFactory.decodeResource(context.getResources(), resId, opts);
	}

	public Bitmap decodeOptionBitmap(String path, DecodeBitmapSize size) {
		String file = filePath(path);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, opts);
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sampleSize(opts, size);
		return BitmapFactory.decodeFile(file, opts);
	}

	/** An absolute path as it is, else a path under the app's storage. */
	private String filePath(String path) {
		return new File(path).isAbsolute() ? path : fileUtils.getAbsPath(path);
	}

	private static String key(Object src, DecodeBitmapSize size) {
		// Resource 5 at 100x50 gives "res:5@100x50"; clearCache depends on this "@" separator.
		return size == null ? String.valueOf(src) : src + "@" + size.width + "x" + size.height;
	}

	/** The resource's bitmap, decoded once per size. */
	public Bitmap resBitmapCacheManager(int resId, DecodeBitmapSize size) {
		// The "res:" prefix keeps resource keys apart from path keys.
		String key = key("res:" + resId, size);
		Bitmap bm = cache.get(key);
		if (bm == null) {
			bm = decodeOptionBitmap(resId, size);
			if (bm != null) {
				cache.put(key, bm);
			}
		}
		return bm;
	}

	public Bitmap getBitmapFromCache(String key) {
		return cache.get(key);
	}

	public void saveBitmapToCache(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			cache.put(key, bitmap);
		}
	}

	/** Drops every cached size of the picture. */
	public void clearCache(String path) {
		if (path == null) {
			return;
		}
		// Iterates a snapshot copy so entries can be removed from the live cache inside the loop.
		for (String key : cache.snapshot().keySet()) {
			if (key.equals(path) || key.startsWith(path + "@")) {
				cache.remove(key);
			}
		}
	}

	/** True when the file decodes as a picture. */
	public boolean isPicture(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath(path), opts);
		// A file that is missing or not a picture leaves no positive width and height.
		return opts.outWidth > 0 && opts.outHeight > 0;
	}

	/**
	 * Views that are not ImageViews get the bitmap as their background drawable.
	 */
	private static void show(View view, Bitmap bm) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bm);
		} else {
			view.setBackground(new BitmapDrawable(view.getResources(), bm));
		}
	}

	public boolean display(View view, int resId) {
		return display(view, resId, null);
	}

	public boolean display(View view, int resId, DecodeBitmapSize size) {
		// Clears any web download still owed to this view, so it can't later replace this
		// resource.
		pending.remove(view);
		Bitmap bm = resBitmapCacheManager(resId, size);
		if (bm == null) {
			return false;
		}
		show(view, bm);
		return true;
	}

	public boolean display(View view, String path) {
		return display(view, path, null);
	}

	/** Shows a file's picture (false when it can't be decoded), or loads a web address in the background. */
	public boolean display(final View view, final String path, final DecodeBitmapSize size) {
		if (path == null || path.length() == 0) {
			return false;
		}
		final String key = key(path, size);
		// Recorded before any early return, so only the newest request on a view wins when
		// downloads finish out of order.
		pending.put(view, key);
		Bitmap bm = cache.get(key);
		if (bm != null) {
			show(view, bm);
			return true;
		}
		// Returns true at once; the picture appears later, or never if the download fails.
		if (path.startsWith("http://") || path.startsWith("https://")) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					final Bitmap loaded = download(path);
					if (loaded != null) {
						cache.put(key, loaded);
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								// Compares against the latest request for the view; an older
								// result is kept in the cache but not shown.
								if (key.equals(pending.get(view))) {
									show(view, loaded);
								}
							}
						});
					}
				}
			}).start();
			return true;
		}
		// Relative paths are resolved under the app's storage by filePath.
		bm = decodeOptionBitmap(path, size);
		if (bm == null) {
			return false;
		}
		cache.put(key, bm);
		show(view, bm);
		return true;
	}

	private static Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Both connecting and reading give up after 10 seconds.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Any failure is logged and ends as null, so the caller shows nothing.
			Log.Http.e("load " + url + " failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
