/*
 * Tests the community list screen that serves both the second-hand market and the pet bar, chosen
 * by the "mode" extra, together with its detail screen and the shared say form used for posting.
 * setUp stores the launcher icon's bytes in the backend files under /upload/bike.png, so any
 * picture address ending in that path gets a real image to load. open() stores the community id in
 * preferences, then builds the activity with the mode extra.
 */
package com.welnomex.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.bridator.home.R;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Ui;
import standin.backend.Backend;
import standin.backend.CommunityApi;

@RunWith(RobolectricTestRunner.class)
public class CommunitySecondHandTest {

	private CommunityApi community;
	private Backend.User user;

	@Before
	public void setUp() throws Exception {
		user = Ui.loggedIn("handuser");
		Backend backend = Backend.start();
		community = backend.area(CommunityApi.class);
		// The path is relative to the working directory, so the tests expect to run from the
		// module root.
		backend.files.put("/upload/bike.png", Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png")));
	}

	private CommunitySecondHandActivity open(String mode, String locationId) {
		RuntimeEnvironment.getApplication().getSharedPreferences("S", 0).edit().putString("locationId", locationId).commit();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunitySecondHandActivity.class).putExtra("mode", mode);
		return Robolectric.buildActivity(CommunitySecondHandActivity.class, intent).setup().get();
	}

	@Test
	public void marketListsItemsAndOpensOne() {
		// The picture address ends in the path stored in setUp, so the thumbnail and the large
		// image both have bytes to load.
		community.add(community.secondhand, "S1", user, "旧自行车", "八成新，一百元").picture = "http://api.neighborhood.example:8099/upload/bike.png";
		CommunitySecondHandActivity activity = open("secondhand", "S1");
		ListView list = (ListView) activity.findViewById(R.id.listView_secondhand);
		// Exactly one row, the single item seeded for S1.
		Ui.until("the item", () -> list.getChildCount() == 1);
		// The title shows the market name when the mode is "secondhand".
		assertTrue(Ui.text(activity).contains("二手市场\n"));
		assertTrue(Ui.text(list).contains("旧自行车"));
		ImageView pic = (ImageView) list.getChildAt(0).findViewById(R.id.imageView_item_secondhand_pic);
		// The thumbnail loads after the row is shown, so the check is on the drawable, not the
		// row.
		Ui.until("the picture", () -> pic.getDrawable() != null);

		shadowOf(list).performItemClick(0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		CommunitySecondHandDetailActivity detail = Robolectric.buildActivity(CommunitySecondHandDetailActivity.class, next).setup().get();
		String text = Ui.text(detail);
		assertTrue(text, text.contains("旧自行车") && text.contains("八成新，一百元"));
		ImageView big = (ImageView) detail.findViewById(R.id.imageView_secondhandtail_pic);
		// The detail screen loads its own larger copy of the same picture.
		Ui.until("the large picture", () -> big.getDrawable() != null);
	}

	@Test
	public void firstPetPostShowsInAnEmptyPetBar() {
		CommunitySecondHandActivity activity = open("pet", "P1");
		// The pet bar with no posts shows this toast, the same wording the market uses.
		assertEquals("当前小区没发布二手物品", Ui.toast());
		assertTrue(Ui.text(activity).contains("宠物吧"));
		activity.findViewById(R.id.textview_community_secondhand_send).performClick();
		Intent say = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The mode is passed on to the form, so the post goes to the pet list rather than the
		// market.
		assertEquals("pet", say.getStringExtra("mode"));
		CommunitySayHeartOrRequestActivity form = Robolectric.buildActivity(CommunitySayHeartOrRequestActivity.class, say).setup().get();
		((EditText) form.findViewById(R.id.editText_say_theme)).setText("小狗找主人");
		((EditText) form.findViewById(R.id.editText_say_details)).setText("金毛，两个月");
		form.findViewById(R.id.button_say_send).performClick();
		Ui.until("the post", form::isFinishing);
		// The first post under P1 lands at index 0 of the backend's pet list, tagged with the
		// community read from preferences.
		assertEquals("P1", community.pets.get(0).locationId);

		// Returning RESULT_OK on the same intent makes the screen reload, and the new pet post
		// must appear.
		shadowOf(activity).receiveResult(say, Activity.RESULT_OK, null);
		ListView list = (ListView) activity.findViewById(R.id.listView_secondhand);
		Ui.until("the new pet", () -> Ui.text(list).contains("小狗找主人"));
	}
}
