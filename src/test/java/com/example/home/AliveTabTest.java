package com.example.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.api.MoiveActivity;
import com.baidu.api.WeatherActivity;
import com.bridator.home.R;
import com.example.sortlistview.CitySelectSortListActivity;
import com.welnomex.livezone.ShopInfoActivity;
import com.welnomex.livezone.ShopListActivity;
import com.welnomex.livezone.SingleTypeGoodActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Ui;
import standin.backend.AccountApi;
import standin.backend.Backend;
import standin.backend.BaiduWeatherMovieApi;
import standin.backend.LiveZoneApi;
import standin.backend.TabsApi;

/** From the launcher: log in, open the Alive tab and drive its ads, city choice and tiles. */
@RunWith(RobolectricTestRunner.class)
public class AliveTabTest {

	private Backend backend;

	@Before
	public void setUp() {
		backend = Backend.start();
		if (!backend.users.containsKey("aliveuser")) {
			backend.area(AccountApi.class).addUser("aliveuser", "13700000021", "alivepass");
		}
	}

	/** Logs in on the launcher screen, starts MainActivity and taps the Alive tab. */
	private MainActivity aliveTab() {
		MainActivity main = Ui.logInToMain("aliveuser", "alivepass");
		main.findViewById(R.id.radio_alive).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** The Alive tab, with the server holding the given number of ads. */
	private MainActivity aliveTabWithAds(int count) {
		TabsApi tabs = backend.area(TabsApi.class);
		tabs.ads.clear();
		for (int i = 0; i < count; i++) {
			tabs.addAd("http://service.example/ad" + i + ".png", "http://shop.example/sale" + i);
		}
		return aliveTab();
	}

	private static Intent next(Activity activity, Class<?> screen) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Picks a city from the popup under the city label. */
	private static void popupCity(MainActivity main, int city) {
		main.findViewById(R.id.textview_livezone_city).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(city).performClick();
		assertTrue(!popup.isShowing());
	}

	@Test
	public void theAdsPageThroughAndATapOpensTheLink() {
		MainActivity main = aliveTabWithAds(3);
		ViewPager pager = main.findViewById(R.id.viewpager_livezone_main);
		Ui.until("the ads", () -> pager.getAdapter() != null);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, pager.getCurrentItem());
		for (int i = 0; i < pager.getChildCount(); i++) { // the page the pager scrolls to
			if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				pager.getChildAt(i).performClick();
			}
		}
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://shop.example/sale1", view.getDataString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void thePositionBecomesTheAddressShownAndTheCityOfTheDeals() {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(30.27);
		here.setLongitude(120.16);
		here.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		MainActivity main = aliveTab();
		shadowOf(manager).simulateLocation(here);
		TextView address = main.findViewById(R.id.textView_alive_location);
		Ui.until("the address", () -> address.getText().toString().equals("浙江省杭州市西湖区"));
		assertEquals("30.27", main.getSharedPreferences("S", 0).getString("latitude", null));

		main.findViewById(R.id.checkBox_alive_food).performClick();
		Intent deals = next(main, SingleTypeGoodActivity.class);
		assertEquals("杭州", deals.getStringExtra("city"));
		assertEquals(30.27, deals.getDoubleExtra("la", 0), 1e-9);
		assertEquals(120.16, deals.getDoubleExtra("ln", 0), 1e-9);
	}

	@Test
	public void thePopupAndThePickerSetTheCityKeptForTheNextStart() {
		MainActivity main = aliveTab();
		TextView city = main.findViewById(R.id.textview_livezone_city);
		popupCity(main, R.id.textView_bj);
		assertEquals("北京", city.getText().toString());
		main.findViewById(R.id.imageView_livezone_weather).performClick();
		assertEquals("北京", next(main, WeatherActivity.class).getStringExtra("city"));

		main.findViewById(R.id.textview_livezone_city).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.textView_changecity).performClick();
		Intent pick = next(main, CitySelectSortListActivity.class);
		CitySelectSortListActivity picker = Robolectric.buildActivity(CitySelectSortListActivity.class, pick).setup().get();
		((EditText) picker.findViewById(R.id.filter_edit)).setText("ningbo");
		shadowOf((ListView) picker.findViewById(R.id.country_lvcountry)).performItemClick(0);
		shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("宁波", city.getText().toString());
		main.findViewById(R.id.imageView_livezone_moive).performClick();
		assertEquals("宁波", next(main, MoiveActivity.class).getStringExtra("city"));

		MainActivity again = aliveTab();
		assertEquals("宁波", ((TextView) again.findViewById(R.id.textview_livezone_city)).getText().toString());
		again.findViewById(R.id.imageView_livezone_weather).performClick();
		assertEquals("宁波", next(again, WeatherActivity.class).getStringExtra("city"));
	}

	@Test
	public void theEightCategoriesOpenTheDealsOfTheChosenCity() {
		MainActivity main = aliveTab();
		popupCity(main, R.id.textView_sh);
		int[] boxes = { R.id.checkBox_alive_food, R.id.checkBox_alive_active, R.id.checkBox_alive_dailyuse,
				R.id.checkBox_alive_service, R.id.checkBox_alive_dress, R.id.checkBox_alive_play,
				R.id.checkBox_alive_building, R.id.checkBox_alive_bridator };
		String[] types = { "美食", "购物", "旅游", "生活服务", "丽人", "休闲娱乐", "酒店", "结婚" };
		for (int i = 0; i < boxes.length; i++) {
			main.findViewById(boxes[i]).performClick();
			Intent deals = next(main, SingleTypeGoodActivity.class);
			assertEquals(types[i], deals.getStringExtra("type"));
			assertEquals("上海", deals.getStringExtra("city"));
		}
	}

	@Test
	public void withNoCityTheTilesAndCategoriesAskForOne() {
		MainActivity main = aliveTab();
		main.findViewById(R.id.imageView_livezone_weather).performClick();
		assertEquals("选择城市", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.checkBox_alive_play).performClick();
		assertEquals("选择当前城市", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void theSixShopTilesOpenTheShopListOfTheirType() {
		MainActivity main = aliveTab();
		int[] tiles = { R.id.imageView_livezone_market, R.id.imageView_livezone_food, R.id.imageView_livezone_dayuse,
				R.id.imageView_livezone_service, R.id.imageView_livezone_entertainment, R.id.imageView_livezone_other };
		String[] names = { "特价促销", "美食特产", "日用百货", "生活服务", "休闲娱乐", "房产信息" };
		for (int i = 0; i < tiles.length; i++) {
			main.findViewById(tiles[i]).performClick();
			Intent list = next(main, ShopListActivity.class);
			assertEquals(String.valueOf(i + 1), list.getStringExtra("typeId"));
			assertEquals(names[i], list.getStringExtra("typeName"));
		}
	}

	@Test
	public void theWeatherAndMovieTilesShowTheChosenCity() throws Exception {
		BaiduWeatherMovieApi baidu = backend.area(BaiduWeatherMovieApi.class);
		baidu.weatherOf("成都").pm25 = "48";
		baidu.weatherOf("成都").day("周三 12月16日 (实时：11℃)", "阴", "微风", "13 ~ 8℃", "").index("穿衣", "较冷", "穿衣指数", "加件毛衣");
		baidu.addMovie("成都", "alive1", "蓉城夜话", "2D", "7.9", "100", "剧情", "川西故事", false);
		MainActivity main = aliveTab();
		popupCity(main, R.id.textView_cd);
		main.findViewById(R.id.imageView_livezone_weather).performClick();
		WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class, next(main, WeatherActivity.class)).setup().get();
		Ui.until("the weather", () -> Ui.text(weather).contains("PM2.5  48"));
		assertTrue(Ui.text(weather).contains("11℃"));

		main.findViewById(R.id.imageView_livezone_moive).performClick();
		MoiveActivity movies = Robolectric.buildActivity(MoiveActivity.class, next(main, MoiveActivity.class)).setup().get();
		Ui.until("the movies", () -> Ui.text(movies).contains("蓉城夜话"));
	}

	@Test
	public void myShopOpensTheOwnersShopInMyMode() {
		Backend.User user = backend.users.get("aliveuser");
		LiveZoneApi live = backend.area(LiveZoneApi.class);
		if (live.shops.stream().noneMatch(s -> s.ownerId.equals(user.id))) {
			live.addShop("2", user, "阿里夫小吃", "解放路8号", "0571-88880000");
		}
		MainActivity main = aliveTab();
		main.findViewById(R.id.textview_livezone_myshop).performClick();
		Ui.until("my shop", () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent shop = next(main, ShopInfoActivity.class);
		assertEquals("my", shop.getStringExtra("mode"));
		assertEquals("阿里夫小吃", shop.getStringExtra("name"));
		assertEquals("解放路8号", shop.getStringExtra("address"));
		assertEquals("0571-88880000", shop.getStringExtra("tel"));
	}

	@Test
	public void myShopWhenTheServerRefusesTellsOfATimeout() {
		MainActivity main = aliveTab();
		backend.users.get("aliveuser").key = "a-key-the-app-does-not-hold";
		main.findViewById(R.id.textview_livezone_myshop).performClick();
		Ui.until("the timeout", () -> ShadowToast.showedToast("网络连接超时"));
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void aFifthAdShowsWhenThePagerReachesIt() {
		ViewPager pager = aliveTabWithAds(5).findViewById(R.id.viewpager_livezone_main);
		Ui.until("the ads", () -> pager.getAdapter() != null);
		assertEquals(5, pager.getAdapter().getCount());
		pager.setCurrentItem(4);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, pager.getCurrentItem());
	}

	@Test
	public void myShopWithNoShopTellsOfATimeout() {
		if (!backend.users.containsKey("noshopuser")) {
			backend.area(AccountApi.class).addUser("noshopuser", "13700000022", "noshoppass");
		}
		MainActivity main = Ui.logInToMain("noshopuser", "noshoppass");
		main.findViewById(R.id.radio_alive).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.textview_livezone_myshop).performClick();
		Ui.until("the timeout", () -> ShadowToast.showedToast("网络连接超时"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}
}
