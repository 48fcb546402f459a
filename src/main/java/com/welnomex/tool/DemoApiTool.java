package com.welnomex.tool;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * 点评开放接口请求：按参数名排序签名后以 GET 请求，返回应答正文，失败返回 ""
 */
public class DemoApiTool {

	/** sign = SHA-1(appKey + 按参数名排序的 名值 串接 + secret)，大写十六进制 */
	public static String sign(String appKey, String secret, Map<String, String> paramMap) {
		StringBuilder sb = new StringBuilder(appKey);
		for (Map.Entry<String, String> e : new TreeMap<String, String>(paramMap).entrySet()) {
			sb.append(e.getKey()).append(e.getValue());
		}
		sb.append(secret);
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(sb.toString().getBytes("UTF-8"))) {
				hex.append(String.format("%02X", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String requestApi(String apiUrl, String appKey, String secret, Map<String, String> paramMap) {
		try {
			StringBuilder query = new StringBuilder("appkey=").append(URLEncoder.encode(appKey, "UTF-8"))
					.append("&sign=").append(sign(appKey, secret, paramMap));
			for (Map.Entry<String, String> e : paramMap.entrySet()) {
				query.append('&').append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(apiUrl + "?" + query).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != 200) {
				return "";
			}
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				return out.toString("UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
