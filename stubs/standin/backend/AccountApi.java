/*
 * STAND-IN BACKEND, accounts: login (auth), the SMS code, register, password reset, the version check.
 * Part of the loopback stand-in for the app's servers (see Backend).
 */
package standin.backend;

import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import business.Business;

public class AccountApi {

	private final Backend backend;
	/** The last SMS code sent to each phone (what the phone would show). */
	public final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
	private final Random random = new Random();
	/** The newest version of the app and where to get it. */
	public int latestVersion = 1;
	public String downloadUrl = "http://app.example/download/home.apk";

	AccountApi(Backend backend) {
		this.backend = backend;
		backend.on("auth", this::auth);
		backend.on("user/register/sms", this::sms);
		backend.on("user/register", this::register);
		backend.on("user/password/new/phone", this::reset);
		backend.on("version", r -> new JSONObject(Map.of("result", "true", "version",
				String.valueOf(latestVersion), "url", downloadUrl)).toString());
	}

	/**
	 * Adds a user with a plain password, as registering would; registering also makes the user's
	 * camera-cloud sub-account <name>_homeapp with that password (the Home tab's camera item logs in to it).
	 */
	public Backend.User addUser(String name, String phone, String password) {
		Backend.User user = new Backend.User();
		user.id = backend.newId();
		user.name = name;
		user.phone = phone;
		user.realName = name;
		user.passwordHash = Backend.md5(password);
		backend.users.put(name, user);
		Business.getInstance().accounts.put(name + "_homeapp", password);
		return user;
	}

	/** Sets a user's password (plain), as the app's password screens send it. */
	public void setPassword(Backend.User user, String password) {
		user.passwordHash = Backend.md5(password);
	}

	public Backend.User byPhone(String phone) {
		for (Backend.User user : backend.users.values()) {
			if (phone.equals(user.phone)) {
				return user;
			}
		}
		return null;
	}

	/** Login: password = MD5(MD5(plain) + userName); hands out a fresh 3DES key. */
	private String auth(Backend.Request r) {
		Backend.User user = backend.users.get(String.valueOf(r.param("userName")));
		if (user == null || !Backend.md5(user.passwordHash + user.name).equals(r.param("password"))) {
			return Backend.fail("用户名或密码错误");
		}
		user.key = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
		if (r.param("newClientId") != null) {
			user.clientId = r.param("newClientId");
		}
		JSONObject info = new JSONObject(Map.of("realName", user.realName, "locationId", user.locationId,
				"locationName", user.locationName, "businessId", user.businessId, "email", user.email,
				"phoneNumber", String.valueOf(user.phone), "headpic", user.headpic));
		return new JSONObject(Map.of("result", "true", "msg", "登录成功", "userId", user.id,
				"key", user.key, "userInfo", info)).toString();
	}

	/** purpose 1: register (the phone must be new); 2: find back the password (the phone must be known). */
	private String sms(Backend.Request r) {
		String phone = String.valueOf(r.param("phoneNumber"));
		if (!phone.matches("1\\d{10}")) {
			return Backend.fail("手机号格式不正确");
		}
		boolean known = byPhone(phone) != null;
		if ("1".equals(r.param("purpose")) && known) {
			return Backend.fail("该手机号已注册");
		}
		if ("2".equals(r.param("purpose")) && !known) {
			return Backend.fail("该手机号未注册");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		return Backend.ok("验证码已发送");
	}

	private boolean codeMatches(Backend.Request r) {
		String code = smsCodes.get(String.valueOf(r.param("phoneNumber")));
		return code != null && code.equals(r.param("verifyCode"));
	}

	private String register(Backend.Request r) {
		String phone = String.valueOf(r.param("phoneNumber"));
		if (!codeMatches(r)) {
			return Backend.fail("验证码错误");
		}
		if (byPhone(phone) != null || backend.users.containsKey(phone)) {
			return Backend.fail("该手机号已注册");
		}
		addUser(phone, phone, String.valueOf(r.param("password")));
		smsCodes.remove(phone);
		return Backend.ok("注册成功");
	}

	private String reset(Backend.Request r) {
		Backend.User user = byPhone(String.valueOf(r.param("phoneNumber")));
		if (user == null || !codeMatches(r)) {
			return Backend.fail("验证码错误");
		}
		setPassword(user, String.valueOf(r.param("pwdNew")));
		smsCodes.remove(user.phone);
		return Backend.ok("密码已重置");
	}
}
