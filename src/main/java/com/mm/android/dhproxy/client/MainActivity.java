package com.mm.android.dhproxy.client;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.bridator.home.R;

/**
 * Sets a fixed layout and inflates an options menu. Returning true lets that menu be shown.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abc_action_bar_decor);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

}
