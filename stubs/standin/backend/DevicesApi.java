/*
 * STAND-IN BACKEND, devices: sockets (jack) and their timers, curtains, window openers, light switches,
 * gas detectors, gas and water valves, security devices (sound alarms, body sensors).
 * Part of the loopback stand-in for the app's servers (see Backend). Each device keeps its state, so a
 * list shows what an operation set; a valve's change is also pushed over the push socket (PushSocket).
 */
package standin.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DevicesApi {

	/** Kinds of device, as the app's screens group them. */
	public static final String JACK = "jack", CURTAIN = "curtain", OPENER = "opener", SWITCH = "switch",
			GAS_DETECTOR = "gasDetector", GAS_VALVE = "gasValve", WATER_VALVE = "waterValve", SECURITY = "security";

	/** One device of a user. Which fields count depends on the kind. */
	public static class Device {
		public String kind, id, devId, devCtrlId, userId, hostId, hostName = "", devName, type = "", status = "0";
		public String electricity = "0", way = "1", openTotalLen = "20", coalGas = "0", naturalGas = "0", lpGas = "0";
		/** Socket timers: each has id, time (HH:mm), week (1..7 comma separated), status (0 off / 1 on). */
		public final List<Map<String, String>> cycles = new CopyOnWriteArrayList<Map<String, String>>();
		/** How often a gas detector was told to test itself. */
		public int tests;
	}

	private final Backend backend;
	public final List<Device> devices = new CopyOnWriteArrayList<Device>();
	public final PushSocket push = new PushSocket();

	DevicesApi(Backend backend) {
		this.backend = backend;
		backend.whenStarted(() -> push.listen(backend.ip(), 3456));
		backend.on("jack/list", r -> list(r, JACK, null));
		backend.on("jack/operate", r -> set(byId(JACK, r.content().optString("jackId")), r.content().optString("operate"), "操作成功"));
		backend.on("jack/cycle/set", this::cycleSet);
		backend.on("jack/cycle/delete", this::cycleDelete);
		backend.on("curtains/list", r -> list(r, CURTAIN, null));
		backend.on("curtains/operate", this::curtain);
		backend.on("windowOpener/queryWindowOpener", r -> list(r, OPENER, null));
		backend.on("windowOpener/operate", this::openerOperate);
		backend.on("windowOpener/update", this::openerUpdate);
		backend.on("switch/list", r -> list(r, SWITCH, null));
		backend.on("switch/operate", this::switchOperate);
		backend.on("devGas/quryGasSurvey", r -> list(r, GAS_DETECTOR, null));
		backend.on("devGas/checkGasSurvey", this::gasTest);
		backend.on("devGas/quryGasList", r -> list(r, GAS_VALVE, null));
		backend.on("devGas/operate", r -> valve(r, GAS_VALVE));
		backend.on("waterValve/quryWaterList", r -> list(r, WATER_VALVE, null));
		backend.on("waterValve/operate", r -> valve(r, WATER_VALVE));
		backend.on("security/list", r -> list(r, SECURITY, r.content().optString("type")));
		backend.on("security/close", this::securityClose);
		backend.on("security/set", this::securitySet);
	}

	/** Adds a device of the given kind for the user on the host, switched off. */
	public Device add(String kind, Backend.User user, String hostId, String devName) {
		Device d = new Device();
		d.kind = kind;
		d.id = backend.newId();
		d.devId = "D" + d.id;
		d.devCtrlId = "C" + d.id;
		d.userId = user.id;
		d.hostId = hostId;
		d.devName = devName;
		devices.add(d);
		return d;
	}

	private Device byId(String kind, String id) {
		for (Device d : devices) {
			if (d.kind.equals(kind) && (d.id.equals(id) || d.devId.equals(id))) {
				return d;
			}
		}
		return null;
	}

	private Device byCtrlId(String kind, String devCtrlId) {
		for (Device d : devices) {
			if (d.kind.equals(kind) && d.devCtrlId.equals(devCtrlId)) {
				return d;
			}
		}
		return null;
	}

	/** The reqcode user's devices of a kind (and security type, when given), in the shape that kind's list has. */
	private String list(Backend.Request r, String kind, String type) throws Exception {
		JSONObject in = r.content();
		String hostId = in.optString("hostId");
		JSONArray out = new JSONArray();
		for (Device d : devices) {
			if (!d.kind.equals(kind) || !d.userId.equals(r.user().id)
					|| (type != null && !type.equals(d.type)) || (SECURITY.equals(kind) && !hostId.isEmpty() && !hostId.equals(d.hostId))) {
				continue;
			}
			JSONObject o = new JSONObject().put("devId", d.devId).put("devName", d.devName).put("status", d.status);
			if (JACK.equals(kind) || CURTAIN.equals(kind)) {
				o.put("hostId", d.hostId).put("areaId", "").put("areaName", "").put("type", d.type).put("active", "1").put("remark", "");
			}
			if (JACK.equals(kind)) {
				o.put("id", d.id).put("electricity", d.electricity).put("cycles", new JSONArray(d.cycles));
			} else if (OPENER.equals(kind)) {
				o.put("id", d.id).put("devCtrlId", d.devCtrlId).put("hostId", d.hostId).put("openTotalLen", d.openTotalLen);
			} else if (SWITCH.equals(kind)) {
				o.put("hostId", d.hostId).put("way", d.way).put("remark", "");
			} else if (GAS_DETECTOR.equals(kind)) {
				o.put("coalGas", d.coalGas).put("naturalGas", d.naturalGas).put("lpGas", d.lpGas);
			} else if (GAS_VALVE.equals(kind) || WATER_VALVE.equals(kind)) {
				o.put("devCtrlId", d.devCtrlId);
			} else if (SECURITY.equals(kind)) {
				o.put("hostId", d.hostId).put("hostName", d.hostName);
			}
			out.put(o);
		}
		return Backend.content(r.user(), out);
	}

	private String set(Device d, String status, String msg) {
		if (d == null) {
			return Backend.fail("设备不存在");
		}
		if (!status.equals("0") && !status.equals("1")) {
			return Backend.fail("操作参数错误");
		}
		d.status = status;
		return Backend.ok(msg);
	}

	private String cycleSet(Backend.Request r) throws Exception {
		JSONObject in = r.content();
		Device jack = byId(JACK, in.optString("jackId"));
		String time = in.optString("time"), week = in.optString("week"), status = in.optString("status");
		if (jack == null) {
			return Backend.fail("请选择插座");
		}
		if (!time.matches("([01]\\d|2[0-3]):[0-5]\\d")) {
			return Backend.fail("请选择时间");
		}
		if (!week.matches("[1-7](,[1-7])*")) {
			return Backend.fail("请选择周期");
		}
		jack.cycles.add(Map.of("id", backend.newId(), "time", time, "week", week, "status", status));
		return Backend.ok("定时设置成功");
	}

	private String cycleDelete(Backend.Request r) throws Exception {
		String cycId = r.content().optString("cycId");
		for (Device d : devices) {
			for (Map<String, String> cycle : d.cycles) {
				if (cycle.get("id").equals(cycId) && d.userId.equals(r.user().id)) {
					d.cycles.remove(cycle);
					return Backend.ok("删除成功");
				}
			}
		}
		return Backend.fail("定时不存在");
	}

	/** operate: 0 open, 1 stop, 2 close, 3 set (the curtain learns its travel; state stays). */
	private String curtain(Backend.Request r) throws Exception {
		JSONObject in = r.content();
		Device d = byId(CURTAIN, in.optString("devId"));
		String operate = in.optString("operate");
		if (d == null) {
			return Backend.fail("设备不存在");
		}
		int i = "0123".indexOf(operate);
		if (operate.length() != 1 || i < 0) {
			return Backend.fail("操作参数错误");
		}
		if (i < 3) {
			d.status = operate;
		}
		return Backend.ok(new String[] { "窗帘已打开", "窗帘已暂停", "窗帘已关闭", "窗帘已设置" }[i]);
	}

	private String openerOperate(Backend.Request r) throws Exception {
		JSONObject in = r.content();
		Device d = byCtrlId(OPENER, in.optString("devId"));
		if (d == null) {
			return Backend.fail("设备不存在");
		}
		int len = Integer.parseInt(in.optString("openLen", "-1"));
		if (len < 0 || len > Integer.parseInt(d.openTotalLen)) {
			return Backend.fail("开窗长度超出范围");
		}
		d.status = String.valueOf(len);
		return Backend.ok("开窗器已开到" + len);
	}

	private String openerUpdate(Backend.Request r) throws Exception {
		JSONObject in = r.content();
		Device d = byCtrlId(OPENER, in.optString("devId"));
		if (d == null) {
			return Backend.fail("设备不存在");
		}
		int total = Integer.parseInt(in.optString("openTotalLen", "-1"));
		if (total < 0) {
			return Backend.fail("长度错误");
		}
		d.openTotalLen = String.valueOf(total);
		if (Integer.parseInt(d.status) > total) {
			d.status = d.openTotalLen;
		}
		return Backend.ok("设置成功");
	}

	/** One switch way (devId + way), or with no devId every switch of the user on hostId. */
	private String switchOperate(Backend.Request r) throws Exception {
		JSONObject in = r.content();
		String operate = in.optString("operate");
		if (in.has("devId")) {
			for (Device d : devices) {
				if (d.kind.equals(SWITCH) && d.devId.equals(in.optString("devId")) && d.way.equals(in.optString("way"))) {
					return set(d, operate, "操作成功");
				}
			}
			return Backend.fail("设备不存在");
		}
		List<Device> all = new ArrayList<Device>();
		for (Device d : devices) {
			if (d.kind.equals(SWITCH) && d.userId.equals(r.user().id) && d.hostId.equals(in.optString("hostId"))) {
				all.add(d);
			}
		}
		if (all.isEmpty()) {
			return Backend.fail("该主机下没有开关");
		}
		for (Device d : all) {
			set(d, operate, "");
		}
		return Backend.ok("1".equals(operate) ? "已全部打开" : "已全部关闭");
	}

	private String gasTest(Backend.Request r) throws Exception {
		Device d = byId(GAS_DETECTOR, r.content().optString("devId"));
		if (d == null) {
			return Backend.fail("设备不存在");
		}
		d.tests++;
		return Backend.ok("测试指令已发送");
	}

	/** A valve is addressed by devCtrlId; its new state goes to the owner's phones over the push socket. */
	private String valve(Backend.Request r, String kind) throws Exception {
		JSONObject in = r.content();
		Device d = byCtrlId(kind, in.optString("devId"));
		String answer = set(d, in.optString("status"), "1".equals(in.optString("status")) ? "阀门已打开" : "阀门已关闭");
		if (d != null && answer.contains("true")) {
			push.send(d.userId, d.devId, "0,0," + d.status);
		}
		return answer;
	}

	/** Plain form: devId switches one device; with no devId, userId switches all of that user's. */
	private String securityClose(Backend.Request r) {
		String devId = String.valueOf(r.param("devId")), userId = String.valueOf(r.param("userId"));
		String operate = String.valueOf(r.param("operate"));
		if (!operate.equals("on") && !operate.equals("off")) {
			return Backend.fail("操作参数错误");
		}
		int n = 0;
		for (Device d : devices) {
			if (d.kind.equals(SECURITY) && (devId.isEmpty() ? d.userId.equals(userId) : d.devId.equals(devId))) {
				d.status = operate.equals("on") ? "1" : "0";
				n++;
			}
		}
		return n == 0 ? Backend.fail("设备不存在") : Backend.ok(operate.equals("on") ? "已布防" : "已撤防");
	}

	/** Encrypted: every security device of the given type on hostId. */
	private String securitySet(Backend.Request r) throws Exception {
		JSONObject in = r.content();
		String operate = in.optString("operate");
		if (!operate.equals("on") && !operate.equals("off")) {
			return Backend.fail("操作参数错误");
		}
		int n = 0;
		for (Device d : devices) {
			if (d.kind.equals(SECURITY) && d.hostId.equals(in.optString("hostId")) && d.type.equals(in.optString("type"))) {
				d.status = operate.equals("on") ? "1" : "0";
				n++;
			}
		}
		return n == 0 ? Backend.fail("该主机下没有此类设备") : Backend.ok(operate.equals("on") ? "已全部布防" : "已全部撤防");
	}
}
