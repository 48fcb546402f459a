package com.dornenex.bluetoothauotpair;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * 定时启动服务：每隔 seconds 秒以 action 启动一次 serviceClass
 */
public class PollingUtils {

	public static void startPollingService(Context context, int seconds, Class<?> serviceClass, String action) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), seconds * 1000L,
				pending(context, serviceClass, action));
	}

	public static void stopPollingService(Context context, Class<?> serviceClass, String action) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		manager.cancel(pending(context, serviceClass, action));
	}

	private static PendingIntent pending(Context context, Class<?> serviceClass, String action) {
		Intent intent = new Intent(context, serviceClass);
		intent.setAction(action);
		return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
