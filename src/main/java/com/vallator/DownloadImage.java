/*
 * Wraps an ImageFetcher backed by an ImageCache to load remote images into ImageViews at a fixed
 * target size. The constructor stores the size and builds the fetcher. Images load either directly
 * by URL through loadSingleImage, or by index into a URL list given to setArrayFromLoadImage,
 * which the inner adapter reads on demand. Both load methods register a callback that hides the
 * ProgressBar kept in the ImageView's tag once a bitmap arrives.
 */
package com.vallator;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.ArrayList;

public class DownloadImage {
	private ImageWorker mWorker;
	/**
	 * The only constructor always replaces both defaults before init reads them.
	 */
	private int width = 200;// default width
	private int height = 200;// default height

	private static final String IMAGE_CACHE_DIR = "images";// cache directory
															// for storing
															// images downloaded
															// from server

	private FragmentActivity localAct;

	// this adapter helps in fetching download.
	ImageWorker.ImageWorkerAdapter mAdapter = new ImageWorker.ImageWorkerAdapter() {

		@Override
		public int getSize() {
			// Reads imageUrls at call time, so it reflects the list most recently passed to
			// setArrayFromLoadImage.
			return imageUrls.size();
		}

		@Override
		public Object getItem(int num) {
			return imageUrls.get(num);
		}
	};

	ImageFetcher mImageFetcher;
	private ArrayList<String> imageUrls = null;

	// Constructor.

	public DownloadImage(FragmentActivity act, int customWidth, int customheight) {
		localAct = act;
		width = customWidth;
		height = customheight;
		init();
	}

	private void init() {
		try {
			ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
					IMAGE_CACHE_DIR);
			int memClass = Utils.getMemoryClass(localAct);
			// A quarter of the app's memory class, converted to bytes: a memory class of 64 gives
			// 1024*1024*64/4 = 16,777,216 bytes.
			cacheParams.memCacheSize = 1024 * 1024 * memClass / 4;

			mImageFetcher = new ImageFetcher(localAct, width, height);
			mImageFetcher.setImageCache(ImageCache.findOrCreateCache(localAct,
					cacheParams));

			mWorker = mImageFetcher;
		} catch (Exception e) {
			e.getMessage();
		}
	}

	// Adapters which updates array of string for which images need to be
	// downloaded.
	public void setArrayFromLoadImage(ArrayList<String> array) {
		imageUrls = array;
		// Position-based loadImage depends on this call, which gives the adapter a list to index.
		mWorker.setAdapter(mAdapter);
	}

	// function which actually downloads the single image and loads it in the
	// image view specified.
	public void loadSingleImage(String url, ImageView view) {
		mWorker.loadImage(url, view);
		mWorker.setFallBackImage(mWorker.new ImageFallBack() {

			// Once an image is loaded, hide the progress bar kept in the
			// view's tag.
			@Override
			public void imageCallback(Bitmap bmp, ImageView imageview) {
				if ((imageview != null) && (bmp != null)) {
					// The view's tag must hold a ProgressBar or null; any other tag type throws
					// ClassCastException here.
					ProgressBar mBar = (ProgressBar) imageview.getTag();
					if (mBar != null) {
						mBar.setVisibility(View.GONE);
					}

				}

			}
		});
	}

	// function which actually downloads the image of the position given from
	// string array and loads it in the image view specified.
	public void loadImage(int position, ImageView view) {
		mWorker.loadImage(position, view);
		mWorker.setFallBackImage(mWorker.new ImageFallBack() {

			// Once an image is loaded, hide the progress bar kept in the
			// view's tag.
			@Override
			public void imageCallback(Bitmap bmp, ImageView imageview) {
				if ((imageview != null) && (bmp != null)) {
					ProgressBar mBar = (ProgressBar) imageview.getTag();
					if (mBar != null) {
						mBar.setVisibility(View.GONE);
					}

				}
			}
		});
	}

}
