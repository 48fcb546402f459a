/*
 * Drives the community notice list under Robolectric, with the community picked by a "locationId"
 * entry in the "S" shared preferences and notices seeded through the backend's community area.
 * setUp signs a user in, starts the backend and selects community N1; a test that needs another
 * community writes its own value before it builds the activity. The tests cover paging at the list
 * footer, opening a notice's detail, a community with no notices and a session name the server
 * does not know.
 */
package com.welnomex.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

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
public class CommunityNoticeTest {

	private CommunityApi community;
	private Backend.User user;

	@Before
	public void setUp() {
		user = Ui.loggedIn("noticeuser");
		community = Backend.start().area(CommunityApi.class);
		// commit writes synchronously, so the value is stored before any test builds the activity.
		RuntimeEnvironment.getApplication().getSharedPreferences("S", 0).edit().putString("locationId", "N1").commit();
	}

	private ListView list(CommunityNoticeActivity activity) {
		return (ListView) activity.findViewById(R.id.listView_community_notice);
	}

	@Test
	public void listsNoticesAndLoadsMoreAtTheEnd() {
		// Twelve notices go to N1 and one to another community; the counts below are read against
		// these twelve.
		for (int i = 1; i <= 12; i++) {
			community.add(community.notices, "N1", user, "公告" + i, "内容" + i);
		}
		community.add(community.notices, "other", user, "别的小区", "x");
		CommunityNoticeActivity activity = Robolectric.setupActivity(CommunityNoticeActivity.class);
		ListView list = list(activity);
		// The first page is checked as 11 adapter rows that include the newest notice, number 12.
		Ui.until("first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 11);
		assertTrue(Ui.text(list).contains("公告12"));

		// the user scrolls to the footer: five more are asked for
		activity.onScroll(list, 0, 11, 11);
		// The activity is the list's scroll listener here, so both callbacks are called on it
		// directly: position first, then the idle state that ends a fling.
		activity.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// After the second page the list holds 12 rows, and row index 11 must be notice 1, the
		// oldest of the twelve.
		Ui.until("second page", () -> list.getAdapter().getCount() == 12);
		assertEquals("没有更多信息", Ui.toast());
		// Passing null as convertView makes the adapter inflate a fresh row, so the title read
		// comes from its own binding.
		View last = list.getAdapter().getView(11, null, list);
		assertEquals("公告1", ((TextView) last.findViewById(R.id.TextView_noticeitem_title)).getText().toString());
	}

	@Test
	public void tappingANoticeOpensItsDetail() {
		// Overwrites the N1 value from setUp, so only the single N2 notice is listed.
		RuntimeEnvironment.getApplication().getSharedPreferences("S", 0).edit().putString("locationId", "N2").commit();
		community.add(community.notices, "N2", user, "停水通知", "明天九点停水").time = "2026-12-01 09:00:00";
		CommunityNoticeActivity activity = Robolectric.setupActivity(CommunityNoticeActivity.class);
		ListView list = list(activity);
		// More than one row means the notice plus the loading footer, which is checked as not
		// enabled below.
		Ui.until("the list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		shadowOf(list).performItemClick(0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		// Robolectric only records the started intent, so the detail activity is built from that
		// intent by hand.
		CommunityNoticeDetailActivity detail = Robolectric.buildActivity(CommunityNoticeDetailActivity.class, next).setup().get();
		String text = Ui.text(detail);
		assertTrue(text, text.contains("停水通知") && text.contains("发布时间:2026-12-01 09:00:00") && text.contains("明天九点停水"));
		// the loading footer is no row to tap
		assertFalse(list.getAdapter().isEnabled(1));
	}

	@Test
	public void aCommunityWithoutNoticesSaysSo() {
		// This test writes "focusLocationId" rather than "locationId" and seeds nothing under
		// EMPTY; the check is only the empty-community toast.
		RuntimeEnvironment.getApplication().getSharedPreferences("S", 0).edit().putString("focusLocationId", "EMPTY").commit();
		Robolectric.setupActivity(CommunityNoticeActivity.class);
		assertEquals("该小区没有公告信息", Ui.toast());
	}

	@Test
	public void aSessionTheServerDoesNotKnowShowsTheTimeout() {
		// Replaces the stored "name" with one the backend has no user for; the screen is expected
		// to report a connection timeout.
		RuntimeEnvironment.getApplication().getSharedPreferences("S", 0).edit().putString("name", "nobody").commit();
		Robolectric.setupActivity(CommunityNoticeActivity.class);
		assertEquals("网络连接超时", Ui.toast());
	}
}
