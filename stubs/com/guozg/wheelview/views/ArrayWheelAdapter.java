/*
 * STAND-IN (minimal, until issue 7's wheel widget lands) for the android-wheel ArrayWheelAdapter.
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
		return String.valueOf(items[index]);
	}
}
