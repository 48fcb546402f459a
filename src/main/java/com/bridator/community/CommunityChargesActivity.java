/*
 * Displays the charges layout as a fixed screen; onCreate only sets the content view and keeps no
 * state.
 */
package com.bridator.community;

import android.app.Activity;
import android.os.Bundle;

import com.bridator.home.R;

public class CommunityChargesActivity extends Activity{
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_charges);
	}
}
