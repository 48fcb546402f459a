/*
 * STAND-IN for the circle-menu widget (no artifact can be had): lays its children evenly on a circle,
 * the first at the top going clockwise, and reports a tapped child's index and CircleImageView name.
 */
package com.duguang.baseanimation.ui.customview.circlemenu;

import android.content.Context;
import android.util.AttributeSet;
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
	public void addView(final View child, int index, LayoutParams params) {
		super.addView(child, index, params);
		child.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					String name = v instanceof CircleImageView ? ((CircleImageView) v).getName() : "";
					listener.onItemClick(v, indexOfChild(v), v.getId(), name);
				}
			}
		});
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
