/*
 * STAND-IN BACKEND, live zone: shops by type, a shop's goods, praising and following a shop, adding and
 * editing goods, and the picture upload they use (file/upload). Part of the loopback stand-in for the
 * app's servers (see Backend).
 */
package standin.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveZoneApi {

	public static class Shop {
		public String id, typeId, ownerId, name, address, tel, image = "", createTime;
		public final Set<String> praisedBy = ConcurrentHashMap.newKeySet(), caredBy = ConcurrentHashMap.newKeySet();
	}

	public static class Good {
		public String id, shopId, name, detail, imageURL;
	}

	private final Backend backend;
	public final List<Shop> shops = new CopyOnWriteArrayList<Shop>();
	public final Map<String, Good> goods = new ConcurrentHashMap<String, Good>();

	LiveZoneApi(Backend backend) {
		this.backend = backend;
		backend.on("shop/list", this::shopList);
		backend.on("goods/list", this::goodsList);
		backend.on("shop/praise", r -> mark(r, r.content().getString("userId"), true));
		backend.on("shop/care", r -> mark(r, r.user().id, false));
		backend.on("goods/add", this::goodsAdd);
		backend.on("goods/edit", this::goodsEdit);
		backend.on("file/upload", this::upload);
	}

	/** Opens a shop of the given type for its owner, created now. */
	public Shop addShop(String typeId, Backend.User owner, String name, String address, String tel) {
		Shop shop = new Shop();
		shop.id = backend.newId();
		shop.typeId = typeId;
		shop.ownerId = owner == null ? "" : owner.id;
		shop.name = name;
		shop.address = address;
		shop.tel = tel;
		shop.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
		shops.add(shop);
		return shop;
	}

	public Good addGood(Shop shop, String name, String detail, String imageURL) {
		Good good = new Good();
		good.id = backend.newId();
		good.shopId = shop.id;
		good.name = name;
		good.detail = detail;
		good.imageURL = imageURL;
		goods.put(good.id, good);
		return good;
	}

	public List<Good> goodsOf(String shopId) {
		List<Good> list = new ArrayList<Good>();
		for (Good good : goods.values()) {
			if (good.shopId.equals(shopId)) {
				list.add(good);
			}
		}
		list.sort((a, b) -> Integer.compare(Integer.parseInt(a.id), Integer.parseInt(b.id)));
		return list;
	}

	private Shop shop(String id) {
		for (Shop shop : shops) {
			if (shop.id.equals(id)) {
				return shop;
			}
		}
		return null;
	}

	/** By typeId, or the shops a user owns (userId); a page of startRow/pageSize. */
	private String shopList(Backend.Request r) throws Exception {
		JSONObject q = r.content();
		List<Shop> found = new ArrayList<Shop>();
		for (Shop shop : shops) {
			if (shop.typeId.equals(q.optString("typeId", shop.typeId)) && shop.ownerId.equals(q.optString("userId", shop.ownerId))) {
				found.add(shop);
			}
		}
		int start = q.optInt("startRow", 0), size = q.optInt("pageSize", 10);
		JSONArray msgs = new JSONArray();
		for (Shop s : found.subList(Math.min(start, found.size()), Math.min(start + size, found.size()))) {
			msgs.put(new JSONObject().put("id", s.id).put("name", s.name).put("address", s.address).put("tel", s.tel)
					.put("image", s.image).put("praiseNum", String.valueOf(s.praisedBy.size()))
					.put("attentionNum", String.valueOf(s.caredBy.size())).put("createTime", s.createTime));
		}
		return Backend.content(r.user(), new JSONObject().put("total", String.valueOf(found.size()))
				.put("startRow", String.valueOf(start)).put("pageSize", String.valueOf(size)).put("shopMsgs", msgs));
	}

	private String goodsList(Backend.Request r) throws Exception {
		JSONArray list = new JSONArray();
		for (Good g : goodsOf(r.content().getString("shopId"))) {
			list.put(new JSONObject().put("id", g.id).put("name", g.name).put("detail", g.detail).put("imageURL", g.imageURL));
		}
		return Backend.content(r.user(), list);
	}

	/** Praise (once a user) or follow (once a user) a shop. */
	private String mark(Backend.Request r, String userId, boolean praise) throws Exception {
		Shop shop = shop(r.content().getString("shopId"));
		if (shop == null) {
			return Backend.fail("商户不存在");
		}
		if (!(praise ? shop.praisedBy : shop.caredBy).add(userId)) {
			return Backend.fail(praise ? "您已经赞过了" : "您已经关注过了");
		}
		return Backend.ok(praise ? "点赞成功" : "关注成功");
	}

	private String goodsAdd(Backend.Request r) throws Exception {
		JSONObject q = r.content();
		Shop shop = shop(q.getString("shopId"));
		if (shop == null || !shop.ownerId.equals(q.getString("userId"))) {
			return Backend.fail("不能给这个商户上传商品");
		}
		addGood(shop, q.getString("name"), q.getString("detail"), q.getString("image"));
		return Backend.ok("上传成功");
	}

	private String goodsEdit(Backend.Request r) throws Exception {
		JSONObject q = r.content();
		Good good = goods.get(q.getString("goodsId"));
		if (good == null || !shop(good.shopId).ownerId.equals(q.getString("userId"))) {
			return Backend.fail("不能编辑这个商品");
		}
		good.name = q.getString("name");
		good.detail = q.getString("detail");
		good.imageURL = q.getString("image");
		return Backend.ok("修改成功");
	}

	/** Multipart "file" (+ "purpose"): kept under /upload/, its URL returned as filePath. */
	private String upload(Backend.Request r) throws Exception {
		byte[] file = r.files.get("file");
		if (file == null || file.length == 0) {
			return Backend.fail("上传失败");
		}
		String path = "/upload/" + backend.newId() + ".png";
		backend.files.put(path, file);
		Backend.User owner = backend.userById(r.param("refId"));
		if ("1".equals(r.param("purpose")) && owner != null) {
			owner.headpic = "http://" + r.host + path; // purpose 1: the user's head picture
		}
		return new JSONObject().put("result", "true").put("msg", "图片上传成功").put("filePath", "http://" + r.host + path).toString();
	}
}
