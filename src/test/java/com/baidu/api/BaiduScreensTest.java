package com.baidu.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.bridator.home.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Ui;
import standin.backend.Backend;
import standin.backend.BaiduWeatherMovieApi;

@RunWith(RobolectricTestRunner.class)
public class BaiduScreensTest {

	private BaiduWeatherMovieApi baidu;

	@Before
	public void setUp() {
		baidu = Backend.start().area(BaiduWeatherMovieApi.class);
	}

	private static void chooseCity(String city) {
		RuntimeEnvironment.getApplication().getSharedPreferences("S", 0).edit().putString("select_city", city).commit();
	}

	@Test
	public void weatherOfTheChosenCity() {
		baidu.weatherOf("杭州").pm25 = "35";
		baidu.weatherOf("杭州").day("周三 12月16日 (实时：8℃)", "多云", "北风3级", "10 ~ 3℃", "")
				.day("周四", "小雨", "东风2级", "9 ~ 4℃", "").index("穿衣", "较冷", "穿衣指数", "建议着厚外套");
		chooseCity("杭州");
		WeatherActivity activity = Robolectric.setupActivity(WeatherActivity.class);
		Ui.until("the weather", () -> Ui.text(activity).contains("杭州"));
		String shown = Ui.text(activity);
		assertTrue(shown, shown.contains("PM2.5  35") && shown.contains("8℃") && shown.contains("多云"));
		assertTrue(shown, shown.contains("周四") && shown.contains("9 ~ 4℃") && shown.contains("建议着厚外套"));
	}

	@Test
	public void hotMoviesOfTheChosenCityAndAMoviesDetail() throws Exception {
		baidu.addMovie("苏州", "m1", "星际远航", "3D", "8.6", "120", "科幻", "太空冒险", true);
		baidu.addMovie("苏州", "m2", "老街故事", "2D", "", "95", "剧情", "小城往事", false);
		baidu.addMovie("无锡", "m3", "别城电影", "2D", "7.0", "90", "喜剧", "不在苏州", false);
		chooseCity("苏州");
		MoiveActivity activity = Robolectric.setupActivity(MoiveActivity.class);
		ListView list = activity.findViewById(R.id.listView_movie);
		Ui.until("the movies", () -> Ui.text(activity).contains("老街故事"));
		String shown = Ui.text(activity);
		assertTrue(shown, shown.contains("8.6分") && shown.contains("120分钟") && shown.contains("3D IMAX") && shown.contains("太空冒险"));
		assertTrue(shown, shown.contains("2D\n") && !shown.contains("别城电影"));

		shadowOf(list).performItemClick(1);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(MovieContentActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(14, detail.getExtras().size());
		MovieContentActivity content = Robolectric.buildActivity(MovieContentActivity.class, detail).setup().get();
		assertTrue(Ui.text(content).contains("老街故事"));
	}

	@Test
	public void citySelectReturnsTheTappedCity() {
		CitySelectActivity activity = Robolectric.setupActivity(CitySelectActivity.class);
		shadowOf((GridView) activity.findViewById(R.id.gridView_cityselect)).performItemClick(2);
		assertEquals("广州", shadowOf(activity).getResultIntent().getStringExtra("city"));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

		CitySelectActivity again = Robolectric.setupActivity(CitySelectActivity.class);
		ExpandableListView letters = again.findViewById(R.id.expandableListView_cityselect);
		letters.expandGroup(1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		letters.performItemClick(null, 2, 0);
		assertEquals("蚌埠", shadowOf(again).getResultIntent().getStringExtra("city"));
		assertTrue(again.isFinishing());
	}
}
