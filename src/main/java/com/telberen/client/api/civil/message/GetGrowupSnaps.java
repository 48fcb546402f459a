/*
 * Queries civil.message.GetGrowupSnaps: the caller sets a time range, a snapId, a count and the
 * device and channel ids in data, build serializes them with Gson into buildCivilApi, and the
 * Response from createResponse parses the reply's snaps array into SnapsElement entries.
 */
package com.telberen.client.api.civil.message;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.CivilApiRequest;
import com.telberen.client.CivilApiResponse;
import com.telberen.client.TelberenResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GetGrowupSnaps extends CivilApiRequest {

	/**
	 * All four numeric fields are primitives, so any left unset go out as 0; only the two id
	 * strings are dropped when null.
	 */
	public static class RequestData {
		public long beginTime;
		public long endTime;
		public long snapId;
		public int count;
		public String deviceId;
		public String channelId;
	}

	public static class ResponseData {
		public static class SnapsElement {
			public long time;
			public long snapId;
			public String name;
			public String picurl;
			public String deviceId;
			public String channelId;
			public String thumbUrl;
			public String channelDeviceId;
			public String localDate;
		}
		/**
		 * Stays empty, not null, when the reply has no snaps key.
		 */
		public List<SnapsElement> snaps = new ArrayList<SnapsElement>();
	}

	public static class Response extends CivilApiResponse {
		public ResponseData data;
		
		public Response() { }

		@Override
		public void parseData(JSONObject json) {
			Gson gson = new Gson();
			try {
				// The reply is printed to text by org.json and reparsed by Gson; JSON keys not
				// named in SnapsElement are ignored.
				data = gson.fromJson(json.toString(), GetGrowupSnaps.ResponseData.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			}
		}
	}
	
	public GetGrowupSnaps() { }

	public GetGrowupSnaps.RequestData data = new GetGrowupSnaps.RequestData();

	@Override
	public boolean build() {
		Gson g = new Gson();
		return buildCivilApi("civil.message.GetGrowupSnaps", g.toJson(data));
	}

	@Override
	public TelberenResponse createResponse() {
		return new GetGrowupSnaps.Response();
	}
}
