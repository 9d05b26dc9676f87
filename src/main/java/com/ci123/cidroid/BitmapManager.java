/*
 * Shows remote head pictures in image views. loadBitmap answers from a map of soft references when
 * it can; otherwise it shows the default head and hands the download to a pool of three threads.
 * Each worker decodes and scales the picture, caches it and posts to the main looper. There the
 * view's tag decides whether the picture still belongs in that view, so the tag is the state
 * shared between the call and its later result.
 */
package com.ci123.cidroid;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the askers' head pictures into list rows, off the main thread, and keeps them cached.
 */
public enum BitmapManager {
	INSTANCE;

	private final Map<String, SoftReference<Bitmap>> cache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	private final ExecutorService pool = Executors.newFixedThreadPool(3);

	/**
	 * Shows the picture at url, scaled to width x height: the default head until it has been
	 * downloaded, and only while the view still wants that url (rows are recycled).
	 */
	public void loadBitmap(final String url, final ImageView imageView, final int width, final int height) {
		// Set first, even for a cache hit or a null url, so that an earlier download for this
		// recycled view no longer matches when it finishes.
		imageView.setTag(url);
		// The collector may have cleared a soft reference, so both the reference and its referent
		// are checked.
		SoftReference<Bitmap> cached = url == null ? null : cache.get(url);
		if (cached != null && cached.get() != null) {
			imageView.setImageBitmap(cached.get());
			return;
		}
		imageView.setImageResource(R.drawable.userhead);
		if (url == null || url.length() == 0) {
			return;
		}
		pool.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = download(url, width, height);
				if (bitmap == null) {
					return;
				}
				// Cached before the main-thread post, so another row with the same url finds it
				// even if this view has moved on.
				cache.put(url, new SoftReference<Bitmap>(bitmap));
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						// Compares with the tag set by the latest loadBitmap call on this view, so
						// a recycled row that now wants another url keeps its picture.
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * Returns the scaled bitmap, or null when the stream fails or does not decode; the stream is
	 * closed in either case.
	 */
	private Bitmap download(String url, int width, int height) {
		try {
			InputStream input = new URL(url).openStream();
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(input);
				return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
			} finally {
				input.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void ClearPicCache() {
		cache.clear();
	}
}
