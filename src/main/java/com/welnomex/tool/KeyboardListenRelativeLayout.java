package com.welnomex.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 可监听软键盘弹出/收起的 RelativeLayout（用作布局根）。
 */
public class KeyboardListenRelativeLayout extends RelativeLayout {

	public KeyboardListenRelativeLayout(Context context) {
		super(context);
	}

	public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
