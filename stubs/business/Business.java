/*
 * STAND-IN for the camera cloud's client (business.Business), whose server (www.lechange.cn) commands
 * cameras and can't be had. It keeps the cloud's accounts and cameras (their owner, Wi-Fi, alarm plan,
 * recordings) in memory and answers through the Handler contract the screens read: what 0 is success,
 * arg1 an error code, obj the data. The Wi-Fi list and the alarm plan go through the client SDK's
 * request classes (TelberenClient), with this class as the cloud's side.
 */
package business;

import android.os.Handler;
import android.os.Message;

import com.telberen.client.TelberenClient;
import com.telberen.client.api.civil.device.GetAlarmPlanConfig;
import com.telberen.client.api.civil.device.SetAlarmPlanConfig;
import com.telberen.client.api.dms.base.GetWifiStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Business {

	private static final Business INSTANCE = new Business();
	public static final int ERROR_LOGIN = 1, ERROR_NOT_LOGGED_IN = 2, ERROR_NO_USER = 3, ERROR_NO_DEVICE = 4,
			ERROR_DEVICE_BOUND = 5;

	/** A Wi-Fi network in a camera's reach. */
	public static class Network {
		public String ssid, bssid, auth = "WPA2", password;
		public int intensity;
	}

	/** A camera the cloud knows: its owner (the account it is added to, or null) and its state. */
	public static class Camera {
		public final String serial;
		public String name, owner, linkedSsid;
		public boolean online = true, cloudStorage;
		public final List<Network> networks = new ArrayList<Network>();
		/** The alarm plan as the cloud keeps it: [{channelId, rules: [{period, beginTime, endTime, enable}]}]. */
		public JSONArray alarmPlan = new JSONArray();
		public final List<String> localRecords = new ArrayList<String>(), cloudRecords = new ArrayList<String>();

		public Camera(String serial) {
			this.serial = serial;
			this.name = serial;
		}
	}

	/** Cloud accounts: user name → password. */
	public final Map<String, String> accounts = new ConcurrentHashMap<String, String>();
	/** The cameras the cloud knows, by serial, in the order they were made. */
	public final Map<String, Camera> cameras = Collections.synchronizedMap(new LinkedHashMap<String, Camera>());
	private volatile String user;
	private final TelberenClient client = new TelberenClient(this::answer);

	public static Business getInstance() {
		return INSTANCE;
	}

	public void login(String host, String userName, String password, Handler handler) {
		boolean ok = password != null && password.equals(accounts.get(userName));
		if (ok) {
			user = userName;
		}
		reply(handler, ok ? 0 : ERROR_LOGIN, null);
	}

	/** Changes a sub-account's password; needs a logged-in account. */
	public void modifyChildUser(String childName, String password, Handler handler) {
		if (user == null) {
			reply(handler, ERROR_NOT_LOGGED_IN, null);
		} else if (!accounts.containsKey(childName)) {
			reply(handler, ERROR_NO_USER, null);
		} else {
			accounts.put(childName, password);
			reply(handler, 0, null);
		}
	}

	/** Makes a sub-account; needs a logged-in account. obj 0: made, 1: the name is taken. */
	public void register(String userName, String password, Handler handler) {
		if (user == null) {
			reply(handler, ERROR_NOT_LOGGED_IN, null);
		} else {
			reply(handler, 0, accounts.putIfAbsent(userName, password) == null ? 0 : 1);
		}
	}

	/** The channels (one a camera) of the logged-in account's cameras. */
	public void getChannelList(Handler handler) {
		if (user == null) {
			reply(handler, ERROR_NOT_LOGGED_IN, null);
			return;
		}
		List<ChannelInfo> channels = new ArrayList<ChannelInfo>();
		synchronized (cameras) {
			for (Camera c : cameras.values()) {
				if (user.equals(c.owner)) {
					channels.add(new ChannelInfo(c.serial + "$0", c.serial, c.name,
							c.online ? ChannelInfo.ChannelState.Online : ChannelInfo.ChannelState.Offline));
				}
			}
		}
		reply(handler, 0, channels);
	}

	/** Adds the camera with this serial to the logged-in account. */
	public void addDevice(String code, String serial, Handler handler) {
		Camera c = cameras.get(serial);
		if (user == null) {
			reply(handler, ERROR_NOT_LOGGED_IN, null);
		} else if (c == null) {
			reply(handler, ERROR_NO_DEVICE, null);
		} else if (c.owner != null) {
			reply(handler, ERROR_DEVICE_BOUND, null);
		} else {
			c.owner = user;
			reply(handler, 0, null);
		}
	}

	public void delDevice(boolean force, String deviceCode, Handler handler) {
		Camera c = own(deviceCode);
		if (c != null) {
			c.owner = null;
			c.cloudStorage = false;
		}
		reply(handler, c == null ? ERROR_NO_DEVICE : 0, null);
	}

	/** Turns on recording to cloud storage for the camera. */
	public void setStorageStrategy(String deviceCode, Handler handler) {
		Camera c = own(deviceCode);
		if (c != null) {
			c.cloudStorage = true;
		}
		reply(handler, c == null ? ERROR_NO_DEVICE : 0, null);
	}

	/** The recordings of a camera, "local" (its card) or "cloud": obj is a List of "begin - end" texts. */
	public void getRecords(String deviceCode, String type, Handler handler) {
		Camera c = own(deviceCode);
		reply(handler, c == null ? ERROR_NO_DEVICE : 0,
				c == null ? null : new ArrayList<String>("cloud".equals(type) ? c.cloudRecords : c.localRecords));
	}

	/** obj: the networks the camera sees (List of GetWifiStatus.ResponseData.WLanStructElement). */
	public void getWifiStatus(String deviceCode, Handler handler) {
		GetWifiStatus request = new GetWifiStatus();
		request.data.deviceId = deviceCode;
		GetWifiStatus.Response response = (GetWifiStatus.Response) client.request(request);
		reply(handler, response.code, response.data == null ? null : response.data.wLan);
	}

	/** Has the camera join a network: obj "Success", "AuthFail" (wrong password) or "Timeout" (not in reach). */
	public void connectWifi(String bssid, String ssid, String password, String deviceCode, Handler handler) {
		Camera c = own(deviceCode);
		if (c == null) {
			reply(handler, ERROR_NO_DEVICE, null);
			return;
		}
		String result = "Timeout";
		for (Network n : c.networks) {
			if (n.ssid.equals(ssid) && n.bssid.equals(bssid)) {
				boolean ok = "OPEN".equals(n.auth) || String.valueOf(n.password).equals(password);
				result = ok ? "Success" : "AuthFail";
				if (ok) {
					c.linkedSsid = ssid;
				}
			}
		}
		reply(handler, 0, result);
	}

	/** obj: the rules of all the camera's channels (List of GetAlarmPlanConfig...RulesElement). */
	public void getAlarmPlanConfig(String deviceCode, Handler handler) {
		GetAlarmPlanConfig request = new GetAlarmPlanConfig();
		request.data.deviceId = deviceCode;
		GetAlarmPlanConfig.Response response = (GetAlarmPlanConfig.Response) client.request(request);
		List<GetAlarmPlanConfig.ResponseData.ChannelsElement.RulesElement> rules = null;
		if (response.data != null) {
			rules = new ArrayList<GetAlarmPlanConfig.ResponseData.ChannelsElement.RulesElement>();
			for (GetAlarmPlanConfig.ResponseData.ChannelsElement channel : response.data.channels) {
				rules.addAll(channel.rules);
			}
		}
		reply(handler, response.code, rules);
	}

	/** Replaces the camera's alarm plan with these channels and their rules. */
	public void setAlarmPlanConfig(String deviceCode, List<SetAlarmPlanConfig.RequestData.ChannelsElement> channels,
			Handler handler) {
		SetAlarmPlanConfig request = new SetAlarmPlanConfig();
		request.data.deviceId = deviceCode;
		request.data.channels = channels;
		reply(handler, client.request(request).code, null);
	}

	/** The cloud's side of the SDK calls: the reply's data for a method and its params. */
	private JSONObject answer(String method, JSONObject params) throws Exception {
		Camera c = own(params.optString("deviceId"));
		if (c == null) {
			throw new TelberenClient.CloudError(ERROR_NO_DEVICE, "no such device");
		}
		JSONObject data = new JSONObject();
		if (method.equals("dms.base.GetWifiStatus")) {
			JSONArray wLan = new JSONArray();
			for (Network n : c.networks) {
				wLan.put(new JSONObject().put("SSID", n.ssid).put("BSSID", n.bssid).put("Auth", n.auth)
						.put("Intensity", n.intensity).put("LinkStatus", n.ssid.equals(c.linkedSsid) ? 1 : 0));
			}
			data.put("wLan", wLan);
		} else if (method.equals("civil.device.GetAlarmPlanConfig")) {
			data.put("channels", c.alarmPlan);
		} else if (method.equals("civil.device.SetAlarmPlanConfig")) {
			c.alarmPlan = params.getJSONArray("channels");
		} else {
			throw new TelberenClient.CloudError(-1, "unknown method " + method);
		}
		return data;
	}

	/** The logged-in account's camera with this serial, or null. */
	private Camera own(String deviceCode) {
		Camera c = deviceCode == null ? null : cameras.get(deviceCode);
		return c != null && user != null && user.equals(c.owner) ? c : null;
	}

	private void reply(Handler handler, int error, Object data) {
		Message msg = handler.obtainMessage(error == 0 ? 0 : 1, error, 0, data);
		handler.sendMessage(msg);
	}
}
