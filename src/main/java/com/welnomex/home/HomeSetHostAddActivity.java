/*
 * Collects a host id and name and sends them with the user's id to the host-add endpoint. onCreate
 * loads the session name, key and user id from the "S" preferences; onClick checks both fields and
 * starts AddHostTask. AddHostTask shows a loading dialog, encrypts the JSON body with the session
 * key, posts it in the background and dismisses the dialog when the reply arrives. When result is
 * not "true", the server's message is shown and the screen stays open.
 */
package com.welnomex.home;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.bridator.home.R;
import com.welnomex.tool.MyDialog;
import com.welnomex.tool.ThreeDesTools;
import com.welnomex.tool.UrlTool;

/**
 * 添加本端机: the user types the host's id and a name; the host is bound to the user and the
 * screen returns RESULT_OK so the caller's host list reloads.
 */
public class HomeSetHostAddActivity extends Activity implements OnClickListener {
	private EditText eId, eName;
	private SharedPreferences preferences;
	private String sName, sKey, sUserId;
	private UrlTool urlTool;
	private MyDialog myDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_homesethostadd);
		urlTool = new UrlTool();
		myDialog = new MyDialog(this);
		preferences = getSharedPreferences("S", MODE_PRIVATE);
		sName = preferences.getString("name", null);
		sKey = preferences.getString("key", null);
		sUserId = preferences.getString("userId", null);
		eId = (EditText) findViewById(R.id.editText_homesethostadd_id);
		eName = (EditText) findViewById(R.id.editText_homesethostadd_name);
		findViewById(R.id.homesethostadd_back).setOnClickListener(this);
		findViewById(R.id.button_homesethostadd_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homesethostadd_back:
			finish();
			break;
		case R.id.button_homesethostadd_ok:
			// Both values are trimmed before the check and before sending, so " H1 " is sent as
			// "H1".
			String sHostId = eId.getText().toString().trim();
			String sHostName = eName.getText().toString().trim();
			if (sHostId.equals("") || sHostName.equals("")) {
				Toast.makeText(this, "资料填写不完整", Toast.LENGTH_SHORT).show();
			} else {
				// Passed in this order; doInBackground reads params[0] as the host id and
				// params[1] as the name.
				new AddHostTask().execute(sHostId, sHostName);
			}
			break;
		default:
			break;
		}
	}

	public class AddHostTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			// Runs on the main thread before doInBackground; onPostExecute dismisses the dialog
			// first, whatever the outcome.
			myDialog.showLoadingDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userId", sUserId);
			map.put("hostId", params[0]);
			map.put("hostName", params[1]);
			// The JSON text is encrypted with the key read from preferences and sent with sName in
			// the request.
			String s3DES = ThreeDesTools.encryptMode(sKey, new JSONObject(map).toString());
			try {
				return urlTool.getString("http://api.example/app/interface/host/add", sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception becomes an empty string, so onPostExecute shows the timeout toast
				// instead of the task failing.
				return "";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			myDialog.dismissLoadingDialog();
			if (result == null || result.trim().length() == 0) {
				Toast.makeText(HomeSetHostAddActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(result);
				Toast.makeText(HomeSetHostAddActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
				if (jsonObject.getString("result").equals("true")) {
					setResult(RESULT_OK);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Covers a reply that is not JSON or lacks msg or result.
				Toast.makeText(HomeSetHostAddActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
