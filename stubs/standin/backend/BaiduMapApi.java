/*
 * STAND-IN for Baidu's reverse-geocoding web API (api.map.baidu.com/telematics/v3/reverseGeocoding),
 * which can't be had: it answers from the places it holds, giving the one nearest to the position asked
 * (location=longitude,latitude). Part of the loopback stand-in backend (see Backend).
 */
package standin.backend;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class BaiduMapApi {

	/** A place: where it is and what the API tells of it. */
	public static class Place {
		public final double latitude, longitude;
		public final String province, city, description;

		public Place(double latitude, double longitude, String province, String city, String description) {
			this.latitude = latitude;
			this.longitude = longitude;
			this.province = province;
			this.city = city;
			this.description = description;
		}
	}

	/** The places known; a test or run may add its own. */
	public final List<Place> places = new CopyOnWriteArrayList<Place>(List.of(
			new Place(39.915, 116.404, "北京市", "北京市", "北京市东城区"),
			new Place(31.230, 121.474, "上海市", "上海市", "上海市黄浦区"),
			new Place(23.129, 113.264, "广东省", "广州市", "广东省广州市越秀区"),
			new Place(30.274, 120.155, "浙江省", "杭州市", "浙江省杭州市西湖区")));

	BaiduMapApi(Backend backend) {
		backend.on("/telematics/v3/reverseGeocoding", this::reverseGeocoding);
	}

	private String reverseGeocoding(Backend.Request r) {
		String[] at = String.valueOf(r.param("location")).split(",");
		if (at.length != 2 || places.isEmpty()) {
			return new JSONObject(Map.of("status", "Fail", "message", "location invalid")).toString();
		}
		double lng = Double.parseDouble(at[0]), lat = Double.parseDouble(at[1]);
		Place nearest = null;
		for (Place p : places) {
			if (nearest == null || distance(p, lat, lng) < distance(nearest, lat, lng)) {
				nearest = p;
			}
		}
		return new JSONObject(Map.of("status", "Success", "province", nearest.province, "city", nearest.city,
				"description", nearest.description)).toString();
	}

	private static double distance(Place p, double lat, double lng) {
		return Math.hypot(p.latitude - lat, p.longitude - lng);
	}
}
