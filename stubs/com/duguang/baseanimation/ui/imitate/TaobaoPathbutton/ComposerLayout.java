/*
 * STAND-IN for the "Path"-style composer button of an animation demo collection (no artifact to fetch):
 * a hint button in one bottom corner; tapping it fans the item buttons out on a quarter circle of the
 * given radius (pixels) and tapping it again, or tapping an item, folds them back. Item buttons get the
 * view ids 100, 101, ... in the order of the images given.
 */
package com.duguang.baseanimation.ui.imitate.TaobaoPathbutton;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ComposerLayout extends RelativeLayout {

	public static final int LEFTBOTTOM = 1;
	public static final int RIGHTBOTTOM = 2;

	private final List<ImageButton> items = new ArrayList<ImageButton>();
	private ImageView hint;
	private int align, radius, duration;
	private boolean shown;

	public ComposerLayout(Context context) {
		super(context);
	}

	public ComposerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(int[] imgResId, int hintBgResId, int hintImgResId, int align, int radius, int duration) {
		this.align = align;
		this.radius = radius;
		this.duration = duration;
		removeAllViews();
		items.clear();
		for (int i = 0; i < imgResId.length; i++) {
			ImageButton item = new ImageButton(getContext());
			item.setId(100 + i);
			item.setImageResource(imgResId[i]);
			item.setBackgroundColor(0);
			item.setVisibility(View.GONE);
			addView(item, cornerParams());
			items.add(item);
		}
		hint = new ImageView(getContext());
		hint.setBackgroundResource(hintBgResId);
		hint.setImageResource(hintImgResId);
		hint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				show(!shown);
			}
		});
		addView(hint, cornerParams());
	}

	public void setButtonsOnClickListener(final OnClickListener listener) {
		for (ImageButton item : items) {
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					show(false);
					listener.onClick(v);
				}
			});
		}
	}

	private LayoutParams cornerParams() {
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_BOTTOM);
		params.addRule(align == RIGHTBOTTOM ? ALIGN_PARENT_RIGHT : ALIGN_PARENT_LEFT);
		return params;
	}

	private void show(boolean show) {
		shown = show;
		int n = items.size();
		for (int i = 0; i < n; i++) {
			ImageButton item = items.get(i);
			double angle = n > 1 ? Math.PI / 2 * i / (n - 1) : Math.PI / 4;
			float x = (float) (radius * Math.cos(angle)) * (align == RIGHTBOTTOM ? -1 : 1);
			float y = (float) -(radius * Math.sin(angle));
			item.setVisibility(View.VISIBLE);
			item.animate().cancel();
			if (show) {
				item.setTranslationX(0);
				item.setTranslationY(0);
				item.animate().translationX(x).translationY(y).setDuration(duration).start();
			} else {
				item.animate().translationX(0).translationY(0).setDuration(duration)
						.withEndAction(new Hide(item)).start();
			}
		}
	}

	private static class Hide implements Runnable {
		private final View view;

		Hide(View view) {
			this.view = view;
		}

		@Override
		public void run() {
			view.setVisibility(View.GONE);
		}
	}
}
