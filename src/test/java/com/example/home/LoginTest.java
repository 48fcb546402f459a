/*
 * Exercises login, registration and password recovery against Backend and the Business singleton.
 * login() fills DengLuActivity's name and password fields and clicks the checkbox view, which
 * sends the attempt; tests then wait with Ui.until for MainActivity to be started, or read the
 * toast carrying the server's message. Screens built through an ActivityController are taken
 * through pause, stop and destroy before their test ends.
 */
package com.example.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.bridator.home.R;
import com.velvara.camera.dahuaCameraListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import business.Business;
import standin.Ui;
import standin.backend.AccountApi;
import standin.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private Backend backend;
	private AccountApi accounts;

	@Before
	public void setUp() {
		backend = Backend.start();
		accounts = backend.area(AccountApi.class);
	}

	/**
	 * Returns without waiting; the caller waits for the started intent or reads the toast.
	 */
	private DengLuActivity login(String name, String pwd) {
		DengLuActivity activity = Robolectric.setupActivity(DengLuActivity.class);
		((EditText) activity.findViewById(R.id.editText_login_name)).setText(name);
		((EditText) activity.findViewById(R.id.editText_login_pwd)).setText(pwd);
		activity.findViewById(R.id.checkBox_login).performClick();
		return activity;
	}

	@Test
	public void loginKeepsTheSessionAndOpensMain() {
		Backend.User user = accounts.addUser("alice", "13800000001", "pass01");
		DengLuActivity activity = login("alice", "pass01");
		Ui.until("MainActivity", () -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Login keeps the session in the "S" preferences under "key" and "userId", matching the
		// backend user's key and id.
		SharedPreferences s = activity.getSharedPreferences("S", 0);
		assertEquals(user.key, s.getString("key", null));
		assertEquals(user.id, s.getString("userId", null));
		// DengLuActivity finishes itself after opening MainActivity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		accounts.addUser("bob", "13800000002", "pass02");
		DengLuActivity activity = login("bob", "nope");
		assertEquals("用户名或密码错误", Ui.toast());
		// A refused login starts nothing, so getNextStartedActivity returns null.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void registerThenLogIn() {
		// The phone number given to Ui.register then serves as the login name.
		Ui.register("13900000003", "newuser1");
		DengLuActivity again = login("13900000003", "newuser1");
		Ui.until("MainActivity", () -> shadowOf(again).peekNextStartedActivity() != null);
	}

	@Test
	public void registerRefusesAWrongCode() {
		ActivityController<RegisterActivity> screen = Robolectric.buildActivity(RegisterActivity.class).setup();
		RegisterActivity register = screen.get();
		((EditText) register.findViewById(R.id.editText_register_phone)).setText("13900000004");
		// The first tap asks for a code; its toast is read and cleared so the later assertion sees
		// only the verification result.
		register.findViewById(R.id.button_register_check).performClick();
		Ui.toast();
		ShadowToast.reset();
		((EditText) register.findViewById(R.id.editText_register_yan)).setText("x");
		register.findViewById(R.id.button_register_ok).performClick();
		assertEquals("验证码错误", Ui.toast());
		// A wrong code keeps the register screen open.
		assertTrue(!register.isFinishing());
		screen.pause().stop().destroy(); // leaves the screen: no countdown ticks into the next test's setup
	}

	@Test
	public void findBackThePasswordThenLogInAndOpenTheCameras() {
		Ui.register("13900000005", "oldpass");
		Business cloud = Business.getInstance();
		// Adds an account entry to the cloud's accounts map before the recovery flow runs.
		cloud.accounts.put("<DEVELOPER_USERNAME>", "<DEVELOPER_PASSWORD>");
		DengLuActivity login = Robolectric.setupActivity(DengLuActivity.class);
		login.findViewById(R.id.textdView_findpwd).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		// The recovery screen is built from the intent the login screen started, so it gets
		// whatever extras that intent carries.
		ActivityController<PwdFindBackActivity> screen = Robolectric.buildActivity(PwdFindBackActivity.class, next).setup();
		PwdFindBackActivity find = screen.get();
		((EditText) find.findViewById(R.id.editText_pwdfindback_phone)).setText("13900000005");
		find.findViewById(R.id.button_findbackpwd_check).performClick();
		// Waits until the backend has issued a code for the phone, then types that code, so the
		// test never has to guess it.
		Ui.until("the SMS code", () -> accounts.smsCodes.containsKey("13900000005"));
		((EditText) find.findViewById(R.id.editText_pwdfindback_yan)).setText(accounts.smsCodes.get("13900000005"));
		((EditText) find.findViewById(R.id.editText_pwdfindback_newpwd)).setText("newpass");
		find.findViewById(R.id.button_pwdfindback_ok).performClick();
		Ui.until("the screen to close", find::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The cloud keeps the account under the phone plus "_homeapp", and it now holds the new
		// password.
		assertEquals("newpass", cloud.accounts.get("13900000005_homeapp"));
		screen.pause().stop().destroy(); // its countdown keeps ticking; without a window it lays nothing out

		MainActivity main = Ui.logInToMain("13900000005", "newpass");
		// After recovery and login, the camera item still starts the camera list.
		assertEquals(dahuaCameraListActivity.class.getName(), Ui.openCameraItem(main).getComponent().getClassName());
	}
}
