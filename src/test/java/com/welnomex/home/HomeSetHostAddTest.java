/*
 * Tests the host-adding form. add fills in the id and name and clicks OK. One test waits for the
 * screen to finish with RESULT_OK and then checks the stored host name. The other checks that an
 * id already bound to another user is refused with a toast while the screen stays open.
 */
package com.welnomex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.bridator.home.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Ui;
import standin.backend.Backend;
import standin.backend.HostApi;

@RunWith(RobolectricTestRunner.class)
public class HomeSetHostAddTest {

	/**
	 * Returns right after the click. Callers wait for the answer themselves, since finishing or
	 * the toast comes later.
	 */
	private HomeSetHostAddActivity add(String id, String name) {
		HomeSetHostAddActivity activity = Robolectric.setupActivity(HomeSetHostAddActivity.class);
		((EditText) activity.findViewById(R.id.editText_homesethostadd_id)).setText(id);
		((EditText) activity.findViewById(R.id.editText_homesethostadd_name)).setText(name);
		activity.findViewById(R.id.button_homesethostadd_ok).performClick();
		return activity;
	}

	@Test
	public void addedHostIsListedAndTheCallerReloads() {
		Backend.User user = Ui.loggedIn("hostadder");
		HomeSetHostAddActivity activity = add("H-7001", "客厅主机");
		Ui.until("finish", activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The assertion relies on this handle reaching the same host store the screen wrote to.
		HostApi hosts = Backend.start().area(HostApi.class);
		assertEquals("客厅主机", hosts.of(user.id).get(0).get("hostName"));
	}

	@Test
	public void aHostBoundAlreadyIsRefused() {
		Backend.User other = Ui.loggedIn("hostowner");
		// Binds H-7002 to a first user, then logs in as a second user who tries the same id.
		Backend.start().area(HostApi.class).addHost(other.id, "H-7002", "别人的");
		Ui.loggedIn("hostadder2");
		HomeSetHostAddActivity activity = add("H-7002", "我的");
		assertEquals("该主机已被添加", Ui.toast());
		assertFalse(activity.isFinishing());
	}
}
