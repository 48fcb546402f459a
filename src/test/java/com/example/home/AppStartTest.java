/*
 * Resolves the launcher activity from the package manager and starts it through Robolectric after
 * Backend.start(). It prints the visible text so a failing run shows the screen, and passes only
 * if that text contains "登录".
 */
package com.example.home;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Ui;
import standin.backend.Backend;

/** Starts the app from its launcher entry, as Robolectric hosts it, and prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startsAtTheLoginScreen() throws Exception {
		Backend.start();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.bridator.home");
		// The launch intent names its component only as a string, so the class is loaded by name
		// and narrowed to Activity before Robolectric can build it.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		String screen = Ui.text(activity);
		System.out.println("=== " + activity.getClass().getName() + " ===\n" + screen);
		assertTrue(screen.contains("登录"));
	}
}
