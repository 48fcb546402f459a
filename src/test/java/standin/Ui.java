package standin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowToast;

import standin.backend.AccountApi;
import standin.backend.Backend;

/** Test helpers: wait for the app's background work, read what a screen shows, log a user in. */
public final class Ui {

	private Ui() {
	}

	/** Runs the main looper until the condition holds (background threads run for real), or fails after 10 s. */
	public static void until(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Waits for a toast and returns its text. */
	public static String toast() {
		until("a toast", () -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The text of every shown TextView under the view, one per line. */
	public static String text(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	public static String text(Activity activity) {
		return text(activity.getWindow().getDecorView());
	}

	/** The text of one TextView of the screen. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence t = ((TextView) view).getText();
			if (t != null && t.length() > 0) {
				sb.append(t).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}

	/** Logs in on the launcher screen as the program does and starts the MainActivity it asks for. */
	public static com.example.home.MainActivity logInToMain(String name, String password) {
		com.example.home.DengLuActivity login = org.robolectric.Robolectric.setupActivity(com.example.home.DengLuActivity.class);
		((android.widget.EditText) login.findViewById(com.bridator.home.R.id.editText_login_name)).setText(name);
		((android.widget.EditText) login.findViewById(com.bridator.home.R.id.editText_login_pwd)).setText(password);
		login.findViewById(com.bridator.home.R.id.checkBox_login).performClick();
		until("MainActivity", () -> shadowOf(login).peekNextStartedActivity() != null);
		android.content.Intent main = shadowOf(login).getNextStartedActivity();
		return org.robolectric.Robolectric.buildActivity(com.example.home.MainActivity.class, main).setup().get();
	}

	/** Registers a new user from the launcher's register link (SMS code, then OK) and waits for the screen to close. */
	public static void register(String phone, String password) {
		AccountApi accounts = Backend.start().area(AccountApi.class);
		com.example.home.DengLuActivity login = org.robolectric.Robolectric.setupActivity(com.example.home.DengLuActivity.class);
		login.findViewById(com.bridator.home.R.id.textView_login_register).performClick();
		org.robolectric.android.controller.ActivityController<com.example.home.RegisterActivity> screen = org.robolectric.Robolectric
				.buildActivity(com.example.home.RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup();
		com.example.home.RegisterActivity register = screen.get();
		((android.widget.EditText) register.findViewById(com.bridator.home.R.id.editText_register_phone)).setText(phone);
		register.findViewById(com.bridator.home.R.id.button_register_check).performClick();
		until("the SMS code", () -> ShadowToast.showedToast("验证码已发送"));
		((android.widget.EditText) register.findViewById(com.bridator.home.R.id.editText_register_yan)).setText(accounts.smsCodes.get(phone));
		((android.widget.EditText) register.findViewById(com.bridator.home.R.id.editText_register_pwd)).setText(password);
		register.findViewById(com.bridator.home.R.id.button_register_ok).performClick();
		until("register to finish", register::isFinishing);
		// destroyed as the system does after finish(): that stops the SMS countdown, whose ticks would
		// otherwise lay out this screen while Robolectric sets up the next test
		screen.pause().stop().destroy();
	}

	/** Home tab: taps a category label of the inner circle; returns the outer circle it fills, laid out. */
	public static ViewGroup homeCategory(com.example.home.MainActivity main, String label) {
		View home = main.getSupportFragmentManager().findFragmentById(com.bridator.home.R.id.fragment_home).getView();
		ViewGroup types = (ViewGroup) home.findViewById(com.bridator.home.R.id.main_circle_layout_type);
		for (int i = 0; i < types.getChildCount(); i++) {
			TextView text = (TextView) ((ViewGroup) types.getChildAt(i)).getChildAt(0);
			if (label.equals(text.getText().toString())) {
				text.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return (ViewGroup) home.findViewById(com.bridator.home.R.id.circle_layout_large);
			}
		}
		throw new AssertionError("no category " + label);
	}

	/** Taps a circle's item where it is drawn, as a finger does (the circle menu takes the taps itself). */
	public static void tap(ViewGroup circle, int index) {
		View item = circle.getChildAt(index);
		float x = (item.getLeft() + item.getRight()) / 2f, y = (item.getTop() + item.getBottom()) / 2f;
		circle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		circle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Home tab → 安全 → the camera item (position 0); waits for the screen it starts and returns its intent. */
	public static android.content.Intent openCameraItem(com.example.home.MainActivity main) {
		tap(homeCategory(main, "安全"), 0);
		until("the camera list", () -> shadowOf(main).peekNextStartedActivity() != null);
		return shadowOf(main).getNextStartedActivity();
	}

	/** Starts the stand-in backend, adds a user and writes the session prefs "S" as a login does. */
	public static Backend.User loggedIn(String name) {
		Backend backend = Backend.start();
		Backend.User user = backend.users.get(name);
		if (user == null) {
			user = backend.area(AccountApi.class).addUser(name, "138" + String.format("%08d", Math.abs(name.hashCode()) % 100000000), "secret1");
		}
		user.key = "k" + name + "012345678901234567890123".substring(0, 23 - Math.min(22, name.length()));
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("S", 0).edit().putString("name", user.name).putString("key", user.key)
				.putString("userId", user.id).commit();
		context.getSharedPreferences("LD", 0).edit().putString("name", user.name).putString("pwd", "secret1").commit();
		return user;
	}
}
