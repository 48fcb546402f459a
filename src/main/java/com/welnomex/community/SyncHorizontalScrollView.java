/*
 * Builds a horizontally scrolling row of text labels, one per title, each a fixed fraction of the
 * screen width, and keeps the highlighted label in step with a ViewPager. setSomeParam must be
 * called before performLabelClick, since it creates the label row that performLabelClick walks.
 * Tapping a label switches the pager page and then highlights that label and scrolls the row
 * toward it.
 */
package com.welnomex.community;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 新闻栏目标签条：一屏显示 count 个标签，点击标签切换 ViewPager 页面，当前标签高亮并滚动到可见处。
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {

	private LinearLayout labels;
	private ViewPager pager;
	private int labelWidth;

	public SyncHorizontalScrollView(Context context) {
		super(context);
	}

	public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** leftImage/rightImage：两端的翻页提示箭头，可为 null */
	public void setSomeParam(ViewPager pager, ImageView leftImage, ImageView rightImage,
			String[] titles, int count, Activity activity) {
		this.pager = pager;
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// With a 1080-pixel-wide screen and count 5, each label is 216 pixels wide; count must be
		// non-zero or this divides by zero.
		labelWidth = dm.widthPixels / count;
		// Clears any earlier row so a repeat call rebuilds the labels instead of adding a second
		// child, which HorizontalScrollView does not allow.
		removeAllViews();
		labels = new LinearLayout(activity);
		addView(labels);
		for (int i = 0; i < titles.length; i++) {
			final int position = i;
			TextView label = new TextView(activity);
			label.setText(titles[i]);
			label.setGravity(Gravity.CENTER);
			label.setPadding(0, 20, 0, 20);
			label.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SyncHorizontalScrollView.this.pager.setCurrentItem(position);
					performLabelClick(position);
				}
			});
			labels.addView(label, new LinearLayout.LayoutParams(labelWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		// Highlights the label for the pager's current page so the row matches the page on first
		// display.
		performLabelClick(pager.getCurrentItem());
	}

	/** 选中第 position 个标签：高亮并滚动到屏幕中部 */
	public void performLabelClick(int position) {
		for (int i = 0; i < labels.getChildCount(); i++) {
			TextView label = (TextView) labels.getChildAt(i);
			label.setTextColor(i == position ? Color.rgb(0x00, 0xB0, 0xFF) : Color.DKGRAY);
			label.setSelected(i == position);
		}
		// Scrolls so the selected label sits two label widths from the left edge: with labelWidth
		// 216, position 5 scrolls to 648, while positions 0 to 2 clamp to 0.
		smoothScrollTo(Math.max(0, (position - 2) * labelWidth), 0);
	}
}
