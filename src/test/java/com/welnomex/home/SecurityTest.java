/*
 * Exercises the sound-and-light alarm screen and the body-sensor screen against the Backend's
 * DevicesApi and HomeSetApi. Each test adds SECURITY devices with a type code, opens the activity,
 * waits for its grid, and clicks the per-row or all-on/all-off controls. It then checks the toast,
 * the device or linkage status in the backend, and the drawable shown on the row. The body-sensor
 * tests also need a host id in the "S" preferences and a linkage record, which is created by
 * calling the addDevLinkage interface with a 3DES-encrypted body.
 */
package com.welnomex.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.ImageView;

import com.bridator.home.R;
import com.welnomex.tool.ThreeDesTools;
import com.welnomex.tool.UrlTool;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.Ui;
import standin.backend.Backend;
import standin.backend.DevicesApi;
import standin.backend.DevicesApi.Device;
import standin.backend.HomeSetApi;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

	private DevicesApi devices;

	@Before
	public void setUp() {
		// A DevicesApi is fetched from Backend.start() before each test for seeding and reading
		// back devices.
		devices = Backend.start().area(DevicesApi.class);
	}

	/**
	 * Returns the resource id the row's image drawable was built from, so on/off state is compared
	 * by resource rather than by pixels.
	 */
	private static int icon(GridView grid, int i) {
		return shadowOf(((ImageView) grid.getChildAt(i).findViewById(R.id.imageView_item_bodywarm)).getDrawable())
				.getCreatedFromResId();
	}

	/**
	 * Devices go under host "H1", and the type is set after creation; the sound screen lists only
	 * the type "7" ones, as the exact grid text below shows.
	 */
	private Device alarm(Backend.User user, String type, String name) {
		Device d = devices.add(DevicesApi.SECURITY, user, "H1", name);
		d.type = type;
		return d;
	}

	@Test
	public void soundAlarmsToggleOneThenAllOnAndAllOff() {
		Backend.User user = Ui.loggedIn("sound1");
		Device door = alarm(user, "7", "门口报警器");
		Device yard = alarm(user, "7", "院子报警器");
		alarm(user, "6", "人体探测器");
		SoundWarnActivity activity = Robolectric.setupActivity(SoundWarnActivity.class);
		GridView grid = activity.findViewById(R.id.gridView_soundwarn);
		// The wait matches the full grid text, so the type "6" detector must be absent.
		Ui.until("the alarms", () -> Ui.text(grid).equals("门口报警器\n院子报警器\n"));

		// Tapping row 1 arms only the yard alarm; row 0 keeps its off drawable.
		grid.getChildAt(1).findViewById(R.id.imageView_item_bodywarm).performClick();
		assertEquals("已布防", Ui.toast());
		assertEquals("1", yard.status);
		assertEquals(R.drawable.home_alarm_bg_on, icon(grid, 1));
		assertEquals(R.drawable.home_alarm_bg_off, icon(grid, 0));

		ShadowToast.reset();
		activity.findViewById(R.id.sound_image_allon).performClick();
		assertEquals("已布防", Ui.toast());
		assertEquals("1", door.status);
		// After the bulk command the grid is filled again, so the wait needs both two rows and the
		// new icon before the next click.
		Ui.until("the list again", () -> grid.getChildCount() == 2 && icon(grid, 0) == R.drawable.home_alarm_bg_on);
		ShadowToast.reset();
		activity.findViewById(R.id.sound_image_alloff).performClick();
		assertEquals("已撤防", Ui.toast());
		assertEquals("0", door.status);
		assertEquals("0", yard.status);
		Ui.until("the list again", () -> grid.getChildCount() == 2 && icon(grid, 1) == R.drawable.home_alarm_bg_off);
	}

	@Test
	public void noSoundAlarmOffersToAddOne() {
		Ui.loggedIn("sound2");
		Robolectric.setupActivity(SoundWarnActivity.class);
		Ui.until("the add dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("没有声光报警设备,马上去添加?\n确定\n取消\n",
				Ui.text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()));
	}

	@Test
	public void bodySensorsFromTheLinkagesToggleAllOnAllOffAndOpenTheLinkageScreen() throws Exception {
		Backend.User user = Ui.loggedIn("body1");
		// The body screen reads the chosen host from "hostId" in preferences "S"; the last test
		// removes it to get the host prompt instead.
		RuntimeEnvironment.getApplication().getSharedPreferences("S", 0).edit().putString("hostId", "H1").commit();
		HomeSetApi homeSet = Backend.start().area(HomeSetApi.class);
		String sensor = homeSet.addDevice(user, "H1", "06-B001", "走廊人体").get("id");
		// The linkage is created through the app's own UrlTool request, with the JSON body
		// encrypted by ThreeDesTools under the user's key. Its status "0" is why the row starts
		// with the off drawable.
		String added = new UrlTool().getString("http://smarthome.example/app/interface/devLinkage/addDevLinkage", user.name,
				ThreeDesTools.encryptMode(user.key, new JSONObject(Map.of("devId", sensor, "pushMessage", "1",
						"status", "0", "subsidiaryDevs", "[]")).toString()));
		assertEquals("true", new JSONObject(added).getString("result"));
		Device zone = alarm(user, "6", "走廊人体");

		BodyResponseActivity activity = Robolectric.setupActivity(BodyResponseActivity.class);
		GridView grid = activity.findViewById(R.id.gridView_bodyresponse);
		Ui.until("the body sensors", () -> Ui.text(grid).equals("走廊人体\n"));
		assertEquals(R.drawable.home_rtgy__bg_off, icon(grid, 0));
		grid.getChildAt(0).findViewById(R.id.imageView_item_bodywarm).performClick();
		assertEquals("联动修改成功", Ui.toast());
		// A row click changes the linkage, not the device: the newest linkage goes to status "1",
		// while the all-on and all-off buttons below change zone.status.
		assertEquals("1", homeSet.linkages.get(homeSet.linkages.size() - 1).get("status"));
		assertEquals(R.drawable.home_rtgy__bg_on, icon(grid, 0));

		ShadowToast.reset();
		activity.findViewById(R.id.bodywarm_image_allon).performClick();
		assertEquals("已全部布防", Ui.toast());
		assertEquals("1", zone.status);
		ShadowToast.reset();
		activity.findViewById(R.id.bodywarm_image_alloff).performClick();
		assertEquals("已全部撤防", Ui.toast());
		assertEquals("0", zone.status);

		activity.findViewById(R.id.imageview_bodyresponse_devlinkage).performClick();
		android.content.Intent linkage = shadowOf(activity).getNextStartedActivity();
		assertEquals(DevLinkAgeActivity.class.getName(), linkage.getComponent().getClassName());
		// The linkage button opens DevLinkAgeActivity with type "6", the code these body sensors
		// were added with.
		assertEquals("6", linkage.getStringExtra("type"));
	}

	@Test
	public void bodySensorsAllOnWithoutAChosenHostAsksForOne() {
		Ui.loggedIn("body2");
		RuntimeEnvironment.getApplication().getSharedPreferences("S", 0).edit().remove("hostId").commit();
		BodyResponseActivity activity = Robolectric.setupActivity(BodyResponseActivity.class);
		activity.findViewById(R.id.bodywarm_image_allon).performClick();
		assertEquals("请先选择操作主机", Ui.toast());
	}
}
