/*
 * STAND-IN BACKEND, infrared remotes: the IR types, brands and models the server knows (held here), the
 * remotes a user adds under a host's IR transmitter (a device of type 3, kept by HomeSetApi), their keys
 * (sent on to the transmitter: recorded in sent) and the air conditioner's state, which follows the
 * commands sent. Part of the loopback stand-in for the app's servers (see Backend).
 */
package standin.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class IrApi {

	/** Type ids "1".."9" and their names; types 1 and 6 have no brands or models. */
	public static final String[] TYPES = { "学习型遥控器", "空调", "机顶盒", "电视", "投影仪", "其他", "风扇", "音响", "网络机顶盒" };
	/** How many keys each type's remote has (keyName 1..n), by type id. */
	static final int[] KEYS = { 0, 0, 0, 24, 24, 24, 0, 4, 18, 16 };
	/** The AC's settings and the values each may take. */
	static final Map<String, String> AC_VALUES = new LinkedHashMap<String, String>();
	static {
		AC_VALUES.put("power", "YN");
		AC_VALUES.put("currModel", "DRVCW");
		AC_VALUES.put("windSpeed", "DZQV");
		AC_VALUES.put("leftrightWind", "YN");
		AC_VALUES.put("updownWind", "YN");
	}

	private final Backend backend;
	/** Brands by type id: each {id, brandName, models: {modelId: modelName}}. */
	public final Map<String, JSONArray> brands = new LinkedHashMap<String, JSONArray>();
	/** Remotes: id, hostId, devId (the transmitter), irName, irType, brand, model, userId; an AC also its state. */
	public final List<Map<String, String>> remotes = new CopyOnWriteArrayList<Map<String, String>>();
	/** Keys sent on to the transmitters: irId, irType, keyName, keyStatus. */
	public final List<Map<String, String>> sent = new CopyOnWriteArrayList<Map<String, String>>();

	IrApi(Backend backend) {
		this.backend = backend;
		library();
		backend.on("ir/type/list", this::types);
		backend.on("ir/remote/list", this::transmitters);
		backend.on("ir/add", this::add);
		backend.on("ir/list", this::list);
		backend.on("ir/delete", this::delete);
		backend.on("ir/operate", this::operate);
		backend.on("ir/contrlIrKt", this::airConditioner);
	}

	/** Fills brands: per type, brand names each followed by their models. */
	private void library() {
		String[][] library = { {}, {}, { "格力", "KFR-35GW", "KFR-50LW", "美的", "KFR-26GW" }, { "华为", "EC6108V9" },
				{ "海信", "LED55E5U", "索尼", "KD-55X8000" }, { "爱普生", "CB-X05" }, {}, { "艾美特", "FS4081" },
				{ "漫步者", "R1000TC" }, { "小米", "盒子3" } };
		try {
			for (int type = 1; type <= TYPES.length; type++) {
				JSONArray list = new JSONArray();
				JSONObject brand = null;
				for (String name : library[type]) {
					if (brand == null || !name.matches(".*\\d.*")) {
						brand = new JSONObject().put("id", backend.newId()).put("brandName", name).put("models", new JSONObject());
						list.put(brand);
					} else {
						brand.getJSONObject("models").put(backend.newId(), name);
					}
				}
				brands.put(String.valueOf(type), list);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A remote as ir/add makes it; a test may call it to give a user a remote. */
	public Map<String, String> addRemote(Backend.User user, String hostId, String devId, String irType, String brand,
			String model, String irName) {
		Map<String, String> remote = new LinkedHashMap<String, String>();
		remote.put("id", backend.newId());
		remote.put("hostId", hostId);
		remote.put("devId", devId);
		remote.put("irName", irName);
		remote.put("irType", irType);
		remote.put("brand", brand);
		remote.put("model", model);
		remote.put("userId", user.id);
		if (irType.equals("2")) {
			remote.put("currTemp", "26");
			remote.put("power", "N");
			remote.put("currModel", "V");
			remote.put("windSpeed", "V");
			remote.put("leftrightWind", "N");
			remote.put("updownWind", "N");
		}
		remotes.add(remote);
		return remote;
	}

	private String types(Backend.Request r) throws Exception {
		JSONArray out = new JSONArray();
		for (int type = 1; type <= TYPES.length; type++) {
			out.put(new JSONObject().put("id", String.valueOf(type)).put("typeName", TYPES[type - 1])
					.put("irBrands", brands.get(String.valueOf(type))));
		}
		return Backend.content(r.user(), out);
	}

	/** The user's IR transmitters (devices of type 3) under the host. */
	private List<HomeSetApi.Row> transmitters(Backend.User user, String hostId) {
		List<HomeSetApi.Row> mine = HomeSetApi.where(backend.area(HomeSetApi.class).devices, "userId", user.id);
		return HomeSetApi.where(HomeSetApi.where(mine, "type", "3"), "hostId", hostId);
	}

	private String transmitters(Backend.Request r) throws Exception {
		return Backend.content(r.user(), new JSONArray(transmitters(r.user(), r.content().optString("hostId"))));
	}

	private String add(Backend.Request r) throws Exception {
		JSONObject c = r.content();
		String type = c.optString("typeId"), brandId = c.optString("brandId"), model = c.optString("model");
		String name = c.optString("irName").trim();
		if (HomeSetApi.first(transmitters(r.user(), c.optString("hostId")), "devId", c.optString("devId")) == null) {
			return Backend.fail("红外转发器不存在");
		}
		if (!brands.containsKey(type)) {
			return Backend.fail("遥控器类型不存在");
		}
		JSONArray list = brands.get(type);
		boolean known = list.length() == 0;
		for (int i = 0; i < list.length(); i++) {
			JSONObject brand = list.getJSONObject(i);
			known |= brand.getString("id").equals(brandId) && brand.getJSONObject("models").has(model);
		}
		if (!known) {
			return Backend.fail("品牌或型号不存在");
		}
		if (name.isEmpty() || HomeSetApi.first(mine(r), "irName", name) != null) {
			return Backend.fail("遥控器名称为空或已存在");
		}
		addRemote(r.user(), c.optString("hostId"), c.optString("devId"), type, brandId, model, name);
		return Backend.ok("遥控器添加成功");
	}

	private List<Map<String, String>> mine(Backend.Request r) {
		return HomeSetApi.where(remotes, "userId", r.user().id);
	}

	private String list(Backend.Request r) throws Exception {
		JSONObject c = r.content();
		JSONArray out = new JSONArray();
		for (Map<String, String> remote : mine(r)) {
			if (!c.has("hostId") || c.getString("hostId").equals(remote.get("hostId"))) {
				JSONObject o = new JSONObject();
				for (String key : new String[] { "id", "hostId", "devId", "irName", "irType", "brand", "model" }) {
					o.put(key, remote.get(key));
				}
				out.put(o);
			}
		}
		return Backend.content(r.user(), out);
	}

	private String delete(Backend.Request r) throws Exception {
		Map<String, String> remote = HomeSetApi.first(mine(r), "id", r.content().optString("irId"));
		if (remote == null) {
			return Backend.fail("遥控器不存在");
		}
		remotes.remove(remote);
		return Backend.ok("遥控器删除成功");
	}

	/** A key of a remote: keyName is one key or up to three digit keys joined by ";". */
	private String operate(Backend.Request r) throws Exception {
		JSONObject c = r.content();
		Map<String, String> remote = HomeSetApi.first(mine(r), "id", c.optString("irId"));
		if (remote == null) {
			return Backend.fail("请先选择遥控器设备");
		}
		int keys = KEYS[Integer.parseInt(remote.get("irType"))];
		String[] names = c.optString("keyName").split(";");
		for (String key : names) {
			if (names.length > 3 || !key.matches("\\d+") || Integer.parseInt(key) < 1 || Integer.parseInt(key) > keys) {
				return Backend.fail("按键不存在");
			}
		}
		Map<String, String> key = new LinkedHashMap<String, String>();
		key.put("irId", remote.get("id"));
		key.put("irType", remote.get("irType"));
		key.put("keyName", c.optString("keyName"));
		key.put("keyStatus", c.optString("keyStatus"));
		sent.add(key);
		return Backend.ok("指令已发送");
	}

	/** An AC setting: the state changes and comes back as resultData. */
	private String airConditioner(Backend.Request r) throws Exception {
		JSONObject c = r.content();
		Map<String, String> remote = HomeSetApi.first(mine(r), "id", c.optString("irId"));
		if (remote == null || !remote.get("irType").equals("2")) {
			return Backend.fail("请先选择遥控器设备");
		}
		String op = c.optString("opName"), value = c.optString("opValue");
		boolean valid = op.equals("currTemp") ? value.matches("\\d+") && Integer.parseInt(value) >= 16
				&& Integer.parseInt(value) <= 30 : AC_VALUES.containsKey(op) && value.length() == 1
				&& AC_VALUES.get(op).contains(value);
		if (!valid) {
			return Backend.fail("不支持的操作");
		}
		remote.put(op, value);
		JSONObject state = new JSONObject();
		for (String key : new String[] { "currTemp", "windSpeed", "currModel", "power", "updownWind", "leftrightWind" }) {
			state.put(key, remote.get(key));
		}
		return new JSONObject().put("result", "true").put("msg", "指令已发送").put("resultData", state).toString();
	}
}
