/*
 * Tests the gas detector screen and the gas and water valve screens against DevicesApi, which
 * holds the devices and a push channel to the app. Each test picks a device through the screen's
 * popup and checks the readings, labels, icons and toasts that follow. The valve tests also send
 * open and close commands. They wait for the push socket to connect after setup and to close after
 * destroy, and they check that statuses pushed from the backend reach the screen. setUp gives
 * every test a fresh DevicesApi before the user logs in.
 */
package com.welnomex.home;

import static org.junit.Assert.assertEquals;
import static standin.Ui.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bridator.home.R;
import com.welnomex.tool.VerticalProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.Ui;
import standin.backend.Backend;
import standin.backend.DevicesApi;
import standin.backend.DevicesApi.Device;

@RunWith(RobolectricTestRunner.class)
public class GasTest {

	private DevicesApi devices;

	@Before
	public void setUp() {
		devices = Backend.start().area(DevicesApi.class);
	}

	/** Opens the screen's device popup with the given icon and picks the row of that name. */
	private static void pick(Activity activity, int icon, String name) {
		activity.findViewById(icon).performClick();
		PopupWindow popup = ReflectionHelpers.getField(activity, "popupWindow");
		ListView list = popup.getContentView().findViewById(R.id.listView_reddevice);
		Ui.until("the devices", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (Ui.text(list.getAdapter().getView(i, null, list)).equals(name + "\n")) {
				shadowOf(list).performItemClick(i);
			}
		}
		assertEquals(false, popup.isShowing());
	}

	@Test
	public void detectorShowsItsReadingsAndRunsTheTest() {
		Backend.User user = Ui.loggedIn("gas1");
		devices.add(DevicesApi.GAS_DETECTOR, user, "H1", "阳台探测器");
		Device kitchen = devices.add(DevicesApi.GAS_DETECTOR, user, "H1", "厨房探测器");
		// Readings are strings. Each one is shown as text, and its integer value becomes the
		// matching vertical bar's progress, as checked below.
		kitchen.coalGas = "30";
		kitchen.naturalGas = "12";
		kitchen.lpGas = "7";
		GasCheckActivity activity = Robolectric.setupActivity(GasCheckActivity.class);
		// Pressing test before a device is chosen only shows a prompt toast and sends nothing.
		activity.findViewById(R.id.button_gascheck_test).performClick();
		assertEquals("选择测试设备", Ui.toast());

		pick(activity, R.id.imageView_gascheck_devicelist, "厨房探测器");
		Ui.until("the detector", () -> text(activity, R.id.gascheck_textName).equals("厨房探测器"));
		assertEquals("30 12 7", text(activity, R.id.textView_gascheck_coalGas) + " "
				+ text(activity, R.id.textView_gascheck_naturalGas) + " " + text(activity, R.id.textView_gascheck_lpGas));
		assertEquals(30, ((VerticalProgressBar) activity.findViewById(R.id.VerticalProgressBar_CoalGas)).getProgress());
		assertEquals(12, ((VerticalProgressBar) activity.findViewById(R.id.VerticalProgressBar_NaturalGas)).getProgress());
		assertEquals(7, ((VerticalProgressBar) activity.findViewById(R.id.VerticalProgressBar_LpGas)).getProgress());

		ShadowToast.reset();
		activity.findViewById(R.id.button_gascheck_test).performClick();
		assertEquals("测试指令已发送", Ui.toast());
		// The second press sends exactly one test command, which the backend counts on the chosen
		// detector.
		assertEquals(1, kitchen.tests);
	}

	@Test
	public void gasValveOpensClosesAndShowsPushedStatus() {
		Backend.User user = Ui.loggedIn("gas2");
		Device valve = devices.add(DevicesApi.GAS_VALVE, user, "H1", "燃气阀");
		ActivityController<GasWarmActivity> controller = Robolectric.buildActivity(GasWarmActivity.class).setup();
		GasWarmActivity activity = controller.get();
		// The screen opens its push socket during setup; the test waits for that one connection
		// before clicking anything.
		Ui.until("the push socket", () -> devices.push.connected(user.id) == 1);
		activity.findViewById(R.id.imageView_gaswarm_open).performClick();
		assertEquals("请先选择阀门设备", Ui.toast());

		// A second valve is added after the screen opened, with status "1", and can still be
		// picked from the popup.
		devices.add(DevicesApi.GAS_VALVE, user, "H1", "壁挂炉阀").status = "1";
		ImageView valveIcon = activity.findViewById(R.id.imageView_gaswarm_switch);
		pick(activity, R.id.imageview_gaswarmset, "壁挂炉阀");
		Ui.until("the valve", () -> text(activity, R.id.gaswarm_titlename).equals("壁挂炉阀"));
		assertEquals("开启", text(activity, R.id.textView_gaswarm_status));
		// Idling the main looper six seconds lets the valve icon's rotation finish: 90 degrees for
		// an open valve and 0 for a closed one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(90f, valveIcon.getRotation(), 0f);
		pick(activity, R.id.imageview_gaswarmset, "燃气阀");
		Ui.until("the valve", () -> text(activity, R.id.gaswarm_titlename).equals("燃气阀"));
		assertEquals("关闭", text(activity, R.id.textView_gaswarm_status));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(0f, valveIcon.getRotation(), 0f);
		ShadowToast.reset();
		activity.findViewById(R.id.imageView_gaswarm_open).performClick();
		assertEquals("阀门已打开", Ui.toast());
		// The backend status has already changed when the toast appears, while the label only
		// changes after the push arrives, hence the wait below.
		assertEquals("1", valve.status);
		Ui.until("the pushed status", () -> text(activity, R.id.textView_gaswarm_status).equals("开启"));
		ShadowToast.reset();
		activity.findViewById(R.id.imageView_gaswarm_close).performClick();
		assertEquals("阀门已关闭", Ui.toast());
		assertEquals("0", valve.status);
		Ui.until("the pushed status", () -> text(activity, R.id.textView_gaswarm_status).equals("关闭"));
		// The backend pushes this status string for the valve, and the label switches to the fault
		// text.
		devices.push.send(user.id, valve.devId, "0,0,3");
		Ui.until("the pushed fault", () -> text(activity, R.id.textView_gaswarm_status).equals("故障"));

		// Destroying the screen must close its push socket, leaving zero connections for the user.
		controller.destroy();
		Ui.until("the socket to close", () -> devices.push.connected(user.id) == 0);
	}

	@Test
	public void waterValveOpensClosesAndShowsPushedStatus() {
		Backend.User user = Ui.loggedIn("gas3");
		Device valve = devices.add(DevicesApi.WATER_VALVE, user, "H1", "进水阀");
		ActivityController<WaterWarmActivity> controller = Robolectric.buildActivity(WaterWarmActivity.class).setup();
		WaterWarmActivity activity = controller.get();
		Ui.until("the push socket", () -> devices.push.connected(user.id) == 1);
		ImageView valveIcon = activity.findViewById(R.id.imageView_waterwarm_switch);

		devices.add(DevicesApi.WATER_VALVE, user, "H1", "热水阀").status = "1";
		pick(activity, R.id.imageview_waterwarmset, "热水阀");
		Ui.until("the valve", () -> text(activity, R.id.waterwarm_titlename).equals("热水阀"));
		// An open valve shows the water_anim drawable behind its icon, and a closed one shows
		// waterwarm_flash_06.
		assertEquals(R.drawable.water_anim, shadowOf(valveIcon.getBackground()).getCreatedFromResId());
		pick(activity, R.id.imageview_waterwarmset, "进水阀");
		Ui.until("the valve", () -> text(activity, R.id.waterwarm_titlename).equals("进水阀"));
		assertEquals("关闭", text(activity, R.id.textView_waterwarm_status));
		assertEquals(R.drawable.waterwarm_flash_06, shadowOf(valveIcon.getBackground()).getCreatedFromResId());
		activity.findViewById(R.id.imageView_waterwarm_open).performClick();
		assertEquals("阀门已打开", Ui.toast());
		assertEquals("1", valve.status);
		Ui.until("the pushed status", () -> text(activity, R.id.textView_waterwarm_status).equals("开启"));
		assertEquals(R.drawable.water_anim, shadowOf(valveIcon.getBackground()).getCreatedFromResId());
		ShadowToast.reset();
		activity.findViewById(R.id.imageView_waterwarm_close).performClick();
		assertEquals("阀门已关闭", Ui.toast());
		Ui.until("the pushed status", () -> text(activity, R.id.textView_waterwarm_status).equals("关闭"));
		// After the pushed close, the icon background returns to the closed drawable.
		assertEquals(R.drawable.waterwarm_flash_06, shadowOf(valveIcon.getBackground()).getCreatedFromResId());

		controller.destroy();
		Ui.until("the socket to close", () -> devices.push.connected(user.id) == 0);
	}
}
