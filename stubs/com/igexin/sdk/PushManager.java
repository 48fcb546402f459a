/*
 * STAND-IN for the Getui push SDK (com.igexin.sdk), which can't be had. It hands out a client id once
 * initialised (and broadcasts it, action 10002), records the feedback the app sends, and delivers payloads to the app's push receiver as
 * the SDK's broadcast would (deliver()).
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PushManager {

	private static final PushManager INSTANCE = new PushManager();
	/** The action the app's receiver is registered for in the manifest. */
	public static final String ACTION = "com.igexin.sdk.action.com.bridator.home";

	private String clientId;
	/** Each feedback sent: "taskid/messageid/actionId". */
	public final List<String> feedback = new ArrayList<String>();

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public synchronized void initialize(Context context) {
		if (clientId == null) {
			clientId = UUID.randomUUID().toString().replace("-", "");
		}
		Bundle bundle = new Bundle();
		bundle.putInt("action", 10002);
		bundle.putString("clientid", clientId);
		context.sendBroadcast(new Intent(ACTION).setPackage(context.getPackageName()).putExtras(bundle));
	}

	/** The client id, or null before initialize(), as the SDK answers. */
	public synchronized String getClientid(Context context) {
		return clientId;
	}

	public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionId) {
		feedback.add(taskid + "/" + messageid + "/" + actionId);
		return true;
	}

	/** Sends the SDK's broadcast: action 10001 with a payload. */
	public void deliver(Context context, String taskid, String messageid, byte[] payload) {
		Bundle bundle = new Bundle();
		bundle.putInt("action", 10001);
		bundle.putString("taskid", taskid);
		bundle.putString("messageid", messageid);
		bundle.putByteArray("payload", payload);
		context.sendBroadcast(new Intent(ACTION).setPackage(context.getPackageName()).putExtras(bundle));
	}
}
