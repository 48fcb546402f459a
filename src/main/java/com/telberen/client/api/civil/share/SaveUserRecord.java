/*
 * Sends civil.share.SaveUserRecord with a filePath: build serializes data through Gson and passes
 * the JSON to buildCivilApi, and createResponse supplies a Response whose parseData reads back a
 * userRecordId.
 */
package com.telberen.client.api.civil.share;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.CivilApiRequest;
import com.telberen.client.CivilApiResponse;
import com.telberen.client.TelberenResponse;

import org.json.JSONObject;

public class SaveUserRecord extends CivilApiRequest {

	public static class RequestData {
		/**
		 * Null is dropped by Gson, so an unset path sends {}.
		 */
		public String filePath;
	}

	public static class ResponseData {
		/**
		 * Stays 0 when the reply omits the key or sends null for it.
		 */
		public long userRecordId;
	}

	public static class Response extends CivilApiResponse {
		public ResponseData data;
		
		public Response() { }

		@Override
		public void parseData(JSONObject json) {
			Gson gson = new Gson();
			try {
				data = gson.fromJson(json.toString(), SaveUserRecord.ResponseData.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			}
		}
	}
	
	public SaveUserRecord() { }

	public SaveUserRecord.RequestData data = new SaveUserRecord.RequestData();

	@Override
	public boolean build() {
		Gson g = new Gson();
		return buildCivilApi("civil.share.SaveUserRecord", g.toJson(data));
	}

	@Override
	public TelberenResponse createResponse() {
		return new SaveUserRecord.Response();
	}
}
