/*
 * STAND-IN for the camera-cloud client SDK's request that reads a camera's alarm plan (see
 * com.telberen.client.TelberenClient), in the form of the SDK's other request classes.
 */
package com.telberen.client.api.civil.device;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.CivilApiRequest;
import com.telberen.client.CivilApiResponse;
import com.telberen.client.TelberenResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GetAlarmPlanConfig extends CivilApiRequest {

	public static class RequestData {
		public String deviceId;
	}

	public static class ResponseData {
		public static class ChannelsElement {
			public static class RulesElement {
				public String period;
				public String beginTime;
				public String endTime;
				public boolean enable;
			}
			public String channelId;
			public List<RulesElement> rules = new ArrayList<RulesElement>();
		}
		public List<ChannelsElement> channels = new ArrayList<ChannelsElement>();
	}

	public static class Response extends CivilApiResponse {
		public ResponseData data;

		@Override
		public void parseData(JSONObject json) {
			try {
				data = new Gson().fromJson(json.toString(), GetAlarmPlanConfig.ResponseData.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			}
		}
	}

	public GetAlarmPlanConfig.RequestData data = new GetAlarmPlanConfig.RequestData();

	@Override
	public boolean build() {
		return buildCivilApi("civil.device.GetAlarmPlanConfig", new Gson().toJson(data));
	}

	@Override
	public TelberenResponse createResponse() {
		return new GetAlarmPlanConfig.Response();
	}
}
