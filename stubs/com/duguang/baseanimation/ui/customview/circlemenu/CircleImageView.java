/*
 * STAND-IN for the circle-menu widget's item (no artifact can be had): a LinearLayout that carries
 * the name its CircleLayout reports when the item is tapped.
 */
package com.duguang.baseanimation.ui.customview.circlemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CircleImageView extends LinearLayout {

	private String name = "";

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
