/*
 * STAND-IN (minimal, until issue 7's wheel widget lands) for the android-wheel WheelView: shows the
 * current item; a tap moves to the next one.
 */
package com.guozg.wheelview.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class WheelView extends TextView {

	private ArrayWheelAdapter<?> adapter;
	private int current;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurrentItem((current + 1) % adapter.getItemsCount());
			}
		});
	}

	public void setAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		setCurrentItem(0);
	}

	public int getCurrentItem() {
		return current;
	}

	public void setCurrentItem(int index) {
		current = index;
		setText(adapter.getItem(index));
	}
}
