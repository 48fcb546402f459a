/*
 * Starts MainActivity under Robolectric and checks that its options menu is accepted. It then
 * shows a ModifySecurityCodeDialog built on that activity and checks that the dialog is showing
 * with the title passed to its constructor.
 */
package com.tutk.P2PCam264;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.mm.android.dhproxy.client.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class SecurityCodeDialogAndProxyScreenTest {

	@Test
	public void securityCodeDialogAndProxyScreenShowWithTheirResources() {
		MainActivity proxy = Robolectric.setupActivity(MainActivity.class);
		// onCreateOptionsMenu has to return true for the menu to be displayed, and a RoboMenu lets
		// it run with no real window behind it.
		assertTrue(proxy.onCreateOptionsMenu(new RoboMenu(proxy)));
		ModifySecurityCodeDialog dialog = new ModifySecurityCodeDialog(proxy, "修改安全码");
		dialog.show();
		assertTrue(dialog.isShowing());
		assertEquals("修改安全码", shadowOf(dialog).getTitle().toString());
	}
}
