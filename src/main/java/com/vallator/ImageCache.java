/*
 * Serves one cache per activity: findOrCreateCache returns the same instance for every later call
 * with that activity, and ignores the params then. The memory side is an LruCache measured in
 * bytes through sizeOf. The disk side is only a folder, which ImageFetcher fills and reads.
 */
package com.vallator;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LruCache;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * An activity's image cache: bitmaps in memory up to memCacheSize bytes, and downloaded files in
 * a folder of the given name in the app's cache folder.
 */
public class ImageCache {

	public static class ImageCacheParams {
		public String uniqueName;
		/**
		 * 5 MB, i.e. 5,242,880 bytes as counted by sizeOf.
		 */
		public int memCacheSize = 1024 * 1024 * 5;

		public ImageCacheParams(String uniqueName) {
			this.uniqueName = uniqueName;
		}
	}

	// One cache per activity; the caches keep no reference to their activity.
	private static final Map<FragmentActivity, ImageCache> sCaches = new WeakHashMap<FragmentActivity, ImageCache>();

	private final LruCache<String, Bitmap> mMemoryCache;
	private final File mDiskCacheDir;

	public ImageCache(Context context, ImageCacheParams params) {
		mMemoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Bytes per row times rows, e.g. a 100 by 100 ARGB_8888 bitmap counts 400 × 100 =
				// 40,000 bytes, so the default holds about 131 of them.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
		mDiskCacheDir = new File(context.getCacheDir(), params.uniqueName);
		// Made at construction so that downloads can be written into it; a folder that already
		// exists is left as it is.
		mDiskCacheDir.mkdirs();
	}

	/** The cache kept for this activity, made from the params the first time. */
	public static synchronized ImageCache findOrCreateCache(FragmentActivity activity,
			ImageCacheParams params) {
		// The lookup and the insert happen under the class lock, so two callers for one activity
		// can't each make a cache.
		ImageCache cache = sCaches.get(activity);
		if (cache == null) {
			cache = new ImageCache(activity, params);
			sCaches.put(activity, cache);
		}
		return cache;
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	public void addBitmapToCache(String key, Bitmap bitmap) {
		mMemoryCache.put(key, bitmap);
	}

	/** The folder that holds the downloaded files. */
	public File getDiskCacheDir() {
		return mDiskCacheDir;
	}
}
