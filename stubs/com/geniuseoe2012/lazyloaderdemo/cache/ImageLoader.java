/*
 * STAND-IN for the "LazyLoaderDemo" list image loader (com.geniuseoe2012.lazyloaderdemo.cache), which has
 * no artifact: shows a URL's image in an ImageView, fetched on a background thread and kept in memory.
 * Only the members the app calls.
 */
package com.geniuseoe2012.lazyloaderdemo.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

	private static final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(64);
	private static final ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
		Thread t = new Thread(r, "ImageLoader");
		t.setDaemon(true);
		return t;
	});
	/** The URL each view shows last, so a recycled row gets only its own image. */
	private final Map<ImageView, String> wanted = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView, boolean isLoadOnlyFromCache) {
		wanted.put(imageView, url);
		Bitmap bitmap = url == null ? null : memory.get(url);
		imageView.setImageBitmap(bitmap);
		if (bitmap != null || url == null || url.length() == 0 || isLoadOnlyFromCache) {
			return;
		}
		pool.execute(() -> {
			final Bitmap loaded = fetch(url);
			if (loaded == null) {
				return;
			}
			memory.put(url, loaded);
			handler.post(() -> {
				if (url.equals(wanted.get(imageView))) {
					imageView.setImageBitmap(loaded);
				}
			});
		});
	}

	private static Bitmap fetch(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			try (InputStream in = conn.getInputStream()) {
				return BitmapFactory.decodeStream(in);
			}
		} catch (Exception e) {
			return null;
		}
	}
}
