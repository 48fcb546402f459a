/*
 * Draws the image clipped to the largest circle that fits centred in the view.
 */
package com.welnomex.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：按控件内切圆裁剪显示图片
 */
public class CircularImage extends ImageView {

	/**
	 * Reused on every draw and reset each time, so onDraw allocates no new path.
	 */
	private final Path path = new Path();

	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		path.reset();
		// The radius is half the shorter side: a 200 by 120 view clips to a circle of radius 60
		// centred at (100, 60).
		path.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);
		// save and restore bracket the clip so it does not apply to later drawing on the same
		// canvas.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
