/*
 * STAND-IN for the wheel-picker widget library (com.guozg.wheelview), which has no artifact to fetch:
 * told when a WheelView's current item changes.
 */
package com.guozg.wheelview.views;

public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
