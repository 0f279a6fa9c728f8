/*
 * Adds nothing to ImageLoader, so it uses the same static cache and thread pool.
 */
package com.prajas.utilities;

import android.content.Context;

/** The loader of the full-size preview: the same download and cache as ImageLoader. */
public class ImageLoader2 extends ImageLoader {

	public ImageLoader2(Context context) {
		super(context);
	}
}
