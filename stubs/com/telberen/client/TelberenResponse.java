/*
 * STAND-IN for the camera-cloud client SDK's reply base (see TelberenClient): the cloud's code (0 is
 * success), its message, and parseData, which reads the reply's data into the request's ResponseData.
 */
package com.telberen.client;

import org.json.JSONObject;

public abstract class TelberenResponse {

	public int code = -1;
	public String desc;

	public abstract void parseData(JSONObject json);
}
