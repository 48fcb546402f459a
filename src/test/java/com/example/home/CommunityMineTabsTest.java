/*
 * Drives MainActivity's Community and Mine tabs after Ui.logInToMain, checking which activity each
 * tile, button and row starts and how results returned to MainActivity change its text. setUp adds
 * two accounts when the backend lacks them: one with a community set and one without. Avatar
 * changes go through a popup and a camera or album result, and are checked against the backend's
 * stored files and the user's headpic. Log-out goes through a confirmation dialog and ends on the
 * login screen with the user's key cleared.
 */
package com.example.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridator.community.*;
import com.bridator.home.R;
import com.baidu.api.MoiveActivity;
import com.baidu.api.WeatherActivity;
import com.welnomex.community.*;
import com.welnomex.person.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Ui;
import standin.backend.AccountApi;
import standin.backend.Backend;

/** From the launcher through MainActivity: the Community tab's tiles and the Mine tab's rows, avatar and log-out. */
@RunWith(RobolectricTestRunner.class)
public class CommunityMineTabsTest {

	/**
	 * The backend from Backend.start(), read by the tests to inspect users and stored files.
	 */
	private Backend backend;

	@Before
	public void setUp() {
		backend = Backend.start();
		// A name is added only if absent, so repeated setUp calls on the same backend don't add it
		// twice. Both accounts share a password and get a real name of "小" plus the name, for
		// example "小minetab", which the Mine tab shows.
		for (String name : new String[] { "minetab", "nozone" }) {
			if (!backend.users.containsKey(name)) {
				Backend.User user = backend.area(AccountApi.class).addUser(name, null, "minepass");
				user.realName = "小" + name;
			}
		}
		// Only minetab gets a location, and it is set on every setUp whether or not the user was
		// just added; nozone stays without one for withoutACommunityTheMessageShows.
		backend.users.get("minetab").locationId = "501";
		backend.users.get("minetab").locationName = "阳光小区";
	}

	/**
	 * Pops the next intent the activity started and returns its target class name.
	 * getNextStartedActivity consumes the intent, so each call sees the next launch; with nothing
	 * started it fails on the null intent.
	 */
	private static String started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void eachCommunityTileAndPropertyButtonOpensItsScreen() {
		MainActivity main = Ui.logInToMain("minetab", "minepass");
		main.findViewById(R.id.radio_community).performClick();
		// Pairs of clicked view id and the activity class that click must start.
		Object[][] tiles = { { R.id.linearlayout_community_notice, CommunityNoticeActivity.class },
				{ R.id.linearlayout_community_request, CommunityRequestActivity.class },
				{ R.id.linearlayout_community_heart, CommunityHeartActivity.class },
				{ R.id.linearlayout_community_weather, WeatherActivity.class },
				{ R.id.linearlayout_community_moive, MoiveActivity.class },
				{ R.id.linearlayout_community_secondHand, CommunitySecondHandActivity.class },
				{ R.id.linearlayout_community_news, CommunityNewsActivity.class },
				{ R.id.button_device, CommunityDeviceRepairActivity.class },
				{ R.id.button_neibour, CommunityNeighbourActivity.class },
				{ R.id.button_warn, CommunityWarnActivity.class },
				{ R.id.button_money, CommunityChargesActivity.class },
				{ R.id.button_active, CommunityActiveActivity.class },
				{ R.id.button_advice, CommunityAdviceActivity.class } };
		// started() consumes each intent, so every tile is checked against its own launch and not
		// a leftover from an earlier click.
		for (Object[] tile : tiles) {
			main.findViewById((Integer) tile[0]).performClick();
			assertEquals(((Class<?>) tile[1]).getName(), started(main));
		}
		// With a community set the notice view is visible; the nozone test expects GONE.
		assertEquals(View.VISIBLE, main.findViewById(R.id.TextView_communitymain_notice).getVisibility());
	}

	@Test
	public void withoutACommunityTheMessageShows() {
		MainActivity main = Ui.logInToMain("nozone", "minepass");
		// The toast is checked right after login, without opening the Community tab.
		assertTrue(ShadowToast.showedToast("您还没选择小区"));
		assertEquals(View.GONE, main.findViewById(R.id.TextView_communitymain_notice).getVisibility());
	}

	@Test
	public void mineShowsTheUserAndEachRowOpensItsScreenAndShowsWhatItReturns() {
		MainActivity main = Ui.logInToMain("minetab", "minepass");
		main.findViewById(R.id.radio_mine).performClick();
		TextView name = main.findViewById(R.id.textView_person_nickname);
		TextView zone = main.findViewById(R.id.textView_person_focuszone);
		assertEquals("小minetab", name.getText().toString());
		// Before any result arrives the focus-zone label shows the placeholder text, even though
		// setUp gave minetab a location name.
		assertEquals("当前无关注小区", zone.getText().toString());

		main.findViewById(R.id.linearlayout_person_focuszone).performClick();
		Intent focus = shadowOf(main).getNextStartedActivity();
		assertEquals(PersonFocusZoneActivity.class.getName(), focus.getComponent().getClassName());
		// receiveResult hands the extra to MainActivity as if PersonFocusZoneActivity returned it;
		// the label then shows the returned name.
		shadowOf(main).receiveResult(focus, Activity.RESULT_OK, new Intent().putExtra("focusLocationName", "阳光小区"));
		assertEquals("阳光小区", zone.getText().toString());

		main.findViewById(R.id.linearlayout_person_info).performClick();
		Intent info = shadowOf(main).getNextStartedActivity();
		assertEquals(PersonInfoActivity.class.getName(), info.getComponent().getClassName());
		// The nickname extra from PersonInfoActivity replaces the name shown in the same way.
		shadowOf(main).receiveResult(info, Activity.RESULT_OK, new Intent().putExtra("nickname", "老王"));
		assertEquals("老王", name.getText().toString());

		// These rows return nothing, so only the started class is checked.
		main.findViewById(R.id.linearlayout_person_changepwd).performClick();
		assertEquals(PersonChangePwdActivity.class.getName(), started(main));
		main.findViewById(R.id.linearlayout_person_help).performClick();
		assertEquals(PersonAboutAdviceActivity.class.getName(), started(main));
		main.findViewById(R.id.linearlayout_person_about).performClick();
		assertEquals(PersonAboutActivity.class.getName(), started(main));
	}

	/**
	 * Builds an 8x8 bitmap filled with one ARGB colour and returns its PNG bytes at quality 100,
	 * used as the album picture's content.
	 */
	private static byte[] png(int color) {
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** Taps the avatar, then the popup's row. */
	private static Intent pick(MainActivity main, int row) {
		main.findViewById(R.id.cover_user_photo).performClick();
		// The popup comes from the application shadow's latest popup window; the row is looked up
		// inside its content view, and the returned intent is the one that row started.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(row).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void aNewAvatarFromTheCameraOrTheAlbumIsUploadedAndShown() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = Ui.logInToMain("minetab", "minepass");
		main.findViewById(R.id.radio_mine).performClick();
		ImageView avatar = main.findViewById(R.id.cover_user_photo);
		Backend.User user = backend.users.get("minetab");

		Intent camera = pick(main, R.id.linearlayout_dialog_takepic_camera);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// Toasts are reset before each result so Ui.toast reads the one the upload produced.
		ShadowToast.reset();
		// The camera result carries the bitmap as the "data" extra, and the avatar must then show
		// that same bitmap object.
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertEquals("图片上传成功", Ui.toast());
		assertEquals(photo, ((BitmapDrawable) avatar.getDrawable()).getBitmap());
		String first = user.headpic;
		// headpic holds a URI whose path is the key under which backend.files keeps the upload.
		assertTrue(backend.files.containsKey(Uri.parse(first).getPath()));

		Intent album = pick(main, R.id.linearlayout_dialog_takepic_album);
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		Uri picture = Uri.parse("content://media/external/images/1");
		// Registers the PNG bytes under a content URI so the activity's content resolver can open
		// the album picture.
		shadowOf(main.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png(0xff00ff00)));
		ShadowToast.reset();
		shadowOf(main).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picture));
		assertEquals("图片上传成功", Ui.toast());
		// A second upload must leave headpic pointing somewhere other than the first.
		assertTrue(!first.equals(user.headpic));
	}

	@Test
	public void logOutReturnsToTheLoginScreen() {
		MainActivity main = Ui.logInToMain("minetab", "minepass");
		main.findViewById(R.id.radio_mine).performClick();
		main.findViewById(R.id.linearlayout_person_exit).performClick();
		// The exit row opens an AlertDialog; its OK button is found by id inside the dialog.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dialogexit_ok).performClick();
		// peekNextStartedActivity looks without consuming, so the wait leaves the intent for
		// started() to read next.
		Ui.until("the login screen", () -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(DengLuActivity.class.getName(), started(main));
		assertTrue(main.isFinishing());
		// Log-out clears the user's key on the backend.
		assertEquals(null, backend.users.get("minetab").key);
	}
}
