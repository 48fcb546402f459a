/*
 * Asks civil.message.GetGrowupVideo for one recordId: build turns data into JSON such as
 * {"recordId":0} when unset and passes it to buildCivilApi, and the Response from createResponse
 * reads the url string from the reply.
 */
package com.telberen.client.api.civil.message;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.CivilApiRequest;
import com.telberen.client.CivilApiResponse;
import com.telberen.client.TelberenResponse;

import org.json.JSONObject;

public class GetGrowupVideo extends CivilApiRequest {

	public static class RequestData {
		public long recordId;
	}

	public static class ResponseData {
		/**
		 * Null when the reply carries no url key.
		 */
		public String url;
	}

	public static class Response extends CivilApiResponse {
		public ResponseData data;
		
		public Response() { }

		@Override
		public void parseData(JSONObject json) {
			Gson gson = new Gson();
			try {
				data = gson.fromJson(json.toString(), GetGrowupVideo.ResponseData.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			}
		}
	}
	
	public GetGrowupVideo() { }

	/**
	 * Filled by the caller before build, which serializes it at call time.
	 */
	public GetGrowupVideo.RequestData data = new GetGrowupVideo.RequestData();

	@Override
	public boolean build() {
		Gson g = new Gson();
		return buildCivilApi("civil.message.GetGrowupVideo", g.toJson(data));
	}

	@Override
	public TelberenResponse createResponse() {
		return new GetGrowupVideo.Response();
	}
}
