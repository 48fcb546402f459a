/*
 * Sends civil.message.SetMessageCallbackUrl with a callbackUrl and int status taken from data;
 * build serializes them via Gson into buildCivilApi, and createResponse returns a Response whose
 * parseData fills a ResponseData holding only _nouse.
 */
package com.telberen.client.api.civil.message;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.CivilApiRequest;
import com.telberen.client.CivilApiResponse;
import com.telberen.client.TelberenResponse;

import org.json.JSONObject;

public class SetMessageCallbackUrl extends CivilApiRequest {

	public static class RequestData {
		public String callbackUrl;
		/**
		 * Unset, it is sent as 0; a null callbackUrl is omitted from the JSON.
		 */
		public int status;
	}

	public static class ResponseData {
		/**
		 * Stays 0 when the reply lacks this key.
		 */
		public int _nouse;
	}

	public static class Response extends CivilApiResponse {
		public ResponseData data;
		
		public Response() { }

		@Override
		public void parseData(JSONObject json) {
			Gson gson = new Gson();
			try {
				data = gson.fromJson(json.toString(), SetMessageCallbackUrl.ResponseData.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			}
		}
	}
	
	public SetMessageCallbackUrl() { }

	public SetMessageCallbackUrl.RequestData data = new SetMessageCallbackUrl.RequestData();

	@Override
	public boolean build() {
		Gson g = new Gson();
		return buildCivilApi("civil.message.SetMessageCallbackUrl", g.toJson(data));
	}

	@Override
	public TelberenResponse createResponse() {
		return new SetMessageCallbackUrl.Response();
	}
}
