/*
 * STAND-IN for Baidu's weather and movie web APIs (api.map.baidu.com/telematics/v3/weather and /movie),
 * which can't be had: they answer from the forecasts and films held here per city, in the shapes the
 * app reads. Part of the loopback stand-in backend (see Backend).
 */
package standin.backend;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaiduWeatherMovieApi {

	/** A city's weather: PM2.5, the days (date, dayPictureUrl, nightPictureUrl, weather, wind, temperature), the indexes (title, zs, tipt, des). */
	public static class Weather {
		public String pm25 = "";
		public final JSONArray days = new JSONArray(), index = new JSONArray();

		public Weather day(String date, String weather, String wind, String temperature, String pictureUrl) {
			days.put(new JSONObject(Map.of("date", date, "weather", weather, "wind", wind, "temperature", temperature,
					"dayPictureUrl", pictureUrl, "nightPictureUrl", pictureUrl)));
			return this;
		}

		public Weather index(String title, String zs, String tipt, String des) {
			index.put(new JSONObject(Map.of("title", title, "zs", zs, "tipt", tipt, "des", des)));
			return this;
		}
	}

	/** Weather by city name. */
	public final Map<String, Weather> weather = new ConcurrentHashMap<String, Weather>();
	/** Films showing, by city name; each a JSON object with the movie_* and is_* keys. */
	public final Map<String, List<JSONObject>> movies = new ConcurrentHashMap<String, List<JSONObject>>();

	BaiduWeatherMovieApi(Backend backend) {
		backend.on("/telematics/v3/weather", this::weather);
		backend.on("/telematics/v3/movie", this::movie);
	}

	public Weather weatherOf(String city) {
		return weather.computeIfAbsent(city, c -> new Weather());
	}

	/** Adds a film showing in the city: the 14 keys the API gives, all as text. */
	public JSONObject addMovie(String city, String id, String name, String type, String score, String length, String tags,
			String message, boolean imax) throws Exception {
		JSONObject m = new JSONObject(Map.of("movie_id", id, "movie_name", name, "movie_type", type, "movie_score", score,
				"movie_length", length, "movie_tags", tags, "movie_message", message, "is_imax", imax ? "1" : "0"));
		for (String k : new String[] { "movie_release_date", "movie_nation", "movie_starring", "movie_picture",
				"movie_director", "is_new" }) {
			m.put(k, "");
		}
		movies.computeIfAbsent(city, c -> new CopyOnWriteArrayList<JSONObject>()).add(m);
		return m;
	}

	private static String error(String status) {
		return new JSONObject(Map.of("error", -3, "status", status)).toString();
	}

	private String weather(Backend.Request r) throws Exception {
		String city = String.valueOf(r.param("location"));
		Weather w = weather.get(city);
		if (r.param("ak") == null || w == null) {
			return error("No result available");
		}
		JSONObject result = new JSONObject().put("currentCity", city).put("pm25", w.pm25).put("index", w.index)
				.put("weather_data", w.days);
		return new JSONObject().put("error", 0).put("status", "success").put("results", new JSONArray().put(result)).toString();
	}

	/** qt=hot_movie: the films of a city; qt=search_movie: films named wd, in any city. */
	private String movie(Backend.Request r) throws Exception {
		JSONArray found = new JSONArray();
		if ("search_movie".equals(r.param("qt"))) {
			for (List<JSONObject> list : movies.values()) {
				for (JSONObject m : list) {
					if (m.getString("movie_name").equals(r.param("wd"))) {
						found.put(m);
					}
				}
			}
		} else if (movies.containsKey(String.valueOf(r.param("location")))) {
			for (JSONObject m : movies.get(r.param("location"))) {
				found.put(m);
			}
		}
		if (r.param("ak") == null || found.length() == 0) {
			return error("No result available");
		}
		return new JSONObject().put("error", 0).put("status", "Success")
				.put("result", new JSONObject().put("cityname", String.valueOf(r.param("location"))).put("movie", found)).toString();
	}
}
