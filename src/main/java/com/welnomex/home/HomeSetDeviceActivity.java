/*
 * Presents a list of device categories and opens the same detail screen,
 * HomeSetDeviceLightActivity, for every one of them; only the label passed under the "type" extra
 * differs. onCreate inflates the layout and calls init, which looks up the twelve category rows
 * plus the back icon and registers this activity as their shared click listener. onClick then maps
 * the clicked view id either to its label or to closing the screen.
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

public class HomeSetDeviceActivity extends Activity implements OnClickListener {
	/**
	 * One row per device category. init assigns each of these fields before calling
	 * setOnClickListener on it, so a row missing from the layout would fail during that setup.
	 */
	private LinearLayout lLight, lWindow, lSocket, lRed, lBody, lSound, lMode,
			lAir, lGas, lWater, lWindowOpener, lGasCheck;
	private ImageView iBack;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_homesetdevice);
		// init depends on the layout already being inflated by setContentView. Called earlier,
		// every findViewById would return null and the listener setup would throw.
		init();
	}

	/**
	 * Lookup and listener registration happen in two separate passes. A new row needs a
	 * findViewById here, a setOnClickListener below and a matching case in onClick. Without the
	 * listener its taps are never delivered; without the case they fall to the default branch and
	 * do nothing.
	 */
	public void init() {
		iBack = (ImageView) findViewById(R.id.homesetdevice_back);
		lWindowOpener = (LinearLayout) findViewById(R.id.linearlayout_homesetdevicewindowopener);
		lAir = (LinearLayout) findViewById(R.id.linearlayout_homesetdeviceaircheck);
		lLight = (LinearLayout) findViewById(R.id.linearlayout_homesetdevicelight);
		lWindow = (LinearLayout) findViewById(R.id.linearlayout_homesetdevicewindow);
		lSocket = (LinearLayout) findViewById(R.id.linearlayout_homesetdevicesocket);
		lRed = (LinearLayout) findViewById(R.id.linearlayout_homesetdevicered);
		lBody = (LinearLayout) findViewById(R.id.linearlayout_homesetdevicebodyfeeling);
		lSound = (LinearLayout) findViewById(R.id.linearlayout_homesetdevicesoundwarn);
		lMode = (LinearLayout) findViewById(R.id.linearlayout_homesetdevicemodeboard);
		lGas = (LinearLayout) findViewById(R.id.linearlayout_homesetdevicegaswarm);
		lWater = (LinearLayout) findViewById(R.id.linearlayout_homesetdevicewaterwarm);
		lGasCheck = (LinearLayout) findViewById(R.id.linearlayout_homesetdevicegascheck);
		iBack.setOnClickListener(this);
		lLight.setOnClickListener(this);
		lWindow.setOnClickListener(this);
		lSocket.setOnClickListener(this);
		lRed.setOnClickListener(this);
		lBody.setOnClickListener(this);
		lSound.setOnClickListener(this);
		lAir.setOnClickListener(this);
		lMode.setOnClickListener(this);
		lGas.setOnClickListener(this);
		lWater.setOnClickListener(this);
		lGasCheck.setOnClickListener(this);
		lWindowOpener.setOnClickListener(this);

	}

	@Override
	public void onClick(final View v) {
		// Dispatch is by resource id, and the "type" label is the only thing that tells the
		// destination screen which category was chosen. For example, the light row sends "灯光",
		// while the row with id linearlayout_homesetdevicewaterwarm sends "水阀".
		switch (v.getId()) {
		case R.id.linearlayout_homesetdevicelight:
			final Intent in1 = new Intent(HomeSetDeviceActivity.this,
					HomeSetDeviceLightActivity.class);
			// A fresh Intent is built on each tap, so an extra set for one category never carries
			// over to another.
			in1.putExtra("type", "灯光");
			startActivity(in1);
			break;
		case R.id.linearlayout_homesetdevicewindow:
			final Intent in2 = new Intent(HomeSetDeviceActivity.this,
					HomeSetDeviceLightActivity.class);
			in2.putExtra("type", "窗帘");
			startActivity(in2);
			break;
		case R.id.linearlayout_homesetdevicesocket:
			final Intent in3 = new Intent(HomeSetDeviceActivity.this,
					HomeSetDeviceLightActivity.class);
			in3.putExtra("type", "智能插座");
			startActivity(in3);
			break;
		case R.id.linearlayout_homesetdevicered:
			final Intent in4 = new Intent(HomeSetDeviceActivity.this,
					HomeSetDeviceLightActivity.class);
			in4.putExtra("type", "红外转发器");
			startActivity(in4);
			break;
		case R.id.linearlayout_homesetdevicebodyfeeling:
			final Intent in5 = new Intent(HomeSetDeviceActivity.this,
					HomeSetDeviceLightActivity.class);
			in5.putExtra("type", "人体感应");
			startActivity(in5);
			break;
		case R.id.linearlayout_homesetdevicesoundwarn:
			final Intent in6 = new Intent(HomeSetDeviceActivity.this,
					HomeSetDeviceLightActivity.class);
			in6.putExtra("type", "声光报警");
			startActivity(in6);
			break;
		case R.id.linearlayout_homesetdevicemodeboard:
			final Intent in7 = new Intent(HomeSetDeviceActivity.this,
					HomeSetDeviceLightActivity.class);
			in7.putExtra("type", "情景面板");
			startActivity(in7);
			break;
		case R.id.linearlayout_homesetdeviceaircheck:
			final Intent in8 = new Intent(HomeSetDeviceActivity.this,
					HomeSetDeviceLightActivity.class);
			in8.putExtra("type", "空气质量监测");
			startActivity(in8);
			break;
		case R.id.linearlayout_homesetdevicegaswarm:
			final Intent in9 = new Intent(HomeSetDeviceActivity.this,
					HomeSetDeviceLightActivity.class);
			in9.putExtra("type", "燃气阀门");
			startActivity(in9);
			break;
		case R.id.linearlayout_homesetdevicegascheck:
			final Intent in11 = new Intent(HomeSetDeviceActivity.this,
					HomeSetDeviceLightActivity.class);
			in11.putExtra("type", "燃气探测");
			startActivity(in11);
			break;
		case R.id.linearlayout_homesetdevicewaterwarm:
			final Intent in10 = new Intent(HomeSetDeviceActivity.this,
					HomeSetDeviceLightActivity.class);
			in10.putExtra("type", "水阀");
			startActivity(in10);
			break;
		case R.id.linearlayout_homesetdevicewindowopener:
			final Intent in12 = new Intent(HomeSetDeviceActivity.this,
					HomeSetDeviceLightActivity.class);
			in12.putExtra("type", "开窗器");
			startActivity(in12);
			break;
		case R.id.homesetdevice_back:
			finish();
			break;
		default:
			break;
		}
	}
}
