/*
 * Runs a spin-the-wheel screen: a tap on the pointer picks a random outcome from 1 to 6, plays the
 * matching rotation animation, and after a delay shows that outcome's prize text in a toast. The
 * click listener writes x and the handler later reads it. Clicks stay disabled from the tap until
 * the handler runs.
 */
package com.welnomex.livezone;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.bridator.home.R;

import java.util.Timer;
import java.util.TimerTask;

public class DazhuanpanActivity extends Activity {

	private FrameLayout frameLayout;
	private ImageView iPoint;
	/**
	 * Each is loaded once in getAnimation and picked by the value of x with the same number.
	 */
	private Animation spinAnimation1,spinAnimation2,spinAnimation3,spinAnimation4
	,spinAnimation5,spinAnimation6;
	/**
	 * Holds the latest outcome, 1 to 6. It is 0 before the first tap, and 0 matches no case in the
	 * handler.
	 */
	int x = 0 ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dazhuanpan);
		frameLayout = (FrameLayout)findViewById(R.id.framelayout_dazhuanpan);
		iPoint = (ImageView)findViewById(R.id.imageView_dazhuanpanpoint);
		// Loads the animations before the listener is attached, so a click never reaches the
		// switch before they are loaded.
		getAnimation();
		iPoint.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				iPoint.setClickable(false);
				 // Math.random() lies in [0,1), so the sum lies in [1,7) and the cast gives 1 to
				 // 6. For example, 1+0.73*6=5.38 becomes 5.
				 x = (int) (1 + Math.random()*(6-1+1));
				System.out.println(x);
			switch (x) {
				case 1:
					iPoint.startAnimation(spinAnimation1);
					// Keeps the pointer at its final angle after the spin ends instead of snapping
					// back.
					spinAnimation1.setFillAfter(true);
				break;
				case 2:
					iPoint.startAnimation(spinAnimation2);
					spinAnimation2.setFillAfter(true);
				break;
				case 3:
					iPoint.startAnimation(spinAnimation3);
					spinAnimation3.setFillAfter(true);
				break;
				case 4:
					iPoint.startAnimation(spinAnimation4);
					spinAnimation4.setFillAfter(true);
				break;
				case 5:
					iPoint.startAnimation(spinAnimation5);
					spinAnimation5.setFillAfter(true);
				break;
				case 6:
					iPoint.startAnimation(spinAnimation6);
					spinAnimation6.setFillAfter(true);
				break;
			}
			// show the result once the spin animation has had time to finish
			new Timer().schedule(new TimerTask() {
				
				@Override
				public void run() {
					// The timer runs on a background thread, so it posts a message rather than
					// touching views.
					handler.sendEmptyMessage(1);
				}
			}, 5500);
			}
		});
	}
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (msg.what ==1) {
					switch (x) {
					case 1:
						Toast.makeText(DazhuanpanActivity.this, "优秀奖", Toast.LENGTH_SHORT).show();
					break;
					case 2:
						Toast.makeText(DazhuanpanActivity.this, "三等奖", Toast.LENGTH_SHORT).show();
					break;
					case 3:
						Toast.makeText(DazhuanpanActivity.this, "一等奖", Toast.LENGTH_SHORT).show();
					break;
					case 4:
						Toast.makeText(DazhuanpanActivity.this, "谢谢参与", Toast.LENGTH_SHORT).show();
					break;
					case 5:
						Toast.makeText(DazhuanpanActivity.this, "二等奖", Toast.LENGTH_SHORT).show();
					break;
					case 6:
						Toast.makeText(DazhuanpanActivity.this, "欢迎再来", Toast.LENGTH_SHORT).show();
					break;
					}
				}
				// Runs for every message, which ends the click lock set in onClick.
				iPoint.setClickable(true);
		};
	};
	public void getAnimation() {
		spinAnimation1 = AnimationUtils.loadAnimation(this, R.anim.dazhuangpan1);
		spinAnimation2 = AnimationUtils.loadAnimation(this, R.anim.dazhuangpan2);
		spinAnimation3 = AnimationUtils.loadAnimation(this, R.anim.dazhuangpan3);
		spinAnimation4 = AnimationUtils.loadAnimation(this, R.anim.dazhuangpan4);
		spinAnimation5 = AnimationUtils.loadAnimation(this, R.anim.dazhuangpan5);
		spinAnimation6 = AnimationUtils.loadAnimation(this, R.anim.dazhuangpan6);
	}
}
