/*
 * Tests the two linkage editors by starting them with the same extras the list uses: type "add"
 * plus devType, or type "edit" plus id and devName. DevLinkAgeAddActivity is tested for body
 * sensors (type "6") and GasDevLinkAgeActivity for gas detectors (type "13"). Devices are
 * registered under a host named "H-" plus the user name and marked active. Subsidiary devices are
 * chosen with pickDevice, and the editor is saved. After saving, the linkage and subsidiary rows
 * in HomeSetApi are compared through the string that subsidiaries builds.
 */
package com.welnomex.home;

import static com.welnomex.home.HomeSetHostActivityTest.row;
import static com.welnomex.home.HomeSetModeActivityTest.pickDevice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bridator.home.R;
import com.guozg.wheelview.views.WheelView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Ui;
import standin.backend.Backend;
import standin.backend.HomeSetApi;
import standin.backend.HostApi;

/** The linkage editors, started as the linkage list starts them. */
@RunWith(RobolectricTestRunner.class)
public class DevLinkAgeEditorsTest {

	private final Backend backend = Backend.start();
	private final HomeSetApi home = backend.area(HomeSetApi.class);

	/**
	 * Registers a device under the user's host with its full id and name, then sets "active" to
	 * "1" on the returned row.
	 */
	private HomeSetApi.Row device(Backend.User user, String fullId, String name) {
		HomeSetApi.Row device = home.addDevice(user, "H-" + user.name, fullId, name);
		device.put("active", "1");
		return device;
	}

	/**
	 * Flattens subsidiary rows into "devName status devType;" in list order, so one comparison
	 * covers order, switch state and type. For example, one lamp with status "1" and devType "1"
	 * gives "门厅灯 1 1;".
	 */
	private static String subsidiaries(List<HomeSetApi.Row> rows) {
		StringBuilder sb = new StringBuilder();
		for (HomeSetApi.Row row : rows) {
			sb.append(row.get("devName")).append(' ').append(row.get("status")).append(' ').append(row.get("devType")).append(';');
		}
		return sb.toString();
	}

	@Test
	public void bodySensorLinkageIsAddedThenEdited() {
		Backend.User user = Ui.loggedIn("linker");
		backend.area(HostApi.class).addHost(user.id, "H-linker", "主机");
		HomeSetApi.Row sensor = device(user, "06-bd0001", "门厅人体感应");
		device(user, "01-1a0001", "门厅灯");

		Intent adding = new Intent().putExtra("type", "add").putExtra("devType", "6");
		DevLinkAgeAddActivity add = Robolectric.buildActivity(DevLinkAgeAddActivity.class, adding).setup().get();
		Ui.until("sensor offered", () -> Ui.text(add).contains("门厅人体感应"));
		// The toggle is clicked once before saving; the saved row is later expected to have
		// pushMessage "1" and status "0".
		add.findViewById(R.id.toggleButton_devlinkageadd).performClick();
		ListView list = add.findViewById(R.id.listView__devlinkageadd);
		pickDevice(add, R.id.linearlayout_devlinkageadd_add, list, 0);
		add.findViewById(R.id.textView_devlinkageaddsave).performClick();
		Ui.until("saved", add::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		// The user had no linkages before this save, so the first row found for the user is the
		// one just created.
		HomeSetApi.Row linkage = HomeSetApi.where(home.linkages, "userId", user.id).get(0);
		// devId must equal the sensor's backend row id, not its full device id.
		assertEquals(sensor.get("id") + " 门厅人体感应 6 1 0", linkage.get("devId") + " " + linkage.get("devName") + " "
				+ linkage.get("devType") + " " + linkage.get("pushMessage") + " " + linkage.get("status"));
		assertEquals("门厅灯 1 1;", subsidiaries(HomeSetApi.where(home.subsidiaries, "dlId", linkage.get("id"))));

		Intent editing = new Intent().putExtra("id", linkage.get("id")).putExtra("devName", "门厅人体感应").putExtra("type", "edit");
		DevLinkAgeAddActivity edit = Robolectric.buildActivity(DevLinkAgeAddActivity.class, editing).setup().get();
		ListView rows = edit.findViewById(R.id.listView__devlinkageadd);
		Ui.until("subsidiaries listed", () -> Ui.text(edit).contains("门厅灯"));
		ShadowToast.reset();
		// Deleting the only subsidiary replies at once with a toast, before the editor is saved.
		row(rows, 0).findViewById(R.id.delete_homeset_modeadd).performClick();
		assertEquals("联动设备删除成功", Ui.toast());
		// The same lamp is picked again and its mode switch clicked once, so after saving it is
		// stored with status "0" instead of "1".
		pickDevice(edit, R.id.linearlayout_devlinkageadd_add, rows, 0);
		row(rows, 0).findViewById(R.id.relativelayout_modeswitch).performClick();
		edit.findViewById(R.id.textView_devlinkageaddsave).performClick();
		Ui.until("edit saved", edit::isFinishing);
		assertEquals("门厅灯 0 1;", subsidiaries(HomeSetApi.where(home.subsidiaries, "dlId", linkage.get("id"))));
	}

	@Test
	public void savingWithoutABodySensorAsksForTheMainDevice() {
		Ui.loggedIn("sensorless");
		Intent adding = new Intent().putExtra("type", "add").putExtra("devType", "6");
		DevLinkAgeAddActivity add = Robolectric.buildActivity(DevLinkAgeAddActivity.class, adding).setup().get();
		// With no body sensor registered, the add screen toasts as soon as it opens. Saving
		// without a main device only prompts and leaves the screen open.
		assertEquals("没有人体感应设备", Ui.toast());
		add.findViewById(R.id.textView_devlinkageaddsave).performClick();
		assertEquals("请选择主设备", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
	}

	@Test
	public void gasDetectorLinkageValvesAreToggledAddedRemovedAndSaved() {
		Backend.User user = Ui.loggedIn("gaslinker");
		backend.area(HostApi.class).addHost(user.id, "H-gaslinker", "主机");
		HomeSetApi.Row detector = device(user, "13-9a0001", "厨房燃气探测");
		HomeSetApi.Row valve = device(user, "11-fa0001", "燃气总阀");
		device(user, "11-fa0002", "热水器阀门");
		device(user, "11-fa0003", "厨房阀门");
		// Seeds a linkage with both switches at "1" and one valve subsidiary at status "1", so the
		// editor opens with one row.
		HomeSetApi.Row linkage = new HomeSetApi.Row("id", backend.newId(), "userId", user.id, "devId", detector.get("id"),
				"devName", "厨房燃气探测", "devType", "13", "pushMessage", "1", "status", "1");
		home.linkages.add(linkage);
		home.subsidiaries.add(new HomeSetApi.Row("id", backend.newId(), "dlId", linkage.get("id"), "devId", valve.get("id"),
				"devName", "燃气总阀", "status", "1", "devType", "11"));

		Intent editing = new Intent().putExtra("id", linkage.get("id")).putExtra("devName", "厨房燃气探测").putExtra("type", "edit");
		GasDevLinkAgeActivity gas = Robolectric.buildActivity(GasDevLinkAgeActivity.class, editing).setup().get();
		ListView rows = gas.findViewById(R.id.listView_gasdevlinkage);
		Ui.until("valve listed", () -> Ui.text(gas).contains("燃气总阀"));
		// Clicking the listed valve's checkbox turns its status to "0", as the final string shows.
		row(rows, 0).findViewById(R.id.checkBox_item_airdevlinkage).performClick();
		pickDevice(gas, R.id.linearlayout_gasdevlinkageadd_add, rows, 1);
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((WheelView) pop.findViewById(R.id.wheelview_right)).setCurrentItem(0);
		pop.findViewById(R.id.button_ok).performClick();
		assertEquals("阀门已存在不能添加", ShadowToast.getTextOfLatestToast());
		pickDevice(gas, R.id.linearlayout_gasdevlinkageadd_add, rows, 2);
		// After another pick, the row at position 1 is deleted before saving; the final string
		// holds the rows that remain, in list order.
		row(rows, 1).findViewById(R.id.delete_item_airdevlinkage).performClick();
		gas.findViewById(R.id.textView_gasdevlinkage_save).performClick();
		Ui.until("saved", gas::isFinishing);
		assertEquals("燃气总阀 0 11;厨房阀门 1 11;", subsidiaries(HomeSetApi.where(home.subsidiaries, "dlId", linkage.get("id"))));
	}
}
