/*
 * Supplies processBitmap, which ImageWorker calls on a pool thread. It names the file by the MD5
 * hex of the URL, downloads only when that file is missing, and decodes in two passes, first the
 * bounds and then a sampled bitmap. Because the file name is the lasting key, a URL is fetched
 * once for as long as its file stays in the folder. Any I/O failure gives null, which ImageWorker
 * treats as no image.
 */
package com.vallator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * An ImageWorker for URLs: downloads the image over HTTP into the cache's folder (once), then
 * decodes it sampled down to about the given width and height.
 */
public class ImageFetcher extends ImageWorker {

	private final int mImageWidth;
	private final int mImageHeight;

	public ImageFetcher(Context context, int imageWidth, int imageHeight) {
		super(context);
		mImageWidth = imageWidth;
		mImageHeight = imageHeight;
	}

	@Override
	protected Bitmap processBitmap(Object data) {
		String url = String.valueOf(data);
		// Without an ImageCache the files go straight into the app's cache folder.
		File dir = getImageCache() != null ? getImageCache().getDiskCacheDir() : mContext
				.getCacheDir();
		File file = new File(dir, hashKey(url));
		try {
			if (!file.exists()) {
				download(url, file);
			}
			return decodeSampled(file, mImageWidth, mImageHeight);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	// Writes to a temporary file first, so that a broken download is never taken as cached.
	private static void download(String url, File file) throws IOException {
		// Recreates the cache folder in case it was cleared after the ImageCache made it.
		file.getParentFile().mkdirs();
		File part = new File(file.getPath() + ".part");
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Any status other than 200, e.g. 404, throws before the part file is opened, so
			// nothing is written.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				// Both streams close even when a read or write fails; a leftover part file is
				// overwritten by the next download of that URL.
				out.close();
				in.close();
			}
		} finally {
			connection.disconnect();
		}
		// When the rename fails the part file is removed and the call throws, so no file is kept
		// under the final name.
		if (!part.renameTo(file)) {
			part.delete();
			throw new IOException("Cannot keep " + file);
		}
	}

	// Halves the size while both sides stay at least the requested ones.
	private static Bitmap decodeSampled(File file, int width, int height) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no bitmap is
		// made.
		decode(file, options);
		int sample = 1;
		// e.g. a 1600×1200 image asked at 300×300: 800×600 passes, 400×300 passes, 200×150 fails,
		// so sample is 4 and the bitmap is 400×300.
		while (options.outWidth / (sample * 2) >= width
				&& options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return decode(file, options);
	}

	private static Bitmap decode(File file, BitmapFactory.Options options) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	private static String hashKey(String url) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
				// %02x gives two lowercase hex digits per byte, negative bytes included, so the
				// name is always 32 characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			// Reached only if MD5 or UTF-8 is unavailable; the name is then the decimal hash code
			// of the URL.
			return String.valueOf(url.hashCode());
		}
	}
}
