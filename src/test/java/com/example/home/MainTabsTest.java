/*
 * Logs in through Ui.logInToMain and checks MainActivity's Home side: which fragment each radio
 * button shows, what back does, what each item in a category's circle of eight starts, the scene
 * popup and two header buttons. Items are reached by category name and position through
 * Ui.homeCategory and Ui.tap, and either start an activity or show a placeholder toast. The camera
 * test seeds the Business singleton with cameras, and the scene test reads the HomeSetApi profile
 * row the tap changes.
 */
package com.example.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.bridator.home.R;
import com.duguang.baseanimation.ui.customview.circlemenu.CircleImageView;
import com.velvara.camera.dahuaCameraListActivity;
import com.welnomex.home.*;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import business.Business;
import standin.Ui;
import standin.backend.AccountApi;
import standin.backend.Backend;
import standin.backend.HomeSetApi;

/** From the launcher: log in, MainActivity's four tabs, and what the Home tab's categories, items and buttons open. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

	private Backend backend;

	@Before
	public void setUp() {
		backend = Backend.start();
		// Added once; later setUp calls on the same backend find the existing user.
		if (!backend.users.containsKey("tabuser")) {
			backend.area(AccountApi.class).addUser("tabuser", "13700000011", "tabpass");
		}
	}

	private MainActivity logIn() {
		return Ui.logInToMain("tabuser", "tabpass");
	}

	/**
	 * A tab counts as shown when the fragment found by its container id is not hidden; a missing
	 * fragment throws a NullPointerException here.
	 */
	private static boolean shown(MainActivity main, int id) {
		Fragment fragment = main.getSupportFragmentManager().findFragmentById(id);
		return !fragment.isHidden();
	}

	@Test
	public void loginOpensTheHomeTabAndEachButtonShowsItsTab() {
		MainActivity main = logIn();
		// After login only the Home fragment is visible.
		assertTrue(shown(main, R.id.fragment_home));
		assertFalse(shown(main, R.id.fragment_alive));
		// Login also triggers an update check whose toast must appear.
		Ui.until("the update check", () -> ShadowToast.showedToast("当前已是最新版本"));

		// Each pair is a radio button id and the fragment it reveals; Home comes last so the loop
		// ends where it started.
		int[][] tabs = { { R.id.radio_alive, R.id.fragment_alive }, { R.id.radio_community, R.id.fragment_community },
				{ R.id.radio_mine, R.id.fragment_mine }, { R.id.radio_home, R.id.fragment_home } };
		for (int[] tab : tabs) {
			main.findViewById(tab[0]).performClick();
			// Runs posted main-looper work so the fragment change has been applied before the
			// check.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			for (int[] other : tabs) {
				// Exactly one fragment is visible, the one for the tapped button.
				assertEquals(other[1] == tab[1], shown(main, other[1]));
			}
		}
	}

	@Test
	public void backGoesToTheLauncher() {
		MainActivity main = logIn();
		// Registers a home launcher so an ACTION_MAIN intent with CATEGORY_HOME resolves to it.
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = "com.example.launcher";
		home.activityInfo.name = "com.example.launcher.Home";
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals("com.example.launcher.Home", next.getComponent().getClassName());
		// Back starts the launcher instead of finishing MainActivity.
		assertFalse(main.isFinishing());
	}

	@Test
	public void eachCategoryFillsTheCirclesAndEachItemOpensItsScreen() {
		MainActivity main = logIn();
		// Keys are "category/position"; values are the expected activity class or the expected
		// toast text. LinkedHashMap keeps the listed order, and positions not listed are not
		// checked.
		Map<String, Object> items = new LinkedHashMap<String, Object>();
		items.put("照明/6", SocketActivity.class);
		items.put("照明/7", LightActivity.class);
		items.put("红外/0", RedShadowActivity.class);
		items.put("红外/2", RedWebTvActivity.class);
		items.put("红外/3", RedAudioActivity.class);
		items.put("红外/4", RedTvActivity.class);
		items.put("红外/5", RedAirActivity.class);
		items.put("红外/6", RedWindActivity.class);
		items.put("红外/7", RedBoxActivity.class);
		items.put("门窗/4", WindowOpenerActivity.class);
		items.put("门窗/5", "即将推出,敬请期待");
		items.put("门窗/6", WindowActivity.class);
		items.put("门窗/7", "即将推出,敬请期待");
		items.put("安全/2", WaterWarmActivity.class);
		items.put("安全/3", GasCheckActivity.class);
		items.put("安全/4", GasWarmActivity.class);
		items.put("安全/5", SoundWarnActivity.class);
		items.put("安全/6", "即将推出,敬请期待");
		items.put("安全/7", BodyResponseActivity.class);
		items.put("健康/4", AirActivity.class);
		items.put("健康/5", HealthSugarActivity.class);
		items.put("健康/6", HealthBlueToothPressActivity.class);
		items.put("健康/7", HealthFatActivity.class);
		for (Map.Entry<String, Object> item : items.entrySet()) {
			// For example "红外/5" splits into category "红外" and position 5, which must start
			// RedAirActivity.
			String[] key = item.getKey().split("/");
			ViewGroup circle = Ui.homeCategory(main, key[0]);
			// Every category fills its circle with eight children.
			assertEquals(8, circle.getChildCount());
			// Reset so a text-valued entry is compared with the toast from this tap alone.
			ShadowToast.reset();
			Ui.tap(circle, Integer.parseInt(key[1]));
			if (item.getValue() instanceof Class) {
				Intent next = shadowOf(main).getNextStartedActivity();
				// The key is the assertion message, so a failure names the item.
				assertEquals(item.getKey(), ((Class<?>) item.getValue()).getName(), next.getComponent().getClassName());
			} else {
				assertEquals(item.getKey(), item.getValue(), ShadowToast.getTextOfLatestToast());
			}
		}
	}

	@Test
	public void itemsOpenAgainAfterAVisit() {
		MainActivity main = logIn();
		ViewGroup circle = Ui.homeCategory(main, "安全");
		// Taps the same two items on two rounds, so each must start again after its first launch.
		for (int visit = 0; visit < 2; visit++) {
			Ui.tap(circle, 2);
			assertEquals(WaterWarmActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
			Ui.tap(circle, 3);
			assertEquals(GasCheckActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void aRegisteredUsersCameraItemOpensTheListOfItsCameras() {
		Ui.register("13700000012", "campass");
		Business cloud = Business.getInstance();
		// Both cameras are owned by the cloud account of the registered phone, phone plus
		// "_homeapp".
		for (String serial : new String[] { "RG0001", "RG0002" }) {
			cloud.cameras.put(serial, new Business.Camera(serial));
			cloud.cameras.get(serial).owner = "13700000012_homeapp";
		}
		MainActivity main = Ui.logInToMain("13700000012", "campass");
		Intent next = Ui.openCameraItem(main);
		// The first child of the large circle is the item named "camera".
		assertEquals("camera", ((CircleImageView) ((ViewGroup) main.findViewById(R.id.circle_layout_large)).getChildAt(0)).getName());
		assertEquals(dahuaCameraListActivity.class.getName(), next.getComponent().getClassName());
		Activity list = Robolectric.buildActivity(dahuaCameraListActivity.class, next).setup().get();
		ExpandableListView cameras = list.findViewById(R.id.expandableListView_dahuacameralist);
		// The list fills after setup; the wait ends when it has two groups, one per camera.
		Ui.until("the cameras", () -> cameras.getExpandableListAdapter().getGroupCount() == 2);
		String text = Ui.text(list);
		assertTrue(text, text.contains("RG0001") && text.contains("RG0002"));
	}

	@Test
	public void theScenePopupListsScenesAndSwitchesOne() {
		MainActivity main = logIn();
		main.findViewById(R.id.imageView_home_mode).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView grid = (GridView) popup.getContentView().findViewById(R.id.gridView_home_popwindow_mode);
		// The popup's grid loads its scenes later, so the wait ends once six are listed.
		Ui.until("the scenes", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 6);
		Backend.User user = backend.users.get("tabuser");
		// The user's second profile row, matched by userId, is the one grid position 1 switches;
		// its status becomes "1" after the tap.
		HomeSetApi.Row leave = HomeSetApi.where(backend.area(HomeSetApi.class).profiles, "userId", user.id).get(1);
		ShadowToast.reset();
		grid.performItemClick(grid, 1, 1);
		assertEquals("离家模式已开启", Ui.toast());
		assertEquals("1", leave.get("status"));
		// After switching, the grid reloads and still holds six scenes.
		Ui.until("the list reloaded", () -> grid.getAdapter().getCount() == 6);
	}

	@Test
	public void theSettingsButtonAndAddMemberOpenTheirScreens() {
		MainActivity main = logIn();
		main.findViewById(R.id.button_homePageSet).performClick();
		assertEquals(HomeSetActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.imageView_home_addmenber).performClick();
		assertEquals(HealthAddActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
