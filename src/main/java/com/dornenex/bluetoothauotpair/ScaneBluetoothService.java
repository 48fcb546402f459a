/*
 * Runs a one-shot Bluetooth discovery as a started service and hands the first found device named
 * "Electronic Scale" to the shared BluetoolUtil.mChatService for connection. onCreate registers
 * mReceiver for found, started and finished broadcasts. Each onStart clears the found set and
 * calls doDiscovery, and the receiver then reacts to the platform's broadcasts. The static
 * discoverying flag tracks whether a scan is running, and both a hand-off and the end of discovery
 * call stopSelf, after which onDestroy cancels discovery and unregisters the receiver.
 */
package com.dornenex.bluetoothauotpair;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class ScaneBluetoothService extends Service {

	private static String TAG = "ScaneBluetoothService";
	public static String ACTION = "ScaneBluetoothService";

	/**
	 * Static, so other classes can read scan state without a service reference; set true just
	 * before startDiscovery and false on finish or hand-off.
	 */
	public static boolean discoverying = false;

	/**
	 * Matching devices found in the current scan; cleared at each start so the logged count covers
	 * one scan only.
	 */
	Set<BluetoothDevice> devices = new HashSet<BluetoothDevice>();

	private BluetoothAdapter mBtAdapter;

	@Override
	public void onCreate() {
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		// Register for broadcasts when a device is discovered
		IntentFilter filter = new IntentFilter(
				BluetoothDevice.ACTION_FOUND);
		registerReceiver(mReceiver, filter);

		// Register for broadcasts when discovery has started or finished
		filter = new IntentFilter(
				BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		// The same receiver is registered under two filters; the single unregisterReceiver call in
		// onDestroy removes both registrations.
		registerReceiver(mReceiver, filter);
	}


	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.i(TAG, "开始循环扫任务... ");
		devices.clear();
		doDiscovery();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mBtAdapter != null) {
			mBtAdapter.cancelDiscovery();
		}
		// Unregister broadcast listeners
		this.unregisterReceiver(mReceiver);

		stopSelf();
	}


	/**
	 * An ongoing scan is cancelled first so startDiscovery begins a fresh one. With no default
	 * adapter, as on hardware without Bluetooth, nothing starts and the flag keeps its old value.
	 */
	private void doDiscovery() {
		if (devices.size() > 0) {
			devices.clear();
		}
		if (mBtAdapter != null) {
			// If we're already discovering, stop it
			if (mBtAdapter.isDiscovering()) {
				mBtAdapter.cancelDiscovery();
				discoverying = false;
			}
			discoverying = true;
			// Request discover from BluetoothAdapter
			mBtAdapter.startDiscovery();
		}
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
				// Re-announces the start as an app-level broadcast so other components can react
				// without listening to the adapter themselves.
				Intent return_intent = new Intent(
						"ACTION_START_DISCOVERY");
				sendBroadcast(return_intent);
			} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				String name = device.getName();
				Log.i("TAG", "ACTION_FOUND!" + device.getName());
				if (device != null && device.getName() != null) {

					if ("Electronic Scale".equals(device.getName())) {
						Log.i(TAG, "连接未绑定设备 ："+ (device.getName()));
						devices.add(device);

						// Hands over only when the shared chat service exists and is not already
						// connected; otherwise the device is just collected and the scan runs on
						// until it finishes.
						if (BluetoolUtil.mChatService != null && BluetoolUtil.mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
							BluetoolUtil.mChatService.connect(device, true);
							BluetoolUtil.lastDevice = device;
							mBtAdapter.cancelDiscovery();
							discoverying = false;
							Log.i(TAG, "扫描完成：" + (devices.size()));
							stopSelf();
						}
					}
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				discoverying = false;
				Log.i(TAG, "扫描完成：" + (devices.size()));
				stopSelf();
			}
		}
	};

	/**
	 * Walks a given set of devices and connects the first scale that passes
	 * mChatService.connectTest. Every path returns "over", so the result carries no outcome.
	 */
	class ProgressBarAsyncTask extends AsyncTask<Integer, Integer, String> {

		private Set<BluetoothDevice> pairedDevices;

		public ProgressBarAsyncTask(Set<BluetoothDevice> pairedDevices) {
			this.pairedDevices = pairedDevices;

		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(Integer... params) {

			if (pairedDevices != null && pairedDevices.size() > 0) {
				for (BluetoothDevice bluetoothDevice : pairedDevices) {
					if (bluetoothDevice.getName().equals("Electronic Scale")
							&& BluetoolUtil.mChatService != null && BluetoolUtil.mChatService
							.getState() != BluetoothChatService.STATE_CONNECTED) {

						Log.i(TAG, "连接：" + (bluetoothDevice.getName() + "_" + bluetoothDevice.getAddress()));
						boolean resutl = BluetoolUtil.mChatService
								.connectTest(bluetoothDevice);
						// A failed test leaves the loop running to try the next device with the
						// same name.
						if (resutl) {
							try {
								BluetoolUtil.mChatService.connect(bluetoothDevice, true);
								return "over";
							} catch (Exception e) {
								return "over";
							}
						}

					}
				}
				return "over";
			} else {

				return "over";
			}

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(String result) {

		}

	}
}
