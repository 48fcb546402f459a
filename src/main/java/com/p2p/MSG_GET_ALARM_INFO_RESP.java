/*
 * Parses an alarm-settings reply from a raw byte buffer. The constructor copies fixed slices of
 * the buffer into per-field byte arrays, and each getter decodes its slice with
 * Convert.byteArrayToInt_Little on every call. The layout is twelve 4-byte ints at offsets 0 to
 * 47, with bytes 20-23 (reserve1) not copied. These are followed by 92 reserved bytes (48 + 92 =
 * 140) and a single audio-sensitivity byte at offset 140, the same offsets MSG_SET_ALARM_INFO_REQ
 * writes.
 */
package com.p2p;

import com.utility.Convert;

public class MSG_GET_ALARM_INFO_RESP {

	/**
	 * Int fields written only by the setters; a getter returns one of them only when its byte
	 * array is null, which the initializers below rule out unless an array is reassigned.
	 */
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
	int nAudioAlarmSensitivity;
	
	/**
	 * Sized to fill the gap between the end of the last int field (byte 48) and the audio byte at
	 * 140; the constructor never fills it.
	 */
	byte[] reserve2 = new byte[92];// 保留
	
	byte[] byt_bmdenable = new byte[4];
	byte[] byt_nmdsensitivity = new byte[4];
	
	byte[] byt_inputalarm = new byte[4];
	byte[] byt_inputalarmmode = new byte[4];
	
	byte[] byt_iolinkagewhenalarm = new byte[4];
	
	byte[] byt_reservel = new byte[4];
	
	byte[] byt_npresetbitwhenalarm = new byte[4];
	byte[] byt_mailwhenalarm = new byte[4];
	byte[] byt_snapshottosdwhenalarm = new byte[4];
	byte[] byt_recordtosdwhenalarm = new byte[4];
	byte[] byt_snapshottoftpwhenalarm = new byte[4];
	byte[] byt_recordtoftpwhenalarm = new byte[4];
	
	/**
	 * One byte, unlike the others, because the reply stores audio sensitivity as a single byte at
	 * offset 140.
	 */
	byte[] byt_nAudioAlarmSensitivity = new byte[1];
	
	
	/**
	 * Requires data of at least 141 bytes; a shorter array makes System.arraycopy throw
	 * IndexOutOfBoundsException by the last copy at offset 140. The arrays hold copies, so later
	 * changes to data do not affect the getters.
	 */
	public MSG_GET_ALARM_INFO_RESP(byte[] data) {
		System.arraycopy(data, 0, byt_bmdenable, 0, byt_bmdenable.length);
		System.arraycopy(data, 4, byt_nmdsensitivity, 0, byt_nmdsensitivity.length);
		System.arraycopy(data, 8, byt_inputalarm, 0, byt_inputalarm.length);
		System.arraycopy(data, 12, byt_inputalarmmode, 0, byt_inputalarmmode.length);
		System.arraycopy(data, 16, byt_iolinkagewhenalarm, 0, byt_iolinkagewhenalarm.length);
		
		// Offsets 20 to 23 are skipped, so byt_reservel stays all zeros.
		System.arraycopy(data, 24, byt_npresetbitwhenalarm, 0, byt_npresetbitwhenalarm.length);
		System.arraycopy(data, 28, byt_mailwhenalarm, 0, byt_mailwhenalarm.length);
		System.arraycopy(data, 32, byt_snapshottosdwhenalarm, 0, byt_snapshottosdwhenalarm.length);
		System.arraycopy(data, 36, byt_recordtosdwhenalarm, 0, byt_recordtosdwhenalarm.length);
		System.arraycopy(data, 40, byt_snapshottoftpwhenalarm, 0, byt_snapshottoftpwhenalarm.length);
		System.arraycopy(data, 44, byt_recordtoftpwhenalarm, 0, byt_recordtoftpwhenalarm.length);
		
		System.arraycopy(data, 140, byt_nAudioAlarmSensitivity, 0, byt_nAudioAlarmSensitivity.length);
	}
	
	/**
	 * Decodes the single byte copied from offset 140; with the initialized arrays the null branch
	 * does not run, so the stored field is not consulted.
	 */
	public int getnAudioAlarmSensitivity() {
		if (byt_nAudioAlarmSensitivity == null) nAudioAlarmSensitivity = 0;
		else return Convert.byteArrayToInt_Little(byt_nAudioAlarmSensitivity);
		return nAudioAlarmSensitivity;
	}
	
	public void setnAudioAlarmSensitivity(int nAudioAlarmSensitivity) {
		this.nAudioAlarmSensitivity = nAudioAlarmSensitivity;
	}
	
	/**
	 * The null branch sets the field to zero and returns it; otherwise the 4 bytes copied from
	 * offsets 0-3 are decoded afresh on each call.
	 */
	public int getbMDEnable() {
		if (byt_bmdenable == null) bMDEnable = 0;
		else return Convert.byteArrayToInt_Little(byt_bmdenable);
		return bMDEnable;
	}

	/**
	 * Only updates the int field; getbMDEnable keeps returning the parsed bytes while
	 * byt_bmdenable is non-null.
	 */
	public void setbMDEnable(int bMDEnable) {
		this.bMDEnable = bMDEnable;
	}

	public int getnMDSensitivity() {
		if (byt_nmdsensitivity == null) nMDSensitivity = 0;
		else return Convert.byteArrayToInt_Little(byt_nmdsensitivity);
		return nMDSensitivity;
	}

	public void setnMDSensitivity(int nMDSensitivity) {
		this.nMDSensitivity = nMDSensitivity;
	}

	public int getbInputAlarm() {
		if (byt_inputalarm == null) bInputAlarm = 0;
		else return Convert.byteArrayToInt_Little(byt_inputalarm);
		return bInputAlarm;
	}

	public void setbInputAlarm(int bInputAlarm) {
		this.bInputAlarm = bInputAlarm;
	}

	public int getnInputAlarmMode() {
		if (byt_inputalarmmode == null) nInputAlarmMode = 0;
		else return Convert.byteArrayToInt_Little(byt_inputalarmmode);
		return nInputAlarmMode;
	}

	public void setnInputAlarmMode(int nInputAlarmMode) {
		this.nInputAlarmMode = nInputAlarmMode;
	}

	public int getbIOLinkageWhenAlarm() {
		if (byt_iolinkagewhenalarm == null) bIOLinkageWhenAlarm = 0;
		else return Convert.byteArrayToInt_Little(byt_iolinkagewhenalarm);
		return bIOLinkageWhenAlarm;
	}

	public void setbIOLinkageWhenAlarm(int bIOLinkageWhenAlarm) {
		this.bIOLinkageWhenAlarm = bIOLinkageWhenAlarm;
	}

	public int getnPresetbitWhenAlarm() {
		if (byt_npresetbitwhenalarm == null) nPresetbitWhenAlarm = 0;
		else return Convert.byteArrayToInt_Little(byt_npresetbitwhenalarm);
		return nPresetbitWhenAlarm;
	}

	public void setnPresetbitWhenAlarm(int nPresetbitWhenAlarm) {
		this.nPresetbitWhenAlarm = nPresetbitWhenAlarm;
	}

	public int getbMailWhenAlarm() {
		if (byt_mailwhenalarm == null) bMailWhenAlarm = 0;
		else return Convert.byteArrayToInt_Little(byt_mailwhenalarm);
		return bMailWhenAlarm;
	}

	public void setbMailWhenAlarm(int bMailWhenAlarm) {
		this.bMailWhenAlarm = bMailWhenAlarm;
	}

	/**
	 * Unlike the getters above, the null branch returns the field as last set rather than forcing
	 * zero.
	 */
	public int getbSnapshotToSDWhenAlarm() {
		if (byt_snapshottosdwhenalarm == null) return bSnapshotToSDWhenAlarm;
		else return Convert.byteArrayToInt_Little(byt_snapshottosdwhenalarm);
	}

	public void setbSnapshotToSDWhenAlarm(int bSnapshotToSDWhenAlarm) {
		this.bSnapshotToSDWhenAlarm = bSnapshotToSDWhenAlarm;
	}

	public int getbRecordToSDWhenAlarm() {
		if (byt_recordtosdwhenalarm == null) return bRecordToSDWhenAlarm;
		else return Convert.byteArrayToInt_Little(byt_recordtosdwhenalarm);
	}

	public void setbRecordToSDWhenAlarm(int bRecordToSDWhenAlarm) {
		this.bRecordToSDWhenAlarm = bRecordToSDWhenAlarm;
	}

	public int getbSnapshotToFTPWhenAlarm() {
		if (byt_snapshottoftpwhenalarm == null) return bSnapshotToFTPWhenAlarm;
		else return Convert.byteArrayToInt_Little(byt_snapshottoftpwhenalarm);
	}

	public void setbSnapshotToFTPWhenAlarm(int bSnapshotToFTPWhenAlarm) {
		this.bSnapshotToFTPWhenAlarm = bSnapshotToFTPWhenAlarm;
	}

	public int getbRecordToFTPWhenAlarm() {
		if (byt_recordtoftpwhenalarm == null) return bRecordToFTPWhenAlarm;
		else return Convert.byteArrayToInt_Little(byt_recordtoftpwhenalarm);
	}

	public void setbRecordToFTPWhenAlarm(int bRecordToFTPWhenAlarm) {
		this.bRecordToFTPWhenAlarm = bRecordToFTPWhenAlarm;
	}
	
}
