/*
 * Clicks each entry of the HomeSetActivity menu in turn and checks which screen starts and what
 * "type" extra it carries.
 */
package com.welnomex.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bridator.home.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeSetActivityTest {

	@Test
	public void eachEntryOpensItsScreen() {
		HomeSetActivity menu = Robolectric.setupActivity(HomeSetActivity.class);
		int[] entries = { R.id.linearlayout_homeset_host, R.id.linearlayout_homeset_device, R.id.linearlayout_homeset_add,
				R.id.linearlayout_homeset_mode, R.id.linearlayout_homeset_bodylinkage, R.id.linearlayout_homeset_airlinkage,
				R.id.linearlayout_homeset_gaslinkage, R.id.linearlayout_homeset_history };
		// Each expected value is a short class name followed by the type extra, or "null" when
		// none is set. The three linkage entries open the same list with types "6", "8" and "13".
		String[] opened = { "HomeSetHostActivity null", "HomeSetDeviceActivity null", "HomeSetAddChooseActivity null",
				"HomeSetModeActivity null", "DevLinkAgeActivity 6", "DevLinkAgeActivity 8", "DevLinkAgeActivity 13",
				"HomeSafeHistoryActivity null" };
		for (int i = 0; i < entries.length; i++) {
			menu.findViewById(entries[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each loop pass reads the
			// intent from its own click.
			Intent intent = shadowOf(menu).getNextStartedActivity();
			assertEquals(opened[i], intent.getComponent().getShortClassName().replace("com.welnomex.home.", "")
					+ " " + intent.getStringExtra("type"));
		}
	}
}
