/*
 * Builds the alarm-settings request using the same offsets that MSG_GET_ALARM_INFO_RESP reads.
 * toBytes takes every value as an argument, converts each int with Convert.intToByteArray_Little
 * and places the results at fixed offsets in a zeroed buffer; the instance fields only keep the
 * latest converted pieces.
 */
package com.p2p;

import com.utility.Convert;

import java.util.Arrays;

public class MSG_SET_ALARM_INFO_REQ {

	/**
	 * 48 * 3 = 144 bytes: twelve 4-byte ints (48), the 92 reserved bytes, the audio byte at 140
	 * and three trailing bytes.
	 */
	public static final int MY_LEN = 48 * 3;
	
	int bMDEnable;
	int nMDSensitivity;
	
	int bInputAlarm;
	int nInputAlarmMode;
	
	int bIOLinkageWhenAlarm;
	
	int reserve1;
	
	int nPresetbitWhenAlarm;
	int bMailWhenAlarm;// 是否发送邮件
	int bSnapshotToSDWhenAlarm;
	int bRecordToSDWhenAlarm;
	int bSnapshotToFTPWhenAlarm;
	int bRecordToFTPWhenAlarm;
	
	/**
	 * Null until toBytes runs; reserve2, reserve1 and byt_reservel are never assigned, and their
	 * bytes in the output stay zero.
	 */
	byte[] reserve2 = null;// 保留
	
	byte[] byt_bmdenable = null;
	byte[] byt_nmdsensitivity = null;
	
	byte[] byt_inputalarm = null;
	byte[] byt_inputalarmmode = null;
	
	byte[] byt_iolinkagewhenalarm = null;
	
	byte[] byt_reservel = null;
	
	byte[] byt_npresetbitwhenalarm = null;
	byte[] byt_mailwhenalarm = null;
	byte[] byt_snapshottosdwhenalarm = null;
	byte[] byt_recordtosdwhenalarm = null;
	byte[] byt_snapshottoftpwhenalarm = null;
	byte[] byt_recordtoftpwhenalarm = null;
	
	public byte[] toBytes(int bMDEnable, int nMDSensitivity, int bInputAlarm, int nInputAlarmMode, 
			int bIOLinkageWhenAlarm, int nPresetbitWhenAlarm, int bMailWhenAlarm, int bSnapshotToSDWhenAlarm,
			int bRecordToSDWhenAlarm, int bSnapshotToFTPWhenAlarm, int bRecordToFTPWhenAlarm, byte nAudioAlarmSensitivity) 
	{
		byte[] bytes = new byte[MY_LEN];
		// New Java arrays are already zero, so this fill only makes explicit that reserved bytes
		// 20-23, 48-139 and 141-143 go out as zero.
		Arrays.fill(bytes, (byte) 0);
		
		// Each copy below uses the returned array's length, so the conversion must yield exactly 4
		// bytes for fields to land on their 4-byte offsets without overlapping.
		byt_bmdenable = Convert.intToByteArray_Little(bMDEnable);
		byt_nmdsensitivity = Convert.intToByteArray_Little(nMDSensitivity);
		
		byt_inputalarm = Convert.intToByteArray_Little(bInputAlarm);
		byt_inputalarmmode = Convert.intToByteArray_Little(nInputAlarmMode);
		
		byt_iolinkagewhenalarm = Convert.intToByteArray_Little(bIOLinkageWhenAlarm);
		
		byt_npresetbitwhenalarm = Convert.intToByteArray_Little(nPresetbitWhenAlarm);
		byt_mailwhenalarm = Convert.intToByteArray_Little(bMailWhenAlarm);
		byt_snapshottosdwhenalarm = Convert.intToByteArray_Little(bSnapshotToSDWhenAlarm);
		byt_recordtosdwhenalarm = Convert.intToByteArray_Little(bRecordToSDWhenAlarm);
		byt_snapshottoftpwhenalarm = Convert.intToByteArray_Little(bSnapshotToFTPWhenAlarm);
		byt_recordtoftpwhenalarm = Convert.intToByteArray_Little(bRecordToFTPWhenAlarm);
		
		System.arraycopy(byt_bmdenable, 0, bytes, 0, byt_bmdenable.length);
		System.arraycopy(byt_nmdsensitivity, 0, bytes, 4, byt_nmdsensitivity.length);
		
		System.arraycopy(byt_inputalarm, 0, bytes, 8, byt_inputalarm.length);
		System.arraycopy(byt_inputalarmmode, 0, bytes, 12, byt_inputalarmmode.length);
		
		System.arraycopy(byt_iolinkagewhenalarm, 0, bytes, 16, byt_iolinkagewhenalarm.length);
		
		System.arraycopy(byt_npresetbitwhenalarm, 0, bytes, 24, byt_npresetbitwhenalarm.length);
		System.arraycopy(byt_mailwhenalarm, 0, bytes, 28, byt_mailwhenalarm.length);
		System.arraycopy(byt_snapshottosdwhenalarm, 0, bytes, 32, byt_snapshottosdwhenalarm.length);
		System.arraycopy(byt_recordtosdwhenalarm, 0, bytes, 36, byt_recordtosdwhenalarm.length);
		System.arraycopy(byt_snapshottoftpwhenalarm, 0, bytes, 40, byt_snapshottoftpwhenalarm.length);
		System.arraycopy(byt_recordtoftpwhenalarm, 0, bytes, 44, byt_recordtoftpwhenalarm.length);
		
		// Audio sensitivity goes in as one raw byte, matching the 1-byte read at offset 140 on the
		// response side.
		bytes[140] = nAudioAlarmSensitivity;
		
		return bytes;
		
	}
}
