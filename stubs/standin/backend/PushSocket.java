/*
 * STAND-IN PUSH SOCKET. The app's push servers (socket.server.example:3456, socket.vendor.example:3456,
 * mapped to the stand-in's loopback address like the HTTP names) keep a TCP connection per phone and tell it when a device's status
 * changes. This stand-in does the same on loopback: a phone says {"type":"phone","hostId":"<userId>"}, then
 * gets one JSON line {"<devId>":"<info>"} per change of one of that user's devices, until it sends
 * {"type":"close"} or hangs up.
 */
package standin.backend;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public final class PushSocket {

	/** Open phone connections by the user id they said hello with. */
	private final Map<String, List<Socket>> phones = new ConcurrentHashMap<String, List<Socket>>();

	void listen(String address, int port) {
		try {
			ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName(address));
			daemon(() -> {
				while (true) {
					Socket phone = server.accept();
					daemon(() -> serve(phone));
				}
			});
		} catch (IOException e) {
			throw new IllegalStateException("push socket can't listen on " + address + ":" + port, e);
		}
	}

	private interface Job {
		void run() throws Exception;
	}

	private static void daemon(Job job) {
		Thread t = new Thread(() -> {
			try {
				job.run();
			} catch (Exception e) {
				// the phone hung up
			}
		}, "stand-in-push");
		t.setDaemon(true);
		t.start();
	}

	/** How many phones of the user are connected now. */
	public int connected(String userId) {
		List<Socket> list = phones.get(userId);
		return list == null ? 0 : list.size();
	}

	/** Sends a device's status line to every phone of its user. */
	public void send(String userId, String devId, String info) {
		List<Socket> list = phones.get(userId);
		if (list == null) {
			return;
		}
		byte[] line = (new JSONObject(Map.of(devId, info)) + "\n").getBytes(StandardCharsets.UTF_8);
		for (Socket phone : list) {
			try {
				OutputStream out = phone.getOutputStream();
				synchronized (phone) {
					out.write(line);
					out.flush();
				}
			} catch (IOException e) {
				list.remove(phone);
			}
		}
	}

	private void serve(Socket phone) throws Exception {
		Reader in = new InputStreamReader(phone.getInputStream(), StandardCharsets.UTF_8);
		String userId = null;
		try {
			for (String message; (message = next(in)) != null;) {
				JSONObject json = new JSONObject(message);
				if ("phone".equals(json.optString("type")) && userId == null) {
					userId = json.optString("hostId");
					phones.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<Socket>()).add(phone);
				} else if ("close".equals(json.optString("type"))) {
					break;
				}
			}
		} finally {
			if (userId != null) {
				phones.get(userId).remove(phone);
			}
			phone.close();
		}
	}

	/** The next JSON object the phone wrote (they come without line ends), or null at the end. */
	private static String next(Reader in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int depth = 0;
		for (int c; (c = in.read()) >= 0;) {
			if (depth == 0 && c != '{') {
				continue;
			}
			sb.append((char) c);
			depth += c == '{' ? 1 : c == '}' ? -1 : 0;
			if (depth == 0) {
				return sb.toString();
			}
		}
		return null;
	}
}
