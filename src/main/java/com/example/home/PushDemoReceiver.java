/*
 * Receives broadcasts from the push SDK and branches on the integer "action" extra. One branch
 * acknowledges the message through PushManager and, when a byte payload is present, shows it as a
 * custom-layout notification that opens HomeSafeHistoryActivity. Another branch trims the
 * delivered client id and stores it as "clientId" in the "S" preferences. The static helpers ask
 * ActivityManager whether an app is in front, and setAlarmParams fits a notification's sound and
 * vibration to the ringer mode using the ctx field.
 */
package com.example.home;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.igexin.sdk.PushManager;
import com.bridator.home.R;
import com.welnomex.home.HomeSafeHistoryActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PushDemoReceiver extends BroadcastReceiver {

	/**
	 * Context that setAlarmParams reads the audio service from.
	 */
	private Context ctx;
	private SharedPreferences preferences;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Fetched on every broadcast, before the switch, so the client-id branch has an editor
		// source.
		preferences = context.getSharedPreferences("S", Context.MODE_APPEND);
		Bundle bundle = intent.getExtras();
		System.out.println("pushonReceive() action=" + bundle.getInt("action"));
		// Bundle.getInt yields 0 when "action" is absent, which falls to the default branch and
		// does nothing.
		switch (bundle.getInt("action")) {
		case 10001:
			// 获取个推透传数据
			byte[] payload = bundle.getByteArray("payload");

			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");
			// 第三方回执调用接口
			boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
			System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));
			if (payload != null) {
				// Bytes are decoded with the platform default charset.
				String data = new String(payload);
				Log.d("GetuiSdkDemo", "Got Payload:" + data);
							NotificationManager	NotificationManager1 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				
							// The payload text doubles as the ticker text, stamped with the
							// current time.
							Notification notification1 = new Notification(R.drawable.icon1, data, System.currentTimeMillis());
							// 设定通知的内容界面
							RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notifacation);
							// Month and day carry Chinese unit characters, followed by 24-hour
							// hours and minutes and a trailing space.
							SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日   HH:mm ");
							Date curDate = new Date(System.currentTimeMillis());
							String time = formatter.format(curDate);
							contentView.setImageViewResource(R.id.image, R.drawable.icon1);
							contentView.setTextViewText(R.id.text, data);
							contentView.setTextViewText(R.id.title, "家居安防");
							contentView.setTextViewText(R.id.time, time);
							notification1.contentView = contentView;
							Intent notificationIntent = new Intent(context, HomeSafeHistoryActivity.class);
							// Request code 0 and flags 0 mean later notifications reuse the same
							// PendingIntent for the same activity.
							PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
							// Assignment replaces any flags; auto-cancel removes the notification
							// when tapped, and DEFAULT_ALL adds default sound, vibration and
							// lights.
							notification1.flags = Notification.FLAG_AUTO_CANCEL;
							notification1.defaults = Notification.DEFAULT_ALL;
				
							notification1.contentIntent = contentIntent;
							// The fixed id 11 makes each new payload replace the previous
							// notification instead of adding another.
							NotificationManager1.notify(11, notification1);
				
						
						}

			break;

		case 10002:// 获取clientid
			// Trimmed before storing, so surrounding whitespace never reaches the saved id.
			String cid = bundle.getString("clientid").trim();
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("clientId", cid);
			// commit writes synchronously and returns a success flag that is ignored here.
			editor.commit();
			break;
		default:
			break;
		}
	}

	/**
	 * 判断本包名的App是否在前台
	 */
	private static final boolean isAppAtfront(Context ctx) {
		String packageName = ctx.getPackageName();
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningTasks(1) gives at most the most recent task, whose top activity is compared
		// below.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		if (packageName == null) {
			return false;
		}
		return packageName.equals(cn.getPackageName()) ? true : false;
	}

	/**
	 * 判断某个App是否在前台或可见
	 */
	public static boolean isApplicationShowing(String packageName, Context context) {
		// packageName同包名名称
		boolean isAppRunning = false;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// A null list leaves the result false.
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		if (list != null) {
			for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : list) {
				// Only processes whose name equals the package name count, so differently named
				// processes of the same app are skipped.
				if (runningAppProcessInfo.processName.equals(packageName)) {
					// Visible or foreground importance sets the flag; the loop keeps scanning but
					// never resets it.
					if (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
							|| runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						isAppRunning = true;
					}
				}
			}
		}
		return isAppRunning;
	}

	// 设定提示音、震动
	private void setAlarmParams(Notification n) {
		AudioManager volMgr = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		switch (volMgr.getRingerMode()) {
		case AudioManager.RINGER_MODE_SILENT:
			// 静音
			n.sound = null;
			n.vibrate = null;
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			// 震动
			n.sound = null;
			// OR keeps defaults already set on the notification.
			n.defaults |= Notification.DEFAULT_VIBRATE;
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			// 铃声
			n.defaults |= Notification.DEFAULT_VIBRATE;
			n.defaults |= Notification.DEFAULT_SOUND;
			// Normal mode adds default vibration and sound and the lights flag.
			n.flags |= Notification.FLAG_SHOW_LIGHTS;
			break;
		default:
			break;
		}
	}
}
