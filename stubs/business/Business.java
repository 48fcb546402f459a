/*
 * STAND-IN for the camera cloud's client (business.Business), whose server commands cameras and can't
 * be had. It keeps the cloud's accounts in memory and answers through the Handler contract the screens
 * read: what 0 is success, arg1 an error code, obj the data.
 */
package business;

import android.os.Handler;
import android.os.Message;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Business {

	private static final Business INSTANCE = new Business();
	public static final int ERROR_LOGIN = 1, ERROR_NOT_LOGGED_IN = 2, ERROR_NO_USER = 3;

	/** Cloud accounts: user name → password. */
	public final Map<String, String> accounts = new ConcurrentHashMap<String, String>();
	private volatile String user;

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

	private void reply(Handler handler, int error, Object data) {
		Message msg = handler.obtainMessage(error == 0 ? 0 : 1, error, 0, data);
		handler.sendMessage(msg);
	}
}
