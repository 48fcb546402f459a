/*
 * Shows a camera-choice screen with two text entries and a back image, all handled by one click
 * handler. The L entry opens dahuaLoginActivity. The E entry does nothing on Android 3.0
 * (HONEYCOMB) or newer, and on older systems it shows a toast asking for an upgrade. The back
 * image finishes the activity.
 */
package com.example.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvara.camera.dahuaLoginActivity;
import com.bridator.home.R;

public class CameraSelectActivity extends Activity implements OnClickListener{
	private TextView tL;
	private TextView tE;
	private ImageView iBack;
	@Override
	protected void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because Android rejects window
		// features once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cameraselect);
		tL= (TextView) findViewById(R.id.textView_cameraselect_L);
		tE= (TextView) findViewById(R.id.textView_cameraselect_E);
		iBack= (ImageView) findViewById(R.id.cameraselect_back);
		tL.setOnClickListener(this);
		tE.setOnClickListener(this);
		iBack.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textView_cameraselect_L:
			Intent i = new Intent(CameraSelectActivity.this,
					dahuaLoginActivity.class);// 切换Activity
			startActivity(i);
			break;
		case R.id.textView_cameraselect_E:
			// On API 11 or higher this case breaks straight away with no action, so the toast
			// below shows only on older systems.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				break;
			}else{
				Toast.makeText(CameraSelectActivity.this,"ANDROID系统版本过低,请将系统升级为3.0以上", Toast.LENGTH_SHORT).show();
			}
			break;
		// Finishing pops this screen and returns to whichever activity started it.
		case R.id.cameraselect_back:
			CameraSelectActivity.this.finish();
			break;
		}
		
	}

}
