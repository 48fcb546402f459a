/*
 * Shows the advice layout and opens the advice submit screen each time its submit button is
 * tapped.
 */
package com.bridator.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bridator.home.R;

public class CommunityAdviceActivity extends Activity{
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_advice);
		
		// The cast assumes the layout holds a Button under this id; if findViewById returns null,
		// the next line throws.
		Button bSubmit = (Button) findViewById(R.id.button_community_advice_submit);
		bSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The intent carries no extras, so the submit screen receives nothing from this
				// one.
				Intent intent = new Intent(CommunityAdviceActivity.this, CommunityAdviceSubmitActivity.class);
				startActivity(intent);
			}
		});
	}
}
