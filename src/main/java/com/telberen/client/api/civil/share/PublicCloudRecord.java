/*
 * Sends civil.share.PublicCloudRecord for one recordId: build serializes data through Gson into
 * buildCivilApi, and createResponse returns a Response whose parseData reads token and pageUrl
 * from the reply.
 */
package com.telberen.client.api.civil.share;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.CivilApiRequest;
import com.telberen.client.CivilApiResponse;
import com.telberen.client.TelberenResponse;

import org.json.JSONObject;

public class PublicCloudRecord extends CivilApiRequest {

	public static class RequestData {
		public long recordId;
	}

	public static class ResponseData {
		/**
		 * Either string is null when its key is missing from the reply.
		 */
		public String token;
		public String pageUrl;
	}

	public static class Response extends CivilApiResponse {
		public ResponseData data;
		
		public Response() { }

		@Override
		public void parseData(JSONObject json) {
			Gson gson = new Gson();
			try {
				data = gson.fromJson(json.toString(), PublicCloudRecord.ResponseData.class);
			} catch (JsonParseException e) {
				// A reply that fails to parse is only printed, so callers must check data for
				// null.
				e.printStackTrace();
			}
		}
	}
	
	public PublicCloudRecord() { }

	public PublicCloudRecord.RequestData data = new PublicCloudRecord.RequestData();

	@Override
	public boolean build() {
		Gson g = new Gson();
		return buildCivilApi("civil.share.PublicCloudRecord", g.toJson(data));
	}

	@Override
	public TelberenResponse createResponse() {
		return new PublicCloudRecord.Response();
	}
}
