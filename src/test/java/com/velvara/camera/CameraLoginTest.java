/*
 * Exercises the camera-cloud login and registration screens reached through CameraSelectActivity's
 * L option. openLogin taps that option and builds dahuaLoginActivity from the started intent.
 * openRegister adds a fixed account to the cloud, opens login and follows its register link. Cloud
 * accounts live in Business.getInstance().accounts. Registration is also checked against the
 * CameraApi area of Backend, where entries are keyed by the camera login name and linked to the
 * user that Ui.loggedIn returns.
 */
package com.velvara.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import business.Business;

import com.bridator.home.R;
import com.example.home.CameraSelectActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Ui;
import standin.backend.Backend;
import standin.backend.CameraApi;

@RunWith(RobolectricTestRunner.class)
public class CameraLoginTest {

	private final Business cloud = Business.getInstance();

	private dahuaLoginActivity openLogin() {
		CameraSelectActivity select = Robolectric.setupActivity(CameraSelectActivity.class);
		select.findViewById(R.id.textView_cameraselect_L).performClick();
		Intent next = shadowOf(select).getNextStartedActivity();
		return Robolectric.buildActivity(dahuaLoginActivity.class, next).setup().get();
	}

	@Test
	public void loginRemembersTheAccountAndOpensTheCameraList() {
		// The cloud has to know the account before the login button can succeed.
		cloud.accounts.put("camlogin", "campw1");
		dahuaLoginActivity login = openLogin();
		((EditText) login.findViewById(R.id.editText_dahualogin_name)).setText("camlogin");
		((EditText) login.findViewById(R.id.editText_dahualogin_pwd)).setText("campw1");
		((CheckBox) login.findViewById(R.id.checkBox_dahualogin_rememberPwd)).setChecked(true);
		login.findViewById(R.id.button_dahualogin_login).performClick();
		// The peek leaves the started intent in place, so the getNextStartedActivity call below
		// can still take it and check its class.
		Ui.until("the camera list", () -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(dahuaCameraListActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// With "remember" checked, the name is stored in the "S" preferences, which is what fills
		// the fields on the next login screen.
		SharedPreferences s = login.getSharedPreferences("S", 0);
		assertEquals("camlogin", s.getString("dahuaName", null));

		// A freshly built login screen shows the saved password and a checked box.
		dahuaLoginActivity again = openLogin();
		assertEquals("campw1", ((EditText) again.findViewById(R.id.editText_dahualogin_pwd)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.checkBox_dahualogin_rememberPwd)).isChecked());
	}

	@Test
	public void wrongPasswordIsRefused() {
		cloud.accounts.put("camlogin2", "campw2");
		dahuaLoginActivity login = openLogin();
		((EditText) login.findViewById(R.id.editText_dahualogin_name)).setText("camlogin2");
		((EditText) login.findViewById(R.id.editText_dahualogin_pwd)).setText("nope");
		login.findViewById(R.id.button_dahualogin_login).performClick();
		// A wrong password gives the failure toast and starts no activity.
		assertEquals("登陆失败", Ui.toast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	private dahuaRegisterActivity openRegister() {
		// This account is added to the cloud before every register test opens the screen.
		cloud.accounts.put("YOUR_USER_NAME", "YOUR_PASSWORD");
		dahuaLoginActivity login = openLogin();
		login.findViewById(R.id.textView_dahualogin_register).performClick();
		// The register link may start its activity after the click returns, so the test waits for
		// it just as login does.
		Ui.until("the register screen", () -> shadowOf(login).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(dahuaRegisterActivity.class, shadowOf(login).getNextStartedActivity())
				.setup().get();
	}

	private void register(dahuaRegisterActivity register, String name, String pwd) {
		((EditText) register.findViewById(R.id.editText_dahuaregister_name)).setText(name);
		((EditText) register.findViewById(R.id.editText_dahuaregister_pwd)).setText(pwd);
		register.findViewById(R.id.button_dahuaregister_register).performClick();
	}

	@Test
	public void registerMakesTheCloudAccountAndTellsTheAppServer() {
		// An app user is logged in so that the new cloud account can be linked to that user's id
		// on the app server.
		Backend.User user = Ui.loggedIn("camreg");
		dahuaRegisterActivity register = openRegister();
		register(register, "camnew", "newpw");
		assertEquals("注册成功", Ui.toast());
		Ui.until("the register screen to close", register::isFinishing);
		// The cloud now holds the new name with the chosen password.
		assertEquals("newpw", cloud.accounts.get("camnew"));
		CameraApi cameras = Backend.start().area(CameraApi.class);
		// The app server's entry for camnew has a userId equal to the logged-in user's id.
		assertEquals(user.id, cameras.cloudAccounts.get("camnew").optString("userId"));
	}

	@Test
	public void registerRefusesATakenName() {
		Ui.loggedIn("camreg2");
		// The name is already in the cloud, so registration is refused and the stored password "x"
		// is kept.
		cloud.accounts.put("camtaken", "x");
		dahuaRegisterActivity register = openRegister();
		register(register, "camtaken", "other");
		assertEquals("用户已存在", Ui.toast());
		assertEquals("x", cloud.accounts.get("camtaken"));
	}

	@Test
	public void theEOptionOnACurrentSystemShowsNoVersionWarning() {
		CameraSelectActivity select = Robolectric.setupActivity(CameraSelectActivity.class);
		select.findViewById(R.id.textView_cameraselect_E).performClick();
		// A null latest toast means that choosing E showed no warning of any kind.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registerShowsTheAppServersRefusal() throws Exception {
		Ui.loggedIn("camreg3");
		CameraApi cameras = Backend.start().area(CameraApi.class);
		// Only the app server knows camdup here, not the cloud. Its refusal is shown as a toast
		// and the register screen stays open.
		cameras.cloudAccounts.put("camdup", new JSONObject().put("loginId", "camdup"));
		dahuaRegisterActivity register = openRegister();
		register(register, "camdup", "duppw");
		assertEquals("该摄像头账号已注册", Ui.toast());
		assertFalse(register.isFinishing());
	}
}
