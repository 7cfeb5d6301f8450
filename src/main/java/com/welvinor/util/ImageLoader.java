/*
 * Loads remote images into ImageViews. It records the url each view wants, serves the image from a
 * memory cache when it can, and otherwise downloads it on one of three worker threads. The image
 * is cached and then applied on the main thread.
 */
package com.welvinor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from their address in the background and shows them in their ImageView, keeping
 * the loaded ones in memory. A view shows only the image it was last asked for.
 */
public class ImageLoader {
	/**
	 * Static, so every ImageLoader instance shares it, and nothing here ever removes entries.
	 */
	private static final Map<String, Bitmap> sCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Weak keys let views that are no longer referenced elsewhere drop out of the map.
	 */
	private final Map<ImageView, String> mViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView view) {
		// Recorded before the cache check, so an older download still running for this view is
		// ignored when it finishes.
		mViews.put(view, url);
		Bitmap bitmap = sCache.get(url);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
			return;
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = download(url);
				// A failed download caches nothing and leaves the view showing what it had before.
				if (loaded == null)
					return;
				sCache.put(url, loaded);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(mViews.get(view)))
							view.setImageBitmap(loaded);
					}
				});
			}
		});
	}

	private static Bitmap download(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// 15 seconds each for connecting and for reading; a timeout throws, and download
			// returns null.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
				conn.disconnect();
			}
		} catch (Exception ex) {
			return null;
		}
	}
}
