/*
 * Lets the signed-in user change the account password and then applies the same new password to a
 * linked sub-account on a separate service. A click on OK checks that the two new entries match,
 * then starts ChangePwdTask, which encrypts the request with the key stored in shared preferences
 * and posts it. On a true result, loginDeveloper signs in to the Business service, and only if
 * that succeeds, findPwdBack updates the sub-account and closes the screen. The user name, key and
 * user id are read once in onCreate and used by the later steps.
 */
package com.welnomex.person;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import business.Business;

import com.bridator.home.R;
import com.welnomex.tool.ThreeDesTools;
import com.welnomex.tool.UrlTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonChangePwdActivity extends Activity{
	private TextView tBack;
	private Button bOk;
	private EditText eOldPwd;
	private EditText eNewPwd;
	private EditText eCheckPwd;
	private String sOld;
	private String sNew;
	private String sCheck;
	private UrlTool tool = new UrlTool();
	private String s3DES;
	private SharedPreferences preferences;
	private String sUserId;
	private String sKey;
	private String sName;
	
	//登陆
	private String host = "www.lechange.cn";
	private String userName = "YOUR_DEVELOPER_ACCOUNT";
	private String userPwd = "YOUR_DEVELOPER_PASSWORD";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_person_changepwd);
        
        //sharedPreferences获取
        preferences = getSharedPreferences("S", MODE_APPEND);
		// Each of the three values falls back to null when the preferences file lacks it, and is
		// then used unchanged in the request and in the sub-account name.
		sName = preferences.getString("name",null);
		sKey = preferences.getString("key",null);
		sUserId = preferences.getString("userId",null);
		System.out.println(sName+sUserId+"@");
		
		tBack = (TextView) findViewById(R.id.personchangepwd_back);
		eOldPwd = (EditText) findViewById(R.id.editText_personchangepwd_oldpwd);
		eNewPwd = (EditText) findViewById(R.id.editText_personchangepwd_newpwd);
		eCheckPwd = (EditText) findViewById(R.id.editText_personchangepwd_checkpwd);
		bOk = (Button) findViewById(R.id.button_personchangepwd_ok);
		
		//点击返回键
		tBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//点击确定按钮
		bOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sOld = eOldPwd.getText().toString();
				sNew = eNewPwd.getText().toString();
				sCheck = eCheckPwd.getText().toString();
				// Equality is the only local check: the old password is not compared here, and two
				// empty new fields still match and send the request.
				if (sNew.equals(sCheck)) {
					//修改密码
					ChangePwdTask changePwdTask = new PersonChangePwdActivity.ChangePwdTask();
					changePwdTask.execute("http://api.homeserver.example/home/interface/user/password/change");
				}else {
					Toast.makeText(PersonChangePwdActivity.this, "两次新密码输入不一致", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	//修改密码的异步类
	public class ChangePwdTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userId", sUserId);
			map.put("pwdOld", sOld);
			map.put("pwdNew", sNew);
			JSONObject jsonObject = new JSONObject(map);
			// The request map becomes JSON text and is encrypted with the stored key; the cipher
			// text and the user name are both passed to getString.
			s3DES = ThreeDesTools.encryptMode(sKey,jsonObject+"");
			System.out.println("s3DES"+s3DES);
			try {
				result = tool.getString("http://api.homeserver.example/home/interface/user/password/change",sName,s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty string means doInBackground caught an exception or got nothing back, since
			// result starts empty; a result value other than true or false shows nothing.
			if (result.equals("")) {
				Toast.makeText(PersonChangePwdActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
			}else {
				//解析
				try {
					JSONObject jsonObject = new JSONObject(result);
					String sResult = jsonObject.getString("result");
					String msg = jsonObject.getString("msg");
					if (sResult.equals("true")) {
						Toast.makeText(PersonChangePwdActivity.this, msg, Toast.LENGTH_SHORT).show();
						// The sub-account change depends on this login: findPwdBack runs only from
						// the login handler when msg.what is 0, otherwise the failure code in arg1
						// is only logged.
						loginDeveloper();
					}else if (sResult.equals("false")) {
						Toast.makeText(PersonChangePwdActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/*
	 * 登陆
	 */
	private void loginDeveloper(){

		Business.getInstance().login(host, userName, userPwd, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0){
					findPwdBack();
				}else{
					//登陆失败
					String content = "登陆失败"+msg.arg1;
					Log.d("login",content);
				}
			}
		});
	}
	
	// 同步修改子账户密码
	private void findPwdBack() {
		// The sub-account name is the stored user name plus a fixed suffix, so a null name yields
		// the text null before the suffix.
		Business.getInstance().modifyChildUser(sName+"_homeapp", sNew,
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if (msg.what == 0) {
							finish();
							Toast.makeText(PersonChangePwdActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
						} else {
							//修改失败
							String content = "登陆失败" + msg.arg1;
							Log.d("login", content);
						}
					}
				});
	}

}
