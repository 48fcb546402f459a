/*
 * STAND-IN BACKEND, the tabs' own endpoints: the Alive tab's ads and logging out.
 * Part of the loopback stand-in for the app's servers (see Backend).
 */
package standin.backend;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TabsApi {

	/** The ads shown on the Alive tab: each {url (image), link}. */
	public final List<Map<String, String>> ads = new CopyOnWriteArrayList<Map<String, String>>();

	TabsApi(Backend backend) {
		backend.on("advertis/list", r -> {
			Backend.User user = r.user();
			JSONArray list = new JSONArray();
			for (Map<String, String> ad : ads) {
				list.put(new JSONObject(ad));
			}
			return Backend.content(user, list);
		});
		backend.on("exit", r -> {
			for (Backend.User user : backend.users.values()) {
				if (user.id.equals(r.param("userId"))) {
					user.key = null;
					return Backend.ok("已退出");
				}
			}
			return Backend.fail("用户不存在");
		});
	}

	public void addAd(String imageUrl, String link) {
		ads.add(Map.of("url", imageUrl, "link", link));
	}
}
