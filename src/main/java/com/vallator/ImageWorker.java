/*
 * Lets subclasses supply only processBitmap. loadImage records the key as the view's latest
 * request, then serves the bitmap from the memory cache or runs processBitmap on AsyncTask's
 * shared pool and caches the result. Both paths end in deliver, which posts to the main thread.
 * There the key is checked again, so a view reused for another item ignores older results, and the
 * request is removed once filled.
 */
package com.vallator;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images into ImageViews off the UI thread: the memory cache first, else processBitmap on
 * a pool thread; the image is set into the view on the UI thread, then the fallback is called.
 */
public abstract class ImageWorker {

	public static interface ImageWorkerAdapter {
		Object getItem(int num);

		int getSize();
	}

	/** Called on the UI thread once an image is set into its view. */
	public abstract class ImageFallBack {
		public abstract void imageCallback(Bitmap bmp, ImageView imageView);
	}

	protected Context mContext;
	private ImageCache mImageCache;
	private ImageWorkerAdapter mAdapter;
	private ImageFallBack mFallBack;
	/**
	 * Bound to the main looper, so posts run on the UI thread whichever thread builds the worker.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	// The latest image asked for each view, so that a reused view gets only its latest image.
	private final Map<ImageView, String> mRequests = new WeakHashMap<ImageView, String>();

	protected ImageWorker(Context context) {
		mContext = context;
	}

	public void setAdapter(ImageWorkerAdapter adapter) {
		mAdapter = adapter;
	}

	public void setImageCache(ImageCache cache) {
		mImageCache = cache;
	}

	public ImageCache getImageCache() {
		return mImageCache;
	}

	public void setFallBackImage(ImageFallBack fallBack) {
		mFallBack = fallBack;
	}

	/** Loads the adapter's item at this position. */
	public void loadImage(int position, ImageView imageView) {
		// Without an adapter the call does nothing.
		if (mAdapter != null) {
			loadImage(mAdapter.getItem(position), imageView);
		}
	}

	/** Loads the image of this data (a URL for ImageFetcher). */
	public void loadImage(final Object data, final ImageView imageView) {
		if (data == null || imageView == null) {
			return;
		}
		// The key is the text of the data, e.g. its URL, and is shared by the memory cache and the
		// request map.
		final String key = String.valueOf(data);
		// Recorded before the cache lookup, so even a cache hit replaces an older pending request
		// for this view.
		mRequests.put(imageView, key);
		Bitmap cached = mImageCache == null ? null : mImageCache.getBitmapFromMemCache(key);
		if (cached != null) {
			deliver(key, cached, imageView);
			return;
		}
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = processBitmap(data);
				// A null result is not cached, so a later call for the same key tries again.
				if (bitmap != null && mImageCache != null) {
					mImageCache.addBitmapToCache(key, bitmap);
				}
				deliver(key, bitmap, imageView);
			}
		});
	}

	// Posted even from the UI thread, so that a fallback set right after loadImage is the one called.
	private void deliver(final String key, final Bitmap bitmap, final ImageView imageView) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// A null bitmap or a superseded key leaves the view and fallback untouched, and
				// the entry stays until the view asks again.
				if (bitmap == null || !key.equals(mRequests.get(imageView))) {
					return;
				}
				mRequests.remove(imageView);
				imageView.setImageBitmap(bitmap);
				if (mFallBack != null) {
					mFallBack.imageCallback(bitmap, imageView);
				}
			}
		});
	}

	/** Gives the bitmap of this data, or null; runs on a pool thread. */
	protected abstract Bitmap processBitmap(Object data);
}
