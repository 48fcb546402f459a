/*
 * STAND-IN for the wheel-picker widget library (com.guozg.wheelview), which has no artifact to fetch:
 * the items a WheelView shows, from an array.
 */
package com.guozg.wheelview.views;

public class ArrayWheelAdapter<T> {

	private final T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public String getItem(int index) {
		return index >= 0 && index < items.length ? String.valueOf(items[index]) : null;
	}
}
