/*
 * Checks two plain screens: the blood-sugar page shows its 血糖仪 text and its back button finishes
 * it, and the thermostat screen loads the user's list. That load is observed only through
 * System.out, so System.out is swapped for a buffer. The original stream is restored in finally,
 * so later tests print normally even when the wait fails.
 */
package com.welnomex.home;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.bridator.home.R;

import standin.Ui;
import standin.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class SugarAndThermostatTest {

	@Test
	public void sugarPageShowsAndGoesBack() {
		HealthSugarActivity screen = Robolectric.setupActivity(HealthSugarActivity.class);
		assertTrue(Ui.text(screen).contains("血糖仪"));
		screen.findViewById(R.id.healthsugar_back).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void thermostatLoadsItsList() throws Exception {
		Backend.User user = Ui.loggedIn("thermo1");
		FamilyTest.health().thermostats.add(new JSONObject().put("userId", user.id).put("devId", "T-88").put("nowTemp", "23"));
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			TempMainActivity screen = Robolectric.setupActivity(TempMainActivity.class);
			Ui.until("the thermostat list", () -> printed.toString().contains("\"devId\":\"T-88\""));
			screen.findViewById(R.id.tempmain_back).performClick();
			assertTrue(screen.isFinishing());
		} finally {
			System.setOut(out);
		}
	}
}
