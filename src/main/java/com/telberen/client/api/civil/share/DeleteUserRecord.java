/*
 * Sends civil.share.DeleteUserRecord for the userRecordId in data: build serializes it with Gson
 * and passes the text to buildCivilApi, returning that call's result, and createResponse gives a
 * Response that parses the reply into a ResponseData with one int, _nouse.
 */
package com.telberen.client.api.civil.share;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.CivilApiRequest;
import com.telberen.client.CivilApiResponse;
import com.telberen.client.TelberenResponse;

import org.json.JSONObject;

public class DeleteUserRecord extends CivilApiRequest {

	public static class RequestData {
		/**
		 * A long, so Gson writes it as a plain JSON number; left unset it goes out as 0.
		 */
		public long userRecordId;
	}

	public static class ResponseData {
		public int _nouse;
	}

	public static class Response extends CivilApiResponse {
		public ResponseData data;
		
		public Response() { }

		@Override
		public void parseData(JSONObject json) {
			Gson gson = new Gson();
			try {
				data = gson.fromJson(json.toString(), DeleteUserRecord.ResponseData.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			}
		}
	}
	
	public DeleteUserRecord() { }

	public DeleteUserRecord.RequestData data = new DeleteUserRecord.RequestData();

	@Override
	public boolean build() {
		Gson g = new Gson();
		return buildCivilApi("civil.share.DeleteUserRecord", g.toJson(data));
	}

	@Override
	public TelberenResponse createResponse() {
		return new DeleteUserRecord.Response();
	}
}
