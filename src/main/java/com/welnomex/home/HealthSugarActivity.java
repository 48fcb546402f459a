/*
 * Shows the blood sugar screen without a title bar and lets its back image close the activity; it
 * holds no other state.
 */
package com.welnomex.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.bridator.home.R;

public class HealthSugarActivity extends Activity {
	private ImageView iBack;
	@Override
	protected void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_healthbloodsugar);
		iBack=(ImageView)findViewById(R.id.healthsugar_back);
		// Finishing returns to whichever screen started this one.
		iBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
