/*
 * Shows the detail screen for one movie picked in MoiveActivity. onCreate reads the fourteen
 * string extras that activity puts on the intent, displays only the name, and builds a
 * search_movie URL from that name. MovieContentTask fetches the URL off the UI thread and writes
 * the raw response to standard output, filling no other view.
 */
package com.baidu.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridator.home.R;
import com.welnomex.tool.UrlTool;

public class MovieContentActivity extends Activity {
	private ImageView iBack;
	private SharedPreferences preferences;
	private String sLocationCity = "";

	private String urlMoiveContent = "";
	private UrlTool tool = new UrlTool();
	private TextView tName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_moviecontent);
		init();
		
		// Same fallback as the movie list: an empty stored city becomes the fixed default.
		if (sLocationCity.equals("")) {
			sLocationCity = "重庆";
		}
		
		// Each extra is read with get(...).toString(), so every key must be present in the intent
		// or a NullPointerException follows; MoiveActivity copies all fourteen keys.
		String sMovieId = getIntent().getExtras().get("movie_id").toString();
		String sMovieName = getIntent().getExtras().get("movie_name")
				.toString();
		String sMovieType = getIntent().getExtras().get("movie_type")
				.toString();
		String sMovieReleaseDate = getIntent().getExtras()
				.get("movie_release_date").toString();
		String sMovieNation = getIntent().getExtras().get("movie_nation")
				.toString();
		String sMovieStarting = getIntent().getExtras().get("movie_starring")
				.toString();
		String sMovieLength = getIntent().getExtras().get("movie_length")
				.toString();

		String sMoviePicture = getIntent().getExtras().get("movie_picture")
				.toString();
		String sMovieScore = getIntent().getExtras().get("movie_score")
				.toString();
		String sMovieDirector = getIntent().getExtras().get("movie_director")
				.toString();
		String sMovieTags = getIntent().getExtras().get("movie_tags")
				.toString();
		String sMovieMessage = getIntent().getExtras().get("movie_message")
				.toString();
		String sIsImax = getIntent().getExtras().get("is_imax").toString();
		String sIsNew = getIntent().getExtras().get("is_new").toString();
		
		tName.setText(sMovieName);

		// The location sent with the search is a fixed longitude,latitude pair, and the movie name
		// is URL-encoded before it is inserted.
		String s = "http://api.map.baidu.com/telematics/v3/movie?qt=search_movie&wd="
				+ Uri.encode(sMovieName)
				+ "&location="+"106.50239273992,29.527622802668"
				+ "&output=json&ak=YOUR_BAIDU_AK";
		// Kept in the field because MovieContentTask fetches urlMoiveContent and ignores its
		// execute argument.
		urlMoiveContent = s;
		MovieContentTask task = new MovieContentTask();
		task.execute(urlMoiveContent);

	}

	public void init() {
		
		// Uses the same preferences file and select_city key as the movie list and weather
		// screens.
		preferences = getSharedPreferences("S", Context.MODE_APPEND);
		sLocationCity = preferences.getString("select_city", "");
		iBack = (ImageView) findViewById(R.id.moivecontent_back);
		tName = (TextView) findViewById(R.id.moviecontent_name);
		iBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();

			}
		});

	}

	private class MovieContentTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {

			String s = "";
			try {
				// A failed fetch leaves s empty, and that empty string is what onPostExecute then
				// prints.
				s = tool.getBaiDu(urlMoiveContent);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			System.out.println(result);

		}

	}
}
