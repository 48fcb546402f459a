/*
 * Displays the device repair submission layout, opened from the repair screen's submit button;
 * onCreate only sets the content view.
 */
package com.bridator.community;

import android.app.Activity;
import android.os.Bundle;

import com.bridator.home.R;

public class CommunityDeviceRepairSubmitActivity extends Activity{
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_devicerepairsubmit);
	}
}
