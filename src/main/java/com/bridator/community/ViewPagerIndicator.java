package com.bridator.community;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 与 ViewPager 联动的标签指示器：每个标题一个标签，下方指示线随页面滑动，点击标签切换页面。
 */
public class ViewPagerIndicator extends LinearLayout {

	private final Paint paint = new Paint();
	private ViewPager viewPager;
	private float offset;

	public ViewPagerIndicator(Context context) {
		this(context, null);
	}

	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setWillNotDraw(false);
		paint.setColor(Color.rgb(0x00, 0xB0, 0xFF));
	}

	public void setTabItemTitles(List<String> titles) {
		removeAllViews();
		for (int i = 0; i < titles.size(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(titles.get(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, 20, 0, 20);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
				}
			});
			addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}

	public void setViewPager(ViewPager pager, int position) {
		viewPager = pager;
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				offset = position + positionOffset;
				invalidate();
			}

			@Override
			public void onPageSelected(int position) {
				highlight(position);
			}
		});
		pager.setCurrentItem(position);
		offset = position;
		highlight(position);
	}

	private void highlight(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			((TextView) getChildAt(i)).setTextColor(i == position ? paint.getColor() : Color.DKGRAY);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (getChildCount() > 0) {
			float w = getWidth() / (float) getChildCount();
			canvas.drawRect(offset * w, getHeight() - 6, (offset + 1) * w, getHeight(), paint);
		}
	}
}
