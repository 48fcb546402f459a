/*
 * Shows the device repair layout without a title bar and opens the repair submit screen when its
 * submit button is tapped, passing no extras.
 */
package com.bridator.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.bridator.home.R;

public class CommunityDeviceRepairActivity extends Activity{
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView; calling it after the content is
		// set throws an AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_community_devicerepair);
		
		Button bSubmit = (Button) findViewById(R.id.button_community_devicerepair_submit);
		bSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CommunityDeviceRepairActivity.this, CommunityDeviceRepairSubmitActivity.class);
				startActivity(intent);
			}
		});
	}
}
