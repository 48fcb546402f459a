/*
 * Tests dahuaWifiSetActivity, which lists the Wi-Fi networks a camera reports and links the camera
 * to one of them. setUp logs camwifi in and gives camera WF0001 two networks: "home", secured with
 * WPA2 and a password, and "cafe", open with no password. open starts the screen for that id and
 * waits until both names appear in that order. tap clicks a row by position, and the tests judge
 * the outcome by the toast and by camera.linkedSsid.
 */
package com.velvara.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import business.Business;

import com.bridator.home.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Ui;

@RunWith(RobolectricTestRunner.class)
public class CameraWifiTest {

	private final Business cloud = Business.getInstance();
	private Business.Camera camera;

	@Before
	public void setUp() {
		cloud.accounts.put("camwifi", "pw");
		cloud.login("www.lechange.cn", "camwifi", "pw", new Handler(Looper.getMainLooper()));
		camera = new Business.Camera("WF0001");
		camera.owner = "camwifi";
		// The order in which networks are added is the order of the rows, with home at position 0
		// and cafe at position 1.
		camera.networks.add(network("home", "aa:01", "WPA2", "homepass", 4));
		camera.networks.add(network("cafe", "aa:02", "OPEN", null, 1));
		cloud.cameras.put(camera.serial, camera);
	}

	/**
	 * Builds a network from its fields; the open network passes a null password.
	 */
	private static Business.Network network(String ssid, String bssid, String auth, String pwd, int intensity) {
		Business.Network n = new Business.Network();
		n.ssid = ssid;
		n.bssid = bssid;
		n.auth = auth;
		n.password = pwd;
		n.intensity = intensity;
		return n;
	}

	private dahuaWifiSetActivity open() {
		Intent intent = new Intent().putExtra("id", "WF0001");
		dahuaWifiSetActivity wifi = Robolectric.buildActivity(dahuaWifiSetActivity.class, intent).setup().get();
		Ui.until("the networks", () -> Ui.text(wifi).contains("home\ncafe"));
		return wifi;
	}

	private void tap(dahuaWifiSetActivity wifi, int position) {
		ListView list = wifi.findViewById(R.id.listView_dahuawifiset);
		// The row's own view is passed with the click, and position and id are the same.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	@Test
	public void connectsANetworkWithItsPassword() {
		dahuaWifiSetActivity wifi = open();
		ListView list = wifi.findViewById(R.id.listView_dahuawifiset);
		// The lock icon is VISIBLE for the WPA2 network and INVISIBLE, not GONE, for the open one.
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.imageView_item_dahuawifiset_lock).getVisibility());
		assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.imageView_item_dahuawifiset_lock).getVisibility());
		tap(wifi, 0);
		// A secured network opens a password dialog, taken here as the latest dialog shown.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editText_dialog_dahuawifiset)).setText("wrong");
		dialog.findViewById(R.id.button_dialog_dahuawifiset).performClick();
		// A wrong password gives "密码错误" and leaves linkedSsid null. The dialog is still usable, so
		// the retry reuses it.
		assertEquals("密码错误", Ui.toast());
		assertNull(camera.linkedSsid);

		ShadowToast.reset();
		((EditText) dialog.findViewById(R.id.editText_dialog_dahuawifiset)).setText("homepass");
		// The right password links "home", shows the success toast and finishes the screen.
		dialog.findViewById(R.id.button_dialog_dahuawifiset).performClick();
		assertEquals("设置成功", Ui.toast());
		assertTrue(wifi.isFinishing());
		assertEquals("home", camera.linkedSsid);
	}

	@Test
	public void aNetworkGoneOutOfReachTimesOutAndAnOpenOneNeedsNoPassword() {
		dahuaWifiSetActivity wifi = open();
		// home is removed from the camera after the list has drawn it, so row 0 still shows it,
		// and connecting to it ends in the timeout toast.
		camera.networks.remove(0);
		tap(wifi, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editText_dialog_dahuawifiset)).setText("homepass");
		dialog.findViewById(R.id.button_dialog_dahuawifiset).performClick();
		assertEquals("连接超时", Ui.toast());

		ShadowToast.reset();
		// Row 1 is still cafe. Tapping an open network connects without a password dialog and
		// links cafe.
		tap(wifi, 1);
		assertEquals("设置成功", Ui.toast());
		assertEquals("cafe", camera.linkedSsid);
	}
}
