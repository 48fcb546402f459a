/*
 * Drives the IR-remote adding screen through Robolectric and checks each outcome in the latest
 * toast or in the IR backend's stored remotes. A test first waits for each spinner to list the
 * expected number of entries, then selects from it, types a name and clicks OK. Tests that need a
 * host and transmitter create an IrHome first, which logs a user in and registers both. One test
 * logs in with no host instead, to reach the dialog that leads to host adding.
 */
package com.welnomex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridator.home.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Ui;

@RunWith(RobolectricTestRunner.class)
public class HomeSetAddRedTest {

	/**
	 * Returns the spinner only once its adapter exists and holds exactly count entries, so a
	 * following setSelection indexes into the filled list rather than an empty one.
	 */
	private static Spinner spinner(HomeSetAddRedActivity add, int id, int count) {
		Spinner spinner = (Spinner) add.findViewById(id);
		Ui.until(count + " items", () -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == count);
		return spinner;
	}

	/** Adds a 索尼 TV remote of that name through the screen; returns the toast the receiver shows. */
	private static String addTv(String name) {
		HomeSetAddRedActivity add = Robolectric.buildActivity(HomeSetAddRedActivity.class).setup().get();
		// The host and remote spinners must each list exactly one entry, the IrHome's host and its
		// transmitter, before type and brand are chosen.
		spinner(add, R.id.spinner_host, 1);
		spinner(add, R.id.spinner_remote, 1);
		// Position 3 of the nine types: typesWithoutBrandsAreAdded maps type code n to position n
		// - 1, so this is code "4", the type the TV screen's picker lists in RedRemotesTest.
		spinner(add, R.id.spinner_type, 9).setSelection(3);
		Spinner brand = spinner(add, R.id.spinner_brand, 2);
		brand.setSelection(1);
		// Choosing the brand refills the model spinner, so the form is submitted only after the
		// expected model is selected under the new brand.
		Ui.until("the models of 索尼", () -> brand.getSelectedItemPosition() == 1
				&& "KD-55X8000".equals(((Spinner) add.findViewById(R.id.spinner_number)).getSelectedItem()));
		((EditText) add.findViewById(R.id.editText_homesetaddred)).setText(name);
		// Clears earlier toasts so the wait below can only match a toast raised by this
		// submission.
		ShadowToast.reset();
		add.findViewById(R.id.button_homesetaddred_ok).performClick();
		assertTrue(add.isFinishing());
		// Both the success and the refusal toast start with this prefix, so the wait ends on
		// either and the caller compares the full text.
		Ui.until("the receiver's toast", () -> ShadowToast.getTextOfLatestToast().startsWith("红外遥控器"));
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void addedRemoteIsListedOnItsScreen() {
		// IrHome gives the user a host and an active transmitter with id "IR" plus the name, which
		// the stored remote must reference.
		IrHome home = new IrHome("addred7");
		assertEquals("红外遥控器添加成功", addTv("客厅电视"));

		RedTvActivity tv = Robolectric.buildActivity(RedTvActivity.class).setup().get();
		ListView list = IrHome.picker(tv, R.id.button_redtvset, 1);
		// Builds row 0 through the adapter rather than reading the popup list's children.
		TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textView_device_item);
		assertEquals("客厅电视", row.getText().toString());
		// Picks this user's remote out of all stored remotes and checks it is bound to the
		// transmitter id IrHome registered.
		assertEquals(home.devId, home.ir().remotes.stream().filter(r -> r.get("userId").equals(home.user.id)).findFirst()
				.get().get("devId"));
	}

	@Test
	public void aNameTakenAlreadyIsRefused() {
		// Stores a type "4" remote with the same name under the same transmitter beforehand, so
		// adding it again ends in the refusal toast.
		new IrHome("samename7").remote("4", "客厅电视");
		assertEquals("红外遥控器添加失败", addTv("客厅电视"));
	}

	@Test
	public void withoutAHostItOffersToAddOne() {
		// Logs in without creating a host, unlike IrHome, so the screen finds no host and shows
		// the dialog.
		Ui.loggedIn("nohost7");
		HomeSetAddRedActivity add = Robolectric.buildActivity(HomeSetAddRedActivity.class).setup().get();
		// Waits for a dialog whose layout contains the message view, so an unrelated dialog shown
		// earlier cannot satisfy the wait.
		Ui.until("the no-host dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.textView_homeset_update) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("没有主机设备,马上去添加?",
				((TextView) dialog.findViewById(R.id.textView_homeset_update)).getText().toString());
		// Confirming the dialog starts HomeSetHostAddActivity from the add screen.
		dialog.findViewById(R.id.button_homeset_update_comfirm).performClick();
		assertEquals(HomeSetHostAddActivity.class.getName(),
				shadowOf(add).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aNameIsRequired() {
		new IrHome("noname7");
		HomeSetAddRedActivity add = Robolectric.buildActivity(HomeSetAddRedActivity.class).setup().get();
		spinner(add, R.id.spinner_remote, 1);
		// Position 1 is type code "2". The form is submitted with the name field left empty, so
		// the check fails locally and no backend answer is awaited.
		spinner(add, R.id.spinner_type, 9).setSelection(1);
		spinner(add, R.id.spinner_brand, 2);
		add.findViewById(R.id.button_homesetaddred_ok).performClick();
		assertEquals("资料填写不完整", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void typesWithoutBrandsAreAdded() {
		IrHome home = new IrHome("nobrand7");
		// Codes "1" and "6" go to positions 0 and 5. For these types the brand spinner holds a
		// single entry, and each is first refused without a name, then stored with irType equal to
		// the code.
		for (String type : new String[] { "1", "6" }) {
			// A fresh screen for each type, so the first type's selections and name do not carry
			// over.
			HomeSetAddRedActivity add = Robolectric.buildActivity(HomeSetAddRedActivity.class).setup().get();
			spinner(add, R.id.spinner_remote, 1);
			spinner(add, R.id.spinner_type, 9).setSelection(Integer.parseInt(type) - 1);
			spinner(add, R.id.spinner_brand, 1);
			add.findViewById(R.id.button_homesetaddred_ok).performClick();
			assertEquals("资料填写不完整", ShadowToast.getTextOfLatestToast());
			((EditText) add.findViewById(R.id.editText_homesetaddred)).setText("遥控" + type);
			add.findViewById(R.id.button_homesetaddred_ok).performClick();
			Ui.until("remote " + type + " stored", () -> home.ir().remotes.stream()
					.anyMatch(r -> r.get("irName").equals("遥控" + type) && r.get("irType").equals(type)));
		}
	}
}
