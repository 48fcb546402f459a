/*
 * Exercises the list of one device kind reached from the devices screen. Devices are registered
 * under a host in the backend's HomeSetApi, and each test acts through list rows, popups and
 * dialogs, then checks both the screen text and the backend rows. The tests pair device id prefix
 * "01" with the light tile, "05" with the socket tile and firmware key "5", and "02" with type
 * "窗帘". The "viewflipper_time" value in the "S" preferences decides whether guide pages cover the
 * list: open presets it, while firstVisitShowsTheGuideThenTheList leaves it unset.
 */
package com.welnomex.home;

import static com.welnomex.home.HomeSetHostActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bridator.home.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Ui;
import standin.backend.Backend;
import standin.backend.HomeSetApi;
import standin.backend.HostApi;

@RunWith(RobolectricTestRunner.class)
public class HomeSetDeviceLightActivityTest {

	/**
	 * Each test instance takes its own handle to the backend; home gives access to its devices,
	 * firmware and row lists.
	 */
	private final Backend backend = Backend.start();
	private final HomeSetApi home = backend.area(HomeSetApi.class);

	/** Opens the list of one kind from the devices screen's tile, the guide already seen. */
	private HomeSetDeviceLightActivity open(int tile, String deviceShown) {
		// Presetting the guide count to 1 shows the list straight away; left unset, the guide
		// hides the list, as the first test shows with GONE.
		RuntimeEnvironment.getApplication().getSharedPreferences("S", 0).edit().putInt("viewflipper_time", 1).commit();
		HomeSetDeviceActivity kinds = Robolectric.setupActivity(HomeSetDeviceActivity.class);
		kinds.findViewById(tile).performClick();
		// Launches the list screen with the intent the tile click started, so the extras the
		// devices screen put in reach it.
		Intent intent = shadowOf(kinds).getNextStartedActivity();
		HomeSetDeviceLightActivity activity = Robolectric.buildActivity(HomeSetDeviceLightActivity.class, intent).setup().get();
		Ui.until("devices listed", () -> Ui.text(activity).contains(deviceShown));
		return activity;
	}

	private Backend.User owner(String name) {
		Backend.User user = Ui.loggedIn(name);
		// Devices are added under host "H-" plus the name, so the host must exist for that user
		// first.
		backend.area(HostApi.class).addHost(user.id, "H-" + name, "主机");
		return user;
	}

	@Test
	public void firstVisitShowsTheGuideThenTheList() {
		Backend.User user = owner("guidereader");
		// Device "02-c0ffee" is shown as its name, the part after the dash, its inactive state and
		// version "1.0", as the last assertion checks.
		home.addDevice(user, "H-guidereader", "02-c0ffee", "主卧窗帘");
		// The intent is built by hand with the kind extra, so the guide preference stays unset and
		// the guide appears.
		Intent intent = new Intent().putExtra("type", "窗帘");
		HomeSetDeviceLightActivity activity = Robolectric.buildActivity(HomeSetDeviceLightActivity.class, intent).setup().get();
		ListView list = activity.findViewById(R.id.listView_devicelist_light);
		assertEquals(View.GONE, list.getVisibility());
		// Steps through both guide pages. The list shows only after the second page's button is
		// tapped.
		activity.findViewById(R.id.imageView_viewflipper_first_next).performClick();
		activity.findViewById(R.id.imageView_viewflipper_second_go).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		// Finishing the guide stores 1, so a later visit skips it.
		assertEquals(1, activity.getSharedPreferences("S", 0).getInt("viewflipper_time", 0));
		Ui.until("curtain listed", () -> Ui.text(activity).contains("主卧窗帘\nc0ffee\n未激活\n1.0"));
	}

	@Test
	public void deviceOfOneKindIsRenamedActivatedAndDeleted() {
		Backend.User user = owner("lightkeeper");
		HomeSetApi.Row lamp = home.addDevice(user, "H-lightkeeper", "01-a1b2c3", "客厅灯");
		// A socket under the same host, which the light list must not show.
		home.addDevice(user, "H-lightkeeper", "05-d4e5f6", "插座");
		HomeSetDeviceLightActivity activity = open(R.id.linearlayout_homesetdevicelight, "客厅灯");
		assertFalse(Ui.text(activity).contains("插座"));
		ListView list = activity.findViewById(R.id.listView_devicelist_light);

		// Tapping the name opens a rename popup whose button saves the name typed into it.
		row(list, 0).findViewById(R.id.textView_homesetdevicelist_name).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((EditText) popup.getContentView().findViewById(R.id.editText_popwindow_device)).setText("吊灯");
		popup.getContentView().findViewById(R.id.button_popwindow_device).performClick();
		assertEquals("设备修改成功", Ui.toast());
		Ui.until("renamed", () -> Ui.text(activity).contains("吊灯\na1b2c3\n未激活"));

		// The power area activates the device, which sets the backend row's "active" to "1".
		row(list, 0).findViewById(R.id.relativelayout_homesetdevicepower).performClick();
		Ui.until("activated", () -> Ui.text(activity).contains("吊灯\na1b2c3\n已激活"));
		assertEquals("1", lamp.get("active"));

		row(list, 0).findViewById(R.id.relativelayout_homesetdevicedel).performClick();
		Ui.until("deleted", () -> !Ui.text(activity).contains("吊灯"));
		// Checks that this very row object is gone from the backend's device list, not just from
		// the screen.
		assertFalse(home.devices.contains(lamp));
	}

	@Test
	public void firmwareIsCheckedAndUpgraded() {
		Backend.User user = owner("upgrader");
		HomeSetApi.Row socket = home.addDevice(user, "H-upgrader", "05-abc123", "卧室插座");
		HomeSetDeviceLightActivity activity = open(R.id.linearlayout_homesetdevicesocket, "卧室插座");
		ListView list = activity.findViewById(R.id.listView_devicelist_light);

		// With no newer firmware registered, the check reports the device as up to date.
		row(list, 0).findViewById(R.id.relativelayout_homesetdeviceupdate).performClick();
		assertEquals("已是最新版本", Ui.toast());

		// Registers version "1.1" under key "5", the socket's prefix, so the next check finds a
		// newer version and offers the upgrade dialog.
		home.firmware.put("5", "1.1");
		row(list, 0).findViewById(R.id.relativelayout_homesetdeviceupdate).performClick();
		Ui.until("upgrade offered", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(Ui.text(dialog.getWindow().getDecorView()).contains("发现新版本1.1"));
		// Clears the earlier toast so the toast checked next is the one from the upgrade.
		ShadowToast.reset();
		dialog.findViewById(R.id.button_homeset_update_comfirm).performClick();
		assertEquals("设备升级成功", Ui.toast());
		assertEquals("1.1", socket.get("version"));
	}
}
