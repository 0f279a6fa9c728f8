/*
 * Shows an image from a url: a cached bitmap at once, or else the loader resource while a pooled
 * thread downloads the image, caches it and posts it to the main thread. The cache and the
 * three-thread pool are static, so all instances share them. imageViews is per instance and
 * remembers the latest url asked for each view.
 */
package com.prajas.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a loader image, then the image downloaded from the url, kept in a memory cache. An
 * ImageView reused for another url before its download ends keeps the newer one.
 */
public class ImageLoader {

	static final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Weak keys let a discarded view drop out of the map.
	 */
	final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	static final ExecutorService executor = Executors.newFixedThreadPool(3);
	final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, int loader, final ImageView imageView) {
		// Recorded before anything else, so a later call for the same view replaces this url
		// before the check at the end.
		imageViews.put(imageView, url);
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(loader);
		executor.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = download(url);
				// A failed download leaves the loader image in place, and since nothing is cached
				// the next call tries again.
				if (bmp == null) {
					return;
				}
				cache.put(url, bmp);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// If a recycled view was asked for url A and then B, A's late result fails
						// this check and B's image stays.
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(bmp);
						}
					}
				});
			}
		});
	}

	Bitmap download(String url) {
		try {
			InputStream is = new URL(url).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			Log.e("ImageLoader", "Error loading " + url + ": " + e);
			return null;
		}
	}
}
