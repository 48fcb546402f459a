/*
 * Covers the socket list, its empty-list dialog and the timer screens. Devices and their cycle
 * records live in the Backend's DevicesApi, which the tests both seed and read back after each UI
 * action. The timer test walks from SocketTimeActivity into SocketTimeSetActivity. There it sets
 * the time picker, the week dialog and the socket chooser in turn, then saves. It returns
 * RESULT_OK so the list reloads, and finally deletes a row through its confirm dialog.
 */
package com.welnomex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.widget.ListView;

import com.bridator.home.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.Ui;
import standin.backend.Backend;
import standin.backend.DevicesApi;
import standin.backend.DevicesApi.Device;

@RunWith(RobolectricTestRunner.class)
public class SocketTest {

	private DevicesApi devices;

	@Before
	public void setUp() {
		devices = Backend.start().area(DevicesApi.class);
	}

	@Test
	public void listShowsPowerUseAndSwitchesOneOnAndOff() {
		Backend.User user = Ui.loggedIn("socket1");
		Device lamp = devices.add(DevicesApi.JACK, user, "H1", "台灯插座");
		// Usage is shown with the 度 suffix; the fan has none set and renders as 0.0度.
		lamp.electricity = "3.5";
		Device fan = devices.add(DevicesApi.JACK, user, "H1", "风扇插座");
		SocketActivity activity = Robolectric.setupActivity(SocketActivity.class);
		ListView list = activity.findViewById(R.id.listView_socket);
		Ui.until("the sockets", () -> Ui.text(list).contains("风扇插座"));
		assertEquals("台灯插座\n3.5度\n风扇插座\n0.0度\n", Ui.text(list));

		// Clicking the same power icon twice flips fan.status to "1" and back to "0". The reset
		// between clicks lets the second toast be checked on its own.
		list.getChildAt(1).findViewById(R.id.imageView_item_socketpower).performClick();
		assertEquals("操作成功", Ui.toast());
		assertEquals("1", fan.status);
		ShadowToast.reset();
		list.getChildAt(1).findViewById(R.id.imageView_item_socketpower).performClick();
		assertEquals("操作成功", Ui.toast());
		assertEquals("0", fan.status);
	}

	@Test
	public void anEmptyListOffersToAddADevice() {
		Ui.loggedIn("socket2");
		SocketActivity activity = Robolectric.setupActivity(SocketActivity.class);
		Ui.until("the add dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("没有插座设备,马上去添加?\n确定\n取消\n", Ui.text(dialog.getWindow().getDecorView()));
		dialog.findViewById(R.id.button_homeset_update_comfirm).performClick();
		assertEquals(HomeSetAddActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void timerIconAndTheSetFragmentOpenTheTimers() {
		Ui.loggedIn("socket5");
		SocketActivity activity = Robolectric.setupActivity(SocketActivity.class);
		activity.findViewById(R.id.imageView_socket_timeset).performClick();
		assertEquals(SocketTimeActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The fragment is attached by hand; executePendingTransactions runs the commit now, so
		// getView() is non-null on the next line.
		SocketFragmentSet set = new SocketFragmentSet();
		activity.getSupportFragmentManager().beginTransaction().add(R.id.linearlayout_socket_add, set).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		set.getView().findViewById(R.id.RelativeLayout_socketSetTime).performClick();
		assertEquals(SocketTimeActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void timersListAddAndDelete() {
		Backend.User user = Ui.loggedIn("socket3");
		Device jack = devices.add(DevicesApi.JACK, user, "H1", "热水壶");
		jack.cycles.add(Map.of("id", "c1", "time", "12:30", "week", "1,3", "status", "1"));
		SocketTimeActivity timers = Robolectric.setupActivity(SocketTimeActivity.class);
		ListView list = timers.findViewById(R.id.listView_add);
		Ui.until("the timers", () -> Ui.text(list).contains("热水壶"));
		// The seeded week "1,3" shows as 周一 and 周三, so week value 1 is Monday; the trailing space
		// after each day is part of the expected text.
		assertEquals("开\n12:30 下午\n周一 , 周三 \n热水壶\n", Ui.text(list));

		// add one: 07:05, Tuesday and Friday, on the kettle, switching it on
		timers.findViewById(R.id.imageView_sockettimeset_add).performClick();
		SocketTimeSetActivity set = Robolectric.buildActivity(SocketTimeSetActivity.class,
				shadowOf(timers).getNextStartedActivity()).setup().get();
		set.findViewById(R.id.textView_Socket_TimeSet).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// updateTime(7, 5) followed by the positive button sets 7:05, which is stored zero-padded
		// as "07:05".
		picker.updateTime(7, 5);
		picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		set.findViewById(R.id.textView_Socket_Circle).performClick();
		AlertDialog week = ShadowAlertDialog.getLatestAlertDialog();
		ListView days = week.findViewById(R.id.listView_circle);
		// Positions 1 and 4 are saved as week "2,5": each stored day is its list position plus
		// one, which fits "1" for 周一 above.
		days.setItemChecked(1, true);
		days.setItemChecked(4, true);
		week.findViewById(R.id.button_circleWeekYes).performClick();
		// The chooser is reopened until its list holds the one socket, since the names arrive
		// later. An empty dialog is dismissed each time so dialogs do not pile up.
		Ui.until("the socket names", () -> {
			set.findViewById(R.id.textView_Socket_Device).performClick();
			ListView names = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView_socketDevice);
			boolean loaded = names.getAdapter().getCount() == 1;
			if (loaded) {
				shadowOf(names).performItemClick(0);
			} else {
				ShadowAlertDialog.getLatestAlertDialog().dismiss();
			}
			return loaded;
		});
		// One tap on the state row gives the saved status "1" checked below.
		set.findViewById(R.id.LinearLayout_socketetimesetstate).performClick();
		set.findViewById(R.id.sockettimesetsave_save).performClick();
		Ui.until("the save", set::isFinishing);
		// The id is taken from the stored record itself, so only time, week and status are pinned.
		assertEquals(Map.of("id", jack.cycles.get(1).get("id"), "time", "07:05", "week", "2,5", "status", "1"),
				jack.cycles.get(1));
		// Robolectric does not deliver results by itself; returning RESULT_OK for the request the
		// list screen started makes it reload and show 07:05 上午.
		shadowOf(timers).receiveResult(shadowOf(timers).getNextStartedActivityForResult().intent,
				android.app.Activity.RESULT_OK, null);
		Ui.until("the new timer", () -> Ui.text(list).contains("07:05 上午"));

		// delete the first
		list.getChildAt(0).findViewById(R.id.imageView_settime_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_settime_delete_comfirm).performClick();
		Ui.until("the delete", () -> jack.cycles.size() == 1);
		Ui.until("the row to go", () -> !Ui.text(list).contains("12:30"));
		assertEquals("07:05", jack.cycles.get(0).get("time"));
	}

	@Test
	public void savingATimerWithoutASocketShowsTheServersRefusal() {
		Ui.loggedIn("socket4");
		SocketTimeSetActivity set = Robolectric.setupActivity(SocketTimeSetActivity.class);
		set.findViewById(R.id.sockettimesetsave_save).performClick();
		// With no socket chosen, save shows 请选择插座 and the screen stays open.
		assertEquals("请选择插座", Ui.toast());
		assertTrue(!set.isFinishing());
	}
}
