package com.dornenex.bluetoothauotpair;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * 体脂秤的蓝牙共享状态：本机适配器、最近找到的秤、与秤的连接服务
 */
public class BluetoolUtil {
	public static BluetoothAdapter mBluetoothAdapter;
	public static BluetoothDevice lastDevice;
	public static BluetoothChatService mChatService;
}
