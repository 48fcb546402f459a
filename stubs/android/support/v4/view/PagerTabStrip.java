/*
 * STAND-IN for the support library's PagerTabStrip, which the served support-v4 r7 jar lacks: the
 * r7 PagerTitleStrip (titles of the previous, current and next page) with an indicator line of the
 * given colour under the current title and, optionally, a thin line under the whole strip.
 */
package android.support.v4.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

public class PagerTabStrip extends PagerTitleStrip {
	private final Paint paint = new Paint();
	private int indicatorColor = 0xff33b5e5;
	private boolean drawFullUnderline = true;

	public PagerTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public void setTabIndicatorColor(int color) {
		indicatorColor = color;
		invalidate();
	}

	public void setDrawFullUnderline(boolean drawFull) {
		drawFullUnderline = drawFull;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int bottom = getHeight();
		float density = getResources().getDisplayMetrics().density;
		paint.setColor(indicatorColor);
		if (getChildCount() > 1) {
			// the r7 strip's children are the previous, current and next titles
			android.view.View current = getChildAt(1);
			canvas.drawRect(current.getLeft(), bottom - 3 * density, current.getRight(), bottom, paint);
		}
		if (drawFullUnderline) {
			canvas.drawRect(0, bottom - density, getWidth(), bottom, paint);
		}
	}
}
