/*
 * Sends civil.share.PublicUserRecord for the userRecordId in data: build serializes it with Gson
 * into buildCivilApi, and the Response from createResponse reads token and pageUrl from the reply.
 */
package com.telberen.client.api.civil.share;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.CivilApiRequest;
import com.telberen.client.CivilApiResponse;
import com.telberen.client.TelberenResponse;

import org.json.JSONObject;

public class PublicUserRecord extends CivilApiRequest {

	public static class RequestData {
		/**
		 * A long, matching the userRecordId fields in SaveUserRecord.ResponseData and in
		 * GetUserRecordList's entries.
		 */
		public long userRecordId;
	}

	public static class ResponseData {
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
				// A new Gson is made on each call; a parse failure prints the trace and leaves
				// data null.
				data = gson.fromJson(json.toString(), PublicUserRecord.ResponseData.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			}
		}
	}
	
	public PublicUserRecord() { }

	public PublicUserRecord.RequestData data = new PublicUserRecord.RequestData();

	@Override
	public boolean build() {
		Gson g = new Gson();
		return buildCivilApi("civil.share.PublicUserRecord", g.toJson(data));
	}

	@Override
	public TelberenResponse createResponse() {
		return new PublicUserRecord.Response();
	}
}
