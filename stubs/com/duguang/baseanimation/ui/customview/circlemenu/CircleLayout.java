/*
 * STAND-IN for the circle-menu widget (no artifact can be had): lays its children evenly on a circle,
 * the first at the top going clockwise. With an item listener set it takes the taps itself, as a circle
 * menu does, and reports the visible child under the finger (its index and CircleImageView name),
 * whether or not that child is clickable; without one, taps reach the children.
 */
package com.duguang.baseanimation.ui.customview.circlemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class CircleLayout extends ViewGroup {

	public interface OnItemClickListener {
		void onItemClick(View view, int position, long id, String name);
	}

	private OnItemClickListener listener;

	public CircleLayout(Context context) {
		super(context);
	}

	public CircleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return listener != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (listener == null) {
			return super.onTouchEvent(event);
		}
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			for (int i = getChildCount() - 1; i >= 0; i--) {
				View v = getChildAt(i);
				if (v.getVisibility() == VISIBLE && event.getX() >= v.getLeft() && event.getX() < v.getRight()
						&& event.getY() >= v.getTop() && event.getY() < v.getBottom()) {
					String name = v instanceof CircleImageView ? ((CircleImageView) v).getName() : "";
					listener.onItemClick(v, i, v.getId(), name);
					break;
				}
			}
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		int cx = (r - l) / 2, cy = (b - t) / 2;
		int largest = 0;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			largest = Math.max(largest, Math.max(child.getMeasuredWidth(), child.getMeasuredHeight()));
		}
		int radius = Math.max(0, Math.min(cx, cy) - largest / 2);
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			double angle = 2 * Math.PI * i / count - Math.PI / 2;
			int x = cx + (int) (radius * Math.cos(angle)) - child.getMeasuredWidth() / 2;
			int y = cy + (int) (radius * Math.sin(angle)) - child.getMeasuredHeight() / 2;
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
		}
	}
}
