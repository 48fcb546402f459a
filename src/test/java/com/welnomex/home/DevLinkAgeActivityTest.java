/*
 * Robolectric tests of the linkage list screen, run against an in-process backend. Each test logs
 * a user in and seeds linkage rows into the HomeSetApi linkages list. It then opens
 * DevLinkAgeActivity with a "type" extra and waits until an expected device name is drawn. Only
 * after that does it click row buttons and check both the backend rows and the screen. The
 * linkage, colour and open helpers share the backend and HomeSetApi fields, which are built again
 * for every test instance.
 */
package com.welnomex.home;

import static com.welnomex.home.HomeSetHostActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import com.bridator.home.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.Ui;
import standin.backend.Backend;
import standin.backend.HomeSetApi;

@RunWith(RobolectricTestRunner.class)
public class DevLinkAgeActivityTest {

	private final Backend backend = Backend.start();
	private final HomeSetApi home = backend.area(HomeSetApi.class);

	/**
	 * Builds a linkage row with fresh ids and both switches, "pushMessage" and "status", at "0",
	 * then appends it to the backend list. It returns that same object so a test can later read
	 * the fields the screen changed.
	 */
	private HomeSetApi.Row linkage(Backend.User user, String devType, String devName) {
		HomeSetApi.Row row = new HomeSetApi.Row("id", backend.newId(), "userId", user.id, "devId", backend.newId(),
				"devName", devName, "devType", devType, "pushMessage", "0", "status", "0");
		home.linkages.add(row);
		return row;
	}

	/**
	 * Reads the solid background colour of one view inside a list row; the cast throws if that
	 * background is not a ColorDrawable.
	 */
	private static int colour(ListView list, int position, int id) {
		return ((ColorDrawable) row(list, position).findViewById(id).getBackground()).getColor();
	}

	/**
	 * Blocks until `shown` appears in the screen's text, so the list is filled from the backend
	 * before any row is touched.
	 */
	private DevLinkAgeActivity open(String type, String shown) {
		DevLinkAgeActivity activity = Robolectric.buildActivity(DevLinkAgeActivity.class,
				new Intent().putExtra("type", type)).setup().get();
		Ui.until("linkages listed", () -> Ui.text(activity).contains(shown));
		return activity;
	}

	@Test
	public void linkageStateAndPushAreSwitchedAndTheLinkageDeleted() {
		Backend.User user = Ui.loggedIn("linkagelister");
		HomeSetApi.Row hall = linkage(user, "6", "门厅人体感应");
		linkage(user, "6", "卧室人体感应");
		linkage(user, "13", "厨房燃气探测");
		// A type "13" row is also seeded, so this open checks that the list holds only rows whose
		// devType matches the "type" extra.
		DevLinkAgeActivity activity = open("6", "卧室人体感应");
		assertFalse(Ui.text(activity).contains("厨房燃气探测"));
		ListView list = activity.findViewById(R.id.listView_devlinkage);
		// The first row's state colour before any click serves as the "off" colour that both
		// switches are compared against.
		int grey = colour(list, 0, R.id.delete_item_devlinkage_state);

		row(list, 0).findViewById(R.id.delete_item_devlinkage_state).performClick();
		// Waits for both the backend field and the redrawn colour, so the click must reach the
		// server and the row must be repainted.
		Ui.until("state on", () -> "1".equals(hall.get("status")) && colour(list, 0, R.id.delete_item_devlinkage_state) != grey);
		row(list, 0).findViewById(R.id.delete_item_devlinkage_pushMsg).performClick();
		Ui.until("push on", () -> "1".equals(hall.get("pushMessage")) && colour(list, 0, R.id.delete_item_devlinkage_pushMsg) != grey);

		// Clearing the toast record makes Ui.toast return the delete reply rather than an earlier
		// message.
		ShadowToast.reset();
		row(list, 0).findViewById(R.id.delete_item_devlinkage).performClick();
		assertEquals("联动删除成功", Ui.toast());
		Ui.until("row removed", () -> !Ui.text(activity).contains("门厅人体感应"));
		assertFalse(home.linkages.contains(hall));
	}

	@Test
	public void twoLinkagesDeletedBeforeTheFirstReplyAreBothRemoved() {
		Backend.User user = Ui.loggedIn("linkagedeleter");
		HomeSetApi.Row hall = linkage(user, "6", "门厅人体感应");
		HomeSetApi.Row bedroom = linkage(user, "6", "卧室人体感应");
		DevLinkAgeActivity activity = open("6", "卧室人体感应");
		ListView list = activity.findViewById(R.id.listView_devlinkage);
		row(list, 1);

		ShadowToast.reset();
		row(list, 0).findViewById(R.id.delete_item_devlinkage).performClick();
		// The second row's delete is clicked before the first reply arrives, so two delete
		// requests are in flight at once.
		list.getChildAt(1).findViewById(R.id.delete_item_devlinkage).performClick();
		// Two toasts mean both replies came back; only then are the empty adapter and both removed
		// backend rows checked.
		Ui.until("both replies", () -> ShadowToast.shownToastCount() == 2);
		assertEquals(0, list.getAdapter().getCount());
		assertFalse(home.linkages.contains(hall));
		assertFalse(home.linkages.contains(bedroom));
	}

	@Test
	public void addAndEditOpenTheEditorsOfTheListsKind() {
		Backend.User user = Ui.loggedIn("linkageeditor");
		HomeSetApi.Row gas = linkage(user, "13", "厨房燃气探测");
		DevLinkAgeActivity activity = open("13", "厨房燃气探测");
		ShadowActivity shadow = shadowOf(activity);
		row(activity.findViewById(R.id.listView_devlinkage), 0).findViewById(R.id.delete_item_devlinkage_connect).performClick();
		// Editing a type "13" row is expected to start GasDevLinkAgeActivity, carrying the
		// linkage's backend id.
		Intent edit = shadow.getNextStartedActivity();
		assertEquals(GasDevLinkAgeActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(gas.get("id"), edit.getStringExtra("id"));

		activity.findViewById(R.id.textView_devlinkage_add).performClick();
		// Adding is started for a result, with type "add" and devType copied from the list's own
		// type, here "add 13".
		Intent add = shadow.getNextStartedActivityForResult().intent;
		assertEquals(DevLinkAgeAddActivity.class.getName(), add.getComponent().getClassName());
		assertEquals("add 13", add.getStringExtra("type") + " " + add.getStringExtra("devType"));
	}
}
