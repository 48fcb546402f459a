/*
 * Sends civil.share.PublicGrowupVideo with the recordId from data: build turns it into JSON via
 * Gson and returns buildCivilApi's result, and createResponse yields a Response that parses
 * pageUrl out of the reply.
 */
package com.telberen.client.api.civil.share;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.CivilApiRequest;
import com.telberen.client.CivilApiResponse;
import com.telberen.client.TelberenResponse;

import org.json.JSONObject;

public class PublicGrowupVideo extends CivilApiRequest {

	public static class RequestData {
		/**
		 * Primitive long, so an unset id is sent as 0 rather than left out.
		 */
		public long recordId;
	}

	public static class ResponseData {
		/**
		 * Null when the reply has no pageUrl key.
		 */
		public String pageUrl;
	}

	public static class Response extends CivilApiResponse {
		public ResponseData data;
		
		public Response() { }

		@Override
		public void parseData(JSONObject json) {
			Gson gson = new Gson();
			try {
				data = gson.fromJson(json.toString(), PublicGrowupVideo.ResponseData.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			}
		}
	}
	
	public PublicGrowupVideo() { }

	public PublicGrowupVideo.RequestData data = new PublicGrowupVideo.RequestData();

	@Override
	public boolean build() {
		Gson g = new Gson();
		return buildCivilApi("civil.share.PublicGrowupVideo", g.toJson(data));
	}

	@Override
	public TelberenResponse createResponse() {
		return new PublicGrowupVideo.Response();
	}
}
