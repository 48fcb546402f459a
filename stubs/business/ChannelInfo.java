/*
 * STAND-IN for the camera cloud's channel record (see Business): one video channel of a camera, with
 * its cloud id (uuid), the camera's serial (device code), its name and whether it is online.
 */
package business;

public class ChannelInfo {

	public enum ChannelState {
		Online, Offline
	}

	private final String uuid, deviceCode, name;
	private final ChannelState state;

	public ChannelInfo(String uuid, String deviceCode, String name, ChannelState state) {
		this.uuid = uuid;
		this.deviceCode = deviceCode;
		this.name = name;
		this.state = state;
	}

	public String getUuid() {
		return uuid;
	}

	public String getDeviceCode() {
		return deviceCode;
	}

	public String getName() {
		return name;
	}

	public ChannelState getState() {
		return state;
	}
}
