/*
 * STAND-IN for the camera-cloud client SDK's base of the civil API requests (see TelberenClient). A
 * request's build() hands its method and its params (the request data as JSON) to buildCivilApi.
 */
package com.telberen.client;

public abstract class CivilApiRequest {

	String method;
	String params;

	public abstract boolean build();

	public abstract TelberenResponse createResponse();

	/** Keeps the call's method and JSON params for TelberenClient; true when the call is built. */
	protected boolean buildCivilApi(String method, String jsonParams) {
		this.method = method;
		this.params = jsonParams;
		return method != null && jsonParams != null;
	}
}
