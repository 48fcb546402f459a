package com.welnomex.home;

import static com.welnomex.home.BloodPressureTest.found;
import static com.welnomex.home.BloodPressureTest.socket;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.Ui.text;

import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.bridator.home.R;
import com.dornenex.bluetoothauotpair.BluetoolUtil;
import com.dornenex.bluetoothauotpair.BluetoothChatService;
import com.dornenex.bluetoothauotpair.ScaneBluetoothService;

import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import standin.Ui;
import standin.backend.Backend;
import standin.backend.HealthApi;

/** The body-fat scale is Robolectric's Bluetooth: "Electronic Scale" found in discovery, its RFCOMM socket fed by the test. */
@RunWith(RobolectricTestRunner.class)
public class ScaleTest {

	@Test
	public void weighSaveAndShowTheResult() throws Exception {
		Backend.User user = Ui.loggedIn("scale1");
		HealthApi health = FamilyTest.health();
		int age = 40;
		JSONObject dad = health.addMember(user, "爸爸", 1, 170, (Calendar.getInstance().get(Calendar.YEAR) - age) + "-6-1");
		HealthFatActivity screen = Robolectric.setupActivity(HealthFatActivity.class);
		BloodPressureTest.pickMember(screen, R.id.imageView_healthfatmenber, 0);
		assertEquals("爸爸", text(screen, R.id.textView_healthfat_name));

		// the polling alarm starts the scan service every 10 s
		AlarmManager alarms = screen.getSystemService(AlarmManager.class);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		assertEquals(10000, alarm.interval);
		Intent scan = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(ScaneBluetoothService.class.getName(), scan.getComponent().getClassName());
		Robolectric.buildService(ScaneBluetoothService.class, scan).create().startCommand(0, 1);
		BluetoothSocket scale = socket(found("Electronic Scale", "00:11:22:33:44:66"));

		assertEquals("模拟数据发送成功", Ui.toast());
		byte[] profile = { (byte) 0xfe, 1, 1, 0, (byte) 170, (byte) age, 1, 0 };
		for (int i = 1; i < 7; i++) {
			profile[7] ^= profile[i];
		}
		assertArrayEquals(profile, shadowOf(scale).getOutputStreamSink().readNBytes(8));

		// 70.0 kg, fat 20.0 %, bone 2.8 kg, muscle 40.0 %, viscera 8, water 55.0 %, 1500 kcal
		shadowOf(scale).getInputStreamFeeder().write(new byte[] { (byte) 0xcf, 0x01, (byte) 0xa8, (byte) 0xaa, 0x02, (byte) 0xbc,
				0x00, (byte) 0xc8, 0x1c, 0x01, (byte) 0x90, 0x08, 0x02, 0x26, 0x05, (byte) 0xdc });
		Ui.until("the weight", () -> "70.0".equals(text(screen, R.id.textView_healthfat_weight)));
		assertEquals("24", text(screen, R.id.checkBox_healthfat_BMI));

		// the next poll finds the scale again and keeps the connection
		Robolectric.buildService(ScaneBluetoothService.class, scan).create().startCommand(0, 2);
		found("Electronic Scale", "00:11:22:33:44:66");
		assertEquals(3, BluetoolUtil.mChatService.getState());

		ShadowToast.reset();
		screen.findViewById(R.id.checkBox_healthfat_save).performClick();
		assertEquals("保存成功", Ui.toast());
		JSONObject saved = health.steelyard.get(health.steelyard.size() - 1);
		assertEquals(dad.optString("id"), saved.optString("familyMemberId"));
		assertEquals(70.0, saved.optDouble("weight"), 0.01);
		assertEquals(4.0, saved.optDouble("bonePercent"), 0.01);
		assertEquals(1500, saved.optInt("BMR"));
		assertEquals(24, saved.optInt("BMI"));

		screen.findViewById(R.id.checkBox_healthfat_result).performClick();
		HealthFatResultActivity result = Robolectric
				.buildActivity(HealthFatResultActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		assertEquals("爸爸", text(result, R.id.textview_healthfatresultname));
		assertEquals("70.0KG", text(result, R.id.textView_healthfatresult_weight));
		assertEquals("20.0%", text(result, R.id.textView_healthfatresult_fat));
		assertEquals("4.0%", text(result, R.id.textView_healthfatresult_bone));
		assertEquals("55.0%", text(result, R.id.textView_healthfatresult_water));
		assertEquals("1500", text(result, R.id.textView_healthfatresult_heat));
		assertEquals("身材偏胖啦！加强锻炼吧", text(result, R.id.TextView_healthfatresult_gongxi));
		result.findViewById(R.id.linearlayout_healthfatresult_advice).performClick();
		assertEquals(result.getString(R.string.healthfatadvicefat), Ui.text(shadowOf(RuntimeEnvironment.getApplication())
				.getLatestPopupWindow().getContentView()).split("\n")[0]);
		result.findViewById(R.id.imageView_healthfatresultline).performClick();
		assertEquals(dad.optString("id"), shadowOf(result).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void aChildsProfileKeepsItsShape() throws Exception {
		Backend.User user = Ui.loggedIn("scale5");
		FamilyTest.health().addMember(user, "妹妹", 0, 120, (Calendar.getInstance().get(Calendar.YEAR) - 9) + "-6-1");
		HealthFatActivity screen = Robolectric.setupActivity(HealthFatActivity.class);
		BluetoothSocket scale = pickTheMemberAndConnect(screen, "00:11:22:33:44:67");
		assertArrayEquals(new byte[] { (byte) 0xfe, 1, 0, 0, 120, 9, 1, 120 ^ 9 }, shadowOf(scale).getOutputStreamSink().readNBytes(8));
	}

	/** Picks the first member, lets the polling alarm's scan find the scale at the address, and waits for its profile. */
	private static BluetoothSocket pickTheMemberAndConnect(HealthFatActivity screen, String address) throws Exception {
		BloodPressureTest.pickMember(screen, R.id.imageView_healthfatmenber, 0);
		Intent scan = shadowOf(shadowOf(screen.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().operation)
				.getSavedIntent();
		Robolectric.buildService(ScaneBluetoothService.class, scan).create().startCommand(0, 1);
		BluetoothSocket scale = socket(found("Electronic Scale", address));
		assertEquals("模拟数据发送成功", Ui.toast());
		return scale;
	}

	@Test
	public void aHundredKilosKeepTheDecimal() throws Exception {
		Backend.User user = Ui.loggedIn("scale6");
		FamilyTest.health().addMember(user, "哥哥", 1, 190, "1980-1-1");
		HealthFatActivity screen = Robolectric.setupActivity(HealthFatActivity.class);
		BluetoothSocket scale = pickTheMemberAndConnect(screen, "00:11:22:33:44:68");
		// 100.0 kg (0x03e8), the rest as in the weighing above
		shadowOf(scale).getInputStreamFeeder().write(new byte[] { (byte) 0xcf, 0x01, (byte) 0xa8, (byte) 0xaa, 0x03, (byte) 0xe8,
				0x00, (byte) 0xc8, 0x1c, 0x01, (byte) 0x90, 0x08, 0x02, 0x26, 0x05, (byte) 0xdc });
		Ui.until("the weight", () -> !"--".equals(text(screen, R.id.textView_healthfat_weight)));
		assertEquals("100.0", text(screen, R.id.textView_healthfat_weight));
	}

	@Test
	public void aConnectStoppedWhileConnectingLeavesNoConnection() throws Exception {
		BluetoothChatService service = new BluetoothChatService(RuntimeEnvironment.getApplication());
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:69");
		BluetoothSocket scale = socket(device);
		shadowOf(scale).blockConnect();
		service.connect(device, true);
		Ui.until("the connect to start", scale::isConnected);
		service.stop();
		shadowOf(scale).unblockConnect();
		Ui.until("the connect to end", () -> !scale.isConnected() || service.getState() == BluetoothChatService.STATE_CONNECTED);
		assertEquals(BluetoothChatService.STATE_NONE, service.getState());
	}

	@Test
	public void resultWithoutAWeighingShowsAZeroBonePercentage() {
		Backend.User user = Ui.loggedIn("scale7");
		FamilyTest.health().addMember(user, "奶奶", 0, 155, "1950-1-1");
		HealthFatActivity screen = Robolectric.setupActivity(HealthFatActivity.class);
		BloodPressureTest.pickMember(screen, R.id.imageView_healthfatmenber, 0);
		screen.findViewById(R.id.checkBox_healthfat_result).performClick();
		HealthFatResultActivity result = Robolectric
				.buildActivity(HealthFatResultActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		assertEquals("0.0KG", text(result, R.id.textView_healthfatresult_weight));
		assertEquals("0.0%", text(result, R.id.textView_healthfatresult_bone));
	}

	@Test
	public void trendLinesOfThisMonth() throws Exception {
		Backend.User user = Ui.loggedIn("scale2");
		HealthApi health = FamilyTest.health();
		JSONObject mum = health.addMember(user, "妈妈", 0, 160, "1970-1-1");
		String month = new com.welnomex.tool.UrlTool().time().substring(0, 8);
		for (String[] r : new String[][] { { "01", "55.5", "10" }, { "02", "56.0", "9" }, { "1999-01-03", "90", "6" } }) {
			health.steelyard.add(new JSONObject().put("id", r[0]).put("familyMemberId", mum.optString("id")).put("weight", r[1])
					.put("fatPercent", 25).put("waterPercent", 50).put("bonePercent", 4).put("fatViscus", r[2]).put("musclePercent", 35)
					.put("BMI", 21).put("BMR", 1300).put("createDate", (r[0].length() > 2 ? r[0] : month + r[0]) + " 08:00:00"));
		}
		Intent open = new Intent(RuntimeEnvironment.getApplication(), HealthFatResultLineActivity.class)
				.putExtra("id", mum.optString("id")).putExtra("name", "妈妈");
		HealthFatResultLineActivity screen = Robolectric.buildActivity(HealthFatResultLineActivity.class, open).setup().get();
		ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager_healthfatline);
		Ui.until("the charts", () -> pager.getAdapter() != null);
		assertEquals(8, pager.getAdapter().getCount());
		assertEquals("体重", pager.getAdapter().getPageTitle(0));
		Ui.until("the strip", () -> Ui.text(screen.findViewById(R.id.pagertab_healthfatline)).contains("体重"));

		HealthFatResultLineView weight = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i) instanceof HealthFatResultLineView && ((HealthFatResultLineView) pager.getChildAt(i)).i == 1) {
				weight = (HealthFatResultLineView) pager.getChildAt(i);
			}
		}
		Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
		weight.draw(canvas);
		weight.draw(canvas);
		assertEquals(Arrays.asList("55.5", "56.0"), weight.WeightList);
		assertEquals(Arrays.asList("01", "02"), weight.listNewTime);
		HealthFatResultLineView viscus = (HealthFatResultLineView) pager.getAdapter().instantiateItem(pager, 4);
		viscus.draw(canvas);
		assertEquals(Arrays.asList("10", "9"), viscus.ViscusList);
	}

	@Test
	public void saveAndResultNeedAMemberAndAWeight() {
		Backend.User user = Ui.loggedIn("scale3");
		FamilyTest.health().addMember(user, "弟弟", 1, 175, "2000-1-1");
		HealthFatActivity screen = Robolectric.setupActivity(HealthFatActivity.class);
		screen.findViewById(R.id.checkBox_healthfat_save).performClick();
		assertEquals("没有选择家庭成员", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.checkBox_healthfat_result).performClick();
		assertEquals("请先选择家庭成员", ShadowToast.getTextOfLatestToast());
		BloodPressureTest.pickMember(screen, R.id.imageView_healthfatmenber, 0);
		screen.findViewById(R.id.checkBox_healthfat_save).performClick();
		assertEquals("没有测量数据", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void helpShowsEachPicture() {
		Ui.loggedIn("scale4");
		HealthFatActivity scale = Robolectric.setupActivity(HealthFatActivity.class);
		scale.findViewById(R.id.imageView_healthfat_help).performClick();
		HealthFatHelpActivity help = Robolectric
				.buildActivity(HealthFatHelpActivity.class, shadowOf(scale).getNextStartedActivity()).setup().get();
		help.findViewById(R.id.imageView_healthfathelp_BMI).performClick();
		ImageView show = (ImageView) help.findViewById(R.id.imageView_healthfathelp_show);
		assertEquals(R.drawable.health_help_bmi, shadowOf(show.getDrawable()).getCreatedFromResId());
		help.findViewById(R.id.imageView_healthfathelp_guge).performClick();
		assertEquals(R.drawable.health_help_skeleton, shadowOf(show.getDrawable()).getCreatedFromResId());
	}
}
