/*
 * Fetches the version endpoint on a background thread and posts the reply to the main thread,
 * where onVersion compares the server's integer version with the installed versionCode. A higher
 * server version opens a dialog whose confirm button opens the given address with ACTION_VIEW.
 * Otherwise a toast reports that the app is current or that the check failed.
 */
package com.welnomex.person;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import com.bridator.home.R;
import com.welnomex.tool.UrlTool;

/**
 * 版本更新：向服务器查询最新版本，比当前版本新时弹出更新对话框
 */
public class UpdateManager {

	private static final String URL_VERSION = "http://app.example/api/interface/version";
	private Context context;
	/**
	 * Bound to the main looper so onVersion can show toasts and dialogs, even though the request
	 * runs on a plain thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context) {
		this.context = context;
	}

	public void checkUpdate() {
		new Thread() {
			public void run() {
				String result = "";
				try {
					// A failed request leaves result empty, which the JSON parse in onVersion
					// rejects, so the failure toast appears.
					result = new UrlTool().getBaiDu(URL_VERSION);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final String data = result;
				handler.post(new Runnable() {
					public void run() {
						onVersion(data);
					}
				});
			}
		}.start();
	}

	private void onVersion(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// The version arrives as a string and must be a whole number: "12" compares as 12,
			// while "1.2" throws and is reported as a failed check.
			int version = Integer.parseInt(jsonObject.getString("version"));
			int current = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
			if (version > current) {
				showUpdateDialog(version, jsonObject.getString("url"));
			} else {
				Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(context, "检查更新失败", Toast.LENGTH_SHORT).show();
		}
	}

	private void showUpdateDialog(int version, final String url) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		// The dialog is shown before setContentView so its window exists to take the custom
		// layout; the buttons are then looked up in that layout.
		dialog.show();
		dialog.setContentView(R.layout.dialog_update);
		((TextView) dialog.findViewById(R.id.textView_homeset_update))
				.setText("发现新版本 " + version + "，是否更新？");
		Button bOk = (Button) dialog.findViewById(R.id.button_homeset_update_comfirm);
		Button bCancel = (Button) dialog.findViewById(R.id.button_homeset_update_cancel);
		bOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
		bCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
}
