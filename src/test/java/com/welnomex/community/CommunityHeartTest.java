/*
 * Covers the community voice screens: the list in CommunityHeartActivity, the post form
 * CommunitySayHeartOrRequestActivity and CommunityHeartDetailActivity. setUp logs heartuser in,
 * starts Backend, keeps its CommunityApi area and stores a PNG at /upload/heart.png for picture
 * loads. live writes the current and focused community ids into the "S" preferences. open starts
 * the list and waits for the expected number of rows, or checks the empty-community toast when
 * zero rows are expected. Tests add posts with community.add and check both the rendered text and
 * the backend's post and comment objects.
 */
package com.welnomex.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bridator.home.R;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Ui;
import standin.backend.Backend;
import standin.backend.CommunityApi;

@RunWith(RobolectricTestRunner.class)
public class CommunityHeartTest {

	private Backend backend;
	private CommunityApi community;
	private Backend.User user;

	@Before
	public void setUp() throws Exception {
		user = Ui.loggedIn("heartuser");
		backend = Backend.start();
		community = backend.area(CommunityApi.class);
		// The path is relative, so the bytes are read from the project's own launcher icon in the
		// working directory.
		backend.files.put("/upload/heart.png", Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png")));
	}

	/**
	 * An empty focusId leaves the user in their own community. A focusId that differs from
	 * locationId, as H4 does from H3, makes the user a visitor who may not post.
	 */
	private void live(String locationId, String focusId) {
		// commit writes synchronously, so the activity started next reads the new ids.
		RuntimeEnvironment.getApplication().getSharedPreferences("S", 0).edit().putString("locationId", locationId)
				.putString("focusLocationId", focusId).commit();
	}

	private ListView open(int rows) {
		CommunityHeartActivity activity = Robolectric.setupActivity(CommunityHeartActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.listView_heart);
		// With zero rows the empty toast is expected right after setup, and the wait below returns
		// at once.
		if (rows == 0) {
			assertEquals("该小区没有业主心声", Ui.toast());
		}
		// Both the adapter count and the laid-out child views must equal rows, so every row exists
		// as a view before its text is read.
		Ui.until(rows + " voices", () -> rows == 0 || list.getAdapter() != null && list.getAdapter().getCount() == rows
				&& list.getChildCount() == rows);
		return list;
	}

	@Test
	public void listsTheOwnCommunitysVoicesWithRelativeTimes() {
		live("H1", "");
		// The post is backdated by 3 hours and shows "3小时前". The post made just now shows "刚刚".
		community.add(community.hearts, "H1", user, "电梯又坏了", "三号楼电梯停了").time = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 3 * 3600 * 1000L));
		community.add(community.hearts, "H1", user, "感谢保安", "帮我找回了钱包");
		// A post in H9 must not appear, so only the two H1 posts make up the list.
		community.add(community.hearts, "H9", user, "别的小区", "x");
		String text = Ui.text(open(2));
		assertTrue(text, text.contains("感谢保安\n帮我找回了钱包") && text.contains("刚刚"));
		assertTrue(text, text.contains("电梯又坏了") && text.contains("3小时前") && text.contains("heartuser"));
	}

	@Test
	public void postingAVoiceShowsItInTheList() {
		live("H2", "");
		ListView list = open(0);
		Activity activity = (Activity) list.getContext();
		activity.findViewById(R.id.imageView_heart_say).performClick();
		// The say button starts the form for a result, with mode "heart" choosing the voice form.
		Intent say = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("heart", say.getStringExtra("mode"));
		CommunitySayHeartOrRequestActivity form = Robolectric.buildActivity(CommunitySayHeartOrRequestActivity.class, say).setup().get();
		((EditText) form.findViewById(R.id.editText_say_theme)).setText("绿化很好");
		((EditText) form.findViewById(R.id.editText_say_details)).setText("花开了");
		form.findViewById(R.id.button_say_send).performClick();
		// Sending finishes the form with RESULT_OK. The post is saved under H2 and is the first
		// entry in hearts, which was empty before.
		Ui.until("the post", form::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertEquals("H2", community.hearts.get(0).locationId);

		// Handing the result back to the list makes it reload, after which the new voice appears.
		shadowOf(activity).receiveResult(say, Activity.RESULT_OK, null);
		Ui.until("the new voice", () -> Ui.text(list).contains("绿化很好"));
	}

	@Test
	public void aVisitorOfAnotherCommunityMayNotPost() {
		live("H3", "H4");
		ListView list = open(0);
		((Activity) list.getContext()).findViewById(R.id.imageView_heart_say).performClick();
		// A visitor gets this toast, and the form is never started.
		assertEquals("您不是该小区业主不能发表心声", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf((Activity) list.getContext()).getNextStartedActivity());
	}

	@Test
	public void tappingThePictureShowsItLarge() {
		live("H5", "");
		// The picture URL ends in the path stored in setUp. The row's thumbnail and the popup's
		// large image both need that file to load.
		community.add(community.hearts, "H5", user, "有图", "看图").picture = "http://community.example:8099/upload/heart.png";
		ListView list = open(1);
		ImageView pic = (ImageView) list.getChildAt(0).findViewById(R.id.imageView_heartitem_pic);
		// The row's image has to hold a drawable before the click is tried.
		Ui.until("the row's picture", () -> pic.getDrawable() != null);
		pic.performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ImageView big = (ImageView) popup.getContentView().findViewById(R.id.imageView_heart_popwindow);
		Ui.until("the picture", () -> big.getDrawable() != null);
	}

	@Test
	public void replyingToEachVoiceFromTheList() throws Exception {
		live("H8", "");
		CommunityApi.Post older = community.add(community.hearts, "H8", user, "路灯不亮", "x");
		CommunityApi.Post newer = community.add(community.hearts, "H8", user, "垃圾分类", "y");
		// Both posts are in H8, and row 0 shows the one added last, as the comment checks below
		// confirm.
		ListView list = open(2);
		Activity activity = (Activity) list.getContext();
		EditText word = (EditText) activity.findViewById(R.id.editText_heart_item_sendMsg);
		View send = activity.findViewById(R.id.button_heart_item_sendMsg);
		list.getChildAt(0).findViewById(R.id.imageView_item_heart_sendmsg).performClick();
		// A row's reply icon reveals the shared input bar.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.linearlayout_heart_say).getVisibility());
		// Sending with an empty box gives "请输入留言" and posts nothing.
		send.performClick();
		assertEquals("请输入留言", Ui.toast());
		String[] words = { "同意", "已报修" };
		// Each row's icon decides which post the shared box replies to: row 0 goes to newer and
		// row 1 to older.
		for (int row = 0; row < 2; row++) {
			ShadowToast.reset();
			list.getChildAt(row).findViewById(R.id.imageView_item_heart_sendmsg).performClick();
			word.setText(words[row]);
			send.performClick();
			assertEquals("评论成功", Ui.toast());
		}
		assertEquals("同意", newer.comments.get(0).getString("content"));
		assertEquals("已报修", older.comments.get(0).getString("content"));
	}

	@Test
	public void aVoicesDetailListsCommentsAndAddsOne() throws Exception {
		live("H6", "");
		CommunityApi.Post heart = community.add(community.hearts, "H6", user, "停车难", "晚上没车位");
		// createDate is an epoch-millisecond time 2 minutes in the past, which the detail screen
		// shows as "2分钟前".
		heart.comments.add(new org.json.JSONObject().put("userName", "邻居甲").put("content", "同感")
				.put("createDate", System.currentTimeMillis() - 2 * 60000));
		ListView list = open(1);
		// Tapping the row starts the detail screen for that post.
		shadowOf(list).performItemClick(0);
		Intent next = shadowOf((Activity) list.getContext()).getNextStartedActivity();
		CommunityHeartDetailActivity detail = Robolectric.buildActivity(CommunityHeartDetailActivity.class, next).setup().get();
		ListView comments = (ListView) detail.findViewById(R.id.listView_heartdetail);
		Ui.until("the comment", () -> Ui.text(detail).contains("同感"));
		String text = Ui.text(detail);
		assertTrue(text, text.contains("停车难") && text.contains("晚上没车位") && text.contains("邻居甲") && text.contains("2分钟前"));

		((EditText) detail.findViewById(R.id.editText_heartdetail)).setText("建议加车位");
		detail.findViewById(R.id.button_heartdetail).performClick();
		assertEquals("评论成功", Ui.toast());
		// The new comment is appended after the seeded one under the logged-in name, and the input
		// box is cleared.
		Ui.until("the new comment", () -> Ui.text(comments).contains("建议加车位"));
		assertEquals("heartuser", heart.comments.get(1).getString("userName"));
		assertEquals("", ((EditText) detail.findViewById(R.id.editText_heartdetail)).getText().toString());
	}

	@Test
	public void aVoiceWithoutCommentsSaysSo() {
		CommunityApi.Post heart = community.add(community.hearts, "H7", user, "无评论", "x");
		// The intent carries by hand the extras the detail screen reads. The id links it to the
		// post in the backend.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityHeartDetailActivity.class)
				.putExtra("id", heart.id).putExtra("name", "heartuser").putExtra("time", "刚刚").putExtra("title", "无评论")
				.putExtra("detail", "x").putExtra("image", "").putExtra("headPic", "");
		CommunityHeartDetailActivity detail = Robolectric.buildActivity(CommunityHeartDetailActivity.class, intent).setup().get();
		// A post with no comments shows this toast when the detail screen opens.
		assertEquals("该心声没有评论", Ui.toast());
		// the voice is gone meanwhile: the server's refusal is shown and the text stays
		community.hearts.remove(heart);
		// Resetting makes the next read the server's refusal rather than the earlier no-comments
		// toast.
		ShadowToast.reset();
		((EditText) detail.findViewById(R.id.editText_heartdetail)).setText("还在吗");
		detail.findViewById(R.id.button_heartdetail).performClick();
		assertEquals("该心声不存在", Ui.toast());
		assertEquals("还在吗", ((EditText) detail.findViewById(R.id.editText_heartdetail)).getText().toString());
	}
}
