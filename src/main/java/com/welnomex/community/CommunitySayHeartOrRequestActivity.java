/*
 * Lets the user write a titled post and sends it to one of four endpoints, chosen in onCreate from
 * the "mode" extra. onCreate reads the session name, key, user id and location ids from the "S"
 * preferences, then picks the URL and the screen title. onClick checks that both fields are filled
 * and starts SayTask, which builds a JSON body, encrypts it with the session key and posts it off
 * the main thread. onPostExecute shows the server's message and, when result is "true", returns
 * RESULT_OK and closes.
 */
package com.welnomex.community;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bridator.home.R;
import com.welnomex.tool.ThreeDesTools;
import com.welnomex.tool.UrlTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 发表：mode = heart（业主心声）、request（物业请求）、secondhand（二手物品）、pet（宠物吧），
 * 发送成功后以 RESULT_OK 返回，由来源列表刷新。
 */
public class CommunitySayHeartOrRequestActivity extends Activity implements View.OnClickListener {
	private TextView tBack, tTitle;
	private EditText eTheme, eDetails;
	private String mode = "";
	private String url = "";
	/**
	 * Session values are read once in onCreate; for secondhand and pet posts, sLocationId may be
	 * replaced by the focused location before any task runs.
	 */
	private String sName, sKey, sUserId, sLocationId;
	private UrlTool tool = new UrlTool();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_community_say);
		SharedPreferences preferences = getSharedPreferences("S", MODE_PRIVATE);
		sName = preferences.getString("name", null);
		sKey = preferences.getString("key", null);
		sUserId = preferences.getString("userId", null);
		// Defaults to an empty string so the equals check below works when no location is focused.
		String focusId = preferences.getString("focusLocationId", "");
		sLocationId = preferences.getString("locationId", "");
		mode = getIntent().getStringExtra("mode");
		tBack = (TextView) findViewById(R.id.say_back);
		tTitle = (TextView) findViewById(R.id.textView_say_title);
		eTheme = (EditText) findViewById(R.id.editText_say_theme);
		eDetails = (EditText) findViewById(R.id.editText_say_details);
		tBack.setOnClickListener(this);
		findViewById(R.id.button_say_send).setOnClickListener(this);
		// Any mode other than heart or request falls into the last branch, and there any mode
		// other than secondhand posts to the pet endpoint.
		if (mode.equals("heart")) {
			url = "http://community.example:8099/app-web/interface/heart/add";
			tTitle.setText("发表心声");
		} else if (mode.equals("request")) {
			url = "http://community.example:8099/app-web/interface/request/add";
			tTitle.setText("物业请求");
		} else {
			// 二手市场、宠物吧发在正在浏览的小区（关注的小区，否则自己的小区）
			if (!focusId.equals("")) {
				sLocationId = focusId;
			}
			if (mode.equals("secondhand")) {
				url = "http://api.neighborhood.example:8099/qjzn-web/interface/secondhand/add";
				tTitle.setText("发布二手物品");
			} else {
				url = "http://api.neighborhood.example:8099/qjzn-web/interface/petinfo/add";
				tTitle.setText("发布宠物信息");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.say_back:
			finish();
			break;
		case R.id.button_say_send:
			// Trimming applies only to this check; the task sends the untrimmed text, so "  a "
			// passes and is posted with its spaces.
			if (eTheme.getText().toString().trim().equals("")
					|| eDetails.getText().toString().trim().equals("")) {
				Toast.makeText(this, "标题和内容不能为空", Toast.LENGTH_SHORT).show();
			} else {
				// Disabling the button keeps a second tap from starting a duplicate post;
				// onPostExecute enables it again on every outcome.
				v.setEnabled(false);
				new SayTask().execute(url);
			}
			break;
		default:
			break;
		}
	}

	private class SayTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			// The JSON text of these four keys is encrypted with the session key and sent together
			// with the user name.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("locationId", sLocationId);
			map.put("userId", sUserId);
			map.put("theme", eTheme.getText().toString());
			map.put("details", eDetails.getText().toString());
			String s3DES = ThreeDesTools.encryptMode(sKey, new JSONObject(map) + "");
			try {
				// Any network or encryption exception becomes an empty string, which onPostExecute
				// reports as a timeout.
				return tool.getString(params[0], sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			findViewById(R.id.button_say_send).setEnabled(true);
			if (result == null || result.trim().length() == 0) {
				Toast.makeText(CommunitySayHeartOrRequestActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(result);
				Toast.makeText(CommunitySayHeartOrRequestActivity.this, jsonObject.getString("msg"),
						Toast.LENGTH_SHORT).show();
				// When result is not "true", the screen stays open with the server's message
				// shown, so the user can edit and resend.
				if (jsonObject.getString("result").equals("true")) {
					setResult(RESULT_OK);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Reached when the reply is not JSON or lacks msg or result.
				Toast.makeText(CommunitySayHeartOrRequestActivity.this, "发表失败，请重试", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
