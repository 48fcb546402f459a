/*
 * Tests the light switch grid. Switch devices are added to DevicesApi, and the screen is awaited
 * until the grid shows their names. Single toggles and the all-on and all-off buttons are then
 * checked against each Device's status and the icon resource in each cell. The host saved as
 * "hostId" in the "S" preferences limits all-on: the garden light under H2 stays "0" while H1 is
 * chosen, and with no host saved all-on is refused.
 */
package com.welnomex.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.ImageView;

import com.bridator.home.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Ui;
import standin.backend.Backend;
import standin.backend.DevicesApi;
import standin.backend.DevicesApi.Device;

@RunWith(RobolectricTestRunner.class)
public class LightTest {

	private DevicesApi devices;

	@Before
	public void setUp() {
		// A fresh backend handle for each test, so every test adds its own devices.
		devices = Backend.start().area(DevicesApi.class);
	}

	/**
	 * Reads the resource id the cell's image was created from, so on or off is judged by the icon
	 * shown rather than by text.
	 */
	private static int icon(GridView grid, int i) {
		return shadowOf(((ImageView) grid.getChildAt(i).findViewById(R.id.imageView_item_light)).getDrawable())
				.getCreatedFromResId();
	}

	@Test
	public void togglesOneThenAllOnAndAllOff() {
		Backend.User user = Ui.loggedIn("light1");
		RuntimeEnvironment.getApplication().getSharedPreferences("S", 0).edit().putString("hostId", "H1").commit();
		Device hall = devices.add(DevicesApi.SWITCH, user, "H1", "门厅灯");
		Device desk = devices.add(DevicesApi.SWITCH, user, "H1", "书桌灯");
		Device garden = devices.add(DevicesApi.SWITCH, user, "H2", "花园灯");
		LightActivity activity = Robolectric.setupActivity(LightActivity.class);
		GridView grid = activity.findViewById(R.id.gridView_light);
		// All three switches are listed, including H2's, in the order they were added.
		Ui.until("the switches", () -> Ui.text(grid).equals("门厅灯\n书桌灯\n花园灯\n"));

		// Tapping cell 1's image toggles only the desk light, and cell 0 keeps its off icon.
		grid.getChildAt(1).findViewById(R.id.imageView_item_light).performClick();
		assertEquals("操作成功", Ui.toast());
		assertEquals("1", desk.status);
		assertEquals(R.drawable.home_light_on, icon(grid, 1));
		assertEquals(R.drawable.home_light_off, icon(grid, 0));

		ShadowToast.reset();
		activity.findViewById(R.id.light_image_allon).performClick();
		assertEquals("已全部打开", Ui.toast());
		assertEquals("1", hall.status);
		assertEquals("0", garden.status);
		// After all-on the grid is filled again, so the wait needs three cells and cell 0 showing
		// the on icon.
		Ui.until("the list again", () -> grid.getChildCount() == 3 && icon(grid, 0) == R.drawable.home_light_on);

		ShadowToast.reset();
		activity.findViewById(R.id.light_image_alloff).performClick();
		assertEquals("已全部关闭", Ui.toast());
		assertEquals("0", hall.status);
		assertEquals("0", desk.status);
		Ui.until("the list again", () -> grid.getChildCount() == 3 && icon(grid, 1) == R.drawable.home_light_off);
	}

	@Test
	public void allOnWithoutAChosenHostAsksForOne() {
		Backend.User user = Ui.loggedIn("light2");
		// Removing "hostId" leaves no chosen host, so all-on is refused and the lamp stays "0".
		RuntimeEnvironment.getApplication().getSharedPreferences("S", 0).edit().remove("hostId").commit();
		Device lamp = devices.add(DevicesApi.SWITCH, user, "H1", "台灯");
		LightActivity activity = Robolectric.setupActivity(LightActivity.class);
		activity.findViewById(R.id.light_image_allon).performClick();
		assertEquals("请先选择操作主机", Ui.toast());
		assertEquals("0", lamp.status);
	}
}
