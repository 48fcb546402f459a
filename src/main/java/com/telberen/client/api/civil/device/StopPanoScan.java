/*
 * Sends the civil.device.StopPanoScan call: the caller fills the public data field with a device
 * id, build serializes it with Gson and hands the text to buildCivilApi, and createResponse
 * supplies a Response whose parseData maps the reply JSON onto ResponseData.
 */
package com.telberen.client.api.civil.device;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.CivilApiRequest;
import com.telberen.client.CivilApiResponse;
import com.telberen.client.TelberenResponse;

import org.json.JSONObject;

public class StopPanoScan extends CivilApiRequest {

	public static class RequestData {
		/**
		 * Left null, Gson omits it, so build sends the empty object {}.
		 */
		public String deviceId;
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
				data = gson.fromJson(json.toString(), StopPanoScan.ResponseData.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			}
		}
	}
	
	public StopPanoScan() { }

	public StopPanoScan.RequestData data = new StopPanoScan.RequestData();

	@Override
	public boolean build() {
		Gson g = new Gson();
		return buildCivilApi("civil.device.StopPanoScan", g.toJson(data));
	}

	@Override
	public TelberenResponse createResponse() {
		return new StopPanoScan.Response();
	}
}
