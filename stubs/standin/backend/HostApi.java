/*
 * STAND-IN BACKEND, hosts (the home gateways, "本端机"): bind a host to a user, list a user's hosts.
 * Part of the loopback stand-in for the app's servers (see Backend).
 */
package standin.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HostApi {

	/** Hosts as host/list returns them: hostId, hostName, isLive, type, userId. */
	public final List<Map<String, String>> hosts = new ArrayList<Map<String, String>>();

	HostApi(Backend backend) {
		backend.on("host/list", this::list);
		backend.on("host/add", this::add);
	}

	/** Binds a host to a user, as host/add does; a test may call it to give a user a host. */
	public synchronized Map<String, String> addHost(String userId, String hostId, String hostName) {
		Map<String, String> host = new LinkedHashMap<String, String>();
		host.put("hostId", hostId);
		host.put("hostName", hostName);
		host.put("isLive", "1");
		host.put("type", "1");
		host.put("userId", userId);
		hosts.add(host);
		return host;
	}

	public synchronized List<Map<String, String>> of(String userId) {
		List<Map<String, String>> mine = new ArrayList<Map<String, String>>();
		for (Map<String, String> host : hosts) {
			if (host.get("userId").equals(userId)) {
				mine.add(host);
			}
		}
		return mine;
	}

	private String list(Backend.Request r) throws Exception {
		return Backend.content(r.user(), new JSONArray(of(r.content().optString("userId"))));
	}

	private synchronized String add(Backend.Request r) throws Exception {
		JSONObject c = r.content();
		String hostId = c.optString("hostId");
		for (Map<String, String> host : hosts) {
			if (host.get("hostId").equals(hostId)) {
				return Backend.fail("该主机已被添加");
			}
		}
		addHost(c.optString("userId"), hostId, c.optString("hostName"));
		return Backend.ok("主机添加成功");
	}
}
