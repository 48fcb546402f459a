/*
 * Displays the neighbour submission layout, opened from the neighbour screen's submit image;
 * onCreate only sets the content view.
 */
package com.bridator.community;

import android.app.Activity;
import android.os.Bundle;

import com.bridator.home.R;

public class CommunityNeighbourSubmitActivity extends Activity{
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_neighboursubmit);
	}
}
