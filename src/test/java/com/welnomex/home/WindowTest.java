/*
 * Covers the curtain and window-opener rows. Each test seeds a device in DevicesApi, opens the
 * list activity and waits for the row. It then clicks controls and checks the toast, the device
 * fields in the backend and the drawables. One test removes the user so the list load fails,
 * restores it, and retries through the dialog.
 */
package com.welnomex.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.bridator.home.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Ui;
import standin.backend.Backend;
import standin.backend.DevicesApi;
import standin.backend.DevicesApi.Device;

@RunWith(RobolectricTestRunner.class)
public class WindowTest {

	private DevicesApi devices;

	@Before
	public void setUp() {
		devices = Backend.start().area(DevicesApi.class);
	}

	/**
	 * Resource id the row's image was created from, used to tell on and off drawables apart.
	 */
	private static int image(View row, int id) {
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static void tap(View row, int id, String toast) {
		// Clearing first ensures the asserted toast comes from this click, not from an earlier
		// one.
		ShadowToast.reset();
		row.findViewById(id).performClick();
		assertEquals(toast, Ui.toast());
	}

	@Test
	public void curtainOpensStopsClosesAndSets() {
		Backend.User user = Ui.loggedIn("window1");
		Device curtain = devices.add(DevicesApi.CURTAIN, user, "H1", "客厅窗帘");
		WindowActivity activity = Robolectric.setupActivity(WindowActivity.class);
		ListView list = activity.findViewById(R.id.listView_window);
		Ui.until("the curtains", () -> Ui.text(list).contains("客厅窗帘"));
		View row = list.getChildAt(0);

		// Open, stop and close store status "0", "1" and "2", and only the pressed action shows
		// its on drawable; the set action leaves the status at "2".
		tap(row, R.id.linearlayout_item_windowopen, "窗帘已打开");
		assertEquals("0", curtain.status);
		assertEquals(R.drawable.home_window_open_on, image(row, R.id.imageView_item_windowopen));
		tap(row, R.id.linearlayout_item_windowstop, "窗帘已暂停");
		assertEquals("1", curtain.status);
		assertEquals(R.drawable.home_window_stop_on, image(row, R.id.imageView_item_windowstop));
		assertEquals(R.drawable.home_window_open_off, image(row, R.id.imageView_item_windowopen));
		tap(row, R.id.linearlayout_item_windowclose, "窗帘已关闭");
		assertEquals("2", curtain.status);
		assertEquals(R.drawable.home_window_close_on, image(row, R.id.imageView_item_windowclose));
		tap(row, R.id.textView_item_windowset, "窗帘已设置");
		assertEquals("2", curtain.status);
	}

	@Test
	public void aFailedListOffersToRetry() {
		Backend.User user = Ui.loggedIn("window3");
		devices.add(DevicesApi.CURTAIN, user, "H1", "卧室窗帘");
		// Removing the user makes the list request fail and brings up the retry dialog. Putting
		// the user back before refresh lets the retry load the row.
		Backend.start().users.remove(user.name);
		WindowActivity activity = Robolectric.setupActivity(WindowActivity.class);
		Ui.until("the retry dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		Backend.start().users.put(user.name, user);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_dialogrefresh).performClick();
		ListView list = activity.findViewById(R.id.listView_window);
		Ui.until("the curtains", () -> Ui.text(list).contains("卧室窗帘"));
	}

	@Test
	public void openerDragsToAnOpeningAndSetsItsTotalLength() {
		Backend.User user = Ui.loggedIn("window2");
		Device opener = devices.add(DevicesApi.OPENER, user, "H1", "阳台开窗器");
		opener.status = "5";
		WindowOpenerActivity activity = Robolectric.setupActivity(WindowOpenerActivity.class);
		ListView list = activity.findViewById(R.id.listView_windowopener);
		Ui.until("the openers", () -> Ui.text(list).contains("阳台开窗器"));
		// Row text is the name, the 设置 button, the current opening 5 and a total length of 20.
		assertEquals("阳台开窗器\n设置\n5\n20\n", Ui.text(list));

		SeekBar bar = list.getChildAt(0).findViewById(R.id.seekBar_item_windowopenerStatus);
		// setProgress alone never calls onStopTrackingTouch, so the listener is invoked directly
		// to send the opening 12.
		bar.setProgress(12);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals("开窗器已开到12", Ui.toast());
		assertEquals("12", opener.status);
		assertEquals("阳台开窗器\n设置\n12\n20\n", Ui.text(list));

		list.getChildAt(0).findViewById(R.id.button_item_windowopenerSet).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Plus, plus, minus from 20 gives 21, which is sent on OK; the dialog must be closed
		// afterwards.
		dialog.findViewById(R.id.imageView_dialog_windowopener_jia).performClick();
		dialog.findViewById(R.id.imageView_dialog_windowopener_jia).performClick();
		dialog.findViewById(R.id.imageView_dialog_windowopener_jian).performClick();
		dialog.findViewById(R.id.textView_dialog_windowopener_ok).performClick();
		Ui.until("the new length", () -> Ui.text(list).contains("21"));
		assertEquals("21", opener.openTotalLen);
		assertEquals(false, dialog.isShowing());
	}
}
