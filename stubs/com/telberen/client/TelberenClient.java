/*
 * STAND-IN for the camera-cloud client SDK's TelberenClient (the cloud, host www.lechange.cn, commands
 * cameras and can't be had). It carries one call of a request class to the cloud's side and parses the
 * reply into the request's Response: request.build() makes the method and its JSON params, the cloud
 * answers the reply's data (JSON), and Response.parseData reads it. The cloud's side is handed in
 * (business.Business keeps the cameras in memory).
 */
package com.telberen.client;

import org.json.JSONObject;

public class TelberenClient {

	/** The cloud's side of a call: the reply's data for a method and its params, or a CloudError. */
	public interface Cloud {
		JSONObject answer(String method, JSONObject params) throws Exception;
	}

	/** The cloud refused a call; code is its error code. */
	public static class CloudError extends Exception {
		public final int code;

		public CloudError(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private final Cloud cloud;

	public TelberenClient(Cloud cloud) {
		this.cloud = cloud;
	}

	/** Sends one call; the response's code is 0 and its data parsed on success, else the cloud's code. */
	public TelberenResponse request(CivilApiRequest request) {
		TelberenResponse response = request.createResponse();
		if (!request.build()) {
			response.code = -1;
			return response;
		}
		try {
			JSONObject data = cloud.answer(request.method, new JSONObject(request.params));
			response.code = 0;
			response.parseData(data);
		} catch (CloudError e) {
			response.code = e.code;
			response.desc = e.getMessage();
		} catch (Exception e) {
			response.code = -1;
			response.desc = String.valueOf(e);
		}
		return response;
	}
}
