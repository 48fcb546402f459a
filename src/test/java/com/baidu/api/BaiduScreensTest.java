package com.baidu.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
	public void unknownCityShowsNoWeather() {
		chooseCity("拉萨");
		WeatherActivity activity = Robolectric.setupActivity(WeatherActivity.class);
		Ui.until("the answer", () -> {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
			return true;
		});
		assertEquals(null, ((ListView) activity.findViewById(R.id.listview_weatherdata)).getAdapter());
	}
}
