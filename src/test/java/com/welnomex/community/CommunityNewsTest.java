package com.welnomex.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.bridator.home.R;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Ui;
import standin.backend.Backend;
import standin.backend.CommunityApi;

@RunWith(RobolectricTestRunner.class)
public class CommunityNewsTest {

	private ListView shownList(CommunityNewsActivity activity, String title) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpagerLayout);
		ListView[] found = new ListView[1];
		Ui.until(title, () -> {
			View page = activity.getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.viewpagerLayout + ":" + pager.getCurrentItem()).getView();
			found[0] = page == null ? null : (ListView) page.findViewById(R.id.listView_fragment_item);
			return found[0] != null && Ui.text(found[0]).contains(title);
		});
		return found[0];
	}

	@Test
	public void tabsListTheirChannelsNewsAndOpenAnArticle() throws Exception {
		Backend backend = Backend.start();
		backend.files.put("/upload/news.png", Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png")));
		CommunityApi community = backend.area(CommunityApi.class);
		community.addArticle("domestic", "国内焦点", "高铁新线开通", "新华社", "http://news.example/a1.html",
				"http://apis.baidu.com/upload/news.png");
		community.addArticle("tech", "科技焦点", "新手机发布", "科技日报", "http://news.example/t1.html");

		CommunityNewsActivity activity = Robolectric.setupActivity(CommunityNewsActivity.class);
		ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.SyncHorizontalScrollView)).getChildAt(0);
		assertEquals(5, strip.getChildCount());
		assertTrue(Ui.text(strip).startsWith("国内\n国际\n财经\n科技\n体育"));
		ListView domestic = shownList(activity, "高铁新线开通");
		assertTrue(Ui.text(domestic).contains("新华社"));
		assertFalse(Ui.text(domestic).contains("新手机发布"));

		strip.getChildAt(3).performClick();
		ListView tech = shownList(activity, "新手机发布");
		assertFalse(Ui.text(tech).contains("高铁新线开通"));
		strip.getChildAt(0).performClick();
		domestic = shownList(activity, "高铁新线开通");

		shadowOf(domestic).performItemClick(0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		CommunityNewsContentActivity content = Robolectric.buildActivity(CommunityNewsContentActivity.class, next).setup().get();
		WebView web = (WebView) content.findViewById(R.id.webView_newscontent);
		assertEquals("http://news.example/a1.html", shadowOf(web).getLastLoadedUrl());
	}
}
