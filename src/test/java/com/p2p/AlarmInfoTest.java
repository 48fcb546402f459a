/*
 * Encodes an alarm-info request and decodes the same bytes as a get response, checking that fields
 * survive the round trip.
 */
package com.p2p;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AlarmInfoTest {

	@Test
	public void aRequestEncodesTheStructThatAResponseDecodes() {
		byte[] bytes = new MSG_SET_ALARM_INFO_REQ().toBytes(1, 70, 1, 2, 0, 0x01020304, 1, 0, 1, 0, 1, (byte) 200);
		assertEquals(MSG_SET_ALARM_INFO_REQ.MY_LEN, bytes.length);
		// The preset mask 0x01020304 sits at bytes 24 to 27 in little-endian order, lowest byte
		// first.
		assertEquals("04 03 02 01", String.format("%02x %02x %02x %02x", bytes[24], bytes[25], bytes[26], bytes[27]));

		MSG_GET_ALARM_INFO_RESP resp = new MSG_GET_ALARM_INFO_RESP(bytes);
		assertEquals(1, resp.getbMDEnable());
		assertEquals(70, resp.getnMDSensitivity());
		assertEquals(2, resp.getnInputAlarmMode());
		assertEquals(0x01020304, resp.getnPresetbitWhenAlarm());
		assertEquals(1, resp.getbRecordToFTPWhenAlarm());
		// 200 passed as a byte reads back as 200, not -56, so the response treats that field as
		// unsigned.
		assertEquals(200, resp.getnAudioAlarmSensitivity());
	}
}
