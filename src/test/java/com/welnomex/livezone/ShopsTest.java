package com.welnomex.livezone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.bridator.home.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Ui;
import standin.backend.Backend;
import standin.backend.LiveZoneApi;

@RunWith(RobolectricTestRunner.class)
public class ShopsTest {

	private LiveZoneApi live;
	private Backend.User owner, visitor;

	@Before
	public void setUp() {
		owner = Ui.loggedIn("shopowner");
		visitor = Ui.loggedIn("shopvisitor");
		live = Backend.start().area(LiveZoneApi.class);
	}

	private ShopInfoActivity openShop(LiveZoneApi.Shop shop, String mode) {
		Intent intent = new Intent().putExtra("mode", mode).putExtra("id", shop.id).putExtra("name", shop.name)
				.putExtra("tel", shop.tel).putExtra("address", shop.address).putExtra("attention", "0").putExtra("praise", "0");
		return Robolectric.buildActivity(ShopInfoActivity.class, intent).setup().get();
	}

	@Test
	public void shopsOfATypeSearchingAndOpeningOne() {
		live.addShop("2", owner, "老王特产", "中山路1号", "0571-1111");
		live.addShop("2", owner, "小李糕点", "中山路2号", "0571-2222");
		live.addShop("3", owner, "百货大楼", "解放路9号", "0571-3333");
		Intent intent = new Intent().putExtra("typeId", "2").putExtra("typeName", "美食特产");
		ShopListActivity activity = Robolectric.buildActivity(ShopListActivity.class, intent).setup().get();
		Ui.until("the shops", () -> Ui.text(activity).contains("小李糕点"));
		String shown = Ui.text(activity);
		assertTrue(shown, shown.contains("美食特产") && shown.contains("中山路1号") && shown.contains("0571-1111") && shown.contains("刚刚"));
		assertFalse(shown, shown.contains("百货大楼"));

		((EditText) activity.findViewById(R.id.editText_shoplist)).setText("糕点");
		activity.findViewById(R.id.imageView_shoplist_search).performClick();
		Ui.until("the search", () -> ((GridView) activity.findViewById(R.id.gridView1)).getAdapter().getCount() == 1);
		shadowOf((GridView) activity.findViewById(R.id.gridView1)).performItemClick(0);
		Intent shop = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShopInfoActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("scanner", shop.getStringExtra("mode"));
		assertEquals("小李糕点", shop.getStringExtra("name"));
	}

	@Test
	public void aShopOpenedMonthsAgoShowsItsDate() {
		String old = java.time.LocalDate.now().minusMonths(2).toString();
		live.addShop("1", owner, "新开张", "西路7号", "0571-7777");
		live.addShop("1", owner, "老字号", "西路8号", "0571-8888").createTime = old + " 09:30:00";
		Intent intent = new Intent().putExtra("typeId", "1").putExtra("typeName", "特价促销");
		ShopListActivity activity = Robolectric.buildActivity(ShopListActivity.class, intent).setup().get();
		Ui.until("the shops", () -> Ui.text(activity).contains("老字号"));
		String shown = Ui.text(activity);
		assertTrue(shown, shown.contains("新开张") && shown.contains("刚刚") && shown.contains(old));
	}

	@Test
	public void aRefusedRequestSaysTheConnectionTimedOut() {
		org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("S", 0).edit().putString("name", "nosuchuser").commit();
		Intent intent = new Intent().putExtra("typeId", "2").putExtra("typeName", "美食特产");
		Robolectric.buildActivity(ShopListActivity.class, intent).setup();
		assertEquals("网络连接超时", Ui.toast());
	}

	@Test
	public void aShopShowsItsGoodsAndCanBePraisedAndFollowed() {
		LiveZoneApi.Shop shop = live.addShop("4", owner, "洗衣店", "北路3号", "0571-4444");
		live.addGood(shop, "干洗", "西装干洗", "");
		live.addGood(shop, "熨烫", "衬衫熨烫", "");
		ShopInfoActivity activity = openShop(shop, "scanner");
		Ui.until("the goods", () -> Ui.text(activity).contains("西装干洗"));
		GridView goods = activity.findViewById(R.id.gridView_goodlist);
		assertEquals(2, goods.getAdapter().getCount());
		shadowOf(goods).performItemClick(1);
		assertTrue(Ui.text(activity).contains("衬衫熨烫"));

		activity.findViewById(R.id.linearlayout_shopinfo_good).performClick();
		assertEquals("点赞成功", Ui.toast());
		assertTrue(shop.praisedBy.contains(visitor.id));
		ShadowToast.reset();
		activity.findViewById(R.id.linearlayout_shopinfo_good).performClick();
		assertEquals("您已经赞过了", Ui.toast());
		ShadowToast.reset();
		activity.findViewById(R.id.linearlayout_shopinfo_focus).performClick();
		assertEquals("关注成功", Ui.toast());
		assertTrue(shop.caredBy.contains(visitor.id));
		assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("refresh", false));
	}

	private static void pick(ShopInfoAddActivity add, int row) {
		add.findViewById(R.id.imageView_shopinfoadd_camera).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(row).performClick();
	}

	@Test
	public void theOwnerAddsAGoodWithACameraPhoto() {
		Ui.loggedIn("shopowner");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LiveZoneApi.Shop shop = live.addShop("5", owner, "KTV", "南路5号", "0571-5555");
		ShopInfoActivity info = openShop(shop, "my");
		View upload = info.findViewById(R.id.button_livezone_shopinfo_upload);
		assertEquals(View.VISIBLE, upload.getVisibility());
		upload.performClick();
		Intent addIntent = shadowOf(info).getNextStartedActivity();
		ShopInfoAddActivity add = Robolectric.buildActivity(ShopInfoAddActivity.class, addIntent).setup().get();
		((EditText) add.findViewById(R.id.editText_shopinfoadd_title)).setText("欢唱套餐");
		((EditText) add.findViewById(R.id.editText_shopinfoadd_details)).setText("三小时");
		add.findViewById(R.id.textView_shopinfoadd_send).performClick();
		assertEquals("请先上传图片", Ui.toast());
		ShadowToast.reset();

		pick(add, R.id.linearlayout_dialog_takepic_camera);
		Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		assertEquals("图片上传成功", Ui.toast());
		ShadowToast.reset();
		add.findViewById(R.id.textView_shopinfoadd_send).performClick();
		assertEquals("上传成功", Ui.toast());
		assertTrue(add.isFinishing());
		List<LiveZoneApi.Good> goods = live.goodsOf(shop.id);
		assertEquals("欢唱套餐", goods.get(0).name);
		assertTrue(Backend.start().files.containsKey(Uri.parse(goods.get(0).imageURL).getPath()));

		shadowOf(info).receiveResult(addIntent, Activity.RESULT_OK, null);
		Ui.until("the new good", () -> Ui.text(info).contains("三小时"));
	}

	@Test
	public void theOwnerEditsAGoodWithAnAlbumPhoto() throws Exception {
		Ui.loggedIn("shopowner");
		LiveZoneApi.Shop shop = live.addShop("6", owner, "房产中介", "东路6号", "0571-6666");
		LiveZoneApi.Good good = live.addGood(shop, "两室一厅", "近地铁", "");
		ShopInfoActivity info = openShop(shop, "my");
		Ui.until("the goods", () -> Ui.text(info).contains("近地铁"));
		info.findViewById(R.id.imageView_livezone_shopinfo_edit).performClick();
		Intent editIntent = shadowOf(info).getNextStartedActivity();
		ShopInfoAddActivity edit = Robolectric.buildActivity(ShopInfoAddActivity.class, editIntent).setup().get();
		EditText title = edit.findViewById(R.id.editText_shopinfoadd_title);
		assertEquals("两室一厅", title.getText().toString());
		title.setText("三室一厅");

		File photo = File.createTempFile("album", ".png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		pick(edit, R.id.linearlayout_dialog_takepic_album);
		Intent album = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		shadowOf(edit).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertEquals("图片上传成功", Ui.toast());
		edit.findViewById(R.id.textView_shopinfoadd_send).performClick();
		Ui.until("the edit", () -> edit.isFinishing());
		assertEquals("三室一厅", good.name);
		assertTrue(good.imageURL.contains("/upload/"));
	}

	@Test
	public void aGoodWithoutADescriptionShowsAndSaysSo() {
		LiveZoneApi.Shop shop = live.addShop("3", owner, "杂货铺", "西路9号", "0571-9999");
		live.addGood(shop, "火柴", null, "");
		ShopInfoActivity activity = openShop(shop, "scanner");
		GridView goods = activity.findViewById(R.id.gridView_goodlist);
		Ui.until("the goods", () -> goods.getAdapter() != null && goods.getAdapter().getCount() == 1);
		shadowOf(goods).performItemClick(0);
		assertEquals("无描述", Ui.text(activity, R.id.textView_shopinfo_info));
	}

	@Test
	public void theOwnerEditsTheGoodTappedLast() {
		Ui.loggedIn("shopowner");
		LiveZoneApi.Shop shop = live.addShop("6", owner, "花店", "东路8号", "0571-8080");
		live.addGood(shop, "玫瑰", "红玫瑰", "");
		live.addGood(shop, "百合", "白百合", "");
		ShopInfoActivity info = openShop(shop, "my");
		Ui.until("the goods", () -> Ui.text(info).contains("红玫瑰"));
		shadowOf((GridView) info.findViewById(R.id.gridView_goodlist)).performItemClick(1);
		info.findViewById(R.id.imageView_livezone_shopinfo_edit).performClick();
		Intent editIntent = shadowOf(info).getNextStartedActivity();
		assertEquals("百合", editIntent.getStringExtra("title"));
		assertEquals("白百合", editIntent.getStringExtra("content"));
	}
}
