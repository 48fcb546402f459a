/*
 * STAND-IN for Dianping's deal web API v1 (api.dianping.com/v1/deal/find_deals and get_single_deal),
 * which can't be had: it checks the signed request (appkey, sign) against the apps it knows and answers
 * from the deals held here, in the shapes the app reads. Part of the loopback stand-in backend.
 */
package standin.backend;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DianpingApi {

	/** App keys and their secrets; the app ships the placeholders as its own. */
	public final Map<String, String> apps = new ConcurrentHashMap<String, String>(Map.of("YOUR_APP_KEY", "YOUR_APP_SECRET"));
	/** Deals: each a JSON object with the API's keys plus "city" and "category". */
	public final List<JSONObject> deals = new CopyOnWriteArrayList<JSONObject>();

	DianpingApi(Backend backend) {
		backend.on("/v1/deal/find_deals", this::findDeals);
		backend.on("/v1/deal/get_single_deal", this::singleDeal);
	}

	/** Adds a deal sold in one city, with its shops (each name, address, latitude, longitude). */
	public JSONObject addDeal(String city, String category, String id, String title, String listPrice, String currentPrice,
			String refundable, String reservation, List<String> images, String[]... businesses) throws Exception {
		JSONArray shops = new JSONArray();
		for (String[] b : businesses) {
			shops.put(new JSONObject().put("name", b[0]).put("id", id + shops.length()).put("city", city).put("address", b[1])
					.put("latitude", b[2]).put("longitude", b[3]).put("url", "").put("h5_url", ""));
		}
		JSONObject deal = new JSONObject().put("city", city).put("category", category).put("deal_id", id).put("title", title)
				.put("description", title + "套餐").put("list_price", listPrice).put("current_price", currentPrice)
				.put("purchase_count", "0").put("publish_date", "2026-01-01").put("purchase_deadline", "2026-12-31")
				.put("details", title + "详情").put("image_url", images.isEmpty() ? "" : images.get(0)).put("is_popular", "0")
				.put("notice", "").put("more_image_urls", new JSONArray(images)).put("businesses", shops)
				.put("restrictions", new JSONObject().put("special_tips", "请提前预约").put("is_refundable", refundable)
						.put("is_reservation_required", reservation));
		deals.add(deal);
		return deal;
	}

	private String check(Backend.Request r) throws Exception {
		String secret = apps.get(String.valueOf(r.param("appkey")));
		Map<String, String> params = new TreeMap<String, String>(r.params);
		params.remove("appkey");
		String sign = params.remove("sign");
		if (secret == null) {
			return "appkey无效";
		}
		StringBuilder sb = new StringBuilder(r.param("appkey"));
		params.forEach((k, v) -> sb.append(k).append(v));
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(sb.append(secret).toString().getBytes("UTF-8"))) {
			hex.append(String.format("%02X", b & 0xff));
		}
		return hex.toString().equals(sign) ? null : "签名错误";
	}

	private static String error(String message) throws Exception {
		return new JSONObject().put("status", "ERROR").put("error", new JSONObject().put("errorCode", 10001).put("errorMessage", message)).toString();
	}

	/** Metres between two points (haversine). */
	static long distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return Math.round(6371000 * 2 * Math.asin(Math.sqrt(a)));
	}

	/** By city and category; with latitude/longitude only the deals with a shop within radius, and distance the nearest. */
	private String findDeals(Backend.Request r) throws Exception {
		String bad = check(r);
		if (bad != null) {
			return error(bad);
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject d : deals) {
			if (!d.getString("city").equals(r.param("city")) || !d.getString("category").equals(r.param("category"))) {
				continue;
			}
			long nearest = -1;
			if (r.param("latitude") != null) {
				JSONArray shops = d.getJSONArray("businesses");
				for (int i = 0; i < shops.length(); i++) {
					long m = distance(Double.parseDouble(r.param("latitude")), Double.parseDouble(r.param("longitude")),
							shops.getJSONObject(i).getDouble("latitude"), shops.getJSONObject(i).getDouble("longitude"));
					nearest = nearest < 0 ? m : Math.min(nearest, m);
				}
				if (nearest < 0 || nearest > Integer.parseInt(r.param("radius"))) {
					continue;
				}
			}
			found.add(new JSONObject(d.toString()).put("distance", nearest));
		}
		int limit = Integer.parseInt(r.params.getOrDefault("limit", "20")), page = Integer.parseInt(r.params.getOrDefault("page", "1"));
		JSONArray out = new JSONArray();
		for (JSONObject d : found.subList(Math.min((page - 1) * limit, found.size()), Math.min(page * limit, found.size()))) {
			out.put(d);
		}
		return new JSONObject().put("status", "OK").put("total_count", found.size()).put("count", out.length()).put("deals", out).toString();
	}

	private String singleDeal(Backend.Request r) throws Exception {
		String bad = check(r);
		if (bad != null) {
			return error(bad);
		}
		for (JSONObject d : deals) {
			if (d.getString("deal_id").equals(r.param("deal_id"))) {
				return new JSONObject().put("status", "OK").put("count", 1).put("deals", new JSONArray().put(d)).toString();
			}
		}
		return error("团购不存在");
	}
}
