package com.example.home;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import com.bridator.home.R;

/**
 * 注册：手机号、短信验证码、密码，注册成功后回到登录界面
 */
public class RegisterActivity extends Activity {
	private EditText ePhone, eYan, ePwd;
	private Button bCheck, bOk;
	private Timer timer;
	private int time = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		ePhone = (EditText) findViewById(R.id.editText_register_phone);
		eYan = (EditText) findViewById(R.id.editText_register_yan);
		ePwd = (EditText) findViewById(R.id.editText_register_pwd);
		bCheck = (Button) findViewById(R.id.button_register_check);
		bOk = (Button) findViewById(R.id.button_register_ok);
		((ImageView) findViewById(R.id.register_back)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		bCheck.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				new PostTask(true).execute("http://app.example/api/interface/user/register/sms",
						"purpose", "1", "phoneNumber", ePhone.getText().toString());
			}
		});
		bOk.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				new PostTask(false).execute("http://app.example/api/interface/user/register",
						"phoneNumber", ePhone.getText().toString(),
						"verifyCode", eYan.getText().toString(),
						"password", ePwd.getText().toString());
			}
		});
	}

	/** 表单 POST：params[0] 为地址，其后为键值对 */
	public class PostTask extends AsyncTask<String, Integer, String> {
		private boolean sms;

		PostTask(boolean sms) {
			this.sms = sms;
		}

		@Override
		protected String doInBackground(String... params) {
			DefaultHttpClient client = new DefaultHttpClient();
			try {
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				for (int i = 1; i + 1 < params.length; i += 2) {
					list.add(new BasicNameValuePair(params[i], params[i + 1]));
				}
				HttpPost httppost = new HttpPost(params[0]);
				httppost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
				HttpResponse httpResponse = client.execute(httppost);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					return EntityUtils.toString(httpResponse.getEntity());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				client.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null || result.trim().length() == 0) {
				Toast.makeText(RegisterActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(result);
				boolean ok = jsonObject.getString("result").equals("true");
				Toast.makeText(RegisterActivity.this, jsonObject.getString("msg"),
						Toast.LENGTH_SHORT).show();
				if (ok && sms) {
					checkWordButtonLock();
				} else if (ok) {
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 60秒倒计时，结束后可重新获取验证码
	private void checkWordButtonLock() {
		time = 60;
		bCheck.setClickable(false);
		bCheck.setText("(" + time + ")后重新获取");
		if (timer != null) {
			timer.cancel();
			handler.removeMessages(1);
		}
		timer = new Timer(true);
		timer.schedule(new TimerTask() {
			public void run() {
				handler.sendEmptyMessage(1);
			}
		}, 1000, 1000);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (--time <= 0) {
				timer.cancel();
				bCheck.setText("点击获取验证码");
				bCheck.setClickable(true);
			} else {
				bCheck.setText("(" + time + ")后重新获取");
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
	}
}
