/*
 * Drives civil API requests through a TelberenClient whose transport is a lambda that records
 * "method params" in calls and returns a fixed JSON reply. The tests check the method name each
 * request sends, that params carry the request's data fields, and how replies and cloud errors
 * turn into the response's code and data.
 */
package com.telberen.client.api.civil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.telberen.client.CivilApiRequest;
import com.telberen.client.TelberenClient;
import com.telberen.client.api.civil.device.StopPanoScan;
import com.telberen.client.api.civil.device.UpdatePublicLive;
import com.telberen.client.api.civil.message.GetGrowupHistory;
import com.telberen.client.api.civil.message.GetGrowupSnaps;
import com.telberen.client.api.civil.message.GetGrowupVideo;
import com.telberen.client.api.civil.message.SetMessageCallbackUrl;
import com.telberen.client.api.civil.share.DeleteUserRecord;
import com.telberen.client.api.civil.share.GetUserRecordList;
import com.telberen.client.api.civil.share.PublicCloudRecord;
import com.telberen.client.api.civil.share.PublicGrowupVideo;
import com.telberen.client.api.civil.share.PublicUserRecord;
import com.telberen.client.api.civil.share.SaveUserRecord;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CivilRequestTest {

	/**
	 * Cleared before a request whose call is read, so calls.get(0) is that request's call.
	 */
	private final List<String> calls = new ArrayList<String>();

	/** A client whose cloud notes each call's method and params and answers the given reply. */
	private TelberenClient answering(String reply) {
		// Method and params are joined by one space, so tests split on the first space to get each
		// back.
		return new TelberenClient((method, params) -> {
			calls.add(method + " " + params);
			return new JSONObject(reply);
		});
	}

	@Test
	public void eachRequestSendsItsMethodAndData() throws Exception {
		CivilApiRequest[] requests = { new StopPanoScan(), new UpdatePublicLive(), new GetGrowupHistory(),
				new GetGrowupSnaps(), new GetGrowupVideo(), new SetMessageCallbackUrl(), new DeleteUserRecord(),
				new GetUserRecordList(), new PublicCloudRecord(), new PublicGrowupVideo(), new PublicUserRecord(),
				new SaveUserRecord() };
		TelberenClient client = answering("{}");
		for (CivilApiRequest request : requests) {
			calls.clear();
			// An empty reply yields code 0.
			assertEquals(0, client.request(request).code);
			String pkg = request.getClass().getPackage().getName();
			// The method is "civil.", the last segment of the request's package, a dot and the
			// class name; StopPanoScan in its device package gives "civil.device.StopPanoScan".
			assertEquals("civil." + pkg.substring(pkg.lastIndexOf('.') + 1) + "." + request.getClass().getSimpleName(),
					calls.get(0).split(" ")[0]);
		}
		GetGrowupSnaps snaps = new GetGrowupSnaps();
		snaps.data.deviceId = "LC9";
		snaps.data.count = 20;
		calls.clear();
		client.request(snaps);
		assertEquals("civil.message.GetGrowupSnaps", calls.get(0).split(" ")[0]);
		JSONObject params = new JSONObject(calls.get(0).substring(calls.get(0).indexOf(' ') + 1));
		// snapId was never set and is sent as 0.
		assertEquals("LC9 20 0", params.optString("deviceId") + " " + params.optInt("count") + " " + params.optLong("snapId"));
	}

	@Test
	public void aReplyIsParsedIntoTheResponseData() {
		// org.json accepts the unquoted keys and single-quoted strings in this reply.
		GetUserRecordList.Response list = (GetUserRecordList.Response) answering(
				"{userRecords:[{userRecordId:8,pageUrl:'http://p/8',username:'ann',time:1765879200}]}")
				.request(new GetUserRecordList());
		assertEquals("8 http://p/8 ann 1765879200", list.data.userRecords.get(0).userRecordId + " "
				+ list.data.userRecords.get(0).pageUrl + " " + list.data.userRecords.get(0).username + " "
				+ list.data.userRecords.get(0).time);
		GetGrowupHistory.Response history = (GetGrowupHistory.Response) answering("{videos:[{recordId:5}]}")
				.request(new GetGrowupHistory());
		// A list missing from the reply comes back empty, not null.
		assertEquals(0, history.data.snaps.size());
		assertEquals(5, history.data.videos.get(0).recordId);
	}

	@Test
	public void aReplyThatDoesNotFitOrARefusalLeavesNoData() {
		// With a time of 1765879200000 the reply does not fit, and data is null as a whole rather
		// than partly filled.
		GetUserRecordList.Response millis = (GetUserRecordList.Response) answering(
				"{userRecords:[{time:1765879200000}]}").request(new GetUserRecordList());
		assertNull(millis.data);
		GetGrowupVideo.Response refused = (GetGrowupVideo.Response) new TelberenClient((method, params) -> {
			// A CloudError thrown by the transport becomes the response code, here 4, and leaves
			// data null.
			throw new TelberenClient.CloudError(4, "no such record");
		}).request(new GetGrowupVideo());
		assertEquals(4, refused.code);
		assertNull(refused.data);
	}
}
