/*
 * STAND-IN for the camera-cloud client SDK's request that replaces a camera's alarm plan (see
 * com.telberen.client.TelberenClient), in the form of the SDK's other request classes.
 */
package com.telberen.client.api.civil.device;

import com.google.gson.Gson;
import com.telberen.client.CivilApiRequest;
import com.telberen.client.CivilApiResponse;
import com.telberen.client.TelberenResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SetAlarmPlanConfig extends CivilApiRequest {

	public static class RequestData {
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
		public String deviceId;
		public List<ChannelsElement> channels = new ArrayList<ChannelsElement>();
	}

	public static class Response extends CivilApiResponse {
		@Override
		public void parseData(JSONObject json) {
		}
	}

	public SetAlarmPlanConfig.RequestData data = new SetAlarmPlanConfig.RequestData();

	@Override
	public boolean build() {
		return buildCivilApi("civil.device.SetAlarmPlanConfig", new Gson().toJson(data));
	}

	@Override
	public TelberenResponse createResponse() {
		return new SetAlarmPlanConfig.Response();
	}
}
