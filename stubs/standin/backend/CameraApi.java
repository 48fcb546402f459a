/*
 * STAND-IN BACKEND, cameras: camera/registerCamera, where the app server keeps the camera-cloud account
 * each app user registered. Part of the loopback stand-in for the app's servers (see Backend).
 */
package standin.backend;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class CameraApi {

	/** Camera-cloud accounts by login name: {userId, loginId, loginPass} as the app sent them. */
	public final Map<String, JSONObject> cloudAccounts = new ConcurrentHashMap<String, JSONObject>();

	CameraApi(Backend backend) {
		backend.on("camera/registerCamera", this::registerCamera);
	}

	private String registerCamera(Backend.Request r) throws Exception {
		Backend.User user = r.user();
		if (user == null) {
			return Backend.fail("用户不存在");
		}
		JSONObject content = r.content();
		if (cloudAccounts.putIfAbsent(content.getString("loginId"), content) != null) {
			return Backend.fail("该摄像头账号已注册");
		}
		return Backend.ok("注册成功");
	}
}
