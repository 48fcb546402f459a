/*
 * Covers the personal screens: followed communities, the info editor with its community picker,
 * password change with the camera account sync, and the about and help screens. Communities can be
 * made current, swiped and deleted, or followed through a four-level drill-down. tree builds a
 * location path in the backend, rows and Ui.until let background loads and posted layout passes
 * finish, and reply hands a finished child's result to the activity that started it. Follow and
 * info state is read back both from the backend objects and from the session prefs "S".
 */
package com.welnomex.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bridator.home.R;
import com.example.home.MainActivity;
import com.velvara.camera.dahuaCameraListActivity;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import business.Business;
import standin.Ui;
import standin.backend.AccountApi;
import standin.backend.Backend;
import standin.backend.PersonApi;

@RunWith(RobolectricTestRunner.class)
public class PersonTest {

	/** A province → city → district → street path, with the given communities under the street. */
	private static PersonApi.Location[] tree(String prefix, String... communities) {
		PersonApi api = Backend.start().area(PersonApi.class);
		// A null parent puts the province at the top level. Each later level hangs under the id
		// just added, so the four names form one chain, e.g. 甲省 → 甲市 → 甲区 → 甲街道.
		String parent = null;
		for (String level : new String[] { "省", "市", "区", "街道" }) {
			parent = api.addLocation(parent, prefix + level).id;
		}
		PersonApi.Location[] out = new PersonApi.Location[communities.length];
		for (int i = 0; i < communities.length; i++) {
			// All communities go under the street, the last id of the chain, and the returned
			// array keeps their order, so out[1] is the second name passed.
			out[i] = api.addLocation(parent, communities[i]);
		}
		return out;
	}

	private static PersonApi api() {
		return Backend.start().area(PersonApi.class);
	}

	/** Lets posted layout passes and background work run until the list shows n rows. */
	private static void rows(ListView list, int n) {
		Ui.until(n + " rows", () -> {
			// idleFor also moves the main looper's clock forward 20 ms on each check, so work
			// posted with a delay runs too.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// getChildCount must match as well, so the rows are laid out and getChildAt or touch
			// events can reach them.
			return list.getAdapter() != null && list.getAdapter().getCount() == n && list.getChildCount() == n;
		});
	}

	private static void tap(ListView list, int position) {
		shadowOf(list).performItemClick(position);
	}

	/**
	 * Clicks OK in the most recent dialog, the follow confirmation in the tests below.
	 */
	private static void confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dialogfocuszone_ok).performClick();
	}

	/** What an activity started for a result gets back, handed to the activity that started it. */
	private static void reply(Activity from, Intent started, Activity child) {
		shadowOf(from).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	@Test
	public void tapAFollowedCommunityMakesItCurrent() {
		Backend.User user = Ui.loggedIn("pz_ann");
		PersonApi.Location[] zones = tree("甲", "甲一小区", "甲二小区");
		// focusOf gives the user's list of followed ids, which the test fills directly instead of
		// through the screen.
		api().focusOf(user).addAll(Arrays.asList(zones[0].id, zones[1].id));
		PersonFocusZoneActivity activity = Robolectric.setupActivity(PersonFocusZoneActivity.class);
		ListView list = activity.findViewById(R.id.listView_person_focuszone);
		rows(list, 2);
		assertTrue(Ui.text(list).contains("甲二小区"));
		tap(list, 1);
		SharedPreferences s = activity.getSharedPreferences("S", 0);
		assertEquals(zones[1].id, s.getString("focusLocationId", null));
		assertEquals("甲二小区", s.getString("focusLocationName", null));
		assertEquals("甲二小区", shadowOf(activity).getResultIntent().getStringExtra("focusLocationName"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void slideARowAndDeleteIt() {
		Backend.User user = Ui.loggedIn("pz_ben");
		PersonApi.Location[] zones = tree("乙", "乙一小区", "乙二小区");
		api().focusOf(user).addAll(Arrays.asList(zones[0].id, zones[1].id));
		PersonFocusZoneActivity activity = Robolectric.setupActivity(PersonFocusZoneActivity.class);
		ListView list = activity.findViewById(R.id.listView_person_focuszone);
		rows(list, 2);
		View row = list.getChildAt(0);
		View del = row.findViewById(R.id.relativelayout_focuszonedel);
		// The swipe starts 10 px inside the right edge, at the first row's mid-height.
		float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 10;
		// Five events 10 ms apart: DOWN at i 0, MOVE at 1 to 3, UP at 4. Each is 60 px further
		// left, so x goes from width-10 to width-250, a drag of 240 px.
		for (int i = 0; i <= 4; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, i == 0 ? MotionEvent.ACTION_DOWN
					: i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x - i * 60, y, 0));
		}
		// The row must end scrolled by exactly the delete area's width, open just far enough to
		// show it.
		assertEquals(del.getWidth(), row.getScrollX());
		// The drag must not count as a tap, which would make the row current and finish the screen
		// as in the test above.
		assertFalse(activity.isFinishing());
		del.performClick();
		assertEquals("删除成功", Ui.toast());
		rows(list, 1);
		assertEquals(Arrays.asList(zones[1].id), api().focusOf(user));
		// Ui.text gives every visible text, so the remaining row shows its name and the 删除 label
		// of its delete area.
		assertEquals("乙二小区\n删除\n", Ui.text(list));
		// The remaining row must not be left slid open.
		assertEquals(0, list.getChildAt(0).getScrollX());
	}

	@Test
	public void followACommunityThroughTheDrillDown() {
		Backend.User user = Ui.loggedIn("pz_cat");
		PersonApi.Location[] zones = tree("丙", "丙一小区", "丙二小区");
		PersonFocusZoneActivity focus = Robolectric.setupActivity(PersonFocusZoneActivity.class);
		focus.findViewById(R.id.textView_personfocuszone_add).performClick();
		Intent started = shadowOf(focus).getNextStartedActivity();
		assertEquals("add", started.getStringExtra("mode"));
		PersonFocusZoneAddActivity add = Robolectric.buildActivity(PersonFocusZoneAddActivity.class, started).setup().get();
		int[] levels = { R.id.listView_sheng, R.id.listView_shi, R.id.listView_qu, R.id.listView_jiedao };
		// For province, city, district and street, each list is waited for and then its last row
		// is tapped, where this test's own 丙 path is expected.
		for (int id : levels) {
			ListView list = add.findViewById(id);
			Ui.until("provinces", () -> list.getAdapter() != null);
			// The expected row count is taken from the adapter, so any number of rows at a level
			// is accepted.
			rows(list, list.getAdapter().getCount());
			tap(list, list.getAdapter().getCount() - 1);
		}
		ListView communities = add.findViewById(R.id.listView_xiaoqu);
		rows(communities, 2);
		// Row 1 is 丙二小区, the second community tree added.
		tap(communities, 1);
		// Following needs the confirm dialog's OK.
		confirm();
		assertEquals("关注成功", Ui.toast());
		assertEquals(Arrays.asList(zones[1].id), api().focusOf(user));
		assertTrue(add.isFinishing());
		// The focus screen reloads on the result and lists the new community.
		reply(focus, started, add);
		ListView list = focus.findViewById(R.id.listView_person_focuszone);
		rows(list, 1);
		assertTrue(Ui.text(list).contains("丙二小区"));
	}

	@Test
	public void repickingAProvinceListsOnlyItsOwnCitiesAndDistricts() {
		Ui.loggedIn("pz_hal");
		// Two paths added one after the other, so 己省 is expected at row n-2 and 庚省 at row n-1.
		tree("己", "己园");
		tree("庚", "庚园");
		Intent start = new Intent(RuntimeEnvironment.getApplication(), PersonFocusZoneAddActivity.class).putExtra("mode", "add");
		PersonFocusZoneAddActivity add = Robolectric.buildActivity(PersonFocusZoneAddActivity.class, start).setup().get();
		ListView sheng = add.findViewById(R.id.listView_sheng), shi = add.findViewById(R.id.listView_shi),
				qu = add.findViewById(R.id.listView_qu);
		Ui.until("provinces", () -> sheng.getAdapter() != null);
		int n = sheng.getAdapter().getCount();
		rows(sheng, n);
		tap(sheng, n - 2);
		rows(shi, 1);
		tap(shi, 0);
		rows(qu, 1);
		// Tapping the province header returns to the province list after 己's city and district
		// have loaded.
		add.findViewById(R.id.textView_sheng).performClick();
		rows(sheng, n);
		tap(sheng, n - 1);
		rows(shi, 1);
		// Exact text, so no 己 city may be left in the city list.
		assertEquals("庚市\n", Ui.text(shi));
		tap(shi, 0);
		// Waits for 庚区 itself rather than a row count, since the district list already had one row
		// for 己.
		Ui.until("庚's districts", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return Ui.text(qu).contains("庚区");
		});
		// Exact again, so 己区 must be gone, not just joined by 庚区.
		assertEquals("庚区\n", Ui.text(qu));
	}

	/** Opens a row of the info screen, types into the editor it starts and hands the result back. */
	private static void edit(PersonInfoActivity info, int row, String text) {
		info.findViewById(row).performClick();
		Intent started = shadowOf(info).getNextStartedActivity();
		PersonInfoEditActivity editor = Robolectric.buildActivity(PersonInfoEditActivity.class, started).setup().get();
		((EditText) editor.findViewById(R.id.editText_personinfoedit)).setText(text);
		editor.findViewById(R.id.button_personinfoedit_ok).performClick();
		// reply passes the editor's code and intent so the info screen shows the typed text.
		reply(info, started, editor);
	}

	@Test
	public void editPersonalInfoAndPickTheCommunityBySearch() {
		Backend.User user = Ui.loggedIn("pz_dan");
		PersonApi.Location[] zones = tree("丁", "丁香园", "丁字小区");
		PersonInfoActivity info = Robolectric.setupActivity(PersonInfoActivity.class);
		edit(info, R.id.linearlayout_personinfo_nickname, "小丁");
		edit(info, R.id.linearlayout_personinfo_lou, "3");
		edit(info, R.id.linearlayout_personinfo_danyuan, "2");
		edit(info, R.id.linearlayout_personinfo_door, "301");
		edit(info, R.id.linearlayout_personinfo_email, "dan@mail.example");

		info.findViewById(R.id.linearlayout_personinfo_zone).performClick();
		Intent started = shadowOf(info).getNextStartedActivity();
		assertEquals("edit", started.getStringExtra("mode"));
		PersonFocusZoneAddActivity add = Robolectric.buildActivity(PersonFocusZoneAddActivity.class, started).setup().get();
		((EditText) add.findViewById(R.id.editText_personfocuszoneadd)).setText("丁香");
		// Searching 丁香 finds one community, 丁香园, since 丁字小区 does not contain it.
		add.findViewById(R.id.imageView_personfocuszoneadd_search).performClick();
		ListView found = add.findViewById(R.id.listView_zonesearch_default);
		rows(found, 1);
		tap(found, 0);
		confirm();
		assertTrue(add.isFinishing());
		reply(info, started, add);
		// The info screen lists each label followed by its value, the community now coming from
		// the search.
		assertTrue(Ui.text(info).contains("昵称\n小丁\n小区\n丁香园\n楼号\n3\n单元\n2\n门牌号\n301\n邮箱\ndan@mail.example"));

		info.findViewById(R.id.button_personinfo_ok).performClick();
		assertEquals("修改成功", Ui.toast());
		// The nickname is saved as the user's realName.
		assertEquals("小丁", user.realName);
		assertEquals("dan@mail.example", user.email);
		assertEquals(zones[0].id, user.locationId);
		SharedPreferences s = info.getSharedPreferences("S", 0);
		assertEquals("小丁", s.getString("nickname", null));
		assertEquals(zones[0].id, s.getString("locationId", null));
		assertEquals("丁香园", s.getString("locationName", null));
		assertEquals("小丁", shadowOf(info).getResultIntent().getStringExtra("nickname"));
	}

	@Test
	public void infoIsSentOnlyWhenCompleteAndKeepsTheCommunityNotRepicked() {
		Backend.User user = Ui.loggedIn("pz_eve");
		PersonApi.Location zone = tree("戊", "戊园")[0];
		// The community is preset in the session prefs, as after an earlier pick, and is never
		// picked again here.
		RuntimeEnvironment.getApplication().getSharedPreferences("S", 0).edit().putString("locationId", zone.id)
				.putString("locationName", "戊园").commit();
		PersonInfoActivity info = Robolectric.setupActivity(PersonInfoActivity.class);
		edit(info, R.id.linearlayout_personinfo_nickname, "小E");
		info.findViewById(R.id.button_personinfo_ok).performClick();
		// With only the nickname filled in, the send is refused and the backend user keeps the
		// name its login gave it.
		assertEquals("信息填写不完整", Ui.toast());
		assertEquals("pz_eve", user.realName);
		ShadowToast.reset();
		edit(info, R.id.linearlayout_personinfo_lou, "1");
		edit(info, R.id.linearlayout_personinfo_danyuan, "1");
		edit(info, R.id.linearlayout_personinfo_door, "101");
		edit(info, R.id.linearlayout_personinfo_email, "eve@mail.example");
		info.findViewById(R.id.button_personinfo_ok).performClick();
		assertEquals("修改成功", Ui.toast());
		// The preset community is what gets sent, though the picker was never opened.
		assertEquals(zone.id, user.locationId);
		assertEquals("戊园", info.getSharedPreferences("S", 0).getString("locationName", null));
	}

	private static PersonChangePwdActivity changePwd(String old, String pwd, String check) {
		PersonChangePwdActivity activity = Robolectric.setupActivity(PersonChangePwdActivity.class);
		((EditText) activity.findViewById(R.id.editText_personchangepwd_oldpwd)).setText(old);
		((EditText) activity.findViewById(R.id.editText_personchangepwd_newpwd)).setText(pwd);
		((EditText) activity.findViewById(R.id.editText_personchangepwd_checkpwd)).setText(check);
		activity.findViewById(R.id.button_personchangepwd_ok).performClick();
		return activity;
	}

	@Test
	public void changeThePasswordSyncTheCameraAccountThenLogIn() {
		Ui.loggedIn("pz_fay");
		Business cloud = Business.getInstance();
		cloud.accounts.put("YOUR_DEVELOPER_ACCOUNT", "YOUR_DEVELOPER_PASSWORD");
		// secret1 is the password loggedIn sets for every user it creates.
		PersonChangePwdActivity activity = changePwd("secret1", "fresh22", "fresh22");
		Ui.until("the change to finish", activity::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The camera account in Business, keyed by user name plus _homeapp, must take the new
		// password.
		assertEquals("fresh22", cloud.accounts.get("pz_fay_homeapp"));

		// Logging in with the new password must work and lead to the camera list.
		MainActivity main = Ui.logInToMain("pz_fay", "fresh22");
		assertEquals(dahuaCameraListActivity.class.getName(), Ui.openCameraItem(main).getComponent().getClassName());
	}

	@Test
	public void passwordChangeRefusesAMismatchOrAWrongOldPassword() {
		Backend.User user = Ui.loggedIn("pz_gus");
		String hash = user.passwordHash;
		// loggedIn's password is secret1, so the old password here is right and only the mismatch
		// fails.
		changePwd("secret1", "fresh22", "fresh23");
		assertEquals("两次新密码输入不一致", Ui.toast());
		ShadowToast.reset();
		PersonChangePwdActivity activity = changePwd("wrong", "fresh22", "fresh22");
		assertEquals("原密码错误", Ui.toast());
		// Neither refused attempt may change the stored hash or close the screen.
		assertEquals(hash, user.passwordHash);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aboutChecksTheVersion() {
		AccountApi accounts = Backend.start().area(AccountApi.class);
		PersonAboutActivity about = Robolectric.setupActivity(PersonAboutActivity.class);
		about.findViewById(R.id.linearlayout_personabout_version).performClick();
		assertEquals("当前已是最新版本", Ui.toast());
		// A newer version on the backend makes the same click open an update dialog naming it;
		// finally sets it back to 1 even if an assertion fails.
		accounts.latestVersion = 2;
		try {
			about.findViewById(R.id.linearlayout_personabout_version).performClick();
			Ui.until("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
			assertTrue(Ui.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("发现新版本 2"));
		} finally {
			accounts.latestVersion = 1;
		}
	}

	@Test
	public void helpListsTheQuestionsAndAnswers() {
		PersonAboutAdviceActivity help = Robolectric.setupActivity(PersonAboutAdviceActivity.class);
		ListView list = help.findViewById(R.id.listView_advice);
		assertEquals(5, list.getAdapter().getCount());
		// Lets the list lay out its rows before their texts are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		assertTrue(Ui.text(list).startsWith(help.getString(R.string.question1) + "\n" + help.getString(R.string.answer1)));
	}
}
