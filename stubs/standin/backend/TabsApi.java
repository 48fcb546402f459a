/*
 * STAND-IN BACKEND, the tabs' own endpoints: the Alive tab's ads, the Home tab's scene switch (on the
 * scenes HomeSetApi keeps) and logging out.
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
		backend.on("profiles/change", r -> {
			JSONObject c = r.content();
			String on = c.getString("pbId"), off = c.getString("closeId");
			HomeSetApi.Row open = null, close = null;
			for (HomeSetApi.Row scene : backend.area(HomeSetApi.class).profiles) {
				if (scene.get("userId").equals(r.user().id)) {
					open = scene.get("id").equals(on) ? scene : open;
					close = scene.get("id").equals(off) ? scene : close;
				}
			}
			if (open == null || close == null) {
				return Backend.fail("情景模式不存在");
			}
			if (open == close) {
				open.put("status", "1".equals(open.get("status")) ? "0" : "1");
			} else {
				close.put("status", "0");
				open.put("status", "1");
			}
			return Backend.ok("1".equals(open.get("status")) ? open.get("name") + "模式已开启" : open.get("name") + "模式已关闭");
		});
		backend.on("exit", r -> {
			Backend.User user = backend.userById(r.param("userId"));
			if (user == null) {
				return Backend.fail("用户不存在");
			}
			user.key = null;
			return Backend.ok("已退出");
		});
	}

	public void addAd(String imageUrl, String link) {
		ads.add(Map.of("url", imageUrl, "link", link));
	}
}
