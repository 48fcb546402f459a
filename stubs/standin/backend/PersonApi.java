/*
 * STAND-IN BACKEND, the Mine tab: the community tree (location/list), followed communities
 * (user/focus/location/list, add, delete), personal info (user/edit) and password change.
 * Part of the loopback stand-in for the app's servers (see Backend).
 */
package standin.backend;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonApi {

	/** One node of the community tree: province, city, district, street or community (depth 1..5). */
	public static class Location {
		public String id, parentId, name;
		public int depth;
	}

	private final Backend backend;
	/** The community tree, in the order it was given. */
	public final List<Location> locations = new CopyOnWriteArrayList<Location>();
	/** Followed community ids by user id. */
	public final Map<String, List<String>> focus = new ConcurrentHashMap<String, List<String>>();

	PersonApi(Backend backend) {
		this.backend = backend;
		backend.on("location/list", this::locations);
		backend.on("user/focus/location/list", this::focusList);
		backend.on("user/focus/location/add", this::focusAdd);
		backend.on("user/focus/location/delete", this::focusDelete);
		backend.on("user/edit", this::edit);
		backend.on("user/password/change", this::changePassword);
	}

	/** Adds a node under parentId (null for a province) and returns it. */
	public Location addLocation(String parentId, String name) {
		Location location = new Location();
		location.id = backend.newId();
		location.parentId = parentId;
		location.name = name;
		Location parent = location(parentId);
		location.depth = parent == null ? 1 : parent.depth + 1;
		locations.add(location);
		return location;
	}

	public Location location(String id) {
		for (Location location : locations) {
			if (location.id.equals(id)) {
				return location;
			}
		}
		return null;
	}

	public List<String> focusOf(Backend.User user) {
		return focus.computeIfAbsent(user.id, k -> new CopyOnWriteArrayList<String>());
	}

	private static JSONObject node(Location location) {
		return new JSONObject(Map.of("locationId", location.id, "locationName", location.name));
	}

	/** No field: the provinces; parentId: its children; locationName: the communities whose name holds it. */
	private String locations(Backend.Request r) throws Exception {
		JSONObject in = r.content();
		String parentId = in.optString("parentId", null);
		String name = in.optString("locationName", null);
		JSONArray out = new JSONArray();
		for (Location location : locations) {
			boolean hit = name != null ? location.depth == 5 && location.name.contains(name)
					: parentId != null ? parentId.equals(location.parentId) : location.parentId == null;
			if (hit) {
				out.put(node(location));
			}
		}
		return Backend.content(r.user(), out);
	}

	private String focusList(Backend.Request r) throws Exception {
		r.content();
		JSONArray out = new JSONArray();
		for (String id : focusOf(r.user())) {
			out.put(node(location(id)));
		}
		return Backend.content(r.user(), out);
	}

	private String focusAdd(Backend.Request r) throws Exception {
		String id = r.content().optString("locationId");
		Location location = location(id);
		List<String> ids = focusOf(r.user());
		if (location == null || location.depth != 5) {
			return Backend.fail("小区不存在");
		}
		if (ids.contains(id)) {
			return Backend.fail("已关注该小区");
		}
		ids.add(id);
		return Backend.ok("关注成功");
	}

	private String focusDelete(Backend.Request r) throws Exception {
		String id = r.content().optString("locationId");
		return focusOf(r.user()).remove(id) ? Backend.ok("删除成功") : Backend.fail("未关注该小区");
	}

	/** realname, email and locationId (a community of the tree, or "" for none). */
	private String edit(Backend.Request r) throws Exception {
		JSONObject in = r.content();
		Backend.User user = r.user();
		String id = in.optString("locationId");
		Location location = location(id);
		if (!id.isEmpty() && location == null) {
			return Backend.fail("小区不存在");
		}
		user.realName = in.optString("realname");
		user.email = in.optString("email");
		user.locationId = id;
		user.locationName = location == null ? "" : location.name;
		return Backend.ok("修改成功");
	}

	/** pwdOld and pwdNew come plain; the account keeps MD5(plain), as login expects. */
	private String changePassword(Backend.Request r) throws Exception {
		JSONObject in = r.content();
		Backend.User user = r.user();
		if (!Backend.md5(in.optString("pwdOld")).equals(user.passwordHash)) {
			return Backend.fail("原密码错误");
		}
		backend.area(AccountApi.class).setPassword(user, in.optString("pwdNew"));
		return Backend.ok("密码修改成功");
	}
}
