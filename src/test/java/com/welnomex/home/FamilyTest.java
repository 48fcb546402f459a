/*
 * Tests family members on the health screens. Members are added through HealthAddActivity, an
 * incomplete form is refused, and members are picked and deleted from the member popup of
 * HealthBlueToothPressActivity. health and members are package-visible static helpers, so other
 * tests in the package can reuse them. After acting on a screen, each test reads members back
 * through health() to check what the screen sent.
 */
package com.welnomex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridator.home.R;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Ui;
import standin.backend.Backend;
import standin.backend.HealthApi;

@RunWith(RobolectricTestRunner.class)
public class FamilyTest {

	/**
	 * Calls Backend.start() on every use and returns its HealthApi area; the tests rely on it
	 * seeing the members the screens wrote.
	 */
	static HealthApi health() {
		return Backend.start().area(HealthApi.class);
	}

	/** Opens the member popup of a health screen (its member icon) and returns the list once it shows n rows. */
	static ListView members(android.app.Activity screen, int memberIcon, int n) {
		// Each attempt clicks the icon and takes the newest popup. If the popup does not yet show
		// n rows, it is dismissed so the next attempt opens a fresh one once members have loaded.
		Ui.until("the family list", () -> {
			screen.findViewById(memberIcon).performClick();
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			ListView list = (ListView) popup.getContentView().findViewById(R.id.lv_list);
			if (list.getCount() == n) {
				return true;
			}
			popup.dismiss();
			return false;
		});
		// The popup that passed the check is still showing, so the latest popup is the one holding
		// n rows.
		ListView shown = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_list);
		// Measures and lays the list out at exactly 480 by 800 so its row views exist; callers use
		// getChildAt, which finds no row in a list that was never laid out.
		shown.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		shown.layout(0, 0, 480, 800);
		return shown;
	}

	@Test
	public void addAMember() {
		Backend.User user = Ui.loggedIn("family1");
		HealthAddActivity screen = Robolectric.setupActivity(HealthAddActivity.class);
		((EditText) screen.findViewById(R.id.editText_healthaddname)).setText("爸爸");
		((EditText) screen.findViewById(R.id.editText_healthadd_age)).setText("60");
		((EditText) screen.findViewById(R.id.editText_healthadd_height)).setText("172");
		screen.findViewById(R.id.radiobutton_healthadd_male).performClick();
		screen.findViewById(R.id.button_healthadd_save).performClick();
		assertEquals("添加成功", Ui.toast());
		assertTrue(screen.isFinishing());
		// The newly added member is read as the last entry of the members list.
		JSONObject m = health().members.get(health().members.size() - 1);
		assertEquals(user.id, m.optString("userId"));
		assertEquals("爸爸", m.optString("calls"));
		assertEquals("1", m.optString("sex"));
		assertEquals("172", m.optString("height"));
		// The typed age "60" is stored as a birthday whose year is the current year minus 60,
		// followed by "-"; the male radio button gives sex "1".
		assertTrue(m.optString("birthday").startsWith((Calendar.getInstance().get(Calendar.YEAR) - 60) + "-"));
	}

	@Test
	public void incompleteMemberIsNotSent() {
		Ui.loggedIn("family2");
		int before = health().members.size();
		HealthAddActivity screen = Robolectric.setupActivity(HealthAddActivity.class);
		((EditText) screen.findViewById(R.id.editText_healthaddname)).setText("妈妈");
		screen.findViewById(R.id.button_healthadd_save).performClick();
		assertEquals("信息填写不完整", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		// An unchanged member count shows that no add request reached the backend.
		assertEquals(before, health().members.size());
	}

	@Test
	public void pickAndDeleteAMember() {
		Backend.User user = Ui.loggedIn("family3");
		health().addMember(user, "奶奶", 0, 158, "1950-3-1");
		JSONObject grandpa = health().addMember(user, "爷爷", 1, 168, "1948-5-2");
		HealthBlueToothPressActivity screen = Robolectric.setupActivity(HealthBlueToothPressActivity.class);
		ListView list = members(screen, R.id.imageView_healthpressmenber, 2);
		// Row 0 is the member added first, and picking it writes that name into the screen's name
		// field.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("奶奶", ((TextView) screen.findViewById(R.id.textView_healthblood_name)).getText().toString());
		members(screen, R.id.imageView_healthpressmenber, 2);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		screen.findViewById(R.id.checkBox_healthblood_line).performClick();
		// The line checkbox starts another screen with the selected member's name in its "name"
		// extra.
		assertEquals("奶奶", shadowOf(screen).getNextStartedActivity().getStringExtra("name"));

		list = members(screen, R.id.imageView_healthpressmenber, 2);
		// Calls the long-click listener directly on row 1, the second member, which opens the
		// delete confirmation dialog.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.findViewById(R.id.button_homeset_update_comfirm).performClick();
		assertEquals("成员已删除", Ui.toast());
		// The open popup's adapter drops the deleted row in place, without the popup being
		// reopened.
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		members(screen, R.id.imageView_healthpressmenber, 1);
		assertEquals("1", ((TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.iv_number)).getText().toString());
		// The backend no longer finds the deleted member by its id.
		assertEquals(null, health().member(user, grandpa.optString("id")));
	}
}
