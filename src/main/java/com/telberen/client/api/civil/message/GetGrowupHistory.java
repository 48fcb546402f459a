/*
 * Requests civil.message.GetGrowupHistory for one device channel: build serializes deviceId and
 * channelId from data and calls buildCivilApi, and the Response from createResponse parses the
 * reply into per-date snap summaries and video entries.
 */
package com.telberen.client.api.civil.message;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.CivilApiRequest;
import com.telberen.client.CivilApiResponse;
import com.telberen.client.TelberenResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GetGrowupHistory extends CivilApiRequest {

	public static class RequestData {
		public String deviceId;
		public String channelId;
	}

	public static class ResponseData {
		public static class SnapsElement {
			public String date;
			public int count;
			public String thumb;
		}
		/**
		 * Gson builds ResponseData through its no-argument constructor, so a reply without a snaps
		 * key keeps this empty list rather than null.
		 */
		public List<SnapsElement> snaps = new ArrayList<SnapsElement>();
		public static class VideosElement {
			public String date;
			public long recordId;
			public String thumb;
		}
		/**
		 * Likewise an absent videos key leaves this list empty.
		 */
		public List<VideosElement> videos = new ArrayList<VideosElement>();
	}

	public static class Response extends CivilApiResponse {
		public ResponseData data;
		
		public Response() { }

		@Override
		public void parseData(JSONObject json) {
			Gson gson = new Gson();
			try {
				data = gson.fromJson(json.toString(), GetGrowupHistory.ResponseData.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			}
		}
	}
	
	public GetGrowupHistory() { }

	public GetGrowupHistory.RequestData data = new GetGrowupHistory.RequestData();

	@Override
	public boolean build() {
		Gson g = new Gson();
		return buildCivilApi("civil.message.GetGrowupHistory", g.toJson(data));
	}

	@Override
	public TelberenResponse createResponse() {
		return new GetGrowupHistory.Response();
	}
}
