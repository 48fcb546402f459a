/*
 * STAND-IN for the camera-cloud client SDK's request that lists the Wi-Fi networks a camera sees (see
 * com.telberen.client.TelberenClient), in the form of the SDK's other request classes.
 */
package com.telberen.client.api.dms.base;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.CivilApiRequest;
import com.telberen.client.CivilApiResponse;
import com.telberen.client.TelberenResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GetWifiStatus extends CivilApiRequest {

	public static class RequestData {
		public String deviceId;
	}

	public static class ResponseData {
		/** One network: Auth "OPEN" needs no password, Intensity 0 to 5, LinkStatus 1 when connected. */
		public static class WLanStructElement {
			public String Auth;
			public String BSSID;
			public String SSID;
			public int Intensity;
			public int LinkStatus;
		}
		public List<WLanStructElement> wLan = new ArrayList<WLanStructElement>();
	}

	public static class Response extends CivilApiResponse {
		public ResponseData data;

		@Override
		public void parseData(JSONObject json) {
			try {
				data = new Gson().fromJson(json.toString(), GetWifiStatus.ResponseData.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			}
		}
	}

	public GetWifiStatus.RequestData data = new GetWifiStatus.RequestData();

	@Override
	public boolean build() {
		return buildCivilApi("dms.base.GetWifiStatus", new Gson().toJson(data));
	}

	@Override
	public TelberenResponse createResponse() {
		return new GetWifiStatus.Response();
	}
}
