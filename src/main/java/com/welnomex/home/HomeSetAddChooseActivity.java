/*
 * Shows a menu of ways to add something. Tapping the scanner row opens HomeSetAddActivity with a
 * "device" extra, tapping the infrared-control row opens HomeSetAddRedActivity, and the back icon
 * closes this screen. Each tappable view is routed to the one onClick handler, which picks the
 * action by view id.
 */
package com.welnomex.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridator.home.R;

public class HomeSetAddChooseActivity extends Activity implements OnClickListener {
	private LinearLayout lScan, lAddRed, lAddSafe;
	private ImageView iBack;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, because the platform
		// rejects window feature requests once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_homesetaddchoose);
		lScan = (LinearLayout) findViewById(R.id.linearlayout_homesetaddscanner);
		lAddRed = (LinearLayout) findViewById(R.id.linearlayout_homesetaddredcontrol);
		iBack = (ImageView) findViewById(R.id.homesetaddchoose_back);
		lScan.setOnClickListener(this);
		iBack.setOnClickListener(this);
		lAddRed.setOnClickListener(this);

	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.linearlayout_homesetaddscanner:
			final Intent intent = new Intent(HomeSetAddChooseActivity.this,
					HomeSetAddActivity.class);
			intent.putExtra("device", "device");
			startActivity(intent);
			break;

		case R.id.homesetaddchoose_back:
			finish();
			break;
		case R.id.linearlayout_homesetaddredcontrol:
			final Intent intent1 = new Intent(HomeSetAddChooseActivity.this,
					HomeSetAddRedActivity.class);
			startActivity(intent1);
		default:
			break;
		}

	}
}
