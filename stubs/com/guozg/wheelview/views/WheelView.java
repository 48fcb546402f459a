/*
 * STAND-IN for the wheel-picker widget library (com.guozg.wheelview), which has no artifact to fetch:
 * a vertical picker that shows the current item between its neighbours; dragging up or down by a
 * row's height moves the current item, and the change listeners are told.
 */
package com.guozg.wheelview.views;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class WheelView extends View {

	private static final int VISIBLE = 5;
	private ArrayWheelAdapter<?> adapter;
	private int currentItem;
	private final List<OnWheelChangedListener> listeners = new ArrayList<OnWheelChangedListener>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastY;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	public void setAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		currentItem = 0;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(listeners)) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		listeners.add(listener);
	}

	private float rowHeight() {
		return paint.getTextSize() * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = resolveSize((int) (rowHeight() * VISIBLE), heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) {
			return;
		}
		float row = rowHeight();
		float middle = getHeight() / 2f;
		for (int i = -VISIBLE / 2; i <= VISIBLE / 2; i++) {
			String item = adapter.getItem(currentItem + i);
			if (item != null) {
				paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
				canvas.drawText(item, getWidth() / 2f, middle + i * row + paint.getTextSize() / 3, paint);
			}
		}
	}

	/**
	 * Each row's height of drag moves the current item one step, and lifting the finger does
	 * nothing more in this stub, unlike the usual wheel pickers with this API, which keep
	 * scrolling after a fling and then settle on the nearest item.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			int rows = (int) ((lastY - event.getY()) / rowHeight());
			if (rows != 0) {
				lastY -= rows * rowHeight();
				setCurrentItem(currentItem + rows);
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
