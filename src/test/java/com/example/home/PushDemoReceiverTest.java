/*
 * Checks that the push client id is saved in the "S" preferences under "clientId" once the login
 * screen starts, and that a delivered payload becomes notification 11 opening
 * HomeSafeHistoryActivity. The second test stores a matching message on the backend before
 * delivery, so the history screen has it to list.
 */
package com.example.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.igexin.sdk.PushManager;
import com.welnomex.home.HomeSafeHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Ui;
import standin.backend.Backend;
import standin.backend.HomeSetApi;

@RunWith(RobolectricTestRunner.class)
public class PushDemoReceiverTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void clientIdIsKeptWhereLoginReadsIt() {
		Robolectric.setupActivity(DengLuActivity.class);
		// Runs posted main-looper work so the client id is stored before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		String cid = PushManager.getInstance().getClientid(app);
		assertNotNull(cid);
		assertEquals(cid, app.getSharedPreferences("S", 0).getString("clientId", ""));
	}

	@Test
	public void alarmPayloadBecomesNotificationOpeningTheSecurityHistory() {
		Backend.User user = Ui.loggedIn("pushwatcher");
		Backend.start().area(HomeSetApi.class).addMessage(user, "a1f3c9", "客厅人体感应报警");
		// Delivers the payload bytes with a task id and a message id; the feedback checked below
		// starts with both, joined by slashes.
		PushManager.getInstance().deliver(app, "task7", "msg7", "客厅人体感应报警".getBytes());
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(PushManager.getInstance().feedback.contains("task7/msg7/90001"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getNotification(11);
		assertEquals("客厅人体感应报警", notification.tickerText.toString());
		// The intent saved inside the notification's PendingIntent names the activity a tap opens.
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(HomeSafeHistoryActivity.class.getName(), opens.getComponent().getClassName());

		HomeSafeHistoryActivity history = Robolectric.buildActivity(HomeSafeHistoryActivity.class, opens).setup().get();
		Ui.until("the message listed", () -> Ui.text(history).contains("客厅人体感应报警"));
	}
}
