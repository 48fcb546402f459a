/*
 * STAND-IN for the Baidu location SDK (com.baidu.location), which can't be had: positions come from
 * Android's LocationManager (see LocationClient).
 */
package com.baidu.location;

/** Receives each position the client finds. */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
