package com.bridator.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.Button;

import com.bridator.home.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.Ui;

@RunWith(RobolectricTestRunner.class)
public class CommunityNeighbourTest {

	@Test
	public void tabsPullToRefreshAndTheSubmitScreen() {
		CommunityNeighbourActivity activity = Robolectric.setupActivity(CommunityNeighbourActivity.class);
		ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.viewpagerindicator_communityneighbour);
		assertEquals("首页\n发现\n我的\n", Ui.text(tabs));
		PullToRefreshListView home = (PullToRefreshListView) activity.findViewById(R.id.listView_community_heighbour_homepage);
		Ui.until("the home list", () -> home.getRefreshableView().getAdapter().getCount() >= 5);

		// a pull released past the header: the list refreshes and hands itself to the listener
		home.setRefreshing();
		((CommunityNeighbourFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager_communityneighbour + ":0")).onRefresh(home);
		assertTrue(home.isRefreshing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(home.isRefreshing());

		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager_communityneighbour);
		tabs.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		Ui.until("the discover list", () -> activity.findViewById(R.id.listView_community_neighbour_discover) != null);

		activity.findViewById(R.id.imageview_communityneighbour_submit).performClick();
		assertEquals(CommunityNeighbourSubmitActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.communityneighbour_back).performClick();
		assertTrue(activity.isFinishing());
	}

	private void opensAndGoesBack(Class<? extends Activity> type, String shows) {
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
		assertTrue(Ui.text(controller.get()), Ui.text(controller.get()).contains(shows));
		controller.get().onBackPressed();
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void propertyScreensOpenAndGoBack() {
		Activity advice = Robolectric.setupActivity(CommunityAdviceActivity.class);
		((Button) advice.findViewById(R.id.button_community_advice_submit)).performClick();
		assertEquals(CommunityAdviceSubmitActivity.class.getName(),
				shadowOf(advice).getNextStartedActivity().getComponent().getClassName());
		Activity repair = Robolectric.setupActivity(CommunityDeviceRepairActivity.class);
		repair.findViewById(R.id.button_community_devicerepair_submit).performClick();
		assertEquals(CommunityDeviceRepairSubmitActivity.class.getName(),
				shadowOf(repair).getNextStartedActivity().getComponent().getClassName());
		opensAndGoesBack(CommunityAdviceSubmitActivity.class, "投诉建议");
		opensAndGoesBack(CommunityDeviceRepairSubmitActivity.class, "设备报修");
		opensAndGoesBack(CommunityChargesActivity.class, "物业缴费");
		opensAndGoesBack(CommunityWarnActivity.class, "安全提醒");
		opensAndGoesBack(CommunityActiveActivity.class, "社区活动");
		opensAndGoesBack(CommunityNeighbourMineActivity.class, "我的邻里圈");
	}
}
