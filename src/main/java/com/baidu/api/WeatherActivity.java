/*
 * Shows the weather for the user's chosen city in three parts: a header with city, current
 * temperature, today's conditions and PM2.5; a list of daily forecasts; and a list of index
 * entries. onCreate loads the city in init, builds urlWeather and starts WeatherTask. The task
 * fetches the text on a worker thread, and onPostExecute parses the first results element into two
 * lists of string maps. myAdapterWeather draws the forecast rows and loads each day's icon with
 * AsyncImageLoader, matching each late bitmap to its row by view tag, while myAdapterIndex binds
 * the index rows as plain text.
 */
package com.baidu.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridator.home.R;
import com.welnomex.tool.AsyncImageLoader;
import com.welnomex.tool.UrlTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherActivity extends Activity {

	private ListView listViewIndex, listViewWeather;
	private TextView tCity, tTodayT, tTodayW, tPM;
	private ImageView iPic, iBack;
	private SharedPreferences preferences;
	public String sLocation = "";
	public UrlTool tool = new UrlTool();
	/**
	 * Filled in onCreate before WeatherTask runs; the task fetches this field rather than its
	 * execute argument.
	 */
	public String urlWeather = "";

	private myAdapterIndex adapterIndex;
	private myAdapterWeather adapterWeather;
	private String sLocationCity = "";
	private ScrollView scrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_baidu_weather);

		// init must run after setContentView, since it resolves views, and before the city check,
		// since it loads sLocationCity.
		init();

		if (sLocationCity.equals("")) {
			sLocationCity = "重庆";
		}

		String s = "http://api.map.baidu.com/telematics/v3/weather?location="
				+ sLocationCity + "&output=json&ak=YOUR_BAIDU_AK";
		urlWeather = s;

		WeatherTask task = new WeatherTask();
		task.execute(urlWeather);
	}

	/**
	 * Resolves every view that onPostExecute later writes to, and loads select_city from
	 * preferences file "S", giving an empty string when the key is absent.
	 */
	private void init() {
		preferences = getSharedPreferences("S", Context.MODE_APPEND);
		sLocationCity = preferences.getString("select_city", "");
		tPM = (TextView) findViewById(R.id.textView_weatherpm25);
		iBack = (ImageView) findViewById(R.id.weather_back);
		scrollView = (ScrollView) findViewById(R.id.scrollView_weather);
		tCity = (TextView) findViewById(R.id.textView_weather_city);
		tTodayT = (TextView) findViewById(R.id.textView_weather_todaytemperature);
		tTodayW = (TextView) findViewById(R.id.textView_weather_todayweather);

		listViewIndex = (ListView) findViewById(R.id.listview_weatherindex);
		listViewWeather = (ListView) findViewById(R.id.listview_weatherdata);

		iBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();

			}
		});

	}

	/**
	 * doInBackground runs on a worker thread, and onPostExecute runs on the UI thread, where the
	 * header views and lists are updated.
	 */
	public class WeatherTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {

			String s = "";
			System.out.println(urlWeather);

			try {
				// Any exception leaves s empty; parsing that in onPostExecute throws JSONException
				// and shows the failure toast.
				s = tool.getBaiDu(urlWeather);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {

				JSONObject jsonObject = new JSONObject(result);
				String sResults = jsonObject.getString("results");
				// strip the enclosing [ ] of the one-element results array
				String sResultsNew = sResults.substring(1,
						sResults.length() - 1);

				// The stripped text must form exactly one object; currentCity, pm25, weather_data
				// and index are all required, and the last two are reparsed as arrays.
				JSONObject jsonObjectResults = new JSONObject(sResultsNew);
				String sWeatherData = jsonObjectResults
						.getString("weather_data");
				String sCurrentCity = jsonObjectResults
						.getString("currentCity");
				String sPM25 = jsonObjectResults.getString("pm25");
				String sIndex = jsonObjectResults.getString("index");

				System.out.println(sWeatherData);
				System.out.println(sCurrentCity);
				System.out.println(sPM25);
				System.out.println(sIndex);

				JSONArray jsonArrayWeather = new JSONArray(sWeatherData);
				JSONArray jsonArrayIndex = new JSONArray(sIndex);

				List<Map<String, String>> listWeather = new ArrayList<Map<String, String>>();
				List<Map<String, String>> listIndex = new ArrayList<Map<String, String>>();

				// Each day becomes a map of six strings; its date is shortened later, in the
				// forecast rows.
				for (int i = 0; i < jsonArrayWeather.length(); i++) {

					Map<String, String> map = new HashMap<String, String>();
					JSONObject objectWeather = jsonArrayWeather
							.getJSONObject(i);

					String date = objectWeather.getString("date");
					String dayPictureUrl = objectWeather
							.getString("dayPictureUrl");
					String nightPictureUrl = objectWeather
							.getString("nightPictureUrl");
					String weather = objectWeather.getString("weather");
					String wind = objectWeather.getString("wind");
					String temperature = objectWeather.getString("temperature");

					map.put("date", date);
					map.put("dayPictureUrl", dayPictureUrl);
					map.put("nightPictureUrl", nightPictureUrl);
					map.put("weather", weather);
					map.put("wind", wind);
					map.put("temperature", temperature);

					listWeather.add(map);
				}

				// Index entries need title, zs, tipt and des; any missing field aborts the whole
				// update and shows the toast instead.
				for (int i = 0; i < jsonArrayIndex.length(); i++) {

					Map<String, String> map = new HashMap<String, String>();
					JSONObject objectIndex = jsonArrayIndex.getJSONObject(i);
					String title = objectIndex.getString("title");
					String zs = objectIndex.getString("zs");
					String tipt = objectIndex.getString("tipt");
					String des = objectIndex.getString("des");
					map.put("title", title);
					map.put("zs", zs);
					map.put("tipt", tipt);
					map.put("des", des);

					listIndex.add(map);
				}

				System.out.println(listIndex);

				// Element 0 is taken as today, so weather_data needs at least one entry.
				String sTodayWeather = listWeather.get(0).get("weather");
				String sTodayDay = listWeather.get(0).get("date");
				String sTodayPic = listWeather.get(0).get("dayPictureUrl");

				System.out.println(sTodayDay + sTodayDay.length());
				// Only a date containing "实时" yields a current temperature, taken as the three
				// characters before the last: "周一 (实时：25℃)" has length 11, and substring(7, 10)
				// gives "25℃". Any other date clears the field.
				if (sTodayDay.contains("实时")) {
					String sNewDay = sTodayDay.substring(
							sTodayDay.length() - 4, sTodayDay.length() - 1);
					tTodayT.setText(sNewDay);

				} else {

					tTodayT.setText("");

				}

				tPM.setText("PM2.5  " + sPM25);
				tCity.setText(sCurrentCity);
				tTodayW.setText(sTodayWeather);

				System.out.println(listWeather);
				System.out.println(listIndex);

				// Adapters are set only after every parse step has succeeded, so a failed first
				// response leaves both lists empty.
				adapterIndex = new myAdapterIndex(WeatherActivity.this,
						listIndex);
				listViewIndex.setAdapter(adapterIndex);

				adapterWeather = new myAdapterWeather(WeatherActivity.this,
						listWeather, listViewWeather);
				listViewWeather.setAdapter(adapterWeather);
				
				// Returns the enclosing scroll view to its top once both lists are filled.
				scrollView.smoothScrollTo(0, 0);

			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(WeatherActivity.this, "天气信息加载失败", Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * Keeps the ListView so that an image callback can find a row by its tag after the load
	 * finishes.
	 */
	private class myAdapterWeather extends BaseAdapter {

		private Context context;
		private List<Map<String, String>> listdata;
		private ListView listView;

		public myAdapterWeather(Context context,
				List<Map<String, String>> listdata, ListView listView) {

			this.context = context;
			this.listdata = listdata;
			this.listView = listView;
		}

		@Override
		public int getCount() {
			return listdata.size();
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View converview, ViewGroup parent) {

			if (converview == null) {

				converview = LayoutInflater.from(context).inflate(
						R.layout.item_weatherdata, null);
			}

			// The tag is the position this row now shows; onImageLoad looks rows up by it, so a
			// reused row never receives a bitmap meant for an earlier position.
			converview.setTag(Integer.valueOf(position));

			TextView tDay = (TextView) converview
					.findViewById(R.id.textView_item_weatherdata_date);
			TextView tTemp = (TextView) converview
					.findViewById(R.id.textView_item_weatherdata_temperature);
			ImageView iPic = (ImageView) converview
					.findViewById(R.id.imageView_item_weatherdata_pic);

			String sDate = listdata.get(position).get("date");
			// Dates longer than two characters are cut to their first three, so a ten-character
			// date keeps characters 0 to 2; a date of two or fewer characters is shown whole.
			if (sDate.length() > 2) {
				String sNewDate = sDate.substring(0, 3);
				tDay.setText(sNewDate);
			} else {
				tDay.setText(sDate);

			}

			System.out.println(sDate.length());
			String sPic = listdata.get(position).get("dayPictureUrl");

			String sTemp = listdata.get(position).get("temperature");

			tTemp.setText(sTemp);

			// A new loader is made for each row, and the position passed to loadDrawable comes
			// back as t in the callback, where it is used to find the row.
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
			asyncImageLoader.loadDrawable(position, sPic,
					new AsyncImageLoader.ImageCallback() {

						@Override
						public void onImageLoad(Integer t, Bitmap bitmap) {
							// setTag为了系统回收复用的convertView View视图

							View view = listView.findViewWithTag(t);
							// A null result means no view under the list carries that position any
							// more, so the bitmap is dropped.
							if (view != null) {

								ImageView iPic = (ImageView) view
										.findViewById(R.id.imageView_item_weatherdata_pic);
								iPic.setImageBitmap(bitmap);

							}

						}

						@Override
						public void onError(Integer t) {
						}

					});
			return converview;
		}
	}

	/**
	 * Binds each index map's four text fields to an item_weatherindex row, reusing convertView
	 * when one is supplied.
	 */
	private class myAdapterIndex extends BaseAdapter {

		private Context context;
		private List<Map<String, String>> listdata;

		public myAdapterIndex(Context context, List<Map<String, String>> listdata) {

			this.context = context;
			this.listdata = listdata;
		}

		@Override
		public int getCount() {
			return listdata.size();
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View converview, ViewGroup parent) {

			if (converview == null) {

				converview = LayoutInflater.from(context).inflate(
						R.layout.item_weatherindex, null);
			}

			converview.setTag(Integer.valueOf(position));

			TextView tTitle = (TextView) converview
					.findViewById(R.id.textView_itemIndex_title);
			TextView tZs = (TextView) converview
					.findViewById(R.id.textView_itemIndex_zs);
			TextView tTipt = (TextView) converview
					.findViewById(R.id.textView_itemIndex_tipt);
			TextView tDes = (TextView) converview
					.findViewById(R.id.textView_itemIndex_des);

			String sTitle = listdata.get(position).get("title");
			String sZs = listdata.get(position).get("zs");
			String sTipt = listdata.get(position).get("tipt");
			String sDes = listdata.get(position).get("des");

			tTitle.setText(sTitle);
			tZs.setText(sZs);
			tTipt.setText(sTipt);
			tDes.setText(sDes);
			return converview;
		}
	}

}
