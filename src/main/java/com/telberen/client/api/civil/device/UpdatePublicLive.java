/*
 * Sends civil.device.UpdatePublicLive: build turns the token and publicExpire in data into JSON
 * and passes it to buildCivilApi, and the Response made by createResponse reads url and page back
 * from the reply.
 */
package com.telberen.client.api.civil.device;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.CivilApiRequest;
import com.telberen.client.CivilApiResponse;
import com.telberen.client.TelberenResponse;

import org.json.JSONObject;

public class UpdatePublicLive extends CivilApiRequest {

	public static class RequestData {
		public String token;
		/**
		 * An unset int is still written as 0, unlike a null token, which Gson leaves out.
		 */
		public int publicExpire;
	}

	public static class ResponseData {
		public String url;
		public String page;
	}

	public static class Response extends CivilApiResponse {
		public ResponseData data;
		
		public Response() { }

		@Override
		public void parseData(JSONObject json) {
			Gson gson = new Gson();
			try {
				data = gson.fromJson(json.toString(), UpdatePublicLive.ResponseData.class);
			} catch (JsonParseException e) {
				// On malformed JSON the stack trace is printed and data keeps its prior value,
				// which is null for a fresh Response.
				e.printStackTrace();
			}
		}
	}
	
	public UpdatePublicLive() { }

	public UpdatePublicLive.RequestData data = new UpdatePublicLive.RequestData();

	@Override
	public boolean build() {
		Gson g = new Gson();
		return buildCivilApi("civil.device.UpdatePublicLive", g.toJson(data));
	}

	@Override
	public TelberenResponse createResponse() {
		return new UpdatePublicLive.Response();
	}
}
