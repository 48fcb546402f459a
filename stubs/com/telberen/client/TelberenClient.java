/*
 * STAND-IN for the camera-cloud client SDK's TelberenClient, which can't be had (the camera issue
 * completes the SDK stand-in).
 */
package com.telberen.client;

public class TelberenClient {
}
