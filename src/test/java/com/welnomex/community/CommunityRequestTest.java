/*
 * Tests the property-request screen, its list of the user's own requests, its list of answered
 * ones, and posting a new request through the shared say form. Requests are seeded with a state
 * string: the assertions show states "1" and "2" under the user's own list and states "3" and "4"
 * under the received tab, with either the reply or a placeholder. open() stores the community id
 * in preferences before it builds the activity, and each test seeds under its own id (R1, R2, R3).
 */
package com.welnomex.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.bridator.home.R;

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
public class CommunityRequestTest {

	private CommunityApi community;
	private Backend.User user;

	@Before
	public void setUp() {
		user = Ui.loggedIn("requestuser");
		community = Backend.start().area(CommunityApi.class);
	}

	private CommunityRequestActivity open(String locationId) {
		RuntimeEnvironment.getApplication().getSharedPreferences("S", 0).edit().putString("locationId", locationId).commit();
		return Robolectric.setupActivity(CommunityRequestActivity.class);
	}

	private ListView list(Activity activity, int id) {
		ListView list = (ListView) activity.findViewById(id);
		// The lambda captures the list found once; getChildCount is only above zero after the
		// adapter is filled and rows are laid out.
		Ui.until("the list", () -> list != null && list.getChildCount() > 0);
		return list;
	}

	@Test
	public void myRequestsShowTheOpenOnes() {
		// State "1" is expected as "未处理" and "2" as "已受理", while the state "3" request must stay
		// out of this list.
		community.add(community.requests, "R1", user, "楼道灯坏了", "二单元").state = "1";
		community.add(community.requests, "R1", user, "水管漏水", "厨房").state = "2";
		community.add(community.requests, "R1", user, "早已修好", "x").state = "3";
		String text = Ui.text(list(open("R1"), R.id.listView_request_my));
		assertTrue(text, text.contains("楼道灯坏了") && text.contains("未处理") && text.contains("水管漏水") && text.contains("已受理"));
		assertFalse(text, text.contains("早已修好"));
	}

	@Test
	public void answeredRequestsShowTheReply() {
		// The answered request keeps its object so the reply can be set after add returns.
		CommunityApi.Post done = community.add(community.requests, "R2", user, "门禁卡", "补办");
		done.state = "3";
		done.reply = "已补办，请到物业领取";
		community.add(community.requests, "R2", user, "绿化", "修剪").state = "4";
		// Left at its default state, neither "3" nor "4", so the received tab must not show it.
		community.add(community.requests, "R2", user, "还开着", "x");
		CommunityRequestActivity activity = open("R2");
		// The radio button switches tabs, and the received tab has its own list view id.
		activity.findViewById(R.id.radioButton_receive).performClick();
		String text = Ui.text(list(activity, R.id.listView_request_receive));
		assertTrue(text, text.contains("门禁卡") && text.contains("已补办，请到物业领取") && text.contains("已完成"));
		// A state "4" request with no reply is expected to show the placeholder and "已评价".
		assertTrue(text, text.contains("绿化") && text.contains("物业还没回复") && text.contains("已评价"));
		assertFalse(text, text.contains("还开着"));
	}

	@Test
	public void postingARequestShowsItInMyRequests() {
		CommunityRequestActivity activity = open("R3");
		// R3 has no requests, so the empty message is already shown when the screen opens.
		assertEquals("您还没发表过物业请求呢！", Ui.toast());
		activity.findViewById(R.id.textview_community_request_send).performClick();
		// The send link starts the form for a result; the form is built from that recorded intent.
		Intent say = shadowOf(activity).getNextStartedActivityForResult().intent;
		CommunitySayHeartOrRequestActivity form = Robolectric.buildActivity(CommunitySayHeartOrRequestActivity.class, say).setup().get();
		((EditText) form.findViewById(R.id.editText_say_theme)).setText("电梯异响");
		((EditText) form.findViewById(R.id.editText_say_details)).setText("一号楼");
		form.findViewById(R.id.button_say_send).performClick();
		// The form finishing is the sign that the post went through.
		Ui.until("the post", form::isFinishing);
		assertEquals("提交成功", Ui.toast());

		// The result is handed back with the same intent, so the request screen runs its result
		// handling and shows the new request.
		shadowOf(activity).receiveResult(say, Activity.RESULT_OK, null);
		String text = Ui.text(list(activity, R.id.listView_request_my));
		assertTrue(text, text.contains("电梯异响") && text.contains("未处理"));
	}
}
