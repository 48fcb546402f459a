/*
 * Displays the advice submission layout, opened from the advice screen's submit button; onCreate
 * only sets the content view.
 */
package com.bridator.community;

import android.app.Activity;
import android.os.Bundle;

import com.bridator.home.R;

public class CommunityAdviceSubmitActivity extends Activity{
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_advicesubmit);
	}
}
