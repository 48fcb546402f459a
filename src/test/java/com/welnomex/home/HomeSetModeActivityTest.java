/*
 * Tests the scene screens. owner gives a logged-in user a host and two activated lights. Scenes
 * are built in HomeSetModeAddActivity by picking devices from a popup of wheels, switching their
 * states and saving. The add or edit screen is started from the scene list only to obtain its
 * intent, then built separately, and its result is passed back with receiveResult so the list
 * reloads. Assertions read HomeSetApi's profiles and profileDevices, where each scene's devices
 * are rows keyed by "profilesId".
 */
package com.welnomex.home;

import static com.welnomex.home.HomeSetHostActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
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

@RunWith(RobolectricTestRunner.class)
public class HomeSetModeActivityTest {

	private final Backend backend = Backend.start();
	private final HomeSetApi home = backend.area(HomeSetApi.class);

	/** A user with a host and two activated lights. */
	private Backend.User owner(String name) {
		Backend.User user = Ui.loggedIn(name);
		backend.area(HostApi.class).addHost(user.id, "H-" + name, "主机");
		// Device ids are "01-" plus the first three letters of the name and a counter, e.g.
		// "sceneadder" gives "01-sce001" and "01-sce002". Names shorter than three letters make
		// substring throw. Both lights are marked active.
		home.addDevice(user, "H-" + name, "01-" + name.substring(0, 3) + "001", "客厅灯").put("active", "1");
		home.addDevice(user, "H-" + name, "01-" + name.substring(0, 3) + "002", "廊灯").put("active", "1");
		return user;
	}

	/** Taps "+", picks the device at a place on the right wheel (once the wheels have loaded) and confirms. */
	static void pickDevice(Activity activity, int addButton, ListView list, int rightItem) {
		// Counts the rows before the popup opens, with a missing adapter counting as 0, so the
		// wait can tell when a row was added.
		int rows = list.getAdapter() == null ? 0 : list.getAdapter().getCount();
		activity.findViewById(addButton).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Each time the condition is checked, it sets the right wheel and presses OK again,
		// because a press made before the wheels are filled adds nothing. It succeeds once the
		// list has more rows than before.
		Ui.until("device picked", () -> {
			((WheelView) pop.findViewById(R.id.wheelview_right)).setCurrentItem(rightItem);
			pop.findViewById(R.id.button_ok).performClick();
			return list.getAdapter() != null && list.getAdapter().getCount() > rows;
		});
	}

	private HomeSetModeActivity scenes(String shown) {
		HomeSetModeActivity activity = Robolectric.setupActivity(HomeSetModeActivity.class);
		// "影院" is already listed before any scene is added, so waiting for it shows the
		// preexisting scenes have loaded.
		Ui.until("scenes listed", () -> Ui.text(activity).contains(shown));
		return activity;
	}

	private HomeSetModeAddActivity addScene(HomeSetModeActivity scenes, String name) {
		scenes.findViewById(R.id.linearlayout_homesetaddmode).performClick();
		Intent intent = shadowOf(scenes).getNextStartedActivityForResult().intent;
		HomeSetModeAddActivity add = Robolectric.buildActivity(HomeSetModeAddActivity.class, intent).setup().get();
		((EditText) add.findViewById(R.id.editText_modeadd)).setText(name);
		ListView devices = add.findViewById(R.id.listView_modeadd);
		// Right-wheel items 0 and 1 are the two lights, added in that order, as the saved rows
		// show.
		pickDevice(add, R.id.linearlayout_homesetmodeadd_add, devices, 0);
		pickDevice(add, R.id.linearlayout_homesetmodeadd_add, devices, 1);
		// After this tap the first device is saved with status "0" and the untouched second with
		// "1".
		row(devices, 0).findViewById(R.id.relativelayout_modeswitch).performClick();
		add.findViewById(R.id.checkBox_homesetmodeadd_save).performClick();
		Ui.until("scene saved", add::isFinishing);
		// Passes the add screen's result back so the scene list reloads and shows the new scene.
		shadowOf(scenes).receiveResult(intent, shadowOf(add).getResultCode(), null);
		return add;
	}

	@Test
	public void addedSceneWithPickedDevicesIsListed() {
		Backend.User user = owner("sceneadder");
		HomeSetModeActivity scenes = scenes("影院");
		addScene(scenes, "晚餐");
		Ui.until("new scene listed", () -> Ui.text(scenes).contains("晚餐"));
		// Finds the new scene by name and reads its device rows by its id. devType is "1" for both
		// "01-" lights.
		HomeSetApi.Row scene = home.profiles.stream().filter(p -> p.get("name").equals("晚餐")).findFirst().get();
		assertEquals(user.id, scene.get("userId"));
		List<HomeSetApi.Row> devices = HomeSetApi.where(home.profileDevices, "profilesId", scene.get("id"));
		assertEquals("客厅灯 0 1, 廊灯 1 1", devices.get(0).get("devName") + " " + devices.get(0).get("status") + " "
				+ devices.get(0).get("devType") + ", " + devices.get(1).get("devName") + " " + devices.get(1).get("status")
				+ " " + devices.get(1).get("devType"));
	}

	@Test
	public void sceneIsEditedThenDeleted() {
		owner("sceneeditor");
		HomeSetModeActivity scenes = scenes("影院");
		addScene(scenes, "阅读");
		Ui.until("listed", () -> Ui.text(scenes).contains("阅读"));
		ListView list = scenes.findViewById(R.id.listView_mode);
		// The new scene is at position 6, after six listed rows, the first of which is the default
		// scene. Clicking it starts the add screen with type "edit" and the scene's "id".
		list.performItemClick(row(list, 6), 6, 6);
		Intent intent = shadowOf(scenes).getNextStartedActivity();
		assertEquals("edit", intent.getStringExtra("type"));
		HomeSetModeAddActivity edit = Robolectric.buildActivity(HomeSetModeAddActivity.class, intent).setup().get();
		// The edit screen loads the saved states: the first light off, the second on.
		Ui.until("scene devices", () -> Ui.text(edit).contains("客厅灯\n关\n删除\n廊灯\n开"));
		ListView devices = edit.findViewById(R.id.listView_modeadd);
		ShadowToast.reset();
		// Removes the second light. The first light's switch then turns it on, so exactly one row
		// remains, with status "1".
		row(devices, 1).findViewById(R.id.delete_homeset_modeadd).performClick();
		assertEquals("设备已移出情景模式", Ui.toast());
		row(devices, 0).findViewById(R.id.relativelayout_modeswitch).performClick();
		edit.findViewById(R.id.checkBox_homesetmodeadd_save).performClick();
		Ui.until("edit saved", edit::isFinishing);
		List<HomeSetApi.Row> saved = HomeSetApi.where(home.profileDevices, "profilesId", intent.getStringExtra("id"));
		assertEquals(1, saved.size());
		assertEquals("1", saved.get(0).get("status"));

		// Row 0 is the default scene, so its delete is refused with a toast.
		row(list, 0).findViewById(R.id.delete_homeset_mode).performClick();
		assertEquals("默认情景模式不能删除", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// Deleting the new scene removes it from the list and removes its device rows from the
		// backend too.
		row(list, 6).findViewById(R.id.delete_homeset_mode).performClick();
		assertEquals("情景模式删除成功", Ui.toast());
		Ui.until("row removed", () -> !Ui.text(scenes).contains("阅读"));
		assertTrue(HomeSetApi.where(home.profileDevices, "profilesId", intent.getStringExtra("id")).isEmpty());
	}

	@Test
	public void remotesPickedWithNoneAddNoDevice() {
		owner("noremotes");
		// The screen is started directly in add mode, with no scene list behind it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeSetModeAddActivity.class).putExtra("type", "add");
		HomeSetModeAddActivity add = Robolectric.buildActivity(HomeSetModeAddActivity.class, intent).setup().get();
		ListView devices = add.findViewById(R.id.listView_modeadd);
		// Adds right-wheel item 1 first, so the second light becomes the list's first row.
		pickDevice(add, R.id.linearlayout_homesetmodeadd_add, devices, 1);
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((WheelView) pop.findViewById(R.id.wheelview_mid)).setCurrentItem(2);
		ShadowToast.reset();
		// Stops when either a row is added or a toast appears. The assertions below then require
		// that no row was added and that the no-device toast was shown.
		Ui.until("OK answered", () -> {
			((WheelView) pop.findViewById(R.id.wheelview_right)).setCurrentItem(0);
			pop.findViewById(R.id.button_ok).performClick();
			return devices.getAdapter().getCount() > 1 || ShadowToast.getLatestToast() != null;
		});
		assertEquals(1, devices.getAdapter().getCount());
		assertEquals("没有设备可以添加", ShadowToast.getTextOfLatestToast());
		// Opening the popup again and picking right item 0 adds the first light, so both lights
		// end up listed with the second light on top.
		pickDevice(add, R.id.linearlayout_homesetmodeadd_add, devices, 0);
		Ui.until("both lights listed", () -> Ui.text(add).contains("廊灯\n开\n删除\n客厅灯\n开"));
	}
}
