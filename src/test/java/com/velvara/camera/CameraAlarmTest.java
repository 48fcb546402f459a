/*
 * Drives the alarm-plan screens against the Business instance. setUp logs an account in and
 * registers camera AL0001, whose alarmPlan holds one enabled Monday rule on channel 0. Each test
 * opens dahuaAlarmListActivity for that device and follows the intent it starts into
 * dahuaAlarmAddActivity. It fills the begin and end wheels with pickTime and the weekday dialog
 * with pickDays, presses add, and reads the outcome back from camera.alarmPlan. The helpers idle
 * the main looper after every pick, so work posted by the popup or dialog has run before the text
 * views are read.
 */
package com.velvara.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import business.Business;

import com.bridator.home.R;
import com.guozg.wheelview.views.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Ui;

@RunWith(RobolectricTestRunner.class)
public class CameraAlarmTest {

	/**
	 * setUp and the assertions both use this instance's accounts and cameras maps, so the screens
	 * and the test look at the same Camera object.
	 */
	private final Business cloud = Business.getInstance();
	private Business.Camera camera;

	@Before
	public void setUp() throws Exception {
		cloud.accounts.put("camalarm", "pw");
		cloud.login("www.lechange.cn", "camalarm", "pw", new Handler(Looper.getMainLooper()));
		camera = new Business.Camera("AL0001");
		// Owning the camera under the logged-in name ties it to this account.
		camera.owner = "camalarm";
		// The plan starts with exactly one rule, so one successful add leaves the rules array with
		// length 2 and puts the new rule at index 1, as both tests assert.
		camera.alarmPlan = new JSONArray("[{channelId:'0',rules:[{period:'Monday',beginTime:'08:00:00',"
				+ "endTime:'09:00:00',enable:true}]}]");
		cloud.cameras.put(camera.serial, camera);
	}

	/**
	 * The devId extra selects the camera. The return waits on the page text containing shows,
	 * where a line break separates a row's time range from its weekdays.
	 */
	private dahuaAlarmListActivity openList(String shows) {
		Intent intent = new Intent().putExtra("devId", "AL0001");
		dahuaAlarmListActivity list = Robolectric.buildActivity(dahuaAlarmListActivity.class, intent).setup().get();
		Ui.until("the rules", () -> Ui.text(list).contains(shows));
		return list;
	}

	private dahuaAlarmAddActivity openAdd(Intent intent) {
		dahuaAlarmAddActivity add = Robolectric.buildActivity(dahuaAlarmAddActivity.class, intent).setup().get();
		// Idling runs whatever the add screen posted during setup before its rows are clicked.
		shadowOf(Looper.getMainLooper()).idle();
		return add;
	}

	/** Picks a time on the wheels: half of the day (0 上午, 1 下午), hour row, minute. */
	private void pickTime(Activity add, int row, int half, int hour, int minute) {
		// Clicking a row opens the wheel popup, and the latest popup the application recorded is
		// read as that picker. The assertions fix the mapping: row r reads as hour r+1, plus 12
		// when half is 1, and the minute index is the minute itself. So (1,2,5) gives 15:05:00,
		// (1,5,30) gives 18:30:00 and (0,9,0) gives 10:00:00.
		add.findViewById(row).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((WheelView) pop.findViewById(R.id.wheelview_left)).setCurrentItem(half);
		((WheelView) pop.findViewById(R.id.wheelview_mid)).setCurrentItem(hour);
		((WheelView) pop.findViewById(R.id.wheelview_right)).setCurrentItem(minute);
		// OK writes the wheel values into the row's time text, and the idle lets that update land
		// before the caller reads it.
		pop.findViewById(R.id.button_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * days are positions in the week dialog's list. The assertions show that 0 is Monday, 4 is
	 * Friday and 6 is Sunday, and the chosen names are joined with ", " in list order.
	 */
	private void pickDays(Activity add, int... days) {
		add.findViewById(R.id.linearlayout_dahuaalarmadd_week).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView week = dialog.findViewById(R.id.listView_dialog_dahuaalarmadd_week);
		for (int day : days) {
			// The row view is passed as null. Position and id both equal the day index.
			week.performItemClick(null, day, day);
		}
		dialog.findViewById(R.id.textView_dialog_dahuaalarmadd_week_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listShowsTheRulesAndAddAppendsOneFromTheWheelsAndWeekdays() throws Exception {
		// The setUp rule is shown as its time range, then its weekday.
		dahuaAlarmListActivity list = openList("08:00:00-09:00:00\nMonday");
		list.findViewById(R.id.imageView_dahuaalarmlist_add).performClick();
		// The add screen is built from the exact intent the add button started, so it receives
		// whatever extras the list put on it.
		dahuaAlarmAddActivity add = openAdd(shadowOf(list).getNextStartedActivity());
		pickTime(add, R.id.linearlayout_dahuaalarmadd_begin, 1, 2, 5);
		pickTime(add, R.id.linearlayout_dahuaalarmadd_end, 1, 5, 30);
		pickDays(add, 0, 4);
		// Only the begin text is read from the screen here; the end time is checked later through
		// the stored rule.
		assertEquals("15:05:00", ((TextView) add.findViewById(R.id.textView_dahuaalarmadd_beginTime)).getText().toString());
		assertEquals("Monday, Friday", ((TextView) add.findViewById(R.id.textView_dahuaalarmadd_week)).getText().toString());
		((CheckBox) add.findViewById(R.id.checkBox_dahuaalarmadd_enable)).setChecked(true);
		// With the enable box checked, the stored rule's enable flag must come out true.
		add.findViewById(R.id.imageView_dahuaalarmadd_add).performClick();
		assertEquals("添加成功", Ui.toast());

		JSONArray rules = camera.alarmPlan.getJSONObject(0).getJSONArray("rules");
		assertEquals(2, rules.length());
		JSONObject rule = rules.getJSONObject(1);
		// The new rule keeps begin, end, period and enable as separate fields: 15:05:00, 18:30:00,
		// "Monday, Friday" and true.
		assertEquals("15:05:00-18:30:00 Monday, Friday true", rule.getString("beginTime") + "-"
				+ rule.getString("endTime") + " " + rule.getString("period") + " " + rule.getBoolean("enable"));
		// Reopening the list shows that the saved rule is read back from the plan and rendered
		// like the original one.
		openList("15:05:00-18:30:00\nMonday, Friday");
	}

	@Test
	public void aTappedRuleOpensTheAddScreenForItsDeviceAndAnIncompleteRuleIsNotSent() throws Exception {
		dahuaAlarmListActivity list = openList("Monday");
		ListView rows = list.findViewById(R.id.listView_dahuaalarmlist);
		// Tapping the first rule must start the add screen with devId set to this camera's serial.
		rows.performItemClick(null, 0, 0);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals("AL0001", intent.getStringExtra("devId"));
		dahuaAlarmAddActivity add = openAdd(intent);
		// Pressing add before any time or day is picked gives the failure toast. The length check
		// further down shows that nothing was stored.
		add.findViewById(R.id.imageView_dahuaalarmadd_add).performClick();
		assertEquals("添加失败", Ui.toast());

		// Resetting clears the failure toast, so the next read sees only the result of the second
		// attempt.
		ShadowToast.reset();
		pickTime(add, R.id.linearlayout_dahuaalarmadd_begin, 0, 9, 0);
		pickTime(add, R.id.linearlayout_dahuaalarmadd_end, 0, 10, 0);
		pickDays(add, 6);
		add.findViewById(R.id.imageView_dahuaalarmadd_add).performClick();
		assertEquals("添加成功", Ui.toast());
		JSONArray rules = camera.alarmPlan.getJSONObject(0).getJSONArray("rules");
		assertEquals(2, rules.length());
		// The enable box is never touched in this test, so the stored flag is false. Day 6 is
		// stored as Sunday, and begin row 9 in the morning becomes 10:00:00.
		assertEquals("10:00:00 Sunday false", rules.getJSONObject(1).getString("beginTime") + " "
				+ rules.getJSONObject(1).getString("period") + " " + rules.getJSONObject(1).getBoolean("enable"));
	}
}
