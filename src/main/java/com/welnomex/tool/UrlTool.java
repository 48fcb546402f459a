package com.welnomex.tool;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 网络请求与常用工具
 */
public class UrlTool {

	/** MD5 摘要，32 位小写十六进制 */
	public String getMD5Str(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest(str.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 登录：以表单提交五对参数，返回应答正文，失败返回 "" */
	public String getStringlogin(String url, String k1, String v1, String k2,
			String v2, String k3, String v3, String k4, String v4, String k5,
			String v5) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(k1, v1));
		params.add(new BasicNameValuePair(k2, v2));
		params.add(new BasicNameValuePair(k3, v3));
		params.add(new BasicNameValuePair(k4, v4));
		params.add(new BasicNameValuePair(k5, v5));
		HttpPost httpPost = new HttpPost(url);
		httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		return request(httpPost);
	}

	/** 加密接口：GET url?reqcode=..&content=..（3DES 密文），返回应答正文，失败返回 "" */
	public String getString(String url, String reqCode, String content)
			throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("reqcode", reqCode));
		params.add(new BasicNameValuePair("content", content));
		HttpGet httpGet = new HttpGet(url + "?"
				+ URLEncodedUtils.format(params, "UTF-8"));
		return request(httpGet);
	}

	/** 百度开放接口：GET，返回应答正文 */
	public String getBaiDu(String url) throws Exception {
		return request(new HttpGet(url));
	}

	private String request(HttpUriRequest request) throws Exception {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			return body(client.execute(request));
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	private String body(HttpResponse response) throws Exception {
		if (response.getStatusLine().getStatusCode() == 200) {
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		}
		return "";
	}

	/** 当前时间 yyyy-MM-dd HH:mm:ss */
	public String time() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
				.format(new Date());
	}

	/** 相对时间：刚刚、N分钟前、N小时前、N天前；超过一个月返回日期 yyyy-MM-dd */
	public static String compareDate(Date date) {
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 60 * 24) {
			return minutes / 60 + "小时前";
		} else if (minutes < 60 * 24 * 30) {
			return minutes / (60 * 24) + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

	/** 图表横轴用的时间：yyyy-MM-dd HH:mm:ss → HH:mm */
	public static String formatTime(String time) {
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
					.parse(time);
			return new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
		} catch (ParseException e) {
			return time;
		}
	}

	/** 上传前压缩图片，使 PNG 不超过约 100KB */
	public static Bitmap imageZoom(Bitmap bitmap) {
		double maxSize = 100;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		double size = baos.toByteArray().length / 1024.0;
		if (size <= maxSize) {
			return bitmap;
		}
		double scale = Math.sqrt(size / maxSize);
		return Bitmap.createScaledBitmap(bitmap,
				Math.max(1, (int) (bitmap.getWidth() / scale)),
				Math.max(1, (int) (bitmap.getHeight() / scale)), true);
	}
}
