/*
 * Tests adding a device. open reaches HomeSetAddActivity the way the chooser starts it, with a
 * simulated GPS fix. The tests then fill in the name and id fields and press add. They check the
 * toasts, the rows in HomeSetApi and DevicesApi, the follow-up dialogs and the screens started
 * next. owner gives every user a host with the same name, which open waits to see listed.
 */
package com.welnomex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;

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
import standin.backend.DevicesApi;
import standin.backend.HomeSetApi;
import standin.backend.HostApi;

@RunWith(RobolectricTestRunner.class)
public class HomeSetAddActivityTest {

	private final Backend backend = Backend.start();
	private final HomeSetApi home = backend.area(HomeSetApi.class);

	/** The add screen as the chooser opens it, the phone standing at the given place. */
	private HomeSetAddActivity open(double latitude, double longitude) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		here.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		HomeSetAddChooseActivity choose = Robolectric.setupActivity(HomeSetAddChooseActivity.class);
		choose.findViewById(R.id.linearlayout_homesetaddscanner).performClick();
		Intent intent = shadowOf(choose).getNextStartedActivity();
		HomeSetAddActivity add = Robolectric.buildActivity(HomeSetAddActivity.class, intent).setup().get();
		shadowOf(manager).simulateLocation(here);
		Ui.until("hosts offered", () -> Ui.text(add).contains("客厅主机"));
		return add;
	}

	/**
	 * The toast record is cleared before each add, so Ui.toast returns this add's reply.
	 */
	private void add(HomeSetAddActivity add, String name, String id) {
		((EditText) add.findViewById(R.id.editText_deviceadd_name)).setText(name);
		((EditText) add.findViewById(R.id.editText_deviceadd_id)).setText(id);
		ShadowToast.reset();
		add.findViewById(R.id.button_adddevice).performClick();
	}

	private Backend.User owner(String name) {
		Backend.User user = Ui.loggedIn(name);
		backend.area(HostApi.class).addHost(user.id, "H-" + name, "客厅主机");
		return user;
	}

	@Test
	public void typedDeviceIsAddedInTheLocatedProvinceActivatedAndListed() {
		Backend.User user = owner("deviceadder");
		HomeSetAddActivity add = open(31.23, 121.47);
		TextView zone = add.findViewById(R.id.textView_deviceadd_zone);
		// A fix at 31.23, 121.47 yields the province "上海市"; the latitude is kept in preferences
		// "S" as the string "31.23".
		Ui.until("province located", () -> zone.getText().toString().equals("上海市"));
		assertEquals("31.23", add.getSharedPreferences("S", 0).getString("latitude", null));

		add(add, "过道灯", "01-a7c3d9");
		assertEquals("设备添加成功", Ui.toast());
		// The typed id "01-a7c3d9" is stored with devId "a7c3d9", the part after the dash, and the
		// DevicesApi device is of kind SWITCH.
		HomeSetApi.Row lamp = HomeSetApi.where(home.devices, "devId", "a7c3d9").get(0);
		// A new device stays at active "0" until the activation dialog is confirmed.
		assertEquals(user.id + " 上海市 0", lamp.get("userId") + " " + lamp.get("address") + " " + lamp.get("active"));
		assertTrue(backend.area(DevicesApi.class).devices.stream().anyMatch(d -> d.devId.equals("a7c3d9")
				&& d.kind.equals(DevicesApi.SWITCH) && d.devName.equals("过道灯")));
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialogpower_ok).performClick();
		Ui.until("activated", () -> "1".equals(lamp.get("active")));
		// After activation, a second dialog offers to open the device, and confirming it starts
		// LightActivity.
		Ui.until("offer to use it", () -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& Ui.text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("设备激活成功,立即去体验?"));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		done.findViewById(R.id.button_homeset_update_comfirm).performClick();
		assertEquals(LightActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());

		add.getSharedPreferences("S", 0).edit().putInt("viewflipper_time", 1).commit();
		HomeSetDeviceLightActivity lights = Robolectric.buildActivity(HomeSetDeviceLightActivity.class,
				new Intent().putExtra("type", "灯光")).setup().get();
		// The light list shows the row with its name, devId and activated label.
		Ui.until("listed with its kind", () -> Ui.text(lights).contains("过道灯\na7c3d9\n已激活"));
	}

	@Test
	public void scannedLowPowerSensorIsAddedAndOffersItsLinkages() {
		owner("sensoradder");
		HomeSetAddActivity add = open(39.9, 116.4);
		add.findViewById(R.id.button_deviceadd_scanner).performClick();
		Intent scan = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// The scan result's "code" extra is copied into the id field.
		shadowOf(add).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("code", "06-b1f002"));
		assertEquals("06-b1f002", ((EditText) add.findViewById(R.id.editText_deviceadd_id)).getText().toString());
		Ui.until("province located", () -> Ui.text(add).contains("北京市"));

		add(add, "门厅感应", "06-b1f002");
		assertEquals("设备添加成功", Ui.toast());
		// This sensor's add reply shows a dialog offering linkages, and confirming it opens the
		// linkage list with type "6".
		AlertDialog lowPower = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(Ui.text(lowPower.getWindow().getDecorView()).contains("设置联动"));
		lowPower.findViewById(R.id.button_homeset_update_comfirm).performClick();
		Intent linkages = shadowOf(add).getNextStartedActivity();
		assertEquals(DevLinkAgeActivity.class.getName(), linkages.getComponent().getClassName());
		assertEquals("6", linkages.getStringExtra("type"));
	}

	@Test
	public void aWrongIdOrATakenDeviceIsRefused() {
		owner("wrongadder");
		HomeSetAddActivity add = open(23.1, 113.3);
		Ui.until("province located", () -> Ui.text(add).contains("广东省"));
		// "1-ab" is refused for its form. The same valid id is then accepted once and refused the
		// second time.
		add(add, "灯", "1-ab");
		assertEquals("设备编号不正确", Ui.toast());
		add(add, "灯", "01-c4c4c4");
		assertEquals("设备添加成功", Ui.toast());
		add(add, "灯", "01-c4c4c4");
		assertEquals("该设备已被添加", Ui.toast());
	}
}
