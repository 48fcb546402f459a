package com.example.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧 A-Z 索引条：触摸某个字母时通知监听者，并在给定的 TextView 中显示该字母
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	public static final String[] b = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
			"P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	private OnTouchingLetterChangedListener listener;
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private TextView mTextDialog;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float single = getHeight() / (float) b.length;
		paint.setTextSize(Math.max(10, single * 0.7f));
		for (int i = 0; i < b.length; i++) {
			paint.setColor(i == choose ? Color.BLUE : Color.DKGRAY);
			canvas.drawText(b[i], (getWidth() - paint.measureText(b[i])) / 2, single * (i + 1) - single * 0.2f, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int c = (int) (event.getY() / getHeight() * b.length);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
		} else if (c != choose && c >= 0 && c < b.length) {
			choose = c;
			if (listener != null) {
				listener.onTouchingLetterChanged(b[c]);
			}
			if (mTextDialog != null) {
				mTextDialog.setText(b[c]);
				mTextDialog.setVisibility(View.VISIBLE);
			}
		}
		invalidate();
		return true;
	}
}
