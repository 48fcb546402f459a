/*
 * Fetches civil.share.GetUserRecordList: build serializes the userRecordId and count in data and
 * passes them to buildCivilApi, and the Response from createResponse maps the reply's userRecords
 * array onto UserRecordsElement entries.
 */
package com.telberen.client.api.civil.share;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.CivilApiRequest;
import com.telberen.client.CivilApiResponse;
import com.telberen.client.TelberenResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GetUserRecordList extends CivilApiRequest {

	public static class RequestData {
		/**
		 * Both fields are primitives, so unset values go out as 0, giving
		 * {"userRecordId":0,"count":0}.
		 */
		public long userRecordId;
		public int count;
	}

	public static class ResponseData {
		public static class UserRecordsElement {
			public long userRecordId;
			public String coverUrl;
			public String pageUrl;
			public String username;
			/**
			 * An int: a reply value above 2147483647 makes Gson throw, parseData catches it and
			 * data stays null.
			 */
			public int time;
		}
		/**
		 * Empty rather than null if the reply has no userRecords key.
		 */
		public List<UserRecordsElement> userRecords = new ArrayList<UserRecordsElement>();
	}

	public static class Response extends CivilApiResponse {
		public ResponseData data;
		
		public Response() { }

		@Override
		public void parseData(JSONObject json) {
			Gson gson = new Gson();
			try {
				data = gson.fromJson(json.toString(), GetUserRecordList.ResponseData.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			}
		}
	}
	
	public GetUserRecordList() { }

	public GetUserRecordList.RequestData data = new GetUserRecordList.RequestData();

	@Override
	public boolean build() {
		Gson g = new Gson();
		return buildCivilApi("civil.share.GetUserRecordList", g.toJson(data));
	}

	@Override
	public TelberenResponse createResponse() {
		return new GetUserRecordList.Response();
	}
}
