/*
 * STAND-IN BACKEND, air-quality monitors (devices of type 8, kept by HomeSetApi): the readings a monitor
 * reports (held in readings; a test or run adds them), answered as the newest reading plus the highest and
 * lowest value of each hour, newest hour first, at most seven. Part of the loopback stand-in (see Backend).
 */
package standin.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AirApi {

	/** What a monitor measures, in this order when a reading is added. */
	public static final String[] VALUES = { "temp", "humidity", "oxygen", "pm25", "pm10", "tvoc", "ammonia", "carbonDioxide" };

	/** Readings, oldest first: devId, createDate ("yyyy-MM-dd HH:mm:ss") and the VALUES. */
	public final List<Map<String, String>> readings = new CopyOnWriteArrayList<Map<String, String>>();

	AirApi(Backend backend) {
		backend.on("airCheck/queryAirCheckData", this::query);
	}

	/** A monitor's reading at the given time, with the VALUES in order. */
	public void addReading(String devId, Date time, int... values) {
		Map<String, String> reading = new LinkedHashMap<String, String>();
		reading.put("devId", devId);
		reading.put("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time));
		for (int i = 0; i < VALUES.length; i++) {
			reading.put(VALUES[i], String.valueOf(values[i]));
		}
		readings.add(reading);
	}

	/** The China air-quality grade of a PM2.5 value (ug/m³). */
	static String airState(int pm25) {
		int[] limits = { 35, 75, 115, 150, 250 };
		String[] names = { "优", "良", "轻度污染", "中度污染", "重度污染" };
		for (int i = 0; i < limits.length; i++) {
			if (pm25 <= limits[i]) {
				return names[i];
			}
		}
		return "严重污染";
	}

	private String query(Backend.Request r) throws Exception {
		List<Map<String, String>> mine = HomeSetApi.where(readings, "devId", r.content().optString("devId"));
		if (mine.isEmpty()) {
			return Backend.content(r.user(), new JSONObject());
		}
		Map<String, String> newest = mine.get(mine.size() - 1);
		JSONObject now = new JSONObject(newest);
		int pm25 = Integer.parseInt(newest.get("pm25")), pm10 = Integer.parseInt(newest.get("pm10"));
		now.put("airState", airState(pm25)).put("iaqi", String.valueOf(Math.max(pm25, pm10)))
				.put("mainPollutant", pm25 >= pm10 ? "pm25" : "pm10");
		JSONArray max = new JSONArray(), min = new JSONArray();
		List<String> hours = new ArrayList<String>();
		for (int i = mine.size() - 1; i >= 0 && hours.size() <= 7; i--) {
			String hour = mine.get(i).get("createDate").substring(0, 13);
			if (!hours.contains(hour)) {
				hours.add(hour);
			}
		}
		for (String hour : hours.subList(0, Math.min(7, hours.size()))) {
			JSONObject hi = new JSONObject().put("createDate", hour + ":00:00");
			JSONObject lo = new JSONObject().put("createDate", hour + ":00:00");
			for (String key : VALUES) {
				int top = Integer.MIN_VALUE, bottom = Integer.MAX_VALUE;
				for (Map<String, String> reading : mine) {
					if (reading.get("createDate").startsWith(hour)) {
						top = Math.max(top, Integer.parseInt(reading.get(key)));
						bottom = Math.min(bottom, Integer.parseInt(reading.get(key)));
					}
				}
				hi.put(key, String.valueOf(top));
				lo.put(key, String.valueOf(bottom));
			}
			max.put(hi);
			min.put(lo);
		}
		return Backend.content(r.user(), new JSONObject().put("airCheck", now).put("max", max).put("min", min));
	}
}
