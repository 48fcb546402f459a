/*
 * Tests the two blood-pressure screens against a monitor simulated with Robolectric's Bluetooth
 * shadows. found() names a remote device, broadcasts ACTION_FOUND for it and idles the main looper
 * so the screen's receiver sees it; socket() gets the RFCOMM socket the tests feed replies into
 * and read commands from. The tests cover a measurement, saving it for a family member, the
 * history list with deletion, a low-battery reply, a device that refuses to connect, saving with
 * nothing chosen, and the second screen that picks a paired monitor from a popup.
 */
package com.welnomex.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static standin.Ui.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.bridator.home.R;

import java.io.IOException;
import java.util.Collections;
import java.util.UUID;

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

/** The blood-pressure monitor is Robolectric's Bluetooth: a device found in discovery whose RFCOMM socket the test feeds. */
@RunWith(RobolectricTestRunner.class)
public class BloodPressureTest {

	/**
	 * The six command bytes the screen is expected to send when a measurement starts; tests read
	 * exactly six bytes from the output sink and compare them.
	 */
	static final byte[] MEASURE = { (byte) 0xFD, (byte) 0xFD, (byte) 0xFA, 0x05, 0x0D, 0x0A };

	/** A device named so, as discovery reports it. */
	static BluetoothDevice found(String name, String address) {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		// Idling the main looper delivers the broadcast to registered receivers before the device
		// is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return device;
	}

	static BluetoothSocket socket(BluetoothDevice device) throws IOException {
		return device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
	}

	static void pickMember(Activity screen, int icon, int position) {
		// Clicks the row at position in the member list reached through the given icon.
		ListView list = FamilyTest.members(screen, icon, position + 1);
		list.performItemClick(list.getChildAt(position), position, position);
	}

	@Test
	public void measureSaveAndDeleteFromHistory() throws Exception {
		Backend.User user = Ui.loggedIn("press1");
		HealthApi health = FamilyTest.health();
		JSONObject mum = health.addMember(user, "妈妈", 0, 160, "1960-1-1");
		HealthBlueToothPressActivity screen = Robolectric.setupActivity(HealthBlueToothPressActivity.class);
		// The screen starts discovery on its own; the device is announced only after that, so the
		// found broadcast meets a listening receiver.
		Ui.until("discovery", () -> BluetoothAdapter.getDefaultAdapter().isDiscovering());
		BluetoothSocket monitor = socket(found("Bluetooth BP", "00:11:22:33:44:55"));
		Ui.until("the connection", () -> "蓝牙已连接".equals(text(screen, R.id.textView_bloodpressuremonitor_tooth)));

		screen.findViewById(R.id.checkBox_healthblood_measure).performClick();
		assertArrayEquals(MEASURE, shadowOf(monitor).getOutputStreamSink().readNBytes(6));
		// The reply carries 140, 90 and 72, expected back as systolic, diastolic and heart rate,
		// with its class shown in the status view.
		shadowOf(monitor).getInputStreamFeeder().write(new byte[] { (byte) 0xFD, (byte) 0xFD, (byte) 0xFC, (byte) 140, 90, 72, 0x0D, 0x0A });
		Ui.until("the class of the reading", () -> "正常高血压".equals(text(screen, R.id.textView_healthblood_status)));
		assertEquals("140", text(screen, R.id.textView_healthblood_shousuo));
		assertEquals("90", text(screen, R.id.textView_healthblood_shuzhang));
		assertEquals("72", text(screen, R.id.textView_healthblood_xinlv));

		// A family member must be picked before saving, as saveNeedsAMemberAndAReading shows.
		pickMember(screen, R.id.imageView_healthpressmenber, 0);
		screen.findViewById(R.id.checkBox_healthblood_save).performClick();
		assertEquals("保存成功", Ui.toast());
		// The saved record is the last one the backend holds.
		assertEquals("140", health.tonometer.get(health.tonometer.size() - 1).optString("systolicPressure"));

		screen.findViewById(R.id.checkBox_healthblood_line).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		// The history screen is opened with the picked member's id.
		assertEquals(mum.optString("id"), next.getStringExtra("id"));
		HealthPressHistoryActivity history = Robolectric.buildActivity(HealthPressHistoryActivity.class, next).setup().get();
		ListView rows = (ListView) history.findViewById(R.id.listView_blood_history);
		Ui.until("the history", () -> rows.getCount() == 1);
		String row = Ui.text(rows.getAdapter().getView(0, null, rows));
		// The whole row text is checked, including the record's creation date as the backend
		// stored it.
		assertEquals("妈妈\n" + health.tonometer.get(0).optString("createDate") + "\n正常高血压\n收缩压\n140mmHg\n舒张压\n90mmHg\n心率\n72ppm\n", row);

		// Clearing the toasts keeps the save toast from satisfying the delete check.
		ShadowToast.reset();
		// The long-click listener is called directly, and the dialog's own OK view confirms the
		// delete.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.findViewById(R.id.dialogitem_ok).performClick();
		assertEquals("记录已删除", Ui.toast());
		assertEquals(0, rows.getCount());
		// The record is gone both from the list and from the backend.
		assertEquals(Collections.emptyList(), health.tonometer);
	}

	@Test
	public void lowBatteryIsReported() throws Exception {
		Ui.loggedIn("press2");
		HealthBlueToothPressActivity screen = Robolectric.setupActivity(HealthBlueToothPressActivity.class);
		Ui.until("discovery", () -> BluetoothAdapter.getDefaultAdapter().isDiscovering());
		BluetoothSocket monitor = socket(found("Bluetooth BP", "00:11:22:33:44:56"));
		Ui.until("the connection", () -> "蓝牙已连接".equals(text(screen, R.id.textView_bloodpressuremonitor_tooth)));
		screen.findViewById(R.id.checkBox_healthblood_measure).performClick();
		// This reply reports low battery, so only the toast appears and the systolic field keeps
		// its "--:--" placeholder.
		shadowOf(monitor).getInputStreamFeeder().write(new byte[] { (byte) 0xFD, (byte) 0xFD, (byte) 0xFD, 0x0C, 0x0D, 0x0A });
		assertEquals("电池电量低,请更换电池.", Ui.toast());
		assertEquals("--:--", text(screen, R.id.textView_healthblood_shousuo));
	}

	@Test
	public void aMonitorThatRefusesStaysUnconnected() throws Exception {
		Ui.loggedIn("press3");
		HealthBlueToothPressActivity screen = Robolectric.setupActivity(HealthBlueToothPressActivity.class);
		Ui.until("discovery", () -> BluetoothAdapter.getDefaultAdapter().isDiscovering());
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:57");
		// The socket for this address is made to fail on connect and closed before the device is
		// announced, so the screen's connection attempt gets the exception.
		BluetoothSocket refusing = socket(device);
		shadowOf(refusing).setConnectException(new IOException("refused"));
		refusing.close();
		found("Bluetooth BP", "00:11:22:33:44:57");
		Ui.until("the refusal", () -> ShadowToast.showedToast("蓝牙连接失败"));
		// With no connection, measuring shows the not-connected toast and the label stays
		// unconnected.
		screen.findViewById(R.id.checkBox_healthblood_measure).performClick();
		assertEquals("蓝牙未连接", Ui.toast());
		assertEquals("蓝牙未连接", text(screen, R.id.textView_bloodpressuremonitor_tooth));
	}

	@Test
	public void saveNeedsAMemberAndAReading() {
		Ui.loggedIn("press4");
		HealthBlueToothPressActivity screen = Robolectric.setupActivity(HealthBlueToothPressActivity.class);
		// With no member picked, save and history each show their own toast, read here straight
		// from the shadow.
		screen.findViewById(R.id.checkBox_healthblood_save).performClick();
		assertEquals("选择测量的家庭成员", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.checkBox_healthblood_line).performClick();
		assertEquals("请先选择家庭成员", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void otherScreenPicksTheMonitorMeasuresAndSaves() throws Exception {
		Backend.User user = Ui.loggedIn("press5");
		HealthApi health = FamilyTest.health();
		health.addMember(user, "外婆", 0, 150, "1940-1-1");
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// The monitor is also registered as bonded, so the screen can offer it from the paired
		// devices.
		BluetoothDevice paired = adapter.getRemoteDevice("00:11:22:33:44:77");
		shadowOf(paired).setName("Bluetooth BP");
		shadowOf(paired).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(adapter).setBondedDevices(Collections.singleton(paired));
		HealthPressActivity screen = Robolectric.setupActivity(HealthPressActivity.class);
		BluetoothSocket monitor = socket(found("Bluetooth BP", "00:11:22:33:44:77"));

		screen.findViewById(R.id.textView_bloodpressuremonitor_tooth).performClick();
		ListView devices = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_list1);
		// The popup row shows a display name, not the device's own Bluetooth name.
		assertEquals("蓝牙血压计\n", Ui.text(devices.getAdapter().getView(0, null, devices)));
		// performItemClick with a null view is enough for the click listener to get the position.
		devices.performItemClick(null, 0, 0);
		Ui.until("the connection", () -> "蓝牙已连接".equals(text(screen, R.id.textView_bloodpressuremonitor_tooth)));

		// a failed measurement lets the user measure again
		ShadowToast.reset();
		// An error reply is queued before measuring starts; after the error toast the measure
		// checkbox must become usable again.
		shadowOf(monitor).getInputStreamFeeder().write(new byte[] { (byte) 0xFD, (byte) 0xFD, (byte) 0xFD, 0x01, 0x0D, 0x0A });
		screen.findViewById(R.id.checkBox_healthblood_measure).performClick();
		assertEquals("量测错误,请根据说明书,重新戴好CUFF,保持安静,重新量测.", Ui.toast());
		// The command was sent for the failed attempt too.
		assertArrayEquals(MEASURE, shadowOf(monitor).getOutputStreamSink().readNBytes(6));
		Ui.until("measuring again", () -> screen.findViewById(R.id.checkBox_healthblood_measure).isEnabled());

		screen.findViewById(R.id.checkBox_healthblood_measure).performClick();
		Ui.until("the monitor to answer", () -> {
			try { // the pipe takes bytes once the screen's reader waits on it
				shadowOf(monitor).getInputStreamFeeder().write(new byte[] { (byte) 0xFD, (byte) 0xFD, (byte) 0xFC, 118, 76, 66, 0x0D, 0x0A });
				return true;
			} catch (IOException e) {
				return false;
			}
		});
		// This screen shows the unit with the value, unlike the other screen's bare "140".
		Ui.until("the reading", () -> "118mmHg".equals(text(screen, R.id.textView_healthblood_shousuo)));
		assertArrayEquals(MEASURE, shadowOf(monitor).getOutputStreamSink().readNBytes(6));
		Ui.until("the class of the reading", () -> "最佳血压".equals(text(screen, R.id.textView_healthblood_status)));

		pickMember(screen, R.id.imageView_healthpressmenber, 0);
		ShadowToast.reset();
		screen.findViewById(R.id.checkBox_healthblood_save).performClick();
		assertEquals("保存成功", Ui.toast());
		// The stored diastolic value is 76 from the reply.
		assertEquals("76", health.tonometer.get(health.tonometer.size() - 1).optString("diastolicPressure"));
	}
}
