/*
 * Shows a list of news items for one channel and opens a detail screen when an item is tapped.
 * Each time the fragment becomes visible, a message to the handler starts NewsThread, which sends
 * an HTTP GET carrying the channel id and name, parses the nested JSON reply into string maps and
 * posts the finished list back as message 2. The handler replaces listNews with that list, builds
 * a new MyAdapter over it and wires the click listener. MyAdapter fills each row with title, date
 * and source, and lays out the item's images either as an equal-width strip or as one large image.
 * The channel fields and listView are set in onCreateView, and both the fetch and the display rely
 * on them.
 */
package com.welnomex.community;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.open.android.samples.utils.AsyncImageLoader;
import com.dianping.open.android.samples.utils.AsyncImageLoader.ImageCallback;
import com.bridator.home.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestFragment extends Fragment {

	/**
	 * Holds the list on screen and is replaced, not changed in place, on each load; the click
	 * listener looks items up here by position.
	 */
	List<Map<String, String>> listNews = new ArrayList<Map<String, String>>();
	/**
	 * Stays empty until onCreateView copies it from the arguments; it is sent as a query parameter
	 * by getString.
	 */
	private String channelId = "";
	private String channelName = "";
	private ListView listView;

	/**
	 * getString appends the encoded query string after a "?".
	 */
	String url = "http://apis.baidu.com/showapi_open_bus/channel_news/search_news";
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching, because the fragment manager attaches the returned view
		// itself.
		View view = inflater.inflate(R.layout.fragment_item, container, false);
		listView = (ListView) view.findViewById(R.id.listView_fragment_item);
		// getArguments returns null when no bundle was set, so the fragment must be created with
		// one holding "id" and "name".
		Bundle bundle = getArguments();
		channelId = bundle.getString("id");
		channelName = bundle.getString("name");

		return view;
	}

	@Override
	public void onResume() {
		// Nothing is fetched here; loading is driven only by visibility changes.
		super.onResume();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			// 新列表在后台线程里另行填充，取回后再替换 listNews，显示中的列表不被清空
			handler.sendEmptyMessage(1);
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	// 1: start loading the news, 2: news loaded, show the list
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				NewsThread newsThread = new NewsThread();
				newsThread.start();
			} else if (msg.what == 2) {
				// obj is the list that NewsThread built completely before posting it, so the
				// handler never sees a half-filled list.
				listNews = (List<Map<String, String>>) msg.obj;
				// A fresh adapter is made on every load instead of refreshing the old one.
				MyAdapter adapter = new MyAdapter(getActivity(), listNews);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Reads the field at click time; it is the same list object given to the
						// adapter, so the position matches the tapped row.
						String link = listNews.get(position).get("link");

						Intent intent = new Intent(getActivity(),
								CommunityNewsContentActivity.class);
						intent.putExtra("link", link);
						startActivity(intent);
					}
				});
			}
		}
	};

	public class MyAdapter extends BaseAdapter {
		/**
		 * Child views are looked up once per inflated row and kept as the row's tag, so recycled
		 * rows skip findViewById.
		 */
		public class viewHolder {
			TextView tTitle;
			TextView tTime;
			TextView tSource;
			LinearLayout lImageUrls;
			LinearLayout lImageUrl;
			LinearLayout lHeight;
		}

		Context context;
		List<Map<String, String>> listdata;
		private AsyncImageLoader asyncImageLoader;
		private boolean mBusy = false;

		public MyAdapter(Context context, List<Map<String, String>> listdata) {
			this.context = context;
			this.listdata = listdata;
		}

		@Override
		public int getCount() {
			return listdata.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the item map; the click listener reads listNews directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			viewHolder mHolder;
			if (convertView == null) {
				// The loader is replaced only when a new row is inflated, so recycled rows use
				// whichever loader was assigned last.
				asyncImageLoader = new AsyncImageLoader();
				mHolder = new viewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_news, null);
				mHolder.tTitle = (TextView) convertView
						.findViewById(R.id.textView_item_news_title);
				mHolder.tTime = (TextView) convertView
						.findViewById(R.id.textView_item_news_time);
				mHolder.tSource = (TextView) convertView
						.findViewById(R.id.textView_item_news_source);
				mHolder.lImageUrls = (LinearLayout) convertView
						.findViewById(R.id.linearlayout_item_news_imageurls);
				mHolder.lImageUrl = (LinearLayout) convertView
						.findViewById(R.id.linearlayout_item_news_imageurl);
				mHolder.lHeight = (LinearLayout) convertView
						.findViewById(R.id.linearlayout_item_news_height);
				convertView.setTag(mHolder);
			} else {
				mHolder = (viewHolder) convertView.getTag();
			}

			// Recycled rows still hold the previous item's ImageViews, so both containers are
			// emptied before refilling.
			mHolder.lImageUrl.removeAllViews();
			mHolder.lImageUrls.removeAllViews();

			final String sTitle = listdata.get(position).get("title");
			final String sTime = listdata.get(position).get("pubDate");
			final String sSource = listdata.get(position).get("source");
			String sImageUrl = listdata.get(position).get("imageurls");

			System.out.println(sImageUrl);

			// A string of two characters or fewer, such as "[]", is treated as having no image, so
			// the single-image container is hidden.
			if (sImageUrl.length() <= 2) {
				mHolder.lImageUrl.setVisibility(View.GONE);
			} else {
				mHolder.lImageUrl.setVisibility(View.VISIBLE);
			}

			// Every entry needs "url", "height" and "width"; if one is missing, the rest of the
			// image handling is skipped, and the text below is still set.
			try {
				JSONArray ja = new JSONArray(sImageUrl);
				List<Map<String, String>> lsMap = new ArrayList<Map<String, String>>();
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("url", jo.getString("url"));
					map.put("height", jo.getString("height"));
					map.put("width", jo.getString("width"));
					lsMap.add(map);
				}
				// With more than one image, each gets weight 1 in the strip, so three images each
				// take a third of the width, with 5px padding on either side.
				if (lsMap.size() > 1) {
					mHolder.lImageUrls.setVisibility(View.VISIBLE);
					mHolder.lImageUrl.setVisibility(View.GONE);
					for (int i = 0; i < lsMap.size(); i++) {
						final ImageView imageView = new ImageView(context);
						String url = lsMap.get(i).get("url");
						asyncImageLoader.loadDrawable(
								null, url, new ImageCallback() {
									@Override
									public void onImageLoad(Integer t,
											Drawable drawable) {
										// The ImageView is added to the container at once and
										// stays empty until this callback supplies the drawable.
										imageView.setImageDrawable(drawable);
										imageView.setLayoutParams(new LayoutParams(
												LayoutParams.MATCH_PARENT,
												LayoutParams.MATCH_PARENT, 1));
										imageView.setPadding(5, 0, 5, 0);
										imageView
												.setScaleType(ScaleType.FIT_XY);
									}

									// On failure the ImageView is left empty in its place.
									public void onError(Integer t) {
									}
								});
						mHolder.lImageUrls.addView(imageView);
					}
				} else {
					// INVISIBLE rather than GONE keeps the strip's space in the layout; with zero
					// images this loop adds nothing.
					mHolder.lImageUrls.setVisibility(View.INVISIBLE);
					for (int i = 0; i < lsMap.size(); i++) {
						final ImageView imageView = new ImageView(context);
						String url = lsMap.get(i).get("url");
						asyncImageLoader.loadDrawable(
								null, url, new ImageCallback() {
									@Override
									public void onImageLoad(Integer t,
											Drawable drawable) {
										imageView.setImageDrawable(drawable);
										imageView.setLayoutParams(new LayoutParams(
												LayoutParams.MATCH_PARENT,
												LayoutParams.MATCH_PARENT));
										imageView
												.setScaleType(ScaleType.FIT_XY);
									}

									public void onError(Integer t) {
									}
								});
						mHolder.lImageUrl.addView(imageView);
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The text is set after the try block, so a malformed image list still leaves a
			// readable row.
			mHolder.tTitle.setText(sTitle);
			mHolder.tTime.setText(sTime);
			mHolder.tSource.setText(sSource);
			return convertView;
		}
	}


	/**
	 * The reply is nested as showapi_res_body, then pagebean, then contentlist, and each level is
	 * read as a string and parsed again. Any failure is caught and printed without posting message
	 * 2, so the list already shown stays.
	 */
	public class NewsThread extends Thread {
		public void run() {
			super.run();
			try {
				// A non-200 reply yields null, which fails parsing and ends up in the catch below.
				String result = getString(url);
				JSONObject jo = new JSONObject(result);
				String sbody = jo.getString("showapi_res_body");
				jo = new JSONObject(sbody);
				String spagebean = jo.getString("pagebean");
				jo = new JSONObject(spagebean);
				String slist = jo.getString("contentlist");
				
				System.out.println(slist);
				
				JSONArray ja = new JSONArray(slist);
				// This local list shadows the field and reaches the UI only through the message.
				List<Map<String, String>> listNews = new ArrayList<Map<String, String>>();
				for (int i = 0; i < ja.length(); i++) {
					Map<String, String> map = new HashMap<String, String>();
					jo = ja.getJSONObject(i);
					// getString throws if any of these keys is absent, so one incomplete item
					// aborts the whole load.
					map.put("desc", jo.getString("desc"));
					map.put("imageurls", jo.getString("imageurls"));
					map.put("link", jo.getString("link"));
					map.put("pubDate", jo.getString("pubDate"));
					map.put("source", jo.getString("source"));
					map.put("title", jo.getString("title"));
					map.put("channelName", jo.getString("channelName"));
					map.put("channelId", jo.getString("channelId"));
					listNews.add(map);
				}
				handler.obtainMessage(2, listNews).sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Connect and read timeouts are 15 seconds each. Each call builds its own client and shuts it
	 * down in finally, so no connection is reused between calls.
	 */
	public String getString(String httpurl) throws Exception {
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
		HttpConnectionParams.setSoTimeout(httpParameters, 15000);
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		try {

		List<NameValuePair> qparams = new ArrayList<NameValuePair>();
		qparams.add(new BasicNameValuePair("channelId", channelId));
		qparams.add(new BasicNameValuePair("channelName", channelName));
		// Form encoding is used, so a channelId of "5" with a channelName of "a b" gives
		// "channelId=5&channelName=a+b".
		String str_GetParam = URLEncodedUtils.format(qparams, "UTF-8");
		HttpGet httpget = new HttpGet(httpurl + "?" + str_GetParam);
		httpget.setHeader("apikey", "YOUR_API_KEY");

		HttpResponse response = httpclient.execute(httpget);
		System.out.println("response==" + response.getStatusLine().getStatusCode());
		if (response.getStatusLine().getStatusCode() == 200) {
			HttpEntity entity = response.getEntity();
			// The whole body is read into a string here, before finally shuts the connection
			// manager down.
			return EntityUtils.toString(entity);
		}
		return null;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}
}
