/*
 * Tests CommunityNewsActivity's channel tabs and news rows against articles added to the
 * CommunityApi area of Backend. The activity holds a ViewPager whose current page fragment
 * contains a ListView. shownList finds that fragment by the tag "android:switcher:<pager
 * id>:<position>" that FragmentPagerAdapter gives its pages, and waits until the list shows a
 * given title. One test switches tabs and opens an article in CommunityNewsContentActivity's
 * WebView. The other feeds the adapter its previous row as convertView, to check that the picture
 * containers follow each article.
 */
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
import android.widget.TextView;

import com.bridator.home.R;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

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
		// The one-element array lets the lambda pass out the list it found.
		ListView[] found = new ListView[1];
		Ui.until(title, () -> {
			View page = activity.getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.viewpagerLayout + ":" + pager.getCurrentItem()).getView();
			// A page fragment can exist before its view does, so a null view counts as not found
			// yet.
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
		// The domestic article has one picture URL and the tech article has none.
		community.addArticle("domestic", "国内焦点", "高铁新线开通", "新华社", "http://news.example/a1.html",
				"http://apis.baidu.com/upload/news.png");
		community.addArticle("tech", "科技焦点", "新手机发布", "科技日报", "http://news.example/t1.html");

		CommunityNewsActivity activity = Robolectric.setupActivity(CommunityNewsActivity.class);
		ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.SyncHorizontalScrollView)).getChildAt(0);
		// The strip holds five tabs. The tests click index 3 for tech, 0 for domestic and 4 for
		// sports.
		assertEquals(5, strip.getChildCount());
		assertTrue(Ui.text(strip).startsWith("国内\n国际\n财经\n科技\n体育"));
		ListView domestic = shownList(activity, "高铁新线开通");
		assertTrue(Ui.text(domestic).contains("新华社"));
		// Each tab lists only its own channel, so the tech article is absent from domestic.
		assertFalse(Ui.text(domestic).contains("新手机发布"));

		strip.getChildAt(3).performClick();
		ListView tech = shownList(activity, "新手机发布");
		assertFalse(Ui.text(tech).contains("高铁新线开通"));
		strip.getChildAt(0).performClick();
		domestic = shownList(activity, "高铁新线开通");

		// Tapping the first domestic row opens the content screen, which loads that article's URL.
		shadowOf(domestic).performItemClick(0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		CommunityNewsContentActivity content = Robolectric.buildActivity(CommunityNewsContentActivity.class, next).setup().get();
		WebView web = (WebView) content.findViewById(R.id.webView_newscontent);
		assertEquals("http://news.example/a1.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void reusedRowsShowTheirOwnPictures() throws Exception {
		CommunityApi community = Backend.start().area(CommunityApi.class);
		String png = "http://apis.baidu.com/upload/news.png";
		community.addArticle("sports", "体育焦点", "无图", "体坛", "http://news.example/s0.html");
		community.addArticle("sports", "体育焦点", "一图", "体坛", "http://news.example/s1.html", png);
		// The three sports articles carry 0, 1 and 3 picture URLs.
		community.addArticle("sports", "体育焦点", "三图", "体坛", "http://news.example/s3.html", png, png, png);
		CommunityNewsActivity activity = Robolectric.setupActivity(CommunityNewsActivity.class);
		((ViewGroup) ((ViewGroup) activity.findViewById(R.id.SyncHorizontalScrollView)).getChildAt(0)).getChildAt(4).performClick();
		ListView list = shownList(activity, "无图");
		// Each value reads "children in the single-picture container, children in the
		// multi-picture container", and a hidden container counts as 0. One picture uses the
		// single container and three use the multi one.
		Map<String, String> pictures = Map.of("无图", "0 0", "一图", "1 0", "三图", "0 3");
		View row = null;
		// Every call reuses the previous row view, so each row last held a different article. For
		// example, position 0 after position 2 must fall back to "0 0" with no leftover pictures
		// or visibility.
		for (int position : new int[] { 0, 1, 2, 0, 2, 1, 0 }) {
			row = list.getAdapter().getView(position, row, list);
			ViewGroup one = row.findViewById(R.id.linearlayout_item_news_imageurl);
			ViewGroup several = row.findViewById(R.id.linearlayout_item_news_imageurls);
			String title = ((TextView) row.findViewById(R.id.textView_item_news_title)).getText().toString();
			assertEquals(title, pictures.get(title), (one.getVisibility() == View.VISIBLE ? one.getChildCount() : 0) + " "
					+ (several.getVisibility() == View.VISIBLE ? several.getChildCount() : 0));
		}
	}
}
