package com.dornenex.bluetoothauotpair;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * 称重期间运行的服务；收到 "ACTION_STOP_SERVICE" 或被停止时断开与秤的连接
 */
public class TimeService extends Service {

	private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			stopSelf();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(stopReceiver, new IntentFilter("ACTION_STOP_SERVICE"));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(stopReceiver);
		if (BluetoolUtil.mChatService != null) {
			BluetoolUtil.mChatService.stop();
		}
		super.onDestroy();
	}
}
