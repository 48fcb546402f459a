package com.welnomex.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * 放随进度移动的文字的容器：子 View 的位置由调用者用 layout(l, t, r, b) 给定，这里不再摆放
 */
public class TextMoveLayout extends ViewGroup {

	public TextMoveLayout(Context context) {
		super(context);
	}

	public TextMoveLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextMoveLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}
}
