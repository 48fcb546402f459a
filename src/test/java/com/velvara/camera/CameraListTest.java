/*
 * Checks the camera list screen and the add-camera flow against the Business cloud. setUp logs
 * camlist in and registers four cameras: camlist owns LC0001 and LC0002, LC0002 is offline, and
 * LC0003 and LC0004 have no owner. openList starts dahuaCameraListActivity, waits for one group
 * per owned camera and expands the first group so that its row buttons exist. Tests then click
 * play, delete, record or add and check the started intents, the toasts and the changed Camera
 * fields. Adding goes through openAdd, which builds dahuaCameraAddActivity from the intent started
 * by the list's add button.
 */
package com.velvara.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import business.Business;

import com.bridator.home.R;
import com.velvara.hsviewclientsdkdemo.mediaplay.MediaPlayActivity;
import com.welnomex.home.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Ui;

@RunWith(RobolectricTestRunner.class)
public class CameraListTest {

	private final Business cloud = Business.getInstance();

	/** Logs camlist into the cloud, which knows the cameras; the first two are its own, one offline. */
	@Before
	public void setUp() {
		// The account has to be in the cloud before login succeeds.
		cloud.accounts.put("camlist", "pw");
		cloud.login("www.lechange.cn", "camlist", "pw", new Handler(Looper.getMainLooper()));
		for (String sn : new String[] { "LC0001", "LC0002", "LC0003", "LC0004" }) {
			cloud.cameras.put(sn, new Business.Camera(sn));
		}
		// Only these two cameras belong to camlist, which is why every test expects 2 groups.
		cloud.cameras.get("LC0001").owner = "camlist";
		cloud.cameras.get("LC0002").owner = "camlist";
		cloud.cameras.get("LC0002").online = false;
	}

	/**
	 * The first wait brings the adapter to the given group count. The second wait needs more child
	 * views than groups, for example 2 group headers plus LC0001's channel row after
	 * expandGroup(0) makes 3 views.
	 */
	private dahuaCameraListActivity openList(int groups) {
		dahuaCameraListActivity list = Robolectric.setupActivity(dahuaCameraListActivity.class);
		ExpandableListView view = list.findViewById(R.id.expandableListView_dahuacameralist);
		Ui.until("the channels", () -> view.getExpandableListAdapter().getGroupCount() == groups);
		view.expandGroup(0);
		Ui.until("the rows", () -> view.getChildCount() > groups);
		return list;
	}

	@Test
	public void listShowsChannelsWithStateAndPlaysLive() {
		dahuaCameraListActivity list = openList(2);
		String text = Ui.text(list);
		// Each camera's serial is followed on the next line by its state. The online LC0001 and
		// the offline LC0002 show different words.
		assertTrue(text, text.contains("LC0001\n在线") && text.contains("LC0002\n离线"));
		// findViewById returns the first play icon, which belongs to LC0001's expanded channel
		// row.
		list.findViewById(R.id.imageView_item_dahuacameralist_play).performClick();
		Intent play = shadowOf(list).getNextStartedActivity();
		assertEquals(MediaPlayActivity.class.getName(), play.getComponent().getClassName());
		// The channel id is the serial, a "$" and the channel index, so channel 0 of LC0001 is
		// "LC0001$0".
		assertEquals("LC0001$0", play.getStringExtra("MEDIA_PLAY_CHANNEL_ID"));
		assertTrue(play.getBooleanExtra("IS_VIDEO_ONLINE", false));
	}

	@Test
	public void deleteRemovesTheCamera() {
		dahuaCameraListActivity list = openList(2);
		list.findViewById(R.id.imageView_item_dahuacameralist_delete).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming the delete dialog clears LC0001's owner, and the list drops to the single
		// remaining group.
		dialog.findViewById(R.id.button_homeset_update_comfirm).performClick();
		assertEquals("删除成功", Ui.toast());
		assertNull(cloud.cameras.get("LC0001").owner);
		assertEquals(1, ((ExpandableListView) list.findViewById(R.id.expandableListView_dahuacameralist))
				.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void recordingsOpenLocalOrCloud() {
		// LC0001 gets one cloud recording whose end time the records screen is expected to show.
		cloud.cameras.get("LC0001").cloudRecords.add("2026-12-16 08:00:00 - 08:10:00");
		dahuaCameraListActivity list = openList(2);
		list.findViewById(R.id.imageView_item_dahuacameralist_record).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The cloud choice marks the started intent with type "cloud", and dahuaCloudActivity
		// lists the recording under its heading.
		popup.findViewById(R.id.textView_popwindow_item_dahuacameralist_record_cloud).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals("cloud", intent.getStringExtra("type"));
		dahuaCloudActivity records = Robolectric.buildActivity(dahuaCloudActivity.class, intent).setup().get();
		Ui.until("the recordings", () -> Ui.text(records).contains("08:10:00"));
		assertTrue(Ui.text(records).startsWith("云录像回放"));

		// The same popup view is clicked again for the local choice. That intent opens the same
		// activity, which shows its empty-list text for this camera.
		popup.findViewById(R.id.textView_popwindow_item_dahuacameralist_record_local).performClick();
		intent = shadowOf(list).getNextStartedActivity();
		dahuaCloudActivity local = Robolectric.buildActivity(dahuaCloudActivity.class, intent).setup().get();
		Ui.until("no recordings", () -> Ui.text(local).contains("暂无录像"));
	}

	private dahuaCameraAddActivity openAdd(Activity list) {
		list.findViewById(R.id.imageView_dahuacameralist_add).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(dahuaCameraAddActivity.class, intent).setup().get();
	}

	@Test
	public void addTypedSerialWithoutCloudStorageShowsInTheList() {
		dahuaCameraListActivity list = openList(2);
		dahuaCameraAddActivity add = openAdd(list);
		((EditText) add.findViewById(R.id.editText_dahuacameraadd_ID)).setText("LC0003");
		// LC0003 has no owner, so adding it succeeds and gives it to camlist.
		add.findViewById(R.id.textview_dahuacameraadd_add).performClick();
		assertEquals("添加成功", Ui.toast());
		// After the success toast a dialog offers cloud storage. Cancel declines it, and the add
		// screen still finishes with RESULT_OK.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_homeset_update_cancel).performClick();
		assertTrue(add.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		assertEquals("camlist", cloud.cameras.get("LC0003").owner);
		assertTrue(!cloud.cameras.get("LC0003").cloudStorage);

		// Passing RESULT_OK back to the list makes it reload and show the new camera.
		shadowOf(list).receiveResult(new Intent(list, dahuaCameraAddActivity.class), Activity.RESULT_OK, null);
		Ui.until("the new camera", () -> Ui.text(list).contains("LC0003"));
	}

	@Test
	public void addScannedSerialWithCloudStorage() {
		dahuaCameraAddActivity add = openAdd(openList(2));
		add.findViewById(R.id.button_dahuacameraadd_scanner).performClick();
		Intent scan = shadowOf(add).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// The scanner result carries a JSON text in "code", and the add screen copies its SN field
		// into the serial box.
		shadowOf(add).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("code", "{\"SN\":\"LC0004\"}"));
		assertEquals("LC0004", ((EditText) add.findViewById(R.id.editText_dahuacameraadd_ID)).getText().toString());
		add.findViewById(R.id.textview_dahuacameraadd_add).performClick();
		// The add toast is read without an assertion, so the check after the confirm click
		// concerns the cloud-storage toast.
		Ui.toast();
		// Confirming the dialog switches cloud storage on for LC0004 and finishes the screen.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_homeset_update_comfirm).performClick();
		assertEquals("开启云存储", Ui.toast());
		assertTrue(add.isFinishing());
		assertTrue(cloud.cameras.get("LC0004").cloudStorage);
	}

	@Test
	public void addRefusesAnUnknownOrTakenSerial() {
		// XX9999 is not in the cameras map and LC0003 belongs to another account, so both adds
		// must fail.
		cloud.cameras.get("LC0003").owner = "someoneelse";
		dahuaCameraAddActivity add = openAdd(openList(2));
		for (String sn : new String[] { "XX9999", "LC0003" }) {
			// Resetting before each attempt makes sure the failure toast checked belongs to that
			// serial.
			ShadowToast.reset();
			((EditText) add.findViewById(R.id.editText_dahuacameraadd_ID)).setText(sn);
			add.findViewById(R.id.textview_dahuacameraadd_add).performClick();
			assertEquals("添加失败", Ui.toast());
		}
		// A refused add leaves the owner unchanged and keeps the add screen open.
		assertEquals("someoneelse", cloud.cameras.get("LC0003").owner);
		assertTrue(!add.isFinishing());
	}
}
