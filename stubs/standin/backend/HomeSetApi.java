/*
 * STAND-IN BACKEND, the home's set-up: deleting hosts (kept by HostApi), devices under them (add, activate,
 * rename, delete, firmware), scenes (profiles and their devices), linkages (a sensor and the devices it
 * switches) and the security messages. Part of the loopback stand-in for the app's servers (see Backend).
 * Records are kept in memory as the server's fields; tests and runs may add their own (addDevice, addMessage).
 */
package standin.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeSetApi {

	/** A record: the fields the server sends, all text. */
	public static class Row extends LinkedHashMap<String, String> {
		public Row(String... pairs) {
			for (int i = 0; i < pairs.length; i += 2) {
				put(pairs[i], pairs[i + 1]);
			}
		}
	}

	/** The kind under which the device screens (DevicesApi) keep a device of each type. */
	private static final Map<String, String> KINDS = Map.of("1", DevicesApi.SWITCH, "2", DevicesApi.CURTAIN,
			"5", DevicesApi.JACK, "6", DevicesApi.SECURITY, "7", DevicesApi.SECURITY, "11", DevicesApi.GAS_VALVE,
			"12", DevicesApi.WATER_VALVE, "13", DevicesApi.GAS_DETECTOR, "14", DevicesApi.OPENER);

	/** The default scenes each user has (not deletable in the app). */
	public static final String[] DEFAULT_SCENES = { "回家", "离家", "起床", "睡眠", "会客", "影院" };

	private final Backend backend;
	public final List<Row> devices = new CopyOnWriteArrayList<Row>();
	public final List<Row> profiles = new CopyOnWriteArrayList<Row>();
	public final List<Row> profileDevices = new CopyOnWriteArrayList<Row>();
	public final List<Row> linkages = new CopyOnWriteArrayList<Row>();
	public final List<Row> subsidiaries = new CopyOnWriteArrayList<Row>();
	public final List<Row> messages = new CopyOnWriteArrayList<Row>();
	/** The newest firmware by device type ("1".."14"); a device below it may upgrade. */
	public final Map<String, String> firmware = new ConcurrentHashMap<String, String>();

	HomeSetApi(Backend backend) {
		this.backend = backend;
		backend.on("host/delete", this::hostDelete);
		backend.on("device/list", this::deviceList);
		backend.on("device/add", this::deviceAdd);
		backend.on("device/activate", r -> withDevice(r, d -> d.put("active", "1"), "设备激活成功"));
		backend.on("device/edit", r -> withDevice(r, d -> {
			d.put("devName", r.content().getString("devName"));
			onScreens(d).forEach(shown -> shown.devName = d.get("devName"));
		}, "设备修改成功"));
		backend.on("device/delete", r -> withDevice(r, d -> {
			devices.remove(d);
			backend.area(DevicesApi.class).devices.removeAll(onScreens(d));
		}, "设备删除成功"));
		backend.on("device/checkUpgrade", this::checkUpgrade);
		backend.on("device/upgrade", r -> withDevice(r, d -> d.put("version", latest(d)), "设备升级成功"));
		backend.on("profiles/list", r -> Backend.content(r.user(), new JSONObject().put("profilesMsg", new JSONArray(scenes(r)))));
		backend.on("profiles/add", this::profileAdd);
		backend.on("profiles/edit", this::profileEdit);
		backend.on("profiles/delete", r -> delete(profiles, r.content().getString("pbId"), profileDevices, "profilesId", "情景模式删除成功"));
		backend.on("myProfiles/list", r -> Backend.content(r.user(), new JSONObject().put("myProfilesMsg",
				new JSONArray(where(profileDevices, "profilesId", r.content().getString("profilesId"))))));
		backend.on("myProfiles/delete", r -> delete(profileDevices, r.content().getString("mpId"), null, null, "设备已移出情景模式"));
		backend.on("devLinkage/list", r -> Backend.content(r.user(),
				new JSONArray(where(mine(linkages, r), "devType", r.content().getString("devType")))));
		backend.on("devLinkage/addDevLinkage", this::linkageAdd);
		backend.on("devLinkage/updateDevLinkageStatus", this::linkageStatus);
		backend.on("devLinkage/delDevLinkage", r -> delete(linkages, r.content().getString("dlId"), subsidiaries, "dlId", "联动删除成功"));
		backend.on("devLinkage/subsidiaryList", r -> Backend.content(r.user(),
				new JSONArray(where(subsidiaries, "dlId", r.content().getString("dlId")))));
		backend.on("devLinkage/updateDevLinkage", this::linkageUpdate);
		backend.on("devLinkage/delDevLinkageSubsidiary", r -> delete(subsidiaries, r.content().getString("dlsId"), null, null, "联动设备删除成功"));
		backend.on("security/message/list", this::messageList);
	}

	// ---- what tests and runs may give ----

	/** A device as device/add makes it from its full id "TT-xxxx" (type TT), not yet activated. */
	public Row addDevice(Backend.User user, String hostId, String fullDevId, String devName) {
		String type = String.valueOf(Integer.parseInt(fullDevId.substring(0, 2)));
		Row device = new Row("id", backend.newId(), "devId", fullDevId.substring(3), "hostId", hostId, "hostName", "",
				"devName", devName, "areaId", "", "areaName", "", "type", type, "active", "0", "remark", "",
				"devNum", String.valueOf(where(devices, "hostId", hostId).size() + 1), "version", "1.0",
				"isNewVer", "0", "userId", user.id);
		devices.add(device);
		return device;
	}

	/** A security message, as the server records it when a sensor alarms. */
	public Row addMessage(Backend.User user, String devId, String message) {
		Row row = new Row("id", backend.newId(), "userId", user.id, "devId", devId, "message", message,
				"createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		messages.add(0, row);
		return row;
	}

	// ---- hosts ----

	/** The user's host of that id, or null. */
	private Map<String, String> host(Backend.Request r, String hostId) {
		return first(backend.area(HostApi.class).of(r.user().id), "hostId", hostId);
	}

	private String hostDelete(Backend.Request r) throws Exception {
		HostApi hostApi = backend.area(HostApi.class);
		Map<String, String> host = host(r, r.content().getString("hostId"));
		if (host == null) {
			return Backend.fail("主机不存在");
		}
		synchronized (hostApi) {
			hostApi.hosts.remove(host);
		}
		devices.removeAll(where(devices, "hostId", host.get("hostId")));
		return Backend.ok("主机删除成功");
	}

	// ---- devices ----

	private String deviceList(Backend.Request r) throws Exception {
		JSONObject c = r.content();
		List<Row> list = where(mine(devices, r), "type", String.valueOf(Integer.parseInt(c.getString("type"))));
		if (c.has("hostId")) {
			list = where(list, "hostId", c.getString("hostId"));
		}
		if ("1".equals(c.optString("activity"))) {
			list = where(list, "active", "1");
		}
		JSONArray out = new JSONArray();
		for (Row d : list) {
			Map<String, String> host = host(r, d.get("hostId"));
			JSONObject o = new JSONObject(d);
			o.put("hostName", host == null ? "" : host.get("hostName"));
			o.put("isNewVer", d.get("version").compareTo(latest(d)) < 0 ? "1" : "0");
			out.put(o);
		}
		return Backend.content(r.user(), out);
	}

	private String deviceAdd(Backend.Request r) throws Exception {
		JSONObject c = r.content();
		String full = c.getString("fullDevId").trim();
		if (host(r, c.getString("hostId")) == null) {
			return Backend.fail("主机不存在");
		}
		if (!full.matches("\\d\\d.\\w{3,}") || Integer.parseInt(full.substring(0, 2)) < 1
				|| Integer.parseInt(full.substring(0, 2)) > 14) {
			return Backend.fail("设备编号不正确");
		}
		if (first(devices, "devId", full.substring(3)) != null) {
			return Backend.fail("该设备已被添加");
		}
		Row device = addDevice(r.user(), c.getString("hostId"), full, c.getString("devName"));
		device.put("address", c.optString("address"));
		if (KINDS.containsKey(device.get("type"))) { // the device screens list it too
			DevicesApi.Device shown = backend.area(DevicesApi.class).add(KINDS.get(device.get("type")), r.user(),
					device.get("hostId"), device.get("devName"));
			shown.devId = device.get("devId");
			shown.type = device.get("type");
		}
		return Backend.ok("设备添加成功");
	}

	interface Change {
		void apply(Row device) throws Exception;
	}

	/** Finds the user's device by devId (and type, where sent, "01" or "1") and changes it. */
	private String withDevice(Backend.Request r, Change change, String msg) throws Exception {
		JSONObject c = r.content();
		Row device = first(mine(devices, r), "devId", c.getString("devId"));
		if (device == null || c.has("type") && Integer.parseInt(c.getString("type")) != Integer.parseInt(device.get("type"))) {
			return Backend.fail("设备不存在");
		}
		change.apply(device);
		return Backend.ok(msg);
	}

	/** The same device as the device screens keep it. */
	private List<DevicesApi.Device> onScreens(Row device) {
		List<DevicesApi.Device> out = new ArrayList<DevicesApi.Device>();
		for (DevicesApi.Device d : backend.area(DevicesApi.class).devices) {
			if (d.devId.equals(device.get("devId")) && d.userId.equals(device.get("userId"))) {
				out.add(d);
			}
		}
		return out;
	}

	private String latest(Row device) {
		return firmware.getOrDefault(device.get("type"), device.get("version"));
	}

	private String checkUpgrade(Backend.Request r) throws Exception {
		Row device = first(mine(devices, r), "devId", r.content().getString("devId"));
		if (device == null) {
			return Backend.fail("设备不存在");
		}
		if (device.get("version").compareTo(latest(device)) >= 0) {
			return Backend.fail("已是最新版本");
		}
		return Backend.ok("当前版本" + device.get("version") + ",发现新版本" + latest(device) + ",是否升级?");
	}

	// ---- scenes ----

	private List<Row> scenes(Backend.Request r) {
		synchronized (profiles) {
			if (mine(profiles, r).isEmpty()) {
				for (String name : DEFAULT_SCENES) {
					profiles.add(new Row("id", backend.newId(), "name", name, "status", "0", "userId", r.user().id));
				}
			}
		}
		return mine(profiles, r);
	}

	private String profileAdd(Backend.Request r) throws Exception {
		JSONObject c = r.content();
		String name = c.getString("name").trim();
		if (name.isEmpty() || first(scenes(r), "name", name) != null) {
			return Backend.fail("情景模式名称为空或已存在");
		}
		Row scene = new Row("id", backend.newId(), "name", name, "status", c.optString("status", "0"), "userId", r.user().id);
		profiles.add(scene);
		putSceneDevices(r, scene.get("id"), new JSONArray(c.getString("devList")));
		return Backend.ok("情景模式添加成功");
	}

	private String profileEdit(Backend.Request r) throws Exception {
		JSONObject c = r.content();
		String id = c.getString("id");
		if (first(mine(profiles, r), "id", id) == null) {
			return Backend.fail("情景模式不存在");
		}
		putSceneDevices(r, id, new JSONArray(c.getString("updateList")));
		return Backend.ok("情景模式修改成功");
	}

	/** Adds each device without an id to the scene; sets the status of those it has. */
	private void putSceneDevices(Backend.Request r, String sceneId, JSONArray list) throws Exception {
		for (int i = 0; i < list.length(); i++) {
			JSONObject d = list.getJSONObject(i);
			Row saved = d.isNull("id") ? null : first(profileDevices, "id", d.getString("id"));
			if (saved != null) {
				saved.put("status", d.getString("status"));
			} else {
				profileDevices.add(new Row("id", backend.newId(), "devId", d.getString("devId"), "devName",
						d.getString("devName"), "userId", r.user().id, "status", d.getString("status"), "devType",
						d.getString("devType"), "profilesId", sceneId));
			}
		}
	}

	// ---- linkages ----

	private String linkageAdd(Backend.Request r) throws Exception {
		JSONObject c = r.content();
		Row main = first(mine(devices, r), "id", c.getString("devId"));
		if (main == null) {
			return Backend.fail("主设备不存在");
		}
		Row linkage = new Row("id", backend.newId(), "userId", r.user().id, "devId", main.get("id"), "devName",
				main.get("devName"), "devType", main.get("type"), "pushMessage", c.getString("pushMessage"),
				"status", c.getString("status"));
		linkages.add(linkage);
		putSubsidiaries(linkage.get("id"), new JSONArray(c.getString("subsidiaryDevs")));
		return Backend.ok("联动添加成功");
	}

	private String linkageStatus(Backend.Request r) throws Exception {
		JSONObject c = r.content();
		Row linkage = first(mine(linkages, r), "id", c.getString("dlId"));
		if (linkage == null) {
			return Backend.fail("联动不存在");
		}
		for (String key : new String[] { "status", "pushMessage" }) {
			if (c.has(key)) {
				linkage.put(key, c.getString(key));
			}
		}
		return Backend.ok("联动修改成功");
	}

	/** The list sent is the linkage's whole list of subsidiaries: it replaces the one held. */
	private String linkageUpdate(Backend.Request r) throws Exception {
		JSONObject c = r.content();
		String id = c.getString("dlId");
		if (first(mine(linkages, r), "id", id) == null) {
			return Backend.fail("联动不存在");
		}
		List<Row> old = where(subsidiaries, "dlId", id);
		JSONArray list = new JSONArray(c.getString("subsidiaryDevs"));
		subsidiaries.removeAll(old);
		putSubsidiaries(id, list);
		return Backend.ok("联动修改成功");
	}

	private void putSubsidiaries(String dlId, JSONArray list) throws Exception {
		for (int i = 0; i < list.length(); i++) {
			JSONObject d = list.getJSONObject(i);
			String id = d.optString("id");
			subsidiaries.add(new Row("id", id.isEmpty() || d.isNull("id") ? backend.newId() : id, "dlId", dlId,
					"devId", d.getString("devId"), "devName", d.getString("devName"), "status", d.getString("status"),
					"devType", d.getString("devType")));
		}
	}

	// ---- security messages ----

	private String messageList(Backend.Request r) throws Exception {
		JSONObject c = r.content();
		List<Row> mine = mine(messages, r);
		int start = Math.min(c.optInt("startRow"), mine.size());
		int end = Math.min(start + c.optInt("pageSize", 10), mine.size());
		return Backend.content(r.user(), new JSONObject().put("total", mine.size()).put("startRow", String.valueOf(start))
				.put("pageSize", String.valueOf(c.optInt("pageSize", 10))).put("secuMsgs", new JSONArray(mine.subList(start, end))));
	}

	// ---- helpers ----

	private String delete(List<Row> rows, String id, List<Row> children, String parentKey, String msg) {
		Row row = first(rows, "id", id);
		if (row == null) {
			return Backend.fail("记录不存在");
		}
		rows.remove(row);
		if (children != null) {
			children.removeAll(where(children, parentKey, id));
		}
		return Backend.ok(msg);
	}

	private static List<Row> mine(List<Row> rows, Backend.Request r) {
		return where(rows, "userId", r.user().id);
	}

	public static <T extends Map<String, String>> List<T> where(List<T> rows, String key, String value) {
		List<T> out = new ArrayList<T>();
		for (T row : rows) {
			if (value != null && value.equals(row.get(key))) {
				out.add(row);
			}
		}
		return out;
	}

	static <T extends Map<String, String>> T first(List<T> rows, String key, String value) {
		List<T> found = where(rows, key, value);
		return found.isEmpty() ? null : found.get(0);
	}
}
