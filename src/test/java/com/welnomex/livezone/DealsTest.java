package com.welnomex.livezone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bridator.home.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Ui;
import standin.backend.Backend;
import standin.backend.DianpingApi;

@RunWith(RobolectricTestRunner.class)
public class DealsTest {

	private DianpingApi dianping;

	@Before
	public void setUp() {
		dianping = Backend.start().area(DianpingApi.class);
	}

	private SingleTypeGoodActivity open(Intent intent) {
		return Robolectric.buildActivity(SingleTypeGoodActivity.class, intent).setup().get();
	}

	@Test
	public void dealsOfACategoryInACityPageByPage() throws Exception {
		for (int i = 1; i <= 12; i++) {
			dianping.addDeal("南京", "丽人", "nj" + i, "美发" + i, "100", "59", "1", "0", List.of(), new String[] { "发廊" + i, "新街口", "32.04", "118.78" });
		}
		dianping.addDeal("南京", "美食", "nj99", "火锅", "200", "99", "1", "0", List.of(), new String[] { "火锅店", "夫子庙", "32.02", "118.79" });
		SingleTypeGoodActivity activity = open(new Intent().putExtra("type", "丽人").putExtra("city", "南京"));
		ListView list = activity.findViewById(R.id.listView_tuangou_type);
		Ui.until("page 1", () -> list.getAdapter() != null && list.getAdapter().getCount() == 11);
		String shown = Ui.text(activity);
		assertTrue(shown, shown.contains("美发1\n") && shown.contains("59") && shown.contains("100元") && shown.contains("0人购买"));
		list.getAdapter().getView(10, null, list).performClick();
		Ui.until("page 2", () -> list.getAdapter().getCount() == 13);

		shadowOf(list).performItemClick(11);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals("nj12", detail.getStringExtra("deal_id"));
		assertEquals("美发12", detail.getStringExtra("title"));
	}

	@Test
	public void withALocationOnlyDealsNearbyWithTheirDistance() throws Exception {
		dianping.addDeal("成都", "酒店", "cd1", "近的酒店", "300", "199", "1", "1", List.of(), new String[] { "近店", "春熙路", "30.6570", "104.0810" });
		dianping.addDeal("成都", "酒店", "cd2", "远的酒店", "300", "199", "1", "1", List.of(), new String[] { "远店", "郊区", "30.9000", "104.3000" });
		SingleTypeGoodActivity activity = open(new Intent().putExtra("type", "酒店").putExtra("city", "成都")
				.putExtra("la", 30.6580).putExtra("ln", 104.0810));
		ListView list = activity.findViewById(R.id.listView_tuangou_type);
		Ui.until("the deals", () -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		String shown = Ui.text(activity);
		assertTrue(shown, shown.contains("近的酒店") && shown.contains("111m") && !shown.contains("远的酒店"));
	}

	@Test
	public void aDealsDetailItsShopsAndPictures() throws Exception {
		Backend.start().files.put("/upload/deal1.png", new byte[] { 1 });
		dianping.addDeal("西安", "美食", "xa1", "羊肉泡馍", "50", "35", "1", "1",
				List.of("http://api.dianping.com/upload/deal1.png", "http://api.dianping.com/upload/deal2.png"),
				new String[] { "老孙家", "东关正街", "34.26", "108.96" }, new String[] { "同盛祥", "钟楼", "34.26", "108.94" });
		Intent intent = new Intent().putExtra("deal_id", "xa1").putExtra("title", "羊肉泡馍").putExtra("distance", "-1");
		SingleTypeGoodDetailsActivity activity = Robolectric.buildActivity(SingleTypeGoodDetailsActivity.class, intent).setup().get();
		Ui.until("the deal", () -> Ui.text(activity).contains("查看全部2家店铺"));
		String shown = Ui.text(activity);
		assertTrue(shown, shown.contains("羊肉泡馍套餐") && shown.contains("35") && shown.contains("0人购买") && shown.contains("请提前预约"));
		// refundable: 随时退 is marked; a reservation is needed: 免预约 is not
		assertEquals(R.drawable.free, shadowOf(((ImageView) activity.findViewById(R.id.imageView_gooddetail_refundable)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.free_off, shadowOf(((ImageView) activity.findViewById(R.id.imageView_gooddetail_required)).getDrawable()).getCreatedFromResId());

		activity.findViewById(R.id.linearlayout_gooddetails_Business_count).performClick();
		Intent shops = shadowOf(activity).getNextStartedActivity();
		SingleTypeGoodBusinessDetailsActivity list = Robolectric.buildActivity(SingleTypeGoodBusinessDetailsActivity.class, shops).setup().get();
		shown = Ui.text(list);
		assertTrue(shown, shown.contains("老孙家") && shown.contains("东关正街") && shown.contains("同盛祥") && shown.contains("钟楼"));

		activity.findViewById(R.id.linearlayout_gooddetails_details).performClick();
		Intent pics = shadowOf(activity).getNextStartedActivity();
		SingleTypeGoodDetailsPicActivity pictures = Robolectric.buildActivity(SingleTypeGoodDetailsPicActivity.class, pics).setup().get();
		assertEquals(2, ((LinearLayout) pictures.findViewById(R.id.linearlayout_gooddetailspic)).getChildCount());
	}
}
