/*
 * STAND-IN BACKEND, health: family members, blood-pressure (tonometer) and body-fat scale (steelyard)
 * records, and the thermostat list. Part of the loopback stand-in for the app's servers (see Backend).
 */
package standin.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HealthApi {

	private final Backend backend;
	/** Family members: id, userId, calls, name, sex, height, birthday. */
	public final List<JSONObject> members = new CopyOnWriteArrayList<JSONObject>();
	/** Blood-pressure records, each with its familyMemberId. */
	public final List<JSONObject> tonometer = new CopyOnWriteArrayList<JSONObject>();
	/** Scale records, each with its familyMemberId. */
	public final List<JSONObject> steelyard = new CopyOnWriteArrayList<JSONObject>();
	/** Thermostats, each with the userId it belongs to. */
	public final List<JSONObject> thermostats = new CopyOnWriteArrayList<JSONObject>();

	HealthApi(Backend backend) {
		this.backend = backend;
		backend.on("family/list", r -> Backend.content(r.user(), mine(members, "userId", r.user().id)));
		backend.on("family/add", this::addMember);
		backend.on("family/delete", r -> remove(members, "userId", r.user().id, r.content().optString("id"),
				"成员已删除", "该成员不存在"));
		backend.on("tonometer/records/add", r -> addRecord(r, tonometer, "systolicPressure", "diastolicPressure", "heartRate"));
		backend.on("tonometer/records/list", r -> list(r, tonometer));
		backend.on("tonometer/records/delete", r -> member(r.user(), r.content().optString("familyMemberId")) == null
				? Backend.fail("该成员不存在") : remove(tonometer, "familyMemberId", r.content().optString("familyMemberId"),
						r.content().optString("rcordId"), "记录已删除", "该记录不存在"));
		backend.on("steelyard/records/add", r -> addRecord(r, steelyard, "weight", "fatPercent", "waterPercent",
				"bonePercent", "fatViscus", "musclePercent", "BMR", "BMI"));
		backend.on("steelyard/records/list", r -> list(r, steelyard));
		backend.on("temperature/list", r -> Backend.content(r.user(), mine(thermostats, "userId", r.user().id)));
	}

	/** A member the user owns, or null. */
	public JSONObject member(Backend.User user, String id) {
		for (JSONObject m : members) {
			if (m.optString("id").equals(id) && m.optString("userId").equals(user.id)) {
				return m;
			}
		}
		return null;
	}

	public JSONObject addMember(Backend.User user, String calls, int sex, int height, String birthday) {
		JSONObject m = new JSONObject(Map.of("id", backend.newId(), "userId", user.id, "calls", calls, "name", calls,
				"sex", String.valueOf(sex), "height", String.valueOf(height), "birthday", birthday));
		members.add(m);
		return m;
	}

	private String addMember(Backend.Request r) throws Exception {
		JSONObject in = r.content();
		String calls = in.optString("calls").trim();
		if (calls.isEmpty() || !in.optString("height").matches("\\d{2,3}") || !in.optString("birthday").matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
			return Backend.fail("成员信息不正确");
		}
		addMember(r.user(), calls, in.optInt("sex"), Integer.parseInt(in.optString("height")), in.optString("birthday"));
		return Backend.ok("添加成功");
	}

	private String addRecord(Backend.Request r, List<JSONObject> store, String... keys) throws Exception {
		JSONObject in = r.content();
		if (member(r.user(), in.optString("familyMemberId")) == null) {
			return Backend.fail("该成员不存在");
		}
		JSONObject record = new JSONObject();
		record.put("id", backend.newId());
		record.put("familyMemberId", in.getString("familyMemberId"));
		for (String key : keys) {
			record.put(key, in.get(key));
		}
		record.put("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
		store.add(record);
		return Backend.ok("保存成功");
	}

	private String list(Backend.Request r, List<JSONObject> store) throws Exception {
		String memberId = r.content().optString("familyMemberId");
		if (member(r.user(), memberId) == null) {
			return Backend.fail("该成员不存在");
		}
		return Backend.content(r.user(), mine(store, "familyMemberId", memberId));
	}

	private static JSONArray mine(List<JSONObject> store, String key, String value) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject o : store) {
			if (o.optString(key).equals(value)) {
				found.add(o);
			}
		}
		return new JSONArray(found);
	}

	private static String remove(List<JSONObject> store, String key, String owner, String id, String done, String missing) {
		for (JSONObject o : store) {
			if (o.optString("id").equals(id) && o.optString(key).equals(owner)) {
				store.remove(o);
				return Backend.ok(done);
			}
		}
		return Backend.fail(missing);
	}
}
