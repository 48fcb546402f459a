/*
 * Runs the login screen and keeps two SharedPreferences files. "LD" holds the typed name and
 * password and the remember flag. "S" holds session data returned by the server. onCreate fills in
 * the saved name, and the password too if the remember flag is set. A login click shows a loading
 * dialog and starts LoginTask. LoginTask hashes the password, saves the typed credentials, posts
 * them with push client ids, and then parses the JSON reply. On "true" it stores the user fields
 * and opens MainActivity. On "false" it shows the server's msg. Pressing back twice within two
 * seconds closes the screen.
 */
package com.example.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.bridator.home.R;
import com.welnomex.HomeInfo.UserInfo;
import com.welnomex.tool.UrlTool;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

public class DengLuActivity extends Activity implements OnClickListener {
	/**
	 * Name of the preferences file that holds the remembered name, password and "checked" flag.
	 */
	public static final String LOGINDATA = "LD";
	private EditText eName;
	private EditText ePwd;
	private CheckBox cLogin;
	private CheckBox cRember;
	private TextView tRegister;
	private TextView tFind;
	private SharedPreferences preferences;
	private UrlTool tool = new UrlTool();
	private List<UserInfo> userInfolist = new ArrayList<UserInfo>();
	private UserInfo userInfom = new UserInfo();
	private Dialog dialog;
	private ObjectMapper objectMapper = new ObjectMapper();
	/**
	 * The "S" file. Besides session fields, it keeps the clientId saved by the last successful
	 * login.
	 */
	private SharedPreferences pSave;
	/**
	 * Time of the last back press. Starting at 0 makes the first press always count as a first
	 * press.
	 */
	private long exitTime = 0;
	private String sName = "";
	private String sPwd = "";
	private String clientId = "";
	private String location = "\u951f\u65a4\u62f7\u951f\u65a4\u62f7";
	/**
	 * Push client id read in this launch. clientId is the one stored from an earlier login.
	 */
	private String cid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_deng_lu);
		init();
		// preferences is assigned inside init(), so init() must run before this read. The value is
		// null when no name has been saved.
		String sName = preferences.getString("name", null);
		eName.setText(sName);
		if (null != preferences && preferences.getBoolean("checked", false)) {

			String sPwd = preferences.getString("pwd", null);
			ePwd.setText(sPwd);
			cRember.setChecked(true);
		}
	}

	public void init() {
		eName = (EditText) findViewById(R.id.editText_login_name);
		ePwd = (EditText) findViewById(R.id.editText_login_pwd);
		cLogin = (CheckBox) findViewById(R.id.checkBox_login);
		cRember = (CheckBox) findViewById(R.id.checkBox_login_remember);
		tRegister = (TextView) findViewById(R.id.textView_login_register);
		tFind = (TextView) findViewById(R.id.textdView_findpwd);
		preferences = this.getSharedPreferences(LOGINDATA, Context.MODE_PRIVATE);
		pSave = this.getSharedPreferences("S", Context.MODE_PRIVATE);
		cLogin.setOnClickListener(this);
		tRegister.setOnClickListener(this);
		tFind.setOnClickListener(this);
		// The push SDK is initialized first, then cid is read from it.
		PushManager.getInstance().initialize(getApplicationContext());
		cid = PushManager.getInstance().getClientid(this);

		clientId = pSave.getString("clientId", "");

		Log.d("TAG", "cid==" + cid);
		Log.d("TAG", "clientId==" + clientId);
		// guide_time is written as 1 each time this screen is created.
		SharedPreferences.Editor editor = pSave.edit();
		editor.putInt("guide_time", 1);
		editor.commit();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first press records the time and shows a toast, and a press within 2000 ms finishes
		// the activity. Example: a press at t=10000 gives 10000-0 > 2000, so the toast shows and
		// exitTime becomes 10000. A press at 11500 gives 1500, so the activity finishes. A press
		// at 12500 instead gives 2500, so the toast shows again. Returning true stops the default
		// back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// 两秒内再按一次返回键才退出
			if ((System.currentTimeMillis() - exitTime) > 2000)
			{
				Toast.makeText(getApplicationContext(), "再点击一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/* 用户名合法性判断 */
	public static boolean isUser(String name) {
		// Pattern.matches tests the whole string, so the anchors add nothing. It accepts 2 to 10
		// characters, each a CJK ideograph from the two ranges or a \w character. "ab" passes,
		// while "a" and "a-b" fail.
		String strUser = "^[\\u4E00-\\u9FA5\\uF900-\\uFA2D\\w]{2,10}$";
		return Pattern.matches(strUser, name);
	}

	/* 密码合法性判断 */
	public static boolean isPwd(String pwd) {

		// Accepts 6 to 32 ASCII letters, digits or underscores across the whole input, so "abc12"
		// (5 characters) fails.
		String strPwd = "[a-zA-Z0-9_]{6,32}";
		return Pattern.matches(strPwd, pwd);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checkBox_login:
			// The dialog is shown before the task starts. onPostExecute dismisses it on an empty
			// reply, on "true", on "false" and on a JSON error.
			showdialog();
			Log.d("AAA", "cid==" + cid);
			Log.d("AAA", "clientId==" + clientId);

			LoginTask loginTask = new LoginTask();
			loginTask.execute("http://api.example/service/version2/interface/auth");
			break;
		// 跳到注册界面
		case R.id.textView_login_register:
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.textdView_findpwd:
			Intent intent2 = new Intent(this, PwdFindBackActivity.class);
			startActivity(intent2);
			break;
		}
	}

	public void showdialog() {
		// Each call builds a new Dialog and overwrites the field, so later dismiss() calls act on
		// the newest one.
		dialog = new Dialog(this, R.style.Transparent);
		dialog.setContentView(R.layout.loading);
		dialog.show();
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.loading);
		// A linear interpolator makes the loading image turn at a constant rate.
		LinearInterpolator lin = new LinearInterpolator();
		animation.setInterpolator(lin);
		TextView tLoading = (TextView) dialog
				.findViewById(R.id.textView_loading);
		tLoading.setText("请稍候...");
		ImageView imageView = (ImageView) dialog
				.findViewById(R.id.imageView_loading);
		imageView.startAnimation(animation);

	}

	public class LoginTask extends AsyncTask<String, Integer, String> {

		protected String doInBackground(String... params) {
			String sPwd = ePwd.getText().toString();
			String sName = eName.getText().toString();

			// The password is hashed twice: first getMD5Str(password), then getMD5Str of that hash
			// with the user name appended. Only newMD5 is sent.
			String MD5 = tool.getMD5Str(sPwd);
			String newMD5 = tool.getMD5Str(MD5 + sName);
			String result = "";
			// The typed name, password and remember flag are committed before the request, so they
			// are kept even if the login fails.
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("checked", cRember.isChecked());
			editor.putString("name", sName);
			editor.putString("pwd", sPwd);
			editor.commit();
			try {
				// With no clientId stored from a previous login, the current cid goes as both
				// newClientId and oldClientId. Otherwise the stored id goes as oldClientId.
				if (clientId.equals("")) {
					result = tool.getStringlogin(params[0], "userName", sName,
							"password", newMD5, "newClientId", cid,
							"clientType", "1", "oldClientId", cid);

				} else {

					result = tool.getStringlogin(params[0], "userName", sName,
							"password", newMD5, "newClientId", cid,
							"clientType", "1", "oldClientId", clientId);
				}

			} catch (Exception e) {

				// On any exception, result stays "", which onPostExecute reports as a timeout.
				e.printStackTrace();
			}
			return result;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null or blank reply is treated as a network timeout.
			if (result == null || result.trim().length() == 0) {
				dialog.dismiss();
				Toast.makeText(DengLuActivity.this, "网络连接超时",
						Toast.LENGTH_SHORT).show();

			} else {

				try {
					JSONObject jsonObject = new JSONObject(result);
					String sResult = jsonObject.getString("result");
					System.out.println("fffffffffffff" + sResult);
					// "result" is compared as text. A value other than "true" or "false" falls
					// through with no action.
					if (sResult.equals("true")) {
						String userId = jsonObject.getString("userId");
						String userInfo = jsonObject.getString("userInfo");
						String key = jsonObject.getString("key");
						System.out.println("==========" + userInfo);

						// userInfo is nested JSON text and is parsed again. A missing field throws
						// JSONException, which the catch below handles.
						JSONObject jsonObject2 = new JSONObject(userInfo);
						String sNickName = jsonObject2.getString("realName");
						String sLocationId = jsonObject2
								.getString("locationId");
						String sLocationName = jsonObject2
								.getString("locationName");
						String sBusinessId = jsonObject2
								.getString("businessId");
						String sEmail = jsonObject2.getString("email");
						String sPhone = jsonObject2.getString("phoneNumber");
						String sHeadPic = jsonObject2.getString("headpic");
						System.out.println("11111111");
						System.out.println("!!!!" + sNickName + "|"
								+ sLocationId + "|" + sLocationName + "|"
								+ sBusinessId + "|" + sHeadPic + "|" + sPhone
								+ "|" + sEmail + "|");
						SharedPreferences.Editor editor = pSave.edit();

						editor.putString("name", eName.getText().toString());
						editor.putString("key", key);
						editor.putString("userId", userId);
						// Storing cid here makes it the oldClientId on the next login.
						editor.putString("clientId", cid);
						editor.putString("nickname", sNickName);
						editor.putString("locationId", sLocationId);
						editor.putString("locationName", sLocationName);
						editor.putString("businessId", sBusinessId);
						editor.putString("phone", sPhone);
						editor.putString("email", sEmail);
						editor.putString("headPic", sHeadPic);
						editor.commit();
						dialog.dismiss();
						Intent intent = new Intent(DengLuActivity.this,
								MainActivity.class);
						startActivity(intent);
						// Finishing removes the login screen, so back from MainActivity does not
						// return to it.
						DengLuActivity.this.finish();

					} else if (sResult.equals("false")) {
						String msg = jsonObject.getString("msg");

						dialog.dismiss();
						Toast.makeText(DengLuActivity.this, msg,
								Toast.LENGTH_SHORT).show();

					}
				} catch (JSONException e) {
					// Malformed JSON or a missing key ends here with a generic failure toast.
					e.printStackTrace();
					dialog.dismiss();
					Toast.makeText(DengLuActivity.this, "登录失败",
							Toast.LENGTH_SHORT).show();
				}
			}

		}
	}
}
