/*
 * A blank address leads to onError, a cached bitmap is delivered at once, and otherwise a pooled
 * background thread downloads, decodes and caches the image. Every callback, cache hits included,
 * is posted to the main thread, so callers always receive it after loadDrawable has returned.
 */
package com.welnomex.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载网络图片：后台线程下载并解码，回调在主线程执行；已加载过的图片按地址缓存。
 */
public class AsyncImageLoader {

	/** 加载结果回调，t 为调用时传入的标记（如列表位置，可为 null）。 */
	public interface ImageCallback {
		void onImageLoad(Integer t, Bitmap bitmap);

		void onError(Integer t);
	}

	/**
	 * Shared by all loaders; the limit counts entries, not bytes, so up to 64 bitmaps stay
	 * referenced whatever their size.
	 */
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(64);
	/**
	 * Four daemon threads cap concurrent downloads and do not keep the process alive on their own.
	 */
	private static final ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
		Thread t = new Thread(r, "AsyncImageLoader");
		t.setDaemon(true);
		return t;
	});
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void loadDrawable(final Integer t, final String imageUrl, final ImageCallback callback) {
		if (imageUrl == null || imageUrl.trim().length() == 0) {
			handler.post(() -> callback.onError(t));
			return;
		}
		final Bitmap cached = cache.get(imageUrl);
		if (cached != null) {
			handler.post(() -> callback.onImageLoad(t, cached));
			return;
		}
		pool.execute(() -> {
			final Bitmap bitmap = load(imageUrl);
			if (bitmap != null) {
				// Only successful decodes are cached, so a failed address is fetched again on the
				// next request.
				cache.put(imageUrl, bitmap);
			}
			handler.post(() -> {
				if (bitmap != null) {
					callback.onImageLoad(t, bitmap);
				} else {
					callback.onError(t);
				}
			});
		});
	}

	static Bitmap load(String imageUrl) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			// Any status other than 200 returns null, which the caller turns into onError.
			if (conn.getResponseCode() != 200) {
				return null;
			}
			try (InputStream in = conn.getInputStream()) {
				// decodeStream returns null for data it cannot decode, which also ends in onError.
				return BitmapFactory.decodeStream(in);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
