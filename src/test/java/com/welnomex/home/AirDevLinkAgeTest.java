/*
 * Tests the screen that edits the remotes of one device linkage. The test sets up a host with an
 * air monitor and three remotes, creates a linkage the way the linkage screens do, by posting the
 * 3DES-encrypted JSON with the user's key and name through UrlTool, then opens the screen with the
 * stored linkage id. On the screen it adds a remote from the wheel popup, is refused a duplicate,
 * unchecks the new row, deletes the old one and saves; the backend's subsidiary rows for that
 * linkage are then checked.
 */
package com.welnomex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.view.View;

import com.bridator.home.R;
import com.welnomex.tool.ThreeDesTools;
import com.welnomex.tool.UrlTool;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

import standin.Ui;
import standin.backend.HomeSetApi;

@RunWith(RobolectricTestRunner.class)
public class AirDevLinkAgeTest {

	@Test
	public void addToggleDeleteAndSaveTheRemotesOfALinkage() throws Exception {
		IrHome home = new IrHome("airlink7");
		HomeSetApi homeSet = home.backend.area(HomeSetApi.class);
		Map<String, String> monitor = homeSet.addDevice(home.user, home.hostId, "08-AQ" + home.user.id, "空气监测");
		// Only the two type "2" remotes are expected on the wheel: item 0 is the one already
		// linked, item 1 the new one.
		String kept = home.remote("2", "客厅空调"), added = home.remote("2", "卧室空调");
		home.remote("4", "电视");
		// a linkage of the monitor that already drives the first AC, as the linkage screens make it
		JSONObject linkage = new JSONObject().put("userId", home.user.id).put("devId", monitor.get("id"))
				.put("pushMessage", "1").put("status", "0").put("subsidiaryDevs",
						"[{\"id\":null,\"devId\":\"" + kept + "\",\"devName\":\"客厅空调\",\"status\":\"1\",\"devType\":\"3\"}]");
		new UrlTool().getString("http://home-server.example/app/interface/devLinkage/addDevLinkage", home.user.name,
				ThreeDesTools.encryptMode(home.user.key, linkage.toString()));
		// The backend assigns the linkage id, so it is looked up by user id after the post.
		String dlId = homeSet.linkages.stream().filter(l -> l.get("userId").equals(home.user.id)).findFirst().get()
				.get("id");

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AirDevLinkAgeActivity.class).putExtra("id", dlId);
		AirDevLinkAgeActivity screen = Robolectric.buildActivity(AirDevLinkAgeActivity.class, intent).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.listView_airdevlinkage);
		// The screen opens with one row, the remote the linkage already holds.
		Ui.until("the linked remote", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

		screen.findViewById(R.id.linearlayout_airdevlinkageadd_add).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		com.guozg.wheelview.views.WheelView right = (com.guozg.wheelview.views.WheelView) pop.findViewById(R.id.wheelview_right);
		// The condition sets item 1 and reads it back, so it only holds once the wheel has at
		// least two items.
		Ui.until("the AC remotes on the wheel", () -> {
			right.setCurrentItem(1);
			return right.getCurrentItem() == 1;
		});
		pop.findViewById(R.id.button_ok).performClick();
		// Confirming item 1 adds the second remote as a new row.
		assertEquals(2, list.getAdapter().getCount());
		right.setCurrentItem(0);
		pop.findViewById(R.id.button_ok).performClick();
		// Item 0 is the remote already in the list, so confirming it is refused with a toast and
		// the count stays at 2.
		assertEquals("遥控器已存在不能添加", Ui.toast());

		// The new row starts checked; after the click the row is built again with null
		// convertView, which proves the state sits in the adapter's data rather than only in the
		// old view.
		CheckBox second = (CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.checkBox_item_airdevlinkage);
		assertTrue(second.isChecked());
		second.performClick();
		assertFalse(((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.checkBox_item_airdevlinkage))
				.isChecked());
		// Deleting row 0 removes the originally linked remote, leaving just the new, unchecked
		// one.
		list.getAdapter().getView(0, null, list).findViewById(R.id.delete_item_airdevlinkage).performClick();
		assertEquals(1, list.getAdapter().getCount());
		screen.findViewById(R.id.textView_airdevlinkage_save).performClick();
		Ui.until("save", screen::isFinishing);

		// After saving, the linkage must hold only the new remote, with status "0" from its
		// unchecked box.
		List<Map<String, String>> saved = homeSet.subsidiaries.stream().filter(s -> s.get("dlId").equals(dlId))
				.collect(Collectors.toList());
		assertEquals(1, saved.size());
		assertEquals(added, saved.get(0).get("devId"));
		assertEquals("0", saved.get(0).get("status"));
	}
}
