/*
 * Application subclass that lazily creates one HttpClient with a pooling connection manager; the
 * synchronized getter makes concurrent first calls share a single instance.
 */
package com.welnomex.tool;

import android.app.Application;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

/**
 * 应用对象：持有全局共享的 HttpClient
 */
public class Capp extends Application {

	private HttpClient httpClient;

	public synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			httpClient = new DefaultHttpClient(new PoolingClientConnectionManager());
		}
		return httpClient;
	}
}
