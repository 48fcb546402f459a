/*
 * STAND-IN for the Dianping Open API Android samples' AsyncImageLoader (no artifact): downloads a URL as a
 * Drawable on a background thread and calls back on the main thread. Only the members the app calls.
 */
package com.dianping.open.android.samples.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader {

	public interface ImageCallback {
		void onImageLoad(Integer t, Drawable drawable);

		void onError(Integer t);
	}

	private static final ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
		Thread t = new Thread(r, "dianping-AsyncImageLoader");
		t.setDaemon(true);
		return t;
	});
	private final Map<String, Drawable> cache = new ConcurrentHashMap<String, Drawable>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void loadDrawable(final Integer t, final String imageUrl, final ImageCallback callback) {
		final Drawable cached = imageUrl == null ? null : cache.get(imageUrl);
		if (cached != null) {
			handler.post(() -> callback.onImageLoad(t, cached));
			return;
		}
		pool.execute(() -> {
			Drawable d = null;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(15000);
				try (InputStream in = conn.getInputStream()) {
					d = Drawable.createFromStream(in, imageUrl);
				}
			} catch (Exception e) {
				d = null;
			}
			final Drawable drawable = d;
			if (drawable != null) {
				cache.put(imageUrl, drawable);
			}
			handler.post(() -> {
				if (drawable != null) {
					callback.onImageLoad(t, drawable);
				} else {
					callback.onError(t);
				}
			});
		});
	}
}
