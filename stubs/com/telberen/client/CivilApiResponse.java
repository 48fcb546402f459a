/*
 * STAND-IN for the camera-cloud client SDK's reply to a civil API request (see TelberenResponse).
 */
package com.telberen.client;

public abstract class CivilApiResponse extends TelberenResponse {
}
