/*
 * Lists the movies returned by the Baidu movie query for the user's chosen city, and opens a
 * detail screen for the tapped one. onCreate loads the city in init, builds the request URL into
 * urlMoive and starts MoiveTask. MoiveTask fetches the text off the UI thread and, back on that
 * thread, parses the JSON into one string map per movie. That same list feeds myAdapter, which
 * draws each row and loads its poster through ImageLoader, and the click listener, which forwards
 * the tapped row's map as intent extras to MovieContentActivity.
 */
package com.baidu.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.geniuseoe2012.lazyloaderdemo.cache.ImageLoader;
import com.bridator.home.R;
import com.welnomex.tool.UrlTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class MoiveActivity extends Activity {
	
	private ListView listView;
	private ImageView iBack;
	private SharedPreferences preferences;
	public String sLocation = "";
	/**
	 * Performs the HTTP fetch for MoiveTask, which reaches it through the enclosing activity
	 * instance.
	 */
	public UrlTool tool = new UrlTool();
	/**
	 * Set in onCreate before the task starts; MoiveTask reads this field rather than its execute
	 * argument.
	 */
	public String urlMoive = "";
	private myAdapter adapter;
	/**
	 * Stays empty until init loads select_city; onCreate then replaces an empty value with a fixed
	 * default city.
	 */
	private String sLocationCity = "";
	private Handler handlerBitmap = new Handler();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_baidu_moive);
		
		// init must follow setContentView because it looks up views, and must precede the city
		// check because it loads sLocationCity.
		init();

		if (sLocationCity.equals("")) {
			sLocationCity = "重庆";
		}

		String s = "http://api.map.baidu.com/telematics/v3/movie?qt=hot_movie&location="
				+ sLocationCity + "&output=json&ak=YOUR_BAIDU_AK";
		urlMoive = s;
		// The URL is also passed to execute, but doInBackground fetches urlMoive directly, so the
		// field must be set before this call.
		MoiveTask task = new MoiveTask();
		task.execute(urlMoive);

	}

	public void init() {

		// Reads preferences file "S"; when key select_city is absent the empty default comes back
		// and the fallback city applies.
		preferences = getSharedPreferences("S", Context.MODE_APPEND);
		sLocationCity = preferences.getString("select_city", "");
		listView = (ListView) findViewById(R.id.listView_movie);
		iBack = (ImageView) findViewById(R.id.moive_back);

		iBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();

			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * doInBackground runs on a worker thread, and onPostExecute runs on the UI thread, where the
	 * list and its adapter may be touched.
	 */
	public class MoiveTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {

			String s = "";
			try {
				// On any exception s stays empty; onPostExecute then fails to parse "" and shows
				// the load-failure toast instead of a list.
				s = tool.getBaiDu(urlMoive);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {

				// Expected shape: an object whose result member holds an object with a movie
				// array; each level is read back as text by getString and then reparsed.
				JSONObject jsonObject = new JSONObject(result);
				System.out.println(jsonObject);
				String sResult = jsonObject.getString("result");

				JSONObject jsonObjectMoive = new JSONObject(sResult);
				System.out.println(jsonObjectMoive);
				String sMoive = jsonObjectMoive.getString("movie");
				System.out.println(sMoive);

				JSONArray jsonArray = new JSONArray(sMoive);

				List<Map<String, String>> list = new ArrayList<Map<String, String>>();

				// Every element must carry all fourteen fields; a single missing key throws
				// JSONException, so nothing is shown except the toast.
				for (int i = 0; i < jsonArray.length(); i++) {

					Map<String, String> map = new HashMap<String, String>();
					JSONObject object = jsonArray.getJSONObject(i);

					String sMovieId = object.getString("movie_id");
					String sMovieName = object.getString("movie_name");
					String sMovieType = object.getString("movie_type");
					String sMovieReleaseDate = object
							.getString("movie_release_date");
					String sMovieNation = object.getString("movie_nation");
					String sMovieStarring = object.getString("movie_starring");
					String sMovieLength = object.getString("movie_length");
					String sMoviePicture = object.getString("movie_picture");
					String sMovieScore = object.getString("movie_score");
					String sMovieDirector = object.getString("movie_director");
					String sMovieTags = object.getString("movie_tags");
					String sMovieMessage = object.getString("movie_message");
					String sIsImax = object.getString("is_imax");
					String sIsNew = object.getString("is_new");

					map.put("movie_id", sMovieId);
					map.put("movie_name", sMovieName);
					map.put("movie_type", sMovieType);
					map.put("movie_release_date", sMovieReleaseDate);
					map.put("movie_nation", sMovieNation);
					map.put("movie_starring", sMovieStarring);
					map.put("movie_length", sMovieLength);
					map.put("movie_picture", sMoviePicture);
					map.put("movie_score", sMovieScore);
					map.put("movie_director", sMovieDirector);
					map.put("movie_tags", sMovieTags);
					map.put("movie_message", sMovieMessage);
					map.put("is_imax", sIsImax);
					map.put("is_new", sIsNew);
					list.add(map);

				}
				System.out.println(list);
				System.out.println(list.size());

				// The adapter and the click listener share one list, so a position reported by the
				// ListView indexes the same map the row was drawn from.
				adapter = new myAdapter(MoiveActivity.this, list, listView);
				listView.setAdapter(adapter);
				// 点击一行：以该行的全部字段打开电影详情
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent(MoiveActivity.this, MovieContentActivity.class);
						// MovieContentActivity reads each of these fourteen keys and fails if any
						// is absent, so every map key is copied across.
						for (Map.Entry<String, String> e : list.get(position).entrySet()) {
							intent.putExtra(e.getKey(), e.getValue());
						}
						startActivity(intent);
					}
				});

			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(MoiveActivity.this, "电影信息加载失败", Toast.LENGTH_SHORT).show();
			}
		}

	}

	private class viewHolder {
		TextView tMessage, tName, tPoint, tTags, tTime;
		ImageView iPic;
	}

	/**
	 * Binds each movie map to a movie_item row; rows are reused through convertView, and every
	 * text field and the poster are set again on each call.
	 */
	private class myAdapter extends BaseAdapter {

		private List<Map<String, String>> listdata;
		private viewHolder holder;
		private Context context;
		private ImageLoader imageLoader;
		private ListView listView;
		private boolean mBusy = false;

		public myAdapter(Context context, List<Map<String, String>> data,
				ListView listView) {

			this.listdata = data;
			this.context = context;
			this.listView = listView;
			holder = new viewHolder();
			imageLoader = new ImageLoader(context);

		}

		public void setFlagBusy(boolean busy) {
			this.mBusy = busy;
		}

		@Override
		public int getCount() {

			return listdata.size();
		}

		@Override
		public Object getItem(int position) {

			// Returns the position itself, not the row's map; row data is read from listdata here
			// and from the activity's list in the click listener.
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
						R.layout.movie_item, null);
			}
			// Retags a reused view with the position it now shows, so the tag always matches the
			// current row.
			converview.setTag(Integer.valueOf(position));

			String sPic = listdata.get(position).get("movie_picture");
			String sName = listdata.get(position).get("movie_name");
			String sMessage = listdata.get(position).get("movie_message");
			String sTime = listdata.get(position).get("movie_length");
			String sTags = listdata.get(position).get("movie_tags");
			String sPoint = listdata.get(position).get("movie_score");
			String sImax = listdata.get(position).get("is_imax");
			String s3d = listdata.get(position).get("movie_type");
			
			ImageView iPic = (ImageView) converview
					.findViewById(R.id.imageView_movie_item_pic);
			TextView tMessage = (TextView) converview
					.findViewById(R.id.textView_movie_item_message);
			TextView tName = (TextView) converview
					.findViewById(R.id.textView_movie_item_name);
			TextView tPoint = (TextView) converview
					.findViewById(R.id.textView_movie_item_point);
			TextView tTags = (TextView) converview
					.findViewById(R.id.textView_movie_item_tags);
			TextView tTime = (TextView) converview
					.findViewById(R.id.textView_movie_item_time);

			TextView tImax = (TextView) converview
					.findViewById(R.id.textView_movie_item_3dimax);

			// When sImax is "1", " IMAX" is appended to the type, so "3D" shows as "3D IMAX";
			// otherwise the type appears alone, and both cases use green.
			if (sImax.equals("1")) {
				tImax.setText(s3d + " IMAX");
				tImax.setTextColor(Color.GREEN);

			} else {
				tImax.setText(s3d);
				tImax.setTextColor(Color.GREEN);

			}

			// An empty score leaves the field blank rather than showing a bare unit; a score of
			// "8.5" shows as "8.5分".
			if (sPoint.equals("")) {
				tPoint.setText("");

			} else {
				tPoint.setText(sPoint + "分");

			}

			tName.setText(sName);
			tMessage.setText(sMessage);
			tTags.setText(sTags);
			// The length always gets the minutes suffix, so "120" shows as "120分钟".
			tTime.setText(sTime + "分钟");

			if (!mBusy) {

				imageLoader.DisplayImage(sPic, iPic, false);
			} else {

				imageLoader.DisplayImage(sPic, iPic, false);
			}

			return converview;
		}

	}

}
