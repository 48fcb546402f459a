/*
 * Shows the home settings menu and opens a sub-screen for each tapped row. onCreate gives the same
 * click listener to every id in ITEMS; onClick maps the view id to an Intent and starts it, while
 * the back view finishes instead.
 */
package com.welnomex.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.bridator.home.R;

/**
 * 家居设置: 主机管理, 设备管理, 添加设备, 情景模式, 设备联动, 安防记录.
 */
public class HomeSetActivity extends Activity implements OnClickListener {

	/**
	 * Each id here gets this activity as its listener, so a new row in the layout needs its id
	 * added here and a matching case in onClick.
	 */
	private static final int[] ITEMS = { R.id.homeset_back, R.id.linearlayout_homeset_host,
			R.id.linearlayout_homeset_device, R.id.linearlayout_homeset_add, R.id.linearlayout_homeset_mode,
			R.id.linearlayout_homeset_bodylinkage, R.id.linearlayout_homeset_airlinkage,
			R.id.linearlayout_homeset_gaslinkage, R.id.linearlayout_homeset_history };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_homeset);
		for (int id : ITEMS) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.homeset_back:
			finish();
			// Returns instead of breaking, so no Intent is started after finishing.
			return;
		case R.id.linearlayout_homeset_host:
			intent = new Intent(this, HomeSetHostActivity.class);
			break;
		case R.id.linearlayout_homeset_device:
			intent = new Intent(this, HomeSetDeviceActivity.class);
			break;
		case R.id.linearlayout_homeset_add:
			intent = new Intent(this, HomeSetAddChooseActivity.class);
			break;
		case R.id.linearlayout_homeset_mode:
			intent = new Intent(this, HomeSetModeActivity.class);
			break;
		case R.id.linearlayout_homeset_bodylinkage:
			// The three linkage rows open the same screen and are told apart only by the "type"
			// extra: "6", "8" or "13".
			intent = new Intent(this, DevLinkAgeActivity.class).putExtra("type", "6");
			break;
		case R.id.linearlayout_homeset_airlinkage:
			intent = new Intent(this, DevLinkAgeActivity.class).putExtra("type", "8");
			break;
		case R.id.linearlayout_homeset_gaslinkage:
			intent = new Intent(this, DevLinkAgeActivity.class).putExtra("type", "13");
			break;
		case R.id.linearlayout_homeset_history:
			intent = new Intent(this, HomeSafeHistoryActivity.class);
			break;
		}
		startActivity(intent);
	}
}
