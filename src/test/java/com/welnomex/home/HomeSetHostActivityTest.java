/*
 * Tests the host list screen with hosts added for a logged-in user in the backend's HostApi. The
 * screen is opened and awaited until a given host id shows, and rows are reached through row,
 * which the other screen tests import statically. Choosing an online host stores it as "hostId" in
 * the "S" preferences and returns it as the activity result. Delete mode removes the ticked hosts,
 * and adding goes through HomeSetHostAddActivity with its result passed back.
 */
package com.welnomex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.bridator.home.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Ui;
import standin.backend.Backend;
import standin.backend.HostApi;

@RunWith(RobolectricTestRunner.class)
public class HomeSetHostActivityTest {

	private final HostApi hosts = Backend.start().area(HostApi.class);

	/** The shown row of the list at a position, once the list has it. */
	static View row(ListView list, int position) {
		Ui.until("row " + position, () -> list.getChildCount() > position);
		return list.getChildAt(position);
	}

	private HomeSetHostActivity open(String hostShown) {
		HomeSetHostActivity activity = Robolectric.setupActivity(HomeSetHostActivity.class);
		// Waits until the given host id appears anywhere in the screen's text.
		Ui.until("hosts listed", () -> Ui.text(activity).contains(hostShown));
		return activity;
	}

	@Test
	public void hostsShowOnlineStateAndTheChosenOneIsKept() {
		Backend.User user = Ui.loggedIn("hostchooser");
		hosts.addHost(user.id, "H-8001", "客厅主机");
		// An empty name is shown as "未命名" and isLive "0" as offline.
		hosts.addHost(user.id, "H-8002", "").put("isLive", "0");
		HomeSetHostActivity activity = open("H-8002");
		String text = Ui.text(activity);
		assertTrue(text, text.contains("客厅主机\nH-8001\n在线"));
		assertTrue(text, text.contains("未命名\nH-8002\n离线"));
		ListView list = activity.findViewById(R.id.listView_host);

		// Row 1 is H-8002, which is offline, so ticking it is refused with a toast and nothing is
		// stored.
		row(list, 1).findViewById(R.id.checkBox_HostItem).performClick();
		assertEquals("主机不在线,不能操作该主机", ShadowToast.getTextOfLatestToast());
		// Ticking the online host stores it in the preferences, returns it with RESULT_OK and
		// closes the screen.
		row(list, 0).findViewById(R.id.checkBox_HostItem).performClick();
		assertEquals("H-8001", activity.getSharedPreferences("S", 0).getString("hostId", null));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("H-8001", shadowOf(activity).getResultIntent().getStringExtra("hostId"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tickedHostsAreDeleted() {
		Backend.User user = Ui.loggedIn("hostdeleter");
		hosts.addHost(user.id, "H-8101", "旧主机");
		hosts.addHost(user.id, "H-8102", "新主机");
		hosts.addHost(user.id, "H-8103", "备用主机");
		HomeSetHostActivity activity = open("H-8103");
		ListView list = activity.findViewById(R.id.listView_host);
		// Entering delete mode shows a delete checkbox on each row.
		activity.findViewById(R.id.imageView_homesethost_del).performClick();
		((CheckBox) row(list, 0).findViewById(R.id.checkBox_hostdelselect)).setChecked(true);
		((CheckBox) row(list, 2).findViewById(R.id.checkBox_hostdelselect)).setChecked(true);
		// Rows 0 and 2 (H-8101 and H-8103) are ticked, so only H-8102 is left on the screen and in
		// the backend.
		activity.findViewById(R.id.textView_homesethost_del).performClick();
		assertEquals("主机删除成功", Ui.toast());
		Ui.until("rows removed", () -> !Ui.text(activity).contains("H-8101") && !Ui.text(activity).contains("H-8103"));
		assertTrue(Ui.text(activity).contains("H-8102"));
		assertEquals(1, hosts.of(user.id).size());
		assertEquals("H-8102", hosts.of(user.id).get(0).get("hostId"));
	}

	@Test
	public void addedHostIsListed() {
		Ui.loggedIn("hostlister");
		HomeSetHostActivity activity = Robolectric.setupActivity(HomeSetHostActivity.class);
		// With no hosts, opening the screen shows the empty-list toast.
		assertEquals("当前用户没有主机,赶紧添加吧", Ui.toast());
		activity.findViewById(R.id.linearlayout_homesethostadd).performClick();
		// The add screen is started for a result, and its intent is reused to launch it and to
		// return the result.
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		HomeSetHostAddActivity add = Robolectric.buildActivity(HomeSetHostAddActivity.class, started).setup().get();
		((EditText) add.findViewById(R.id.editText_homesethostadd_id)).setText("H-8201");
		((EditText) add.findViewById(R.id.editText_homesethostadd_name)).setText("卧室主机");
		add.findViewById(R.id.button_homesethostadd_ok).performClick();
		Ui.until("host added", add::isFinishing);
		// Robolectric does not pass results between separately built activities, so the add
		// screen's result code is handed back by hand. The list then reloads and shows the new
		// host online.
		shadowOf(activity).receiveResult(started, shadowOf(add).getResultCode(), null);
		Ui.until("new host listed", () -> Ui.text(activity).contains("卧室主机\nH-8201\n在线"));
	}
}
