package com.welnomex.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bridator.home.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Ui;
import standin.backend.Backend;
import standin.backend.HomeSetApi;
import standin.backend.HostApi;
import standin.backend.IrApi;

/** A logged-in user with a host and an IR transmitter under it, and the remote picker of the IR screens. */
class IrHome {
	final Backend backend = Backend.start();
	final Backend.User user;
	final String hostId, devId;

	IrHome(String name) {
		user = Ui.loggedIn(name);
		hostId = "H-" + name;
		devId = "IR" + name;
		backend.area(HostApi.class).addHost(user.id, hostId, "主机" + name);
		backend.area(HomeSetApi.class).addDevice(user, hostId, "03-" + devId, "红外转发器" + name).put("active", "1");
	}

	IrApi ir() {
		return backend.area(IrApi.class);
	}

	/** A remote of the type under the transmitter; its id. */
	String remote(String irType, String name) {
		return ir().addRemote(user, hostId, devId, irType, "", "", name).get("id");
	}

	/** Opens the remote picker of the screen and waits until it lists n remotes. */
	static ListView picker(Activity activity, int setId, int n) {
		activity.findViewById(setId).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.listView_reddevice);
		Ui.until(n + " remotes", () -> list.getAdapter() != null && list.getAdapter().getCount() == n);
		return list;
	}

	static void click(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		list.performItemClick(adapter.getView(position, null, list), position, position);
	}

	/** Long-presses the row and confirms the delete dialog. */
	static void delete(ListView list, int position) {
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list),
				position, position);
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.button_homeset_update_comfirm).performClick();
	}

	/** Taps the key and waits for the server's answer. */
	static void press(Activity activity, int keyId) {
		press(activity.getWindow().getDecorView(), keyId);
	}

	static void press(View parent, int keyId) {
		ShadowToast.reset();
		parent.findViewById(keyId).performClick();
		assertEquals("指令已发送", Ui.toast());
	}
}
