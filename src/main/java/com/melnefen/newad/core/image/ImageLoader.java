/*
 * Loads the offer wall's icons and the cards' images: fetched off the main thread, kept in memory
 * by URL, and set on the main thread into the view that still asks for that URL.
 */
package com.melnefen.newad.core.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

	private static ImageLoader instance;

	private final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	/**
	 * Shows placeholder, if any, until the image is there; fetches up to attempts times; runs
	 * onLoaded, if any, once the image is set.
	 */
	public void load(Drawable placeholder, final String url, final ImageView view, final int attempts,
			final Runnable onLoaded) {
		view.setTag(url);
		if (url == null || url.length() == 0) {
			view.setImageDrawable(placeholder);
			return;
		}
		Bitmap cached;
		synchronized (cache) {
			cached = cache.get(url);
		}
		if (cached != null) {
			show(view, url, cached, onLoaded);
			return;
		}
		view.setImageDrawable(placeholder);
		executor.execute(new Runnable() {
			public void run() {
				Bitmap bitmap = null;
				for (int i = 0; i < attempts && bitmap == null; i++) {
					bitmap = fetch(url);
				}
				if (bitmap == null) {
					return;
				}
				synchronized (cache) {
					cache.put(url, bitmap);
				}
				final Bitmap loaded = bitmap;
				handler.post(new Runnable() {
					public void run() {
						show(view, url, loaded, onLoaded);
					}
				});
			}
		});
	}

	public void display(Drawable placeholder, String url, ImageView view, Runnable onLoaded) {
		load(placeholder, url, view, 1, onLoaded);
	}

	/**
	 * A view reused for another URL in the meantime keeps its own image.
	 */
	private void show(ImageView view, String url, Bitmap bitmap, Runnable onLoaded) {
		if (url.equals(view.getTag())) {
			view.setImageBitmap(bitmap);
			if (onLoaded != null) {
				onLoaded.run();
			}
		}
	}

	private Bitmap fetch(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
